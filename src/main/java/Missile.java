/*
 * Models an enemy-owned projectile or a one-frame hit area, with damage, hit chance and crit
 * copied from the owning Enemy when it is built. The first constructor makes a moving missile from
 * a speed, angle and acceleration added to vertical speed each frame. The second makes a fixed hit
 * box that never moves or checks the map. Both finish with initState, which fills per-kind hit
 * fields and, for kinds 8 and 37, also sprite, position and aim. update runs each frame: it drops
 * moving missiles that leave the screen or reach a solid tile, moves them, then tests hits against
 * GameData.actors or player2 depending on the owner, with level -1 playing a destroy animation
 * before level becomes -2.
 */
import javax.microedition.lcdui.Graphics;

public final class Missile
  extends Actor
{
  int hitChance;
  int critChance;
  private int angle;
  /**
   * Index into GameData.npcs for the destroy-animation sprite chosen in setState(-1); only kinds 8
   * and 43 set it (to 4), all others keep 0.
   */
  private int destroySpriteIndex;
  private int damage;
  private int speed;
  /**
   * hitEffect, hitOffsetX and hitOffsetY are filled per kind by initState; nothing in this class
   * reads them after that.
   */
  int hitEffect;
  private int acceleration;
  int hitOffsetX;
  int hitOffsetY;
  /**
   * Set only by the first constructor, so the first update of a moving missile tests hits at its
   * spawn point without moving; every update that reaches the end clears it.
   */
  private boolean spawning;
  boolean airborne;
  boolean piercing;
  boolean effectFlipped;
  boolean special;
  /**
   * True only for hit boxes from the second constructor; update then skips the screen check, the
   * map check and all movement.
   */
  private boolean pathFixed = false;
  /**
   * Chooses the targets: true tests every live entry of GameData.actors, false tests only
   * GameData.player2.
   */
  private boolean hitsEnemies;
  boolean skillHit;
  boolean strongHit;
  /**
   * Hit rectangles tested in the default update branch; only the second constructor assigns it.
   */
  private int[] hitBox;
  /**
   * Random value for kind 8, used both as its vertical draw offset and to gate nextFrameLoop at
   * the end of update; other kinds keep 0.
   */
  private int jitter = 0;
  private Enemy owner;
  private static final int[] PALETTE = { 16777215, 11517183, 2312447 };
  
  /**
   * Builds a moving missile at x, y; velocity comes from speed and angle through setVelocity, and
   * acceleration is added to velY on every update.
   */
  public Missile(int x, int y, byte kind, int speed, int angle, byte direction, int acceleration, Enemy owner)
  {
    this.strongHit = false;
    this.skillHit = false;
    this.owner = null;
    this.special = false;
    this.spawning = true;
    this.kind = ((short)kind);
    this.owner = owner;
    // Stats are taken once here, so later changes to the owner do not affect a missile already in
    // flight; kind 15 later halves the copied damage.
    this.damage = this.owner.attack;
    this.hitChance = this.owner.actionSpeed;
    this.critChance = this.owner.crit;
    this.acceleration = acceleration;
    // Owner kind 99 makes the missile hit the actors array instead of player2.
    if (this.owner.kind == 99) {
      this.hitsEnemies = true;
    } else {
      this.hitsEnemies = false;
    }
    this.direction = direction;
    this.speed = speed;
    this.angle = angle;
    setVelocity(this.speed, this.angle);
    this.posX = x;
    this.posY = y;
    
    // Must run last because several kinds read owner, speed, angle and position, and kind 8 moves
    // the missile and recomputes its velocity.
    initState();
  }
  
  /**
   * Builds a stationary hit box, resolved on the first update through the default branch and then
   * set to level -2.
   */
  public Missile(byte kind, int[] hitBox, Enemy owner, byte direction)
  {
    this.strongHit = false;
    this.skillHit = false;
    this.owner = null;
    this.special = false;
    this.kind = ((short)kind);
    this.owner = owner;
    this.damage = this.owner.attack;
    this.hitChance = this.owner.actionSpeed;
    this.critChance = this.owner.crit;
    if (this.owner.kind == 99) {
      this.hitsEnemies = true;
    } else {
      this.hitsEnemies = false;
    }
    // Kind 43 always hits the actors array whatever the owner is, and deals an eighth of the
    // owner's attack, for example 80 becomes 10.
    if (this.kind == 43)
    {
      this.hitsEnemies = true;
      this.damage = (this.owner.attack >> 3);
    }
    this.hitBox = hitBox;
    this.pathFixed = true;
    
    this.direction = direction;
    
    initState();
  }
  
  public final void draw(Graphics graphics)
  {
    // Clip is reset to the full 240 by 320 area before painting, so a clip left by earlier drawing
    // does not cut the sprite.
    graphics.setClip(0, 0, 240, 320);
    switch (this.kind)
    {
    // Kind 8 is painted 13 pixels left and shifted vertically by its random jitter.
    case 8: 
      paintAll(graphics, getScreenX() - 13, getScreenY() + this.jitter);
      break;
    default: 
      paintAll(graphics, getScreenX(), getScreenY());
    }
  }
  
  /**
   * Points the velocity at target with magnitude speed by scaling the position difference by speed
   * over the distance, keeping the dx:dy ratio.
   */
  private void aimAt(int speed, AnimatedSprite target)
  {
    // Both deltas are shifted right by 3 before squaring so the sum of squares stays smaller; the
    // shift cancels out because both components are divided by the same distance.
    int dx = target.posX - this.posX >> 3;
    int dy = target.posY - this.posY >> 3;
    int distance;
    // A zero distance would divide by zero, so the missile is sent left at full speed instead.
    if ((distance = GameData.sqrtFixed(dx * dx + dy * dy)) == 0)
    {
      this.velX = ((short) -speed);
      this.velY = 0;
      return;
    }
    this.velX = ((short)(speed * dx / distance));
    this.velY = ((short)(speed * dy / distance));
  }
  
  /**
   * Sine and cosine tables are treated as scaled by 2^14, so a table value of 16384 gives a
   * component equal to speed, and 8192 gives half of it.
   */
  private void setVelocity(int speed, int angle)
  {
    this.velX = (GameData.cosFixed(angle) * speed >> 14);
    this.velY = (GameData.sinFixed(angle) * speed >> 14);
  }
  
  /**
   * Sets the hit flags and effect fields for this kind; fields a case leaves out keep their
   * constructor or default values.
   */
  private void initState()
  {
    switch (this.kind)
    {
    case 30: 
      this.skillHit = true;
      this.strongHit = true;
      // getEquipped(0) is dereferenced without a null check here and in kinds 34, 29, 36, 20, 33,
      // 17, 7, 19, 35, 6, 4, 18, 31, 5, 32 and 8, so these kinds expect slot 0 to hold an item.
      this.hitEffect = GameData.player.getEquipped(0).equip.directAttack;
      this.hitOffsetX = 1;
      this.hitOffsetY = 40;
      this.effectFlipped = false;
      this.airborne = true;
      this.piercing = false;
      break;
    case 34: 
      this.strongHit = true;
      this.hitEffect = GameData.player.getEquipped(0).equip.directAttack;
      this.hitOffsetX = 0;
      this.hitOffsetY = 16;
      this.effectFlipped = false;
      this.airborne = false;
      this.piercing = false;
      break;
    case 16: 
      // Owners other than kinds 98 and 99 leave hitEffect and both offsets at their defaults for
      // this kind.
      switch (this.owner.kind)
      {
      case 98: 
        this.hitEffect = this.owner.staggerPower;
        this.hitOffsetX = this.owner.hitOffsetX;
        this.hitOffsetY = this.owner.hitOffsetY;
        break;
      case 99: 
        // With slot 0 empty the effect fields stay at their defaults instead of failing.
        if (GameData.player.getEquipped(0) != null)
        {
          this.hitEffect = GameData.player.getEquipped(0).equip.directAttack;
          this.hitOffsetX = GameData.player.getEquipped(0).equip.knockback;
          this.hitOffsetY = GameData.player.getEquipped(0).equip.openingAttack;
        }
        break;
      }
      this.effectFlipped = false;
      this.airborne = false;
      this.piercing = false;
      
      break;
    case 29: 
      this.skillHit = true;
      this.strongHit = true;
      this.hitEffect = GameData.player.getEquipped(0).equip.directAttack;
      this.hitOffsetX = 3;
      this.hitOffsetY = 26;
      this.effectFlipped = false;
      this.airborne = true;
      this.piercing = false;
      break;
    case 36: 
      this.strongHit = true;
      this.skillHit = true;
      this.hitEffect = GameData.player.getEquipped(0).equip.directAttack;
      this.hitOffsetX = 20;
      this.hitOffsetY = 10;
      this.effectFlipped = false;
      this.airborne = true;
      this.piercing = false;
      break;
    case 20: 
      this.skillHit = true;
      this.strongHit = true;
      this.hitEffect = GameData.player.getEquipped(0).equip.directAttack;
      this.hitOffsetX = -6;
      this.hitOffsetY = 35;
      this.effectFlipped = false;
      this.airborne = true;
      this.piercing = false;
      break;
    case 21: 
      if (GameData.player.getEquipped(0) != null)
      {
        this.hitEffect = GameData.player.getEquipped(0).equip.directAttack;
        this.hitOffsetX = GameData.player.getEquipped(0).equip.knockback;
        this.hitOffsetY = GameData.player.getEquipped(0).equip.openingAttack;
      }
      this.effectFlipped = false;
      this.airborne = true;
      this.piercing = false;
      break;
    // Kind 37 homes on GameData.menuBattle: aimed here at spawn and again each update once
    // stepTimer passes 3.
    case 37: 
      this.special = true;
      setSprite(GameData.enemies[3]);
      aimAt(this.speed, GameData.menuBattle);
      break;
    case 33: 
      this.skillHit = true;
      this.strongHit = true;
      this.hitEffect = GameData.player.getEquipped(0).equip.directAttack;
      this.hitOffsetX = 0;
      this.hitOffsetY = 50;
      this.effectFlipped = false;
      this.airborne = true;
      this.piercing = true;
      break;
    case 14: 
      if (GameData.player.getEquipped(0) != null)
      {
        this.hitEffect = GameData.player.getEquipped(0).equip.directAttack;
        this.hitOffsetX = GameData.player.getEquipped(0).equip.knockback;
        this.hitOffsetY = GameData.player.getEquipped(0).equip.openingAttack;
      }
      this.effectFlipped = false;
      this.airborne = false;
      this.piercing = false;
      break;
    case 17: 
      this.hitEffect = GameData.player.getEquipped(0).equip.directAttack;
      this.hitOffsetX = 0;
      this.hitOffsetY = -1;
      this.effectFlipped = false;
      this.airborne = false;
      this.piercing = false;
      break;
    case 7: 
      this.strongHit = true;
      this.hitEffect = GameData.player.getEquipped(0).equip.directAttack;
      this.hitOffsetX = 3;
      this.hitOffsetY = 40;
      this.effectFlipped = false;
      this.airborne = true;
      this.piercing = false;
      break;
    // Owner kinds 20, 21 and 25 copy their stagger power and vertical offset; kind 98 also marks a
    // strong hit with a fixed offset of 28; the horizontal offset is always -3.
    case 3: 
      switch (this.owner.kind)
      {
      case 20: 
      case 21: 
      case 25: 
        this.hitEffect = this.owner.staggerPower;
        this.hitOffsetY = this.owner.hitOffsetY;
        break;
      case 98: 
        this.strongHit = true;
        this.hitEffect = this.owner.staggerPower;
        this.hitOffsetY = 28;
        break;
      case 99: 
        if (GameData.player.getEquipped(0) != null)
        {
          this.hitEffect = GameData.player.getEquipped(0).equip.directAttack;
          this.hitOffsetY = GameData.player.getEquipped(0).equip.openingAttack;
        }
        break;
      }
      this.hitOffsetX = -3;
      this.effectFlipped = false;
      this.airborne = true;
      this.piercing = false;
      
      break;
    case 19: 
      this.skillHit = true;
      this.strongHit = true;
      this.hitEffect = GameData.player.getEquipped(0).equip.directAttack;
      this.hitOffsetX = 10;
      this.hitOffsetY = 50;
      this.effectFlipped = false;
      this.airborne = true;
      this.piercing = false;
      break;
    case 35: 
      this.skillHit = true;
      this.hitEffect = GameData.player.getEquipped(0).equip.directAttack;
      this.hitOffsetX = 0;
      this.hitOffsetY = -1;
      this.effectFlipped = false;
      this.airborne = true;
      this.piercing = false;
      break;
    case 6: 
      this.skillHit = true;
      this.hitEffect = GameData.player.getEquipped(0).equip.directAttack;
      this.hitOffsetX = 0;
      this.hitOffsetY = -1;
      this.effectFlipped = false;
      this.airborne = true;
      this.piercing = false;
      break;
    case 4: 
      this.skillHit = true;
      this.hitEffect = GameData.player.getEquipped(0).equip.directAttack;
      this.hitOffsetX = 0;
      this.hitOffsetY = -1;
      this.effectFlipped = false;
      this.airborne = false;
      this.piercing = false;
      break;
    case 18: 
      this.skillHit = true;
      this.hitEffect = GameData.player.getEquipped(0).equip.directAttack;
      this.hitOffsetX = 0;
      this.hitOffsetY = -1;
      this.effectFlipped = false;
      this.airborne = false;
      this.piercing = false;
      break;
    case 2: 
      switch (this.owner.kind)
      {
      case 20: 
      case 21: 
      case 25: 
        this.hitEffect = this.owner.staggerPower;
        this.hitOffsetX = this.owner.hitOffsetX;
        this.hitOffsetY = this.owner.hitOffsetY;
        break;
      case 98: 
        this.hitEffect = this.owner.staggerPower;
        this.hitOffsetX = this.owner.hitOffsetX;
        this.hitOffsetY = this.owner.hitOffsetY;
        break;
      case 99: 
        if (GameData.player.getEquipped(0) != null)
        {
          this.hitEffect = GameData.player.getEquipped(0).equip.directAttack;
          this.hitOffsetX = GameData.player.getEquipped(0).equip.knockback;
          this.hitOffsetY = GameData.player.getEquipped(0).equip.openingAttack;
        }
        break;
      }
      this.effectFlipped = false;
      this.airborne = false;
      this.piercing = false;
      
      break;
    case 1: 
      switch (this.owner.kind)
      {
      case 20: 
      case 21: 
      case 25: 
        this.hitEffect = this.owner.staggerPower;
        this.hitOffsetX = this.owner.hitOffsetX;
        this.hitOffsetY = this.owner.hitOffsetY;
        break;
      case 98: 
        this.hitEffect = this.owner.staggerPower;
        this.hitOffsetX = this.owner.hitOffsetX;
        this.hitOffsetY = this.owner.hitOffsetY;
        break;
      case 99: 
        if (GameData.player.getEquipped(0) != null)
        {
          this.hitEffect = GameData.player.getEquipped(0).equip.directAttack;
          this.hitOffsetX = GameData.player.getEquipped(0).equip.knockback;
          this.hitOffsetY = GameData.player.getEquipped(0).equip.openingAttack;
        }
        break;
      }
      this.effectFlipped = false;
      this.airborne = false;
      this.piercing = false;
      
      break;
    case 15: 
      this.strongHit = true;
      // Halves the damage copied from the owner, for example attack 50 gives 25.
      this.damage >>= 1;
      if (GameData.player.getEquipped(0) != null) {
        this.hitEffect = GameData.player.getEquipped(0).equip.directAttack;
      }
      this.hitOffsetX = 0;
      this.hitOffsetY = 40;
      this.effectFlipped = false;
      this.airborne = true;
      this.piercing = false;
      break;
    case 31: 
      this.skillHit = true;
      this.hitEffect = GameData.player.getEquipped(0).equip.directAttack;
      this.hitOffsetX = 0;
      this.hitOffsetY = -1;
      this.effectFlipped = false;
      this.airborne = true;
      this.piercing = false;
      break;
    case 5: 
      this.skillHit = true;
      this.strongHit = true;
      this.hitEffect = GameData.player.getEquipped(0).equip.directAttack;
      this.hitOffsetX = 16;
      this.hitOffsetY = 0;
      this.effectFlipped = true;
      this.airborne = false;
      this.piercing = false;
      break;
    case 32: 
      this.skillHit = true;
      this.strongHit = true;
      this.hitEffect = GameData.player.getEquipped(0).equip.directAttack;
      this.hitOffsetX = 16;
      this.hitOffsetY = 0;
      this.effectFlipped = true;
      this.airborne = false;
      this.piercing = false;
      break;
    // Kind 8 starts in front of the owner, keeps hitting while it overlaps targets, and speeds up
    // over time.
    case 8: 
      this.special = true;
      int shift = 70;
      // Owner direction 2 mirrors the horizontal spawn offset to the other side.
      if (this.owner.direction == 2) {
        shift = -70;
      }
      this.posX -= GameData.shiftLeft7(shift);
      this.posY += GameData.shiftLeft7(18);
      setSprite(GameData.rogue);
      setAction(GameData.player.getEquipped(0).equip.spriteId);
      this.frameDelay = 5;
      this.destroySpriteIndex = 4;
      setVelocity(this.speed, this.angle);
      this.hitEffect = GameData.player.getEquipped(0).equip.directAttack;
      this.hitOffsetX = GameData.player.getEquipped(0).equip.knockback;
      this.hitOffsetY = GameData.player.getEquipped(0).equip.openingAttack;
      this.effectFlipped = false;
      this.airborne = false;
      this.piercing = false;
      // This random value also moves the sprite vertically in draw.
      this.jitter = GameData.randomRange(-15, -1);
      setTransform(this.direction);
      break;
    // Kind 43 uses a fixed hitEffect of 30 and a random horizontal offset from randomRange(-10,
    // 10).
    case 43: 
      this.hitEffect = 30;
      this.hitOffsetX = GameData.randomRange(-10, 10);
      this.hitOffsetY = 50;
      this.effectFlipped = false;
      this.airborne = true;
      this.piercing = false;
      this.destroySpriteIndex = 4;
      break;
    default: 
      break;
    }
  }
  
  /**
   * Stores the state in level; -1 also swaps to the destroy sprite and restarts at action 0, while
   * other values only change level.
   */
  private void setState(byte state)
  {
    this.level = state;
    switch (state)
    {
    case -1: 
      setAction(0);
      setSprite(GameData.npcs[this.destroySpriteIndex]);
      break;
    }
  }
  
  /**
   * Returns true only when a moving missile leaves the screen area; a map collision, a finished
   * hit and a normal step all return false.
   */
  public final boolean update()
  {
    // While destroying, only the animation advances; when stepAnimation reports it has finished,
    // level becomes -2.
    if (this.level == -1)
    {
      if (stepAnimation()) {
        setState((byte)-2);
      }
      return false;
    }
    if (!this.pathFixed)
    {
      switch (this.kind)
      {
      // Kind 8 is removed as soon as it leaves the visible screen, while other kinds are only
      // removed once isNearScreen is false.
      case 8: 
        if (!GameData.isOnScreen(this))
        {
          setState((byte)-1);
          return true;
        }
        break;
      default: 
        if (!GameData.isNearScreen(this))
        {
          setState((byte)-1);
          return true;
        }
        break;
      }
      if (this.level != -1)
      {
        // Map cell under the missile (24-pixel tiles); leaving the map or hitting a solid tile stops it
        int row = (this.posY >> 7) / 24;
        int col = (this.posX >> 7) / 24;
        boolean blocked;
        if (col > GameData.spriteData[0].length - 1) {
          blocked = true;
        } else if (col < 0) {
          blocked = true;
        } else if (row > GameData.spriteData.length - 1) {
          blocked = true;
        } else if ((row < 0) && (this.acceleration <= 0)) {
          blocked = true;
        } else {
          if (row < 0) {
            row = 0;
          }
          // Tiles up to 31 never block, and 37 and 38 are also passable; for example tile 32 stops
          // the missile while 37 lets it through.
          blocked = (GameData.spriteData[row][col] > 31) && (GameData.spriteData[row][col] != 37) && (GameData.spriteData[row][col] != 38);
        }
        if (blocked)
        {
          setState((byte)-1);
          return false;
        }
      }
    }
    // Skipped on the first update after construction and always for fixed hit boxes.
    if ((!this.pathFixed) && (!this.spawning))
    {
      // Acceleration is added only while velY is below shiftLeft7(23), and the result is clamped
      // to that value.
      if (this.velY < GameData.shiftLeft7(23))
      {
        this.velY += this.acceleration;
        if (this.velY > GameData.shiftLeft7(23)) {
          this.velY = GameData.shiftLeft7(23);
        }
      }
      this.posX += this.velX;
      this.posY += this.velY;
    }
    switch (this.kind)
    {
    // Kind 8 is not ended by a hit, so it tests its targets again on every update while it
    // overlaps them.
    case 8: 
      if (this.hitsEnemies)
      {
        for (byte index = 0; index < GameData.actors.length; index++) {
          if ((GameData.actors[index] != null) && (GameData.actors[index].state2 != -1) && (collidesWith(0, GameData.actors[index], 0))) {
            GameData.applyAttack(GameData.actors[index], this.damage, this);
          }
        }
      }
      else if ((GameData.player2 != null) && (GameData.player2.state2 != -1) && (collidesWith(0, GameData.player2, 0)))
      {
        GameData.applyAttack(GameData.player2, this.damage, this);
      }
      // Once stepTimer passes 3, speed grows by shiftLeft7(1) per update while below
      // shiftLeft7(23), and the velocity is rebuilt from the fixed angle.
      if (this.stepTimer > 3)
      {
        if (this.speed < GameData.shiftLeft7(23)) {
          this.speed += GameData.shiftLeft7(1);
        }
        setVelocity(this.speed, this.angle);
      }
      this.stepTimer++;
      break;
    // On contact the target's action becomes 1 and slot 0 regains 2 durability capped at its
    // maximum, for example 9 of 10 becomes 10; the missile then ends at level -2.
    case 37: 
      if ((GameData.menuBattle != null) && (collidesWith(0, GameData.menuBattle, 0)))
      {
        GameData.menuBattle.setAction(1);
        if (GameData.player.getEquipped(0) != null)
        {
          GameData.player.getEquipped(0).equip.durability += 2;
          if (GameData.player.getEquipped(0).equip.durability > GameData.player.getEquipped(0).equip.maxDurability) {
            GameData.player.getEquipped(0).equip.durability = GameData.player.getEquipped(0).equip.maxDurability;
          }
        }
        setState((byte)-2);
      }
      if (this.stepTimer > 3)
      {
        if (this.speed < GameData.shiftLeft7(23)) {
          this.speed += GameData.shiftLeft7(1);
        }
        aimAt(this.speed, GameData.menuBattle);
      }
      this.stepTimer++;
      break;
    // Every other kind tests its hitBox once against each target's collision boxes and ends at
    // level -2 in the same update, whether or not it hit.
    default: 
      if (this.hitsEnemies)
      {
        for (byte index = 0; index < GameData.actors.length; index++) {
          if ((GameData.actors[index] != null) && (GameData.actors[index].state2 != -1))
          {
            int[] boxes = GameData.actors[index].getCollisionBoxes(0, true, true);
            if (AnimatedSprite.intersects(this.hitBox, boxes)) {
              GameData.applyAttack(GameData.actors[index], this.damage, this);
            }
          }
        }
      }
      else if ((GameData.player2 != null) && (GameData.player2.state2 != -1))
      {
        int[] boxes = GameData.player2.getCollisionBoxes(0, true, true);
        if (AnimatedSprite.intersects(this.hitBox, boxes)) {
          GameData.applyAttack(GameData.player2, this.damage, this);
        }
      }
      setState((byte)-2);
      break;
    }
    // Kind 37 keeps jitter at 0 and passes this check, while kind 8 passes only if its random
    // jitter is not negative.
    if ((this.special) && (this.level != -1) && (this.jitter >= 0)) {
      nextFrameLoop(this.jitter);
    }
    this.spawning = false;
    return false;
  }
}

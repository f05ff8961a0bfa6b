/*
 * Moves one map actor and draws it. Each update applies vertical velocity and tile collision.
 * setState and setStateQuiet change the state code and the sprite action and transform that go
 * with it. Positions are kept in the scale that >> 7 turns back into pixels, and they are tested
 * against the 24-pixel cells of GameData.spriteData. While the stunned flag is set, update runs
 * its velocity branch; a landing returns the actor to a resting state. For kind 99, every state
 * number is first translated through GameData.levelTable for the current menuIndex. paint draws
 * the body and a ground-level sprite, and paintHealthBar draws the bar, the label and a blinking
 * overlay.
 */
import javax.microedition.lcdui.Graphics;

public final class Enemy extends Actor {
    int rangeLimit;
    int maxRange;
    int minY;
    int spawnIndex;
    int maxY;
    int moveSpeed;
    int maxHealth;
    int armor;
    int homeX;
    byte[] pathData;
    int stateTimer;
    byte waitCount;
    byte timer;
    int npcIndex;
    byte[] animData;
    byte stunFrames;
    /**
     * While non-zero, update returns at once; setState sets it to 23 when kind 99 enters state 10.
     */
    byte lockTimer;
    byte[] moveData;
    int spawnRadius;
    int frameCount;
    int gravity;
    byte phase;
    byte jumpCount;
    int halfHeight;
    int dropChance;
    int damageBase;
    int moveIndex;
    int wanderRange;
    int hp;
    int maxHp;
    byte hurtState;
    boolean dead;
    boolean hasTarget;
    /**
     * Selects the velocity branch of update. setState raises it for states 2, 3, 6, 8, 10, 16, 17
     * and 33, and clears it for 26, 29 and the default states.
     */
    boolean stunned;
    boolean attacking;
    boolean flipped;
    boolean invulnerable;
    int jumpPower = 30;
    int lastState;
    byte prevState;
    private String label;
    int[][] history;
    int targetOffset;
    private byte frameTick;
    boolean blinking;
    private byte blinkColor;
    byte turnStep;
    /**
     * When triggers[0] is set and triggerCount exceeds triggerDelay (20), paint shows a text line
     * above actors of kinds other than 0x62 and 0x63; resetJumpFlag clears both.
     */
    boolean[] triggers;
    private int triggerDelay;
    int triggerCount;
    /**
     * Counts down by one on each paintHealthBar call and wraps back to 10 on reaching zero, so the
     * overlay cycle is ten draws long.
     */
    int blinkTimer;
    int idleTicks;
    int halfWidth;
    byte minLife;
    byte maxLife;
    /**
     * Current state code after any levelTable translation; update branches on it and syncState
     * passes it to setAction.
     */
    byte state2;
    /**
     * Vertical speed in the same scale as posY, where negative moves up; accelerate adds gravity
     * up to a cap of shiftLeft7(23).
     */
    int velocityY;
    int attack;
    int defense;
    int evasion;
    int crit;
    int actionSpeed;
    int luck;
    int stunResist;
    int knockdownResist;
    int blastResist;
    int guardRate;
    int counterRate;
    int comboRate;
    int staggerPower;
    int cooldown;
    int spriteId;
    int controlType;
    byte jumpRange;
    byte knockY;
    boolean falling;
    int recoilTimer;
    int hitActive;
    int hitActiveDefault;
    int attackPhase;
    int fatigue;
    int colBias;
    int moveSteps;
    byte[] hitAmounts;
    byte[] frameLimits;
    int[][] attackRanges;
    int aiMode;
    int waitLimit;
    int hitOffsetX;
    int hitOffsetY;
    /**
     * Places the actor at the fixed pixel position (60, 450) and sets kind 0x63 before
     * initUnitStats runs. Unlike the other constructor, it gives animData two zero bytes and does
     * not call setState.
     */
    public Enemy(int startX, int startY) {
        idleTicks = 0;
        label = null;
        moveData = null;
        pathData = null;
        blinkTimer = 10;
        blinking = false;
        flipped = false;
        lockTimer = 0;
        stunned = false;
        attacking = false;
        stateTimer = 0;
        hurtState = 0;
        phase = 0;
        jumpCount = 0;
        dead = false;
        triggers = null;
        triggerDelay = 20;
        triggerCount = 0;
        targetOffset = 0;
        history = null;
        turnStep = 0;
        blinkColor = 0;
        frameTick = 0;
        animData = new byte[]{0, 0};
        this.posX = GameData.shiftLeft7(60);
        this.posY = GameData.shiftLeft7(450);
        this.kind = 0x63;
        GameData2.initUnitStats(this);
    }
    /**
     * Converts the pixel start position with shiftLeft7 and keeps that x as homeX. After
     * initUnitStats it enters state 1, so for kind 99 the state is translated through levelTable.
     */
    public Enemy(int startX, int startY, short kind, byte direction, boolean invulnerable, int extra,
            int spawnIndex) {
        idleTicks = 0;
        label = null;
        moveData = null;
        pathData = null;
        blinkTimer = 10;
        blinking = false;
        flipped = false;
        lockTimer = 0;
        stunned = false;
        attacking = false;
        stateTimer = 0;
        hurtState = 0;
        phase = 0;
        jumpCount = 0;
        dead = false;
        triggers = null;
        triggerDelay = 20;
        triggerCount = 0;
        targetOffset = 0;
        history = null;
        turnStep = 0;
        blinkColor = 0;
        frameTick = 0;
        this.invulnerable = invulnerable;
        this.kind = kind;
        this.posX = GameData.shiftLeft7(startX);
        this.homeX = this.posX;
        this.posY = GameData.shiftLeft7(startY);
        this.direction = direction;
        this.spawnIndex = spawnIndex;
        GameData2.initUnitStats(this);
        setState((byte) 1);
        if (this.kind != 0x62) {
            // Kinds other than 0x62 get a random offset between -3 and 3 added to targetOffset.
            this.targetOffset += GameData.randomRange(-3, 3);
        }
        // The snapshot is taken after setState, so prevState holds the state actually entered,
        // already translated for kind 99.
        prevState = state2;
        lastState = frameIndex;
        // maxLife is a random value between 10 and 50, and minLife starts out equal to it.
        maxLife = (byte) GameData.randomRange(10, 50);
        minLife = maxLife;
        // paintHealthBar draws this label above the bar for every kind except 0x63.
        label = GameData.getItemName(this.kind);
    }
    /**
     * Runs one physics step. A non-zero lockTimer freezes the actor. While stunned, velocity moves
     * the actor until a ceiling or floor stops it. Otherwise update checks that the floor is still
     * under the feet, and changes to an airborne state when it is not.
     */
    public final void update() {
        if (lockTimer != 0) {
            return;
        }
        if (stunned) {
            // Rising: gravity is applied first, then mode 2 checks the row the head will reach.
            // With no hit, the actor moves; once velocity is zero or positive, it changes to state
            // 3 unless the state is 6, 31, 33 or 35.
            if (velocityY < 0) {
                accelerate();
                if (!resolveCollision(2)) {
                    posY += velocityY;
                    if (velocityY >= 0 && state2 != 6 && state2 != 31 && state2 != 33 && state2 != 35) {
                        setState((byte) 3);
                    }
                } else {
                    // Hitting a ceiling cancels the upward speed, so the next tick takes the
                    // falling branch.
                    velocityY = 0;
                    if (state2 != 6 && state2 != 31 && state2 != 33 && state2 != 35) {
                        setState((byte) 3);
                    }
                }
                return;
            }
            accelerate();
            // Mode 3 reports a landing only when the feet cross into a new row with a solid cell,
            // and it has already snapped posY onto that row.
            if (resolveCollision(3)) {
                // Landing picks the next state: 6 becomes 7, 8 becomes 5 and clears both flags, 35
                // stays as it is, and any other state becomes 18 for kind 0x63 or 1 otherwise.
                switch (state2) {
                    case 6: {
                        setState((byte) 7);
                        break;
                    }
                    case 8: {
                        setState((byte) 5);
                        stunned = false;
                        attacking = false;
                        break;
                    }
                    case 35: {
                        break;
                    }
                    default: {
                        if (kind == 0x63) {
                            setState((byte) 18);
                            break;
                        }
                        setState((byte) 1);
                        break;
                    }
                }
                // Landing zeroes the vertical speed, so the next airborne phase starts from rest.
                velocityY = 0;
            } else {
                posY += velocityY;
            }
            return;
        }
        switch (state2) {
            // States 7 and 5 keep their floor check; if the floor is gone, they change to 6 and 8,
            // which raise stunned so the fall is simulated.
            case 7: {
                if (resolveCollision(0)) {
                    return;
                }
                // Clears jumpCount before entering state 6.
                jumpCount = 0;
                setState((byte) 6);
                return;
            }
            // States 4 and 35 skip the floor check entirely.
            case 4:
            case 35: {
                return;
            }
            case 5: {
                if (resolveCollision(0)) {
                    return;
                }
                setState((byte) 8);
                return;
            }
            default: {
                if (resolveCollision(0)) {
                    return;
                }
                if (kind == 0x63) {
                    // For kind 0x63, score is reset to moveSpeed each grounded tick. It gets
                    // shiftLeft7(3) more when prevState equals the translated state 0 and
                    // frameIndex is past 9 minus four times menuIndex; with menuIndex 1,
                    // frameIndex must exceed 5.
                    GameData.score = moveSpeed;
                    if (prevState == GameData.levelTable[GameData.menuIndex][0] && frameIndex > 9 - (GameData.menuIndex << 2)) {
                        GameData.score += GameData.shiftLeft7(3);
                    }
                }
                setState((byte) 3);
            }
        }
    }
    /**
     * Gives an upward speed of jumpPower (30 unless changed) in scaled pixels. For non-99 kinds it
     * then enters state 2, which raises stunned so update carries the jump.
     */
    public final void launch() {
        this.velocityY = -GameData.shiftLeft7(jumpPower);
        setState((byte) 2);
    }
    /**
     * Each call steps the actor 5 pixels toward GameData.player2 horizontally and 5 pixels up,
     * clamping each axis to a band inside the map.
     */
    public final void wander() {
        byte turnDist;
        int minPos;
        int maxPos;
        int dx = this.posX - GameData.player2.posX;
        turnDist = 24;
        // minPos is the highest allowed posY: 24 plus halfHeight pixels, scaled.
        minPos = GameData.shiftLeft7(turnDist) + GameData.shiftLeft7(this.halfHeight);
        int moveStep = GameData.shiftLeft7(5);
        // The right limit leaves halfWidth plus 1 pixel before mapMaxX.
        maxPos = GameData.shiftLeft7(GameData.mapMaxX - this.halfWidth - 1);
        // Despite its name, centerY is the left x limit: 24 + halfWidth + 1 pixels, so a halfWidth
        // of 10 stops posX at 35 pixels.
        int centerY = GameData.shiftLeft7(((int) turnDist) + this.halfWidth + 1);
        // Kind 99 only rises; it never shifts sideways here.
        if (kind != 99) {
            // A positive dx means the actor is right of player2, so it steps left toward it.
            if (dx > 0) {
                this.posX = this.posX - moveStep;
                if (this.posX <= centerY) {
                    this.posX = centerY;
                }
            } else {
                this.posX += moveStep;
                if (this.posX >= maxPos) {
                    this.posX = maxPos;
                }
            }
        }
        this.posY -= moveStep;
        if (this.posY < minPos) {
            this.posY = minPos;
        }
    }
    /**
     * Draws the actor. In state -1 only the sprite itself is drawn. Otherwise a GameData.menuSave
     * sprite is drawn first at the ground height below the actor, then the body.
     */
    public final void paint(Graphics graphics) {
        int screenX = getScreenX();
        int screenY = getScreenY();
        if (state2 == -1) {
            paintAll(graphics, screenX, screenY);
            return;
        }
        // findGroundY gives the screen y used for the ground-level sprite, shifted by
        // GameData.shakeY.
        int groundY = EnemyBehavior.findGroundY(posX, posY);
        GameData.menuSave.setTransform(direction);
        GameData.menuSave.paintAll(graphics, screenX, groundY + GameData.shakeY);
        switch (kind) {
            // Kinds 0x62 and 0x63 are drawn part by part through paintPriority, so the equipment
            // parts can be swapped in.
            case 0x62:
            case 0x63: {
                paintPriority(graphics, screenX, screenY);
                break;
            }
            default: {
                if ((triggers[0]) && (triggerCount > triggerDelay)) {
                    GameData.drawOutlinedText(graphics, "Coi th\u01b0\u1eddng b\u01b0\u1edbc nh\u1ea3y!", screenX, screenY - 43, 17, 16777215, 144872);
                }
                paintAll(graphics, screenX, screenY);
                // The overlay frame is 3 - stunFrames, so stunFrames 3 shows frame 0 and
                // stunFrames 1 shows frame 2. It is drawn 22 pixels above the top of the body.
                if (stunFrames > 0) {
                    GameData.menuShop.frameIndex = 3 - stunFrames;
                    GameData.menuShop.paintAll(graphics, screenX, screenY - halfHeight - 22);
                }
            }
        }
    }
    /**
     * Draws the health bar and, for all kinds but 0x63, the label, plus a short overlay animation.
     * Each call also advances blinkTimer, so it must be called once per frame for the cycle to
     * keep pace.
     */
    public final void paintHealthBar(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0xff0000);
        int barWidth;
        int barHeight;
        switch (kind) {
            case 0x62: {
                barWidth = 22;
                barHeight = 35;
                graphics.setColor(0xffffff);
                break;
            }
            case 0x63: {
                barWidth = 22;
                barHeight = 35;
                graphics.setColor(0xff0000);
                break;
            }
            default: {
                barWidth = 30;
                barHeight = 40;
                graphics.setColor(0xffff00);
                break;
            }
        }
        // The fill scales with the remaining share of health, so a 30-wide bar at hp 45 of 60
        // fills 22 pixels. maxHp must be non-zero or the division throws.
        int fillWidth = (barWidth * hp) / maxHp;
        int barX = getScreenX() - (barWidth >> 1);
        graphics.fillRect(barX, getScreenY() - barHeight, fillWidth, 5);
        // The black outline is drawn after the fill so it frames the full width whatever the fill.
        graphics.setColor(0);
        graphics.drawRect(barX, getScreenY() - barHeight, barWidth, 5);
        if (kind != 0x63) {
            graphics.setColor(0x6633);
            // Anchor 36 is BOTTOM|LEFT, so the label sits on the bar's left edge one pixel above
            // it.
            graphics.drawString(label, barX, getScreenY() - barHeight - 1, 36);
        }
        // A new random transform from 0 to 7 is picked at the start of each ten-call cycle.
        if (blinkTimer == 10) {
            blinkColor = (byte) GameData.randomRange(0, 7);
        }
        // The overlay shows only while blinkTimer is 10, 9 or 8, as frames 0, 1 and 2.
        if (blinkTimer > 7) {
            GameData.menuMain.setTransform(blinkColor);
            GameData.menuMain.frameIndex = 0xa - blinkTimer;
            GameData.menuMain.paintAll(graphics, getScreenX(), getScreenY());
        }
        frameTick = (byte) (frameTick + 1);
        if (frameTick > 3 || blinkTimer < 6) {
            frameTick = 0;
        }
        blinkTimer--;
        if (blinkTimer <= 0) {
            blinkTimer = 10;
            blinking = false;
        }
    }
    /**
     * Flips direction between 2 and 0; any value other than 2 becomes 2. It then reapplies state2
     * through setStateQuiet so the transform follows without resetting stepTimer.
     */
    public final void turnAround() {
        if (direction == 2) {
            direction = 0;
            setStateQuiet(state2);
        } else {
            direction = 2;
            setStateQuiet(state2);
        }
    }
    /**
     * True once stateTimer has passed frameCount; equal values still count as unfinished.
     */
    public final boolean isFinished() {
        if (stateTimer > frameCount) {
            return true;
        }
        return false;
    }
    /**
     * Adds gravity to velocityY, capped at shiftLeft7(23); a speed already at or above the cap is
     * left unchanged.
     */
    private void accelerate() {
        if (velocityY < GameData.shiftLeft7(23)) {
            velocityY += gravity;
            if (velocityY > GameData.shiftLeft7(23)) {
                velocityY = GameData.shiftLeft7(23);
            }
        }
    }
    /**
     * Tests the cells one row below the row holding the feet at both side edges. If both are 31 or
     * less, it nudges the actor down one pixel and enters state 3 to start a fall.
     */
    public final void fall() {
        // For example, a pixel y of 100 and a halfHeight of 20 give (120 / 24) + 1 = row 6.
        int row = ((posY >> 7) + halfHeight) / 24 + 1;
        int colLeft = ((posX >> 7) - halfWidth) / 24;
        int colRight = ((posX >> 7) + halfWidth) / 24;
        if ((GameData.spriteData[row][colLeft] <= 31) && (GameData.spriteData[row][colRight] <= 31)) {
            posY += GameData.shiftLeft7(1);
            setState((byte) 3);
        }
    }
    /**
     * Looks ahead one moveSpeed step in the facing direction, where direction 2 means negative x.
     * It returns false if either foot-level corner cell (with one gravity step added to the row)
     * holds exactly 30.
     */
    public final boolean canAdvance() {
        boolean ok = true;
        int row = ((posY >> 7) + halfHeight + (gravity >> 7)) / 24;
        int offset = moveSpeed >> 7;
        if (direction == 2) {
            offset = -offset;
        }
        int colRight = ((posX >> 7) + halfWidth + offset) / 24;
        int colLeft = ((posX >> 7) - halfWidth + offset) / 24;
        if ((GameData.spriteData[row][colLeft] == 30) || (GameData.spriteData[row][colRight] == 30)) {
            ok = false;
        }
        return ok;
    }
    public final boolean tryMove(int dx) {
        // positions are fixed point (>> 7 gives pixels); the map is made of 24-pixel tiles
        int bottomRow = ((posY >> 7) + halfHeight) / 24;
        try {
            // Moving right: the right edge is tested after adding dx, against every row from the
            // head row to the foot row. Cells 37, 38 and 32 block the move.
            if (dx > 0) {
                int col = ((posX >> 7) + halfWidth + (dx >> 7)) / 24;
                for (int row = ((posY >> 7) - halfHeight) / 24; row <= bottomRow; row++) {
                    if ((GameData.spriteData[row][col] == 37) || (GameData.spriteData[row][col] == 38)
                            || (GameData.spriteData[row][col] == 32)) {
                        // Shift binds looser than minus, so this is (col*24 - halfWidth - 1) << 7.
                        // With col 5 and halfWidth 10, the right edge ends one pixel short of the
                        // blocking column, at x 109.
                        this.posX = col * 24 - halfWidth - 1 << 7;
                        return false;
                    }
                }
                return true;
            }
            // Moving left uses the left edge after dx, and the blocking cells are the same.
            int col = ((posX >> 7) - halfWidth + (dx >> 7)) / 24;
            for (int row = ((posY >> 7) - halfHeight) / 24; row <= bottomRow; row++) {
                if ((GameData.spriteData[row][col] == 37) || (GameData.spriteData[row][col] == 38)
                        || (GameData.spriteData[row][col] == 32)) {
                    // Snaps the left edge to the first pixel past the blocking column, at
                    // (col+1)*24 + halfWidth pixels.
                    this.posX = (col + 1) * 24 + halfWidth << 7;
                    return false;
                }
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
    /**
     * Checks one kind of vertical contact and, on a hit, snaps posY flush with the cell and
     * returns true. Modes 0, 1, 14 and 15 test the floor, 2 and 16 the ceiling, and 3 and 17 a
     * landing. Other modes return false.
     */
    private boolean resolveCollision(int mode) {
        switch (mode) {
            case 0:
            case 1:
            case 14:
            case 15: {
                // The floor test looks one gravity step below the feet. Cells above 30 are solid,
                // and posY is placed one pixel above that row; bottomRow 5 with halfHeight 20
                // gives y 99.
                int bottomRow = ((posY >> 7) + halfHeight + (gravity >> 7)) / 24;
                int colRight = ((posX >> 7) + halfWidth) / 24;
                int colLeft = ((posX >> 7) - halfWidth) / 24;
                if ((GameData.spriteData[bottomRow][colLeft] > 30) || (GameData.spriteData[bottomRow][colRight] > 30)) {
                    this.posY = GameData.shiftLeft7(24 * bottomRow - halfHeight - 1);
                    return true;
                }
                break;
            }
            case 2:
            case 16: {
                // The head row is computed after a rise of |velocityY| pixels; cells of 37 or more
                // stop it, and posY is placed so the head sits at the top of the next row.
                int topRow = ((posY >> 7) - halfHeight - GameData.abs(velocityY >> 7)) / 24;
                int colRight = ((posX >> 7) + halfWidth) / 24;
                int colLeft = ((posX >> 7) - halfWidth) / 24;
                if ((GameData.spriteData[topRow][colLeft] >= 37) || (GameData.spriteData[topRow][colRight] >= 37)) {
                    this.posY = GameData.shiftLeft7(((topRow + 1) * 24 + halfHeight));
                    return true;
                }
                break;
            }
            case 3:
            case 17: {
                int rowA = ((posY >> 7) + halfHeight) / 24;
                int rowB = ((posY >> 7) + halfHeight + (velocityY >> 7)) / 24;
                // Without a row crossing there can be no landing, so the tile lookup is skipped.
                if (rowA == rowB) {
                    break;
                }
                // Only downward crossings are tested, so moving up through a row never lands.
                if (rowA < rowB) {
                    int colRight = ((posX >> 7) + halfWidth) / 24;
                    int colLeft = ((posX >> 7) - halfWidth) / 24;
                    byte leftCell = GameData.spriteData[rowB][colLeft];
                    byte rightCell = GameData.spriteData[rowB][colRight];
                    if ((leftCell > 30) || (rightCell > 30)) {
                        this.posY = GameData.shiftLeft7(24 * rowB - halfHeight - 1);
                        return true;
                    }
                }
                break;
            }
        }
        return false;
    }
    /**
     * Moves moveSpeed to the right when direction is 0 and to the left otherwise. When tryMove
     * reports a wall, a grounded actor jumps if GameData.nextRandomBits() % 15 is 0.
     */
    public final void patrol() {
        if (direction == 0) {
            if (!tryMove(moveSpeed)) {
                if (!stunned && (GameData.nextRandomBits() % 15) == 0) {
                    launch();
                }
            } else {
                this.posX += moveSpeed;
            }
        } else if (tryMove(-moveSpeed)) {
            this.posX -= moveSpeed;
        } else if (!stunned && (GameData.nextRandomBits() % 15) == 0) {
            launch();
        }
    }
    /**
     * Draws the current sprite frame part by part. Parts of type 31 and up draw as usual, mirrored
     * or not. Parts below 15 are replaced by a GameData.menuTitle sprite placed at getPoint(0,
     * true, true). Types 15 to 30 draw nothing.
     */
    public final void paintPriority(Graphics graphics, int x, int y) {
        short transform;
        if (!actionStarted) {
            actionStarted = true;
        }
        // A per-actor transforms array, when present, overrides the transform stored with the
        // action.
        if (transforms == null) {
            transform = sprite.actions[actionIndex][1];
        } else {
            transform = transforms[actionIndex];
        }
        int frame = getFrame();
        short partCount = sprite.frames[frame][0];
        // Part records start at index 3 and take four shorts each: the type at +0 and the part
        // transform at +3.
        int partIndex = 3;
        for (int part = 0; part < partCount; part++) {
            int partType = sprite.frames[frame][partIndex + 0] & 0xff;
            short partTransform = sprite.frames[frame][partIndex + 3];
            if (partType < 31) {
                if (partType < 15) {
                    int[] point = getPoint(0, true, true);
                    GameData.menuTitle.posX = point[0];
                    GameData.menuTitle.posY = point[1];
                    byte mode = 0;
                    // Kind 0x63 shows the player's first equipped item's equip.spriteId, or action
                    // 5 when nothing is equipped or its equip.mode is 0. Kind 0x62 always uses
                    // action 1, and other kinds action 0.
                    if (kind == 0x63) {
                        if ((GameData.player.getEquipped(0) == null) || (GameData.player.getEquipped(0).equip.mode == 0)) {
                            mode = 5;
                        } else {
                            mode = GameData.player.getEquipped(0).equip.spriteId;
                        }
                    }
                    if (kind == 0x62) {
                        mode = 1;
                    }
                    GameData.menuTitle.actionIndex = mode;
                    GameData.menuTitle.frameIndex = partType - 7;
                    // Combines the part's own transform with the actor's transform through the
                    // FrameTable.composedTransforms lookup.
                    GameData.menuTitle.transforms[GameData.menuTitle.actionIndex] = FrameTable.composedTransforms[partTransform][transform];
                    GameData.menuTitle.paintAll(graphics, GameData.menuTitle.getScreenX(), GameData.menuTitle.getScreenY());
                }
            } else if (!sprite.mirrored) {
                sprite.drawNormal(graphics, x, y, frame, transform, partIndex);
            } else {
                sprite.drawMirrored(graphics, x, y, frame, transform, partIndex);
            }
            partIndex += 4;
        }
    }
    /**
     * Clears the trigger flag and its counter, which hides the text that paint shows.
     */
    public final void resetJumpFlag() {
        triggers[0] = false;
        triggerCount = 0;
    }
    private void syncState() {
        setAction(state2);
        setTransform(this.direction);
    }
    /**
     * Unlike syncState, it writes actionIndex directly instead of calling setAction.
     */
    private void syncFrame() {
        actionIndex = state2;
        setTransform(direction);
    }
    /**
     * Resets stepTimer, translates the state for kind 99, and then applies the new state's side
     * effects before picking the sprite action. State -2 changes only state2 and stepTimer.
     */
    public final void setState(byte state) {
        this.stepTimer = 0;
        if (kind == 99) {
            this.state2 = GameData.levelTable[GameData.menuIndex][state];
        } else {
            this.state2 = state;
        }
        switch (this.state2) {
            case -2: {
                return;
            }
            // State -1 replaces the sprite with GameData.npcs[npcIndex] at action 0. Before that,
            // for kinds other than 0x63 whose first equipped item has elementType -6, a
            // randomRange(0, 99) result below 10 plays action 0x2b.
            case -1: {
                if ((kind != 0x63) && (GameData.player.getEquipped(0) != null) && (GameData.player.getEquipped(0).equip.elementType == -6)) {
                    if (GameData.randomRange(0, 99) < 10) {
                        EnemyBehavior.playAction((byte) 0x2b, this, true);
                    }
                }
                setAction(0);
                setSprite(GameData.npcs[npcIndex]);
                return;
            }
            // These states start velocity-driven motion, so update takes its stunned branch.
            case 2:
            case 3:
            case 6:
            case 8:
            case 16:
            case 17: {
                stunned = true;
                syncState();
                return;
            }
            // These states keep the stunned and attacking flags as they are.
            case 4:
            case 22:
            case 23:
            case 31: {
                syncState();
                return;
            }
            case 5: {
                // Re-entering state 5 from 5 updates the action through syncFrame instead of
                // setAction.
                if (prevState == 5) {
                    syncFrame();
                } else {
                    syncState();
                }
                return;
            }
            case 10: {
                if (kind == 99) {
                    // For kind 99, state 10 sets lockTimer to 23, which makes update return at
                    // once while the timer is non-zero.
                    lockTimer = 23;
                }
                stunned = true;
                syncState();
                return;
            }
            case 26: {
                stunned = false;
                attacking = false;
                syncState();
                return;
            }
            case 29: {
                if (kind == 99) {
                    GameData.gameOver = true;
                }
                stunned = false;
                attacking = false;
                syncState();
                return;
            }
            case 33: {
                // State 33 gives an upward speed of 20 pixels, scaled, and sets stunned so update
                // carries the launch.
                this.velocityY = -GameData.shiftLeft7(20);
                stunned = true;
                syncState();
                return;
            }
            case 35:
            case 36: {
                if (kind == 99) {
                    GameData.gameOver = true;
                }
                syncState();
                return;
            }
            case 37: {
                if (kind == 99) {
                    GameData.gameOver = true;
                }
                syncState();
                return;
            }
            default: {
                stunned = false;
                attacking = false;
                syncState();
                return;
            }
        }
    }
    /**
     * A lighter version of setState: it leaves stepTimer alone and updates the sprite through
     * syncFrame only for states 0, 1, 9, 29 and 34, or 2, 3, 10, 16 and 17, which also set
     * stunned. Any other state changes state2 alone.
     */
    public final void setStateQuiet(byte state) {
        if (kind == 99) {
            this.state2 = GameData.levelTable[GameData.menuIndex][state];
        } else {
            this.state2 = state;
        }
        switch (this.state2) {
            case 0:
            case 1:
            case 9:
            case 29:
            case 34: {
                syncFrame();
                break;
            }
            case 2:
            case 3:
            case 10:
            case 16:
            case 17: {
                stunned = true;
                syncFrame();
                break;
            }
        }
    }
}

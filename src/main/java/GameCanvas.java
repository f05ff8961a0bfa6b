/*
 * Runs a full-screen game display: a background thread repaints at a fixed frame delay, and each
 * paint hands the Graphics to whichever Scene is active. Key events are kept as bitmasks. heldKeys
 * tracks keys that are down, and pressedKeys is a snapshot that paint clears after each frame, so
 * scenes see a new press for one render. The constructor reads a config header and builds the
 * scenes; showNotify and hideNotify start and stop the loop. setScreen swaps the active scene.
 * saveGame and loadGame write and read the same record, field for field and in the same order.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable
{
  GameMIDlet midlet = null;

  /**
   * The run loop keeps going only while this refers to the thread running it, so setting it to
   * null (stopThread) or replacing it ends the old loop at its next check.
   */
  private volatile Thread gameThread;
  public static Font font;
  /**
   * Fixed once from the small system font in the static block; used as the row height of
   * scrollable text.
   */
  public static final byte fontHeight;

  static
  {
    // Face 0, style 0 and size 8 are the MIDP system face, plain style and small size.
    font = Font.getFont(0, 0, 8);
    font.stringWidth("Nh\u00e0 n\u01b0\u1edbc");
    fontHeight = (byte)font.getHeight();
    (new byte[1])[0] = 18;
    (new byte[1])[0] = 17;
  }

  private byte lineHeight = fontHeight;

  /**
   * Target milliseconds per frame; run sleeps only for whatever part of this the repaint did not
   * use.
   */
  public int frameDelay = 80;

  private SpriteImage reservedSprite = null;
  Image backgroundImage = null;
  SpriteImage panelSprite = null;
  SpriteImage iconSprite = null;
  /**
   * Indices 0 to 9 hold the digit images and index 10 the minus sign, which is the layout
   * drawNumber indexes into.
   */
  SpriteImage[] numberSprites = new SpriteImage[11];
  SpriteImage[] buttonSprites = new SpriteImage[2];
  SpriteImage[] statusSprites = null;
  SpriteImage[] cardSprites = null;
  SpriteImage uiSprite1 = null;
  SpriteImage uiSprite2 = null;
  SpriteImage uiSprite3 = null;
  SpriteImage uiSprite4 = null;
  SpriteImage[] weaponSprites = new SpriteImage[3];
  SpriteImage[] logoSprites = null;
  SpriteImage doorSprite = null;

  private boolean running = false;
  /**
   * Each entry is a bit index into heldKeys/pressedKeys as set by keyPressed: 5 is key '5', 17 is
   * key code -6, 14 is key code -5, and keyBack's 18 is key code -7.
   */
  public static byte[] keyFire = { 5, 17, 14 };
  public static byte[] keyBack = { 18 };
  public final byte[] navKeys;

  /**
   * Pairs of bit indices: keyUp is code -1 or '2', keyLeft -3 or '4', keyRight -4 or '6', keyDown
   * -2 or '8'.
   */
  public static byte[] keyUp = { 11, 2 };
  public static byte[] keyLeft = { 10, 4 };
  public static byte[] keyRight = { 12, 6 };
  public static byte[] keyDown = { 13, 8 };

  /**
   * Bits stay set from keyPressed until the matching keyReleased.
   */
  int heldKeys = 0;
  /**
   * Copy of heldKeys taken on every press and zeroed after each paint, so it is non-zero only
   * until the next frame has rendered.
   */
  int pressedKeys = 0;

  public byte screenState = 0;
  /**
   * Set to the splash screen in the constructor and never set to null afterwards, which hideNotify
   * and paint depend on.
   */
  private Scene activeScene = null;

  public SplashScreen splashScreen = null;
  public MapScreen input = null;
  public SaveScreen hud = null;

  public Scene previousScreen = null;
  public byte menuState = 0;

  public byte transitionState = 0;

  /**
   * Furthest scroll in pixels, recomputed on each drawScrollableText call.
   */
  private int scrollLimit = 0;
  /**
   * Scaled in place by loadStrings with the multiplier from the config header.
   */
  public byte[] levelCosts = { 2, 1, 1, 1, 1, 2, 1, 1, 1, 2, 1 };

  /**
   * One offset shared by drawScrollableText and drawScrollableList, so it carries over between
   * them unless the caller resets it.
   */
  public int scrollOffset = 0;

  public String versionText = null;
  public String[] subtitles;
  DialogBox dialog = null;
  public Font uiFont = null;

  String cachedText = null;

  public static void fillScreen(Graphics paramGraphics, int paramInt, int[] paramArrayOfInt)
  {
    paramGraphics.setColor(paramInt);
    // Always fills the full 240 by 320 area.
    paramGraphics.fillRect(0, 0, 240, 320);
  }

  String[] helpLines = null;
  String[] aboutLines = null;

  String[] menuLabels = { "V\u00e0ng", "M\u00e1u", "Ma", "Evil", "M\u00f9a xu\u00e2n", "Dirt", "C\u1eeda",
      "G\u01b0\u01a1ng", "\u0110\u01b0\u1eddng", "Ao", "\u0110\u00f3ng", "Vi\u00ea\u0323t Nam" };
  String[] helpLabels = { "M\u1edbi", "C\u00e1c", "Tour", "Ch\u01a1i", "Ti\u1ebfp t\u1ee5c", "Ti\u1ebfp t\u1ee5c",
      "Tour", "Ch\u01a1i", "Tour", "Ch\u01a1i", "Set", "Trang ch\u1ee7", "Tour", "Ch\u01a1i", "Tay",
      "S\u00e1ch", "Tour", "Ch\u01a1i", "\u0110\u00f3ng", "Trong", "Tour", "Ch\u01a1i",
      "C\u1ed9ng \u0111\u1ed3ng", "Qu\u1eadn", "Retreat", "Thoa\u0301t", "Tour", "Ch\u01a1i" };

  // The minus sign is always drawn at x = 8 and all digits at y = 18.
  public static int drawNumber(Graphics paramGraphics, SpriteImage[] paramArrayOfSpriteImage, int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean)
  {
    // Every glyph is assumed as wide as digit 0; this width sets both the spacing and the return
    // value.
    int i = paramArrayOfSpriteImage[0].getWidth();
    String str = String.valueOf(paramInt1);
    char[] arrayOfChar = str.toCharArray();
    int j = 0;
    // For a negative number the sign is drawn first and the digits restart just right of it,
    // whatever x the caller gave.
    if (arrayOfChar[0] == '-') {
      paramArrayOfSpriteImage[10].drawAt(paramGraphics, 8, 18, 20);

      paramInt2 = i + 8;
      j++;
    }
    int k = arrayOfChar.length;
    while (j < k) {
      // The character minus '0' gives the sprite index, so '7' picks numberSprites[7].
      paramArrayOfSpriteImage[(arrayOfChar[j] - '0')].drawAt(paramGraphics, paramInt2, 18, 20);

      paramInt2 += i;
      j++;
    }

    // The sign counts as one glyph: -42 with 7-pixel glyphs draws the sign at 8 and digits at 15
    // and 22, and returns 21.
    return i * arrayOfChar.length;
  }

  public final void drawScrollableText(Graphics paramGraphics, String[] paramArrayOfString, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    // Total text height minus the viewport height; for 20 lines of 16 pixels in a 100-pixel view
    // the limit is 220, and text shorter than the view gets 0.
    this.scrollLimit = (paramArrayOfString.length * lineHeight - paramInt3);
    if (this.scrollLimit < 0) this.scrollLimit = 0;
    if (this.input.pressedAny(keyDown))
    {
      // Scrolls 5 pixels per frame while down or up is read as pressed from the map screen's
      // input, clamped to 0 through the limit.
      this.scrollOffset += 5;
      if (this.scrollOffset > this.scrollLimit) this.scrollOffset = this.scrollLimit; 
    }
    else if (this.input.pressedAny(keyUp)) { this.scrollOffset -= 5;
      if (this.scrollOffset < 0) this.scrollOffset = 0; }

    paramGraphics.setClip(0, paramInt2, 240, paramInt3);

    // Only the rows that can touch the band are drawn: at offset 40 with 16-pixel lines and a
    // 100-pixel view, rows 2 to 9.
    int i = this.scrollOffset / lineHeight;
    int j = i + (paramInt3 / lineHeight + 1);
    // Clamping keeps the last index inside the array; an empty array gives -1, so the loop draws
    // nothing.
    if (j >= paramArrayOfString.length) j = paramArrayOfString.length - 1;

    paramGraphics.setColor(0);
    int k = i;
    while (k <= j) {
      // Row k sits at its unscrolled y minus the offset, and the clip hides the parts outside the
      // band.
      paramGraphics.drawString(paramArrayOfString[k], paramInt1, paramInt2 + k * lineHeight - this.scrollOffset, 20);
      k++;
    }
    // Restores the full-screen clip so later drawing in the frame is not cut to the text band.
    paramGraphics.setClip(0, 0, 240, 320);
  }

  public final void drawScrollableList(Graphics paramGraphics, String[] paramArrayOfString, int paramInt1, int paramInt2, int paramInt3)
  {
    // Each row takes the item height plus 2 pixels of spacing; with 10 items 14 pixels high in a
    // 100-pixel view the limit is 60.
    int limit = paramArrayOfString.length * (paramInt3 + 2) - paramInt2;
    if (limit < 0) limit = 0;
    if (activeScene.pressedAny(keyDown))
    {
      this.scrollOffset += 5;
      if (this.scrollOffset > limit) this.scrollOffset = limit; 
    }
    else if (activeScene.pressedAny(keyUp)) { this.scrollOffset -= 5;
      if (this.scrollOffset < 0) this.scrollOffset = 0; }

    // The band always starts at y = 40 and the clip is left set on return, so callers drawing
    // elsewhere afterwards must reset it.
    paramGraphics.setClip(0, 40, 240, paramInt2);

    int i = this.scrollOffset / paramInt3;
    int j = i + (paramInt2 / paramInt3 + 1);
    if (j >= paramArrayOfString.length) j = paramArrayOfString.length - 1;
    paramGraphics.setColor(16777215);
    // The first row drawn is worked out with the 2-pixel spacing, and rows are drawn white at x =
    // 30.
    int k = this.scrollOffset / (paramInt3 + 2);
    while (k <= j) {
      paramGraphics.drawString(paramArrayOfString[k], 30, 40 + k * (paramInt3 + 2) - this.scrollOffset, 20);

      k++;
    }
  }

  protected final void hideNotify()
  {
    // Held input is dropped whenever the canvas is hidden, even if the loop was not running.
    if (this.activeScene != null) this.activeScene.clearInput();
    if (!this.running) return;
    this.running = false;
    // The scene's onTick runs once more before the loop is told to stop; the loop then leaves
    // after its current wait or frame.
    this.activeScene.onTick();
    stopThread();
  }

  // Each key sets one bit of heldKeys.
  protected final void keyPressed(int paramInt) {
    // Digit keys '0' to '9' map to bits 0 to 9; codes -3, -1, -4, -2, -5 map to bits 10 to 14; '*'
    // and '#' to bits 15 and 16; -6 and -7 to bits 17 and 18; and 'c' to bit 19.
    switch (paramInt)
    {
    case -7:
      this.heldKeys |= 262144;
      break;
    case -6:
      this.heldKeys |= 131072;
      break;
    case -5:
      this.heldKeys |= 16384;
      break;
    case -4:
      this.heldKeys |= 4096;
      break;
    case -3:
      this.heldKeys |= 1024;
      break;
    case -2:
      this.heldKeys |= 8192;
      break;
    case -1:
      this.heldKeys |= 2048;
      break;
    case 35:
      this.heldKeys |= 65536;
      break;
    case 42:
      this.heldKeys |= 32768;
      break;
    case 48:
      this.heldKeys |= 1;
      break;
    case 49:
      this.heldKeys |= 2;
      break;
    case 50:
      this.heldKeys |= 4;
      break;
    case 51:
      this.heldKeys |= 8;
      break;
    case 52:
      this.heldKeys |= 16;
      break;
    case 53:
      this.heldKeys |= 32;
      break;
    case 54:
      this.heldKeys |= 64;
      break;
    case 55:
      this.heldKeys |= 128;
      break;
    case 56:
      this.heldKeys |= 256;
      break;
    case 57:
      this.heldKeys |= 512;
      break;
    case 99:
      this.heldKeys |= 524288;
      break;
    default:
      break;
    }

    // Copies every held key, not only the new one, so keys still held from earlier also count as
    // pressed this frame.
    this.pressedKeys = this.heldKeys;
  }

  protected final void keyReleased(int paramInt) {
    // Each mask is the complement of the bit set in keyPressed, for example -3 is ~2 and clears
    // key '1'. pressedKeys is left unchanged here.
    switch (paramInt) {
    case -7:
      this.heldKeys &= -262145;
      return;
    case -6:
      this.heldKeys &= -131073;
      return;
    case -5:
      this.heldKeys &= -16385;
      return;
    case -4:
      this.heldKeys &= -4097;
      return;
    case -3:
      this.heldKeys &= -1025;
      return;
    case -2:
      this.heldKeys &= -8193;
      return;
    case -1:
      this.heldKeys &= -2049;
      return;
    case 35:
      this.heldKeys &= -65537;
      return;
    case 42:
      this.heldKeys &= -32769;
      return;
    case 48:
      this.heldKeys &= -2;
      return;
    case 49:
      this.heldKeys &= -3;
      return;
    case 50:
      this.heldKeys &= -5;
      return;
    case 51:
      this.heldKeys &= -9;
      return;
    case 52:
      this.heldKeys &= -17;
      return;
    case 53:
      this.heldKeys &= -33;
      return;
    case 54:
      this.heldKeys &= -65;
      return;
    case 55:
      this.heldKeys &= -129;
      return;
    case 56:
      this.heldKeys &= -257;
      return;
    case 57:
      this.heldKeys &= -513;
      return;
    case 99:
      this.heldKeys &= -524289;
      return;
    default:
      break;
    }
  }

  public GameCanvas(GameMIDlet paramGameMIDlet)
  {
    // Runs before the scenes exist, so it may only touch static data and this canvas's own arrays.
    loadStrings();
    this.midlet = paramGameMIDlet;
    this.hud = new SaveScreen(this);
    this.input = new MapScreen(this);
    this.splashScreen = new SplashScreen(this);
    // The splash screen is the first scene rendered once showNotify starts the loop.
    this.activeScene = this.splashScreen;

    this.uiFont = Font.getFont(0, 0, 8);
    Font.getFont(0, 0, 16);
    this.navKeys = new byte[4];
    this.navKeys[0] = 0;
    this.navKeys[1] = 18;
    this.navKeys[2] = 3;
    this.navKeys[3] = 5;
  }

  private synchronized void startThread()
  {
    // A new Thread object replaces the identity the loop checks, so a loop still alive from before
    // exits on its next iteration.
    this.gameThread = new Thread(this);
    this.gameThread.start();
  }

  public final void paint2(Graphics paramGraphics) {
    fillScreen(paramGraphics, 0, null);
  }

  protected static boolean loadGame()
  {
    // The read form of saveRecord (first argument true) returns null when nothing is stored, which
    // means there is no saved game.
    byte[] arrayOfByte = GameData.saveRecord(true, null, "save");
    if (arrayOfByte == null) return false;
    try
    {
      ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(arrayOfByte);
      DataInputStream localDataInputStream = new DataInputStream(localByteArrayInputStream);
      // Reads must match saveGame's writes type for type and in order, or every later field will
      // be read wrong.
      GameData.expMultiplier = localDataInputStream.readByte();
      GameData.player2.hp = localDataInputStream.readInt();
      GameData2.gold = localDataInputStream.readInt();
      GameData2.exp = localDataInputStream.readInt();
      GameData2.expToLevel = localDataInputStream.readInt();
      GameData2.level = localDataInputStream.readInt();
      GameData2.baseHealth = localDataInputStream.readInt();
      GameData2.baseStrength = localDataInputStream.readInt();
      GameData2.baseSpeed = localDataInputStream.readInt();
      GameData2.baseLuck = localDataInputStream.readInt();
      // The number of flags read depends on the current array length, so changing that length
      // makes older saves misalign.
      for (int i = 0; i < GameData2.unlockedFlags.length; i++) {
        GameData2.unlockedFlags[i] = localDataInputStream.readBoolean();
      }
      GameData.spawnX = localDataInputStream.readShort();
      GameData.spawnY = localDataInputStream.readShort();
      GameData.lootX = localDataInputStream.readShort();
      GameData.lootY = localDataInputStream.readShort();
      GameData.player.load(localDataInputStream);
      // Derived totals for player2 are recomputed from the restored values rather than stored.
      GameData2.recalcUnitTotals(GameData.player2);
      localByteArrayInputStream.close();
      localDataInputStream.close();
      return true;
    }
    catch (Exception localException) {
      // Fields read before the failure keep their new values; only the false return tells the
      // caller the load was partial.
      GameData.log("load data error"); }
    return false;
  }

  protected final void loadResources()
  {
    // Caches the raw save bytes on the save screen before any game state is touched.
    this.hud.saveData = GameData.saveRecord(true, null, "save");
    // Every flag starts true except indices 13, 187 and 192; newGame applies the same rule.
    for (int i = 0; i < GameData2.unlockedFlags.length; i++) {
      switch (i)
      {
      case 13:
      case 187:
      case 192:
        GameData2.unlockedFlags[i] = false;
        break;
      default:
        GameData2.unlockedFlags[i] = true;
      }

    }

    // GameData.player and the menu sprites created here must exist before newGame or loadGame use
    // them.
    GameData.player = new CharacterMenu(this.input);
    GameData.clearSlots();
    GameData.tank = new SpriteData("shadow");
    GameData.hero = new SpriteData("itemicon");
    GameData.archer = new SpriteData("player");
    GameData.bossTarget = new SpriteData("ghost");
    GameData.rogue = new SpriteData("weapon", false);
    GameData.menuTitle = new AnimatedSprite();
    GameData.menuTitle.setSprite(GameData.rogue);
    GameData.npcTarget = new SpriteData("door");
    GameData.menuItems = new AnimatedSprite();
    GameData.menuItems.setSprite(GameData.hero);
    GameData.menuSave = new AnimatedSprite();
    GameData.menuSave.setSprite(GameData.tank);
    GameData.menuBattle = new AnimatedSprite();
    GameData.menuBattle.setSprite(GameData.bossTarget);
    GameData.mage = new SpriteData("npc");
    GameData.allies[0] = new SpriteData("monster0");
    GameData.allies[10] = new SpriteData("monster1");
    GameData.allies[7] = new SpriteData("monster2");
    for (int i = 0; i < 5; i++)
      GameData.npcs[i] = new SpriteData("effect" + i);
    GameData.enemies[3] = new SpriteData("orb");
    GameData.menuMain = new AnimatedSprite();
    GameData.menuMain.setSprite(new SpriteData("spark"));
    GameData.menuShop = new AnimatedSprite();
    GameData.menuShop.setSprite(new SpriteData("stars"));
    GameData.menuSkills = new AnimatedSprite();
    GameData.menuSkills.setSprite(new SpriteData("marker"));
    GameData.menuOptions = new AnimatedSprite();
    // menuOptions and both playerMenus share the single player SpriteData rather than loading it
    // three times.
    GameData.menuOptions.setSprite(GameData.archer);
    GameData.playerMenus = new AnimatedSprite[] { new AnimatedSprite(), new AnimatedSprite() };
    GameData.playerMenus[0].setSprite(GameData.archer);
    GameData.playerMenus[1].setSprite(GameData.archer);

    this.uiSprite1 = GameData.loadSpriteDefault("ui1.png");
    this.uiSprite2 = GameData.loadSpriteDefault("ui11.png");
    this.uiSprite3 = GameData.loadSpriteDefault("ui2.png");
    this.uiSprite4 = GameData.loadSpriteDefault("ui3.png");
    this.weaponSprites[0] = GameData.loadSpriteDefault("wc0.png");
    this.weaponSprites[1] = GameData.loadSpriteDefault("wc1.png");
    this.weaponSprites[2] = GameData.loadSpriteDefault("wc2.png");
    this.buttonSprites[0] = GameData.loadSpriteDefault("ok.png");
    this.buttonSprites[1] = GameData.loadSpriteDefault("cancel.png");
    // Loads num0.png to num10.png, filling the eleven slots drawNumber expects.
    for (int i = 0; i < this.numberSprites.length; i++)
      this.numberSprites[i] = GameData.loadSpriteDefault(new StringBuffer().append("num").append(i).append("").append(".png").toString());
  }

  // Reads the configuration header stored in /res/mc.png.
  private void loadStrings()
  {
    Class objClass = new Object().getClass();
    // The resource is read as binary data through DataInputStream, not decoded as an image.
    InputStream res = objClass.getResourceAsStream("/res/mc.png");
    DataInputStream dis = new DataInputStream(res);
    try {
      // Skips four ints of the header; only the difficulty byte, a multiplier byte and the third
      // UTF string are kept.
      dis.readInt();
      dis.readInt();
      dis.readInt();
      dis.readInt();
      GameData.difficulty = dis.readByte();
      dis.readByte();
      byte multiplier = dis.readByte();
      dis.readBoolean();
      dis.readByte();
      // The byte cast wraps products above 127, so a multiplier of 100 turns a cost of 2 into -56.
      for (int i = 0; i < this.levelCosts.length; i++)
        this.levelCosts[i] = (byte)(this.levelCosts[i] * multiplier);
      dis.readUTF();
      dis.readUTF();
      // If any read fails, the exception is swallowed and versionText stays null; levelCosts stays
      // unscaled only if the failure came before the multiplier.
      this.versionText = dis.readUTF();
    }
    catch (Exception e1) {
    }
    try {
      dis.close();
    } catch (Exception e1) {
    }
    this.subtitles = new String[] { " M\u1edf t\u1ea5t c\u1ea3 c\u1ea5p, b\u1eaft \u0111\u1ea7u ngay l\u1eadp t\u1ee9c v\u00e0 chu\u1ea9n b\u1ecb \u00edt \u0111\u00e1m c\u01b0\u1edbi. H\u00e0ng ng\u00e0n tr\u1ee3 l\u00fd t\u00ecnh y\u00eau gi\u1eefa m\u1ed9t \u0111\u1ecba ng\u1ee5c tr\u00ean thi\u00ean \u0111\u01b0\u1eddng c\u1ee7a Vua b\u00f3ng ma. Tr\u00ecnh b\u00e0y Starter Kit m\u1ea1nh (G\u1ed3m b\u1ed9 \u0111\u1ea7y \u0111\u1ee7 c\u1ee7a Thi\u00ean Ch\u00faa [Dao, qu\u1ea7n \u00e1o, m\u0169, gi\u00e0y , k\u00e9o s\u00e9t], Tr\u1ecb li\u1ec7u \u0111\u1ea1i l\u00fd l\u1edbn nh\u01b0ng c\u0169ng c\u00f3 n\u01b0\u1edbc, tinh th\u1ea7n 1)",
        " N\u00e2ng c\u1ea5p k \u0111\u1ee7 nhanh qu\u00e1? 2 l\u00e2\u0300n kinh nghi\u1ec7m cho b\u1ea1n.",
        " Hu\u1ef7",
        " V\u1eabn k h\u00e0i l\u00f2ng? Ti\u1ebfp t\u1ee5c g\u1eedi SMS \u0111\u00ea\u0309 nh\u1eadn 4 l\u1ea7n kinh nghi\u1ec7m, n\u00e2ng c\u1ea5p t\u1ed1c \u0111\u1ed9 ,hi\u1ec7u \u1ee9ng \u00e1nh s\u00e1ng nh\u01b0 k c\u00f2n l\u00e0 gi\u1ea5c m\u01a1.",
        " V\u1eadt li\u1ec7u duy nh\u1ea5t \u0111\u1ec3 n\u00e2ng c\u1ea5p v\u0169 kh\u00ed (Bao g\u1ed3m c\u1ea3 x\u00e0 d\u1ecdc 20).",
        " Thi\u1ebft b\u1ecb t\u1ed1i m\u00e0u (Tr\u1eebng ph\u1ea1t ng\u01b0\u1eddi h\u00e2m m\u1ed9, tr\u1ebb em b\u1eb1ng g\u1ed7 khay \u00e1o cho\u00e0ng, v\u01b0\u01a1ng mi\u1ec7n \u0111\u1ed9i, nh\u00e0 t\u00f9 \u1ea9n \u0111\u1ed9ng \u0111\u1ea5t, Wen Minh ng\u1ecdc).",
        " G\u1ed3m nhi\u1ec1u \u0111\u1ea1i l\u00fd tr\u1ecb li\u1ec7u, \u0111\u1ea1i l\u00fd s\u1eeda ch\u1eefa l\u1edbn, 10 d\u01b0\u1ee3c ph\u1ea9m l\u1edbn c\u1ee7a ma thu\u1eadt, c\u0169ng c\u00f3 n\u01b0\u1edbc, tinh th\u1ea7n (S\u1eed d\u1ee5ng v\u00e0 c\u00f3 th\u1ec3 \u1ea3nh h\u01b0\u1edfng \u0111\u1ebfn ph\u1ee5c sinh cu\u1ed1i c\u00f9ng) 1 A.",
        " Gi\u00e1 tr\u1ecb g\u00f3i 10, s\u1eed d\u1ee5ng sau khi truy c\u1eadp!  (C\u00f3 th\u1ec3 m\u1edf t\u1ea5t c\u1ea3 v\u00e0 s\u1ebd k \u0111c ti\u00eau th\u1ee5 Oh ph\u00edm Magic!)",
        " \u0110\u1ed5i 5000 va\u0300ng", " \u0110\u1ed5i 13000 va\u0300ng.",
        " Th\u01b0 Chun-n\u01a1i s\u1ed1ng! Ng\u01b0\u1eddi ta tin r\u1eb1ng c\u00f3 Columbia-v\u1edbi s\u1ee9c kh\u1ecfe \u0111\u1ea7y \u0111\u1ee7 v\u00e0 ma thu\u1eadt! Th\u1ea7n \u0111i k\u00e8m v\u1edbi n\u01b0\u1edbc (V\u00e0 \u1ea3nh h\u01b0\u1edfng \u0111\u1ebfn c\u00e2u chuy\u1ec7n ph\u1ee5c sinh) 1 A (L\u01b0u \u00fd: N\u1ebfu t\u00fai \u0111\u1ea7y, b\u1ea1n c\u00f3 th\u1ec3 nh\u1eadn m\u00e0 c\u00f2n c\u00f3 tinh th\u1ea7n ph\u1ee5c h\u1ed3i n\u01b0\u1edbc!)" };

    GameData.saveRecord(true, null, "buydata");
  }

  public final void newGame() {
	int i;
    // Same flag rule as loadResources, applied again so a new game does not inherit flags from a
    // loaded one.
    for (i = 0; i < GameData2.unlockedFlags.length; i++) {
      switch (i)
      {
      case 13:
      case 187:
      case 192:
        GameData2.unlockedFlags[i] = false;
        break;
      default:
        GameData2.unlockedFlags[i] = true;
      }

    }

    // Slot 3 takes priority over slot 1: with both saved the multiplier is 4, with only slot 1 it
    // is 2, otherwise 1.
    if (this.input.hasSavedSlot((byte)3)) {
      GameData.expMultiplier = 4;
    }
    else if (this.input.hasSavedSlot((byte)1)) {
      GameData.expMultiplier = 2;
    }
    else {
      GameData.expMultiplier = 1;
    }
    GameData2.gold = 0;
    GameData2.exp = 0;
    GameData2.expToLevel = 100;
    GameData2.level = 1;
    GameData2.baseHealth = 39;
    GameData2.baseStrength = 15;
    GameData2.baseSpeed = 9;
    GameData2.baseLuck = 6;

    GameData.saveData = new byte[] { 0, 0 };
    GameData.musicOn = false;
    // Depends on loadResources having created GameData.player.
    GameData.player.newGame();
    GameData.bossAlive = false;
    GameData.canUseItem = false;
    GameData.showInventory = false;
    GameData.canAttack = false;
    GameData.canMove = false;
    GameData.gameOver = false;
    GameData.lootX = -1;
    GameData.spawnX = -1;
    GameData.popups = null;
    // Entity tables are replaced with fresh arrays of fixed capacity: 100 popups, 30 paths and
    // markers, and 50 each of actors, effects and projectiles.
    GameData.popups = new FloatText[100];
    GameData.currentText = "";
    GameData.whiteFlash = false;
    GameData.hasSave = false;
    GameData.mode = 0;
    GameData.tutorialOn = false;
    GameData.canTalk = false;
    GameData.score = 0;
    GameData.playerHits = 0;
    GameData.energy = 0;
    GameData.enemyHits = 0;
    GameData.maxEnergy2 = 0;
    GameData.shakeY = 0;
    GameData.dialogIndex = 0;
    GameData.shakeTimer = 0;
    GameData.shaking = false;
    GameData.mapId = 53;
    GameData.itemCount = 2;
    GameData.menuIndex = 1;
    GameData.effectSlot = 0;

    GameData.clearSlots();

    GameData.pathTable = null;
    GameData.pathTable = new int[30][];
    GameData.pathCount = 0;
    GameData.markers = null;
    GameData.markers = new int[30][];
    GameData.markerCount = 0;
    GameData.visibleCount = 0;

    // -1 marks every visible-index slot as empty.
    for (byte b = 0; b < GameData.visibleIndex.length; b++) {
      GameData.visibleIndex[b] = -1;
    }
    GameData.actors = null;
    GameData.actors = new Enemy[50];
    GameData.effectList = null;
    GameData.effectList = new Missile[50];
    GameData.projectiles = null;
    GameData.projectiles = new PromptBox[50];
    GameData.aliveEffectCount = 0;
    GameData.aliveActorCount = 0;

    GameData.soundOn = false;
    GameData.effectCount = 0;
    GameData.actorCount = 0;
    GameData.aliveEffectCount = 0;
    GameData.aliveActorCount = 0;
    GameData.visibleCount = 0;
    GameData.projectileCount = 0;
    GameData2.exp = 0;
    GameData2.expToLevel = 100;
    GameData2.level = 1;
    GameData.fadeAlpha = 0;
    GameData.healPending = false;
    GameData.healTimer = 0;
    GameData.healAmount = 0;
    GameData.reloadMap = false;
    GameData.player2 = new Enemy(60, 450);
    // The battle-menu sprite is placed at the new player's position, so it must be set after
    // player2 is created.
    GameData.menuBattle.posX = GameData.player2.posX;
    GameData.menuBattle.posY = GameData.player2.posY;
  }

  protected final void paint(Graphics paramGraphics)
  {
    try
    {
      // The UI font is set before each render, so scenes start every frame with the same font.
      paramGraphics.setFont(this.uiFont);
      this.activeScene.render(paramGraphics);
    }
    catch (Exception localException) {
      // Exceptions from a scene are printed and the frame is dropped rather than ending the loop.
      localException.printStackTrace();
    }
    finally {
      // Runs even after an exception, so a press never lasts past one attempted frame.
      this.pressedKeys = 0;
    }
  }

  private long lastFrameTime;

  public final void run()
  {
    Thread localThread = Thread.currentThread();
    while (localThread == this.gameThread)
      try
      {
        // The counter wraps back to 0 if incrementing it overflows to a negative value.
        GameData.turnCounter += 1;
        if (GameData.turnCounter < 0) { GameData.turnCounter = 0; }

        this.lastFrameTime = System.currentTimeMillis();
        // While the canvas is not shown the loop keeps ticking and pacing but paints nothing.
        if (isShown())
        {
          repaint();
          serviceRepaints();
        }

        // Elapsed time for the frame; with frameDelay 80 and a 30 ms paint, the wait below is 50
        // ms.
        this.lastFrameTime = (System.currentTimeMillis() - this.lastFrameTime);
        if (this.lastFrameTime < this.frameDelay)
          synchronized (this) {
            // The wait needs this object's monitor; stopThread sends no notify, so a stop request
            // takes effect after the wait ends.
            wait(this.frameDelay - this.lastFrameTime);
            continue;
          }
        // Reached only when the frame took at least frameDelay, giving other threads a turn
        // instead of sleeping.
        Thread.yield();
      }
      catch (Exception localException1)
      {
      }
  }

  public static void saveGame()
  {
    try
    {
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
      // Field order here defines the save format that loadGame reads back.
      localDataOutputStream.writeByte(GameData.expMultiplier);
      localDataOutputStream.writeInt(GameData.player2.hp);
      localDataOutputStream.writeInt(GameData2.gold);
      localDataOutputStream.writeInt(GameData2.exp);
      localDataOutputStream.writeInt(GameData2.expToLevel);
      localDataOutputStream.writeInt(GameData2.level);
      localDataOutputStream.writeInt(GameData2.baseHealth);
      localDataOutputStream.writeInt(GameData2.baseStrength);
      localDataOutputStream.writeInt(GameData2.baseSpeed);
      localDataOutputStream.writeInt(GameData2.baseLuck);
      for (int i = 0; i < GameData2.unlockedFlags.length; i++)
        localDataOutputStream.writeBoolean(GameData2.unlockedFlags[i]);
      // Positions are written as shorts, so values outside the short range do not round-trip.
      localDataOutputStream.writeShort(GameData.spawnX);
      localDataOutputStream.writeShort(GameData.spawnY);
      localDataOutputStream.writeShort(GameData.lootX);
      localDataOutputStream.writeShort(GameData.lootY);
      GameData.player.save(localDataOutputStream);
      // The write form of saveRecord (first argument false) stores the assembled bytes under
      // "save".
      GameData.saveRecord(false, localByteArrayOutputStream.toByteArray(), "save");
      localDataOutputStream.close();
      localByteArrayOutputStream.close();
    } catch (Exception localException) {
      GameData.log("save data error");
    }
  }

  public final void setScreen(Scene paramScene, byte paramByte1, byte paramByte2)
  {
    // The outgoing scene is kept so a caller can return to it.
    this.previousScreen = this.activeScene;
    this.activeScene = paramScene;
    // enterState runs after the swap, so the new scene is already active when it sets itself up.
    paramScene.enterState(paramByte1);
    this.transitionState = paramByte2;
  }

  protected final void showNotify()
  {
    // Guards against a second loop thread when showNotify repeats without a hideNotify between.
    if (this.running) return;
    this.running = true;
    startThread();
  }

  public final synchronized void stopThread()
  {
    this.gameThread = null;
  }
}

/*
 * Central static state and helpers for the game. It keeps pools for effects, actors, projectiles
 * and popups that the add methods fill by scanning from a cursor for a null entry, plus
 * fixed-point math where positions are in 1/128-pixel units and angles come from a 91-entry sine
 * table. It also does text wrapping and drawing on a 240×320 clip, and loads images, sprites and a
 * string table from /res/. decodePng turns a packed resource stream back into PNG bytes, using
 * crc32 for chunk checksums and writeInt for big-endian fields; readSprite and loadSprite wrap it
 * and fall back to a plain image load. Combat runs through applyAttack, which works out damage,
 * hit and critical rolls, knockback states and popups for one hit, while applyItem applies
 * consumable effects to player2 and the equipped weapon. The static block reads /res/res.txt when
 * the class is first used, and clearSlots must run before claimSlot and releaseSlot because the
 * effect free-lists start as zeros rather than -1.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameData {
        /**
         * Drop tables indexed by a level row 0..4, each entry a pair {item id, chance out of
         * 10000}. spawnDropsAround rolls every entry of one row on its own, so a single call can
         * drop several items. For example, {182, 8929} succeeds on 89.29% of rolls before luck is
         * added.
         */
        private static int[][][] spawnTable;

        /**
         * Rows of {item id, chance out of 10000} pairs, the same layout as spawnTable; the static
         * block gives it four rows, the first three of them empty.
         */
        public static int[][][] mapSpawns;

        public static byte mode;

        /**
         * Set to 6 << 7 = 768 in the static block, which is 6 pixels written in the 7-bit
         * fixed-point units that posX and posY use.
         */
        public static final int gravity;

        public static boolean paused;

        public static byte maxEnergy;

        public static boolean soundOn;

        public static byte difficulty;

        public static final byte[][] levelTable;

        /**
         * Six fixed byte runs that decodePng copies verbatim. Row 0 goes at the start of the file,
         * row 1 before the palette entries, row 2 before the generated alpha entries, row 3 as a
         * whole run when the alpha count is 1, row 4 before the image data, and row 5 at the very
         * end.
         */
        private static short[][] pngHeaderChunks;

        /**
         * Quarter-wave table where sinTable[d] is the sine of d degrees scaled so 16384 means 1.0,
         * for d from 0 to 90; sinFixed and cosFixed fold every other angle onto this range, e.g.
         * sinTable[30] = 8192 = 0.5.
         */
        private static short[] sinTable;

        public static final int[][] critTable;

        public static AnimatedSprite[] playerMenus;

        public static AnimatedSprite[] hudMenus;

        public static int score;

        /**
         * Top-left of the 240×320 view in whole pixels; actor positions are shifted right by 7
         * before being compared with it, because actors are stored in 1/128-pixel units.
         */
        public static int cameraX;

        public static int cameraY;

        /**
         * Search start for the next free effectList entry. addEffect and addEffectArray scan
         * upward from here and leave it one past the entry they fill, never wrapping to 0, so
         * entries freed below the cursor are found again only after the cursor is lowered.
         */
        public static int effectSlot;

        /**
         * Search cursor for actors, kept the same way as effectSlot: addActor scans from it and
         * leaves it one past the entry it fills.
         */
        public static int actorSlot;

        /**
         * Search cursor for projectiles, advanced past each entry addProjectile fills and never
         * wrapped by it.
         */
        public static int projectileSlot;

        /**
         * Search cursor for popups; addPopup pulls it back to the last index when it has run past
         * the end, so the scan always starts inside the array.
         */
        public static int popupSlot;

        /**
         * Raised by addEffect and addEffectArray for each effect placed; those methods never lower
         * it.
         */
        public static int effectCount;

        public static int actorCount;

        public static int projectileCount;

        /**
         * Number of rows filled in markers; addMarker writes row markerCount, so it must stay
         * below the 30 rows allocated in the static block.
         */
        public static int markerCount;

        public static int indexCount;

        /**
         * Used length of targetIndex; refreshVisible resets it to 0 and trackActor appends at this
         * position.
         */
        public static int targetCount;

        /**
         * Number of rows filled in pathTable; addTarget writes row pathCount and then raises it,
         * within the 30 rows allocated.
         */
        public static int pathCount;

        /**
         * Raised by addPopup for each popup actually placed; a popup dropped for lack of room does
         * not count.
         */
        public static int popupCount;

        /**
         * Number of effect indices currently held in effectSlotUsed. claimSlot raises it and
         * releaseSlot lowers it, only for effects whose special flag is set.
         */
        public static byte aliveEffectCount;

        /**
         * Number of leading entries of visibleIndex that the last refreshVisible filled.
         */
        public static int visibleCount;

        /**
         * Number of effect indices currently held in actorSlotUsed, i.e. effects whose special
         * flag is false; it is kept by claimSlot and releaseSlot.
         */
        public static byte aliveActorCount;

        public static boolean soundEnabled;

        /**
         * Six entries; applyAttack treats a non-null first entry as blocking every hit on a
         * kind-99 target.
         */
        public static Slot[] skillSlots;

        /**
         * Pool of 50 Missile entries where null means free. Each effect added is also recorded by
         * claimSlot in effectSlotUsed or actorSlotUsed, depending on its special flag.
         */
        public static Missile[] effectList;

        /**
         * applyAttack counts here each landed hit on a target whose kind is not 99, and counts
         * hits on kind 99 in enemyHits.
         */
        public static int playerHits;

        public static int enemyHits;

        /**
         * Reset to 0 by applyAttack on every landed hit against a target whose kind is not 99;
         * maxEnergy2 is reset the same way for kind 99.
         */
        public static byte energy;

        public static byte maxEnergy2;

        /**
         * Lookup table for crc32. The static block leaves it null, and the first crc32 call fills
         * it with 256 entries that later calls reuse.
         */
        private static int[] crcTable;

        public static int turnCounter;

        public static int titleMenuTop;

        public static int dashStep = 23;

        public static int reservedValue = 0;

        public static final int[][] levelBounds = { { 20, 1000 } };

        public static boolean gameOver;

        public static boolean healPending;

        public static final int[] qualityColors;

        /**
         * Pool of 50 PromptBox entries filled by addProjectile, which stores the pixel coordinates
         * it is given shifted left by 7.
         */
        public static PromptBox[] projectiles;

        public static int healAmount;

        public static byte expMultiplier;

        /**
         * Up to 30 rows of {x, x2, y, y2, type}, written by addMarker in call order.
         */
        public static int[][] markers;

        public static int elapsedTicks;

        /**
         * Written by setTarget when its type is non-zero; spawnX and spawnY both hold -1 until
         * then.
         */
        public static short spawnX;

        public static short spawnY;

        /**
         * Written by setTarget when its type is 0; lootX and lootY both hold -1 until then.
         */
        public static short lootX;

        public static short lootY;

        /**
         * Indices into actors of the entries near the screen, held in the first visibleCount
         * entries and rebuilt by refreshVisible.
         */
        public static int[] visibleIndex;

        public static int[] actorIndex;

        /**
         * Holds positions within visibleIndex rather than actor indices. refreshVisible fills it
         * in the same order as visibleIndex, so right after a rebuild targetIndex[n] equals n.
         */
        public static int[] targetIndex;

        /**
         * Free-list of effectList indices for special effects, with -1 marking a free entry. The
         * array starts as zeros, so clearSlots must run before claimSlot can find any free entry.
         */
        public static byte[] effectSlotUsed;

        /**
         * Free-list of effectList indices for effects whose special flag is false, with -1 marking
         * a free entry; like effectSlotUsed, it needs clearSlots before first use.
         */
        public static byte[] actorSlotUsed;

        public static boolean isFirstRun;

        public static boolean reloadMap;

        public static boolean whiteFlash;

        public static boolean showInventory;

        public static boolean hasSave;

        public static boolean musicOn;

        public static byte[] saveData;

        public static boolean bossAlive;

        public static boolean canUseItem;

        public static boolean tutorialOn;

        public static boolean debugOn;

        public static boolean canTalk;

        public static boolean canPause;

        public static boolean shaking;

        public static boolean canMove;

        public static boolean canAttack;

        public static boolean canSave;

        public static CharacterMenu player;

        /**
         * Up to 30 rows of {px, py, vx, vy, type}, appended by addTarget at pathCount.
         */
        public static int[][] pathTable;

        /**
         * Kept within 0..99 by addEnergy; loadImage raises it by one per image and loadSprite by
         * its exp argument.
         */
        public static byte comboCount;

        public static byte skillLevel;

        public static int auxCount;

        public static byte[][] spriteFrames;

        public static byte[][] spriteData;

        public static int mapId;

        public static int nextMapId;

        public static int auxValue;

        public static byte[][] animTable;

        /**
         * Pool of 100 FloatText entries filled by addPopup.
         */
        public static FloatText[] popups;

        public static int stepCount;

        public static int stepLimit;

        public static byte menuIndex;

        public static byte lastMenuIndex;

        public static int itemCount;

        /**
         * Shared generator behind nextRandomBits and randomRange, created once in the static
         * block.
         */
        private static Random random;

        public static byte skillId;

        /**
         * Three marquee offsets for drawTextBox, one for each index it is called with. Each moves
         * down by 2 pixels per draw of an overlong name and wraps.
         */
        public static int[] cursorTimers;

        public static int dialogIndex;

        public static int[][] colorTable;

        public static int[][] layoutTable;

        public static int shakeY;

        /**
         * Set only by startShake, and only while shaking is false, so a running shake keeps its
         * length until shaking is cleared.
         */
        public static int shakeTimer;

        public static int mapMaxY;

        public static int mapMaxX;

        public static SoundPlayer music;

        public static SpriteData[] npcs;

        public static SpriteData[] enemies;

        public static SpriteData npcTarget;

        public static SpriteData[] allies;

        public static SpriteData bossTarget;

        public static SpriteData hero;

        public static SpriteData mage;

        public static SpriteData archer;

        public static SpriteData healer;

        public static SpriteData tank;

        public static SpriteData summoner;

        public static SpriteData rogue;

        public static SpriteData boss;

        public static AnimatedSprite menuMain;

        public static AnimatedSprite menuBattle;

        public static AnimatedSprite menuItems;

        public static AnimatedSprite menuSkills;

        public static AnimatedSprite menuSave;

        public static AnimatedSprite menuOptions;

        public static AnimatedSprite menuShop;

        public static AnimatedSprite menuTitle;

        public static int fadeAlpha;

        public static String currentText;

        /**
         * Lines of /res/res.txt in file order, read once in the static block. getResourceString
         * indexes it directly, and a line holding only a comment still takes an index because
         * readLine returns it as an empty string.
         */
        private static final String[] resourceStrings;

        public static byte weatherType;

        public static int healTimer;

        public static PromptBox currentNpc;

        public static byte storageLevel;

        // {extra slots, gold} per storage expansion
        public static final int[][] storageExpansions = { { 6, 2000 }, { 6, 4000 }, { 6, 8000 } };

        // {gold, count of item 175, break %, fail %} per forge level 0..4
        public static final int[][] forgeTable = { { 1000, 1, 0, 20 }, { 2000, 2, 5, 25 }, { 3000, 3, 10, 30 }, { 4000, 4, 15, 35 }, { 5000, 5, 20, 40 } };

        // {item id, icon} of the '*' and '#' hotkeys
        public static int[][] hotkeys = new int[2][2];

        public static boolean dialogPending;

        public static String dialogName;

        /**
         * Pool of 50 Enemy entries filled by addActor, which passes each new Enemy its own index
         * here. refreshVisible stops scanning after actorCount non-null entries, so actorCount has
         * to match the number of live entries.
         */
        public static Enemy[] actors;

        /**
         * Player-side Enemy: spawnDrop places drops at its pixel position, applyItem and
         * applyAttack add healing to its hp, and isInAttackRange and isInRange use its collision
         * box. It is null after the static block.
         */
        public static Enemy player2;

        // Adds to comboCount; any result outside 0..99 becomes 99.
        public static void addEnergy(final int coins) {
                // comboCount is a byte, so the compound addition narrows the sum: 90 + 50 = 140
                // wraps to -116, which the test below then turns into 99, as it does with any
                // negative result.
                comboCount += coins;
                if (comboCount > 99 || comboCount < 0) {
                        comboCount = 99;
                }
        }

        /**
         * Places a new Missile in the first null effectList entry at or after effectSlot,
         * registers it with claimSlot, moves the cursor one past it and counts it. If every entry
         * from the cursor up is taken, the effect is dropped with no error.
         */
        public static void addEffect(
                final int x,
                final int y,
                final byte effect,
                final int initialVel,
                final int velocityY,
                final byte animationId,
                final int element,
                final Enemy source
        ) {
        int i = effectSlot;
                while (i < effectList.length) {
                        if (effectList[i] == null) {
                                effectList[i] = new Missile(
                                        x,
                                        y,
                                        effect,
                                        initialVel,
                                        velocityY,
                                        animationId,
                                        0,
                                        source
                                );
                                // claimSlot reads the special flag of the entry just stored, so it
                                // has to run after the assignment above.
                                claimSlot(i);
                                effectSlot = ++i;
                                ++effectCount;
                                return;
                        } else {
                                ++i;
                        }
                }
        }

        /**
         * Same placement, registration and cursor update as addEffect, but the Missile is built
         * from an attack id, a visual array and an attackable value; with no free entry at or
         * after the cursor nothing is added.
         */
        public static void addEffectArray(
                final byte attack,
                final int[] visual,
                final Enemy source,
                final byte attackable
        ) {
                for (int i = effectSlot; i < effectList.length; ++i) {
                        if (effectList[i] == null) {
                                effectList[i] = new Missile(
                                        attack,
                                        visual,
                                        source,
                                        attackable
                                );
                                claimSlot(i);
                                effectSlot = ++i;
                                ++effectCount;
                                return;
                        }
                }
        }

        /**
         * Drops an item of the given kind at player2's position. The position is converted from
         * fixed point to pixels here, and addProjectile shifts it back, so the 7 fractional bits
         * are lost: posX 1000 becomes 7 pixels and then 896.
         */
        public static void spawnDrop(final int kind) {
                addProjectile(
                        player2.posX >> 7,
                        player2.posY >> 7,
                        (short) 19,
                        new int[] { 8, kind }
                );
        }

        /**
         * Creates an Enemy in the first null actors entry at or after actorSlot and hands it that
         * entry's index, so the Enemy knows its own slot; when no entry is free nothing is created
         * and the counters stay unchanged.
         */
        public static void addActor(
                final int x,
                final int y,
                final short qty,
                final byte itemKind,
                final boolean critical,
                final boolean noK,
                final int mode
        ) {
                for (int i = actorSlot; i < actors.length; ++i) {
                        if (actors[i] == null) {
                                actors[i] = new Enemy(
                                        x,
                                        y,
                                        qty,
                                        (byte) 2,
                                        false,
                                        i,
                                        mode
                                );
                                actorSlot = ++i;
                                ++actorCount;
                                return;
                        }
                }
        }

        /**
         * x and y are pixels and are shifted left by 7 into the fixed-point units of PromptBox
         * positions, so 10 becomes 1280; with no free entry at or after projectileSlot the
         * projectile is dropped.
         */
        public static void addProjectile(
                final int x,
                final int y,
                final short attack,
                final int[] subtype
        ) {
        int i = projectileSlot;
                while (i < projectiles.length) {
                        if (projectiles[i] == null) {
                                projectiles[i] = new PromptBox(
                                        x << 7,
                                        y << 7,
                                        attack,
                                        subtype
                                );
                                projectileSlot = ++i;
                                ++projectileCount;
                                return;
                        } else {
                                ++i;
                        }
                }
        }

        /**
         * Appends one row at markerCount without comparing it with the 30 rows allocated, so a
         * 31st marker before the count is reset throws ArrayIndexOutOfBoundsException.
         */
        public static void addMarker(
                final int x,
                final int x2,
                final int y,
                final int y2,
                final int type
        ) {
                markers[markerCount] = new int[] {
                        x,
                        x2,
                        y,
                        y2,
                        type
                };
                ++markerCount;
        }

        /**
         * Appends one row to pathTable at pathCount, following the same 30-row limit as addMarker.
         */
        public static void addTarget(
                final int px,
                final int py,
                final int vx,
                final int vy,
                final int type
        ) {
                pathTable[pathCount] = new int[] {
                        px,
                        py,
                        vx,
                        vy,
                        type
                };
                ++pathCount;
        }

        /**
         * Adds a FloatText in the first free popups entry at or after popupSlot and advances the
         * cursor past it.
         */
        public static void addPopup(
                final byte effect,
                final int x,
                final int y,
                final int textAlpha,
                final String text
        ) {
                // The clamp keeps the scan inside the array. Once the cursor has passed the end,
                // later popups try only the last entry and are dropped while it is occupied.
                if (popupSlot > popups.length - 1) {
                        popupSlot = popups.length - 1;
                }

        for (int i = popupSlot; i < popups.length; ++i) {
                        if (popups[i] == null) {
                                popups[i] = new FloatText(
                                        effect,
                                        x,
                                        y,
                                        textAlpha,
                                        text
                                );
                                popupSlot = ++i;
                                ++popupCount;
                                return;
                        }
                }
        }

        /**
         * Returns a new array one longer with s last and leaves the input unchanged; a null input
         * gives a one-element array, so callers can start from null. Every call copies the whole
         * array, so building n lines costs on the order of n² element copies.
         */
        public static String[] appendString(
                final String[] array,
                final String s
        ) {
                if (array == null) {
                        return new String[] { s };
                }
        String[] res = new String[array.length + 1];

                for (int i = 0; i < res.length - 1; ++i) {
                        res[i] = array[i];
                }

                res[res.length - 1] = s;
                return res;
        }

        /**
         * Resets the player's stash with replaceBag(18, 0) and clear, then fills it with five
         * fixed item ids plus one more picked by randomRange(0, 5), where each of the six cases
         * has roughly equal odds.
         */
        public static void initMenus() {
                player.stash.replaceBag(18, 0);
                player.stash.clear();
                player.stash.add(new LootTable(160));
                player.stash.add(new LootTable(163));
                player.stash.add(new LootTable(166));
                player.stash.add(new LootTable(169));
                player.stash.add(new LootTable(174));
                switch (randomRange(0, 5)) {
                        case 0:
                                player.stash.add(new LootTable(175));
                                break;
                        case 1:
                                player.stash.add(new LootTable(108));
                                break;
                        case 2:
                                player.stash.add(new LootTable(121));
                                break;
                        case 3:
                                player.stash.add(new LootTable(142));
                                break;
                        case 4:
                                player.stash.add(new LootTable(145));
                                break;
                        case 5:
                                player.stash.add(new LootTable(209));
                }
        }

        // Fixed-point sine in degrees, 16384 = 1.0.
        public static final short sinFixed(final int angle) {
        // Angles above 360 are reduced mod 360, and negatives map to 360 - (|angle| mod 360), so
        // -30 becomes 330. An angle of exactly 360 stays 360 and lands in the last branch as
        // sinTable[0] = 0.
        int a = angle;

                if (angle > 360) {
                        a %= 360;
                } else if (angle < 0) {
                        a = 360 - -a % 360;
                }

                // Quadrant folding by symmetry: 150 reads sinTable[30] = 8192, 210 returns
                // -sinTable[30], and 330 returns -sinTable[360 - 330], all magnitude 0.5.
                if (a < 180) {
                        if (a < 90) {
                                return sinTable[a];
                        }

                        return sinTable[180 - a];
                }

                if (a < 270) {
                        return (short) -sinTable[a - 180];
                }

                return (short) -sinTable[360 - a];
        }

        // Fixed-point cosine in degrees, 16384 = 1.0.
        public static final short cosFixed(final int angle) {
        // Folds the angle the same way as sinFixed, then shifts it by 90 degrees onto the sine
        // table: 60 gives sinTable[30] = 8192, 120 and 240 give -8192, and 300 gives 8192. Both 0
        // and 360 give sinTable[90] = 16384.
        int i = 0;
        int a = angle;

                if (angle > 360) {
                        a %= 360;
                } else if (angle < 0) {
                        a = 360 - -a % 360;
                }

                if (a >= 180) {
                        if (a < 270) {
                                i = 270 - a;
                                return (short) -sinTable[i];
                        }

                        i = a - 270;
                        return sinTable[i];
                }

                if (a < 90) {
                        i = 90 - a;
                        return sinTable[i];
                }

                i = a - 90;
                return (short) -sinTable[i];
        }

        // Integer square root, computed bit by bit.
        public static int sqrtFixed(final int x) {
        // y is the root built so far and c is y squared. Each step tries setting bit k, and v = c
        // + y·2^(k+1) + 4^k equals (y + 2^k)², since y << k + 1 parses as y << (k + 1). The bit
        // stays when that square still fits in x. For x = 10, bits 15..2 fail, k = 1 gives v = 4
        // and y = 2, and k = 0 gives v = 9 and y = 3. A negative x keeps y at 0.
        int y = 0;
        int a = 1 << 15;
        int c = 0;
        int k = 15;

                while (k >= 0) {
        int v = c + (y << k + 1) + (a << k);

                        if (v <= x) {
                                c = v;
                                y |= a;
                        }

                        a >>= 1;
                        --k;
                }

                return y;
        }

        /**
         * Splits str into lines no wider than maxWidth, measured with font. Each line is built
         * from readWord pieces, either a run of letters or one other character; a newline ends the
         * current line, and a piece that would overflow is left for the next line. A null str
         * returns null.
         */
        public static String[] wrapText(
                final String str,
                final int maxWidth,
                final Font font,
                final boolean parseTags
        ) {
                if (str == null) {
                        return null;
                }

                String[] lines = null;
        char[] chars = str.toCharArray();
        boolean isFinish = false;
        int end = 0;
                String tempLine = "";
                Object colors = null;

                while (!isFinish) {
                        while (!isFinish) {
                                // A newline is consumed and ends the line even when the line is
                                // still empty, so two newlines in a row produce an empty entry.
                                if (chars[end] == '\n') {
                                        ++end;
                                        if (end >= chars.length) {
                                                isFinish = true;
                                        }
                                        break;
                                }

                                String prevLine = tempLine;
                                String sameWord;
                                // A space that would start a new line is skipped, so text wrapped
                                // at a space does not begin the next line with it; spaces inside a
                                // line are kept, including one at its end.
                                if (chars[end] == ' ' && prevLine.length() == 0) {
                                        ++end;
                                        if (end >= chars.length) {
                                                isFinish = true;
                                                break;
                                        }

                                        sameWord = readWord(
                                                chars,
                                                end,
                                                maxWidth,
                                                font
                                        );
                                } else {
                                        sameWord = readWord(
                                                chars,
                                                end,
                                                maxWidth,
                                                font
                                        );
                                }

                                // When the piece pushes the line past maxWidth, the line reverts
                                // and end is not advanced, so that piece starts the next line. For
                                // "ab cd" where "ab cd" is too wide but "ab " fits, the result is
                                // "ab " then "cd".
                                tempLine = tempLine + sameWord;
                                if (font.stringWidth(tempLine) > maxWidth) {
                                        tempLine = prevLine;
                                        break;
                                }

                                end += sameWord.length();
                                if (end >= chars.length) {
                                        isFinish = true;
                                }
                        }

                        // Each finished line, even an empty one, is appended through appendString,
                        // so the result holds one entry per line in reading order.
                        lines = appendString(lines, tempLine);
                        tempLine = "";
                }

                return lines;
        }

        /**
         * Paints the text four times in bg, shifted one pixel left, right, up and down, then once
         * in fg at the exact spot, which gives a one-pixel outline. The clip is first reset to the
         * full 240×320 screen so an earlier clip cannot cut the text off.
         */
        public static void drawOutlinedText(
                final Graphics g,
                final String str,
                final int x,
                final int y,
                final int anchor,
                final int fg,
                final int bg
        ) {
                g.setClip(0, 0, 240, 320);
                g.setColor(bg);
                g.drawString(str, x - 1, y, anchor);
                g.drawString(str, x + 1, y, anchor);
                g.drawString(str, x, y - 1, anchor);
                g.drawString(str, x, y + 1, anchor);
                g.setColor(fg);
                g.drawString(str, x, y, anchor);
        }

        /**
         * Does nothing for a null item. It fills a 17×17 square from x - 8 to x + 8 so that (x, y)
         * is its center, draws the item's icon through menuItems (changing that sprite's action as
         * a side effect), and shows count with drawNumber right-aligned to x + 7 only when count
         * exceeds 1.
         */
        public static void drawItemSlot(
                final Graphics g,
                final int x,
                final int y,
                final LootTable item,
                final int count,
                final SpriteImage[] me
        ) {
                if (item == null) {
                        return;
                }

                SpriteImage.resetClip(g, 0, 0, 240, 320);
                g.setColor(2949432);
                g.fillRect(x - 8, y - 8, 17, 17);
                menuItems.setAction(item.iconId);
                menuItems.paintAll(g, x + 1, y + 9);
                if (count > 1) {
                        drawNumber(g, me, count, x + 7, y + 1, false);
                }
        }

        /**
         * me must hold ten digit images at 0..9, indexed by the character minus 48 (the code of
         * '0'), and a minus sign at 10, all assumed to be as wide as me[0]. When isLeft is false,
         * x is the right edge and digits are drawn from the last one leftward; otherwise x is the
         * left edge. Anchor 20 is Graphics.TOP | Graphics.LEFT. For -25 at width 6 with right edge
         * 100, '5' is drawn at 94, '2' at 88 and '-' at 82, and 18 is returned.
         */
        public static int drawNumber(
                Graphics g,
                final SpriteImage[] me,
                final int number,
                int x,
                final int y,
                final boolean isLeft
        ) {
        final int w = me[0].getWidth();
        char[] d = String.valueOf(number).toCharArray();

                if (!isLeft) {
        int i = d.length - 1;

                        if (d[0] == '-') {
                                while (i > 0) {
                                        x -= w;
                                        me[d[i] - 48].drawAt(g, x, y, 20);
                                        --i;
                                }

                                me[10].drawAt(g, x - w, y, 20);
                        } else {
                                while (i >= 0) {
                                        x -= w;
                                        me[d[i] - 48].drawAt(g, x, y, 20);
                                        --i;
                                }
                        }
                } else {
        int i = 0;

                        if (d[0] == '-') {
                                me[10].drawAt(g, x, y, 20);
                                x += w;
                                ++i;
                        }

                        while (i < d.length) {
                                me[d[i] - 48].drawAt(g, x, y, 20);
                                x += w;
                                ++i;
                        }
                }

                // The returned width counts the minus sign as one glyph, so it matches the span
                // actually drawn in either alignment.
                return w * d.length;
        }

        /**
         * Fills a fixed-size rectangle with its top-left at (x, y), where the style picks the size
         * and color. Any style other than 1..4 draws nothing, though the clip is still reset.
         */
        public static void drawPanel(
                final Graphics g,
                final int x,
                final int y,
                final int style
        ) {
                SpriteImage.resetClip(g, 0, 0, 240, 320);
                switch (style) {
                        case 1:
                                g.setColor(11119017);
                                g.fillRect(x, y, 170, 200);
                                break;
                        case 2:
                                g.setColor(11119017);
                                g.fillRect(x, y, 151, 201);
                                break;
                        case 3:
                                g.setColor(11119017);
                                g.fillRect(x, y, 151, 73);
                                break;
                        case 4:
                                g.setColor(5657684);
                                g.fillRect(x, y, 151, 73);
                }
        }

        /**
         * A name that fits in width is centered, since anchor 17 is TOP | HCENTER. A wider name
         * scrolls as a marquee inside a clip of width by one font height: two copies sw + 60 apart
         * are drawn at offsets driven by cursorTimers[index], leaving a 60-pixel gap between the
         * end of one copy and the start of the next.
         */
        public static void drawTextBox(
                final Graphics g,
                final String name,
                final int x,
                final int y,
                final int width,
                final int index,
                final Font font,
                final int color
        ) {
                g.setColor(color);
        int sw = font.stringWidth(name);
        int dw = sw - width;

                if (dw > 0) {
                        g.setClip(x, y, width, font.getHeight());
                        g.drawString(
                                name,
                                x + cursorTimers[index] + 60,
                                y,
                                20
                        );
                        g.drawString(
                                name,
                                x + cursorTimers[index] - sw,
                                y,
                                20
                        );
                        g.setClip(0, 0, 240, 320);
                        // Each draw moves the text 2 pixels left. Adding sw + 60 when the offset
                        // goes negative restarts the cycle without a jump, because the two copies
                        // are exactly that far apart; with sw = 100 the timer goes 0, -2, then
                        // 158.
                        cursorTimers[index] -= 2;
                        if (cursorTimers[index] < 0) {
                                cursorTimers[index] += sw + 60;
                        }
                } else {
                        g.drawString(name, x + width / 2, y, 17);
                }
        }

        /**
         * x and y are fixed-point and are turned into pixels here before addProjectile shifts them
         * back. Every entry of spawnTable[playerLevel] gets its own roll in 0..9999, so
         * playerLevel must be 0..4.
         */
        public static void spawnDropsAround(
                final int playerLevel,
                final int x,
                final int y
        ) {
        int cx = x >> 7;
        int cy = y >> 7;

                for (int i = 0; i < spawnTable[playerLevel].length; ++i) {
        int ccase = randomRange(0, 9999);

                        // An entry can drop only when GameData2.unlockedFlags is set for its item
                        // id. The roll is drawn before that test, so one random value is used per
                        // entry whether or not the item is unlocked.
                        if (GameData2.unlockedFlags[spawnTable[playerLevel][i][0]]) {
                                // player2.luck is added to the threshold in the same 1/10000
                                // units: chance 152 with luck 48 succeeds when the roll is below
                                // 200, 2% of the time. Each drop lands with an x jitter of -10..10
                                // pixels.
                                if (ccase <
                                    spawnTable[playerLevel][i][1] + player2.luck) {
                                        addProjectile(
                                                cx + randomRange(-10, 10),
                                                cy,
                                                (short) 50,
                                                new int[] {
                                                        (short) spawnTable[playerLevel][i][0]
                                                }
                                        );
                                }
                        }
                }
        }

        /**
         * Records a heal amount, adds it to LootTable.healTotal, raises healPending, and restarts
         * healTimer at 0 and fadeAlpha at 50; no hp is changed here.
         */
        public static void hpHpRegen(final int hpRegen) {
                healAmount = hpRegen;
                LootTable.healTotal += healAmount;
                healPending = true;
                healTimer = 0;
                fadeAlpha = 50;
        }

        // Reads one line of the text resource; "\e" or end of stream sets readlineOf[0].
        private static String readLine(
                final DataInputStream dis,
                final boolean[] readlineOf,
                final boolean addSpace
        ) {
        // Characters come from readChar, two bytes each in big-endian order, so the resource is
        // UTF-16BE text. When breakLine is false, the character already held in preChari is
        // processed next instead of reading a new one, which is how a lone backslash or slash
        // followed by an ordinary character keeps both.
        String result = null;

                try {
                        result = "";
        char preChari = ' ';
        boolean breakLine = true;

                        while (true) {
                                char charc;

                                if (breakLine) {
                                        charc = dis.readChar();
                                } else {
                                        breakLine = true;
                                        charc = preChari;
                                }

                                // Backslash escapes: a following 'n' adds a newline to the line,
                                // and a following 'e' sets the end flag and returns the line so
                                // far. Any other following character is kept after the backslash
                                // and then processed on its own.
                                if (charc == 92) {
                                        preChari = dis.readChar();
                                        switch (preChari) {
                                                case 110:
                                                        result +=
                                                                '\n';
                                                        breakLine =
                                                                true;
                                                        break;

                                                case 101:
                                                        readlineOf[0] =
                                                                true;
                                                        return result;

                                                default:
                                                        result +=
                                                                charc;
                                                        breakLine =
                                                                false;
                                                        break;
                                        }
                                } else if (charc == 47) {
                                        // A double slash starts a comment: everything up to the
                                        // carriage return is skipped, the character after it is
                                        // consumed, and the text before the comment is returned.
                                        // Reaching the stream end inside the comment sets the end
                                        // flag.
                                        preChari = dis.readChar();
                                        switch (preChari) {
                                                case 47:
                                                        try {
                                                                while (dis.readChar() !=
                                                                       13) {
                                                                        ;
                                                                }
                                                                preChari = dis.readChar();
                                                                return result;
                                                        } catch (Exception e) {
                                                                readlineOf[0] =
                                                                        true;
                                                                return result;
                                                        }
                                                default:
                                                        result +=
                                                                charc;
                                                        breakLine =
                                                                false;
                                                        break;
                                        }
                                } else if (charc != 13) {
                                        result += charc;
                                }

                                // A carriage return ends the line; the one character after it is
                                // read and discarded unchecked, and neither is added to the
                                // result.
                                if (charc == 13) {
                                        dis.readChar();
                                        return result;
                                }
                        }
                } catch (Exception e) {
                        // Any read failure, including the end of the stream, sets the end flag and
                        // returns what was collected, so the last line of a file with no
                        // terminator is still returned.
                        readlineOf[0] = true;
                }

                return result;
        }

        /**
         * For Integer.MIN_VALUE the negation overflows, and the result stays negative.
         */
        public static int abs(final int x) {
                return (x < 0) ? -x : x;
        }

        /**
         * Rebuilds visibleIndex and targetIndex from scratch, listing the actors that lie within
         * isNearScreen's zone.
         */
        public static void refreshVisible() {
                visibleCount = 0;
                targetCount = 0;
                indexCount = 0;

                // seen counts every non-null actor, near the screen or not, and the scan stops as
                // soon as it reaches actorCount; if actorCount were below the number of live
                // entries, later actors would be skipped.
                for (byte seen = 0, k = seen; k < actors.length; ++k) {
                        if (actors[k] != null) {
                                if (isNearScreen(actors[k])) {
                                        // visibleIndex keeps the actor's index in actors, while
                                        // trackActor records visibleCount, the actor's position in
                                        // visibleIndex.
                                        visibleIndex[visibleCount] = k;
                                        trackActor(
                                                actors[k],
                                                visibleCount,
                                                true
                                        );
                                        ++visibleCount;
                                }

                                ++seen;
                                if (seen >= actorCount) {
                                        return;
                                }
                        }
                }
        }

        /**
         * Maps item type ids to display names; any id not listed returns null.
         */
        public static String getItemName(
                final short typeId
        ) {
        String s = null;
                switch (typeId) {
                        case 177:
                                s = "Bao";
                                break;
                        case 21:
                                s = "Guicu";
                                break;
                        case 20:
                                s = "\u0110\u00e0 Tougui";
                                break;
                        case 25:
                                s = "Yama h\u1ed3n ma thanh ki\u1ebfm";
                                break;
                        case 11:
                                s = "Thoa\u0301t";
                                break;
                        case 98:
                                s = "Bo\u0301ng Meng Zhenghong";
                                break;
                        case 99:
                                s = "Meng Zhenghong";
                                break;
                        case 160:
                                s = "\u0110\u1ea1i l\u00fd tr\u1ecb li\u1ec7u";
                                break;
                        case 163:
                                s = "\u0110\u1ea1i l\u00fd s\u1eeda ch\u1eefa";
                                break;
                        case 169:
                                s = "Soul Booster";
                                break;
                        case 166:
                                s = "Phe\u0301t thu\u00e2\u0323t d\u01b0\u1ee3c nho\u0309";
                                break;
                        case 167:
                                s = "D\u01b0\u1ee3c ph\u1ea9m trong ph\u00e9p thu\u1eadt";
                                break;
                        case 173:
                                s = "Th\u1ea1c s\u0129";
                                break;
                        case 144:
                                s = "\u0110\u00f4\u0323i mu\u0303";
                                break;
                        case 142:
                                s = "Fei th\u00e1ng an toa\u0300n";
                                break;
                        case 145:
                                s = "Sandals";
                                break;
                        case 112:
                                s = "Phe\u0301p Zhong Kui";
                                break;
                        case 13:
                                s = "Su Xiaoxiao";
                                break;
                        case 129:
                                s = "\u00c1o b\u1eb1ng g\u1ed7";
                                break;
                        case 187:
                                s = "L\u00f4ng tr\u1eafng";
                                break;
                        case 192:
                                s = "Nh\u00e2\u0303n kim c\u01b0\u01a1ng";
                                break;
                        case 184:
                                s = "Th\u01b0 vi\u1ec7n \u1ea3nh";
                                break;
                        case 109:
                                s = "Ph\u00e9p v\u00f4 hi\u0300nh";
                                break;
                        case 108:
                                s = "B\u00e0i";
                                break;
                        case 175:
                                s = "Tru\u0323";
                                break;
                        case 121:
                                s = "Qu\u1ea7n";
                                break;
                        case 209:
                                s = "Dawn k\u00e9o";
                                break;
                        case 174:
                                s = "\u0110\u1ec3 Ling Zhu";
                                break;
                        case 158:
                                s = "C\u01b0\u1ee1i \u0111\u00e1m m\u00e2y";
                                break;
                        case 212:
                                s = "Purple Gem ph\u1ee5 ki\u1ec7n";
                                break;
                        case 182:
                                s = "V\u00e0ng";
                }

                return s;
        }

        /**
         * Shifting left by one and back with an unsigned shift clears the sign bit, giving a value
         * in 0..2^31 - 1 that stays non-negative under %.
         */
        public static int nextRandomBits() {
                return random.nextInt() << 1 >>> 1;
        }

        /**
         * Inclusive at both ends: the non-negative value modulo (max - min + 1) is offset by min,
         * so randomRange(-10, 10) yields one of 21 values. max - min + 1 must be positive, because
         * a zero divisor throws ArithmeticException.
         */
        public static int randomRange(final int min, final int max) {
                return nextRandomBits() % (max - min + 1) + min;
        }

        /**
         * Maps skill ids, some of them negative, to display names; any other id returns null.
         */
        public static String getSkillName(
                final byte skillId
        ) {
        String s = null;
                switch (skillId) {
                        case 10:
                                s = "Ba Liansha";
                                break;
                        case -7:
                                s = "Haemophilus";
                                break;
                        case -6:
                                s = "X\u00e1c ch\u1ebft ch\u00e1y";
                                break;
                        case 26:
                                s = "Thanh ki\u1ebfm phe\u0301p thu\u00e2\u0323t \u0111\u1ec3 gi\u1ebft";
                                break;
                        case -5:
                                s = "Kha\u0301m";
                                break;
                        case 33:
                                s = "Th\u0103ng Long c\u1eaft";
                                break;
                        case 29:
                                s = "Con tr\u00f4\u0301t-Lan";
                                break;
                        case 34:
                                s = "Con tr\u00f4\u0301t-Kh\u1ed1i l\u01b0\u1ee3ng";
                                break;
                        case 35:
                                s = "A\u0301nh sa\u0301nh";
                                break;
                        case 37:
                                s = "S\u01b0\u0323 b\u0103n kho\u0103n";
                                break;
                        case 36:
                                s = "Ma Strike";
                }

                return s;
        }

        /**
         * Groups type ids into levels 0..4. Ids 54..57 share level 0 with 0..3, and any unlisted
         * id also returns 0.
         */
        public static int levelFromId(final int typeId) {
                switch (typeId) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 54:
                        case 55:
                        case 56:
                        case 57:
                                return 0;
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                                return 1;
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                                return 2;
                        case 12:
                        case 13:
                        case 14:
                                return 3;
                        case 15:
                                return 4;
                }

                return 0;
        }

        /**
         * Indexes directly into the lines read from /res/res.txt at class init; an index outside
         * the array throws ArrayIndexOutOfBoundsException.
         */
        public static final String getResourceString(final int local) {
                return resourceStrings[local];
        }

        // Returns a run of Latin letters that still fits maxWidth, or a single other character.
        private static String readWord(
                final char[] a,
                int pos,
                final int maxWidth,
                final Font font
        ) {
                // A letter run is cut at the longest prefix whose width still fits maxWidth, so a
                // word wider than a whole line is split across lines. Digits, spaces and
                // characters outside A-Z and a-z each come back on their own.
                String sa = "";
                if ((a[pos] >= 'A' && a[pos] <= 'Z') ||
                    (a[pos] >= 'a' && a[pos] <= 'z')) {
                        do {
                                String preString = sa;
                                sa = sa + a[pos];
                                if (font.stringWidth(sa) > maxWidth) {
                                        return preString;
                                }

                                ++pos;
                                if (pos >= a.length) {
                                        break;
                                }
                        } while ((a[pos] >= 'A' && a[pos] <= 'Z') ||
                                 (a[pos] >= 'a' && a[pos] <= 'z'));
                } else {
                        sa = sa + a[pos];
                }

                return sa;
        }

        /**
         * Converts pixels to the 1/128-pixel fixed-point units of actor positions, so 3 becomes
         * 384.
         */
        public static int shiftLeft7(final int value) {
                return value << 7;
        }

        /**
         * True when the rectangle, given in pixels, touches or overlaps the 240×320 camera view;
         * edges that only meet count, because overlaps compares with >= and <=.
         */
        public static boolean inBounds(
                final int x,
                final int y,
                final int width,
                final int height
        ) {
                return overlaps(
                        x,
                        y,
                        width,
                        height,
                        cameraX,
                        cameraY,
                        240,
                        320
                );
        }

        /**
         * Activity zone with 240 pixels of margin on every side of the view: dx from -240 to 240 +
         * 240 = 480, and dy from -240 to 320 + 240 = 560.
         */
        public static boolean isNearScreen(final Actor actor) {
        final int dx = (actor.posX >> 7) - cameraX;
        final int dy = (actor.posY >> 7) - cameraY;

                return dx >= -240 &&
                       dy >= -240 &&
                       dx <= 480 &&
                       dy <= 560;
        }

        /**
         * Visibility test with a 20-pixel margin on every side: dx from -20 to 260 and dy from -20
         * to 340.
         */
        public static boolean isOnScreen(final Actor enemy) {
        final int dx = (enemy.posX >> 7) - cameraX;
        final int dy = (enemy.posY >> 7) - cameraY;

                return dx >= -20 &&
                       dy >= -20 &&
                       dx <= 260 &&
                       dy <= 340;
        }

        /**
         * The half sizes are in fixed point: 30720 >> 7 = 240 and 40960 >> 7 = 320 pixels, so the
         * box centered on the enemy is 480×640 pixels. It is tested against the player's box from
         * getCollisionBoxes(0, true, true), which must use the same fixed-point units.
         */
        public static boolean isInAttackRange(final Actor enemy) {
                final int x = 30720;
                final int y = 40960;
                final int[] boxPlayer = player2.getCollisionBoxes(
                        0,
                        true,
                        true
                );
                final int[] boxEnemy = {
                        enemy.posX - x,
                        enemy.posY - y,
                        x << 1,
                        y << 1
                };

                return overlaps(
                        boxPlayer[0],
                        boxPlayer[1],
                        boxPlayer[2],
                        boxPlayer[3],
                        boxEnemy[0],
                        boxEnemy[1],
                        boxEnemy[2],
                        boxEnemy[3]
                );
        }

        /**
         * Like isInAttackRange with a smaller box: 10240 and 5120 are 80 and 40 pixels, giving a
         * 160×80-pixel box centered on the enemy.
         */
        public static boolean isInRange(final Actor enemy) {
                final int x = 10240;
                final int y = 5120;
                final int[] boxPlayer = player2.getCollisionBoxes(
                        0,
                        true,
                        true
                );
                final int[] boxEnemy = {
                        enemy.posX - x,
                        enemy.posY - y,
                        x << 1,
                        y << 1
                };

                return overlaps(
                        boxPlayer[0],
                        boxPlayer[1],
                        boxPlayer[2],
                        boxPlayer[3],
                        boxEnemy[0],
                        boxEnemy[1],
                        boxEnemy[2],
                        boxEnemy[3]
                );
        }

        /**
         * Axis-aligned rectangle test with inclusive edges, so two 10-wide boxes at x = 0 and x =
         * 10 count as overlapping.
         */
        private static boolean overlaps(
                final int x1,
                final int y1,
                final int w1,
                final int h1,
                final int x2,
                final int y2,
                final int w2,
                final int h2
        ) {
                return y2 + h2 >= y1 &&
                       y2 <= y1 + h1 &&
                       x2 + w2 >= x1 &&
                       x2 <= x1 + w1;
        }

        /**
         * Marks every entry of both free-lists with -1. New byte arrays hold 0, which claimSlot
         * treats as taken and releaseSlot would match against effect index 0, so this has to run
         * before effects are registered.
         */
        public static void clearSlots() {
                for (int i = 0; i < effectSlotUsed.length; ++i) {
                        effectSlotUsed[i] = -1;
                }

                for (int i = 0; i < actorSlotUsed.length; ++i) {
                        actorSlotUsed[i] = -1;
                }
        }

        /**
         * Loads from the /res/ folder; a failure is printed and null is returned. comboCount is
         * raised by one through addEnergy in both cases.
         */
        public static final Image loadImage(final String path) {
        Image img = null;

                try {
                        img = Image.createImage("/res/" + path);
                } catch (Exception e) {
        String error = "Image :\"" + path + "\" load fail.";
                        System.out.println(error);
                }

                addEnergy(1);
                return img;
        }

        // Rebuilds a complete PNG file from the packed resource format.
        public static byte[] decodePng(
                final DataInputStream dis,
                final byte[][] paletteForTransparency
        ) {
                // The four bytes of this string are XORed with four stored bytes below; the other
                // bytes of that header region come from the table, come raw from the stream, or
                // stay zero.
                byte[] key = "0011".getBytes();

                try {
                        // The stream begins with the final file size, which must be large enough
                        // for everything written below. Any write past the array or read past the
                        // stream throws, and the outer catch turns that into a null result.
                        byte[] resultFile = new byte[dis.readInt()];
        boolean isCompress = dis.readBoolean();
        int index = 0;

                        // The loop body is empty because the copy happens in the update clause,
                        // writing row 0 of pngHeaderChunks from offset 0.
                        for (
                                int i = 0;
                                i < pngHeaderChunks[0].length;
                                resultFile[index++] = (byte) pngHeaderChunks[0][i++]
                        ) {
                                ;
                        }

                        // Row 0 ends at offset 16. The skips of 2, 2 and 3 leave zero bytes, since
                        // Java zero-fills new arrays; XORed pairs land at 18..19 and 22..23, and
                        // two raw bytes at 24..25.
                        index += 2;
                        resultFile[index++] =
                                (byte) (key[0] ^ dis.readByte());
                        resultFile[index++] =
                                (byte) (key[1] ^ dis.readByte());
                        index += 2;
                        resultFile[index++] =
                                (byte) (key[2] ^ dis.readByte());
                        resultFile[index++] =
                                (byte) (key[3] ^ dis.readByte());
                        resultFile[index++] = dis.readByte();
                        resultFile[index++] = dis.readByte();
                        index += 3;
        // The CRC covers the 17 bytes at offsets 12..28 and is written big-endian at 29..32,
        // following the PNG chunk rule that a CRC spans the four type bytes and the data after the
        // length field.
        int offset = writeInt(
                                resultFile,
                                crc32(resultFile, 12, 17),
                                index
                        );

                        // isCompress adds a palette section, written as a chunk: its length, the
                        // row-1 bytes, three bytes per entry and its own CRC.
                        if (isCompress) {
                                boolean pngHasArrtibutePalette = dis.readBoolean();

                                short length = dis.readShort();
        int len = length * 3;

                                // palette now points past the length field, and paletteStart marks
                                // where the CRC range begins; len + 4 adds the four row-1 bytes to
                                // the entry bytes. For example, 16 entries give length 48 and a
                                // CRC over 52 bytes.
                                int palette = writeInt(
                                        resultFile,
                                        len,
                                        offset
                                );
                                int paletteStart = palette;
                                len += 4;

                                for (
                                        int i = 0;
                                        i < pngHeaderChunks[1].length;
                                        resultFile[palette++] = (byte) pngHeaderChunks[1][i++]
                                ) {
                                        ;
                                }

                                int alphaIndex;

                                // With the flag set, each entry is one stream byte used as an
                                // unsigned index (& 255) into paletteForTransparency, whose row
                                // supplies the three bytes. The array must then be non-null;
                                // loadSprite passes null through readSprite, so such a stream ends
                                // in the catch with a null result.
                                if (pngHasArrtibutePalette) {
                                        for (int i = 0; i < length; ++i) {
        byte isFull = dis.readByte();

                                                alphaIndex = isFull & 255;
                                                resultFile[palette++] =
                                                        paletteForTransparency[alphaIndex][0];
                                                resultFile[palette++] =
                                                        paletteForTransparency[alphaIndex][1];
                                                resultFile[palette++] =
                                                        paletteForTransparency[alphaIndex][2];
                                        }
                                } else {
                                        for (int i = 0; i < length; ++i) {
                                                resultFile[palette++] =
                                                        dis.readByte();
                                                resultFile[palette++] =
                                                        dis.readByte();
                                                resultFile[palette++] =
                                                        dis.readByte();
                                        }
                                }

                                offset = writeInt(
                                        resultFile,
                                        crc32(
                                                resultFile,
                                                paletteStart,
                                                len
                                        ),
                                        palette
                                );
                                // The alpha count picks what follows. -1 adds nothing; 1 writes a
                                // fixed run of three zero bytes (skipped by offset += 3) followed
                                // by all of row 3, with no CRC computed here; any other value
                                // builds a chunk of alpha entries.
                                short alpha = dis.readShort();
                                if (alpha != -1) {
                                        if (alpha == 1) {
                                                offset += 3;

                                                for (
                                                        int i = 0;
                                                        i <
                                                        pngHeaderChunks[3].length;
                                                        resultFile[offset++] = (byte) pngHeaderChunks[3][i++]
                                                ) {
                                                        ;
                                                }
                                        } else {
                                                // The length field holds alpha, followed by the
                                                // row-2 bytes, alpha - 1 bytes of 255 and a final 0.
                                                // The CRC covers the len = alpha + 4 bytes just
                                                // written, so alpha 5 gives 255, 255, 255, 255, 0
                                                // and a CRC over 9 bytes.
                                                alphaIndex = offset;
                                                alphaIndex = writeInt(
                                                        resultFile,
                                                        alpha,
                                                        alphaIndex
                                                );
                                                len = alpha + 4;

                                                for (
                                                        int i = 0;
                                                        i <
                                                        pngHeaderChunks[2].length;
                                                        resultFile[alphaIndex++] = (byte) pngHeaderChunks[2][i++]
                                                ) {
                                                        ;
                                                }

                                                for (
                                                        int i = 0;
                                                        i < alpha - 1;
                                                        ++i
                                                ) {
                                                        resultFile[alphaIndex++] = -1;
                                                }

                                                resultFile[alphaIndex++] = 0;
                                                offset = writeInt(
                                                        resultFile,
                                                        crc32(
                                                                resultFile,
                                                                alphaIndex -
                                                                len,
                                                                len
                                                        ),
                                                        alphaIndex
                                                );
                                        }
                                }
                        }

                        // The stored data length includes four trailing bytes copied along with
                        // the data, so the length field written is dataLength - 4; readFully then
                        // copies all dataLength bytes right after the row-4 bytes.
                        int dataLength = dis.readInt();
                        offset = writeInt(
                                resultFile,
                                dataLength - 4,
                                offset
                        );
        int i;

                        for (
                                i = 0;
                                i < pngHeaderChunks[4].length;
                                resultFile[offset++] = (byte) pngHeaderChunks[4][i++]
                        ) {
                                ;
                        }

                        dis.readFully(resultFile, offset, dataLength);
                        // i skips four more bytes past the copied block, which stay zero, before
                        // row 5 is copied as the last bytes written.
                        i = offset + (dataLength + 4);

                        for (
                                int i2 = 0;
                                i2 < pngHeaderChunks[5].length;
                                resultFile[i++] = (byte) pngHeaderChunks[5][i2++]
                        ) {
                                ;
                        }

                        return resultFile;
                } catch (Exception e) {
                        return null;
                }
        }

        /**
         * getResourceAsStream returns null for a missing file. Wrapping null in a DataInputStream
         * does not fail at once; the first read in decodePng throws and null comes back, so a
         * missing file or one not in the packed format falls through to the SpriteImage(filename)
         * constructor. comboCount is then raised by exp through addEnergy.
         */
        public static SpriteImage loadSprite(
                final String filename,
                final int exp
        ) {
                DataInputStream dis = new DataInputStream(
                        (new Object())
                                .getClass()
                                .getResourceAsStream("/res/" + filename)
                );
                SpriteImage img = readSprite(dis, null);
                try {
                        dis.close();
                } catch (Exception e) {}

                // A null here means decodePng could not rebuild the bytes, so the file is handed
                // to SpriteImage by name instead and the fallback is printed.
                if (img == null) {
                        img = new SpriteImage(filename);
        String error = "fileName (" +
                               filename +
                               ") is nomal png file.";
                        System.out.println(error);
                }

                if (img != null) {
                        addEnergy(exp);
                }

                return img;
        }

        public static SpriteImage loadSpriteDefault(
                final String filename
        ) {
                return loadSprite(filename, 1);
        }

        /**
         * Returns null whenever decodePng fails, and otherwise a SpriteImage built from the
         * rebuilt bytes.
         */
        public static SpriteImage readSprite(
                final DataInputStream dis,
                final byte[][] paletteForTransparency
        ) {
                byte[] buf = decodePng(dis, paletteForTransparency);

                return buf == null ? null : new SpriteImage(buf);
        }

        /**
         * Reads lines with readLine until readLine sets the flag. The text collected by that last
         * call is appended too, so a file ending in "\e" or at the stream end still yields its
         * final line. If the first character cannot be read, the IOException leaves the result
         * null.
         */
        private static String[] readTextResource(final String filename) {
        DataInputStream istream = null;
                String[] messsage = null;
                InputStream is = (new Object())
                        .getClass()
                        .getResourceAsStream(filename);

                istream = new DataInputStream(is);

                try {
                        // skips the leading marker character
                        istream.readChar();
        boolean[] isBreakLoop = new boolean[] { false };

                        while (!isBreakLoop[0]) {
                                String str = readLine(
                                        istream,
                                        isBreakLoop,
                                        false
                                );

                                messsage = appendString(messsage, str);
                        }
                } catch (IOException e) {}
                try {
                        istream.close();
                } catch (Exception e) {}

                return messsage;
        }

        // Records the effect index in the first free slot of its list.
        private static void claimSlot(final int index) {
        // Special effects go into effectSlotUsed and the rest into actorSlotUsed, raising the
        // matching alive count. When the chosen list has no -1 entry, the index is not recorded
        // and the count is unchanged. The index is stored as a byte, which holds effectList's
        // 0..49 range.
        int k;

                if (effectList[index].special) {
                        for (k = 0; k < effectSlotUsed.length; ++k) {
                                if (effectSlotUsed[k] < 0) {
                                        effectSlotUsed[k] =
                                                (byte) index;
                                        ++aliveEffectCount;
                                        return;
                                }
                        }
                } else {
                        for (k = 0; k < actorSlotUsed.length; ++k) {
                                if (actorSlotUsed[k] < 0) {
                                        actorSlotUsed[k] =
                                                (byte) index;
                                        ++aliveActorCount;
                                        return;
                                }
                        }
                }
        }

        public static void log(final String data) {
                System.out.println(data);
        }

        /**
         * Finds j in the list that matches the effect's special flag, frees it with -1 and lowers
         * that alive count; returns false if j was never recorded. It reads effectList[j].special,
         * so it must be called before that entry is set to null.
         */
        public static boolean releaseSlot(final int j) {
                if (effectList[j].special) {
                        for (int i = 0; i < effectSlotUsed.length; ++i) {
                                if (effectSlotUsed[i] == j) {
                                        effectSlotUsed[i] = -1;
                                        --aliveEffectCount;
                                        return true;
                                }
                        }
                } else {
                        for (int i = 0; i < actorSlotUsed.length; ++i) {
                                if (actorSlotUsed[i] == j) {
                                        actorSlotUsed[i] = -1;
                                        --aliveActorCount;
                                        return true;
                                }
                        }
                }

                return false;
        }

        /**
         * One-record RMS helper. Loading opens or creates the store and returns record 1, or null
         * when the store is empty. Saving with null bytes returns null at once; otherwise the
         * store is deleted and reopened, so the data becomes the first record of a new store, and
         * setRecord is reached only if the delete failed and a record remained. Saving always
         * returns null, RMS exceptions are swallowed, and closing is attempted in finally even
         * when opening failed.
         */
        public static final byte[] saveRecord(
                final boolean isLoad,
                final byte[] bytes,
                final String RecordName
        ) {
        byte[] b = null;

                if (bytes == null && !isLoad) {
                        return null;
                } else {
                        if (!isLoad) {
                                try {
                                        RecordStore.deleteRecordStore(
                                                RecordName
                                        );
                                } catch (Exception e) {}
                        }

        RecordStore app = null;
                        try {
                                app = RecordStore.openRecordStore(
                                        RecordName,
                                        true
                                );

                                if (app.getNumRecords() == 0) {
                                        if (!isLoad) {
                                                app.addRecord(
                                                        bytes,
                                                        0,
                                                        bytes.length
                                                );
                                        }
                                } else if (isLoad) {
                                        b = app.getRecord(1);
                                } else {
                                        app.setRecord(
                                                1,
                                                bytes,
                                                0,
                                                bytes.length
                                        );
                                }
                        } catch (Exception e) {
                        } finally {
                                try {
                                        app.closeRecordStore();
                                } catch (Exception e) {}
                        }

                        return b;
                }
        }

        /**
         * Type 0 writes the loot point and any other type the spawn point; y arrives as a byte, so
         * only -128..127 can be stored.
         */
        public static void setTarget(
                final short x,
                final byte y,
                final short type
        ) {
                if (type == 0) {
                        lootX = x;
                        lootY = y;
                } else {
                        spawnX = x;
                        spawnY = y;
                }
        }

        /**
         * With forceTrack the position is appended without a duplicate check. Otherwise
         * targetIndex is searched, and i is set to -1 as a found marker so the same position is
         * never added twice.
         */
        private static void trackActor(
                final Enemy enemy,
                final int indexInArray,
                final boolean forceTrack
        ) {
                if (forceTrack) {
                        targetIndex[targetCount++] = indexInArray;
                        return;
                }

        int i = 0;

                while (i < targetCount) {
                        if (targetIndex[i++] == indexInArray) {
                                i = -1;
                                break;
                        }
                }

                if (i != -1) {
                        targetIndex[targetCount++] = indexInArray;
                }
        }

        /**
         * A shake already running keeps its timer; a new request takes effect only once shaking is
         * false again.
         */
        private static void startShake(final int timer) {
                if (!shaking) {
                        shakeTimer = timer;
                        shaking = true;
                }
        }

        /**
         * Resolves one hit of attacker on enemy, with attackerProp as raw power, and returns true
         * only when a target whose kind is not 99 drops to 0 hp. Targets in state2 7 are skipped
         * unless the attacker pierces, and kind-99 targets ignore hits in states 29, 35, 36 and 37
         * or while skillSlots[0] is set.
         */
        public static boolean applyAttack(
                final Enemy enemy,
                final int attackerProp,
                final Missile attacker
        ) {
                boolean isDodge = false;
                boolean die = false;
                boolean isDoCrit = false;

                if (enemy.state2 != 7 || attacker.piercing) {
                        boolean blockAttack = false;
                        final byte state = enemy.state2;

                        if (enemy.kind == 99) {
                                switch (state) {
                                        case 29:
                                        case 35:
                                        case 36:
                                        case 37:
                                                blockAttack = true;
                                }

                                if (skillSlots[0] != null) {
                                        blockAttack = true;
                                }
                        }

                        if (!blockAttack) {
                                enemy.hitActive = enemy.hitActiveDefault;
                                enemy.attackPhase = 1;

        // Base damage is power minus defense, then scaled by attacker kind in integer math: power
        // 100 and defense 30 give 70, which kind 2 turns into 70 * 7 / 10 = 49 and kind 1 into 35.
        // Kind 33 multiplies by 10 and starts a shake, and unlisted kinds keep the base value.
        int initVel = attackerProp - enemy.defense;

                                switch (attacker.kind) {
                                        default:
                                                break;
                                        case 1:
                                                initVel >>= 1;
                                                break;
                                        case 2:
                                                initVel = initVel * 7 / 10;
                                                break;
                                        case 3:
                                                initVel = initVel * 9 / 10;
                                                break;
                                        case 4:
                                                initVel >>= 3;
                                                break;
                                        case 6:
                                                initVel /= 7;
                                                break;
                                        case 8:
                                        case 31:
                                                initVel /= 5;
                                                break;
                                        case 15:
                                                initVel >>= 3;
                                                break;
                                        case 16:
                                                initVel >>= 4;
                                                break;
                                        case 17:
                                        case 18:
                                                initVel >>= 1;
                                                break;
                                        case 14:
                                        case 21:
                                                initVel >>= 4;
                                                break;
                                        case 19:
                                                initVel <<= 1;
                                                break;
                                        case 30:
                                                initVel <<= 1;
                                                break;
                                        case 34:
                                                initVel >>= 2;
                                                break;
                                        case 33:
                                                initVel *= 10;
                                                startShake(8);
                                }

                                // skillHit attacks always land and only roll for a critical;
                                // isDodge is set whenever the attack lands.
                                if (attacker.skillHit) {
                                        isDodge = true;
                                        // critChance is out of 1000, so 50 gives a 5% chance that
                                        // the damage doubles and a 6-tick shake starts.
                                        if (randomRange(0, 999) <
                                            attacker.critChance) {
                                                isDoCrit = true;
                                                initVel <<= 1;
                                                startShake(6);
                                        }
                                } else {
                                        // Ordinary attacks hit with chance hitChance - evasion out
                                        // of 1000, clamped to 0..950, so at least 5% of them miss;
                                        // 900 - 100 = 800 is an 80% hit. A miss shows popup type 3
                                        // and deals no damage.
                                        int chance = attacker.hitChance -
                                                     enemy.evasion;

                                        // hit chance out of 1000, capped at 950
                                        if (chance > 950) {
                                                chance = 950;
                                        } else if (chance < 0) {
                                                chance = 0;
                                        }

                                        if (randomRange(0, 999) < chance) {
                                                isDodge = true;
                                                if (randomRange(0, 999) <
                                                    attacker.critChance) {
                                                        isDoCrit = true;
                                                        initVel <<= 1;
                                                        startShake(6);
                                                }
                                        } else {
                                                addPopup(
                                                        (byte) 3,
                                                        enemy.posX,
                                                        enemy.posY,
                                                        0,
                                                        null
                                                );
                                        }
                                }

                                if (isDodge) {
                                        // Life steal applies when the item in equipped slot 0 has
                                        // elementType -7 and the target kind is not 99. It gives
                                        // 2% of the damage as it stands before the floor below, at
                                        // least 1, added to player2's hp and capped at maxHp: 250
                                        // damage heals 5, and 30 heals 1.
                                        if (enemy.kind != 99 &&
                                            player.getEquipped(0).equip.elementType ==
                                                    -7) {
                                                int lifeSteal = (initVel <<
                                                                        1) /
                                                                100;

                                                if (lifeSteal == 0) {
                                                        lifeSteal = 1;
                                                }

                                                player2
                                                        .hp += lifeSteal;
                                                addPopup(
                                                        (byte) 2,
                                                        enemy.posX,
                                                        enemy.posY,
                                                        lifeSteal,
                                                        null
                                                );
                                                if (player2.hp >
                                                    player2.maxHp) {
                                                        player2.hp =
                                                                player2.maxHp;
                                                }
                                        }

                                        // Every landed hit deals at least 1 damage, so defense
                                        // above power still takes 1 hp.
                                        if (initVel <= 0) {
                                                initVel = 1;
                                        }

                                        // Popup type 1 marks a critical and type 0 a normal hit,
                                        // both showing the final damage.
                                        if (isDoCrit) {
                                                addPopup(
                                                        (byte) 1,
                                                        enemy.posX,
                                                        enemy.posY,
                                                        initVel,
                                                        null
                                                );
                                        } else {
                                                addPopup(
                                                        (byte) 0,
                                                        enemy.posX,
                                                        enemy.posY,
                                                        initVel,
                                                        null
                                                );
                                        }

                                        enemy.recoilTimer = 0;
                                        // Some kinds add a shake after landing. Because startShake
                                        // ignores requests while shaking, a shake already started
                                        // by this call's critical or by kind 33 keeps its timer.
                                        switch (attacker.kind) {
                                                default:
                                                        break;
                                                case 17:
                                                case 31:
                                                case 34:
                                                        startShake(6);
                                                        break;
                                                case 5:
                                                case 32:
                                                case 36:
                                                        startShake(8);
                                        }

                                        enemy.hp -= initVel;
                                        // A kind-99 target hit while in state2 10 has its
                                        // lockTimer cleared, and bossAlive is set to false.
                                        if (enemy.kind == 99) {
                                                switch (enemy.state2) {
                                                        case 10:
                                                                enemy.lockTimer =
                                                                        0;
                                                                bossAlive =
                                                                        false;
                                                }
                                        }

                                        enemy.blinking = true;
                                        enemy.blinkTimer = 10;
                                        // Knockback happens only when the attack's hitEffect
                                        // exceeds the target's stunResist. The target's direction
                                        // is set from the attacker's: direction 2 sets it to 0,
                                        // and any other direction sets it to 2.
                                        if (attacker.hitEffect >
                                            enemy.stunResist) {
                                                if (attacker.direction ==
                                                    2) {
                                                        enemy.direction = 0;
                                                } else {
                                                        enemy.direction = 2;
                                                }

                                                enemy.jumpRange = 0;
                                                enemy.knockY = 0;
                                                // jumpRange and knockY are set one of three ways. A
                                                // negative hitOffsetY makes the target fall with
                                                // both left at 0. strongHit copies the offsets as
                                                // given. Otherwise fatigue reduces jumpRange
                                                // (floored at -3, left at 0 when hitOffsetX is 0)
                                                // and colBias reduces knockY (floored at 6), so
                                                // hitOffsetY 10 with colBias 7 gives 3, raised to 6.
                                                if (attacker.hitOffsetY < 0) {
                                                        enemy.falling = true;
                                                        enemy.lockTimer = 1;
                                                        enemy.velocityY = 0;
                                                } else if (attacker.strongHit) {
                                                        enemy.jumpRange = (byte) attacker.hitOffsetX;
                                                        enemy.knockY = (byte) attacker.hitOffsetY;
                                                } else {
                                                        if (attacker.hitOffsetX !=
                                                            0) {
                                                                enemy.jumpRange = (byte) (attacker.hitOffsetX -
                                                                                          enemy.fatigue);
                                                                if (enemy.jumpRange < -3) {
                                                                        enemy.jumpRange = -3;
                                                                }
                                                        }

                                                        enemy.knockY = (byte) (attacker.hitOffsetY -
                                                                                       enemy.colBias);
                                                        if (enemy.knockY < 6) {
                                                                enemy.knockY = 6;
                                                        }
                                                }

                                                // jumpRange is negated for attackers with direction
                                                // 2, so its sign follows the attacker's direction.
                                                if (attacker.direction ==
                                                    2) {
                                                        enemy.jumpRange = (byte) -enemy.jumpRange;
                                                }

                                                // effectFlipped attackers put the target into state
                                                // 4 with three moveSteps. Airborne attackers launch
                                                // it into state 6 with speed -(knockY << 7), so
                                                // knockY 6 gives -768. Grounded attackers use state
                                                // 8 for stunned targets and 5 for the rest. A
                                                // stunned target already in state 6 only has its
                                                // upward speed set again.
                                                if (enemy.stunned) {
                                                        if (enemy.state2 !=
                                                            6) {
                                                                if (!attacker.effectFlipped) {
                                                                        if (attacker.airborne) {
                                                                                enemy.setState(
                                                                                        (byte) 6
                                                                                );
                                                                                enemy.velocityY = -(enemy.knockY << 7);
                                                                        } else {
                                                                                enemy.velocityY = 0;
                                                                                enemy.setState(
                                                                                        (byte) 8
                                                                                );
                                                                        }
                                                                } else {
                                                                        enemy.moveSteps =
                                                                                3;
                                                                        enemy.velocityY = 0;
                                                                        enemy.setState(
                                                                                (byte) 4
                                                                        );
                                                                }
                                                        } else {
                                                                enemy.velocityY = -(enemy.knockY << 7);
                                                        }
                                                } else if (!attacker.effectFlipped) {
                                                        if (attacker.airborne) {
                                                                enemy.setState(
                                                                        (byte) 6
                                                                );
                                                                enemy.velocityY = -(enemy.knockY << 7);
                                                        } else {
                                                                enemy.setState(
                                                                        (byte) 5
                                                                );
                                                        }
                                                } else {
                                                        enemy.moveSteps =
                                                                3;
                                                        enemy.setState(
                                                                (byte) 4
                                                        );
                                                }

                                                // spriteId takes the attack's hitEffect whenever
                                                // knockback was applied.
                                                enemy.spriteId =
                                                        attacker.hitEffect;
                                        }

                                        // Kind 99 counts in enemyHits and clears maxEnergy2. Other
                                        // kinds count in playerHits and clear energy, and at 0 hp
                                        // or below they get hp clamped to 0, state -1 with timer
                                        // 0, and a true result. A kind-99 target is never reported
                                        // dead here.
                                        if (enemy.kind == 99) {
                                                ++enemyHits;
                                                maxEnergy2 = 0;
                                        } else {
                                                ++playerHits;
                                                energy = 0;
                                                if (enemy.hp <= 0) {
                                                        die = true;
                                                        enemy.hp = 0;
                                                        enemy.setState(
                                                                (byte) -1
                                                        );
                                                        enemy.timer = 0;
                                                }
                                        }
                                }
                        }
                }

                return die;
        }

        // Standard CRC-32 as used by PNG chunks.
        private static int crc32(
                final byte[] data,
                int offset,
                int length
        ) {
        // Starting from all ones and returning the complement are both part of the CRC-32
        // definition. The & 255 below turns Java's signed byte into a 0..255 table index.
        int crc = -1;

                // The table is built on the first call only: each entry starts as its byte value
                // and goes through eight shift-and-xor rounds with the constant, then stays cached
                // in crcTable for later calls.
                if (crcTable == null) {
                        crcTable = new int[256];

                        for (int k = 0; k < 256; ++k) {
                                int n = k;

                                for (int kk = 0; kk < 8; ++kk) {
                                        if ((n & 1) == 1) {
                                                n = -306674912 ^
                                                    n >>> 1;
                                        } else {
                                                n >>>= 1;
                                        }
                                }

                                crcTable[k] = n;
                        }
                }

                for (int k = 0; k < length; ++k) {
                        crc = crcTable[(crc ^ data[offset + k]) & 255] ^
                              crc >>> 8;
                }

                return ~crc;
        }

        /**
         * Applies one item's effect and returns whether it was used up; false means the item
         * should be kept. Ids not listed return true with no effect.
         */
        public static boolean applyItem(final LootTable i) {
                boolean use = true;

                switch (i.typeId) {
                        case 160:
                                // Flat heal of count hp, capped at maxHp; at full hp it shows
                                // popup 8 and returns false.
                                if (player2.hp !=
                                    player2.maxHp) {
                                        player2
                                                .hp +=
                                                i.count;
                                        if (player2.hp >
                                            player2.maxHp) {
                                                player2.hp =
                                                        player2.maxHp;
                                        }

                                        addPopup(
                                                (byte) 2,
                                                player2.posX,
                                                player2.posY,
                                                i.count,
                                                null
                                        );
                                } else {
                                        addPopup(
                                                (byte) 8,
                                                player2.posX,
                                                player2.posY,
                                                0,
                                                "Cu\u1ed9c s\u1ed1ng \u0111\u1ea7y \u0111\u1ee7"
                                        );
                                        use = false;
                                }
                                break;
                        case 163:
                        {
                                // Repairs the item in equipped slot 0 by count, capped at
                                // maxDurability. It fails with popup 9 when durability is already
                                // full, and silently when slot 0 is empty.
                                final LootTable w = player.getEquipped(
                                        0
                                );
                                if (w != null) {
                                        if (w
                                                    .equip
                                                    .durability !=
                                            w
                                                    .equip
                                                    .maxDurability) {
                                                w.equip
                                                        .durability +=
                                                        i.count;
                                                if (w
                                                            .equip
                                                            .durability >
                                                    w
                                                            .equip
                                                            .maxDurability) {
                                                        w.equip.durability =
                                                                w.equip.maxDurability;
                                                }
                                        } else {
                                                addPopup(
                                                        (byte) 9,
                                                        player2.posX,
                                                        player2.posY,
                                                        0,
                                                        "Durable \u0111\u1ea7y \u0111\u1ee7 v\u0169 kh\u00ed"
                                                );
                                                use = false;
                                        }
                                } else {
                                        use = false;
                                }
                        }
                        break;
                        case 166:
                        case 167:
        // Heals count percent of maxHp, so maxHp 500 with count 30 heals 150, then fully repairs
        // the item in equipped slot 0. This case is always used up, even at full hp.
        final int hp =
                                        player2.maxHp *
                                        i.count /
                                        100;
                                player2.hp += hp;
                                if (player2.hp > player2.maxHp) {
                                        player2.hp = player2.maxHp;
                                }

                                addPopup(
                                        (byte) 2,
                                        player2.posX,
                                        player2.posY,
                                        hp,
                                        null
                                );
                        {
        final LootTable w = player.getEquipped(0);
                                if (w != null) {
                                        w.equip.durability =
                                                w.equip.maxDurability;
                                }
                        }
                        break;
                        case 174:
                                // Outside maps 53 and 54 this sends the player to map 53 by
                                // setting nextMapId and reloadMap; inside them it shows popup 11
                                // and the item is kept. player.finished is set in both branches.
                                if (mapId != 53 && mapId != 54) {
                                        nextMapId = 53;
                                        reloadMap = true;
                                        player.finished = true;
                                } else {
                                        use = false;
                                        player.finished = true;
                                        addPopup(
                                                (byte) 11,
                                                0,
                                                0,
                                                0,
                                                "\u1ede \u0111\u00e2y k s\u1eed d\u1ee5ng Ling Zhu"
                                        );
                                }
                                break;
                        case 184:
                                // Needs at least one item 173 in the inventory and room for every
                                // id in items. Each id is added as a new item and passed to the
                                // quest log; item 173 is only checked here, not removed.
                                if (player.inventory.countItem(173) > 0) {
                                        if (player.inventory.canFit(i.items)) {
                                                for (int k = 0; k < i.items.length; ++k) {
                                                        player.inventory.add(
                                                                new LootTable(i.items[k])
                                                        );
                                                        player.questLog.advance(
                                                                i.items[k]
                                                        );
                                                }
                                        } else {
                                                use = false;
                                                player.showMessage("Ba l\u00f4 k \u0111\u1ee7 ch\u00f4\u0303");
                                        }
                                } else {
                                        use = false;
                                        player.showMessage("B\u1ea1n k c\u00f3 kh\u00f3a ch\u1ee7");
                                }
                }

                return use;
        }

        /**
         * slot selects one of the two rows of hotkeys, so any value other than 0 or 1 throws
         * ArrayIndexOutOfBoundsException.
         */
        public static void assignHotkey(final int id, final int icon, final int slot) {
                hotkeys[slot][0] = id;
                hotkeys[slot][1] = icon;
        }

        /**
         * Only the stored item id is passed to inventory.useItem; the stored icon is not read
         * here.
         */
        public static void useHotkey(final int slot) {
                player.inventory.useItem(hotkeys[slot][0]);
        }

        /**
         * Raises the forge level by one and attack by a tenth using integer division, so 45
         * becomes 49 and any attack below 10 does not grow. It then rebuilds displayName as
         * "+level name"; shortInfo gets the stat text alone, and info the same text prefixed by
         * the new display name.
         */
        public static void upgradeItem(LootTable i) {
                ++i.equip.forgeLevel;
                i.equip.attack +=
                        i.equip.attack / 10;
                i.displayName =
                        "+" +
                        i.equip.forgeLevel +
                        " " +
                        getItemName(i.typeId);
                i.info = "T\u1ea5n c\u00f4ng +" +
                        i.equip.attack +
                        ", \u0110\u1ed9 b\u1ec1n: " +
                        i.equip.maxDurability +
                        ", Crit +" +
                        i.equip.crit +
                        ", Tr\u1ef1c ti\u1ebfp t\u1ea5n c\u00f4ng +" +
                        i.equip.directAttack +
                        ", \u0110\u1ea9y l\u00f9i t\u1ea5n c\u00f4ng +" +
                        i.equip.knockback +
                        ", B\u0103\u0301t \u0111\u00e2\u0300u t\u1ea5n c\u00f4ng +" +
                        i.equip.openingAttack +
                        ", B\u1ed5 sung: " +
                        i.equip.affixText;
                i.shortInfo = i.info;
                i.info = i.displayName + i.info;
        }

        // Writes value big-endian at offset and returns the position after it.
        private static int writeInt(
                final byte[] dst,
                final int value,
                final int offset
        ) {
                dst[offset] = (byte) (value >> 24);
                dst[offset + 1] = (byte) (value >>> 16);
                dst[offset + 2] = (byte) (value >>> 8);
                dst[offset + 3] = (byte) value;
                return offset + 4;
        }

        static {
                paused = false;
                isFirstRun = true;
                elapsedTicks = 0;
                dialogIndex = 0;
                debugOn = false;
                canTalk = false;
                lastMenuIndex = 0;
                canSave = false;
                canPause = false;
                skillId = 0;
                animTable =
                        new byte[][] {
                                {
                                        0,
                                        1,
                                        5,
                                        3,
                                        4,
                                        6,
                                        7
                                },
                                {
                                        1,
                                        2,
                                        3,
                                        6
                                }
                        };
                expMultiplier = 1;
                mode = 0;
                whiteFlash = false;
                hasSave = false;
                currentText = null;
                reloadMap = false;
                soundOn = false;
                gameOver = false;
                player2 = null;
                // The actor pool, visibleIndex, targetIndex and actorIndex all hold 50 entries, so
                // the per-frame index lists have room for every actor.
                actors = new Enemy[50];
                visibleIndex = new int[50];
                targetIndex = new int[50];
                skillSlots = new Slot[6];
                actorIndex = new int[50];
                targetCount = 0;
                indexCount = 0;
                effectList = new Missile[50];
                projectiles =
                        new PromptBox[50];
                popups = new FloatText[100];
                // Both free-lists start as zeros here; clearSlots sets them to -1 before claimSlot
                // can use them.
                effectSlotUsed = new byte[50];
                actorSlotUsed = new byte[50];
                aliveEffectCount = 0;
                aliveActorCount = 0;
                musicOn = false;
                // The camera starts at pixel (24, 24).
                cameraX = 24;
                cameraY = 24;
                // gravity gets its only value here: 6 pixels in 1/128-pixel units.
                gravity = 6 << 7;
                shakeY = 0;
                shakeTimer = 0;
                shaking = false;
                playerHits = 0;
                energy = 0;
                enemyHits = 0;
                maxEnergy2 = 0;
                player = null;
                levelTable =
                        new byte[][] {
                                {
                                        14,
                                        15,
                                        16,
                                        17,
                                        18,
                                        5,
                                        6,
                                        7,
                                        8,
                                        9,
                                        10,
                                        11,
                                        12,
                                        13,
                                        14,
                                        15,
                                        16,
                                        17,
                                        19,
                                        21,
                                        21,
                                        23,
                                        23,
                                        24,
                                        25,
                                        25,
                                        26,
                                        27,
                                        28,
                                        29,
                                        30,
                                        31,
                                        32,
                                        33,
                                        34,
                                        35,
                                        36,
                                        37,
                                        38,
                                        39,
                                        40,
                                        41,
                                        42,
                                        43,
                                        44,
                                        45,
                                        46,
                                        47,
                                        48,
                                        49,
                                        50
                                },
                                {
                                        0,
                                        1,
                                        2,
                                        3,
                                        4,
                                        5,
                                        6,
                                        7,
                                        8,
                                        9,
                                        10,
                                        11,
                                        12,
                                        13,
                                        14,
                                        15,
                                        16,
                                        17,
                                        18,
                                        19,
                                        20,
                                        21,
                                        22,
                                        23,
                                        24,
                                        25,
                                        26,
                                        27,
                                        28,
                                        29,
                                        30,
                                        31,
                                        32,
                                        33,
                                        34,
                                        35,
                                        36,
                                        37,
                                        38,
                                        39,
                                        40,
                                        41,
                                        42,
                                        43,
                                        44,
                                        45,
                                        46,
                                        47,
                                        48,
                                        49,
                                        50
                                }
                        };
                menuIndex = 0;
                saveData = new byte[] { 0, 0 };
                lootX = -1;
                spawnX = -1;
                lootY = -1;
                spawnY = -1;
                archer = null;
                bossTarget = null;
                npcTarget = null;
                tank = null;
                hero = null;
                summoner = null;
                npcs = new SpriteData[10];
                boss = null;
                rogue = null;
                healer = null;
                mage = null;
                enemies = new SpriteData[20];
                allies = new SpriteData[20];
                menuMain = null;
                menuTitle = null;
                menuSkills = null;
                menuShop = null;
                menuSave = null;
                menuBattle = null;
                menuOptions = null;
                menuItems = null;
                mapMaxX = 0;
                mapMaxY = 0;
                colorTable = new int[5][5];
                playerMenus =
                        new AnimatedSprite[2];
                layoutTable = new int[4][5];
                hudMenus = new AnimatedSprite[3];
                bossAlive = false;
                showInventory = false;
                canUseItem = false;
                tutorialOn = false;
                canMove = false;
                canAttack = false;
                fadeAlpha = 0;
                healPending = false;
                healTimer = 0;
                healAmount = 0;
                qualityColors =
                        new int[] {
                                16777215,
                                255,
                                10617087,
                                15604743
                        };
                difficulty = 2;
                maxEnergy = 20;
                int[] lootAnimFrames = new int[] {
                        16711680,
                        16776960,
                        16777215,
                        65280,
                        65535,
                        255,
                        16711935
                };
                turnCounter = 0;
                soundEnabled = false;
                music = null;
                stepCount = 0;
                stepLimit = 0;
                byte[] indices = new byte[] {
                        0,
                        1,
                        2,
                        3,
                        4,
                        5,
                        6
                };
                // The string table is read during class initialization, so the first use of
                // GameData reads /res/res.txt. random is created afterwards, and readTextResource
                // does not use it.
                resourceStrings =
                        readTextResource("/res/res.txt");
                random = new Random();
                // 91 entries, one per whole degree from 0 to 90, ending at 16384 for 1.0.
                sinTable = new short[] {
                        0,
                        286,
                        571,
                        858,
                        1143,
                        1428,
                        1712,
                        1997,
                        2280,
                        2562,
                        2844,
                        3126,
                        3406,
                        3684,
                        3963,
                        4240,
                        4515,
                        4790,
                        5062,
                        5332,
                        5603,
                        5872,
                        6137,
                        6401,
                        6663,
                        6923,
                        7182,
                        7438,
                        7692,
                        7942,
                        8192,
                        8437,
                        8681,
                        8922,
                        9161,
                        9397,
                        9630,
                        9859,
                        10085,
                        10310,
                        10531,
                        10749,
                        10962,
                        11173,
                        11381,
                        11585,
                        11785,
                        11983,
                        12174,
                        12365,
                        12550,
                        12732,
                        12910,
                        13084,
                        13254,
                        13421,
                        13582,
                        13741,
                        13893,
                        14044,
                        14188,
                        14329,
                        14465,
                        14598,
                        14725,
                        14848,
                        14966,
                        15081,
                        15191,
                        15296,
                        15396,
                        15491,
                        15582,
                        15668,
                        15748,
                        15825,
                        15897,
                        15964,
                        16025,
                        16082,
                        16134,
                        16182,
                        16223,
                        16261,
                        16293,
                        16321,
                        16344,
                        16361,
                        16374,
                        16380,
                        16384
                };
                itemCount = 0;
                mapId = 0;
                nextMapId = 0;
                spriteData = null;
                spriteFrames = null;
                int[][] rgbTable = new int[][] {
                        {
                                255,
                                0,
                                0
                        },
                        {
                                255,
                                255,
                                0
                        },
                        {
                                0,
                                255,
                                0
                        },
                        {
                                0,
                                255,
                                255
                        },
                        {
                                255,
                                0,
                                255
                        }
                };
                cursorTimers =
                        new int[] { 0, 0, 0 };
                critTable =
                        new int[][] {
                                {
                                        100,
                                        1,
                                        0,
                                        0
                                },
                                {
                                        100,
                                        1,
                                        0,
                                        10
                                },
                                {
                                        200,
                                        2,
                                        0,
                                        20
                                },
                                {
                                        200,
                                        2,
                                        1,
                                        30
                                },
                                {
                                        300,
                                        3,
                                        2,
                                        40
                                }
                        };
                // pathTable and markers hold 30 row references, each row created by addTarget or
                // addMarker.
                pathTable =
                        new int[30][];
                pathCount = 0;
                markers =
                        new int[30][];
                markerCount = 0;
                actorCount = 0;
                actorSlot = 0;
                currentNpc = null;
                projectileCount = 0;
                projectileSlot = 0;
                popupCount = 0;
                popupSlot = 0;
                effectCount = 0;
                effectSlot = 0;
                visibleCount = 0;
                // Five rows, one per level 0..4, with chances per 10000 rolls: 129 is 1.29%, and
                // 3333 is about one in three.
                spawnTable =
                        new int[][][] {
                                {
                                        {
                                                108,
                                                44
                                        },
                                        {
                                                160,
                                                152
                                        },
                                        {
                                                163,
                                                152
                                        },
                                        {
                                                175,
                                                129
                                        },
                                        {
                                                182,
                                                8929
                                        },
                                        {
                                                187,
                                                2564
                                        }
                                },
                                {
                                        {
                                                121,
                                                44
                                        },
                                        {
                                                142,
                                                44
                                        },
                                        {
                                                160,
                                                152
                                        },
                                        {
                                                163,
                                                152
                                        },
                                        {
                                                166,
                                                76
                                        },
                                        {
                                                175,
                                                129
                                        },
                                        {
                                                182,
                                                8929
                                        },
                                        {
                                                187,
                                                2564
                                        }
                                },
                                {
                                        {
                                                145,
                                                44
                                        },
                                        {
                                                209,
                                                44
                                        },
                                        {
                                                166,
                                                152
                                        },
                                        {
                                                167,
                                                76
                                        },
                                        {
                                                175,
                                                129
                                        },
                                        {
                                                182,
                                                8929
                                        },
                                        {
                                                192,
                                                129
                                        },
                                        {
                                                184,
                                                26
                                        }
                                },
                                {
                                        {
                                                109,
                                                44
                                        },
                                        {
                                                129,
                                                44
                                        },
                                        {
                                                167,
                                                152
                                        },
                                        {
                                                175,
                                                129
                                        },
                                        {
                                                182,
                                                8929
                                        },
                                        {
                                                184,
                                                69
                                        },
                                        {
                                                192,
                                                129
                                        }
                                },
                                {
                                        {
                                                144,
                                                556
                                        },
                                        {
                                                158,
                                                556
                                        },
                                        {
                                                169,
                                                3333
                                        },
                                        {
                                                175,
                                                3333
                                        },
                                        {
                                                182,
                                                8929
                                        }
                                }
                        };
                mapSpawns =
                        new int[][][] {
                                new int[0][],
                                new int[0][],
                                new int[0][],
                                {
                                        {
                                                212,
                                                139
                                        },
                                        {
                                                112,
                                                139
                                        },
                                        {
                                                169,
                                                3333
                                        },
                                        {
                                                175,
                                                3333
                                        },
                                        {
                                                182,
                                                8929
                                        }
                                }
                        };
                // Rows copied by decodePng. Values above 127 fit in short without a cast and are
                // narrowed with (byte) when copied.
                pngHeaderChunks =
                        new short[][] {
                                {
                                        137,
                                        80,
                                        78,
                                        71,
                                        13,
                                        10,
                                        26,
                                        10,
                                        0,
                                        0,
                                        0,
                                        13,
                                        73,
                                        72,
                                        68,
                                        82
                                },
                                {
                                        80,
                                        76,
                                        84,
                                        69
                                },
                                {
                                        116,
                                        82,
                                        78,
                                        83
                                },
                                {
                                        1,
                                        116,
                                        82,
                                        78,
                                        83,
                                        0,
                                        64,
                                        230,
                                        216,
                                        102
                                },
                                {
                                        73,
                                        68,
                                        65,
                                        84
                                },
                                {
                                        73,
                                        69,
                                        78,
                                        68,
                                        174,
                                        66,
                                        96,
                                        130
                                }
                        };
                // Left null so the first crc32 call builds the table.
                crcTable = null;
                comboCount = 0;
                weatherType = 0;
                skillLevel = 0;
        }
}

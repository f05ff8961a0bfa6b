/**
 * Runs the per-tick behaviour of enemies and of prompt boxes (triggers, pickups, talking NPCs).
 * updateState is the main state machine over state2. It sends states 4 to 8 to stepState and state
 * 29 to updateAnimState, while triggerCombo, playAction and moveBy add hit effects and lunges at
 * chosen animation frames. Trailing parts copy the enemy through a history buffer: fillHistory
 * fills it with the current pose and recordHistory shifts it once per call. State is shared
 * through the static fields spread and frameCounter and through many GameData fields. Direction 0
 * faces toward larger x and direction 2 toward smaller x, as updateState's facing test shows.
 */
public final class EnemyBehavior {
    /**
     * Step size, in position units, that chaseTarget moves the GameData.menuBattle sprite per axis
     * each call. It shrinks toward shiftLeft7(3) near player2 and grows up to shiftLeft7(23) away
     * from it. The value persists across calls and across enemies.
     */
    private static int spread = GameData.shiftLeft7(2);
    /**
     * Tick counter for recordReplay's 8-call sequence, kept from 0 to 7. It is static, so only one
     * replay runs at a time.
     */
    private static byte frameCounter = 0;

    /**
     * Scans the tile grid downward from the tile under (x, y) and returns the first solid tile's
     * top edge minus cameraY. Positions are shifted right by 7 and divided by 24 to get tile
     * indices. Example: x = 4800 gives 37 / 24 = column 1, and y = 6144 gives 48 / 24 = row 2. If
     * spriteData[3][1] is solid, the result is 72 - cameraY.
     */
    public static int findGroundY(int x, int y) {
        int column = ((x >> 7) / 24);
        for (int row = (y >> 7) / 24; row < GameData.spriteData.length; row++) {
            // Only cell values above 30 stop the scan; every lower value is passed over.
            if (GameData.spriteData[row][column] > 30) {
                return (row * 24) - GameData.cameraY;
            }
        }
        // 0 is also the result when no solid cell lies below. updateItem compares this value
        // against the box's screen y, so it cannot tell this case from ground at 0.
        return 0;
    }

    /**
     * Lifts the enemy by 5 pixels' worth of position per call, but never above a minimum posY of
     * 24 pixels plus halfHeight. The drop argument does not affect the result.
     */
    private static void rise(int drop, Enemy enemy) {
        enemy.posY += GameData.shiftLeft7(-5);
        // Lowest allowed posY. Below this value the enemy is snapped back, so repeated lifts
        // cannot carry it past the top band.
        int floor = GameData.shiftLeft7(24) + GameData.shiftLeft7(enemy.halfHeight);
        if (enemy.posY < floor) {
            enemy.posY = floor;
        }
    }

    /**
     * Adds an effect for action b. When moving is true the effect is placed by a collision box, so
     * the hit area follows the sprite's current frame. Otherwise it is placed at a single point on
     * the sprite with a time and an angle offset.
     */
    public static void playAction(byte b, Enemy enemy, boolean moving) {
        if (moving) {
            // Box index 0 is used only for action 43; every other action takes box 1.
            int[] boxes = enemy.getCollisionBoxes(b == 43 ? 0 : 1, true, true);
            switch (b) {
                // Actions 17 and 20 add two effects in one call: one on box 1 and, after the
                // break, a second on box 2.
                case 17:
                case 20:
                    GameData.addEffectArray(b, boxes, enemy, enemy.direction);
                    boxes = enemy.getCollisionBoxes(2, true, true);
                    break;
                case 33:
                    // Action 33 ignores the sprite and covers a 240 by 320 rectangle starting at
                    // the camera origin, all scaled with shiftLeft7 into position units.
                    boxes = new int[]{GameData.shiftLeft7(GameData.cameraX), GameData.shiftLeft7(GameData.cameraY), GameData.shiftLeft7(240), GameData.shiftLeft7(320)};
                    break;
            }
            GameData.addEffectArray(b, boxes, enemy, enemy.direction);
            return;
        }
        // Point 2 anchors the effect. The time stays 0 except for action 8, which gets
        // shiftLeft7(1).
        int[] point = enemy.getPoint(2, true, true);
        int time = 0;
        // The offset is 180 when the enemy faces direction 2 and 0 otherwise (see getOffset).
        int off = getOffset(enemy.direction);
        switch (b) {
            case 8:
                time = GameData.shiftLeft7(1);
                off = getOffset(enemy.direction);
                break;
        }
        GameData.addEffect(point[0], point[1], b, time, off, enemy.direction, 0, enemy);
    }

    /**
     * Always adds effect 37 at the enemy's position with a time of shiftLeft7(1). The argument b
     * does not change which effect is added. GameData.player2 is passed as the last argument
     * instead of the enemy.
     */
    public static void spawnEffect(byte b, Enemy enemy) {
        int[] pos = new int[]{enemy.posX, enemy.posY};
        int time = GameData.shiftLeft7(1);
        GameData.addEffect(pos[0], pos[1], (byte) 37, time, 0, enemy.direction, 0, GameData.player2);
    }

    /**
     * Adds effect id on the trailing part's collision box 1, with player2 as the source and the
     * direction d taken from the recorded history row.
     */
    private static void playActionOn(byte id, AnimatedSprite s, byte d) {
        GameData.addEffectArray(id, s.getCollisionBoxes(1, true, true), GameData.player2, d);
    }

    /**
     * Handles states 4 to 8, reached from both updateState and updateAnimState. States 4, 5, 7 and
     * 8 lead back into the normal states 1, 3, 5 or 8. State 6 only keeps animating and never
     * leaves on its own.
     */
    private static void stepState(Enemy enemy) {
        switch (enemy.state2) {
            // State 4 moves the enemy a fixed distance for moveSteps ticks. When the count reaches
            // 0 it hands off to state 8 if the enemy is stunned, or to state 5 if not.
            case 4:
                enemy.advanceFrame();
                if (enemy.moveSteps > 0) {
                    enemy.moveSteps--;
                    // Step per tick is (23 - fatigue) pixels scaled; fatigue 3 gives 20 pixels. A
                    // fatigue above 23 would make the step negative and reverse the direction
                    // chosen below.
                    int s3 = GameData.shiftLeft7(23 - enemy.fatigue);
                    // The sign of jumpRange picks the direction: negative moves toward smaller x,
                    // zero or positive toward larger x. If tryMove refuses, the step is skipped
                    // but the count still drops.
                    if (enemy.jumpRange < 0) {
                        if (enemy.tryMove(-s3)) {
                            enemy.posX -= s3;
                            return;
                        } else {
                            return;
                        }
                    }
                    if (enemy.tryMove(s3)) {
                        enemy.posX += s3;
                        return;
                    }
                    return;
                }
                // Once moveSteps is used up the state ends on this same tick, without advancing
                // the frame.
                if (enemy.stunned) {
                    enemy.setState((byte) 8);
                    return;
                } else {
                    enemy.setState((byte) 5);
                    return;
                }
            // State 5 keeps sliding by applyKnockback. While isFinished() is true the animation
            // keeps advancing; once it turns false the enemy goes back to state 1.
            case 5:
                applyKnockback(enemy);
                if (enemy.isFinished()) {
                    enemy.advanceFrame();
                    return;
                } else {
                    enemy.setState((byte) 1);
                    return;
                }
            // State 6 slides and animates with no exit here; another caller must change state2.
            case 6:
                applyKnockback(enemy);
                enemy.advanceFrame();
                return;
            // State 7 runs in three timed phases driven by waitCount. On ticks 0 to 7 it slides
            // and uses frames 0 to 1. Up to waitLimit it holds frame 2. After that it plays the
            // rest of the animation, and when that ends it goes to state 1 and resets waitCount.
            // Example with waitLimit 20: ticks 8 to 20 hold frame 2 and tick 21 resumes the
            // animation.
            case 7:
                if (enemy.waitCount < 8) {
                    applyKnockback(enemy);
                    enemy.nextFrame(0, 1);
                } else if (enemy.waitCount > enemy.waitLimit) {
                    boolean ended = enemy.stepAnimation();
                    if (ended) {
                        enemy.setState((byte) 1);
                        enemy.waitCount = 0;
                    }
                } else {
                    enemy.nextFrame(2, 2);
                }
                // Counts every tick, including the tick that resets it to 0, so the next run
                // starts at 1.
                enemy.waitCount++;
                return;
            // State 8 is the same as state 5 except that it ends in state 3.
            case 8:
                applyKnockback(enemy);
                if (enemy.isFinished()) {
                    enemy.advanceFrame();
                    return;
                } else {
                    enemy.setState((byte) 3);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Maps a facing to an angle-like offset: 180 for direction 2, 0 for any other value.
     */
    private static int getOffset(byte b) {
        int off = 0;
        if (b == 2) {
            off = 180;
        }
        return off;
    }

    /**
     * Slides the enemy by jumpRange pixels per tick while lockTimer is 0. When the move succeeds
     * and the enemy is neither stunned nor attacking, jumpRange decays by 1 toward 0. Example:
     * jumpRange 4 moves 4, 3, 2, 1 pixels on successive ticks, then stops.
     */
    private static void applyKnockback(Enemy enemy) {
        if (enemy.lockTimer == 0) {
            // Only the upper bound is clamped; a large negative jumpRange slides at full size.
            if (enemy.jumpRange > 23) {
                enemy.jumpRange = 23;
            }
            int s = GameData.shiftLeft7(enemy.jumpRange);
            // For kind 99, GameData.score takes the step size, or 23 pixels' worth while in state
            // 4. moveBy also writes this field.
            if (enemy.kind == 99) {
                GameData.score = s;
                if (enemy.state2 == 4) {
                    GameData.score = GameData.shiftLeft7(23);
                }
            }
            if (enemy.tryMove(s)) {
                enemy.posX += s;
                // If tryMove refuses, jumpRange does not decay, so the same push is tried again
                // next tick.
                if (!enemy.stunned && !enemy.attacking) {
                    if (enemy.jumpRange > 0) {
                        enemy.jumpRange--;
                    } else if (enemy.jumpRange < 0) {
                        enemy.jumpRange++;
                    }
                }
            }
        }
    }

    /**
     * Fires the hit of the current combo stage when the animation reaches its strike frame. It can
     * first lunge by hitAmounts, then adds the effect through playAction. Kinds 20, 21 and 25 act
     * only in stage 9; kind 98 acts in stages 9, 11, 12 and 13.
     */
    private static void triggerCombo(Enemy enemy) {
        if (enemy.state2 != -1) {
            switch (enemy.state2) {
                case 9:
                    switch (enemy.kind) {
                        case 20:
                        case 21:
                        case 25:
                            // The check runs on every call while frameIndex is 3, so an effect is
                            // added on each tick the frame is held.
                            if (enemy.frameIndex == 3) {
                                if (enemy.hitAmounts[0] != 0) {
                                    // A zero hitAmounts entry means the strike stays in place.
                                    moveBy(enemy.hitAmounts[0], enemy);
                                }
                                playAction((byte) 1, enemy, true);
                                return;
                            }
                            return;
                        // Kind 98 strikes one frame earlier in stage 9 (frame 2) than kinds 20, 21
                        // and 25 (frame 3).
                        case 98:
                            if (enemy.frameIndex == 2) {
                                if (enemy.hitAmounts[0] != 0) {
                                    moveBy(enemy.hitAmounts[0], enemy);
                                }
                                playAction((byte) 1, enemy, true);
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                // Stage 11 lunges by hitAmounts[1], while stages 9 and 12 use hitAmounts[0].
                case 11:
                    switch (enemy.kind) {
                        case 98:
                            if (enemy.frameIndex == 2) {
                                if (enemy.hitAmounts[1] != 0) {
                                    moveBy(enemy.hitAmounts[1], enemy);
                                }
                                playAction((byte) 2, enemy, true);
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                case 12:
                    switch (enemy.kind) {
                        case 98:
                            if (enemy.frameIndex == 3) {
                                if (enemy.hitAmounts[0] != 0) {
                                    moveBy(enemy.hitAmounts[0], enemy);
                                }
                                playAction((byte) 3, enemy, true);
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                // Stage 13 adds effect 4 on frames 2 to 5 and finishes with effect 5 on frame 7.
                case 13:
                    switch (enemy.kind) {
                        case 98:
                            if (enemy.frameIndex == 2) {
                                playAction((byte) 4, enemy, true);
                            }
                            if (enemy.frameIndex == 3) {
                                playAction((byte) 4, enemy, true);
                            }
                            if (enemy.frameIndex == 4) {
                                playAction((byte) 4, enemy, true);
                            }
                            if (enemy.frameIndex == 5) {
                                playAction((byte) 4, enemy, true);
                            }
                            if (enemy.frameIndex == 7) {
                                playAction((byte) 5, enemy, true);
                            }
                            // On frame 3 there is a 1 in 2 chance, when nextRandomBits() is even,
                            // of cutting straight to state 29, which updateState then runs through
                            // updateAnimState.
                            if (enemy.frameIndex == 3 && GameData.nextRandomBits() % 2 == 0) {
                                enemy.setState((byte) 29);
                            }
                            return;
                        default:
                            return;
                    }
                default:
                    return;
            }
        }
    }

    /**
     * Puts an enemy in range into phase 1 with aiMode 4. That call returns without running
     * updateState, so the state machine first runs on the next call.
     */
    public static void tryStart(Enemy enemy) {
        if (GameData.isInRange(enemy)) {
            enemy.phase = (byte) 1;
            enemy.aiMode = 4;
            return;
        }
        updateState(enemy);
    }

    /**
     * record is a ring of rows [actionIndex, frameIndex, posX, posY, direction] with row 0 the
     * newest. record.length must be greater than 2 * (part.length - 1), or the index below goes
     * negative.
     */
    public static void recordHistory(int[][] record, AnimatedSprite[] part, Enemy enemy) {
        // Shift the history down; trailing parts replay older samples.
        int last = record.length - 1;
        for (int i = last; i > 0; i--) {
            record[i][0] = record[i - 1][0];
            record[i][1] = record[i - 1][1];
            record[i][2] = record[i - 1][2];
            record[i][3] = record[i - 1][3];
            record[i][4] = record[i - 1][4];
        }
        // The current pose goes in after the shift, so row 0 always holds this tick's sample.
        record[0][0] = enemy.actionIndex;
        record[0][1] = enemy.frameIndex;
        record[0][2] = enemy.posX;
        record[0][3] = enemy.posY;
        record[0][4] = enemy.direction;
        // Each part reads a row two samples newer than the part before it. With 7 rows and 3
        // parts, the parts show rows 6, 4 and 2: the oldest pose first, then poses 4 and 2 ticks
        // old.
        for (int partIndex = 0; partIndex < part.length; partIndex++) {
            part[partIndex].posX = record[last - (partIndex << 1)][2];
            part[partIndex].posY = record[last - (partIndex << 1)][3];
            part[partIndex].setAction(record[last - (partIndex << 1)][0]);
            part[partIndex].frameIndex = record[last - (partIndex << 1)][1];
            byte d = (byte) record[last - (partIndex << 1)][4];
            part[partIndex].setTransform(d);
            // Repeats the strike effects of updateAnimState's states 9 to 13, 30 and 31 at the
            // same frames, so each delayed part adds its own hits as it replays the move.
            switch (part[partIndex].actionIndex) {
                case 9:
                    if (part[partIndex].frameIndex == 2) {
                        playActionOn((byte) 1, part[partIndex], d);
                        break;
                    }
                    break;
                // Action 10 adds effect 6 on every frame below 13, not only on a single strike
                // frame.
                case 10:
                    if (part[partIndex].frameIndex < 13) {
                        playActionOn((byte) 6, part[partIndex], d);
                        break;
                    }
                    break;
                case 11:
                    if (part[partIndex].frameIndex == 2) {
                        playActionOn((byte) 2, part[partIndex], d);
                        break;
                    }
                    break;
                case 12:
                    if (part[partIndex].frameIndex == 3) {
                        playActionOn((byte) 3, part[partIndex], d);
                        break;
                    }
                    break;
                case 13:
                    if (part[partIndex].frameIndex == 2) {
                        playActionOn((byte) 4, part[partIndex], d);
                    }
                    if (part[partIndex].frameIndex == 3) {
                        playActionOn((byte) 4, part[partIndex], d);
                    }
                    if (part[partIndex].frameIndex == 4) {
                        playActionOn((byte) 4, part[partIndex], d);
                    }
                    if (part[partIndex].frameIndex == 5) {
                        playActionOn((byte) 4, part[partIndex], d);
                    }
                    if (part[partIndex].frameIndex == 7) {
                        playActionOn((byte) 5, part[partIndex], d);
                        break;
                    }
                    break;
                case 30:
                    if (part[partIndex].frameIndex == 3) {
                        playActionOn((byte) 14, part[partIndex], d);
                    }
                    if (part[partIndex].frameIndex == 4) {
                        playActionOn((byte) 14, part[partIndex], d);
                    }
                    if (part[partIndex].frameIndex == 5) {
                        playActionOn((byte) 14, part[partIndex], d);
                    }
                    if (part[partIndex].frameIndex == 6) {
                        playActionOn((byte) 15, part[partIndex], d);
                        break;
                    }
                    break;
                case 31:
                    if (part[partIndex].frameIndex == 1) {
                        playActionOn((byte) 16, part[partIndex], d);
                        break;
                    }
                    break;
            }
        }
    }

    /**
     * While GameData.canUseItem is set, runs an 8-call sequence. On the first call it copies the
     * enemy's pose into GameData.menuOptions, using prevState and lastState as action and frame.
     * From the fourth call on, showInventory is set. On the eighth call the counter resets and
     * both flags clear.
     */
    public static void recordReplay(Enemy enemy) {
        if (GameData.canUseItem) {
            if (frameCounter == 0) {
                GameData.menuOptions.posX = enemy.posX;
                GameData.menuOptions.posY = enemy.posY;
                GameData.menuOptions.actionIndex = enemy.prevState;
                GameData.menuOptions.frameIndex = enemy.lastState;
                GameData.menuOptions.setTransform(enemy.direction);
            }
            // Trace: the counter reads 0 to 7 on calls 1 to 8. showInventory is set on calls 4 to
            // 8 and cleared at the end of call 8.
            if (frameCounter > 2) {
                GameData.showInventory = true;
            }
            frameCounter++;
            if (frameCounter > 7) {
                frameCounter = 0;
                GameData.canUseItem = false;
                GameData.showInventory = false;
            }
        }
    }

    /**
     * Sets every history row to the current pose, so recordHistory's parts start on the enemy
     * rather than on whatever the rows held before.
     */
    public static void fillHistory(int[][] record, Enemy enemy) {
        for (int i = 0; i < record.length; i++) {
            record[i][0] = enemy.actionIndex;
            record[i][1] = enemy.frameIndex;
            record[i][2] = enemy.posX;
            record[i][3] = enemy.posY;
            record[i][4] = enemy.direction;
        }
    }

    /**
     * Main AI step. It first computes three tests against player2: within horizontal attack range,
     * facing the player, and within vertical range. It then runs the branch for state2. Unhandled
     * states do nothing.
     */
    public static void updateState(Enemy enemy) {
        boolean[] active = new boolean[]{false, false};
        // attackRanges[0][0] is the horizontal reach and attackRanges[1][0] the vertical one, both
        // compared as absolute differences.
        if (GameData.abs(enemy.posX - GameData.player2.posX) <= enemy.attackRanges[0][0]) {
            active[0] = true;
        }
        // Facing is true when the enemy is right of or level with the player and faces direction
        // 2, or left of the player and faces direction 0. This is the source of the direction
        // convention the rest of the file relies on.
        if ((enemy.posX - GameData.player2.posX >= 0 && enemy.direction == 2) || (enemy.posX - GameData.player2.posX < 0 && enemy.direction == 0)) {
            active[1] = true;
        }
        boolean vertical = false;
        if (GameData.abs(enemy.posY - GameData.player2.posY) <= enemy.attackRanges[1][0]) {
            vertical = true;
        }
        switch (enemy.state2) {
            // State 0 covers idle and patrol. In phase 0 the enemy wanders around homeX. In any
            // other phase it closes in on the player and switches to state 1 once in horizontal
            // range.
            case 0:
                if (enemy.phase != 0) {
                    if (active[0]) {
                        enemy.setState((byte) 1);
                        return;
                    }
                    if (active[1]) {
                        enemy.patrol();
                    } else {
                        enemy.turnAround();
                    }
                    enemy.advanceFrame();
                    return;
                } else {
                    // Signed distance from homeX. Past 7680 in the facing direction the enemy
                    // turns back, and it also turns when tryMove or canAdvance refuses.
                    int range = enemy.posX - enemy.homeX;
                    boolean flag = true;
                    if (enemy.direction == 0) {
                        if (range > 7680) {
                            flag = false;
                        }
                        // tryMove is checked with the full moveSpeed but the enemy moves only half
                        // of it (moveSpeed >> 1), so the check looks one half-step further ahead.
                        if (!enemy.tryMove(enemy.moveSpeed) || !flag || !enemy.canAdvance()) {
                            enemy.turnAround();
                        } else {
                            enemy.posX += enemy.moveSpeed >> 1;
                        }
                    } else {
                        if (range < -7680) {
                            flag = false;
                        }
                        if (!enemy.tryMove(-enemy.moveSpeed) || !flag || !enemy.canAdvance()) {
                            enemy.turnAround();
                        } else {
                            enemy.posX -= enemy.moveSpeed >> 1;
                        }
                    }
                    enemy.advanceFrame();
                    return;
                }
            // State 1 is the engage state. With the player in reach, in front and level, the enemy
            // starts attack state 9 with stepTimer reset. In reach and in front but not level, it
            // tries to change height. Out of reach, it has a 1 in 15 chance per tick (every tick
            // for kind 98) of dropping back to state 0.
            case 1:
                if (active[0]) {
                    if (active[1]) {
                        if (vertical) {
                            enemy.stepTimer = 0;
                            enemy.setState((byte) 9);
                            enemy.resetJumpFlag();
                            return;
                        } else {
                            int targetY = GameData.player2.posY;
                            // A positive difference means the enemy's posY is larger than the
                            // player's. The enemy then attacks anyway if the player is stunned or
                            // attacking (except kind 98), or launches when not stunned, by chance
                            // or always for kind 98. Otherwise it falls and patrols.
                            if (enemy.posY - targetY > 0) {
                                if ((GameData.player2.stunned || GameData.player2.attacking) && enemy.kind != 98) {
                                    enemy.stepTimer = 0;
                                    enemy.setState((byte) 9);
                                    enemy.resetJumpFlag();
                                } else if (!enemy.stunned && (GameData.nextRandomBits() % 15 == 0 || enemy.kind == 98)) {
                                    enemy.launch();
                                }
                            } else {
                                enemy.fall();
                                enemy.patrol();
                            }
                            // Sets triggers[0] and increments triggerCount on every tick spent in
                            // this in-reach but uneven case.
                            enemy.triggers[0] = true;
                            enemy.triggerCount++;
                        }
                    } else {
                        enemy.turnAround();
                        enemy.resetJumpFlag();
                    }
                } else {
                    enemy.resetJumpFlag();
                    if (GameData.nextRandomBits() % 15 == 0 || enemy.kind == 98) {
                        enemy.setState((byte) 0);
                    }
                }
                enemy.advanceFrame();
                return;
            // States 2 and 3 keep chasing and turning while in the air. Only kind 98 can attack
            // from here, into state 31, and only when in reach, in front and level.
            case 2:
            case 3:
                if (active[0]) {
                    if (active[1]) {
                        if (vertical) {
                            if (enemy.kind == 98) {
                                enemy.stepTimer = 0;
                                enemy.setState((byte) 31);
                                enemy.resetJumpFlag();
                                return;
                            }
                        }
                        enemy.patrol();
                    } else {
                        enemy.turnAround();
                    }
                    enemy.advanceFrame();
                    return;
                } else if (active[1]) {
                    enemy.patrol();
                } else {
                    enemy.turnAround();
                }
                enemy.advanceFrame();
                return;
            // States 4 to 8 all go to stepState.
            case 4:
                stepState(enemy);
                return;
            case 5:
                stepState(enemy);
                return;
            case 6:
                stepState(enemy);
                return;
            case 7:
                stepState(enemy);
                return;
            case 8:
                stepState(enemy);
                return;
            // State 9 is the first combo stage. The animation is held until stepTimer passes
            // frameDelay and then played to its end, which returns to state 1. While held, the
            // enemy keeps turning to face the player.
            case 9:
                if (!(enemy.state2 == -1)) {
                    triggerCombo(enemy);
                }
                if (enemy.stepTimer > enemy.frameDelay) {
                    boolean ended = enemy.stepAnimation();
                    if (ended) {
                        enemy.stepTimer = 0;
                        enemy.setState((byte) 1);
                    }
                } else if (!active[1]) {
                    enemy.turnAround();
                }
                // If the player is still in reach, in front and level once the frame passes
                // frameLimits[0], the combo chains into state 11. This can override the state 1
                // set just above on the same tick.
                if (enemy.frameLimits != null && enemy.frameIndex > enemy.frameLimits[0] && active[0] && active[1] && vertical) {
                    enemy.stepTimer = 0;
                    enemy.setState((byte) 11);
                }
                // Because stepTimer increments after any reset, a chained stage starts its count
                // at 1.
                enemy.stepTimer++;
                return;
            default:
                return;
            // State 11 is the second stage. In this file it is entered only through state 9's
            // non-null check on frameLimits, which the length test below relies on.
            case 11:
                triggerCombo(enemy);
                // Ending the animation sets state 1, but the chain check that follows can still
                // replace it with state 12 on the same tick.
                boolean ended2 = enemy.stepAnimation();
                if (ended2) {
                    enemy.setState((byte) 1);
                }
                if (enemy.frameLimits.length > 1) {
                    if (enemy.frameIndex > enemy.frameLimits[1] && active[0] && active[1] && vertical) {
                        enemy.stepTimer = 0;
                        enemy.setState((byte) 12);
                        return;
                    }
                    return;
                }
                return;
            // State 12 is the third stage. It chains to state 13 past frameLimits[2] without any
            // range or facing check.
            case 12:
                triggerCombo(enemy);
                boolean ended3 = enemy.stepAnimation();
                if (ended3) {
                    enemy.setState((byte) 1);
                }
                if (enemy.frameLimits.length > 2) {
                    if (enemy.frameIndex > enemy.frameLimits[2]) {
                        enemy.stepTimer = 0;
                        enemy.setState((byte) 13);
                        return;
                    }
                    return;
                }
                return;
            // State 13 is the last stage and always returns to state 1 when its animation ends.
            // Its hits, and the random cut to state 29, come from triggerCombo.
            case 13:
                triggerCombo(enemy);
                boolean ended4 = enemy.stepAnimation();
                if (ended4) {
                    enemy.setState((byte) 1);
                    return;
                }
                return;
            // State 29 is played by updateAnimState's case 29.
            case 29:
                updateAnimState(enemy);
                return;
            // State 31 is an air strike that adds effect 16 on frame 0. When it ends, the enemy
            // goes to state 2 while velocityY is negative (rising) and to state 3 otherwise.
            case 31:
                if (enemy.frameIndex == 0) {
                    playAction((byte) 16, enemy, true);
                }
                boolean ended11 = enemy.stepAnimation();
                if (ended11) {
                    if (enemy.velocityY < 0) {
                        enemy.setState((byte) 2);
                        return;
                    } else {
                        enemy.setState((byte) 3);
                        return;
                    }
                }
                return;
        }
    }

    /**
     * Moves v pixels forward along the facing, with the sign flipped for direction 2, and only if
     * tryMove allows it. Example: v = 8 facing direction 2 gives s = -shiftLeft7(8).
     */
    public static void moveBy(int v, Enemy enemy) {
        int s = GameData.shiftLeft7(v);
        if (enemy.direction == 2) {
            s = -s;
        }
        // Kind 99 writes the step into GameData.score, even when tryMove then refuses. In state 35
        // it writes a fixed 5 pixels signed by facing instead of v.
        if (enemy.kind == 99) {
            if (enemy.state2 != 35) {
                GameData.score = s;
            } else {
                GameData.score = GameData.shiftLeft7(5);
                if (enemy.direction == 2) {
                    GameData.score = -GameData.score;
                }
            }
        }
        if (enemy.tryMove(s)) {
            enemy.posX += s;
        }
    }

    /**
     * Moves the GameData.menuBattle sprite toward a point 20 pixels above the enemy and 25 pixels
     * to one side, with a step size that slows near player2. It also advances that sprite's
     * animation.
     */
    public static void chaseTarget(Enemy enemy) {
        int bd = GameData.shiftLeft7(25);
        int rise = GameData.shiftLeft7(-20);
        int x = GameData.menuBattle.posX;
        int y = GameData.menuBattle.posY;
        // When player2 faces direction 0 the target is 25 pixels toward smaller x from the enemy;
        // otherwise toward larger x.
        if (GameData.player2.direction == 0) {
            bd = -bd;
        }
        int targetX = enemy.posX + bd;
        int targetY = enemy.posY + rise;
        // An 80 by 80 box centred on player2, in position units, used to decide whether the sprite
        // is close.
        int[] zone = {GameData.player2.posX - GameData.shiftLeft7(40), GameData.player2.posY - GameData.shiftLeft7(40), GameData.shiftLeft7(80), GameData.shiftLeft7(80)};
        int[] bounds = GameData.menuBattle.getCollisionBoxes(0, true, true);
        // Close: spread is capped at 8 pixels, then drops by 1 per call to a floor of 3. Far: it
        // grows by 1 per call up to 23. Example: arriving with spread 23 gives 8, then 7 on the
        // same call.
        if (AnimatedSprite.rectsOverlap(bounds[0], bounds[1], bounds[2], bounds[3], zone[0], zone[1], zone[2], zone[3])) {
            if (spread > GameData.shiftLeft7(8)) {
                spread = GameData.shiftLeft7(8);
            }
            if (spread > GameData.shiftLeft7(3)) {
                spread -= GameData.shiftLeft7(1);
            }
        } else if (spread < GameData.shiftLeft7(23)) {
            spread += GameData.shiftLeft7(1);
        }
        // A dead band of 1 pixel on each side of the target stops movement on that axis; outside
        // it the sprite moves the full spread.
        if (x - GameData.shiftLeft7(1) > targetX) {
            GameData.menuBattle.posX -= spread;
        } else if (x + GameData.shiftLeft7(1) < targetX) {
            GameData.menuBattle.posX += spread;
        }
        if (y - GameData.shiftLeft7(1) > targetY) {
            GameData.menuBattle.posY -= spread;
        } else if (y + GameData.shiftLeft7(1) < targetY) {
            GameData.menuBattle.posY += spread;
        }
        // Action 0 loops; any other action plays once and then falls back to action 0.
        if (GameData.menuBattle.actionIndex == 0) {
            GameData.menuBattle.advanceFrame();
            return;
        }
        boolean ended = GameData.menuBattle.stepAnimation();
        if (ended) {
            GameData.menuBattle.setAction(0);
        }
    }

    /**
     * Runs one prompt box, whose params[0] selects its behaviour. It returns true when the box has
     * finished this call, and then also sets box.state to -2 and turns the tutorial text on.
     */
    public static boolean checkTrigger(PromptBox box) {
        boolean end = false;
        if (box.params[0] != 7) {
            // Code 8 shows params[1] as the text immediately, without needing contact.
            if (box.params[0] == 8) {
                GameData.currentText = box.params[1] + "";
                GameData.tutorialOn = true;
                end = true;
                box.state = -2;
            } else if ((box.params[0] != 2 && GameData.actorCount == 0) || box.params[0] == 6) {
                // Skipped when player2 is missing or its state2 is -1.
                if (!(GameData.player2 == null || GameData.player2.state2 == -1)) {
                    int[] self = box.getCollisionBoxes(0, true, true);
                    int[] target = GameData.player2.getCollisionBoxes(0, true, true);
                    if (AnimatedSprite.intersects(self, target)) {
                        box.showConfirm = true;
                        // Code 6 shows a text id computed from mapId + 46.
                        if (box.params[0] == 6) {
                            int code = GameData.mapId + 46;
                            GameData.currentText = code + "";
                            GameData.tutorialOn = true;
                            end = true;
                            box.state = -2;
                        } else {
                            // Codes 0, 1 and 3 store the code in saveData[1] and set saveData[0]
                            // to 1; codes 4 and 5 set lastMenuIndex to 0 or 1 and turn debugOn on.
                            // These codes do not end the box.
                            switch (box.params[0]) {
                                case 0:
                                case 1:
                                case 3:
                                    GameData.saveData[0] = 1;
                                    GameData.saveData[1] = (byte) box.params[0];
                                    break;
                                case 4:
                                    GameData.lastMenuIndex = 0;
                                    GameData.debugOn = true;
                                    break;
                                case 5:
                                    GameData.lastMenuIndex = 1;
                                    GameData.debugOn = true;
                                    break;
                            }
                        }
                    } else {
                        // On leaving the box, saveData[0] is cleared unless some kind 19 box among
                        // the first projectileCount non-null projectiles still has showConfirm
                        // set.
                        box.showConfirm = false;
                        if (GameData.saveData[0] == 1) {
                            byte count = 0;
                            boolean done = false;
                            for (byte i = 0; i < GameData.projectiles.length; i++) {
                                if (GameData.projectiles[i] != null) {
                                    if (GameData.projectiles[i].kind == 19 && GameData.projectiles[i].showConfirm) {
                                        done = true;
                                    }
                                    count++;
                                }
                                // The scan stops once projectileCount non-null entries are
                                // counted. If fewer exist, the loop ends without clearing
                                // saveData[0].
                                if (count >= GameData.projectileCount) {
                                    if (!done) {
                                        GameData.saveData[0] = 0;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                // The frame advances only on the contact-checking path, not for the codes that end
                // at once.
                box.advanceFrame();
            }
        } else {
            // Code 7 picks its text by mapId alone. For maps other than 53 and 57, currentText
            // keeps its earlier value.
            switch (GameData.mapId) {
                case 53:
                    GameData.currentText = "105";
                    break;
                case 57:
                    GameData.currentText = "104";
                    break;
            }
            GameData.tutorialOn = true;
            end = true;
            box.state = -2;
        }
        return end;
    }

    /**
     * Away from the player, the countdown refills and homeX moves to the current position once
     * idleTicks reaches 0, with phase 0. That is the point updateState's wandering then stays
     * around. In range, the enemy engages with phase 1 and aiMode 4.
     */
    public static void updateCooldown(Enemy enemy) {
        if (GameData.isInRange(enemy)) {
            enemy.idleTicks = enemy.cooldown;
            enemy.phase = (byte) 1;
            enemy.aiMode = 4;
        } else if (enemy.idleTicks > 0) {
            enemy.idleTicks--;
        } else {
            enemy.idleTicks = enemy.cooldown;
            enemy.homeX = enemy.posX;
            enemy.phase = (byte) 0;
        }
        enemy.advanceFrame();
    }

    /**
     * Runs a pickup box. On contact it tries to add LootTable(params[0]) to the inventory; on
     * success it flies toward a fixed screen point and ends with a popup. Whether or not it is
     * picked up, the last step falls to the ground or bobs.
     */
    public static void updateItem(PromptBox box) {
        if (!(GameData.player2 == null || GameData.player2.state2 == -1)) {
            int[] self = box.getCollisionBoxes(0, true, true);
            int[] target = GameData.player2.getCollisionBoxes(0, true, true);
            // showConfirm marks the item as taken, so contact is ignored while it flies.
            if (AnimatedSprite.intersects(self, target) && !box.showConfirm) {
                if (GameData.player.inventory.add(new LootTable(box.params[0]))) {
                    box.showConfirm = true;
                    GameData.player.questLog.advance(box.params[0]);
                } else {
                    // With a full inventory the popup shows when tries is 1. tries wraps after 15,
                    // so repeated contact shows it again every 15 calls.
                    if (box.tries == 1) {
                        GameData.addPopup((byte) 4, 0, 0, 0, "Ba lô đầy");
                    }
                    if (box.tries > 14) {
                        box.tries = 0;
                    }
                    box.tries++;
                }
            }
        }
        if (box.showConfirm) {
            // Fly the picked-up item toward a fixed point on screen.
            int endX = GameData.shiftLeft7(18 + GameData.cameraX);
            int endY = GameData.shiftLeft7(300 + GameData.cameraY);
            int speed = GameData.shiftLeft7(15);
            boolean reachedX = false;
            boolean reachedY = false;
            // Dividing the offsets by 8 keeps dx*dx + dy*dy much smaller in int arithmetic. The
            // direction is unchanged because both axes are scaled alike.
            int dx = (endX - box.posX) >> 3;
            int dy = (endY - box.posY) >> 3;
            int dist = GameData.sqrtFixed(dx * dx + dy * dy);
            // A zero distance would divide by zero, so the item then just moves toward smaller x
            // at full speed.
            if (dist == 0) {
                box.velX = (short) -speed;
                box.velY = 0;
            } else {
                // Velocity is recomputed each call as 15 pixels along the unit direction to the
                // target. The short cast holds, since the magnitude is at most shiftLeft7(15).
                box.velX = (short) (speed * dx / dist);
                box.velY = (short) (speed * dy / dist);
            }
            // An axis stops when the next step would reach or pass the target or its velocity is
            // 0. Both axes must have stopped before the item is delivered.
            if ((box.velX < 0 && box.posX + box.velX > endX) || (box.velX > 0 && box.posX + box.velX < endX)) {
                box.posX += box.velX;
            } else {
                reachedX = true;
            }
            if ((box.velY < 0 && box.posY + box.velY > endY) || (box.velY > 0 && box.posY + box.velY < endY)) {
                box.posY += box.velY;
            } else {
                reachedY = true;
            }
            if (reachedX && reachedY) {
                GameData.addPopup((byte) 6, 0, 0, 0, "Nhận " + GameData.getItemName((short) box.params[0]));
                box.state = -2;
            }
        }
        // Runs on every call, including during flight, so it adds to the flight's vertical step.
        // Above the ground from findGroundY the item falls 6 pixels; on or below it, it bobs 1
        // pixel down for 3 ticks of turnCounter % 6 and up for 3.
        if ((box.posY >> 7) - GameData.cameraY < findGroundY(box.posX, box.posY)) {
            box.posY += GameData.shiftLeft7(6);
        } else if (GameData.turnCounter % 6 > 2) {
            box.posY += GameData.shiftLeft7(1);
        } else {
            box.posY -= GameData.shiftLeft7(1);
        }
    }

    /**
     * Makes an NPC box face player2 (direction 2 when the box is to the player's right). On
     * contact it sets showConfirm, canTalk and currentNpc. If player2 is null the box faces
     * direction 0.
     */
    public static void faceTarget(PromptBox box) {
        if (GameData.player2 != null && box.posX - GameData.player2.posX > 0) {
            box.setTransform((byte) 2);
        } else {
            box.setTransform((byte) 0);
        }
        if (!(GameData.player2 == null || GameData.player2.state2 == -1)) {
            int[] self = box.getCollisionBoxes(0, true, true);
            int[] target = GameData.player2.getCollisionBoxes(0, true, true);
            if (AnimatedSprite.intersects(self, target)) {
                box.showConfirm = true;
                GameData.canTalk = true;
                GameData.currentNpc = box;
            } else {
                // Only showConfirm is cleared on leaving; canTalk and currentNpc keep whatever was
                // set.
                box.showConfirm = false;
            }
        }
        box.advanceFrame();
    }

    /**
     * Plays animation-driven actions for state2, adding effects, lunges and state changes at fixed
     * frame indexes. Many attack states time out using the equipped weapon's weaponSpeed from
     * GameData.player. Unknown states, and 0 and 14, do nothing.
     */
    public static void updateAnimState(Enemy enemy) {
        switch (enemy.state2) {
            case 0:
            case 14:
            default:
                return;
            // States 1, 3, 15 and 17 simply loop the animation; states 2 and 16 use nextFrame(1,
            // 1).
            case 1:
            case 15:
                enemy.advanceFrame();
                return;
            case 2:
            case 16:
                enemy.nextFrame(1, 1);
                return;
            case 3:
            case 17:
                enemy.advanceFrame();
                return;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                stepState(enemy);
                return;
            // State 9 strikes once the frame reaches 2: an 8 pixel lunge and effect 1. It then
            // lasts until stepTimer passes the cooldown.
            case 9:
                if (enemy.frameIndex == 2) {
                    moveBy(8, enemy);
                    playAction((byte) 1, enemy, true);
                }
                enemy.stepTimer++;
                enemy.nextFrame(6, 6);
                // The cooldown is 25 without a weapon in slot 0, so with stepTimer starting at 0
                // the state returns to 1 on the call where it reaches 26.
                int cooldown = 25;
                if (GameData.player.getEquipped(0) != null) {
                    cooldown = GameData.player.getEquipped(0).equip.weaponSpeed;
                }
                if (enemy.stepTimer > cooldown) {
                    enemy.stepTimer = 0;
                    enemy.setState((byte) 1);
                    return;
                }
                return;
            // State 10 is a multi-hit dash. Effect 6 is added every frame below 13, and the frame
            // index picks the movement, the rising and the direction input.
            case 10:
                if (enemy.frameIndex < 13) {
                    playAction((byte) 6, enemy, true);
                }
                switch (enemy.frameIndex) {
                    // Frame 0 lunges by GameData.dashStep and sets bossAlive; frame 13 clears it
                    // again.
                    case 0:
                        moveBy(GameData.dashStep, enemy);
                        GameData.bossAlive = true;
                        break;
                    // Frames 2 to 4 and 8 to 10 each move 23 pixels forward and lift by rise,
                    // which caps how high the enemy can go.
                    case 2:
                        moveBy(23, enemy);
                        rise(-5, enemy);
                        break;
                    case 3:
                        moveBy(23, enemy);
                        rise(-5, enemy);
                        break;
                    case 4:
                        moveBy(23, enemy);
                        rise(-5, enemy);
                        break;
                    // Frames 6 and 12 send MapScreen the direction opposite to the current facing:
                    // 0 when facing 2, otherwise 2.
                    case 6:
                        int direct = 2;
                        if (enemy.direction == 2) {
                            direct = 0;
                        }
                        MapScreen.onDirectionInput((byte) direct);
                        break;
                    case 8:
                        moveBy(23, enemy);
                        rise(-5, enemy);
                        break;
                    case 9:
                        moveBy(23, enemy);
                        rise(-5, enemy);
                        break;
                    case 10:
                        moveBy(23, enemy);
                        rise(-5, enemy);
                        break;
                    case 12:
                        int direct2 = 2;
                        if (enemy.direction == 2) {
                            direct2 = 0;
                        }
                        MapScreen.onDirectionInput((byte) direct2);
                        break;
                    case 13:
                        GameData.bossAlive = false;
                        playAction((byte) 7, enemy, true);
                        break;
                }
                // When the dash ends the state becomes 3.
                boolean ended = enemy.stepAnimation();
                if (ended) {
                    enemy.setState((byte) 3);
                    return;
                }
                return;
            // State 11 is like state 9 but adds effect 2 and uses nextFrame(6, 6).
            case 11:
                if (enemy.frameIndex == 2) {
                    moveBy(8, enemy);
                    playAction((byte) 2, enemy, true);
                }
                enemy.stepTimer++;
                enemy.nextFrame(6, 6);
                int cooldown2 = 25;
                if (GameData.player.getEquipped(0) != null) {
                    cooldown2 = GameData.player.getEquipped(0).equip.weaponSpeed;
                }
                if (enemy.stepTimer > cooldown2) {
                    enemy.stepTimer = 0;
                    enemy.setState((byte) 1);
                    return;
                }
                return;
            // State 12 strikes on frame 3 with a 12 pixel lunge and effect 3, uses nextFrame(7,
            // 7), and has the same weapon-based timeout.
            case 12:
                if (enemy.frameIndex == 3) {
                    moveBy(12, enemy);
                    playAction((byte) 3, enemy, true);
                }
                enemy.stepTimer++;
                enemy.nextFrame(7, 7);
                int cooldown3 = 25;
                if (GameData.player.getEquipped(0) != null) {
                    cooldown3 = GameData.player.getEquipped(0).equip.weaponSpeed;
                }
                if (enemy.stepTimer > cooldown3) {
                    enemy.stepTimer = 0;
                    enemy.setState((byte) 1);
                    return;
                }
                return;
            // State 13 adds effect 4 on frames 2 to 5 and effect 5 on frame 7, then times out the
            // same way.
            case 13:
                if (enemy.frameIndex == 2) {
                    playAction((byte) 4, enemy, true);
                }
                if (enemy.frameIndex == 3) {
                    playAction((byte) 4, enemy, true);
                }
                if (enemy.frameIndex == 4) {
                    playAction((byte) 4, enemy, true);
                }
                if (enemy.frameIndex == 5) {
                    playAction((byte) 4, enemy, true);
                }
                if (enemy.frameIndex == 7) {
                    playAction((byte) 5, enemy, true);
                }
                enemy.stepTimer++;
                enemy.nextFrame(11, 11);
                int cooldown4 = 25;
                if (GameData.player.getEquipped(0) != null) {
                    cooldown4 = GameData.player.getEquipped(0).equip.weaponSpeed;
                }
                if (enemy.stepTimer > cooldown4) {
                    enemy.stepTimer = 0;
                    enemy.setState((byte) 1);
                    return;
                }
                return;
            // States 18 and 19 play once and return to state 1.
            case 18:
            case 19:
                boolean ended2 = enemy.stepAnimation();
                if (ended2) {
                    enemy.setState((byte) 1);
                    return;
                }
                return;
            // States 20 and 21 move 3 pixels forward every tick until the animation ends.
            case 20:
            case 21:
                boolean ended3 = enemy.stepAnimation();
                if (ended3) {
                    enemy.setState((byte) 1);
                    return;
                } else {
                    moveBy(3, enemy);
                    return;
                }
            // When states 22 and 23 end, the enemy gets an upward velocity of jumpPower pixels and
            // quietly switches to state 2.
            case 22:
            case 23:
                boolean ended4 = enemy.stepAnimation();
                if (ended4) {
                    enemy.velocityY = -GameData.shiftLeft7(enemy.jumpPower);
                    enemy.setStateQuiet((byte) 2);
                    return;
                }
                return;
            case 24:
            case 25:
                enemy.advanceFrame();
                return;
            // State 26 adds point effect 8 (not box-based) on frames 5, 9 and 13.
            case 26:
                if (enemy.frameIndex == 5) {
                    playAction((byte) 8, enemy, false);
                }
                if (enemy.frameIndex == 9) {
                    playAction((byte) 8, enemy, false);
                }
                if (enemy.frameIndex == 13) {
                    playAction((byte) 8, enemy, false);
                }
                boolean ended5 = enemy.stepAnimation();
                if (ended5) {
                    enemy.setState((byte) 1);
                    return;
                }
                return;
            // State 29 is a charged move. Frames 3 to 6 loop, adding effect 17 every tick, until
            // stepTimer passes 28, then jump to frame 7. Effects 20, 18 and 19 mark frames 2, 9 to
            // 11 and 12.
            case 29:
                if (enemy.frameIndex == 2) {
                    playAction((byte) 20, enemy, true);
                }
                if (enemy.frameIndex == 9) {
                    playAction((byte) 18, enemy, true);
                }
                if (enemy.frameIndex == 10) {
                    playAction((byte) 18, enemy, true);
                }
                if (enemy.frameIndex == 11) {
                    playAction((byte) 18, enemy, true);
                }
                if (enemy.frameIndex == 12) {
                    playAction((byte) 19, enemy, true);
                }
                // The loop returns early, so stepAnimation does not run while charging. From
                // stepTimer 0 the loop lasts 30 calls.
                if (enemy.frameIndex > 2 && enemy.frameIndex < 7) {
                    playAction((byte) 17, enemy, true);
                    enemy.nextFrame(3, 6);
                    if (enemy.stepTimer > 28) {
                        enemy.frameIndex = 7;
                    }
                    enemy.stepTimer++;
                    return;
                }
                boolean ended6 = enemy.stepAnimation();
                if (ended6) {
                    enemy.stepTimer = 0;
                    enemy.setState((byte) 1);
                    return;
                }
                return;
            // State 30 lunges by a shrinking amount (20, 20, 13, 9 pixels on frames 3 to 6, then 2
            // per frame), adding effect 14 and then 15. It ends in state 24.
            case 30:
                if (enemy.frameIndex == 3) {
                    playAction((byte) 14, enemy, true);
                    moveBy(20, enemy);
                }
                if (enemy.frameIndex == 4) {
                    moveBy(20, enemy);
                    playAction((byte) 14, enemy, true);
                }
                if (enemy.frameIndex == 5) {
                    moveBy(13, enemy);
                    playAction((byte) 14, enemy, true);
                }
                if (enemy.frameIndex == 6) {
                    playAction((byte) 15, enemy, true);
                    moveBy(9, enemy);
                }
                if (enemy.frameIndex > 6) {
                    moveBy(2, enemy);
                }
                boolean ended7 = enemy.stepAnimation();
                if (ended7) {
                    enemy.setState((byte) 24);
                    return;
                }
                return;
            // Same as updateState's state 31, but the effect fires on frame 1 instead of frame 0.
            case 31:
                if (enemy.frameIndex == 1) {
                    playAction((byte) 16, enemy, true);
                }
                boolean ended8 = enemy.stepAnimation();
                if (ended8) {
                    if (enemy.velocityY < 0) {
                        enemy.setState((byte) 2);
                        return;
                    } else {
                        enemy.setState((byte) 3);
                        return;
                    }
                }
                return;
            // State 32 adds effect 21 on frame 2 and returns to state 1 at the end.
            case 32:
                if (enemy.frameIndex == 2) {
                    playAction((byte) 21, enemy, true);
                }
                boolean ended9 = enemy.stepAnimation();
                if (ended9) {
                    enemy.setState((byte) 1);
                    return;
                }
                return;
            // State 33 lunges 15 pixels with effect 29 on frames 2 and 7. On frame 7 velocityY
            // drops by 15 pixels' worth, and on frames 2 to 5 and 8 to 10 it drops by gravity.
            // Effect 30 fires on frame 12 and the state ends in 3.
            case 33:
                if (enemy.frameIndex == 2) {
                    playAction((byte) 29, enemy, true);
                    enemy.velocityY -= enemy.gravity;
                    moveBy(15, enemy);
                }
                if (enemy.frameIndex == 3) {
                    enemy.velocityY -= enemy.gravity;
                }
                if (enemy.frameIndex == 4) {
                    enemy.velocityY -= enemy.gravity;
                }
                if (enemy.frameIndex == 5) {
                    enemy.velocityY -= enemy.gravity;
                }
                if (enemy.frameIndex == 7) {
                    playAction((byte) 29, enemy, true);
                    enemy.velocityY -= GameData.shiftLeft7(15);
                    moveBy(15, enemy);
                }
                if (enemy.frameIndex == 8) {
                    enemy.velocityY -= enemy.gravity;
                }
                if (enemy.frameIndex == 9) {
                    enemy.velocityY -= enemy.gravity;
                }
                if (enemy.frameIndex == 10) {
                    enemy.velocityY -= enemy.gravity;
                }
                if (enemy.frameIndex == 12) {
                    playAction((byte) 30, enemy, true);
                    moveBy(15, enemy);
                }
                boolean ended10 = enemy.stepAnimation();
                if (ended10) {
                    enemy.setState((byte) 3);
                    return;
                }
                return;
            // State 34 places Slot 5 in skillSlots[5] on frame 1 and recalculates player2's
            // totals. It then charges like state 29 with effect 31, and adds effect 32 on frame
            // 10.
            case 34:
                if (enemy.frameIndex == 1) {
                    GameData.skillSlots[5] = new Slot((byte) 5);
                    GameData2.recalcUnitTotals(GameData.player2);
                }
                if (enemy.frameIndex == 10) {
                    playAction((byte) 32, enemy, true);
                }
                if (enemy.frameIndex > 2 && enemy.frameIndex < 7) {
                    playAction((byte) 31, enemy, true);
                    enemy.nextFrame(3, 6);
                    if (enemy.stepTimer > 28) {
                        enemy.frameIndex = 7;
                    }
                    enemy.stepTimer++;
                    return;
                }
                boolean ended11 = enemy.stepAnimation();
                if (ended11) {
                    enemy.stepTimer = 0;
                    enemy.setState((byte) 1);
                    return;
                }
                return;
            // State 35 turns whiteFlash on at frame 1. It holds frame 2 for up to 6 calls, moving
            // 23 pixels each call, then jumps to frame 3 and clears the flash. For kind 99, moveBy
            // records a fixed step here.
            case 35:
                if (enemy.frameIndex == 1) {
                    GameData.whiteFlash = true;
                }
                // This check comes before the frame 2 block, so effect 33 fires on the call after
                // the jump to frame 3, not on the same call.
                if (enemy.frameIndex == 3) {
                    playAction((byte) 33, enemy, true);
                }
                if (enemy.frameIndex == 2) {
                    moveBy(23, enemy);
                    enemy.nextFrame(2, 2);
                    if (enemy.stepTimer > 4) {
                        enemy.frameIndex = 3;
                        GameData.whiteFlash = false;
                    }
                    enemy.stepTimer++;
                    return;
                }
                boolean ended12 = enemy.stepAnimation();
                if (ended12) {
                    enemy.stepTimer = 0;
                    enemy.setState((byte) 1);
                    return;
                }
                return;
            // At the end of state 36, Slot 4 goes into skillSlots[4], animData gets 20 and 30, and
            // player2's totals are recalculated before returning to state 1.
            case 36:
                boolean ended13 = enemy.stepAnimation();
                if (ended13) {
                    GameData.skillSlots[4] = new Slot((byte) 4);
                    enemy.animData[0] = 20;
                    enemy.animData[1] = 30;
                    GameData2.recalcUnitTotals(GameData.player2);
                    enemy.setState((byte) 1);
                    return;
                }
                return;
            // State 37 charges on frames 0 to 4 with effect 34 until stepTimer passes 40. It then
            // adds effect 35 on frames 5 to 7 and effect 36 on frame 8.
            case 37:
                if (enemy.frameIndex < 5) {
                    playAction((byte) 34, enemy, true);
                    enemy.nextFrame(0, 4);
                    if (enemy.stepTimer > 40) {
                        enemy.frameIndex = 5;
                    }
                    enemy.stepTimer++;
                    return;
                }
                if (enemy.frameIndex == 5) {
                    playAction((byte) 35, enemy, true);
                }
                if (enemy.frameIndex == 6) {
                    playAction((byte) 35, enemy, true);
                }
                if (enemy.frameIndex == 7) {
                    playAction((byte) 35, enemy, true);
                }
                if (enemy.frameIndex == 8) {
                    playAction((byte) 36, enemy, true);
                }
                boolean ended14 = enemy.stepAnimation();
                if (ended14) {
                    enemy.stepTimer = 0;
                    enemy.setState((byte) 1);
                    return;
                }
                return;
        }
    }

    /**
     * In attack range, one updateState step runs; otherwise the enemy is forced to state 1 with
     * phase 2.
     */
    public static void handleIdle(Enemy enemy) {
        if (GameData.isInAttackRange(enemy)) {
            updateState(enemy);
            return;
        }
        enemy.setState((byte) 1);
        enemy.phase = (byte) 2;
    }
}

/*
 * Runs the title menu. Entering state 1 through onAction loads the menu sprites and checks for a
 * "save" record. After that, each renderState call both reacts to keys and draws the current
 * state. State 1 shows four entries at a time, each drawn as four label lines and scrolled through
 * GameData.titleMenuTop. Fire starts a new game, loads the save, or moves to sound (3), help (4),
 * about (5) or one of two threaded states (-4, -5). States 3 to 5 return to 1 on back, state 7
 * waits for fire, and onExit(-1) drops the loaded sprites.
 */
import javax.microedition.lcdui.Graphics;

public final class SaveScreen extends Scene {
    /**
     * The highlighted dialog button: 1 confirms, and 0 (the default) goes back to browsing.
     */
    private byte choice;
    /**
     * Frame of the dialog cursor; it restarts at 0 on each dialog key and counts up to 3 across
     * draws.
     */
    private byte blinkFrame;
    /**
     * 0 means browsing, 1 means the dialog is open, and 2 means the message drawn when the second
     * entry is chosen without a save record.
     */
    private byte phase;
    /**
     * Absolute index of the highlighted entry; the visible slot is selected -
     * GameData.titleMenuTop.
     */
    byte selected;
    /**
     * The result of GameData.saveRecord; a null value disables loading and routes the second entry
     * to phase 2.
     */
    byte[] saveData;
    public SaveScreen(GameCanvas canvas) {
        super(canvas);
        selected = 0;
        phase = 0;
        choice = 0;
        blinkFrame = 0;
        saveData = null;
    }

    /**
     * Handles only state 1: it loads the sprites the menu draws, then resets the menu so the
     * second entry is preselected when a save record comes back.
     */
    public final void onAction(byte state) {
        switch (state) {
            case 1: {
                game.panelSprite = GameData.loadSprite("menu.png", 30);
                game.doorSprite = GameData.loadSpriteDefault("door.png");
                GameData.player.selectImage = GameData.loadSpriteDefault("panelselect.png");
                saveData = GameData.saveRecord(true, null, "save");
                if (saveData == null) {
                    selected = 0;
                } else {
                    selected = 1;
                }
                phase = 0;
                choice = 0;
                GameData.titleMenuTop = 0;
                // The help and about texts are wrapped to 131 pixels only once and kept on game,
                // so later visits reuse them.
                if (game.helpLines == null) {
                    game.helpLines = GameData.wrapText(GameData.getResourceString(17), 131, game.uiFont, true);
                }
                if (game.aboutLines == null) {
                    game.aboutLines = GameData.wrapText(game.versionText, 131, game.uiFont, true);
                }
            }
        }
    }
    /**
     * Acts on the highlighted entry. Entries 0 and 1 set a map id and leave through
     * game.setScreen. Entries 2 to 6 switch this scene to states 3, 4, 5, -4 and -5.
     */
    private void confirmSelection() {
        switch (selected) {
            case 0: {
                game.newGame();
                game.scrollOffset = 0;
                GameData.nextMapId = 0x36;
                game.setScreen(game.input, (byte) 1, (byte) -1);
                break;
            }
            case 1: {
                if (saveData != null) {
                    // newGame runs before loadGame, and the unit totals of player2 are recomputed
                    // after the loaded data is in place.
                    game.newGame();
                    GameCanvas.loadGame();
                    GameData2.recalcUnitTotals(GameData.player2);
                    GameData.nextMapId = 0x35;
                    clearInput();
                    game.setScreen(game.input, (byte) 1, (byte) -1);
                }
                break;
            }
            case 2: {
                onEnter((byte) 3);
                break;
            }
            case 3: {
                onEnter((byte) 4);
                break;
            }
            case 4: {
                onEnter((byte) 5);
                break;
            }
            case 5: {
                onEnter((byte) -4);
                break;
            }
            case 6: {
                onEnter((byte) -5);
            }
        }
    }
    /**
     * A tick while in state 1 moves the scene to the prompt of state 7.
     */
    public final void onTick() {
        if (state == 1) {
            onEnter((byte) 7);
        }
    }
    public final void onExit(byte state) {
        switch (state) {
            case -1: {
                game.panelSprite = null;
                game.doorSprite = null;
                GameData.player.selectImage = null;
            }
        }
        // Runs on every exit, whatever the state, after any sprites were released.
        System.gc();
    }
    /**
     * Records the outgoing state in game.menuState and clears input, so the key that caused the
     * change does not act again in the new state.
     */
    public final void onEnter(byte newState) {
        game.menuState = state;
        state = newState;
        clearInput();
        switch (newState) {
            case -5:
            case -4: {
                // States -4 and -5 start a new thread running this scene.
                thread = new Thread(this);
                thread.start();
                break;
            }
            case 4:
            case 5: {
                // Help and about restart their text lists from the top.
                game.scrollOffset = 0;
            }
        }
    }
    public final void renderState(Graphics graphics) {
        switch (state) {
            case 1: {
                // Keys are acted on only when something is pressed, and clearInput afterwards
                // makes each press count once.
                if (game.pressedKeys != 0) {
                    switch (phase) {
                        case 0: {
                            if (pressedAny(GameCanvas.keyFire)) {
                                // Fire on the first entry opens the dialog. Fire on the second
                                // loads the save, or shows phase 2 when there is none. Fire on any
                                // other entry acts at once.
                                if (selected == 0) {
                                    phase = 1;
                                } else if (selected == 1) {
                                    if (saveData == null) {
                                        phase = 2;
                                    } else {
                                        confirmSelection();
                                    }
                                } else {
                                    confirmSelection();
                                }
                            } else if (pressedAny(GameCanvas.keyUp)) {
                                if (selected > 0) {
                                    // Moving up from the top visible slot scrolls the window up
                                    // one entry, unless it is already at the top.
                                    if (selected - GameData.titleMenuTop == 0 && GameData.titleMenuTop > 0) {
                                        GameData.titleMenuTop--;
                                    }
                                    selected--;
                                }
                            } else if (pressedAny(GameCanvas.keyDown)) {
                                if (selected < GameData.animTable[0].length - 1) {
                                    // Moving down from the fourth visible slot scrolls the window,
                                    // which can go no further than the entry count minus 4; with 7
                                    // entries, for example, titleMenuTop stops at 3.
                                    if (selected - GameData.titleMenuTop == 3 && GameData.titleMenuTop < GameData.animTable[0].length - 4) {
                                        GameData.titleMenuTop++;
                                    }
                                    selected++;
                                }
                            }
                            break;
                        }
                        case 1: {
                            // Up selects the confirm button (1) and down the back button (0). Fire
                            // with choice 0 returns to browsing, and fire with choice 1 calls
                            // confirmSelection, which starts a new game. Back always cancels.
                            if (consumeAny(GameCanvas.keyUp)) {
                                blinkFrame = 0;
                                choice = 1;
                            } else if (consumeAny(GameCanvas.keyDown)) {
                                blinkFrame = 0;
                                choice = 0;
                            } else if (consumeAny(GameCanvas.keyFire)) {
                                blinkFrame = 0;
                                if (choice == 0) {
                                    phase = 0;
                                } else {
                                    confirmSelection();
                                }
                            } else if (consumeAny(GameCanvas.keyBack)) {
                                choice = 0;
                                blinkFrame = 0;
                                phase = 0;
                            }
                            break;
                        }
                        case 2: {
                            // Any key dismisses the phase 2 message.
                            if (game.pressedKeys != 0) {
                                phase = 0;
                            }
                        }
                    }
                    clearInput();
                }
                // Anchor 17 is HCENTER|TOP, so the panel is centered on the 240-pixel-wide screen.
                game.panelSprite.drawAt(graphics, 120, 0, 17);
                for (int i1 = 0; i1 < 4; i1++) {
                    int[] colors = new int[]{
                        0, 16711680
                    };
                    if (selected - GameData.titleMenuTop == i1) {
                        colors[0] = 16774510;
                        colors[1] = 16711680;
                    }
                    // The shift binds looser than the plus, so each entry uses four consecutive
                    // labels starting at (i1 + titleMenuTop) * 4; titleMenuTop 1 and i1 2 give
                    // labels 12 to 15.
                    int i2 = i1 + GameData.titleMenuTop << 2;
                    GameData.drawOutlinedText(graphics, game.helpLabels[i2], 66 + i1 * 33 + 7, 195, 17, colors[0], colors[1]);
                    GameData.drawOutlinedText(graphics, game.helpLabels[i2 + 1], 66 + i1 * 33 + 7, 215, 17, colors[0],
                            colors[1]);
                    GameData.drawOutlinedText(graphics, game.helpLabels[i2 + 2], 66 + i1 * 33 + 7, 235, 17, colors[0],
                            colors[1]);
                    GameData.drawOutlinedText(graphics, game.helpLabels[i2 + 3], 66 + i1 * 33 + 7, 255, 17, colors[0],
                            colors[1]);
                }
                int i3;
                // Turns the counter into a bounce offset: turnCounter % 7 values 0 to 6 give 0, 1,
                // 2, 3, 2, 1, 0.
                if ((i3 = GameData.turnCounter % 7) > 3) {
                    i3 = 6 - i3;
                }
                // The left arrow appears once the list is scrolled, and the right one while
                // titleMenuTop is below 3.
                if (GameData.titleMenuTop > 0) {
                    game.doorSprite.drawClipped(graphics, 20 - i3, 222, 0, 0, 38, 22, 2);
                }
                if (GameData.titleMenuTop < 3) {
                    game.doorSprite.drawAt(graphics, 190 + i3, 222, 20);
                }
                if (phase == 1) {
                    DialogBox.drawFrame(graphics, 60, 130, 120, 60);
                    graphics.setColor(16777215);
                    graphics.drawString("T\u1ec7p tin tr\u1ed1ng?", 120, 145, 17);
                    int i2;
                    // The cursor sits on the second button at x 158 for choice 0, and on the first
                    // at x 83 for choice 1.
                    if (choice == 0) {
                        i2 = 158;
                    } else {
                        i2 = 83;
                    }
                    game.buttonSprites[0].drawAt(graphics, 83, 170, 3);
                    game.buttonSprites[1].drawAt(graphics, 158, 170, 3);
                    GameData.player.selectImage.drawClipped(graphics, i2 - 12, 160, 0, 0, 24, 24, blinkFrame);
                    if (blinkFrame < 3) {
                        blinkFrame++;
                    }
                } else if (phase == 2) {
                    DialogBox.drawFrame(graphics, 60, 130, 120, 60);
                    graphics.setColor(16777215);
                    graphics.drawString("K l\u01b0u tr\u1eef", 120, 145, 17);
                }
                break;
            }
            // Up turns sound on and down turns it off. The active option is drawn in white and the
            // other in gray. Back returns to state 1 before the options are drawn.
            case 3: {
                game.paint2(graphics);
                game.buttonSprites[1].drawAt(graphics, 234, 318, 40);
                if (pressedAny(GameCanvas.keyBack)) {
                    onEnter((byte) 1);
                    break;
                }
                if (pressedAny(GameCanvas.keyUp)) {
                    GameData.soundEnabled = true;
                } else if (pressedAny(GameCanvas.keyDown)) {
                    GameData.soundEnabled = false;
                }
                clearInput();
                graphics.setColor(16776960);
                graphics.drawString(GameData.getResourceString(18), 120, 120, 17);
                graphics.setColor(GameData.soundEnabled ? 16777215 : 8947848);
                graphics.drawString(GameData.getResourceString(19), 100, 180, 17);
                graphics.setColor(GameData.soundEnabled ? 8947848 : 16777215);
                graphics.drawString(GameData.getResourceString(20), 140, 180, 17);
                break;
            }
            case 4:
            case 5: {
                game.paint2(graphics);
                String[] lines;
                // State 5 shows the about text and title string 4; state 4 shows the help text and
                // title string 3.
                if (state == 5) {
                    lines = game.aboutLines;
                    GameData.drawOutlinedText(graphics, GameData.getResourceString(4), 120, 5, 17, 16776960, 16711680);
                } else {
                    lines = game.helpLines;
                    GameData.drawOutlinedText(graphics, GameData.getResourceString(3), 120, 5, 17, 16776960, 16711680);
                }
                game.drawScrollableList(graphics, lines, 40, 250, GameCanvas.fontHeight);
                // The clip is reset to the full screen after the list, so the back button draws
                // outside the list area.
                graphics.setClip(0, 0, 240, 320);
                game.buttonSprites[1].drawAt(graphics, 234, 318, 40);
                if (pressedAny(GameCanvas.keyBack)) {
                    onEnter((byte) 1);
                }
                break;
            }
            // Clears the screen to black, shows a prompt, and returns to the menu on fire.
            case 7: {
                graphics.setClip(0, 0, 240, 320);
                GameCanvas.fillScreen(graphics, 0, null);
                GameData.drawOutlinedText(graphics, "B\u1ea5m OK \u0111\u1ec3 ti\u1ebfp t\u1ee5c", 120, 160, 17, 16777215, 144872);
                if (consumeAny(GameCanvas.keyFire)) {
                    onEnter((byte) 1);
                }
            }
        }
    }
}

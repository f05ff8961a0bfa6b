import javax.microedition.lcdui.Graphics;

public final class SaveScreen extends Scene {
    private byte choice;
    private byte blinkFrame;
    private byte phase;
    byte selected;
    byte[] saveData;
    public SaveScreen(MainCanvas canvas) {
        super(canvas);
        selected = 0;
        phase = 0;
        choice = 0;
        blinkFrame = 0;
        saveData = null;
    }

    public final void loadResources(byte state) {
        switch (state) {
            case 1: {
                canvas.backgroundImage = Game.loadSprite("menu.png", 30);
                canvas.doorSprite = Game.loadSpriteDefault("door.png");
                Game.player.selectImage = Game.loadSpriteDefault("panelselect.png");
                saveData = Game.saveRecord(true, null, "save");
                if (saveData == null) {
                    selected = 0;
                } else {
                    selected = 1;
                }
                phase = 0;
                choice = 0;
                if (canvas.extraText == null) {
                    canvas.extraText = Game.wrapText(Game.getResourceString(17), 131, canvas.uiFont, true);
                }
                if (canvas.helpText == null) {
                    canvas.helpText = Game.wrapText(canvas.versionText, 131, canvas.uiFont, true);
                }
            }
        }
    }
    private void confirmSelection() {
        switch (selected) {
            case 0: {
                canvas.newGame();
                canvas.scrollOffset = 0;
                Game.gameState = 0x36;
                canvas.setScreen(canvas.input, (byte) 1, (byte) -1);
                break;
            }
            case 1: {
                if (saveData != null) {
                    canvas.newGame();
                    MainCanvas.loadGame();
                    Database.recalcUnitTotals(Game.player2);
                    Game.gameState = 0x35;
                    clearInput();
                    canvas.setScreen(canvas.input, (byte) 1, (byte) -1);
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
    public final void pause() {
        if (state == 1) {
            onEnter((byte) 7);
        }
    }
    public final void freeResources(byte state) {
        switch (state) {
            case -1: {
                canvas.backgroundImage = null;
                canvas.doorSprite = null;
                Game.player.selectImage = null;
            }
        }
        System.gc();
    }
    public final void onEnter(byte newState) {
        canvas.menuState = state;
        state = newState;
        clearInput();
        switch (newState) {
            case -5:
            case -4: {
                thread = new Thread(this);
                thread.start();
                break;
            }
            case 4:
            case 5: {
                canvas.scrollOffset = 0;
            }
        }
    }
    public final void paint(Graphics graphics) {
        switch (state) {
            case 1: {
                if (canvas.pressedKeys != 0) {
                    switch (phase) {
                        case 0: {
                            if (isKeyDown(MainCanvas.keyFire)) {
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
                            } else if (isKeyDown(MainCanvas.keyUp)) {
                                if (selected > 0) {
                                    if (selected - Game.statusFlag == 0 && Game.statusFlag > 0) {
                                        Game.statusFlag--;
                                    }
                                    selected--;
                                }
                            } else if (isKeyDown(MainCanvas.keyDown)) {
                                if (selected < Game.animTable[0].length - 1) {
                                    if (selected - Game.statusFlag == 3 && Game.statusFlag < Game.animTable[0].length - 4) {
                                        Game.statusFlag++;
                                    }
                                    selected++;
                                }
                            }
                            break;
                        }
                        case 1: {
                            if (isKeyPressed(MainCanvas.keyUp)) {
                                blinkFrame = 0;
                                choice = 1;
                            } else if (isKeyPressed(MainCanvas.keyDown)) {
                                blinkFrame = 0;
                                choice = 0;
                            } else if (isKeyPressed(MainCanvas.keyFire)) {
                                blinkFrame = 0;
                                if (choice == 0) {
                                    phase = 0;
                                } else {
                                    confirmSelection();
                                }
                            } else if (isKeyPressed(MainCanvas.keyBack)) {
                                choice = 0;
                                blinkFrame = 0;
                                phase = 0;
                            }
                            break;
                        }
                        case 2: {
                            if (canvas.pressedKeys != 0) {
                                phase = 0;
                            }
                        }
                    }
                    clearInput();
                }
                canvas.backgroundImage.drawAt(graphics, 120, 0, 17);
                for (int i1 = 0; i1 < 4; i1++) {
                    int[] colors = new int[]{
                        0, 16711680
                    };
                    if (selected - Game.statusFlag == i1) {
                        colors[0] = 16774510;
                        colors[1] = 16711680;
                    }
                    int i2 = i1 + Game.statusFlag << 2;
                    Game.drawOutlinedText(graphics, canvas.helpLabels[i2], 66 + i1 * 33 + 7, 195, 17, colors[0], colors[1]);
                    Game.drawOutlinedText(graphics, canvas.helpLabels[i2 + 1], 66 + i1 * 33 + 7, 215, 17, colors[0],
                            colors[1]);
                    Game.drawOutlinedText(graphics, canvas.helpLabels[i2 + 2], 66 + i1 * 33 + 7, 235, 17, colors[0],
                            colors[1]);
                    Game.drawOutlinedText(graphics, canvas.helpLabels[i2 + 3], 66 + i1 * 33 + 7, 255, 17, colors[0],
                            colors[1]);
                }
                int i3;
                if ((i3 = Game.frameCounter % 7) > 3) {
                    i3 = 6 - i3;
                }
                if (Game.statusFlag > 0) {
                    canvas.doorSprite.drawClipped(graphics, 20 - i3, 222, 0, 0, 38, 22, 2);
                }
                if (Game.statusFlag < 3) {
                    canvas.doorSprite.drawAt(graphics, 190 + i3, 222, 20);
                }
                if (phase == 1) {
                    DialogBox.drawFrame(graphics, 60, 130, 120, 60);
                    graphics.setColor(16777215);
                    graphics.drawString("T\u1ec7p tin tr\u1ed1ng?", 120, 145, 17);
                    int i2;
                    if (choice == 0) {
                        i2 = 158;
                    } else {
                        i2 = 83;
                    }
                    canvas.buttonSprites[0].drawAt(graphics, 83, 170, 3);
                    canvas.buttonSprites[1].drawAt(graphics, 158, 170, 3);
                    Game.player.selectImage.drawClipped(graphics, i2 - 12, 160, 0, 0, 24, 24, blinkFrame);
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
            case 3: {
                canvas.render(graphics);
                canvas.buttonSprites[1].drawAt(graphics, 234, 318, 40);
                if (isKeyDown(MainCanvas.keyBack)) {
                    onEnter((byte) 1);
                    break;
                }
                if (isKeyDown(MainCanvas.keyUp)) {
                    Game.inBattle = true;
                } else if (isKeyDown(MainCanvas.keyDown)) {
                    Game.inBattle = false;
                }
                clearInput();
                graphics.setColor(16776960);
                graphics.drawString(Game.getResourceString(18), 120, 120, 17);
                graphics.setColor(Game.inBattle ? 16777215 : 8947848);
                graphics.drawString(Game.getResourceString(19), 100, 180, 17);
                graphics.setColor(Game.inBattle ? 8947848 : 16777215);
                graphics.drawString(Game.getResourceString(20), 140, 180, 17);
                break;
            }
            case 4:
            case 5: {
                canvas.render(graphics);
                String[] lines;
                if (state == 5) {
                    lines = canvas.helpText;
                    Game.drawOutlinedText(graphics, Game.getResourceString(4), 120, 5, 17, 16776960, 16711680);
                } else {
                    lines = canvas.extraText;
                    Game.drawOutlinedText(graphics, Game.getResourceString(3), 120, 5, 17, 16776960, 16711680);
                }
                canvas.drawScrollableList(graphics, lines, 40, 250, MainCanvas.listKeys);
                graphics.setClip(0, 0, 240, 320);
                canvas.buttonSprites[1].drawAt(graphics, 234, 318, 40);
                if (isKeyDown(MainCanvas.keyBack)) {
                    onEnter((byte) 1);
                }
                break;
            }
            case 7: {
                graphics.setClip(0, 0, 240, 320);
                MainCanvas.fillScreen(graphics, 0, null);
                Game.drawOutlinedText(graphics, "B\u1ea5m OK \u0111\u1ec3 ti\u1ebfp t\u1ee5c", 120, 160, 17, 16777215, 144872);
                if (isKeyPressed(MainCanvas.keyFire)) {
                    onEnter((byte) 1);
                }
            }
        }
    }
}

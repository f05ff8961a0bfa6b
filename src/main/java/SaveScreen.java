import javax.microedition.lcdui.Graphics;

public final class SaveScreen extends Scene {
    private byte choice;
    private byte blinkFrame;
    private byte phase;
    byte selected;
    byte[] saveData;
    public SaveScreen(GameCanvas canvas) {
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
                canvas.backgroundImage = GameData.loadSprite("menu.png", 30);
                canvas.doorSprite = GameData.loadSpriteDefault("door.png");
                GameData.player.selectImage = GameData.loadSpriteDefault("panelselect.png");
                saveData = GameData.saveRecord(true, null, "save");
                if (saveData == null) {
                    selected = 0;
                } else {
                    selected = 1;
                }
                phase = 0;
                choice = 0;
                if (canvas.extraText == null) {
                    canvas.extraText = GameData.wrapText(GameData.getResourceString(17), 131, canvas.uiFont, true);
                }
                if (canvas.helpText == null) {
                    canvas.helpText = GameData.wrapText(canvas.versionText, 131, canvas.uiFont, true);
                }
            }
        }
    }
    private void confirmSelection() {
        switch (selected) {
            case 0: {
                canvas.newGame();
                canvas.scrollOffset = 0;
                GameData.gameState = 0x36;
                canvas.setScreen(canvas.input, (byte) 1, (byte) -1);
                break;
            }
            case 1: {
                if (saveData != null) {
                    canvas.newGame();
                    GameCanvas.loadGame();
                    GameData2.recalcUnitTotals(GameData.player2);
                    GameData.gameState = 0x35;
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
                GameData.player.selectImage = null;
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
                            if (isKeyDown(GameCanvas.keyFire)) {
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
                            } else if (isKeyDown(GameCanvas.keyUp)) {
                                if (selected > 0) {
                                    if (selected - GameData.statusFlag == 0 && GameData.statusFlag > 0) {
                                        GameData.statusFlag--;
                                    }
                                    selected--;
                                }
                            } else if (isKeyDown(GameCanvas.keyDown)) {
                                if (selected < GameData.animTable[0].length - 1) {
                                    if (selected - GameData.statusFlag == 3 && GameData.statusFlag < GameData.animTable[0].length - 4) {
                                        GameData.statusFlag++;
                                    }
                                    selected++;
                                }
                            }
                            break;
                        }
                        case 1: {
                            if (isKeyPressed(GameCanvas.keyUp)) {
                                blinkFrame = 0;
                                choice = 1;
                            } else if (isKeyPressed(GameCanvas.keyDown)) {
                                blinkFrame = 0;
                                choice = 0;
                            } else if (isKeyPressed(GameCanvas.keyFire)) {
                                blinkFrame = 0;
                                if (choice == 0) {
                                    phase = 0;
                                } else {
                                    confirmSelection();
                                }
                            } else if (isKeyPressed(GameCanvas.keyBack)) {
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
                    if (selected - GameData.statusFlag == i1) {
                        colors[0] = 16774510;
                        colors[1] = 16711680;
                    }
                    int i2 = i1 + GameData.statusFlag << 2;
                    GameData.drawOutlinedText(graphics, canvas.helpLabels[i2], 66 + i1 * 33 + 7, 195, 17, colors[0], colors[1]);
                    GameData.drawOutlinedText(graphics, canvas.helpLabels[i2 + 1], 66 + i1 * 33 + 7, 215, 17, colors[0],
                            colors[1]);
                    GameData.drawOutlinedText(graphics, canvas.helpLabels[i2 + 2], 66 + i1 * 33 + 7, 235, 17, colors[0],
                            colors[1]);
                    GameData.drawOutlinedText(graphics, canvas.helpLabels[i2 + 3], 66 + i1 * 33 + 7, 255, 17, colors[0],
                            colors[1]);
                }
                int i3;
                if ((i3 = GameData.frameCounter % 7) > 3) {
                    i3 = 6 - i3;
                }
                if (GameData.statusFlag > 0) {
                    canvas.doorSprite.drawClipped(graphics, 20 - i3, 222, 0, 0, 38, 22, 2);
                }
                if (GameData.statusFlag < 3) {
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
            case 3: {
                canvas.render(graphics);
                canvas.buttonSprites[1].drawAt(graphics, 234, 318, 40);
                if (isKeyDown(GameCanvas.keyBack)) {
                    onEnter((byte) 1);
                    break;
                }
                if (isKeyDown(GameCanvas.keyUp)) {
                    GameData.inBattle = true;
                } else if (isKeyDown(GameCanvas.keyDown)) {
                    GameData.inBattle = false;
                }
                clearInput();
                graphics.setColor(16776960);
                graphics.drawString(GameData.getResourceString(18), 120, 120, 17);
                graphics.setColor(GameData.inBattle ? 16777215 : 8947848);
                graphics.drawString(GameData.getResourceString(19), 100, 180, 17);
                graphics.setColor(GameData.inBattle ? 8947848 : 16777215);
                graphics.drawString(GameData.getResourceString(20), 140, 180, 17);
                break;
            }
            case 4:
            case 5: {
                canvas.render(graphics);
                String[] lines;
                if (state == 5) {
                    lines = canvas.helpText;
                    GameData.drawOutlinedText(graphics, GameData.getResourceString(4), 120, 5, 17, 16776960, 16711680);
                } else {
                    lines = canvas.extraText;
                    GameData.drawOutlinedText(graphics, GameData.getResourceString(3), 120, 5, 17, 16776960, 16711680);
                }
                canvas.drawScrollableList(graphics, lines, 40, 250, GameCanvas.listKeys);
                graphics.setClip(0, 0, 240, 320);
                canvas.buttonSprites[1].drawAt(graphics, 234, 318, 40);
                if (isKeyDown(GameCanvas.keyBack)) {
                    onEnter((byte) 1);
                }
                break;
            }
            case 7: {
                graphics.setClip(0, 0, 240, 320);
                GameCanvas.fillScreen(graphics, 0, null);
                GameData.drawOutlinedText(graphics, "B\u1ea5m OK \u0111\u1ec3 ti\u1ebfp t\u1ee5c", 120, 160, 17, 16777215, 144872);
                if (isKeyPressed(GameCanvas.keyFire)) {
                    onEnter((byte) 1);
                }
            }
        }
    }
}

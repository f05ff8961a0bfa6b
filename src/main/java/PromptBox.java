/*
 * Represents a world object whose sprite, action and data depend on a kind code. Kind 50 shows an
 * icon taken from a LootTable item, and kinds 11 and 13 use the mage sprite with fixed command and
 * parameter arrays. Kind 19 picks its action from the current map and its first parameter. paint
 * draws each kind in its own way and adds prompt text for some of them. When
 * QuestManager.updatePriorities has set questMarker above zero, paint also draws an animated
 * marker above the object.
 */
import javax.microedition.lcdui.Graphics;

public final class PromptBox extends Actor {

    /**
     * Action index given to setAction: the item's iconId for kind 50, a fixed value for kinds 11
     * and 13, and a value worked out from the map for kind 19.
     */
    private int layout;
    private LootTable item = null;
    /**
     * For kinds 50 and 19 this holds the caller's own array reference, so later changes by the
     * caller show up here; kinds 11 and 13 build their own.
     */
    int[] params;
    short[] commands;
    int dialog;
    boolean showConfirm = false;
    /**
     * Written by QuestManager.updatePriorities with the best priority of the quest group whose key
     * equals this kind. Zero hides the marker, and any other value is used as the marker sprite's
     * action index.
     */
    byte questMarker = 0;
    short tries;

    public PromptBox(int px, int py, short effectKind, int[] paramsIn) {
        // Kinds not handled below set only kind and position and never call setSprite or
        // setAction.
        kind = effectKind;
        posX = px;
        posY = py;
        switch (kind) {
            case 50:
                params = paramsIn;
                // Kind 50 needs a non-null paramsIn with at least one element, since params[0] is
                // the item id handed to LootTable.
                item = new LootTable(params[0]);
                layout = item.iconId;
                setSprite(GameData.hero);
                setAction(layout);
                break;

            case 11: {
                // Kinds 11 and 13 ignore paramsIn and fill commands, dialog and params with fixed
                // values.
                commands = new short[]{0, 1, 2, 5, 6};
                dialog = 3;
                params = new int[]{0, 2, 5, 6};
                layout = 1;
                setSprite(GameData.mage);
                setAction(layout);
                break;
            }

            case 19: {
                params = paramsIn;
                int v = 0;
                // The action depends on both map and params[0]. For example, on map 1 params[0] =
                // 1 gives 3, while on map 7 params[0] = 1 gives 2. On map 53 only params[0] = 5
                // gives 1. Any pair that does not match leaves v at 0.
                switch (GameData.mapId) {
                    case 1:
                    case 4:
                    case 55:
                        switch (params[0]) {
                            case 0:
                                v = 2;
                                break;
                            case 1:
                                v = 3;
                                break;
                        }
                        break;
                    case 7:
                    case 14:
                        switch (params[0]) {
                            case 0:
                                v = 3;
                                break;
                            case 1:
                                v = 2;
                                break;
                        }
                        break;
                    case 53:
                        if (params[0] == 5) {
                            v = 1;
                        }
                        break;
                    default:
                        if (params[0] == 1) {
                            v = 1;
                        } else if (params[0] == 3) {
                            v = 1;
                        }
                        break;
                }
                layout = v;
                setSprite(GameData.npcTarget);
                setAction(layout);
                break;
            }

            case 13: {
                commands = new short[]{0, 1, 3, 4, 5, 7};
                dialog = 4;
                params = new int[]{0, 3, 4, 7};
                layout = 13;
                setSprite(GameData.mage);
                setAction(layout);
                break;
            }

            default:
                break;
        }
    }

    // -----------------------------------------------------------------------
    // Render
    // -----------------------------------------------------------------------
    public final void paint(Graphics g2d) {
        int sx = getScreenX();
        int sy = getScreenY();
        switch (kind) {
            case 11:
            case 13:
            {
                paintAll(g2d, sx, sy);
                if (showConfirm) {
                    // The clip is reset to the full 240 by 320 area so that text 70 pixels above
                    // the sprite is not cut off by any earlier clip.
                    g2d.setClip(0, 0, 240, 320);
                    GameData.drawOutlinedText(g2d, "Đến hộp thoại xác nhận",
                            sx, sy - 70, 0x11, 0xffffff, 0x235e8);
                }
                break;
            }
            case 19: {
                // Kind 19 draws only when params[0] is not 2 and actorCount is zero. Otherwise
                // nothing is drawn for it, though the quest marker below can still appear.
                if (params[0] != 2 && GameData.actorCount == 0) {
                    paintAll(g2d, sx, sy);
                    // The prompt appears only when saveData[0] is 1. saveData[1] picks the
                    // message, and values other than 0, 1 and 3 show none. The text sits at fixed
                    // pixel 120,160, not at the object.
                    if (GameData.saveData[0] == 1) {
                        g2d.setClip(0, 0, 240, 320);
                        switch (GameData.saveData[1]) {
                            case 0:
                                GameData.drawOutlinedText(g2d, "Bấm OK để trở lại!",
                                        120, 160, 17, 0xffffff, 0x235e8);
                                break;
                            case 1:
                                GameData.drawOutlinedText(g2d, "Bấm OK để tiếp tu\u0323c!",
                                        120, 160, 17, 0xffffff, 0x235e8);
                                break;
                            case 3:
                                GameData.drawOutlinedText(g2d, "Bấm OK để trở về thủ đô Phong!",
                                        120, 160, 17, 0xffffff, 0x235e8);
                                break;
                        }
                    }
                }
                break;
            }
            default:
                paintAll(g2d, sx, sy);
                break;
        }
        // Track indicator
        if (questMarker > 0) {
            // menuSkills is one shared sprite, so each PromptBox with a marker overwrites its
            // action and frame just before drawing. turnCounter % 8 cycles the frame through 0 to
            // 7.
            GameData.menuSkills.actionIndex = questMarker;
            GameData.menuSkills.frameIndex = GameData.turnCounter % 8;
            // The marker is drawn 80 pixels above the object, or 53 pixels above for kind 11.
            int trackOffsetY = 80;
            if (kind == 11) {
                trackOffsetY = 53; // kind 11: marker thấp hơn
            }
            GameData.menuSkills.paintAll(g2d, sx, sy - trackOffsetY);
        }
    }
}

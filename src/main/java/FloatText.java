/*
 * Builds short-lived popups, either a number or an effect sprite, placed in fixed-point world
 * coordinates. The constructor uses the kind code to choose the start position, lifetime, velocity
 * and text, and several kinds read the position of GameData.player2. paint then draws either the
 * effect sprite (kind 10) or the stored amount as digits. Both go through getScreenX and
 * getScreenY, which turn world units into pixels, subtract the camera offset and, for y, add the
 * vertical shake.
 */
import javax.microedition.lcdui.Graphics;

public final class FloatText {
    /* fixed-point world coordinates (>> 7 for pixels) */
    int x;
    int y;

    // ── state / physics ───────────────────────────────────────────────────────
    byte flagA;
    byte flagB;
    /**
     * Defaults to 6; kinds 4, 5, 6 and 11 raise it to 15 and kind 7 raises it to 25.
     */
    byte lifetime;
    /**
     * Velocity in the same fixed-point units as x and y; only kinds 0 and 1 give ex and ey nonzero
     * values.
     */
    int ex;
    int ey;

    // ── content ───────────────────────────────────────────────────────────────
    byte kind;
    String text = null;
    private int amount;

    // ── optional visual effect ────────────────────────────────────────────────
    AnimatedSprite effect = null;

    // -----------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------
    public FloatText(byte kind, int wx, int wy, int amount, String msg) {
        lifetime = 6;
        flagB = 0;
        text = null;
        ex = 0;
        ey = 0;
        flagA = 0;
        this.kind = kind;
        this.amount = amount;
        x = wx;
        y = wy;

        // Kinds that are not listed keep the caller's wx and wy with lifetime 6, and so does kind
        // 10, which only adds its sprite.
        switch (kind) {
            case 0:
            case 1:
                // random velocity + raised start
                ex = GameData.shiftLeft7(GameData.randomRange(-5, 5));
                // ey is drawn from -5 to -1, so it is never zero or positive. The start is raised
                // by shiftLeft7(15), the same scale that getScreenY undoes with >> 7.
                ey = GameData.shiftLeft7(GameData.randomRange(-5, -1));
                y -= GameData.shiftLeft7(15);
                break;

            case 2:
                // For example, amount 25 gives the text "+ 25".
                text = "+ " + amount + "";
                x = GameData.player2.posX;
                y = GameData.player2.posY - GameData.shiftLeft7(40);
                break;

            case 3:   // dodge
                text = "Tra\u0301nh!";
                y = GameData.player2.posY - GameData.shiftLeft7(20);
                break;

            case 7:   // level-up banner
                text = "Nâng cấp!";
                x = GameData.player2.posX;
                y = GameData.player2.posY - GameData.shiftLeft7(40);
                lifetime = 25;
                break;

            case 4:
            case 6:
                x = GameData.shiftLeft7(10);
                // 40960 >> 7 is 320, so the fixed y sits 70 pixels above that line once the scaled
                // 70 is subtracted. This holds as long as shiftLeft7 is undone by >> 7.
                y = 40960 - GameData.shiftLeft7(70);
                lifetime = 15;
                text = msg;
                break;

            case 5:
            case 11:  // center-screen message
                // Fixed position: 15360 >> 7 = 120 and 20480 >> 7 = 160. The camera is then still
                // subtracted in getScreenX and getScreenY.
                x = 15360;
                y = 20480;
                lifetime = 15;
                text = msg;
                break;

            case 8:
            case 9:
                x = GameData.player2.posX;
                y = GameData.player2.posY - GameData.shiftLeft7(40);
                text = msg;
                break;

            case 10: {  // sprite effect
                // Only kind 10 creates effect, and paint dereferences effect only for kind 10.
                effect = new AnimatedSprite();
                effect.setSprite(GameData.npcs[4]);
                break;
            }

            default:
                break;
        }
        flagA = 1;
    }

    // -----------------------------------------------------------------------
    // Render
    // -----------------------------------------------------------------------
    public final void paint(Graphics g2d, SpriteImage[] digits) {
        switch (kind) {
            case 10: // sparkle — draw effect sprite
                effect.paintAll(g2d, getScreenX(), getScreenY());
                break;

            default: {
                // Every kind except 10 draws the numeric amount, not text, with the digits
                // starting 20 pixels left of the screen x.
                GameData.drawNumber(g2d, digits, amount, getScreenX() - 20, getScreenY(), true);
            }
        }
    }

    // -----------------------------------------------------------------------
    // Internal helpers
    // -----------------------------------------------------------------------
    public final int getScreenX() {
        // Drops the 7 fractional bits and then subtracts the camera; e.g. x = 15360 with cameraX =
        // 0 gives pixel 120.
        return (x >> 7) - GameData.cameraX;
    }

    public final int getScreenY() {
        // Adding shakeY makes the popup move with the vertical screen shake.
        return (y >> 7) - GameData.cameraY + GameData.shakeY;
    }
}

/**
 * Holds a timed effect whose kind sets maxValue and duration. Kind 4 gives 150 and 30, calls
 * EnemyBehavior.fillHistory with GameData.colorTable and player2, and sets GameData.canMove. Kind
 * 5 gives 70 and 28, kind 2 gives 225 and 28, and kind 0 gives 75 and 12. ticksLeft starts at
 * maxValue, and other kinds leave both at 0.
 */
public final class Slot {

    byte active = 0;
    byte kind;
    byte duration;
    short ticksLeft;
    short maxValue;

    // ── constructor ──────────────────────────────────────────────────────────
    public Slot(byte effectType) {
        kind = effectType;
        switch (kind) {
            case 4:
                duration = 30;
                EnemyBehavior.fillHistory(GameData.colorTable, GameData.player2);
                GameData.canMove = true;
                maxValue = 150;
                break;
            case 5:
                maxValue = 70;
                duration = 28;
                break;
            case 2:
                maxValue = 225;
                duration = 28;
                break;
            case 0:
                maxValue = 75;
                duration = 12;
                break;
            default:
                break;
        }
        ticksLeft = maxValue;
        active = 1;
    }
}

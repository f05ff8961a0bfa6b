/**
 * Holds one item's stats, effects and display data in public fields. The constructor sets the id
 * and then passes the object to GameData2.initEquipment; every other field keeps its Java default
 * (zero or null) unless assigned after construction. The exception is affixText, which starts as
 * an empty string.
 */
public final class Equipment {

	public int itemId;

	public byte rarity;

	public int durability;

	public int maxDurability;

	public String affixText = "";

	public int forgeLevel;

	public int requiredLevel;

	public int rank;

	public byte effectType;

	public int effectChance;

	/**
	 * Unlike affixText, this field has no initializer, so it is null until something assigns it.
	 */
	public int[] effectTimer;

	public int effectIcon;

	public byte auraType;

	public int auraChance;

	public int[] auraTimer;

	public int auraIcon;

	public byte elementType;

	public int elementIcon;

	public int strength;

	public int physique;

	public int agility;

	public int luck;

	public int crit;

	public int life;

	public int turns;

	public int evasion;

	public int defense;

	public int attack;

	public int minAttack;

	public int maxAttack;

	public int directAttack;

	public int knockback;

	public int openingAttack;

	public int moveSpeed;

	public int stunResist;

	public int knockdownResist;

	public int blastResist;

	public int extraStat;

	public int weaponReach;

	public int weaponSpeed;

	public int imageIndex;

	public int paletteId;

	public int iconId;

	public byte spriteId;

	public byte mode;

	public Equipment(int itemId) {
		this.itemId = itemId;
		// The id is set before this call, so the id is already in place when the object is passed
		// on.
		GameData2.initEquipment(this);
	}
}

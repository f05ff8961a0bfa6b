/*
 * JUnit tests that hand each scenario method to Emulator.run by name, and the scenarios then drive
 * the game through Frames by stepping frames and pressing keys. Between steps they change GameData
 * and GameData2 directly and then assert on them. The doors scenario clears map 54's monsters and
 * walks through door types 3, 1 and 0 between maps 54, 53 and 55. The returnItem scenario checks
 * that item 174 on the '*' hotkey moves the player from 55 to 53 and is refused on 54 and 53. The
 * saveAndContinue scenario saves a prepared character, kills it and continues from the menu, then
 * compares what is restored.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TravelTest {

	@Test
	public void doorsTakeThePlayerBackForwardAndToTheCapital() throws Throwable {
		Emulator.run(getClass(), "doors");
	}

	@Test
	public void returnItemGoesToTownAndIsRefusedInTownAndStart() throws Throwable {
		Emulator.run(getClass(), "returnItem");
	}

	@Test
	public void continueBringsBackTheSavedGame() throws Throwable {
		Emulator.run(getClass(), "saveAndContinue");
	}

	/** Kills the map's monsters as applyAttack does, closes the story text and waits for the doors. */
	private static void clearMap() {
		closeTexts();
		for (int i = 0; i < GameData.actors.length; i++) {
			Enemy e = GameData.actors[i];
			if (e != null) {
				// Puts the player at the monster's x before killing it, in the same fixed-point
				// units as posX.
				GameData.player2.posX = e.posX;
				e.hp = 0;
				e.setState((byte) -1);
				e.timer = 0;
				// Steps up to 100 frames until the game empties this actor slot; the count keeps
				// the loop from hanging if it never does.
				for (int k = 0; k < 100 && GameData.actors[i] != null; k++)
					Frames.frame();
			}
		}
		assertEquals(0, GameData.actorCount);
	}

	/** Lets the map's story text open and closes it. */
	private static void closeTexts() {
		Frames.frames(2);
		for (int i = 0; i < 50 && Frames.canvas().dialog != null; i++)
			Frames.key(-5);
	}

	/** '*' with item 174 on it is refused here: the player stays, with the item and the popup that says why. */
	private static void refused(int map) {
		closeTexts();
		// Binds item 174 to the first hotkey slot; key code 42 is '*'.
		GameData.hotkeys[0][0] = 174;
		Frames.key(42);
		Frames.frames(3);
		assertEquals(map, GameData.mapId);
		assertFalse(GameData.reloadMap);
		assertEquals(1, GameData.player.inventory.countItem(174));
		boolean popup = false;
		// Scans every popup slot, because the refusal text may sit in any of them.
		for (int i = 0; i < GameData.popups.length; i++)
			popup |= GameData.popups[i] != null && "\u1ede \u0111\u00e2y k s\u1eed d\u1ee5ng Ling Zhu".equals(GameData.popups[i].text);
		assertTrue(popup);
	}

	private static PromptBox standOnDoor(int type) {
		PromptBox door = null;
		for (int i = 0; i < GameData.projectiles.length; i++)
			if (GameData.projectiles[i] != null && GameData.projectiles[i].kind == 19
					&& GameData.projectiles[i].params[0] == type)
				door = GameData.projectiles[i];
		// Throws NullPointerException if no kind-19 projectile carries this type in params[0].
		GameData.player2.posX = door.posX;
		Frames.frames(2);
		return door;
	}

	/** Stands on the door of the type, checks its prompt, presses OK and waits for its map. */
	private static void takeDoor(int type, int map, int x, int y) throws Exception {
		PromptBox door = standOnDoor(type);
		Enemy p = GameData.player2;
		// While the player stands on the door, saveData[0] is 1 and saveData[1] holds the door's
		// type; arrival resets saveData[0] to 0.
		assertEquals(1, GameData.saveData[0]);
		assertEquals(type, GameData.saveData[1]);
		assertTrue(door.showConfirm);
		Frames.key(-5);
		Frames.until(Frames.canvas().input, 1);
		assertEquals(map, GameData.mapId);
		// Arrival snaps to the centre of a 24-pixel tile, and posX >> 7 turns fixed point into
		// pixels: x 96 gives 4*24+12 = 108, x 600 gives 612.
		assertEquals(x / 24 * 24 + 12, p.posX >> 7);
		assertEquals(y / 24 * 24 + 12, p.posY >> 7);
		assertEquals(0, GameData.saveData[0]);
	}

	public static void doors() throws Exception {
		Frames.play(54);
		clearMap();
		takeDoor(3, 53, 96, 252);
		Frames.key(-5); // OK on the first frame after arriving
		// Waits up to 100 frames for state2 to reach 1, which shows that the OK pressed on the
		// arrival frame was not lost.
		for (int i = 0; i < 100 && GameData.player2.state2 != 1; i++)
			Frames.frame();
		assertEquals(1, GameData.player2.state2);
		takeDoor(1, 55, 96, 252);
		// On map 55 the monsters still live, so the type-1 door shows no prompt and does not set
		// saveData[0].
		assertFalse(standOnDoor(1).showConfirm); // no door while monsters live
		assertEquals(0, GameData.saveData[0]);
		clearMap();
		takeDoor(0, 53, 600, 252);
		// Coming back through door 0 leaves lootX and spawnX at -1.
		assertEquals(-1, GameData.lootX);
		assertEquals(-1, GameData.spawnX);
	}

	public static void returnItem() throws Exception {
		Frames.play(54);
		GameData.player.inventory.add(new LootTable(174));
		refused(54);
		Frames.play(55);
		GameData.player.inventory.add(new LootTable(174));
		// On map 55 the same hotkey is accepted; the player lands on map 53 at exactly pixel 96,
		// not at a tile centre.
		Frames.key(42);
		Frames.until(Frames.canvas().input, 1);
		assertEquals(53, GameData.mapId);
		assertEquals(96, GameData.player2.posX >> 7);
		refused(53);
	}

	public static void saveAndContinue() throws Exception {
		Enemy p = Frames.play(53);
		GameData2.gold = 4321;
		GameData2.level = 7;
		GameData2.exp = 55;
		GameData2.expToLevel = 700;
		GameData2.baseHealth = 60;
		GameData2.baseStrength = 30;
		GameData2.baseSpeed = 12;
		GameData2.baseLuck = 9;
		GameData2.recalcUnitTotals(p);
		p.hp = p.maxHp - 3;
		CharacterMenu m = GameData.player;
		m.inventory.add(new LootTable(160));
		m.inventory.add(new LootTable(160));
		LootTable sword = new LootTable(112);
		GameData.upgradeItem(sword);
		sword.equip.durability -= 17;
		m.inventory.add(sword);
		LootTable weapon = m.getEquipped(0);
		weapon.equip.forgeLevel = 2;
		weapon.equip.durability = 33;
		QuestManager.refreshGroup(11);
		m.questLog.start(0);
		QuestData q = quest();
		q.progress[0] = 1;
		// Snapshots the values that need the game's own rules (derived stats, quest state) so they
		// can be compared after reloading.
		int hp = p.hp, maxHp = p.maxHp, attack = p.attack, qState = q.state, qCurrent = q.current;
		Equipment w = weapon.equip, a = m.getEquipped(3).equip, s = sword.equip;
		// storage is private in CharacterMenu, so the test reads it by reflection, here and again
		// after the reload.
		java.lang.reflect.Field f = CharacterMenu.class.getDeclaredField("storage");
		f.setAccessible(true);
		ItemStorage storage = (ItemStorage) f.get(m);
		storage.replaceBag(16, 0);
		storage.add(new LootTable(175));
		GameData.storageLevel = 1;
		GameCanvas.saveGame();

		// Zero hp kills the player and leads to the splash screen; the two OK presses then move
		// through the hud and continue the saved game.
		p.hp = 0;
		Frames.until(Frames.canvas().splashScreen, 4);
		Frames.frames(5);
		Frames.key(-5);
		Frames.until(Frames.canvas().hud, 1);
		Frames.key(-5);
		Frames.until(Frames.canvas().input, 1);
		// The player objects are fetched again, since continuing may replace them.
		p = GameData.player2;
		m = GameData.player;
		assertEquals(53, GameData.mapId);
		assertEquals(hp, p.hp);
		assertEquals(maxHp, p.maxHp);
		assertEquals(attack, p.attack);
		assertEquals(4321, GameData2.gold);
		assertEquals(7, GameData2.level);
		assertEquals(55, GameData2.exp);
		assertEquals(700, GameData2.expToLevel);
		// Only the sum of the four base stats is checked.
		assertEquals(60 + 30 + 12 + 9, GameData2.baseHealth + GameData2.baseStrength + GameData2.baseSpeed + GameData2.baseLuck);
		assertEquals(2, m.inventory.countItem(160));
		assertEquals(177, m.inventory.bags[0].bagItem.typeId);
		// The first bag's capacity must equal the count of the item it was made from.
		assertEquals(m.inventory.bags[0].bagItem.count, m.inventory.bags[0].capacity);
		assertSame(w, m.getEquipped(0).equip);
		assertSame(a, m.getEquipped(3).equip);
		assertEquals(1, m.inventory.countItem(112));
		for (int i = 0; i < m.inventory.bags[0].capacity; i++)
			if (m.inventory.bags[0].items[i] != null && m.inventory.bags[0].items[i].typeId == 112)
				assertSame(s, m.inventory.bags[0].items[i].equip);
		storage = (ItemStorage) f.get(m);
		assertEquals(16, storage.bags[0].capacity);
		assertEquals(1, storage.countItem(175));
		assertEquals(1, GameData.storageLevel);
		assertEquals(1, QuestManager.countList(1));
		q = quest();
		assertEquals(qState, q.state);
		assertEquals(qCurrent, q.current);
		assertEquals(1, q.progress[0]);
	}

	/** The quest the player has taken. */
	private static QuestData quest() {
		for (int i = 0; i < QuestManager.quests.length; i++)
			if (QuestManager.quests[i] != null && QuestManager.quests[i].entryId == QuestManager.getValue(0, 1))
				return QuestManager.quests[i];
		return null;
	}

	/** The fields a roll or the game changes, the same in both. */
	private static void assertSame(Equipment a, Equipment b) {
		assertEquals(a.itemId, b.itemId);
		assertEquals(a.rarity, b.rarity);
		assertEquals(a.durability, b.durability);
		assertEquals(a.maxDurability, b.maxDurability);
		assertEquals(a.affixText, b.affixText);
		assertEquals(a.forgeLevel, b.forgeLevel);
		assertEquals(a.effectType, b.effectType);
		assertEquals(a.auraType, b.auraType);
		assertEquals(a.elementType, b.elementType);
		assertEquals(a.elementIcon, b.elementIcon);
		assertEquals(a.attack, b.attack);
		assertEquals(a.defense, b.defense);
		assertEquals(a.luck, b.luck);
		assertEquals(a.crit, b.crit);
		assertEquals(a.life, b.life);
		assertEquals(a.turns, b.turns);
		assertEquals(a.physique, b.physique);
		assertEquals(a.directAttack, b.directAttack);
		assertEquals(a.knockback, b.knockback);
		assertEquals(a.openingAttack, b.openingAttack);
	}
}

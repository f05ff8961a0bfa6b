/*
 * Exercises the town NPCs' service menus by key presses and checks gold, items, messages and saved
 * data after each action. Every scenario starts with npc, which begins a new game in map 53, puts
 * the player on the NPC at x 360 or 480, opens its command menu and moves the cursor down to a
 * command. yes and dismiss answer the confirmation and message boxes CharacterMenu raises, forge
 * swaps GameData's private Random so the forge outcome is fixed, and field, get and str read
 * CharacterMenu's private state by reflection. Scenarios run through Emulator.run in the MIDlet's
 * class loader and share its static game state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** NPC services in the town (map 53): NPC 11 {chat, quests, store, storage, expand}, NPC 13 {chat, quests, forge, repair all, storage, save}. */
public class ServicesTest {

	@Test
	public void menuChatQuestsAndBack() throws Throwable {
		Emulator.run(getClass(), "menu");
	}

	@Test
	public void storeSellsForATenthAndBuysWithGold() throws Throwable {
		Emulator.run(getClass(), "store");
	}

	@Test
	public void forgeFailsSucceedsOrDestroysByTheRoll() throws Throwable {
		Emulator.run(getClass(), "forge");
	}

	@Test
	public void refusalsGiveTheirMessages() throws Throwable {
		Emulator.run(getClass(), "refusals");
	}

	@Test
	public void repairOneInTheForgeAndRepairAll() throws Throwable {
		Emulator.run(getClass(), "repair");
	}

	@Test
	public void storageDepositWithdrawAndExpand() throws Throwable {
		Emulator.run(getClass(), "storage");
	}

	@Test
	public void saveFromTheMenuThenLoad() throws Throwable {
		Emulator.run(getClass(), "save");
	}

	public static void menu() throws Exception {
		CharacterMenu m = npc(480, 0);
		assertEquals(13, GameData.currentNpc.kind);
		// Command 0 is chat, which opens dialog "4"; up to 20 OKs page it closed.
		Frames.key(-5);
		assertEquals("4", GameData.dialogName);
		Frames.frames(2);
		assertNotNull(Frames.canvas().dialog);
		for (int i = 0; i < 20 && Frames.canvas().dialog != null; i++)
			Frames.key(-5);
		assertNull(Frames.canvas().dialog);
		Frames.frame();
		Frames.key(-5);
		Frames.key(-2);
		Frames.key(-5);
		// Down and fire open the quest list, which is mode 3.
		assertEquals(3, get(m, "mode"));
		Frames.key(-7);
		Frames.frame();
		int x = GameData.player2.posX;
		// After leaving, the right key moves the player, showing control is back on the map.
		Frames.key(-4);
		assertTrue(GameData.player2.posX > x);
	}

	public static void store() throws Exception {
		CharacterMenu m = npc(360, 2);
		Frames.key(-5);
		// Command 2 of NPC 11 opens the store, mode 1.
		assertEquals(1, get(m, "mode"));
		m.inventory.add(new LootTable(175));
		GameData2.gold = 1000;
		Frames.key(-5);
		Frames.key(-5);
		yes();
		// Selling one Trụ raises gold from 1000 to 1080, a gain of 80.
		assertEquals(1080, GameData2.gold);
		assertEquals(0, m.inventory.countItem(175));
		Frames.key(-1);
		Frames.key(-5);
		Frames.key(-5);
		yes();
		// Buying item 160 costs 500: 1080 falls to 580.
		assertEquals(580, GameData2.gold);
		assertEquals(1, m.inventory.countItem(160));
		assertEquals(0, m.stash.countItem(160));
		for (int i = 0; i < 4; i++)
			Frames.key(-4);
		Frames.key(-5);
		Frames.key(-5);
		yes();
		// Four rights reach item 174, whose purchase leaves gold at 580.
		assertEquals(580, GameData2.gold);
		assertEquals(1, m.inventory.countItem(174));
	}

	public static void forge() throws Exception {
		LootTable w = forgeMenu(3000, 4);
		int attack = w.equip.attack;
		try {
			// The record store is dropped first, ignoring failure when it does not exist, so the
			// saveRecord check after the failed forge starts from nothing.
			RecordStore.deleteRecordStore("save");
		} catch (Exception e) {
		}
		forge(10);
		assertEquals("Gi\u1ea3 m\u1ea1o th\u1ea5t b\u1ea1i", str("message"));
		assertEquals(0, w.equip.forgeLevel);
		// The failed forge still costs 1000 gold (3000 to 2000) and one Trụ (4 to 3).
		assertEquals(2000, GameData2.gold);
		assertEquals(3, GameData.player.inventory.countItem(175));
		assertNotNull(GameData.saveRecord(true, null, "save"));
		forge(50);
		assertEquals("Gi\u1ea3 m\u1ea1o th\u00e0nh c\u00f4ng", str("message"));
		assertEquals(1, w.equip.forgeLevel);
		// Success raises attack by a tenth in integer steps, for example 55 becomes 60.
		assertEquals(attack + attack / 10, w.equip.attack);
		assertEquals(1000, GameData2.gold);
		GameData2.gold = 2000;
		// Gold is topped up so the roll of 4 reaches the destroying outcome rather than a refusal.
		forge(4);
		assertEquals("H\u00e0ng ho\u00e1 ho\u0309ng", str("message"));
		// A destroyed weapon empties backpack slot 0 and no Trụ remain.
		assertNull(GameData.player.inventory.bags[0].items[0]);
		assertEquals(0, GameData.player.inventory.countItem(175));
	}

	public static void refusals() throws Exception {
		LootTable w = forgeMenu(999, 1);
		Frames.key(-5);
		Frames.key(-5);
		// 999 gold is one short of the 1000 the message asks for.
		assertEquals("B\u1ea1n \u0111\u1ee7 ti\u1ec1n, b\u1ea1n c\u1ea7n1000V\u00e0ng", str("message"));
		GameData2.gold = 1000;
		GameData.player.inventory.removeItem(175, 1);
		dismiss();
		Frames.key(-5);
		Frames.key(-5);
		assertEquals("Spar ma thu\u1eadt k \u0111\u1ee7, c\u1ea7n1ATru\u0323", str("message"));
		// Gold and material now suffice, so only the forge level can refuse.
		w.equip.forgeLevel = 5;
		dismiss();
		Frames.key(-5);
		Frames.key(-5);
		assertEquals("Gi\u1ea3 m\u1ea1o m\u1ee9c cao nh\u1ea5t", str("message"));
		CharacterMenu m = npc(360, 2);
		Frames.key(-5);
		Frames.key(-1);
		Frames.key(-5);
		Frames.key(-5);
		assertEquals("B\u1ea1n \u0111\u1ee7 ti\u1ec1n", str("message"));
		// Eighteen weapons are added so the purchase has no backpack room.
		for (int i = 0; i < 18; i++)
			m.inventory.add(new LootTable(108));
		GameData2.gold = 1000;
		dismiss();
		Frames.key(-5);
		Frames.key(-5);
		yes();
		assertEquals("Ba l\u00f4 thi\u1ebfu ch\u00f4\u0303", str("message"));
		// The refused purchase keeps all 1000 gold.
		assertEquals(1000, GameData2.gold);
	}

	public static void repair() throws Exception {
		LootTable w = forgeMenu(1000, 0);
		w.equip.durability = 0;
		// The price is read from the bag before repair, since restoring durability would change
		// it.
		int cost = GameData.player.inventory.bags[0].durabilityPenalty(0);
		Frames.key(-5);
		Frames.key(-2);
		Frames.key(-5);
		assertEquals("C\u1ea7n" + cost + "V\u00e0ng", str("prompt"));
		yes();
		assertEquals(w.equip.maxDurability, w.equip.durability);
		assertEquals(1000 - cost, GameData2.gold);
		CharacterMenu m = npc(480, 3);
		LootTable worn = new LootTable(108), held = m.getEquipped(0);
		m.inventory.add(worn);
		worn.equip.durability = held.equip.durability = 1;
		// Repair all charges both the backpack slot and the equipped weapon, so its price is the
		// sum of both penalties.
		cost = m.inventory.bags[0].durabilityPenalty(0) + m.equipment.bags[0].durabilityPenalty(0);
		GameData2.gold = 1000;
		Frames.key(-5);
		assertEquals("C\u1ea7n" + cost + "V\u00e0ng", str("prompt"));
		yes();
		assertEquals("S\u1eeda ho\u00e0n t\u1ea5t", str("message"));
		assertEquals(1000 - cost, GameData2.gold);
		assertEquals(worn.equip.maxDurability, worn.equip.durability);
		assertEquals(held.equip.maxDurability, held.equip.durability);
	}

	public static void storage() throws Exception {
		CharacterMenu m = npc(360, 3);
		Frames.key(-5);
		// Command 3 of NPC 11 opens storage, mode 4.
		assertEquals(4, get(m, "mode"));
		ItemStorage storage = (ItemStorage) field(m, "storage");
		m.inventory.addItems(new LootTable(175), 5);
		Frames.key(-5);
		Frames.key(-5);
		Frames.frame();
		// OK twice deposits all five Trụ as one stack.
		assertEquals(5, storage.countItem(175));
		assertEquals(0, m.inventory.countItem(175));
		Frames.key(-1);
		Frames.key(-5);
		Frames.key(-5);
		Frames.frame();
		assertEquals(0, storage.countItem(175));
		assertEquals(5, m.inventory.countItem(175));
		m = npc(360, 4);
		GameData2.gold = 2500;
		Frames.key(-5);
		yes();
		assertEquals("M\u1edf r\u1ed9ng th\u00e0nh c\u00f4ng", str("message"));
		// Expanding costs 2000: 2500 falls to 500.
		assertEquals(500, GameData2.gold);
		assertEquals(1, GameData.storageLevel);
		assertEquals(10 + GameData.storageExpansions[0][0], storage.bags[0].capacity);
		// back to 10 slots: the item in the last slot moves to a free one
		InventoryBag bag = storage.bags[0];
		bag.items[bag.capacity - 1] = new LootTable(175);
		bag.counts[bag.capacity - 1] = 2;
		bag.itemCount++;
		// Shrinking back to 10 slots keeps the item from the dropped slot with its count of 2.
		storage.replaceBag(10, 0);
		assertEquals(2, storage.countItem(175));
	}

	public static void save() throws Exception {
		CharacterMenu m = npc(480, 5);
		ItemStorage storage = (ItemStorage) field(m, "storage");
		GameData2.gold = 1234;
		GameData.storageLevel = 2;
		// Level 2 and 22 slots are set by hand so loading must restore values a new game would not
		// have.
		storage.replaceBag(22, 0);
		storage.add(new LootTable(175));
		m.inventory.add(new LootTable(160));
		Frames.key(-5);
		assertEquals("L\u01b0u th\u00e0nh c\u00f4ng", str("message"));
		// newGame clears the state, so everything asserted next comes from loadGame.
		Frames.canvas().newGame();
		assertTrue(GameCanvas.loadGame());
		assertEquals(1234, GameData2.gold);
		assertEquals(2, GameData.storageLevel);
		assertEquals(22, storage.bags[0].capacity);
		assertEquals(1, storage.countItem(175));
		assertEquals(1, m.inventory.countItem(160));
		assertFalse(m.isFinished());
	}

	/** A new game in the town; the player walks onto the NPC at x, OK opens its command menu; the cursor goes down. */
	static CharacterMenu npc(int x, int down) throws Exception {
		Frames.play(53);
		// Positions are fixed-point; shiftLeft7 turns the pixel x into the player's coordinate.
		GameData.player2.posX = GameData.shiftLeft7(x);
		Frames.frame();
		// One frame on the NPC makes it offer its confirmation.
		assertTrue(GameData.currentNpc.showConfirm);
		Frames.key(-5);
		CharacterMenu m = GameData.player;
		assertEquals(5, get(m, "mode"));
		// x 360 is NPC 11 and any other x here NPC 13.
		assertEquals(x == 360 ? 11 : 13, GameData.currentNpc.kind);
		for (int i = 0; i < down; i++)
			Frames.key(-2);
		return m;
	}

	/** The forge of NPC 13 with gold, a weapon in the first backpack slot and material 175. */
	static LootTable forgeMenu(int gold, int material) throws Exception {
		CharacterMenu m = npc(480, 2);
		// Command 2 of NPC 13 opens the forge, mode 2.
		Frames.key(-5);
		assertEquals(2, get(m, "mode"));
		LootTable w = new LootTable(108);
		// The weapon is added before the material, so on the fresh backpack it takes slot 0, the
		// slot forge works on.
		m.inventory.add(w);
		m.inventory.addItems(new LootTable(175), material);
		GameData2.gold = gold;
		return w;
	}

	/** Forges the first backpack slot with the random roll fixed. */
	static void forge(final int roll) throws Exception {
		Field f = GameData.class.getDeclaredField("random");
		f.setAccessible(true);
		Object random = f.get(null);
		// Only nextInt() is overridden, so every draw through it returns roll while other Random
		// methods behave normally.
		f.set(null, new Random() {
			public int nextInt() {
				return roll;
			}
		});
		try {
			dismiss();
			Frames.key(-5);
			Frames.key(-5);
			yes();
		} finally {
			// The original generator is put back even when a step throws, so later scenarios are
			// not left with the fixed roll.
			f.set(null, random);
		}
	}

	/** Closes the message box that is showing, if any. */
	static void dismiss() throws Exception {
		// subMode 5 is the message box; it takes eight frames before OK closes it.
		if (get(GameData.player, "subMode") == 5) {
			Frames.frames(8);
			Frames.key(-5);
		}
	}

	/** Left onto the yes button, OK, and the frame that runs the action. */
	static void yes() {
		Frames.key(-3);
		Frames.key(-5);
		Frames.frame();
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static int get(Object o, String name) throws Exception {
		// Going through Number accepts byte, short or int fields alike.
		return ((Number) field(o, name)).intValue();
	}

	static String str(String name) throws Exception {
		return (String) field(GameData.player, name);
	}
}

/*
 * Drives the character menu's backpack through real key presses and checks equipping, the level
 * refusal, unequipping, viewing, using, discarding, moving, pickup and hotkeys. Each JUnit method
 * only names a scenario for Emulator.run, which calls that static method inside the MIDlet's class
 * loader, so all scenarios share the running game's static state. Each scenario starts with
 * Frames.play, mostly through bag, then presses key codes (-5 OK, -6 and -7 soft keys, -1 to -4
 * directions) and reads private fields by reflection to check the outcome.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class ItemsTest {

	@Test
	public void softKeysOpenAndCloseTheCharacterMenu() throws Throwable {
		Emulator.run(getClass(), "openClose");
	}

	@Test
	public void equippingAWeaponChangesAttack() throws Throwable {
		Emulator.run(getClass(), "equip");
	}

	@Test
	public void equippingBelowTheRequiredLevelIsRefused() throws Throwable {
		Emulator.run(getClass(), "levelRefused");
	}

	@Test
	public void unequipFromALinkedGridReturnsTheItem() throws Throwable {
		Emulator.run(getClass(), "unequip");
	}

	@Test
	public void viewShowsTheItemText() throws Throwable {
		Emulator.run(getClass(), "view");
	}

	@Test
	public void potionHealsAndIsUsedUp() throws Throwable {
		Emulator.run(getClass(), "potion");
	}

	@Test
	public void discardEmptiesTheSlot() throws Throwable {
		Emulator.run(getClass(), "discard");
	}

	@Test
	public void moveMergesUpToTheStackLimitAndSwapsOtherwise() throws Throwable {
		Emulator.run(getClass(), "move");
	}

	@Test
	public void pickupIntoAFullBackpackIsRefused() throws Throwable {
		Emulator.run(getClass(), "pickup");
	}

	@Test
	public void hotkeyUsesItsItem() throws Throwable {
		Emulator.run(getClass(), "hotkey");
	}

	/**
	 * getDeclaredField looks only at the object's own class, so a field inherited from a
	 * superclass would throw NoSuchFieldException here.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static boolean menuOpen() throws Exception {
		// Frames.canvas() stops the game's own loop first, so the flag is read between frames that
		// only the test draws.
		return ((Boolean) field(Frames.canvas().input, "menuOpen")).booleanValue();
	}

	/** A new game in the town with the given items in the first backpack slots. */
	static InventoryBag bag(int... ids) throws Exception {
		// Map 53 is the town, which every scenario in this class uses.
		Frames.play(53);
		InventoryBag bag = GameData.player.inventory.bags[0];
		for (int i = 0; i < ids.length; i++) {
			// Slots are written directly, one item each, without going through the inventory's add
			// logic.
			bag.items[i] = new LootTable(ids[i]);
			bag.counts[i] = 1;
		}
		// The count is set to match the filled slots; with no ids, as in unequip and pickup, it
		// becomes 0.
		bag.itemCount = (short) ids.length;
		return bag;
	}

	/** Opens the menu, goes to the backpack tab and focuses its first slot. */
	static void backpack() {
		Frames.key(-6);
		Frames.key(-4);
		Frames.key(-5);
	}

	static void keys(int... codes) {
		// Each Frames.key presses, draws one frame, then releases, so every code gets its own
		// frame.
		for (int i = 0; i < codes.length; i++)
			Frames.key(codes[i]);
	}

	public static void openClose() throws Exception {
		Frames.play(53);
		Frames.key(-6);
		assertTrue(menuOpen());
		assertNotNull(GameData.player.rectImage);
		// The right soft key closes the menu, which also clears rectImage and leaves the screen in
		// state 1.
		Frames.key(-7);
		assertFalse(menuOpen());
		assertNull(GameData.player.rectImage);
		assertEquals(1, Frames.canvas().input.state);
		// With the menu already closed, the same key moves the in-game screen to state 7 instead,
		// and the final OK is pressed there.
		Frames.key(-7);
		assertEquals(7, Frames.canvas().input.state);
		Frames.key(-5);
	}

	public static void equip() throws Exception {
		InventoryBag bag = bag(108);
		Enemy p = GameData.player2;
		LootTable old = GameData.player.getEquipped(0);
		LootTable sword = bag.items[0];
		// The sword is made exactly 77 stronger than the equipped weapon, so the attack difference
		// after equipping is exactly 77.
		sword.equip.attack = old.equip.attack + 77;
		sword.equip.strength = old.equip.strength; // rolled affixes that also count
		// Both weapons get the same element so any element-based part of attack cancels out.
		old.equip.elementType = sword.equip.elementType = -3;
		// Totals are recomputed after editing the equipped weapon, otherwise the baseline attack
		// would not reflect the change.
		GameData2.recalcUnitTotals(p);
		int attack = p.attack;
		backpack();
		keys(-5, -5, -5); // action list, Equip, slot 0
		// The equip itself runs on a frame after the key, as yes() in ServicesTest also needs.
		Frames.frame();
		assertSame(sword, GameData.player.getEquipped(0));
		// Equipping swaps: the previous weapon lands in the backpack slot the sword came from.
		assertSame(old, bag.items[0]);
		assertEquals(attack + 77, p.attack);
		keys(-7, -7);
		assertFalse(menuOpen());
	}

	public static void levelRefused() throws Exception {
		InventoryBag bag = bag(108, 144);
		// Both items need level 2; the scenario expects the new game's player to be below it, so
		// both equips are refused.
		bag.items[0].equip.requiredLevel = 2;
		bag.items[1].equip.requiredLevel = 2;
		LootTable sword = GameData.player.getEquipped(0);
		LootTable armour = GameData.player.getEquipped(3);
		backpack();
		keys(-5, -5); // weapon: action list, Equip
		assertEquals("C\u1ea7n2C\u1ea5p thi\u1ebft b\u1ecb", field(GameData.player, "message"));
		// Eight frames pass before the OK that closes the message, as ServicesTest.dismiss also
		// does.
		Frames.frames(8);
		keys(-5, -4, -5, -5); // close the message, armour: action list, Equip
		Frames.frame();
		assertEquals("C\u1ea7n2C\u1ea5p thi\u1ebft b\u1ecb", field(GameData.player, "message"));
		assertSame(sword, GameData.player.getEquipped(0));
		assertSame(armour, GameData.player.getEquipped(3));
		assertEquals(108, bag.items[0].typeId);
		assertEquals(144, bag.items[1].typeId);
	}

	public static void unequip() throws Exception {
		InventoryBag bag = bag();
		Enemy p = GameData.player2;
		LootTable armour = GameData.player.getEquipped(4);
		// Physique is zeroed so removing the armour lowers defense by exactly its 50 and nothing
		// else.
		armour.equip.defense = 50;
		armour.equip.physique = 0;
		GameData2.recalcUnitTotals(p);
		int defense = p.defense;
		backpack();
		keys(-1, -5, -5); // up into the linked slot 4, action list, Unequip
		Frames.frame();
		assertNull(GameData.player.getEquipped(4));
		assertSame(armour, bag.items[0]);
		// Unequipping recalculates totals on its own; no explicit recalcUnitTotals call is made
		// here.
		assertEquals(defense - 50, p.defense);
	}

	public static void view() throws Exception {
		InventoryBag bag = bag(108);
		backpack();
		keys(-5, -2, -5); // action list, View
		String[] lines = (String[]) field(GameData.player, "descLines");
		String text = "";
		for (int i = 0; i < lines.length; i++)
			text += lines[i];
		assertTrue(text.startsWith("T\u1ea5n c\u00f4ng +" + bag.items[0].equip.attack)); // stats, then "Mô tả:"
		assertTrue(text.indexOf("M\u00f4 t\u1ea3:") > 0);
		Frames.key(-7);
		// The right soft key leaves the view and returns the menu to subMode 0.
		assertEquals((byte) 0, field(GameData.player, "subMode"));
	}

	public static void potion() throws Exception {
		InventoryBag bag = bag(160);
		bag.counts[0] = 2;
		Enemy p = GameData.player2;
		p.hp = 1;
		backpack();
		keys(-5, -5); // action list, Use
		Frames.frame();
		// Starting from 1 life, the expected life is 1001, or maxHp when that is lower; one of the
		// two potions is used.
		assertEquals(Math.min(1001, p.maxHp), p.hp);
		assertEquals(1, bag.counts[0]);
		p.hp = p.maxHp;
		keys(-5, -5);
		Frames.frame();
		// Using a potion at full life leaves the stack untouched.
		assertEquals(1, bag.counts[0]); // full life: kept
	}

	public static void discard() throws Exception {
		InventoryBag bag = bag(108);
		backpack();
		keys(-5, -2, -2, -2, -5); // action list, down to Discard
		// OK on the default answer keeps the item; the second run moves left to the other answer
		// first.
		keys(-5); // "no"
		Frames.frame();
		assertEquals(108, bag.items[0].typeId);
		keys(-5, -2, -2, -2, -5, -3, -5); // "yes"
		Frames.frame();
		assertNull(bag.items[0]);
		assertEquals(0, bag.itemCount);
	}

	public static void move() throws Exception {
		InventoryBag bag = bag(160, 160, 108);
		bag.counts[0] = 15;
		bag.counts[1] = 10;
		backpack();
		keys(-5, -2, -2, -2, -5); // Move marks slot 0
		keys(-4, -5); // onto slot 1: merge to the limit
		Frames.frame();
		// 15 onto 10 gives 25, above the limit of 20 expected here, so slot 1 gets 20 and 5 stay
		// in slot 0.
		assertEquals(20, bag.counts[1]);
		assertEquals(5, bag.counts[0]);
		LootTable sword = bag.items[2];
		LootTable potions = bag.items[0];
		// Left returns the cursor from slot 1 to slot 0 before marking it again.
		keys(-3, -5, -2, -2, -2, -5); // mark slot 0 again
		keys(-4, -4, -5); // onto the sword: swap
		Frames.frame();
		assertSame(sword, bag.items[0]);
		assertSame(potions, bag.items[2]);
		// A swap moves the whole stack, so the potions keep their count of 5 in slot 2.
		assertEquals(5, bag.counts[2]);
	}

	public static void pickup() throws Exception {
		InventoryBag bag = bag();
		// bag() left itemCount at 0, so each of the capacity adds must succeed and the backpack
		// ends exactly full.
		for (int i = 0; i < bag.capacity; i++)
			assertTrue(GameData.player.inventory.add(new LootTable(108)));
		Enemy p = GameData.player2;
		// Positions are fixed-point with 7 fraction bits, so shifting right by 7 drops the drop at
		// the player's own spot.
		GameData.addProjectile(p.posX >> 7, p.posY >> 7, (short) 50, new int[] { 160 });
		// The projectile just added sits one below the next free slot index.
		PromptBox box = GameData.projectiles[GameData.projectileSlot - 1];
		Frames.frames(5);
		assertFalse(box.showConfirm);
		assertEquals(0, GameData.player.inventory.countItem(160));
		assertTrue(popup("Ba l\u00f4 \u0111\u1ea7y"));
		// Taking the only weapon out of slot 0 frees room, so the waiting drop can now be
		// collected.
		bag.reduceCount(0, 1);
		for (int i = 0; i < 60 && box.state != -2; i++)
			Frames.frame(); // flies to the backpack
		assertEquals(1, GameData.player.inventory.countItem(160));
		assertEquals(-2, box.state);
		assertTrue(popup("Nh\u1eadn " + GameData.getItemName((short) 160)));
	}

	static boolean popup(String text) {
		// Null slots are skipped and text must match exactly.
		for (int i = 0; i < GameData.popups.length; i++)
			if (GameData.popups[i] != null && text.equals(GameData.popups[i].text))
				return true;
		return false;
	}

	public static void hotkey() throws Exception {
		InventoryBag bag = bag(160);
		bag.counts[0] = 2;
		Enemy p = GameData.player2;
		p.hp = 1;
		backpack();
		keys(-5, -2, -5, -5); // action list, Hotkey, '*'
		Frames.frame();
		keys(-7, -7);
		assertFalse(menuOpen());
		// Clearing the '#' binding makes the first press a no-op, so life must stay 1.
		GameData.hotkeys[1][0] = 0; // nothing on '#'
		GameCanvas c = Frames.canvas();
		// 35 and 42 are the ASCII codes of '#' and '*'; the step of 7 visits just these two.
		for (int key = 35; key <= 42; key += 7) { // '#', then '*', each released before the frame
			c.keyPressed(key);
			c.keyReleased(key);
			Frames.frame();
			assertEquals(key == 35 ? 1 : Math.min(1001, p.maxHp), p.hp);
		}
		// Only the '*' press used a potion, so one of the two remains.
		assertEquals(1, bag.counts[0]);
	}
}

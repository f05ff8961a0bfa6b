/*
 * Plays quests in the town through the NPC menus and checks QuestManager after each step:
 * accepting, progress by pickups and by buying, handing in with its reward, refusal when the
 * backpack is full, abandoning, condition-gated counting, and persistence across save and load.
 * Each JUnit method runs its scenario in the MIDlet's class loader through Emulator.run, so
 * QuestManager's static lists persist between scenarios until Frames.play starts a new game.
 * questPage walks onto an NPC and opens a quest entry, and closeDialog pages away the story text
 * that accepting or handing in opens.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuestsTest {

	@Test
	public void acceptAdvanceHandIn() throws Throwable {
		Emulator.run(getClass(), "acceptAdvanceHandInScenario");
	}

	@Test
	public void buyingGoalItemsAdvances() throws Throwable {
		Emulator.run(getClass(), "buyScenario");
	}

	@Test
	public void handInRefusedWhenBackpackFull() throws Throwable {
		Emulator.run(getClass(), "backpackFullScenario");
	}

	@Test
	public void abandonAfterConfirmation() throws Throwable {
		Emulator.run(getClass(), "abandonScenario");
	}

	@Test
	public void requirementHeldBackByItemAndMapConditions() throws Throwable {
		Emulator.run(getClass(), "conditionsScenario");
	}

	@Test
	public void questStateSurvivesSaveAndLoad() throws Throwable {
		Emulator.run(getClass(), "saveLoadScenario");
	}

	/** Stands by the NPC at x and opens its quest list's entry n: fire (commands), down + fire (Quests), down n times, fire. */
	static PromptBox questPage(int x, int n) {
		// Two frames let the game notice the NPC under the player before currentNpc is read.
		GameData.player2.posX = GameData.shiftLeft7(x);
		Frames.frames(2);
		// The NPC is captured before the menu keys, so its questMarker can be checked after accept
		// or hand-in.
		PromptBox npc = GameData.currentNpc;
		Frames.key(-5);
		Frames.key(-2);
		Frames.key(-5);
		for (int i = 0; i < n; i++)
			Frames.key(-2);
		Frames.key(-5);
		return npc;
	}

	static Object field(String name) throws Exception {
		// Fields are looked up on CharacterMenu itself and always read from GameData.player.
		java.lang.reflect.Field f = CharacterMenu.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(GameData.player);
	}

	/** The quest page's lines, as CharacterMenu wrapped them. */
	static String page() throws Exception {
		String s = "";
		String[] lines = (String[]) field("questLines");
		for (int i = 0; i < lines.length; i++)
			s += lines[i] + "|";
		return s;
	}

	static void closeDialog() {
		// Waits up to five frames for the dialog to open, then pages it with up to 50 OKs and
		// draws one more frame.
		for (int i = 0; i < 5 && Frames.canvas().dialog == null; i++)
			Frames.frame();
		assertTrue(Frames.canvas().dialog != null);
		for (int i = 0; i < 50 && Frames.canvas().dialog != null; i++)
			Frames.key(-5);
		Frames.frame();
	}

	static void pickUp(int item) {
		// The drop is placed at the player's x, converted from fixed-point by the shift, and two
		// frames let it be collected.
		GameData.addProjectile(GameData.player2.posX >> 7, 288, (short) 50, new int[] { item });
		Frames.frames(2);
	}

	public static void acceptAdvanceHandInScenario() throws Exception {
		Frames.play(53);
		Frames.frames(2);
		// Item 160 is held beforehand because conditionsScenario shows quest 0 counts Trụ only
		// while one is held.
		GameData.player.inventory.add(new LootTable(160));
		PromptBox npc = questPage(360, 0);
		// Marker 2 on NPC 11 here becomes 3 once the goal is met, as checked after the pickups.
		assertEquals(11, npc.kind);
		assertEquals(2, npc.questMarker);
		assertTrue(page().startsWith("Nhiệm vụ: Trụ cho lò rèn|Công việc: |Mang 3 Trụ"));
		assertTrue(page().endsWith("|Nhiệm vụ: |Trụ 0/3|Quest: |Đại lý trị liệu x2|"));
		// OK on the quest page accepts, which opens dialog0.
		Frames.key(-5);
		assertEquals(1, QuestManager.countList(1));
		assertEquals("dialog0", GameData.dialogName);
		closeDialog();
		for (int i = 0; i < 3; i++)
			pickUp(175);
		assertEquals("Trụ 3/3", QuestManager.getTexts(0, 1)[0]);
		boolean popup = false;
		for (int i = 0; i < GameData.popups.length; i++)
			popup |= GameData.popups[i] != null && "Trụ 3/3".equals(GameData.popups[i].text);
		assertTrue(popup);
		assertEquals(1, QuestManager.getProgress(0, 1));
		assertEquals(3, npc.questMarker);
		questPage(360, 0);
		Frames.key(-5);
		assertEquals(0, QuestManager.countList(1));
		// The one potion held before plus the reward of two on the quest page gives 3, and all
		// three Trụ are taken.
		assertEquals(3, GameData.player.inventory.countItem(160));
		assertEquals(0, GameData.player.inventory.countItem(175));
		assertEquals("dialog1", GameData.dialogName);
		closeDialog();
	}

	/** Two Trụ bought in NPC 11's store count two. */
	public static void buyScenario() throws Exception {
		Frames.play(53);
		Frames.frames(2);
		GameData.player.inventory.add(new LootTable(160));
		questPage(360, 0);
		Frames.key(-5);
		closeDialog();
		// The store stock is replaced by exactly two Trụ and gold made ample, so only the purchase
		// can change the count.
		GameData.player.stash.clear();
		GameData.player.stash.addItems(new LootTable(175), 2);
		GameData2.gold = 99999;
		Frames.key(-5);
		Frames.key(-2);
		Frames.key(-2);
		Frames.key(-5);
		Frames.key(-1);
		Frames.key(-5);
		Frames.key(-5);
		Frames.key(-1);
		Frames.key(-5);
		Frames.key(-3);
		Frames.key(-5);
		// The purchase runs on the frame after the last key.
		Frames.frame();
		assertEquals(2, GameData.player.inventory.countItem(175));
		assertEquals("Trụ 2/3", QuestManager.getTexts(0, 1)[0]);
	}

	/** Quest 2 is given by NPC 11 and handed in to NPC 13; its reward (item 160) does not fit a full backpack. */
	public static void backpackFullScenario() throws Exception {
		Frames.play(53);
		Frames.frames(2);
		questPage(360, 2);
		Frames.key(-5);
		closeDialog();
		// Adding weapons until add fails leaves no free slot for the reward.
		while (GameData.player.inventory.add(new LootTable(112)))
			;
		PromptBox npc = questPage(480, 1);
		assertEquals(13, npc.kind);
		// Marker 3 on NPC 13 means the quest is ready to hand in there.
		assertEquals(3, npc.questMarker);
		Frames.key(-5);
		assertEquals(1, QuestManager.countList(1));
		// The refused hand-in keeps the quest in the list and only shows the message.
		assertEquals("K gian ba l\u00f4", field("message"));
		assertEquals(0, GameData.player.inventory.countItem(160));
		Frames.frames(8);
		Frames.key(-5);
		assertEquals(0, GameData.player.inventory.countItem(160));
		// Freeing one slot lets the next OK on the same page complete the hand-in.
		GameData.player.inventory.removeItem(112, 1);
		Frames.key(-5);
		assertEquals(0, QuestManager.countList(1));
		assertEquals(1, GameData.player.inventory.countItem(160));
		closeDialog();
	}

	/** The character menu's quest tab: fire on a quest, "Bỏ", then yes in the confirmation. */
	public static void abandonScenario() throws Exception {
		Frames.play(53);
		Frames.frames(2);
		PromptBox npc = questPage(360, 0);
		Frames.key(-5);
		closeDialog();
		Frames.key(-6);
		Frames.key(-3);
		Frames.key(-5);
		Frames.key(-5);
		Frames.key(-5);
		// Backing out of the confirmation keeps the quest; the second try moves left to yes.
		Frames.key(-7);
		assertEquals(1, QuestManager.countList(1));
		Frames.key(-5);
		Frames.key(-3);
		Frames.key(-5);
		Frames.frame();
		assertEquals(0, QuestManager.countList(1));
		// State 2 and marker 2 are the values seen before acceptance, so abandoning makes the
		// quest available again.
		assertEquals(2, QuestManager.quests[0].state);
		assertEquals(2, npc.questMarker);
	}

	/** Quest 0 counts Trụ only while 1 Đại lý trị liệu is held (kind 3); quest 1 only in map 55 (kind 7). */
	public static void conditionsScenario() throws Exception {
		Frames.play(53);
		QuestManager log = GameData.player.questLog;
		// Level 2 and the refreshed priorities for NPC 11 make quest 1 startable alongside quest
		// 0.
		GameData2.level = 2;
		log.updatePriorities();
		QuestManager.refreshGroup(11);
		log.start(1);
		log.start(0);
		// Without item 160 and outside map 55 neither entry counts the Trụ.
		log.advance(175);
		assertEquals("Trụ 0/2", QuestManager.getTexts(0, 1)[0]);
		assertEquals("Trụ 0/3", QuestManager.getTexts(1, 1)[0]);
		GameData.player.inventory.add(new LootTable(160));
		log.advance(175);
		assertEquals("Trụ 1/3", QuestManager.getTexts(1, 1)[0]);
		GameData.mapId = 55;
		log.advance(175);
		assertEquals("Trụ 1/2", QuestManager.getTexts(0, 1)[0]);
		// The map id is restored because the static value would otherwise leak into later
		// scenarios.
		GameData.mapId = 53;
	}

	public static void saveLoadScenario() throws Exception {
		Frames.play(53);
		Frames.frames(2);
		questPage(360, 0);
		Frames.key(-5);
		closeDialog();
		GameData.player.inventory.add(new LootTable(160));
		pickUp(175);
		GameCanvas.saveGame();
		Frames.toMenu();
		// newGame clears the quest list, so the counts checked after loading can only come from
		// the save.
		Frames.canvas().newGame();
		assertEquals(0, QuestManager.countList(1));
		// Selecting Continue and pressing OK loads the save and waits until the in-game screen
		// runs.
		Frames.canvas().hud.selected = 1; // "Continue"
		Frames.key(-5);
		Frames.until(Frames.canvas().input, 1);
		assertEquals(1, QuestManager.countList(1));
		assertEquals(3, QuestManager.quests[0].state);
		assertEquals("Trụ 1/3", QuestManager.getTexts(0, 1)[0]);
		assertFalse(QuestManager.quests[2].state == 3);
	}
}

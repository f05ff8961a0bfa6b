/*
 * Runs the character screen and the NPC service screens (command list, quest lists, shop, forge
 * and storage chest) over four item storages: the backpack, seven one-slot equipment bags, the
 * shop stock and the storage chest. Each frame, paint first runs any pending action, then
 * refreshes the bag and item under the cursor. It then draws the current mode's screen, which
 * reads keys, and finally draws any overlay dialog, which also reads keys. Menu choices never act
 * at once. They fill the four-slot actionState: the action id plus slot, confirmation and quantity
 * answers gathered by the overlays. A later paint runs the action only when every slot that
 * requiredSlots lists for it is set. Callers must enter a screen through changeMode, and save must
 * write fields in exactly the order load reads them.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class CharacterMenu
{
	/**
	 * Bag under the cursor, picked again on every paint from
	 * storages[storageIndex].bags[subIndex]; the action code and the input handler both read it.
	 */
	private InventoryBag slotGrid;
	/**
	 * Bag holding the slot marked as the source of a swap (action 9); read only while
	 * actionState[0] is 9.
	 */
	private InventoryBag targetGrid;
	/**
	 * Item in slotGrid at cursorIndex, or null on an empty slot; refreshed on each paint after any
	 * pending action has run.
	 */
	private LootTable selectedItem;
	/**
	 * Seven one-slot bags, one per equip position; getEquipped reads items[0] of each.
	 */
	public ItemStorage equipment;
	public ItemStorage inventory;
	private ItemStorage storage;
	public ItemStorage stash;
	/**
	 * Indexed by storageIndex, and the first number of every link pair counts into it, so the
	 * order (0 backpack, 1 equipment, 2 shop stock, 3 chest) must match the pairs set in the
	 * constructor, changeMode and initStorage.
	 */
	private ItemStorage[] storages;
	private ItemStorage currentStorage;
	/**
	 * Blink frame counters for the two cursors: [0] is the grid or list cursor and [1] is the
	 * dialog cursor; paintCursor counts each up to 3 and moves reset it to 0 so the blink
	 * restarts.
	 */
	public byte[] blinkFrames;
	/**
	 * Bag index inside the storage chosen by storageIndex; both are set together by applyAction.
	 */
	public byte subIndex;
	private byte storageIndex;
	/**
	 * Selected tab on the character screen (0 status, 1 backpack, 2 quests); the single-tab shop,
	 * forge and storage screens only compare it with 0 to pick a label image.
	 */
	private byte tabIndex;
	/**
	 * Overlay dialog drawn above the screen: 0 none, 1 item action menu, 2 equip slot choice, 3
	 * yes/no, 4 item detail, 5 message box, 6 quantity input, 7 hotkey choice.
	 */
	private byte subMode;
	/**
	 * Row and column of cursorIndex, written by the paint methods and read by handleMenuInput, so
	 * they describe the cursor as it was drawn before the key moved it.
	 */
	private short cursorRow;
	private byte cursorCol;
	/**
	 * Index into gridOffsets (0..2) while the player picks an equip position for a category 0
	 * item.
	 */
	private byte choiceCursor;
	private byte subCursor;
	private byte itemCursor;
	private byte mode;
	/**
	 * 0 keeps the cursor on the right button (x 158) and 1 puts it on the left one (x 83); Fire
	 * copies this into actionState[2], and actions take effect only when it is 1.
	 */
	private byte confirmCursor;
	/**
	 * Slot index inside slotGrid; paint resets it to 0 when it is at or past the bag's capacity.
	 */
	public short cursorIndex;
	private short targetIndex;
	/**
	 * Screen position of the grid cursor, also used to place the item menu and hotkey pop-ups next
	 * to it.
	 */
	private int cursorY;
	/**
	 * Frames the message box has been shown; keys are ignored until it passes 7.
	 */
	private short messageTimer;
	/**
	 * First visible row of whichever quest list is showing; changeMode resets it.
	 */
	private int scrollOffset;
	/**
	 * Total repair price computed when the repair-all command is chosen and charged when action 13
	 * runs.
	 */
	private int repairCost;
	/**
	 * Pending action: [0] action id (indexes requiredSlots and actionLabels), [1] equip bag,
	 * hotkey or merge/swap flag, [2] yes/no answer, [3] quantity; -1 marks a slot as unset.
	 */
	private short[] actionState;
	private int cursorX;
	/**
	 * Upper bound of the quantity dialog, capped at 99 by openCountDialog.
	 */
	private int maxCount;
	/**
	 * Value shown in the quantity dialog; it wraps within 1..maxCount and goes back to 1 after
	 * each use.
	 */
	private int quantityInput;
	/**
	 * Thirteen images loaded from panelnummoney0..12; index 10 is drawn between a count and a
	 * capacity.
	 */
	public SpriteImage digitSprites[];
	private String message;
	private String prompt;
	/**
	 * Wrapped name-and-description lines of the selected item, built when the item detail overlay
	 * opens.
	 */
	private String descLines[];
	/**
	 * Wrapped quest text built by changeMode for modes 6 and 7.
	 */
	private String questLines[];
	/**
	 * Owning screen; supplies key queries (onAction, clearInput) and the game object with shared
	 * number sprites, scroll offset and scrolling text.
	 */
	private MapScreen input;
	/**
	 * Set true to ask the owner to close the menu; changeMode clears it.
	 */
	public boolean finished;
	/**
	 * True when focus has moved from the tab row into a tab's content (backpack grid or quest
	 * list); on the character screen grid input and the cursor run only while it is set.
	 */
	private boolean confirmPending;
	/**
	 * Index in quest list 1, the player's own quests; npcQuestCursor indexes list 0, the current
	 * NPC's quests.
	 */
	private byte questCursor;
	private byte npcQuestCursor;
	private byte commandCursor;
	/**
	 * Panel images stay null until loadImages runs and become null again after releaseImages.
	 */
	public SpriteImage rectImage;
	public SpriteImage selectImage;
	private SpriteImage menuSelectImage;
	private SpriteImage equipPanelImage;
	private SpriteImage lifeBarImage;
	private SpriteImage arrowImage;
	private SpriteImage equipBackImage;
	private SpriteImage countBackImage;
	private SpriteImage labelImage0;
	private SpriteImage labelImage1;
	// action id -> actionState slots that must be filled before the action runs
	private static final byte requiredSlots[][] = { {0}, {0, 1}, {0, 2}, {0, 3, 2}, {0, 3, 2}, {0}, {0, 2}, {0, 1}, {0, 2}, {0, 1, 3}, {0}, {0}, {0}, {0, 2}, {0, 2}, {0, 2}};
	/**
	 * Pixel offsets, from (59, 82), of the seven equipment bags; paintEquip places the bags with
	 * them and the equip slot choice uses the first three as cursor targets.
	 */
	private static final byte gridOffsets[][] = { {89, 56}, {117, 33}, {117, 57}, {89, 10}, {11, 10}, {11, 54}, {117, 10}};
	/**
	 * Indexed by action id; entries of an ItemStorage's data list are ids into this array, which
	 * covers ids 0 to 12.
	 */
	private String actionLabels[] = { "S\u1eed d\u1ee5ng", "Thi\u1ebft b\u1ecb", "Gi\u1ea3 m\u1ea1o", "Mua", "B\u00e1n", "Xem", "Hu\u1ef7", "Nhanh", "S\u1eeda", "\u0110\u00f4\u0309i ch\u00f4\u0303", "G\u1ee1 b\u1ecf", "L\u01b0u k\u00fd", "H\u1ee7y"};
	
	QuestManager questLog = null;

	/**
	 * Sets every field to its default, then builds the four storages and wires the equipment bags
	 * to one another and to the backpack, so the cursor can leave one grid edge and land in
	 * another bag.
	 */
	public CharacterMenu(MapScreen p)
	{
		equipPanelImage = null;
		labelImage0 = null;
		labelImage1 = null;
		lifeBarImage = null;
		rectImage = null;
		equipBackImage = null;
		selectImage = null;
		menuSelectImage = null;
		countBackImage = null;
		arrowImage = null;
		digitSprites = null;
		input = null;
		inventory = null;
		equipment = null;
		stash = null;
		storage = null;
		storages = null;
		currentStorage = null;
		slotGrid = null;
		selectedItem = null;
		cursorX = 0;
		cursorY = 0;
		prompt = null;
		message = null;
		descLines = null;
		questLines = null;
		actionState = new short[] { -1, -1, -1, -1 };
		targetGrid = null;
		targetIndex = 0;
		repairCost = 0;
		messageTimer = 0;
		blinkFrames = new byte[] { 0, 0 };
		cursorRow = 0;
		cursorCol = 0;
		storageIndex = 0;
		subIndex = 0;
		cursorIndex = 0;
		itemCursor = 0;
		tabIndex = 0;
		choiceCursor = 0;
		confirmCursor = 0;
		quantityInput = 1;
		subCursor = 0;
		commandCursor = 0;
		npcQuestCursor = 0;
		questCursor = 0;
		maxCount = 0;
		confirmPending = false;
		finished = false;
		scrollOffset = 0;
		mode = 0;
		subMode = 0;
		// Quest state is read and written with the save data in load, newGame and save.
		questLog = new QuestManager("/res/script.qsc", 1, 156);
		input = p;
		inventory = new ItemStorage(1);
		// Backpack, shop stock and chest share a 3-row by 6-column layout; handleMenuInput reads
		// the row count when scrolling.
		inventory.setLayout(3, 6);
		equipment = new ItemStorage(7);
		equipment.setLayout(1, 1);
		stash = new ItemStorage(1);
		stash.setLayout(3, 6);
		storage = new ItemStorage(1);
		storage.setLayout(3, 6);
		// Array order gives the storage numbers that the link pairs below refer to.
		storages = new ItemStorage[4];
		storages[0] = inventory;
		storages[1] = equipment;
		storages[2] = stash;
		storages[3] = storage;
		// Each pair is {storage index, bag index} in the form applyAction reads back; storage 1 is
		// equipment, so {1, 5} leads to equipment bag 5 and {0, 0} leads back to the backpack.
		equipment.bags[4].setLink(new int[]
		{ 1, 5 }, 1);
		equipment.bags[4].setLink(new int[]
		{ 1, 3 }, 3);
		equipment.bags[3].setLink(new int[]
		{ 1, 4 }, 2);
		equipment.bags[3].setLink(new int[]
		{ 1, 0 }, 1);
		equipment.bags[3].setLink(new int[]
		{ 1, 6 }, 3);
		equipment.bags[6].setLink(new int[]
		{ 1, 3 }, 2);
		equipment.bags[6].setLink(new int[]
		{ 1, 1 }, 1);
		equipment.bags[1].setLink(new int[]
		{ 1, 6 }, 0);
		equipment.bags[1].setLink(new int[]
		{ 1, 2 }, 1);
		equipment.bags[1].setLink(new int[]
		{ 1, 0 }, 2);
		equipment.bags[5].setLink(new int[]
		{ 1, 4 }, 0);
		equipment.bags[5].setLink(new int[]
		{ 1, 0 }, 3);
		equipment.bags[5].setLink(new int[]
		{ 0, 0 }, 1);
		equipment.bags[0].setLink(new int[]
		{ 1, 5 }, 2);
		equipment.bags[0].setLink(new int[]
		{ 1, 2 }, 3);
		equipment.bags[0].setLink(new int[]
		{ 1, 3 }, 0);
		equipment.bags[0].setLink(new int[]
		{ 0, 0 }, 1);
		equipment.bags[2].setLink(new int[]
		{ 1, 1 }, 0);
		equipment.bags[2].setLink(new int[]
		{ 1, 0 }, 2);
		equipment.bags[2].setLink(new int[]
		{ 0, 0 }, 1);
		// From the shop stock or the chest, link 1 leads back to the backpack bag.
		stash.bags[0].setLink(new int[]
		{ 0, 0 }, 1);
		storage.bags[0].setLink(new int[]
		{ 0, 0 }, 1);
		// Fixed action id lists shown by the item menu for these storages: equipment offers
		// unequip and view, the shop stock buy and view, the chest take-out, view and swap; the
		// backpack's list is rebuilt per item in paintItemMenu.
		equipment.data = new byte[]
		{ 10, 5 };
		stash.data = new byte[]
		{ 3, 5 };
		storage.data = new byte[]
		{ 12, 5, 9 };
	}

	/**
	 * Reads in the same order save writes: backpack bag item id, backpack contents, each equipment
	 * bag, chest capacity, chest contents, expansion level and quest state.
	 */
	public void load(DataInputStream dis) throws IOException
	{
		short bagItemId = dis.readShort();
		// Rebuilds the backpack from the saved bag item before clearing it and reading its slots.
		inventory.insertIntoFirstBag(new LootTable(bagItemId), 0);
		inventory.clear();
		inventory.bags[0].readFrom(dis);
		for (int i = 0; i < equipment.bags.length; i++)
		{
			// First argument is the capacity, as initStorage shows, so each equipment position
			// gets a fresh one-slot bag before its contents are read.
			equipment.replaceBag(1, i);
		}
		equipment.clear();
		for (int i = 0; i < equipment.bags.length; i++)
		{
			equipment.bags[i].readFrom(dis);
		}
		// The chest bag has to be resized to the saved capacity before its slots are read.
		initStorage(dis.readShort(), 0);
		storage.bags[0].readFrom(dis);
		// Number of chest expansions bought; it indexes GameData.storageExpansions.
		GameData.storageLevel = dis.readByte();
		questLog.loadState(dis);
	}

	/**
	 * Starts a new game: backpack from bag item 177, empty equipment positions, a 10-slot chest
	 * with no expansions, one starting item per equipment position and reset quest state.
	 */
	public void newGame()
	{
		inventory.insertIntoFirstBag(new LootTable(177), 0);
		inventory.clear();
		for (int i = 0; i < equipment.bags.length; i++)
		{
			equipment.replaceBag(1, i);
		}
		equipment.clear();
		storage.clear();
		initStorage(10, 0);
		GameData.storageLevel = 0;
		equipment.bags[0].addItem(new LootTable(112));
		equipment.bags[1].addItem(new LootTable(109));
		equipment.bags[2].addItem(new LootTable(108));
		equipment.bags[3].addItem(new LootTable(144));
		equipment.bags[4].addItem(new LootTable(129));
		equipment.bags[5].addItem(new LootTable(158));
		equipment.bags[6].addItem(new LootTable(212));
		// getEquipped reads items[0], so these lines rely on the fresh one-slot bags having just
		// received the starting items.
		getEquipped(0).equip.requiredLevel = 1;
		getEquipped(1).equip.requiredLevel = 1;
		getEquipped(2).equip.requiredLevel = 1;
		getEquipped(0).equip.rank = 7;
		getEquipped(1).equip.rank = 7;
		getEquipped(2).equip.rank = 7;
		getEquipped(3).equip.requiredLevel = 1;
		getEquipped(4).equip.requiredLevel = 1;
		getEquipped(5).equip.requiredLevel = 1;
		questLog.resetState();
	}

	/**
	 * Must run before paint, which draws these images without null checks.
	 */
	public void loadImages()
	{
		equipPanelImage = GameData.loadSpriteDefault("panelequip.png");
		labelImage0 = GameData.loadSpriteDefault("panellabel0.png");
		labelImage1 = GameData.loadSpriteDefault("panellabel1.png");
		lifeBarImage = GameData.loadSpriteDefault("panellifebar.png");
		rectImage = GameData.loadSpriteDefault("panelrect.png");
		equipBackImage = GameData.loadSpriteDefault("panelequipback.png");
		selectImage = GameData.loadSpriteDefault("panelselect.png");
		menuSelectImage = GameData.loadSpriteDefault("panelmenuselect.png");
		countBackImage = GameData.loadSpriteDefault("panelcountback.png");
		arrowImage = GameData.loadSpriteDefault("panelcountarrow.png");
		digitSprites = new SpriteImage[13];
		for (int i = 0; i < digitSprites.length; i++)
		{
			digitSprites[i] = GameData.loadSpriteDefault("panelnummoney" + i + ".png");
		}
	}

	/**
	 * Drops the image references; painting after this and before loadImages would throw a
	 * NullPointerException.
	 */
	public void releaseImages()
	{
		equipPanelImage = null;
		labelImage0 = null;
		labelImage1 = null;
		lifeBarImage = null;
		rectImage = null;
		equipBackImage = null;
		selectImage = null;
		menuSelectImage = null;
		countBackImage = null;
		arrowImage = null;
		digitSprites = null;
	}

	public boolean isFinished()
	{
		return finished;
	}

	/**
	 * @param slot1 equipment slot index for the first equip position
	 * @param slot2 equipment slot index for the second equip position
	 */
	public void swapSlots(int slot1, int slot2)
	{
		// Exchanges the contents of slot 0 in two equipment bags.
		swapItems(equipment.bags[slot1], 0, equipment.bags[slot2], 0);
	}

	/**
	 * Exchanges item and count between two slots and keeps each bag's itemCount right. delta is +1
	 * when only the source is filled, -1 when only the destination is, and 0 otherwise. Example: a
	 * filled source and an empty destination give delta 1, so the source count drops by 1 and the
	 * destination count rises by 1.
	 */
	private static void swapItems(InventoryBag src, int srcSlot, InventoryBag dst, int dstSlot)
	{
		int delta = (src.items[srcSlot] != null ? 1 : 0) - (dst.items[dstSlot] != null ? 1 : 0);
		LootTable tmpItem = src.items[srcSlot];
		short tmpCount = src.counts[srcSlot];
		src.items[srcSlot] = dst.items[dstSlot];
		src.counts[srcSlot] = dst.counts[dstSlot];
		src.itemCount -= delta;
		dst.items[dstSlot] = tmpItem;
		dst.counts[dstSlot] = tmpCount;
		dst.itemCount += delta;
	}

	/**
	 * Returns null when nothing is equipped at that position.
	 */
	public LootTable getEquipped(int slot)
	{
		return equipment.bags[slot].items[0];
	}

	/**
	 * Runs a completed action first, so it works on the cursor and selection left by the previous
	 * frame's dialogs. Only then does it refresh slotGrid and selectedItem for drawing. The mode
	 * screen is drawn before the overlay switch so dialogs appear on top; both read keys, and
	 * enterSubMode clears input so one key press isn't handled twice.
	 */
	public void paint(Graphics g)
	{
		CharacterMenu _this = this;
		boolean pendingAction = false;
		// An action is pending only when every slot listed for its id is set; checking slot 0
		// first keeps the requiredSlots lookup from using -1 as an index.
		if (_this.actionState[0] != (short) -1)
		{
			pendingAction = true;
			for (int i = 0; i < requiredSlots[_this.actionState[0]].length; i++)
			{
				if (_this.actionState[requiredSlots[_this.actionState[0]][i]] == (short) -1)
				{
					pendingAction = false;
					break;
				}
			}
		}
		if (pendingAction)
		{
			switch (_this.actionState[0])
			{
				case 0: // use
					_this.slotGrid.useSlot(_this.cursorIndex);
					break;
				case 1: // equip
					// Level is checked again here because only category 0 items are checked before
					// reaching this point.
					if (GameData2.level >= _this.selectedItem.equip.requiredLevel)
					{
						// The backpack item moves into the chosen equipment bag and whatever was
						// equipped moves back into the backpack slot; unit totals and effect
						// timers are then refreshed.
						swapItems(_this.slotGrid, _this.cursorIndex, _this.equipment.bags[_this.actionState[1]], 0);
						GameData2.recalcUnitTotals(GameData.player2);
						GameData2.resetEffectTimers(_this.selectedItem);
					} else
					{
						_this.showMessage("C\u1ea7n" + _this.selectedItem.equip.requiredLevel + "C\u1ea5p thi\u1ebft b\u1ecb");
					}
					break;
				case 3: // buy
					// actionState[2] is 1 only when the yes/no dialog was answered with the left
					// button; any other answer falls through and the action is cleared unused.
					if (_this.actionState[2] == 1)
					{
						// Accepts when there is an empty slot or enough stack room for the
						// quantity; gold is quantity times price, so 3 items at 20 cost 60.
						if (_this.inventory.hasFreeSlot() || _this.inventory.remainingCapacity(_this.selectedItem.typeId) >= _this.actionState[3])
						{
							_this.inventory.addItems(_this.selectedItem, _this.actionState[3]);
							_this.stash.bags[0].reduceCount(_this.cursorIndex, _this.actionState[3]);
							GameData2.gold -= _this.actionState[3] * _this.selectedItem.price;
							GameData.player.questLog.advanceProgress(_this.selectedItem.typeId, _this.actionState[3], true);
						} else
						{
							_this.showMessage("Ba l\u00f4 thi\u1ebfu ch\u00f4\u0303");
						}
					}
					break;
				case 4: // sell
					if (_this.actionState[2] == 1)
					{
						_this.slotGrid.reduceCount(_this.cursorIndex, _this.actionState[3]);
						// Sells at a tenth of the price, with the multiplication done first: 3
						// items priced 25 give 75 / 10 = 7 gold.
						GameData2.gold += _this.actionState[3] * _this.selectedItem.price / 10;
					}
					break;
				case 10: // unequip into the backpack
					// Removes the equipped item only when the backpack accepted it.
					if (_this.inventory.add(_this.selectedItem))
					{
						_this.slotGrid.reduceCount(_this.cursorIndex, 1);
						GameData2.recalcUnitTotals(GameData.player2);
					} else
					{
						_this.showMessage("Ba l\u00f4 thi\u1ebfu ch\u00f4\u0303");
					}
					break;
				case 11: // deposit into storage
					// addItems returns how many units it placed, and only that many leave the
					// source slot; when the chest takes part of a stack, the rest stays where it
					// was.
					int count = _this.storage.addItems(_this.selectedItem, _this.slotGrid.counts[_this.cursorIndex]);
					if (count > 0)
					{
						_this.slotGrid.reduceCount(_this.cursorIndex, count);
					} else
					{
						_this.showMessage("Thi\u1ebfu l\u01b0u tr\u1eef");
					}
					break;
				case 12: // take out of storage into the backpack
					count = _this.inventory.addItems(_this.selectedItem, _this.slotGrid.counts[_this.cursorIndex]);
					if (count > 0)
					{
						_this.slotGrid.reduceCount(_this.cursorIndex, count);
					} else
					{
						_this.showMessage("Ba l\u00f4 thi\u1ebfu ch\u00f4\u0303");
					}
					break;
				case 9: // swap or merge with the marked slot
				{
					// Flag 0 (merge or move) is set by handleMenuInput when the cursor slot is
					// empty or holds the same item type; 1 means swap.
					if (_this.actionState[1] == 0)
					{
						InventoryBag slotRef = _this.slotGrid;
						short cursor = _this.cursorIndex;
						LootTable newItem = _this.targetGrid.items[_this.targetIndex];
						short addCount = _this.actionState[3];
						// An empty cursor slot first takes the source item so that the type check
						// below passes, and the slot count goes up with it.
						if (slotRef.items[cursor] == null)
						{
							slotRef.items[cursor] = newItem;
							++slotRef.itemCount;
						}
						if (newItem.typeId == slotRef.items[cursor].typeId)
						{
							slotRef.counts[cursor] += addCount;
							// Stack size is capped at maxStack, while the source always loses the
							// full chosen quantity.
							if (slotRef.counts[cursor] > slotRef.items[cursor].maxStack)
							{
								slotRef.counts[cursor] = (short) slotRef.items[cursor].maxStack;
							}
						}
						_this.targetGrid.reduceCount(_this.targetIndex, _this.actionState[3]);
						break;
					}
					// Different item types just trade places.
					swapItems(_this.slotGrid, _this.cursorIndex, _this.targetGrid, _this.targetIndex);
				}
					break;
				case 2: // forge
					if (_this.actionState[2] == 1)
					{
						// Pays forgeTable row [0] in gold and row [1] units of item 175, then one
						// roll picks the outcome. A roll below [2] destroys the item. A roll below
						// [2]+[3] only shows a failure message, and any other roll upgrades the
						// item. Example: with [2]=10 and [3]=30, a roll of 5 destroys, 25 fails
						// and 50 upgrades.
						GameData2.gold -= GameData.forgeTable[_this.selectedItem.equip.forgeLevel][0];
						_this.currentStorage.removeItem(175, GameData.forgeTable[_this.selectedItem.equip.forgeLevel][1]);
						int roll = GameData.randomRange(0, 99);
						if (roll < GameData.forgeTable[_this.selectedItem.equip.forgeLevel][2])
						{
							_this.slotGrid.reduceCount(_this.cursorIndex, 1);
							_this.showMessage("H\u00e0ng ho\u00e1 ho\u0309ng");
						} else if (roll < GameData.forgeTable[_this.selectedItem.equip.forgeLevel][2] + GameData.forgeTable[_this.selectedItem.equip.forgeLevel][3])
						{
							_this.showMessage("Gi\u1ea3 m\u1ea1o th\u1ea5t b\u1ea1i");
						} else
						{
							GameData.upgradeItem(_this.selectedItem);
							_this.showMessage("Gi\u1ea3 m\u1ea1o th\u00e0nh c\u00f4ng");
						}
						// Saves at once so the forge result can't be undone by reloading.
						GameCanvas.saveGame();
					}
					break;
				case 6: // discard
					if (_this.actionState[2] == 1)
					{
						InventoryBag slotRef = _this.slotGrid;
						short cursor = _this.cursorIndex;
						// Quest progress for this item type is lowered by the whole stack before
						// the stack is removed.
						GameData.player.questLog.advanceProgress(slotRef.items[cursor].typeId, -slotRef.counts[cursor], false);
						slotRef.reduceCount(cursor, slotRef.counts[cursor]);
					}
					break;
				case 7: // assign to a hotkey
					// actionState[1] is 0 or 1 from the hotkey choice overlay.
					GameData.assignHotkey(_this.selectedItem.typeId, _this.selectedItem.iconId, _this.actionState[1]);
					break;
				case 8: // repair
					if (_this.actionState[2] == 1)
					{
						// Cost is the slot's durability penalty, the same value the repair prompt
						// showed.
						GameData2.gold -= _this.slotGrid.durabilityPenalty(_this.cursorIndex);
						_this.selectedItem.equip.durability = _this.selectedItem.equip.maxDurability;
					}
					break;
				case 13: // repair all
					if (_this.actionState[2] == 1)
					{
						// repairCost was summed by the command menu over the same items restored
						// below: every category 0 item in the backpack and in the equipment bags.
						GameData2.gold -= _this.repairCost;
						for (int i = 0; i < _this.inventory.bags.length; i++)
						{
							if (_this.inventory.bags[i] != null)
							{
								for (int j = 0; j < _this.inventory.bags[i].items.length; j++)
								{
									if (_this.inventory.bags[i].items[j] != null)
									{
										if (_this.inventory.bags[i].items[j].category == 0)
										{
											_this.inventory.bags[i].items[j].equip.durability = _this.inventory.bags[i].items[j].equip.maxDurability;
										}
									}
								}
							}
						}
						for (int i = 0; i < _this.equipment.bags.length; i++)
						{
							if (_this.equipment.bags[i] != null)
							{
								for (int j = 0; j < _this.equipment.bags[i].items.length; j++)
								{
									if (_this.equipment.bags[i].items[j] != null)
									{
										if (_this.equipment.bags[i].items[j].category == 0)
										{
											_this.equipment.bags[i].items[j].equip.durability = _this.equipment.bags[i].items[j].equip.maxDurability;
										}
									}
								}
							}
						}
						_this.showMessage("S\u1eeda ho\u00e0n t\u1ea5t");
					}
					break;
				case 14: // abandon quest
					if (_this.actionState[2] == 1)
					{
						// changeMode(0) resets questCursor to 0; confirmPending and tabIndex are
						// set after it so the quest list keeps focus.
						_this.questLog.cancel(_this.questCursor);
						_this.changeMode(0);
						_this.confirmPending = true;
						_this.tabIndex = 2;
						if (_this.questCursor >= QuestManager.countList(1))
						{
							if (QuestManager.countList(1) != 0)
							{
								_this.questCursor = (byte) (QuestManager.countList(1) - 1);
							} else
							{
								_this.changeMode(0);
								_this.tabIndex = 2;
							}
						}
					}
					break;
				case 15: // expand storage
					if (_this.actionState[2] == 1)
					{
						// Pays storageExpansions[level][1] and grows the chest by [level][0]
						// slots, then moves to the next level and saves; the command menu checks
						// beforehand that the level is still inside the table.
						GameData2.gold -= GameData.storageExpansions[GameData.storageLevel][1];
						int newCapacity = GameData.player.storage.bags[0].capacity + GameData.storageExpansions[GameData.storageLevel][0];
						GameData.player.initStorage(newCapacity, 0);
						GameData.storageLevel++;
						_this.showMessage("M\u1edf r\u1ed9ng th\u00e0nh c\u00f4ng");
						GameCanvas.saveGame();
					}
					break;
				default:
					break;
			}
			// Runs after every completed action, confirmed or not, so each action runs only once.
			_this.clearActions();
		}
		currentStorage = storages[storageIndex];
		// Example: moving from backpack slot 12 into a one-slot equipment bag leaves cursorIndex
		// past capacity, so it resets to 0.
		slotGrid = currentStorage.bags[subIndex];
		if (cursorIndex >= slotGrid.capacity)
		{
			cursorIndex = 0;
		}
		selectedItem = slotGrid.items[cursorIndex];
		switch (mode)
		{
			case 0: // character screen
				paintMain(g);
				break;
			case 1: // store
				paintStoreView(g);
				break;
			case 2: // forge
				paintForge(g);
				break;
			case 3: // NPC quest list
				paintNpcQuests(g);
				break;
			case 4: // storage
				paintStorage(g);
				break;
			case 5: // NPC command menu
				paintCommandMenu(g);
				break;
			case 6: // NPC quest detail
			{
				// Left button label turns red (16711680) when Fire would do nothing: a ready quest
				// whose progress isn't 1, or a quest that is neither ready nor offered.
				GameData.drawPanel(g, 35, 60, 1);
				g.setColor(0);
				if (QuestManager.isReady(_this.npcQuestCursor))
				{
					if (QuestManager.getProgress(_this.npcQuestCursor, 0) == 1)
					{
						g.drawString("Ho\u00e0n th\u00e0nh", 42, 262, 36);
					} else
					{
						g.setColor(16711680);
						g.drawString("Ho\u00e0n th\u00e0nh", 42, 262, 36);
					}
				} else if (QuestManager.isOffered(_this.npcQuestCursor))
				{
					g.drawString("Nh\u1eadn", 42, 262, 36);
				} else
				{
					g.setColor(16711680);
					g.drawString("Nh\u1eadn", 42, 262, 36);
				}
				g.setColor(0);
				g.drawString("Tr\u01a1\u0309 la\u0323i", 198, 262, 40);
				_this.input.game.drawScrollableText(g, _this.questLines, 42, 68, 164, 0);
				if (_this.input.onAction(GameCanvas.keyFire))
				{
					if (QuestManager.isReady(_this.npcQuestCursor))
					{
						if (QuestManager.getProgress(_this.npcQuestCursor, 0) == 1)
						{
							// reward items from objectives of kind 8 must fit into the backpack
							int questId = QuestManager.getValue(_this.npcQuestCursor, 0);
							int[] rewardBuffer = new int[100];
							int rewardCount = 0;
							boolean canFinish = true;
							for (int i = 0; i < QuestManager.quests[questId].objectives.length; i++)
							{
								if (QuestManager.quests[questId].objectives[i].kind == 8)
								{
									for (int j = 0; j < QuestManager.quests[questId].objectives[i].args[1]; j++)
									{
										rewardBuffer[rewardCount] = QuestManager.quests[questId].objectives[i].args[0];
										rewardCount++;
									}
								}
							}
							// Copies the entries collected so far into an array of exact length
							// for canFit.
							int[] rewardItems = new int[rewardCount];
							for (int i = 0; i < rewardItems.length; i++)
							{
								rewardItems[i] = rewardBuffer[i];
							}
							if (rewardCount > 0 && !_this.inventory.canFit(rewardItems))
							{
								canFinish = false;
							}
							if (canFinish)
							{
								// A dialog index of -1 means no dialog; otherwise the dialog is
								// queued and the menu closes so it can play.
								_this.questLog.finish(_this.npcQuestCursor);
								short index = QuestManager.quests[QuestManager.getValue(_this.npcQuestCursor, 0)].dialogs[1];
								if (index != -1)
								{
									GameData.dialogPending = true;
									GameData.dialogName = "dialog" + index;
								}
								_this.finished = true;
							} else
							{
								_this.showMessage("K gian ba l\u00f4");
							}
						}
					} else if (QuestManager.isOffered(_this.npcQuestCursor))
					{
						// Accepting a quest queues dialogs[0] when it is set and closes the menu.
						_this.questLog.start(_this.npcQuestCursor);
						short index = QuestManager.quests[QuestManager.getValue(_this.npcQuestCursor, 0)].dialogs[0];
						if (index != -1)
						{
							GameData.dialogPending = true;
							GameData.dialogName = "dialog" + index;
						}
						_this.finished = true;
					}
				} else if (_this.input.onAction(GameCanvas.keyBack))
				{
					_this.changeMode(3);
				}
			}
				break;
			case 7: // own quest detail
				GameData.drawPanel(g, 35, 60, 1);
				g.setColor(0);
				g.drawString("Bo\u0309", 42, 262, 36);
				g.drawString("Tr\u01a1\u0309 la\u0323i", 198, 262, 40);
				_this.input.game.drawScrollableText(g, _this.questLines, 42, 68, 164, 0);
				// Keys are read only while no overlay is open, so the yes/no dialog gets them
				// first.
				if (_this.subMode == 0)
				{
					if (_this.input.onAction(GameCanvas.keyFire))
					{
						_this.showPrompt("T\u1eeb b\u1ecf nhi\u1ec7m v\u1ee5?");
						// Action 14 needs {0, 2}, so it runs after the yes/no answer is stored.
						_this.actionState[0] = 14;
					} else if (_this.input.onAction(GameCanvas.keyBack))
					{
						_this.changeMode(0);
						_this.confirmPending = true;
						_this.tabIndex = 2;
					}
				}
				break;
			default:
				break;
		}
		switch (_this.subMode)
		{
			case 1: // item action menu
				paintItemMenu(g);
				break;
			case 4: // item detail
			{
				// Lines advance 20 px each; the item name sits 10 px below the panel top.
				int textY = 60;
				GameData.drawPanel(g, 35, 60, 1);
				g.setColor(0);
				textY += 10;
				g.drawString(_this.selectedItem.displayName + ":", 45, textY, 20);
				if (_this.selectedItem.equip != null)
				{
					textY += 20;
					g.drawString("Y\u00eau c\u1ea7u Level: " + _this.selectedItem.equip.requiredLevel, 45, textY, 20);
				}
				textY += 20;
				// Only category 0 items carry the three skill entries; a value of -3 means that
				// entry has no skill.
				if (_this.selectedItem.category == 0)
				{
					GameData.menuTitle.setAction(_this.selectedItem.equip.spriteId);
					GameData.menuTitle.frameIndex = 0;
					GameData.menuTitle.paintAll(g, 135, textY - 30);
					if (_this.selectedItem.equip.effectType != -3) {
						g.drawString("C\u00f4ng ngh\u1ec7 Active: " + GameData.getSkillName(_this.selectedItem.equip.effectType), 45, textY, 20);
						GameData.menuItems.setAction(_this.selectedItem.equip.effectIcon);
						GameData.menuItems.paintAll(g, 195, textY + 18);
					} else {
						g.drawString("C\u00f4ng ngh\u1ec7 Active: ", 45, textY, 20);
						g.drawString("K c\u00f3", 115, textY, 20);
					}
					
					textY += 20;
					// Restores the full 240x320 clip after the icon drawing before the next line
					// is drawn.
					g.setClip(0,0,240,320);
					
					if (_this.selectedItem.equip.auraType != -3)
					{
						g.drawString("Ni\u1ebft B\u00e0n: " + GameData.getSkillName(_this.selectedItem.equip.auraType), 45, textY, 20);
						
						GameData.menuItems.setAction(_this.selectedItem.equip.auraIcon);
						GameData.menuItems.paintAll(g, 195, textY + 18);
					} else
					{
						g.drawString("Ni\u1ebft B\u00e0n: ", 45, textY, 20);
						g.drawString("K c\u00f3", 115, textY, 20);
					}

					textY += 20;
					g.setClip(0,0,240,320);
					
					if (_this.selectedItem.equip.elementType != -3)
					{
						g.drawString("K\u1ef9 n\u0103ng th\u1ee5 \u0111\u1ed9ng: " + GameData.getSkillName(_this.selectedItem.equip.elementType), 45, textY, 20);
						
						GameData.menuItems.setAction(_this.selectedItem.equip.elementIcon);
						GameData.menuItems.paintAll(g, 195, textY + 18);
					} else
					{
						g.drawString("K\u1ef9 n\u0103ng th\u1ee5 \u0111\u1ed9ng: ", 45, textY, 20);
						g.drawString("K c\u00f3", 115, textY, 20);
					}
					textY += 20;
				}
				g.drawString("Gi\u00e1 tr\u1ecb: " + _this.selectedItem.price + " V\u00e0ng", 45, textY, 20);
				textY += 20;
				// The description gets the height left down to y 260.
				_this.input.game.drawScrollableText(g, _this.descLines, 50, textY, 260 - textY, 0);
				if (_this.input.onAction(GameCanvas.keyBack))
				{
					// The scrolling text offset is shared with other screens, so it returns to the
					// top before the overlay closes.
					_this.input.game.scrollOffset = 0;
					_this.enterSubMode(0);
				}
			}
				break;
			case 3: // yes/no confirmation
				// The highlighted button follows confirmCursor. Fire stores it as the answer, and
				// because actions accept only 1, the left button accepts and the default right one
				// declines.
				DialogBox.drawFrame(g, 60, 130, 120, 60);
				GameData.drawTextBox(g, _this.prompt, 70, 143, 100, 1, GameCanvas.font, 16777215);
				int optX;
				if (_this.confirmCursor == 0)
				{
					optX = 158;
				} else
				{
					optX = 83;
				}
				_this.input.game.buttonSprites[0].drawAt(g, 83, 170, 3);
				_this.input.game.buttonSprites[1].drawAt(g, 158, 170, 3);
				_this.paintCursor(g, optX, 170, 1);
				if (_this.input.onAction(GameCanvas.keyLeft))
				{
					_this.confirmCursor = 1;
					_this.blinkFrames[1] = 0;
				} else if (_this.input.onAction(GameCanvas.keyRight))
				{
					_this.confirmCursor = 0;
					_this.blinkFrames[1] = 0;
				} else if (_this.input.onAction(GameCanvas.keyFire))
				{
					_this.actionState[2] = (short) _this.confirmCursor;
					_this.confirmCursor = 0;
					_this.blinkFrames[1] = 0;
					GameData.cursorTimers[1] = 0;
					_this.enterSubMode(0);
				} else if (_this.input.onAction(GameCanvas.keyBack))
				{
					_this.confirmCursor = 0;
					_this.enterSubMode(0);
					_this.clearActions();
					_this.blinkFrames[1] = 0;
					GameData.cursorTimers[1] = 0;
				}
				break;
			case 5: // message box
				DialogBox.drawFrame(g, 60, 130, 120, 60);
				GameData.drawTextBox(g, _this.message, 70, 143, 100, 2, GameCanvas.font, 16777215);
				// Keys are ignored for the first 8 frames so a key still held from the triggering
				// choice can't close the box at once; after that any pressed key closes it and
				// clears the action.
				if (++_this.messageTimer > 7)
				{
					if (_this.input.game.pressedKeys != 0)
					{
						GameData.cursorTimers[2] = 0;
						_this.enterSubMode(0);
						_this.messageTimer = 0;
						_this.clearActions();
					}
				}
				break;
			case 2: // equipment slot choice
			{
				// Navigation over the three positions: up from 0 or 2 goes to 1, down from 1 goes
				// to 2, left always goes to 0 and right from 0 goes to 2.
				_this.paintCursor(g, 59 + gridOffsets[_this.choiceCursor][0], 82 + gridOffsets[_this.choiceCursor][1], 1);
				if (_this.input.onAction(GameCanvas.keyUp))
				{
					if (_this.choiceCursor == 0 || _this.choiceCursor == 2)
					{
						_this.choiceCursor = 1;
						_this.blinkFrames[1] = 0;
					}
				} else if (_this.input.onAction(GameCanvas.keyDown))
				{
					if (_this.choiceCursor == 1)
					{
						_this.choiceCursor = 2;
						_this.blinkFrames[1] = 0;
					}
				} else if (_this.input.onAction(GameCanvas.keyLeft))
				{
					if (_this.choiceCursor != 0)
					{
						_this.choiceCursor = 0;
						_this.blinkFrames[1] = 0;
					}
				} else if (_this.input.onAction(GameCanvas.keyRight))
				{
					if (_this.choiceCursor == 0)
					{
						_this.choiceCursor = 2;
						_this.blinkFrames[1] = 0;
					}
				} else if (_this.input.onAction(GameCanvas.keyFire))
				{
					// Choosing a position fills slot 1, which completes equip (requires {0, 1});
					// Back returns to the item menu without it.
					_this.actionState[1] = (short) _this.choiceCursor;
					_this.choiceCursor = 0;
					_this.enterSubMode(0);
					_this.blinkFrames[1] = 0;
				} else if (_this.input.onAction(GameCanvas.keyBack))
				{
					_this.choiceCursor = 0;
					_this.enterSubMode(1);
					_this.blinkFrames[1] = 0;
				}
			}
				break;
			case 6: // quantity input
			{
				// Arrow offset follows turnCounter % 7 folded at 3, giving 0, 1, 2, 3, 2, 1, 0 as
				// the counter advances.
				int countX = _this.slotGrid.originX + 90;
				int countY = _this.slotGrid.originY + 30;
				int bounce = GameData.turnCounter % 7;
				if (bounce > 3)
				{
					bounce = 6 - bounce;
				}
				_this.countBackImage.drawAt(g, countX, countY, 3);
				_this.arrowImage.drawAt(g, countX - 6, countY - 25 - bounce, 20);
				_this.arrowImage.drawClipped(g, countX - 6, countY - 14 + 25 + bounce, 0, 0, 12, 14, 3);
				SpriteImage.resetClip(g, 0, 0, 240, 320);
				GameData.drawNumber(g, _this.digitSprites, _this.quantityInput, countX + 13, countY - 8, false);
				// Values wrap: with maxCount 5, Down at 1 gives 5 and Up at 5 gives 1.
				if (_this.input.onAction(GameCanvas.keyDown))
				{
					--_this.quantityInput;
					if (_this.quantityInput < 1)
					{
						_this.quantityInput = _this.maxCount;
					}
				} else if (_this.input.onAction(GameCanvas.keyUp))
				{
					++_this.quantityInput;
					if (_this.quantityInput > _this.maxCount)
					{
						_this.quantityInput = 1;
					}
				} else if (_this.input.onAction(GameCanvas.keyFire))
				{
					_this.actionState[3] = (short) _this.quantityInput;
					_this.quantityInput = 1;
					// Sell and buy still need the yes/no answer, so they open the prompt with the
					// total price; a merge (action 9) needs only the quantity and returns to the
					// grid.
					if (_this.actionState[0] == 4) // sell
					{
						_this.showPrompt("Gi\u00e1 b\u00e1n" + _this.actionState[3] * _this.selectedItem.price / 10 + "V\u00e0ng");
					} else if (_this.actionState[0] == 3) // buy
					{
						_this.showPrompt("T\u1ed5ng c\u1ed9ng" + _this.actionState[3] * _this.selectedItem.price + "V\u00e0ng");
					} else
					{
						_this.enterSubMode(0);
					}
				} else if (_this.input.onAction(GameCanvas.keyBack))
				{
					_this.quantityInput = 1;
					_this.enterSubMode(0);
					_this.clearActions();
				}
			}
				break;
			case 7: // hotkey choice
			{
				// Keeps the pop-up on screen: a box starting past x 196 or y 225 is pulled back to
				// those values.
				int left = _this.cursorX - 3;
				int top = _this.cursorY - 3;
				if (left + 44 > 240)
				{
					left = 196;
				}
				if (top + 95 > 320)
				{
					top = 225;
				}
				DialogBox.drawFrame(g, left, top, 54, 50);
				GameData.drawOutlinedText(g, "Phi\u0301m *", left + 22, top + 14 - 8, 17, 16777215, 144872);
				GameData.drawOutlinedText(g, "Phi\u0301m #", left + 22, top + 14 + 20 - 8, 17, 16777215, 144872);
				_this.menuSelectImage.drawAt(g, left, top + 14 + _this.subCursor * 20, 3);
				if (_this.input.onAction(GameCanvas.keyUp))
				{
					--_this.subCursor;
					if (_this.subCursor < 0)
					{
						_this.subCursor = 1;
					}
				} else if (_this.input.onAction(GameCanvas.keyDown))
				{
					++_this.subCursor;
					if (_this.subCursor > 1)
					{
						_this.subCursor = 0;
					}
				} else if (_this.input.onAction(GameCanvas.keyFire))
				{
					_this.enterSubMode(0);
					// The chosen hotkey fills slot 1, completing action 7, which requires {0, 1}.
					_this.actionState[1] = (short) _this.subCursor;
					_this.subCursor = 0;
				} else if (_this.input.onAction(GameCanvas.keyBack))
				{
					_this.enterSubMode(0);
					_this.subCursor = 0;
					_this.clearActions();
				}
			}
				break;
			default:
				break;
		}
	}

	/**
	 * The message box clears the pending action when dismissed, so an action that ends in a
	 * message never runs.
	 */
	public void showMessage(String text)
	{
		message = text;
		enterSubMode(5);
	}

	private void showPrompt(String text)
	{
		prompt = text;
		enterSubMode(3);
	}

	/**
	 * Clears pending input so the key that opened the overlay isn't read again by it in the same
	 * frame, then resets that overlay's cursor; entering 4 needs a non-null selectedItem to build
	 * the description.
	 */
	private void enterSubMode(int subMode)
	{
		this.subMode = (byte) subMode;
		input.clearInput();
		switch (subMode)
		{
			case 1: // item action menu
				itemCursor = 0;
				break;
			case 2: // equipment slot choice
				choiceCursor = 0;
				break;
			case 3: // yes/no confirmation
				confirmCursor = 0;
				GameData.cursorTimers[1] = 0;
				break;
			case 4: // item detail
				descLines = GameData.wrapText(selectedItem.shortInfo + "\n" + selectedItem.description, 146, GameCanvas.font, true);
				break;
			case 5: // message box
				GameData.cursorTimers[2] = 0;
				break;
			default:
				break;
		}
	}

	/**
	 * Fully resets cursors, focus, overlay, pending action and scroll, then switches screen. It
	 * relinks link 0 of the backpack bag to the grid that mode should reach: equipment bag 4, the
	 * shop stock, nothing ({-1, -1}, which applyAction ignores) or the chest. Quest detail modes
	 * build their text here, so questCursor or npcQuestCursor must already point at the quest.
	 */
	public void changeMode(int mode)
	{
		input.clearInput();
		confirmPending = false;
		finished = false;
		subMode = 0;
		subIndex = 0;
		storageIndex = 0;
		cursorIndex = 0;
		tabIndex = 0;
		commandCursor = 0;
		messageTimer = 0;
		for (int i = 0; i < blinkFrames.length; i++)
		{
			blinkFrames[i] = 0;
		}
		for (int i = 0; i < actionState.length; i++)
		{
			actionState[i] = -1;
		}
		GameData.cursorTimers[0] = 0;
		GameData.cursorTimers[1] = 0;
		GameData.cursorTimers[2] = 0;
		scrollOffset = 0;
		input.game.scrollOffset = 0;
		this.mode = (byte) mode;
		switch (mode)
		{
			case 0: // character screen
				questCursor = 0;
				inventory.bags[0].setLink(new int[]
				{ 1, 4 }, 0);
				break;
			case 1: // store
				inventory.bags[0].setLink(new int[]
				{ 2, 0 }, 0);
				break;
			case 2: // forge
				inventory.bags[0].setLink(new int[]
				{ -1, -1 }, 0);
				break;
			case 3: // NPC quest list
				npcQuestCursor = 0;
				break;
			case 4: // storage
				inventory.bags[0].setLink(new int[]
				{ 3, 0 }, 0);
				break;
			case 6: // NPC quest detail
			{
				// Text is name, work description, objective texts and slot texts, wrapped to 156
				// px; an empty objective list gets a talk-to line naming the item in keys[1].
				String s = "";
				s += "Nhi\u1ec7m v\u1ee5: " + QuestManager.getName(npcQuestCursor, 0, 0) + "\n";
				s+= "C\u00f4ng vi\u1ec7c: \n";
				s += QuestManager.getDescription(npcQuestCursor, 0) + "\n";
				String questText[] = QuestManager.getTexts(npcQuestCursor, 0);
				if(questText != null)
				{
					s += "Nhi\u1ec7m v\u1ee5: \n";
					for (int i = 0; i < questText.length; i++)
					{
						s += questText[i] + "\n";
					}
					if(questText.length == 0)
					{
						s += "Va\u0300" + QuestManager.getItemName(QuestManager.quests[QuestManager.getValue(npcQuestCursor, 0)].keys[1]) + "\u0110\u1ed1i tho\u1ea1i" + "  \n";
					}
				}
				String questSlot[] = QuestManager.getSlots(npcQuestCursor, 0);
				if(questSlot != null)
				{
					s += "Quest: \n";
					for (int i = 0; i < questSlot.length; i++)
					{
						s += questSlot[i] + "\n";
					}
					if(questSlot.length == 0)
					{
						s += "K c\u00f3" + "  \n";
					}
				}
				questLines = GameData.wrapText(s, 156, GameCanvas.font, true);
			}
				break;
			case 7: // own quest detail
			{
				String s = "";
				s += "Nhi\u1ec7m v\u1ee5: " + QuestManager.getName(questCursor, 1, 0) + "\n";
				s+= "C\u00f4ng vi\u1ec7c: \n";
				s += QuestManager.getDescription(questCursor, 1) + "\n";
				String questText[] = QuestManager.getTexts(questCursor, 1);
				if(questText != null)
				{
					s += "Nhi\u1ec7m v\u1ee5: \n";
					for (int i = 0; i < questText.length; i++)
					{
						s += questText[i] + "\n";
					}
					if(questText.length == 0)
					{
						s += "Va\u0300" + QuestManager.getItemName(QuestManager.quests[QuestManager.getValue(questCursor, 1)].keys[1]) + "\u0110\u1ed1i tho\u1ea1i" + "  \n";
					}
				}
				String questSlot[] = QuestManager.getSlots(questCursor, 1);
				if(questSlot != null)
				{
					s += "Quest: \n";
					for (int i = 0; i < questSlot.length; i++)
					{
						s += questSlot[i] + "\n";
					}
					if(questSlot.length == 0)
					{
						s += "K c\u00f3" + "  \n";
					}
				}
				questLines = GameData.wrapText(s, 156, GameCanvas.font, true);
			}
				break;
			default:
				break;
		}
	}

	/**
	 * Marks every action slot unset so paint finds nothing pending.
	 */
	private void clearActions()
	{
		for (int i = 0; i < actionState.length; i++)
		{
			actionState[i] = -1;
		}
	}

	/**
	 * Moves the cursor across the current grid and crosses into linked bags at its edges. Fire on
	 * a filled slot opens the item menu. While a swap is marked, Fire instead picks the
	 * destination and fills slots 1 and 3. Keys are ignored while an overlay is open.
	 */
	private void handleMenuInput()
	{
		if (subMode != 0)
		{
			return;
		}
		CharacterMenu _this = this;
		if (_this.input.onAction(GameCanvas.keyFire))
		{
			boolean slotFilled = false;
			if (_this.actionState[0] == 9) // second step of a swap
			{
				if (_this.selectedItem != null)
				{
					// Same type: the moved amount is the room left in the cursor stack, capped by
					// the source count. Example: maxStack 20 with 15 held gives room 5, so a
					// source of 8 moves 5 and a source of 3 moves 3.
					if (_this.selectedItem.typeId == _this.targetGrid.items[_this.targetIndex].typeId)
					{
						_this.actionState[3] = (short) (_this.selectedItem.maxStack - _this.slotGrid.counts[_this.cursorIndex]);
						if (_this.targetGrid.counts[_this.targetIndex] <= _this.actionState[3])
						{
							_this.actionState[3] = _this.targetGrid.counts[_this.targetIndex];
						}
						_this.actionState[1] = 0;
					} else
					{
						_this.actionState[1] = 1;
						// Quantity 0 still fills slot 3 so the swap can run.
						_this.actionState[3] = 0;
					}
				} else
				{
					// An empty destination takes a single item directly, or asks how many to move
					// from a larger stack.
					if (_this.targetGrid.counts[_this.targetIndex] == 1)
					{
						_this.actionState[3] = 1;
					} else
					{
						_this.openCountDialog(_this.targetGrid.counts[_this.targetIndex]);
					}
					_this.actionState[1] = 0;
				}
				slotFilled = true;
			}
			if (!slotFilled)
			{
				if (_this.selectedItem != null)
				{
					_this.enterSubMode(1);
				}
				return;
			}
			return;
		}
		if (_this.input.onAction(GameCanvas.keyBack))
		{
			// Back first cancels a marked swap; otherwise it leaves the grid, and outside the
			// character screen it closes the menu.
			if (_this.actionState[0] == 9)
			{
				_this.clearActions();
			} else
			{
				if (_this.mode != 0)
				{
					_this.finished = true;
				}
				_this.confirmPending = false;
				_this.storageIndex = 0;
				_this.subIndex = 0;
				_this.cursorIndex = 0;
				_this.blinkFrames[0] = 0;
				GameData.cursorTimers[0] = 0;
				_this.slotGrid.scrollRow = 0;
			}
			return;
		}
		if (_this.input.onAction(GameCanvas.keyUp))
		{
			_this.blinkFrames[0] = 0;
			GameData.cursorTimers[0] = 0;
			// In the top row, Up follows link 0 out of the grid. Otherwise the cursor moves one
			// row up and scrolls when it was on the top visible row. Example: 6 columns, index 14
			// (row 2) with scrollRow 2 goes to index 8 and scrollRow 1.
			if (_this.cursorRow <= 0)
			{
				_this.applyAction(_this.slotGrid.slotLayouts[0]);
				return;
			}
			_this.cursorIndex = (short) (_this.cursorIndex - _this.slotGrid.cols);
			if (_this.cursorRow - _this.slotGrid.scrollRow == 0 && _this.slotGrid.scrollRow > 0)
			{
				_this.slotGrid.scrollRow--;
			}
		} else if (_this.input.onAction(GameCanvas.keyDown))
		{
			_this.blinkFrames[0] = 0;
			GameData.cursorTimers[0] = 0;
			if (_this.cursorRow >= _this.slotGrid.rowCount - 1)
			{
				// In the last row, Down follows link 1 out of the grid.
				_this.applyAction(_this.slotGrid.slotLayouts[1]);
				return;
			}
			// A partial last row clamps the index: with capacity 14 and 6 columns, index 10 + 6 =
			// 16 becomes 13.
			_this.cursorIndex = (short) (_this.cursorIndex + _this.slotGrid.cols);
			if (_this.cursorIndex > _this.slotGrid.capacity - 1)
			{
				_this.cursorIndex = (short) (_this.slotGrid.capacity - 1);
			}
			// Scrolls when the cursor was on the last visible row, as given by the storage layout,
			// and hidden rows remain below.
			if (_this.cursorRow - _this.slotGrid.scrollRow == _this.currentStorage.rows - 1 && _this.slotGrid.scrollRow < _this.slotGrid.overflowRows)
			{
				_this.slotGrid.scrollRow++;
			}
		} else if (_this.input.onAction(GameCanvas.keyLeft))
		{
			_this.blinkFrames[0] = 0;
			GameData.cursorTimers[0] = 0;
			if (_this.cursorCol <= 0)
			{
				_this.applyAction(_this.slotGrid.slotLayouts[2]);
				return;
			}
			_this.cursorIndex--;
		} else if (_this.input.onAction(GameCanvas.keyRight))
		{
			_this.blinkFrames[0] = 0;
			GameData.cursorTimers[0] = 0;
			// On the last row only tailCount columns exist, so Right leaves the grid earlier
			// there.
			byte columnLimit = _this.cursorRow == _this.slotGrid.rowCount - 1 ? _this.slotGrid.tailCount : _this.slotGrid.cols;
			if (_this.cursorCol < columnLimit - 1)
			{
				_this.cursorIndex++;
				return;
			}
			_this.applyAction(_this.slotGrid.slotLayouts[3]);
		}
	}

	// moves the cursor to the linked storage/bag when it leaves the grid edge
	private void applyAction(byte[] action)
	{
		if (action[0] != -1 && (actionState[0] != 9 || actionState[0] == 9 && storageIndex == action[0]))
		{
			storageIndex = action[0];
			subIndex = action[1];
			cursorIndex = 0;
			blinkFrames[0] = 0;
			slotGrid.scrollRow = 0;
		}
	}

	/**
	 * Lists the current NPC's command codes 25 px apart and runs the chosen one: closing into a
	 * dialog, opening a mode, preparing repair-all or a chest expansion, or saving.
	 */
	private void paintCommandMenu(Graphics g)
	{
		CharacterMenu _this = this;
		String label = null;
		for (int i = 0; i < GameData.currentNpc.commands.length; i++)
		{
			switch (GameData.currentNpc.commands[i])
			{
				case 0:
					label = "Chat";
					break;
				case 1:
					label = "Nhi\u1ec7m v\u1ee5";
					break;
				case 2:
					label = "Store";
					break;
				case 3:
					label = "Gi\u1ea3 m\u1ea1o";
					break;
				case 4:
					label = "S\u1eeda t\u00e2\u0301t ca\u0309";
					break;
				case 5:
					label = "Kho";
					break;
				case 6:
					label = "M\u1edf r\u1ed9ng kho";
					break;
				case 7:
					label = "L\u01b0u";
					break;
				default:
					break;
			}
			GameData.drawOutlinedText(g, label, 120, 120 + i * 25 - 8, 17, 16777215, 144872);
		}
		_this.paintCursor(g, 88, 120 + _this.commandCursor * 25, 0);
		if (_this.subMode != 0)
		{
			return;
		}
		if (_this.input.onAction(GameCanvas.keyUp))
		{
			_this.blinkFrames[0] = 0;
			--_this.commandCursor;
			if (_this.commandCursor < 0)
			{
				_this.commandCursor = (byte) (GameData.currentNpc.commands.length - 1);
			}
		} else if (_this.input.onAction(GameCanvas.keyDown))
		{
			_this.blinkFrames[0] = 0;
			++_this.commandCursor;
			if (_this.commandCursor > GameData.currentNpc.commands.length - 1)
			{
				_this.commandCursor = 0;
			}
		} else if (_this.input.onAction(GameCanvas.keyFire))
		{
			_this.blinkFrames[0] = 0;
			switch (GameData.currentNpc.commands[_this.commandCursor])
			{
				case 0:
					_this.finished = true;
					GameData.dialogPending = true;
					// The NPC's dialog field, turned into a string, names the dialog to play once
					// the menu closes.
					GameData.dialogName = GameData.currentNpc.dialog + "";
					break;
				case 1:
					_this.changeMode(3);
					break;
				case 2:
					_this.changeMode(1);
					break;
				case 3:
					_this.changeMode(2);
					break;
				case 4:
				{
					// Sums the durability penalty of every category 0 item in the backpack and the
					// equipment bags. Action 13 is set in every case. When a message is shown
					// instead of the prompt, dismissing it clears the action, so repair-all runs
					// only after a yes/no answer.
					_this.repairCost = 0;
					for (int i = 0; i < _this.inventory.bags.length; i++)
					{
						if (_this.inventory.bags[i] != null)
						{
							for (int j = 0; j < _this.inventory.bags[i].items.length; j++)
							{
								int cost;
								if (_this.inventory.bags[i].items[j] != null && _this.inventory.bags[i].items[j].category == 0 && (cost = _this.inventory.bags[i].durabilityPenalty(j)) > 0)
								{
									_this.repairCost += cost;
								}
							}
						}
					}
					for (int i = 0; i < _this.equipment.bags.length; i++)
					{
						if (_this.equipment.bags[i] != null)
						{
							for (int j = 0; j < _this.equipment.bags[i].items.length; j++)
							{
								int cost;
								if (_this.equipment.bags[i].items[j] != null && _this.equipment.bags[i].items[j].category == 0 && (cost = _this.equipment.bags[i].durabilityPenalty(j)) > 0)
								{
									_this.repairCost += cost;
								}
							}
						}
					}
					if (_this.repairCost == 0)
					{
						_this.showMessage("M\u1eb7c k c\u00f3 v\u0169 kh\u00ed");
					} else
					{
						if (_this.repairCost > GameData2.gold)
						{
							_this.showMessage("B\u1ea1n \u0111\u1ee7 ti\u1ec1n, b\u1ea1n c\u1ea7n" + _this.repairCost + "V\u00e0ng");
						} else
						{
							_this.showPrompt("C\u1ea7n" + _this.repairCost + "V\u00e0ng");
						}
					}
					_this.actionState[0] = 13;
				}
					break;
				case 5:
					_this.changeMode(4);
					break;
				case 6:
					// Expansion is offered only while the level is inside storageExpansions and
					// the player can pay its [level][1] price.
					if (GameData.storageLevel < GameData.storageExpansions.length)
					{
						if (GameData2.gold >= GameData.storageExpansions[GameData.storageLevel][1])
						{
							_this.actionState[0] = 15;
							_this.showPrompt("C\u00f4ng su\u1ea5t gia t\u0103ng" + GameData.storageExpansions[GameData.storageLevel][0] + "Grid, c\u1ea7n" + GameData.storageExpansions[GameData.storageLevel][1] + "V\u00e0ng");
						} else
						{
							_this.showMessage("C\u00f4ng su\u1ea5t gia t\u0103ng" + GameData.storageExpansions[GameData.storageLevel][0] + "Grid, c\u1ea7n" + GameData.storageExpansions[GameData.storageLevel][1] + "V\u00e0ng, b\u1ea1n \u0111\u1ee7 ti\u1ec1n!");
						}
					} else
					{
						_this.showMessage("M\u1edf r\u1ed9ng \u0111\u1ea7y \u0111\u1ee7");
					}
					break;
				case 7:
					GameCanvas.saveGame();
					_this.showMessage("L\u01b0u th\u00e0nh c\u00f4ng");
					break;
				default:
					break;
			}
		} else if (_this.input.onAction(GameCanvas.keyBack))
		{
			_this.finished = true;
			_this.commandCursor = 0;
			_this.blinkFrames[0] = 0;
		}
	}

	/**
	 * Draws the blink frame blinkFrames[index], which stops advancing at 3. While a swap is
	 * marked, frame 0 is also drawn on the marked slot if it lies in one of the three visible
	 * rows, using the same 22 px cell pitch as the grid.
	 */
	public void paintCursor(Graphics g, int x, int y, int index)
	{
		selectImage.drawClipped(g, x - 12, y - 12, 0, 0, 24, 24, blinkFrames[index]);
		if (blinkFrames[index] < 3)
		{
			++blinkFrames[index];
		}
		if (actionState[0] == 9)
		{
			// also mark the slot chosen as swap source
			int gridX = targetGrid.originX + targetIndex % targetGrid.cols * 22;
			int gridRow = targetIndex / targetGrid.cols - targetGrid.scrollRow;
			int gridY = targetGrid.originY + gridRow * 22;
			if (gridRow >= 0 && gridRow < 3)
			{
				selectImage.drawClipped(g, gridX - 12, gridY - 12, 0, 0, 24, 24, 0);
			}
		}
		SpriteImage.resetClip(g, 0, 0, 240, 320);
	}

	/**
	 * Draws a grid panel with a scroll bar; the thumb moves over 62 px in proportion to scrollRow
	 * / overflowRows. Example: overflowRows 2 and scrollRow 1 put it 31 px below the top. The bag
	 * origin set here is what the cursor position math uses.
	 */
	private void paintSlotGrid(Graphics g, int centerX, int y, InventoryBag grid)
	{
		GameData.drawPanel(g, 50, y, 3);
		int scrollX = y + 2;
		g.setColor(11119017);
		g.fillRect(43, scrollX, 2, 70);
		int scrollBottom = scrollX + 65;
		int scrollY = scrollX + 3;
		short overflowRows;
		int thumbY = (overflowRows = grid.overflowRows) == 0 ? scrollY : ((scrollBottom - scrollY) * grid.scrollRow / overflowRows) + scrollY;
		menuSelectImage.drawAt(g, 43, thumbY, 3);
		grid.setOrigin(70, y + 14);
		grid.draw(g, rectImage, input.game.numberSprites);
	}

	/**
	 * Chest grid on top and backpack below. The cursor position is recomputed from cursorIndex
	 * before drawing and before input, so handleMenuInput sees the row and column just drawn.
	 */
	private void paintStorage(Graphics g)
	{
		paintSlotGrid(g, 50, 78, storage.bags[0]);
		paintSlotGrid(g, 50, 167, inventory.bags[0]);
		GameData.menuItems.setAction(17);
		GameData.menuItems.paintAll(g, 55, 165);
		GameData.drawNumber(g, digitSprites, GameData2.gold, 65, 155, true);
		GameData.menuItems.setAction(inventory.bags[0].bagItem.iconId);
		GameData.menuItems.paintAll(g, 149, 167);
		GameData.drawNumber(g, digitSprites, inventory.bags[0].itemCount, 167, 154, false);
		GameData.drawNumber(g, digitSprites, inventory.bags[0].capacity, 177, 154, true);
		digitSprites[10].drawAt(g, 172, 154, 17);
		GameData.drawNumber(g, digitSprites, storage.bags[0].itemCount, 167, 66, false);
		GameData.drawNumber(g, digitSprites, storage.bags[0].capacity, 177, 66, true);
		digitSprites[10].drawAt(g, 172, 66, 17);
		if (selectedItem != null)
		{
			int color = 0xffffff;
			if (selectedItem.equip != null)
			{
				color = GameData.qualityColors[selectedItem.equip.rarity];
			}
			GameData.drawTextBox(g, selectedItem.info, 59, 242, 130, 0, GameCanvas.font, color);
		}
		cursorRow = (short) (cursorIndex / slotGrid.cols);
		cursorCol = (byte) (cursorIndex % slotGrid.cols);
		cursorX = slotGrid.originX + cursorCol * 22;
		cursorY = slotGrid.originY + (cursorRow - slotGrid.scrollRow) * 22;
		paintCursor(g, cursorX, cursorY, 0);
		int optionX[] =
		{ 77 };
		for (int i = 0; i < optionX.length; i++)
		{
			if (tabIndex == i)
			{
				labelImage0.drawAt(g, optionX[i], 68, 3);
			} else
			{
				labelImage1.drawAt(g, optionX[i], 68, 3);
			}
		}
		GameData.drawOutlinedText(g, "Kho", optionX[0] - 3, 60, 17, 16777215, 144872);
		handleMenuInput();
	}

	/**
	 * While a forge or repair action waits for confirmation, the selected item is shown in the
	 * slot above the backpack.
	 */
	private void paintForge(Graphics g)
	{
		GameData.drawPanel(g, 50, 78, 3);
		rectImage.drawAt(g, 111, 97, 20);
		if (actionState[0] == 2 || actionState[0] == 8)
		{
			GameData.drawItemSlot(g, 121, 107, selectedItem, slotGrid.counts[cursorIndex], input.game.numberSprites);
		}
		paintSlotGrid(g, 50, 167, inventory.bags[0]);
		GameData.menuItems.setAction(17);
		GameData.menuItems.paintAll(g, 55, 165);
		GameData.drawNumber(g, digitSprites, GameData2.gold, 65, 155, true);
		GameData.menuItems.setAction(inventory.bags[0].bagItem.iconId);
		GameData.menuItems.paintAll(g, 149, 167);
		GameData.drawNumber(g, digitSprites, inventory.bags[0].itemCount, 167, 154, false);
		GameData.drawNumber(g, digitSprites, inventory.bags[0].capacity, 177, 154, true);
		digitSprites[10].drawAt(g, 172, 154, 17);
		if (selectedItem != null)
		{
			int color = 0xffffff;
			if (selectedItem.equip != null)
			{
				color = GameData.qualityColors[selectedItem.equip.rarity];
			}
			GameData.drawTextBox(g, selectedItem.info, 59, 242, 130, 0, GameCanvas.font, color);
		}
		cursorRow = (short) (cursorIndex / slotGrid.cols);
		cursorCol = (byte) (cursorIndex % slotGrid.cols);
		cursorX = slotGrid.originX + cursorCol * 22;
		cursorY = slotGrid.originY + (cursorRow - slotGrid.scrollRow) * 22;
		paintCursor(g, cursorX, cursorY, 0);
		int optionX[] =
		{ 77 };
		for (int i = 0; i < optionX.length; i++)
		{
			if (tabIndex == i)
			{
				labelImage0.drawAt(g, optionX[i], 68, 3);
			} else
			{
				labelImage1.drawAt(g, optionX[i], 68, 3);
			}
		}
		GameData.drawOutlinedText(g, "Gi\u1ea3 m\u1ea1o", optionX[0] - 3, 60, 17, 16777215, 144872);
		handleMenuInput();
	}

	/**
	 * Shows up to 6 of the player's quests from scrollOffset and marks completed (progress 1) or
	 * failed (-1) ones. The focused row is drawn with drawTextBox; other names are clipped to 88
	 * px.
	 */
	private void paintQuestList(Graphics g)
	{
		g.setColor(0xffffff);
		int limit;
		if (QuestManager.countList(1) != 0)
		{
			if ((limit = QuestManager.countList(1) - scrollOffset) > 6)
			{
				limit = 6;
			}
			for (int i = 0; i < limit; i++)
			{
				int y = 100 + i * 25 - 10;
				if (i == questCursor - scrollOffset && confirmPending)
				{
					GameData.drawTextBox(g, QuestManager.getName(i + scrollOffset, 1, 0), 76, y, 88, 0, GameCanvas.font, 0xffffff);
				} else
				{
					g.setClip(76, y, 88, 15);
					g.drawString(QuestManager.getName(i + scrollOffset, 1, 0), 76, y, 20);
					SpriteImage.resetClip(g, 0, 0, 240, 320);
				}
				if (QuestManager.getProgress(i + scrollOffset, 1) == 1)
				{
					g.drawString("Ho\u00e0n th\u00e0nh", 170, y, 20);
				} else if (QuestManager.getProgress(i + scrollOffset, 1) == -1)
				{
					g.drawString("Th\u1ea5t b\u1ea1i", 170, y, 20);
				}
			}
		} else
		{
			g.drawString("K c\u00f3 nhi\u1ec7m v\u1ee5", 120, 160, 17);
		}
		// Cursor and keys apply only after the quest tab took focus.
		if (!confirmPending)
		{
			return;
		}
		paintCursor(g, 60, 100 + (questCursor - scrollOffset) * 25, 0);
		if (subMode != 0)
		{
			return;
		}
		if (input.onAction(GameCanvas.keyUp))
		{
			blinkFrames[0] = 0;
			if (questCursor > 0)
			{
				GameData.cursorTimers[0] = 0;
				--questCursor;
				// Scrolling up keeps a row above the cursor visible while one exists: scrollOffset
				// 2 with the cursor going from 3 to 2 gives offset 1.
				if (questCursor - scrollOffset == 0 && questCursor > 0)
				{
					--scrollOffset;
				}
			}
		} else if (input.onAction(GameCanvas.keyDown))
		{
			blinkFrames[0] = 0;
			if (questCursor < QuestManager.countList(1) - 1)
			{
				GameData.cursorTimers[0] = 0;
				++questCursor;
				// Scrolls down once the cursor reaches the sixth visible row, unless it is the
				// list's last entry.
				if (questCursor - scrollOffset == 5)
				{
					if (questCursor < QuestManager.countList(1) - 1)
					{
						++scrollOffset;
					}
				}
			}
		} else if (input.onAction(GameCanvas.keyFire))
		{
			blinkFrames[0] = 0;
			changeMode(7);
		} else if (input.onAction(GameCanvas.keyBack))
		{
			confirmPending = false;
			questCursor = 0;
			blinkFrames[0] = 0;
			scrollOffset = 0;
			GameData.cursorTimers[0] = 0;
		}
	}

	/**
	 * Lists up to 5 of the NPC's quests 20 px apart and marks those with state 3 and progress 1.
	 * Fire opens the quest detail and Back closes the menu.
	 */
	private void paintNpcQuests(Graphics g)
	{
		int limit;
		if ((limit = QuestManager.countList(0) - scrollOffset) > 5)
		{
			limit = 5;
		}
		for (int i = 0; i < limit; i++)
		{
			int y = 120 + i * 20 - 10;
			if (i == npcQuestCursor - scrollOffset)
			{
				GameData.drawTextBox(g, QuestManager.getName(i + scrollOffset, 0, 0), 83, y, 60, 0, GameCanvas.font, 0xffffff);
			} else
			{
				g.setClip(83, y, 60, 15);
				g.setColor(0xffffff);
				g.drawString(QuestManager.getName(i + scrollOffset, 0, 0), 83, y, 20);
				SpriteImage.resetClip(g, 0, 0, 240, 320);
			}
			if (QuestManager.quests[QuestManager.getValue(i + scrollOffset, 0)].state == 3 && QuestManager.getProgress(i + scrollOffset, 0) == 1)
			{
				g.drawString("Cu\u1ed1i", 151, y, 17);
			}
		}
		paintCursor(g, 88, 120 + (npcQuestCursor - scrollOffset) * 20, 0);
		if (input.onAction(GameCanvas.keyFire))
		{
			blinkFrames[0] = 0;
			changeMode(6);
		} else if (input.onAction(GameCanvas.keyUp))
		{
			blinkFrames[0] = 0;
			if (npcQuestCursor > 0)
			{
				GameData.cursorTimers[0] = 0;
				--npcQuestCursor;
				if (npcQuestCursor - scrollOffset == 0 && npcQuestCursor > 0)
				{
					--scrollOffset;
				}
			}
		} else if (input.onAction(GameCanvas.keyDown))
		{
			blinkFrames[0] = 0;
			if (npcQuestCursor < QuestManager.countList(0) - 1)
			{
				GameData.cursorTimers[0] = 0;
				++npcQuestCursor;
				// Scrolls once the cursor reaches the fifth visible row, unless it is the list's
				// last entry.
				if (npcQuestCursor - scrollOffset == 4 && npcQuestCursor < QuestManager.countList(0) - 1)
				{
					++scrollOffset;
				}
			}
		} else if (input.onAction(GameCanvas.keyBack))
		{
			blinkFrames[0] = 0;
			finished = true;
			npcQuestCursor = 0;
			scrollOffset = 0;
			GameData.cursorTimers[0] = 0;
		}
	}

	/**
	 * A stack of 150 gives a dialog range of 1..99.
	 */
	private void openCountDialog(int maxCount)
	{
		this.maxCount = maxCount;
		if (this.maxCount > 99)
		{
			this.maxCount = 99;
		}
		enterSubMode(6);
	}

	/**
	 * Shop stock grid on top and backpack below; buying works on the stock grid and selling on the
	 * backpack.
	 */
	private void paintStoreView(Graphics g)
	{
		paintSlotGrid(g, 50, 78, stash.bags[0]);
		paintSlotGrid(g, 50, 167, inventory.bags[0]);
		GameData.menuItems.setAction(17);
		GameData.menuItems.paintAll(g, 55, 165);
		GameData.drawNumber(g, digitSprites, GameData2.gold, 65, 155, true);
		GameData.menuItems.setAction(inventory.bags[0].bagItem.iconId);
		GameData.menuItems.paintAll(g, 149, 167);
		GameData.drawNumber(g, digitSprites, inventory.bags[0].itemCount, 167, 154, false);
		GameData.drawNumber(g, digitSprites, inventory.bags[0].capacity, 177, 154, true);
		digitSprites[10].drawAt(g, 172, 154, 17);
		if (selectedItem != null)
		{
			int color = 0xffffff;
			if (selectedItem.equip != null)
			{
				color = GameData.qualityColors[selectedItem.equip.rarity];
			}
			GameData.drawTextBox(g, selectedItem.info, 59, 242, 130, 0, GameCanvas.font, color);
		}
		cursorRow = (short) (cursorIndex / slotGrid.cols);
		cursorCol = (byte) (cursorIndex % slotGrid.cols);
		cursorX = slotGrid.originX + cursorCol * 22;
		cursorY = slotGrid.originY + (cursorRow - slotGrid.scrollRow) * 22;
		paintCursor(g, cursorX, cursorY, 0);
		int optionX[] =
		{ 77 };
		for (int i = 0; i < optionX.length; i++)
		{
			if (tabIndex == i)
			{
				labelImage0.drawAt(g, optionX[i], 68, 3);
			} else
			{
				labelImage1.drawAt(g, optionX[i], 68, 3);
			}
		}
		GameData.drawOutlinedText(g, "Store", optionX[0] - 3, 60, 17, 16777215, 144872);
		handleMenuInput();
	}

	/**
	 * Backpack items get an action list built from the item and the current mode, while other
	 * storages keep the fixed lists set in the constructor. Fire stores the chosen id in slot 0.
	 * It then opens whichever dialog fills the next slot that requiredSlots needs, or returns to
	 * the grid so the next paint runs the action.
	 */
	private void paintItemMenu(Graphics g)
	{
		CharacterMenu _this = this;
		if (currentStorage == _this.inventory)
		{
			// choose the action list for the selected backpack item
			switch (_this.mode)
			{
				case 0: // character screen
					// Categories below 5 can be equipped. Category 7 gets a hotkey, usable items
					// of 5 or 6 get use and hotkey, and other items get only view, swap and
					// discard.
					if (_this.selectedItem.category < 5)
					{
						_this.currentStorage.data = new byte[] { 1, 5, 9, 6 };
					} else if (_this.selectedItem.category < 8)
					{
						if (_this.selectedItem.category == 7)
						{
							_this.currentStorage.data = new byte[] { 7, 5, 9, 6 };
						} else if (_this.selectedItem.usable)
						{
							_this.currentStorage.data = new byte[] { 0, 7, 5, 9, 6 };
						} else
						{
							_this.currentStorage.data = new byte[] { 0, 5, 9, 6 };
						}
					} else
					{
						_this.currentStorage.data = new byte[] { 5, 9, 6 };
					}
					break;
				case 1: // store
					if (_this.selectedItem.sellable)
					{
						_this.inventory.data = new byte[] { 4, 5, 9, 6 };
					} else
					{
						_this.inventory.data = new byte[] { 5, 9, 6 };
					}
					break;
				case 2: // forge
					if (_this.selectedItem.category == 0)
					{
						_this.currentStorage.data = new byte[] { 2, 8, 5, 9, 6 };
					} else
					{
						_this.currentStorage.data = new byte[] { 5, 9, 6 };
					}
					break;
				case 4: // storage
					_this.inventory.data = new byte[] { 11, 5, 9, 6 };
					break;
				default:
					break;
			}
		}
		int left = _this.cursorX - 3;
		int top = _this.cursorY - 3;
		if (left + 44 > 240)
		{
			left = 196;
		}
		if (top + 95 > 320)
		{
			top = 225;
		}
		// Frame height is 16 px per entry plus 18: four actions give 82 px.
		DialogBox.drawFrame(g, left, top, 54, (_this.currentStorage.data.length << 4) + 18);
		for (int i = 0; i < _this.currentStorage.data.length; i++)
		{
			GameData.drawOutlinedText(g, _this.actionLabels[_this.currentStorage.data[i]], left + 22 + 5, top + 14 + (i << 4) - 8, 17, 16224006, 0);
		}
		_this.menuSelectImage.drawAt(g, left, top + 14 + (_this.itemCursor << 4), 3);
		if (_this.input.onAction(GameCanvas.keyUp))
		{
			--_this.itemCursor;
			if (_this.itemCursor < 0)
			{
				_this.itemCursor = (byte) (_this.currentStorage.data.length - 1);
			}
		} else if (_this.input.onAction(GameCanvas.keyDown))
		{
			++_this.itemCursor;
			if (_this.itemCursor > _this.currentStorage.data.length - 1)
			{
				_this.itemCursor = 0;
			}
		} else if (_this.input.onAction(GameCanvas.keyFire))
		{
			_this.actionState[0] = (short) _this.currentStorage.data[_this.itemCursor];
			switch (_this.actionState[0])
			{
				case 0: // use
					_this.enterSubMode(0);
					break;
				case 5: // view
					_this.enterSubMode(4);
					break;
				case 10: // unequip
					_this.enterSubMode(0);
					break;
				case 1: // equip
					if (_this.selectedItem.category == 0)
					{
						if (GameData2.level >= _this.selectedItem.equip.requiredLevel)
						{
							_this.enterSubMode(2);
						} else
						{
							_this.showMessage("C\u1ea7n" + _this.selectedItem.equip.requiredLevel + "C\u1ea5p thi\u1ebft b\u1ecb");
						}
					} else
					{
						// Non-equipment items skip the position choice and go straight to bag
						// category + 2, so category 3 goes to bag 5.
						_this.actionState[1] = (short) (_this.selectedItem.category + 2);
						_this.enterSubMode(0);
					}
					break;
				case 2: // forge
				{
					// Checks run in order: maximum forge level 5, gold for forgeTable[level][0],
					// then item 175 count for [level][1]; the confirmation prompt appears only
					// when all three pass.
					int forgeMaterials = _this.inventory.countItem(175);
					if (_this.selectedItem.equip.forgeLevel >= 5)
					{
						_this.showMessage("Gi\u1ea3 m\u1ea1o m\u1ee9c cao nh\u1ea5t");
					} else if (GameData2.gold < GameData.forgeTable[_this.selectedItem.equip.forgeLevel][0])
					{
						_this.showMessage("B\u1ea1n \u0111\u1ee7 ti\u1ec1n, b\u1ea1n c\u1ea7n" + GameData.forgeTable[_this.selectedItem.equip.forgeLevel][0] + "V\u00e0ng");
					} else if (forgeMaterials < GameData.forgeTable[_this.selectedItem.equip.forgeLevel][1])
					{
						_this.showMessage("Spar ma thu\u1eadt k \u0111\u1ee7, c\u1ea7n" + GameData.forgeTable[_this.selectedItem.equip.forgeLevel][1] + "A" + "Tru\u0323");
					} else
					{
						_this.showPrompt("C\u1ea7n" + GameData.forgeTable[_this.selectedItem.equip.forgeLevel][0] + "V\u00e0ng," + GameData.forgeTable[_this.selectedItem.equip.forgeLevel][1] + "A" + "Tru\u0323");
					}
				}
					break;
				case 3: // buy
				{
					// Quantity is what the player can afford, capped at the stock; a price of 0
					// allows the whole stock. Example: 100 gold at price 30 gives 3, and a stock
					// of 2 lowers it to 2.
					int count = _this.selectedItem.price == 0 ? _this.slotGrid.counts[_this.cursorIndex] : GameData2.gold / _this.selectedItem.price;
					if (count > _this.slotGrid.counts[_this.cursorIndex])
					{
						count = _this.slotGrid.counts[_this.cursorIndex];
					}
					if (count > 0)
					{
						if (count == 1)
						{
							_this.actionState[3] = (short) 1;
							_this.showPrompt("C\u1ea7n" + _this.actionState[3] * _this.selectedItem.price + "V\u00e0ng");
						} else
						{
							_this.openCountDialog(count);
						}
					} else
					{
						_this.showMessage("B\u1ea1n \u0111\u1ee7 ti\u1ec1n");
					}
				}
					break;
				case 9: // mark slot for swap
					// Marking the swap source returns to the grid; action 9 then stays pending
					// until handleMenuInput fills slots 1 and 3.
					_this.targetGrid = _this.slotGrid;
					_this.targetIndex = _this.cursorIndex;
					_this.enterSubMode(0);
					break;
				case 7: // hotkey
					_this.enterSubMode(7);
					break;
				case 8: // repair
				{
					int cost = _this.slotGrid.durabilityPenalty(_this.cursorIndex);
					if (cost == 0)
					{
						_this.showMessage("V\u0169 kh\u00ed k du\u0300ng m\u0103\u0323c");
					} else if (cost > GameData2.gold)
					{
						_this.showMessage("B\u1ea1n \u0111\u1ee7 ti\u1ec1n, b\u1ea1n c\u1ea7n" + cost + "V\u00e0ng");
					} else
					{
						_this.showPrompt("C\u1ea7n" + cost + "V\u00e0ng");
					}
				}
					break;
				case 4: // sell
					if (_this.slotGrid.counts[_this.cursorIndex] == 1)
					{
						_this.actionState[3] = (short) 1;
						_this.showPrompt("Gi\u00e1 b\u00e1n" + _this.actionState[3] * _this.selectedItem.price / 10 + "V\u00e0ng");
					} else
					{
						_this.openCountDialog(_this.slotGrid.counts[_this.cursorIndex]);
					}
					break;
				case 6: // discard
					_this.showPrompt("Th\u1ef1c s\u1ef1 lo\u1ea1i b\u1ecf" + _this.selectedItem.displayName + "Do?");
					break;
				case 11: // deposit
					_this.enterSubMode(0);
					break;
				case 12: // take out of storage
					_this.enterSubMode(0);
					break;
				default:
					break;
			}
		} else if (_this.input.onAction(GameCanvas.keyBack))
		{
			_this.enterSubMode(0);
		}
	}

	/**
	 * Renders the character screen with the status, backpack and quest tabs.
	 */
	private void paintMain(Graphics g)
	{
		int optionX[] =
		{ 68, 122, 176 };
		for (int i = 0; i < optionX.length; i++)
		{
			if (tabIndex == i)
			{
				labelImage0.drawAt(g, optionX[i], 68, 3);
			} else
			{
				labelImage1.drawAt(g, optionX[i], 68, 3);
			}
		}
		GameData.drawOutlinedText(g, "T\u00ecnh tr\u1ea1ng", optionX[0] - 3, 60, 17, 16777215, 144872);
		GameData.drawOutlinedText(g, "Ba l\u00f4", optionX[1] - 3, 60, 17, 16777215, 144872);
		GameData.drawOutlinedText(g, "Nhi\u1ec7m v\u1ee5", optionX[2] - 3, 60, 17, 16777215, 144872);
		// Tab keys work only while focus is on the tab row. Fire focuses the backpack tab always,
		// and the quest tab only when the player has quests.
		if (!confirmPending)
		{
			if (input.onAction(GameCanvas.keyFire))
			{
				input.clearInput();
				if (tabIndex == 1)
				{
					confirmPending = true;
					GameData.cursorTimers[0] = 0;
				} else if (tabIndex == 2)
				{
					if (QuestManager.countList(1) != 0)
					{
						confirmPending = true;
						GameData.cursorTimers[0] = 0;
					}
				}
			} else if (input.onAction(GameCanvas.keyBack))
			{
				finished = true;
			} else if (input.onAction(GameCanvas.keyLeft))
			{
				if (--tabIndex < 0)
				{
					tabIndex = 2;
				}
			} else if (input.onAction(GameCanvas.keyRight))
			{
				if (++tabIndex > 2)
				{
					tabIndex = 0;
				}
			}
		}
		switch (tabIndex)
		{
			case 0: // status
				GameData.drawOutlinedText(g, "C\u1ea5p  " + GameData2.level, 47, 113, 20, 16777215, 144872);
				GameData.drawOutlinedText(g, "Cu\u1ed9c s\u1ed1ng", 47, 138, 20, 16777215, 144872);
				GameData.drawOutlinedText(g, "Kinh nghi\u1ec7m", 47, 163, 20, 16777215, 144872);
				// Bars are 93 px at full value: 50 of 200 HP gives 93 * 50 / 200 = 23 px.
				int w = 93 * GameData.player2.hp / GameData.player2.maxHp;
				g.setColor(8912896);
				g.fillRect(92, 148, w, 1);
				g.setColor(16711680);
				g.fillRect(92, 149, w, 3);
				w = 93 * GameData2.exp / GameData2.expToLevel;
				g.setColor(8941312);
				g.fillRect(92, 173, w, 1);
				g.setColor(16764928);
				g.fillRect(92, 174, w, 3);
				lifeBarImage.drawAt(g, 87, 146, 20);
				lifeBarImage.drawAt(g, 87, 171, 20);
				GameData.drawNumber(g, this.input.game.numberSprites, GameData.player2.hp, 131, 146, false);
				GameData.drawNumber(g, this.input.game.numberSprites, GameData.player2.maxHp, 139, 146, true);
				this.input.game.numberSprites[10].drawAt(g, 135, 149, 3);
				GameData.drawNumber(g, this.input.game.numberSprites, GameData2.exp, 131, 171, false);
				GameData.drawNumber(g, this.input.game.numberSprites, GameData2.expToLevel, 139, 171, true);
				this.input.game.numberSprites[10].drawAt(g, 135, 174, 3);
				
				GameData.drawPanel(g, 45, 188, 4);
				GameData.drawOutlinedText(g, "T\u1ea5n c\u00f4ng", 65, 195, 17, 16777215, 144872);
				GameData.drawOutlinedText(g, "Crit", 140, 195, 17, 16777215, 144872);
				GameData.drawOutlinedText(g, "Ph\u00f2ng thu\u0309", 65, 215, 17, 16777215, 144872);
				GameData.drawOutlinedText(g, "Tra\u0301nh", 140, 215, 17, 16777215, 144872);
				GameData.drawOutlinedText(g, "L\u01b0\u1ee3t", 65, 235, 17, 16777215, 144872);
				GameData.drawOutlinedText(g, "May m\u0103\u0301n", 140, 235, 17, 16777215, 144872);
				GameData.drawNumber(g, this.digitSprites, GameData.player2.attack, 118, 198, false);
				GameData.drawNumber(g, this.digitSprites, GameData.player2.defense, 118, 218, false);
				GameData.drawNumber(g, this.digitSprites, GameData.player2.actionSpeed, 118, 238, false);
				GameData.drawNumber(g, this.digitSprites, GameData.player2.crit, 192, 198, false);
				GameData.drawNumber(g, this.digitSprites, GameData.player2.evasion, 192, 218, false);
				GameData.drawNumber(g, this.digitSprites, GameData.player2.luck, 192, 238, false);
				break;

			case 1: // backpack and equipment
				paintEquip(g);
				break;
			case 2: // quests
				paintQuestList(g);
				break;
			default:
				break;
		}
	}

	/**
	 * Renders the equipped items, the backpack grid and, while focused, the cursor.
	 */
	private void paintEquip(Graphics g)
	{
		equipPanelImage.drawAt(g, 93, 86, 20);
		// Offsets of the slot backgrounds, separate from gridOffsets, which places the items
		// themselves.
		int offsets[][] =
		{
			{ 0, 1 },
			{ 0, 44 },
			{ 78, 0 },
			{ 106, 0 },
			{ 106, 23 },
			{ 106, 47 },
			{ 78, 46 }
		};
		for (int i = 0; i < 7; i++)
		{
			equipBackImage.drawAt(g, 59 + offsets[i][0], 82 + offsets[i][1], 20);
		}

		for (int i = 0; i < equipment.bags.length; i++)
		{
			equipment.bags[i].setOrigin(59 + gridOffsets[i][0], 82 + gridOffsets[i][1]);
			equipment.bags[i].draw(g, null, input.game.numberSprites);
		}
		paintSlotGrid(g, 50, 167, inventory.bags[0]);
		GameData.menuItems.setAction(17);
		GameData.menuItems.paintAll(g, 60, 165);
		GameData.drawNumber(g, digitSprites, GameData2.gold, 71, 153, true);
		GameData.menuItems.setAction(inventory.bags[0].bagItem.iconId);
		GameData.menuItems.paintAll(g, 149, 165);
		GameData.drawNumber(g, digitSprites, inventory.bags[0].itemCount, 167, 152, false);
		GameData.drawNumber(g, digitSprites, inventory.bags[0].capacity, 177, 152, true);
		digitSprites[10].drawAt(g, 172, 152, 17);
		if (confirmPending)
		{
			if (selectedItem != null)
			{
				int color = 0xffffff;
				if (selectedItem.equip != null)
				{
					color = GameData.qualityColors[selectedItem.equip.rarity];
				}
				GameData.drawTextBox(g, selectedItem.info, 59, 242, 130, 0, GameCanvas.font, color);
			}
			cursorRow = (short) (cursorIndex / slotGrid.cols);
			cursorCol = (byte) (cursorIndex % slotGrid.cols);
			cursorX = slotGrid.originX + cursorCol * 22;
			cursorY = slotGrid.originY + (cursorRow - slotGrid.scrollRow) * 22;

			// When the cursor row has left the three visible rows, for example after changing
			// bags, it snaps to slot 0 and the grid scrolls back to the top.
			if (cursorRow - slotGrid.scrollRow < 0 || cursorRow - slotGrid.scrollRow > 2)
			{
				cursorIndex = 0;
				slotGrid.scrollRow = 0;
				cursorRow = (short) (cursorIndex / slotGrid.cols);
				cursorCol = (byte) (cursorIndex % slotGrid.cols);
				cursorX = slotGrid.originX + cursorCol * 22;
				cursorY = slotGrid.originY + (cursorRow - slotGrid.scrollRow) * 22;
			}
			paintCursor(g, cursorX, cursorY, 0);
			handleMenuInput();
		}
	}

	/**
	 * Writes in the order load reads; the chest capacity is written before its contents so load
	 * can size the bag first.
	 */
	public void save(DataOutputStream dos) throws IOException
	{
		dos.writeShort(inventory.bags[0].bagItem.typeId);
		inventory.bags[0].writeTo(dos);
		for (int i = 0; i < equipment.bags.length; i++)
		{
			equipment.bags[i].writeTo(dos);
		}
		dos.writeShort(storage.bags[0].capacity);
		storage.bags[0].writeTo(dos);
		dos.writeByte(GameData.storageLevel);
		QuestManager.saveState(dos);
	}

	/**
	 * Gives the chest a new bag 0 sized by the first argument and relinks its link 1 to the
	 * backpack, so the cursor can still leave the chest grid.
	 */
	private void initStorage(int tabCount, int index)
	{
		storage.replaceBag(tabCount, 0);
		storage.bags[0].setLink(new int[]
		{ 0, 0 }, 1);
	}
}

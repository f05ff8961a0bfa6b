/*
 * Holds one bag of inventory slots. The parallel arrays items and counts hold each slot's entry
 * and stack size, and itemCount counts occupied slots rather than units. setCapacity or
 * initFromItem sizes the arrays and calls updateLayout, which derives grid rows from the owner's
 * shared columns and rows, so one of them must run before adding, reading or drawing. addItem
 * first tops up a matching stack found by findSlot and otherwise takes the first empty slot;
 * reduceCount empties a slot once its count reaches zero. writeTo and readFrom must keep an
 * identical field order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class InventoryBag {

	/** Kích thước hộp túi */
	short capacity = 0;

	/** Khuôn mẫu thiết lập hộp */
	LootTable bagItem = null;

	/** Số lượng vật phẩm hiện có */
	short itemCount = 0;

	/** Màng chứa vật phẩm */
	LootTable[] items = null;

	/**
	 * Stack size per slot, parallel to items; an empty slot holds 0, so the first addItem into it
	 * yields 1.
	 */
	short[] counts = null;

	/**
	 * Copy of owner.columns taken at the last updateLayout.
	 */
	byte cols = 0;

	/**
	 * Number of slots in the last grid row; equals cols when capacity divides evenly.
	 */
	byte tailCount = 0;

	/**
	 * Total grid rows, counting a partial last row.
	 */
	short rowCount = 0;

	/** Số dòng bị che khuất */
	short overflowRows = 0;

	/** Dòng đang xem được coi là Y0 */
	short scrollRow = 0;

	/** Tọa độ bố trí túi */
	byte[][] slotLayouts = { { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 } };

	/**
	 * Pixel position of the first visible slot; draw steps 22 pixels per column and per row from
	 * here.
	 */
	short originX = 0;

	short originY = 0;

	/** Con trỏ đến global ItemStorage */
	ItemStorage owner = null;

	/**
	 * The owner supplies the shared columns and rows used by updateLayout and draw.
	 */
	public InventoryBag(ItemStorage ref) {
		owner = ref;
	}

	public final boolean addItem(LootTable item) {
		int index;
		// Stacking onto an existing slot leaves itemCount unchanged, so this succeeds even when
		// every slot is occupied.
		if ((index = findSlot(item)) != -1) {
			counts[index]++;
			return true;
		}
		if (!isNotFull())
			return false;
		for (int i = 0; i < items.length; ++i) {
			if (items[i] == null) {
				items[i] = item;
				itemCount++;
				counts[i]++;
				return true;
			}
		}
		return false;
	}

	public final void setCapacity(int size) {
		capacity = (short) size;
		items = new LootTable[size];
		counts = new short[size];
		updateLayout();
	}

	public final void initFromItem(LootTable item) {
		bagItem = item;
		capacity = (short) bagItem.count;
		items = new LootTable[capacity];
		counts = new short[capacity];
		updateLayout();
	}

	/** Vẽ toàn bộ túi ra màn hình */
	public final void draw(Graphics g, SpriteImage slot, SpriteImage[] sprites) {
		// Only one screen of slots is drawn, starting at the first slot of scrollRow. Example: 4
		// columns, 3 rows, capacity 20 and scrollRow 2 give start 8 and amount 12, drawing slots 8
		// to 19.
		int start = scrollRow * owner.columns;
		int amount = capacity - start;
		int space = owner.columns * owner.rows;
		if (amount > space)
			amount = space;
		for (int i = 0; i < amount; i++) {
			int x = originX + i % owner.columns * 22;
			int y = originY + i / owner.columns * 22;
			if (slot != null)
				slot.drawAt(g, x, y, 3);
			GameData.drawItemSlot(g, x, y, items[i + start], counts[i + start], sprites);
		}
	}

	/** Tìm một chỗ còn có thể đặt vật phẩm */
	public final int findSlot(LootTable item) {
		for (int i = 0; i < items.length; ++i) {
			if (items[i] == null)
				continue;
			// A slot matches only when its type is the same and its count is below the incoming
			// item's maxStack, so full stacks are skipped.
			if (item.typeId == items[i].typeId && counts[i] < item.maxStack)
				return i;
		}
		return -1;
	}

	/** Tính toán lượng độ bền mất sạch */
	public final int durabilityPenalty(int index) {
		if (items[index].category != 0)
			return -1;
		if (items[index].equip.durability == items[index].equip.maxDurability)
			return 0;
		// Integer division truncates at each step. For example, price 1000, maxDurability 100 and
		// durability 50 give 1000*50/100/25 = 20, while small losses round to 0 and are raised to
		// 1 below.
		int penalty = items[index].price * (items[index].equip.maxDurability - items[index].equip.durability)
				/ items[index].equip.maxDurability / 25;
		return (penalty == 0) ? 1 : penalty;
	}

	/** Kiểm tra còn slot trống */
	public final boolean isNotFull() {
		if (itemCount >= capacity)
			return false;
		return true;
	}

	/** Đọc dữ liệu trang bị lên */
	public final void readFrom(DataInputStream dis) throws IOException {
		// Precondition: items and counts are already sized, and each stored slot index must be
		// below capacity.
		itemCount = dis.readShort();
		for (int i = 0; i < itemCount; i++) {
			int slot = dis.readShort();
			counts[slot] = dis.readShort();
			int itemId = dis.readShort();
			// A fresh LootTable is built from the type id, then its equipment fields are
			// overwritten from the stream.
			items[slot] = new LootTable(itemId);
			LootTable item = items[slot];
			if (item.equip != null) {
				Equipment equip = item.equip;
				equip.rarity = dis.readByte();
				equip.durability = dis.readInt();
				equip.maxDurability = dis.readInt();
				equip.affixText = dis.readUTF();
				equip.effectType = dis.readByte();
				equip.effectChance = dis.readInt();
				// The timer pair is in the stream only when the type is not -3, which matches
				// writeTo.
				if (equip.effectType != -3) {
					equip.effectTimer = new int[2];
					equip.effectTimer[0] = dis.readInt();
					equip.effectTimer[1] = dis.readInt();
				}
				equip.effectIcon = dis.readInt();
				equip.auraType = dis.readByte();
				equip.auraChance = dis.readInt();
				equip.elementIcon = dis.readInt();
				if (equip.auraType != -3) {
					equip.auraTimer = new int[2];
					equip.auraTimer[0] = dis.readInt();
					equip.auraTimer[1] = dis.readInt();
				}
				equip.auraIcon = dis.readInt();
				equip.elementType = dis.readByte();
				equip.life = dis.readInt();
				equip.defense = dis.readInt();
				equip.crit = dis.readInt();
				equip.evasion = dis.readInt();
				equip.turns = dis.readInt();
				equip.strength = dis.readInt();
				equip.agility = dis.readInt();
				equip.attack = dis.readInt();
				equip.physique = dis.readInt();
				equip.forgeLevel = dis.readInt();
				equip.luck = dis.readInt();
				equip.directAttack = dis.readInt();
				equip.knockback = dis.readInt();
				equip.openingAttack = dis.readInt();
			}
			switch (item.typeId) {
			// Items of type 184 carry an extra list of ints whose length is stored as a single
			// byte.
			case 184: {
				item.count = dis.readByte();
				item.items = new int[item.count];
				for (int j = 0; j < item.items.length; j++) {
					item.items[j] = dis.readInt();
				}
				break;
			}
			}
			// Builds the display text for category 0 items from the loaded stats; shortInfo keeps
			// the text without the name prefix.
			if (item.category == 0) {
				if (item.equip.forgeLevel != 0) {
					item.displayName = "+" + item.equip.forgeLevel + " " + GameData.getItemName(item.typeId);
				}
				item.info = "Tấn công +" + item.equip.attack + ", Độ bền: " + item.equip.maxDurability + ", Crit +" + item.equip.crit
						+ ", Trực tiếp tấn công +" + item.equip.directAttack + ", Đẩy lùi tấn công +" + item.equip.knockback
						+ ", B\u0103\u0301t \u0111\u00e2\u0300u tấn công +" + item.equip.openingAttack + ", Bổ sung: " + item.equip.affixText;
				item.shortInfo = item.info;
				item.info = item.displayName + item.info;
			}
		}
	}

	/** Giảm đi số lượng vật phẩm */
	public final void reduceCount(int index, int amount) {
		counts[index] -= amount;
		// A count at or below zero clears the slot, so removing more than the stack holds simply
		// empties it.
		if (counts[index] <= 0) {
			items[index] = null;
			counts[index] = 0;
			itemCount--;
		}
	}

	/** Ghi dữ liệu trang bị xuống */
	public final void writeTo(DataOutputStream dos) throws IOException {
		// itemCount must equal the number of non-null slots, because readFrom reads exactly that
		// many records.
		dos.writeShort(itemCount);
		for (int i = 0; i < capacity; i++) {
			if (items[i] == null)
				continue;
			dos.writeShort(i);
			dos.writeShort(counts[i]);
			dos.writeShort(items[i].typeId);
			LootTable item = items[i];
			if (item.equip != null) {
				Equipment equip = item.equip;
				dos.writeByte(equip.rarity);
				dos.writeInt(equip.durability);
				dos.writeInt(equip.maxDurability);
				dos.writeUTF(equip.affixText);
				dos.writeByte(equip.effectType);
				dos.writeInt(equip.effectChance);
				if (equip.effectType != -3) {
					dos.writeInt(equip.effectTimer[0]);
					dos.writeInt(equip.effectTimer[1]);
				}
				dos.writeInt(equip.effectIcon);
				dos.writeByte(equip.auraType);
				dos.writeInt(equip.auraChance);
				dos.writeInt(equip.elementIcon);
				if (equip.auraType != -3) {
					dos.writeInt(equip.auraTimer[0]);
					dos.writeInt(equip.auraTimer[1]);
				}
				dos.writeInt(equip.auraIcon);
				dos.writeByte(equip.elementType);
				dos.writeInt(equip.life);
				dos.writeInt(equip.defense);
				dos.writeInt(equip.crit);
				dos.writeInt(equip.evasion);
				dos.writeInt(equip.turns);
				dos.writeInt(equip.strength);
				dos.writeInt(equip.agility);
				dos.writeInt(equip.attack);
				dos.writeInt(equip.physique);
				dos.writeInt(equip.forgeLevel);
				dos.writeInt(equip.luck);
				dos.writeInt(equip.directAttack);
				dos.writeInt(equip.knockback);
				dos.writeInt(equip.openingAttack);
			}
			switch (item.typeId) {
			case 184: {
				dos.writeByte(item.items.length);
				for (int j = 0; j < item.items.length; j++) {
					dos.writeInt(item.items[j]);
				}
				break;
			}
			}
		}
	}

	/** Thiết lập bố trí ô của túi */
	public final void setLink(int[] layout, int type) {
		// Copies layout values into row type of slotLayouts; type must be 0 to 3 and layout at
		// most 2 long.
		for (int i = 0; i < layout.length; i++)
			slotLayouts[type][i] = (byte) layout[i];
	}

	/** Cài đặt vị trí túi */
	public final void setOrigin(int x, int y) {
		originX = (short) x;
		originY = (short) y;
	}

	/** Cập nhật thông số túi ba lô */
	public final void updateLayout() {
		cols = owner.columns;
		// Example: capacity 10 with 4 columns gives tailCount 2 and rowCount 3, and with
		// owner.rows 2 overflowRows is 1. Capacity 8 gives tailCount 4 and rowCount 2.
		tailCount = (byte) (capacity % cols);
		int extraRow = 1;
		if (tailCount == 0) {
			tailCount = cols;
			extraRow = 0;
		}
		rowCount = (short) (capacity / cols + extraRow);
		// Clamped at zero so that a bag which fits on screen has no scrollable rows.
		overflowRows = (short) (rowCount - owner.rows);
		if (overflowRows < 0)
			overflowRows = 0;
	}

	/** Dùng một vật phẩm */
	public final void useSlot(int slot) {
		// If applying the item fails, nothing is consumed; category 6 items are applied without
		// being used up.
		if (!GameData.applyItem(items[slot]))
			return;
		if (items[slot].category == 6)
			return;
		reduceCount(slot, 1);
	}
}

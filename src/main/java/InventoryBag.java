import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class InventoryBag {

	/** Kích thước hộp túi */
	short capacity = 0;

	/** Khuôn mẫu thiết lập hộp */
	LootTable template = null;

	/** Số lượng vật phẩm hiện có */
	short itemCount = 0;

	/** Màng chứa vật phẩm */
	LootTable[] items = null;

	short[] counts = null;

	byte cols = 0;

	byte tailCount = 0;

	short rowCount = 0;

	/** Số dòng bị che khuất */
	short overflowRows = 0;

	/** Dòng đang xem được coi là Y0 */
	short scrollRow = 0;

	/** Tọa độ bố trí túi */
	byte[][] slotLayouts = { { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 } };

	short originX = 0;

	short originY = 0;

	/** Con trỏ đến global ItemStorage */
	ItemStorage owner = null;

	public InventoryBag(ItemStorage ref) {
		owner = ref;
	}

	public final boolean addItem(LootTable item) {
		int index;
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
		template = item;
		capacity = (short) template.count;
		items = new LootTable[capacity];
		counts = new short[capacity];
		updateLayout();
	}

	/** Vẽ toàn bộ túi ra màn hình */
	public final void draw(Graphics g, SpriteImage slot, SpriteImage[] sprites) {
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
			if (item.typeId == items[i].typeId && counts[i] < item.rarity)
				return i;
		}
		return -1;
	}

	/** Tính toán lượng độ bền mất sạch */
	public final int durabilityPenalty(int index) {
		if (items[index].level != 0)
			return -1;
		if (items[index].owner.durability == items[index].owner.maxDurability)
			return 0;
		int penalty = items[index].quantity * (items[index].owner.maxDurability - items[index].owner.durability)
				/ items[index].owner.maxDurability / 25;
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
		itemCount = dis.readShort();
		for (int i = 0; i < itemCount; i++) {
			int slot = dis.readShort();
			counts[slot] = dis.readShort();
			int itemId = dis.readShort();
			items[slot] = new LootTable(itemId);
			LootTable item = items[slot];
			if (item.owner != null) {
				Equipment equip = item.owner;
				equip.quality = dis.readByte();
				equip.durability = dis.readInt();
				equip.maxDurability = dis.readInt();
				equip.price = dis.readInt();
				equip.extraInfo = dis.readUTF();
				equip.firstOptionType = dis.readByte();
				equip.firstOptionValue = dis.readInt();
				if (equip.firstOptionType != -3) {
					equip.firstOptionRange = new int[2];
					equip.firstOptionRange[0] = dis.readInt();
					equip.firstOptionRange[1] = dis.readInt();
				}
				equip.firstOptionBonus = dis.readInt();
				equip.secondOptionType = dis.readByte();
				equip.secondOptionValue = dis.readInt();
				equip.secondOptionLevel = dis.readInt();
				if (equip.secondOptionType != -3) {
					equip.secondOptionRange = new int[2];
					equip.secondOptionRange[0] = dis.readInt();
					equip.secondOptionRange[1] = dis.readInt();
				}
				equip.secondOptionBonus = dis.readInt();
				equip.slotType = dis.readByte();
				equip.health = dis.readInt();
				equip.mana = dis.readInt();
				equip.defense = dis.readInt();
				equip.magicDefense = dis.readInt();
				equip.accuracy = dis.readInt();
				equip.critical = dis.readInt();
				equip.evasion = dis.readInt();
				equip.speed = dis.readInt();
				equip.strength = dis.readInt();
				equip.agility = dis.readInt();
				equip.attack = dis.readInt();
				equip.intelligence = dis.readInt();
				equip.vitality = dis.readInt();
				equip.upgradeLevel = dis.readInt();
				equip.luck = dis.readInt();
				equip.magicAttack = dis.readInt();
				equip.directAttack = dis.readInt();
				equip.knockbackAttack = dis.readInt();
				equip.openingAttack = dis.readInt();
				equip.fireResistance = dis.readInt();
				equip.iceResistance = dis.readInt();
				equip.poisonResistance = dis.readInt();
				equip.lightningResistance = dis.readInt();
			}
			switch (item.typeId) {
			case 184: {
				item.count = dis.readByte();
				item.items = new int[item.count];
				for (int j = 0; j < item.items.length; j++) {
					item.items[j] = dis.readInt();
				}
				break;
			}
			}
			if (item.level == 0) {
				if (item.owner.upgradeLevel != 0) {
					item.namePrefix = "+" + item.owner.upgradeLevel + " " + GameData.getItemName(item.typeId);
				}
				item.tag = "Tấn công +" + item.owner.attack + ", Độ bền: " + item.owner.maxDurability + ", Crit +" + item.owner.critical
						+ ", Trực tiếp tấn công +" + item.owner.directAttack + ", Đẩy lùi tấn công +" + item.owner.knockbackAttack
						+ ", B\u0103\u0301t \u0111\u00e2\u0300u tấn công +" + item.owner.openingAttack + ", Bổ sung: " + item.owner.extraInfo;
				item.description = item.tag;
				item.tag = item.namePrefix + item.tag;
			}
		}
	}

	/** Giảm đi số lượng vật phẩm */
	public final void reduceCount(int index, int amount) {
		counts[index] -= amount;
		if (counts[index] <= 0) {
			items[index] = null;
			counts[index] = 0;
			itemCount--;
		}
	}

	/** Ghi dữ liệu trang bị xuống */
	public final void writeTo(DataOutputStream dos) throws IOException {
		dos.writeShort(itemCount);
		for (int i = 0; i < capacity; i++) {
			if (items[i] == null)
				continue;
			dos.writeShort(i);
			dos.writeShort(counts[i]);
			dos.writeShort(items[i].typeId);
			LootTable item = items[i];
			if (item.owner != null) {
				Equipment equip = item.owner;
				dos.writeByte(equip.quality);
				dos.writeInt(equip.durability);
				dos.writeInt(equip.maxDurability);
				dos.writeInt(equip.price);
				dos.writeUTF(equip.extraInfo);
				dos.writeByte(equip.firstOptionType);
				dos.writeInt(equip.firstOptionValue);
				if (equip.firstOptionType != -3) {
					dos.writeInt(equip.firstOptionRange[0]);
					dos.writeInt(equip.firstOptionRange[1]);
				}
				dos.writeInt(equip.firstOptionBonus);
				dos.writeByte(equip.secondOptionType);
				dos.writeInt(equip.secondOptionValue);
				dos.writeInt(equip.secondOptionLevel);
				if (equip.secondOptionType != -3) {
					dos.writeInt(equip.secondOptionRange[0]);
					dos.writeInt(equip.secondOptionRange[1]);
				}
				dos.writeInt(equip.secondOptionBonus);
				dos.writeByte(equip.slotType);
				dos.writeInt(equip.health);
				dos.writeInt(equip.mana);
				dos.writeInt(equip.defense);
				dos.writeInt(equip.magicDefense);
				dos.writeInt(equip.accuracy);
				dos.writeInt(equip.critical);
				dos.writeInt(equip.evasion);
				dos.writeInt(equip.speed);
				dos.writeInt(equip.strength);
				dos.writeInt(equip.agility);
				dos.writeInt(equip.attack);
				dos.writeInt(equip.intelligence);
				dos.writeInt(equip.vitality);
				dos.writeInt(equip.upgradeLevel);
				dos.writeInt(equip.luck);
				dos.writeInt(equip.magicAttack);
				dos.writeInt(equip.directAttack);
				dos.writeInt(equip.knockbackAttack);
				dos.writeInt(equip.openingAttack);
				dos.writeInt(equip.fireResistance);
				dos.writeInt(equip.iceResistance);
				dos.writeInt(equip.poisonResistance);
				dos.writeInt(equip.lightningResistance);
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
	public final void setLayout(int[] layout, int type) {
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
		tailCount = (byte) (capacity % cols);
		int extraRow = 1;
		if (tailCount == 0) {
			tailCount = cols;
			extraRow = 0;
		}
		rowCount = (short) (capacity / cols + extraRow);
		overflowRows = (short) (rowCount - owner.rows);
		if (overflowRows < 0)
			overflowRows = 0;
	}

	/** Bỏ quách một vật phẩm */
	public final void discardSlot(int slot) {
		if (!GameData.applyItem(items[slot]))
			return;
		if (items[slot].level == 6)
			return;
		reduceCount(slot, 1);
	}
}

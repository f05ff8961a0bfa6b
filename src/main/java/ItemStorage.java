/**
 * A set of InventoryBag objects. Each slot holds one LootTable and its stack count.
 */
public final class ItemStorage {

	public byte columns = 1;

	public byte rows = 1;

	public byte[] data = null;

	public InventoryBag[] bags = null;

	/**
	 * Hàm khởi tạo túi
	 */
	public ItemStorage(int size) {
		bags = new InventoryBag[size];
		for (int i = 0; i < bags.length; ++i) {
			bags[i] = new InventoryBag(this);
		}
	}

	/**
	 * Thêm một vật phẩm vào túi đồ
	 */
	public final boolean add(LootTable item) {
		int index;
		// A first pass stacks onto a matching slot in any bag, where findSlot returns -1 for none.
		// Only then is a free slot used. Returns false when both fail.
		for (int i = 0; i < bags.length; i++) {
			if ((index = bags[i].findSlot(item)) != -1) {
				bags[i].counts[index]++;
				return true;
			}
		}
		if (!hasFreeSlot())
			return false;
		for (int i = 0; i < bags.length; ++i) {
			if (bags[i].addItem(item))
				return true;
		}
		return false;
	}

	/** Thêm nhiều vật phẩm vào túi đồ */
	public final int addItems(LootTable item, int amount) {
		// Stops at the first item that does not fit and returns how many were added, for example 3
		// of 5.
		int added = 0;
		for (int i = 0; i < amount; i++) {
			if (!add(item))
				return added;
			added++;
		}
		return added;
	}

	/** Dọn sạch túi đồ */
	public final void clear() {
		// Gives every bag new, empty arrays the size of its capacity.
		for (int i = 0; i < bags.length; i++) {
			bags[i].items = new LootTable[bags[i].capacity];
			bags[i].counts = new short[bags[i].capacity];
			bags[i].itemCount = 0;
		}
	}

	/** Đếm số lượng vật phẩm hiện có */
	public final int countItem(int id) {
		int count = 0;
		for (int i = 0; i < bags.length; i++) {
			if (bags[i] == null)
				continue;
			for (int j = 0; j < bags[i].capacity; ++j) {
				if (bags[i].items[j] == null)
					continue;
				if (bags[i].items[j].typeId == id){
					count += bags[i].counts[j];
				}
			}
		}
		return count;
	}

	/** Kiểm tra vật phẩm còn lấp đầy bao nhiêu */
	public final int remainingCapacity(int id) {
		int remaining = 0;
		for (int i = 0; i < bags.length; i++) {
			if (bags[i] == null)
				continue;
			for (int j = 0; j < bags[i].capacity; ++j) {
				if (bags[i].items[j] == null)
					continue;
				if (bags[i].items[j].typeId == id) 

					remaining += bags[i].items[j].maxStack - bags[i].counts[j];
			}
		}
		return remaining;
	}

	/** Xóa bỏ một hoặc nhiều vật phẩm */
	public final void removeItem(int id, int amount) {
		// Drains stacks in bag order. For example, taking 7 from stacks of 5 and 5 empties the
		// first stack and leaves 3 in the second.
		int remaining = amount;
		for (int i = 0; i < bags.length; i++) {
			if (bags[i] == null)
				continue;
			for (int j = 0; j < bags[i].capacity; ++j) {
				if (bags[i].items[j] == null)
					continue;
				if (bags[i].items[j].typeId == id) {
					if (remaining - bags[i].counts[j] <= 0) {
						bags[i].reduceCount(j, remaining);
						return;
					}
					int stack = bags[i].counts[j];
					bags[i].reduceCount(j, stack);
					remaining -= stack;
				}
			}
		}
	}

	/** Kiểm tra khả năng chứa một số vật phẩm theo yêu cầu */
	public final boolean canFit(int[] items) {
		if (items.length == 0)
			return true;
		// Groups the request into id and count pairs, so {4, 4, 9} becomes (4, 2) and (9, 1). An
		// empty request always fits.
		int[][] info = new int[items.length][2];
		info[0][0] = items[0];
		info[0][1] = 1;
		int kinds = 1;
		for (int i = 1; i < items.length; ++i) {
			boolean stored = true;
			for (int j = 0; j < kinds; ++j) {
				if (info[j][0] != items[i]) continue;
				info[j][1]++;
				stored = false;
			}
			if (stored) {
				info[kinds][0] = items[i];
				info[kinds][1] = 1;
				++kinds;
			}
		}
		int freeSlots = 0;
		for (int i = 0; i < bags.length; i++)
			freeSlots += bags[i].capacity - bags[i].itemCount;
		for (int i = 0; i < kinds; ++i) {
			int remaining = remainingCapacity(info[i][0]);
			LootTable droprate = new LootTable(info[i][0]);
			int needSlots;
			// Whatever the existing stacks cannot take needs whole free slots. 7 left over with
			// maxStack 5 takes 2 slots.
			if ((needSlots = info[i][1] - remaining) > 0) {
				int need = 0;
				if (needSlots % droprate.maxStack > 0) need = 1;
				freeSlots -= needSlots / droprate.maxStack + need;
			}
			if (freeSlots < 0) break;
		}
		return freeSlots >= 0;
	}

	/** Kiểm tra túi có chỗ để nhặt vật phẩm rơi */
	public final boolean hasFreeSlot() {
		for (int i = 0; i < bags.length; i++) {
			if (bags[i].isNotFull())
				return true;
		}
		return false;
	}

	/** Thiết lập lại túi đầu tiên theo vật phẩm khuôn mẫu, giữ lại vật phẩm cũ */
	public final boolean insertIntoFirstBag(LootTable item, int index) {
		if (0 >= bags.length) {
			System.out.println("Đặt vị trí ba lô nhiều hơn số lượng tối đa trong Game!");
			return false;
		}
		if (bags[0] == null) {
			bags[0].initFromItem(item);
			return true;
		}
		if (item.count >= bags[0].itemCount) {
			InventoryBag bag = bags[0];
			LootTable[] oldItems = bag.items;
			short[] oldCounts = bag.counts;
			int oldCapacity = bag.capacity;
			bags[0].initFromItem(item);
			bags[0].itemCount = bag.itemCount;
			for (int i = 0; i < oldCapacity && i < bags[0].capacity; i++) {
				bags[0].items[i] = oldItems[i];
				bags[0].counts[i] = oldCounts[i];
			}
			moveToFreeSlots(bags[0], oldItems, oldCounts, bags[0].capacity, oldCapacity);
			return true;
		}
		return false;
	}

	public final boolean replaceBag(int cap, int index) {
		if (index >= bags.length) {
			System.out.println("Đặt vị trí ba lô nhiều hơn số lượng tối đa trong Game!");
			return false;
		}
		if (bags[index] == null) {
			bags[index].setCapacity(cap);
			return true;
		}
		// Only allowed when every existing item would still have a slot.
		if (cap >= bags[index].itemCount) {
			InventoryBag old = bags[index];
			bags[index] = new InventoryBag(this);
			bags[index].setCapacity(cap);
			int numItems = old.capacity;
			if (old.capacity > cap) {
				numItems = cap;
			}
			bags[index].itemCount = old.itemCount;
			for (int i = 0; i < numItems; i++) {
				bags[index].items[i] = old.items[i];
				bags[index].counts[i] = old.counts[i];
			}
			// Slots beyond the new capacity are moved into the new bag's free slots.
			moveToFreeSlots(bags[index], old.items, old.counts, numItems, old.capacity);
			for (int j = 0; j < old.slotLayouts.length; j++) {
				for (int k = 0; k < old.slotLayouts[0].length; k++)
					bags[index].slotLayouts[j][k] = old.slotLayouts[j][k];
			}
			return true;
		}
		return false;
	}

	/** Chuyển vật phẩm ở các ô từ from đến to, ngoài túi nhỏ hơn, vào các ô trống của túi */
	private static void moveToFreeSlots(InventoryBag bag, LootTable[] items, short[] counts, int from, int to) {
		for (int i = from, j = 0; i < to; i++) {
			if (items[i] == null)
				continue;
			while (bag.items[j] != null)
				j++;
			bag.items[j] = items[i];
			bag.counts[j] = counts[i];
		}
	}

	/** Đặt lại hình dạng túi ba lô */
	public final void setLayout(int rows, int columns) {
		this.rows = (byte) rows;
		this.columns = (byte) columns;
		for (int i = 0; i < bags.length; i++)
			if (bags[i] != null)
				bags[i].updateLayout();
	}

	/** Xử lý một vật phẩm theo mã loại ở ô đầu tiên tìm thấy */
	public final void useItem(int id) {
		for (int i = 0; i < bags.length; ++i) {
			if (bags[i] == null)
				continue;
			for (int j = 0; j < bags[i].capacity; ++j) {
				if (bags[i].items[j] == null)
					continue;
				if (bags[i].items[j].typeId == id) {
					bags[i].useSlot(j);
					return;
				}
			}
		}
	}
}

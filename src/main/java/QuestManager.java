/*
 * Tracks quests in static tables. quests holds QuestData by quest id, and lists[0] holds the ids
 * offered by the group last passed to refreshGroup. lists[1] holds the ids the player has taken,
 * and groupList holds one Vector per group, with the key first and member ids after it. resetState
 * and loadState both reload the script, set per-quest fields and rebuild the groups. start, finish
 * and cancel change a quest's state, file it under the key for that state, and call
 * updatePriorities, which copies each group's best priority onto the matching PromptBox. saveState
 * and loadState must use the same field order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class QuestManager {

    /**
     * Kept so that resetState and loadState can reload the same resource.
     */
    public static String scriptPath = null;
    /**
     * Sized by the quest count read from the script. Ids with no record stay null, and those null
     * entries are skipped by registerGroup, saveState and loadState.
     */
    public static QuestData[] quests = null;
    /* [0] = available  (chưa nhận)
       [1] = owned      (đang làm) */
    private static Vector[] lists = new Vector[2];
    private static Vector groupList = new Vector(); /* [0]=groupId, [1..]=questId */
    /**
     * The eight bytes read after the version byte, kept exactly as read.
     */
    public static byte[] header = new byte[8];
    private static byte version = 0;

    public QuestManager(String path, int ownedCap, int availCap) {
        // quests is not loaded here; it gets filled only when resetState or loadState calls
        // loadScript.
        scriptPath = path;
        QuestData.idBase = 1;
        lists[0] = new Vector();
        lists[1] = new Vector();
    }

    // ─── public API ───────────────────────────────────────────────────────────
    public static int countList(int listIdx) {
        // listIdx must be 0 or 1.
        return lists[listIdx].size();
    }

    public static String getDescription(int idx, int list) {
        // In these accessors idx is a position in lists[list], not a quest id; the Integer stored
        // at that position is the id into quests.
        return quests[((Integer) lists[list].elementAt(idx)).intValue()].text();
    }

    public static String[] getTexts(int idx, int list) {
        return quests[((Integer) lists[list].elementAt(idx)).intValue()].texts();
    }

    public static int getValue(int idx, int list) {
        return quests[((Integer) lists[list].elementAt(idx)).intValue()].entryId;
    }

    public static String getName(int idx, int list, int type) {
        return quests[((Integer) lists[list].elementAt(idx)).intValue()].labels[0];
    }

    public static String[] getSlots(int idx, int list) {
        return quests[((Integer) lists[list].elementAt(idx)).intValue()].slotNames();
    }

    public static int getPlayerLevel() {
        return GameData2.level;
    }

    public static String getItemName(int id) {
        return GameData.getItemName((short) id);
    }

    public static boolean isOffered(int idx) {
        // isOffered and isReady always read from lists[0], the offered list.
        return quests[((Integer) lists[0].elementAt(idx)).intValue()].isOffered();
    }

    public static int getProgress(int idx, int list) {
        return quests[((Integer) lists[list].elementAt(idx)).intValue()].progressValue();
    }

    public static boolean isReady(int idx) {
        return quests[((Integer) lists[0].elementAt(idx)).intValue()].isReady();
    }

    // ─── group / availability ─────────────────────────────────────────────────
    private static void registerGroup(int idx) {
        // Ids that have no record in the script are never put into a group.
        if (quests[idx] == null) {
            return;
        }
        int keyIdx = 0;
        if (quests[idx].state == 3 || quests[idx].state == 4 || quests[idx].state == 5) {
            // For example, a quest in state 4 with keys {11, 13} is filed under 13, and in state 0
            // under 11.
            keyIdx = 1; // dùng keys[1] khi state là 3, 4 hoặc 5
        }
        boolean found = false;
        for (int g = 0; g < groupList.size(); g++) {
            Vector v = (Vector) groupList.elementAt(g);
            Integer key = (Integer) v.elementAt(0);
            // A new group is made only when no key matches, so keys stay unique and at most one
            // group receives the entryId. Later code uses that entryId as an index into quests.
            if (quests[idx].keys[keyIdx] == key.intValue()) {
                v.addElement(new Integer(quests[idx].entryId));
                groupList.setElementAt(v, g);
                found = true;
            }
        }
        // A new group stores its key at element 0, which is why member scans start at 1.
        if (!found) {
            Vector v = new Vector();
            v.addElement(new Integer(quests[idx].keys[keyIdx]));
            v.addElement(new Integer(quests[idx].entryId));
            groupList.addElement(v);
        }
    }

    public static int countItem(int itemId) {
        return GameData.player.inventory.countItem(itemId);
    }

    /** nhận quest: chuyển sang danh sách đang làm. */
    public final void start(int idx) {
        // idx is a position in lists[0], the offered list of the last refreshed group.
        int questId = ((Integer) lists[0].elementAt(idx)).intValue();
        QuestData q = quests[questId];
        q.begin();
        /* đăng ký lại nhóm theo keys của trạng thái mới */
        removeFromGroup(questId);
        // This runs after regrouping so that markers reflect the group the quest now belongs to.
        updatePriorities();
        // This check keeps lists[1] free of repeats if a quest that is already owned is started
        // again.
        boolean dup = false;
        for (int i = 0; i < lists[1].size(); i++) {
            Integer prev = (Integer) lists[1].elementAt(i);
            if (questId == prev.intValue()) {
                dup = true;
            }
        }
        if (!dup) {
            lists[1].addElement(new Integer(questId));
        }
    }

    private void removeFromGroup(int questId) {
        // When both keys are equal the quest's group cannot change, so it is neither removed nor
        // registered again.
        if (quests[questId] != null && quests[questId].keys[0] == quests[questId].keys[1]) {
            return;
        }
        final int id = questId;
        if (quests[id] != null) {
            int g = 0;
            // The labelled break stops at the first match. j starts at 1 because element 0 is the
            // group key.
            outer:
            while (g < groupList.size()) {
                Vector v = (Vector) groupList.elementAt(g);
                int j = 1;
                while (j < v.size()) {
                    Integer got = (Integer) v.elementAt(j);
                    if (got.intValue() == id) {
                        v.removeElementAt(j);
                        groupList.setElementAt(v, g);
                        break outer;
                    }
                    j++;
                }
                g++;
            }
        }
        // This files the quest under the key chosen by its current state, making a new group if
        // none has that key.
        registerGroup(questId);
    }

    /** trả quest. */
    public final void finish(int idx) {
        // The quest is chosen from lists[0] and then removed from lists[1] by id; if it was not
        // owned, lists[1] is unchanged.
        int questId = ((Integer) lists[0].elementAt(idx)).intValue();
        QuestData q = quests[questId];
        q.complete();
        removeFromGroup(questId);
        updatePriorities();
        for (int i = 0; i < lists[1].size(); i++) {
            Integer prev = (Integer) lists[1].elementAt(i);
            if (questId == prev.intValue()) {
                lists[1].removeElementAt(i);
                return;
            }
        }
    }

    /** hủy quest đang active. */
    public final void cancel(int idx) {
        // Unlike finish, idx here is a position in lists[1], and that exact position is removed.
        int questId = ((Integer) lists[1].elementAt(idx)).intValue();
        QuestData q = quests[questId];
        q.abandon();
        removeFromGroup(questId);
        updatePriorities();
        lists[1].removeElementAt(idx);
    }

    /** cộng tiến độ cho các mục tiêu thuộc nhóm group. */
    public final void advanceProgress(int group, int amount, boolean popup) {
        // Only owned quests in lists[1] can gain progress.
        for (int i = 0; i < lists[1].size(); i++) {
            Integer prev = (Integer) lists[1].elementAt(i);
            QuestData q = quests[prev.intValue()];
            for (int j = 0; j < q.requirements.length; j++) {
                Requirement req = q.requirements[j];
                boolean hasSkillFilter = false;
                boolean skillMatched = false;
                boolean blocked = false;
                for (int k = 0; k < req.conditions.length; k++) {
                    // Kind 3 blocks the requirement while the player holds fewer than args[1] of
                    // item args[0], and setting k to the length ends the scan. Kind 7 limits the
                    // requirement to map args[0]; when there are several kind 7 conditions,
                    // matching any one of them is enough. Other kinds are ignored here.
                    switch (req.conditions[k].kind) {
                        case 3: {
                            int flagId = req.conditions[k].args[0];
                            int need = req.conditions[k].args[1];
                            int val = countItem(flagId);
                            if (val < need) {
                                blocked = true;
                                k = req.conditions.length;
                            }
                            break;
                        }
                        case 7: {
                            hasSkillFilter = true;
                            short skillFilter = req.conditions[k].args[0];
                            if (GameData.mapId == skillFilter) {
                                skillMatched = true;
                            }
                            break;
                        }
                    }
                }
                if (!blocked && (!hasSkillFilter || skillMatched)) {
                    // Only requirements of the given group that are below their maximum change,
                    // and the result is clamped. For example, max 5, progress 4 and amount 3 gives
                    // 7, which is clamped to 5; progress 2 with amount -4 gives -2, which is
                    // clamped to 0.
                    if (group == req.groupIndex && q.progress[j] < req.maxValue) {
                        q.progress[j] += amount;
                        if (q.progress[j] < 0) {
                            q.progress[j] = 0;
                        } else if (q.progress[j] > req.maxValue) {
                            q.progress[j] = req.maxValue;
                        }
                        if (popup) {
                            // i is this quest's position in lists[1], so getTexts(i, 1)[j] gives
                            // the text for requirement j.
                            GameData.addPopup((byte) 5, 0, 0, 0,
                                    getTexts(i, 1)[j]);
                        }
                    }
                }
            }
        }
        // This runs after every owned quest is updated, because progress can change a quest's
        // priority.
        updatePriorities();
    }

    public final void advance(int group) {
        // One unit of progress for the group, with a popup.
        advanceProgress(group, 1, true);
    }

    public static void giveItems(short itemId, short qty) {
        GameData.player.inventory.addItems(new LootTable(itemId), qty);
    }

    public static void takeItems(short itemId, short qty) {
        GameData.player.inventory.removeItem(itemId, qty);
    }

    /** resetState: reset về trạng thái ban đầu. */
    public final void resetState() {
        // The owned list is emptied and the script reloaded, so every QuestData is a new object.
        // Then current is set from initial and state to 0. Trigger kind 5 sets active and kind 4
        // sets done; if a kind appears more than once, its last trigger wins.
        lists[1] = new Vector();
        loadScript(scriptPath);
        for (int i = 0; i < quests.length; i++) {
            if (quests[i] != null) {
                quests[i].current = quests[i].initial;
                quests[i].state = 0;
                if (quests[i].triggers != null) {
                    for (int j = 0; j < quests[i].triggers.length; j++) {
                        if (quests[i].triggers[j].kind == 5) {
                            quests[i].active = quests[i].triggers[j].args[0] != 0;
                        } else if (quests[i].triggers[j].kind == 4) {
                            quests[i].done = quests[i].triggers[j].args[0] != 0;
                        }
                    }
                }
            }
        }
        rebuildGroups();
    }

    public static void tickCooldowns() {
        // Only owned quests count down, and a cooldown stops at 0.
        for (int i = 0; i < lists[1].size(); i++) {
            Integer qIdx = (Integer) lists[1].elementAt(i);
            if (quests[qIdx.intValue()].cooldown > 0) {
                quests[qIdx.intValue()].cooldown--;
            }
        }
    }

    // ─── save / load ──────────────────────────────────────────────────────────
    public static void saveState(DataOutputStream out) throws IOException {
        // For each non-null quest in id order this writes byte current, byte state, boolean
        // active, boolean done and int cooldown. Then it writes a short with the owned count, and
        // for each owned id a short followed by one short per requirement.
        for (int i = 0; i < quests.length; i++) {
            if (quests[i] != null) {
                out.writeByte(quests[i].current);
                out.writeByte(quests[i].state);
                out.writeBoolean(quests[i].active);
                out.writeBoolean(quests[i].done);
                out.writeInt(quests[i].cooldown);
            }
        }
        out.writeShort(lists[1].size());
        for (int i = 0; i < lists[1].size(); i++) {
            Integer qIdx = (Integer) lists[1].elementAt(i);
            int id = qIdx.intValue();
            out.writeShort(id);
            for (int j = 0; j < quests[id].requirements.length; j++) {
                out.writeShort(quests[id].progress[j]);
            }
        }
    }

    public final void loadState(DataInputStream in) throws IOException {
        // The script is reloaded first so that the same ids are non-null as when the data was
        // saved; otherwise the per-quest fields would be read out of step.
        lists[1] = new Vector();
        loadScript(scriptPath);
        for (int i = 0; i < quests.length; i++) {
            if (quests[i] != null) {
                quests[i].current = in.readByte();
                quests[i].state = in.readByte();
                quests[i].active = in.readBoolean();
                quests[i].done = in.readBoolean();
                quests[i].cooldown = in.readInt();
            }
        }
        short count = in.readShort();
        for (int i = 0; i < count; i++) {
            short id = in.readShort();
            // Each saved id must be in range and non-null. Each one is activated before its
            // requirement progress is read.
            quests[id].activate();
            lists[1].addElement(new Integer(id));
            for (int j = 0; j < quests[id].requirements.length; j++) {
                quests[id].progress[j] = in.readShort();
            }
        }
        rebuildGroups();
    }

    /* Reads the quest index: version, header, quest count and
       (id, baseId, limit) entries. */
    private static void loadScript(String path) {
        // If reading fails before the counts are read, questCount stays 0 and states stays empty,
        // so quests becomes an empty array.
        short questCount = 0;
        int[][] states = new int[0][3];
        try {
            InputStream raw = new Object().getClass().getResourceAsStream(path);
            DataInputStream in = new DataInputStream(raw);
            version = in.readByte();
            if (version != 0) {
                System.out.println("quest script version error");
                in.close();
                raw.close();
                throw new IOException("version " + version);
            }
            for (int i = 0; i < header.length; i++) {
                header[i] = in.readByte();
            }
            questCount = in.readShort();
            short stateCount = in.readShort();
            // Each record is a short id, an int baseId and an int limit, 10 bytes in all. Each id
            // must be below questCount.
            states = new int[stateCount][3];
            for (int i = 0; i < states.length; i++) {
                states[i][0] = in.readShort();
                states[i][1] = in.readInt();
                states[i][2] = in.readInt();
            }
            in.close();
            raw.close();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        quests = new QuestData[questCount];
        for (int i = 0; i < states.length; i++) {
            // Ids without a record stay null.
            quests[states[i][0]] = new QuestData();
            quests[states[i][0]].baseId = states[i][1];
            quests[states[i][0]].limit = states[i][2];
            quests[states[i][0]].init();
        }
    }

    private void rebuildGroups() {
        // Starting from an empty Vector and registering every id in order means members of each
        // group are listed in id order.
        groupList = new Vector();
        for (int i = 0; i < quests.length; i++) {
            registerGroup(i);
        }
    }

    /** updatePriorities: ghi mức ưu tiên cao nhất của mỗi nhóm lên PromptBox có cùng kind. */
    public final void updatePriorities() {
        for (int i = 0; i < groupList.size(); i++) {
            Vector v = (Vector) groupList.elementAt(i);
            int best = 0;
            for (int j = 1; j < v.size(); j++) {
                Integer qIdx = (Integer) v.elementAt(j);
                QuestData q = quests[qIdx.intValue()];
                // Each member is ticked before its priority is read. The scan stops once a member
                // reaches 3, so with priorities 1, 3, 2 best becomes 3 and the third member is not
                // ticked.
                q.tick();
                int pri = q.priority();
                if (best < pri) {
                    best = pri;
                    if (pri == 3) {
                        j = v.size(); // break inner loop
                    }
                }
            }
            Integer groupKey = (Integer) v.elementAt(0);
            int groupId = groupKey.intValue();
            PromptBox le = null;
            // Only the first PromptBox in GameData.projectiles whose kind equals the group key
            // gets the marker. A group with no such PromptBox is computed but not shown.
            for (int k = 0; k < GameData.projectiles.length; k++) {
                if (GameData.projectiles[k] != null
                        && GameData.projectiles[k].kind == groupId) {
                    le = GameData.projectiles[k];
                    k = GameData.projectiles.length; // break
                }
            }
            if (le != null) {
                le.questMarker = (byte) best;
            }
        }
    }

    /**
     * refreshGroup: dựng lại danh sách quest khả dụng của nhóm groupKey.
     */
    public static void refreshGroup(int groupKey) {
        // lists[0] is rebuilt from the first group with this key, keeping members that report
        // isAvailable and activating each one. An unknown key leaves the list empty.
        lists[0] = new Vector();
        for (int i = 0; i < groupList.size(); i++) {
            Vector v = (Vector) groupList.elementAt(i);
            Integer key = (Integer) v.elementAt(0);
            if (key.intValue() == groupKey) {
                for (int j = 1; j < v.size(); j++) {
                    Integer qIdx = (Integer) v.elementAt(j);
                    if (quests[qIdx.intValue()].isAvailable()) {
                        lists[0].addElement(qIdx);
                        quests[qIdx.intValue()].activate();
                    }
                }
                i = groupList.size(); // break
            }
        }
    }
}

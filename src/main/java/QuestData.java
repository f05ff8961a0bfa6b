import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Một quest đọc từ script.qsc (bản ghi ở vị trí baseId, dài limit byte).
 * state: 0 chưa xét, 1 thấy nhưng chưa nhận được, 2 nhận được,
 *        3 đang làm, 4 đã trả, 5 thất bại.
 */
public final class QuestData {

    public static int idBase;
    public int entryId;
    public byte state;
    /* [0] = NPC giao quest, [1] = NPC nhận trả quest */
    public short[] keys;
    public Requirement[] requirements;
    public short[] progress;
    public byte current;
    public byte initial;
    public QuestCondition[] triggers;
    public boolean active;
    public boolean done;
    /* thời hạn còn lại: -1 = không giới hạn, 0 = hết hạn */
    public int cooldown = -1;
    public int baseId;
    public int limit;
    /* [0] = tên quest, [1] = mô tả công việc */
    public String[] labels;
    /* phần thưởng (loại 8) */
    public QuestCondition[] objectives;
    /* [0] = hội thoại khi nhận, [1] = khi trả; -1 = không có */
    public short[] dialogs;
    private int timeLimit;

    public final void init() {
        try {
            // getResourceAsStream returns null for a missing resource, and the read below then
            // fails into the catch.
            InputStream raw = new Object().getClass().getResourceAsStream(QuestManager.scriptPath);
            DataInputStream in = new DataInputStream(raw);
            // Skips the baseId bytes before this record. readFully, unlike skip, never stops
            // short; it throws EOFException if the file ends first.
            in.readFully(new byte[baseId]);
            byte[] body = new byte[limit];
            in.readFully(body);
            in.close();
            raw.close();
            in = new DataInputStream(new ByteArrayInputStream(body));
            entryId = in.readShort();
            keys = new short[] { in.readShort(), in.readShort() };
            initial = in.readByte();
            timeLimit = in.readInt();
            dialogs = new short[] { in.readShort(), in.readShort() };
            // readUTF reads a 2-byte length, then modified UTF-8.
            labels = new String[] { in.readUTF(), in.readUTF() };
            // Counts are unsigned bytes, so each list holds 0 to 255 entries.
            requirements = new Requirement[in.readUnsignedByte()];
            for (int i = 0; i < requirements.length; i++) {
                requirements[i] = new Requirement();
                requirements[i].groupIndex = in.readShort();
                requirements[i].maxValue = in.readShort();
                requirements[i].text = in.readUTF();
                requirements[i].conditions = readConditions(in);
            }
            triggers = readConditions(in);
            objectives = readConditions(in);
            in.close();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Layout: unsigned byte count, then each entry as byte kind, unsigned byte arg count and that
     * many shorts.
     */
    private static QuestCondition[] readConditions(DataInputStream in) throws IOException {
        QuestCondition[] list = new QuestCondition[in.readUnsignedByte()];
        for (int i = 0; i < list.length; i++) {
            list[i] = new QuestCondition();
            list[i].kind = in.readByte();
            list[i].args = new short[in.readUnsignedByte()];
            for (int j = 0; j < list[i].args.length; j++) {
                list[i].args[j] = in.readShort();
            }
        }
        return list;
    }

    /** Mô tả công việc. */
    public final String text() {
        return labels[1];
    }

    /** Tiến độ từng mục tiêu: "text x/max". */
    public final String[] texts() {
        String[] s = new String[requirements.length];
        for (int j = 0; j < s.length; j++) {
            // Needs progress of the same length as requirements, which begin, abandon or activate
            // set. Example: "Wood 3/10".
            s[j] = requirements[j].text + " " + progress[j] + "/" + requirements[j].maxValue;
        }
        return s;
    }

    /** Danh sách phần thưởng. */
    public final String[] slotNames() {
        String[] s = new String[0];
        for (int i = 0; i < objectives.length; i++) {
            if (objectives[i].kind == 8) {
                // For kind 8, args[0] is the item and args[1] the count, e.g. "name x5".
                s = GameData.appendString(s, QuestManager.getItemName(objectives[i].args[0]) + " x" + objectives[i].args[1]);
            }
        }
        return s;
    }

    /** Nhận được ở NPC này. */
    public final boolean isOffered() {
        return state == 2;
    }

    /** Đang làm: trả được ở NPC này. */
    public final boolean isReady() {
        return state == 3;
    }

    public final boolean isAvailable() {
        return active && state >= 1 && state <= 3;
    }

    /** 1 = hoàn thành, -1 = thất bại, 0 = đang làm. */
    public final int progressValue() {
        // Failure is checked first, so an expired quest gives -1 even with every goal met. No
        // requirements gives 1.
        if (state == 5 || cooldown == 0) {
            return -1;
        }
        for (int j = 0; j < requirements.length; j++) {
            if (progress[j] < requirements[j].maxValue) {
                return 0;
            }
        }
        return 1;
    }

    /** Dấu trên đầu NPC: 3 trả được, 2 nhận được, 1 đang làm / chưa đủ cấp. */
    public final int priority() {
        if (!active) {
            return 0;
        }
        if (state == 3) {
            // In progress: 3 only once every goal is met.
            return progressValue() == 1 ? 3 : 1;
        }
        if (state == 2) {
            return 2;
        }
        return state == 1 ? 1 : 0;
    }

    /** Xét lại trạng thái: cấp nhân vật (loại 1) và thời hạn. */
    public final void tick() {
        // States 0 to 2 are recomputed every tick: 2 unless any kind-1 trigger needs a higher
        // level, then 1. States 4 and 5 never change here. State 3 fails only at cooldown 0, never
        // at -1.
        if (state < 3) {
            state = 2;
            for (int i = 0; i < triggers.length; i++) {
                if (triggers[i].kind == 1 && QuestManager.getPlayerLevel() < triggers[i].args[0]) {
                    state = 1;
                }
            }
        } else if (state == 3 && cooldown == 0) {
            state = 5;
        }
    }

    /** Nhận quest. */
    public final void begin() {
        state = 3;
        // Fresh counts; the deadline restarts from the timeLimit read in init.
        progress = new short[requirements.length];
        cooldown = timeLimit;
    }

    /** Trả quest: nộp vật phẩm đã thu, nhận thưởng. */
    public final void complete() {
        for (int j = 0; j < requirements.length; j++) {
            // Takes maxValue of each group, not the counted progress.
            QuestManager.takeItems(requirements[j].groupIndex, requirements[j].maxValue);
        }
        for (int i = 0; i < objectives.length; i++) {
            if (objectives[i].kind == 8) {
                QuestManager.giveItems(objectives[i].args[0], objectives[i].args[1]);
            }
        }
        state = 4;
        done = true;
    }

    /** Hủy quest: trở lại NPC giao quest. */
    public final void abandon() {
        // Back to 2, not 0; the next tick rechecks the level.
        state = 2;
        progress = new short[requirements.length];
        cooldown = -1;
    }

    public final void activate() {
        // Keeps progress already made; it only allocates when none exists.
        if (progress == null) {
            progress = new short[requirements.length];
        }
    }
}

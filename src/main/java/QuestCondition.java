/**
 * Một điều kiện của quest: loại + tham số.
 * 1 = cấp nhân vật >= args[0] mới nhận được (triggers)
 * 3 = đang giữ >= args[1] vật phẩm args[0] (Requirement.conditions)
 * 4 = done ban đầu, 5 = active ban đầu (triggers)
 * 7 = chỉ tính ở bản đồ args[0] (Requirement.conditions)
 * 8 = phần thưởng: vật phẩm args[0] x args[1] (objectives)
 */
public final class QuestCondition {

    public byte kind;
    public short[] args;
}

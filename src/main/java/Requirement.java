/** Một mục tiêu của quest: đạt maxValue lần sự kiện groupIndex (mã vật phẩm). */
public final class Requirement {

    public QuestCondition[] conditions;
    public short groupIndex;
    public short maxValue;
    public String text;
}

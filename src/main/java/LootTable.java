/**
 * Builds an item entry for a type id: GameData2.initItemEntry fills the fields, then only type 184
 * rolls loot. For each pair in GameData.mapSpawns[3], a randomRange(0, 9999) roll below the pair's
 * second value keeps its first value, so a value of 2500 keeps it on any roll under 2500. Kept ids
 * go into a 100-slot scratch array indexed by count, then are copied into items, sized to count.
 */
public final class LootTable {
    String info;
    public byte category;
    public byte maxStack;
    public byte iconId;
    public String displayName;
    public boolean sellable;
    public boolean usable;
    short typeId;
    String shortInfo;
    String description;
    public int count = 0;
    int[] items;
    public int price;
    static int healTotal;
    
   Equipment equip;
    
    public LootTable(int kind) {
        equip = null;
        usable = true;

        typeId = (short) kind;
        
        GameData2.initItemEntry(this);
        
        int tableIndex = 0;

        switch (this.typeId) {
            case 184: {
                tableIndex = 3;
                break;
            }
        }
        
        switch (this.typeId) {
            case 184: {
                int[] candidates = new int[100];
                for (int i3 = 0; i3 < GameData.mapSpawns[tableIndex].length; i3++) {
                    int roll;
                    if (((roll = GameData.randomRange(0, 9999)) < GameData.mapSpawns[tableIndex][i3][1])) {
                        candidates[count] = GameData.mapSpawns[tableIndex][i3][0];
                        count++;
                    }
                }
                items = new int[count];
                for (int i3 = 0; i3 < items.length; i3++) {
                    items[i3] = candidates[i3];
                }
            }
            default:
                break;
        }          
    }
}

public final class LootTable {
    String tag;
    public byte category;
    public byte rarity;
    public byte level;
    public String notes;
    public boolean flagged;
    public boolean enabled;
    short typeId;
    String label;
    String description;
    public int count = 0;
    int[] items;
    public int quantity;
    
   Equipment owner;
    
    public LootTable(int kind) {
        owner = null;
        enabled = true;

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

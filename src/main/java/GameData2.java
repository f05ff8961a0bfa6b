/**
 * Holds the player's shared progression state and builds item and unit data from numeric ids.
 * initItemEntry fills a LootTable entry for a type id, creating an Equipment for gear ids, and
 * then composes display text from that equipment's rolled stats. initEquipment sets fixed stats
 * for each itemId and rolls attack, defense or luck. For weapons it also runs one of three affix
 * routines, whose choices decide which effect, aura and element data are allocated afterwards.
 * initUnitStats sets up enemies by kind: some grow per level through scaleGrowth, and kind 99
 * takes its stats from the static base stats, equipped items and skill slots through
 * recalcUnitTotals.
 */
public final class GameData2 {
   /**
    * Fixed at 223 entries, so valid indices run from 0 to 222 and any other index throws
    * ArrayIndexOutOfBoundsException.
    */
   public static boolean[] unlockedFlags = new boolean[223];
   /**
    * The four base stats feed recalcUnitTotals. Health feeds defense and max HP; strength feeds
    * attack and crit; speed feeds action speed and evasion; luck feeds crit, action speed, evasion
    * and luck.
    */
   public static int baseHealth = 15;
   public static int baseStrength = 39;
   public static int baseSpeed = 9;
   public static int baseLuck = 6;

   public static int exp = 0;
   public static int expToLevel = 100;
   public static int level = 1;
   public static int gold = 1000;

   /**
    * Largest of the three affix tiers. It adds one random stat bonus with matching affixText, then
    * picks an effect type, an element type and an aura type. A major item therefore carries all
    * three extra data blocks that initEquipment allocates after the affix runs.
    */
   private static void applyMajorAffix(Equipment e) {
      // one random bonus stat
      switch (GameData.randomRange(1, 9)) {
         // Each case adds with += so the bonus stacks on the item's base stat, while affixText is
         // overwritten, so the text describes only the affix applied last.
         case 1:
            e.strength += 57;
            e.affixText = "L\u1ef1c l\u01b0\u1ee3ng +57";
            break;
         case 2:
            e.physique += 41;
            e.affixText = "V\u1eadt l\u00fd +41";
            break;
         case 3:
            e.agility += 23;
            e.affixText = "Nhanh nhe\u0323n +23";
            break;
         case 4:
            e.luck += 11;
            e.affixText = "May m\u0103\u0301n +11";
            break;
         case 5:
            e.crit += 81;
            e.affixText = "Crit +81";
            break;
         case 6:
            e.life += 1540;
            e.affixText = "Cu\u1ed9c s\u1ed1ng +1540";
            break;
         case 7:
            e.turns += 415;
            e.affixText = "L\u01b0\u1ee3t +415";
            break;
         case 8:
            e.evasion += 232;
            e.affixText = "Tra\u0301nh +232";
            break;
         case 9:
            // This raise reaches current durability because initEquipment copies maxDurability
            // into durability only after the affix has run; e.g. item 108 goes from 203 to 203 +
            // 346 = 549.
            e.maxDurability += 346;
            e.affixText = "Durable +346";
            break;

      }
      // The chosen effect type makes initEquipment set effectChance to 50, allocate effectTimer
      // and pick an effectIcon; an item whose effectType stays at -3 gets none of these.
      switch (GameData.randomRange(1, 4)) {
         case 1:
            e.effectType = 33;
            break;
         case 2:
            e.effectType = 26;
            break;
         case 3:
            e.effectType = 34;
            break;
         case 4:
            e.effectType = 10;
            break;

      }
      // Element type picks the elementIcon in initEquipment, and element -5 on the slot 0 item
      // also gives attack and move speed bonuses in recalcUnitTotals.
      switch (GameData.randomRange(1, 3)) {
         case 1:
            e.elementType = -5;
            break;
         case 2:
            e.elementType = -6;
            break;
         case 3:
            e.elementType = -7;
            break;

      }
      // Only this major tier sets auraType, so only major items get auraChance, an auraTimer and
      // an auraIcon; resetEffectTimers compares auraType with -3 before it touches that array.
      switch (GameData.randomRange(1, 4)) {
         case 1:
            e.auraType = 35;
            break;
         case 2:
            e.auraType = 36;
            break;
         case 3:
            e.auraType = 37;
            break;
         case 4:
            e.auraType = 29;
            break;

      }
   }

   /**
    * Middle tier: smaller stat bonuses than the major tier, plus an effect type and an element
    * type but no aura, so auraType keeps the -3 that initEquipment set before calling this.
    */
   private static void applyMediumAffix(Equipment e) {

      // one random bonus stat
      switch (GameData.randomRange(1, 9)) {
         case 1:
            e.strength += 43;
            e.affixText = "L\u1ef1c l\u01b0\u1ee3ng +43";
            break;
         case 2:
            e.physique += 26;
            e.affixText = "V\u1eadt l\u00fd +26";
            break;
         case 3:
            e.agility += 19;
            e.affixText = "Nhanh nhe\u0323n +19";
            break;
         case 4:
            e.luck += 7;
            e.affixText = "May m\u0103\u0301n +7";
            break;
         case 5:
            e.crit += 48;
            e.affixText = "Crit +48";
            break;
         case 6:
            e.life += 899;
            e.affixText = "Cu\u1ed9c s\u1ed1ng +899";
            break;
         case 7:
            e.turns += 231;
            e.affixText = "L\u01b0\u1ee3t +231";
            break;
         case 8:
            e.evasion += 172;
            e.affixText = "Tra\u0301nh +172";
            break;
         case 9:
            e.maxDurability += 216;
            e.affixText = "Durable +216";
            break;

      }
      switch (GameData.randomRange(1, 4)) {
         case 1:
            e.effectType = 33;
            break;
         case 2:
            e.effectType = 26;
            break;
         case 3:
            e.effectType = 34;
            break;
         case 4:
            e.effectType = 10;
            break;

      }
      switch (GameData.randomRange(1, 2)) {
         case 1:
            e.elementType = -5;
            break;
         case 2:
            e.elementType = -6;
            break;
         case 3:
            e.elementType = -7;
            break;

      }
   }

   /**
    * Smallest tier: one stat bonus and an effect type only; element and aura stay at -3, so
    * initEquipment sets no element or aura icon for minor items.
    */
   private static void applyMinorAffix(Equipment e) {
      // one random bonus stat
      switch (GameData.randomRange(1, 9)) {
         case 1:
            e.strength += 32;
            e.affixText = "L\u1ef1c l\u01B0\u1EE3ng +32";
            break;
         case 2:
            e.physique += 21;
            e.affixText = "V\u1EADt l\u00FD +21";
            break;
         case 3:
            e.agility += 10;
            e.affixText = "Nhanh nhe\u0323n +10";
            break;
         case 4:
            e.luck += 3;
            e.affixText = "May m\u0103\u0301n +3";
            break;
         case 5:
            e.crit += 31;
            e.affixText = "Crit +31";
            break;
         case 6:
            e.life += 132;
            e.affixText = "Cu\u1ed9c s\u1ed1ng +132";
            break;
         case 7:
            e.turns += 125;
            e.affixText = "L\u01B0\u1EE3t +125";
            break;
         case 8:
            e.evasion += 115;
            e.affixText = "Tra\u0301nh +115";
            break;
         case 9:
            e.maxDurability += 130;
            e.affixText = "Durable +130";
            break;

      }
      switch (GameData.randomRange(1, 4)) {
         case 1:
            e.effectType = 33;
            break;
         case 2:
            e.effectType = 26;
            break;
         case 3:
            e.effectType = 34;
            break;
         case 4:
            e.effectType = 10;
            break;

      }
   }

   /**
    * Copies entry 1 of each timer into entry 0; e.g. an aura timer built as {0, 75} becomes {75,
    * 75}. loot.equip must be non-null. The -3 checks matter because initEquipment allocates
    * effectTimer and auraTimer only when the matching type was set to something other than -3.
    */
   public static void resetEffectTimers(LootTable loot) {

      if (loot.equip.effectType != -3) {
         loot.equip.effectTimer[0] = loot.equip.effectTimer[1];
      }
      if (loot.equip.auraType != -3) {
         loot.equip.auraTimer[0] = loot.equip.auraTimer[1];
      }
   }

   /**
    * Multiplies an enemy's combat stats by fixed per-level ratios once for each level above 1, but
    * only for kinds 20, 21 and 25. Kinds 22 to 24 and any other kind leave the switch at once and
    * only go through the shift up and back down. Every ratio is integer arithmetic, so each step
    * truncates.
    */
   private static void scaleGrowth(Enemy enemy) {
      // work in 7-bit fixed point while applying per-level growth
      enemy.maxHp <<= 7;
      enemy.attack <<= 7;
      enemy.crit <<= 7;
      enemy.defense <<= 7;
      enemy.actionSpeed <<= 7;
      enemy.evasion <<= 7;
      enemy.stunResist <<= 7;
      enemy.knockdownResist <<= 7;
      enemy.blastResist <<= 7;
      enemy.guardRate <<= 7;
      enemy.counterRate <<= 7;
      enemy.comboRate <<= 7;
      enemy.cooldown <<= 7;
      enemy.staggerPower <<= 7;
      // step counts growth steps already applied. Starting at 1 with the exit test step >= level
      // means level n gets n - 1 steps, and a level of 1 or lower gets none.
      byte step = 1;
      label74:
      switch (enemy.kind) {
         case 20: // 0x14
         case 21: // 0x15
         case 25: // 0x19
            do {
               if (step >= enemy.level) {
                  break label74;
               }

               // Worked example for kind 20 at level 3: maxHp 834 becomes 106752 after the shift,
               // 111022 after the first step and 115462 after the second, then 902 after the final
               // >> 7, close to 834 x 1.04 x 1.04.
               enemy.maxHp = enemy.maxHp * 104 / 100; // x1.04
               enemy.attack = enemy.attack * 1042 / 1000; // x1.042
               enemy.crit = enemy.crit * 103 / 100; // x1.03
               enemy.defense = enemy.defense * 1057 / 1000;// x1.057
               enemy.evasion = enemy.evasion * 1069 / 1000;// x1.069
               enemy.stunResist = enemy.stunResist * 105 / 100;// x1.05
               enemy.knockdownResist = enemy.knockdownResist * 1035 / 1000;// x1.035
               enemy.blastResist = enemy.blastResist * 1033 / 1000;// x1.033
               enemy.moveSpeed = enemy.moveSpeed * 101 / 100;// x1.01
               enemy.guardRate = enemy.guardRate * 102 / 100;// x1.02
               enemy.counterRate = enemy.counterRate * 102 / 100;// x1.02
               enemy.comboRate = enemy.comboRate * 1015 / 1000;// x1.015
               enemy.cooldown = enemy.cooldown * 985 / 1000;// x0.985
               ++step;
            } while (true);
         case 22:
         case 23:
         case 24:
      }

      // Shifting back by 7 divides by 128 and drops the fraction, so a stored 134 returns to 1 and
      // only the accumulated growth beyond a whole unit shows.
      enemy.maxHp >>= 7;
      enemy.attack >>= 7;
      enemy.crit >>= 7;
      enemy.defense >>= 7;
      enemy.actionSpeed >>= 7;
      enemy.evasion >>= 7;
      enemy.stunResist >>= 7;
      enemy.knockdownResist >>= 7;
      enemy.blastResist >>= 7;
      enemy.guardRate >>= 7;
      enemy.counterRate >>= 7;
      enemy.comboRate >>= 7;
      enemy.cooldown >>= 7;
      enemy.staggerPower >>= 7;


   }

   /**
    * Fills a LootTable entry from its typeId in two passes. The first sets category, price,
    * stacking, icon and text, and builds an Equipment for gear ids; the second writes a stat line
    * read from that Equipment for ids in the gear ranges. Ids absent from both switches keep
    * whatever fields the entry already had, apart from the name prefixing at the end.
    */
   public static void initItemEntry(LootTable loot) {
      switch (loot.typeId) {
         case 108: // 0x6c
            loot.category = 0;
            loot.sellable = true;
            loot.maxStack = 1;
            loot.iconId = 34;
            loot.price = 1500;
            // The Equipment must exist before the second switch, which reads loot.equip for every
            // id in groups 0 to 3 and 7.
            loot.equip = new Equipment(loot.typeId);
            loot.description = "M\u00f4 t\u1ea3:\n    L\u00fd B\u1ea1ch u\u1ed1ng r\u01b0\u01a1\u0323u nh\u1ea3y v\u00e0o n\u01b0\u1edbc, khi ki\u1ebfm \u0111c s\u1eed d\u1ee5ng.";
            break;
         case 109:
            loot.category = 0;
            loot.sellable = true;
            loot.maxStack = 1;
            loot.iconId = 0;
            loot.price = 3100;
            loot.equip = new Equipment(loot.typeId);
            loot.description = "M\u00f4 t\u1ea3:\n    Hell ming jian.";
            break;
         case 112:
            loot.category = 0;
            loot.sellable = true;
            loot.maxStack = 1;
            loot.iconId = 1;
            loot.price = 3100;
            loot.equip = new Equipment(loot.typeId);
            loot.description = "M\u00f4 t\u1ea3:\n    Ma ki\u1ebfm sau khi vua Ghosts \u0111c, t\u0103ng c\u01b0\u1eddng h\u01a1n n\u1eefa nh\u01b0ng k c\u00f4ng b\u00ecnh.";
            break;
         case 121:
            loot.category = 2;
            loot.sellable = true;
            loot.maxStack = 1;
            loot.iconId = 2;
            loot.price = 1200;
            loot.equip = new Equipment(loot.typeId);
            loot.description = "M\u00f4 t\u1ea3:\n    An \u0111\u00f4ng m\u00e1u, ch\u00ednh gi\u1ebft ng\u01b0\u1eddi t\u00edn h\u1eefu.";
            break;
         case 129:
            loot.category = 2;
            loot.sellable = true;
            loot.maxStack = 1;
            loot.iconId = 3;
            loot.price = 2480;
            loot.equip = new Equipment(loot.typeId);
            loot.description = "M\u00f4 t\u1ea3:\n    Hi\u1ec7n v\u1eadt c\u1ed5 x\u01b0a la\u0300 Ni\u1ebft B\u00e0n, ph\u01b0\u1ee3ng ho\u00e0ng t\u00e1i sinh trong tay.";
            break;
         case 142:
            loot.category = 1;
            loot.sellable = true;
            loot.maxStack = 1;
            loot.iconId = 4;
            loot.price = 300;
            loot.equip = new Equipment(loot.typeId);
            loot.description = "M\u00f4 t\u1ea3:\n    Th\u1ef1c hi\u1ec7n v\u1edbi l\u1eddi nguy\u1ec1n m\u00e1u tr\u00ean m\u0169.";
            break;
         case 144:
            loot.category = 1;
            loot.sellable = true;
            loot.maxStack = 1;
            loot.iconId = 5;
            loot.price = 620;
            loot.equip = new Equipment(loot.typeId);
            loot.description = "M\u00f4 t\u1ea3:\n    Ho\u00e0ng \u0110\u1ebf Thi\u00ean Ch\u00faa qu\u00ean ch\u1ed1ng l\u1ea1i n\u00f3 b\u1ecb ch\u1eb7t \u0111\u1ea7u ch\u1ebft xu\u00f4\u0301ng \u0111\u1ecba ng\u1ee5c.";
            break;
         case 145:
            loot.category = 3;
            loot.sellable = true;
            loot.maxStack = 1;
            loot.iconId = 6;
            loot.price = 450;
            loot.equip = new Equipment(loot.typeId);
            loot.description = "M\u00f4 t\u1ea3:\n    K c\u00f3 s\u1ed1, ng\u01b0\u1eddi s\u1ebd l\u00e0m.";
            break;
         case 158:
            loot.category = 3;
            loot.sellable = true;
            loot.maxStack = 1;
            loot.iconId = 7;
            loot.price = 930;
            loot.equip = new Equipment(loot.typeId);
            loot.description = "M\u00f4 t\u1ea3:\n    \u0110\u1ea9y \u0111\u00e1m m\u00e2y trong 9 ng\u00e0y, 1 trong hi\u1ec7n v\u1eadt c\u1ed5.";
            break;
         // Consumables carry no Equipment; count holds the same number that opens the info text,
         // e.g. 1000 here, 250 for 163, and 60 and 80 for 166 and 167.
         case 160:
            loot.category = 5;
            loot.sellable = true;
            loot.maxStack = 20;
            loot.iconId = 8;
            loot.price = 500;
            loot.info = "1000 \u0111i\u1ec3m ph\u1ee5c h\u1ed3i cu\u00f4\u0323c s\u00f4\u0301ng";
            loot.description = "M\u00f4 t\u1ea3:\n        \u0110i\u1ec1u tr\u1ecb \u01a1\u0309 \u0111\u1ea1i l\u00fd nh\u1ecf.";
            loot.count = 1000;
            break;
         case 163:
            loot.category = 5;
            loot.sellable = true;
            loot.maxStack = 20;
            loot.iconId = 9;
            loot.price = 120;
            loot.info = "250 \u0111i\u1ec3m ph\u1ee5c h\u1ed3i v\u0169 kh\u00ed";
            loot.description = "M\u00f4 t\u1ea3:\n        Trumpet \u0111\u1ea1i l\u00fd s\u1eeda ch\u1eefa.";
            loot.count = 250;
            break;
         case 166:// 0x0a6
            loot.category = 5;
            loot.sellable = true;
            loot.maxStack = 20;
            loot.iconId = 10;
            loot.price = 900;
            loot.info = "Kh\u00f4i ph\u1ee5c 60% \u0111\u1ed9 b\u1ec1n c\u1ee7a cu\u1ed9c s\u1ed1ng v\u00e0 v\u0169 kh\u00ed";
            loot.description = "M\u00f4 t\u1ea3:\n    Phe\u0301p potions nho\u0309.";
            loot.count = 60;
            break;
         case 167:// 0x0a7
            loot.category = 5;
            loot.sellable = true;
            loot.maxStack = 20;
            loot.iconId = 11;
            loot.price = 1300;
            loot.info = "Kh\u00f4i ph\u1ee5c 80% \u0111\u1ed9 b\u1ec1n c\u1ee7a cu\u1ed9c s\u1ed1ng v\u00e0 v\u0169 kh\u00ed";
            loot.description = "M\u00f4 t\u1ea3:\n    K c\u00f3 ph\u00e9p thu\u1eadt \u01a1\u0309 hi\u1ec7u thu\u1ed1c.";
            loot.count = 80;
            break;
         case 169:// 0x0a9
            loot.category = 8;
            loot.sellable = false;
            loot.maxStack = 20;
            loot.iconId = 12;
            loot.price = 1000;
            loot.info = "T\u1ef1 h\u1ed3i sinh sau khi ch\u1ebft.";
            loot.description = "M\u00f4 t\u1ea3:\n    Gi\u1ecdt n\u01b0\u1edbc m\u1eaft c\u1ee7a \u0110\u1ee9c Ph\u1eadt la\u0300 huy\u1ec1n tho\u1ea1i.";
            loot.count = 0;
            break;
         case 173:// 0x0ad
            loot.category = 6;
            loot.sellable = false;
            loot.maxStack = 1;
            loot.iconId = 13;
            loot.price = 0;
            loot.info = "C\u00f3 th\u1ec3 m\u1edf t\u1ea5t c\u1ea3, v\u00e0 s\u1eed d\u1ee5ng k gi\u1edbi h\u1ea1n";
            loot.description = "M\u00f4 t\u1ea3:\n    ch\u00eca kh\u00f3a chi\u1ebfu s\u00e1ng l\u00e0 g\u00ec.";
            loot.count = 0;
            break;
         case 174: // 0xAE
            loot.category = 6;
            loot.sellable = false;
            loot.maxStack = 1;
            loot.iconId = 14;
            loot.price = 0;
            loot.info = "Tr\u1edf v\u1ec1 th\u1ee7 \u0111\u00f4 Phong";
            loot.description = "M\u00f4 t\u1ea3:\n    Kho t\u00e0ng!";
            loot.count = 0;
            break;
         case 175: // 0xAF
            loot.category = 8;
            loot.sellable = true;
            loot.maxStack = 20;
            loot.iconId = 15;
            loot.price = 800;
            loot.info = "N\u00f3ng ch\u1ea3y v\u0169 kh\u00ed";
            loot.description = "";
            loot.count = 0;
            break;
         case 177: // 0xB1
            loot.category = 6;
            loot.sellable = false;
            loot.maxStack = 1;
            loot.iconId = 16;
            loot.price = 0;
            loot.info = "18 c\u00f4ng su\u1ea5t";
            loot.description = "M\u00f4 t\u1ea3:\n    Ng\u01b0\u1eddi ngh\u00e8o th\u01b0\u1eddng m\u1ea5t bao.";
            loot.count = 18;
            loot.usable = false;
            break;
         case 182: // 0xB6
            loot.category = 9;
            loot.sellable = true;
            loot.maxStack = 20;
            loot.iconId = 17;
            loot.price = 125;
            loot.info = "Ngo\u00e0i b\u00e1n b\u1ed9 s\u01b0u t\u1eadp ";
            loot.description = "";
            loot.count = 0;
            break;
         case 184: // 0xB8
            loot.category = 5;
            loot.sellable = false;
            loot.maxStack = 1;
            loot.iconId = 18;
            loot.price = 0;
            loot.info = "Th\u1EA1c s\u0129 khoa\u0301 ch\u1EC9 c\u00F3 th\u1EC3 m\u1EDF";
            loot.description = "M\u00f4 t\u1ea3:\n    H\u1ed9p phe\u0301p \u01a1\u0309 \u0110TD\u0110.";
            loot.count = 0;
            loot.usable = false;
            break;
         case 187: // 0xBB
            loot.category = 9;
            loot.sellable = false;
            loot.maxStack = 19;
            loot.iconId = 87;
            loot.price = 0;
            loot.info = "\u0110\u00e3 c\u00f3 t\u00ean, Yan \u0111\u00e3 nh\u1ed5";
            loot.description = "";
            loot.count = 0;
            break;
         case 192: // 0xC0
            loot.category = 9;
            loot.sellable = false;
            loot.maxStack = 1;
            loot.iconId = 20;
            loot.price = 1000;
            loot.info = "kim c\u01b0\u01a1ng l\u00e0 m\u00e3i m\u00e3i, l\u00e0 1 gi\u00e1 tr\u1ecb";
            loot.description = "";
            loot.count = 0;
            break;
         case 209: // 0xD1
            loot.category = 4;
            loot.sellable = true;
            loot.maxStack = 1;
            loot.iconId = 32;
            loot.price = 285;
            loot.equip = new Equipment(loot.typeId);
            loot.description = "M\u00f4 t\u1ea3:\n    K\u00e9o v\u00e0o \u00e1nh s\u00e1ng trong s\u1ed1 hi\u1ec7n v\u1eadt.";
            break;
         case 212: // 0xD4
            loot.category = 4;
            loot.sellable = true;
            loot.maxStack = 1;
            loot.iconId = 33;
            loot.price = 589;
            loot.equip = new Equipment(loot.typeId);
            loot.description = "M\u00f4 t\u1ea3:\n    \u0110i\u1ec1u t\u1ed1t, b\u1ea1n c\u00f3 ngh\u0129?";
            break;

      }
      // equipment groups by id range: weapons, helmets, armor, boots, ..., accessories
      switch ((loot.typeId - 100) / 15) {
         // Integer division groups ids in blocks of 15 from 100: 100-114 is group 0, 115-129 group
         // 1, 130-144 group 2, 145-159 group 3 and 205-219 group 7. Ids 160 to 192 fall in groups
         // 4 to 6, which have no case, so loot.equip is not read for them. Division truncates
         // toward zero, so ids 86 to 99 would also land in group 0.
         case 0:
            loot.info =
                  "T\u1ea5n c\u00f4ng +" + loot.equip.attack + ", \u0110\u1ed9 b\u1ec1n:" + loot.equip.maxDurability
                        + ", Crit +" + loot.equip.crit + ", Tr\u1EF1c ti\u1EBFp t\u1EA5n c\u00F4ng +"
                        + loot.equip.directAttack + ", \u0110\u1EA9y l\u00F9i t\u1EA5n c\u00F4ng +" + loot.equip.knockback
                        + ", B\u0103\u0301t \u0111\u00e2\u0300u t\u1ea5n c\u00f4ng +" + loot.equip.openingAttack
                        + ", B\u1ED5 sung: " + loot.equip.affixText;
            break;
         case 1:
            loot.info =
                  "Ph\u00f2ng thu\u0309 +" + loot.equip.defense + ", Cu\u1ed9c s\u1ed1ng +" + loot.equip.life
                        + ", Kh\u00e1ng c\u1ee9ng +" + loot.equip.stunResist + ", \u0110\u00e1nh b\u1ea1i cu\u1ed9c chi\u1ebfn +"
                        + loot.equip.knockdownResist + ", Kh\u00e1ng n\u1ed5i +" + loot.equip.blastResist;
            break;
         case 2:
            loot.info = "Ph\u00f2ng thu\u0309 +" + loot.equip.defense + ", L\u01b0\u1ee3t +" + loot.equip.turns;
            break;
         case 3:
            // The >> 7 divides the stored move speed by 128 for display, matching the 7-bit
            // scaling used for speeds elsewhere in this class.
            loot.info =
                  "Ph\u00f2ng thu\u0309 +" + loot.equip.defense + ", Tra\u0301nh +" + loot.equip.evasion + ", T\u1ED1c \u0111\u1ED9 +"
                        + (loot.equip.moveSpeed >> 7);
            break;
         // Group 7 covers ids 205-219, which here are the luck items 209 and 212.
         case 7:
            loot.info = "May m\u0103\u0301n +" + loot.equip.luck;
            break;
      }


      // displayName gets two trailing spaces and is prefixed to info below, so shortInfo must be
      // copied first to keep the stat text without the name.
      loot.displayName = GameData.getItemName(loot.typeId) + "  ";
      loot.shortInfo = loot.info; // short description

      // Non-sellable entries get a colon and a fixed bracketed marker between the name and the
      // text, so info reads name + ":" + marker + stats.
      if (loot.sellable) {
         loot.info = loot.displayName + loot.info;
      } else {
         loot.info = loot.displayName + ":" + "[K th\u1ec3 b\u00e1n]" + loot.info;

      }
   }

   /**
    * Sets an enemy's stats by kind. Kinds 20, 21 and 25 take base values and then scaleGrowth;
    * kind 98 uses fixed values with no growth; kind 99 takes its stats from recalcUnitTotals;
    * kinds 22 to 24 and all others are left unchanged. For the growth kinds, enemy.level must
    * already be set, since scaleGrowth reads it.
    */
   public static void initUnitStats(Enemy enemy) {

      switch (enemy.kind) {
         case 20:
            enemy.moveSpeed = GameData.shiftLeft7(5);
            enemy.halfHeight = 45;
            enemy.maxHp = 834;
            enemy.attack = 141;
            enemy.crit = 0;
            enemy.defense = 50;
            enemy.actionSpeed = 1000;
            enemy.evasion = 0;
            enemy.staggerPower = 3;
            enemy.stunResist = 1;
            enemy.knockdownResist = 1;
            enemy.blastResist = 3;
            enemy.guardRate = 2;
            enemy.counterRate = 1;
            enemy.comboRate = 3;
            enemy.cooldown = 15;
            // Must run after every base stat is assigned and before hp is filled, otherwise hp
            // would hold the ungrown value, e.g. 834 instead of 902 at level 3.
            scaleGrowth(enemy);
            enemy.dead = false;
            enemy.aiMode = 0;
            enemy.hp = enemy.maxHp;
            enemy.gravity = GameData.gravity;
            enemy.stateTimer = 0;
            enemy.halfWidth = 15;
            int[][] enemyRes_20 =
                  new int[][] {new int[] {GameData.shiftLeft7(50)},
                        new int[] {GameData.shiftLeft7(50)}};
            enemy.triggers = new boolean[] {false};
            enemy.hitAmounts = new byte[] {0};
            // attackRanges holds two single-entry rows of shifted distances; the first row is 30
            // for kinds 20 and 21 and 70 for kind 25, and the second is 17, 20 and 30
            // respectively.
            enemy.attackRanges =
                  new int[][] {new int[] {GameData.shiftLeft7(30)},
                        new int[] {GameData.shiftLeft7(17)}};
            enemy.setSprite(GameData.allies[0]);
            enemy.frameDelay = 12;
            enemy.spriteId = 17;
            enemy.aiMode = 4;
            break;
         case 21:
            enemy.moveSpeed = GameData.shiftLeft7(5);
            enemy.halfHeight = 45;
            enemy.maxHp = 834;
            enemy.attack = 141;
            enemy.crit = 0;
            enemy.defense = 50;
            enemy.actionSpeed = 1000;
            enemy.evasion = 0;
            enemy.staggerPower = 3;
            enemy.stunResist = 1;
            enemy.knockdownResist = 1;
            enemy.blastResist = 3;
            enemy.guardRate = 2;
            enemy.counterRate = 1;
            enemy.comboRate = 3;
            enemy.cooldown = 15;
            scaleGrowth(enemy);
            enemy.dead = false;
            enemy.hp = enemy.maxHp;
            enemy.gravity = GameData.gravity;
            enemy.stateTimer = 0;
            enemy.halfWidth = 15;
            enemyRes_20 =
                  new int[][] {new int[] {GameData.shiftLeft7(50)},
                        new int[] {GameData.shiftLeft7(50)}};
            enemy.triggers = new boolean[] {false};
            enemy.hitAmounts = new byte[] {0};
            enemy.attackRanges =
                  new int[][] {new int[] {GameData.shiftLeft7(30)},
                        new int[] {GameData.shiftLeft7(20)}};
            enemy.setSprite(GameData.allies[10]);
            enemy.frameDelay = 10;
            enemy.spriteId = 16;
            enemy.aiMode = 4;
            break;
         case 24:
         case 22:
         case 23:
         default:
            break;
         case 25:
            enemy.moveSpeed = GameData.shiftLeft7(5);
            enemy.halfHeight = 35;
            enemy.maxHp = 1251;
            enemy.attack = 155;
            enemy.crit = 71;
            enemy.defense = 50;
            enemy.actionSpeed = 1000;
            enemy.evasion = 20;
            enemy.staggerPower = 4;
            enemy.stunResist = 1;
            enemy.knockdownResist = 1;
            enemy.blastResist = 3;
            enemy.guardRate = 2;
            enemy.counterRate = 1;
            enemy.comboRate = 3;
            enemy.cooldown = 15;
            scaleGrowth(enemy);
            enemy.dead = false;
            enemy.hp = enemy.maxHp;
            enemy.gravity = GameData.gravity;
            enemy.stateTimer = 0;
            enemy.halfWidth = 15;
            enemyRes_20 =
                  new int[][] {new int[] {GameData.shiftLeft7(50)},
                        new int[] {GameData.shiftLeft7(50)}};
            enemy.triggers = new boolean[] {false};
            enemy.hitAmounts = new byte[] {0};
            enemy.attackRanges =
                  new int[][] {new int[] {GameData.shiftLeft7(70)},
                        new int[] {GameData.shiftLeft7(30)}};
            enemy.setSprite(GameData.allies[7]);
            enemy.frameDelay = 16;
            enemy.spriteId = 16;
            enemy.aiMode = 4;
            break;
         // Kind 98 never calls scaleGrowth, so its values are the same at any level. Its
         // stunResist of 127 equals the value recalcUnitTotals sets for skill kinds 2, 4 and 5.
         case 98:
            enemy.attack = 311;
            enemy.crit = 220;
            enemy.defense = 114;
            enemy.actionSpeed = 2000;
            enemy.evasion = 54;
            enemy.staggerPower = 26;
            enemy.guardRate = 20;
            enemy.counterRate = 13;
            enemy.comboRate = 42;
            enemy.dead = false;
            enemy.setSprite(GameData.archer);
            enemy.maxHp = 6008;
            enemy.hp = enemy.maxHp;
            enemy.gravity = GameData.gravity;
            enemy.moveSpeed = GameData.shiftLeft7(12);
            enemy.stateTimer = 0;
            enemy.halfHeight = 40;
            enemy.frameDelay = 10;
            enemy.spriteId = 20;
            // On map 0x39 this replaces the base defense of 114 set above.
            if (GameData.mapId == 0x39) {
               enemy.defense = 9999;
            }
            enemy.stunResist = 127;
            enemy.knockdownResist = 2;
            enemy.blastResist = 20;
            enemy.halfWidth = 15;
            enemy.cooldown = 0;
            enemy.attackRanges =
                  new int[][] {new int[] {GameData.shiftLeft7(70)},
                        new int[] {GameData.shiftLeft7(60)}};
            enemyRes_20 =
                  new int[][] {new int[] {GameData.shiftLeft7(50)},
                        new int[] {GameData.shiftLeft7(50)}};
            enemy.triggers = new boolean[] {false};
            enemy.frameLimits = new byte[] {4, 4, 4};
            enemy.hitAmounts = new byte[] {15, 15, 0, 0};
            enemy.aiMode = 4;
            break;
         // Kind 99 gets its combat stats from the player's equipment and skills through
         // recalcUnitTotals. That method only clamps hp down (or raises it for skill kind 3), so
         // hp is set to the new maxHp afterwards to start full.
         case 99:
            enemy.controlType = 0;
            enemy.dead = false;
            enemy.setSprite(GameData.archer);
            enemy.setState((byte) 1);
            enemy.moveSpeed = GameData.shiftLeft7(8);
            enemy.gravity = GameData.gravity;
            enemy.stateTimer = 0;
            enemy.halfHeight = 35; // 0x23
            recalcUnitTotals(enemy);
            enemy.hp = enemy.maxHp;
            enemy.frameDelay = 10;
            enemy.spriteId = 20;
            enemy.halfWidth = 15;
            break;

      }
   }

   /**
    * Builds an Equipment's stats from its itemId. The effect, aura and element types start at -3,
    * the value resetEffectTimers treats as unset, because only the affix routines assign them.
    * Weapon ids 108, 109 and 112 roll attack and run an affix routine; armor and accessory ids
    * roll defense or luck, get a fixed rarity and no affix. Durability is filled last.
    */
   public static void initEquipment(Equipment e) {
      e.effectType = -3;
      e.auraType = -3;
      e.elementType = -3;

      switch (e.itemId) {
         case 108:
            e.imageIndex = 2;
            e.paletteId = 1;
            e.iconId = 34;
            e.strength = 0;
            e.physique = 0;
            e.agility = 0;
            e.luck = 0;
            e.moveSpeed = 0;
            e.crit = 0x28;
            e.turns = 0;
            e.evasion = 0;
            e.defense = 0;
            e.life = 0;
            e.extraStat = 0;
            e.weaponReach = 12;
            e.weaponSpeed = 5;
            e.directAttack = 3;
            e.knockback = 6;
            e.openingAttack = 0x1E;
            e.stunResist = 0;
            e.knockdownResist = 0;
            e.blastResist = 0;
            e.minAttack = 0x63;
            e.maxAttack = 0x87;
            // minAttack and maxAttack must be set before this roll; here the bounds are 99 and 135
            // (0x63 and 0x87).
            e.attack = GameData.randomRange(e.minAttack, e.maxAttack);
            e.maxDurability = 0xCB;
            // rarity roll out of 1000
            int roll;
            // A roll below 18 gives rarity 2 with the major affix, 18 to 79 gives rarity 1 with
            // the medium affix, and 80 and above gives rarity 0 with the minor affix; e.g. a roll
            // of 50 gives rarity 1.
            if ((roll = GameData.randomRange(0, 999)) < 18) {
               applyMajorAffix(e);
               e.rarity = 2;
            } else if (roll < 80) {
               applyMediumAffix(e);
               e.rarity = 1;
            } else {
               applyMinorAffix(e);
               e.rarity = 0;
            }
            break;
         case 109:
            e.imageIndex = 0x0000;
            e.iconId = 0;
            e.paletteId = 4;
            e.strength = 0;
            e.physique = 0;
            e.agility = 0;
            e.luck = 0;
            e.moveSpeed = 0;
            e.crit = 0x2C;
            e.turns = 0;
            e.evasion = 0;
            e.defense = 0;
            e.life = 0;
            e.extraStat = 0;
            e.weaponReach = 0xC;
            e.weaponSpeed = 5;
            e.directAttack = 6;
            e.knockback = 7;
            e.openingAttack = 0x20;
            e.stunResist = 0;
            e.knockdownResist = 0;
            e.blastResist = 0;
            e.minAttack = 0x77;
            e.maxAttack = 0xA1;
            e.attack = GameData.randomRange(e.minAttack, e.maxAttack);
            e.maxDurability = 0xDF;
            // Thresholds for this id: below 77 is major, 77 to 996 is medium, and only 997 and
            // above is minor.
            if ((roll = GameData.randomRange(0, 999)) < 77) {
               applyMajorAffix(e);
               e.rarity = 2;
            } else if (roll < 997) {
               applyMediumAffix(e);
               e.rarity = 1;
            } else {
               applyMinorAffix(e);
               e.rarity = 0;
            }
            break;
         case 112:
            e.imageIndex = 1;
            e.iconId = 1;
            e.paletteId = 1;
            e.strength = 0;
            e.physique = 0;
            e.agility = 0;
            e.luck = 0;
            e.moveSpeed = 0;
            e.crit = 48; // 0x30
            e.turns = 0;
            e.evasion = 0;
            e.defense = 0;
            e.life = 0;
            e.extraStat = 0;
            e.weaponReach = 12;
            e.weaponSpeed = 5;
            e.directAttack = 9;
            e.knockback = 7;
            e.openingAttack = 0x21;
            e.stunResist = 0;
            e.knockdownResist = 0;
            e.blastResist = 0;
            e.minAttack = 0x8F;
            e.maxAttack = 0xC2;
            e.attack = GameData.randomRange(e.minAttack, e.maxAttack);
            e.maxDurability = 0xF6;
            // Id 112 skips the roll and always gets the major affix and rarity 2.
            applyMajorAffix(e);
            e.rarity = 2;
            break;
         case 121:
            e.imageIndex = 0;
            e.iconId = 0;
            e.paletteId = 1;
            e.strength = 0;
            e.physique = 0;
            e.agility = 0;
            e.luck = 0;
            e.moveSpeed = 0;
            e.crit = 0;
            e.turns = 0;
            e.evasion = 0;
            e.life = 0x12C;
            e.extraStat = 0;
            e.weaponReach = 0;
            e.weaponSpeed = 0;
            e.directAttack = 0;
            e.knockback = 0;
            e.openingAttack = 0;
            e.stunResist = 1;
            e.knockdownResist = 1;
            e.blastResist = 3;
            e.minAttack = 0;
            e.maxAttack = 0;
            // Armor ids roll only defense, here 38 to 42, and run no affix, so effect, aura and
            // element stay at -3 and no timers are allocated below.
            e.defense = GameData.randomRange(0x26, 0x2A);
            e.maxDurability = 0;
            e.rarity = 0;
            break;
         case 129:
            e.imageIndex = 1;
            e.iconId = 1;
            e.paletteId = 4;
            e.strength = 0;
            e.physique = 0;
            e.agility = 0;
            e.luck = 0;
            e.moveSpeed = 0;
            e.crit = 0;
            e.turns = 0;
            e.evasion = 0;
            e.life = 0x14A;
            e.extraStat = 0;
            e.weaponReach = 0;
            e.weaponSpeed = 0;
            e.directAttack = 0;
            e.knockback = 0;
            e.openingAttack = 0;
            e.stunResist = 1;
            e.knockdownResist = 1;
            e.blastResist = 4;
            e.minAttack = 0;
            e.maxAttack = 0;
            e.defense = GameData.randomRange(0x2D, 0x33);
            e.maxDurability = 0;
            e.rarity = 1;
            break;
         case 142:
            e.imageIndex = 0;
            e.iconId = 0;
            e.paletteId = 1;
            e.strength = 0;
            e.physique = 0;
            e.agility = 0;
            e.luck = 0;
            e.moveSpeed = 0;
            e.crit = 0;
            e.turns = 0xA0;
            e.evasion = 0;
            e.life = 0;
            e.extraStat = 0;
            e.weaponReach = 0;
            e.weaponSpeed = 0;
            e.directAttack = 0;
            e.knockback = 0;
            e.openingAttack = 0;
            e.stunResist = 0;
            e.knockdownResist = 0;
            e.blastResist = 0;
            e.minAttack = 0;
            e.maxAttack = 0;
            e.defense = GameData.randomRange(0x11, 0x13);
            e.maxDurability = 0;
            e.rarity = 0;
            break;
         case 144:
            e.imageIndex = 1;
            e.iconId = 1;
            e.paletteId = 4;
            e.strength = 0;
            e.physique = 0;
            e.agility = 0;
            e.luck = 0;
            e.moveSpeed = 0;
            e.crit = 0;
            e.turns = 0xB3;
            e.evasion = 0;
            e.life = 0;
            e.extraStat = 0;
            e.weaponReach = 0;
            e.weaponSpeed = 0;
            e.directAttack = 0;
            e.knockback = 0;
            e.openingAttack = 0;
            e.stunResist = 0;
            e.knockdownResist = 0;
            e.blastResist = 0;
            e.minAttack = 0;
            e.maxAttack = 0;
            e.defense = GameData.randomRange(0x14, 0x17);
            e.maxDurability = 0;
            e.rarity = 1;
            break;
         case 145:
            e.imageIndex = 0;
            e.iconId = 0;
            e.paletteId = 1;
            e.strength = 0;
            e.physique = 0;
            e.agility = 0;
            e.luck = 0;
            // Move speed is stored shifted; initItemEntry shifts it back down by 7 for display and
            // recalcUnitTotals adds it to the unit's shifted base speed.
            e.moveSpeed = GameData.shiftLeft7(4);
            e.crit = 0;
            e.turns = 0;
            e.evasion = 100;
            e.life = 0;
            e.extraStat = 0;
            e.weaponReach = 0;
            e.weaponSpeed = 0;
            e.directAttack = 0;
            e.knockback = 0;
            e.openingAttack = 0;
            e.stunResist = 0;
            e.knockdownResist = 0;
            e.blastResist = 0;
            e.minAttack = 0;
            e.maxAttack = 0;
            e.defense = GameData.randomRange(15, 17);
            e.maxDurability = 0;
            e.rarity = 0;
            break;
         case 158:
            e.imageIndex = 1;
            e.iconId = 1;
            e.paletteId = 4;
            e.strength = 0;
            e.physique = 0;
            e.agility = 0;
            e.luck = 0;
            e.moveSpeed = GameData.shiftLeft7(4);
            e.crit = 0;
            e.turns = 0;
            e.evasion = 110;
            e.life = 0;
            e.extraStat = 0;
            e.weaponReach = 0;
            e.weaponSpeed = 0;
            e.directAttack = 0;
            e.knockback = 0;
            e.openingAttack = 0;
            e.stunResist = 0;
            e.knockdownResist = 0;
            e.blastResist = 0;
            e.minAttack = 0;
            e.maxAttack = 0;
            e.defense = GameData.randomRange(0x12, 0x14);
            e.maxDurability = 0;
            e.rarity = 1;
            break;
         case 209:
            e.imageIndex = 0;
            e.iconId = 0;
            e.paletteId = 1;
            e.strength = 0;
            e.physique = 0;
            e.agility = 0;
            // Accessory ids roll only luck: 11 to 13 here and 14 to 15 for id 212.
            e.luck = GameData.randomRange(11, 13);
            e.moveSpeed = 0;
            e.crit = 0;
            e.turns = 0;
            e.evasion = 0;
            e.life = 0;
            e.extraStat = 0;
            e.weaponReach = 0;
            e.weaponSpeed = 0;
            e.directAttack = 0;
            e.knockback = 0;
            e.openingAttack = 0;
            e.stunResist = 0;
            e.knockdownResist = 0;
            e.blastResist = 0;
            e.minAttack = 0;
            e.maxAttack = 0;
            e.defense = 0;
            e.maxDurability = 0;
            e.rarity = 0;
            break;
         case 212:
            e.imageIndex = 1;
            e.iconId = 1;
            e.paletteId = 4;
            e.strength = 0;
            e.physique = 0;
            e.agility = 0;
            e.luck = GameData.randomRange(0xE, 0xF);
            e.moveSpeed = 0;
            e.crit = 0;
            e.turns = 0;
            e.evasion = 0;
            e.life = 0;
            e.extraStat = 0;
            e.weaponReach = 0;
            e.weaponSpeed = 0;
            e.directAttack = 0;
            e.knockback = 0;
            e.openingAttack = 0;
            e.stunResist = 0;
            e.knockdownResist = 0;
            e.blastResist = 0;
            e.minAttack = 0;
            e.maxAttack = 0;
            e.defense = 0;
            e.maxDurability = 0;
            e.rarity = 1;
            break;
      }


      // item is just another reference to e. In the three switches below, a type still at -3
      // matches no case, so its chance, timer and icon fields stay as they were.
      Equipment item = e;
      switch (e.effectType) {
         case 10:
            item.effectChance = 50;
            item.effectTimer = new int[] {0, 0};
            item.effectIcon = 23;
            break;
         case 26:
            item.effectChance = 50;
            item.effectTimer = new int[] {0, 0};
            item.effectIcon = 22;
            break;
         case 33:
            item.effectChance = 50;
            item.effectTimer = new int[] {0, 0};
            item.effectIcon = 21;
            break;
         case 34:
            item.effectChance = 50;
            item.effectTimer = new int[] {0, 0};
            item.effectIcon = 24;
      }
      // Aura timers start with entry 0 at 0 and entry 1 at 75, or 108 for aura 37;
      // resetEffectTimers later copies entry 1 into entry 0.
      switch (item.auraType) {
         case 29:
            item.auraChance = 100;
            item.auraTimer = new int[] {0, 75};
            item.auraIcon = 29;
            break;
         case 35:
            item.auraChance = 100;
            item.auraTimer = new int[] {0, 75};
            item.auraIcon = 28;
            break;
         case 36:
            item.auraChance = 100;
            item.auraTimer = new int[] {0, 75};
            item.auraIcon = 30;
            break;
         case 37:
            item.auraChance = 100;
            item.auraTimer = new int[] {0, 108};
            item.auraIcon = 31;
      }
      switch (item.elementType) {
         case -7:
            item.elementIcon = 27;
            break;
         case -6:
            item.elementIcon = 26;
            break;
         case -5:
            item.elementIcon = 25;
      }


      // Filled only after the affix has run, so a maxDurability bonus raises both values; e.g. id
      // 109 with the medium bonus gets 223 + 216 = 439.
      e.durability = e.maxDurability;
   }


   /**
    * Rebuilds a unit's combat stats from the static base stats, the player's equipped items and
    * the active skill slots. Equipment bonuses are summed first and combined with base values
    * through fixed formulas. Skill kinds then modify the results, and finally the slot 0 item's
    * element applies its bonus. hp is only clamped to the new maxHp, except for skill kind 3,
    * which raises it.
    */
   public static void recalcUnitTotals(Enemy actor) {
      // level is cast to byte, so values above 127 wrap to negative.
      actor.level = (byte) level;
      int physical = 0;
      int power = 0;
      int damage = 0;
      int agility = 0;
      int crit = 0;
      int def = 0;
      int turns = 0;
      int evasion = 0;
      int resist = 0;
      int win = 0;
      int explode = 0;
      int luck = 0;
      int magic = 0;
      int life = 0;

      // sum equipped slots, skipping slots 1 and 2
      for (int i = 0; i < 7; i++) {
         // Only slots 0 and 3 to 6 add stat bonuses; weapon attack is not summed here but read
         // from slot 0 separately below.
         if (i == 1 || i == 2) continue;
         if (GameData.player.getEquipped(i) != null) {
            power += GameData.player.getEquipped(i).equip.strength;
            physical += GameData.player.getEquipped(i).equip.physique;
            agility += GameData.player.getEquipped(i).equip.agility;
            crit += GameData.player.getEquipped(i).equip.crit;
            def += GameData.player.getEquipped(i).equip.defense;
            turns += GameData.player.getEquipped(i).equip.turns;
            evasion += GameData.player.getEquipped(i).equip.evasion;
            resist += GameData.player.getEquipped(i).equip.stunResist;
            win += GameData.player.getEquipped(i).equip.knockdownResist;
            explode += GameData.player.getEquipped(i).equip.blastResist;
            luck += GameData.player.getEquipped(i).equip.luck;
            // Item move speeds are summed in the same shifted units as the base speed they are
            // added to.
            magic += GameData.player.getEquipped(i).equip.moveSpeed;
            life += GameData.player.getEquipped(i).equip.life;

         }
      }
      // Weapon attack comes only from slot 0 and is 0 when that slot is empty.
      if (GameData.player.getEquipped(0) != null) {
         damage = GameData.player.getEquipped(0).equip.attack;
      }
      // Worked example with the default base stats and nothing equipped: p1 39, p2 15, p3 9, p4 6.
      // This gives attack 39 * 13 / 10 = 50, crit 6 + 13 = 19, defense 15 / 7 = 2, action speed 12
      // + 51 + 500 = 563, evasion 3 + 34 = 37 and max HP 15 * 19 = 285.
      int p1 = baseStrength + power;
      int p2 = baseHealth + physical;
      int p3 = baseSpeed + agility;
      int p4 = baseLuck + luck;
      actor.attack = p1 * 13 / 10 + damage;
      actor.crit = p4 + p1 / 3 + crit;
      actor.defense = p2 / 7 + def;
      // (p4 << 1) doubles luck and (p4 >> 1) below halves it with rounding down; 1000 / 176 and
      // 1000 / 260 are applied after multiplying, so speed 9 adds 51 and 34.
      actor.actionSpeed = (p4 << 1) + p3 * 1000 / 176 + turns + 500;
      actor.evasion = (p4 >> 1) + p3 * 1000 / 260 + evasion;
      actor.luck = baseLuck + luck;
      actor.stunResist = resist;
      actor.knockdownResist = win;
      actor.blastResist = explode;
      actor.moveSpeed = GameData.shiftLeft7(8) + magic;
      actor.maxHp = p2 * 19 + life;
      // Each non-null slot applies its effect in turn, so slots of the same kind stack. Two kind 1
      // slots quadruple attack, and two kind 3 slots raise max HP 285 to 427 and then to 640.
      for (int i = 0; i < GameData.skillSlots.length; i++) {
         if (GameData.skillSlots[i] != null) {
            switch (GameData.skillSlots[i].kind) {
               case 2:
               case 4:
               case 5:
                  actor.stunResist = 127;
                  break;
               case 1:
                  // Kind 1 doubles attack, quarters defense and halves evasion, each shift
                  // rounding down; e.g. defense 2 becomes 0.
                  actor.attack <<= 1;
                  actor.defense >>= 2;
                  actor.evasion >>= 1;// /2
                  break;
               case 3:
                  // Kind 3 lowers move speed, adds 100 defense, and adds half of the current max
                  // HP to both maxHp and hp, so the unit keeps its missing health rather than
                  // being refilled.
                  actor.moveSpeed = actor.moveSpeed - GameData.shiftLeft7(0x5);
                  actor.defense = actor.defense + 0x64;
                  int half = actor.maxHp >> 1;
                  actor.maxHp = actor.maxHp + half;
                  actor.hp = actor.hp + half;

            }
         }
      }
      // This bonus comes after the skill slots, so it multiplies an attack already doubled by kind
      // 1; e.g. 50 doubled to 100 becomes 110.
      if (GameData.player.getEquipped(0) != null
            && GameData.player.getEquipped(0).equip.elementType == -5) {
         actor.attack = actor.attack * 11 / 10;
         actor.moveSpeed = actor.moveSpeed + GameData.shiftLeft7(2);
      }
      // Keeps hp within the new maxHp, e.g. after equipment that raised life is removed; apart
      // from skill kind 3, hp is not raised in this method.
      if (actor.hp > actor.maxHp) {
         actor.hp = actor.maxHp;
      }
   }
}

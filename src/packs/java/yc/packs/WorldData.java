package yc.packs;

/**
 * The seven data sets (resDataSets.bin, read through MainDisp.vecGetSetData), with the columns the
 * code reads, in the column order it reads them:
 * 0 skills (27 of the hero, 27..33 the monsters' magic), 1 characters (row 0 the hero at level 1,
 * row 65 the opening's hero, the rest monsters), 2 monster attack patterns, 3 furnishings (rows
 * 0..138 equipment, 139..146 potions, 147..173 gems, 174..188 enchant scrolls, 189..190 refining
 * stones), 4 recipes (77 rows, parsed at every new game), 5 items, 6 tasks.
 */
final class WorldData {
    private WorldData() {
    }

    static final String SKILLS = "旋风斩,冲击波,致命一击,剑舞,剑锋,强身,坚韧,迅捷,战意,火球术,神裁,光明,圣光,光灵,"
            + "冥想,守护,精准,暴怒,冰枪术,痛苦,魅影,蔷薇,暗灵,闪避,洞察,法力,灵气,雷球,镰刀,毒弹,冰弹,地刺,天罚,火海";
    /** nSkill[id][3], the type the hero's action and the magic kind switch on (0 = passive). */
    static final int[] SKILL_TYPE = {9, 10, 11, 12, 13, 0, 0, 0, 24, 14, 15, 16, 17, 18, 0, 25, 0, 0, 19,
        20, 21, 22, 23, 0, 0, 0, 26, 27, 28, 29, 30, 31, 32, 33};
    static final String MONSTERS = "青皮蛙,野狼,山猪,毒蛇,树妖,沼泽怪,岩石兵,盗贼,骷髅兵,石像鬼,火蜥蜴,炎魔,雪狼,冰妖,"
            + "雪人,毒蛛,树精,幽灵,亡灵骑士,风妖,海妖,沙虫,蝎子,木乃伊,海盗,深渊魔";

    static void add(Pack p) {
        // Each set is numbered by the index passed to define. Within a set, columns are read in
        // the order declared, so adding or moving one shifts every later column.
        skills(p.data.define(0));
        characters(p.data.define(1));
        attacks(p.data.define(2));
        furnishings(p.data.define(3));
        recipes(p.data.define(4));
        items(p.data.define(5));
        tasks(p.data.define(6));
    }

    static String word(String list, int i) {
        // Splits the whole list on every call. An index past the last word throws
        // ArrayIndexOutOfBoundsException.
        return list.split(",")[i];
    }

    /** 27 hero skills laid on a 9 x 3 tree (branch = id / 9): each links to the one before it. */
    static void skills(DataSets.DataSet d) {
        d.str("name");
        d.num("type");
        d.num("unused");
        d.num("mp");
        d.num("cooldown");
        d.str("links");
        d.str("neighbours");
        d.str("text");
        d.num("extra");
        d.num("max level");
        d.str("needs");
        d.str("brief");
        for (int i = 0; i < SKILL_TYPE.length; i++) {
            String name = word(SKILLS, i);
            // Rows 27 and on are the monsters' magic. They stay off the tree, with no links and no
            // neighbours.
            boolean tree = i < 27;
            int j = i % 9, k = i / 9;
            boolean passive = SKILL_TYPE[i] == 0;
            // MP is 5 + 3 * (id % 9) and cooldown 8 + id below 5, else 3 + id % 5. Skill 10 costs
            // 8 with cooldown 3. Passive skills get 0 for both. Neighbours read
            // down/right/up/left, and an edge gives the skill's own id: skill 10 gives
            // "19/11/1/9".
            d.row(name, SKILL_TYPE[i], 0, passive ? 0 : 5 + i % 9 * 3, passive ? 0 : i < 5 ? 8 + i : 3 + i % 5,
                    tree && j > 0 ? (i - 1) + "/0" : "",
                    tree ? (k < 2 ? i + 9 : i) + "/" + (j < 8 ? i + 1 : i) + "/" + (k > 0 ? i - 9 : i) + "/" + (j > 0 ? i - 1 : i) : "",
                    name + (passive ? "：被动技能，每级提高自身能力。" : "：主动技能，放入快捷栏后按键施放。"),
                    0, i == 7 ? 5 : 10,
                    tree && j > 0 ? (i - 1) + "/1%-1/0" : "-1/0%-1/0",
                    passive ? "被动" : "主动");
        }
    }

    /** Row 0 the hero after the opening, row 65 the opening's hero (level 99), rows 1..64 monsters by tier. */
    static void characters(DataSets.DataSet d) {
        d.str("name");
        for (String c : new String[] {"ai", "hp", "mp", "str", "agi", "con", "atk min", "atk max", "def",
            "range", "delay", "step"})
            d.num(c);
        for (int i = 0; i < 6; i++)
            d.str("goods" + i);
        d.num("exp");
        d.str("attacks");
        d.num("wait");
        d.str("skills");
        d.num("crit");
        d.num("spirit");
        StringBuilder all = new StringBuilder(), levels = new StringBuilder();
        // Every tree skill with its level cap, for the level-99 hero: "0/1/.../26%10/10/5/...".
        for (int s = 0; s < 27; s++) {
            all.append(s == 0 ? "" : "/").append(s);
            levels.append(s == 0 ? "" : "/").append(SKILL_TYPE[s] == 0 ? 5 : 10);
        }
        for (int r = 0; r < 66; r++) {
            if (r == 0)
                d.row("勇者", 0, 120, 60, 5, 5, 5, 6, 10, 2, 0, 2, 4, "0", "0", "0", "0", "0", "0", 0, "", 0,
                        "0%1", 5, 5);
            else if (r == 65)
                // Worn: the best weapon (row 29, skin 38), the last armour set (rows 110..113,
                // skins 59 and 83) and the last accessory (row 138).
                d.row("勇者", 0, 3000, 800, 80, 60, 60, 150, 220, 60, 0, 2, 4, "30", "111", "112", "113", "114",
                        "139", 0, "", 0, all + "%" + levels, 20, 60);
            else {
                // t runs 0..63, but there are only 26 names, so names repeat from t = 26. Example
                // t = 10: HP 290, attack 74..100, defence 10, exp 230.
                int t = r - 1;
                // Fight balance: the first tier waits to be hit, the rest attack on sight; attacks
                // get past the level-1 hero's guard (defence + agility + constitution = 12); a few
                // kills level up; each drops coins, some a small HP potion (furnishing 139).
                d.row(word(MONSTERS, t % 26), t == 0 ? 100 : 200, 40 + 25 * t, 10, 2 + t, 2 + t, 2 + t, 14 + 6 * t,
                        20 + 8 * t, t, 4, 3, 2, "0|" + (5 + 3 * t) + "|100", "2|" + t % 20 + "|15|1", "1|139|20|2",
                        "9", "9", "9", 30 + 20 * t, "0/1%9/5", 12, "", 5, 0);
            }
        }
    }

    /** Attack patterns: col 0 the AI step kinds (1 = strike, 0 = stand), col 1 the pauses. */
    static void attacks(DataSets.DataSet d) {
        d.str("steps");
        d.str("pauses");
        // Pattern 0 is one strike then 12; pattern 1 is two strikes with pauses 6 and 16.
        d.row("1", "12");
        d.row("1/1", "6/16");
    }

    static final String[] TIERS = {"铁", "青铜", "精钢", "秘银", "龙骨", "神圣"};
    static final String[] WEAPONS = {"剑", "刀", "长剑", "弯刀", "巨剑"};
    static final String[] ARMOUR = {"头盔", "胸甲", "战靴", "护肩"};

    /**
     * Equipment rows 0..29 weapons (type 1 or 2, skin row + 9), 30..125 twenty-four armour sets of
     * helmet, chest, boots, shoulders (types 3..6; chest row 31 + 4k wears skin 39 + k, shoulders
     * 33 + 4k skin 63 + k; a set shares its group), 126..138 accessories (type 7), then the stacks.
     */
    static void furnishings(DataSets.DataSet d) {
        d.str("name");
        for (String c : new String[] {"type", "stats", "v1", "v2", "v3", "attack", "defence", "special",
            "s1", "s2", "price", "sold in"})
            d.num(c);
        d.str("text");
        d.num("sockets");
        d.num("quality");
        d.str("excellent");
        // 191 rows, 0..190, matching the ranges in the class comment.
        for (int r = 0; r < 191; r++) {
            // n[c] = int column c (1 type, 2 stat mask or value, 3.. the values, 6 attack or set
            // group, 7 defence, 8 special mask, 9.. its values, 11 price, 12 shops, 14 sockets,
            // 15 quality).
            int[] n = new int[16];
            String name, text;
            if (r < 30) {
                // Six tiers of five weapons, and types alternate 1, 2. Weapon 29 gives attack 151
                // for price 4550.
                int t = r / 5;
                name = TIERS[t] + WEAPONS[r % 5];
                n[1] = 1 + r % 2;
                n[2] = 4; // strength
                n[3] = 1 + r;
                n[6] = 6 + 5 * r;
                n[11] = 200 + 150 * r;
                // Only the first two tiers are sold in shops. Sockets go 0, 0, 1, 1, 2, 2 by tier.
                n[12] = t < 2 ? 1 : 0;
                n[14] = t / 2;
                n[15] = 1 + t;
                text = "攻击力提升" + n[6] + "点的武器。";
            } else if (r < 126) {
                // k is the set, 0..23, four sets to a tier. Row 125 is set 23, tier 5.
                int k = (r - 30) / 4, t = k / 4;
                name = TIERS[t] + ARMOUR[(r - 30) % 4];
                n[1] = 3 + (r - 30) % 4;
                n[2] = 1; // life
                n[3] = 10 + 5 * k;
                n[6] = 1 + k;
                n[7] = 2 + k;
                n[11] = 150 + 120 * k;
                n[12] = t < 2 ? 1 : 0;
                n[14] = t / 2;
                n[15] = 1 + t;
                text = "防御力提升" + n[7] + "点的防具，集齐一套另有奖励。";
            } else if (r < 139) {
                // Thirteen pieces would make k / 2 reach 6. The cap keeps the last within TIERS.
                int k = r - 126, t = Math.min(k / 2, 5);
                name = TIERS[t] + (k % 2 == 0 ? "戒指" : "项链");
                n[1] = 7;
                n[2] = 8; // agility
                n[3] = 2 + k;
                n[8] = 1; // critical
                n[9] = 1 + k / 2;
                n[11] = 300 + 200 * k;
                n[15] = 1 + t;
                text = "提升敏捷和暴击的饰品。";
            } else if (r < 147) {
                // Rows 139..142 are the HP potions and 143..146 the MP potions. Row 141 restores
                // 250 HP.
                int k = (r - 139) % 4;
                boolean hp = r < 143;
                name = new String[] {"小", "中", "大", "特大"}[k] + (hp ? "红药" : "蓝药");
                n[1] = hp ? 8 : 9;
                n[3] = (hp ? 5 : 3) * (1 + 2 * k); // restores ten times this
                n[11] = 20 + 40 * k;
                n[12] = 1;
                n[15] = 1;
                text = "恢复" + n[3] * 10 + "点" + (hp ? "生命" : "法力") + "。";
            } else if (r < 174) {
                int k = r - 147;
                // 27 gems: colour k % 6, level k / 6 + 1. Level 5 has only the first three
                // colours. Values run 2, 4 … 10 and quality 2..4.
                name = "红蓝黄绿紫白".charAt(k % 6) + "宝石" + (k / 6 + 1) + "级";
                n[1] = 10;
                n[2] = k + 1; // the value a socket keeps: gem row 147 + value - 1
                n[3 + k % 6] = 2 + k / 6 * 2;
                n[11] = 500 + 300 * k;
                n[15] = 2 + k / 9;
                text = "镶嵌在装备的孔上，提升属性。";
            } else if (r < 189) {
                int k = r - 174;
                name = "附魔卷轴" + (k + 1) + "号";
                n[1] = 11;
                n[2] = k + 1;
                n[11] = 800 + 200 * k;
                n[15] = 2 + k / 5;
                text = "为武器附上元素之力。";
            } else {
                name = r == 189 ? "精炼石" : "完美精炼石";
                n[1] = 12;
                n[2] = r - 188;
                n[11] = r == 189 ? 300 : 3000;
                n[12] = r == 189 ? 1 : 0;
                n[15] = r - 187;
                text = "用来精炼装备，提升装备等级。";
            }
            // n[0] and n[13] are never written; name and text fill those columns.
            d.row(name, n[1], n[2], n[3], n[4], n[5], n[6], n[7], n[8], n[9], n[10], n[11], n[12], text,
                    n[14], n[15], "卓越：属性额外提升。");
        }
    }

    /** 77 recipes: each weapon from the one before it, potions from herbs; the rest empty ("0"). */
    static void recipes(DataSets.DataSet d) {
        for (int c = 0; c < 4; c++)
            d.str(c == 0 ? "makes" : "needs" + c);
        for (int r = 0; r < 77; r++) {
            if (r < 29)
                d.row("1|" + (r + 1) + "|1", "1|" + r + "|1", "1|189|" + (1 + r / 5), "2|" + r % 10 + "|2");
            else if (r < 35)
                d.row("1|" + (139 + (r - 29) % 3 + ((r - 29) / 3) * 4 + 1) + "|1", "2|" + (10 + r % 2) + "|2", "2|12|1", "0");
            else
                d.row("0", "0", "0", "0");
        }
    }

    static final String ITEMS = "狼牙,兽皮,蛙皮,蛇胆,树心,泥块,碎石,布料,骨片,石屑,止血草,清心草,铁矿,银矿,金矿,"
            + "村长的信,旧地图,遗失的戒指,神秘宝箱,古老徽章";

    /** Items (stacked from bag row 52): col 1 the row itself, col 2 the type (13 material, 14 herb, 15 ore, 16 quest). */
    static void items(DataSets.DataSet d) {
        d.str("name");
        d.num("row");
        d.num("type");
        d.num("price");
        d.num("gather");
        d.str("text");
        for (int r = 0; r < 20; r++) {
            int type = r < 10 ? 13 : r < 12 ? 14 : r < 15 ? 15 : 16;
            // Rows 0..9 are materials, 10..11 herbs, 12..14 ores and 15..19 quest items. Quest
            // items are priced 0. Herbs gather 11..12, ores 21..23.
            d.row(word(ITEMS, r), r, type, type == 16 ? 0 : 10 + 5 * r, type == 14 ? 11 + r - 10 : type == 15 ? 21 + r - 12 : 0,
                    type == 16 ? "任务物品。" : "可以用来合成的材料。");
        }
    }

    /** Tasks: id, kind (2 = a counter the scripts raise), item, count. Task 0 is the opening's. */
    static void tasks(DataSets.DataSet d) {
        for (String c : new String[] {"id", "kind", "item", "count"})
            d.num(c);
        d.row(0, 2, 0, 1);
    }
}

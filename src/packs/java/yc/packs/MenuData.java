package yc.packs;

import java.util.List;

/**
 * What the in-game menus read from the world's data sets beyond the world's own needs: the skill
 * tree's descriptions (set 0, columns 7 and 11), the effect texts and names of the gems and
 * enchant scrolls (set 3: a socket or enchant line shows column 13 of the row it points at), the
 * recipes of every combining tab (set 4), and the traveller's pack the village guard hands over on
 * the first visit to the village (map 1); the refining stones say how they differ (value 1 rolls
 * NpcGoods.JingLianProbability, 2 always succeeds): equipment to wear, socket, enchant and refine, a recipe's
 * materials, status and skill points and the flight charm.
 */
final class MenuData {
    private MenuData() {
    }

    /** Short (column 11) and long (column 7) skill descriptions, by skill id (the tree: 0..26). */
    static final String[] SKILL_TEXT = {
        "挥剑旋转一周，攻击身边所有敌人。", "向前方劈出一道剑气，击退敌人。", "蓄力一击，对前方敌人造成重创。",
        "连续挥剑，快速攻击前方敌人。", "剑锋直刺，攻击前方远处的敌人。", "被动：每级力量+5，敏捷+5。",
        "被动：每级暴击率+1%，暴击伤害提高。", "被动：每级闪避+1%，剑术技能冷却缩短。", "一段时间内提高造成的伤害，每级+10%。",
        "放出火球，灼烧前方敌人，每级伤害+10%。", "召唤神圣之力，审判前方敌人。", "光芒四射，伤害身边的敌人。",
        "圣光降临，净化前方敌人。", "召唤光之精灵协助战斗。", "被动：每级体质+5，灵气+5，生命和法力上限+25。",
        "一段时间内守护自身，减少受到的伤害。", "被动：每级防御+5%。", "被动：每级眩晕率+1%。",
        "掷出冰枪，冻结敌人，每级伤害+20%。", "诅咒敌人，使其持续受到痛苦。", "化作魅影，穿过敌人造成伤害。",
        "召唤蔷薇荆棘，缠绕周围的敌人。", "召唤暗之精灵，吞噬敌人的生命。", "被动：每级提高技能伤害1%。",
        "被动：每级命中+1%，破甲+3%。", "被动：每级冰冻率+1%。", "一段时间内灵气提高，暴击和持续伤害提高。",
    };

    /** Gem stat (column 3 + k % 6 of gem k: strength, agility, vitality, crit, spirit, armour break). */
    static final String[] GEM_STAT = {"力量+", "敏捷+", "体质+", "暴击率+", "灵气+", "破甲率+"};
    /** Enchant element of value v (v % 5; NpcStatus and Magic read it so). */
    static final String[] ELEMENT = {"持续伤害", "破甲", "冰冻", "暴击", "闪避"};

    static void add(Pack p) {
        List<Object[]> skills = p.data.get(0).rows;
        for (int i = 0; i < SKILL_TEXT.length; i++) {
            Object[] r = skills.get(i);
            // Skills come in three branches of nine (0..8, 9..17, 18..26), so every node past a
            // branch's first needs the one before it. Skill 10 names skill 9, and skill 9 names
            // none.
            r[7] = r[0] + "：" + SKILL_TEXT[i] + "最高" + r[9] + "级。"
                    + (i % 9 == 0 ? "" : "需先学会" + skills.get(i - 1)[0] + "。");
            r[11] = SKILL_TEXT[i];
        }
        List<Object[]> furn = p.data.get(3).rows;
        for (int k = 0; k < 27; k++) {
            // Gems are rows 147..173, and stat k % 6 reads its own column. Crit (3) and armour
            // break (5) are rates, hence the '%'. Gem 9 shows "暴击率+" followed by its column 6.
            Object[] r = furn.get(147 + k);
            r[13] = GEM_STAT[k % 6] + (Integer) r[3 + k % 6] + (k % 6 == 3 || k % 6 == 5 ? "%" : "");
        }
        for (int v = 1; v <= 15; v++) {
            Object[] r = furn.get(173 + v);
            // Rounds v up to a multiple of 5: v 1..5 give 5, 6..10 give 10, 11..15 give 15. The
            // element cycles with v % 5, so v 6 is 破甲 at 10%. These are rows 174..188.
            int bonus = v % 5 == 0 ? v / 5 * 5 : (v / 5 + 1) * 5;
            r[0] = ELEMENT[v % 5] + "卷轴+" + bonus + "%";
            r[13] = ELEMENT[v % 5] + "率+" + bonus + "%";
        }
        // Rows 189 and 190 are the two refining stones: the chance one, then the sure one.
        furn.get(189)[13] = "精炼装备，可能失败。";
        furn.get(190)[13] = "精炼装备，必定成功。";
        recipes(p.data.get(4).rows);
        gift(Maps.maps[1]);
    }

    static String need(int kind, int id, int count) {
        return kind + "|" + id + "|" + count;
    }

    /**
     * Recipes after the world's weapons (0..28) and potions (29..34): each armour piece of the first
     * four sets from the one before it (35..50), accessories (51..54), gems a level up from three of
     * the level below (55..60), enchant scrolls a step up from two of the step below (61..65).
     */
    static void recipes(List<Object[]> rows) {
        // rows must already hold at least 66 entries, since set replaces entries and never grows
        // the list.
        int r = 35;
        for (int k = 0; k < 4; k++)
            for (int m = 0; m < 4; m++) {
                int row = 30 + 4 * k + m;
                // Entry 0 is the piece made, and the rest are "kind|id|count" materials. With k 0
                // and m 0, row 34 comes from row 30, one stone 189 and two of kind 2, id 1. Each
                // later set costs one more stone and one more material.
                rows.set(r++, new Object[] {need(1, row + 4, 1), need(1, row, 1), need(1, 189, 1 + k),
                    need(2, 1 + m, 2 + k)});
            }
        for (int k = 0; k < 4; k++)
            rows.set(r++, new Object[] {need(1, 128 + k, 1), need(1, 126 + k, 1), need(2, 12 + k % 3, 3), "0"});
        for (int k = 0; k < 6; k++)
            rows.set(r++, new Object[] {need(1, 153 + k, 1), need(1, 147 + k, 3), "0", "0"});
        for (int v = 1; v <= 5; v++)
            rows.set(r++, new Object[] {need(1, 178 + v, 1), need(1, 173 + v, 2), need(2, 8, 1), "0"});
    }

    /** SET_OBJS word: give `count` of goods `id`, of kind 0 equipment, 5 item, 6 stacked furnishing. */
    static int give(int id, int count, int kind) {
        // + binds before <<, and << before |. So kind takes bits 0..2, count + 200 takes bits
        // 3..11, and id takes the bits from 12. kind must stay under 8 and count under 312.
        // give(147, 2, 6) is 147 << 12 | 202 << 3 | 6.
        return Maps.w(Script.ENTER, 1, Script.SET_OBJS, id << 12 | count + 200 << 3 | kind);
    }

    /** The village guard's pack, after his greeting, on the first entry to the village (group 1). */
    static void gift(Maps.MapDef village) {
        Maps.Item enter = village.item(1);
        int say = enter.text("@044$07卫兵:对了，村长吩咐过，把这个包裹交给初来的旅人。",
                "@044$07卫兵:里面有装备、宝石、卷轴和材料，按左软键打开菜单就能看到。",
                "@044$07卫兵:还有这张飞行符，在野外按0键就能飞行。");
        // The greeting comes first in the list, ahead of the points and goods.
        enter.add(Maps.info(Script.ENTER, 1, say, 1),
                Maps.w(Script.ENTER, 1, Script.SET_ATTR, 2 << 17 | 5), // 5 status points
                Maps.w(Script.ENTER, 1, Script.SET_ATTR, 1 << 17 | 1), // 1 skill point
                give(10, 1, 0), give(47, 1, 0), give(0, 1, 0), // a socketed sword, a chest piece, recipe 0's sword
                give(147, 2, 6), give(174, 1, 6), give(189, 3, 6), give(190, 1, 6), give(0, 2, 5),
                Maps.market(Script.ENTER, 1, 4, 10, 0, 0)); // the flight story opens (TryFlyTime = 0)
    }
}

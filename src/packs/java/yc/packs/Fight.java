package yc.packs;

import java.util.ArrayList;
import java.util.List;

/**
 * Fighting: the magic objects spells fly as (GamesData.Fin_CreatMagic takes the first object of
 * the map's list whose kind is the skill's type, else the hero's sprite), the stun, freeze and
 * poison icons XObj.draw looks up by kind, the forest's hunt (its frogs' death scripts count the
 * kills of task 20 and pay it out), and the deep forest's tree demons, which cast homing balls.
 * The hero's magic and the icons go on every map; the monsters' magic on the maps they live on.
 */
final class Fight {
    private Fight() {
    }

    /** Magic and icon kinds: hero fire bolt, hero ice bolt, the monsters' homing ball; icons. */
    static final int FIRE = 14, ICE = 19, BALL = 27, STUN = 54, FREEZE = 60, POISON = 61;
    /** The hunt: task id, frogs to beat; the tree demons' attack row and character row. */
    static final int HUNT = 20, HUNT_COUNT = 3;
    static int fireBolt, iceBolt, ball, demonRow;

    /**
     * magic and icons read f, so add must set it first.
     */
    static Frames f;

    static void add(Pack p) {
        f = p.frames;
        Art.Sheet s = p.art.sheet("fight");
        magic(s);
        int[] icons = icons(s);
        for (Maps.MapDef m : Maps.maps) {
            m.objs.add(fireBolt);
            m.objs.add(iceBolt);
            for (int i : icons)
                m.objs.add(i);
        }
        // The frogs (character row 1) must already be on map 2 with a create script, or itemOf
        // throws.
        hunt(p, Maps.maps[2]);
        deepForest(p, Maps.maps[3]);
    }

    /** An object: speed word = frame delay | kind << 4 | step in pixels per tick << 10. */
    static int obj(Pack p, int delay, int kind, int step, int[]... rows) {
        // Step is 0..63, six bits from bit 10.
        int id = p.objects.add(ObjTable.speed(delay, kind) | Bin.check(step, 0, 63, "step") << 10, rows);
        Actors.STATES.put(id, rows);
        return id;
    }

    /**
     * Spells: a frame's key word gives the collision box (row 0 frame 0, Magic.setBullet) and a
     * speed factor of 1 (Magic divides by factor times delay). Straight shots (14, 19) move by
     * their step; the homing ball (27) sets its own.
     */
    static void magic(Art.Sheet s) {
        int box = f.area(-5, -5, 5, 5);
        int[] fire = new int[3];
        for (int i = 0; i < 3; i++)
            fire[i] = f.frame(Frames.part(s.round(8 + 2 * i, 8 + 2 * i, i == 1 ? 0xffa020 : 0xff5010), 0, -6),
                    Frames.key(1, 0, box));
        // fire is one row of three frames. The ice bolt passes four rows, one per direction.
        fireBolt = obj(Actors.pack, 2, FIRE, 8, fire);
        // The ice bolt's row is its direction (0 down, 1 right, 2 up, 3 left): a shard along it.
        int along = s.round(5, 14, 0xa8e0ff), tip = s.rect(3, 3, 0xffffff);
        int[][] ice = new int[4][];
        for (int d = 0; d < 4; d++) {
            int sx = Maps.DIR[d][0], sy = Maps.DIR[d][1];
            // Odd directions (right, left) use the shard turned by transform 1 so it lies across.
            int shard = d % 2 == 0 ? along : Actors.pack.art.turned(along, 1);
            // The box is 6 x 14 for up and down and 14 x 6 for right and left, matching the shard.
            int box2 = d % 2 == 0 ? f.area(-3, -7, 3, 7) : f.area(-7, -3, 7, 3);
            // The tip sits 5 px past the shard's centre (0, -6) in the direction of flight.
            ice[d] = Actors.row(f.frame(Frames.part(shard, 0, -6), Frames.part(tip, 5 * sx, -6 + 5 * sy),
                    Frames.key(1, 0, box2)));
        }
        iceBolt = obj(Actors.pack, 1, ICE, 10, ice);
        int[] orb = new int[3];
        for (int i = 0; i < 3; i++)
            orb[i] = f.frame(Frames.part(s.round(10 - 2 * (i % 2), 10 - 2 * (i % 2), 0x9040e0), 0, -6),
                    Frames.part(s.rect(2, 2, 0xf0d0ff), i - 1, -7), Frames.key(1, 0, box));
        ball = obj(Actors.pack, 2, BALL, 8, orb);
    }

    /** Stun (drawn over the head), freeze and poison (over the body): one row of two frames each. */
    static int[] icons(Art.Sheet s) {
        String[][] w = {{"晕", "Zz"}, {"冰", "Ice"}, {"毒", "Psn"}};
        int[] fill = {0xffe040, 0x90d8ff, 0x50c040};
        int[] kind = {STUN, FREEZE, POISON};
        int[] ids = new int[3];
        for (int i = 0; i < 3; i++) {
            int r = s.label(14, 10, fill[i], 0x202020, w[i][0], w[i][1]);
            // Delay 0 and step 0. The two frames bob 2 px for stun and 1 px for freeze and poison.
            ids[i] = obj(Actors.pack, 0, kind[i], 0, Actors.row(f.frame(Frames.part(r, 0, i == 0 ? -4 : -10)),
                    f.frame(Frames.part(r, 0, i == 0 ? -6 : -11))));
        }
        return ids;
    }

    /** The item of map m whose create script shows character row `row`. */
    static Maps.Item itemOf(Maps.MapDef m, int row) {
        for (Maps.Item it : m.items)
            for (int word : it.words)
                if ((word >>> 28) == Script.CREATE && (word >> 20 & 15) == Script.SET_LEVEL && (word >> 2 & 0x7ff) == row)
                    return it;
        throw new IllegalStateException("map " + m.id + " shows no character row " + row);
    }

    /**
     * The forest's hunt: the first visit offers task 20 (beat three frogs); each frog's death
     * counts one (SET_TASK 3 counts only while the task is taken), and the death that finishes it
     * pays out at once: the hero says so, gets 100 experience and 200 gold, and the task is done.
     */
    static void hunt(Pack p, Maps.MapDef m) {
        p.data.get(6).row(HUNT, 2, 0, HUNT_COUNT);
        p.texts.lines(GameTexts.TASKS + HUNT, "落雨林的蛙灾", "落雨林里的青皮蛙越来越多，清理掉一些吧。",
                "目标：击败青皮蛙", "奖励：经验100，金币200");
        Maps.Item enter = m.item(1);
        int see = enter.text("@011$01勇者:林子里到处都是青皮蛙……先清理掉一些吧。");
        int g = 1, c = Script.ENTER;
        enter.add(Maps.info(c, g, see, 1), Maps.task(c, g, 1, HUNT, 1), Maps.setGroup(c, g, m.id, 1, 2));
        Maps.Item frogs = itemOf(m, 1);
        int done = frogs.text("@011$01勇者:青皮蛙清理得差不多了，这下林子能安静一阵了。");
        int d = Script.DEATH, yes = Script.ASKYES;
        frogs.add(Maps.task(d, 0, 3, HUNT, 1), Maps.task(d, 0, 2, HUNT, 2),
                Maps.info(yes, 0, done, 1), Maps.w(yes, 0, Script.SET_ATTR, 100),
                Maps.w(yes, 0, Script.SET_OBJS, 200 + 20 << 3 | 4), Maps.task(yes, 0, 1, HUNT, 3));
    }

    /**
     * The deep forest: tree demons that never move (AI digit 4), attack on sight and cast the homing ball (AI step 7,
     * action DIANQIU: rows 16..19, the ball flies at the row's end with skill 27's type).
     */
    static void deepForest(Pack p, Maps.MapDef m) {
        DataSets.DataSet chars = p.data.get(1), attacks = p.data.get(2);
        // The row number is used as cast + "%9" in the demon's row.
        int cast = attacks.row("7/0", "10/20");
        // The values must match set 1's columns in number and type, or row() throws.
        demonRow = chars.row("树妖", 4200, 160, 40, 12, 6, 10, 30, 40, 8, 6, 3, 1, "0|30|80", "1|139|30|2",
                "2|4|40|2", "9", "9", "9", 60, cast + "%9", 8, "27%1", 5, 10);
        int demon = Actors.monster(0x6a4a2a, "妖");
        // Only this map gets the ball. Fin_CreatMagic picks the first object of the skill's kind
        // from the map's list, so without it the demons would cast the hero's sprite.
        m.objs.add(ball);
        int[][] at = {{22, 9}, {19, 10}, {12, 9}, {16, 5}, {15, 14}};
        List<Integer> xy = new ArrayList<>();
        for (int[] a : at) {
            m.fill(a[0], a[1], a[0], a[1], Maps.PATH);
            xy.add(a[0]);
            xy.add(a[1]);
        }
        // The five spots are passed flattened as x, y pairs.
        m.monster(demon, 22, demonRow, xy.stream().mapToInt(Integer::intValue).toArray());
    }
}

package yc.packs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The actors every map lists: the hero (nObjItem[1][0] on each map, kind 1, the 111 rows
 * XObj.setAction indexes), villagers (kind 50: rows 0..3, one per facing), plain monsters (kind 2:
 * rows 0..19), dialog faces (kind 51), emotion bubbles (kind 52), task markers (kind 53), the two
 * hit effects nObjItem[0][0] and [1], and the hero's three skin layers: UI sets 9..38 (weapon),
 * 39..62 (legs) and 63..86 (head), drawn through replacement parts and swapped by replaceUI.
 * Placeholder art: hero blue, villagers green, monsters red; a word on each body.
 */
final class Actors {
    private Actors() {
    }

    static final int HERO_BLUE = 0x2a5cd6, NPC_GREEN = 0x2f9a48, MONSTER_RED = 0xc83232;
    /** Skin tiers: the colour each tier paints the swapped layer with (0 plain .. 5 gold). */
    static final int[] TIER = {0xb0b0b0, 0x8fd06a, 0x4aa0ff, 0xb060e0, 0xff9a30, 0xffd700};
    static final int BLADE = TIER[0], CLOTH = 0x705030, HAIR = 0x3a2a1a;

    static int hero, faces, emotes, markers, hitSpark, critSpark;
    /** Face rows (1-based F of a dialogue line's "@EHF"): left portraits for the hero, right for others. */
    static final int FACE_HERO = 1, FACE_ELDER = 2, FACE_VILLAGER = 3, FACE_GUARD = 4, FACE_CHIEF = 5;
    /** The frames of each object, for the maps' sheet lists (dibInfo). */
    static final Map<Integer, int[][]> STATES = new HashMap<>();

    static Pack pack;
    static Frames f;
    static Art.Sheet sheet;
    static int def;

    static int obj(int anim, int kind, int[]... states) {
        int id = pack.objects.add(ObjTable.speed(anim, kind), states);
        STATES.put(id, states);
        return id;
    }

    static int[] row(int... frames) {
        return frames;
    }

    static void add(Pack p) {
        pack = p;
        f = p.frames;
        sheet = p.art.sheet("actors");
        def = f.area(-5, -5, 5, 5);
        skins(p);
        hero();
        effects();
    }

    // ---------------------------------------------------------------- hero

    static int[] wIdle = new int[4], wStrike = new int[4];
    static final int LEGS_STAND = 0, LEGS_A = 1, LEGS_B = 2;

    /** The skin sets: base frames on a base sheet, variants borrow those frames with a recoloured sheet. */
    static void skins(Pack p) {
        Art.Sheet w = p.art.sheet("weapon"), l = p.art.sheet("legs"), h = p.art.sheet("head");
        int vBlade = w.rect(3, 12, BLADE), hBlade = w.rect(12, 3, BLADE), hilt = w.rect(5, 3, CLOTH);
        // Weapon frames: 0..3 held at the side per facing, 4..7 struck out along the facing.
        int[][] held = {{6, -2}, {6, -3}, {-6, -6}, {-6, -3}};
        for (int d = 0; d < 4; d++) {
            wIdle[d] = f.frame(Frames.part(vBlade, held[d][0], held[d][1]),
                    Frames.part(hilt, held[d][0], held[d][1] + 6));
            int[][] at = {{2, 10}, {12, -3}, {-2, -20}, {-12, -3}};
            wStrike[d] = f.frame(Frames.part(d % 2 == 0 ? vBlade : hBlade, at[d][0], at[d][1]));
        }
        int leg = l.rect(4, 6, CLOTH + 0x101010), belt = l.rect(12, 2, 0x404040);
        int[] legs = {
            f.frame(Frames.part(leg, -3, 0), Frames.part(leg, 3, 0), Frames.part(belt, 0, -3)),
            f.frame(Frames.part(leg, -3, -1), Frames.part(leg, 3, 1), Frames.part(belt, 0, -3)),
            f.frame(Frames.part(leg, -3, 1), Frames.part(leg, 3, -1), Frames.part(belt, 0, -3))};
        int face = h.rect(10, 9, 0xf0c8a0), hair = h.rect(10, 3, HAIR), eye = h.rect(2, 2, 0x101010),
                back = h.rect(10, 9, HAIR);
        int[] heads = new int[4];
        int[][] eyes = {{-2, 0}, {3, 0}, {0, 0}, {-3, 0}};
        for (int d = 0; d < 4; d++)
            heads[d] = d == 2 ? f.frame(Frames.part(back, 0, 0), Frames.part(hair, 0, -4))
                    : f.frame(Frames.part(face, 0, 0), Frames.part(hair, 0, -4),
                            Frames.part(eye, eyes[d][0], eyes[d][1]),
                            Frames.part(eye, eyes[d][0] + (d == 0 ? 4 : 0), eyes[d][1]));
        int[] weaponFrames = new int[8];
        for (int d = 0; d < 4; d++) {
            weaponFrames[d] = wIdle[d];
            weaponFrames[4 + d] = wStrike[d];
        }
        layer(p, 9, 30, 5, w, BLADE, weaponFrames);
        layer(p, 39, 24, 4, l, CLOTH + 0x101010, legs);
        layer(p, 63, 24, 4, h, HAIR, heads);
    }

    /** Sets base..base+count-1: one look per tier (perTier sets each), the base sheet for tier 0. */
    static void layer(Pack p, int base, int count, int perTier, Art.Sheet s, int colour, int[] frames) {
        Art.Sheet[] tiers = new Art.Sheet[TIER.length];
        tiers[0] = s;
        for (int t = 1; t < TIER.length; t++) {
            int c = TIER[t];
            tiers[t] = p.art.variant(s, s.name + t, v -> v == colour ? c : v);
        }
        for (int i = 0; i < count; i++)
            p.ui.define(base + i).frames(frames).sheets(tiers[Math.min(i / perTier, TIER.length - 1)]);
    }

    static final Map<String, Integer> HERO_FRAMES = new HashMap<>();

    /** Poses of the hero's body. */
    static final int STAND = 0, WALK_A = 1, WALK_B = 2, STRIKE = 3, HURT = 4, DEAD = 5, CAST = 6,
            CAST2 = 7, FLY = 8, GATHER = 9;
    static int body, bodyHurt, bodyDead, orb, cloud, nub;
    static int[] attackArea = new int[4];
    static int allRound;

    /** One hero frame: legs, body, head and weapon layers, then the key word (defence box; attack box on strikes). */
    static int heroFrame(int d, int pose, int atk) {
        String k = d + "/" + pose + "/" + atk;
        Integer have = HERO_FRAMES.get(k);
        if (have != null)
            return have;
        List<Integer> parts = new ArrayList<>();
        int bob = pose == WALK_B || pose == FLY ? -1 : pose == GATHER ? 3 : 0;
        int fly = pose == FLY ? -6 : 0;
        if (pose == DEAD) {
            parts.add(Frames.part(bodyDead, 0, 2));
        } else {
            boolean strike = pose == STRIKE;
            int weapon = f.replace(9, strike ? 4 + d : d, 0, bob + fly);
            if (d == 2)
                parts.add(weapon); // facing away: the blade is behind the body
            if (pose == FLY)
                parts.add(Frames.part(cloud, 0, 4));
            parts.add(f.replace(39, pose == WALK_A ? LEGS_A : pose == WALK_B ? LEGS_B : LEGS_STAND, 0, 4 + bob + fly));
            parts.add(Frames.part(pose == HURT ? bodyHurt : body, 0, -4 + bob + fly));
            parts.add(f.replace(63, d, 0, -14 + bob + fly));
            if (d != 2)
                parts.add(weapon);
            if (pose == CAST || pose == CAST2)
                parts.add(Frames.part(orb, 0, pose == CAST ? -24 : -28));
        }
        parts.add(Frames.key(1, atk, def));
        int id = f.frame(parts.stream().mapToInt(Integer::intValue).toArray());
        HERO_FRAMES.put(k, id);
        return id;
    }

    static int[] strikeRow(int d, int area) {
        return row(heroFrame(d, STAND, 0), heroFrame(d, STRIKE, area), heroFrame(d, STRIKE, area),
                heroFrame(d, STAND, 0));
    }

    static void hero() {
        body = sheet.label(12, 12, HERO_BLUE, 0xffffff, "勇", "H");
        bodyHurt = sheet.label(12, 12, 0xe05050, 0xffffff, "勇", "H");
        bodyDead = sheet.label(18, 8, 0x607090, 0xffffff, "勇", "H");
        orb = sheet.round(7, 7, 0xffe040);
        cloud = sheet.round(18, 6, 0xf0f8ff);
        int[][] a = {{-10, 0, 10, 22}, {0, -14, 24, 6}, {-10, -28, 10, -4}, {-24, -14, 0, 6}};
        for (int d = 0; d < 4; d++)
            attackArea[d] = f.area(a[d][0], a[d][1], a[d][2], a[d][3]);
        allRound = f.area(-24, -28, 24, 22);
        int[][] rows = new int[111][];
        for (int d = 0; d < 4; d++) {
            int hurt = heroFrame(d, HURT, 0), dead = heroFrame(d, DEAD, 0), stand = heroFrame(d, STAND, 0);
            rows[d] = row(stand);
            rows[4 + d] = row(heroFrame(d, WALK_A, 0), heroFrame(d, WALK_B, 0));
            rows[8 + d] = rows[12 + d] = row(hurt, hurt, stand);
            rows[16 + d] = row(hurt, hurt, dead, dead, dead);
            for (int c = 0; c < 5; c++)
                rows[20 + 4 * c + d] = strikeRow(d, attackArea[d]);
            rows[40 + d] = row(heroFrame(d, FLY, 0));
            rows[44 + d] = row(heroFrame(d, FLY, 0), heroFrame(d, WALK_B, 0));
            rows[49 + d] = rows[53 + d] = strikeRow(d, allRound);
            rows[59 + d] = row(heroFrame(d, CAST, 0), heroFrame(d, CAST2, 0), heroFrame(d, CAST2, 0), stand);
            for (int s = 0; s < 8; s++)
                rows[63 + 4 * s + d] = s % 2 == 0 ? strikeRow(d, allRound) : rows[59 + d];
            rows[95 + d] = row(heroFrame(d, GATHER, 0), stand);
            for (int b = 0; b < 3; b++)
                rows[99 + 4 * b + d] = row(heroFrame(d, CAST, 0), heroFrame(d, CAST2, 0));
        }
        int[] whirl = new int[8];
        for (int i = 0; i < 8; i++)
            whirl[i] = heroFrame(i % 4, STRIKE, allRound);
        rows[48] = rows[57] = rows[58] = whirl;
        hero = obj(0, 1, rows);
    }

    // ---------------------------------------------------------------- villagers and monsters

    /** A villager (kind 50, no stats): rows 0..3 face down, right, up, left; a nub marks the facing. */
    static int villager(int colour, String word) {
        int b = sheet.label(12, 18, colour, 0xffffff, word, word);
        if (nub == 0)
            nub = sheet.rect(4, 4, 0xfff0a0);
        int[][] at = {{0, 2}, {5, -6}, {0, -14}, {-5, -6}};
        int[][] rows = new int[4][];
        for (int d = 0; d < 4; d++)
            rows[d] = row(f.frame(Frames.part(b, 0, -5), Frames.part(nub, at[d][0], at[d][1]),
                    Frames.key(1, 0, def)));
        return obj(4, 50, rows);
    }

    /**
     * A plain monster (kind 2): rows 0..3 idle, 4..7 walk, 8..11 hurt, 12..15 death, 16..19
     * attack, each per facing; the attack frames carry an attack box along the facing.
     */
    static int monster(int colour, String word) {
        int b = sheet.label(14, 14, colour, 0xffffff, word, word);
        int hurt = sheet.label(14, 14, 0xffa0a0, 0x800000, word, word);
        int gone = sheet.rect(14, 5, 0x603030), claw = sheet.rect(6, 6, 0xffa020);
        int[][] clawAt = {{0, 8}, {9, -3}, {0, -14}, {-9, -3}};
        int[][] rows = new int[20][];
        for (int d = 0; d < 4; d++) {
            int stand = f.frame(Frames.part(b, 0, -3), Frames.key(1, 0, def));
            int step = f.frame(Frames.part(b, 0, -4), Frames.key(1, 0, def));
            int hit = f.frame(Frames.part(hurt, 0, -3), Frames.key(1, 0, def));
            int dead = f.frame(Frames.part(gone, 0, 3), Frames.key(1, 0, def));
            int strike = f.frame(Frames.part(b, 0, -3), Frames.part(claw, clawAt[d][0], clawAt[d][1]),
                    Frames.key(1, attackArea[d], def));
            rows[d] = row(stand);
            rows[4 + d] = row(stand, step);
            rows[8 + d] = row(hit, hit);
            rows[12 + d] = row(hit, dead, dead, dead);
            rows[16 + d] = row(stand, strike, strike, stand);
        }
        return obj(0, 2, rows);
    }

    // ---------------------------------------------------------------- faces, bubbles, markers, sparks

    static void effects() {
        Art.Sheet s = pack.art.sheet("faces");
        // Dialog draws a face frame at the screen's bottom-left (head digit 1) or bottom-right
        // corner, just above the 3-line box: left faces sit right of their point, right faces left.
        String[][] who = {{"勇者", "Hero"}, {"老人", "Sage"}, {"村民", "Folk"}, {"卫兵", "Guard"}, {"村长", "Chief"}};
        int[] colour = {HERO_BLUE, 0x8a6a30, NPC_GREEN, 0x506070, 0x2a7a60};
        int[][] rows = new int[who.length][];
        for (int i = 0; i < who.length; i++)
            rows[i] = row(f.frame(Frames.part(s.label(40, 46, colour[i], 0xffffff, who[i][0], who[i][1]),
                    i == 0 ? 26 : -26, -72)));
        faces = obj(0, 51, rows);
        String[] bubble = {"！", "？", "♥", "…", "怒", "汗", "☆", "♪", "Z"};
        rows = new int[bubble.length][];
        for (int i = 0; i < bubble.length; i++) {
            // XObj.drawBiaoQing shows a bubble above the head for one pass of its row, a frame
            // per paint: a long row keeps it up while the dialogue opens.
            int r = sheet.label(14, 12, 0xffffff, 0x202020, bubble[i], bubble[i]);
            rows[i] = new int[40];
            java.util.Arrays.fill(rows[i], f.frame(Frames.part(r, 0, -8)));
            rows[i][0] = f.frame(Frames.part(r, 0, -4));
        }
        emotes = obj(0, 52, rows);
        // Task markers, states 0..4: offered, taken, ready to hand in, done, waiting.
        String[] mark = {"！", "？", "？", "√", "…"};
        int[] mc = {0xffd000, 0xa0a0a0, 0xffd000, 0x40c040, 0xa0a0a0};
        rows = new int[mark.length][];
        for (int i = 0; i < mark.length; i++)
            rows[i] = row(f.frame(Frames.part(sheet.label(10, 12, mc[i], 0x202020, mark[i], mark[i]), 0, -28)));
        markers = obj(0, 53, rows);
        // Hit spark (nObjItem[0][0], row 0 at least 4 frames) and the critical spark with the
        // level-up and miss rows (nObjItem[0][1], rows 0..2).
        int[] star = new int[5];
        for (int i = 0; i < 5; i++)
            star[i] = f.frame(Frames.part(sheet.rect(4 + 3 * i, 4 + 3 * i, 0xfff060), 0, -6));
        hitSpark = obj(0, 0, row(star[3], star[2], star[1], star[0]));
        int crit = sheet.label(22, 12, 0xff6020, 0xffffff, "暴击", "Crit");
        int lvl = sheet.label(26, 12, 0xffd700, 0x202020, "升级", "Lv up");
        int miss = sheet.label(22, 12, 0xe0e0e0, 0x202020, "闪避", "Miss");
        int[] up = new int[6];
        for (int i = 0; i < 6; i++)
            up[i] = f.frame(Frames.part(lvl, 0, -24 - 2 * i));
        critSpark = obj(0, 0, row(star[4], star[4], f.frame(Frames.part(crit, 0, -20)),
                star[2], star[1]), up, row(f.frame(Frames.part(miss, 0, -22))));
    }
}

package yc.packs;

/**
 * People and trade: the villagers of the start map 0 and the villages 1 and 12, their
 * touch scripts (GameShare.trigger), the two shop kinds NpcShopping knows (0 buy and sell, 1 the
 * recipe list) and their sale areas, the tasks (data set 6 and strGameData[18 + task]), the
 * tutorial openers (SET_MARKET 4, 4..9) and the purchase gates (SET_MARKET 4, 1..3).
 *
 * Scripts branch only one level: an ASK or a test pushes a child of code 9 (yes), 10 (no) or 13
 * (an ASK whose requirement is not met), and the child runs every word of that code in the item's
 * group. So each person keeps one branch point per group, and SET_GROUP moves a person on to its
 * next phase (its group on the next touch). A SELECT pushes a child of code 11 whose status is the
 * chosen option (1, 2, ...), so each option's words stand in that group. A tutorial opener or a shop is the
 * last word of a top-level script: the scan goes on after it, and the menu takes over the game.
 * Each guide opens once per game (its GuideTime counter never goes back to 0).
 */
final class People {
    private People() {
    }

    /**
     * LACK and CHOSEN are the child codes of an unmet ASK requirement and of a SELECT. Script
     * names neither.
     */
    static final int ON = Script.ON, CREATE = Script.CREATE, DEATH = Script.DEATH, YES = Script.ASKYES,
            NO = Script.ASKNO, LACK = 13, CHOSEN = 11;
    /** Tasks: 0 the opening's (see the chief), 1 kill, 3 talk, 11 collect (XPlayer.taskGood counts 11..15). */
    static final int T_MEET = 0, T_WOLVES = 1, T_LETTER = 3, T_HERBS = 11;
    /** Items (data set 5) and furnishings (data set 3) the scripts give and take. */
    static final int HERB = 10, LETTER = 15, STONE = 189, SCROLL = 174, GEM = 147, POTION = 139;
    /** Task states as the scripts keep them: 1 taken, 2 ready to hand in, 3 handed in. */
    static final int DONE = 3;

    static int w(int code, int g, int cmd, int args) {
        return Script.word(code, g, cmd, args);
    }

    static int say(int code, int g, Maps.Item it, int type, String... lines) {
        return Maps.info(code, g, it.text(lines), type);
    }

    /**
     * SET_LEVEL arguments put the class from bit 14 and the direction below it. The 20-bit limit
     * keeps the class at 63 or less.
     */
    static int show(int g, int cls, int dir) {
        return w(CREATE, g, Script.SET_LEVEL, cls << 14 | dir);
    }

    /** The item on map m whose talk has a line by `who` (as "$05村长:"). */
    static int person(Maps.MapDef m, String who) {
        // The first item with a matching line wins. A missing speaker fails the build instead of
        // scripting another item.
        for (int k = 0; k < m.items.size(); k++)
            for (String s : m.item(k).texts)
                if (s.contains(who))
                    return k;
        throw new IllegalStateException("map " + m.id + " has no " + who);
    }

    /** SELECT: the question, then one line per option. */
    static int select(int code, int g, Maps.Item it, String... questionAndOptions) {
        // The text index sits in bits 15..19, so a question whose text index is over 31 fails the
        // word's range check.
        return w(code, g, Script.SELECT, it.text(questionAndOptions) << 15);
    }

    /** ASK text, requirement (0 money in hundreds, 1 equipment, 2 stack, 3 item) and count (0 = none). */
    static int ask(int code, int g, Maps.Item it, String q, int reqType, int reqId, int count) {
        // Fields are text 15..19, requirement 13..14, id 5..12 and count 0..4. In coach, type 0
        // with count 1 asks for one hundred gold.
        return w(code, g, Script.ASK, it.text(q) << 15 | reqType << 13 | reqId << 5 | count);
    }

    /** SET_OBJS: type 4 money (10 x count), 5 item, 6 stack (furnishing row), 0 equipment. */
    static int give(int code, int g, int id, int count, int type) {
        // The count is stored plus 200 in nine bits, so -200..311 fit: taking three herbs (-3)
        // stores 197. The id takes bits 12..19, so it can be at most 255.
        return w(code, g, Script.SET_OBJS, id << 12 | Bin.check(count + 200, 0, 511, "count") << 3 | type);
    }

    static int money(int code, int g, int gold) {
        // Money travels in tens and drops the remainder. -100 gold stores -10 (190) and 3000
        // stores 300 (500), so one word gives at most 3110.
        return give(code, g, 0, gold / 10, 4);
    }

    /** SET_ATTR: 0 experience, 1 skill points, 2 attribute points. */
    static int attr(int code, int g, int which, int amount) {
        return w(code, g, Script.SET_ATTR, which << 17 | amount);
    }

    static int task(int code, int g, int type, int t, int value, int check) {
        // Fields are type from bit 16, task 10..15 (0..63), value 2..9 and check 0..1.
        return w(code, g, Script.SET_TASK, type << 16 | t << 10 | value << 2 | check);
    }

    static int group(int code, int g, int map, int item, int status) {
        return Maps.setGroup(code, g, map, item, status);
    }

    static int market(int code, int g, int sub, int l, int x) {
        return Maps.market(code, g, sub, l, x, 0);
    }

    /** A placed person or thing: item k on map m, shown by its create script in the given groups. */
    static int place(Maps.MapDef m, int x, int y, int obj, int cls, int dir, int... groups) {
        // Each listed group gets its own create word. With no groups, no create word is added.
        int k = m.newItem();
        for (int g : groups)
            m.item(k).add(show(g, cls, dir));
        m.put(x, y, obj, k);
        return k;
    }

    /** A still thing (kind 50 like the villagers, so it blocks and is touched, but never fights). */
    static int thing(int fill, int w, int h, String word) {
        int b = Actors.sheet.label(w, h, fill, 0xffffff, word, word);
        // The part is raised by half the height from 8: 18 high gives -1, 12 high gives 2.
        int f = Actors.f.frame(Frames.part(b, 0, 8 - h / 2), Frames.key(1, 0, Actors.def));
        return Actors.obj(0, 50, new int[] {f}, new int[] {f}, new int[] {f}, new int[] {f});
    }

    /**
     * A coachman (class cls): a choice of three outcomes from one ask with a money requirement: a
     * ride for 100 gold (yes), walking (no), or too poor to ride (code 13, not asked at all).
     */
    static void coach(Maps.MapDef m, int x, int y, int cls, int to, int tx, int ty, String town) {
        int d = place(m, x, y, Actors.villager(0x7a5a3a, "车"), cls, 0, 0);
        Maps.Item di = m.item(d);
        String who = "@023$" + cls + "车夫:";
        // Everything is in group 0 and nothing moves the coach on, so every touch repeats the
        // offer. The fare is taken before the map change.
        di.add(say(ON, 0, di, 1, who + "坐车去" + town + "吗？一趟一百金币，天黑前就到。"),
                ask(ON, 0, di, "花一百金币坐车去" + town + "吗？", 0, 0, 1),
                money(YES, 0, -100), say(YES, 0, di, 1, who + "坐稳了，出发！"), Script.goMap(YES, 0, to, tx, ty, 0),
                say(NO, 0, di, 1, who + "想走路也行，路上小心。"),
                say(LACK, 0, di, 1, who + "你的盘缠不够一百金币，还是走路去吧。"));
    }

    static void add(Pack p) {
        shopsAndTasks(p);
        startMap(Maps.maps[0]);
        village1(Maps.maps[1]);
        village12(Maps.maps[12]);
        wolves(Maps.maps[2]);
    }

    // ---------------------------------------------------------------- data

    static void shopsAndTasks(Pack p) {
        // Sale area 0 (the general store) is what the furnishings already list; area 1 (the
        // apothecary) sells the potions and the refining stone.
        DataSets.DataSet furn = p.data.get(3);
        // indexOf gives -1 for a missing column, and the row lookup then throws. OR-ing in 2 adds
        // area 1 and keeps any area already set.
        int sold = furn.labels.indexOf("sold in");
        for (int r : new int[] {139, 140, 141, 142, 143, 144, 145, 146, STONE})
            furn.rows.get(r)[sold] = (Integer) furn.rows.get(r)[sold] | 2;
        // Task rows: id, kind (1 = a stack in the bag, 2 = a counter the scripts raise), item, count.
        DataSets.DataSet tasks = p.data.get(6);
        tasks.row(T_WOLVES, 2, 0, 3);
        tasks.row(T_LETTER, 2, LETTER, 1);
        tasks.row(T_HERBS, 1, HERB, 3);
        // Line 0 the title, line 2 gets the progress appended (NpcTask.getTasks).
        p.texts.lines(GameTexts.TASKS + T_WOLVES, "落雨林的狼", "猎人说落雨林里的野狼越来越多，已经伤了好几个进山的村民。",
                "目标：消灭落雨林的野狼", "奖励：经验150，金币300，技能点1");
        p.texts.lines(GameTexts.TASKS + T_LETTER, "村长的信", "把村长的亲笔信送到白桦镇镇长手里。青石村东头的车夫可以送你去白桦镇。",
                "目标：把信交给白桦镇镇长", "奖励：经验120，金币200");
        p.texts.lines(GameTexts.TASKS + T_HERBS, "采药", "药师要配制伤药，请你到药圃采三株止血草。",
                "目标：采集止血草", "奖励：经验80，金币100，小红药3瓶");
    }

    // ---------------------------------------------------------------- map 0: the valley

    static void startMap(Maps.MapDef m) {
        int tablet = place(m, 9, 3, thing(0x8a8a90, 14, 18, "碑"), 6, 0, 0);
        // Group 1 moves to group 2 before the guide opens, since the opener is the script's last
        // word. Later touches only repeat the closing line.
        Maps.Item t = m.item(tablet);
        // Tutorial: the attribute guide (SET_MARKET 4, 9), once.
        t.add(say(ON, 1, t, 2, "^修行石碑:石碑上刻着修行的心法：每次升级都能得到属性点，用来提高力量、敏捷、体质和灵气。"),
                group(ON, 1, 0, tablet, 2), market(ON, 1, 4, 9, 0),
                say(ON, 2, t, 2, "^修行石碑:石碑上的心法你已经记在心里了。"));
        // Gate: purchase prompt type 5 (SET_MARKET 4, 2; paid = nSMSEver[3]): the sealed sword.
        int sword = place(m, 5, 5, thing(0x90a0c0, 8, 18, "剑"), 11, 0, 1);
        // The sword and the chest are removed by DESTORY after paying out. The map goes in bits 12
        // and up and the item index in bits 0..7, so these items must stay below 256.
        Maps.Item wi = m.item(sword);
        wi.add(say(ON, 1, wi, 2, "^封印之剑:一柄插在废墟石缝里的古剑，剑身缠着发光的锁链。"), market(ON, 1, 4, 2, 0),
                say(YES, 1, wi, 2, "^封印之剑:锁链应声而断，你拔出了古剑！"), give(YES, 1, 24, 1, 0),
                w(YES, 1, Script.DESTORY, 0 << 12 | 2 << 8 | sword),
                say(NO, 1, wi, 2, "^封印之剑:锁链纹丝不动，古剑拔不出来。"));
        // Gate: purchase prompt type 6 (SET_MARKET 4, 3; paid = nSMSEver[4]): the sealed chest.
        int chest = place(m, 7, 5, thing(0xb08030, 14, 12, "箱"), 8, 0, 1);
        // 3000 gold is close to the 3110 that one money word can give.
        Maps.Item ci = m.item(chest);
        ci.add(say(ON, 1, ci, 2, "^宝箱:废墟里埋着一只古旧的宝箱，箱盖上贴着一道封条。"), market(ON, 1, 4, 3, 0),
                say(YES, 1, ci, 2, "^宝箱:封条化作一缕青烟散去，箱子里满是宝物！"), give(YES, 1, GEM, 2, 6),
                money(YES, 1, 3000), w(YES, 1, Script.DESTORY, 0 << 12 | 2 << 8 | chest),
                say(NO, 1, ci, 2, "^宝箱:封条纹丝不动，宝箱打不开。"));
        // Gate: purchase prompt type 0 (SET_MARKET 4, 1; paid = nSMSEver[6]).
        int altar = place(m, 8, 11, thing(0x6a4a8a, 16, 16, "坛"), 7, 0, 0);
        // The altar is not removed. Moving it to group 2 on yes makes every later touch show only
        // the spent line.
        Maps.Item a = m.item(altar);
        a.add(say(ON, 1, a, 2, "^远古祭坛:祭坛上刻满古老的符文，中央的凹槽里封存着一件宝物。"), market(ON, 1, 4, 1, 0),
                say(YES, 1, a, 2, "^远古祭坛:符文一个接一个亮起，一柄闪着金光的巨剑缓缓升起！"), give(YES, 1, 29, 1, 0),
                group(YES, 1, 0, altar, 2),
                say(NO, 1, a, 2, "^远古祭坛:祭坛没有回应。也许要借助某种力量才能唤醒它。"),
                say(ON, 2, a, 2, "^远古祭坛:祭坛已经沉寂，符文的光芒渐渐暗了下去。"));
    }

    // ---------------------------------------------------------------- map 1: the first village

    static void village1(Maps.MapDef m) {
        int shopkeeper = Actors.villager(0xa07020, "商"), innkeeper = Actors.villager(0x8a5a2a, "掌"),
                hunter = Actors.villager(0x5a6a2a, "猎"), herbalist = Actors.villager(0x3a8a6a, "药"),
                teacher = Actors.villager(0x6a3a3a, "教");
        // The chief (map 1's people, the face of task 0): meeting him counts the talk task, then
        // he pays it out and gives the letter task.
        int chief = person(m, "$05村长:");
        // Counting the talk (type 3) must come before the test for state 2. Otherwise the first
        // touch finds the task not ready, and with no no-words nothing is said.
        Maps.Item c = m.item(chief);
        c.add(task(ON, 1, 3, T_MEET, 1, 0), task(ON, 1, 2, T_MEET, 2, 0),
                say(YES, 1, c, 1, "@055$05村长:对了，晨曦谷的守谷人托你来找我，这一路辛苦了。",
                        "@055$05村长:这点盘缠你先拿着，买些药品和护甲，出门在外用得着。"),
                money(YES, 1, 200), attr(YES, 1, 0, 100), task(YES, 1, 1, T_MEET, DONE, 0), group(YES, 1, 1, chief, 2),
                say(ON, 2, c, 1, "@055$05村长:我有一封信要送给白桦镇的镇长，你能替我跑一趟吗？"),
                task(ON, 2, 1, T_LETTER, 1, 0), give(ON, 2, LETTER, 1, 5), group(ON, 2, 1, chief, 3),
                say(ON, 3, c, 1, "@055$05村长:信交给白桦镇的镇长就好。村子东头的车夫可以送你过去。"));

        // Plain talk: four pages, two speakers.
        int o = place(m, 13, 7, Actors.villager(0x9a6a8a, "婆"), 14, 0, 0);
        Maps.Item oi = m.item(o);
        oi.add(say(ON, 0, oi, 1, "@033$14阿婆:孩子，你是从晨曦谷那边来的吧？",
                "@011$01勇者:是的，婆婆。您怎么知道？", "@233$14阿婆:你身上有一股山谷里的雾气味道。",
                "@033$14阿婆:去见见村长吧，他会告诉你该去哪里历练。"));
        coach(m, 25, 11, 15, 12, 15, 10, "白桦镇");

        // A multiple choice: after his talk the villager asks what else the hero wants to know.
        Maps.Item fi = m.item(person(m, "$06村民:"));
        // Option n's words stand in group n of code 11, so a new option needs its own group of
        // words.
        fi.add(select(ON, 0, fi, "还想打听些什么？", "村长", "白桦镇", "没什么了"),
                say(CHOSEN, 1, fi, 1, "@033$06村民:村长家在西北边，门口挂着牌子。"),
                say(CHOSEN, 2, fi, 1, "@033$06村民:白桦镇在北方，村子东头的车夫可以送你去。"),
                say(CHOSEN, 3, fi, 1, "@033$06村民:那就祝你一路顺风！"));

        // Shop kind 0 (buy and sell) on sale area 0: a peddler by the west gate.
        int s = place(m, 1, 13, shopkeeper, 8, 2, 0);
        Maps.Item si = m.item(s);
        // The market arguments are sub 1, area and kind: area 0 and kind 0 here. The apothecary
        // uses area 1 and the smith kind 1.
        si.add(say(ON, 0, si, 1, "@023$08杂货商:客官留步！刀剑、护甲、药品，我这货摊上应有尽有。",
                "@023$08杂货商:用不上的东西也可以卖给我，价钱公道。"), market(ON, 0, 1, 0, 0));

        // An ask: yes rests (full heal, the save question, the hero wakes at the door), no declines.
        int inn = place(m, 22, 11, innkeeper, 9, 0, 0);
        Maps.Item ii = m.item(inn);
        // Count 0 asks for nothing, so no code-13 child is needed. SET_POS puts the hero at (20,
        // 11), with x from bit 7, two cells west of the innkeeper.
        ii.add(say(ON, 0, ii, 1, "@023$09客栈掌柜:客官一路辛苦了，小店的客房又干净又暖和。"),
                ask(ON, 0, ii, "在客栈休息一晚吗？可以恢复全部生命和法力。", 0, 0, 0),
                say(YES, 0, ii, 1, "@023$09客栈掌柜:好嘞，客房已经收拾好了，您好好歇息。"), market(YES, 0, 7, 0, 0),
                w(YES, 0, Script.SET_POS, 20 << 7 | 11),
                say(NO, 0, ii, 1, "@023$09客栈掌柜:那您随时再来，小店的门一直开着。"));

        // Kill task 1: the wolves of the rain forest (map 2) count it up when they die.
        int h = place(m, 4, 11, hunter, 10, 2, 1, 2);
        Maps.Item hi = m.item(h);
        // The rewards here (300 gold, 150 experience, 1 skill point) repeat the task text, so
        // change both together. The hunter shows in groups 1 and 2 and is destroyed after paying.
        hi.add(task(CREATE, 1, 0, h, 0, 0), task(CREATE, 2, 5, T_WOLVES, 0, 0),
                say(ON, 1, hi, 1, "@023$10猎人:落雨林里的野狼越来越凶，已经伤了好几个进山的村民。",
                        "@011$01勇者:我去把它们赶走。", "@023$10猎人:好样的！消灭三只野狼再回来找我。"),
                task(ON, 1, 1, T_WOLVES, 1, 0), group(ON, 1, 1, h, 2), task(ON, 1, 5, T_WOLVES, 0, 0),
                task(ON, 2, 2, T_WOLVES, 2, 0),
                say(YES, 2, hi, 1, "@023$10猎人:干得漂亮！这是说好的酬劳。", "@023$10猎人:狼群散了，我也该进山打猎去了。"),
                money(YES, 2, 300), attr(YES, 2, 0, 150), attr(YES, 2, 1, 1), task(YES, 2, 1, T_WOLVES, DONE, 0),
                task(YES, 2, 7, h, 2, 0), w(YES, 2, Script.DESTORY, 1 << 12 | 3 << 8 | h),
                say(NO, 2, hi, 1, "@023$10猎人:野狼还没清理干净，出了西门就是落雨林。"));

        // Collect task 11: the herbs behind the herbalist (SET_DATA gathers one each; taskGood counts).
        int b = place(m, 11, 11, herbalist, 11, 0, 1, 2, 3);
        Maps.Item bi = m.item(b);
        // Group 2 tests the bag for three herbs. Yes takes them back with count -3 before the
        // rewards (100 gold, 3 potions, 80 experience), which match the task text.
        bi.add(task(CREATE, 1, 0, b, 0, 0), task(CREATE, 2, 5, T_HERBS, HERB, 3),
                say(ON, 1, bi, 1, "@023$11药师:我正要配一批伤药，可惜人手不够。",
                        "@023$11药师:东边的药圃里长着止血草，你能帮我采三株来吗？"),
                task(ON, 1, 1, T_HERBS, 1, 0), group(ON, 1, 1, b, 2), task(ON, 1, 5, T_HERBS, HERB, 3),
                task(ON, 2, 4, T_HERBS, HERB, 3),
                Maps.actor(YES, 2, 11, 4, 1, 0),
                say(YES, 2, bi, 1, "@023$11药师:正是这种止血草，多谢你了！这几瓶药你带在路上。"),
                give(YES, 2, HERB, -3, 5), money(YES, 2, 100), give(YES, 2, POTION, 3, 6), attr(YES, 2, 0, 80),
                task(YES, 2, 1, T_HERBS, DONE, 0), group(YES, 2, 1, b, 3), task(YES, 2, 0, b, 5, 0),
                say(NO, 2, bi, 1, "@023$11药师:还差几株止血草，药圃就在我东边。"),
                say(ON, 3, bi, 1, "@023$11药师:伤药配好了，多亏了你。"));
        int herb = thing(0x3aa040, 10, 12, "草");
        // All four herb cells share item g, so one script and one group serve them. Four cells for
        // a task of three leave one to spare.
        int g = m.newItem();
        m.item(g).add(show(0, 30, 0), w(ON, 0, Script.SET_DATA, 1 << 17 | 11 << 5));
        for (int[] at : new int[][] {{12, 15}, {13, 15}, {14, 15}, {13, 13}})
            m.put(at[0], at[1], herb, g);

        // Tutorials: skills (6), then equipment (7, with a sword to put on), then combining (4).
        int j = place(m, 18, 6, teacher, 12, 0, 0);
        Maps.Item ji = m.item(j);
        // Each phase moves on before its guide opens. The sword is given before the equipment
        // guide that needs it.
        ji.add(say(ON, 1, ji, 1, "@023$12教头:年轻人，想变强，先得学会用技能。我来教你。"), group(ON, 1, 1, j, 2),
                market(ON, 1, 4, 6, 0),
                say(ON, 2, ji, 1, "@023$12教头:这把铁剑送你。来，我教你怎么装备。"), give(ON, 2, 0, 1, 0),
                group(ON, 2, 1, j, 3), market(ON, 2, 4, 7, 0),
                say(ON, 3, ji, 1, "@023$12教头:材料凑齐了，就能在合成菜单里打造更好的装备。"), group(ON, 3, 1, j, 4),
                market(ON, 3, 4, 4, 0),
                say(ON, 4, ji, 1, "@023$12教头:该教的我都教了，剩下的靠你自己去闯。"));
    }

    // ---------------------------------------------------------------- map 12: the town

    static void village12(Maps.MapDef m) {
        int mayor = Actors.villager(0x2a5a7a, "镇"), apothecary = Actors.villager(0x3a8a6a, "药"),
                smith = Actors.villager(0x505050, "铁"), enchanter = Actors.villager(0x5a3a8a, "魔");
        // Talk task 3: handing the letter over counts it and pays it out.
        int k = place(m, 9, 7, mayor, 7, 0, 0);
        Maps.Item ki = m.item(k);
        // The test passes only while the letter task is taken (state 1); otherwise the mayor only
        // introduces himself. On yes the letter is taken back and the talk counted before the pay.
        ki.add(task(ON, 1, 2, T_LETTER, 1, 0),
                task(YES, 1, 7, k, 0, 0),
                say(YES, 1, ki, 1, "@011$01勇者:镇长大人，这是青石村村长托我带来的信。",
                        "@023$07镇长:老朋友的信！辛苦你了，这是一点心意。"),
                give(YES, 1, LETTER, -1, 5), task(YES, 1, 3, T_LETTER, 1, 0), money(YES, 1, 200), attr(YES, 1, 0, 120),
                task(YES, 1, 1, T_LETTER, DONE, 0), group(YES, 1, 12, k, 2),
                say(NO, 1, ki, 1, "@023$07镇长:我是白桦镇的镇长。北方来的商旅都在这里歇脚。"),
                say(ON, 2, ki, 1, "@023$07镇长:替我向青石村的村长问好。"));

        // Shop kind 0 on sale area 1: potions and stones.
        int a = place(m, 22, 7, apothecary, 8, 0, 0);
        Maps.Item ai = m.item(a);
        ai.add(say(ON, 0, ai, 1, "@023$08药铺掌柜:红药补血，蓝药回魔，出远门可得多备几瓶。"), market(ON, 0, 1, 1, 0));

        // Shop kind 1: the recipe list.
        int s = place(m, 18, 12, smith, 9, 0, 0);
        Maps.Item si = m.item(s);
        si.add(say(ON, 0, si, 1, "@023$09铁匠:想打造兵器？先看看我的配方，材料凑齐了就能在合成菜单里打造。"),
                market(ON, 0, 1, 0, 1));

        coach(m, 13, 11, 10, 1, 15, 10, "青石村");

        // Tutorials: refining (5, with a stone), then enchanting (8, with a scroll).
        int e = place(m, 9, 11, enchanter, 12, 0, 0);
        Maps.Item ei = m.item(e);
        // The stone and the scroll are given before the guides that use them.
        ei.add(say(ON, 1, ei, 1, "@023$12附魔师:装备也能越练越强。这块精炼石送你，我教你怎么精炼。"),
                give(ON, 1, STONE, 1, 6), group(ON, 1, 12, e, 2), market(ON, 1, 4, 5, 0),
                say(ON, 2, ei, 1, "@023$12附魔师:再送你一张附魔卷轴，给武器附上元素之力。"), give(ON, 2, SCROLL, 1, 6),
                group(ON, 2, 12, e, 3), market(ON, 2, 4, 8, 0),
                say(ON, 3, ei, 1, "@023$12附魔师:精炼和附魔的门道，你已经都学会了。"));
    }

    // ---------------------------------------------------------------- map 2: the wolves

    static void wolves(Maps.MapDef m) {
        // The map's own wolves (row 2 of the characters) count too, and three more stand east.
        int wolfRow = 2, counted = 0;
        // One word is shared by every wolf item, both the map's own and the new ones, so each
        // death adds 1 to task 1.
        int count = task(DEATH, 0, 3, T_WOLVES, 1, 0);
        for (Maps.Item it : m.items)
            for (int x : it.words)
                if ((x >>> 28) == CREATE && (x >> 20 & 15) == Script.SET_LEVEL && (x >> 2 & 2047) == wolfRow) {
                    it.add(count);
                    counted++;
                    // The break adds one count word per item, even if several of its create words
                    // match.
                    break;
                }
        // This item (class 22, row 2) is added after the scan, so it gets the count once, not
        // twice.
        int k = m.newItem();
        m.item(k).add(w(CREATE, 0, Script.SET_LEVEL, 22 << 14 | wolfRow << 2), w(DEATH, 0, Script.TIMER, 250), count);
        int wolf = Actors.monster(0x7a7a80, "狼");
        for (int[] at : new int[][] {{20, 4}, {26, 6}, {22, 15}}) {
            // Each new wolf's cell is turned to grass first.
            m.fill(at[0], at[1], at[0], at[1], Maps.GRASS);
            m.put(at[0], at[1], wolf, k);
        }
        // Only the map's own wolves are counted here, so this fails even though three new wolves
        // were placed.
        if (counted == 0)
            throw new IllegalStateException("map 2 has no wolves of row " + wolfRow);
    }
}

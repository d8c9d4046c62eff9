package yc.packs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * strGameData: the game's words. Index by index, as the code reads them (see the notes in
 * ../shared/notes/contract-core.md §2.1, §2.2). Indexes the code never reads stay "".
 */
final class GameTexts {
    private GameTexts() {
    }

    /**
     * Indexes into strGameData. Those not named here (0..2, 5, 13..15) are never set and stay "".
     */
    static final int HELP = 3, SAVE_LINES = 4, QUIT_ASK = 6, MAP_NAMES = 7, WORDS = 8, TIPS = 9,
            MAP_FAILED = 10, MENU = 11, ABOUT = 12, LEVEL_HINTS = 16, ATTRIBUTE_HELP = 17,
            TASKS = 18;

    /** Map names, one per map id (strGameData[7]; loading screen, save slots, world map). */
    static final String[] MAP_NAME = {
        "晨曦谷", "青石村", "落雨林", "落雨林深处", "黄沙道", "枯木岭", "断崖小径", "荒狼坡",
        "狼王巢穴", "碧波湖畔", "渔人码头", "迷雾沼泽", "白桦镇", "古道驿站", "铁矿山", "铁矿深坑",
        "矿洞魔窟", "赤焰峡谷", "熔岩地带", "炎魔之路", "炎魔神殿", "雪原入口", "冰封平原", "寒风隘口",
        "冰霜王座", "雪峰之巅", "幽暗森林", "毒蛛林地", "古树之心", "精灵遗迹", "月光湖", "星落平原",
        "废弃要塞", "要塞地牢", "亡灵大厅", "荒芜墓园", "北风山道", "天空之城外围", "浮岛群", "风暴祭坛",
        "云上花园", "沉没神殿", "深海回廊", "沙漠绿洲", "烈日荒漠", "法老陵墓", "流沙之地", "蝎尾峡谷",
        "黄金古城", "古城地宫", "黄金王座", "海岸渔村", "暴雨海岸", "雷鸣礁石", "海盗船坞", "幽灵船",
        "深渊入口", "深渊一层", "深渊二层", "深渊三层", "深渊之底", "时空裂隙", "魔王城", "魔王宝座",
    };

    /** The villages (XPlayer's default Village table names maps 1 and 12): no level hint there. */
    static final List<Integer> VILLAGES = Arrays.asList(1, 12);

    static void add(Pack p) {
        Texts t = p.texts;
        t.set(HELP, String.join("\n",
                "#操作说明",
                "方向键或2、4、6、8键：行走",
                "5键或确定键：攻击、对话、确认",
                "1、3、7、9、*、#键：施放快捷栏中的技能",
                "0键：飞往其他地图（开启飞行后）",
                "左软键：打开游戏菜单",
                "右软键：打开游戏商城",
                "#游戏菜单",
                "状态：查看属性，分配属性点",
                "物品：使用药品，穿戴装备，镶嵌宝石，附魔与精炼",
                "技能：学习和提升技能，设置快捷键",
                "合成：按配方打造装备",
                "地图：查看世界地图和任务指引",
                "任务：查看已接受和已完成的任务",
                "系统：保存、读取、设置和退出",
                "#小提示",
                "生命或法力低于设置中的数值时，",
                "会自动使用背包里的药品。",
                "击败怪物可以获得经验、金币和物品。"));

        // Lines 2, 4..10 are read (RMSMg, the pause screen, the save point's ask) through
        // getSubString, which takes empty lines; 0, 1 and 3 are never read and stay empty.
        t.set(SAVE_LINES, String.join("\n", "", "", "读取失败！", "", "保存成功！", "保存失败！",
                "是否覆盖当前存档？", "按任意键继续游戏", "是否读取该存档？", "是否现在保存游戏？",
                "该存档为空，无法读取！"));
        t.set(QUIT_ASK, "是否退出游戏并返回主菜单？");
        // Maps.write looks up MAP_NAME[id] for every map id, so this needs one name per map, in id
        // order.
        t.lines(MAP_NAMES, MAP_NAME);
        t.lines(WORDS, words());
        t.lines(TIPS,
                "生命值过低时记得及时喝药。",
                "在设置中可以调整自动补血和自动补魔的数值。",
                "技能放入快捷栏后，按对应的数字键即可施放。",
                "村子里的人常常需要帮助，多和他们聊聊吧。",
                "合成装备需要配方和足够的材料。",
                "镶嵌宝石可以让装备变得更强。",
                "每次升级都会获得属性点和技能点。",
                "有些地图不能保存，进入前请先存档。");
        t.set(MAP_FAILED, "地图%0读取失败！");
        t.lines(MENU, "新游戏", "读取进度", "游戏设置", "游戏帮助", "关于游戏", "退出游戏");
        t.set(ABOUT, String.join("\n",
                "#关于游戏",
                "一款在手机上游玩的动作角色扮演游戏。",
                "行走四方，与怪物战斗，结识村民，接受任务，",
                "收集装备，学习技能，一步步成为真正的勇者。",
                "#版本",
                "1.0",
                "#画面",
                "画面为占位美术：每个图形是一个色块，",
                "按钮和标签上写着它的名字。",
                "#按键",
                "确定键选择，返回键回到上一层。"));
        // One hint per map, in map id order.
        List<String> hints = new ArrayList<>();
        for (int map = 0; map < Pack.MAPS; map++)
            hints.add(VILLAGES.contains(map) ? "0" : String.valueOf(1 + map * 3 / 2));
        t.lines(LEVEL_HINTS, hints);
        t.lines(ATTRIBUTE_HELP,
                "力量：每点提高2点攻击力。",
                "敏捷：每点提高1点防御力。",
                "体质：每点提高1点防御力和5点生命上限。",
                "灵气：每点提高5点法力上限。");
        // Task 0, the one the prologue offers: its name, text, goal and reward lines, in that
        // order.
        t.lines(TASKS, "初入江湖", "到青石村去见村长。", "目标：与村长对话", "奖励：经验100，金币200");
    }

    /**
     * Games.StrWords (strGameData[8]): the code reads 39..41, 55..60, 81..83, 85..88, 90, 91,
     * 93, 94, 96, 97, 99, 100 and 102. The slots in between are never read but must hold a word,
     * because the splitter stops at an empty line.
     */
    static List<String> words() {
        // 103 slots, because 102 is the highest index read.
        String[] w = new String[103];
        String[] filler = {"确定", "返回", "是", "否", "装备", "卸下", "使用", "丢弃", "出售", "购买",
            "合成", "学习", "升级", "生命", "法力", "攻击", "防御", "等级", "经验", "金币"};
        // The filler cycles through 20 words, so every slot between the read ones is non-empty.
        for (int i = 0; i < w.length; i++)
            w[i] = filler[i % filler.length];
        w[39] = "背包已满";
        w[40] = "该物品数量已达上限";
        w[41] = "金币";
        String[] keys = {"1", "3", "7", "9", "*", "#"}; // the shortcut keys, slots 0..5
        for (int i = 0; i < keys.length; i++)
            w[55 + i] = keys[i];
        w[81] = "空存档";
        w[82] = "存档一";
        w[83] = "存档二";
        w[85] = "金币不足";
        w[86] = "出售获得金币";
        w[87] = "材料不足";
        w[88] = "合成成功，";
        w[90] = "技能点已重置";
        w[91] = "确定要丢弃该物品吗？";
        w[93] = "技能点不足，需要技能点";
        w[94] = "该技能已达最高等级";
        w[96] = "请先学习该技能";
        w[97] = "提示";
        w[99] = "恭喜升到";
        w[100] = "级！";
        w[102] = "已装备";
        return Arrays.asList(w);
    }
}

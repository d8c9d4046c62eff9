/*
 * Runs one play session of a tile-map game: loadMap builds the map state, spawns an XObj for each
 * occupied map cell unless it is restoring a load, and sets up the camera buffer, the magic pool
 * and the path finder, while run is called every frame and dispatches on a status byte kept
 * through getSetStatus. Map entry falls through the load and create triggers into GS_FIGHTGUT,
 * which pushes a GameShare record onto triggerVector and switches to GS_TRIGGER; that state works
 * the top record until the stack is empty and then restores disp.nSaveStatus. GS_RUN ticks the
 * player's timers, uses items automatically and moves the player, NPCs and magic, while each panel
 * status creates one panel in nother and forwards keys to it. draw paints the map, dropped goods,
 * weather and player UI and then the open panel, and it clears bUpdate when no panel is open.
 * newGame must run before loadMap, because it creates the player, gameshare and gamesData that
 * loading and every frame use.
 */
package yc;

import java.util.Random;
import java.util.Vector;

import sevn.android.api.lcdui.Graphics;

/**
 * XObj, Magic, BufferMap, FindRound and every panel class are constructed with this instance as
 * their first argument, so they all work on one shared session.
 */
public class Games {

    /**
     * Game status values held in slot 0 of getSetStatus; run switches on them each frame, and the
     * panel statuses set GameUI.nDrawClass 0 to 8 so that draw picks the matching panel.
     */
    static final byte GS_LOAD = 0;
    static final byte GS_GOMAP = 1;
    static final byte GS_LOADMAP = 2;
    static final byte GS_LOADGAME = 3;
    public static final byte GS_RUN = 4;
    static final byte GS_INFO = 5;
    static final byte GS_NPCSTATUS = 6;
    static final byte GS_NPCGOODS = 7;
    static final byte GS_NPCSKILL = 8;
    static final byte GS_NPCCOMBINING = 9;
    static final byte GS_NPCMAP = 10;
    static final byte GS_NPCTASK = 11;
    static final byte GS_NPCSYSTEM = 12;
    static final byte GS_NPCSMS = 13;
    static final byte GS_FIGHTGUT = 0x000F;
    static final byte GS_NPCSHOPPING = 0x0010;
    static final byte GS_TRIGGER = 0x0011;
    /**
     * Values of GameShare.runTriggerStatus that the GS_TRIGGER branch of run switches on; a
     * waiting case puts the record back to TRIGGER_普通 and steps startTriggerId only once its own
     * condition has been met.
     */
    static final byte TRIGGER_普通 = 0;
    static final byte TRIGGER_询问确定 = 1;
    static final byte TRIGGER_询问否定 = 2;
    static final byte TRIGGER_定制触发1 = 3;
    static final byte TRIGGER_定制触发2 = 4;
    static final byte TRIGGER_多项选择 = 5;
    static final byte TRIGGER_拉黑 = 6;
    static final byte TRIGGER_移屏 = 7;
    static final byte TRIGGER_对话 = 8;
    static final byte TRIGGER_延迟 = 9;
    static final byte TRIGGER_开始移动 = 10;
    static final byte TRIGGER_播放动作 = 11;
    static final byte TRIGGER_接任务 = 12;
    static final byte TRIGGER_接任务2 = 13;
    static final byte TRIGGER_按键检测 = 14;
    static final byte TRIGGER_执行按键 = 15;
    /**
     * Unit steps per direction index: 0 is (0, +1), 1 is (+1, 0), 2 is (0, -1) and 3 is (-1, 0);
     * getNewPos scales them and FindRound is given the same table, so a direction value must stay
     * within 0..3.
     */
    static byte[][] nDirXY = new byte[][]{
        {0, 1},
        {1, 0},
        {0, -1},
        {-1, 0}
    };
    protected MainDisp disp;
    protected GameShare gameshare;
    protected GamesData gamesData;
    public XPlayer player;
    protected BufferMap bufferMap;
    protected FindRound NpcFindRound;
    /**
     * Map header bytes as this class reads them: [0] selects how gridSize is derived and whether
     * setCenter limits drawing to the visible tiles, [1] to [5] are the bit shifts of the five
     * layers packed into each nMapData cell, [6] to [9] are the coefficients of the grid to pixel
     * conversion, and [10] and [11] are the tile width and height.
     */
    protected byte[] mapInfo;
    /**
     * Map cells indexed [y][x]; a cell packs up to five layers, each read as (cell >>
     * mapInfo[layer + 1]) & nMask[layer]. passAble reads layer 0 as a passability entry, and
     * loadMap reads layers 2 and 3 as object and data ids.
     */
    protected int[][] nMapData;
    /**
     * One mask per layer; a zero mask makes getLayerData return 0 and setLayerData refuse to write
     * that layer.
     */
    protected int[] nMask;
    /**
     * Per-object script words; loadMap sizes each map's status array to the number of rows plus
     * one, and the TRIGGER_多项选择 case reads a text index from bits 15 to 19 of a word.
     */
    protected int[][] nItemInfo;
    /**
     * Passability words indexed by twice the layer 0 value minus one: the low four bits block
     * quarter tiles, 15 blocks the whole tile, and bits 4 to 9 and 10 to 15 hold direction offsets
     * biased by 31.
     */
    protected short[] mapItem;
    protected boolean inActivity;
    /**
     * Dialog cursor used by TRIGGER_对话: wordId picks the text in strItemInfo for the running
     * trigger, wordCount picks the line in it, and wordType picks how the line is shown.
     */
    public int wordCount;
    public int wordId;
    public int wordType;
    /**
     * Screen move arguments given to gameshare.runMoveScreen by TRIGGER_移屏; the dialog case passes
     * nTurn and nTurnY together with the speaker's position instead of nMoveX and nMoveY.
     */
    public short nTurn, nTurnY;
    public short nMoveX, nMoveY;
    /**
     * TRIGGER_延迟 raises countTime by one per frame until it reaches delayTime.
     */
    public int delayTime;
    public int countTime;
    protected boolean bActivity;
    protected short useItemTime;
    protected boolean nCritical;
    protected boolean nDrawHurtUI;
    /**
     * Collision cell size in pixels, set by loadMap from the map header; passAble divides
     * positions by it, so it must not be zero.
     */
    protected byte[] gridSize = new byte[]{16, 16};
    /**
     * Redraw flags: bit 1 asks for a repaint and is set by setCenter and several run cases, and
     * bit 2 makes run rebuild drawObjs; draw resets all bits when no panel is open.
     */
    protected byte bUpdate = 0x7F;
    /**
     * Starts true, so run does nothing until newGame clears it; loadMap sets it again when a map
     * fails to load.
     */
    public boolean bOver = true;
    public boolean bNew = false;
    /**
     * Fifty task slots of five bytes: [0] state, which Fin_GameTask moves from 1 to 2, [1] kind,
     * [2] item id, [3] required amount and [4] current amount; newGame fills [1] to [3] from
     * disp.nTaskData.
     */
    protected byte[][] nGameTask = new byte[50][5];
    /**
     * [0] counts run calls, [1] packs four byte slots and [2] packs two 16-bit slots, all reached
     * through getSetStatus; slot 0 holds the game status and slot 2 the current map index.
     */
    protected int[] nGameStatus = new int[3];
    public int action;
    /**
     * Stack of GameShare trigger records; run only works the last element and pushes child records
     * on top of it.
     */
    protected Vector triggerVector = new Vector();
    /**
     * Holds the open panel; run creates one only when the vector is empty and casts element 0 to
     * the type of the current status, so a panel must be removed before another panel status is
     * entered.
     */
    public Vector nother = new Vector();
    private Random rand = new Random();
    public XObj obj;
    protected String[][] strItemInfo;
    protected String strName;
    protected long startTime;
    public boolean bHide = false;
    public boolean bEnableMagic;
    protected short killEnemy;
    protected short killOrc;
    /**
     * While nTaskType or nTaskMap is not -1, the TRIGGER_接任务 cases keep forwarding keys to the
     * task panel or the map panel.
     */
    protected byte nTaskMap = -1;
    protected byte nTaskCount;
    protected byte nSaleArea;
    protected byte shoppingType;
    protected short killChuanShuo;
    /**
     * Index of the loaded map, stored as a byte; loadMap, run and drawWeather test it to choose
     * the flying rule and the weather.
     */
    protected byte TollGate = -1;
    /**
     * While true, run stops centring the camera on the player.
     */
    protected boolean ScreenCenter;
    protected short sendSmsNumber;
    protected byte[] addEspe = new byte[]{40, 15, 20};
    public int saveTaskId;
    protected byte nTaskType = -1;
    protected short[] dibInfo;
    protected byte nCGcurrent = 0;
    protected byte nCGFrame = 0;
    protected byte nCGFont = 0;
    protected short killBandit;
    protected boolean onlyOne = false;
    protected boolean jumpDialog = false;
    protected boolean isDialog = false;
    protected boolean inUI = false;
    protected boolean isKey = false;
    protected short[] RmsLevel = new short[]{-1, -1};
    protected byte[] RmsMap = new byte[]{-1, -1};
    private final boolean support_snow = true;
    /**
     * Weather particles; null when loadMap chose no weather, which also turns off their update and
     * drawing.
     */
    private Snow[] snow;
    protected boolean dynamicMove = false;
    protected boolean dynamicStand = false;
    // 自动加血量%，自动加蓝量%
    protected byte[] AutoDrink = new byte[]{50, 50};

    /**
     * Only allocates working arrays and reads the word list; player, gameshare and gamesData stay
     * null until newGame, and size sets how many map indexes nNPCStatus can hold.
     */
    public Games(MainDisp disp, int size) {
        this.disp = disp;
        this.nWorkData = new short[12];
        this.nObjItem = new short[2][];
        this.nWorkClip = new short[4];
        this.nWorkClip[0] = 0;
        this.nWorkClip[1] = 0;
        // The clip holds edges, not sizes: [0] and [1] are left and top, [2] and [3] right and
        // bottom, which is why setCenter averages [0] with [2] to find the centre.
        this.nWorkClip[2] = MainDisp.decWidth;
        this.nWorkClip[3] = MainDisp.decHeight;
        this.nUiWorkClip = new short[4];
        this.nUiWorkClip[0] = 0;
        this.nUiWorkClip[1] = 0;
        this.nUiWorkClip[2] = MainDisp.decWidth;
        this.nUiWorkClip[3] = MainDisp.decHeight;
        this.nNPCStatus = new byte[size][];
        this.npcs = new Vector();
        this.drawObjs = new Vector();
        // Game text 8 is split into lines for StrWords, and the shared entry is then set to null.
        this.StrWords = MainDisp.splitString(this.disp.strGameData[8], '\n');
        this.disp.strGameData[8] = null;
        this.rand.setSeed(System.currentTimeMillis());
        // Eight titles of two bytes each plus one level per title; newGame zeroes both.
        this.nTitle = new byte[8][2];
        this.nTitleLevel = new byte[8];
    }

    /**
     * Returns false and ends the game when the map resources cannot be loaded. nLoading true keeps
     * the current npcs vector instead of rebuilding it from the map, and a negative iPosX keeps
     * the player's position and only refreshes its animation data.
     */
    public boolean loadMap(int iMap, int iPosX, int iPosY, int iDir, boolean nLoading) {
        // resetPlayer asks for one full player reset on the next map entry; the flag is cleared
        // first so the reset runs only once.
        if (player.resetPlayer == true) {
            player.resetPlayer = false;
            player.reset();
        }
        player.nByteData[21] = player.nByteData[31];
        player.nByteData[22] = player.nByteData[32];
        player.drawJZXtime = 0;
        // Pending nGoodsWord entries from the previous map are dropped so run does not keep
        // animating them.
        player.nGoodsWord.removeAllElements();
        //清空飞行旗
        TollGate = (byte) iMap;
        // On these map indexes the flying flag is cleared; on every other map it keeps its earlier
        // value.
        if (TollGate == 0x08 || TollGate == 0x10 || TollGate == 0x14 || TollGate == 0x18
                || TollGate == 0x22 || TollGate == 0x27 || TollGate == 0x2D || TollGate == 0x32
                || TollGate == 0x36 || TollGate == 0x37 || TollGate == 0x38 || TollGate == 0x39
                || TollGate == 0x3A || TollGate == 0x3B || TollGate == 0x3C || TollGate == 0x3E
                || TollGate == 0x3F) {
            GamesData.FlyCrossMap = false;
        }
        int weatherType = 0;
        snow = null;
        // Weather is rolled once per entry: maps 21 to 25 always snow, map 36 snows on a roll
        // below 50 of 100, and maps 2, 3, 52 and 53 rain on a roll below 30.
        if ((TollGate >= 21 && TollGate <= 25) || (TollGate == 36 && this.getRand(100) < 50)) {
            // 下雪
            weatherType = 2;
        }
        if ((TollGate == 02 || TollGate == 03 || TollGate == 52 || TollGate == 53) && this.getRand(100) < 30) {
            // 下雨，, 概率3成
            weatherType = 3;
        }
        // Both weather types chosen above get 100 particles, each created with the same type.
        if (weatherType > 0) {
            switch (weatherType) {
                case 1:
                case 2:
                    snow = new Snow[100];
                    break;
                case 3:
                    snow = new Snow[100];
                    break;
                case 4:
                    snow = new Snow[5];
                    break;
                case 5:
                    snow = new Snow[1];
                    break;
            }

            for (int i = 0; i < snow.length; i++) {
                snow[i] = new Snow(16, 2, this, weatherType);
            }
        }
        // The failure message is strGameData[10] formatted with the map number.
        if (!disp.resLoadMap(iMap, this, true)) {
            String[] args = new String[1];
            args[0] = "" + iMap;
            Dialog.getInstance(this).alert(disp.format(disp.strGameData[10], args), null, 0);
            bOver = true;
            return false;
        }
        System.gc();
        // gridSize follows the tile width in mapInfo[10]: kind 2 scales it by 24/44, kind 3 by
        // 24/42, kind 4 by 24/33, kind 5 keeps it, and other kinds use width and height unchanged.
        // For example a width of 44 on kind 2 gives 44 * 24 / 44 = 24, while 40 gives 960 / 44 =
        // 21 after truncation.
        switch (mapInfo[0]) {
            case 2:
            case 3:
                int nTemp1, nTemp2;
                if (mapInfo[0] == 2) {
                    nTemp1 = 44;
                    nTemp2 = 24;
                } else {
                    nTemp1 = 42;
                    nTemp2 = 24;
                }
                gridSize[0] = gridSize[1] = (byte) (mapInfo[10] * nTemp2 / nTemp1);
                break;
            case 4:
                gridSize[0] = gridSize[1] = (byte) (mapInfo[10] * 24 / 33);
                break;
            case 5:
                gridSize[0] = gridSize[1] = mapInfo[10];
                break;
            default:
                gridSize[0] = mapInfo[10];
                gridSize[1] = mapInfo[11];
                break;
        }

        // The map index goes into status slot 2 before the 16-bit slots are cleared;
        // getSetNPCStatus later reads slot 2 to find the current map.
        getSetStatus(2, iMap, true);
        nGameStatus[2] = 0;
        // nObjItem[1][0] names the player's object, whose frames and speed word are copied from
        // disp; with no objects listed the player is left untouched.
        if (nObjItem[1].length > 0) {
            int id = nObjItem[1][0];
            if (iPosX >= 0) {
                player.setData(iPosX, iPosY, disp.nObjPos[id], disp.nObjSpeed[id], 0, id);
                if (!GamesData.FlyCrossMap) {
                    player.setAction(iDir, iDir, XObj.NPC_IDLE);
                } else {
                    player.setAction(iDir, iDir, XObj.NPC_FLYIDLE);
                }
            } else {
                player.nDrawPos = disp.nObjPos[id];
                player.nObjSpeed = disp.nObjSpeed[id];
            }
        }
        // A first visit creates the map's status array with every entry 1 and sets GS_LOADMAP, so
        // run fires the load triggers; a revisit keeps the stored statuses and sets GS_GOMAP,
        // which fires only the create triggers.
        if (nLoading == false) {
            npcs.removeAllElements();
            if (nNPCStatus[iMap] == null) {
                nNPCStatus[iMap] = new byte[nItemInfo.length + 1];

                for (int i = 0; i < nNPCStatus[iMap].length; i++) {
                    nNPCStatus[iMap][i] = 1;
                }
                getSetStatus(0, GS_LOADMAP, true);
            } else {
                getSetStatus(0, GS_GOMAP, true);
            }
            // Each cell with a non-zero object or data layer becomes one XObj. The object layer is
            // a 1-based index into nObjItem[1]; a cell with only data gets no frames, and an
            // object with no frames or with speed class 50 is initialised with nDw false.
            for (int y = 0; y < nMapData.length; y++) {
                for (int x = 0; x < nMapData[y].length; x++) 	// 物体
                {
                    int idObj = (nMapData[y][x] >> mapInfo[3]) & nMask[2];
                    int idData = (nMapData[y][x] >> mapInfo[4]) & nMask[3];
                    if (idObj > 0 || idData > 0) {
                        int nSpeed = 0;
                        short[][] nPos = null;
                        boolean nDw = true;
                        if (idObj > 0) {
                            idObj = nObjItem[1][idObj - 1];
                            nSpeed = disp.nObjSpeed[idObj];
                            nPos = disp.nObjPos[idObj];
                        }
                        if (nPos == null || ((nSpeed >> 4) & 63) == 50) {
                            nDw = false;
                        }
                        XObj nTempObj = new XObj(this);
                        nTempObj.init(nDw);
                        nTempObj.setData(x, y, nPos, nSpeed, idData, idObj);
                        npcs.addElement(nTempObj);
                    }
                }
            }
        }
        // Per-map runtime state: the BufferMap is built once and reused, the panel and combat
        // flags are reset, dropped goods are discarded, a fresh pool of ten Magic objects is made
        // and the path finder is set up over the map's width and height.
        if (TollGate != 0x88) {
            if (bufferMap == null) {
                bufferMap = new BufferMap(this);
            }
            bufferMap.init();
            ChangeTheMap();
            player.setVillage(iMap);
            gamesData.downGoods.removeAllElements();
            gamesData.magics = new Vector(10);	//建立技能屏幕
            for (int a = 0; a < 10; a++) {
                Magic magobj = new Magic(this);
                gamesData.magics.addElement(magobj);
            }
            NpcFindRound = new FindRound(this, (byte) 0, (byte) 0, (byte) 0, (byte) 0, nDirXY, nMapData[0].length, nMapData.length);
            NpcFindRound.setMapInit(nMapData);	//这里做的是寻路AI
        }
        return true;
    }

    /**
     * Returns the object that stops a move of obj, or of mag when one is given, to (x, y), and
     * null when the way is free. The mover itself is returned when its defence rectangle leaves
     * the map or hits a blocked tile; nType bit 1 enables the object tests and bit 2 the tile
     * tests.
     */
    XObj passAble(int x, int y, int dx, int dy, XObj obj, boolean bMove, Magic mag, int nType) {
        short Fx, Fy, Lx, Ly;
        if (mag != null) {
            Fx = mag.nDefRect[0];
            Fy = mag.nDefRect[1];
            Lx = mag.nDefRect[2];
            Ly = mag.nDefRect[3];
        } else {
            Fx = obj.nDefRect[0];
            Fy = obj.nDefRect[1];
            Lx = obj.nDefRect[2];
            Ly = obj.nDefRect[3];
        }
        // The defence rectangle is offset to the target point, so Fx..Lx and Fy..Ly are taken
        // relative to the object's position.
        short[] rect = new short[4];
        rect[0] = (short) (x + Fx);
        rect[1] = (short) (y + Fy);
        rect[2] = (short) (x + Lx);
        rect[3] = (short) (y + Ly);
        int gx = x / gridSize[0];
        int gy = y / gridSize[1];
        if (mag != null) {
            // The map spans nWorkData[10] by nWorkData[11] cells of gridSize pixels; any rectangle
            // edge outside that area returns the mover as its own blocker.
            if (rect[0] < 0 || rect[1] < 0 || rect[2] >= (nWorkData[10] * gridSize[0]) || rect[3] >= (nWorkData[11] * gridSize[1])) {
                return obj;
            }
            // Magic whose nPos[12] is not 1 can only hit the player; with 1 it hits the first
            // on-screen object in drawObjs other than the player, skipping objects without frames.
            if (mag.nPos[12] != 1 && player.hitObj(rect)) {
                obj = player;
                return obj;
            }
            if (mag.nPos[12] == 1) {
                for (int i = 0; i < drawObjs.size(); i++) {
                    XObj o = (XObj) drawObjs.elementAt(i);
                    if (o.bScreen) {
                        if (o != player) {
                            if (o.hitObj(rect)) {
                                if (o.nDrawPos == null) {
                                    continue;
                                }
                                obj = o;
                                return obj;
                            }
                        }
                    }
                }
            }

        } else {
            if (rect[0] < 0 || rect[1] < 0 || rect[2] >= (nWorkData[10] * gridSize[0]) || rect[3] >= (nWorkData[11] * gridSize[1])) {
                return obj;
            }
            if ((nType & 1) != 0) {
                int i;
                // A mover other than the player is stopped by the player and by any NPC of speed
                // class 49; in both cases the returned blocker is the player.
                if (obj != player) {
                    if (player.hitObj(rect)) {
                        obj = player;
                        return obj;
                    }
                    for (i = 0; i < npcs.size(); i++) {
                        XObj o = (XObj) npcs.elementAt(i);
                        if (((o.nObjSpeed >> 4) & 63) == 49) {
                            if (o.hitObj(rect)) {
                                obj = player;
                                return obj;
                            }
                        }
                    }
                }
                // For the player the first on-screen NPC hit decides: a visible NPC blocks, except
                // that a player in NPC_FLY or NPC_FLYIDLE without isKey gets null and passes over
                // it.
                if (obj == player) {
                    for (i = 0; i < npcs.size(); i++) {
                        XObj o = (XObj) npcs.elementAt(i);
                        if (o.bScreen) {
                            if (o != player) {
                                if (o.hitObj(rect)) {
                                    // An NPC without frames is met this way only when bMove is
                                    // true; otherwise it is handled like a visible one. If the
                                    // player's nByteData[10] is 2 or more and not one of the four
                                    // listed values it blocks; else nByteData[42] is cleared and,
                                    // if its TRI_ON trigger applies, that trigger is queued,
                                    // GS_RUN saved as the status to return to and GS_TRIGGER
                                    // entered. With no trigger the scan moves on.
                                    if (o.nDrawPos == null && bMove == true) {
                                        if (obj.nByteData[10] >= 2 && obj.nByteData[10] != XObj.NPC_FLY && obj.nByteData[10] != XObj.NPC_FLYIDLE
                                                && obj.nByteData[10] != XObj.NPC_JIANWU && obj.nByteData[10] != XObj.NPC_JIANFENG) {
                                            obj = o;
                                            return obj;
                                        }
                                        obj.nByteData[42] = 0;
                                        if (o.runTrigger(GameShare.TRI_ON, 0) == true) {
                                            GameShare triggerData = new GameShare(o.nByteData[8], GameShare.TRI_ON, getSetNPCStatus(-1, o.nByteData[8], 0, false), o);
                                            triggerVector.addElement(triggerData);
                                            disp.nSaveStatus = GS_RUN;
                                            getSetStatus(0, GS_TRIGGER, true);
                                            obj = o;
                                            return obj;
                                        }
                                    } else {
                                        if ((obj.nByteData[10] == XObj.NPC_FLY || obj.nByteData[10] == XObj.NPC_FLYIDLE) && isKey == false) {
                                            obj = null;
                                            return obj;
                                        }
                                        obj = o;
                                        return obj;
                                    }
                                }
                            }
                        }
                    }
                    // Dropped goods are 14 by 14 pixel boxes centred on C_Goods[1] and [2]; the
                    // player picks one up by overlapping it unless flying, and the entry is
                    // removed only when addObj accepts it.
                    for (i = 0; i < gamesData.downGoods.size(); i++) {
                        short[] C_Goods = (short[]) gamesData.downGoods.elementAt(i);
                        short[] rectA = new short[4];
                        rectA[0] = (short) (C_Goods[1] - 7);
                        rectA[1] = (short) (C_Goods[2] - 7);
                        rectA[2] = (short) (C_Goods[1] + 7);
                        rectA[3] = (short) (C_Goods[2] + 7);
                        if (player.hitObj(rectA)) {
                            if (obj.nByteData[10] == XObj.NPC_FLY || obj.nByteData[10] == XObj.NPC_FLYIDLE) {
                                continue;
                            }
                            if (player.addObj(C_Goods[0], C_Goods[3], C_Goods[4], true)) {
                                gamesData.downGoods.removeElementAt(i);
                            }
                        }
                    }
                }
            }
        }
        // Tile test over the 2 by 2 block of cells nearest the point. A point past the centre of
        // its cell starts the block at that cell, otherwise at the cell before; with gridSize 16,
        // x = 41 is 1 past the centre 40 of cell 2 and tests cells 2 and 3, while x = 40 tests
        // cells 1 and 2.
        if ((nType & 2) != 0) {
            // A mover in NPC_FLY or NPC_FLYIDLE without isKey passes over every tile.
            if (((obj.nByteData[10] == XObj.NPC_FLY || obj.nByteData[10] == XObj.NPC_FLYIDLE) && isKey == false)) {
                obj = null;
                return obj;
            }
            byte hx = (byte) (gridSize[0] >> 1);
            byte hy = (byte) (gridSize[1] >> 1);
            int offX = x - (gridSize[0] * gx + hx);
            int offY = y - (gridSize[1] * gy + hy);
            int iBaseX = -1;
            int iBaseY = -1;
            int nBx = (gx - 1) * gridSize[0];
            int nBy = (gy - 1) * gridSize[1];
            if (offX > 0) {
                iBaseX++;
                nBx += gridSize[0];
            }
            if (offY > 0) {
                iBaseY++;
                nBy += gridSize[1];
            }
            // Quarter tile origins for bit j: 0 top-left, 1 top-right, 2 bottom-right, 3
            // bottom-left.
            byte[][] xy = new byte[][]{
                {0, 0},
                {hx, 0},
                {hx, hy},
                {0, hy}};
            for (int yOff = 0; yOff < 2; yOff++) {
                for (int xOff = 0; xOff < 2; xOff++) {
                    int mx = gx + iBaseX + xOff, my;
                    if (mx < 0 || mx >= nWorkData[10]) {
                        continue;
                    }
                    my = gy + iBaseY + yOff;
                    if (my < 0 || my >= nWorkData[11]) {
                        continue;
                    }
                    short[] dr = new short[4];
                    dr[0] = (short) ((gridSize[0] * xOff) + nBx);
                    dr[1] = (short) (nBy);
                    dr[2] = (short) (dr[0] + gridSize[0]);
                    dr[3] = (short) (dr[1] + gridSize[1]);
                    if (MainDisp.isUnionRect(rect, dr) == true) {
                        // nm is twice the layer 0 value, so mapItem[nm - 1] is the odd entry of a
                        // pair; a layer value of 0 or a low nibble of 15 blocks the whole cell.
                        int nm = ((nMapData[my][mx] >> mapInfo[1]) & nMask[0]) * 2;
                        if (nm < 2 || (mapItem[nm - 1] & 15) == 15) {
                            return obj;
                        }
                        if ((mapItem[nm - 1] & 15) != 0) {
                            for (int j = 0; j < 4; j++) {
                                if (((mapItem[nm - 1] >> j) & 1) == 0) {
                                    continue;
                                }
                                // Each blocked quarter is shrunk by 2 pixels on every side before
                                // the overlap test, so a rectangle may brush its edge without
                                // being stopped.
                                short[] dr1 = new short[4];
                                dr1[0] = (short) (((gridSize[0] * xOff) + nBx) + xy[j][0] + 2);
                                dr1[1] = (short) (xy[j][1] + nBy + 2);
                                dr1[2] = (short) (dr1[0] + hx - 4);
                                dr1[3] = (short) (dr1[1] + hy - 4);
                                if (MainDisp.isUnionRect(rect, dr1) == true) {
                                    // Only a mover whose nByteData[13] is 1, with no magic, is
                                    // turned aside; others just stop. The offsets are bits 4 to 9
                                    // and 10 to 15 minus 31; an even facing adds the x offset, an
                                    // odd one the y offset, modulo 4. Facing 0 with tx 1 gives
                                    // nAutoDir 1, and facing 1 with ty -2 gives -1, which becomes
                                    // 3.
                                    if (obj.nByteData[13] != 1 || mag != null) {
                                        return obj;
                                    }
                                    int tx = ((mapItem[nm - 1] >> 4) & 63) - 31;
                                    int ty = ((mapItem[nm - 1] >> 10) & 63) - 31;
                                    if (tx == 0 && ty == 0) {
                                        return obj;
                                    }
                                    if ((obj.nByteData[9] % 2) == 0) {
                                        player.nAutoDir = (byte) ((obj.nByteData[9] + tx) % 4);
                                    } else {
                                        player.nAutoDir = (byte) ((obj.nByteData[9] + ty) % 4);
                                    }
                                    if (player.nAutoDir < 0) {
                                        player.nAutoDir = 3;
                                        return obj;
                                    }
                                    return obj;
                                }
                            }
                        }
                    }
                }
                // Next row of the block; both columns of a row share the same top edge nBy.
                nBy += gridSize[1];
            }
        }
        obj = null;
        return obj;
    }

    /**
     * Writes one layer value into a map cell: the layer's bits are cleared, then the new value,
     * cut to the mask, is shifted in. With mask 0xFF and shift 8, cell 0x1234 and value 0x56
     * become 0x5634. Returns false without writing for a layer outside 0..4, a zero mask or a cell
     * outside the map.
     */
    boolean setLayerData(int x, int y, int layer, int newData) {
        boolean changed = false;
        if (layer < 0 || layer > 4) {
            return changed;
        }
        int mask = nMask[layer];
        if (mask == 0) {
            return changed;
        }
        int nb = mapInfo[layer + 1];
        if (x < 0 || y < 0 || y >= nMapData.length || x >= nMapData[y].length) {
            return changed;
        }
        nMapData[y][x] &= ~(mask << nb);
        nMapData[y][x] |= (newData & mask) << nb;
        changed = true;
        return changed;
    }

    /**
     * Reads one layer value with the same shift and mask as setLayerData; an out-of-range layer, a
     * zero mask or a cell outside the map gives 0, the same as a stored 0.
     */
    int getLayerData(int x, int y, int l) {
        int i = 0;
        if (l < 0 || l > 4) {
            return i;
        }
        int mask = nMask[l];
        if (mask == 0) {
            return i;
        }
        int nb = mapInfo[l + 1];
        if (x < 0 || y < 0 || y >= nMapData.length || x >= nMapData[y].length) {
            return i;
        }
        i = ((nMapData[y][x] >> nb) & mask);
        return i;
    }

    /**
     * Moves a point nMoveable units in direction nDir and converts the step through mapInfo[6] to
     * [9], divided by mapInfo[11]. The result lands in nWorkData[0] and [1] and the shared array
     * is returned, so the next call here, or to gridToPos or posToGrid without their own array,
     * overwrites it. With [6] = [8] = [11] = 16 and [7] = [9] = 0, direction 1 and 4 units give dx
     * 4 and dy 0.
     */
    short[] getNewPos(int px, int py, int nMoveable, int nDir) {
        int dx, dy, mx, my;
        mx = nMoveable * nDirXY[nDir][0];
        my = nMoveable * nDirXY[nDir][1];
        dx = mapInfo[6] * mx / mapInfo[11] + mapInfo[9] * my / mapInfo[11];
        dy = mapInfo[8] * my / mapInfo[11] + -mx * mapInfo[7] / mapInfo[11];
        nWorkData[0] = (short) (px + dx);
        nWorkData[1] = (short) (py + dy);
        return nWorkData;
    }
    /**
     * Shared scratch and camera data: [0] and [1] receive converted points, [2] to [5] the first
     * and end column and row to draw, [6] and [7] the camera offset added to map positions, [8]
     * and [9] the map's pixel width and height that bound the camera, and [10] and [11] the map
     * size in cells.
     */
    protected short[] nWorkData;
    /**
     * Object id lists; row 1 holds the map's objects, which the object layer indexes from 1.
     */
    protected short[][] nObjItem;
    protected short[] nWorkClip;
    protected short[] nUiWorkClip;
    /**
     * One status array per map index, created on the first visit; getSetNPCStatus reads and writes
     * it.
     */
    protected byte[][] nNPCStatus;
    /**
     * Every object of the current map, whether or not it is drawn.
     */
    protected Vector npcs;
    /**
     * On-screen objects with frames, kept in ascending getInsertY order by insert.
     */
    protected Vector drawObjs;
    public String[] StrWords;
    protected byte[][] nTitle;
    protected byte[] nTitleLevel;

    /**
     * Converts a cell to the pixel centre of its tile, writing into pos or, when pos is null, into
     * nWorkData. x grows with both coordinates through mapInfo[6] and [9], and y through
     * mapInfo[8] and the column counted from the right edge. With [6] = [8] = 16, [7] = [9] = 0
     * and 16 by 16 tiles, cell (2, 3) gives (40, 56).
     */
    short[] gridToPos(int gx, int gy, short[] pos) {
        if (pos == null) {
            pos = nWorkData;
        }
        pos[0] = (short) (mapInfo[6] * gx + mapInfo[9] * gy);
        pos[1] = (short) (mapInfo[8] * gy + mapInfo[7] * (nWorkData[10] - gx - 1));
        // Kind 5 maps shift every x by a further half tile.
        if (mapInfo[0] == 5) {
            if ((gy % 2) == 0) {
            } else {
            }
            pos[0] += mapInfo[10] >> 1;
        }
        pos[0] += (mapInfo[10] >> 1);
        pos[1] += (mapInfo[11] >> 1);
        return pos;
    }

    /**
     * Inverts gridToPos without its half-tile centring. With bGrid true it returns cell indexes,
     * and -1 where the numerator is negative; with bGrid false the numerator is first multiplied
     * by gridSize and negative results are kept. With the coefficients of the gridToPos example,
     * (40, 56) gives cell (2, 3), since 16 * 56 / 256 = 3 and 16 * 40 / 256 = 2.
     */
    short[] posToGrid(int px, int py, short[] pos, boolean bGrid) {
        int nTemp;
        if (pos == null) {
            pos = nWorkData;
        }
        nTemp = mapInfo[7] * px + mapInfo[6] * py - nWorkData[10] * mapInfo[7] * mapInfo[6];
        if (bGrid == false) {
            nTemp *= gridSize[1];
        }
        if ((nTemp < 0) && bGrid == true) {
            pos[1] = -1;
        } else {
            pos[1] = (short) (nTemp / (mapInfo[7] * mapInfo[9] + mapInfo[6] * mapInfo[8]));
        }
        // Kind 5 maps remove the extra half-tile x shift before the column is computed.
        if (mapInfo[0] == 5) {
            if ((pos[1] % 2) == 0) {
            } else {
            }
            px -= mapInfo[10] >> 1;
        }
        nTemp = mapInfo[8] * px - mapInfo[9] * py + mapInfo[9] * mapInfo[7] * nWorkData[10];
        if (bGrid == false) {
            nTemp *= gridSize[0];
        }
        if ((nTemp < 0) && bGrid == true) {
            pos[0] = -1;
        } else {
            pos[0] = (short) (nTemp / (mapInfo[6] * mapInfo[8] + mapInfo[9] * mapInfo[7]));
        }
        return pos;
    }

    /**
     * Scrolls the camera so (ix, iy), a cell when bGrid is set and a pixel otherwise, sits at the
     * clip centre, clamped so nothing outside the map shows. With a clip from 0 to 240 and a map
     * 640 wide, x 50 gives 120 - 50 = 70, clamped to 0; x 600 gives -480, but 240 + 480 exceeds
     * 640, so the offset becomes 240 - 640 = -400. Returns true when the offset changed or bForce
     * is set.
     */
    boolean setCenter(int ix, int iy, boolean bGrid, boolean bForce) {
        boolean z = false;
        if (bGrid) {
            gridToPos(ix, iy, nWorkData);
            ix = nWorkData[0];
            iy = nWorkData[1];
        }
        int ox = nWorkData[6], oy = nWorkData[7];
        nWorkData[6] = (short) (((nWorkClip[2] + nWorkClip[0]) >> 1) - ix);
        if (nWorkData[6] > nWorkClip[0]) {
            nWorkData[6] = nWorkClip[0];
        }
        if (nWorkClip[2] - nWorkData[6] > nWorkData[8]) {
            nWorkData[6] = (short) (nWorkClip[2] - nWorkData[8]);
        }
        nWorkData[7] = (short) (((nWorkClip[3] + nWorkClip[1]) >> 1) - iy);
        if (nWorkData[7] > nWorkClip[1]) {
            nWorkData[7] = nWorkClip[1];
        }
        if (nWorkClip[3] - nWorkData[7] > nWorkData[9]) {
            nWorkData[7] = (short) (nWorkClip[3] - nWorkData[9]);
        }
        if (bForce == true || ox != nWorkData[6] || oy != nWorkData[7]) {
            // Kinds below 2 draw only the tiles under the clip, rounding the end column and row up
            // and clamping all four values to the map; other kinds draw the whole map.
            if (mapInfo[0] < 2) {
                nWorkData[2] = (short) ((nWorkClip[0] - nWorkData[6]) / mapInfo[10]);
                nWorkData[4] = (short) (((nWorkClip[2] - nWorkData[6] + mapInfo[10]) - 1) / mapInfo[10]);
                nWorkData[3] = (short) ((nWorkClip[1] - nWorkData[7]) / mapInfo[11]);
                nWorkData[5] = (short) (((nWorkClip[3] - nWorkData[7] + mapInfo[11]) - 1) / mapInfo[11]);
                if (nWorkData[2] < 0) {
                    nWorkData[2] = 0;
                }
                if (nWorkData[3] < 0) {
                    nWorkData[3] = 0;
                }
                if (nWorkData[5] > nWorkData[11]) {
                    nWorkData[5] = nWorkData[11];
                }
                if (nWorkData[4] > nWorkData[10]) {
                    nWorkData[4] = nWorkData[10];
                }
            } else {
                nWorkData[3] = nWorkData[2] = 0;
                nWorkData[4] = nWorkData[10];
                nWorkData[5] = nWorkData[11];
            }
            bUpdate |= 1;
            z = true;
        }
        return z;
    }

    /**
     * Adds obj to drawObjs only when it is on screen and has frames, keeping ascending getInsertY
     * order by binary search. For keys 10, 20, 30 a key of 25 goes between 20 and 30, a key up to
     * 10 goes first and a key of 30 or more goes last. Returns whether the object was added.
     */
    public boolean insert(XObj obj) {
        boolean inserted;
        if (obj.isOnScreen(nWorkClip) && obj.nDrawPos != null) {
            if (drawObjs.size() == 0) {
                drawObjs.addElement(obj);
            } else {
                int py = obj.getInsertY(mapInfo[0]);
                int bi = 0;
                int ei = drawObjs.size() - 1;
                int mi = (bi + ei) / 2;
                int py0;
                if (py <= ((XObj) drawObjs.elementAt(bi)).getInsertY(mapInfo[0])) {
                    drawObjs.insertElementAt(obj, bi);
                } else if (py < ((XObj) drawObjs.elementAt(ei)).getInsertY(mapInfo[0])) {
                    while (ei - bi > 1) {
                        py0 = ((XObj) drawObjs.elementAt(mi)).getInsertY(mapInfo[0]);
                        if (py == py0) {
                            bi = mi;
                            break;
                        }
                        if (py > py0) {
                            bi = mi;
                        } else {
                            ei = mi;
                        }
                        mi = (bi + ei) / 2;
                    }
                    drawObjs.insertElementAt(obj, bi + 1);
                } else {
                    drawObjs.insertElementAt(obj, ei + 1);
                }
            }
            inserted = true;
        } else {
            inserted = false;
        }
        return inserted;
    }

    /**
     * Runs each NPC that has frames; the first one whose run returns true ends the loop, so later
     * NPCs wait for the next frame.
     */
    public void runNPC(int nKey, int nPoint) {
        for (int i = 0; i < npcs.size(); i++) {
            if (((XObj) npcs.elementAt(i)).nDrawPos != null) {
                if (((XObj) npcs.elementAt(i)).run(nKey, nPoint)) {
                    break;
                }
            }
        }
    }

    /**
     * Only pooled Magic objects whose nPos[3] is not -1 are active and run.
     */
    public void runMagic() {
        for (int i = 0; i < gamesData.magics.size(); i++) {
            if (((Magic) gamesData.magics.elementAt(i)).nPos[3] != -1) {
                ((Magic) gamesData.magics.elementAt(i)).run();
            }
        }
    }

    /**
     * Advances one frame and returns true only while the game is over. GS_INFO and a player run
     * that returns true end the frame early, skipping the bUpdate work at the end.
     */
    boolean run(int nKey, int nPoint) {
        if (bOver) {
            return true;
        }
        nGameStatus[0]++;
        int ns = getSetStatus(0, 0, false);
        if (bHide) {
            bHide = false;
            disp.clearKey();
        }
        switch (ns) {
            // The first three cases fall through: a first visit fires the load triggers, GS_GOMAP
            // fires the create triggers of the system and of every NPC with frames and asks for a
            // full rebuild, and all three end in GS_FIGHTGUT, which queues trigger 1 on the next
            // frame.
            case GS_LOADMAP:
                gameshare.triggerSystem(GameShare.TRI_LOAD, true);
                gameshare.triggerSystem(GameShare.TRI_LOAD, false);
            case GS_GOMAP:
                gameshare.triggerSystem(GameShare.TRI_CREATE, true);
                for (int j = 0; j < npcs.size(); j++) {
                    if (((XObj) npcs.elementAt(j)).nDrawPos != null) {
                        ((XObj) npcs.elementAt(j)).runTrigger(GameShare.TRI_CREATE);
                    }
                }
                bUpdate |= 3;
            case GS_LOADGAME:
                getSetStatus(0, Games.GS_FIGHTGUT, true);
                break;
            case GS_RUN:
                // Six skill timers and the effect timers count down one per frame and stop at 0;
                // ComboTime running out also resets Combo.
                for (int j = 0; j < 6; j++) {
                    if (player.SkillTimer[j] > 0) {
                        player.SkillTimer[j]--;
                        if (player.SkillTimer[j] <= 0) {
                            player.SkillTimer[j] = 0;
                        }
                    }
                }
                if (player.drawJZXtime > 0) {
                    player.drawJZXtime--;
                    if (player.drawJZXtime <= 0) {
                        player.drawJZXtime = 0;
                    }
                }
                if (player.ComboTime > 0) {
                    player.ComboTime--;
                    if (player.ComboTime <= 0) {
                        player.ComboTime = 0;
                        player.Combo = 0;
                    }
                }
                if (player.unHitTime > 0) {
                    player.unHitTime--;
                    if (player.unHitTime <= 0) {
                        player.unHitTime = 0;
                    }
                }
                if (player.GeDangTime > 0) {
                    player.GeDangTime--;
                    if (player.GeDangTime <= 0) {
                        player.GeDangTime = 0;
                    }
                }
                if (player.addAttackTime > 0) {
                    player.addAttackTime--;
                    if (player.addAttackTime <= 0) {
                        player.addAttackTime = 0;
                    }
                }
                if (player.addIntTime > 0) {
                    player.addIntTime--;
                    if (player.addIntTime <= 0) {
                        player.addIntTime = 0;
                    }
                }
                if (player.addDefenseTime > 0) {
                    player.addDefenseTime--;
                    if (player.addDefenseTime <= 0) {
                        player.addDefenseTime = 0;
                    }
                }

                // 判断是否喝药
                if (player.nIntData[0] < (player.nIntData[1] * AutoDrink[0] / 100)) {
                    // Below AutoDrink[0] percent of nIntData[1], for example below 200 of 400 at
                    // 50, a value of 0 or less starts the death action once, guarded by the static
                    // XPlayer.death; otherwise the first filled slot among 3, 2, 1 and 0 is used
                    // and its count lowered by one.
                    if (player.nIntData[0] <= 0 && !XPlayer.death) {
                        player.nByteData[78 - 32] = 7;
                        XPlayer.death = true;
                        player.setAction(player.nByteData[9], player.nByteData[11], XObj.NPC_DEATH);
                    } else if (!XPlayer.death) {
                        if (player.nArrayGoods[3][2] > 0) {
                            player.usedItem(3);
                            gamesData.GoodsCounter(3, 8, -1, false);
                            player.nArrayGoods[3][2]--;
                        }
                        else if (player.nArrayGoods[2][2] > 0) {
                            player.usedItem(2);
                            gamesData.GoodsCounter(2, 8, -1, false);
                            player.nArrayGoods[2][2]--;
                        }
                        else if (player.nArrayGoods[1][2] > 0) {
                            player.usedItem(1);
                            gamesData.GoodsCounter(1, 8, -1, false);
                            player.nArrayGoods[1][2]--;
                        }
                        else if (player.nArrayGoods[0][2] > 0) {
                            player.usedItem(0);
                            gamesData.GoodsCounter(0, 8, -1, false);
                            player.nArrayGoods[0][2]--;
                        }
                    }
                }
                // The same for nShortData[4] against AutoDrink[1] percent of nShortData[6], trying
                // slots 7, 6, 5 and 4, with no death check.
                if (player.nShortData[4] < (player.nShortData[6] * AutoDrink[1] / 100)) {
                    if (player.nArrayGoods[7][2] > 0) {
                        player.usedItem(7);
                        gamesData.GoodsCounter(7, 8, -1, false);
                        player.nArrayGoods[7][2]--;
                    }
                    else if (player.nArrayGoods[6][2] > 0) {
                        player.usedItem(6);
                        gamesData.GoodsCounter(6, 8, -1, false);
                        player.nArrayGoods[6][2]--;
                    }
                    else if (player.nArrayGoods[5][2] > 0) {
                        player.usedItem(5);
                        gamesData.GoodsCounter(5, 8, -1, false);
                        player.nArrayGoods[5][2]--;
                    }
                    else if (player.nArrayGoods[4][2] > 0) {
                        player.usedItem(4);
                        gamesData.GoodsCounter(4, 8, -1, false);
                        player.nArrayGoods[4][2]--;
                    }
                }

                // When the player's run returns true the frame stops here, before NPCs, magic,
                // weather and the camera are updated.
                if (player.run(nKey, nPoint)) {
                    return false;
                }
                runNPC(nKey, 0);
                runMagic();

                // The weather type is worked out again from the map every frame; on map 36 the
                // roll at load time only decided whether particles exist.
                if (snow != null) {
                    int weatherType = 0;
                    if ((TollGate >= 21 && TollGate <= 25) || (TollGate == 36)) {
                        // 寒冬
                        weatherType = 2;
                    }
                    if (TollGate == 02 || TollGate == 03 || TollGate == 52 || TollGate == 53) {
                        weatherType = 3;  //落雨
                    }

                    for (int i = 0; i < snow.length; i++) {
                        snow[i].run(weatherType);
                    }
                }

                // The camera follows the player unless ScreenCenter is set; TRIGGER_开始移动 and
                // ChangeTheMap clear it.
                if (ScreenCenter == false) {
                    bufferMap.PlayerCenter(player);
                }
                break;
            case GS_INFO:
                return false;
            case GS_NPCSTATUS:
                // Panel statuses share one pattern: on the first frame the panel is created and
                // GameUI.nDrawClass set to the index draw uses for it, then each frame forwards
                // the key to the panel.
                if (nother.size() == 0) {
                    GameUI.nDrawClass = 0;
                    NpcStatus XnpcStatus = new NpcStatus(this);
                    nother.addElement(XnpcStatus);
                }
                ((NpcStatus) nother.elementAt(0)).doKey(nKey, ns, nPoint);
                break;
            case GS_NPCGOODS:
                if (nother.size() == 0) {
                    GameUI.nDrawClass = 1;
                    NpcGoods XnpcGoods = new NpcGoods(this);
                    nother.addElement(XnpcGoods);
                }
                ((NpcGoods) nother.elementAt(0)).doKey(nKey, ns, nPoint);
                break;
            case GS_NPCSKILL:
                if (nother.size() == 0) {
                    GameUI.nDrawClass = 2;
                    NpcSkill XnpcSkill = new NpcSkill(this);
                    nother.addElement(XnpcSkill);
                }
                ((NpcSkill) nother.elementAt(0)).doKey(nKey, ns, nPoint);
                break;
            case GS_NPCCOMBINING:
                if (nother.size() == 0) {
                    GameUI.nDrawClass = 3;
                    NpcCombining XnpcCombining = new NpcCombining(this);
                    nother.addElement(XnpcCombining);
                }
                ((NpcCombining) nother.elementAt(0)).doKey(nKey, ns, nPoint);
                break;
            case GS_NPCMAP:
                if (nother.size() == 0) {
                    GameUI.nDrawClass = 4;
                    NpcMap XnpcMap = new NpcMap(this);
                    nother.addElement(XnpcMap);
                }
                ((NpcMap) nother.elementAt(0)).doKey(nKey, ns, nPoint);
                break;
            case GS_NPCTASK:
                if (nother.size() == 0) {
                    GameUI.nDrawClass = 5;
                    NpcTask XnpcTask = new NpcTask(this);
                    nother.addElement(XnpcTask);
                }
                ((NpcTask) nother.elementAt(0)).doKey(nKey, ns, nPoint);
                break;
            case GS_NPCSYSTEM:
                if (nother.size() == 0) {
                    GameUI.nDrawClass = 6;
                    NpcSystem XnpcSystem = new NpcSystem(this);
                    nother.addElement(XnpcSystem);
                }
                ((NpcSystem) nother.elementAt(0)).doKey(nKey, ns, nPoint);
                break;
            case GS_NPCSMS:
                if (nother.size() == 0) {
                    GameUI.nDrawClass = 7;
                    NpcSMS XnpcSMS = new NpcSMS(this);
                    nother.addElement(XnpcSMS);
                }
                ((NpcSMS) nother.elementAt(0)).doKey(nKey, ns, nPoint);
                break;
            case GS_FIGHTGUT:
                // Queues trigger 1 with the TRI_DINGZHI0 event and the current map's status for
                // object 1, records GS_RUN as the status to restore and switches to GS_TRIGGER.
                GameShare data = new GameShare(1, GameShare.TRI_DINGZHI0, getSetNPCStatus(-1, 1, 0, false), null);
                triggerVector.addElement(data);
                disp.nSaveStatus = GS_RUN;
                getSetStatus(0, GS_TRIGGER, true);
                break;
            case GS_NPCSHOPPING:
                if (nother.size() == 0) {
                    GameUI.nDrawClass = 8;
                    NpcShopping XnpcShopping = new NpcShopping(this);
                    nother.addElement(XnpcShopping);
                }
                ((NpcShopping) nother.elementAt(0)).doKey(nKey, ns, nPoint);
                break;
            case GS_TRIGGER:
                GameShare triggerData = null;
                // Only the top of the stack runs; this method never removes records, and an empty
                // stack restores disp.nSaveStatus.
                if (triggerVector.size() > 0) {
                    triggerData = (GameShare) triggerVector.elementAt(triggerVector.size() - 1);
                }
                if (triggerData == null) {
                    getSetStatus(0, disp.nSaveStatus, true);
                    break;
                }
                switch (triggerData.runTriggerStatus) {
                    case TRIGGER_普通:
                        gameshare.trigger(triggerData);
                        break;
                    // Ask and custom results push a child record for the same trigger id with the
                    // matching event; the parent is set back to TRIGGER_普通 and stepped past the
                    // waiting command, so it continues from the next one when it is on top again.
                    case TRIGGER_询问确定:
                        data = new GameShare(triggerData.triggerId, GameShare.TRI_ASKYES, triggerData.triggerStatus, triggerData.obj);
                        triggerVector.addElement(data);
                        triggerData.runTriggerStatus = TRIGGER_普通;
                        triggerData.startTriggerId++;
                        break;
                    case TRIGGER_询问否定:
                        data = new GameShare(triggerData.triggerId, GameShare.TRI_ASKNO, triggerData.triggerStatus, triggerData.obj);
                        triggerVector.addElement(data);
                        triggerData.runTriggerStatus = TRIGGER_普通;
                        triggerData.startTriggerId++;
                        break;
                    case TRIGGER_定制触发1:
                        data = new GameShare(triggerData.triggerId, GameShare.TRI_DINGZHI1, triggerData.triggerStatus, triggerData.obj);
                        triggerVector.addElement(data);
                        triggerData.runTriggerStatus = TRIGGER_普通;
                        triggerData.startTriggerId++;
                        break;
                    case TRIGGER_定制触发2:
                        data = new GameShare(triggerData.triggerId, GameShare.TRI_DINGZHI2, triggerData.triggerStatus, triggerData.obj);
                        triggerVector.addElement(data);
                        triggerData.runTriggerStatus = TRIGGER_普通;
                        triggerData.startTriggerId++;
                        break;
                    case TRIGGER_多项选择:
                        // The SELECT word (still at startTriggerId) names a text, bits 15..19 as an
                        // ASK's: its first line is the question, each further line an option. The
                        // chosen option (1, 2, ...) is the status of a TRI_SELECT child, so each
                        // option runs its own group; a cancel runs group 0 only.
                        String[] strSel = MainDisp.splitString(strItemInfo[triggerData.triggerId][nItemInfo[triggerData.triggerId][triggerData.startTriggerId] >> 15 & 31], '\n');
                        // The first line of the text is the question, and only the lines after it
                        // are offered as options.
                        String[] strSelOpt = new String[strSel.length - 1];
                        System.arraycopy(strSel, 1, strSelOpt, 0, strSelOpt.length);
                        data = new GameShare(triggerData.triggerId, GameShare.TRI_SELECT, Dialog.getInstance(this).select(strSel[0], strSelOpt) + 1, triggerData.obj);
                        triggerVector.addElement(data);
                        triggerData.runTriggerStatus = TRIGGER_普通;
                        triggerData.startTriggerId++;
                        break;
                    case TRIGGER_拉黑:
                        // A repaint stays pending while this waits; with cntBswitch on the step
                        // ends once cntBlackVaule reaches 40 and cntShow is off, and with it off
                        // once the value is back at 0.
                        bUpdate |= 1;
                        if (bufferMap.cntBswitch) {
                            if (bufferMap.cntBlackVaule >= 40 && bufferMap.cntShow == false) {
                                triggerData.runTriggerStatus = TRIGGER_普通;
                                triggerData.startTriggerId++;
                            }
                        } else {
                            if (bufferMap.cntBlackVaule == 0) {
                                triggerData.runTriggerStatus = TRIGGER_普通;
                                triggerData.startTriggerId++;
                            }
                        }
                        break;
                    case TRIGGER_移屏:
                        // Waits until runMoveScreen reports that the camera has reached nMoveX,
                        // nMoveY, moving at step 8.
                        if (gameshare.runMoveScreen(nTurn, nTurnY, nMoveX, nMoveY, 8)) {
                            bActivity = false;
                            triggerData.runTriggerStatus = TRIGGER_普通;
                            triggerData.startTriggerId++;
                        }
                        break;
                    case TRIGGER_对话:
                        boolean moveScreen = false;
                        // The text is split again every frame, so prefixes stripped below are
                        // parsed anew each time the same line is still waiting.
                        String[] strMsg = MainDisp.splitString(strItemInfo[triggerData.triggerId][wordId], '\n');
                        int length = strMsg.length;
                        switch (wordType) {
                            case 1:
                            case 2:
                                if (jumpDialog && wordType == 1) {
                                    break;
                                }
                                short[] idMsg = null;
                                // Lines of style 1 and 2 may start with '@' or '^'. After '@'
                                // three single digits follow: expression id, head type and face
                                // frame; a frame above 0 is taken 1-based from the first object of
                                // speed class 51, or from the first listed object when none has
                                // that class. '$' then names the camera target, 1 for the player
                                // or NPCs with that nByteData[13], in two digits or one when two
                                // do not parse, and text before the first ':' becomes the speaker
                                // name.
                                char c = strMsg[wordCount].charAt(0);
                                int BiaoQingID = 0;
                                if (c != '@' && c != '^') {
                                    break;
                                }
                                strMsg[wordCount] = strMsg[wordCount].substring(1);
                                if (c == '@') {
                                    BiaoQingID = Integer.parseInt(strMsg[wordCount].substring(0, 1));
                                    strMsg[wordCount] = strMsg[wordCount].substring(1);  // 取得表情ID
                                    int NpcID = Integer.parseInt(strMsg[wordCount].substring(0, 1));
                                    strMsg[wordCount] = strMsg[wordCount].substring(1);  // 取得人物ID
                                    int nTempFace = Integer.parseInt(strMsg[wordCount].substring(0, 1));
                                    Dialog.getInstance(this).imgHeadType = (byte) NpcID;
                                    strMsg[wordCount] = strMsg[wordCount].substring(1);  // 扩展ID
                                    int nFaceID = 0;
                                    if (nTempFace > 0) {
                                        for (int ik = 0; ik < nObjItem[1].length; ik++) {
                                            int idObj = nObjItem[1][ik];
                                            if (((disp.nObjSpeed[idObj] >> 4) & 63) == 51) {	//脸
                                                nFaceID = ik;
                                                break;
                                            }
                                        }
                                        idMsg = disp.nObjPos[nObjItem[1][nFaceID]][nTempFace - 1];
                                    }
                                }
                                int ab; //如果第一个是"$"就移屏
                                // For example "@210$03Guard:Hello" gives expression 2, head type
                                // 1, no face, the camera moving to the NPC numbered 3, the name
                                // Guard and the text Hello.
                                if (strMsg[wordCount].charAt(0) == '$') {
                                    strMsg[wordCount] = strMsg[wordCount].substring(1);
                                    byte nwho;
                                    String s = strMsg[wordCount].substring(0, 2);
                                    try {
                                        nwho = (byte) Integer.parseInt(s);
                                        strMsg[wordCount] = strMsg[wordCount].substring(2);
                                    } catch (Exception e) {
                                        nwho = (byte) Integer.parseInt(strMsg[wordCount].substring(0, 1));
                                        strMsg[wordCount] = strMsg[wordCount].substring(1);
                                    }
                                    if (nwho == 1) {
                                        if (gameshare.runMoveScreen(nTurn, nTurnY, player.nShortData[0], player.nShortData[1], 8)) {
                                            moveScreen = true;
                                        }
                                        if (BiaoQingID > 0) {
                                            player.biaoQingId = (byte) BiaoQingID;
                                        }
                                    } else {
                                        for (ab = 0; ab < npcs.size(); ab++) {
                                            XObj oSel = (XObj) npcs.elementAt(ab);
                                            if (nwho != 0 && oSel.nByteData[13] == nwho) {
                                                if (gameshare.runMoveScreen(nTurn, nTurnY, oSel.nShortData[0], oSel.nShortData[1], 8)) {
                                                    moveScreen = true;
                                                }
                                                if (BiaoQingID > 0) // 控制对话框中的表情
                                                {
                                                    oSel.biaoQingId = (byte) BiaoQingID;
                                                }
                                            }
                                        }
                                    }
                                }
                                for (ab = 0; ab < strMsg[wordCount].length(); ab++) //第一个冒号之前为说话者名字
                                {
                                    if (strMsg[wordCount].charAt(ab) == ':') {
                                        Dialog.getInstance(this).nName = strMsg[wordCount].substring(0, ab);
                                        strMsg[wordCount] = strMsg[wordCount].substring(ab + 1);
                                        break;
                                    }
                                }

                                isDialog = true;
                                // Style 1 shows the line only once the camera has arrived; until
                                // then nothing is shown, the line does not advance and it is tried
                                // again next frame.
                                if (moveScreen == false && wordType == 1) {
                                    break;
                                }
                                Dialog.getInstance(this).alert(strMsg[wordCount], idMsg, wordType);
                                break;
                            case 3:
                                Dialog.getInstance(this).alert(strMsg[wordCount], null, 4);
                                break;
                            case 4:
                                Dialog.getInstance(this).alert(strMsg[wordCount], null, 5);
                                break;
                            case 5:
                                Dialog.getInstance(this).alert(strMsg[wordCount], null, 6);
                                break;
                        }

                        // A line counts as done when the camera arrived, when the style is not 1,
                        // or when jumpDialog skips it; after the last line jumpDialog is cleared
                        // and the trigger steps on.
                        if (moveScreen || wordType != 1 || jumpDialog) {
                            wordCount++;
                        }
                        if (wordCount >= length) {
                            jumpDialog = false;
                            triggerData.runTriggerStatus = TRIGGER_普通;
                            triggerData.startTriggerId++;
                        }
                        break;
                    case TRIGGER_延迟:
                        // countTime is only raised here, while runDynamic keeps dynamic objects
                        // moving during the wait.
                        if (countTime < delayTime) {
                            countTime++;
                            gameshare.runDynamic(true, true);
                        } else {
                            triggerData.runTriggerStatus = TRIGGER_普通;
                            triggerData.startTriggerId++;
                        }
                        break;
                    case TRIGGER_开始移动:
                        // When the moves finish, NPCs and the player stop being held centred,
                        // flying ends, drawObjs is rebuilt and the camera goes back to following
                        // the player.
                        if (gameshare.startMove()) {
                            for (int ab = 0; ab < npcs.size(); ab++) {
                                XObj oTem = (XObj) npcs.elementAt(ab);
                                if (oTem.nDrawPos != null) {
                                    oTem.center = false;
                                }
                            }
                            player.center = false;
                            player.isfly = false;
                            bUpdate |= 2;
                            ScreenCenter = false;
                            bActivity = false;
                            triggerData.runTriggerStatus = TRIGGER_普通;
                            triggerData.startTriggerId++;
                        }
                        break;
                    case TRIGGER_播放动作:
                        // When the action finishes, the activity flags and the nKeepAction flag of
                        // the field obj are cleared.
                        if (gameshare.doAction()) {
                            inActivity = false;
                            bActivity = false;
                            obj.nKeepAction = false;
                            triggerData.runTriggerStatus = TRIGGER_普通;
                            triggerData.startTriggerId++;
                        }
                        break;
                    case TRIGGER_接任务:
                        // While nTaskType is set, the task panel gets this frame's key with an
                        // extra argument 1 and the thread sleeps 100 ms; once it is -1 the record
                        // moves to TRIGGER_接任务2 without stepping.
                        if (nTaskType != -1) {
                            nGameStatus[0]++;
                            if (nother.size() > 0) {
                                ((NpcTask) nother.elementAt(0)).doKey(nKey, Games.GS_NPCTASK, nPoint, 1);
                            }
                            disp.sleep(100);
                        } else {
                            triggerData.runTriggerStatus = TRIGGER_接任务2;
                        }
                        break;
                    case TRIGGER_接任务2:
                        // The map panel is handled the same way while nTaskMap is set. Afterwards
                        // a saved task in state 1 has its progress counted: kind 1 from the stack
                        // count at nGoodsOffset plus the item id, kind 3 from bag and body slots,
                        // and any other kind as 0; Fin_GameTask may then mark it done.
                        if (nTaskMap != -1) {
                            nGameStatus[0]++;
                            GameUI.nDrawClass = 4;
                            if (nother.size() > 0) {
                                ((NpcMap) nother.elementAt(0)).doKey(nKey, Games.GS_NPCMAP, nPoint, 1);
                            }
                            disp.sleep(100);
                        } else {
                            if (nGameTask[saveTaskId][0] == 1) {
                                if (nGameTask[saveTaskId][1] == 1) {
                                    nGameTask[saveTaskId][4] = ItemAmount(nGameTask[saveTaskId][2] + player.nGoodsOffset, false, false);
                                    Fin_GameTask(saveTaskId);
                                } else if (nGameTask[saveTaskId][1] == 3) {
                                    nGameTask[saveTaskId][4] = ItemAmount(nGameTask[saveTaskId][2], true, true);
                                    Fin_GameTask(saveTaskId);
                                } else {
                                    nGameTask[saveTaskId][4] = 0;
                                }
                            }
                            disp.nSaveStatus = GS_RUN;
                            triggerData.runTriggerStatus = TRIGGER_普通;
                            triggerData.startTriggerId++;
                        }
                        break;
                }
                break;
        }
        // Bit 2 rebuilds the sorted draw list from the player and every NPC, and insert leaves out
        // those that are off screen.
        if (bUpdate != 0) {
            if ((bUpdate & 2) != 0) {
                drawObjs.removeAllElements();
                insert(player);
                for (int i = 0; i < npcs.size(); i++) {
                    insert((XObj) npcs.elementAt(i));
                }
            }
            // nGoodsWord holds pairs whose second element is an int array; while pairs remain a
            // repaint stays pending. [0] drops 2 per frame until it reaches decHeight - 80, when
            // the pair is removed, and below decHeight - 60 [1] follows it. With decHeight 320,
            // [0] = 252 becomes 250 and gives [1] = 10 * 255 / 30 + 140 = 225.
            int C_height = MainDisp.decHeight - 30 - 50;
            for (int i = 0; i < player.nGoodsWord.size() / 2; i++) {

                bUpdate |= 1;
                int[] C_Temp = (int[]) player.nGoodsWord.elementAt(i * 2 + 1);
                if (C_Temp[0] > C_height) {
                    C_Temp[0] -= 2;
                    if (C_Temp[0] < MainDisp.decHeight - 60) {
                        C_Temp[1] = (C_Temp[0] - C_height) * 255 / 30 + 140;
                    }
                } else {
                    player.nGoodsWord.removeElementAt(i * 2);
                    player.nGoodsWord.removeElementAt(i * 2);
                }
            }
        }

        return false;
    }

    /**
     * True in every status except GS_RUN.
     */
    protected boolean isMenuHide() {
        int destId = getSetStatus(0, 0, false);
        if (destId != GS_RUN) {
            return true;
        }
        return false;
    }

    /**
     * Clears the map statuses so every map counts as a first visit, sets GS_FIGHTGUT, replaces
     * gameshare and gamesData, creates the player and fires the load trigger, and then fills the
     * task table, counters, titles and goods table before reloading trigger resources.
     */
    boolean newGame() {
        int i;
        for (i = 0; i < nNPCStatus.length; i++) {
            nNPCStatus[i] = null;
        }
        for (i = 0; i < nGameStatus.length; i++) {
            nGameStatus[i] = 0;
        }
        bOver = false;
        getSetStatus(0, Games.GS_FIGHTGUT, true);
        Fin_AllRest();
        player = new XPlayer(this);
        gameshare.triggerSystem(GameShare.TRI_LOAD, false);
        player.superReset();
        GameUI.nUILayer = 1;
        for (i = 0; i < nGameTask.length; i++) {
            nGameTask[i][0] = 0;
            // Each task slot takes columns 1 to 3 from the nTaskData record whose column 0 equals
            // its index; a slot with no such record keeps state 0 and its other bytes.
            for (int j = 0; j <= disp.nTaskData.size() / 2 - 2; j++) {
                int nID = disp.vecGetSetData(disp.nTaskData, j, 0, 0, null, false);
                if (nID == i) {
                    nGameTask[i][0] = 0;
                    nGameTask[i][1] = (byte) disp.vecGetSetData(disp.nTaskData, j, 1, 0, null, false);
                    nGameTask[i][2] = (byte) disp.vecGetSetData(disp.nTaskData, j, 2, 0, null, false);
                    nGameTask[i][3] = (byte) disp.vecGetSetData(disp.nTaskData, j, 3, 0, null, false);
                    nGameTask[i][4] = 0;
                }
            }
        }
        for (i = 0; i < disp.nSMSData.length; i++) {
            disp.nSMSData[i] = 0;
        }
        killEnemy = 0;
        killOrc = 0;
        killChuanShuo = 0;
        killBandit = 0;
        useItemTime = 0;
        int j;
        for (i = 0; i < 8; i++) {
            nTitleLevel[i] = 0;	//称号的级别，级别0即为未达成，从1开始
            for (j = 0; j < 2; j++) {
                nTitle[i][j] = 0;	//第一个表示是否达成，0-否，1-是，第二个：0-表示额外加的值，1-表示颜色
            }
        }
        // Each nCompountData entry is a '|'-separated string of a type, an id and a third number;
        // type 1 adds column 1 of nFurnishmentData for that id, type 2 column 2 of nItemData, and
        // type 0 leaves the row's other entries alone. For "1|5|3" the row becomes 1, 5, 3 and
        // column 1 of record 5.
        for (i = 0; i < player.nGoodsOff.length; i++) {
            String[] temp = new String[]{""};
            disp.vecGetSetData(disp.nCompountData, i, 0, 0, temp, false);
            player.nGoodsOff[i][0] = (short) Integer.parseInt(MainDisp.splitString(temp[0], '|')[0]);
            if (player.nGoodsOff[i][0] != 0) {
                player.nGoodsOff[i][1] = (short) Integer.parseInt(MainDisp.splitString(temp[0], '|')[1]);
                player.nGoodsOff[i][2] = (short) Integer.parseInt(MainDisp.splitString(temp[0], '|')[2]);
                if (player.nGoodsOff[i][0] == 1) {
                    player.nGoodsOff[i][3] = (short) disp.vecGetSetData(disp.nFurnishmentData, player.nGoodsOff[i][1], 1, 0, null, false);
                } else if (player.nGoodsOff[i][0] == 2) {
                    player.nGoodsOff[i][3] = (short) disp.vecGetSetData(disp.nItemData, player.nGoodsOff[i][1], 2, 0, null, false);
                }
            }
        }
        player.TryFlyTime = 10;
        player.nDrawUI = true;
        disp.resLoadTri(true);
        return true;
    }

    /**
     * Replaces the trigger engine and the data holder and resets the three nCG counters.
     */
    void Fin_AllRest() {
        gameshare = new GameShare(this);
        gamesData = new GamesData(this);
        nCGcurrent = 0;
        nCGFont = 0;
        nCGFrame = 0;
    }

    /**
     * Closes any open panel and clears the per-map combat, camera and task-count flags; loadMap
     * calls it for every new map.
     */
    void ChangeTheMap() {
        nother.removeAllElements();
        GameUI.nDrawClass = -1;
        player.nHurtUi = 0;
        nDrawHurtUI = false;
        nCritical = false;
        ScreenCenter = false;
        bActivity = false;
        nTaskCount = 0;
    }

    /**
     * Asks first and does nothing on a no. On yes the map, buffer, dialog and player are released,
     * so newGame must create a new player before loadMap or another frame in GS_RUN.
     */
    boolean quitGame() {
        boolean result = false;
        if (Dialog.getInstance(this).ask(disp.getString(6, -1), 0)) {
            disp.freeMap(this);
            if (bufferMap != null) {
                bufferMap = null;
            }
            Dialog.getInstance(this).freeDialog();
            player = null;
            disp.Fin_freeData();
            System.gc();
            result = true;
        }

        return result;
    }

    /**
     * Returns a value from 0 to nv - 1, or 0 when nv is not positive; getRand(100) < 30 holds for
     * 30 of the 100 possible values.
     */
    protected int getRand(int nv) {
        int ir = Math.abs(rand.nextInt());
        if (nv > 0) {
            ir %= nv;
        } else {
            ir = 0;
        }
        return ir;
    }

    /**
     * Paints nothing while bHide is set. Otherwise the map comes first, then dropped goods,
     * weather, the player's UI and an overlay while drawJZXtime runs, and last the open panel;
     * with no panel all bUpdate bits are cleared, so draw has to follow run each frame for the
     * flags to take effect.
     */
    void draw(Graphics g) {
        if (bHide) {
            return;
        }
        if (inUI == false && bufferMap != null) {
            bufferMap.runVibrate(g);
            // A white or black screen replaces the buffered map for that frame.
            if (bufferMap.runWhiteScreen(g) || bufferMap.runBlackScreen(g)) {
            } else {
                bufferMap.drawBuffer(g);
            }
            int iconID;
            for (int i = 0; i < gamesData.downGoods.size(); i++) {
                short[] C_Goods = (short[]) gamesData.downGoods.elementAt(i);
                // Goods of type 4 use icon 20, type 5 the nItemData column 2 value minus one, and
                // other types the nFurnishmentData column 1 value minus one; each icon is drawn
                // after the camera offset, 8 pixels up and left of the drop point.
                if (C_Goods[3] == 4) {
                    iconID = 20;
                } else if (C_Goods[3] == 5) {
                    iconID = (byte) (disp.vecGetSetData(disp.nItemData, C_Goods[0], 2, 0, null, false) - 1);
                } else {
                    iconID = (byte) (disp.vecGetSetData(disp.nFurnishmentData, C_Goods[0], 1, 0, null, false) - 1);
                }
                disp.drawUI(g, disp.uiSTRole, C_Goods[1] + nWorkData[6] - 8, C_Goods[2] + nWorkData[7] - 8, 9, iconID, nWorkClip);
            }
            bufferMap.drawItem(g);
            if (bufferMap.cntWScreen > 0) {
                bufferMap.cntWScreen--;
            }
            if (bufferMap.cntVibrate > 0) {
                // While the vibration counter runs, the origin is moved by (-cntX, -cntY) before
                // the weather and the player UI are drawn.
                g.translate(-bufferMap.cntX, -bufferMap.cntY);
            }
            drawWeather(g);
            player.drawUI(g);

            if (player.drawJZXtime > 0) {
                disp.drawUI(g, disp.uiSTRole, MainDisp.decWidth / 2, MainDisp.decHeight / 2, 19, -1, null);
            }

            bufferMap.runPullBlackScreen(g);
        }
        if (GameUI.nDrawClass != -1) {
            if (nother != null && nother.size() != 0) {
                // inUI is cleared whenever a panel is drawn.
                inUI = false;
                switch (GameUI.nDrawClass) {
                    case 0:
                        ((NpcStatus) nother.elementAt(0)).drawUI(g, GameUI.nDrawClass);
                        break;
                    case 1:
                        ((NpcGoods) nother.elementAt(0)).drawUI(g, GameUI.nDrawClass);
                        break;
                    case 2:
                        ((NpcSkill) nother.elementAt(0)).drawUI(g, GameUI.nDrawClass);
                        break;
                    case 3:
                        ((NpcCombining) nother.elementAt(0)).drawUI(g, GameUI.nDrawClass);
                        break;
                    case 4:
                        ((NpcMap) nother.elementAt(0)).drawUI(g, GameUI.nDrawClass);
                        break;
                    case 5:
                        ((NpcTask) nother.elementAt(0)).drawUI(g, GameUI.nDrawClass);
                        break;
                    case 6:
                        ((NpcSystem) nother.elementAt(0)).drawUI(g, GameUI.nDrawClass);
                        break;
                    case 7:
                        ((NpcSMS) nother.elementAt(0)).drawUI(g, GameUI.nDrawClass);
                        break;
                    case 8:
                        ((NpcShopping) nother.elementAt(0)).drawUI(g, GameUI.nDrawClass);
                        break;
                }
            }
        } else {
            bUpdate = 0;
        }
    }

    /**
     * Skipped during a black screen; the type is worked out from the map the same way as in run.
     */
    void drawWeather(Graphics g) {
        if (snow == null || bufferMap.cntBlackScreen) {
            return;
        }
        int weatherType = 0;
        if ((TollGate >= 21 && TollGate <= 25) || (TollGate == 36)) {
            // 寒冬
            weatherType = 2;
        }
        if (TollGate == 02 || TollGate == 03 || TollGate == 52 || TollGate == 53) {
            weatherType = 3;
        }
        for (int i = 0; i < snow.length; i++) {
            snow[i].draw(g, weatherType);
        }
    }

    /**
     * Reads or writes the status byte of object id on map iMap, or on the current map from status
     * slot 2 when iMap is negative. A missing array or an id out of range returns 7, a write
     * returns 0, and a read returns the byte, which loadMap starts at 1.
     */
    byte getSetNPCStatus(int iMap, int id, int nValue, boolean bSet) {
        byte status = 7;
        int i;
        i = (iMap < 0) ? getSetStatus(2, 0, false) : iMap;
        byte[] ps = nNPCStatus[i];
        if (ps == null || id < 0 || id >= ps.length) {
            return status;
        }
        if (ps == null) {
            status = 0;
        } else if (bSet) {
            ps[id] = (byte) nValue;
            status = 0;
        } else {
            status = ps[id];
        }
        return status;
    }

    /**
     * Packs slots 0 to 3 as bytes of nGameStatus[1] and slots 4 and 5 as 16-bit halves of
     * nGameStatus[2]; Java reduces int shift counts modulo 32, so id 4 shifts by 64, which acts as
     * 0, and id 5 by 80, which acts as 16. Writes return 0, and nValue is ORed unmasked, so byte
     * slots need values in 0..255. Setting slot 2 to 7 clears bits 16 to 23 and ORs in 7 << 16.
     */
    public int getSetStatus(int id, int nValue, boolean bSet) {
        int nv = 0;
        if (bSet) {
            if (id < 4) {
                int i = id * 8;
                nGameStatus[1] &= ~(0xff << i);
                nGameStatus[1] |= nValue << i;
            } else {
                int i = id * 16;
                nGameStatus[2] &= ~(0xffff << i);
                nGameStatus[2] |= nValue << i;
            }
        } else {
            if (id < 4) {
                nv = (nGameStatus[1] >> (id * 8)) & 255;
            } else {
                nv = (nGameStatus[2] >> (id * 16)) & 65535;
            }
        }
        return nv;
    }

    /**
     * Clamps nv into min..max; minmax(15, 0, 10) is 10 and minmax(-3, 0, 10) is 0.
     */
    int minmax(int nv, int min, int max) {
        if (nv < min) {
            nv = min;
        }
        return (nv > max) ? max : nv;
    }

    /**
     * With bp false returns the stack count nArrayGoods[ns][2]. With bp true counts bag entries
     * whose id is ns and, when body is set, adds one if any of the six body words nShortData[15]
     * to [20] holds ns + 1, since those store ids 1-based.
     */
    byte ItemAmount(int ns, boolean bp, boolean body) {
        byte Amount = 0;
        if (bp) {
            int i;
            for (i = 0; i < player.nGoods.size(); i++) {
                if (ns == ((short[]) player.nGoods.elementAt(i))[0]) {
                    Amount++;
                }

            }
            if (body) {
                for (i = 0; i < 6; i++) {
                    if (ns == player.nShortData[i + 15] - 1) {
                        Amount++;
                        break;
                    }

                }
            }

        } else {
            Amount = (byte) player.nArrayGoods[ns][2];
        }
        return Amount;
    }

    /**
     * Ids are 1-based: 0 or less gives -1, otherwise column 6 of nFurnishmentData record id - 1.
     */
    byte isGroupItem(short id) {
        byte idType;
        idType = (id <= 0) ? (byte) -1 : (byte) disp.vecGetSetData(disp.nFurnishmentData, id - 1, 6, 0, null, false);
        return idType;
    }

    /**
     * A task in state 1 whose amount [4] has reached [3] moves to state 2, and nTaskCount is set
     * to 9 if it is 0; ChangeTheMap sets it back to 0.
     */
    void Fin_GameTask(int id) {
        if (nGameTask[id][0] == 1) {
            if (nGameTask[id][4] >= nGameTask[id][3]) {
                nGameTask[id][0] = 2;
                if (nTaskCount == 0) {
                    nTaskCount = 9;
                }

            }

        }
    }

    /**
     * Returns 1 + 2 + ... + value, so 4 gives 10; 0 or less gives 0.
     */
    int CountAdd(int value) {
        int sum = 0;
        if (value > 0) {
            int temp = 0;
            for (int i = 0; i < value; i++) {
                temp += i + 1;
            }
            sum = temp;
            return sum;
        } else {
            return sum;
        }

    }

    /**
     * Replaces every non-overlapping occurrence of target, scanning left to right: "a-b-c" with
     * "-" and "+" builds "a+", then "a+b+", and finally appends the rest to give "a+b+c". When
     * target and replacement are the same object the original is returned untouched.
     */
    public static String replace(String original, String target, String replacement) {
        String result = original;
        String rest = original;
        if (target == replacement) //相同就不做处理
        {
            return result;
        }
        int i = rest.indexOf(target);
        result = "";
        while (i >= 0) {
            String before = rest.substring(0, i);
            result += before;
            result += replacement;
            int index = i + target.length();
            if (index >= original.length()) {
                rest = "";
                break;
            }
            rest = rest.substring(index);
            i = rest.indexOf(target);
        }
        result += rest;
        return result;
    }
}

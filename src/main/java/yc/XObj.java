/*
 * Models one object on the tile map, which may be the player, an enemy or a map NPC with no
 * animation frames. setData places it, setLevel loads its stats from the character, attack, skill
 * and furnishment tables, and run is called once per tick to advance its animation, count down its
 * timed effects and act on the action code held in nByteData[10]. setAction turns an action and a
 * direction into the animation row in nByteData[7]; draw, isOnScreen and fillKeyFrameData all
 * index nDrawPos with that row. Attacking actions build a hit rectangle from the current key frame
 * and pass it to RunAttack, which scans game.drawObjs, works out each target's damage, applies
 * status effects and subtracts the damage from the target's health. Objects set up by init(false)
 * get short arrays and skip everything guarded by nByteData.length > 14, and much state is shared
 * through the Games instance, above all game.player.
 */
package yc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import sevn.android.api.lcdui.Graphics;

/**
 * Nearly all per-object state lives in flat arrays read by index, so the meaning of an index is
 * fixed by how setLevel, setAction and run use it. doKey and WhirlwindMove have empty bodies here,
 * so the calls run makes to them have no effect unless a subclass overrides them.
 */
public class XObj {

    static int[] nAllTriggers = {273678753, 689963808, -1991245422};
    /**
     * Action codes are stored in nByteData[10]. setAction maps each one to an animation row, and
     * run switches on it each tick. The values are not contiguous, so every code needs its own
     * case in both switches.
     */
    static final byte NPC_IDLE = 0x00; // 空闲
    static final byte NPC_MOVE = 0x01; // 行走
    static final byte NPC_COLLECTION = 0x02; // 采集
    static final byte NPC_ATTACK = 0x03; // 攻击
    static final byte NPC_FREEZ = 0x04; // 冰冻
    static final byte NPC_DEATH = 0x05; // 死亡
    static final byte NPC_MAGIC = 0x06; // 魔法
    static final byte NPC_WARILY = 0x07; // 警惕
    static final byte NPC_HURT = 0x08; // 受击
    static final byte NPC_PRAYER = 0x09; // 祈祷
    /**
     * setAction leaves the frame counter nByteData[6] unchanged for these two flying states, so
     * switching between them keeps the current frame.
     */
    static final byte NPC_FLY = 0x0B;
    static final byte NPC_FLYIDLE = 0x0C;
    /**
     * The remaining codes name skill, buff and special-attack actions. RunAttack skips targets
     * that are in many of these actions, so an object in the middle of one of them cannot be hit.
     */
    static final byte NPC_BUFF1 = 0x49;
    static final byte NPC_BUFF2 = 0x4a;
    static final byte NPC_BUFF3 = 0x4b;
    static final byte NPC_ANLING = 0x48;
    static final byte NPC_GUANGLING = 0x44;
    static final byte NPC_GEDANG2 = 0x50;// 格挡
    static final byte NPC_SHENCAI = 0x41;
    static final byte NPC_MEIYING = 0x46;
    static final byte NPC_GUANGMING = 0x42;
    static final byte NPC_BODONG = 0x3D;
    static final byte NPC_SHENGGUANG = 0x43;
    static final byte NPC_TONGKU = 0x45;
    static final byte NPC_JUFENG = 0x28;
    static final byte NPC_ANNU = 0x31;
    static final byte NPC_HUA = 0x30;
    static final byte NPC_DANHUO = 0x32;
    static final byte NPC_QIANGWEI = 0x47;
    static final byte NPC_QUANPINGHUO = 0x33;
    static final byte NPC_BINGQIANG = 0x1d;
    static final byte NPC_SUIDAN = 0x2d;
    static final byte NPC_XUANFENG = 0x3C;
    static final byte NPC_CHONGZHUANG = 0x16;
    static final byte NPC_GANGMAO = 0x15;
    static final byte NPC_LUANWU = 0x17;
    static final byte NPC_DUYE = 0x18;
    static final byte NPC_HOUJIAO = 0x19;
    static final byte NPC_TUCI = 0x1a;
    static final byte NPC_FENLIE = 0x26;
    static final byte NPC_BAOFENGXUE = 0x20;
    static final byte NPC_BAOFENGXUE2 = 0x2f;
    static final byte NPC_NULEI = 0x23;
    static final byte NPC_JIANFENG = 0x3f;
    static final byte NPC_TUCI2 = 0x22;
    static final byte NPC_SHUNYI = 0x21;
    static final byte NPC_DIANQIU = 0x1e;
    static final byte NPC_DIANQIU2 = 0x1f;
    static final byte NPC_DIANQIU3 = 0x2e;
    static final byte NPC_JIANWU = 0x40;
    static final byte NPC_LIANDAO = 0x25;
    static final byte NPC_ZHIMING = 0x3e;
    static final byte NPC_HUOHUAN = 0x1c;
    static final byte NPC_DANFENG = 0x29;
    static final byte NPC_FEIKONG = 0x1b;
    static final byte NPC_CHUODI = 0x2b;
    static final byte NPC_TUJI = 0x2a;
    static final byte NPC_ZHAOHUAN = 0x2c;
    static final byte NPC_DICI = 0x14;
    static final byte NPC_DAOWU = 0x24;
    static final byte NPC_XULI = 0x27;
    /**
     * This static flag is shared by every instance. run clears it when a class-1 object leaves the
     * block action, and RunAttack reads it through XPlayer to decide whether a target may block.
     */
    protected static boolean inGedang = false;

    /**
     * This static flag is shared by all objects. run sets it when an object whose health has run
     * out enters the death action, and clears it when a death, split or burst action completes.
     */
    public static boolean death = false;
    /**
     * Frames of an effect drawn by drawMagic over the object. When this row is longer than the
     * current animation row, run keeps counting frames up to its length before the cycle ends.
     */
    protected short[] nMagicPos;
    /**
     * Attack area offsets x0, y0, x1, y1 relative to the pixel position. They are filled by
     * fillKeyFrameData mode 1 and reset to zero at the start of every fillKeyFrameData call.
     */
    protected byte[] nAttRect;
    /**
     * Collision area offsets from fillKeyFrameData mode 2. hitObj uses them to build this object's
     * box; an area value of 0 leaves the previous box in place.
     */
    protected byte[] nDefRect;
    /**
     * Index 0 is current health, 1 is maximum health (column 2 of the character table plus
     * equipment), and 2 holds the damage worked out for the hit being applied.
     */
    protected int[] nIntData;
    protected byte luanWuNumber = 0;
    protected byte attackType = 0;
    /**
     * Packed fields: bits 0-3 are the base animation period, bits 4-9 are the class read
     * everywhere as (nObjSpeed >> 4) & 0x3f, and bits 16-23 and 24-31 are passed as two arguments
     * to game.passAble.
     */
    protected int nObjSpeed;
    /**
     * Width and height of the first frame of row 0, set in setData. nObjH lifts damage numbers,
     * the stun icon, magic and emotes above the sprite.
     */
    protected short nObjW, nObjH;
    /**
     * Index 0 and 1 are the pixel position, 2 counts ticks down to a reset, 4 mirrors 6 when
     * refilled, 5-9 are attributes, 10 and 11 are the attack range, 12 is defense, 14 is the
     * experience reward, 15-20 are equipment ids for nByteData[13] == 1 objects, and 25 is the
     * level.
     */
    protected short[] nShortData;
    /**
     * Animation rows, each a list of frame ids, indexed by nByteData[7] and then by the frame in
     * nByteData[6]. A null value marks a map NPC, and hitObj, setAction, setLevel, isOnScreen and
     * runTrigger all branch on that. getHeader returns the last row.
     */
    protected short[][] nDrawPos;
    protected byte[] nAutoMove;
    /**
     * One row per normal attack, built in setLevel. Element 0 holds the value from the second '%'
     * list, followed by pairs taken from columns 0 and 1 of the attack table.
     */
    protected byte[][] nAttack;
    /**
     * Base critical chance in percent, from character column 23; AttackProbability adds it to the
     * other critical bonuses.
     */
    protected byte Critical;
    /**
     * Frame-time multiplier read from bits 26-29 of the key frame by fillKeyFrameData mode 0.
     * setAction resets it to 1, and run advances a frame every nByteData[21] * nFreq ticks.
     */
    protected byte nFreq;
    protected boolean stop;
    /**
     * Knockback mode given to a target by RunAttack. In the hurt action, modes 1 and 2 push the
     * target 5 times 8 pixels once, while mode 3 pushes it 8 pixels on every paced tick until the
     * hurt ends. For nByteData[13] == 1 objects, mode 3 also selects a different hurt row in
     * setAction.
     */
    protected byte hitBack = 0;
    /**
     * Direction of the knockback, which is the reverse of the direction from the target toward its
     * attacker.
     */
    protected byte hitBackDir = 0;
    /**
     * Set when the charge attack lands. While it is set, RunAttack skips targets whose
     * nByteData[41] already equals this object's nByteData[13], so the charge does not hit the
     * same target again. setAction clears it on full objects.
     */
    protected boolean LongYaHit = false;
    protected boolean LieHunHit = false;
    /**
     * Indexed by skill id, which must be below 35. Column 0 is the skill type, 1 the level, 2 and
     * 4 both hold skill column 4, 3 is skill column 1 and is passed to Fin_CreatMagic, and 5 is
     * skill column 8.
     */
    protected byte[][] nSkill;
    /**
     * Object id passed to setData, or -1 when no frames were given; saved and restored with the
     * object.
     */
    protected int nDrawData;
    /**
     * run sets this when an action's animation completes or when it holds on the last frame during
     * an activity.
     */
    protected boolean nKeepAction;
    /**
     * True for objects with full-size arrays. saveGame writes it first so that loadGame can call
     * init with the right sizes before reading the rest.
     */
    protected boolean nObjData;
    /**
     * When set, and game.ScreenCenter is also set, the map follows this object while it walks
     * under AI control. setData and reset clear it.
     */
    protected boolean center;
    /**
     * Indices 0-7 are equipment bonuses summed in setLevel, such as critical (0), miss (1), stun
     * chance (2), freeze chance (3), defense reduction (4), poison chance (5) and life steal (6).
     * Indices 8-13 are effect timers decremented every other tick in run: 8 halves nByteData[21],
     * 10 halves nByteData[22], and 9, 11 and 13 are stun, freeze and poison, which draw shows as
     * icons.
     */
    protected short[] nEspecial;
    /**
     * Length 14 for short objects and 61 for full ones. 0-1 are the current grid cell, 2-3 the
     * starting cell, 6 the frame, 7 the animation row (-1 means hidden), 8 the trigger id, 9 the
     * facing, 10 the action, 11 the status, 12 the combo step, 13 the object kind, 21 and 22 the
     * frame period and step with base copies in 31 and 32, 27-28 the AI target cell, 41 the kind
     * of the last attacker, 43-48 effect countdowns, and 44 the skill id to cast.
     */
    protected byte[] nByteData;
    /**
     * Tick counter that wraps at 126 and is set back to 0 whenever a frame advances. run compares
     * it modulo the frame period, and the attack handlers reuse the same test to fire once per
     * frame.
     */
    protected byte change;
    /**
     * biaoQingId is a 1-based emote row and 0 means no emote. biaoQingTime is the frame within
     * that row and is advanced by drawBiaoQing.
     */
    protected byte savebiaoQingId = 0, biaoQingId = 0, biaoQingTime = 0;
    /**
     * RunAttack reads game.player.unHitTime: attackers whose class is not 1 only land hits while
     * it is 0 or less.
     */
    protected short unHitTime = 0;
    protected byte buffType = 0;
    /**
     * Buff timers, where any positive value means active. The buff actions set them to 400, 100
     * and 1200. While addAttackTime is positive, run drains 2% of maximum health every 60 ticks.
     * They are not decremented in this class.
     */
    protected short addAttackTime = 0, addIntTime = 0, addDefenseTime = 0;
    /**
     * Both timers are decremented every other tick in run. When suiDanTime reaches 0, the object
     * turns toward the player and starts the burst action.
     */
    protected short zhaoHuanCd = 0, suiDanTime = 0;
    protected boolean reduceHurt = false;
    protected short reduceNum = 0;
    protected GamesData gamedata;
    /**
     * Character table row used by setLevel; RunAttack uses it to look up the name shown in the
     * enemy health bar.
     */
    protected short enemyID;
    /**
     * Last visibility result of isOnScreen. A change sets bit value 2 in game.bUpdate.
     */
    protected boolean bScreen;
    protected String enemyName;
    /**
     * Each nHurtNum entry is an int[3] of damage, remaining display ticks and critical factor. run
     * counts the ticks down and removes entries at 0, and draw prints them. reset empties both
     * vectors.
     */
    protected Vector nAttackMode;
    protected Vector nHurtNum;
    /**
     * GeDangCount is the number of blocks left and is decremented by RunAttack on each block. A
     * class-1 object leaves the block action as soon as GeDangTime is 0.
     */
    protected byte GeDangTime = 0, GeDangCount = 0;
    protected boolean isfly = false;
    protected Games game;
    protected GameShare gameshare;
    /**
     * Queue of byte[2] grid waypoints. The move action heads for the first one and removes it once
     * within one step of it.
     */
    protected Vector npcPath;

    /**
     * Five grid cells filled by getPos: rows 0-2 for type 1 and rows 3-4 for any other type. The
     * summon action spawns at rows 0 and 1.
     */
    byte[][] pos = new byte[5][2];
    short[][] pos2 = new short[3][2];

    /**
     * Only fixed-size arrays are allocated here. init must run before any method that indexes
     * nByteData, nShortData or nIntData.
     */
    public XObj(Games g) {
        game = g;
        gameshare = game.gameshare;
        gamedata = game.gamesData;

        npcPath = new Vector();
        nAttRect = new byte[4];
        nDefRect = new byte[4];
        nFreq = 1;
    }

    /**
     * A full object gets the stat, skill, effect and vector storage that setLevel, RunAttack and
     * reset need. A short object gets only position and byte state, and every block guarded by
     * nByteData.length > 14 skips it.
     */
    void init(boolean full) {
        if (full) {
            nIntData = new int[3];
            nSkill = new byte[35][6];
            nShortData = new short[26];
            nByteData = new byte[61];
            nAttackMode = new Vector();
            nHurtNum = new Vector();
            nEspecial = new short[14];
        } else {
            nShortData = new short[3];
            nByteData = new byte[14];
        }
        // Row -1 keeps a new object hidden, and makes isDead report it dead, until setData and
        // setAction choose a real row.
        nByteData[7] = -1;
    }

    // return true if obj is died
    boolean isDead(boolean bClass) {
        // An object counts as dead when it has no animation row, is in the death action, or, when
        // bClass is true, has a class field of 45 or more. RunAttack passes true, so such objects
        // are never hit.
        return nByteData[7] < 0 || nByteData[10] == NPC_DEATH
                || (bClass && ((nObjSpeed >> 4) & 0x3f) >= 45);
    }

    /**
     * The hit test against a world rectangle uses the collision box from nDefRect around the
     * position returned by posToGrid(..., false). Map NPCs without frames use a square from
     * mapInfo[10] and [11] instead: for example, mapInfo[10] = 16 gives 16 >> 1 plus 2 = 10 pixels
     * on each side.
     */
    boolean hitObj(short[] rect) {
        boolean hit = false;
        int dx = nDefRect[0], dy = nDefRect[1], dxx = nDefRect[2], dyy = nDefRect[3];
        if (nDrawPos == null) {
            dx = -((game.mapInfo[10] >> 1) + 2);
            dy = -((game.mapInfo[11] >> 1) + 2);
            dxx = (game.mapInfo[10] >> 1) + 2;
            dyy = (game.mapInfo[11] >> 1) + 2;
        } else if (isDead(false)) {
            return hit;
        }
        // The box is built in the same coordinates as the attack rectangle that RunAttack adds to
        // nShortData, and MainDisp.isUnionRect tests for overlap.
        short np[] = game.posToGrid(nShortData[0], nShortData[1], null, false);
        short[] clip = {(short) (np[0] + dx), (short) (np[1] + dy),
                (short) (np[0] + dxx), (short) (np[1] + dyy)};
        hit = MainDisp.isUnionRect(rect, clip);
        return hit;
    }

    /**
     * Stores the facing, action and status, then picks the animation row from the action. Most
     * cases also restart the frame at 0. status is usually a direction from 0 to 3 that is added
     * to each action's base row.
     */
    void setAction(int dir, int status, int action) {
        nByteData[9] = (byte) dir;
        nByteData[10] = (byte) action;
        nByteData[11] = (byte) status;
        // Only full objects have the last-attacker marker at index 41. Clearing it to -1 lets a
        // new action hit targets that the previous charge already struck.
        if (nByteData.length > 14) {
            nByteData[41] = -1;
            LongYaHit = false;
        }
        nFreq = 1;
        // A map NPC has no rows, so it is always kept hidden.
        if (nDrawPos == null) {
            // 地图npc
            nByteData[7] = -1;
        } else {
            switch (nByteData[10]) {
                case NPC_IDLE:
                case NPC_WARILY:
                    // Idle and wary share rows 0-3 and also reset the combo step.
                    nByteData[12] = 0;
                    nByteData[6] = 0;
                    nByteData[7] = (byte) status;
                    break;
                case NPC_MOVE:
                    nByteData[6] = 0;
                    // The move row is 4 plus the direction: for example, status 2 gives row 6.
                    nByteData[7] = (byte) (nByteData[10] * 4 + status);// 移动
                    break;
                case NPC_COLLECTION:
                    nByteData[6] = 0;
                    nByteData[7] = (byte) (status + 95);// 采集
                    break;
                case NPC_ATTACK:
                    nByteData[6] = 0;
                    // Objects with nByteData[13] == 1 use rows 20 onward, four per combo step, and
                    // set the player's nActSwit. For example, combo step 1 facing 3 gives 20 + 4 +
                    // 3 = 27. Other objects start at row 16.
                    if (nByteData[13] == 1) {
                        game.player.nActSwit = true;
                        nByteData[7] = (byte) (status + 20 + nByteData[12] * 4);// 攻击
                        status = nByteData[12] + 20 + 1;
                    } else
                        nByteData[7] = (byte) (status + 16 + nByteData[12] * 4);
                    break;
                case NPC_DEATH:
                    nByteData[6] = 0;
                    if (nByteData[13] == 1) {
                        nByteData[7] = (byte) (status + 16);// 死亡
                    } else
                        nByteData[7] = (byte) (status + 12);// 消失
                    break;
                case NPC_MAGIC:
                    nByteData[6] = 0;
                    if (nByteData[13] == 1) {
                        nByteData[7] = (byte) (status + 59);// 施法
                    } else
                        nByteData[7] = (byte) (status + 20);
                    break;
                case NPC_HURT:
                    nByteData[6] = 0;
                    // Row 12 onward is used only by nByteData[13] == 1 objects under knockback
                    // mode 3; every other hurt uses rows 8-11.
                    if (nByteData[13] == 1 && hitBack == 3)
                        nByteData[7] = (byte) (status + 12);
                    else
                        nByteData[7] = (byte) (status + 8);
                    break;
                case NPC_PRAYER:
                    nByteData[6] = 0;
                    nByteData[7] = (byte) (status + 12);
                    break;
                // Flying rows are 44-47 and flying-idle rows are 40-43. Neither case resets
                // nByteData[6], unlike the ground actions.
                case NPC_FLY:
                    nByteData[7] = (byte) (status + 44);
                    break;
                case NPC_FLYIDLE:
                    nByteData[7] = (byte) (status + 40);
                    break;
                case NPC_DICI:
                case NPC_LUANWU:
                case NPC_DUYE:
                case NPC_HOUJIAO:
                case NPC_HUOHUAN:
                case NPC_BINGQIANG:
                case NPC_BAOFENGXUE:
                case NPC_TUCI2:
                case NPC_LIANDAO:
                case NPC_FENLIE:
                case NPC_XULI:
                case NPC_JUFENG:
                case NPC_DANHUO:
                    nByteData[6] = 0;
                    nByteData[7] = (byte) (status + 20);
                    break;
                case NPC_GANGMAO:
                case NPC_TUCI:
                case NPC_SHUNYI:
                case NPC_NULEI:
                case NPC_DAOWU:
                case NPC_DANFENG:
                case NPC_QUANPINGHUO:
                    nByteData[6] = 0;
                    nByteData[7] = (byte) (status + 24);
                    break;
                case NPC_CHONGZHUANG:
                case NPC_FEIKONG:
                    nByteData[6] = 0;
                    nByteData[7] = (byte) (status + 28);
                    break;
                case NPC_DIANQIU:
                case NPC_DIANQIU2:
                    nByteData[6] = 0;
                    nByteData[7] = (byte) (status + 16);
                    break;
                // These skill actions use a single fixed row whatever the direction.
                case NPC_TUJI:
                    nByteData[6] = 0;
                    nByteData[7] = 20;
                    break;
                case NPC_CHUODI:
                    nByteData[6] = 0;
                    nByteData[7] = 21;
                    break;
                case NPC_ZHAOHUAN:
                    nByteData[6] = 0;
                    nByteData[7] = 22;
                    break;
                case NPC_SUIDAN:
                    nByteData[6] = 0;
                    nByteData[7] = (byte) (status + 12);
                    break;
                case NPC_DIANQIU3:
                    nByteData[6] = 0;
                    nByteData[7] = 16;
                    break;
                case NPC_BAOFENGXUE2:
                    nByteData[6] = 0;
                    nByteData[7] = 17;
                    break;
                case NPC_HUA:
                    nByteData[6] = 0;
                    nByteData[7] = 18;
                    break;
                case NPC_ANNU:
                    nByteData[6] = 0;
                    nByteData[7] = 19;
                    break;
                case NPC_XUANFENG:
                    nByteData[6] = 0;
                    nByteData[7] = 48;
                    break;
                case NPC_BODONG:
                    nByteData[6] = 0;
                    nByteData[7] = (byte) (status + 49);
                    break;
                case NPC_ZHIMING:
                    nByteData[6] = 0;
                    nByteData[7] = (byte) (status + 53);
                    break;
                case NPC_JIANFENG:
                    // The two whirlwind skills also keep the current frame, because nByteData[6]
                    // is not reset here.
                    nByteData[7] = 58;
                    break;
                case NPC_JIANWU:
                    nByteData[7] = 57;
                    break;
                case NPC_SHENCAI:
                    nByteData[6] = 0;
                    nByteData[7] = (byte) (status + 63);
                    break;
                case NPC_GUANGMING:
                    nByteData[6] = 0;
                    nByteData[7] = (byte) (status + 67);
                    break;
                case NPC_SHENGGUANG:
                    nByteData[6] = 0;
                    nByteData[7] = (byte) (status + 71);
                    break;
                case NPC_GUANGLING:
                    nByteData[6] = 0;
                    nByteData[7] = (byte) (status + 75);
                    break;
                case NPC_TONGKU:
                    nByteData[6] = 0;
                    nByteData[7] = (byte) (status + 79);
                    break;
                case NPC_MEIYING:
                    nByteData[6] = 0;
                    nByteData[7] = (byte) (status + 83);
                    break;
                case NPC_QIANGWEI:
                    nByteData[6] = 0;
                    nByteData[7] = (byte) (status + 87);
                    break;
                case NPC_ANLING:
                    nByteData[6] = 0;
                    nByteData[7] = (byte) (status + 91);
                    break;
                case NPC_BUFF1:
                    nByteData[6] = 0;
                    nByteData[7] = (byte) (status + 99);
                    break;
                case NPC_BUFF2:
                    nByteData[6] = 0;
                    nByteData[7] = (byte) (status + 103);
                    break;
                case NPC_BUFF3:
                    nByteData[6] = 0;
                    nByteData[7] = (byte) (status + 107);
                    break;
                case NPC_GEDANG2:// 格挡
                    nByteData[6] = 0;
                    if (nByteData[13] == 1) {
                        nByteData[7] = (byte) (status + 36);
                    } else
                        nByteData[7] = (byte) (status + 20);
                    break;
                default:
                    // Unknown codes fall back to the idle rows and also reset the combo step.
                    nByteData[12] = 0;
                    nByteData[6] = 0;
                    nByteData[7] = (byte) status;
                    break;
            }
        }
    }

    /**
     * With Upgrade false, loads every stat for character row charId. With Upgrade true, applies a
     * level-up that adds 30 maximum health, 10 to nShortData[6] and 5 player status points while
     * the level stays within 255. Map NPCs and class-50 objects are left untouched.
     */
    void setLevel(int level, int charId, int point, boolean Upgrade) {
        if (nDrawPos == null)
            return;

        if ((((nObjSpeed >> 4) & 0x3f) == 50))
            return;

        // The requested level is stored first, so a level of 0 or less reaches the random branch
        // below.
        nShortData[25] = (short) level;

        if (!Upgrade) {
            // The level is taken from the player's level plus getRand(5) - 1, then clamped to the
            // range 1 to 255.
            if (nShortData[25] <= 0)// 按玩家等级随机怪物等级
            {
                nShortData[25] = game.player.nShortData[25];
                nShortData[25] += (game.getRand(5) - 1);
                if (nShortData[25] < 1)
                    nShortData[25] = 1;
                else if (nShortData[25] > 255) {
                    nShortData[25] = (short) 255;
                }
            }
            // Column 10 goes to index 20. Columns 11 and 12 are the frame period and step, copied
            // to 31 and 32 so that the slowing effects in run can later restore them. Column 21
            // goes to index 30.
            enemyID = (short) charId;
            nByteData[20] = (byte) game.disp.vecGetSetData(game.disp.nCharacterData, charId, 10, 0, null, false);
            nByteData[21] = nByteData[31] = (byte) game.disp.vecGetSetData(game.disp.nCharacterData, charId, 11, 0, null, false);
            nByteData[22] = nByteData[32] = (byte) game.disp.vecGetSetData(game.disp.nCharacterData, charId, 12, 0, null, false);
            nByteData[30] = (byte) game.disp.vecGetSetData(game.disp.nCharacterData, charId, 21, 0, null, false);
            // 获取基本属性
            for (int i = 0; i < 6; i++) {
                // For nByteData[13] == 1 objects, columns 13-18 are the six equipment ids. For
                // others, each column is a '|' list: field 0 goes to index 49+i, field 1 to
                // nShortData[15+i], field 2 to index 14+i, and an optional field 3 to index 55+i.
                // For example, "3|40|2" stores 3, 40 and 2.
                String[] temp = {""};
                game.disp.vecGetSetData(game.disp.nCharacterData, charId, 13 + i, 0, temp, false);
                if (nByteData[13] == 1)
                    nShortData[i + 15] = (short) Integer.parseInt(temp[0]);
                else {
                    nByteData[49 + i] = (byte) Integer.parseInt(game.disp.splitString(temp[0], '|')[0]);
                    if (game.disp.splitString(temp[0], '|').length > 1) {
                        nShortData[15 + i] = (short) Integer.parseInt(game.disp.splitString(temp[0], '|')[1]);
                        nByteData[14 + i] = (byte) Integer.parseInt(game.disp.splitString(temp[0], '|')[2]);
                        if (game.disp.splitString(temp[0], '|').length > 3)
                            nByteData[55 + i] = (byte) Integer.parseInt(game.disp.splitString(temp[0], '|')[3]);
                    }
                }
            }
            // 按十进制位拆分
            int nValue = (short) game.disp.vecGetSetData(game.disp.nCharacterData, charId, 1, 0, null, false);
            // Splits column 1 into its decimal digits at indices 23-26, so 1234 gives 1, 2, 3, 4.
            // Index 23 is the digit that getAutoDir tests when choosing a facing.
            int divisor = 1000;
            for (int i = 0; i < 4; i++) {
                nByteData[i + 23] = (byte) (nValue / divisor);// 23,24,25,26
                nValue -= (nByteData[i + 23] * divisor);
                divisor /= 10;
            }
            // Index 39 copies digit 24. RunAttack turns a value of 1 into 2 when the object is
            // hit.
            nByteData[39] = nByteData[24];
            // 解析普通攻击
            String[] strTxtAttack = {""};
            // Column 20 has the form "ids%values", each part split by '/'. Attack table columns 0
            // and 1 of each id are parallel '/' lists that are interleaved after the value: for
            // example, lists "1/2" and "7/8" with value 5 give row {5, 1, 7, 2, 8}.
            game.disp.vecGetSetData(game.disp.nCharacterData, charId, 20, 0, strTxtAttack, false);
            if (!strTxtAttack[0].equals("")) {
                strTxtAttack = game.disp.splitString(strTxtAttack[0], '%');
                String[] strTemp = game.disp.splitString(strTxtAttack[0], '/');// id
                String[] strTemp1 = game.disp.splitString(strTxtAttack[1], '/');
                String[] strTxt1 = {""};
                String[] strTxt2 = {""};
                nAttack = new byte[strTemp.length][];
                for (int i = 0; i < strTemp.length; i++) {
                    game.disp.vecGetSetData(game.disp.nAttackData, Integer.parseInt(strTemp[i]), 0, 0, strTxt1, false);
                    game.disp.vecGetSetData(game.disp.nAttackData, Integer.parseInt(strTemp[i]), 1, 0, strTxt2, false);
                    strTxt1 = game.disp.splitString(strTxt1[0], '/');
                    strTxt2 = game.disp.splitString(strTxt2[0], '/');
                    nAttack[i] = new byte[1 + strTxt1.length * 2];
                    nAttack[i][0] = (byte) Integer.parseInt(strTemp1[i]);
                    for (int j = 0; j < strTxt1.length; j++) {
                        nAttack[i][1 + j * 2] = (byte) Integer.parseInt(strTxt1[j]);
                        nAttack[i][1 + j * 2 + 1] = (byte) Integer.parseInt(strTxt2[j]);
                    }
                }
            }
            // 技能列表
            strTxtAttack[0] = "";
            // Column 22 uses the same "ids%levels" format. Each listed skill is written at its own
            // id in nSkill, with its type, level and skill table columns 1, 4 and 8.
            game.disp.vecGetSetData(game.disp.nCharacterData, charId, 22, 0, strTxtAttack, false);
            if (!strTxtAttack[0].equals("")) {
                strTxtAttack = game.disp.splitString(strTxtAttack[0], '%');
                String[] strTemp = game.disp.splitString(strTxtAttack[0], '/');
                String[] strTemp1 = game.disp.splitString(strTxtAttack[1], '/');
                for (int i = 0; i < strTemp.length; i++) {
                    byte skillId = (byte) Integer.parseInt(strTemp[i]);
                    nSkill[skillId][0] = gamedata.SkillType(skillId);// 技能的类型
                    nSkill[skillId][1] = (byte) Integer.parseInt(strTemp1[i]);
                    nSkill[skillId][3] = (byte) game.disp.vecGetSetData(game.disp.nSkillData, skillId, 1, 0, null, false);
                    nSkill[skillId][5] = (byte) game.disp.vecGetSetData(game.disp.nSkillData, skillId, 8, 0, null, false);
                    byte value = (byte) game.disp.vecGetSetData(game.disp.nSkillData, skillId, 4, 0, null, false);
                    nSkill[skillId][4] = nSkill[skillId][2] = value;
                }
            }
            // Pass 0 reads column 2 as maximum health into nIntData[1]. Passes 1-4 read columns
            // 3-6 into nShortData[6] to nShortData[9].
            for (int i = 0; i < 5; i++) {
                if (i == 0) {
                    nIntData[1] = game.disp.vecGetSetData(game.disp.nCharacterData, charId, i + 2, 0, null, false);// 最大生命值
                } else {
                    nShortData[5 + i] = (short) game.disp.vecGetSetData(game.disp.nCharacterData, charId, i + 2, 0, null, false);// 6,7,8,9
                }
            }
            nShortData[24] = (short) game.disp.vecGetSetData(game.disp.nCharacterData, charId, 24, 0, null, false);// 灵气
            nShortData[10] = (short) game.disp.vecGetSetData(game.disp.nCharacterData, charId, 7, 0, null, false);// 最低攻击力
            nShortData[12] = (short) game.disp.vecGetSetData(game.disp.nCharacterData, charId, 9, 0, null, false);// 防御
            // For nByteData[13] == 1 objects, each of the player's furnishment rows is rebuilt
            // from the player's equipment ids in nShortData[15] onward, and then each equipped
            // item's table values are added on top of the base stats.
            if (nByteData[13] == 1) {// 通过素材表的数据计算属性
                // 先重置素材
                for (int fi = 0; fi < game.player.nFurnishment.length; fi++) {
                    game.player.nFurnishment[fi][0] = game.player.nShortData[fi + 15];
                    game.player.nFurnishment[fi][1] = 0;
                    game.player.nFurnishment[fi][2] = 1;
                    game.player.nFurnishment[fi][3] = (short) game.disp.vecGetSetData(game.disp.nFurnishmentData, game.player.nShortData[fi + 15] - 1, 1, 0, null, false);
                    game.player.nFurnishment[fi][4] = 0;
                    game.player.nFurnishment[fi][5] = 0;
                    game.player.nFurnishment[fi][6] = 0;
                    game.player.nFurnishment[fi][7] = 0;
                    game.player.nFurnishment[fi][8] = 0;
                    game.player.nFurnishment[fi][9] = 0;
                }
                short nSave;
                byte nAdd = 0;
                // When the items in slots 1-4 all share the same positive group, nAdd becomes 25,
                // which only unlocks the special attributes of those four slots in the loop below.
                if (nShortData[16] != 0 && game.isGroupItem(nShortData[16]) > 0 && game.isGroupItem(nShortData[16]) == game.isGroupItem(nShortData[17]) && game.isGroupItem(nShortData[16]) == game.isGroupItem(nShortData[18]) && game.isGroupItem(nShortData[16]) == game.isGroupItem(nShortData[19])) {
                    nAdd = 25;
                }
                for (int w = 0; w < 6; w++) {
                    if (nShortData[w + 15] != 0) {
                        // Column 2 is a bit mask of bits 0-4. Each set bit consumes the next value
                        // column, starting at 3, and adds it to nShortData[5 + bit]; bit 0 also
                        // raises maximum health. For example, mask 5 adds column 3 to index 5 and
                        // to health, and column 4 to index 7.
                        nSave = (short) game.disp.vecGetSetData(game.disp.nFurnishmentData, nShortData[w + 15] - 1, 2, 0, null, false);
                        short extra = (short) game.disp.vecGetSetData(game.disp.nFurnishmentData, nShortData[w + 15] - 1, 7, 0, null, false);// 防御
                        nShortData[12] += extra;
                        if (w == 0) {
                            short amount = (short) game.disp.vecGetSetData(game.disp.nFurnishmentData, nShortData[w + 15] - 1, 6, 0, null, false);
                            nShortData[21] += amount;
                        }
                        byte nWhichOne = 0;
                        if (nSave > 0) {
                            for (int bit = 0; bit < 5; bit++) {
                                if ((nSave >> bit & 1) == 1) {
                                    short amount = (short) game.disp.vecGetSetData(game.disp.nFurnishmentData, nShortData[w + 15] - 1, nWhichOne + 3, 0, null, false);
                                    nShortData[bit + 5] += amount;
                                    if (bit == 0) {
                                        nIntData[1] += amount;
                                    }
                                    nWhichOne++;
                                }
                            }
                        }
                        // 特殊属性
                        nSave = (short) game.disp.vecGetSetData(game.disp.nFurnishmentData, nShortData[w + 15] - 1, 8, 0, null, false);
                        // Column 8 is a mask of eight special attributes whose values start at
                        // column 9 and are summed into nEspecial. Only slots 0 and 5 contribute
                        // unless the set bonus above applies.
                        if (nSave <= 0)
                            continue;
                        if (w != 0 && w != 5 && nAdd <= 0)
                            continue;
                        nWhichOne = 0;
                        for (int i = 0; i < 8; i++) {
                            if ((nSave >> i & 1) == 1) {
                                short amount;
                                amount = (short) game.disp.vecGetSetData(game.disp.nFurnishmentData, nShortData[w + 15] - 1, nWhichOne + 9, 0, null, false);
                                nEspecial[i] += amount;
                                nWhichOne++;
                            }
                        }
                    }
                }
            } else {
                // Other objects read their maximum attack straight from column 8; the
                // nByteData[13] == 1 branch leaves index 11 to RunAttack, which recomputes both
                // attack bounds on every hit.
                nShortData[11] = (short) game.disp.vecGetSetData(game.disp.nCharacterData, charId, 8, 0, null, false);// 最高攻击力
            }
            nShortData[14] = (short) game.disp.vecGetSetData(game.disp.nCharacterData, charId, 19, 0, null, false);
            Critical = (byte) game.disp.vecGetSetData(game.disp.nCharacterData, charId, 23, 0, null, false);// 暴击率

            // Starts at full health, with nShortData[4] refilled from nShortData[6].
            nIntData[0] = nIntData[1];
            nShortData[4] = nShortData[6];
        } else {
            if (nShortData[25] > 255)
                nShortData[25] = 255;
            else {
                nIntData[1] += 30;
                nShortData[6] += 10;
                nIntData[0] = nIntData[1];
                nShortData[4] = nShortData[6];
                game.player.nStatusPoint += 5;
            }
        }
    }

    /**
     * Places the object on grid cell (px, py) and binds its animation. Grid values are stored as
     * bytes, so they must fit in a byte. A null frames argument makes the object a map NPC, which
     * the other methods test through nDrawPos == null.
     */
    void setData(int px, int py, short[][] frames, int nSpeed, int idData, int idObj) {
        // 记录原始位置
        nByteData[0] = nByteData[2] = (byte) px;
        // Indices 2 and 3 keep the starting cell while 0 and 1 follow the object as it moves. Only
        // full objects clear the AI target cell to -1, which tells run that no target is set.
        nByteData[1] = nByteData[3] = (byte) py;
        if (nByteData.length > 14) {
            nByteData[27] = -1;
            nByteData[28] = -1;
            nObjData = true;
        } else
            nObjData = false;
        bScreen = false;
        // 格子转像素位置
        game.gridToPos(nByteData[2], nByteData[3], nShortData);
        // gridToPos has just written the pixel position into nShortData[0] and [1]. Index 8 is the
        // trigger id that destory and runTrigger use.
        nByteData[8] = (byte) idData;
        nByteData[7] = -1;
        nDrawData = -1;
        // 设置图元数据
        if (frames != null) {
            nObjSpeed = nSpeed;
            nDrawPos = frames;
            nDrawData = idObj;
            // Loads the collision box of the first frame of row 0, so hitObj works before any
            // action has run; the sprite size is measured from the same frame.
            fillKeyFrameData(0, 0, 2);
            short[] rect = new short[4];
            short[] nd = nDrawPos[0];
            game.disp.getFrameRect(px, py, nd[0], rect, -1);
            nObjW = (short) (rect[2] - rect[0]);
            nObjH = (short) (rect[3] - rect[1]);
        }
        // Cancels any pending reset countdown.
        nShortData[2] = 0;
        nKeepAction = false;
        center = false;
        stop = false;
    }

    /**
     * Sort key for draw order. Types below 2 use the pixel y; otherwise the key is grid row times
     * 100 plus 100 minus the grid column, so grid (3, 5) gives 500 + 100 - 3 = 597.
     */
    int getInsertY(int nType) {
        return nType < 2 ? nShortData[1] : nByteData[1] * 100 + 100 - nByteData[0];
    }

    boolean isOnScreen(short[] clip) {
        // A hidden animated object is off screen. Map NPCs instead test whether their grid cell
        // lies within the visible cell range nWorkData[2..5], with a margin of one cell.
        boolean bOn = nByteData[7] >= 0 || nDrawPos == null;
        if (bOn) {
            if (nDrawPos == null) {
                // 地图npc
                bOn = nByteData[0] >= game.nWorkData[2] - 1 && nByteData[0] < game.nWorkData[4] + 1
                        && nByteData[1] >= game.nWorkData[3] - 1 && nByteData[1] < game.nWorkData[5] + 1;
            } else {
                short[] rect = new short[4];
                // nWorkData[6] and [7] shift map pixels to the screen. The frame index is clamped
                // because nByteData[6] can run past a shorter row while a longer magic row plays.
                int px = nShortData[0] + game.nWorkData[6];
                int py = nShortData[1] + game.nWorkData[7];
                short[] nd = nDrawPos[nByteData[7]];
                int frameId = Math.min(nByteData[6], nd.length - 1);
                game.disp.getFrameRect(px, py, nd[frameId], rect, -1);
                bOn = MainDisp.isUnionRect(clip, rect);
            }
        }
        // Only a change in visibility sets redraw bit 2.
        if (bScreen != bOn) {
            game.bUpdate |= 2;
            bScreen = bOn;
        }
        return bOn;
    }

    short[] getHeader() {
        return nDrawPos == null ? null : nDrawPos[nDrawPos.length - 1];
    }

    /**
     * Draws the current frame, then for full objects the overlays: a hit or critical effect,
     * damage numbers, stun, freeze and poison icons, and the miss effect. Each overlay is driven
     * by a countdown that run decrements.
     */
    void draw(Graphics g, short[] clip) {
        if (nByteData[7] >= 0) {
            int px = nShortData[0] + game.nWorkData[6];
            int py = nShortData[1] + game.nWorkData[7];
            game.disp.drawFrame(g, nDrawPos[nByteData[7]], px, py,
                    Math.min(nByteData[6], nDrawPos[nByteData[7]].length - 1),
                    -1, clip);
            if (nByteData.length > 14) {
                int i;
                // Index 43 counts the hit effect down from 4 or 5. The frame played is the row
                // length minus the count, so the effect plays forward. Flag 45 = 4 marks a
                // critical and selects item 1, row 0.
                if (nByteData[43] > 0) {
                    byte nSel = 0;
                    byte nd = 0;
                    if (nByteData[45] == 4) {
                        nSel = 1;
                        nd = 0;
                    } else if (nByteData[45] == 5) {
                        nSel = 1;
                        nd = 1;
                    }
                    game.disp.drawFrame(g, game.disp.nObjPos[game.nObjItem[0][nSel]][nd],
                            px, py - 5, game.disp.nObjPos[game.nObjItem[0][nSel]][nd].length
                                    - nByteData[43], -1, clip);
                    // On the first frame of a critical effect on a non-player object, the player's
                    // drawJZXtime is set to 10.
                    if (nSel == 1 && this != game.player && nByteData[43] == 5)
                        game.player.drawJZXtime = 10;
                }
                if (nHurtNum != null)
                    for (int a = 0; a < nHurtNum.size(); a++) {
                        int[] te = (int[]) nHurtNum.elementAt(a);
                        // te[2] is the critical factor, so values above 10 (criticals) use the
                        // large digits.
                        if (te[2] > 10) {
                            game.disp.Fin_GetXY(g, game.disp.uiBigNumValue, px, py - nObjH / 2, 8
                                    - te[1], te[0] + "", clip);
                        } else
                            game.disp.Fin_GetXY(g, game.disp.uiNumValue, px, py - nObjH / 2, 12
                                    - te[1], te[0] + "", clip);
                    }
                // Index 47 plays frame 18 minus its countdown from item 1, row 1.
                if (nByteData[47] > 0) {
                    game.disp.drawFrame(g, game.disp.nObjPos[game.nObjItem[0][1]][1], px, py, 18
                            - nByteData[47], -1, clip);
                }
                if (nEspecial != null && nEspecial[9] > 0) {
                    // Scans the status items for the one whose class field is 54 and falls back to
                    // index 0 if none matches. The stun icon is drawn above the sprite, animated
                    // by the global counter nGameStatus[0].
                    int nXuanYunID = 0;
                    for (i = 0; i < game.nObjItem[1].length; i++) {
                        int idObj = game.nObjItem[1][i];
                        int nSpeed = game.disp.nObjSpeed[idObj];
                        if (((nSpeed >> 4) & 0x3f) == 54) {
                            nXuanYunID = i;
                            break;
                        }
                    }
                    game.disp.drawFrame(g, game.disp.nObjPos[game.nObjItem[1][nXuanYunID]][0],
                            px, py - nObjH, game.nGameStatus[0], -1, clip);
                }
                if (nEspecial != null && nEspecial[11] > 0) {
                    // The freeze icon is found the same way, using class field 60.
                    int nBingDongID = 0;
                    for (i = 0; i < game.nObjItem[1].length; i++) {
                        int idObj = game.nObjItem[1][i];
                        int nSpeed = game.disp.nObjSpeed[idObj];
                        if (((nSpeed >> 4) & 0x3f) == 60) {
                            nBingDongID = i;
                            break;
                        }
                    }
                    game.disp.drawFrame(g, game.disp.nObjPos[game.nObjItem[1][nBingDongID]][0],
                            px, py, game.nGameStatus[0], -1, clip);
                }
                if (nEspecial != null && nEspecial[13] > 0) {
                    // The poison icon uses class field 61 and is drawn 50 pixels higher while the
                    // object is flying.
                    int nZhongDuID = 0;
                    for (i = 0; i < game.nObjItem[1].length; i++) {
                        int idObj = game.nObjItem[1][i];
                        int nSpeed = game.disp.nObjSpeed[idObj];
                        if (((nSpeed >> 4) & 0x3f) == 61) {
                            nZhongDuID = i;
                            break;
                        }
                    }
                    if (nByteData[10] == XObj.NPC_FLY
                            || nByteData[10] == XObj.NPC_FLYIDLE)
                        game.disp.drawFrame(g, game.disp.nObjPos[game.nObjItem[1][nZhongDuID]][0],
                                px, py - 50, game.nGameStatus[0], -1, clip);
                    else
                        game.disp.drawFrame(g, game.disp.nObjPos[game.nObjItem[1][nZhongDuID]][0],
                                px, py, game.nGameStatus[0], -1, clip);
                }
                // Index 48 is the miss effect that RunAttack sets to 5, shown as frame 5 minus the
                // countdown.
                if (nByteData[48] > 0) {
                    game.disp.drawFrame(g, game.disp.nObjPos[game.nObjItem[0][1]][2], px, py, 5
                            - nByteData[48], -1, clip);
                }
            }
        }
    }

    /**
     * The magic row is drawn raised by the sprite height minus half a grid cell, using the same
     * frame counter as the body, clamped to the row length.
     */
    void drawMagic(Graphics g, short[] clip) {
        if (nMagicPos != null)
            game.disp.drawFrame(g, nMagicPos, nShortData[0] + game.nWorkData[6], nShortData[1]
                    + game.nWorkData[7] - nObjH + game.gridSize[1] / 2, Math.min(nByteData[6],
                    nMagicPos.length - 1), -1, clip);
    }

    /**
     * The emote's class field is 52. Its frame advances on every draw call rather than on run, and
     * the emote clears itself after the last frame of its row.
     */
    void drawBiaoQing(Graphics g, short[] clip) {
        if (biaoQingId > 0) {
            int nBiaoQingID = 0;
            for (int i = 0; i < game.nObjItem[1].length; i++) {
                int idObj = game.nObjItem[1][i];
                int nSpeed = game.disp.nObjSpeed[idObj];
                if (((nSpeed >> 4) & 0x3f) == 52) {
                    nBiaoQingID = i;
                    break;
                }
            }
            game.disp.drawFrame(g,
                    game.disp.nObjPos[game.nObjItem[1][nBiaoQingID]][biaoQingId - 1],
                    nShortData[0] + game.nWorkData[6], nShortData[1] + game.nWorkData[7] - nObjH,
                    biaoQingTime, -1, null);
            biaoQingTime++;
            if (biaoQingTime > game.disp.nObjPos[game.nObjItem[1][nBiaoQingID]][biaoQingId - 1].length - 1) {
                biaoQingTime = 0;
                biaoQingId = 0;
                savebiaoQingId = 0;
            }
        }
    }

    /**
     * Draws the enchantment aura only for a player-type object standing, walking or flying while
     * the player's first furnishment value is positive. The aura is placed at the player's
     * position, not this object's.
     */
    void drawFuMo(Graphics g, short[] clip) {
        if (game.player.nFurnishment[0][4] <= 0 || nByteData[13] != 1
                || nByteData[10] != NPC_IDLE && nByteData[10] != NPC_MOVE && nByteData[10] != NPC_FLY
                && nByteData[10] != NPC_FLYIDLE)
            return;
        int nFuMoID = 0;
        int index = 0;
        for (int i = 0; i < game.nObjItem[1].length; i++) {
            int idObj = game.nObjItem[1][i];
            int nSpeed = game.disp.nObjSpeed[idObj];
            if (((nSpeed >> 4) & 0x3f) == 55) {
                nFuMoID = i;
                break;
            }
        }
        // The row is the facing plus four times a pose: 0 standing, 1 walking, 2 hovering, 3
        // flying. Walking while the player is flying uses the flying pose.
        switch (nByteData[10]) {
            case NPC_IDLE:
                index = 0;
                break;
            case NPC_MOVE:
                if (game.player.isfly)
                    index = 3;
                else
                    index = 1;
                break;
            case NPC_FLY:
                index = 3;
                break;
            case NPC_FLYIDLE:
                index = 2;
                break;
        }
        // The frame is the global counter halved, so the aura animates at half the tick rate.
        game.disp.drawFrame(g, game.disp.nObjPos[game.nObjItem[1][nFuMoID]][nByteData[9] + index
                * 4], game.player.nShortData[0] + game.nWorkData[6], game.player.nShortData[1]
                + game.nWorkData[7], game.nGameStatus[0] / 2, -1, null);
    }

    /**
     * run calls this for nByteData[13] == 1 objects each tick, passing whether a frame advanced,
     * unless an activity is running or the object is stunned or frozen.
     */
    void doKey(int nKey, boolean bSet, int nPoint) {
    }

    /**
     * Returning false means the fly action never exits run early here.
     */
    boolean WhirlwindMove(int nClass, byte ns) {
        return false;
    }

    /**
     * One game tick. The method advances the animation, updates timers and effects, then performs
     * the work of the current action. It returns true only when a walk is stopped by a map NPC,
     * when a contact trigger is queued, or when WhirlwindMove reports true during flight.
     */
    boolean run(int nKey, int nPoint) {
        int nClass = (nObjSpeed >> 4) & 0x3f;
        boolean bSet = false;
        boolean bOver = false;
        // 动画播放
        if (nByteData[7] >= 0 && nDrawPos != null) {
            change++;
            change %= 126;
            // Class 50 keeps the base period from nObjSpeed. Every other class replaces it below
            // with nByteData[21] * nFreq after its effects are updated.
            int nSpeed = nObjSpeed & 0x0f;
            if (nClass != 50) {
                // When a critical hit effect reaches count 3, the screen shakes for 3 ticks and
                // the critical flag is cleared.
                if (nByteData[43] > 0) {
                    nByteData[43]--;
                    if (nByteData[45] == 4 && nByteData[43] == 3) {
                        game.bufferMap.cntVibrate = 3;
                        game.bufferMap.cntModel = 0;
                        game.nCritical = false;
                    }
                }
                if (nByteData[47] > 0)
                    nByteData[47]--;
                if (nByteData[48] > 0)
                    nByteData[48]--;
                // Every 60 global ticks, classes 11-19 regain 1% of maximum health up to the
                // maximum, while poison and the attack buff each take 2% but never drop health
                // below 1. For example, with maximum 500, the regain is 5 and each drain is 10.
                if (game.nGameStatus[0] % (60) == 0) {
                    if (nClass > 10 && nClass < 20) // 回血
                    {
                        nIntData[0] += nIntData[1] * 1 / 100;
                        if (nIntData[0] >= nIntData[1])
                            nIntData[0] = nIntData[1];
                    }

                    if (nEspecial[13] > 0)// 中毒掉血
                    {
                        nIntData[0] -= nIntData[1] * 2 / 100;
                        if (nIntData[0] <= 0)
                            nIntData[0] = 1;
                    }
                    if (addAttackTime > 0) {
                        nIntData[0] -= nIntData[1] * 2 / 100;// 攻击buff掉血
                        if (nIntData[0] <= 0)
                            nIntData[0] = 1;
                    }
                }

                // Every other tick, each effect timer from 8 to 13 counts down. While slot 8 runs,
                // the frame period is halved from its base copy; while slot 10 runs, the step is
                // halved, so a base of 4 becomes 2. Both are restored when either of those slots
                // expires.
                if (game.nGameStatus[0] % 2 == 0) {// 效果时间管理
                    for (int i = 0; i < 6; i++) {
                        if (nEspecial[i + 8] > 0) {
                            if (i == 0) {
                                nByteData[21] = (byte) (nByteData[31] / 2);// 减速技能
                                nByteData[22] = nByteData[32];
                            } else if (i == 2)
                                nByteData[22] = (byte) (nByteData[32] / 2);
                            nEspecial[i + 8]--;
                            if (nEspecial[i + 8] <= 0 && (i == 0 || i == 2)) {
                                nByteData[21] = nByteData[31];
                                nByteData[22] = nByteData[32];
                            }
                        }
                    }
                    if (zhaoHuanCd > 0) {
                        zhaoHuanCd--;
                        if (zhaoHuanCd <= 0)
                            zhaoHuanCd = 0;
                    }
                    if (suiDanTime > 0) {
                        // When the burst countdown ends, the object faces the player and starts
                        // the burst action, which spawns an enemy and removes this object.
                        suiDanTime--;
                        if (suiDanTime <= 0) {
                            suiDanTime = 0;
                            byte[] nDir = new byte[5];
                            getAutoDir(nDir, game.player.nShortData[0],
                                    game.player.nShortData[1]);
                            setAction(nDir[4], nDir[4], NPC_SUIDAN);
                        }
                    }
                }
                // First ages every damage number, then removes expired ones. The
                // removeElementAt(a--) call steps back so the element that slides into that slot
                // is not skipped.
                if (nHurtNum != null && nHurtNum.size() != 0) {
                    int a;
                    for (a = 0; a < nHurtNum.size(); a++) {
                        int[] te = (int[]) nHurtNum.elementAt(a);
                        if (te[1] > 0)
                            te[1]--;
                    }
                    for (a = 0; a < nHurtNum.size(); a++) {
                        int[] te = (int[]) nHurtNum.elementAt(a);
                        if (te[1] <= 0)
                            nHurtNum.removeElementAt(a--);
                    }
                }
                nSpeed = nByteData[21] * nFreq;
            }
            // A frame advances on every tick when the period is below 2, and otherwise when the
            // counter is a multiple of the period. The cycle length is the longer of the body row
            // and the magic row.
            if (nSpeed < 2 || change % nSpeed == 0) {
                change = 0;
                int nMax = nDrawPos[nByteData[7]].length;
                if (nMagicPos != null && nMax < nMagicPos.length)
                    nMax = nMagicPos.length;
                if (nByteData[6] + 1 < nMax) {
                    nByteData[6]++;
                    if (nMagicPos != null) {
                        if (nByteData[6] == ((nMagicPos.length * 2) / 3)) {

                        }
                    }
                } else if (!game.inActivity) {
                    nByteData[6] = 0;
                    bOver = true;
                } else
                    nKeepAction = true;
                // The new frame's speed is loaded only while it lies within the body row, since
                // the magic row can be longer.
                if (nByteData[6] < nDrawPos[nByteData[7]].length)
                    fillKeyFrameData(nByteData[7], nByteData[6], 0);
                game.bUpdate |= 1;
                bSet = true;
            }
        }
        switch (nByteData[10]) {
            case NPC_IDLE:
                // Index 4 is a countdown that only the idle and wary actions decrement.
                if (nByteData[4] > 0) {
                    nByteData[4]--;
                }
                // After each idle cycle, AI-driven classes above 1 choose their next action.
                if (bOver) {
                    if (nClass > 1) {
                        gameshare.aiMove(this, NPC_IDLE, 0, nClass);
                    }
                    nKeepAction = true;
                }
                break;
            case NPC_MOVE:
                // Path following comes first. The current waypoint is dropped once the object is
                // within one step of it on both axes; otherwise the object faces it and picks the
                // walking row, or the flying row 44 onward. The status is row % 4, so row 7 gives
                // 3.
                if (nDrawPos != null) {
                    byte nsts = 0;
                    byte[] nDir = new byte[5];
                    short[] C_nTempShort = new short[2];
                    boolean Exai = false;
                    if (npcPath != null && npcPath.size() > 0) {
                        byte[] nTempb = (byte[]) npcPath.firstElement();
                        game.gridToPos(nTempb[0], nTempb[1], C_nTempShort);// 目标点的像素位置
                        if (Math.abs(nShortData[0] - C_nTempShort[0]) <= nByteData[22]
                                && Math.abs(nShortData[1] - C_nTempShort[1]) <= nByteData[22]) {
                            npcPath.removeElement(nTempb);
                        } else {
                            getAutoDir(nDir, C_nTempShort[0], C_nTempShort[1]);
                            nByteData[9] = nDir[0];
                            if (isfly)
                                nByteData[7] = (byte) (nDir[4] + 44);
                            else
                                nByteData[7] = (byte) (nDir[4] + NPC_MOVE * 4);
                            nByteData[11] = (byte) (nByteData[7] % 4);
                            game.gameshare.MoveException(this);
                        }
                        // When the path runs out, a class-1 object stops: a flying one lands in
                        // the flying-idle pose, and any other goes idle. nsts = 1 reports the
                        // arrival to the AI.
                        if (npcPath.size() == 0) {
                            if (nClass == 1) {
                                if (isfly) {
                                    isfly = false;
                                    setAction(nByteData[9], nByteData[11], NPC_FLYIDLE);
                                } else
                                    setAction(nByteData[9] % 4, nByteData[11], NPC_IDLE);
                            }
                            nsts = 1;
                            nByteData[40] = 0;
                        }
                    } else if (nClass > 1) {
                        // Without a path, AI classes walk toward the cell in indices 27 and 28. A
                        // value of -1 there means no target: the object idles, asks the AI for a
                        // new plan and returns at once, skipping doKey and the reset countdown for
                        // this tick.
                        if (nByteData[27] == -1 || nByteData[28] == -1) {
                            nsts = 1;
                            setAction(nByteData[9] % 4, nByteData[11], NPC_IDLE);
                            gameshare.aiMove(this, NPC_MOVE, nsts, nClass);
                            game.bUpdate |= 2;
                            return false;
                        }
                        game.gridToPos(nByteData[27], nByteData[28], C_nTempShort);
                        if (Math.abs(nShortData[0] - C_nTempShort[0]) <= nByteData[22]
                                && Math.abs(nShortData[1] - C_nTempShort[1]) <= nByteData[22]) {
                            if (nClass > 1) {
                                nByteData[27] = -1;
                                nByteData[28] = -1;
                                nsts = 1;
                                nByteData[40] = 0;
                            }
                        } else {
                            getAutoDir(nDir, C_nTempShort[0], C_nTempShort[1]);
                            nByteData[9] = nDir[0];
                            nByteData[7] = (byte) (nDir[4] + NPC_MOVE * 4);
                            nByteData[11] = (byte) (nByteData[7] % 4);
                            game.gameshare.MoveException(this);
                        }
                    }
                    // Tries one step along the facing. passAble returns the blocking object, or
                    // null when the cell is free.
                    short[] np = game.getNewPos(nShortData[0], nShortData[1], nByteData[22], nByteData[9]);
                    XObj obj;
                    short nx = np[0];
                    short ny = np[1];
                    obj = game.passAble(nx, ny, (nObjSpeed >> 16) & 0xff, (nObjSpeed >> 24) & 0xff,
                            this, true, null, 3);
                    if (obj != null && obj != this) {
                        // A class-1 walker is stopped by any map NPC. An NPC with a contact
                        // trigger queues that trigger and switches the game into trigger state.
                        if (nClass == 1) {
                            if (obj.nDrawPos == null)
                                return true;
                            if (obj.runTrigger(GameShare.TRI_ON, 0)) {
                                GameShare triggerData = new GameShare(obj.nByteData[8], GameShare.TRI_ON,
                                        game.getSetNPCStatus(-1, obj.nByteData[8], 0, false), obj);
                                game.triggerVector.addElement(triggerData);
                                game.disp.nSaveStatus = Games.GS_RUN;
                                game.getSetStatus(0, Games.GS_TRIGGER, true);
                                return true;
                            }
                        } else if (obj.nDrawPos != null) {
                            // Bit value 2 in nsts tells the AI that the path is blocked. Exai then
                            // prevents a second AI call later in the same tick.
                            nsts |= 2;
                            Exai = true;
                            gameshare.aiMove(this, NPC_MOVE, nsts, nClass);
                        }
                        // AI walkers are not stopped by map NPCs, because the blocker is cleared
                        // and the step below still happens.
                        if (obj.nDrawPos == null)
                            obj = null;
                    } else if (obj != null) {
                        // A blocker that is this object itself sends AI classes to re-plan. A
                        // class-1 walker instead sidesteps half a step in the player's nAutoDir,
                        // once, and the direction is then cleared.
                        if (nClass > 1) {
                            nsts |= 2;
                            Exai = true;
                            gameshare.aiMove(this, NPC_MOVE, nsts, nClass);
                        } else if (game.player.nAutoDir >= 0) {
                            offsetMove(nByteData[22] / 2, game.player.nAutoDir);
                            game.player.nAutoDir = -1;
                        }
                    }
                    // On a free step, the pixel and grid positions are updated together so that
                    // grid-based checks stay in sync.
                    if (obj == null) {
                        // 可以行走
                        nShortData[0] = nx;
                        nShortData[1] = ny;
                        short[] ps = game.posToGrid(nShortData[0], nShortData[1], null, true);
                        nByteData[0] = (byte) ps[0];
                        nByteData[1] = (byte) ps[1];
                        game.bUpdate |= 2;
                    }
                    if (nClass > 1) {
                        if (center && game.ScreenCenter) {
                            game.bufferMap.PlayerCenter(this);
                        }
                        // ai移动
                        if (nByteData[6] % 2 == 0 && !Exai) {
                            // AI walkers re-plan only on even frames, to limit how often aiMove
                            // runs.
                            gameshare.aiMove(this, NPC_MOVE, nsts, nClass);
                        }
                    }
                }
                break;
            case NPC_COLLECTION:
                // bSet is cleared so that doKey is told no frame advanced during this action; most
                // actions below do the same.
                bSet = false;
                if (bOver) {
                    // When gathering finishes, the player collects, the player's linked object is
                    // hidden, and this object returns to idle.
                    game.player.Collection();
                    game.player.obj.nByteData[7] = -1;
                    setAction(nByteData[9], nByteData[11], NPC_IDLE);
                }
                break;
            case NPC_ATTACK:
                bSet = false;
                // Hits only on frames after 0 whose key frame has an attack area: fillKeyFrameData
                // mode 1 returns 2 in that case and also fills nAttRect. For example, area {-10,
                // -20, 10, 0} at position (100, 200) gives the rectangle (90, 180, 110, 200).
                if (nByteData[6] != 0 && ((fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1) & 1) == 1) {
                    short rect[] = new short[4];// 判定rect
                    rect[0] = (short) (nAttRect[0] + nShortData[0]);
                    rect[1] = (short) (nAttRect[1] + nShortData[1]);
                    rect[2] = (short) (nAttRect[2] + nShortData[0]);
                    rect[3] = (short) (nAttRect[3] + nShortData[1]);
                    int nSpeed = nByteData[21] * nFreq;
                    // The frame step resets change to 0, so this test passes on the tick the frame
                    // advanced, or on every tick when the period is below 2. Each attack frame
                    // therefore hits once.
                    if (nSpeed < 2 || change % nSpeed == 0) {
                        RunAttack(rect, NPC_ATTACK, attackType);
                    }
                }
                if (bOver) {
                    if (nClass > 1) {
                        gameshare.aiMove(this, NPC_ATTACK, 0, nClass);
                    } else if (nByteData[12] != 0 && !game.player.nActSwit)
                        setAction(nByteData[9], nByteData[11], NPC_ATTACK);
                    else
                        setAction(nByteData[9], nByteData[11], NPC_IDLE);
                    nKeepAction = true;
                }
                break;
            case NPC_FREEZ:
                if (bOver && nClass > 1) {
                    gameshare.aiMove(this, NPC_FREEZ, 0, nClass);
                }
                break;
            case NPC_DEATH:
                bSet = false;
                if (bOver) {
                    // On death, the object clears its stun, freeze and poison effects, fires its
                    // death trigger and hides itself. Objects other than kind 1 then drop goods
                    // and give the player nShortData[14] experience, unless an activity is
                    // running.
                    if (nByteData[13] == 1)
                        nByteData[6] = 4;// 死亡帧数
                    death = false;
                    nEspecial[9] = nEspecial[11] = nEspecial[13] = 0;
                    destory();
                    if (nByteData[13] != 1 && game.bActivity == false) {
                        gamedata.ObjDownGoods(this);
                        int exp = nShortData[14];
                        game.player.addExp(exp, false);
                    }
                    nKeepAction = true;
                }
                break;
            case NPC_MAGIC:
                bSet = false;
                // The spell is cast on frame 2 with the skill id in index 44. When the cast ends,
                // the object enters prayer if index 42 is positive, or otherwise goes idle.
                if (nByteData[6] == 2) {
                    int nSpeed = nByteData[21] * nFreq;
                    if (nSpeed < 2 || change % nSpeed == 0) {
                        gamedata.Fin_CreatMagic(nShortData[0], nShortData[1], nByteData[9],
                                nSkill[nByteData[44]][3], nByteData[44], this);
                    }
                }
                if (bOver) {
                    if (nByteData[42] > 0) {
                        setAction(nByteData[9], nByteData[11], NPC_PRAYER);
                    } else
                        setAction(nByteData[9], nByteData[11], NPC_IDLE);
                }
                break;
            case NPC_WARILY:
                if (nByteData[4] > 0) {
                    nByteData[4]--;
                }
                if (bOver && nClass > 1) {
                    gameshare.aiMove(this, NPC_WARILY, 0, nClass);
                }
                break;
            case NPC_HURT:
                bSet = false;
                // Knockback runs on paced ticks after frame 0. Modes 1 and 2 push 40 pixels at
                // once; mode 3 keeps pushing 8 pixels until the hurt ends.
                if (nByteData[6] != 0) {
                    int nSpeed = nByteData[21] * nFreq;
                    if ((nSpeed < 2 || change % nSpeed == 0) && hitBack > 0)
                        switch (hitBack) {
                            case 1:
                                for (int i = 0; i < 5; i++)
                                    offsetMove(8, hitBackDir);
                                hitBack = 0;
                                break;
                            case 2:
                                for (int i = 0; i < 5; i++)
                                    offsetMove(8, hitBackDir);
                                hitBack = 0;
                                break;
                            case 3:
                                offsetMove(8, hitBackDir);
                                break;
                        }
                }
                if (bOver) {
                    hitBack = 0;
                    // Once the hurt animation ends with no health left, class 8 splits instead of
                    // dying. All other objects mark index 46, raise the death flag and start
                    // dying.
                    if (nIntData[0] <= 0) {
                        // 判断掉血后是否死亡
                        nIntData[0] = 0;
                        if (((nObjSpeed >> 4) & 0x3f) == 8)
                            setAction(nByteData[9], nByteData[11], NPC_FENLIE);
                        else {
                            nByteData[46] = 7;
                            death = true;
                            setAction(nByteData[9], nByteData[11], NPC_DEATH);
                        }
                    } else if (nEspecial[9] > 0) {
                        setAction(nByteData[9], nByteData[11], NPC_IDLE);
                    } else {
                        // A survivor resumes walking if it still has a path, and AI classes then
                        // react to the hit.
                        if (npcPath != null && npcPath.size() > 0)
                            setAction(nByteData[9], nByteData[11], NPC_MOVE);
                        else
                            setAction(nByteData[9], nByteData[11], NPC_IDLE);
                        if (nClass > 1) {
                            gameshare.aiMove(this, NPC_HURT, 0, nClass);
                        }
                    }
                    nKeepAction = true;
                }
                break;
            case NPC_PRAYER:
                bSet = false;
                // Prayer lasts until index 42 falls to 0 or below.
                if (bOver && nByteData[42] <= 0) {
                    setAction(nByteData[9], nByteData[11], NPC_IDLE);
                }
                break;
            case NPC_FLY:
                bSet = false;
                if (WhirlwindMove(nClass, nByteData[10])) {
                    return true;
                }
                break;
            case NPC_FLYIDLE:
                bSet = false;
                break;
            // 普通判定攻击,攻击类型即当前动作
            case NPC_DICI:
            // Generic skill attacks hit exactly like the normal attack, but pass the current
            // action as the attack type so RunAttack applies that skill's damage multiplier and
            // effects.
            case NPC_GANGMAO:
            case NPC_LUANWU:
            case NPC_DUYE:
            case NPC_HOUJIAO:
            case NPC_FEIKONG:
            case NPC_HUOHUAN:
            case NPC_BAOFENGXUE:
            case NPC_NULEI:
            case NPC_DAOWU:
            case NPC_XULI:
            case NPC_JUFENG:
            case NPC_TUJI:
            case NPC_BAOFENGXUE2:
            case NPC_HUA:
            case NPC_QUANPINGHUO:
            case NPC_XUANFENG:
            case NPC_BODONG:
            case NPC_ZHIMING:
            case NPC_SHENCAI:
            case NPC_GUANGMING:
            case NPC_TONGKU:
            case NPC_MEIYING:
            case NPC_QIANGWEI:
                bSet = false;
                if (nByteData[6] != 0 && ((fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1) & 1) == 1) {
                    short rect[] = new short[4];// 判定rect
                    rect[0] = (short) (nAttRect[0] + nShortData[0]);
                    rect[1] = (short) (nAttRect[1] + nShortData[1]);
                    rect[2] = (short) (nAttRect[2] + nShortData[0]);
                    rect[3] = (short) (nAttRect[3] + nShortData[1]);
                    int nSpeed = nByteData[21] * nFreq;
                    if (nSpeed < 2 || change % nSpeed == 0) {
                        RunAttack(rect, nByteData[10], attackType);
                    }
                }
                // Every one of these attacks returns to idle after one cycle.
                if (bOver) {
                    // 回到原来的动作
                    setAction(nByteData[9], nByteData[11], NPC_IDLE);
                }
                break;
            case NPC_CHONGZHUANG:// 冲撞
            case NPC_TUCI:
                bSet = false;
                // Charge and thrust lunge 15 pixels along the facing on every attack frame before
                // the hit test, so the rectangle follows the object.
                if (nByteData[6] != 0 && ((fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1) & 1) == 1) {
                    short rect[] = new short[4];// 判定rect
                    offsetMove(15, nByteData[9]);
                    rect[0] = (short) (nAttRect[0] + nShortData[0]);
                    rect[1] = (short) (nAttRect[1] + nShortData[1]);
                    rect[2] = (short) (nAttRect[2] + nShortData[0]);
                    rect[3] = (short) (nAttRect[3] + nShortData[1]);
                    int nSpeed = nByteData[21] * nFreq;
                    if (nSpeed < 2 || change % nSpeed == 0) {
                        RunAttack(rect, nByteData[10], attackType);
                    }
                }
                if (bOver) {
                    // When the charge ends, the player's step is restored from its base copy.
                    game.player.nByteData[22] = game.player.nByteData[32];
                    setAction(nByteData[9], nByteData[11], NPC_IDLE);
                }
                break;
            case NPC_BINGQIANG:
                bSet = false;
                // These casters set the skill id and cast once at the end of the cycle. nSkill
                // must hold an entry for that id, because column 3 is passed to the spell.
                nByteData[44] = 18;
                if (bOver) {
                    gamedata.Fin_CreatMagic(nShortData[0], nShortData[1], nByteData[9],
                            nSkill[nByteData[44]][3], nByteData[44], this);
                    setAction(nByteData[9], nByteData[11], NPC_IDLE);
                }
                break;
            case NPC_DIANQIU:
                bSet = false;
                nByteData[44] = 27;
                if (bOver) {
                    gamedata.Fin_CreatMagic(nShortData[0], nShortData[1], nByteData[9],
                            nSkill[nByteData[44]][3], nByteData[44], this);
                    setAction(nByteData[9], nByteData[11], NPC_IDLE);
                }
                break;
            case NPC_DIANQIU2:
                bSet = false;
                nByteData[44] = 27;
                // This variant casts three times, on frames 8, 11 and 14, each once per frame
                // thanks to the pacing test.
                if (nByteData[6] == 8 || nByteData[6] == 11 || nByteData[6] == 14) {
                    int nSpeed = nByteData[21] * nFreq;
                    if (nSpeed < 2 || change % nSpeed == 0) {
                        gamedata.Fin_CreatMagic(nShortData[0], nShortData[1], nByteData[9],
                                nSkill[nByteData[44]][3], nByteData[44], this);
                    }
                }
                if (bOver) {
                    setAction(nByteData[9], nByteData[11], NPC_IDLE);
                }
                break;
            case NPC_SHUNYI:// 瞬移
                bSet = false;
                if (bOver) {
                    // Teleports to one of four fixed pixel positions chosen at random.
                    switch (game.getRand(4)) {
                        case 0:
                            nShortData[0] = 192;
                            nShortData[1] = 304;
                            break;
                        case 1:
                            nShortData[0] = 336;
                            nShortData[1] = 208;
                            break;
                        case 2:
                            nShortData[0] = 192;
                            nShortData[1] = 96;
                            break;
                        case 3:
                            nShortData[0] = 48;
                            nShortData[1] = 208;
                            break;
                    }
                    setAction(nByteData[9], nByteData[11], NPC_IDLE);
                }
                break;
            case NPC_TUCI2:// 突刺
                bSet = false;
                if (nByteData[6] != 0 && ((fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1) & 1) == 1) {
                    // Class 11 lunges 15 pixels per attack frame; other classes lunge 8.
                    if (((nObjSpeed >> 4) & 0x3f) == 11)
                        offsetMove(15, nByteData[9]);
                    else
                        offsetMove(8, nByteData[9]);
                    short rect[] = new short[4];// 判定rect
                    rect[0] = (short) (nAttRect[0] + nShortData[0]);
                    rect[1] = (short) (nAttRect[1] + nShortData[1]);
                    rect[2] = (short) (nAttRect[2] + nShortData[0]);
                    rect[3] = (short) (nAttRect[3] + nShortData[1]);
                    int nSpeed = nByteData[21] * nFreq;
                    if (nSpeed < 2 || change % nSpeed == 0) {
                        RunAttack(rect, NPC_TUCI2, attackType);
                    }
                }
                if (bOver) {
                    setAction(nByteData[9], nByteData[11], NPC_IDLE);
                }
                break;
            case NPC_LIANDAO:
                bSet = false;
                nByteData[44] = 28;
                if (bOver) {
                    gamedata.Fin_CreatMagic(nShortData[0], nShortData[1], nByteData[9],
                            nSkill[nByteData[44]][3], nByteData[44], this);
                    setAction(nByteData[9], nByteData[11], NPC_IDLE);
                }
                break;
            case NPC_FENLIE:
                bSet = false;
                if (nByteData[6] != 0 && ((fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1) & 1) == 1) {
                    short rect[] = new short[4];// 判定rect
                    rect[0] = (short) (nAttRect[0] + nShortData[0]);
                    rect[1] = (short) (nAttRect[1] + nShortData[1]);
                    rect[2] = (short) (nAttRect[2] + nShortData[0]);
                    rect[3] = (short) (nAttRect[3] + nShortData[1]);
                    int nSpeed = nByteData[21] * nFreq;
                    if (nSpeed < 2 || change % nSpeed == 0) {
                        RunAttack(rect, NPC_FENLIE, attackType);
                    }
                }
                // Splitting ends like a death: effects are cleared, the object is destroyed, and
                // goods and experience are given for objects other than kind 1.
                if (bOver) {
                    death = false;
                    nEspecial[9] = nEspecial[11] = nEspecial[13] = 0;
                    destory();
                    if (nByteData[13] != 1 && game.bActivity == false) {
                        gamedata.ObjDownGoods(this);
                        int exp = nShortData[14];
                        game.player.addExp(exp, false);
                    }
                }
                break;
            case NPC_DANFENG:
                bSet = false;
                // Class 12 uses skill 29 and others use skill 30. At the end, class 12 also sets
                // the player's effect slot 10 to 20, which halves the player's step while run
                // counts it down.
                if (((nObjSpeed >> 4) & 0x3f) == 12)
                    nByteData[44] = 29;
                else
                    nByteData[44] = 30;
                if (nByteData[6] != 0 && ((fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1) & 1) == 1) {
                    short rect[] = new short[4];// 判定rect
                    rect[0] = (short) (nAttRect[0] + nShortData[0]);
                    rect[1] = (short) (nAttRect[1] + nShortData[1]);
                    rect[2] = (short) (nAttRect[2] + nShortData[0]);
                    rect[3] = (short) (nAttRect[3] + nShortData[1]);
                    int nSpeed = nByteData[21] * nFreq;
                    if (nSpeed < 2 || change % nSpeed == 0) {
                        RunAttack(rect, NPC_DANFENG, attackType);
                    }
                }
                if (bOver) {
                    if (((nObjSpeed >> 4) & 0x3f) == 12)
                        game.player.nEspecial[10] = 20;
                    gamedata.Fin_CreatMagic(nShortData[0], nShortData[1], nByteData[9],
                            nSkill[nByteData[44]][3], nByteData[44], this);
                    setAction(nByteData[9], nByteData[11], NPC_IDLE);
                }
                break;
            case NPC_CHUODI:
                bSet = false;
                nByteData[44] = 31;
                // Casts skill 31 at the player's position on frame 8.
                if (nByteData[6] == 8) {
                    int nSpeed = nByteData[21] * nFreq;
                    if (nSpeed < 2 || change % nSpeed == 0) {
                        gamedata.Fin_CreatMagic(game.player.nShortData[0],
                                game.player.nShortData[1], nByteData[9], nSkill[nByteData[44]][3],
                                nByteData[44], this);
                    }
                }
                if (bOver) {
                    setAction(nByteData[9], nByteData[11], NPC_IDLE);
                }
                break;
            case NPC_ZHAOHUAN:// 召唤
                bSet = false;
                // Random nearby cells are chosen on frame 1, and the two minions are created at
                // the end of the cycle in the first two cells.
                if (nByteData[6] == 1) {
                    int nSpeed = nByteData[21] * nFreq;
                    if (nSpeed < 2 || change % nSpeed == 0) {
                        getPos(1);
                    }
                }
                if (bOver) {
                    game.gamesData.createEnemy(18, 13, 13, pos[0][0], pos[0][1], 62);
                    game.gamesData.createEnemy(18, 13, 13, pos[1][0], pos[1][1], 62);
                    setAction(nByteData[9], nByteData[11], NPC_IDLE);
                }
                break;
            case NPC_SUIDAN:// 碎弹
                bSet = false;
                // Spawns an enemy on its own grid cell, then removes itself without giving
                // experience.
                if (bOver) {
                    game.gamesData.createEnemy(3, 14, 14, nByteData[0], nByteData[1], 2);
                    death = false;
                    nEspecial[9] = nEspecial[11] = nEspecial[13] = 0;
                    destory();
                }
                break;
            case NPC_DIANQIU3:
                bSet = false;
                nByteData[44] = 27;
                // Casts skill 27 on every even frame from 2 to 10.
                if (nByteData[6] == 2 || nByteData[6] == 4 || nByteData[6] == 6 || nByteData[6] == 8
                        || nByteData[6] == 10) {
                    int nSpeed = nByteData[21] * nFreq;
                    if (nSpeed < 2 || change % nSpeed == 0) {
                        gamedata.Fin_CreatMagic(nShortData[0], nShortData[1], nByteData[9],
                                nSkill[nByteData[44]][3], nByteData[44], this);
                    }
                }
                if (bOver) {
                    setAction(nByteData[9], nByteData[11], NPC_IDLE);
                }
                break;
            case NPC_ANNU:
                bSet = false;
                nByteData[44] = 32;
                if (bOver) {
                    // Casts skill 32 at the player's position.
                    gamedata.Fin_CreatMagic(game.player.nShortData[0], game.player.nShortData[1],
                            nByteData[9], nSkill[nByteData[44]][3], nByteData[44], this);
                    setAction(nByteData[9], nByteData[11], NPC_IDLE);
                }
                break;
            case NPC_DANHUO:
                bSet = false;
                nByteData[44] = 33;
                // On each attack frame, the object lunges 8 pixels, casts skill 33 and hits the
                // rectangle, all under the same pacing test.
                if (nByteData[6] != 0 && ((fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1) & 1) == 1) {
                    offsetMove(8, nByteData[9]);
                    short rect[] = new short[4];// 判定rect
                    rect[0] = (short) (nAttRect[0] + nShortData[0]);
                    rect[1] = (short) (nAttRect[1] + nShortData[1]);
                    rect[2] = (short) (nAttRect[2] + nShortData[0]);
                    rect[3] = (short) (nAttRect[3] + nShortData[1]);
                    int nSpeed = nByteData[21] * nFreq;
                    if (nSpeed < 2 || change % nSpeed == 0) {
                        gamedata.Fin_CreatMagic(nShortData[0], nShortData[1], nByteData[9],
                                nSkill[nByteData[44]][3], nByteData[44], this);
                        RunAttack(rect, NPC_DANHUO, attackType);
                    }
                }
                if (bOver) {
                    setAction(nByteData[9], nByteData[11], NPC_IDLE);
                }
                break;
            case NPC_JIANFENG:
                bSet = false;
                // Repeats the cycle while index 42 is positive, decrementing it at each cycle end.
                // The screen shakes every tick of the action. When the repeats are used up, the
                // shake stops, the player's slot 9 is set to 20, and the base period and step are
                // restored.
                if (bOver) {
                    if (nByteData[42] <= 0) {
                        game.bufferMap.cntVibrate = 0;
                        game.player.nEspecial[9] = 20;
                        setAction(nByteData[9], nByteData[11], NPC_IDLE);
                        nByteData[21] = nByteData[31];
                        nByteData[22] = nByteData[32];
                    } else
                        nByteData[42]--;
                }
                game.bufferMap.cntModel = 1;
                game.bufferMap.cntVibrate = 20;
                WhirlwindMove(nClass, nByteData[10]);
                break;
            case NPC_JIANWU:
                bSet = false;
                // The same repeat rule as above, without the shake or the effect on the player.
                if (bOver) {
                    if (nByteData[42] <= 0) {
                        setAction(nByteData[9], nByteData[11], NPC_IDLE);
                        nByteData[21] = nByteData[31];
                        nByteData[22] = nByteData[32];
                    } else
                        nByteData[42]--;
                }
                WhirlwindMove(nClass, nByteData[10]);
                break;
            case NPC_SHENGGUANG:// 圣光回血
                bSet = false;
                if (bOver) {
                    // Heals the player by (skill 12 level times 5, plus skill 15 level times 4
                    // while the defense buff runs) percent of maximum health, plus 1.5 times the
                    // spirit value (nShortData[24], plus skill 26 level times 10 while the
                    // intelligence buff runs). For example: current 100, maximum 400, level 2,
                    // spirit 20, no buffs gives 100 + 40 + 30 = 170, capped at the maximum.
                    int hp = game.player.nIntData[0]
                            + (game.player.nSkill[12][1] * 5
                            + (game.player.addDefenseTime > 0 ? game.player.nSkill[15][1] * 4 : 0))
                            * game.player.nIntData[1] / 100
                            + (game.player.nShortData[24] + (game.player.addIntTime > 0 ? game.player.nSkill[26][1] * 10
                            : 0)) * 3 / 2;
                    game.player.nIntData[0] = hp;
                    if (game.player.nIntData[0] > game.player.nIntData[1])
                        game.player.nIntData[0] = game.player.nIntData[1];
                    setAction(nByteData[9], nByteData[11], NPC_IDLE);
                }
                break;
            case NPC_GUANGLING:
            case NPC_ANLING:
                bSet = false;
                // The screen shakes after frame 0 and hits on attack frames; the shake stops when
                // the cycle ends.
                if (nByteData[6] != 0) {
                    game.bufferMap.cntModel = 1;
                    game.bufferMap.cntVibrate = 20;
                    if (((fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1) & 1) == 1) {
                        short rect[] = new short[4];// 判定rect
                        rect[0] = (short) (nAttRect[0] + nShortData[0]);
                        rect[1] = (short) (nAttRect[1] + nShortData[1]);
                        rect[2] = (short) (nAttRect[2] + nShortData[0]);
                        rect[3] = (short) (nAttRect[3] + nShortData[1]);
                        int nSpeed = nByteData[21] * nFreq;
                        if (nSpeed < 2 || change % nSpeed == 0) {
                            RunAttack(rect, nByteData[10], attackType);
                        }
                    }
                }
                if (bOver) {
                    game.bufferMap.cntVibrate = 0;
                    setAction(nByteData[9], nByteData[11], NPC_IDLE);
                }
                break;
            case NPC_BUFF1:// 攻击buff
                bSet = false;
                // On frame 1, the buff timer is set once: 400 ticks for attack, 100 for defense
                // and 1200 for intelligence.
                if (nByteData[6] == 1) {
                    int nSpeed = nByteData[21] * nFreq;
                    if (nSpeed < 2 || change % nSpeed == 0) {
                        addAttackTime = 400;
                    }
                }
                if (bOver) {
                    setAction(nByteData[9], nByteData[11], NPC_IDLE);
                }
                break;
            case NPC_BUFF2:// 防御buff
                bSet = false;
                if (nByteData[6] == 1) {
                    int nSpeed = nByteData[21] * nFreq;
                    if (nSpeed < 2 || change % nSpeed == 0) {
                        addDefenseTime = 100;
                    }
                }
                if (bOver) {
                    setAction(nByteData[9], nByteData[11], NPC_IDLE);
                }
                break;
            case NPC_BUFF3:// 魔力buff
                bSet = false;
                if (nByteData[6] == 1) {
                    int nSpeed = nByteData[21] * nFreq;
                    if (nSpeed < 2 || change % nSpeed == 0) {
                        addIntTime = 1200;
                    }
                }
                if (bOver) {
                    setAction(nByteData[9], nByteData[11], NPC_IDLE);
                }
                break;
            case NPC_GEDANG2:// 格挡
                bSet = false;
                // A class-1 object leaves the block action as soon as GeDangTime is 0. Any object
                // also leaves once the cycle ends with no blocks left.
                if (nClass == 1 && GeDangTime == 0) {
                    inGedang = false;
                    setAction(nByteData[9], nByteData[11], NPC_IDLE);
                }
                if (bOver && GeDangCount == 0) {
                    inGedang = false;
                    setAction(nByteData[9], nByteData[11], NPC_IDLE);
                }
                break;
            default:
                break;
        }
        // Player input is processed only for kind-1 objects outside an activity that are neither
        // stunned nor frozen.
        if (nByteData[13] == 1 && !game.bActivity &&
                nEspecial[9] <= 0 && nEspecial[11] <= 0)
            doKey(nKey, bSet, nPoint);
        // A positive nShortData[2] counts down each tick, and the object resets to full health and
        // idle when it reaches 0.
        if (nShortData[2] > 0) {
            if (--nShortData[2] <= 0)
                reset();
        }
        return false;
    }

    /**
     * Applies one attack rectangle to every drawn object in the opposite group. For each target
     * hit, it computes the damage, applies the skill multipliers and status effects, and may be
     * blocked. It then subtracts the damage and records the hit for display. The number argument
     * is not read.
     */
    void RunAttack(short[] rect, int type, byte number) {
        byte[] nDir = new byte[5];
        for (int i = 0; i < game.drawObjs.size(); i++) {
            int nClass = (nObjSpeed >> 4) & 0x3f;
            XObj obj = (XObj) game.drawObjs.elementAt(i);
            // A target is hit when it is alive, belongs to the other group according to
            // getObjClass, is not protected by the player's invulnerability (which applies only to
            // non-class-1 attackers), was not already struck by this charge, is not in one of the
            // listed skill or flight actions, and overlaps the rectangle.
            if (!obj.isDead(true) && getObjClass() != obj.getObjClass()
                    && (nClass == 1 || game.player.unHitTime <= 0)
                    && !(LongYaHit && obj.nByteData[41] == nByteData[13])
                    && obj.nByteData[10] != NPC_FLY
                    && obj.nByteData[10] != NPC_FLYIDLE
                    && obj.nByteData[10] != NPC_XUANFENG
                    && obj.nByteData[10] != NPC_BODONG
                    && obj.nByteData[10] != NPC_ZHIMING
                    && obj.nByteData[10] != NPC_JIANWU
                    && obj.nByteData[10] != NPC_JIANFENG
                    && obj.nByteData[10] != NPC_SHENCAI
                    && obj.nByteData[10] != NPC_GUANGMING
                    && obj.nByteData[10] != NPC_SHENGGUANG
                    && obj.nByteData[10] != NPC_GUANGLING
                    && obj.nByteData[10] != NPC_TONGKU
                    && obj.nByteData[10] != NPC_MEIYING
                    && obj.nByteData[10] != NPC_QIANGWEI
                    && obj.nByteData[10] != NPC_ANLING
                    && obj.nByteData[10] != NPC_BUFF1
                    && obj.nByteData[10] != NPC_BUFF2
                    && obj.nByteData[10] != NPC_BUFF3
                    && obj.nByteData[10] != NPC_FEIKONG
                    && obj.nByteData[10] != NPC_BAOFENGXUE
                    && obj.nByteData[10] != NPC_TUCI2
                    && obj.nByteData[10] != NPC_NULEI
                    && obj.nByteData[10] != NPC_SHUNYI
                    && obj.nByteData[10] != NPC_DAOWU
                    && obj.nByteData[10] != NPC_CHONGZHUANG
                    && obj.nByteData[10] != NPC_FENLIE
                    && obj.nByteData[10] != NPC_JUFENG
                    && obj.nByteData[10] != NPC_DANFENG
                    && obj.nByteData[10] != NPC_TUJI
                    && obj.nByteData[10] != NPC_CHUODI
                    && obj.nByteData[10] != NPC_ZHAOHUAN
                    && obj.nByteData[10] != NPC_SUIDAN
                    && obj.nByteData[10] != NPC_DIANQIU3
                    && obj.nByteData[10] != NPC_BAOFENGXUE2
                    && obj.nByteData[10] != NPC_HUA
                    && obj.nByteData[10] != NPC_ANNU
                    && obj.nByteData[10] != NPC_DANHUO
                    && obj.nByteData[10] != NPC_QUANPINGHUO
                    && obj.hitObj(rect)) {
                // The factor is 10 normally and 20 plus skill 6 level on a critical. Damage is
                // multiplied by it and divided by 10, so level 2 gives 2.2 times.
                short prob = AttackProbability(obj);// 是否暴击(prob>10)
                if (nClass == 1) { // 攻击
                    // Class-1 damage range: minimum = 90% of nShortData[21] + 2 * nShortData[7];
                    // maximum = nShortData[21] + nShortData[21] * nShortData[8] / 14 / level + 2 *
                    // nShortData[7]. For example, 50, 5, 28 and level 10 give a range of 55 to 70.
                    nShortData[10] = (short) (nShortData[21] * 9 / 10 + nShortData[7] * 2);
                    nShortData[11] = (short) (nShortData[21] + nShortData[21] * nShortData[8] / 14
                            / nShortData[25] + nShortData[7] * 2);
                    short base = (short) (nShortData[10] + game.getRand(nShortData[11]
                            - nShortData[10] + 1));
                    // Target defense is reduced by equipment slot 4 and 3% per skill 24 level,
                    // then subtracted. Skill 23 adds its level in percent, the result is floored
                    // at 0, and the attack buff adds 10% per skill 8 level.
                    obj.nIntData[2] = base
                            - obj.nShortData[12] * (100 - nEspecial[4] - game.player.nSkill[24][1] * 3) / 100;
                    obj.nIntData[2] = obj.nIntData[2] + obj.nIntData[2] * game.player.nSkill[23][1] / 100;
                    if (obj.nIntData[2] < 0)
                        obj.nIntData[2] = 0;
                    if (game.player.addAttackTime > 0) {
                        obj.nIntData[2] += obj.nIntData[2] * game.player.nSkill[8][1] * 10 / 100;
                    }
                    obj.nIntData[2] = (obj.nIntData[2] * prob / 10);
                } else {
                    // Other attackers roll between their own attack bounds. They subtract the
                    // target's defense plus indices 8 and 9, scaled up 5% per the player's skill
                    // 16 level and down by the attacker's nShortData[7] percent. For example, 40 -
                    // (10 + 5 + 5) = 20 with no skills. The player's buff timers then adjust the
                    // result.
                    short base = (short) (nShortData[10] + game.getRand(nShortData[11]
                            - nShortData[10] + 1));
                    obj.nIntData[2] = base;
                    obj.nIntData[2] -= (obj.nShortData[12] + obj.nShortData[8] + obj.nShortData[9])
                            * (100 + 5 * game.player.nSkill[16][1]) / 100
                            * (100 - nShortData[7]) / 100;
                    if (obj.nIntData[2] < 0)
                        obj.nIntData[2] = 0;
                    if (game.player.addAttackTime > 0) {
                        obj.nIntData[2] += obj.nIntData[2] * game.player.nSkill[8][1] * 5 / 100;
                    }
                    if (game.player.addDefenseTime > 0) {
                        obj.nIntData[2] -= obj.nIntData[2] * game.player.nSkill[15][1] * 16 / 100;
                    }
                    obj.nIntData[2] = (obj.nIntData[2] * prob / 10);
                }
                if (type == NPC_ATTACK) {
                    if (nClass == 1) {// 普通攻击
                        // A miss shows the miss effect on the target and skips it completely: no
                        // damage, no combo and no block check.
                        if (!AttackHitObj(obj)) {
                            obj.nByteData[48] = 5;
                            continue;
                        }
                        // A stunned target takes extra damage equal to skill 17 level times the
                        // player's spirit value.
                        if (obj.nEspecial[9] > 0)// 麻痹
                            obj.nIntData[2] += game.player.nSkill[17][1]
                                    * (game.player.nShortData[24] + (game.player.addIntTime > 0 ? game.player.nSkill[26][1] * 10
                                    : 0));
                        if (game.player.addIntTime > 0 && obj.nEspecial[11] > 0) {// 冰冻
                            obj.nIntData[2] += obj.nIntData[2] * game.player.nSkill[26][1] * 16 / 100;
                        }
                        // Combo rows 36-39 knock the target back, unless checkType rules it out.
                        if (nByteData[7] >= 36
                                && nByteData[7] <= 39
                                && checkType(obj)) {
                            obj.hitBack = 1;
                        }
                    } else {
                        if (!AttackHitObj(obj)) {
                            obj.nByteData[48] = 5;
                            continue;
                        }
                        // A class-13 attacker poisons its target on half of its landed hits.
                        if (nClass == 13) {
                            if (game.getRand(100) < 50)
                                obj.nEspecial[13] = 150;
                        }
                    }
                } else if (type == NPC_XUANFENG) {
                    // Each skill scales the damage by a base percentage plus a step per skill
                    // level. For example, this whirlwind skill at level 3 gives 60 + 30 = 90%.
                    obj.nIntData[2] = obj.nIntData[2] * (60 + 10 * game.player.nSkill[0][1]) / 100;
                } else if (type == NPC_BODONG) {
                    obj.nIntData[2] = obj.nIntData[2] * (100 + 10 * game.player.nSkill[1][1]) / 100;
                } else if (type == NPC_ZHIMING) {
                    obj.nIntData[2] = obj.nIntData[2] * (200 + 40 * game.player.nSkill[2][1]) / 100;
                } else if (type == NPC_JIANWU) {
                    obj.nIntData[2] = obj.nIntData[2] * (200 + 40 * game.player.nSkill[3][1]) / 100;
                } else if (type == NPC_JIANFENG) {
                    obj.nIntData[2] = obj.nIntData[2] * (300 + 60 * game.player.nSkill[4][1]) / 100;
                } else if (type == NPC_SHENCAI) {
                    // The light skills add a multiple of the spirit value, which is nShortData[24]
                    // plus skill 26 level times 10 while the intelligence buff runs. They also add
                    // the stun bonus and can stun: this one always does, and the next two have 5%
                    // and 10% chances.
                    obj.nIntData[2] = obj.nIntData[2]
                            * (80 + 20 * game.player.nSkill[10][1])
                            / 100;
                    obj.nIntData[2] = obj.nIntData[2]
                            + (game.player.nShortData[24] + (game.player.addIntTime > 0 ? game.player.nSkill[26][1] * 10
                            : 0)) * 2;
                    if (obj.nEspecial[9] > 0) {
                        obj.nIntData[2] += game.player.nSkill[17][1] * (game.player.nShortData[24] + (game.player.addIntTime > 0 ? game.player.nSkill[26][1] * 10 : 0));
                    }
                    obj.nEspecial[9] = 20;// 麻痹效果
                } else if (type == NPC_GUANGMING) {
                    obj.nIntData[2] = obj.nIntData[2]
                            * (150 + 20 * game.player.nSkill[11][1])
                            / 100;
                    obj.nIntData[2] = obj.nIntData[2]
                            + (game.player.nShortData[24] + (game.player.addIntTime > 0 ? game.player.nSkill[26][1] * 10
                            : 0)) * 32 / 10;
                    if (obj.nEspecial[9] > 0) {
                        obj.nIntData[2] += game.player.nSkill[17][1] * (game.player.nShortData[24] + (game.player.addIntTime > 0 ? game.player.nSkill[26][1] * 10 : 0));
                    }
                    if (game.getRand(100) < 5)
                        obj.nEspecial[9] = 20;
                } else if (type == NPC_GUANGLING) {
                    obj.nIntData[2] = obj.nIntData[2]
                            * (340 + 40 * game.player.nSkill[13][1])
                            / 100;
                    obj.nIntData[2] = obj.nIntData[2]
                            + (2 * game.player.nSkill[13][1])
                            * (game.player.nShortData[24] + (game.player.addIntTime > 0 ? game.player.nSkill[26][1] * 10
                            : 0));
                    if (obj.nEspecial[9] > 0) {
                        obj.nIntData[2] += game.player.nSkill[17][1] * (game.player.nShortData[24] + (game.player.addIntTime > 0 ? game.player.nSkill[26][1] * 10 : 0));
                    }
                    if (game.getRand(100) < 10)
                        obj.nEspecial[9] = 20;
                } else if (type == NPC_TONGKU) {
                    // The ice skills add spirit damage and a frozen-target bonus of 16% per skill
                    // 26 level while the intelligence buff runs, then freeze with a 15% or 40%
                    // chance.
                    obj.nIntData[2] = obj.nIntData[2]
                            * (100 + 20 * game.player.nSkill[19][1])
                            / 100;
                    obj.nIntData[2] = obj.nIntData[2]
                            + (game.player.nShortData[24] + (game.player.addIntTime > 0 ? game.player.nSkill[26][1] * 10
                            : 0)) * 23 / 10;
                    if (game.player.addIntTime > 0 && obj.nEspecial[11] > 0) {// 冰冻
                        obj.nIntData[2] += obj.nIntData[2] * game.player.nSkill[26][1] * 16 / 100;
                    }
                    if (game.getRand(100) < 15)
                        obj.nEspecial[11] = 40;
                } else if (type == NPC_MEIYING) {
                    obj.nIntData[2] = obj.nIntData[2]
                            * (100 + 20 * game.player.nSkill[20][1])
                            / 100;
                    obj.nIntData[2] = obj.nIntData[2]
                            + (game.player.nShortData[24] + (game.player.addIntTime > 0 ? game.player.nSkill[26][1] * 10
                            : 0)) * 25 / 10;
                    if (game.player.addIntTime > 0 && obj.nEspecial[11] > 0) {// 冰冻
                        obj.nIntData[2] += obj.nIntData[2] * game.player.nSkill[26][1] * 16 / 100;
                    }
                    // The poison chance is 20% minus the target's nShortData[9], plus 5% per skill
                    // 26 level while the intelligence buff runs.
                    int s = game.getRand(100);
                    if (s < (20 - obj.nShortData[9]) + (game.player.addIntTime > 0 ? game.player.nSkill[26][1] * 5 : 0))
                        obj.nEspecial[13] = 150;
                } else if (type == NPC_QIANGWEI) {
                    obj.nIntData[2] = obj.nIntData[2]
                            * (250 + 20 * game.player.nSkill[21][1])
                            / 100;
                    obj.nIntData[2] = obj.nIntData[2]
                            + (game.player.nShortData[24] + (game.player.addIntTime > 0 ? game.player.nSkill[26][1] * 10
                            : 0)) * 53 / 10;
                    if (game.player.addIntTime > 0 && obj.nEspecial[11] > 0) {// 冰冻
                        obj.nIntData[2] += obj.nIntData[2] * game.player.nSkill[26][1] * 16 / 100;
                    }
                    if (game.getRand(100) < 40)
                        obj.nEspecial[11] = 40;
                } else if (type == NPC_ANLING) {
                    obj.nIntData[2] = obj.nIntData[2]
                            * (400 + 40 * game.player.nSkill[22][1])
                            / 100;
                    obj.nIntData[2] = obj.nIntData[2]
                            + (2 * game.player.nSkill[22][1])
                            * (game.player.nShortData[24] + (game.player.addIntTime > 0 ? game.player.nSkill[26][1] * 10
                            : 0));
                    if (game.player.addIntTime > 0 && obj.nEspecial[11] > 0) {// 冰冻
                        obj.nIntData[2] += obj.nIntData[2] * game.player.nSkill[26][1] * 16 / 100;
                    }
                    int s = game.getRand(100);
                    if (s < (25 - obj.nShortData[9])
                            + (game.player.addIntTime > 0 ? game.player.nSkill[26][1] * 5 : 0))
                        obj.nEspecial[13] = 150;
                } else if (type == NPC_DUYE) {
                    // Enemy skills mostly apply a fixed effect: poison for 150, the step slow in
                    // slot 10, a stun, double damage, or one of the knockback modes.
                    obj.nEspecial[13] = 150;
                } else if (type == NPC_BAOFENGXUE) {
                    obj.nIntData[2] *= 2;
                    obj.nEspecial[10] = 30;
                } else if (type == NPC_TUCI2) {
                    obj.hitBack = 3;
                    if (game.getRand(100) < 20)
                        obj.nEspecial[9] = 15;
                } else if (type == NPC_NULEI) {
                    obj.nIntData[2] *= 2;
                    if (game.getRand(100) < 50)
                        obj.nEspecial[9] = 20;// 麻痹效果
                } else if (type == NPC_XULI) {
                    obj.nEspecial[9] = 20;
                } else if (type == NPC_TUJI) {
                    obj.nEspecial[13] = 150;
                } else if (type == NPC_BAOFENGXUE2) {
                    obj.nEspecial[10] = 100;
                } else if (type == NPC_HUA) {
                    obj.nEspecial[13] = 150;
                } else if (type == NPC_DANHUO) {
                    obj.hitBack = 3;
                } else if (type == NPC_FENLIE) {
                    obj.hitBack = 3;
                } else if (type == NPC_DANFENG) {
                    obj.hitBack = 3;
                } else if (type == NPC_HUOHUAN) {
                    obj.hitBack = 2;
                } else if (type == NPC_TUCI) {
                    obj.hitBack = 3;
                } else if (type == NPC_FEIKONG) {
                    obj.nEspecial[11] = 40;
                } else if (type == NPC_CHONGZHUANG) {
                    // Marks the charge as landed, so later ticks of the same charge skip targets
                    // of this kind, then knocks the target back and stuns it.
                    LongYaHit = true;
                    obj.hitBack = 3;
                    obj.nEspecial[9] = 20;
                }

                // 格挡
                if (XPlayer.inGedang && obj.GeDangCount > 0
                        || ((obj.nObjSpeed >> 4) & 0x3f) == 9
                        || ((obj.nObjSpeed >> 4) & 0x3f) == 10) {
                    // A target blocks if it is blocking with counts left, or if its class field is
                    // 9 or 10. nr is the reverse of the target's facing: for example, facing 1
                    // gives 3.
                    byte nr;
                    // A blocking target uses up one count, is pushed 10 pixels backwards, turns
                    // toward the attacker and plays the block. RunAttack then returns, so later
                    // targets in the list are not hit by this attack.
                    if (((obj.nObjSpeed >> 4) & 0x3f) != 9
                            && ((obj.nObjSpeed >> 4) & 0x3f) != 10) {
                        obj.GeDangCount--;
                        obj.getAutoDir(nDir, nShortData[0], nShortData[1]);
                        if ((obj.nByteData[11] % 4) + 2 > 3)
                            nr = (byte) ((obj.nByteData[11]) % 4 - 2);
                        else
                            nr = (byte) ((obj.nByteData[11]) % 4 + 2);
                        obj.offsetMove(10, nr);
                        obj.setAction(nDir[4], nDir[4], NPC_GEDANG2);
                        return;
                    }
                    if ((obj.nByteData[11] % 4) + 2 > 3)
                        nr = (byte) ((obj.nByteData[11]) % 4 - 2);
                    else
                        nr = (byte) ((obj.nByteData[11]) % 4 + 2);
                    // Classes 9 and 10 block 30% and 50% of normal attacks, but only when the
                    // attacker faces the reverse of the target's facing, that is, when the two
                    // face each other.
                    byte value = 0;
                    if (((obj.nObjSpeed >> 4) & 0x3f) == 9) {
                        value = 30;
                    } else if (((obj.nObjSpeed >> 4) & 0x3f) == 10) {
                        value = 50;
                    }
                    if (game.getRand(100) < value && type == NPC_ATTACK
                            && nByteData[9] == nr) {
                        obj.getAutoDir(nDir, nShortData[0], nShortData[1]);
                        obj.offsetMove(10, nr);
                        obj.setAction(nDir[4], nDir[4], NPC_GEDANG2);
                        return;
                    }
                }
                // Each landed class-1 hit adds to the player's combo and keeps it alive for 20
                // ticks.
                if (nClass == 1) {
                    // 玩家连击
                    game.player.Combo++;
                    game.player.ComboTime = 20;
                }
                // Life steal heals the player by equipment slot 6 percent of the damage, at least
                // 1. For example, 4% of 150 is 6, capped at maximum health.
                if (nClass == 1 && game.player.nEspecial[6] > 0 && type == NPC_ATTACK) {// 吸血
                    int addhp = obj.nIntData[2] * game.player.nEspecial[6] / 100;
                    if (addhp < 1)
                        addhp = 1;
                    game.player.nIntData[0] += addhp;
                    if (game.player.nIntData[0] > game.player.nIntData[1])
                        game.player.nIntData[0] = game.player.nIntData[1];
                }
                if (obj.nIntData[2] < 0) {
                    obj.nIntData[2] = 0;
                }
                // Damage is clamped to the range 0 to 99999 before it is applied and displayed.
                if (obj.nIntData[2] > 99999)
                    obj.nIntData[2] = 99999;
                if (obj.nByteData[39] == 1) {
                    obj.nByteData[39] = 2;
                }
                // Targets in the listed attacking actions keep their action. All others lose any
                // freeze, turn toward the attacker, get a knockback direction and play the hurt
                // action.
                if (obj.nByteData[10] != NPC_TUCI
                        && obj.nByteData[10] != NPC_DICI
                        && obj.nByteData[10] != NPC_GANGMAO
                        && obj.nByteData[10] != NPC_LUANWU
                        && obj.nByteData[10] != NPC_DUYE
                        && obj.nByteData[10] != NPC_BINGQIANG
                        && obj.nByteData[10] != NPC_DIANQIU
                        && obj.nByteData[10] != NPC_DIANQIU2
                        && obj.nByteData[10] != NPC_LIANDAO
                        && obj.nByteData[10] != NPC_XULI
                        && obj.nByteData[10] != NPC_HOUJIAO
                        && obj.nByteData[10] != NPC_HUOHUAN) {
                    obj.nEspecial[11] = 0;
                    obj.getAutoDir(nDir, nShortData[0], nShortData[1]);
                    obj.hitBackDir = ((nDir[4] % 4) + 2 > 3) ? (byte) ((nDir[4] % 4) - 2)
                            : (byte) ((nDir[4] % 4) + 2);
                    obj.setAction(nDir[4], nDir[4], NPC_HURT);
                    // Normal attacks may stun with a chance of equipment slot 2 plus the skill 17
                    // level, setting the duration from game.addEspe[2].
                    if ((nEspecial[2] > 0 || nSkill[17][1] > 0)
                            && type == NPC_ATTACK) {
                        if (game.getRand(100) < nEspecial[2] + nSkill[17][1])
                            obj.nEspecial[9] = game.addEspe[2];
                    }
                    // The freeze chance adds equipment slot 3 and the skill 25 level. A class-1
                    // attacker whose first furnishment value v has v % 5 == 2 adds (v / 5 + 1) *
                    // 5, so v = 7 adds 10.
                    if ((nEspecial[3] > 0 || nSkill[25][1] > 0
                            || (game.player.nFurnishment[0][4] % 5 == 2 && nClass == 1))
                            && type == NPC_ATTACK) {
                        if (game.getRand(100) < nEspecial[3]
                                + nSkill[25][1]
                                + ((game.player.nFurnishment[0][4] % 5 == 2 && nClass == 1) ? ((game.player.nFurnishment[0][4] / 5 + 1) * 5)
                                : 0))
                            obj.nEspecial[11] = game.addEspe[0];
                    }
                    // The poison chance is slot 5 minus the target's nShortData[9], plus v / 5 * 5
                    // when v % 5 == 0 and v > 0, plus 5% per skill 26 level during the
                    // intelligence buff.
                    if ((nEspecial[5] > 0 || game.player.nFurnishment[0][4] % 5 == 0
                            && game.player.nFurnishment[0][4] > 0 && nClass == 1 || game.player.addIntTime > 0 && nClass == 1)
                            && type == NPC_ATTACK) {
                        int r = game.getRand(100);
                        int s = nEspecial[5] - obj.nShortData[9]
                                + ((game.player.nFurnishment[0][4] % 5 == 0
                                && game.player.nFurnishment[0][4] > 0 && nClass == 1) ? game.player.nFurnishment[0][4] / 5 * 5
                                : 0);
                        if (r < s + (game.player.addIntTime > 0 ? game.player.nSkill[26][1] * 5 : 0))
                            obj.nEspecial[13] = 150;
                    }
                    // Clears the target's repeat and prayer count, so a hit ends any repeating
                    // skill at its next cycle end.
                    obj.nByteData[42] = 0;
                }
                // A killing blow forces the hurt action even on targets in attacking actions,
                // because the death is decided when the hurt ends.
                obj.nIntData[0] -= obj.nIntData[2];
                if (obj.nIntData[0] <= 0) {
                    obj.nIntData[0] = 0;
                    obj.nByteData[42] = 0;
                    obj.setAction(nDir[4], nDir[4], NPC_HURT);
                }
                // Targets of kind 2 or higher drive the enemy health bar. The first hit fills in
                // maximum and current health, level, kind, digit 24 and the name; later hits on
                // the same kind only refresh the current health and the display time.
                if (obj.nByteData[13] > 1) {
                    if (!game.nDrawHurtUI) {
                        game.nDrawHurtUI = true;
                        game.player.nHurtUi = 30;
                        game.player.enemyUI[0] = obj.nIntData[1];
                        game.player.enemyUI[1] = obj.nIntData[0];
                        game.player.enemyUI[2] = obj.nShortData[25];
                        game.player.enemyUI[3] = obj.nByteData[13];
                        game.player.enemyUI[4] = obj.nByteData[24];
                        String[] name = {""};
                        game.disp.vecGetSetData(game.disp.nCharacterData, obj.enemyID, 0, 0,
                                name, false);
                        game.player.drawName = name[0];
                    } else if (obj.nByteData[13] == game.player.enemyUI[3]) {
                        game.player.nHurtUi = 30;
                        game.player.enemyUI[1] = obj.nIntData[0];
                    }
                }
                // Records the attacker's kind on the target, which the charge check above compares
                // against.
                obj.nByteData[41] = nByteData[13];

                int[] te = new int[3];
                te[0] = obj.nIntData[2];
                // Each damage number lives for as many ticks as the length of entry 1 of its digit
                // set, and draw uses the same count to place it.
                te[1] = (prob > 10) ? ((short[]) game.disp.uiBigNumValue.elementAt(1)).length
                        : ((short[]) game.disp.uiNumValue.elementAt(1)).length;
                te[2] = prob;
                obj.nHurtNum.addElement(te);
                if (prob > 10) {// 暴击
                    game.nCritical = true;
                    obj.nByteData[43] = 5;
                    obj.nByteData[45] = 4;// 动画效果标志
                } else {
                    obj.nByteData[43] = 4;
                    obj.nByteData[45] = 0;// 动画效果标志
                }
            }
        }
    }

    boolean AttackHitObj(XObj o) {
        boolean hit = true;
        int random = game.getRand(100);
        int miss;
        if (o == game.player)
            miss = game.player.nEspecial[1] + game.player.nShortData[8] / 28
                    + game.player.nSkill[7][1];
        else
            miss = o.nShortData[8] - (game.player.nSkill[24][1]);
        if (random < miss)
            hit = false;
        return hit;
    }

    /*
     * 暴击系数
     */
    short AttackProbability(XObj o) {
        short at = 10;
        int random = game.getRand(100);
        int ac = 0;
        if (o != game.player && game.player.nFurnishment[0][4] % 5 == 3
                && game.player.nFurnishment[0][4] > 0)
            ac = (game.player.nFurnishment[0][4] / 5 + 1) * 5;
        if (random < (Critical + nShortData[8] / 28)
                + ((addIntTime > 0 ? nSkill[26][1] * 10 : 0) + nShortData[24])
                / 14 + nEspecial[0] + ac
                + nSkill[6][1])
            at = (short) (20 + nSkill[6][1]);
        return at;
    }

    /**
     * Reads one part of the key frame word for the frame nDrawPos[nStatus][nFrame] and returns a
     * bit for what it found: 1 for speed, 2 for an attack area, 4 for a collision area, or 0 when
     * there is no key frame data or the area is 0. Bits 26-29 of the word are the frame
     * multiplier, bits 13-25 the attack area index, and bits 0-12 the collision area index.
     */
    int fillKeyFrameData(int nStatus, int nFrame, int mode) {
        int result = 0;
        // The attack rectangle is zeroed on every call, so it never carries over from an earlier
        // frame.
        nAttRect[0] = nAttRect[1] = nAttRect[2] = nAttRect[3] = 0;
        int nv = game.disp.getKeyFrameData(nDrawPos[nStatus][nFrame]);
        if (nv == -1)
            return result;
        switch (mode) {
            case 0: // 获取速度
                nFreq = (byte) ((nv >> 26) & 0xf);
                result = 1;
                break;
            case 1: // 获取攻击区域
            {
                int nAttIdx = (nv >> 13) & 0x1fff;
                nv = game.disp.getArea(nAttIdx);
                if (nv != 0) {
                    // Each area byte is stored with a bias of 128: byte 0x8A gives 10 and 0x76
                    // gives -10.
                    nAttRect[0] = (byte) ((byte) ((nv >> 24) & 0xff) - 128);
                    nAttRect[1] = (byte) ((byte) ((nv >> 16) & 0xff) - 128);
                    nAttRect[2] = (byte) ((byte) ((nv >> 8) & 0xff) - 128);
                    nAttRect[3] = (byte) ((byte) (nv & 0xff) - 128);
                    result = 2;
                }
            }
            break;
            case 2: // 获取碰撞区域
            {
                int nDefIdx = nv & 0x1fff;
                nv = game.disp.getArea(nDefIdx);
                if (nv != 0) {
                    nDefRect[0] = (byte) ((byte) ((nv >> 24) & 0xff) - 128);
                    nDefRect[1] = (byte) ((byte) ((nv >> 16) & 0xff) - 128);
                    nDefRect[2] = (byte) ((byte) ((nv >> 8) & 0xff) - 128);
                    nDefRect[3] = (byte) ((byte) (nv & 0xff) - 128);
                    result = 4;
                }
            }
            break;
        }

        return result;
    }

    /**
     * Moves the object by step pixels in direction dir when passAble reports no blocker, keeping
     * the grid cell in sync. Unlike the walk, a blocker that is this object itself also stops the
     * move.
     */
    void offsetMove(int step, int dir) {
        short[] np = game.getNewPos(nShortData[0], nShortData[1], step, dir);
        short nx = np[0];
        short ny = np[1];
        XObj blocker;
        blocker = game.passAble(nx, ny, ((nObjSpeed >> 16) & 0xff), ((nObjSpeed >> 24) & 0xff),
                this, true, null, 3);
        if (blocker == null) {
            nShortData[0] = nx;// 像素位置
            nShortData[1] = ny;// 像素位置
            // 计算格子地址
            short[] ps = game.posToGrid(nShortData[0], nShortData[1], null, true);
            nByteData[0] = (byte) ps[0];// 格子横向地址
            nByteData[1] = (byte) ps[1];// 格子纵向地址
        }
    }

    /**
     * Queues the death trigger when the object has a trigger id and switches the game into trigger
     * state, then returns the object to idle and hides it with row -1, which isDead treats as
     * dead.
     */
    void destory() {
        if (nByteData[8] > 0) {
            GameShare g = new GameShare(nByteData[8], GameShare.TRI_DEATH, game.getSetNPCStatus(-1, nByteData[8], 0,
                    false), this);
            game.triggerVector.addElement(g);
            game.disp.nSaveStatus = Games.GS_RUN;
            game.getSetStatus(0, Games.GS_TRIGGER, true);
        }
        setAction(nByteData[9], nByteData[11], NPC_IDLE);
        nByteData[7] = -1;
    }

    /**
     * Reads fields in exactly the order saveGame writes them. The first boolean selects the array
     * sizes, and the kind-specific block is read only for full objects.
     */
    void loadGame(DataInputStream in) throws Exception {
        nObjData = in.readBoolean();
        init(nObjData);
        nIntData = (int[]) game.disp.loadData(in, 0, 1);
        nShortData = (short[]) game.disp.loadData(in, 0, 2);
        nMagicPos = (short[]) game.disp.loadData(in, 0, 2);

        in.read(nByteData);
        in.read(nAttRect);
        in.read(nDefRect);
        nObjH = in.readShort();
        nObjW = in.readShort();
        nDrawData = in.readInt();
        nObjSpeed = in.readInt();
        if (nByteData.length > 14) {
            enemyID = in.readShort();
            nEspecial = (short[]) game.disp.loadData(in, 0, 2);
            // The number of skill rows comes from the stream, each row holding 6 bytes. An attack
            // count of 0 leaves nAttack as it was.
            nSkill = new byte[in.readInt()][];
            for (int i = 0; i < nSkill.length; i++) {
                in.read(nSkill[i] = new byte[6]);
            }
            int n;
            if ((n = in.readByte()) != 0) {
                nAttack = new byte[n][];
                for (int i = 0; i < nAttack.length; i++) {
                    n = in.readByte();
                    in.read(nAttack[i] = new byte[n]);
                }
            }
            Critical = in.readByte();

            addAttackTime = in.readShort();
            addIntTime = in.readShort();
            addDefenseTime = in.readShort();
            zhaoHuanCd = in.readShort();
            suiDanTime = in.readShort();
        }
    }

    /**
     * The write order must match loadGame field for field; the trailing block is present only when
     * nByteData is the full 61 bytes.
     */
    void saveGame(DataOutputStream out) throws Exception {
        out.writeBoolean(nObjData);
        game.disp.writeData(out, nIntData, 1);
        game.disp.writeData(out, nShortData, 2);
        game.disp.writeData(out, nMagicPos, 2);

        out.write(nByteData);
        out.write(nAttRect);
        out.write(nDefRect);
        out.writeShort(nObjH);
        out.writeShort(nObjW);
        out.writeInt(nDrawData);
        out.writeInt(nObjSpeed);
        if (nByteData.length > 14) {
            out.writeShort(enemyID);
            game.disp.writeData(out, nEspecial, 2);
            out.writeInt(nSkill.length);
            for (int i = 0; i < nSkill.length; i++) {
                out.write(nSkill[i]);
            }
            // A null attack list is written as a count of 0.
            if (nAttack == null) {
                out.writeByte(0);
            } else {
                out.writeByte(nAttack.length);
                for (int i = 0; i < nAttack.length; i++) {
                    out.writeByte(nAttack[i].length);
                    out.write(nAttack[i]);
                }
            }
            out.writeByte(Critical);

            out.writeShort(addAttackTime);
            out.writeShort(addIntTime);
            out.writeShort(addDefenseTime);
            out.writeShort(zhaoHuanCd);
            out.writeShort(suiDanTime);
        }
    }

    /**
     * Picks three distinct random cell offsets, each different from (0, 0), with x = getRand(13) -
     * 6 and y = getRand(7) + 1, and adds them to the object's own cell, taken as pixel position /
     * 16.
     */
    void getPos(int type) {
        byte[][] pos3 = new byte[3][2];
        int i = 0;
        // 随机取三个互不相同的偏移
        while (i < 3) {
            pos3[i][0] = (byte) (game.getRand(13) - 6);
            pos3[i][1] = (byte) (game.getRand(7) + 1);
            if (i == 0) {
                if (pos3[i][0] != 0 || pos3[i][1] != 0)
                    i++;
            } else if (i == 1) {
                if ((pos3[i][0] != 0 || pos3[i][1] != 0)
                        && (pos3[i][0] != pos3[0][0] || pos3[i][1] != pos3[0][1]))
                    i++;
            } else if (i == 2) {
                if ((pos3[i][0] != 0 || pos3[i][1] != 0)
                        && (pos3[i][0] != pos3[0][0] || pos3[i][1] != pos3[0][1])
                        && (pos3[i][0] != pos3[1][0] || pos3[i][1] != pos3[1][1]))
                    i++;
            }
        }
        // Type 1 fills pos[0..2] from all three offsets; any other type fills pos[3..4] from the
        // first two.
        if (type == 1)
            for (i = 0; i < 3; i++) {
                pos[i][0] = (byte) (nShortData[0] / 16 + pos3[i][0]);
                pos[i][1] = (byte) (nShortData[1] / 16 + pos3[i][1]);
            }
        else
            for (i = 3; i < 5; i++) {
                pos[i][0] = (byte) (nShortData[0] / 16 + pos3[i - 3][0]);
                pos[i][1] = (byte) (nShortData[1] / 16 + pos3[i - 3][1]);
            }
    }

    // 判断触发
    boolean runTrigger(int nTri, int classId) {
        // Checks whether the object's trigger would fire for event nTri, without running it. Only
        // animated objects of class above 0, or map NPCs, with a positive trigger id can trigger.
        int nClass = (nObjSpeed >> 4) & 0x3f;
        if ((nClass > 0 || nDrawPos == null) && nByteData[8] > 0) {
            return game.gameshare.isTrigger(game.nItemInfo[nByteData[8]], nTri, game.getSetNPCStatus(-1,
                    nByteData[8], 0, false));
        }
        return false;
    }

    // 直接触发
    boolean runTrigger(int nTri) {
        // Runs the trigger at once. If it stops before the end of its item's trigger list, it is
        // queued and the game switches to trigger state so the rest can run later.
        boolean result = false;
        int nClass = (nObjSpeed >> 4) & 0x3f;
        if (nTri >= 0 && (nClass > 0 || nDrawPos == null) && nByteData[8] > 0) {
            GameShare g = new GameShare(nByteData[8], nTri, game.getSetNPCStatus(-1, nByteData[8],
                    0, false), this);
            result = game.gameshare.trigger(g);
            if (g != null && game.nItemInfo[nByteData[8]] != null
                    && g.startTriggerId != game.nItemInfo[nByteData[8]].length) {
                game.triggerVector.addElement(g);
                game.disp.nSaveStatus = Games.GS_RUN;
                game.getSetStatus(0, Games.GS_TRIGGER, true);
            }
        }
        return result;
    }

    // 两点之间移动
    public static short[] CalculateXYBySh(int x1, int y1, int x2, int y2, int x3, int y3, int step) {
        // Steps step units along the longer axis of the line from (x1, y1) to (x2, y2), heading
        // from x1 toward x2, and recomputes the other coordinate on that line using values scaled
        // by 100. For example, line (0, 0)-(10, 5) with x3 = 0 and step 2 gives (2, 1).
        if (Math.abs(y2 - y1) < Math.abs(x2 - x1)) {
            x3 = x3 + ((x2 < x1) ? -step : step);
            if (y1 != y2) {
                y3 = ((x3 - x2) * 100 * (y1 - y2) / (x1 - x2) + y2 * 100) / 100;
            } else {
                y3 = y1;
            }
        } else {
            y3 = y3 + ((y2 < y1) ? -step : step);
            if (x1 != x2)
                x3 = (y3 - y2) * 100 * (x1 - x2) / (y1 - y2) / 100 + x2;
            else
                x3 = x1;
        }
        return new short[]{(short) x3, (short) y3};
    }

    /**
     * Restores full health and base period and step, clears the path, vectors and effect timers,
     * and returns to idle. It needs the full arrays and vectors created by init(true).
     */
    void reset() {
        nIntData[0] = nIntData[1];
        nShortData[4] = nShortData[6];
        center = false;
        npcPath.removeAllElements();
        nAttackMode.removeAllElements();
        nHurtNum.removeAllElements();
        for (int i = 0; i < 6; i++)
            nEspecial[i + 8] = 0;
        nByteData[43] = 0;
        nByteData[21] = nByteData[31];
        nByteData[22] = nByteData[32];
        setAction(nByteData[9], nByteData[11], NPC_IDLE);
        game.bUpdate |= 2;

    }

    void getAutoDir(byte[] nDir, int dx, int dy) {
        // The target offset is scaled tenfold from the object's position before being converted to
        // a cell, which amplifies small pixel offsets when the grid difference is compared.
        dx = (dx - nShortData[0]) * 10 + nShortData[0];// 放大十倍
        dy = (dy - nShortData[1]) * 10 + nShortData[1];
        short[] np = game.posToGrid(dx, dy, null, true);

        int diffX = np[0] - nByteData[0];
        int diffY = np[1] - nByteData[1];
        // 先判断应该优先移动的方向
        if (Math.abs(diffY) > Math.abs(diffX)) {
            // Facing codes: 0 for increasing y, 2 for decreasing y, 1 for increasing x and 3 for
            // decreasing x. Slot 0 is the main direction, 3 its reverse, 1 the secondary
            // direction, 2 its reverse, and 4 the facing to animate. Equal offsets choose the
            // horizontal direction.
            if (diffY > 0) {
                nDir[0] = 0;// 主方向
                nDir[4] = 0;
                nDir[3] = 2;
            } else {
                nDir[0] = 2;// 主方向
                nDir[4] = 2;
                nDir[3] = 0;
            }
            if (diffX > 0) {
                nDir[1] = 1;
                nDir[2] = 3;
                // When digit 23 is 3, a mostly vertical approach can animate facing sideways
                // instead: right when moving up-right, left when moving down-left.
                if (nByteData[23] == 2) {
                    if (nDir[0] == 0) {
                    }
                } else if (nByteData[23] == 3) {
                    if (nDir[0] == 2) {
                        nDir[4] = 1;
                    }
                }
            } else {
                nDir[1] = 3;
                nDir[2] = 1;
                if (nByteData[23] == 2) {
                    if (nDir[0] == 0) {
                    }
                } else if (nByteData[23] == 3) {
                    if (nDir[0] == 0) {
                        nDir[4] = 3;
                    }
                }
            }
        } else {
            if (diffX > 0) {
                nDir[0] = 1;// 主方向
                nDir[4] = 1;
                nDir[3] = 3;
            } else {
                nDir[0] = 3;// 主方向
                nDir[4] = 3;
                nDir[3] = 1;
            }
            if (diffY > 0) {
                nDir[1] = 0;
                nDir[2] = 2;
            } else {
                nDir[1] = 2;
                nDir[2] = 0;
            }
        }
    }

    /**
     * Range test from the facing, using a 12-pixel half width and 24 pixels per count. dx and dy
     * are signed, from this object to obj.
     */
    boolean isOnRange(XObj obj, int type, int count) {
        // Type 1 checks a straight lane of width 24 ahead of the facing, reaching count * 24 + 12
        // pixels; with count 2 facing 1, dx must be 0 to 60 and |dy| at most 12. Type 2 checks a
        // vertical band in both directions when facing up or down, and only a lane toward
        // decreasing x when facing sideways. Type 4 needs |dx| + |dy| <= 24, and type 5 needs |dx|
        // + |dy| <= reach + 12. Any other type is never in range.
        boolean inRange = false;
        int dx, dy;
        int nDir = nByteData[9];
        dx = obj.nShortData[0] - nShortData[0];
        dy = obj.nShortData[1] - nShortData[1];
        int hr = 12;
        int reach = count * 24;
        switch (type) {
            case 1: // 直线
                switch (nDir) {
                    case 0:
                        if (!(dx >= -hr && dx <= hr && dy >= 0 && dy <= reach + hr))
                            return inRange;
                        break;
                    case 1:
                        if (!(dy >= -hr && dy <= hr && dx >= 0 && dx <= reach + hr))
                            return inRange;
                        break;
                    case 2:
                        if (!(dx >= -hr && dx <= hr && dy <= 0 && dy >= -reach - hr))
                            return inRange;
                        break;
                    case 3:
                        if (!(dy >= -hr && dy <= hr && dx <= 0 && dx >= -reach - hr))
                            return inRange;
                        break;
                }
                break;
            case 2: // 侧向
                switch (nDir) {
                    case 0:
                    case 2:
                        if (!(dx >= -hr && dx <= hr && dy >= -reach - hr && dy <= reach + hr))
                            return inRange;
                        break;
                    case 1:
                    case 3:
                        if (!(dy >= -hr && dy <= hr && dx <= 0 && dx >= -reach - hr))
                            return inRange;
                        break;
                }
                break;
            case 4: //八向
                if (!(Math.abs(dx) + Math.abs(dy) <= 24 && Math.abs(dx) <= reach + hr && Math.abs(dy) <= 24))
                    return inRange;
                break;
            case 5: //远程
                if (Math.abs(dx) + Math.abs(dy) > reach + hr)
                    return inRange;
                break;
            default:
                return inRange;
        }
        return true;
    }

    /**
     * Group 0 holds classes 0, 1 and 45 and above, and group 1 holds everything else. RunAttack
     * only hits targets in the other group.
     */
    int getObjClass() {
        int nClass = (nObjSpeed >> 4) & 0x3f;
        return nClass <= 1 || nClass >= 45 ? 0 : 1;
    }

    /**
     * Classes 13 and 18 are excluded from the knockback applied by combo rows 36-39.
     */
    public boolean checkType(XObj obj) {
        int objSpeed = obj.nObjSpeed;
        if (((objSpeed >> 4) & 0x3f) == 13
                || ((objSpeed >> 4) & 0x3f) == 18)
            return false;
        return true;
    }
}

/*
 * Runs the game's outer shell: a thread shows the logo, then loops about every 40 ms, polling key
 * and touch input, advancing a status-driven state machine and repainting. The states include
 * start, music choice, menu, options, help, about, save/load, the running game, pause and the exit
 * screens. The constructor reads a header of offset tables, strings and frame geometry from
 * /assets/res.png. Later calls use those offsets to pull UI frame sets, data tables and maps out
 * of the other /assets files, while resetDib keeps a use count per image id and loads or drops the
 * numbered PNGs to match. Input callbacks only store state in fields, which getKey and getPointer
 * consume once per tick.
 */
package yc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.ycgame.thorex.GameActivity;
import com.ycgame.thorex.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import sevn.android.api.lcdui.Font;
import sevn.android.api.lcdui.Graphics;
import sevn.android.api.lcdui.Image;
import sevn.android.api.media.Manager;
import sevn.android.api.media.Player;
import sevn.android.api.media.VolumeControl;

public class MainDisp implements Runnable {

    /**
     * Element type codes for loadData and writeData. On disk each array is a short count followed
     * by that many elements of the given type.
     */
    static final byte DT_BYTE = 3;
    static final byte DT_INT = 1;
    static final byte DT_SHORT = 2;
    static final byte DT_STRING = 0;
    /**
     * Indices into strGameData, the string table read from the resource header. Several of these
     * entries are split further into '\n'-separated lines by getSubString.
     */
    static final byte IDS_MENUS = 0;
    static final byte IDS_MENUR = 1;
    static final byte IDS_STUDIO = 2;
    static final byte IDS_HELP = 3;
    static final byte IDS_INFO = 4;
    static final byte IDS_CMD = 5;
    static final byte IDS_LOAD = 6;
    static final byte IDS_MAP = 7;
    static final byte IDS_STRING = 8;
    static final byte IDS_TIPS = 9;
    static final byte IDS_SAVEMAP = 10;
    static final byte IDS_MENUS2 = 11;
    static final byte IDS_ABOUT = 12;
    static final byte IDS_SMSOPTION = 13;
    static final byte IDS_SMS = 11;
    static final byte IDS_LEVEL = 16;
    static final byte IDS_POINTINFO = 17;
    static final byte IDS_TASK = 18;
    /**
     * Key codes compared against whatever keyPressed stores after its keyTable remapping. The
     * arrow, digit and soft-key values are the ones runLRUD and the screen handlers test.
     */
    static final int KEY_CLEAR = -8;
    public static final int KEY_DOWN_ARROW = 20;
    public static final int KEY_LEFT_ARROW = 21;
    static final int KEY_MENU = -9;
    public static final int KEY_NUM0 = 48;
    public static final int KEY_NUM1 = 49;
    public static final int KEY_NUM2 = 50;
    public static final int KEY_NUM3 = 51;
    public static final int KEY_NUM4 = 52;
    public static final int KEY_NUM5 = 53;
    public static final int KEY_NUM6 = 54;
    public static final int KEY_NUM7 = 55;
    public static final int KEY_NUM8 = 56;
    public static final int KEY_NUM9 = 57;
    public static final int KEY_PAUSE = 100;
    public static final int KEY_POUND = 35;
    public static final int KEY_RIGHT_ARROW = 22;
    public static final int KEY_SOFTKEY1 = -6;
    public static final int KEY_SOFTKEY2 = 4;
    public static final int KEY_SOFTKEY3 = 23;
    public static final int KEY_STAR = 42;
    public static final int KEY_UP_ARROW = 19;
    static final byte MCANCEL = 2;
    static final byte MCLOSE = 4;
    static final byte MOK = 1;
    static final byte MUPDATE = 8;
    /**
     * Status value of the main menu. The option, help and about screens use statuses 2, 3 and 4,
     * the same numbers as MOption, MHelp and MAbout, because doSelect assigns the menu entry
     * straight to nStatus.
     */
    public static final byte STMenu = 100;
    /**
     * UI set ids of the three swappable equipment sets. drawFrame and replaceUI map them to vctUI
     * slots 0, 1 and 2.
     */
    public static final byte UI_BODY_INDEX = 39;
    public static final byte UI_SHIELD_INDEX = 63;
    public static final byte UI_WEAPON_INDEX = 9;
    /**
     * Design-to-screen scale factors, set in run() to decWidth / 320 and decHeight / 180. The
     * hard-coded touch-zone coordinates are multiplied by them, and with the fixed 320 by 180
     * design size both come out as 1.
     */
    public static float px;
    public static float py;
    /**
     * Physical screen size, set outside this class. setPointerRect and the four-argument isInRect
     * scale by screenWidth / decWidth on both axes.
     */
    public static int screenHeight;
    public static int screenWidth;
    static boolean sound_show;
    public static int lastSaveID = -1;
    static byte decID = 0;
    /**
     * Design canvas size that all drawing and layout use. The constructor may read a size from the
     * device block but then sets it to 320 by 180.
     */
    public static short decWidth;
    public static short decHeight;
    protected static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Current screen state, read by updateKeyStates, updateWorld and paint. 0 and 1 are the logo
     * and start states, 2 to 4 the option, help and about screens, and 100 and up the ST
     * constants.
     */
    public static byte nStatus = 0;
    /**
     * Line state for the STTengxunLink screen: the wrapped lines of the selected entry, how many
     * of them fit, and the first one shown. mIndex is the selected entry, 0 or 1.
     */
    public static String nword[] = null;
    public static int page_textsRows = 0;
    public static int page_textsIndex = 0;
    public static int mIndex = 0;
    public static String leftStringkey = "\u514d\u8d39\u4e0b\u8f7d";
    public static String rightStringkey = "\u9000\u51fa";
    /**
     * Scratch vector used by the static three-argument splitString and set back to null when it
     * returns.
     */
    static Vector v = null;
    /**
     * When true, paint draws only the exit image chosen by num instead of the status screen.
     */
    static boolean link_show = false;
    Image EffectBuffer;
    public int RectH;
    public int RectW;
    public int RectX;
    public int RectY;
    public int RectY2;
    /**
     * Save manager. It is created for each visit to STRms or for each settings save and set to
     * null when finished, so it is only non-null while one of those is in progress.
     */
    protected RMSMg Rms;
    /**
     * Source-sheet override for drawImg. When above 0, every part is cut from drawImg[arms]
     * instead of the sheet named in nDrawPos. drawFrame sets it around a single replacement draw
     * and puts it back to 0.
     */
    private int arms;
    Bitmap bitmap;
    public Games game;
    Graphics gg;
    Player mplayer;
    protected byte nInfoSelect;
    protected byte nInfoType;
    /**
     * Loading progress in percent. A value of 0 or below hides the loading overlay in paint;
     * resLoadMap, resLoadUI and resetDib move it forward while assets load.
     */
    public byte nLoadPecent;
    int nMap;
    public int nMaxH;
    private byte nMenuLine;
    private int nMenuX;
    private int nMenuY;
    /**
     * Cursor of the current screen: the menu entry, the music level, or the first visible line on
     * help and about.
     */
    public int nOffset;
    /**
     * Option screen values: volume level 0 to 4 and the two auto-drink steps 0 to 9, in tens of
     * percent. nOffsetY picks which of the three rows is active.
     */
    public int nOffsetX1;
    public int nOffsetX2;
    public int nOffsetX3;
    public int nOffsetY;
    /**
     * Status to return to when a sub-screen (options, help, about, save/load) is confirmed or
     * cancelled.
     */
    public byte nOldStatus;
    private short nPointX;
    private short nPointY;
    public byte nPreDialogStatus;
    /**
     * Status saved by hideNotify and restored by Fin_turnStatus when the pause ends.
     */
    public byte nSaveMainStatus;
    /**
     * Game UI status that a successful load re-enters through game.getSetStatus.
     */
    public byte nSaveStatus;
    private String strAbout[];
    private String strHelp[];
    protected String strOpt[];
    private Thread thread;
    private String strResource;
    private String strUIResource;
    private String strDataSets;
    private String strFiles;
    private boolean bLoadShow;
    public boolean bDrawLoad;
    /**
     * Three UI sets for the weapon, body and shield replacements. Each is loaded on first use and
     * released by Fin_freeData.
     */
    private Vector vctUI[];
    /**
     * Optional pairs of (incoming code, replacement code) read from the device block and applied
     * by keyPressed. The pairs are bytes, so only codes that fit a signed byte can match.
     */
    public byte keyTable[];
    /**
     * Key state shared by the input callbacks and getKey. nKey is the held code, nStop flags a
     * pending release, and nPressed and nReleased are per-tick counters.
     */
    private int nKey;
    private byte nPressed;
    private byte nReleased;
    public int nStop;
    public int nTimer;
    protected byte nLineH;
    public Vector uiMenu;
    protected Vector uiImg;
    /**
     * Setting bStopThread ends the main loop in run(). bSleepThread makes the loop idle 40 ms per
     * tick instead of updating and repainting.
     */
    private boolean bStopThread;
    public boolean bSleepThread;
    private final byte STLogo = 0;
    private final byte STStart = 1;
    public final byte STRun = 101;
    public final byte STPause = 102;
    public final byte STRms = 103;
    public final byte STLoading = 104;
    public final byte STDialogue = 105;
    public final byte STLink = 106;
    public final byte STMusic = 107;
    public final byte STSendingSMS = 109;
    public final byte STTengxunLink = 108;
    public final byte MNewGame = 0;
    public final byte MLoadGame = 1;
    public final byte MOption = 2;
    public final byte MHelp = 3;
    public final byte MAbout = 4;
    public final byte MMoreGame = 5;
    public final byte MQuit = 6;
    public final boolean SMSMode = true;
    protected boolean bSound;
    protected byte soundLevel;
    protected boolean RmsSave;
    protected int savedSoundLevel;
    /**
     * Start-screen backdrop mode: 1 fills the screen black, and 0 lets the menu draw the uiImg
     * animation.
     */
    private byte startCover;
    /**
     * Menu currently shown by drawStatus; null hides it.
     */
    private String strMenu[];
    protected Vector uiSTStatus;
    protected Vector uiSTRole;
    protected Vector uiNumValue;
    protected Vector uiBigNumValue;
    protected Vector uiStartMenu;
    protected Vector uiStartMenuA;
    protected Vector uiLoading;
    /**
     * Data tables from resDataSets.bin in resLoadData's layout. Fin_LoadData fills them on demand
     * and Fin_freeData empties them.
     */
    protected Vector nSkillData;
    protected Vector nCharacterData;
    protected Vector nAttackData;
    protected Vector nItemData;
    protected Vector nFurnishmentData;
    protected Vector nCompountData;
    protected Vector nTaskData;
    public int nLoadingTime;
    /**
     * Slot 0 plays the current music track. Slots 1 to 5 hold one-shot effects loaded by
     * Fin_LoadMusic with ids above 20.
     */
    Player nplayer[];
    /**
     * Track index and loop count of the music last started, kept so Fin_turnStatus can restart it
     * after a pause.
     */
    byte nSoundIndex;
    byte nSoundCount;
    protected byte nSMSData[];
    public byte nSMSEver[];
    protected byte nSMSSendNum[];
    protected byte TipsNum;
    boolean Bversion;
    boolean BIsLoading;
    int nLogoTime;
    final short FRAME_TIME = 40;
    /**
     * Set by the input handlers when a screen is confirmed or cancelled. updateWorld acts on it in
     * the same tick and clears it.
     */
    boolean PressKey;
    /**
     * True until the first music-choice confirmation, which also prepares the help and about
     * texts.
     */
    boolean initGame;
    boolean initLoading;
    boolean isInfoTalk;
    int iReturn;
    private String gameInfo[] = {
        "\u5C60\u9F99\uFF0C\u8BDB\u795E\uFF01|\u593A\u5B9D\uFF0C\u6CE1MM\uFF01|\u5C3D\u5728\u65E5\u97E9\u98CE\u723D\u5FEB\u5927\u4F5C\uFF01", "\u6700\u70ED\u8FA3\u7684\u53F0\u7403\u5B9D\u8D1D|\u82B1\u5F0F\u53F0\u7403\u65B0\u4F53\u9A8C\uFF01"
    };
    private String strInfo = "\u6e29\u99a8\u63d0\u793a\uff1a\u514d\u8d39\u4e0b\u8f7d\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u6e38\u620f\u8fc7\u7a0b\u4e2d\u4f1a\u6536\u53d6\u90e8\u5206\u529f\u80fd\u8d39\uff0c\u5177\u4f53\u8d44\u8d39\u6e38\u620f\u4e2d\u4f1a\u63d0\u793a\u786e\u8ba4\uff01";
    public int strInfoIndex;
    Image push1;
    Image push2;
    /**
     * Music track for each level, indexed by game.TollGate, with 64 entries.
     */
    public byte sound[];
    /**
     * Page of the exit screen: 0 shows exitImg and 1 shows lastImg.
     */
    int num;
    Image exitImg;
    Image lastImg;
    /**
     * While true, hideNotify does not pause the game; showNotify clears it.
     */
    public boolean sms_canvas;
    /**
     * Colour keys for Fin_LightArray and Fin_BatLightArray. Pixels equal to either key are written
     * as ntestAlp.
     */
    private int ntestRGB;
    private int ntestAlp;
    /**
     * When true, paint renders the running game through Fin_GrayArray instead of drawing it
     * directly.
     */
    boolean GrayScreen;
    /**
     * 1 while a finger is down and 0 after pointerReleased. nPointX and nPointY hold the last
     * position, or -1 once it has been consumed.
     */
    private short nPoint;
    /**
     * Up to 19 touch zones, each {x1, y1, x2, y2, key} in screen pixels, where a key of 0 marks
     * the row inactive. PointerArea returns the key of the first row that contains the touch
     * point.
     */
    public int pointerRect[][] = new int[19][5];
    /**
     * Offset tables from the header. Index 1 holds byte offsets into resDataSets.bin, 2 into
     * resFiles.bin and 4 into resUI.bin. The length of table 3 gives the image count and the
     * length of table 5 the number of maps.
     */
    private int nResPos[][];
    /**
     * Loaded images by id, null when not loaded. nImgCount counts the users of each id, and
     * resetDib loads or drops images to match.
     */
    protected Image drawImg[];
    private byte nImgCount[];
    protected String strGameData[];
    protected int nGameData[];
    protected int nArea[];
    /**
     * Replacement words used by drawFrame: the high byte is a UI set id and the low byte a frame
     * in that set.
     */
    protected short nUIRplcmt[];
    /**
     * Two ints per image part. The first packs the source sheet in bits 24-31 and the part's x and
     * y in the sheet in bits 12-23 and 0-11, each biased by 2048. The second packs a transform
     * code, the width and the height in the same bit positions.
     */
    private int nDrawPos[];
    /**
     * Frame table: each frame is an array of part words, decoded by drawFrame, getFrameRect and
     * the Fin_getFrame helpers.
     */
    protected int nFramePos[][];
    protected int nObjSpeed[];
    protected short nObjPos[][][];

    public MainDisp() {
        startCover = 0;
        strMenu = null;
        // All four paths are class-path resources, opened with getResourceAsStream on every load.
        strResource = "/assets/res.png";
        strUIResource = "/assets/resUI.bin";
        strDataSets = "/assets/resDataSets.bin";
        strFiles = "/assets/resFiles.bin";
        bLoadShow = true;
        bDrawLoad = true;
        vctUI = new Vector[3];
        keyTable = null;
        nKey = 0;
        nPressed = 0;
        nReleased = 0;
        nStop = 0;
        nTimer = 0;
        // Menu line height is the font height plus 2 pixels of spacing.
        nLineH = (byte)(font.getHeight() + 2);
        uiMenu = new Vector();
        uiImg = new Vector();
        bStopThread = false;
        bSleepThread = false;
        bSound = true;
        soundLevel = 2;
        RmsSave = false;
        savedSoundLevel = 0;
        uiSTStatus = new Vector();
        uiSTRole = new Vector();
        uiNumValue = new Vector();
        uiBigNumValue = new Vector();
        uiStartMenu = new Vector();
        uiStartMenuA = new Vector();
        uiLoading = new Vector();
        nSkillData = new Vector();
        nCharacterData = new Vector();
        nAttackData = new Vector();
        nItemData = new Vector();
        nFurnishmentData = new Vector();
        nCompountData = new Vector();
        nTaskData = new Vector();
        nLoadingTime = 0;
        nplayer = new Player[6];
        nSoundIndex = -1;
        nSoundCount = -1;
        nSMSData = new byte[2];
        nSMSEver = new byte[9];
        nSMSSendNum = new byte[12];
        TipsNum = 0;
        Bversion = true;
        BIsLoading = false;
        nLogoTime = 0;
        PressKey = false;
        initGame = false;
        initLoading = false;
        isInfoTalk = false;
        iReturn = 0;
        strInfoIndex = 0;
        push1 = null;
        push2 = null;
        sound = (new byte[] {
            7, 7, 5, 5, 2, 2, 2, 2, 
            1, 2, 7, 6, 4, 4, 4, 4, 
            1, 4, 8, 8, 1, 8, 6, 8, 
            1, 8, 3, 3, 3, 3, 3, 3, 
            3, 3, 1, 3, 8, 9, 9, 9, 
            9, 11, 11, 2, 2, 2, 2, 2, 
            2, 2, 1, 7, 5, 5, 2, 2, 
            2, 10, 1, 1, 1, 1, 10, 10
        });
        num = 0;
        exitImg = null;
        lastImg = null;
        sms_canvas = false;
        ntestRGB = 0xffff00ff;
        ntestAlp = 0x19979f;
        GrayScreen = false;
        nPoint = 0;
        try
        {
            // The header opens with an int whose top byte is the number of offset tables and whose
            // bit 23 says a device block follows the frame data. For example, 0x06800000 means 6
            // tables followed by a device block.
            InputStream inData = (GameActivity.class).getResourceAsStream(strResource);
            DataInputStream in = new DataInputStream(inData);
            int nSize = in.readInt();
            boolean bDevice = (nSize >> 23 & 1) != 0;
            nResPos = new int[nSize >> 24][];
            for(int i = 0; i < nResPos.length; i++)
                nResPos[i] = (int[])loadData(in, 0, DT_INT);

            // Image slots are sized by table 3. Every use count starts at 0, so no image is loaded
            // until a UI set or map claims it.
            drawImg = new Image[nResPos[3].length];
            nImgCount = new byte[drawImg.length];
            for(int i = 0; i < nImgCount.length; i++)
                nImgCount[i] = 0;

            // The format holds a UTF string at this point, which is read and skipped.
            in.readUTF();
            strGameData = (String[])loadData(in, 0, DT_STRING);
            nGameData = (int[])loadData(in, 0, DT_INT);
            nArea = (int[])loadData(in, 0, DT_INT);
            nUIRplcmt = (short[])loadData(in, 0, DT_SHORT);
            for(int i = 0; i < vctUI.length; i++)
                vctUI[i] = new Vector();

            // The count read here is of image parts, and each part takes two ints, hence the
            // doubling: 150 parts read 300 ints. The first array only supplies its length to
            // loadData.
            nDrawPos = new int[in.readShort() << 1];
            nDrawPos = (int[])loadData(in, nDrawPos.length, DT_INT);
            nSize = in.readShort();
            nFramePos = new int[nSize][];
            for(int i = 0; i < nSize; i++)
                nFramePos[i] = (int[])loadData(in, 0, DT_INT);

            // The object count is a single signed byte, so stored values 128 to 255 arrive
            // negative and are corrected, and 0 becomes 256. A stored 200 reads as -56 and becomes
            // 200.
            nSize = in.readByte();
            if(nSize <= 0)
                nSize += 256;
            nObjSpeed = new int[nSize];
            nObjPos = new short[nSize][][];
            for(int i = 0; i < nSize; i++)
            {
                nObjSpeed[i] = in.readInt();
                // The per-object list count is also a signed byte, but it gets no correction, so
                // it must stay below 128.
                short ns = in.readByte();
                nObjPos[i] = new short[ns][];
                for(int j = 0; j < ns; j++)
                    nObjPos[i][j] = (short[])loadData(in, 0, DT_SHORT);

            }

            // The device block holds an id, a canvas size and an optional key table of nc pairs,
            // read as 2 * nc bytes.
            if(bDevice)
            {
                decID = in.readByte();
                decWidth = in.readShort();
                decHeight = in.readShort();
                byte nc = in.readByte();
                if(nc > 0)
                    keyTable = (byte[])loadData(in, nc << 1, DT_BYTE);
            }
            in.close();
            // The design size is then fixed at 320 by 180 whatever the device block held, and
            // every layout constant in this class assumes that size.
            decWidth = 320;
            decHeight = 180;
            // UI set 0 is claimed with a sweep, so its images load now. Data set 0 is read into a
            // local vector that is dropped.
            resLoadUI(0, uiImg, true);
            Vector data = new Vector();
            resLoadData(0, data);
        }
        catch(Exception e)
        {
            // A read failure is printed and construction continues, leaving the later tables null.
            e.printStackTrace();
        }
    }

    /**
     * Draws a small arrow made of a 3-pixel stem and a 4-row head whose tip sits near (x, y). dir
     * 0 points down, 1 right, 2 up and 3 left.
     */
    void drawArrow(Graphics g, int x, int y, int dir, int color)
    {
        g.setColor(color);
        switch(dir)
        {
        case 0:
            g.fillRect(x - 1, y - 5, 3, 5);
            g.drawLine(x - 3, y, x + 3, y);
            g.drawLine(x - 2, y + 1, x + 2, y + 1);
            g.drawLine(x - 1, y + 2, x + 1, y + 2);
            g.drawLine(x, y + 3, x, y + 3);
            break;

        case 1:
            g.fillRect(x - 5, y - 1, 5, 3);
            g.drawLine(x, y - 3, x, y + 3);
            g.drawLine(x + 1, y - 2, x + 1, y + 2);
            g.drawLine(x + 2, y - 1, x + 2, y + 1);
            g.drawLine(x + 3, y, x + 3, y);
            break;

        case 2:
            g.fillRect(x - 1, y, 3, 5);
            g.drawLine(x - 3, y, x + 3, y);
            g.drawLine(x - 2, y - 1, x + 2, y - 1);
            g.drawLine(x - 1, y - 2, x + 1, y - 2);
            g.drawLine(x, y - 3, x, y - 3);
            break;

        case 3:
            g.fillRect(x, y - 1, 5, 3);
            g.drawLine(x, y - 3, x, y + 3);
            g.drawLine(x - 1, y - 2, x - 1, y + 2);
            g.drawLine(x - 2, y - 1, x - 2, y + 1);
            g.drawLine(x - 3, y, x - 3, y);
            break;
        }
    }

    /**
     * Wraps str at each separator and wherever the accumulated font width passes width. A
     * separator ends its line and is dropped, while an over-wide character starts the next line.
     * With width 20 and 8-pixel glyphs, "abc" reaches 24 at 'c', giving "ab" and then "c". The
     * last piece is always added, so an empty string yields one empty line.
     */
    public static String[] splitString(String str, char separ, int width)
    {
        int curIndex = 0;
        int preIndex = 0;
        int curWidth = 0;
        int strCount = str.length();
        if(v == null)
            v = new Vector();
        for(v.removeAllElements(); curIndex < strCount;)
        {
            char c = str.charAt(curIndex);
            curWidth += font.charWidth(c);
            if(c == separ)
            {
                v.addElement(str.substring(preIndex, curIndex));
                preIndex = curIndex + 1;
                curWidth = 0;
                curIndex++;
                continue;
            }
            if(curWidth > width)
            {
                v.addElement(str.substring(preIndex, curIndex));
                preIndex = curIndex;
                curWidth = font.charWidth(c);
                curIndex++;
                continue;
            }
            curIndex++;
        }

        v.addElement(str.substring(preIndex, curIndex));
        int size = v.size();
        String divStr[] = new String[size];
        for(int i = 0; i < size; i++)
            divStr[i] = (String)v.elementAt(i);

        v.removeAllElements();
        v = null;
        System.gc();
        return divStr;
    }

    public static int getStringWidth(String s)
    {
        return font.stringWidth(s);
    }

    /**
     * Releases a map's hold on its images by lowering their use counts without a sweep, so they
     * stay loaded until the next resetDib call with bit 2. It then clears the map's tables before
     * a new load.
     */
    void freeMap(Games map)
    {
        map.drawObjs.removeAllElements();
        map.npcs.removeAllElements();
        resetDib(map.dibInfo, 0);
        map.dibInfo = null;
        map.strName = null;
        map.mapInfo = null;
        map.nMask = null;
        map.mapItem = null;
        map.strItemInfo = null;
        map.nItemInfo = null;
        map.nMapData = null;
    }

    void freeImg()
    {
    }

    /**
     * Loads map id from /assets/resmap<id>.bin into map after releasing the previous one,
     * returning false without reading when id is outside the map table. The file holds, in order,
     * the name, the image ids, the map's own strings and ints, 12 info bytes, 5 mask ints, item
     * pairs, two byte lists, extra item infos and the tile grid. resLoadTri walks the same layout.
     */
    boolean resLoadMap(int id, Games map, boolean bSet)
    {
        boolean loaded;
        nMap = id;
        freeMap(map);
        freeImg();
        // Progress stays hidden unless the start state has been reached, where it is set to 10
        // just below.
        nLoadPecent = -1;
        if(nResPos[5] == null || id < 0 || id >= nResPos[5].length)
        {
            loaded = false;
        } else
        {
            String strMap = "/assets/resmap" + id + ".bin";
            if(nStatus >= STStart)
            {
                // Picks one of 8 tips for the loading overlay and repaints, so the overlay shows
                // before the blocking read.
                TipsNum = (byte)game.getRand(8);
                nLoadPecent = 10;
                update();
            }
            InputStream inData = getClass().getResourceAsStream(strMap);
            DataInputStream in = new DataInputStream(inData);
            try
            {
                map.strName = in.readUTF();
                map.dibInfo = (short[])loadData(in, 0, DT_SHORT);
                String strInfo[] = (String[])loadData(in, 0, DT_STRING);
                int nInfo[] = (int[])loadData(in, 0, DT_INT);
                map.mapInfo = new byte[12];
                in.readFully(map.mapInfo);
                map.nMask = (int[])loadData(in, 5, DT_INT);
                short nc = in.readShort();
                // Item entries come in pairs of shorts, so nc items read 2 * nc values.
                if(nc > 0)
                    map.mapItem = (short[])loadData(in, nc * 2, DT_SHORT);
                int i;
                for(int m = 0; m < 2; m++)
                {
                    short nc1 = in.readShort();
                    map.nObjItem[m] = new short[nc1];
                    for(i = 0; i < nc1; i++)
                    {
                        // Object item ids are stored as bytes and widened as unsigned, so a stored
                        // 200 that reads as -56 becomes 200.
                        map.nObjItem[m][i] = (short)in.readByte();
                        if(map.nObjItem[m][i] < 0)
                            map.nObjItem[m][i] = (short)(map.nObjItem[m][i] + 256);
                    }

                }

                nc = in.readShort();
                // Slot 0 of the item info arrays holds the map's own strings and ints read
                // earlier; the nc entries from the file follow at 1 to nc.
                map.strItemInfo = new String[nc + 1][];
                map.nItemInfo = new int[nc + 1][];
                map.strItemInfo[0] = strInfo;
                map.nItemInfo[0] = nInfo;
                for(i = 0; i < nc; i++)
                {
                    map.strItemInfo[i + 1] = (String[])loadData(in, 0, DT_STRING);
                    map.nItemInfo[i + 1] = (int[])loadData(in, 0, DT_INT);
                }

                // Width and height are signed bytes, so each is limited to 127. Every grid row
                // holds mw ints.
                byte mw = in.readByte();
                byte mh = in.readByte();
                map.nMapData = new int[mh][];
                for(i = 0; i < mh; i++)
                    map.nMapData[i] = (int[])loadData(in, mw, DT_INT);

                // Work values derived from info bytes 6 to 9 and the grid size. For mapInfo[6] =
                // 16, mapInfo[9] = 8, mw = 20 and mh = 10, the first is 16 * 20 + 8 * 10 = 400.
                map.nWorkData[8] = (short)(map.mapInfo[6] * mw + map.mapInfo[9] * mh);
                map.nWorkData[9] = (short)(map.mapInfo[8] * mh + map.mapInfo[7] * mw);
                map.nWorkData[10] = mw;
                map.nWorkData[11] = mh;
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                // After closing the file, the shared UI and data sets are loaded if not yet
                // present and the map's images are claimed. bSet also sweeps, so those images load
                // now.
                in.close();
                Fin_LoadData();
                resetDib(map.dibInfo, bSet ? 3 : 1);
                if(nLoadPecent != -1)
                {
                    nLoadPecent = 100;
                    nLoadPecent = -1;
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            // Returns true whenever the id was in range, even if reading stopped part way.
            loaded = true;
        }
        return loaded;
    }

    /**
     * Reads one array of the given DT type. With nc <= 0 the count is read first as a short. If
     * the count is still not positive, nothing more is read and null is returned, which matches
     * what writeData writes for null. Example: nc 0, a stored short 3 and DT_INT read three ints.
     */
    protected Object loadData(DataInputStream in, int nc, int nClass)
        throws Exception
    {
        Object o = null;
        if(nc <= 0)
            nc = in.readShort();
        if(nc > 0)
            switch(nClass)
            {
            case DT_STRING:
            {
                String str[] = new String[nc];
                for(int i = 0; i < nc; i++)
                    str[i] = in.readUTF();

                o = ((Object) (str));
                break;
            }

            case DT_INT:
            {
                int is[] = new int[nc];
                o = ((Object) (is));
                for(int i = 0; i < nc; i++)
                    is[i] = in.readInt();

                break;
            }

            case DT_SHORT:
            {
                short ss[] = new short[nc];
                o = ((Object) (ss));
                for(int i = 0; i < nc; i++)
                    ss[i] = in.readShort();

                break;
            }

            case DT_BYTE:
            {
                byte bs[] = new byte[nc];
                o = ((Object) (bs));
                in.readFully(bs);
                break;
            }
            }
        return o;
    }

    /**
     * Writes obj as a short length followed by its elements, the layout loadData reads when nc is
     * 0. A null obj writes only a 0 count. Arrays must stay under 32768 elements for the count to
     * read back.
     */
    protected void writeData(DataOutputStream out, Object obj, int nClass)
        throws Exception
    {
        if(obj == null)
        {
            out.writeShort(0);
        } else
        {
            switch(nClass)
            {
            case DT_STRING:
            {
                String str[] = (String[])obj;
                out.writeShort(str.length);
                for(int i = 0; i < str.length; i++)
                    out.writeUTF(str[i]);

                break;
            }

            case DT_INT:
            {
                int data[] = (int[])obj;
                out.writeShort(data.length);
                for(int i = 0; i < data.length; i++)
                    out.writeInt(data[i]);

                break;
            }

            case DT_SHORT:
            {
                short data[] = (short[])obj;
                out.writeShort(data.length);
                for(int i = 0; i < data.length; i++)
                    out.writeShort(data[i]);

                break;
            }

            case DT_BYTE:
            {
                byte data[] = (byte[])obj;
                out.writeShort(data.length);
                out.write(data);
                break;
            }
            }
        }
    }

    /**
     * Gets or sets one cell of a table in resLoadData's layout. String cells travel through s[0]
     * and int cells through nValue. A getter of an int cell returns the value; every other path
     * returns 0, including a row or column out of range.
     */
    int vecGetSetData(Vector vec, int iRow, int iCol, int nValue, String s[], boolean bSet)
    {
        // Row r sits at vector index 2 + 2r (its strings) and 3 + 2r (its ints), after the label
        // and format arrays.
        int i = (iRow << 1) + 2;
        if(i + 1 >= vec.size())
            return 0;
        int nFmt[] = (int[])vec.elementAt(1);
        if(iCol >= nFmt.length)
            return 0;
        // Format word: a low byte of 0 marks a string column. Otherwise bits 8-15 give the int
        // slot, bits 16-23 a bit offset and bits 24-31 a bit width, where 32 or more means the
        // whole int.
        int id = nFmt[iCol];
        int iPos = id >> 8 & 0xff;
        int iOff = id >> 16 & 0xff;
        int iBit = id >> 24 & 0xff;
        int nMask;
        if((id & 0xff) == 0)
        {
            if(s == null)
                return 0;
            if(bSet)
                ((String[])vec.elementAt(i))[iPos] = s[0];
            else
                s[0] = ((String[])vec.elementAt(i))[iPos];
        } else
        {
            int dt[] = (int[])vec.elementAt(i + 1);
            if(bSet)
                if(iBit >= 32)
                {
                    dt[iPos] = nValue;
                } else
                {
                    // Writes nValue into the bit field. With offset 3 and width 4 the mask is 0xF;
                    // bits 3-6 are cleared and (5 & 0xF) << 3 = 40 is ORed in for nValue 5.
                    nMask = (1 << iBit) - 1;
                    dt[iPos] &= ~(nMask << iOff);
                    dt[iPos] |= (nValue & nMask) << iOff;
                }
            else
            {
                // Reads the field. With offset 3 and width 4, a slot holding 88 gives (88 >> 3) &
                // 0xF = 11. The shift is arithmetic, so a whole-int read with a non-zero offset
                // keeps the sign.
                nValue = dt[iPos] >> iOff;
                if(iBit < 32)
                {
                    nMask = (1 << iBit) - 1;
                    nValue &= nMask;
                }
                return nValue;
            }
        }
        return 0;
    }

    /**
     * Adjusts per-image use counts for the ids in ni: bit 1 of iFlag adds one use, otherwise one
     * use is removed. Ids outside the image table are ignored. With bit 2 it then sweeps, dropping
     * images with no users and reading images that have users but no Image from "/<id>.png".
     */
    void resetDib(short ni[], int iFlag)
    {
        int i;
        if(ni != null)
        {
            for(i = 0; i < ni.length; i++)
            {
                int id = ni[i];
                if(id < 0 || id >= drawImg.length)
                    continue;
                if((iFlag & 1) != 0)
                    nImgCount[id]++;
                else
                    nImgCount[id]--;
            }

        }
        if((iFlag & 2) != 0)
        {
            int nCount = 0;
            for(i = 0; i < nImgCount.length; i++)
                if(nImgCount[i] <= 0)
                    drawImg[i] = null;
                else
                if(drawImg[i] == null)
                    nCount++;

            if(nCount > 0)
            {
                // When progress starts at 0 or below it begins at 10, and each loaded image
                // advances it over the remaining span. Starting from 10 with three images to load,
                // nSavePecent is 90, so progress reads 40, 70, then 100.
                if(nStatus >= STStart && nLoadPecent <= 0 && bDrawLoad)
                    nLoadPecent = 10;
                int nc = 0;
                int nSavePecent = 100 - nLoadPecent;
                i = 0;
                try
                {
                    for(; i < nImgCount.length; i++)
                        if(nImgCount[i] > 0 && drawImg[i] == null)
                        {
                            drawImg[i] = Image.createImage("/" + i + ".png");
                            nc++;
                            if(nStatus >= STStart && bDrawLoad)
                                nLoadPecent = (byte)(100 - nSavePecent + (nSavePecent * nc) / nCount);
                        }

                    if(nLoadPecent >= 0 && bDrawLoad && !BIsLoading)
                        nLoadPecent = -1;
                    // Progress then goes back to -1, hiding the overlay once the sweep ends.
                    nLoadPecent = -1;
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Gives back the uses a UI set holds on its images (element 0) and empties the set. flags 2
     * also sweeps, dropping images that are now unused.
     */
    void freeUI(Vector vec, int flags)
    {
        if(vec.size() > 0)
            resetDib((short[])vec.elementAt(0), flags);
        vec.removeAllElements();
    }

    /**
     * Loads UI set id into vec as [image ids, frame list], reading resUI.bin at offset
     * nResPos[4][id] after releasing what vec held. The images are then claimed: bSet true sweeps
     * so they load at once, while false only counts them and they load at the next sweep. Always
     * returns true, and a read error leaves vec partly filled.
     */
    boolean resLoadUI(int id, Vector vec, boolean bSet)
    {
        freeUI(vec, 0);
        InputStream inData = getClass().getResourceAsStream(strUIResource);
        DataInputStream in = new DataInputStream(inData);
        short ni[] = null;
        try
        {
            in.skipBytes(nResPos[4][id]);
            ni = (short[])loadData(in, 0, DT_SHORT);
            short data[] = (short[])loadData(in, 0, DT_SHORT);
            vec.addElement(ni);
            vec.addElement(data);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            // Each UI set adds 5 to the progress bar while the result stays below 100.
            if(nStatus >= STStart && bDrawLoad && nLoadPecent + 5 < 100)
                nLoadPecent += 5;
            in.close();
            resetDib(ni, bSet ? 3 : 1);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns the raw bytes of entry id in resFiles.bin, stored as a short length and then the
     * bytes, or null if the read fails before the array is made. The length is a signed short, so
     * an entry holds at most 32767 bytes.
     */
    byte[] resLoadRes(int id)
    {
        InputStream inData = getClass().getResourceAsStream(strFiles);
        DataInputStream in = new DataInputStream(inData);
        byte data[] = null;
        try
        {
            in.skipBytes(nResPos[2][id]);
            short nSize = in.readShort();
            data = new byte[nSize];
            in.readFully(data);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            in.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Loads data table id from resDataSets.bin into data. The table is stored as labels,
     * per-column format words, then a String[] and an int[] of fixed sizes for each row.
     * vecGetSetData reads and writes cells of this layout.
     */
    boolean resLoadData(int id, Vector data)
    {
        data.removeAllElements();
        InputStream inData = getClass().getResourceAsStream(strDataSets);
        DataInputStream in = new DataInputStream(inData);
        try
        {
            in.skipBytes(nResPos[1][id]);
            short nCols = in.readShort();
            short nRows = in.readShort();
            String strLabel[] = (String[])loadData(in, nCols, DT_STRING);
            int nFormat[] = (int[])loadData(in, nCols, DT_INT);
            data.addElement(strLabel);
            data.addElement(nFormat);
            short nRowStr = in.readShort();
            short nRowInt = in.readShort();
            for(int i = 0; i < nRows; i++)
            {
                String str[] = new String[nRowStr];
                for(int j = 0; j < nRowStr; j++)
                    str[j] = in.readUTF();

                data.addElement(str);
                int nData[] = new int[nRowInt];
                for(int j = 0; j < nRowInt; j++)
                    nData[j] = in.readInt();

                data.addElement(nData);
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            in.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Draws frame nFrame of a frame list, wrapping modulo its length, at (px, py). Each part word
     * is decoded by its top bits: 0 means a plain image part, 11 a replacement part drawn from an
     * equipment UI set, and 10 a key-frame word that is not drawn. nPic >= 0 limits the draw to
     * that one part.
     */
    void drawFrame(Graphics g, short data[], int px, int py, int nFrame, int nPic, short nClip[])
    {
        int i = nFrame % data.length;
        int nImg[] = nFramePos[data[i]];
        for(i = 0; i < nImg.length; i++)
        {
            if(nPic >= 0 && i != nPic)
                continue;
            // A plain part has an 11-bit image id in bits 20-30 and x and y offsets in bits 10-19
            // and 0-9, each biased by 512. For example, 0x00A811F8 gives id 10 at offset (4, -8).
            if(nImg[i] >> 31 == 0)
            {
                int id = nImg[i] >> 20 & 0x7ff;
                int ox = (nImg[i] >> 10 & 0x3ff) - 512;
                int oy = (nImg[i] & 0x3ff) - 512;
                drawImg(g, id, px + ox, py + oy, nClip, 0, decWidth, decHeight);
            } else
            if(nImg[i] >> 30 == -1)
            {
                // A replacement part holds a 10-bit index into nUIRplcmt, whose high byte selects
                // the weapon, body or shield set and whose low byte selects the frame in that set.
                int id = nImg[i] >> 20 & 0x3ff;
                int ox = (nImg[i] >> 10 & 0x3ff) - 512;
                int oy = (nImg[i] & 0x3ff) - 512;
                int idx = 0;
                int nUIIdx = nUIRplcmt[id] >> 8 & 0xff;
                int nFrmIdx = nUIRplcmt[id] & 0xff;
                if(nUIIdx == UI_WEAPON_INDEX)
                {
                    idx = 0;
                    if(vctUI[idx].size() == 0)
                    {
                        // bDrawLoad is cleared around the lazy load so the loading overlay is not
                        // raised in the middle of a draw.
                        bDrawLoad = false;
                        resLoadUI(nUIIdx, vctUI[idx], true);
                        bDrawLoad = true;
                    }
                } else
                if(nUIIdx == UI_BODY_INDEX)
                {
                    idx = 1;
                    if(vctUI[idx].size() == 0)
                    {
                        bDrawLoad = false;
                        resLoadUI(nUIIdx, vctUI[idx], true);
                        bDrawLoad = true;
                    }
                } else
                if(nUIIdx == UI_SHIELD_INDEX)
                {
                    idx = 2;
                    if(vctUI[idx].size() == 0)
                    {
                        bDrawLoad = false;
                        resLoadUI(nUIIdx, vctUI[idx], true);
                        bDrawLoad = true;
                    }
                }
                // The set's first image id becomes the source sheet for every part of the nested
                // draw, and the override is cleared afterwards.
                arms = ((short[])vctUI[idx].elementAt(0))[0];
                drawUI(g, vctUI[idx], px + ox, py + oy, nFrmIdx, -1, nClip);
                arms = 0;
            }
        }

    }

    /**
     * Draws frame nFrame of a UI set. A set with fewer than two elements, such as one not yet
     * loaded, draws nothing.
     */
    void drawUI(Graphics g, Vector vec, int px, int py, int nFrame, int nPic, short nClip[])
    {
        if(vec.size() < 2)
        {
            return;
        } else
        {
            short data[] = (short[])vec.elementAt(1);
            drawFrame(g, data, px, py, nFrame, nPic, nClip);
            return;
        }
    }

    /**
     * Draws image part id centred on (px, py), cut from its source sheet as nDrawPos describes and
     * turned by its transform code nr. The result is limited to clip and to width by height. It
     * returns early if the sheet is not loaded or the visible area is empty.
     */
    void drawImg(Graphics g, int id, int px, int py, short clip[], int nOffx, int width, int height)
    {
        int i = id << 1;
        Image img;
        if(arms > 0)
            img = drawImg[arms];
        else
            img = drawImg[nDrawPos[i] >> 24 & 0xff];
        int ipx = (nDrawPos[i] >> 12 & 0xfff) - 2048 + nOffx;
        int ipy = (nDrawPos[i] & 0xfff) - 2048;
        int nr = nDrawPos[i + 1] >> 24 & 0xff;
        int iwx = nDrawPos[i + 1] >> 12 & 0xfff;
        int iwy = nDrawPos[i + 1] & 0xfff;
        if(img == null)
            return;
        // Parts are centred, so a 40 by 20 part at (100, 50) starts at (80, 40).
        int drawX = px - (iwx >> 1);
        int drawY = py - (iwy >> 1);
        int cx = drawX;
        int cy = drawY;
        int wx = iwx + cx;
        int wy = iwy + cy;
        // clip is {x1, y1, x2, y2}. The part's box is cut to it, and nothing is drawn when the two
        // do not overlap.
        if(clip != null)
        {
            int ax = (short)Math.max(cx, clip[0]);
            int ax1 = (short)Math.min(wx, clip[2]);
            if(ax1 <= ax)
                return;
            int ay = (short)Math.max(cy, clip[1]);
            int ay1 = (short)Math.min(wy, clip[3]);
            if(ay1 <= ay)
                return;
            if(cx < clip[0])
                cx = clip[0];
            if(cy < clip[1])
                cy = clip[1];
            if(wx > clip[2])
                wx = clip[2];
            if(wy > clip[3])
                wy = clip[3];
        }
        if(wx <= cx || wy <= cy || cx >= width || cy >= height || wx <= 0 || wy <= 0)
            return;
        // Negative source coordinates move the start inside the sheet and shift the draw position
        // to match. The region is then trimmed to the sheet's right and bottom edges.
        if(ipx < 0)
        {
            iwx += ipx;
            drawX -= ipx;
            ipx = 0;
        }
        if(ipy < 0)
        {
            iwy += ipy;
            drawY -= ipy;
            ipy = 0;
        }
        if(((ipx + iwx) > img.getWidth()))
            iwx = img.getWidth() - ipx;
        if(((ipy + iwy) > img.getHeight()))
            iwy = img.getHeight() - ipy;
        // Codes 1 and 3 turn the region a quarter turn, so the clip swaps width and height around
        // the same centre. A 40 by 20 part gets a clip 20 wide and 40 high, moved by (10, -10).
        if(((nr == 3) && (iwx != iwy)))
            g.setClip((iwx - iwy) / 2 + cx, (iwy - iwx) / 2 + cy, iwy, iwx);
        else if(((nr == 1) && (iwx != iwy)))
            g.setClip((iwx - iwy) / 2 + cx, (iwy - iwx) / 2 + cy, iwy, iwx);
        else
            g.setClip(cx, cy, wx - cx, wy - cy);
        // Codes 0 to 5 pass transforms 0, 6, 3, 5, 2 and 1 to drawRegion, always with anchor 20,
        // which is top left.
        switch(nr)
        {
        case 0:
            g.drawRegion(img, ipx, ipy, iwx, iwy, 0, drawX, drawY, 20);
            break;

        case 1:
            g.setClip(0, 0, width, height);
            g.drawRegion(img, ipx, ipy, iwx, iwy, 6, drawX + (iwx - iwy) / 2, drawY + (iwy - iwx) / 2, 20);
            break;

        case 2:
            g.drawRegion(img, ipx, ipy, iwx, iwy, 3, drawX, drawY, 20);
            break;

        case 3:
            g.setClip(0, 0, width, height);
            g.drawRegion(img, ipx, ipy, iwx, iwy, 5, drawX + (iwx - iwy) / 2, drawY + (iwy - iwx) / 2, 20);
            break;

        case 4:
            g.drawRegion(img, ipx, ipy, iwx, iwy, 2, drawX, drawY, 20);
            break;

        case 5:
            g.setClip(cx, cy, wx - cx, wy - cy);
            g.drawRegion(img, ipx, ipy, iwx, iwy, 1, drawX, drawY, 20);
            g.drawRegion(img, ipx, (ipy + iwy) - 2, iwx, 1, 1, drawX, drawY, 20);
            break;
        }
        // The clip goes back to the whole design canvas for the next draw.
        g.setClip(0, 0, decWidth, decHeight);
    }

    /**
     * Writes the bounding box of frame nt of a UI set to nClip as {x1, y1, x2, y2}, wrapping nt
     * modulo the frame count.
     */
    void getItemRect(int ox, int oy, Vector vec, int nt, short nClip[])
    {
        if(vec.size() < 2)
            return;
        short data[] = (short[])vec.elementAt(1);
        getFrameRect(ox, oy, data[nt % data.length], nClip, -1);
    }

    /**
     * Writes the box of one image part centred on (ox, oy), using the part's width and height from
     * nDrawPos. The casts limit each coordinate to the short range.
     */
    void getItemRect(int ox, int oy, int id, short nClip[])
    {
        int i = id << 1;
        int iwx = nDrawPos[i + 1] >> 12 & 0xfff;
        int iwy = nDrawPos[i + 1] & 0xfff;
        nClip[0] = (short)(ox - (iwx >> 1));
        nClip[1] = (short)(oy - (iwy >> 1));
        nClip[2] = (short)(nClip[0] + iwx);
        nClip[3] = (short)(nClip[1] + iwy);
    }

    /**
     * Bounding box of every non-negative part word of frame id, or of part iPic alone, each placed
     * at (ox, oy) plus its offset. The first loop seeds nClip from the first qualifying part and
     * the second widens it to cover all of them. Replacement and key-frame words are negative and
     * skipped, and nClip is left untouched if no part qualifies.
     */
    void getFrameRect(int ox, int oy, int id, short nClip[], int iPic)
    {
        short temp[] = new short[4];
        int nImg[] = new int[1];
        nImg[0] = id;
        boolean bSet = false;

        int id1 = 0;
        nImg = nFramePos[id];
        if(nImg.length <= 0)
            return;
        for(int i = 0; i < nImg.length; i++)
        {
            if((iPic >= 0 && i != iPic) || nImg[i] < 0)
                continue;
            id1 = nImg[i] >> 20 & 0x7ff;
            int px = (nImg[i] >> 10 & 0x3ff) - 512;
            int py = (nImg[i] & 0x3ff) - 512;
            if(bSet)
                break;
            getItemRect(ox + px, oy + py, id1, nClip);
            bSet = true;
        }

        int i = 0;
        do
        {
            if(i >= nImg.length)
                break;
            if((iPic < 0 || i == iPic) && nImg[i] >= 0)
            {
                id1 = nImg[i] >> 20 & 0x7ff;
                int px = (nImg[i] >> 10 & 0x3ff) - 512;
                int py = (nImg[i] & 0x3ff) - 512;
                getItemRect(ox + px, oy + py, id1, temp);
                if(nClip[0] > temp[0])
                    nClip[0] = temp[0];
                if(nClip[1] > temp[1])
                    nClip[1] = temp[1];
                if(nClip[2] < temp[2])
                    nClip[2] = temp[2];
                if(nClip[3] < temp[3])
                    nClip[3] = temp[3];
            }
            i++;
        } while(true);
    }

    /**
     * Intersects rectA into rectB and reports whether the result has area. rectB is overwritten
     * even when false is returned. With A = (0, 0, 10, 10) and B = (5, 5, 20, 20), B becomes (5,
     * 5, 10, 10) and the result is true.
     */
    static boolean isUnionRect(short rectA[], short rectB[])
    {
        boolean bRet = false;
        rectB[0] = (short)Math.max(rectA[0], rectB[0]);
        rectB[2] = (short)Math.min(rectA[2], rectB[2]);
        if(rectB[2] <= rectB[0])
            return false;
        rectB[1] = (short)Math.max(rectA[1], rectB[1]);
        rectB[3] = (short)Math.min(rectA[3], rectB[3]);
        if(rectB[3] > rectB[1])
            bRet = true;
        return bRet;
    }

    /**
     * "%n" with a digit n is replaced by arg[n]. Missing or null arguments produce nothing. A '%'
     * followed by a non-digit gives that character, so "%%" gives "%". A '%' as the last character
     * throws StringIndexOutOfBoundsException.
     */
    String format(String strTxt, String arg[])
    {
        String strTemp = "";
        char c = '\0';
        for(int i = 0; i < strTxt.length(); i++)
        {
            c = strTxt.charAt(i);
            if(c != '%')
            {
                strTemp = strTemp + c;
                continue;
            }
            i++;
            c = strTxt.charAt(i);
            if(c >= '0' && c <= '9')
            {
                // The digit's value c - 48 selects the argument, so only arg[0] to arg[9] can be
                // reached.
                int id = c - 48;
                if(id < arg.length && arg[id] != null)
                    strTemp = strTemp + arg[id];
                continue;
            }
            strTemp = strTemp + c;
        }

        return strTemp;
    }

    /**
     * Requests a repaint through the activity's game surface thread.
     */
    void update()
    {
        GameActivity.getInstance().gameSurfaceView.gameThread.repaint();
    }

    void sleep(int nt)
    {
        try
        {
            Thread.sleep(nt);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns string id whole when nSub < 0, otherwise its nSub-th '\n'-separated line. Returns
     * null when id is out of range.
     */
    String getString(int id, int nSub)
    {
        if(id < 0 || id >= strGameData.length)
            return null;
        if(nSub < 0)
            return strGameData[id];
        else
            return getSubString(strGameData[id], nSub);
    }

    /**
     * Returns line id of str, split at '\n', or "" when there are fewer lines. "a\nb\nc" with id 1
     * returns "b", and a negative id returns the first line.
     */
    String getSubString(String str, int id)
    {
        int idd = 0;
        String s = "";
        do
        {
            if(str.length() <= 0)
                break;
            idd = str.indexOf('\n');
            if(idd < 0)
            {
                s = str;
                str = "";
            } else
            {
                s = str.substring(0, idd);
                str = str.substring(idd + 1);
            }
            if(id-- <= 0)
                return s;
        } while(true);
        return "";
    }

    /**
     * Returns the widest string's width in pixels. When fw is given it receives each string's
     * width and must be at least as long as str.
     */
    int getMaxWidth(String str[], int fw[])
    {
        if(str == null)
            return 0;
        int nMax = font.stringWidth(str[0]);
        if(fw != null)
            fw[0] = nMax;
        for(int i = 1; i < str.length; i++)
        {
            int n = font.stringWidth(str[i]);
            if(fw != null)
                fw[i] = n;
            if(nMax < n)
                nMax = n;
        }

        return nMax;
    }

    /**
     * Width of str with markup removed: '&', '*' and the character right after '&' are not
     * counted, so "a&bc" measures only 'a' and 'c'.
     */
    int getMaxWidth(String str)
    {
        if(str == null)
            return 0;
        int nMax = 0;
        for(int i = 0; i < str.length(); i++)
        {
            if(str.charAt(i) == '&' || str.charAt(i) == '*' || i > 0 && str.charAt(i - 1) == '&')
                continue;
            nMax += font.stringWidth("" + str.charAt(i));
        }

        return nMax;
    }

    /**
     * Wraps text to width w, where '\n' and '$' force a break and are dropped. Mode true measures
     * the line so far with the font. Mode false adds an estimate per character: codes 1 to 125
     * count their width plus 2, and others count the font height. With nDel, markup characters are
     * subtracted from the measure. offsetW indents the first line only, since it is reset at the
     * first wrap.
     */
    String[] splitString(String strTemp, int w, boolean nDel, int offsetW, boolean Mode)
    {
        Vector v = new Vector();
        String strLine = "";
        int nChars = strTemp.length();
        int nDelLenght = 0;
        int noffx = offsetW;
        int nLenght = 0;
        for(int i = 0; i < nChars; i++)
        {
            char c = strTemp.charAt(i);
            if(c == '\n' || c == '$')
            {
                nLenght = 0;
                v.addElement(strLine);
                strLine = "";
                continue;
            }
            if(nDel && (c == '&' || c == '*' || i > 0 && strTemp.charAt(i - 1) == '&'))
                nDelLenght += font.stringWidth(String.valueOf(c));
            String str = strLine + c;
            if(Mode)
            {
                if(font.stringWidth(str) - nDelLenght + noffx >= w)
                {
                    noffx = 0;
                    nDelLenght = 0;
                    v.addElement(strLine);
                    strLine = "" + c;
                } else
                {
                    strLine = str;
                }
                continue;
            }
            int ii = c;
            int iw;
            if(ii > 0 && ii < 126)
                iw = font.charWidth(c) + 2;
            else
                iw = font.getHeight();
            nLenght += iw;
            if(nLenght - nDelLenght + noffx >= w)
            {
                noffx = 0;
                nLenght = iw;
                nDelLenght = 0;
                v.addElement(strLine);
                strLine = "" + c;
            } else
            {
                strLine = str;
            }
        }

        // A trailing empty line is not added, while forced breaks can still produce empty lines.
        if(strLine.length() > 0)
            v.addElement(strLine);
        String strTxt[] = new String[v.size()];
        for(int i = 0; i < v.size(); i++)
            strTxt[i] = (String)v.elementAt(i);

        v.removeAllElements();
        return strTxt;
    }

    /**
     * Splits str at sn. The loop stops at the first search that finds no separator or finds it at
     * index 0. The remainder becomes the last element, so at least one element is returned.
     */
    static String[] splitString(String str, char sn)
    {
        Vector v = new Vector();
        do
        {
            int id = str.indexOf(sn);
            if(id <= 0)
                break;
            v.addElement(str.substring(0, id));
            str = str.substring(id + 1);
        } while(true);
        v.addElement(str);
        String strTxt[] = new String[v.size()];
        for(int i = 0; i < v.size(); i++)
            strTxt[i] = (String)v.elementAt(i);

        v.removeAllElements();
        return strTxt;
    }

    /**
     * Draws str in nc1 one pixel down and right as a shadow, then in nc0 on top, anchored top
     * left.
     */
    static void drawDString(String str, int bx, int by, Graphics g, int nc0, int nc1)
    {
        g.setColor(nc1);
        g.drawString(str, bx + 1, by + 1, 20);
        g.setColor(nc0);
        g.drawString(str, bx, by, 20);
    }

    /**
     * Outlines str in nc1 by drawing it shifted one pixel in each of the four directions, then
     * draws it in nc0 on top with anchor arg.
     */
    static void draw5DString(String str, int bx, int by, Graphics g, int nc0, int nc1, int arg)
    {
        g.setColor(nc1);
        g.drawString(str, bx + 1, by, arg);
        g.drawString(str, bx - 1, by, arg);
        g.drawString(str, bx, by + 1, arg);
        g.drawString(str, bx, by - 1, arg);
        g.setColor(nc0);
        g.drawString(str, bx, by, arg);
    }

    /**
     * Draws the second colour one pixel above the text instead of below right, with the given
     * anchor.
     */
    static void drawDString(String str, int bx, int by, Graphics g, int nc0, int nc1, int arg)
    {
        g.setColor(nc1);
        g.drawString(str, bx, by - 1, arg);
        g.setColor(nc0);
        g.drawString(str, bx, by, arg);
    }

    /**
     * Draws strV with bitmap glyphs: each character picks a part of frame npic in uiSTRole and
     * advances fontW pixels. When bLeft is set the string is centred on px, so 3 characters of
     * width 8 start 12 pixels to the left.
     */
    protected void drawString(Graphics g, int px, int py, String strV, boolean bLeft, short nclip[], int npic, int fontW)
    {
        if(bLeft)
            px -= (strV.length() * fontW) / 2;
        for(int i = 0; i < strV.length(); i++)
        {
            char c = strV.charAt(i);
            // Digits map to parts 0 to 9 through c - 48. The cases below reuse part 10 for '@' and
            // '%', 11 for '-' and '/', and 12 for '+' and '*'. Characters outside parts 0 to 17
            // only advance the pen.
            int id = c - 48;
            switch(c)
            {
            case 36:
                id = 18;
                break;

            case 43:
                id = 12;
                break;

            case 45:
                id = 11;
                break;

            case 47:
                id = 11;
                break;

            case 64:
                id = 10;
                break;

            case 37:
                id = 10;
                break;

            case 42:
                id = 12;
                break;
            }
            if(id < 0 || id > 17)
            {
                px += fontW;
                continue;
            }
            drawUI(g, uiSTRole, px, py, npic, id, nclip);
            px += fontW;
        }

    }

    /**
     * Draws a panel at (px, py) of size wx by wy. Bpic 0 fills the inside with nColor, 1 tiles
     * frame nFrame of uiMenu across it, and 2 leaves it empty. A non-negative nCaseID then draws
     * frame nCaseID of uiMenu as a border: edge parts every nPicW or nPicH pixels, then the
     * corners last so they sit on top.
     */
    protected void drawFrame(Graphics g, int px, int py, int wx, int wy, int nColor, int nPicW, int nPicH, int Bpic, 
            int nFrame, int nCaseID)
    {
        int i = 0;
        int x = 0;
        int y = 0;
        switch(Bpic)
        {
        case 0:
            g.setColor(nColor);
            g.fillRect(px + 2, py + 2, wx - 4, wy - 4);
            break;

        case 1:
            short data[] = (short[])uiMenu.elementAt(1);
            i = nFrame % data.length;
            int nImg[] = new int[1];
            nImg[0] = data[i];
            nImg = nFramePos[nImg[0]];
            if(nImg.length <= 0)
                return;
            int id = nImg[0] >> 20 & 0x7ff;
            id <<= 1;
            int wd = nDrawPos[id + 1] >> 12 & 0xfff;
            if(i > 8)
                wd -= 2;
            int wh = nDrawPos[id + 1] & 0xfff;
            // Tile counts round up: a width of 100 with 24-pixel tiles gives 100 / 24 = 4 plus (4
            // + 23) / 24 = 1, so 5 columns.
            int nEndX = wx / wd + (wx % wd + (wd - 1)) / wd;
            int nEndY = wy / wh + (wy % wh + (wh - 1)) / wh;
            for(int i1 = 0; i1 < nEndY; i1++)
            {
                for(int j = 0; j < nEndX; j++)
                {
                    // A tile that runs past the panel's right or bottom edge is clipped to the
                    // panel. For frames above 8, that partial tile is drawn 24 pixels in from the
                    // right edge instead.
                    if((i1 + 1) * wh > wy || (j + 1) * wd > wx)
                    {
                        if(i > 8)
                        {
                            short nClip[] = {
                                (short)(j * wd + px), (short)(i1 * wh + py), (short)(px + wx), (short)(py + wy)
                            };
                            drawUI(g, uiMenu, px + wx - 24, py + i1 * wh, i, 0, nClip);
                            continue;
                        }
                        short nClip[] = {
                            (short)(j * wd + px), (short)(i1 * wh + py), (short)(px + wx), (short)(py + wy)
                        };
                        drawUI(g, uiMenu, px + j * wd, py + i1 * wh, i, 0, nClip);
                        continue;
                    }
                    // Frames above 8 use part 0 for the first column and part 1 for the rest.
                    // Their tile step is 2 pixels narrower, so neighbouring parts overlap.
                    if(i > 8 && j != 0)
                    {
                        drawUI(g, uiMenu, px + j * wd, py + i1 * wh, i, 1, null);
                    } else
                    {
                        drawUI(g, uiMenu, px + j * wd, py + i1 * wh, i, 0, null);
                        // A panel no wider than 24 pixels gets a single column.
                        if(wx <= 24 && i > 8)
                            break;
                    }
                }

            }
            break;

        case 2:
            break;
        }
        if(nCaseID < 0)
            return;
        // Edges use parts 4 and 6 on top and bottom and 5 and 7 on left and right. The corners use
        // parts 0 to 3, going clockwise from top left.
        for(x = nPicW; x < wx - nPicW; x += nPicW)
        {
            drawUI(g, uiMenu, x + px, py, nCaseID, 4, null);
            drawUI(g, uiMenu, x + px, py + wy, nCaseID, 6, null);
        }

        for(y = nPicH; y < wy - nPicH; y += nPicH)
        {
            drawUI(g, uiMenu, px, py + y, nCaseID, 5, null);
            drawUI(g, uiMenu, wx + px, py + y, nCaseID, 7, null);
        }

        drawUI(g, uiMenu, px, py, nCaseID, 0, null);
        drawUI(g, uiMenu, px + wx, py, nCaseID, 1, null);
        drawUI(g, uiMenu, px + wx, py + wy, nCaseID, 2, null);
        drawUI(g, uiMenu, px, py + wy, nCaseID, 3, null);
    }

    /**
     * Moves a cursor ns in 0 to nMax - 1 by one step. nType bit 1 enables left/right (also 4 and
     * 6), bit 2 enables up/down (also 2 and 8), and bit 4 wraps at either end. Example: ns 4, nMax
     * 5 and down with type 6 give 0; with type 2 the cursor stays at 4.
     */
    static int runLRUD(int ns, int nMax, int nKey, int nType)
    {
        if(nKey == KEY_DOWN_ARROW || nKey == KEY_NUM8)
        {
            if((nType & 2) != 0)
                if(ns + 1 < nMax)
                    ns++;
                else
                if((nType & 4) != 0)
                    ns = 0;
        } else
        if(nKey == KEY_RIGHT_ARROW || nKey == KEY_NUM6)
            if((nType & 1) != 0)
                if(ns + 1 < nMax)
                    ns++;
                else
                if((nType & 4) != 0)
                    ns = 0;
        if(nKey == KEY_UP_ARROW || nKey == KEY_NUM2)
        {
            if((nType & 2) != 0)
                if(ns > 0)
                    ns--;
                else
                if((nType & 4) != 0)
                    ns = nMax - 1;
        } else
        if(nKey == KEY_LEFT_ARROW || nKey == KEY_NUM4)
            if((nType & 1) != 0)
                if(ns > 0)
                    ns--;
                else
                if((nType & 4) != 0)
                    ns = nMax - 1;
        return ns;
    }

    /**
     * Works like runLRUD but moves by step. A backward move happens only while ns >= step;
     * otherwise bit 4 wraps the cursor to nMax - 1, so ns 2 with step 3 wraps.
     */
    static int runLRUD(int ns, int nMax, int nKey, int nType, int step)
    {
        if(nKey == KEY_DOWN_ARROW || nKey == KEY_NUM8)
        {
            if((nType & 2) != 0)
                if(ns + 1 < nMax)
                    ns += step;
                else
                if((nType & 4) != 0)
                    ns = 0;
        } else
        if(nKey == KEY_RIGHT_ARROW || nKey == KEY_NUM6)
            if((nType & 1) != 0)
                if(ns + 1 < nMax)
                    ns += step;
                else
                if((nType & 4) != 0)
                    ns = 0;
        if(nKey == KEY_UP_ARROW || nKey == KEY_NUM2)
        {
            if((nType & 2) != 0)
                if(ns > step - 1)
                    ns -= step;
                else
                if((nType & 4) != 0)
                    ns = nMax - 1;
        } else
        if(nKey == KEY_LEFT_ARROW || nKey == KEY_NUM4)
            if((nType & 1) != 0)
                if(ns > step - 1)
                    ns -= step;
                else
                if((nType & 4) != 0)
                    ns = nMax - 1;
        return ns;
    }

    /**
     * Handles one tick of main-menu input. On the menu it sets touch zones for confirm and the
     * left and right arrows, and a touch becomes the key of its zone. Left and right move nOffset
     * over the entries with wrap. Confirm keys set PressKey so updateWorld runs doSelect. The
     * right soft key loads two images and opens the STTengxunLink screen. Any key clears the
     * pending input and the zones; the cursor is returned.
     */
    int getMenu(String str[], int nLine, int px, int py, boolean updown, int nKey, int np)
    {
        // nLine is capped at the number of entries before it is stored.
        int i = nLine <= str.length ? nLine : str.length;
        strMenu = str;
        nMenuLine = (byte)i;
        nMenuX = px;
        nMenuY = py;
        if(nStatus == STMenu)
        {
            ClearPointerRect();
            setPointerRect(0, decWidth / 2 - 30F * MainDisp.px, 150F * MainDisp.py, 60F * MainDisp.px, 60F * MainDisp.py, KEY_NUM5);
            setPointerRect(1, 80F * MainDisp.px, 150F * MainDisp.py, 50F * MainDisp.px, 50F * MainDisp.py, KEY_LEFT_ARROW);
            setPointerRect(2, 180F * MainDisp.px, 150F * MainDisp.py, 50F * MainDisp.px, 50F * MainDisp.py, KEY_RIGHT_ARROW);
        }
        if(np != 0)
        {
            // Touch positions arrive packed as x << 16 | y from getPointer.
            int nPosX = np >> 16;
            int nPosY = np & 0xffff;
            nKey = PointerArea(nPosX, nPosY);
        }
        if(nKey != 0)
        {
            if(updown)
                nOffset = runLRUD(nOffset, strMenu.length, nKey, 6);
            else
                nOffset = runLRUD(nOffset, strMenu.length, nKey, 5);
            switch(nKey)
            {
            case KEY_SOFTKEY1: 
            case KEY_SOFTKEY3:
            case KEY_NUM5:
                PressKey = true;
                break;

            case KEY_SOFTKEY2:
                try
                {
                    push1 = Image.createImage("/push/push1.png");
                    push2 = Image.createImage("/push/push2.png");
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
                nStatus = STTengxunLink;
                mIndex = 0;
                page_textsRows = 0;
                page_textsIndex = 0;
                strInfoIndex = 0;
                break;

            default:
                break;
            }
            clearKey();
            clearPointer();
            ClearPointerRect();
        }
        return nOffset;
    }

    /**
     * Outside the running game, draws the selected entry's frame of uiStartMenuA near the bottom,
     * with an arrow on each side. Without MoreGame, entry 5 shows frame 6.
     */
    protected void drawMenu(Graphics g, String strMenu[], int px, int py, int nLine, int nt)
    {
        int nWidth[] = new int[strMenu.length];
        int nMax = getMaxWidth(strMenu, nWidth);
        int mx = nMax + 16;
        int i = nLine <= 0 ? strMenu.length : nLine;
        int dh = 27;
        int my = dh * i;
        if(px < 0)
            px = decWidth - mx >> 1;
        if(py < 0)
            py = decHeight - my >> 1;
        int dd;
        if(nStatus != STRun)
        {
            drawUI(g, uiStartMenuA, decWidth / 2, decHeight - 25, MainMIDlet.MoreGame ? nOffset : nOffset != 5 ? nOffset : 6, -1, null);
            // nt / 2 % 3 + 1 steps through 1, 1, 2, 2, 3, 3 as nt counts up, so the arrows bob
            // outward by 1 to 3 pixels.
            dd = nt / 2 % 3 + 1;
            drawUI(g, uiMenu, decWidth / 2 - 50 - dd, (decHeight - 25) + 9, 4, 0, null);
            drawUI(g, uiMenu, decWidth / 2 + 50 + dd, (decHeight - 25) + 9, 4, 1, null);
        }
    }

    /**
     * Thread body. It shows the logo for 100 passes, switching bitmaps halfway, then loads the
     * start-menu UI sets, creates Games and RMSMg, reads the saved settings and enters the
     * music-choice screen with the saved level selected. The main loop then handles input and
     * world updates and repaints each tick, holding each tick to at least 40 ms. It ends when
     * bStopThread is set or an exception escapes.
     */
    public void run()
    {
        bLoadShow = false;
        nTimer = 100;
        bitmap = BitmapFactory.decodeResource(GameActivity.getInstance().getResources(), R.drawable.logo2);
        do
        {
            if(nTimer <= 0)
                break;
            nTimer--;
            nLogoTime++;
            if(nTimer == 50)
            {
                bitmap = BitmapFactory.decodeResource(GameActivity.getInstance().getResources(), R.drawable.logo3);
            }

            if(nTimer <= 0)
                break;
            update();
        }
        while(true);
        // These sets are only counted, without a sweep. The last set below is claimed with a
        // sweep, which loads all the pending images at once.
        resLoadUI(2, uiMenu, false);
        nStatus = STStart;
        startCover = 1;
        // Scale factors for the hard-coded touch coordinates, derived from the 320 by 180 design
        // size.
        px = (float)decWidth / 320F;
        py = (float)decHeight / 180F;
        System.gc();
        bLoadShow = true;
        resLoadUI(1, uiImg, false);
        resLoadUI(6, uiStartMenu, false);
        resLoadUI(87, uiLoading, false);
        resLoadUI(4, uiStartMenuA, true);
        clearKey();
        clearPointer();
        nStatus = STMusic;
        // Games receives the number of maps, or 0 when the map table is missing.
        game = new Games(this, nResPos[5] != null ? nResPos[5].length : 0);
        Rms = new RMSMg(game);
        Rms.Fin_init();
        Rms.loadSetting();
        // The music screen's cursor starts on the level just read from the saved settings.
        nOffset = soundLevel;
        initGame = true;
        try
        {
            long t1 = System.currentTimeMillis();
            do
            {
                if(bStopThread)
                    break;
                updateKeyStates();
                if(!bSleepThread)
                {
                    updateWorld();
                    update();
                } else
                {
                    sleep(40);
                }
                long t2 = System.currentTimeMillis();
                // Sleeps for the rest of the 40 ms budget, so a tick that took 15 ms sleeps 25.
                if(t2 - t1 < 40L)
                    Thread.sleep(40L - (t2 - t1));
                t1 = System.currentTimeMillis();
                // nTimer counts ticks and drives the bobbing arrows and frame animations.
                nTimer++;

            } while(true);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads this tick's key and touch and routes them to the handler for the current status.
     * Handlers consume the input with clearKey and clearPointer after acting on it.
     */
    public void updateKeyStates()
    {
        int nk = getKey();
        int np = getPointer();
        switch(nStatus)
        {
        default:
            break;

        case 2:
            runOption(nk, np);
            break;

        case 3:
        {
            // Largest scroll position is the total lines plus 5 minus the visible lines, never
            // negative. 20 lines of 14 pixels on a 180-high canvas give 20 + 5 - 12 = 13.
            int nl = (strHelp.length + 5) - (decHeight / nLineH);
            if(nl < 0)
                nl = 0;
            runLoop(nl, nk, np);
            break;
        }

        case 4:
        {
            int nl = (strAbout.length + 5) - (decHeight / nLineH);
            if(nl < 0)
                nl = 0;
            runLoop(nl, nk, np);
            break;
        }

        case STMenu:
            // The menu entries come from one of two string-table entries, chosen by MoreGame, and
            // are split at '\n'.
            nOffset = getMenu(splitString(strGameData[!MainMIDlet.MoreGame ? IDS_MENUS2 : IDS_MENUS], '\n'), 3, -1, (decHeight - nLineH * 3) - 10, false, nk, np);
            clearKey();
            clearPointer();
            break;

        case STRms:
            Rms.runkey(RmsSave, nk, np);
            break;

        case STRun:
            // Scripted tutorials. While a guide flag is set its counter advances each tick, and at
            // fixed multiples of 20 an alert is shown, a key is injected, or both. On other ticks
            // nk becomes 0, so the player's own input is ignored. The last step clears the flag.
            // When several guides are active, they run in this order and the later one's key wins.
            if(game.player.SkillGuide)
            {
                if(game.player.SkillGuideTime == 20)
                    Dialog.getInstance(game).alert("\u8FDB\u5165\u6280\u80FD\u83DC\u5355", null, 2);
                else
                if(game.player.SkillGuideTime == 40)
                {
                    Dialog.getInstance(game).alert("\u79FB\u52A8\u624B\u6307\u9009\u62E9\u6280\u80FD", null, 2);
                    nk = KEY_NUM6;
                } else
                if(game.player.SkillGuideTime == 60)
                    nk = KEY_NUM6;
                else
                if(game.player.SkillGuideTime == 80)
                    nk = KEY_SOFTKEY1;
                else
                if(game.player.SkillGuideTime == 100)
                {
                    Dialog.getInstance(game).alert("\u786E\u8BA4\u952E\u6253\u5F00\u8BE6\u7EC6\u83DC\u5355\uFF0C\u53EF\u4EE5\u8FDB\u884C\u52A0\u70B9\u548C\u8BBE\u7F6E\u5FEB\u6377\u952E", null, 2);
                    nk = KEY_NUM8;
                } else
                if(game.player.SkillGuideTime == 120)
                    nk = KEY_SOFTKEY1;
                else
                if(game.player.SkillGuideTime == 140)
                {
                    Dialog.getInstance(game).alert("\u5FEB\u6377\u952E\u8BBE\u7F6E\u5B8C\u540E\u53EF\u70B9\u51FB\u5C4F\u5E55\u4E0B\u65B9\u5BF9\u5E94\u7684\u6309\u952E\u91CA\u653E\u6280\u80FD", null, 2);
                    nk = KEY_NUM6;
                } else
                if(game.player.SkillGuideTime == 160)
                    nk = KEY_SOFTKEY1;
                else
                if(game.player.SkillGuideTime == 180)
                    nk = KEY_SOFTKEY2;
                else
                if(game.player.SkillGuideTime == 200)
                    nk = KEY_SOFTKEY2;
                else
                if(game.player.SkillGuideTime == 220)
                {
                    nk = KEY_SOFTKEY2;
                    game.player.SkillGuide = false;
                } else
                {
                    nk = 0;
                }
                game.player.SkillGuideTime++;
            }
            if(game.player.CombineGuide)
            {
                if(game.player.CombineGuideTime == 20)
                    Dialog.getInstance(game).alert("\u8FDB\u5165\u5408\u6210\u83DC\u5355", null, 2);
                else
                if(game.player.CombineGuideTime == 40)
                    nk = KEY_NUM8;
                else
                if(game.player.CombineGuideTime == 60)
                {
                    Dialog.getInstance(game).alert("\u79FB\u52A8\u5149\u6807\u9009\u4E2D\u60F3\u5408\u6210\u7684\u88C5\u5907", null, 2);
                    nk = KEY_SOFTKEY1;
                } else
                if(game.player.CombineGuideTime == 80)
                {
                    Dialog.getInstance(game).alert("\u786E\u8BA4\u952E\u6253\u5F00\u8BE6\u7EC6\u83DC\u5355\uFF0C\u9009\u62E9\u5408\u6210", null, 2);
                    nk = KEY_SOFTKEY1;
                } else
                if(game.player.CombineGuideTime == 100)
                    nk = KEY_SOFTKEY2;
                else
                if(game.player.CombineGuideTime == 120)
                {
                    nk = KEY_SOFTKEY2;
                    game.player.CombineGuide = false;
                } else
                {
                    nk = 0;
                }
                game.player.CombineGuideTime++;
            }
            if(game.player.EquipGuide)
            {
                if(game.player.EquipGuideTime == 20)
                    Dialog.getInstance(game).alert("\u8FDB\u5165\u7269\u54C1\u83DC\u5355", null, 2);
                else
                if(game.player.EquipGuideTime == 40)
                    nk = KEY_NUM8;
                else
                if(game.player.EquipGuideTime == 60)
                {
                    Dialog.getInstance(game).alert("\u79FB\u52A8\u5149\u6807\u9009\u4E2D\u88C5\u5907", null, 2);
                    nk = KEY_SOFTKEY1;
                } else
                if(game.player.EquipGuideTime == 80)
                {
                    Dialog.getInstance(game).alert("\u786E\u8BA4\u952E\u6253\u5F00\u8BE6\u7EC6\u83DC\u5355\uFF0C\u9009\u62E9\u88C5\u5907", null, 2);
                    nk = KEY_SOFTKEY1;
                } else
                if(game.player.EquipGuideTime == 100)
                    nk = KEY_SOFTKEY2;
                else
                if(game.player.EquipGuideTime == 120)
                {
                    nk = KEY_SOFTKEY2;
                    game.player.EquipGuide = false;
                } else
                {
                    nk = 0;
                }
                game.player.EquipGuideTime++;
            }
            if(game.player.FMGuide)
            {
                // At tick 20 this guide and the next leave nk unchanged, so input on that tick
                // passes through.
                if(game.player.FMGuideTime != 20)
                    if(game.player.FMGuideTime == 40)
                    {
                        Dialog.getInstance(game).alert("\u8FDB\u5165\u7269\u54C1\u83DC\u5355\uFF0C\u9009\u62E9\u6B66\u5668", null, 2);
                        nk = KEY_SOFTKEY1;
                    } else
                    if(game.player.FMGuideTime == 60)
                    {
                        Dialog.getInstance(game).alert("\u786E\u8BA4\u952E\u6253\u5F00\u8BE6\u7EC6\u83DC\u5355\uFF0C\u9009\u62E9\u9644\u9B54", null, 2);
                        nk = KEY_NUM8;
                    } else
                    if(game.player.FMGuideTime == 80)
                        nk = KEY_NUM8;
                    else
                    if(game.player.FMGuideTime == 100)
                        nk = KEY_SOFTKEY1;
                    else
                    if(game.player.FMGuideTime == 120)
                        nk = KEY_SOFTKEY1;
                    else
                    if(game.player.FMGuideTime == 140)
                    {
                        Dialog.getInstance(game).alert("\u9009\u62E9\u5377\u8F74\uFF0C\u786E\u8BA4", null, 2);
                        nk = KEY_SOFTKEY1;
                    } else
                    if(game.player.FMGuideTime == 160)
                        nk = KEY_SOFTKEY2;
                    else
                    if(game.player.FMGuideTime == 180)
                    {
                        nk = KEY_SOFTKEY2;
                        game.player.FMGuide = false;
                    } else
                    {
                        nk = 0;
                    }
                game.player.FMGuideTime++;
            }
            if(game.player.JingLianGuide)
            {
                if(game.player.JingLianGuideTime != 20)
                    if(game.player.JingLianGuideTime == 40)
                    {
                        Dialog.getInstance(game).alert("\u8FDB\u5165\u7269\u54C1\u83DC\u5355\uFF0C\u9009\u62E9\u67D0\u4EF6\u88C5\u5907", null, 2);
                        nk = KEY_SOFTKEY1;
                    } else
                    if(game.player.JingLianGuideTime == 60)
                    {
                        Dialog.getInstance(game).alert("\u786E\u8BA4\u952E\u6253\u5F00\u8BE6\u7EC6\u83DC\u5355\uFF0C\u9009\u62E9\u7CBE\u70BC", null, 2);
                        nk = KEY_SOFTKEY1;
                    } else
                    if(game.player.JingLianGuideTime == 80)
                    {
                        Dialog.getInstance(game).alert("\u9009\u62E9\u7CBE\u70BC\u77F3\uFF0C\u786E\u8BA4", null, 2);
                        nk = KEY_SOFTKEY1;
                    } else
                    if(game.player.JingLianGuideTime == 100)
                        nk = KEY_SOFTKEY2;
                    else
                    if(game.player.JingLianGuideTime == 120)
                    {
                        nk = KEY_SOFTKEY2;
                        game.player.JingLianGuide = false;
                    } else
                    {
                        nk = 0;
                    }
                game.player.JingLianGuideTime++;
            }
            if(game.player.StatusGuide)
            {
                if(game.player.StatusGuideTime == 20)
                    Dialog.getInstance(game).alert("\u8FDB\u5165\u5C5E\u6027\u83DC\u5355", null, 2);
                else
                if(game.player.StatusGuideTime == 40)
                {
                    Dialog.getInstance(game).alert("\u53EF\u9009\u4E2D4\u5C5E\u6027\uFF0C\u786E\u8BA4\u52A0\u70B9\uFF0C\u83DC\u5355\u4E0B\u65B9\u663E\u793A\u5C5E\u6027\u8BE6\u7EC6\u8BF4\u660E", null, 2);
                    nk = KEY_NUM8;
                } else
                if(game.player.StatusGuideTime == 60)
                    nk = KEY_NUM8;
                else
                if(game.player.StatusGuideTime == 80)
                    nk = KEY_NUM2;
                else
                if(game.player.StatusGuideTime == 100)
                    nk = KEY_NUM2;
                else
                if(game.player.StatusGuideTime == 120)
                    nk = KEY_SOFTKEY2;
                else
                if(game.player.StatusGuideTime == 140)
                {
                    nk = KEY_SOFTKEY2;
                    game.player.StatusGuide = false;
                } else
                {
                    nk = 0;
                }
                game.player.StatusGuideTime++;
            }
            // game.run returns true when play ends. The game is then torn down, the magic slots'
            // nPos[3] are reset, the shared data is released, and the menu comes back with music
            // track 0.
            if(game.run(nk, np))
            {
                nStatus = STMenu;
                GrayScreen = false;
                freeMap(game);
                if(game.bufferMap != null)
                    game.bufferMap = null;
                Dialog.getInstance(game).freeDialog();
                game.player = null;
                for(int i = 0; i < game.gamesData.magics.size(); i++)
                    ((Magic)game.gamesData.magics.elementAt(i)).nPos[3] = -1;

                Fin_freeData();
                GameUI.nDrawClass = -1;
                game.TollGate = -1;
                playSound(0, -1);
                resLoadUI(4, uiStartMenuA, false);
                resLoadUI(1, uiImg, true);

                break;
            }
            if(nk != 0 && !game.isMenuHide())
                switch(nk)
                {
                case KEY_SOFTKEY1: 
                case KEY_MENU: 
                    // nKey is the raw held key, so the UI opens only while the press is still
                    // recorded.
                    if(nKey != 0)
                    {
                        game.getSetStatus(0, Games.GS_NPCSTATUS, true);
                        game.nother.removeAllElements();
                        game.nother.trimToSize();
                        nSaveStatus = Games.GS_RUN;
                        game.player.GetsetGameTimer(true);
                    }
                    clearKey();
                    clearPointer();
                    break;

                case KEY_SOFTKEY2:
                    // At levels 62 and 63 this key shows an alert instead of opening the shop UI.
                    if(nKey != 0 && (game.TollGate == 62 || game.TollGate == 63))
                        Dialog.getInstance(game).alert("\u6e38\u620f\u5546\u57ce\u5c1a\u672a\u5f00\u653e\u3002", null, 2);
                    else
                    if(nKey != 0)
                    {
                        NpcSMS.returnStatus = 1;
                        game.getSetStatus(0, Games.GS_NPCSMS, true);
                        game.nother.removeAllElements();
                        game.nother.trimToSize();
                        nSaveStatus = Games.GS_RUN;
                        game.player.GetsetGameTimer(true);
                    }
                    clearKey();
                    clearPointer();
                    break;
                }
            break;

        case STLink:
            // Exit screen. On page 0, soft key 1 loads the last page and soft key 2 returns to the
            // menu, restoring the saved sound level. On page 1 either soft key quits.
            switch(num)
            {
            case 0:
                // bSound is forced on for this call because playSound does nothing while it is
                // off.
                bSound = true;
                playSound(-1, -1);
                bSound = false;
                if(nk == KEY_SOFTKEY1)
                {
                    try
                    {
                        lastImg = Image.createImage("/logo/last.png");
                    }
                    catch(IOException e)
                    {
                        e.printStackTrace();
                    }
                    exitImg = null;
                    System.gc();
                    num = 1;
                    clearKey();
                    clearPointer();
                }
                if(nk == KEY_SOFTKEY2)
                {
                    link_show = false;
                    exitImg = null;
                    System.gc();
                    clearKey();
                    clearPointer();
                    if(savedSoundLevel > 0)
                    {
                        bSound = true;
                        soundLevel = (byte)savedSoundLevel;
                        playSound(0, -1);
                    } else
                    {
                        bSound = false;
                    }
                    nStatus = STMenu;
                }
                break;

            case 1:
                if(nk == KEY_SOFTKEY1)
                {
                    MainMIDlet.quitApp();
                    clearKey();
                    clearPointer();
                }
                if(nk == KEY_SOFTKEY2)
                {
                    MainMIDlet.quitApp();
                    clearKey();
                    clearPointer();
                }
                break;
            }
            break;

        case STTengxunLink:
            // Left and right switch the two entries, the left soft key opens the games' address
            // and the right one leaves as the menu's exit entry does.
            mIndex = runLRUD(mIndex, 2, nk, 5);
            if(nk == KEY_SOFTKEY1)
                GameActivity.getInstance().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://wapgame.189.cn")));
            if(nk == KEY_SOFTKEY2)
                doSelect(MQuit, 0);
            clearKey();
            clearPointer();
            break;

        case STMusic:
            // Touch zones for the two volume arrows and the confirm key. Levels 0 to 4 wrap at
            // either end.
            setPointerRect(0, 110F * MainDisp.px, 88F * MainDisp.py, 30F * MainDisp.px, 13F * MainDisp.py, KEY_LEFT_ARROW);
            setPointerRect(1, 180F * MainDisp.px, 88F * MainDisp.py, 30F * MainDisp.px, 13F * MainDisp.py, KEY_RIGHT_ARROW);
            setPointerRect(2, 0.0F * MainDisp.px, decHeight - 25, 50F * MainDisp.px, 25F * MainDisp.py, KEY_SOFTKEY1);
            if(np != 0)
            {
                int px = np >> 16;
                int py = np & 0xffff;
                nk = PointerArea(px, py);
            }
            if(nk != 0)
            {
                nOffset = runLRUD(nOffset, 5, nk, 5);
                clearKey();
                clearPointer();
                switch(nk)
                {
                case KEY_SOFTKEY1: 
                case KEY_SOFTKEY3:
                case KEY_NUM5:
                    PressKey = true;
                    clearKey();
                    clearPointer();
                    break;

                default:
                    break;
                }
            }
            break;
        }

        return;
    }

    /**
     * Applies PressKey for the status that set it. Sub-screens return to nOldStatus with the menu
     * cursor back on their entry, and the menu runs doSelect. The save screen reads its result and
     * may start or resume play, and the music screen applies the chosen level.
     */
    public void updateWorld()
    {
        switch(nStatus)
        {
        case STPause:
        case STLoading:
        case STDialogue:
        case STLink:
        case STTengxunLink:
        default:
            break;

        case 2:
            if(PressKey)
            {
                nStatus = nOldStatus;
                nOffset = MOption;
                PressKey = false;
            }
            break;

        case 3:
            if(PressKey)
            {
                nStatus = nOldStatus;
                nOffset = MHelp;
                PressKey = false;
            }
            break;

        case 4:
            if(PressKey)
            {
                nStatus = nOldStatus;
                nOffset = MAbout;
                PressKey = false;
            }
            break;

        case STMenu:
            if(PressKey)
            {
                doSelect(nOffset, 0);
                PressKey = false;
            }
            break;

        case STRms:
            if(PressKey)
            {
                PressKey = false;
                nStatus = nOldStatus;
                if(nOldStatus == STMenu)
                    nOffset = MLoadGame;
                if(!RmsSave)
                {
                    // Result 2 starts a new game and 1 resumes a loaded one; any other result only
                    // returns to the previous status.
                    byte nt = Rms.getResult();
                    if(nt == 2)
                    {
                        freeUI(uiImg, 0);
                        // The menu's images are released, with a sweep for the start-menu set,
                        // before play loads its own.
                        freeUI(uiStartMenuA, 2);
                        strMenu = null;
                        if(!game.newGame())
                        {
                            resLoadUI(1, uiImg, true);
                            break;
                        }
                        nStatus = STRun;
                    } else
                    if(nt == 1)
                    {
                        freeUI(uiImg, 0);
                        freeUI(uiStartMenuA, 2);
                        strMenu = null;
                        nStatus = STRun;
                        // A non-zero nSaveStatus puts the game back into that UI status with its
                        // UI drawing state reset.
                        if(nSaveStatus != 0)
                        {
                            game.getSetStatus(0, nSaveStatus, true);
                            GameUI.nDrawClass = -1;
                            GameUI.nUIOldStatus = (byte)0;
                            GameUI.nUILayer = 1;
                            game.nother.removeAllElements();
                            clearKey();
                            clearPointer();
                            if(game.player != null)
                                game.player.GetsetGameTimer(false);
                        }
                    }
                }
                Rms = null;
            }
            break;

        case STMusic:
            if(PressKey)
            {
                if(initGame)
                {
                    Rms = null;
                    startCover = 0;
                    // On the first confirmation, help and about are wrapped once to the canvas
                    // width less 20, and the source strings are dropped.
                    strHelp = splitString(strGameData[IDS_HELP], decWidth - 20, false, 0, true);
                    strAbout = splitString(strGameData[IDS_ABOUT], decWidth - 20, false, 0, true);
                    strGameData[IDS_HELP] = null;
                    strGameData[IDS_ABOUT] = null;
                }
                // Level 0 mutes the game. Any other level is saved as the sound level and starts
                // track 0.
                if(nOffset == 0)
                {
                    bSound = false;
                    soundLevel = 0;
                    savedSoundLevel = 0;
                } else
                {
                    bSound = true;
                    soundLevel = (byte)nOffset;
                    savedSoundLevel = nOffset;
                    playSound(0, -1);
                }
                nStatus = STMenu;
                if(!initGame)
                    nOffset = 107;
                else
                    nOffset = 0;
                PressKey = false;
                initGame = false;
            }
            break;
        }
    }

    /**
     * Input for the option screen, whose rows are volume and the two auto-drink thresholds. A
     * touch first picks a row from a grid of three 160 by 50 cells, starting 80 left of centre and
     * 10 down. The row's left and right arrow zones are then placed at that row. Up and down move
     * between rows with wrap; left and right change the row's value with wrap.
     */
    public void runOption(int nKey, int np)
    {
        setPointerRect(0, 8F * MainDisp.px, 155F * MainDisp.py, 30F * MainDisp.px, 17F * MainDisp.py, KEY_SOFTKEY1);
        setPointerRect(1, 282F * MainDisp.px, 155F * MainDisp.py, 30F * MainDisp.px, 17F * MainDisp.py, KEY_SOFTKEY2);
        if(np != 0)
        {
            int px = np >> 16;
            int py = np & 0xffff;
            PointerArea(px, py);
            int nc = getPointerNum(px, py, 3, 1, decWidth / 2 - 80, 10, 160, 50, 0, 0);
            if(nc != -1)
                nOffsetY = (short)nc;
            setPointerRect(2, 140F * MainDisp.px, 21F * MainDisp.py + (float)(nOffsetY * 50), 30F * MainDisp.px, 15F * MainDisp.py, KEY_LEFT_ARROW);
            setPointerRect(3, 210F * MainDisp.px, 21F * MainDisp.py + (float)(nOffsetY * 50), 30F * MainDisp.px, 15F * MainDisp.py, KEY_RIGHT_ARROW);
            nKey = PointerArea(px, py);
        }
        if(nKey != 0)
        {
            nOffsetY = runLRUD(nOffsetY, 3, nKey, 6);
            switch(nOffsetY)
            {
            default:
                break;

            case 0:
                // Volume runs from 0 to 4. Above 0 the level is saved and either the menu track or
                // the level's track plays; at 0 the player is stopped.
                nOffsetX1 = runLRUD(nOffsetX1, 5, nKey, 5);
                soundLevel = (byte)nOffsetX1;
                if(soundLevel > 0)
                {
                    savedSoundLevel = soundLevel;
                    bSound = true;
                    if(nOldStatus == STMenu)
                    {
                        playSound(0, -1);
                    } else
                    {
                        playSound(sound[game.TollGate], -1);
                    }
                } else
                {
                    savedSoundLevel = soundLevel;
                    bSound = true;
                    playSound(-1, -1);
                    bSound = false;
                }
                break;

            case 1:
                nOffsetX2 = runLRUD(nOffsetX2, 10, nKey, 5);
                // Auto-drink steps 0 to 9 are stored as 0 to 90 percent, so step 3 stores 30.
                game.AutoDrink[0] = (byte)(nOffsetX2 * 10);
                break;

            case 2:
                nOffsetX3 = runLRUD(nOffsetX3, 10, nKey, 5);
                game.AutoDrink[1] = (byte)(nOffsetX3 * 10);
                break;
            }
            clearKey();
            clearPointer();
            // Both confirm and cancel keys set PressKey, so updateWorld returns to the previous
            // screen either way.
            switch(nKey)
            {
            case KEY_CLEAR: 
            case KEY_SOFTKEY2:
                PressKey = true;
                clearKey();
                clearPointer();
                game.bUpdate = 127;
                break;

            case KEY_SOFTKEY1: 
            case KEY_SOFTKEY3:
            case KEY_NUM5:
                PressKey = true;
                clearKey();
                clearPointer();
                game.bUpdate = 127;
                break;
            }
        }
    }

    /**
     * Input for the scrolling text screens. nMaxH keeps the largest offset for pointerMessage, and
     * the touch zones map to up, down and the two soft keys. Up and down scroll without wrap, and
     * either soft key sets PressKey.
     */
    public void runLoop(int nMax, int nKey, int np)
    {
        nMaxH = (short)nMax;
        setPointerRect(0, MainDisp.px * 144F, MainDisp.py * 156F, MainDisp.px * 16F, MainDisp.py * 17F, KEY_UP_ARROW);
        setPointerRect(1, MainDisp.px * 164F, MainDisp.py * 156F, MainDisp.px * 16F, MainDisp.py * 17F, KEY_DOWN_ARROW);
        setPointerRect(2, MainDisp.px * 8F, (MainDisp.py * 155F), MainDisp.px * 30F, MainDisp.py * 17F, KEY_SOFTKEY1);
        setPointerRect(3, MainDisp.px * 282F, (MainDisp.py * 155F), MainDisp.px * 30F, MainDisp.py * 17F, KEY_SOFTKEY2);
        if(np != 0)
        {
            int px = np >> 16;
            int py = np & 0xffff;
            nKey = PointerArea(px, py);
        }
        if(nKey != 0)
        {
            nOffset = runLRUD(nOffset, nMax, nKey, 2);
            switch(nKey)
            {
            case KEY_CLEAR: 
            case KEY_SOFTKEY2:
                PressKey = true;
                clearKey();
                clearPointer();
                game.bUpdate = 127;
                break;

            case KEY_SOFTKEY1: 
            case KEY_SOFTKEY3:
            case KEY_NUM5:
                PressKey = true;
                clearKey();
                clearPointer();
                game.bUpdate = 127;
                break;
            }
        }
    }

    /**
     * Runs menu entry menuOffset, where menuType 0 is the main menu and 1 the in-game menu. Entry
     * 0 starts a new game, or in game opens the save screen unless the level is one of those
     * listed. Entries 1 to 3 open load, options and help; 4 opens about, or in game quits to the
     * menu. 5 opens the web page when MoreGame is set, else saves settings and exits, as 6 always
     * does. Returns true only on quitting to the menu.
     */
    public boolean doSelect(int menuOffset, int menuType)
    {
        boolean bRet = true;
        switch(menuOffset)
        {
        default:
            break;

        case 0:
            if(menuType == 0)
            {
                freeUI(uiImg, 0);
                freeUI(uiStartMenuA, 0);
                strMenu = null;
                if(game.newGame())
                    nStatus = STRun;
                break;
            }
            if(menuType == 1)
            {
                // On the levels listed here saving is refused and an alert is shown instead.
                if(!(game.TollGate == 8 || game.TollGate == 16 || game.TollGate == 20 || game.TollGate == 24 || game.TollGate == 34 || game.TollGate == 50 || game.TollGate == 57 || game.TollGate == 58 || game.TollGate == 59 || game.TollGate == 60))
                {
                    Rms = new RMSMg(game);
                    nOldStatus = nStatus;
                    nStatus = STRms;
                    RmsSave = true;
                    break;
                }
                Dialog.getInstance(game).alert("\u8be5\u5730\u56fe\u4e0d\u80fd\u4fdd\u5b58", null, 2);
            }
            break;

        case 1:
            if(menuType == 0)
            {
                Rms = new RMSMg(game);
                nOldStatus = nStatus;
                nStatus = STRms;
                RmsSave = false;
                break;
            }
            if(menuType == 1)
            {
                Rms = new RMSMg(game);
                nOldStatus = nStatus;
                nStatus = STRms;
                RmsSave = false;
            }
            break;

        case 2:
            nOldStatus = nStatus;
            // The entry number doubles as the status number of its screen.
            nStatus = 2;
            nOffsetY = 0;
            // The option rows start from the current values, with the auto-drink percentages
            // divided by 10.
            nOffsetX1 = soundLevel;
            nOffsetX2 = game.AutoDrink[0] / 10;
            nOffsetX3 = game.AutoDrink[1] / 10;
            break;

        case 3:
            if(menuType != 0 && menuType != 1)
                break;
            nOldStatus = nStatus;
            nStatus = 3;
            nOffset = 0;
            break;

        case 4:
            if(menuType == 0)
            {
                nOldStatus = nStatus;
                nStatus = 4;
                nOffset = 0;
                break;
            }
            if(menuType == 1)
            {
                if(game.quitGame())
                {
                    GameUI.nDrawClass = -1;
                    game.TollGate = -1;
                    resLoadUI(4, uiStartMenuA, false);
                    resLoadUI(1, uiImg, true);
                    nStatus = STMenu;
                    nOffset = 0;
                    playSound(0, -1);
                    GamesData.FlyCrossMap = false;
                    return bRet;
                }
            }
            break;

        case 5:
            if(MainMIDlet.MoreGame)
            {
                String url = "http://wapgame.189.cn";
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                GameActivity.getInstance().startActivity(intent);
            } else
            {
                Rms = new RMSMg(game);
                Rms.saveSetting();
                Rms = null;
                MainMIDlet.quitApp();
            }
            break;

        case 6:
            Rms = new RMSMg(game);
            Rms.saveSetting();
            Rms = null;
            MainMIDlet.quitApp();
            break;
        }
        return false;
    }

    private void drawStatus(Graphics g)
    {
        if(strMenu == null)
        {
            return;
        } else
        {
            drawMenu(g, strMenu, nMenuX, nMenuY, nMenuLine, nTimer);
            return;
        }
    }

    /**
     * Draws one frame for the current status, then either the loading overlay, when progress is
     * above 0 and bLoadShow is set, or the current dialog. Exceptions are printed so that one
     * failed frame does not stop the loop.
     */
    public void paint(Graphics g)
    {
        try
        {
            g.setFont(font);

            // While link_show is set, only the exit page image is drawn.
            if(link_show)
            {
                switch(num)
                {
                case 0:
                    if(exitImg != null)
                        g.drawImage(exitImg, 0, 0, 0);
                    break;

                case 1:
                    if(lastImg != null)
                        g.drawImage(lastImg, 0, 0, 0);
                    break;
                }
            } else
            {
                switch(nStatus)
                {
                default:
                    break;

                case STLogo:
                    g.setColor(-1);
                    g.fillRect(0, 0, decWidth, decHeight);

                    // The logo bitmap is centred on a white canvas.
                    g.drawgif(bitmap, (decWidth - bitmap.getWidth()) / 2, (decHeight - bitmap.getHeight()) / 2, 0);
                    break;

                case STStart:
                case STMenu:
                    // On the menu with startCover 0, the backdrop animation runs on the tick
                    // counter.
                    if(uiImg.size() > 0)
                    {
                        switch(startCover)
                        {
                        case 0:
                            if(nStatus == STMenu)
                                drawUI(g, uiImg, decWidth / 2, decHeight / 2, nTimer, -1, null);
                            break;

                        case 1:
                            g.setColor(0);
                            g.fillRect(0, 0, decWidth, decHeight);
                            break;
                        }
                    }
                    if(nStatus == STMenu)
                        drawStatus(g);

                    break;

                case 2:
                {
                    drawFrame(g, 0, 0, decWidth, decHeight, 0x130d0d, 12, 12, 1, 5, 0);
                    // Labels sit 40 pixels left of centre and values 40 pixels right. The arrows
                    // beside the selected row bob.
                    int px = 40;
                    int dd = nTimer / 2 % 3 + 1;
                    drawDString("\u97F3\u4E50", decWidth / 2 - px - font.stringWidth("\u97F3\u4E50") / 2, 20, g, 0x5a362c, 0xd09568, 20);
                    if(nOffsetX1 == 0)
                    {
                        drawUI(g, uiMenu, decWidth / 2 + px, 22, 15, 2, null);
                    } else
                    {
                        short clipA[] = new short[4];
                        clipA[0] = (short)(decWidth / 2 + px - 9);
                        clipA[1] = 19;
                        // The volume bar is revealed through a clip: level 1 shows 4 pixels and
                        // each further level 5 more, so level 4 shows 19.
                        clipA[2] = (short)((decWidth / 2 + px - 9) + 4 + (nOffsetX1 - 1) * 5);
                        clipA[3] = 39;
                        drawUI(g, uiMenu, decWidth / 2 + px, 22, 15, 0, null);
                        drawUI(g, uiMenu, decWidth / 2 + px, 22, 15, 1, clipA);
                    }
                    drawUI(g, uiMenu, (decWidth / 2 + px) - 22 - (nOffsetY != 0 ? 0 : dd), 29, 4, 0, null);
                    drawUI(g, uiMenu, decWidth / 2 + px + 22 + (nOffsetY != 0 ? 0 : dd), 29, 4, 1, null);
                    drawDString("\u81ea\u52A8\u8865\u8840", decWidth / 2 - px - font.stringWidth("\u81ea\u52A8\u8865\u8840") / 2, 71, g, 0x5a362c, 0xd09568, 20);
                    String tempS1 = ((int)(game.AutoDrink[0])) + "%";
                    if(game.AutoDrink[0] == 0)
                        tempS1 = "\u65e0";
                    drawDString(tempS1, decWidth / 2 + px - font.stringWidth(tempS1) / 2, 71, g, 0x5a362c, 0xd09568, 20);
                    drawUI(g, uiMenu, (decWidth / 2 + px) - 22 - (nOffsetY != 1 ? 0 : dd), 80, 4, 0, null);
                    drawUI(g, uiMenu, decWidth / 2 + px + 22 + (nOffsetY != 1 ? 0 : dd), 80, 4, 1, null);
                    GameUI.drawCommand(g, "\u786e\u5b9a", "\u8fd4\u56de", 10, decHeight - 4, 0);
                    drawDString("\u81ea\u52A8\u8865\u9B54", decWidth / 2 - px - font.stringWidth("\u81ea\u52A8\u8865\u9B54") / 2, 121, g, 0x5a362c, 0xd09568, 20);
                    String tempS2 = ((int)(game.AutoDrink[1])) + "%";
                    if(game.AutoDrink[1] == 0)
                        tempS2 = "\u65e0";
                    drawDString(tempS2, decWidth / 2 + px - font.stringWidth(tempS2) / 2, 121, g, 0x5a362c, 0xd09568, 20);
                    drawUI(g, uiMenu, (decWidth / 2 + px) - 22 - (nOffsetY != 2 ? 0 : dd), 130, 4, 0, null);
                    drawUI(g, uiMenu, decWidth / 2 + px + 22 + (nOffsetY != 2 ? 0 : dd), 130, 4, 1, null);
                    GameUI.drawCommand(g, "\u786e\u5b9a", "\u8fd4\u56de", 10, decHeight - 4, 0);
                    break;
                }

                case 3:
                    drawFrame(g, 0, 0, decWidth, decHeight, 0x130d0d, 12, 12, 1, 5, 0);
                    Dialog.getInstance(game).drawMessage(g, 10, 4, decWidth - 10, decHeight - 25, strHelp, nOffset, null, 0x5a362c, 0xd09568, true);
                    GameUI.drawCommand(g, "\u786e\u5b9a", "\u8fd4\u56de", 10, decHeight - 4, 0);
                    break;

                case 4:
                    drawFrame(g, 0, 0, decWidth, decHeight, 0x130d0d, 12, 12, 1, 5, 0);
                    Dialog.getInstance(game).drawMessage(g, 10, 4, decWidth - 10, decHeight - 25, strAbout, nOffset, null, 0x5a362c, 0xd09568, true);
                    GameUI.drawCommand(g, "\u786e\u5b9a", "\u8fd4\u56de", 10, decHeight - 4, 0);
                    break;

                case STRun:
                    if(!GrayScreen)
                    {
                        game.draw(g);
                        if(game.player.SkillGuide)
                        {
                            if(game.player.SkillGuideTime == 20);
                            else
                            if(game.player.SkillGuideTime < 40 || game.player.SkillGuideTime >= 80);
                            else
                            if(game.player.SkillGuideTime < 100 || game.player.SkillGuideTime >= 120);
                            else
                            if(game.player.SkillGuideTime >= 140);
                        }
                        if(game.player.CombineGuide && (game.player.CombineGuideTime == 20 || game.player.CombineGuideTime == 60));
                        if(game.player.EquipGuide && (game.player.EquipGuideTime == 20 || game.player.EquipGuideTime == 60));
                        if(game.player.FMGuide && (game.player.FMGuideTime == 40 || game.player.FMGuideTime == 60));
                        if(game.player.JingLianGuide && (game.player.JingLianGuideTime == 40 || game.player.JingLianGuideTime == 60));
                        if(game.player.StatusGuide && game.player.StatusGuideTime == 20);
                    } else
                    {
                        // With GrayScreen set, the game frame is drawn in grey through an
                        // offscreen copy.
                        Fin_GrayArray(g);
                    }
                    // In game, the menu overlay is skipped only when the game hides its menu and
                    // no menu is set.
                    if(game.isMenuHide() && strMenu == null);
                    else
                        drawStatus(g);
                    break;

                case STPause:
                    drawMusic(g, (decHeight - nLineH * 2) / 2);
                    g.setColor(0x00FFFFFF);
                    g.drawString(getSubString(strGameData[IDS_INFO], 7), decWidth / 2 - font.stringWidth(getSubString(strGameData[IDS_INFO], 7)) / 2, decHeight / 2 - font.getHeight() / 2, 0);
                    // Pause returns early, so neither the loading overlay nor the dialog is drawn
                    // over it.
                    return;

                case STRms:
                    if(Rms != null)
                        Rms.draw(g);
                    break;

                case STMusic:
                {
                    int by = 60;
                    int py = (decHeight - by) / 2;
                    drawMusic(g, py);
                    drawUI(g, uiStartMenuA, decWidth / 2, py, 7, 0, null);
                    int dd = nTimer / 2 % 3 + 1;
                    if(nOffset == 0)
                    {
                        drawUI(g, uiMenu, decWidth / 2, py + 28, 15, 2, null);
                    } else
                    {
                        short clipA[] = new short[4];
                        clipA[0] = (short)(decWidth / 2 - 9);
                        clipA[1] = (short)(py + 25);
                        clipA[2] = (short)((decWidth / 2 - 9) + 4 + (nOffset - 1) * 5);
                        clipA[3] = (short)(py + 45);
                        drawUI(g, uiMenu, decWidth / 2, py + 28, 15, 0, null);
                        drawUI(g, uiMenu, decWidth / 2, py + 28, 15, 1, clipA);
                    }
                    drawUI(g, uiMenu, decWidth / 2 - 22 - dd, py + 35, 4, 0, null);
                    drawUI(g, uiMenu, decWidth / 2 + 22 + dd, py + 35, 4, 1, null);
                    String str[] = splitString("\u5173\u95ed\u6e38\u620f\u97f3\u4e50\u53ef\u4ee5\u63d0\u9ad8\u6e38\u620f\u8fd0\u884c\u901f\u5ea6", decWidth - 20, false, 0, true);
                    g.setColor(0x00FFFFFF);
                    // The hint is drawn on two fixed lines if it needs wrapping at the canvas
                    // width less 20, otherwise on one line.
                    if(str.length > 1)
                    {
                        drawDString("\u5173\u95ed\u6e38\u620f\u97f3\u4e50\u53ef\u4ee5", decWidth / 2 - font.stringWidth("\u5173\u95ed\u6e38\u620f\u97f3\u4e50\u53ef\u4ee5") / 2, 25, g, 0x00FFFFFF, 0);
                        drawDString("\u63d0\u9ad8\u6e38\u620f\u8fd0\u884c\u901f\u5ea6", decWidth / 2 - font.stringWidth("\u63d0\u9ad8\u6e38\u620f\u8fd0\u884c\u901f\u5ea6") / 2, 45, g, 0x00FFFFFF, 0);
                    } else
                    {
                        drawDString("\u5173\u95ed\u6e38\u620f\u97f3\u4e50\u53ef\u4ee5\u63d0\u9ad8\u6e38\u620f\u8fd0\u884c\u901f\u5ea6", decWidth / 2 - font.stringWidth("\u5173\u95ed\u6e38\u620f\u97f3\u4e50\u53ef\u4ee5\u63d0\u9ad8\u6e38\u620f\u8fd0\u884c\u901f\u5ea6") / 2, 20, g, 0x00FFFFFF, 0);
                    }
                    GameUI.drawCommand(g, "\u786e\u5b9a", "", 10, decHeight - 4, 0x00FFFFFF);
                    break;
                }

                case STTengxunLink:
                {
                    g.setColor(0);
                    g.fillRect(0, 0, decWidth, decHeight);
                    int textX = 0;
                    int infoY = 0;
                    switch(mIndex)
                    {
                    case 0:
                        // On both pages the text starts to the right of the first image, and the
                        // notice line sits just below the page's image.
                        textX = push1.getWidth() + 5;
                        textX += decWidth / 5;
                        infoY = push1.getHeight() + 5;
                        g.drawImage(push1, decWidth / 5, 0, 0);
                        break;

                    case 1:
                        textX = push1.getWidth() + 5;
                        textX += decWidth / 5;
                        infoY = push2.getHeight() + 5;
                        g.drawImage(push2, decWidth / 5, 0, 0);
                        break;
                    }
                    nword = splitString(gameInfo[mIndex], '|', decWidth - 60);
                    // Visible rows are those that fit in the canvas height less 30, capped at the
                    // entry's line count. 180 pixels with 14-pixel lines give 10 rows.
                    page_textsRows = (decHeight - 30) / nLineH;
                    if(page_textsRows > nword.length)
                        page_textsRows = nword.length;
                    int tempX = 0;
                    for(int i = 0; i < nword.length; i++)
                    {
                        int width = getStringWidth(nword[i]);
                        if(tempX < width)
                            tempX = width;
                    }

                    tempX = (decWidth - tempX) / 2;
                    g.setColor(0xffffff);
                    for(int i = 0; i < page_textsRows && page_textsIndex + i < nword.length; i++)
                        g.drawString(nword[page_textsIndex + i], textX, i * nLineH + 20, 0x00);

                    // scrolling notice line, wraps once it has fully left the screen
                    g.drawString(strInfo, decWidth - strInfoIndex - 20, infoY, 0x00);
                    strInfoIndex += 5;
                    if(strInfoIndex > getStringWidth(strInfo) + 40)
                        strInfoIndex = 0;
                    int dt = nTimer / 2 % 3 + 1;
                    drawArrow(g, decWidth / 2 - 30 - dt, (decHeight - nLineH * 2) + font.getHeight() / 2, 3, 0xffffff);
                    drawArrow(g, decWidth / 2 + 30 + dt, (decHeight - nLineH * 2) + font.getHeight() / 2, 1, 0xffffff);
                    g.setColor(255, 255, 255);
                    // Anchor 36 is bottom left and 40 is bottom right, so the soft-key labels hug
                    // the lower corners.
                    g.drawString(leftStringkey, 2, decHeight - 1, 36);
                    g.drawString(rightStringkey, decWidth - 2, decHeight - 1, 40);
                    break;
                }
                }
                // The overlay replaces the screen while assets load, showing the percentage, a
                // spinner, the level's name, its suggested level and a tip.
                if(nLoadPecent > 0 && bLoadShow)
                {
                    drawMusic(g, 0);
                    int px = 0;
                    int py = decHeight / 8;
                    g.setColor(0x00FFFFFF);
                    g.drawString(nLoadPecent + "%", decWidth - 50, decHeight - 30, 0);
                    if(game != null && game.TollGate >= 0)
                    {
                        nLoadingTime++;
                        if(nLoadingTime > 1000)
                            nLoadingTime = 0;
                        // The spinner frame runs 0 to 3 and advances every 2 paints; nLoadingTime
                        // wraps after 1000.
                        int i = nLoadingTime / 2 % 4;
                        drawUI(g, uiLoading, decWidth / 2, decHeight - 15, i, -1, null);
                        String strLoad = getSubString(strGameData[IDS_MAP], game.TollGate);
                        int wx = font.stringWidth(strLoad);
                        px = decWidth - wx >> 1;
                        g.setColor(0x00FFFFFF);
                        g.drawString(strLoad, px + 2, py - font.getHeight() / 2, 20);
                        String strLevel = getSubString(strGameData[IDS_LEVEL], game.TollGate);
                        // A level string of "0" means no suggested level is shown.
                        if(!strLevel.equals("0"))
                        {
                            strLevel = "\u5efa\u8bae\u7b49\u7ea7" + strLevel + "\u7ea7";
                            wx = font.stringWidth(strLevel);
                            px = decWidth - wx >> 1;
                            g.setColor(0x00FFFFFF);
                            g.drawString(strLevel, px + 2, py - font.getHeight() / 2 + 20, 20);
                        }
                        // The tip chosen in resLoadMap is wrapped to the canvas width less 40.
                        // Multi-line tips go through the dialog's message drawer, and single lines
                        // are centred.
                        String str[] = splitString(getSubString(strGameData[IDS_TIPS], TipsNum), decWidth - 40, false, 0, true);
                        g.setColor(0x00FFFFFF);
                        drawDString("\u5c0f\u8d34\u58eb:", decWidth / 2 - font.stringWidth("\u5c0f\u8d34\u58eb:") / 2, py - font.getHeight() / 2 + 40, g, 0x00FFFFFF, 0);
                        if(str.length > 1)
                        {
                            Dialog.getInstance(game).drawMessage(g, 20, py - font.getHeight() / 2 + 60, decWidth - 40, 150, str, 0, null, 0x00FFFFFF, 0, false);
                        } else
                        {
                            drawDString(getSubString(strGameData[IDS_TIPS], TipsNum), decWidth / 2 - font.stringWidth(getSubString(strGameData[IDS_TIPS], TipsNum)) / 2, py - font.getHeight() / 2 + 60, g, 0x00FFFFFF, 0);
                        }
                    }
                } else
                if(Dialog.strInfo != null)
                    Dialog.getInstance(game).draw(g);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fills the whole canvas with the dark background colour.
     */
    void drawMusic(Graphics g, int scaleX)
    {
        g.setColor(0x230a04);
        g.fillRect(0, 0, decWidth, decHeight);
    }

    /**
     * Brightens or darkens nColor by nDelta per channel, clamped to 0 to 255, where index 0 is
     * blue. 0x808080 with +200 gives white.
     */
    void setColor(Graphics g, int nColor, int nDelta)
    {
        int rgb[] = new int[3];
        for(int i = 0; i < 3; i++)
        {
            rgb[i] = nColor >> i * 8 & 0xff;
            rgb[i] += nDelta;
            rgb[i] = Math.min(255, Math.max(0, rgb[i]));
        }

        g.setColor(rgb[2], rgb[1], rgb[0]);
    }

    /**
     * Drops the held key and its counters so the current press is not reported again.
     */
    protected void clearKey()
    {
        nStop = 0;
        nKey = 0;
        nPressed = 0;
        nReleased = 0;
    }

    /**
     * Returns the held key on every call until its release is seen, so a held key repeats each
     * tick unless a handler calls clearKey. After keyReleased, the next call still returns the
     * key, then clears it and starts a 16-call cooldown in nReleased.
     */
    protected int getKey()
    {
        int nv = 0;
        if(nReleased > 0)
            nReleased--;
        if(nPressed > 0)
        {
            nPressed--;
            nv = 0;
        } else
        if(nKey != 0)
        {
            nv = nKey;
            if(nPressed < 0)
                nPressed = 0;
        }
        if(nStop != 0)
        {
            nStop = 0;
            nKey = 0;
            nPressed = 0;
            nReleased = 16;
        }
        return nv;
    }

    /**
     * Marks the held key for release at the next getKey. nCode is not compared, so any release
     * ends the current key.
     */
    public void keyReleased(int nCode)
    {
        if(nKey != 0)
        {
            nStop = -1;
            if(nReleased <= 0)
                nReleased = 8;
        }
    }

    /**
     * Maps nCode through the keyTable pairs, then stores it as the held key. In pause, any key
     * becomes KEY_PAUSE and resumes play at once through Fin_turnStatus.
     */
    public void keyPressed(int nCode)
    {
        if(keyTable != null)
            for(int i = 0; i < keyTable.length; i += 2)
            {
                if(nCode != keyTable[i])
                    continue;
                nCode = keyTable[i + 1];
                break;
            }

        // nPressed becomes 0 when another key was held or a release cooldown is running, and -1
        // otherwise; getKey resets -1 to 0 on its first report.
        if(nKey != nCode)
        {
            if(nKey != 0 || nReleased > 0)
                nPressed = 0;
            else
                nPressed = -1;
            nKey = nCode;
            nStop = 0;
        }
        if(nStatus == STPause)
        {
            nKey = KEY_PAUSE;
            Fin_turnStatus(nKey);
        }
    }

    /**
     * Called when the view is hidden. Unless sms_canvas is set, it stops the game timer and the
     * music, remembers the status unless already paused, and switches to STPause with the loop
     * sleeping.
     */
    public void hideNotify()
    {
        if(!sms_canvas)
        {
            if(game != null && game.player != null)
                game.player.GetsetGameTimer(true);
            playSound(-1, 0);
            if(nStatus != STPause)
                nSaveMainStatus = nStatus;
            nStatus = STPause;
            bSleepThread = true;
        }
    }

    /**
     * Wakes the loop but leaves STPause in place. Play resumes once keyPressed or pointerPressed
     * calls Fin_turnStatus with KEY_PAUSE.
     */
    public void showNotify()
    {
        bSleepThread = false;
        sms_canvas = false;
        if(game != null)
        {
            game.bUpdate = 127;
        }
    }

    /**
     * Returns the position of part nPic of frame nFrame as (px, py) plus the part's offsets, or
     * null when there are no frames or nPic is past the end. data, when given, is used instead of
     * the set's frame list. Part word 0x00A811F8 at (100, 50) gives (104, 42).
     */
    short[] Fin_getFrame(short data[], Vector vec, int px, int py, int nFrame, int nPic)
    {
        short ss[] = null;
        int nImg[] = new int[1];
        if(data == null)
        {
            if(vec.size() < 2)
                return ss;
            data = (short[])vec.elementAt(1);
        }
        nImg[0] = data[nFrame % data.length];
        nImg = nFramePos[nImg[0]];
        if(nImg.length <= 0)
            return ss;
        if(nPic > nImg.length - 1)
        {
            return ss;
        } else
        {
            int ox = (nImg[nPic] >> 10 & 0x3ff) - 512;
            int oy = (nImg[nPic] & 0x3ff) - 512;
            ss = new short[] {
                (short)(ox + px), (short)(oy + py)
            };
            return ss;
        }
    }

    /**
     * Returns the width and height of a part's box. temp is overwritten for each qualifying part,
     * so with npic < 0 the result is the last non-negative part's size, and 0 by 0 when no part
     * qualifies.
     */
    short[] Fin_getFrameWH(short data[], Vector vec, int ox, int oy, int nFrame, int npic)
    {
        short temp[] = new short[4];
        int nImg[] = new int[1];
        if(data == null)
        {
            if(vec.size() < 2)
                return null;
            data = (short[])vec.elementAt(1);
        }
        nImg[0] = data[nFrame % data.length];
        nImg = nFramePos[nImg[0]];
        if(nImg.length <= 0)
            return null;
        if(npic > nImg.length - 1)
            return null;
        for(int i = 0; i < nImg.length; i++)
        {
            if(npic >= 0 && i != npic || nImg[i] < 0)
                continue;
            int id = nImg[i] >> 20 & 0x7ff;
            int px = (nImg[i] >> 10 & 0x3ff) - 512;
            int py = (nImg[i] & 0x3ff) - 512;
            getItemRect(ox + px, oy + py, id, temp);
        }

        return (new short[] {
            (short)(temp[2] - temp[0]), (short)(temp[3] - temp[1])
        });
    }
    
    /**
     * Returns a copy of img in which every pixel's alpha is set to argb, except pixels equal to
     * either colour key, which become ntestAlp. An argb of -1 means alpha 255, and in that case
     * any key that is still 0 is taken from the first two pixels.
     */
    private Image Fin_LightArray(Image img, int argb)
    {
        int w = img.getWidth();
        int h = img.getHeight();
        int testarray[] = new int[w * h];
        try
        {
            img.getRGB(testarray, 0, w, 0, 0, w, h);
            if(argb == -1)
            {
                if(ntestAlp == 0)
                    ntestAlp = testarray[0];
                if(ntestRGB == 0)
                    ntestRGB = testarray[1];
                argb = 255;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        for(int i = 0; i < testarray.length; i++)
            if(testarray[i] == ntestRGB || testarray[i] == ntestAlp)
            {
                testarray[i] = ntestAlp;
            } else
            {
                testarray[i] &= 0xffffff;
                testarray[i] |= argb << 24;
            }

        return Image.createRGBImage(testarray, w, h, true);
    }

    /**
     * Treats the first len pixels of img as a palette, reading them and then overwriting them with
     * ntestAlp. Every other pixel equal to palette entry j gets alpha alphas[j], key-coloured
     * pixels become ntestAlp, and the rest keep their own alpha. alphas needs at least len
     * entries.
     */
    private Image Fin_BatLightArray(Image img, int len, int alphas[])
    {
        int w = img.getWidth();
        int h = img.getHeight();
        int nColor[] = null;
        int testarray[] = new int[w * h];
        try
        {
            img.getRGB(testarray, 0, w, 0, 0, w, h);
            nColor = new int[len];
            for(int i = 0; i < nColor.length; i++)
            {
                nColor[i] = testarray[i];
                testarray[i] = ntestAlp;
            }

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        for(int i = 0; i < testarray.length; i++)
            if(testarray[i] == ntestRGB || testarray[i] == ntestAlp)
            {
                testarray[i] = ntestAlp;
            } else
            {
                for(int j = 0; j < nColor.length; j++)
                {
                    if(testarray[i] != nColor[j])
                        continue;
                    testarray[i] &= 0xffffff;
                    testarray[i] |= alphas[j] << 24;
                    break;
                }

            }

        return Image.createRGBImage(testarray, w, h, true);
    }

    /**
     * Renders the game into an offscreen image the size of the canvas and draws a grey copy. Each
     * pixel's grey value (3R + 6G + B) / 10 goes into all three channels and its alpha is kept, so
     * R 100, G 50, B 200 give 80.
     */
    public void Fin_GrayArray(Graphics g)
    {
        EffectBuffer = Image.createImage(decWidth, decHeight);
        gg = EffectBuffer.getGraphics();
        game.bUpdate |= 1;
        game.draw(gg);
        int w = EffectBuffer.getWidth();
        int h = EffectBuffer.getHeight();
        int testarray[] = new int[w * h];
        EffectBuffer.getRGB(testarray, 0, w, 0, 0, w, h);
        EffectBuffer = null;
        for(int i = 0; i < testarray.length; i++)
        {
            // The right shift sign-extends when alpha is 0x80 or above, but shifting back left
            // restores the same top byte.
            int A = (testarray[i] & 0xff000000) >> 24;
            int R = (testarray[i] & 0xff0000) >> 16;
            int G = (testarray[i] & 0xff00) >> 8;
            int B = testarray[i] & 0xff;
            int T = (R * 3 + G * 6 + B) / 10;
            // Pure white, whatever its alpha, becomes 0x00FFFFFF, which is fully transparent in
            // the alpha-aware drawRGB below.
            if((testarray[i] & 0xffffff) == 0xffffff)
                testarray[i] = 0xffffff;
            else
                testarray[i] = (A << 24 | T << 16 | T << 8) | T;
        }

        g.drawRGB(testarray, 0, decWidth, 0, 0, decWidth, decHeight, true);
    }

    /**
     * Draws one character of str at each part position of frame nFrame, stopping when either runs
     * out. Each character is shifted left by half the string's width, measured in part widths,
     * plus 7.
     */
    void Fin_GetXY(Graphics g, Vector vec, int ox, int oy, int nFrame, String str, short nclip[])
    {
        if(vec.size() < 2)
            return;
        short data[] = (short[])vec.elementAt(1);
        int nImg[] = new int[1];
        nImg[0] = data[nFrame % data.length];
        nImg = nFramePos[nImg[0]];
        if(nImg.length <= 0)
            return;
        for(int i = 0; i < nImg.length && i < str.length(); i++)
        {
            int id = nImg[i] >> 20 & 0x7ff;
            int px = (nImg[i] >> 10 & 0x3ff) - 512;
            int py = (nImg[i] & 0x3ff) - 512;
            id <<= 1;
            int iwx = nDrawPos[id + 1] >> 12 & 0xfff;
            // The glyph frame follows the part's source sheet: sheets 4, 5 and 6 use frames 11, 12
            // and 13, and all others use frame 7.
            int npic = 7;
            if((nDrawPos[id] >> 24 & 0xff) == 4)
                npic = 11;
            if((nDrawPos[id] >> 24 & 0xff) == 5)
                npic = 12;
            if((nDrawPos[id] >> 24 & 0xff) == 6)
                npic = 13;
            drawString(g, (ox + px) - (str.length() * iwx) / 2 - 7, oy + py, "" + str.charAt(i), false, nclip, npic, iwx);
        }

    }

    /**
     * Loads the shared UI and data sets the game needs, skipping any already filled, so repeated
     * calls cost nothing. The resLoadUI calls here only count images, and the caller's sweep loads
     * them.
     */
    protected void Fin_LoadData()
    {
        if(uiSTStatus.size() == 0)
            resLoadUI(5, uiSTStatus, false);
        if(uiSTRole.size() == 0)
            resLoadUI(3, uiSTRole, false);
        if(uiNumValue.size() == 0)
            resLoadUI(7, uiNumValue, false);
        if(uiBigNumValue.size() == 0)
            resLoadUI(8, uiBigNumValue, false);
        if(nSkillData.size() == 0)
            resLoadData(0, nSkillData);
        if(nCharacterData.size() == 0)
            resLoadData(1, nCharacterData);
        if(nAttackData.size() == 0)
            resLoadData(2, nAttackData);
        if(nFurnishmentData.size() == 0)
            resLoadData(3, nFurnishmentData);
        if(nCompountData.size() == 0)
            resLoadData(4, nCompountData);
        if(nItemData.size() == 0)
            resLoadData(5, nItemData);
        if(nTaskData.size() == 0)
            resLoadData(6, nTaskData);
    }

    /**
     * Releases the shared sets without a sweep, so their images are dropped at the next sweep. The
     * data tables are emptied and reload on the next Fin_LoadData.
     */
    protected void Fin_freeData()
    {
        freeUI(uiSTStatus, 0);
        freeUI(uiSTRole, 0);
        freeUI(uiNumValue, 0);
        freeUI(uiBigNumValue, 0);
        for(int i = 0; i < vctUI.length; i++)
            freeUI(vctUI[i], 0);

        nSkillData.removeAllElements();
        nCharacterData.removeAllElements();
        nAttackData.removeAllElements();
        nFurnishmentData.removeAllElements();
        nCompountData.removeAllElements();
        nItemData.removeAllElements();
        nTaskData.removeAllElements();
    }

    /**
     * Returns the last word of frame nIdx if its top two bits are 10, which makes the value
     * negative, or -1 otherwise.
     */
    public int getKeyFrameData(int nIdx)
    {
        int nData = nFramePos[nIdx][nFramePos[nIdx].length - 1];
        if(nData >> 30 != -2)
            nData = -1;
        return nData;
    }

    /**
     * Out-of-range indices read as 0.
     */
    public int getArea(int nIdx)
    {
        return nIdx < 0 || nIdx >= nArea.length ? 0 : nArea[nIdx];
    }

    /**
     * Swaps the images of an equipment slot while keeping its frames, so the new images draw with
     * the base set's frames. Negative ids are refused with false; otherwise it returns true.
     */
    public boolean replaceUI(int nIDOld, int nIDNew)
    {
        if(nIDOld < 0 || nIDNew < 0)
            return false;
        bDrawLoad = false;
        short data[] = null;
        byte idx = 0;
        // New ids below 39 go to the weapon slot, ids below 63 to the body slot, and the rest to
        // the shield slot.
        if(nIDNew < UI_BODY_INDEX)
        {
            idx = 0;
            if(vctUI[idx].size() == 0)
                resLoadUI(UI_WEAPON_INDEX, vctUI[idx], false);
        } else
        if(nIDNew < UI_SHIELD_INDEX)
        {
            idx = 1;
            if(vctUI[idx].size() == 0)
                resLoadUI(UI_BODY_INDEX, vctUI[idx], false);
        } else
        {
            idx = 2;
            if(vctUI[idx].size() == 0)
                resLoadUI(UI_SHIELD_INDEX, vctUI[idx], false);
        }
        // The base set's frame list is kept and put back after the new images load, because
        // resLoadUI replaces both elements.
        data = (short[])vctUI[idx].elementAt(1);
        resLoadUI(nIDNew, vctUI[idx], true);
        vctUI[idx].setElementAt(data, 1);
        bDrawLoad = true;
        return true;
    }

    /**
     * Creates the player for track nID from a fixed base number plus the id. Ids above 20 go to
     * effect slot nID - 20 and all others to music slot 0. A failure is printed and leaves the
     * slot unchanged.
     */
    void Fin_LoadMusic(int nID)
    {
        try
        {
            if(nID > 20)
                nplayer[nID - 20] = Manager.createPlayer(2130968576 + nID - 20);
            else
                nplayer[0] = Manager.createPlayer(2130968576 + nID);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Controls music slot 0 while sound is on; an index of -1 stops and frees it. Any other index
     * loads the track if none is loaded or a different one was last started. If the player is
     * already running, only its volume is updated. Otherwise the index and loop count are saved
     * for resume, and the player is realized, given its volume and started.
     */
    void playSound(int nIndex, int nLoopCount)
    {
        boolean bSound = this.bSound;
        try
        {
            if(bSound)
                if(nIndex == -1)
                {
                    if(nplayer[0] != null)
                    {
                        nplayer[0].stop();
                        nplayer[0].close();
                        nplayer[0] = null;
                    }
                } else
                {
                    if(nplayer[0] == null)
                    {
                        Fin_LoadMusic(nIndex);
                    } else
                    if(nSoundIndex != nIndex)
                    {
                        nplayer[0].deallocate();
                        nplayer[0].close();
                        nplayer[0] = null;
                        Fin_LoadMusic(nIndex);
                    }
                    if(nplayer[0].getState() == Player.STARTED)
                    {
                        // Levels 1 to 4 map to volume 20, 40, 60 and 80; level 0 leaves the volume
                        // as it is.
                        VolumeControl vc = (VolumeControl)nplayer[0].getControl("VolumeControl");
                        if(vc != null)
                            switch(soundLevel)
                            {
                            case 0:
                            default:
                                break;

                            case 1:
                                vc.setLevel(20);
                                break;

                            case 2:
                                vc.setLevel(40);
                                break;

                            case 3:
                                vc.setLevel(60);
                                break;

                            case 4:
                                vc.setLevel(80);
                                break;
                            }
                    } else
                    {
                        // The index and loop count are kept so Fin_turnStatus can replay the same
                        // track after a pause.
                        nSoundIndex = (byte)nIndex;
                        nSoundCount = (byte)nLoopCount;
                        nplayer[0].setLoopCount(nLoopCount);
                        nplayer[0].realize();
                        VolumeControl vc = (VolumeControl)nplayer[0].getControl("VolumeControl");
                        if(vc != null)
                            switch(soundLevel)
                            {
                            case 0:
                            default:
                                break;

                            case 1:
                                vc.setLevel(20);
                                break;

                            case 2:
                                vc.setLevel(40);
                                break;

                            case 3:
                                vc.setLevel(60);
                                break;

                            case 4:
                                vc.setLevel(80);
                                break;
                            }
                        nplayer[0].prefetch();
                        nplayer[0].start();
                        sleep(10);
                    }
                }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Plays effect nIndex once from slot nIndex - 20 unless it is already running, so nIndex 23
     * uses slot 3. The slot must already have been filled by Fin_LoadMusic.
     */
    void playSound(int nIndex)
    {
        boolean bSound = this.bSound;
        try
        {
            if(bSound)
                if(nplayer[nIndex - 20].getState() != Player.STARTED)
                {
                    nplayer[nIndex - 20].setLoopCount(1);
                    nplayer[nIndex - 20].realize();
                    VolumeControl vc = (VolumeControl)nplayer[nIndex - 20].getControl("VolumeControl");
                    if(vc != null)
                        switch(soundLevel)
                        {
                        case 0:
                        default:
                            break;

                        case 1:
                            vc.setLevel(20);
                            break;

                        case 2:
                            vc.setLevel(40);
                            break;

                        case 3:
                            vc.setLevel(60);
                            break;

                        case 4:
                            vc.setLevel(80);
                            break;
                        }
                    nplayer[nIndex - 20].prefetch();
                    nplayer[nIndex - 20].start();
                    sleep(10);
                }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Leaves the pause when nkey is KEY_PAUSE: it restores the saved status, wakes the loop,
     * restarts the saved music, and resets the buffered map and the game timer. Any other key only
     * clears input. If Bversion is false the app quits first.
     */
    void Fin_turnStatus(int nkey)
    {
        if(!Bversion)
            MainMIDlet.quitApp();
        if(nkey == KEY_PAUSE)
        {
            System.gc();
            nStatus = nSaveMainStatus;
            bSleepThread = false;
            playSound(nSoundIndex, nSoundCount);
            if(game != null)
            {
                if(game.bufferMap != null)
                {
                    game.bufferMap.init();
                    game.bufferMap.cntShow = true;
                }
                if(game.player != null)
                    game.player.GetsetGameTimer(false);
                game.bUpdate |= 2;
            }
        }
        clearKey();
        clearPointer();
    }

    /**
     * When bset is true, reads each map file just far enough to count its extra item infos. Each
     * map then gets an NPC status array of that count plus 1, all set to 1. The skipped fields
     * follow resLoadMap's layout and must stay in step with it.
     */
    void resLoadTri(boolean bset)
    {
        if(nResPos[5] != null && bset)
        {
            for(int i = 0; i < nResPos[5].length; i++)
            {
                String strMap = "/assets/resmap" + i + ".bin";
                InputStream inData = getClass().getResourceAsStream(strMap);
                DataInputStream in = new DataInputStream(inData);
                try
                {
                    in.readUTF();
                    loadData(in, 0, DT_SHORT);
                    loadData(in, 0, DT_STRING);
                    loadData(in, 0, DT_INT);
                    loadData(in, 12, DT_BYTE);
                    loadData(in, 5, DT_INT);
                    short nc = in.readShort();
                    if(nc > 0)
                        loadData(in, nc * 2, DT_SHORT);
                    for(int m = 0; m < 2; m++)
                    {
                        nc = in.readShort();
                        for(int j = 0; j < nc; j++)
                            in.readByte();

                    }

                    nc = in.readShort();
                    game.nNPCStatus[i] = new byte[nc + 1];
                    for(int j = 0; j < game.nNPCStatus[i].length; j++)
                        game.nNPCStatus[i][j] = 1;

                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                    in.close();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * True when (px, py) lies inside rect {x1, y1, x2, y2}, edges included.
     */
    static boolean isInRect(int rect[], int px, int py)
    {
        boolean bRet = true;
        if(px < rect[0] || px > rect[2])
            return false;
        if(py < rect[1] || py > rect[3])
            bRet = false;
        return bRet;
    }

    /**
     * Same test with rect given in design coordinates and scaled to screen pixels by screenWidth /
     * decWidth on both axes, as setPointerRect does. On a 960-wide screen, a rect x of 10 to 20
     * becomes 30 to 60.
     */
    static boolean isInRect(int rect[], int px, int py, int type)
    {
        boolean bRet = true;
        if((px < rect[0] * screenWidth / decWidth || px > rect[2] * screenWidth / decWidth))
            return false;
        if((py < rect[1] * screenWidth / decWidth || py > rect[3] * screenWidth / decWidth))
            bRet = false;
        return bRet;
    }

    /**
     * Marks the last touch as consumed.
     */
    protected void clearPointer()
    {
        nPointX = nPointY = -1;
        nPoint = 0;
    }

    /**
     * Turns a tap on the small arrows at the bottom centre into an up or down key press and
     * release. Each arrow is offered only when the scroll can still move that way.
     */
    void pointerMessage(int px, int py)
    {
        int cx = decWidth / 2;
        if(nOffset > 0)
        {
            int rect[] = {cx - 8, decHeight - 8, cx - 1, decHeight};
            if(isInRect(rect, px, py, 1))
            {
                keyPressed(KEY_UP_ARROW);
                keyReleased(KEY_UP_ARROW);
            }
        }
        if(nOffset + 1 < nMaxH)
        {
            int rect[] = {cx + 1, decHeight - 16, cx + 8, decHeight};
            if(isInRect(rect, px, py, 1))
            {
                keyPressed(KEY_DOWN_ARROW);
                keyReleased(KEY_DOWN_ARROW);
            }
        }
    }

    /**
     * Records the touch. In pause, a tap inside the pause message's box resumes play; elsewhere
     * Fin_turnStatus runs with the held key and only clears input.
     */
    public void pointerPressed(float x, float y)
    {
        nPointX = (short)x;
        nPointY = (short)y;
        nPoint = 1;
        if(nStatus == STPause)
        {
            int ns = (decHeight - nLineH * 2) / 2;
            int rect[] = {
                decWidth / 2 - font.stringWidth(getSubString(strGameData[IDS_INFO], 7)) / 2, ns, decWidth / 2 + font.stringWidth(getSubString(strGameData[IDS_INFO], 7)) / 2, nLineH * 2 + ns
            };
            if(isInRect(rect, nPointX, nPointY, 1))
                nKey = KEY_PAUSE;
            Fin_turnStatus(nKey);
        }
    }

    /**
     * Lifting the finger lets getPointer report the last position once more and then clear it.
     */
    public void pointerReleased(float x, float y)
    {
        nPoint = 0;
    }

    /**
     * Follows the finger only while it is down.
     */
    public void pointerDragged(float x, float y)
    {
        if(nPoint > 0)
        {
            nPointX = (short)x;
            nPointY = (short)y;
        }
    }

    /**
     * Returns the pending touch as x << 16 | y, or 0 when there is none, so a touch at (100, 50)
     * returns 6553650. On any screen except STTengxunLink, touches in the soft-key corners become
     * soft key 1 or 2 presses instead. A touch stays pending while the finger is down and is
     * cleared after one report once lifted.
     */
    protected int getPointer()
    {
        int i = 0;
        if(nPointX >= 0)
        {
            int x1 = 0;
            int y1 = 0;
            int x2 = 0;
            int y2 = 0;
            if(nStatus == STRun)
            {
                x1 = decWidth - 30;
                y1 = 0;
                x2 = decWidth;
                y2 = 50;
            } else
            if(nStatus == STLink)
            {
                x1 = 0;
                y1 = decHeight - 35;
                x2 = 60;
                y2 = decHeight;
            } else
            {
                x1 = 0;
                y1 = decHeight - 50;
                x2 = 50;
                y2 = decHeight;
            }

            int rect[] = {
                x1, y1, x2, y2
            };
            if(isInRect(rect, nPointX, nPointY, 1) && nStatus != STTengxunLink)
            {
                keyPressed(KEY_SOFTKEY1);
                clearPointer();
            } else
            {
                if(nStatus == STRun)
                {
                    x1 = decWidth - 110;
                    y1 = 0;
                    x2 = decWidth - 80;
                    y2 = 50;
                } else
                {
                    x1 = decWidth - 50;
                    y1 = decHeight - 50;
                    x2 = decWidth;
                    y2 = decHeight;
                }
                int rect1[] = {
                    x1, y1, x2, y2
                };
                if(isInRect(rect1, nPointX, nPointY, 1) && nStatus != STTengxunLink)
                {
                    keyPressed(KEY_SOFTKEY2);
                    clearPointer();
                } else
                {
                    // Besides the two soft-key zones, everything else is passed to the screen
                    // handler as a packed position.
                    i = (nPointX << 16 | nPointY);
                    if(nPoint <= 0)
                        clearPointer();
                }
            }
        }
        return i;
    }

    /**
     * Returns the key of the first active touch zone that contains the point, or 0.
     */
    int PointerArea(int nPosX, int nPosY)
    {
        int pt[] = new int[4];
        for(int i = 0; i < pointerRect.length; i++)
        {
            if(pointerRect[i][4] == 0)
                continue;
            pt[0] = pointerRect[i][0];
            pt[1] = pointerRect[i][1];
            pt[2] = pointerRect[i][2];
            pt[3] = pointerRect[i][3];
            if(isInRect(pt, nPosX, nPosY))
                return pointerRect[i][4];
        }

        return 0;
    }

    /**
     * Deactivates every zone by zeroing its key.
     */
    void ClearPointerRect()
    {
        for(int i = 0; i < pointerRect.length; i++)
            pointerRect[i][4] = 0;

    }

    /**
     * Stores zone i from a design-space rect scaled to screen pixels. On a 960-wide screen, x 80
     * with width 50 becomes 240 to 390; y uses the width ratio too.
     */
    void setPointerRect(int i, float rectX, float rectY, float rectW, float rectH, int key)
    {
        pointerRect[i][0] = (int)(((float)screenWidth * rectX) / (float)decWidth);
        pointerRect[i][1] = (int)(((float)screenWidth * rectY) / (float)decWidth);
        pointerRect[i][2] = (int)((((float)screenWidth * (rectX + rectW)) / (float)decWidth));
        pointerRect[i][3] = (int)((((float)screenWidth * (rectY + rectH)) / (float)decWidth));
        pointerRect[i][4] = key;
    }

    /**
     * Finds the cell of an n by m grid of nW by nH cells that holds the point and returns its
     * index, row * m + column, or -1. In runOption the rows start 10 down with height 50, so a tap
     * at design y 75 picks row 1.
     */
    int getPointerNum(int nPosX, int nPosY, int n, int m, int dpx, int dpy, int nW, int nH, int offx, int offy)
    {
        int pt[] = new int[4];
        for(int i = 0; i < n; i++)
        {
            for(int j = 0; j < m; j++)
            {
                pt[0] = (dpx + offx) + j * nW;
                pt[1] = (dpy + offy) + i * nH;
                pt[2] = pt[0] + nW;
                pt[3] = pt[1] + nH;
                if(isInRect(pt, nPosX, nPosY, 1))
                    return i * m + j;
            }

        }

        return -1;
    }

}

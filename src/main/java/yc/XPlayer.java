/*
 * The player-controlled character. It tracks experience and level-ups, money and inventory counts,
 * and skill shortcuts with cooldown timers. It turns key presses or touch points into movement,
 * attack combos, skill casts, flight and quick-save. doKey is the input entry: a touch is first
 * matched against pointer rects registered on disp, then against the virtual stick in move, and
 * the resulting key code drives setAction, skill use and dialogs. addObj is the path for gaining
 * or losing money and goods, and its messages queue in nGoodsWord through addWord for drawUI to
 * show. drawUI also renders the bars, buffs, combo count and cooldown sweeps from the same shared
 * fields.
 */
package yc;

import com.ycgame.thorex.GameActivity;

import java.util.Vector;

import sevn.android.api.lcdui.Graphics;

public class XPlayer extends XObj {
	/**
	 * One cooldown timer per shortcut slot, matching the six entries of nShortcut; doKey treats a
	 * zero value as the end of that slot's cooldown.
	 */
	protected int[] SkillTimer = new int[6];
	protected boolean nActSwit;
	protected Vector nGoods = new Vector();
	protected short nFurnishment[][] = new short[6][10];
	/**
	 * Stack rows of {row index, 0, count, data value}; counts are capped at 99 by addObj, and
	 * drawUI sums rows 0–3 and 4–7 for the two potion slots.
	 */
	protected short nArrayGoods[][] = new short[150][4];
	/**
	 * nGoodsOffset is added to an item id to reach its nArrayGoods row, while nGoodsOffset2 is
	 * subtracted from a furnishing id (nColor 6), so furnishing 139 lands on row 0.
	 */
	protected short nGoodsOffset = 52, nGoodsOffset2 = 139, nBaoshiOffset = 147, nFMOffset = 174, nJLOffset = 189, nGoodsTotal, nCurrentTotal = 0, nGoodsOff[][] = new short[77][4];
    /**
     * nLevelExp[0] is the experience gathered toward the next level and nLevelExp[1] the amount
     * that level needs; addExp clamps nMoney to 999999.
     */
    protected int nLevelExp[] = { 0, 100 },nMoney = 0;
	/**
	 * Holds messages as pairs: a String followed by an int[]{y, color}, so size()/2 is the message
	 * count.
	 */
	protected Vector nGoodsWord = new Vector();
	protected short nSkillValue = 0,SkillValue[] = new short[5];
	protected int enemyUI[] = new int[5];
    /**
     * nHurtUi counts down once per doKey call, and while it is positive drawUI shows the enemy bar
     * from enemyUI[1] over enemyUI[0]. nShortcut holds a skill id per slot, with -1 meaning the
     * slot is empty.
     */
    protected byte nHurtUi = 0,nAutoDir = -1, nRoleType = 0, nLatestVillage = 0;
	protected short nStatusPoint = 0,nAddStatusPoint[] = new short[4];
    protected boolean nDraw=false, nDrawUI = false;
	protected short Combo = 0;
    protected byte ComboTime = 0, CollCount;
    protected short CollRange;
	protected short TryFlyTime = 10;
    protected boolean SkillGuide = false, EquipGuide = false,FMGuide = false,StatusGuide = false,CombineGuide = false, JingLianGuide = false;
    protected short SkillGuideTime = 0, EquipGuideTime = 0,FMGuideTime = 0,StatusGuideTime = 0,CombineGuideTime = 0,JingLianGuideTime = 0;
    protected byte drawJZXtime = 0, CollRandom;
	protected boolean resetPlayer=false;
	protected short HadJingLianNum, JingLian[][], BaoShi[][], JuanZhou[][], HadBaoShiNum, HadJuanZhouNum;
	protected RMSMg Rms;
	protected final short MaxLevel=255;
	/**
	 * Each row's [0] is the map id that setVillage compares, and its [3] becomes 1 once that
	 * village is reached.
	 */
	protected byte[][] Village = { { 1, 5, 28, 2 }, { 12, 18, 13, 0 } };
	protected byte[] nShortcut;
	protected String drawName;
	XObj obj;

	private MainDisp disp;
	public XPlayer(Games n_game) {
		super(n_game);
		this.disp = n_game.disp;
		nGoodsTotal = 32000;
		init(true);
	}

	/**
	 * When sms is false, the gain is multiplied by nSMSEver[1]+1 and title 6 adds nv*2*value/100.
	 * For example, nv=50, nSMSEver[1]=1 and title value 10 give 100+10=110.
	 */
	void addExp(int nv, boolean sms) {
		if (!sms) {
			nLevelExp[0] += nv * (disp.nSMSEver[1] + 1) + (game.nTitle[6][1] == 1 ? nv * 2 * game.nTitle[6][0] / 100 : 0);
		} else {
			nLevelExp[0] += nv;
		}
		// Each pass spends the requirement and raises the next one by level²+100, using the level
		// before setLevel increments it. Example: level 1, need 100, exp 250 → exp 150, need 201,
		// level 2, and the loop stops.
		while (nLevelExp[0] >= nLevelExp[1]) {
			if (nShortData[25] < MaxLevel) {
				nLevelExp[0] -= nLevelExp[1];
				nLevelExp[1] += nShortData[25] * nShortData[25] + 100;
				setLevel(nShortData[25] + 1, 1, 1,true);
				nByteData[47] = 18;
				game.player.nSkillValue++;
				addWord(new StringBuilder(String.valueOf(game.StrWords[99])).append(nShortData[25]).append(game.StrWords[100]).toString());
			}else{
				// At the level cap the surplus is discarded; zeroing it lets the while condition
				// fail.
				nLevelExp[0]=0;
			}
		}

	}

	@Override
	void reset(){
		for(int i=0;i<game.player.nSkill.length;i++){
			 game.player.nSkill[i][1]=0;
		}
		for(int i=0;i<nEspecial.length;i++){
			 nEspecial[i]=0;
		}
		nShortData[12]=0;
		nShortData[21]=0;
		nShortcut=new byte[6];
		enemyUI=new int[5];
		nByteData[13] = 1;
		setLevel(1, 0, 0,false);
		nCurrentTotal=0;
		nShortcut[0] = 0;
		nShortcut[1] = -1;
		nShortcut[2] = -1;
		nShortcut[3] = -1;
		nShortcut[4] = -1;
		nShortcut[5] = -1;
		nLatestVillage=0;
		nLevelExp[0] = 0;
		nLevelExp[1] = 100;
		disp.replaceUI(9, 9);
		disp.replaceUI(63, 63);
		disp.replaceUI(39, 39);

		// Grants ten each of furnishings 139 and 143, which land on rows 0 and 4, the first rows
		// of the two potion groups; view is false, so no message is queued.
		addObj(139, 6, 10,false);
		addObj(143, 6, 10,false);

	}

	/**
	 * Sets a level-99 character with all six shortcuts filled and an experience requirement of
	 * 10,000,000. Unlike reset, it leaves skill entries and nEspecial untouched, and it swaps in
	 * alternate UI ids.
	 */
	void superReset(){
		nShortcut=new byte[6];
		enemyUI=new int[5];
		nByteData[13] = 1;
		setLevel(99, 65, 0,false);
		nShortData[12]=0;
		nCurrentTotal=0;
		nShortcut[0] = 4;
		nShortcut[1] = 13;
		nShortcut[2] = 22;
		nShortcut[3] = 3;
		nShortcut[4] = 11;
		nShortcut[5] = 21;
		nLatestVillage=0;
		nLevelExp[0] = 0;
		nLevelExp[1] = 10000000;

		disp.replaceUI(9, 38);
		disp.replaceUI(63, 83);
		disp.replaceUI(39, 59);
	}
	void setVillage(int nMap){
		// Only the first row whose map id matches is marked; an unknown map leaves both the flags
		// and nLatestVillage unchanged.
		for(int i=0;i<Village.length;i++){
			if(nMap==Village[i][0]){
				Village[i][3]=1;
				nLatestVillage=(byte)i;
				break;
			}
		}
	}

	@Override
	void destory() {
		game.ScreenCenter=true;
		disp.GrayScreen=true;
        if(!GameActivity.isDialogShow){
        	GameActivity.getInstance().gameSurfaceView.gameThread.mc.hideNotify();
        	GameActivity.getInstance().runOnUiThread(new Runnable() {
        		@Override
        		public void run() {
        			GameActivity.getInstance().MessageDialog(1, false);
        		}
        	});
        }
	}
	
	/**
	 * Undoes destory: it clears the gray screen, returns to idle and grants 200 ticks of
	 * unHitTime. It also resets effects 8–13, restores the two speed bytes from their base copies
	 * in [31]/[32], and refills the red-bar pool (nIntData) and MP (nShortData[4]) to their
	 * maxima.
	 */
	public void restart(){
		disp.GrayScreen=false;
		setAction(nByteData[9], nByteData[11], NPC_IDLE);
		game.ScreenCenter=false;
		game.player.unHitTime=200;
		nHurtNum.removeAllElements();
		for(int i=0;i<6;i++){
		nEspecial[i+8]=0;
		}
		nByteData[43]=0;
		nByteData[21]= nByteData[31];
		nByteData[22]= nByteData[32];
		nIntData[0]=nIntData[1];
		nShortData[4]=nShortData[6];
	}

	public void dead() {
		game.bOver = true;
	}

	/**
	 * nColor selects the kind: 4 is money, 5 is an item row, 6 is a furnishing row, and anything
	 * else is an nGoods entry. view decides whether a message is queued. Returns false only when
	 * GoodsCounter refuses the change.
	 */
	boolean addObj(int iObj, int nColor, int iValue,boolean view) {
		String txt[]={""};
		// Title 3 adds value*amount/10 before the 999999 clamp; for example 100 gold with title
		// value 2 becomes 120. Negative amounts are scaled the same way.
		if (nColor == 4) {
			if(game.nTitle[3][1]==1){
				iObj+=game.nTitle[3][0]*iObj/10;
			}
			nMoney += iObj;
			if(nMoney>999999){
				nMoney=999999;
			}
			if (iObj < 0){
				if(view)addWord(new StringBuilder("失去 ").append(game.StrWords[41]).append(-iObj).toString());
			}else{
				if(view)addWord(new StringBuilder("获得 ").append(game.StrWords[41]).append(iObj).toString());
			}
		} else if (nColor == 5) {
			// An overflow past 99 stores exactly 99 and skips GoodsCounter, so the call still
			// returns true.
			if (nArrayGoods[game.player.nGoodsOffset + iObj][2] + iValue > 99){
				nArrayGoods[game.player.nGoodsOffset + iObj][2]=99;
				if(view)addWord(game.StrWords[40]);
             } else {
			if (!game.gamesData.GoodsCounter(iObj + game.player.nGoodsOffset,
					disp.vecGetSetData(disp.nItemData, iObj, 2, 0, null,
							false), iValue, false)) {
				if(view)addWord(game.StrWords[39]);
				return false;
			} else {
					nArrayGoods[game.player.nGoodsOffset + iObj][0]=(short)(game.player.nGoodsOffset + iObj);
					nArrayGoods[game.player.nGoodsOffset + iObj][1]=0;
					nArrayGoods[game.player.nGoodsOffset + iObj][2]+=iValue;
					nArrayGoods[game.player.nGoodsOffset + iObj][3]=(short)disp.vecGetSetData(disp.nItemData, iObj, 2, 0, null,
							false);
                // The String[] acts as an out-parameter: vecGetSetData writes the item name into
                // txt[0] for the message.
                game.disp.vecGetSetData(game.disp.nItemData, iObj, 0, 0, txt, false);
                if (iValue < 0){
                    if(view)addWord(new StringBuilder("失去 ").append(txt[0]).append(" X").append(-iValue).toString());
                }else{
                	// Only gains in this branch feed task progress; furnishings and equipment
                	// never call taskGood.
                	taskGood(iObj,iValue);
                	if(view)addWord(new StringBuilder("获得 ").append(txt[0]).append(" X").append(iValue).toString());
                }
			}
             }
		} else if (nColor == 6) {
			if (nArrayGoods[iObj - game.player.nGoodsOffset2][2] + iValue > 99){
				nArrayGoods[iObj - game.player.nGoodsOffset2][2]=99;
				if(view)addWord(game.StrWords[40]);
             } else {
			if (!game.gamesData.GoodsCounter(iObj - game.player.nGoodsOffset2,
					disp.vecGetSetData(disp.nFurnishmentData, iObj, 1, 0, null,
							false), iValue, false)) {
				if(view)addWord(game.StrWords[39]);
				return false;
			} else {
					nArrayGoods[iObj - game.player.nGoodsOffset2][0]=(short)(iObj - game.player.nGoodsOffset2);
					nArrayGoods[iObj - game.player.nGoodsOffset2][1]=0;
					nArrayGoods[iObj - game.player.nGoodsOffset2][2]+=iValue;
					nArrayGoods[iObj - game.player.nGoodsOffset2][3]=(short)disp.vecGetSetData(disp.nFurnishmentData, iObj, 1, 0, null,
							false);
				game.disp.vecGetSetData(game.disp.nFurnishmentData, iObj, 0, 0, txt, false);
				if (iValue < 0) {
					if(view)addWord(new StringBuilder("失去 ").append(txt[0]).append(" X").append(-iValue).toString());
				} else {
					if(view)addWord(new StringBuilder("获得 ").append(txt[0]).append(" X").append(iValue).toString());
				}
			}
             }
		} else {
			if (game.gamesData.GoodsCounter(iObj, 1, iValue, false)) {
				game.disp.vecGetSetData(game.disp.nFurnishmentData, iObj, 0, 0, txt,
						false);
			} else {
				if(view)addWord(game.StrWords[39]);
				return false;
			}
			// A loss removes just the first nGoods entry with the same id and color, whatever
			// iValue is.
			if (iValue < 0) {
				for (int i = 0; i < nGoods.size(); i++) {
					short[] C_Temp = (short[]) nGoods.elementAt(i);
					if (iObj == C_Temp[0] && nColor == C_Temp[1]) {
						nGoods.removeElementAt(i);
						break;
					}
				}
				if(view)addWord(new StringBuilder("失去 ").append(txt[0]).append(" X").append(-iValue).toString());
			} else {
				// A gain appends one new 10-short record with count 1, independent of iValue;
				// column 3 comes from furnishing data column 1.
				short[] C_Goods = { (short) iObj, (short) nColor, 1,
						(short) disp.vecGetSetData(disp.nFurnishmentData, iObj, 1,
								0, null, false), 0, 0, 0, 0, 0, 0 };
				nGoods.addElement(C_Goods);
				if(view)addWord(new StringBuilder("获得 ").append(txt[0]).append(" X").append(iValue).toString());
			}
		}
		return true;
	}

	void addWord(String txt) {
		// While the latest stored message is StrWords[39], further messages are dropped, since
		// elementAt(size-2) is the text of the last pair.
		if (!(nGoodsWord.size() > 1 && game.StrWords[39].equals(nGoodsWord.elementAt(nGoodsWord.size()-2).toString()))){
		// Each new message starts lower by one line per queued message: with two messages already
		// stored, y = decHeight-30+2*nLineH.
		int[] pos = { MainDisp.decHeight-30+ nGoodsWord.size() / 2 * disp.nLineH, 0xffffff };
		nGoodsWord.addElement(txt);
		nGoodsWord.addElement(pos);
		}
	}

	/**
	 * Reads restore power from furnishing row nGoodsOffset2+id, column 3, and multiplies it by 10.
	 * Ids 0–3 refill the red-bar pool and higher ids refill MP, each capped at its maximum. This
	 * method does not change item counts.
	 */
	void usedItem(int id) {
		int nValue = disp.vecGetSetData(game.disp.nFurnishmentData, game.player.nGoodsOffset2
				+ id, 3, 0, null, false);
		if (id < 4) {
			nValue*=10;
			if(game.nTitle[5][1]==1){
				// Title 5 adds nValue*10*(2k-1)/100: base 5 gives 50, and with k=2 it adds
				// 50*10*3/100=15, for 65.
				nValue+=nValue*10*(game.nTitle[5][0]*2-1)/100;
			}
			nIntData[0] += nValue;
			if (nIntData[0] > nIntData[1]) {
				nIntData[0] = nIntData[1];
			}
		} else {
			nValue*=10;
			if(game.nTitle[5][1]==1){
				nValue+=nValue*10*(game.nTitle[5][0]*2-1)/100;
			}
			nShortData[4] += nValue;
			if (nShortData[4] > nShortData[6]) {
				nShortData[4] = nShortData[6];
			}
		}
		game.useItemTime++;
	}

	/**
	 * 指定的对象需要的数量
	 *
	 * @param iObjType
	 *            0=nMoney,1=装备,2=家具（战斗）,other=物品
	 */
	boolean CheckObj(int iObjType, int iObj, int iValue) {
		// Money is checked in hundreds, so iValue 3 requires nMoney ≥ 300. Type 2 converts a
		// furnishing id to its row by subtracting nGoodsOffset2, and other types add nGoodsOffset.
		return (iObjType == 0 ? (game.player.nMoney >= iValue*100)
				: (iObjType == 1 ? game.ItemAmount(iObj, true, true) >= iValue
						: (iObjType == 2 ? game.ItemAmount(iObj
								- game.player.nGoodsOffset2, false, false) >= iValue
								: (game.ItemAmount(game.player.nGoodsOffset
										+ iObj, false, false) >= iValue))));
	}

	/**
	 * Skills 0–4 get their cooldown shortened by nSkill[7][1] in doKey and drawUI.
	 */
	boolean checkSkill(int id) {
		if (id >= 0 && id <= 4) {
			return true;
		}
		return false;
	}

	boolean InwalkRect(int nPoint) {
		// The point packs x in the upper 16 bits and y in the lower 16. Example: (10<<16)|300
		// falls in the first strip, so the result is false.
		int px = (nPoint >> 16), py = (nPoint & 0xffff);
		if ((0 < px && px < 18 && 294 < py && py < 320)
				|| (165 < px && px < 204 && 294 < py && py < 320)
				|| (216 < px && px < 255 && 294 < py && py < 320)) {
			return false;
		}
		return true;
	}

	/**
	 * Runs each tick with the current key and packed touch point. It ages timers, handles release,
	 * maps touches to keys, then dispatches movement, attack, skills, flight or quick-save.
	 */
	@Override
	void doKey(int nKey, boolean bSet, int nPoint) {
		if (nHurtUi > 0) {
			nHurtUi--;
			if (nHurtUi <= 0) {
				game.nDrawHurtUI = false;
			}
		}
		// A cooling skill has [4] (ready counter) below [2] (cooldown); once the slot timer
		// reaches zero, [4] is raised to [2] so the skill becomes usable.
		for (int i = 0; i < SkillTimer.length; i++) {
			if (nShortcut[i] >= 0
					&& nSkill[nShortcut[i]][4] < nSkill[nShortcut[i]][2]) {
				if (SkillTimer[i] == 0) {
					nSkill[nShortcut[i]][4] = nSkill[nShortcut[i]][2];
				}
			}
		}
		// No key and no touch means release: the character drops to idle or flying idle. If it is
		// still in NPC_FLY, stop is set so WhirlwindMove halts it on its next step.
		if (nKey == 0 && nPoint == 0) {
			game.bUpdate |= 1;
			if (bSet && nByteData[10] != NPC_IDLE && nByteData[10] != NPC_FLYIDLE) {
				if (game.gamesData.FlyCrossMap) {
					setAction(nByteData[9], nByteData[11], NPC_FLYIDLE);
				} else {
					setAction(nByteData[9], nByteData[11], NPC_IDLE);
				}
			}
            if (nByteData[10] == NPC_FLY) {
                stop = true;
            }
            return;
        }
        // Input is ignored entirely while hurt or dying, including skills and saving.
        if (nByteData[10] == NPC_HURT || nByteData[10] == NPC_DEATH) {
            return;
        }
        int newDir = -1;
		if (nPoint != 0) {
			int px = (nPoint >> 16), py = (nPoint & 0xffff);
			if (MainDisp.isInRect(new int[] { 157, 157 + 130, 176, 176 + 130 }, px, py, 1)) {
				disp.clearPointer();
			}

			// 注册各按钮的触摸区域
			short[] ln;
			// Rects 0–7 are 32×32 (scaled by px/py) and centered on UI frames 3–8, 11 and 12. They
			// map to the six skill keys, the fly key and the attack key.
			ln = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth,
	               MainDisp.decHeight, 0, 3);
	        disp.setPointerRect(0, ln[0]-16*MainDisp.px, ln[1]-16*MainDisp.py, 32*MainDisp.px, 32*MainDisp.py, MainDisp.KEY_NUM1);
	        ln = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth,
	               MainDisp.decHeight, 0, 4);
	        disp.setPointerRect(1, ln[0]-16*MainDisp.px, ln[1]-16*MainDisp.py, 32*MainDisp.px, 32*MainDisp.py, MainDisp.KEY_NUM3);
	        ln = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth,
	               MainDisp.decHeight, 0, 5);
	        disp.setPointerRect(2, ln[0]-16*MainDisp.px, ln[1]-16*MainDisp.py, 32*MainDisp.px, 32*MainDisp.py, MainDisp.KEY_NUM7);
	        ln = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth,
	               MainDisp.decHeight, 0, 6);
	        disp.setPointerRect(3,ln[0]-16*MainDisp.px, ln[1]-16*MainDisp.py, 32*MainDisp.px, 32*MainDisp.py, MainDisp.KEY_NUM9); 
	        ln = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth,
	               MainDisp.decHeight, 0, 11);
	        disp.setPointerRect(4,ln[0]-16*MainDisp.px, ln[1]-16*MainDisp.py, 32*MainDisp.px, 32*MainDisp.py, MainDisp.KEY_NUM0);
	        ln = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth,
	               MainDisp.decHeight, 0, 7);
	        disp.setPointerRect(5, ln[0]-16*MainDisp.px, ln[1]-16*MainDisp.py, 32*MainDisp.px, 32*MainDisp.py, MainDisp.KEY_STAR);
	        ln = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth,
	               MainDisp.decHeight, 0, 8);
	        disp.setPointerRect(6, ln[0]-16*MainDisp.px, ln[1]-16*MainDisp.py, 32*MainDisp.px, 32*MainDisp.py, MainDisp.KEY_POUND);
	        ln = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth,
	               MainDisp.decHeight, 0, 12);
	        disp.setPointerRect(7,ln[0]-16*MainDisp.px, ln[1]-16*MainDisp.py, 32*MainDisp.px, 32*MainDisp.py, MainDisp.KEY_NUM5);
	        ln = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth,
	               0, 0, 32);
	        // Rect 9 is a 50×50 area around frame 32 that yields code 123, the quick-save case
	        // below.
	        disp.setPointerRect(9, ln[0]-25*MainDisp.px, ln[1]-25*MainDisp.py, 50*MainDisp.px, 50*MainDisp.py, 123);
	        
	        // A touch that hits no registered rect falls back to the virtual stick; outside its
	        // ring nKey stays 0 and nothing fires.
	        nKey = disp.PointerArea(px, py);
            if (nKey == 0) {
                nKey = move(px, py,false);
            }
          
		}
		// Direction codes are 0 down, 1 right, 2 up and 3 left, and they are taken only in the
		// states Response allows.
		switch (nKey) {
		case MainDisp.KEY_UP_ARROW:
		case MainDisp.KEY_NUM2:
			if (Response(nByteData[10])) {
				newDir = 2;
			}
			break;
		case MainDisp.KEY_DOWN_ARROW:
		case MainDisp.KEY_NUM8:
			if (Response(nByteData[10])) {
				newDir = 0;
			}
			break;
		case MainDisp.KEY_LEFT_ARROW:
		case MainDisp.KEY_NUM4:
			if (Response(nByteData[10])) {
				newDir = 3;
			}
			break;
		case MainDisp.KEY_RIGHT_ARROW:
		case MainDisp.KEY_NUM6:
			if (Response(nByteData[10])) {
				newDir = 1;
			}
			break;
		case MainDisp.KEY_SOFTKEY3:
	    case MainDisp.KEY_NUM5:
			if (AnswerAttack()) {
				switch (nByteData[10]) {
					case NPC_IDLE :
					case NPC_MOVE : {
						nByteData[12] = (byte) (0);
						nByteData[42] = 0;
						setAction(nByteData[9], nByteData[11], NPC_ATTACK);
						break;
					}
					case NPC_ATTACK : {
						// A combo step advances only within the last three frames of the current
						// attack, e.g. frames 7–9 of a 10-frame action. nActSwit is consumed so
						// one press advances once, and steps wrap from 5 back to 0.
						if (nByteData[6] > nDrawPos[nByteData[7]].length - 4) {
							if (nActSwit) {
								nByteData[12]++;
								nActSwit = false;
							}
							if (nByteData[12] > 4) {
								nByteData[12] = 0;
							}
						}
						break;
					}
				}
				game.bUpdate |= 1;
			}
			disp.clearKey();
			disp.ClearPointerRect();
			break;
		case MainDisp.KEY_NUM1 : {
			// A cast needs a filled slot, a finished cooldown and enough MP. The same rules apply
			// to slots 1–5 in the cases below.
			if (nShortcut[0] >= 0
					&& nSkill[nShortcut[0]][4] >= nSkill[nShortcut[0]][2]
					&& nShortData[4] >= TakeMP(nShortcut[0])) {
				if (game.gamesData.Fin_UsedSkill(this, nSkill[nShortcut[0]],
						nByteData[9])) {
					nByteData[44] = nShortcut[0];
					nShortData[4] -= TakeMP(nShortcut[0]);
					// The timer is set to (cooldown − reduction)*1000/40: cooldown 5 with
					// reduction 1 gives 100. drawUI divides by the same expression to size the
					// sweep.
					SkillTimer[0] = (nSkill[nShortcut[0]][2] - (checkSkill(
							nShortcut[0]) ? nSkill[7][1] : 0)) * 1000
							/ 40;
					nSkill[nShortcut[0]][4] = 0;
				}
			}
			game.bUpdate |= 1;
			disp.clearKey();
			disp.ClearPointerRect();
			break;
		}
		case MainDisp.KEY_NUM3 : {
			if (nShortcut[1] >= 0
					&& nSkill[nShortcut[1]][4] >= nSkill[nShortcut[1]][2]
					&& nShortData[4] >= TakeMP(nShortcut[1])) {
				if (game.gamesData.Fin_UsedSkill(this, nSkill[nShortcut[1]],
						nByteData[9])) {
					nByteData[44] = nShortcut[1];
					nShortData[4] -= TakeMP(nShortcut[1]);
					SkillTimer[1] = (nSkill[nShortcut[1]][2] - (checkSkill(
							nShortcut[1]) ? nSkill[7][1] : 0)) * 1000
							/ 40;
					nSkill[nShortcut[1]][4] = 0;
				}
			}
			game.bUpdate |= 1;
			disp.clearKey();
			disp.ClearPointerRect();
			break;
		}
		case MainDisp.KEY_NUM7 : {
			if (nShortcut[2] >= 0
					&& nSkill[nShortcut[2]][4] >= nSkill[nShortcut[2]][2]
					&& nShortData[4] >= TakeMP(nShortcut[2])) {
				if (game.gamesData.Fin_UsedSkill(this, nSkill[nShortcut[2]],
						nByteData[9])) {
					nByteData[44] = nShortcut[2];
					nShortData[4] -= TakeMP(nShortcut[2]);
					SkillTimer[2] = (nSkill[nShortcut[2]][2] - (checkSkill(
							nShortcut[2]) ? nSkill[7][1] : 0)) * 1000
							/ 40;
					nSkill[nShortcut[2]][4] = 0;
				}
			}
			game.bUpdate |= 1;
			disp.clearKey();
			disp.ClearPointerRect();
			break;
		}
		case MainDisp.KEY_NUM9 : {
			if (nShortcut[3] >= 0
					&& nSkill[nShortcut[3]][4] >= nSkill[nShortcut[3]][2]
					&& nShortData[4] >= TakeMP(nShortcut[3])) {
				if (game.gamesData.Fin_UsedSkill(this, nSkill[nShortcut[3]],
						nByteData[9])) {
					nByteData[44] = nShortcut[3];
					nShortData[4] -= TakeMP(nShortcut[3]);
					SkillTimer[3] = (nSkill[nShortcut[3]][2] - (checkSkill(
							nShortcut[3]) ? nSkill[7][1] : 0)) * 1000
							/ 40;
					nSkill[nShortcut[3]][4] = 0;
				}
			}
			game.bUpdate |= 1;
			disp.clearKey();
			disp.ClearPointerRect();
			break;
		}
		case MainDisp.KEY_STAR: {
			if (nShortcut[4] >= 0
					&& nSkill[nShortcut[4]][4] >= nSkill[nShortcut[4]][2]
					&& nShortData[4] >= TakeMP(nShortcut[4])) {
				if (game.gamesData.Fin_UsedSkill(this, nSkill[nShortcut[4]],
						nByteData[9])) {
					nByteData[44] = nShortcut[4];
					nShortData[4] -= TakeMP(nShortcut[4]);
					SkillTimer[4] = (nSkill[nShortcut[4]][2] - (checkSkill(
							nShortcut[4]) ? nSkill[7][1] : 0)) * 1000
							/ 40;
					nSkill[nShortcut[4]][4] = 0;
				}
			}
			game.bUpdate |= 1;
			disp.clearKey();
			disp.ClearPointerRect();
			break;
		}
		case MainDisp.KEY_POUND: {
			if (nShortcut[5] >= 0
					&& nSkill[nShortcut[5]][4] >= nSkill[nShortcut[5]][2]
					&& nShortData[4] >= TakeMP(nShortcut[5])) {
				if (game.gamesData.Fin_UsedSkill(this, nSkill[nShortcut[5]],
						nByteData[9])) {
					nByteData[44] = nShortcut[5];
					nShortData[4] -= TakeMP(nShortcut[5]);
					SkillTimer[5] = (nSkill[nShortcut[5]][2] - (checkSkill(
							nShortcut[5]) ? nSkill[7][1] : 0)) * 1000
							/ 40;
					nSkill[nShortcut[5]][4] = 0;
				}
			}
			game.bUpdate |= 1;
			disp.clearKey();
			disp.ClearPointerRect();
			break;
		}
		case MainDisp.KEY_NUM0 : {
			// TryFlyTime still at its initial 10 means flight has not been unlocked. Otherwise
			// nSMSEver[7]==1 flies at once, and without it the purchase dialog appears unless the
			// character is already flying.
			if (TryFlyTime == 10) {
				Dialog.getInstance(game).alert("未开启飞行剧情", null, 2);
			} else if (disp.nSMSEver[7] == 1) {
				game.gamesData.FlyCrossMap(nByteData[9], this);
			} else {
				if (!game.gamesData.FlyCrossMap) {
					GameActivity.getInstance().gameSurfaceView.gameThread.mc.hideNotify();
					GameActivity.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							GameActivity.getInstance().MessageDialog(2,false);
						}
					});
				} else {
					game.gamesData.FlyCrossMap(nByteData[9], this);
				}
			}
			game.bUpdate |= 1;
			disp.clearKey();
			disp.clearPointer();
			disp.ClearPointerRect();
			break;
		}
		case 123:{
			// These map numbers block quick-save. RMSMg is created lazily on first use, and
			// lastSaveID −1 means no save slot exists yet; settings are written only after a
			// successful game save.
			if(game.TollGate==8||game.TollGate==16||game.TollGate==20||game.TollGate==24||game.TollGate==34||game.TollGate==50||game.TollGate==57||game.TollGate==58||game.TollGate==59||game.TollGate==60){
				Dialog.getInstance(game).alert("该地图不能保存", null, 2);
			}else{
				if(disp.Rms==null){
					disp.Rms=new RMSMg(game);
				}
				if(MainDisp.lastSaveID==-1){
					Dialog.getInstance(game).alert("快速储存失败，请先创建一个存档", null, 2);
				}else{
					if (disp.Rms.saveGame(MainDisp.lastSaveID)) {disp.Rms.saveSetting();Dialog.getInstance(game).alert("储存成功", null, 2);
					}else{
						Dialog.getInstance(game).alert("储存失败", null, 2);
					}
				}
			}
			break;
		  }
        }
        if (newDir >= 0) {
            stop = false;
            // During the two whirl actions, a direction turns the character without leaving the
            // action and sets its speed byte to 2 or 5.
            if ((nByteData[10] == NPC_JIANWU) || (nByteData[10] == NPC_JIANFENG)) {
                if (nByteData[10] == NPC_JIANWU) {
                    nByteData[22] = (byte) 2;
                }else if (nByteData[10] == NPC_JIANFENG) {
                    nByteData[22] = (byte) 5;
                }
                setAction(newDir, newDir, nByteData[10]);
                game.bUpdate |= 1;
            }else if (nByteData[9] != newDir) {
                setAction(newDir, newDir, nByteData[10]);
            }else if (nByteData[10] != NPC_MOVE && nByteData[10] != NPC_FLY) {
                if (game.gamesData.FlyCrossMap) {
                    setAction(newDir, newDir, NPC_FLY);
                }else{
                    setAction(newDir, newDir, NPC_MOVE);
                }
                nByteData[6] = (byte) 1;
                game.bUpdate |= 1;
            }
        }
    }

	/**
	 * Maps a touch to a direction key using a ring around UI frame 29, whose design coordinates
	 * are scaled to the screen. The ring runs from noAr (40, or 0 when ignoreInner) out to 120.
	 * Returns 0 outside it.
	 */
	private int move(int x, int y,boolean ignoreInner) {
		double e=0;
		short noAr = 40;
		short All = 120;
		if(ignoreInner){
			noAr = 0;
		}
		short[] ln = disp.Fin_getFrame(null, disp.uiSTRole,0,
				MainDisp.decHeight, 0, 29);
		int mx = x - ln[0] * MainDisp.screenWidth / MainDisp.decWidth;
		int my = y - ln[1] * MainDisp.screenHeight / MainDisp.decHeight;
		int nKey = 0;
		// Forcing mx to 1 avoids division by zero in my/mx.
		if(mx==0){
			mx=1;
		}
		// 摇杆环形区域内按角度换算方向键
		if ((Math.pow(mx, 2) + Math.pow(my, 2) < Math.pow(All, 2))&&((Math.pow(mx, 2) + Math.pow(my, 2)>Math.pow(noAr, 2)))) {
			GameActivity.isDialogShow=false;
			// my/mx is integer division, so e is 0 only when |my|<|mx| and otherwise at least
			// atan(1). For example, (50,49) gives 0 and maps right, while (50,50) gives atan(1),
			// which fails the strict test and maps down.
			e=Math.atan(my/mx);
				if(mx>=0 ){
					if(e<0.7853981633974483&&e>-0.7853981633974483){
						nKey = MainDisp.KEY_NUM6;
					}else{
						if(my>0){
							nKey = MainDisp.KEY_NUM8;
						}else{
							nKey =  MainDisp.KEY_NUM2;
						}
					}
				}else{
					if(e<0.7853981633974483&&e>-0.7853981633974483){
						nKey = MainDisp.KEY_NUM4;
					}else{
						if(my>0){
							nKey = MainDisp.KEY_NUM8;
						}else{
							nKey =  MainDisp.KEY_NUM2;
						}
					}
				}
			
		}
		return nKey;
	}
	/**
	 * Same touch-to-key mapping as doKey, but without the quick-save rect and with the stick's
	 * dead zone removed. Returns the key code without acting on it.
	 */
	public int isInUI(int x,int y){
		int nKey=0;
        int px = x, py = y;

		if (MainDisp.isInRect(new int[] { 157, 157 + 130, 176, 176 + 130 }, px, py, 1)) {
			disp.clearPointer();
		}

		short[] ln;
		ln = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth,
               MainDisp.decHeight, 0, 3);
        disp.setPointerRect(0, ln[0]-16*MainDisp.px, ln[1]-16*MainDisp.py, 32*MainDisp.px, 32*MainDisp.py, MainDisp.KEY_NUM1);
        ln = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth,
               MainDisp.decHeight, 0, 4);
        disp.setPointerRect(1, ln[0]-16*MainDisp.px, ln[1]-16*MainDisp.py, 32*MainDisp.px, 32*MainDisp.py, MainDisp.KEY_NUM3);
        ln = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth,
               MainDisp.decHeight, 0, 5);
        disp.setPointerRect(2, ln[0]-16*MainDisp.px, ln[1]-16*MainDisp.py, 32*MainDisp.px, 32*MainDisp.py, MainDisp.KEY_NUM7);
        ln = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth,
               MainDisp.decHeight, 0, 6);
        disp.setPointerRect(3,ln[0]-16*MainDisp.px, ln[1]-16*MainDisp.py, 32*MainDisp.px, 32*MainDisp.py, MainDisp.KEY_NUM9); 
        ln = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth,
               MainDisp.decHeight, 0, 11);
        disp.setPointerRect(4,ln[0]-16*MainDisp.px, ln[1]-16*MainDisp.py, 32*MainDisp.px, 32*MainDisp.py, MainDisp.KEY_NUM0);
        ln = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth,
               MainDisp.decHeight, 0, 7);
        disp.setPointerRect(5, ln[0]-16*MainDisp.px, ln[1]-16*MainDisp.py, 32*MainDisp.px, 32*MainDisp.py, MainDisp.KEY_STAR);
        ln = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth,
               MainDisp.decHeight, 0, 8);
        disp.setPointerRect(6, ln[0]-16*MainDisp.px, ln[1]-16*MainDisp.py, 32*MainDisp.px, 32*MainDisp.py, MainDisp.KEY_POUND);
        ln = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth,
               MainDisp.decHeight, 0, 12);
        disp.setPointerRect(7,ln[0]-16*MainDisp.px, ln[1]-16*MainDisp.py, 32*MainDisp.px, 32*MainDisp.py, MainDisp.KEY_NUM5);
       
        
        nKey = disp.PointerArea(px, py);
        if (nKey == 0) {
            nKey = move(px, py,true);
        }
        
        return nKey;
	}
	/**
	 * Lists the states in which direction input is accepted.
	 */
	boolean Response(byte ns) {
		if (ns == NPC_IDLE || ns == NPC_MOVE || ns == NPC_FLY || ns == NPC_FLYIDLE || ns == NPC_JIANWU || ns == NPC_JIANFENG ) {
			return true;
		}
		return false;
	}

	@Override
	boolean WhirlwindMove(int nClass, byte ns) {
		short nx, ny;
		byte nspeed = (byte) (nByteData[22] *2);
		if (stop) {
            nspeed = 0;
            setAction(nByteData[9], nByteData[11], NPC_FLYIDLE);
            stop = false;
        }
        short[] np = game.getNewPos(nShortData[0], nShortData[1], nspeed,
                nByteData[9]);
        nx = np[0];
        ny = np[1];
        // The collision box size comes from bits 16–23 and 24–31 of nObjSpeed.
        XObj obj = game.passAble(nx, ny, (nObjSpeed >> 16 & 0xff), (nObjSpeed >> 24 & 0xff), this, true, null, 3);
        if (obj != null && obj != this) {
            if (nClass == 1) {
                if (obj.nDrawPos == null) {
                    return true;
                }
                // A touch trigger is queued and the game switches to trigger status with GS_RUN
                // saved for return, so movement stops here.
                if (obj.runTrigger(GameShare.TRI_ON, 0)) {
                    GameShare triggerData = new GameShare(obj.nByteData[8], GameShare.TRI_ON,
                            game.getSetNPCStatus(-1, obj.nByteData[8], 0, false), obj);
                    game.triggerVector.addElement(triggerData);
                    game.disp.nSaveStatus = Games.GS_RUN;
                    game.getSetStatus(0, Games.GS_TRIGGER, true);
                    return true;
                }
            }
            // Objects without draw data never block movement.
            if (obj.nDrawPos == null) {
                obj = null;
            }
        }
        if ((ns == NPC_JIANWU)&&((fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1 & 1) == 1)) {
		    short[] rect = { (short) (nAttRect[0] + nShortData[0]),
		        (short) (nAttRect[1] + nShortData[1]),
		        (short) (nAttRect[2] + nShortData[0]),
		        (short) (nAttRect[3] + nShortData[1]) };
		    int nSpeed=nByteData[21]*nFreq;
		    // Attacks fire every nSpeed ticks of change, or every tick when nSpeed < 2. For
		    // example, speed byte 2 with nFreq 3 hits on every sixth tick, and only on key frames
		    // whose flag bit 1 is set.
		    if (nSpeed < 2 || change % nSpeed == 0) {
		        RunAttack(rect, NPC_JIANWU,attackType);
		    }
		  }
		  if ((ns == NPC_JIANFENG)&&((fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1 & 1) == 1)) {
		    short[] rect = { (short) (nAttRect[0] + nShortData[0]),
		        (short) (nAttRect[1] + nShortData[1]),
		        (short) (nAttRect[2] + nShortData[0]),
		        (short) (nAttRect[3] + nShortData[1]) };
		    int nSpeed=nByteData[21]*nFreq;
		    if (nSpeed < 2 || change % nSpeed == 0) {
		        RunAttack(rect, NPC_JIANFENG,attackType);
		    }
		  }
        // Position and grid cells change only when the step is unblocked.
        if (obj == null) {
            nShortData[0] = nx;
            nShortData[1] = ny;
            short[] ps = game.posToGrid(nShortData[0], nShortData[1], null,
                    true);
            nByteData[0] = (byte) ps[0];
            nByteData[1] = (byte) ps[1];
            game.bUpdate |= 2;
        }
        return false;

	}

	void drawAttribute(Graphics g, int px, int py, String nValue) {
		game.disp.drawString(g, px, py, nValue,false,null, 14, 5);
	}

	/**
	 * Draws the HUD: corner frames, bars, buffs, enemy bar, combo count, potion stacks, shortcut
	 * icons with cooldown sweeps, and the first queued message.
	 */
	void drawUI(Graphics g) {
		if (nDrawPos==null)return;
		if (nDrawUI)return;
		int wxk = 50;
		disp.drawUI(g,disp.uiSTRole, 0, 0, 0, -1, null);
		disp.drawUI(g,disp.uiSTRole, 0, MainDisp.decHeight, 0, -1, null);
		disp.drawUI(g,disp.uiSTRole, MainDisp.decWidth, 0, 0, -1, null);
		disp.drawUI(g,disp.uiSTRole, MainDisp.decWidth, MainDisp.decHeight, 0, -1, null);
		
		short[]   np = disp.Fin_getFrame(null,disp.uiSTRole,  0, 0, 0, 0);
		// Bars are 50 px at full, so 30 of 120 gives a 12-pixel fill. A zero maximum would make
		// the division fail.
		int wxy = nIntData[0] * 50 / nIntData[1];
		g.setColor(0x000000);
    	g.drawRect(np[0], np[1], 51, 4);
    	g.setColor(0xFF0000);
    	g.fillRect(np[0]+1, np[1]+1, wxy, 3);
    	
    	np =disp.Fin_getFrame(null,disp.uiSTRole,  0, 0, 0, 1);
    	wxy = nShortData[4] * 50 / nShortData[6];
    	g.setColor(0x000000);
    	g.drawRect(np[0], np[1], 51, 4);
    	g.setColor(0x0000FF);
    	g.fillRect(np[0]+1, np[1]+1, wxy, 3);
    	
    	np = disp.Fin_getFrame(null,disp.uiSTRole,  0, 0, 0, 2);
		wxy = nLevelExp[0] * 50 / nLevelExp[1];
    	g.setColor(0x000000);
    	g.drawRect(np[0], np[1], 51, 4);
    	g.setColor(0xFFFF00);
    	g.fillRect(np[0]+1, np[1]+1, wxy, 3);
    	int a;
    	short ty=50;
    	g.setColor(0x1BE200);
    	//buff图标
    	if (addAttackTime > 0) {
    		// Each buff bar is 40 px wide; the divisors 400, 100 and 1200 are the full durations
    		// of those buffs.
    		wxy = addAttackTime*40/400;
    		disp.drawUI(g, disp.uiSTRole, 12, ty, 8, 8, null);
    		g.fillRect(22, 48, wxy, 3);
    	}
    	if (addDefenseTime > 0) {
    		wxy = addDefenseTime*40/100;
    		disp.drawUI(g, disp.uiSTRole, 12, 64, 8, 15, null);
    		g.fillRect(22, 62, wxy, 3);
    	}
    	if (addIntTime > 0) {
    		wxy = addIntTime*40/1200;
    		disp.drawUI(g, disp.uiSTRole, 12, 78, 8, 26, null);
    		g.fillRect(22, 76, wxy, 3);
    	}
    	int fontH = MainDisp.font.getHeight();
    	if (nHurtUi > 0) {
    		np =disp.Fin_getFrame(null,disp.uiSTRole,  0, 0, 0, 0);
    		wxy = enemyUI[1]*wxk/enemyUI[0];
    		g.setFont(MainDisp.font);
    		MainDisp.draw5DString(drawName, np[0]+270, np[1]+8, g, 0xffffff, 0, 24);
    		g.setColor(0x000000);
    		  g.drawRect(np[0]+220,np[1]+2, 51, 4);
    		  g.setColor(0xFF0000);
    		  g.fillRect(np[0]+221, np[1]+3, wxy, 3);
    	}
    	
    	
		//连击ui
		if (Combo > 0) {
			game.disp.drawString(g, disp.decWidth - 43, np[1]+13+fontH, "@", false, null, 7, 13);
			// The combo number is shifted 15 px further left per extra digit so it stays to the
			// left of the "@" mark.
			if (Combo < 10) {
				game.disp.drawString(g, disp.decWidth - 43-15, np[1]+13+fontH, Combo
						+ "", false, null, 7, 13);
			} else if (Combo < 100) {
				game.disp.drawString(g, disp.decWidth - 43-30, np[1]+13+fontH, Combo
						+ "", false, null, 7, 13);
			} else {
				game.disp.drawString(g, disp.decWidth - 43-45, np[1]+13+fontH, Combo
						+ "", false, null, 7, 13);
			}

		}
	
		
		// /////////////////////////////////////////////////
		// 药品
		// /////////////////////////////////////////////////
		short tempNum;
		for(int i=0;i<2;i++){
			
			np =disp.Fin_getFrame(null,disp.uiSTRole,  0, 0, 0, 9+i);
			disp.drawUI(g,disp.uiSTRole,np[0]-6, np[1]-6, 9, i+7, null);
			tempNum=0;
			for(int j=0;j<4;j++){
				// Slot i sums the counts in rows i*4 to i*4+3, so slot 0 covers furnishings
				// 139–142 and slot 1 covers 143–146.
				tempNum+=nArrayGoods[i*4+j][2];
			}
			if(tempNum>99){
				game.disp.drawString(g, np[0]-4, np[1]+2, tempNum + "", false, null, 6, 4);
			}else if(tempNum>9){
				game.disp.drawString(g, np[0], np[1]+2, tempNum + "", false, null, 6, 4);
			}else{
				game.disp.drawString(g, np[0]+4, np[1]+2, tempNum + "", false, null, 6, 4);
			}
			
		}
		
		int offx = -4;
		int offy = 4;

		// ///////////////////////////////////////////////////
		// 快捷技能
		// ///////////////////////////////////////////////////

		for (int i = 0; i < 6; i++) {
			np =disp.Fin_getFrame(null,disp.uiSTRole,  MainDisp.decWidth, MainDisp.decHeight, 0, i+3);

			if (nShortcut[i] >= 0) {
				game.disp.drawUI(g, game.disp.uiSTRole, np[0], np[1], 8, nShortcut[i], null);
				if (nShortData[4] < TakeMP(nShortcut[i])) {
					game.disp.drawUI(g, game.disp.uiSTRole, np[0], np[1], 8, 28, null);
				}
				if (nSkill[nShortcut[i]][4] < nSkill[nShortcut[i]][2]) {
					// The sweep angle scales the remaining timer to 360°: with cooldown −
					// reduction = 4, a timer of 50 gives 50*40*360/4000 = 180°.
					a = SkillTimer[i]
							* 40
							* 360
							/ ((nSkill[nShortcut[i]][2] - (checkSkill(
									nShortcut[i]) ? game.player.nSkill[7][1]
									: 0)) * 1000);
					// Each sweep is clipped to a 14×14 box around the icon; the clip is reset to
					// the full screen at the end of drawUI.
					g.setClip(np[0]-7, np[1]-7, 14, 14);
					g.setColor(0x1E1E1E);
					g.fillArc(np[0]- 10+offx, np[1]- 10-offy, 28, 28, 95, a);
				}
			}
			disp.drawUI(g,disp.uiSTRole,  np[0]-2, np[1]-3, 6, i<2?2*i+1:(i<4?2*(i+1)+1:i+10), null);
		}
		np =disp.Fin_getFrame(null,disp.uiSTRole,  MainDisp.decWidth, MainDisp.decHeight, 0, 11);
		 disp.drawUI(g, disp.uiSTRole, np[0]-2, np[1]-3, 6, 0, null);
		np =disp.Fin_getFrame(null,disp.uiSTRole,  MainDisp.decWidth, MainDisp.decHeight, 0, 12);
		 disp.drawUI(g, disp.uiSTRole, np[0]-2, np[1]-3, 6, 5, null);
		
		// Only the first queued message is drawn, in a banner, once its stored y is at most
		// decHeight-30.
		for (int i = 0; i < nGoodsWord.size() / 2; i++) {
			if (i == 0) {
				disp.drawFrame(g, -20, 25, MainDisp.decWidth+40, 30, 0x130D0D, 12, 12, 1, 8, 0);
			}
			if (i > 0)
				break;
			if (((int[]) nGoodsWord.elementAt((i * 2) + 1))[0] <= MainDisp.decHeight - 30){
				disp.draw5DString(nGoodsWord.elementAt(i * 2).toString(), disp.decWidth / 2, ((30 - MainDisp.font.getHeight()) / 2)+25, g, 0xffffff, 0, 17);
			}
		}
		g.setClip(0, 0, MainDisp.decWidth, MainDisp.decHeight);
	}

	boolean AnswerAttack() {
		game.getSetStatus(2, 0, false);
		return true;
    }
	
	/**
	 * Picks a random item whose column-4 code has the same tens as CollRange. A CollRange ending
	 * in 0 accepts any units digit, so 30 matches 30–39 while 32 matches only 32. It then adds
	 * CollCount of that item with a message.
	 */
	void Collection(){
		Vector ids=new Vector();

		for(int i=0;i<=disp.nItemData.size()/2-2;i++){
			int code=disp.vecGetSetData(disp.nItemData, i, 4, 0, null, false);
			if(code/10==CollRange/10){
				if(CollRange%10==0){
					ids.addElement(i+"");
				}else{
					if(code%10==CollRange%10){
						ids.addElement(i+"");
					}
				}
			}
		}
		if(ids.size()>0){
			byte pick=(byte)game.getRand(ids.size());
			byte itemId=(byte)Integer.parseInt(ids.elementAt(pick).toString());
			addObj(itemId, 5, game.player.CollCount,true);
		}
		
	}
	
	/**
	 * Only the first active (state 1) task among rows 11–15 whose target matches id gets the
	 * count. Reaching the goal sets state 2 and, if nTaskCount is 0, sets it to 9.
	 */
	void taskGood(int id,int nVaule){
		for(int i=0;i<5;i++){
			if(game.nGameTask[i+11][0]==1&&id==game.nGameTask[i+11][2]){
				game.nGameTask[i+11][4]+=nVaule;
				if(game.nGameTask[i+11][4]>=game.nGameTask[i+11][3]){
					game.nGameTask[i+11][0]=2;
					if(game.nTaskCount==0){
						game.nTaskCount=(byte)9;
					}
				}
				break;
			}
		}
	}
	
	/**
	 * MP cost is column 3 of the skill's row; doKey and drawUI compare it with nShortData[4].
	 */
	short TakeMP(int nID) {
		short mp = (short) game.disp.vecGetSetData(game.disp.nSkillData, nID, 3, 0,
				null, false);
		return mp;
	}

	void GetsetGameTimer(boolean bset){
	}
}

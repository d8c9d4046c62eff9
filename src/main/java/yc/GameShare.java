/*
 * Runs scripted event triggers and the combat AI of non-player objects. A script is an int array
 * in game.nItemInfo; each word packs a trigger code in bits 28-31, a group in bits 24-27, a
 * command in bits 20-23 and command fields below that. trigger() scans one script from a cursor,
 * runs each matching command, and stops early on commands that must wait, recording the wait kind
 * in runTriggerStatus. aiMove picks behaviour from a mode byte, nByteData[29]; attacks are queued
 * in nAttackMode and played by ExeAttackMode, and paths come from aiAutoMove via
 * game.NpcFindRound. runDynamic, runMoveScreen, startMove and doAction each advance one frame
 * while a scripted event waits.
 */
package yc;

import com.ycgame.thorex.GameActivity;

import java.util.Vector;

public class GameShare {
	/**
	 * Command ids read from bits 20-23 of a trigger word and dispatched by the switch in
	 * trigger(); 4 bits hold the 15 values 0-14.
	 */
	static final byte CMD_INFO = 0;
	static final byte CMD_GOMAP = 1;
	static final byte CMD_TIMER = 2;
	static final byte CMD_SET_GROUP = 3;
	static final byte CMD_SET_MARKET = 4;
	static final byte CMD_SET_LEVEL = 5;
	static final byte CMD_SET_OBJS = 6;
	static final byte CMD_SET_ATTR = 7;
	static final byte CMD_DESTORY = 8;
	static final byte CMD_SAVE = 9;
	static final byte CMD_SET_TASK = 10;
	static final byte CMD_ASK = 11;
	static final byte CMD_SELECT = 12;
	static final byte CMD_SET_POS = 13;
	static final byte CMD_SET_DATA = 14;

	/**
	 * Trigger codes compared with bits 28-31 of each word; since (word >> 28 & 15) is always
	 * 0..15, TRI_NONE (-1) can never match.
	 */
	static final byte TRI_NONE = -1;
	static final byte TRI_LOAD = 0;
	static final byte TRI_CREATE = 1;
	static final byte TRI_DEATH = 2;
	static final byte TRI_LEAVE = 3;
	static final byte TRI_ON = 4;
	static final byte TRI_NEAR = 5;
	static final byte TRI_ATTACK = 6;
	static final byte TRI_CMD = 7;
	static final byte TRI_TIMER = 8;
	static final byte TRI_ASKYES = 9;
	static final byte TRI_ASKNO = 10;
	static final byte TRI_SELECT = 11;
	static final byte TRI_DINGZHI0 = 12;
	static final byte TRI_DINGZHI1 = 13;
	static final byte TRI_DINGZHI2 = 14;

	/**
	 * Virtual key indexes that getMyKeyCode turns into MainDisp key codes; CMD_SET_TASK type 12
	 * injects one as a press and release.
	 */
	public static final int VIRTUAL_KEY_NUM0 = 0;
	public static final int VIRTUAL_KEY_NUM1 = 1;
	public static final int VIRTUAL_KEY_NUM2 = 2;
	public static final int VIRTUAL_KEY_NUM3 = 3;
	public static final int VIRTUAL_KEY_NUM4 = 4;
	public static final int VIRTUAL_KEY_NUM5 = 5;
	public static final int VIRTUAL_KEY_NUM6 = 6;
	public static final int VIRTUAL_KEY_NUM7 = 7;
	public static final int VIRTUAL_KEY_NUM8 = 8;
	public static final int VIRTUAL_KEY_NUM9 = 9;
	public static final int VIRTUAL_KEY_STAR = 10;
	public static final int VIRTUAL_KEY_POUND = 11;
	public static final int VIRTUAL_KEY_FIRE = 12;
	public static final int VIRTUAL_KEY_UP = 13;
	public static final int VIRTUAL_KEY_DOWN = 14;
	public static final int VIRTUAL_KEY_LEFT = 15;
	public static final int VIRTUAL_KEY_RIGHT = 16;
	public static final int VIRTUAL_KEY_CLEAR = 17;
	public static final int VIRTUAL_KEY_BACK = 18;
	public static final int VIRTUAL_KEY_POSITIVESOFT = 19;
	public static final int VIRTUAL_KEY_NEGATIVESOFT = 20;
	public static final int VIRTUAL_KEY_UNSUPPORTED = -1;

	/**
	 * Second set of indexes that map direction and fire to numeric keypad codes instead of arrows
	 * or a soft key; note 22 is UP_NUM2 and 23 is DOWN_NUM8.
	 */
	public static final int VIRTUAL_KEY_FIRE_NUM5 = 21;
	public static final int VIRTUAL_KEY_DOWN_NUM8 = 23;
	public static final int VIRTUAL_KEY_UP_NUM2 = 22;
	public static final int VIRTUAL_KEY_LEFT_NUM4 = 24;
	public static final int VIRTUAL_KEY_RIGHT_NUM6 = 25;

	protected RMSMg Rms;
	/**
	 * Wait kind written by trigger() when it leaves the scan early, so the caller knows what this
	 * event is waiting on (dialogue, question, screen pan, delay and so on).
	 */
	int runTriggerStatus;
	/**
	 * Index of the next word to test in the script; the for loop's update writes it, so an early
	 * break leaves it pointing at the command that broke.
	 */
	int startTriggerId;

	/**
	 * Equals the number of VIRTUAL_KEY indexes 0..20.
	 */
	public static final int KEY_COUNT = 21;
	/**
	 * Set by changeTriggerKey: taskTest when taskValue is 0, otherwise -1.
	 */
	public byte actionState = -1;
	/**
	 * These four flags start true; changeTriggerKey sets exactly one of them false for taskTest 0,
	 * 1, 2 or 3, and the other three true.
	 */
	boolean isTriggerStateOver = true;
	boolean isLanding = true;
	boolean isTriggerStateChange = true;
	boolean isTriggerSkillOver = true;
	/**
	 * Bit mask of task ids set by changeTriggerKey; CMD_SET_TASK type 12 resets it to 0 before
	 * injecting a key.
	 */
	int keyTrigger = 0;
	boolean playerRunKey = false;

	/**
	 * Cursor data: triggerId indexes game.nItemInfo, triggerCode is the TRI_ value to match,
	 * triggerStatus is the group filter, and obj is the object that owns the event (null for
	 * map-level events).
	 */
	int triggerId;
	int triggerCode;
	int triggerStatus;
	XObj obj;

	/**
	 * Set only by the Games constructor; cursor instances leave both null.
	 */
	protected Games game;
	protected MainDisp disp;

	/**
	 * Engine instance: holds the game and its display and runs trigger() on cursor instances.
	 */
	public GameShare(Games g) {
		game = g;
		disp = g.disp;
	}

	/**
	 * Cursor instance: game and disp stay null, so it can only serve as data passed to an engine
	 * instance's methods; startTriggerId starts at 0.
	 */
	public GameShare(int Id, int nTri, int nStatus, XObj o) {
		triggerId = Id;
		triggerCode = nTri;
		triggerStatus = nStatus;
		obj = o;
	}

	/**
	 * True when any word has code nCode and a group of 0 (any status) or equal to nStatus, and
	 * only when nCode is TRI_ON or TRI_CREATE. Statuses of 16 or more are rejected because the
	 * group is 4 bits. Example: word 0x41000000 has code 4 (TRI_ON) and group 1, so it matches
	 * nStatus 1 but not nStatus 2.
	 */
	boolean isTrigger(int nInfo[], int nCode, int nStatus) {
		if (nInfo == null || nStatus >= 16)
			return false;
		for (int i = 0; i < nInfo.length; i++)
			if ((nInfo[i] >> 28 & 15) == nCode) {
				int nGroup = nInfo[i] >> 24 & 15;
				if ((nGroup == 0 || nGroup == nStatus)
						&& (nCode == TRI_ON || nCode == TRI_CREATE))
					return true;
			}

		return false;
	}

	/**
	 * Runs commands from triggerData's script starting at its cursor. It returns true when a
	 * TRI_ON word matched or CMD_GOMAP ran, and false when the cursor is dropped, on CMD_SELECT,
	 * or when the game ends. The cursor leaves game.triggerVector when its script is missing, its
	 * status is 7, or the scan reaches the last word.
	 */
	boolean trigger(GameShare triggerData) {
		boolean bGoMap = false;
		// No script at this index: the cursor is dropped without running anything.
		if (game.nItemInfo[triggerData.triggerId] == null) {
			game.triggerVector.removeElement(triggerData);
			return false;
		}
		// A cursor with group status 7 is dropped before any word is read.
		if (triggerData.triggerStatus == 7) {
			game.triggerVector.removeElement(triggerData);
			return false;
		}
		// leaving the scan early keeps startTriggerId on the current command
		scan: for (int i = triggerData.startTriggerId; i < game.nItemInfo[triggerData.triggerId].length; triggerData.startTriggerId = ++i)
			if ((game.nItemInfo[triggerData.triggerId][i] >> 28 & 15) == triggerData.triggerCode) {
				int nGroup = game.nItemInfo[triggerData.triggerId][i] >> 24 & 15;
				// Group 0 matches any status; any other group must equal the cursor's status,
				// otherwise the word is skipped.
				if (nGroup != 0 && nGroup != triggerData.triggerStatus)
					continue;
				// A step-on trigger stops the player's idle motion unless a path is still being
				// walked or the action is NPC_COLLECTION, and clears held keys so movement does
				// not carry on into the event.
				if (triggerData.triggerCode == TRI_ON) {
					if (game.player.npcPath.size() == 0
							&& game.player.nByteData[10] != XObj.NPC_COLLECTION) {
						if (GamesData.FlyCrossMap) {
							game.player.setAction(game.player.nByteData[9],
									game.player.nByteData[11], XObj.NPC_FLYIDLE);
						} else {
							// Copies nByteData[31] and [32] back into [21] and [22], as RestartAI
							// and AI mode 2 also do.
							game.player.nByteData[21] = game.player.nByteData[31];
							game.player.nByteData[22] = game.player.nByteData[32];
							game.player.setAction(game.player.nByteData[9],
									game.player.nByteData[11], XObj.NPC_IDLE);
						}
					}

					disp.clearKey();

					// Set for every matched TRI_ON word, so the caller gets true even if a later
					// command in the scan waits.
					bGoMap = true;
				}
				// Command id from bits 20-23; the remaining 20 bits are laid out per command, as
				// the extractions in each case show.
				int nAction = game.nItemInfo[triggerData.triggerId][i] >> 20 & 15;
				switch (nAction) {
				// Bits 14-19 give the text id and bits 10-13 its type; both are stored, the shown
				// count is reset, and the scan stops with TRIGGER_对话 while startTriggerId stays on
				// this word.
				case CMD_INFO: {
					int nSpeak = game.nItemInfo[triggerData.triggerId][i] >> 14 & 63;
					int nNum = game.nItemInfo[triggerData.triggerId][i] >> 10 & 15;
					int nSpeed = game.nItemInfo[triggerData.triggerId][i] >> 4 & 63;
					int nIcon = game.nItemInfo[triggerData.triggerId][i] & 15;
					game.wordId = nSpeak;
					game.wordType = nNum;
					game.wordCount = 0;
					triggerData.runTriggerStatus = Games.TRIGGER_对话;
					break scan;
				}

				// Bits 14-19 map, 8-13 grid x, 2-7 grid y, 0-1 facing; after the new map is
				// loaded, every queued cursor, this one included, is cleared and true is returned.
				case CMD_GOMAP: {
					int iMap = game.nItemInfo[triggerData.triggerId][i] >> 14 & 63;
					int iPosX = game.nItemInfo[triggerData.triggerId][i] >> 8 & 63;
					int iPosY = game.nItemInfo[triggerData.triggerId][i] >> 2 & 63;
					int iDir = game.nItemInfo[triggerData.triggerId][i] & 3;
					Transport(iMap, iPosX, iPosY, iDir);
					game.triggerVector.removeAllElements();
					return true;
				}

				case CMD_TIMER: {
					// Low 20 bits give the timer value; it goes into the owner's nShortData[2],
					// else status slot 5 when this script is the map script nItemInfo[0] (compared
					// by reference), else slot 4.
					int nTimer = game.nItemInfo[triggerData.triggerId][i] & 0xfffff;
					if (triggerData.obj != null)
						triggerData.obj.nShortData[2] = (short) nTimer;
					else if (game.nItemInfo[triggerData.triggerId] == game.nItemInfo[0])
						game.getSetStatus(5, nTimer, true);
					else
						game.getSetStatus(4, nTimer, true);
					break;
				}

				// Bits 12-19 map, 4-11 object, 0-3 status, handed to getSetNPCStatus.
				case CMD_SET_GROUP: {
					int iMap = game.nItemInfo[triggerData.triggerId][i] >> 12 & 255;
					int iObj = game.nItemInfo[triggerData.triggerId][i] >> 4 & 255;
					int iStu = game.nItemInfo[triggerData.triggerId][i] & 15;
					game.getSetNPCStatus(iMap, iObj, iStu, true);
					break;
				}

				// Bits 17-19 pick a sub-command, 12-16 give LoadData (0..31), 6-11 PosX, 0-5 PosY;
				// each sub-command uses these fields in its own way.
				case CMD_SET_MARKET: {
					int ID = game.nItemInfo[triggerData.triggerId][i] >> 17 & 7;
					int LoadData = game.nItemInfo[triggerData.triggerId][i] >> 12 & 31;
					int PosX = game.nItemInfo[triggerData.triggerId][i] >> 6 & 63;
					int PosY = game.nItemInfo[triggerData.triggerId][i] & 63;
					switch (ID) {
					case 1:
						// Sub-command 1 opens the shop state: PosX becomes the shop type, LoadData
						// the sale area, game.nother is emptied, and nSaveStatus is set to GS_RUN.
						game.getSetStatus(0, Games.GS_NPCSHOPPING, true);
						game.shoppingType = (byte) PosX;
						game.nSaleArea = (byte) LoadData;
						game.nother.removeAllElements();
						game.nother.trimToSize();
						disp.nSaveStatus = Games.GS_RUN;
						break;
					case 2: // Device Gray Switch
						if (LoadData == 1){
							disp.GrayScreen = true;
						} else {
							disp.GrayScreen = false;
						}
						break;
					// Sub-command 3: LoadData 0 flags the player for reset and 1 turns off
					// FlyCrossMap; other values do nothing.
					case 3:
						if (LoadData == 0){
							game.player.resetPlayer = true;
						} else if (LoadData == 1){
							GamesData.FlyCrossMap = false;
						}
						break;
					// Sub-command 4: LoadData 1-3 each test one nSMSEver slot (6, 3, 4); a nonzero
					// slot gives TRIGGER_询问确定. A zero slot shows a dialog and gives TRIGGER_询问否定,
					// as does an already open dialog. Values 4-9 set a guide flag and open a UI
					// state, 10 resets TryFlyTime, and 0 does nothing.
					case 4:
						if (LoadData != 0) {
							if (LoadData == 1) {
								if (!GameActivity.isDialogShow) {
									if (disp.nSMSEver[6] != 0) {
										game.getSetStatus(0, Games.GS_TRIGGER, true);
										triggerData.runTriggerStatus = Games.TRIGGER_询问确定;
										break scan;
									} else {
										// runOnUiThread posts MessageDialog to the Android UI
										// thread, since views may only be touched there; the scan
										// does not wait for the dialog and goes on to the negative
										// result.
										GameActivity.getInstance().gameSurfaceView.gameThread.mc
												.hideNotify();
										GameActivity.getInstance().runOnUiThread(
												new Runnable() {
													public void run() {
														GameActivity.getInstance().MessageDialog(0,false);
													}
												});
									}
								}
								triggerData.runTriggerStatus = Games.TRIGGER_询问否定;
								break scan;
							} else if (LoadData == 2) {
								if (!GameActivity.isDialogShow) {
									if (disp.nSMSEver[3] != 0) {
										game.getSetStatus(0, Games.GS_TRIGGER, true);
										triggerData.runTriggerStatus = Games.TRIGGER_询问确定;
										break scan;
									} else {
										Dialog.getInstance(game).alert("该物品被封印", null, 2);
										GameActivity.getInstance().gameSurfaceView.gameThread.mc
												.hideNotify();
										GameActivity.getInstance().runOnUiThread(
												new Runnable() {
													public void run() {
														GameActivity.getInstance().MessageDialog(5,false);
													}
												});
									}
								}
								triggerData.runTriggerStatus = Games.TRIGGER_询问否定;
								break scan;
							} else if (LoadData == 3) {
								if (!GameActivity.isDialogShow) {
									if (disp.nSMSEver[4] != 0) {
										game.getSetStatus(0, Games.GS_TRIGGER, true);
										triggerData.runTriggerStatus = Games.TRIGGER_询问确定;
										break scan;
									} else {
										Dialog.getInstance(game).alert("宝物已被封印!",	null, 2);
										GameActivity.getInstance().gameSurfaceView.gameThread.mc
												.hideNotify();
										GameActivity.getInstance().runOnUiThread(
												new Runnable() {
													public void run() {
														GameActivity.getInstance().MessageDialog(6,false);
													}
												});
									}
								}
								triggerData.runTriggerStatus = Games.TRIGGER_询问否定;
								break scan;
							} else if (LoadData == 4) {
								// Values 4-9 share one pattern: set one player guide flag, switch
								// status slot 0 to a UI state (5, 7 and 8 all use GS_NPCGOODS),
								// empty game.nother, set nSaveStatus to GS_RUN, and call
								// GetsetGameTimer(true); none of them stops the scan.
								game.player.CombineGuide = true;
								game.getSetStatus(0, Games.GS_NPCCOMBINING, true);
								game.nother.removeAllElements();
								game.nother.trimToSize();
								disp.nSaveStatus = Games.GS_RUN;
								game.player.GetsetGameTimer(true);
							} else if (LoadData == 5) {
								game.player.JingLianGuide = true;
								game.getSetStatus(0, Games.GS_NPCGOODS, true);
								game.nother.removeAllElements();
								game.nother.trimToSize();
								disp.nSaveStatus = Games.GS_RUN;
								game.player.GetsetGameTimer(true);
							} else if (LoadData == 6) {
								game.player.SkillGuide = true;
								game.getSetStatus(0, Games.GS_NPCSKILL, true);
								game.nother.removeAllElements();
								game.nother.trimToSize();
								disp.nSaveStatus = Games.GS_RUN;
								game.player.GetsetGameTimer(true);
							} else if (LoadData == 7) {
								game.player.EquipGuide = true;
								game.getSetStatus(0, Games.GS_NPCGOODS, true);
								game.nother.removeAllElements();
								game.nother.trimToSize();
								disp.nSaveStatus = Games.GS_RUN;
								game.player.GetsetGameTimer(true);
							} else if (LoadData == 8) {
								game.player.FMGuide = true;
								game.getSetStatus(0, Games.GS_NPCGOODS, true);
								game.nother.removeAllElements();
								game.nother.trimToSize();
								disp.nSaveStatus = Games.GS_RUN;
								game.player.GetsetGameTimer(true);
							} else if (LoadData == 9) {
								game.player.StatusGuide = true;
								game.getSetStatus(0, Games.GS_NPCSTATUS, true);
								game.nother.removeAllElements();
								game.nother.trimToSize();
								disp.nSaveStatus = Games.GS_RUN;
								game.player.GetsetGameTimer(true);
							} else if (LoadData == 10){
								game.player.TryFlyTime = 0;
							}
						}
						break;

					// Sub-command 5 pans the screen: the grid cell (PosX, PosY) becomes a pixel
					// target in nMoveX/nMoveY, and the scan waits with TRIGGER_移屏.
					case 5:
						short[] C_nTempShort = new short[2];
						game.gridToPos(PosX, PosY, C_nTempShort);
						game.nMoveX = C_nTempShort[0];
						game.nMoveY = C_nTempShort[1];
						game.bActivity = true;
						triggerData.runTriggerStatus = Games.TRIGGER_移屏;
						break scan;

					// Sub-command 6: LoadData 2 waits PosX * 10 ticks of countTime (PosX 30 gives
					// delayTime 300); 1 starts the screen fade with cntBswitch on and
					// cntBlackVaule at 0; any other value turns it off. All three stop the scan.
					case 6:
						if (LoadData == 2) {
							game.countTime = 0;
							game.delayTime = PosX * 10;
							triggerData.runTriggerStatus = Games.TRIGGER_延迟;
						} else if (LoadData == 1) {
							game.player.nByteData[21] = game.player.nByteData[31];
							game.player.nDrawUI = true;
							game.bufferMap.cntBswitch = true;
							game.bufferMap.cntBlackVaule = 0;
							game.bufferMap.cntShow = false;
							triggerData.runTriggerStatus = Games.TRIGGER_拉黑;
						} else {
							game.player.nDrawUI = false;
							game.bufferMap.cntBswitch = false;
							triggerData.runTriggerStatus = Games.TRIGGER_拉黑;
						}
						break scan;

					// Sub-command 7 copies nIntData[1] into [0] and nShortData[6] into [4], then
					// asks with display string (4, 9); on yes it creates an RMSMg, saves the
					// current MainDisp.nStatus into nOldStatus, sets status 103 and RmsSave. The
					// scan does not stop here.
					case 7:
						game.player.nIntData[0] = game.player.nIntData[1];
						game.player.nShortData[4] = game.player.nShortData[6];
						if (Dialog.getInstance(game).ask(disp.getString(4, 9), 0)) {
							disp.Rms = new RMSMg(game);
							disp.nOldStatus = MainDisp.nStatus;
							MainDisp.nStatus = 103;
							disp.RmsSave = true;
						}
						break;
					}
					break;
				}

				case CMD_SET_LEVEL:
					// Needs an owner object: bits 14-19 go into nByteData[13], bit 13 is the level
					// argument, bits 2-12 give an 11-bit amount (0..2047) and bits 0-1 the facing
					// used for the idle action.
					if (triggerData.obj != null) {
						int nClass = game.nItemInfo[triggerData.triggerId][i] >> 14 & 63;
						int nLevel = game.nItemInfo[triggerData.triggerId][i] >> 13 & 1;
						int nAdd = game.nItemInfo[triggerData.triggerId][i] >> 2 & 2047;
						int dir = game.nItemInfo[triggerData.triggerId][i] & 3;
						triggerData.obj.nByteData[13] = (byte) nClass;
						triggerData.obj.setLevel(nLevel, nAdd, 0, false);
						triggerData.obj.setAction(dir, dir, XObj.NPC_IDLE);
					}
					break;

				// Bits 12-19 item id, 3-11 count stored with a bias of 200 (range -200..311, e.g.
				// 205 gives +5 and 195 gives -5), and 0-2 type; type 4 replaces the id with 10 *
				// count.
				case CMD_SET_OBJS: {
					int iObj = game.nItemInfo[triggerData.triggerId][i] >> 12 & 255;
					int iNum = (game.nItemInfo[triggerData.triggerId][i] >> 3 & 511) - 200;
					int iType = game.nItemInfo[triggerData.triggerId][i] & 7;
					if (iType == 4)
						iObj = 10 * iNum;
					// If addObj refuses the item, it is dropped on the map at the player's grid
					// plus the nGoodsXY[0] offset.
					if (!game.player.addObj(iObj, iType, iNum, true)) {
						// Dropped-item record: {id, pixel x, pixel y, type, count}, appended to
						// gamesData.downGoods.
						short[] C_Goods = new short[5];
						short[] C_nTempShort = new short[2];
						byte n = 0;
						int px = game.player.nByteData[0]
								+ game.gamesData.nGoodsXY[n][0];
						int py = game.player.nByteData[1]
								+ game.gamesData.nGoodsXY[n][1];
						C_Goods[0] = (short) iObj;
						C_Goods[3] = (short) iType;
						C_Goods[4] = (short) iNum;
						game.gridToPos(px, py, C_nTempShort);
						C_Goods[1] = C_nTempShort[0];
						C_Goods[2] = C_nTempShort[1];
						game.gamesData.downGoods.addElement(C_Goods);
					}
					break;
				}

				// Bits 17-19 select the target (0 experience, 1 nSkillValue, 2 nStatusPoint) and
				// bits 0-16 the amount, at most 131071; other selectors are ignored.
				case CMD_SET_ATTR: {
					int id = game.nItemInfo[triggerData.triggerId][i] >> 17 & 7;
					int iNum = game.nItemInfo[triggerData.triggerId][i] & 131071;
					if (id == 0)
						game.player.addExp(iNum, true);
					else if (id == 1)
						game.player.nSkillValue += iNum;
					else if (id == 2)
						game.player.nStatusPoint += iNum;
					break;
				}

				// Bits 12-19 map, 8-11 group, 0-7 object. With no status array for the map nothing
				// happens; a group above 0 is stored for the object, and on the current map each
				// live NPC whose nByteData[8] is the object gets nByteData[7] = -1, which makes
				// aiMove skip it.
				case CMD_DESTORY: {
					int iCurrent = game.getSetStatus(2, 0, false);
					int iMap = game.nItemInfo[triggerData.triggerId][i] >> 12 & 255;
					int iObj = game.nItemInfo[triggerData.triggerId][i] & 255;
					int iGroup = game.nItemInfo[triggerData.triggerId][i] >> 8 & 15;
					if (game.nNPCStatus[iMap] == null)
						break;
					if (iGroup > 0)
						game.nNPCStatus[iMap][iObj] = (byte) iGroup;
					if (iMap != iCurrent)
						break;
					for (int j = 0; j < game.npcs.size(); j++) {
						XObj o = (XObj) game.npcs.elementAt(j);
						if (o.nByteData[8] == iObj)
							o.nByteData[7] = -1;
					}

					break;
				}

				// Bits 15-19 pick the target (1 the player, above 1 the first visible NPC whose
				// nByteData[13] equals it, 0 none), 12-14 the action type, 6-11 PosX and 0-5 PosY.
				case CMD_SAVE: {
					int ID = game.nItemInfo[triggerData.triggerId][i] >> 15 & 31;
					int Type = game.nItemInfo[triggerData.triggerId][i] >> 12 & 7;
					int PosX = game.nItemInfo[triggerData.triggerId][i] >> 6 & 63;
					int PosY = game.nItemInfo[triggerData.triggerId][i] & 63;
					XObj ob = null;
					if (ID > 1) {
						for (int npcIndex = 0; npcIndex < game.npcs.size(); npcIndex++)
							if (((XObj) game.npcs.elementAt(npcIndex)).nDrawPos != null
									&& ((XObj) game.npcs.elementAt(npcIndex)).nByteData[13] == ID) {
								ob = (XObj) game.npcs.elementAt(npcIndex);
								break;
							}

					} else if (ID == 1)
						ob = game.player;
					switch (Type) {
					// Type 0 gets a path to grid (PosX, PosY) through aiAutoMove; if the target is
					// the class-1 object in fly-idle, player.isfly is set first. The scan does not
					// wait.
					case 0:
						if (ob.nByteData[13] == 1
								&& ob.nByteData[10] == XObj.NPC_FLYIDLE)
							game.player.isfly = true;
						game.bActivity = true;
						game.gameshare.aiAutoMove(ob, (byte) PosX, (byte) PosY);
						break;

					// Type 1 waits for movement with TRIGGER_开始移动; for an NPC target the screen is
					// also told to centre on it.
					case 1:
						game.bActivity = true;
						if (ID > 1) {
							game.ScreenCenter = true;
							ob.center = true;
						}
						triggerData.runTriggerStatus = Games.TRIGGER_开始移动;
						break scan;

					// Type 2 plays action PosY facing PosX and records the object and action in
					// game.obj and game.action for doAction; bEnableMagic is cleared so doAction's
					// first call always runs a frame. Without a target nothing happens.
					case 2:
						if (ob != null) {
							game.bActivity = true;
							game.inActivity = true;
							ob.nKeepAction = false;
							ob.setAction(PosX, PosX, PosY);
							game.bEnableMagic = false;
							game.obj = ob;
							game.action = PosY;
							triggerData.runTriggerStatus = Games.TRIGGER_播放动作;
							break scan;
						}
						break;

					// Type 3 creates the magic effect with id ID at the pixel centre of grid
					// (PosX, PosY).
					case 3:
						short[] C_nTempShort = new short[2];
						game.gridToPos(PosX, PosY, C_nTempShort);
						game.gamesData.Fin_CreatMagic(C_nTempShort[0],
								C_nTempShort[1], 0, ID, 80, null);
						break;

					// Type 4 sets an action without waiting; NPC_FLY also turns on FlyCrossMap,
					// and a death action marks the object dead.
					case 4:
						if (ob != null) {
							ob.setAction(PosX, PosX, PosY);
							if (PosY == XObj.NPC_FLY)
								GamesData.FlyCrossMap = true;
							ob.nKeepAction = false;
							if (ob.nByteData[10] == XObj.NPC_DEATH) {
								ob.nByteData[46] = 7; // 怪物死亡
								ob.death = true;
							}
						}
						break;

					// Type 5: ID 0 sets the vibration values from PosX and PosY; ID 1 turns the
					// black screen on when PosX is 1 and off otherwise.
					case 5:
						if (ID == 0) {
							game.bufferMap.cntVibrate = (byte) PosX;
							game.bufferMap.cntModel = (byte) PosY;
						}
						if (ID == 1)
							if (PosX == 1)
								game.bufferMap.cntBlackScreen = true;
							else
								game.bufferMap.cntBlackScreen = false;
						break;

					// Type 6: ID 0 sets player drawing (PosX) and UI drawing (PosY), 1 meaning on;
					// ID 1 ends the game, clears every cursor and returns false.
					case 6:
						if (ID == 0) {
							if (PosX == 1)
								game.player.nDraw = true;
							else
								game.player.nDraw = false;
							if (PosY == 1)
								game.player.nDrawUI = true;
							else
								game.player.nDrawUI = false;
						}
						if (ID == 1) {
							game.bOver = true;
							game.triggerVector.removeAllElements();
							return false;
						}
						break;

					// Fields are 1-based in the script, so PosX 1 and PosY 1 play sound 0 with
					// argument 0.
					case 7:
						disp.playSound(PosX - 1, PosY - 1);
						break;
					}
					break;
				}

				// Bits 16-19 type, 10-15 task (0..63), 2-9 value (0..255), 0-1 check value.
				case CMD_SET_TASK: {
					int iType = game.nItemInfo[triggerData.triggerId][i] >> 16 & 15;
					int iTask = game.nItemInfo[triggerData.triggerId][i] >> 10 & 63;
					int iValue = game.nItemInfo[triggerData.triggerId][i] >> 2 & 255;
					int icheck = game.nItemInfo[triggerData.triggerId][i] & 3;
					switch (iType) {
					// Types 10, 11 and 12 update the key state through changeTriggerKey; 10
					// continues, 11 waits with TRIGGER_按键检测, 12 also injects key iTask.
					case 10:
						if (iTask != -1) {
							changeTriggerKey(iTask, iValue, icheck);
						}
						break;
					case 11:
						if (iTask != -1) {
							changeTriggerKey(iTask, iValue, icheck);
						}
						triggerData.runTriggerStatus = Games.TRIGGER_按键检测;
						break scan;
					case 12: // 调用按键操作
						 if (iTask != -1) {
							changeTriggerKey(iTask, iValue, icheck);
						}
						keyTrigger = 0;
						playerRunKey = true;
						// The task field doubles as a VIRTUAL_KEY index, e.g. 13 is sent as
						// KEY_UP_ARROW; an index with no mapping sends -1.
						disp.keyPressed(getMyKeyCode(iTask));
						disp.keyReleased(getMyKeyCode(iTask));
						game.getSetStatus(0, game.getSetStatus(0, 0, false), true);
						triggerData.runTriggerStatus = Games.TRIGGER_执行按键;
						break scan;
					// Type 1 with value 1 accepts task iTask: it sets nTaskType, clears nTaskMap,
					// opens the task UI only if game.nother is empty, and waits with TRIGGER_接任务.
					// Any other value is written straight into the task state nGameTask[iTask][0].
					case 1: // 任务开始
						if (iValue == 1) {
							game.nTaskType = (byte) iTask;
							game.nTaskMap = -1;
							disp.nSaveStatus = Games.GS_TRIGGER;
							if (game.nother.size() == 0) {
								GameUI.nDrawClass = 5;
								GameUI.nUILayer = 1;
								NpcTask XnpcTask = new NpcTask(game);
								game.nother.addElement(XnpcTask);
							}
							game.saveTaskId = iTask;
							triggerData.runTriggerStatus = Games.TRIGGER_接任务;
							break scan;
						}
						game.nGameTask[iTask][0] = (byte) iValue;
						break;

					// Type 2 tests the task state: value 1 accepts state 1 or 2, other values need
					// an exact match. The result picks the yes or no branch and the scan waits.
					case 2: // '\002' 任务是否完成
						if (iValue == 1) {
							if (game.nGameTask[iTask][0] == iValue
									|| game.nGameTask[iTask][0] == 2) {
								game.getSetStatus(0, Games.GS_TRIGGER, true);
								triggerData.runTriggerStatus = Games.TRIGGER_询问确定;
							} else {
								game.getSetStatus(0, Games.GS_TRIGGER, true);
								triggerData.runTriggerStatus = Games.TRIGGER_询问否定;
							}
							break scan;
						}
						if (game.nGameTask[iTask][0] == iValue) {
							game.getSetStatus(0, Games.GS_TRIGGER, true);
							triggerData.runTriggerStatus = Games.TRIGGER_询问确定;
						} else {
							game.getSetStatus(0, Games.GS_TRIGGER, true);
							triggerData.runTriggerStatus = Games.TRIGGER_询问否定;
						}
						break scan;

					// Type 4: when task kind nGameTask[iTask][1] is 1 or 3, the player must hold
					// item iValue of type icheck in the amount nGameTask[iTask][3]; otherwise
					// nGameTask[iTask][4] must have reached [3]. The result picks the yes or no
					// branch.
					case 4:
						if (game.nGameTask[iTask][1] == 1
								|| game.nGameTask[iTask][1] == 3) {
							if (game.player.CheckObj(icheck, iValue,
									game.nGameTask[iTask][3])) {
								game.getSetStatus(0, Games.GS_TRIGGER, true);
								triggerData.runTriggerStatus = Games.TRIGGER_询问确定;
							} else {
								game.getSetStatus(0, Games.GS_TRIGGER, true);
								triggerData.runTriggerStatus = Games.TRIGGER_询问否定;
							}
							break scan;
						}
						if (game.nGameTask[iTask][4] >= game.nGameTask[iTask][3]) {
							game.getSetStatus(0, Games.GS_TRIGGER, true);
							triggerData.runTriggerStatus = Games.TRIGGER_询问确定;
						} else {
							game.getSetStatus(0, Games.GS_TRIGGER, true);
							triggerData.runTriggerStatus = Games.TRIGGER_询问否定;
						}
						break scan;

					// Other task types are passed to gamesData.EventTask with the owner object.
					default:
						game.gamesData.EventTask(triggerData.obj, iType, iTask,
								iValue, icheck);
						break;
					}
					break;
				}
				// Bits 15-19 index the script's strings, 13-14 object type, 5-12 object id, 0-4
				// count. If a count is given and the player lacks the items, the scan waits on
				// TRIGGER_定制触发1 without asking; otherwise the answer picks the yes or no branch.
				// Every path waits.
				case CMD_ASK: {
					int iStr = game.nItemInfo[triggerData.triggerId][i] >> 15 & 31;
					int iObjType = game.nItemInfo[triggerData.triggerId][i] >> 13 & 3;
					int iObj = game.nItemInfo[triggerData.triggerId][i] >> 5 & 255;
					int iNum = game.nItemInfo[triggerData.triggerId][i] & 31;
					if (iNum > 0
							&& !game.player.CheckObj(iObjType, iObj, iNum)) {
						game.getSetStatus(0, Games.GS_TRIGGER, true);
						triggerData.runTriggerStatus = Games.TRIGGER_定制触发1;
						break scan;
					}
					if (Dialog.getInstance(game).ask(
							game.strItemInfo[triggerData.triggerId][iStr], 0)) {
						game.getSetStatus(0, Games.GS_TRIGGER, true);
						triggerData.runTriggerStatus = Games.TRIGGER_询问确定;
						break scan;
					}
					game.getSetStatus(0, Games.GS_TRIGGER, true);
					triggerData.runTriggerStatus = Games.TRIGGER_询问否定;
					break scan;
				}

				// Returns instead of breaking, so the end-of-script check below is skipped and the
				// cursor stays on this word for the selection.
				case CMD_SELECT:
					game.getSetStatus(0, Games.GS_TRIGGER, true);
					triggerData.runTriggerStatus = Games.TRIGGER_多项选择;
					return false;

				// Bits 15-19 ID, 13-14 type, 7-12 grid x and 0-6 grid y (7 bits, up to 127),
				// passed on to gamesData.EventTrigger.
				case CMD_SET_POS: {
					int ID = game.nItemInfo[triggerData.triggerId][i] >> 15 & 31;
					int Type = game.nItemInfo[triggerData.triggerId][i] >> 13 & 3;
					int PosX = game.nItemInfo[triggerData.triggerId][i] >> 7 & 63;
					int PosY = game.nItemInfo[triggerData.triggerId][i] & 127;
					game.gamesData.EventTrigger(ID, Type, (byte) PosX,(byte) PosY);
					break;
				}

				// Bits 17-19 give the count (0 means getRand(3) + 1), 5-16 the range (0..4095) and
				// 0-4 the random value. It reads the owner's position, so the cursor needs a
				// non-null obj. The player turns toward the owner and starts NPC_COLLECTION with
				// player.obj set to it.
				case CMD_SET_DATA: {
					int icount = (game.nItemInfo[triggerData.triggerId][i] >> 17) & 7;
					int iRange = (game.nItemInfo[triggerData.triggerId][i] >> 5) & 4095;
					int iRandom = game.nItemInfo[triggerData.triggerId][i] & 31;
					byte nDir[] = new byte[5];
					game.player.getAutoDir(nDir, triggerData.obj.nShortData[0],
							triggerData.obj.nShortData[1]);
					if (icount == 0)
						game.player.CollCount = (byte) (game.getRand(3) + 1);
					else
						game.player.CollCount = (byte) icount;
					game.player.CollRange = (short) iRange;
					game.player.CollRandom = (byte) iRandom;
					game.player.obj = triggerData.obj;
					game.player.setAction(nDir[0], nDir[0], XObj.NPC_COLLECTION);
					break;
				}

				default:
					break;
				}
			}

		// Only a scan that ran past the last word removes the cursor; an early break leaves
		// startTriggerId short of the length, so the event stays queued.
		if (triggerData.startTriggerId == game.nItemInfo[triggerData.triggerId].length) {
			game.triggerVector.removeElement(triggerData);
		}
		return bGoMap;
	}

	/**
	 * Builds a cursor for script 0 with the group status read from slot 1, sets slot 0 to
	 * GS_TRIGGER and runs it at once. With bMap false, nItemInfo is replaced by a one-entry array
	 * holding disp.nGameData, dropping every map script. The cursor is not added to triggerVector
	 * here, so removeElement on it finds nothing.
	 */
	public void triggerSystem(int tri, boolean bMap) {
		int ns = game.getSetStatus(1, 0, false);
		if (bMap) {
			if (game.nItemInfo == null)
				return;
			GameShare triggerData = new GameShare(0, tri, ns, null);
			game.getSetStatus(0, Games.GS_TRIGGER, true);
			trigger(triggerData);
		} else {
			game.nItemInfo = new int[1][];
			game.nItemInfo[0] = disp.nGameData;
			GameShare triggerData = new GameShare(0, tri, ns, null);
			game.getSetStatus(0, Games.GS_TRIGGER, true);
			trigger(triggerData);
		}
	}

	/**
	 * Loads map iMap with the player at (iPosX, iPosY) and facing iDir. It centres the camera on
	 * that cell offset by Games.nDirXY for the player's facing, saved in nTurn/nTurnY, rebuilds
	 * the draw list with only the player, and sets bUpdate to 127.
	 */
	void Transport(int iMap, int iPosX, int iPosY, int iDir) {
		game.bHide = true;
		game.loadMap(iMap, iPosX, iPosY, iDir, false);
		short[] C_nTempShort = new short[2];
		game.gridToPos(
				iPosX
						+ Games.nDirXY[game.player.nByteData[9]][0],
				iPosY
						+ Games.nDirXY[game.player.nByteData[9]][1],
				C_nTempShort);
		game.nTurn = C_nTempShort[0];
		game.nTurnY = C_nTempShort[1];
		game.setCenter(game.nTurn, game.nTurnY, false, false);
		game.drawObjs.removeAllElements();
		game.insert(game.player);
		game.bUpdate = 127;
	}

	/**
	 * Advances one frame while a script waits: clears combo and hurt display, runs the player with
	 * no input, and runs NPCs and magic unless stand is true. The camera goes to nTurn/nTurnY when
	 * bMove is set, else follows the player unless ScreenCenter is on. The draw list is rebuilt,
	 * the frame counter nGameStatus[0] is incremented, and it pauses with disp.sleep(50).
	 */
	void runDynamic(boolean bMove, boolean stand) {
		game.player.Combo = 0;
		game.player.nHurtUi = 0;
		game.nDrawHurtUI = false;
		game.player.run(0, 0);
		if (!stand){
			game.runNPC(0, 0);
			game.runMagic();
		}
		if (bMove)
			game.setCenter(game.nTurn, game.nTurnY,
					false, false);
		else if (!game.ScreenCenter)
			game.bufferMap.PlayerCenter(game.player);
		game.drawObjs.removeAllElements();
		game.insert(game.player);
		for (int npcIndex = 0; npcIndex < game.npcs.size(); npcIndex++)
			game.insert((XObj) game.npcs.elementAt(npcIndex));
		game.nGameStatus[0]++;
		disp.sleep(50);
	}

	/**
	 * Pans the camera one step from (xStart, yStart) toward the end point and returns false, or
	 * returns true when both axes are within one step. Each axis step is its sign times nStep.
	 * Example: x from 100 to 130 with nStep 8 gives stepx 8, so x becomes 108; at 126 the 4 left
	 * is under one step and that axis counts as done. Callers pass the updated start each call.
	 */
	boolean runMoveScreen(short xStart, short yStart, short xEnd, short yEnd,
			int nStep) {
		boolean bFinish = true;
		int stepx = 0, stepy = 0;
		if (Math.abs(xEnd - xStart) > 0)
			stepx = (xEnd - xStart) / Math.abs(xEnd - xStart) * nStep;
		if (Math.abs(yEnd - yStart) > 0)
			stepy = (yEnd - yStart) / Math.abs(yEnd - yStart) * nStep;
		int bx = xStart, by = yStart;
		if ((Math.abs(bx - xEnd) >= Math.abs(stepx) && stepx != 0)
				|| (Math.abs(by - yEnd) >= Math.abs(stepy) && stepy != 0)) {
			// An axis already within one step while the other still moves is snapped to its end
			// value.
			if (Math.abs(bx - xEnd) >= Math.abs(stepx))
				bx += stepx;
			else
				bx = xEnd;
			if (Math.abs(by - yEnd) >= Math.abs(stepy))
				by += stepy;
			else
				by = yEnd;
			game.nTurn = (short) bx;
			game.nTurnY = (short) by;
			runDynamic(true, true);
			bFinish = false;
		}
		return bFinish;
	}

	/**
	 * Returns true once no visible NPC and not the player has a path left or is in NPC_MOVE; until
	 * then it runs a full frame, with NPCs and magic, and returns false.
	 */
	boolean startMove() {
		boolean bFin = false;
		boolean nPass = false;
		for (int ab = 0; ab < game.npcs.size(); ab++) {
			XObj oTem = (XObj) game.npcs.elementAt(ab);
			if (oTem.nDrawPos != null)
				if (oTem.npcPath.size() != 0
						|| oTem.nByteData[10] == XObj.NPC_MOVE) {
					nPass = true;
					break;
				}
		}
		if (game.player.npcPath.size() == 0) {
			if (game.player.nByteData[10] == XObj.NPC_MOVE)
				nPass = true;
		} else
			nPass = true;
		if (nPass)
			runDynamic(false, false);
		else
			bFin = true;
		return bFin;
	}

	/**
	 * && binds tighter than ||. After CMD_SAVE type 2, bEnableMagic is false, so the first call
	 * re-enables it and runs a frame. Later calls keep running frames and return false while
	 * game.obj still shows game.action and nKeepAction is off; true comes back once the action
	 * changes or nKeepAction is set.
	 */
	boolean doAction() {
		boolean ff = true;
		if (game.obj.nByteData[10] == game.action
				&& !game.obj.nKeepAction || !game.bEnableMagic) {
			game.bEnableMagic = true;
			game.gameshare.runDynamic(true, false);
			ff = false;
		}
		return ff;
	}

	/**
	 * Per-frame AI for one object with current action ns and collision tag ntag. Hidden objects,
	 * classes 48-50 and objects with nByteData[7] below 0 are skipped, and class 0 just idles.
	 * Others act only when no scripted activity runs, they are on screen, and nEspecial[9] and
	 * [11] are 0. Behaviour then follows mode nByteData[29], with nByteData[20] as the sight
	 * range.
	 */
	public void aiMove(XObj o, int ns, int ntag, int nClass) {
		if (o.nDrawPos == null)
			return;
		if (nClass == 50 || nClass == 49 || nClass == 48)
			return;
		if (o.nByteData[7] < 0)
			return;
		int distance = 0;
		switch (nClass) {
		case 0:
			o.setAction(o.nByteData[9], o.nByteData[11], XObj.NPC_IDLE);
			break;
		default:
			if (!game.bActivity) {
				if (!o.bScreen)
					break;
				if (o.nEspecial[9] > 0 || o.nEspecial[11] > 0)
					break;

				// Manhattan grid distance to the player.
				distance = Math.abs(Math.abs(o.nByteData[0]
						- game.player.nByteData[0])
						+ Math.abs(o.nByteData[1]
								- game.player.nByteData[1]));
				// A flying or fly-idle player, or one with unHitTime left, is treated as 50 cells
				// away, outside every range the modes test.
				if ((game.player.nByteData[10] == XObj.NPC_FLY
						|| game.player.nByteData[10] == XObj.NPC_FLYIDLE)
						|| game.player.unHitTime > 0)
					distance = 50;
				// nByteData[38] is a cooldown set by each attack step; while it runs, each call
				// lowers it by one, and getRand(10) of 6 or more idles, otherwise the object
				// closes in if within range.
				if (o.nByteData[38] > 0) {
					o.nByteData[38]--;
					if (game.getRand(10) >= 6)
						o.setAction(o.nByteData[11], o.nByteData[11], XObj.NPC_IDLE);
					else if (distance < o.nByteData[20] + 1)
						moving(o, distance, 0);
					break;
				}
				switch (o.nByteData[29]) {
				case 0:
					// Example with range 4: distance 3 enters attack mode 3, distance 4 enters
					// alert mode 2 with the countdown nByteData[4] loaded from [30] and facing the
					// player, distance 5 does neither. Both need nByteData[39] of at least 2.
					if (distance < o.nByteData[20]
							&& o.nByteData[39] >= 2) {
						o.nByteData[29] = 3;
						changeMode(o);
						break;
					}
					if (distance < o.nByteData[20] + 1
							&& o.nByteData[39] >= 2) {
						o.nByteData[29] = 2;
						o.nByteData[4] = o.nByteData[30];
						byte[] nDir = new byte[5];
						o.getAutoDir(nDir, game.player.nShortData[0],
								game.player.nShortData[1]);
						o.setAction(nDir[4], nDir[4], XObj.NPC_FREEZ);
						changeMode(o);
						break;
					}
					// With no wait left and idle or wary, a random target is picked within plus or
					// minus the range around home cell ([2], [3]); a target outside the map resets
					// the wait to 5 + getRand(5) and idles.
					if (o.nByteData[4] < 1
							&& (ns == XObj.NPC_IDLE || ns == XObj.NPC_WARILY)) {
						if (o.nByteData[23] != 3) {
							o.nByteData[21] = (byte) (o.nByteData[31] + 1);
							o.nByteData[22] = (byte) (o.nByteData[32] - 1);
						}

						o.nByteData[27] = (byte) ((game.getRand(o.nByteData[20] * 2) + o.nByteData[2]) - o.nByteData[20]);
						o.nByteData[28] = (byte) ((game.getRand(o.nByteData[20] * 2) + o.nByteData[3]) - o.nByteData[20]);
						if (o.nByteData[27] < 0
								|| o.nByteData[27] >= game.nMapData[0].length - 1
								|| o.nByteData[28] < 0
								|| o.nByteData[28] >= game.nMapData.length - 1) {
							o.nByteData[4] = (byte) (game.getRand(5) + 5);
							o.setAction(o.nByteData[9], o.nByteData[11], XObj.NPC_IDLE);
						} else {
							// Only the axis with the larger distance is kept, so the object moves
							// in a straight line, e.g. from (5,5) toward (9,7) it heads to (9,5).
							if (Math.abs(o.nByteData[27] - o.nByteData[0]) > Math.abs(o.nByteData[28] - o.nByteData[1]))
								o.nByteData[28] = o.nByteData[1];
							else
								o.nByteData[27] = o.nByteData[0];
							DirMove(o, o.nByteData[27],o.nByteData[28]);
						}
						break;
					}
					if (ns == XObj.NPC_IDLE) {
						// Idle turns: nByteData[11] rises by 1, then a second roll may take 2 off,
						// giving a net -1; 0 becomes 1, or -1 which wraps to 3, and % 4 keeps
						// later values in 0..3.
						if (game.getRand(10) <= 2
								&& o.nByteData[23] != 3) {
							o.nByteData[11]++;
							if (game.getRand(10) >= 5) {
								o.nByteData[11] -= 2;
								if (o.nByteData[11] == -1) {
									o.nByteData[11] = 3;
								}
							}

							o.setAction(o.nByteData[11] % 4,
									o.nByteData[11] % 4, XObj.NPC_WARILY);
						}
					} else if (ns == XObj.NPC_MOVE && (ntag >> 0 & 3) != 0) {
						o.nByteData[27] = -1;
						o.nByteData[28] = -1;
						o.nByteData[4] = (byte) (game.getRand(10) + 5);
						o.setAction(o.nByteData[11], o.nByteData[11], XObj.NPC_IDLE);
					}
					break;

				case 1:
					if (distance < o.nByteData[20]
							&& o.nByteData[39] >= 2) {
						o.nByteData[29] = 3;
						changeMode(o);
						break;
					}
					if (distance < o.nByteData[20] + 1
							&& o.nByteData[39] >= 2) {
						o.nByteData[29] = 2;
						o.nByteData[4] = o.nByteData[30];
						byte[] nDir = new byte[5];
						o.getAutoDir(nDir, game.player.nShortData[0],
								game.player.nShortData[1]);
						o.setAction(nDir[4], nDir[4], XObj.NPC_FREEZ);
						changeMode(o);
						break;
					}
					if (o.nByteData[4] < 1
							&& (ns == XObj.NPC_IDLE || ns == XObj.NPC_WARILY)) {
						// Mode 1 picks a random (x, y) pair from nAutoMove; NPCs sharing a nonzero
						// group id in nByteData[36] all get the same pair index in [37], but a
						// path is built here only for this object.
						if (o.nAutoMove != null) {
							o.nByteData[37] = (byte) (game.getRand(o.nAutoMove.length / 2));
							if (o.nByteData[36] != 0) {
								for (int i = 0; i < game.npcs.size(); i++) {
									XObj x = (XObj) game.npcs.elementAt(i);
									if(x.nByteData[36] == o.nByteData[36])
										x.nByteData[37] = o.nByteData[37];
									
								}
							}
							aiAutoMove(o, o.nAutoMove[o.nByteData[37] * 2],
									o.nAutoMove[o.nByteData[37] * 2 + 1]);
						}
						break;
					}
					if (ns == XObj.NPC_IDLE) {
						if (game.getRand(10) <= 2
								&& o.nByteData[23] != 3) {
							o.nByteData[11]++;
							if (game.getRand(10) >= 5) {
								o.nByteData[11] -= 2;
								if (o.nByteData[11] == -1) {
									o.nByteData[11] = 3;
								}
							}

							o.setAction(o.nByteData[11] % 4,
									o.nByteData[11] % 4, XObj.NPC_WARILY);
						}
					} else if (ns == XObj.NPC_MOVE && (ntag >> 0 & 3) != 0) {
						o.npcPath.removeAllElements();
						o.nByteData[4] = (byte) (game.getRand(10) + 5);
						o.setAction(o.nByteData[9], o.nByteData[11], XObj.NPC_IDLE);
					}
					break;

				case 2:
					// Mode 2 (alert): closer than the range attacks at once; staying on the range
					// edge counts nByteData[4] down and attacks once it goes below 0; leaving the
					// range resets the AI.
					o.nByteData[21] = o.nByteData[31];
					o.nByteData[22] = o.nByteData[32];
					if (distance < o.nByteData[20]) {
						o.nByteData[29] = 3;
						changeMode(o);
						break;
					}
					if (distance < o.nByteData[20] + 1) {
						o.nByteData[4]--;
						if (o.nByteData[4] < 0) {
							o.nByteData[29] = 3;
							changeMode(o);
						}
						break;
					}
					RestartAI(o);
					break;

				case 3:
					// Mode 3 (attack) first plays the next queued attack step; within reach it
					// picks new attacks when the queue is empty, and out of reach it resets the
					// AI.
					ExeAttackMode(o);
					if (distance < o.nByteData[20] + 1) {
						// A collision clears nByteData[40], the flag that AttackMode sets while a
						// retreat or circling move is under way.
						if ((ntag >> 0 & 3) != 0)
							o.nByteData[40] = 0;
						if (o.nAttackMode != null
								&& o.nAttackMode.size() == 0)
							AttackMode(o, ns, distance);
						break;
					}
					RestartAI(o);
					break;
				}
				break;
			}
			// The mode switch above leaves through its own break, so this runs only while scripted
			// activity (bActivity) is on: a blocked object drops its target and path and idles.
			if ((ntag >> 0 & 1) != 0) {
				o.nByteData[27] = -1;
				o.nByteData[28] = -1;
				o.npcPath.removeAllElements();
				o.setAction(o.nByteData[9], o.nByteData[11], XObj.NPC_IDLE);
			}
			break;
		}
	}

	/**
	 * Clears the path and marks the target cell [27], [28] as none (-1) before a mode change.
	 */
	void changeMode(XObj o) {
		o.npcPath.removeAllElements();
		o.nByteData[27] = -1;
		o.nByteData[28] = -1;
	}

	/**
	 * Picks the next attack for an object in attack mode. nByteData[40] set means a retreat or
	 * circling move is under way, which continues. Otherwise, once cooldown [38] is over, each
	 * nAttack row is scored: [0] is the chance compared with one roll nRand, [1] the pattern type,
	 * which sets a distance window and a bonus. Score is row length plus bonus, and only a
	 * strictly higher score wins, so ties keep the earlier row.
	 */
	void AttackMode(XObj o, int ns, int distance) {
		short[] ss = new short[4];
		ss = new short[] {
				(short) (game.player.nShortData[0] + (game.player.nDefRect[0])),
				(short) (game.player.nShortData[1] + (game.player.nDefRect[1])),
				(short) (game.player.nShortData[0] + (game.player.nDefRect[2])),
				(short) (game.player.nShortData[1] + (game.player.nDefRect[3])) };
		int score = 0;
		int which = -1;
		int nRand = game.getRand(10);
		int score1;
		if (o.nByteData[40] == 1)
			moving(o, distance, 0);
		else {
			if (o.nByteData[38] <= 0)
				for (int i = 0; i < o.nAttack.length; i++) {
					score1 = 0;
					switch (o.nAttack[i][1]) {
					case 1:
						if (distance <= 3
								&& nRand <= o.nAttack[i][0]) {
							// Example: at distance 2 with nRand 3, a 5-long row of type 1 and
							// chance 5 scores 6, and a 5-long row of type 13 scores 10, so the
							// type-13 row wins.
							score1 += o.nAttack[i].length + 1;
							if (score1 > score) {
								which = i;
								score = score1;
							}
						}
						break;

					case 2:
						if (distance <= 4
								&& nRand <= o.nAttack[i][0]) {
							score1 += o.nAttack[i].length + 2;
							if (score1 > score) {
								which = i;
								score = score1;
							}
						}
						break;

					case 3:
						if (distance <= 4
								&& nRand <= o.nAttack[i][0]) {
							score1 += o.nAttack[i].length + 3;
							if (score1 > score) {
								which = i;
								score = score1;
							}
						}
						break;
					case 4:
						if (distance <= 3
								&& nRand <= o.nAttack[i][0]) {
							score1 += o.nAttack[i].length + 3;
							if (score1 > score) {
								which = i;
								score = score1;
							}
						}
						break;
					case 5:
						if (distance <= 3
								&& nRand <= o.nAttack[i][0]) {
							score1 += o.nAttack[i].length + 3;
							if (score1 > score) {
								which = i;
								score = score1;
							}
						}
						break;
					case 6:
						// Types 6, 9, 12, 15 and 31 also need the object within 20 pixels of the
						// player on at least one axis; types 9, 12 and 15 also need a minimum
						// distance of 2.
						if ((Math.abs(o.nShortData[0]
								- game.player.nShortData[0]) > 20 && Math.abs(o.nShortData[1]
								- game.player.nShortData[1]) > 20)
								|| (distance > 6 || nRand > o.nAttack[i][0]))
							break;
						score1 += o.nAttack[i].length + 2;
						if (score1 > score) {
							which = i;
							score = score1;
						}
						break;

					case 7:
						if (distance <= 6
								&& nRand <= o.nAttack[i][0]) {
							score1 += o.nAttack[i].length + 3;
							if (score1 > score) {
								which = i;
								score = score1;
							}
						}
						break;

					case 8:
						if (distance >= 8
								&& nRand <= o.nAttack[i][0]) {
							score1 += o.nAttack[i].length + 3;
							if (score1 > score) {
								which = i;
								score = score1;
							}
						}
						break;

					case 9:
						if ((Math.abs(o.nShortData[0]
								- game.player.nShortData[0]) > 20 && Math.abs(o.nShortData[1]
								- game.player.nShortData[1]) > 20)
								|| (distance < 2 || distance > 6)
								|| nRand > o.nAttack[i][0])
							break;
						score1 += o.nAttack[i].length + 4;
						if (score1 > score) {
							which = i;
							score = score1;
						}
						break;

					case 10:
						if (distance <= 8
								&& nRand <= o.nAttack[i][0]) {
							score1 += o.nAttack[i].length + 4;
							if (score1 > score) {
								which = i;
								score = score1;
							}
						}
						break;

					case 11:
						if (distance <= 3
								&& nRand <= o.nAttack[i][0]) {
							score1 += o.nAttack[i].length + 3;
							if (score1 > score) {
								which = i;
								score = score1;
							}
						}
						break;

					case 12:
						if ((Math.abs(o.nShortData[0]
								- game.player.nShortData[0]) > 20 && Math.abs(o.nShortData[1]
								- game.player.nShortData[1]) > 20)
								|| (distance < 2 || distance > 6)
								|| nRand > o.nAttack[i][0])
							break;
						score1 += o.nAttack[i].length + 4;
						if (score1 > score) {
							which = i;
							score = score1;
						}
						break;

					case 13:
						if (distance <= 3
								&& nRand <= o.nAttack[i][0]) {
							score1 += o.nAttack[i].length + 5;
							if (score1 > score) {
								which = i;
								score = score1;
							}
						}
						break;

					case 14:
						if (distance <= 4
								&& nRand <= o.nAttack[i][0]) {
							score1 += o.nAttack[i].length + 5;
							if (score1 > score) {
								which = i;
								score = score1;
							}
						}
						break;

					case 15:
						if ((Math.abs(o.nShortData[0]
								- game.player.nShortData[0]) > 20 && Math.abs(o.nShortData[1]
								- game.player.nShortData[1]) > 20)
								|| (distance < 2 || distance > 8)
								|| nRand > o.nAttack[i][0])
							break;
						score1 += o.nAttack[i].length + 4;
						if (score1 > score) {
							which = i;
							score = score1;
						}
						break;

					case 16:
						if (distance <= 6
								&& nRand <= o.nAttack[i][0]) {
							score1 += o.nAttack[i].length + 5;
							if (score1 > score) {
								which = i;
								score = score1;
							}
						}
						break;

					case 17:
						if (distance <= 8
								&& nRand <= o.nAttack[i][0]) {
							score1 += o.nAttack[i].length + 3;
							if (score1 > score) {
								which = i;
								score = score1;
							}
						}
						break;
					case 18:
						if (distance <= 8
								&& nRand <= o.nAttack[i][0]) {
							score1 += o.nAttack[i].length + 4;
							if (score1 > score) {
								which = i;
								score = score1;
							}
						}
						break;
					case 19:
						if ((distance <= 3)
								&& nRand <= o.nAttack[i][0]) {
							score1 += o.nAttack[i].length + 4;
							if (score1 > score) {
								which = i;
								score = score1;
							}
						}
						break;
					case 20:
						if ((distance <= 3) && (nRand <= o.nAttack[i][0])) {
							score1 += o.nAttack[i].length + 3;
							if (score1 > score) {
								which = i;
								score = score1;
							}
						}
						break;
					case 21:
						if ((distance <= 8) && (nRand <= o.nAttack[i][0])) {
							score1 += o.nAttack[i].length + 3;
							if (score1 > score) {
								which = i;
								score = score1;
							}
						}
						break;
					case 22:
						if ((distance >= 0) && (nRand <= o.nAttack[i][0])) {
							score1 += o.nAttack[i].length + 5;
							if (score1 > score) {
								which = i;
								score = score1;
							}
						}
						break;
					case 23:
						if ((distance <= 12) && (nRand <= o.nAttack[i][0])) {
							score1 += o.nAttack[i].length + 3;
							if (score1 > score) {
								which = i;
								score = score1;
							}
						}
						break;
					case 24:
						if ((distance <= 12) && (nRand <= o.nAttack[i][0])) {
							score1 += o.nAttack[i].length + 4;
							if (score1 > score) {
								which = i;
								score = score1;
							}
						}
						break;
					case 25:
						// Types 25 and 26 also need their cooldowns zhaoHuanCd and suiDanTime at
						// 0; ExeAttackMode sets them to 200 and 100 when these attacks play.
						if ((distance <= 20) && (nRand <= o.nAttack[i][0]) && (o.zhaoHuanCd == 0)) {
							score1 += o.nAttack[i].length + 5;
							if (score1 > score) {
								which = i;
								score = score1;
							}
						}
						break;
					case 26:
						if ((distance <= 120) && o.suiDanTime == 0 &&(nRand <= o.nAttack[i][0])){
							score1 += o.nAttack[i].length + 5;
							if (score1 > score) {
								which = i;
								score = score1;
							}
						}
						break;
					case 27:
						if ((distance <= 12) && (nRand <= o.nAttack[i][0])) {
							score1 += o.nAttack[i].length + 3;
							if (score1 > score) {
								which = i;
								score = score1;
							}
						}
						break;
					case 28:
						if ((distance <= 12) && (nRand <= o.nAttack[i][0])) {
							score1 += o.nAttack[i].length + 4;
							if (score1 > score) {
								which = i;
								score = score1;
							}
						}
						break;
					case 29:
						if ((distance <= 12) && (nRand <= o.nAttack[i][0])) {
							score1 += o.nAttack[i].length + 5;
							if (score1 > score) {
								which = i;
								score = score1;
							}
						}
						break;
					case 30:
						if ((distance <= 12) && (nRand <= o.nAttack[i][0])) {
							score1 += o.nAttack[i].length + 6;
							if (score1 > score) {
								which = i;
								score = score1;
							}
						}
						break;
					case 31:
						if ((Math.abs(o.nShortData[0]
								- game.player.nShortData[0]) > 20 && Math.abs(o.nShortData[1]
								- game.player.nShortData[1]) > 20)
								|| (distance > 6 || nRand > o.nAttack[i][0]))
							break;
						score1 += o.nAttack[i].length + 4;
						if (score1 > score) {
							which = i;
							score = score1;
						}
						break;
					case 32:
						if ((distance <= 4) && (nRand <= o.nAttack[i][0])) {
							score1 += o.nAttack[i].length + 6;
							if (score1 > score) {
								which = i;
								score = score1;
							}
						}
						break;

					}
				}
			// sc is the highest roll that still attacks. It is 9 by default; objects with
			// nByteData[25] of 2 use lower values, e.g. when hurt at distance 1, sc is 1, so only
			// rolls 0 and 1 attack. Being hurt also cancels an ongoing retreat.
			int sc = 9;
			switch (ns) {

			case XObj.NPC_HURT:
				sc = 9;
				o.nByteData[40] = 0;
				if (o.nByteData[25] == 2)
					if (o.nByteData[26] == 1)
						sc = 5;
					else if (distance <= 2)
						sc = distance;
					else
						sc = 7;
				break;

			default:
				sc = 9;
				if (o.nByteData[25] == 2)
					if (o.nByteData[26] == 1)
						sc = 9;
					else if (distance <= 1)
						sc = 3;
					else
						sc = 8;
				break;
			}
			// A chosen pattern attacks when the roll is within sc, otherwise the object
			// repositions with nType 1, which rules out circling; with no pattern it moves with
			// nType 0.
			if (which >= 0) {
				if (game.getRand(10) <= sc)
					attacking(o, which);
				else
					moving(o, distance, 1);
			} else
				moving(o, distance, 0);
		}
	}

	/**
	 * Builds {left, top, right, bottom} by adding the four offsets to (px, py), each cut to short.
	 */
	short[] getRect(int px, int py, int nL, int nU, int nR, int nD) {
		short[] rect2 = new short[4];
		rect2 = new short[] { (short) (px + nL), (short) (py + nU),
				(short) (px + nR), (short) (py + nD) };
		return rect2;
	}

	/**
	 * An nAttack row is [chance, kind0, value0, kind1, value1, ...]; each pair is queued and the
	 * first is played at once. A row needs odd length, since an even one would read past its end
	 * on the last pair.
	 */
	void attacking(XObj o, int which) {
		for (int i = 0; i < o.nAttack[which].length / 2; i++) {
			byte[] ntem = new byte[] { o.nAttack[which][i * 2 + 1],
					o.nAttack[which][i * 2 + 1 + 1] };
			o.nAttackMode.addElement(ntem);
		}
		ExeAttackMode(o);
	}

	/**
	 * Sets a movement target for an attacking object; nType 0 allows circling. Objects with
	 * nByteData[25] of 2 and [26] of 2 may back off when within 2 cells, circle at distance 2, or
	 * chase. Other [25]-2 objects act only with no path and no ongoing move, circling at distance
	 * 1 or chasing. All others chase; [25] of 3 switches to 2 when nByteData[3] is under a third
	 * of nShortData[25].
	 */
	void moving(XObj o, int distance, int nType) {
		byte[] nDir = new byte[5];
		if (o.nByteData[23] == 4) // 不移动

			return;
		if (o.nByteData[25] == 2) {
			if (o.nByteData[26] == 2) {
				if (o.nByteData[40] == 0)
					if ((distance <= 2 && game.getRand(10) <= 8)) {
						o.nByteData[40] = 1;
						StandBackAI(o);
					} else if (nType == 0 && game.getRand(10) < 3) {
						o.nByteData[40] = 1;
						RoundObj(o, 2, true);
					} else if (distance >= 2 && game.getRand(10) < 7) {
						o.nByteData[27] = game.player.nByteData[0];
						o.nByteData[28] = game.player.nByteData[1];
						if (o.nByteData[10] != XObj.NPC_MOVE) {
							o.getAutoDir(nDir, game.player.nShortData[0],
									game.player.nShortData[1]);
							o.setAction(nDir[0], nDir[4], XObj.NPC_MOVE);
							// Chasing faces the player and stores the facing plus 4 in
							// nByteData[7], as DirMove does.
							o.nByteData[7] = (byte) (nDir[4] + 4);
						}
					}
			} else if (o.npcPath.size() == 0 && o.nByteData[40] == 0) {
				if (nType == 0 && game.getRand(10) < 2) {
					o.nByteData[40] = 1;
					RoundObj(o, 1, true);
				} else if (game.getRand(10) < 7) {
					o.nByteData[27] = game.player.nByteData[0];
					o.nByteData[28] = game.player.nByteData[1];
					if (o.nByteData[10] != XObj.NPC_MOVE) {
						o.getAutoDir(nDir, game.player.nShortData[0],
								game.player.nShortData[1]);
						o.setAction(nDir[0], nDir[4], XObj.NPC_MOVE);
						o.nByteData[7] = (byte) (nDir[4] + 4);
					}
				}
			}
		} else {
			if (o.nByteData[25] == 3
					&& o.nByteData[3] < o.nShortData[25] / 3)
				o.nByteData[25] = 2;
			o.nByteData[27] = game.player.nByteData[0];
			o.nByteData[28] = game.player.nByteData[1];
			if (o.nByteData[10] != XObj.NPC_MOVE) {
				o.getAutoDir(nDir, game.player.nShortData[0],
						game.player.nShortData[1]);
				o.setAction(nDir[0], nDir[4], XObj.NPC_MOVE);
				o.nByteData[7] = (byte) (nDir[4] + 4);
			}
		}
		// The target is reduced to its larger axis, as in aiMove, and the object is put into
		// NPC_MOVE without calling setAction.
		if (Math.abs(o.nByteData[27] - o.nByteData[0]) > Math.abs(o.nByteData[28] - o.nByteData[1]))
			o.nByteData[28] = o.nByteData[1];
		else
			o.nByteData[27] = o.nByteData[0];
		if (o.nByteData[10] != XObj.NPC_MOVE)
			o.nByteData[10] = XObj.NPC_MOVE;
	}

	/**
	 * Picks a cell near the player for circling. x and y start in -1..1 and both move together by
	 * 1 to 2 up or down. The axis facing the player is then forced to one side (direction 0
	 * negative y, 1 negative x, 2 positive y, else positive x) by nd or nd + 1, and the cell is
	 * clamped to the map. mode true sets it as a straight target, mode false asks aiAutoMove for a
	 * path.
	 */
	void RoundObj(XObj o, int nd, boolean mode) {
		byte x = 0;
		byte y = 0;
		x = (byte) (game.getRand(3) - 1);
		y = (byte) (game.getRand(3) - 1);
		if (game.getRand(2) == 1) {
			x = (byte) (x + (game.getRand(2) + 1));
			y = (byte) (y + (game.getRand(2) + 1));
		} else {
			x = (byte) (x - (game.getRand(2) + 1));
			y = (byte) (y - (game.getRand(2) + 1));
		}
		byte[] nDir = new byte[5];
		o.getAutoDir(nDir, game.player.nShortData[0],
				game.player.nShortData[1]);
		if (nDir[0] == 0) {
			if (y >= 0)
				y = (byte) -(game.getRand(2) + nd);
		} else if (nDir[0] == 1) {
			if (x >= 0)
				x = (byte) -(game.getRand(2) + nd);
		} else if (nDir[0] == 2) {
			if (y <= 0)
				y = (byte) (game.getRand(2) + nd);
		} else {
			if (x <= 0)
				x = (byte) (game.getRand(2) + nd);
		}
		x = (byte) (game.player.nByteData[0] + x);
		y = (byte) (game.player.nByteData[1] + y);
		if (x < 0)
			x = 0;
		else if (x > game.nMapData[0].length - 1)
			x = (byte) (game.nMapData[0].length - 1);
		if (y < 0)
			y = 0;
		else if (y > game.nMapData.length - 1)
			y = (byte) (game.nMapData.length - 1);
		if (mode) {
			o.nByteData[27] = x;
			o.nByteData[28] = y;
			if (o.nByteData[10] != XObj.NPC_MOVE)
				o.nByteData[10] = XObj.NPC_MOVE;
		} else
			aiAutoMove(o, x, y);
	}

	/**
	 * Backs away: nr is the reverse of the direction toward the player (0 and 2 swap, 1 and 3
	 * swap); the target is one or two cells that way from the object's own cell, clamped to the
	 * map.
	 */
	void StandBackAI(XObj o) {
		byte[] nDir = new byte[5];
		byte nr;
		o.getAutoDir(nDir, game.player.nShortData[0],
				game.player.nShortData[1]);
		if ((nDir[0] % 4 + 2) > 3)
			nr = (byte) (nDir[0] % 4 - 2);
		else
			nr = (byte) (nDir[0] % 4 + 2);
		o.nByteData[27] = (byte) (o.nByteData[0] + Games.nDirXY[nr][0] * (game.getRand(2) + 1));
		o.nByteData[28] = (byte) (o.nByteData[1] + Games.nDirXY[nr][1] * (game.getRand(2) + 1));
		if (o.nByteData[27] < 0)
			o.nByteData[27] = 0;
		else if (o.nByteData[27] > game.nMapData[0].length - 1)
			o.nByteData[27] = (byte) (game.nMapData[0].length - 1);
		if (o.nByteData[28] < 0)
			o.nByteData[28] = 0;
		else if (o.nByteData[28] > game.nMapData.length - 1)
			o.nByteData[28] = (byte) (game.nMapData.length - 1);
		if (o.nByteData[10] != XObj.NPC_MOVE)
			o.setAction(nr, nr, XObj.NPC_MOVE);
	}

	/**
	 * Plays the first queued attack step and removes it. Kind 0 idles, kind 26 idles while
	 * starting suiDanTime, and the other kinds face the player and play their action. Every
	 * handled kind loads cooldown nByteData[38] from the step's second byte; a kind outside 0..32
	 * is removed without effect.
	 */
	void ExeAttackMode(XObj o) {
		if (o.nAttackMode == null || o.nAttackMode.size() <= 0)
			return;
		byte[] nDir = new byte[5];
		byte[] ntem = (byte[]) o.nAttackMode.firstElement();
		switch (ntem[0]) {
		case 0:
			o.setAction(o.nByteData[9], o.nByteData[11], XObj.NPC_IDLE);
			o.nByteData[38] = ntem[1];
			break;
		case 1:
			o.getAutoDir(nDir, game.player.nShortData[0],
					game.player.nShortData[1]);
			o.nByteData[12] = 0;
			o.setAction(nDir[4], nDir[4], XObj.NPC_ATTACK);
			o.nByteData[38] = ntem[1];
			break;

		case 2:
			o.getAutoDir(nDir, game.player.nShortData[0],
					game.player.nShortData[1]);
			o.setAction(nDir[4], nDir[4], XObj.NPC_DICI);
			o.nByteData[38] = ntem[1];
			break;

		case 3:
			o.getAutoDir(nDir, game.player.nShortData[0],
					game.player.nShortData[1]);
			o.setAction(nDir[4], nDir[4], XObj.NPC_GANGMAO);
			o.nByteData[38] = ntem[1];
			break;
		case 4:
			o.getAutoDir(nDir, game.player.nShortData[0],
					game.player.nShortData[1]);
			o.setAction(nDir[4], nDir[4], XObj.NPC_LUANWU);
			o.nByteData[38] = ntem[1];
			break;
		case 5:
			o.getAutoDir(nDir, game.player.nShortData[0],
					game.player.nShortData[1]);
			o.setAction(nDir[4], nDir[4], XObj.NPC_DUYE);
			o.nByteData[38] = ntem[1];
			break;
		case 6:
			o.getAutoDir(nDir, game.player.nShortData[0],
					game.player.nShortData[1]);
			o.setAction(nDir[4], nDir[4], XObj.NPC_BINGQIANG);
			o.nByteData[38] = ntem[1];
			break;
		case 7:
			o.getAutoDir(nDir, game.player.nShortData[0],
					game.player.nShortData[1]);
			o.setAction(nDir[4], nDir[4], XObj.NPC_DIANQIU);
			o.nByteData[38] = ntem[1];
			break;
		case 8:
			o.getAutoDir(nDir, game.player.nShortData[0],
					game.player.nShortData[1]);
			o.setAction(nDir[4], nDir[4], XObj.NPC_DIANQIU2);
			o.nByteData[38] = ntem[1];
			break;
		case 9:
			o.getAutoDir(nDir, game.player.nShortData[0],
					game.player.nShortData[1]);
			o.setAction(nDir[4], nDir[4], XObj.NPC_CHONGZHUANG);
			o.nByteData[38] = ntem[1];
			break;
		case 10:
			o.getAutoDir(nDir, game.player.nShortData[0],
					game.player.nShortData[1]);
			o.setAction(nDir[4], nDir[4], XObj.NPC_BAOFENGXUE);
			o.nByteData[38] = ntem[1];
			break;
		case 11:
			o.getAutoDir(nDir, game.player.nShortData[0],
					game.player.nShortData[1]);
			o.setAction(nDir[4], nDir[4], XObj.NPC_HOUJIAO);
			o.nByteData[38] = ntem[1];
			break;
		case 12:
			o.getAutoDir(nDir, game.player.nShortData[0],
					game.player.nShortData[1]);
			o.setAction(nDir[4], nDir[4], XObj.NPC_TUCI);
			o.nByteData[38] = ntem[1];
			break;
		case 13:
			o.getAutoDir(nDir, game.player.nShortData[0],
					game.player.nShortData[1]);
			o.setAction(nDir[4], nDir[4], XObj.NPC_FEIKONG);
			o.nByteData[38] = ntem[1];
			break;
		case 14:
			o.getAutoDir(nDir, game.player.nShortData[0],
					game.player.nShortData[1]);
			o.setAction(nDir[4], nDir[4], XObj.NPC_SHUNYI);
			o.nByteData[38] = ntem[1];
			break;
		case 15:
			o.getAutoDir(nDir, game.player.nShortData[0],
					game.player.nShortData[1]);
			o.setAction(nDir[4], nDir[4], XObj.NPC_TUCI2);
			o.nByteData[38] = ntem[1];
			break;
		case 16:
			o.getAutoDir(nDir, game.player.nShortData[0],
					game.player.nShortData[1]);
			o.setAction(nDir[4], nDir[4], XObj.NPC_NULEI);
			o.nByteData[38] = ntem[1];
			break;
		case 17:
			o.getAutoDir(nDir, game.player.nShortData[0],
					game.player.nShortData[1]);
			o.setAction(nDir[4], nDir[4], XObj.NPC_DAOWU);
			o.nByteData[38] = ntem[1];
			break;
		case 18:
			o.getAutoDir(nDir, game.player.nShortData[0],
					game.player.nShortData[1]);
			o.setAction(nDir[4], nDir[4], XObj.NPC_LIANDAO);
			o.nByteData[38] = ntem[1];
			break;
		case 19:
			o.getAutoDir(nDir, game.player.nShortData[0],
					game.player.nShortData[1]);
			o.setAction(nDir[4], nDir[4], XObj.NPC_HUOHUAN);
			o.nByteData[38] = ntem[1];
			break;
		case 20:
			o.getAutoDir(nDir, game.player.nShortData[0],
					game.player.nShortData[1]);
			o.setAction(nDir[4], nDir[4], XObj.NPC_XULI);
			o.nByteData[38] = ntem[1];
			break;
		case 21:
			o.getAutoDir(nDir, game.player.nShortData[0],
					game.player.nShortData[1]);
			o.setAction(nDir[4], nDir[4], XObj.NPC_JUFENG);
			o.nByteData[38] = ntem[1];
			break;
		case 22:
			o.getAutoDir(nDir, game.player.nShortData[0],
					game.player.nShortData[1]);
			o.setAction(nDir[4], nDir[4], XObj.NPC_DANFENG);
			o.nByteData[38] = ntem[1];
			break;
		case 23:
			o.getAutoDir(nDir, game.player.nShortData[0],
					game.player.nShortData[1]);
			o.setAction(nDir[4], nDir[4], XObj.NPC_TUJI);
			o.nByteData[38] = ntem[1];
			break;
		case 24:
			o.getAutoDir(nDir, game.player.nShortData[0],
					game.player.nShortData[1]);
			o.setAction(nDir[4], nDir[4], XObj.NPC_CHUODI);
			o.nByteData[38] = ntem[1];
			break;
		case 25:
			o.getAutoDir(nDir, game.player.nShortData[0],
					game.player.nShortData[1]);
			o.zhaoHuanCd = 200;
			o.setAction(nDir[4], nDir[4], XObj.NPC_ZHAOHUAN);
			o.nByteData[38] = ntem[1];
			break;
		case 26:
			o.getAutoDir(nDir, game.player.nShortData[0],
					game.player.nShortData[1]);
			o.suiDanTime = 100;
			o.setAction(nDir[4], nDir[4], XObj.NPC_IDLE);
			o.nByteData[38] = ntem[1];
			break;
		case 27:
			o.getAutoDir(nDir, game.player.nShortData[0],
					game.player.nShortData[1]);
			o.setAction(nDir[4], nDir[4], XObj.NPC_DIANQIU3);
			o.nByteData[38] = ntem[1];
			break;
		case 28:
			o.getAutoDir(nDir, game.player.nShortData[0],
					game.player.nShortData[1]);
			o.setAction(nDir[4], nDir[4], XObj.NPC_BAOFENGXUE2);
			o.nByteData[38] = ntem[1];
			break;
		case 29:
			o.getAutoDir(nDir, game.player.nShortData[0],
					game.player.nShortData[1]);
			o.setAction(nDir[4], nDir[4], XObj.NPC_HUA);
			o.nByteData[38] = ntem[1];
			break;
		case 30:
			o.getAutoDir(nDir, game.player.nShortData[0],
					game.player.nShortData[1]);
			o.setAction(nDir[4], nDir[4], XObj.NPC_ANNU);
			o.nByteData[38] = ntem[1];
			break;
		case 31:
			o.getAutoDir(nDir, game.player.nShortData[0],
					game.player.nShortData[1]);
			o.setAction(nDir[4], nDir[4], XObj.NPC_DANHUO);
			o.nByteData[38] = ntem[1];
			break;
		case 32:
			o.getAutoDir(nDir, game.player.nShortData[0],
					game.player.nShortData[1]);
			o.setAction(nDir[4], nDir[4], XObj.NPC_QUANPINGHUO);
			o.nByteData[38] = ntem[1];
			break;
		}
		o.nAttackMode.removeElementAt(0);
	}

	/**
	 * Returns an object to its peaceful state: cooldown, attack queue, path, target and retreat
	 * flag cleared, nByteData[39] reloaded from [24]. Objects with nAutoMove go to mode 1, others
	 * to mode 0, and then it idles facing nByteData[11].
	 */
	void RestartAI(XObj o) {
		o.nByteData[38] = 0;
		o.nAttackMode.removeAllElements();
		o.npcPath.removeAllElements();
		o.nByteData[27] = -1;
		o.nByteData[28] = -1;
		o.nByteData[39] = o.nByteData[24];
		o.nByteData[40] = 0;
		if (o.nAutoMove != null) {
			o.nByteData[29] = 1;
			o.nByteData[21] = o.nByteData[31];
			o.nByteData[22] = o.nByteData[32];
		} else {
			o.nByteData[29] = 0;
			if (o.nByteData[23] != 3) {
				o.nByteData[21] = (byte) (o.nByteData[31] + 1);
				o.nByteData[22] = (byte) (o.nByteData[32] - 1);
			}
		}

		o.setAction(o.nByteData[11], o.nByteData[11], XObj.NPC_IDLE);
	}

	/**
	 * Stuck detector: counts calls in a row where the grid cell ([0], [1]) equals the cell saved
	 * last time in [34], [35]; the tenth such call resets the AI and the counter.
	 */
	void MoveException(XObj o) {
		if (o.nByteData[34] == o.nByteData[0]
				&& o.nByteData[35] == o.nByteData[1])
			o.nByteData[33]++;
		else
			o.nByteData[33] = 0;
		if (o.nByteData[33] >= 10) {
			RestartAI(o);
			o.nByteData[40] = 0;
			o.nByteData[33] = 0;
		}
		o.nByteData[34] = o.nByteData[0];
		o.nByteData[35] = o.nByteData[1];
	}

	/**
	 * Starts a straight move toward grid (x, y) by facing its pixel centre; objects with
	 * nByteData[23] of 4 never move.
	 */
	void DirMove(XObj o, byte x, byte y) {
		if (o.nByteData[23] == 4) // 不移动

			return;
		byte nDir[] = new byte[5];
		short[] C_nTempShort = new short[2];
		game.gridToPos(x, y, C_nTempShort);
		o.getAutoDir(nDir, C_nTempShort[0], C_nTempShort[1]);
		o.setAction(nDir[0], nDir[4], XObj.NPC_MOVE);
		o.nByteData[7] = (byte) (nDir[4] + 4);
	}

	/**
	 * Finds a path for o to grid (x, y). Other bodies are marked as blocked first: the player when
	 * an NPC moves, every visible NPC when the player moves. The marks are cleared after the
	 * search, so they block only this search. Without NpcFindRound nothing changes. The object
	 * then starts toward the first step, or idles when no path was found.
	 */
	void aiAutoMove(XObj o, byte x, byte y) {
		if (game.NpcFindRound == null)
			return;
		int i;
		if (o != game.player)
			game.NpcFindRound.setMap(game.player.nByteData[0],
					game.player.nByteData[1]);
		else {
			for (i = 0; i < game.npcs.size(); i++) {
				XObj d = (XObj) game.npcs.elementAt(i);
				if (d.nDrawPos != null)
					game.NpcFindRound.setMap(d.nByteData[0], d.nByteData[1]);
			}
		}
		game.NpcFindRound.startInit(o.nByteData[0],
				o.nByteData[1], x, y,
				Games.nDirXY);
		// A new Vector replaces the old path rather than clearing it, so other references to the
		// old one keep their contents.
		o.npcPath = new Vector();
		for (i = 0; i < game.NpcFindRound.Result.size(); i++)
			o.npcPath.addElement(game.NpcFindRound.Result.elementAt(i));
		game.NpcFindRound.release(false);
		if (o != game.player)
			game.NpcFindRound.setClearMap(game.player.nByteData[0],
					game.player.nByteData[1]);
		else {
			for (i = 0; i < game.npcs.size(); i++) {
				XObj d = (XObj) game.npcs.elementAt(i);
				if (d.nDrawPos != null)
					game.NpcFindRound.setClearMap(d.nByteData[0], d.nByteData[1]);
			}
		}
		if (o.npcPath.size() != 0)
			DirMove(o, ((byte[]) o.npcPath.firstElement())[0], ((byte[]) o.npcPath
					.firstElement())[1]);
		else
			o.setAction(o.nByteData[9], o.nByteData[11], XObj.NPC_IDLE);
	}

	/**
	 * Sets bit taskId in keyTrigger; Java uses only the low 5 bits of an int shift count, so task
	 * ids 32..63 reuse bits 0..31 (33 sets bit 1). With taskValue 0, actionState takes taskTest;
	 * taskTest 0..3 clears exactly one of the four state flags and sets the other three. Any other
	 * taskValue only resets actionState to -1.
	 */
	private void changeTriggerKey(int taskId, int taskValue, int taskTest) {
		keyTrigger |= 1 << taskId;

		if (taskValue == 0) {
			actionState = (byte) taskTest;
			if(taskTest == 0) {
				isTriggerStateOver = false;
				isLanding = true;
				isTriggerStateChange = true;
				isTriggerSkillOver = true;
		    }else if(taskTest == 1){
		    	isTriggerStateOver = true;
				isLanding = false;
				isTriggerStateChange = true;
				isTriggerSkillOver = true;
		    }else if(taskTest == 2){
		    	isTriggerStateOver = true;
				isLanding = true;
				isTriggerSkillOver = true;
				isTriggerStateChange = false;
		    }else if(taskTest == 3){
		    	isTriggerStateOver = true;
				isLanding = true;
				isTriggerStateChange = true;
				isTriggerSkillOver = false;
		    }
		} else {
			actionState = -1;
		}
	}

	/**
	 * Maps a VIRTUAL_KEY index to a MainDisp key code: fire goes to KEY_SOFTKEY3, back to
	 * KEY_MENU, and the _NUM variants to keypad digits. Any other index returns -1, the same value
	 * as VIRTUAL_KEY_UNSUPPORTED.
	 */
	public final int getMyKeyCode(int keyIndex) {
		switch (keyIndex) {
		case GameShare.VIRTUAL_KEY_NUM0: // 0
			return MainDisp.KEY_NUM0;
		case GameShare.VIRTUAL_KEY_NUM1: // 1
			return MainDisp.KEY_NUM1;
		case GameShare.VIRTUAL_KEY_NUM2: // 2
			return MainDisp.KEY_NUM2;
		case GameShare.VIRTUAL_KEY_NUM3: // 3
			return MainDisp.KEY_NUM3;
		case GameShare.VIRTUAL_KEY_NUM4: // 4
			return MainDisp.KEY_NUM4;
		case GameShare.VIRTUAL_KEY_NUM5: // 5
			return MainDisp.KEY_NUM5;
		case GameShare.VIRTUAL_KEY_NUM6: // 6
			return MainDisp.KEY_NUM6;
		case GameShare.VIRTUAL_KEY_NUM7: // 7
			return MainDisp.KEY_NUM7;
		case GameShare.VIRTUAL_KEY_NUM8: // 8
			return MainDisp.KEY_NUM8;
		case GameShare.VIRTUAL_KEY_NUM9: // 9
			return MainDisp.KEY_NUM9;

		case GameShare.VIRTUAL_KEY_STAR: // *
			return MainDisp.KEY_STAR;
		case GameShare.VIRTUAL_KEY_POUND: // #
			return MainDisp.KEY_POUND;

		case GameShare.VIRTUAL_KEY_FIRE: // 确定
			return MainDisp.KEY_SOFTKEY3;
		case GameShare.VIRTUAL_KEY_FIRE_NUM5: // 确定
			return MainDisp.KEY_NUM5;
		case GameShare.VIRTUAL_KEY_UP: // 方向键上
			return MainDisp.KEY_UP_ARROW;
		case GameShare.VIRTUAL_KEY_UP_NUM2: // 方向键上
			return MainDisp.KEY_NUM2;
		case GameShare.VIRTUAL_KEY_DOWN:
			return MainDisp.KEY_DOWN_ARROW;
		case GameShare.VIRTUAL_KEY_DOWN_NUM8:
			return MainDisp.KEY_NUM8;
		case GameShare.VIRTUAL_KEY_LEFT:
			return MainDisp.KEY_LEFT_ARROW;
		case GameShare.VIRTUAL_KEY_LEFT_NUM4:
			return MainDisp.KEY_NUM4;
		case GameShare.VIRTUAL_KEY_RIGHT:
			return MainDisp.KEY_RIGHT_ARROW;
		case GameShare.VIRTUAL_KEY_RIGHT_NUM6:
			return MainDisp.KEY_NUM6;

		case GameShare.VIRTUAL_KEY_CLEAR: // clear
			return MainDisp.KEY_CLEAR;

		case GameShare.VIRTUAL_KEY_BACK: // 返回键
			return MainDisp.KEY_MENU;

		case GameShare.VIRTUAL_KEY_POSITIVESOFT:
			return MainDisp.KEY_SOFTKEY1;
		case GameShare.VIRTUAL_KEY_NEGATIVESOFT:
			return MainDisp.KEY_SOFTKEY2;
		default:
			return -1;
		}
	}
}

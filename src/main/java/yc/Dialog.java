/*
 * Shows modal in-game dialogs: messages, yes/no questions, option lists, paged character speech,
 * centre banners, scrolling credits and a timed text fade. A caller enters through alert, ask or
 * select, or calls setInfo directly; setInfo lays the text out and stores it in fields, then
 * blocks in its own loops that poll keys and pointer, call disp.update and sleep until the dialog
 * closes. draw, byStepDrawMessage and drawMessage read those shared fields (strInfo, B_strInfo,
 * nTempj, nDynamic, MoveStr, nSetColor) to render the current frame, and nBystep advances the
 * paging state between waits. setInfo clears the shared text fields before it returns.
 */
package yc;

import sevn.android.api.lcdui.Graphics;

public class Dialog {
	/**
	 * Single shared instance; getInstance binds it to the Games passed on the first call and
	 * ignores the argument afterwards.
	 */
	private static Dialog DiaInstance;
	protected Games game;
	protected MainDisp disp;

	private Dialog(Games g) {
		game = g;
		disp = g.disp;
	}

	public static Dialog getInstance(Games g) {
		if (DiaInstance == null) {
			DiaInstance = new Dialog(g);
		}
		return DiaInstance;
	}

	/**
	 * Drops the text and frame arrays only; nName, nTempj and the other fields keep their values.
	 */
	public void freeDialog() {
		idInfo = null;
		strOption = null;
		strInfo = null;
		B_strInfo = null;
	}

	/**
	 * Type MUPDATE leaves the three button bits clear, so any confirm or clear key closes the
	 * dialog, and a full redraw is requested on exit. Only class 1 keeps game.isDialog, which lets
	 * SOFTKEY2 skip the conversation.
	 */
	void alert(String str, short[] idImg, int nClass) {
		if (nClass != 1)
			game.isDialog = false;
		setInfo(str, MUPDATE, 0, null, idImg, nClass);
	}

	/**
	 * Type 11 is MOK|MCANCEL|MUPDATE, so both buttons show; true only when the dialog ends with
	 * MOK.
	 */
	boolean ask(String str, int nclass) {
		game.isDialog = false;
		return setInfo(str, 11, 0, null, null, nclass) == MOK;
	}

	int select(String strInfo, String[] strOpt) {
		game.isDialog = false;
		int id = setInfo(strInfo, 11, 0, strOpt, null, 0);
		// The low byte holds the status and the upper bits hold the option index; for example OK
		// on option 2 returns 0x201, giving 2, and any other status gives -1.
		return (id & 0xff) != MOK ? -1 : id >> 8;
	}

	/**
	 * Bit flags for nInfoType and return codes; the low three bits (value 7) choose the buttons,
	 * and when all three are clear any confirm or clear key closes with MCLOSE.
	 */
	static final byte MOK = 1;
	static final byte MCANCEL = 2;
	static final byte MUPDATE = 8;
	static final byte MCLOSE = 4;
	private short nInfoHeight;
	private short nInfoWidth;
	private byte nInfoType;
	private short nInfoY;
	private byte nInfoSelect;
	public byte imgHeadType;
	public byte nDynamic;
	public short nGe, nGel;
	public static short nFrameHeight;
	public static String[] strInfo = null;
	public static byte nCharType = 0;
	public static String[] strOption = null;
	public static short[] idInfo = null;
	public static int nSetColor = 0;
	public static String nName = "";
	public static int nTempj = 0;
	private short nwidthc;
	public short nwidthb = 0;
	public static String[] B_strInfo = null;
	public static short MoveStr = 0;

	/**
	 * nt holds the type flags, nWait is a frame count for auto-close (0 disables it), strOpt is an
	 * optional option list, and nClass picks the layout. Returns the closing status, with the
	 * selected option shifted left by 8 when options exist.
	 */
	int setInfo(String strCnt, int nt, int nWait, String[] strOpt,
			short[] idImg, int nClass) {
		nCharType = (byte) nClass;
		nInfoWidth = (short) (disp.decWidth - 16);
		idInfo = idImg;
		nInfoType = (byte) nt;
		switch (nClass) {
		case 0:
			nInfoWidth = (short) (disp.decWidth - 28);
			strInfo = disp.splitString(strCnt, nInfoWidth, true, 0, true);
			nFrameHeight = (short) (strInfo.length * disp.nLineH + 3);
			nInfoHeight = (short) (Math
					.max(strInfo.length * disp.nLineH, nFrameHeight));
			break;
		case 1:
			nFrameHeight = (short) (disp.nLineH * 3);
			nInfoWidth = (short) (disp.decWidth - 36);
			strInfo = disp.splitString(strCnt, nInfoWidth, true, 0, true);
			nInfoHeight = (short) (Math.max(strInfo.length * disp.nLineH,
					nFrameHeight));
			break;
		case 2:
			nFrameHeight = (short) (disp.nLineH * 3);
			nInfoWidth = (short) (disp.decWidth - 32);
			strInfo = disp.splitString(strCnt, nInfoWidth, true, 0, true);
			nInfoHeight = (short) (strInfo.length * disp.nLineH + disp.nLineH);
			nFrameHeight = nInfoHeight;
			idInfo = (short[]) (disp.uiMenu.elementAt(1));
			if (nName.equals(""))
				nName = game.StrWords[97];
			break;
		case 3:
			nInfoWidth = (short) (disp.decWidth - 16);
			strInfo = disp.splitString(strCnt, nInfoWidth, true, 0, true);
			nInfoHeight = (short) (strInfo.length * disp.nLineH);
			break;
		case 4:
		case 5:
			nInfoWidth = (short) (disp.decWidth - 24);
			strInfo = disp.splitString(strCnt, nInfoWidth, true, 0, true);
			nInfoHeight = (short) (strInfo.length * disp.nLineH);
			break;
		case 6:
			// Class 6 splits only on '$' and computes no heights, so the size fields keep whatever
			// value an earlier call left in them.
			strInfo = MainDisp.splitString(strCnt, '$');
			break;
		}
		if ((nInfoType & 7) != 0) {
			// Half a line of extra room for the button row whenever any button bit is set.
			nInfoHeight += disp.nLineH / 2;
		}
		if (strOpt != null) {
			strOption = strOpt;
			nInfoHeight += strOpt.length * disp.nLineH;
			nFrameHeight += strOpt.length * disp.nLineH;
		}
		if (nInfoHeight > disp.decHeight - 24) {
			// nMaxH counts the lines that do not fit. For example, decHeight 240, nLineH 20 and
			// nInfoHeight 300 give (300-240+24)/20 = 4 hidden lines, and the height is clamped to
			// 216.
			disp.nMaxH = (nInfoHeight - disp.decHeight + 24) / disp.nLineH;
			nInfoHeight = (short) (disp.decHeight - 24);
			if ((nInfoType & 7) != 0) {
				disp.nMaxH += 2;
			}
		} else {
			disp.nMaxH = 0;
		}

		int ntt = 0;
		int iReturn = 0;
		disp.nOffset = 0;
		nInfoSelect = 0;
		nInfoY = (short) (disp.decHeight - nInfoHeight - 4);
		switch (nClass) {
		case 1:
			nInfoY = (short) (disp.decHeight - nFrameHeight - 5);
			// Grow animation: nDynamic steps 40, 60, 80, 100 with short sleeps, and draw scales
			// the frame by it as a percentage.
			nDynamic = 20;
			while (nDynamic < 100) {
				nDynamic += 20;
				disp.sleep(10);
			}
			// Paging hands control to nBystep, which returns after the last page or when SOFTKEY2
			// is pressed.
			nBystep(strInfo, nFrameHeight, false, nInfoWidth, nInfoY, nClass);
			break;
		case 2:
			nInfoY = (short) (disp.decHeight / 2 - nInfoHeight / 2);
			nDynamic = 20;
			while (nDynamic < 100) {
				nDynamic += 20;
				disp.sleep(10);
			}
			nBystep(strInfo, nInfoHeight, false, nInfoWidth, nInfoY, nClass);
			break;
		case 3:
			nInfoY = (short) (disp.decHeight - disp.decHeight / 4);
			disp.Rms.fontDyna = 0;
			break;
		case 4:
			// Each key or tap advances the crawl by 8 pixels, and draw adds 1 per frame; the loop
			// ends once all lines have passed above the top edge. Class 4 skips the wait loop
			// below and returns 0.
			while (MoveStr < strInfo.length * disp.nLineH + disp.decHeight) {
				int npt = disp.getPointer();
				int nKey = disp.getKey();
				if (nKey != 0 || npt != 0) {
					MoveStr += 8;
				}
				disp.update();
			}
			MoveStr = 0;
			disp.sleep(800);
			break;
		case 5:
			while (MoveStr < strInfo.length * disp.nLineH + disp.decHeight / 3) {
				int npt = disp.getPointer();
				int nKey = disp.getKey();
				if (nKey != 0 || npt != 0) {
					MoveStr += 4;
				}
				disp.update();
			}
			MoveStr = 0;
			// A nonzero iReturn skips the wait loop, so class 5 returns 1 straight after the
			// crawl.
			iReturn = 1;
			disp.sleep(800);
			break;
		case 6:
			nSetColor = 0;
			game.startTime = System.currentTimeMillis();
			// Runs the fade for three seconds of wall-clock time, with Fin_setColor updating
			// nSetColor before each frame.
			while (System.currentTimeMillis() - game.startTime < 3000) {
				Fin_setColor();
				disp.update();
				disp.sleep(20);
			}
			iReturn = 1;
			nSetColor = 0;
			break;
		}
		// A SOFTKEY2 still pending from nBystep is kept so the wait loop below acts on it as a
		// skip; any other leftover key is discarded.
		if (disp.getKey() != MainDisp.KEY_SOFTKEY2) {
			disp.clearKey();
		}
		while (iReturn == 0 && nClass != 4) {
			int nKey = disp.getKey();
			int npt = disp.getPointer();
			if (npt != 0) {
				// The pointer value packs x in the high 16 bits and y in the low 16.
				int nPosX = (npt >> 16), nPosY = (npt & 0xFFFF);
				int bx = (disp.decWidth - nInfoWidth) / 2;
				int by = nInfoY;
				int ey = by + nInfoHeight;
				int i, dw = 0;
				if (strOpt != null) {
					bx += nInfoWidth / 2;
					by += strInfo.length * disp.nLineH - 5;
					for (i = 0; i < strOption.length; i++) {
						dw = disp.font.stringWidth(strOption[i]) / 2;
					}
					int nc = disp.getPointerNum(nPosX, nPosY, strOption.length,
							1, bx - dw, by, 57, 19, 0, 0);
					if (nc != -1) {
						// Tapping the option that is already selected confirms it, like pressing
						// NUM5; tapping another option only moves the selection.
						if (nc == nInfoSelect) {
							nKey = MainDisp.KEY_NUM5;
						}
						nInfoSelect = (byte) nc;
					}
					by += disp.nLineH;
				} else {
					ey -= 8;
					disp.pointerMessage(nPosX, nPosY);
					if ((nInfoType & 7) == 0) {
						if (nClass != 1) {
							if (MainDisp.isInRect(new int[] { 0, by,
									disp.decWidth, ey + 20 }, nPosX, nPosY,
									1)) {
								iReturn = MCLOSE;
							}
						} else {
							// With no buttons in class 1, two screen regions scaled by px/py are
							// mapped to the soft keys, and PointerArea turns the tap into that key
							// code.
							disp.setPointerRect(
									0,
									200.0F * MainDisp.px,
									116.0F * MainDisp.py, 100.0F * MainDisp.px, 80.0F * MainDisp.py
									, MainDisp.KEY_SOFTKEY2);
							disp.setPointerRect(
									1, 
									0.0F * MainDisp.px,
									116.0F * MainDisp.py, 100.0F * MainDisp.px, 80.0F * MainDisp.py
									, MainDisp.KEY_SOFTKEY1);
							nKey = disp.PointerArea(nPosX, nPosY);
						}
					}
					by = ey - disp.nLineH - 6;
					// by and ey now bound the button row that the tap tests below check.
					ey -= 2;
					if ((nInfoType & MCLOSE) == MCLOSE) {
						if (MainDisp.isInRect(new int[] {
								disp.decWidth - (2 + 10), by, disp.decWidth,
								ey }, nPosX, nPosY, 1)) {
							iReturn = MCLOSE;
						}
					}
					if ((nInfoType & MCANCEL) == MCANCEL) {
						if (MainDisp.isInRect(new int[] { //
								disp.decWidth - 44, //
										by, //
										disp.decWidth + 0, //
										disp.decHeight }, nPosX, nPosY,
								1)) {
							iReturn = MCANCEL;
						}
					}
					if ((nInfoType & MOK) == MOK) {
						if (MainDisp.isInRect(new int[] { //
								0, //
								by, //
										50, //
										disp.decHeight }, nPosX, nPosY,
								1)) {
							iReturn = MOK;
						}
					}
				}
			}
			if (nKey != 0) {
				if (strOpt != null) {
					// Arrow keys move the selection, and when the list overflows, nOffset steps
					// forward so the selected option stays within the visible lines.
					nInfoSelect = (byte) MainDisp.runLRUD(nInfoSelect, strOpt.length,
							nKey, 6);
					disp.clearKey();
					if (disp.nMaxH > 0) {
						int lh = strOpt.length - nInfoSelect;
						if (lh > disp.nMaxH - disp.nOffset) {
							disp.nOffset++;
						}
					}
				} else {
					if (disp.nMaxH > 0) {
						// Without options, the keys scroll the text by one line within 0..nMaxH.
						disp.nOffset = MainDisp.runLRUD(disp.nOffset, disp.nMaxH, nKey,
								2);
					}
				}
				switch (nKey) {
				case MainDisp.KEY_CLEAR:
					if ((nInfoType & 7) == 0) {
						iReturn = MCLOSE;
					}
					// Cancel takes priority over close for the clear key.
					if ((nInfoType & MCANCEL) == MCANCEL) {
						iReturn = MCANCEL;
					} else if ((nInfoType & MCLOSE) == MCLOSE) {
						iReturn = MCLOSE;
					}
					break;
				case MainDisp.KEY_SOFTKEY1:
				case MainDisp.KEY_SOFTKEY3:
				case MainDisp.KEY_NUM5:
					if ((nInfoType & 7) == 0) {
						iReturn = MCLOSE;
					}
					if ((nInfoType & MOK) == MOK) {
						iReturn = MOK;
					}
					// Checked after MOK, so a type with both bits set closes with MCLOSE.
					if ((nInfoType & MCLOSE) == MCLOSE)
						iReturn = MCLOSE;
					break;
				case MainDisp.KEY_SOFTKEY2:
					// During a skippable conversation, SOFTKEY2 flags jumpDialog and returns MOK
					// whatever the type.
					if (game.isDialog) {
						game.jumpDialog = true;
						iReturn = MOK;
						break;
					}
					if ((nInfoType & 7) == 0) {
						iReturn = MCLOSE;
					}
					if ((nInfoType & MCANCEL) == MCANCEL) {
						iReturn = MCANCEL;
					} else if ((nInfoType & MCLOSE) == MCLOSE) {
						iReturn = MCLOSE;
					}
					break;

				default:
					break;
				}
			}
			// Per-frame tick: requests a redraw and advances the animation counter that draw uses
			// for blinking and frame animation.
			game.bUpdate |= 1;
			game.nGameStatus[0]++;
			disp.update();
			disp.sleep(50);
			ntt++;
			disp.nTimer++;
			if (nWait > 0 && ntt > nWait) {
				// Auto-close applies only to close-type or buttonless dialogs and reports MOK.
				if (((nInfoType & MCLOSE) == MCLOSE) || (nInfoType & 7) == 0)
					iReturn = MOK;
			}

		}
		disp.clearKey();
		idInfo = null;
		if (strOption != null) {
			iReturn |= (nInfoSelect << 8);
		}
		strInfo = null;
		B_strInfo = null;
		nName = "";
		strOption = null;
		nSetColor = 0;
		// Checks the caller's nt, not nInfoType; 0x7F is written to game.bUpdate before the final
		// update.
		if ((nt & MUPDATE) != 0) {
			game.bUpdate = 0x7F;
			disp.update();
		}

		return iReturn;
	}

	/**
	 * Each page shows nFrameHeight/nLineH - 1 lines. With a three-line frame and five text lines,
	 * d takes the values 0, 2 and 4, and the loop waits before each step; the test 3+4-1 < 5 then
	 * fails. Once a wait ends, nTempj moves to the next page's first line.
	 */
	void nBystep(String[] n_strInfo, int nheight, boolean bSound, int width,
			int InfoY, int nClass) {
		clearStepMessage();
		disp.clearKey();
		disp.clearPointer();
		nInfoHeight = (short) nheight;
		nInfoWidth = (short) width;
		nInfoY = (short) InfoY;
		B_strInfo = new String[n_strInfo.length];
		B_strInfo[0] = "";
		int d;
		for (d = 0; d < n_strInfo.length; d++)
			B_strInfo[d] = n_strInfo[d];
		// carry an unclosed '&' colour code over to the next line
		for (d = 0; d < n_strInfo.length; d++) {
			boolean have = false;
			int tem = 0;
			for (int j = 0; j < B_strInfo[d].length(); j++) {
				if (B_strInfo[d].charAt(j) == '&') {
					have = true;
					tem = j + 1;
				}
				if (have) {
					if (B_strInfo[d].charAt(j) == '*')
						have = false;
				}
			}
			// tem indexes the digit after the last '&' not followed by '*'; for example "ab&1cd"
			// makes the next line start with "&1".
			if (have && d + 1 < n_strInfo.length)
				B_strInfo[d + 1] = "&" + B_strInfo[d].charAt(tem)
						+ B_strInfo[d + 1];
		}
		d = 0;
		while (nFrameHeight / disp.nLineH + d - 1 < n_strInfo.length) {

			// Keeps the game animating until a confirm key or a tap arrives.
			while (disp.getKey() != MainDisp.KEY_SOFTKEY1 && disp.getKey() != MainDisp.KEY_SOFTKEY2
					&& disp.getKey() != MainDisp.KEY_SOFTKEY3
					&& disp.getKey() != MainDisp.KEY_NUM5
					&& disp.getPointer() == 0) {
				disp.nTimer++;
				game.nGameStatus[0]++;
				game.bUpdate |= 1;
				disp.update();
				disp.sleep(50);
			}
			if (disp.getKey() == MainDisp.KEY_SOFTKEY2) {
				// Returns without clearing the key, so setInfo keeps SOFTKEY2 and treats it as a
				// skip.
				return;
			}
			disp.clearKey();
			disp.clearPointer();
			d += nFrameHeight / disp.nLineH - 1;
			nTempj = d;
		}
		disp.clearKey();
		disp.clearPointer();
	}

	public void clearStepMessage() {
		nTempj = 0;
		nwidthc = 0;
		nwidthb = 0;
		B_strInfo = null;
	}

	/**
	 * Draws up to nMaxLine lines of B_strInfo, starting at nTempj, one character at a time. "&"
	 * followed by one digit sets the colour, and "*" resets it.
	 */
	void byStepDrawMessage(Graphics g, int px, int py, short[] idMsg,
			int nMaxLine, int nColor) {
		int by = py;
		switch (nCharType) {
		case 1:
			if (!nName.equals("")) {
				if (imgHeadType == 1) {
					disp.drawUI(g, disp.uiSTRole, disp.decWidth, by - 4, 2, -1,
							null);
					g.setColor(0xFFFFFF);
					disp.drawDString(nName, disp.decWidth - 50, by - 23, g,
							0xFFFFFF, 0, 17);
				} else {
					disp.drawUI(g, disp.uiSTRole, 0, by - 4, 3, -1, null);
					g.setColor(0xFFFFFF);
					disp.drawDString(nName, 50, by - 23, g, 0xFFFFFF, 0, 17);
				}
			}
			break;
		case 2:
			// Class 2 draws the name plate above the text and pushes the text down one line.
			if (idMsg != null && !nName.equals("")) {
				disp.drawFrame(g, idMsg, disp.decWidth / 2
						- disp.font.stringWidth(nName) / 2 - 10, by + 3, 9, -1,
						null);
				g.setColor(0xFFFFFF);
				g.drawString(nName, disp.decWidth / 2
						- disp.font.stringWidth(nName) / 2, by, 0);
				by += disp.nLineH;
			}
			break;

		}
		g.setClip(px, py, disp.decWidth, nInfoHeight);
		int nLine = B_strInfo.length;
		if (nLine > nMaxLine) {
			nLine = nMaxLine;
		}
		int iBase = 1 * nTempj;
		if (iBase < 0)
			iBase = 0;
		byte nFontColor = 0;
		for (int i = 0; i < nLine; i++) {
			// Lines past the end end the loop, so id always equals i + iBase.
			int id = (i + iBase) % B_strInfo.length;
			if (i + iBase >= B_strInfo.length) {
				break;
			}
			if (B_strInfo[id] == null) {
				break;
			}
			int nPx = 0;
			for (int j = 0; j < B_strInfo[id].length(); j++) {
				if (B_strInfo[id].charAt(j) == '&') {
					// Only the single digit after '&' is parsed; the else-if below skips that
					// digit because the character before it is '&'.
					nFontColor = (byte) Integer.parseInt(B_strInfo[id]
							.substring(j + 1, j + 2));
				} else if (B_strInfo[id].charAt(j) == '*') {
					nFontColor = 0;
				} else if (j <= 0 || B_strInfo[id].charAt(j - 1) != '&') {
					if (j == 0 && id != B_strInfo.length - 1 && nFontColor != 0) {
						// The first time a line is reached with a colour still active, the line is
						// rewritten with that code prefixed; the loop then consumes the prefix and
						// draws the original first character at index 2.
						B_strInfo[id] = "&" + nFontColor + B_strInfo[id];
					} else {
						switch (nFontColor) {
						case 1:
							g.setColor(0xFF0000);
							break;
						case 2:
							g.setColor(0x70F3FF);
							break;
						default:
							g.setColor(nColor);
							break;
						}
						// Class 2 centres each line using the width from getMaxWidth.
						if (nCharType == 2) {
							g.drawString(String.valueOf(B_strInfo[id]
									.charAt(j)), px + 1 + nPx + nInfoWidth / 2
									- disp.getMaxWidth(B_strInfo[id]) / 2, by,
									0);
						} else {
							g.drawString(String.valueOf(B_strInfo[id]
									.charAt(j)), px + 1 + nPx, by + 2, 0);
						}
						nPx += disp.font.stringWidth(B_strInfo[id].charAt(j)
								+ "");
					}
				}
			}
			by += disp.nLineH;
		}
		g.setClip(0, 0, disp.decWidth, disp.decHeight);
	}

	/**
	 * Draws strMsg from line nOff, as many lines as fit in wy, shifted right by the frame's width
	 * when idMsg is given. Lines starting with '#' are drawn in fixed highlight colours without
	 * the marker.
	 */
	void drawMessage(Graphics g, int px, int py, int wx, int wy,
			String[] strMsg, int nOff, short[] idMsg, int colorA, int colorB,
			boolean jiantou) {
		int iBaseX = 0;
		if (idMsg != null) {
			short[] clip = new short[4];
			disp.getFrameRect(0, 0, idMsg[0], clip, -1);
			disp.drawFrame(g, idMsg, px - clip[0], py - clip[1], disp.nTimer,
					-1, null);
			iBaseX += clip[2] - clip[0];
		}
		g.setClip(px, py, wx, wy);
		int by = py + 1;
		int nLines = wy / disp.nLineH;
		for (int i = 0; i < nLines; i++) {
			int id = i + nOff;
			if (id >= strMsg.length) {
				break;
			}
			if (strMsg[id].length() > 0 && strMsg[id].charAt(0) == '#') {
				by += 1;
				disp.drawDString(strMsg[id].substring(1), px + iBaseX + 1, by,
						g, 0x3D67F2, 0xCFCFCF);
				by += 1;
			} else {
				disp.drawDString(strMsg[id], iBaseX + px + 1, by, g, colorA,
						colorB, 20);
			}
			by += disp.nLineH;
		}

		g.setClip(0, 0, disp.decWidth, disp.decHeight);
		// The scroll arrows reflect disp.nOffset, not nOff.
		if (disp.nOffset > 0 && jiantou) {
			disp.drawUI(g, disp.uiMenu, disp.decWidth / 2 - 5,
					disp.decHeight - 19, 4, 2, null);
		}

		if (disp.nOffset + 1 < disp.nMaxH && jiantou) {
			disp.drawUI(g, disp.uiMenu, disp.decWidth / 2 + 4,
					disp.decHeight - 19, 4, 3, null);
		}
	}

	void draw(Graphics g) {
		int bx = (disp.decWidth - nInfoWidth) / 2;
		int by = nInfoY;
		int ey = by + nInfoHeight;
		int ex = disp.decWidth - 2;
		// 对话显示
		switch (nCharType) {
		case 0:
			disp.drawFrame(g, 0, disp.decHeight - nFrameHeight - 25,
					disp.decWidth, nFrameHeight + 25, 0x130D0D, 12, 12, 1, 8,
					0);
			drawMessage(g, bx, by - 8, nInfoWidth, nInfoHeight, strInfo,
					disp.nOffset, idInfo, 0xFFFFFF, 0, true);
			by += strInfo.length * disp.nLineH - 5;
			break;
		case 1:
		case 2:
			int wx = (disp.decWidth - 10) / 2;
			if (nCharType == 1 && idInfo != null) {
				if (imgHeadType == 1) {
					disp.drawFrame(g, idInfo, 0, disp.decHeight,
							game.nGameStatus[0] / 2, -1, null);
				} else {
					disp.drawFrame(g, idInfo, disp.decWidth, disp.decHeight,
							game.nGameStatus[0] / 2, -1, null);
				}
			}

			// The frame grows from the centre: at nDynamic 40 it starts at 0.6*wx and is 40% of
			// the screen width and frame height.
			disp.drawFrame(g, wx - nDynamic * wx / 100 + 0, by
					+ (nFrameHeight / 2 - nFrameHeight / 2 * nDynamic / 100),
					(disp.decWidth + 0) * nDynamic / 100, (nFrameHeight + 5)
							* nDynamic / 100, 0x130D0D, 12, 12, 1, 8, 0);
			if (nDynamic >= 100) {
				if (B_strInfo != null) {
					if (nCharType == 2) {
						int Row = strInfo.length;
						// Class 2 shows every line at once, while class 1 shows two lines,
						// matching the two-line pages nBystep steps through.
						byStepDrawMessage(g, bx, by + 5, idInfo, Row, 0xFFFFFF);
					} else {
						byStepDrawMessage(g, bx, by + 4, idInfo, 2, 0xFFFFFF);
					}
				}
			}
			ex -= 5;
			ey += 2;
			break;
		case 3:
			disp.Rms.fontLine(
					g,
					disp.decWidth / 2 - disp.font.stringWidth(strInfo[0]) / 2
							- 8 + 0,
					disp.decHeight - disp.decHeight / 4,
					disp.decWidth / 2 + disp.font.stringWidth(strInfo[0]) / 2
							+ 8 + 0);
			// The banner text appears only while fontDyna is 0, which setInfo sets for class 3.
			if (disp.Rms.fontDyna == 0) {
				g.setColor(0xFFFFFF);
				g.drawString(strInfo[0], (disp.decWidth / 2 - disp.font
						.stringWidth(strInfo[0]) / 2), (disp.decHeight - disp.decHeight / 6), 0);

			}

			break;
		case 4:
			g.setColor(0x000000);
			g.fillRect(0, 0, disp.decWidth, disp.decHeight);
			// Credits start at the bottom edge and rise by MoveStr pixels; at most 30 lines are
			// drawn.
			int by2 = disp.decHeight;
			for (int i = 0; i < 30; i++) {
				if (i >= strInfo.length) {
					break;
				}
				disp.drawDString(strInfo[i], 12, by2 - MoveStr, g, 0xFFFFFF,
						0x000000, 20);
				by2 += disp.nLineH;
			}
			MoveStr++;
			break;
		case 5:
			g.setColor(0x000000);
			g.fillRect(0, 0, disp.decWidth, disp.decHeight);
			disp.drawFrame(g, disp.nObjPos[game.nObjItem[1][1]][0],
					disp.decWidth / 2, disp.decHeight / 2,
					game.nGameStatus[0] / 2, -1, null);
			by2 = disp.decHeight;
			g.setClip(0, disp.decHeight / 3 * 2, disp.decWidth,
					disp.decHeight / 2);
			for (int i = 0; i < 30; i++) {
				if (i >= strInfo.length) {
					break;
				}
				disp.drawDString(strInfo[i], 12, by2 - MoveStr, g, 0xFFFFFF,
						0x000000, 20);
				by2 += disp.nLineH;
			}
			MoveStr++;
			break;
		case 6:
			g.setColor(0x000000);
			g.fillRect(0, 0, disp.decWidth, disp.decHeight);
			// The sign of nSetColor picks the base colour passed to disp.setColor along with the
			// fade value; lines are centred and spaced 20 pixels apart around mid-screen.
			if (nSetColor < 0)
				disp.setColor(g, 0xFFFFFF, nSetColor);
			else
				disp.setColor(g, 0, nSetColor);
			for (int s = 0; s < strInfo.length; s++)
				g.drawString(strInfo[s], disp.decWidth / 2
						- disp.font.stringWidth(strInfo[s]) / 2, disp.decHeight
						/ 2 - strInfo.length * 10 + s * 20, 0);
			// A negative ey stops the option loop before it draws anything whenever by is
			// non-negative.
			ey = -20;
			break;
		}

		g.setClip(bx, by, nInfoWidth, nInfoHeight);
		if (strOption != null) {
			bx += nInfoWidth / 2;
			int i = 0, dw = 0;
			for (i = 0; i < strOption.length; by += disp.nLineH, i++) {
				if (by >= ey)
					break;
				dw = disp.font.stringWidth(strOption[i]) / 2;
				disp.drawDString(strOption[i], bx - dw, by, g, 0x5A362C,
						0xD09568, 20);
				if (i == nInfoSelect)
					disp.drawUI(g, disp.uiMenu, bx - dw - 12, by
							+ disp.nLineH / 2, 4, 1, null);
			}
		}
		g.setClip(0, 0, disp.decWidth, disp.decHeight);
		if ((nInfoType & 7) == 0 && nCharType < 3) {
			// ddx cycles 1, 2, 3, changing every two ticks, making the prompt icon bob.
			int ddx = (game.nGameStatus[0] / 2) % 3 + 1;
			if (nCharType == 1) {
				disp.drawUI(g, disp.uiMenu, 15, ey - 1 - 14 + ddx, 10, 0, null);
				disp.drawUI(g, disp.uiMenu, 15, ey - 1 - 14 + ddx, 10, 1, null);
				GameUI.drawCommand(g, "", "跳过",
						(disp.decWidth - nInfoWidth) / 2, disp.decHeight - 2,
						0xFFFFFF);
			} else {
				disp.drawUI(g, disp.uiMenu, ex - 12, ey - 1 - 10 + ddx, 10, 0,
						null);
				disp.drawUI(g, disp.uiMenu, ex - 12, ey - 1 - 10 + ddx, 10, 1,
						null);
			}
		}
		if ((nInfoType & MCANCEL) == MCANCEL && nCharType != 3) {
			GameUI.drawCommand(g, "", "否", (disp.decWidth - nInfoWidth)
					/ 2, disp.nLineH + by - 2, 0xFFFFFF);
		}
		if ((nInfoType & MOK) == MOK && nCharType != 3) {
			GameUI.drawCommand(g, "是", "", (disp.decWidth - nInfoWidth) / 2,
					disp.nLineH + by - 2, 0xFFFFFF);
		}
	}

	/******* Fin逐渐明暗 *****/
	void Fin_setColor() {
		// Ramps nSetColor from 0 to 255 over the first second, holds it through the second, then
		// drops from 0 to -255 over the third; at 2500 ms it is -127.
		if (System.currentTimeMillis() - game.startTime < 1000) {
			nSetColor = (int) ((System.currentTimeMillis() - game.startTime)
					* 255L / 1000L);
		} else if (System.currentTimeMillis() - game.startTime > 2000) {
			nSetColor = -(int) ((System.currentTimeMillis() - game.startTime - 2000)
					* 255L / 1000L);
		}
	}
}

/*
 * Draws and drives the player status screen: two panels of name, level progress, HP and MP bars,
 * base attributes and derived percentages, plus a four-slot attribute-point allocator with a
 * scrolling description. drawUI reads every position from numbered frames of disp.uiSTStatus and
 * every value from game.player. doKey turns touches into key codes and then edits those same
 * player fields. nUILayer picks the mode: in 0, left and right switch screens; in 1, nGoodsSelY
 * moves over the four attributes, points are spent, and a paid reset is offered. Each spent point
 * is also counted in nAddStatusPoint, so the reset can undo exactly what was added.
 */
package yc;

import sevn.android.api.lcdui.Graphics;

public class NpcStatus extends GameUI {
	
	/**
	 * Pixel offset the description text is shifted up by; it grows while scrolling and returns to
	 * 0 on wrap, on exit, or when the selection or layer changes.
	 */
	short MoveStr = 0;
	/**
	 * Frame counter that paces MoveStr; see the scrolling step in drawUI.
	 */
	short MoveTime = 0;
	/**
	 * Wrapped lines of the selected description, rebuilt on every layer-1 draw.
	 */
	String[] StatusInfo = { "" };
	/**
	 * One description per attribute slot, indexed by nGoodsSelY, so the source text needs at least
	 * four newline-separated entries.
	 */
	protected String[] PointInfo;

	public NpcStatus(Games g) {
		super(g);
		disp = g.disp;
		PointInfo = MainDisp.splitString(disp.strGameData[17], '\n');
	}

	@Override
	void drawUI(Graphics g, int ns) {
		drawRole(g, nDrawClass, 0);
		byte xdown = 2;
		byte ydown = 0;
		int wxy, tpx2;
		// Each Fin_getFrame call gives a point for one numbered frame, with np[0] and np[1] used
		// as x and y; frames 2 and 3 give the top-left and the bottom of the upper panel.
		short[] np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 2);
		short tpx = np[0];
		short tpy = np[1];
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 3);// 3
		// The panel is centred by mirroring its left edge: with tpx = 20 on a 240-wide screen it
		// is 200 wide, and its height runs down to frame 3's y.
		disp.drawFrame(g, tpx, tpy, MainDisp.decWidth - tpx * 2, np[1] - tpy, 0xffe9bd,
				16, 16, 1, 5, 3);
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 4);
		tpx = np[0];
		tpy = np[1];
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 5);// 5
		disp.drawFrame(g, tpx, tpy, MainDisp.decWidth - tpx * 2, np[1] - tpy, 0xffe9bd,
				16, 16, 1, 5, 3);
		// ///////////////////////////////WX\姓名/////////////////////////
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 6);// 6
		// Kept so the attribute-point row can put its extra icons in the same column as this name
		// row.
		tpx2 = np[0];
		disp.drawUI(g, disp.uiSTRole, np[0] + 5, np[1] + ydown, 16, 0, null);
		drawAttribute(g, np[0] + 37, np[1] + xdown,
				game.player.nShortData[25] + "", 6);
		// ///////////////////////////////zhiye_dengji/////////////////////////
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 9);// 9
		disp.drawUI(g, disp.uiSTRole, np[0] + 5, np[1] + ydown, 16, 1, null);
		// Experience progress as a whole percentage of the level: 30 of 120 gives 30*100/120 =
		// 25%.
		drawAttribute(g, np[0] + 37, np[1] + xdown,
				(game.player.nLevelExp[0] * 100 / game.player.nLevelExp[1])
						+ "%", 6);
		// ///////////////////////////////hp/////////////////////////
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 7);// 7
		disp.drawUI(g, disp.uiSTRole, np[0] + 5, np[1] + ydown, 16, 2, null);
		// The stored current value is clamped to its maximum, so the bar and the text show at
		// most max/max.
		if (game.player.nIntData[0] > game.player.nIntData[1])
			game.player.nIntData[0] = game.player.nIntData[1];
		// The fill is scaled to 35 pixels inside the 36-wide outline, rounding down: 40 of 100 HP
		// gives 40*35/100 = 14 pixels.
		wxy = game.player.nIntData[0] * 35 / game.player.nIntData[1];
		g.setColor(0);
		g.drawRect(np[0] + 17, np[1] + 2, 36, 4);
		g.setColor(0xff0000);
		g.fillRect(np[0] + 18, np[1] + 3, wxy, 3);
		drawAttribute(g, np[0] + 55, np[1] + xdown, game.player.nIntData[0]
				+ "/" + game.player.nIntData[1], 6);
		// ///////////////////////////////mp/////////////////////////
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 8);// 8
		disp.drawUI(g, disp.uiSTRole, np[0] + 5, np[1] + ydown, 16, 3, null);
		// The same clamp and 35-pixel scaling as the HP bar, for current MP nShortData[4] against
		// its maximum nShortData[6].
		if (game.player.nShortData[4] > game.player.nShortData[6])
			game.player.nShortData[4] = game.player.nShortData[6];
		wxy = game.player.nShortData[4] * 35 / game.player.nShortData[6];
		g.setColor(0);
		g.drawRect(np[0] + 17, np[1] + 2, 36, 4);
		g.setColor(0xff);
		g.fillRect(np[0] + 18, np[1] + 3, wxy, 3);
		drawAttribute(g, np[0] + 55, np[1] + xdown, game.player.nShortData[4]
				+ "/" + game.player.nShortData[6], 6);
		// Backing icon 12 goes behind each of the twelve rows at frames 19 to 30; it is drawn
		// first so the rows' icons and text sit on top.
		for (int i = 0; i < 12; i++) {
			np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
					MainDisp.decHeight / 2, nDrawClass, i + 19);// 19-30
			disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 12, null);
		}
		// ///////////////////////////////GJ/////////////////////////
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 10);// 10
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 4, null);
		drawAttribute(g, np[0] + 25, np[1] + xdown, game.player.nShortData[7]
				+ "", 6);
		// ///////////////////////////////FY/////////////////////////
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 11);// 11
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 5, null);
		drawAttribute(g, np[0] + 25, np[1] + xdown, game.player.nShortData[8]
				+ "", 6);
		// ///////////////////////////////MF/////////////////////////
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 12);// 12
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 6, null);
		drawAttribute(g, np[0] + 25, np[1] + xdown, game.player.nShortData[9]
				+ "", 6);
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 13);// 13
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 7, null);
		// While addIntTime is positive, the shown value includes a bonus of ten per level of
		// nSkill[26]; the same bonus feeds the critical row below.
		drawAttribute(
				g,
				np[0] + 25,
				np[1] + xdown,
				(game.player.nShortData[24] + (game.player.addIntTime > 0 ? game.player.nSkill[26][1] * 10
						: 0))
						+ "", 6);
		// ///////////////////////////////HP/////////////////////////
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 19);// 19
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 8, null);
		// Frame 19 shows nShortData[21] plus twice nShortData[7]: values of 5 and 10 give 25.
		drawAttribute(
				g,
				np[0] + 25,
				np[1] + xdown,
				(game.player.nShortData[21] + game.player.nShortData[7] * 2)
						+ "", 14);
		// ///////////////////////////////MP/////////////////////////
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 20);// 20
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 9, null);
		// The sum of three fields is raised by 5 percent per level of nSkill[16]: a sum of 40 at
		// level 2 gives 40*110/100 = 44.
		drawAttribute(g, np[0] + 25, np[1] + xdown, (game.player.nShortData[12]
				+ game.player.nShortData[8] + game.player.nShortData[9])
				* (100 + game.player.nSkill[16][1] * 5) / 100 + "", 14);
		// ///////////////////////////////MAX HP/////////////////////////
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 21);
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 2, null);
		drawAttribute(g, np[0] + 25, np[1] + xdown,
				game.player.nIntData[1] + "", 14);// 21
		// ///////////////////////////////MAX MP/////////////////////////
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 22);
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 3, null);
		drawAttribute(g, np[0] + 25, np[1] + xdown,
				game.player.nShortData[6] + "", 14);// 22
		// ///////////////////////////////BJ/////////////////////////
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 23);
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 10, null);
		// ac is an equipment bonus from nFurnishment[0][4]. Its remainder mod 5 picks which of
		// five percentage rows gets it (3 here, then 4, 0, 1 and 2 below), and a value of 0 gives
		// none. A value of 8 has remainder 3 and adds (8/5+1)*5 = 10 to this row.
		int ac = 0;
		if (game.player.nFurnishment[0][4] % 5 == 3
				&& game.player.nFurnishment[0][4] > 0)
			ac = (game.player.nFurnishment[0][4] / 5 + 1) * 5;
		// Critical percent adds one point per 14 of the buffed nShortData[24] and one per 28 of
		// nShortData[8]: values of 70 and 56 give 5 + 2 before the flat bonuses.
		drawAttribute(
				g,
				np[0] + 25,
				np[1] + xdown,
				(((game.player.nShortData[24]
						+ (game.player.addIntTime > 0 ? game.player.nSkill[26][1] * 10
								: 0)) / 14
						+ game.player.nShortData[8] / 28 + game.player.Critical
						+ game.player.nEspecial[0] + ac + game.player.nSkill[6][1])
						+ "%" ), 14);// 23
		// ///////////////////////////////MBJ/////////////////////////
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 24);
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 16, null);
		drawAttribute(g, np[0] + 25, np[1] + xdown, game.player.nSkill[24][1]
				+ 85 + "%", 14);
		// ///////////////////////////////MFJS/////////////////////////
		ac = 0;
		if (game.player.nFurnishment[0][4] % 5 == 4
				&& game.player.nFurnishment[0][4] > 0)
			ac = (game.player.nFurnishment[0][4] / 5 + 1) * 5;
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 25);
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 11, null);
		drawAttribute(g, np[0] + 25, np[1] + xdown,
				game.player.nEspecial[1] + ac + game.player.nShortData[8] / 28
						+ game.player.nSkill[7][1] + "%", 14);
		// ///////////////////////////////MBS/////////////////////////
		ac = 0;
		// For remainder 0 there is no +1, so a value of 10 gives (10/5)*5 = 10, the same bonus
		// that a value of 9 gives the remainder-4 row.
		if (game.player.nFurnishment[0][4] % 5 == 0
				&& game.player.nFurnishment[0][4] > 0)
			ac = (game.player.nFurnishment[0][4] / 5) * 5;
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 26);
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 24, null);
		drawAttribute(
				g,
				np[0] + 25,
				np[1] + xdown,
				(game.player.nEspecial[5]
						+ ac
						+ (game.player.addIntTime > 0 ? game.player.nSkill[26][1] * 5
								: 0)) + "%", 14);
		ac = 0;
		if (game.player.nFurnishment[0][4] % 5 == 1
				&& game.player.nFurnishment[0][4] > 0)
			ac = (game.player.nFurnishment[0][4] / 5 + 1) * 5;
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 27);
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 15, null);
		drawAttribute(g, np[0] + 25, np[1] + xdown,
				game.player.nEspecial[4] + ac + game.player.nSkill[24][1] * 3
						+ "%", 14);
		// ///////////////////////////////BR/////////////////////////
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 28);
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 17, null);
		drawAttribute(g, np[0] + 25, np[1] + xdown, game.player.nEspecial[2]
				+ game.player.nSkill[17][1] + "%", 14);
		// ///////////////////////////////NZ/////////////////////////
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 29);
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 18, null);
		ac = 0;
		if (game.player.nFurnishment[0][4] % 5 == 2
				&& game.player.nFurnishment[0][4] > 0)
			ac = (game.player.nFurnishment[0][4] / 5 + 1) * 5;
		drawAttribute(g, np[0] + 25, np[1] + xdown,
				game.player.nEspecial[3] + game.player.nSkill[25][1] + ac + "%",
				14);
		// ///////////////////////////////ATTR_POINT/////////////////////////
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 14);// 14
		// Two icons are stacked on frame 14 to form the attribute-point label.
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 19, null);
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 20, null);
		drawAttribute(g, np[0] + 25, np[1] + xdown,
				game.player.nStatusPoint + "", 6);
		disp.drawUI(g, disp.uiSTRole, tpx2 + 5, np[1], 16, 22, null);
		disp.drawUI(g, disp.uiSTRole, tpx2 + 5, np[1], 16, 23, null);
		// Frames 15 to 18 hold the four plus buttons; icon 13 shows while free points remain, and
		// icon 14 once the pool is empty.
		for (int i = 0; i < 4; i++) {
			np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
					MainDisp.decHeight / 2, nDrawClass, i + 15);
			if (game.player.nStatusPoint > 0) {
				disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 13, null);
			} else {
				disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 14, null);
			}
		}
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, nGoodsSelY + 15);
		int pointerX = np[0];
		int pointerY = np[1];
		if (pointerX != -1 && pointerY != -1 && nUILayer == 1) {
			// The offset cycles 1, 2, 3 with every two steps of game.nGameStatus[0], so the
			// pointer bobs diagonally. It is drawn only in layer 1, and only when neither
			// coordinate is -1.
			int ddx = (game.nGameStatus[0] / 2) % 3 + 1;
			disp.drawUI(g, disp.uiSTRole, pointerX + ddx, pointerY + ddx, 5, 2,
					null);
		}
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 31);
		tpx = np[0];
		tpy = np[1];

		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 32);

		// Frames 31 and 32 bound the description box, and the clip keeps scrolled lines from
		// drawing outside it.
		g.setClip(tpx + 2, tpy + 2, np[0] - tpx - 4, np[1] - tpy - 2);
		if (nUILayer == 1) {
			// Text is wrapped to the box width less 10 pixels; only layer 1 shows a description.
			StatusInfo = disp.splitString(PointInfo[nGoodsSelY], np[0] - tpx - 10,
					false, 0, true);
			int nLines;
			// The loop bound is the box height in pixels, but the loop stops as soon as the
			// wrapped lines run out.
			nLines = np[1] - tpy;
			// The start offset centres two lines in the box: a height of 40 and a line height of
			// 14 give (40-28)/2+2 = 8.
			int by2 = (np[1] - tpy - disp.nLineH * 2) / 2 + 2;
			for (int i = 0; i < nLines; i++) {
				if (i >= StatusInfo.length)
					break;
				MainDisp.drawDString(StatusInfo[i], MainDisp.decWidth / 2
						- (np[0] - tpx) / 2 + 5 + 1, tpy + by2 - MoveStr, g,
						0x5a362c, 0xD09568, 20);
				by2 += disp.nLineH;
			}
			// scroll descriptions longer than two lines
			if (StatusInfo.length > 2 && nSelDetailed == 0) {
				// MoveTime first pauses for nLineH frames. MoveStr then climbs one pixel per frame
				// for nLineH frames, moving the text up one line, and at 2*nLineH+1 the count
				// restarts. With nLineH 14 and four lines, MoveStr passes 28 in the third cycle,
				// both reset, and the text returns to the top.
				MoveTime++;
				if (MoveTime > disp.nLineH) {
					if (MoveTime <= disp.nLineH * 2) {
						MoveStr++;
					} else {
						MoveTime = 0;
					}
				}
				if (MoveStr > (StatusInfo.length - 2) * disp.nLineH) {
					MoveTime = 0;
					MoveStr = 0;
				}
			}
		}
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 1);
		drawButton(g, MainDisp.decWidth - np[0] - 5, np[1] + 5, 3);
		// drawUI clears game.bUpdate after painting, and doKey sets its lowest bit after handling
		// a key.
		game.bUpdate = 0;
	}

	/**
	 * type is not used; every value is drawn with the same drawString arguments.
	 */
	void drawAttribute(Graphics g, int px, int py, String nValue, int type) {
		game.disp.drawString(g, px, py, nValue, false, null, 14, 5);
	}

	void doKey(int nKey, int ns, int nPoint) {
		int px, py;
		short[] np;
		// Touches are translated only while StatusGuide is false; key presses are handled in both
		// cases.
		if (!game.player.StatusGuide) {
			disp.ClearPointerRect();
			if (nPoint != 0) {
				// touch position is packed as (x << 16) | y
				px = nPoint >> 16;
				py = nPoint & 0xffff;
				disp.clearPointer();
				// Rects 0 and 1 map the two softkey areas, scaled by MainDisp.px and py; the key
				// they yield may be replaced below.
				disp.setPointerRect(0, 70 * MainDisp.px, 150 * MainDisp.py,
						50 * MainDisp.px, 50 * MainDisp.py, MainDisp.KEY_SOFTKEY1);
				disp.setPointerRect(1, 210 * MainDisp.px, 150 * MainDisp.py,
						50 * MainDisp.px, 50 * MainDisp.py, MainDisp.KEY_SOFTKEY2);
				nKey = disp.PointerArea(px, py);
				PointBar(px, py);
				// In layer 0, a tap over the large central area becomes SOFTKEY1, which the switch
				// treats as entering layer 1.
				if (nUILayer == 0) {
					disp.setPointerRect(2, 73 * MainDisp.px, 0 * MainDisp.py,
							176 * MainDisp.px, 180 * MainDisp.py, MainDisp.KEY_SOFTKEY1);
					nKey = disp.PointerArea(px, py);
				} else {
					boolean hKey = false;
					np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
							MainDisp.decHeight / 2, nDrawClass, 15);
					// Hit test over four 22x22 cells in one row, anchored at frame 15 shifted by
					// (-7, -10), where -1 means no hit. Tapping the already selected cell becomes
					// KEY_NUM5 and spends a point; tapping another cell only moves the selection.
					int nc = disp.getPointerNum(px, py, 4, 1, np[0] - 7, np[1] - 10,
							22, 22, 0, 0);
					if (nc != -1) {
						if (nc == nGoodsSelY) {
							nKey = MainDisp.KEY_NUM5;
						}
						nGoodsSelY = (short) nc;
						hKey = true;
					}
					// Only when no cell was hit does the small rect at (85, 75) map to KEY_NUM0,
					// the reset.
					if (!hKey) {
						disp.setPointerRect(2, 85 * MainDisp.px, 75
								* MainDisp.py, 50 * MainDisp.px, 20 * MainDisp.py, MainDisp.KEY_NUM0);
						nKey = disp.PointerArea(px, py);
					}
				}
			}
		}
		switch (nKey) {
		// In layer 1 the scroll and the selection are reset first. The screen then exits and
		// returns early, skipping nDrawClass and the update flag at the end.
		case MainDisp.KEY_SOFTKEY2:
			if (nUILayer == 1) {
				MoveStr = 0;
				MoveTime = 0;
				nGoodsSelY = 0;
			}
			game.inUI = false;
			ExitGameUI();
			disp.clearKey();
			return;
		case MainDisp.KEY_UP_ARROW:
		case MainDisp.KEY_DOWN_ARROW:
		case MainDisp.KEY_LEFT_ARROW:
		case MainDisp.KEY_RIGHT_ARROW:
		case MainDisp.KEY_NUM2:
		case MainDisp.KEY_NUM4:
		case MainDisp.KEY_NUM6:
		case MainDisp.KEY_NUM8:
			// In layer 0, left and right switch to a neighbouring screen and down enters the
			// attribute list; up does nothing here.
			if (nUILayer == 0) {
				if (nKey == MainDisp.KEY_RIGHT_ARROW || nKey == MainDisp.KEY_LEFT_ARROW
						|| nKey == MainDisp.KEY_NUM4 || nKey == MainDisp.KEY_NUM6)
					InterfaceSwitch(nKey, 0);
				if (nKey == MainDisp.KEY_DOWN_ARROW || nKey == MainDisp.KEY_NUM8) {
					MoveStr = 0;
					MoveTime = 0;
					nUILayer = 1;
				}
			} else {
				// Every move restarts the description scroll, so the new text starts at the top.
				MoveStr = 0;
				MoveTime = 0;
				nGoodsSelY = (byte) MainDisp.runLRUD(nGoodsSelY, 4, nKey, 2);
			}
			disp.clearKey();
			break;
		case MainDisp.KEY_NUM0:
			if (nUILayer != 0) {
				// The reset needs confirmation and 10000 money, and takes back exactly the points
				// recorded in nAddStatusPoint.
				if (Dialog.getInstance(game).ask("是否花费10000金重置属性点数？", 0)) {
					if (game.player.nMoney >= 10000) {
						game.player.nMoney -= 10000;
						int Val = 0;
						int a = 0;
						for (a = 0; a < game.player.nAddStatusPoint.length; a++) {
							// Each slot undoes its matching allocation from the NUM5 branch, and
							// slots 2 and 3 also remove 5 per point from the bar maxima
							// nIntData[1] and nShortData[6]. With {3,0,2,1}, 6 points return to
							// the pool, the HP maximum drops by 10 and the MP maximum by 5. drawUI
							// clamps current HP and MP to the lower maxima on the next draw.
							switch (a) {
							case 0:
								game.player.nShortData[7] -= game.player.nAddStatusPoint[a];
								break;
							case 1:
								game.player.nShortData[8] -= game.player.nAddStatusPoint[a];
								break;
							case 2:
								game.player.nShortData[9] -= game.player.nAddStatusPoint[a];
								game.player.nIntData[1] -= game.player.nAddStatusPoint[a] * 5;
								break;
							case 3:
								game.player.nShortData[24] -= game.player.nAddStatusPoint[a];
								game.player.nShortData[6] -= game.player.nAddStatusPoint[a] * 5;
								break;
							}
							Val += game.player.nAddStatusPoint[a];
						}
						game.player.nStatusPoint += Val;
						// The counters are zeroed, so a second reset returns nothing more.
						for (a = 0; a < game.player.nAddStatusPoint.length; a++) {
							game.player.nAddStatusPoint[a] = 0;
						}
						Dialog.getInstance(game).alert("属性点已全部归还，请重新分配属性", null,
								2);
					} else {
						Dialog.getInstance(game).alert("金钱不足", null,
								2);
					}
				}
			}
			disp.clearKey();
			break;
		case MainDisp.KEY_NUM5:
		case MainDisp.KEY_SOFTKEY1:
		case MainDisp.KEY_SOFTKEY3:
			// In layer 0, confirm enters the list. In layer 1, it spends one free point on the
			// selected slot and records it in nAddStatusPoint for the reset; slots 2 and 3 also
			// raise the HP or MP maximum by 5. With no free points, nothing happens.
			if (nUILayer == 0) {
				MoveStr = 0;
				MoveTime = 0;
				nUILayer = 1;
			} else {
				if (game.player.nStatusPoint > 0) {
					switch (nGoodsSelY) {
					case 0:
						game.player.nShortData[7]++;
						game.player.nAddStatusPoint[0]++;
						game.player.nStatusPoint--;
						break;
					case 1:
						game.player.nShortData[8]++;
						game.player.nAddStatusPoint[1]++;
						game.player.nStatusPoint--;
						break;
					case 2:
						game.player.nShortData[9]++;
						game.player.nAddStatusPoint[2]++;
						game.player.nStatusPoint--;
						game.player.nIntData[1] += 5;
						break;
					case 3:
						game.player.nShortData[24]++;
						game.player.nAddStatusPoint[3]++;
						game.player.nStatusPoint--;
						game.player.nShortData[6] += 5;
						break;

					}

				}

			}
			disp.clearKey();
			break;
		}
		// Reached for every key except SOFTKEY2: it resets nDrawClass and sets the lowest bit of
		// bUpdate.
		nDrawClass = 0;
		game.bUpdate |= 1;
	}
}

/*
 * Draws and drives a skill-tree screen of 27 nodes whose positions come from frames of
 * disp.uiSTStatus and whose data rows come from disp.nSkillData. doKey changes the state and
 * drawUI renders it: nUILayer 0 is the tab row and 1 is the tree, and nSelDetailed picks the tree
 * (0), the shortcut-slot picker (1), the description popup (2) or the action menu (3). A touch is
 * first turned into a key code, and then one key switch acts on it. Confirming a node builds
 * Button through checkButtonType, and doSelect dispatches on the chosen entry to raise the level,
 * open the slot picker or show the description.
 */
package yc;

import sevn.android.api.lcdui.Graphics;

public class NpcSkill extends GameUI{

	/**
	 * First visible line of the description popup; doSelect case 8 sets it to 0 and doKey bounds
	 * it with runLRUD.
	 */
	int nOffset;
	/**
	 * Upward pixel offset of the selected skill's wrapped text; drawUI advances it and every
	 * navigation resets it to 0.
	 */
	short MoveStr = 0x0000;
	/**
	 * Frame counter that paces MoveStr so that scrolling and pauses alternate.
	 */
	short MoveTime = 0x0000;
	/**
	 * Wrapped lines of the current description, rebuilt on each frame while nUILayer is 1.
	 */
	String[] SkillInfo = {""};
	public NpcSkill(Games g) {
		super(g);
		// Caches the display so that every drawing and hit-test call can use disp.
		disp = g.disp;
		nGoodsSel		= 0x0000;
	}

	@Override
	void drawUI(Graphics g, int ns) {
		drawRole(g,nDrawClass,0);
		int offY = 0;
		// Frames 2 and 3 give the tree panel's top-left and bottom-right corners, frame i + 4
		// gives the centre of node i, frames 31 and 32 bound the description box, and frame 1
		// places the close button.
		short[] pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 2);
		short tpx		= pos[0];	
		short tpy		= pos[1];
		pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 3);
		short tpx1	    = pos[0];
		short tpy1		= pos[1];
		// The panel width is the screen width minus twice the left margin, so the panel sits
		// centred horizontally.
		disp.drawFrame(g, tpx, tpy, MainDisp.decWidth - tpx * 2, pos[1] - tpy, 0xFFE9BD, 16, 16, 1, 5, 3);
		// Clipping to the panel's inside keeps the lines and icons from overdrawing its border.
		g.setClip(tpx + 4, tpy + 4+offY, pos[0] - tpx - 7, pos[1] - tpy - 8-offY);
		String[] strTxt = {""};
		// Read before pos is reused so that the cursor can be drawn over the selected node later.
		pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, nGoodsSel + 4);
		int pointerX = pos[0];int pointerY = pos[1];
		// connecting lines between linked skill nodes
		for (int i = 0x0000; i < 27; i++) {
			pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, i + 4);
			short tpx_		= pos[0];
			short tpy_		= pos[1];
			// Field 5 holds "a/b": a line always goes to node a, and one goes to node b only if b
			// is nonzero; for example "3/7" draws two lines and "3/0" draws one. strTxt is
			// replaced by the split array and refilled on the next pass.
			game.disp.vecGetSetData(disp.nSkillData, i, 5, 0, strTxt, false);
			if ( !strTxt[0x0000].equals("") ) {
				g.setColor(0x000000);
				strTxt = game.disp.splitString(strTxt[0x0000], '/');
				pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, Integer.parseInt(strTxt[0x0000]) + 4);
				g.drawLine(tpx_, tpy_, pos[0x0000], pos[0x0001]);
				if (Integer.parseInt(strTxt[0x0001]) != 0) {
					pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, Integer.parseInt(strTxt[0x0001]) + 4);
					g.drawLine(tpx_, tpy_, pos[0x0000], pos[0x0001]);
				}
			}
		}
		// Icons are drawn in a second pass so that they cover the ends of all the lines drawn
		// above.
		for (int i = 0x0000; i < 27; i++) {
			pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, i + 4);
			short tpx_		= pos[0];
			short tpy_		= pos[1];
			// Built from the panel corners and inset by 3–4 pixels, like the earlier setClip.
			short[] clip	= new short[]{(short) (tpx + 4), (short) (tpy + 4+offY), (short) (tpx1 - 3), (short) (tpy1 - 4 )};
			// Sprite 0x1D is the empty slot background, and skill icon i is drawn on top of it;
			// the shortcut picker uses the same pair.
			disp.drawUI(g, disp.uiSTRole, tpx_, tpy_,8, 0x001D, clip);
			disp.drawUI(g, disp.uiSTRole, tpx_, tpy_,8, i, clip);
			// Shows the node's current level, nSkill[i][1], 8 pixels up and left of its centre.
			drawAttribute(g, tpx_ - 8, tpy_ - 8, "" + (int)game.player.nSkill[i][0x0001], clip);
		}
		
		disp.drawUI(g, disp.uiSTRole, MainDisp.decWidth/2 + 15, tpy1 - disp.font.getHeight() + 0x0000, 16, 0x0015, null);
		
		// Unspent points (nSkillValue) go just right of the label text, shifted by that text's
		// measured width.
		game.disp.drawString(g, MainDisp.decWidth/2 + 15 + disp.font.stringWidth("天赋:") , tpy1 - disp.font.getHeight() + 0x0000 +1, "" + (int)game.player.nSkillValue, false, null, 14, 0x0005);
		
		disp.drawUI(g, disp.uiSTRole, tpx + 15, tpy1 - disp.font.getHeight() - 1, 16, 0x0016, null);
		disp.drawUI(g, disp.uiSTRole, tpx + 15, tpy1 - disp.font.getHeight() - 1, 16, 0x0017, null);

		pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 31);
		short tpx2		= pos[0];short tpy2		= pos[1];
		pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 32);
		// The description box is redrawn and re-clipped between frames 31 and 32.
		disp.drawFrame(g, tpx2, tpy2, MainDisp.decWidth - tpx2 * 2, pos[1] - tpy2, 0xE7DFB5, 16, 16, 1, 5, 3);
		g.setClip(tpx2 + 2, tpy2 + 2, pos[0] - tpx2 - 4, pos[1] - tpy2 - 8);
		String prefix = "";
		// Skill name from field 0, a full-width colon, then the short text from field 11.
		String s = prefix + getSkillName(nGoodsSel) + "：";
		game.disp.vecGetSetData(disp.nSkillData, nGoodsSel, 11, 0, strTxt, false);
		s += strTxt[0x0000];
		short d = (short) disp.font.stringWidth(s);
		
		if (nUILayer == 0x0001) {
    			SkillInfo =  disp.splitString(s, pos[0] - tpx2 - 10, false, 0, true);
    			int linesHeight = pos[1] - tpy2;
    			// Starting offset that centres a two-line window; for example a height of 50 with
    			// nLineH 16 gives (50 − 32) / 2 + 2 = 11. The loop stops at the last wrapped line.
    			int lines = (pos[1] - tpy2 - 2 * disp.nLineH ) / 2 + 2;
    			for (int i = 0; i < linesHeight ; i++) {
    				if (i < SkillInfo.length) {
    					MainDisp.drawDString(SkillInfo[i], MainDisp.decWidth/2 - (pos[0] - tpx2) / 2 + 5 + 1, tpy2 + lines- MoveStr, g, 0x5A362C, 0xD09568, 20);
    					lines += disp.nLineH;
    				} else break;
    			}
    			
			// scroll the description when it is longer than two lines
			if (SkillInfo.length > 2 && nSelDetailed == 0x0000) {
        			// For the first nLineH frames nothing moves, for the next nLineH frames
        			// MoveStr grows by one pixel per frame (one line), and then the counter
        			// restarts. With nLineH 16, frames 1–16 pause, frames 17–32 scroll and frame
        			// 33 resets it. Scrolling only runs with no popup open.
        			MoveTime ++;
        			if (MoveTime > disp.nLineH) {
            			if (MoveTime <= 2 * disp.nLineH) {
                			MoveStr ++;
            			} else {
                			MoveTime = 0;
            			}
        			}
        			// Once more than all but two lines have passed, the text wraps back to the
        			// top; for example with 5 lines and nLineH 16 this happens when MoveStr
        			// exceeds 48.
        			if (MoveStr > (SkillInfo.length - 2) * disp.nLineH) {
        				MoveTime = 0;
        				MoveStr = 0;
        			}
    			} 
		}

		
		if (pointerX != -1 && pointerY != -1 && nUILayer == 0x0001) {
			int ddx = 0x0001;
			// nGameStatus[0] / 2 % 3 makes the cursor bob between offsets 1 and 3, and it stays
			// still while a popup is open.
			if (nSelDetailed == 0x0000) ddx += game.nGameStatus[0x0000] / 2  % 3;
			disp.drawUI(g, disp.uiSTRole, pointerX + ddx, pointerY + ddx, 5, 0x0002, null);
		}
		// The clip is restored to the full screen so that the popups below are not cut by the
		// panel clip.
		g.setClip(0x0000, 0x0000, MainDisp.decWidth, MainDisp.decHeight);
		if (nSelDetailed == 0x0001) {
			final byte wx = 24;
			byte wy = 72;
			short nWidth = 144;
			disp.drawFrame(g, MainDisp.decWidth/2 - nWidth/2 - 5, MainDisp.decHeight/2 - 36, nWidth + 10, wy, 0xE7DFB5, 12, 12, 1, 5, 0x0001);
			// Six shortcut slots 24 pixels apart, each labelled with StrWords[55 + i], with the
			// cursor on slot nGoodsType.
			for (int i = 0x0000; i < 0x0006; i++) {
				short px = (short) (MainDisp.decWidth/2 - nWidth/2 + 14 + i * wx);
				short py = (short) (MainDisp.decHeight/2 - 36 + 8 + 10);
				disp.drawUI(g, disp.uiSTRole, px, py, 8, 0x001D, null);
				if (game.player.nShortcut[i] != -1) game.disp.drawUI(g, game.disp.uiSTRole, px, py, 8, game.player.nShortcut[i], null);
				MainDisp.drawDString(game.StrWords[i + 55], px - disp.font.stringWidth(game.StrWords[i + 55])/2, py + 15, g, 0x5A362C, 0xD09568, 20);
				if (i == nGoodsType) {
					int ddx = 0x0001 + game.nGameStatus[0x0000] / 2  % 3;
					disp.drawUI(g, disp.uiSTRole, px + ddx, py + ddx, 5, 0x0002, null);
				}
			}
			drawButton(g, MainDisp.decWidth/2 - nWidth/2, MainDisp.decHeight/2 + 36, 0x0003);
		}
		if (nSelDetailed == 0x0002) {
			short wy = 144;
			offY = 5;
			short nWidth = 152;
			disp.drawFrame(g, MainDisp.decWidth/2 - nWidth/2 - 5, MainDisp.decHeight/2 - 72, nWidth + 10, wy, 0xE7DFB5, 12, 12, 1, 5, 0x0001);
			game.disp.vecGetSetData(disp.nSkillData, nGoodsSel, 7, 0, strTxt, false);
			// Field 7 holds the long description; it is wrapped to the popup width minus 10, which
			// is the 142 that doKey uses to count lines.
			String[] str = disp.splitString(getSkillName(nGoodsSel) + "：\n" + strTxt[0], nWidth - 10, false, 0, true);
			Dialog.getInstance(game).drawMessage(g, MainDisp.decWidth/2 - nWidth/2 + 5, MainDisp.decHeight/2 - 72 +offY, nWidth + 10, 124 , str, nOffset, null, 0x5A362C, 0xD09568, false);
			// Visible line count; for example nLineH 16 gives 8 lines. The arrows show only when
			// there is text above or below the window.
			int nLine = 134 / disp.nLineH;	
			if (nOffset > 0) 
				disp.drawUI(g, disp.uiMenu, MainDisp.decWidth/2 - 10, MainDisp.decHeight/2 + 72 - 15, 4, 0x0002, null);
			if (nOffset + nLine < str.length) 
				disp.drawUI(g, disp.uiMenu, MainDisp.decWidth/2 + 2, MainDisp.decHeight/2 + 72 - 15, 4, 0x0003, null);
			drawButton(g, MainDisp.decWidth/2 - nWidth/2, MainDisp.decHeight/2 + 72, 0x0002);
		}
		if (nSelDetailed == 0x0003) {
			final byte lineH = 24;
			offY = 5;
			// One 24-pixel row per menu entry plus one row for the buttons.
			short wy = (short) ((Button.length + 1) * lineH);
			short nWidth = 72;
			disp.drawFrame(g, MainDisp.decWidth/2 - nWidth/2 - 5, MainDisp.decHeight/2 - wy/2, nWidth + 10, wy, 0xE7DFB5, 12, 12, 1, 5, 0x0001);
			drawButton(g, MainDisp.decWidth/2 - nWidth/2, MainDisp.decHeight/2 + wy/2, 0x0003);        
        		// The Rect fields are set to the menu's first row, 20 pixels high.
        		disp.RectX = MainDisp.decWidth/2 - nWidth/2; 
			disp.RectY = MainDisp.decHeight/2 - wy/2 + lineH + offY;
			disp.RectW = nWidth;
			disp.RectH = 20;
			for (int i = 0x0000; i < Button.length; i++) {
				disp.drawUI(g, disp.uiSTRole, MainDisp.decWidth/2, MainDisp.decHeight/2 - wy/2 + offY + 3 + i * lineH, 22, Button[i], null);
				if (i == nGoodsSelY) {
					int ddx = 0x0001 + game.nGameStatus[0] / 2  % 3;
					disp.drawUI(g, disp.uiSTRole, MainDisp.decWidth/2 + 6 + ddx, MainDisp.decHeight/2 - wy/2 + offY + i * lineH + ddx + 10, 5, 0x0002, null);
				}
			}
		}
		pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 0x0001);
		// The close button mirrors frame 1 from the right edge.
		drawButton(g, MainDisp.decWidth - pos[0x0000] - 5, pos[0x0001] + 5, 0x0003);
		// Cleared after painting; doKey sets bit 1 to ask for the next redraw.
		game.bUpdate = 0;
	}
	
	void doKey(int nKey, int ns, int nPoint) {	
		// Touch handling is skipped while SkillGuide is set, but the key switch below still runs.
		if (!game.player.SkillGuide) {
		disp.ClearPointerRect();
		if (nPoint != 0) {
			// pointer position packed as (x << 16) | y
			int px = nPoint >> 16, py = nPoint & 0xffff;
			disp.clearPointer();
			// Rectangles are given in design units and scaled by MainDisp.px and MainDisp.py.
			disp.setPointerRect(0x0000, 70.0F * MainDisp.px, 150.0F * MainDisp.py, 50.0F * MainDisp.px, 50.0F * MainDisp.py, MainDisp.KEY_SOFTKEY1);
			disp.setPointerRect(0x0001, 210.0F * MainDisp.px, 150.0F * MainDisp.py, 50.0F * MainDisp.px, 50.0F * MainDisp.py, MainDisp.KEY_SOFTKEY2);
			nKey = disp.PointerArea(px, py);
			PointBar(px, py);		
			if (nUILayer == 0x0000) {
				// On the tab layer, a large tap area over the tree acts as SOFTKEY1, which enters
				// the tree.
				disp.setPointerRect(0x0002, 73.0F * MainDisp.px, 0, 176.0F * MainDisp.px, 180.0F * MainDisp.py, MainDisp.KEY_SOFTKEY1);
				nKey = disp.PointerArea(px, py);
			}
			else if (nSelDetailed == 0x0000) {
				MoveStr = 0;
				MoveTime = 0;
				boolean hKey = false;
				// Only when no softkey was hit is each node tested with a 30×30 box around its
				// centre. A first tap selects the node, and a tap on the node already selected
				// becomes NUM5, which opens its menu.
				if (nKey == 0) {
					int[] pt = new int[4];
        				for (int i = 0x0000; i < 27; i ++) {
        					short[] pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, i + 4);
        					pt[0] = pos[0x0000] - 15;
        					pt[1] = pos[0x0001] - 15;
        					pt[2] = pos[0x0000] + 15;
        					pt[3] = pos[0x0001] + 15;
        					if (MainDisp.isInRect(pt, px, py, 0x0001)) {
        						if (i == nGoodsSel) {
        							nKey = MainDisp.KEY_NUM5;
        						}else MoveStr = 0;
            					nGoodsSel = (short) i;
            					hKey = true;
        					}
        				}
				}
				if (!hKey) {
					disp.setPointerRect(0x0000, 87.0F * MainDisp.px, 107.0F * MainDisp.py, 55.0F * MainDisp.px, 20.0F * MainDisp.py, MainDisp.KEY_NUM0);
					nKey = disp.PointerArea(px, py);
				}
			}
			else if (nSelDetailed == 0x0003) {
				final byte lineH = 24;
				short wy = (short) ((Button.length + 1) * lineH);
				short nWidth = 72;
				disp.setPointerRect(0x0000, MainDisp.decWidth/2 - 35, MainDisp.decHeight/2 - wy/2 + (wy - 19), 18.0F * MainDisp.py, 18.0F * MainDisp.py, MainDisp.KEY_SOFTKEY1);
				disp.setPointerRect(0x0001, MainDisp.decWidth/2 + 17, MainDisp.decHeight/2 - wy/2 + (wy - 19), 18.0F * MainDisp.py, 18.0F * MainDisp.py, MainDisp.KEY_SOFTKEY2);
				nKey = disp.PointerArea(px, py);
				// The tapped row is found by getPointerNum; tapping the highlighted row again
				// confirms it as NUM5.
				int nc = disp.getPointerNum(px, py, Button.length, 0x0001, MainDisp.decWidth/2 - nWidth/2 - 5, MainDisp.decHeight/2 - wy/2, 73, 25, 0, 0);
				if (nc != -1) {
					if (nc == nGoodsSelY) nKey = MainDisp.KEY_NUM5;
					nGoodsSelY = (short) nc;
				}
			}
			else if (nSelDetailed == 1) {
				final byte wx = 28;
				short nWidth = 168;
				short px_ = (short) (MainDisp.decWidth/2 - nWidth/2 + 14 + wx);
				short py_ = (short) (MainDisp.decHeight/2 - 36 + 8 + 10);
				disp.clearPointer();
				disp.setPointerRect(0x0000, 100.0F * MainDisp.px, 100.0F * MainDisp.py, 20.0F * MainDisp.px, 20.0F * MainDisp.py, MainDisp.KEY_SOFTKEY1);
				disp.setPointerRect(0x0001, 205.0F * MainDisp.px, 100.0F * MainDisp.py, 20.0F * MainDisp.px, 20.0F * MainDisp.py, MainDisp.KEY_SOFTKEY2);
				nKey = disp.PointerArea(px, py);							
				// Same select-then-confirm tap pattern, applied to the six shortcut slots.
				int nc = disp.getPointerNum(px, py, 0x0001, 6, px_ - 36, py_ - 10, 27, 21, 0, 0);
				if (nc != -1) {
					if (nc == nGoodsType) nKey = MainDisp.KEY_NUM5;
					nGoodsType = (short) nc;
				}
			}
			else if (nSelDetailed == 0x0002) {
				disp.clearPointer();
				// The popup's up and down arrows become NUM2 and NUM8 so that they share the
				// key-scrolling path.
				disp.setPointerRect(0x0000, 145.0F * MainDisp.px, 120.0F * MainDisp.py, 15.0F * MainDisp.px, 20.0F * MainDisp.py, MainDisp.KEY_NUM2);
				disp.setPointerRect(0x0001, 160.0F * MainDisp.px, 120.0F * MainDisp.py, 15.0F * MainDisp.px, 20.0F * MainDisp.py, MainDisp.KEY_NUM8);
				disp.setPointerRect(0x0002, 201.0F * MainDisp.px, 126.0F * MainDisp.py, 25.0F * MainDisp.px, 25.0F * MainDisp.py, MainDisp.KEY_SOFTKEY2);
				nKey = disp.PointerArea(px, py);
			}
		}
	}
		switch (nKey) {
		case MainDisp.KEY_UP_ARROW:
		case MainDisp.KEY_DOWN_ARROW:
		case MainDisp.KEY_LEFT_ARROW:
		case MainDisp.KEY_RIGHT_ARROW:
		case MainDisp.KEY_NUM2:
		case MainDisp.KEY_NUM4:
		case MainDisp.KEY_NUM6:
		case MainDisp.KEY_NUM8:
				if (nUILayer == 0x0000) {
					// On the tab layer, horizontal keys go to InterfaceSwitch, and down enters the
					// tree with the scroll reset.
					if (nKey == MainDisp.KEY_RIGHT_ARROW || nKey == MainDisp.KEY_LEFT_ARROW || nKey == MainDisp.KEY_NUM4 || nKey == MainDisp.KEY_NUM6) InterfaceSwitch(nKey, 0x0002);
					if (nKey == MainDisp.KEY_DOWN_ARROW || nKey == MainDisp.KEY_NUM8) {
						MoveStr = 0;
						MoveTime = 0;
						nUILayer = 0x0001;
					}
				}
				else {
					if (nSelDetailed == 0x0000) {
						MoveStr = 0;
						MoveTime = 0;
						String[] strTxt = {""};	
						// Field 6 holds neighbour indices "down/right/up/left"; for example
						// "4/1/0/2" with right selects node 1. An empty field leaves the selection
						// unchanged.
						game.disp.vecGetSetData(disp.nSkillData, nGoodsSel, 6, 0, strTxt, false);
						if ( !strTxt[0].equals("") ) {
							strTxt = game.disp.splitString(strTxt[0], '/');
							if (nKey == MainDisp.KEY_RIGHT_ARROW || nKey == MainDisp.KEY_NUM6) nGoodsSel = (short) Integer.parseInt(strTxt[0x0001]);
							else if (nKey == MainDisp.KEY_UP_ARROW || nKey == MainDisp.KEY_NUM2) nGoodsSel = (short) Integer.parseInt(strTxt[0x0002]);
							else if (nKey == MainDisp.KEY_DOWN_ARROW || nKey == MainDisp.KEY_NUM8) nGoodsSel = (short) Integer.parseInt(strTxt[0x0000]);
							else nGoodsSel = (short) Integer.parseInt(strTxt[0x0003]);
						}
					}
					else if (nSelDetailed == 0x0003) {
						// MainDisp.runLRUD moves the menu row over Button.length entries.
						nGoodsSelY = (byte) MainDisp.runLRUD(nGoodsSelY, Button.length, nKey, 0x0002);
					}
					else if (nSelDetailed == 0x0001) {
						nGoodsType = (byte) MainDisp.runLRUD(nGoodsType, 6, nKey, 0x0001);
					}
					
					else if (nSelDetailed == 0x0002) {
						String[] strTxt = {""};	
						game.disp.vecGetSetData(disp.nSkillData, nGoodsSel, 7, 0, strTxt, false);
						// Wrapped exactly as drawUI wraps it, so that the line count matches what
						// is shown.
						String[] str = disp.splitString(getSkillName(nGoodsSel) + "：\n" + strTxt[0], 142, false, 0, true);
						int nLine = 134 / disp.nLineH;  
						// nOffset moves only if the text overflows, with bound str.length − nLine
						// + 1; for example 12 lines with 8 visible gives 5.
						if (str.length > nLine) {
							nOffset = MainDisp.runLRUD(nOffset, str.length - nLine + 1, nKey, 0x0002);
						}
					}
				}
				disp.clearKey();
				break;
		case MainDisp.KEY_NUM5:
		case MainDisp.KEY_SOFTKEY1:
		case MainDisp.KEY_SOFTKEY3:
				// Confirm enters the tree from the tab layer; in the tree it builds the menu and
				// opens it.
				if (nUILayer == 0x0000) {
					MoveStr = 0;
					MoveTime = 0;
					nUILayer = 0x0001;
				}
				else {
					if (nSelDetailed == 0x0000) {
						checkButtonType(nGoodsSel);
						nSelDetailed = 0x0003;
					}
					else if (nSelDetailed == 0x0001) {
						// Puts the skill in the chosen slot and clears it from every other slot,
						// so a skill holds at most one slot. Confirm does nothing in the
						// description popup.
						game.player.nShortcut[nGoodsType] = (byte) nGoodsSel;
						for (int i = 0; i < 6; i++) {
							if (i != nGoodsType && nGoodsSel == game.player.nShortcut[i]) game.player.nShortcut[i] = (byte) -1;
						}
					}
					else if (nSelDetailed == 0x0003) {
						doSelect(nGoodsSelY);
					}
				}
				disp.clearKey();
				break;
		case MainDisp.KEY_SOFTKEY2:		
		// Back from the tree, on either layer, goes through case 0: it leaves the UI and returns
		// before the redraw request. From a popup it goes back to the tree.
		if (nUILayer == 0x0001 && nSelDetailed == 0x0000) {
			MoveStr = 0;
			MoveTime = 0;
			nGoodsSel = 0;
		}
				switch (nSelDetailed) {
				case 0x0000:
					game.inUI 	= false;
					MoveStr = 0;
					MoveTime = 0;
					nGoodsSel = 0;
        		ExitGameUI();	
					return;
				case 0x0001:
					nGoodsType 		= 0;
					nSelDetailed 	= 0x0000;
					break;				
				case 0x0002:			
					nSelDetailed 	= 0x0000;
					break;
				case 0x0003:
					nGoodsSelY 		= 0;
					resetButton();
					nSelDetailed 	= 0x0000;
					break;
				}
				disp.clearKey();
				break;
		case MainDisp.KEY_NUM0:
				if (nUILayer != 0x0000) {
					if (nSelDetailed == 0x0000) {
						// Asks for confirmation, then, if at least 10000 money is held, spends it
						// and refunds the sum of every node's level into nSkillValue.
						if (Dialog.getInstance(game).ask("是否花费10000金重置技能点数？", 0x0000)) {
							if (game.player.nMoney >= 10000) {
								game.player.nMoney -= 10000;
								int total = 0;
								for (int i = 0; i < game.player.nSkill.length; i++) total += (int)game.player.nSkill[i][0x0001];
								game.player.nSkillValue += total;
								// Takes back the per-level bonuses that doSelect adds for nodes 5
								// and 14; for example node 5 at level 3 removes 15 from
								// nShortData[7] and from nShortData[8].
								if (game.player.nSkill[5][1] > 0 ) {
									game.player.nShortData[7] -= game.player.nSkill[5][1] * 5;
									game.player.nShortData[8] -= game.player.nSkill[5][1] * 5;
								}
					 			if (game.player.nSkill[14][1] > 0 ) {
					 				game.player.nShortData[9] -= game.player.nSkill[14][1] * 5;
				 					game.player.nShortData[24] -= game.player.nSkill[14][1] * 5;
				 					game.player.nIntData[1] -= game.player.nSkill[14][1] * 25;
									game.player.nShortData[6] -= game.player.nSkill[14][1] * 25;
								}
								// Levels are zeroed only after the refund and the bonus undo have
								// read them; all shortcut slots are then emptied.
								for (int i = 0; i < game.player.nSkill.length; i++) game.player.nSkill[i][0x0001] = 0;
								for (int i = 0x0000; i < 6; i++) game.player.nShortcut[i] = (byte)-1;
								Dialog.getInstance(game).alert(game.StrWords[90], null, 2);
							}
							else Dialog.getInstance(game).alert("金钱不足", null, 2);
						}
					}
				}
				disp.clearKey();
				break;
		}
		// Every key ends by setting draw class 2 and requesting a redraw.
		nDrawClass = 0x0002;
		game.bUpdate |= 1;
	}
	
	String getSkillName(int i) {
		String[] strTxt = {""};	
    	// Field 0 of a skill row is its name.
    	game.disp.vecGetSetData(disp.nSkillData, i, 0, 0, strTxt, false);
		return strTxt[0x0000];
	}
	void drawAttribute(Graphics g, int px, int py, String nValue, short[] clip) {
    		// Draws a node's value text, clipped to the tree panel.
    		game.disp.drawString(g, px, py, nValue, false, clip, 6, 0x0005);
	}

	/**
	 * Sets flag 1 (raise level) and flag 8 (description), and sets flag 3 (shortcut) only when
	 * SkillType is not 1. Button then holds the indices of all set flags in ascending order; for
	 * example, with no other flags already set, type 2 gives {1,3,8} and type 1 gives {1,8}.
	 */
	void checkButtonType(int id) {
		byte buttonNum = 0;
		ButtonType[1] = 1;
		byte ntype = game.gamesData.SkillType((byte)id);
		if (ntype != 1) ButtonType[3] = 1;
		ButtonType[8] = 1;	
		for (int i= 0; i< ButtonType.length; i++) {
			if (ButtonType[i] == 1) buttonNum++;
		}
		Button = new byte[buttonNum];
		byte j=0;
		for (int i=0;i< ButtonType.length; i++) {
			if (ButtonType[i] == 1) {
				Button[j] = (byte) i;
				j++;
			}
		}
	}
	void doSelect(int id) {
		switch (Button[id]) {
		case 1:
			boolean addSkill = true;
			String[] strTxt = {""};
				// Field 10 holds "a/b%c/d": node a must have reached level b and node c level d,
				// and −1 turns a check off. Field 9 is the maximum level.
				disp.vecGetSetData(disp.nSkillData, nGoodsSel, 10, 0, strTxt, false);
				byte MaxLevel = (byte) disp.vecGetSetData(game.disp.nSkillData, nGoodsSel, 9, 0, null, false);	
				strTxt = game.disp.splitString(strTxt[0], '%');
				String[] strTemp = game.disp.splitString(strTxt[0], '/');
				String[] strTemp1 = game.disp.splitString(strTxt[1], '/');

				if (Integer.parseInt(strTemp[0]) != -1 && game.player.nSkill[Integer.parseInt(strTemp[0])][1] < Integer.parseInt(strTemp[1])) addSkill = false;
				if (Integer.parseInt(strTemp1[0]) != -1 && game.player.nSkill[Integer.parseInt(strTemp1[0])][1] < Integer.parseInt(strTemp1[1])) addSkill = false;

				// A level is raised only when both prerequisites are met, the level is below the
				// maximum and at least one point is left; each failure shows its own alert.
				if (addSkill) {
		    			if (game.player.nSkill[nGoodsSel][1] < MaxLevel) {
		    				if (game.player.nSkillValue >= 1) {
		    					game.player.nSkill[nGoodsSel][1]++;
		    					game.player.nSkillValue -= 1;
									// Fields 1 and 8 are copied into nSkill slots 3 and 5, and
									// field 4 into slots 2 and 4, on every level-up.
									game.player.nSkill[nGoodsSel][3] = (byte) disp.vecGetSetData(game.disp.nSkillData, nGoodsSel, 1, 0, null, false);
									game.player.nSkill[nGoodsSel][5] = (byte) disp.vecGetSetData(game.disp.nSkillData, nGoodsSel, 8, 0, null, false);
									byte kec = (byte) game.disp.vecGetSetData(game.disp.nSkillData, nGoodsSel, 4, 0, null, false);
									game.player.nSkill[nGoodsSel][2] = game.player.nSkill[nGoodsSel][4] = kec;
									// Nodes 5 and 14 also add fixed stats per level, and the reset
									// under NUM0 subtracts these.
									if (nGoodsSel == 5) {
										game.player.nShortData[7] += 5;
										game.player.nShortData[8] += 5;
									}
									if (nGoodsSel == 14) {
										game.player.nShortData[9] += 5;
				 					    game.player.nShortData[24] += 5;
				 					    game.player.nIntData[1] += 25;
				                	    game.player.nShortData[6] += 25;
									}
		    				}
		    				else {
		    					Dialog.getInstance(game).alert(game.StrWords[93] + "1", null, 2);
		    				}				
		    			}
		    			else {
		    				Dialog.getInstance(game).alert(game.StrWords[94], null, 2);
		    			}
				}else Dialog.getInstance(game).alert("需加满上一级技能", null, 2);
					// Whatever the outcome, the tree view comes back and the menu is cleared.
					nSelDetailed = 0x0000;
					resetButton();
			break;
		
		case 3: // shortcut
			// The slot picker opens only for a skill with at least one level.
			if (game.player.nSkill[nGoodsSel][1] > 0) {
				nGoodsSelY = 0;
				nSelDetailed = 0x0001;
			} else {
				Dialog.getInstance(game).alert(game.StrWords[96], null, 2);
			}
			resetButton();
			break;
		
		case 8://instruction
			// Opens the description popup scrolled to its first line.
			nOffset = 0;
			nGoodsSelY = 0;
			nSelDetailed = 0x0002;
			resetButton();
			break;
		
		}
	}
	
}

/*
 * Serves as the shared base for the inventory and menu screens. Its static status fields and
 * per-instance selection fields hold the UI state, and its helpers draw frames, arrow buttons,
 * soft-key labels and a scroll bar. getSetTempGoods turns shop stock, bag contents or equipped
 * slots into the nTempGoods table, which getTotalGoods then pads out to whole grid pages.
 * changeItem, offloadItem, deleteItem and addGoods move items between the bag and equipment slots
 * and add or subtract their bonuses in the player's stat arrays. compareItem works out the stat
 * change that equipping a bag item would cause and leaves it in the Add* fields; doKey and drawUI
 * are empty hooks at this level.
 */
package yc;

import java.lang.reflect.Array;
import java.util.Vector;

import sevn.android.api.lcdui.Graphics;

public class GameUI {
	/**
	 * Stays -1 until a screen sets it; ExitGameUI puts it back to -1.
	 */
	protected static byte nDrawClass = -1;
	/**
	 * These status bytes are static, so every GameUI instance shares them, and constructing any
	 * new instance resets nUIStatus and nUIOldStatus to 0.
	 */
	public static byte nUILayer = 0;
	public static byte nUIStatus = 0;
	protected static byte nUIOldStatus = 0;
	/**
	 * Key codes the screens compare against for the two soft keys.
	 */
	protected static final int UIKEY_SOFTKEY1 = -6;
	protected static final int UIKEY_SOFTKEY2 = 4;
	protected static short selectIndex;
	protected short nGoodsType = 0;
	protected short nGoodsSel = 0;
	protected short nGoodsSelX = 0;
	protected short nGoodsSelY = 0;
	protected short nGoodsTotal = 0;
	protected byte nSelDetailed = 0;
	protected byte[] Button;
	/**
	 * Ten button labels, matching the ten slots of ButtonType.
	 */
	String[] ButtonName = {"装备", "加点", "使用", "快捷", "精炼", "镶嵌", "附魔", "合成", "说明", "丢弃"};
	protected Games game;
	protected MainDisp disp;
	/**
	 * Grid shape used by getTotalGoods: [0]*[1] is the slot count of one page, and [0] alone is
	 * the length of one row.
	 */
	protected byte[] nByteDataWH;
	protected String[] ItemStr;
	protected String[] ItemStrVaule;
	protected byte nRoll;
	protected short nRollTotal;
	protected byte nButtonLR;
	/**
	 * One row of ten shorts per listed goods entry, rebuilt by getSetTempGoods. [0] is the item
	 * id, [2] the count and [3] the type code, while [4]..[9] are the extras that deleteItem
	 * matches as Baoshi1-3, FM, JingLian and ZhuoYue.
	 */
	public static short[][] nTempGoods;
	/**
	 * Stackable bag entries with a positive count, in the same ten-short layout; only
	 * getSetTempGoods mode 2 rebuilds it.
	 */
	public short[][] nTempNoEquipGoods;
	/**
	 * For each of the first nGoods-derived rows of nTempGoods, the index of that entry in
	 * player.nGoods.
	 */
	public short[] nTempEquipGoodsID;
	protected short nRollSel;
	protected byte nButtonType;
	protected byte[] ButtonType;
	/**
	 * Stat differences written by compareItem for the item being inspected.
	 */
	int AddHp;
	int AddMp;
	int AddAtk;
	int AddDef;
	int AddCri;
	int AddMiss;
	int AddDot;
	int AddPojia;
	int AddStun;
	int AddFreeze;

	/**
	 * Caches the game and its display, zeroes all selection and scroll state, and sizes ButtonType
	 * to the ten slots that resetButton clears.
	 */
	public GameUI( Games g )
	{
		game = g;
		disp = g.disp;
		nGoodsSel = 0;
		nGoodsSelX = 0;
		nGoodsSelY = 0;
		nGoodsType = 0;
		nUIStatus = 0;
		nGoodsTotal = 0;
		nUIOldStatus = 0;
		nByteDataWH = new byte[3];
		ItemStr = null;
		ItemStrVaule = null;
		nRoll = 0;
		nRollTotal = 0;
		nButtonLR = 0;
		nSelDetailed = 0;
		nRollSel = 0;
		nButtonType = 0;
		ButtonType = new byte[10];
	}

	void doKey( int nKey , int ns ) {
	}

	void drawUI( Graphics g , int ns ) {
	}

	/**
	 * Takes pieces 0 and 1 of frame ns in disp.uiSTStatus as the top-left and bottom anchors of
	 * the panel. It draws UI frame ns+12 when ns is below 7 and frame 19 otherwise, so ns=3 uses
	 * frame 15 and ns=9 uses frame 19. Then it draws a frame box that is horizontally centred, tpx
	 * inset on both sides, and spans tpy down to the second anchor's y.
	 */
	void drawRole( Graphics g , int ns , int fs )
	{
		short[] np = disp.Fin_getFrame( null , disp.uiSTStatus , MainDisp.decWidth / 2 , MainDisp.decHeight / 2 , ns , 0 );
		short tpx = np[0];
		short tpy = np[1];
		np = disp.Fin_getFrame( null , disp.uiSTStatus , MainDisp.decWidth / 2 , MainDisp.decHeight / 2 , ns , 1 );
		if ( ns < 7 ) {
			disp.drawUI( g , disp.uiSTStatus , MainDisp.decWidth / 2 , MainDisp.decHeight / 2 , ns + 12 , -1 , null );
		} else {
			disp.drawUI( g , disp.uiSTStatus , MainDisp.decWidth / 2 , MainDisp.decHeight / 2 , 19 , -1 , null );
		}
		disp.drawFrame( g , tpx , tpy , MainDisp.decWidth - tpx * 2 , np[1] - tpy , 0 , 12 , 12 , 1 , 7 , 1 );
	}

	/**
	 * nType is a bit set: bit 1 draws piece 5 at px, and bit 2 draws the same piece with final
	 * argument 1 at the mirrored x, decWidth-px-13. A value of 3 draws both.
	 */
	void drawButton( Graphics g , int px , int py , int nType )
	{
		if ( ( nType & 1 ) != 0 ) {
			disp.drawUI( g , disp.uiSTRole , px , py - 13 , 5 , 0 , null );
		}
		if ( ( nType & 2 ) != 0 ) {
			disp.drawUI( g , disp.uiSTRole , MainDisp.decWidth - px - 13 , py - 13 , 5 , 1 , null );
		}
	}

	void drawCommand( Graphics g , String Left , String Right )
	{
		// Resets the clip to the full screen first, so a clip left by earlier drawing cannot hide
		// the labels.
		g.setColor( 16776960 );
		g.setClip( 0 , 0 , MainDisp.decWidth , MainDisp.decHeight );
		if ( Left != null ) {
			// The left label sits 5 px from the left edge and the right label 5 px from the right
			// edge, both at decHeight-2; a null label is skipped.
			g.drawString( Left , 5 , MainDisp.decHeight - 2 , 36 );
		}
		if ( Right != null ) {
			g.drawString( Right , MainDisp.decWidth - 5 , MainDisp.decHeight - 2 , 40 );
		}
	}

	/**
	 * Same as the instance overload but with caller-chosen colour, inset and baseline; the right
	 * label is mirrored to decWidth-x.
	 */
	static void drawCommand( Graphics g , String Left , String Right , int x , int y , int color )
	{
		g.setColor( color );
		g.setClip( 0 , 0 , MainDisp.decWidth , MainDisp.decHeight );
		if ( Left != null ) {
			g.drawString( Left , x , y - 2 , 36 );
		}
		if ( Right != null ) {
			g.drawString( Right , MainDisp.decWidth - x , y - 2, 40 );
		}
	}

	/**
	 * Returns the distance between the origins of two frame pieces: the y difference when BType is
	 * true, otherwise the x difference. For example, pieces at (20,30) and (20,90) give 60 for
	 * height and 0 for width.
	 */
	short getHeightOrWidth( int nFrameOne , int nPicOne , int nFrameTwo , int nPicTwo , boolean BType )
	{
		short[] np = disp.Fin_getFrame( null , disp.uiSTStatus , MainDisp.decWidth / 2 , MainDisp.decHeight / 2 , nFrameOne ,
				nPicOne );
		short tpx = np[0];
		short tpy = np[1];
		np = disp.Fin_getFrame( null , disp.uiSTStatus , MainDisp.decWidth / 2 , MainDisp.decHeight / 2 , nFrameTwo , nPicTwo );
		short nValue;
		if ( BType )
			nValue = ( short ) ( np[1] - tpy );
		else {
			nValue = ( short ) ( np[0] - tpx );
		}

		return nValue;
	}

	void InterfaceSwitch( int nKey , int nSel )
	{
		// On TollGate 62 or 63, right from tab 2 jumps straight to tab 6 and left from tab 6 jumps
		// back to 2, so tabs 3-5 cannot be reached by key; PointBar blocks the same tabs. Any
		// other key or gate moves through the seven tabs with runLRUD.
		if ( ( game.TollGate == 62 || game.TollGate == 63 ) && ( nSel == 2 && ( nKey == MainDisp.KEY_RIGHT_ARROW || nKey == MainDisp.KEY_NUM6 ) || nSel == 6
				&& ( nKey == MainDisp.KEY_LEFT_ARROW || nKey == MainDisp.KEY_NUM4 ) ) ) {
			if ( nSel == 2 ) {
				nSel = 6;
			} else if ( nSel == 6 )
				nSel = 2;
		} else
			nSel = ( byte ) MainDisp.runLRUD( nSel , 7 , nKey , 5 );
		// Tab n opens game status n+6, matching PointBar. The pending nother list is emptied and
		// trimmed before the new screen takes over.
		game.getSetStatus( 0 , nSel + 6 , true );
		game.nother.removeAllElements();
		game.nother.trimToSize();
		game.inUI = true;
	}

	/**
	 * Splits a row-major index into column x and row y, moves one of them by the key, and clamps
	 * the rebuilt index to nMax, the last valid index.
	 */
	int NextSel( int nCurSel , int nRow , int nCol , int nMax , int key ) {
		int x = nCurSel % nCol;
		int y = nCurSel / nCol;
		switch ( key )
		{
		case MainDisp.KEY_UP_ARROW:
		case MainDisp.KEY_DOWN_ARROW:
		case MainDisp.KEY_NUM2:
		case MainDisp.KEY_NUM8:
			// Both branches make the same call, so vertical movement always runs over nRow rows
			// and relies on the final clamp for a short last row. With nCol=4 and nMax=9, moving
			// down from 7 (x=3,y=1) gives 11, which is clamped to 9.
			if ( x < nMax % nCol + 1 )
				y = MainDisp.runLRUD( y , nRow , key , 2 );
			else
				y = MainDisp.runLRUD( y , nRow , key , 2 );
			break;
		case MainDisp.KEY_LEFT_ARROW:
		case MainDisp.KEY_RIGHT_ARROW:
		case MainDisp.KEY_NUM4:
		case MainDisp.KEY_NUM6:
			// On the last row, horizontal movement is limited to nMax%nCol+1 columns; with nCol=4
			// and nMax=9 that row has 2 columns.
			if ( y + 1 < nRow )
				x = MainDisp.runLRUD( x , nCol , key , 5 );
			else
				x = MainDisp.runLRUD( x , nMax % nCol + 1 , key , 5 );
			break;
		// Keys 1 and 3 are mapped to left and right and then follow the same row rule.
		case MainDisp.KEY_NUM1:
		case MainDisp.KEY_NUM3:
			int i;
			if ( key == MainDisp.KEY_NUM1 )
				i = MainDisp.KEY_LEFT_ARROW;
			else {
				i = MainDisp.KEY_RIGHT_ARROW;
			}
			if ( y + 1 < nRow )
				x = MainDisp.runLRUD( x , nCol , i , 5 );
			else {
				x = MainDisp.runLRUD( x , nMax % nCol + 1 , i , 5 );
			}
		}

		return y * nCol + x <= nMax ? y * nCol + x : nMax;
	}

	/**
	 * Draws a vertical scroll bar whose right edge is x. The track runs from y to y1, with arrow
	 * pieces at both ends and a thumb placed in proportion to nCur out of nall.
	 */
	void scroll( Graphics g , int x , int y , int x1 , int y1 , int nCur , int nall )
	{
		g.setColor( 4997945 );
		int wd = 16;
		int hd = 18;
		// Thumb travel is the track height minus the two arrow heights and 11 px. For y=40 and
		// y1=200 it is 113.
		int ntotaly = y1 - y - hd * 2 - 11;
		g.setColor( 1248525 );
		g.fillRect( x - wd , y , wd , y1 - y );
		g.setColor( 7037035 );
		g.drawRect( x - wd - 2 , y , wd + 2 , y1 - y );
		g.setColor( 3684408 );
		g.drawRect( x - wd - 1 , y + 1 , wd + 2 , y1 - y - 1 );

		disp.drawUI( g , disp.uiMenu , x - wd , y , 1 , 4 , null );
		disp.drawUI( g , disp.uiMenu , x - wd + wd / 4 , y + 5 , 1 , 6 , null );
		disp.drawUI( g , disp.uiMenu , x1 - wd , y1 - hd , 1 , 4 , null );

		disp.drawUI( g , disp.uiMenu , x1 - wd + wd / 4 , y1 - hd + 5 , 1 , 5 , null );

		// When nall is 1 or less, the thumb is pinned to the top, which also avoids dividing by
		// nall-1=0. Otherwise, with nCur=2 and nall=5, it sits at 40+18+113*2/4 = 114.
		if ( nall <= 1 )
			disp.drawUI( g , disp.uiMenu , x - wd + wd / 5 , y + hd , 1 , 7 , null );
		else
			disp.drawUI( g , disp.uiMenu , x - wd + wd / 5 , ntotaly * nCur / ( nall - 1 ) + ( y + hd ) , 1 , 7 , null );
	}

	/**
	 * Returns to the status saved in disp.nSaveStatus and clears the drawing class, old status,
	 * pending nother entries, and key and pointer state, so no input carries over into the game.
	 * GetsetGameTimer(false) is called only when a player exists.
	 */
	void ExitGameUI()
	{
		game.getSetStatus( 0 , disp.nSaveStatus , true );
		nDrawClass = -1;
		nUIOldStatus = 0;
		game.nother.removeAllElements();
		disp.clearKey();
		disp.clearPointer();
		disp.ClearPointerRect();
		if ( game.player != null )
			game.player.GetsetGameTimer( false );
	}

	/**
	 * Pads the nTempGoods count to a whole number of grid cells and returns 0 for any type other
	 * than 0 or 1. nByteDataWH must be filled in first; its [0], and for type 0 the product
	 * [0]*[1], must be nonzero once there is something to divide, or the % operation throws
	 * ArithmeticException.
	 */
	short getTotalGoods( int type )
	{
		int count = 0;
		if ( nTempGoods != null ) {
			count = nTempGoods.length;
		}
		short total = 0;
		// Type 0 gives at least one full page and otherwise rounds up to whole pages. With a 5x4
		// grid (page 20), counts 0-20 give 20, 40 stays 40 and 43 gives 60.
		if ( type == 0 )
			if ( count <= nByteDataWH[0] * nByteDataWH[1] ) {
				total = ( short ) ( nByteDataWH[0] * nByteDataWH[1] );
			} else
				if ( count % ( nByteDataWH[0] * nByteDataWH[1] ) == 0 ) {
					total = ( short ) count;
				} else {
					total = ( short ) ( ( count / ( nByteDataWH[0] * nByteDataWH[1] ) + 1 ) * ( nByteDataWH[0] * nByteDataWH[1] ) );
				} else if ( type == 1 )
					if ( count % nByteDataWH[0] == 0 ) {
						total = ( short ) count;
						if ( total == 0 )
							total = 7;
					} else
						total = ( short ) ( ( count / nByteDataWH[0] + 1 ) * nByteDataWH[0] );

		return total;
	}

	/**
	 * Rebuilds nTempGoods for one source: shop stock (nShop 1), the player's bag filtered by
	 * category nType (nShop 2), or equipped slots of category nType (nShop 3). nTempGoods is
	 * nulled first, so an empty result leaves it null. Each mode counts matches in one pass and
	 * fills in a second pass with the same test, so the two tests must stay identical or the array
	 * index overruns.
	 */
	void getSetTempGoods( int nShop , int nType )
	{
		int nNum = 0;
		int nNum2 = 0;
		nTempGoods = null;
		int i;
		int dc;
		if ( nShop == 1 ) {
			// Scans furnishment records 0 through size/2-2. Field 12 of each record is a bit mask
			// of sale areas, and bit nSaleArea must be set for the record to be listed.
			for ( i = 0; i <= game.disp.nFurnishmentData.size() / 2 - 2; i++ ) {
				dc = disp.vecGetSetData( disp.nFurnishmentData , i , 12 , 0 , null , false );

				if ( ( dc >> game.nSaleArea & 0x1 ) == 1 )
					nNum++;
			}
			if ( nNum > 0 ) {
				int ctemp = 10;
				nTempGoods = new short[nNum][ctemp];

				nNum = 0;
				for ( i = 0; i <= game.disp.nFurnishmentData.size() / 2 - 2; i++ ) {
					dc = disp.vecGetSetData( disp.nFurnishmentData , i , 12 , 0 , null , false );
					if ( ( dc >> game.nSaleArea & 0x1 ) == 1 ) {
						int dec = disp.vecGetSetData( disp.nFurnishmentData , i , 1 , 0 , null , false );
						// Records at or after nGoodsOffset2 are rebased; with an offset of 30,
						// record 35 becomes id 5 in both [0] and [1]. Earlier records keep their
						// index with [1]=0. [2] is fixed at 1 and [3] takes field 1 of the record.
						if ( i >= game.player.nGoodsOffset2 ) {
							nTempGoods[nNum][0] = ( short ) ( i - game.player.nGoodsOffset2 );
							nTempGoods[nNum][1] = nTempGoods[nNum][0];
						} else {
							nTempGoods[nNum][0] = ( short ) i;
							nTempGoods[nNum][1] = 0;
						}
						nTempGoods[nNum][2] = 1;
						nTempGoods[nNum][3] = ( short ) dec;
						nTempGoods[nNum][4] = 0;
						nTempGoods[nNum][5] = 0;
						nTempGoods[nNum][6] = 0;
						nTempGoods[nNum][7] = 0;
						nTempGoods[nNum][8] = 0;
						nTempGoods[nNum][9] = 0;
						nNum++;
					}

				}

			}

		} else if ( nShop == 2 ) {
			// nNum2 counts stackable entries with a positive count for nTempNoEquipGoods. When
			// nType is above 5, the same entries are also counted into nNum, because they are
			// appended after the bag rows below.
			for ( i = 0; i < game.player.nArrayGoods.length; i++ ) {
				if ( game.player.nArrayGoods[i][2] > 0 ) {
					nNum2++;
					if ( nType > 5 )
						nNum++;
				}
			}
			for ( i = 0; i < game.player.nGoods.size(); i++ ) {
				short[] C_Temp = ( short[] ) game.player.nGoods.elementAt( i );
				int temp;
				// Category is type code minus 2 for codes above 2 and 0 otherwise: code 5 gives 3,
				// and codes 0-2 all give 0. nType 10 keeps every nGoods entry, even those with a
				// count of 0 or less.
				if ( C_Temp[3] > 2 )
					temp = C_Temp[3] - 2;
				else
					temp = 0;

				if ( ( temp != nType || C_Temp[2] <= 0 ) && nType != 10 ) {
					continue;
				}
				nNum++;
			}
			if ( nNum > 0 )
			{
				int ctemp = 10;
				nTempGoods = new short[nNum][ctemp];
				nTempEquipGoodsID = new short[nNum];
				nNum = 0;
				for ( i = 0; i < game.player.nGoods.size(); i++ ) {
					short[] C_Temp = ( short[] ) game.player.nGoods.elementAt( i );
					int temp;
					if ( C_Temp[3] > 2 )
						temp = C_Temp[3] - 2;
					else
						temp = 0;

					if ( ( temp != nType || C_Temp[2] <= 0 ) && nType != 10 ) {
						continue;
					}
					// Rows copied from nGoods come first in the table, so nTempEquipGoodsID lines
					// up with those leading rows only.
					nTempEquipGoodsID[nNum] = ( short ) i;
					nTempGoods[nNum][0] = C_Temp[0];
					nTempGoods[nNum][1] = C_Temp[1];
					nTempGoods[nNum][2] = C_Temp[2];
					nTempGoods[nNum][3] = C_Temp[3];
					nTempGoods[nNum][4] = C_Temp[4];
					nTempGoods[nNum][5] = C_Temp[5];
					nTempGoods[nNum][6] = C_Temp[6];
					nTempGoods[nNum][7] = C_Temp[7];
					nTempGoods[nNum][8] = C_Temp[8];
					nTempGoods[nNum][9] = C_Temp[9];
					nNum++;
				}

				if ( nType > 5 ) {
					for ( i = 0; i < game.player.nArrayGoods.length; i++ ) {
						if ( game.player.nArrayGoods[i][2] <= 0 )
							continue;
						// Appended stackable rows use their array index as id. Type codes 13 and
						// up take [1] from nItemData field 1 of the index minus nGoodsOffset, with
						// nGoodsOffset added back.
						nTempGoods[nNum][0] = ( short ) i;

						if ( game.player.nArrayGoods[i][3] < 13 )
							nTempGoods[nNum][1] = ( short ) i;
						else {
							nTempGoods[nNum][1] = ( short ) ( disp.vecGetSetData( disp.nItemData , i - game.player.nGoodsOffset ,
									1 , 0 , null , false ) + game.player.nGoodsOffset );
						}
						nTempGoods[nNum][2] = game.player.nArrayGoods[i][2];

						nTempGoods[nNum][3] = game.player.nArrayGoods[i][3];
						nTempGoods[nNum][4] = 0;
						nTempGoods[nNum][5] = 0;
						nTempGoods[nNum][6] = 0;
						nTempGoods[nNum][7] = 0;
						nTempGoods[nNum][8] = 0;
						nTempGoods[nNum][9] = 0;
						nNum++;
					}

				}

			}

			// nTempNoEquipGoods is rebuilt whenever any stackable entry has a positive count,
			// whatever nType is. When there are none, it keeps the array from the previous call.
			if ( nNum2 > 0 ) {
				int ctemp = 10;
				nTempNoEquipGoods = new short[nNum2][ctemp];
				nNum2 = 0;
				for ( i = 0; i < game.player.nArrayGoods.length; i++ ) {
					if ( game.player.nArrayGoods[i][2] <= 0 )
						continue;
					nTempNoEquipGoods[nNum2][0] = ( short ) i;

					if ( game.player.nArrayGoods[i][3] < 13 )
						nTempNoEquipGoods[nNum2][1] = ( short ) i;
					else {
						nTempNoEquipGoods[nNum2][1] = ( short ) ( disp.vecGetSetData( disp.nItemData , i
								- game.player.nGoodsOffset , 1 , 0 , null , false ) + game.player.nGoodsOffset );
					}
					nTempNoEquipGoods[nNum2][2] = game.player.nArrayGoods[i][2];

					nTempNoEquipGoods[nNum2][3] = game.player.nArrayGoods[i][3];
					nTempNoEquipGoods[nNum2][4] = 0;
					nTempNoEquipGoods[nNum2][5] = 0;
					nTempNoEquipGoods[nNum2][6] = 0;
					nTempNoEquipGoods[nNum2][7] = 0;
					nTempNoEquipGoods[nNum2][8] = 0;
					nTempNoEquipGoods[nNum2][9] = 0;
					nNum2++;
				}

			}

		}
		else if ( nShop == 3 )
		{
			// An entry with [0]==0 is an empty slot. The category is 6 for type codes above 7,
			// code minus 2 for codes 3-7, and 0 otherwise: code 4 gives 2 and code 9 gives 6.
			for ( i = 0; i < game.player.nGoodsOff.length; i++ ) {
				if ( game.player.nGoodsOff[i][0] == 0 )
					continue;
				int temp;
				if ( game.player.nGoodsOff[i][3] > 2 ) {
					if ( game.player.nGoodsOff[i][3] > 7 ) {
						temp = 6;
					} else
						temp = game.player.nGoodsOff[i][3] - 2;
				}
				else
					temp = 0;

				if ( temp != nType )
					continue;
				nNum++;
			}

			if ( nNum > 0 )
			{
				int ctemp = 10;
				nTempGoods = new short[nNum][ctemp];

				nNum = 0;
				for ( i = 0; i < game.player.nGoodsOff.length; i++ ) {
					if ( game.player.nGoodsOff[i][0] == 0 )
						continue;

					int temp;
					if ( game.player.nGoodsOff[i][3] > 2 ) {
						if ( game.player.nGoodsOff[i][3] > 7 ) {
							temp = 6;
						} else
							temp = game.player.nGoodsOff[i][3] - 2;
					}
					else
						temp = 0;

					if ( temp != nType )
						continue;
					// The listed id depends on the type code. Codes below 8 use the stored id as
					// is, codes 8-12 subtract nGoodsOffset2, and codes 13 and up look up nItemData
					// field 1 and add nGoodsOffset. [1] records the slot index i.
					if ( game.player.nGoodsOff[i][3] < 8 ) {
						nTempGoods[nNum][0] = game.player.nGoodsOff[i][1];
					} else {
						if ( game.player.nGoodsOff[i][3] < 13 ) {
							nTempGoods[nNum][0] = ( short ) ( game.player.nGoodsOff[i][1] - game.player.nGoodsOffset2 );
						} else
							nTempGoods[nNum][0] = ( short ) ( disp.vecGetSetData( disp.nItemData ,
									game.player.nGoodsOff[i][1] , 1 , 0 , null , false ) + game.player.nGoodsOffset );
					}
					nTempGoods[nNum][1] = ( short ) i;
					nTempGoods[nNum][2] = 1;
					nTempGoods[nNum][3] = game.player.nGoodsOff[i][3];
					nTempGoods[nNum][4] = 0;
					nTempGoods[nNum][5] = 0;
					nTempGoods[nNum][6] = 0;
					nTempGoods[nNum][7] = 0;
					nTempGoods[nNum][8] = 0;
					nTempGoods[nNum][9] = 0;
					nNum++;
				}

			}

		}
	}

	/**
	 * Picks one of nine preset colours for ns 0-8; any other value falls back to the same colour
	 * as 0.
	 */
	void UIsetColor( Graphics g , int ns )
	{
		int color = 16777215;
		switch ( ns )
		{
		default:
			break;
		case 0:
			color = 16777215;
			break;
		case 1:
			color = 38655;
			break;
		case 2:
			color = 16766976;
			break;
		case 3:
			color = 16759771;
			break;
		case 4:
			color = 65324;
			break;
		case 5:
			color = 16767101;
			break;
		case 6:
			color = 16730624;
			break;
		case 7:
			color = 15125827;
			break;
		case 8:
			color = 3932159;
		}

		g.setColor( color );
	}

	/**
	 * Reads a value for a goods row by undoing the offsets that getSetTempGoods applied. Type
	 * codes above 12 read nItemData field 3 at id[0]-nGoodsOffset, codes 8-12 read furnishment
	 * field 11 at id[0]+nGoodsOffset2, and lower codes read field 11 at id[0]+ofx.
	 */
	int loadMoney( short[] id , int ofx ) {
		int nValue;
		if ( id[3] > 12 )
			nValue = disp.vecGetSetData( game.disp.nItemData , id[0] - game.player.nGoodsOffset , 3 , 0 , null , false );
		else {
			if ( id[3] > 7 )
				nValue = disp.vecGetSetData( game.disp.nFurnishmentData , id[0] + game.player.nGoodsOffset2 , 11 , 0 ,
						null , false );
			else
				nValue = disp.vecGetSetData( game.disp.nFurnishmentData , id[0] + ofx , 11 , 0 , null , false );
		}
		return nValue;
	}

	/**
	 * For type codes up to 7, removes the first nGoods entry whose id and six extras all match, so
	 * only one of several identical copies goes; num and color play no part there. GoodsCounter is
	 * told of the change before the removal.
	 */
	void deleteItem( int id , int ntype , int num , int color , int Baoshi1 , int Baoshi2 , int Baoshi3 , int FM , int JingLian ,
			int ZhuoYue ) {
		if ( ntype <= 7 )
		{
			for ( int i = 0; i < game.player.nGoods.size(); i++ ) {
				short[] C_Temp = ( short[] ) game.player.nGoods.elementAt( i );
				if ( C_Temp[0] != id || C_Temp[4] != Baoshi1 || C_Temp[5] != Baoshi2 || C_Temp[6] != Baoshi3 || C_Temp[7] != FM
						|| C_Temp[8] != JingLian || C_Temp[9] != ZhuoYue )
					continue;
				game.gamesData.GoodsCounter( id , ntype , -1 , false );

				game.player.nGoods.removeElementAt( i );

				break;
			}

		}
		else if ( num >= 0 || game.player.nArrayGoods[id][2] > 0 ) {
			game.gamesData.GoodsCounter( id , ntype , num , false );

			game.player.nArrayGoods[id][2] += num;
			if ( game.player.nArrayGoods[id][2] <= 0)
				game.player.nArrayGoods[id][2] = 0;
		}
	}

	/**
	 * Adds (off=1) or subtracts (off=-1) an item's base bonuses in the player's stat arrays; a
	 * negative id does nothing. Type codes 3-6 take the first branch with the set check, and all
	 * other codes take the second.
	 */
	void offloadItem( int id , int ntype , int off , int quality ) {
		if ( id < 0 )
			return;
		byte nAdd = 0;
		short np;
		if ( ntype > 2 && ntype < 7 ) {
			// nAdd becomes 25 only when slot 16 holds an item whose group is positive and slots
			// 16-19 all share that group.
			if ( game.player.nShortData[16] != 0 && game.isGroupItem( game.player.nShortData[16] ) > 0
					&& game.isGroupItem( game.player.nShortData[16] ) == game.isGroupItem( game.player.nShortData[17] ) )
				if ( game.isGroupItem( game.player.nShortData[16] ) == game.isGroupItem( game.player.nShortData[18] ) )
					if ( game.isGroupItem( game.player.nShortData[16] ) == game.isGroupItem( game.player.nShortData[19] ) )
						nAdd = 25;
			byte nWhichOne = 0;

			byte nSave = ( byte ) game.disp.vecGetSetData( game.disp.nFurnishmentData , id , 2 , 0 , null , false );
			np = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData , id , 7 , 0 , null , false );
			game.player.nShortData[12] += np * off;
			if ( nSave > 0 ) {
				// Field 2 is a mask of up to six stats, and their values are packed into fields 3
				// onward in bit order. nWhichOne counts the set bits seen so far, so mask bits 0,
				// 2 and 5 read fields 3, 4 and 5. Bit 5 feeds nShortData[24] and adds five times
				// as much to nShortData[6]. Bits 0-4 feed nShortData[5..9], and bits 0 and 4 also
				// add to nIntData[1] (bit 4 five times over).
				for ( int z = 0; z < 6; z++ ) {
					if ( ( nSave >> z & 0x1 ) == 1 ) {
						np = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData , id , nWhichOne + 3 , 0 , null , false );
						if ( z == 5 ) {
							game.player.nShortData[24] += np * off;

							game.player.nShortData[6] += np * off * 5;
						} else {
							game.player.nShortData[( z + 5 )] += np * off;
							if ( z == 0 ) {
								game.player.nIntData[1] += np * off;
							}

							if ( z == 4 ) {
								game.player.nIntData[1] += np * off * 5;
							}

						}
						nWhichOne++;
					}
				}
			}

			// With a full set, each of slots 16-19 adds its special bonuses from mask field 8,
			// with values packed from field 9. Slots store id+1, hence the -1.
			for ( int w = 1; w < 5; w++ ) {
				if ( nAdd <= 0 )
					continue;
				nSave = ( byte ) game.disp.vecGetSetData( game.disp.nFurnishmentData , game.player.nShortData[( w + 15 )] - 1 , 8 , 0 ,
						null , false );
				if ( nSave <= 0 || nAdd <= 0 )
					continue;
				nWhichOne = 0;
				for ( int b = 0; b < 8; b++ )
					if ( ( nSave >> b & 0x1 ) == 1 ) {
						np = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData , game.player.nShortData[( w + 15 )] - 1 ,
								nWhichOne + 9 , 0 , null , false );
						game.player.nEspecial[b] += np * off;

						nWhichOne++;
					}
			}
		}
		else {
			// Items outside codes 3-6 add field 6 to nShortData[21] and field 7 to nShortData[12],
			// then the same stat mask loop. Their own field 8 specials apply without any set
			// condition.
			np = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData , id , 6 , 0 , null , false );
			game.player.nShortData[21] += np * off;

			np = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData , id , 7 , 0 , null , false );
			game.player.nShortData[12] += np * off;

			byte nWhichOne = 0;

			byte nSave = ( byte ) game.disp.vecGetSetData( game.disp.nFurnishmentData , id , 2 , 0 , null , false );
			if ( nSave > 0 ) {
				for ( int z = 0; z < 6; z++ ) {
					if ( ( nSave >> z & 0x1 ) == 1 ) {
						np = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData , id , nWhichOne + 3 , 0 , null , false );
						if ( z == 5 ) {
							game.player.nShortData[24] += np * off;

							game.player.nShortData[6] += np * off * 5;
						} else {
							game.player.nShortData[( z + 5 )] += np * off;
							if ( z == 0 ) {
								game.player.nIntData[1] += np * off;
							}

							if ( z == 4 ) {
								game.player.nIntData[1] += np * off * 5;
							}

						}
						nWhichOne++;
					}
				}
			}
			nSave = ( byte ) game.disp.vecGetSetData( game.disp.nFurnishmentData , id , 8 , 0 , null , false );
			if ( nSave > 0 ) {
				nWhichOne = 0;
				for ( int b = 0; b < 8; b++ )
					if ( ( nSave >> b & 0x1 ) == 1 ) {
						np = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData , id , nWhichOne + 9 , 0 , null , false );
						game.player.nEspecial[b] += np * off;
						nWhichOne++;
					}
			}
		}
	}

	/**
	 * Field 14 of a furnishment record gives how many gem holes it has. Callers read that many gem
	 * numbers from the slot's entries 5 onward.
	 */
	byte checkHole( int id )
	{
		return ( byte ) disp.vecGetSetData( disp.nFurnishmentData , id , 14 ,
				0 , null , false );
	}

	/**
	 * Returns up to three ingredient rows for recipe ns. Fields 1-3 each hold text of the form
	 * kind|id|count, and a kind of 0 leaves the rest of that row at 0. For example "1|12|3" gives
	 * kind 1, id 12, count 3 and, in [3], field 1 of furnishment record 12; kind 2 reads nItemData
	 * field 2 instead. Text that is not numeric throws NumberFormatException.
	 */
	short[][] NeedItemAmount( int ns ) {
		short[][] Amount = new short[3][4];

		for ( int j = 0; j < Amount.length; j++ ) {
			String[] temp = {""};
			disp.vecGetSetData( disp.nCompountData , ns , j + 1 , 0 , temp , false );

			Amount[j][0] = ( short ) Integer.parseInt( MainDisp.splitString( temp[0] , '|' )[0] );
			if ( Amount[j][0] != 0 ) {
				Amount[j][1] = ( short ) Integer.parseInt( MainDisp.splitString( temp[0] , '|' )[1] );
				Amount[j][2] = ( short ) Integer.parseInt( MainDisp.splitString( temp[0] , '|' )[2] );

				if ( Amount[j][0] == 1 ) {
					Amount[j][3] = ( short ) disp.vecGetSetData( disp.nFurnishmentData , Amount[j][1] , 1 ,
							0 , null , false );
				} else {
					if ( Amount[j][0] == 2 )
						Amount[j][3] = ( short ) disp.vecGetSetData( disp.nItemData , Amount[j][1] , 2 ,
								0 , null , false );
				}
			}
		}
		return Amount;
	}

	/**
	 * Clears all ten button-type flags.
	 */
	void resetButton()
	{
		for ( int i = 0; i < ButtonType.length; i++ )
			ButtonType[i] = 0;
	}

	/**
	 * Type 0 equips the bag record temp into slot id. Type 1 takes the slot record temp back out,
	 * putting it into the bag unless delete is true, and applies the same formulas with the
	 * opposite sign.
	 */
	void changeItem( short[] temp, int type, int id, boolean delete ) {
		switch ( type ) {
			case 0: {
				// Slots store id+1 so that 0 can mean empty; nShortData[id+15] mirrors that value.
				game.player.nFurnishment[id][0] = ( short ) ( temp[0] + 1 );
				game.player.nFurnishment[id][1] = temp[1];
				game.player.nFurnishment[id][2] = temp[2];
				game.player.nFurnishment[id][3] = temp[3];
				game.player.nFurnishment[id][4] = temp[4];
				game.player.nFurnishment[id][5] = temp[5];
				game.player.nFurnishment[id][6] = temp[6];
				game.player.nFurnishment[id][7] = temp[7];
				game.player.nFurnishment[id][8] = temp[8];
				game.player.nFurnishment[id][9] = temp[9];
				game.player.nShortData[( id + 15 )] = ( short ) ( temp[0] + 1 );

				// Refinement level temp[8]: type codes up to 2 add field 15 × CountAdd(level) × 3
				// to nShortData[21], while other codes add field 15 × level to nShortData[12].
				if ( temp[8] > 0 ) {
					if ( temp[3] <= 2 ) {
						game.player.nShortData[21] += disp.vecGetSetData( disp.nFurnishmentData ,
								temp[0] , 15 , 0 , null , false ) * game.CountAdd( temp[8] ) * 3;
					} else {
						game.player.nShortData[12] += disp.vecGetSetData( disp.nFurnishmentData , temp[0] , 15 ,
								0 , null , false ) * temp[8];
					}
				}

				// When temp[9] is positive, a tenth of field 6 goes to nShortData[21], plus 5 to
				// each special flagged in field 8.
				if ( temp[9] > 0 ) {
					game.player.nShortData[21] += disp.vecGetSetData( disp.nFurnishmentData , temp[0] , 6 ,
							0 , null , false ) / 10;

					short nSave = ( short ) disp.vecGetSetData( disp.nFurnishmentData , temp[0] , 8 , 0 , null , false );
					if ( nSave > 0 ) {
						byte nWhichOne = 0;
						for ( int b = 0; b < 8; b++ ) {
							if ( ( nSave >> b & 0x1 ) == 1 ) {
								game.player.nEspecial[b] += 5;

								nWhichOne++;
							}
						}
					}
				}

				// Each hole holds a gem number counting from 1, looked up at nBaoshiOffset+gem-1,
				// with fields 3-8 as j=0-5. j 0-2 go to nShortData[7..9] (j=2 also adds five times
				// to nIntData[1]), j 3 and 5 go to nEspecial[0] and [4], and j 4 adds to
				// nShortData[24] and five times to nShortData[6]. The holes are read after the
				// copy above, so they are the new item's gems.
				byte HoleNum = checkHole( temp[0] );
				if ( HoleNum > 0 ) {
					short nSave;
					for ( int i = 0; i < HoleNum; i++ ) {
						nSave = game.player.nFurnishment[id][( i + 5 )];
						if ( nSave > 0 ) {
							for ( int j = 0; j < 6; j++ ) {
								short nSave2 = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData ,
										game.player.nBaoshiOffset + nSave - 1 , j + 3 , 0 , null , false );
								if ( nSave2 != 0 ) {
									if ( j < 3 ) {
										game.player.nShortData[( j + 7 )] += nSave2;
										if ( j == 2 )
											game.player.nIntData[1] += nSave2 * 5;
									} else if ( j == 3 ) {
										game.player.nEspecial[0] += nSave2;
									} else if ( j == 5 ) {
										game.player.nEspecial[4] += nSave2;
									} else {
										game.player.nShortData[24] += nSave2;
										game.player.nShortData[6] += nSave2 * 5;
									}

								}
							}
						}
					}
				}
				// Takes one copy out of the bag and rebuilds nTempGoods for this item's category,
				// so the bag view reflects the change.
				deleteItem( temp[0] , temp[3] , -temp[2] , temp[1] , temp[4] , temp[5] , temp[6] , temp[7] , temp[8] , temp[9] );

				getSetTempGoods( 2 , temp[3] > 2 ? temp[3] - 2 : 0 );
				break;
			}
			case 1:
				// Converts back to a raw id with a count of 1. An empty slot stores 0 and gives -1
				// here, which skips all the work below.
				short[] C_Goods = {( short ) ( temp[0] - 1 ), temp[1], 1, temp[3], temp[4], temp[5], temp[6], temp[7], temp[8],
						temp[9]};


				if ( C_Goods[0] >= 0 ) {
					if ( !delete ) {
						game.player.nGoods.addElement( C_Goods );
						game.gamesData.GoodsCounter( C_Goods[0] , C_Goods[3] , C_Goods[2] , true );
					}
					if ( temp[8] > 0 ) {
						if ( temp[3] <= 2 ) {
							game.player.nShortData[21] -= disp.vecGetSetData( disp.nFurnishmentData , temp[0]
									- 1 , 15 , 0 , null , false ) * game.CountAdd( temp[8] ) * 3;
						} else {
							game.player.nShortData[12] -= disp.vecGetSetData( disp.nFurnishmentData , temp[0]
									- 1 , 15 , 0 , null , false ) * temp[8];
						}
					}

					short nSave;
					if ( temp[9] > 0 ) {
						game.player.nShortData[21] -= disp.vecGetSetData( disp.nFurnishmentData , temp[0]
								- 1 , 6 , 0 , null , false ) / 10;

						nSave = ( short ) disp.vecGetSetData( disp.nFurnishmentData , temp[0] - 1 , 8 , 0 , null , false );
						if ( nSave > 0 ) {
							byte nWhichOne = 0;
							for ( int b = 0; b < 8; b++ ) {
								if ( ( nSave >> b & 0x1 ) == 1 ) {
									game.player.nEspecial[b] -= 5;

									nWhichOne++;
								}
							}
						}
					}

					// Gems are read from nFurnishment[id], so the slot must still hold this item
					// when this runs and may only be cleared afterwards.
					byte HoleNum = checkHole( temp[0] - 1 );
					if ( HoleNum > 0 ) {
						for ( int i = 0; i < HoleNum; i++ ) {
							nSave = game.player.nFurnishment[id][( i + 5 )];
							if ( nSave > 0 ) {
								for ( int j = 0; j < 6; j++ ) {
									short nSave2 = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData ,
											game.player.nBaoshiOffset + nSave - 1 , j + 3 , 0 , null , false );
									if ( nSave2 != 0 ) {
										if ( j < 3 ) {
											game.player.nShortData[( j + 7 )] -= nSave2;
											if ( j == 2 )
												game.player.nIntData[1] -= nSave2 * 5;
										} else if ( j == 3 ) {
											game.player.nEspecial[0] -= nSave2;
										} else if ( j == 5 ) {
											game.player.nEspecial[4] -= nSave2;
										} else {
											game.player.nShortData[24] -= nSave2;
											game.player.nShortData[6] -= nSave2 * 5;
										}

									}
								}
							}
						}
					}

				}
				break;
		}

	}

	/**
	 * Adds Goods to the bag and returns true only when it was added without hitting a limit. Type
	 * codes above 7 add Goods[2]*num to the stackable count. When GoodsCounter refuses, the code
	 * shows alert 39 and resets the detail selection.
	 */
	boolean addGoods( short[] Goods , int num )
	{
		boolean z = false;
		if ( Goods[3] > 7 ) {
			if ( game.gamesData.GoodsCounter( Goods[0] , Goods[3] , 1 , false ) ) {
				game.player.nArrayGoods[Goods[0]][0] = Goods[0];
				game.player.nArrayGoods[Goods[0]][1] = Goods[1];
				game.player.nArrayGoods[Goods[0]][2] += Goods[2] * num;
				game.player.nArrayGoods[Goods[0]][3] = Goods[3];

				// Counts are capped at 99 and the method returns false even though items were
				// added: 95 plus 10 ends at 99 with alert 40.
				if ( game.player.nArrayGoods[Goods[0]][2] > 99 ) {
					game.player.nArrayGoods[Goods[0]][2] = 99;
					Dialog.getInstance( game ).alert( game.StrWords[40] , null , 2 );
				} else {
					z = true;
				}

			} else {
				Dialog.getInstance( game ).alert( game.StrWords[39] , null , 2 );
				nSelDetailed = 0;
				nGoodsSelX = 0;
			}

		} else if ( game.gamesData.GoodsCounter( Goods[0] , 1 , 1 , false ) ) {
			short[] C_Goods = {Goods[0], Goods[1], 1, Goods[3], Goods[4], Goods[5], Goods[6], Goods[7], Goods[8], Goods[9]};

			game.player.nGoods.addElement( C_Goods );
			z = true;
		} else {
			Dialog.getInstance( game ).alert( game.StrWords[39] , null , 2 );
		}

		return z;
	}

	/**
	 * Fills the Add* fields with new minus old for the bag item temp against whatever is equipped
	 * in the matching slot. It totals base stats, set specials, enchant, gems, refinement and
	 * temp[9] bonuses for each side.
	 */
	void compareItem( short[] temp ) {
		AddDot = ( AddFreeze = ( AddStun = ( AddPojia = ( AddMiss = ( AddCri = ( AddDef = ( AddAtk = ( AddMp = AddHp = 0 )
			) ) ) ) ) ) );

		short oldHp = 0; short oldMp = 0; short oldAtk = 0; short oldDef = 0; short oldStr = 0;
		short oldAgi = 0; short oldVit = 0; short oldInt = 0; short oldMiss = 0; short oldCri = 0;
		short oldPojia = 0; short oldStun = 0; short oldFreeze = 0; short oldDot = 0;

		short newHp = 0; short newMp = 0; short newAtk = 0; short newDef = 0; short newStr = 0; short newAgi = 0;
		short newVit = 0; short newInt = 0; short newMiss = 0; short newCri = 0; short newPojia = 0; short newStun = 0;
		short newFreeze = 0; short newDot = 0;

		byte nAdd = 0;
		short np;
		// Type codes 3-6 map to slots 16-19. The candidate counts as completing a set when its
		// group (using id+1, as slots store it) is positive and matches the other three slots.
		if ( temp[3] > 2 && temp[3] < 7 ) {
			switch ( temp[3] )
			{
			case 3:
				if ( game.isGroupItem( ( short ) ( temp[0] + 1 ) ) > 0 && game.isGroupItem( ( short ) ( temp[0] + 1 ) ) == game.isGroupItem( game.player.nShortData[17] ) )
					if ( game.isGroupItem( ( short ) ( temp[0] + 1 ) ) == game.isGroupItem( game.player.nShortData[18] ) )
						if ( game.isGroupItem( ( short ) ( temp[0] + 1 ) ) == game.isGroupItem( game.player.nShortData[19] ) )
							nAdd = 25;
				break;
			case 4:
				if ( game.isGroupItem( ( short ) ( temp[0] + 1 ) ) > 0 && game.isGroupItem( ( short ) ( temp[0] + 1 ) ) == game.isGroupItem( game.player.nShortData[16] ) )
					if ( game.isGroupItem( ( short ) ( temp[0] + 1 ) ) == game.isGroupItem( game.player.nShortData[18] ) )
						if ( game.isGroupItem( ( short ) ( temp[0] + 1 ) ) == game.isGroupItem( game.player.nShortData[19] ) )
							nAdd = 25;
				break;
			case 5:
				if ( game.isGroupItem( ( short ) ( temp[0] + 1 ) ) > 0 && game.isGroupItem( ( short ) ( temp[0] + 1 ) ) == game.isGroupItem( game.player.nShortData[16] ) )
					if ( game.isGroupItem( ( short ) ( temp[0] + 1 ) ) == game.isGroupItem( game.player.nShortData[17] ) )
						if ( game.isGroupItem( ( short ) ( temp[0] + 1 ) ) == game.isGroupItem( game.player.nShortData[19] ) )
							nAdd = 25;
				break;
			case 6:
				if ( game.isGroupItem( ( short ) ( temp[0] + 1 ) ) > 0 && game.isGroupItem( ( short ) ( temp[0] + 1 ) ) == game.isGroupItem( game.player.nShortData[16] ) )
					if ( game.isGroupItem( ( short ) ( temp[0] + 1 ) ) == game.isGroupItem( game.player.nShortData[17] ) )
						if ( game.isGroupItem( ( short ) ( temp[0] + 1 ) ) == game.isGroupItem( game.player.nShortData[18] ) )
							nAdd = 25;
				break;
			}

			short nSave = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData , temp[0] , 2 , 0 , null , false );
			np = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData , temp[0] , 7 , 0 , null , false );
			newDef += np;
			byte nWhichOne = 0;
			if ( nSave > 0 ) {
				for ( int z = 0; z < 6; z++ ) {
					if ( ( nSave >> z & 0x1 ) == 1 ) {
						np = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData , temp[0] , nWhichOne + 3 , 0 , null , false );
						switch ( z )
						{
						case 0:
							newHp += np;

							break;
						case 1:
							newMp += np;

							break;
						case 2:
							newStr += np;

							break;
						case 3:
							newAgi += np;

							break;
						case 4:
							newVit += np;
							newHp += np * 5;

							break;
						case 5:
							newInt += np;
							newMp += np * 5;
						}

						nWhichOne++;
					}
				}
			}

			for ( int w = 1; w < 5; w++ ) {
				if ( nAdd <= 0 )
					continue;
				if ( temp[3] - 2 == w )
					nSave = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData , temp[0] , 8 , 0 , null , false );
				else
					nSave = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData , game.player.nShortData[( w + 15 )] - 1 ,
							8 , 0 , null , false );
				if ( nSave <= 0 || nAdd <= 0 )
					continue;
				nWhichOne = 0;
				for ( int b = 0; b < 8; b++ )
					if ( ( nSave >> b & 0x1 ) == 1 ) {
						if ( temp[3] - 2 == w )
							np = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData , temp[0] , nWhichOne + 9 , 0 , null , false );
						else {
							np = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData , game.player.nShortData[( w + 15 )] - 1 ,
									nWhichOne + 9 , 0 , null , false );
						}
						if ( b == 0 )
							newCri += np;
						if ( b == 1 )
							newMiss += np;
						if ( b == 2 )
							newStun += np;
						if ( b == 3 )
							newFreeze += np;
						if ( b == 4 )
							newPojia += np;
						if ( b == 5 ) {
							newDot += np;
						}
						nWhichOne++;
					}
			}
			// The old side's set bonus is judged on the current four slots, the same check
			// offloadItem uses.
			nAdd = 0;
			if ( game.player.nShortData[16] != 0 && game.isGroupItem( game.player.nShortData[16] ) > 0 && game.isGroupItem( game.player.nShortData[16] ) == game.isGroupItem( game.player.nShortData[17] ) )
				if ( game.isGroupItem( game.player.nShortData[16] ) == game.isGroupItem( game.player.nShortData[18] ) )
					if ( game.isGroupItem( game.player.nShortData[16] ) == game.isGroupItem( game.player.nShortData[19] ) )
						nAdd = 25;
			// An empty slot (0) leaves the old side at zero, as the weapon branch does.
			nSave = 0;
			np = 0;
			if ( game.player.nShortData[( temp[3] + 13 )] > 0 ) {
				nSave = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData , game.player.nShortData[( temp[3] + 13 )] - 1 , 2 , 0 ,
						null , false );
				np = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData , game.player.nShortData[( temp[3] + 13 )] - 1 , 7 , 0 ,
						null , false );
			}
			oldDef += np;
			nWhichOne = 0;
			if ( nSave > 0 ) {
				for ( int z = 0; z < 6; z++ ) {
					if ( ( nSave >> z & 0x1 ) == 1 ) {
						np = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData , game.player.nShortData[( temp[3] + 13 )] - 1 ,
								nWhichOne + 3 , 0 , null , false );
						switch ( z ) {
						case 0:
							oldHp += np;

							break;
						case 1:
							oldMp += np;

							break;
						case 2:
							oldStr += np;

							break;
						case 3:
							oldAgi += np;

							break;
						case 4:
							oldVit += np;
							oldHp += np * 5;

							break;
						case 5:
							oldInt += np;
							oldMp += np * 5;
						}

						nWhichOne++;
					}
				}
			}

			for ( int w = 1; w < 5; w++ ) {
				if ( nAdd <= 0 )
					continue;
				nSave = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData , game.player.nShortData[( w + 15 )] - 1 , 8 , 0 , null , false );
				if ( nSave <= 0 || nAdd <= 0 )
					continue;
				nWhichOne = 0;
				for ( int b = 0; b < 8; b++ )
					if ( ( nSave >> b & 0x1 ) == 1 ) {
						np = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData , game.player.nShortData[( w + 15 )] - 1 ,
								nWhichOne + 9 , 0 , null , false );
						if ( b == 0 )
							oldCri += np;
						if ( b == 1 )
							oldMiss += np;
						if ( b == 2 )
							oldStun += np;
						if ( b == 3 )
							oldFreeze += np;
						if ( b == 4 )
							oldPojia += np;
						if ( b == 5 ) {
							oldDot += np;
						}
						nWhichOne++;
					}
			}
		}
		else
		{
			// Every other type code is compared like a weapon: attack from field 6, defence from
			// field 7, then the stat mask and own specials.
			np = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData , temp[0] , 6 , 0 , null , false );
			newAtk += np;
			np = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData , temp[0] , 7 , 0 , null , false );
			newDef += np;
			short nSave = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData , temp[0] , 2 , 0 , null , false );
			byte nWhichOne = 0;
			if ( nSave > 0 ) {
				for ( int z = 0; z < 6; z++ ) {
					if ( ( nSave >> z & 0x1 ) == 1 ) {
						np = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData , temp[0] , nWhichOne + 3 , 0 , null ,
								false );
						switch ( z ) {
						case 0:
							newHp += np;

							break;
						case 1:
							newMp += np;

							break;
						case 2:
							newStr += np;

							break;
						case 3:
							newAgi += np;

							break;
						case 4:
							newVit += np;
							newHp += np * 5;

							break;
						case 5:
							newInt += np;
							newMp += np * 5;
						}

						nWhichOne++;
					}
				}
			}
			nSave = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData , temp[0] , 8 , 0 , null , false );
			if ( nSave > 0 ) {
				nWhichOne = 0;
				for ( int b = 0; b < 8; b++ )
					if ( ( nSave >> b & 0x1 ) == 1 ) {
						np = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData , temp[0] , nWhichOne + 9 , 0 , null , false );
						if ( b == 0 )
							newCri += np;

						if ( b == 1 )
							newMiss += np;

						if ( b == 2 )
							newStun += np;

						if ( b == 3 )
							newFreeze += np;

						if ( b == 4 )
							newPojia += np;

						if ( b == 5 ) {
							newDot += np;
						}
						nWhichOne++;
					}
			}
			// Enchant value temp[4] picks its stat by value % 5: 1 Pojia, 2 Freeze, 3 Cri, 4 Miss,
			// 0 Dot. Type code 7 gets none. Remainders 1-4 give (v/5+1)*5 and remainder 0 gives
			// v/5*5, so 7 adds 10 Freeze and 10 adds 10 Dot.
			int ac = 0;
			if ( ( temp[4] % 5 == 1 ) && ( temp[4] > 0 ) && ( temp[3] != 7 ) )
				ac = ( temp[4] / 5 + 1 ) * 5;
			newPojia += ac;

			ac = 0;
			if ( ( temp[4] % 5 == 2 ) && ( temp[4] > 0 ) && ( temp[3] != 7 ) )
				ac = ( temp[4] / 5 + 1 ) * 5;
			newFreeze += ac;

			ac = 0;
			if ( ( temp[4] % 5 == 3 ) && ( temp[4] > 0 ) && ( temp[3] != 7 ) )
				ac = ( temp[4] / 5 + 1 ) * 5;
			newCri += ac;

			ac = 0;
			if ( ( temp[4] % 5 == 4 ) && ( temp[4] > 0 ) && ( temp[3] != 7 ) )
				ac = ( temp[4] / 5 + 1 ) * 5;
			newMiss += ac;

			ac = 0;
			if ( ( temp[4] % 5 == 0 ) && ( temp[4] > 0 ) && ( temp[3] != 7 ) ) {
				ac = temp[4] / 5 * 5;
			}
			newDot += ac;

			short[] nShortData = game.player.nShortData;
			int i;
			// Type codes 0-2 all map to slot index 15 and higher codes to code+13.
			if ( temp[3] > 1 )
				i = temp[3];
			else {
				i = 2;
			}
			i = i + 13;
			if ( nShortData[i] - 1 >= 0 )
			{
				np = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData , nShortData[i] - 1 , 6 , 0 , null ,
						false );
				oldAtk += np;

				np = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData , nShortData[i] - 1 , 7 , 0 , null ,
						false );
				oldDef += np;
				nSave = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData , nShortData[i] - 1 , 2 , 0 , null ,
						false );
				nWhichOne = 0;
				if ( nSave > 0 ) {
					for ( int z = 0; z < 6; z++ ) {
						if ( ( nSave >> z & 0x1 ) == 1 ) {
							np = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData , nShortData[i] - 1 ,
									nWhichOne + 3 , 0 , null , false );
							switch ( z ) {
							case 0:
								oldHp += np;

								break;
							case 1:
								oldMp += np;

								break;
							case 2:
								oldStr += np;

								break;
							case 3:
								oldAgi += np;

								break;
							case 4:
								oldVit += np;
								oldHp += np * 5;

								break;
							case 5:
								oldInt += np;
								oldMp += np * 5;
							}

							nWhichOne++;
						}
					}
				}

				nSave = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData , nShortData[i] - 1 , 8 , 0 , null ,
						false );
				if ( nSave > 0 ) {
					nWhichOne = 0;
					for ( int b = 0; b < 8; b++ )
						if ( ( nSave >> b & 0x1 ) == 1 ) {
							np = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData , nShortData[i] - 1 ,
									nWhichOne + 9 , 0 , null , false );
							if ( b == 0 )
								oldCri += np;

							if ( b == 1 )
								oldMiss += np;

							if ( b == 2 )
								oldStun += np;

							if ( b == 3 )
								oldFreeze += np;

							if ( b == 4 )
								oldPojia += np;

							if ( b == 5 ) {
								oldDot += np;
							}
							nWhichOne++;
						}
				}
			}

			ac = 0;
			// The old enchant is read from nFurnishment[0], using the same remainder rule as the
			// candidate.
			if ( ( game.player.nFurnishment[0][4] % 5 == 1 ) && ( game.player.nFurnishment[0][4] > 0 ) && ( temp[3] != 7 ) )
				ac = ( game.player.nFurnishment[0][4] / 5 + 1 ) * 5;
			oldPojia += ac;

			ac = 0;
			if ( ( game.player.nFurnishment[0][4] % 5 == 2 ) && ( game.player.nFurnishment[0][4] > 0 ) && ( temp[3] != 7 ) )
				ac = ( game.player.nFurnishment[0][4] / 5 + 1 ) * 5;
			oldFreeze += ac;

			ac = 0;
			if ( ( game.player.nFurnishment[0][4] % 5 == 3 ) && ( game.player.nFurnishment[0][4] > 0 ) && ( temp[3] != 7 ) )
				ac = ( game.player.nFurnishment[0][4] / 5 + 1 ) * 5;
			oldCri += ac;

			ac = 0;
			if ( ( game.player.nFurnishment[0][4] % 5 == 4 ) && ( game.player.nFurnishment[0][4] > 0 ) && ( temp[3] != 7 ) )
				ac = ( game.player.nFurnishment[0][4] / 5 + 1 ) * 5;
			oldMiss += ac;

			ac = 0;
			if ( ( game.player.nFurnishment[0][4] % 5 == 0 ) && ( game.player.nFurnishment[0][4] > 0 ) && ( temp[3] != 7 ) ) {
				ac = game.player.nFurnishment[0][4] / 5 * 5;
			}
			oldDot += ac;
		}
		short[] nShortData = game.player.nShortData;
		int i;
		if ( temp[3] > 1 )
			i = temp[3];
		else {
			i = 2;
		}
		i = i + 13;
		// The old item's gems use a different mapping from changeItem: j 0-2 give Str, Agi and Vit
		// (with Hp ×5), j 3 gives Cri, j 4 gives Int (with Mp ×5) and j 5 gives Pojia.
		if ( nShortData[i] - 1 >= 0 )
		{
			byte HoleNum = checkHole( nShortData[i] - 1 );
			if ( HoleNum > 0 ) {
				short nSave;
				for ( int hole = 0; hole < HoleNum; hole++ ) {
					nSave = game.player.nFurnishment[( temp[3] > 1 ? temp[3] - 2 : 0 )][( hole + 5 )];
					if ( nSave > 0 ) {
						for ( int j = 0; j < 6; j++ ) {
							short nSave2 = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData ,
									game.player.nBaoshiOffset + nSave - 1 , j + 3 , 0 , null , false );
							if ( nSave2 != 0 ) {
								switch ( j ) {
								case 0:
									oldStr += nSave2;

									break;
								case 1:
									oldAgi += nSave2;

									break;
								case 2:
									oldVit += nSave2;
									oldHp += nSave2 * 5;

									break;
								case 3:
									oldCri += nSave2;

									break;
								case 4:
									oldInt += nSave2;
									oldMp += nSave2 * 5;
									break;
								case 5:
									oldPojia += nSave2;
								}

							}
						}
					}
				}

			}

		}

		byte HoleNum = checkHole( temp[0] );
		if ( HoleNum > 0 ) {
			short nSave;
			for ( int hole = 0; hole < HoleNum; hole++ ) {
				nSave = temp[( hole + 5 )];
				if ( nSave > 0 ) {
					for ( int j = 0; j < 6; j++ ) {
						short nSave2 = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData , game.player.nBaoshiOffset
								+ nSave - 1 , j + 3 , 0 , null , false );
						if ( nSave2 != 0 ) {
							switch ( j ) {
							case 0:
								newStr += nSave2;

								break;
							case 1:
								newAgi += nSave2;

								break;
							case 2:
								newVit += nSave2;
								newHp += nSave2 * 5;

								break;
							case 3:
								newCri += nSave2;

								break;
							case 4:
								newInt += nSave2;
								newMp += nSave2 * 5;
								break;
							case 5:
								newPojia += nSave2;
							}

						}
					}
				}
			}

		}

		// Refinement uses the changeItem formulas: codes below 3 add to attack and higher codes to
		// defence.
		if ( temp[8] > 0 ) {
			if ( temp[3] < 3 ) {
				newAtk += disp.vecGetSetData( disp.nFurnishmentData , temp[0] , 15 , 0 , null , false ) * game.CountAdd( temp[8] ) * 3;
			} else {
				newDef += disp.vecGetSetData( disp.nFurnishmentData , temp[0] , 15 , 0 , null , false ) * temp[8];
			}
		}

		if ( game.player.nFurnishment[( temp[3] > 1 ? temp[3] - 2 : 0 )][8] > 0 ) {
			if ( temp[3] < 3 ) {
				oldAtk += disp.vecGetSetData( disp.nFurnishmentData , game.player.nShortData[15] - 1 , 15 , 0 , null ,
						false ) * game.CountAdd( game.player.nFurnishment[0][8] ) * 3;
			} else {
				oldDef += disp.vecGetSetData( disp.nFurnishmentData , game.player.nShortData[( temp[3] + 13 )] - 1 ,
						15 , 0 , null , false ) * game.player.nFurnishment[( temp[3] - 2 )][8];
			}
		}
		short nSave;
		byte nWhichOne;
		// The temp[9] bonus counts only for codes below 3: a tenth of field 6 in attack and 5 per
		// flagged special.
		if ( ( temp[9] > 0 ) && ( temp[3] < 3 ) ) {
			newAtk += disp.vecGetSetData( disp.nFurnishmentData , temp[0] , 6 , 0 , null , false ) / 10;
			nSave = ( short ) disp.vecGetSetData( disp.nFurnishmentData , temp[0] , 8 , 0 , null , false );
			if ( nSave > 0 ) {
				nWhichOne = 0;
				for ( int b = 0; b < 8; b++ ) {
					if ( ( nSave >> b & 0x1 ) == 1 ) {
						if ( b == 0 )
							newCri += 5;

						if ( b == 1 )
							newMiss += 5;

						if ( b == 2 )
							newStun += 5;

						if ( b == 3 )
							newFreeze += 5;

						if ( b == 4 )
							newPojia += 5;

						if ( b == 5 )
							newDot += 5;

						nWhichOne++;
					}
				}
			}
		}

		if ( ( game.player.nFurnishment[( temp[3] > 1 ? temp[3] - 2 : 0 )][9] > 0 ) && ( temp[3] < 3 ) ) {
			oldAtk += disp.vecGetSetData( disp.nFurnishmentData , game.player.nShortData[15] - 1 , 6 , 0 , null , false ) / 10;
			nSave = ( short ) game.disp.vecGetSetData( game.disp.nFurnishmentData , game.player.nShortData[15] - 1 , 8 , 0 , null ,
					false );
			if ( nSave > 0 ) {
				nWhichOne = 0;
				for ( int b = 0; b < 8; b++ ) {
					if ( ( nSave >> b & 0x1 ) == 1 ) {
						if ( b == 0 )
							oldCri += 5;

						if ( b == 1 )
							oldMiss += 5;

						if ( b == 2 )
							oldStun += 5;

						if ( b == 3 )
							oldFreeze += 5;

						if ( b == 4 )
							oldPojia += 5;

						if ( b == 5 )
							oldDot += 5;

						nWhichOne++;
					}
				}
			}
		}
		AddHp = ( newHp - oldHp );
		AddMp = ( newMp - oldMp );

		// The base-stat terms cancel, so AddAtk is the attack difference plus twice the Str
		// difference; for example 10 + 2×3 = 16. AddDef likewise adds the Agi and Vit differences
		// one for one.
		AddAtk = ( ( newAtk - oldAtk ) + ( game.player.nShortData[7] + newStr - oldStr ) * 2 - game.player.nShortData[7] * 2 );
		AddDef = ( ( newDef - oldDef ) + ( game.player.nShortData[8] + newAgi - oldAgi ) - game.player.nShortData[8] + ( game.player.nShortData[9] + newVit - oldVit )
				- game.player.nShortData[9] );
		// Agility gives crit and dodge in steps of 28 and intelligence (including a skill bonus
		// while addIntTime runs) gives crit in steps of 14. The current base values are needed so
		// each step is counted; for example, agility 27 plus 1 gives 28/28 - 27/28 = 1.
		AddCri = ( newCri - oldCri + ( game.player.nShortData[8] + newAgi - oldAgi ) / 28 - game.player.nShortData[8] / 28 + ( game.player.nShortData[24] + ( game.player.addIntTime > 0 ? game.player.nSkill[26][1] * 10 : 0 ) + newInt - oldInt ) / 14 - ( game.player.nShortData[24] + ( game.player.addIntTime > 0 ? game.player.nSkill[26][1] * 10 : 0 ) ) / 14 );
		AddMiss = ( newMiss - oldMiss + ( game.player.nShortData[8] + newAgi - oldAgi ) / 28 - game.player.nShortData[8] / 28 );

		AddPojia = ( newPojia - oldPojia );
		AddStun = ( newStun - oldStun );
		AddFreeze = ( newFreeze - oldFreeze );
		AddDot = ( newDot - oldDot );
	}

	/**
	 * Hit-tests a touch against a strip of seven cells whose position and size scale with
	 * MainDisp.px and py; -1 means no cell was hit. Cell n opens status n+6, as InterfaceSwitch
	 * does. On gates 62 and 63, cells 3-5 show an alert instead, yet nUILayer is still set to 1.
	 */
	public void PointBar( int px , int py )
	{
		int nc = disp.getPointerNum( px , py , 7 , 1 , ( int ) ( 27.0F * MainDisp.px ) , ( int ) ( 20.0F * MainDisp.py ) ,
				( int ) ( 45.0F * MainDisp.px ) , ( int ) ( 22.0F * MainDisp.py ) , 0 , 0 );
		if ( nc == -1 )
			return;
		if ( ( ( game.TollGate == 62 || game.TollGate == 63 ) && ( nc >= 3 ) && ( nc <= 5 ) ) ) {
			Dialog.getInstance( game ).alert( "该菜单暂时不能打开" , null , 2 );
		} else {
			game.getSetStatus( 0 , nc + 6 , true );
			game.nother.removeAllElements();
			game.nother.trimToSize();
			game.inUI = true;
		}
		nUILayer = 1;
	}
}

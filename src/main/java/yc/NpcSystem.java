/*
 * A game screen that shows a scrolling list of five entries and lets the player pick one with keys
 * or touch. The constructor fits the row height and visible row count to the frame. drawUI draws
 * the visible rows, a moving cursor on the selected one and scroll arrows. doKey turns touches and
 * keys into changes of nGoodsSelY and nUILayer. On layer 0, down or a confirm key enters the list
 * (layer 1); confirming on layer 1 passes the index to disp.doSelect.
 */
package yc;

import sevn.android.api.lcdui.Graphics;

public class NpcSystem extends GameUI
{
	
	public NpcSystem( Games g )
	{
		super(g);
		disp = g.disp;
		
		
		// List area height read from the frame, less 8 pixels of padding.
		int nh = getHeightOrWidth(nDrawClass,2,nDrawClass,3,true) - 8;
		
		nGoodsTotal = 5;
		
		// nByteDataWH[2]: row height, nByteDataWH[1]: visible rows
		nByteDataWH[2] = (byte) (nh / nGoodsTotal);
		// Row height is at least 26 pixels; with nh = 100, 100 / 5 = 20 becomes 26, giving 100 /
		// 26 = 3 visible rows.
		if( nByteDataWH[2] < 26 )	nByteDataWH[2] = 26;
		
		nByteDataWH[1] = (byte) (nh / nByteDataWH[2]);
		// Tall areas are capped at the entry count, e.g. nh = 200 gives 40-pixel rows and 200 / 40
		// = 5 rows.
		if( nByteDataWH[1] > nGoodsTotal )
		{
			nByteDataWH[1] = (byte) nGoodsTotal;
		}
		
	}
	
	
	@Override
	void drawUI( Graphics g , int ns )
	{
		int tpx,tpy,nRow,by,dh;
		
		
		
		drawRole(g,nDrawClass,0);
		
		short[] np = disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth / 2,MainDisp.decHeight / 2,nDrawClass,2);	
		tpx = np[0];
		tpy = np[1];
		
		np = disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth / 2,MainDisp.decHeight / 2,nDrawClass,3);

		disp.drawFrame(g,tpx,tpy,MainDisp.decWidth - tpx*2,np[1]-tpy, 0xffe9bd,
						16,16,1,5,3);
		
		nRow = nByteDataWH[1];
		
		int cmx = -1,cmy = -1;
		int mi,tid;		
		int tps;
		
		tps = nRow;
		if( tps > nRow )
			tps = nRow;
		
		// first visible row, so that the selection stays on screen
		mi = nGoodsSelY - tps + 1;
		// With nGoodsSelY = 4 and 3 visible rows, mi = 2, so rows 2 to 4 are drawn.
		if( mi < 0 )
			mi = 0;
		
			
		by = tpy + 8;

		dh = nByteDataWH[2];
		for( int i=0 ;i<tps;i++ )
		{
			tid = (i+mi) % nGoodsTotal;
			
			disp.drawUI(g, disp.uiSTStatus, MainDisp.decWidth / 2, by, 20, -1, null);		
			// Each row draws its own image at index tid + 23 over the shared row background.
			disp.drawUI(g, disp.uiSTRole, MainDisp.decWidth / 2, by+6, tid+23, -1, null);
			
			if( tid == nGoodsSelY )
			{
				cmx = MainDisp.decWidth / 2+25;
				cmy = by + 10 + 2;
			}
			by += dh;		
		}
		
		if( cmx != -1 && cmy != -1 && nUILayer == 1 )
		{
			// The cursor offset cycles through 1, 2 and 3 with the frame counter; with
			// nGameStatus[0] = 7, (3 % 3) + 1 = 1.
			int ddx = ( game.nGameStatus[0] / 2 ) % 3+1;
			
			disp.drawUI(g, disp.uiSTRole, cmx+ddx, cmy+ddx, 5, 2, null);	
		}
		
		
		// The up arrow shows only when rows are hidden above, and the down arrow only when rows
		// are hidden below.
		if( mi > 0 )
		{
			disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2-4, tpy, 1, 6, null);
		}
		
		if( mi+tps < nGoodsTotal )
		{
			disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2-4,  np[1], 1, 5, null);
		}
		
		
		
		np = disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth / 2,MainDisp.decHeight / 2,nDrawClass,1);
		drawButton(g,MainDisp.decWidth - np[0] - 5, np[1]+5,3);
		
		// Drawing clears the update flag; doKey sets bit 1 again to ask for a redraw.
		game.bUpdate = 0;
	}
	
	void doKey( int nKey , int ns , int nPoint )
	{
		short[] np;
		int tpx,tpy;
		int nc;
		
		disp.clearPointer();
		disp.ClearPointerRect();
		

		if( nPoint != 0 )
		{
			// pointer position: x in the high 16 bits, y in the low 16 bits
			tpx = nPoint >> 16;
			tpy = nPoint & 0xFFFF;

			disp.setPointerRect(0,70.0F*MainDisp.px,150.0F*MainDisp.py,50.0F*MainDisp.px,50.0F*MainDisp.py,MainDisp.KEY_SOFTKEY1);
			disp.setPointerRect(1,210.0F*MainDisp.px,150.0F*MainDisp.py,50.0F*MainDisp.px,50.0F*MainDisp.py,MainDisp.KEY_SOFTKEY2);

			// A touch on soft-key rectangle 0 or 1 replaces nKey with that soft key.
			nKey = disp.PointerArea( tpx,tpy );
			
			PointBar( tpx,tpy);
			
			if( nUILayer == 0 )
			{				
				// On layer 0 a touch inside this large rectangle counts as SOFTKEY1, which enters
				// the list.
				disp.setPointerRect(2, 73.0F*MainDisp.px, 0.0F*MainDisp.py,176.0F*MainDisp.px,180.0F*MainDisp.py, MainDisp.KEY_SOFTKEY1);	
				nKey = disp.PointerArea( tpx,tpy );
			}
			else
			{
				np = disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth / 2,MainDisp.decHeight / 2,nDrawClass,2);
				
				nc = disp.getPointerNum(tpx, tpy, nByteDataWH[1], 1, MainDisp.decWidth / 2-76, np[1]+4,
										152,nByteDataWH[2],0,0);
				if( nc != -1 )
				{
					// a visible row plus the first visible row, as drawUI scrolls the list
					nc += Math.max( 0 , nGoodsSelY - nByteDataWH[1] + 1 );
					// touching the already selected row confirms it
					if( nc == nGoodsSelY ) 
						nKey = MainDisp.KEY_NUM5;
					nGoodsSelY = (short) nc;
				}
			}
			
		}
		
		
		switch( nKey )
		{
			case MainDisp.KEY_SOFTKEY1:
			case MainDisp.KEY_SOFTKEY3:
			case MainDisp.KEY_NUM5:	
				
				if( nUILayer == 0 )
				{
					nUILayer = 1;
				}
				else
				{
					disp.clearKey();
					// The screen closes only if doSelect accepts the index; otherwise it stays on
					// the list.
					if( disp.doSelect(nGoodsSelY,1) )
					{
						ExitGameUI();
						return;
					}
				}

				disp.clearKey();
			break;
			
			case MainDisp.KEY_SOFTKEY2:
				
				// Leaving from the list resets the selection to the first entry.
				if( nUILayer == 1 )
					nGoodsSelY = 0;
				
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

				if( nUILayer == 0 )
				{		
					if( nKey == MainDisp.KEY_RIGHT_ARROW ||
						nKey == MainDisp.KEY_LEFT_ARROW ||
						nKey == MainDisp.KEY_NUM4 ||
						nKey == MainDisp.KEY_NUM6 )
					{	
						InterfaceSwitch(nKey,6);
					}
						
					if( nKey == MainDisp.KEY_DOWN_ARROW ||
						nKey == MainDisp.KEY_NUM8 )
						nUILayer = 1;
				}
				else
				{
					nGoodsSelY = (byte) MainDisp.runLRUD( nGoodsSelY , 5 , nKey , 6 );
				}
				
				disp.clearKey();
			break;
		}

		// Each key pass that does not return sets the draw class back to 6 and asks for a redraw.
		nDrawClass = 6;		
		game.bUpdate |= 1;
	}
	
	
}

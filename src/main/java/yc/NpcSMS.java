/*
 * Lists four purchase entries with a bobbing pointer at the selected one and acts on the chosen
 * entry. doKey turns arrow keys, or a touch on the list or the soft-key areas, into a new
 * nGoodsSelY or a confirm. Confirm either opens a GameActivity message dialog on the UI thread or
 * shows an in-game alert when the entry is already bought or not yet open. drawUI reads
 * nGoodsSelY, nGoodsTotal and nByteDataWH to lay out the rows, and doKey sets bUpdate so the panel
 * is redrawn. payForGold and payForLevel change the player's money and experience directly.
 */
package yc;

import com.ycgame.thorex.GameActivity;

import sevn.android.api.lcdui.Graphics;

public class NpcSMS extends GameUI {

    public static int returnStatus = 0;
    protected RMSMg Rms;

    public NpcSMS(Games g) {
        super(g);
        disp = g.disp;
        // Four entries with rows 36 pixels apart and up to four visible rows. The clamp keeps the
        // visible count at or below the entry count.
        nGoodsTotal = 4;
        nByteDataWH[2] = 36;
        nByteDataWH[1] = 4;
        if (nByteDataWH[1] > nGoodsTotal) {
            nByteDataWH[1] = (byte) nGoodsTotal;
        }


    }

    @Override
    void drawUI(Graphics g, int ns) {
        drawRole(g, nDrawClass, 0);
        int pointerX = -1, pointerY = -1;
        short[] np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 2);
        short tpx = np[0], tpy = np[1];
        np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 3);

        disp.drawFrame(g, tpx, tpy, MainDisp.decWidth - (tpx * 2), np[1] - tpy, 0xffe9bd, 16, 16, 1, 5, 3);
        int nRow = nByteDataWH[1];
        int nLine = nRow;
        if (nLine > nRow) {
            nLine = nRow;
        }
        int id;
        // iBase is the first row shown, chosen so that a selection past the window becomes the
        // last visible row: with 4 rows and nGoodsSelY 5, the list would start at 2. With four
        // entries and four rows, selections 0 to 3 all give 0.
        int iBase = nGoodsSelY - nLine + 1;
        if (iBase < 0) {
            iBase = 0;
        }
        int by = tpy + 8;
        int dh = nByteDataWH[2];

        for (int i = 0; i < nLine; i++) {
            // The modulo keeps id inside the entry range. Each row draws a slot background, then
            // item frame 28 + id six pixels lower.
            id = (i + iBase) % nGoodsTotal;
            disp.drawUI(g, disp.uiSTStatus, MainDisp.decWidth / 2, by, 20, -1, null);
            disp.drawUI(g, disp.uiSTRole, MainDisp.decWidth / 2, by + 6, (short) (28 + id), -1, null);
            if (id == nGoodsSelY) {
                // The pointer sits 25 pixels right of centre and 12 below the row top of the
                // selected entry.
                pointerX = MainDisp.decWidth / 2 + 25;
                pointerY = by + 10 + 2;
            }
            by += dh;
        }
        if (pointerX != -1 && pointerY != -1) {
            // ddx cycles 1 to 3 every two ticks and shifts the pointer diagonally so it bobs.
            int ddx = game.nGameStatus[0] / 2 % 3 + 1;
            disp.drawUI(g, disp.uiSTRole, pointerX + ddx, pointerY + ddx, (short) 5, (short) 2, null);
        }
        // The up marker appears when rows are scrolled off the top. The down marker appears when
        // the selection plus a full window still falls short of nGoodsTotal.
        if (iBase > 0) {
            disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2 - 4, tpy, 1, 6, null);
        }
        if (nGoodsSelY + nLine < nGoodsTotal) {
            disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2 - 4, np[1], 1, 5, null);
        }//下三角
        np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 1);
        drawButton(g, MainDisp.decWidth - np[0] - 5, np[1] + 5, 3);
        // Clearing bUpdate marks the frame as drawn until doKey sets bit 0 again.
        game.bUpdate = 0;
    }

    void doKey(int nKey, int ns, int nPoint) {

        disp.clearPointer();
        disp.ClearPointerRect();
        if (nPoint != 0) {
            // A touch arrives packed as x << 16 | y.
            int px = nPoint >> 16;
            int py = nPoint & 0xffff;

            disp.setPointerRect(0, 90.0F * MainDisp.px, 130.0F * MainDisp.py, 50.0F * MainDisp.px, 50.0F * MainDisp.py, MainDisp.KEY_SOFTKEY1);
            disp.setPointerRect(1, 190.0F * MainDisp.px, 130.0F * MainDisp.py, 50.0F * MainDisp.px, 50.0F * MainDisp.py, MainDisp.KEY_SOFTKEY2);
            nKey = disp.PointerArea(px, py);
            short[] np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 2);
            // Maps the touch to a list row: nByteDataWH[1] rows of height nByteDataWH[2] in a
            // 152-wide column below frame point 2. A result of -1 means no row was hit.
            int nc = disp.getPointerNum(px, py, (int) nByteDataWH[1], 1, MainDisp.decWidth / 2 - 76, (int) np[1] + 4, 152, (int) nByteDataWH[2], 0, 0);
            if (nc != -1) {
                // A tap on the row that is already selected confirms it; a tap on another row only
                // moves the selection.
                if (nc == nGoodsSelY) {
                    nKey = MainDisp.KEY_NUM5;
                }
                nGoodsSelY = (short) nc;
            }
        }
        switch (nKey) {
            case MainDisp.KEY_SOFTKEY1:
            case MainDisp.KEY_SOFTKEY3:
            case MainDisp.KEY_NUM5:
        
                // Entries 0 and 1 open dialogs 3 and 4. Entries 2 and 3 check nSMSEver flags 7 and
                // 0, where 1 means already bought, and open dialogs 2 and 7 only when the flag is
                // 0. Before each dialog, hideNotify is called on the game thread's mc. The dialog
                // is posted with runOnUiThread because Android views must be used from that
                // thread.
                switch (nGoodsSelY) {
                    case 0:
                    	
                    	
                    	GameActivity.getInstance().gameSurfaceView.gameThread.mc.hideNotify();
                    	GameActivity.getInstance().runOnUiThread(new Runnable() 
                    	{
                    		@Override
                    		public void run() 
                    		{
                    			GameActivity.getInstance().MessageDialog(3, false);
                    		}
                    	});
                    
                        break;
                    case 1:
                 
                    	GameActivity.getInstance().gameSurfaceView.gameThread.mc.hideNotify();
                    	GameActivity.getInstance().runOnUiThread(new Runnable() 
                    	{
                    		@Override
                    		public void run() 
                    		{
                    			GameActivity.getInstance().MessageDialog(4, false);
                    		}
                    	});
                        break;
                    case 2://Flight purchase
                    	
                    	// With TryFlyTime at 10, this entry only alerts that the flight storyline
                    	// is not open yet, whatever the purchase flag holds.
                    	if(game.player.TryFlyTime==10) 
                    	{
                    		Dialog.getInstance(game).alert("未开启飞行剧情", null, 2);
                    	}
                    	else if(disp.nSMSEver[7]==1)
                    	{
                    		Dialog.getInstance(game).alert("已经购买飞行", null, 2);
                    	}
                    	else
                    	{
                    		if(GameActivity.getInstance().gameSurfaceView.gameThread.mc.nSMSEver[7]==0)
                        	{
                        		GameActivity.getInstance().gameSurfaceView.gameThread.mc.hideNotify();
                        		GameActivity.getInstance().runOnUiThread(new Runnable() 
                            	{
                            		@Override
                            		public void run() 
                            		{
                            			GameActivity.getInstance().MessageDialog(2, false);
                            		}
                            	});
                        	}
                    	}
                        
                        break;
                    case 3://Discount card purchase
                    	if(disp.nSMSEver[0]==1)
                    	{
                    		Dialog.getInstance(game).alert("已购买打折卡", null, 2);
                    	}
                    	else
                    	{
                    		if(GameActivity.getInstance().gameSurfaceView.gameThread.mc.nSMSEver[0]==0)
                        	{
                        		GameActivity.getInstance().gameSurfaceView.gameThread.mc.hideNotify();
                        		GameActivity.getInstance().runOnUiThread(new Runnable() 
                            	{
                            		@Override
                            		public void run() 
                            		{
                            			GameActivity.getInstance().MessageDialog(7, false);
                            		}
                            	});
                        	}
                    	}
                        
                        break;

                }
                disp.clearKey();
                break;
            case MainDisp.KEY_SOFTKEY2:
                // Back closes this panel from any selection.
                ExitGameUI();
                return;
            case MainDisp.KEY_UP_ARROW:
            case MainDisp.KEY_DOWN_ARROW:
            case MainDisp.KEY_LEFT_ARROW:
            case MainDisp.KEY_RIGHT_ARROW:
            case MainDisp.KEY_NUM2:
            case MainDisp.KEY_NUM4:
            case MainDisp.KEY_NUM6:
            case MainDisp.KEY_NUM8:
                // MainDisp.runLRUD works out the new selection from nGoodsSelY, the key and the
                // count 4, which matches nGoodsTotal. The result is narrowed to byte.
                nGoodsSelY = (byte) MainDisp.runLRUD(nGoodsSelY, 4, nKey, 6);
                disp.clearKey();
                break;
        }
        // nDrawClass 7 goes to drawRole and Fin_getFrame on the next draw, and bit 0 of bUpdate
        // requests that redraw.
        nDrawClass = 7;
        game.bUpdate |= 0x1;
        return;
    }

    /**
     * Returns (value + 1) * 2, so value 3 gives 8 whatever first is.
     */
    public static int NCiFang(int first, int value) {
        return (value + 1) * 2;
    }
    
    public void payForGold()
    {
    	// Adds 30000 and caps the total at 999999: 985000 becomes 1015000, then 999999.
    	game.player.nMoney += 30000; 
		if (game.player.nMoney > 999999) {
			game.player.nMoney =999999;
		}  
    }
    public void payForLevel()
    {
		// Calls addExp five times with the flag true. The gap nLevelExp[1] - nLevelExp[0] is read
		// again on each pass, so each call uses the values the previous call left.
		for(int j=0;j<5;j++)
		{
			game.player.addExp( game.player.nLevelExp[1]- game.player.nLevelExp[0] , true);
		} 
    }
}

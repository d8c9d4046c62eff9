/*
 * Holds the shared MainDisp and passes lifecycle events to it. The constructor records the
 * instance and sets disp.bSleepThread; startApp and pauseApp forward to showNotify or hideNotify;
 * quitApp posts GameActivity's exit onto the UI thread.
 */
package yc;

import com.ycgame.thorex.GameActivity;

public class MainMIDlet {

    public static MainDisp disp = new MainDisp();
    private int feeMode = -1;
    public static boolean doGame = false;
    public static boolean MoreGame;
    public static MainMIDlet instance;
    public MainMIDlet() {
        if (disp == null) {
            disp = new MainDisp();
        }
        	instance=this;
        //for SUPPORT feeMode
        if (feeMode == 0) {
            doGame = false;
        } else if (feeMode == 1) {
            doGame = true;
        }
        disp.bSleepThread = true;
    }


    public void startApp() {
        if (disp != null) {
            // Status 102 is handled differently from the others: startApp calls showNotify only in
            // that status, and pauseApp calls hideNotify in every other status.
            if (disp.nStatus == 102) {
                disp.showNotify();
            }
        }
    }

    public void pauseApp() {
        if (disp != null) {
            if (disp.nStatus != 102) {
                disp.hideNotify();
            }
        }
    }

    public void destroyApp(boolean unconditional) {
    }

    public static void quitApp() {
    
    	GameActivity.getInstance().runOnUiThread(new Runnable() 
    	{
			@Override
			public void run() 
			{
				GameActivity.getInstance().exit();
			}
    	});
    }

}

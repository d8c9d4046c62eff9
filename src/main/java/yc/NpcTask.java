/*
 * Shows the task screen in one of two modes chosen from game.nTaskType: with -1 it lists every
 * task whose game.nGameTask row has column 0 equal to 1 or 2, and any other value shows the single
 * task of that index offered by an NPC. The constructor measures the text area and calls init,
 * which builds the list and calls getTasks to wrap the chosen task's text into ItemStr. drawUI
 * paints a title frame above a detail frame filled from ItemStr and scrolled by nGoodsSel. The
 * doKey overloads turn a key or a packed touch point into changes of nUILayer, the selection or
 * the scroll, or close the screen. Accepting an NPC task marks it, sets game.nTaskMap and queues
 * an NpcMap in game.nother.
 */
package yc;

import java.util.Vector;

import sevn.android.api.lcdui.Graphics;

public class NpcTask extends GameUI{
	/**
	 * Titles of the listed tasks, the first line of each task's text, kept in the same order as
	 * HadTaskId; both arrays are null when no task qualifies.
	 */
	protected String[] HadTask;
	protected byte[] HadTaskId;		//已接的任务ID
	/**
	 * Index of the first title shown in the two-row list; doKey sets it to one less than the
	 * selection so the selected task sits in the second row.
	 */
	int nOffset;
	public NpcTask(Games g) {
		super(g);
		disp=g.disp;
		// Number of detail lines that fit: the height between frame points 4 and 5, less 8 pixels
		// of margin, divided by the line height; e.g. 108 pixels with 20-pixel lines gives 5.
		nRollTotal =(short)((getHeightOrWidth(nDrawClass, 4, nDrawClass, 5, true)-8)/disp.nLineH);
		short [] np =disp.Fin_getFrame(null,disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass,2);
		// Wrap width for task text: the screen width less the frame's left margin on both sides
		// and 10 more pixels.
		nRollSel =(short)(MainDisp.decWidth-np[0]*2-10);
		// Counts the tasks whose column 0 is 1 or 2, the same set init lists; doKey passes this
		// count to runLRUD as the range for moving the selection.
		for(int i=0;i<game.nGameTask.length;i++){
			if(game.nGameTask[i][0] == 1||game.nGameTask[i][0] == 2)
				nRoll++;
		}
		init();
	}
	/**
	 * Rebuilds the shown data from game.nTaskType: -1 builds the task list, and any other value is
	 * used directly as the index of the task whose text is shown.
	 */
	void init(){
		nUIStatus=game.nTaskType;
		if(nUIStatus==-1){
			int tasknum=0;
			for(int a=0;a<game.nGameTask.length;a++){
				if(game.nGameTask[a][0] == 1||game.nGameTask[a][0] == 2){
					// nGoodsTotal ends as the index of the last qualifying task.
					nGoodsTotal =(short) a;
					tasknum++;
				}
			}
			if(tasknum!=0){
				HadTask=new String[tasknum];
				HadTaskId=new byte[tasknum];
				int num=0;
				for(int a=0;a<game.nGameTask.length;a++){
					if(game.nGameTask[a][0] == 1||game.nGameTask[a][0] == 2){
						// Task text is stored at strGameData[index + 18] with lines separated by
						// newlines; its first line is the title.
						HadTask[num]=MainDisp.splitString(disp.strGameData[a+18],'\n')[0];
						HadTaskId[num]=(byte)a;
						num++;
					}
				}
				// Loads the text of the currently selected task; nGoodsType must be below tasknum
				// for this lookup.
				getTasks(HadTaskId[nGoodsType],nRollSel);
			}else{
				// With no qualifying tasks both arrays become null, which drawUI shows as a
				// no-task message and doKey checks before indexing.
				HadTask=null;
				HadTaskId=null;
			}
		}else{
			// Recomputes the same line count and wrap width as the constructor before loading the
			// NPC task's text.
			nRollTotal =(short)((getHeightOrWidth(nDrawClass, 4, nDrawClass, 5, true)-8)/disp.nLineH);
			final short [] np =disp.Fin_getFrame(null,disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass,2);
			nRollSel =(short)(MainDisp.decWidth-np[0]*2-10);
			getTasks(nUIStatus,nRollSel);
		}
	}
	@Override
	void drawUI(Graphics g,int ns){
		// Draws the role area, then two frames whose corners come from frame points 2 and 3
		// (titles) and 4 and 5 (details).
		drawRole(g, nDrawClass, 0);
		int pointerX = -1, pointerY = -1;
		
		short  [] np =disp.Fin_getFrame(null,disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass,2);
		
		short tpx1 = np[0],tpy1 = np[1];
		
		np =disp.Fin_getFrame(null,disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass,3);
		
		short tpx2=np[0],tpy2 = np[1];
		
		disp.drawFrame(g, tpx1, tpy1, MainDisp.decWidth-tpx1*2, tpy2-tpy1, 0xFFE8BD, 16, 16, 1, 5, 3);
		
		
		np =disp.Fin_getFrame(null,disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass,4);
		
		short tpx3 = np[0],tpy3 = np[1];
		np =disp.Fin_getFrame(null,disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass,5);
		
		short tpx4 = np[0],tpy4 = np[1];
		
		disp.drawFrame(g, tpx3, tpy3, MainDisp.decWidth-tpx3*2, tpy4-tpy3, 0xFFE8BD, 16, 16, 1, 5, 3);
		if(nUIStatus==-1){
			if(HadTask!=null){
				for(int i=0;i<HadTask.length;i++){
					// Only two title rows are drawn, starting at nOffset; the pointer position is
					// recorded for the row holding the selection.
					if(i<=1){
						disp.drawUI(g, disp.uiSTStatus, tpx1+5+6, tpy1+4+disp.nLineH*i+9, 10, 0, null);
						MainDisp.drawDString(HadTask[nOffset+i], tpx1+20, tpy1+4+disp.nLineH*i, g, 0x5A362C,0xD09568,20);
						if(nOffset+i==nGoodsType){
							pointerX =MainDisp.decWidth/2-20;
							pointerY =disp.nLineH*i+tpy1+10+2;
						}
					}
				}
				// Arrows appear only when there is more than one task: the left one once the
				// selection is past the first task, the right one while a later task exists.
				if(HadTask.length>1){
					if(nGoodsType>0)
						disp.drawUI(g, disp.uiMenu, tpx2-18, tpy2-8, 4, 2, null);
					if(nGoodsType+1<HadTask.length)
						disp.drawUI(g, disp.uiMenu, tpx2-10, tpy2-8, 4, 3, null);
				}
			}else{
				// The no-task text is centred horizontally by its measured width and vertically
				// within the title frame.
				MainDisp.drawDString("无任务",MainDisp.decWidth/2-MainDisp.font.stringWidth("无任务")/2,tpy1+4+(tpy2-tpy1)/2-MainDisp.font.getHeight()/2, g, 0x5A362C,0xD09568,20);
			}
			//任务内容
			int dh = disp.nLineH;
			int nLine = nRollTotal;
			int by=tpy3+4;
			//显示所选项名称和信息
			if(ItemStr != null){
				// Detail lines are drawn from nGoodsSel for at most nRollTotal rows, stopping
				// early at the end of ItemStr.
				for(int i = 0; i < nLine; i ++){
					final int id = i + nGoodsSel;
					if(id >= ItemStr.length)
						break;
					MainDisp.drawDString(ItemStr[id], tpx3+5, by, g, 0x5A362C,0xD09568,20);
					by += dh;
				}
			}
			if(nUILayer ==1){
				if(pointerX != -1 && pointerY != -1){
					// ddx flips between 0 and 1 every 4 ticks of nGameStatus[0], so the pointer
					// jitters by one pixel.
					final int ddx = (game.nGameStatus[0]/4)%2;
					disp.drawUI(g, disp.uiSTRole, pointerX+ddx, pointerY+ddx, 5, 2, null);
				}
				//滚动箭头
				final int dd = game.nGameStatus[0]/2%3+1;
				// dd cycles through 1, 2 and 3 every 2 ticks and moves the two scroll arrows in
				// opposite directions; the up arrow shows once scrolled down, the down arrow while
				// lines remain below the window.
				if(nGoodsSel > 0) 
					disp.drawUI(g, disp.uiMenu, tpx4-24-dd, tpy4-7, 4, 0, null);
				if(ItemStr != null && nGoodsSel+nLine < ItemStr.length)//下滚
					disp.drawUI(g, disp.uiMenu, tpx4-28+dd, tpy4-7, 4, 1, null);
			}
			//按钮
			np =disp.Fin_getFrame(null,disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass,1);
			// The list view draws button style 2; the NPC view below draws style 1.
			drawButton(g, MainDisp.decWidth-np[0]-5, np[1]+5, 2);
		}else{
			//世界NPC显示
			MainDisp.drawDString(MainDisp.splitString(disp.strGameData[(nUIStatus+18)],'\n')[0],tpx1+5,tpy1+4, g, 0x5A362C,0xD09568,20);
			int dh = disp.nLineH;
			int nLine = nRollTotal;
			int by=tpy3+4;
			if(ItemStr != null){
				for(int i = 0; i < nLine; i ++){
					final int id = i + nGoodsSel;
					if(id >= ItemStr.length)
						break;
					MainDisp.drawDString(ItemStr[id], tpx3+5, by, g, 0x5A362C,0xD09568,20);
					by += dh;
				}
			}
			final int dd = game.nGameStatus[0]/2%3+1;
			if(nGoodsSel > 0) 
				disp.drawUI(g, disp.uiMenu, tpx4-24-dd, tpy4-7, 4, 0, null);
			if(ItemStr != null && nGoodsSel+nLine < ItemStr.length)//下滚
				disp.drawUI(g, disp.uiMenu, tpx4-28+dd, tpy4-7, 4, 1, null);
			//按钮
			np =disp.Fin_getFrame(null,disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass,1);
			drawButton(g, MainDisp.decWidth-np[0]-5, np[1]+5, 1);
		}
		// Marks the frame as drawn; doKey sets bit 1 again to request the next redraw.
		game.bUpdate = 0;
	}

	/**
	 * Handles a key or, when nPoint is non-zero, a touch with x in the upper 16 bits and y in the
	 * lower 16; touch areas are registered and PointerArea maps the point to a key code that
	 * replaces nKey. This overload calls PointBar only on layer 0, after the hit test.
	 */
	void doKey(int nKey,int ns,int nPoint,int i){
		disp.ClearPointerRect();
		if(nPoint!=0){
			int px=nPoint >> 16;
			int py=nPoint&0xFFFF;
			disp.clearPointer();
			
			// Soft-key areas use a base layout scaled by MainDisp.px and MainDisp.py; the result
			// of this first hit test is discarded.
			disp.setPointerRect(0, 70*MainDisp.px, 150*MainDisp.py, 50*MainDisp.px, 50*MainDisp.py, MainDisp.KEY_SOFTKEY1);//左软键
			disp.setPointerRect(1, 210*MainDisp.px, 150*MainDisp.py, 50*MainDisp.px, 50*MainDisp.py, MainDisp.KEY_SOFTKEY2);//右软键
			disp.PointerArea(px, py);//触屏处理
			if(nUILayer==0){
				// On layer 0 one large area maps any tap inside it to SOFTKEY1, which opens the
				// list.
				disp.setPointerRect(2,73*MainDisp.px, 0*MainDisp.py, 176*MainDisp.px, 180*MainDisp.py,MainDisp.KEY_SOFTKEY1);//触屏范围
				nKey=disp.PointerArea(px, py);
				PointBar(px, py);
			}else{
				short [] np =disp.Fin_getFrame(null,disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass,2);
				short tpx1 = np[0],tpy1 = np[1];
				np =disp.Fin_getFrame(null,disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass,3);
				// On layer 1, small areas near frame point 3 act as NUM2 and NUM8 to move the
				// selection, and areas near frame point 5, shifted by the same dd animation, act
				// as NUM4 and NUM6 to scroll.
				disp.setPointerRect(2, np[0]-20, np[1]-12, 8*MainDisp.px, 10*MainDisp.py, MainDisp.KEY_NUM2);
				disp.setPointerRect(3, np[0]-10, np[1]-12, 8*MainDisp.px, 10*MainDisp.py, MainDisp.KEY_NUM8);
				
				np =disp.Fin_getFrame(null,disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass,5);
				final int dd = game.nGameStatus[0]/2%3+1;
				
				disp.setPointerRect(4, np[0]-38+dd, np[1]-14, 8*MainDisp.px, 10*MainDisp.py, MainDisp.KEY_NUM4);
				disp.setPointerRect(5, np[0]-26-dd, np[1]-14, 8*MainDisp.px, 10*MainDisp.py, MainDisp.KEY_NUM6);
				nKey=disp.PointerArea(px, py);
			}
		}
		switch(nKey){
		case MainDisp.KEY_SOFTKEY3:
		case MainDisp.KEY_NUM5:
		case MainDisp.KEY_SOFTKEY1:
			// Confirm on layer 0 selects the first task, loads its text and moves focus to layer
			// 1.
			if(nUILayer==0){
				nGoodsType=0;
				if(HadTask!=null)
					getTasks(HadTaskId[nGoodsType],nRollSel);
				nUILayer=1;
			}else{
				// Confirm on layer 1 in NPC mode accepts the task: column 0 becomes 1, nTaskType
				// resets to -1 so the next opening shows the list, and an NpcMap is queued; the
				// early return skips the redraw request.
				if(nUIStatus != -1){
					game.nGameTask[nUIStatus][0]=1;
					game.nTaskType=-1;
					ExitGameUI();
					game.nTaskMap=nUIStatus;
					final NpcMap XnpcMap = new NpcMap(game);
					game.nother.addElement(XnpcMap);
					return;
				}
			}
			disp.clearKey();
			break;
		case MainDisp.KEY_NUM2:
		case MainDisp.KEY_NUM8:
		case MainDisp.KEY_DOWN_ARROW:
		case MainDisp.KEY_UP_ARROW:
			if(nUILayer==0){
				// On layer 0 only the down keys enter layer 1; the up keys do nothing.
				if(nKey ==MainDisp.KEY_DOWN_ARROW || nKey ==MainDisp.KEY_NUM8 ){
					nGoodsType=0;
					if(HadTask!=null)
						getTasks(HadTaskId[nGoodsType],nRollSel);
					nUILayer=1;
				}
			}else{
				if(nUIStatus==-1){
					// Changing the selection restarts the detail scroll at the top, and nOffset
					// keeps the selected title in the second row, e.g. selection 3 shows titles 2
					// and 3; at selection 0 nOffset is left unchanged.
					nGoodsSel=0;
					if(HadTask!=null){
						nGoodsType = (byte)MainDisp.runLRUD(nGoodsType, nRoll, nKey, 2);
						if(nGoodsType>0)
							nOffset =(short)(nGoodsType-1);
						getTasks(HadTaskId[nGoodsType],nRollSel);
					}
				}
			}
			disp.clearKey();
			break;
		case MainDisp.KEY_RIGHT_ARROW:
		case MainDisp.KEY_LEFT_ARROW:
		case MainDisp.KEY_NUM4:
		case MainDisp.KEY_NUM6:
			if(nUILayer==0){
				if(nKey ==MainDisp.KEY_RIGHT_ARROW || nKey ==MainDisp.KEY_LEFT_ARROW ||nKey ==MainDisp.KEY_NUM4 ||nKey ==MainDisp.KEY_NUM6)
					InterfaceSwitch(nKey,5);
			}else if(ItemStr != null)
				nGoodsSel = (byte)MainDisp.runLRUD(nGoodsSel, ItemStr.length-nRollTotal+1, nKey, 1, nRollTotal);
			disp.clearKey();
			break;
		case MainDisp.KEY_SOFTKEY2:
			// In list mode SOFTKEY2 resets the selection and scroll, clears game.inUI and closes
			// the screen; in NPC mode it only clears the key.
			if(nUILayer==1 && nUIStatus==-1){
				nGoodsSel=0;
				nGoodsSelY =0;
				nGoodsType=0;
			}
			if(nUIStatus==-1){
				game.inUI=false;
				nGoodsSel=0;
				game.nTaskType = -1;
				ExitGameUI();
				return;
			}
			disp.clearKey();
			break;
		}
		// Every path that does not return sets nDrawClass to 5 and requests a redraw.
		nDrawClass =5;
		game.bUpdate|=1;
		return;
	}
	/**
	 * Same handling as the four-argument overload, except that PointBar runs on every touch before
	 * the layer check.
	 */
	void doKey(int nKey,int ns,int nPoint){
		disp.ClearPointerRect();
		if(nPoint!=0){
			int px=nPoint >> 16;
			int py=nPoint&0xFFFF;
			disp.clearPointer();
			
			disp.setPointerRect(0, 70*MainDisp.px, 150*MainDisp.py, 50*MainDisp.px, 50*MainDisp.py, MainDisp.KEY_SOFTKEY1);//左软键
			disp.setPointerRect(1, 210*MainDisp.px, 150*MainDisp.py, 50*MainDisp.px, 50*MainDisp.py, MainDisp.KEY_SOFTKEY2);//右软键
			disp.PointerArea(px, py);//触屏处理
			PointBar(px, py);
			if(nUILayer==0){
				disp.setPointerRect(2,73*MainDisp.px, 0*MainDisp.py, 176*MainDisp.px, 180*MainDisp.py,MainDisp.KEY_SOFTKEY1);//触屏范围
				nKey=disp.PointerArea(px, py);
			}else{
				short [] np =disp.Fin_getFrame(null,disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass,2);
				short tpx1 = np[0],tpy1 = np[1];
				np =disp.Fin_getFrame(null,disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass,3);
				disp.setPointerRect(2, np[0]-20, np[1]-12, 8*MainDisp.px, 10*MainDisp.py, MainDisp.KEY_NUM2);
				disp.setPointerRect(3, np[0]-10, np[1]-12, 8*MainDisp.px, 10*MainDisp.py, MainDisp.KEY_NUM8);
				
				np =disp.Fin_getFrame(null,disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass,5);
				final int dd = game.nGameStatus[0]/2%3+1;
				
				disp.setPointerRect(4, np[0]-38+dd, np[1]-14, 8*MainDisp.px, 10*MainDisp.py, MainDisp.KEY_NUM4);
				disp.setPointerRect(5, np[0]-26-dd, np[1]-14, 8*MainDisp.px, 10*MainDisp.py, MainDisp.KEY_NUM6);
				nKey=disp.PointerArea(px, py);
			}
		}
		switch(nKey){
		case MainDisp.KEY_SOFTKEY3:
		case MainDisp.KEY_NUM5:
		case MainDisp.KEY_SOFTKEY1:
			if(nUILayer==0){
				nGoodsType=0;
				if(HadTask!=null)
					getTasks(HadTaskId[nGoodsType],nRollSel);
				nUILayer=1;
			}else{
				if(nUIStatus != -1){
					game.nGameTask[nUIStatus][0]=1;
					game.nTaskType=-1;
					ExitGameUI();
					game.nTaskMap=nUIStatus;
					final NpcMap XnpcMap = new NpcMap(game);
					game.nother.addElement(XnpcMap);
					return;
				}
			}
			disp.clearKey();
			break;
		case MainDisp.KEY_NUM2:
		case MainDisp.KEY_NUM8:
		case MainDisp.KEY_DOWN_ARROW:
		case MainDisp.KEY_UP_ARROW:
			if(nUILayer==0){
				if(nKey ==MainDisp.KEY_DOWN_ARROW || nKey ==MainDisp.KEY_NUM8 ){
					nGoodsType=0;
					if(HadTask!=null)
						getTasks(HadTaskId[nGoodsType],nRollSel);
					nUILayer=1;
				}
			}else{
				if(nUIStatus==-1){
					nGoodsSel=0;
					if(HadTask!=null){
						nGoodsType = (byte)MainDisp.runLRUD(nGoodsType, nRoll, nKey, 2);
						if(nGoodsType>0)
							nOffset =(short)(nGoodsType-1);
						getTasks(HadTaskId[nGoodsType],nRollSel);
					}
				}
			}
			disp.clearKey();
			break;
		case MainDisp.KEY_RIGHT_ARROW:
		case MainDisp.KEY_LEFT_ARROW:
		case MainDisp.KEY_NUM4:
		case MainDisp.KEY_NUM6:
			if(nUILayer==0){
				if(nKey ==MainDisp.KEY_RIGHT_ARROW || nKey ==MainDisp.KEY_LEFT_ARROW ||nKey ==MainDisp.KEY_NUM4 ||nKey ==MainDisp.KEY_NUM6)
					InterfaceSwitch(nKey,5);
			}else if(ItemStr != null)
				nGoodsSel = (byte)MainDisp.runLRUD(nGoodsSel, ItemStr.length-nRollTotal+1, nKey, 1, nRollTotal);
			disp.clearKey();
			break;
		case MainDisp.KEY_SOFTKEY2:
			if(nUILayer==1 && nUIStatus==-1){
				nGoodsSel=0;
				nGoodsSelY =0;
				nGoodsType=0;
			}
			if(nUIStatus==-1){
				game.inUI=false;
				nGoodsSel=0;
				game.nTaskType = -1;
				ExitGameUI();
				return;
			}
			disp.clearKey();
			break;
		}
		nDrawClass =5;
		game.bUpdate|=1;
		return;
	}
	/**
	 * Fills ItemStr with the task's text lines after the title, each wrapped to strWidth, and
	 * leaves the unwrapped lines, with any progress suffix, in ItemStrVaule.
	 */
	void getTasks(int id,int strWidth){
		final Vector v=new Vector();
		ItemStrVaule = MainDisp.splitString(disp.strGameData[(id+18)], '\n');
		for(int i = 1; i < ItemStrVaule.length;i ++){
			//收集
			if(i==2){
				if(game.nGameTask[id][1] ==0){
				}else if(game.nGameTask[id][1] ==1){
					ItemStrVaule[i]+="   "+Math.min(game.ItemAmount(game.nGameTask[id][2]+game.player.nGoodsOffset, false, false),game.nGameTask[id][3])+"/"+game.nGameTask[id][3];
				}else if(game.nGameTask[id][1] ==3){
					ItemStrVaule[i]+="   "+game.ItemAmount(game.nGameTask[id][2],true,true)+"/"+game.nGameTask[id][3];
				}else
					ItemStrVaule[i]+="   "+game.nGameTask[id][4]+"/"+game.nGameTask[id][3];
			}
			// Each wrapped piece is collected in order in the Vector, which is then copied into
			// ItemStr.
			final String [] str=game.disp.splitString(ItemStrVaule[i], strWidth, false,0,true);
			
			for(int j=0;j<str.length;j++){
				v.addElement(str[j]);
			}
		}
		ItemStr=new String[v.size()];
		for(int i=0;i<v.size();i++){
			ItemStr[i]=(String)v.elementAt(i);
		}
		v.removeAllElements();
	}
}

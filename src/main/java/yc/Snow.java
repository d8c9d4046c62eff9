/*
 * Models one screen-effect particle whose behaviour depends on a type code passed to the
 * constructor, run and draw. Types 1 to 3 fall, moving by their speed once every nbFrameMax runs
 * and shifting sideways by moveX; near the bottom they respawn with new random values. Type 4
 * moves one pixel left per run and reappears past the map's right edge. Type 5 is only drawn, at a
 * fixed spot.
 */
package yc;

import java.util.Random;

import sevn.android.api.lcdui.Graphics;

public class Snow{
	public static Random random = new Random();
	public int speed_param;//粒子速度运动，方向，密度等参数
	/*一些粒子属性*/
	private int x;//位置
	private boolean direc = true;//方向
	private int speed;//运动速度
	private int balance;//漂移
	private int moveX;
	private int y;
	/**
	 * run steps a falling particle once every nbFrameMax calls; currentFrame counts the calls in
	 * between.
	 */
	private int nbFrameMax=0;//运动一格需要多少帧
	private int currentFrame=0;
	
	int GAME_WIDTH = MainDisp.decWidth;//宽
	int GAME_HEIGHT = MainDisp.decHeight;//高
	
	//X,Y偏移
	int XOFFSET=0, YOFFSET=0;
	int XINIT=0, YINIT=0;
	protected Games game;
	public Snow(int speed, int nbFrameForRun, Games g,int type){
		game=g;
		switch (type) {
		case 1:
		case 2:
		case 3:
			/*构造一个粒子的参数*/
			this.nbFrameMax=nbFrameForRun;
			this.speed_param=speed;//运动速度，方向，密度等参数
			x = getRandom(GAME_WIDTH * 2);//位置
			// Speed falls between half of speed_param and speed_param, e.g. 10 gives 5 to 10.
			this.speed = getRandom(speed_param/2) + speed_param/2;//运动速度
			balance = getRandom(speed_param) + speed_param + 10;//漂移
			moveX = getRandom(speed_param) + speed_param + 10;
			// The starting y lies between -GAME_HEIGHT/2 and GAME_HEIGHT, so particles begin
			// spread over the screen rather than all above it.
			y = -getRandom(GAME_HEIGHT+GAME_HEIGHT/2)+GAME_HEIGHT;
			direc = false;
			break;
		case 4:
			x=getRandom(480);
			y=getRandom(480);
			break;
		default:
			break;
		}
		
	}
	public static int getRandom(int border){//用于产生雪花随机参数的随机数生成器
		// Returns 0 to border inclusive; the remainder takes the sign of nextInt, so abs folds
		// negative values back into range.
		return Math.abs(random.nextInt()%(border+1));
	}
	public void run(int type){
		switch (type) {
		case 1:
		case 2:
		case 3:
			currentFrame=currentFrame+1;
			if(currentFrame==nbFrameMax){
				currentFrame=0;
				//运动一个粒子
				y = y + speed;//下落
				
				//Y超出屏幕位置，需要重新建造一个新的
				if(y > GAME_HEIGHT  -3 ){
					x = getRandom(GAME_WIDTH * 2);
					y = -getRandom(GAME_HEIGHT / 2);
					speed = getRandom(speed_param / 2) + speed_param / 2;
					balance = getRandom(speed_param) + speed_param + 10;
					moveX = getRandom(speed_param) + speed_param + 10;
					if(getRandom(1)==0){
						direc = false;
					}else{
						direc = true;
					}
					direc = false;
				}
				if(direc){
					moveX ++;
				}else{
					// With direc false, moveX drops by 8 each step and slides the particle left.
					moveX -= 8;
				}
			}
			break;
		case 4:
			x-=1;
			if(x<-195){
				x=game.nWorkData[10]*game.gridSize[0]+getRandom(100);//位置
				y=getRandom(game.nWorkData[11]*game.gridSize[1]);
			}
			break;
		}
	}
	public void draw(Graphics g,int type){
		g.setClip(0,0,GAME_WIDTH,GAME_HEIGHT);
		switch (type) {
		case 1:
			g.setColor(0xffffff);
			// Only particles at the minimum speed are drawn as 1x1 dots; faster ones use 2x2.
			if(speed>speed_param/2){//根据速度的不同，画不同的粒子，速度快的用大的粒子
				g.fillRect(XOFFSET+x + moveX, YOFFSET+y, 2, 2);
			}else{
				g.fillRect(XOFFSET+x + moveX, YOFFSET+y, 1, 1);
			}
			break;
		case 2:
			g.setColor(0xb9b9b5);
			g.drawLine(XOFFSET+x + moveX, YOFFSET+y, XOFFSET+x + moveX - 4, YOFFSET+y + 8);
			break;
		case 3:
			g.setColor(0x7b896c);
			g.drawLine(XOFFSET+x + moveX, YOFFSET+y, XOFFSET+x + moveX - 4, YOFFSET+y + 8);
			
			break;
		case 4:
			int nWuID = 0;
			// Uses the first object in nObjItem[1] whose nObjSpeed bits 4 to 9 equal 62, falling
			// back to index 0 if none matches.
			for(int i=0;i<game.nObjItem[1].length;i++){
				int idObj = game.nObjItem[1][i];
				int nSpeed = game.disp.nObjSpeed[idObj];
				if(((nSpeed >>4) & 0x3f)==62){
					nWuID=i;
					break;
				}	
			}
			game.disp.drawFrame(g, game.disp.nObjPos[game.nObjItem[1][nWuID]][0], x + game.nWorkData[6],y + game.nWorkData[7], game.nGameStatus[0], -1, game.nWorkClip);
			break;
		case 5:
			int nYangGuangID = 0;
			for(int i=0;i<game.nObjItem[1].length;i++){
				int idObj = game.nObjItem[1][i];
				int nSpeed = game.disp.nObjSpeed[idObj];
				if(((nSpeed >>4) & 0x3f)==58){
					nYangGuangID=i;
					break;
				}	
			}
			game.disp.drawFrame(g, game.disp.nObjPos[game.nObjItem[1][nYangGuangID]][0], MainDisp.decWidth - 132, 0, game.nGameStatus[0], -1, game.nWorkClip);
			break;
		}
	}
}

/*
 * Runs one spell or projectile effect: setBullet loads its state from the caster and the frame
 * table, run is called each tick to advance the animation and then either move the effect or hit
 * objects under it, and draw renders the current frame. Moving types step along the facing
 * direction or steer through XPlayer.CalculateXYBySh until their range is spent or they strike
 * something. Stationary types, whose range nPelsPos[2] is 0, hit eligible objects that overlap the
 * current key frame's attack area. Damage goes through hurt, which filters targets by state, and
 * then OperationHurt, which computes and applies it; nPos[3] of -1 marks the effect finished.
 */
package yc;

import sevn.android.api.lcdui.Graphics;

public class Magic {
	protected byte			nFreq;
	/**
	 * Byte state: 0-1 grid cell, 2 step per tick, 3 animation row (-1 when finished), 4 type, 5
	 * frame index, 7 end-on-last-row flag, 8 direction, 10 owner skill level, 12 owner side, 13
	 * hit tag, 14 area-hit enable.
	 */
	protected byte[]		nPos;
	protected byte[]		nAttRect;
	protected byte[]		nDefRect;
	/**
	 * Short state: 0-1 pixel position, 2 range, 3 distance travelled, 4 rolled damage, 5 remaining
	 * loops for stationary type 33.
	 */
	protected short[]		nPelsPos;
	protected short[][]	nMagic;
	/**
	 * Packed: bits 0-3 frame delay, bits 10-15 step, bits 16-23 and 24-31 half width and height of
	 * the collision box. For example, (10<<24)|(10<<16)|(8<<10)|3 gives a 10 by 10 half box, step
	 * 8 and delay 3.
	 */
	protected int				nSpeed;
	/**
	 * Tick counter for frame timing, kept below 126 by run.
	 */
	protected byte			change;

	protected int				origx;

	protected int				origy;
	protected int				targetx;
	private XObj				Ob;
	protected int				targety;

	private Games				game;

	public Magic(Games g){
		game = g;
		nPos = new byte[15];
		// Row -1 means run treats a fresh object as finished until setBullet is called.
		nPos[3] = -1;
		nFreq = 1;
		nAttRect = new byte[4];
		nDefRect = new byte[4];
		nPelsPos = new short[6];
	}

	void setBullet(int x,int y,short[][] nDraw,int nSpeedE,int type,int dir,int nID,XObj owner,int id){
		nSpeed = nSpeedE;
		nMagic = nDraw;
		Ob = owner;
		nPelsPos[3] = 0;
		nPelsPos[0] = (short)x;
		nPelsPos[1] = (short)y;
		if (Ob!=null){
			// Skill level comes from the caster's nSkill row for this skill id.
			nPos[10] = Ob.nSkill[nID][1];
		}
		nPos[2] = (byte)((nSpeed>>10)&0x3f);
		// nPos[8] keeps the direction for movement; several types below reset nPos[3] to row 0,
		// while type 19 keeps the direction as its animation row.
		nPos[8] = nPos[3] = (byte)dir;
		if (nID==80){
			nPos[4] = 80;
		}else {
			nPos[4] = (byte)type;
		}
		nPos[5] = 0;
		nPos[6] = 0;
		nPos[9] = 1;
		nPos[7] = 0;
		nPos[11] = 0;
		nPos[12] = 0;
		change = 0;
		nFreq = 1;
		nDefRect[0] = 0;
		nDefRect[1] = 0;
		nDefRect[2] = 0;
		nDefRect[3] = 0;
		// Targets remember this tag in nByteData[41], so one area effect hits each target once,
		// not on every frame.
		nPos[13] = (byte)id;
		nPos[14] = 1;
		nPelsPos[4] = 0;
		// Loads the first frame's defence rectangle.
		fillKeyFrameData(0, 0,2);
		// The caster's side flag is compared with getState of each target in run, so effects skip
		// targets on their own side.
		if (Ob!=null&&Ob.nByteData[13]==1) {
			nPos[12] = 1;
		}
		byte b = (byte)game.disp.vecGetSetData(game.disp.nSkillData,nID,2,0,null,false);
		switch (nPos[4]){
			case 14:
				if (Ob==game.player){
					// Player damage range: the minimum is 90% of nShortData[21] plus twice
					// nShortData[7]. For example, 100 and 5 give 90 + 10 = 100.
					Ob.nShortData[10] = (short)(Ob.nShortData[21]*9/10+Ob.nShortData[7]*2);
					Ob.nShortData[11] = (short)(Ob.nShortData[21]+Ob.nShortData[21]*Ob.nShortData[8]/14/Ob.nShortData[25]+Ob.nShortData[7]*2);
				}
				// Rolls damage between the stored minimum and maximum; the span passed to getRand
				// is max - min + 1, so 90..110 gives 21.
				nPelsPos[4] = (short)(Ob.nShortData[10]+game.getRand(Ob.nShortData[11] - Ob.nShortData[10] + 1));
				// Range 72; run ends the effect once the distance in nPelsPos[3] reaches it.
				nPelsPos[2] = 72;
				nPos[7] = 0;
				// Spawns half a body width and height ahead of the caster in the facing direction.
				nPelsPos[0] += Games.nDirXY[nPos[8]][0] * Ob.nObjW / 2;
				if (nPos[8]!=0) {
					nPelsPos[1] += Games.nDirXY[nPos[8]][1] * Ob.nObjH / 2;
				}
				nPos[3] = 0;
				nPos[11] = 1;
				break;
			case 19:
				if (Ob==game.player){
					Ob.nShortData[10] = (short)(Ob.nShortData[21]*9/10+Ob.nShortData[7]*2);
					Ob.nShortData[11] = (short)(Ob.nShortData[21]+Ob.nShortData[21]*Ob.nShortData[8]/14/Ob.nShortData[25]+Ob.nShortData[7]*2);
				}
				nPelsPos[4] = (short)(Ob.nShortData[10]+game.getRand(Ob.nShortData[11] - Ob.nShortData[10] + 1));
				nPelsPos[2] = 72;
				nPos[7] = 0;
				// Odd directions raise the spawn point by a third of the caster's height.
				if (nPos[8]%2!=0) {
					nPelsPos[1] -= Ob.nObjH / 3;
				}
				nPelsPos[0] += Games.nDirXY[nPos[8]][0] * Ob.nObjW / 2;
				if (nPos[8]!=0) {
					nPelsPos[1] += Games.nDirXY[nPos[8]][1] * Ob.nObjH / 2;
				}
				nPos[11] = 1;
				break;
			case 27:
			case 29:
			case 30:
				nPelsPos[4] = (short)(Ob.nShortData[10]+game.getRand(Ob.nShortData[11] - Ob.nShortData[10] + 1));
				if (nPos[4] == 29||nPos[4] == 30) {
					// Step is forced to 8 below, so a range of 300 lasts about 38 ticks and 1200
					// lasts 150.
					nPelsPos[2] = 300;
				}else {
					nPelsPos[2] = 1200;
				}
				nPos[7] = 0;
				if (nPos[8]%2!=0) {
					nPelsPos[1] -= Ob.nObjH / 3;
				}
				if (nPos[8]!=0) {
					nPelsPos[1] += Games.nDirXY[nPos[8]][1] * Ob.nObjH / 2;
				}
				origx=nPelsPos[0];
				origy=nPelsPos[1];
				// Target is the player's position at launch; run steers types 27, 29 and 30 toward
				// this fixed point.
				targetx=game.player.nShortData[0];
				targety=game.player.nShortData[1];
				nPos[3] = 0;
				nPos[2]=8; 
				nPos[11] = 1;
				break;
			case 28:
				nPelsPos[4] = (short)(Ob.nShortData[10]+game.getRand(Ob.nShortData[11] - Ob.nShortData[10] + 1));
				nPelsPos[2] = 100;
				nPos[7] = 0;
				if (nPos[8]%2!=0) {
					nPelsPos[1] -= Ob.nObjH / 3;
				}
				nPelsPos[0] += Games.nDirXY[nPos[8]][0] * Ob.nObjW / 2;
				if (nPos[8]!=0) {
					nPelsPos[1] += Games.nDirXY[nPos[8]][1] * Ob.nObjH / 2;
				}
				
				origx=nPelsPos[0];	  
				origy=nPelsPos[1];
				nPos[3] = 0;
				// Range 100 at step 4 gives 25 ticks; run steers type 28 toward the player's
				// current position each tick.
				nPos[2]=4; 
				nPos[11] = 1;
				break;
			case 31:
			case 32:
			case 33:
				// Range 0 makes these stationary area effects handled by the frame-driven branch
				// of run.
				nPelsPos[2] = 0;
				nPos[7] = 0;
				nPos[3] = 0;
				nPos[11] = 0;
				if (nPos[4] == 33) {
					// Type 33 loops its animation 10 times before finishing.
					nPelsPos[5] = 10;
				}
				nPelsPos[4] = (short)(Ob.nShortData[10]+game.getRand(Ob.nShortData[11] - Ob.nShortData[10] + 1));
				break;
			case 80:
				nPelsPos[2] = 0;
				nPos[7] = 0;
				// Clearing nPos[14] stops run from applying area hits, so type 80 only plays its
				// animation.
				nPos[14] = 0;
				break;
		}

		short[] ps = game.posToGrid(nPelsPos[0], nPelsPos[1], null,true);
		nPos[0] = (byte)ps[0];
		nPos[1] = (byte)ps[1];
	}

	byte getState(int state){
		// Maps a side value to 1 for 1 and 0 for anything else, matching the nPos[12] encoding.
		return (byte)(state!=1?0:1);
	}

	boolean hitObj(short[] rect, int gx, int gy){
		// Half extents come from nSpeed bits 16-31; without a frame table half a map tile plus 2
		// is used instead.
		int dx = (nSpeed>>16)&0xff;
		int dy = (nSpeed>>24)&0xff;
		if (nMagic==null){
			dx = (game.mapInfo[10]>>1)+2;
			dy = (game.mapInfo[11]>>1)+2;
		}
		short[] np = game.posToGrid(nPelsPos[0], nPelsPos[1], null,false);
		short[] clip = new short[] {
			(short)(np[0]-dx),
			(short)(np[1]-dy),
			(short)(np[0]+dx),
			(short)(np[1]+dy)
		};
		// True when the given rectangle overlaps the box centred on the effect's grid position.
		return MainDisp.isUnionRect(rect, clip);
	}

	void release(){
		Ob = null;
		nPos = null;
		nPelsPos = null;
		nMagic = null;
	}

	
	  void run(){  
			// A finished effect drops its owner and requests a redraw, leaving removal to the
			// caller.
			if (nPos[3]==-1) {
				Ob=null;
				game.bUpdate |= 0x2;
				return;
			}else {
				boolean bOver = false;
				if (nPos[3] >= 0 && nMagic!=null) {
					change++;
					change %= 126;

					int nTempSpeed = nSpeed&0xf;
					// Delays 0 and 1 advance every tick; otherwise the frame advances when change
					// is a multiple of nFreq times the delay. For example, nFreq 2 and delay 3
					// advance every 6 ticks.
					if (nTempSpeed <2||(change % (nFreq*nTempSpeed))==0) {
						change = 0;
						int nMax = nMagic[nPos[3]].length;
						if (nPos[5]+1<nMax) {
							nPos[5]++;
						}else {
							nPos[5] = 0;
							// bOver marks that the animation row has wrapped back to frame 0 this
							// tick.
							bOver = true;
						}
						// Reads the new frame's timing into nFreq.
						fillKeyFrameData(nPos[3],nPos[5],0);
						game.bUpdate |= 1;
					}
				}

				// Effects flagged by nPos[7] end when their last row finishes playing.
				if (nPos[3] ==nMagic.length-1&&nPos[7]==1) {
					if (bOver) {
						game.bUpdate |= (byte)0x2;
						nPos[3] = -1;
					}
				} else if (nPelsPos[2] == 0) {
					if (bOver) {
						// When a loop completes, the caster's pending count in nByteData[42]
						// spawns another effect through Fin_CreatMagic until it runs out.
						if (Ob != null && Ob.nByteData[42] > 0) {
							Ob.nByteData[42]--;
							game.gamesData.Fin_CreatMagic(Ob.nShortData[0], Ob.nShortData[1],Ob.nByteData[9], Ob.nSkill[Ob.nByteData[44]][3], 1, Ob);
						}
						for(int i=0;i<game.drawObjs.size();i++){
							XObj o = (XObj)game.drawObjs.elementAt(i);
							// Clears LieHunHit on all drawn objects; hurt ignores targets while
							// that flag is set.
							o.LieHunHit = false;
						}
						game.bUpdate |= (byte)0x2;
						if (nPelsPos[5] > 0) {
							nPelsPos[5]--;
							if (nPelsPos[5] <= 0) {
								nPelsPos[5] = 0;
							}
						}
						if (nPelsPos[5] == 0) {
							nPos[3] = -1;
							}
						return;
						}else {
						// Shakes the screen on fixed frames: frame 7 of type 13 and frame 1 of
						// type 11.
						if (nPos[4] == 13 && nPos[5] == 7) {
							game.bufferMap.cntModel = 1;
							game.bufferMap.cntVibrate = 4;
						} else if (nPos[4] == 11 && nPos[5] == 1) {
							game.bufferMap.cntModel = 1;
							game.bufferMap.cntVibrate = 6;
						}
						// fillKeyFrameData returns 2 only when the frame has a nonzero attack
						// area, so bit 1 tests for a hit frame; the call also fills nAttRect.
						if (nPos[4] != 80 && nPos[14] == 1 && (((fillKeyFrameData(nPos[3], nPos[5], 1) >> 1) & 0x01) == 1)) {
							short rect[] = new short[4];
							// Converts the frame-relative attack rectangle to world pixels.
							rect[0] = (short) (nAttRect[0] + nPelsPos[0]);
							rect[1] = (short) (nAttRect[1] + nPelsPos[1]);
							rect[2] = (short) (nAttRect[2] + nPelsPos[0]);
							rect[3] = (short) (nAttRect[3] + nPelsPos[1]);
							for(int i=0;i<game.drawObjs.size();i++){
								XObj o = (XObj)game.drawObjs.elementAt(i);
								// Targets must be on screen, alive, on the other side and not
								// already tagged with this effect's id.
								if (o.bScreen&&!o.isDead(true)
									&&getState(o.nByteData[13])!=nPos[12]
									&&o.nByteData[41]!=nPos[13]&&o.hitObj(rect)) {
									if (o.nDrawPos != null) {
										hurt(o,Ob);
										o.nByteData[41] = (nPos[13]);
									}
								}
							}
						}
					}
				} else if (nPelsPos[3] >=nPelsPos[2]) {
					// the projectile has travelled its full range
					nPos[3] = -1;
				} else {
					short[] np;
					int t_collision=3;
					// Homing types use collision mode 1 and steering speeds 8, 4 and 6; other
					// types step straight with mode 3.
					if(nPos[4] == 27){
						np = XPlayer.CalculateXYBySh(origx, origy, targetx,targety,nPelsPos[0], nPelsPos[1],8);
						t_collision=1;
						nPelsPos[3] += nPos[2];
					}else
					if(nPos[4] == 28){
						np = XPlayer.CalculateXYBySh(origx, origy, game.player.nShortData[0],game.player.nShortData[1],nPelsPos[0], nPelsPos[1],4);
						t_collision=1;
						nPelsPos[3] += nPos[2];
					}else
					if (nPos[4] == 29||nPos[4] == 30) {
						np = XPlayer.CalculateXYBySh(origx, origy, targetx,targety,nPelsPos[0], nPelsPos[1],6);
						t_collision=1;
						nPelsPos[3] += nPos[2];
					}
					else{
						 np = game.getNewPos(nPelsPos[0], nPelsPos[1], nPos[2], nPos[8]);
						 nPelsPos[3] += nPos[2];
					}
					short nx = np[0];
					short ny = np[1];

					XObj obj = game.passAble(nx, ny, (nSpeed>>16)&0xff, (nSpeed>>24)&0xff,Ob,true,this,t_collision);
					// Collisions are ignored for the whole tick while the player is flying or has
					// unHitTime left.
					if (game.player.nByteData[10]==XObj.NPC_FLY||game.player.nByteData[10]==XObj.NPC_FLYIDLE||game.player.unHitTime>0){
						obj = null;
					}
					if (obj!=null&&obj.isDead(true)) {
						obj = null;
					}
					// Hitting another object damages it, and hurt may end the effect; touching the
					// caster ends it at once.
					if (obj != null && obj!=Ob) {
						hurt(obj,Ob);
					}else {
						if (obj != null) {
							nPos[3] = -1;
						}
					}
					// The effect only moves when nothing blocks it, so a hit keeps it in place for
					// that tick.
					if (obj == null) {
						nPelsPos[0] =nx;
						nPelsPos[1] =ny;
						short[] ps = game.posToGrid(nPelsPos[0], nPelsPos[1], null,true);
						nPos[0] = (byte)ps[0];
						nPos[1] = (byte)ps[1];
						game.bUpdate |= 0x2;
					}
				}
			}
		}      

	/**
	 * Returns 1 after reading timing (ns 0), 2 after reading an attack area (ns 1), 4 after
	 * reading a defence area (ns 2), or 0. Each call first resets nAttRect and sets nFreq to 1, so
	 * a call with ns 1 or 2 leaves nFreq at 1.
	 */
	int fillKeyFrameData(int nStatus, int nFrame, int ns){
		byte nLV;
		nAttRect[3] = 0;
		nAttRect[2] = 0;
		nAttRect[1] = 0;
		nAttRect[0] = 0;
		nFreq= (byte)1;
		int nv = game.disp.getKeyFrameData(nMagic[nStatus][nFrame]);
		nLV = 0;
		if (nv!=-1) {
			switch(ns){
			case 0:
				// Frame delay multiplier is bits 26-29 of the key frame value.
				nFreq = (byte)((nv>>26)&0xf);
				nLV = 1;
				break;
			case 1:
				// Attack area index is bits 13-25; the defence index below is bits 0-12.
				int nAttIdx = (nv>>13)&0x1fff;
				nv = game.disp.getArea(nAttIdx);
				if(nv != 0){
					// Each packed byte is unsigned minus 128, giving -128..127. For example, 0x90
					// becomes 16 and 0x70 becomes -16.
					nAttRect[0] = (byte)((byte)((nv>>24)&0xff)-128);
					nAttRect[1] = (byte)((byte)((nv>>16)&0xff)-128);
					nAttRect[2] = (byte)((byte)((nv>>8)&0xff)-128);
					nAttRect[3] = (byte)((byte)(nv&0xff)-128);
					nLV = 2;
				}
				break;
			case 2:
				int nDefIdx = nv&0x1fff;
				nv = game.disp.getArea(nDefIdx);
				if(nv != 0){
					nDefRect[0] = (byte)((byte)((nv>>24)&0xff)-128);
					nDefRect[1] = (byte)((byte)((nv>>16)&0xff)-128);
					nDefRect[2] = (byte)((byte)((nv>>8)&0xff)-128);
					nDefRect[3] = (byte)((byte)(nv&0xff)-128);
					nLV = 4;
				}
				break;
			}
		}
		return nLV;
	}

	/**
	 * Returns the damage multiplier in tenths: 10 for a normal hit, or 20 plus the attacker's
	 * nSkill[6] level on a critical hit.
	 */
	short AttackProbability(XObj o,XObj ob){
		int ac=0;
		short at = 10;
		byte b;
		int random = game.getRand(100);
		if (o!=game.player) {
			// Bonus from the player's equipment value when the target is not the player: only
			// values with remainder 3 mod 5 count. For example, 8 gives (8/5+1)*5 = 10.
			if((game.player.nFurnishment[0][4]%5==3)&&game.player.nFurnishment[0][4]>0){
				ac=(game.player.nFurnishment[0][4]/5+1)*5;
			}
		}
		b = ob.Critical;
		int i = b+ob.nShortData[8]/28;
		i = (ob.nShortData[24]+(ob.addIntTime>0?ob.nSkill[26][1]*10:0))/14+i;
		i+=ob.nEspecial[0];
		i+=ac;
		i+=ob.nSkill[6][1];
		// Crit chance in percent is the sum above, checked against getRand(100).
		if(random<(i)) {
			at =(short)( 20+ob.nSkill[6][1]);
		}
		return at;
	}

	void hurt(XObj obj,XObj owner){
		if (obj==null) {
			return;
		}
		if (game.player.unHitTime>0&&obj==game.player) {
			return;
		}
		// Objects in these action states, or marked LieHunHit, cannot be hurt.
		if (obj.nByteData[10]==XObj.NPC_FLY||obj.nByteData[10]==XObj.NPC_FLYIDLE||obj.nByteData[10]==XObj.NPC_XUANFENG
			||obj.nByteData[10]==XObj.NPC_BODONG||obj.nByteData[10]==XObj.NPC_ZHIMING||obj.nByteData[10]==XObj.NPC_JIANWU
			||obj.nByteData[10]==XObj.NPC_JIANFENG||obj.nByteData[10]==XObj.NPC_SHENCAI||obj.nByteData[10]==XObj.NPC_GUANGMING
			||obj.nByteData[10]==XObj.NPC_SHENGGUANG ||obj.nByteData[10]==XObj.NPC_GUANGLING||obj.nByteData[10]==XObj.NPC_TONGKU
			||obj.nByteData[10]==XObj.NPC_MEIYING ||obj.nByteData[10]==XObj.NPC_QIANGWEI||obj.nByteData[10]==XObj.NPC_ANLING
			||obj.nByteData[10]==XObj.NPC_BUFF1 ||obj.nByteData[10]==XObj.NPC_BUFF2||obj.nByteData[10]==XObj.NPC_BUFF3
			||obj.nByteData[10]==XObj.NPC_FEIKONG||obj.nByteData[10]==XObj.NPC_BAOFENGXUE ||obj.nByteData[10]==XObj.NPC_TUCI2
			||obj.nByteData[10]==XObj.NPC_NULEI||obj.nByteData[10]==XObj.NPC_SHUNYI
			||obj.nByteData[10]==XObj.NPC_DAOWU  || obj.nByteData[10]==XObj.NPC_CHONGZHUANG
			||obj.nByteData[10]==XObj.NPC_FENLIE||obj.nByteData[10]==XObj.NPC_JUFENG
			||obj.nByteData[10]==XObj.NPC_DANFENG||obj.nByteData[10]==XObj.NPC_TUJI
			||obj.nByteData[10]==XObj.NPC_CHUODI||obj.nByteData[10]==XObj.NPC_ZHAOHUAN
			||obj.nByteData[10]==XObj.NPC_SUIDAN||obj.nByteData[10]==XObj.NPC_DIANQIU3
			||obj.nByteData[10]==XObj.NPC_BAOFENGXUE2||obj.nByteData[10]==XObj.NPC_HUA
			||obj.nByteData[10]==XObj.NPC_ANNU||obj.nByteData[10]==XObj.NPC_DANHUO
			||obj.nByteData[10]==XObj.NPC_QUANPINGHUO
			||obj.LieHunHit){
			return;
		}
		byte nDir[] = new byte[5];
		// nDir[4] is the direction from the caster, later used as the target's hurt facing.
		obj.getAutoDir(nDir,Ob.nShortData[0],Ob.nShortData[1]);
		// Types 14, 19, 27, 29, 30 and 80 end on their first hit; 28, 31, 32 and 33 keep going.
		switch(nPos[4]){
		case 33:
			OperationHurt(obj, nDir[4], (short)0,owner);
			break;
		case 14:
			OperationHurt(obj, nDir[4], (short)0,owner);
			nPos[3] = -1;
			break;
		case 19:
			OperationHurt(obj, nDir[4], (short)0,owner);
			nPos[3] = -1;
			break;
		case 27:
		case 29:
		case 30:
			OperationHurt(obj, nDir[4], (short)0,owner);
			nPos[3] = -1;
			break;
		case 28:
			OperationHurt(obj, nDir[4], (short)0,owner);
			break;
		case 31:
			OperationHurt(obj, nDir[4], (short)0,owner);
			break;
		case 32:
			OperationHurt(obj, nDir[4], (short)0,owner);
			break;
		case 80:
			nPos[3] = -1;
			break;
		}
		if (obj.nDrawPos == null){
			return;
		} 
	}

	void OperationHurt(XObj obj,byte ns,short Reco,XObj owner){
		obj.nByteData[41] = Ob.nByteData[13];
		short prob = AttackProbability(obj,owner);
		if (owner!=game.player) {
			// Damage from non-player casters is rolled damage minus the target's three defence
			// values, scaled by player skill 16 and the caster's nShortData[7]. For example, 200 -
			// 50*110/100*90/100 = 151.
			obj.nIntData[2] = nPelsPos[4]-(obj.nShortData[12]+obj.nShortData[8]+obj.nShortData[9])*(game.player.nSkill[16][1]*5+100)/100*(100-owner.nShortData[7])/100;
			if (nPos[4] == 32) {
				obj.nIntData[2] = 10000;
			}
			if (game.player.addAttackTime>0) {
				obj.nIntData[2] = obj.nIntData[2]+obj.nIntData[2]*game.player.nSkill[8][1]*5/100;
			}
			if (game.player.addDefenseTime>0) {
				obj.nIntData[2] = obj.nIntData[2]-obj.nIntData[2]*game.player.nSkill[15][1]*16/100;
			}
			if (nPos[4] == 27) {
				obj.nEspecial[9] = 2;
			}
			if (nPos[4] == 28) {
				obj.nEspecial[10] = 20;
			}
			if (nPos[4] == 29) {
				obj.nIntData[2] *= 5;
			}
			if (nPos[4] == 31) {
				obj.nIntData[2] *= 2;
			}
			// Clamped after the type multipliers so a negative roll deals 0.
			if (obj.nIntData[2] < 0) {
				obj.nIntData[2] = 0;
			}
		}else {
			// Reco 1 takes the rolled damage unchanged; the shown callers always pass 0.
			if (Reco!=1) {
				obj.nIntData[2] = nPelsPos[4]-obj.nShortData[12]*(100-game.player.nEspecial[4]-game.player.nSkill[24][1]*3)/100;
				if (nPos[4] == 14) {
					obj.nIntData[2] = (obj.nIntData[2]*(game.player.nSkill[9][1]*10+90)/100)
						+(game.player.nShortData[24]+(game.player.addIntTime>0?game.player.nSkill[26][1]*10:0))*3/2;
					if (obj.nEspecial[9]>0) {
						obj.nIntData[2] = obj.nIntData[2]+game.player.nSkill[17][1]*(game.player.nShortData[24]+(game.player.addIntTime>0?game.player.nSkill[26][1]*10:0));
					}
				}
				if (nPos[4] == 19) {
					obj.nIntData[2] = (obj.nIntData[2]*(game.player.nSkill[18][1]*20+90)/100)
						+(game.player.nShortData[24]+(game.player.addIntTime>0?game.player.nSkill[26][1]*10:0))*3/2;
					if (game.player.addIntTime>0&&obj.nEspecial[11]>0) {
						obj.nIntData[2] = obj.nIntData[2]+obj.nIntData[2]*game.player.nSkill[26][1]*16/100;
					}
				}
				// Adds nSkill[23] level as a percentage.
				obj.nIntData[2] = obj.nIntData[2]+obj.nIntData[2]*game.player.nSkill[23][1]/100;
				if (obj.nIntData[2] < 0) {
					obj.nIntData[2] = 0;
				}
			}else {
				obj.nIntData[2] = nPelsPos[4];
			}
			if (game.player.addAttackTime>0) {
				obj.nIntData[2] = obj.nIntData[2]+obj.nIntData[2]*game.player.nSkill[8][1]*10/100;
			}
		}
		// Applies the crit multiplier; for example, prob 22 turns 100 into 220.
		obj.nIntData[2] = obj.nIntData[2]*prob/10;
    if (obj.nByteData[10]==XObj.NPC_FLY){
			obj.nByteData[21] = obj.nByteData[31];
			obj.nByteData[22] = obj.nByteData[32];
		}
		int te[] = new int[3];
		// The damage popup records the value before the 99999 cap below.
		te[0] = obj.nIntData[2];
		if (prob>10){
			// Width entry for the popup comes from the big numeral set on a crit and the small set
			// otherwise.
			te[1] = (short)((short[])game.disp.uiBigNumValue.elementAt(1)).length;
		}else{
			te[1] = (short)((short[])game.disp.uiNumValue.elementAt(1)).length;
		}
		te[2]=prob;
		obj.nHurtNum.addElement(te);
		if (obj!=game.player) {
			game.player.Combo++;
			game.player.ComboTime=20;
		}
		// Objects in these states skip the hurt reaction but still lose health.
		if (!(obj.nByteData[10]==XObj.NPC_TUCI||obj.nByteData[10]==XObj.NPC_DICI||obj.nByteData[10]==XObj.NPC_GANGMAO||obj.nByteData[10]==XObj.NPC_LUANWU||obj.nByteData[10]==XObj.NPC_DUYE||
			obj.nByteData[10]==XObj.NPC_BINGQIANG||obj.nByteData[10]==XObj.NPC_DIANQIU||obj.nByteData[10]==XObj.NPC_DIANQIU2||obj.nByteData[10]==XObj.NPC_LIANDAO
			||obj.nByteData[10]==XObj.NPC_XULI||obj.nByteData[10]==XObj.NPC_HOUJIAO||obj.nByteData[10]==XObj.NPC_HUOHUAN)) {
			obj.nEspecial[11]=0;
			obj.setAction(ns,ns,XObj.NPC_HURT);
			obj.nByteData[42]=0;
		}
		if (obj.nIntData[2]>99999) {
			obj.nIntData[2]=99999;
		}
		if (obj.nByteData[39]==1) {
			obj.nByteData[39]=2;
		}
		obj.nIntData[0]-=obj.nIntData[2];

		// Health never goes below 0, and a lethal hit always plays the hurt action.
		if (obj.nIntData[0]<=0) {
			obj.nIntData[0]=0;
			obj.nByteData[42]=0;
			obj.setAction(ns,ns,XObj.NPC_HURT);
		}
		if (prob>10) {
			game.nCritical=true;
			obj.nByteData[43]=5;
			obj.nByteData[45]=4;
		}else {
			obj.nByteData[43]=4;
			obj.nByteData[45]=0;
		}

		// The enemy health bar is filled on the first hit and afterwards refreshed only for
		// targets whose nByteData[13] matches the one shown.
		if (obj.nByteData[13]>1) {
			if (game.nDrawHurtUI==false) {
				game.nDrawHurtUI=true;
				game.player.nHurtUi = 30;
				game.player.enemyUI[0]=obj.nIntData[1];
			game.player.enemyUI[1]=obj.nIntData[0];
			game.player.enemyUI[2]=obj.nShortData[25];
			game.player.enemyUI[3]=obj.nByteData[13];
			game.player.enemyUI[4]=obj.nByteData[24];
			String name[] = new String[]{""};
			game.disp.vecGetSetData(game.disp.nCharacterData,obj.enemyID,0,0,name,false);
			game.player.drawName=name[0];
			}else {
				if (obj.nByteData[13]==game.player.enemyUI[3]) {
					game.player.nHurtUi = 30;
					game.player.enemyUI[1]=obj.nIntData[0];
				}
			}
		}
	}

	void draw(Graphics g,short[] clip){
		if (nPos[3]>=0) {
			int px = nPelsPos[0]+game.nWorkData[6];
			int py = nPelsPos[1]+game.nWorkData[7];
             
			// Frame index is clamped to the row's last frame and drawn at the position shifted by
			// the view offset in nWorkData.
			game.disp.drawFrame(g, nMagic[nPos[3]],px, py,Math.min(nPos[5], nMagic[nPos[3]].length-1),-1,clip);
		}
	}
}

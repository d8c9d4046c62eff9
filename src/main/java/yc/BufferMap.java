/*
 * Draws a scrolling tile map, a depth-ordered layer of map items, objects and magic, and
 * full-screen effects for the game held in a Games instance. drawBuffer reads the camera from
 * game.nWorkData[6] and [7] and calls display and then drawMap. drawMap repaints only the tile
 * columns or rows newly exposed since the last frame into an off-screen buffer, and treats that
 * buffer as wrapping in both axes. It then copies the buffer to the screen in one to four
 * rectangles. The camera and previous-range fields are static, so every instance shares them.
 * Setting m_updateBg, as init does, forces a full buffer repaint on the next draw.
 */
package yc;

import sevn.android.api.lcdui.Graphics;
import sevn.android.api.lcdui.Image;

public class BufferMap {

	/**
	 * Tile range (inclusive columns and rows) drawn into the buffer last time; drawMap compares it
	 * with the new range to find which strips to repaint.
	 */
	private static int m_prevX0, m_prevX1, m_prevY0, m_prevY1;
	private static int cameraL_Pre = 0;
	private static int cameraT_Pre = 0;
	public static int cameraL = 0;
	public static int cameraT = 0;
	public static int shakeVerticalFrame = 0;
	public static int shakeVerticalOffset = 0;
	/**
	 * While true, the next drawMap repaints the whole visible range into the buffer and clears the
	 * flag; drawBuffer also resyncs the previous camera while it is set.
	 */
	private static boolean m_updateBg = true;
	/**
	 * Screen y at which the map copy starts; nothing in this class changes it from 0.
	 */
	private static int m_viewT = 0;
	private boolean isChipModel = false;//是否为小图模式

	public final int tile_H = 16;// 小块的高
	public final int tile_W = 16;// 小块的宽度
	
	// 大块绘制的缓存
	private Image mapBuffer = null;
	private Graphics gMapBuffer = null;
	private int mapBufferW = 0;
	private int mapBufferH = 0;
	// 地图的宽度与高度
	public int mapWidth;
	public int mapHeight;

	// 要显示到屏上的区域
	short width = 0;
	short height = 0;
	/** 震屏 */
	protected byte cntVibrate;// 震动的持续时间
	protected byte cntModel;// 震动的模式
	protected byte cntX;// 当前放动的X坐标
	protected byte cntY;// 当前放动的y坐标
	protected byte cntWScreen;// 白屏的时间
	/*
	 * 判断是否需要黑屏
	 */
	protected boolean cntBlackScreen;// 是否黑屏
	/** 拉上拉下黑屏行为 */
	protected boolean cntBswitch;// 开关
	protected boolean cntShow;// 画面显示和关闭
	protected short cntBlackVaule;// 偏移量
	private int saveMapID = -1;
	private Games game = null;

	/**
	 * The visible area is MainDisp.decWidth wide and game.nWorkClip[3] high; both are read once,
	 * here.
	 */
	public BufferMap(Games g) {
		game = g;
		width = MainDisp.decWidth;
		height = game.nWorkClip[3];
	}

	public void init() {
		m_updateBg = true;
		cntWScreen = 0;
		cntBlackScreen = false;
		cntVibrate = 0;
		cntModel = 0;
		cntY = 0;
		cntX = 0;
		cntBswitch = false;
		cntBlackVaule = 0;

	}

	/**
	 * Moves the camera target (game.nTurn, nTurnY) toward a point one grid cell ahead of o in its
	 * facing direction nDirXY[o.nByteData[9]]. On each axis it steps by speed = 2 * nByteData[22]
	 * when more than two grid cells away; otherwise it steps by half that or snaps if closer.
	 * Example: nByteData[22] = 3 and gridSize[0] = 16, a distance of 10 moves 3, and a distance of
	 * 2 moves exactly 2.
	 */
	public void PlayerCenter(XObj o) {
		short savex = game.nTurn;
		short savey = game.nTurnY;
		int speed = o.nByteData[22] * 2;
		int nT_speed = speed / 2;
		int nT_speedY = nT_speed;
		// 调整X
		int nRound = o.nShortData[0]
				+ Games.nDirXY[o.nByteData[9]][0] * game.gridSize[0];
		if (nRound > game.nTurn) {
			if (nRound - game.nTurn > (game.gridSize[0] << 1))
				game.nTurn += speed;
			else if (nT_speed > (nRound - game.nTurn))
				game.nTurn += nRound - game.nTurn;
			else
				game.nTurn += nT_speed;
		} else if (nRound < game.nTurn) {
			if (nRound - game.nTurn < -(game.gridSize[0] << 1))
				game.nTurn -= speed;
			else if (nT_speed > (game.nTurn - nRound))
				game.nTurn -= (game.nTurn - nRound);
			else
				game.nTurn -= nT_speed;
		}
		// 调整Y
		int nRoundY = o.nShortData[1]
				+ Games.nDirXY[o.nByteData[9]][1] * game.gridSize[1];
		if (nRoundY > game.nTurnY) {
			if (nRoundY - game.nTurnY > (game.gridSize[1] << 1))
				game.nTurnY += speed;
			else if (nT_speedY > (nRoundY - game.nTurnY))
				game.nTurnY += nRoundY - game.nTurnY;
			else
				game.nTurnY += nT_speedY;
		} else if (nRoundY < game.nTurnY) {
			if (nRoundY - game.nTurnY < -(game.gridSize[1] << 1))
				game.nTurnY -= speed;
			else if (nT_speedY > (game.nTurnY - nRoundY))
				game.nTurnY -= (game.nTurnY - nRoundY);
			else
				game.nTurnY -= nT_speedY;
		}
		
		// Recenters and marks bit 0x02 of bUpdate whenever the target differed from the starting
		// camera position on either axis.
		if (nRoundY != savey || nRound != savex) {
			game.setCenter(game.nTurn, game.nTurnY, false, false);
			game.bUpdate |= 0x02;
		}

	}

	public synchronized void drawBuffer(Graphics g) {
			cameraL = -game.nWorkData[6];
			cameraT = -game.nWorkData[7];
			// 创建地图的缓存

			if (mapBuffer == null) {
				// The buffer is two tiles larger than the screen in each direction, so partial
				// edge tiles fit without overlapping the opposite edge: a width of 240 gives (15 +
				// 2) * 16 = 272.
				mapBufferW = (width / tile_W + 2) * tile_W;
				mapBufferH = (height / tile_H + 2) * tile_H;
				mapBuffer = Image.createImage(mapBufferW, mapBufferH);
				gMapBuffer = mapBuffer.getGraphics();
			}
			// 初始化地图的大小与缓存(只执行一次)，重新加载地图时会执行
			if (m_updateBg) {
				// Map size and camera are reloaded from nWorkData only when the status value read
				// as the map id changes.
				int iMap = game.getSetStatus(2, 0, false);
				if (saveMapID != iMap) {
					saveMapID = iMap;
					mapWidth = game.nWorkData[8];
					mapHeight = game.nWorkData[9];
					cameraL = -game.nWorkData[6];
					cameraT = -game.nWorkData[7];
				}
				cameraL_Pre = cameraL;
				cameraT_Pre = cameraT;
			}
			if (cameraL_Pre != cameraL || cameraT_Pre != cameraT) {
				cameraL_Pre = cameraL;
				cameraT_Pre = cameraT;
			}
			// 绘制地图
			display(g);
			 // Restores the clip to the visible area, because the last copyFromBuffer left it set
			 // to a single rectangle.
			 g.setClip(0, 0, width, height);
	}

	/**
	 * 从缓存中对应的xy拷贝对应大小的图片
	 * 
	 * @param g
	 * @param sX
	 *            原图X
	 * @param sY
	 *            原图y
	 * @param W
	 *            要拷贝的图片宽
	 * @param H
	 *            要拷贝的图片高
	 * @param dX
	 *            目标地图x坐标
	 * @param dY
	 *            目标y
	 */
	private void copyFromBuffer(Graphics g, int sX, int sY, int width,
			int height, int dX, int dY) {
		// Clips to the destination rectangle and draws the whole buffer shifted, so that buffer
		// point (sX, sY) lands on (dX, dY) and only that part shows.
		g.setClip(dX, dY, width, height);
		g.drawImage(mapBuffer, dX - sX, dY - sY, 0);
	}

	/**
	 * 绘制地图
	 * 
	 * @param g
	 */
	public void display(Graphics g) {
		// 绘图
		drawMap(g, cameraL, cameraT);
	}

	/**
	 * 根据屏幕坐标x,y,绘制地图
	 * 
	 * @param g
	 * @param x
	 * @param y
	 */
	private void drawMap(Graphics g, int x, int y) {
		// 计算图片要绘制的范围
		int nX0 = x / tile_W;// 小块的横坐标
		// One past the last fully covered tile, to include the partial tile when x is not a
		// multiple of 16: x = 20 and a width of 240 give columns 1 to 16.
		int nX1 = width / tile_W + nX0 + 1;
		int nY0 = y / tile_H;
		int nY1 = height / tile_H + nY0 + 1;
		if (m_updateBg) {
			m_updateBg = false;
			drawMapBuffer(gMapBuffer, nX0, nY0, nX1, nY1);
			m_prevX0 = nX0;
			m_prevY0 = nY0;
			m_prevX1 = nX1;
			m_prevY1 = nY1;
		}

		// 开始绘制地图
		// 绘制与上次不同地方的块
		if (m_prevX0 != nX0) {
			int dirX0, dirX1;
			// Scrolling right repaints the columns after the old right edge up to nX1; scrolling
			// left repaints from nX0 to just before the old left edge. Both use the new row range.
			if (m_prevX0 < nX0) {
				dirX0 = m_prevX1 + 1;
				dirX1 = nX1;
			} else {
				dirX0 = nX0;
				dirX1 = m_prevX0 - 1;
			}
			drawMapBuffer(gMapBuffer, dirX0, nY0, dirX1, nY1);
			m_prevX0 = nX0;
			m_prevX1 = nX1;
		}
		if (m_prevY0 != nY0) {
			int dirY0, dirY1;
			if (m_prevY0 < nY0) {
				dirY0 = m_prevY1 + 1;
				dirY1 = nY1;
			} else {
				dirY0 = nY0;
				dirY1 = m_prevY0 - 1;
			}
			drawMapBuffer(gMapBuffer, nX0, dirY0, nX1, dirY1);
			m_prevY0 = nY0;
			m_prevY1 = nY1;
		}

		// 计算大缓存中的起始点与结束点
		int deltW = (width + x) % mapBufferW;
		int deltH = (height + y) % mapBufferH;
		x %= mapBufferW;
		y %= mapBufferH;
		if (deltW > x) {
			if (deltH > y)
				copyFromBuffer(g, x, y, width, height, 0, m_viewT);
			else {
				copyFromBuffer(g, x, y, width, height - deltH, 0, m_viewT);
				copyFromBuffer(g, x, 0, width, deltH, 0, m_viewT + height
						- deltH);
			}
		} else {
			if (deltH > y) {
				copyFromBuffer(g, x, y, width - deltW, height, 0, m_viewT);
				copyFromBuffer(g, 0, y, deltW, height, width - deltW, m_viewT);
			} else {
				copyFromBuffer(g, x, y, width - deltW, height - deltH, 0,
						m_viewT);
				copyFromBuffer(g, x, 0, width - deltW, deltH, 0, m_viewT
						+ height - deltH);
				copyFromBuffer(g, 0, y, deltW, height - deltH, width - deltW,
						m_viewT);
				copyFromBuffer(g, 0, 0, deltW, deltH, width - deltW, m_viewT
						+ height - deltH);
			}
		}
	}

	/**
	 * 绘制地图数据到图片
	 * 
	 * @param gb
	 * @param nX0
	 * @param nY0
	 * @param nX1
	 * @param nY1
	 */
	private void drawMapBuffer(Graphics gb, int nX0, int nY0, int nX1, int nY1) {
		// The tile range is clamped to the nMapData bounds: rows come from its length, columns
		// from the length of row 0.
		if (nY0 < 0)
			nY0 = 0;
		if (nY1 > game.nMapData.length - 1)
			nY1 = game.nMapData.length - 1;
		if (nX0 < 0)
			nX0 = 0;
		if (nX1 > game.nMapData[0].length - 1)
			nX1 = game.nMapData[0].length - 1;
		int posX, posY, nm;
		// Each tile is placed at its map pixel position modulo the buffer size, the same slot that
		// drawMap's wrapped copy reads from.
		posY = (nY0 * tile_H) % mapBufferH;
		for (int j = nY0; j <= nY1; j++) {
			posX = (nX0 * tile_W) % mapBufferW;
			for (int i = nX0; i <= nX1; i++) {

				// The tile number is taken from the bits at mapInfo[1], masked by nMask[0] and
				// doubled. mapItem[nm - 2] is the image, and zero or out-of-range values are
				// filled black instead.
				nm = ((game.nMapData[j][i] >> game.mapInfo[1]) & game.nMask[0]) * 2;
				
				if (nm <= 0 || nm > game.mapItem.length) {
					gb.setClip(posX, posY, tile_W, tile_H);
					gb.setColor(0);
					gb.fillRect(posX, posY, tile_W, tile_H);
				} else {

					game.disp.drawImg(gb, game.mapItem[nm - 2], posX + 8,
							posY + 8, null, 0, mapBufferW, mapBufferH);
				}
				posX += tile_W;

				// Wraps the write position to the buffer's left edge, matching the modulo used for
				// the row's first tile.
				if (posX >= mapBufferW) {
					posX -= mapBufferW;
				}
			}
			posY += tile_H;
			if (posY >= mapBufferH) {
				posY -= mapBufferH;
			}
		}

	}

	/**
	 * Walks rows from nWorkData[3] to nWorkData[5] + 5 and, within each row, columns from
	 * nWorkData[4] + 3 down to nWorkData[2] - 3. For each cell it draws the item layer, then the
	 * drawObjs and magics entries whose row and column come before the cell. This interleaving
	 * relies on both lists being sorted by row ascending, then column descending. Entries consumed
	 * at a culled cell are passed over without drawing.
	 */
	public void drawItem(Graphics g) {

		if (game.nMapData == null)
			return;

		int idd = 0, idda = 0;
		int x, y;
		int x0, y0, x0a, y0a;
		int ddx = game.mapInfo[10] >> 1;
		int ddy = game.mapInfo[11] >> 1;
		x = game.nWorkData[4] + 3;
		if (x > game.nMapData[0].length - 1)
			x = game.nMapData[0].length - 1;

		// gridToPos writes the cell's pixel position into nWorkData[0] and [1]; the camera offset
		// in [6] and [7] is added to get screen coordinates.
		game.gridToPos(x, game.nWorkData[3], game.nWorkData);
		x0 = game.nWorkData[0] + game.nWorkData[6];
		y0 = game.nWorkData[1] + game.nWorkData[7];
		x0a = x0;
		y0a = y0;
		int xa = x;
		int ya = game.nWorkData[3];
		int maxX = game.nWorkData[2] - 3;
		int maxY = game.nWorkData[5] + 5;
		int m;
		boolean bDraw;
		boolean bMagic;
		if (maxX < 0)
			maxX = 0;
		if (maxY > game.nMapData.length)
			maxY = game.nMapData.length;
		for (y = ya; y < maxY; y++) {
			x0 = x0a;
			y0 = y0a;
			x = xa;
			for (; x >= maxX; x--) {
				bDraw = false;
				bMagic = false;

				// Culls cells outside the work clip, with 72 px of slack on the left and right and
				// 120 px below.
				if (x0 + ddx > game.nWorkClip[0] - 72
						&& y0 + ddy > game.nWorkClip[1]
						&& x0 - ddx < game.nWorkClip[2] + 72
						&& y0 - ddy < game.nWorkClip[3] + 120) {
					bDraw = true;
					bMagic = true;
					m = (game.nMapData[y][x] >> game.mapInfo[2])
							& game.nMask[1];

					// Items are hidden under the black screen and shown only on odd counts while a
					// white flash runs, the opposite frames to runWhiteScreen.
					if (m > 0 && !cntBlackScreen
							&& (cntWScreen == 0 || cntWScreen % 2 == 1))
						game.disp.drawFrame(g, game.disp.nObjPos[game.nObjItem[0][m - 1]][0], x0, y0, game.nGameStatus[0] / 2,
								-1, game.nWorkClip);
				}
				for (; idd < game.drawObjs.size(); idd++) {
					XObj o = (XObj) game.drawObjs.elementAt(idd);

					if (o.nByteData[1] > y
							|| (o.nByteData[1] == y && o.nByteData[0] < x))
						break;
					if (bDraw)
					{
						if(o == game.player)
						{
							if(!game.player.nDraw)
							{
							    o.drawFuMo(g, game.nWorkClip);	
							    o.draw(g, game.nWorkClip);	
								o.drawMagic(g, game.nWorkClip);
								o.drawBiaoQing(g, game.nWorkClip);
							}
						}
						else
						{
							o.draw(g, game.nWorkClip);
							o.drawMagic(g, game.nWorkClip);
							o.drawBiaoQing(g, game.nWorkClip);
						}
					}
				}
				for (; idda < game.gamesData.magics.size(); idda++) {
					Magic mag = (Magic) game.gamesData.magics.elementAt(idda);
					// A magic whose nPos[3] is -1 ends the magic scan for this cell and is stepped
					// past without drawing.
					if (mag.nPos[3] == -1) {
						idda++;
						break;
					}

					if (mag.nPos[1] > y
							|| (mag.nPos[1] == y && mag.nPos[0] < x))
						break;
					if (bMagic)
						mag.draw(g, game.nWorkClip);
				}
				// Each column step moves the screen position by -mapInfo[6] in x and +mapInfo[7]
				// in y; each row step shifts the row start by mapInfo[9] and mapInfo[8].
				x0 -= game.mapInfo[6];
				y0 += game.mapInfo[7];
			}
			x0a += game.mapInfo[9];
			y0a += game.mapInfo[8];
		}
		// The player is drawn again on top of everything when nByteData[10] is 11, or when it is
		// 12 and nDraw is false.
		if((game.player.nByteData[10])==11||((game.player.nByteData[10])==12 && !game.player.nDraw))
		{
			game.player.drawFuMo(g, game.nWorkClip);
			game.player.draw(g, game.nWorkClip);	
		}
	}

	// /***************************************************震动效果**********************************************************************/

	/**
	 * 1 x方向不震动
	 * <p>
	 * 2 y方向不震动
	 * 
	 * 绘制震动
	 * 
	 * @param g
	 */
	protected void runVibrate(Graphics g) {
		// Each call while cntVibrate > 0 uses up one frame and picks an offset of (getRand(3) - 1)
		// * 3 per axis. Bit 0x01 of cntModel keeps the x offset and bit 0x02 the y offset. On the
		// last frame both offsets are zeroed before the translate.
		if (cntVibrate <= 0) {//判断需否震动
			cntModel = 0;
		} else {
			if (cntVibrate > 0)
				cntVibrate--;// 减少持续时间
			if ((cntModel & 0x01) == 0)//水平方向上的震动
				cntX = (byte) ((game.getRand(3) - 1) * 3);
			if ((cntModel & 0x02) == 0)//竖直方向上的震动
				cntY = (byte) ((game.getRand(3) - 1) * 3);
			if (cntVibrate <= 0)//复位
				cntX = cntY = 0;
			g.translate(cntX, cntY);
		}

	}

	/**
	 * 绘制白屏
	 * 
	 * @param g
	 * @return
	 */
	boolean runWhiteScreen(Graphics g) {
		boolean isDraw = false;
		// Only nonzero even counts flash white; this method does not count cntWScreen down.
		if (cntWScreen > 0 && (cntWScreen % 2) == 0)// 偶数帧绘制白屏
		{
			g.setColor(0xffffff);
			g.fillRect(0, 0, width, height);
			isDraw = true;
		}
		return isDraw;
	}

	/**
	 * 画黑屏
	 * 
	 * @param g
	 * @return
	 */
	boolean runBlackScreen(Graphics g) {
		boolean isDraw = false;
		if (cntBlackScreen) {
			g.setColor(0);
			g.fillRect(0, 0, width, height);
			isDraw = true;
		}
		return isDraw;
	}

	/**
	 * 电影效果（上下拉黑屏）
	 * 
	 * @param g
	 */
	void runPullBlackScreen(Graphics g) {
		if (cntBswitch)
			// 如果开关打开
			{
			// The bars grow 4 px per call up to 40, which takes 10 calls from 0, and shrink by 4
			// per call after the switch is off. The bottom bar starts at decHeight - value and is
			// drawn decHeight tall, past the screen edge.
			if (cntBlackVaule < 40)
				// 如果黑带没有到达相应的高度 则增加高度够了便不在增加
				cntBlackVaule += 4;
			g.setColor(0);
			g.fillRect(0, 0, width, cntBlackVaule);
			g.fillRect(0,
					(game.disp.decHeight - (cntBlackVaule)), width,
					game.disp.decHeight);
		} else {
			if (cntBlackVaule > 0) {
				cntBlackVaule -= 4;
				g.setColor(0);
				g.fillRect(0, 0, width, cntBlackVaule);
				g.fillRect(0,
						(game.disp.decHeight - (cntBlackVaule)), width,
						game.disp.decHeight);
			}

		}

	}
}

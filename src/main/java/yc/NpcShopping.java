/*
 * Runs an NPC shop screen in two layers: a small menu (state 0 with three choices, state 1 with
 * two) that opens a paged grid of goods for buying (state 2), selling (state 3) or the state-4
 * list. drawUI paints whichever state nUIStatus holds, and doKey turns key codes and packed touch
 * points into changes to that state. The two share the selection fields nGoodsSel, nSelDetailed,
 * nGoodsSelX and itemNum, the scroll counters, the player's money and the temporary goods rows.
 * Goods whose column 3 is above 7 go through a quantity dialog (nSelDetailed 1 to buy, 2 to sell)
 * before the trade; the rest trade one at a time at once. getItemName and getItemInfo read the
 * text for a row from the display's data tables.
 */
package yc;

import com.ycgame.thorex.GameActivity;

import sevn.android.api.lcdui.Graphics;

/**
 * Relies on fields it does not declare, such as nUIStatus, nGoodsSel, nGoodsTotal, nTempGoods,
 * nByteDataWH, nDrawClass and nSelDetailed, which it inherits from GameUI.
 */
public  class NpcShopping extends GameUI {
    protected RMSMg Rms;// 存储记录相关信息
    /**
     * Upper bound for the quantity dial, passed to runLRUD as the option count for nGoodsSelX.
     * When buying it is 99 minus the number already held; when selling it is the number held.
     */
    byte itemNum;
    int nOffset;

    /**
     * Pixel offset subtracted from each description line's y in drawUI, so raising it scrolls the
     * text up. It is reset to 0 whenever the selection changes or a trade completes, so a new
     * description starts at its top.
     */
    short MoveStr = 0;
    /**
     * Frame counter that paces the description scroll: a pause of nLineH frames, then one pixel
     * per frame for another nLineH frames.
     */
    short MoveTime = 0;
    /**
     * Number of description lines that fit the info box. drawUI recomputes it each frame and
     * compares it with itemInfo.length to decide whether to scroll.
     */
    int showLine = 0;
    /**
     * Wrapped description lines from splitString. It starts as a one-element array so the length
     * checks in drawUI work before the first description is built.
     */
    String[] itemInfo = { "" },// 存放商品信息
            itemInfo2 = { "" };

    /**
     * Sets the grid geometry in nByteDataWH: index 0 is the column count (7), index 1 the most
     * rows shown per page (2) and index 2 the cell size in pixels (20). The starting state comes
     * from game.shoppingType, so the caller chooses which menu opens.
     */
    public NpcShopping(Games g) {
        super(g);
        disp = g.disp;
        nByteDataWH[2] = 20;
        nByteDataWH[1] = 2;
        nByteDataWH[0] = 7;
        nUIStatus = game.shoppingType;
    }

    // 绘制商店界面
    @Override
    void drawUI(Graphics g, int ns) {
        // 选项指针坐标
        int pointerX = -1, pointerY = -1;
        int by;
        short[] np;
        short tpx, tpy;
        // dh is both the cell step and the row step, so the grid cells are square.
        int dh = nByteDataWH[2];
        int iCol = nByteDataWH[0];
        // States 0 and 1 draw the vertical menu, and states 2 to 4 draw the goods grid. After the
        // switch come the menu cursor and the back button.
        switch (nUIStatus) {
        case 0:
        case 1:
            // Three rows for state 0 and two for state 1, matching the choices doKey handles in
            // each menu.
            int nmax = 3;
            if (nUIStatus == 1)
                nmax = 2;
            by = 27;
            // Centres a 106-pixel-wide box. tpy centres nmax rows of 27 pixels plus 12 pixels of
            // padding; for example, a 240-pixel-high display with three rows gives (240 - 81 - 12)
            // / 2 = 73.
            tpx = (short) ((MainDisp.decWidth - 106 )/ 2);
            tpy = (short) ((MainDisp.decHeight - by * nmax - 12)  / 2);
            // The frame reaches 20 pixels further down than a symmetric box would, leaving room
            // for the button drawn at decHeight - tpy + 20.
            disp.drawFrame(g, tpx, tpy, MainDisp.decWidth - tpx * 2, MainDisp.decHeight - tpy * 2+20,
                    16771517, 12, 12,  1, 5, 1);
            for (int i = 0; i < nmax; ++i) {
               // Each choice's image is frame i + 10, one row every 27 pixels. The selected row
               // records the pointer position, which the cursor code after the switch uses.
               disp.drawUI(g, disp.uiSTRole, MainDisp.decWidth / 2, tpy + 8 + i * by + 5, 22, i + 10, null);
               if (i == nGoodsSel) {
                   pointerX = MainDisp.decWidth / 2 + 8;
                   pointerY = tpy + 8 + i * by + 10;
               }
            }
            drawButton(g, tpx + 5, MainDisp.decHeight - tpy+20, 3);
            break;
        case 2:// 买
        case 3:// 卖
        case 4: {
    	   // Frame 2 of the nDrawClass layout gives the grid box's top-left corner and frame 3 its
    	   // bottom-right, which the grid size and arrow positions below are measured from.
    	   drawRole(g, nDrawClass, 0);
            np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 2);
            tpx = np[0];
            tpy = np[1];
            np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 3);
            disp.drawFrame(g, tpx, tpy, MainDisp.decWidth - tpx * 2, (np[1] - tpy), 16771517, 16, 16,  1, 5,
                    3);
            // Ceiling of nGoodsTotal / iCol, the number of grid rows. With 7 columns, 15 goods
            // give 2 + (1 + 6) / 7 = 3 rows, 14 give 2 + 6 / 7 = 2, and 0 give 0.
            int total = nGoodsTotal / iCol + (nGoodsTotal % iCol + (iCol - 1))
                    / iCol;
            // Centres iCol by nByteDataWH[1] cells inside the box, with 16 pixels allowed for the
            // last cell's icon, and lifts the grid 10 pixels.
            int offx = (np[0] - tpx - (iCol - 1) * dh - 16) / 2,
                    offy = (np[1] - tpy - (nByteDataWH[1] - 1) * dh - 16) / 2 - 10;
            // At most nByteDataWH[1] rows show at once; the rest are reached by paging.
            int nLine = total;
            if (nLine > nByteDataWH[1])
                nLine = nByteDataWH[1];
            // First index of the page that holds the selection. With 2 rows of 7 a page holds 14,
            // so nGoodsSel 20 gives 20 / 14 * 14 = 14.
            int iBase = nGoodsSel / (nLine * iCol) * (nLine * iCol);
            by = tpy + offy;
            int id = 0;
            for (int i = 0; i < nLine; ++i) {
               for (int j = 0; j < iCol; ++j) {
                   // Cells are numbered row by row from iBase, so column j of row i is i * iCol +
                   // j + iBase.
                   id = i * iCol + j + iBase;
                   int pex = j * dh + tpx + offx;
                   // The check comes before drawing, so no slot is drawn past the last item on the
                   // final page.
                   if (id >= nGoodsTotal)
                       break;
                   disp.drawUI(g, disp.uiMenu, pex + 8, by + 8, 4, 4, null);
                   // The icon is drawn only when a row exists for the index, because nGoodsTotal
                   // can come from getTotalGoods rather than the array length. Its image frame is
                   // column 3 minus 1.
                   if (nTempGoods != null && id < nTempGoods.length) {
                       disp.drawUI(g, disp.uiSTRole, pex + 1, by + 1, 9, nTempGoods[id][3] - 1,
                               null);
                       // Only the sell grid shows the held count from column 2. Two-digit counts
                       // start 5 pixels further left so their right edge lines up with one-digit
                       // counts.
                       if (nUIStatus == 3) {
                           if (nTempGoods[id][2] > 9) {
                               game.disp.drawString(g, pex + 6, by + 7, nTempGoods[id][2] + "", false,
                                        null, 6, 5);
                           } else {
                               game.disp.drawString(g, pex + 11, by + 7, nTempGoods[id][2] + "", false,
                                        null, 6, 5);
                           }
                       }
                   }
                   if (id == nGoodsSel) {
                       pointerX = pex + 8;
                       pointerY = by + 8;
                   }
               }
               // Ends the outer loop too once the inner loop has run past the last item.
               if (id >= nGoodsTotal)
                   break;
               by += dh;
            }
            // Up arrow whenever the selection is past the first page.
            if (nGoodsSel >= nLine * iCol)
               disp.drawUI(g, disp.uiMenu, np[0] - 11, tpy + 13, 4, 2, null);
            // Down arrow while the selection's page comes before the last item's page. With 20
            // goods and 14 per page, (19) / 14 * 14 = 14, so selections 0 to 13 show it and 14 to
            // 19 do not.
            if (nGoodsSel < (nGoodsTotal - 1) / (nLine * iCol) * (nLine * iCol))
               disp.drawUI(g, disp.uiMenu, np[0] - 11, tpy + 34, 4, 3, null);

            // True in all three grid states, so the player's money shows in each.
            if (nUIStatus == 2 || nUIStatus == 3 || nUIStatus == 4) {
               disp.drawUI(g, disp.uiSTRole, tpx + 11, np[1] - 24, 21, 1, null);
               game.disp.drawString(g, tpx + 30, np[1] - 19,  game.player.nMoney + "",
                	  false, null, 14, 6);
               if (nUIStatus == 2) {
                  // Steps through 15 animation frames, advancing each time game.nGameStatus[0]
                  // rises by 2.
                  int ddx = game.nGameStatus[0] / 2 % 15;
                  disp.drawUI(g, disp.uiSTRole, tpx + 101, np[1] - 24, ddx + 32, -1, null);
                  disp.drawUI(g, disp.uiSTRole, tpx + 118, np[1] - 20, 16, 22, null);
                  disp.drawUI(g, disp.uiSTRole, tpx + 118, np[1] - 20, 16, 26, null);
               }
            }
            // Frames 6 and 7 give the tops of the name line (tpy2) and the description area
            // (tpy3). Frames 4 and 5 give the info box's corners.
            np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 6);
            short s = np[0], tpy2 = np[1];
            np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 7);
            short s1 = np[0], tpy3 = np[1];
            np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 4);
            tpx = np[0];tpy = np[1];
            np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 5);
            disp.drawFrame(g, tpx, tpy, MainDisp.decWidth - tpx * 2, (np[1] - tpy), 16771517, 16, 16,  1, 5,
                    3);
            // 名称写入
            if (nTempGoods != null && nGoodsSel < nTempGoods.length) {
               // Index 0 makes getItemName build the name from the current row rather than look up
               // a raw id.
               String itemName = getItemName(nGoodsSel, 0);
               // 颜色
               int color = 0;
               // Rows with column 3 at 13 or above keep color 0. Below 8 the lookup uses column 0;
               // from 8 to 12 it uses column 0 plus nGoodsOffset2. Field 15 of the furnishment
               // data supplies the value.
               if (nTempGoods[nGoodsSel][3] < 13)
                  color = disp.vecGetSetData(disp.nFurnishmentData,
                        nTempGoods[nGoodsSel][3] < 8 ? nTempGoods[nGoodsSel][0]
                              : nTempGoods[nGoodsSel][0] + game.player.nGoodsOffset2,
                        15, 0, null, false);
               // 颜色
               switch (color) {
                 case 0:
                 case 1:
                    g.setColor(0x000000);
                    break;
                 case 2:
                    g.setColor(0x06c919);
                    break;
                 case 3:
                    g.setColor(0x56aaff);
                    break;
                 case 4:
                    g.setColor(0xc100d8);
                    break;
                 case 5:
                    g.setColor(0xf95217);
                    break;
                 case 6:
                    g.setColor(0xff0000);
                    break;
               }
               // Anchor 17 is HCENTER | TOP, so the name is centred on the screen's middle column.
               g.drawString(itemName, MainDisp.decWidth / 2, tpy2 + 2, 17);
            }
            // 详细信息
            if (nUIStatus == 2 || nUIStatus == 3) {
               if (nTempGoods != null && nGoodsSel < nTempGoods.length) {
                  // 设置颜色
                  g.setColor(0x000000);
                  // Buying divides the base price by 1 + nSMSEver[0] and selling by 10, both in
                  // integer arithmetic. A base of 500 shows 500, or 250 when nSMSEver[0] is 1, in
                  // the buy grid and 50 in the sell grid. doKey charges and pays the same amounts.
                  int mon = loadMoney(nTempGoods[nGoodsSel], 0);
                  if (nUIStatus == 2)
                     mon /= 1 + disp.nSMSEver[0];
                  if (nUIStatus == 3)
                        mon /= 10;
                  // The price line comes first in the description; its trailing newline separates
                  // it from the text that follows.
                  String value;if (mon != 1)
                     value =  "价格："+mon + "\n";
                  else
                     value =  "价格："+mon + "\n";
                  // 附魔＃
                  String temp = "";
                  // Only rows with column 3 equal to 1 or 2 get an enchantment line. A positive
                  // column 4 is looked up at column 4 + nFMOffset - 1; otherwise the line reads
                  // "无".
                  if (nTempGoods[nGoodsSel][3] == 1
                        || nTempGoods[nGoodsSel][3] == 2) {
                     String[] temp1 = { "" };
                     if (nTempGoods[nGoodsSel][4] > 0)
                        disp.vecGetSetData(disp.nFurnishmentData,
                              nTempGoods[nGoodsSel][4] + game.player.nFMOffset - 1,
                              13, 0, temp1, false);
                     else
                        temp1[0] = "无";
                     temp += "\n附魔："+ temp1[0];
                  }
                  // Only rows with column 3 below 8 can have sockets. checkHole gives the socket
                  // count for the item id in column 0, and socket i's gem id is in column i + 5.
                  if (nTempGoods[nGoodsSel][3] < 8) {
                     byte HoleNum = checkHole(nTempGoods[nGoodsSel][0]);
                     if (HoleNum > 0) {
                        for (int i = 0; i < HoleNum; ++i) {
                           String[] temp1 = { "" };
                           if (nTempGoods[nGoodsSel][i + 5] > 0)
                              disp.vecGetSetData(disp.nFurnishmentData,
                                    nTempGoods[nGoodsSel][i + 5] + game.player.nBaoshiOffset - 1,
                                    13, 0, temp1, false);
                           else
                              temp1[0] ="无";
                           // The socket number is shown 1-based, so the first socket reads "孔1".
                           temp += "\n孔" +((i + 1)+ "："+ temp1[0]);
                        }
                     }
                  }
                  // 精炼＊
                  if (nTempGoods[nGoodsSel][8] > 0) {
                     temp +="\n精炼:+";
                     int addAbility = disp.vecGetSetData(
                           disp.nFurnishmentData, nTempGoods[nGoodsSel][0],
                           15, 0, null, false)
                           * game.CountAdd(nTempGoods[nGoodsSel][8]);
                     temp +=(nTempGoods[nGoodsSel][3] < 3 ? addAbility * 3 : addAbility);
                     temp += (nTempGoods[nGoodsSel][3] < 3 ? "攻击" : "防御");
                  }
                  // Wraps price, item info and the extra lines to the box width less 20 pixels.
                  // The result is rebuilt every frame, so it always matches the current selection.
                  itemInfo = disp.splitString(value + getItemInfo(nGoodsSel)
                        + temp, np[0] - tpx - 20, false, 0, true);
               // 加入到画面填充框
               g.setClip(MainDisp.decWidth / 2 - (np[0] - tpx) / 2 + 5, tpy3 + 2, np[0] - tpx - 10, np[1] - tpy3 - 5);
               // Whole text lines that fit below tpy3. A 60-pixel area with 12-pixel lines gives
               // 5.
               showLine = (np[1] - tpy3) / disp.nLineH;

               int nLines = 0;
               // The pixel height only caps the loop; in practice the loop stops at
               // itemInfo.length.
               nLines = np[1] - tpy;
               by = (np[1] - tpy3 - disp.nLineH * showLine) / 2;
               for (int i = 0; i < nLines; ++i) {
                  if (i >= itemInfo.length)
                     break;
                  // Subtracting MoveStr moves every line up together. The clip set above hides
                  // lines that leave the box.
                  MainDisp.drawDString(itemInfo[i], MainDisp.decWidth / 2 - (np[0] - tpx) / 2 + 10, tpy3 + by
                        - MoveStr, g, 5912108, 13669736, 20);
                  by += disp.nLineH;
               }
           }
           // 信息超出显示行数时自动上滚
           if (itemInfo.length > showLine && nSelDetailed == 0) {
              // Frames 1 to nLineH pause. Frames nLineH + 1 to 2 * nLineH move the text one pixel
              // each, which is one full line. Then the counter restarts, so the text moves a line,
              // rests, and moves again.
              MoveTime++;
              if (MoveTime > disp.nLineH) {
                 if (MoveTime <= disp.nLineH * 2) {
                    MoveStr++;
                 } else {
                    MoveTime = 0;
                 }
              }
              // After the last line has come into view the scroll jumps back to the top. With
              // 12-pixel lines, 8 lines and showLine 5, the limit is 36, so it resets when MoveStr
              // reaches 37.
              if (MoveStr > (itemInfo.length - showLine) * disp.nLineH) {
                 MoveTime = 0;
                 MoveStr = 0;
              }
           }

           // The grid cursor switches between frames 11 and 12 each time game.nGameStatus[0]
           // passes a multiple of 4.
           if (pointerX != -1 && pointerY != -1) {
              int ddx = game.nGameStatus[0] / 4 % 2;
              disp.drawUI(g, disp.uiMenu, pointerX, pointerY, ddx + 11, -1, null);
           }
         }
         int px, py;
         // Buy quantity dialog. nGoodsSelX is zero-based and shown as nGoodsSelX + 1; the total is
         // that count times the unit price after the 1 + nSMSEver[0] division, the same amount
         // doKey charges. A unit of 30 with nGoodsSelX 2 shows 3 and 90.
         if (nSelDetailed == 1) {
            byte wy = (byte)(1 * 90 + 30);
            short nWidth = (short)(100 + 12);
            disp.drawFrame(g, MainDisp.decWidth / 2 - nWidth / 2 - 5, MainDisp.decHeight / 2 - 60, nWidth + 10, wy,
                    16771517, 12, 12,  1, 5, 1);
            px = MainDisp.decWidth / 2 - nWidth / 2 + 25;
            py = MainDisp.decHeight / 2 - 60 + 28;
            disp.drawUI(g, disp.uiMenu, px, py, 4, 4, null);
            disp.drawUI(g, disp.uiSTRole, px - 7, py - 7, 9, nTempGoods[nGoodsSel][3] - 1, null);
            disp.drawUI(g, disp.uiSTRole, px + 15, py - 5, 6, 13, null);// x 买
            // ddx runs 1 to 3, moving the minus and plus arrows apart and back together.
            int ddx = game.nGameStatus[0] / 2 % 3 + 1;
            disp.drawUI(g, disp.uiMenu, px + 41 - ddx, py, 4, 0, null);// -
            disp.drawUI(g, disp.uiMenu, px + 51 + ddx, py, 4, 1, null);// +
            // Counts of 10 or more start 2 pixels further left to stay centred between the arrows.
            if (nGoodsSelX + 1 > 9)
               game.disp.drawString(g, px + 42, py - 3, (nGoodsSelX + 1)+"", false, null, 14, 5);
            else
               game.disp.drawString(g, px + 44, py - 3, (nGoodsSelX + 1)+ "", false, null, 14, 5);
            disp.drawUI(g, disp.uiSTRole, px + 5, py + 16, 22, 13, null);// 买
            int nValue = loadMoney(nTempGoods[nGoodsSel], 0) / (1 + disp.nSMSEver[0]);
            // The amount starts the width of "价格：" in from px - 7, so it follows a label of that
            // width.
            game.disp.drawString(g, px - 7 + MainDisp.font.stringWidth("价格：") , py + 20,
           		   (nGoodsSelX + 1) * nValue+"", false, null, 14, 6);
            disp.drawUI(g, disp.uiSTRole, px + 5, py + 41, 22, 14, null);
            game.disp.drawString(g, px - 7 + MainDisp.font.stringWidth("现金：") , py + 45,
            		  game.player.nMoney+ "", false, null, 14, 6);
            drawButton(g, MainDisp.decWidth / 2 - nWidth / 2, MainDisp.decHeight / 2 + 60, 3);
         }
         // Sell quantity dialog. The amount is the count times (nValue / 10), divided before
         // multiplying exactly as doKey pays: a base of 95 with 3 selected shows 9 * 3 = 27, not
         // 28.
         if (nSelDetailed == 2) {
            byte wy = (byte)(1 * 90 + 30);
            short nWidth = (short)(100 + 12);
            disp.drawFrame(g, MainDisp.decWidth / 2 - nWidth / 2 - 5,  MainDisp.decHeight / 2 - 60, nWidth + 10, wy,
                    16771517, 12, 12, 1, 5, 1);
            px = MainDisp.decWidth / 2 - nWidth / 2 + 25;
            py = MainDisp.decHeight / 2 - 60 + 28;
            disp.drawUI(g, disp.uiMenu, px, py, 4, 4, null);
            disp.drawUI(g, disp.uiSTRole, px - 7, py - 7, 9, nTempGoods[nGoodsSel][3] - 1,null);
            disp.drawUI(g, disp.uiSTRole, px + 15, py - 5, 6, 13, null);
            int ddx = game.nGameStatus[0] / 2 % 3 + 1;
            disp.drawUI(g, disp.uiMenu, px + 41 - ddx, py, 4, 0, null);// -
            disp.drawUI(g, disp.uiMenu, px + 51 + ddx, py, 4, 1, null);// +
            if (nGoodsSelX + 1 > 9)
               game.disp.drawString(g, px + 42, py - 3, (nGoodsSelX + 1)
                      + "", false, null, 14, 5);
            else
               game.disp.drawString(g, px + 44, py - 3, (nGoodsSelX + 1)
                      + "", false, null, 14, 5);
            disp.drawUI(g, disp.uiSTRole, px + 5, py + 16, 22, 13, null);
            int nValue = loadMoney(nTempGoods[nGoodsSel], 0);
            game.disp.drawString(g, MainDisp.font.stringWidth("价格：") + px - 7, py + 20,
            		  ((nGoodsSelX + 1) * (nValue / 10))+ "", false, null, 14, 6);
            disp.drawUI(g, disp.uiSTRole, px + 5, py + 41, 22, 14, null);
            game.disp.drawString(g, MainDisp.font.stringWidth("现金：") + px - 7, py + 45,
            		   game.player.nMoney+ "", false, null, 14, 6);
            drawButton(g, MainDisp.decWidth / 2 - nWidth / 2, MainDisp.decHeight / 2 + 60, 3);
         }
      }
      break;
   default:
      break;
   }
      // Only the menu states draw this cursor; the grid states drew theirs inside their own case.
      if (pointerX != -1 && pointerY != -1 && nUIStatus < 2) {// 绘制游标
          int ddx = game.nGameStatus[0] / 2 % 3 + 1;
          disp.drawUI(g, disp.uiSTRole, pointerX + ddx, pointerY + ddx, 5, 2, null);
      }
      // The grid states add a button at the position of layout frame 1, mirrored from the right
      // edge.
      if (nUIStatus >= 2) {
          np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 1);
          drawButton(g, MainDisp.decWidth - np[0] - 5, np[1] + 5, 3);
      }
      // Cleared after drawing; doKey ORs in 1 after every input that reaches its end or leaves a
      // grid.
      game.bUpdate = 0;
    }

    // 处理按键与触屏输入
    void doKey(int n_keyCode, int ns, int nPoint) {
        // Touch areas are rebuilt on every call, so rectangles from an earlier screen state never
        // apply.
        disp.ClearPointerRect();
        if (nPoint != 0) {
            // A touch packs x into the high 16 bits and y into the low 16, so x 100 and y 50
            // arrive as (100 << 16) | 50. Zero means a plain key press.
            int px = nPoint >> 16;
            int py = nPoint & 0xffff;
            disp.clearPointer();
            // The two soft-key rectangles are scaled by MainDisp.px and py. PointerArea turns a
            // hit into that key's code, and the code below treats 0 as no hit.
            disp.setPointerRect(0, 90 * MainDisp.px, 130 * MainDisp.py, 50 * MainDisp.px, 50 * MainDisp.py, MainDisp.KEY_SOFTKEY1);
            disp.setPointerRect(1, 190 * MainDisp.px, 130 * MainDisp.py, 50 * MainDisp.px, 50 * MainDisp.py, MainDisp.KEY_SOFTKEY2);
            n_keyCode = disp.PointerArea(px, py);
            // p/u买卖界面
            if (nUIStatus >= 2 && nUIStatus <= 4) {
                if (nSelDetailed == 0) {
                    if (n_keyCode == 0) {
                        // In the grid, if no soft key was hit, the areas are rebuilt as up (NUM2),
                        // down (NUM8) and NUM0. In state 2, NUM0 opens the discount prompt.
                        disp.setPointerRect(0, 220 * MainDisp.px, 10 * MainDisp.py, 30 * MainDisp.px, 30 * MainDisp.py, MainDisp.KEY_NUM2);
                        disp.setPointerRect(1, 220 * MainDisp.px, 30 * MainDisp.py, 30 * MainDisp.px, 30 * MainDisp.py, MainDisp.KEY_NUM8);
                        disp.setPointerRect(2, 193 * MainDisp.px, 56 * MainDisp.py, 50 * MainDisp.px, 18 * MainDisp.py, MainDisp.KEY_NUM0);
                        n_keyCode = disp.PointerArea(px, py);

                        short[] np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
                                MainDisp.decHeight / 2, nDrawClass, 2);
                        short tpx = np[0], tpy = np[1];
                        np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2,
                                nDrawClass, 3);
                        int iCol = nByteDataWH[0];
                        int offx = (MainDisp.decWidth - tpx * 2 - 12 - 16) % nByteDataWH[2] / 2,
                                offy = (np[1] - tpy - 8) % nByteDataWH[2] / 2;
                        int total = nGoodsTotal / iCol + (nGoodsTotal % iCol + (iCol - 1)) / iCol;
                        int nLine = total;
                        if (nLine > nByteDataWH[1])
                            nLine = nByteDataWH[1];
                        // Same page arithmetic as drawUI, so the tapped cell maps to the same item
                        // index that is on screen.
                        int iBase = nGoodsSel / (nLine * iCol) * (nLine * iCol);

                        // Maps the touch to a cell number on the visible page, or -1 when it
                        // misses the grid.
                        int nc = disp.getPointerNum(px, py, nLine, iCol, tpx + 6 + offx, tpy + 4 + offy, nByteDataWH[2],
                                nByteDataWH[2], 0, 0);
                        // Rejects taps on empty cells of the last page. Tapping the cell already
                        // selected becomes NUM5, so a second tap confirms; tapping another cell
                        // only moves the selection and restarts the description scroll.
                        if (nc != -1 && nc + iBase < nGoodsTotal) {
                            if (nc + iBase == nGoodsSel)
                                n_keyCode = MainDisp.KEY_NUM5;
                            else
                                MoveStr = 0;
                            nGoodsSel = (short) (nc + iBase);
                        }
                    }
                } else if (nSelDetailed == 1 || nSelDetailed == 2) {
                    // In a quantity dialog, the touch areas are minus (NUM4), plus (NUM6), confirm
                    // (SOFTKEY3) and cancel (SOFTKEY2).
                    disp.setPointerRect(0, 140 * MainDisp.px, 40 * MainDisp.py, 30 * MainDisp.px, 30 * MainDisp.py, MainDisp.KEY_NUM4);
                    disp.setPointerRect(1, 180 * MainDisp.px, 40 * MainDisp.py, 30 * MainDisp.px, 30 * MainDisp.py, MainDisp.KEY_NUM6);
                    disp.setPointerRect(2, 100 * MainDisp.px, 110 * MainDisp.py, 50 * MainDisp.px, 50 * MainDisp.py, MainDisp.KEY_SOFTKEY3);
                    disp.setPointerRect(3, 190 * MainDisp.px, 110 * MainDisp.py, 50 * MainDisp.px, 50 * MainDisp.py, MainDisp.KEY_SOFTKEY2);
                    n_keyCode = disp.PointerArea(px, py);
                }
            } else {
                int nmax = 3;
                if (nUIStatus == 1)
                    nmax = 2;
                // Recomputes the menu box position exactly as drawUI does, so the hit areas line
                // up with what is drawn.
                short tpx = (short) ((MainDisp.decWidth - 106 )/ 2);
                short tpy = (short) ((MainDisp.decHeight - nmax * 27 - 12)  / 2);
                n_keyCode = disp.PointerArea(px, py);
                if (n_keyCode == 0) {
                    int[] pt = new int[4];
                    // The 26-by-16 button at the bottom-left of the box confirms the choice, and
                    // the same-size area at the bottom-right goes back.
                    pt[0] = tpx + 5; // 左
                    pt[1] = MainDisp.decHeight - tpy;
                    pt[2] = pt[0] + 26;
                    pt[3] = pt[1] + 16;
                    if (MainDisp.isInRect(pt, px, py, 1))
                        n_keyCode = MainDisp.KEY_NUM5;
                    pt[0] = MainDisp.decWidth - tpx - 5 - 26; // 右
                    pt[1] = MainDisp.decHeight - tpy;
                    pt[2] = pt[0] + 26;
                    pt[3] = pt[1] + 16;
                    if (MainDisp.isInRect(pt, px, py, 1))
                        n_keyCode = MainDisp.KEY_SOFTKEY2;
                }
                // Rows are 56 pixels wide and 27 high. As in the grid, tapping the selected row
                // confirms it.
                int nc = disp.getPointerNum(px, py, nmax, 1, MainDisp.decWidth / 2 - 28, tpy + 8, 56, 27, 0, 0);
                if (nc != -1) {
                    if (nc == nGoodsSel)
                        n_keyCode = MainDisp.KEY_NUM5;
                    nGoodsSel = (short) nc;
                }
            }
        }
        // SOFTKEY1, SOFTKEY3 and NUM5 all act as confirm.
        switch (n_keyCode) {
            case MainDisp.KEY_SOFTKEY1:
            case MainDisp.KEY_SOFTKEY3:
            case MainDisp.KEY_NUM5:{
                switch (nUIStatus) {
                    case 0:{
                        // Menu 0: choice 0 opens the buy grid, choice 1 the sell grid, choice 2
                        // leaves the shop. The sell total comes from getTotalGoods(0), not the row
                        // count, which is why drawUI and the sell code check row bounds.
                        switch (nGoodsSel) {
                            case 0:
                                nUIStatus = 2;
                                nGoodsSel = 0;
                                getSetTempGoods(1, 0);
                                // nGoodsTotal must be set after getSetTempGoods fills nTempGoods,
                                // because drawUI and NextSel bound the selection with it.
                                nGoodsTotal = (short) nTempGoods.length;
                                break;
                            case 1:
                                nUIStatus = 3;
                                nGoodsSel = 0;
                                getSetTempGoods(2, 10);
                                nGoodsTotal = getTotalGoods(0);
                                break;
                            case 2:
                            	// Returning here skips the nDrawClass and redraw update at the end
                            	// of the method.
                            	ExitGameUI();
                                return;
                        }
                    }
                    break;
                    case 1:{
                        switch (nGoodsSel) {
                            case 0:
                                // Menu 1 opens state 4. The confirm switch has no case for state
                                // 4, so confirming there trades nothing.
                                nUIStatus = 4;
                                nGoodsSel = 0;
                                getSetTempGoods(3, 0);
                                nGoodsTotal = (short) nTempGoods.length;
                                break;
                            case 1:
                            	ExitGameUI();
                                return;
                        }
                    }
                    break;
                    case 2://选购物品
                        if (nSelDetailed == 0) {
                            // 买价格
                            int nValue = loadMoney(nTempGoods[nGoodsSel], 0) / (1 + disp.nSMSEver[0]);
                            // Rows with column 3 of 7 or below are bought one at a time at once.
                            // Money is taken only when addGoods returns true, so a failed add
                            // costs nothing.
                            if (nTempGoods[nGoodsSel][3] <= 7) {
                                if (game.player.nMoney >= nValue) {
                                    if (addGoods(nTempGoods[nGoodsSel], 1)) {
                              	   game.player.nMoney -= nValue;
                                        Dialog.getInstance(game).alert("成功购买" + getItemName(nGoodsSel, 0), null, 2);
                                    }
                                } else {
                                    Dialog.getInstance(game).alert(game.StrWords[85], null, 2);
                                }
                            } else {
                                // Other goods open the quantity dialog bounded by the room left
                                // under 99. Holding 95 leaves 4; holding 99 leaves 0, and the
                                // purchase is refused.
                                itemNum = (byte) (99 - checkItemNumInPack(nTempGoods[nGoodsSel][0]));
                                if (itemNum == 0) {  //不能再拿这个物品
                                	Dialog.getInstance(game)
                                            .alert(game.StrWords[40] + ",不能购买", null, 2);
                                } else {
                                    nSelDetailed = 1;
                                }
                            }
                        } else {
                           if (nSelDetailed == 1) {
                              int nValue = loadMoney(nTempGoods[nGoodsSel], 0) / (1 + disp.nSMSEver[0]);// 金币
                              // The dialog closes after a purchase or when money runs short. If
                              // addGoods returns false it stays open with the same quantity.
                              if (game.player.nMoney >= (nGoodsSelX + 1) * nValue) {
                                 if (addGoods(nTempGoods[nGoodsSel], nGoodsSelX + 1)) {
                                       game.player.nMoney -= (nGoodsSelX + 1) * nValue;
                                    Dialog.getInstance(game).alert("成功购买" + getItemName(nGoodsSel, 0), null,
                                                        2);
                                    nSelDetailed = 0;
                                    nGoodsSelX = 0;
                                 }
                              } else {
                                 Dialog.getInstance(game).alert(game.StrWords[85], null,
                                    2);
                                 nSelDetailed = 0;
                                 nGoodsSelX = 0;
                              }
                           }
                        }
                        break;
                    case 3:
                        if (nSelDetailed == 0) {
                            // Guards against a selection past the rows, since the sell total can
                            // differ from nTempGoods.length.
                            if (nTempGoods != null && nGoodsSel < nTempGoods.length) {
                                if (nTempGoods[nGoodsSel][3] <= 7) {
                                    int nValue = loadMoney(nTempGoods[nGoodsSel], 0);
                                    // A sale pays a tenth of the base price, capped at 999999.
                                    game.player.nMoney += nValue / 10;
                                    if (game.player.nMoney > 999999)
                                        game.player.nMoney = 999999;
                                    // A count of -1 removes one of the item matching this row's
                                    // columns; the quantity sale passes -(nGoodsSelX + 1) instead.
                                    deleteItem(nTempGoods[nGoodsSel][0], nTempGoods[nGoodsSel][3], -1,
                                            nTempGoods[nGoodsSel][1], nTempGoods[nGoodsSel][4],
                                            nTempGoods[nGoodsSel][5], nTempGoods[nGoodsSel][6],
                                            nTempGoods[nGoodsSel][7], nTempGoods[nGoodsSel][8], nTempGoods[nGoodsSel][9]);
                                    Dialog.getInstance(game).alert(game.StrWords[86]+ (nValue / 10), null,
                                    		2);
                                    // The sell list and its total are rebuilt after every sale
                                    // so the grid and the cursor follow the pack.
                                    getSetTempGoods(2, 10);
                                    nGoodsTotal = getTotalGoods(0);
                                    // Keeps the selection on the last item after the list shrinks.
                                    // If the last item is sold the total drops to 0 and nGoodsSel
                                    // becomes -1.
                                    if (nGoodsSel >= nGoodsTotal)
                                        nGoodsSel = (short) (nGoodsTotal - 1);
                                    MoveStr = 0;
                                    MoveTime = 0;
                                } else {
                                    // Other goods open the sell dialog, which is bounded by the
                                    // number held.
                                    itemNum = checkItemNumInPack(nTempGoods[nGoodsSel][0]);
                                    nSelDetailed = 2;
                                }
                            }
                        } else {
                           if (nSelDetailed == 2) {
                              int nValue = loadMoney(nTempGoods[nGoodsSel], 0);
                              // Divides before multiplying so the payment equals the amount the
                              // sell dialog shows.
                              game.player.nMoney += (nValue / 10) * (nGoodsSelX + 1);
                              if (game.player.nMoney > 999999)
                                 game.player.nMoney = 999999;
                              deleteItem(nTempGoods[nGoodsSel][0],nTempGoods[nGoodsSel][3],-(nGoodsSelX + 1), nTempGoods[nGoodsSel][1],nTempGoods[nGoodsSel][4],
                                    nTempGoods[nGoodsSel][5], nTempGoods[nGoodsSel][6],
                                    nTempGoods[nGoodsSel][7], nTempGoods[nGoodsSel][8],
                                    nTempGoods[nGoodsSel][9]);
                              Dialog.getInstance(game).alert(
                                    game.StrWords[86]+ (nValue / 10) * (nGoodsSelX + 1),null, 2);
                              getSetTempGoods(2, 10);
                              nGoodsTotal = getTotalGoods(0);
                              if (nGoodsSel >= nGoodsTotal)
                                 nGoodsSel = (short) (nGoodsTotal - 1);
                              MoveStr = 0;
                              MoveTime = 0;
                              // Returns to the grid with the quantity reset, ready for the next
                              // choice.
                              nSelDetailed = 0;
                              nGoodsSelX = 0;
                           }
                        }
                        break;
                }
                disp.clearKey();
                }
            break;

            // Back closes an open quantity dialog first. Otherwise a grid returns to its menu (2
            // and 3 to menu 0, 4 to menu 1), and a menu leaves the shop.
            case MainDisp.KEY_SOFTKEY2:
                if (nSelDetailed == 1) {
                    nSelDetailed = 0;
                    nGoodsSelX = 0;
                } else {
                    if (nSelDetailed == 2) {
                        nSelDetailed = 0;
                        nGoodsSelX = 0;
                    } else {
                   switch (nUIStatus) {
                     case 0:
                     case 1:
                    	 ExitGameUI();
                    	 return;
                    case 2:
                    case 3:
                       MoveStr = 0;
                       MoveTime = 0;
                       nUIStatus = 0;
                       nGoodsSel = 0;
                       // The early return skips the final nDrawClass = 8, so the menu is drawn
                       // with nDrawClass -1.
                       nDrawClass = -1;
                       game.bUpdate |= 1;
                       disp.clearKey();
                       return;
                    case 4:
                       MoveStr = 0;
                       MoveTime = 0;
                       nUIStatus = 1;
                       nGoodsSel = 0;
                       nDrawClass = -1;
                       game.bUpdate |= 1;
                       disp.clearKey();
                       return;
                    }
                  }
                }
                disp.clearKey();
                break;
            // Direction keys move the menu choice, the grid cell, or the quantity, depending on
            // the state and on which dialog is open.
            case MainDisp.KEY_UP_ARROW:
            case MainDisp.KEY_DOWN_ARROW:
            case MainDisp.KEY_LEFT_ARROW:
            case MainDisp.KEY_RIGHT_ARROW:
            case MainDisp.KEY_NUM2:
            case MainDisp.KEY_NUM4:
            case MainDisp.KEY_NUM6:
            case MainDisp.KEY_NUM8:
                switch (nUIStatus) {
                case 0:
                    nGoodsSel = (byte) MainDisp.runLRUD(nGoodsSel, 3, n_keyCode, 2);
                    break;
                case 1:
                    nGoodsSel = (byte) MainDisp.runLRUD(nGoodsSel, 2, n_keyCode, 2);
                    break;

                case 2:
                case 3:
                case 4:
                    if (nSelDetailed == 0) {
                        MoveStr = 0;
                        MoveTime = 0;
                        // Row count, using the same ceiling as total in drawUI, so NextSel and the
                        // grid agree on the shape.
                        int ta = nGoodsTotal / nByteDataWH[0] + (nGoodsTotal % nByteDataWH[0] + (nByteDataWH[0] - 1))
                                / nByteDataWH[0];
                        // Moving the cell restarts the description scroll, so the new item's text
                        // starts at its top.
                        nGoodsSel = (short) NextSel(nGoodsSel, ta, nByteDataWH[0], nGoodsTotal - 1, n_keyCode);
                    } else if (nSelDetailed == 1) {
                        nGoodsSelX = (byte) MainDisp.runLRUD(nGoodsSelX, itemNum, n_keyCode, 5);
                    } else if (nSelDetailed == 2) {
                        nGoodsSelX = (byte) MainDisp.runLRUD(nGoodsSelX, itemNum, n_keyCode, 5);
                    }
                    break;
                }
                disp.clearKey();
                break;
            case MainDisp.KEY_NUM0:
               // Only the buy grid reacts. When nSMSEver[0] is already 1 it reports that the
               // discount card is owned.
               if (nUIStatus == 2) {
                  if (disp.nSMSEver[0] == 1) {
                     Dialog.getInstance(game).alert("已经购买打折卡", null,
                           2);
                  } else {
                     // The dialog is posted with runOnUiThread because Android views may only be
                     // changed on the UI thread.
                     if (GameActivity.getInstance().gameSurfaceView.gameThread.mc.nSMSEver[0]==0) {
                          GameActivity.getInstance().gameSurfaceView.gameThread.mc.hideNotify();
                          GameActivity.getInstance().runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                            	  GameActivity.getInstance().MessageDialog(7, false);
                              }
                          });
                     }
                  }
               }
               disp.clearKey();
               break;
            }
        // Every input that reaches here sets the drawing class to 8 and sets bit 1 of bUpdate.
        nDrawClass = 8;
        game.bUpdate |= 1;
    }

    /**
     * Returns column 2 of the pack row whose index equals id, cast to byte. For an id outside the
     * pack it returns 0. Buying uses it as the count already held, and selling as the bound for
     * the quantity.
     */
    byte checkItemNumInPack(int id) {
        byte num = 0;
        for (int i = 0; i < game.player.nArrayGoods.length; ++i)
            if (i == id)
                num = (byte) game.player.nArrayGoods[i][2];
        return num;
    }

    /**
     * Index 1 looks id up in the furnishment table and index 2 in the item table. Any other index
     * treats id as a row of nTempGoods, and only in states 2 to 4. For such a row, column 3 at 13
     * or above reads the item table at column 1 - nGoodsOffset; 8 to 12 read furnishment at column
     * 1 + nGoodsOffset2; below 8 read furnishment at column 0 and add prefixes. If no branch
     * applies the name is "".
     */
    String getItemName(int id, int index) {
        String[] name = { "" };
        if (index == 1)
            disp.vecGetSetData(disp.nFurnishmentData, id, 0, 0, name, false);
        else if (index == 2)
            disp.vecGetSetData(disp.nItemData, id, 0, 0, name, false);
        else if ((nUIStatus == 2 || nUIStatus == 3 || nUIStatus == 4) && nTempGoods != null && id < nTempGoods.length) {
            if (nTempGoods[id][3] >= 13) { // 物品
                disp.vecGetSetData(disp.nItemData, nTempGoods[id][1] - game.player.nGoodsOffset, 0, 0,
                        name, false);
            } else if (nTempGoods[id][3] >= 8) {
                disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[id][1] + game.player.nGoodsOffset2, 0,
                        0, name, false);
            } else {
                disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[id][0], 0, 0, name, false);
                // The "卓越的" prefix is added first and the refine level second, so level 3 gives
                // "+3卓越的" followed by the base name.
                if (nTempGoods[id][9] > 0)
                    name[0] = "卓越的" + name[0];
                if (nTempGoods[id][8] > 0)
                    name[0] = "+" + nTempGoods[id][8] + name[0];
            }
        }
        return name[0];
    }

    /**
     * Chooses the text field by row kind: field 5 of the item table for column 3 at 13 or above,
     * field 13 of the furnishment table for 8 to 12, and for lower values field 16 when column 9
     * is positive, otherwise field 13. Outside states 2 to 4 or past the rows it returns "".
     */
    String getItemInfo(int id) {// 物品详细信息
        String[] Info = { "" };
        if ((nUIStatus == 2 || nUIStatus == 3 || nUIStatus == 4) && nTempGoods != null && id < nTempGoods.length) {
            if (nTempGoods[id][3] >= 13) { // 物品
                disp.vecGetSetData(disp.nItemData, nTempGoods[id][1] - game.player.nGoodsOffset, 5, 0,
                        Info, false);
            } else if (nTempGoods[id][3] >= 8) {
                disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[id][1] + game.player.nGoodsOffset2,
                        13, 0, Info, false);
            } else if (nTempGoods[id][9] > 0)
                disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[id][0], 16, 0, Info, false);
            else
                disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[id][0], 13, 0, Info, false);
        }
        return Info[0];
    }
}

/*
 * Shows a world-map panel with the player's own map, markers for active tasks and a cursor the
 * player can move from map to map. The constructor starts the cursor on game.TollGate and copies
 * game.nTaskMap into nUIStatus. doKey turns keys, or packed touch points, into moves through
 * nMapMoveID, which update nMapID and the dx/dy cursor position, and then requests a redraw.
 * drawUI paints the frame, map, markers and button. nUILayer switches between a first layer, where
 * left and right go to a neighbouring interface, and a second layer, where arrows move the cursor.
 */
package yc;

import sevn.android.api.lcdui.Graphics;

public class NpcMap extends GameUI {

    /**
     * Map ID to mark for each task index, read by drawMap for tasks whose state is 1 or 2. A value
     * of -1 gives that task no marker. For example, task 3 holds 1, so its marker is drawn at
     * nMapAddress[1], which is (44, 90) inside the map.
     */
    protected short[] nMapTaskGuide2 =
            {1, 1, 2, 1, 1, 3,
                1, 8, 1, 10, 16, 20,
                22, 24, 30, 32, 34, 37,
                37, 39, 39, 50, 40, 51,
                57, 2, -1, -1, -1, -1,
                -1, -1, -1, -1, -1, -1,
                -1, 11, -1, -1, -1, -1,
                -1, -1, -1};
    /**
     * Left edge of a 320-wide area centred on the screen: with decWidth 480 this is (480 - 320) /
     * 2 = 80. py does the same for a 180-high area. Inside doKey, locals with the same names hold
     * touch coordinates and hide these fields.
     */
    int px = (MainDisp.decWidth - 320) / 2;
    int py = (MainDisp.decHeight - 180) / 2;
    /**
     * Origin that every nMapAddress entry is added to when drawing. With px 80, the map's x origin
     * is 159.
     */
    private int nMapOffsetX = px + 79;
    private int nMapOffsetY = py + 6;
    /**
     * Per-map neighbour IDs in the order down, right, up, left, matching the Dir values used by
     * moveXY. A row pointing to its own ID means no move that way. The last rows are -1: no exit
     * or neighbour leads to those maps.
     */
    protected byte[][] nMapMoveID = {
        {0, 0, 0, 0}, //0
        {10, 18, 31, 2},
        {6, 1, 35, 3},
        {4, 2, 3, 3}, {5, 10, 3, 4},
        {5, 6, 4, 5}, {7, 9, 2, 5},
        {8, 23, 6, 7}, {8, 24, 7, 8},
        {9, 22, 10, 6}, {9, 21, 1, 4},
        {18, 12, 26, 11}, {19, 13, 14, 11},
        {15, 52, 17, 12}, {12, 17, 36, 26},
        {16, 53, 13, 19}, {20, 54, 15, 21},
        {13, 17, 41, 14}, {21, 19, 11, 1}, //18
        {25, 15, 12, 18}, {20, 56, 16, 22},
        {22, 16, 18, 10}, {23, 20, 21, 9},
        {24, 25, 22, 7}, {24, 24, 23, 8},
        {25, 57, 19, 23},
        {11, 14, 28, 35}, {11, 14, 28, 35},
        {26, 36, 39, 30}, {26, 36, 39, 30},
        {30, 28, 30, 31},
        {1, 30, 31, 32}, {35, 31, 34, 32},
        {35, 31, 34, 32}, {32, 37, 34, 34},
        {2, 26, 32, 35}, {14, 51, 37, 28},
        {36, 41, 38, 34}, {37, 40, 38, 39},
        {28, 38, 39, 39}, {41, 43, 40, 38},
        {17, 42, 40, 37},
        {51, 50, 43, 41},
        {42, 47, 43, 40},
        {42, 47, 43, 40},
        {42, 47, 43, 40},
        {42, 47, 43, 40},
        {50, 47, 47, 43},
        {50, 47, 47, 43},
        {50, 47, 47, 43},
        {51, 50, 47, 42},
        {52, 52, 50, 36},
        {53, 52, 51, 13},
        {54, 53, 52, 15},
        {56, 54, 53, 16},
        {56, 54, 53, 16},
        {57, 56, 54, 20},
        {57, 56, 56, 25},
        {28, 38, 39, 39},
        {28, 38, 39, 39},
        {28, 38, 39, 39},
        {-1, -1, -1, -1},
        {-1, -1, -1, -1},
        {-1, -1, -1, -1}
    };
    /**
     * Position of each map ID as {x, y}, relative to nMapOffsetX/nMapOffsetY and indexed like
     * nMapMoveID. Several IDs share a point; for example, 26 and 27 both sit at (73, 57), so their
     * cursor and markers land on the same spot. Rows holding -1 belong to IDs that have no
     * position.
     */
    protected short[][] nMapAddress = {
        {-1, -1},
        {44, 90},
        {27, 90},
        {12, 90},
        {12, 106},
        {12, 122},
        {27, 122},
        {27, 138},
        {27, 154},
        {44, 122},
        {44, 106},
        {73, 73},
        {88, 73},
        {104, 73},
        {88, 57},
        {104, 90},
        {104, 106},
        {104, 57},
        {73, 90},
        {88, 90},
        {104, 122},
        {73, 106},
        {73, 122},
        {73, 138},
        {73, 154},
        {88, 138},
        {73, 57},
        {73, 57},
        {73, 42},
        {73, 42},
        {58, 42},
        {43, 42},
        {27, 42},
        {27, 42},
        {27, 25},
        {27, 57},
        {88, 42},
        {88, 25},
        {88, 8},
        {73, 8},
        {104, 8},
        {104, 25},
        {119, 25},
        {119, 9},
        {119, 9},
        {119, 9},
        {119, 9},
        {134, 9},
        {134, 9},
        {134, 9},
        {134, 25},
        {134, 42},
        {149, 73},
        {149, 90},
        {149, 106},
        {149, 106},
        {149, 122},
        {134, 138},
        {73, 8},
        {73, 8},
        {73, 8},
        {-1, -1},
        {-1, -1},
        {-1, -1}
    };
    /**
     * Cursor position, copied from nMapAddress for nMapID. drawPlayer draws the cursor here only
     * on the second layer.
     */
    short dx, dy; //Address
    /**
     * Map under the cursor. It starts at game.TollGate and changes only through moveMap, while
     * game.TollGate stays as the player's own map. drawPlayer shows the name of this map.
     */
    protected byte nMapID; //Map ID,Only read

    public NpcMap(Games g) {
        super(g);
        disp = g.disp;
        // game.TollGate indexes nMapAddress here and again in drawPlayer, so it has to be an ID
        // with a row in the table.
        dx = nMapAddress[game.TollGate][0]; //X Address
        dy = nMapAddress[game.TollGate][1]; //Y Address
        nMapID = game.TollGate;
        // Task map value seen on entry. When it is -1, drawUI shows button style 2 and back closes
        // the panel. When it is anything else, confirm on the second layer closes the panel and
        // back is swallowed.
        nUIStatus = game.nTaskMap;
    }

    @Override
    void drawUI(Graphics g, int ns) {
        drawRole(g, nDrawClass, 0);
        // Points 2 and 3 of the status frame act as the panel's top-left and bottom-right corners.
        // The frame width, decWidth - 2 * tpx, leaves the same margin on both sides.
        short[] np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 2);
        short tpx = np[0], tpy = np[1];
        np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 3);

        disp.drawFrame(g, tpx, tpy, MainDisp.decWidth - (tpx * 2), np[1] - tpy, 0xffe9bd, 16, 16, 1, 5, 3);
        drawMap(g);
        // Button style 1 when a task map value was given, style 2 otherwise; both sit 5 pixels in
        // from frame point 1.
        if (nUIStatus != -1) {
            np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 1);
            drawButton(g, MainDisp.decWidth - np[0] - 5, np[1] + 5, 1);
        } else {
            np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 1);
            drawButton(g, MainDisp.decWidth - np[0] - 5, np[1] + 5, 2);
        }
        // Clearing bUpdate marks the frame as drawn; doKey sets bit 0 again after each key it
        // handles.
        game.bUpdate = 0;
    }

    void drawMap(Graphics g) {
        short[] np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 2);
        short tpx = np[0], tpy = np[1];
        np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 3);

        // Clips to the panel's inner area, 4 pixels in from the top-left corner, so the map image
        // does not paint over the border. clipA passes similar bounds to the drawUI calls for the
        // map, player and markers.
        g.setClip(tpx + 4, tpy + 4, np[0] - tpx - 7, np[1] - tpy - 8);
        short[] clipA = {(short) (tpx + 3), (short) (tpy + 0), (short) (np[0] - 2), (short) (np[1] - 4)};

        disp.drawUI(g, disp.uiSTRole, MainDisp.decWidth / 2, MainDisp.decHeight / 2 + 3, 20, 0, clipA);
        drawPlayer(g, nMapOffsetX, nMapOffsetY, clipA);
        for (int i = 0; i < game.nGameTask.length; i++) { //Mark active tasks
            // Only task states 1 and 2 get a marker. It is drawn at the map that nMapTaskGuide2
            // gives for that task index, shifted by the same origin as the player.
            if (game.nGameTask[i][0] == 1 || game.nGameTask[i][0] == 2) {
                if (nMapTaskGuide2[i] != -1) {
                    drawMisson(g, nMapAddress[nMapTaskGuide2[i]][0] + nMapOffsetX, nMapAddress[nMapTaskGuide2[i]][1] + nMapOffsetY, clipA);
                }
            }
        }
        if (nUILayer == 1) { //Range Rect
            // dd cycles 1, 2, 3 as nGameStatus[0] counts up, changing every two ticks: 6 and 7
            // give 6/2%3+1 = 1, and 8 gives 2. The four edge arrows shift by dd so they bob, and
            // doKey uses the same formula so the touch areas follow them.
            int dd = game.nGameStatus[0] / 2 % 3 + 1;
            disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2 - 4, np[1] - 7 + dd - 5, 4, 3, null); //Down
            disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2 - 4, tpy - dd + 5, 4, 2, null); //Up
            disp.drawUI(g, disp.uiMenu, np[0] - 7 + dd - 5, (np[1] + tpy) / 2, 4, 1, null); //Right
            disp.drawUI(g, disp.uiMenu, tpx + 7 - dd + 5, (np[1] + tpy) / 2, 4, 0, null); //Left
        }
    }

    void drawPlayer(Graphics g, int x, int y, short[] clip) {
        // Frame 15, action 0 marks game.TollGate, the player's own map, not the map under the
        // cursor.
        disp.drawUI(g, disp.uiSTRole, nMapAddress[game.TollGate][0] + x, nMapAddress[game.TollGate][1] + y, 15, 0, clip);
        // dd alternates 0 and 1 every four ticks, switching the cursor between frames 11 and 12.
        int dd = game.nGameStatus[0] / 4 % 2;
        if (nUILayer == 1) {
            disp.drawUI(g, disp.uiMenu, dx + x, dy + y, 11 + dd, -1, clip); //Ranger
        }
        g.setColor(0xffffff); //Paint name
        // The name is entry nMapID of strGameData[7], so the label follows the cursor and not the
        // player.
        String MapName = disp.getSubString(disp.strGameData[7], nMapID);
        short[] np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 2);
        MainDisp.drawDString(MapName, np[0] + 5, np[1] + 4, g, 0, 0x555555, 20); //Paint name
    }

    void drawMisson(Graphics g, int x, int y, short[] clip) {
        // Uses the same frame 15 as the player marker, but with action 1.
        disp.drawUI(g, disp.uiSTRole, x, y, 15, 1, clip);
    }

    /**
     * Dir must be 0 to 3.
     */
    void moveMap(int Dir) {
        // The current ID's row gives the next ID for this direction. For example, from map 1, Dir
        // 0 leads to 10 and Dir 3 leads to 2, while from map 3 both up and left stay on 3.
        nMapID = nMapMoveID[nMapID][Dir];
        dx = nMapAddress[nMapID][0];
        dy = nMapAddress[nMapID][1];
    }

    /**
     * Arrow keys and keypad digits 8, 6, 2 and 4 map to Dir 0, 1, 2 and 3, the column order of
     * nMapMoveID.
     */
    void moveXY(int nKey) {
        if (nKey == MainDisp.KEY_DOWN_ARROW || nKey == MainDisp.KEY_NUM8) {
            moveMap(0);
        } //Down
        if (nKey == MainDisp.KEY_UP_ARROW || nKey == MainDisp.KEY_NUM2) {
            moveMap(2); //Up
        }
        if (nKey == MainDisp.KEY_RIGHT_ARROW || nKey == MainDisp.KEY_NUM6) {
            moveMap(1); //Right
        }
        if (nKey == MainDisp.KEY_LEFT_ARROW || nKey == MainDisp.KEY_NUM4) {
            moveMap(3); //Left
        }
    }

    /**
     * Handles one key or touch. A touch arrives packed as x << 16 | y, so 0x00640032 gives x 100
     * and y 50. For a touch, the method first registers confirm and back areas scaled by
     * MainDisp.px/py. It then registers, by layer, either the map area as confirm or four arrow
     * areas as keypad digits, and the hit replaces nKey. This form calls PointBar only on the
     * first layer, after the map area is registered.
     */
    void doKey(int nKey, int ns, int nPoint, int i) {
        disp.ClearPointerRect();
        if (nPoint != 0) {
            int px = nPoint >> 16;
            int py = nPoint & 0xffff;
            disp.clearPointer();
            //Reg Confirm Key
            disp.setPointerRect(0, 70.0F * MainDisp.px, 150.0F * MainDisp.py, 50.0F * MainDisp.px, 50.0F * MainDisp.py, MainDisp.KEY_SOFTKEY1);
            //Reg Back Key
            disp.setPointerRect(1, 210.0F * MainDisp.px, 150.0F * MainDisp.py, 50.0F * MainDisp.px, 50.0F * MainDisp.py, MainDisp.KEY_SOFTKEY2);
            //Run Point Key
            disp.PointerArea(px, py);

            // On the first layer, a touch anywhere in the 176 by 180 map area counts as confirm,
            // which the switch below turns into entering the second layer.
            if (nUILayer == 0) {
                disp.setPointerRect(2, 73.0F * MainDisp.px, 0.0F * MainDisp.py, 176.0F * MainDisp.px, 180.0F * MainDisp.py, MainDisp.KEY_SOFTKEY1);
                nKey = disp.PointerArea(px, py);
                //Reg process
                PointBar(px, py);
            } else { //Reg UP/DOWN/LEFT/RIGHT Button
                short[] np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 2);
                short tpx = np[0], tpy = np[1];
                np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 3);

                // Each hit area uses the same dd as drawMap's arrows, so it moves with the arrow
                // drawn beside it and gets back the matching keypad digit.
                int dd = game.nGameStatus[0] / 2 % 3 + 1;				//Left Reg
                disp.setPointerRect(2, tpx - dd + 4 - 8 + 5, (np[1] + tpy) / 2 - 10, 20.0F * MainDisp.px, 17.0F * MainDisp.py, MainDisp.KEY_NUM4);
                //RIGHT Reg
                disp.setPointerRect(3, np[0] + dd - 3 - 5, (np[1] + tpy) / 2 - 10, 20.0F * MainDisp.px, 17.0F * MainDisp.py, MainDisp.KEY_NUM6);
                //UP Reg
                disp.setPointerRect(4, MainDisp.decWidth / 2 - 4, tpy - 7 - dd + 5, 17.0F * MainDisp.px, 20.0F * MainDisp.py, MainDisp.KEY_NUM2);
                //DOWN Reg
                disp.setPointerRect(5, MainDisp.decWidth / 2 - 4, np[1] - 13 + dd - 5, 17.0F * MainDisp.px, 20.0F * MainDisp.py, MainDisp.KEY_NUM8);
                nKey = disp.PointerArea(px, py);
            }
        }
        switch (nKey) {
            case MainDisp.KEY_SOFTKEY1:
            case MainDisp.KEY_SOFTKEY3:
            case MainDisp.KEY_NUM5:
                // Confirm on the first layer enters the second. On the second layer it closes the
                // panel only when nUIStatus is not -1, first clearing game.nTaskMap and resetting
                // the layer. Otherwise the key is just cleared.
                if (nUILayer == 0) {
                    nUILayer = 1;
                } else {
                    if (nUIStatus != -1) {
                        game.nTaskMap = -1;
                        nUILayer = 0;
                        ExitGameUI();
                        return;
                    }
                }
                disp.clearKey();
                break;
            case MainDisp.KEY_SOFTKEY2:
                // Back closes the panel only when it was opened without a task map value and
                // clears game.inUI first. Otherwise back is consumed without effect.
                if (nUIStatus == -1) { //Out
                    game.inUI = false;
                    ExitGameUI();
                    return;
                }
                disp.clearKey();
                break;
            case MainDisp.KEY_UP_ARROW:
            case MainDisp.KEY_DOWN_ARROW:
            case MainDisp.KEY_LEFT_ARROW:
            case MainDisp.KEY_RIGHT_ARROW:
            case MainDisp.KEY_NUM2:
            case MainDisp.KEY_NUM4:
            case MainDisp.KEY_NUM6:
            case MainDisp.KEY_NUM8:
                // On the first layer, left and right switch to a neighbouring interface, passing
                // 4, the same value later stored in nDrawClass. Down enters the second layer, and
                // up only clears the key.
                if (nUILayer == 0) {
                    if (nKey == MainDisp.KEY_RIGHT_ARROW || nKey == MainDisp.KEY_LEFT_ARROW || nKey == MainDisp.KEY_NUM4 || nKey == MainDisp.KEY_NUM6) { //Switch interface
                        InterfaceSwitch(nKey, 4);
                    }
                    if (nKey == MainDisp.KEY_DOWN_ARROW || nKey == MainDisp.KEY_NUM8) {
                        nUILayer = 1;
                    }
                    disp.clearKey(); //Clear Key
                    break;
                }
                // Arrows move the cursor only on the second layer, because the first-layer branch
                // breaks out above.
                moveXY(nKey);
                disp.clearKey();
        }
        // nDrawClass 4 goes to drawRole and Fin_getFrame on the next draw. Setting bit 0 of
        // bUpdate requests that redraw, and drawUI clears the bit.
        nDrawClass = 4;
        game.bUpdate |= 0x1;
    }

    /**
     * Uses the same key and touch rules as the four-argument form, except that PointBar runs for
     * every touch, before the layer check.
     */
    void doKey(int nKey, int ns, int nPoint) {
        disp.ClearPointerRect();
        if (nPoint != 0) {
            int px = nPoint >> 16;
            int py = nPoint & 0xffff;
            disp.clearPointer();
            //Reg Confirm Key
            disp.setPointerRect(0, 70.0F * MainDisp.px, 150.0F * MainDisp.py, 50.0F * MainDisp.px, 50.0F * MainDisp.py, MainDisp.KEY_SOFTKEY1);
            //Reg Back Key
            disp.setPointerRect(1, 210.0F * MainDisp.px, 150.0F * MainDisp.py, 50.0F * MainDisp.px, 50.0F * MainDisp.py, MainDisp.KEY_SOFTKEY2);
            //Run Point Key
            disp.PointerArea(px, py);
            //Reg process
            PointBar(px, py);

            if (nUILayer == 0) {
                disp.setPointerRect(2, 73.0F * MainDisp.px, 0.0F * MainDisp.py, 176.0F * MainDisp.px, 180.0F * MainDisp.py, MainDisp.KEY_SOFTKEY1);
                nKey = disp.PointerArea(px, py);
            } else { //Reg UP/DOWN/LEFT/RIGHT Button
                short[] np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 2);
                short tpx = np[0], tpy = np[1];
                np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 3);

                int dd = game.nGameStatus[0] / 2 % 3 + 1;
                disp.setPointerRect(2, tpx - dd + 4 - 8 + 5, (np[1] + tpy) / 2 - 10, 20.0F * MainDisp.px, 17.0F * MainDisp.py, MainDisp.KEY_NUM4);
                //RIGHT Reg
                disp.setPointerRect(3, np[0] + dd - 3 - 5, (np[1] + tpy) / 2 - 10, 20.0F * MainDisp.px, 17.0F * MainDisp.py, MainDisp.KEY_NUM6);
                //UP Reg
                disp.setPointerRect(4, MainDisp.decWidth / 2 - 4, tpy - 7 - dd + 5, 17.0F * MainDisp.px, 20.0F * MainDisp.py, MainDisp.KEY_NUM2);
                //DOWN Reg
                disp.setPointerRect(5, MainDisp.decWidth / 2 - 4, np[1] - 13 + dd - 5, 17.0F * MainDisp.px, 20.0F * MainDisp.py, MainDisp.KEY_NUM8);
                nKey = disp.PointerArea(px, py);
            }
        }
        // Same outcomes as above: confirm enters the second layer or closes the panel, back closes
        // only without a task map value, and arrows switch interface or move the cursor.
        switch (nKey) {
            case MainDisp.KEY_SOFTKEY1:
            case MainDisp.KEY_SOFTKEY3:
            case MainDisp.KEY_NUM5:
                if (nUILayer == 0) {
                    nUILayer = 1;
                } else {
                    if (nUIStatus != -1) {
                        game.nTaskMap = -1;
                        nUILayer = 0;
                        ExitGameUI();
                        return;
                    }
                }
                disp.clearKey();
                break;
            case MainDisp.KEY_SOFTKEY2:
                if (nUIStatus == -1) { //Out
                    game.inUI = false;
                    ExitGameUI();
                    return;
                }
                disp.clearKey();
        
                break;
            case MainDisp.KEY_UP_ARROW:
            case MainDisp.KEY_DOWN_ARROW:
            case MainDisp.KEY_LEFT_ARROW:
            case MainDisp.KEY_RIGHT_ARROW:
            case MainDisp.KEY_NUM2:
            case MainDisp.KEY_NUM4:
            case MainDisp.KEY_NUM6:
            case MainDisp.KEY_NUM8:
                if (nUILayer == 0) {
                    if (nKey == MainDisp.KEY_RIGHT_ARROW || nKey == MainDisp.KEY_LEFT_ARROW || nKey == MainDisp.KEY_NUM4 || nKey == MainDisp.KEY_NUM6) { //Switch interface
                        InterfaceSwitch(nKey, 4);
                    }
                    if (nKey == MainDisp.KEY_DOWN_ARROW || nKey == MainDisp.KEY_NUM8) {
                        nUILayer = 1;
                    }
                    disp.clearKey(); //Clear Key
                    break;
                }
                moveXY(nKey);
                disp.clearKey();
        }
        nDrawClass = 4;
        game.bUpdate |= 0x1;
    }
}

/*
 * Provides world-logic helpers for one Games instance, reading map, object and display tables
 * through the shared game and disp references. Magic effects live in the magics Vector, sorted by
 * y pixel; finished ones are recycled by Fin_CreatMagic and placed with Fin_MagicInsert.
 * ObjDownGoods fills downGoods with dropped items, and FlyCrossMap drains it when the player
 * lands. The constructor leaves magics null, so it must be assigned before any magic call. The
 * remaining methods turn skill, event and task ids into actions, markers, spawns and position
 * changes.
 */
package yc;

import java.util.Vector;

public class GamesData {
    /**
     * True while the player is flying. It is static, so every GamesData shares it, and only the
     * last line of FlyCrossMap toggles it.
     */
    static boolean FlyCrossMap = false;
    /**
     * Each element is a short[5]: [0] the item id or money amount, [1] and [2] the pixel position,
     * [3] the goods kind and [4] the count. FlyCrossMap passes [0], [3] and [4] to player.addObj.
     */
    protected Vector downGoods = new Vector();
    // tile offsets for dropped goods: the object's own tile first, then its neighbours
    protected byte nGoodsXY[][];
    /**
     * Magic entries in ascending nPelsPos[1] order, kept by Fin_MagicInsert; an entry with nPos[3]
     * < 0 is finished and may be reused.
     */
    protected Vector magics;
    protected Games game;
    protected MainDisp disp;

    public GamesData(Games g) {
        byte[] offsetRight = {1, 0};
        byte[] offsetDown = {0, 1};
        byte[] offsetLeft = {-1, 0};
        byte[] offsetUp = {0, -1};
        // The order is own tile, below, right, above, left. ObjDownGoods indexes this by the
        // number of drops placed so far, so at most five goods land around one object.
        this.nGoodsXY = new byte[][]{{0, 0}, offsetDown, offsetRight, offsetUp, offsetLeft};
        this.game = g;
        this.disp = g.disp;
    }

    /**
     * Picks the first nObjItem[1] index whose class bits match level, falling back to index 0 when
     * none match. It then recycles the first finished Magic or builds a new one, configures it and
     * inserts it in sorted position.
     */
    protected void Fin_CreatMagic(int posx, int posy, int state, int level, int num, XObj obj) {
        int magicId = 0;
        for (int i = 0; i < this.game.nObjItem[1].length; i++) {
            int nObjID = this.game.nObjItem[1][i];
            // Bits 4 to 9 of nObjSpeed hold the class; for example 0x2A5 >> 4 is 0x2A, and 0x2A &
            // 63 gives 42.
            int nClass = ((this.disp.nObjSpeed[nObjID] >> 4) & 63);
            if (nClass == level) {
                magicId = i;
                break;
            }
        }
        boolean lbis = false;
        int index = 0;
        // reuse a finished magic if there is one
        while (index < this.magics.size()) {
            Magic magic = (Magic) this.magics.elementAt(index);
            // The recycled magic is removed first because setBullet gives it a new position, and
            // it has to be reinserted where its new y belongs.
            if (magic.nPos[3] < 0) {
                this.magics.removeElementAt(index);
                lbis = true;
                int C_nObjID = this.game.nObjItem[1][magicId];
                short[][] C_nObjT = this.disp.nObjPos[C_nObjID];
                int nSpeed = this.disp.nObjSpeed[C_nObjID];
                magic.setBullet(posx, posy, C_nObjT, nSpeed, level, state, num, obj, index);
                // Passing true makes Fin_MagicInsert accept it even when nPos[11] is 0.
                Fin_MagicInsert(magic, true);
                break;
            }
            index++;
        }
        if (!lbis) {
            Magic magics = new Magic(this.game);
            int C_nObjID = this.game.nObjItem[1][magicId];
            short[][] C_nObjT = this.disp.nObjPos[C_nObjID];
            int nSpeed = this.disp.nObjSpeed[C_nObjID];
            // A new magic receives size() + 1 as its last setBullet argument, while a recycled one
            // receives the slot it was taken from.
            magics.setBullet(posx, posy, C_nObjT, nSpeed, level, state, num, obj, this.magics.size() + 1);
            Fin_MagicInsert(magics, true);
        }
    }

    /**
     * Toggles the player between walking and flying. On the listed levels, as read by
     * getSetStatus(2, 0, false), only landing is allowed. The toggle needs obj to be idle, moving
     * or flying, and the player not to be casting magic or praying.
     */
    public void FlyCrossMap(byte state, XObj obj) {
        boolean ius = false;
        int nLev = this.game.getSetStatus(2, 0, false);
        switch (nLev) {
            case 8:
            case 16:
            case 20:
            case 24:
            case 34:
            case 39:
            case 45:
            case 50:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 62:
            case 63:
                // on these levels flying can only be ended, not started
                if (FlyCrossMap) {
                    ius = true;
                    break;
                }
                break;
            default:
                ius = true;
                break;
        }
        // The state check applies to obj, while the magic and prayer check applies to game.player
        // itself.
        if (ius && (obj.nByteData[10] == XObj.NPC_IDLE || obj.nByteData[10] == XObj.NPC_MOVE || obj.nByteData[10] == XObj.NPC_FLY || obj.nByteData[10] == XObj.NPC_FLYIDLE) && (this.game.player.nByteData[10] != XObj.NPC_MAGIC && this.game.player.nByteData[10] != XObj.NPC_PRAYER)) {
            this.game.player.nByteData[6] = 0;
            if (!FlyCrossMap) {
                this.game.player.setAction(state, state, XObj.NPC_FLYIDLE);
            } else {
                // Landing targets the next tile in the player's facing direction (nByteData[22]
                // and nByteData[9]) rather than the current tile.
                short[] sPos = this.game.getNewPos(this.game.player.nShortData[0], this.game.player.nShortData[1], this.game.player.nByteData[22], this.game.player.nByteData[9]);
                short X = sPos[0];
                short Y = sPos[1];
                // isKey stays true only for the duration of the passAble call and is reset on both
                // exits, so later passAble calls see it false.
                this.game.isKey = true;
                XObj temps = this.game.passAble(X, Y, (this.game.player.nObjSpeed >> 16) & 255, (this.game.player.nObjSpeed >> 24) & 255, this.game.player, true, null, 3);
                // A blocking object returns before the toggle, so the player stays airborne and
                // FlyCrossMap stays true.
                if (temps != null) {
                    this.game.isKey = false;
                    return;
                }
                this.game.isKey = false;
                // Restores byte 22 from the copy kept in byte 32, since byte 22 was used for the
                // flying direction.
                this.game.player.nByteData[22] = this.game.player.nByteData[32];
                this.game.player.setAction(state, state, XObj.NPC_IDLE);
                // pick up goods lying where the player lands
                for (int i = 0; i < this.downGoods.size(); i++) {
                    short[] C_Goods = (short[]) this.downGoods.elementAt(i);
                    // Builds a 15 by 15 pixel box, ±7 around the goods position, for the overlap
                    // test with the player.
                    short[] C_Tempphit = {(short) (C_Goods[1] - 7), (short) (C_Goods[2] - 7), (short) (C_Goods[1] + 7), (short) (C_Goods[2] + 7)};
                    if (this.game.player.hitObj(C_Tempphit) && this.game.player.addObj(C_Goods[0], C_Goods[3], C_Goods[4], true)) {
                        // The goods are removed only when addObj accepts them. i-- re-examines the
                        // element that shifts into slot i after removal.
                        this.downGoods.removeElementAt(i--);
                    }
                }
            }
            FlyCrossMap = !FlyCrossMap;
        }
    }

    /**
     * Returns true, and changes obj's action, only when player.AnswerAttack() holds and obj is
     * idle, moving, frozen or wary. An unlisted skillInfo[3] still returns true, but obj's action
     * is left as it was.
     */
    public boolean Fin_UsedSkill(XObj obj, byte[] skillInfo, byte state) {
        boolean isBreak = false;
        if (this.game.player.AnswerAttack() && (obj.nByteData[10] == XObj.NPC_IDLE || obj.nByteData[10] == XObj.NPC_MOVE || obj.nByteData[10] == XObj.NPC_FREEZ || obj.nByteData[10] == XObj.NPC_WARILY)) {
            switch (skillInfo[3]) {
                case 9:
                    obj.setAction(state, state, XObj.NPC_XUANFENG);
                    break;
                case 10:
                    obj.setAction(state, state, XObj.NPC_BODONG);
                    break;
                case 11:
                    obj.setAction(state, state, XObj.NPC_ZHIMING);
                    break;
                case 12:
                    // The skill 12 and skill 13 actions start from cleared bytes 6 and 22 with
                    // byte 42 preset to 4 or 5. Skill 12 also clears byte 21.
                    obj.nByteData[21] = 0;
                    obj.nByteData[22] = 0;
                    obj.nByteData[42] = 4;
                    obj.nByteData[6] = 0;
                    obj.setAction(state, state, XObj.NPC_JIANWU);
                    break;
                case 13:
                    obj.nByteData[22] = 0;
                    obj.nByteData[42] = 5;
                    obj.nByteData[6] = 0;
                    obj.setAction(state, state, XObj.NPC_JIANFENG);
                    break;
                case 14:
                case 19:
                    obj.setAction(state, state, XObj.NPC_MAGIC);
                    break;
                case 15:
                    obj.setAction(state, state, XObj.NPC_SHENCAI);
                    break;
                case 16:
                    obj.setAction(state, state, XObj.NPC_GUANGMING);
                    break;
                case 17:
                    obj.setAction(state, state, XObj.NPC_SHENGGUANG);
                    break;
                case 18:
                    obj.setAction(state, state, XObj.NPC_GUANGLING);
                    break;
                case 20:
                    obj.setAction(state, state, XObj.NPC_TONGKU);
                    break;
                case 21:
                    obj.setAction(state, state, XObj.NPC_MEIYING);
                    break;
                case 22:
                    obj.setAction(state, state, XObj.NPC_QIANGWEI);
                    break;
                case 23:
                    obj.setAction(state, state, XObj.NPC_ANLING);
                    break;
                case 24:
                    // Skills 24 to 26 record buffType 1 to 3 before the matching buff action.
                    obj.buffType = 1;
                    obj.setAction(state, state, XObj.NPC_BUFF1);
                    break;
                case 25:
                    obj.buffType = 2;
                    obj.setAction(state, state, XObj.NPC_BUFF2);
                    break;
                case 26:
                    obj.buffType = 3;
                    obj.setAction(state, state, XObj.NPC_BUFF3);
                    break;
            }
            isBreak = true;
        }
        return isBreak;
    }

    /**
     * Returns false for a finished magic (nPos[3] < 0), and for a magic with nPos[11] == 0 unless
     * first is set. Otherwise it binary-searches by y and always returns true.
     */
    public boolean Fin_MagicInsert(Magic magic, boolean first) {
        boolean isher = true;
        if ((magic.nPos[11] == 0 && !first) || magic.nPos[3] < 0) {
            return false;
        }
        // keep magics sorted by their y pixel position
        if (this.magics.size() == 0) {
            this.magics.addElement(magic);
        } else {
            int ly = magic.nPelsPos[1];
            int bi = 0;
            int ei = this.magics.size() - 1;
            int mi = (bi + ei) / 2;
            // A y not above the first entry goes to the front, and a y not below the last goes to
            // the end. Otherwise y(bi) < ly < y(ei) holds as the range narrows.
            if (ly <= ((Magic) this.magics.elementAt(bi)).nPelsPos[1]) {
                this.magics.insertElementAt(magic, bi);
            } else if (ly < ((Magic) this.magics.elementAt(ei)).nPelsPos[1]) {
                while (true) {
                    // Example: with ys [10,20,30,40] and ly 25, mi=1 makes bi=1, then mi=2 makes
                    // ei=2, and the loop stops with the magic inserted at index 2.
                    if (ei - bi <= 1) {
                        break;
                    }
                    int midy = ((Magic) this.magics.elementAt(mi)).nPelsPos[1];
                    if (ly == midy) {
                        // On an equal y the new magic goes right after the matching one.
                        bi = mi;
                        break;
                    }
                    if (ly > midy) {
                        bi = mi;
                    } else {
                        ei = mi;
                    }
                    mi = (bi + ei) / 2;
                }
                this.magics.insertElementAt(magic, bi + 1);
            } else {
                this.magics.insertElementAt(magic, ei + 1);
            }
        }
        return isher;
    }

    /**
     * Moves obj to the first standable tile found, starting with its own tile at step 0. After a
     * failure nstop stays set, so later steps search only opposite to direction soffset, for up to
     * decWidth / gridSize[0] steps. If no tile is found, obj does not move.
     */
    void offsetPos(XObj obj, byte soffset) {
        boolean nstop = false;
        int i = 0;
        while (true) {
            if (i >= MainDisp.decWidth / this.game.gridSize[0]) {
                break;
            }
            // The byte casts wrap, so a sum outside -128 to 127 turns into another byte value,
            // which isStand then checks against the map bounds.
            byte nPlayerX = (byte) (obj.nByteData[0] + (Games.nDirXY[soffset][0] * i));
            byte nPlayerY = (byte) (obj.nByteData[1] + (Games.nDirXY[soffset][1] * i));
            if (!nstop && isStand(nPlayerX, nPlayerY, obj)) {
                obj.nByteData[0] = nPlayerX;
                obj.nByteData[1] = nPlayerY;
                this.game.gridToPos(obj.nByteData[0], obj.nByteData[1], obj.nShortData);
                break;
            }
            nstop = true;
            byte nPlayerX2 = (byte) (obj.nByteData[0] - (Games.nDirXY[soffset][0] * i));
            byte nPlayerY2 = (byte) (obj.nByteData[1] - (Games.nDirXY[soffset][1] * i));
            if (isStand(nPlayerX2, nPlayerY2, obj)) {
                obj.nByteData[0] = nPlayerX2;
                obj.nByteData[1] = nPlayerY2;
                this.game.gridToPos(obj.nByteData[0], obj.nByteData[1], obj.nShortData);
                break;
            }
            i++;
        }
    }

    /**
     * A tile is standable when it lies inside nMapData, its map code is non-zero and its mapItem
     * flags are clear. No on-screen drawn object other than obj may overlap obj's nDefRect placed
     * there.
     */
    boolean isStand(byte nPlayerX, byte nPlayerY, XObj obj) {
        if (nPlayerX < 0 || nPlayerX >= this.game.nMapData[0].length || nPlayerY < 0 || nPlayerY >= this.game.nMapData.length) {
            return false;
        }
        // The field is doubled to index mapItem pairs; for example a field of 3 gives nm 6, so
        // mapItem[5] is tested. A field of 0 gives nm 0 and fails the next check.
        int nm = ((this.game.nMapData[nPlayerY][nPlayerX] >> this.game.mapInfo[1]) & this.game.nMask[0]) * 2;
        if (nm < 2 || (this.game.mapItem[nm - 1] & 15) != 0) {
            return false;
        }
        short[] C_nTempShort = new short[2];
        this.game.gridToPos(nPlayerX, nPlayerY, C_nTempShort);
        short[] rect = {(short) (C_nTempShort[0] + obj.nDefRect[0]), (short) (C_nTempShort[1] + obj.nDefRect[1]), (short) (C_nTempShort[0] + obj.nDefRect[2]), (short) (C_nTempShort[1] + obj.nDefRect[3])};
        int i = 0;
        while (i < this.game.drawObjs.size()) {
            XObj temp = (XObj) this.game.drawObjs.elementAt(i);
            // Only objects that are on screen, have nDrawPos set and are not obj itself can block
            // the tile.
            if (!temp.bScreen || temp == obj || !temp.hitObj(rect) || temp.nDrawPos == null) {
                i++;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns 1 for the listed skill ids and 0 for every other id.
     */
    byte SkillType(byte skillID) {
        switch (skillID) {
            case 5:
            case 6:
            case 7:
            case 14:
            case 16:
            case 17:
            case 23:
            case 24:
            case 25:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Rolls up to six drop slots i, reading type nByteData[49+i], chance nByteData[14+i], value
     * nShortData[15+i] and maximum count nByteData[55+i]. It stops after five drops. A slot whose
     * tile is rejected is used up, and the next slot tries the same tile because NumOfGoods did
     * not advance.
     */
    void ObjDownGoods(XObj obj) {
        int rate = 0;
        int NumOfGoods = 0;
        byte downtime = 6;
        short[] C_nTempShort = new short[2];
        for (int i = 0; i < downtime && NumOfGoods < 5; i++) {
            int per = this.game.getRand(100);
            int nX = obj.nByteData[0] + this.nGoodsXY[NumOfGoods][0];
            int nY = obj.nByteData[1] + this.nGoodsXY[NumOfGoods][1];
            if (nX >= 0 && nX < this.game.nMapData[0].length && nY >= 0 && nY < this.game.nMapData.length) {
                int nm = ((this.game.nMapData[nY][nX] >> this.game.mapInfo[1]) & this.game.nMask[0]) * 2;
                int nMapBiaoji = (this.game.nMapData[nY][nX] >> this.game.mapInfo[2]) & this.game.nMask[1];
                boolean isKey = false;
                if (nMapBiaoji > 0) {
                    // A tile whose marker object has class 10 is refused as a drop spot.
                    isKey = ((this.disp.nObjSpeed[this.game.nObjItem[0][nMapBiaoji - 1]] >> 4) & 63) == 10;
                }
                if (!isKey && nm >= 2 && (this.game.mapItem[nm - 1] & 15) == 0) {
                    byte goodsNum = 1;
                    short[] C_Goods = new short[5];
                    switch (obj.nByteData[i + 49]) {
                        case 0:
                            rate = obj.nByteData[i + 14];
                            if (per < rate) {
                                if (obj.nShortData[i + 15] <= 0) {
                                    // continue inside this switch moves on to the next slot of the
                                    // for loop, so no drop is counted.
                                    continue;
                                } else {
                                    C_Goods[3] = 4;
                                    // The money amount varies by -15 to +15 percent; for example
                                    // value 200 with offset -15 gives 200 - 30 = 170, and 340 when
                                    // nSMSEver[2] is 1.
                                    int offset = this.game.getRand(31) - 15;
                                    if (this.disp.nSMSEver[2] != 1) {
                                        C_Goods[0] = (short) (obj.nShortData[i + 15] + ((obj.nShortData[i + 15] * offset) / 100));
                                        break;
                                    } else {
                                        C_Goods[0] = (short) ((obj.nShortData[i + 15] + ((obj.nShortData[i + 15] * offset) / 100)) * 2);
                                        break;
                                    }
                                }
                            } else {
                                continue;
                            }
                        case 1:
                            rate = obj.nByteData[i + 14];
                            if (per < rate) {
                                if (obj.nShortData[i + 15] >= 0) {
                                    // The id ranges set the kind: below nGoodsOffset2 gives kind 0
                                    // with count 1, the next nGoodsOffset ids give kind 6 with a
                                    // random count, and higher ids drop nothing.
                                    if (obj.nShortData[i + 15] < this.game.player.nGoodsOffset2) {
                                        C_Goods[3] = 0;
                                    } else if (obj.nShortData[i + 15] < this.game.player.nGoodsOffset2 + this.game.player.nGoodsOffset) {
                                        C_Goods[3] = 6;
                                        goodsNum = (byte) (this.game.getRand(obj.nByteData[i + 55]) + 1);
                                    } else {
                                        continue;
                                    }
                                    C_Goods[0] = obj.nShortData[i + 15];
                                    break;
                                } else {
                                    continue;
                                }
                            } else {
                                continue;
                            }
                        case 2:
                            rate = obj.nByteData[i + 14];
                            if (per < rate) {
                                if (obj.nShortData[i + 15] >= 0) {
                                    C_Goods[3] = 5;
                                    goodsNum = (byte) (this.game.getRand(obj.nByteData[i + 55]) + 1);
                                    C_Goods[0] = obj.nShortData[i + 15];
                                    break;
                                } else {
                                    continue;
                                }
                            } else {
                                continue;
                            }
                        case 9:
                            continue;
                    }
                    NumOfGoods++;
                    this.game.gridToPos(nX, nY, C_nTempShort);
                    C_Goods[1] = C_nTempShort[0];
                    C_Goods[2] = C_nTempShort[1];
                    C_Goods[4] = goodsNum;
                    this.downGoods.addElement(C_Goods);
                }
            }
        }
    }

    /**
     * Keeps player.nCurrentTotal as the number of occupied goods slots. For typeID above 7, only a
     * stack going from empty to filled or from filled to empty changes the total. Lower typeIDs
     * count ±1 per call, and a value of 0 also counts as a removal.
     */
    boolean GoodsCounter(int type, int typeID, int value, boolean rPC) {
        if (typeID > 7) {
            if (value > 0) {
                if (this.game.player.nArrayGoods[type][2] <= 0) {
                    this.game.player.nCurrentTotal++;
                }
            } else if (value < 0 && this.game.player.nArrayGoods[type][2] + value <= 0) {
                this.game.player.nCurrentTotal--;
            }
        } else if (value > 0) {
            this.game.player.nCurrentTotal++;
        } else {
            this.game.player.nCurrentTotal--;
        }
        // Example: nGoodsTotal 20 with nCurrentTotal already 20, and a new stack arrives, gives
        // 21. That clamps back to 20 and returns false unless rPC forces true.
        if (this.game.player.nCurrentTotal <= this.game.player.nGoodsTotal || rPC) {
            return true;
        }
        this.game.player.nCurrentTotal = this.game.player.nGoodsTotal;
        return false;
    }

    /**
     * Resolves the target first: for npcID > 1 the first drawn npc whose byte 13 equals npcID, for
     * 1 the player, and otherwise null. Types 2 and 3 dereference that target, so npcID must
     * resolve for them.
     */
    void EventTrigger(int npcID, int type, byte map_x, byte map_y) {
        XObj temp = null;
        if (npcID > 1) {
            int i = 0;
            while (true) {
                if (i >= this.game.npcs.size()) {
                    break;
                } else if (((XObj) this.game.npcs.elementAt(i)).nDrawPos != null && ((XObj) this.game.npcs.elementAt(i)).nByteData[13] == npcID) {
                    temp = (XObj) this.game.npcs.elementAt(i);
                    break;
                } else {
                    i++;
                }
            }
        } else if (npcID == 1) {
            temp = this.game.player;
        }
        switch (type) {
            case 0:
                this.game.player.nByteData[0] = map_x;
                this.game.player.nByteData[1] = map_y;
                this.game.gridToPos(map_x, map_y, this.game.player.nShortData);
                return;
            case 1:
                XObj objT = new XObj(this.game);
                // For type 1, npcID serves as an index into nObjItem[1], and map_y and map_x are
                // stored in bytes 8 and 13 rather than used as coordinates.
                int C_nObjID = this.game.nObjItem[1][npcID];
                short[][] C_nObjT = this.disp.nObjPos[C_nObjID];
                int nSpeed = this.disp.nObjSpeed[C_nObjID];
                // init(true) is used only when the object has position data and its class is not
                // 50.
                if (C_nObjT != null && ((nSpeed >> 4) & 63) != 50) {
                    objT.init(true);
                } else {
                    objT.init(false);
                }
                objT.setData(0, 0, C_nObjT, nSpeed, 0, C_nObjID);
                this.game.npcs.addElement(objT);
                objT.nByteData[8] = map_y;
                objT.nByteData[13] = map_x;
                return;
            case 2:
                // Bytes 2 and 3 are set along with bytes 0 and 1, so both coordinate pairs point
                // at the new tile.
                temp.nByteData[2] = map_x;
                temp.nByteData[0] = map_x;
                temp.nByteData[3] = map_y;
                temp.nByteData[1] = map_y;
                this.game.gridToPos(map_x, map_y, temp.nShortData);
                return;
            case 3:
                temp.setLevel(map_x, map_y, 0, false);
                temp.setAction(0, 0, XObj.NPC_IDLE);
                return;
            default:
                return;
        }
    }

    /**
     * Runs task event EventID. 0 sets or clears the marker on npcs tagged tasktochange, and 3 adds
     * progress and re-evaluates the task. 5 picks obj's marker from the task state, 6 sets the
     * task state, and 7 sets an emote on the player or an npc.
     */
    void EventTask(XObj obj, int EventID, int tasktochange, int changeto, int checktask) {
        switch (EventID) {
            case 0:
                for (int i = 0; i < this.game.npcs.size(); i++) {
                    XObj temp = (XObj) this.game.npcs.elementAt(i);
                    if (temp.nDrawPos != null && temp.nByteData[8] == tasktochange) {
                        // A changeto below 5 selects that frame of the first class-53 object as
                        // the marker, and any higher value removes the marker.
                        if (changeto < 5) {
                            int nBiaoJiID = 0;
                            for (int j = 0; j < this.game.nObjItem[1].length; j++) {
                                int C_nObjID = this.game.nObjItem[1][j];
                                if (((this.game.disp.nObjSpeed[C_nObjID] >> 4) & 63) == 53) {
                                    nBiaoJiID = j;
                                    break;
                                }
                            }
                            temp.nMagicPos = this.game.disp.nObjPos[this.game.nObjItem[1][nBiaoJiID]][changeto];
                        } else {
                            temp.nMagicPos = null;
                        }
                    }
                }
                return;
            case 3:
                // Progress only counts while the task state is 1 or 2.
                if (this.game.nGameTask[tasktochange][0] == 1 || this.game.nGameTask[tasktochange][0] == 2) {
                    this.game.nGameTask[tasktochange][4] += changeto;
                    this.game.Fin_GameTask(tasktochange);
                    return;
                }
                return;
            case 5:
                if (this.game.nGameTask[tasktochange][0] == 1 || this.game.nGameTask[tasktochange][0] == 2) {
                    int nBiaoJiID = 0;
                    for (int i = 0; i < this.game.nObjItem[1].length; i++) {
                        int C_nObjID = this.game.nObjItem[1][i];
                        if (((this.game.disp.nObjSpeed[C_nObjID] >> 4) & 63) == 53) {
                            nBiaoJiID = i;
                            break;
                        }
                    }
                    // For task types 1 and 3 the marker shows frame 4 when player.CheckObj passes
                    // and frame 3 when it fails. Other types use frame state + 2.
                    if (this.game.nGameTask[tasktochange][1] == 1 || this.game.nGameTask[tasktochange][1] == 3) {
                        if (this.game.player.CheckObj(checktask, changeto, this.game.nGameTask[tasktochange][3])) {
                            obj.nMagicPos = this.game.disp.nObjPos[this.game.nObjItem[1][nBiaoJiID]][4];
                        } else {
                            obj.nMagicPos = this.game.disp.nObjPos[this.game.nObjItem[1][nBiaoJiID]][3];
                        }
                    } else {
                        obj.nMagicPos = this.game.disp.nObjPos[this.game.nObjItem[1][nBiaoJiID]][this.game.nGameTask[tasktochange][0] + 2];
                    }
                }
                return;
            case 6:
                if (changeto == 1) {
                    this.game.nGameTask[tasktochange][0] = 1;
                    return;
                } else {
                    // For changeto 1 both branches store the same value.
                    this.game.nGameTask[tasktochange][0] = (byte) changeto;
                    return;
                }
            case 7:
                if (tasktochange == 1) {
                    // The emote id is stored as changeto + 1. tasktochange 1 targets the player,
                    // and otherwise only the first drawn npc with byte 8 equal to tasktochange.
                    this.game.player.biaoQingId = (byte) (changeto + 1);
                    return;
                }
                int i = 0;
                while (true) {
                    if (i < this.game.npcs.size()) {
                        XObj npc = (XObj) this.game.npcs.elementAt(i);
                        if (npc.nDrawPos == null || npc.nByteData[8] != tasktochange) {
                            i++;
                        } else {
                            npc.biaoQingId = (byte) (changeto + 1);
                            return;
                        }
                    } else {
                        return;
                    }
                }
            default:
                return;
        }
    }

    /**
     * Spawns an npc of class id at posx, posy, falling back to nObjItem[1] index 0 when no class
     * matches. It stores triId and nclass in bytes 8 and 13, sets its level with title and leaves
     * it idle facing byte 11.
     */
    void createEnemy(int id, int triId, int nclass, int posx, int posy, int title) {
        XObj temp = new XObj(this.game);
        int nTempID = 0;
        for (int i = 0; i < this.game.nObjItem[1].length; i++) {
            int C_nObjID = this.game.nObjItem[1][i];
            if (((this.game.disp.nObjSpeed[C_nObjID] >> 4) & 63) == id) {
                nTempID = i;
                break;
            }
        }
        int C_nObjID = this.game.nObjItem[1][nTempID];
        short[][] C_nObjT = this.disp.nObjPos[C_nObjID];
        int nSpeed = this.disp.nObjSpeed[C_nObjID];
        if (C_nObjT == null) {
            temp.init(false);
        } else {
            temp.init(true);
        }
        temp.setData(posx, posy, C_nObjT, nSpeed, 0, C_nObjID);
        this.game.npcs.addElement(temp);
        temp.nByteData[8] = (byte) triId;
        temp.nByteData[13] = (byte) nclass;
        temp.setLevel(1, title, 0, false);
        temp.setAction(temp.nByteData[11], temp.nByteData[11], XObj.NPC_IDLE);
        // Sets both low bits of bUpdate while keeping any other bits already set.
        this.game.bUpdate |= 3;
    }
}

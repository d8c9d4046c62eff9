/*
 * Stores settings and save games in the platform's record store. One settings record goes in store
 * "game": sound, the two slot labels, message counters, each slot's level and map summary, and
 * auto-drink flags. A full game snapshot goes in store "game1" or "game2". runkey turns key or
 * pointer input into a slot choice, then saves or loads behind confirmation dialogs, and sets
 * pass, which the caller reads through getResult. draw paints the two-slot screen from nStrSave,
 * RmsLevel and RmsMap. Fin_init or loadSetting must fill nStrSave before draw or runkey runs,
 * since both call equals on its entries, and every field each writer emits is read back in the
 * same order by its loader.
 */
package yc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import sevn.android.api.lcdui.Graphics;
import sevn.android.api.rms.RecordStore;

public class RMSMg {

    /**
     * Labels of the two slots, shared by every instance because the array is static; StrWords[81]
     * means empty, and a successful save into slot index k stores StrWords[82 + k].
     */
    protected static String[] nStrSave = new String[2];

    protected byte nDynamic;
    /**
     * Base store name: settings live in "game" itself, and saveGame/loadGame append the slot
     * number, giving "game1" or "game2".
     */
    protected String strRec = "game";
    protected int NowRec = 0;
    /**
     * draw replaces the bottom hint with the saving text while this is true.
     */
    protected boolean inSaveState = false; //游戏保存时变true，其余为false
    /**
     * Outcome read through getResult: 0 after the back key, 1 only after a successful load, 2
     * after any save attempt or a failed load; declining a dialog leaves it unchanged.
     */
    protected byte pass = 0;
    protected Games game;
    protected MainDisp disp;
    /**
     * draw paints the bottom hint only while this is 0, and nothing in this class changes it after
     * the constructor.
     */
    protected byte fontDyna;
    /**
     * Selected slot index, 0 or 1; the slot number passed to saveGame and loadGame is decSel + 1.
     */
    protected int decSel;

    public RMSMg(Games g) {
        game = g;
        // Caches g.disp, so the Games object must already hold its display when this is
        // constructed.
        disp = g.disp;
        fontDyna = 0;
        decSel = 0;
    }

    /**
     * Marks both slots empty; a later loadSetting overwrites them with the stored labels.
     */
    protected void Fin_init() {
        nStrSave[0] = game.StrWords[81];
        nStrSave[1] = game.StrWords[81];
    }

    /**
     * Field order must mirror loadSetting. Array lengths go out as one byte and come back through
     * readByte as a signed value, so each array must stay below 128 entries to be read back
     * correctly.
     */
    public boolean saveSetting() {
        boolean bOK = false;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeBoolean(disp.bSound);
            dos.writeByte(disp.soundLevel);
            dos.writeUTF(nStrSave[0]);
            dos.writeUTF(nStrSave[1]);
            dos.writeByte(disp.nSMSEver.length);
            dos.write(disp.nSMSEver);
            dos.writeByte(disp.nSMSSendNum.length);
            dos.write(disp.nSMSSendNum);
            dos.writeShort(game.sendSmsNumber);

            // Type code 2 pairs with the 2 passed to loadData in loadSetting, whose result is cast
            // to short[].
            game.disp.writeData(dos, game.RmsLevel, 2);
            dos.writeByte(game.RmsMap.length);
            dos.write(game.RmsMap);

            dos.writeByte(game.AutoDrink.length);
            dos.write(game.AutoDrink);

            // The old store is deleted before the new one is opened, so the store ends up holding
            // a single record. A missing store is no failure; if writing the fields above throws,
            // the old store stays as it was.
            RecordStore.deleteRecordStore(strRec);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return bOK;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The buffer is turned into a single new record, and bOK becomes true only if opening,
        // adding and closing all succeed.
        try {
            dos.close();
            byte[] data = baos.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(strRec, true);
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
            bOK = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bOK;
    }

    /**
     * Scans record ids from 1 to getNextRecordID() - 1 and decodes every non-null record, so a
     * later record overwrites an earlier one. An empty store leaves every field at the values
     * Fin_init set. A read that throws part-way leaves the fields already assigned updated and the
     * rest as they were.
     */
    void loadSetting() {
        byte[] data;
        try {
            RecordStore rs = RecordStore.openRecordStore(strRec, true);
            for (int i = 1; i < rs.getNextRecordID(); i++) {
                if (rs.getRecord(i) != null) {
                    data = rs.getRecord(i);
                    if (data == null) {
                        continue;
                    }
                    //应该从数据库里面读取出来	
                    ByteArrayInputStream baos = new ByteArrayInputStream(data, 0, data.length);
                    DataInputStream dos = new DataInputStream(baos);
                    try {
                        disp.bSound = dos.readBoolean();
                        disp.soundLevel = dos.readByte();
                        nStrSave[0] = dos.readUTF();
                        nStrSave[1] = dos.readUTF();
                        byte m = dos.readByte();
                        disp.nSMSEver = new byte[m];
                        dos.read(disp.nSMSEver);
                        byte n = dos.readByte();
                        disp.nSMSSendNum = new byte[n];
                        dos.read(disp.nSMSSendNum);
                        game.sendSmsNumber = dos.readShort();

                        // Type code 2 makes loadData return a short array, matching the writeData
                        // call in saveSetting.
                        game.RmsLevel = (short[]) game.disp.loadData(dos, 0, 2);
                        m = dos.readByte();
                        game.RmsMap = new byte[m];
                        dos.read(game.RmsMap);

                        m = dos.readByte();
                        game.AutoDrink = new byte[m];
                        dos.read(game.AutoDrink);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dos.close();
                }
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //status: bSave-(true:save/false:load)/pass: pass
    void runkey(boolean bsave, int nKey, int npt) {
        // npt packs a touch point as x in the high 16 bits and y in the low 16; for example (120
        // << 16) | 300 gives x 120 and y 300. A value of 0 means no touch, so keys are used as
        // given.
        if (npt != 0) {
            int nPosX = npt >> 16;
            int nPosY = npt & 0xFFFF;
            // Touch areas are two 50x50 corner squares at the bottom for the two soft keys. The
            // two slot areas below are 140x50, at y 40 and y 90, and map to NUM2 and NUM8, so a
            // tap on a slot takes the same path as those keys.
            disp.setPointerRect(0, 0 * MainDisp.px, MainDisp.decHeight - 50 * MainDisp.py, 50 * MainDisp.px, 50 * MainDisp.py, MainDisp.KEY_SOFTKEY1);
            disp.setPointerRect(1, MainDisp.decWidth - 50 * MainDisp.px, MainDisp.decHeight - 50 * MainDisp.py, 50 * MainDisp.px, 50 * MainDisp.py, MainDisp.KEY_SOFTKEY2);

            //设置记录选择区
            disp.setPointerRect(2, 90 * MainDisp.px, 40 * MainDisp.py, 140 * MainDisp.px, 50 * MainDisp.py, MainDisp.KEY_NUM2);
            disp.setPointerRect(3, 90 * MainDisp.px, 90 * MainDisp.py, 140 * MainDisp.px, 50 * MainDisp.py, MainDisp.KEY_NUM8);
            nKey = disp.PointerArea(nPosX, nPosY);

        }
        // The areas are cleared right after the lookup and rebuilt on each touch.
        disp.ClearPointerRect();
        disp.clearPointer();
        switch (nKey) {
            case MainDisp.KEY_NUM2:
            case MainDisp.KEY_NUM8:
            case MainDisp.KEY_UP_ARROW:
            case MainDisp.KEY_DOWN_ARROW:
                // decSel is recomputed by MainDisp.runLRUD from its current value and the key.
                decSel = MainDisp.runLRUD(decSel, 2, nKey, 2);
                disp.clearKey();
                disp.clearPointer();
                break;
            // All three of these keys confirm the selected slot.
            case MainDisp.KEY_SOFTKEY3:
            case MainDisp.KEY_NUM5:
            case MainDisp.KEY_SOFTKEY1:
                boolean saveG = false;
                if (bsave) {
                    // An occupied slot needs a yes from the overwrite dialog, and a no resets
                    // inSaveState; an empty slot is saved at once.
                    if (!nStrSave[decSel].equals(game.StrWords[81])) {
                        inSaveState = true;
                        Dialog dDest = Dialog.getInstance(game);
                        boolean bDelect = dDest.ask(disp.getString(4, 6), 3);
                        if (bDelect) {
                            saveG = true;
                        } else {
                            inSaveState = false;
                        }
                    } else {
                        inSaveState = true;
                        saveG = true;
                    }
                    if (saveG) {
                        // On success the slot gets its label and saveSetting stores the label
                        // together with the RmsLevel/RmsMap summary that saveGame just updated.
                        // This lets draw show the slot as occupied after a restart, although
                        // saveSetting's result is not checked.
                        if (!saveGame(decSel + 1)) {
                            inSaveState = false;
                            Dialog.getInstance(game).alert(disp.getString(4, 5), null, 3); //保存失败
                        } else {
                            MainDisp.lastSaveID = decSel + 1; //保存成功
                            inSaveState = false;
                            nStrSave[decSel] = game.StrWords[decSel + 82];
                            saveSetting();
                            Dialog.getInstance(game).alert(disp.getSubString(disp.strGameData[4], 4), null, 3); //保存成功
                        }
                        disp.clearKey();
                        disp.clearPointer();
                        // Both the success path and the failure path reset the selection, request
                        // a full redraw through bUpdate and report 2.
                        disp.PressKey = true;
                        game.bUpdate = 127;
                        decSel = 0;
                        pass = 2;
                    }
                } else {
                    // Loading is offered only for an occupied slot; an empty one just shows an
                    // alert and leaves pass alone.
                    if (!nStrSave[decSel].equals(game.StrWords[81])) {
                        Dialog dDest = Dialog.getInstance(game);
                        boolean bDelect = dDest.ask(disp.getString(4, 8), 3); //读取存档
                        if (bDelect) {
                            // BIsLoading is true only for the length of the loadGame call.
                            disp.BIsLoading = true;
                            if (!loadGame(decSel + 1)) {
                                // A failed load shows an alert only when nOldStatus is 100, and
                                // otherwise sets bOver; either way pass ends at 2, because the
                                // next assignment replaces the 1.
                                if (disp.nOldStatus == 100) {
                                    Dialog.getInstance(game).alert(disp.getSubString(disp.strGameData[4], 2), null, 3); //读取失败
                                } else {
                                    game.bOver = true;
                                    pass = 1;
                                }
                                pass = 2;
                            } else {
                                pass = 1;
                            }
                            disp.BIsLoading = false;
                            disp.clearKey();
                            disp.clearPointer();
                            disp.PressKey = true;
                            game.bUpdate = 127;
                            decSel = 0;
                        }
                    } else {
                        Dialog.getInstance(game).alert(disp.getSubString(disp.strGameData[4], 10), null, 3); //读取失败
                    }
                }
                break;
            // The back key leaves the slot screen untouched and reports 0.
            case MainDisp.KEY_SOFTKEY2:
                decSel = 0;
                disp.clearKey();
                disp.clearPointer();
                disp.PressKey = true;
                game.bUpdate = 127;
                pass = 0;
                break;
        }
    }

    /**
     * Reading the result does not reset pass, so it keeps its value until runkey changes it.
     */
    byte getResult() {
        return pass;
    }

    /**
     * Two 140x50 frames are centred horizontally, one ending at the vertical centre and one
     * starting there. On a 240x320 screen the top frame sits at (50, 110) and the bottom one at
     * (50, 160). The selected slot gets an extra inner frame inset by 3 pixels and white text, and
     * the other slot gets black text.
     */
    protected void draw(Graphics g) {
        final short width = MainDisp.decWidth;
        final short height = MainDisp.decHeight;
        g.setColor(0x230A04);
        g.fillRect(0, 0, width, height);
        final int nRectWidth = 140;
        final int nRectHeight = 50;
        short[] np = new short[2];
        short px = (short) ((MainDisp.decWidth - (nRectWidth)) / 2), py = (short) (MainDisp.decHeight / 2 - nRectHeight);
        np[0] = (short) ((MainDisp.decWidth - (nRectWidth)) / 2);
        np[1] = (short) (MainDisp.decHeight / 2 + 0);
        if (decSel == 0) {
            disp.drawFrame(g, px, py, nRectWidth, nRectHeight, 0x130D0D, 12, 12, 1, 5, 0);
            disp.drawFrame(g, np[0], np[1], nRectWidth, nRectHeight, 0x130D0D, 12, 12, 1, 5, 0);
            disp.drawFrame(g, px + 3, py + 3, nRectWidth - 6, nRectHeight - 6, 0x130D0D, 12, 12, 1, 8, -1);
        } else {
            disp.drawFrame(g, px, py, nRectWidth, nRectHeight, 0x130D0D, 12, 12, 1, 5, 0);
            disp.drawFrame(g, np[0], np[1], nRectWidth, nRectHeight, 0x130D0D, 12, 12, 1, 5, 0);
            disp.drawFrame(g, np[0] + 3, np[1] + 3, nRectWidth - 6, nRectHeight - 6, 0x130D0D, 12, 12, 1, 8, -1);
        }

        // An occupied slot shows its level from RmsLevel and a map name looked up in
        // strGameData[7] by RmsMap; an empty slot shows the empty label centred.
        if (!nStrSave[0].equals(game.StrWords[81])) {
            String level = (int) (game.RmsLevel[0]) + "";
            String map = disp.getSubString(disp.strGameData[7], game.RmsMap[0]);
            // wy splits the height left over from two text lines into three equal gaps; with a
            // 16-pixel font it is (50 - 32) / 3 = 6, putting the lines at py + 6 and py + 28.
            int wy = (nRectHeight - MainDisp.font.getHeight() * 2) / 3;
            if (decSel == 0) {
                g.setColor(0xffffff);
                g.drawString("等级" + level, px + nRectWidth / 2 - MainDisp.font.stringWidth("等级" + level) / 2, py + wy, 0);
                g.drawString(map, px + nRectWidth / 2 - MainDisp.font.stringWidth(map) / 2, py + wy * 2 + MainDisp.font.getHeight(), 0);
            } else {
                g.setColor(0);
                g.drawString("等级" + level, px + nRectWidth / 2 - MainDisp.font.stringWidth("等级" + level) / 2, py + wy, 0);
                g.drawString(map, px + nRectWidth / 2 - MainDisp.font.stringWidth(map) / 2, py + wy * 2 + MainDisp.font.getHeight(), 0);
            }
        } else {
            if (decSel == 0) {
                g.setColor(0xffffff);
                g.drawString(game.StrWords[81], px + nRectWidth / 2 - MainDisp.font.stringWidth(game.StrWords[81]) / 2, py + nRectHeight / 2 - MainDisp.font.getHeight() / 2, 0);
            } else {
                g.setColor(0);
                g.drawString(game.StrWords[81], px + nRectWidth / 2 - MainDisp.font.stringWidth(game.StrWords[81]) / 2, py + nRectHeight / 2 - MainDisp.font.getHeight() / 2, 0);
            }
        }

        if (!nStrSave[1].equals(game.StrWords[81])) {
            String level = (int) game.RmsLevel[1] + "";
            String map = disp.getSubString(disp.strGameData[7], game.RmsMap[1]);
            int wy = (nRectHeight - MainDisp.font.getHeight() * 2) / 3;
            if (decSel == 0) {
                g.setColor(0);
                g.drawString("等级" + level, np[0] + nRectWidth / 2 - MainDisp.font.stringWidth("等级" + level) / 2, np[1] + wy, 0);
                g.drawString(map, np[0] + nRectWidth / 2 - MainDisp.font.stringWidth(map) / 2, np[1] + wy * 2 + MainDisp.font.getHeight(), 0);
            } else {
                g.setColor(0xffffff);
                g.drawString("等级" + level, np[0] + nRectWidth / 2 - MainDisp.font.stringWidth("等级" + level) / 2, np[1] + wy, 0);
                g.drawString(map, np[0] + nRectWidth / 2 - MainDisp.font.stringWidth(map) / 2, np[1] + wy * 2 + MainDisp.font.getHeight(), 0);
            }
        } else {
            if (decSel == 0) {
                g.setColor(0);
                g.drawString(game.StrWords[81], np[0] + nRectWidth / 2 - MainDisp.font.stringWidth(game.StrWords[81]) / 2, np[1] + nRectHeight / 2 - MainDisp.font.getHeight() / 2, 0);
            } else {
                g.setColor(0xffffff);
                g.drawString(game.StrWords[81], np[0] + nRectWidth / 2 - MainDisp.font.stringWidth(game.StrWords[81]) / 2, np[1] + nRectHeight / 2 - MainDisp.font.getHeight() / 2, 0);
            }
        }


        // The hint under the slots is drawn only when no dialog text is showing and fontDyna is 0.
        if (Dialog.strInfo == null && fontDyna == 0) {
            g.setColor(0xffffff);
            if (!inSaveState) {
                g.drawString(game.StrWords[decSel + 82], width / 2 - MainDisp.font.stringWidth(game.StrWords[decSel + 82]) / 2, MainDisp.decHeight - MainDisp.decHeight / 6, 0);
            } else {
                g.drawString("保存中...", width / 2 - MainDisp.font.stringWidth("保存中...") / 2, MainDisp.decHeight - MainDisp.decHeight / 6, 0);
            }
        }
        //draw button

        GameUI.drawCommand(g, "确定", "返回", 5, MainDisp.decHeight, 0xffffff);
    }

    void fontLine(Graphics g, int x, int y, int wx) {
    }

    /**
     * Serialises the full game state into store "game"+iRec, where iRec is 1 or 2. The field order
     * must mirror loadGame exactly. As in saveSetting, the old store is deleted only if every
     * write succeeds; a failed write returns false and leaves the slot as it was.
     */
    boolean saveGame(int iRec) {
        System.gc();
        boolean bOK = false;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // Type code 1 pairs with loadGame's loadData(dos, 0, 1), which is cast to int[].
            disp.writeData(dos, game.nGameStatus, 1);

            // No entry count is written, so loadGame loops over its own nNPCStatus length, and
            // that length must match. A null entry is written as length 0 and read back as null,
            // so an empty array also comes back as null.
            for (int i = 0; i < game.nNPCStatus.length; i++) {
                if (game.nNPCStatus[i] == null) {
                    dos.writeByte(0);
                } else {
                    dos.writeByte(game.nNPCStatus[i].length);
                    dos.write(game.nNPCStatus[i]);
                }
            }
            // Rows are written raw with no length of their own, and loadGame allocates 5 bytes per
            // row, so each task row must hold exactly 5 bytes.
            dos.writeByte(game.nGameTask.length);
            for (int n = 0; n < game.nGameTask.length; n++) {
                dos.write(game.nGameTask[n]);
            }
            // The player writes its own section here, and XPlayer.loadGame must consume exactly
            // those bytes before the NPC count that follows.
            game.player.saveGame(dos);

            dos.writeShort(game.npcs.size());
            for (int j = 0; j < game.npcs.size(); j++) {
                ((XObj) (game.npcs.elementAt(j))).saveGame(dos);
            }
            // Written without a length; loadGame reads back exactly 6 bytes.
            dos.write(game.player.nShortcut);
            // loadGame indexes furnishment rows 0, 2 and 4 after reading, so at least five rows
            // are expected.
            dos.writeByte(game.player.nFurnishment.length);
            for (int n = 0; n < (game.player.nFurnishment.length); n++) {
                game.disp.writeData(dos, game.player.nFurnishment[n], 2);
            }
            dos.writeShort((game.player.nGoods.size()));
            for (int n = 0; n < (game.player.nGoods.size()); n++) {
                game.disp.writeData(dos, game.player.nGoods.elementAt(n), 2);
            }
            dos.writeShort((game.player.nArrayGoods.length));
            for (int n = 0; n < (game.player.nArrayGoods.length); n++) {
                game.disp.writeData(dos, game.player.nArrayGoods[n], 2);
            }
            dos.writeShort((game.player.nGoodsOff.length));
            for (int n = 0; n < (game.player.nGoodsOff.length); n++) {
                game.disp.writeData(dos, game.player.nGoodsOff[n], 2);
            }
            game.disp.writeData(dos, game.player.nLevelExp, 1);
            dos.writeShort(game.player.nSkillValue);
            dos.writeShort(game.player.nStatusPoint);
            game.disp.writeData(dos, game.player.nAddStatusPoint, 2);
            // Title rows are read back as 2 bytes each, and nTitleLevel as exactly 8 bytes.
            dos.writeByte(game.nTitle.length);
            for (int n = 0; n < (game.nTitle.length); n++) {
                dos.write(game.nTitle[n]);
            }
            dos.write(game.nTitleLevel);
            dos.writeShort(game.killEnemy);
            dos.writeShort(game.killOrc);
            dos.writeShort(game.killChuanShuo);
            dos.writeShort(game.killBandit);
            dos.writeShort(game.useItemTime);
            dos.writeShort(game.player.nGoodsTotal);
            dos.writeByte(game.player.nCurrentTotal);
            dos.writeInt(game.player.nMoney);
            dos.writeByte(game.player.nRoleType);
            dos.writeByte(game.TollGate);

            // Each village row is read back as 4 bytes.
            dos.writeByte(game.player.Village.length);
            for (int n = 0; n < game.player.Village.length; n++) {
                dos.write(game.player.Village[n]);
            }
            dos.writeByte(game.player.nLatestVillage);

            // Stored shifted up by one and passed to playSound minus one by loadGame, so an index
            // of -1 is stored as byte 0.
            dos.writeByte(disp.nSoundIndex + 1);
            dos.writeByte(disp.nSoundCount);

            dos.writeByte(disp.nSMSData.length);
            dos.write(disp.nSMSData);

            // loadGame applies this value through getSetStatus(0, stu, true) only after the map
            // and objects have been rebuilt.
            dos.writeInt(game.getSetStatus(0, 0, false));
            dos.writeByte(disp.nSaveStatus);
            dos.writeBoolean(GamesData.FlyCrossMap);
            dos.writeShort(game.player.TryFlyTime);

            // The slot summary is updated before the store is written, so it changes even if the
            // write below fails; it is only persisted when runkey calls saveSetting after a
            // success.
            game.RmsLevel[iRec - 1] = game.player.nShortData[25];
            game.RmsMap[iRec - 1] = game.TollGate;

            String strRec1 = strRec + iRec;
            RecordStore.deleteRecordStore(strRec1);

        } catch (RuntimeException e) {
            // Writing the game state failed: the slot keeps its old record.
            e.printStackTrace();
            return bOK;
        } catch (Exception e) {
            // Checked exceptions are only logged, and the record is still written below.
            e.printStackTrace();
        }

        try {
            dos.close();
            byte[] data = baos.toByteArray();
            String strRec1 = strRec + iRec;
            RecordStore rs = RecordStore.openRecordStore(strRec1, true);
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
            bOK = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bOK;
    }

    /**
     * Fin_AllRest runs first, so the current game is reset even when the load then fails. Only the
     * first non-null record is decoded, in the order saveGame wrote it. bOK becomes true only
     * after the final field is read, and a false result from loadMap skips everything after the
     * player section.
     */
    boolean loadGame(int iRec) {
        System.gc();
        game.Fin_AllRest();
        boolean bOK = false;
        try {
            game.bHide = true;
            String strRec1 = strRec + iRec;
            RecordStore rs1 = RecordStore.openRecordStore(strRec1, true);
            for (int t = 1; t < rs1.getNextRecordID(); t++) {
                byte[] data;
                if (rs1.getRecord(t) != null) {
                    data = rs1.getRecord(t);
                    if (data == null) {
                        continue;
                    }
                    ByteArrayInputStream baos = new ByteArrayInputStream(data, 0, data.length);
                    DataInputStream dos = new DataInputStream(baos);
                    try {
                        game.nGameStatus = (int[]) disp.loadData(dos, 0, 1);

                        int j;
                        // The loop length comes from the current nNPCStatus, which must be as long
                        // as it was when the slot was saved.
                        for (j = 0; j < game.nNPCStatus.length; j++) {
                            int nc = dos.readByte();
                            if (nc == 0) {
                                game.nNPCStatus[j] = null;
                            } else {
                                game.nNPCStatus[j] = new byte[nc];
                                dos.read(game.nNPCStatus[j]);
                            }
                        }

                        byte m = dos.readByte();
                        game.nGameTask = new byte[m][5];
                        for (int n = 0; n < m; n++) {
                            dos.read(game.nGameTask[n]);
                        }

                        // A fresh XPlayer replaces the old one before reading its section, so no
                        // earlier player state leaks into the loaded game.
                        game.bOver = false;
                        game.player = new XPlayer(game);
                        game.player.loadGame(dos);

                        // The map id comes from getSetStatus after nGameStatus and the player have
                        // been restored.
                        if (game.loadMap(game.getSetStatus(2, 0, false), -1, -1, 0, true)) {
                            short nsize = dos.readShort();
                            for (j = 0; j < nsize; j++) {
                                // elementAt(j) assumes npcs was empty before this loop, so that
                                // index j is the object just added.
                                game.npcs.addElement(new XObj(game));
                                ((XObj) (game.npcs.elementAt(j))).loadGame(dos);
                                // A negative nDrawData means the object has no entry in nObjPos.
                                if (((XObj) (game.npcs.elementAt(j))).nDrawData >= 0) {
                                    ((XObj) (game.npcs.elementAt(j))).nDrawPos = disp.nObjPos[((XObj) (game.npcs.elementAt(j))).nDrawData];
                                }
                            }

                            game.player.nShortcut = new byte[6];
                            dos.read(game.player.nShortcut);
                            m = dos.readByte();
                            game.player.nFurnishment = new short[m][10];
                            for (int n = 0; n < game.player.nFurnishment.length; n++) {
                                game.player.nFurnishment[n] = (short[]) (game.disp.loadData(dos, 0, 2));
                            }
                            //装备武器与修改
                            disp.replaceUI(9, game.player.nFurnishment[0][0] - 1 + 9);//武器
                            // Equipment ids are turned into UI slots arithmetically: a weapon id w
                            // uses 8 + w, a leg id l uses 39 + (l - 32) / 4, and a head id h uses
                            // 63 + (h - 34) / 4. For example, leg id 36 gives 40 and head id 34
                            // gives 63.
                            disp.replaceUI(39, (game.player.nFurnishment[2][0] - 1 - 31) / 4 + 39);//legs 腿
                            disp.replaceUI(63, (game.player.nFurnishment[4][0] - 1 - 33) / 4 + 63);//head 头

                            short o = dos.readShort();
                            game.player.nGoods = new Vector(o);
                            short nTempAB[] = null;
                            for (int n = 0; n < o; n++) {
                                nTempAB = (short[]) (game.disp.loadData(dos, 0, 2));
                                game.player.nGoods.addElement(nTempAB);
                            }

                            // Rows are allocated four wide and then replaced by the arrays
                            // loadData returns, so their real width comes from the saved data.
                            game.player.nArrayGoods = new short[dos.readShort()][4];
                            for (int n = 0; n < game.player.nArrayGoods.length; n++) {
                                game.player.nArrayGoods[n] = (short[]) (game.disp.loadData(dos, 0, 2));
                            }

                            game.player.nGoodsOff = new short[dos.readShort()][4];
                            for (int n = 0; n < game.player.nGoodsOff.length; n++) {
                                game.player.nGoodsOff[n] = (short[]) (game.disp.loadData(dos, 0, 2));
                            }

                            game.player.nLevelExp = (int[]) (game.disp.loadData(dos, 0, 1));
                            game.player.nSkillValue = dos.readShort();
                            game.player.nStatusPoint = dos.readShort();
                            game.player.nAddStatusPoint = (short[]) (game.disp.loadData(dos, 0, 2));
                            m = dos.readByte();
                            game.nTitle = new byte[m][2];
                            for (int n = 0; n < game.nTitle.length; n++) {
                                dos.read(game.nTitle[n]);
                            }
                            game.nTitleLevel = new byte[8];
                            dos.read(game.nTitleLevel);
                            game.killEnemy = dos.readShort();
                            game.killOrc = dos.readShort();
                            game.killChuanShuo = dos.readShort();
                            game.killBandit = dos.readShort();
                            game.useItemTime = dos.readShort();
                            game.player.nGoodsTotal = dos.readShort();
                            game.player.nCurrentTotal = dos.readByte();
                            game.player.nMoney = dos.readInt();
                            game.player.nRoleType = dos.readByte();
                            game.TollGate = dos.readByte();
                            m = dos.readByte();
                            game.player.Village = new byte[m][4];
                            for (int n = 0; n < game.player.Village.length; n++) {
                                dos.read(game.player.Village[n]);
                            }
                            game.player.nLatestVillage = dos.readByte();

                            // nSoundIndex keeps the stored value, which is shifted up by one, and
                            // playSound gets it minus one.
                            disp.nSoundIndex = dos.readByte();
                            disp.nSoundCount = dos.readByte();
                            disp.playSound(disp.nSoundIndex - 1, disp.nSoundCount);

                            m = dos.readByte();
                            disp.nSMSData = new byte[m];
                            dos.read(disp.nSMSData);

                            // The status word is read here but applied only after the view and
                            // draw list are rebuilt.
                            int stu = dos.readInt();


                            short[] C_nTempShort = new short[2];
                            // The view is centred on the cell offset by nDirXY[nByteData[9]] from
                            // the player's cell (nByteData[0], nByteData[1]), which gridToPos
                            // converts to a position.
                            game.gridToPos(game.player.nByteData[0] + Games.nDirXY[game.player.nByteData[9]][0], game.player.nByteData[1] + Games.nDirXY[game.player.nByteData[9]][1], C_nTempShort);
                            game.nTurn = C_nTempShort[0];
                            game.nTurnY = C_nTempShort[1];
                            game.setCenter(game.nTurn, game.nTurnY, false, true);
                            // The draw list is rebuilt from scratch with the player first and then
                            // every loaded NPC.
                            game.drawObjs.removeAllElements();
                            game.insert(game.player);
                            for (int i = 0; i < game.npcs.size(); i++) {
                                game.insert((XObj) (game.npcs.elementAt(i)));
                            }

                            game.getSetStatus(0, stu, true);
                            // These three fields must stay last, matching the tail of saveGame.
                            disp.nSaveStatus = dos.readByte();
                            GamesData.FlyCrossMap = dos.readBoolean();
                            game.player.TryFlyTime = dos.readShort();

                            bOK = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // lastSaveID is set whenever a record was found, even when decoding it failed.
                    MainDisp.lastSaveID = iRec;
                    dos.close();
                    // Only the first non-null record is used.
                    break;
                }
            }
            rs1.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bOK;
    }
}

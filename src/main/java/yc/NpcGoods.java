/*
 * Draws and drives the player's equipment and bag screen: a stat panel, seven equipment-slot tabs,
 * a paged six-by-three goods grid, a description box for the focused item and a set of popups for
 * actions, details, gem inlay, enchanting and refining. drawUI paints everything from fields
 * inherited from GameUI (nGoodsType, nGoodsSel, nUIStatus, nUILayer, nSelDetailed, Button and the
 * Add* comparison deltas). doKey turns a key or a packed touch point into changes of those same
 * fields and calls the action methods. nUILayer 0 is the outer screen; in layer 1, nUIStatus picks
 * the tab row (0) or the grid (1), and nSelDetailed picks the open popup, with 0 meaning none. The
 * gem, enchant and refine methods write the change into the temporary goods rows and into the
 * player's goods vector, delete the used material, and then rebuild the temporary lists with
 * getSetTempGoods.
 */
package yc;

import sevn.android.api.lcdui.Graphics;

public class NpcGoods extends GameUI {

    /**
     * Index of the first visible line in the full-detail popup (nSelDetailed 2) and of the first
     * visible row in the material pickers (5 to 7). It is set back to 0 each time one of those
     * popups is opened.
     */
    int nOffset;
    /**
     * Pixel amount subtracted from the y of every description line, so the short description box
     * scrolls upward. drawUI advances it, and it is zeroed whenever the tab, the selection or the
     * layer changes.
     */
    short MoveStr = 0;
    /**
     * Frame counter that paces the scroll. The first nLineH frames are a pause, each of the next
     * nLineH frames moves MoveStr by one pixel, and then the counter restarts at 0.
     */
    short MoveTime = 0;
    /**
     * Description lines as wrapped by disp.splitString in the most recent drawUI. doKey reads its
     * length to bound scrolling in the detail popup, so the value always comes from the last frame
     * drawn.
     */
    String[] itemInfo = {""};

    /**
     * Refine success chance in percent, indexed by the item's current refine level 0 to 8. For
     * example, a +3 item succeeds when the roll is below 30. Level 9 has no entry, and doSelect
     * refuses to open refining at that level.
     */
    protected byte[] JingLianProbability = {
        100, 100, 100, 30, 30, 15, 5, 3, 1
    };

    /**
     * Takes the display from the game and sets the grid geometry: 6 columns, 3 rows and 20-pixel
     * cells. One page therefore holds 18 cells, and nGoodsTotal starts at 18 until doKey replaces
     * it with getTotalGoods.
     */
    public NpcGoods(Games g) {
        super(g);
        disp = g.disp;
        nByteDataWH[2] = 20;//物品框宽高
        nByteDataWH[1] = 3;//物品框格子行
        nByteDataWH[0] = 6;//物品框格子列

        nGoodsTotal = (short) (nByteDataWH[0] * nByteDataWH[1]);
    }

    /**
     * Paints the whole screen in a fixed order: frames and figure, stat panel, slot tabs, money,
     * goods grid with scroll bar, name and description of the focused item, at most one popup
     * chosen by nSelDetailed, and finally the back button, so it lies above everything else. Every
     * position comes from a numbered anchor returned by disp.Fin_getFrame. The ns argument is not
     * read.
     */
    @Override
    void drawUI(Graphics g, int ns) {
        int i;
        short[] np;
        short[] np2;
        short tpx, tpy;
        int dh;
        String[] name;
        int offx, offy;
        int total, iCol, iBase, id;
        int nLine;
        int drawGoodsTotle;
        int dbt;
        int addAbility;
        int pointerX = -1;
        int pointerY = -1;
        byte offY = 5;
        int ddx;
        //===================绘制框、人物等========================================================================
        drawRole(g, nDrawClass, 0);

        // Anchor 2 gives the top-left corner of the upper frame and anchor 3 gives its bottom. The
        // frame therefore spans the screen width minus an equal margin of tpx on each side.
        np = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 2);
        tpx = np[0];
        tpy = np[1];
        np2 = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 3);
        disp.drawFrame(g, tpx, tpy, MainDisp.decWidth - tpx * 2, np2[1] - tpy, 0xffe9bd,
                16, 16, 1, 5, 3);
        
        // The second frame follows the same pattern between anchors 4 and 5.
        np = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 4);
        tpx = np[0];
        tpy = np[1];
        np2 = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 5);
        disp.drawFrame(g, tpx, tpy, MainDisp.decWidth - tpx * 2, np2[1] - tpy, 0xffe9bd,
                16, 16, 1, 5, 3);
        
        // Places twelve fixed icons at anchors 20 to 31, all drawn with the same image arguments
        // (16, 12).
        for (i = 0; i < 12; i++) {
            np2 = disp.Fin_getFrame(null,
                    disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, i + 20);
            disp.drawUI(g, disp.uiSTRole, np2[0], np2[1], 16, 12, null);
        }
        
        // Anchors 6 and 7 bound the figure area. The x used for the figure is the midpoint between
        // them plus 4.
        np = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 6);
        tpx = np[0];
        tpy = np[1];
        np2 = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 7);

        // An extra effect is drawn under the figure only while slot 0 carries an enchant
        // (nFurnishment[0][4] above 0). The effect is the first nObjItem[1] entry whose speed
        // value holds 55 in bits 4 to 9 ((nSpeed >> 4) & 63). If no entry matches, nFuMoID stays 0
        // and the first entry is drawn.
        if (game.player.nFurnishment[0][4] > 0) {
            int nFuMoID = 0;

            for (i = 0; i < game.nObjItem[1].length; i++) {
                int idObj = game.nObjItem[1][i];
                int nSpeed = game.disp.nObjSpeed[idObj];
                if (((nSpeed >> 4) & 63) == 55) {
                    nFuMoID = i;
                    break;
                }
            }
            // The frame argument is nGameStatus[0] / 2, so the effect advances at half the rate of
            // that counter, the same rate as the figure drawn next.
            game.disp.drawFrame(g, game.disp.nObjPos[game.nObjItem[1][nFuMoID]][0], np2[0] - (np2[0] - tpx) / 2 + 4,
                    np2[1] - 10, game.nGameStatus[0] / 2, -1, game.nUiWorkClip);
        }

        disp.drawFrame(g, game.player.nDrawPos[0], np2[0] - (np2[0] - tpx) / 2 + 4,
                np2[1] - 10, game.nGameStatus[0] / 2, -1, game.nUiWorkClip);

        // While a grid item is focused, compareItem is called before the stat panel is drawn, but
        // only for types below 8. These are the types that checkButtonType offers the equip button
        // for.
        if (nUIStatus == 1 && nTempGoods != null && nGoodsSel < nTempGoods.length) {
            if (nTempGoods[nGoodsSel][3] < 8) {
                compareItem(nTempGoods[nGoodsSel]);
            }
        }

        //===================绘制左侧二级信息========================================================================
        np = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 22);
        disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 2, null);
        // Clamps nIntData[0] so it never exceeds nIntData[1]. setBaoShi can lower nIntData[1] when
        // a gem is swapped out.
        if (game.player.nIntData[0] > game.player.nIntData[1]) {
            game.player.nIntData[0] = game.player.nIntData[1];
        }

        // The shown value is nIntData[1] plus AddHp. Style 17 is used for a positive delta, style
        // 18 for a negative one and style 14 when there is no delta. Only a changed value gets the
        // '@' suffix. Every stat below repeats this three-way pattern.
        if (AddHp > 0) {
            game.disp.drawString(g, np[0] + 25, np[1] + 2,
                    (game.player.nIntData[1] + AddHp) + "@", false, null,
                    17, 5);
        } else if (AddHp < 0) {
            game.disp.drawString(g, np[0] + 25, np[1] + 2,
                    (game.player.nIntData[1] + AddHp) + "@", false, null,
                    18, 5);
        } else {
            game.disp.drawString(g, np[0] + 25, np[1] + 2,
                    "" + game.player.nIntData[1], false, null,
                    14, 5);
        }
        np = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 23);
        disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 3, null);
        // Applies the same clamp to nShortData[4] against nShortData[6]. setBaoShi moves
        // nShortData[6] by five times a gem value.
        if (game.player.nShortData[4] > game.player.nShortData[6]) {
            game.player.nShortData[4] = game.player.nShortData[6];
        }

        if (AddMp > 0) {
            game.disp.drawString(g, np[0] + 25, np[1] + 2,
                    (game.player.nShortData[6] + AddMp) + "@", false, null,
                    17, 5);
        } else if (AddMp < 0) {
            game.disp.drawString(g, np[0] + 25, np[1] + 2,
                    (game.player.nShortData[6] + AddMp) + "@", false, null,
                    18, 5);
        } else {
            game.disp.drawString(g, np[0] + 25, np[1] + 2,
                    "" + game.player.nShortData[6], false, null,
                    14, 5);
        }
        np = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 20);
        disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 8, null);
        // Attack is shown as nShortData[21] plus twice nShortData[7]. For example, 40 and 10 show
        // 60, and an AddAtk of 5 would show 65 in style 17.
        if (AddAtk > 0) {
            game.disp.drawString(g, np[0] + 25, np[1] + 2,
                    (game.player.nShortData[21] + (game.player.nShortData[7]) * 2 + AddAtk) + "@", false, null,
                    17, 5);

        } else if (AddAtk < 0) {
            game.disp.drawString(g, np[0] + 25, np[1] + 2,
                    (game.player.nShortData[21] + (game.player.nShortData[7]) * 2 + AddAtk) + "@", false, null,
                    18, 5);
        } else {
            game.disp.drawString(g, np[0] + 25, np[1] + 2,
                    "" + (game.player.nShortData[21] + (game.player.nShortData[7]) * 2), false, null,
                    14, 5);
        }

        np = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 21);
        disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 9, null);
        // Defence is the sum of nShortData[12], [8] and [9] plus AddDef, scaled by 5 percent per
        // level of nSkill[16][1] using integer division. For example, a sum of 30 at skill level 2
        // gives 30 * 110 / 100 = 33.
        if (AddDef > 0) {
            game.disp.drawString(g, np[0] + 25, np[1] + 2,
                    (((game.player.nShortData[12] + game.player.nShortData[8] + game.player.nShortData[9]) + AddDef) * (5 * game.player.nSkill[16][1] + 100) / 100) + "@", false, null,
                    17, 5);

        } else if (AddDef < 0) {
            game.disp.drawString(g, np[0] + 25, np[1] + 2,
                    (((game.player.nShortData[12] + game.player.nShortData[8] + game.player.nShortData[9]) + AddDef) * (5 * game.player.nSkill[16][1] + 100) / 100) + "@", false, null,
                    18, 5);
        } else {
            game.disp.drawString(g, np[0] + 25, np[1] + 2,
                    "" + ((game.player.nShortData[12] + game.player.nShortData[8] + game.player.nShortData[9])) * (5 * game.player.nSkill[16][1] + 100) / 100, false, null,
                    14, 5);
        }

        np = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 26);
        disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 11, null);
        int ac = 0;
        // ac is the enchant bonus. The enchant value nFurnishment[0][4] modulo 5 picks which stat
        // receives it, and residue 4 selects this stat. The bonus is (value / 5 + 1) * 5. For
        // example, value 9 gives 9 % 5 = 4 and a bonus of (1 + 1) * 5 = 10.
        if (game.player.nFurnishment[0][4] % 5 == 4 && game.player.nFurnishment[0][4] > 0) {
            ac = ((game.player.nFurnishment[0][4] / 5 + 1) * 5);
        }
        // With a delta, the total is cut to a short and drawn twice at the same spot. First comes
        // a placeholder in style 14 with one '$' per digit plus '%': three for 100 or more, two
        // for 10 or more, and one otherwise, including any negative total. Then the number
        // followed by '$@' is drawn in the delta's style.
        if (AddMiss > 0) {
            // Total = nEspecial[1] + nShortData[8] / 28 + AddMiss + ac + nSkill[7][1]. For
            // example, 5 + 56 / 28 + 3 + 0 + 1 = 11, which takes the two-character placeholder.
            short miss = (short) (game.player.nEspecial[1] + game.player.nShortData[8] / 28 + AddMiss + ac + game.player.nSkill[7][1]);
            if (miss / 100 > 0) {

                game.disp.drawString(g, np[0] + 25,
                        np[1] + 2, "$$$%", false, null, 14, 5);
            } else if ((miss / 10) > 0) {

                game.disp.drawString(g, np[0] + 25,
                        np[1] + 2, "$$%", false, null, 14, 5);
            } else {

                game.disp.drawString(g, np[0] + 25,
                        np[1] + 2, "$%", false, null, 14, 5);
            }
            game.disp.drawString(g, np[0] + 25,
                    np[1] + 2, "" + miss + "$@", false, null, 17, 5);
        } else if (AddMiss < 0) {
            short miss = (short) (game.player.nEspecial[1] + game.player.nShortData[8] / 28 + AddMiss + ac + game.player.nSkill[7][1]);
            if (miss / 100 > 0) {
                game.disp.drawString(g, np[0] + 25,
                        np[1] + 2, "$$$%", false, null, 14, 5);
            } else if ((miss / 10) > 0) {
                game.disp.drawString(g, np[0] + 25,
                        np[1] + 2, "$$%", false, null, 14, 5);
            } else {

                game.disp.drawString(g, np[0] + 25,
                        np[1] + 2, "$%", false, null, 14, 5);
            }
            game.disp.drawString(g, np[0] + 25,
                    np[1] + 2, "" + miss + "$@", false, null, 18, 5);
        } else {

            // Without a delta, the same sum minus AddMiss is drawn once with a plain '%' suffix
            // and no placeholder.
            game.disp.drawString(g, np[0] + 25,
                    np[1] + 2, (game.player.nEspecial[1] + ac + game.player.nShortData[8] / 28 + game.player.nSkill[7][1]) + "%", false, null, 14, 5);
        }

        np = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 25);
        disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 16, null);

        // A fixed base of 85 plus nSkill[24][1]. This stat never uses a delta or a placeholder.
        game.disp.drawString(g, np[0] + 25, np[1] + 2,
                (85 + game.player.nSkill[24][1]) + "%", false, null, 14, 5);

        np = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 24);
        disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 10, null);

        ac = 0;
        // Residue 3 of the enchant value gives this stat the bonus. For example, value 13 gives
        // (13 / 5 + 1) * 5 = 15.
        if (game.player.nFurnishment[0][4] % 5 == 3 && game.player.nFurnishment[0][4] > 0) {
            ac = ((game.player.nFurnishment[0][4] / 5 + 1) * 5);
        }
        if (AddCri > 0) {
            // Total = Critical + nShortData[8] / 28 + (nShortData[24] + extra) / 14 + nEspecial[0]
            // + ac + AddCri + nSkill[6][1]. extra is nSkill[26][1] * 10 only while addIntTime is
            // above 0, otherwise 0. For example, nShortData[24] of 20 with skill 26 at level 1
            // active adds (20 + 10) / 14 = 2.
            int cric = game.player.Critical + game.player.nShortData[8] / 28;
            short cri = (short) (cric + ((game.player.nShortData[24] + (game.player.addIntTime > 0 ? game.player.nSkill[26][1] * 10 : 0)) / 14) + game.player.nEspecial[0] + ac + AddCri + game.player.nSkill[6][1]);
            if (cri / 100 > 0) {
                game.disp.drawString(g, np[0] + 25, np[1] + 2, "$$$%", false, null, 14, 5);
            } else if ((cri / 10) > 0) {
                game.disp.drawString(g, np[0] + 25, np[1] + 2,
                        "$$%", false, null, 14, 5);
            } else {
                game.disp.drawString(g, np[0] + 25, np[1] + 2,
                        "$%", false, null, 14, 5);
            }
            game.disp.drawString(g, np[0] + 25, np[1] + 2, "" + cri + "$@", false, null, 17, 5);
        } else if (AddCri < 0) {
            int cric = game.player.Critical + game.player.nShortData[8] / 28;
            short cri = (short) (cric + ((game.player.nShortData[24] + (game.player.addIntTime > 0 ? game.player.nSkill[26][1] * 10 : 0)) / 14) + game.player.nEspecial[0] + ac + AddCri + game.player.nSkill[6][1]);

            if (cri / 100 > 0) {
                game.disp.drawString(g, np[0] + 25, np[1] + 2, "$$$%", false, null, 14, 5);
            } else if ((cri / 10) > 0) {
                game.disp.drawString(g, np[0] + 25, np[1] + 2,
                        "$$%", false, null, 14, 5);
            } else {
                game.disp.drawString(g, np[0] + 25, np[1] + 2,
                        "$%", false, null, 14, 5);
            }
            game.disp.drawString(g, np[0] + 25, np[1] + 2, "" + cri + "$@", false, null, 18, 5);

        } else {
            game.disp.drawString(g, np[0] + 25, np[1] + 2,
                    "" + ((game.player.Critical + game.player.nShortData[8] / 28) + ((game.player.nShortData[24] + (game.player.addIntTime > 0 ? game.player.nSkill[26][1] * 10 : 0)) / 14) + game.player.nEspecial[0] + ac + game.player.nSkill[6][1]) + "%", false, null, 14, 5);
        }

        np = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 28);
        disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 15, null);
        ac = 0;
        // Residue 1 of the enchant value selects this stat. The total also adds three times
        // nSkill[24][1], the same skill level that raises the fixed 85 figure above.
        if (game.player.nFurnishment[0][4] % 5 == 1 && game.player.nFurnishment[0][4] > 0) {
            ac = ((game.player.nFurnishment[0][4] / 5 + 1) * 5);
        }
        if (AddPojia > 0) {
            short pojia = (short) (game.player.nEspecial[4] + AddPojia + ac + game.player.nSkill[24][1] * 3);
            if (pojia / 100 > 0) {
                game.disp.drawString(g, np[0] + 25,
                        np[1] + 2, "$$$%", false, null, 14, 5);
            } else if ((pojia / 10) > 0) {
                game.disp.drawString(g, np[0] + 25,
                        np[1] + 2, "$$%", false, null, 14, 5);
            } else {

                game.disp.drawString(g, np[0] + 25,
                        np[1] + 2, "$%", false, null, 14, 5);
            }
            game.disp.drawString(g, np[0] + 25,
                    np[1] + 2, "" + pojia + "$@", false, null, 17, 5);
        } else if (AddPojia < 0) {
            short pojia = (short) (game.player.nEspecial[4] + AddPojia + ac + game.player.nSkill[24][1] * 3);
            if (pojia / 100 > 0) {
                game.disp.drawString(g, np[0] + 25,
                        np[1] + 2, "$$$%", false, null, 14, 5);
            } else if ((pojia / 10) > 0) {
                game.disp.drawString(g, np[0] + 25,
                        np[1] + 2, "$$%", false, null, 14, 5);
            } else {
                game.disp.drawString(g, np[0] + 25,
                        np[1] + 2, "$%", false, null, 14, 5);
            }

            game.disp.drawString(g, np[0] + 25,
                    np[1] + 2, "" + pojia + "$@", false, null, 18, 5);

        } else {
            game.disp.drawString(g, np[0] + 25,
                    np[1] + 2, game.player.nEspecial[4] + ac + game.player.nSkill[24][1] * 3 + "%", false, null, 14, 5);
        }

        np = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 29);
        disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 17, null);
        if (AddStun > 0) {
            // No enchant bonus applies to this stat. The total is nEspecial[2] + AddStun +
            // nSkill[17][1].
            short stun = (short) (game.player.nEspecial[2] + AddStun + game.player.nSkill[17][1]);
            if (stun / 100 > 0) {
                game.disp.drawString(g, np[0] + 25,
                        np[1] + 2, "$$$%", false, null, 14, 5);
            } else if ((stun / 10) > 0) {
                game.disp.drawString(g, np[0] + 25,
                        np[1] + 2, "$$%", false, null, 14, 5);
            } else {

                game.disp.drawString(g, np[0] + 25,
                        np[1] + 2, "$%", false, null, 14, 5);
            }
            game.disp.drawString(g, np[0] + 25,
                    np[1] + 2, "" + stun + "$@", false, null, 17, 5);
        } else if (AddStun < 0) {
            short stun = (short) (game.player.nEspecial[2] + AddStun + game.player.nSkill[17][1]);
            if (stun / 100 > 0) {
                game.disp.drawString(g, np[0] + 25,
                        np[1] + 2, "$$$%", false, null, 14, 5);
            } else if ((stun / 10) > 0) {
                game.disp.drawString(g, np[0] + 25,
                        np[1] + 2, "$$%", false, null, 14, 5);
            } else {
                game.disp.drawString(g, np[0] + 25,
                        np[1] + 2, "$%", false, null, 14, 5);
            }
            game.disp.drawString(g, np[0] + 25,
                    np[1] + 2, "" + stun + "$@", false, null, 18, 5);

        } else {
            game.disp.drawString(g, np[0] + 25,
                    np[1] + 2, (game.player.nEspecial[2] + game.player.nSkill[17][1]) + "%", false, null, 14, 5);
        }

        np = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 30);
        disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 18, null);
        ac = 0;
        // Residue 2 of the enchant value selects this stat. The total is nEspecial[3] + AddFreeze
        // + ac + nSkill[25][1].
        if (game.player.nFurnishment[0][4] % 5 == 2 && game.player.nFurnishment[0][4] > 0) {
            ac = ((game.player.nFurnishment[0][4] / 5 + 1) * 5);
        }
        if (AddFreeze > 0) {
            short freeze = (short) (game.player.nEspecial[3] + AddFreeze + ac + game.player.nSkill[25][1]);
            if (freeze / 100 > 0) {
                game.disp.drawString(g, np[0] + 25,
                        np[1] + 2, "$$$%", false, null, 14, 5);
            } else if ((freeze / 10) > 0) {
                game.disp.drawString(g, np[0] + 25,
                        np[1] + 2, "$$%", false, null, 14, 5);
            } else {
                game.disp.drawString(g, np[0] + 25,
                        np[1] + 2, "$%", false, null, 14, 5);
            }
            game.disp.drawString(g, np[0] + 25,
                    np[1] + 2, "" + freeze + "$@", false, null, 17, 5);
        } else if (AddFreeze < 0) {
            short freeze = (short) (game.player.nEspecial[3] + AddFreeze + ac + game.player.nSkill[25][1]);
            if (freeze / 100 > 0) {
                game.disp.drawString(g, np[0] + 25,
                        np[1] + 2, "$$$%", false, null, 14, 5);
            } else if ((freeze / 10) > 0) {
                game.disp.drawString(g, np[0] + 25,
                        np[1] + 2, "$$%", false, null, 14, 5);
            } else {
                game.disp.drawString(g, np[0] + 25,
                        np[1] + 2, "$%", false, null, 14, 5);
            }
            game.disp.drawString(g, np[0] + 25,
                    np[1] + 2, "" + freeze + "$@", false, null, 18, 5);

        } else {
            game.disp.drawString(g, np[0] + 25,
                    np[1] + 2, game.player.nEspecial[3] + ac + game.player.nSkill[25][1] + "%", false, null, 14, 5);
        }


        np = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 27);
        disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 24, null);
        ac = 0;
        // Residue 0 selects this stat. Here the bonus is (value / 5) * 5 without the +1, which for
        // a multiple of 5 is the value itself; for example, 10 gives 10. The value-above-0 test in
        // each of these checks keeps an empty enchant (0 % 5 == 0) from matching.
        if (game.player.nFurnishment[0][4] % 5 == 0 && game.player.nFurnishment[0][4] > 0) {
            ac = ((game.player.nFurnishment[0][4] / 5) * 5);
        }
        if (AddDot > 0) {
            // The total is nEspecial[5] + AddDot + ac, plus nSkill[26][1] * 5 while addIntTime is
            // above 0. It is summed as an int and then cut to a short.
            int temp = (game.player.nEspecial[5] + AddDot + ac + (game.player.addIntTime > 0 ? game.player.nSkill[26][1] * 5 : 0));
            short dot = (short) temp;
            if (dot / 100 > 0) {
                game.disp.drawString(g, np[0] + 25,
                        np[1] + 2, "$$$%", false, null, 14, 5);
            } else if ((dot / 10) > 0) {
                game.disp.drawString(g, np[0] + 25,
                        np[1] + 2, "$$%", false, null, 14, 5);
            } else {
                game.disp.drawString(g, np[0] + 25,
                        np[1] + 2, "$%", false, null, 14, 5);
            }
            game.disp.drawString(g, np[0] + 25,
                    np[1] + 2, "" + dot + "$@", false, null, 17, 5);
        } else if (AddDot < 0) {
            short dot = (short) (game.player.nEspecial[5] + AddDot + ac + (game.player.addIntTime > 0 ? game.player.nSkill[26][1] * 5 : 0));
            if (dot / 100 > 0) {
                game.disp.drawString(g, np[0] + 25,
                        np[1] + 2, "$$$%", false, null, 14, 5);
            } else if ((dot / 10) > 0) {
                game.disp.drawString(g, np[0] + 25,
                        np[1] + 2, "$$%", false, null, 14, 5);
            } else {
                game.disp.drawString(g, np[0] + 25,
                        np[1] + 2, "$%", false, null, 14, 5);
            }
            game.disp.drawString(g, np[0] + 25,
                    np[1] + 2, "" + dot + "$@", false, null, 18, 5);
        } else {
            game.disp.drawString(g, np[0] + 25,
                    np[1] + 2, (game.player.nEspecial[5] + ac + (game.player.addIntTime > 0 ? game.player.nSkill[26][1] * 5 : 0)) + "%", false, null, 14, 5);
        }

        //绘制背包
        for (i = 0; i < 7; i++) {
            // The seven slot tabs sit at anchors 8 to 14. The tab equal to nGoodsType records its
            // position for the tab cursor drawn after the loop.
            np = disp.Fin_getFrame(null,
                    disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, i + 8);
            disp.drawUI(g, disp.uiMenu, np[0], np[1], 4, 4, null);

            if (i == nGoodsType) {
                pointerX = np[0];
                pointerY = np[1];
            }

            // nShortData[i + 15] holds the slot's data row plus one, so 0 means an empty slot and
            // no icon is drawn. Tab 6 skips this test and always shows icon 7. Tab 0 uses icon 0
            // instead of 1 when nFurnishment[0][3] is 1.
            if (game.player.nShortData[i + 15] > 0 && i != 6) {
                if (i == 0 && game.player.nFurnishment[0][3] == 1) {
                    disp.drawUI(g, disp.uiSTRole, np[0] - 7, np[1] - 7, 9, i + 0, null);
                } else {
                    disp.drawUI(g, disp.uiSTRole, np[0] - 7, np[1] - 7, 9, i + 1, null);
                }
            }

            if (i == 6)
            {
                disp.drawUI(g, disp.uiSTRole, np[0] - 7, np[1] - 7, 9, 7, null);
            }

        }
        //绘制背包选择光标
        if (pointerX != -1 && pointerY != -1
                && nUIStatus == 0 && nUILayer == 1) {
            // ddx alternates between 0 and 1 every four steps of nGameStatus[0], switching the
            // cursor between images 11 and 12 so it blinks. This cursor appears only in layer 1
            // while the tab row is focused (nUIStatus 0).
            ddx = (game.nGameStatus[0]) / 4 % 2;
            disp.drawUI(g, disp.uiMenu, pointerX, pointerY, ddx + 11, -1, null);
        }

        //绘制背包货币
        np = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 15);
        disp.drawUI(g, disp.uiSTRole, np[0], np[1], 21, 0, null);
        disp.drawUI(g, disp.uiSTRole, np[0], np[1], 21, 1, null);
        game.disp.drawString(g, np[0] + 18, np[1] + 5, "" + game.player.nMoney, false, null, 14, 4);
        //绘制物品框

        np = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 18);
        // Anchors 18 and 19 give the top-left and bottom-right corners of the grid area.
        tpx = np[0];
        tpy = np[1];
        np = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 19);
        dh = nByteDataWH[2];//物品框宽高
        iCol = nByteDataWH[0];//物品框格子列
        // offx and offy centre the grid in that area. The cells span (count - 1) * dh plus one
        // 16-pixel cell image, and offx is moved a further 2 pixels left. For example, a
        // 140-pixel-wide area gives (140 - 100 - 16) / 2 - 2 = 10.
        offx = (np[0] - tpx - (iCol - 1) * (dh) - 16) / 2 - 2;
        offy = (np[1] - tpy - (nByteDataWH[1] - 1) * (dh) - 16) / 2;
        // Computes the row count rounded up. (remainder + iCol - 1) / iCol is 1 for any remainder
        // from 1 to 5 and 0 for remainder 0. For example, 20 goods give 3 + 1 = 4 rows, and 18
        // goods give 3.
        total = nGoodsTotal / iCol + ((nGoodsTotal % iCol + (iCol - 1)) / iCol);//总行

        nLine = total;

        // Only nByteDataWH[1] rows fit on screen, so nLine is capped there and the remaining rows
        // go on later pages.
        if (nLine > nByteDataWH[1]) {
            nLine = nByteDataWH[1];
        }

        // iBase is the first id on the page that holds nGoodsSel, rounded down to a whole number
        // of pages. With 18 cells a page, selection 25 gives 25 / 18 * 18 = 18, so ids 18 to 35
        // are drawn.
        iBase = (nGoodsSel / (nLine * iCol) * (nLine * iCol));
        int by = (tpy + offy) + 0;
        id = 0;
        for (i = 0; i < nLine; i++) {
            int bx = 0;
            for (int j = 0; j < iCol; j++) {
                id = i * iCol + j + iBase;
                int pex = bx * (dh) + tpx + offx;
                int pey = by + 0;
                // Cells at or past nGoodsTotal are not drawn. The same test after the inner loop
                // also ends the row loop, so a partial last page stops at its last cell.
                if (id >= nGoodsTotal) {
                    break;
                }

                disp.drawUI(g, disp.uiMenu, pex + 8, pey + 8, 4, 4, null);

                // A cell shows an item only if nTempGoods has a row for that id. Field 3 selects
                // icon type - 1, and field 2 is drawn as the count. A count of 10 or more is moved
                // 5 pixels left to fit two digits.
                if (nTempGoods != null && id < nTempGoods.length) {
                    disp.drawUI(g, disp.uiSTRole, pex + 1, pey + 1,
                            9, nTempGoods[id][3] - 1, null);
                    if (nTempGoods[id][2] > 9) {
                        game.disp.drawString(g, pex + 6, pey + 7,
                                "" + nTempGoods[id][2], false, null, 6, 5);
                    } else {
                        game.disp.drawString(g, pex + 11, pey + 7,
                                "" + nTempGoods[id][2], false, null, 6, 5);
                    }
                }

                // Stores the centre of the selected cell in pointerX and pointerY, reusing the
                // variables from the tab row. The grid cursor below is drawn only when nUIStatus
                // is 1.
                if (id == nGoodsSel) {
                    pointerX = pex + 8;
                    pointerY = pey + 8;
                }

                bx++;
            }
            if (id >= nGoodsTotal) {
                break;
            }
            by += dh;
        }
        //绘制物品选择光标
        if (pointerX != -1 && pointerY != -1
                && nUIStatus == 1 && nUILayer == 1) {
            ddx = (game.nGameStatus[0]) / 4 % 2;
            disp.drawUI(g, disp.uiMenu, pointerX, pointerY, ddx + 11, -1, null);
        }
        //绘制滚动条
        drawGoodsTotle = nGoodsTotal;
        // The scroll bar appears only when there is more than one page of goods. drawLayer is the
        // number of full pages. The thumb offset dbt is 0 on the first page, 11 on page drawLayer
        // - 1, and steps of 11 / (drawLayer - 1) in between. For example, 5 pages give steps of 2,
        // so page 2 sits at 4.
        if (drawGoodsTotle > nByteDataWH[0] * nByteDataWH[1]) {
            int drawLayer = drawGoodsTotle / (nByteDataWH[0] * nByteDataWH[1]);
            if (iBase / (nLine * iCol) == 0) {
                dbt = 0;
            } else if (iBase / (nLine * iCol) == drawLayer - 1) {
                dbt = 11;
            } else {
                dbt = (11 / (drawLayer - 1)) * (iBase / (nLine * iCol));
            }
            disp.drawUI(g, disp.uiSTStatus, np[0] - 8, np[1] - 28, 11, 0, null);
            disp.drawUI(g, disp.uiSTStatus, np[0] - 7, np[1] - 28 + dbt, 11, 1, null);
        }
        //绘制翻页光标
        disp.drawUI(g, disp.uiMenu, np[0] - 3, np[1] - 33, 4, 2, null);
        // Draws the up and down page arrows. doKey maps taps on these two spots to KEY_NUM2 and
        // KEY_NUM8.
        disp.drawUI(g, disp.uiMenu, np[0] - 3, np[1] - 4, 4, 3, null);

        //绘制装备信息
        np = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 16);
        // Anchors 16 and 17 bound the description box.
        tpx = np[0];
        tpy = np[1];
        np = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 17);

        // The name and colour follow the focus: the slot tab when nUIStatus is 0, the grid cell
        // when it is 1.
        String itemName = getItemName(nUIStatus == 1 ? nGoodsSel : nGoodsType);
        int color = 0;
        String TempStr;
        if (nUIStatus == 0) {
            // The colour grade comes from column 15 of nFurnishmentData. Grid rows of type 8 or
            // more are looked up at field 0 plus nGoodsOffset2, and rows of type 13 or more are
            // skipped, so their grade stays 0.
            if (game.player.nShortData[nGoodsType + 15] > 0 && nGoodsType != 6) {
                color = disp.vecGetSetData(disp.nFurnishmentData,
                        game.player.nShortData[nGoodsType + 15] - 1, 15, 0, null, false);
            }
        } else if (nUIStatus == 1 && nTempGoods != null && nGoodsSel < nTempGoods.length) {
            if (nTempGoods[nGoodsSel][3] < 13) {
                color = disp.vecGetSetData(disp.nFurnishmentData,
                        nTempGoods[nGoodsSel][3] < 8 ? (int) nTempGoods[nGoodsSel][0] : nTempGoods[nGoodsSel][0] + game.player.nGoodsOffset2, 15, 0, null, false);
            }
        }
        // Grades 0 and 1 draw in black, and grades 2 to 6 each have their own colour. Any other
        // grade leaves whatever colour was last set on g.
        switch (color) {
            case 0:
            case 1:
                g.setColor(0x000000);
                break;
            case 2:
                g.setColor(0x06C919);
                break;
            case 3:
                g.setColor(0x56AAFF);
                break;
            case 4:
                g.setColor(0xC100D8);
                break;
            case 5:
                g.setColor(0xF95217);
                break;
            case 6:
                g.setColor(0xff0000);
                break;
            default:
                break;
        }
        // The name and description are drawn only in layer 1. The description is drawn only when
        // the focused tab or cell actually holds an item.
        if (nUILayer == 1) {
            g.drawString(itemName, MainDisp.decWidth / 2, tpy + 2 + 0, Graphics.TOP | Graphics.HCENTER);
            if (nUIStatus == 0 && game.player.nShortData[nGoodsType + 15] > 0 && nGoodsType != 6
                    || nUIStatus == 1 && nTempGoods != null && nGoodsSel < nTempGoods.length) {
                // TempStr collects the lines appended to the description: the enchant, one line
                // per gem hole, and the refine bonus.
                TempStr = "";

                // The enchant line appears for tab 0 or for grid items of type 1 or 2. An enchant
                // value above 0 is looked up in column 13 at the value plus nFMOffset - 1;
                // otherwise '无' is shown.
                if (nUIStatus == 0 && nGoodsType == 0
                        || nUIStatus == 1 && (nTempGoods[nGoodsSel][3] == 1 || nTempGoods[nGoodsSel][3] == 2)) {
                    String[] temp1 = {""};
                    if ((nUIStatus == 0 ? game.player.nFurnishment[0][4] : nTempGoods[nGoodsSel][4]) > 0) {
                        disp.vecGetSetData(disp.nFurnishmentData,
                                (nUIStatus == 0 ? game.player.nFurnishment[0][4] : nTempGoods[nGoodsSel][4]) + game.player.nFMOffset - 1, 13, 0, temp1, false);
                    } else {
                        temp1[0] = "无";
                    }
                    TempStr += "\n" + "附魔：" + temp1[0];
                }

                // checkHole gets the hole count from the item's data row: field 0 of the grid row,
                // or the slot's nShortData value minus one. Holes are listed for any equipped item
                // but only for grid items below type 8. A hole value above 0 is a gem, looked up
                // at the value plus nBaoshiOffset - 1.
                byte HoleNum = checkHole(nUIStatus == 1 ? nTempGoods[nGoodsSel][0] : game.player.nShortData[nGoodsType + 15] - 1);
                if (HoleNum > 0 && nUIStatus == 0 || HoleNum > 0 && nUIStatus == 1 && nTempGoods[nGoodsSel][3] < 8) {
                    for (i = 0; i < HoleNum; i++) {
                        String[] temp1 = {""};
                        if ((nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][i + 5] : nTempGoods[nGoodsSel][i + 5]) > 0) {
                            disp.vecGetSetData(disp.nFurnishmentData,
                                    (nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][i + 5] : nTempGoods[nGoodsSel][i + 5]) + game.player.nBaoshiOffset - 1, 13, 0, temp1, false);
                        } else {
                            temp1[0] = "无";
                        }
                        TempStr += "\n" + "孔" + (i + 1) + "：" + temp1[0];
                    }
                }
                // The refine line appears when field 8 is above 0. Its bonus is column 15 of the
                // item's row times game.CountAdd(field 8). For tab 0, or grid types below 3, the
                // bonus is tripled and labelled as attack; otherwise it is labelled as defence.
                if (nUIStatus == 0 && game.player.nFurnishment[nGoodsType][8] > 0
                        || nUIStatus == 1 && nTempGoods[nGoodsSel][8] > 0) {
                    TempStr += "\n" + "精炼:+";
                    if (nUIStatus == 0) {
                        addAbility = disp.vecGetSetData(disp.nFurnishmentData, game.player.nShortData[nGoodsType + 15] - 1, 15, 0, null, false) * game.CountAdd(game.player.nFurnishment[nGoodsType][8]);
                        TempStr += (nGoodsType == 0 ? (addAbility * 3) : addAbility) + (nGoodsType == 0 ? "攻击" : "防御");
                    } else {
                        addAbility = disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[nGoodsSel][0], 15, 0, null, false) * game.CountAdd(nTempGoods[nGoodsSel][8]);
                        TempStr += (nTempGoods[nGoodsSel][3] < 3 ? (addAbility * 3) : addAbility) + (nTempGoods[nGoodsSel][3] < 3 ? "攻击" : "防御");
                    }
                }

                //浏览装备说明部分    
                itemInfo = disp.splitString(getItemInfo(nUIStatus == 1 ? nGoodsSel : nGoodsType) + TempStr, np[0] - tpx + 0, false, 0, true);
                // Clips drawing to the lower half of the description box so scrolled lines are
                // hidden outside it. The clip is widened back to the full screen before any popup
                // is drawn.
                g.setClip(MainDisp.decWidth / 2 - (np[0] - tpx) / 2 + 0, (np[1] - tpy) / 2 + tpy + 1,
                        np[0] - tpx + 0, (np[1] - tpy) / 2 - 2);
                // nLines is the box height in pixels and serves only as a loop bound. The loop
                // actually stops at the end of itemInfo.
                int nLines = np[1] - tpy;//物品描述的高度
                // Centres one line height inside the visible half, plus 2 pixels. Each further
                // line sits nLineH lower, and all lines are lifted by MoveStr.
                int by2 = ((np[1] - tpy) / 2 - disp.nLineH) / 2 + 2;
                for (i = 0; i < nLines; i++) {
                    if (i >= itemInfo.length) {
                        break;
                    }
                    MainDisp.drawDString(itemInfo[i], (MainDisp.decWidth / 2 - (np[0] - tpx) / 2 + 0 + 1),
                            (np[1] + tpy) / 2 + by2 - MoveStr,
                            g, 0x5A362C, 0xD09568, 20);
                    by2 += disp.nLineH;
                }

                // 描述超过一行时自动向上滚动
                if (itemInfo.length > 1 && nSelDetailed == 0) {
                    MoveTime++;
                    if (MoveTime > disp.nLineH) {
                        if (MoveTime <= disp.nLineH * 2) {
                            MoveStr++;
                        } else {
                            MoveTime = 0;
                        }
                    }

                    // Once the text has scrolled past its last line, (lines - 1) * nLineH pixels,
                    // both counters reset and the text jumps back to the top. For example, 3 lines
                    // of 16 pixels restart once MoveStr reaches 33.
                    if (MoveStr > (itemInfo.length - 1) * disp.nLineH) {
                        MoveTime = 0;
                        MoveStr = 0;
                    }
                }
            }
        }
        //绘制描述框
        {
            g.setClip(0, 0, MainDisp.decWidth, MainDisp.decHeight);
            if (nSelDetailed == 1) //选择详情
            {
                // Action menu with one row per Button entry, 24 pixels apart. The box is
                // (Button.length + 1) * 24 high, leaving one extra row for the button bar; for
                // example, 4 actions give 120 pixels.
                byte lineH = 24;

                int wy = ((Button.length + 1) * lineH);
                short nWidth = 72;

                disp.drawFrame(g, MainDisp.decWidth / 2 - nWidth / 2 - 5, MainDisp.decHeight / 2 - wy / 2, nWidth + 10, wy, 0xe7dfb5,
                        12, 12, 1, 5, 1);
                drawButton(g, MainDisp.decWidth / 2 - nWidth / 2, MainDisp.decHeight / 2 + wy / 2, 3);

                // Stores the menu geometry in disp's Rect fields on every frame the menu is drawn.
                // RectY2 lies 48 pixels below RectY.
                disp.RectX = MainDisp.decWidth / 2 - nWidth / 2;
                disp.RectY = MainDisp.decHeight / 2 - wy / 2 + offY;
                disp.RectY2 = MainDisp.decHeight / 2 - wy / 2 + 48 + offY;
                disp.RectW = nWidth;
                disp.RectH = 20;
                for (i = 0; i < Button.length; i++) {

                    // Button[i] is an action id and is used directly as the image index of that
                    // row's label.
                    disp.drawUI(g, disp.uiSTRole, MainDisp.decWidth / 2, MainDisp.decHeight / 2 - wy / 2 + offY + 3 + i * lineH, 22, Button[i], null);

                    if (i == nGoodsSelY) {
                        // The row cursor wobbles diagonally: ddx cycles through 1, 2 and 3,
                        // changing every two steps of nGameStatus[0].
                        ddx = ((game.nGameStatus[0]) / 2 % 3) + 1;
                        disp.drawUI(g, disp.uiSTRole, (MainDisp.decWidth / 2 + 6) + ddx, (MainDisp.decHeight / 2 - wy / 2 + offY + i * lineH) + ddx + 10, 5, 2, null);

                    }
                }

            }
            if (nSelDetailed == 2) //装备详情
            {
                // Full details: the name, the description and the same appended lines as the
                // description box. The text is wrapped to 10 pixels less than the 152-pixel width
                // and shown from line nOffset.
                int wy = 144;
                short nWidth = 152;

                disp.drawFrame(g, MainDisp.decWidth / 2 - nWidth / 2 - 5, MainDisp.decHeight / 2 - 72, nWidth + 10, wy, 0xe7dfb5,
                        12, 12, 1, 5, 1);

                TempStr = "";
                if (nUIStatus == 0 && nGoodsType == 0
                        || nUIStatus == 1 && (nTempGoods[nGoodsSel][3] == 1 || nTempGoods[nGoodsSel][3] == 2)) {
                    String[] temp1 = {""};
                    if ((nUIStatus == 0 ? game.player.nFurnishment[0][4] : nTempGoods[nGoodsSel][4]) > 0) {
                        disp.vecGetSetData(disp.nFurnishmentData,
                                (nUIStatus == 0 ? game.player.nFurnishment[0][4] : nTempGoods[nGoodsSel][4]) + game.player.nFMOffset - 1, 13, 0, temp1, false);
                    } else {
                        temp1[0] = "无";
                    }
                    TempStr += "\n" + "附魔：" + temp1[0];
                }
                byte HoleNum = checkHole(nUIStatus == 1 ? (int) nTempGoods[nGoodsSel][0] : (game.player.nShortData[nGoodsType + 15] - 1));
                if (HoleNum > 0 && nUIStatus == 0 || HoleNum > 0 && nUIStatus == 1 && nTempGoods[nGoodsSel][3] < 8) {
                    for (i = 0; i < HoleNum; i++) {
                        String[] temp1 = {""};
                        if ((nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][i + 5] : nTempGoods[nGoodsSel][i + 5]) > 0) {
                            disp.vecGetSetData(disp.nFurnishmentData,
                                    (nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][i + 5] : nTempGoods[nGoodsSel][i + 5]) + game.player.nBaoshiOffset - 1, 13, 0, temp1, false);
                        } else {
                            temp1[0] = "无";
                        }
                        TempStr += "\n" + "孔" + (i + 1) + "：" + temp1[0];
                    }
                }
                if (nUIStatus == 0 && game.player.nFurnishment[nGoodsType][8] > 0
                        || nUIStatus == 1 && nTempGoods[nGoodsSel][8] > 0) {
                    TempStr += "\n" + "精炼:+";
                    if (nUIStatus == 0) {
                        addAbility = disp.vecGetSetData(disp.nFurnishmentData, game.player.nShortData[nGoodsType + 15] - 1, 15, 0, null, false) * game.CountAdd(game.player.nFurnishment[nGoodsType][8]);
                        TempStr += (nGoodsType == 0 ? (addAbility * 3) : addAbility) + (nGoodsType == 0 ? "攻击" : "防御");
                    } else {
                        addAbility = disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[nGoodsSel][0], 15, 0, null, false) * game.CountAdd(nTempGoods[nGoodsSel][8]);
                        TempStr += (nTempGoods[nGoodsSel][3] < 3 ? (addAbility * 3) : addAbility) + (nTempGoods[nGoodsSel][3] < 3 ? "攻击" : "防御");
                    }
                }

                itemInfo = disp.splitString(getItemName(nUIStatus == 1 ? nGoodsSel : nGoodsType) + "：" + "\n" + getItemInfo(nUIStatus == 1 ? nGoodsSel : nGoodsType) + TempStr, nWidth - 10, false, 0, true);

                Dialog.getInstance(game).drawMessage(g, MainDisp.decWidth / 2 - nWidth / 2 + 5,
                        MainDisp.decHeight / 2 - 72 + offY, nWidth + 10, 124, itemInfo, nOffset, null, 0x5A362C, 0xD09568, false);
                // Line is the number of text lines that fit in 134 pixels; for example, nLineH 16
                // gives 8. The up arrow shows once the view is scrolled down, and the down arrow
                // shows while lines remain below.
                int Line = 134 / disp.nLineH;
                if (nOffset > 0) {
                    disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2 - 10,
                            MainDisp.decHeight / 2 + 72 - 15, 4, 2, null);
                }
                if (nOffset + Line < itemInfo.length) {
                    disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2 + 2,
                            MainDisp.decHeight / 2 + 72 - 15, 4, 3, null);
                }
                drawButton(g, MainDisp.decWidth / 2 - nWidth / 2, MainDisp.decHeight / 2 + 72, 2);
            }

            if (nSelDetailed == 3) //宝石镶嵌详情
            {
                // Gem inlay view with one row per hole from checkHole, 24 pixels apart. Each row
                // shows the gem name from column 0, or '无' if the hole is empty. When the hole at
                // nGoodsSelX is filled, its gem's column-13 text is shown near the bottom.
                short px, py;
                int wy = 120;
                byte HoleNum = checkHole(nUIStatus == 1 ? (int) nTempGoods[nGoodsSel][0] : (game.player.nShortData[nGoodsType + 15] - 1));
                short nWidth = 144;
                disp.drawFrame(g, MainDisp.decWidth / 2 - nWidth / 2 - 5, MainDisp.decHeight / 2 - 60, nWidth + 10, wy, 0xe7dfb5,
                        12, 12, 1, 5, 1);
                disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2, MainDisp.decHeight / 2 + 20, 16, -1, null);
                px = (short) (MainDisp.decWidth / 2 - nWidth / 2 + 20);
                for (i = 0; i < HoleNum; i++) {
                    py = (short) ((MainDisp.decHeight / 2 - 60 + 16) + i * 24);
                    disp.drawUI(g, disp.uiSTRole, px, py, 8, 29, null);
                    if ((nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][i + 5] : nTempGoods[nGoodsSel][i + 5]) > 0) {
                        disp.drawUI(g, disp.uiSTRole, px - 7, py - 7, 9, 9, null);

                        name = new String[] {""};
                        disp.vecGetSetData(disp.nFurnishmentData,
                                (nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][i + 5] : nTempGoods[nGoodsSel][i + 5]) + game.player.nBaoshiOffset - 1, 0, 0, name, false);
                        MainDisp.drawDString(name[0], px + 20, py - 9,
                                g, 0x5A362C, 0xD09568, 20);
                    } else {
                        MainDisp.drawDString("无", px + 20, py - 9,
                                g, 0x5A362C, 0xD09568, 20);
                    }
                    if ((nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][nGoodsSelX + 5] : nTempGoods[nGoodsSel][nGoodsSelX + 5]) > 0) {
                        name = new String[] {""};
                        disp.vecGetSetData(disp.nFurnishmentData,
                                (nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][nGoodsSelX + 5] : nTempGoods[nGoodsSel][nGoodsSelX + 5]) + game.player.nBaoshiOffset - 1, 13, 0, name, false);
                        MainDisp.drawDString(name[0], MainDisp.decWidth / 2,
                                MainDisp.decHeight / 2 + 60 - 35, g, 0x5A362C, 0xD09568, 17);
                    }
                    if (i == nGoodsSelX) {
                        ddx = (game.nGameStatus[0] / 2) % 3 + 1;
                        disp.drawUI(g, disp.uiSTRole, px + ddx, py + ddx, 5, 2, null);
                    }
                }
                drawButton(g, MainDisp.decWidth / 2 - nWidth / 2, MainDisp.decHeight / 2 + 60, 3);
            }
            if (nSelDetailed == 4) //附魔详情
            {
                // Enchant view with a single slot. It shows the current enchant's name and
                // column-13 text, looked up at the value plus nFMOffset - 1, or '无' when the slot
                // is empty. The cursor always sits on that slot.
                short px, py;
                byte wy = 72;
                short nWidth = 144;
                disp.drawFrame(g, MainDisp.decWidth / 2 - nWidth / 2 - 5, MainDisp.decHeight / 2 - 36, nWidth + 10, wy, 0xe7dfb5,
                        12, 12, 1, 5, 1);
                disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2, MainDisp.decHeight / 2, 16, -1, null);
                px = (short) (MainDisp.decWidth / 2 - nWidth / 2 + 20);
                py = (short) (MainDisp.decHeight / 2 - 36 + 16);
                disp.drawUI(g, disp.uiSTRole, px, py, 8, 29, null);
                if ((nUIStatus == 0 ? game.player.nFurnishment[0][4] : nTempGoods[nGoodsSel][4]) > 0) {
                    disp.drawUI(g, disp.uiSTRole, px - 7, py - 7, 9, 10, null);
                    name = new String[] {""};
                    disp.vecGetSetData(disp.nFurnishmentData,
                            (nUIStatus == 0 ? game.player.nFurnishment[0][4] : nTempGoods[nGoodsSel][4]) + game.player.nFMOffset - 1, 0, 0, name, false);
                    MainDisp.drawDString(name[0], px + 20, py - 9,
                            g, 0x5A362C, 0xD09568, 20);
                    disp.vecGetSetData(disp.nFurnishmentData,
                            (nUIStatus == 0 ? game.player.nFurnishment[0][4] : nTempGoods[nGoodsSel][4]) + game.player.nFMOffset - 1, 13, 0, name, false);
                    MainDisp.drawDString(name[0], MainDisp.decWidth / 2, MainDisp.decHeight / 2 + 36 - 30, g, 0x5A362C,
                            0xD09568, 17);
                } else {
                    MainDisp.drawDString("无", px + 20, py - 9,
                            g, 0x5A362C, 0xD09568, 20);
                }
                ddx = (game.nGameStatus[0] / 2) % 3 + 1;
                disp.drawUI(g, disp.uiSTRole, px + ddx, py + ddx, 5, 2, null);
                drawButton(g, MainDisp.decWidth / 2 - nWidth / 2, MainDisp.decHeight / 2 + 36, 3);
            }
            if (nSelDetailed == 5) // 选择材料界面
            {

                // Gem picker listing game.player.BaoShi, which doKey builds when the inlay view is
                // confirmed. Each row shows the gem name and count, and the row at nGoodsSelY also
                // shows its column-13 text at the bottom.
                byte lineH = 24;
                short wy = 144, nWidth = 144;

                disp.drawFrame(g, MainDisp.decWidth / 2 - nWidth / 2 - 5, MainDisp.decHeight / 2 - wy / 2, nWidth + 10, wy, 0xe7dfb5,
                        12, 12, 1, 5, 1);
                // When no gems are held, a message replaces the list and drawButton is called with
                // 2 instead of 3. doKey ignores confirm in this picker while the list is empty.
                if (game.player.HadBaoShiNum != 0) {
                    disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2, MainDisp.decHeight / 2 + 32, 16, -1, null);

                    for (i = 0; i < game.player.HadBaoShiNum; i++) {
                        // Only rows nOffset to nOffset + 3 are drawn. doKey moves nOffset so that
                        // the selection stays among them.
                        if (i <= 3) {
                            short px = (short) (MainDisp.decWidth / 2);
                            short py = (short) (MainDisp.decHeight / 2 - wy / 2 + 8 + i * lineH);
                            name = new String[] {""};
                            disp.vecGetSetData(disp.nFurnishmentData,
                                    game.player.BaoShi[nOffset + i][0] + game.player.nGoodsOffset2, 0, 0, name, false);
                            MainDisp.drawDString(name[0] + "   " + game.player.BaoShi[nOffset + i][1], px,
                                    py, g, 0x5A362C, 0xD09568, 17);
                            if (nOffset + i == nGoodsSelY) {
                                name = new String[] {""};
                                disp.vecGetSetData(disp.nFurnishmentData,
                                        game.player.BaoShi[nOffset + i][0] + game.player.nGoodsOffset2, 13, 0, name, false);

                                MainDisp.drawDString(name[0], MainDisp.decWidth / 2,
                                        MainDisp.decHeight / 2 + wy / 2 - 35, g, 0x5A362C, 0xD09568, 17);

                                ddx = (game.nGameStatus[0] / 2) % 3 + 1;
                                disp.drawUI(g, disp.uiSTRole, MainDisp.decWidth / 2 - 5 + ddx, (py + 10) + ddx, 5, 2, null);
                            }
                        }
                    }
                    // The arrows show whether the selection can still move up or down. This is
                    // judged from nGoodsSelY and the list length, not from which rows are visible.
                    if (nGoodsSelY > 0) {
                        disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2 - 10,
                                MainDisp.decHeight / 2 + wy / 2 - 10, 4, 2, null);
                    }
                    if (nGoodsSelY + 1 < game.player.HadBaoShiNum) {
                        disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2 + 2,
                                MainDisp.decHeight / 2 + wy / 2 - 10, 4, 3, null);
                    }
                    drawButton(g, MainDisp.decWidth / 2 - nWidth / 2, MainDisp.decHeight / 2 + wy / 2, 3);
                } else {

                    MainDisp.drawDString("没有材料", MainDisp.decWidth / 2,
                            MainDisp.decHeight / 2 - MainDisp.font.getHeight() / 2, g, 0x5A362C, 0xD09568, 17);
                    drawButton(g, MainDisp.decWidth / 2 - nWidth / 2, MainDisp.decHeight / 2 + wy / 2, 2);
                }
            }
            if (nSelDetailed == 6) //选择材料界面
            {

                // Scroll picker for enchanting. It uses the same layout as the gem picker but
                // reads game.player.JuanZhou, which is built when the enchant view is confirmed.
                byte lineH = 24;
                short wy = 144, nWidth = 144;

                disp.drawFrame(g, MainDisp.decWidth / 2 - nWidth / 2 - 5, MainDisp.decHeight / 2 - wy / 2, nWidth + 10, wy, 0xe7dfb5,
                        12, 12, 1, 5, 1);
                disp.RectX = MainDisp.decWidth / 2 - nWidth / 2;
                disp.RectY = MainDisp.decHeight / 2 - wy / 2 + 4;
                disp.RectW = nWidth;
                disp.RectH = 4 + disp.nLineH;
                if (game.player.HadJuanZhouNum != 0) {
                    disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2, MainDisp.decHeight / 2 + 32, 16, -1, null);
                    for (i = 0; i < game.player.HadJuanZhouNum; i++) {
                        if (i <= 3) {
                            short px = (short) (MainDisp.decWidth / 2);
                            short py = (short) (MainDisp.decHeight / 2 - wy / 2 + 8 + i * lineH);
                            name = new String[] {""};
                            disp.vecGetSetData(disp.nFurnishmentData,
                                    game.player.JuanZhou[nOffset + i][0] + game.player.nGoodsOffset2, 0, 0, name, false);
                            MainDisp.drawDString(name[0] + "   " + game.player.JuanZhou[nOffset + i][1], px,
                                    py, g, 0x5A362C, 0xD09568, 17);
                            if (nOffset + i == nGoodsSelY) {
                                name = new String[] {""};
                                disp.vecGetSetData(disp.nFurnishmentData,
                                        game.player.JuanZhou[nOffset + i][0] + game.player.nGoodsOffset2, 13, 0, name, false);

                                MainDisp.drawDString(name[0], MainDisp.decWidth / 2,
                                        MainDisp.decHeight / 2 + wy / 2 - 35, g, 0x5A362C, 0xD09568, 17);

                                ddx = (game.nGameStatus[0] / 2) % 3 + 1;
                                disp.drawUI(g, disp.uiSTRole, MainDisp.decWidth / 2 - 5 + ddx, (py + 10) + ddx, 5, 2, null);
                            }
                        }
                    }
                    if (nGoodsSelY > 0) {
                        disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2 - 10,
                                MainDisp.decHeight / 2 + wy / 2 - 10, 4, 2, null);

                    }
                    if (nGoodsSelY + 1 < game.player.HadJuanZhouNum) {
                        disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2 + 2,
                                MainDisp.decHeight / 2 + wy / 2 - 10, 4, 3, null);
                    }
                    drawButton(g, MainDisp.decWidth / 2 - nWidth / 2, MainDisp.decHeight / 2 + wy / 2, 3);
                } else {
                    MainDisp.drawDString("没有材料", MainDisp.decWidth / 2,
                            MainDisp.decHeight / 2 - MainDisp.font.getHeight() / 2, g, 0x5A362C, 0xD09568, 17);
                    drawButton(g, MainDisp.decWidth / 2 - nWidth / 2, MainDisp.decHeight / 2 + wy / 2, 2);
                }
            }
            if (nSelDetailed == 7) //选择材料界面
            {
                // Refine material picker with the same layout, reading game.player.JingLian as
                // filled by getHadJingLian. Unlike the other popups, it uses the main frames'
                // colour 0xffe9bd.
                byte lineH = 24;
                short wy = 144, nWidth = 144;

                disp.drawFrame(g, MainDisp.decWidth / 2 - nWidth / 2 - 5, MainDisp.decHeight / 2 - wy / 2, nWidth + 10, wy, 0xffe9bd,
                        12, 12, 1, 5, 1);
                disp.RectX = MainDisp.decWidth / 2 - nWidth / 2;
                disp.RectY = MainDisp.decHeight / 2 - wy / 2 + 4;
                disp.RectW = nWidth;
                disp.RectH = 4 + disp.nLineH;
                if (game.player.HadJingLianNum != 0) {
                    disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2, MainDisp.decHeight / 2 + 32, 16, -1, null);
                    for (i = 0; i < game.player.HadJingLianNum; i++) {
                        if (i <= 3) {
                            short px = (short) (MainDisp.decWidth / 2);
                            short py = (short) (MainDisp.decHeight / 2 - wy / 2 + 8 + i * lineH);
                            name = new String[] {""};
                            disp.vecGetSetData(disp.nFurnishmentData,
                                    game.player.JingLian[nOffset + i][0] + game.player.nGoodsOffset2, 0, 0, name, false);
                            MainDisp.drawDString(name[0] + "   " + game.player.JingLian[nOffset + i][1], px,
                                    py, g, 0x5A362C, 0xD09568, 17);
                            if (nOffset + i == nGoodsSelY) {
                                name = new String[] {""};
                                disp.vecGetSetData(disp.nFurnishmentData,
                                        game.player.JingLian[nOffset + i][0] + game.player.nGoodsOffset2, 13, 0, name, false);

                                MainDisp.drawDString(name[0], MainDisp.decWidth / 2,
                                        MainDisp.decHeight / 2 + wy / 2 - 35, g, 0x5A362C, 0xD09568, 17);

                                ddx = (game.nGameStatus[0] / 2) % 3 + 1;
                                disp.drawUI(g, disp.uiSTRole, MainDisp.decWidth / 2 - 5 + ddx, (py + 10) + ddx, 5, 2, null);
                            }
                        }
                    }
                    if (nGoodsSelY > 0) {
                        disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2 - 10,
                                MainDisp.decHeight / 2 + wy / 2 - 10, 4, 2, null);

                    }
                    if (nGoodsSelY + 1 < game.player.HadJingLianNum) {
                        disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2 + 2,
                                MainDisp.decHeight / 2 + wy / 2 - 10, 4, 3, null);
                    }
                    drawButton(g, MainDisp.decWidth / 2 - nWidth / 2, MainDisp.decHeight / 2 + wy / 2, 3);
                } else {
                    MainDisp.drawDString("没有材料", MainDisp.decWidth / 2,
                            MainDisp.decHeight / 2 - MainDisp.font.getHeight() / 2, g, 0x5A362C, 0xD09568, 17);
                    drawButton(g, MainDisp.decWidth / 2 - nWidth / 2, MainDisp.decHeight / 2 + wy / 2, 2);
                }
            }
        }

        //绘制返回
        np = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 1);

        // Back button, placed from anchor 1 measured in from the right edge.
        drawButton(g, MainDisp.decWidth - np[0] - 5, np[1] + 5, 3);
        // Clears game.bUpdate after painting. doKey ORs 1 back in after each key it handles.
        game.bUpdate = 0;

    }

    /**
     * Handles one key or touch. A touch is first translated into a key code by testing pointer
     * rectangles laid out for the current layer and popup. A single switch on that key then moves
     * the focus, opens or closes popups and runs actions. nPoint packs x in the upper 16 bits and
     * y in the lower 16, so (120 << 16) | 80 means x 120, y 80; 0 means no touch. ns is not read.
     */
    void doKey(int nKey, int ns, int nPoint) {
        int total, iCol, iBase, id, nc;
        int nLine, ta;
        // During any of the three guides, touches are not translated and nKey reaches the switch
        // unchanged. The goods list is still refreshed first.
        if (game.player.FMGuide || game.player.EquipGuide || game.player.JingLianGuide) {
            getSetTempGoods(2, nGoodsType);
            nGoodsTotal = getTotalGoods(0);
        } else {
            disp.ClearPointerRect();//将指针区域初始化
            getSetTempGoods(2, nGoodsType);
            nGoodsTotal = getTotalGoods(0);
            if (nPoint != 0) {
                int px = nPoint >> 16;//x
                int py = nPoint & 0xffff;//y

                disp.clearPointer();
                // Rectangles are given in design units scaled by MainDisp.px and MainDisp.py.
                // PointerArea returns the key of the rectangle that was hit, and this code treats
                // 0 as no hit.
                disp.setPointerRect(0, 70 * MainDisp.px, 150 * MainDisp.py, 50 * MainDisp.px, 50 * MainDisp.py, MainDisp.KEY_SOFTKEY1); //菜单
                disp.setPointerRect(1, 210 * MainDisp.px, 150 * MainDisp.py, 50 * MainDisp.px, 50 * MainDisp.py, MainDisp.KEY_SOFTKEY2); //关闭
                id = disp.PointerArea(px, py);//返回按键值
                nKey = id;

                PointBar(px, py);

                // On the outer layer, any touch inside the large central rectangle counts as
                // SOFTKEY1, which enters layer 1.
                if (nUILayer == 0) {
                    disp.setPointerRect(2, 73 * MainDisp.px, 0 * MainDisp.py, 176 * MainDisp.px, 180 * MainDisp.py, MainDisp.KEY_SOFTKEY1);
                    nKey = disp.PointerArea(px, py);
                } else if (nSelDetailed == 0) {
                    // With no popup open, a touch that misses both soft keys is tested against the
                    // tabs, then the page arrows, then the grid. The description scroll restarts
                    // on any touch.
                    MoveStr = 0;
                    MoveTime = 0;
                    boolean hKey = false;
                    if (nKey == 0) {
                        short[] np;
                        int[] pt = new int[4];
                        for (int i = 0; i < 7; i++) {
                            np = disp.Fin_getFrame(null,
                                    disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, i + 8);
                            // Each tab is hit-tested as a 20-pixel square around its anchor.
                            // Tapping the tab already focused in the tab row becomes KEY_NUM5 and
                            // opens its action menu. Any tab hit moves the focus there, selects
                            // cell 0 and reloads that tab's goods.
                            pt[0] = np[0] - 10;
                            pt[1] = np[1] - 10;
                            pt[2] = np[0] + 10;
                            pt[3] = np[1] + 10;
                            if (MainDisp.isInRect(pt, px, py, 1)) {
                                if (i == nGoodsType && nUIStatus == 0) {
                                    nKey = MainDisp.KEY_NUM5;
                                }
                                nUIStatus = 0;
                                nGoodsType = (short) i;
                                nGoodsSel = 0;
                                getSetTempGoods(2, nGoodsType);
                                nGoodsTotal = getTotalGoods(0);
                                hKey = true;
                            }
                        }
                        if (!hKey) {
                            np = disp.Fin_getFrame(null,
                                    disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 18);
                            short tpx = np[0];
                            short tpy = np[1];
                            np = disp.Fin_getFrame(null,
                                    disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 19);
                            // The page arrows are tested only when no tab was hit. They overwrite
                            // rectangles 0 and 1 and map to KEY_NUM2 and KEY_NUM8, which the arrow
                            // branch then handles.
                            disp.setPointerRect(0, np[0] - 3 * MainDisp.px, np[1] - 33 * MainDisp.py, 10 * MainDisp.px, 15 * MainDisp.py, MainDisp.KEY_NUM2);
                            disp.setPointerRect(1, np[0] - 3 * MainDisp.px, np[1] - 4 * MainDisp.py, 10 * MainDisp.px, 15 * MainDisp.py, MainDisp.KEY_NUM8);
                            nKey = disp.PointerArea(px, py);
                            if (nKey == 0) {
                                // Recomputes the same page layout as drawUI so that the cell index
                                // from getPointerNum becomes an item id once iBase is added.
                                iCol = nByteDataWH[0];
                                total = nGoodsTotal / iCol + ((nGoodsTotal % iCol + (iCol - 1)) / iCol);

                                nLine = total;
                                if (nLine > nByteDataWH[1]) {
                                    nLine = nByteDataWH[1];
                                }
                                iBase = (nGoodsSel / (nLine * iCol) * (nLine * iCol));
                                nc = disp.getPointerNum(px, py, nLine, iCol, tpx, tpy, nByteDataWH[2], nByteDataWH[2], 0, 0);
                                // A hit counts only for a cell holding an id below nGoodsTotal.
                                // Tapping the cell already selected while the grid is focused
                                // becomes KEY_NUM5, which opens its menu.
                                if (nc != -1 && nc + iBase < nGoodsTotal) {
                                    if (nc + iBase == nGoodsSel && nUIStatus == 1) {
                                        nKey = MainDisp.KEY_NUM5;
                                    }
                                    nGoodsSel = (short) (nc + iBase);
                                    nUIStatus = 1;
                                }
                            }
                        }
                    }
                } else if (nSelDetailed == 1) {
                    // Action menu: rectangles 0 and 1 at the bottom of the box are confirm and
                    // close. The rows are hit-tested as a single column of 73 by 25 cells, and
                    // tapping the row already selected confirms it.
                    disp.clearPointer();

                    byte lineH = 24;
                    short wy = (short) ((Button.length + 1) * lineH);
                    // 选取详情
                    disp.setPointerRect(0, MainDisp.decWidth / 2 - 35,
                            MainDisp.decHeight / 2 - wy / 2 + (wy - 19), 18f * MainDisp.px, 18f * MainDisp.py, MainDisp.KEY_SOFTKEY1);
                    disp.setPointerRect(1, MainDisp.decWidth / 2 + 17,
                            MainDisp.decHeight / 2 - wy / 2 + (wy - 19), 18f * MainDisp.px, 18f * MainDisp.py, MainDisp.KEY_SOFTKEY2);
                    nKey = disp.PointerArea(px, py);
                    nc = disp.getPointerNum(px, py, Button.length, 1, MainDisp.decWidth / 2 - 38,
                            MainDisp.decHeight / 2 - wy / 2, 73, 25, 0, 0);
                    if (nc != -1) {
                        if (nc == nGoodsSelY) {
                            nKey = MainDisp.KEY_NUM5;
                        }
                        nGoodsSelY = (short) nc;
                    }
                } else if (nSelDetailed == 2) {
                    // Detail view: the scroll arrows map to KEY_NUM2 and KEY_NUM8, and the close
                    // button maps to SOFTKEY2.
                    disp.clearPointer();
                    disp.setPointerRect(0, 145 * MainDisp.px, 120 * MainDisp.py, 15 * MainDisp.px, 20 * MainDisp.py, MainDisp.KEY_NUM2);
                    disp.setPointerRect(1, 160 * MainDisp.px, 120 * MainDisp.py, 15 * MainDisp.px, 20 * MainDisp.py, MainDisp.KEY_NUM8);
                    disp.setPointerRect(2, 201 * MainDisp.px, 126 * MainDisp.py, 25 * MainDisp.px, 25 * MainDisp.py, MainDisp.KEY_SOFTKEY2); //关闭
                    nKey = disp.PointerArea(px, py);

                } else if (nSelDetailed == 3) {
                    // Inlay view: the holes are hit-tested as a single column of 22 by 24 cells
                    // starting at (97, 34). Tapping the selected hole confirms it, which opens the
                    // gem picker.
                    disp.clearPointer();
                    byte HoleNum = checkHole(nUIStatus == 1 ? nTempGoods[nGoodsSel][0] : game.player.nShortData[nGoodsType + 15] - 1);
                    short s = 156;
                    short px1 = 97;
                    short py1 = 34;
                    disp.setPointerRect(0, 100 * MainDisp.px, 120 * MainDisp.py, 20 * MainDisp.px, 20 * MainDisp.py, MainDisp.KEY_SOFTKEY1);
                    disp.setPointerRect(1, 205 * MainDisp.px, 120 * MainDisp.py, 20 * MainDisp.px, 20 * MainDisp.py, MainDisp.KEY_SOFTKEY2); //关闭
                    nKey = disp.PointerArea(px, py);
                    nc = disp.getPointerNum(px, py, HoleNum, 1, px1, py1, 22, 24, 0, 0);
                    if (nc != -1)
                    {
                        if (nc == nGoodsSelX) {
                            nKey = MainDisp.KEY_NUM5;
                        }
                        nGoodsSelX = (short) nc;
                    }
                } else if (nSelDetailed == 4) {

                    // Enchant view: besides confirm and close, rectangle 2 over the slot maps to
                    // SOFTKEY3, which the switch treats as confirm.
                    disp.clearPointer();
                    disp.setPointerRect(0, 100 * MainDisp.px, 111 * MainDisp.py, 20 * MainDisp.px, 20 * MainDisp.py, MainDisp.KEY_SOFTKEY1);
                    disp.setPointerRect(1, 205 * MainDisp.px, 111 * MainDisp.py, 20 * MainDisp.px, 20 * MainDisp.py, MainDisp.KEY_SOFTKEY2); //关闭
                    disp.setPointerRect(2, 115 * MainDisp.px, 60 * MainDisp.py, 25 * MainDisp.px, 25 * MainDisp.py, MainDisp.KEY_SOFTKEY3);
                    nKey = disp.PointerArea(px, py);
                } else if (nSelDetailed == 5 || nSelDetailed == 6 || nSelDetailed == 7) {
                    // All three pickers share one layout: scroll arrows, confirm and close.
                    disp.clearPointer();
                    disp.setPointerRect(0, 145 * MainDisp.px, 120 * MainDisp.py, 15 * MainDisp.px, 20 * MainDisp.py, MainDisp.KEY_NUM2);
                    disp.setPointerRect(1, 160 * MainDisp.px, 120 * MainDisp.py, 15 * MainDisp.px, 20 * MainDisp.py, MainDisp.KEY_NUM8);
                    disp.setPointerRect(2, 80 * MainDisp.px, 126 * MainDisp.py, 25 * MainDisp.px, 25 * MainDisp.py, MainDisp.KEY_SOFTKEY1);
                    disp.setPointerRect(3, 201 * MainDisp.px, 126 * MainDisp.py, 25 * MainDisp.px, 25 * MainDisp.py, MainDisp.KEY_SOFTKEY2); //关闭
                    nKey = disp.PointerArea(px, py);
                }

            }
        }
        // SOFTKEY1, SOFTKEY3 and KEY_NUM5 all act as confirm. The Add* comparison deltas are
        // cleared before anything else.
        switch (nKey) {
            case MainDisp.KEY_SOFTKEY1:
            case MainDisp.KEY_SOFTKEY3:
            case MainDisp.KEY_NUM5:
                AddDot = 0;
                AddFreeze = 0;
                AddStun = 0;
                AddPojia = 0;
                AddMiss = 0;
                AddCri = 0;
                AddDef = 0;
                AddAtk = 0;
                AddMp = 0;
                AddHp = 0;
                // From the outer layer, confirm enters layer 1 with the description scroll reset
                // and the current tab's goods reloaded.
                if (nUILayer == 0) {
                    MoveStr = 0;
                    MoveTime = 0;
                    nUILayer = 1;
                    getSetTempGoods(2, nGoodsType);
                    nGoodsTotal = getTotalGoods(0);
                } else if (nSelDetailed == 0) {
                    // With no popup open, confirm opens the action menu for an occupied slot 0 to
                    // 5 (tab 6 is excluded) or for an existing grid row. checkButtonType fills
                    // Button before nSelDetailed becomes 1.
                    if (nUIStatus == 0 && nGoodsType <= 5 && game.player.nShortData[nGoodsType + 15] > 0) {
                        checkButtonType(nGoodsType);
                        nSelDetailed = 1;
                    }
                    if (nUIStatus == 1 && nTempGoods != null && nGoodsSel < nTempGoods.length) {
                        checkButtonType(nGoodsSel);
                        nSelDetailed = 1;
                    }
                } else if (nSelDetailed == 1) {
                    // Runs the action on the selected menu row. doSelect itself sets which view
                    // follows.
                    doSelect(nGoodsSelY);
                    AddDot = 0;
                    AddFreeze = 0;
                    AddStun = 0;
                    AddPojia = 0;
                    AddMiss = 0;
                    AddCri = 0;
                    AddDef = 0;
                    AddAtk = 0;
                    AddMp = 0;
                    AddHp = 0;
                } else if (nSelDetailed == 3) //选择宝石
                {
                    // Confirming in the inlay view rebuilds game.player.BaoShi from type-10 rows
                    // of nTempNoEquipGoods. Each gem entry holds its id, its count and its index
                    // in nTempNoEquipGoods; setBaoShi later uses that index to delete one gem. The
                    // picker opens even when no gems are held.
                    nOffset = 0;
                    game.player.HadBaoShiNum = getHadBaoShi();
                    if (game.player.HadBaoShiNum > 0) {
                        game.player.BaoShi = new short[game.player.HadBaoShiNum][3];
                        short j = 0;
                        for (int i = 0; i < nTempNoEquipGoods.length; i++) {
                            if (nTempNoEquipGoods[i][3] == 10) {
                                game.player.BaoShi[j][0] = nTempNoEquipGoods[i][0];
                                game.player.BaoShi[j][1] = nTempNoEquipGoods[i][2];
                                game.player.BaoShi[j][2] = (short) i;

                                j++;
                            }
                        }
                    }
                    nSelDetailed = 5;
                } else if (nSelDetailed == 4) //选择卷轴
                {
                    // Confirming in the enchant view builds game.player.JuanZhou from type-11 rows
                    // in the same way, then opens picker 6.
                    nOffset = 0;
                    game.player.HadJuanZhouNum = getHadJuanZhou();
                    if (game.player.HadJuanZhouNum > 0) {
                        game.player.JuanZhou = new short[game.player.HadJuanZhouNum][3];
                        short j = 0;
                        for (int i = 0; i < nTempNoEquipGoods.length; i++) {
                            if (nTempNoEquipGoods[i][3] == 11) {
                                game.player.JuanZhou[j][0] = nTempNoEquipGoods[i][0];
                                game.player.JuanZhou[j][1] = nTempNoEquipGoods[i][2];
                                game.player.JuanZhou[j][2] = (short) i;
                                j++;
                            }
                        }
                    }
                    nSelDetailed = 6;
                } else if (nSelDetailed == 5) {
                    // Applies the chosen gem. Its inlay value is column 2 of its row (gem id plus
                    // nGoodsOffset2) and is placed into hole nGoodsSelX of the focused item.
                    // setBaoShi reads nGoodsSelY to find the gem to delete, so the selections are
                    // reset only after it returns.
                    if (game.player.HadBaoShiNum > 0) {

                        setBaoShi(nGoodsSel, disp.vecGetSetData(disp.nFurnishmentData, game.player.BaoShi[nGoodsSelY][0] + game.player.nGoodsOffset2, 2, 0, null, false));
                        nGoodsSelX = 0;
                        nGoodsSelY = 0;
                        nSelDetailed = 0;

                    }
                } else if (nSelDetailed == 6) //附魔
                {
                    if (game.player.HadJuanZhouNum > 0) {
                        // Does the same for scrolls through setFM, which stores the scroll's
                        // column-2 value as the enchant.
                        setFM(nGoodsSel, disp.vecGetSetData(disp.nFurnishmentData, game.player.JuanZhou[nGoodsSelY][0] + game.player.nGoodsOffset2, 2, 0, null, false));
                        nGoodsSelY = 0;
                        nSelDetailed = 0;
                    }
                } else if (nSelDetailed == 7) //精炼
                {
                    // Refines using the chosen material's column-2 value. JingLian treats a value
                    // of 2 as a guaranteed success.
                    if (game.player.HadJingLianNum > 0) {
                        JingLian(nGoodsSel, disp.vecGetSetData(disp.nFurnishmentData, game.player.JingLian[nGoodsSelY][0]
                                + game.player.nGoodsOffset2, 2, 0, null, false));
                        nGoodsSelY = 0;
                        nSelDetailed = 0;
                    }
                }
                disp.clearKey();
                break;
            // Back key. It clears the deltas first; in layer 1 with no popup it also resets the
            // focus, the temporary goods list and nGoodsTotal to their starting values.
            case MainDisp.KEY_SOFTKEY2:
                AddDot = 0;
                AddFreeze = 0;
                AddStun = 0;
                AddPojia = 0;
                AddMiss = 0;
                AddCri = 0;
                AddDef = 0;
                AddAtk = 0;
                AddMp = 0;
                AddHp = 0;
                if (nUILayer == 1 && nSelDetailed == 0) {
                    MoveStr = 0;
                    MoveTime = 0;
                    nGoodsSelX = 0;
                    nGoodsSelY = 0;
                    nGoodsSel = 0;
                    nGoodsType = 0;
                    nUIStatus = 0;
                    nTempGoods = null;
                    nGoodsTotal = (short) (nByteDataWH[0] * nByteDataWH[1]);
                }
                // Each popup steps back one level: pickers 5 and 6 return to the inlay and enchant
                // views they came from, while picker 7 and views 1 to 4 close to none. With no
                // popup the screen is left and the method returns at once, skipping the trailing
                // redraw request.
                switch (nSelDetailed) {
                    case 0:
                        game.inUI = false;
                        ExitGameUI();
                        return;
                    case 1:
                        nGoodsSelY = 0;
                        resetButton();
                        nSelDetailed = 0;
                        break;
                    case 2:
                        nSelDetailed = 0;
                        break;
                    case 3:
                        nGoodsSelX = 0;
                        nSelDetailed = 0;
                        break;
                    case 4:
                        nSelDetailed = 0;
                        break;
                    case 5:
                        nGoodsSelY = 0;
                        nSelDetailed = 3;
                        break;
                    case 6:
                        nGoodsSelY = 0;
                        nSelDetailed = 4;
                        break;
                    case 7:
                        nGoodsSelY = 0;
                        nSelDetailed = 0;
                        break;
                    default:
                        break;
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
                // The direction keys and their number-pad equivalents share this branch, which
                // also clears the deltas first.
                AddDot = 0;
                AddFreeze = 0;
                AddStun = 0;
                AddPojia = 0;
                AddMiss = 0;
                AddCri = 0;
                AddDef = 0;
                AddAtk = 0;
                AddMp = 0;
                AddHp = 0;
                // On the outer layer, left and right go to InterfaceSwitch and down enters layer
                // 1; up does nothing.
                if (nUILayer == 0) {
                    if (nKey == MainDisp.KEY_RIGHT_ARROW || nKey == MainDisp.KEY_LEFT_ARROW || nKey == MainDisp.KEY_NUM4 || nKey == MainDisp.KEY_NUM6) {
                        InterfaceSwitch(nKey, 1);
                    }
                    if (nKey == MainDisp.KEY_DOWN_ARROW || nKey == MainDisp.KEY_NUM8) {
                        MoveStr = 0;
                        MoveTime = 0;

                        nUILayer = 1;

                        getSetTempGoods(2, nGoodsType);
                        nGoodsTotal = getTotalGoods(0);
                    }
                } else if (nSelDetailed == 0) {
                    MoveStr = 0;
                    MoveTime = 0;

                    // In the tab row, any direction except down moves along the seven tabs through
                    // runLRUD and reloads goods. Down moves into the grid at cell 0.
                    switch (nUIStatus) {
                        case 0:
                            if (nKey != MainDisp.KEY_DOWN_ARROW && nKey != MainDisp.KEY_NUM8) {
                                nGoodsType = (short) MainDisp.runLRUD(nGoodsType, 7, nKey, 5);

                                getSetTempGoods(2, nGoodsType);
                                nGoodsTotal = getTotalGoods(0);
                            } else {
                                nUIStatus = 1;
                                nGoodsSel = 0;
                            }
                            break;
                        case 1:
                            // Up from ids 0 to 5 returns to the tab row. The test uses the
                            // absolute id, so on later pages up is passed to NextSel instead.
                            if (nGoodsSel < nByteDataWH[0] && (nKey == MainDisp.KEY_UP_ARROW || nKey == MainDisp.KEY_NUM2)) {
                                nUIStatus = 0;
                                nGoodsSel = 0;

                                getSetTempGoods(2, nGoodsType);
                                nGoodsTotal = getTotalGoods(0);
                                break;
                            }

                            // Computes the rounded-up row count as drawUI does and passes it to
                            // NextSel together with the column count and the last valid id.
                            ta = nGoodsTotal / nByteDataWH[0] + ((nGoodsTotal % nByteDataWH[0]
                                    + (nByteDataWH[0] - 1)) / nByteDataWH[0]);//总行
                            nGoodsSel = (short) NextSel(nGoodsSel, ta, nByteDataWH[0], nGoodsTotal - 1, nKey);
                            break;
                        default:
                            break;
                    }
                } else if (nSelDetailed == 1) {
                    // Moves between the rows of the action menu.
                    nGoodsSelY = (byte) MainDisp.runLRUD(nGoodsSelY, Button.length, nKey, 2);
                } else if (nSelDetailed == 2) {
                    // Scrolling is allowed only when the text has more lines than the 134-pixel
                    // view holds. runLRUD receives itemInfo.length - Line + 1 as its range; for
                    // example, 10 lines with 8 visible gives 3.
                    int Line = 134 / disp.nLineH;
                    if (itemInfo.length > Line) {
                        nOffset = MainDisp.runLRUD(nOffset, itemInfo.length - Line + 1, nKey, 2);
                    }
                } else if (nSelDetailed == 3) {
                    // Moves between the item's holes. The hole count is read again from checkHole
                    // on every key.
                    byte HoleNum = checkHole(nUIStatus == 1 ? nTempGoods[nGoodsSel][0] : game.player.nShortData[nGoodsType + 15] - 1);
                    nGoodsSelX = (byte) MainDisp.runLRUD(nGoodsSelX, HoleNum, nKey, 2);
                } else if (nSelDetailed == 5) {
                    if (game.player.HadBaoShiNum > 0) {

                        // Once the selection passes index 2, nOffset becomes selection - 3; for
                        // example, selection 4 shows rows 1 to 4 with the selection last. For
                        // selections 0 to 2, nOffset is left as it is.
                        nGoodsSelY = (byte) MainDisp.runLRUD(nGoodsSelY, game.player.HadBaoShiNum, nKey, 2);
                        if (nGoodsSelY > 2) {
                            nOffset = (short) (nGoodsSelY - 3);
                        }
                    }
                } else if (nSelDetailed == 6) {
                    if (game.player.HadJuanZhouNum > 0) {
                        nGoodsSelY = (byte) MainDisp.runLRUD(nGoodsSelY, game.player.HadJuanZhouNum, nKey, 2);
                        if (nGoodsSelY > 2) {
                            nOffset = (short) (nGoodsSelY - 3);
                        }
                    }
                } else if (nSelDetailed == 7) {
                    if (game.player.HadJingLianNum > 0) {
                        nGoodsSelY = (byte) MainDisp.runLRUD(nGoodsSelY, game.player.HadJingLianNum, nKey, 2);
                        if (nGoodsSelY > 2) {
                            nOffset = (short) (nGoodsSelY - 3);
                        }
                    }
                }
                disp.clearKey();
                break;
            case MainDisp.KEY_NUM1:
                // KEY_NUM1 and KEY_NUM3 cycle backward and forward through tabs 0 to 6 with
                // wrap-around and reset the grid selection. They act only in layer 1 with no popup
                // open.
                if (nUILayer == 1 && nSelDetailed == 0) {
                    MoveStr = 0;
                    MoveTime = 0;

                    if (nGoodsType == 0) {
                        nGoodsType = 6;
                    } else {
                        nGoodsType--;
                    }

                    getSetTempGoods(2, nGoodsType);
                    nGoodsTotal = getTotalGoods(0);
                    nGoodsSel = 0;
                    disp.clearKey();
                }
                break;
            case MainDisp.KEY_NUM3:
                if (nUILayer == 1 && nSelDetailed == 0) {
                    MoveStr = 0;
                    MoveTime = 0;

                    if (nGoodsType == 6) {
                        nGoodsType = 0;
                    } else {
                        nGoodsType++;
                    }

                    getSetTempGoods(2, nGoodsType);
                    nGoodsTotal = getTotalGoods(0);

                    nGoodsSel = 0;
                    disp.clearKey();
                }
                break;
            default:
                break;
        }
        // Every handled key, except the one that leaves the screen, ends here by setting
        // nDrawClass to 1 and ORing 1 into game.bUpdate.
        nDrawClass = 1;
        game.bUpdate |= 1;
    }

    /**
     * Runs action Button[id] from the menu: 0 equips, 2 uses, 4 opens refining, 5 opens the inlay
     * view, 6 the enchant view, 8 the detail view, and 9 discards. checkButtonType offers 0, 2 and
     * 9 only for grid items, so those branches read nTempGoods[nGoodsSel] directly. The menu is
     * reset afterwards, except when refining is at the cap or a discard is declined.
     */
    void doSelect(int id) {
        String[] strTxtZA;
        switch (Button[id]) {
            case 0://换
            {
                strTxtZA = new String[] {""};
                // Fetches the item's name from column 0 before the swap, for the message shown at
                // the end.
                disp.vecGetSetData(game.disp.nFurnishmentData, nTempGoods[nGoodsSel][0], 0, 0, strTxtZA, false);
                // Types 1 and 2 go to slot 0. offloadItem is called with -1 for the item currently
                // in the slot and with 1 for the slot's new content. Between those calls, image
                // entry 9 is replaced by 9 plus the new id, and changeItem runs with 1 on the slot
                // row and with 0 on the grid row.
                if (nTempGoods[nGoodsSel][3] < 3)
                {
                    offloadItem(game.player.nFurnishment[0][0] - 1, nTempGoods[nGoodsSel][3], -1, game.player.nFurnishment[0][1]);//卸下装备
                    disp.replaceUI(9, nTempGoods[nGoodsSel][0] + 9);
                    changeItem(game.player.nFurnishment[0], 1, 0, false);
                    changeItem(nTempGoods[nGoodsSel], 0, 0, false);
                    offloadItem(game.player.nFurnishment[0][0] - 1, game.player.nFurnishment[0][3], 1, game.player.nFurnishment[0][1]);//穿装备  
                } else {
                    // Types 3 to 7 use slot type - 2 (type 4 uses slot 2) and follow the same
                    // order: off, swap, on.
                    offloadItem(game.player.nFurnishment[nTempGoods[nGoodsSel][3] - 2][0] - 1, nTempGoods[nGoodsSel][3], -1, game.player.nFurnishment[nTempGoods[nGoodsSel][3] - 2][1]);

                    // Types 4 and 6 also replace a display image. For type 4, entry 39 becomes 39
                    // + (id - 31) / 4, so id 35 gives 40; for type 6, entry 63 becomes 63 + (id -
                    // 33) / 4.
                    if(nTempGoods[nGoodsSel][3]==4){
                        disp.replaceUI(39, (nTempGoods[nGoodsSel][0]-31)/4+39);
                    }
                    if(nTempGoods[nGoodsSel][3]==6){
                       
                        disp.replaceUI(63,(nTempGoods[nGoodsSel][0]-33)/4+63);
                    }
                    changeItem(game.player.nFurnishment[nTempGoods[nGoodsSel][3] - 2], 1, nTempGoods[nGoodsSel][3] - 2, false);
                   
                    // Copies the first four fields of the row before changeItem runs on that same
                    // row. The final offloadItem call therefore gets the id, field 1 and type the
                    // row held before the swap.
                    short[] temp=new short[4];
                    temp[0]=  nTempGoods[nGoodsSel][0];
                    temp[1]=  nTempGoods[nGoodsSel][1];
                    temp[2]=  nTempGoods[nGoodsSel][2];
                    temp[3]=  nTempGoods[nGoodsSel][3];
                    changeItem(nTempGoods[nGoodsSel], 0, nTempGoods[nGoodsSel][3] - 2, false);
                    offloadItem(temp[0], temp[3], 1, temp[1]);//穿装备
                }

                // Shows StrWords[102] followed by the item name fetched earlier.
                Dialog.getInstance(game).alert(game.StrWords[102] + strTxtZA[0], null, 2);

                MoveStr = 0;
                MoveTime = 0;
                nSelDetailed = 0;
                nGoodsSelY = 0;
                resetButton();
                break;
            }
            case 2://使用
                // Using an item passes its id to usedItem, removes one from the stack (count -1)
                // and reloads the list.
                game.player.usedItem(nTempGoods[nGoodsSel][0]);

                deleteItem(nTempGoods[nGoodsSel][0], nTempGoods[nGoodsSel][3], -1,
                        nTempGoods[nGoodsSel][1], 0, 0, 0, 0, 0, 0);
                int num = nTempGoods[nGoodsSel][2];
                getSetTempGoods(2, nGoodsType);

                nSelDetailed = 0;
                nGoodsSelY = 0;
                resetButton();
                break;
            case 4://精炼
            {
                // Reads the refine level from the slot (tab row) or the grid row. Level 9 is
                // refused because JingLianProbability has no entry for it. Otherwise
                // getHadJingLian builds the material list and picker 7 opens at the top.
                int temp;
                if (nUIStatus == 0) {
                    temp = game.player.nFurnishment[nGoodsType][8];
                } else {
                    temp = nTempGoods[nGoodsSel][8];
                }
                if (temp == 9) {
                    Dialog.getInstance(game).alert("精炼已达最高级", null, 2);
                    break;
                }
                nOffset = 0;
                game.player.HadJingLianNum = getHadJingLian();
                nSelDetailed = 7;
                nGoodsSelY = 0;
                resetButton();
                break;
            }
            case 6:
                nSelDetailed = 4;
                nGoodsSelY = 0;
                resetButton();
                break;
            case 5:
                nSelDetailed = 3;
                nGoodsSelY = 0;
                resetButton();
                break;
            case 8:
                nOffset = 0;

                nSelDetailed = 2;
                nGoodsSelY = 0;
                resetButton();
                break;
            case 9:
                // Discarding asks first with StrWords[91]. On yes, deleteItem gets minus the full
                // count together with attribute fields 4 to 9 of the row.
                if (Dialog.getInstance(game).ask(game.StrWords[91], 0)) {
                    deleteItem(nTempGoods[nGoodsSel][0], nTempGoods[nGoodsSel][3], -nTempGoods[nGoodsSel][2],
                            nTempGoods[nGoodsSel][1], nTempGoods[nGoodsSel][4], nTempGoods[nGoodsSel][5], nTempGoods[nGoodsSel][6], nTempGoods[nGoodsSel][7],
                            nTempGoods[nGoodsSel][8], nTempGoods[nGoodsSel][9]);//丢弃道具
                    getSetTempGoods(2, nGoodsType);
                    nSelDetailed = 0;
                    nGoodsSelY = 0;
                    resetButton();
                }
                break;
            default:
                break;
        }
    }

    //装备、宝石、卷轴名称
    String getItemName(int id) {
        // Builds the display name for tab id (nUIStatus 0) or grid row id (1) from column 0 of the
        // item's row. It prefixes '卓越的' when field 9 is set, then '+level' when field 8 is set, so
        // level 3 gives '+3卓越的' followed by the name. Types 13 and up read nItemData at field 1
        // minus nGoodsOffset; types 8 to 12 read nFurnishmentData at field 1 plus nGoodsOffset2.
        // An empty tab, tab 6 or a missing row returns the empty string.
        String[] name = {""};

        if (nUIStatus == 0) {
            if (game.player.nShortData[id + 15] > 0 && id != 6) {
                disp.vecGetSetData(disp.nFurnishmentData, game.player.nShortData[id + 15] - 1, 0, 0, name, false);
                if (game.player.nFurnishment[id][9] > 0) {
                    name[0] = "卓越的" + name[0];
                }
                if (game.player.nFurnishment[id][8] > 0) {
                    name[0] = "+" + game.player.nFurnishment[id][8] + name[0];
                }
            }
        } else if (nUIStatus == 1 && nTempGoods != null && id < nTempGoods.length) {
            if (nTempGoods[id][3] >= 13) {
                disp.vecGetSetData(disp.nItemData, nTempGoods[id][1] - game.player.nGoodsOffset, 0, 0, name, false);
            } else if (nTempGoods[id][3] >= 8) {
                disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[id][1] + game.player.nGoodsOffset2, 0, 0, name, false);
            } else {
                disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[id][0], 0, 0, name, false);
                if (nTempGoods[id][9] > 0) {
                    name[0] = "卓越的" + name[0];
                }
                if (nTempGoods[id][8] > 0) {
                    name[0] = "+" + nTempGoods[id][8] + name[0];
                }
            }
        }

        return name[0];
    }

    //装备 宝石 卷轴详情
    String getItemInfo(int id) {
        // Uses the same lookup as getItemName to fetch the description: column 13, or column 16
        // when field 9 is set. Types 13 and up use column 5 of nItemData. It returns the empty
        // string when there is nothing to describe.
        String[] Info = {""};

        if (nUIStatus == 0) {
            if (game.player.nShortData[id + 15] > 0 && id != 6) {
                if (game.player.nFurnishment[id][9] > 0) {
                    disp.vecGetSetData(disp.nFurnishmentData, game.player.nShortData[id + 15] - 1, 16, 0, Info, false);
                } else {
                    disp.vecGetSetData(disp.nFurnishmentData, game.player.nShortData[id + 15] - 1, 13, 0, Info, false);
                }
            }
        } else if (nUIStatus == 1 && nTempGoods != null && id < nTempGoods.length) {
            if (nTempGoods[id][3] >= 13) {
                disp.vecGetSetData(disp.nItemData, nTempGoods[id][1] - game.player.nGoodsOffset, 5, 0, Info, false);
            } else if (nTempGoods[id][3] >= 8) {
                disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[id][1] + game.player.nGoodsOffset2, 13, 0, Info, false);
            } else {
                if (nTempGoods[id][9] > 0) {
                    disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[id][0], 16, 0, Info, false);
                } else {
                    disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[id][0], 13, 0, Info, false);
                }
            }
        }

        return Info[0];
    }

    /**
     * Sets flags in ButtonType, whose indexes are action ids, then packs the set indexes in
     * ascending order into a new Button array. Flags are only set here, never cleared, so any flag
     * still set from an earlier menu also appears.
     */
    void checkButtonType(int id) {
        int i;
        byte buttonNum = 0;
        if (nUIStatus == 0) {
            // Equipped slot: details (8) always; refine (4) except in slot 5; inlay (5) when
            // checkHole finds holes; enchant (6) only in slot 0.
            if (game.player.nShortData[id + 15] > 0) {
                ButtonType[8] = 1;
                if (id != 5) {
                    ButtonType[4] = 1;
                }
                if (checkHole(game.player.nShortData[id + 15] - 1) > 0) {
                    ButtonType[5] = 1;
                }
                if (id == 0) {
                    ButtonType[6] = 1;
                }
            }
        } else if (nUIStatus == 1 && nTempGoods != null && id < nTempGoods.length) {
            // Grid item: details and discard always. Types 8 and 9 add use. Types below 8 add
            // equip, refine except for type 7, inlay when the item has holes, and enchant for
            // types 1 and 2. Types 10 and up get only details and discard.
            ButtonType[8] = 1;

            if (nTempGoods[id][3] < 10) {
                if (nTempGoods[id][3] >= 8) {
                    ButtonType[2] = 1;
                } else {
                    ButtonType[0] = 1;
                    if (nTempGoods[id][3] != 7) {
                        ButtonType[4] = 1;
                    }

                    if (checkHole(nTempGoods[id][0]) > 0) {
                        ButtonType[5] = 1;
                    }
                    if (nTempGoods[id][3] == 1 || nTempGoods[id][3] == 2) {
                        ButtonType[6] = 1;
                    }
                }
            }
            ButtonType[9] = 1;
        }
        for (i = 0; i < ButtonType.length; i++) {
            if (ButtonType[i] == 1) {
                buttonNum++;
            }
        }

        // For example, a type-1 item with holes sets flags 0, 4, 5, 6, 8 and 9, giving Button {0,
        // 4, 5, 6, 8, 9}.
        Button = new byte[buttonNum];
        byte j = 0;
        for (i = 0; i < ButtonType.length; i++) {
            if (ButtonType[i] == 1) {
                Button[j] = (byte) i;
                j++;
            }
        }
    }

    protected short getHadJuanZhou() {
        // Counts type-11 rows in nTempNoEquipGoods and returns 0 when the list is null.
        short count = 0;
        if (nTempNoEquipGoods == null) {
            return 0;
        }
        for (int i = 0; i < nTempNoEquipGoods.length; i++) {
            if (nTempNoEquipGoods[i][3] == 11) {
                count++;
            }
        }
        return count;
    }

    protected short getHadBaoShi() {
        // Counts type-10 rows in nTempNoEquipGoods and returns 0 when the list is null.
        short count = 0;
        if (nTempNoEquipGoods == null) {
            return 0;
        }
        for (int i = 0; i < nTempNoEquipGoods.length; i++) {
            if (nTempNoEquipGoods[i][3] == 10) {
                count++;
            }
        }
        return count;
    }

    protected short getHadJingLian() {
        // Counts type-12 rows. When any exist, it rebuilds game.player.JingLian with one entry per
        // material: id, count and index in nTempNoEquipGoods. With none, the previous array is
        // left in place.
        short count = 0;
        if (nTempNoEquipGoods == null) {
            return 0;
        }
        for (int i = 0; i < nTempNoEquipGoods.length; i++) {
            if (nTempNoEquipGoods[i][3] == 12) {
                count++;
            }
        }
        if (count > 0) {
            game.player.JingLian = new short[count][3];
            short j = 0;
            for (int i = 0; i < nTempNoEquipGoods.length; i++) {
                if (nTempNoEquipGoods[i][3] == 12) {
                    game.player.JingLian[j][0] = nTempNoEquipGoods[i][0];
                    game.player.JingLian[j][1] = nTempNoEquipGoods[i][2];
                    game.player.JingLian[j][2] = (short) i;
                    j++;
                }
            }
        }
        return count;
    }

    public void setFM(int ItemNum, int JuanZhouValue) {
        // Stores the enchant value. On the tab row it always goes to slot 0, the only slot
        // checkButtonType offers enchanting for. On the grid it goes to the temporary row and to
        // the player's goods. One scroll is then deleted through the index saved in
        // JuanZhou[nGoodsSelY][2]. The lists are rebuilt only after that delete, because the
        // delete reads nTempNoEquipGoods.
        if (nUIStatus == 0) {
            game.player.nFurnishment[0][4] = (short) JuanZhouValue;
        } else if (nUIStatus == 1) {
            nTempGoods[ItemNum][4] = (short) JuanZhouValue;
            // Writes the same value into the game.player.nGoods element whose index equals
            // nTempEquipGoodsID[ItemNum].
            for (int i = 0; i < game.player.nGoods.size(); i++) {
                if (nTempEquipGoodsID[ItemNum] == i) {
                    short[] C_Temp = (short[]) game.player.nGoods.elementAt(i);
                    C_Temp[4] = (short) JuanZhouValue;
                }
            }
        }
        deleteItem(nTempNoEquipGoods[game.player.JuanZhou[nGoodsSelY][2]][0],
                nTempNoEquipGoods[game.player.JuanZhou[nGoodsSelY][2]][3], -1, nTempNoEquipGoods[game.player.JuanZhou[nGoodsSelY][2]][1], 0, 0, 0, 0, 0, 0);

        getSetTempGoods(2, nGoodsType);
    }

    public void setBaoShi(int ItemNum, int BaoShiValue) {
        // Puts gem value BaoShiValue into hole nGoodsSelX. For an equipped item, the old gem's
        // bonuses are subtracted and the new gem's bonuses added. A grid item only has the value
        // stored in its temporary row and in game.player.nGoods. In both cases one gem is then
        // deleted through BaoShi[nGoodsSelY][2] and the lists are reloaded.
        short nSave2;

        if (nUIStatus == 0) {
            int j;
            // 先扣除原宝石的属性加成
            if (game.player.nFurnishment[nGoodsType][nGoodsSelX + 5] > 0) {
                // Gem columns 3 to 8 map to stats. j 0 to 2 go to nShortData[7] to [9], and j 2
                // also moves nIntData[1] by five times the value. j 3 goes to nEspecial[0]. j 4
                // goes to nShortData[24] and moves nShortData[6] by five times the value. j 5 goes
                // to nEspecial[4]. For example, a column-5 value of 4 adds 4 to nShortData[9] and
                // 20 to nIntData[1].
                for (j = 0; j < 6; j++) {
                    nSave2 = (short) game.disp.vecGetSetData(game.disp.nFurnishmentData,
                            game.player.nFurnishment[nGoodsType][nGoodsSelX + 5] + game.player.nBaoshiOffset - 1,
                            j + 3, 0, null, false);
                    if (nSave2 != 0) {
                        if (j < 3) {
                            game.player.nShortData[j + 7] -= nSave2;
                            if (j == 2) {
                                game.player.nIntData[1] -= nSave2 * 5;
                            }
                        } else if (j == 3) {
                            game.player.nEspecial[0] -= nSave2;
                        } else if (j == 5) {
                            game.player.nEspecial[4] -= nSave2;
                        } else {
                            game.player.nShortData[24] -= nSave2;
                            game.player.nShortData[6] -= nSave2 * 5;
                        }
                    }
                }
            }
            // The new value is stored before the add loop because that loop looks up the gem
            // through this same hole field.
            game.player.nFurnishment[nGoodsType][nGoodsSelX + 5] = (short) BaoShiValue;
            for (j = 0; j < 6; j++) {
                nSave2 = (short) game.disp.vecGetSetData(game.disp.nFurnishmentData,
                        game.player.nFurnishment[nGoodsType][nGoodsSelX + 5] + game.player.nBaoshiOffset - 1,
                        j + 3, 0, null, false);
                if (nSave2 != 0) {
                    if (j < 3) {
                        game.player.nShortData[j + 7] += nSave2;
                        if (j == 2) {
                            game.player.nIntData[1] += nSave2 * 5;
                        }
                    } else if (j == 3) {
                        game.player.nEspecial[0] += nSave2;
                    } else if (j == 5) {
                        game.player.nEspecial[4] += nSave2;
                    } else {
                        game.player.nShortData[24] += nSave2;
                        game.player.nShortData[6] += nSave2 * 5;
                    }
                }
            }

        } else if (nUIStatus == 1) {
            nTempGoods[ItemNum][nGoodsSelX + 5] = (short) BaoShiValue;
            for (int i = 0; i < game.player.nGoods.size(); i++) {
                if (nTempEquipGoodsID[ItemNum] == i) {
                    short[] C_Temp = (short[]) game.player.nGoods.elementAt(i);
                    C_Temp[nGoodsSelX + 5] = (short) BaoShiValue;
                }
            }

        }
        deleteItem(nTempNoEquipGoods[game.player.BaoShi[nGoodsSelY][2]][0],
                nTempNoEquipGoods[game.player.BaoShi[nGoodsSelY][2]][3], -1, nTempNoEquipGoods[game.player.BaoShi[nGoodsSelY][2]][1], 0, 0, 0, 0, 0, 0);

        getSetTempGoods(2, nGoodsType);
    }

    public void JingLian(int ItemNum, int Value) {
        // On success, raises the refine level (field 8) of the focused item by one. Value 2 always
        // succeeds; otherwise getRand(100) is compared with JingLianProbability at the current
        // level, so level 3 succeeds on a roll below 30. The material is deleted and a result
        // message is shown whether or not the refine worked.
        int i;
        int temp;
        int addLevel;
        if (Value == 2) {
            addLevel = 1;
        } else {
            int rand = game.getRand(100);

            if (nUIStatus == 0) {
                temp = game.player.nFurnishment[nGoodsType][8];
            } else {
                temp = nTempGoods[ItemNum][8];
            }

            if (rand < JingLianProbability[temp]) {
                addLevel = 1;
            } else {
                addLevel = 0;
            }
        }

        if (nUIStatus == 0) {
            game.player.nFurnishment[nGoodsType][8] += addLevel;

            // For an equipped item in slot 0, success adds column 15 × 3 × the new level to
            // nShortData[21]; for example, 2 × 3 × 4 = 24 when reaching +4. Other slots add column
            // 15 once to nShortData[12]. Grid items change only field 8.
            if (nGoodsType == 0 && addLevel == 1) {
                game.player.nShortData[21] += disp.vecGetSetData(disp.nFurnishmentData, game.player.nFurnishment[nGoodsType][0] - 1, 15, 0, null, false) * 3
                        * game.player.nFurnishment[nGoodsType][8];
            } else if (addLevel == 1) {
                game.player.nShortData[12] += disp.vecGetSetData(disp.nFurnishmentData, game.player.nFurnishment[nGoodsType][0] - 1, 15, 0, null, false);
            }

        } else if (nUIStatus == 1) {
            nTempGoods[ItemNum][8] += addLevel;
            for (i = 0; i < game.player.nGoods.size(); i++) {
                if (nTempEquipGoodsID[ItemNum] == i) {
                    short[] C_Temp = (short[]) game.player.nGoods.elementAt(i);
                    C_Temp[8] += addLevel;
                }
            }
        }
        if (addLevel == 0) {
            Dialog.getInstance(game).alert("精炼失败", null, 2);
        } else {
            Dialog.getInstance(game).alert("精炼成功", null, 2);
        }
        // Deletes one material through the index saved in JingLian[nGoodsSelY][2], before
        // getSetTempGoods rebuilds the lists.
        deleteItem(nTempNoEquipGoods[game.player.JingLian[nGoodsSelY][2]][0],
                nTempNoEquipGoods[game.player.JingLian[nGoodsSelY][2]][3], -1, nTempNoEquipGoods[game.player.JingLian[nGoodsSelY][2]][1], 0, 0, 0, 0, 0, 0);
        getSetTempGoods(2, nGoodsType);
    }

}

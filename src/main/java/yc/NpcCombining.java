/*
 * Runs the crafting screen where the player picks one of seven goods categories, browses a paged
 * grid of craftable goods, sees their material costs next to a stat panel, and combines the chosen
 * entry. drawUI only reads the state inherited from GameUI (nUILayer, nUIStatus, nGoodsType,
 * nGoodsSel, nSelDetailed, nTempGoods, Button and the Add* deltas) and paints from it. doKey first
 * turns a touch point into a key code, then turns key codes into changes of that state and marks
 * the screen for redraw. Combining goes from doKey or doSelect into combine, which checks owned
 * amounts against NeedItemAmount, and then into MadeArming, which consumes materials and adds or
 * equips the result. Whenever nGoodsType changes, nTempGoods must be reloaded with
 * getSetTempGoods(3, nGoodsType) and nGoodsTotal recomputed, because the grid math and every index
 * check depend on both.
 */
package yc;

import com.ycgame.thorex.GameActivity;

import sevn.android.api.lcdui.Graphics;

/**
 * Holds no per-frame state beyond the four fields below. Grid size, selection and the goods list
 * all live in GameUI fields that this class reads and rewrites.
 */
public class NpcCombining extends GameUI {

  /**
   * Index of the first visible line of itemInfo in the details window. doSelect sets it to 0 when
   * that window opens, and the arrow keys move it through MainDisp.runLRUD.
   */
  int                  nOffset;
  /**
   * Vertical offset subtracted from every row of the name and material panel. Every navigation
   * path in doKey sets it back to 0, so the panel starts unshifted after each selection change.
   */
  short                MoveStr        = 0;
  /**
   * Cleared together with MoveStr on each navigation step.
   */
  short                MoveTime       = 0;
  /**
   * Wrapped lines of the details text. drawUI rebuilds it each frame while the details window is
   * open, and doKey compares its length with the visible line count to bound scrolling. It starts
   * as a single empty line so that length check works before the first rebuild.
   */
  String               itemInfo[]     = { "" };

  /**
   * Configures the goods grid as 10 columns by 2 rows with a 20-pixel cell pitch. These are the
   * same nByteDataWH slots drawUI and doKey read as column count, row cap and pitch.
   */
  public NpcCombining(Games g) {
    super(g);

    // Takes the display helper from the Games object, so drawing and pointer rectangles go through
    // the shared instance.
    disp = g.disp;

    nByteDataWH[2] = 20;
    nByteDataWH[1] = 2;
    nByteDataWH[0] = 10;
    // One full page, 10 × 2 = 20 cells, which is also the value Back restores when the goods list
    // is dropped.
    nGoodsTotal = (short) (nByteDataWH[0] * nByteDataWH[1]);
  }

  @Override
  void drawUI(Graphics g, int ns) {
    int px, py, pw, ph, by;
    by = 0;
    // -1 means no cursor position was found. The cursor is drawn only after a tab or grid cell has
    // overwritten both values.
    px = py = -1;

    drawRole(g, nDrawClass, 0);
    int offX, offY;
    offX = offY = 5;
    short[] np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2,
        nDrawClass, 2);
    // Frame 2 supplies the panel's top-left corner and frame 3 supplies its bottom edge. The width
    // mirrors the left margin, so with tpx 10 on a 240-wide screen the frame is 240 - 20 = 220
    // wide.
    short tpx = np[0];
    short tpy = np[1];
    np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2,
        nDrawClass, 3);
    disp.drawFrame(g, tpx, tpy, MainDisp.decWidth - tpx * 2, np[1] - tpy, 0xFFE9BD, 16, 16,
        1, 5, 3);

    np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2,
        nDrawClass, 4);
    tpx = np[0];
    tpy = np[1];
    np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2,
        nDrawClass, 5);
    disp.drawFrame(g, tpx, tpy, MainDisp.decWidth - tpx * 2, np[1] - tpy, 0xFFE9BD, 16, 16,
        1, 5, 3);

    // Draws the twelve slot backgrounds at frames 20 to 31. Several of those frames are reused as
    // anchors for the stat rows below.
    for (int i = 0; i < 12; i++) {
      np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2,
          nDrawClass, i + 20);
      disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 12, null);
    }

    // compareItem gets the selected entry only while the grid has focus, the selection indexes
    // into nTempGoods, and the entry's type column [3] is below 8. Types below 8 are handled as
    // equipment throughout this class.
    if (nUIStatus == 1 && nTempGoods != null && nGoodsSel < nTempGoods.length
        && nTempGoods[nGoodsSel][3] < 8) {
      compareItem(nTempGoods[nGoodsSel]);
    }

    np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2,
        nDrawClass, 22);
    disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 2, null);
    // This draw step writes player data: the first value is clamped down to the second before the
    // row shows the second value.
    if (game.player.nIntData[0] > game.player.nIntData[1]) {
      game.player.nIntData[0] = game.player.nIntData[1];
    }
    // Every stat row follows the same scheme. A positive delta shows base + delta with '@' in
    // style 17, a negative delta does the same in style 18, and zero shows the base alone in style
    // 14.
    if (AddHp > 0) {
      game.disp.drawString(g, np[0] + 25, np[1] + 2, game.player.nIntData[1] + AddHp
          + "@", false, null, 17, 5);
    } else if (AddHp < 0) {
      game.disp.drawString(g, np[0] + 25, np[1] + 2, game.player.nIntData[1] + AddHp
          + "@", false, null, 18, 5);
    } else {
      game.disp.drawString(g, np[0] + 25, np[1] + 2, game.player.nIntData[1] + "", false,
          null, 14, 5);
    }
    np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2,
        nDrawClass, 23);
    disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 3, null);
    // Same clamp as above, for nShortData[4] against nShortData[6].
    if (game.player.nShortData[4] > game.player.nShortData[6]) {
      game.player.nShortData[4] = game.player.nShortData[6];
    }
    if (AddMp > 0) {
      game.disp.drawString(g, np[0] + 25, np[1] + 2, game.player.nShortData[6] + AddMp + "@",
          false, null, 17, 5);
    } else if (AddMp < 0) {
      game.disp.drawString(g, np[0] + 25, np[1] + 2, game.player.nShortData[6] + AddMp + "@",
          false, null, 18, 5);
    } else {
      game.disp.drawString(g, np[0] + 25, np[1] + 2, game.player.nShortData[6] + "", false, null,
          14, 5);
    }

    np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2,
        nDrawClass, 20);
    disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 8, null);
    if (AddAtk > 0) {
      // The attack figure is nShortData[21] plus twice nShortData[7], plus AddAtk when it is
      // non-zero. For example, 30 + 2 × 5 = 40.
      game.disp.drawString(g, np[0] + 25, np[1] + 2,
          game.player.nShortData[21] + game.player.nShortData[7] * 2 + AddAtk + "@", false, null,
          17, 5);
    } else if (AddAtk < 0) {
      game.disp.drawString(g, np[0] + 25, np[1] + 2,
          game.player.nShortData[21] + game.player.nShortData[7] * 2 + AddAtk + "@", false, null,
          18, 5);
    } else {
      game.disp.drawString(g, np[0] + 25, np[1] + 2,
          (game.player.nShortData[21] + game.player.nShortData[7] * 2) + "", false, null, 14,
          5);
    }

    np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2,
        nDrawClass, 21);
    disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 9, null);
    if (AddDef > 0) {
      // The flat sum is scaled by (100 + 5 × nSkill[16][1]) percent using integer division. With a
      // sum of 40 and skill level 2 this gives 40 × 110 / 100 = 44, and with a sum of 41 it gives
      // 45 (45.1 truncated).
      game.disp.drawString(g, np[0] + 25, np[1] + 2,
          (game.player.nShortData[12]
              + game.player.nShortData[8] + game.player.nShortData[9] + AddDef)
              * (5 * game.player.nSkill[16][1] + 100) / 100 + "@", false,
          null, 17, 5);
    } else if (AddDef < 0) {
      game.disp.drawString(g, np[0] + 25, np[1] + 2,
          (game.player.nShortData[12]
              + game.player.nShortData[8] + game.player.nShortData[9] + AddDef)
              * (5 * game.player.nSkill[16][1] + 100) / 100 + "@", false,
          null, 18, 5);
    } else {
      game.disp.drawString(g, np[0] + 25, np[1] + 2,
          (game.player.nShortData[12] + game.player.nShortData[8] + game.player.nShortData[9])
              * (5 * game.player.nSkill[16][1] + 100) / 100 + "", false,
          null, 14, 5);
    }

    np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2,
        nDrawClass, 26);
    disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 11, null);
    short miss;
    int ff = 0;
    // Bonus ff depends on nFurnishment[0][4]: value % 5 picks which stat gets it (4 here, 3
    // critical, 1 the pojia row, 2 freeze, 0 the dot row), and its size is 5 × (value / 5 + 1). A
    // value of 9 gives 10, and a value of 4 gives 5. A value of 0 gives no bonus.
    if (game.player.nFurnishment[0][4] % 5 == 4
        && game.player.nFurnishment[0][4] > 0) {
      ff = 5 * (game.player.nFurnishment[0][4] / 5 + 1);
    }
    if (AddMiss > 0) {
      miss = (short) (game.player.nEspecial[1]
          + game.player.nShortData[8] / 28 + AddMiss + ff + game.player.nSkill[7][1]);
      // A padding string with one '$' per digit of the value, followed by '%', is drawn first in
      // style 14. The value plus '$@' is then drawn at the same point in the highlight style. 57
      // has two digits, so '$$%' is used. A negative total makes both divisions yield 0 or less
      // and falls to '$%'.
      if (miss / 100 > 0) {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$$$%", false, null,
            14, 5);
      } else if (miss / 10 > 0) {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$$%", false, null,
            14, 5);
      } else {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$%", false, null,
            14, 5);
      }
      game.disp.drawString(g, np[0] + 25, np[1] + 2, miss + "$@", false, null,
          17, 5);
    } else if (AddMiss < 0) {
      miss = (short) (game.player.nEspecial[1]
          + game.player.nShortData[8] / 28 + AddMiss + ff + game.player.nSkill[7][1]);
      if (miss / 100 > 0) {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$$$%", false, null,
            14, 5);
      } else if (miss / 10 > 0) {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$$%", false, null,
            14, 5);
      } else {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$%", false, null,
            14, 5);
      }
      game.disp.drawString(g, np[0] + 25, np[1] + 2, miss + "$@", false, null,
          18, 5);
    } else {
      // With no delta the percentage is drawn as one plain string, so no padding layer is needed.
      game.disp.drawString(g, np[0] + 25, np[1] + 2, game.player.nEspecial[1]
          + ff + game.player.nShortData[8] / 28 + game.player.nSkill[7][1] + "%", false, null,
          14, 5);
    }

    np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2,
        nDrawClass, 25);
    disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 16, null);
    // This row has no delta or bonus: a fixed 85 plus nSkill[24][1], so a level of 3 shows 88%.
    game.disp.drawString(g, np[0] + 25, np[1] + 2, (85 + game.player.nSkill[24][1]) + "%", false, null,
        14, 5);
    
    np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2,
        nDrawClass, 24);
    disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 10, null);
    short cri;
    ff = 0;
    if (game.player.nFurnishment[0][4] % 5 == 3
        && game.player.nFurnishment[0][4] > 0) {
      ff = 5 * (game.player.nFurnishment[0][4] / 5 + 1);
    }
    if (AddCri > 0) {
      // The middle term adds 10 × nSkill[26][1] only while addIntTime is positive, and then
      // divides by 14. With nShortData[24] = 20 and skill level 1 it contributes (20 + 10) / 14 =
      // 2. Without that it contributes 20 / 14 = 1.
      cri = (short) (game.player.Critical + game.player.nShortData[8]
          / 28 + (game.player.nShortData[24]
          + (game.player.addIntTime > 0 ? 10 * game.player.nSkill[26][1] : 0)) / 14 + game.player.nEspecial[0] + ff + AddCri + game.player.nSkill[6][1]);
      if (cri / 100 > 0) {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$$$%", false, null,
            14, 5);
      } else if (cri / 10 > 0) {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$$%", false, null,
            14, 5);
      } else {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$%", false, null,
            14, 5);
      }
      game.disp.drawString(g, np[0] + 25, np[1] + 2, cri + "$@", false, null,
          17, 5);
    } else if (AddCri < 0) {
      cri = (short) (game.player.Critical + game.player.nShortData[8]
          / 28 + (game.player.nShortData[24]
          + (game.player.addIntTime > 0 ? 10 * game.player.nSkill[26][1] : 0)) / 14 + game.player.nEspecial[0] + ff + AddCri + game.player.nSkill[6][1]);
      if (cri / 100 > 0) {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$$$%", false, null,
            14, 5);
      } else if (cri / 10 > 0) {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$$%", false, null,
            14, 5);
      } else {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$%", false, null,
            14, 5);
      }
      game.disp.drawString(g, np[0] + 25, np[1] + 2, cri + "$@", false, null,
          18, 5);
    } else {
      game.disp.drawString(g, np[0] + 25, np[1] + 2,
          game.player.Critical + game.player.nShortData[8] / 28
              + (game.player.nShortData[24]
              + (game.player.addIntTime > 0 ? 10 * game.player.nSkill[26][1] : 0)) / 14 + game.player.nEspecial[0] + ff + game.player.nSkill[6][1] + "%", false, null,
          14, 5);
    }

    np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2,
        nDrawClass, 28);
    disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 15, null);
    short pojia;
    ff = 0;
    if (game.player.nFurnishment[0][4] % 5 == 1
        && game.player.nFurnishment[0][4] > 0) {
      ff = 5 * (game.player.nFurnishment[0][4] / 5 + 1);
    }
    if (AddPojia > 0) {
      // The same nSkill[24][1] that raises the fixed row above counts three times here.
      pojia = (short) (game.player.nEspecial[4] + AddPojia + ff + game.player.nSkill[24][1] * 3);
      if (pojia / 100 > 0) {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$$$%", false, null,
            14, 5);
      } else if (pojia / 10 > 0) {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$$%", false, null,
            14, 5);
      } else {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$%", false, null,
            14, 5);
      }
      game.disp.drawString(g, np[0] + 25, np[1] + 2, pojia + "$@", false, null,
          17, 5);
    } else if (AddPojia < 0) {
      pojia = (short) (game.player.nEspecial[4] + AddPojia + ff + game.player.nSkill[24][1] * 3);
      if (pojia / 100 > 0) {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$$$%", false, null,
            14, 5);
      } else if (pojia / 10 > 0) {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$$%", false, null,
            14, 5);
      } else {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$%", false, null,
            14, 5);
      }
      game.disp.drawString(g, np[0] + 25, np[1] + 2, pojia + "$@", false, null,
          18, 5);
    } else {
      game.disp.drawString(g, np[0] + 25, np[1] + 2, game.player.nEspecial[4]
          + ff + game.player.nSkill[24][1] * 3 + "%", false, null, 14, 5);
    }

    np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2,
        nDrawClass, 29);
    disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 17, null);
    // Unlike its neighbours, this row has no bonus from nFurnishment[0][4].
    short stun = 0;

    if (AddStun > 0) {
      stun = (short) (game.player.nEspecial[2] + AddStun + game.player.nSkill[17][1]);
      if (stun / 100 > 0) {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$$$%", false, null,
            14, 5);
      } else if (stun / 10 > 0) {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$$%", false, null,
            14, 5);
      } else {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$%", false, null,
            14, 5);
      }
      game.disp.drawString(g, np[0] + 25, np[1] + 2, stun + "$@", false, null,
          17, 5);
    } else if (AddStun < 0) {
      stun = (short) (game.player.nEspecial[2] + AddStun + game.player.nSkill[17][1]);
      if (stun / 100 > 0) {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$$$%", false, null,
            14, 5);
      } else if (stun / 10 > 0) {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$$%", false, null,
            14, 5);
      } else {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$%", false, null,
            14, 5);
      }
      game.disp.drawString(g, np[0] + 25, np[1] + 2, stun + "$@", false, null,
          18, 5);
    } else {
      game.disp.drawString(g, np[0] + 25, np[1] + 2, game.player.nEspecial[2] + game.player.nSkill[17][1]
           + "%", false, null, 14, 5);
    }

    np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2,
        nDrawClass, 30);
    disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 18, null);
    short freeze;
    ff = 0;
    if (game.player.nFurnishment[0][4] % 5 == 2
        && game.player.nFurnishment[0][4] > 0) {
      ff = 5 * (game.player.nFurnishment[0][4] / 5 + 1);
    }
    if (AddFreeze > 0) {
      freeze = (short) (game.player.nEspecial[3] + AddFreeze + ff + game.player.nSkill[25][1]);
      if (freeze / 100 > 0) {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$$$%", false, null,
            14, 5);
      } else if (freeze / 10 > 0) {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$$%", false, null,
            14, 5);
      } else {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$%", false, null,
            14, 5);
      }
      game.disp.drawString(g, np[0] + 25, np[1] + 2, freeze + "$@", false, null,
          17, 5);
    } else if (AddFreeze < 0) {
      freeze = (short) (game.player.nEspecial[3] + AddFreeze + ff + game.player.nSkill[25][1]);
      if (freeze / 100 > 0) {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$$$%", false, null,
            14, 5);
      } else if (freeze / 10 > 0) {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$$%", false, null,
            14, 5);
      } else {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$%", false, null,
            14, 5);
      }
      game.disp.drawString(g, np[0] + 25, np[1] + 2, freeze + "$@", false, null,
          18, 5);
    } else {
      game.disp.drawString(g, np[0] + 25, np[1] + 2, game.player.nEspecial[3]
          + ff + game.player.nSkill[25][1] + "%", false, null, 14, 5);
    }

    np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2,
        nDrawClass, 27);
    disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 24, null);
    ff = 0;
    // For remainder 0 the bonus is 5 × (value / 5) without the +1. Any positive multiple of 5 is
    // at least 5, so a value of 10 gives 10.
    if (game.player.nFurnishment[0][4] % 5 == 0
        && game.player.nFurnishment[0][4] > 0) {
      ff = 5 * (game.player.nFurnishment[0][4] / 5);
    }
    if (AddDot > 0) {
      // Adds 5 × nSkill[26][1] only while addIntTime is positive, the same condition the critical
      // row uses with a factor of 10.
      short dot = (short) (game.player.nEspecial[5] + AddDot + ff + (game.player.addIntTime > 0 ? 5 * game.player.nSkill[26][1] : 0));
      if (dot / 100 > 0) {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$$$%", false, null,
            14, 5);
      } else if (dot / 10 > 0) {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$$%", false, null,
            14, 5);
      } else {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$%", false, null,
            14, 5);
      }
      game.disp.drawString(g, np[0] + 25, np[1] + 2, dot + "$@", false, null,
          17, 5);
    } else if (AddDot < 0) {
      short dot = (short) (game.player.nEspecial[5] + AddDot + ff + (game.player.addIntTime > 0 ? 5 * game.player.nSkill[26][1] : 0));
      if (dot / 100 > 0) {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$$$%", false, null,
            14, 5);
      } else if (dot / 10 > 0) {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$$%", false, null,
            14, 5);
      } else {
        game.disp.drawString(g, np[0] + 25, np[1] + 2, "$%", false, null,
            14, 5);
      }
      game.disp.drawString(g, np[0] + 25, np[1] + 2, dot + "$@", false, null,
          18, 5);
    } else {
      game.disp.drawString(g, np[0] + 25, np[1] + 2, game.player.nEspecial[5]
          + ff + (game.player.addIntTime > 0 ? 5 * game.player.nSkill[26][1] : 0) + "%", false, null,
          14, 5);
    }

    // Seven category tabs sit at frames 8 to 14. Tab 0 uses icon 0 and the others use i + 1, so
    // icon index 1 is never drawn here. The current category's anchor is kept for the cursor.
    for (int i = 0; i < 7; i++) {
      np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2,
          nDrawClass, i + 8);
      disp.drawUI(g, disp.uiMenu, np[0], np[1], 4, 4, null);
      
      if (i == nGoodsType) {
        px = np[0];
        py = np[1];
      }
      if (i == 0) {
    	  disp.drawUI(g, disp.uiSTRole, np[0] - 7, np[1] - 7, 9, i, null);
      } else {
    	  disp.drawUI(g, disp.uiSTRole, np[0] - 7, np[1] - 7, 9, i+1, null);
      }
    }
    // The tab cursor appears only while the tabs have focus in layer 1. nGameStatus[0] / 4 % 2
    // switches between sprites 11 and 12 for each step of 4.
    if (px != -1 && py != -1 && nUIStatus == 0 && nUILayer == 1) {
      int ddxx = game.nGameStatus[0] / 4 % 2;
      disp.drawUI(g, disp.uiMenu, px, py, 11 + ddxx, -1, null);
    }

    np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2,
        nDrawClass, 18);
    tpx = np[0];
    tpy = np[1];
    np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2,
        nDrawClass, 19);
    // Frames 18 and 19 are the opposite corners of the goods area, so these give its width and
    // height.
    pw = np[0] - tpx;
    ph = np[1] - tpy;
    int dh = nByteDataWH[2];
    int iCol;
    iCol = nByteDataWH[0];
    // Centres the columns. With pw = 220, 10 columns and pitch 20: (220 - 180 - 16) / 2 = 12, and
    // -2 + 4 makes the left offset 14.
    int offx = (pw - (iCol - 1) * dh - 16) / 2 - 2 + 4;
    int offy = (ph - (nByteDataWH[1] - 1) * dh - 16) / 2;
    // Rows needed, rounded up: n / iCol plus one more when there is a remainder. 23 goods give 2 +
    // (3 + 9) / 10 = 3 rows, which nLine then caps at 2.
    int total = nGoodsTotal / iCol + ((nGoodsTotal % iCol + (iCol - 1)) / iCol);
    int nLine = total;
    if (nLine > nByteDataWH[1]) {
      nLine = nByteDataWH[1];
    }
    // Start index of the page holding the selection. With 20 cells per page, selection 25 gives
    // iBase 20, so the grid shows entries 20 to 39.
    int iBase = (nGoodsSel / (nLine * iCol)) * (nLine * iCol);
    by = tpy + offy;

    int id = 0;
    for (int i = 0; i < nLine; i++) {
      for (int j = 0; j < iCol; j++) {
        id = i * iCol + j + iBase;
        int pex = tpx + j * dh + offx;
        // Stops at the last cell; the check after the inner loop ends the row loop as well.
        if (id >= nGoodsTotal) {
          break;
        }
        disp.drawUI(g, disp.uiMenu, pex + 8, by + 8, 4, 4, null);
        // 在此处画装备图标
        if (nTempGoods != null && id < nTempGoods.length) {
          // The icon frame is the entry's type column [3] minus 1. The count in column [2] is
          // moved 5 pixels left when it has two digits, so both widths end at the same edge.
          disp.drawUI(g, disp.uiSTRole, pex + 1, by + 1, 9,
              nTempGoods[id][3] - 1, null);
          if (nTempGoods[id][2] > 9) {
            game.disp.drawString(g, pex + 6, by + 7, nTempGoods[id][2] + "", false,
                null, 6, 5);
          } else {
            game.disp.drawString(g, pex + 11, by + 7, nTempGoods[id][2] + "", false,
                null, 6, 5);
          }

        }
        // Stores the centre of the selected cell for the blinking cursor drawn after the grid.
        if (id == nGoodsSel) {
          px = pex + 8;
          py = by + 8;
        }
      }
      if (id >= nGoodsTotal) {
        break;
      }
      by += dh;
    }

    if (px != -1 && py != -1 && nUIStatus == 1 && nUILayer == 1) {
      int ddxx = game.nGameStatus[0] / 4 % 2;
      disp.drawUI(g, disp.uiMenu, px, py, 11 + ddxx, -1, null);
    }
    // The scroll bar appears only when the goods exceed one page. The thumb offset is 0 on the
    // first page and 11 on the page numbered drawLayer - 1. In between it is (11 / (drawLayer -
    // 1)) × page: with 80 goods drawLayer is 4, so page 2 gives 3 × 2 = 6.
    int drawGoodsTotle = nGoodsTotal;
    if (drawGoodsTotle > nByteDataWH[0] * nByteDataWH[1]) {
      int drawLayer = drawGoodsTotle / (nByteDataWH[0] * nByteDataWH[1]);
      int dbt;
      if (iBase / (nLine * iCol) == 0) {
        dbt = 0;
      } else if (iBase / (nLine * iCol) == drawLayer - 1) {
        dbt = 11;
      } else {
        dbt = ((11 / (drawLayer - 1)) * (iBase / (nLine * iCol)));
      }
      // np still holds frame 19, the bottom-right corner of the grid, so the arrows and bar hang
      // off that corner.
      disp.drawUI(g, disp.uiMenu, np[0] - 6, np[1] - 26 - 7, 4, 2, null);
      disp.drawUI(g, disp.uiMenu, np[0] - 6, np[1] - 4, 4, 3, null);
      disp.drawUI(g, disp.uiSTStatus, np[0] - 5, np[1] - 21 - 7, 11, 0, null);
      disp.drawUI(g, disp.uiSTStatus, np[0] - 4, np[1] - 21 - 7 + dbt, 11, 1,
          null);
    }

    np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2,
        nDrawClass, 16);
    tpx = np[0];
    tpy = np[1];
    np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2,
        nDrawClass, 17);
    // Shows the category label while the tabs have focus and the selected goods' name otherwise.
    String itemName = getItemName(nUIStatus == 1 ? (int) (nGoodsSel)
        : (int) (nGoodsType), false);
    int color = 0;

    // The name colour comes from field 15 of the furnishing data for types below 13, with the id
    // shifted by nGoodsOffset2 for types 8 to 12. Type 13 and above keeps 0 (black). A value
    // outside 0 to 6 leaves whatever colour was last set.
    if (nUIStatus == 0) {
      color = 0;
    } else if (nUIStatus == 1 && nTempGoods != null
        && nGoodsSel < nTempGoods.length && nTempGoods[nGoodsSel][3] < 13) {
      color = disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[nGoodsSel][3] < 8 ? nTempGoods[nGoodsSel][0]
          : nTempGoods[nGoodsSel][0] + game.player.nGoodsOffset2, 15, 0, null, false);
    }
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
        g.setColor(0xFF0000);
        break;
    }

    // 绘制物品名
    if (nUILayer == 1) {
      if (nUIStatus == 0) {
        g.drawString(itemName, MainDisp.decWidth / 2, tpy + 3, 17);
      }
      if (nUIStatus == 1 && nTempGoods != null && nGoodsSel < nTempGoods.length) {
        // NeedItemAmount returns three requirement rows. In each row [0] is the kind (0 unused, 1
        // or 2), [1] the id, [2] the needed count and [3] the type. The first row is drawn
        // unconditionally; the other two only when their kind is non-zero.
        short[][] needItem = NeedItemAmount(nTempGoods[nGoodsSel][1]);
        by = tpy + 3;
        // nClip bounds the icons and counts to the panel. The Graphics clip set below bounds the
        // name text.
        short nClip[] = new short[4];
        // px is reused as the y of the current row, shifted up by MoveStr.
        px = by - MoveStr;
        nClip[0] = (short) (MainDisp.decWidth / 2 - ((np[0] - tpx) / 2) + 5);
        nClip[1] = (short) (tpy + 0);
        nClip[2] = (short) (MainDisp.decWidth / 2 + ((np[0] - tpx) / 2) - 5);
        nClip[3] = (short) (np[1] + 0);
        disp.drawUI(g, disp.uiSTRole, np[0] - 48, px + 2, 16, 22, null);
        disp.drawUI(g, disp.uiSTRole, np[0] - 48, px + 2, 16, 25, null);
        g.setClip(MainDisp.decWidth / 2 - ((np[0] - tpx) / 2) + 0, tpy + 0, np[0] - tpx
            + 0, np[1] - tpy + 0);
        g.drawString(itemName, tpx + 5, px, 20);
        by += disp.nLineH - 2;
        int icon = needItem[0][3];
        px = by + 1 - MoveStr;
        disp.drawUI(g, disp.uiSTRole, tpx + 11, px, 9, --icon, nClip);
        // Builds 'owned/needed', for example '3/5'. The owned count uses the id unchanged below
        // type 8, id - nGoodsOffset2 for types 8 to 12, and id + nGoodsOffset from 13 up.
        String sb = ((needItem[0][3] < 8 ? game.ItemAmount(needItem[0][1], true, true)
            : needItem[0][3] < 13 ? game.ItemAmount(needItem[0][1] - game.player.nGoodsOffset2,
                false, false)
                : game.ItemAmount(needItem[0][1] + game.player.nGoodsOffset, false, false))
            + "") + "/" + needItem[0][2];
        game.disp.drawString(g, tpx + 11 + 15, px + 3, sb, false, nClip, 14, 5);
        String itemName2 = getNeedItemName(needItem[0][3], needItem[0][1]);
        // The material name is drawn with the same two colours the details window uses.
        MainDisp.drawDString(itemName2, tpx + 11 + 40, by - 2 - MoveStr, g,
            0x5A362C, 0xD09568, 20);

        if (needItem[1][0] != 0) {
          by += disp.nLineH - 2;
          icon = needItem[1][3];

          px = by + 1 - MoveStr;
          disp.drawUI(g, disp.uiSTRole, tpx + 11, px, 9, --icon, nClip);

          sb = ((needItem[1][3] < 8 ? game.ItemAmount(needItem[1][1], true, true)
              : needItem[1][3] < 13 ? game.ItemAmount(needItem[1][1] - game.player.nGoodsOffset2,
                  false, false)
                  : game.ItemAmount(needItem[1][1] + game.player.nGoodsOffset, false, false))
              + "") + "/" + needItem[1][2];
          game.disp.drawString(g, tpx + 11 + 15, px + 3, sb, false, nClip, 14, 5);
          itemName2 = getNeedItemName(needItem[1][3], needItem[1][1]);
          MainDisp.drawDString(itemName2, tpx + 11 + 40, by - 2 - MoveStr, g,
        		0x5A362C, 0xD09568, 20);
        }
        if (needItem[2][0] != 0) {
          by += disp.nLineH - 2;
          icon = needItem[2][3];
          px = by + 1 - MoveStr;
          disp.drawUI(g, disp.uiSTRole, tpx + 11, px, 9, --icon, nClip);
          sb = ((needItem[2][3] < 8 ? game.ItemAmount(needItem[2][1], true, true)
              : needItem[2][3] < 13 ? game.ItemAmount(needItem[2][1] - game.player.nGoodsOffset2,
                  false, false)
                  : game.ItemAmount(needItem[2][1] + game.player.nGoodsOffset, false, false))
              + "")
              + "/" + needItem[2][2];
          game.disp.drawString(g, tpx + 11 + 15, px + 3, sb, false, nClip, 14, 5);
          itemName2 = getNeedItemName(needItem[2][3], needItem[2][1]);
          MainDisp.drawDString(itemName2, tpx + 11 + 40, by - 2 - MoveStr, g,
        		0x5A362C, 0xD09568, 20);
        }
      }
    }

    // Restores the full-screen clip so the popups and soft buttons below are not cut to the panel.
    g.setClip(0, 0, MainDisp.decWidth, MainDisp.decHeight);

    // Button popup: height is (buttons + 1) × 24, so two buttons give 72. disp.RectX to RectH
    // record the row area the touch code relies on. An arrow wobbling 1 to 3 pixels marks the row
    // at nGoodsSelY.
    if (nSelDetailed == 1) {
      byte lineH = 24;
      short wy = (short) ((Button.length + 1) * lineH);
      short wx = 72;
      disp.drawFrame(g, MainDisp.decWidth / 2 - wx / 2 - 5, MainDisp.decHeight / 2 - wy / 2, wx + 10,
          wy, 0xE7DFB5, 12, 12, 1, 5, 1);
      drawButton(g, MainDisp.decWidth / 2 - wx / 2, MainDisp.decHeight / 2 + wy / 2, 3);
      // 触屏区域
      disp.RectX = MainDisp.decWidth / 2 - wx / 2;
      disp.RectY = MainDisp.decHeight / 2 - wy / 2 + offY;
      disp.RectW = wx;
      disp.RectH = 20;
      for (int i = 0; i < Button.length; i++) {
        disp.drawUI(g, disp.uiSTRole, MainDisp.decWidth / 2,
            MainDisp.decHeight / 2 - wy / 2 + offY + 3 + i * lineH, 22, Button[i], null);
        if (i == nGoodsSelY) {
          int ddx = game.nGameStatus[0] / 2 % 3 + 1;
          disp.drawUI(g, disp.uiSTRole, MainDisp.decWidth / 2 + 6 + ddx,
              MainDisp.decHeight / 2 - wy / 2 + offY + i * lineH + ddx + 10, 5, 2, null);
        }
      }
    }

    // Details window, 152 × 144, listing the name, info text, enchant line and socket lines.
    if (nSelDetailed == 2) {
      offX = 5;
      offY = 5;
      int x2 = MainDisp.decWidth / 2;
      int y2 = MainDisp.decHeight / 2;
      short wx = 152;
      short wy = 144;
      disp.drawFrame(g, x2 - wx / 2 - offX, y2 - wy / 2, wx + offX * 2, wy,
          0xE7DFB5, 12, 12, 1, 5, 1);

      String temp = "";
      // The enchant line appears for the category-0 tab or for selected goods of type 1 or 2. A
      // positive value is looked up at nFMOffset + value - 1, field 13; otherwise the fixed
      // placeholder string is shown.
      if ((nUIStatus == 0 && nGoodsType == 0)
          || (nUIStatus == 1 && (nTempGoods[nGoodsSel][3] == 1 || nTempGoods[nGoodsSel][3] == 2))) {
        String temp1[] = { "" };
        if ((nUIStatus == 0 ? game.player.nFurnishment[0][4]
            : nTempGoods[nGoodsSel][4]) > 0) {
          disp.vecGetSetData(disp.nFurnishmentData,
              ((nUIStatus == 0 ? game.player.nFurnishment[0][4]
                  : nTempGoods[nGoodsSel][4]) + game.player.nFMOffset - 1), 13, 0, temp1, false);
        } else {
          temp1[0] = "无";
        }
        temp += "\n附魔：" + temp1[0];
      }

      // For equipped gear the id is nShortData[nGoodsType + 15] - 1, because MadeArming stores
      // slot ids there as id + 1.
      byte HoleNum = checkHole(nUIStatus == 1 ? (int) (nTempGoods[nGoodsSel][0])
          : game.player.nShortData[nGoodsType + 15] - 1);

      if ((HoleNum > 0 && nUIStatus == 0)
          || (HoleNum > 0 && nUIStatus == 1 && nTempGoods[nGoodsSel][3] < 8)) {
        // One line per hole, read from columns 5 onward. A filled hole's name comes from entry
        // nBaoshiOffset + value - 1.
        for (int i = 0; i < HoleNum; i++) {
          String temp1[] = { "" };

          if ((nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][i + 5]
              : nTempGoods[nGoodsSel][i + 5]) > 0) {
            disp.vecGetSetData(disp.nFurnishmentData,
                (nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][i + 5]
                    : nTempGoods[nGoodsSel][i + 5]) + game.player.nBaoshiOffset - 1, 13, 0,
                temp1, false);
          } else {
            temp1[0] = "无";
          }
          temp += "\n孔" + (i + 1) + "：" + temp1[0];
        }
      }

      // The text is wrapped to wx - 10 pixels, and the result also feeds doKey's scroll bound.
      itemInfo = disp.splitString(
          (getItemName(nUIStatus == 1 ? (int) (nGoodsSel) : (int) (nGoodsType),
              false)
              + "：\n" + getItemInfo(nUIStatus == 1 ? (int) (nGoodsSel)
              : (int) (nGoodsType)))
              + temp, wx - 10, false, 0, true);
      Dialog.getInstance(game).drawMessage(g, x2 - wx / 2 + offX, y2 - wy / 2 + offY, wx + 10,
          wy - 20, itemInfo, nOffset, null, 0x5A362C, 0xD09568, false);

      // Visible lines are 134 / nLineH, 8 for a 16-pixel line. The up arrow shows once scrolled,
      // and the down arrow shows while lines remain below.
      int Line = 134 / disp.nLineH;
      if (nOffset > 0) {
        disp.drawUI(g, disp.uiMenu, x2 - 10, y2 + wy / 2 - 15, 4, 2,
            null);
      }
      if (nOffset + Line < itemInfo.length) {
        disp.drawUI(g, disp.uiMenu, x2 + 2, y2 + wy / 2 - 15, 4, 3,
            null);
      }
      drawButton(g, MainDisp.decWidth / 2 - wx / 2, MainDisp.decHeight / 2 + wy / 2, 2);
    }

    np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2,
        nDrawClass, 1);
    drawButton(g, MainDisp.decWidth - np[0] - 5, np[1] + 5, 3);

    // Clears the redraw flag; doKey sets bit 1 again after handling a key.
    game.bUpdate = (byte) (0);
  }

  /**
   * Handles one input. When nPoint is non-zero it is a touch with x in the high 16 bits and y in
   * the low 16, so (120 << 16) | 80 means x 120, y 80. The touch is mapped to a key code through
   * pointer rectangles, then the shared switch acts on nKey. In guide mode the touch mapping is
   * skipped and the goods list is only refreshed.
   */
  void doKey(int nKey, int ns, int nPoint) {
    if (game.player.CombineGuide) {
      // 引导模式
      getSetTempGoods(3, (int) nGoodsType);
      nGoodsTotal = getTotalGoods(0);
    } else {
      disp.ClearPointerRect();
      // 正常模式
      int px, py;
      int total, dh;
      short tpx, tpy;
      // The list and count are reloaded on every call, so the bounds checks below see the current
      // category.
      getSetTempGoods(3, (int) nGoodsType);
      nGoodsTotal = getTotalGoods(0);
      if (nPoint != 0) {
        px = nPoint >> 16;
        py = nPoint & 0xFFFF;
        disp.clearPointer();
        // Rectangles are given in a 320-wide reference layout and scaled by MainDisp.px and py to
        // the real screen.
        disp.setPointerRect(0, 70.0F * MainDisp.px, 150.0F * MainDisp.py, 50.0F * MainDisp.px,
            50.0F * MainDisp.py, MainDisp.KEY_SOFTKEY1);
        disp.setPointerRect(1, 210.0F * MainDisp.px, 150.0F * MainDisp.py, 50.0F * MainDisp.px,
            50.0F * MainDisp.py, MainDisp.KEY_SOFTKEY2);
        // A result of 0 means no rectangle was hit; the tab and grid tests below run only in that
        // case.
        nKey = disp.PointerArea(px, py);
        PointBar(px, py);
        // In layer 0 nearly the whole upper screen maps to SOFTKEY1, which the switch treats as
        // entering layer 1.
        if (nUILayer == 0) {
          disp.setPointerRect(2, 73.0F * MainDisp.px, 0.0F * MainDisp.py, 176.0F * MainDisp.px,
              180.0F * MainDisp.py, MainDisp.KEY_SOFTKEY1);
          nKey = disp.PointerArea(px, py);
        } else {
          if (nSelDetailed == 0) {
            MoveStr = 0;
            MoveTime = 0;
            boolean hKey = false;
            // Each tab is hit-tested as a 20 × 20 square around its anchor. Tapping the tab that
            // is already selected while the tabs have focus simulates OK. Any tab hit moves focus
            // to the tabs, resets the selection and reloads that category's list.
            if (nKey == 0) {
              int[] pt = new int[4];
              short[] np;

              for (int i = 0; i < 7; i++) {
                np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2,
                    nDrawClass, i + 8);
                pt[0] = np[0] - 10;
                pt[1] = np[1] - 10;
                pt[2] = np[0] + 10;
                pt[3] = np[1] + 10;
                if (MainDisp.isInRect(pt, px, py, 1)) {
                  if (i == nGoodsType) {
                    if (nUIStatus == 0) {
                      // 模拟按"OK"
                      nKey = MainDisp.KEY_NUM5;
                    }
                  }
                  nUIStatus = 0;
                  nGoodsType = (short) i;
                  nGoodsSel = 0;
                  getSetTempGoods(3, (int) nGoodsType);
                  nGoodsTotal = getTotalGoods(0);
                  hKey = true;
                }
              }
              if (!hKey) {
                np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
                    MainDisp.decHeight / 2, nDrawClass, 18);
                tpx = np[0];
                tpy = np[1];
                np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
                    MainDisp.decHeight / 2, nDrawClass, 19);

                // This rectangle maps to KEY_NUM0, which the switch handles as combine.
                disp.setPointerRect(4, 191.0F * MainDisp.px, 116.0F * MainDisp.py, 50.0F * MainDisp.px,
                    16.0F * MainDisp.py, MainDisp.KEY_NUM0);
                nKey = disp.PointerArea(px, py);
                if (nKey == 0) {
                  int iCol = nByteDataWH[0];
                  total = nGoodsTotal / iCol + ((nGoodsTotal % iCol + (iCol - 1)) / iCol);
                  int nLine = total;
                  if (nLine > nByteDataWH[1]) {
                    nLine = nByteDataWH[1];
                  }
                  // Uses the same page arithmetic as drawUI, so the page-relative cell nc plus
                  // iBase gives the absolute goods index.
                  int iBase = (nGoodsSel / (nLine * iCol)) * (nLine * iCol);
                  
                  dh = nByteDataWH[2];
                  int nc = disp.getPointerNum(px, py, nLine, iCol, tpx, tpy, dh, dh, 0, 0);
                  // 如果nc不等于-1表示创建面板被点到合法位置
                  if (nc != -1 && nc + iBase < nGoodsTotal) {
                    if (nc + iBase == nGoodsSel) {
                      if (nUIStatus == 1) {
                        // 模拟按"OK"
                        nKey = MainDisp.KEY_NUM5;
                      }
                    }
                    nGoodsSel = (short) (nc + iBase);
                    nUIStatus = 1;
                  }
                }
              }
            }
          } else if (nSelDetailed == 1) {
            disp.clearPointer();
            byte lineH = 24;
            short wy = (short) ((Button.length + 1) * lineH);
            // Soft-key targets sit near the popup's bottom edge, placed with the same height
            // formula drawUI uses.
            disp.setPointerRect(0, MainDisp.decWidth / 2 - 35, MainDisp.decHeight / 2 - wy / 2 + (wy - 19),
                18.0F * MainDisp.px, 18.0F * MainDisp.py, MainDisp.KEY_SOFTKEY1);
            disp.setPointerRect(1, MainDisp.decWidth / 2 + 17, MainDisp.decHeight / 2 - wy / 2 + (wy - 19),
                18.0F * MainDisp.px, 18.0F * MainDisp.py, MainDisp.KEY_SOFTKEY2);
            nKey = disp.PointerArea(px, py);

            // 判断触屏落在哪个按钮上
            int nc = disp.getPointerNum(px, py, Button.length, 1, MainDisp.decWidth / 2 - 38,
                MainDisp.decHeight / 2 - wy / 2, 73, 25, 0, 0);
            if (nc != -1) {
              if (nc == nGoodsSelY) {
                // 模拟按"OK"
                nKey = MainDisp.KEY_NUM5;
              }
              nGoodsSelY = (byte) nc;
            }
          } else if (nSelDetailed == 2) {
            // In the details window two small rectangles scroll as NUM2 and NUM8, and a third
            // closes it as SOFTKEY2.
            disp.clearPointer();
            disp.setPointerRect(0, 145.0F * MainDisp.px, 120.0F * MainDisp.py, 15.0F * MainDisp.px,
                20.0F * MainDisp.py, MainDisp.KEY_NUM2);
            disp.setPointerRect(1, 160.0F * MainDisp.px, 120.0F * MainDisp.py, 15.0F * MainDisp.px,
                20.0F * MainDisp.py, MainDisp.KEY_NUM8);
            disp.setPointerRect(2, 201.0F * MainDisp.px, 126.0F * MainDisp.py, 25.0F * MainDisp.px,
                25.0F * MainDisp.py, MainDisp.KEY_SOFTKEY2);
            nKey = disp.PointerArea(px, py);
          }
        }
      }
    }

    // Each handled key group zeroes all ten Add* deltas before acting, so drawUI shows plain
    // values until they are set again.
    switch (nKey) {
      case MainDisp.KEY_SOFTKEY1:
      case MainDisp.KEY_SOFTKEY3:
      case MainDisp.KEY_NUM5:
        // 确定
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
        // OK from layer 0 enters the goods layer with a fresh list.
        if (nUILayer == 0) {
          MoveStr = 0;
          MoveTime = 0;
          nUILayer = 1;
          getSetTempGoods(3, (int) nGoodsType);
          nGoodsTotal = getTotalGoods(0);
        } else {
          if (nSelDetailed == 0) {
            // OK on the tabs moves focus into the grid at index 0. The early break skips the
            // clearKey at the end of the case.
            if (nUIStatus == 0) {
              nUIStatus = 1;
              nGoodsSel = 0;
              disp.clearKey();
              break;
            } else if (nUIStatus == 1) {
              // OK on a valid grid cell builds the Button list and opens the popup.
              if (nTempGoods != null && nGoodsSel < nTempGoods.length) {
                checkButtonType(nGoodsSel);
                nSelDetailed = 1;
              }
            }
          } else if (nSelDetailed == 1) {
            // OK in the popup runs the highlighted button and zeroes the deltas again after it.
            int id = (int) (nGoodsSelY);
            doSelect(id);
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
          }
        }
        disp.clearKey();
        break;
      case MainDisp.KEY_SOFTKEY2:
        // 返回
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
        // Back with no popup in layer 1 drops the goods list and selection and restores the
        // 20-cell count.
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
        // With no popup open, Back always leaves the screen. The return skips the nDrawClass and
        // redraw update at the end. With a popup open, Back only closes that popup.
        switch (nSelDetailed) {
          case 0:
            game.inUI = false;
            nGoodsSel = 0;
            nGoodsType = 0;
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
        // In layer 0, left and right switch to a neighbouring screen through InterfaceSwitch, and
        // down enters layer 1.
        if (nUILayer == 0) {
          if (nKey == MainDisp.KEY_RIGHT_ARROW || nKey == MainDisp.KEY_LEFT_ARROW || nKey == MainDisp.KEY_NUM4
              || nKey == MainDisp.KEY_NUM6) {
            InterfaceSwitch(nKey, 3);
          }
          if (nKey == MainDisp.KEY_DOWN_ARROW || nKey == MainDisp.KEY_NUM8) {
            MoveStr = 0;
            MoveTime = 0;
            nUILayer = 1;
            getSetTempGoods(3, (int) nGoodsType);
            nGoodsTotal = getTotalGoods(0);
          }
        } else {
          if (nSelDetailed == 0) {
            MoveStr = 0;
            MoveTime = 0;
            int ta;
            switch (nUIStatus) {
              case 0: // 选择物品类别
                // On the tabs, down moves into the grid and the other directions cycle through the
                // seven categories via runLRUD.
                if (nKey != MainDisp.KEY_DOWN_ARROW && nKey != MainDisp.KEY_NUM8) {
                  nGoodsType = (short) MainDisp.runLRUD(nGoodsType, 7, nKey, 5);
                  getSetTempGoods(3, (int) nGoodsType);
                  nGoodsTotal = getTotalGoods(0);
                } else {
                  nUIStatus = 1;
                  nGoodsSel = 0;
                }
                break;
              case 1: // 选择物品
                // Up from the first grid row, an index below the column count, returns focus to
                // the tabs.
                if (nGoodsSel < nByteDataWH[0]) {
                  if (nKey == MainDisp.KEY_UP_ARROW || nKey == MainDisp.KEY_NUM2) {
                    nUIStatus = 0;
                    nGoodsSel = 0;
                    getSetTempGoods(3, (int) nGoodsType);
                    nGoodsTotal = getTotalGoods(0);
                    break;
                  }
                }
                // Same round-up row count as drawUI. NextSel keeps the new index at or below
                // nGoodsTotal - 1.
                ta = nGoodsTotal / nByteDataWH[0] + ((nGoodsTotal % nByteDataWH[0] + (nByteDataWH[0] - 1)) / nByteDataWH[0]);
                nGoodsSel = (short) NextSel(nGoodsSel, ta,
                    nByteDataWH[0], nGoodsTotal - 1, nKey);
                break;
            }
          } else if (nSelDetailed == 1) {
            nGoodsSelY = (byte) MainDisp.runLRUD(nGoodsSelY, Button.length, nKey, 2);
          } else if (nSelDetailed == 2) {
            // Scrolling is allowed only when the text is longer than the window, over
            // itemInfo.length - lines + 1 positions.
            int c2_Lines = 134 / disp.nLineH;
            if (itemInfo.length > c2_Lines) {
              nOffset = MainDisp.runLRUD(nOffset, itemInfo.length - c2_Lines + 1, nKey, 2);
            }
          }
        }
        disp.clearKey();
        break;
      case MainDisp.KEY_NUM0:
        // NUM0 combines at once, but only when the grid has focus with no popup and the selection
        // is inside nTempGoods.
        if (nUILayer == 1 && nUIStatus == 1) {
          if (nSelDetailed == 0) {
            if (nTempGoods != null && nGoodsSel < nTempGoods.length) {
              combine();
            }
          }
        }
        break;
      // NUM1 and NUM3 step the category backwards and forwards with wrap-around, 0 to 6 and 6 to
      // 0, and reset the selection.
      case MainDisp.KEY_NUM1:
        if (nUILayer == 1) {
          if (nSelDetailed == 0) {
            MoveStr = 0;
            MoveTime = 0;
            if(nGoodsType == 0){
            	nGoodsType = 6;
            }else{
            	nGoodsType--;
            }
            getSetTempGoods(3, (int) nGoodsType);
            nGoodsTotal = getTotalGoods(0);
            nGoodsSel = 0;
            disp.clearKey();
          }

        }
        break;
      case MainDisp.KEY_NUM3:
        if (nUILayer == 1) {
          if (nSelDetailed == 0) {
            MoveStr = 0;
            MoveTime = 0;
            if(nGoodsType == 6){
            	nGoodsType = 0;
            }else{
            	nGoodsType++;
            }
            getSetTempGoods(3, (int) nGoodsType);
            nGoodsTotal = getTotalGoods(0);
            nGoodsSel = 0;
            disp.clearKey();
          }
        }
        break;
    }
    // Every path that does not return ends here, fixing the layout class and requesting a redraw.
    nDrawClass = 3;
    game.bUpdate |= (byte) (1);
    return;
  }

  /**
   * Button[id] holds a ButtonType index: 7 combines and 8 opens the details window. Either one
   * closes the popup and rebuilds the buttons through resetButton.
   */
  void doSelect(int id) {
    int type = -1;
    type = Button[id];
    switch (type) {
      case 7:
        // 合成
        combine();
        nSelDetailed = 0;
        nGoodsSelY = 0;
        resetButton();
        break;
      case 8:
        // 查看详情
        nOffset = 0;
        nSelDetailed = 2;
        nGoodsSelY = 0;
        resetButton();
        break;
    }
  }


  /**
   * A type of 13 or above reads the name from nItemData, and lower types read it from
   * nFurnishmentData. The id is used exactly as given.
   */
  String getNeedItemName(int type, int id) {
    String[] name = { "" };
    if (type >= 13) {
      disp.vecGetSetData(disp.nItemData, id, 0, 0, name, false);
    } else {
      disp.vecGetSetData(disp.nFurnishmentData, id, 0, 0, name, false);
    }
    return name[0];
  }

  /**
   * Returns the fixed category label while the tabs have focus. Otherwise it resolves the entry by
   * type: 13 and above as id - nGoodsOffset in nItemData, 8 to 12 as id + nGoodsOffset2 in
   * nFurnishmentData, and below 8 as the raw id with the fixed prefix when zhuoyue is true. An
   * invalid index or category yields an empty string.
   */
  String getItemName(int id, boolean zhuoyue) {
    String[] name = { "" };
    if (nUIStatus == 0) {
      switch (nGoodsType) {
        case 0:
          name[0] = "武器";
          break;
        case 1:
          name[0] = "头盔";
          break;
        case 2:
          name[0] = "胸甲";
          break;
        case 3:
          name[0] = "靴子";
          break;
        case 4:
          name[0] = "肩膀";
          break;
        case 5:
          name[0] = "饰品";
          break;
        case 6:
          name[0] = "道具";
          break;
      }
    } else if (nUIStatus == 1 && nTempGoods != null && id < nTempGoods.length) {
      if (nTempGoods[id][3] >= 13) {
        disp.vecGetSetData(disp.nItemData,
            nTempGoods[id][0] - game.player.nGoodsOffset, 0, 0, name, false);
      }
      else if (nTempGoods[id][3] >= 8) {
        disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[id][0] + game.player.nGoodsOffset2,
            0, 0, name, false);
      } else {
        disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[id][0], 0, 0, name, false);
        if(zhuoyue){
        	name[0] = "卓越的"+name[0];
        }
      }
    }
    return name[0];
  }

  /**
   * Uses the same type ranges and id shifts as getItemName, reading field 5 for items and field 13
   * for furnishings. It returns an empty string unless the grid has focus and id is inside
   * nTempGoods.
   */
  String getItemInfo(int id) {
    String[] Info = { "" };
    if (nUIStatus == 1) {
      if (nTempGoods != null && id < nTempGoods.length) {
        if (nTempGoods[id][3] >= 13) {
          disp.vecGetSetData(disp.nItemData,
              nTempGoods[id][0] - game.player.nGoodsOffset, 5, 0, Info, false);
        }
        else if (nTempGoods[id][3] >= 8) {
          disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[id][0] + game.player.nGoodsOffset2,
              13, 0, Info, false);
        } else {
          disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[id][0], 13, 0, Info, false);
        }
      }
    }
    return Info[0];
  }

  /**
   * Sets flags 7 and 8 for a valid selection, then collects every index whose ButtonType flag
   * equals 1, in ascending order. If only those two flags are set, Button becomes {7, 8}.
   */
  void checkButtonType(int id) {
    byte buttonNum = 0;
    if (nUIStatus == 1 && nTempGoods != null && id < nTempGoods.length) {
      ButtonType[7] = (byte) (1);
      ButtonType[8] = (byte) (1);
    }
    for (int i = 0; i < ButtonType.length; i++) {
      if (ButtonType[i] == 1) {
        buttonNum++;
      }
    }
    Button = new byte[buttonNum];
    byte j = 0;
    for (int i = 0; i < ButtonType.length; i++) {
      if (ButtonType[i] == 1) {
        Button[j] = (byte) i;
        j++;
      }
    }
  }
  
  /**
   * Entries above type 7 whose count in nArrayGoods, column 2, is already 99 or more only get an
   * alert. Otherwise each of the three requirement rows is checked: kind 1 uses the raw id below
   * type 8 and id - nGoodsOffset2 above it, and kind 2 uses id + nGoodsOffset. Any shortfall
   * blocks the combine, for example needing 5 while owning 3.
   */
  void combine(){
    if(nTempGoods[nGoodsSel][3] > 7 && game.player.nArrayGoods[nTempGoods[nGoodsSel][0]][2] >= 99){
    	Dialog.getInstance(game).alert(game.StrWords[40], null, 2);
    }else{
      short[][] needItem = NeedItemAmount(nTempGoods[nGoodsSel][1]);
      boolean combine = true;
      for (int i = 0; i < 3; i++) {
        if (needItem[i][0] == 1) {
          if (needItem[i][3] < 8) {
            if (game.ItemAmount(needItem[i][1], true, true) < needItem[i][2]) {
              combine = false;
            }
          } else {
            if (game.ItemAmount(needItem[i][1] - game.player.nGoodsOffset2, false,
                false) < needItem[i][2]) {
              combine = false;
            }
          }
        } else if (needItem[i][0] == 2) {
          if (game.ItemAmount(needItem[i][1] + game.player.nGoodsOffset, false, false) < needItem[i][2]) {
            combine = false;
          }

        }
      }
      if (combine) {
        int goodsLevel = 0;
        // The level is read only for equipment types up to 7. Any other type passes 0, which gives
        // MadeArming a zero chance of the special roll.
        if(nTempGoods[nGoodsSel][3] <= 7){
        	goodsLevel = disp.vecGetSetData(disp.nFurnishmentData,nTempGoods[nGoodsSel][0],15, 0, null,false);
        }
        MadeArming(needItem, nGoodsType, goodsLevel);
      } else {
        // On a shortfall the index is saved in selectIndex for payForCombine. The platform dialog
        // is posted through runOnUiThread because Android views must be created on the UI thread.
        Dialog.getInstance(game).alert(game.StrWords[87], null, 2);
        selectIndex = nGoodsSel;
    	GameActivity.getInstance().gameSurfaceView.gameThread.mc.hideNotify();
        GameActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameActivity.getInstance().MessageDialog(8, false);
			}
		});
      }
    }
  }
  
  /**
   * Adds the entry saved in selectIndex without consuming materials. Types below 3 get column 9
   * set to 1, the same flag MadeArming sets on a successful special roll. selectIndex has to refer
   * to the nTempGoods list that was current when combine saved it.
   */
  public void payForCombine(){
	  if (nTempGoods[selectIndex][3] < 3) {
	    nTempGoods[selectIndex][9] = 1;
	  }
	  addGoods(nTempGoods[selectIndex], (byte) 1);
      getSetTempGoods(3, (int) nGoodsType);
  }

  /**
   * Maps the goods level to a percent chance for the special roll: levels 1 to 3 give 60, 4 gives
   * 10, 5 gives 5, 6 gives 1, and any other level gives 0.
   */
  void MadeArming(short[][] needItem, int nValue, int GoodsLevel) {
    boolean nInBody = false;
    boolean nInPack = false;
    boolean zhuoyue = false;
    byte zhuoyuePro = 0;
    switch(GoodsLevel){
	      case 1:
	    	  zhuoyuePro = 60;
	    	  break;
	      case 2:
	    	  zhuoyuePro = 60;
	    	  break;
	      case 3:
	    	  zhuoyuePro = 60;
	    	  break;
	      case 4:
	    	  zhuoyuePro = 10;
	    	  break;
	      case 5:
	    	  zhuoyuePro = 5;
	    	  break;
	      case 6:
	    	  zhuoyuePro = 1;
	    	  break;
    }
    
    // Checks whether the first material, when it is kind 1, is carried in the pack, matching its
    // id against column 0 of each pack entry.
    for (int i = 0; i < game.player.nGoods.size(); i++) {
      short[] C_Temp = (short[]) game.player.nGoods.elementAt(i);
      if (needItem[0][0] == 1 && needItem[0][1] == C_Temp[0]) {
        nInPack = true;
        break;
      }
    }
    // Equipped slots store id + 1, so the -1 compares the first material against the six worn
    // items.
    for (int i = 0; i < 6; i++) {
      if (needItem[0][0] == 1 && needItem[0][1] == game.player.nFurnishment[i][0] - 1) {
        nInBody = true;
        break;
      }
    }
    for (int j = 0; j < 3; j++) {
      if (needItem[j][0] == 1) {
        // When the first material is equipment it is taken from the pack if possible. The pack
        // entry's own columns are passed along so that specific instance is removed.
        if (j == 0 && needItem[j][3] < 8) {
          if (nInPack) {
            for (int i = 0; i < game.player.nGoods.size(); i++) {
              short[] C_Temp = (short[]) game.player.nGoods.elementAt(i);
              if (needItem[0][0] == 1 && needItem[0][1] == C_Temp[0]) {
                deleteItem(needItem[j][1], needItem[j][3], -needItem[j][2], C_Temp[1],
                    C_Temp[5], C_Temp[6], C_Temp[7], C_Temp[4], C_Temp[8], C_Temp[9]);
                break;
              }
            }
          } else if (nInBody) {
            // If the material is only worn, the slot is upgraded in place. offloadItem runs with
            // -1 on the old item and with +1 on the new one, the sprite tables are swapped, the
            // slot is overwritten with the new id + 1 and cleared columns, and nShortData[i + 15]
            // mirrors the new id.
            for (int i = 0; i < 6; i++) {
              if (needItem[0][1] == game.player.nFurnishment[i][0] - 1) {
                offloadItem(game.player.nFurnishment[i][0] - 1,
                    game.player.nFurnishment[i][3], (byte) (-1), game.player.nFurnishment[i][1]);
                // 卸装节表
                if (game.player.nFurnishment[i][3] < 3) {
                	// The sprite index depends on the old slot's type and the new id. Type 4 uses
                	// 39 + (id - 31) / 4, so id 35 maps to 40. Type 6 uses 63 + (id - 33) / 4.
                	disp.replaceUI(9, nTempGoods[nGoodsSel][0] + 9);
                } else if (game.player.nFurnishment[i][3] == 4) {
                	disp.replaceUI(39, ((nTempGoods[nGoodsSel][0] - 31) / 4 + 39));
                } else if (game.player.nFurnishment[i][3] == 6) {
                	disp.replaceUI(63, ((nTempGoods[nGoodsSel][0] - 33) / 4 + 63));
                }
                // 装备节表
                if (nTempGoods[nGoodsSel][3] < 3) {
                	changeItem(game.player.nFurnishment[0], 1, (short) 0, true);
                } else {
                	changeItem(game.player.nFurnishment[nTempGoods[nGoodsSel][3] - 2], 1,
                      (short) (nTempGoods[nGoodsSel][3] - 2), true);
                }

                game.player.nFurnishment[i][0] = (short) (nTempGoods[nGoodsSel][0] + 1);
                game.player.nFurnishment[i][1] = 0;
                game.player.nFurnishment[i][2] = 1;
                game.player.nFurnishment[i][3] = nTempGoods[nGoodsSel][3];
                game.player.nFurnishment[i][4] = 0;
                game.player.nFurnishment[i][5] = 0;
                game.player.nFurnishment[i][6] = 0;
                game.player.nFurnishment[i][7] = 0;
                game.player.nFurnishment[i][8] = 0;
                game.player.nShortData[i + 15] = game.player.nFurnishment[i][0];
                // The special roll applies only to slot 0. On success it sets column 9, adds one
                // tenth of data field 6 to nShortData[21], and adds 5 to nEspecial[bit] for each
                // set bit of field 8. A mask of 0b101 raises entries 0 and 2.
                if(i == 0 && game.getRand(100) < zhuoyuePro){
            		zhuoyue = true;
                    game.player.nFurnishment[i][9] = (byte) 1;
                    game.player.nShortData[21] += (disp.vecGetSetData(disp.nFurnishmentData, game.player.nFurnishment[i][0] - 1,
              			  6, 0, null, false) / 10);
                    short nSave = (short)disp.vecGetSetData(disp.nFurnishmentData, game.player.nFurnishment[i][0] - 1,
              			  8, 0, null, false);
                    if(nSave > 0){
                    	short nWhichOne = 0;// 类型
            			for(int bit=0;bit<8;bit++){
            				if (((nSave>>bit)&1)==1){
            					game.player.nEspecial[bit] += 5;
            					nWhichOne++;
            				}
            			}
                    }
                }else{
                	game.player.nFurnishment[i][9] = (byte) 0;
                }
                offloadItem(game.player.nFurnishment[i][0] - 1, game.player.nFurnishment[i][3],
                    (byte) (1), game.player.nFurnishment[i][1]);

                break;
              }
            }
          }
        } else {
          // Other kind-1 materials are removed by id - nGoodsOffset2, with zeroed instance
          // columns.
          deleteItem(needItem[j][1] - game.player.nGoodsOffset2, needItem[j][3], -needItem[j][2],
              (byte) (0), (byte) (0), (byte) (0), (byte) (0), (byte) (0), (byte) (0),
              (byte) (0));
        }
      } else if (needItem[j][0] == 2) {
        // Kind-2 materials are removed by nGoodsOffset + id.
        short s = needItem[j][1];
        deleteItem(game.player.nGoodsOffset + s, needItem[j][3], -needItem[j][2],
            (byte) (0), (byte) (0), (byte) (0), (byte) (0), (byte) (0), (byte) (0),
            (byte) (0));
      }
    }

    // An in-place upgrade of worn gear adds nothing to the pack. Every other case, including a
    // material found in both pack and body, rolls the special chance for types below 3 and adds
    // one new entry.
    if (!nInPack && nInBody) { // 如果在身上则不添加到包裹里

    } else {
      if(nTempGoods[nGoodsSel][3] < 3 && game.getRand(100) < zhuoyuePro){
      	zhuoyue = true;
        nTempGoods[nGoodsSel][9] = (byte) 1;
      }
      addGoods(nTempGoods[nGoodsSel], (byte) 1);
    }
    // Reloads the list for the crafted category, then reports the result. The name passed to the
    // alert gets the fixed prefix when the roll succeeded.
    getSetTempGoods(3, nValue);
    Dialog.getInstance(game).alert(game.StrWords[88] + "获得" + getItemName(nGoodsSel, zhuoyue) + "X1", null,2);
  }
}

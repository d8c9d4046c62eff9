package yc.packs;

import java.io.File;

/**
 * Builds the game's packs and placeholder art into the folder given as the first argument (the
 * build gives target/classes, so the game finds them on its class path). Each content part adds
 * to one Pack; the Pack writes everything at the end.
 */
public class PackBuilder {
    public static void main(String[] args) throws Exception {
        if (args.length < 1)
            throw new IllegalArgumentException("usage: PackBuilder <output folder>");
        // People.add runs after Maps.add and Actors.add because it finds people on Maps.maps and
        // draws on Actors.sheet.
        Pack p = new Pack();
        StartMenus.add(p);
        GameTexts.add(p);
        World.add(p);
        Actors.add(p);
        Hud.add(p);
        WorldData.add(p);
        Maps.add(p);
        Fight.add(p);
        People.add(p);
        Menus.add(p);
        MenuData.add(p);
        p.write(new File(args[0]));
    }
}

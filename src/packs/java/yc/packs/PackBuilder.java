package yc.packs;

/** Builds the game's packs and placeholder art into the folder given as the first argument. */
public class PackBuilder {
    public static void main(String[] args) {
    }
}

package yc.packs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * strGameData, the game's string table (index -> text). Lists are '\n'-joined lines; the game
 * splits some of them with a splitter that stops at the first empty line, so lines() refuses
 * empty lines. '&' starts a colour code in dialogs and must be followed by 1 or 2. Indexes nobody
 * set are written as "".
 */
final class Texts {
    private final List<String> entries = new ArrayList<>();

    /** Sets entry i to a free text ('\n' or '$' break lines where the game wraps it). */
    void set(int i, String text) {
        // Padding with "" makes every unset index below the highest one set write as an empty
        // entry.
        while (entries.size() <= i)
            entries.add("");
        // A non-empty entry blocks a second set of the same index.
        if (!entries.get(i).isEmpty())
            throw new IllegalStateException("strGameData[" + i + "] set twice");
        check(i, text);
        entries.set(i, text);
    }

    /** Sets entry i to a list, one non-empty line per element. */
    void lines(int i, String... lines) {
        lines(i, Arrays.asList(lines));
    }

    void lines(int i, List<String> lines) {
        for (String l : lines)
            if (l.isEmpty() || l.indexOf('\n') >= 0)
                throw new IllegalArgumentException("strGameData[" + i + "]: bad line '" + l + "'");
        set(i, String.join("\n", lines));
    }

    List<String> all() {
        // Returns the live list, not a copy.
        return entries;
    }

    private static void check(int i, String text) {
        // A '&' as the last character fails too.
        for (int k = text.indexOf('&'); k >= 0; k = text.indexOf('&', k + 1))
            if (k + 1 >= text.length() || (text.charAt(k + 1) != '1' && text.charAt(k + 1) != '2'))
                throw new IllegalArgumentException("strGameData[" + i + "]: '&' needs 1 or 2 after it");
    }
}

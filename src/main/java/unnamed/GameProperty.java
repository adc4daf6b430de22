package unnamed;

/**
 * Table of key/value pairs parsed once from game.properties when the class loads. Numeric keys
 * 0-99 hold integers and keys 100-999 hold strings.
 */
public final class GameProperty {
    private static GameProperty[] entries;
    private static int count;
    private String key;
    private String value;
    
    static {
        GameProperty.entries = null;
        GameProperty.count = 0;
        parse(ResourceLoader.readTextResource("/minonor/res/data/properties/game.properties"));
    }
    
    private GameProperty(final String key, final String value) {
        this.key = key;
        this.value = value;
    }
    
    /**
     * An out-of-range key gives -1. An in-range key must have a value that parses as an int.
     */
    public static final int getIntProperty(final int i) {
        if (i < 0 || i > 99) {
            return -1;
        }
        return Integer.parseInt(lookup(String.valueOf(i)));
    }
    
    public static final String getProperty(final int i) {
        if (i < 100 || i > 999) {
            return null;
        }
        return lookup(String.valueOf(i));
    }
    
    private static final String lookup(final String str) {
        String value = null;
        for (int i = 0; i < GameProperty.entries.length; ++i) {
            if (GameProperty.entries[i].key == str || GameProperty.entries[i].key.equals(str)) {
                value = GameProperty.entries[i].value;
                break;
            }
        }
        return value;
    }
    
    /**
     * Delimiters alternate newline, '=', newline, so the file must begin with a line before the
     * first pair. Each key drops the character before '='. Each value skips the character after
     * '=' and the one before the newline. For example, "\n12 = 5\r\n" gives key "12" and value
     * "5".
     */
    private static final void parse(final String s) {
        GameProperty.entries = new GameProperty[countLines(s) - 1];
        final int[] indexOfDelimiters = indexOfDelimiters(s);
        for (int i = 0; i < indexOfDelimiters.length - 2; i += 2) {
            final String key = s.substring(indexOfDelimiters[i] + 1, indexOfDelimiters[i + 1] - 1);
            final String value = s.substring(indexOfDelimiters[i + 1] + 2, indexOfDelimiters[i + 2] - 1);
            add(new GameProperty(key, value));
        }
    }
    
    private static final void add(final GameProperty gameProperty) {
        GameProperty.entries[GameProperty.count++] = gameProperty;
    }
    
    private static final int[] indexOfDelimiters(final String s) {
        // Two slots per line: one for '=' and one for the newline.
        final int[] array = new int[countLines(s) * 2];
        int n = 0;
        for (int i = 0; i < s.length(); ++i) {
            if (s.charAt(i) == '\n' || s.charAt(i) == '=') {
                array[n++] = i;
            }
        }
        return array;
    }
    
    private static final int countLines(final String s) {
        int n = 0;
        for (int i = 0; i < s.length(); ++i) {
            if (s.charAt(i) == '\n') {
                ++n;
            }
        }
        return n;
    }
}

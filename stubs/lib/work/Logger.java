// Small stand-in for the WorkManager subset this app uses: the log tag prefix.
package work;

public abstract class Logger {
    // Android log tags are kept to 23 characters: "WM-" and at most 20 more.
    public static String tagWithPrefix(String tag) {
        return "WM-" + (tag.length() > 20 ? tag.substring(0, 20) : tag);
    }
}

package app.video;

public class StringUtils {

    /** Null-safe: two nulls are equal. */
    public static boolean equals(String a, String b) {
        // Otherwise an ordinary case-sensitive comparison.
        return a == null ? b == null : a.equals(b);
    }
}

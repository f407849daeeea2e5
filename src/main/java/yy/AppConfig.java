package yy;

public class AppConfig {

    /** How many videos the feed asks for at a time. */
    public static int getPageSize() {
        // Always ten, whatever the network or account.
        return 10;
    }
}

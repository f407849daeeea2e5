package app.video;

/**
 * A message to the home screen on EventBus: 0 and 1 lay the pager out again, 2 selects the tab
 * whose key is the message, 4 is a video shared.
 */
public class EventCenter {
    public int code;
    public String message;

    /**
     * Both fields are public and can be changed; the code decides what the message means.
     */
    public EventCenter(int code, String message) {
        this.code = code;
        this.message = message;
    }
}

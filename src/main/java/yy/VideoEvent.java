package yy;

/**
 * A feed event on EventBus: 1 the list changed, 2 the video at position started.
 */
public class VideoEvent {
    public int code;
    public int position = -1;

    public VideoEvent(int code) {
        this.code = code;
    }

    public VideoEvent(int code, int position) {
        this.code = code;
        this.position = position;
    }
}

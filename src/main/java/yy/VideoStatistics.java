/*
 * Each method sends one named event to StatUtils, with key and value pairs taken from the video
 * entity.
 */
package yy;

import com.lannevel.box.home.video.bean.SmallVideoEntity;

import app.video.StatUtils;

/**
 * The feed's events, to the app's statistics sink.
 */
public class VideoStatistics {

    public static void reportFollow(int action, SmallVideoEntity entity) {
        StatUtils.onEvent("video_follow", "action", action, "author_id", entity.getAuthor_id(), "video_id", entity.get_id());
    }

    public static void reportLike(int action, SmallVideoEntity entity) {
        StatUtils.onEvent("video_like", "action", action, "video_id", entity.get_id());
    }

    /**
     * The direction is "down" when isScrollDown is true and "up" otherwise. fromId is sent as
     * from_id alongside the entity's id.
     */
    public static void reportSlide(String fromId, SmallVideoEntity entity, boolean isScrollDown) {
        StatUtils.onEvent("video_slide", "from_id", fromId, "video_id", entity.get_id(), "direction", isScrollDown ? "down" : "up");
    }

    public static void reportPlay(SmallVideoEntity entity, boolean auto) {
        StatUtils.onEvent("video_play", "video_id", entity.get_id(), "auto", auto);
    }

    /**
     * This method is package-private, so only code in this package, such as VideoPlayTracker,
     * reports watch time.
     */
    static void reportWatchTime(String page, String videoId, long millis) {
        StatUtils.onEvent("video_watch_time", "page", page, "video_id", videoId, "ms", millis);
    }
}

/*
 * Measures one watching session with the wall clock. start records the page and the time. stop
 * reports the elapsed milliseconds together with the id of the attached row whose player is
 * current.
 */
package yy;

import android.support.v7.widget.RecyclerView;

/**
 * Times how long the feed is watched: from start to stop, reported with the video playing.
 */
public class VideoPlayTracker {
    private final RecyclerView recyclerView;
    private String page;
    private long startTime;

    public VideoPlayTracker(RecyclerView recyclerView, SmallVideoAdapter adapter) {
        this.recyclerView = recyclerView;
    }

    public void start(String page) {
        this.page = page;
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        // A start time of zero means no session is open, so a stop without a start, or a second
        // stop, reports nothing.
        if (startTime > 0) {
            VideoStatistics.reportWatchTime(page, playingVideoId(), System.currentTimeMillis() - startTime);
            startTime = 0;
        }
    }

    public void release() {
        page = null;
        startTime = 0;
    }

    private String playingVideoId() {
        // Only rows attached to the list are searched. When none of them is playing, the id is
        // null.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (holder instanceof SmallVideoAdapter.VideoViewHolder
                    && ((SmallVideoAdapter.VideoViewHolder) holder).videoPlayer.isCurrentPlay()) {
                return ((SmallVideoAdapter.VideoViewHolder) holder).entity.get_id();
            }
        }
        return null;
    }
}

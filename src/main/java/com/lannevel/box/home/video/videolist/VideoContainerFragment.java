package com.lannevel.box.home.video.videolist;

import cn.jzvd.JZVideoPlayer;

import com.lannevel.box.fragment.PageFragment;

/**
 * The video page, the home screen's first page.
 */
public class VideoContainerFragment extends PageFragment {

    /**
     * The pager marks the page it shows as visible to the user.
     */
    public boolean isVideoTabShowing() {
        // False until the fragment is added, whatever the hint says.
        return isAdded() && getUserVisibleHint();
    }

    /**
     * Consumes back while a player is full screen (or in a tiny window), leaving that mode.
     */
    public boolean handleBackPressed() {
        // True when the player used the back press; false leaves it to the caller.
        return JZVideoPlayer.backPress();
    }
}

package com.lannevel.box.customview;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JZVideoPlayerStandard;

/**
 * The feed's player: plays only while the tab that holds it is selected.
 */
public class SmallVideoPlayer extends JZVideoPlayerStandard {
    /**
     * Static, so one flag governs every player at once.
     */
    public static boolean isSelectedTab = false;

    public SmallVideoPlayer(Context context) {
        super(context);
    }

    public SmallVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void startVideo() {
        // A start while another tab is selected is dropped, not deferred.
        if (!isSelectedTab) {
            return;
        }
        super.startVideo();
    }
}

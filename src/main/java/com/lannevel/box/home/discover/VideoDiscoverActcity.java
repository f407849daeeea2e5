/*
 * Opens a full-screen vertical video feed and hosts the fragment that plays it. The static
 * launcher packs the item list, the start position, a title flag and tabId into an Intent.
 * onCreate reads these back, copies the list into the fragment's static videoAdList, and adds a
 * VideoDiscoverFragment built from the same values. Resume and pause go to the player library's
 * static pause and resume calls, and destroy releases every player.
 */
package com.lannevel.box.home.discover;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import cn.jzvd.JZVideoPlayer;

import com.lannevel.box.base.AppBoxBaseActivity;
import com.lannevel.box.customview.SmallVideoPlayer;
import com.lannevel.box.home.video.bean.VideoAdEntity;
import com.video.yy.R;

import java.util.ArrayList;
import java.util.List;

import yy.LogUtil;

public class VideoDiscoverActcity extends AppBoxBaseActivity {
    private List<VideoAdEntity> videoList;
    /**
     * Static, so it outlives any single activity instance and is shared by all of them.
     */
    public static SparseArray<VideoAdEntity> drawFeedAdArray = new SparseArray<>();
    private int initPosition;
    private boolean showTitle;
    private boolean isDiscover;
    private String tabId;

    @Override
    public String getPageTitle() {
        return null;
    }

    /**
     * A null context does nothing. A non-Activity context gets FLAG_ACTIVITY_NEW_TASK, which
     * Android requires for starting an activity from outside an activity. The list parameter is an
     * ArrayList so it can travel as a Serializable extra. A null list leaves out the "VideoList"
     * extra, so the fragment keeps whatever videoAdList already holds.
     */
    public static void enterVideoDiscoverActivity(Context context, int position, ArrayList<VideoAdEntity> list, boolean showTitle, String tabId) {
        if (context != null) {
            Intent intent = new Intent(context, VideoDiscoverActcity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (list != null) {
                intent.putExtra("VideoList", list);
            }
            intent.putExtra("position", position);
            intent.putExtra("is_discover", true);
            intent.putExtra("is_show_title", showTitle);
            intent.putExtra("tabId", tabId);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_video);
        SmallVideoPlayer.isSelectedTab = true;
        // Must run before the transaction below, because newInstance takes initPosition, showTitle
        // and tabId from the fields this call fills.
        loadIntentExtras();

        // commitAllowingStateLoss avoids an IllegalStateException if onCreate runs after state was
        // saved; on recreation the fragment manager restores the fragment, so none is added.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, VideoDiscoverFragment.newInstance(initPosition, showTitle, tabId))
                    .commitAllowingStateLoss();
        }
    }

    private void loadIntentExtras() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            try {
                // If this cast or any later read throws, the catch only logs, and the fields not
                // yet read keep their defaults (0, false, null).
                videoList = (List<VideoAdEntity>) getIntent().getExtras().getSerializable("VideoList");
                if (videoList != null) {
                    // The shared static list is cleared and refilled rather than replaced, because
                    // the fragment's adapter is built on this same list object.
                    VideoDiscoverFragment.videoAdList.clear();
                    VideoDiscoverFragment.videoAdList.addAll(videoList);
                }
                initPosition = getIntent().getExtras().getInt("position");
                showTitle = getIntent().getExtras().getBoolean("is_show_title");
                isDiscover = getIntent().getExtras().getBoolean("is_discover");
                tabId = getIntent().getExtras().getString("tabId");
                LogUtil.i("VideoDiscoverActcity", "handleIntent mInitPosition = " + initPosition);
            } catch (Exception e) {
                LogUtil.e("VideoDiscoverActcity", "handleIntent error:" + e.getMessage());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Static calls that act on the player the library currently tracks; a failure is only
            // logged, so the lifecycle continues.
            JZVideoPlayer.goOnPlayOnResume();
        } catch (Exception e) {
            LogUtil.e("VideoDiscoverActcity", "onResume error:" + e.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            JZVideoPlayer.goOnPlayOnPause();
        } catch (Exception e) {
            LogUtil.e("VideoDiscoverActcity", "JZVideoPlayer.goOnPlayOnPause() error:" + e.getMessage());
        }
    }

    /**
     * JZVideoPlayer.backPress() leaves full screen first, if a player is in it; the players are
     * released either way.
     */
    @Override
    public void onDestroy() {
        JZVideoPlayer.backPress();
        super.onDestroy();
        JZVideoPlayer.releaseAllVideos();
    }

}

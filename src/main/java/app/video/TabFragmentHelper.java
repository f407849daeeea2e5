package app.video;

import android.os.Bundle;

import com.lannevel.box.fragment.PageFragment;
import com.lannevel.box.home.video.videolist.VideoContainerFragment;
import com.lannevel.box.lottery.CardMainFragment;

import java.util.List;

/**
 * Which fragment shows each home page, and the page's arguments (its key and title).
 */
public class TabFragmentHelper {
    public static final String ARG_KEY = "key";
    public static final String ARG_TITLE = "title";

    /**
     * Each row holds the key, title and fragment class of a page, in bottom-bar order.
     * isVideoTabSelected depends on the video key.
     */
    private static final String[][] DEFAULT_PAGES = {
            {"key_video_page", "视频", VideoContainerFragment.class.getName()},
            {"key_card_page", "抽卡", CardMainFragment.class.getName()},
            {"key_h5_page", "任务", PageFragment.class.getName()},
            {"key_my_page", "我的", PageFragment.class.getName()}};

    /** Lite mode has no card page. Past the last page: null. */
    public static String getDefaultFragmentName(int i, Bundle bundle) {
        // Lite mode skips index 1 of the table. So i = 1 maps to key_h5_page, i = 2 to
        // key_my_page, and i = 3 returns null.
        int page = FeatureFlags.isLiteMode() && i >= 1 ? i + 1 : i;
        if (i < 0 || page >= DEFAULT_PAGES.length) {
            return null;
        }
        bundle.putString(ARG_KEY, DEFAULT_PAGES[page][0]);
        bundle.putString(ARG_TITLE, DEFAULT_PAGES[page][1]);
        return DEFAULT_PAGES[page][2];
    }

    /** The server's tab i, shown by the default fragment for its key. */
    public static String getFragmentName(List<TabData.Data.TabItem> tabs, int i, Bundle bundle) {
        // Throws for an index outside the list. An unknown key falls back to PageFragment and
        // leaves the bundle unfilled.
        TabData.Data.TabItem tab = tabs.get(i);
        for (String[] page : DEFAULT_PAGES) {
            if (page[0].equals(tab.key)) {
                bundle.putString(ARG_KEY, tab.key);
                bundle.putString(ARG_TITLE, tab.title);
                return page[2];
            }
        }
        return PageFragment.class.getName();
    }
}

/*
 * Robolectric tests that open VideoDiscoverActcity through its own intent entry point, against a
 * BackendServer on this machine, and check what the screen does. The tests cover playback and
 * slide stats, like, follow, share and close, paging near the end of the list, and the pause,
 * full-screen and recreate lifecycle. setUp fakes a Wi-Fi connection and marks the mobile-data tip
 * as already shown, so playback starts without a dialog. The helpers build the activity, idle the
 * main looper and make the RecyclerView settle as a swipe would. Assertions read static state the
 * app shares, such as VideoDiscoverFragment.videoAdList and JZVideoPlayerManager's current player,
 * so tearDown releases every player between tests.
 */
package com.lannevel.box.home.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import backend.BackendServer;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;

import com.google.gson.JsonObject;
import com.lannevel.box.TestSupport;
import com.lannevel.box.home.video.bean.VideoAdEntity;
import com.video.yy.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import yy.AccountManager;
import yy.SmallVideoAdapter;

@RunWith(RobolectricTestRunner.class)
public class VideoDiscoverTest {
    /**
     * The Robolectric application: it starts the screen, receives the intents the app fires and
     * supplies the shadowed ConnectivityManager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private ActivityController<VideoDiscoverActcity> controller;
    private VideoDiscoverActcity feed;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer().start();
        // With the tip marked as shown, the player does not stop to ask before playing;
        // offWifiThePlayerAsksFirst sets it back to false.
        JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED = true;
        // An active, connected TYPE_WIFI network, so the app sees Wi-Fi from the start.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    @After
    public void tearDown() {
        backend.stop();
        // controller is null when a test never opened the screen, or destroyed it itself and
        // cleared it; the && keeps feed from being read in that case, and isFinishing skips a
        // screen that close already finished.
        if (controller != null && !feed.isFinishing()) {
            controller.pause().stop().destroy();
        }
        // The current player is static library state, so without this the next test could find
        // this test's player as current.
        JZVideoPlayer.releaseAllVideos();
    }

    private void open(int position, ArrayList<VideoAdEntity> videos) {
        // The app builds and starts the intent itself; the next line takes that same intent from
        // the shadow application, so the test does not build it by hand.
        VideoDiscoverActcity.enterVideoDiscoverActivity(app, position, videos, true, BackendServer.LIST_URL);
        // setup() runs the activity through create, start, resume and making it visible.
        controller = Robolectric.buildActivity(VideoDiscoverActcity.class, shadowOf(app).getNextStartedActivity()).setup();
        feed = controller.get();
        list = feed.findViewById(R.id.small_video_recycler);
        // Runs the posted layout and auto-play work, so assertions see the list laid out and a
        // video started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void open(int position) {
        // Opens on the server's current video list; aFollowRefusedByTheBackEndAsksToRetry edits a
        // copy of it first and calls the other overload.
        open(position, TestSupport.entries(backend.videos()));
    }

    /** The list settles where it stands, as at the end of a swipe. */
    private void settleAt(int position) {
        // scrollToPosition jumps without any scroll-state change, so the idle below is needed to
        // lay the target row out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // The 1-pixel smooth scroll sets the state to settling, and stopScroll sets it back to
        // idle, so listeners see the same transition that ends a real swipe.
        list.smoothScrollBy(0, 1);
        list.stopScroll();
    }

    private SmallVideoAdapter.VideoViewHolder holder(int position) {
        // Null when that position is not laid out, and any caller that uses it would then throw.
        return (SmallVideoAdapter.VideoViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private void click(int position, int control) {
        holder(position).itemView.findViewById(control).performClick();
    }

    private List<String> stats(String event) {
        List<String> lines = new ArrayList<>();
        // Only messages logged under the "Stat" tag; the event name plus a space is matched, so
        // "video_play" does not also match a longer event name that starts with it.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Stat")) {
            if (item.msg.startsWith(event + " ")) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    @Test
    public void opensOnTheGivenListAndPositionAndStartsThatVideo() {
        open(2);
        // Every entry from the server is in the shared list: 6, with position 2 being the third,
        // v3.
        assertEquals(6, VideoDiscoverFragment.videoAdList.size());
        assertEquals(2, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        // The video at the opening position is the one the player manager treats as current, so
        // auto-play went to the right row.
        assertSame(holder(2).videoPlayer, JZVideoPlayerManager.getCurrentJzvd());
        assertEquals("http://api.example/media/v3.mp4", holder(2).videoPlayer.getCurrentUrl());
        assertEquals("山间小路", ((TextView) holder(2).itemView.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void settlingOnAnotherVideoPlaysItAndReportsTheSlide() {
        open(2);
        settleAt(3);
        assertSame(holder(3).videoPlayer, JZVideoPlayerManager.getCurrentJzvd());
        // Moving from position 2 to 3 logs one slide marked "down" and one automatic play of v4.
        assertEquals(List.of("video_slide from_id=v3 video_id=v4 direction=down"), stats("video_slide"));
        assertEquals(List.of("video_play video_id=v4 auto=true"), stats("video_play"));

        settleAt(2);
        assertSame(holder(2).videoPlayer, JZVideoPlayerManager.getCurrentJzvd());
        // Going back from 3 to 2 logs the second slide, marked "up".
        assertEquals("video_slide from_id=v4 video_id=v3 direction=up", stats("video_slide").get(1));
    }

    @Test
    public void offWifiThePlayerAsksFirst() {
        open(0);
        // Switches the active network to mobile data only after the first video has opened.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                        0, true, NetworkInfo.State.CONNECTED));
        // Re-arms the tip, so the dialog can come only from the play that settling on position 1
        // starts.
        JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED = false;
        settleAt(1);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aLikeSignedOutSignsInAndChangesNothing() {
        open(0);
        click(0, R.id.tv_like);
        // A like while signed out leaves the user signed in, yet the count stays 12 and no like
        // request reaches the server.
        assertTrue(AccountManager.getInstance().isLoggedIn());
        assertEquals(12, VideoDiscoverFragment.videoAdList.get(0).smallVideoEntity.getLike_count());
        assertTrue(backend.requests("/content/video/like").isEmpty());
    }

    @Test
    public void aLikeSignedInFlipsAtOnceAndReachesTheBackEnd() throws Exception {
        AccountManager.getInstance().login("u1");
        open(0);
        click(0, R.id.tv_like);
        // The count moves from 12 to 13, and is_like is set at the click, before any answer
        // arrives.
        assertEquals(13, VideoDiscoverFragment.videoAdList.get(0).smallVideoEntity.getLike_count());
        assertTrue(VideoDiscoverFragment.videoAdList.get(0).smallVideoEntity.isIs_like());
        // Runs the posted refresh, so the row's text shows the new count.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("赞 13", ((TextView) holder(0).itemView.findViewById(R.id.tv_like)).getText().toString());
        // The request goes out off the main thread, so the test polls until the server has
        // recorded it.
        TestSupport.waitFor(() -> backend.requests("/content/video/like").size() == 1);
        // action "1" is a like; the second click below sends "0" and takes the count back to 12.
        assertEquals("1", backend.requests("/content/video/like").get(0).fields.get("action"));
        assertEquals("v1", backend.requests("/content/video/like").get(0).fields.get("video_id"));

        click(0, R.id.tv_like);
        assertEquals(12, VideoDiscoverFragment.videoAdList.get(0).smallVideoEntity.getLike_count());
        TestSupport.waitFor(() -> backend.requests("/content/video/like").size() == 2);
        assertEquals("0", backend.requests("/content/video/like").get(1).fields.get("action"));
    }

    @Test
    public void aFollowMarksEveryVideoOfThatAuthor() throws Exception {
        open(0);
        click(0, R.id.tv_follow);
        // The follow answer arrives asynchronously, so the test waits for the success toast before
        // reading any state.
        TestSupport.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        BackendServer.Request request = backend.requests("/content/user/follow").get(0);
        assertEquals("1", request.fields.get("action"));
        assertEquals("a1", request.fields.get("follow_id"));
        // from_item_id is the video the follow was made from, v1.
        assertEquals("v1", request.fields.get("from_item_id"));
        for (VideoAdEntity entry : VideoDiscoverFragment.videoAdList) {
            // After the follow, every entry by author a1 is marked followed, and every entry by
            // another author is not.
            assertEquals(entry.smallVideoEntity.getAuthor_id().equals("a1"), entry.smallVideoEntity.isIs_follow());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已关注", ((TextView) holder(0).itemView.findViewById(R.id.tv_follow)).getText().toString());

        click(0, R.id.tv_follow);
        TestSupport.waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", backend.requests("/content/user/follow").get(1).fields.get("action"));
        for (VideoAdEntity entry : VideoDiscoverFragment.videoAdList) {
            // After the unfollow no entry is followed, since a1 was the only author followed.
            assertFalse(entry.smallVideoEntity.isIs_follow());
        }
    }

    @Test
    public void aFollowRefusedByTheBackEndAsksToRetry() throws Exception {
        List<JsonObject> videos = backend.videos();
        // The server does not know the author "nobody", so it answers code 1; videos() returned
        // deep copies, so its own data is unchanged.
        videos.get(0).addProperty("author_id", "nobody");
        open(0, TestSupport.entries(videos));
        click(0, R.id.tv_follow);
        TestSupport.waitFor(() -> "请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(VideoDiscoverFragment.videoAdList.get(0).smallVideoEntity.isIs_follow());
    }

    @Test
    public void aFollowThatCannotBeSentSaysSo() throws Exception {
        open(0);
        // The proxy settings stay in place after stop, so the follow request fails to connect.
        backend.stop();
        click(0, R.id.tv_follow);
        TestSupport.waitFor(() -> "请求失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(VideoDiscoverFragment.videoAdList.get(0).smallVideoEntity.isIs_follow());
        // Starts a new server, so tearDown has a running one to stop.
        backend.start();
    }

    @Test
    public void shareSendsTheTitleAndUrl() {
        open(0);
        click(0, R.id.tv_share);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the title, a space, then the video url.
        assertEquals("清晨的海边 http://api.example/media/v1.mp4", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void closeFinishesTheScreen() {
        open(0);
        click(0, R.id.tv_close);
        assertTrue(feed.isFinishing());
    }

    @Test
    public void settlingNearTheEndLoadsMoreAndTheFooterSaysNoMore() throws Exception {
        open(0);
        // Settling on position 2 of 6 is close enough to the end to load the next page.
        settleAt(2);
        // 6 entries plus another 6 from the list request make 12.
        TestSupport.waitFor(() -> VideoDiscoverFragment.videoAdList.size() == 12);
        // The list request sends a JSON body, not form fields.
        assertEquals("{\"app_name\":\"魔音\"}", backend.requests("/content/video/list").get(0).body);
        // The server returns the same videos again, so index 6, the first entry added, is v1 once
        // more.
        assertEquals("v1", VideoDiscoverFragment.videoAdList.get(6).smallVideoEntity.get_id());

        // Position 12 comes after the 12 videos, so it is the footer row.
        list.scrollToPosition(12);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        assertEquals("没有更多了", ((TextView) list.findViewHolderForAdapterPosition(12).itemView).getText().toString());
    }

    @Test
    public void settlingFartherFromTheEndLoadsNothing() throws Exception {
        open(0);
        settleAt(1);
        // Gives any request time to reach the server before the test checks that none did.
        Thread.sleep(200);
        assertTrue(backend.requests("/content/video/list").isEmpty());
    }

    @Test
    public void noSecondRequestWhileOneIsLoading() throws Exception {
        open(0);
        settleAt(2);
        // Settles again on the same position while the first load may still be running.
        list.smoothScrollBy(0, 1);
        list.stopScroll();
        TestSupport.waitFor(() -> VideoDiscoverFragment.videoAdList.size() == 12);
        // Waits after the load, so a second request would have time to be recorded.
        Thread.sleep(200);
        assertEquals(1, backend.requests("/content/video/list").size());
    }

    @Test
    public void pauseAndResumeReachThePlayerAndTheTracker() throws Exception {
        // Every media source gets a 60 000 ms duration and a preparation delay of 0, so the shadow
        // player can prepare it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        open(0);
        // the display gives its surface: the player prepares the media on its own thread, then
        // the first frame shows
        JZMediaManager.instance().prepare();
        // Preparing runs on the media manager's handler thread, so each poll idles that thread's
        // looper until playback starts.
        TestSupport.waitFor(() -> {
            shadowOf(JZMediaManager.instance().mMediaHandlerThread.getLooper()).idle();
            return JZMediaManager.isPlaying();
        });
        MediaPlayer media = ((JZMediaSystem) JZMediaManager.instance().jzMediaInterface).mediaPlayer;
        // The rendering-start info event is what moves the player into the playing state on the
        // main thread.
        shadowOf(media).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(JZVideoPlayer.CURRENT_STATE_PLAYING, holder(0).videoPlayer.currentState);

        controller.pause();
        assertEquals(JZVideoPlayer.CURRENT_STATE_PAUSE, holder(0).videoPlayer.currentState);
        // Pausing the activity logs one watch-time stat; only its prefix is checked, because ms
        // depends on how much time has passed.
        assertEquals(1, stats("video_watch_time").size());
        assertTrue(stats("video_watch_time").get(0).startsWith("video_watch_time page=p_discover_video video_id=v1 ms="));

        controller.resume();
        assertEquals(JZVideoPlayer.CURRENT_STATE_PLAYING, holder(0).videoPlayer.currentState);
    }

    private void goFullScreen() {
        JZVideoPlayer.CLICK_QUIT_FULLSCREEN_TIME = 0;
        // Marks the player as full screen and records it as the first floor, without a real
        // full-screen transition.
        holder(0).videoPlayer.currentScreen = JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN;
        JZVideoPlayerManager.setFirstFloor(holder(0).videoPlayer);
    }

    @Test
    public void pausingOrClosingInFullScreenLeavesItAndStillPausesAndReleases() {
        open(0);
        goFullScreen();
        controller.pause();
        // Pausing while in full screen leaves it, and still logs one watch-time stat.
        assertNull(JZVideoPlayerManager.getFirstFloor());
        assertEquals(1, stats("video_watch_time").size());

        controller.resume();
        goFullScreen();
        // Destroying the activity while in full screen also leaves it and destroys the fragment
        // manager.
        controller.destroy();
        assertNull(JZVideoPlayerManager.getFirstFloor());
        assertTrue(feed.getSupportFragmentManager().isDestroyed());
        // Cleared so tearDown does not try to tear down an activity that is already destroyed.
        controller = null;
    }

    @Test
    public void turningTheScreenKeepsOneFeed() {
        open(0);
        // Recreating the activity, as on rotation, must restore the existing feed fragment and not
        // add a second one.
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }
}

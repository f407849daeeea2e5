/*
 * Runs the app under Robolectric as a demo rather than a check. It starts a local BackendServer
 * and launches HomeActivity with the package's launcher intent. It prints the bottom bar and the
 * page shown, then opens the video feed with the server's videos and prints the first row and that
 * row's video url. It asserts nothing, and it stops the server at the end.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import backend.BackendServer;

import com.lannevel.box.TestSupport;
import com.lannevel.box.home.HomeActivity;
import com.lannevel.box.home.discover.VideoDiscoverActcity;
import com.video.yy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import yy.SmallVideoAdapter;

/**
 * The start (not a test): `mvn -B test -Dtest=AppStart`. Starts the back-end stand-in, opens the
 * home screen through the launcher intent, then the video feed with the stand-in's videos, and
 * prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer backend = new BackendServer().start();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        System.out.println("== Home screen");
        System.out.println("bottom bar: " + TestSupport.texts(home.bottomNavigationView));
        int page = home.viewPager.getCurrentItem();
        // Pager fragments are found by the tag the fragment pager adapter gives them:
        // "android:switcher:", then the pager id, then the page index.
        System.out.println("page shown: " + page + " " + TestSupport.texts(home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + page).getView()));

        VideoDiscoverActcity.enterVideoDiscoverActivity(home, 0, TestSupport.entries(backend.videos()), true, BackendServer.LIST_URL);
        // Robolectric does not start the feed activity by itself. The intent it would have started
        // is taken here and built by hand.
        Intent feedIntent = shadowOf(home).getNextStartedActivity();
        VideoDiscoverActcity feed = Robolectric.buildActivity(VideoDiscoverActcity.class, feedIntent).setup().get();
        RecyclerView list = feed.findViewById(R.id.small_video_recycler);
        System.out.println("== Video feed (" + (list.getAdapter().getItemCount() - 1) + " videos)");
        System.out.println("first item: " + TestSupport.texts(list.getChildAt(0)));
        // The first child is cast to the video row holder, so the list must show a video first.
        SmallVideoAdapter.VideoViewHolder first = (SmallVideoAdapter.VideoViewHolder) list.getChildViewHolder(list.getChildAt(0));
        System.out.println("its video: " + first.videoPlayer.getCurrentUrl() + (first.videoPlayer.isCurrentPlay() ? " (starting)" : ""));
        backend.stop();
    }
}

/*
 * Drives HomeActivity under Robolectric: the bottom bar and pager, runtime permissions, location
 * fixes, back handling, EventBus messages, the minute tick, the tiny red pack countdown and the
 * launch time report. Each test opens a fresh activity through open, and tearDown destroys it
 * afterwards. setUp resets state the activity keeps across instances: the last page index, the
 * tall-video flag and the default cookie handler. Statistics are read from log lines under the tag
 * "Stat".
 */
package com.lannevel.box.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;
import cn.jzvd.JZVideoPlayerStandard;

import com.appbox.baseutils.GlobalConfig;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.TestSupport;
import com.lannevel.box.fragment.PageFragment;
import com.lannevel.box.home.views.BottomNavigationView;
import com.lannevel.box.lottery.CardMainFragment;
import com.video.yy.R;

import java.net.CookieHandler;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.video.EventCenter;
import app.video.TinyRedPackManager;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The four permissions in the order the activity is expected to request them. The request
     * check compares the lists in order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // The remembered page index is a private static field, so it is reset by reflection.
        // Otherwise one test's last page would open the next test.
        java.lang.reflect.Field page = HomeActivity.class.getDeclaredField("currentPageIndex");
        page.setAccessible(true);
        page.setInt(null, 0);
        HomeActivity.isVideoHeightBig = false;
        // Cleared so that tests can tell whether the activity installed a cookie handler.
        CookieHandler.setDefault(null);
    }

    @After
    public void tearDown() {
        // Skips activities a test has already destroyed, such as the first one in the reopen test.
        if (controller != null && !home.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private HomeActivity open() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        // Drains every started intent, so the first intent a test reads is one it caused itself.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the permission request's own screen
        }
        return home;
    }

    private View barItem(int index) {
        return home.bottomNavigationView.getChildAt(index);
    }

    private int barColour() {
        // The bar container's background is read as a ColorDrawable, so tests compare plain colour
        // ints.
        return ((ColorDrawable) home.findViewById(R.id.bottom_container).getBackground()).getColor();
    }

    private int pagerBottomMargin() {
        return ((FrameLayout.LayoutParams) home.viewPager.getLayoutParams()).bottomMargin;
    }

    private boolean redDotShown(int index) {
        // The red dot is the second child of each bar item's FrameLayout.
        return ((FrameLayout) barItem(index)).getChildAt(1).getVisibility() == View.VISIBLE;
    }

    private List<String> stats() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Stat")) {
            lines.add(item.msg);
        }
        return lines;
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(1000);
        return location;
    }

    @Test
    public void opensWithOneBarItemPerDefaultPageAndReopensOnTheLastPage() {
        // Choosing the third item and then destroying the activity makes the next open start on
        // page 2. This shows that the page index outlives the activity.
        open();
        assertEquals(Arrays.asList("视频", "抽卡", "任务", "我的"), TestSupport.texts(home.bottomNavigationView));
        assertEquals(4, home.viewPager.getAdapter().getCount());
        assertEquals(0, home.viewPager.getCurrentItem());
        barItem(2).performClick();
        controller.pause().stop().destroy();

        open();
        assertEquals(2, home.viewPager.getCurrentItem());
    }

    @Test
    public void liteModeHasThreePagesWithoutTheCardPage() {
        // The lite-mode flag is written with commit, so it is stored before the activity reads it
        // in open.
        app.getSharedPreferences("feature_flags", Context.MODE_PRIVATE).edit().putBoolean("lite_mode", true).commit();
        open();
        assertEquals(Arrays.asList("视频", "任务", "我的"), TestSupport.texts(home.bottomNavigationView));
        assertEquals(3, home.viewPager.getAdapter().getCount());
        home.viewPager.setCurrentItem(1);
        // Idling the main looper lets the pager attach the page's fragment before it is looked up
        // by tag.
        shadowOf(Looper.getMainLooper()).idle();
        Object page = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":1");
        assertTrue(page instanceof PageFragment && !(page instanceof CardMainFragment));
    }

    @Test
    public void choosingABarItemShowsItsPageAndLaysTheBarOut() {
        open();
        int tabHeight = app.getResources().getDimensionPixelOffset(R.dimen.bottom_tab_height);
        // The dot is shown first so that the click can be seen clearing it.
        home.bottomNavigationView.setRedDotVisible("key_h5_page", true);
        barItem(2).performClick();
        assertEquals(2, home.viewPager.getCurrentItem());
        assertFalse(redDotShown(2));
        assertEquals(app.getResources().getColor(R.color.bottom_view_bg), barColour());
        // Off the video page, the pager stops one tab height above the bottom and the gradient is
        // hidden.
        assertEquals(tabHeight, pagerBottomMargin());
        assertEquals(View.GONE, home.findViewById(R.id.bottom_gradient_bg).getVisibility());

        barItem(0).performClick();
        assertEquals(0, home.viewPager.getCurrentItem());
        assertEquals(app.getResources().getColor(R.color.video_bg), barColour());
    }

    @Test
    public void aTallVideoOnTheVideoTabPutsThePagerUnderATransparentBar() {
        open();
        // Set after open, so it takes effect when the video tab is next chosen.
        HomeActivity.isVideoHeightBig = true;
        barItem(0).performClick();
        assertEquals(Color.TRANSPARENT, barColour());
        assertEquals(0, pagerBottomMargin());
        assertEquals(View.VISIBLE, home.findViewById(R.id.bottom_gradient_bg).getVisibility());
    }

    @Test
    public void asksForTheFourPermissionsAndAGrantGetsALocationAndCookies() {
        open();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(HomeActivity.BASIC_PERMISSION_REQUEST_CODE, request.requestCode);
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));

        shadowOf(app).grantPermissions(PERMISSIONS);
        // A result code of 0 is PERMISSION_GRANTED, for all four permissions.
        home.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{0, 0, 0, 0});
        // A full grant asks GPS for one location, installs a cookie handler and reports no
        // refusal.
        assertEquals(1, shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        assertNotNull(CookieHandler.getDefault());
        assertTrue(stats().isEmpty());
    }

    @Test
    public void aDeniedPermissionWithARationaleIsReportedAsDenied() {
        open();
        // With a rationale to show, asking again is still allowed. So the refusal is logged with
        // never_ask=false and no dialog appears.
        for (String permission : PERMISSIONS) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        int denied = PackageManager.PERMISSION_DENIED;
        // Only the second permission is denied.
        home.onRequestPermissionsResult(HomeActivity.BASIC_PERMISSION_REQUEST_CODE, PERMISSIONS, new int[]{0, denied, 0, 0});
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(stats().get(0).startsWith("permission_refused never_ask=false"));
        assertNotNull(CookieHandler.getDefault());
        assertTrue(shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void aDeniedPermissionWithoutARationaleShowsTheSettingsDialog() {
        open();
        int denied = PackageManager.PERMISSION_DENIED;
        // Without a rationale, the denial counts as never asking again: the settings dialog shows
        // and never_ask=true is logged. A cookie handler is set up in both denial cases.
        home.onRequestPermissionsResult(HomeActivity.BASIC_PERMISSION_REQUEST_CODE, PERMISSIONS, new int[]{denied, 0, 0, 0});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(stats().get(0).startsWith("permission_refused never_ask=true"));
        assertNotNull(CookieHandler.getDefault());
    }

    @Test
    public void permissionsGrantedBeforehandAreNotAskedFor() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        open();
        assertNull(shadowOf(home).getLastRequestedPermission());
        assertNotNull(CookieHandler.getDefault());
    }

    @Test
    public void aLocationFixIsStoredOnceADay() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        open();
        // A fix at latitude 31.25, longitude 121.5 is stored as text in GlobalConfig and in
        // file_user_data, along with today's day of the year. After that the GPS requests are
        // removed.
        shadowOf(locationManager()).simulateLocation(fix(31.25, 121.5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("31.25", GlobalConfig.getInstance().latitude);
        assertEquals("121.5", GlobalConfig.getInstance().longitude);
        SharedPreferences data = app.getSharedPreferences("file_user_data", Context.MODE_PRIVATE);
        assertEquals("31.25", data.getString("location_latitude", null));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), data.getInt("last_get_gps_date", -1));
        assertTrue(shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        // A second grant on the same day finds the stored date and asks for no new fix.
        home.OnMPermissionGranted();
        assertTrue(shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void aFixAtZeroStoresNothingAndStopsTheSource() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Cleared so the test can see that nothing was stored.
        GlobalConfig.getInstance().latitude = null;
        open();
        // A latitude of 0 is not stored and no date is written, so the default -1 remains. The GPS
        // request is still removed.
        shadowOf(locationManager()).simulateLocation(fix(0, 121.5));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(GlobalConfig.getInstance().latitude);
        assertEquals(-1, app.getSharedPreferences("file_user_data", Context.MODE_PRIVATE).getInt("last_get_gps_date", -1));
        assertTrue(shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void backTwiceWithinTheWindowGoesHome() {
        open();
        // The first back only shows the press-again toast and starts nothing. A second back right
        // after it starts the home screen.
        home.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        home.onBackPressed();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void aSecondBackAfterTheWindowOnlyWarnsAgain() {
        open();
        // A last press 1600 ms ago lies outside the window, so this press warns again instead of
        // leaving.
        home.lastBackPressTime = System.currentTimeMillis() - 1600;
        home.onBackPressed();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theVideoPageTakesBackWhileAPlayerIsFullScreen() {
        open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        JZVideoPlayerStandard player = new JZVideoPlayerStandard(home);
        player.currentScreen = JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN;
        JZVideoPlayerManager.setFirstFloor(player);
        // With a player full screen on the video page, back goes to the player: no toast shows and
        // the first floor is cleared.
        home.onBackPressed();
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(JZVideoPlayerManager.getFirstFloor());
    }

    @Test
    public void eventBusMessagesSelectTabsReportSharesAndLayThePagerOut() {
        open();
        // Code 2 with a page key selects that page and its bar item. The my page key gives page 3.
        EventBus.getDefault().post(new EventCenter(2, "key_my_page"));
        assertEquals(3, home.viewPager.getCurrentItem());
        assertTrue(barItem(3).isSelected());

        EventBus.getDefault().post(new EventCenter(2, "key_video_page"));
        // Code 4 reports a share, which shows up as "action name=share_video" in the stats log.
        EventBus.getDefault().post(new EventCenter(4, null));
        assertTrue(stats().contains("action name=share_video"));

        // The log is cleared so that only layouts from the next three messages are counted.
        ShadowLog.clear();
        EventBus.getDefault().post(new EventCenter(0, null));
        EventBus.getDefault().post(new EventCenter(0, null));
        EventBus.getDefault().post(new EventCenter(1, null));
        // Of the two code 0 messages and the one code 1 message, exactly two must lead to a bottom
        // layout logged for page 0.
        int layouts = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HomeActivityTag")) {
            layouts += item.msg.startsWith("handleViewPagerBottom currIndex=0") ? 1 : 0;
        }
        assertEquals(2, layouts);
    }

    @Test
    public void anUnknownTabKeyFallsBackToTheFirstPage() {
        open();
        // Moves off page 0 first, so the fallback shows up as a change.
        home.setCurrentItem();
        EventBus.getDefault().post(new EventCenter(2, "key_unknown"));
        assertEquals(0, home.viewPager.getCurrentItem());
        assertTrue(barItem(0).isSelected());
    }

    @Test
    public void theMinuteTickShowsTheH5RedDotAtTheListedHours() {
        open();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // The expected dot is computed from the time when the tick is sent. It is shown only at an
        // exact even hour, for example at 14:00 but not at 14:01 or 15:00.
        String now = new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date());
        shadowOf(Looper.getMainLooper()).idle();
        int hour = Integer.parseInt(now.substring(0, 2));
        assertEquals(now.endsWith(":00") && hour % 2 == 0, redDotShown(2));
    }

    @Test
    public void theTinyRedPackShowsWhenTheCountdownEnds() {
        open();
        BottomNavigationView bar = home.bottomNavigationView;
        // After two seconds the red pack is not shown yet. Advancing by the configured countdown,
        // converted from milliseconds to seconds, then shows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(bar.isTinyRedPackShown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(GlobalConfig.getInstance().getStartupConfig().tinyRedPackCountDown / 1000));
        assertTrue(TinyRedPackManager.getInstance().isRedPackAvailable());
        assertTrue(bar.isTinyRedPackShown);

        // Starting a new countdown hides the red pack again.
        TinyRedPackManager.getInstance().startCountDown(5000);
        assertFalse(bar.isTinyRedPackShown);
    }

    @Test
    public void comingBackFromTheWebPageSelectsTheVideoTab() {
        open();
        barItem(3).performClick();
        // A new intent whose "from" extra is jump_home_from_x5 returns to the video tab, even from
        // the my page.
        controller.newIntent(new Intent().putExtra("from", "jump_home_from_x5"));
        assertEquals(0, home.viewPager.getCurrentItem());
        assertTrue(barItem(0).isSelected());
    }

    @Test
    public void theLaunchTimeIsReportedOnceAtTheFirstFocus() {
        open();
        assertTrue(BaseApplication.appAttachTime > 0);
        // Focus gained, lost and gained again must report the launch time only once and reset the
        // attach time to 0.
        controller.windowFocusChanged(true);
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        int reports = 0;
        for (String line : stats()) {
            reports += line.startsWith("launch_time ms=") ? 1 : 0;
        }
        assertEquals(1, reports);
        assertEquals(0, BaseApplication.appAttachTime);
    }

    @Test
    public void setCurrentItemShowsTheMyPage() {
        open();
        // setCurrentItem with no arguments selects the my page, index 3, and its bar item.
        home.setCurrentItem();
        assertEquals(3, home.viewPager.getCurrentItem());
        assertTrue(barItem(3).isSelected());
    }
}

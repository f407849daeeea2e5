/*
 * Hosts the main screen: a ViewPager of tab fragments driven by a bottom navigation bar, plus the
 * work done once at startup. onCreate registers with EventBus, asks for phone, location and
 * storage permissions, builds the pager, hooks the red-pack manager, starts the startup manager
 * and registers a minute-tick receiver; onDestroy undoes those registrations. Tab changes arrive
 * from bar clicks, EventBus messages and new intents, and each path moves the pager and recomputes
 * whether the pager fills the screen or stops above the bar. Every permission outcome leads to a
 * location fix taken at most once per day, cached in GlobalConfig and shared preferences.
 */
package com.lannevel.box.home;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.appbox.baseutils.GlobalConfig;
import com.appbox.retrofithttp.CookieUtils;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.base.AppBoxBaseActivity;
import com.lannevel.box.fragment.BaseFragment;
import com.lannevel.box.home.video.videolist.VideoContainerFragment;
import com.lannevel.box.home.views.BottomNavigationView;
import com.lannevel.box.lottery.CardMainFragment;
import com.video.yy.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.video.ActionReporter;
import app.video.AppContextHolder;
import app.video.AppUrls;
import app.video.EventCenter;
import app.video.FeatureFlags;
import app.video.HomeStartupManager;
import app.video.LogUtils;
import app.video.OnLocationUpdatedListener;
import app.video.OnPermissionDenied;
import app.video.OnPermissionGranted;
import app.video.OnPermissionNeverAskAgain;
import app.video.PermissionDialogUtils;
import app.video.PermissionHelper;
import app.video.PermissionReporter;
import app.video.PermissionUtils;
import app.video.SmartLocation;
import app.video.SpUtils;
import app.video.StatUtils;
import app.video.StatusCallback;
import app.video.StringUtils;
import app.video.TabData;
import app.video.TabFragmentHelper;
import app.video.TinyRedPackManager;

/**
 * Listens for bar clicks, for the red-pack manager and for a status callback; the three red-pack
 * style callbacks all end in refreshTinyRedPack, while call is left empty.
 */
public class HomeActivity extends AppBoxBaseActivity implements BottomNavigationView.OnItemClickListener, StatusCallback, TinyRedPackManager.Listener {
    /**
     * Only read in this class: when true and page 0 shows the video tab, the pager is laid out
     * full screen behind a transparent bar instead of stopping above it.
     */
    public static boolean isVideoHeightBig = false;
    public static final int BASIC_PERMISSION_REQUEST_CODE = 0x6e;
    /**
     * Wall-clock time taken at the latest onCreate.
     */
    public static long startTime = 0;
    /**
     * Static, so it outlives a re-created activity in the same process; PageChangeListener writes
     * it and initViews restores the pager to it.
     */
    private static int         currentPageIndex = 0;
    private        List<TabData.Data.TabItem> tabs;
    public         ViewPager             viewPager;
    public         BottomNavigationView  bottomNavigationView;
    private        MainPagerAdapter      pagerAdapter;

    private LinearLayout        bottomContainer;
    private ImageView           bottomGradientView;
    private CardMainFragment    cardMainFragment;
    private VideoContainerFragment videoContainerFragment;
    private TimeTickReceiver    timeTickReceiver;

    /**
     * Appended to on every instantiateItem call; nothing in this class removes entries.
     */
    private List<BaseFragment> fragments = new ArrayList<>();

    /**
     * Asked for together under BASIC_PERMISSION_REQUEST_CODE; the same array is passed to
     * PermissionReporter when the user refuses.
     */
    private String[] permissions = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public void onClick(int index, BottomNavigationView.Item item) {
        selectTab(index, item);
    }

    /**
     * Background rule for page 0: video tab selected and isVideoHeightBig gives transparent, video
     * tab selected alone gives video_bg, anything else gives bottom_view_bg; other pages always
     * get bottom_view_bg. After that it clears the H5 dot, relays out the pager and moves it to
     * item.index without animation.
     */
    private void selectTab(int index, BottomNavigationView.Item item) {
        if (bottomContainer != null) {
            if (index == 0) {
                if (isVideoHeightBig && bottomNavigationView.isVideoTabSelected()) {
                    bottomContainer.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    if (bottomNavigationView.isVideoTabSelected()) {
                        bottomContainer.setBackgroundColor(getResources().getColor(R.color.video_bg));
                    } else {
                        bottomContainer.setBackgroundColor(getResources().getColor(R.color.bottom_view_bg));
                    }
                }
            } else {
                bottomContainer.setBackgroundColor(getResources().getColor(R.color.bottom_view_bg));
            }
        }
        // Opening the H5 tab hides the dot that TimeTickReceiver shows at even hours.
        if ("key_h5_page".equals(item.key)) {
            bottomNavigationView.setRedDotVisible("key_h5_page", false);
        }
        handleViewPagerBottom(index);
        if (viewPager != null) {
            viewPager.setCurrentItem(item.index, false);
        }
    }

    /**
     * Same steps as selectTab but the page comes from a tab key, there is no video_bg branch, and
     * the bar selection is set by hand because the change did not start from a bar click.
     */
    private void selectTabByKey(String jumpTabsKey) {
        int index = bottomNavigationView.getIndexByKey(jumpTabsKey);

        if (bottomContainer != null) {
            if (index == 0) {
                if (isVideoHeightBig && bottomNavigationView.isVideoTabSelected()) {
                    bottomContainer.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    bottomContainer.setBackgroundColor(getResources().getColor(R.color.bottom_view_bg));
                }
            } else {
                bottomContainer.setBackgroundColor(getResources().getColor(R.color.bottom_view_bg));
            }
        }
        handleViewPagerBottom(index);
        if (viewPager != null) {
            viewPager.setCurrentItem(index, false);
        }
        bottomNavigationView.setSelectedIndex(index);
    }

    @Override
    public void call(boolean isCountDown) {
    }

    @Override
    public void onCountDown(long leftTime) {
        LogUtils.d("HomeActivityTag", "TinyRedPackManager onCountDown--------");
        refreshTinyRedPack();
    }

    @Override
    public void onFinish() {
        LogUtils.d("HomeActivityTag", "TinyRedPackManager onFinish--------");
        refreshTinyRedPack();
    }

    @Override
    public void refreshData() {
        LogUtils.d("HomeActivityTag", "TinyRedPackManager refreshData--------");
        refreshTinyRedPack();
    }

    /**
     * Acts only when the state changes, checked through isTinyRedPackShown, so repeated countdown
     * ticks do not show or hide the indicator again.
     */
    private void refreshTinyRedPack() {
        if (bottomNavigationView != null) {
            if (TinyRedPackManager.getInstance().isRedPackAvailable()) {
                if (!bottomNavigationView.isTinyRedPackShown) {
                    bottomNavigationView.showTinyRedPack();
                }
            } else {
                if (bottomNavigationView.isTinyRedPackShown) {
                    bottomNavigationView.hideTinyRedPack();
                }
            }
        }
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    /**
     * Only an intent whose "from" extra is "jump_home_from_x5" changes anything: the pager scrolls
     * with animation to the video tab and the bar is kept in step; other intents leave the current
     * tab as is.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String from = intent.getStringExtra("from");
        LogUtils.d("AppBoxHomeActivity--", "" + StringUtils.equals("jump_home_from_x5", from));
        if (StringUtils.equals("jump_home_from_x5", from)) {
            int index = bottomNavigationView.getIndexByKey("key_video_page");
            viewPager.setCurrentItem(index, true);
            bottomNavigationView.setSelectedIndex(index);
        }
    }

    /**
     * Order matters: bottomContainer only exists after initViews, so the colour overrides and
     * handleViewPagerBottom must follow it, and the red-pack listener is set before any refresh
     * can reach the bar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        setContentView(R.layout.activity_home);
        EventBus.getDefault().register(this);
        requestPermissions();

        // Left empty, so the adapter takes its default path (four pages, or three in lite mode)
        // and latches useDefaultTabs.
        tabs = new ArrayList<>();
        AppContextHolder.getInstance().init(this);
        initViews();
        AppUrls.register(this);
        TinyRedPackManager.getInstance().setListener(this);
        // When both flags are on, the video-container colour set next wins over the dark colour.
        if (AppUrls.isDarkBackground()) {
            bottomContainer.setBackgroundColor(Color.parseColor("#222222"));
        }
        if (FeatureFlags.isVideoContainerEnabled()) {
            bottomContainer.setBackgroundColor(getResources().getColor(R.color.bottom_view_bg));
        }
        // Lays the pager out for page 0 before the first frame.
        handleViewPagerBottom(0);
        HomeStartupManager.getInstance().start(this, GlobalConfig.getInstance().getStartupConfig());
        registerTimeTickReceiver();
    }

    /**
     * ACTION_TIME_TICK is sent once a minute and only reaches receivers registered at run time,
     * which is why it is registered here and removed in onDestroy.
     */
    private void registerTimeTickReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        timeTickReceiver = new TimeTickReceiver();
        registerReceiver(timeTickReceiver, filter);
    }

    /**
     * The page-change listener and the bar's click listener are attached before the adapter, so
     * the restored page index is recorded and clicks are routed as soon as pages exist.
     */
    private void initViews() {
        bottomGradientView = this.findViewById(R.id.bottom_gradient_bg);
        viewPager = this.findViewById(R.id.view_pager);

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        // Keeps up to three pages on each side alive, so with the four default pages every
        // fragment stays created while the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new PageChangeListener());

        bottomContainer = this.findViewById(R.id.bottom_container);
        bottomNavigationView = this.findViewById(R.id.bottom_navigation);

        bottomNavigationView.setOnItemClickListener(this);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentPageIndex);
    }

    /**
     * Public entry point that jumps to the "my" tab, moving the pager and the bar to the same
     * index.
     */
    public void setCurrentItem() {
        viewPager.setCurrentItem(bottomNavigationView.getIndexByKey("key_my_page"));
        bottomNavigationView.setSelectedIndex(bottomNavigationView.getIndexByKey("key_my_page"));
    }

    /**
     * The result comes back through onRequestPermissionsResult, which hands it to
     * PermissionHelper; that helper then calls one of the three annotated methods below that carry
     * this request code.
     */
    private void requestPermissions() {
        PermissionHelper.with(this)
                .requestCode(BASIC_PERMISSION_REQUEST_CODE)
                .permissions(permissions)
                .request();
    }

    /**
     * Shows a dialog explaining why the permissions are needed, then does the same as a denial;
     * all three outcomes call requestLocation and CookieUtils.init, so cookie setup runs however
     * the dialog ends, and only refusals are reported.
     */
    @OnPermissionNeverAskAgain(requestCode = BASIC_PERMISSION_REQUEST_CODE)
    public void OnMPermissionNeverAskAgain() {
        LogUtils.d("bobge", "OnMPermissionNeverAskAgain");
        PermissionDialogUtils.create(this, getResources().getString(R.string.dialog_permission_main_content)).show();
        requestLocation();
        PermissionReporter.report(true, permissions);
        CookieUtils.init();
    }

    @OnPermissionDenied(requestCode = BASIC_PERMISSION_REQUEST_CODE)
    public void OnMPermissionDenied() {
        LogUtils.d("bobge", "OnMPermissionDenied");
        requestLocation();
        PermissionReporter.report(false, permissions);
        CookieUtils.init();
    }

    @OnPermissionGranted(requestCode = BASIC_PERMISSION_REQUEST_CODE)
    public void OnMPermissionGranted() {
        LogUtils.d("bobge", "requestLocationFailed OnMPermissionNeverAskAgain");
        requestLocation();
        CookieUtils.init();
    }

    /**
     * Runs only when neither location permission is denied, and at most once per day: the stored
     * day of year defaults to -1, so on the first run it differs and a fix is taken; if 45 is
     * stored and today is day 45, it returns at once.
     */
    private void requestLocation() {
        LogUtils.d("SmartLocation", "requestLocation");
        if (PermissionUtils.getDeniedPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).size() <= 0) {
            int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            int lastDay = SpUtils.getInt("file_user_data", "last_get_gps_date", -1);
            LogUtils.d("SmartLocation", "currentDay = " + currentDay + "  lastShowDate = " + lastDay);
            if (currentDay - lastDay == 0) {
                return;
            }
            try {
                // oneFix asks for a single update rather than a stream.
                SmartLocation.with(this)
                        .location()
                        .oneFix()
                        .start(new OnLocationUpdatedListener() {
                            @Override
                            public void onLocationUpdated(Location location) {
                                LogUtils.d("SmartLocation", "onLocationUpdated location=" + location);
                                if (location != null) {
                                    double latitude;
                                    double longitude;
                                    double accuracy;
                                    double geoTime;
                                    latitude = location.getLatitude();
                                    longitude = location.getLongitude();
                                    accuracy = location.getAccuracy();
                                    geoTime = location.getTime();


                                    // A latitude or longitude of exactly 0 counts as no usable
                                    // fix; nothing is stored and the day is not saved, so the next
                                    // call tries again.
                                    if (latitude == 0 || longitude == 0) {
                                    } else {

                                        // Kept as strings in GlobalConfig for this process and in
                                        // preferences for later launches.
                                        GlobalConfig.getInstance().latitude = latitude + "";
                                        GlobalConfig.getInstance().longitude = longitude + "";
                                        GlobalConfig.getInstance().accuracy = accuracy + "";
                                        GlobalConfig.getInstance().geoTime = geoTime + "";


                                        LogUtils.d("SmartLocation", "onLocationUpdated mLatitude=" + latitude + "   mLongitude=" + longitude + "mAccuracy=" + accuracy + "mGeotime=" + geoTime);
                                        SpUtils.putString("file_user_data", "location_latitude", latitude + "");
                                        SpUtils.putString("file_user_data", "location_longitude", longitude + "");
                                        SpUtils.putString("file_user_data", "location_accuracy", accuracy + "");
                                        SpUtils.putString("file_user_data", "location_time", geoTime + "");
                                        // The day is saved only after a usable fix, which is what
                                        // blocks further fixes until tomorrow.
                                        SpUtils.putInt("file_user_data", "last_get_gps_date", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
                                    }

                                }
                                // Stops location and activity tracking after the first callback,
                                // whether or not the fix was usable.
                                try {
                                    SmartLocation.with(HomeActivity.this).location().stop();
                                    SmartLocation.with(HomeActivity.this).activity().stop();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } catch (Exception e) {
                LogUtils.d("SmartLocation", "requestLocation error:" + e.getMessage());
            }
        }
    }

    /**
     * Time of the last back press that showed the exit toast; 0 means none yet.
     */
    long lastBackPressTime = 0;

    /**
     * The video container gets the first chance to use the press. Otherwise two presses within
     * 1500 ms send the user to the home screen without finishing: a press at 10000 ms shows the
     * toast, one at 11200 ms (gap 1200) leaves, one at 12000 ms (gap 2000) shows the toast again
     * and resets the time. If the home intent throws, the activity finishes and the process exits.
     */
    @Override
    public void onBackPressed() {
        LogUtils.d("HomeActivityTag", "onBackPressed");
        if (videoContainerFragment == null || !videoContainerFragment.handleBackPressed()) {
            long now = System.currentTimeMillis();
            if (now - lastBackPressTime <= 1500) {
                try {
                    Intent startMain = new Intent();
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setAction(Intent.ACTION_MAIN);
                    startActivity(startMain);
                } catch (Exception e) {
                    this.finish();
                    System.exit(0);
                }
            } else {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                lastBackPressTime = now;
            }
        }
    }

    /**
     * Only records the selected page in the static index; scroll events are ignored.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentPageIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    class MainPagerAdapter extends FragmentPagerAdapter {

        /**
         * Once set it is never cleared, so the page count stays on the default layout even if tabs
         * is filled later.
         */
        private boolean useDefaultTabs = false;

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public int getCount() {
            if (tabs == null || tabs.size() == 0) {
                useDefaultTabs = true;
            }

            // Lite mode gives 3 pages, empty or latched defaults give 4, otherwise one page per
            // tab, so five loaded tabs give 5.
            return FeatureFlags.isLiteMode() ? 3 : (tabs == null || tabs.size() == 0 || useDefaultTabs) ? 4 : tabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            String fragmentName;
            // The helper chooses the fragment class name and fills the bundle with its arguments.
            if (tabs == null || tabs.size() == 0 || useDefaultTabs || FeatureFlags.isLiteMode()) {
                useDefaultTabs = true;
                fragmentName = TabFragmentHelper.getDefaultFragmentName(position, bundle);
            } else {
                fragmentName = TabFragmentHelper.getFragmentName(tabs, position, bundle);
            }
            Fragment fragment;
            // Page 1 is cast to CardMainFragment outside lite mode, and page 0 to
            // VideoContainerFragment when the container flag is on; those references are kept for
            // back handling and layout, and the casts rely on the helper naming those classes at
            // those positions.
            if (position == 1 && !FeatureFlags.isLiteMode()) {
                cardMainFragment = (CardMainFragment) Fragment.instantiate(HomeActivity.this, fragmentName, bundle);
                fragment = cardMainFragment;
            } else if (position == 0 && FeatureFlags.isVideoContainerEnabled()) {
                videoContainerFragment = (VideoContainerFragment) Fragment.instantiate(HomeActivity.this, fragmentName, bundle);
                fragment = videoContainerFragment;
            } else {
                fragment = Fragment.instantiate(HomeActivity.this, fragmentName, bundle);
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class may hand back a fragment already held by the FragmentManager instead
            // of calling getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.add((BaseFragment) fragment);
            return fragment;
        }
    }

    /**
     * Full screen when page 0 shows the big video and either the bar or the container says the
     * video tab is active; then the gradient is shown. Otherwise the bottom margin is set to the
     * tab height so content ends above the bar, and the gradient is hidden. Fresh LayoutParams are
     * built on each call.
     */
    public void handleViewPagerBottom(int currIndex) {
        LogUtils.d("HomeActivityTag", "handleViewPagerBottom currIndex=" + currIndex + "isVideoHeightBig=" + isVideoHeightBig);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        if ((currIndex == 0 && isVideoHeightBig && bottomNavigationView.isVideoTabSelected()) ||
                (currIndex == 0 && isVideoHeightBig && videoContainerFragment != null && videoContainerFragment.isVideoTabShowing())) {
            viewPager.setLayoutParams(lp);
            bottomGradientView.setVisibility(View.VISIBLE);
        } else {
            LogUtils.d("HomeActivityTag", "handleViewPagerBottom");
            lp.bottomMargin = this.getResources().getDimensionPixelOffset(R.dimen.bottom_tab_height);
            viewPager.setLayoutParams(lp);
            bottomGradientView.setVisibility(View.GONE);
        }
    }

    /**
     * Undoes the EventBus, AppUrls, red-pack and time-tick registrations made during onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        AppUrls.unregister(this);
        TinyRedPackManager.getInstance().release();
        unregisterReceiver(timeTickReceiver);
    }

    /**
     * Code of the last handled event, so codes 0 and 1 relay out only when the code changes: the
     * sequence 0, 0, 1 relays out on the first 0 and on the 1.
     */
    private int lastEventCode = -1;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventCenter eventCenter) {
        LogUtils.d("HomeActivityTag", "onMessageEvent code=" + eventCenter.code + "oldCode=" + lastEventCode);
        // Code 2 carries a tab key in message; code 4 reports a share only while the video tab is
        // selected; other codes only update lastEventCode.
        switch (eventCenter.code) {
            case 0:
                if (lastEventCode != 0) {
                    handleViewPagerBottom(0);
                }

                break;
            case 1:
                if (lastEventCode != 1) {
                    handleViewPagerBottom(0);

                }
                break;
            case 2:
                selectTabByKey(eventCenter.message);
                break;
            case 4:
                if (bottomNavigationView != null && bottomNavigationView.isVideoTabSelected()) {
                    ActionReporter.getInstance().report("share_video");
                }
                break;
        }
        lastEventCode = eventCenter.code;
    }

    /**
     * Only this activity's permission request is forwarded, so the annotated callbacks fire for it
     * alone.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.d("bobge", "onRequestPermissionsResult requestCode:" + requestCode);
        if (requestCode == BASIC_PERMISSION_REQUEST_CODE) {
            PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }


    /**
     * Even hours at which the H5 tab gets its red dot.
     */
    private String[] timePoints = new String[]{"00:00", "02:00", "04:00", "06:00", "08:00", "10:00", "12:00", "14:00", "16:00", "18:00", "20:00", "22:00", "24:00"};

    /**
     * Gate checked on every tick before the dot is shown.
     */
    private boolean timeTickEnabled = true;

    private boolean firstFocus = true;//win获取焦点，表示app已启动

    /**
     * Reports launch duration only on the first gain of focus, measured from
     * BaseApplication.appAttachTime.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && firstFocus) {
            firstFocus = false;
            StatUtils.reportLaunchTime(System.currentTimeMillis()-BaseApplication.appAttachTime);//第一次拉起app到可以交互所用的时间
            BaseApplication.appAttachTime = 0;//使用完后清空
        }
    }

    /**
     * Each minute it formats the clock as 24-hour HH:mm; when minutes are "00" and the time is in
     * timePoints the H5 dot is shown. 14:00 shows it, 15:00 is not listed and 14:01 fails the
     * minute check.
     */
    class TimeTickReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_TIME_TICK:
                    // HH is 24-hour, so midnight formats as "00:00" and matches the first entry.
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                    String currentTime = format.format(new Date());
                    LogUtils.d("bobge", "mCurrtentTime=" + currentTime);
                    if ("00".equals(currentTime.split(":")[1])) {//整点
                        if (timeTickEnabled) {
                            for (int i = 0; i < timePoints.length; i++) {
                                if (currentTime.equals(timePoints[i])) {
                                    if (bottomNavigationView != null) {//到了这个时间点就显示红点
                                        bottomNavigationView.setRedDotVisible("key_h5_page", true);
                                    }
                                }
                            }
                        }
                    }
                    break;
            }

        }
    }
}

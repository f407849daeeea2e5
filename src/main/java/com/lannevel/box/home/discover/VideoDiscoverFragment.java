/*
 * Shows a vertically paging video feed: a RecyclerView with a PagerSnapHelper settles on one item
 * per page. When scrolling stops, playSnappedVideo starts the player in the snapped item and
 * reports statistics, and loadMoreIfNeeded requests more items once the view is near the end.
 * Items live in the static videoAdList, which the hosting activity fills before this fragment
 * exists; loaded pages are wrapped as VideoAdEntity and appended. Like and follow actions from the
 * adapter post to the server: a like changes local state at once, and a follow changes it only
 * after a success code. The isLoading flag both blocks overlapping requests and swallows touches
 * while a request is out.
 */
package com.lannevel.box.home.discover;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.customview.CustomLinearLayoutManager;
import com.lannevel.box.customview.SmallVideoPlayer;
import com.lannevel.box.customview.VSwipeRefreshLayout;
import com.lannevel.box.fragment.BaseFragment;
import com.lannevel.box.home.video.bean.SmallVideoEntity;
import com.lannevel.box.home.video.bean.VideoAdEntity;
import com.video.yy.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yy.AccountManager;
import yy.LoginLauncher;
import yy.AppConfig;
import yy.VideoEvent;
import yy.VideoShareHelper;
import yy.SmallVideoAdapter;
import yy.VideoStatistics;
import yy.VideoPlayTracker;
import yy.LoadMoreAdapter;
import yy.ToastUtil;
import yy.EventDispatcher;
import yy.LogUtil;
import yy.NetworkUtil;

public class VideoDiscoverFragment extends BaseFragment {
    private List<VideoAdEntity> tempVideoList;
    private CustomLinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private LoadMoreAdapter pagingAdapter;
    private SmallVideoAdapter adapter;
    private boolean isLoading;
    private VSwipeRefreshLayout swipeRefresh;
    private TextView emptyView;
    private boolean isLoadingMore = false;
    private int lastPlayPosition = 0;
    /**
     * The view last sent to playback, compared by identity so settling again on the same item does
     * not restart it. It is cleared when the fragment is hidden, so the next visible call starts
     * playback again.
     */
    public View currentSnapView;
    private PagerSnapHelper snapHelper;
    private int pageSize = AppConfig.getPageSize();
    private long lastLoadTime = 0;
    private int playingPosition = -1;
    private boolean hasPlayedFirst = false;
    /**
     * Shared by every instance and by the hosting activity; the adapter wraps this same object, so
     * changes appear after a notifyDataSetChanged.
     */
    public static List<VideoAdEntity> videoAdList = new ArrayList<>();
    public Handler handler = new EmptyHandler();
    private VideoPlayTracker playerHelper;
    private int retryCount = 0;
    private int pendingCount = 0;
    private Toast toast;
    private ArrayList<VideoAdEntity> pendingVideos;
    private int initPosition;
    private boolean showTitle;
    private String tabId;

    @Override
    public String getPageName() {
        return "p_discover_video";
    }

    /**
     * These argument keys must match the ones onCreate reads back.
     */
    public static VideoDiscoverFragment newInstance(int initPosition, boolean show, String tabId) {
        VideoDiscoverFragment fragment = new VideoDiscoverFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("initPosition", initPosition);
        bundle.putBoolean("isShowTitle", show);
        bundle.putString("tabId", tabId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreate has already run, so initPosition is set when initViews passes it to the adapter
        // and to scrollToPosition.
        View view = inflater.inflate(R.layout.recommend_video_fragment, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        emptyView = view.findViewById(R.id.tv_no_content);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeResources(R.color.swiperefreshcolor);
        // The pull gesture is off; the layout serves only as a spinner driven through
        // setRefreshing.
        swipeRefresh.setEnabled(false);
        recyclerView = view.findViewById(R.id.small_video_recycler);
        snapHelper = new PagerSnapHelper();
        // Makes each fling settle on a single item, which findSnapView later returns as the one to
        // play.
        snapHelper.attachToRecyclerView(recyclerView);
        layoutManager = new CustomLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        pendingVideos = new ArrayList<>();
        adapter = new SmallVideoAdapter(getContext(), videoAdList);
        adapter.setInitPosition(initPosition);
        // The paging adapter wraps the item adapter and is the one set on the list, so refreshes
        // go through recyclerView.getAdapter().
        pagingAdapter = new LoadMoreAdapter(getContext(), adapter);
        recyclerView.setAdapter(pagingAdapter);
        // Opens on the chosen item. This file starts playback only on scroll idle and in
        // setUserVisibleHint(true), not here.
        recyclerView.scrollToPosition(initPosition);
        // One reusable toast, which followAuthor cancels before sending a request.
        toast = Toast.makeText(BaseApplication.getContext(), "", Toast.LENGTH_SHORT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // lastPlayPosition starts at the opening item, so the first slide report compares against
        // it.
        initPosition = getArguments().getInt("initPosition", 0);
        lastPlayPosition = initPosition;
        LogUtil.i("jdoe", "request getInitPosition :" + initPosition);
        tempVideoList = (List<VideoAdEntity>) getArguments().getSerializable("tempVideoList");
        showTitle = getArguments().getBoolean("isShowTitle");
        tabId = getArguments().getString("tabId");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clears both loading flags and the spinner before any listener can act on them.
        setLoading(false);
        setListeners();
    }

    private void setListeners() {
        // The paging adapter's own load-more callback only shows a toast and marks no more items;
        // real fetching goes through loadMoreIfNeeded on scroll idle. onRetry only logs.
        pagingAdapter.setOnLoadListener(new LoadMoreAdapter.OnLoadListener() {
            @Override
            public void onRetry() {
                LogUtil.d("SmallVideoRecommendFragment", "onRetry ");
            }

            @Override
            public void onLoadMore() {
                LogUtil.d("jdoe", "onLoadMore ");
                ToastUtil.show(BaseApplication.getContext(), "没有更多了", Toast.LENGTH_SHORT);
                pagingAdapter.showNoMore();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    // Reacting only to IDLE runs playback and the paging check once per settled
                    // page, not during drags or settling.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        //处理播放
                        playSnappedVideo();
                        //处理加载更多
                        loadMoreIfNeeded();
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });

        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                LogUtil.e("SmallVideoRecommendFragment", "onChildViewAttachedToWindow");
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                LogUtil.e("SmallVideoRecommendFragment", "onChildViewDetachedFromWindow");
            }
        });

        // 加载中时拦截触摸事件
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes every touch, so the list cannot be scrolled while a
                // request is out.
                return isLoading;
            }
        });

        adapter.setOnCloseListener(new SmallVideoAdapter.OnCloseListener() {
            @Override
            public void onClose() {
                // Finishing the activity reaches its onDestroy, which releases the players.
                getActivity().finish();
            }
        });

        //点赞/关注
        adapter.setOnVideoActionListener(new SmallVideoAdapter.OnVideoActionListener() {
            @Override
            public void onLike(int position, SmallVideoEntity smallVideoEntity) {
                likeVideo(position, smallVideoEntity);
            }

            @Override
            public void onFollow(int position, SmallVideoEntity smallVideoEntity) {
                followAuthor(position, smallVideoEntity);
            }

            @Override
            public void onShare(int position, SmallVideoEntity smallVideoEntity) {
                VideoShareHelper.share(smallVideoEntity);
            }
        });
    }

    /**
     * Sends 0 to unfollow an author already followed, otherwise 1. No login check is made here,
     * unlike in likeVideo. The list changes only in the success callback.
     */
    private void followAuthor(int position, SmallVideoEntity smallVideoEntity) {
        if (toast != null) {
            toast.cancel();
        }
        int action;
        if (smallVideoEntity.isIs_follow()) { //取消关注
            action = 0;
        } else {
            action = 1;
        }
        LogUtil.i("AttentionVideoOnSucceed action", "" + action);

        // Kept as a final local so the callback can match list entries by author after the request
        // returns.
        final String authorId = smallVideoEntity.getAuthor_id();
        RetrofitHttpManager.post("http://api.example/content/user/follow")
                .params("action", action + "")
                .params("follow_id", authorId)
                .params("from_item_id", smallVideoEntity.get_id())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        LogUtil.i("attentionVideoOnFailed", e.getMessage());
                        ToastUtil.show(getContext(), "请求失败,请稍后再试", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(String response) {
                        handleResponse(response);
                    }

                    public void handleResponse(String response) {
                        LogUtil.i("attentionVideoOnSucceed", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.optInt("code");
                            // On code 0, every entry by the same author takes the requested state:
                            // followed after a follow (action 1), not followed after an unfollow.
                            if (code == 0) {
                                // Matches on author id across the whole list, so every other video
                                // by the same author changes too, not only the tapped one.
                                for (VideoAdEntity videoAdEntity : videoAdList) {
                                    if (videoAdEntity.smallVideoEntity != null
                                            && videoAdEntity.smallVideoEntity.getAuthor_id().equals(authorId)) {
                                        videoAdEntity.smallVideoEntity.setIs_follow(action == 1);
                                    }
                                }
                                // Sets the adapter's follow flag first, then refreshes through the
                                // wrapping adapter so the visible items redraw.
                                adapter.setFollowChanged(true);
                                recyclerView.getAdapter().notifyDataSetChanged();
                                ToastUtil.show(getContext(), action == 1 ? "关注成功" : "取消关注成功", Toast.LENGTH_SHORT);
                            } else {
                                Toast.makeText(BaseApplication.getContext(), "请重试", Toast.LENGTH_SHORT).show();
                            }
                            // Reported for any response that parses, whatever its code; it is
                            // skipped only when JSON parsing throws.
                            VideoStatistics.reportFollow(action, smallVideoEntity);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Without a login, opens the login screen and returns before any request or local change.
     * Otherwise it sends the request, then toggles the local count and flag at once; the callbacks
     * only log, so the local change neither waits for the server nor depends on its reply.
     */
    private void likeVideo(final int position, SmallVideoEntity smallVideoEntity) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            LoginLauncher.startLogin(getContext());
            return;
        }
        int action;
        if (smallVideoEntity.isIs_like()) { //取消点赞
            action = 0;
        } else {
            action = 1;
        }
        LogUtil.i("likeVideoOnSucceed action", "" + action);

        RetrofitHttpManager.post("http://api.example/content/video/like")
                .params("action", action + "")
                .params("video_id", smallVideoEntity.get_id())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        LogUtil.i("likeVideoOnFailed", e.getMessage());
                    }

                    @Override
                    public void onSuccess(String response) {
                        handleResponse(response);
                    }

                    public void handleResponse(String response) {
                        LogUtil.i("likeVideoOnSucceed", response);
                    }
                });
        try {
            // The count is adjusted before the flag flips, so the branch sees the old state.
            // Example: 10 likes, not yet liked, gives 11 and liked; already liked gives 9 and not
            // liked.
            int like_count = smallVideoEntity.getLike_count();
            if (smallVideoEntity.isIs_like()) {
                like_count--;
            } else {
                like_count++;
            }
            LogUtil.i("likeVideoOnSucceed like_count", "" + like_count);
            smallVideoEntity.setLike_count(like_count);
            smallVideoEntity.setIs_like(!smallVideoEntity.isIs_like());
            // action still holds the pre-toggle value, so the report says which way the user
            // tapped.
            VideoStatistics.reportLike(action, smallVideoEntity);
            adapter.notifyLikeChanged();
            LogUtil.i("SmallVideoRecommendFragment", "like position=" + position);
            recyclerView.getAdapter().notifyDataSetChanged();
            // The same event type is posted after a list load.
            EventDispatcher.getInstance().post(new VideoEvent(1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets both flags to one value. loadMoreIfNeeded sets only isLoadingMore and requestVideoList
     * sets only isLoading; this call clears both once a response is handled.
     */
    private void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
        isLoadingMore = isLoading;
        swipeRefresh.setRefreshing(isLoading);
    }

    /**
     * load more if needed
     */
    private void loadMoreIfNeeded() {
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();
        // Triggers within five items of the end. Example: 20 items, last visible at 15 gives 15 >=
        // 15 and a request; at 14 none. isLoadingMore then stops repeat triggers until
        // setLoading(false).
        boolean isLoadMore = lastVisibleItemPosition >= totalItemCount - 5;
        LogUtil.i("jdoe", "isLoadMore: " + isLoadMore + "isLoadingMore:" + isLoadingMore);
        if (isLoadMore && !isLoadingMore) {
            isLoadingMore = true;
            LogUtil.i("jdoe", "addOnScrollListener onLoadMore ");
            requestVideoList(true);
        }
    }

    /**
     * 请求网络数据
     *
     * @param loadMore true:加载更多 or false:新一轮请求
     */
    private void requestVideoList(final boolean loadMore) {
        // A request already out makes this call return without doing anything.
        if (isLoading) {
            return;
        }

        isLoading = true;

        // A fresh round resets the adapter's start position and shows the spinner; the only caller
        // here passes true.
        if (!loadMore) {
            adapter.setInitPosition(0);
            swipeRefresh.setRefreshing(true);
        }
        try {
            LogUtil.i("jdoe", "request tab_id :" + tabId);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("app_name", "魔音");
            String params = jsonObject.toString();
            LogUtil.i("jdoe", "request getSmallVideoList :" + params);
            // tabId from the arguments is used as the request URL, and the JSON body carries only
            // the app name.
            RetrofitHttpManager.post(tabId)
                    .upJson(params)
                    .execute(new SimpleCallBack<String>() {
                        @Override
                        public void onError(ApiException e) {
                            onRequestError(e);
                        }

                        @Override
                        public void onSuccess(String response) {
                            handleVideoListResponse(loadMore, response);

                        }

                    });
        } catch (Exception e) {
            // A failure while building the request clears both flags, so later scrolls can try
            // again.
            setLoading(false);
            LogUtil.e("jdoe", "getSmallVideoList error:" + e.getMessage());
        }
    }

    private void handleVideoListResponse(boolean loadMore, String response) {
        LogUtil.i("jdoe", "getSmallVideoList E OnSucceed:" + response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Expects a top-level "data" array. getJSONArray throws if it is missing, and the
            // catch below clears the flags.
            JSONArray tabLists = jsonObject.getJSONArray("data");
            Type type = new TypeToken<List<SmallVideoEntity>>() {
            }.getType();
            final List<SmallVideoEntity> dataList = new Gson().fromJson(tabLists.toString(), type);
            if (dataList != null) {
                // Flags are cleared before the list changes, so paging may trigger again from the
                // next idle scroll.
                setLoading(false);
                updateVideoList(loadMore, dataList);
                EventDispatcher.getInstance().post(new VideoEvent(1));
            }

        } catch (Exception e) {
            setLoading(false);
            LogUtil.e("SmallVideoRecommendFragment", "loadData error:" + e.getMessage());
        }
    }

    private void onRequestError(ApiException e) {

    }

    /**
     * A fresh round (loadMore false) replaces the list; load more appends. Example: 10 items plus
     * 5 returned gives 15, each wrapped as SHORT_VIDEO_TYPE and added in a single addAll.
     */
    private void updateVideoList(boolean loadMore, List<SmallVideoEntity> dataList) {
        try {
            if (!loadMore) {
                videoAdList.clear();
            }

            if (dataList!=null) {
                ArrayList<VideoAdEntity> tempList = new ArrayList<>();
                for (int i = 0; i < dataList.size(); i++) {
                    tempList.add(new VideoAdEntity(dataList.get(i), VideoAdEntity.SHORT_VIDEO_TYPE));
                }
                videoAdList.addAll(tempList);
            }

            //刷新列表数据
            recyclerView.getAdapter().notifyDataSetChanged();
            // Called after the refresh, for the paging adapter's own state.
            pagingAdapter.loadComplete();

        } catch (Exception e) {
            LogUtil.e("jdoe", "handleDataList error:" + e.getMessage());
        }
    }

    /**
     * 处理播放
     */
    public void playSnappedVideo() {
        try {
            LogUtil.i("jdoe", "handlePlay");
            // Both are null before onCreateView, and setUserVisibleHint can call this earlier than
            // that.
            if (layoutManager == null || snapHelper == null) {
                return;
            }
            View view = snapHelper.findSnapView(layoutManager);
            if (view != currentSnapView) {
                currentSnapView = view;
                // 释放正在播放的
                JZVideoPlayer.releaseAllVideos();
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(currentSnapView);
                if (viewHolder != null) {
                    if (viewHolder instanceof SmallVideoAdapter.VideoViewHolder) {
                        // Off wifi the prompt is shown until the user has agreed once; its confirm
                        // button starts the video, so playback waits for that consent.
                        if (!NetworkUtil.isWifi(getActivity()) && !JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED) {
                            ((SmallVideoAdapter.VideoViewHolder) viewHolder).videoPlayer.showWifiDialog();
                        } else {
                            ((SmallVideoAdapter.VideoViewHolder) viewHolder).videoPlayer.startVideo();
                        }
                        // Posted whether the video started or the wifi prompt was shown instead.
                        EventDispatcher.getInstance().post(new VideoEvent(2, viewHolder.getLayoutPosition()));
                        // Statistics are sent only for positions inside videoAdList.
                        if (viewHolder.getLayoutPosition() < videoAdList.size()) {
                            SmallVideoEntity smallVideoEntity = videoAdList.get(viewHolder.getLayoutPosition()).smallVideoEntity;
                            // Example: last played 3, now 4, gives a downward slide; now 2 gives
                            // upward. The slide report carries the id of the previously played
                            // item.
                            boolean isScrollDown = lastPlayPosition < viewHolder.getLayoutPosition();
                            VideoStatistics.reportSlide(videoAdList.get(lastPlayPosition).smallVideoEntity.get_id(), smallVideoEntity, isScrollDown);
                            VideoStatistics.reportPlay(smallVideoEntity, true);

                            // Updated only after reporting, so the next slide compares against
                            // this item.
                            lastPlayPosition = viewHolder.getLayoutPosition();
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e("SmallVideoRecommendFragment", "handlePlay error:" + e.getMessage());
        }
    }

    @Override
    public void addExtraParams(boolean isShowAnim, HashMap<String, String> params) {
        if (params != null) {
            // Tags clicks from this page with the source "little_video,p_discover_video".
            params.put("local_click_from", "little_video," + getPageName());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.i("SmallVideoRecommendFragment", " isVisible" + isVisibleToUser);
        // The static flag is set to true whether the fragment is shown or hidden.
        SmallVideoPlayer.isSelectedTab = true;
        if (isVisibleToUser) {
            playSnappedVideo();
        } else {
            // Clearing this makes the next visible call treat the snapped view as new and start
            // it.
            currentSnapView = null;
            JZVideoPlayer.releaseAllVideos();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            LogUtil.i("jdoe", "recommend onResume");
            JZVideoPlayer.goOnPlayOnResume();
            // Restarts the tracker on every resume; it is created the first time only.
            startPlayerHelper();
        } catch (Exception e) {
            LogUtil.e("SmallVideoRecommendFragment", "onResume error:" + e.getMessage());
        }

    }

    /**
     * Leaves full screen, if a player is in it, then pauses the player and stops the tracker;
     * onResume starts both again.
     */
    @Override
    public void onPause() {
        JZVideoPlayer.backPress();
        super.onPause();
        try {
            JZVideoPlayer.goOnPlayOnPause();
            stopPlayerHelper();
        } catch (Exception e) {
            LogUtil.e("SmallVideoRecommendFragment", "JZVideoPlayer.goOnPlayOnPause() error:" + e.getMessage());
        }
    }

    /**
     * Handles no messages.
     */
    class EmptyHandler extends Handler {
        private EmptyHandler() {
        }

        @Override
        public void handleMessage(Message msg) {

        }
    }

    /**
     * Stops and releases the tracker but keeps the reference, so the next startPlayerHelper calls
     * start on the same object.
     */
    private void stopPlayerHelper() {
        if (playerHelper != null) {
            playerHelper.stop();
            playerHelper.release();
        }
    }

    private void startPlayerHelper() {
        if (playerHelper == null) {
            playerHelper = new VideoPlayTracker(recyclerView, adapter);
        }
        playerHelper.start(getPageName());
    }
}

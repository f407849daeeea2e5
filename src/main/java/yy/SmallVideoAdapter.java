/*
 * Binds each feed entry's short video into a full-screen row: the title, the like count and state,
 * the follow state, and a list-mode player set up with the video url. One click listener per row
 * sends close to the close listener, and like, follow or share to the action listener with the
 * row's current position. The row at the init position starts playing the first time it is bound
 * after setInitPosition. The notify methods redraw every row after likes or follows change.
 */
package yy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import cn.jzvd.JZVideoPlayer;

import com.lannevel.box.customview.SmallVideoPlayer;
import com.lannevel.box.home.video.bean.SmallVideoEntity;
import com.lannevel.box.home.video.bean.VideoAdEntity;
import com.video.yy.R;

import java.util.List;

/**
 * The feed's videos, one full-screen item each, with like, follow, share and close controls. The
 * item at the init position starts playing when it is first shown.
 */
public class SmallVideoAdapter extends RecyclerView.Adapter<SmallVideoAdapter.VideoViewHolder> {
    private final Context context;
    private final List<VideoAdEntity> videos;
    /**
     * Defaults to 0, so without setInitPosition the first row starts playing when it is first
     * bound.
     */
    private int initPosition;
    /**
     * Set once the init row has started, so rebinding that row, for example after
     * notifyLikeChanged, does not start it again.
     */
    private boolean initPlayed;
    private OnVideoActionListener onVideoActionListener;
    private OnCloseListener onCloseListener;

    public SmallVideoAdapter(Context context, List<VideoAdEntity> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_small_video, parent, false));
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, int position) {
        // Only the smallVideoEntity of each entry is used. The entity is also kept on the holder
        // so that VideoPlayTracker can read its id.
        final SmallVideoEntity entity = videos.get(position).smallVideoEntity;
        holder.entity = entity;
        holder.title.setText(entity.getTitle());
        // The label is the like text, a space and the count. For example, a count of 12 gives the
        // like text followed by " 12".
        holder.like.setText(context.getString(R.string.like) + " " + entity.getLike_count());
        holder.like.setSelected(entity.isIs_like());
        holder.follow.setText(entity.isIs_follow() ? R.string.followed : R.string.follow);
        holder.follow.setSelected(entity.isIs_follow());
        holder.videoPlayer.setUp(entity.getVideo_url(), JZVideoPlayer.SCREEN_WINDOW_LIST, entity.getTitle());
        holder.videoPlayer.positionInList = position;
        View.OnClickListener controls = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind, so a row that
                // has moved since binding reports where it is now.
                int position = holder.getAdapterPosition();
                if (v.getId() == R.id.tv_close) {
                    if (onCloseListener != null) {
                        onCloseListener.onClose();
                    }
                } else if (onVideoActionListener != null) {
                    if (v.getId() == R.id.tv_like) {
                        onVideoActionListener.onLike(position, entity);
                    } else if (v.getId() == R.id.tv_follow) {
                        onVideoActionListener.onFollow(position, entity);
                    } else {
                        onVideoActionListener.onShare(position, entity);
                    }
                }
            }
        };
        holder.like.setOnClickListener(controls);
        holder.follow.setOnClickListener(controls);
        holder.share.setOnClickListener(controls);
        holder.close.setOnClickListener(controls);
        // This runs after setUp, so the player starts with this row's url.
        if (position == initPosition && !initPlayed) {
            initPlayed = true;
            holder.videoPlayer.startVideo();
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /** The item at this position plays when it is next shown. */
    public void setInitPosition(int initPosition) {
        this.initPosition = initPosition;
        initPlayed = false;
    }

    /** Follow states changed: the controls are drawn again. */
    public void setFollowChanged(boolean changed) {
        // A false argument leaves the rows as they are.
        if (changed) {
            notifyDataSetChanged();
        }
    }

    public void notifyLikeChanged() {
        notifyDataSetChanged();
    }

    public void setOnVideoActionListener(OnVideoActionListener listener) {
        this.onVideoActionListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.onCloseListener = listener;
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public SmallVideoPlayer videoPlayer;
        SmallVideoEntity entity;
        TextView title;
        TextView like;
        TextView follow;
        TextView share;
        TextView close;

        VideoViewHolder(View itemView) {
            super(itemView);
            videoPlayer = (SmallVideoPlayer) itemView.findViewById(R.id.video_player);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            like = (TextView) itemView.findViewById(R.id.tv_like);
            follow = (TextView) itemView.findViewById(R.id.tv_follow);
            share = (TextView) itemView.findViewById(R.id.tv_share);
            close = (TextView) itemView.findViewById(R.id.tv_close);
        }
    }

    public interface OnVideoActionListener {
        void onLike(int position, SmallVideoEntity smallVideoEntity);

        void onFollow(int position, SmallVideoEntity smallVideoEntity);

        void onShare(int position, SmallVideoEntity smallVideoEntity);
    }

    public interface OnCloseListener {
        void onClose();
    }
}

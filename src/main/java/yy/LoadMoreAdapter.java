/*
 * Wraps another RecyclerView adapter and adds one footer row after its items. The inner adapter
 * creates and binds its own rows. The footer shows a loading or no-more text. Binding the footer
 * asks the listener for more unless noMore is set, and tapping it asks for a retry. The caller
 * ends each load with loadComplete or showNoMore, and both rebind only the footer.
 */
package yy;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.video.yy.R;

/**
 * Wraps an adapter with a footer row: reaching the footer asks for more, and the footer shows
 * whether more may come.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // The footer's view type. The inner adapter must not use -1 itself, or its rows would be given
    // footer holders.
    private static final int TYPE_FOOTER = -1;
    private final Context context;
    private final RecyclerView.Adapter inner;
    private OnLoadListener onLoadListener;
    private boolean noMore;

    public LoadMoreAdapter(Context context, RecyclerView.Adapter inner) {
        this.context = context;
        this.inner = inner;
        // Only a full change of the inner data is passed on, and it becomes a full redraw of this
        // adapter.
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // This is one more than the inner count. With 0 inner items the list still holds the
        // footer, at position 0.
        return inner.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == inner.getItemCount() ? TYPE_FOOTER : inner.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new FooterViewHolder(LayoutInflater.from(context).inflate(R.layout.item_load_more, parent, false));
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof FooterViewHolder)) {
            inner.onBindViewHolder(holder, position);
            return;
        }
        ((FooterViewHolder) holder).text.setText(noMore ? R.string.no_more : R.string.loading);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onLoadListener != null) {
                    onLoadListener.onRetry();
                }
            }
        });
        // A request goes out on every footer bind while noMore is false, so a footer bound twice
        // asks twice.
        if (!noMore && onLoadListener != null) {
            // not while the list is laid out: the listener may change the footer
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    onLoadListener.onLoadMore();
                }
            });
        }
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.onLoadListener = listener;
    }

    public void showNoMore() {
        noMore = true;
        // The footer sits at the inner count, so only that row is rebound. For example, after ten
        // videos the footer is at position 10.
        notifyItemChanged(inner.getItemCount());
    }

    /** A load finished: more may come again. */
    public void loadComplete() {
        noMore = false;
        notifyItemChanged(inner.getItemCount());
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        FooterViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView;
        }
    }

    public interface OnLoadListener {
        void onRetry();

        void onLoadMore();
    }
}

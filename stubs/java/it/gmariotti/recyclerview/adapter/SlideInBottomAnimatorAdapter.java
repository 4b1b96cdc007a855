package it.gmariotti.recyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for RecyclerViewItemAnimators' SlideInBottomAnimatorAdapter: no package registry serves
 * that library. Written from its callers (Tab1Recommend, Tab2Recycler: the constructor,
 * getViewAnimator().setInitialDelayMillis(int), and use as a RecyclerView adapter).
 *
 * Wraps an adapter and forwards everything to it; the wrapped adapter's notify* calls reach the
 * RecyclerView through this wrapper. Each row slides in from the bottom the first time it is bound;
 * the rows of the first layout start after the initial delay.
 */
public class SlideInBottomAnimatorAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    private static final long DURATION_MILLIS = 300;
    private static final long STEP_MILLIS = 50;

    private final RecyclerView.Adapter<T> mAdapter;
    private final RecyclerView mRecyclerView;
    private final ViewAnimator mViewAnimator = new ViewAnimator();
    private int mLastAnimatedPosition = -1;
    private boolean mFirstLayout = true;
    private int mFirstLayoutCount;

    public SlideInBottomAnimatorAdapter(RecyclerView.Adapter<T> adapter, RecyclerView recyclerView) {
        mAdapter = adapter;
        mRecyclerView = recyclerView;
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                for (int i = 0; i < itemCount; i++) {
                    notifyItemMoved(fromPosition + i, toPosition + i);
                }
            }
        });
    }

    public ViewAnimator getViewAnimator() {
        return mViewAnimator;
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        mAdapter.onBindViewHolder(holder, position);
        View view = holder.itemView;
        view.animate().cancel();
        view.setTranslationY(0);
        if (position > mLastAnimatedPosition) {
            mLastAnimatedPosition = position;
            long delay = 0;
            if (mFirstLayout) {
                if (mFirstLayoutCount == 0) {
                    // The first layout ends with the current frame: rows bound later are not part
                    // of it.
                    mRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            mFirstLayout = false;
                        }
                    });
                }
                delay = mViewAnimator.initialDelayMillis + mFirstLayoutCount * STEP_MILLIS;
                mFirstLayoutCount++;
            }
            int height = mRecyclerView.getHeight() > 0 ? mRecyclerView.getHeight() : 400;
            view.setTranslationY(height);
            view.animate().translationY(0).setStartDelay(delay).setDuration(DURATION_MILLIS).start();
        }
    }

    @Override
    public int getItemCount() {
        return mAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    @Override
    public void onViewRecycled(T holder) {
        holder.itemView.animate().cancel();
        holder.itemView.setTranslationY(0);
        mAdapter.onViewRecycled(holder);
    }

    /** Holds the delay before the rows of the first layout start sliding in. */
    public static class ViewAnimator {
        private long initialDelayMillis;

        public void setInitialDelayMillis(int delayMillis) {
            initialDelayMillis = delayMillis;
        }
    }
}

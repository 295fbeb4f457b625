/*
 * Puts one shared click listener on every row view of a RecyclerView as the row is attached, and
 * turns a tap into that row's adapter position for the caller's listener. addTo returns the
 * instance already stored in the view's tag, so calling it again does not register a second attach
 * listener. The listener can be set or replaced at any time, and taps before it is set are
 * ignored.
 */
package com.lanravel.voxwebmusic;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row taps for a RecyclerView: each row that is attached gets a click listener that reports the
 * row's adapter position. One instance per RecyclerView, kept in its tag.
 */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;

    /**
     * One listener object serves all rows. It looks up the holder from the tapped view at click
     * time, so a recycled row reports its current position.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(v);
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an adapter change
                // is still pending, and that value is passed through unchanged.
                mOnItemClickListener.onItemClicked(mRecyclerView, holder.getAdapterPosition(), v);
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // The tag is stored first so that addTo finds this instance on later calls.
        mRecyclerView.setTag(R.id.item_click_support, this);
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(mOnClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support == null) {
            support = new ItemClickSupport(view);
        }
        return support;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }
}

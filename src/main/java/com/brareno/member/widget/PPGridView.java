/*
 * Grid that keeps itself as the only scroll listener registered with the framework and passes each
 * scroll event first to an image-loader pause listener, then to whatever listener a caller set.
 * The pause listener is built with pause-on-scroll off and pause-on-fling on, so image loading
 * stops only during flings.
 */
package com.brareno.member.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.brareno.base.util.PPImageUtil;

public class PPGridView extends GridView implements AbsListView.OnScrollListener {

	private AbsListView.OnScrollListener onScrollListener;
	private PauseOnScrollListener pauseOnScrollListener;

	public PPGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
		pauseOnScrollListener = new PauseOnScrollListener(PPImageUtil.getImageLoader(), false, true);
		super.setOnScrollListener(this);
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		// Stores the caller's listener instead of replacing this view's own registration, so image
		// pausing keeps working; a null listener simply stops the forwarding.
		onScrollListener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		pauseOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (onScrollListener != null) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		pauseOnScrollListener.onScrollStateChanged(view, scrollState);
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}
}

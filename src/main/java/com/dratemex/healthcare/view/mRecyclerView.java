/*
 * A RecyclerView that swaps itself with an empty view according to the adapter's item count. A
 * data observer moves with the adapter on each setAdapter call. setAdapter, setEmptyView and the
 * observer callbacks all run the same check, so the adapter and the empty view can be set in
 * either order.
 */
package com.dratemex.healthcare.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带空视图的 RecyclerView：适配器没有数据时显示 emptyView，有数据时显示列表
 */
public class mRecyclerView extends RecyclerView {
	private View emptyView;

	/**
	 * Only the changes that can alter the count are watched; item updates and moves keep the count
	 * as it was.
	 */
	private final AdapterDataObserver observer = new AdapterDataObserver() {
		@Override
		public void onChanged() {
			checkIfEmpty();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			checkIfEmpty();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			checkIfEmpty();
		}
	};

	public mRecyclerView(Context context) {
		super(context);
	}

	public mRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public mRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// The old adapter is unhooked first, so its later changes cannot toggle these views.
		Adapter oldAdapter = getAdapter();
		if (oldAdapter != null) {
			oldAdapter.unregisterAdapterDataObserver(observer);
		}
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerAdapterDataObserver(observer);
		}
		checkIfEmpty();
	}

	public void setEmptyView(View emptyView) {
		this.emptyView = emptyView;
		checkIfEmpty();
	}

	private void checkIfEmpty() {
		// Nothing happens until both an empty view and an adapter are present; from then on
		// exactly one of the two is visible and the other is GONE.
		if (emptyView != null && getAdapter() != null) {
			boolean empty = getAdapter().getItemCount() == 0;
			emptyView.setVisibility(empty ? VISIBLE : GONE);
			setVisibility(empty ? GONE : VISIBLE);
		}
	}
}

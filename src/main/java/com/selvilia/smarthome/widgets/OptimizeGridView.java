/*
 * Keeps the adapter's list a whole number of rows. It strips old filler items and appends new ones
 * taken from getNullItem. It refills when an OptimizeGridAdapter is set, when that adapter reports
 * a change, and after a measure that yields a new column count. The list stays with the adapter;
 * the grid only replaces it through setItems.
 */
package com.selvilia.smarthome.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 网格：用适配器的空项补满最后一行，使网格总是整行显示。列数在测量后才知道，所以测量后和数据变化时都重新补。
 */
public class OptimizeGridView extends GridView {

	public interface OptimizeGridAdapter {
		Object getNullItem();

		List getItems();

		void setItems(List items);

		boolean isNullItem(Object item);
	}

	/**
	 * Column count at the last fill, so onMeasure posts no refill when it is unchanged.
	 */
	private int filledColumns;
	/**
	 * Set while setItems runs, so a change notice raised by that call returns at once instead of
	 * filling again.
	 */
	private boolean filling;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillLastRow();
		}
	};

	private final Runnable fill = new Runnable() {
		@Override
		public void run() {
			fillLastRow();
		}
	};

	public OptimizeGridView(Context context) {
		super(context);
	}

	public OptimizeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (getAdapter() instanceof OptimizeGridAdapter) {
			// Stops listening to the old adapter, so its later changes no longer refill this grid.
			getAdapter().unregisterDataSetObserver(observer);
		}
		super.setAdapter(adapter);
		if (adapter instanceof OptimizeGridAdapter) {
			adapter.registerDataSetObserver(observer);
			fillLastRow();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 列数变了就在测量之后补（测量中不改数据）
		if (getNumColumns() > 0 && getNumColumns() != filledColumns) {
			post(fill);
		}
	}

	/** 去掉旧的空项，再补到列数的整倍数 */
	private void fillLastRow() {
		int columns = getNumColumns();
		if (filling || columns <= 0 || !(getAdapter() instanceof OptimizeGridAdapter)) {
			return;
		}
		OptimizeGridAdapter adapter = (OptimizeGridAdapter) getAdapter();
		List items = adapter.getItems();
		List filled = new ArrayList();
		for (Object item : items) {
			if (!adapter.isNullItem(item)) {
				filled.add(item);
			}
		}
		// Example: seven real items in three columns gain two fillers and make nine; at four
		// columns the same seven gain one and make eight.
		while (filled.size() % columns != 0) {
			filled.add(adapter.getNullItem());
		}
		filledColumns = columns;
		// Only sizes are compared, so a list that already has the right length is left as it is.
		if (filled.size() == items.size()) {
			return;
		}
		filling = true;
		try {
			adapter.setItems(filled);
		} finally {
			filling = false;
		}
	}
}

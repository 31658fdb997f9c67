/*
 * Vertical LinearLayout that shows an adapter's rows as plain children, so it is as tall as all
 * the rows together. Rows are rebuilt only through setAdapter or notifyChange, because no data set
 * observer is registered with the adapter. Clicks on a row go to an optional
 * MyOnItemClickListener.
 */
package cn.LormeRia.PetHelper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 放在ScrollView里的“列表”：竖直的LinearLayout，适配器的每一行作为一个子控件加进来。
 * 数据变化后调用 notifyChange() 按适配器重新生成所有行。
 */
public class MyListViewForScrollView extends LinearLayout {

	private BaseAdapter adapter;
	private MyOnItemClickListener onItemClickListener;

	public MyListViewForScrollView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	public MyListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		notifyChange();
	}

	/**
	 * 按适配器重新生成所有行
	 */
	public void notifyChange() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// No convert view is passed, so every rebuild inflates each row again.
			final View view = adapter.getView(i, null, this);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so it can be set before or after the
					// rows are built.
					if (onItemClickListener != null) {
						// The position and view are captured per row, but the item is fetched from
						// the adapter when the row is clicked.
						onItemClickListener.onItemClick(MyListViewForScrollView.this,
								view, position, adapter.getItem(position));
					}
				}
			});
			addView(view);
		}
	}

	public void setOnItemClickListener(MyOnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public interface MyOnItemClickListener {
		void onItemClick(ViewGroup parent, View view, int position, Object item);
	}
}

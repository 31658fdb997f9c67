/*
 * ListView whose measured height covers all of its rows instead of scrolling them.
 */
package cn.LormeRia.PetHelper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 显示全部行的ListView（放在ScrollView或对话框里用）
 */
public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不受限制，测量出所有行的总高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// ListView sums all row heights when measured under AT_MOST. Integer.MAX_VALUE >> 2 fits
		// in the 30-bit size field of a MeasureSpec, whose top two bits hold the mode.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}

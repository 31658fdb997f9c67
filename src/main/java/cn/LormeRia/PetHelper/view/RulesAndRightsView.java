/*
 * Shows the usage agreement screen as a vertical stack: an OtherTitleBarView with a back icon
 * above a WebView that loads a bundled HTML asset. Heights come from layout weights read from
 * integer resources. Any tap on the title bar, whichever child it hits, reaches the listener set
 * here as a single argument-free onClick.
 */
package cn.LormeRia.PetHelper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.LormeRia.PetHelper.R;

/**
 * 使用协议界面
 */
public class RulesAndRightsView extends LinearLayout {
	
	private mOnClickListener mListener = null;
	
	public RulesAndRightsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(LinearLayout.VERTICAL);
		
		int TOP_SCALE = getResources().getInteger(R.integer.TOP_SCALE);
		int MID_SCALE = getResources().getInteger(R.integer.CENTER_SCALE);
		int BOT_SCALE = getResources().getInteger(R.integer.BOTTOM_SCALE);
		
		/** 新建头部器件 */
		OtherTitleBarView titleBar = new OtherTitleBarView(context, null);
		titleBar.setTitleText("1158协议");
		// Height 0 with a weight lets the LinearLayout split its height by the TOP_SCALE resource
		// value.
		titleBar.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, TOP_SCALE));
		titleBar.setFirstPic(R.drawable.back);
		titleBar.mSetOnClickListener(new OtherTitleBarView.mOnBackPressListener() {
			
			@Override
			public void onClick(int i) {
				if(mListener != null)
					mListener.onClick();
			}
		});
		

		this.addView(titleBar);
		
		WebView web = new WebView(context);
		// The page takes the middle and bottom weights combined, so it fills all the space below
		// the bar.
		web.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, MID_SCALE+BOT_SCALE));
		web.loadUrl("file:///android_asset/ShiyongXieyi.html");
		this.addView(web);
		
	}
	
	public interface mOnClickListener {
		public void onClick();
	}
	
	public void mSetOnClickListener(mOnClickListener listener) {
		mListener = listener;
	}
	
}

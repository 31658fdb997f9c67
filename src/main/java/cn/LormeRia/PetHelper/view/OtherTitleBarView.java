/*
 * Builds a title bar in code: a transparent image button pinned to the left edge and vertically
 * centred, plus a centred white title text. Both children forward taps to the one listener held in
 * mListener. The left button passes 0 and the title passes 2, so a handler can tell them apart by
 * that int. Callers set the title and left icon after construction, and taps before
 * mSetOnClickListener is called are ignored.
 */
package cn.LormeRia.PetHelper.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.utils.Tools;

/**
 * 其他界面 的 标题栏
 * 采用相对布局进行填充
 * 			左边一个Image  和一个  text
 */
public class OtherTitleBarView extends RelativeLayout {

	private ImageButton imgBtnBack;
	private TextView txtvPosition;
	private ImageButton imgbtnOk;
	/**
	 * Single receiver for taps on both children; it stays null until mSetOnClickListener is
	 * called.
	 */
	private mOnBackPressListener mListener;
		
	public OtherTitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
//		重写标题栏的背景颜色
		this.setBackgroundColor( getResources().getColor(R.color.other_title_bar) );
		
		int bia ;
//标题栏左边的图标
		imgBtnBack = new ImageButton(context);
		// Used as both the width and height of the left button, and reused below to derive its
		// left padding.
		bia = Tools.dp2px(getContext(), 24.0F);
		LayoutParams layImgbtnBack = new LayoutParams(bia,bia);
		layImgbtnBack.addRule(ALIGN_PARENT_LEFT);
		layImgbtnBack.addRule(CENTER_VERTICAL);
		imgBtnBack.setLayoutParams(layImgbtnBack);
//设置其他界面这两个标题上图片的图片为透明然后加上pad如下 
		imgBtnBack.setBackgroundColor(getResources().getColor(R.color.tou_ming));
		// Half the button size becomes left padding, which pushes the icon in from the bar's edge;
		// with bia = 48 px the inset is 24 px.
		imgBtnBack.setPadding(bia/2, 0, 0, 0);
		this.addView(imgBtnBack);
		imgBtnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener!=null){
					mListener.onClick(0);
				}
			}
		});

//标题栏中间的标题
		txtvPosition = new TextView(context);
		// MATCH_PARENT height with Gravity.CENTER keeps the text vertically centred across the
		// whole bar, while WRAP_CONTENT width with CENTER_IN_PARENT centres it horizontally.
		LayoutParams layTxtvPosition = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		layTxtvPosition.addRule(RelativeLayout.CENTER_IN_PARENT);
		txtvPosition.setLayoutParams(layTxtvPosition);
		
		txtvPosition.setTextSize(getResources().getInteger(R.integer.TEXT_LARGE));
		txtvPosition.setGravity(Gravity.CENTER);
		txtvPosition.setTextColor(Color.WHITE);

		txtvPosition.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mListener!=null){
					mListener.onClick(2);
				}
			}

		});
		this.addView(txtvPosition);
	}


	public void setTitleText(String s){
		txtvPosition.setText(s);
	}

	/*** 右边的图标 */
	public void setSecondPic(int id){
		imgbtnOk.setImageDrawable( this.getResources().getDrawable(id) );
	}

	/*** 左边的图标 */
	public void setFirstPic(int id){
		imgBtnBack.setImageDrawable( this.getResources().getDrawable(id) );
	}
	/**
	 * Callback for title bar taps, where i is 0 for the left button and 2 for the title text.
	 */
	public interface mOnBackPressListener{
		void onClick(int i);
	}
	
	/**
	 * Replaces any earlier listener, and passing null stops taps from being forwarded.
	 */
	public void mSetOnClickListener (mOnBackPressListener listener){
		mListener=listener;
	}
}

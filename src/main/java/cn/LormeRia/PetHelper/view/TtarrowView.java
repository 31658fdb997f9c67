/*
 * Inflates a settings row from view_ttarrow and fills its name, tip, divider and arrow from the
 * TTAView styleable attributes given in XML. Setters let code change the name and tip later or
 * read the tip back. The constructor must run getWidget before getAttrs, because getAttrs writes
 * into the views that getWidget looks up.
 */
package cn.LormeRia.PetHelper.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;

/**
 * 
 * 带名称、提示、分隔线和箭头的设置项组件
 *
 */
public class TtarrowView extends RelativeLayout {
	
	private TextView txtvName;
	private TextView txtvTip;
	
	private View viewDivier;
	private ImageView imgvArrow;

	public TtarrowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_ttarrow, this, true);
		this.setBackgroundColor( getResources().getColor(R.color.white) );
		
		getWidget();
		getAttrs(context, attrs);
	}

	private void getWidget() {
		txtvName = (TextView) findViewById(R.id.txtv_ttv_name);
		txtvTip = (TextView) findViewById(R.id.txtv_ttv_tip);
		viewDivier = (View) findViewById(R.id.view_ttv_divier);
		imgvArrow = (ImageView) findViewById(R.id.imgv_ttv_arrow);
	}
	
	private void getAttrs(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TTAView);
		
		// 属性下标：0 名称，1 提示，2 是否显示分隔线，3 是否显示箭头
		String name = a.getString(0);
		String tip = a.getString(1);
		// The divider and the arrow are both shown when their attribute is absent.
		boolean showDivier = a.getBoolean(2, true);
		boolean showArrow = a.getBoolean(3, true);
		
		// All values are read into locals before recycle, because the TypedArray must not be used
		// after it is recycled.
		a.recycle();
		
		txtvName.setText(name);
		txtvTip.setText(tip);
		
		// A hidden divider is GONE and takes no space, whereas a hidden arrow below is INVISIBLE
		// and keeps its space in the layout.
		if(showDivier)
			viewDivier.setVisibility(View.VISIBLE);
		else
			viewDivier.setVisibility(View.GONE);
		
		if(showArrow)
			imgvArrow.setVisibility(View.VISIBLE);
		else
			imgvArrow.setVisibility(View.INVISIBLE);
	}
	
	public String mGetTip() {
		// Returns whatever tip is currently shown, including one set from XML.
		return txtvTip.getText().toString();
	}

	public void mSetName(String name) {
		txtvName.setText(name);
	}

	@SuppressLint("ResourceAsColor")
	public void mSetColor() {
		// Changes only the tip's colour; the name keeps its own.
		txtvTip.setTextColor(getResources().getColor(R.color.selector_black_grey));
	}
	
	public void mSetTip(String tip) {
		txtvTip.setText(tip);
	}
	
	/**隐藏箭头**/
	public void visible(){
		// Clears the arrow's image but leaves the ImageView visible, so it still occupies its
		// space, unlike the INVISIBLE path in getAttrs.
		imgvArrow.setImageBitmap(null);
	}
}

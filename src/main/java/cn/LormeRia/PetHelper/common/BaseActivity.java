/*
 * Base class for the screens. onCreate registers each activity with the application object and
 * onDestroy unregisters it, so subclasses that override either must call through. initActivity
 * builds a vertical root with an inflated title bar above the content and wires the bar's left
 * image to back navigation.
 */
package cn.LormeRia.PetHelper.common;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;

/**
 * 所有页面的基类：记录应用实例，登记/注销页面，提供标题栏页面的搭建
 * */
public class BaseActivity extends FragmentActivity
{
	protected BaseApplication app;
	protected String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		app = (BaseApplication) getApplication();
		app.addActivity(this);
	}

	/**
	 * 标题栏(barLayoutRes，背景色barColorRes，标题title)在上，页面内容(contentLayoutRes)在下
	 * */
	public void initActivity(String title, int barColorRes, int barLayoutRes, int contentLayoutRes)
	{
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		View bar = getLayoutInflater().inflate(barLayoutRes, root, false);
		bar.setBackgroundResource(barColorRes);
		root.addView(bar);
		View content = getLayoutInflater().inflate(contentLayoutRes, root, false);
		// A height of 0 with weight 1 lets the content take all the height the bar leaves.
		root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		this.title = title;
		((TextView) findViewById(R.id.bar_title)).setText(title);
		// Both bar_title and bar_left_img must be in barLayoutRes, or these lookups return null
		// and the calls throw.
		findViewById(R.id.bar_left_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	public void finishActivity()
	{
		finish();
		// Runs right after finish so that the closing screen uses the zoom animations instead of
		// the default transition.
		overridePendingTransition(R.anim.zoom_outer_in, R.anim.zoom_inner_out);
	}

	@Override
	protected void onDestroy()
	{
		// Unregisters before super.onDestroy, pairing with addActivity in onCreate.
		app.removeActivity(this);
		super.onDestroy();
	}
}

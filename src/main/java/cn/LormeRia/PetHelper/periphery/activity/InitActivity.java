/*
 * Shows a screen whose title and body text come from the intent, with a centered loading dialog
 * for two seconds before the text is revealed. init fills the text, shows the dialog through
 * turnAround, and posts runnable with a 2000 ms delay. runnable then closes the dialog and makes
 * the text view visible. onDestroy removes the pending runnable and closes a dialog that is still
 * showing, so neither outlives the activity.
 */
package cn.LormeRia.PetHelper.periphery.activity;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.utils.Tools;

public class InitActivity extends BaseActivity{
	private String title;
	private String content;
	private TextView init_data;
	private Dialog xprogressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		initActivity(title, R.color.green_blue, R.layout.common_bar_title, R.layout.periphery_init);
        init();
	}
	private void init(){
    	init_data=(TextView)findViewById(R.id.init_data);
    	init_data.setText(content);
    	turnAround();
    	// The dialog must exist before this post, because runnable dismisses xprogressDialog
    	// without a null check.
    	handler.postDelayed(runnable, 2000);
	}

	private void turnAround(){
    	final View v = LayoutInflater.from(this).inflate(R.layout.view_progress_dialog, null);
		final ImageView loadingImage = (ImageView) v.findViewById(R.id.loading);
		final AnimationDrawable loadingAnimation = (AnimationDrawable) loadingImage
				.getBackground();
		loadingAnimation.start();
		xprogressDialog = new Dialog(this, R.style.dialog);
		xprogressDialog.setContentView(v);
		// Because the dialog is cancelable, back can close it early, but the text still appears
		// only when runnable runs.
		xprogressDialog.setCancelable(true);
		final Window window = xprogressDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		int width = Tools.dp2px(this, 100);
		// The window is a 100 dp square, converted to pixels for the screen density.
		window.setLayout(width, width);
		xprogressDialog.show();
	}
	
	/**
	 * This is created while the activity is constructed on the main thread, so runnable runs on
	 * the UI thread and can touch views.
	 */
	Handler handler=new Handler();
	
	Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			xprogressDialog.dismiss();
			init_data.setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(runnable);
		if (xprogressDialog != null && xprogressDialog.isShowing()) {
			xprogressDialog.dismiss();
		}
		super.onDestroy();
	}
}

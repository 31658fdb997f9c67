/*
 * A cancelable loading dialog. The constructor inflates a layout, starts the frame animation held
 * in the loading image's background, and keeps the message view so that mSetMsg can change the
 * text afterwards.
 */
package cn.LormeRia.PetHelper.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;

/**
 * <h1>progress bar dialog</h1>
 */
public class ProgressDialog extends Dialog {
	private TextView txtvMessage;

	public ProgressDialog(Context context) {
		super(context);

		setContentView(R.layout.view_progress_dialog);

		/**
		 * <h1>The BACK key cancels the dialog</h1>
		 */
		setCancelable(true);

		// start the loading animation
		ImageView loadingImage = (ImageView) findViewById(R.id.loading);
		// The image's background must be an AnimationDrawable in the layout, or this cast throws.
		AnimationDrawable loadingAnimation = (AnimationDrawable) loadingImage
				.getBackground();
		loadingAnimation.start();

		this.txtvMessage = (TextView) findViewById(R.id.txtv_progress_dialog_msg);
	}

	/**
	 * Returns the dialog itself, so the message can be set and show() called in one chain.
	 */
	public ProgressDialog mSetMsg(String msg) {
		this.txtvMessage.setText(msg);

		return this;
	}
}

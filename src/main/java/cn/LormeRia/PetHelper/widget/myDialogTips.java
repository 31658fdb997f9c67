/*
 * Wraps an Android Dialog built from the view_dialog_delete layout and reports button presses to a
 * callback. The constructor that takes cancel and sure texts makes a two-button dialog that cannot
 * be cancelled and is five sixths of the screen wide. The constructor that takes only a cancel
 * text hides the sure button and spans the full width. Callers register a
 * myDialogTipsOnClickListener, fill in text with setContent or switch to an input field with
 * myEdit, and then call myShow; myDismiss closes the dialog, often from inside the callback.
 */
package cn.LormeRia.PetHelper.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.utils.DisplayUtils;

public class myDialogTips extends View {
	private Context context;
	public TextView dialog_title;
	private View view;
	public TextView dialog_delete_cancel;
	public TextView dialog_delete_sure;
	private int DIALOG_WIDTH;
	private View dialog_delete_view;
	private TextView dialog_delete_content;
	private Dialog dialog;
	private EditText dialog_edit;
	private LinearLayout dialog_line;
	/**
	 * Receives 0 for the cancel button and 1 for the sure button. The click handlers call it
	 * without a null check, so it is expected to be set before myShow.
	 */
	myDialogTipsOnClickListener mListener = null;

	public myDialogTips(Context context) {
		super(context);
	}

	public myDialogTips(Context context, String cancel, String sure) {
		super(context);
		this.context = context;
		// The multiplication happens before the integer division, so a 1080 px wide screen gives
		// 1080 * 5 / 6 = 900 px, and the window width is set from this value below.
		DIALOG_WIDTH = DisplayUtils.getScreenWidth(context) * 5 / 6;

		view = LayoutInflater.from(context).inflate(R.layout.view_dialog_delete,
				null);

		dialog_line = (LinearLayout) view.findViewById(R.id.dialog_line);
		dialog_title = (TextView) view.findViewById(R.id.dialog_title);
		dialog_edit = (EditText) view.findViewById(R.id.dialog_edit);
		dialog_delete_content = (TextView) view
				.findViewById(R.id.dialog_delete_content);
		dialog_delete_cancel = (TextView) view
				.findViewById(R.id.dialog_delete_cancel);
		dialog_delete_sure = (TextView) view
				.findViewById(R.id.dialog_delete_sure);

		dialog_delete_cancel.setText(cancel);
		dialog_delete_sure.setText(sure);
		dialog_delete_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onClicked(0);
			}
		});
		dialog_delete_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onClicked(1);
			}
		});

		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(view);
		// The back key cannot close this dialog, so it stays up until myDismiss is called.
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		window.setLayout(DIALOG_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	}

	public myDialogTips(Context context, String cancel) {
		super(context);
		this.context = context;
		DIALOG_WIDTH = DisplayUtils.getScreenWidth(context) * 6 / 6;

		view = LayoutInflater.from(context).inflate(R.layout.view_dialog_delete,
				null);
		dialog_delete_content = (TextView) view
				.findViewById(R.id.dialog_delete_content);
		dialog_delete_cancel = (TextView) view
				.findViewById(R.id.dialog_delete_cancel);
		dialog_delete_sure = (TextView) view
				.findViewById(R.id.dialog_delete_sure);

		dialog_delete_cancel.setText(cancel);
		dialog_delete_sure.setVisibility(View.GONE);
		if (dialog_delete_view != null)
			dialog_delete_view.setVisibility(View.GONE);
		dialog_delete_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onClicked(0);
			}
		});

		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(view);
		// Unlike the two-button form, this dialog can be dismissed with the back key, and that
		// dismissal happens without any call to the listener.
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		window.setLayout(DIALOG_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	}

	public void setContent(String txt) {
		dialog_delete_content.setText(txt);
	}

	public void myShow() {
		dialog.show();
	}

	public void myDismiss() {
		dialog.dismiss();
	}

	public String getEdit() {
		return dialog_edit.getText().toString();
	}

	/**
	 * Shows the dialog_line input row in place of the message text, puts hint into the title and
	 * puts init into the field. This method and getEdit depend on views that only the two-button
	 * constructor looks up.
	 */
	public void myEdit(String hint, String init) {
		dialog_line.setVisibility(View.VISIBLE);
		dialog_delete_content.setVisibility(View.GONE);
		dialog_title.setText(hint);
		dialog_edit.setText(init);
	}

	public void myDialogTipsSetOnClickListener(myDialogTipsOnClickListener l) {
		mListener = l;
	}

	public interface myDialogTipsOnClickListener {
		public void onClicked(int i);
	}
}

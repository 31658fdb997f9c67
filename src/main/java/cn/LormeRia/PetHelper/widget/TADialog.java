/*
 * A non-cancelable two-button dialog built from the view_dialog layout. Each setter returns the
 * same instance, so the title, message, button labels and listener can be chained before showing
 * it. Either button clears the shared BaseApplication.isNetworkDialog flag and dismisses the
 * dialog. It then reports which button was pressed, as BTN_LEFT or BTN_RIGHT, to the listener if
 * one is set.
 */
package cn.LormeRia.PetHelper.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseApplication;

/**
 * dialog框
 */
public class TADialog extends Dialog {

	/**
	 * Button ids passed to mDialogOnClickListener.onClick, so callers can tell the left button (0)
	 * from the right button (1).
	 */
	public static final int BTN_LEFT = 0;
	public static final int BTN_RIGHT = 1;
	private TextView txtvTitle, txtvMessage;
	private Button btnLeft, btnRight;
	private mDialogOnClickListener mListener;
	
	/**
	 * @param context 上下文
	 * @param theme 样式
	 */
	public TADialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.view_dialog);
		// The back key cannot close the dialog, so the two buttons are the only way out and the
		// flag reset below always runs on close.
		setCancelable(false);
		txtvTitle = (TextView) findViewById(R.id.txtv_dialog_title);
		txtvMessage = (TextView) findViewById(R.id.txtv_dialog_message);
		btnLeft = (Button) findViewById(R.id.btn_dialog_btnleft);
		btnRight = (Button) findViewById(R.id.btn_dialog_btnright);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shared flag is reset before dismissing, so it is already 0 when the listener
				// runs.
				BaseApplication.isNetworkDialog = 0;
				dismiss();
				if (mListener != null) {
					mListener.onClick(BTN_LEFT);
				}
			}
		});
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseApplication.isNetworkDialog = 0;
				dismiss();
				if (mListener != null) {
					mListener.onClick(BTN_RIGHT);
				}
			}
		});
	}
	
	/**
	 * 设置对话框标题
	 * @param title 对话框标题
	 * @return TADialog
	 */
	public TADialog mSetTile(String title){
		txtvTitle.setText(title);
		return this;
	}
	
	/**
	 * 设置对话框对话内容
	 * @param msg 对话框内容
	 * @return TADialog
	 */
	public TADialog mSetMessage(String msg){
		txtvMessage.setText(msg);
		return this;
	}
	
	/**
	 * 设置对话框左边按钮文字内容
	 * @param text 左边按钮文字内容
	 * @return TADialog
	 */
	public TADialog mSetLeftButton(String text){
		btnLeft.setText(text);
		return this;
	}
	
	/**
	 * 设置对话框右边按钮文字内容
	 * @param text 右边按钮文字内容
	 * @return TADialog
	 */
	public TADialog mSetRightButton(String text){
		btnRight.setText(text);
		return this;
	}
	
	/**
	 * 设置对话框按钮监听器
	 * @param listener 监听器
	 * @return TADialog
	 */
	public TADialog mSetOnclickListener(mDialogOnClickListener listener){
		// May be null; the buttons still dismiss the dialog, they just report to no one.
		mListener = listener;
		return this;
	}
	
	public interface mDialogOnClickListener{
		void onClick(int id);
	}
	
}

/*
 * Shares its callback contract and dialog handling with XHttpClient, but its doInBackground
 * ignores its Object parameters and returns the "4040" no-network marker. So whenever the task
 * completes, onPostExecute dismisses the loading dialog, shows the no-network dialog and calls the
 * listener with (-1, null). Unlike XHttpClient, it does not consult
 * BaseApplication.isNetworkDialog, so the dialog appears on every run. Its JSON branch parses code
 * and codeMsg the same way XHttpClient does.
 */
package cn.LormeRia.PetHelper.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.widget.TADialog;

import org.json.JSONException;
import org.json.JSONObject;

public class XHttpClientWithPic extends AsyncTask<Object,Integer,String> {


	private Dialog xprogressDialog = null;		//等待对话框
	
	private Context mContext = null;
	
	private boolean mShowDialog = false;
	
	private mGetResultListener mListener;
	
	private String mMsg = "";
	
	private final String err_nonet = "4040";	//返回结果：网络不通
	
	/**服务器没有错误*/
	public final static int err_success = 0;

	/**服务器没有数据*/
	public final static int err_nodate = 9998;
	
	/**服务器数据错误*/
	public final static int err_erorrdate = 9999;
	
	/**
	 * 构造方法
	 * 
	 * @param context		调用者上下文
	 * @param showDialog	是否显示等待对话框
	 * @param msg			等待对话框msg
	 */
	public XHttpClientWithPic(Context context, boolean showDialog, String msg) {

		mContext = context;
		mShowDialog = showDialog;
		mMsg = msg;

	}

	@Override
	protected String doInBackground(Object... params) {
		
		// The result depends neither on params nor on isNetworkAvalible.
		return err_nonet;
	}

	@Override
	protected void onPreExecute() {
		// Shown before the background step as a centered 100 dp square; the user can cancel it
		// without affecting the task.
		if (mShowDialog) {
			
			View v = LayoutInflater.from(mContext).inflate(
					R.layout.view_progress_dialog, null);// 得到加载view
			ImageView loadingImage = (ImageView) v.findViewById(R.id.loading);
			// 加载动画
			AnimationDrawable loadingAnimation = (AnimationDrawable) loadingImage
					.getBackground();
			// 使用ImageView显示动画
			loadingAnimation.start();

			xprogressDialog=new Dialog(mContext,R.style.dialog);
			xprogressDialog.setContentView(v);
			xprogressDialog.setCancelable(true);
			
			Window window = xprogressDialog.getWindow();
			window.setGravity(Gravity.CENTER);
			
			int w = Tools.dp2px(mContext, 100f);
			window.setLayout(w, w);
			xprogressDialog.show();
			
		}

		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		
		if (xprogressDialog != null) {
			xprogressDialog.dismiss();
			xprogressDialog = null;
		}
		
		if (result != null) {
			
			if (result.equals(err_nonet)) {
					
					String msg = mContext.getResources().getString(R.string.xdialog_tip_without_net);
					
					showNetTipDialog(msg);
					
					returnError();
					
			} else {
					
				try {
					JSONObject jObj = new JSONObject(result);

					int code = jObj.getInt("code");
					String msg = jObj.getString("codeMsg");
					
					// Codes 0, 9998 and 9999 are quiet, and anything else toasts codeMsg; the
					// listener receives the code either way.
					if (code != err_success && 
							code != err_nodate &&
							code != err_erorrdate)
						
						showErrorTip(msg);

					if (mListener != null)
						mListener.mOnResult(code, jObj);
					
				} catch (JSONException e) {
					
					showErrorTip(mContext.getResources().getString(R.string.toast_unknown_error));
					returnError();
					e.printStackTrace();
				}

			}

		} else {

			showErrorTip(mContext.getResources().getString(R.string.toast_unknown_error));
			returnError();
		}
		
		super.onPostExecute(result);
	}
	
	/**
	 * 判断网络是否可用
	 * 
	 * @return
	 */
	private boolean isNetworkAvalible() {
		// Scans all networks and stops at the first one in the CONNECTED state; a null manager or
		// null info array gives false.
		boolean connected = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo[] net_info = connectivityManager.getAllNetworkInfo();
			if (net_info != null) {
				for (int i = 0; i < net_info.length; i++) {
					if (net_info[i].getState() == NetworkInfo.State.CONNECTED) {
						connected = true;
						break;
					}
				}
			}
		}
		return connected;
	}
	
	/**
	 * 显示无网络弹出框
	 * 
	 * @param msg
	 */
	private void showNetTipDialog(String msg){
		
		new TADialog(mContext, R.style.TADialog)
		.mSetMessage(msg)
		.mSetOnclickListener(new TADialog.mDialogOnClickListener() {
			
			@Override
			public void onClick(int btnPosition) {
				// Only the left button acts: it opens the system settings screen.
				if (btnPosition == TADialog.BTN_LEFT) {
					mContext.startActivity(new Intent(Settings.ACTION_SETTINGS));
				}
			}
		})
		.show();
	}
	
	/**
	 * 无网络或错误数据返回
	 */
	private void returnError(){
		
		if (mListener != null)
			mListener
			.mOnResult(-1, null);		//服务器无数据
		
	}
	
	/**
	 * 显示错误提示信息
	 * 
	 * @param msg
	 */
	private void showErrorTip(String msg) {
		// All '!' characters are stripped, e.g. "Upload failed!" is toasted as "Upload failed".
		if (msg.contains("!")) {
			msg = msg.replace("!", "");
		}
		
		HYToast.show(mContext, msg);
	}
	
	/**
	 * 返回请求数据结果接口
	 *
	 */
	public interface mGetResultListener {
		public void mOnResult(int code, JSONObject jObj);
	}
	
	/**
	 * 返回请求数据结果接口初始化
	 * 
	 * @param mListener
	 * @return
	 */
	public XHttpClientWithPic mSetOnGetResultListener(mGetResultListener mListener){
		// Returns this so the listener can be attached in the same expression that creates the
		// task.
		this.mListener = mListener;
		return this;
	}
}

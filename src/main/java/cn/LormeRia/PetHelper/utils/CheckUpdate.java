/*
 * Asks the server for version records, compares the last record's versioncode with the installed
 * versionCode, stores the verdict in code and reports it through mOnUpdateFinishListener. The
 * verdict is FALIUR, NO_UPDATE, UPDATE or FORCE_UPDATE. creatDialog reads that same code, so it
 * must run after the finish callback; before any check, code is still -1 and the error text is
 * shown. Confirming an update opens DownLoadUrl through an implicit VIEW intent, and confirming
 * the error clears user info and logs out. Every dialog click is also passed to
 * mOnClickDialogListener.
 */
package cn.LormeRia.PetHelper.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseApplication;
import cn.LormeRia.PetHelper.widget.myDialogTips;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查更新
 * 
 * */
public class CheckUpdate {
	private Context mContext;//上下文
	/**
	 * Static so the static downloadApk can read it; it is shared by all CheckUpdate instances and
	 * holds whatever the latest response set.
	 */
	private static String DownLoadUrl = "";//下载地址
	private int newVersionCode = 0;//最新版本号
	private String newVersionName = "";//最新版本名称
	private String intro = "";//更新说明
	/**
	 * Only the value 1 counts: any other server value, such as 0 or 2, leads to UPDATE rather than
	 * FORCE_UPDATE.
	 */
	private int forceUpdate = 1;//是否强制更新（0=否，1=是）
	private String packageName = "";//程序包名
	
	/**
	 * Starts at -1 (FALIUR) and is only overwritten once both the JSON parse and the package
	 * lookup succeed; those two failures report FALIUR to the listener without changing it.
	 */
	private int code = -1;
	
	private mOnUpdateFinishListener mFinishListener;
	private mOnClickDialogListener mOnClickListener;
	public CheckUpdate(Context context){
		mContext = context;
	}
	
	
	/**
	 * 检查更新完毕 的回调接口
	 */
	public interface mOnUpdateFinishListener{
		/**
		 * 更新完毕的回调函数
		 * @param code : 更新类型
		 * 		FALIUR 程序内部错误，检查更新失败
		 * 		NO_UPDATE 程序已是最新版本
		 * 		UPDATE 可以升级，但不必须
		 * 		FORCE_UPDATE 需要强制更新
		 * */
		void mOnFinish(int code);
	}
	
	/**
	 * 弹出对话框按钮点击事件的回调接口
	 * */
	public interface mOnClickDialogListener{
		/**
		 * 对话框点击回调
		 * @param code : 更新类型
		 * 	NO_UPDATE 程序已是最新版本
		 *  UPDATE 可以升级，但不必须
		 *  FORCE_UPDATE 需要强制更新
		 * @param choice : 选择按钮
		 * 	zero = 取消, 1 = 确定
		 * */
		void onClick(int code,int choice);
	}
	
	/**
	 * 更新类型
	 * 		FALIUR = -1;// 程序内部错误，检查更新失败
	 * 		NO_UPDATE = 0;// 程序已是最新版本
	 * 		UPDATE = 1;// 可以升级，但不必须
	 * 		FORCE_UPDATE = 2;// 需要强制更新
	 * */
	public final int FALIUR = -1;// 程序内部错误，检查更新失败
	public final int NO_UPDATE = 0;// 程序已是最新版本
	public final int UPDATE = 1;// 可以升级，但不必须
	public final int FORCE_UPDATE = 2;// 需要强制更新
	
	/**
	 * 弹出对话框
	 * 当code=0时弹出对话框——当前已是最新版本
	 * 当code=1时弹出对话框——更新指引
	 * 当code=2时弹出对话框——强制更新
	 * 当code=-1时弹出对话框——更新指引——出错
	 * */
	public void creatDialog(){
		
		/**
		 * 输出Dialog上的文字
		 * */
		String show = "";
		// Any other value leaves show empty; the cases listed cover every value checkUpdate
		// assigns.
		switch (code) {
		case FALIUR:
			show = "“主人!\n检查更新出错，我要退出了……”";
			break;
		case NO_UPDATE:
			show = "“主人!\n当前已是最新版本，无需更新……”";
			break;
		case UPDATE://有最新版本
			show = newVersionName+"更新"+"，更新如下：\n"+intro+"\n点击确认更新.";
			break;
		case FORCE_UPDATE://强制更新
			show = newVersionName+"重要更新"+"，更新如下：\n"+intro+"\n点击确认更新.";
			break;
		default:
			break;
		}
		
		// Button labels come from string resources; a click value of 1 is handled below as the
		// confirm choice.
		final myDialogTips dialog = new myDialogTips(mContext, mContext.getResources().getString(R.string.dialog_cancel), mContext.getResources().getString(R.string.dialog_sure));
		dialog.setContent(show);
		dialog.myShow();
		dialog.myDialogTipsSetOnClickListener(new myDialogTips.myDialogTipsOnClickListener() {
			
			@Override
			public void onClicked(int which) {
				// Dismissed on every click, before any download or logout starts.
				dialog.myDismiss();
				if(which == 1){
					/**
					 * 下载
					 * */
					if(code == UPDATE || code == FORCE_UPDATE){
						down();
					}else if(code == FALIUR){
						/**
						 * 设置用户信息为空
						 * */
						SysCtrlUtils.setUserInfoNull();
						/**
						 * 退出程序
						 * */
						SysCtrlUtils.logout(mContext, false);
					}
				}
				// Runs for both buttons and every code, after the download or logout step.
				if(mOnClickListener != null){
					mOnClickListener.onClick(code, which);
				}
			}
		});
	}
	
	/**
	 * 发送请求检查是否有最新版本
	 * @param mShowDialog 是否弹出对话框
	 * @param exit 是否有更新直接退出
	 * */
	public void checkUpdate(boolean mShowDialog,boolean exit){
		
		/**
		 * 封装Json做请求参数
		 * */
		Map<String, Object> data_Update = new HashMap<String, Object>();
		// The request body is the map {"id":"1"} turned into a JSON object string.
		data_Update.put("id", "1");
		String json_data_Update = XJson.mapToJsonObject(data_Update);
		// Sent to the path given to execute below along with the JSON string; the reply arrives in
		// mOnResult, where errorCode 0 means success.
		XHttpClient job_Update = new XHttpClient(mContext, false, "");
		job_Update.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			
			@Override
			public void mOnResult(int errorCode, JSONObject result) {
				if(errorCode == 0){
					try {
						// Each entry overwrites the same fields, so the last element of lVerson
						// decides. On a fresh instance an empty array leaves newVersionCode at 0,
						// which any installed version equals or exceeds, giving NO_UPDATE.
						JSONArray mJSONArray = result.getJSONArray("lVerson");
						for (int i = 0; i < mJSONArray.length(); i++) {
							JSONObject childJSONObject =mJSONArray.getJSONObject(i);
							newVersionCode = childJSONObject.getInt("versioncode");
							newVersionName = childJSONObject.getString("version");
							DownLoadUrl = childJSONObject.getString("downloadurl");//下载地址
							intro = childJSONObject.getString("displaymessage");//更新说明
							forceUpdate = childJSONObject.getInt("forceupdate");//强制更新
							packageName = childJSONObject.getString("packagename");
						}
						
					}catch (JSONException e) {
						if(mFinishListener != null){
							mFinishListener.mOnFinish(FALIUR);
						}
						return;
					} 
					
					/**
					 * 获取版本号进行比对
					 * */
					
					int oldVersionCode = 0;
					try {
						PackageManager packageManager = mContext.getPackageManager();
						PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
						// The installed versionCode, looked up with this app's own package name.
						oldVersionCode = packInfo.versionCode;
					} catch (PackageManager.NameNotFoundException e1) {
						// 程序错误
						if(mFinishListener != null){
							mFinishListener.mOnFinish(FALIUR);
						}
						return;
					}
					
					// Example: installed 5 and server 7 with forceupdate 1 give FORCE_UPDATE, and
					// with forceupdate 0 give UPDATE; installed 7 and server 7 give NO_UPDATE.
					if(oldVersionCode >= newVersionCode){//如果当前版本大于或等于版本号则不升级
						code = NO_UPDATE;
					}else if(oldVersionCode < newVersionCode){//如果当前版本小于服务器版本号则升级操作
						if(forceUpdate == 1){
							//强制更新
							code = FORCE_UPDATE;
						}else{
							//不强制更新
							code = UPDATE;
						}
					}
					
					if(mFinishListener != null){
						mFinishListener.mOnFinish(code);
					}
					
				}else{
					// 联网错误
					if(mFinishListener != null){
						// A non-zero errorCode reports 0, the NO_UPDATE value, and leaves code
						// unchanged.
						mFinishListener.mOnFinish(0);
					}
				}
			}
		});
		job_Update.execute(new String[]{"/client/my/getVersonMes.do",json_data_Update});
		
	}
	
	/**
	 * 下载
	 * */
	private void down(){
		((BaseApplication)mContext.getApplicationContext()).update("isFirst", 1);
		downloadApk(mContext);
	}
	
	/**
	 * 下载apk
	 * 跳转到浏览器进行下载
	 * */
	private static void downloadApk(Context context){
		// A generic VIEW intent on the URL, so whichever app handles the link performs the
		// download.
		context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(DownLoadUrl)));
	}
	
	
	
	/**
	 * Both listeners are optional; every callback site checks for null, so leaving one unset just
	 * skips that notification.
	 */
	public void mSetOnUpdateFinishListener(mOnUpdateFinishListener listener){
		this.mFinishListener = listener;
	}
	
	public void mSetOnClickDialogListener(mOnClickDialogListener listener){
		this.mOnClickListener = listener;
	}
	
}

/*
 * Runs one SOAP web service call off the main thread, taking a JSON request document and passing a
 * decoded JSON reply to a listener. doInBackground checks connectivity, reads head[0].busi_code to
 * decide whether the reply will be compressed, AES-encrypts the request and posts it with a fixed
 * three-key SOAP header. onPostExecute extracts the payload from the SOAP body text, optionally
 * uncompresses it, decrypts it and hands it to judgeJsonHead. The unZip flag is the only state
 * written in the background and read afterwards, and every failure reaches the listener as (0, 0,
 * -1, null).
 */
package cn.LormeRia.PetHelper.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.widget.ProgressDialog;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

/**
 * webservice的异步任务
 *
 */
public class WebserviceTask extends AsyncTask<String,Integer,String> {

	private Context mContext = null;
	
	private boolean mShowDialog = false;
	
	private ProgressDialog xprogressDialog = null;		//等待对话框
	
	/**
	 * Receives every outcome; it must be set through mSetOnWebserviceListener before the task
	 * finishes, since each callback site skips a null listener.
	 */
	private mOnWebserviceListener mListener;
	
	private String mMsg = "";

	private String NAME_SPACE = "http://impl.webservicesserver.vendor.example/";
	private String URL = "http://www.petserver.example/petWebservices/services/petWebServer?wsdl";
	private String METHOD_NAME = "commonTagInterface";
	private String SOAP_ACTION = "http://impl.webservicesserver.vendor.example/commonTagInterface";
	private String KEY1 = "key1";
	private String KEY2 = "key2";
	private String KEY3 = "key3";
	
	/**
	 * Written in doInBackground from the request's business code and read in onPostExecute to
	 * decide whether the reply must be uncompressed before decryption.
	 */
	private boolean unZip = false;
	
	/**
	 * Sentinel result that sends onPostExecute to the no-network branch; it is also returned when
	 * the transport throws IOException or the reply body is null.
	 */
	private final String NO_NET = "noNet";
	
	public final static int err_success = 0;		// code 0 没有错误
	public final static int err_nodate = 9998;		// code 9998 没有数据
	
	/**
	 * 构造方法
	 * 
	 * @param context		调用者上下文
	 * @param showDialog	是否显示等待对话框
	 * @param msg			等待对话框msg
	 */
	public WebserviceTask(Context context, boolean showDialog, String msg){
		mContext = context;
		mShowDialog = showDialog;
		mMsg = msg;
	}

	/**
	 * 线程
	 */
	@Override
	protected String doInBackground(String... arg0) {
		
		String result = null;
		
		if(!isNetworkAvalible())
			result = NO_NET;
		else{
			String jsonDoc = arg0[0];
			
			if(jsonDoc == null)
				return null;
			
			try {
				JSONObject jObj = new JSONObject(jsonDoc);
				JSONArray jArray = jObj.getJSONArray("head");
				
				JSONObject child = (JSONObject) jArray.get(0);
				String businessCode = child.getString("busi_code");
				
				// The third character of busi_code decides compression: for "120", substring(2, 3)
				// is "0", so the reply is uncompressed later; for "121" it is not.
				if(businessCode.substring(2, 3).equals("0"))
					unZip = true;
				else
					unZip = false;

			} catch (JSONException e1) {
				
				// result is still null here, so a malformed request ends in the listener's (0, 0,
				// -1, null) callback without any network call.
				return result;
			}

			// The request travels AES-encrypted; if encryption throws, null is returned and
			// handled like malformed input.
			try {
				jsonDoc = AesUtil.Encrypt(jsonDoc);
			} catch (Exception e1) {
				
				return result;
			}
			
			// The header element ServiceSoapHeader carries three children, key1, key2 and key3,
			// each holding the text of the matching constant.
			Element[] sopaHead = new Element[1];
			sopaHead[0] = new Element().createElement(NAME_SPACE, "ServiceSoapHeader");
			Element key1 = new Element().createElement(NAME_SPACE, "key1");
			key1.addChild(Element.TEXT, KEY1);
			sopaHead[0].addChild(Element.ELEMENT, key1);
			
			Element key2 = new Element().createElement(NAME_SPACE, "key2");
			key2.addChild(Element.TEXT, KEY2);
			sopaHead[0].addChild(Element.ELEMENT, key2);
			
			Element key3 = new Element().createElement(NAME_SPACE, "key3");
			key3.addChild(Element.TEXT, KEY3);
			sopaHead[0].addChild(Element.ELEMENT, key3);
			
			SoapObject rpc = new SoapObject(NAME_SPACE, METHOD_NAME);
			rpc.addProperty("jsondoc", jsonDoc);

			SoapSerializationEnvelope mEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			mEnvelope.headerOut = sopaHead;
			mEnvelope.bodyOut = rpc;
			mEnvelope.dotNet = false;

			try {
				// Uses a 10000 ms timeout; IOException maps to NO_NET, while parser or other
				// exceptions leave result null and surface as a generic failure.
				HttpTransportSE transport = new HttpTransportSE(URL, 10000);
				transport.call(SOAP_ACTION, mEnvelope);

				SoapObject mSOBJ = (SoapObject) mEnvelope.bodyIn;
				
				if (mSOBJ != null) {
					result = mSOBJ.toString();
				}else{
					result = NO_NET;
				}
				
			} catch (IOException e) {
				result = NO_NET;
			} catch (XmlPullParserException e) {
				
			}catch(Exception e){
				
			}
		}
		
		return result;

	}

	/**
	 * 预处理
	 */
	@Override
	protected void onPreExecute() {
		
		// The waiting dialog is created on the UI thread before the background work and is
		// dismissed first thing in onPostExecute.
		if(mShowDialog){
			xprogressDialog = new ProgressDialog(mContext);
			xprogressDialog
			.mSetMsg(mMsg)
			.show();
		}
		
		super.onPreExecute();
	}

	/**
	 * 处理结果
	 */
	@Override
	protected void onPostExecute(String result) {
		
		if(xprogressDialog != null){
			xprogressDialog.dismiss();
			xprogressDialog = null;
		}
		
		if(result != null){
			
			if(result.equals(NO_NET)){
				
				String msg = mContext.getResources().getString(R.string.dialog_message_no_net);

				showNetTipDialog(msg);

				if (mListener != null)
					mListener.onWebserviceResult(0, 0,-1, null);		//服务器无数据
				
			}else{
				
				// Strips the SOAP object's text wrapper by keeping what lies between the first '='
				// and the last ';'; for "resp{return=ABC; }" this yields "ABC".
				result = result.substring(result.indexOf("=") + 1, result.lastIndexOf(";"));
				
				try {

					// Order matters: the payload is uncompressed first and only then decrypted,
					// and any failure in either step reports (0, 0, -1, null) and stops.
					if(unZip){
						result = ZipUtils.uncompress(result);
					}
					
					result = AesUtil.Decrypt(result);

				} catch (IOException e) {
					
					e.printStackTrace();
					if (mListener != null)
						mListener.onWebserviceResult(0, 0, -1, null);		//服务器无数据
					return;
				} catch(Exception e){
					e.printStackTrace();
					if (mListener != null)
						mListener.onWebserviceResult(0, 0, -1, null);		//服务器无数据
					return;
				}
				
				judgeJsonHead(result);
			}
			
		}else {
			
			if (mListener != null)
				mListener
				.onWebserviceResult(0, 0, -1, null);		//服务器无数据
		}
		
		super.onPostExecute(result);
	}
	
	/**
	 * 解析json协议头
	 * 
	 * @param result
	 * 				请求结果
	 */
	private void judgeJsonHead(String result){
		
		// Expects {"head":[{"code","message","total_count","page_count"}],"body":[...]}; a missing
		// field or body throws JSONException and becomes (0, 0, -1, null).
		try {
			
			JSONObject jObj = new JSONObject(result);
			JSONArray jArray = jObj.getJSONArray("head");
			
			JSONObject child = (JSONObject) jArray.get(0);
			int code = child.getInt("code");
			String message = child.getString("message");
			int totalCount = child.getInt("total_count");
			int totalPage = child.getInt("page_count");
			
			// Codes other than 0 (success) and 9998 (no data) show the server message in a dialog,
			// yet the listener is still called with that code and the body array.
			if (code != err_success && code != err_nodate)
				showTipDialog(message);
			
			if (mListener != null)
				mListener
				.onWebserviceResult(totalCount, totalPage,code, jObj.getJSONArray("body"));
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			if (mListener != null)
				mListener.onWebserviceResult(0, 0, -1, null);		//服务器无数据
		}
	}

	/**
	 * 判断网络是否可用
	 * 
	 * @return
	 */
	private boolean isNetworkAvalible() {
		
		// Returns true as soon as any network reports CONNECTED; a null manager or null info array
		// counts as offline.
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (cm != null) {
			NetworkInfo[] net_info = cm.getAllNetworkInfo();
			if (net_info != null) {
				for (int i = 0; i < net_info.length; i++) {
					if (net_info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * 显示无网络弹出框
	 * 
	 * @param msg
	 */
	private void showNetTipDialog(String msg){
		
		// Both tip dialogs use the same ProgressDialog widget as the waiting indicator, given only
		// a message.
		new ProgressDialog(mContext)
		.mSetMsg(msg)
		.show();
		
	}
	
	/**
	 * 显示服务器错误提示
	 * 
	 * @param msg
	 */
	private void showTipDialog(String msg){
		
		new ProgressDialog(mContext)
		.mSetMsg(msg)
		.show();
	}
	
	/**
	 * 获取结果接口
	 *
	 */
	public interface mOnWebserviceListener {
		
		public void onWebserviceResult(int totalCount, int totalPage, int code, JSONArray jArray);

	}
	
	/**
	 * Returns this so the listener can be chained between construction and execute.
	 */
	public WebserviceTask mSetOnWebserviceListener(mOnWebserviceListener mListener){
		this.mListener = mListener;
		return this;
	}
}

/*
 * Shows the outcome of one red packet (a bean reward) whose id and mode arrive as Intent extras,
 * and offers an invite link to share and a page on using beans. onCreate reads the extras before
 * getWidget runs, because getWidget wires the click handlers and then immediately starts the
 * server request that the "flag" extra selects. Both requests send the same JSON body of packet id
 * and user session id, and on success both fill the same bean and tip views. The share dialog
 * builds a link carrying the Base64-encoded pet id and hands it to the ShareSDK platform or the
 * system chooser for the tapped position.
 */
package cn.LormeRia.PetHelper.periphery.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.common.UseBeanActivity;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.view.BroswerShareView;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketDetailActivity extends BaseActivity {
	/**
	 * Key of the Intent extra that carries the red packet id; onCreate reads it into id.
	 */
	public static final String ID = "";
	/** 吾临豆 */
	private TextView txtvBean;
	/** 吾临豆 标识 */
	private TextView txtBeanSign;
	/** 使用吾临豆 */
	private ImageView imgvUse;
	/** 提示标题 文字 */
	private TextView txtvTipTitle;
	/** 提示内容 文字 */
	private TextView txtvTipContext;
	/** 返回 */
	private LinearLayout backLayout;
	/** 分享 */
	private LinearLayout shareLayout;
	//*****************condition****************************
	/** 红包ID */
	private String id = "";
	/**
	 * Starts at -1, but onCreate always overwrites it with the "flag" extra, which defaults to 0,
	 * so a caller that omits the flag gets the getData request.
	 */
	private int flag = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is set, so this call
		// must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.periphery_red_packet_detail);
		
		// getStringExtra returns null when the extra is absent, and that null is then sent as
		// redEnveId.
		id = getIntent().getStringExtra(ID);
		flag = getIntent().getIntExtra("flag", 0);
		getWidget();
	}
	
	private void getWidget() {
		imgvUse = (ImageView) findViewById(R.id.red_detail_bean_use_txt);
		txtvBean = (TextView) findViewById(R.id.red_detail_bean_txt);
		txtBeanSign = (TextView) findViewById(R.id.red_detail_bean_sign_txt);
		txtvTipTitle = (TextView) findViewById(R.id.red_packet_tip_titel_txt);
		txtvTipContext = (TextView) findViewById(R.id.red_packet_tip_context_txt);
		backLayout = (LinearLayout) findViewById(R.id.red_detail_back_layout);
		shareLayout = (LinearLayout) findViewById(R.id.red_detail_share_layout);
		
		//分享
		shareLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showShareBox();
			}
		});
		//返回
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		//如何使用吾临豆
		imgvUse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(RedPacketDetailActivity.this,
						UseBeanActivity.class);
				startActivity(intent);
			}
		});
		
		// A flag of 0 claims the packet through getData, and 1 shows an already received packet
		// through getRedDetail; any other value sends no request and leaves the layout's initial
		// texts.
		if(flag == 0)
			getData();
		else if(flag == 1)
			getRedDetail();
	}
	
	/** 获取红包详情 */
	private void getData() {
		//参数
		Map<String, Object> map = new HashMap<String, Object>();
		//红包ID
		map.put("redEnveId", id);
		//用户ID
		map.put("userid", UserInfoModel.getB_sid());
		String jsonDoc = XJson.mapToJsonObject(map);
		
		//服务器通信
		new XHttpClient(RedPacketDetailActivity.this, true, "")
		.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			
			@Override
			public void mOnResult(int mWhat, JSONObject mToken) {
				// Code 0 means success. A missing "redEnveSize" throws before the tip texts are
				// set, and the exception is only printed, so the views keep their earlier text.
				if(mWhat == 0){
					try {
						//吾临豆
						txtvBean.setText(mToken.getString("redEnveSize"));
						txtvTipTitle.setText("");
						txtvTipContext.setText("吾临豆已经放入您的账户");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(mWhat == XHttpClient.err_nodate){
					txtvBean.setText("");
					txtvTipTitle.setText("");
					txtvTipContext.setText("本次未抢到吾临豆");
					txtBeanSign.setVisibility(View.GONE);
				}
			}
		}).execute("/client/red/getRedEnvelope.do", jsonDoc);
	}
	
	/** 获取已经收到的红包 */
	private void getRedDetail() {
		Map<String, Object> map =new HashMap<String, Object>();
		map.put("redEnveId", id);
		map.put("userid", UserInfoModel.getB_sid());
		String jsonDoc = XJson.mapToJsonObject(map);
		
		new XHttpClient(RedPacketDetailActivity.this, true, "")
		.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			
			@Override
			public void mOnResult(int mWhat, JSONObject mToken) {
				// Unlike getData, this callback has no branch for err_nodate, so every non-zero
				// result leaves the screen as laid out.
				if(mWhat == 0){
					try {
						//红包详情
						txtvBean.setText(mToken.getString("redEnveSize"));
						txtvTipTitle.setText("");
						txtvTipContext.setText("吾临豆已经放入您的账户");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).execute("/client/red/getReceivedBean.do",jsonDoc);
	}
	
	/**分享对话框*/
	public void showShareBox(){
		//引入窗口配置
		final BroswerShareView view=new BroswerShareView(
				RedPacketDetailActivity.this);
		//创建对象
		final Dialog dialogMenu = new Dialog(this, R.style.dialog);
		//布局
		dialogMenu.setContentView(view);
		// Lets the back key close the dialog without sharing.
		dialogMenu.setCancelable(true);
		//配置显示
		Window window = dialogMenu.getWindow();
		//设置窗口位置
		window.setGravity(Gravity.BOTTOM);
		//设置窗口宽高
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		//赋值
		window.setAttributes(layoutParams);
		//显示对话框
		dialogMenu.show();
		view.mSetOnShareListener(new BroswerShareView.mOnShareListener() {
			
			@Override
			public void onClick(int mPosition) {
				// The dialog is closed first, so it is already gone when the platform's share
				// screen or the chooser opens.
				dialogMenu.dismiss();
				Platform plat = null;
				String sh;
				// getB_petId must not return null, because equals is called on it directly.
				if(UserInfoModel.getB_petId().equals("")){
					sh = "";
				}else{
					sh = UserInfoModel.getB_petId();
				}
				
				// NO_WRAP keeps the Base64 text on one line with no trailing newline, so it can be
				// appended directly as the "sh" query value.
				byte[] encode = Base64.encode(sh.getBytes(),Base64.NO_WRAP);
				String base64 = new String(encode);
				
				String mTitle = "http://www.petshare.example/PhoneRegister.jsp?sh=" + base64;
				Platform.ShareParams sp = new Platform.ShareParams();
				
				// Positions 0 to 5 pick WeChat, WeChat Moments, QQ, Sina Weibo, Tencent Weibo and
				// QZone; 6 opens the system chooser; any other position leaves plat null and does
				// nothing.
				switch (mPosition) {
				case 0:
					//分享到微信
					plat = ShareSDK.getPlatform(Wechat.NAME);
					// Both WeChat targets send the link as the plain-text body.
					sp.setShareType(Platform.SHARE_TEXT);
					sp.setText(""+ mTitle );
					break;
				case 1:
					//分享到微信朋友圈
					plat = ShareSDK.getPlatform(WechatMoments.NAME);
					sp.setShareType(Platform.SHARE_TEXT);
					sp.setText(""+ mTitle);
					break;
				case 2:
					//分享到QQ
					plat = ShareSDK.getPlatform(QQ.NAME);
					sp.setTitle("");
					sp.setText("");
					// QQ and QZone carry the link as the title URL instead of the body text.
					sp.setTitleUrl(mTitle);
					break;
				case 3:
					//分享到新浪微博
					plat = ShareSDK.getPlatform(SinaWeibo.NAME);
					sp.setText(""+ mTitle);
					break;
				case 4:
					//分享到腾讯微博
					plat = ShareSDK.getPlatform(TencentWeibo.NAME);
					sp.setText(""+ mTitle);
					break;
				case 5:
					//分享到QQ空间
					plat = ShareSDK.getPlatform(QZone.NAME);
					sp.setTitle("");
					sp.setTitleUrl(mTitle);
					sp.setText("");
					break;
				case 6:
					//其他分享方式
					Intent mShareIntent =  new Intent(Intent.ACTION_SEND);
					mShareIntent.setType("text/plain");
					// 添加分享内容标题
					mShareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
					// 添加分享内容
					mShareIntent.putExtra(Intent.EXTRA_TEXT, mTitle);
					// NEW_TASK is set on the inner send intent that the chooser wraps.
					mShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// plat stays null on this path, so the ShareSDK block below is skipped.
					startActivity(Intent.createChooser(mShareIntent,""));
					
					break;
				default:
					break;
				}
				
				// plat is non-null only for positions 0 to 5.
				if(plat != null)
				{	
					// 执行分享
					plat.share(sp);
					// SSOSetting(false) is applied to the platform together with the listener
					// below.
					plat.SSOSetting(false);
					//设置分享事件回调
					plat.setPlatformActionListener(sListener);
				}
			}
		});
	}
	
	/**分享回掉*/
	private PlatformActionListener sListener = new PlatformActionListener() {
		
		// All three callbacks are empty, so success, failure and cancellation of a share produce
		// no feedback.
		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			
		}
		
		@Override
		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
			
		}
		
		@Override
		public void onCancel(Platform arg0, int arg1) {
			
		}
	};
}

/*
 * Shows the user's own page: a header with name, member number and avatar, plus rows that each
 * open another screen. Each onStart reads the static UserInfoModel getters to fill the header; the
 * avatar comes from a FileManager cache keyed by its remote URL, or else is downloaded on a worker
 * thread, cached, and handed to the UI thread through a Handler. One onClick handles every row,
 * and most rows send a logged-out user (empty sid) to LoginActivity instead. A broadcast receiver,
 * registered in onViewCreated and unregistered in onDestroyView, refreshes the shown name while
 * the view exists.
 */
package cn.LormeRia.PetHelper.mine.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.dataBase.FileManager;
import cn.LormeRia.PetHelper.login.LoginActivity;
import cn.LormeRia.PetHelper.mine.activity.common.CartActivity;
import cn.LormeRia.PetHelper.mine.activity.common.StorageBoxActivity;
import cn.LormeRia.PetHelper.mine.activity.message.MessageActivity;
import cn.LormeRia.PetHelper.mine.activity.order.MyOrderActivity;
import cn.LormeRia.PetHelper.mine.activity.persionalInfo.PersionalInfoActivty;
import cn.LormeRia.PetHelper.mine.activity.petInfo.MyPetActivity;
import cn.LormeRia.PetHelper.mine.activity.publish.PartakeManageActivity;
import cn.LormeRia.PetHelper.mine.activity.publish.PublishActivity;
import cn.LormeRia.PetHelper.mine.activity.publish.PublishManageActivity;
import cn.LormeRia.PetHelper.mine.activity.service.ServiceActivity;
import cn.LormeRia.PetHelper.mine.activity.setting.SettingActivity;
import cn.LormeRia.PetHelper.mine.activity.shop.ShopActivity;
import cn.LormeRia.PetHelper.periphery.activity.SurpriseShakeActivity;
import cn.LormeRia.PetHelper.utils.Tools;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.view.CircleImageView;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import cn.LormeRia.PetHelper.utils.XStorage;

@SuppressLint("NewApi")
public class MineFragment extends Fragment implements View.OnClickListener {
	/**
	 * Set to the host activity in onCreate and passed to every MobclickAgent call.
	 */
	public Context mContext;
	/**
	 * Sent to both onPageStart and onPageEnd, so the two calls are paired under the same page
	 * name.
	 */
	private final String mPageName = "MineFragment";
	private View main_mine;
	private View mine_title;
	private TextView bar_title;
	private ImageView btn_back;
	private TextView bar_right_txt;
	private LinearLayout mine_linear;
	private LinearLayout mine_shop;
	private LinearLayout mine_mypublish_manage;
	private LinearLayout mine_my_order;
	private LinearLayout mine_service;
	private LinearLayout mine_setting;
	private LinearLayout mine_my_gift;
	private LinearLayout llayCartWhole;
	private LinearLayout llayStorageWhole;
	private CircleImageView cimgvUserHead;
	private TextView txtvUserName;
	// 保存下载图片流
	private Bitmap bitmapHead;
	// 图片路径
	private String dataString;
	// 默认
	private int tag = 0;
	/**
	 * Hidden in the logged-out branch of getUser and made visible only when a pet id is present.
	 */
	private TextView tv_mine_member_number;
	/**
	 * Action string the receiver listens for; senders must broadcast this exact value to trigger a
	 * name refresh.
	 */
	private String REFRESH = "REFRESH_USER";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment is attached before onCreate runs, so getActivity() returns the host here.
		mContext = getActivity();

		// 开启调试模式
		MobclickAgent.setDebugMode(true);
		// 友盟页面统计
		MobclickAgent.openActivityDurationTrack(false);
		// 友盟更新
		MobclickAgent.updateOnlineConfig(mContext);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager inserts the returned view into the
		// container itself.
		return inflater.inflate(R.layout.fragment_mine_mine, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// 初始化title
		main_mine = (View) view.findViewById(R.id.main_mine);
		// 4.4及以上
		if (Build.VERSION.SDK_INT > 18) {
			// Shown only when SDK_INT is 19 or more (Android 4.4+); on older versions it keeps the
			// visibility set in the layout.
			main_mine.setVisibility(View.VISIBLE);
		}

		mine_title = (View) view.findViewById(R.id.mine_title);
		mine_title.setBackgroundResource(R.color.green_blue);
		bar_title = (TextView) view.findViewById(R.id.bar_title);
		bar_title.setText("我的");
		btn_back = (ImageView) view.findViewById(R.id.bar_left_img);
		int iconWidth = Tools.dp2px(getActivity().getApplicationContext(), 20.0F);
		// The cast requires the left bar image to sit in a LinearLayout; the icon is then forced
		// to a 20dp square.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn_back
				.getLayoutParams();
		params.height = iconWidth;
		params.width = iconWidth;
		btn_back.setLayoutParams(params);
		btn_back.setVisibility(View.VISIBLE);
		// The left bar image is reused as the message entry; its click is handled under the
		// bar_left_img case in onClick.
		btn_back.setBackgroundResource(R.drawable.iconfont_xiaoxi);

		bar_right_txt = (TextView) view.findViewById(R.id.bar_right_txt);
		bar_right_txt.setText("发布");
		bar_right_txt.setVisibility(View.VISIBLE);

		mine_linear = (LinearLayout) view.findViewById(R.id.mine_linear);
		mine_shop = (LinearLayout) view.findViewById(R.id.mine_shop);
		mine_mypublish_manage = (LinearLayout) view
				.findViewById(R.id.mine_mypublish_manage);
		llayCartWhole = (LinearLayout) view
				.findViewById(R.id.llay_mine_cart_whole);
		llayStorageWhole = (LinearLayout) view
				.findViewById(R.id.llay_mine_storage_whole);
		mine_my_order = (LinearLayout) view.findViewById(R.id.mine_my_order);
		mine_my_gift = (LinearLayout) view
				.findViewById(R.id.llay_mine_gift_whole);
		mine_service = (LinearLayout) view.findViewById(R.id.mine_service);
		mine_setting = (LinearLayout) view.findViewById(R.id.mine_setting);

		mine_linear.setOnClickListener(this);
		view.findViewById(R.id.mine_mypet).setOnClickListener(this);
		mine_shop.setOnClickListener(this);
		mine_mypublish_manage.setOnClickListener(this);
		view.findViewById(R.id.mine_partake_manage).setOnClickListener(this);
		llayCartWhole.setOnClickListener(this);
		llayStorageWhole.setOnClickListener(this);
		mine_my_order.setOnClickListener(this);
		mine_service.setOnClickListener(this);
		mine_setting.setOnClickListener(this);
		mine_my_gift.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		bar_right_txt.setOnClickListener(this);
		// Registered here so the pairing with unregisterReceiver in onDestroyView follows the view
		// lifecycle; registering again without that would leak the receiver.
		registerBoradcastReceiver();

		// 初始化用户信息
		txtvUserName = (TextView) view.findViewById(R.id.tv_mine_nick);
		tv_mine_member_number = (TextView) view
				.findViewById(R.id.tv_mine_member_number);
		// These three views are filled by getUser and getHeadImage from onStart, which runs after
		// onViewCreated.
		cimgvUserHead = (CircleImageView) view.findViewById(R.id.llay_mine_img);
	}

	/**
	 * Chooses the avatar source: empty sid gives the default image; otherwise a cached string
	 * under the built URL is decoded; with no cache and an empty head URL the default is used;
	 * only the remaining case downloads.
	 */
	private void getHeadImage() {
		if (TextUtils.isEmpty(UserInfoModel.getB_sid())) {
			cimgvUserHead.setImageResource(R.drawable.head_default);
		} else {
			// Built as remote "/images" base + head URL + "big/" + sid + ".png"; stored in a field
			// because the download thread reads it and it also serves as the cache key.
			dataString = XStorage.getRomoteUrl("/images")
					+ UserInfoModel.getB_headUrl() + "big/"
					+ UserInfoModel.getB_sid() + ".png";

			String data = FileManager.loadFile(dataString);
			if (!TextUtils.isEmpty(data)) {
				cimgvUserHead.setImageBitmap(Tools.StringToBitmap(data));
			} else {
				if (UserInfoModel.getB_headUrl().equals("")) {
					cimgvUserHead.setImageResource(R.drawable.head_default);
				} else {
					getUserHead();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}

	/**
	 * 获取用户头像
	 */
	private void getUserHead() {
		// Created from onStart on the main thread, so the callback runs on the UI thread where
		// setting the bitmap is allowed.
		final Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// 设置图片
				cimgvUserHead.setImageBitmap(bitmapHead);
				return false;
			}
		});
		// The download runs off the main thread because network I/O on the UI thread is refused by
		// Android.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					URL url = new URL(dataString);
					conn = (HttpURLConnection) url
							.openConnection();

					conn.setDoInput(true);
					// 开始连接
					conn.connect();
					// 得到数据
					InputStream is = conn.getInputStream();
					try {
						// 解析得到图片
						bitmapHead = BitmapFactory.decodeStream(is);
					} finally {
						is.close();
					}
					// Stores the encoded bitmap under the URL so the next getHeadImage finds it in
					// the cache and skips the network.
					FileManager.saveFile(dataString,
							Tools.bitmapToString(bitmapHead), true);
					// 通知handler,完成加载图片
					handler.sendEmptyMessage(0);
				} catch (MalformedURLException e) {
					// On any failure no message is sent, so the avatar keeps whatever image it had
					// before.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						// Runs on success and failure alike, releasing the connection once the
						// stream is read or the error is caught.
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	/**
	 * 获取用户名
	 */
	private void getUser() {
		// An empty sid means no logged-in user; otherwise the nickname is preferred and the
		// account name is the fallback.
		if (UserInfoModel.getB_sid().equals("")) {
			txtvUserName.setText("未登录");
			tv_mine_member_number.setVisibility(View.GONE);
		} else {
			if (!UserInfoModel.getB_userNick().equals("")) {
				txtvUserName.setText(UserInfoModel.getB_userNick());
			} else {
				txtvUserName.setText(UserInfoModel.getB_userName());
			}
		}

		// Checked apart from the login test, so a stored pet id shows the member number; once
		// shown it stays visible until the logged-out branch hides it.
		if (!TextUtils.isEmpty(UserInfoModel.getB_petId())) {
			tv_mine_member_number
					.setText("会员号：" + UserInfoModel.getB_petId());
			tv_mine_member_number.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Stays null for unknown ids, so the final check launches nothing in that case.
		Intent intent = null;
		switch (v.getId()) {
		// 消息
		case R.id.bar_left_img:
			// Same gate as most rows below: empty sid opens LoginActivity instead of the requested
			// screen.
			if (UserInfoModel.getB_sid().equals("")) {
				intent = new Intent(getActivity(), LoginActivity.class);
			} else {
				intent = new Intent(getActivity(), MessageActivity.class);
			}
			break;
		// 发布
		case R.id.bar_right_txt:
			if (UserInfoModel.getB_sid().equals("")) {
				intent = new Intent(getActivity(), LoginActivity.class);
			} else {
				intent = new Intent(getActivity(), PublishActivity.class);
			}

			break;

		// 个人信息
		case R.id.mine_linear:
			if (UserInfoModel.getB_sid().equals("")) {
				intent = new Intent(getActivity(), LoginActivity.class);
			} else {
				intent = new Intent(getActivity(), PersionalInfoActivty.class);
			}

			break;
		// 我的宠物
		case R.id.mine_mypet:
			if (UserInfoModel.getB_sid().equals("")) {
				intent = new Intent(getActivity(), LoginActivity.class);
			} else {
				intent = new Intent(getActivity(), MyPetActivity.class);
			}
			break;
		// 我的商店
		case R.id.mine_shop:
			if (UserInfoModel.getB_sid().equals("")) {
				intent = new Intent(getActivity(), LoginActivity.class);
			} else {
				intent = new Intent(getActivity(), ShopActivity.class);
			}
			break;
		// 发布管理
		case R.id.mine_mypublish_manage:
			if (UserInfoModel.getB_sid().equals("")) {
				intent = new Intent(getActivity(), LoginActivity.class);
			} else {
				intent = new Intent(getActivity(),
						PublishManageActivity.class);
			}
			break;
		// 已参与的活动
		case R.id.mine_partake_manage:
			if (UserInfoModel.getB_sid().equals("")) {
				intent = new Intent(getActivity(), LoginActivity.class);
			} else {
				intent = new Intent(getActivity(), PartakeManageActivity.class);
			}
			break;
		// 购物车
		case R.id.llay_mine_cart_whole:
			if (UserInfoModel.getB_sid().equals("")) {
				intent = new Intent(getActivity(), LoginActivity.class);
			} else {
				intent = new Intent(getActivity(), CartActivity.class);
			}
			break;
		// 存储箱
		case R.id.llay_mine_storage_whole:
			if (UserInfoModel.getB_sid().equals("")) {
				intent = new Intent(getActivity(), LoginActivity.class);
			} else {
				intent = new Intent(getActivity(), StorageBoxActivity.class);
			}
			break;
		// 取礼包
		case R.id.llay_mine_gift_whole:
			if (UserInfoModel.getB_sid().equals("")) {
				intent = new Intent(getActivity(), LoginActivity.class);
			} else {
				intent = new Intent(getActivity(), SurpriseShakeActivity.class);
				// Passes 2 as the "flag" extra that SurpriseShakeActivity reads to pick how it
				// opens.
				intent.putExtra("flag", 2);
			}

			break;
		// 我的订单
		case R.id.mine_my_order:
			if (UserInfoModel.getB_sid().equals("")) {
				intent = new Intent(getActivity(), LoginActivity.class);
			} else {
				intent = new Intent(getActivity(), MyOrderActivity.class);
			}
			break;
		// 服务
		case R.id.mine_service:
			// Service and settings are the only rows that open without the login check.
			intent = new Intent(getActivity(), ServiceActivity.class);
			break;
		// 设置
		case R.id.mine_setting:
			intent = new Intent(getActivity(), SettingActivity.class);
			break;
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	// 接受广播刷新界面
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both registered actions take this same path: only the name text changes, while the
			// avatar and member number wait for the next onStart.
			if (!UserInfoModel.getB_userNick().equals("")) {
				txtvUserName.setText(UserInfoModel.getB_userNick());
			} else {
				txtvUserName.setText(UserInfoModel.getB_userName());
			}
		}

	};

	/**
	 * Listens for REFRESH_USER and PIC_UPLOAD on the host activity; must be called before the
	 * unregister in onDestroyView.
	 */
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(REFRESH);
		myIntentFilter.addAction("PIC_UPLOAD");
		// 注册广播
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onStart() {
		// Runs on every start, so returning from login or personal info redraws the header with
		// the current user data.
		getUser();
		getHeadImage();
		super.onStart();
	}

	@Override
	public void onDestroyView() {
		// Unregisters from the same activity used in registerBoradcastReceiver; unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		getActivity().unregisterReceiver(mBroadcastReceiver);
		super.onDestroyView();
	}
}

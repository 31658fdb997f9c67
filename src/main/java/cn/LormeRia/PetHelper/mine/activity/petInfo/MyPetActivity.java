/*
 * Shows the pet profile: avatar, nickname, category and age, all taken from cached UserInfoModel
 * values. getHeadImage builds the avatar URL once and shows a locally cached encoded copy if
 * FileManager has one. Otherwise getUserHead downloads the image on a background thread, caches it
 * and posts back to the main thread to display it. Tapping the nickname row opens
 * PersionalModifyActivity with request code 6, and onActivityResult puts the returned nickname on
 * the row; tapping the avatar opens StorageBoxActivity.
 */
package cn.LormeRia.PetHelper.mine.activity.petInfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.dataBase.FileManager;
import cn.LormeRia.PetHelper.mine.activity.common.StorageBoxActivity;
import cn.LormeRia.PetHelper.mine.activity.persionalInfo.PersionalModifyActivity;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.Tools;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.view.CircleImageView;
import cn.LormeRia.PetHelper.view.TtarrowView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import cn.LormeRia.PetHelper.utils.XStorage;

@SuppressLint("ResourceAsColor")
public class MyPetActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set in getHeadImage and read by the download thread, so getHeadImage must run first.
	 */
	private String urlString;// 用户头像访问路径
	private CircleImageView cimgvHead;// 头像控件
	private TtarrowView ttaNick;// 宠物昵称控件
	private TtarrowView ttaClassify;// 宠物分类
	private TtarrowView ttaAge;// 宠物年龄
	/**
	 * Written by the download thread and read by the main-thread handler after the message is
	 * sent.
	 */
	private Bitmap bitmapHead;// 头像

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("我的宠物", R.color.green_blue, R.layout.common_bar_title,
				R.layout.mine_persional_mypet_activity);
		getWidget();
		setDisContent();
	}

	/**
	 * 获取控件的一些实例对象
	 */
	private void getWidget() {
		cimgvHead = (CircleImageView) findViewById(R.id.cimgv_persional_mypet_head);
		ttaNick = (TtarrowView) findViewById(R.id.tta_persional_info_petnick);
		ttaClassify = (TtarrowView) findViewById(R.id.tta_persional_info_classify);
		ttaAge = (TtarrowView) findViewById(R.id.tta_persional_info_age);
		RelativeLayout rlayHead = (RelativeLayout) findViewById(R.id.rlay_persional_mypet_head);
		// Only the category and age rows call visible(); the nickname row is left as the layout
		// defines it.
		ttaClassify.visible();
		ttaAge.visible();

		rlayHead.setOnClickListener(this);
		ttaNick.setOnClickListener(this);
		ttaClassify.setOnClickListener(this);
		ttaAge.setOnClickListener(this);

		// Runs after cimgvHead is found, because both load paths write to it.
		getHeadImage();
	}

	/**
	 * 获取头像
	 */
	private void getHeadImage() {
		// The URL is the remote image root, then the image path, then the head image name, then
		// _m.png; it also serves as the key for the local file cache.
		urlString = XStorage.getRomoteUrl("/images/web")
				+ UserInfoModel.getShowImagePath()
				+ UserInfoModel.getShowHeadImage() + "_m.png";
		HYLog.i("hy", urlString);

		// 加载头像，有本地数据则在本地加载，没有则访问网络加载
		String dataString = FileManager.loadFile(urlString);
		// Empty or missing cached data falls through to the network load.
		if (!TextUtils.isEmpty(dataString)) {
			Bitmap bitmap = Tools.StringToBitmap(dataString);
			cimgvHead.setImageBitmap(bitmap);
		} else
			getUserHead();
	}

	/**
	 * 从网络读取头像
	 */
	private void getUserHead() {
		// Created on the main thread, so handleMessage runs there and can touch the view; the
		// message content is ignored.
		final Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				cimgvHead.setImageBitmap(bitmapHead);
				return false;
			}
		});

		new Thread(new Runnable() {
			public void run() {
				URL myFileUrl = null;
				HttpURLConnection conn = null;
				InputStream is = null;
				try {
					myFileUrl = new URL(urlString);
					conn = (HttpURLConnection) myFileUrl
							.openConnection();
					conn.setDoInput(true);
					conn.connect();
					is = conn.getInputStream();
					// The decoded bitmap is cached as an encoded string under the same URL key, so
					// the next visit loads it from disk instead.
					bitmapHead = BitmapFactory.decodeStream(is);
					FileManager.saveFile(urlString,
							Tools.bitmapToString(bitmapHead), true);

					// Sent only when every step above succeeds; on an exception the avatar stays
					// unchanged.
					handler.sendEmptyMessage(0);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	/**
	 * 读取个人档案信息
	 */
	private void setDisContent() {
		// An empty nickname shows a placeholder text; an empty category or age leaves that row's
		// tip unset.
		String nameString = UserInfoModel.getB_petName();
		if (!nameString.equals("")) {
			ttaNick.mSetTip(nameString);
		} else {
			ttaNick.mSetTip("未命名");
		}

		String petString = UserInfoModel.getB_petCname();
		if (!petString.equals("") ) {
			ttaClassify.mSetTip(petString);
		}

		String age = UserInfoModel.getB_petAge();
		if (!age.equals("") ) {
			// Age gets a unit suffix, so "3" is shown as "3岁".
			ttaAge.mSetTip(age+"岁");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the avatar and nickname rows act; the category and age rows are registered but fall
		// through to default.
		case R.id.rlay_persional_mypet_head:// 头像
			Intent intent = new Intent(this, StorageBoxActivity.class);
			startActivity(intent);
			break;
		case R.id.tta_persional_info_petnick:// 宠物昵称
			Intent intent1 = new Intent(this, PersionalModifyActivity.class);
			intent1.putExtra("title", "更改宠物昵称");
			intent1.putExtra("recommend", "好名字可以让你更容易记住你的宠物。");
			intent1.putExtra("opt_string", "petNickName");// 要修改的字段
			intent1.putExtra("optype", 6);// 标志要修改的字段
			// Request code 6 must match the check in onActivityResult.
			startActivityForResult(intent1, 6);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Any result code is accepted; an empty returned value, which PersionalModifyActivity
		// sends on back, keeps the current tip.
		if (requestCode == 6 && data != null) {
			String petNickString = data.getExtras().getString("opt_string");
			if (!petNickString.equals("")) {
				ttaNick.mSetTip(petNickString);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}

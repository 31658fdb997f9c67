/*
 * Shows the signed-in user's profile, read from UserInfoModel, in a column of TtarrowView rows,
 * and lets each row open its own editor: a spinner dialog, a date picker, a city picker, a QR
 * dialog or another activity. Edits go to the server as JSON through XHttpClient, and the shared
 * UserInfoModel is updated only when the reply state is 0. The head image is cached in FileManager
 * under a key built from the images base, the head path and the sid. On a cache miss it is
 * downloaded on a worker thread and handed back to the UI thread through a Handler. onCreate must
 * run getWidget before setDisContent, because the second writes into the views the first looks up.
 */
package cn.LormeRia.PetHelper.mine.activity.persionalInfo;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.common.BaseApplication;
import cn.LormeRia.PetHelper.dataBase.FileManager;
import cn.LormeRia.PetHelper.utils.DisplayUtils;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.HeadImage;
import cn.LormeRia.PetHelper.utils.Tools;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XHttpClient.mGetResultListener;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.view.CircleImageView;
import cn.LormeRia.PetHelper.view.CustomSpinnerView;
import cn.LormeRia.PetHelper.view.CustomSpinnerView.mOnClickListener;
import cn.LormeRia.PetHelper.view.TtarrowView;
import cn.LormeRia.PetHelper.wealth.safeSetting.SecuritySettingActivity;
import cn.LormeRia.PetHelper.widget.city.CityPicker;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import cn.LormeRia.PetHelper.utils.XStorage;

/**
 * <!-- 个人信息模块界面 -->
 * 
 */
@SuppressLint("ResourceAsColor")
public class PersionalInfoActivty extends BaseActivity implements
		OnClickListener {
	/**
	 * 标题栏一些控件
	 */
	private TextView bar_title = null;
	private ImageView bar_left_img = null;
	/**
	 * 统一的标题栏
	 */
	private View persional_info_title = null;
	/**
	 * 选择性别
	 */
	private CustomSpinnerView csvSex = null;
	/**
	 * Built on first use in showSexDialog and then reused, so its spinner keeps whatever selection
	 * it was built with.
	 */
	private Dialog sexDialog = null;

	/**
	 * Filled from R.array.xingbie in setDisContent and indexed by the sex value and by spinner
	 * positions.
	 */
	private String[] sexString = null;
	private TextView txtvPwdTip = null;
	/**
	 * 头像
	 */
	private CircleImageView cimgvHead = null;
	/**
	 * Written by the download thread and read on the UI thread only after the handler message, so
	 * the read follows the write.
	 */
	private Bitmap bitmapHead = null;
	/**
	 * Head cache key and download address, reused by showQRDialog and replaced after a successful
	 * upload.
	 */
	private String urlString = "";
	/**
	 * 文本展示
	 */
	private TtarrowView ttaNick = null;
	private TtarrowView ttaPetNum = null;
	private TtarrowView ttaRealName = null;
	private TtarrowView ttaSex = null;
	private TtarrowView ttaBirthday = null;
	private TtarrowView ttaArea = null;
	private TtarrowView ttaSafeSet = null;

	/**
	 * Index into sexString; also the starting selection of the sex spinner.
	 */
	private int sex = 0;
	/**
	 * Pixel sizes of the QR bitmap, set in setQrImage from 150dp each.
	 */
	private int QR_HEIGHT = 0;
	private int QR_WIDTH = 0;
	/**
	 * Created once by showQRDialog, so its content reflects the profile as it was when it was
	 * first shown.
	 */
	private Dialog qrDialog = null;

	/** 头像上传相关 **/
	private double aspectX = 1, aspectY = 1;
	/**
	 * Crop output size in pixels passed to HeadImage.crop, with the 1:1 aspect above, giving a
	 * square 200x200 head.
	 */
	private int outputX = 200, outputY = 200;
	/**
	 * Application object; supplies the located city for the area dialog.
	 */
	private BaseApplication app = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android throws if a window feature is requested after
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mine_persional_activity);
		/** 加载布局元素 **/
		getWidget();
		/** 设置展示内容 **/
		setDisContent();
	}

	/**
	 * 获取布局
	 */
	private void getWidget() {
		// The application context is cast to BaseApplication, so the manifest must use that class.
		app = (BaseApplication) getBaseContext().getApplicationContext();
		// 统一的标题栏
		persional_info_title = findViewById(R.id.persional_info_title);
		persional_info_title.setBackgroundResource(R.color.green_blue);
		bar_title = (TextView) findViewById(R.id.bar_title);
		bar_left_img = (ImageView) findViewById(R.id.bar_left_img);
		// 获取标题栏上的文本并设置
		bar_title.setText("个人信息");
		// 头像栏
		RelativeLayout rlayHead = (RelativeLayout) findViewById(R.id.rlay_persional_info_head);
		// 二维码栏
		RelativeLayout rlayQRNum = (RelativeLayout) findViewById(R.id.rlay_persional_info_qrnum);
		// 各项文本展示
		ttaNick = (TtarrowView) findViewById(R.id.tta_persional_info_nick);
		ttaPetNum = (TtarrowView) findViewById(R.id.tta_persional_info_petnum);
		ttaRealName = (TtarrowView) findViewById(R.id.tta_persional_info_realname);
		ttaSex = (TtarrowView) findViewById(R.id.tta_persional_info_sex);
		ttaBirthday = (TtarrowView) findViewById(R.id.tta_persional_info_birthday);
		ttaArea = (TtarrowView) findViewById(R.id.tta_persional_info_area);
		ttaSafeSet = (TtarrowView) findViewById(R.id.tta_persional_info_safesetting);
		// 头像
		cimgvHead = (CircleImageView) findViewById(R.id.cimgv_persional_info_head);
		// 隐藏内容，显示箭头标志
		ttaPetNum.visible();
		ttaPetNum.mSetColor();
		ttaNick.mSetColor();
		ttaRealName.mSetColor();
		ttaSex.mSetColor();
		ttaBirthday.mSetColor();
		ttaArea.mSetColor();
		// 设置监听器
		rlayHead.setOnClickListener(this);
		rlayQRNum.setOnClickListener(this);
		ttaNick.setOnClickListener(this);
		ttaPetNum.setOnClickListener(this);
		ttaRealName.setOnClickListener(this);
		ttaSex.setOnClickListener(this);
		ttaBirthday.setOnClickListener(this);
		ttaArea.setOnClickListener(this);
		ttaSafeSet.setOnClickListener(this);
		bar_left_img.setOnClickListener(this);
		// Runs last, after cimgvHead is assigned, because both the cache hit and the download
		// write into it.
		getHeadImage();
	}

	/**
	 * 更新头像
	 */
	private void getHeadImage() {
		// Key shape is images base + head path + "big/" + sid + ".png"; e.g. head path "/u/7/" and
		// sid "42" give base + "/u/7/big/42.png".
		urlString = XStorage.getRomoteUrl("/images")
				+ UserInfoModel.getB_headUrl() + "big/"
				+ UserInfoModel.getB_sid() + ".png";
		// The cache holds the bitmap as a string from Tools.bitmapToString; null or empty counts
		// as a miss.
		String dataString = FileManager.loadFile(urlString);
		if (!TextUtils.isEmpty(dataString)) {
			cimgvHead.setImageBitmap(Tools.StringToBitmap(dataString));
		} else {
			getUserHead(urlString);
		}
	}

	/**
	 * 加载网络资源获取头像
	 */
	private void getUserHead(final String userHead) {
		// Created on the UI thread during onCreate, so handleMessage runs there and may touch
		// views safely.
		final Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				cimgvHead.setImageBitmap(bitmapHead);
				return false;
			}
		});
		// The download runs on its own thread; Android rejects network access on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 从URL加载头像图片
					@SuppressWarnings("resource")
					URL url = new URL(urlString);
					HttpURLConnection conn = null;
					try {
						conn = (HttpURLConnection) url
								.openConnection();
						conn.setDoInput(true);
						conn.connect();
						InputStream inputStream = conn.getInputStream();
						try {
							// decodeStream yields null if the bytes are not an image; the stream
							// is closed either way by the inner finally.
							bitmapHead = BitmapFactory.decodeStream(inputStream);
						} finally {
							inputStream.close();
						}
						// Cached before the UI is notified, so a later showQRDialog or
						// getHeadImage finds the image without downloading again.
						FileManager.saveFile(urlString,
								Tools.bitmapToString(bitmapHead), true);
						// The message carries no data; it only triggers setting bitmapHead on the
						// UI thread.
						handler.sendEmptyMessage(0);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// Runs on success and on IOException alike, so the connection is always
						// released.
						if (conn != null) {
							conn.disconnect();
						}
					}
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 信息展示
	 */
	private void setDisContent() {
		// Must load before the sex lookup below, which indexes this array.
		sexString = getResources().getStringArray(R.array.xingbie);
		// 设置用户昵称
		ttaNick.mSetName("用户名");
		String nameString = UserInfoModel.getB_userNick();
		// An empty stored value leaves the row's default tip in place; the same holds for pet
		// number, birthday and area.
		if (!nameString.equals("")) {
			ttaNick.mSetTip(nameString);
		}
		// 设置会员号
		ttaPetNum.mSetName("会员号");
		String petString = UserInfoModel.getB_petId();
		if (!petString.equals("")) {
			ttaPetNum.mSetTip(petString);
		}
		// 设置是否认证
		ttaRealName.mSetName("实名认证");
		int validate = UserInfoModel.getB_certvalidate();
		// 0 means not verified; any other value is shown as verified.
		if (validate == 0) {
			ttaRealName.mSetTip("未认证");
		} else {
			ttaRealName.mSetTip("已认证");
		}
		// 设置性别
		ttaSex.mSetName("性别");
		// The field sex takes the stored value, so the sex spinner opens on it. The stored value
		// must be a valid index into R.array.xingbie, or the lookup
		// throws.
		sex = UserInfoModel.getD_sex();
		ttaSex.mSetTip(sexString[sex]);
		// 设置生日
		ttaBirthday.mSetName("出生年月");
		String birthday = UserInfoModel.getD_birthday();
		if (!birthday.equals("")) {
			ttaBirthday.mSetTip(birthday);
		}

		// 设置地区
		ttaArea.mSetName("地区");
		String area = UserInfoModel.getD_location();
		if (!area.equals("")) {
			ttaArea.mSetTip(area);
		}
	}

	@Override
	public void onClick(View v) {
		// Each row id maps to one editor; results of launched activities come back in
		// onActivityResult by request code.
		switch (v.getId()) {
		// 退出当前Activity
		case R.id.bar_left_img:
			this.finish();
			break;
		// 点击更换头像
		case R.id.rlay_persional_info_head:
			BaseApplication.isLodingSd = 1;
			showImgHead();
			break;
		// 点击更换昵称
		case R.id.tta_persional_info_nick: {
			Intent intent = new Intent(this, PersionalModifyActivity.class);
			intent.putExtra("title", "更改昵称");
			// The placeholder tip and an empty tip both go as an empty name, so the editor opens
			// blank instead of with placeholder text.
			if (ttaNick.mGetTip().equals("未设置")
					|| TextUtils.isEmpty(ttaNick.mGetTip())) {
				intent.putExtra("name", "");
			} else {
				intent.putExtra("name", ttaNick.mGetTip());
			}
			intent.putExtra("optype", 1);
			intent.putExtra("opt_string", "nick");
			intent.putExtra("recommend", "好名字可以让你的朋友更容易记住你.");
			// Request code 4; onActivityResult reads "opt_string" from the reply and shows it in
			// the nick row.
			startActivityForResult(intent, 4);
			break;
		}
		case R.id.tta_persional_info_petnum:
			HYToast.show(this, "会员号");
			break;
		// 显示二维码
		case R.id.rlay_persional_info_qrnum:
			showQRDialog();
			break;
		// 认证
		case R.id.tta_persional_info_realname: {
			Intent intent = new Intent(this,
					PersionIdentificationActivity.class);
			// Request code 10; on return the row is re-read from UserInfoModel rather than from
			// the result intent.
			this.startActivityForResult(intent, 10);
			break;
		}
		// 选择性别
		case R.id.tta_persional_info_sex:
			showSexDialog();
			break;
		// 选择出生年月
		case R.id.tta_persional_info_birthday:
			showBirthdayDialog();
			break;
		// 选择地区
		case R.id.tta_persional_info_area:
			showArea();
			break;
		// 安全设置
		case R.id.tta_persional_info_safesetting: {
			Intent intent = new Intent(this, SecuritySettingActivity.class);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 上传数据
	 * 
	 * @param name
	 * @param data
	 * @param optType
	 */
	private void upload(final String name, final String data, int optType) {
		// 形成json文档
		Map<String, Object> map = new HashMap<String, Object>();
		// Body holds sid, the field name with its value, and optype; callers use 3 for sex, 4 for
		// birthday and 5 for location.
		map.put("sid", UserInfoModel.getB_sid());
		map.put(name, data);
		map.put("optype", optType);
		String jsonDoc = XJson.mapToJsonObject(map);
		// 联网
		XHttpClient client = new XHttpClient(this, false, "");
		client.mSetOnGetResultListener(new mGetResultListener() {

			@Override
			public void mOnResult(int state, JSONObject jsonBody) {
				// The row tip is set by the caller before this request, so on a non-zero state the
				// screen shows the new value while UserInfoModel keeps the old one.
				if (state == 0) {
					if (name.equals("sex")) {
						// For sex, data is the spinner position as text; e.g. "1" becomes 1.
						UserInfoModel.setD_sex(Integer.parseInt(data));
					} else if (name.equals("birthday")) {
						UserInfoModel.setD_birthday(data);
					} else if (name.equals("location")) {
						UserInfoModel.setD_location(data);
					}
				}
			}
		});
		// First element is the request path, second the JSON body.
		client.execute(
				new String[] { "/client/my/changeDetailInfo.do", jsonDoc });
	}

	/**
	 * 上传头像
	 * 
	 * @param data
	 */
	private void uploadImage(final String data) {
		// 形成json文档
		Map<String, Object> map = new HashMap<String, Object>();
		// "bs" carries the cropped bitmap encoded by Tools.bitmapToString.
		map.put("sid", UserInfoModel.getB_sid());
		map.put("bs", data);
		String jsonDoc = XJson.mapToJsonObject(map);
		// 联网
		XHttpClient client = new XHttpClient(this, false, "");
		client.mSetOnGetResultListener(new mGetResultListener() {
			@Override
			public void mOnResult(int state, JSONObject jsonBody) {
				if (state == 0) {
					// 获取返回的json字符串中的值
					try {
						// This delete must run before setB_headUrl. Once the new path is stored,
						// the old cache key can no longer be rebuilt. The local urlString below
						// shadows the field, so the field is set to the new key separately.
						FileManager.delFile(XStorage.getRomoteUrl("/images")
								+ UserInfoModel.getB_headUrl() + "big/"
								+ UserInfoModel.getB_sid() + ".png");
						// The reply's photolocation becomes the new head path used in every later
						// cache key.
						String urlString = jsonBody.getString("photolocation");
						UserInfoModel.setB_headUrl(urlString);
						PersionalInfoActivty.this.urlString = XStorage.getRomoteUrl("/images")
								+ urlString + "big/" + UserInfoModel.getB_sid() + ".png";
						// Stores the uploaded string under the new key, so the next getHeadImage
						// finds it in the cache and skips the download.
						FileManager.saveFile(XStorage.getRomoteUrl("/images")
								+ urlString + "big/" + UserInfoModel.getB_sid()
								+ ".png", data, true);
						HYLog.i("hy", XStorage.getRomoteUrl("/images")
								+ urlString + "big/" + UserInfoModel.getB_sid()
								+ ".png");
						// 发送广播修改本地头像
						Intent intent = new Intent();
						// Other components listening for this action can reload the head after the
						// change.
						intent.setAction("PIC_UPLOAD");
						PersionalInfoActivty.this.sendBroadcast(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		client.execute(new String[] { "/client/my/UploadHead.do", jsonDoc });
	}

	/** 设置头像 **/
	private void showImgHead() {
		// 设置头像
		HeadImage.getInstance().showChosePicMenu(PersionalInfoActivty.this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void showSexDialog() {
		if (sexDialog == null) {
			// The spinner is built once with the sex value current at first opening; later
			// openings reuse it.
			csvSex = new CustomSpinnerView(this, sexString, sex);
			csvSex.mSetOnClickListener(new mOnClickListener() {
				@Override
				public void onItemClick(int position) {
					// Dismiss comes first, then the tip and upload, so the dialog closes even if
					// the request is slow.
					sexDialog.dismiss();
					ttaSex.mSetTip(sexString[position]);
					// Position is sent as text and parsed back to an int in upload's success
					// branch.
					upload("sex", position + "", 3);
				}

				@Override
				public void onBlankClick() {
					sexDialog.dismiss();
				}
			});
			sexDialog = new Dialog(this, R.style.dialog);
			sexDialog.setContentView(csvSex);
		}
		sexDialog.show();
	}

	private void showArea() {
		// Dialog width is five sixths of the screen; e.g. 1080 px gives 900 px.
		final int DIALOG_WIDTH = DisplayUtils.getScreenWidth(this) * 5 / 6;
		View view = LayoutInflater.from(this).inflate(
				R.layout.mine_persional_city_pick, null);
		final CityPicker citypicker = (CityPicker) view
				.findViewById(R.id.citypicker);
		TextView citypicker_location = (TextView) view
				.findViewById(R.id.citypicker_location);
		TextView citypicker_cancel = (TextView) view
				.findViewById(R.id.citypicker_cancel);
		TextView citypicker_sure = (TextView) view
				.findViewById(R.id.citypicker_sure);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		// Shows the city held by the application so one tap can use it.
		citypicker_location.setText("当前定位城市：" + app.getCity());
		dialog.setContentView(view);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(DIALOG_WIDTH, LayoutParams.WRAP_CONTENT);
		dialog.show();
		citypicker_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		citypicker_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same picker string goes to the tip and to the upload, keeping screen and
				// request in step.
				ttaArea.mSetTip(citypicker.getCity_string());
				upload("location", citypicker.getCity_string(), 5);
				dialog.dismiss();
			}
		});
		citypicker_location.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the located-city label uses that city directly without the wheel choice.
				ttaArea.mSetTip(app.getCity());
				upload("location", app.getCity(), 5);
				dialog.dismiss();
			}
		});
	}

	/**
	 * 显示出生年月
	 */
	private void showBirthdayDialog() {
		// The picker opens on today's date, not on the stored birthday.
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				new OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// DatePicker months start at 0, hence the +1; no zero padding, so year
						// 1990, month index 4, day 5 give "1990-5-5".
						ttaBirthday.mSetTip(year + "-" + (monthOfYear + 1)
								+ "-" + dayOfMonth);
						upload("birthday", year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth, 4);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}

	private View qrView = null;// 二维码的父布局
	private ImageView imgvUserQr = null;// 二维码

	/**
	 * 显示二维码
	 */
	private void showQRDialog() {
		String userID = UserInfoModel.getB_petId();
		// Everything inside is built once; later nick, sex or head changes do not reach an
		// existing dialog.
		if (qrDialog == null) {
			qrView = LayoutInflater.from(this).inflate(
					R.layout.mine_persional_activity_showqr_view, null);
			CircleImageView imgvHead = (CircleImageView) qrView
					.findViewById(R.id.cimgv_persional_info_qr_head);
			ImageView imgvUserSex = (ImageView) qrView
					.findViewById(R.id.imgv_persional_info_qr_usersex);
			imgvUserQr = (ImageView) qrView
					.findViewById(R.id.imgv_persional_info_qr_userqr);
			// Only the cached head is used; if it is not cached yet, the layout's default image
			// stays.
			String dataString = FileManager.loadFile(urlString);
			if (!TextUtils.isEmpty(dataString)) {
				imgvHead.setImageBitmap(Tools.StringToBitmap(dataString));
			}
			TextView txtvUserName = (TextView) qrView
					.findViewById(R.id.txtv_persional_info_qr_username);
			TextView teamname = (TextView) qrView
					.findViewById(R.id.txtv_persional_info_qr_teamname);
			txtvUserName.setText(UserInfoModel.getB_userNick());
			teamname.setText("会员号：" + UserInfoModel.getB_petId());
			// 1 selects the male icon; any other value selects the female one.
			if (UserInfoModel.getD_sex() == 1) {
				imgvUserSex.setBackgroundResource(R.drawable.man);
			} else {
				imgvUserSex.setBackgroundResource(R.drawable.gril);
			}
			// Base64.NO_WRAP adds no newline, and the value is URL-encoded for the
			// sh query value.
			byte[] encode = Base64.encode(userID.getBytes(), Base64.NO_WRAP);
			String base64ID = new String(encode);
			try {
				// Base64 output can contain '+', '/' and '=', which must be percent-encoded inside
				// a query value.
				base64ID = URLEncoder.encode(base64ID, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String spreadUrl = "http://www.petcare.example/PhoneRegister.jsp?sh="
					+ base64ID;
			HYLog.i("hy", spreadUrl);
			// Needs imgvUserQr, assigned above, since setQrImage draws into it.
			setQrImage(spreadUrl);
			qrDialog = new Dialog(this, R.style.dialog);
			qrDialog.setContentView(qrView);
		}
		qrDialog.show();
	}

	/**
	 * 根据请求生成二维码图片
	 * 
	 * @param url
	 */
	public void setQrImage(String url) {
		// 150dp in pixels; e.g. at density 2.0 this gives 300.
		QR_HEIGHT = Tools.dp2px(getBaseContext(), 150);
		QR_WIDTH = Tools.dp2px(getBaseContext(), 150);
		// With no sid the sample drawable is shown and no code is generated.
		if (UserInfoModel.getB_sid().equals("")) {
			imgvUserQr.setImageDrawable(getResources().getDrawable(
					R.drawable.qr_simple));
		} else {
			try {
				// 判断URL合法性
				if (url == null || "".equals(url) || url.length() < 1) {
					return;
				}
				Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
				// Encodes the URL as UTF-8 inside the QR symbol.
				hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
				BitMatrix bitMatrix = new QRCodeWriter().encode(url,
						BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
				// Row-major buffer: pixel (x, y) sits at y * width + x; e.g. width 300 puts (2, 1)
				// at 302.
				int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
				for (int y = 0; y < QR_HEIGHT; y++) {
					for (int x = 0; x < QR_WIDTH; x++) {
						if (bitMatrix.get(x, y)) {
							// Set modules become opaque black, all others opaque white, so the
							// code scans on any background.
							pixels[y * QR_WIDTH + x] = 0xff000000;
						} else {
							pixels[y * QR_WIDTH + x] = 0xffffffff;
						}

					}
				}
				Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
						Bitmap.Config.ARGB_8888);
				// Stride equals QR_WIDTH to match the row-major layout of pixels.
				bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
				imgvUserQr.setImageBitmap(bitmap);
			} catch (WriterException e) {
				// 生成二维码错误显示默认图片
				imgvUserQr.setImageDrawable(getResources().getDrawable(
						R.drawable.qr_simple));
			}

		}
	}

	/**
	 * 回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 2 is a gallery pick: its content URI is sent to the square crop.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				HeadImage.getInstance().crop(this, uri, aspectX, aspectY,
						outputX, outputY);
			}
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			// Code 1 is a camera shot, read from temp.png in external storage and sent to the same
			// crop.
			File tempFile = new File(Environment.getExternalStorageDirectory(),
					"temp.png");
			HeadImage.getInstance().crop(this, Uri.fromFile(tempFile), aspectX,
					aspectY, outputX, outputY);
		} else if (requestCode == 3 && resultCode == RESULT_OK) {
			// Code 3 is the crop result; its "data" extra bitmap is shown at once and then
			// uploaded.
			Bitmap bitmap = data.getParcelableExtra("data");
			cimgvHead.setImageBitmap(bitmap);
			uploadImage(Tools.bitmapToString(bitmap));
		} else if (requestCode == 4) {
			// Nick editor reply; an empty "opt_string" keeps the current tip.
			if (data != null && !data.equals("null") && !data.equals("")) {
				Bundle extras = data.getExtras();
				String result = extras.getString("opt_string");
				if (!result.equals("")) {
					ttaNick.mSetTip(result);
				}
			}
		} else if (requestCode == 5) {
			if (data != null && !data.equals("null") && !data.equals("")) {
				Bundle extras = data.getExtras();
				String result = extras.getString("opt_string");
				ttaRealName.mSetTip(result);
			}
		} else if (requestCode == 10) {
			// Re-reads the verified flag from UserInfoModel, matching the check in setDisContent.
			if (UserInfoModel.getB_certvalidate() == 0) {
				ttaRealName.mSetTip("未认证");
			}
			else{
				ttaRealName.mSetTip("已认证");
			}
		}
		// Called after the handling above so the base class still sees every result.
		super.onActivityResult(requestCode, resultCode, data);
	}
}

/*
 * Lets a shop owner fill in a shop profile and submit it in two requests. Each tappable row opens
 * an editor, address picker, time picker or photo chooser, and onActivityResult copies the
 * returned value back into the row, keyed by request code. A gallery or camera photo goes through
 * the system crop screen into a file, is halved in size, shown in shop_head and then turned into a
 * string on a background thread under the "picUrl" key of map_image. upload() checks the phone,
 * picture and name, posts the shop fields, and only after the server returns a shopId does
 * uploadImage() post map_image with that id.
 */
package cn.LormeRia.PetHelper.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseApplication;
import cn.LormeRia.PetHelper.common.MainActivity;
import cn.LormeRia.PetHelper.periphery.activity.AddressChoiceActivity;
import cn.LormeRia.PetHelper.utils.ErrorTipUtils;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.ImageTools;
import cn.LormeRia.PetHelper.utils.RegExpUtils;
import cn.LormeRia.PetHelper.utils.Tools;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.view.TtarrowView;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺
 */
@SuppressLint("ValidFragment")
public class ShopFragment extends Fragment implements View.OnClickListener {
	/** 店面头像 */
	private ImageView shop_head;
	/** 店铺名称 */
	private TtarrowView perfect_shop_name;
	/** 手机号码 */
	private TtarrowView perfect_shop_phone;
	/** 店铺地址 */
	private TtarrowView perfect_shop_address;
	/** 店铺简介 */
	private TtarrowView perfect_shop_introduction;
	/** 完成 */
	private Button perfect_shop_ok;
	/** 时间 */
	private TextView perfect_shop_time_start, perfect_shop_time_end;
	/** 店铺简介 */
	private TextView perfect_shop_introduction_text;

	/**
	 * Shared between the UI thread and the encoding thread started in onActivityResult; holds
	 * "picUrl" once a photo has been encoded and "shopId" once the first request succeeds.
	 */
	private Map<String, Object> map_image;
	private Context context;
	/** 获取店铺id */
	private String shopId;
	/** 店铺名 */
	public static final int SHOP_NAME = 11;
	/** 手机号 */
	public static final int SHOP_PHONE = 12;
	/** 店铺地址 */
	public static final int SHOP_ADDRESS = 13;
	/** 店铺简介 */
	public static final int SHOP_INTRODUCTION = 14;
	/**
	 * Chooses what happens after a successful picture upload: 1 finishes the host activity, any
	 * other value defers to PerfectActivity.tag.
	 */
	private int tag = 0;

	/**
	 * Keeps the given context and mode; the fragment can still be built without them through the
	 * empty constructor.
	 */
	@SuppressLint("ValidFragment")
	public ShopFragment(Context context, int tag) {
		this.context = context;
		this.tag = tag;
	}

	/**
	 * Leaves context null and tag 0 when the fragment is created with no arguments; onAttach then
	 * supplies the context.
	 */
	public ShopFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only fills context when the constructor did not, so a context passed in explicitly is
		// kept.
		if (context == null) {
			context = activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_shop_fragment, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		shop_head = (ImageView) view.findViewById(R.id.shop_head);
		perfect_shop_name = (TtarrowView) view.findViewById(R.id.perfect_shop_name);
		perfect_shop_phone = (TtarrowView) view.findViewById(R.id.perfect_shop_phone);
		perfect_shop_address = (TtarrowView) view.findViewById(R.id.perfect_shop_address);
		perfect_shop_introduction = (TtarrowView) view.findViewById(R.id.perfect_shop_introduction);
		perfect_shop_ok = (Button) view.findViewById(R.id.perfect_shop_ok);
		perfect_shop_time_start = (TextView) view.findViewById(R.id.perfect_shop_time_start);
		perfect_shop_time_end = (TextView) view.findViewById(R.id.perfect_shop_time_end);
		perfect_shop_introduction_text = (TextView) view.findViewById(R.id.perfect_shop_introduction_text);
		// The visibility of this text view doubles as the flag for whether an introduction has
		// been entered; onClick and upload both test it.
		perfect_shop_introduction_text.setVisibility(View.GONE);
		// Synchronized because the background encoding thread writes "picUrl" while the UI thread
		// reads and serializes the map.
		map_image = Collections.synchronizedMap(new HashMap<String, Object>());
		shop_head.setOnClickListener(this);
		perfect_shop_name.setOnClickListener(this);
		perfect_shop_phone.setOnClickListener(this);
		perfect_shop_address.setOnClickListener(this);
		perfect_shop_introduction.setOnClickListener(this);
		perfect_shop_time_start.setOnClickListener(this);
		perfect_shop_time_end.setOnClickListener(this);
		perfect_shop_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shop_head:
			// Set just before showImgHead reads it, so the dialog opened from here always hides
			// its upload_choice_lin section.
			BaseApplication.isLodingSd = 1;
			showImgHead();
			break;
		case R.id.perfect_shop_name:
			Intent intent3 = new Intent(context, PerfectEditActivity.class);
			intent3.putExtra("title", "店名");
			// When the row still shows its prompt or is empty, an empty name is sent so the editor
			// starts blank rather than with the prompt text.
			if (perfect_shop_name.mGetTip().equals("请输入店面的全名称")
					|| TextUtils
							.isEmpty(perfect_shop_name.mGetTip())) {
				intent3.putExtra("name", "");
			} else {
				intent3.putExtra("name", perfect_shop_name.mGetTip());
			}
			startActivityForResult(intent3, SHOP_NAME);
			break;
		case R.id.perfect_shop_phone:
			Intent intent4 = new Intent(context, PerfectEditActivity.class);
			intent4.putExtra("title", "联系电话");
			// With no "name" extra the editor's getIntExtra falls back to 0 and its text value
			// stays null, so the field opens empty.
			if (!perfect_shop_phone.mGetTip().equals("请输入手机号")
					&& !TextUtils.isEmpty(perfect_shop_phone.mGetTip())) {
				// Sent as text: an 11-digit phone number does not fit in an int.
				intent4.putExtra("name", perfect_shop_phone.mGetTip());
			}
			startActivityForResult(intent4, SHOP_PHONE);
			break;
		case R.id.perfect_shop_time_start:
			showStartDialog();
			break;
		case R.id.perfect_shop_time_end:
			showEndDialog();
			break;
		case R.id.perfect_shop_address:
			Intent intent2 = new Intent(context, AddressChoiceActivity.class);
			intent2.putExtra("title", "地址");
			startActivityForResult(intent2, SHOP_ADDRESS);
			break;
		case R.id.perfect_shop_introduction:
			Intent intent5 = new Intent(context, PerfectEditActivity.class);
			intent5.putExtra("title", "店铺简介");
			// The introduction is prefilled only when it has been shown, which happens once a
			// non-empty result has come back.
			if (perfect_shop_introduction_text.getVisibility() == View.VISIBLE) {
				intent5.putExtra("name", perfect_shop_introduction_text.getText()
						.toString());
			} else {
				intent5.putExtra("name", "");
			}
			startActivityForResult(intent5, SHOP_INTRODUCTION);
			break;
		case R.id.perfect_shop_ok:
			upload();
			break;

		default:
			break;
		}
	}

	/**
	 * 显示时间结束时间
	 */
	private void showEndDialog() {
		Calendar calendar = Calendar.getInstance();
		// The picker starts at the current time in 24-hour mode; the start-time dialog below works
		// the same way but writes into the start field.
		TimePickerDialog dialog = new TimePickerDialog(getActivity(),
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						String hour, minut;
						// Pads to two digits, so 9 hours and 5 minutes become "09:05" and 14:30
						// stays "14:30".
						if (hourOfDay < 10) {
							hour = "0" + hourOfDay;
						} else {
							hour = hourOfDay + "";
						}
						if (minute < 10) {
							minut = "0" + minute;
						} else {
							minut = minute + "";
						}
						perfect_shop_time_end.setText(hour + ":" + minut);
					}
				}, calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), true);
		dialog.show();
	}

	/**
	 * 显示时间起始时间
	 */
	private void showStartDialog() {
		Calendar calendar = Calendar.getInstance();
		TimePickerDialog dialog = new TimePickerDialog(getActivity(),
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						String hour, minut;
						if (hourOfDay < 10) {
							hour = "0" + hourOfDay;
						} else {
							hour = hourOfDay + "";
						}
						if (minute < 10) {
							minut = "0" + minute;
						} else {
							minut = minute + "";
						}
						perfect_shop_time_start.setText(hour + ":" + minut);
					}
				}, calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), true);
		dialog.show();

	}

	/**
	 * 设置头像
	 */
	private void showImgHead() {
		// Shown as a full-width dialog pinned to the bottom of the screen, offering gallery,
		// camera or cancel.
		View view = LayoutInflater.from(context).inflate(R.layout.view_photo_choice, null);
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);
		dialog.show();
		view.findViewById(R.id.crop_gallery).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
						// Devices whose model string contains any of these substrings get an
						// ACTION_PICK on the media store; the rest get a generic image content
						// chooser. Both use request code 2.
						if (Build.MODEL.contains("H60") || Build.MODEL.contains("HUAWEI") || Build.MODEL.contains("PE")) {
							Intent intentHuawei = new Intent();
							intentHuawei.setAction(Intent.ACTION_PICK);
							intentHuawei.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							/* 取得相片后返回本画面 */
							startActivityForResult(intentHuawei, 2);
						} else {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT,
									null);
							intent.setType("image/*");
							startActivityForResult(intent, 2);
						}
					}
				});
		view.findViewById(R.id.crop_camera).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes its photo to this external-storage file; the
						// request-code 1 branch of onActivityResult rebuilds the same path, so the
						// two names must stay equal.
						File f = new File(Environment
								.getExternalStorageDirectory(), "image.png");
						Uri imageUri = Uri.fromFile(f);
						// 指定摄像头拍摄的照相保存路径
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						startActivityForResult(intent, 1);
					}
				});
		view.findViewById(R.id.view_photo_Cancel).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		// Because the only caller sets the flag to 1 first, the section is hidden when the dialog
		// is opened from the shop photo.
		if (BaseApplication.isLodingSd == 1) {
			view.findViewById(R.id.upload_choice_lin).setVisibility(View.GONE);
		}
	}

	private void upload() {
		// Checks run in this order and stop at the first failure: phone format, then a picture
		// present, then a shop name.
		if (!RegExpUtils.checkPhone(perfect_shop_phone.mGetTip())) {
			ErrorTipUtils.ShowErrorByString(getActivity(), "手机号码格式不正确");
			return;
		}
		// "picUrl" only appears once the background encoding thread has finished, so a tap made
		// while a photo is still being encoded is turned away here.
		if (!map_image.containsKey("picUrl")) {
			// 未上传店铺照片
			HYToast.show(getActivity(), "请选择店铺图片");
			return;
		}
		if (perfect_shop_name.mGetTip().equals("请输入店面的全名称")) {
			// 未完善店铺名
			HYToast.show(getActivity(), "请输入店铺名称");
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserInfoModel.getB_sid());
		map.put("shopName", perfect_shop_name.mGetTip());
		map.put("tel", perfect_shop_phone.mGetTip());
		// 营业时间
		String start = perfect_shop_time_start.getText().toString();
		String end = perfect_shop_time_end.getText().toString();
		// Fields still showing their prompt fall back to the whole day, so only a start of 08:30
		// gives "08:30-23:59" and only an end of 18:00 gives "00:00-18:00".
		if (start.equals("起始时间") && end.equals("结束时间")) {
			map.put("businessTime", "00:00-23:59");
		} else if (start.equals("起始时间")) {
			map.put("businessTime", "00:00" + "-" + end);
		} else if (end.equals("结束时间")) {
			map.put("businessTime", start + "-" + "23:59");
		} else {
			map.put("businessTime", start + "-" + end);
		}
		map.put("address", perfect_shop_address.mGetTip());
		// 店铺简介
		if (perfect_shop_introduction_text.getVisibility() != View.VISIBLE) {
			map.put("intro", "");
		} else {
			map.put("intro", perfect_shop_introduction_text.getText().toString());
		}
		String jsonDoc = XJson.mapToJsonObject(map);
		HYLog.i("hy", map.toString());
		try {
			// Each submission builds a new client; its listener runs when the request finishes.
			XHttpClient httpClient = new XHttpClient(context, true, "");
			httpClient.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

				@Override
				public void mOnResult(int errorCode, JSONObject jsonBody) {
					// Success starts the second request, so the picture is only sent after the
					// shop record exists and shopId has been read from the response.
					if (errorCode == 0) {
						HYLog.i("hy", jsonBody.toString());
						// 返回shopId
						try {
							shopId = jsonBody.getString("shopId");
							HYLog.i("hy", shopId + "++");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// 上传图片
						uploadImage();
					} else {
						HYToast.show(context,
								"由于您的网络不稳定,请管理网络后重启应用。");
					}
				}
			});
			// The first array element is the endpoint path and the second is the JSON body built
			// from map.
			httpClient.execute(new String[] { "/client/shop/addShopInfo.do",
					jsonDoc });
		} catch (Exception e) {
			e.printStackTrace();
			HYToast.show(context, "由于您的网络不稳定,请管理网络后重启应用。");
		}
	}

	/**
	 * 上传图片
	 */
	private void uploadImage() {
		String jsonDoc;
		// Iterating a Collections.synchronizedMap during serialization needs the map's own lock,
		// which also keeps the encoding thread from writing mid-way.
		synchronized (map_image) {
			map_image.put("shopId", shopId);
			jsonDoc = XJson.mapToJsonObject(map_image);
		}
		try {
			XHttpClient httpClient = new XHttpClient(context, true, "");
			httpClient.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

				@Override
				public void mOnResult(int errorCode, JSONObject jsonBody) {
					if (errorCode == 0) {
						// Disabled after a successful upload so the same shop cannot be submitted
						// again from this screen.
						perfect_shop_ok.setEnabled(false);
						HYToast.show(context, "上传成功！");
						// A tag of 0 in PerfectActivity is changed to 2 before change(0) is
						// called, while 1 starts MainActivity and closes this screen; other values
						// only show the toast.
						if (tag == 1) {
							getActivity().finish();
						} else if (PerfectActivity.tag == 0) {
							PerfectActivity.tag = 2;
							PerfectActivity.change(0);
						} else if (PerfectActivity.tag == 1) {
							// 启动主界面
							Intent intent = new Intent(getActivity(),
									MainActivity.class);
							startActivity(intent);
							getActivity().finish();
						}
					} else {
						HYToast.show(context,
								"由于您的网络不稳定,请管理网络后重启应用。");
					}
				}
			});
			httpClient.execute(new String[] { "/client/shop/addShopPic.do",
					jsonDoc });
		} catch (Exception e) {
			e.printStackTrace();
			HYToast.show(context, "由于您的网络不稳定,请管理网络后重启应用。");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		/*
		 * photograph result
		 */
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) { // 图库返回
			// The picked image URI is sent to crop2, whose result comes back under request code 4.
			if (data != null) {
				// 得到图片的全路径
				Uri originalUri = data.getData();
				crop2(context, originalUri);
			}
		} else if (requestCode == 1 && resultCode == Activity.RESULT_OK) { // 相机返回
			// The camera returns no URI here, so the file it was told to write is located again
			// and sent to crop, whose result arrives as request code 3.
			File f = new File(Environment.getExternalStorageDirectory(),
					"image.png");
			Uri imageUri = Uri.fromFile(f);
			crop(context, imageUri);
		} else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
			final Bitmap newBitmap;
			// The crop was asked not to return data, so the bitmap is read from the output file
			// named in crop, not from the intent.
			if (data != null) {
				// 拿到剪切数据
				Bitmap cut_bitmap = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory() + "/imagess.png");
				// A missing or unreadable crop file ends handling here, leaving the old image and
				// any earlier "picUrl" in place.
				if (cut_bitmap == null) {
					return;
				}
				// Halves each side, so a 600x400 crop becomes 300x200, a quarter of the pixels to
				// encode and send.
				newBitmap = ImageTools.zoomBitmap(cut_bitmap,
						cut_bitmap.getWidth() / 2, cut_bitmap.getHeight() / 2);
				// The full-size bitmap is recycled once the smaller copy exists; only newBitmap is
				// shown and encoded.
				cut_bitmap.recycle();
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) shop_head
						.getLayoutParams();
				layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
				layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
				shop_head.setLayoutParams(layoutParams);
				shop_head.setScaleType(ImageView.ScaleType.FIT_XY);
				shop_head.setImageBitmap(newBitmap);
				// 子线程中将图片转为字符串
				new Thread(new Runnable() {
					public void run() {
						// Encoding runs off the UI thread; upload refuses to submit until this put
						// has made "picUrl" present.
						String image = Tools.bitmapToString(newBitmap);
						map_image.put("picUrl", image);
					}
				}).start();
			}
		} else if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
			final Bitmap newBitmap;
			if (data != null) {
				// 拿到剪切数据
				Bitmap cut_bitmap = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory() + "/images.png");
				if (cut_bitmap == null) {
					return;
				}
				newBitmap = ImageTools.zoomBitmap(cut_bitmap,
						cut_bitmap.getWidth() / 2, cut_bitmap.getHeight() / 2);
				cut_bitmap.recycle();
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) shop_head
						.getLayoutParams();
				layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
				layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
				shop_head.setLayoutParams(layoutParams);
				shop_head.setScaleType(ImageView.ScaleType.FIT_XY);
				shop_head.setImageBitmap(newBitmap);
				// 子线程中将图片转为字符串
				new Thread(new Runnable() {
					public void run() {
						String image = Tools.bitmapToString(newBitmap);
						map_image.put("picUrl", image);
					}
				}).start();
			}
		}else if (requestCode == SHOP_NAME && data != null) {
			// No result-code check is needed for the editor, which returns RESULT_OK even on back
			// press; an empty string leaves the row unchanged.
			String title= data.getStringExtra("data");
			if (title .equals("")) {
				return;
			}
			perfect_shop_name.mSetColor();
			perfect_shop_name.mSetTip(title);
		}else if (requestCode == SHOP_PHONE && data != null) {
			String phone= data.getStringExtra("data");
			if (phone .equals("")) {
				return;
			}
			perfect_shop_phone.mSetColor();
			perfect_shop_phone.mSetTip(phone);
		}else if (requestCode == SHOP_ADDRESS && data != null) {
			// The address picker returns its value under "address", unlike the editor's "data",
			// and a null or empty value is ignored.
			String address= data.getStringExtra("address");
			if (TextUtils.isEmpty(address)) {
				return;
			}
			perfect_shop_address.mSetColor();
			perfect_shop_address.mSetTip(address);
		}else if (requestCode == SHOP_INTRODUCTION && data != null) {
			String introduction= data.getStringExtra("data");
			if (introduction .equals("")) {
				return;
			}
			// Showing the text view marks the introduction as entered, which upload and the next
			// edit rely on.
			if (perfect_shop_introduction_text.getVisibility() != View.VISIBLE) {
				perfect_shop_introduction_text.setVisibility(View.VISIBLE);
			}
			perfect_shop_introduction_text.setText(introduction);
		}
		// Passed on to the base class after every branch that does not return early.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the system crop screen for a 3:2 region of the camera photo, written as PNG to its own
	 * file and reported back as request code 3.
	 */
	public void crop(Context mContext, Uri uri) {
		int outputX = Tools.getWindowPx((Activity) mContext).widthPixels;// 宽
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 2);
		intent.putExtra("scale", true);
		File f = new File(Environment.getExternalStorageDirectory(),
				"imagess.png");
		Uri imageUri = Uri.fromFile(f);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// With return-data false the cropped image is taken only from the EXTRA_OUTPUT file, so
		// the request-code 3 branch must read that same file name.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, 3);

	}

	/**
	 * Same crop settings as crop, but for gallery images: a different output file and request code
	 * 4, so the two sources never overwrite each other's result.
	 */
	public void crop2(Context mContext, Uri uri) {
		int outputX = Tools.getWindowPx((Activity) mContext).widthPixels;// 宽
		File f = new File(Environment.getExternalStorageDirectory(),
				"images.png");
		Uri imageUri = Uri.fromFile(f);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 2);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", false);
		startActivityForResult(intent, 4);
	}
}

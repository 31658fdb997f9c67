/*
 * Fragment for completing the user profile: nickname, sex, birthday, address and a head image,
 * each shown as the tip text of a TtarrowView row. Values come back through onActivityResult,
 * keyed by request codes 1 (camera), 2 (gallery), 3 (crop), MINE_NAME and MINE_ADDRESS, and each
 * updates its row. upload copies the tips and sex into the field map, which already holds the
 * cropped image under "bs". It requires every row to differ from its hint and an image to be
 * present, then posts the map as JSON. On success it updates UserInfoModel and advances
 * PerfectActivity according to its static tag.
 */
package cn.LormeRia.PetHelper.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import android.widget.Button;
import android.widget.DatePicker;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseApplication;
import cn.LormeRia.PetHelper.common.MainActivity;
import cn.LormeRia.PetHelper.dataBase.FileManager;
import cn.LormeRia.PetHelper.periphery.activity.AddressChoiceActivity;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.Tools;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.view.CircleImageView;
import cn.LormeRia.PetHelper.view.CustomSpinnerView;
import cn.LormeRia.PetHelper.view.TtarrowView;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import cn.LormeRia.PetHelper.utils.XStorage;

@SuppressLint("ValidFragment")
public class MineFragment extends Fragment implements View.OnClickListener {
	/**
	 * Request codes for startActivityForResult; they stay distinct from 1, 2 and 3, which the
	 * image flow uses.
	 */
	public static final int MINE_NAME = 15;
	public static final int MINE_AGE = 16;
	public static final int MINE_ADDRESS = 17;
	private TtarrowView perfect_name;
	private TtarrowView perfect_sex;
	private TtarrowView perfect_birth;
	private TtarrowView perfect_address;
	private Button perfect_mine_ok;
	private CircleImageView mine_head;
	/**
	 * Request body built up across calls; a head image stored under "bs" remains until a later
	 * crop replaces it.
	 */
	private Map<String, Object> map;
	/**
	 * Index into the xingbie string array picked in showSexDialog, sent as-is in the upload.
	 */
	private int sex = 1;
	private CustomSpinnerView csvSex = null;
	private Dialog sexDialog = null;
	private String[] sexString;
	private Context context;

	/**
	 * The lint suppression allows this non-default constructor. The fragment uses the context
	 * passed here, or its host when the system recreates it.
	 */
	@SuppressLint("ValidFragment")
	public MineFragment(Context context) {

		this.context = context;
	}

	public MineFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (context == null) {
			context = activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_mine_fragment, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mine_head = (CircleImageView) view.findViewById(R.id.mine_head);
		perfect_name = (TtarrowView) view.findViewById(R.id.perfect_name);
		perfect_sex = (TtarrowView) view.findViewById(R.id.perfect_sex);
		perfect_birth = (TtarrowView) view.findViewById(R.id.perfect_birth);
		perfect_address = (TtarrowView) view.findViewById(R.id.perfect_address);
		perfect_mine_ok = (Button) view.findViewById(R.id.perfect_mine_ok);
		map = new HashMap<String, Object>();
		mine_head.setOnClickListener(this);
		perfect_name.setOnClickListener(this);
		perfect_sex.setOnClickListener(this);
		perfect_birth.setOnClickListener(this);
		perfect_address.setOnClickListener(this);
		perfect_mine_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_head:
			// Setting isLodingSd to 1 here makes showImgHead hide upload_choice_lin in the dialog
			// it opens.
			BaseApplication.isLodingSd = 1;
			showImgHead();
			break;
		case R.id.perfect_name:
			Intent intent = new Intent(context, PerfectEditActivity.class);
			intent.putExtra("title", "昵称");

			// The current tip is passed on only when it is a real name rather than the placeholder
			// or empty text, so the editor opens blank on first use.
			if (!perfect_name.mGetTip().equals("请输入昵称") && !TextUtils.isEmpty(perfect_name.mGetTip())) {
				intent.putExtra("name", perfect_name.mGetTip());
			} else {
				intent.putExtra("name", "");
			}
			startActivityForResult(intent, MINE_NAME);
			break;
		case R.id.perfect_sex:
			showSexDialog();
			break;
		case R.id.perfect_birth:
			showBirthdayDialog();
			break;
		case R.id.perfect_address:
			Intent intent_address = new Intent(context, AddressChoiceActivity.class);
			intent_address.putExtra("title", "地址");
			startActivityForResult(intent_address, MINE_ADDRESS);
			break;
		case R.id.perfect_mine_ok:
			upload();
			break;

		default:
			break;
		}

	}

	/*
	 * 出生日期
	 */
	private void showBirthdayDialog() {
		Calendar calendar = Calendar.getInstance();
		// The picker starts at today's date.
		DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						perfect_birth.mSetColor();
						// monthOfYear is zero-based, hence the +1, and nothing is zero-padded:
						// month index 0 with day 9 gives "Y-1-9" for year Y.
						perfect_birth.mSetTip(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		datePickerDialog.show();
	}

	/*
	 * 头像更换框
	 */
	private void showImgHead() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_photo_choice, null);
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		// A full-width dialog anchored to the bottom of the screen.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);
		dialog.show();

		view.findViewById(R.id.crop_gallery).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					// Request 2 returns the picked image's Uri in data.getData, which
					// onActivityResult then sends to crop.
					startActivityForResult(intent, 2);
			}
		});
		view.findViewById(R.id.crop_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full image to temp.png on external storage. For request 1,
				// onActivityResult reads that same path instead of the result intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.png")));
				startActivityForResult(intent, 1);
			}
		});
		view.findViewById(R.id.view_photo_Cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		if (BaseApplication.isLodingSd == 1) {
			view.findViewById(R.id.upload_choice_lin).setVisibility(View.GONE);
		}
	}

	/*
	 * 性别
	 */
	private void showSexDialog() {
		sexString = getResources().getStringArray(R.array.xingbie);

		// The dialog and spinner are built once and reused. sexString is reloaded on each call,
		// and the listener reads it through the field.
		if (sexDialog == null) {
			csvSex = new CustomSpinnerView(context, sexString, 0);
			csvSex.mSetOnClickListener(new CustomSpinnerView.mOnClickListener() {

				@Override
				public void onItemClick(int position) {
					// The chosen position becomes the sex value sent by upload, and its label
					// replaces the row tip.
					sex = position;
					sexDialog.dismiss();
					perfect_sex.mSetColor();
					perfect_sex.mSetTip(sexString[position]);
				}

				@Override
				public void onBlankClick() {
					sexDialog.dismiss();
				}
			});
			sexDialog = new Dialog(context, R.style.dialog);
			sexDialog.setContentView(csvSex);
		}
		sexDialog.show();
	}

	private void upload() {
		map.put("userid", UserInfoModel.getB_sid());
		map.put("nickname", perfect_name.mGetTip());
		map.put("sex", sex);
		map.put("birthday", perfect_birth.mGetTip());
		map.put("location", perfect_address.mGetTip());
		// Each row's tip is compared with its hint string resource. The empty branch is the case
		// where all four are filled; any row still showing its hint stops the upload with a toast.
		if ((!perfect_sex.mGetTip().equals(getResources().getString(R.string.perfect_sex_hint)))
				&& (!perfect_birth.mGetTip().equals(getResources().getString(R.string.perfect_birth_hint)))
				&& (!perfect_name.mGetTip().equals(getResources().getString(R.string.perfect_name_hint)))
				&& (!perfect_address.mGetTip().equals(getResources().getString(R.string.perfect_address_hint)))) {
		} else {
			HYToast.show(getActivity(), "请补全信息后上传！");
			return;
		}
		map.toString();
		// "bs" is set only by a crop result (request 3), so an upload without a head image stops
		// here.
		if (!map.containsKey("bs")) {

			HYToast.show(getActivity(), "请补全信息后上传！");
			return;
		}

		// 将map转换为JSON字符串
		String jsonDoc = XJson.mapToJsonObject(map);
		try {
			// The listener is attached before execute, which receives the request path and the
			// JSON body. mOnResult treats resultCode 0 as success.
			new XHttpClient(context, true, "")
					.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
						@Override
						public void mOnResult(int resultCode, JSONObject jsonBody) {
							if (resultCode == 0) {
								UserInfoModel.setD_birthday(perfect_birth.mGetTip());
								UserInfoModel.setB_userNick(perfect_name.mGetTip());
								UserInfoModel.setD_sex(sex);
								// The file name joins the remote images URL, the user's head URL,
								// "big/", the sid and ".png". The image string stored under "bs"
								// is saved under that name.
								String fileName = XStorage.getRomoteUrl("/images") + UserInfoModel.getB_headUrl() + "big/"
										+ UserInfoModel.getB_sid() + ".png";
								FileManager.saveFile(fileName, map.get("bs").toString(), true);
								// The button is disabled after success, so the same profile cannot
								// be sent again from this page.
								perfect_mine_ok.setEnabled(false);
								HYToast.show(context, "上传成功！");
								// When tag is 0, it becomes 1 and the pager moves to the shop
								// page. When tag is 2, the user goes to MainActivity and the host
								// finishes. When tag is 1, the user stays on this page.
								if (PerfectActivity.tag == 0) {
									PerfectActivity.tag = 1;
									PerfectActivity.change(1);
								} else if (PerfectActivity.tag == 2) {
									Intent intent = new Intent(getActivity(), MainActivity.class);
									startActivity(intent);
									getActivity().finish();
								}
							} else {
								HYToast.show(context, "由于您的网络不稳定,请管理网络后重启应用。");
							}
						}

					}).execute(new String[] { "/client/base/complementUserInfo.do", jsonDoc });
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception raised while building or starting the request shows the same network
			// message as a failed result.
			HYToast.show(context, "由于您的网络不稳定,请管理网络后重启应用。");
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A gallery pick that returns no data is ignored; otherwise the picked Uri goes to crop.
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				crop(context, uri);

			}
		} else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			File tempFile = new File(Environment.getExternalStorageDirectory(), "temp.png");
			// The camera result is read from the temp.png path given as EXTRA_OUTPUT, not from the
			// intent.
			crop(context, Uri.fromFile(tempFile));

		} else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
			// Because crop asked for return-data, the cropped bitmap arrives in the "data" extra.
			// It is shown and stored as a string under "bs" for upload.
			Bitmap bitmap = data.getParcelableExtra("data");
			mine_head.setImageBitmap(bitmap);
			map.put("bs", Tools.bitmapToString(bitmap));
		} else if (requestCode == MINE_NAME && data != null) {
			String result = data.getStringExtra("data");
			// An empty result leaves the current name tip unchanged.
			if (result.equals("")) {
				return;
			}
			perfect_name.mSetColor();
			perfect_name.mSetTip(result);
		} else if (requestCode == MINE_AGE) {
			// The MINE_AGE result also arrives in the "data" extra and replaces the birthday tip.
			String result = data.getStringExtra("data");
			if (result.equals("")) {
				return;
			}
			perfect_birth.mSetColor();
			perfect_birth.mSetTip(result);
		} else if (requestCode == MINE_ADDRESS && data != null) {
			// The address comes back under "address"; a null or empty result leaves the row
			// unchanged.
			String result = data.getStringExtra("address");
			if (TextUtils.isEmpty(result)) {
				return;
			}
			perfect_address.mSetColor();
			perfect_address.mSetTip(result);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 设置裁剪图片
	 */
	private void crop(Context mContext, Uri uri) {

		// Asks the system crop action for a square 200×200 PNG with face detection off.
		// return-data true makes the result intent carry the bitmap for request 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true); // 无人脸识别
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

}

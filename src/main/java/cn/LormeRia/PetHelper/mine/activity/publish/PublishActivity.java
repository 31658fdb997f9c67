/*
 * Builds and submits a form that publishes a nearby activity: the screen collects pictures, title,
 * date, category, shop, location, phone, details, participation notes and a points budget, checks
 * them in a fixed order, posts the base record, then uploads each picture in its own request,
 * chained through result callbacks. Pictures arrive either as cropped images decoded from fixed
 * external-storage files or through a CHOICE_IMAGE broadcast of indices that FileManager loads;
 * each becomes a Bitmap in mlistData and an encoded string in picList, and the two lists must stay
 * index-aligned. On start it fetches the user's scores, whose sum caps the total budget, and the
 * shop name. The tag field blocks a second submit while a chain runs, and the static num counts
 * processed images.
 */
package cn.LormeRia.PetHelper.mine.activity.publish;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.common.BaseApplication;
import cn.LormeRia.PetHelper.dataBase.FileManager;
import cn.LormeRia.PetHelper.mine.activity.shop.NewShopActivity;
import cn.LormeRia.PetHelper.periphery.activity.AddressChoiceActivity;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.ImageTools;
import cn.LormeRia.PetHelper.utils.SelectImage;
import cn.LormeRia.PetHelper.utils.Tools;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XHttpClient.mGetResultListener;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.view.TtarrowView;
import cn.LormeRia.PetHelper.widget.TAToggleButton;
import cn.LormeRia.PetHelper.widget.myDialogTips;
import cn.LormeRia.PetHelper.widget.myDialogTips.myDialogTipsOnClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：发布周边活动
 */

public class PublishActivity extends BaseActivity implements OnClickListener {

	private RelativeLayout descLayout;
	private ImageView btn_back, publish_iv_add, publish_iv_coupon;
	private TextView bar_title, txtvTitle, publish_total_integral_txt,
			publish_all_input_txt;
	private EditText txtvPhone;
	private Button publish_ok;
	private TtarrowView txtvAddress, txtvClassify, txtShop, txtTime, txtHint,
			txtvDesc;
	private View perfect_info_title;
	private EditText txtvSingle;// 点击
	private EditText txtvTotal;// 总额
	private EditText publish_title;// 标题
	private TAToggleButton tatoggle_publish_coupon;
	/**
	 * Request codes for the pickers started in onClick; onActivityResult branches on them, and the
	 * literal codes 1 to 4 there belong to the image-selection flow instead.
	 */
	public static final int TXT_TITTLE = 11;
	public static final int TXT_DESC = 12;
	public static final int TXT_CLASSIFY = 13;
	public static final int TXT_LOCATION = 14;
	public static final int TXT_HINT = 15;
	public static final int TXT_SHOP = 16;

	private ArrayList<Integer> int_tag = new ArrayList<Integer>();// 选择图片的标识

	private GridView gridView;
	private List<Bitmap> mlistData; // 装载图片
	/**
	 * Static, so the count is shared by every instance of this class and survives the activity; it
	 * is reset in onBackPressed and before each publish attempt.
	 */
	public static int num = 0; // 选图成功,并处理成功之后图片的数量。
	private List<String> picList = null; // 装载上传到服务器图片
	private PicAdapter adapter;
	private int classifyId = 0;
	private String address;
	private String areaProv;// 省
	private String areaCity;// 市
	private String areaSale;// 区
	private double addressX = 0.0d, addressY = 0.0d;
	private String prodId = ""; // 上传图片活动ID
	private int isHavePloy = 0; // 是否使用福利赠送
	/**
	 * Set to 2 at the start of publishOk and back to 1 by every failed check or a non-zero server
	 * code, so taps on the publish button are refused while a request chain is running.
	 */
	private int tag = 1;// 1 可发布，2 正在上传
	private int classfy = 0; // 1标识为今日特惠
	private String name;
	private Bitmap selectedBitmap;
	private String shop_id;

	private String generalScore = "0";
	private String pubScore = "0";
	private String shop_name;// 店铺名称
	private String shopid = "";
	private String CHOICE_IMAGE = "CHOICE_IMAGE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mine_publish_publish);
		// A value of 1 switches to today's-special mode, which fixes the shop row and changes
		// isjrth and shopType in the publish request.
		classfy = this.getIntent().getIntExtra("classfy", 0);
		String type = getIntent().getStringExtra("type");
		if (!TextUtils.isEmpty(type)) {
			// A non-numeric "type" extra makes parseInt throw here, inside onCreate.
			classifyId = Integer.parseInt(type);
		}
		getWidget();
	}

	private void getWidget() {
		perfect_info_title = (View) findViewById(R.id.publish_info_title);
		perfect_info_title.setBackgroundResource(R.color.green_blue);
		bar_title = (TextView) findViewById(R.id.bar_title);
		bar_title.setText("周边活动发布");
		btn_back = (ImageView) findViewById(R.id.bar_left_img);
		mlistData = new ArrayList<Bitmap>();
		picList = new ArrayList<String>();
		publish_all_input_txt = (TextView) findViewById(R.id.publish_all_input_txt);// 总额
		publish_total_integral_txt = (TextView) findViewById(R.id.publish_total_integral_txt);// 投入额
		txtvDesc = (TtarrowView) findViewById(R.id.publish_describe_txt);// 详情
		txtvClassify = (TtarrowView) findViewById(R.id.publish_category_view);
		txtvAddress = (TtarrowView) findViewById(R.id.publish_position_view);
		txtShop = (TtarrowView) findViewById(R.id.publish_shop_view);
		txtHint = (TtarrowView) findViewById(R.id.publish_hint_txt);
		txtTime = (TtarrowView) findViewById(R.id.publish_time_txt);
		txtvSingle = (EditText) findViewById(R.id.publish_singlechick_input_txt);
		txtvTotal = (EditText) findViewById(R.id.publish_total_integral_input_txt);
		publish_title = (EditText) findViewById(R.id.publish_title);
		txtvPhone = (EditText) findViewById(R.id.publish_phone_txt);
		publish_iv_add = (ImageView) findViewById(R.id.publish_iv_add);
		publish_iv_coupon = (ImageView) findViewById(R.id.publish_iv_coupon);
		publish_ok = (Button) findViewById(R.id.publish_ok);
		tatoggle_publish_coupon = (TAToggleButton) findViewById(R.id.tatoggle_publish_coupon);
		tatoggle_publish_coupon.setToggleOn();// 默认赠送
		// Kept in step with the toggle's starting on state so the request reflects the default
		// gift setting before the user touches it.
		isHavePloy = 1;
		gridView = (GridView) findViewById(R.id.gv_upload);
		adapter = new PicAdapter(getApplicationContext());
		gridView.setAdapter(adapter);
		gridView.setVisibility(View.GONE);
		txtvPhone.setText(UserInfoModel.getB_phone());
		// 今日特惠，去除店铺类别
		if (classfy == 1) {
			// In this mode the shop row gets a fixed label and no click listener, so
			// PublishShopActivity cannot be opened.
			txtShop.mSetTip("今日特惠");
			txtShop.mSetColor();
		} else {
			txtShop.setOnClickListener(this);
		}
		txtvClassify.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		publish_iv_add.setOnClickListener(this);
		publish_ok.setOnClickListener(this);
		txtvDesc.setOnClickListener(this);
		txtHint.setOnClickListener(this);
		txtTime.setOnClickListener(this);
		txtvAddress.setOnClickListener(this);
		tatoggle_publish_coupon
				.setOnToggleChanged(new TAToggleButton.OnToggleChanged() {

					@Override
					public void onToggle(boolean on) {
						// On shows general plus pub score, off shows general only; with 100 and 20
						// that is 120 versus 100. publishOk reads this text as the upper limit for
						// the total budget.
						if (on) {
							isHavePloy = 1;
							publish_all_input_txt.setText(String
									.valueOf(Integer.parseInt(generalScore)
											+ Integer.parseInt(pubScore)));
						} else {
							isHavePloy = 0;
							publish_all_input_txt.setText(String
									.valueOf(Integer.parseInt(generalScore)));
						}
					}

				});
		// Both requests are asynchronous; until getUserScore answers, the available-total text is
		// not filled by this code, which publishOk checks.
		getCurrent();
		// 判断是否创建过店铺
		getShop();
		// Paired with unregisterReceiver in onDestroy.
		registerBoradcastReceiver();
	}

	// 获取店铺
	private void getShop() {
		// The request is only sent when the user has a shop id; otherwise shop_name stays null and
		// is put into the publish map that way.
		if (!UserInfoModel.getShopid().equals("")) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userid", UserInfoModel.getB_sid());
			String jsonDoc = XJson.mapToJsonObject(map);
			new XHttpClient(this, false, "")
					.mSetOnGetResultListener(
							new mGetResultListener() {
								@Override
								public void mOnResult(int code, JSONObject jsonS) {
									// Any non-zero code or a missing shopInfo or shopname key
									// leaves shop_name unchanged.
									if (code == 0) {
										try {
											JSONObject json = jsonS
													.getJSONObject("shopInfo");
											shop_name = json.getString("shopname");
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							})
					.execute(
							new String[] { "/client/shop/getShopInfoBean.do",
									jsonDoc });
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_img:
			finish();
			break;
		case R.id.publish_iv_add:// 选择照片
			// The limit of three matches the three picture slots of the upload chain.
			if (mlistData.size() == 3) {
				HYToast.show(this, "最多选择3张,请先删除多余的照再选择");
				break;
			}
			BaseApplication.isLodingSd = 0;
			SelectImage.getInstance().showChosePicMenu(this);
			break;
		case R.id.publish_time_txt:
			showTimeDialog();
			break;
		case R.id.publish_category_view: // 选择活动类别
			Intent i = new Intent(PublishActivity.this,
					PublishClassifyActivity.class);
			i.putExtra("classfy", classfy);
			startActivityForResult(i, TXT_CLASSIFY);
			break;
		case R.id.publish_shop_view: // 选择店铺
			if (UserInfoModel.getShopid().equals("")) {// 没有店铺则请去创建店铺
				toShop();
			} else {
				Intent k = new Intent(PublishActivity.this,
						PublishShopActivity.class);
				startActivityForResult(k, TXT_SHOP);
			}
			break;
		case R.id.publish_position_view: // 选择位置
			Intent l = new Intent(PublishActivity.this,
					AddressChoiceActivity.class);
			startActivityForResult(l, TXT_LOCATION);
			break;
		case R.id.publish_describe_txt: // 详情
			Intent intent = new Intent(PublishActivity.this,
					PublishEditActivity.class);
			// When the row still shows the placeholder resource text, the editor opens empty
			// instead of prefilled with the placeholder.
			if (txtvDesc.mGetTip().equals(
					getResources().getString(R.string.mine_publish_content))) {
				intent.putExtra("data", "");
			} else {
				intent.putExtra("data", txtvDesc.mGetTip());
			}
			intent.putExtra("PublishFlag", "content");
			startActivityForResult(intent, TXT_DESC);
			break;
		case R.id.publish_hint_txt: // 参与须知
			Intent h = new Intent(PublishActivity.this,
					PublishEditActivity.class);
			if (txtHint.mGetTip().equals(
					getResources().getString(R.string.mine_publish_content))) {
				h.putExtra("data", "");
			} else {
				h.putExtra("data", txtHint.mGetTip());
			}
			h.putExtra("PublishFlag", "content");
			startActivityForResult(h, TXT_HINT);
			break;
		case R.id.publish_ok: // 发布
			if (tag == 1) {
				// 销毁静态变量图片的ID值，防止第二次选择图片时重复保存。
				ChoiceImageActivity.list_tag.clear();
				num = 0;
				publishOk();
				break;
			} else {
				HYToast.show(this, "正在上传中，请等待...");
				break;
			}
		default:
			break;
		}
	}

	private void toShop() {
		final myDialogTips dialog = new myDialogTips(PublishActivity.this,
				getResources().getString(R.string.dialog_cancel), getResources()
						.getString(R.string.dialog_sure));
		String tips = "您目前还没有自己的店铺,是否去创建店铺";
		dialog.setContent(tips);
		dialog.myShow();
		dialog.myDialogTipsSetOnClickListener(new myDialogTipsOnClickListener() {

			@Override
			public void onClicked(int i) {
				// A value of 1 closes the dialog and opens shop creation; any other value only
				// closes it.
				if (i == 0x01) {
					dialog.myDismiss();
					Intent intetn2 = new Intent(getApplicationContext(),
							NewShopActivity.class);
					startActivity(intetn2);
				} else {
					dialog.myDismiss();
				}
			}
		});
	}

	// 时间选择器
	private void showTimeDialog() {
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog datePick = new DatePickerDialog(PublishActivity.this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int year,
							int monthOfYear, int dayOfMonth) {
						String month, day = "";
						// DatePicker months are zero-based, so one is added and both parts padded
						// to two digits; month index 2 and day 5 give "03" and "05", shown as
						// year-03-05.
						if ((monthOfYear + 1) < 10) {
							month = "0" + (monthOfYear + 1);
						} else {
							month = String.valueOf(monthOfYear + 1);
						}
						if (dayOfMonth < 10) {
							day = "0" + dayOfMonth;
						} else {
							day = String.valueOf(dayOfMonth);
						}
						txtTime.mSetColor();
						txtTime.mSetTip(year + "-" + month + "-" + day);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		datePick.show();
	}

	private void publishOk() {
		// Checks run in order and the first failure shows a toast, resets tag to 1 and stops; the
		// placeholder strings compared below must match exactly what the rows show by default.
		tag = 2;
		Map<String, Object> map = new HashMap<String, Object>();
		if (picList.size() < 1) {
			HYToast.show(getApplicationContext(), "最少上传1张图片，最多3张!");
			tag = 1;
		} else if (TextUtils.isEmpty(publish_title.getText().toString())) {
			HYToast.show(getApplicationContext(), "请填写活动主题");
			tag = 1;
		} else if (txtTime.mGetTip().equals("请选择")) {
			HYToast.show(getApplicationContext(), "请选择活动时间");
			tag = 1;
		} else if (txtvClassify.mGetTip().equals("请选择发布信息类别")) {
			HYToast.show(getApplicationContext(), "请选择类别");
			tag = 1;
		} else if (txtvAddress.mGetTip().equals("未设置")
				|| TextUtils.isEmpty(address) || addressX == 0.0
				|| addressY == 0.0 || TextUtils.isEmpty(areaProv)
				|| TextUtils.isEmpty(areaCity) || TextUtils.isEmpty(areaSale)) {
			HYToast.show(getApplicationContext(), "请选择活动地址");
			tag = 1;
		} else if (TextUtils.isEmpty(txtvPhone.getText().toString())) {
			HYToast.show(getApplicationContext(), "请填写联系方式");
			tag = 1;
		} else if (txtvDesc.mGetTip().equals(
				getResources().getString(R.string.mine_publish_content))) {
			HYToast.show(getApplicationContext(), "请填写活动详情");
			tag = 1;
		} else if (txtHint.mGetTip().equals(
				getResources().getString(R.string.mine_publish_content))) {
			HYToast.show(getApplicationContext(), "请填写参与须知");
			tag = 1;
		} else if (TextUtils.isEmpty(txtvTotal.getText().toString())) {
			HYToast.show(getApplicationContext(), "请填写投入总吾临豆");
			tag = 1;
		} else if (TextUtils.isEmpty(txtvSingle.getText().toString())) {
			HYToast.show(getApplicationContext(), "请填写单次点击吾临豆");
			tag = 1;
		} else if (Integer.parseInt(txtvSingle.getText().toString()) < 1) {
			HYToast.show(getApplicationContext(), "单次点击最少1吾临豆");
			tag = 1;
		} else if (TextUtils.isEmpty(publish_all_input_txt
				.getText()
				.toString())) {
			// An empty available-total text means the score request has not filled it yet.
			HYToast.show(getApplicationContext(), "网络状态不稳定，请设置网络后重启应用");
			tag = 1;
		} else if (Integer.parseInt(txtvTotal
				.getText()
				.toString()) < Integer.parseInt(txtvSingle
				.getText().toString())) {
			HYToast.show(getApplicationContext(), "投入总吾临豆不能少于单次点击吾临豆");
			tag = 1;
		} else if (Integer.parseInt(txtvTotal
				.getText()
				.toString()) > Integer
				.parseInt(publish_all_input_txt
						.getText()
						.toString())) {
			HYToast.show(getApplicationContext(), "当前可用吾临豆不足");
			tag = 1;
		} else if (picList.size() != mlistData.size()) {
			HYToast.show(getApplicationContext(), "为了更好的展示效果，正在后台处理图片...");
			tag = 1;
		} else {
			// shopType is the id returned by PublishShopActivity and stays empty if no shop was
			// picked there.
			if (UserInfoModel.getShopid().equals("")) {
				map.put("shopId", "");
				map.put("shopType", "");
			} else {
				map.put("shopId", UserInfoModel.getShopid());
				map.put("shopType", shopid);
			}
			if (classfy == 0) {
				map.put("isjrth", classfy);
			} else { // 今日特惠
				map.put("isjrth", classfy);
				// Both branches send classfy as isjrth; only today's-special mode with a shop
				// overrides shopType with 2.
				if (!TextUtils.isEmpty(UserInfoModel.getShopid())) {
					map.put("shopType", 2);
				}
			}
			map.put("userId", UserInfoModel.getB_sid());
			map.put("areaProv", areaProv);
			map.put("areaCity", areaCity);
			map.put("areaSale", areaSale);
			map.put("addressX", addressX);
			map.put("addressY", addressY);
			map.put("prodTitle", publish_title.getText().toString());
			map.put("prodDesc", txtvDesc.mGetTip());
			map.put("clickScore",
					txtvSingle.getText().toString());
			map.put("totalScore",
					txtvTotal.getText().toString());
			map.put("prodType", classifyId); // 活动类别
			map.put("areaDetail", txtvAddress.mGetTip());
			map.put("prodstartDate", txtTime.mGetTip());
			map.put("statement", txtHint.mGetTip());
			map.put("shopName", shop_name);
			map.put("sender", UserInfoModel.getD_realName()
					+ UserInfoModel.getB_petId());
			map.put("prodPhone",
					txtvPhone.getText().toString());
			map.put("isUseDjq", isHavePloy);
			String jsonDoc = XJson.mapToJsonObject(map);
			new XHttpClient(this, true, "").mSetOnGetResultListener(
					new mGetResultListener() {
						@Override
						public void mOnResult(int code, JSONObject jsonS) {
							// Only code 0 yields a prodId and starts the picture chain; any other
							// code resets tag so the user can retry, and a missing prodId ends the
							// screen.
							if (code == 0) {// 发布成功
								try {
									prodId = jsonS.getString("prodId");
									uploadImage();
								} catch (JSONException e) {
									e.printStackTrace();
									HYToast.show(
											getApplicationContext(),
											"由于您的网络不稳定,信息上传不完整，请到活动发布管理修改。");
									finishActivity();
								}
							} else {
								tag = 1;
							}
						}
					}).execute(
					new String[] {
							"/client/surrounding/pubActBaseVZeroNineSeven.do",
							jsonDoc });
		}
	}

	// 图片储存到本地
	private void successSave() {
		saveImage();
	}

	/**
	 * First link of the chain: each step sends one picture in its own slot with the others blank
	 * and starts the next only on code 0. With two pictures: first upload, size above 1 so
	 * uploadImageTwo, size not above 2 so it succeeds and saves.
	 */
	private void uploadImage() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("prodId", prodId);
		map.put("picOne", picList.get(0));
		map.put("picTwo", "");
		map.put("picThree", "");
		map.toString();
		// Logs the first picture string's length in units of 1024 characters.
		HYLog.i("hy", String.valueOf(picList.get(0).length() / 1024));
		String jsonDoc = XJson.mapToJsonObject(map);
		try {
			new XHttpClient(this, true, "").mSetOnGetResultListener(
					new mGetResultListener() {
						@Override
						public void mOnResult(int code, JSONObject jsonS) {
							if (code == 0) {// 上传成功
								if (picList.size() > 1) {
									uploadImageTwo();
								} else {
									HYToast.show(getApplicationContext(),
											"发布成功");
									successSave();
								}
							} else {
								// The base record already exists server-side at this point, so
								// failure finishes the screen instead of resetting tag.
								HYToast.show(getApplicationContext(),
										"由于您的网络不稳定,信息上传不完整，请到活动发布管理修改。");
								finishActivity();
							}
						}
					}).execute(
					new String[] { "/client/surrounding/pubActivityPic.do",
							jsonDoc });
		} catch (Exception e) {
			e.printStackTrace();
			HYToast.show(getApplicationContext(), "由于您的网络不稳定,信息上传不完整，请到活动发布管理修改。");
			finishActivity();
		}
	}

	// 传第二张图片
	private void uploadImageTwo() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("prodId", prodId);
		map.put("picTwo", picList.get(1));
		map.put("picOne", "");
		map.put("picThree", "");
		String jsonDoc = XJson.mapToJsonObject(map);
		try {
			new XHttpClient(this, true, "").mSetOnGetResultListener(
					new mGetResultListener() {
						@Override
						public void mOnResult(int code, JSONObject jsonS) {
							if (code == 0) {// 上传成功
								// Three pictures continue to the last slot; two end the chain
								// here.
								if (picList.size() > 2) {
									uploadImageThree();
								} else {
									HYToast.show(getApplicationContext(),
											"发布成功");
									successSave();
								}
							} else {
								HYToast.show(getApplicationContext(),
										"由于您的网络不稳定,信息上传不完整，请到活动发布管理修改。");
								finishActivity();
							}
						}
					}).execute(
					new String[] { "/client/surrounding/pubActivityPic.do",
							jsonDoc });
		} catch (Exception e) {
			e.printStackTrace();
			HYToast.show(getApplicationContext(), "由于您的网络不稳定,信息上传不完整，请到活动发布管理修改。");
			finishActivity();
		}
	}

	private void uploadImageThree() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("prodId", prodId);
		map.put("picOne", "");
		map.put("picTwo", "");
		map.put("picThree", picList.get(2));
		String jsonDoc = XJson.mapToJsonObject(map);
		try {
			new XHttpClient(this, true, "").mSetOnGetResultListener(
					new mGetResultListener() {
						@Override
						public void mOnResult(int code, JSONObject jsonS) {
							// Success returns early because successSave finishes the activity
							// itself; failure falls through to finishActivity.
							if (code == 0) {// 上传成功
								HYToast.show(getApplicationContext(), "发布成功");
								successSave();
								return;
							} else {
								HYToast.show(getApplicationContext(),
										"由于您的网络不稳定,信息上传不完整，请到活动发布管理修改。");
							}
							finishActivity();
						}
					}).execute(
					new String[] { "/client/surrounding/pubActivityPic.do",
							jsonDoc });
		} catch (Exception e) {
			e.printStackTrace();
			HYToast.show(getApplicationContext(), "由于您的网络不稳定,信息上传不完整，请到活动发布管理修改。");
			finishActivity();
		}
	}

	// 储存图片
	private void saveImage() {
		// 删除已选图片对应的本地文件
		if (int_tag.size() != 0) {
			FileManager.delFile(int_tag);
		}
		// Loops over mlistData but reads picList; publishOk has already required both sizes to
		// match. Each string is saved under a millisecond timestamp file name.
		for (int i = 0; i < mlistData.size(); i++) {
			FileManager.saveSDFile(System.currentTimeMillis() + ".jpg",
					picList.get(i));
		}
		finishActivity();
	}

	// 点击返回键
	@Override
	public void onBackPressed() {
		// Resets the shared count and recycles each loaded bitmap before finishing.
		num = 0;
		for (int i = 0; i < mlistData.size(); i++) {
			mlistData.get(i).recycle();
		}
		finish();
	}

	// 图片适配器
	class PicAdapter extends BaseAdapter {
		private Context mContext;

		public PicAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mlistData.size();
		}

		@Override
		public Object getItem(int position) {
			return mlistData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LinearLayout.inflate(mContext,
						R.layout.mine_publish_pic_item, null);
				holder.iv_publish = (ImageView) convertView
						.findViewById(R.id.iv_publish);
				holder.iv_publish_delete = (ImageView) convertView
						.findViewById(R.id.iv_publish_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Views are reused through ViewHolder, so the image is set on every bind rather than
			// only when inflated.
			if (mlistData.size() > 0)
				holder.iv_publish.setImageBitmap(mlistData.get(position));
			holder.iv_publish_delete
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Deleting is refused while an encode is pending; removing the same
							// index from both lists only keeps them aligned when their sizes
							// match.
							if (picList.size() != mlistData.size()) {
								HYToast.show(getApplicationContext(), "为了更好的展示效果，正在后台处理图片...");
								return;
							}
							// position is captured when the view was bound; notifyDataSetChanged
							// rebinds every row so later deletes use fresh positions.
							mlistData.remove(position);
							picList.remove(position);
							num--;
							notifyDataSetChanged();
						}
					});

			return convertView;
		}

		private class ViewHolder {
			ImageView iv_publish;
			ImageView iv_publish_delete;
		}
	}

	/**
	 * Fetches generalScore and pubScore as strings and shows their sum whatever the toggle state
	 * is; non-numeric values throw inside the try and leave the text unchanged.
	 */
	private void getCurrent() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserInfoModel.getB_sid());
		String jsonDoc = XJson.mapToJsonObject(map);
		new XHttpClient(this, false, "").mSetOnGetResultListener(
				new mGetResultListener() {
					@Override
					public void mOnResult(int code, JSONObject jsonS) {
						if (code == 0) {
							try {
								JSONObject json = jsonS
										.getJSONObject("userInfoCur");
								generalScore = json.getString("generalScore");
								pubScore = json.getString("pubScore");
								publish_all_input_txt
										.setText(String.valueOf(Integer
												.parseInt(generalScore)
												+ Integer.parseInt(pubScore)));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

				}).execute(
				new String[] { "/client/wealth/getUserScore.do", jsonDoc });
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, matching the registration made in getWidget.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(CHOICE_IMAGE);
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	// 创建一个广播,用于数据更新后，页面的改变。
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Replaces rather than appends, so after several broadcasts saveImage deletes only the
			// files of the last one.
			int_tag = intent.getIntegerArrayListExtra("choice");// 上个页面传过来的int值标识。
			List<Bitmap> bitmap = FileManager.loadImage(int_tag);// 根据int值加载对应的本地SD图片
			if (gridView.getVisibility() == View.GONE && bitmap.size() > 0) {
				gridView.setVisibility(View.VISIBLE);
			}
			mlistData.addAll(bitmap);
			// Encoding here runs synchronously on the main thread, so picList grows together with
			// mlistData, unlike the crop path.
			for (int i = 0; i < bitmap.size(); i++) {
				String string = Tools.bitmapToString(bitmap.get(i));
				picList.add(string);
			}
			// Grows by the number of indices received, not by the number of bitmaps FileManager
			// actually loaded.
			num = num + int_tag.size();
			adapter.notifyDataSetChanged();// 刷新数据
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TXT_TITTLE) {
			String title = (String) data.getStringExtra("data");
			if (title.equals("")) {
				return;
			}
			txtvTitle.setText(title);
		} else if (requestCode == TXT_DESC) {
			String desc = (String) data.getStringExtra("data");
			if (desc.equals("")) {
				return;
			}
			txtvDesc.mSetColor();
			txtvDesc.mSetTip(desc);
		} else if (requestCode == TXT_HINT) {
			String h = (String) data.getStringExtra("data");
			if (h.equals("")) {
				return;
			}
			txtHint.mSetColor();
			txtHint.mSetTip(h);
		} else if (requestCode == TXT_CLASSIFY) {
			// Falls back to 11 when no id was returned; only a positive id replaces the current
			// classifyId.
			int id = data.getIntExtra("id", 11);
			if (id > 0) {
				classifyId = id;
			}
			String classifyName = (String) data.getStringExtra("name");
			if (classifyName.equals("")) {
				return;
			}
			txtvClassify.mSetColor();
			txtvClassify.mSetTip(classifyName);
		} else if (requestCode == TXT_SHOP) {
			// shopid is overwritten even when the returned name is empty and the row label is left
			// alone.
			shopid = (String) data.getStringExtra("id");
			String classifyName = (String) data.getStringExtra("name");
			if (classifyName.equals("")) {
				return;
			}
			txtShop.mSetColor();
			txtShop.mSetTip(classifyName);
		} else if (requestCode == TXT_LOCATION) {
			// Backing out of the picker (RESULT_CANCELED) keeps the address chosen before.
			if (data != null && resultCode == RESULT_OK) {
				address = data.getStringExtra("address"); // 地址名称
				areaProv = data.getStringExtra("areaProv");// 省
				areaCity = data.getStringExtra("areaCity");// 市
				areaSale = data.getStringExtra("areaSale");// 区
				addressX = data.getDoubleExtra("longitude", 0.0d);// 经度
				addressY = data.getDoubleExtra("latitude", 0.0d);// 纬度
				// All six values must be present and both coordinates non-zero, the same test
				// publishOk applies before submitting.
				if (!TextUtils.isEmpty(address) && addressX != 0.0
						&& addressY != 0.0 && !TextUtils.isEmpty(areaProv)
						&& !TextUtils.isEmpty(areaCity)
						&& !TextUtils.isEmpty(areaSale)) {
					txtvAddress.mSetColor();
					txtvAddress.mSetTip(address);
				} else {
					HYToast.show(getApplicationContext(), "网络状态不稳定，获取定位信息失败");
				}
			}
		} else if (requestCode == 2
				&& resultCode == RESULT_OK) {
			// 相册选图后裁剪
			if (data != null) {
				Uri originalUri = data.getData();
				// Gallery result: the picked image's Uri is handed to crop2; the crop result later
				// comes back as code 3 or 4.
				SelectImage.getInstance().crop2(this, originalUri, 1);
			}

		} else if (requestCode == 1
				&& resultCode == RESULT_OK) {
			// 拍照后裁剪
			File picture = new File(Environment.getExternalStorageDirectory(),
					"image.png");
			Uri originalUri = Uri.fromFile(picture);
			SelectImage.getInstance().crop(this, originalUri, 1);
		} else if (requestCode == 3
				&& resultCode == RESULT_OK) {
			if (data != null) {
				try {
					final Bitmap cut_bitmap = BitmapFactory
							.decodeFile(Environment
									.getExternalStorageDirectory()
									+ "/imagess.png");
					// SCALE 2 halves each side, so an 800x600 crop becomes 400x300, a quarter of
					// the pixels.
					final Bitmap cut_newBitmap = ImageTools.zoomBitmap(
							cut_bitmap, cut_bitmap.getWidth() / SCALE,
							cut_bitmap.getHeight() / SCALE);
					cut_bitmap.recycle();
					// Encoding runs off the main thread. The bitmap is added to mlistData at once,
					// but its string and the count arrive later, on the main thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							final String string = Tools.bitmapToString(cut_newBitmap);
							runOnUiThread(new Runnable() {
								public void run() {
									picList.add(string);
									// num only rises once the string is in picList, so it tracks
									// encoded pictures, not displayed ones.
									num++;
								}
							});
						}
					}).start();
					if (gridView.getVisibility() == View.GONE) {
						gridView.setVisibility(View.VISIBLE);
					}
					mlistData.add(cut_newBitmap);
					adapter.notifyDataSetChanged();// 刷新数据
				} catch (Exception e) {
					// decodeFile returns null when the file is missing or unreadable; the getWidth
					// call then throws and lands here.
					HYToast.show(this, "图片处理失败,请重试！");
				}
			}
		} else if (requestCode == 4
				&& resultCode == RESULT_OK) {
			if (data != null) {
				try {
					final Bitmap cut_bitmap = BitmapFactory
							.decodeFile(Environment
									.getExternalStorageDirectory()
									+ "/images.png");

					final Bitmap cut_newBitmap = ImageTools.zoomBitmap(
							cut_bitmap, cut_bitmap.getWidth() / SCALE,
							cut_bitmap.getHeight() / SCALE);
					cut_bitmap.recycle();

					new Thread(new Runnable() {
						@Override
						public void run() {
							final String string = Tools.bitmapToString(cut_newBitmap);
							runOnUiThread(new Runnable() {
								public void run() {
									picList.add(string);
									num++;
								}
							});
						}
					}).start();
					if (gridView.getVisibility() == View.GONE) {
						gridView.setVisibility(View.VISIBLE);
					}
					mlistData.add(cut_newBitmap);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					HYToast.show(this, "图片处理失败,请重试！");
				}

			}
		}
		// Called after every branch except the early returns in the text-result branches.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private double aspectX = 1.0, aspectY = 1.0;
	private int outputX;
	private int outputY;
	/**
	 * Divisor for both sides of each cropped bitmap in the request code 3 and 4 branches.
	 */
	private static int SCALE = 2;
}

/*
 * Loads one published activity by its id from the server and lets the user edit its contact phone,
 * bean budget, address, shop and up to three pictures. On submit it saves the fields and then
 * uploads the pictures. onCreate reads the id, getWidget binds the views, and setData fetches the
 * record; its callback fills the form and setPic loads the existing pictures. Pictures live in two
 * index-aligned lists, the bitmaps that PicAdapter shows and the strings sent to the server, and
 * the add and delete paths keep them in step. publishOk validates and posts the fields, and only a
 * successful post starts the chain uploadImage, uploadImageTwo, uploadImageThree, ending in
 * successSave, one request at a time.
 */
package cn.LormeRia.PetHelper.mine.activity.publish;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.common.BaseApplication;
import cn.LormeRia.PetHelper.mine.activity.shop.NewShopActivity;
import cn.LormeRia.PetHelper.periphery.activity.AddressChoiceActivity;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.ImageTools;
import cn.LormeRia.PetHelper.utils.SelectImage;
import cn.LormeRia.PetHelper.utils.Tools;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.utils.XStorage;
import cn.LormeRia.PetHelper.view.TtarrowView;
import cn.LormeRia.PetHelper.widget.myDialogTips;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动编辑页
 */
public class ChangeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell the address
	 * picker's result from the shop picker's, while the picture flow's results arrive as codes 1
	 * to 4.
	 */
	public static final int TXT_CHANGE_LOCATION = 14;	//活动地址
	public static final int SHOP_CHANGE_LOCATION = 15;	//店铺列表
	private ArrayList<Integer> int_tag = new ArrayList<Integer>();
	/**
	 * Divisor applied to both width and height of a cropped picture: an 800 by 600 crop is kept
	 * and uploaded at 400 by 300.
	 */
	private static int SCALE = 2;
	/**
	 * Shared picture counter: raised for each loaded or added picture, lowered on delete, and
	 * reset to 0 on submit and on back.
	 */
	public static int num = 0;
	private TextView change_minus;
	private TextView change_add;
	private TextView text_vewCount;
	private TextView text_joinCount;
	private TextView text_goodCount;
	private TtarrowView txtvAddress; // 活动地址
	private TtarrowView change_publish_shop_view;
	private EditText publish_change_phone;
	private EditText publish_change_surplus;
	private Button publish_change_ok;
	private ImageView publish_change_add;
	private GridView gridView;
	private PicAdapter adapter;
	private Bitmap selectedBitmap;
	private TextView publish_change_voucher;
	private TextView publish_change_integration;
	private String prodType;
	private String isHavePloy;
	private String score;
	private String simpleAddress;
	/**
	 * Bitmaps shown in the grid, in grid order; its size is what the three-picture limit counts.
	 */
	private List<Bitmap> mlistData;
	/**
	 * Full URLs of the activity's existing pictures, filled by setData and read only by setPic.
	 */
	private List<String> picList2;
	/**
	 * Strings sent to the server for each picture, index-aligned with mlistData: a URL for an
	 * existing picture, or the Tools.bitmapToString result for a newly added one.
	 */
	private List<String> picList = null;
	private String scoreRemain;
	private String clickScore;
	private String scoreUsed;
	private String fbjf;
	private String address; // 位置名称
	private String areaProv; // 省级
	private String areaCity; // 市级
	private String areaSale; // 区县
	private double addressX = 0; // 经度
	private double addressY = 0; // 纬度
	private String shopid;
	private String prodId = "";
	/**
	 * picList entries of pictures removed in the grid, kept so successSave can ask the server to
	 * delete them after a successful save.
	 */
	private List<String> uriList = null;
	/**
	 * 1 when idle, 2 while publishOk and the upload chain run; every failed check or failed field
	 * update sets it back to 1 so the user can retry.
	 */
	private int tag = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getWidget looks up views in the layout passed here, so initActivity has to run before
		// it.
		initActivity("活动编辑", R.color.green_blue, R.layout.common_bar_title,
				R.layout.mine_publish_change);
		// prodId identifies the activity in every request this screen sends.
		prodId = getIntent().getStringExtra("prodData");
		getWidget();
		super.onCreate(savedInstanceState);
	}

	private void getWidget() {
		mlistData = new ArrayList<Bitmap>();
		picList = new ArrayList<String>();
		picList2 = new ArrayList<String>();
		uriList = new ArrayList<String>();
		change_minus = (TextView) findViewById(R.id.change_minus);
		change_add = (TextView) findViewById(R.id.change_add);
		text_vewCount = (TextView) findViewById(R.id.text_vewCount);
		text_joinCount = (TextView) findViewById(R.id.text_joinCount);
		text_goodCount = (TextView) findViewById(R.id.text_goodCount);
		publish_change_voucher = (TextView) findViewById(R.id.publish_change_voucher);
		publish_change_integration = (TextView) findViewById(R.id.publish_change_integration);
		txtvAddress = (TtarrowView) findViewById(R.id.publish_change_address);
		change_publish_shop_view = (TtarrowView) findViewById(R.id.change_publish_shop_view);
		publish_change_phone = (EditText) findViewById(R.id.publish_change_phone);
		publish_change_surplus = (EditText) findViewById(R.id.publish_change_surplus);
		publish_change_ok = (Button) findViewById(R.id.publish_change_ok);
		publish_change_add = (ImageView) findViewById(R.id.publish_change_add);
		gridView = (GridView) findViewById(R.id.gv_upload);
		adapter = new PicAdapter(getApplicationContext());
		gridView.setAdapter(adapter);
		// The grid stays hidden until a picture exists; setData or a newly added picture makes it
		// visible.
		gridView.setVisibility(View.GONE);
		txtvAddress.setOnClickListener(this);
		change_publish_shop_view.setOnClickListener(this);
		publish_change_ok.setOnClickListener(this);
		publish_change_add.setOnClickListener(this);
		change_minus.setOnClickListener(this);
		change_add.setOnClickListener(this);
		// setData runs only after every view is bound, because its callback writes into them.
		setData();
	}

	/**
	 * Fetches the activity by prodId and userId and copies its fields into the form and into the
	 * String fields that publishOk later parses. Each element of lActivity overwrites the previous
	 * one, so the last element wins, while the picture URLs of all elements accumulate in
	 * picList2.
	 */
	private void setData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("prodId", prodId);
		map.put("userId", UserInfoModel.getB_sid());
		String jsonDoc = XJson.mapToJsonObject(map);
		new XHttpClient(ChangeActivity.this, true, "")
				.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

					@Override
					public void mOnResult(int ret, JSONObject res) {
						// A non-zero ret or a parse failure closes the screen; setPic then loads
						// only the URLs collected so far.
						if (ret == 0) {
							try {
								JSONArray jsonArray = res
										.getJSONArray("lActivity");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsObject = jsonArray
											.getJSONObject(i);
									simpleAddress = jsObject
											.getString("simpleAddress");
									publish_change_phone.setText(jsObject
											.getString("prodPhone"));
									text_vewCount.setText(jsObject
											.getString("vewCount"));
									text_joinCount.setText(jsObject
											.getString("joinCount"));
									text_goodCount.setText(jsObject
											.getString("goodCount"));
									publish_change_surplus.setText(jsObject
											.getString("scoreRemain"));
									publish_change_voucher.setText(jsObject
											.getString("fbjf"));
									publish_change_integration
											.setText(jsObject
													.getString("score"));
									isHavePloy = jsObject
											.getString("isHavePloy");
									// These values stay strings and are parsed with
									// Integer.parseInt only when the user presses minus or
									// submits.
									prodType = jsObject.getString("prodType");
									scoreRemain = jsObject
											.getString("scoreRemain");
									scoreUsed = jsObject.getString("scoreUsed");
									clickScore = jsObject
											.getString("clickScore");
									score = jsObject.getString("score");
									fbjf = jsObject.getString("fbjf");
									JSONArray jsonArray2 = jsObject
											.getJSONArray("itemPics");
									for (int j = 0; j < jsonArray2.length(); j++) {
										String url = XStorage
												.getWholeImageUrl(jsonArray2
														.getString(j));
										// Replaces the last six characters with .png: a URL ending
										// in name_s.png becomes name.png, the reverse of the
										// suffix rule that delete uses to build samAddress.
										url = url.substring(0,
												url.length() - 6);
										picList2.add(url + ".png");
									}
									// The grid becomes visible as soon as the record lists a
									// picture, before any picture has loaded.
									if (picList2.size() > 0) {
										gridView.setVisibility(View.VISIBLE);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								finishActivity();
							}
						} else {
							// Without the activity's beans and fields there is nothing to edit.
							finishActivity();
						}
						setPic();
					}
				}).execute("/client/surrounding/getActivityInfVopz.do", jsonDoc);
	}

	/**
	 * Starts one asynchronous load per URL. Each bitmap and its URL are appended together when its
	 * load completes, so grid order follows the order in which loads finish, not picList2 order. A
	 * failed load leaves that picture out of both lists.
	 */
	private void setPic() {
		for (int i = 0; i < picList2.size(); i++) {
			final String url = picList2.get(i);
			ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
				}
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					mlistData.add(loadedImage);
					adapter.notifyDataSetChanged();
					picList.add(url);
					num++;
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publish_change_add:// 添加图片
			// The cap counts bitmaps already shown, so pictures still loading from the server are
			// not counted yet.
			if (mlistData.size() == 3) {
				HYToast.show(ChangeActivity.this, "最多选择3张,请先删除多余的照再选择");
				return;
			}
			BaseApplication.isLodingSd = 1;
			SelectImage.getInstance().showChosePicMenu(ChangeActivity.this);
			break;

		case R.id.change_publish_shop_view:// 所属店铺
			if (UserInfoModel.getShopid().equals("")) {
				// 没有店铺
				toShop();
			} else {
				Intent shopIntent = new Intent(ChangeActivity.this,
						PublishShopActivity.class);
				startActivityForResult(shopIntent, SHOP_CHANGE_LOCATION);
			}
			break;

		case R.id.change_minus:// 减
			// An empty field counts as 0, which is below the remaining beans.
			if (TextUtils.isEmpty(publish_change_surplus.getText().toString())
					|| Integer.parseInt(publish_change_surplus.getText().toString()) <= Integer
					.parseInt(scoreRemain)) {
				HYToast.show(getApplicationContext(), "本次投入吾临豆不能少于剩余吾临豆");
				return;
			}
			// Reached only when the value is above scoreRemain, so with scoreRemain 5 the field
			// steps 7, 6, 5 and then stops.
			publish_change_surplus.setText(Integer
					.parseInt(publish_change_surplus.getText().toString()) - 1
					+ "");
			break;

		case R.id.change_add:// 加
			// An empty field counts as 0.
			publish_change_surplus.setText(TextUtils.isEmpty(publish_change_surplus.getText()) ? "1"
					: Integer.parseInt(publish_change_surplus.getText().toString()) + 1 + "");
			break;

		case R.id.publish_change_address:// 活动地址
			Intent addressIntent = new Intent(ChangeActivity.this,
					AddressChoiceActivity.class);
			startActivityForResult(addressIntent, TXT_CHANGE_LOCATION);
			break;

		case R.id.publish_change_ok:// 确定
			// tag 2 means a submit is already running, so a second tap only shows the wait
			// message.
			if (tag == 1) {
				// The list and the counter are cleared before every submit attempt, including one
				// that then fails validation.
				ChoiceImageActivity.list_tag.clear();
				num = 0;
				publishOk();
			} else {
				HYToast.show(ChangeActivity.this, "正在上传中，请等待...");
			}
			break;
		}
	}

	/**
	 * Shows a two-button dialog: button 1 dismisses it and opens NewShopActivity, and any other
	 * button only dismisses it.
	 */
	private void toShop() {
		final myDialogTips dialog = new myDialogTips(ChangeActivity.this,
				getResources().getString(R.string.dialog_cancel), getResources()
						.getString(R.string.dialog_sure));
		String tips = "您目前还没有自己的店铺,是否去创建店铺";
		dialog.setContent(tips);
		dialog.myShow();
		dialog.myDialogTipsSetOnClickListener(new myDialogTips.myDialogTipsOnClickListener() {

			@Override
			public void onClicked(int i) {
				if (i == 1) {
					dialog.myDismiss();
					Intent intent = new Intent(getApplicationContext(),
							NewShopActivity.class);
					startActivity(intent);
				} else {
					dialog.myDismiss();
				}
			}
		});
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, which shows a toast and sets tag
	 * back to 1. The fields are posted only after every check passes, and only a successful post
	 * starts the picture uploads.
	 */
	private void publishOk() {
		tag = 2;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("prodId", prodId);
		map.put("simpleAddress", "");
		if (TextUtils.isEmpty(publish_change_phone.getText().toString())) {
			HYToast.show(getApplicationContext(), "请填写联系电话");
			tag = 1;
		} else if (picList.size() < 1) {
			HYToast.show(getApplicationContext(), "最少上传1张图片，最多3张!");
			tag = 1;
		} else if (TextUtils.isEmpty(publish_change_surplus.getText().toString())) {
			HYToast.show(getApplicationContext(), "请填写剩余吾临豆");
			tag = 1;
		} else {
			// The increase over the beans already left (field minus scoreRemain) must fit within
			// score, plus fbjf when isHavePloy is not 0. With scoreRemain 10, field 25, score 10
			// and fbjf 5, the increase of 15 fails when isHavePloy is 0 and passes otherwise.
			if (Integer.parseInt(isHavePloy) == 0) {
				if ((Integer.parseInt(publish_change_surplus.getText().toString()) - Integer
						.parseInt(scoreRemain)) > Integer.parseInt(score)) {
					HYToast.show(getApplicationContext(), "当前可用吾临豆不足");
					tag = 1;
				}
			} else if ((Integer.parseInt(publish_change_surplus.getText()
					.toString()) - Integer.parseInt(scoreRemain)) > Integer
					.parseInt(score) + Integer.parseInt(fbjf)) {
				HYToast.show(getApplicationContext(), "当前可用吾临豆不足");
				tag = 1;
			}
			// 吾临豆不足时不再提交
			if (tag == 1) {
				return;
			}
			if (Integer.parseInt(publish_change_surplus.getText().toString()) < Integer
					.parseInt(scoreRemain)) {
				HYToast.show(getApplicationContext(), "本次投入吾临豆不能少于上次投入吾临豆");
				tag = 1;
			} else if (Integer.parseInt(publish_change_surplus.getText().toString()) < 1) {
				HYToast.show(getApplicationContext(), "投入吾临豆不能为0");
				tag = 1;
			} else if (picList.size() != mlistData.size()) {
				HYToast.show(getApplicationContext(), "为了更好的展示效果，正在后台处理图片...");
				tag = 1;
			} else if (txtvAddress.mGetTip().equals("未设置")
					|| TextUtils.isEmpty(address) || addressX == 0 || addressY == 0
					|| TextUtils.isEmpty(areaProv) || TextUtils.isEmpty(areaCity)
					|| TextUtils.isEmpty(areaSale)) {
				HYToast.show(getApplicationContext(), "请选择活动地址");
				tag = 1;
			} else {
				// shopType carries the id returned by the shop picker, while shopId is the user's
				// own shop id from UserInfoModel.
				map.put("shopType", shopid);
				map.put("shopId", UserInfoModel.getShopid());
				map.put("areaProv", areaProv);
				map.put("areaCity", areaCity);
				map.put("areaSale", areaSale);
				map.put("addressX", addressX);
				map.put("addressY", addressY);
				map.put("areaDetail", txtvAddress.mGetTip());
				map.put("userId", UserInfoModel.getB_sid());
				map.put("prodPhone", publish_change_phone.getText().toString());
				map.put("isHavePloy", isHavePloy);
				map.put("clickScore", clickScore);
				// totalScore adds the beans already used to the new remaining amount: 25 in the
				// field with scoreUsed 40 sends 65.
				map.put("totalScore",
						Integer.parseInt(publish_change_surplus.getText()
								.toString()) + Integer.parseInt(scoreUsed));
				map.put("prodType", prodType);
				String jsonDoc = XJson.mapToJsonObject(map);
				new XHttpClient(ChangeActivity.this, true, "")
				.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
					public void mOnResult(int ret, JSONObject res) {
						if (ret == 0) {
							uploadImage();
						} else {
							tag = 1;
						}
					}
				}).execute("/client/surrounding/updActivityVZeroNineSeven.do", jsonDoc);
			}
		}
	}

	/**
	 * Sends a delete request for each removed picture whose entry is shorter than 100 characters
	 * and skips longer entries. It calls finishActivity right after issuing those requests.
	 */
	private void successSave() {
		for (int i = 0; i < uriList.size(); i++) {
			if (uriList.get(i).length() < 100) {
				delete(uriList.get(i));
			}
		}
		finishActivity();
	}

	/**
	 * Sends prodId, the picture's path relative to the server, and the path of its small copy.
	 * When the path ends with the activity's simpleAddress, simpleAddress is sent empty instead.
	 */
	private void delete(String str) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("prodId", prodId);
		// Cuts off the server address, so str must start with it.
		String addressStr = str.substring(XStorage.getRomoteUrl("").length(),
				str.length());
		if (addressStr.endsWith(simpleAddress)) {
			map.put("simpleAddress", "");
		} else {
			map.put("simpleAddress", addressStr);
		}
		// Drops the last four characters and adds _s.png: a/b.png becomes a/b_s.png.
		map.put(
				"samAddress",
				addressStr.substring(0, addressStr.length() - 4) + "_s"
						+ ".png");
		String jsonDoc = XJson.mapToJsonObject(map);
		new XHttpClient(ChangeActivity.this, false, "")
				.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
					public void mOnResult(int ret, JSONObject res) {
						if (ret == 0) {
							HYToast.show(getApplicationContext(), "操作成功");
						}
					}
				}).execute("/client/surrounding/delOnePic.do", jsonDoc);
	}

	/*
	 * 上传图片到服务器
	 */
	private void uploadImage() {
		// Uploads the first picture alone, with the other two slots empty. On success it moves to
		// the second picture if there is one and otherwise finishes through successSave. Any
		// failure closes the screen with the unstable-network toast, even though the fields were
		// already saved.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("prodId", prodId);
		map.put("picOne", picList.get(0));
		map.put("picTwo", "");
		map.put("picThree", "");
		String jsonDoc = XJson.mapToJsonObject(map);
		try {
			new XHttpClient(ChangeActivity.this, true, "")
					.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

						public void mOnResult(int ret, JSONObject res) {
							if (ret == 0) {
								if (picList.size() > 1) {
									uploadImageTwo();
								} else {
									successSave();
								}
							} else {
								HYToast.show(getApplicationContext(),
										"由于您的网络不稳定,信息上传不完整，请到活动发布管理修改。");
								finishActivity();
							}
						}
					}).execute("/client/surrounding/updActivityPic.do", jsonDoc);
		} catch (Exception e) {
			e.printStackTrace();
			HYToast.show(getApplicationContext(), "由于您的网络不稳定,信息上传不完整，请到活动发布管理修改。");
			finishActivity();
		}
	}

	/*
	 * 上传图片到服务器
	 */
	private void uploadImageTwo() {
		// Same request for the second slot; it is reached only after the first slot succeeded, so
		// the server receives the slots in order.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("prodId", prodId);
		map.put("picTwo", picList.get(1));
		map.put("picOne", "");
		map.put("picThree", "");
		String jsonDoc = XJson.mapToJsonObject(map);
		try {
			new XHttpClient(ChangeActivity.this, true, "")
					.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

						public void mOnResult(int ret, JSONObject res) {
							if (ret == 0) {
								if (picList.size() > 2) {
									uploadImageThree();
								} else {
									successSave();
								}
							} else {
								HYToast.show(getApplicationContext(),
										"由于您的网络不稳定,信息上传不完整，请到活动发布管理修改。");
								finishActivity();
							}
						}
					}).execute("/client/surrounding/updActivityPic.do", jsonDoc);
		} catch (Exception e) {
			e.printStackTrace();
			HYToast.show(getApplicationContext(), "由于您的网络不稳定,信息上传不完整，请到活动发布管理修改。");
			finishActivity();
		}
	}

	/*
	 * 上传图片到服务器
	 */
	private void uploadImageThree() {
		// Third slot, sent only when picList has more than two entries; its success ends the chain
		// in successSave, so any further entries are not uploaded.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("prodId", prodId);
		map.put("picOne", "");
		map.put("picTwo", "");
		map.put("picThree", picList.get(2));
		String jsonDoc = XJson.mapToJsonObject(map);
		try {
			new XHttpClient(ChangeActivity.this, true, "")
					.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

						public void mOnResult(int ret, JSONObject res) {
							if (ret == 0) {
								successSave();
							} else {
								HYToast.show(getApplicationContext(),
										"由于您的网络不稳定,信息上传不完整，请到活动发布管理修改。");
								finishActivity();
							}
						}
					}).execute("/client/surrounding/updActivityPic.do", jsonDoc);
		} catch (Exception e) {
			e.printStackTrace();
			HYToast.show(getApplicationContext(), "由于您的网络不稳定,信息上传不完整，请到活动发布管理修改。");
			finishActivity();
		}
	}

	@Override
	public void onBackPressed() {
		// Back clears the shared counter and recycles every shown bitmap before finishing, and
		// saves nothing.
		num = 0;
		for (int i = 0; i < mlistData.size(); i++) {
			mlistData.get(i).recycle();
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TXT_CHANGE_LOCATION) {// 活动地址
			// Backing out of the picker (RESULT_CANCELED) keeps the address chosen before.
			if (data != null && resultCode == RESULT_OK) {
				address = data.getStringExtra("address");
				areaProv = data.getStringExtra("areaProv");
				areaCity = data.getStringExtra("areaCity");
				areaSale = data.getStringExtra("areaSale");
				addressX = data.getDoubleExtra("longitude", 0);
				addressY = data.getDoubleExtra("latitude", 0);
				// The six values are stored even when incomplete and only the tip is left
				// unchanged; publishOk then refuses to submit because it repeats these checks.
				if (!TextUtils.isEmpty(address) && addressX != 0
						&& addressY != 0 && !TextUtils.isEmpty(areaProv)
						&& !TextUtils.isEmpty(areaCity)
						&& !TextUtils.isEmpty(areaSale)) {
					txtvAddress.mSetTip(address);
				} else {
					HYToast.show(getApplicationContext(), "网络状态不稳定，获取定位信息失败");
				}
			}
		} else if (requestCode == SHOP_CHANGE_LOCATION) {
			if (data == null)
				return;
			// shopid is stored before the name check, so an empty name keeps the old label but
			// still changes the id sent as shopType.
			shopid = data.getStringExtra("id");
			String classifyName = data.getStringExtra("name");
			if (classifyName.equals(""))
				return;
			change_publish_shop_view.mSetColor();
			change_publish_shop_view.mSetTip(classifyName);
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			if (data != null) {
				Uri originalUri = data.getData();
				SelectImage.getInstance().crop2(ChangeActivity.this,
						originalUri, 1);
			}
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			File f = new File(Environment.getExternalStorageDirectory(),
					"image.png");
			Uri imageUri = Uri.fromFile(f);
			SelectImage.getInstance().crop(ChangeActivity.this, imageUri, 1);
		} else if (requestCode == 3 && resultCode == RESULT_OK) {
			if (data != null) {
				try {
					// If the file cannot be decoded, decodeFile returns null and the next line
					// throws, which the catch turns into the retry toast.
					final Bitmap cut_bitmap = BitmapFactory
							.decodeFile(Environment
									.getExternalStorageDirectory()
									+ "/imagess.png");
					final Bitmap cut_newBitmap = ImageTools.zoomBitmap(
							cut_bitmap, cut_bitmap.getWidth() / SCALE,
							cut_bitmap.getHeight() / SCALE);
					// The full-size crop is recycled at once; only the halved copy is shown and
					// encoded.
					cut_bitmap.recycle();
					// Encoding runs off the UI thread, so picList is appended later than
					// mlistData, on the UI thread. Until it is, publishOk refuses to submit and
					// the delete button refuses to remove.
					new Thread(new Runnable() {
						@Override
						public void run() {
							final String imgName = Tools.bitmapToString(cut_newBitmap);
							runOnUiThread(new Runnable() {
								public void run() {
									picList.add(imgName);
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
		} else if (requestCode == 4 && resultCode == RESULT_OK) {
			// Same handling as code 3, reading images.png instead.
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
							final String imgName = Tools.bitmapToString(cut_newBitmap);
							runOnUiThread(new Runnable() {
								public void run() {
									picList.add(imgName);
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
		// super.onActivityResult runs for every request code, after this screen's own handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Grid adapter over mlistData; each cell shows one bitmap and a delete button that removes
	 * that index from both picture lists.
	 */
	class PicAdapter extends BaseAdapter {
		private Context mContext;

		public PicAdapter(Context context) {
			this.mContext = context;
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
			ViewHolder holder;
			// Cells are inflated once and then reused through the ViewHolder stored as the view's
			// tag.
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
			if (mlistData.size() > 0) {
				holder.iv_publish.setImageBitmap(mlistData.get(position));
			}
			// The listener is set again on every bind so that it captures the position the reused
			// cell shows now.
			holder.iv_publish_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (picList.size() != mlistData.size()) {
						HYToast.show(getApplicationContext(), "为了更好的展示效果，正在后台处理图片...");
						return;
					}
					// The same position is removed from mlistData and picList to keep them
					// aligned, and the removed picList entry goes to uriList for successSave.
					uriList.add(picList.get(position));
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
}

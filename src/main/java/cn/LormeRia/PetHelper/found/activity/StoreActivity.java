/*
 * Runs the special-number store screen: an advert carousel, a free-text number search, four
 * category tiles, a storage-box shortcut and a dialog for choosing numbers by rule and price.
 * onCreate builds the widgets, then two asynchronous XHttpClient requests fill cdList with adverts
 * and selectData with number rules. The manual-select image stays disabled until the rule request
 * answers, so the dialog is always built from a selectData holding at least one entry. Clicks
 * inside the dialog write rules, searchData, priceLow and priceHigh, and the confirm button passes
 * those fields to StoreSearchActivity as extras.
 */
package cn.LormeRia.PetHelper.found.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.login.LoginActivity;
import cn.LormeRia.PetHelper.mine.activity.common.StorageBoxActivity;
import cn.LormeRia.PetHelper.periphery.activity.DiagramActivity;
import cn.LormeRia.PetHelper.utils.DisplayUtils;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XHttpClient.mGetResultListener;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.view.CarouselDiagramView;
import cn.LormeRia.PetHelper.view.CarouselDiagramView.mOnClickListener;
import cn.LormeRia.PetHelper.view.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 靓号商店界面
 */
public class StoreActivity extends BaseActivity implements OnClickListener {

	/**
	 * Filled by getData with the unlimited entry first, then one map per server rule with keys
	 * num, desc and rulecategoryid; the dialog makes one chip per entry in the same order, so chip
	 * index equals list index.
	 */
	private List<Map<String, String>> selectData;// 手动搜索号码存放列表
	/**
	 * rulecategoryid of the chosen rule chip; an empty string means no rule and is sent as is
	 * under the "rulecategoryid" extra.
	 */
	private String rules = "";
	/**
	 * The num of the last chosen chip that had a rule; null until such a chip is tapped, and set
	 * to "" by the reset button.
	 */
	private String searchData = null;
	/**
	 * Price bounds sent as "pricelow" and "pricehigh"; both stay 0 until a price chip or reset is
	 * tapped, so confirming at once sends 0 and 0.
	 */
	private int priceLow = 0;
	private int priceHigh = 0;
	/**
	 * Index of the highlighted price chip among the five children of the price group, from 0 for
	 * unlimited to 4 for 50000–100000.
	 */
	private int isSelect = 0;

	private RelativeLayout freeLayout;
	private RelativeLayout dightLayout;
	private RelativeLayout specialLayout;
	private RelativeLayout blastLayout;

	private CarouselDiagramView cdView;
	/**
	 * Advert maps with keys advertLink, infoTitle and imageUrl; the carousel's click id is an
	 * index into this list.
	 */
	private List<Map<String, String>> cdList;
	private ImageView imgvBarRight;
	private EditText txtvSearch;
	private TextView btnvSearch;
	private ImageView imgvSelectNum;

	private int[] imgIdArray;

	/**
	 * getWidget must run before getData, because getData's callback enables imgvSelectNum, which
	 * getWidget assigns.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("靓号商店", R.color.green_blue, R.layout.common_bar_title,
				R.layout.found_store);
		getWidget();
		getData();
	}

	/**
	 * 初始化所有控件
	 */
	private void getWidget() {
		imgvBarRight = (ImageView) findViewById(R.id.bar_right_img);
		imgvBarRight.setImageResource(R.drawable.storage_box_img);
		imgvBarRight.setVisibility(View.VISIBLE);
		imgvBarRight.setOnClickListener(this);
		selectData = new ArrayList<Map<String, String>>();
		cdList = new ArrayList<Map<String, String>>();

		cdView = (CarouselDiagramView) findViewById(R.id.store_diagram_viewpager);
		cdView.mSetOnClickListener(new mOnClickListener() {

			@Override
			public void OnClick(int id) {
				// An empty advertLink means the advert has no target page, so nothing opens.
				String url = cdList.get(id).get("advertLink");
				if (!url.equals("") && !url.equals(null)) {
					Intent intent = new Intent(StoreActivity.this,
							DiagramActivity.class);
					intent.putExtra("link", url);
					startActivity(intent);
				}
			}

			@Override
			public void canYScroll(boolean canYScroll) {
			}
		});
		txtvSearch = (EditText) findViewById(R.id.store_search_number_txt);
		btnvSearch = (TextView) findViewById(R.id.store_search_search_txt);
		btnvSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the exact empty string is refused; text of spaces alone still starts a
				// search.
				String str = txtvSearch.getText().toString();
				if (str.equals("")) {
					HYToast.show(StoreActivity.this, "请输入内容");
				} else {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							StoreSearchActivity.class);
					intent.putExtra("searchData", str);
					startActivity(intent);
					// Cleared so the box is empty when the user comes back from the search screen.
					txtvSearch.setText("");
				}

			}
		});
		imgvSelectNum = (ImageView) findViewById(R.id.store_select_number_img);
		// Enabled in getData's callback, so the dialog cannot open before selectData holds the
		// entry that getChildAt(0) in the dialog needs.
		imgvSelectNum.setEnabled(false);

		freeLayout = (RelativeLayout) findViewById(R.id.store_free_layout);
		dightLayout = (RelativeLayout) findViewById(R.id.store_dight_layout);
		specialLayout = (RelativeLayout) findViewById(R.id.store_special_layout);
		blastLayout = (RelativeLayout) findViewById(R.id.store_blast_layout);

		imgvSelectNum.setOnClickListener(this);
		freeLayout.setOnClickListener(this);
		dightLayout.setOnClickListener(this);
		specialLayout.setOnClickListener(this);
		blastLayout.setOnClickListener(this);

		getDiagram();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.bar_right_img:
			// An empty session id counts as logged out, so the tap opens login instead of the
			// storage box.
			if (UserInfoModel.getB_sid().equals("")) {
				intent = new Intent(this, LoginActivity.class);
			} else {
				intent = new Intent(this, StorageBoxActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.store_select_number_img:
			selectNumber();
			break;
		case R.id.store_free_layout:
			Intent freeIntent = new Intent(this, StoreFreeActivity.class);
			startActivity(freeIntent);
			break;
		case R.id.store_dight_layout:
			Intent dightIntent = new Intent(this, StoreDightActivity.class);
			startActivity(dightIntent);
			break;
		case R.id.store_special_layout:
			Intent specialIntent = new Intent(this, StoreSpecialActivity.class);
			startActivity(specialIntent);
			break;
		case R.id.store_blast_layout:
			Intent blastIntent = new Intent(this, StoreBlastActivity.class);
			startActivity(blastIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取广告图数据
	 */
	private void getDiagram() {

		Map<String, Object> map = new HashMap<String, Object>();
		// Asks getAdvert.do for position 4 adverts with an empty city; the reply is read in the
		// listener below.
		map.put("areaCity", "");
		map.put("position", 4);
		String jsonDoc = XJson.mapToJsonObject(map);
		new XHttpClient(this, false, "")
				.mSetOnGetResultListener(new mGetResultListener() {

					@Override
					public void mOnResult(int resultState, JSONObject jsonBody) {
						// Only resultState 0 is handled; on any other value the carousel is never
						// started.
						if (resultState == 0) {
							HYLog.i("tagg", "diagram+" + jsonBody.toString());
							// A missing key ends the loop early, but adverts parsed before it stay
							// in cdList and are still shown, since start runs after the catch.
							try {
								JSONArray jsArray = jsonBody
										.getJSONArray("lAdverts");
								for (int i = 0; i < jsArray.length(); i++) {
									JSONObject jsObject = jsArray
											.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("advertLink",
											jsObject.getString("advertLink"));
									map.put("infoTitle",
											jsObject.getString("title"));
									map.put("imageUrl",
											jsObject.getString("advertPic"));
									cdList.add(map);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							cdView.start(cdList);
							// Auto-rotation only with two or more adverts; a single advert stays
							// still.
							if (cdList.size() > 1)
								cdView.setCarousel(true);
						}
					}
				})
				.execute(
						new String[] { "/client/surrounding/getAdvert.do",
								jsonDoc });
	}

	/**
	 * 获取手动选择数据
	 */
	private void getData() {

		Map<String, Object> map = new HashMap<String, Object>();
		// Requests the number rules of category "T"; the answer fills selectData.
		map.put("rulecategoryid", "T");

		String jsonDoc = XJson.mapToJsonObject(map);

		new XHttpClient(this, false, "")
				.mSetOnGetResultListener(new mGetResultListener() {

					@Override
					public void mOnResult(int resultState, JSONObject jsonBody) {
						// This "不限" entry goes in before the server rules, so it is always
						// index 0, even when the request fails; the dialog and the reset button
						// rely on child 0 being the unlimited choice.
						Map<String, String> map1 = new HashMap<String, String>();
						map1.put("num", "不限");
						map1.put("desc", "");
						map1.put("rulecategoryid", "");
						selectData.add(map1);
						if (resultState == 0) {
							HYLog.i("tagg", "++" + jsonBody.toString());

							try {
								JSONArray jsonArray = jsonBody
										.getJSONArray("numberRuleList");

								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									// rulenameen becomes the chip label and rulenamecn its
									// description, shown as "label(description)" in the dialog.
									map.put("num", jsonObject
											.getString("rulenameen"));
									map.put("desc", jsonObject
											.getString("rulenamecn"));
									map.put("rulecategoryid", jsonObject
											.getString("rulecategoryid"));
									selectData.add(map);

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Runs whether the request succeeded or failed, so the dialog can always
						// open, with only the unlimited chip after a failure.
						imgvSelectNum.setEnabled(true);
					}
				}).execute(
						new String[] { "/client/found/getNumberRule.do",
								jsonDoc });
	}

	/**
	 * 手动选号dialog
	 */
	@SuppressLint("NewApi")
	private void selectNumber() {
		// Dialog width is 90% of the screen, with integer division: 1080 × 9 / 10 = 972 pixels.
		final int DIALOG_WIDTH = DisplayUtils.getScreenWidth(this) * 9 / 10;
		View view = LayoutInflater.from(this).inflate(
				R.layout.found_store_selectnumber, null);
		final TextView txtvDightUnlimit = (TextView) view
				.findViewById(R.id.select_dight_unlimit_txt);
		final TextView txtvDightSeven = (TextView) view
				.findViewById(R.id.select_dight_seven_txt);
		// The two digit-length chips only toggle their highlight; neither is read into the extras
		// sent on confirm.
		txtvDightSeven.setSelected(true);
		txtvDightUnlimit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				txtvDightUnlimit.setSelected(true);
				txtvDightSeven.setSelected(false);
			}
		});
		txtvDightSeven.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				txtvDightUnlimit.setSelected(false);
				txtvDightSeven.setSelected(true);
			}
		});
		final FlowLayout numberGroup = (FlowLayout) view
				.findViewById(R.id.select_number_child_layout);
		final FlowLayout priceGroup = (FlowLayout) view
				.findViewById(R.id.select_price_child_layout);
		LayoutInflater mInflater = LayoutInflater.from(this);

		// The dialog and its chips are built anew on each call, so highlights start fresh while
		// the fields keep earlier values.
		for (int i = 0; i < selectData.size(); i++) {
			final TextView tv = (TextView) mInflater.inflate(
					R.layout.found_flowlayout_textview, numberGroup, false);

			// The unlimited entry has an empty rulecategoryid, so it shows its label alone,
			// without a bracketed description.
			if (selectData.get(i).get("rulecategoryid").equals("")) {
				tv.setText(selectData.get(i).get("num"));
			} else {
				tv.setText(selectData.get(i).get("num") + "("
						+ selectData.get(i).get("desc") + ")");
			}
			// The tag carries the list index, which the listener uses to highlight chip j and to
			// read selectData.
			tv.setTag(i);
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					for (int j = 0; j < selectData.size(); j++) {
						if (j == (Integer) tv.getTag()) {
							numberGroup.getChildAt(j).setSelected(true);
						} else {
							numberGroup.getChildAt(j).setSelected(false);
						}
					}
					// rules is always replaced, but searchData only when the rule is non-empty, so
					// choosing unlimited after a rule keeps the earlier searchData.
					rules = selectData.get((Integer) tv.getTag()).get(
							"rulecategoryid");
					if (!TextUtils.isEmpty(rules)) {
						searchData = selectData.get((Integer) tv.getTag()).get(
								"num");
					}
				}
			});

			numberGroup.addView(tv);
		}
		// Highlights only; the fields are left as they are, so a reopened dialog can show
		// unlimited while the old choice is still sent.
		numberGroup.getChildAt(0).setSelected(true);
		priceGroup.getChildAt(0).setSelected(true);

		TextView priceUnlimit = (TextView) view
				.findViewById(R.id.select_price_unlimit_txt);
		TextView OneToFive = (TextView) view
				.findViewById(R.id.select_price_five_txt);
		TextView FiveToTen = (TextView) view
				.findViewById(R.id.select_price_ten_txt);
		TextView TenToFifty = (TextView) view
				.findViewById(R.id.select_price_fifty_txt);
		TextView FiftyToHundred = (TextView) view
				.findViewById(R.id.select_price_hundred_txt);
		// The five price chips set ranges 0–1000000, 0–5000, 5000–10000, 10000–50000 and
		// 50000–100000, and each loop assumes the price group has exactly five children.
		priceUnlimit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				priceLow = 0;
				priceHigh = 1000000;
				isSelect = 0;
				for (int i = 0; i < 5; i++) {
					if (i == isSelect) {
						priceGroup.getChildAt(i).setSelected(true);
					} else {
						priceGroup.getChildAt(i).setSelected(false);
					}
				}
			}
		});
		OneToFive.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				priceLow = 0;
				priceHigh = 5000;
				isSelect = 1;
				for (int i = 0; i < 5; i++) {
					if (i == isSelect) {
						priceGroup.getChildAt(i).setSelected(true);
					} else {
						priceGroup.getChildAt(i).setSelected(false);
					}
				}
			}
		});
		FiveToTen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				priceLow = 5000;
				priceHigh = 10000;
				isSelect = 2;
				for (int i = 0; i < 5; i++) {
					if (i == isSelect) {
						priceGroup.getChildAt(i).setSelected(true);
					} else {
						priceGroup.getChildAt(i).setSelected(false);
					}
				}
			}
		});
		TenToFifty.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				priceLow = 10000;
				priceHigh = 50000;
				isSelect = 3;
				for (int i = 0; i < 5; i++) {
					if (i == isSelect) {
						priceGroup.getChildAt(i).setSelected(true);
					} else {
						priceGroup.getChildAt(i).setSelected(false);
					}
				}
			}
		});
		FiftyToHundred.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				priceLow = 50000;
				priceHigh = 100000;
				isSelect = 4;
				for (int i = 0; i < 5; i++) {
					if (i == isSelect) {
						priceGroup.getChildAt(i).setSelected(true);
					} else {
						priceGroup.getChildAt(i).setSelected(false);
					}
				}
			}
		});
		final TextView reSet = (TextView) view.findViewById(R.id.select_reset_btn);
		final TextView sure = (TextView) view.findViewById(R.id.select_sure_btn);
		// Cancelable, so back or an outside tap closes the dialog without changing any field.
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		// Centered, 90% of screen width, with height following the content.
		window.setLayout(DIALOG_WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.show();

		// Confirm sends whatever the fields hold now, including null searchData when no rule chip
		// was ever tapped.
		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sure.setSelected(true);
				reSet.setSelected(false);
				Intent intent = new Intent(StoreActivity.this,
						StoreSearchActivity.class);
				intent.putExtra("rulecategoryid", rules);
				intent.putExtra("pricelow", priceLow);
				intent.putExtra("pricehigh", priceHigh);
				intent.putExtra("searchData", searchData);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		// Reset returns the highlights to the first chips and the fields to the same values the
		// unlimited price chip sets, with an empty rule and search text.
		reSet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				txtvDightUnlimit.setSelected(true);
				txtvDightSeven.setSelected(false);
				for (int j = 0; j < selectData.size(); j++) {
					if (j == 0) {
						numberGroup.getChildAt(j).setSelected(true);
					} else {
						numberGroup.getChildAt(j).setSelected(false);
					}
				}

				for (int i = 0; i < 5; i++) {
					if (i == 0) {
						priceGroup.getChildAt(i).setSelected(true);
					} else {
						priceGroup.getChildAt(i).setSelected(false);
					}
				}
				// isSelect is left unchanged, which is harmless because every price click sets it
				// before using it.
				searchData = "";
				rules = "";
				priceLow = 0;
				priceHigh = 1000000;
			}
		});
	}

}

/*
 * Shows pets fetched from the server as pages of a swipeable pager and registers the one on screen
 * as the user's pet. getWidget calls getdata, which fills dataList from /client/base/getSixPet.do
 * and then has getview inflate one page per pet and attach the pager adapter. The page listener
 * keeps the current page in id, and upload reads it to pick which pet to post to
 * /client/base/activePet.do. On success the pet's name and image names go into UserInfoModel, a
 * background thread downloads the images and then broadcasts "PIC_UPLOAD", and
 * ChoicePetNumberActivity is opened. The other two buttons leave for MainActivity or ManorActivity
 * without choosing.
 */
package cn.LormeRia.PetHelper.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.adapter.JazzyPagerAdapter;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.common.MainActivity;
import cn.LormeRia.PetHelper.found.activity.ManorActivity;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.SysCtrlUtils;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.utils.XStorage;
import cn.LormeRia.PetHelper.widget.MyJazzyViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Description:选择宠物
 * </>
 */
public class ChoicePetActivity extends BaseActivity implements View.OnClickListener {

	private MyJazzyViewPager mViewPager;
	private ArrayList<View> views;
	private Button pet_park;
	private Button pet_sure;
	private TextView pet_number_page;
	/**
	 * Stays 0 until the first page change, then holds the 1-based page number. upload and its
	 * callback treat 0 as the first pet, which is the page shown at start.
	 */
	private int id;
	private TextView activate_choice_pet_next;
	private List<Map<String, String>> dataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_choice_pet);
		getWidget();

	}

	private void getWidget() {
		mViewPager = (MyJazzyViewPager) findViewById(R.id.pet_viewpager);
		pet_park = (Button) findViewById(R.id.pet_park);
		pet_sure = (Button) findViewById(R.id.pet_sure);
		pet_number_page = (TextView) findViewById(R.id.pet_number_page);
		activate_choice_pet_next = (TextView) findViewById(R.id.activate_choice_pet_next);
		dataList = new ArrayList<Map<String, String>>();
		views = new ArrayList<View>();
		// The request is asynchronous, so the pager adapter is attached later, in the callback,
		// rather than here.
		getdata();
		mViewPager.setOnPageChangeListener(pageListener);
		activate_choice_pet_next.setOnClickListener(this);
		pet_park.setOnClickListener(this);
		pet_sure.setOnClickListener(this);
	}

	/**
	 * Runs once per successful response and appends to views without clearing it; each page shows
	 * the label strings joined with the pet's cname and petname.
	 */
	private void getview() {
		for (int i = 0; i < dataList.size(); i++) {
			View view = LayoutInflater.from(getBaseContext()).inflate(
					R.layout.common_choice_pet_item, null);
			ImageView pet_choice = (ImageView) view
					.findViewById(R.id.pet_choice);
			TextView choice_pet_item_name = (TextView) view
					.findViewById(R.id.choice_pet_item_name);
			TextView choice_pet_item_attribute = (TextView) view
					.findViewById(R.id.choice_pet_item_attribute);
			choice_pet_item_name.setText(getResources().getText(
					R.string.activate_cname)
					+ dataList.get(i).get("cname"));
			choice_pet_item_attribute.setText(getResources().getText(
					R.string.activate_petname)
					+ dataList.get(i).get("petname"));

			// Builds the image URL by appending picpath, headimage and the suffix "_b.png" to the
			// base that XStorage returns for "/images/web".
			String str = XStorage.getRomoteUrl("/images/web")
					+ dataList.get(i).get("picpath")
					+ dataList.get(i).get("headimage") + "_b.png";
			HYLog.i("hy", str);

			ImageLoader.getInstance().displayImage(str, pet_choice,
					XStorage.getNormalImageOption());

			views.add(view);
		}
		// The adapter is set only after every page has been inflated, so the pager never sees a
		// partial list.
		mViewPager.setAdapter(new JazzyPagerAdapter(views));
	}

	private void getdata() {
		XHttpClient xHttpClient = new XHttpClient(getBaseContext(), false, "");
		xHttpClient.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

			@Override
			public void mOnResult(int resultCode, JSONObject jsons) {
				// A malformed item clears dataList, so upload later refuses to send, and getview
				// is skipped, so no pages appear.
				try {
					if (resultCode == 0) {
						JSONArray jsonArray = jsons.getJSONArray("petList");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("id", jsonObject.getString("id"));
							map.put("cname", jsonObject.getString("cname"));
							map.put("petname", jsonObject.getString("petname"));
							map.put("viewimage",
									jsonObject.getString("viewimage"));
							map.put("picpath", jsonObject.getString("picpath"));

							map.put("headimage",
									jsonObject.getString("headimage"));

							map.put("dynamicimage",
									jsonObject.getString("dynamicimage"));
							dataList.add(map);
						}
						// Only reached after the whole array has parsed, so pages and dataList
						// line up index for index.
						getview();

					}
				} catch (JSONException e) {
					e.printStackTrace();
					dataList.clear();
					HYToast.show(getApplicationContext(), "您的网络不稳定，请设置网络连接后再次重启应用。");
				}
			}
		}).execute("/client/base/getSixPet.do", "number");
	}

	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		// For example, swiping to position 2 gives id 3 and the text "3/6", and upload then sends
		// dataList.get(2). Positions 0 to 5 map to indices 0 to 5.
		@Override
		public void onPageSelected(int position) {
			// Page indicator counts 1..6
			id = position % 6 + 1;
			pet_number_page.setText(id + "/6");
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	@Override
	public void onClick(View v) {
		// One Intent serves every case; only the target class differs.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.activate_choice_pet_next:
			intent.setClass(ChoicePetActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.pet_park:
			intent.setClass(ChoicePetActivity.this, ManorActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.pet_sure:
			upload();
			break;
		default:
			break;
		}
	}

	private void upload() {
		// Without a session id or any loaded pet, no request is sent and the network warning is
		// shown.
		if (TextUtils.isEmpty(UserInfoModel.getB_sid()) || dataList.size() < 1) {
			HYToast.show(getApplicationContext(), "您的网络不稳定，请设置网络连接后再次重启应用。");
			return;
		}
		Map<String, Object> mp = new HashMap<String, Object>();
		mp.put("sid", UserInfoModel.getB_sid());
		// id is 0 when the user never swiped, and the first pet is then the one on screen.
		if (id > 0) {
			mp.put("id", dataList.get(id - 1).get("id"));
		} else {
			mp.put("id", dataList.get(0).get("id"));
		}
		String mValue = XJson.mapToJsonObject(mp);
		XHttpClient xHttpClient = new XHttpClient(getBaseContext(), false, "");
		xHttpClient.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

			@Override
			public void mOnResult(int resultCode, JSONObject jsons) {
				if (resultCode == 0) {
					// Uses the same index rule as the request, reading id again when the response
					// arrives.
					if (id > 0) {
						UserInfoModel.setB_petCname(dataList.get(id - 1)
								.get("cname"));
						downloadGif(id - 1);

					} else {
						UserInfoModel.setB_petCname(dataList.get(0)
								.get("cname"));
						downloadGif(0);
					}
					// The pet-number intro starts right away and does not wait for the background
					// download in downloadGif.
					Intent intent = new Intent(getBaseContext(),
							ChoicePetNumberActivity.class);
					startActivity(intent);
					finish();
				}

			}
		}).execute("/client/base/activePet.do", mValue);

	}

	/**
	 * Stores the three image names in UserInfoModel on the calling thread before the download
	 * thread starts. The broadcast is sent only after downloadShowPetImage returns. The thread
	 * uses the application context because the activity finishes right after this call.
	 */
	private void downloadGif(int position) {
		final String headname = dataList.get(position).get("headimage");
		final String picpath = dataList.get(position).get("picpath");
		final String gifname = dataList.get(position).get("dynamicimage");
		UserInfoModel.setShowImagePath(picpath);
		UserInfoModel.setShowGifImage(gifname);
		UserInfoModel.setShowHeadImage(headname);
		new Thread(new Runnable() {
			@Override
			public void run() {
				SysCtrlUtils.downloadShowPetImage(getApplicationContext());
				Intent intent = new Intent();
				intent.setAction("PIC_UPLOAD");
				sendBroadcast(intent);
			}
		}).start();
	}
}

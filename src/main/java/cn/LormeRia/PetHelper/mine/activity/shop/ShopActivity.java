/*
 * Shows a shop as three tabs (manager, data and gallery fragments) in a ViewPager, picking the
 * layout by comparing the shop id from the intent with the signed-in user's shop id. For any shop
 * that is shown, getHeadData fetches the tab menus, fills list and the three tab labels, and keeps
 * the third menu's id in the static menuid. On the user's own shop a long press on a tab opens a
 * rename dialog, and uploadTitle posts the new name with the id taken from list. The right bar
 * button toggles the static type and broadcasts the current page. onPause copies type into
 * BaseApplication.shop_tag, which onStart reads back.
 */
package cn.LormeRia.PetHelper.mine.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.adapter.PagerAdapter;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.common.BaseApplication;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.Tools;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.widget.myDialogTips;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的店铺界面
 *
 */
public class ShopActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout shopping_line,shopping_layout;
	private TextView shopping_manager, shopping_data, shopping_photos;
	private ViewPager viewpager;
	private ArrayList<Fragment> pagerList;
	private ShopManagerFragment shopManager;
	private ShopDataFragment shopData;
	private GalleryFragment gallery;
	private FragmentManager mFragmentManager;
	private PagerAdapter pagerAdapter;
	/**
	 * 1 means the bar button reads "编辑", 2 means "保存"; being static and never reset in onCreate,
	 * it keeps its value across launches of this screen in the same process.
	 */
	public static int type = 1;
	/**
	 * shopid is overwritten from the intent in each onCreate; menuid is only set once getHeadData
	 * succeeds.
	 */
	public static String shopid,menuid;
	public static TextView shopping;
	private String title;
	/**
	 * One map per server menu with keys id, maintype and menuName, in response order, so index
	 * 0..2 matches the tab index.
	 */
	private List<Map<String, String>> list;
	/**
	 * The no-shop branch below does not assign it, so there it keeps the value from an earlier
	 * launch.
	 */
	public static int shopid_type=0;//自己的店铺是0 别人的店铺是1
	private Button btn_shopping_quit;
	private LinearLayout shopping_lin_null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the views are built; a missing extra gives null, which TextUtils.isEmpty
		// treats as empty.
		shopid = getIntent().getStringExtra("shopid");
		initActivity("店铺", R.color.green_blue, R.layout.common_bar_title, R.layout.mine_shopping);
		getWidget();
	}

	private void getWidget() {
		viewpager = (ViewPager) findViewById(R.id.shopping_viewpager);
		pagerList = new ArrayList<Fragment>();
		shopManager = new ShopManagerFragment();
		pagerList.add(shopManager);
		shopData = new ShopDataFragment();
		pagerList.add(shopData);
		gallery = new GalleryFragment();
		pagerList.add(gallery);
		mFragmentManager = getSupportFragmentManager();
		pagerAdapter = new PagerAdapter(mFragmentManager, pagerList);
		viewpager.setAdapter(pagerAdapter);
		viewpager.setOnPageChangeListener(pageListener);
		pagerAdapter.notifyDataSetChanged();

		shopping = (TextView) findViewById(R.id.bar_right_txt);
		shopping.setText("编辑");
		shopping.setVisibility(View.VISIBLE);

		shopping_manager = (TextView) findViewById(R.id.shopping_manager);
		shopping_data = (TextView) findViewById(R.id.shopping_data);
		shopping_photos = (TextView) findViewById(R.id.shopping_photos);
		
		shopping_manager.setOnClickListener(this);
		shopping_data.setOnClickListener(this);
		shopping_photos.setOnClickListener(this);
		shopping.setOnClickListener(this);
		
		btn_shopping_quit = (Button) findViewById(R.id.btn_shopping_quit);
		btn_shopping_quit.setOnClickListener(this);
		shopping_lin_null = (LinearLayout) findViewById(R.id.shopping_lin_null);
		
		shopping_layout = (LinearLayout) findViewById(R.id.shopping_linear);
		shopping_line = (LinearLayout) findViewById(R.id.shopping_line);
		// Colours the first indicator before selectTab(0) also sets its 2dp height.
		shopping_line.getChildAt(0).setBackgroundResource(R.color.orange);
		shopping_manager.setSelected(true);
		selectTab(0);
		
		list = new ArrayList<Map<String, String>>();
		
		// Example: no extra and own id "A" takes the second branch and shows shop "A"; extra "B"
		// with own id "A" falls to the last branch, which hides the edit button and registers no
		// long-press rename.
		if(TextUtils.isEmpty(shopid)&&UserInfoModel.getShopid().equals("")){
			//没有传入店铺ID 自己也没有店铺
			shopping_lin_null.setVisibility(View.VISIBLE);
			btn_shopping_quit.setVisibility(View.VISIBLE);
			shopping.setVisibility(View.GONE);
		}else if(TextUtils.isEmpty(shopid)&&!UserInfoModel.getShopid().equals("")){
			shopid_type=0;
			//没有传入店铺ID 为我们的店
			shopping_line.setVisibility(View.VISIBLE);
			shopping_layout.setVisibility(View.VISIBLE);
			viewpager.setVisibility(View.VISIBLE);
			
			// Copied into the static field so getHeadData posts the user's own id.
			shopid = UserInfoModel.getShopid();
			getHeadData();
			onlong();
		}else if(UserInfoModel.getShopid().equals(shopid)){
			shopid_type=0;
			//我的店铺
			shopping_line.setVisibility(View.VISIBLE);
			shopping_layout.setVisibility(View.VISIBLE);
			viewpager.setVisibility(View.VISIBLE);
			
			shopid = UserInfoModel.getShopid();
			getHeadData();
			onlong();
		}else {
			//别人的店铺
			shopping.setVisibility(View.GONE);
			shopid_type=1;
			shopping_line.setVisibility(View.VISIBLE);
			shopping_layout.setVisibility(View.VISIBLE);
			viewpager.setVisibility(View.VISIBLE);
			getHeadData();
		}

	}

	/**
	 * Returning true from each handler consumes the long press, so the ordinary click that
	 * switches pages does not also fire.
	 */
	private void onlong() {
		shopping_manager.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				sure(0,shopping_manager.getText().toString());
				return true;
			}
		});
		
		shopping_data.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				sure(1,shopping_data.getText().toString());
				return true;
			}
		});
		shopping_photos.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				sure(2,shopping_photos.getText().toString());
				return true;
			}
		});
	}

	/**
	 * The dialog is prefilled with the tab's current label; button index 1 confirms, and an empty
	 * title just closes the dialog without a request.
	 */
	private void sure(final int tag,String data){
		final myDialogTips dialog = new myDialogTips(this, getResources().getString(R.string.dialog_cancel),getResources().getString(R.string.dialog_sure));
		dialog.myEdit("修改标题", data);
		dialog.myShow();
		dialog.myDialogTipsSetOnClickListener(new myDialogTips.myDialogTipsOnClickListener() {
			@Override
			public void onClicked(int i) {
				if (i == 1){
					// title is a field that uploadTitle's callback also reads, so the label shows
					// whatever title holds when the response arrives.
					title =dialog.getEdit();
					if(!TextUtils.isEmpty(title)){
						uploadTitle(tag);
					}
					dialog.myDismiss();
				}else {
					dialog.myDismiss();
				}				
			}
		});
	}
	private void uploadTitle(final int tag){
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("menuName", title);
		// Does nothing until getHeadData has filled list with at least tag+1 entries; tag is the
		// tab index 0..2.
		if (list.size() <= tag) {
			return;
		}
		map.put("id", list.get(tag).get("id"));
		String jsonDoc = XJson.mapToJsonObject(map);
		new XHttpClient(this, true, "").mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(int errorCode, JSONObject jsonBody) {
				// Only the tab label changes here; the menuName stored in list keeps the old text.
				if (errorCode == 0) {
					if(tag==0){
						shopping_manager.setText(title);
					}else if(tag==1){
						shopping_data.setText(title);
					}else {
						shopping_photos.setText(title);
					}
					HYToast.show(getApplicationContext(),"修改成功");
				}else {
					HYToast.show(getApplicationContext(), "由于您的网络不稳定,请管理网络后重启应用。");
				}
			}
		}).execute(new String[] { "/client/shop/updateShopMenu.do", jsonDoc });
	}
	
	
	/**
	 * Posts shopid and appends each returned menu to list. The label code below reads indexes 0 to
	 * 2, so the response needs at least three entries. A JSONException is only logged, and the
	 * labels keep their layout text.
	 */
	private void getHeadData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("shopid", shopid);
		String jsonDoc = XJson.mapToJsonObject(map);
		new XHttpClient(this, true, "").mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(int errorCode, JSONObject jsonBody) {
				if (errorCode == 0) {
					try {
						JSONArray json = jsonBody.getJSONArray("list");
						for (int i = 0; i < json.length(); i++) {
							JSONObject jsonObject = json.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("id", jsonObject.getString("id"));
							map.put("maintype", jsonObject.getString("maintype"));
							map.put("menuName", jsonObject.getString("menuName"));
							list.add(map);
						}
						shopping_manager.setText(list.get(0).get("menuName"));
						shopping_data.setText(list.get(1).get("menuName"));
						shopping_photos.setText(list.get(2).get("menuName"));
						
						// The gallery tab's menu id, shared through the static field.
						menuid = list.get(2).get("id");
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					HYToast.show(getApplicationContext(), "由于您的网络不稳定,请管理网络后重启应用。");
				}
			}
		}).execute(new String[] { "/client/shop/getShopMenuBeans.do", jsonDoc });
	}

	/**
	 * Keeps the indicator and tab selection in step when the user swipes between pages.
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			selectTab(arg0);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * Walks the first three children of both rows. The chosen tab gets a 2dp orange bar and is
	 * marked selected; every other tab gets a 1dp divider-coloured bar and is unselected.
	 */
	private void selectTab(int checkedId) {
		for (int i = 0; i < 3; i++) {
			if (i == checkedId) {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) shopping_line.getChildAt(checkedId).getLayoutParams();
				layoutParams.height = Tools.dp2px(getApplicationContext(), 2);
				shopping_line.getChildAt(checkedId).setLayoutParams(layoutParams);
				shopping_line.getChildAt(checkedId).setBackgroundResource(R.color.orange);
				shopping_layout.getChildAt(checkedId).setSelected(true);
			} else {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) shopping_line.getChildAt(i).getLayoutParams();
				layoutParams.height = Tools.dp2px(getApplicationContext(), 1);
				shopping_line.getChildAt(i).setLayoutParams(layoutParams);
				shopping_line.getChildAt(i).setBackgroundResource(R.color.divier_color);
				shopping_layout.getChildAt(i).setSelected(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent shop_intent ;
		switch (v.getId()) {
		// Example: with type 1, a tap sets type 2 and shows "保存"; another tap returns to 1 and
		// "编辑". Either way a "SHOP" broadcast carries the current page index 0..2 as shop_type.
		case R.id.bar_right_txt:
			if (type == 1){
				type = 2;
				shopping.setText("保存");
			} else {
				type = 1;
				shopping.setText("编辑");
			}
			String REFRESH = "SHOP";
			Intent mIntent = new Intent();
			mIntent.setAction(REFRESH);
			mIntent.putExtra("shop_type", viewpager.getCurrentItem());
			sendBroadcast(mIntent);
			break;
		case R.id.shopping_manager:
			viewpager.setCurrentItem(0);
			break;
		case R.id.shopping_data:
			viewpager.setCurrentItem(1);
			break;
		case R.id.shopping_photos:
			viewpager.setCurrentItem(2);
			break;
		case R.id.btn_shopping_quit:
			 // Reached only in the no-shop layout, where this button is shown; this screen is
			 // finished so Back does not return to the empty view.
			 shop_intent = new Intent(ShopActivity.this, NewShopActivity.class);
			startActivity(shop_intent);
			finish();
			break;

		default:
			break;
		}

	}
	@Override
	public void onStart() {
		// If the last pause saved edit state 2 and this is the user's own shop, the bar shows "保存"
		// again to match type.
		if(BaseApplication.shop_tag==2&&shopid_type==0){
			shopping.setText("保存");
		}
		super.onStart();
	}
	@Override
	protected void onPause() {
		// Saves the edit state so onStart can restore the button text.
		BaseApplication.shop_tag = type;
		super.onPause();
	}
}

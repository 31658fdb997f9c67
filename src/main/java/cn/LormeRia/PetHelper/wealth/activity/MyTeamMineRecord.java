/*
 * Shows one member's profile and contribution totals above a two-tab pager that holds a
 * personal-record fragment and a team-record fragment. The intent extra "flag" must be present.
 * The value "1" means the signed-in user; any other value means the member whose id is in the
 * "groupId" extra. For "1", asynchronous callbacks run in a chain: getTodayData fetches the server
 * date, ifChange checks whether the day value cached in app still applies, getTodayValue refetches
 * it when it does not, and getData loads the profile and adds today's value to the stored total.
 * For other members getData runs at once and shows the stored total alone.
 */
package cn.LormeRia.PetHelper.wealth.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.adapter.PagerAdapter;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.utils.XStorage;
import cn.LormeRia.PetHelper.view.CircleImageView;
import cn.LormeRia.PetHelper.wealth.fragment.MyTeamGroupRecordFragment;
import cn.LormeRia.PetHelper.wealth.fragment.MyTeamMineRecordFragment;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * (个人)我的团队(团队)一级团队
 */
public class MyTeamMineRecord extends BaseActivity implements View.OnClickListener {

	private ImageView barLeftImg;
	private TextView usernicik, accountNumber, contrbutevalue, groupcontrbutevalue, refereeaccountnumber;
	private LinearLayout myTeamRecord_mine, myTeamRecord_team, myTeamRecord_layout, myTeamRecord_line;
	private CircleImageView cimgvUserHead;
	private ViewPager viewPager;
	private PagerAdapter pagerAdapter;
	private ArrayList<Fragment> pagerList;
	private FragmentManager mFragmentManager;
	private MyTeamMineRecordFragment mine = null; // 我的记录
	private MyTeamGroupRecordFragment team = null; // 团队记录
	private ImageView imgvPhoto;
	private List<Map<String, String>> listviewDataList;

	/**
	 * Receives the stored contrbutevalue from getMyTeaminfo.do. On the own-record path todayValue
	 * is added to it, so the chain in onCreate must settle todayValue before getData's response
	 * arrives.
	 */
	private int yesterday = 0;
	// 当前时间
	private String nowTime = "";
	private boolean isRecord = false;
	private int todayValue = 0; // 当天的贡献值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title is "我" for the signed-in user and "一级团队成员" for anyone else; the layout is the
		// same in both cases.
		if (getIntent().getStringExtra("flag").equals("1")) { //flag=1
			initActivity("我", R.color.green_blue, R.layout.common_bar_title, R.layout.wealth_my_team_mine_record_layout);
		}else{
			initActivity("一级团队成员", R.color.green_blue, R.layout.common_bar_title,
					R.layout.wealth_my_team_mine_record_layout);
		}
		listviewDataList = new ArrayList<Map<String, String>>();
		getWidget();
		
		// Only the own-record path needs today's value; a member's page skips straight to getData.
		if (getIntent().getStringExtra("flag").equals("1")) { //flag=1
			getTodayData();
		}else{
			getData();
		}
	}

	private void getWidget() {
		// 返回
		barLeftImg = (ImageView) findViewById(R.id.bar_left_img);
		barLeftImg.setVisibility(View.VISIBLE);
		barLeftImg.setOnClickListener(this);
		// This view id is also looked up as imgvPhoto further down, so the default head shown here
		// stays until getData loads a photo.
		cimgvUserHead = (CircleImageView) findViewById(R.id.my_team_mine_record_pic_civ);
		cimgvUserHead.setImageResource(R.drawable.head_default);
		// 中间布局
		viewPager = (ViewPager) findViewById(R.id.my_team_record_viewpager);
		pagerList = new ArrayList<Fragment>();

		// The personal fragment gets 1 or 2 depending on the flag, while the team fragment below
		// always gets 2.
		if (getIntent().getStringExtra("flag").equals("1")) {//flag=1
			mine = new MyTeamMineRecordFragment(1);
		}else{
			mine = new MyTeamMineRecordFragment(2);
		}
		pagerList.add(mine);
		team = new MyTeamGroupRecordFragment(2); //团队记录
		pagerList.add(team);

		mFragmentManager = getSupportFragmentManager();
		pagerAdapter = new PagerAdapter(mFragmentManager, pagerList);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pageListener);
		pagerAdapter.notifyDataSetChanged();
		myTeamRecord_mine = (LinearLayout) findViewById(R.id.btn_my_team_mine_record);
		myTeamRecord_team = (LinearLayout) findViewById(R.id.btn_my_team_group_record);
		myTeamRecord_mine.setOnClickListener(this);
		myTeamRecord_team.setOnClickListener(this);
		myTeamRecord_layout = (LinearLayout) findViewById(R.id.my_team_record_ll);
		myTeamRecord_line = (LinearLayout) findViewById(R.id.my_team_record_line);
		// The first tab's underline and selected state are set by hand because the page listener
		// only reacts to later page changes.
		myTeamRecord_line.getChildAt(0).setBackgroundResource(R.color.wealth_line);
		myTeamRecord_mine.setSelected(true);

		accountNumber = (TextView) findViewById(R.id.my_team_mine_record_number);
		imgvPhoto = (ImageView) findViewById(R.id.my_team_mine_record_pic_civ);
		usernicik = (TextView) findViewById(R.id.my_team_mine_record_name);
		contrbutevalue = (TextView) findViewById(R.id.my_team_mine_record_integral);
		groupcontrbutevalue = (TextView) findViewById(R.id.my_team_mine_record_conut_integral);
		refereeaccountnumber = (TextView) findViewById(R.id.my_team_mine_record_recommended);

	}

	// 获取当前时间
	private void getTodayData() {
		HYLog.i("tagg", "123456789========");
		Map<String, Object> map = new HashMap<>();

		// The request sends only currentpage 1; the reply is read just for its nowTime field.
		map.put("currentpage", 1);

		String jsonDoc = XJson.mapToJsonObject(map);
		new XHttpClient(MyTeamMineRecord.this, false, "")
				.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
					public void mOnResult(int code, JSONObject json) {
						HYLog.i("tagg", "todaydata+" + json.toString());
						switch (code) {
						case 0:
							try {
								// If the reply lacks nowTime, the exception is only printed and
								// nowTime keeps its earlier value.
								nowTime = json.getString("nowTime");
								HYLog.i("tagg", "todaydata+---" + nowTime);

							} catch (Exception e) {
								e.printStackTrace();
							}

							break;
						default:
							// 获取失败，使用本地记录的日期
							nowTime = app.todayData();
							break;
						}
						// Runs after success and failure alike, so the chain always goes on to
						// ifChange and then getData.
						ifChange();
					}
				}).execute("/client/wealth/getNowTime.do", jsonDoc);
	}

	// 判断昨天的记录是不是有改变
	private void ifChange() {

		// The cached day value is reused only when a record exists, it belongs to the current user
		// id and it was saved for the same date as nowTime. Any mismatch triggers a fresh
		// getTodayValue request.
		if (app.getValueRecord()) { // 已有值
			// 获取到的id和存在val中的id是否一样

			if (UserInfoModel.getB_sid().equals(app.userSignId())) { // 对比id
				HYLog.i("tagg", "-=-=-=-=-10");
				// 满足已经登录
				if (nowTime.equals(app.userData())) { // 一样
					HYLog.i("tagg", "-=-=-=-=-20");
					// 没有改变
					todayValue = app.userValue();
					getData();

				} else {
					HYLog.i("tagg", "-=-=-=-=-30");
					getTodayValue();
				}

			} else {
				HYLog.i("tagg", "-=-=-=-=-40");
				// 用户不同，重新获取当天的值
				getTodayValue();
			}

		} else {
			// 无记录，获取当天的值
			getTodayValue();
		}

	}
	

	private void getTodayValue() {
		//个人
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserInfoModel.getB_sid());
		String jsonDoc = XJson.mapToJsonObject(map);
		HYLog.i("tagg", jsonDoc.toString());
		new XHttpClient(MyTeamMineRecord.this, false, "")
				.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
					@Override
					public void mOnResult(int code, JSONObject json) {
						HYLog.i("tagg", "todayvalue+" + json.toString());
						switch (code) {
						case 0:
							try {
								JSONObject jNow = json
										.getJSONObject("personalRecords");
								// Reads personalRecords.contributevalue; a parse failure leaves
								// todayValue at its previous value.
								todayValue = jNow
										.getInt("contributevalue");
								HYLog.i("tagg", "当天贡献值作为比较+" + todayValue);
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						// On failure todayValue becomes 0, so the display falls back to the stored
						// total alone.
						default:
							// 刷新失败
							todayValue = 0;
							break;
						}
						// 获取个人信息
						getData();
					}
				}).execute("/client/wealth/getNowDateCon.do", jsonDoc);

	}

	// 获取数据，获取个人信息数据
	private void getData() {
		// With no signed-in id no request is sent, and the header views keep their layout
		// defaults.
		if (UserInfoModel.getB_sid().equals("")) {
			HYLog.i("Team", "uerId为空！");
		} else {
			HYLog.i("Team", "getdata()进入");

			Map<String, Object> map = new HashMap<String, Object>();

			// The profile shown belongs to the signed-in user on the own-record path and to the
			// groupId member otherwise.
			if (getIntent().getStringExtra("flag").equals("1")){
				map.put("userid", UserInfoModel.getB_sid());
			}else{
				map.put("userid", getIntent().getStringExtra("groupId")); 
			}

			String jsonDoc = XJson.mapToJsonObject(map);
			HYLog.i("tagg", "jsondoc+" + jsonDoc.toString());
			new XHttpClient(MyTeamMineRecord.this, true, "")
					.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
						@Override
						public void mOnResult(int code, JSONObject json) {
							switch (code) {
							case 0:
								HYLog.i("TeamDetail", json.toString());
								try {
									// A missing key throws partway through, and every view after
									// that point keeps its earlier text.
									JSONObject jobject = json.getJSONObject("userInfoCur");
									accountNumber.setText("会员号：" + jobject.getString("accountnumber"));
									usernicik.setText(jobject.getString("usernicik"));
									yesterday = jobject.getInt("contrbutevalue");
									HYLog.i("tagg", "valur+" + yesterday);
									HYLog.i("TeamDetail", "+++++++++" + getIntent().getStringExtra("flag"));
									if (getIntent().getStringExtra("flag").equals("1")){

										// For example, a stored contrbutevalue of 120 and a
										// todayValue of 30 display as 150.
										int valur =yesterday + todayValue;
										
										contrbutevalue.setText(String.valueOf(valur));
									}else{
										contrbutevalue.setText(String.valueOf(yesterday));
									}
									groupcontrbutevalue.setText(jobject.getString("groupcontrbutevalue"));
									refereeaccountnumber.setText("推荐人：" + jobject.getString("refereeaccountnumber"));
									if (getIntent().getStringExtra("flag").equals("1")) {
										// The photo URL is the remote images base, then the photo
										// field, then "big/", then the user id and ".png". This
										// branch does not check whether the photo field is empty.
										String picUrl = XStorage.getRomoteUrl("/images") + jobject.getString("photo") + "big/"
												+ UserInfoModel.getB_sid() + ".png";
										HYLog.i("picUrl", picUrl);
										ImageLoader.getInstance().displayImage(picUrl, imgvPhoto,
												XStorage.getNormalImageOption());
									}else{
										// A member with an empty photo field gets the local
										// team-person drawable instead of a remote image.
										if (jobject.getString("photo").equals("")) {
											imgvPhoto.setImageResource(R.drawable.my_team_person);
										}else{
											String picUrl = XStorage.getRomoteUrl("/images") + jobject.getString("photo") + "big/"
													+ getIntent().getStringExtra("groupId") + ".png";
											ImageLoader.getInstance().displayImage(picUrl, imgvPhoto,
													XStorage.getNormalTeamImageOption());
										}
								
									}

								} catch (Exception e) {
									e.printStackTrace();
								}

								break;
							default:
								break;
							}
						}
					}).execute("/client/wealth/getMyTeaminfo.do", jsonDoc);
		}

	}


	/**
	 * Children of myTeamRecord_layout at indexes 0 and 2 are the tab buttons, and line child
	 * index/2 is each tab's underline. For checkedId 1, index 2 is selected and underline 1 is
	 * coloured. Index 0 is deselected and underline 0 turns white. Index 1, being odd, is only
	 * deselected.
	 */
	private void selectTab(int checkedId) {
		for (int i = 0; i < 3; i++) {
			if (i == (checkedId * 2)) {

				myTeamRecord_line.getChildAt(checkedId).setBackgroundResource(R.color.wealth_line);
				myTeamRecord_layout.getChildAt(i).setSelected(true);
			} else {
				if (i % 2 == 0) {
					myTeamRecord_line.getChildAt(i / 2).setBackgroundResource(R.color.white);
				}

				myTeamRecord_layout.getChildAt(i).setSelected(false);
			}
		}
	}

	/**
	 * Keeps the tab highlight in step with the pager, whether the page changed by swiping or
	 * through onClick.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_img:
			finish();
			break;
		// Setting the current item makes the pager report a page change, which reaches selectTab
		// through pageListener.
		case R.id.btn_my_team_mine_record:
			viewPager.setCurrentItem(0);
			break;
		case R.id.btn_my_team_group_record:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}

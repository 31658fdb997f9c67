/*
 * Shows the discovery screen's entry rows and routes each tap to its feature. onViewCreated looks
 * up nine rows and registers the fragment as their click listener. onClick switches on the view id
 * to start an activity, ask the host to start a capture, or show a toast. The join and
 * participation-record entries first check B_sid and send the user to LoginActivity when it is
 * empty. Umeng analytics is configured in onCreate, and page time is reported between onResume and
 * onPause.
 */
package cn.LormeRia.PetHelper.found.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.MainActivity;
import cn.LormeRia.PetHelper.found.activity.DealActivity;
import cn.LormeRia.PetHelper.found.activity.JoinActivity;
import cn.LormeRia.PetHelper.found.activity.ManorActivity;
import cn.LormeRia.PetHelper.found.activity.RecordActivity;
import cn.LormeRia.PetHelper.found.activity.ShakeActivity;
import cn.LormeRia.PetHelper.found.activity.StoreActivity;
import cn.LormeRia.PetHelper.login.LoginActivity;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XStorage;
import cn.LormeRia.PetHelper.widget.UseRuleWebViewActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * 【APP发现界面】
 */
public class FoundFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set to the host activity in onCreate and passed to the Umeng calls; it is null before
	 * onCreate runs.
	 */
	public Context mContext;

	/**
	 * Page name used for both onPageStart and onPageEnd. The two calls must carry the same name so
	 * the page's visit time is paired.
	 */
	private final String mPageName = "FoundFragment";

	private RelativeLayout layoutDeal;
	private RelativeLayout layoutShake;
	private RelativeLayout layoutScan;
	private RelativeLayout layoutManor;
	private RelativeLayout layoutStore;
	private RelativeLayout layoutIntegral;
	private RelativeLayout layoutJoin;
	private RelativeLayout layoutRecord; // 我参与的好友
	private RelativeLayout layoutZhao;
	private View main_found;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		MobclickAgent.setDebugMode(true);
		// Turns off Umeng's automatic per-activity page tracking, so the page is reported manually
		// through onPageStart and onPageEnd.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_found, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		main_found = view.findViewById(R.id.main_found);
		// main_found is made visible only on API level 19 and above. On older versions it keeps
		// the visibility set in the layout.
		if (Build.VERSION.SDK_INT > 18) {
			main_found.setVisibility(View.VISIBLE);
		}

		layoutDeal = (RelativeLayout) view.findViewById(R.id.found_deal_layout); // 交易
		layoutShake = (RelativeLayout) view.findViewById(R.id.found_shake_layout); // 摇一摇
		layoutScan = (RelativeLayout) view.findViewById(R.id.found_scan_layout); // 二维扫码
		layoutManor = (RelativeLayout) view
				.findViewById(R.id.found_pet_manor_layout); // 宠物庄园
		layoutStore = (RelativeLayout) view.findViewById(R.id.found_store_number_layout); // 商城选号
		layoutIntegral = (RelativeLayout) view.findViewById(R.id.found_1158store_layout); // 商城
		layoutJoin = (RelativeLayout) view.findViewById(R.id.found_join_layout); // 拼宠
		layoutRecord = (RelativeLayout) view.findViewById(R.id.found_record_layout); // 我参与的好友
		layoutZhao = (RelativeLayout) view.findViewById(R.id.found_zhaopin_layout); // 招聘

		// Every row shares this fragment as its listener, so each row id needs a case in onClick.
		// Otherwise taps fall to the default branch and do nothing.
		layoutDeal.setOnClickListener(this);
		layoutShake.setOnClickListener(this);
		layoutScan.setOnClickListener(this);
		layoutManor.setOnClickListener(this);
		layoutStore.setOnClickListener(this);
		layoutIntegral.setOnClickListener(this);
		layoutJoin.setOnClickListener(this);
		layoutRecord.setOnClickListener(this);
		layoutZhao.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.found_zhaopin_layout:
			Intent zhaoIntent = new Intent();
			// The page path and title are passed as the "urlLoad" and "titleName" extras to
			// UseRuleWebViewActivity.
			zhaoIntent.putExtra("urlLoad",
					XStorage.getRomoteUrl("/client/job/getJobNames.do"));
			zhaoIntent
					.putExtra("titleName", "招贤纳士");
			zhaoIntent.setClass(getActivity(), UseRuleWebViewActivity.class);
			startActivity(zhaoIntent);
			break;
		case R.id.found_join_layout: // 拼宠
			// A null or empty B_sid is treated as not logged in, and the user is sent to
			// LoginActivity instead of the join screen.
			if (!TextUtils.isEmpty(UserInfoModel.getB_sid())) {
				Intent joinIntent = new Intent(getActivity(), JoinActivity.class);
				startActivity(joinIntent);
			} else {
				Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
				startActivity(loginIntent);
			}

			break;
		case R.id.found_record_layout: // 我参与的好友
			// Same login check as the join entry; RecordActivity opens only when a B_sid is
			// present.
			if (!TextUtils.isEmpty(UserInfoModel.getB_sid())) {
				Intent joinIntent = new Intent(getActivity(), RecordActivity.class);
				startActivity(joinIntent);
			} else {
				Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
				startActivity(loginIntent);
			}

			break;
		// Casts the host to MainActivity, so this fragment must be hosted by MainActivity or a tap
		// throws ClassCastException.
		case R.id.found_scan_layout: // 扫二维码
			((MainActivity) getActivity()).startCapture(true);

			break;
		case R.id.found_shake_layout: // 摇一摇
			Intent shakeIntent = new Intent(getActivity(), ShakeActivity.class);
			startActivity(shakeIntent);

			break;
		case R.id.found_pet_manor_layout: // 宠物庄园
			Intent petmanorIntent = new Intent(getActivity(), ManorActivity.class);
			startActivity(petmanorIntent);
			break;
		case R.id.found_store_number_layout:
			Intent storeIntent = new Intent(getActivity(), StoreActivity.class);
			startActivity(storeIntent);
			break;
		case R.id.found_deal_layout: // 交易
			Intent dealIntent = new Intent(getActivity(), DealActivity.class);
			startActivity(dealIntent);
			break;
		case R.id.found_1158store_layout: // 商城 
			// No screen opens for this entry; the tap only shows a toast.
			HYToast.show(getActivity(), "商城正在开发中...");
			break;

		default:
			break;
		}
	}

	/**
	 * Only defers to the superclass; no extra start-up work happens here.
	 */
	@Override
	public void onStart() {
		super.onStart();
	}
}

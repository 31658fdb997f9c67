/*
 * Lists eight help topics and opens each one as a web page. A click builds an intent for
 * HelpActivity carrying a remote address from XStorage.getRomoteUrl and a bar title, the two
 * extras HelpActivity reads before it loads the page.
 */
package cn.LormeRia.PetHelper.mine.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.utils.XStorage;
import cn.LormeRia.PetHelper.view.TtarrowView;

public class HelpAllActivity extends BaseActivity implements View.OnClickListener {

	private TtarrowView tta_service_one; //新手指南
	private TtarrowView tta_service_two;  //关于活动
	private TtarrowView tta_service_three; //关于宠物
	private TtarrowView tta_service_four;   //关于靓号
	private TtarrowView tta_service_five;  //关于店铺
	private TtarrowView tta_service_six; //关于代金券
	private TtarrowView tta_service_seven; //关于 团队
	private TtarrowView tta_service_eight;//关于 贡献
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("帮助中心", R.color.green_blue,
				R.layout.common_bar_title, R.layout.mine_setting_helpall);
		getWidget();
	}
	
	/**
	 * All eight rows share this activity's onClick, which tells them apart by view id.
	 */
	private void getWidget() {
		tta_service_one = (TtarrowView) findViewById(R.id.tta_service_one);
		tta_service_two = (TtarrowView) findViewById(R.id.tta_service_two);
		tta_service_three = (TtarrowView) findViewById(R.id.tta_service_three);
		tta_service_four = (TtarrowView) findViewById(R.id.tta_service_four);
		tta_service_five = (TtarrowView) findViewById(R.id.tta_service_five);
		tta_service_six = (TtarrowView) findViewById(R.id.tta_service_six);
		tta_service_seven = (TtarrowView) findViewById(R.id.tta_service_seven);
		tta_service_eight = (TtarrowView) findViewById(R.id.tta_service_eight);
		tta_service_one.setOnClickListener(this);
		tta_service_two.setOnClickListener(this);
		tta_service_three.setOnClickListener(this);
		tta_service_four.setOnClickListener(this);
		tta_service_five.setOnClickListener(this);
		tta_service_six.setOnClickListener(this);
		tta_service_seven.setOnClickListener(this);
		tta_service_eight.setOnClickListener(this);
	}

	/**
	 * Every case targets the same activity and differs only in the page path and the title. The
	 * paths are passed to getRomoteUrl as written, backslashes included. Adding a topic needs a
	 * new row, a listener in getWidget and a case here.
	 */
	@Override
	public void onClick(View v) {
		// Starts as null and is set by each of the eight cases; every view registered in getWidget
		// has a case, so a click on any of them reaches startActivity with an intent.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tta_service_one:
			intent = new Intent(HelpAllActivity.this, HelpActivity.class);
			intent.putExtra("url", XStorage.getRomoteUrl("\\wenan\\xinshouzhinan.html"));
			intent.putExtra("title", "新手指南");
			break;
		case R.id.tta_service_two:
			intent = new Intent(HelpAllActivity.this, HelpActivity.class);
			intent.putExtra("url", XStorage.getRomoteUrl("\\wenan\\guanyuhuodong.html"));
			intent.putExtra("title", "关于活动");
			break;
		case R.id.tta_service_three:
			intent = new Intent(HelpAllActivity.this, HelpActivity.class);
			intent.putExtra("url", XStorage.getRomoteUrl("\\wenan\\guanyuchongwu.html"));
			intent.putExtra("title", "关于宠物");
			break;
		case R.id.tta_service_four:
			intent = new Intent(HelpAllActivity.this, HelpActivity.class);
			intent.putExtra("url", XStorage.getRomoteUrl("\\wenan\\guanyulianghao.html"));
			intent.putExtra("title", "关于靓号");
			break;
		case R.id.tta_service_five:
			intent = new Intent(HelpAllActivity.this, HelpActivity.class);
			intent.putExtra("url", XStorage.getRomoteUrl("\\wenan\\guanyudianpu.html"));
			intent.putExtra("title", "关于我的店铺");
			break;
		case R.id.tta_service_six:
			intent = new Intent(HelpAllActivity.this, HelpActivity.class);
			intent.putExtra("url",XStorage.getRomoteUrl("\\wenan\\guanyudaijinquan.html"));
			intent.putExtra("title", "关于代金券");
			break;
		case R.id.tta_service_seven:
			intent = new Intent(HelpAllActivity.this, HelpActivity.class);
			intent.putExtra("url", XStorage.getRomoteUrl("\\wenan\\guanyutuandui.html"));
			intent.putExtra("title", "关于我的团队");
			break;
		case R.id.tta_service_eight:
			intent = new Intent(HelpAllActivity.this, HelpActivity.class);
			intent.putExtra("url", XStorage.getRomoteUrl("\\wenan\\guanyugongxianzhi.html"));
			intent.putExtra("title", "贡献值计算及兑换规则");
			break;
		default:
			break;
		}
		// A single startActivity after the switch serves all cases, so each case only prepares the
		// intent.
		startActivity(intent);
	}
	
}

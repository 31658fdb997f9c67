/*
 * Shows the user's voucher balances by copying four values held as static fields on
 * BaseApplication into text views, and turns the title bar's right-hand text into a "使用规则" link.
 * onCreate must call initActivity before getWidget, because the views are looked up in the layouts
 * that initActivity installs. Tapping the link opens UseRuleWebViewActivity, passing the rules
 * page address and the title as the "urlLoad" and "titleName" extras.
 */
package cn.LormeRia.PetHelper.wealth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.common.BaseApplication;
import cn.LormeRia.PetHelper.utils.XStorage;
import cn.LormeRia.PetHelper.widget.JohnWebView;
import cn.LormeRia.PetHelper.widget.UseRuleWebViewActivity;

/***
 * 
 * 类描述： 代金劵<br>
 * 类全揘：cn.LormeRia.PetHelper.wealth.activity.DaijinquanActivity
 *
 */
public class DaijinquanActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_daijinquanGeneral;	//通用
	private TextView tv_daijinquanPet;	// 宠物
	private TextView tv_daijinquanNum;	//兼职
	private TextView tv_daijinquanPub;	//公益
	private TextView tv_useRule;
	private JohnWebView johnWebView = null;
	private String url = "http://www.baidu.com";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("代金券", R.color.green_blue, R.layout.common_bar_title, R.layout.wealth_my_daijinquan);
		getWidget();
		// The balances are read only once, when the activity is created, so later changes to the
		// BaseApplication fields do not appear until the screen is created again.
		tv_daijinquanGeneral.setText(BaseApplication.generalScore);
		tv_daijinquanPet.setText(BaseApplication.petScore);
		tv_daijinquanNum.setText(BaseApplication.numScore);
		tv_daijinquanPub.setText(BaseApplication.pubScore);
	}

	public void getWidget(){
		tv_daijinquanGeneral = (TextView) findViewById(R.id.wealth_daijinquan_general);
		tv_daijinquanPet = (TextView) findViewById(R.id.wealth_daijinquan_pet);
		tv_daijinquanNum = (TextView) findViewById(R.id.wealth_daijinquan_num);
		tv_daijinquanPub = (TextView) findViewById(R.id.wealth_daijinquan_pub);
		// The right-hand text of the shared title bar becomes the rules link, and its id is the
		// only case onClick acts on.
		tv_useRule = (TextView) findViewById(R.id.bar_right_txt);
		tv_useRule.setVisibility(View.VISIBLE);
		tv_useRule.setText("使用规则");
		tv_useRule.setOnClickListener(this);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.bar_right_txt:
			Intent intent = new Intent();
			// The page address is built from a relative path by XStorage.getRomoteUrl, and both
			// extra keys must match what the receiving activity looks up.
			intent.putExtra("urlLoad", XStorage.getRomoteUrl("/wenan/daijinquanguize.html"));
			intent.putExtra("titleName", "使用规则");
			intent.setClass(this, UseRuleWebViewActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}

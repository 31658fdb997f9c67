/*
 * Shows one screen whose body is a web view loading a remote page; the URL comes from XStorage for
 * a fixed path, built when the widgets are looked up.
 */
package cn.LormeRia.PetHelper.mine.activity.setting;

import android.os.Bundle;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.utils.XStorage;
import cn.LormeRia.PetHelper.widget.myWebView;

public class Introduction extends BaseActivity {

	private myWebView webView;
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("功能介绍", R.color.green_blue, R.layout.common_bar_title, 
				R.layout.mine_setting_introduction);
		// Looks up introuction_webview, so it must follow initActivity, which is given the layout
		// containing it.
		getWidget();
	}
	
	private void getWidget()
	{
		webView=(myWebView) findViewById(R.id.introuction_webview);
		url=XStorage.getRomoteUrl("\\wenan\\xinzenggongneng.html");
		webView.myLoadWebView(url);
	}
}

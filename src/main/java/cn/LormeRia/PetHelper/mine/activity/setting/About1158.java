/*
 * Shows one screen whose body is a web view that loads a single remote page, whose URL XStorage
 * builds from a fixed path when the activity object is constructed.
 */
package cn.LormeRia.PetHelper.mine.activity.setting;

import android.os.Bundle;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.widget.myWebView;
import cn.LormeRia.PetHelper.utils.XStorage;

public class About1158 extends BaseActivity {

	/**
	 * Built in the field initializer, so the URL is fixed once per activity instance, before
	 * onCreate runs.
	 */
	private String url =XStorage.getRomoteUrl("/back/page/createPage.do?id=20150604c8cb8b65eb4a43149647e27269f4eb02");
	private myWebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("关于Petora", R.color.green_blue, R.layout.common_bar_title, 
				R.layout.mine_setting_about1158_activity);
		// Looks up about_webview, so it must run after initActivity, which is given the layout
		// that holds that view.
		getWidget();
		
	}
	
	
	
	private void getWidget()
	{
		webView = (myWebView) findViewById(R.id.about_webview);
		webView.myLoadWebView(url);
		
	}
	

}

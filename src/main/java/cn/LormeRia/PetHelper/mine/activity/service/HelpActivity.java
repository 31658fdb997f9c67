/*
 * Shows a web page whose address and bar title come from the launching intent's "url" and "title"
 * extras.
 */
package cn.LormeRia.PetHelper.mine.activity.service;

import android.os.Bundle;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.widget.myWebView;

public class HelpActivity extends BaseActivity {
	
	private String title;
	private String str;
	private myWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras are read before initActivity, which needs the title for the bar.
		str = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		
		initActivity(title, R.color.green_blue,R.layout.common_bar_title, R.layout.mine_setting_help);
		getWidget();
	}
	
	private void getWidget() {
		webView = (myWebView) findViewById(R.id.help_webview);
		webView.myLoadWebView(str);
	}

}

/*
 * An activity that shows one web page. The URL and title arrive as the intent extras "urlLoad" and
 * "titleName". It sets up the JohnWebView with a circle progress style, wide viewport, zoom,
 * JavaScript and no cache, then loads the URL. Links clicked in the page open in the same view.
 */
package cn.LormeRia.PetHelper.widget;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;

public class UseRuleWebViewActivity extends BaseActivity {

	private JohnWebView johnWebView=null;
	private String url="";
	private String titleName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		url=getIntent().getStringExtra("urlLoad");
		titleName = getIntent().getStringExtra("titleName");
		initActivity(titleName, R.color.green_blue, R.layout.common_bar_title, R.layout.activity_webview);

		johnWebView=(JohnWebView) findViewById(R.id.johnweb);
		johnWebView.setProgressStyle(JohnWebView.Circle);
		johnWebView.setBarHeight(8);
		johnWebView.setClickable(true);
		johnWebView.setUseWideViewPort(true);
		johnWebView.setSupportZoom(true);
		johnWebView.setBuiltInZoomControls(true);
		johnWebView.setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes every load fetch from the network instead of reusing cached copies.
		johnWebView.setCacheMode(WebSettings.LOAD_NO_CACHE);
		johnWebView.setWebViewClient(new WebViewClient(){
			 @Override
			 public boolean shouldOverrideUrlLoading(WebView view,String url){
				 view.loadUrl(url);
				 return true;
			 }
		});
		johnWebView.loadUrl(url);
	}
}

/*
 * Opens the page given in the "link" extra inside an in-app WebView, with JavaScript, a wide
 * viewport and pinch zoom enabled.
 */
package cn.LormeRia.PetHelper.periphery.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;

/**
 * 外链网页：广告（advertType 1）、服务页等，地址由"link"传入，在应用内的WebView中打开
 */
public class DiagramActivity extends BaseActivity {

	private WebView webView;
	private String link = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		link = getIntent().getStringExtra("link");
		initActivity("详情", R.color.green_blue, R.layout.common_bar_title,
				R.layout.periphery_diagram);

		webView = (WebView) findViewById(R.id.diagram_webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// The page's viewport meta tag sets the layout width instead of the screen width.
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		// 页面内的链接继续在本页打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView the load is already handled, so no other app is
				// asked to open the link.
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(link);
	}
}

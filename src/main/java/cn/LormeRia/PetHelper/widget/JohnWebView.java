/*
 * FrameLayout holding a full-size WebView with two progress indicators on top of it: a centred
 * spinner and a horizontal bar at the top. showProgress makes visible only the indicator chosen by
 * progressStyle. loadUrl resets the bar and shows the indicator before loading. The
 * WebChromeClient then feeds each progress value into the bar and hides both indicators once
 * progress reaches 100, and the remaining setters pass through to the WebView or its settings.
 */
package cn.LormeRia.PetHelper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 带加载进度的WebView：网页铺满，加载时显示进度（中间转圈或顶部横条），加载完隐藏
 */
public class JohnWebView extends FrameLayout {

	/** 进度样式：中间转圈 */
	public static int Circle = 1;
	/** 进度样式：顶部横条 */
	public static int Horizontal = 2;

	private WebView webView;
	private ProgressBar circleBar;
	private ProgressBar horizontalBar;
	/**
	 * Defaults to the bar; any value other than Circle also shows the bar.
	 */
	private int progressStyle = Horizontal;
	/**
	 * Used when the bar is first added in the constructor; later changes go through setBarHeight.
	 */
	private int barHeight = 4;// 横条高度 px

	public JohnWebView(Context context) {
		this(context, null);
	}

	public JohnWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView = new WebView(context);
		addView(webView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		circleBar = new ProgressBar(context);
		circleBar.setVisibility(View.GONE);
		addView(circleBar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		horizontalBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		horizontalBar.setMax(100);
		horizontalBar.setVisibility(View.GONE);
		addView(horizontalBar, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				barHeight, Gravity.TOP));

		// Progress tracking lives in this chrome client; the class exposes setWebViewClient but no
		// way to replace this client.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar's value is updated in both styles, and a hidden bar simply keeps it.
				horizontalBar.setProgress(newProgress);
				if (newProgress >= 100) {
					circleBar.setVisibility(View.GONE);
					horizontalBar.setVisibility(View.GONE);
				} else {
					// Each event below 100 reapplies the style, so a setProgressStyle call made
					// during a load takes effect on the next event.
					showProgress();
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	private void showProgress() {
		circleBar.setVisibility(progressStyle == Circle ? View.VISIBLE : View.GONE);
		horizontalBar.setVisibility(progressStyle == Circle ? View.GONE : View.VISIBLE);
	}

	/**
	 * 进度样式 {@link #Circle} 或 {@link #Horizontal}
	 */
	public void setProgressStyle(int style) {
		// This does not change the visible indicator by itself; the new style applies on the next
		// loadUrl or progress event.
		progressStyle = style;
	}

	/**
	 * 横条进度的高度（px）
	 */
	public void setBarHeight(int height) {
		barHeight = height;
		// Edits the bar's existing FrameLayout params in place and requests a layout so the new
		// height is applied.
		horizontalBar.getLayoutParams().height = height;
		horizontalBar.requestLayout();
	}

	public void setUseWideViewPort(boolean use) {
		webView.getSettings().setUseWideViewPort(use);
	}

	public void setSupportZoom(boolean support) {
		webView.getSettings().setSupportZoom(support);
	}

	public void setBuiltInZoomControls(boolean enabled) {
		webView.getSettings().setBuiltInZoomControls(enabled);
	}

	public void setJavaScriptEnabled(boolean flag) {
		webView.getSettings().setJavaScriptEnabled(flag);
	}

	/**
	 * 缓存模式，取值 WebSettings.LOAD_*
	 */
	public void setCacheMode(int mode) {
		webView.getSettings().setCacheMode(mode);
	}

	public void setWebViewClient(WebViewClient client) {
		webView.setWebViewClient(client);
	}

	public void loadUrl(String url) {
		// Resets the bar so it starts from empty instead of the previous page's value.
		horizontalBar.setProgress(0);
		showProgress();
		webView.loadUrl(url);
	}
}

/*
 * A WebView that turns on JavaScript, zoom and wide-viewport settings. Link clicks that stay on
 * the current page's host load inside the view, and other links go to an ACTION_VIEW intent. Every
 * touch also passes through a GestureDetector, whose scroll callback tells an optional
 * onScrollListener whether the finger moved up or down.
 */
package cn.LormeRia.PetHelper.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.LormeRia.PetHelper.utils.HYLog;

public class myWebView extends WebView {
	public int UP = 0;
	public int DOWN = 1;
	
	private GestureDetector mygesture;
	private onScrollListener mListener = null;

	public myWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mygesture = new GestureDetector(context, listener);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setSupportZoom(true);
		getSettings().setBuiltInZoomControls(true);
		getSettings().setUseWideViewPort(true);
		getSettings().setLoadWithOverviewMode(true);
		getSettings().setDomStorageEnabled(true);
		clearCache(true);
		addJavascriptInterface(context, "javaFun");
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A link loads here only when its host matches the current page's host, ignoring
				// case. Returning true means the WebView never loads the link by itself, and a
				// null url is dropped.
				if (url != null) {
					String current = view.getUrl();
					String host = Uri.parse(url).getHost();
					if (current != null && host != null
							&& host.equalsIgnoreCase(Uri.parse(current).getHost())) {
						myLoadWebView(url);
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						// The context may not be an Activity, and starting an activity from any
						// other kind of context requires FLAG_ACTIVITY_NEW_TASK.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							getContext().startActivity(intent);
						} catch (ActivityNotFoundException e) {
							HYLog.i("myInfo", "no activity for link");
						}
					}
				}
				return true;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees each event first, and the return value then comes from this view's own
		// onTouchEvent.
		mygesture.onTouchEvent(ev);
		return onTouchEvent(ev);
	}

	public void myCloseWebView() {
		clearView();
		clearHistory();
	}

	public void myLoadWebView(String Url) {
		loadUrl(Url);
	}

	public void setOnScrollListener(onScrollListener listener) {
		mListener = listener;
	}

	GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			if (mListener != null) {
				// Raw Y grows downward, so a drag that started at y 800 and is now at 600 reports
				// UP. Equal values report DOWN.
				if (e1.getRawY() > e2.getRawY()) {
					mListener.onScroll(UP);
				} else {
					mListener.onScroll(DOWN);
				}
			}
			HYLog.i("myInfo", "scoll");
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	};

	public interface onScrollListener {
		public void onScroll(int direction);
	}

}

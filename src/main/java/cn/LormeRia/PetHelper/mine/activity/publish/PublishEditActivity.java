/*
 * Lets the user edit one piece of text, either a title or a content body as chosen by the
 * "PublishFlag" extra, and hand it back to the calling screen. On start the text box is filled
 * from a draft kept in the "publishPreferences" store under publishTitle or publishContent. The
 * bar's confirm button returns the typed text through the result. Pressing back returns an empty
 * result but saves the text as a draft under the same key, so the next visit restores it.
 */
package cn.LormeRia.PetHelper.mine.activity.publish;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.utils.HYToast;

public class PublishEditActivity extends BaseActivity {

	private EditText txtvContent;
	private TextView btnvOk;
	private String dataString;// 数据
	private String publishStr;// 数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must supply "PublishFlag": "title" selects the publishTitle draft key and any
		// other value selects publishContent; onBackPressed makes the same choice when saving.
		if (getIntent().getStringExtra("PublishFlag").equals("title")) {
			SharedPreferences pre = getSharedPreferences("publishPreferences",
					MODE_PRIVATE);
			publishStr = pre.getString("publishTitle", "");
		}else{
			SharedPreferences pre = getSharedPreferences("publishPreferences",
					MODE_PRIVATE);
			publishStr = pre.getString("publishContent", "");
		}

		initActivity("编辑", R.color.green_blue, R.layout.common_bar_title,
				R.layout.mine_publish_edit);
		dataString = getIntent().getStringExtra("data");
		getWidget();
		// This runs after getWidget, so the saved draft replaces the "data" extra placed there;
		// with no draft saved, the box ends up empty because the default is "".
		txtvContent.setText(publishStr.toString());
	}

	private void getWidget() {
		txtvContent = (EditText) findViewById(R.id.publish_edit_context_txt);
		txtvContent.setText(dataString);
		btnvOk = (TextView) findViewById(R.id.bar_right_txt);
		btnvOk.setVisibility(View.VISIBLE);
		btnvOk.setText("确定");
		btnvOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backData();
			}
		});
	}

	// 回传数据到上一个页面
	protected void backData() {
		String data = txtvContent.getText().toString();
		// Empty input only shows a toast and keeps the screen open; only non-empty text is
		// returned.
		if (data.equals("")) {
			HYToast.show(getApplication(), "请输入内容");
		} else {
			Intent intentData = new Intent();
			// The caller reads the confirmed text from the "data" extra of this result.
			intentData.putExtra("data", data);
			setResult(RESULT_OK, intentData);
			finish();
		}
	}

	@Override
	protected void onPause() {
		Log.i("publishEditActivity", "onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.i("publishEditActivity", "onStop");
		super.onStop();
	}

	@Override
	protected void onRestart() {
		Log.i("publishEditActivity", "onRestart");
		super.onRestart();
		SharedPreferences pre = getSharedPreferences("publishPreferences",
				MODE_PRIVATE);
		String titleStr = pre.getString("publishTitle", "");
		// Whenever the activity comes back from being stopped, it toasts the saved title draft,
		// whatever the flag is.
		HYToast.show(this, titleStr);
	}

	@Override
	protected void onDestroy() {
		Log.i("publishEditActivity", "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Intent intentData = new Intent();
		// Back still reports RESULT_OK, but with an empty "data" value, so the caller sees no
		// confirmed text; the typed text survives only as the draft saved below.
		intentData.putExtra("data", "");
		setResult(RESULT_OK, intentData);
		if (getIntent().getStringExtra("PublishFlag").equals("title")) {
			SharedPreferences sharedPre = this.getSharedPreferences(
					"publishPreferences", MODE_PRIVATE);
			SharedPreferences.Editor e = sharedPre.edit();
			e.putString("publishTitle", txtvContent.getText().toString());
			// commit writes synchronously, so the draft is stored before super.onBackPressed
			// finishes the activity.
			e.commit();
		}else{
			SharedPreferences sharedPre = this.getSharedPreferences(
					"publishPreferences", MODE_PRIVATE);
			SharedPreferences.Editor e = sharedPre.edit();
			e.putString("publishContent", txtvContent.getText().toString());
			e.commit();
		}
		super.onBackPressed();
	}

}

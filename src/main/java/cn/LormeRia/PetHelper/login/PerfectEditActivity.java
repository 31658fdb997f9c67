package cn.LormeRia.PetHelper.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;

/**
 * Edits one text value and always returns it as the "data" extra with RESULT_OK, whether confirmed
 * or backed out.
 */
public class PerfectEditActivity extends BaseActivity {

	private String title;
	// 编辑框
	private EditText perfect_edit_txt;
	private TextView btnvOk;
	private int phone;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getIntent().getStringExtra("title");
		// The title decides the extra type: for the phone title "name" is read as an int (0 when
		// absent) or as text when passed as another type, otherwise as a String.
		if (title.equals("联系电话")) {
			phone = getIntent().getIntExtra("name", 0);
			Bundle extras = getIntent().getExtras();
			Object value = extras != null ? extras.get("name") : null;
			if (value != null && !(value instanceof Integer)) {
				name = String.valueOf(value);
			}
		} else {
			name = getIntent().getStringExtra("name");
		}
		initActivity(title, R.color.green_blue, R.layout.common_bar_title, R.layout.common_perfect_edit);
		init();
	}

	private void init() {
		perfect_edit_txt = (EditText) findViewById(R.id.perfect_edit_txt);
		btnvOk = (TextView) findViewById(R.id.bar_right_txt);
		btnvOk.setVisibility(View.VISIBLE);
		btnvOk.setText("确定");
		btnvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backData();
			}
		});
		if (title.equals("联系电话")) {
			perfect_edit_txt.setInputType(InputType.TYPE_CLASS_NUMBER);
			// A value of 0 with no text value means nothing to prefill, so the field stays empty.
			if (phone != 0) {
				perfect_edit_txt.setText(phone + "");
			} else if (name != null) {
				perfect_edit_txt.setText(name);
			}
		} else {
			perfect_edit_txt.setText(name);
		}
	}

	protected void backData() {
		String str = perfect_edit_txt.getText().toString();
		Intent intent = new Intent();
		intent.putExtra("data", str);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		backData();
	}
}

/*
 * Shows the email binding screen in one of two modes: the "type" intent extra selects the bar
 * title from title, and initActivity builds the green-blue title bar around the email layout.
 */
package cn.LormeRia.PetHelper.wealth.safeSetting;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;

public class EmailActivity extends BaseActivity {

	private ImageView back;
	private LinearLayout security_email_binding;
	private LinearLayout security_email_relieve;
	private Button security_binding_sure;
	private Button security_email_relievebinding;
	private EditText securityemail_binding;
	private TextView security_text_relievebinding;
	private int type;
	// type0绑定邮箱，type1解除绑定
	private String[] title={"绑定邮箱地址","解除邮箱绑定"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra defaults to 0 (bind); a value outside 0..1 would make title[type] throw
		// ArrayIndexOutOfBoundsException.
		type=getIntent().getIntExtra("type", 0);
		initActivity(title[type],R.color.green_blue, R.layout.common_bar_title, R.layout.wealth_safesetting_email);
	}
}

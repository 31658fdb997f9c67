/*
 * An edit screen that collects one text value, either a name (flag 1) or an identity number (flag
 * 2), and returns it to the caller as the "txtvcontext" extra of the activity result. onCreate
 * must read the title and flag from the launching Intent before getWidget runs, because getWidget
 * uses flag to choose the reminder text and the input type. The save text in the bar drives
 * onClick, which validates the input and on success sets RESULT_OK with the value, while the back
 * key returns RESULT_OK with an empty string.
 */
package cn.LormeRia.PetHelper.mine.activity.persionalInfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.utils.HYToast;

/**
 * 类描述：	修改姓名和身份证页面
 */
public class AmendActivity extends BaseActivity implements View.OnClickListener{
	private String title = "";
	private int flag = 0;   //flag = 1 修改姓名， flag = 2 修改身份证
	private TextView txtBar;
	private EditText txtvContext;
	private TextView txtvRemind;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getIntent().getStringExtra("title");
		// With no "flag" extra the screen falls back to name mode. getWidget treats any value
		// other than 1 as ID mode, but onClick acts only on 1 or 2.
		flag = getIntent().getIntExtra("flag", 1);
		initActivity(title, R.color.green_blue,
				R.layout.common_bar_title, R.layout.mine_amend);
		getWidget();
	}
	/**
	* 功能描述：	获取控件并根据flag设置提示信息
	 */
	private void getWidget(){
		txtBar = (TextView) findViewById(R.id.bar_right_txt);
		txtBar.setVisibility(View.VISIBLE); 
		txtBar.setText(getResources().getString(R.string.save));
		
		 txtvContext =  (EditText) findViewById(R.id.amend_context_txt);
		 txtvRemind = (TextView) findViewById(R.id.amend_remind_txt);
		 if(flag == 1){
			 txtvRemind.setText(getResources().getString(R.string.persional_name_remind));	
		 }else{
			 txtvRemind.setText(getResources().getString(R.string.persional_iden_remind));
			 // In ID mode the typed characters are masked as a password field.
			 txtvContext.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		 }
		 txtBar.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		//1.点击保存按钮
		//因为修改姓名和身份证共享该layout，修改姓名和身份证分别点击修改，保存按钮。
		//用标签对姓名和身份证修改做标记 flag =1 姓名 = 2 身份证
		switch (view.getId()) {
		case R.id.bar_right_txt:
			if(flag == 1){
				String contextString = txtvContext.getText().toString();
				// Only an exactly empty string is rejected here, and the name is returned
				// untrimmed.
				if(!contextString.equals("")){
	       			Intent intent = new Intent();   //创建Intent对象，用来传递数据
	       			intent.putExtra("txtvcontext", contextString);  //传递填写的信息给上一页面
	       			AmendActivity.this.setResult(RESULT_OK, intent); //设置传递过来的CODE并且把数据传递给上一页面
	       			finishActivity();		
	       	    }else{
	       	    	HYToast.show(AmendActivity.this, "请输入姓名");
	       	    }
			}else if(flag == 2){
				String ss =txtvContext.getText().toString();
				// The text is trimmed both for validation and for the returned value, so "
				// 123456789012345 " passes as 15 digits and comes back without the spaces.
				if(personIdValidation(ss.trim())){
					Intent intent = new Intent();   //创建Intent对象，用来传递数据
	       			intent.putExtra("txtvcontext", ss.trim());  //传递填写的信息给上一页面
	       			AmendActivity.this.setResult(RESULT_OK, intent); //设置传递过来的CODE并且把数据传递给上一页面
	       			finishActivity();
				}else{
					HYToast.show(AmendActivity.this, "格式不正确");
				}
			}
		break;
		}
	}
	/**
	 * 判断身份证是否正确
	 * 
	 * @param text
	 */
	private boolean personIdValidation(String text) {
		// String.matches must cover the whole text. Accepted forms are 15 digits, 18 digits, or 17
		// digits followed by an x or X.
		String ruleRegx = "[0-9]{17}[xX]";
		String ruleRegx1 = "[0-9]{15}";
		String ruleRegx2 = "[0-9]{18}";
		
		// For example, "12345678901234567X" matches the first pattern, while a 16-digit string
		// matches none of the three and gives false.
		if (text.matches(ruleRegx) || text.matches(ruleRegx1)
				|| text.matches(ruleRegx2))
		{
			return true;
			
		}
		else
		{
			return false;
		}
	}
	/**
	* 功能描述：	物理返回键，返回内容为空的Intent对象
	*/
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// The empty string tells the caller that nothing was entered;
		// PersionIdentificationActivity returns early on it and leaves its field as it was.
		intent.putExtra("txtvcontext","");
		AmendActivity.this.setResult(RESULT_OK, intent); //　设置返回的code和intent对象
		finish();
	}
}

/*
 * A real-name verification screen that shows a name and an ID number, lets the user edit each
 * through AmendActivity, and uploads both to the server. getWidget binds the views and then calls
 * getUserInfo. getUserInfo reads the verification state in UserInfoModel, and when that state is
 * nonzero it masks both values and disables editing and upload. Tapping a row launches
 * AmendActivity with flag 1 or 2, using the same number as the request code; onActivityResult
 * writes any non-empty returned text back into the matching TextView. upData reads those
 * TextViews, posts them as JSON, and on success stores the values in UserInfoModel and finishes
 * with RESULT_OK.
 */
package cn.LormeRia.PetHelper.mine.activity.persionalInfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 类描述：	实名认证页面
 */
public class PersionIdentificationActivity extends BaseActivity implements View.OnClickListener{
	private TextView txtvbar_sure;
	private RelativeLayout nameLayout;
	private RelativeLayout idenLayout;
	private TextView txtvName;			//真实姓名	
	private TextView txtvIden;			//证件号码	
	private TextView txtvRemind;		//实名认证后，后台审核的信息提醒
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initActivity("实名认证", R.color.green_blue,
				R.layout.common_bar_title, R.layout.mine_identification);
		getWidget();
	}
	
	/**
	* 功能描述：	获取控件
	* 参数说明：	无
	* 返回值：	void
	 */
	private void getWidget(){
		txtvbar_sure = (TextView) findViewById(R.id.bar_right_txt);
		txtvbar_sure.setVisibility(View.VISIBLE); 
		txtvbar_sure.setText("上传");
		txtvRemind = (TextView) findViewById(R.id.iden_remind_txt);
		txtvName = (TextView) findViewById(R.id.iden_name_txt);
		txtvIden = (TextView) findViewById(R.id.iden_iden_txt);
		nameLayout = (RelativeLayout) findViewById(R.id.iden_name_layout);
		idenLayout = (RelativeLayout) findViewById(R.id.iden_iden_layout);
		nameLayout.setOnClickListener(this);
		idenLayout.setOnClickListener(this);
		txtvbar_sure.setOnClickListener(this);
		getUserInfo();
	}
	
	/**
	 * 功能描述：	根据UserInfoModel中的认证状态显示用户信息
	 */
	private void getUserInfo(){
		// 0 means not verified. Any other value, including the 2 set after a successful upload, is
		// shown as verified.
		if(UserInfoModel.getB_certvalidate() == 0){
			txtvRemind.setText("您未实名认证");
		}else{
			txtvRemind.setText("您已经通过实名认证");
			txtvbar_sure.setVisibility(View.GONE);
			nameLayout.setEnabled(false);
			idenLayout.setEnabled(false);
			String name = UserInfoModel.getD_realName();   // 隐藏姓名首字
			// The first character is replaced by "*", so a three-character name shows "*" followed
			// by its last two characters.
			txtvName.setText("*"+name.substring(1));
			String num = UserInfoModel.getB_certnumber();
			// The code keeps the first 3 characters and everything from index 14 on. An 18-digit
			// number shows its first 3 digits, 8 stars and its last 4 digits; a 15-digit number
			// shows its last 1 digit.
			txtvIden.setText(num.substring(0, 3) + "********" + num.substring(14));            // 隐藏证件号中间部分
		}
	}
	
	@Override
	public void onClick(View view) {
		Intent nameIntent = null;
		Intent intent = null;
		switch (view.getId()) {
		case R.id.bar_right_txt:
			upData();
			break;
		case R.id.iden_name_layout:
			nameIntent = new Intent(PersionIdentificationActivity.this, AmendActivity.class);
			nameIntent.putExtra("title", "真实姓名");
			// The flag and the request code share the same value, so the requestCode switch in
			// onActivityResult routes each result to the right field.
			nameIntent.putExtra("flag", 1);
			 startActivityForResult(nameIntent,1);
			break;
		case R.id.iden_iden_layout:
			intent = new Intent(PersionIdentificationActivity.this, AmendActivity.class);
			intent.putExtra("title", "证件号码");
			intent.putExtra("flag", 2);
			startActivityForResult(intent,2);
			break;
		}
	}
	
	private void upData(){
		//1.点击上传按钮触发实名认证，
		//2.在upData()方法中通过控件的get方法从TextView控件中取到要提交的内容
		txtvbar_sure.setEnabled(false);			//阻止重复点击造成的多次提交
		String aString = txtvName.getText().toString();
		String bString = txtvIden.getText().toString();
		// An unfilled field still holds its hint string, which counts as missing. The ID number is
		// checked only against its hint, not against an empty string.
		if(aString.equals(getResources().getString(R.string.persional_name_hint)) || aString.equals("")){
			HYToast.show(PersionIdentificationActivity.this, "请填写姓名");
			// The button is re-enabled on these input errors, and again if the sent request does
			// not succeed.
			txtvbar_sure.setEnabled(true);
		}else if(bString.equals(getResources().getString(R.string.persional_iden_hint))){
			HYToast.show(PersionIdentificationActivity.this, "请填写证件号");
			txtvbar_sure.setEnabled(true);
		}else{
			//3.定义map,把要提交的数据存入map
			Map<String, Object> map = new HashMap<String, Object>();
			//4.向map里面加键值对(key value)
			map.put("userid", UserInfoModel.getB_sid());
			// The values are read from the TextViews, so they are whatever AmendActivity last
			// returned.
			map.put("realname", txtvName.getText().toString());
			map.put("certnumber", txtvIden.getText().toString());
			String jsonDoc = XJson.mapToJsonObject(map); //XJson类中mapToJsonObject方法把map转成json对象doc---document文件
			//5.定义XHttpClient对象httpClient 第一个参数引入上下文，第二个参数引入boolean变量
			XHttpClient httpClient = new XHttpClient(PersionIdentificationActivity.this, true, "");
			httpClient.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {   //实名认证回调接口
				@Override
				public void mOnResult(int enCode, JSONObject jsonobj) {
					// enCode 0 is success. Any other code re-enables the button so the user can
					// try again.
					if(enCode == 0){
						// Stores state 2 locally, which getUserInfo would display as verified.
						UserInfoModel.setB_certvalidate(2);			//设置实名认证状态
						UserInfoModel.setB_certnumber(txtvIden.getText().toString());
						UserInfoModel.setD_realName(txtvName.getText().toString());
						Intent intent = new Intent();
						PersionIdentificationActivity.this.setResult(RESULT_OK, intent);	
						finishActivity();
					}else{
						txtvbar_sure.setEnabled(true);
					}
				}
			});
			// The path and the JSON body are passed to execute as a two-element array, and the
			// reply arrives in the listener set above.
			httpClient.execute(new String[]{"/client/base/CertValidate.do", jsonDoc}); //给服务器发送请求参数(String[]{URL，发送的json对象})
		}
	}
	
 		@Override
 		public void onBackPressed() {
 			Intent intent = new Intent();
			// Back always returns RESULT_OK with an empty Intent, whether or not anything was
			// uploaded.
			PersionIdentificationActivity.this.setResult(RESULT_OK, intent);	
			finishActivity();
 		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			String name = null;
			String iden = null;
			switch (requestCode) {
			case 1:
				// A null Intent is skipped. An empty string, which AmendActivity sends on its back
				// key, returns early without changing the field.
				if(null != data){
					name = data.getStringExtra("txtvcontext");
					if(name.equals("")){
						return;
					}else{
						txtvName.setText(name);
					}
				}
				break;
			case 2:
				if(null != data){
					iden = data.getStringExtra("txtvcontext");
					if(iden.equals("")){
						return;
					}else{
						txtvIden.setText(iden);
					}
				}
				break;
			default:
				break;
			}
		}
}

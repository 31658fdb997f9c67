/*
 * The balance comes from BaseApplication and the user chooses one of four fixed amounts. The title
 * bar's right text opens RechargeRecords. The pay button goes through getFee, which stops the
 * request with a prompt when nothing is selected, and otherwise posts a JSON body with the user id
 * and amount to the recharge order endpoint.
 */
package cn.LormeRia.PetHelper.wealth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.common.BaseApplication;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 充值：用钱买吾临豆。应用里没有任何支付渠道，下单只在服务器记下一笔未支付的订单，
 * 不扣款，也不加吾临豆；页面提示支付未成功。标题栏右边进入充值记录。
 */
public class Recharge extends BaseActivity implements View.OnClickListener {

	private TextView txtvBalance; // 当前吾临豆
	private RadioGroup amountGroup; // 充值金额
	private Button btnPay; // 立即充值
	private TextView txtvRecords; // 充值记录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getWidget must come after this, because findViewById only finds views once a content
		// view containing them is in place.
		initActivity("充值", R.color.green_blue, R.layout.common_bar_title, R.layout.wealth_recharge);
		getWidget();
	}

	private void getWidget() {
		// The bar's right-hand text is reused as the records link: it is given text, made visible
		// and routed to onClick.
		txtvRecords = (TextView) findViewById(R.id.bar_right_txt);
		txtvRecords.setText("充值记录");
		txtvRecords.setVisibility(View.VISIBLE);
		txtvRecords.setOnClickListener(this);
		// 余额由财富页取回后存在 BaseApplication 里
		txtvBalance = (TextView) findViewById(R.id.recharge_balance_tv);
		txtvBalance.setText(BaseApplication.generalScore);
		amountGroup = (RadioGroup) findViewById(R.id.recharge_amount_group);
		btnPay = (Button) findViewById(R.id.recharge_pay_btn);
		btnPay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_right_txt:
			startActivity(new Intent(this, RechargeRecords.class));
			break;
		case R.id.recharge_pay_btn:
			pay();
			break;
		}
	}

	/**
	 * 选中的金额（元），没选时为 0
	 */
	private int getFee() {
		// When nothing is checked the id is -1, which falls to the default of 0 together with any
		// unknown id; pay() treats 0 as no choice.
		switch (amountGroup.getCheckedRadioButtonId()) {
		case R.id.recharge_amount_10:
			return 10;
		case R.id.recharge_amount_20:
			return 20;
		case R.id.recharge_amount_50:
			return 50;
		case R.id.recharge_amount_100:
			return 100;
		default:
			return 0;
		}
	}

	private void pay() {
		int fee = getFee();
		if (fee == 0) {
			HYToast.show(this, "请选择充值金额");
			return;
		}
		// For example, choosing 50 sends userid from UserInfoModel.getB_sid() and fee 50.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserInfoModel.getB_sid());
		map.put("fee", fee);
		String jsonDoc = XJson.mapToJsonObject(map);
		// The callback reacts only to errorCode 0, and the balance text is not refreshed after the
		// request.
		new XHttpClient(this, true, "").mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(int errorCode, JSONObject jsonBody) {
				// 订单只记为未支付：没有付款，吾临豆不会到账。其他返回码由 XHttpClient 提示
				if (errorCode == 0) {
					HYToast.show(Recharge.this, "支付未成功，吾临豆未到账");
				}
			}
		}).execute("/client/wealth/rechargeOrder.do", jsonDoc);
	}
}

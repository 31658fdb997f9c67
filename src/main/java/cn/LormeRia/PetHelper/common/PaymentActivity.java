/*
 * Payment-password screen that shows a "支付" button in the title bar and checks that a complete
 * six-character password was entered before using it.
 */
package cn.LormeRia.PetHelper.common;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.widget.SecurityPasswordEditText;

/**
 * 
 * 支付密码
 * 
 */

public class PaymentActivity extends BaseActivity {

	/** bar */
	private TextView txtvPay;
	/** payment */
	private SecurityPasswordEditText txtvPayNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("支付密码", R.color.green_blue, R.layout.common_bar_title,
				R.layout.common_payment);
		/** 显示支付按钮 */
		txtvPay = (TextView) findViewById(R.id.bar_right_txt);
		txtvPay.setText("支付");
		txtvPay.setVisibility(View.VISIBLE);
		txtvPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Anything other than exactly six characters counts as incomplete, and only a
				// toast is shown.
				if (txtvPayNum.getEditNumber().length() != 6) {
					/** -密码不完整- */
					HYToast.show(PaymentActivity.this, "密码不完整");
				} else {
					/** -密码完整- */
					HYToast.show(PaymentActivity.this, txtvPayNum.getEditNumber());
				}
			}
		});
		// Looked up after the listener is set; this works because the listener reads the field
		// only when clicked.
		txtvPayNum = (SecurityPasswordEditText) findViewById(R.id.payment_num_txt);
	}

}

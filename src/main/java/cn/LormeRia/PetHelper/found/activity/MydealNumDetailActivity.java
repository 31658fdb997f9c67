/*
 * Shows one number-type trade from the "goodsData" JSON string that MydealActivity sends, filling
 * six text views once when the screen opens, with no network request.
 */
package cn.LormeRia.PetHelper.found.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;

import org.json.JSONObject;

public class MydealNumDetailActivity extends BaseActivity  {
	private TextView txtvNumber, txtvAuthorName, txtvNumberIntegral,txtvNumberTime,txtvNumberPrice,txtvNumberDesc;
	private String goodsData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("详情", R.color.green_blue, R.layout.common_bar_title,
				R.layout.found_mydeal_num_detail);
		goodsData = getIntent().getStringExtra("goodsData");
		getWidget();
	}

	private void getWidget() {
		// 编号
		txtvNumber = (TextView) findViewById(R.id.mydeal_number_number_txt);
		txtvAuthorName = (TextView) findViewById(R.id.mydeal_number_author_name_txt);
		txtvNumberIntegral = (TextView) findViewById(R.id.mydeal_number_integral_txt);
		txtvNumberTime = (TextView) findViewById(R.id.mydeal_number_time_txt);
		txtvNumberPrice = (TextView) findViewById(R.id.mydeal_number_price_txt);
		txtvNumberDesc = (TextView) findViewById(R.id.mydeal_number_desc_txt);
		getData();
	}

	private void getData() {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(goodsData);
			txtvNumber.setText(jsonObject.getString("id"));
			// An empty nickname falls back to the account number.
			if (jsonObject.getString("nickName").equals("")) {
				txtvAuthorName.setText(jsonObject.getString("accountNumber"));
			} else {
				txtvAuthorName.setText(jsonObject.getString("nickName"));
			}
			// The price sits between the money and integral strings; storePrice below is framed by
			// the money and yuan strings.
			txtvNumberIntegral.setText(getResources().getString(R.string.money)
					+ jsonObject.getString("price") + " "
					+ getResources().getString(R.string.integralone));
			// Only the first 19 characters of pubTime are shown. A shorter value throws, and like
			// a missing key or a failed parse it leaves the later fields unset, while those
			// already set stay.
			txtvNumberTime.setText(jsonObject.getString("pubTime").substring(0, 19));
			txtvNumberPrice.setText(getResources().getString(R.string.money)
					+ jsonObject.getString("storePrice")+ getResources().getString(R.string.yuan));
			txtvNumberDesc.setText(jsonObject.getString("newIntro"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Fills the right-hand number list, where each map gives a "num", a "price" and a "checked" flag.
 * getView colours the first occurrence of specialNum inside the number rose red. It then turns the
 * price into a label, shortening values over four digits to a count of ten-thousands, and picks a
 * checked or unchecked image. specialNum is set from outside and applies to every row at the next
 * redraw.
 */
package cn.LormeRia.PetHelper.found.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * 选号码界面精品靓号
 * 
 */
public class StoreRightAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mDataList;
	/**
	 * Digits to highlight in each number; null or empty turns highlighting off.
	 */
	private String specialNum;

	public void setSpecialNum(String specialNum) {
		this.specialNum = specialNum;
	}

	/**
	 * 构造函数
	 */
	public StoreRightAdapter(Context context,
			List<Map<String, String>> dataList) {
		this.mContext = context;
		this.mDataList = dataList;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext,
					R.layout.found_storeright_item, null);
			mHolder.txtvNum = (TextView) convertView
					.findViewById(R.id.store_number_txt);
			mHolder.txtvPrice = (TextView) convertView
					.findViewById(R.id.store_price_txt);
			mHolder.imgvChecked = (ImageView) convertView
					.findViewById(R.id.store_care_img);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		ForegroundColorSpan whiteSpanColor = new ForegroundColorSpan(mContext
				.getResources().getColor(R.color.rose_red)); // 玫红色
		String anchor = mDataList.get(position).get("num");

		int chageTextColor;
		SpannableStringBuilder sbuilder = new SpannableStringBuilder(anchor);

		// isEmpty guards against both cases. indexOf would throw NullPointerException for null,
		// and for an empty string it would return 0, placing a zero-length span at the start.
		if (TextUtils.isEmpty(specialNum)) {
			chageTextColor = -1;
		} else {
			// 设置变色数字的开始位置
			chageTextColor = anchor.indexOf(specialNum);
		}
		if (chageTextColor != -1) { // 动态的SpannableStringBuilder 包含了SpannableString的所有方法
			// The span covers specialNum.length() characters from the first match. For example,
			// num "1388886666" with specialNum "8888" finds index 2 and colours characters 2 to 5,
			// since span end 6 is exclusive.
			sbuilder.setSpan(whiteSpanColor, chageTextColor, chageTextColor
					+ specialNum.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mHolder.txtvNum.setText(sbuilder);
		} else {
			mHolder.txtvNum.setText(anchor);
		}

		String price = mDataList.get(position).get("price");
		// Prices longer than four characters are shown in ten-thousands with up to two decimals:
		// "125000" becomes 12.5f and formats as "12.5", and "50000" gives "5". Shorter prices are
		// shown unchanged. Non-numeric text or values beyond int range make parseInt throw.
		if (price.length() > 4) {
			float goodsPrice = 0;
			goodsPrice = Integer.parseInt(price) / 10000.0f;
			DecimalFormat df = new DecimalFormat("0.##");
			String string = df.format(goodsPrice);
			price = mContext.getResources().getString(R.string.sell_price)
					+ string + mContext.getResources().getString(R.string.wan)
					+ " "
					+ mContext.getResources().getString(R.string.integralone);
		} else {
			price = mContext.getResources().getString(R.string.sell_price)
					+ price + " "
					+ mContext.getResources().getString(R.string.integralone);
		}
		mHolder.txtvPrice.setText(price);

		if (Integer.parseInt(mDataList.get(position).get("checked")) == 1) {
			mHolder.imgvChecked.setImageResource(R.drawable.found_checked_img);
		} else {
			mHolder.imgvChecked.setImageResource(R.drawable.found_uncheckde_img);
		}

		return convertView;
	}

	private class ViewHolder {
		private TextView txtvNum;
		private TextView txtvPrice;
		private ImageView imgvChecked;
	}
}

/*
 * Displays the gifts a user has received, one map per row, with image, title, shop, validity and a
 * status label. Rows are recycled through a ViewHolder. Each bind starts an image load for the
 * row's url and picks the status text from the ifGet and ifSure strings.
 */
package cn.LormeRia.PetHelper.mine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.utils.XStorage;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 取礼包--我得到的礼品。行的键：url、title、shopName、giftTime、ifGet（领取状态：1 已领取，3 已失效）、
 * ifSure（商家确认：1 已确认使用）。
 */
public class GiftStoreAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mDataList;

	public GiftStoreAdapter(Context c, List<Map<String, String>> listData) {
		this.mContext = c;
		this.mDataList = listData;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view is inflated only when none is recycled; the holder is then stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext, R.layout.mine_gift_store_list_item, null);
			holder.imgvHead = (ImageView) convertView.findViewById(R.id.gift_store_head_img);
			holder.txtvTitle = (TextView) convertView.findViewById(R.id.gift_store_title_txt);
			holder.txtvName = (TextView) convertView.findViewById(R.id.gift_store_name_txt);
			holder.txtvTime = (TextView) convertView.findViewById(R.id.gift_store_time_txt);
			holder.txtvSign = (TextView) convertView.findViewById(R.id.gift_store_get_sign_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = mDataList.get(position);
		// The image load starts on every bind, so a recycled view is pointed at the new row's url.
		ImageLoader.getInstance().displayImage(XStorage.getWholeImageUrl(map.get("url")), holder.imgvHead,
				XStorage.getNormalImageOption());
		holder.txtvTitle.setText(map.get("title"));
		holder.txtvName.setText(map.get("shopName"));
		holder.txtvTime.setText("有效期：" + map.get("giftTime"));
		// 与礼品详情页同样的判断：3 已失效；1 已领取，商家确认过为已使用；其余为未领取
		if ("3".equals(map.get("ifGet"))) {
			// ifGet "3" is tested first, so it takes precedence whatever ifSure holds. Example:
			// ifGet "1" with ifSure "0" shows 未使用, ifGet "1" with ifSure "1" shows 已使用, and ifGet
			// "0" or missing shows 未领取.
			holder.txtvSign.setText("已失效");
		} else if ("1".equals(map.get("ifGet"))) {
			if ("1".equals(map.get("ifSure"))) {
				holder.txtvSign.setText("已使用");
			} else {
				holder.txtvSign.setText("未使用");
			}
		} else {
			holder.txtvSign.setText("未领取");
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView imgvHead;
		TextView txtvTitle, txtvName, txtvTime, txtvSign;
	}
}

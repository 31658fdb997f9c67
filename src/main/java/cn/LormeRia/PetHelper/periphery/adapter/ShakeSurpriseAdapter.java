/*
 * Binds a list of string maps to gift cards, one card per map. The adapter keeps the caller's list
 * by reference, so the caller changes that list and calls notifyDataSetChanged to update the
 * cards. Each card loads the small picture from its server path through XStorage and ImageLoader,
 * then fills the title, shop and remaining-count texts from fixed keys.
 */
package cn.LormeRia.PetHelper.periphery.adapter;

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
 * 惊喜摇一摇的礼品卡片（横向列表）：图片、礼品名、商家、剩余份数
 * 每项的键：url（礼品小图路径）、title、context（商家名）、id、surplus、giftTotal
 */
public class ShakeSurpriseAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mDataList;

	public ShakeSurpriseAdapter(Context c, List<Map<String, String>> listData) {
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
		// A row is inflated only when the list offers no view to reuse, and the holder saves the
		// four lookups for later reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext, R.layout.periphery_shake_surprise_item, null);
			holder.imgvPic = (ImageView) convertView.findViewById(R.id.shake_surprise_item_img);
			holder.txtvTitle = (TextView) convertView.findViewById(R.id.shake_surprise_item_title_txt);
			holder.txtvShop = (TextView) convertView.findViewById(R.id.shake_surprise_item_shop_txt);
			holder.txtvNum = (TextView) convertView.findViewById(R.id.shake_surprise_item_num_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> item = mDataList.get(position);
		ImageLoader.getInstance().displayImage(XStorage.getWholeImageUrl(item.get("url")),
				holder.imgvPic, XStorage.getNormalImageOption());
		holder.txtvTitle.setText(item.get("title"));
		// The shop name is read from the key "context", not "shopName".
		holder.txtvShop.setText(item.get("context"));
		// A missing key prints as "null" through string concatenation: surplus "2" with no
		// giftTotal gives "剩余2/null份".
		holder.txtvNum.setText("剩余" + item.get("surplus") + "/" + item.get("giftTotal") + "份");
		return convertView;
	}

	private class ViewHolder {
		ImageView imgvPic;
		TextView txtvTitle, txtvShop, txtvNum;
	}
}

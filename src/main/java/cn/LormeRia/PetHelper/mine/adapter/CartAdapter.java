/*
 * Lists cart items and lets each row's check icon toggle that item's selection. The adapter writes
 * the new "checked" value straight into the row's map in the caller's list. It then asks the
 * hosting CartActivity to recompute the total and the select-all state before redrawing, so the
 * cart screen reads selection from those same maps. The rest of getView maps numeric source and
 * type codes to labels and head images.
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
import cn.LormeRia.PetHelper.mine.activity.common.CartActivity;
import cn.LormeRia.PetHelper.utils.XStorage;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 购物车商品行。与订单行用同样的键，另有 "checked"（"1" 选中，"0" 未选）。
 * 勾选图标自己响应点击：翻转本行的 checked，再让购物车重算合计、更新全选图标。
 */
public class CartAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mlistData;

	public CartAdapter(Context context, List<Map<String, String>> list) {
		this.mContext = context;
		this.mlistData = list;
	}

	@Override
	public int getCount() {
		return mlistData.size();
	}

	@Override
	public Object getItem(int position) {
		return mlistData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// A view is inflated only when none is recycled; the holder keeps the lookups in the
			// view's tag.
			convertView = LinearLayout.inflate(mContext, R.layout.mine_cart_item, null);
			holder.imgvChecked = (ImageView) convertView.findViewById(R.id.cart_checked_img);
			holder.imgvHead = (ImageView) convertView.findViewById(R.id.cart_goods_head_img);
			holder.txtvGoodsHome = (TextView) convertView.findViewById(R.id.cart_goods_home_txt);
			holder.txtvGoodsName = (TextView) convertView.findViewById(R.id.cart_goods_name_txt);
			holder.txtvGoodsIntegral = (TextView) convertView.findViewById(R.id.cart_goods_integral_txt);
			holder.txtvGoodsNum = (TextView) convertView.findViewById(R.id.cart_goods_num_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listener below captures this row's own map. The listener is replaced
		// on every bind, so a recycled view always toggles the row it currently shows.
		final Map<String, String> map = mlistData.get(position);
		// 勾选状态
		if ("1".equals(map.get("checked"))) {
			holder.imgvChecked.setImageResource(R.drawable.found_checked_img);
		} else {
			holder.imgvChecked.setImageResource(R.drawable.found_uncheckde_img);
		}
		// The hosting context must be a CartActivity, or the casts below throw. The total and the
		// select-all icon are updated after the map changes, so both see the new value.
		holder.imgvChecked.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("1".equals(map.get("checked"))) {
					map.put("checked", "0");
				} else {
					map.put("checked", "1");
				}
				((CartActivity) mContext).getTotalPrice();
				((CartActivity) mContext).goodsChecked();
				notifyDataSetChanged();
			}
		});
		// 来源：1 商城，3 交易
		int come = Integer.parseInt(map.get("goodshome"));
		// goodshome and goodstype must be integer strings; a missing or non-numeric value makes
		// parseInt throw.
		if (come == 1) {
			holder.txtvGoodsHome.setText(mContext.getResources().getString(R.string.store));
		} else if (come == 3) {
			holder.txtvGoodsHome.setText(mContext.getResources().getString(R.string.found_deal_name));
		} else {
			// Any other source clears the label so a recycled row does not keep its old text.
			holder.txtvGoodsHome.setText("");
		}
		// 类型：1 宠物（有图片），3 靓号（占位图）
		int flag = Integer.parseInt(map.get("goodstype"));
		if (flag == 1) {
			// Example: picpath "/a/" and headimage "b" give "/images/web/a/b_m.png" before
			// XStorage turns it into a full URL.
			String imageUrl = XStorage.getWholeImageUrl("/images/web" + map.get("picpath") + map.get("headimage") + "_m.png");
			ImageLoader.getInstance().displayImage(imageUrl, holder.imgvHead, XStorage.getRoundedImageOption());
		} else if (flag == 3) {
			// Any pending load is cancelled first. This stops an image started for a pet row that
			// this view showed earlier from landing on top of the placeholder.
			ImageLoader.getInstance().cancelDisplayTask(holder.imgvHead);
			holder.imgvHead.setImageDrawable(mContext.getResources().getDrawable(R.drawable.good_head_img));
		} else if (flag == 2) {
			// Type 2 cancels any pending load and shows no image.
			ImageLoader.getInstance().cancelDisplayTask(holder.imgvHead);
			holder.imgvHead.setImageDrawable(null);
		}
		holder.txtvGoodsName.setText(map.get("goodsname"));
		holder.txtvGoodsIntegral.setText(mContext.getResources().getString(R.string.money) + map.get("goodsintegral")
				+ mContext.getResources().getString(R.string.integralone));
		// The quantity shows as, for example, "x3" for a goodsnum of "3".
		holder.txtvGoodsNum.setText("x" + map.get("goodsnum"));
		return convertView;
	}

	private class ViewHolder {
		private ImageView imgvChecked;
		private ImageView imgvHead;
		private TextView txtvGoodsName;
		private TextView txtvGoodsIntegral;
		private TextView txtvGoodsHome;
		private TextView txtvGoodsNum;
	}
}

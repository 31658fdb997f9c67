/*
 * Binds trade listing rows from maps of string fields into a recycled row layout. Each bind sets
 * every view it shows, so a recycled row carries nothing over. The picture is shown and loaded
 * only for goodstype "1", the price lines are built from string resources, the seller falls back
 * to the account number, and the time is cut to its date part.
 */
package cn.LormeRia.PetHelper.found.adapter;

import android.content.Context;
import android.graphics.Paint;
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
 * 交易平台列表适配器（交易平台、交易搜索共用）
 * 宠物（goodstype 1）显示图片，靓号（goodstype 3）的名称就是号码，不显示图片
 */
public class DealListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mDataList;

	/**
	 * 构造函数：列表按引用保存，调用方往里追加数据后通知刷新即可
	 */
	public DealListAdapter(Context context, List<Map<String, String>> dataList) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		// Views are looked up once per inflated row, and the strike-through paint flag is set
		// then, because it stays on the reused TextView.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext,
					R.layout.found_deallist_item, null);
			mHolder.imgvPic = (ImageView) convertView
					.findViewById(R.id.deal_goods_head_img);
			mHolder.txtvName = (TextView) convertView
					.findViewById(R.id.deal_goods_name_txt);
			mHolder.txtvAffiliation = (TextView) convertView
					.findViewById(R.id.deal_goods_describe_txt);
			mHolder.txtvIntegral = (TextView) convertView
					.findViewById(R.id.deal_goods_integral_txt);
			mHolder.txtvPrice = (TextView) convertView
					.findViewById(R.id.deal_goods_price_txt);
			mHolder.txtvSeller = (TextView) convertView
					.findViewById(R.id.deal_goods_authorName_txt);
			mHolder.txtvTime = (TextView) convertView
					.findViewById(R.id.deal_goods_time_txt);
			// 原价加中划线
			mHolder.txtvPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> item = mDataList.get(position);

		// 图片：宠物按详情页同样的方式拼地址，靓号没有图片
		if ("1".equals(item.get("goodstype"))) {
			// Visibility is set in both branches because a recycled row may come from an item of
			// the other type.
			mHolder.imgvPic.setVisibility(View.VISIBLE);
			// The URL joins the web image base, picpath, viewimage and "_b.png"; a missing key
			// becomes the text "null" in the URL.
			String imgUrl = XStorage.getRomoteUrl("/images/web")
					+ item.get("picpath") + item.get("viewimage") + "_b.png";
			ImageLoader.getInstance().displayImage(imgUrl, mHolder.imgvPic,
					XStorage.getNormalImageOption());
		} else {
			mHolder.imgvPic.setVisibility(View.GONE);
		}
		// 名称（靓号即号码）
		mHolder.txtvName.setText(item.get("goodsname"));
		// 所属
		mHolder.txtvAffiliation.setText(item.get("goodsaffiliation"));
		// 积分
		mHolder.txtvIntegral.setText(mContext.getResources().getString(R.string.money)
				+ item.get("goodsintegral") + " "
				+ mContext.getResources().getString(R.string.integralone));
		// 原价
		mHolder.txtvPrice.setText(mContext.getResources().getString(R.string.money)
				+ item.get("goodsprice")
				+ mContext.getResources().getString(R.string.yuan));
		// 卖家：昵称为空时显示账号（筛选结果里没有账号）
		String seller = item.get("sellername");
		// The account number replaces the nickname only when the nickname is null or empty and an
		// account number exists; otherwise a null nickname prints as "null" after the label.
		if ((seller == null || seller.equals("")) && item.get("sellernum") != null) {
			seller = item.get("sellernum");
		}
		mHolder.txtvSeller.setText("卖家：" + seller);
		// 发布日期
		String time = item.get("goodstime");
		// A value like "yyyy-MM-dd HH:mm:ss" is cut to "yyyy-MM-dd". Values of ten characters or
		// fewer pass through unchanged, and a null value shows as empty text.
		if (time != null && time.length() > 10) {
			time = time.substring(0, 10);
		}
		mHolder.txtvTime.setText(time);
		return convertView;
	}

	private class ViewHolder {
		ImageView imgvPic; // 商品图片
		TextView txtvName; // 名称
		TextView txtvAffiliation; // 所属
		TextView txtvIntegral; // 积分
		TextView txtvPrice; // 原价
		TextView txtvSeller; // 卖家
		TextView txtvTime; // 发布日期
	}
}

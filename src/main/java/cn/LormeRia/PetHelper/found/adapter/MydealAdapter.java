/*
 * Binds the user's own trade rows from maps into a recycled layout, switching the price and party
 * columns by the mode set through goodsQuarry. Its keys differ from the public trade list, for
 * example viewImage, goodsName, price and pubTime. Each mode sets the visibility of both columns,
 * so a recycled row changes cleanly between tabs.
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
 * 我的交易列表适配器
 * 卖出0：显示买家；出售1：显示积分和原价；购买2：显示卖家
 */
public class MydealAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mDataList;
	/**
	 * 当前选项卡：卖出0,出售1,购买2
	 */
	private int mode = 0;

	/**
	 * 构造函数：列表按引用保存，调用方往里追加数据后通知刷新即可
	 */
	public MydealAdapter(Context context, List<Map<String, String>> dataList) {
		this.mContext = context;
		this.mDataList = dataList;
	}

	/**
	 * 切换显示方式（卖出0,出售1,购买2），下次刷新时生效
	 */
	public void goodsQuarry(int mode) {
		// Any value other than 1 or 2 reaches the final else branch of getView and shows the
		// sold-to-buyer layout.
		this.mode = mode;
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
		if (convertView == null) {
			// The strike-through flag is set once per inflated row, because it stays on the reused
			// price TextView.
			mHolder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext,
					R.layout.found_deal_mydeal_item, null);
			mHolder.imgvPic = (ImageView) convertView
					.findViewById(R.id.mydeal_goods_img);
			mHolder.txtvName = (TextView) convertView
					.findViewById(R.id.mydeal_goods_name_txt);
			mHolder.txtvIntegral = (TextView) convertView
					.findViewById(R.id.mydeal_goods_integral_txt);
			mHolder.txtvPrice = (TextView) convertView
					.findViewById(R.id.mydeal_goods_price_txt);
			mHolder.txtvParty = (TextView) convertView
					.findViewById(R.id.mydeal_goods_party_txt);
			mHolder.txtvTime = (TextView) convertView
					.findViewById(R.id.mydeal_goods_time_txt);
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
			// Visibility is set in both branches, so a recycled row from the other goods type is
			// corrected.
			mHolder.imgvPic.setVisibility(View.VISIBLE);
			String picUrl = XStorage.getRomoteUrl("/images/web")
					+ item.get("picpath") + item.get("viewImage") + "_b.png";
			ImageLoader.getInstance().displayImage(picUrl, mHolder.imgvPic,
					XStorage.getNormalImageOption());
		} else {
			mHolder.imgvPic.setVisibility(View.GONE);
		}
		// 名称（靓号即号码）
		mHolder.txtvName.setText(item.get("goodsName"));
		// The integral line always shows and reads "price"; "storePrice" feeds the struck-through
		// original price in mode 1 only.
		mHolder.txtvIntegral.setText(mContext.getResources().getString(R.string.money)
				+ item.get("price") + " "
				+ mContext.getResources().getString(R.string.integralone));

		if (mode == 1) {// 出售：积分和原价
			mHolder.txtvPrice.setVisibility(View.VISIBLE);
			mHolder.txtvPrice.setText(mContext.getResources().getString(R.string.money)
					+ item.get("storePrice")
					+ mContext.getResources().getString(R.string.yuan));
			mHolder.txtvParty.setVisibility(View.GONE);
		} else if (mode == 2) {// 购买：卖家，昵称为空时显示账号
			mHolder.txtvPrice.setVisibility(View.GONE);
			mHolder.txtvParty.setVisibility(View.VISIBLE);
			String seller = item.get("nickName");
			// A null or empty nickName falls back to accountNumber. For example, nickName "" with
			// accountNumber "123" shows the seller label followed by 123.
			if (seller == null || seller.equals("")) {
				seller = item.get("accountNumber");
			}
			mHolder.txtvParty.setText("卖家：" + seller);
		} else {// 卖出：买家，昵称为空时显示账号
			mHolder.txtvPrice.setVisibility(View.GONE);
			mHolder.txtvParty.setVisibility(View.VISIBLE);
			String buyer = item.get("buyNickName");
			// The same fallback applies to buyers: buyNickName, then buyNumber.
			if (buyer == null || buyer.equals("")) {
				buyer = item.get("buyNumber");
			}
			mHolder.txtvParty.setText("买家：" + buyer);
		}
		// 时间
		String time = item.get("pubTime");
		// The timestamp is cut to its first ten characters, the "yyyy-MM-dd" part; shorter and
		// null values pass through unchanged.
		if (time != null && time.length() > 10) {
			time = time.substring(0, 10);
		}
		mHolder.txtvTime.setText(time);
		return convertView;
	}

	private class ViewHolder {
		ImageView imgvPic; // 商品图片
		TextView txtvName; // 名称
		TextView txtvIntegral; // 积分
		TextView txtvPrice; // 原价
		TextView txtvParty; // 买家或卖家
		TextView txtvTime; // 时间
	}
}

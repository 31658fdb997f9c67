/*
 * Binds manor pet rows from maps into a recycled layout. Each bind loads the head image through
 * the shared ImageLoader and sets the name, the affiliation and an integral line built from string
 * resources.
 */
package cn.LormeRia.PetHelper.found.adapter;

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
 * 宠物庄园列表适配器（宠物庄园、庄园搜索共用）
 */
public class ManorGoodslistAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mDataList;

	/**
	 * 构造函数：列表按引用保存，调用方往里追加数据后通知刷新即可
	 */
	public ManorGoodslistAdapter(Context context,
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		// A new row is inflated and its four views cached only when no recycled view is given.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext,
					R.layout.found_manor_goodslist_item, null);
			mHolder.imgvPic = (ImageView) convertView
					.findViewById(R.id.manor_goods_img);
			mHolder.txtvName = (TextView) convertView
					.findViewById(R.id.manor_goods_name_txt);
			mHolder.txtvAffiliation = (TextView) convertView
					.findViewById(R.id.manor_goods_affiliation_txt);
			mHolder.txtvIntegral = (TextView) convertView
					.findViewById(R.id.manor_goods_integral_txt);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> item = mDataList.get(position);

		// 宠物头像
		String imgUrl = XStorage.getRomoteUrl("/images/web")
				+ item.get("picpath") + item.get("headimage") + "_b.png";
		// The URL joins the web image base, picpath, headimage and "_b.png". Unlike the trade
		// lists, it uses headimage and loads for every row with no goodstype check.
		ImageLoader.getInstance().displayImage(imgUrl, mHolder.imgvPic,
				XStorage.getNormalImageOption());
		mHolder.txtvName.setText(item.get("goodsname"));
		mHolder.txtvAffiliation.setText(item.get("goodsaffiliation"));
		// The line reads the money symbol, the integral value, a space and the integral unit; a
		// missing value prints as "null".
		mHolder.txtvIntegral.setText(mContext.getResources().getString(R.string.money)
				+ item.get("goodsintegral") + " "
				+ mContext.getResources().getString(R.string.integralone));
		return convertView;
	}

	private class ViewHolder {
		ImageView imgvPic; // 宠物图片
		TextView txtvName; // 名称
		TextView txtvAffiliation; // 所属庄园
		TextView txtvIntegral; // 积分
	}
}

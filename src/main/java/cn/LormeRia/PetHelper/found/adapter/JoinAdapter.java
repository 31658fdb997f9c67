/*
 * Binds rows for joined and past activities from maps into a recycled row layout, with a delete
 * mode switched by setSelectAll. In that mode each row shows a check image chosen from its
 * "checked" value. The picture loads through the shared ImageLoader, and a "type" of "0" shows the
 * status label. The caller owns the list and the checked flags.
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
 * 已参与的活动 / 历史活动列表适配器
 */
public class JoinAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mDataList;
	/**
	 * 是否处于删除（多选）模式：是则每行显示勾选图标
	 */
	private boolean isSelectAll = false;

	/**
	 * 构造函数：列表按引用保存，调用方往里追加数据后通知刷新即可
	 */
	public JoinAdapter(Context context, List<Map<String, String>> dataList) {
		this.mContext = context;
		this.mDataList = dataList;
	}

	/**
	 * 切换删除模式，下次刷新时生效
	 */
	public void setSelectAll(boolean isSelectAll) {
		// Only the flag changes; earlier "checked" values are not cleared, so rows checked before
		// come back checked when the mode is turned on again.
		this.isSelectAll = isSelectAll;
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
			mHolder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext,
					R.layout.found_join_list_item, null);
			mHolder.imgvChecked = (ImageView) convertView
					.findViewById(R.id.join_select_img);
			mHolder.imgvPic = (ImageView) convertView
					.findViewById(R.id.join_goods_img);
			mHolder.txtvName = (TextView) convertView
					.findViewById(R.id.join_name_txt);
			mHolder.txtvLocation = (TextView) convertView
					.findViewById(R.id.join_location_txt);
			mHolder.txtvStatus = (TextView) convertView
					.findViewById(R.id.join_status_txt);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> item = mDataList.get(position);

		// 删除模式下显示勾选状态
		if (isSelectAll) {
			mHolder.imgvChecked.setVisibility(View.VISIBLE);
			// Only the string "1" counts as checked; a missing key or any other value shows the
			// unchecked image.
			if ("1".equals(item.get("checked"))) {
				mHolder.imgvChecked.setImageResource(R.drawable.found_checked_img);
			} else {
				mHolder.imgvChecked.setImageResource(R.drawable.found_uncheckde_img);
			}
		} else {
			// The check image is hidden on every bind outside delete mode, so a recycled row drops
			// an earlier check image.
			mHolder.imgvChecked.setVisibility(View.GONE);
		}
		// getWholeImageUrl builds the address from "url", and the picture loads into this row's
		// ImageView with the shared normal options on every bind.
		ImageLoader.getInstance().displayImage(
				XStorage.getWholeImageUrl(item.get("url")), mHolder.imgvPic,
				XStorage.getNormalImageOption());
		mHolder.txtvName.setText(item.get("name"));
		mHolder.txtvLocation.setText(item.get("location"));
		// 状态为0的活动（如已结束）打不开，标出来
		if ("0".equals(item.get("type"))) {
			// Any other type, including a missing one, hides the label.
			mHolder.txtvStatus.setVisibility(View.VISIBLE);
		} else {
			mHolder.txtvStatus.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView imgvChecked; // 勾选
		ImageView imgvPic; // 活动图片
		TextView txtvName; // 标题
		TextView txtvLocation; // 地点
		TextView txtvStatus; // 已结束
	}
}

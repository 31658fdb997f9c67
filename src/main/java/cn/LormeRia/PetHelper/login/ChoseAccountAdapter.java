/*
 * Adapter for an account picker list. Each row is a string map read through the keys head, signId,
 * vipNum and account. getView shows a rounded avatar loaded by URL and a name, and shows the tip
 * icon only on the row whose position equals mChecked. Callers move that mark with setChecked, and
 * rows are recycled through a ViewHolder kept in each view's tag.
 */
package cn.LormeRia.PetHelper.login;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.XStorage;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class ChoseAccountAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mlistData;
	/**
	 * -1 matches no position, so initially no row shows the tip icon.
	 */
	private int mChecked = -1;

	/**
	 * Keeps the caller's list by reference, so later changes to it show up on the next getCount or
	 * getView.
	 */
	public ChoseAccountAdapter(Context context,
			List<Map<String, String>> listData) {
		mContext = context;
		mlistData = listData;
	}

	/**
	 * Only stores the position and does not refresh, so the caller must call notifyDataSetChanged
	 * for visible rows to redraw.
	 */
	public void setChecked(int position) {
		mChecked = position;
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
		// Inflates and looks up child views only when there is no recycled row; recycled rows get
		// their holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext,
					R.layout.view_chose_account_item, null);
			holder.txtvName = (TextView) convertView
					.findViewById(R.id.view_account_name_txt);

			holder.imgvIcon = (ImageView) convertView
					.findViewById(R.id.view_account_icon_img);
			holder.imgvTip = (ImageView) convertView
					.findViewById(R.id.view_account_item_tip);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HYLog.i("tagg", position + "+"
				+ mlistData.get(position).get("head"));
		// For example, head "a/" and signId "12" give the base for "/images" followed by
		// "a/big/12.png".
		String str = XStorage.getRomoteUrl("/images")
				+ mlistData.get(position).get("head") + "big/"
				+ mlistData.get(position).get("signId") + ".png";

		ImageLoader.getInstance().displayImage(str, holder.imgvIcon,
				XStorage.getRoundedImageOption());
		// Both branches set visibility, because a recycled row still carries the tip state of the
		// position it showed before.
		if (position == mChecked) {
			holder.imgvTip.setVisibility(ImageView.VISIBLE);
		} else {
			holder.imgvTip.setVisibility(ImageView.GONE);
		}

		// Show the VIP number when present, otherwise the account name
		if (mlistData.get(position).get("vipNum").equals("")) {
			holder.txtvName.setText(mlistData.get(position).get("account"));

		} else {
			holder.txtvName.setText(mlistData.get(position).get("vipNum"));
		}

		return convertView;
	}

	private class ViewHolder {
		private TextView txtvName;
		private ImageView imgvIcon;
		private ImageView imgvTip;
	}

}

/*
 * Binds a list of product maps to rows showing a title and a remote image, and opens
 * PeripheryDetailActivity for the tapped item. Each map supplies title, url and the key named by
 * PeripheryDetailActivity.ID. The adapter keeps the caller's list reference, so changes to that
 * list appear after notifyDataSetChanged.
 */
package cn.LormeRia.PetHelper.mine.activity.shop;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.periphery.activity.PeripheryDetailActivity;
import cn.LormeRia.PetHelper.utils.XStorage;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class NewArrivalsAdapter extends BaseAdapter {

	private List<Map<String, String>> mlistData;
	private Context mContext;
	private boolean tag = false;

	public NewArrivalsAdapter(Context context,
			List<Map<String, String>> listData) {
		mContext = context;
		mlistData = listData;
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LinearLayout.inflate(mContext,
					R.layout.mine_shop_newarrival_item, null);

			holder.shop_newarrival_img = (ImageView) convertView
					.findViewById(R.id.shop_newarrival_img);
			holder.shop_newarrival_text = (TextView) convertView
					.findViewById(R.id.shop_newarrival_text);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.shop_newarrival_text.setText(mlistData.get(position)
				.get("title"));

		// The stored url is turned into a full address by XStorage.getRomoteUrl and loaded with
		// the shared normal image options.
		ImageLoader.getInstance().displayImage(XStorage.getRomoteUrl(mlistData.get(position).get("url")), holder.shop_newarrival_img, 
				XStorage.getNormalImageOption());
		
		// The listener is reset on every bind so a recycled row opens the item it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						PeripheryDetailActivity.class);
				// PeripheryDetailActivity receives the item id under its ID key.
				intent.putExtra(PeripheryDetailActivity.ID, mlistData.get(position).get(PeripheryDetailActivity.ID));
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		ImageView shop_newarrival_img;
		TextView shop_newarrival_text;
	}
}

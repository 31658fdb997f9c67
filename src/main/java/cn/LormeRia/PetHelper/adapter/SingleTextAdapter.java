/*
 * Binds string-map rows to single-line list items, setting the text from each row's listname
 * entry. When the img flag is set, it also loads the row's url into a rounded image view through
 * Universal Image Loader.
 */
package cn.LormeRia.PetHelper.adapter;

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

public class SingleTextAdapter extends BaseAdapter {
	
	private List<Map<String, String>> listData;
	private Context mContext;
	/**
	 * Fixed per adapter: either every row loads an image or none does.
	 */
	private boolean img = false;
	private int mChecked = -1;
	
	public SingleTextAdapter(Context context, List<Map<String, String>> List , boolean img){
		mContext=context;
		listData=List;
		this.img = img;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated once per recycled row and kept in a ViewHolder tag, so later binds
		// skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext, R.layout.common_single_text_item, null);
			holder.txtvlistname = (TextView)convertView.findViewById(R.id.common_singlelist_txt);
			holder.common_singlelist_img = (ImageView)convertView.findViewById(R.id.common_singlelist_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Without img the image view is left untouched and keeps whatever visibility the layout
		// gives it.
		if(img){
			String uri = listData.get(position).get("url");
			holder.common_singlelist_img.setVisibility(View.VISIBLE);
			// The image is fetched by the shared ImageLoader singleton with the rounded display
			// option from XStorage.
			ImageLoader.getInstance().displayImage(uri , holder.common_singlelist_img , XStorage.getRoundedImageOption());
		}
		holder.txtvlistname.setText(listData.get(position).get("listname"));
		return convertView;
	}
	
	public void setChecked(int position) {
		mChecked = position; // 设置选项
	}
	
	private class ViewHolder {
		TextView txtvlistname;
		ImageView common_singlelist_img;
	}

}

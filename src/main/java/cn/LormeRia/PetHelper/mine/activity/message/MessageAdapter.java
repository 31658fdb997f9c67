/*
 * Shows system messages as list rows, one map per row, reusing row views through a ViewHolder
 * stored in each view's tag. getView fills the three text fields from the map keys. The adapter
 * holds the caller's list itself, so changes to that list show after notifyDataSetChanged.
 */
package cn.LormeRia.PetHelper.mine.activity.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;

import java.util.List;
import java.util.Map;

/**
 * 系统消息列表，每行一个 map：msgTitle 标题、msgTime 时间、msgContent 内容
 */
public class MessageAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mlistData;

	public MessageAdapter(Context context, List<Map<String, String>> listData) {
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
		// The row id is just the position, so ids shift when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no recycled view is offered; otherwise its holder comes
		// back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext,
					R.layout.mine_message_item, null);
			holder.txtvTitle = (TextView) convertView
					.findViewById(R.id.message_item_title_txt);
			holder.txtvTime = (TextView) convertView
					.findViewById(R.id.message_item_time_txt);
			holder.txtvContent = (TextView) convertView
					.findViewById(R.id.message_item_content_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = mlistData.get(position);
		holder.txtvTitle.setText(map.get("msgTitle"));
		holder.txtvTime.setText(map.get("msgTime"));
		holder.txtvContent.setText(map.get("msgContent"));
		return convertView;
	}

	private class ViewHolder {
		private TextView txtvTitle;
		private TextView txtvTime;
		private TextView txtvContent;
	}
}

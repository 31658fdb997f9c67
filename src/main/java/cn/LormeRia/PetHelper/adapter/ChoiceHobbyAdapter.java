/*
 * Shows hobby options as a list of selectable rows and records the chosen ones in the static map
 * of ChoiceHobbyActivity, keyed by each option's cname with its viewid as value. Each row is a
 * string map whose type entry is "2" when selected and "1" otherwise. getView paints the row from
 * that flag, and a click handler flips both the map entry and the flag, capping the picks at
 * three.
 */
package cn.LormeRia.PetHelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.login.ChoiceHobbyActivity;
import cn.LormeRia.PetHelper.utils.HYToast;

import java.util.List;
import java.util.Map;

public class ChoiceHobbyAdapter extends BaseAdapter {
	
	/**
	 * Row maps are read by the keys cname, type and viewid; the click handler writes type back
	 * into them, so the selection survives view recycling.
	 */
	private List<Map<String, String>> listData;
	private Context mContext;
	
	public ChoiceHobbyAdapter(Context context, List<Map<String, String>> listData){
		mContext=context;
		this.listData=listData;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder1;
		if (convertView == null) {
			holder1 = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.common_choice_hobby_item, null);
			holder1.choice_hobby_item_cion = (ImageView) convertView
					.findViewById(R.id.choice_hobby_item_cion);
			holder1.choice_hobby_item_name = (TextView) convertView
					.findViewById(R.id.choice_hobby_item_name);
			holder1.hobby_item_re = (RelativeLayout) convertView
					.findViewById(R.id.hobby_item_re);
			convertView.setTag(holder1);
		} else {
			holder1 = (ViewHolder) convertView.getTag();
		}

		holder1.choice_hobby_item_name
				.setText(listData.get(position).get("cname"));
		// Selection is redrawn from the stored flag on every bind, since a recycled row may still
		// show another item's state.
		holder1.hobby_item_re.setSelected("2".equals(listData.get(position).get("type")));
		holder1.hobby_item_re.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With up to two picks present, a tap toggles freely; e.g. with two chosen,
				// choosing a third makes the size three, and from then on only the branch below
				// runs.
				if(ChoiceHobbyActivity.map.size()<=2){//判断是否超过三项
					// A type of "1" means unselected, so this tap selects the row; a row with no
					// type entry would throw here.
					if (listData.get(position).get("type").equals("1")) {
						holder1.hobby_item_re.setSelected(true);
						ChoiceHobbyActivity.map.put(listData.get(position).get("cname"), listData.get(position).get("viewid"));
						listData.get(position).put("type", "2");
					} else {
						holder1.hobby_item_re.setSelected(false);
						ChoiceHobbyActivity.map.remove(listData.get(position).get("cname"));
						listData.get(position).put("type", "1");
					}
				}else{
					// already three selected: only deselecting is allowed, otherwise show a toast
					if (ChoiceHobbyActivity.map.containsKey(listData.get(position)
							.get("cname"))) {
						holder1.hobby_item_re.setSelected(false);
						ChoiceHobbyActivity.map.remove(listData.get(position).get("cname"));
						listData.get(position).put("type", "1");
					} else {
						HYToast.show(mContext, "请最多选择三项");
					}
				}
			}
		});

		return convertView;
	}

	private class ViewHolder {
		RelativeLayout hobby_item_re;
		ImageView choice_hobby_item_cion;
		TextView choice_hobby_item_name;
	}

}

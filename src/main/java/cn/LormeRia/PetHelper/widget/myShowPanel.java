/*
 * A ListView that shows one row per entry of a names array, each with a name, a tip and an icon
 * taken from the parallel tips and iconAddress arrays. The five-argument constructor sets padding,
 * a grey divider, an orange press selector and a hidden scroll bar, then attaches the inner
 * adapter. onMeasure lets the list grow to the full height of its rows.
 */
package cn.LormeRia.PetHelper.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.utils.DisplayUtils;

public class myShowPanel extends ListView {

	private listviewAdapter adapter;

	public myShowPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public myShowPanel(Context context, AttributeSet attrs, String[] names,
			String[] tips, int[] iconAddress) {
		super(context, attrs);
		// GLOBAL_MARGIN_SCREEN is read as a dp count, converted to pixels and applied to all four
		// sides.
		int margin = DisplayUtils.convertDpToPx(context, getResources()
				.getInteger(R.integer.GLOBAL_MARGIN_SCREEN));
		setPadding(margin, margin, margin, margin);
		setDivider(new ColorDrawable(getResources().getColor(R.color.grey)));
		setDividerHeight(DisplayUtils.convertDpToPx(context, getResources()
				.getInteger(R.integer.GLOBAL_CUT_OFF_LIEN_HEIGHT)));
		setSelector(getResources()
				.getDrawable(R.drawable.selector_list_orange_press));
		setVerticalScrollBarEnabled(false);
		adapter = new listviewAdapter(context, names, tips, iconAddress);
		setAdapter(adapter);
	}

	/**
	 * The adapter holds the caller's arrays by reference, so after their elements are edited in
	 * place, this call redraws the rows with the new values.
	 */
	public void myNotifyAdapterChanged() {
		adapter.notifyDataSetChanged();
	}

	// Measure with an unbounded height so every row is laid out.
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The top two bits of a MeasureSpec hold the mode, so shifting right by 2 gives the
		// largest size that fits. With AT_MOST, the list reports the height its rows need.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	private class listviewAdapter extends BaseAdapter {
		private Context context;
		private String[] names;
		private String[] tips;
		private int[] iconAddress;
		private LayoutInflater layoutInflater;

		public listviewAdapter(Context context, String[] names, String[] tips,
				int[] iconAddress) {
			this.context = context;
			this.names = names;
			this.tips = tips;
			this.iconAddress = iconAddress;
			layoutInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			// The row count comes from names alone. When tips and iconAddress are not null, they
			// are indexed by the same position and need at least this many entries.
			return names.length;
		}

		@Override
		public Object getItem(int i) {
			return names[i];
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates the layout and caches its three child views in a ViewHolder
			// stored as the tag. A recycled row reuses that tag and skips the lookups.
			if (view == null) {
				holder = new ViewHolder();
				view = layoutInflater.inflate(
						R.layout.adapter_my_show_panel_childs, null);
				holder.txtv_name = (TextView) view
						.findViewById(R.id.txtv_my_show_panel_name);
				holder.txtv_tip = (TextView) view
						.findViewById(R.id.txtv_my_show_panel_tip);
				holder.icon = (ImageView) view
						.findViewById(R.id.imgv_my_show_panel_img);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			if (names != null)
				holder.txtv_name.setText(names[i]);
			else
				holder.txtv_name.setText("");

			if (tips != null)
				holder.txtv_tip.setText(tips[i]);
			else
				holder.txtv_tip.setText("");

			// When iconAddress is null, every row gets the nullpic background.
			if (iconAddress != null)
				holder.icon.setBackgroundResource(iconAddress[i]);
			else
				holder.icon.setBackgroundResource(R.drawable.nullpic);

			return view;
		}

		private class ViewHolder {
			TextView txtv_name;
			TextView txtv_tip;
			ImageView icon;

		}
	}
}

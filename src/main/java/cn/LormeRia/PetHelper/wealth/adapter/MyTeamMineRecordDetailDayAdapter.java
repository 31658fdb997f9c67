/*
 * List adapter for one day's contribution records; each row shows a time, a source title and a
 * contribution value taken from a string map. Rows are recycled through a ViewHolder stored in the
 * view's tag. getView inflates and looks up the three TextViews only for a new row and just
 * rebinds text on reuse.
 */
package cn.LormeRia.PetHelper.wealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;

import java.util.List;
import java.util.Map;

/**
 * 我的财富 我的团队 个人贡献明细 某一天的每条贡献记录 adapter
 */
public class MyTeamMineRecordDetailDayAdapter extends BaseAdapter {
    /**
     * Contribution events of one day, with keys dealtime, valuefromtitle and contributevalue. The
     * list must be non-null.
     */
    private Context mContext;
    /**
     * Stored as passed, without a copy, so edits to the caller's list appear after
     * notifyDataSetChanged.
     */
    private List<Map<String, String>> mlistData;

    public MyTeamMineRecordDetailDayAdapter(Context context,
                                            List<Map<String, String>> listData) {

        mContext = context;
        mlistData = listData;

    }

    public int getCount() {
        return mlistData.size();
    }

    public Object getItem(int position) {
        return mlistData.get(position);
    }

    public long getItemId(int position) {
        // The item id is the row position, so ids do not stay with an item across data changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the layout_ attributes on the item layout's root are
            // not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.wealth_my_team_mine_record_detail_day_item, null);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_wealth_my_team_mine_record_detail_day_time);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_wealth_my_team_mine_record_detail_day_title);
            viewHolder.tv_contributevalue = (TextView) convertView.findViewById(R.id.tv_wealth_my_team_mine_record_detail_day_integral);

            convertView.setTag(viewHolder);
        } else {
            // A recycled view already carries its holder; this relies on every convert view having
            // come from this method.
            viewHolder = (ViewHolder) convertView.getTag();

        }
        // 时间、贡献来源、贡献值
        viewHolder.tv_time.setText(mlistData.get(position).get("dealtime"));
        viewHolder.tv_title.setText(mlistData.get(position).get("valuefromtitle"));
        // A missing contributevalue is appended as the text null. A missing time or title leaves
        // its TextView empty, because setText treats null as empty.
        viewHolder.tv_contributevalue.setText("贡献值：" + mlistData.get(position).get("contributevalue"));
        return convertView;
    }

    /**
     * Holds the three looked-up TextViews so findViewById runs only once per inflated row.
     */
    private class ViewHolder {
        TextView tv_time;
        TextView tv_title;
        TextView tv_contributevalue;
    }
}

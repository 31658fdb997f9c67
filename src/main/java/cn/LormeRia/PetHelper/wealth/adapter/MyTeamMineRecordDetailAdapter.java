/*
 * Shows one line per day of a person's contribution detail. Each row gives the day, cut from
 * dealdate, and the total contribution value. Rows are inflated once and then reused through a
 * tag-stored ViewHolder.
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
 * 我的财富 我的团队 个人贡献明细 adapter 点击看更多明细
 */
public class MyTeamMineRecordDetailAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, String>> mlistData;

    public MyTeamMineRecordDetailAdapter(Context context,
                                         List<Map<String, String>> listData) {

        mContext = context;
        mlistData = listData;

    }

    public int getCount() {
        // No null check, so the list must not be null.
        return mlistData.size();
    }

    public Object getItem(int position) {
        return mlistData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Lookups run only when a row is first inflated; recycled rows use the holder in their
        // tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.wealth_my_team_mine_record_detail_item, null);
            viewHolder.tv_month = (TextView) convertView.findViewById(R.id.tv_wealth_my_team_mine_record_detail_month);
            viewHolder.tv_contributevalue = (TextView) convertView.findViewById(R.id.tv_wealth_my_team_mine_record_detail_integral);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        // Takes index 8 and 9 of dealdate, so a value shaped yyyy-MM-dd yields dd日. A value
        // shorter than ten characters throws StringIndexOutOfBoundsException.
        viewHolder.tv_month.setText(mlistData.get(position).get("dealdate").substring(8, 10)+"日");
        // The value follows the 总贡献值： label; a missing key prints null.
        viewHolder.tv_contributevalue.setText("总贡献值："+mlistData.get(position).get("contributevalue"));
        return convertView;
    }

    private class ViewHolder {
        TextView tv_month;
        TextView tv_contributevalue;
    }
}

/*
 * Shows a person's monthly contribution rows, each with a month, a total contribution value and
 * contributeScore. Rows are inflated once from the layout MyTeamGroupRecordAdapter also uses and
 * are reused through a tag-stored ViewHolder.
 */
package cn.LormeRia.PetHelper.wealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;

import java.util.List;
import java.util.Map;

/**
 * 我的财富 我的团队 个人贡献明细 adapter
 */
public class MyTeamMineRecordAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, String>> mlistData;
    
    private int type;

    public MyTeamMineRecordAdapter(Context context,
                                   List<Map<String, String>> listData, int t) {
        
        mContext = context;
        mlistData = listData;
        type = t;
        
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
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.wealth_my_team_mine_record_item, null);
            viewHolder.tv_statismonth = (TextView) convertView.findViewById(R.id.tv_wealth_my_team_mine_record_month);
            viewHolder.tv_contributevalue = (TextView) convertView.findViewById(R.id.tv_wealth_my_team_mine_record_integral);
            viewHolder.tv_contributeScore = (TextView) convertView.findViewById(R.id.tv_wealth_my_team_mine_record_award);
            // Unlike in MyTeamGroupRecordAdapter, the arrow keeps the visibility its layout gives
            // it.
            viewHolder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_wealth_my_team_mine_record_arrow);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        // Takes index 4 and 5 of statismonth, so yyyyMM becomes MM月. Values shorter than six
        // characters throw StringIndexOutOfBoundsException.
        viewHolder.tv_statismonth.setText(mlistData.get(position).get("statismonth").substring(4,6)+"月");
        viewHolder.tv_contributevalue.setText("总贡献值："+mlistData.get(position).get("contributevalue"));
        // contributeScore is shown as received, with no label.
        viewHolder.tv_contributeScore.setText(mlistData.get(position).get("contributeScore"));
        return convertView;
    }

    private class ViewHolder {
        TextView tv_statismonth;
        TextView tv_contributevalue;
        TextView tv_contributeScore;
        
        ImageView iv_arrow;
    }
}

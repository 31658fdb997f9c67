/*
 * Shows monthly team contribution rows, each with a month, a team contribution value and
 * groupScore. It shares its row layout with MyTeamMineRecordAdapter, but it hides the arrow image
 * and reads groupScore.
 */
package cn.LormeRia.PetHelper.wealth.adapter;

import android.annotation.SuppressLint;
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
 * 我的财富 我的团队 团队贡献值 adapter
 */
public class MyTeamGroupRecordAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, String>> mlistData;

    private ImageView iv_arrow;
    private int type;

    public MyTeamGroupRecordAdapter(Context context,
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

    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.wealth_my_team_mine_record_item, null);
            viewHolder.tv_statismonth = (TextView) convertView.findViewById(R.id.tv_wealth_my_team_mine_record_month);
            viewHolder.tv_contributevalue = (TextView) convertView.findViewById(R.id.tv_wealth_my_team_mine_record_integral);
            viewHolder.tv_contributeScore = (TextView) convertView.findViewById(R.id.tv_wealth_my_team_mine_record_award);
            viewHolder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_wealth_my_team_mine_record_arrow);
            // The arrow is hidden once at inflation, and recycled rows keep that state, so it
            // stays hidden on every row. INVISIBLE still reserves its space in the layout.
            viewHolder.iv_arrow.setVisibility(View.INVISIBLE);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }

        // Takes the characters at index 4 and 5 of statismonth, so a value shaped yyyyMM yields
        // MM月. A value shorter than six characters throws StringIndexOutOfBoundsException.
        viewHolder.tv_statismonth.setText(mlistData.get(position).get("statismonth").substring(4,6)+"月");
        // The value follows the 团队贡献值： label.
        viewHolder.tv_contributevalue.setText("团队贡献值："+mlistData.get(position).get("contributevalue"));
        viewHolder.tv_contributeScore.setText(mlistData.get(position).get("groupScore"));
        return convertView;
    }

    private class ViewHolder {
        TextView tv_statismonth;
        TextView tv_contributevalue;
        TextView tv_contributeScore;

        ImageView iv_arrow;
    }
}

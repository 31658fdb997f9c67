/*
 * List adapter for recharge history, one row per map with its time, amount paid and beans
 * credited. It uses a ViewHolder kept in the view's tag, inflating and looking up views only when
 * no convert view is given. Text is rebound from the list on every call.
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
 * 我的财富 充值记录 adapter：每次充值一行，时间、支付金额、到账吾临豆
 */
public class RechargeRecordAdapter extends BaseAdapter {
    /**
     * Rows with keys createtime, fee (money paid) and score (beans credited). The list must be
     * non-null.
     */
    private Context mContext;
    /**
     * Read on every getCount and getView call, so changes to the caller's list appear after
     * notifyDataSetChanged.
     */
    private List<Map<String, String>> mlistData;

    public RechargeRecordAdapter(Context context,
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
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the layout_ attributes on the item layout's root are
            // not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.recharge_record_item, null);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.recharge_record_time_tv);
            viewHolder.tv_fee = (TextView) convertView.findViewById(R.id.recharge_record_fee_tv);
            viewHolder.tv_score = (TextView) convertView.findViewById(R.id.recharge_record_score_tv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        viewHolder.tv_time.setText(mlistData.get(position).get("createtime"));
        // Values are shown as received, with no number formatting. For example, fee "50" and score
        // "500" show as ¥50 and +500 followed by the bean label.
        viewHolder.tv_fee.setText("充值金额：¥" + mlistData.get(position).get("fee"));
        viewHolder.tv_score.setText("+" + mlistData.get(position).get("score") + "吾临豆");
        return convertView;
    }

    /**
     * Holds the three looked-up TextViews so findViewById runs only once per inflated row.
     */
    private class ViewHolder {
        TextView tv_time;
        TextView tv_fee;
        TextView tv_score;
    }
}

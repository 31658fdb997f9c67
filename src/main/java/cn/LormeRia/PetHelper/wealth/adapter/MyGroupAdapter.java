/*
 * Renders team member rows from string maps: an avatar, nickname, member count, this month's team
 * contribution and member number. getView reuses rows through a tag-stored ViewHolder and picks
 * either a bundled default picture or a remote image for the avatar. Each number is shown after
 * its Chinese label.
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
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XStorage;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 我的财富 我的团队 我的团队 adapter
 */
public class MyGroupAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, String>> mlistData;

    public MyGroupAdapter(Context context, List<Map<String, String>> listData) {
        mContext = context;
        mlistData = listData;
    }

    @Override
    public int getCount() {
        // No null check, so the list passed in must exist while the adapter is in use.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflation and view lookups run only for new rows; recycled rows take their holder from
        // the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.wealth_my_team_mine_item, null);
            viewHolder.phontPic = (ImageView) convertView.findViewById(R.id.wealth_my_group_mine_pic);
            viewHolder.tv_usernicik = (TextView) convertView.findViewById(R.id.wealth_my_group_mine_name_tv);
            viewHolder.tv_groupempcount = (TextView) convertView.findViewById(R.id.wealth_my_group_mine_team_tv);
            viewHolder.tv_groupcontrbutevalue = (TextView) convertView.findViewById(R.id.wealth_my_group_mine_month_integral_tv);
            viewHolder.tv_accountnumber = (TextView) convertView.findViewById(R.id.wealth_my_group_mine_number_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // An empty photo value selects the mine_defualt drawable. The photo key must be present,
        // because equals is called on it and null would throw.
        if(mlistData.get(position).get("photo").equals("")){
            viewHolder.phontPic.setImageResource(R.drawable.mine_defualt);
        }else{
            // The address is the remote base for /images, then photo, then big/, then the
            // logged-in user's B_sid, then .png. The file name therefore comes from the current
            // user, not from this row. For photo p/ and B_sid 7, the tail is p/big/7.png.
            String url = XStorage.getRomoteUrl("/images")+mlistData.get(position).get("photo")+"big/"+ UserInfoModel.getB_sid()+".png";
            HYLog.i("displayImage",url);
            ImageLoader.getInstance().displayImage(url, viewHolder.phontPic, XStorage.getRoundedTeamImageOption());
        }
        viewHolder.tv_usernicik.setText(mlistData.get(position).get("usernicik"));
        // Counts and values are shown after their labels; a missing key prints null.
        viewHolder.tv_groupempcount.setText("团队成员："+mlistData.get(position).get("groupempcount"));
        viewHolder.tv_groupcontrbutevalue.setText("团队本月贡献值："+mlistData.get(position).get("groupcontrbutevalue"));
        viewHolder.tv_accountnumber.setText("会员号："+mlistData.get(position).get("accountnumber"));
        return convertView;
    }

    /**
     * Keeps the row's views so findViewById runs once per inflated row.
     */
    private class ViewHolder {
        public ImageView phontPic;
        TextView tv_usernicik;
        TextView tv_groupempcount;
        TextView tv_groupcontrbutevalue;
        TextView tv_accountnumber;
    }
}

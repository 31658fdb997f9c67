/*
 * Renders rows of team groups from string maps: an avatar, the group nickname, the monthly
 * contribution value and the member count. Rows are inflated once and reused through a tag-stored
 * ViewHolder. The avatar is either a bundled picture or a remote image named after the row's
 * groupempuserid.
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
import cn.LormeRia.PetHelper.utils.XStorage;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 我的财富 我的团队 我的团队 adapter
 */
public class MyGroupCountAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, String>> mlistData;
    public MyGroupCountAdapter(Context context, List<Map<String, String>> listData) {
        mContext = context;
        mlistData = listData;
    }

    @Override
    public int getCount() {
        // No null check, so the list must not be null.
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
        // New rows are inflated and looked up once; recycled rows reuse the holder from their tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.wealth_my_team_group_item, null);
            viewHolder.imagePic = (ImageView)convertView.findViewById(R.id.wealth_my_group_count_pic);
            viewHolder.tv_name = (TextView)convertView.findViewById(R.id.wealth_my_group_count_name);
            viewHolder.tv_integral = (TextView)convertView.findViewById(R.id.wealth_my_group_count_month_integral);
            viewHolder.tv_groupCount = (TextView)convertView.findViewById(R.id.wealth_my_group_count_team);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            
        }
        // An empty photo shows my_team_person. A row without a photo key throws, because equals is
        // called on null.
        if(mlistData.get(position).get("photo").equals("")){
            viewHolder.imagePic.setImageResource(R.drawable.my_team_person);
        }else{
            // The address is the /images base, then photo, then big/, then this row's
            // groupempuserid, then .png. For photo p/ and id 9, the tail is p/big/9.png.
            String url = XStorage.getRomoteUrl("/images")+mlistData.get(position).get("photo")+"big/"+mlistData.get(position).get("groupempuserid")+".png";
            ImageLoader.getInstance().displayImage(url, viewHolder.imagePic, XStorage.getRoundedTeamImageOption());
        }
        // Values are shown raw, without the labels MyGroupAdapter adds; a missing key prints null.
        viewHolder.tv_name.setText(mlistData.get(position).get("groupnickname"));
        viewHolder.tv_integral.setText(mlistData.get(position).get("groupcontrbutevalue"));
        viewHolder.tv_groupCount.setText(mlistData.get(position).get("groupempcount"));
        return convertView;
    }

    private class ViewHolder {
        TextView tv_name;
        TextView tv_integral;
        TextView tv_groupCount;
        public ImageView imagePic ;
    }
}

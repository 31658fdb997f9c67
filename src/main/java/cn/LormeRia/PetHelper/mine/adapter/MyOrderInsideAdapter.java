/*
 * Binds a list of string maps, one per ordered goods item, into rows of the
 * mine_myorder_inside_item layout for a ListView. getView inflates a row only when no recycled
 * view is offered, caches its child views in a ViewHolder stored as the view tag, and then fills
 * them from the map at that position. The "goodshome" and "goodstype" codes pick the source label
 * and how the head image and name are shown. The constructor keeps the caller's list reference, so
 * a caller that changes that list must call notifyDataSetChanged.
 */
package cn.LormeRia.PetHelper.mine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.utils.XStorage;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class MyOrderInsideAdapter extends BaseAdapter{

    private Context mContext;
    private List<Map<String,String>> mlistData;


    public MyOrderInsideAdapter(Context context,List<Map<String,String>> list){
        this.mContext = context;
        this.mlistData = list;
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
        // Ids are plain positions, so they shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available; otherwise the holder saved in the
        // tag spares repeated findViewById calls.
        if(convertView==null){
            holder = new ViewHolder();
            convertView = LinearLayout.inflate(mContext, R.layout.mine_myorder_inside_item,null);

            holder.imgvHead = (ImageView) convertView.findViewById(R.id.myorder_goods_head_img);

            holder.txtvGoodsName = (TextView) convertView.findViewById(R.id.myorder_goods_name_txt);

            holder.txtvGoodsIntegral = (TextView) convertView.findViewById(R.id.myorder_goods_integral_txt);

            holder.txtvGoodsHome = (TextView) convertView.findViewById(R.id.myorder_goods_home_txt);

            holder.txtvGoodsNum = (TextView) convertView.findViewById(R.id.myorder_goods_num_txt);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both codes go through Integer.parseInt, so a missing or non-numeric "goodshome" or
        // "goodstype" value throws NumberFormatException while the row binds.
        int come = Integer.parseInt(mlistData.get(position).get("goodshome"));
        int flag = Integer.parseInt(mlistData.get(position).get("goodstype"));
        // Source code 1 shows the store label and code 3 the found_deal_name label. Other codes
        // clear the label.
        if(come==1){
            holder.txtvGoodsHome.setText(mContext.getResources().getString(R.string.store));
        }else if(come ==3){
            holder.txtvGoodsHome.setText(mContext.getResources().getString(R.string.found_deal_name));
        }else {
            holder.txtvGoodsHome.setText("");
        }
        if(flag==1){
            // The address is the remote prefix for "/images/web", then picpath, headimage and
            // "_m.png"; with picpath "/p/" and headimage "42" it ends in "/p/42_m.png".
            String imageUrl = XStorage.getRomoteUrl("/images/web")+mlistData.get(position).get("picpath")+mlistData.get(position).get("headimage")+"_m.png";
            ImageLoader.getInstance().displayImage(imageUrl,holder.imgvHead, XStorage.getRoundedImageOption());
            holder.txtvGoodsName.setText(mlistData.get(position).get("goodsname"));
        }else if(flag == 3||flag ==2){
            // Cancelling first stops a load started when this recycled ImageView showed a type 1
            // row from landing over the placeholder.
            ImageLoader.getInstance().cancelDisplayTask(holder.imgvHead);
            holder.imgvHead.setImageDrawable(mContext.getResources().getDrawable(R.drawable.good_head_img));
            // Types 2 and 3 prefix the goods name with the number string resource.
            holder.txtvGoodsName.setText(mContext.getResources().getString(R.string.number)+mlistData.get(position).get("goodsname"));
        }
        // Shows the money string, the points value, a space and then the integralone string; the
        // quantity line is "x" plus goodsnum, e.g. "x2".
        holder.txtvGoodsIntegral.setText(mContext.getResources().getString(R.string.money)+mlistData.get(position).get("goodsingetral")+" "+mContext.getResources().getString(R.string.integralone));
        holder.txtvGoodsNum.setText("x"+mlistData.get(position).get("goodsnum"));


        return convertView;
    }
    private class ViewHolder{
        private ImageView imgvHead;
        private TextView txtvGoodsName;
        private TextView txtvGoodsIntegral;
        private TextView txtvGoodsHome;
        private TextView txtvGoodsNum;

    }
}

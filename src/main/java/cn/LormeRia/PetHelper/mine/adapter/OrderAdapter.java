/*
 * Binds the goods of an order being created, one string map per row, into the
 * mine_create_order_item layout. Rows are recycled through a ViewHolder kept in the view tag. Each
 * bind sets the source label from "goodshome", chooses a remote image, a placeholder or a blank
 * image from "goodstype", and then writes the name, points and quantity. Unlike the inner order
 * list, the name is never prefixed, and the points text has no space before the unit string.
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

public class OrderAdapter extends BaseAdapter{

    private Context mContext;
    private List<Map<String,String>> mlistData;

    public OrderAdapter(Context context, List<Map<String,String>> list){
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
        // Position-based ids shift whenever the list backing this adapter changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // The layout is inflated and its child views looked up only for a fresh row; recycled rows
        // reuse the cached holder.
        if(convertView==null){
            holder = new ViewHolder();

            convertView = LinearLayout.inflate(mContext, R.layout.mine_create_order_item,null);

            holder.imgvHead = (ImageView) convertView.findViewById(R.id.order_goods_head_img);

            holder.txtvGoodsHome = (TextView) convertView.findViewById(R.id.order_goods_home_txt);

            holder.txtvGoodsName = (TextView) convertView.findViewById(R.id.order_goods_name_txt);

            holder.txtvGoodsIntegral = (TextView) convertView.findViewById(R.id.order_goods_integral_txt);

            holder.txtvGoodsNum = (TextView) convertView.findViewById(R.id.order_goods_num_txt);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Integer.parseInt throws NumberFormatException when "goodshome" is absent or not numeric,
        // and the same holds for "goodstype" below.
        int come = Integer.parseInt(mlistData.get(position).get("goodshome"));
        // Code 1 shows the store string, code 3 the found_deal_name string, and any other value
        // empties the label so a recycled row keeps no stale text.
        if(come==1){
            holder.txtvGoodsHome.setText(mContext.getResources().getString(R.string.store));
        }else if(come ==3){
            holder.txtvGoodsHome.setText(mContext.getResources().getString(R.string.found_deal_name));
        }else {
            holder.txtvGoodsHome.setText("");
        }
        int flag = Integer.parseInt(mlistData.get(position).get("goodstype"));
        // Only type 1 builds a remote image address (picpath + headimage + "_m.png"). Only type 3
        // takes the placeholder, and type 2 shows no image.
        if(flag==1){
            String imageUrl = XStorage.getRomoteUrl("/images/web")+mlistData.get(position).get("picpath")+mlistData.get(position).get("headimage")+"_m.png";
            ImageLoader.getInstance().displayImage(imageUrl,holder.imgvHead, XStorage.getRoundedImageOption());
        }else if(flag ==3){
            // Both non-remote branches cancel any pending load for this ImageView first, because a
            // recycled view may still be fetching the image of an earlier type 1 row, and that
            // load would overwrite what is set here.
            ImageLoader.getInstance().cancelDisplayTask(holder.imgvHead);
            holder.imgvHead.setImageDrawable(mContext.getResources().getDrawable(R.drawable.good_head_img));
        }else if(flag ==2){
            ImageLoader.getInstance().cancelDisplayTask(holder.imgvHead);
            holder.imgvHead.setImageDrawable(null);
        }
        holder.txtvGoodsName.setText(mlistData.get(position).get("goodsname"));
        // With goodsintegral "200", the text is the money string, then "200", then the integralone
        // string, with no separator between them.
        holder.txtvGoodsIntegral.setText(mContext.getResources().getString(R.string.money)+mlistData.get(position).get("goodsintegral")+mContext.getResources().getString(R.string.integralone));
        // The quantity is shown as "x" plus goodsnum, e.g. "x3".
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

/*
 * A share panel that inflates view_share_menu into this LinearLayout, fills its grid with seven
 * labelled icons, and reports taps to one mOnShareListener. A grid tap passes the item's position,
 * and the close image passes -1, so the listener can tell closing the panel apart from choosing a
 * target.
 */
package cn.LormeRia.PetHelper.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.LormeRia.PetHelper.R;

public class BroswerShareView extends LinearLayout {

    /**
     * Receives 0 to 6 for the grid entries, in the order of the name and icon arrays, or -1 for
     * the close button.
     */
    public static interface mOnShareListener {
        public void onClick(int which);
    }

    private mOnShareListener mListener = null;

    public BroswerShareView(Context context) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.view_share_menu, null);// 加载布局
        // Fills this layout's width and wraps the panel's own height.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));// 设置属性
        addView(view);

        // 分享布局
        GridView gridViewFirst = (GridView) view.findViewById(R.id.grdv_web_share);
        gridViewFirst.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // Using the nullpic drawable as the selector removes the grid's pressed highlight.
        gridViewFirst.setSelector(getResources().getDrawable(R.drawable.nullpic));// 去掉点击高亮
        gridViewFirst.setVerticalScrollBarEnabled(false);

        // nameOne and resOne are parallel arrays: index i gives the label and icon of grid
        // position i, so both must keep the same order and length.
        String nameOne[] = {"微信好友", "微信朋友圈", "QQ好友", "新浪微博", "腾讯微博", "QQ空间", "更多分享"};
        int[] resOne = new int[]{R.drawable.share_wechat, R.drawable.share_wechat_f, R.drawable.share_qq, R.drawable.share_smb, R.drawable.share_tmb, R.drawable.share_qqt, R.drawable.share_more};

        ShareViewAdapter adapterOne = new ShareViewAdapter(context, nameOne, resOne);
        gridViewFirst.setAdapter(adapterOne);
        gridViewFirst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // A tap with no listener registered is ignored. The field is read at click
                    // time, so a listener set later still receives later taps.
                    mListener.onClick(position);
                }
            }
        });

        ImageView imgvClose = (ImageView) view.findViewById(R.id.imgv_web_share);
        imgvClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(-1);
                }
            }
        });
    }

    public void mSetOnShareListener(mOnShareListener listener) {
        this.mListener = listener;
    }

}

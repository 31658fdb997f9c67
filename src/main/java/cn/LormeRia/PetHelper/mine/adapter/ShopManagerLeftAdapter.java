/*
 * Drives a left-hand list of shop menu entries in which one row is highlighted and rows may carry
 * a delete icon. setChecked picks the highlighted row and delete(int) picks the delete mode; both
 * only store state, so the caller must call notifyDataSetChanged before either change shows.
 * Tapping a row's delete icon opens a confirm dialog, and confirming posts the shop id and the row
 * id to the server. A zero error code then removes the row from the caller's list and refreshes
 * the view.
 */
package cn.LormeRia.PetHelper.mine.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.widget.myDialogTips;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class ShopManagerLeftAdapter extends BaseAdapter {

    private Context mContext;

    private List<Map<String, String>> mDataList;

    /**
     * Index of the highlighted row; the first row is highlighted until setChecked is called.
     */
    private int mChecked = 0;

    /**
     * Delete mode: 1 hides every delete icon, 2 hides it only on the first three rows, and any
     * other value shows it on all rows.
     */
    private int type = 1;

    public ShopManagerLeftAdapter(Context context,
            List<Map<String, String>> dataList) {
        this.mContext = context;
        this.mDataList = dataList;
    }

    public void setChecked(int position) {
        mChecked = position;
    }

    /**
     * Takes the mode value for the type field, not a row to delete; rows are removed through the
     * private delete(String, int) below.
     */
    public void delete(int e) {

        type = e;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;

        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LinearLayout.inflate(mContext,
                    R.layout.shop_manager_left_item, null);

            mHolder.imgvIden = (ImageView) convertView
                    .findViewById(R.id.shop_manager_item_left_img);
            mHolder.shop_manager_item_delete_img = (ImageView) convertView
                    .findViewById(R.id.shop_manager_item_delete_img);
            mHolder.txtvDesc = (TextView) convertView
                    .findViewById(R.id.shop_manager_item_left_txt);
            mHolder.shop_manager_item_line = (LinearLayout) convertView
                    .findViewById(R.id.shop_manager_item_line);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // Only the first row shows the imgvIden marker; visibility is set on every bind because
        // the view may be recycled from another position.
        if (position == 0) {
            mHolder.imgvIden.setVisibility(View.VISIBLE);
        } else {
            mHolder.imgvIden.setVisibility(View.GONE);
        }
        if (type == 1) {
            mHolder.shop_manager_item_delete_img.setVisibility(View.GONE);
        } else {
            // In mode 2 with five rows, positions 0 to 2 hide the icon and positions 3 and 4 show
            // it.
            if (type == 2&&position<3) {
                mHolder.shop_manager_item_delete_img.setVisibility(View.GONE);
            } else {
                mHolder.shop_manager_item_delete_img.setVisibility(View.VISIBLE);
            }

        }

        // The checked row gets a white background and selected text; the other rows get the
        // find_background color and unselected text.
        if (mChecked == position) {
            mHolder.shop_manager_item_line.setBackgroundColor(mContext
                    .getResources().getColor(R.color.white));
            mHolder.txtvDesc.setSelected(true);
        } else {
            mHolder.shop_manager_item_line.setBackgroundColor(mContext
                    .getResources().getColor(R.color.find_background));
            mHolder.txtvDesc.setSelected(false);
        }
        // The listener is replaced on each bind so it captures this call's position; a recycled
        // view that kept its old listener would delete the row it was first built for.
        mHolder.shop_manager_item_delete_img
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        delete(mDataList.get(position).get("id"), position);
                    }
                });

        mHolder.txtvDesc.setText(mDataList.get(position).get("desc"));

        return convertView;
    }

    private class ViewHolder {
        ImageView imgvIden;

        TextView txtvDesc;

        LinearLayout shop_manager_item_line;

        ImageView shop_manager_item_delete_img;
    }

    /**
     * Opens a dialog with cancel and confirm labels; a which value of 1 sends the delete request,
     * and both branches close the dialog.
     */
    private void delete(final String id, final int position) {
        final myDialogTips dialog = new myDialogTips(mContext, mContext
                .getResources().getString(R.string.dialog_cancel), mContext
                .getResources().getString(R.string.dialog_sure));
        dialog.setContent("确认删除");
        dialog.myShow();
        dialog.myDialogTipsSetOnClickListener(new myDialogTips.myDialogTipsOnClickListener() {

            @Override
            public void onClicked(int which) {
                if (which == 1) {
                    deteletype(id, position);
                    dialog.myDismiss();
                } else {

                    dialog.myDismiss();
                }

            }
        });

    }

    private void deteletype(final String id, final int position) {
        // The request body holds the current shop id from UserInfoModel and the row's "id" value,
        // converted to a JSON string.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("shopid", UserInfoModel.getShopid());
        map.put("id", id);
        String jsonDoc = XJson.mapToJsonObject(map);
        new XHttpClient(mContext, true, "").mSetOnGetResultListener(
                new XHttpClient.mGetResultListener() {

                    @Override
                    public void mOnResult(int errorCode, JSONObject jsonBody) {
                        // Only errorCode 0 removes the row at the position captured when the icon
                        // was bound and redraws the list; any other code leaves the list unchanged
                        // and shows no message here.
                        if (errorCode == 0) {
                            HYToast.show(mContext, "操作成功");
                            mDataList.remove(position);
                            notifyDataSetChanged();
                        }
                    }
                }).execute("/client/shop/delShopMenu.do", jsonDoc);

    }

}

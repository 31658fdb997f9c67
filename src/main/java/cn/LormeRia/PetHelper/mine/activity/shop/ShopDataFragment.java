/*
 * Shows a shop's details and its new-arrival items, and lets the viewer edit the shop notice and
 * intro in one mode. onViewCreated binds the views, wires clicks and requests the new arrivals
 * once, while onStart refetches the shop details on every start, picking the endpoint by
 * ShopActivity.shopid_type. When shopid_type is 0, the notice and intro rows open ShopEditActivity
 * for a result. onActivityResult then hands the returned text to uploadData, which changes the
 * matching TextView only after the server answers with code 0. In that same mode a broadcast
 * receiver is registered on the activity; it toggles those rows through change and is unregistered
 * in onDestroyView.
 */
package cn.LormeRia.PetHelper.mine.activity.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.periphery.activity.PeripheryDetailActivity;
import cn.LormeRia.PetHelper.common.BaseApplication;
import cn.LormeRia.PetHelper.periphery.activity.AddressDetailActivity;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.utils.XStorage;
import cn.LormeRia.PetHelper.view.CircleImageView;
import cn.LormeRia.PetHelper.widget.myDialogTips;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDataFragment extends Fragment implements View.OnClickListener {

    private TextView mine_shopdata_name;

    private TextView mine_shopdata_type;

    private TextView mine_shopdata_time;

    private TextView shopdata_detail_location_txt;

    private TextView shop_announcement_txt;

    private TextView shop_profile_txt;

    private ImageView shopdata_phone;

    private ImageView shopdata_location_img;

    private LinearLayout shop_announcement;

    private LinearLayout shop_profile;

    private LinearLayout mine_shopdata_linear;

    private CircleImageView mine_shopdata_img;

    private TextView new_arrivals_none;

    /**
     * Filled in by the getData response; until it returns they hold 0.0, so a location click
     * before then sends zero coordinates.
     */
    private double addressX;
    private double addressY;

    /**
     * Set from shopname and shopphone in getData; both are null until the response arrives, so the
     * dialog and the map extras show "null" if used earlier.
     */
    private String nickName;

    private String phone;

    /**
     * Parsed from the response's string field; 0 picks the uncertified label and any other value
     * picks the certified one.
     */
    private int certStatus;

    private GridView new_arrivals;

    /**
     * Passed to the adapter at construction; getListData appends one map per item to it and then
     * notifies the adapter.
     */
    private List<Map<String, String>> listData;

    private NewArrivalsAdapter adapter;

    /**
     * Action string the broadcast receiver filters on; broadcasts with any other action are not
     * delivered to it.
     */
    private String REFRESH = "SHOP";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mine_shopdata, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mine_shopdata_img = (CircleImageView) view.findViewById(R.id.mine_shopdata_img);
        new_arrivals_none = (TextView) view.findViewById(R.id.new_arrivals_none);
        mine_shopdata_name = (TextView) view.findViewById(R.id.mine_shopdata_name);
        mine_shopdata_type = (TextView) view.findViewById(R.id.mine_shopdata_type);
        mine_shopdata_time = (TextView) view.findViewById(R.id.mine_shopdata_time);
        shopdata_detail_location_txt = (TextView) view
                .findViewById(R.id.shopdata_detail_location_txt);
        shop_announcement_txt = (TextView) view.findViewById(R.id.shop_announcement_txt);
        shop_profile_txt = (TextView) view.findViewById(R.id.shop_profile_txt);
        shopdata_phone = (ImageView) view.findViewById(R.id.shopdata_phone);
        shopdata_location_img = (ImageView) view.findViewById(R.id.shopdata_location_img);
        shop_announcement = (LinearLayout) view.findViewById(R.id.shop_announcement);
        shop_profile = (LinearLayout) view.findViewById(R.id.shop_profile);
        mine_shopdata_linear = (LinearLayout) view.findViewById(R.id.mine_shopdata_linear);

        shopdata_phone.setOnClickListener(this);
        shopdata_location_img.setOnClickListener(this);
        shopdata_detail_location_txt.setOnClickListener(this);

        // Mode 0 is the same case in which getData queries by UserInfoModel.getB_sid() instead of
        // shopid; only then are the edit rows clickable and the receiver registered.
        if (ShopActivity.shopid_type == 0) {
            mine_shopdata_linear.setOnClickListener(this);
            shop_announcement.setOnClickListener(this);
            shop_profile.setOnClickListener(this);
            registerBoradcastReceiver();
        }

        new_arrivals = (GridView) view.findViewById(R.id.new_arrivals);
        // A fresh list is made for each created view, so a recreated view does not repeat items
        // from an earlier load.
        listData = new ArrayList<Map<String, String>>();
        adapter = new NewArrivalsAdapter(getActivity(), listData);
        new_arrivals.setAdapter(adapter);
        getListData();
        super.onViewCreated(view, savedInstanceState);
    }

    // 获取店铺新品
    private void getListData() {
        Map<String, Object> map = new HashMap<>();
        map.put("shopid", ShopActivity.shopid);
        final String jsonDoc = XJson.mapToJsonObject(map);
        XHttpClient client = new XHttpClient(getActivity(), false, "");
        client.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

            @Override
            public void mOnResult(int code, JSONObject json) {
                // On code 0 each element of "list" becomes a map with the keys ID, title and url
                // (taken from simpleAddress). A non-zero code shows the empty hint, but a
                // successful empty list leaves that hint hidden. A JSONException stops the loop
                // and keeps the items added so far.
                if (code == 0) {
                    JSONArray array;// 新品
                    try {
                        array = json.getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            Map<String, String> map = new HashMap<String, String>();
                            map.put(PeripheryDetailActivity.ID, object.getString("id"));
                            map.put("title", object.getString("title"));
                            map.put("url", object.getString("simpleAddress"));
                            listData.add(map);
                            // Runs once per appended item, inside the loop, rather than once after
                            // it.
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    new_arrivals_none.setVisibility(View.VISIBLE);
                }
            }
        });

        client.execute("/client/shop/getNewActivityBeans.do", jsonDoc);
    }

    @Override
    public void onStart() {
        // Because this runs on every start, returning from ShopEditActivity or NewShopActivity
        // reloads the displayed details.
        getData();
        // The rows are shown only when BaseApplication.shop_tag is 2 in mode 0. In every other
        // case their visibility is left as the layout or change() set it.
        if (BaseApplication.shop_tag == 2 && ShopActivity.shopid_type == 0) {
            shop_announcement.setVisibility(View.VISIBLE);
            shop_profile.setVisibility(View.VISIBLE);
        }
        super.onStart();
    }

    private void getData() {
        Map<String, Object> map = new HashMap<>();
        String tag = "";
        // Mode 0 looks the shop up by user id; any other mode uses ShopActivity.shopid with a
        // different endpoint.
        if (ShopActivity.shopid_type == 0) {
            tag = "/client/shop/getShopInfoBean.do";
            map.put("userid", UserInfoModel.getB_sid());
        } else {
            tag = "/client/shop/getShopInfoByShopId.do";
            map.put("shopid", ShopActivity.shopid);
        }
        HYLog.i("hy", map.toString());
        final String jsonDoc = XJson.mapToJsonObject(map);
        XHttpClient client = new XHttpClient(getActivity(), false, "");
        client.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

            @Override
            public void mOnResult(int code, JSONObject json) {
                try {
                    if (code == 0) {
                        JSONObject shopInfo = json.getJSONObject("shopInfo");
                        certStatus = Integer.parseInt(shopInfo.getString("certStatus"));
                        addressX = Double.parseDouble(shopInfo.getString("addressX"));
                        addressY = Double.parseDouble(shopInfo.getString("addressY"));
                        phone = shopInfo.getString("shopphone");
                        nickName = shopInfo.getString("shopname");
                        mine_shopdata_name.setText(shopInfo.getString("shopname"));
                        shopdata_detail_location_txt.setText(shopInfo.getString("shoplocation"));

                        // An empty notice or intro leaves the TextView's current text in place
                        // instead of blanking it.
                        if (!shopInfo.getString("shopnotice").equals(""))
                            shop_announcement_txt.setText(shopInfo.getString("shopnotice"));
                        if (!shopInfo.getString("shopintro").equals(""))
                            shop_profile_txt.setText(shopInfo.getString("shopintro"));

                        mine_shopdata_time.setText("营业时间：" + shopInfo.getString("businesstime"));

                        if (certStatus == 0) {
                            mine_shopdata_type.setText("未认证");
                        } else {
                            mine_shopdata_type.setText("认证商家");
                        }

                        // The stored logo path is expanded to a full URL by XStorage before
                        // loading.
                        ImageLoader.getInstance().displayImage(
                                XStorage.getWholeImageUrl(shopInfo.getString("shoplogo")),
                                mine_shopdata_img, XStorage.getNormalImageOption());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        client.execute(tag, jsonDoc);
    }

    /**
     * Request codes that tell onActivityResult which of the two edit screens returned.
     */
    public static final int TXT_ANNOUNCEMENT = 11;
    public static final int TXT_PROFILE = 12;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shopdata_phone:

                openPhone();
                break;
            case R.id.shopdata_location_img:
                // Both location views open the same screen. The "number" extra joins name and
                // phone on two lines, so "A" and "123" become "A\n123".
                intent = new Intent(getActivity(), AddressDetailActivity.class);
                intent.putExtra("number", nickName + "\n" + phone);
                intent.putExtra("addressX", addressX);
                intent.putExtra("addressY", addressY);
                startActivity(intent);
                break;
            case R.id.shopdata_detail_location_txt:
                intent = new Intent(getActivity(), AddressDetailActivity.class);
                intent.putExtra("number", nickName + "\n" + phone);
                intent.putExtra("addressX", addressX);
                intent.putExtra("addressY", addressY);
                startActivity(intent);
                break;
            case R.id.shop_announcement:
                // The currently displayed text is passed as content so the editor starts with it.
                intent = new Intent(getActivity(), ShopEditActivity.class);
                intent.putExtra("title", "店铺公告");
                intent.putExtra("content", shop_announcement_txt.getText().toString());
                startActivityForResult(intent, TXT_ANNOUNCEMENT);
                break;
            case R.id.shop_profile:
                intent = new Intent(getActivity(), ShopEditActivity.class);
                intent.putExtra("title", "店铺简介");
                intent.putExtra("content", shop_profile_txt.getText().toString());
                startActivityForResult(intent, TXT_PROFILE);
                break;
            case R.id.mine_shopdata_linear:
                intent = new Intent(getActivity(), NewShopActivity.class);
                startActivity(intent);
                break;
            default:
                break;

        }
    }

    /**
     * Shared by all click branches; each branch overwrites it before use.
     */
    private Intent intent;

    /**
     * Asks for confirmation first. Flag 1 dismisses the dialog and starts ACTION_CALL with "tel:"
     * plus the phone, which places the call directly rather than opening the dialer. Any other
     * flag only dismisses it.
     */
    private void openPhone() {
        final myDialogTips dialog = new myDialogTips(getActivity(), getResources().getString(R.string.dialog_cancel),
                getResources().getString(R.string.dialog_sure));
        String tips = "是否拨打电话:" + phone;
        dialog.setContent(tips);
        dialog.myShow();
        dialog.myDialogTipsSetOnClickListener(new myDialogTips.myDialogTipsOnClickListener() {
            @Override
            public void onClicked(int flag) {
                if (flag == 1) {
                    dialog.myDismiss();
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                            + (phone)));
                    startActivity(callIntent);
                } else {
                    dialog.myDismiss();
                }

            }
        });
    }

    /**
     * A type of 1 hides both edit rows; any other value shows them.
     */
    private void change(int type) {
        if (type == 1) {
            shop_announcement.setVisibility(View.GONE);
            shop_profile.setVisibility(View.GONE);
        } else {
            shop_announcement.setVisibility(View.VISIBLE);
            shop_profile.setVisibility(View.VISIBLE);
        }
    }

    // 修改公告和简介
    private void uploadData(final int tag, final String hint) {
        // Both fields are always sent. Tag 1 sends the hint as the notice plus the intro
        // TextView's current text, and any other tag sends the current notice text plus the hint
        // as the intro. The shop id comes from UserInfoModel.getShopid(), not ShopActivity.shopid.
        Map<String, Object> map = new HashMap<>();
        map.put("shopid", UserInfoModel.getShopid());
        if (tag == 1) {

            map.put("shopNotice", hint);
            map.put("shopIntro", shop_profile_txt.getText().toString());
        } else {
            map.put("shopNotice", shop_announcement_txt.getText().toString());
            map.put("shopIntro", hint);
        }
        final String jsonDoc = XJson.mapToJsonObject(map);
        XHttpClient client = new XHttpClient(getActivity(), true, "");
        client.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

            @Override
            public void mOnResult(int code, JSONObject json) {

                // Only code 0 updates the TextView and shows the toast; any other code leaves the
                // old text with no message.
                if (code == 0) {
                    if (tag == 1) {
                        shop_announcement_txt.setText(hint);
                    } else {
                        shop_profile_txt.setText(hint);
                    }
                    HYToast.show(getActivity(), "修改成功");
                }

            }
        });

        client.execute("/client/shop/updateShopNIinfo.do", jsonDoc);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. ShopEditActivity returns an empty "data" on back press, and
        // the early return then skips the upload, so backing out changes nothing.
        if (requestCode == TXT_ANNOUNCEMENT) {
            String mData = data.getStringExtra("data");
            if (mData.equals("")) {
                return;
            }
            uploadData(1, mData);
        } else if (requestCode == TXT_PROFILE) {
            String mData = data.getStringExtra("data");
            if (mData.equals("")) {
                return;
            }
            uploadData(2, mData);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 广播接收者
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is read and discarded; change() is driven by the static ShopActivity.type
            // instead.
            intent.getIntExtra("shop_type", 0);
            change(ShopActivity.type);
        }
    };

    /** 广播接收者注册在 activity 上，随本页的 view 一起注销 */
    private boolean registered;

    @Override
    public void onDestroyView() {
        // Only unregisters when registerBoradcastReceiver ran, which in turn only happens in mode
        // 0. Clearing the flag first prevents a second unregister on a later view destruction.
        if (registered) {
            registered = false;
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }
        super.onDestroyView();
    }

    // 注册广播
    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(REFRESH);

        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
        registered = true;
    }

}

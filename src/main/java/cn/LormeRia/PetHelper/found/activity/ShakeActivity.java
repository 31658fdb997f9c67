/*
 * Runs a shake screen in one of two modes chosen by the integer "flag" extra: 1 lists an
 * activity's gifts and, on each shake, asks the server for a surprise gift the user can claim; any
 * other value fetches one nearby item for the user's area and city. onCreate binds only the chosen
 * mode's views, so the other mode's view fields stay null. onStart starts the shared
 * BaseApplication.shakeUtil, and onResume reacts only when BaseApplication.isShake equals 2 by
 * playing a short rotation and sending that mode's request; onStop sets isShake back to 1. In gift
 * mode, getSurpriseGift stores the gift's fields and opens surpriseDialog, whose button calls
 * getGift, and the next startAnim dismisses that dialog through isHaveGift.
 */
package cn.LormeRia.PetHelper.found.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.common.BaseApplication;
import cn.LormeRia.PetHelper.periphery.activity.GiftDetailActivity;
import cn.LormeRia.PetHelper.periphery.activity.PeripheryDetailActivity;
import cn.LormeRia.PetHelper.periphery.adapter.ShakeSurpriseAdapter;
import cn.LormeRia.PetHelper.utils.DisplayUtils;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.UserLocation;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XHttpClient.mGetResultListener;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.utils.XStorage;
import cn.LormeRia.PetHelper.view.HorizontalListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ShakeActivity
 * Found摇一摇
 */
public class ShakeActivity extends BaseActivity{


    /**
     * Nearby-mode product title, bound only when flag is not 1.
     */
    private TextView mTitle;
    private ImageView shake_back_img;
    private ImageView shakeImageView;
    private TextView txtvTip;
    private TextView txtvShakeNow;

    private LinearLayout shake_exerciseLayout;
    private ImageView imgvExercise;
    private TextView txtvNo;
    private TextView txtvLocation;

    private LinearLayout shake_linear;
    private RelativeLayout titleLayout;
    //惊喜摇一摇
    private LinearLayout shake_item_layout;
    private TextView txtvSurpriseTitle;
    private TextView txtvSurpriseContext;
    private HorizontalListView giftList;
    private TextView txtvNoSurprise;
    private ShakeSurpriseAdapter shakeAdapter;
    private List<Map<String,String>> listData;

    /**
     * Id of the nearby item last returned by getData; while empty, tapping the card shows a toast
     * instead of opening details.
     */
    private String pordId="";

    /**
     * Read once from the intent in onCreate; a missing extra gives 0, which selects nearby mode.
     */
    private int flag=0;//1惊喜摇一摇

    /**
     * Passed to initActivity as the screen title, so the gift-mode name must be set before that
     * call.
     */
    private String activityName="摇一摇";

    /**
     * Sent as "actId" by both getSurpriseListData and getSurpriseGift.
     */
    private String actId="";

    private String giftId="";
    /**
     * Created by surpriseDialog; startAnim dismisses it only while isHaveGift is true.
     */
    private Dialog dialog;
    private ImageView imgvPic;//惊喜礼品大图
    private TextView titel;
    private TextView desc;
    private Button btnvGet;

    /**
     * gUrl, gTitle and gDesc are filled by getSurpriseGift just before surpriseDialog reads them.
     */
    private String gUrl="";
    private String gTitle="";
    private String gDesc="";
    /**
     * Returned with the surprise gift and sent back by getGift to claim it.
     */
    private String userJoinedId="";
    /**
     * True from the moment a gift dialog is built until the next startAnim dismisses it.
     */
    private boolean isHaveGift=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on and dismisses the keyguard while this screen is shown.
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        flag=getIntent().getIntExtra("flag", 0);
        actId=getIntent().getStringExtra("");
        super.onCreate(savedInstanceState);
        // Chosen here because activityName is handed to initActivity on the next call.
        if (flag==1) {
            activityName="惊喜摇一摇";
        }

        initActivity(activityName, R.color.find_scan_shake_background, R.layout.common_bar_title, R.layout.found_shake);

        shakeImageView=(ImageView)findViewById(R.id.shake_shake_img);
        txtvShakeNow=(TextView)findViewById(R.id.shake_new_txt);
        txtvTip=(TextView)findViewById(R.id.shake_shake_tip_txt);
        shake_item_layout=(LinearLayout)findViewById(R.id.shake_surprise_item_layout);

        // Opens the first entry of listData; getSurpriseListData shows this card only when the
        // list holds exactly one gift, and flag 1 is passed on to the detail screen.
        shake_item_layout.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent=new Intent(ShakeActivity.this,GiftDetailActivity.class);
                intent.putExtra("id", listData.get(0).get("id"));
                intent.putExtra("flag", 1);
                startActivity(intent);
            }
        });

        if (flag==1) {
            txtvTip.setText("惊喜摇一摇");

            shake_item_layout=(LinearLayout)findViewById(R.id.shake_surprise_item_layout);
            txtvSurpriseTitle=(TextView)findViewById(R.id.shake_surprise_title_txt);
            txtvSurpriseContext=(TextView)findViewById(R.id.shake_shake_surprise_context_txt);
            giftList=(HorizontalListView)findViewById(R.id.shake_sruprise_listview);
            txtvNoSurprise=(TextView)findViewById(R.id.shake_no_surprise_txt);

            // Opens the gift at the tapped position of the horizontal list.
            giftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
                    Intent intent=new Intent(ShakeActivity.this,GiftDetailActivity.class);
                    intent.putExtra("id", listData.get(arg2).get("id"));
                    intent.putExtra("flag", 1);
                    startActivity(intent);
                }
            });

            // The list must exist before setListData builds the adapter and before
            // getSurpriseListData appends entries and notifies that adapter.
            listData=new ArrayList<Map<String,String>>();
            setListData();
            getSurpriseListData();

        }else {

            txtvTip.setText(getResources().getString(R.string.shake_periphery_exerciase_txt));

            shake_linear=(LinearLayout)findViewById(R.id.shake_linear);
            txtvNo=(TextView)findViewById(R.id.shake_exercise_no_txt);
            shake_exerciseLayout=(LinearLayout)findViewById(R.id.shake_exercise_layout);
            txtvLocation=(TextView)findViewById(R.id.shake_exercise_location_txt);
            imgvExercise=(ImageView)findViewById(R.id.shake_exercise_img);
            mTitle=(TextView)findViewById(R.id.shake_exercise_detail_txt);

            // pordId is cleared at the start of every getData and set only from a successful
            // reply, so a tap during or after a failed request shows "暂无数据".
            shake_linear.setOnClickListener(new LinearLayout.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if(TextUtils.isEmpty(pordId)){
                        HYToast.show(getApplicationContext(),"暂无数据!");
                    }else{
                        Intent intent=new Intent(getApplicationContext(),PeripheryDetailActivity.class);
                        intent.putExtra(PeripheryDetailActivity.ID, pordId);
                        intent.putExtra("isFrom", 2);
                        startActivity(intent);
                    }
                }
            });

        }

    }


    /**
     * Posts actId to getBusinGift.do and turns each entry of "list" into a map keyed url, title,
     * context, id, surplus and giftTotal. A JSONException stops parsing but keeps entries already
     * added. Exactly one entry shows the single card, any other count, including zero or a failed
     * request, shows the horizontal list and refreshes the adapter.
     */
    private void getSurpriseListData(){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("actId", actId);
        String jsonDoc = XJson.mapToJsonObject(map);
        XHttpClient xhc = new XHttpClient(ShakeActivity.this, false, "");
        xhc.mSetOnGetResultListener(new mGetResultListener() {

            @Override
            public void mOnResult(int home_status, JSONObject jObject) {
                HYLog.i("tagg", "shakelist+" + jObject.toString());
                if(home_status==0){
                    try {
                        JSONArray list = jObject.getJSONArray("list");
                        for(int i=0;i<list.length();i++){
                            JSONObject obj=list.getJSONObject(i);
                            Map<String,String> mapObj=new HashMap<String,String>();
                            mapObj.put("url", obj.getString("giftSmallPic"));
                            mapObj.put("title", obj.getString("giftTitle"));
                            mapObj.put("context", obj.getString("shopName"));
                            mapObj.put("id", obj.getString("giftId"));
                            mapObj.put("surplus", obj.getString("giftsRema"));
                            mapObj.put("giftTotal", obj.getString("giftsTotal"));
                            listData.add(mapObj);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // For example, giftsRema "3" and giftsTotal "10" give the text "剩余3/10份".
                if(listData.size()==1){
                    shake_item_layout.setVisibility(View.VISIBLE);
                    txtvSurpriseTitle.setText(listData.get(0).get("title"));
                    txtvSurpriseContext.setText("剩余"+listData.get(0).get("surplus")+"/"+listData.get(0).get("giftTotal")+"份");
                }else{
                    giftList.setVisibility(View.VISIBLE);
                    shakeAdapter.notifyDataSetChanged();
                }
            }
        });
        xhc.execute(new String[] { "/client/sag/getBusinGift.do", jsonDoc });
    }

    //礼品列表
    private  void setListData(){
        shakeAdapter=new ShakeSurpriseAdapter(ShakeActivity.this, listData);
        giftList.setAdapter(shakeAdapter);
    }


    /**
     * Gift mode always starts shake detection; nearby mode starts it only when
     * app.getShowDesktopGif() is not 1.
     */
    @Override
    protected void onStart() {
        if(flag==1){
            BaseApplication.shakeUtil.start();
        }else{
            if(app.getShowDesktopGif()!=1){
                BaseApplication.shakeUtil.start();
            }
        }
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Acts only when BaseApplication.isShake is 2. Gift mode hides the "no surprise" text, shows
     * the shaking text and animates, then requests a gift only if a user sid is present; nearby
     * mode hides the previous card, requests a nearby item and animates.
     */
    @Override
    protected void onResume() {
        if (BaseApplication.isShake == 2) {
            if (flag==1) {
                txtvNoSurprise.setVisibility(View.GONE);
                txtvShakeNow.setVisibility(View.VISIBLE);
                startAnim();
                // An empty sid is treated as not logged in: a toast asks to log in, the shaking
                // text is hidden and no request is sent.
                if(UserInfoModel.getB_sid().equals("")){
                    HYToast.show(this, "请登录。");
                    txtvShakeNow.setVisibility(View.GONE);
                }else{
                    getSurpriseGift();
                }

            } else {
                txtvShakeNow.setVisibility(View.VISIBLE);
                shake_linear.setVisibility(View.GONE);
                getData();
                startAnim();
            }
        }
        HYLog.i("hy", BaseApplication.isShake + "");
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Resetting isShake to 1 keeps a later onResume from sending another request until isShake is
     * 2 again. Gift mode finishes the screen here; nearby mode stops shakeUtil unless
     * app.getShowDesktopGif() is 1, mirroring onStart.
     */
    @Override
    protected void onStop() {
        BaseApplication.isShake = 1;
        if (flag==1) {
            finishActivity();
        }else{
            if(app.getShowDesktopGif()!=1){
                BaseApplication.shakeUtil.stop();
            }
        }

        super.onStop();
    }


    /**
     * Dismisses any open gift dialog first, then rotates the shake image from 0 to 30 degrees
     * about its centre over 500 ms; with no fill-after set, the image returns to its start angle
     * when the animation ends.
     */
    public void startAnim() {
        if (isHaveGift) {
            dialog.dismiss();
            isHaveGift = false;
        }
        AnimationSet animup = new AnimationSet(true);
        RotateAnimation myRotateAnimation = new RotateAnimation(0.0f, 30.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        myRotateAnimation.setDuration(500);
        animup.addAnimation(myRotateAnimation);
        shakeImageView.startAnimation(animup);
    }

    /**
     * Clears pordId, then posts the user's area, city and sid to awaveOne.do. On status 0 the card
     * is filled with title, area detail, product id and rounded image; any other status shows the
     * shake_no image and text and hides the item layout.
     */
    public void getData() {
        pordId="";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("areaSale", UserLocation.getUser_area());
        map.put("areaCity", UserLocation.getUser_city());
        map.put("userId",UserInfoModel.getB_sid());
        String jsonDoc = XJson.mapToJsonObject(map);
        XHttpClient xhc = new XHttpClient(this, false, "");
        xhc.mSetOnGetResultListener(new mGetResultListener() {
            @Override
            public void mOnResult(int home_status, JSONObject jObject) {
                // Set for every status, so the shaking text also disappears when the request
                // fails.
                txtvShakeNow.setVisibility(View.GONE);
                shake_linear.setVisibility(View.VISIBLE);
                if (home_status == 0) {
                    HYLog.i("tagg", "shake+" + jObject.toString());
                    try {
                        txtvShakeNow.setVisibility(View.GONE);
                        shake_linear.setVisibility(View.VISIBLE);
                        shake_exerciseLayout.setVisibility(View.VISIBLE);
                        txtvNo.setVisibility(View.GONE);
                        mTitle.setText(jObject.getString("prodTitle"));
                        txtvLocation.setText(jObject.getString("areaDetail"));
                        // Read after title and location, so if "prodId" is missing the card shows
                        // text but pordId stays empty and taps still show the toast.
                        pordId=jObject.getString("prodId");
                        ImageLoader.getInstance().displayImage(XStorage.getWholeImageUrl(jObject.getString("simpleAddress")),
                                imgvExercise, XStorage.getRoundedImageOption());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else{
                    imgvExercise.setImageDrawable(getResources().getDrawable(R.drawable.shake_no));
                    txtvNo.setText(getResources().getString(R.string.shake_no_txt));
                    txtvNo.setVisibility(View.VISIBLE);
                    shake_exerciseLayout.setVisibility(View.GONE);


                }
            }
        });
        xhc.execute(new String[] { "/client/surrounding/awaveOne.do", jsonDoc});
    }

    /***
     * 获得礼品弹出框
     */
    private void surpriseDialog() {
        isHaveGift = true;
        int DIALOG_WIDTH = DisplayUtils.getScreenWidth(this)*8/10;
        Window window;
        View view_shake;

        view_shake = LayoutInflater.from(this).inflate(
                R.layout.found_shake_surprise_dialog, null);
        imgvPic=(ImageView)view_shake.findViewById(R.id.surprise_dialog_pic_img);

        ViewGroup.LayoutParams params= imgvPic.getLayoutParams();
        params.height=DIALOG_WIDTH*9/16;
        params.width=DIALOG_WIDTH;
        imgvPic.setLayoutParams(params);

        titel=(TextView)view_shake.findViewById(R.id.surprise_dialog_name_txt);
        desc=(TextView)view_shake.findViewById(R.id.surprise_dialog_desc_txt);
        btnvGet=(Button)view_shake.findViewById(R.id.surprise_dialog_get_btn);

        dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(view_shake);
        // Back or an outside tap may close the dialog; isHaveGift then stays true until startAnim
        // calls dismiss.
        dialog.setCancelable(true);
        window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(DIALOG_WIDTH, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        // The picture loads after show, so the dialog first appears without it.
        ImageLoader.getInstance().displayImage(XStorage.getWholeImageUrl(gUrl),imgvPic,XStorage.getNormalImageOption());
        titel.setText(gTitle);
        desc.setText(gDesc);

        btnvGet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getGift();//领取礼品
            }
        });

    }

    //获取礼品信息
    private void getSurpriseGift(){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("actId", actId);
        map.put("userId",UserInfoModel.getB_sid());
        String jsonDoc = XJson.mapToJsonObject(map);
        HYLog.i("tagg", "========"+jsonDoc.toString());
        XHttpClient xhc = new XHttpClient(this, false, "");
        xhc.mSetOnGetResultListener(new mGetResultListener() {
            @Override
            public void mOnResult(int home_status, JSONObject jObject) {
                txtvShakeNow.setVisibility(View.GONE);
                if (home_status == 0) {
                    HYLog.i("tagg", "========+"+jObject.toString());

                    try {
                        JSONObject obj = jObject.getJSONObject("businessAct");
                        gUrl=obj.getString("giftBigPic");
                        gTitle=obj.getString("giftTitle");
                        gDesc=obj.getString("giftDescribe");
                        giftId=obj.getString("giftId");
                        userJoinedId=obj.getString("userJoinedId");
                        // The dialog is shown only when every field was parsed.
                        surpriseDialog();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else{
                    txtvNoSurprise.setVisibility(View.VISIBLE);
                }
            }
        });
        xhc.execute(new String[] { "/client/sag/getAShakeAct.do", jsonDoc});

    }

    /**
     * Disables the button before sending, so repeated taps cannot post the claim again while one
     * request is pending. Status 0 relabels it "已领取" and keeps it disabled; any other status shows
     * a retry toast and enables it again.
     */
    private void getGift(){
        btnvGet.setEnabled(false);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userJoinedId", userJoinedId);
        map.put("userId",UserInfoModel.getB_sid());
        String jsonDoc = XJson.mapToJsonObject(map);
        HYLog.i("tagg", "========+---------"+jsonDoc.toString());
        XHttpClient xhc = new XHttpClient(this, false, "");
        xhc.mSetOnGetResultListener(new mGetResultListener() {
            @Override
            public void mOnResult(int home_status, JSONObject jObject) {
                HYLog.i("tagg", "========+---------"+jObject.toString());
                if (home_status == 0) {
                    btnvGet.setText("已领取");
                    btnvGet.setEnabled(false);

                }else{
                    HYToast.show(ShakeActivity.this, "领取失败，请重试。");
                    btnvGet.setEnabled(true);
                }
            }
        });
        // Claims the gift with userJoinedId and the user sid from the last getSurpriseGift reply.
        xhc.execute(new String[] { "/client/sag/recGift.do", jsonDoc});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


}

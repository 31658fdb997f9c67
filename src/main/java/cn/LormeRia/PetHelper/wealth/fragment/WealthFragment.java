/*
 * Shows the user's score balances in a screen fragment. It inflates the layout, binds its text
 * views and tappable areas, then makes two server requests keyed by the session id from
 * UserInfoModel. getdata fills the current score, the income value and the outgoing value.
 * getLargessScore fills three other score kinds, and both callbacks also copy what they receive
 * into static fields of BaseApplication. Both requests run from onViewCreated and again from every
 * onStart, and each is skipped unless the id is non-empty and the account is active. onClick sends
 * each tapped area to either the login screen or its detail screen.
 */
package cn.LormeRia.PetHelper.wealth.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseApplication;
import cn.LormeRia.PetHelper.common.UseBeanActivity;
import cn.LormeRia.PetHelper.login.LoginActivity;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.utils.XStorage;
import cn.LormeRia.PetHelper.wealth.activity.DaijinquanActivity;
import cn.LormeRia.PetHelper.wealth.activity.IngeralDetailActivity;
import cn.LormeRia.PetHelper.wealth.activity.MyTeam;
import cn.LormeRia.PetHelper.wealth.activity.Recharge;
import cn.LormeRia.PetHelper.widget.UseRuleWebViewActivity;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers itself as the click listener on every wired view, so one switch in onClick dispatches
 * by view id.
 */
public class WealthFragment extends Fragment implements View.OnClickListener {

    /**
     * Set from getActivity() in onCreate and used for the analytics calls; it is null until
     * onCreate runs.
     */
    public Context mContext;
    private View main_wealth;
    private View mine_title;
    private TextView bar_title, bar_right_txt;
    private ImageView bar_leftImg;
    // 进入、转出、积分
    private LinearLayout inLayout, outLayout, integralLayout, IncomeDetail;
    // 我的团队
    private RelativeLayout myfortuneTeamLayout;
    // 当前积分
    private TextView currentIntegral;
    // 收入、支出
    private TextView txtvIncome, txtvExpenditure;
    // 充值
    private Button rechargeBtn;

    // 普通流量
    private TextView generalScore;
    // 公开流量
    private TextView pubScore;
    // 宠物流量
    private TextView petScore;
    // 靓号流量
    private TextView numScore;
    // 日期控件
    private TextView systemDate, myfortune_safe_level;
    // 系统当前日期、普通流量
    private String strSystemDate, strGeneralScore;

    /**
     * The same name goes to onPageStart and onPageEnd, so the analytics service can pair the two
     * calls into one page visit.
     */
    private final String mPageName = "WealthFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();

        MobclickAgent.setDebugMode( true );
        // Automatic activity duration tracking is off because this fragment reports its own page
        // through onPageStart and onPageEnd in onResume and onPause.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(mContext);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.mine_myfortune, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {

        main_wealth = v.findViewById(R.id.main_wealth);
        // Only API level 19 and above makes this view visible; older versions keep the visibility
        // set in the layout.
        if (Build.VERSION.SDK_INT > 18) {
            main_wealth.setVisibility(View.VISIBLE);
        }
        mine_title = (View) v.findViewById(R.id.fortune_title);
        mine_title.setBackgroundResource(R.color.green_blue);
        bar_title = (TextView) v.findViewById(R.id.bar_title);
        bar_title.setText("财富");
        bar_right_txt = (TextView) v.findViewById(R.id.bar_right_txt);
        bar_right_txt.setText("吾临豆规则");
        bar_right_txt.setVisibility(View.VISIBLE);

        bar_leftImg = (ImageView) v.findViewById(R.id.bar_left_img);
        bar_leftImg.setVisibility(View.GONE);

        inLayout = (LinearLayout) v.findViewById(R.id.myfortune_in_layout);
        outLayout = (LinearLayout) v.findViewById(R.id.myfortune_out_layout);
        integralLayout = (LinearLayout) v.findViewById(R.id.myfortune_integral_layout);
        myfortuneTeamLayout = (RelativeLayout) v.findViewById(R.id.myfortune_myteam_layout);

        // 当前积分
        currentIntegral = (TextView) v.findViewById(R.id.myfortune_integral_txt);
        // 明细
        IncomeDetail = (LinearLayout) v.findViewById(R.id.myfortune_income_detail);
        // 充值
        rechargeBtn = (Button) v.findViewById(R.id.myfortune_recharge_btn);
        // 普通流量
        generalScore = (TextView) v.findViewById(R.id.myfortune_general_internal);
        // 公开流量
        pubScore = (TextView) v.findViewById(R.id.myfortune_publish_scroe_txt);
        // 宠物流量
        petScore = (TextView) v.findViewById(R.id.myfortune_pet_scroe);
        // 靓号流量
        numScore = (TextView) v.findViewById(R.id.myfortune_beautiful_scroe);

        systemDate = (TextView) v.findViewById(R.id.myfortune_date_txt);

        txtvIncome = (TextView) v.findViewById(R.id.fortune_imcome);
        txtvExpenditure = (TextView) v.findViewById(R.id.fortune_expend);

        // Exactly seven views get the listener here, and each has a matching case in onClick;
        // IncomeDetail and the score text views are not clickable.
        integralLayout.setOnClickListener(this);
        // 我的团队
        myfortuneTeamLayout.setOnClickListener(this);
        rechargeBtn.setOnClickListener(this);
        bar_right_txt.setOnClickListener(this);
        currentIntegral.setOnClickListener(this);

        inLayout.setOnClickListener(this);
        outLayout.setOnClickListener(this);
        // The date is written once when the view is built, and onStart does not refresh it.
        systemDate.setText(getSystemDate());
        // onStart runs after this in the lifecycle and issues the same two requests again.
        getdata();
        getLargessScore();
        super.onViewCreated(v, savedInstanceState);

    }

    // 获取SD卡路径
    public static String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
        }
        HYLog.i("sdDir", String.valueOf(sdDir));
        return sdDir == null ? null : sdDir.toString();
    }

    /**
     * Has three outcomes: an empty session id shows a login toast and sets the current score to
     * "0"; an inactive account shows only a toast and leaves earlier values on screen; otherwise
     * the wealth record is requested.
     */
    private void getdata() {
        if (UserInfoModel.getB_sid().equals("")) {
            HYLog.i("wealth", "uerId为空！");
            HYToast.show(getActivity(), "未登录，请您先登录！");
            currentIntegral.setText("0");
        } else if (UserInfoModel.getC_actived() == 0) {
            HYToast.show(getActivity(), "请您先激活！");
        } else {

            HYLog.i("wealth", "getdata()进入");
            // The request body is a JSON object with the single key userid.
            Map<String, Object> maps = new HashMap<String, Object>();
            maps.put("userid", UserInfoModel.getB_sid());

            String jsonParsm = XJson.mapToJsonObject(maps);
            XHttpClient httpClient = new XHttpClient(getActivity(), true, "");
            httpClient
                    .mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

                        @Override
                        public void mOnResult(int rtnStatus, JSONObject result) {
                            // Only status 0 is handled, so any other status leaves every view as
                            // it was.
                            if (rtnStatus == 0) {
                                try {
                                    // Each getString throws if its key is missing, and the catch
                                    // below swallows it. Views set before the failing key keep
                                    // their new text, and later ones keep their old text. For
                                    // example, a missing scoreoutmon still updates the current
                                    // score and the income value.
                                    JSONObject record = result
                                            .getJSONObject("userInfoCur");

                                    // 当前积分
                                    currentIntegral.setText(record.getString("scorecur"));

                                    // Keeps scorecur in strGeneralScore so the getLargessScore
                                    // callback can reuse it, and copies it to the static
                                    // BaseApplication.generalScore.
                                    strGeneralScore = record.getString("scorecur")
                                            .toString();
                                    BaseApplication.generalScore = strGeneralScore;
                                    generalScore.setText(strGeneralScore);
                                    // 收入
                                    txtvIncome.setText("+" + record.getString("scoreinmon"));

                                    // 支出
                                    txtvExpenditure.setText("-" + record.getString("scoreoutmon"));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    });

            httpClient.execute("/client/wealth/getMywealth.do", jsonParsm);
        }
    }

    // 获取靓号、宠物、公开流量
    private void getLargessScore() {
        // Unlike getdata, an empty session id shows no toast here and only sets the current score
        // to "0".
        if (UserInfoModel.getB_sid().equals("")) {
            HYLog.i("wealth", "uerId为空！");
            currentIntegral.setText("0");
        } else if (UserInfoModel.getC_actived() == 0) {
            HYToast.show(getActivity(), "请您先激活！");
        } else {

            HYLog.i("wealth", "getLargessScore()进入");
            Map<String, Object> maps = new HashMap<String, Object>();
            maps.put("userid", UserInfoModel.getB_sid());
            String jsonParsm = XJson.mapToJsonObject(maps);
            XHttpClient httpClient = new XHttpClient(getActivity(), true, "");
            httpClient.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

                @Override
                public void mOnResult(int rtnStatus, JSONObject result) {
                    if (rtnStatus == 0) {
                        // Logs the whole response before parsing it.
                        HYLog.i("LargessScore", result.toString());
                        try {
                            JSONObject record = result.getJSONObject("userInfoCur");
                            // The general score is not in this response. It shows whatever
                            // strGeneralScore holds when this reply arrives. Only getdata's
                            // callback fills that value, and it also sets this field itself.
                            generalScore.setText(strGeneralScore);
                            // The three values come from the keys pubScore, petScore and numScore
                            // inside userInfoCur.
                            pubScore.setText(record.getString("pubScore"));
                            petScore.setText(record.getString("petScore"));
                            numScore.setText(record.getString("numScore"));

                            // The static copies are written only after all three views are set, so
                            // a missing key leaves these fields unchanged.
                            BaseApplication.pubScore = record.getString("pubScore");
                            BaseApplication.petScore = record.getString("petScore");
                            BaseApplication.numScore = record.getString("numScore");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });

            httpClient.execute("/client/wealth/getUserScore.do", jsonParsm);
        }
    }

    // 获取本地系统日期
    public String getSystemDate() {
        // The date fields are computed in the GMT+8 zone, not the device zone.
        Time t = new Time("GMT+8");
        t.setToNow();
        int year = t.year;
        // Time.month counts from zero, so it needs +1. For example, month 2 with monthDay 5
        // becomes "3月5日" after the year.
        int month = t.month + 1;
        int day = t.monthDay;
        strSystemDate = year + "年" + month + "月" + day + "日";

        return strSystemDate;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both records are fetched again each time the fragment starts, so balances are re-read
        // after returning from screens such as Recharge.
        getdata();
        getLargessScore();
    }

    /**
     * Blanks the three views that getdata fills.
     */
    private void controlsRest() {
        currentIntegral.setText("");
        txtvIncome.setText("");
        txtvExpenditure.setText("");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding or showing the fragment triggers no refetch; only onStart does.
        super.onHiddenChanged(hidden);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd and onPause in onPause, using the same page name and context.
        MobclickAgent.onPageStart( mPageName );
        MobclickAgent.onResume( mContext );
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd( mPageName );
        MobclickAgent.onPause( mContext );
    }

    @Override
    public void onClick(View v) {
        // Every matched case assigns an intent before startActivity; an id with no case leaves it
        // null, and nothing is started.
        Intent intent = null;

        switch (v.getId()) {
            case R.id.myfortune_recharge_btn:// 充值
                // Every case except the rules link sends the user to LoginActivity when the
                // session id is empty, whatever target was tapped.
                if (UserInfoModel.getB_sid().equals("")) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                } else {
                    intent = new Intent(getActivity(), Recharge.class);
                }
                startActivity(intent);
                break;
            case R.id.myfortune_in_layout:// 收入
                if (UserInfoModel.getB_sid().equals("")) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                } else {
                    // The income area and the outgoing area open the same activity with no extras,
                    // so the intent does not show which one was tapped.
                    intent = new Intent(getActivity(), IngeralDetailActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.myfortune_out_layout:// 支出
                if (UserInfoModel.getB_sid().equals("")) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                } else {
                    intent = new Intent(getActivity(), IngeralDetailActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.myfortune_integral_layout:// 代金券
                if (UserInfoModel.getB_sid().equals("")) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                } else {
                    intent = new Intent(getActivity(), DaijinquanActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.myfortune_integral_txt:// 吾临豆
                if (UserInfoModel.getB_sid().equals("")) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                } else {
                    intent = new Intent(getActivity(), UseBeanActivity.class);
                }
                startActivity(intent);
                break;
            // 我的团队
            case R.id.myfortune_myteam_layout:
                if (UserInfoModel.getB_sid().equals("")) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                } else {
                    intent = new Intent(getActivity(), MyTeam.class);
                }
                startActivity(intent);
                break;
            // 使用规则
            case R.id.bar_right_txt:
                // The rules page opens without a login check. The remote URL is built by XStorage
                // from a relative path and passed with a title as extras under urlLoad and
                // titleName.
                intent = new Intent();
                String url = XStorage.getRomoteUrl("/wenan/jifenguize.html");
                intent.putExtra("urlLoad", url);
                intent.putExtra("titleName", "吾临豆规则");
                intent.setClass(getActivity(), UseRuleWebViewActivity.class);
                startActivity(intent);
                break;
        }
    }

    public void loginOrActive() {
    }
}

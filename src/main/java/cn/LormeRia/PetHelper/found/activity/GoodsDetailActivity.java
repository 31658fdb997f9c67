/*
 * Shows one pet goods item and lets a logged-in user buy it, give it to a friend or add it to a
 * cart. The "model" intent extra picks the mode: 1 loads the item from the server by petId, and 2
 * parses a JSON string passed in "petData", taking petId from it too. Both modes fill the same
 * text views, build a price line whose unit uses a smaller span, and show up to three GIFs in a
 * WebView. The action buttons set dealFlag, and in mode 1 they first ask ifCanBuy.do, whose
 * callback routes by dealFlag to the confirm dialog, the donate dialog or the cart request. Buy
 * and donate share successMassage and broadcast the DEALSUCESS action before a result dialog that
 * closes the screen.
 */
package cn.LormeRia.PetHelper.found.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.login.LoginActivity;
import cn.LormeRia.PetHelper.mine.activity.common.CartActivity;
import cn.LormeRia.PetHelper.mine.activity.common.StorageBoxActivity;
import cn.LormeRia.PetHelper.utils.DisplayUtils;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.utils.XStorage;
import cn.LormeRia.PetHelper.widget.myDialogTips;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情Activity
 */
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values compared against flag, which comes from the "model" intent extra; any other value,
     * including the default 0, matches neither branch anywhere in this class.
     */
    private static final int DEAL_DETAIL = 2;
    private static final int MANOR_DETAIL = 1;

    /**
     * Views filled in both modes; getData writes into them, so getWidget must have run first.
     */
    private TextView txtvGoodsName, txtvGoodsAffiliation, txtvGoodsIntegral,
            txtvGoodsDesc, txtvGoodsDetailName;
    /**
     * Looked up only when flag is MANOR_DETAIL; in deal mode these stay null and are never
     * touched.
     */
    private TextView txtvGoodsManorQuarry, txtvGoodsManorDownload, txtvGoodsManorTime;

    /**
     * Looked up only when flag is DEAL_DETAIL, and written only by the deal branch of getData.
     */
    private TextView txtvGoodsDealQuarry, txtvGoodsDealPrice, txtvGoodsAuthorName, txtvGoodsDealTime;

    private RelativeLayout manorLayout;
    private LinearLayout dealLayout, donateLayout, addLayout, buyLayout;
    private WebView webShowPet;
    private ImageView imgvPic, barAddCart;
    /**
     * Price text, from "price" in manor mode or "goodsintegral" in deal mode; it is reused in the
     * confirm dialog text, so it must be loaded before a buy or donate is confirmed.
     */
    private String goodsintegral;

    /**
     * Built by getData from the ";"-separated "dynamicimage" value and handed to getGif, which
     * uses at most the first three entries.
     */
    private String[] gifUrls;
    /**
     * 1：庄园商品 2：交易商品
     */
    private int flag = 0;

    /**
     * Goods name, kept so payPromptMassage can put it into the confirm text.
     */
    private String name = "";
    /**
     * Filled from the donate dialog's two inputs when it is confirmed, and sent later by donateBuy
     * as friendsid and message.
     */
    private String donateTo = "", donateContent = "";

    /**
     * Set in onClick before any request starts, because the async callbacks in isCanBuy,
     * payPromptMassage and promptMassage read it to pick the next step.
     */
    private int dealFlag = 0;// 交易的状态 1 赠送 2 购买 3 加入购物车
    /**
     * Holds the server's codeMsg from the last buy or donate; if that key is missing, the earlier
     * value stays, starting as "".
     */
    private String successMassage = "";
    private String petData;//传过来的商品详情参数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The mode and ids are read first because getWidget and getData both branch on flag;
        // without a "model" extra, flag is 0 and no goods data is loaded.
        petId = getIntent().getStringExtra("petId");
        flag = getIntent().getIntExtra("model", 0);
        petData = getIntent().getStringExtra("petData");
        initActivity("详情", R.color.green_blue, R.layout.common_bar_title, R.layout.found_goods_detail);
        super.onCreate(savedInstanceState);
        // Views must be bound before getData, which writes into them, in deal mode synchronously.
        getWidget();
        getData();
    }

    /**
     * From the "petId" extra in manor mode, but replaced by the "petId" field of petData in deal
     * mode; every request sends it as the item id.
     */
    private String petId = "";
    /**
     * Broadcast action sent after each successful buy or donate.
     */
    private final String dealsucess = "DEALSUCESS";// 交易成功的标识

    /**
     * 获取控件
     */
    private void getWidget() {
        // Title-bar icon reused as a cart button: shown, given the cart image and routed to
        // onClick.
        barAddCart = (ImageView) findViewById(R.id.bar_right_img);
        barAddCart.setVisibility(View.VISIBLE);
        barAddCart.setImageResource(R.drawable.cart);
        barAddCart.setOnClickListener(this);


        txtvGoodsName = (TextView) findViewById(R.id.goods_name_txt);// 商品名字
        txtvGoodsAffiliation = (TextView) findViewById(R.id.goods_affiliation_txt);// 商品所属庄园
        txtvGoodsIntegral = (TextView) findViewById(R.id.goods_integral_txt);// 商品所需积分
        txtvGoodsDesc = (TextView) findViewById(R.id.goods_describe_txt);// 商品描述

        txtvGoodsDetailName = (TextView) findViewById(R.id.goods_describe_name_txt);// 详情名字
        webShowPet = (WebView) findViewById(R.id.goods_desrcibe_webview);// 网页显示
        imgvPic = (ImageView) findViewById(R.id.goods_picture_img);// 商品图片

        // The detail heading text is set the same way in both modes.
        txtvGoodsDetailName.setText(getResources().getString(R.string.mydeal_quarry_name_txt));

        manorLayout = (RelativeLayout) findViewById(R.id.goods_manor_layout);
        dealLayout = (LinearLayout) findViewById(R.id.goods_deal_layout);
        // In manor mode the layout visibility is left as the layout file defines it; only deal
        // mode hides manorLayout and shows dealLayout.
        if (flag == MANOR_DETAIL) {// 庄园
            txtvGoodsManorQuarry = (TextView) findViewById(R.id.goods_manor_name_txt);
            txtvGoodsManorDownload = (TextView) findViewById(R.id.goods_manor_download_txt);
            txtvGoodsManorTime = (TextView) findViewById(R.id.goods_manor_time_txt);
        } else if (flag == DEAL_DETAIL) {// 交易
            dealLayout.setVisibility(View.VISIBLE);
            manorLayout.setVisibility(View.GONE);
            txtvGoodsDealQuarry = (TextView) findViewById(R.id.goods_deal_quarry_txt);
            txtvGoodsDealPrice = (TextView) findViewById(R.id.goods_deal_price_txt);
            txtvGoodsAuthorName = (TextView) findViewById(R.id.goods_deal_authorname_txt);
            txtvGoodsDealTime = (TextView) findViewById(R.id.goods_deal_time_txt);
        }

        donateLayout = (LinearLayout) findViewById(R.id.petdetail_goods_donate_layout);// 赠送
        addLayout = (LinearLayout) findViewById(R.id.petdetail_goods_add_layout);// 加入购物车
        buyLayout = (LinearLayout) findViewById(R.id.petdetail_goods_buy_layout);// 购买

        // All three action rows share onClick, which tells them apart by view id.
        donateLayout.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        buyLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every branch first treats an empty session id as not logged in and opens LoginActivity
        // instead of the action.
        switch (v.getId()) {
            case R.id.bar_right_img:// 购物车
                Intent intent;
                // The cart screen is opened only with a non-empty session id.
                if (UserInfoModel.getB_sid().equals("")) {
                    intent = new Intent(GoodsDetailActivity.this, LoginActivity.class);
                } else {
                    intent = new Intent(GoodsDetailActivity.this, CartActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.petdetail_goods_donate_layout:// 赠送
                if (UserInfoModel.getB_sid().equals("")) {
                    Intent intentd = new Intent(GoodsDetailActivity.this, LoginActivity.class);
                    startActivity(intentd);
                } else {
                    // dealFlag is stored before the request because the isCanBuy callback and
                    // later dialogs read it.
                    dealFlag = 1;
                    if (flag == MANOR_DETAIL) {
                        isCanBuy();
                    } else if (flag == DEAL_DETAIL) {
                        // Deal goods skip the ifCanBuy check and open the donate dialog directly.
                        donateGoods();
                    }
                }
                break;
            case R.id.petdetail_goods_add_layout:// 加入购物车
                if (UserInfoModel.getB_sid().equals("")) {
                    Intent intenta = new Intent(GoodsDetailActivity.this, LoginActivity.class);
                    startActivity(intenta);
                } else {
                    dealFlag = 3;
                    if (flag == MANOR_DETAIL) {
                        isCanBuy();
                    } else if (flag == DEAL_DETAIL) {
                        // Deal goods go straight to the cart request.
                        goodsAddCart();
                    }
                }
                break;
            case R.id.petdetail_goods_buy_layout:// 购买
                if (UserInfoModel.getB_sid().equals("")) {
                    Intent intentb = new Intent(GoodsDetailActivity.this, LoginActivity.class);
                    startActivity(intentb);
                } else {
                    dealFlag = 2;
                    if (flag == MANOR_DETAIL) {
                        isCanBuy();
                    } else if (flag == DEAL_DETAIL) {
                        // Deal goods go straight to the confirm dialog; the purchase itself runs
                        // only after it is confirmed.
                        payPromptMassage();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取商品数据
     */
    private void getData() {
        if (flag == MANOR_DETAIL) {// 庄园商品
            // Request body is a single "id" entry holding petId.
            Map<String,Object> map=new HashMap<String,Object>();
            map.put("id", petId);
            String jsonDoc=XJson.mapToJsonObject(map);
            new XHttpClient(this, true, "")
                    .mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
                        @Override
                        public void mOnResult(int error, JSONObject jsonObject) {
                            // Only error 0 is handled; any other result leaves the views empty and
                            // loads no GIFs.
                            if (error == 0) {
                                try {
                                    HYLog.i("tagg", "goodsdetail+" + jsonObject.toString());
                                    // Each entry of petList overwrites the same views and fields,
                                    // so with several entries the last one wins.
                                    JSONArray array = jsonObject.getJSONArray("petList");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject item = array.getJSONObject(i);
                                        // 名字name
                                        name = item.getString("petname");
                                        // 商品照片
                                        String imgUrl = XStorage.getRomoteUrl("/images/web")
                                                + item.getString("picpath")
                                                + item.getString("viewimage") + "_b.png";
                                        // The big image URL is the remote image root, then
                                        // picpath, viewimage and "_b.png"; deal mode builds it the
                                        // same way but with a rounded image option.
                                        ImageLoader.getInstance().displayImage(imgUrl,
                                                imgvPic, XStorage.getNormalImageOption());
                                        // 名字
                                        txtvGoodsName.setText(name);
                                        // 所需积分
                                        goodsintegral = item.getString("price");
                                        // 拼接字符
                                        String tmpStr = getResources().getString(
                                                R.string.money)
                                                + goodsintegral + " "
                                                + getResources().getString(R.string.integralone);
                                        // 积分单位的起始位置
                                        int fstart = tmpStr.indexOf(getResources().getString(
                                                R.string.integralone));
                                        // 积分单位的结束位置
                                        int fend = fstart
                                                + getResources().getString(R.string.integralone)
                                                .length();
                                        // Example: with price "100" the text is money + "100 " +
                                        // unit, so fstart is money.length() + 4 and fend is fstart
                                        // + unit.length(); only the unit part gets the span.
                                        SpannableString style = new SpannableString(tmpStr);
                                        // 设置积分单位字体大小
                                        int fontSize = 14;
                                        boolean dip = true;
                                        // The second argument true makes 14 a size in dp rather
                                        // than pixels.
                                        AbsoluteSizeSpan span = new AbsoluteSizeSpan(fontSize, dip);
                                        // EXCLUSIVE_EXCLUSIVE keeps the span from growing if text
                                        // is later inserted at either edge.
                                        style.setSpan(span, fstart, fend,
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        txtvGoodsIntegral.setText(style);
                                        // 所属庄园
                                        txtvGoodsAffiliation.setText(item.getString("cname"));
                                        // 出品方
                                        txtvGoodsManorQuarry.setText("PetMall官方出品");
                                        // 下载数量
                                        txtvGoodsManorDownload.setText(item.getString("counts"));
                                        // 上传时间
                                        String manorTime = item.getString("pubtime").substring(0,
                                                10);
                                        // Only the first ten characters of pubtime are shown; a
                                        // shorter string throws, which the catch below turns into
                                        // an early return without GIFs.
                                        txtvGoodsManorTime.setText(manorTime);

                                        // GIF图片
                                        String gif[] = item.getString("dynamicimage").split(";");
                                        // The array has one slot per split part; String.split
                                        // drops trailing empty parts, so "a;b;" gives two slots.
                                        gifUrls = new String[gif.length];
                                        for (int k = 0; k < gif.length; k++) {
                                            String gifUrl = XStorage.getRomoteUrl("/images/web")
                                                    + item.getString("picpath")
                                                    + gif[k] + "_s.gif";
                                            // A blank part takes the URL already at index 0
                                            // instead of building "_s.gif" from nothing, so a gap
                                            // in the middle repeats the first GIF.
                                            if (gif[k].length() == 0
                                                    || gif[k].trim().equals("")
                                                    || gif[k].equals(null)) {
                                                gifUrls[k] = gifUrls[0];
                                            } else {
                                                gifUrls[k] = gifUrl;
                                            }
                                        }
                                        // 描述
                                        String desStr = item.getString("intro");
                                        // An empty intro shows the no-description text.
                                        if (desStr.equals("") || desStr.equals(null)) {
                                            txtvGoodsDesc.setText(getResources().getString(
                                                    R.string.no_describe));
                                        } else {
                                            txtvGoodsDesc.setText(desStr);
                                        }
                                    }

                                } catch (Exception e) {
                                    // 解析失败时忽略
                                    e.printStackTrace();
                                    // Any parse error, such as a missing key, returns here so
                                    // getGif is not called with a half-built array.
                                    return;
                                }
                                // This runs after the try block only when parsing finished.
                                getGif(gifUrls);// 加载数据
                            }
                        }
                    }).execute(new String[]{"/client/found/getOnePet.do", jsonDoc});
        } else if (flag == DEAL_DETAIL) {// 交易商品
            JSONObject jsonObject;
            try {
                // petData comes whole from the intent; if it is missing or malformed, parsing
                // throws, the catch returns, and the screen stays unfilled.
                jsonObject = new JSONObject(petData);
                petId = jsonObject.getString("petId");
                // 名字
                name = jsonObject.getString("goodsname");
                txtvGoodsName.setText(name);
                // 描述
                String olddesc = jsonObject.getString("oldintroduce");
                String newdesc = jsonObject.getString("newintroduce");
                // The newer description wins; the older one is used only when the newer is empty,
                // and the placeholder only when both are.
                if (!newdesc.equals("") && !newdesc.equals(null)) {
                    txtvGoodsDesc.setText(newdesc);
                } else if (!olddesc.equals("") && !olddesc.equals(null)) {
                    txtvGoodsDesc.setText(olddesc);
                } else {
                    txtvGoodsDesc.setText(getResources().getString(R.string.no_describe));
                }
                // 照片
                String imgUrl = XStorage.getRomoteUrl("/images/web")
                        + jsonObject.getString("picpath")
                        + jsonObject.getString("viewimage") + "_b.png";
                // Same URL pattern as manor mode, but loaded with the rounded image option.
                ImageLoader.getInstance().displayImage(imgUrl, imgvPic, XStorage.getRoundedImageOption());
                // 庄园名
                txtvGoodsAffiliation.setText(jsonObject
                        .getString("goodsaffiliation"));
                // 积分
                goodsintegral = jsonObject.getString("goodsintegral");
                // 拼接积分字符
                String tmpStr = getResources().getString(R.string.money)
                        + goodsintegral + " "
                        + getResources().getString(R.string.integralone);
                // 积分单位的起始位置
                int fstart = tmpStr.indexOf(getResources().getString(
                        R.string.integralone));
                // 积分单位的结束位置
                int fend = fstart
                        + getResources().getString(R.string.integralone)
                        .length();
                SpannableString style = new SpannableString(tmpStr);
                // 显示积分字体
                int fontSize = 14;
                boolean dip = true;
                AbsoluteSizeSpan span = new AbsoluteSizeSpan(fontSize, dip);
                style.setSpan(span, fstart, fend,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txtvGoodsIntegral.setText(style);

                // 出品人---
                txtvGoodsDealQuarry.setText("PetMall官方出品");
                // 价格---
                txtvGoodsDealPrice.setText(getResources().getString(R.string.money)
                        + jsonObject.getString("goodsprice")
                        + getResources().getString(R.string.yuan));
                // 价格加中划线
                txtvGoodsDealPrice.getPaint().setFlags(
                        txtvGoodsDealPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // 卖家
                txtvGoodsAuthorName.setText(jsonObject.getString("sellername"));
                // 上传时间
                txtvGoodsDealTime.setText(jsonObject.getString("goodstime")
                        .substring(0, 10));

                // 动态GIF图片URl
                String gif[] = jsonObject.getString("dynamicimage").split(";");
                // Same GIF URL rule as manor mode: blank parts reuse index 0.
                gifUrls = new String[gif.length];
                for (int k = 0; k < gif.length; k++) {
                    String gifUrl = XStorage.getRomoteUrl("/images/web")
                            + jsonObject.getString("picpath") + gif[k]
                            + "_s.gif";
                    if (gif[k].length() == 0 || gif[k].trim().equals("")
                            || gif[k].equals(null)) {
                        gifUrls[k] = gifUrls[0];
                    } else {
                        gifUrls[k] = gifUrl;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // On failure, GIF loading is skipped, like the manor branch.
                return;
            }
            // 加载数据
            getGif(gifUrls);
        }
    }

    /**
     * 载入GIF图片
     */
    @SuppressLint("NewApi")
    private void getGif(String[] gifs) {
        // Builds a small HTML page with up to three images, each 33.33% wide, so they sit in one
        // centered row.
        StringBuffer stb = new StringBuffer();
        // Each img is 33.33% wide and the body is centered, so up to three GIFs sit side by side
        // in one row.
        stb.append("<html><head><style type=\"text/css\">body{margin:auto auto;text-align:center;} img{width:33.33%;} </style></head> <body>");
        // At most the first three entries are shown; a shorter list gives fewer images.
        for (int i = 0; i < gifs.length && i < 3; i++) {
            stb.append("<img src=\"");
            stb.append(gifs[i]);
            stb.append("\" />");
        }
        stb.append("</body></html></string>");
        // The page is passed as a string to loadData as text/html in UTF-8, with no base URL, so
        // each img src must be a full remote URL.
        String res = stb.toString();
        // 显示图片
        webShowPet.loadData(res, "text/html", "UTF-8");
    }

    /**
     * 交易是否够买
     */
    private void isCanBuy() {
        // Checks with the server that one unit of this item can be bought for the current session;
        // type 1 is the value used for manor goods throughout this class.
        Map<String,Object> maps=new HashMap<String,Object>();
        maps.put("signId",UserInfoModel.getB_sid());
        maps.put("type",1);
        maps.put("itemId",petId);
        maps.put("numberCount",1);
        String jsonDoc=XJson.mapToJsonObject(maps);
        // Only manor-mode clicks reach here; the result decides whether the chosen action may go
        // on.
        new XHttpClient(this, false, "").mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
            @Override
            public void mOnResult(int error, JSONObject jsonObject) {
                // On success, dealFlag picks the next step: 2 opens the confirm dialog, 1 the
                // donate dialog, 3 sends the cart request; any failure stops here.
                if (error == 0) {
                    if (dealFlag == 2) { // 购买
                        payPromptMassage();
                    } else if (dealFlag == 1) { // 赠送
                        donateGoods();
                    } else if (dealFlag == 3) { // 加入购物车
                        goodsAddCart();
                    }

                }
            }
        }).execute(new String[]{"/client/found/ifCanBuy.do", jsonDoc});
    }

    // 提示信息
    protected void payPromptMassage() {
        // First button is cancel and second is confirm; the text is built from name and
        // goodsintegral, so both must already be loaded.
        final myDialogTips dialog = new myDialogTips(this, getResources().getString(R.string.dialog_cancel), getResources().getString(R.string.dialog_sure));
        // 内容
        dialog.setContent(getResources().getString(R.string.dialog_buy_prompt) + name + getResources().getString(R.string.dialog_donate_price) + goodsintegral + getResources().getString(R.string.integralone));
        // The dialog is shown first and its listener attached right after, on the same thread.
        dialog.myShow();
        // 点击事件
        dialog.myDialogTipsSetOnClickListener(new myDialogTips.myDialogTipsOnClickListener() {
            @Override
            public void onClicked(int which) {
                dialog.myDismiss();
                // which == 1 is the confirm button; cancel, and a confirm while dealFlag is 3,
                // only close the dialog.
                if (which == 1) {// 点击确定
                    if (dealFlag == 2) {// 购买
                        goodsBuy();
                    } else if (dealFlag == 1) {// 赠送
                        // Reached for donations only after donateGoods stored donateTo and
                        // donateContent.
                        donateBuy();
                    }
                }
            }
        });
    }

    /**
     * 购买
     */
    protected void goodsBuy() {
        // Buys one unit for the session; type is 1 for manor goods and 3 for deal goods, and
        // numberType 1 is what separates a purchase from a gift, which uses 2.
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("itemId", petId);
        map.put("signId", UserInfoModel.getB_sid());
        map.put("number", 1);
        map.put("numberType", 1);
        if (flag == MANOR_DETAIL) {
            map.put("type", 1);
        } else if (flag == DEAL_DETAIL) {
            map.put("type", 3);
        }
        map.put("tradeType", 1);
        String jsonDoc=XJson.mapToJsonObject(map);
        new XHttpClient(this, true, "").mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
            @Override
            public void mOnResult(int error, JSONObject jsonObject) {
                // A missing codeMsg is only logged; the broadcast and result dialog still happen,
                // showing the previous successMassage.
                if (error == 0) {
                    HYLog.i("tagg", "goodsbuy+" + jsonObject.toString());
                    try {
                        successMassage = jsonObject.getString("codeMsg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 交易成功发送广播
                    Intent intent = new Intent(dealsucess);
                    // Sent before the result dialog so listeners for DEALSUCESS hear of the trade
                    // even if the user then leaves.
                    sendBroadcast(intent);
                    promptMassage();

                }
            }
        }).execute(new String[]{"/client/found/directPurchase.do", jsonDoc});
    }

    /**
     * 提示信息
     */
    protected void promptMassage() {
        // The second button reads "sure" after a gift and the storage-box text after a purchase;
        // for any other dealFlag it stays "".
        String text = "";
        if (dealFlag == 1) {// 赠送
            text = getResources().getString(R.string.dialog_sure);
        } else if (dealFlag == 2) {// 购买
            text = getResources().getString(R.string.dialog_buy_prompt_storagebox);
        }
        final myDialogTips dialog = new myDialogTips(this, getResources()
                .getString(R.string.dialog_cancel), text);
        // Shows the server's codeMsg saved by goodsBuy or donateBuy.
        dialog.setContent(successMassage);
        dialog.myShow();
        dialog.myDialogTipsSetOnClickListener(new myDialogTips.myDialogTipsOnClickListener() {
            @Override
            public void onClicked(int which) {
                dialog.myDismiss();
                // Either button closes this screen; only confirm after a purchase then opens the
                // storage box.
                finishActivity();
                if (which == 1) {
                    if (dealFlag == 2) {// 购买
                        Intent intentb = new Intent(GoodsDetailActivity.this,
                                StorageBoxActivity.class);
                        startActivity(intentb);
                    }
                }
            }
        });
    }

    /**
     * 加入购物车
     */
    private void goodsAddCart() {
        // Adds the item to the cart; "from" is 1 for manor goods and 3 for deal goods, and itemIds
        // carries the single petId.
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("signID",UserInfoModel.getB_sid());
        if (flag == MANOR_DETAIL) {
            map.put("from", 1);
        } else if (flag == DEAL_DETAIL) {
            map.put("from", 3);
        }
        map.put("goodsType", 1);
        map.put("itemIds", petId);
        map.put("numType", 0);
        String jsonDoc=XJson.mapToJsonObject(map);
        new XHttpClient(this, true, "").mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
            @Override
            public void mOnResult(int error, JSONObject jsonObject) {
                // On success a toast confirms it and the screen closes; on failure nothing is
                // shown here and the screen stays open.
                if (error == 0) {
                    // 提示加入购物车
                    HYToast.show(getBaseContext(), getResources().getString(R.string.addcart_success));
                    finishActivity();// 关闭
                }
            }
        }).execute(new String[]{"/client/found/addGoodsCar.do", jsonDoc});
    }

    /**
     * 赠送 庄园商品—>赠送 交易商品—>赠送
     */
    private void donateGoods() {
        // 宽
        int DIALOG_WIDTH = DisplayUtils
                .getScreenWidth(GoodsDetailActivity.this) * 9 / 10;
        // 加载布局
        View dialogLayout = LayoutInflater.from(GoodsDetailActivity.this)
                .inflate(R.layout.found_deal_donate, null);
        // 标题
        TextView txtvTitle = (TextView) dialogLayout
                .findViewById(R.id.donate_title_txt);
        // 赠送的人
        final TextView txtvTo = (TextView) dialogLayout
                .findViewById(R.id.donate_to_txt);
        // 输入信息
        final TextView txtvContent = (TextView) dialogLayout
                .findViewById(R.id.donate_content_txt);
        // 对话框取消
        TextView txtvPromptCancel = (TextView) dialogLayout
                .findViewById(R.id.donate_cancel_txt);
        // 对话框确定
        TextView txtvPromptSure = (TextView) dialogLayout
                .findViewById(R.id.donate_sure_txt);

        // Dialog width is 9/10 of the screen in integer math: a 1080 px screen gives 1080 * 9 / 10
        // = 972 px.
        txtvPromptCancel
                .setText(getResources().getString(R.string.dialog_cancel));
        txtvPromptSure.setText(getResources().getString(R.string.sure));
        // 新建对话框
        final Dialog dialog = new Dialog(GoodsDetailActivity.this,
                R.style.dialog);
        dialog.setContentView(dialogLayout);
        // Not cancelable, so the back key does not close it; only the cancel or confirm text does.
        dialog.setCancelable(false);
        // 对话框的窗口
        Window dialogWindow = dialog.getWindow();
        // 窗口位置
        dialogWindow.setGravity(Gravity.CENTER);
        // Width is set on the window after setContentView, with height wrapping the content.
        dialogWindow.setLayout(DIALOG_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        // 取消
        txtvPromptCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 确定
        txtvPromptSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 赠送人
                donateTo = txtvTo.getText().toString();
                // 内容
                donateContent = txtvContent.getText().toString();
                // The two inputs are kept as typed, empty text included, and the confirm dialog
                // opens; its confirm then calls donateBuy, which sends these values.
                payPromptMassage();
                dialog.dismiss();
            }
        });

    }

    /**
     * 赠送
     */
    private void donateBuy() {
        // Sends a gift of one unit; numberType 2 marks it as a gift, and the type follows the same
        // 1/3 rule as goodsBuy.
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("itemIds", petId);
        map.put("signId", UserInfoModel.getB_sid());
        map.put("number", 1);
        if (flag == MANOR_DETAIL) {
            map.put("type", 1);
            map.put("tradeType", 1);
        } else if (flag == DEAL_DETAIL) {
            map.put("type", 3);
            map.put("tradeType", 1);
        }

        map.put("numberType", 2);
        // Friend id and message are the texts stored from the donate dialog.
        map.put("friendsid", donateTo);
        map.put("message", donateContent);

        String jsonDoc=XJson.mapToJsonObject(map);
        new XHttpClient(this, true, "").mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
            @Override
            public void mOnResult(int error, JSONObject jsonObject) {
                // Same handling as goodsBuy: save codeMsg if present, broadcast DEALSUCESS, then
                // show the result dialog.
                if (error == 0) {
                    HYLog.i("tagg", jsonObject.toString());
                    try {
                        successMassage = jsonObject.getString("codeMsg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 发送广播
                    Intent intent = new Intent(dealsucess);
                    sendBroadcast(intent);
                    promptMassage();

                }
            }
        }).execute(new String[]{"/client/found/goodsBuyAndSend.do", jsonDoc});
    }
}

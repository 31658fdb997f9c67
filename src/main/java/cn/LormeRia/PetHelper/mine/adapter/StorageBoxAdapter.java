/*
 * Renders a list of storage rows, each a map of strings, and handles the buttons on each row.
 * getView reads "goodstype" to pick between pet rows (type 1, remote head image) and number rows
 * (type 3, "#" prefix and default image). It then reads "goodsstate" to set each row's labels,
 * colours and enabled buttons. The buttons either open another activity or post JSON to a server
 * path through XHttpClient. When a request succeeds with errorCode 0, the callback changes the
 * shared list in place, setting "goodsstate" to "0" or removing the row, and calls
 * notifyDataSetChanged so getView rebinds every row. Donating runs donateGoods (input dialog),
 * then donateBuy (request), then promptMassage (notice); deleting runs promptMassage with num 1,
 * then delectGoods.
 */
package cn.LormeRia.PetHelper.mine.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.mine.activity.common.ActivateNumActivity;
import cn.LormeRia.PetHelper.mine.activity.common.ReleaseDealActivity;
import cn.LormeRia.PetHelper.utils.DisplayUtils;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.SysCtrlUtils;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XHttpClient.mGetResultListener;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.utils.XStorage;
import cn.LormeRia.PetHelper.widget.myDialogTips;
import cn.LormeRia.PetHelper.widget.myDialogTips.myDialogTipsOnClickListener;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * @function:仓库界面的适配器
 */
public class StorageBoxAdapter extends BaseAdapter {

	/**
	 * Used to inflate layouts, read string resources, start activities, send broadcasts and build
	 * every XHttpClient.
	 */
	private Context mContext;
	/**
	 * Held by reference, not copied, so the caller's list sees every change the request callbacks
	 * make. getView reads the keys "goodstype", "goodsstate", "goodsid" and "goodstime" from every
	 * row, and "storageid" is sent with every request.
	 */
	private List<Map<String, String>> mlistData;
	/**
	 * When true, each row shows its delete icon; it is changed only through IsDelect.
	 */
	private boolean isDelect;
	private final String numRefresh = "NUMREFRESH";// 靓号更新
	/**
	 * Action of the broadcast sent after a pet is sent to war or put to rest.
	 */
	private final String petRefresh = "PETREFRESH";// 宠物更新

	/**
	 * Stores the context and list as given; the adapter counts and indexes straight into this
	 * list.
	 */
	public StorageBoxAdapter(Context context, List<Map<String, String>> listData) {
		mContext = context;
		mlistData = listData;
	}

	/**
	 * 传入一个布尔值，判断是否显示删除按钮
	 * 
	 * @param IsDelect
	 */
	public void IsDelect(boolean IsDelect) {
		// Only stores the flag; notifyDataSetChanged below makes every visible row rebind and
		// apply the new icon visibility.
		isDelect = IsDelect;
		notifyDataSetChanged();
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
		// The id is just the position, so ids shift whenever donateBuy or delectGoods remove an
		// entry.
		return position;
	}

	@SuppressWarnings("static-access")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A null convertView means a fresh row: inflate it and look up its views once, keeping
		// them in a ViewHolder.
		if (convertView == null) {
			holder = new ViewHolder();
			// LinearLayout.inflate is the static View.inflate reached through a subclass, which is
			// what the static-access suppression covers; it inflates with no parent.
			convertView = LinearLayout.inflate(mContext,
					R.layout.mine_storage_box_item, null);
			holder.imgvGoodsHead = (ImageView) convertView
					.findViewById(R.id.storage_goods_head_img);
			holder.imgvGoodsDelect = (ImageView) convertView
					.findViewById(R.id.storage_goods_delect_img);
			holder.txtvGoodsName = (TextView) convertView
					.findViewById(R.id.storage_goods_name_txt);
			holder.txtvGoodsState = (TextView) convertView
					.findViewById(R.id.storage_goods_state_txt);
			holder.txtvGoodsId = (TextView) convertView
					.findViewById(R.id.storage_goods_id_txt);
			holder.txtvGoodsTime = (TextView) convertView
					.findViewById(R.id.storage_goods_time_txt);
			holder.txtvGoodsWar = (TextView) convertView
					.findViewById(R.id.storage_goods_war_txt);
			holder.txtvGoodsDonate = (TextView) convertView
					.findViewById(R.id.storage_goods_donate_txt);
			holder.txtvGoodsDeal = (TextView) convertView
					.findViewById(R.id.storage_goods_deal_txt);
			// The holder is stored as the tag so a recycled row can skip findViewById.
			convertView.setTag(holder);
		} else {
			// A recycled row still carries the texts, colours and enabled flags of its last item,
			// so the code below must set them again for this item.
			holder = (ViewHolder) convertView.getTag();
		}

		holder.imgvGoodsDelect.setImageResource(R.drawable.delete);
		// Visibility follows the isDelect flag for every row type.
		if (isDelect) {
			holder.imgvGoodsDelect.setVisibility(View.VISIBLE);
		} else {
			holder.imgvGoodsDelect.setVisibility(View.GONE);
		}

		// Donate has one label in every state, so it is set once here for all row types.
		holder.txtvGoodsDonate
				.setText(mContext.getResources().getString(R.string.donate));
		// 复用的条目可能被之前的状态禁用，先恢复可点击
		holder.txtvGoodsWar.setEnabled(true);
		// Every state branch below only disables buttons, so all three are enabled first;
		// otherwise a row once bound to a disabled state would stay disabled.
		holder.txtvGoodsDonate.setEnabled(true);
		holder.txtvGoodsDeal.setEnabled(true);

		// 在适配器里定义的局部常量只能定义成final类型的
		final int flag = Integer.parseInt(mlistData.get(position).get(
				"goodstype"));
		// The meaning of each state number differs between type 1 and type 3 rows; each branch
		// below interprets its own set.
		final int state = Integer.parseInt(mlistData.get(position).get(
				"goodsstate"));

		// Type 1 rows: head image from the server, name from "goodsname".
		if (flag == 1) {
			// 拼接获取宠物头像的网络路径
			String imageUrl = XStorage.getRomoteUrl("/images/web")
					+ mlistData.get(position).get("picpath")
					+ mlistData.get(position).get("headimage") + "_m.png";
			ImageLoader.getInstance().displayImage(imageUrl,
					holder.imgvGoodsHead, XStorage.getRoundedImageOption());

			holder.txtvGoodsName.setText(mlistData.get(position).get(
					"goodsname"));
			// Pet state 0: the war, donate and deal buttons are all active, and deal offers to
			// publish a trade.
			if (state == 0) {
				holder.txtvGoodsState.setText(mContext.getResources()
						.getString(R.string.normal));
				holder.txtvGoodsState.setBackgroundResource(R.color.normal);

				holder.txtvGoodsWar.setText(mContext.getResources().getString(
						R.string.war));
				holder.txtvGoodsWar.setBackgroundResource(R.color.bottle_green);

				holder.txtvGoodsDonate.setBackgroundResource(R.color.donate);

				holder.txtvGoodsDeal
						.setBackgroundResource(R.color.find_detail_color);
				holder.txtvGoodsDeal.setText(mContext.getResources().getString(
						R.string.publish_deal));
			} else if (state == 2) {
				// Pet state 2: the war button turns into rest, and donate and deal are greyed and
				// disabled.
				holder.txtvGoodsState.setText(mContext.getResources()
						.getString(R.string.waring));
				holder.txtvGoodsState.setBackgroundResource(R.color.bottle_green);

				holder.txtvGoodsWar.setText(mContext.getResources().getString(
						R.string.rest));
				holder.txtvGoodsWar.setBackgroundResource(R.color.bottle_green);

				holder.txtvGoodsDonate.setBackgroundResource(R.color.grey);
				holder.txtvGoodsDonate.setEnabled(false);

				holder.txtvGoodsDeal.setText(mContext.getResources().getString(
						R.string.publish_deal));
				holder.txtvGoodsDeal.setBackgroundResource(R.color.grey);
				holder.txtvGoodsDeal.setEnabled(false);
			} else if (state == 3) {
				// Pet state 3: only the deal button stays active, now labelled to cancel the
				// trade.
				holder.txtvGoodsState.setText(mContext.getResources()
						.getString(R.string.dealing));
				holder.txtvGoodsState
						.setBackgroundResource(R.color.find_detail_color);

				holder.txtvGoodsWar.setText(mContext.getResources().getString(
						R.string.war));
				holder.txtvGoodsWar.setEnabled(false);
				holder.txtvGoodsWar.setBackgroundResource(R.color.grey);

				holder.txtvGoodsDonate.setBackgroundResource(R.color.grey);
				holder.txtvGoodsDonate.setEnabled(false);

				holder.txtvGoodsDeal.setText(mContext.getResources().getString(
						R.string.deal_cancel));
				holder.txtvGoodsDeal
						.setBackgroundResource(R.color.find_detail_color);
			} else if (state == 4) {
				// Pet state 4: only the deal button stays active, now labelled to cancel the
				// donation.
				holder.txtvGoodsState.setText(mContext.getResources()
						.getString(R.string.already_donate));

				holder.txtvGoodsWar.setText(mContext.getResources().getString(
						R.string.war));
				holder.txtvGoodsWar.setEnabled(false);
				holder.txtvGoodsWar.setBackgroundResource(R.color.grey);

				holder.txtvGoodsDonate.setBackgroundResource(R.color.grey);
				holder.txtvGoodsDonate.setEnabled(false);

				holder.txtvGoodsDeal.setText(mContext.getResources().getString(
						R.string.donate_cancel));
				holder.txtvGoodsDeal
						.setBackgroundResource(R.color.find_detail_color);
			} else if (state == 5) {
				// Pet state 5: all three buttons are greyed and disabled.
				holder.txtvGoodsState.setText(mContext.getResources()
						.getString(R.string.already_clean));

				holder.txtvGoodsWar.setText(mContext.getResources().getString(
						R.string.war));
				holder.txtvGoodsWar.setEnabled(false);
				holder.txtvGoodsWar.setBackgroundResource(R.color.grey);

				holder.txtvGoodsDonate.setBackgroundResource(R.color.grey);
				holder.txtvGoodsDonate.setEnabled(false);

				holder.txtvGoodsDeal.setEnabled(false);
				holder.txtvGoodsDeal.setText(mContext.getResources().getString(
						R.string.publish_deal));
				holder.txtvGoodsDeal.setBackgroundResource(R.color.grey);
			}

			// The listeners capture this binding's state and position. Because
			// notifyDataSetChanged runs getView again, they are replaced with fresh values after
			// each change to the list.
			holder.txtvGoodsWar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// State 0 sends the pet to war: it posts sid and storageid to PetEnable.do.
					if (state == 0) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("sid", UserInfoModel.getB_sid());
						map.put("storageid", mlistData.get(position).get(
								"storageid"));
						String jsonDoc = XJson.mapToJsonObject(map);

						// The request path and JSON body are passed to execute as a two-element
						// array. Only errorCode 0 is acted on, and other codes change nothing
						// here.
						new XHttpClient(mContext, false, "")
								.mSetOnGetResultListener(
										new mGetResultListener() {

											@Override
											public void mOnResult(
													int errorCode,
													JSONObject jsonBody) {
												// On success this branch records the pet names in
												// UserInfoModel, broadcasts PETREFRESH and starts
												// the image download. It changes no map value and
												// does not call notifyDataSetChanged, so this row's
												// display is not changed here.
												if (errorCode == 0) {
													// 出战成功，保存当前宠物的名称信息
													UserInfoModel
															.setB_petCname(mlistData
																	.get(position)
																	.get("goodsaffiliation"));
													UserInfoModel
															.setB_petName(mlistData
																	.get(position)
																	.get("petnickname"));
													// 发送当前界面的广播用于改变首个Tab界面的宠物
													Intent intent1 = new Intent(
															petRefresh);
													mContext.sendBroadcast(intent1);
													// 传参下载生成动态宠物图片
													downloadGif(position);
												}
											}
										})
								.execute(new String[] {
										"/client/my/PetEnable.do", jsonDoc });// 设置我的宠物
					} else if (state == 2) {
						// State 2 puts the pet to rest; this request carries storageid but no sid.
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("storageid", mlistData.get(position).get(
								"storageid"));
						String jsonDoc = XJson.mapToJsonObject(map);

						new XHttpClient(mContext, false, "")
								.mSetOnGetResultListener(
										new mGetResultListener() {

											@Override
											public void mOnResult(
													int errorCode,
													JSONObject jsonBody) {
												if (errorCode == 0) {
													// On success the row returns to state 0 and every
													// pet display field in UserInfoModel is cleared to
													// an empty string. PETREFRESH is then broadcast, and
													// the list is redrawn so this row shows its state 0
													// buttons.
													mlistData.get(position)
															.put("goodsstate",
																	"0");
													// 恢复宠物名称等信息
													UserInfoModel
															.setB_petCname("");
													UserInfoModel
															.setB_petName("");
													UserInfoModel
															.setShowImagePath("");
													UserInfoModel
															.setShowGifImage("");
													UserInfoModel
															.setShowHeadImage("");

													// 通知底部导航的广播，底部的缩略图需要改变
													Intent intent1 = new Intent(
															petRefresh);
													mContext.sendBroadcast(intent1);
													// 调用此方法点击后改变页面的状态
													notifyDataSetChanged();
												}
											}
										})
								.execute(new String[] {
										"/client/my/PetSleep.do", jsonDoc });

					}

				}
			});

			// The donate button is disabled in every state except 0 and the blank state; the state
			// check keeps the dialog from opening in any other state.
			holder.txtvGoodsDonate.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (state == 0) {
						donateGoods(flag, position);
					}
				}
			});

			holder.txtvGoodsDeal.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// State 0 opens ReleaseDealActivity and passes the whole row map, converted by
					// XJson.mapToJsonObj, under the extra "petData".
					if (state == 0) { // 点击发布宠物信息
						Intent intent = new Intent();
						intent.setClass(mContext, ReleaseDealActivity.class);
						// 将每个条目的对象转化为json对象传到下一个界面
						intent.putExtra("petData", XJson
								.mapToJsonObj(mlistData.get(position)));
						mContext.startActivity(intent);

					} else if (state == 3) {// 点击取消交易
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("sid", UserInfoModel.getB_sid());
						map.put("storageid", mlistData.get(position).get(
								"storageid"));
						// type 1 marks a pet trade; the number-row cancel below sends type 3 to
						// the same path.
						map.put("type", 1);
						String jsonDoc = XJson.mapToJsonObject(map);

						new XHttpClient(mContext, false, "")
								.mSetOnGetResultListener(
										new mGetResultListener() {

											@Override
											public void mOnResult(
													int errorCode,
													JSONObject jsonBody) {
												// On success the row is set back to state 0, and the
												// redraw re-enables its war and donate buttons.
												if (errorCode == 0) {
													// 点击取消交易后更改数据源
													mlistData.get(position)
															.put("goodsstate",
																	"0");
													notifyDataSetChanged();
												}
											}
										})
								.execute(
										new String[] {
												"/client/my/CancelTradeItem.do",
												jsonDoc });// 取消交易

					} else if (state == 4) {// 点击取消赠送
						// State 4 cancels a donation through CancelPetSend.do.
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("sid", UserInfoModel.getB_sid());
						map.put("storageid", mlistData.get(position).get(
								"storageid"));
						String jsonDoc = XJson.mapToJsonObject(map);

						new XHttpClient(mContext, false, "")
								.mSetOnGetResultListener(
										new mGetResultListener() {

											@Override
											public void mOnResult(
													int errorCode,
													JSONObject jsonBody) {
												if (errorCode == 0) {
													// Same reset as the trade cancel: state "0" and a
													// full redraw.
													mlistData.get(position)
															.put("goodsstate",
																	"0");
													notifyDataSetChanged();
												}
											}
										})
								.execute(
										new String[] {
												"/client/my/CancelPetSend.do",
												jsonDoc });// 取消赠送
					}
				}
			});

			holder.imgvGoodsDelect.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String massage = mContext.getResources().getString(
							R.string.is_delect_txt);
					// num 1 tells promptMassage that confirming should run delectGoods for this
					// flag and position.
					promptMassage(1, flag, position, massage);
				}
			});
		} else if (flag == 3) {
			// 加上#号
			holder.txtvGoodsName.setText(mContext.getResources().getString(
					R.string.number_sign)
					+ mlistData.get(position).get("goodsid"));
			// 默认图像
			holder.imgvGoodsHead.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.good_head_img));

			// Number rows use their own state codes: 0 normal, 1 trading, 2 donating, 3 in use, 4
			// cleared.
			if (state == 0) {
				holder.txtvGoodsState.setText(mContext.getResources()
						.getString(R.string.normal));
				holder.txtvGoodsState.setBackgroundResource(R.color.normal);

				holder.txtvGoodsWar.setText(mContext.getResources().getString(
						R.string.activate));
				holder.txtvGoodsWar.setBackgroundResource(R.color.activity);

				holder.txtvGoodsDonate.setBackgroundResource(R.color.donate);

				holder.txtvGoodsDeal.setText(mContext.getResources().getString(
						R.string.publish_deal));
				holder.txtvGoodsDeal
						.setBackgroundResource(R.color.find_detail_color);
			} else if (state == 1) {
				// Number state 1: only the deal button is active, labelled to cancel the trade.
				holder.txtvGoodsState.setText(mContext.getResources()
						.getString(R.string.dealing));
				holder.txtvGoodsState
						.setBackgroundResource(R.color.find_detail_color);

				holder.txtvGoodsWar.setText(mContext.getResources().getString(
						R.string.activate));
				holder.txtvGoodsWar.setEnabled(false);
				holder.txtvGoodsWar.setBackgroundResource(R.color.grey);

				holder.txtvGoodsDonate.setBackgroundResource(R.color.grey);
				holder.txtvGoodsDonate.setEnabled(false);

				holder.txtvGoodsDeal.setText(mContext.getResources().getString(
						R.string.deal_cancel));
				holder.txtvGoodsDeal
						.setBackgroundResource(R.color.find_detail_color);
			} else if (state == 2) {
				// Number state 2: only the deal button is active, labelled to cancel the donation.
				holder.txtvGoodsState.setText(mContext.getResources()
						.getString(R.string.donating));
				holder.txtvGoodsState.setBackgroundResource(R.color.donate);

				holder.txtvGoodsWar.setText(mContext.getResources().getString(
						R.string.activate));
				holder.txtvGoodsWar.setEnabled(false);
				holder.txtvGoodsWar.setBackgroundResource(R.color.grey);

				holder.txtvGoodsDonate.setBackgroundResource(R.color.grey);
				holder.txtvGoodsDonate.setEnabled(false);

				holder.txtvGoodsDeal.setText(mContext.getResources().getString(
						R.string.donate_cancel));
				holder.txtvGoodsDeal
						.setBackgroundResource(R.color.find_detail_color);
			} else if (state == 3) {
				// Number state 3: all three buttons are greyed and disabled.
				holder.txtvGoodsState.setText(mContext.getResources()
						.getString(R.string.useing));
				holder.txtvGoodsState.setBackgroundResource(R.color.activity);

				holder.txtvGoodsWar.setText(mContext.getResources().getString(
						R.string.activate));
				holder.txtvGoodsWar.setBackgroundResource(R.color.grey);
				holder.txtvGoodsWar.setEnabled(false);

				holder.txtvGoodsDonate.setBackgroundResource(R.color.grey);
				holder.txtvGoodsDonate.setEnabled(false);

				holder.txtvGoodsDeal.setText(mContext.getResources().getString(
						R.string.publish_deal));
				holder.txtvGoodsDeal.setBackgroundResource(R.color.grey);
				holder.txtvGoodsDeal.setEnabled(false);
			} else if (state == 4) {
				// Number state 4: the activate button keeps its activity colour but, like donate
				// and deal, is disabled at the end of this branch.
				holder.txtvGoodsState.setText(mContext.getResources()
						.getString(R.string.already_clean));
				holder.txtvGoodsState.setBackgroundResource(R.color.grey);

				holder.txtvGoodsWar.setText(mContext.getResources().getString(
						R.string.activate));
				holder.txtvGoodsWar.setBackgroundResource(R.color.activity);

				holder.txtvGoodsDonate.setBackgroundResource(R.color.grey);

				holder.txtvGoodsDeal.setText(mContext.getResources().getString(
						R.string.publish_deal));
				holder.txtvGoodsDeal.setBackgroundResource(R.color.grey);
				holder.txtvGoodsDeal.setEnabled(false);
				holder.txtvGoodsDonate.setEnabled(false);
				holder.txtvGoodsWar.setEnabled(false);
			}
			// State 0 opens ActivateNumActivity and passes "goodsid" under the extra "petNum"; any
			// other state does nothing here.
			holder.txtvGoodsWar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (state == 0) {
						Intent intent = new Intent();
						intent.setClass(mContext, ActivateNumActivity.class);
						// 将靓号传到激活界面
						intent.putExtra("petNum",
								mlistData.get(position).get("goodsid"));
						mContext.startActivity(intent);

					}
				}
			});

			holder.txtvGoodsDonate.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (state == 0) {
						donateGoods(flag, position);
					}
				}
			});

			holder.txtvGoodsDeal.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Publishing a number trade uses the same activity and extra as a pet.
					if (state == 0) {
						Intent intent = new Intent();
						intent.setClass(mContext, ReleaseDealActivity.class);
						// 将每个条目的对象转化为json对象传到下一个界面
						intent.putExtra("petData", XJson
								.mapToJsonObj(mlistData.get(position)));
						mContext.startActivity(intent);
					} else if (state == 1) {// 点击取消交易
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("sid", UserInfoModel.getB_sid());
						map.put("storageid", mlistData.get(position).get(
								"storageid"));
						// type 3 marks a number trade for CancelTradeItem.do.
						map.put("type", 3);
						String jsonDoc = XJson.mapToJsonObject(map);

						new XHttpClient(mContext, false, "")
								.mSetOnGetResultListener(
										new mGetResultListener() {

											@Override
											public void mOnResult(
													int errorCode,
													JSONObject jsonBody) {
												if (errorCode == 0) {
													// 点击取消交易后更改数据源
													mlistData.get(position)
															.put("goodsstate",
																	"0");
													notifyDataSetChanged();
												}
											}
										})
								.execute(
										new String[] {
												"/client/my/CancelTradeItem.do",
												jsonDoc });// 取消交易

					} else if (state == 2) {// 点击取消赠送

						// State 2 cancels a number donation through CancelNumberSend.do rather
						// than the pet path.
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("sid", UserInfoModel.getB_sid());
						map.put("storageid", mlistData.get(position).get(
								"storageid"));
						String jsonDoc = XJson.mapToJsonObject(map);

						new XHttpClient(mContext, false, "")
								.mSetOnGetResultListener(
										new mGetResultListener() {

											@Override
											public void mOnResult(
													int errorCode,
													JSONObject jsonBody) {
												if (errorCode == 0) {
													mlistData.get(position)
															.put("goodsstate",
																	"0");
													notifyDataSetChanged();
												}
											}
										})
								.execute(
										new String[] {
												"/client/my/CancelNumberSend.do",
												jsonDoc });// 取消赠送
					}
				}
			});

			holder.imgvGoodsDelect.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String massage = mContext.getResources().getString(
							R.string.is_delect_txt);
					// The same delete prompt as pet rows; delectGoods chooses its request fields
					// from flag.
					promptMassage(1, flag, position, massage);
				}
			});
		}

		// 通用
		holder.txtvGoodsId.setText(mContext.getResources().getString(
				R.string.goodsid)
				+ mlistData.get(position).get("goodsid"));
		// The purchase time shows only the first ten characters of "goodstime", so a value
		// starting with a yyyy-MM-dd date shows just that date. A value shorter than ten
		// characters makes substring throw StringIndexOutOfBoundsException.
		holder.txtvGoodsTime.setText(mContext.getResources().getString(
				R.string.buytime)
				+ mlistData.get(position).get("goodstime").substring(0, 10));
		return convertView;
	}

	/**
	 * Caches one row's views so that recycled rows are rebound without searching the layout again.
	 */
	private class ViewHolder {
		ImageView imgvGoodsHead, imgvGoodsDelect;
		TextView txtvGoodsName, txtvGoodsState, txtvGoodsId, txtvGoodsTime,
				txtvGoodsWar, txtvGoodsDonate, txtvGoodsDeal;
	}

	/**
	 * 点击赠送实现对话框的代码
	 * 
	 * @param position
	 */
	private void donateGoods(final int flag, final int position) {
		// 对话框宽度为屏幕宽度的十分之九
		final int DIALOG_WIDTH = DisplayUtils.getScreenWidth(mContext) * 9 / 10;
		// 加载自定义对话框的布局文件
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.found_deal_donate, null);
		// txtvTo and txtvContent are read when the user confirms; they supply the recipient and
		// the message.
		final TextView txtvTitle = (TextView) view
				.findViewById(R.id.donate_title_txt);
		final TextView txtvTo = (TextView) view
				.findViewById(R.id.donate_to_txt);
		final TextView txtvContent = (TextView) view
				.findViewById(R.id.donate_content_txt);
		TextView txtvPromptCancel = (TextView) view
				.findViewById(R.id.donate_cancel_txt);
		TextView txtvPromptSure = (TextView) view
				.findViewById(R.id.donate_sure_txt);
		// 设置默认显示
		txtvPromptCancel.setText(mContext.getResources().getString(
				R.string.dialog_cancel));
		// The button labels are set in code, not taken from the layout.
		txtvPromptSure.setText(mContext.getResources().getString(
				R.string.sure));
		// 对话框实例化
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		// The dialog uses the inflated donate layout as its content.
		dialog.setContentView(view);
		// Not cancelable, so the back key does not close it; only the cancel and sure buttons
		// dismiss it.
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		// Width is nine tenths of the screen, multiplied before dividing; a 1080-pixel screen
		// gives 1080 * 9 / 10 = 972.
		window.setLayout(DIALOG_WIDTH, LayoutParams.WRAP_CONTENT);
		// Listeners are attached after show; this works because clicks can only arrive later on
		// the same thread.
		dialog.show();
		/**
		 * 对话框按钮事件
		 */
		txtvPromptCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		txtvPromptSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The typed recipient and message are sent as "friendsid" and "message".
				String donateTo = txtvTo.getText().toString();
				String donateContent = txtvContent.getText().toString();
				donateBuy(flag, position, donateTo, donateContent);
				// The dialog closes as soon as the request starts, whatever the request's result.
				dialog.dismiss();
			}
		});
	}

	/**
	 * Posts the donation and, on success, removes the row. flag chooses the path and the id key: 1
	 * sends "petid" to PetSend.do, and 3 sends "numberid" to NumberIdSend.do.
	 */
	private void donateBuy(final int flag, final int position,
			final String donateto, final String donatecontent) {
		final String petSendUrl = "/client/my/PetSend.do";
		final String numberSendUrl = "/client/my/NumberIdSend.do";
		// If flag is neither 1 nor 3, str stays empty and no id key is added to the request.
		String str = "";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sid", UserInfoModel.getB_sid());
		map.put("storageid", mlistData.get(position).get("storageid"));
		if (flag == 1) {
			map.put("petid", mlistData.get(position).get("goodsid"));
			str = petSendUrl;
		} else if (flag == 3) {
			map.put("numberid", mlistData.get(position).get("goodsid"));
			str = numberSendUrl;
		}
		map.put("friendsid", donateto);
		map.put("message", donatecontent);
		String jsonDoc = XJson.mapToJsonObject(map);
		HYLog.i("hy", "storageid=" + map.get("storageid"));
		HYLog.i("hy", str);
		// This is the only request in the adapter built with true as the second argument; every
		// other one passes false.
		new XHttpClient(mContext, true, "").mSetOnGetResultListener(
				new mGetResultListener() {

					@Override
					public void mOnResult(int errorCode, JSONObject jsonBody) {
						// On success the row is removed and the list redrawn, then a notice is
						// shown. It is called with num 0, so confirming the notice only closes it.
						if (errorCode == 0) {
							String successMassage = mContext.getResources()
									.getString(R.string.dialog_donate_massage);
							// 确定成功后更改listView数据
							mlistData.remove(position);
							notifyDataSetChanged();
							// 点击 确定后提示赠送成功对话框
							promptMassage(0, flag, position, successMassage);
						}
					}
				}).execute(str, jsonDoc);
	}

	/**
	 * 提示信息数据更改对话框
	 * 
	 * @param massage
	 *            提示语
	 * @param position
	 *            点击条目位置
	 * @param num
	 *            根据判断模块内容数字,点击删除时候执行删除代码
	 * 
	 */
	protected void promptMassage(final int num, final int flag,
			final int position, String massage) {
		// myDialogTips is built with the cancel and sure labels and shows the given text.
		final myDialogTips dialog = new myDialogTips(mContext, mContext
				.getResources().getString(R.string.dialog_cancel), mContext
				.getResources().getString(R.string.dialog_sure));
		dialog.setContent(massage);
		dialog.myShow();
		dialog.myDialogTipsSetOnClickListener(new myDialogTipsOnClickListener() {

			@Override
			public void onClicked(int which) {
				dialog.myDismiss();
				// The dialog always closes. Only which == 1 combined with num 1 (the delete
				// prompt) goes on to delectGoods.
				if (which == 1 && num == 1) {
					delectGoods(flag, position);
				}
			}
		});
	}

	// 传参下载生成动态宠物图片
	private void downloadGif(int position) {
		// picpath, dynamicimage and headimage are stored in UserInfoModel before the worker thread
		// starts. The same fields are cleared when the pet is put to rest.
		String picPath = mlistData.get(position).get("picpath");
		String gifImage = mlistData.get(position).get("dynamicimage");
		// 保存头像数据
		String headImageName = mlistData.get(position).get("headimage");
		UserInfoModel.setShowImagePath(picPath);
		UserInfoModel.setShowGifImage(gifImage);
		UserInfoModel.setShowHeadImage(headImageName);
		// 子线程耗时操作下载宠物图片
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The download runs on a new thread, off the calling thread. The PIC_UPLOAD
				// broadcast is sent only after downloadShowPetImage returns.
				SysCtrlUtils.downloadShowPetImage(mContext);
				Intent intent = new Intent();
				intent.setAction("PIC_UPLOAD");
				mContext.sendBroadcast(intent);
			}
		}).start();

	}

	/**
	 * Pet rows send optype 2 with an empty "numberidint"; number rows send optype 1 with "goodsid"
	 * as "numberidint". Both send storageid and sid.
	 */
	private void delectGoods(final int flag, final int position) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (flag == 1) {
			map.put("optype", 2);
			map.put("numberidint", "");
		} else if (flag == 3) {
			map.put("optype", 1);
			map.put("numberidint", mlistData.get(position).get("goodsid"));
		}
		map.put("storageid", mlistData.get(position).get("storageid"));// 网络数据库数据
		map.put("sid", UserInfoModel.getB_sid());
		String jsonDoc = XJson.mapToJsonObject(map);
		HYLog.i("tagg", "storagedelect" + map.get("storageid"));
		new XHttpClient(mContext, false, "").mSetOnGetResultListener(
				new mGetResultListener() {

					@Override
					public void mOnResult(int errorCode, JSONObject jsonBody) {
						// Only on errorCode 0 is the row removed from the shared list and the list
						// redrawn; any other result leaves the list unchanged.
						if (errorCode == 0) {
							// 确定成功后更改listView数据
							mlistData.remove(position);
							notifyDataSetChanged();
						}
					}
				}).execute("/client/my/DeleteStorageGoods.do", jsonDoc);
	}
}

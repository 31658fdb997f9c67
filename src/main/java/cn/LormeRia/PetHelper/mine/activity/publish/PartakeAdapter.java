/*
 * Binds a list of activity records, one map per row, into list rows showing an image, title,
 * address, received count and browse count, each row with a toggleable edit panel holding delete
 * and share actions. Delete goes through a confirmation dialog in deleteActivity, which on confirm
 * calls delete to post the row's orderId to the server and drop the row from the list once the
 * server answers with code 0. Share opens a bottom dialog whose chosen index picks a ShareSDK
 * platform or the system chooser, sending a URL that carries the Base64 of the current pet id.
 * Tapping a row opens PeripheryDetailActivity with the row's ids and the list type. The
 * constructor keeps the caller's list object itself, so removals here change the caller's data
 * too.
 */
package cn.LormeRia.PetHelper.mine.activity.publish;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.periphery.activity.PeripheryDetailActivity;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.utils.XStorage;
import cn.LormeRia.PetHelper.view.BroswerShareView;
import cn.LormeRia.PetHelper.widget.myDialogTips;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 已经参与Adapter
 */
public class PartakeAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows and read strings, and as the owner for the dialogs, HTTP requests and
	 * started activities.
	 */
	private Context mContext;
	private int mClick = -1;

	/**
	 * Each map carries the keys "title", "address", "url", "receive", "browse", "orderId" and
	 * "prodId", as read by getView and delete.
	 */
	private List<Map<String, String>> mlistData;
	/**
	 * Passed unchanged to the detail screen as the "type" extra.
	 */
	private int type;

	public PartakeAdapter(Context c, List<Map<String, String>> listData,
			int index) {
		mContext = c;
		mlistData = listData;
		type = index;
	}

	public void setClick(int click) {
		mClick = click;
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
		// The row's position doubles as its id, so ids shift when a row is removed.
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup pl) {
		ViewHolder holder = null;
		// A new row is inflated and its child views are looked up once and cached in the tag; a
		// recycled row reuses the cached holder.
		if (v == null) {
			holder = new ViewHolder();
			v = LinearLayout.inflate(mContext, R.layout.mine_publish_partake_item,
					null);

			holder.partake__cion = (ImageView) v
					.findViewById(R.id.exercise_head_img);
			holder.partake_title = (TextView) v
					.findViewById(R.id.exercise_titel_txt);

			holder.partake_edit = (LinearLayout) v
					.findViewById(R.id.exercise_all_edit_layout);
			holder.partake_delect = (LinearLayout) v
					.findViewById(R.id.exercise_delect_layout);
			holder.partake_share = (LinearLayout) v
					.findViewById(R.id.partake_share_layout);
			holder.partake_address = (TextView) v
					.findViewById(R.id.partake_address);
			holder.mine_publish_receive = (TextView) v
					.findViewById(R.id.mine_publish_receive);
			holder.mine_publish_browse = (TextView) v
					.findViewById(R.id.mine_publish_browse);
			holder.partake_iv_edit = (LinearLayout) v
					.findViewById(R.id.partake_iv_edit);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// Delete and share are made visible on every bind, whatever state the recycled row was in
		// before.
		holder.partake_delect.setVisibility(View.VISIBLE);
		holder.partake_share.setVisibility(View.VISIBLE);

		// The stored "url" value is widened to a full image address by XStorage and shown with
		// rounded-image options.
		ImageLoader.getInstance().displayImage(
				XStorage.getWholeImageUrl(mlistData.get(position).get("url")),
				holder.partake__cion, XStorage.getRoundedImageOption());

		holder.partake_title.setText(mlistData.get(position).get("title"));
		holder.partake_address.setText(mlistData.get(position).get("address"));
		// The count is appended to a localized label, so a "receive" of "12" shows as the label
		// text followed by 12.
		holder.mine_publish_receive.setText(mContext.getResources().getString(
				R.string.periphery_received)
				+ mlistData.get(position).get("receive"));
		holder.mine_publish_browse.setText(mContext.getResources().getString(
				R.string.periphery_browse)
				+ mlistData.get(position).get("browse"));

		// The anonymous listeners need a final reference to this row's holder; position is final
		// for the same reason.
		final ViewHolder finalHolder = holder;
		// Each tap on the edit icon switches the edit panel between VISIBLE and GONE.
		holder.partake_iv_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (finalHolder.partake_edit.getVisibility() == View.VISIBLE) {
					finalHolder.partake_edit.setVisibility(View.GONE);
				} else {
					finalHolder.partake_edit.setVisibility(View.VISIBLE);
				}
			}
		});

		// deleteActivity only shows the dialog, so the notify here runs before the user answers;
		// the row is actually removed later, in delete's callback.
		holder.partake_delect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteActivity(position);
				notifyDataSetChanged();
			}
		});
		holder.partake_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShareBox();
			}
		});

		// A tap anywhere on the row opens the detail screen with that row's ids and this adapter's
		// type.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PeripheryDetailActivity.class);
				intent.putExtra("", mlistData.get(position).get("prodId"));
				intent.putExtra("orderId", mlistData.get(position).get("orderId"));
				intent.putExtra("type", type);
				mContext.startActivity(intent);
			}
		});
		return v;
	}

	/**
	 * 网络请求删除
	 */
	private void delete(final int position) {
		// Sends {"orderId": ...} for the row at position; on result code 0 that row is removed and
		// the list redrawn, and any other code leaves the list untouched. position is the one
		// captured when the row was bound.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", mlistData.get(position).get("orderId"));
		String param = XJson.mapToJsonObject(map);
		HYLog.i("tagg", "delect" + param.toString());
		new XHttpClient(mContext, false, "").mSetOnGetResultListener(
				new XHttpClient.mGetResultListener() {
					@Override
					public void mOnResult(int resultCode, JSONObject jsonb) {
						if (resultCode == 0) {
							HYLog.i("tagg", "delect+" + jsonb.toString());
							HYToast.show(mContext, "");
							mlistData.remove(position);
							notifyDataSetChanged();
						}
					}
				}).execute("/client/surrounding/delActivi.do", param);
	}

	/**
	 * 提示删除正在进行中的活动
	 */
	private void deleteActivity(final int position) {
		// Confirmation dialog: index 0 from the dialog runs delete, and any other index only
		// dismisses it.
		final myDialogTips dialog = new myDialogTips(mContext,
				mContext.getResources().getString(R.string.dialog_sure),
				mContext.getResources().getString(R.string.dialog_cancel));
		String content = "确认删除正在进行中的活动";
		dialog.setContent(content);
		dialog.myShow();

		dialog.myDialogTipsSetOnClickListener(new myDialogTips.myDialogTipsOnClickListener() {

			@Override
			public void onClicked(int index) {
				if (index == 0) {
					dialog.myDismiss();
					delete(position);
				} else {
					dialog.myDismiss();
				}
			}
		});

	}

	/**
	 * 分享
	 */
	public void showShareBox() {
		// Shows a full-width share dialog anchored to the bottom of the screen; the picked index
		// decides the target.
		BroswerShareView myShareBox = new BroswerShareView(mContext);
		final Dialog dialogMenu = new Dialog(mContext, R.style.dialog);
		dialogMenu.setContentView(myShareBox);
		dialogMenu.setCancelable(true);
		Window dialogWindow = dialogMenu.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT); // 设置宽高
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setAttributes(lp);
		dialogMenu.show();

		myShareBox.mSetOnShareListener(new BroswerShareView.mOnShareListener() {
			@Override
			public void onClick(int position) {
				// The dialog closes before sharing starts, whichever target was picked.
				dialogMenu.dismiss();
				String id, encode = "", url = "";
				if (UserInfoModel.getB_petId().equals("")) {
					id = "";
				} else {
					id = UserInfoModel.getB_petId();
				}
				// The pet id is Base64-encoded with NO_WRAP, so no line break ends up inside the
				// sh query parameter.
				String basekey = new String(Base64.encode(id.getBytes(),
						Base64.NO_WRAP));
				encode = basekey;
				url = "http://www.petshare.example/PhoneRegister.jsp?sh=" + encode;

				Platform plat = null;

				Platform.ShareParams sp = new Platform.ShareParams();

				// Index 0 is WeChat, 1 WeChat Moments, 2 QQ, 3 Sina Weibo, 4 Tencent Weibo, 5
				// QZone and 6 the system share chooser; QQ and QZone send the URL as a title link,
				// while the others send it as text.
				switch (position) {
				case 0:
					plat = ShareSDK.getPlatform(Wechat.NAME);
					sp.setShareType(Platform.SHARE_TEXT);
					sp.setText("" + (url));
					break;

				case 1:
					plat = ShareSDK.getPlatform(WechatMoments.NAME);
					sp.setShareType(Platform.SHARE_TEXT);
					sp.setText("" + (url));
					break;

				case 2:
					plat = ShareSDK.getPlatform(QQ.NAME);
					sp.setTitle("");
					sp.setText("");
					sp.setTitleUrl(url);
					break;

				case 3:
					plat = ShareSDK.getPlatform(SinaWeibo.NAME);
					sp.setText("" + (url));
					break;

				case 4:
					plat = ShareSDK.getPlatform(TencentWeibo.NAME);
					sp.setText("" + url);
					break;

				case 5:
					plat = ShareSDK.getPlatform(QZone.NAME);
					sp.setTitle("");
					sp.setTitleUrl(url);
					sp.setText("");
					break;

				case 6:
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, "");
					intent.putExtra(Intent.EXTRA_TEXT, url);
					// NEW_TASK lets the chooser start even when mContext is not an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(Intent.createChooser(intent, ""));
					break;

				}
				// Only the ShareSDK cases set plat, so index 6 and any unknown index share nothing
				// here.
				if (plat != null) {
					plat.share(sp);
					plat.setPlatformActionListener(sListener);
				}
			}
		});
	}

	/**
	 * All three callbacks are empty, so the outcome of a share is ignored.
	 */
	private PlatformActionListener sListener = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> result) {
		}

		@Override
		public void onCancel(Platform platform, int action) {
		}
	};

	/**
	 * Caches a row's child views so that getView does not repeat findViewById on recycled rows.
	 */
	private class ViewHolder {
		LinearLayout partake_iv_edit;
		ImageView partake__cion;
		TextView partake_title;
		TextView partake_address;
		LinearLayout partake_edit;
		LinearLayout partake_delect;
		LinearLayout partake_share;
		TextView mine_publish_receive;
		TextView mine_publish_browse;
		TextView partake_total_integral;
	}
}

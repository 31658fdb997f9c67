/*
 * Checks connectivity and shows the app's no-network and no-response dialogs. The check walks
 * every network the system reports and answers true on the first connected one. Each dialog method
 * builds a myDialogTips, shows it, and attaches a click handler that dismisses it and, depending
 * on the variant, opens the system settings screen or finishes the calling activity with the zoom
 * transition.
 */
package cn.LormeRia.PetHelper.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.widget.myDialogTips;

/**
 * 做网络相关的判断和提示
 *
 */
public class NetUtils {
	/**
	 * 判断网络是否可用
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvalible(Context context) {
		// A missing connectivity service, a null network list or no network in the CONNECTED state
		// all give false.
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else { // get all network info
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	
	/**
	 * The context must be an Activity, since the click handler casts it to start the settings
	 * screen.
	 */
	public static void showNetSetDialog(final Context context) {
		final myDialogTips dialog = new myDialogTips(context, context.getResources().getString(R.string.dialog_set), context.getResources().getString(R.string.dialog_cancel));
		dialog.setContent(context.getResources().getString(R.string.dialog_no_net_service));
		dialog.myShow();
		dialog.myDialogTipsSetOnClickListener(new myDialogTips.myDialogTipsOnClickListener() {
			@Override
			public void onClicked(int which) {
				// A which of 0 dismisses and opens the general system settings; any other value
				// only dismisses.
				if (which == 0) {
					dialog.myDismiss();
					((Activity) context).startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					dialog.myDismiss();
				}
			}
		});
	}
	
	
	/**
	 * Like showNetSetDialog, but any choice other than 0 also finishes the activity, which here
	 * again must be the passed context.
	 */
	public static void showNetSetDialogWithQuit(final Context context) {
		final myDialogTips dialog = new myDialogTips(context, context.getResources().getString(R.string.dialog_set), context.getResources().getString(R.string.dialog_cancel));
		dialog.setContent(context.getResources().getString(R.string.dialog_no_net_service));
		dialog.myShow();
		dialog.myDialogTipsSetOnClickListener(new myDialogTips.myDialogTipsOnClickListener() {
			@Override
			public void onClicked(int which) {
				if (which == 0) {
					dialog.myDismiss();
					((Activity) context).startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					dialog.myDismiss();
					((Activity) context).finish();
					((Activity) context).overridePendingTransition(R.anim.zoom_outer_in, R.anim.zoom_inner_out);
					
				}
			}
		});
	}
	
	
	/**
	 * Single-button variant: every click just dismisses, so the context need not be an Activity.
	 */
	public static void showNetSetDialogNoResponse(Context context) {
		final myDialogTips dialog = new myDialogTips(context,context.getResources().getString(R.string.dialog_sure));
		dialog.setContent(context.getResources().getString(R.string.dialog_no_response));
		dialog.myShow();
		dialog.myDialogTipsSetOnClickListener(new myDialogTips.myDialogTipsOnClickListener() {
			@Override
			public void onClicked(int which) {
				dialog.myDismiss();
			}
		});
	}
	
	/**
	 * Every click dismisses and finishes the calling activity with the zoom_outer_in and
	 * zoom_inner_out transition, so the context must be an Activity.
	 */
	public static void showNetSetDialogNoResponseWithQuit(final Context context) {
		final myDialogTips dialog = new myDialogTips(context,context.getResources().getString(R.string.dialog_sure));
		dialog.setContent(context.getResources().getString(R.string.dialog_no_response));
		dialog.myShow();
		dialog.myDialogTipsSetOnClickListener(new myDialogTips.myDialogTipsOnClickListener() {
			@Override
			public void onClicked(int which) {
				dialog.myDismiss();
				((Activity) context).finish();
				((Activity) context).overridePendingTransition(R.anim.zoom_outer_in, R.anim.zoom_inner_out);
			}
		});
	}
}

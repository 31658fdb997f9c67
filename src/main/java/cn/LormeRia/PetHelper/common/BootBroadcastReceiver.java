/*
 * On receiving a broadcast, asks the application object to start the desktop pet service, which
 * happens only if the saved setting enables it.
 */
package cn.LormeRia.PetHelper.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive (Context context, Intent intent) {
		BaseApplication baseApplication = (BaseApplication) context.getApplicationContext();
		//桌面宠物
		baseApplication.startDeskTopPet();
	}
}

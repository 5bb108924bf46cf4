/*
 * Handles two broadcasts. When connectivity changes to connected, the app's package has a running
 * task, unsynced offline data exists and a user is logged in, it asks through UserSureDialog
 * whether to sync. On the app-update action it starts AppUpdateAndInstallThread with the "url"
 * extra. Both threads report back through the shared handler, which refreshes data after a sync
 * and opens the package installer for a downloaded APK. The handler and the dialog use the context
 * stored by the latest onReceive.
 */
package com.galdarix.clothes.broadcast;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galdarix.clothes.dialog.UserSureDialog;
import com.galdarix.clothes.thread.AppUpdateAndInstallThread;
import com.galdarix.clothes.thread.SyncUserDataThread;
import com.galdarix.clothes.utl.PublicUtils;
import com.galdarix.clothes.utl.SharedPreferencesUtil;
import com.galdarix.clothes.utl.Util;

import java.io.File;
import java.util.List;

public class NetStateReceiver extends BroadcastReceiver {
	/**
	 * Kept from the latest onReceive so that the handler and the dialog listener can use it after
	 * the threads finish.
	 */
	private Context context;
	private UserSureDialog rSureDialog;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context=context;
		
		if (null != intent) {
			// Actions are matched by their suffix with endsWith, not by exact equality.
			if(intent.getAction().endsWith("android.net.conn.CONNECTIVITY_CHANGE")){				
				Bundle bundle=intent.getExtras();   
				NetworkInfo tmpInfo = (NetworkInfo) bundle.get("networkInfo");
				// 判断当前是否断网  
				if (tmpInfo.isConnected()) {  
		            // 当前有网络连接                 
					boolean isAppRunning = false;
					ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
					// Looks at up to 100 running tasks. The app counts as running only when a
					// task's top activity and base activity both belong to its package.
					List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100); 
					for(ActivityManager.RunningTaskInfo info:list){
						if(info.topActivity.getPackageName().equals("com.galdarix.clothes") && info.baseActivity.getPackageName().equals("com.galdarix.clothes")){
							isAppRunning=true;
							break;
						}
					}					
					if(isAppRunning && Util.hasNoSyncData(context)){//有未同步的离线数据						
						SharedPreferencesUtil sp=new SharedPreferencesUtil(context);
						//查询当前用户状态
						String currUser = sp.getValue(sp.USER);
						// An empty id and "-1" both mean no usable logged-in user, so the prompt
						// is skipped.
						if(!(currUser.equals("") || currUser.equals("-1")))
						showSyncSureDialog();
					}
				}  
			}else if(intent.getAction().endsWith("com.galdarix.clothes.app.update")){
				String url="";
				url = intent.getStringExtra("url");
				// The thread receives the handler and reports the finished download through it as
				// DOWNLOAD_SU.
				AppUpdateAndInstallThread thread = new AppUpdateAndInstallThread(url, handler);
				thread.start();
			}
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the receiver.
	 * Overriding dispatchMessage routes every message through this switch, and message types not
	 * listed are ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			// After the offline data sync finishes, property data is reloaded and the push setup
			// is run again with the API key.
			case SyncUserDataThread.SYNC_OVER:
				PublicUtils.getPropertyAll(context);
				PublicUtils.initWithApiKey(context);
				break;
			case AppUpdateAndInstallThread.DOWNLOAD_SU:
				// msg.obj为下载好的apk路径，调起安装
				String path = (String) msg.obj;
				File file = new File(path);
				Intent i = new Intent();
				// NEW_TASK is needed because the context given to a receiver is not an Activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setAction(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
				context.startActivity(i);
				break;
			}
		};
	};
	
	private void showSyncSureDialog(){
		rSureDialog=new UserSureDialog(context);
		rSureDialog.showMessage("检测到有未同步的离线数据，是否同步", "同步");
		// The sync thread is started from the cancel listener, so it runs when the dialog is
		// cancelled and reports SYNC_OVER to the handler.
		rSureDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				SyncUserDataThread thread = new SyncUserDataThread(context,handler);
				thread.start();
			}
		});
	}

}

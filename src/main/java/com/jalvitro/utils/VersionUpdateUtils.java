/*
 * Shows the update dialog for a CheckClientVersionBean, unless ShareDialogHelper reports a dialog
 * already showing, in which case it returns null.
 */
package com.jalvitro.utils;

import android.app.Activity;
import android.app.Dialog;

import com.jalvitro.R;
import com.jalvitro.bean.CheckClientVersionBean;
import com.jalvitro.util.ShareDialogHelper;
import com.jalvitro.widget.ApkDownloadTask;
import com.jalvitro.widget.UpdateDialog;
import com.jalvitro.widget.UrlOpener;

public class VersionUpdateUtils {
	
	public static Dialog showUpdateDialog(final CheckClientVersionBean bean,final Activity activity) {
		UpdateDialog.ConfirmCallback confirm = new UpdateDialog.ConfirmCallback(){
			@Override
			public void confirm() {
				boolean isSdCardMounted = new AndroidUtils().isSdCardMounted();
				// With external storage mounted, ApkDownloadTask downloads from bean.url;
				// otherwise the URL is opened through UrlOpener.
				if(isSdCardMounted) {
					new ApkDownloadTask(activity, activity.getString(R.string.update), bean.url).execute();
				}else {
					UrlOpener.openUrl(activity, bean.url); 
				}	
			}
			
			@Override
			public void cancel() {

			}
		};
		
		if(!ShareDialogHelper.getInstance().isDialogShowing()) {
			Dialog dialog = new UpdateDialog(activity, bean.versionexplain, activity.getString(R.string.check_client_version_update_now), activity.getString(R.string.check_client_version_update_later), bean.forcedType, confirm);
			// Neither touching outside the dialog nor pressing back closes it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.show();
			return dialog;
		}	
		return null;
	}
}

/*
 * Invite option for Facebook Messenger. It counts as installed only when both a resolve info and a
 * PackageManager are passed, and then takes its icon from the resolved activity; otherwise it uses
 * the bundled icon. share returns false without launching anything when the app is not installed,
 * and otherwise sends the message with the account uid to that activity.
 */
package me.freecall.callindia.invite;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import net.whatscall.freecall.R;
import app.account.AccountManager;

public class FacebookMessagerShare extends AppShareItem {
	public FacebookMessagerShare(Context context, ResolveInfo resolveInfo, PackageManager manager)
	{
		if (resolveInfo == null || manager == null) {
			mIcon = context.getResources().getDrawable(R.drawable.facebook_messenger_icon);
		}else{
			mResolverInfo = resolveInfo;
			mIcon = mResolverInfo.loadIcon(manager);
			mIsInstalled = true;
		}
		
		mTitle = context.getString(R.string.invite_by_facebookmessenger);
	}

	@Override
	public boolean share(Context context) {
		if (mIsInstalled == false || mResolverInfo == null)
			return false;
		
		String shareMsg = String.format(context.getString(R.string.share_message_fb_messenger), AccountManager.getInstance().getUid());
		sendShareText(context, "share", shareMsg, mResolverInfo);
		return true;
	}

	@Override
	public String getAppName() {
		return "Facebook Messenger";
	}
}

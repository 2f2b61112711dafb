/*
 * Invite option for Twitter. It is installed, and uses the resolved activity's icon, only when a
 * resolve info and a PackageManager are both given; otherwise it uses the bundled icon. share
 * sends the Twitter message with the account uid to that activity and returns true, or returns
 * false when the app is not installed.
 */
package me.freecall.callindia.invite;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import net.whatscall.freecall.R;
import app.account.AccountManager;

public class TwitterShare extends AppShareItem {
	public TwitterShare(Context context, ResolveInfo resolveInfo, PackageManager manager)
	{
		if (resolveInfo == null || manager == null) {
			mIcon = context.getResources().getDrawable(R.drawable.twitter_icon);	
		}else{
			mResolverInfo = resolveInfo;
			mIcon = mResolverInfo.loadIcon(manager);
			mIsInstalled = true;
		}
		
		mTitle = context.getString(R.string.invite_by_twitter);
	}

	@Override
	public boolean share(Context context) {
		if(mIsInstalled && mResolverInfo != null)
		{
			String shareAppMsg = String.format(context.getString(R.string.share_message_twitter), AccountManager.getInstance().getUid());
			sendShareText(context, "share", shareAppMsg, mResolverInfo);	
			return true;	
		}
		return false;
	}

	@Override
	public String getAppName() {
		return "Twitter";
	}
}

/*
 * Invite option for WhatsApp. The constructor marks it installed and loads the activity icon only
 * when both a resolve info and a PackageManager are given; otherwise it shows the bundled icon.
 * share sends the WhatsApp message with the account uid straight to the resolved activity and
 * returns false if there is none.
 */
package me.freecall.callindia.invite;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import net.whatscall.freecall.R;
import app.account.AccountManager;

public class WhatsAppShare extends AppShareItem {
	public WhatsAppShare(Context context, ResolveInfo resolveInfo, PackageManager manager)
	{
		if (resolveInfo == null || manager == null) {
			mIcon = context.getResources().getDrawable(R.drawable.whatsapp_icon);
		}else{
			mResolverInfo = resolveInfo;
			mIcon = mResolverInfo.loadIcon(manager);
			mIsInstalled = true;
		}
		
		mTitle = context.getString(R.string.invite_by_whatsapp);
	}
	
	/**
	 * The three getter overrides return the same fields the base class does, so they change no
	 * behavior.
	 */
	@Override
	public Drawable getAppIcon() {
		return mIcon;
	}

	@Override
	public String getAppTitle() {
		return mTitle;
	}

	@Override
	public boolean isAppInstalled() {
		return mIsInstalled;
	}

	@Override
	public boolean share(Context context) {
		if(mIsInstalled && mResolverInfo != null)
		{
			String shareMsg = String.format(context.getString(R.string.share_message_whatsapp), AccountManager.getInstance().getUid());
			sendShareText(context, "share", shareMsg, mResolverInfo);
			return true;
		}
		return false;
	}

	@Override
	public String getAppName() {
		return "WhatsApp";
	}
}

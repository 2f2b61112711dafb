/*
 * Base for one entry in the invite share list. Subclasses set the icon, title, resolve info and
 * installed flag in their constructors, and share uses sendShareText to launch the chosen app.
 */
package me.freecall.callindia.invite;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

public abstract class AppShareItem {
	protected Drawable mIcon;
	protected ResolveInfo mResolverInfo;
	protected boolean mIsInstalled = false;
	protected String mTitle;
	
	public Drawable getAppIcon()
	{
		return mIcon;
	}
	
	public String getAppTitle()
	{
		return mTitle;
	}
	public boolean isAppInstalled()
	{
		return mIsInstalled;
	}
	public abstract boolean share(Context context);
	public abstract String getAppName();
	
	/**
	 * With a resolve info, the intent names that exact activity. With null, the intent stays
	 * implicit and the system picks a handler.
	 */
	protected void sendShareText(Context context, String subject, String content, ResolveInfo resolve)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, content);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		if(resolve != null)
		{
			intent.setComponent(new ComponentName(resolve.activityInfo.applicationInfo.packageName, resolve.activityInfo.name));
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		context.startActivity(intent);
	}
}

/*
 * Builds the ordered list of invite options. load asks the PackageManager which activities accept
 * plain-text ACTION_SEND and wraps the WhatsApp and Messenger ones it recognizes. It adds
 * uninstalled placeholders for either app not found and ends with the copy-link entry.
 * getShareAppList returns the live list, which stays empty until load runs.
 */
package me.freecall.callindia.invite;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class AppShareLoader {
	
	protected List<AppShareItem> mShareAppList;
	
	/**
	 * These are activity class names matched against getAppIdByResolveInfo, not package names.
	 */
	protected static final String WHATSAPP_APP_ID = "com.whatsapp.ContactPicker";
	protected static final String FACEBOOK_MESSENGER_APP_ID = "com.facebook.messenger.intents.ShareIntentHandler";
	
	public AppShareLoader()
	{
		mShareAppList = new ArrayList<AppShareItem>();
	}
	
	/**
	 * Nothing clears the list first, so a second load appends a second full set of entries.
	 */
	public void load(Context context)
	{
		boolean isFbMessengerFound = false;
		boolean isWhatsAppFound = false;
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, "share");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "share");
		
		PackageManager manager = context.getPackageManager();
		List<ResolveInfo> resInfoList = null;

		// If the query throws, the list stays null and both apps fall back to placeholders.
		try
		{
			resInfoList = manager.queryIntentActivities(sendIntent, 0);
		}
		catch(RuntimeException ex)
		{
			
		}
		
		if (resInfoList != null) {
			for(ResolveInfo resolveInfo : resInfoList)   
			{   
				String packageName = getAppIdByResolveInfo(resolveInfo);
				if(packageName != null && packageName.length() > 0)
				{
					if (WHATSAPP_APP_ID.equals(packageName))
					{
						WhatsAppShare share = new WhatsAppShare(context, resolveInfo, manager);	
						mShareAppList.add(share);
						isWhatsAppFound = true;
					}
					else if (FACEBOOK_MESSENGER_APP_ID.equals(packageName))
					{
						FacebookMessagerShare messengerShare = new FacebookMessagerShare(context, resolveInfo, manager);
						mShareAppList.add(messengerShare);	
						isFbMessengerFound = true;
					}
						
				}
			}
		}
		// apps that are not installed are still listed, without a resolve info
		if (!isWhatsAppFound) {
			WhatsAppShare share = new WhatsAppShare(context, null, null);	
			mShareAppList.add(share);
		}
		if (!isFbMessengerFound) {
			FacebookMessagerShare messengerShare = new FacebookMessagerShare(context, null, null);
			mShareAppList.add(messengerShare);	
		}
		CopyLinkShare copyLinkShare = new CopyLinkShare(context);
		mShareAppList.add(copyLinkShare);
	}
	
	public List<AppShareItem> getShareAppList()
	{
		return mShareAppList;
	}
	
	/**
	 * Prefers targetActivity, which is set when the resolved activity is an alias, and falls back
	 * to the activity's own name.
	 */
	protected String getAppIdByResolveInfo(ResolveInfo resolveInfo)
	{
		String targetApp = resolveInfo.activityInfo.targetActivity;
		if(targetApp == null)
			targetApp = resolveInfo.activityInfo.name;
		return targetApp;
	}
}

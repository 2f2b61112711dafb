/*
 * Invite option that needs no other app, so it is always marked installed. share formats the
 * copy-link message with the current account uid, puts it on the clipboard as plain text, shows a
 * long toast and always returns true. getAppName is empty.
 */
package me.freecall.callindia.invite;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import net.whatscall.freecall.R;
import app.account.AccountManager;

public class CopyLinkShare extends AppShareItem {

	public CopyLinkShare(Context context)
	{	
		mIsInstalled = true;
		mTitle = context.getString(R.string.invite_by_copylink);
		mIcon = context.getResources().getDrawable(R.drawable.copy_link);
	}
	@Override
	public boolean share(Context context) {
		String shareMsg = String.format(context.getString(R.string.share_message_copylink), AccountManager.getInstance().getUid());
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("text", shareMsg);
		clipboard.setPrimaryClip(clip);
		Toast.makeText(context, context.getText(R.string.copied), Toast.LENGTH_LONG).show();
		return true;
	}

	@Override
	public String getAppName() {
		return "";
	}

}

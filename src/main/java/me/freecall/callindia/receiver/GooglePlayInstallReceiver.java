/*
 * Broadcast receiver that pulls an invite source and a numeric uid out of the install referrer
 * string. It stores the source through CallSettings and the uid through CallTipPreferences, and
 * each value is saved only if it passes its own check.
 */
package me.freecall.callindia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.account.CallSettings;
import app.account.CallTipPreferences;

import app.device.DebugLog;

/**
 * referrer格式:
 *  参数间采用&分割(key=value)，或者来源与uid之间采用_分割
 * */
public class GooglePlayInstallReceiver extends BroadcastReceiver {
	public synchronized static void reportInstallReferrer() {
	}

    /**
     * Accepts only strings of 6 to 11 ASCII digits: "123456" passes, while "12345" and "12a456"
     * fail.
     */
    public boolean isNumericCode(String uid){
        if(uid == null || uid.length() == 0 || uid.length() <= 5 || uid.length() >= 12){
            return false;
        }

        char[] cs = uid.toCharArray();

        for(int i = 0; i < cs.length; ++i){
            char c = cs[i];
            if(c < '0' || c > '9'){
                return false;
            }
        }

        return true;
    }


	@Override
	public void onReceive(Context context, Intent intent) {
		String refer = intent.getStringExtra("referrer");
		DebugLog.writeLog("gpreceive ref:" + refer + " cb:false");

        // 格式1的判断：包含&或=
        // 格式2的判断：包含_
        String uid = null;
        String source_key = null;
        if(refer != null && refer.length() > 0){
            // For example "utm_source=ads&uid=1234567" gives source "ads" and uid "1234567"; a
            // repeated key keeps its last value, and a pair with no key such as "=x" is skipped
            // because equalPos must be above 0.
            if(refer.indexOf("&") >= 0 || refer.indexOf("=") >= 0){
                // 格式1
                String groups[] = refer.split("&");

                if(groups != null){
                    // 遍历每一组，提取有用的参数
                    for(int i = 0; i < groups.length; ++i){
                        String arguments = groups[i];
                        if(arguments.length() > 0){
                            int equalPos = arguments.indexOf("=");

                            if(equalPos > 0 && equalPos <= arguments.length()){
                                String argumentKey = arguments.substring(0, equalPos);
                                if(argumentKey.equals("utm_source")){
                                    source_key = arguments.substring(equalPos + 1);
                                } else if(argumentKey.equals("uid")){
                                    uid = arguments.substring(equalPos + 1);
                                }
                            }
                        }
                    }
                }
            } else {
                // 格式2，没有_时整个referrer作为uid
                uid = refer;
                // "src_1234567" splits into source "src" and uid "1234567"; a leading '_' (index
                // 0) leaves the whole string as the uid.
                int split = refer.indexOf("_");
                if(split > 0){
                    source_key = refer.substring(0, split);
                    uid = refer.substring(split + 1);
                }
            }
        }

        // 提取邀请来源
        if(source_key != null){
            // Empty values and the literal placeholder "(not%20set)" are not stored.
            if(source_key.length() > 0 && !source_key.equals("(not%20set)")){
                CallSettings.getInstance().setInviteSource(source_key).commit();
            }
        }

        // 检测Uid并保存邀请参数
        if(uid != null && isNumericCode(uid)){
            if(uid != null && uid.length() > 0){
                CallTipPreferences.obtain(context).setInviteUid(uid);
                reportInstallReferrer();
            }
        }
	}

}

/*
 * Sets the launcher icon badge from push broadcasts. It reads the extras JSON for a "dwBadgeCount"
 * field, parses it as an integer and hands the number to ShortcutBadger.
 */
package cn.com.solvovex.bacchus.utils;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import cn.com.solvovex.bacchus.BaseApplication;
import cn.com.solvovex.bacchus.R;
import cn.jpush.android.api.JPushInterface;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

/**
 * 极光推送的 Receiver
 */
public class JPushReceiver extends BroadcastReceiver {
    public String TAG = "JPushReceiver";
    public static final String DW_BADGE_COUNT = "dwBadgeCount";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);//标题
        String content = bundle.getString(JPushInterface.EXTRA_ALERT);//内容
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);//附加字段
        String badgeCount = null;
        // Absent extras, bad JSON or a missing key leave badgeCount null, which makes
        // Integer.valueOf throw below. That exception is caught, count stays -1 and the badge is
        // left unchanged.
        if (extras != null) {
            try {
                JSONObject json = new JSONObject(extras);
                badgeCount = json.getString(DW_BADGE_COUNT);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        int count = -1;
        try {
            count = Integer.valueOf(badgeCount);
        } catch (Exception e){
            e.printStackTrace();
        }
        Log.e("DwBadge", "" + count);
        // Zero passes this check and is applied like any other non-negative count.
        if (count >= 0) {
            // On Xiaomi devices the count is attached to a notification built from the pushed
            // title and content, using the application context, instead of being set directly.
            if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                Notification.Builder builder = new Notification.Builder(BaseApplication.getInstance())
                        .setContentTitle(title)
                        .setContentText(content)
                        .setSmallIcon(R.mipmap.ic_launcher);
                Notification notification = builder.build();
                ShortcutBadger.applyNotification(context, notification, count);
            } else {
                ShortcutBadger.applyCount(context, count);
            }
        }
    }

}

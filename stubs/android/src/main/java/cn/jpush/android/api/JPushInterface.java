// Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface), which no registry serves.
// There is no push server here: the alias is kept on the device (SharedPreferences "jpush", key "alias"),
// where the real SDK would register it with the server, and the callback is answered from that store.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /** Extras keys of the broadcasts the SDK sends to the app's receiver. */
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    /**
     * Sets the device's alias; an empty alias removes it.
     */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        boolean saved = context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit()
                .putString("alias", alias == null ? "" : alias).commit();
        if (callback != null) {
            callback.gotResult(saved ? 0 : 6001, alias, null);
        }
    }
}

/*
 * Lets the web layer close the screen that hosts it and set the count shown on the launcher icon
 * badge.
 */
package cn.com.solvovex.bacchus.modules.js2androidcontroller;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.modules.annotation.ComponentController;
import cn.com.solvovex.bacchus.modules.newpage.NewPageActivity;
import cn.com.solvovex.bacchus.modules.newweb.view.NewwebActivity;
import cn.com.solvovex.bacchus.modules.webpay.WebPayActivity;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

@ComponentController("UiController")
public class UiController {
    JSONObject jsonObject = new JSONObject();
    private String TAG = "UiController";

    public void closeCurrentWebview(JSONObject para,BaseActivity context)throws JSONException{
        // Each known web-hosting activity is closed through its own shutDownByWeb, with
        // NewwebActivity getting an empty string argument; any other BaseActivity is finished
        // directly.
        if (context instanceof NewwebActivity) {
             ((NewwebActivity) context).shutDownByWeb("");
        }else  if (context instanceof WebPayActivity) {
            ((WebPayActivity) context).shutDownByWeb();
        }else  if (context instanceof NewPageActivity) {
            ((NewPageActivity) context).shutDownByWeb();
        }else{
            context.finish();
        }
    }

    public void webLoadFinish(JSONObject para,BaseActivity context)throws JSONException{
    }

    public void showShortcutBadge(JSONObject para,BaseActivity context) throws  Exception{
        String badgeCount=para.getString("badgeCount");
        // badgeCount arrives as a string, so "3" sets the badge to 3; a non-numeric value throws
        // NumberFormatException, which propagates because the method declares Exception.
        int count = Integer.valueOf(badgeCount);
        ShortcutBadger.applyCount(context,count);
    }
}

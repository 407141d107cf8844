/*
 * Opens the system dialer or the messaging app with a phone number taken from the request, without
 * placing a call or sending a message itself.
 */
package cn.com.solvovex.bacchus.modules.js2androidcontroller;

import android.content.Intent;
import android.net.Uri;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.BaseApplication;
import cn.com.solvovex.bacchus.modules.annotation.ComponentController;

import org.json.JSONException;
import org.json.JSONObject;

@ComponentController("TelSmsController")
public class TelSmsController {

    /**
     * 跳转电话
     * @throws JSONException
     */
    public JSONObject opentel(JSONObject para, BaseActivity context) throws JSONException {

        JSONObject jsonObject = new JSONObject();
        String phonenumber = para.optString("phonenumber");

        // fromParts encodes the number as the scheme-specific part, so characters such as # are
        // escaped; a missing phonenumber gives an empty number.
        Uri smsToUri = Uri.fromParts("tel", phonenumber, null);
        Intent intent = new Intent(Intent.ACTION_DIAL, smsToUri);

        // The intent is started from the application context, which requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        BaseApplication.getInstance().startActivity(intent);

        return jsonObject;

    }

    public JSONObject opensms(JSONObject para, BaseActivity context) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        String phonenumber = para.optString("phonenumber");

        // The smsto scheme with ACTION_VIEW opens a compose screen addressed to the number;
        // opensms needs the same new-task flag as opentel.
        Uri smsToUri = Uri.fromParts("smsto", phonenumber, null);
        Intent intentMMS = new Intent(Intent.ACTION_VIEW, smsToUri);


        intentMMS.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        BaseApplication.getInstance().startActivity(intentMMS);

        return jsonObject;
    }

}

/*
 * Shows an update dialog on the main screen, forced or optional, when the web layer supplies an
 * update URL.
 */
package cn.com.solvovex.bacchus.modules.js2androidcontroller;

import android.text.TextUtils;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.modules.annotation.ComponentController;
import cn.com.solvovex.bacchus.modules.main.view.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

@ComponentController("VersionController")
public class VersionController {

    JSONObject jsonObject = new JSONObject();
    private String TAG = "UpdateController";

    public void showUpdate(JSONObject para, BaseActivity context) throws  JSONException{

        String url = para.getString("url");
        String updateTip = para.getString("updateTip");
        // Only the exact string true selects the forced dialog; any other value, such as TRUE or
        // 1, gives the normal one. All three keys are required by getString.
        boolean force = "true".equals(para.getString("isForceUpdate"));
        // An empty url, or a hosting activity other than MainActivity, shows nothing.
        if(!TextUtils.isEmpty(url)){
            if(context instanceof MainActivity){
                if(force){
                    ((MainActivity)context).showForceUpdateDialog(url,updateTip);
                }else{
                    ((MainActivity)context).showUpdataDialog(url,updateTip);
                }
            }

        }
    }


}

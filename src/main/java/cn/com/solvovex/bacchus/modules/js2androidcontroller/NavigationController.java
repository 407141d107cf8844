/*
 * Opens pages and other apps on behalf of JavaScript. openWebviewWithTopTitle packs six required
 * string parameters into an "openBankWeb" NewPageParamModel. It then starts NewPageActivity for a
 * result with REQUEST_OPEN_NEW_PAGE, so the outcome returns to the calling activity's
 * onActivityResult. openOrDownloadDwApp tries to open the scheme URL and falls back to the
 * download URL when that fails.
 */
package cn.com.solvovex.bacchus.modules.js2androidcontroller;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.modules.annotation.ComponentController;
import cn.com.solvovex.bacchus.modules.newpage.NewPageActivity;
import cn.com.solvovex.bacchus.modules.test.NewPageParamModel;

import org.json.JSONException;
import org.json.JSONObject;

@ComponentController(value = "NavigationController")
public class NavigationController {

    private String TAG = "NavigationController";

    JSONObject jsonObject = new JSONObject();

    /**
     * Request code that lets the calling activity tell this page's result apart from others in
     * onActivityResult.
     */
    public static final int REQUEST_OPEN_NEW_PAGE = 101;

    public NavigationController() {
    }

    /**
     * 打开新页面
     *
     * @param para
     * @throws JSONException
     */
    public void openWebviewWithTopTitle(JSONObject para, BaseActivity context) throws JSONException {
        //得到js方法传回的参数。
        String title = para.getString("title");
        // Each getString throws JSONException on a missing key, so all six keys must be present or
        // no page opens.
        String url = para.getString("url");
        String callback = para.getString("callback");
        String bgcolor = para.getString("bgcolor");
        String fontColor = para.getString("fontcolor");
        String returnicon = para.getString("returnicon");

        //传给新页面的参数
        NewPageParamModel params = new NewPageParamModel("openBankWeb",
            title,
            url,
            callback,
            bgcolor,
            fontColor,
            returnicon
        );

        Intent intent = new Intent(context, NewPageActivity.class);
        // This putExtra call compiles only because NewPageParamModel is Serializable or
        // Parcelable.
        intent.putExtra("params", params);
        context.startActivityForResult(intent, REQUEST_OPEN_NEW_PAGE);

    }


    /**
     * 打开应用，如果没有安装就去下载安装。
     * @param para
     * @param context
     */
    public void openOrDownloadDwApp(JSONObject para, BaseActivity context) throws JSONException {
        String schemeUrl = para.getString("scheme");
        String downloadUrl = para.getString("downloadurl");
        // startActivity throws ActivityNotFoundException when nothing handles the scheme. The
        // catch treats any exception as "not installed".
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schemeUrl));
        try
        {
            context.startActivity(intent);
        } catch (Exception e)
        {
            // If the download URL cannot be opened either, the second failure is only printed.
            Toast.makeText(context, "您未安装该应用，请安装", Toast.LENGTH_SHORT).show();
            Intent installIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
            try
            {
                context.startActivity(installIntent);
            } catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }
    }


}

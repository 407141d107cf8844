/*
 * Handles status-bar and launch-image requests from the web layer. setStatusBar parses a CSS-style
 * color string and converts its red, green and blue parts with RGBUtil.castHex. It then posts the
 * result, with alpha and text color, as a StatusBarModel on the default EventBus. setStartUpImage
 * has Glide download the image into its disk cache ahead of time and saves the URL and the start
 * and end times in shared preferences. Both return a new empty JSONObject.
 */
package cn.com.solvovex.bacchus.modules.js2androidcontroller;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.ResponeEvent;
import cn.com.solvovex.bacchus.modules.annotation.ComponentController;
import cn.com.solvovex.bacchus.modules.main.view.activity.MainActivity;
import cn.com.solvovex.bacchus.modules.test.StatusBarModel;
import cn.com.solvovex.bacchus.utils.LogUtils;
import cn.com.solvovex.bacchus.utils.RGBUtil;
import cn.com.solvovex.bacchus.utils.sp_manager.SharePreferncesManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@ComponentController("StatusBarController")
public class StatusBarController {

    private String TAG = "StatusBarController";

    /**
     * 更改状态栏颜色
     */
    public JSONObject setStatusBar(JSONObject para, BaseActivity context) {
        JSONObject jsonObject = new JSONObject();
        try {
            String backgroundColor = para.getString("backgroundColor");
            // Drops everything before the opening parenthesis; the next line strips the
            // parentheses and splits on commas, so rgba(255,0,0,0.5) gives 255, 0, 0 and 0.5,
            // while rgb(255,0,0) gives three parts and the alpha defaults to "1"; a value without
            // "(" makes indexOf return -1, and substring(-1) then throws
            // StringIndexOutOfBoundsException, which the JSONException handler does not catch.
            backgroundColor = backgroundColor.substring(backgroundColor.indexOf("("));
            String[] colorArr = backgroundColor.substring(1, backgroundColor.length() - 1).split(",");
            backgroundColor = RGBUtil.castHex(colorArr[0], colorArr[1], colorArr[2]);
            String textColor = para.getString("textColor");
            ResponeEvent event = new ResponeEvent(1);
            StatusBarModel model = new StatusBarModel("setStatusBar", backgroundColor, colorArr.length > 3 ? colorArr[3] : "1", textColor);
            event.setEvent(model);
            EventBus.getDefault().post(event);
        } catch (JSONException e) {
            e.printStackTrace();
            ResponeEvent event = new ResponeEvent(MainActivity.class.getSimpleName(), e.getMessage());
            EventBus.getDefault().post(event);
        }
        return jsonObject;
    }


    /**
     * 异步预加载启动图片，并把图片地址和起止时间存到sp里边
     */
    public JSONObject setStartUpImage(JSONObject para, BaseActivity context) {
        JSONObject jsonObject = new JSONObject();
        try {
            // All three keys are required; if any is missing, getString throws before the preload
            // and before any preference is written.
            String imgUrl = para.getString("img");
            String startTime = para.getString("startTime");
            String endTime = para.getString("endTime");

            LogUtils.D(TAG, "imgUrl:" + imgUrl);
            LogUtils.D(TAG, "startTime:" + startTime);
            LogUtils.D(TAG, "endTime:" + endTime);
            // preload only fetches the image; with DiskCacheStrategy.SOURCE the downloaded
            // original is what gets cached, so a later load of the same URL can be served from
            // disk.
            Glide.with(context).load(imgUrl)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .preload();
            //存在sp里边
            SharePreferncesManager.getInstance().saveString("imgUrl", imgUrl);
            SharePreferncesManager.getInstance().saveString("startTime", startTime);
            SharePreferncesManager.getInstance().saveString("endTime", endTime);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}

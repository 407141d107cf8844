/*
 * Dispatches ResponeEvent objects by type: type 1 events are handled here by event id against the
 * activity context, and type 2 events are forwarded by reflection to a HandlerChannelEvent class
 * looked up under the application's package. Common events call back into the context through
 * listener interfaces, or start the download service and the download manager screen.
 */
package cn.com.solvovex.bacchus.modules.handler_event;

import android.content.Context;
import android.content.Intent;

import cn.com.solvovex.bacchus.BaseApplication;
import cn.com.solvovex.bacchus.BaseEvent;
import cn.com.solvovex.bacchus.ResponeEvent;
import cn.com.solvovex.bacchus.modules.download.bean.Download;
import cn.com.solvovex.bacchus.modules.download.view.activity.DownloadManageActivity;
import cn.com.solvovex.bacchus.modules.download.view.service.DownloadService;
import cn.com.solvovex.bacchus.modules.main.bean.HideToolbar;
import cn.com.solvovex.bacchus.modules.main.interfaces.HideToolBarListener;
import cn.com.solvovex.bacchus.modules.test.InputQueryModel;
import cn.com.solvovex.bacchus.modules.test.OnShowGridViewListener;
import cn.com.solvovex.bacchus.utils.AlertUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * 事件处理器,将框架中的一些公用事件处理掉
 */
public class EventHandler {
    private Context context;

    public EventHandler(Context context) {
        this.context = context;
    }

    /**
     * 处理事件,其中1表示公用事件,直接在此类中处理;2表示通道事件,
     * 交由包名下的HandlerChannelEvent类处理
     *
     * @param respone 事件对象
     */
    public void hanlerEvent(ResponeEvent respone) {
        // Types other than 1 and 2 fall through with no action.
        switch (respone.getEventType()) {
            case 1:
                handlerCommonEvent(respone.getEvent());
                break;

            case 2:
                handlerChannelEvent(respone.getEvent());
                break;
        }
    }

    /**
     * 处理共通的操作事件,例如隐藏工具栏,显示输入提示,下载文件等事件
     *
     * @param event 事件对象
     */
    private void handlerCommonEvent(BaseEvent event) {
        switch (event.getEventId()) {
            case "hideToolbar":
                // The context must implement HideToolBarListener, and OnShowGridViewListener for
                // onfocus; these casts are not guarded, so a context lacking them throws
                // ClassCastException out of this method.
                HideToolbar hideToolbar = (HideToolbar)event;
                ((HideToolBarListener)context).hideToolBar(hideToolbar.isHide());
                break;
            case "onfocus":
                InputQueryModel inputQueryModel = (InputQueryModel)event;
                ((OnShowGridViewListener)context).onShowGridView(inputQueryModel.getTop(), inputQueryModel.getLeft(), inputQueryModel.getWidth());
                break;
            case "download":
                // Only the download case catches exceptions; a failure while starting the service
                // or the activity is printed and the event dropped. Unknown ids are ignored.
                try{
                Download download = (Download)event;
                DownloadService.startDownload(context, download.getUrl(), download.getFileName());
                Intent downloadIntent = new Intent(context, DownloadManageActivity.class);
                context.startActivity(downloadIntent);}catch(Exception e){e.printStackTrace();}

                break;
        }
    }

    /**
     * 通过反射调用HandlerChannelEvent的handlerEvent方法处理通道事件
     *
     * @param event 事件对象
     */
    private void handlerChannelEvent(BaseEvent event) {
        try {
            String                   name  = BaseApplication.getInstance()
                                                            .getPackageName();
            // For a package named a.b this resolves a.b.modules.handler_event.HandlerChannelEvent,
            // which needs a public constructor taking Context and must itself declare
            // handlerEvent(BaseEvent), since getDeclaredMethod does not search superclasses.
            Class<?>                 clazz = Class.forName(name + ".modules.handler_event.HandlerChannelEvent");
            Constructor<?>           con   = clazz.getConstructor(Context.class);
            Object                   obj   = con.newInstance(context);
            Method                   m     = clazz.getDeclaredMethod("handlerEvent", BaseEvent.class);
            m.invoke(obj, event);

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including an exception thrown inside the channel handler, ends here
            // with a toast; a new handler instance is made per event, so no state survives between
            // calls.
            AlertUtils.getInstance(context)
                      .showToast("调用功能出错，请退出重试");
        }
    }


}

/*
 * Lets a page pick one file through the system chooser. create stores the page and the accept MIME
 * type, the setters attach a cancel hook and a uri hook, and show launches ACTION_GET_CONTENT
 * through ActivityResultProxy. The result handler sends a chosen Uri to the uri hook; a cancel, a
 * missing Intent or a null Uri goes to the cancel hook instead.
 */
package cn.com.solvovex.bacchus.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.utils.activityresult.ActivityResultCallback;
import cn.com.solvovex.bacchus.utils.activityresult.ActivityResultProxy;

/**
 * 网页文件选择: 按accept类型打开系统的文件/图片选择, 选中的文件地址交给回调, 取消时通知取消
 */
public class FileAndImgPicker {

    private static final int REQUEST_PICK = 3;

    private BaseActivity activity;
    private String accept;
    private MyDismiss cancel;
    private MyUri uriCallback;

    private FileAndImgPicker(BaseActivity activity, String accept) {
        this.activity = activity;
        this.accept = accept;
    }

    public static FileAndImgPicker create(BaseActivity activity, String accept) {
        return new FileAndImgPicker(activity, accept);
    }

    public FileAndImgPicker setCancel(MyDismiss cancel) {
        this.cancel = cancel;
        return this;
    }

    public FileAndImgPicker setUriCallback(MyUri uriCallback) {
        this.uriCallback = uriCallback;
        return this;
    }

    public void show() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(TextUtils.isEmpty(accept) ? "*/*" : accept);
        ActivityResultProxy.create(activity).intent(Intent.createChooser(intent, "选择文件"))
                .startForResult(REQUEST_PICK, new ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        // Only RESULT_OK with non-null data yields a Uri; anything else becomes
                        // null and is treated as a cancel below.
                        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
                        if (uri != null) {
                            if (uriCallback != null) uriCallback.getUri(uri);
                        } else if (cancel != null) {
                            cancel.dismiss();
                        }
                    }
                });
    }

    public interface MyDismiss {
        void dismiss();
    }

    public interface MyUri {
        void getUri(Uri uri);
    }
}

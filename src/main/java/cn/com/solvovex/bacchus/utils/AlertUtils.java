/*
 * Wraps toasts, alert dialogs and progress dialogs for one screen. Each getInstance call builds a
 * new wrapper holding either a BaseActivity or a plain Context, never both. The dialog methods
 * post their work to the activity's UI thread, so they may be called from background threads.
 */
package cn.com.solvovex.bacchus.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import cn.com.solvovex.bacchus.BaseActivity;

public class AlertUtils {
    /**
     * Set only by the BaseActivity constructor. The dialog methods need it both as the dialog
     * context and to reach the UI thread.
     */
    private BaseActivity activity;
    private Context context;

    public static AlertUtils getInstance(BaseActivity activity) {
        return new AlertUtils(activity);
    }

    public static AlertUtils getInstance(Context context) {
        return new AlertUtils(context);
    }

    private AlertUtils(BaseActivity activity) {
        this.activity = activity;
    }

    private AlertUtils(Context context){
        this.context = context;
    }


    /**
     * 显示简短的Toast
     * @param msg
     */
    public void showToast(String msg){
        // Each constructor fills just one of the two fields, so exactly one of these branches runs
        // and the toast appears once.
        if(context!=null){
            Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
        }if(activity!=null){
            Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
        }
    }

    public void showAlertDialog(final String _title, final String _msg, final String _postiveLabel,
                                final DialogInterface.OnClickListener _postiveListener,
                                final String _negativeLabel,
                                final DialogInterface.OnClickListener _negativeListener) {
        // 在UI线程中创建并显示对话框
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setTitle(_title);
                builder.setMessage(_msg);
                // With cancel disabled, the dialog closes only through a button. A button is added
                // only for a non-null listener, so at least one listener must be given.
                builder.setCancelable(false);
                if(_postiveListener!=null) {
                    builder.setPositiveButton(_postiveLabel, _postiveListener);
                }if(_negativeListener!=null) {
                    builder.setNegativeButton(_negativeLabel, _negativeListener);
                }

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });


    }

    public ProgressDialog showProgressDialog(final String _title, final DialogInterface.OnDismissListener _dismissListener) {
        // The dialog is created on the calling thread and returned at once, while its title, style
        // and show() run later on the UI thread. The caller may therefore get it before it is
        // visible.
        final ProgressDialog dialog = new ProgressDialog(this.activity);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                dialog.setTitle(_title);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setCancelable(false);

                if(_dismissListener!=null) {
                    dialog.setOnDismissListener(_dismissListener);
                }

                dialog.show();

            }
        });
        return dialog;
    }

    public ProgressDialog showProgressDialog(final String _title, final DialogInterface.OnClickListener _listener) {
        final ProgressDialog dialog = new ProgressDialog(this.activity);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                dialog.setTitle(_title);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setCancelable(false);
                // This fixed cancel-labelled negative button is the user's only way to close this
                // non-cancelable dialog.
                dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消", _listener);
                dialog.show();

            }
        });
        return dialog;
    }

}

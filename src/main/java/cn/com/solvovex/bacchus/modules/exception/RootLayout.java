/*
 * Wraps a screen's content with an error view and switches between loading, error and content
 * states. The constructor inflates the error layout and adds it as the first child, so children
 * added afterwards (for example from XML) sit after it and the last child is treated as the data
 * view. Every state method posts its work through the hosting activity's runOnUiThread, so it can
 * be called from a background thread. load and error both show the error view, but with different
 * icon, message and retry settings.
 */
package cn.com.solvovex.bacchus.modules.exception;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.R;
import cn.com.solvovex.bacchus.utils.AlertUtils;

public class RootLayout extends FrameLayout {
    /**
     * Hosting activity; the constructor casts the given Context, so the layout must be created
     * with a BaseActivity or construction throws ClassCastException.
     */
    private BaseActivity  context;
    private View          errorView;
    private View          dataView;
    private Button        btnRetry;
    private TextView      tvError;
    private ImageView     ivIcon;

    public RootLayout(@NonNull Context context) {
        this(context, null);
    }

    public RootLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so the error view is added whichever constructor the
     * inflater or code uses.
     */
    public RootLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = (BaseActivity)context;
        addErrorLayout(context);
    }


    /**
     * 加载错误视图
     *
     * @param context
     */
    private void addErrorLayout(Context context) {
        //添加错误视图
        errorView = LayoutInflater.from(context)
                                  .inflate(R.layout.layout_error, null);
        btnRetry = (Button)errorView.findViewById(R.id.btn_error_reload);
        tvError = (TextView)errorView.findViewById(R.id.tv_error_msg);
        ivIcon = (ImageView)errorView.findViewById(R.id.iv_error_icon);
        // Added before any content child, which is what lets later methods take the last child as
        // the data view.
        addView(errorView);
    }

    /**
     * 在UI线程弹出确认框
     */
    public void showErrorAlert(final String title, final String msg, final String positiveLabel,
                               final DialogInterface.OnClickListener postiveListener, final String negativeLabel,
                               final DialogInterface.OnClickListener negativeListener) {
        // Builds the dialog on the UI thread via AlertUtils, so callers on worker threads can use
        // it; both listeners are passed through unchanged.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertUtils.getInstance(context)
                          .showAlertDialog(title, msg, positiveLabel, postiveListener, negativeLabel, negativeListener);

            }
        });

    }

    /**
     * 隐藏错误视图
     */
    public void hideErrorLayout() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The data view is re-read on every call as the last child, so content added or
                // replaced later is still the one toggled.
                dataView = RootLayout.this.getChildAt(RootLayout.this.getChildCount() - 1);
                if (dataView != null) {
                    dataView.setVisibility(View.VISIBLE);
                }
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
                RootLayout.this.requestLayout();
            }
        });

    }

    /**
     * 加载中
     */
    public void load() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Loading reuses the error view: it is shown with the loading icon while the retry
                // button and message text are hidden.
                dataView = RootLayout.this.getChildAt(RootLayout.this.getChildCount() - 1);
                if (errorView != null) {
                    errorView.setVisibility(View.VISIBLE);
                }

                if (dataView != null) {
                    dataView.setVisibility(View.GONE);
                }

                if (btnRetry != null) {
                    btnRetry.setVisibility(View.GONE);
                }

                if (ivIcon != null) {
                    ivIcon.setImageResource(R.mipmap.icon_loading);
                }

                if (tvError!=null){
                    tvError.setVisibility(View.GONE);
                }

                RootLayout.this.requestLayout();
            }
        });

    }

    /**
     * 加载成功
     */
    public void success() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Same toggle as hideErrorLayout: content visible, error view gone.
                dataView = RootLayout.this.getChildAt(RootLayout.this.getChildCount() - 1);
                if (dataView != null) {
                    dataView.setVisibility(View.VISIBLE);
                }
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
                RootLayout.this.requestLayout();
            }
        });
    }

    /**
     * 加载错误页面
     *
     * @param msg      错误提示信息
     * @param listener 重新加载监听
     */
    public void error(final String msg, final OnRetryClickListener listener) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dataView = RootLayout.this.getChildAt(RootLayout.this.getChildCount() - 1);
                if (errorView != null) {
                    errorView.setVisibility(View.VISIBLE);
                }
                if (dataView != null) {
                    dataView.setVisibility(View.GONE);
                }

                if (ivIcon != null) {
                    ivIcon.setImageResource(R.mipmap.icon_error);
                }
                if (tvError != null) {
                    // The message view is made visible again here because load hides it.
                    tvError.setVisibility(View.VISIBLE);
                    tvError.setText(msg);
                }
                if (btnRetry != null) {
                    // The retry button appears only when a listener is given; with null it stays
                    // hidden, so the user has no retry action. Each call installs a fresh click
                    // listener, replacing any earlier one.
                    if (listener != null) {
                        btnRetry.setVisibility(View.VISIBLE);
                        btnRetry.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onRetryClick();
                            }
                        });
                    } else {
                        btnRetry.setVisibility(View.GONE);
                    }

                }
                RootLayout.this.requestLayout();
            }
        });

    }

    /**
     * 事件回调接口
     */
    public static interface OnRetryClickListener {
        /**
         * Called on the UI thread when the retry button shown by error is clicked.
         */
        void onRetryClick();
    }
}

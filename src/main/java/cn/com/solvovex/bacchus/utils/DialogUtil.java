/*
 * Builds and shows AlertDialogs and item-list dialogs for an Activity. The public show methods all
 * pass through buildDialog, which assembles the title, message and up to two buttons. They then go
 * through the private showDialog, which shows and returns the dialog. buildDialog can also be
 * called alone to get a dialog that is not yet shown.
 */
package cn.com.solvovex.bacchus.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import cn.com.solvovex.bacchus.modules.weights.CustomItemDialog;

public class DialogUtil {
    /**
     * These empty subinterfaces let the overloads tell positive and negative listeners apart at
     * compile time. Any listener passed must implement the matching one.
     */
    public interface OnPositiveClickedListener extends DialogInterface.OnClickListener {
    }

    public interface OnNegativeClickedListener extends DialogInterface.OnClickListener {
    }

    /**
     * Back press closes this dialog, but a touch outside it does not.
     */
    public static AlertDialog showDialog(Activity context, String title, String msg, String btnTxt,
                                         OnPositiveClickedListener listener) {
        return showDialog(
                buildDialog(context, title, msg, true, false, btnTxt, null,
                        listener, null));
    }

    public static AlertDialog showDialog(Activity context, String title, String msg, String positiveBtnTxt,
                                         String negativeBtnTxt,
                                         OnPositiveClickedListener positiveListener,
                                         OnNegativeClickedListener negativeListener) {
        return showDialog(
                buildDialog(context, title, msg, true, false, positiveBtnTxt,
                        negativeBtnTxt, positiveListener, negativeListener));
    }

    /**
     * Same as the one-button showDialog, except back press does not close it either, so only the
     * button ends it.
     */
    public static AlertDialog showDialogNotCancelAble(Activity context, String title, String msg, String btnTxt,
                                         OnPositiveClickedListener listener) {
        return showDialog(
                buildDialog(context, title, msg, false, false, btnTxt, null,
                        listener, null));
    }

    private static AlertDialog showDialog(AlertDialog dialog) {
        dialog.show();
        return dialog;
    }

    /**
     * Convenience overload with only a positive button; it passes no negative label or listener.
     */
    public static AlertDialog buildDialog(Activity context, String title, String msg,
                                          boolean cancelable, boolean canceledOnTouchOutside,
                                          String positiveText,
                                          OnPositiveClickedListener listener) {
        return buildDialog(context, title, msg, cancelable, canceledOnTouchOutside, positiveText,
                null,
                listener, null);
    }

    public static AlertDialog buildDialog(Activity context, String title, String msg,
                                          boolean cancelable, boolean canceledOnTouchOutside,
                                          String positiveText, String negativeText,
                                          OnPositiveClickedListener positiveListener,
                                          OnNegativeClickedListener negativeClickedListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Null title or message become empty strings, so the builder always gets non-null text.
        builder.setTitle(title == null ? "" : title);
        builder.setMessage(msg == null ? "" : msg);
        // A button is added only when both its label and its listener are non-null. A label
        // without a listener, or a listener without a label, yields no button.
        if (positiveText != null && positiveListener != null) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (negativeText != null && negativeClickedListener != null){
            builder.setNegativeButton(negativeText, negativeClickedListener);
        }
        AlertDialog dialog = builder.create();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }
    /**
     * isCancelableOutside controls back-press cancelling through setCancelable, and
     * isCancelableFinishClick controls outside-touch cancelling. The dialog is built through
     * CustomItemDialog's Builder and shown before it is returned.
     */
    public static Dialog showItemDialog(Activity context,String dialogTitle,boolean isCancelableOutside,
                                        boolean isCancelableFinishClick,String[] items,DialogInterface.OnClickListener onClickListener){
        CustomItemDialog.Builder bulider = new CustomItemDialog.Builder(context);
        bulider.setTitle(dialogTitle);
        bulider.setItems(items,onClickListener);
        Dialog dg = bulider.create();
        dg.setCancelable(isCancelableOutside);
        dg.setCanceledOnTouchOutside(isCancelableFinishClick);
        dg.show();
        return dg;
    }
}

/*
 * Wraps AlertDialog.Builder for the app's dialogs: a plain alert, a confirm, a one-item menu, and
 * a dialog with a text field. The text-field variants inflate dialog_friend_request_message and
 * hand the inflated view to OkOnclickListner. The caller therefore reads the entered text from
 * R.id.verityMessage itself. Every method builds the dialog and shows it at once, and none returns
 * it.
 */
package com.selmelia.wpchat.nbrrt.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.selmelia.wpchat.nbrrt.android.R;

/**
 * 应用内的对话框：提示、确认、单项菜单、带输入框的对话框
 */
public abstract class AlertDialogUtils {

    /**
     * 输入框对话框的确定回调，view为对话框内容(含输入框R.id.verityMessage)
     */
    public interface OkOnclickListner {
        /**
         * Receives the same view that was inflated for the dialog, so findViewById on it reaches
         * the field that initText prefilled.
         */
        void onClick(View view, DialogInterface dialog, int which);
    }

    /**
     * 带输入框的对话框，按钮为"确定"、"取消"
     *
     * @param initText 输入框的初始文字
     */
    public static void show(Activity activity, String title, OkOnclickListner okOnclickListner, String initText) {
        show(activity, title, "确定", okOnclickListner, "取消", null, initText);
    }

    /**
     * 带输入框的对话框
     *
     * @param cancelListener 取消按钮的回调，可为null
     * @param initText 输入框的初始文字，可为null
     */
    public static void show(Activity activity, String title, String okText, final OkOnclickListner okOnclickListner, String cancelText,
            DialogInterface.OnClickListener cancelListener, String initText) {
        // Inflated without a parent because the builder attaches it through setView. The final
        // reference lets the click handler pass this exact view on.
        final View view = View.inflate(activity, R.layout.dialog_friend_request_message, null);
        if (initText != null) {
            ((EditText) view.findViewById(R.id.verityMessage)).setText(initText);
        }
        new AlertDialog.Builder(activity).setTitle(title).setView(view)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // okOnclickListner is called without a null check, so it must be non-null.
                        // AlertDialog buttons dismiss the dialog by default, so it closes after
                        // this call as well.
                        okOnclickListner.onClick(view, dialog, which);
                    }
                }).setNegativeButton(cancelText, cancelListener).show();
    }

    public static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context).setTitle("提示").setMessage(message).setPositiveButton("确定", null).show();
    }

    public static void showConfirm(Context context, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context).setTitle("提示").setMessage(message).setPositiveButton("确定", okListener)
                .setNegativeButton("取消", null).show();
    }

    /**
     * 只有一项的菜单(如"删除")，点击该项回调listener
     */
    public static void showSingleItem(Context context, String itemText, DialogInterface.OnClickListener listener) {
        // The click on the only item arrives with which set to 0.
        new AlertDialog.Builder(context).setItems(new String[]{itemText}, listener).show();
    }

}

/*
 * Builds modal dialogs in the ad_base_dialog style with a left and a right button. Each button
 * click dismisses the dialog first and then calls the matching DialogBtnClickListener method, if a
 * listener was given. An optional OnDismissListener is attached to the dialog. Both methods return
 * the Dialog so the caller can dismiss it later.
 */
package com.lannevel.adx.sdk.ad.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevel.adx.sdk.R;

public class DialogHelper {


    public interface DialogBtnClickListener {
        void clickLeftBtn();

        void clickRightBtn();
    }

    public interface DialogSingleBtnClickListener {
        void onBtnClick();

        void onBtnClick(Dialog dialog, String code, String invitedCode);
    }


    public interface DialogSendCodeListener {
        void onBtnClick(TextView sendCodeBtn, String code);
    }

    public interface DialogWatchVideoClickListener {
        void onBtnClick();
    }

    /**
     * Here resId is the whole content layout, which must contain TextViews btn_left and btn_right,
     * and context must be an Activity because of the cast before show.
     */
    public static Dialog showOpenWechatDialog(Context context, DialogInterface.OnDismissListener listener,
                                              final DialogBtnClickListener dialogBtnClickListener, int resId) {
        final Dialog dialog = new Dialog(context, R.style.ad_base_dialog);
        dialog.setContentView(resId);
        TextView leftBtn = dialog.findViewById(R.id.btn_left);
        TextView rightBtn = dialog.findViewById(R.id.btn_right);

        if (listener != null) {
            dialog.setOnDismissListener(listener);
        }

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means the callback runs with this dialog already
                // being closed.
                dialog.dismiss();
                if (dialogBtnClickListener != null) {
                    dialogBtnClickListener.clickLeftBtn();
                }
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (dialogBtnClickListener != null) {
                    dialogBtnClickListener.clickRightBtn();
                }
            }
        });
        // The dialog is shown only while the Activity is not finishing, but it is returned either
        // way, possibly never shown.
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Unlike showOpenWechatDialog, the layout is fixed and resId only sets the top icon.
     */
    public static Dialog showLeftAndRightBtnDialog(Context context, String centerText, String descText, String leftText,
                                                   String rightText, int resId, DialogInterface.OnDismissListener listener,
                                                   final DialogBtnClickListener dialogBtnClickListener) {
        final Dialog dialog = new Dialog(context, R.style.ad_base_dialog);
        dialog.setContentView(R.layout.ad_dialog_show_left_and_right_btn);

        TextView contentText = dialog.findViewById(R.id.content_text);
        TextView leftBtn = dialog.findViewById(R.id.btn_left);
        RippleSupport.setRipple(leftBtn, R.drawable.ad_ripple_bg);

        TextView rightBtn = dialog.findViewById(R.id.btn_right);
        RippleSupport.setRipple(rightBtn, R.drawable.ad_ripple_bg);

        // Null or empty text hides the view with GONE, so it takes no space.
        if (TextUtils.isEmpty(centerText)) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(centerText);
        }

        leftBtn.setText(leftText);
        rightBtn.setText(rightText);

        TextView desc = dialog.findViewById(R.id.desc);
        if (TextUtils.isEmpty(descText)) {
            desc.setVisibility(View.GONE);
        } else {
            desc.setVisibility(View.VISIBLE);
            desc.setText(descText);
        }

        ImageView ivTop = dialog.findViewById(R.id.icon);
        // Both -1 and 0 mean no icon: resId 0 hides the ImageView, while any other id is shown.
        if (resId == -1 || resId == 0) {
            ivTop.setVisibility(View.GONE);
        } else {
            ivTop.setVisibility(View.VISIBLE);
            ivTop.setImageResource(resId);
        }

        if (listener != null) {
            dialog.setOnDismissListener(listener);
        }

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (dialogBtnClickListener != null) {
                    dialogBtnClickListener.clickLeftBtn();
                }
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (dialogBtnClickListener != null) {
                    dialogBtnClickListener.clickRightBtn();
                }
            }
        });
        // Shown without the isFinishing check used in showOpenWechatDialog.
        dialog.show();
        return dialog;
    }


}

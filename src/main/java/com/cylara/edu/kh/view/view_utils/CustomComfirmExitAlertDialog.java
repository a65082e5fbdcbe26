/*
 * Exit confirmation dialog with a close area and a continue area. Close reports "Checkout" to the
 * optional listener and finishes the activity that owns the dialog. Continue reports "Continue"
 * and only dismisses the dialog. In both cases onClick ends by dismissing the dialog.
 */
package com.cylara.edu.kh.view.view_utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylara.edu.kh.R;
import com.cylara.edu.kh.repositories.callback_listener.AlertConfirmCheckoutAction;

public class CustomComfirmExitAlertDialog extends Dialog implements View.OnClickListener {
    public Activity activity;
    public Dialog dialog;
    /**
     * May be null; every use is null-checked, so the dialog still works without a listener.
     */
    private AlertConfirmCheckoutAction alertConfirmCheckoutAction;

    public CustomComfirmExitAlertDialog(@NonNull Activity context, AlertConfirmCheckoutAction alertConfirmCheckoutAction) {
        super(context);
        this.activity = context;
        this.alertConfirmCheckoutAction = alertConfirmCheckoutAction;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.content_confirm_exit_dialog);
        RelativeLayout btnCloseLayout = findViewById(R.id.close_button_layout);
        RelativeLayout btnContinueLayout = findViewById(R.id.continue_button_layout);
        TextView tvCancel=findViewById(R.id.tv_cancel);
        TextView tvGoon=findViewById(R.id.tv_go_on);
        TextView tvConfirm=findViewById(R.id.tv_confirm);
        // All three labels get the app's normal font through NBCUIHelper.
        NBCUIHelper.setNormalTextFont(tvCancel,this.getContext());
        NBCUIHelper.setNormalTextFont(tvGoon,this.getContext());
        NBCUIHelper.setNormalTextFont(tvConfirm,this.getContext());
        btnCloseLayout.setOnClickListener(this);
        btnContinueLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()){
            // Finishes the activity passed to the constructor, not just the dialog, after the
            // listener has seen "Checkout".
            case R.id.close_button_layout:
                if(alertConfirmCheckoutAction!=null)
                {
                    alertConfirmCheckoutAction.onButtonsEventListener("Checkout");
                }
                activity.finish();
                break;
            case R.id.continue_button_layout:
                if(alertConfirmCheckoutAction!=null)
                {
                    alertConfirmCheckoutAction.onButtonsEventListener("Continue");
                }
                dismiss();
        }
        // Runs after either case, so the dialog is dismissed even when its activity is finishing.
        dismiss();
    }
}

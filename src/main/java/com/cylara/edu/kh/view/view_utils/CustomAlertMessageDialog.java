/*
 * Titleless message dialog with one action area: a tap runs the AlertMessageDialogAction and then
 * closes the dialog. MainSplashScreen shows it, non-cancelable, after a failed load, with an
 * action that retries the load.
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
import com.cylara.edu.kh.repositories.callback_listener.AlertMessageDialogAction;

public class CustomAlertMessageDialog extends Dialog implements View.OnClickListener {
    public Activity activity;
    public Dialog dialog;
    private AlertMessageDialogAction alertMessageDialogAction;

    public CustomAlertMessageDialog(@NonNull Activity context, AlertMessageDialogAction alertMessageDialogAction) {
        super(context);
        this.activity = context;
        this.alertMessageDialogAction = alertMessageDialogAction;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.content_alert_message_dialog);
        RelativeLayout btnBackLayout = findViewById(R.id.btn_alert_action);
        TextView tvLoadAgain = findViewById(R.id.tv_try_again);
        TextView tvNoConnection = findViewById(R.id.tv_no_connection);
        // Both labels get the app's normal font through NBCUIHelper, using the dialog's context.
        NBCUIHelper.setNormalTextFont(tvLoadAgain,this.getContext());
        NBCUIHelper.setNormalTextFont(tvNoConnection,this.getContext());
        btnBackLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_alert_action) {
            // The action runs before the dismissal, so whatever it starts, such as a new load,
            // begins while this dialog is still open.
            alertMessageDialogAction.clickOnActionButton();
            dismiss();
        }
        dismiss();
    }
}

/*
 * Titleless dialog that shows an image resource passed to its constructor; tapping its content
 * area notifies the callback and closes the dialog.
 */
package com.cylara.edu.kh.view.view_utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cylara.edu.kh.R;
import com.cylara.edu.kh.repositories.callback_listener.AnswerDialogCallback;

public class CustomAlertAnswerResultDialog extends Dialog implements View.OnClickListener {
    public Activity activity;
    public Dialog dialog;
    private AnswerDialogCallback answerDialogCallback;
    private int resImgID;

    public CustomAlertAnswerResultDialog(@NonNull Activity context, AnswerDialogCallback answerDialogCallback, int resImgID) {
        super(context);
        this.activity = context;
        this.answerDialogCallback = answerDialogCallback;
        this.resImgID = resImgID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title must be removed before setContentView, as the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.content_answer_result_dialog);
        RelativeLayout btnBackLayout = findViewById(R.id.qa_layout_dialog);
        ImageView imgView=findViewById(R.id.img_qa_result);
        btnBackLayout.setOnClickListener(this);
        // resImgID must be a valid drawable id; it is applied when the dialog is first created,
        // not in the constructor.
        imgView.setImageResource(resImgID);
    }

    @Override
    public void onClick(View v) {
        // Only the content layout carries this listener, so every click fires the callback before
        // the dialog dismisses.
        if (v.getId() == R.id.qa_layout_dialog) {
            answerDialogCallback.onContentDialogClickListener();
        }
        dismiss();
    }
}

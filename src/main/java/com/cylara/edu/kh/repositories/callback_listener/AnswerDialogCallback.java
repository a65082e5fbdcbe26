/*
 * Callback with one no-argument method for a click on dialog content.
 */
package com.cylara.edu.kh.repositories.callback_listener;

public interface AnswerDialogCallback {
    void onContentDialogClickListener();
}

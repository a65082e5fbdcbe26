/*
 * Callback with one no-argument method run when the action button is clicked.
 */
package com.cylara.edu.kh.repositories.callback_listener;

public interface AlertMessageDialogAction {
    void clickOnActionButton();
}

/*
 * Callback with one method that receives a string naming the chosen action.
 */
package com.cylara.edu.kh.repositories.callback_listener;

public interface AlertConfirmCheckoutAction {
    void onButtonsEventListener(String onAction);
}

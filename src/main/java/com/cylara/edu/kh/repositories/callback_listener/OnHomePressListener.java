/*
 * Callback with two no-argument methods, for a home press and a home long press.
 */
package com.cylara.edu.kh.repositories.callback_listener;

public interface OnHomePressListener {
    void  onHomePressed();
    void  onHomeLongPressed();
}

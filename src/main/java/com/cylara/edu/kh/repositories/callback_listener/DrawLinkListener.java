/*
 * Callback with one method asking for a redraw for a given type name.
 */
package com.cylara.edu.kh.repositories.callback_listener;

public interface DrawLinkListener {
    void redraw(String typeName);
}

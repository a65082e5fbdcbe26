/*
 * Loading callbacks; StoriesOfflineHelper passes joined JSON text, not a path, to
 * loadBooksFromFactory.
 */
package com.cylara.edu.kh.repositories.callback_listener;

public interface LoadDataListener {
    /**
     * Triggers when data are completed
     */
    void loadRefreshAdapter(String whenComplete);

    void loadBooksFromFactory(String path);
    void createBookFromFactory(String path);

}

package com.syrovik.samapp;

/**
 * Implemented by MainActivity's pages; onShow is called when the pager selects the page.
 */
public interface FragmentCallbacks {
    void onShow();
    void onHide();
}

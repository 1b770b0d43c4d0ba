/*
 * Callback type with one method that signals that a view's data changed.
 */
package com.syrovik.samapp.CustomWidgets;

interface CustomViewDataChanged{
    void onViewDataChanged();
}

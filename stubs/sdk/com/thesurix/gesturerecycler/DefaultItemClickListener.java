// Stand-in for gesture-recycler's DefaultItemClickListener: item gesture callbacks that do nothing
// until overridden.
package com.thesurix.gesturerecycler;

import android.view.View;

public class DefaultItemClickListener {
    public boolean onItemClick(View view, int position) {
        return false;
    }

    public boolean onDoubleTap(View view, int position) {
        return false;
    }

    public void onItemLongPress(View view, int position) {
    }
}

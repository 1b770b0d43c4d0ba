// Stand-in for gesture-recycler's RecyclerItemTouchListener: reads taps, double taps and long
// presses on a RecyclerView's items and hands the item view and adapter position to the listener;
// the touches still reach the item views.
package com.thesurix.gesturerecycler;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {
    private final GestureDetector detector;
    private RecyclerView recyclerView;

    public RecyclerItemTouchListener(Context context, DefaultItemClickListener listener) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = childUnder(e);
                return child != null && listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                View child = childUnder(e);
                return child != null && listener.onDoubleTap(child, recyclerView.getChildAdapterPosition(child));
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = childUnder(e);
                if (child != null) listener.onItemLongPress(child, recyclerView.getChildAdapterPosition(child));
            }
        });
    }

    private View childUnder(MotionEvent e) {
        return recyclerView == null ? null : recyclerView.findChildViewUnder(e.getX(), e.getY());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        recyclerView = rv;
        detector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}

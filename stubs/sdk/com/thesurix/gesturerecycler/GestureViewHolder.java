// Stand-in for gesture-recycler's GestureViewHolder: a holder that says whether its item may be
// dragged or swiped.
package com.thesurix.gesturerecycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class GestureViewHolder extends RecyclerView.ViewHolder {
    public GestureViewHolder(View itemView) {
        super(itemView);
    }

    public abstract boolean canDrag();

    public abstract boolean canSwipe();
}

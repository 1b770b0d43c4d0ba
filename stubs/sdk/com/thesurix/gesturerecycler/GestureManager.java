// Stand-in for gesture-recycler's GestureManager: attaches an androidx ItemTouchHelper that drags
// items a GestureViewHolder allows (on long press) and swipes them when enabled. Manual drag
// (drag handles) is accepted and ignored.
package com.thesurix.gesturerecycler;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class GestureManager {
    private int dragFrom = -1;

    private GestureManager(RecyclerView recyclerView, boolean swipeEnabled, boolean longPressDragEnabled) {
        GestureAdapter<?, ?> adapter = (GestureAdapter<?, ?>) recyclerView.getAdapter();
        new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView rv, RecyclerView.ViewHolder holder) {
                if (!(holder instanceof GestureViewHolder)) return 0;
                GestureViewHolder h = (GestureViewHolder) holder;
                // Drag flags here are fixed at all four directions and swipe flags at left and
                // right, whereas the library's Builder lets both be set.
                int drag = h.canDrag() ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
                int swipe = swipeEnabled && h.canSwipe() ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
                return makeMovementFlags(drag, swipe);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return longPressDragEnabled;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return swipeEnabled;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
                super.onSelectedChanged(holder, actionState);
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) dragFrom = holder.getAdapterPosition();
            }

            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
                adapter.moveItem(holder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
                adapter.swipeItem(holder.getAdapterPosition());
            }

            @Override
            public void clearView(RecyclerView rv, RecyclerView.ViewHolder holder) {
                super.clearView(rv, holder);
                if (dragFrom != -1) {
                    int from = dragFrom;
                    dragFrom = -1;
                    adapter.dropItem(from, holder.getAdapterPosition());
                }
            }
        }).attachToRecyclerView(recyclerView);
    }

    public static class Builder {
        private final RecyclerView recyclerView;
        private boolean swipeEnabled;
        private boolean longPressDragEnabled;

        public Builder(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public Builder setSwipeEnabled(boolean enabled) {
            swipeEnabled = enabled;
            return this;
        }

        public Builder setLongPressDragEnabled(boolean enabled) {
            longPressDragEnabled = enabled;
            return this;
        }

        public Builder setManualDragEnabled(boolean enabled) {
            return this;
        }

        /** The RecyclerView's adapter must already be a GestureAdapter. */
        public GestureManager build() {
            return new GestureManager(recyclerView, swipeEnabled, longPressDragEnabled);
        }
    }
}

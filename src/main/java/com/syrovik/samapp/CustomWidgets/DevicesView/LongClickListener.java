package com.syrovik.samapp.CustomWidgets.DevicesView;

import android.view.View;

/**
 * Set on each device tile. A long press starts a drag carrying the tile as its local state, which
 * ZoneDragListener moves on drop and shows again when the drag ends.
 */
class LongClickListener implements View.OnLongClickListener {

    @Override
    public boolean onLongClick(View view) {
        // The tile is hidden only when the drag really started, because only then does
        // ACTION_DRAG_ENDED make it visible again.
        if (view.startDrag(null, new View.DragShadowBuilder(view), view, 0)) {
            view.setVisibility(View.INVISIBLE);
        }
        return true;
    }
}

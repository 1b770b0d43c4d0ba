// Stand-in for gesture-recycler's GestureAdapter: holds its own copy of the data list; drags and
// swipes made through GestureManager change it and are reported to the OnDataChangeListener (a
// drag once, when it is dropped, from its start to its final position).
package com.thesurix.gesturerecycler;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class GestureAdapter<T, VH extends GestureViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnDataChangeListener<T> {
        void onItemRemoved(T item, int position);

        void onItemReorder(T item, int fromPosition, int toPosition);
    }

    private List<T> data = new ArrayList<>();
    private OnDataChangeListener<T> dataChangeListener;

    public List<T> getData() {
        return data;
    }

    /** Copies the items. */
    public void setData(List<T> items) {
        data = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public boolean add(T item) {
        data.add(item);
        notifyItemInserted(data.size() - 1);
        return true;
    }

    public void insert(T item, int position) {
        data.add(position, item);
        notifyItemInserted(position);
    }

    public T remove(int position) {
        T item = data.remove(position);
        notifyItemRemoved(position);
        return item;
    }

    public void setDataChangeListener(OnDataChangeListener<T> listener) {
        dataChangeListener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
    }

    void moveItem(int from, int to) {
        data.add(to, data.remove(from));
        notifyItemMoved(from, to);
    }

    void dropItem(int from, int to) {
        if (from != to && dataChangeListener != null) dataChangeListener.onItemReorder(data.get(to), from, to);
    }

    void swipeItem(int position) {
        T item = remove(position);
        if (dataChangeListener != null) dataChangeListener.onItemRemoved(item, position);
    }
}

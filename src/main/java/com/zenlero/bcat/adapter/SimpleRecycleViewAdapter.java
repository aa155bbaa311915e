/*
 * Adapts a list to a RecyclerView and passes row creation and binding on to the subclass's
 * abstract methods. It holds the caller's list by reference, so changes made to that list show up
 * only after refreshListData redraws every row.
 */
package com.zenlero.bcat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView adapter over a list; subclasses make and fill the rows.
 */
public abstract class SimpleRecycleViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> listData;

    public SimpleRecycleViewAdapter(Context context, List<T> listData) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listData = listData;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        onBindItemViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows rather than throwing.
        return listData == null ? 0 : listData.size();
    }

    public void refreshListData() {
        notifyDataSetChanged();
    }

    public abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(VH holder, int position);
}

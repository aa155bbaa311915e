/*
 * Wraps one inflated list row and stores itself as the row's tag, so a recycled row gives back the
 * same holder. Views found by id are cached in a SparseArray, so findViewById runs once per id for
 * each row.
 */
package com.zenlero.bcat.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A list row and the views found in it, kept as the row's tag so each is looked up once.
 */
public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // An id that finds no view is cached as null, which SparseArray.get cannot tell apart
            // from a missing entry, so the lookup repeats for that id.
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }
}

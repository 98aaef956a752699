/*
 * Base list adapter that keeps its items in one list it owns. onCreateViewHolder defers to the
 * subclass's createBaseViewHolder, and onBindViewHolder hands each row's item to the holder's
 * bindData. setItems and clearItems change the list and then redraw every row.
 */
package com.tech.weatherlive.ui.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tech.weatherlive.ui.base.adapter.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over items of type T whose rows are BaseViewHolders.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Receives taps on rows. */
    public interface BaseView {
        void onItemClick(View itemView, int position);
    }

    protected final Context context;
    protected final List<T> items;
    protected BaseView listener;

    public BaseRecyclerAdapter(Context context, List<T> items) {
        this.context = context;
        // A null list becomes an empty one, so items is never null.
        this.items = items != null ? items : new ArrayList<>();
    }

    protected abstract int getItemLayoutId(int viewType);

    public abstract BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows have to be BaseViewHolders, since binding casts them.
        return createBaseViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseViewHolder) holder).bindData(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected View inflateView(ViewGroup parent, int viewType) {
        // Not attached to parent here; the RecyclerView attaches rows itself.
        return LayoutInflater.from(context).inflate(getItemLayoutId(viewType), parent, false);
    }

    public void setListener(BaseView listener) {
        this.listener = listener;
    }

    public List<T> getItems() {
        // Returns the adapter's own list; changes made to it show only after notifyDataChanged.
        return items;
    }

    public void setItems(List<T> newItems) {
        // Empties the list before copying, and a null newItems leaves it empty.
        items.clear();
        if (newItems != null) items.addAll(newItems);
        notifyDataChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }
}

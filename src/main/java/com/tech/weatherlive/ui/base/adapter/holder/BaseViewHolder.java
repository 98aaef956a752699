package com.tech.weatherlive.ui.base.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tech.weatherlive.ui.base.adapter.BaseRecyclerAdapter;

import butterknife.ButterKnife;

/**
 * Row of a BaseRecyclerAdapter: binds its views and reports taps on clickView (the whole row when
 * null) to the listener with the row's position.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    protected final Context context;

    public BaseViewHolder(Context context, View itemView, BaseRecyclerAdapter.BaseView listener, View clickView) {
        super(itemView);
        this.context = context;
        ButterKnife.bind(this, itemView);
        if (listener != null) {
            (clickView != null ? clickView : itemView).setOnClickListener(v -> listener.onItemClick(v, getAdapterPosition()));
        }
    }

    public abstract void bindData(Object data);
}

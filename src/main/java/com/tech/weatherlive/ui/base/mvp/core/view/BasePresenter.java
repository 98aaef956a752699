package com.tech.weatherlive.ui.base.mvp.core.view;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Presenter of one screen. The screen builds it from its presenter class, attaches itself as the
 * view before showing anything and detaches when it is destroyed.
 */
public abstract class BasePresenter<V> {
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    /** The activity behind the view, null once detached. */
    public Context getContext() {
        if (view instanceof Fragment) {
            return ((Fragment) view).getActivity();
        }
        return view instanceof Context ? (Context) view : null;
    }
}

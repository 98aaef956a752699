/*
 * Base fragment whose presenter is made once in onCreate and lives across view rebuilds, while its
 * link to the view follows the view. onViewCreated attaches the presenter after initAdapter and
 * setupViews. onDestroyView detaches it and releases the ButterKnife bindings.
 */
package com.tech.weatherlive.ui.base.mvp.core.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tech.weatherlive.ui.base.mvp.core.view.BasePresenter;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Fragment with a presenter: shows getLayoutId, binds the views, calls initAdapter and setupViews,
 * then attaches itself to the presenter.
 */
public abstract class BaseFragment<P extends BasePresenter> extends Fragment {
    private P presenter;
    private Unbinder unbinder;

    protected abstract Class<? extends BasePresenter> getPresenterClass();

    public abstract int getLayoutId();

    public abstract void initAdapter(View view);

    public abstract void setupViews();

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The presenter class needs a public no-argument constructor; otherwise creation fails
            // with an IllegalStateException.
            presenter = (P) getPresenterClass().newInstance();
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // The Unbinder is kept so onDestroyView can drop the view references.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initAdapter(view);
        setupViews();
        // Attached last, so the presenter finds the adapter and the views ready.
        presenter.attachView(this);
    }

    @Override
    public void onDestroyView() {
        // Detaches before unbinding, so the presenter no longer holds the view while its bindings
        // are released.
        presenter.detachView();
        unbinder.unbind();
        super.onDestroyView();
    }

    public P getPresenter() {
        return presenter;
    }
}

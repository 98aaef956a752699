/*
 * Base activity that runs a fixed start-up order in onCreate. It creates the shared settings,
 * builds the presenter from getPresenterClass and attaches it, then sets the layout, binds the
 * views and calls onInitView and onReady. onDestroy undoes this in reverse, closing any progress
 * dialog first.
 */
package com.tech.weatherlive.ui.base.mvp.core.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tech.weatherlive.preferences.AppSettings;
import com.tech.weatherlive.utils.LocaleHelper;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Activity with a presenter: builds the presenter from getPresenterClass, shows getLayoutId,
 * binds the views, then calls onInitView and onReady.
 */
public abstract class BaseMvpActivity<P extends BasePresenter> extends AppCompatActivity {
    private P presenter;
    private Unbinder unbinder;
    private MaterialDialog progressDialog;

    protected abstract Class<? extends BasePresenter> getPresenterClass();

    public abstract int getLayoutId();

    /** Called once the views are bound and the presenter is attached. */
    public abstract void onInitView();

    /** Called after onInitView; screens override it for work that follows the first layout. */
    public void onReady() {
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context in the chosen language before the activity loads any resources.
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        // Built before anything else, so AppSettings.getInstance returns settings during the rest
        // of creation.
        new AppSettings(this);
        super.onCreate(savedInstanceState);
        try {
            presenter = (P) getPresenterClass().newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // The presenter is attached before setContentView, so its attachView must not touch views;
        // they are bound only afterwards.
        presenter.attachView(this);
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        onInitView();
        onReady();
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog that is still showing before the activity's window goes away.
        hideProgress();
        presenter.detachView();
        unbinder.unbind();
        super.onDestroy();
    }

    public P getPresenter() {
        return presenter;
    }

    public void showProgress() {
        if (progressDialog == null) {
            // Built once and reused; it spins without a percentage and the user cannot dismiss it.
            progressDialog = new MaterialDialog.Builder(this).progress(true, 0).cancelable(false).build();
        }
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}

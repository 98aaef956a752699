/*
 * Shows the daily weather news as a panel drawn over other apps, pinned to the top of the screen.
 * show() fills in the address and weather and adds the panel through the WindowManager.
 * updateWeather and setAdView can change the panel afterwards, but only while it is shown.
 * removeView takes the panel off the screen, and release also drops the dismiss listener. Both the
 * close button and a missing overlay permission end in the listener's onDismiss.
 */
package com.tech.weatherlive.ui.news;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldatro.weatherlive.pro.R;
import com.tech.weatherlive.utils.WeatherUtils;
import com.techteam.weathersdk.models.Address;
import com.techteam.weathersdk.models.weather.Currently;
import com.techteam.weathersdk.models.weather.WeatherEntity;

/**
 * The daily weather news, drawn over other apps through the WindowManager. Closing it tells the
 * dismiss listener; without the permission to draw over other apps it is dismissed at once.
 */
public class WeatherNewsDialog {
    private Context context;
    private WindowManager windowManager;
    private View root;
    private DialogInterface.OnDismissListener dismissListener;

    public void show(Context context, Address address, WeatherEntity weatherEntity, DialogInterface.OnDismissListener listener) {
        this.context = context;
        this.dismissListener = listener;
        if (!Settings.canDrawOverlays(context)) {
            // The listener must not be null here, because it is called straight away and nothing
            // is added to the screen.
            listener.onDismiss(null);
            return;
        }
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        root = LayoutInflater.from(context).inflate(R.layout.dialog_weather_news, null);
        String name = WeatherUtils.getAddressName(context, address);
        ((TextView) root.findViewById(R.id.tv_news_address)).setText(name);
        // The panel is removed before the listener is told, so a listener that shows the next
        // panel does not overlap this one.
        root.findViewById(R.id.iv_news_close).setOnClickListener(v -> {
            removeView();
            if (dismissListener != null) dismissListener.onDismiss(null);
        });
        updateWeather(weatherEntity);
        // The panel spans the full width, and its height follows its content.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        windowManager.addView(root, params);
    }

    public void updateWeather(WeatherEntity weatherEntity) {
        // Does nothing before show() or after removal, and also when the weather or its current
        // conditions are missing.
        if (root == null || weatherEntity == null || weatherEntity.getCurrently() == null) return;
        Currently currently = weatherEntity.getCurrently();
        ((ImageView) root.findViewById(R.id.iv_news_icon)).setImageResource(
                WeatherUtils.getWeatherIconRes(currently.getIcon(), currently.getSummary()));
        ((TextView) root.findViewById(R.id.tv_news_temperature)).setText(WeatherUtils.temperatureText(context, currently.getTemperature()));
        ((TextView) root.findViewById(R.id.tv_news_summary)).setText(WeatherUtils.getSummaryText(currently.getSummary(), context));
    }

    public void setAdView(View adView) {
        // Does nothing when no panel is shown.
        if (root == null) return;
        FrameLayout container = root.findViewById(R.id.fl_news_ad);
        // A view can only have one parent, so the ad is detached from its previous container
        // before it is added here.
        if (adView.getParent() instanceof ViewGroup) ((ViewGroup) adView.getParent()).removeView(adView);
        // Any previous ad is cleared, so the container holds only this one.
        container.removeAllViews();
        container.addView(adView);
    }

    /**
     * Safe to call more than once, because root is set to null after the first removal.
     */
    public void removeView() {
        if (root != null && windowManager != null) {
            windowManager.removeView(root);
        }
        root = null;
    }

    public void release() {
        removeView();
        // Later clicks on the close button then cannot reach the old listener.
        dismissListener = null;
    }
}

/*
 * Picks and loads drawables for the weather screens: loadImage hands a resource id to Glide for an
 * ImageView, and getBackgroundByIcon turns a weather icon name into a full-screen background, a
 * mapping that WeatherUtils.getBackgroundRes reuses.
 */
package com.tech.weatherlive.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.eldatro.weatherlive.pro.R;

public class ImageUtils {

    public static void loadImage(Context context, int resId, ImageView imageView) {
        Glide.with(context).load(resId).into(imageView);
    }

    /** The home background for a weather icon name; bg1 when it is empty or unknown. */
    public static int getBackgroundByIcon(String icon) {
        // Null is checked before the switch because switching on a null String throws a
        // NullPointerException.
        if (icon == null) return R.drawable.bg1;
        switch (icon) {
            case "clear-day":
            // Partly cloudy icons share the clear-sky background of the same time of day.
            case "partly-cloudy-day":
                return R.drawable.bg_clear_day;
            case "clear-night":
            case "partly-cloudy-night":
                return R.drawable.bg_clear_night;
            case "rain":
                return R.drawable.bg_rain;
            case "snow":
            // Sleet reuses the snow background.
            case "sleet":
                return R.drawable.bg_snow;
            case "cloudy":
                return R.drawable.bg_cloudy;
            case "fog":
                return R.drawable.bg_fog;
            case "wind":
                return R.drawable.bg_wind;
            default:
                return R.drawable.bg1;
        }
    }
}

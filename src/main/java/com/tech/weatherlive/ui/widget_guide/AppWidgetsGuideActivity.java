/*
 * Shows a static screen that explains how to add the weather widget to the home screen.
 */
package com.tech.weatherlive.ui.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.eldatro.weatherlive.pro.R;
import com.tech.weatherlive.utils.LocaleHelper;

/**
 * How to put the weather widget on the home screen.
 */
public class AppWidgetsGuideActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the app's chosen language to this screen.
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widgets_guide);
    }
}

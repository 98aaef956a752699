/*
 * Lets the user pick which saved address the home-screen widgets show. It builds one radio button
 * per address, with the button id taken from the address id, and checks the address the widgets
 * currently show. Choosing another address saves its id as the widget address and triggers a
 * widget redraw.
 */
package com.tech.weatherlive.ui.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.eldatro.weatherlive.pro.R;
import com.tech.weatherlive.preferences.AppSettings;
import com.tech.weatherlive.ui.widgets.WidgetUpdater;
import com.tech.weatherlive.utils.LocaleHelper;
import com.tech.weatherlive.utils.WeatherUtils;
import com.techteam.weathersdk.data.WeatherRepository;
import com.techteam.weathersdk.models.Address;

/**
 * Widget settings: which saved address the widgets show. A new choice redraws them.
 */
public class AppWidgetSettingActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_settings);
        AppSettings settings = new AppSettings(this);
        RadioGroup group = findViewById(R.id.rg_widget_address);
        // Uses the same fallback rules as the widgets, so the checked row matches what they
        // display.
        Address shown = WidgetUpdater.getWidgetAddress(this);
        for (Address address : WeatherRepository.of(this).getAddresses()) {
            RadioButton button = new RadioButton(this);
            // The button id is the address id cast to int, and the listener saves that value back
            // as the widget address.
            button.setId((int) address.getId());
            button.setText(WeatherUtils.getAddressName(this, address));
            group.addView(button);
            // The button is checked after it is added, so the group can find it by id.
            if (shown != null && shown.getId() == address.getId()) group.check(button.getId());
        }
        // The listener is attached after the initial check, so building the screen does not save a
        // value or redraw the widgets.
        group.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            settings.setWidgetAddressId(checkedId);
            WeatherUtils.updateWidgets(this);
        });
    }
}

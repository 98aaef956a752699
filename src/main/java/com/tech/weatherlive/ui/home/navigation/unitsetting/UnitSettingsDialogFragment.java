/*
 * Shows a single-choice dialog that switches the temperature unit between Celsius and Fahrenheit.
 * The dialog is built from the saved setting, which decides the preselected row. Picking the other
 * unit saves it and posts a restart event, and picking the current unit changes nothing.
 */
package com.tech.weatherlive.ui.home.navigation.unitsetting;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.eldatro.weatherlive.pro.R;
import com.tech.weatherlive.preferences.AppSettings;
import com.techteam.weathersdk.events.MessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Lets the user choose °C or °F; a new choice is saved and the app restarts to show it.
 */
public class UnitSettingsDialogFragment extends DialogFragment {

    public static UnitSettingsDialogFragment newInstance() {
        return new UnitSettingsDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppSettings settings = new AppSettings(getActivity());
        // build() is used instead of show(), because the DialogFragment displays the dialog it
        // returns.
        return new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_unit_settings)
                .items(getString(R.string.lbl_celsius), getString(R.string.lbl_fahrenheit))
                .itemsCallbackSingleChoice(settings.isFahrenheit() ? 1 : 0, (dialog, itemView, which, text) -> {
                    boolean fahrenheit = which == 1;
                    // Re-picking the current unit skips both the save and the app restart.
                    if (fahrenheit != settings.isFahrenheit()) {
                        settings.setFahrenheit(fahrenheit);
                        EventBus.getDefault().post(new MessageEvent(MessageEvent.Type.RECREATE_APP));
                    }
                    return true;
                })
                .build();
    }
}

/*
 * Robolectric tests of the screens around the home-screen widget. The first test follows a tap on
 * the widget's settings icon. The widget starts MainActivity, which starts
 * AppWidgetSettingActivity on its own, and choosing an address there redraws the widget with that
 * address. The second test only checks that the guide screen shows its guide text.
 */
package com.tech.weatherlive.ui.widget_guide;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldatro.weatherlive.pro.R;
import com.tech.weatherlive.TestSupport;
import com.tech.weatherlive.services.ServiceJobs;
import com.tech.weatherlive.ui.home.main.MainActivity;
import com.tech.weatherlive.ui.widgets.WeatherWidgetProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetScreensTest {

    @After
    public void tearDown() {
        // Glide keeps one instance for the whole process, so tearing it down after each test keeps
        // image loading from one test out of the next.
        Glide.tearDown();
    }

    @Test
    public void homeOpensTheWidgetSettingsWhereTheChosenAddressRedrawsTheWidget() {
        TestSupport.saveAddress("Paris", 48.8566, 2.3522);
        long tokyo = TestSupport.saveAddress("Tokyo", 35.6762, 139.6503).getId();
        // The shadow AppWidgetManager inflates the widget layout and runs the provider's update,
        // so the widget already has views to click.
        int widgetId = shadowOf(AppWidgetManager.getInstance(TestSupport.context())).createWidget(WeatherWidgetProvider.class, R.layout.widget_weather);

        shadowOf(AppWidgetManager.getInstance(TestSupport.context())).getViewFor(widgetId).findViewById(R.id.iv_widget_setting).performClick();
        Intent clicked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), clicked.getComponent().getClassName());
        // The home screen is expected to start the settings screen by itself during setup. It is
        // shut down before the settings screen is built from the intent it started.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, clicked).setup();
        Intent opened = shadowOf(home.get()).getNextStartedActivity();
        home.pause().stop().destroy();
        assertEquals(AppWidgetSettingActivity.class.getName(), opened.getComponent().getClassName());

        AppWidgetSettingActivity settings = Robolectric.buildActivity(AppWidgetSettingActivity.class, opened).setup().get();
        RadioGroup group = settings.findViewById(R.id.rg_widget_address);
        // Two saved addresses give two radio buttons in the order they were saved. The first,
        // Paris, starts checked.
        assertEquals(2, group.getChildCount());
        assertTrue(((RadioButton) group.getChildAt(0)).isChecked());
        RadioButton tokyoButton = (RadioButton) group.getChildAt(1);
        assertEquals("Tokyo", tokyoButton.getText().toString());
        tokyoButton.performClick();
        assertEquals("Tokyo", ServiceJobs.widgetText(widgetId, R.id.tv_widget_address));
        // The checked id equals Tokyo's address id, so each button's view id is its address id.
        // Tokyo was saved second, so here that id is 2.
        assertEquals(tokyo, group.getCheckedRadioButtonId());
    }

    @Test
    public void guideShowsHowToPlaceTheWidget() {
        AppWidgetsGuideActivity guide = Robolectric.buildActivity(AppWidgetsGuideActivity.class).setup().get();
        assertEquals(guide.getString(R.string.txt_widget_guide), ((TextView) guide.findViewById(R.id.tv_widget_guide)).getText().toString());
    }
}

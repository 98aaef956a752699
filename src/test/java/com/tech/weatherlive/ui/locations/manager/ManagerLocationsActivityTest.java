/*
 * Walks home, the location manager and search through Robolectric as one flow: each screen is
 * built with the intent the previous one started, and returnResult hands its result back the way
 * Android would. Every controller opened is kept in opened, so closeAll destroys all of them after
 * each test. openHome saves Paris and Tokyo and waits until home shows Paris, so each test starts
 * with two saved addresses and Paris selected.
 */
package com.tech.weatherlive.ui.locations.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldatro.weatherlive.pro.R;
import com.tech.weatherlive.TestSupport;
import com.tech.weatherlive.ui.home.main.MainActivity;
import com.tech.weatherlive.ui.locations.search.SearchLocationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManagerLocationsActivityTest {
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    private MainActivity home;

    @Before
    public void openHome() {
        TestSupport.useStandInServer();
        TestSupport.saveAddress("Paris", 48.8566, 2.3522);
        TestSupport.saveAddress("Tokyo", 35.6762, 139.6503);
        home = open(MainActivity.class, null);
        // waitFor holds the test until home's first load has set the title.
        TestSupport.waitFor(() -> "Paris".equals(title()));
    }

    @After
    public void closeAll() {
        for (ActivityController<? extends Activity> controller : opened) controller.pause().stop().destroy();
        Glide.tearDown();
    }

    @Test
    public void homeTitleOpensTheManagerAndTheChosenAddressShowsOnHome() {
        click(home.findViewById(R.id.tvTitle));
        IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // Home itself starts this request, so the code arrives unmasked; the drawer's request
        // below comes from a fragment and needs the low 16 bits.
        assertEquals(112, started.requestCode);
        ManagerLocationsActivity manager = open(ManagerLocationsActivity.class, started.intent);
        ListView list = manager.findViewById(R.id.lv_locations);
        // The manager lists saved addresses in the order they were saved, so Tokyo is at position
        // 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Tokyo", list.getAdapter().getItem(1));

        // Picking Tokyo finishes the manager with a result, which returnResult delivers to home.
        shadowOf(list).performItemClick(1);
        returnResult(manager, home, started.intent);
        TestSupport.waitFor(() -> "Tokyo".equals(title()));
    }

    @Test
    public void drawerOpensTheManagerWhoseSearchAddsTheAddressShownOnHome() {
        View drawer = home.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        click(drawer.findViewById(R.id.lnl_location));
        IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(113, started.requestCode & 0xffff);
        Intent toManager = started.intent;
        ManagerLocationsActivity manager = open(ManagerLocationsActivity.class, toManager);

        click(manager.findViewById(R.id.btn_add_location));
        Intent toSearch = shadowOf(manager).getNextStartedActivityForResult().intent;
        assertEquals(SearchLocationActivity.class.getName(), toSearch.getComponent().getClassName());
        SearchLocationActivity search = open(SearchLocationActivity.class, toSearch);
        EditText field = search.findViewById(R.id.et_search_location);
        // The search runs only when the keyboard's search action is sent, not on typing alone.
        field.setText("sydney");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = search.findViewById(R.id.rv_address);
        TestSupport.waitFor(() -> results.getChildCount() == 1);
        click(results.getChildAt(0));
        // Picking a result saves it and finishes search after work off the main thread, hence the
        // wait.
        TestSupport.waitFor(search::isFinishing);

        returnResult(search, manager, toSearch);
        // The manager finishes itself as soon as it receives the search result.
        assertTrue(manager.isFinishing());
        returnResult(manager, home, toManager);
        TestSupport.waitFor(() -> "Sydney, Australia".equals(title()));
        RecyclerView rows = drawer.findViewById(R.id.rv_address);
        // Paris, Tokyo and the newly added Sydney give three adapter items.
        assertEquals(3, rows.getAdapter().getItemCount());
    }

    private <A extends Activity> A open(Class<A> type, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Hands a finished screen's result to the screen that started it, as Android does. */
    private static void returnResult(Activity finished, Activity caller, Intent request) {
        // Checked first, so a screen that did not finish fails here rather than handing over a
        // stale result.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Runs whatever the caller posts while handling the result before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String title() {
        return ((TextView) home.findViewById(R.id.tvTitle)).getText().toString();
    }
}

/*
 * Checks SearchLocationActivity's local matching, server search, match highlighting, picking and
 * closing by reading its fields and the text of each laid-out row. The qualifiers fix screen size
 * and density, so rootContainer has a known height for the keyboard test. Each test opens a fresh
 * activity with TestSupport.useStandInServer, and close destroys it and tears down Glide.
 */
package com.tech.weatherlive.ui.locations.search;

import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldatro.weatherlive.pro.R;
import com.tech.weatherlive.TestSupport;
import com.tech.weatherlive.preferences.AppSettings;
import com.techteam.weathersdk.data.WeatherRepository;
import com.techteam.weathersdk.models.Address;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SearchLocationActivityTest {
    private ActivityController<SearchLocationActivity> controller;
    private SearchLocationActivity activity;

    @Before
    public void open() {
        TestSupport.useStandInServer();
        controller = Robolectric.buildActivity(SearchLocationActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        Glide.tearDown();
    }

    @Test
    public void typingMatchesEarlierFindsAndTheServerSearchesOnRequest() {
        // Typing only matches earlier finds; with none yet there are no rows, but
        // tvRecentAddressSearched appears to offer a server search.
        type("york");
        assertEquals(View.VISIBLE, activity.tvRecentAddressSearched.getVisibility());
        assertEquals(0, rows().size());
        // Tapping that label starts the server search; the progress bar shows until the single
        // result arrives.
        activity.tvRecentAddressSearched.performClick();
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        TestSupport.waitFor(() -> rows().size() == 1);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals("New York, USA", rows().get(0).toString());

        // "tokyo" matches no earlier find, so it is sent with the keyboard's search action, and
        // the label is hidden once results show.
        type("tokyo");
        assertEquals(0, rows().size());
        searchOnKeyboard();
        TestSupport.waitFor(() -> rows().size() == 1);
        assertEquals(View.GONE, activity.tvRecentAddressSearched.getVisibility());

        // Both earlier finds hold the trimmed text; each row marks its first "o", in any case.
        type("  O ");
        assertEquals(Arrays.asList("Tokyo, Japan", "New York, USA"), texts(rows()));
        // The first "o" sits at index 1 in "Tokyo, Japan" and at index 5 in "New York, USA", each
        // span one character long.
        assertHighlight(rows().get(0), 1, 2);
        assertHighlight(rows().get(1), 5, 6);
        assertEquals(View.VISIBLE, activity.tvRecentAddressSearched.getVisibility());

        // "İ" lower-cases to two chars; the mark still covers the typed letters.
        findOnServer("kiye");
        assertHighlight(rows().get(0), 10, 14);
    }

    @Test
    public void pickingAResultSavesItWithItsWeatherAndCloses() {
        findOnServer("paris");
        click(activity.rvAddress.getChildAt(0));
        TestSupport.waitFor(activity::isFinishing);
        // The pick stores the address and makes it the selected one, so its id leads back to the
        // saved record and its weather.
        Address saved = WeatherRepository.of(activity).getAddress(new AppSettings(activity).getSelectedAddressId());
        assertEquals("Paris, France", saved.getAddressName());
        assertEquals(48.8566, saved.getLatitude(), 1e-9);
        assertEquals(2.3522, saved.getLongitude(), 1e-9);
        assertEquals("Light Rain", saved.getWeatherEntity().getCurrently().getSummary());
    }

    @Test
    public void cancelClearsTheTextThenClosesTheKeyboardThenLeaves() {
        // The first close only clears the text and the list while the keyboard is shut.
        findOnServer("paris");
        click(activity.findViewById(R.id.iv_close));
        assertEquals("", activity.etSearch.getText().toString());
        assertEquals(0, rows().size());

        // The keyboard opens and the window shrinks the content above it.
        InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
        keyboard.showSoftInput(activity.etSearch, 0);
        int height = activity.rootContainer.getHeight();
        // Shrinking the content by 900 pixels and dispatching a global layout makes the activity
        // treat the keyboard as open, so close hides the keyboard and does not leave.
        resizeContent(height - 900);
        click(activity.findViewById(R.id.iv_close));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertFalse(activity.isFinishing());

        // Restoring the full height reads as the keyboard being closed, so the third close
        // finishes the activity.
        resizeContent(height);
        click(activity.findViewById(R.id.iv_close));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bottomBannerStaysEmptyWhenNoAdLoads() {
        // Idling lets any pending ad callbacks run before the banner container is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.llBannerBottom.getChildCount());
    }

    @Test
    public void failedSearchesLeaveTheListAndSayWhyAndNoMatchEmptiesIt() throws Exception {
        findOnServer("paris");
        ConnectivityManager network = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Offline, a search shows a toast, no progress bar and keeps the earlier result.
        shadowOf(network).setActiveNetworkInfo(null);
        searchOnKeyboard();
        assertEquals("Network not found", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(1, rows().size());

        shadowOf(network).setActiveNetworkInfo(online);
        int closedPort;
        // The port is bound and then released at once, so nothing listens on it and the request
        // fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        TestSupport.pointServerAt("http://127.0.0.1:" + closedPort + "/");
        searchOnKeyboard();
        TestSupport.waitFor(() -> activity.progressBar.getVisibility() == View.GONE);
        // The failure toast starts with a fixed prefix, and the earlier result stays listed.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Search failed: "));
        assertEquals(Arrays.asList("Paris, France"), texts(rows()));

        // Back on the working server, a search with no match empties the list and adds no toast.
        TestSupport.useStandInServer();
        int toasts = ShadowToast.shownToastCount();
        type("atlantis");
        searchOnKeyboard();
        TestSupport.waitFor(() -> activity.progressBar.getVisibility() == View.GONE);
        assertEquals(0, rows().size());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void blankTextSearchesNothingAndAnEmptyFieldClearsTheList() {
        // An empty field sends no search: no progress bar and no toast.
        searchOnKeyboard();
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(0, ShadowToast.shownToastCount());

        findOnServer("paris");
        type("par");
        // Whitespace-only text keeps the current list and the recent-search label; only an empty
        // field clears both.
        type("   ");
        assertEquals(1, rows().size());
        assertEquals(View.VISIBLE, activity.tvRecentAddressSearched.getVisibility());
        type("");
        assertEquals(0, rows().size());
        assertEquals(View.GONE, activity.tvRecentAddressSearched.getVisibility());
    }

    @Test
    public void aRowGoneBeforeThePickRunsSavesNothing() {
        // "an" returns three rows; row 2 is tapped, then "par" filters the list down to one row
        // before the pick's delayed work runs.
        type("an");
        searchOnKeyboard();
        TestSupport.waitFor(() -> rows().size() == 3);
        click(activity.rvAddress.getChildAt(2));
        type("par");
        assertEquals(1, rows().size());
        // After 500 ms the pick has run, found its row gone and saved nothing, so the activity
        // stays open.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(activity.isFinishing());
        assertTrue(WeatherRepository.of(activity).getAddresses().isEmpty());
    }

    private void type(String text) {
        activity.etSearch.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void searchOnKeyboard() {
        activity.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private void findOnServer(String text) {
        type(text);
        searchOnKeyboard();
        TestSupport.waitFor(() -> rows().size() == 1);
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void resizeContent(int height) {
        activity.rootContainer.layout(0, 0, activity.rootContainer.getWidth(), height);
        activity.rootContainer.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    private List<CharSequence> rows() {
        // Idles first so pending filter and adapter updates are laid out before the children are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<CharSequence> rows = new ArrayList<>();
        for (int i = 0; i < activity.rvAddress.getChildCount(); i++) {
            // Text is kept as CharSequence so the highlight spans survive for assertHighlight.
            rows.add(((TextView) activity.rvAddress.getChildAt(i).findViewById(R.id.tv_address)).getText());
        }
        return rows;
    }

    private static List<String> texts(List<CharSequence> rows) {
        List<String> texts = new ArrayList<>();
        for (CharSequence row : rows) texts.add(row.toString());
        return texts;
    }

    private static void assertHighlight(CharSequence row, int start, int end) {
        Spanned spanned = (Spanned) row;
        // Exactly one TextAppearanceSpan must cover the row, bold and over the given start and end
        // offsets.
        TextAppearanceSpan[] spans = spanned.getSpans(0, row.length(), TextAppearanceSpan.class);
        assertEquals(1, spans.length);
        assertEquals(start, spanned.getSpanStart(spans[0]));
        assertEquals(end, spanned.getSpanEnd(spans[0]));
        assertEquals(Typeface.BOLD, spans[0].getTextStyle());
    }
}

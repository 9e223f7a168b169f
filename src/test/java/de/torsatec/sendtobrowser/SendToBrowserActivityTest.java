/*
 * Robolectric tests of the share handler build the activity from a share intent and register fake
 * apps in the shadow package manager. Each test then either types into the field and clicks the
 * open button, or lets autoredirect open at once, and reads the intent that was started. Between
 * them the tests cover finding a link in text, falling back to a search, the autoredirect flag
 * kept in shared preferences, a missing browser, and refused types or actions. Apps installed and
 * preferences saved earlier in a test carry over to later activities in that same test.
 */
package de.torsatec.sendtobrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendToBrowserActivityTest {

    /**
     * A null text leaves out EXTRA_TEXT altogether; the autoredirect test uses this to cover a
     * share with no content.
     */
    private static SendToBrowserActivity share(String action, String type, String text) {
        Intent intent = new Intent(action).setType(type);
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        return Robolectric.buildActivity(SendToBrowserActivity.class, intent).setup().get();
    }

    private static SendToBrowserActivity shareText(String text) {
        return share(Intent.ACTION_SEND, "text/plain", text);
    }

    /** Registers a host app that handles the action (and, for a browser, http and https). */
    private static void install(String packageName, String action) {
        // The activity name is the package plus ".Main", for example "org.browser.Main".
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(action);
        // Only view filters get the http and https schemes, so such an app counts as a browser for
        // web links, while a web-search filter carries no data.
        if (Intent.ACTION_VIEW.equals(action)) {
            filter.addDataScheme("http");
            filter.addDataScheme("https");
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private static EditText field(SendToBrowserActivity activity) {
        return (EditText) activity.findViewById(R.id.stb_edittext_url);
    }

    /** Edits the field and taps the open button, as a user does. */
    private static Intent open(SendToBrowserActivity activity, String text) {
        // Whatever the share brought in is overwritten here. The button is reached as the third
        // child of the field's parent, so this depends on the layout order.
        field(activity).setText(text);
        ((ViewGroup) field(activity).getParent()).getChildAt(2).performClick();
        // This returns the next started intent and removes it from the queue; it is null when
        // nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static boolean savedAutoredirect() {
        // A missing key reads as false, matching an unchecked box.
        return RuntimeEnvironment.getApplication().getSharedPreferences("SendToBrowserSettings", Context.MODE_PRIVATE)
                .getBoolean("autoredirect", false);
    }

    @Test
    public void shareScreenShowsSharedText() {
        SendToBrowserActivity activity = shareText("shared words");
        assertEquals("shared words", field(activity).getText().toString());
        assertFalse(((CheckBox) activity.findViewById(R.id.stb_autoredirect_checkbox)).isChecked());
        // With autoredirect off, sharing alone starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void openViewsTheUrlInTheText() {
        install("org.browser", Intent.ACTION_VIEW);
        // The shared extra "unused" has no effect; only the text in the field is opened.
        Intent started = open(shareText("unused"), "read this: https://example.org/a?b=c");
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org/a?b=c", started.getDataString());
        // The link ends at the first whitespace: words after it are not part of the address.
        assertEquals("https://example.org/a", open(shareText("unused"), "read https://example.org/a more words").getDataString());
        // A newline ends the link just as a space does.
        assertEquals("http://example.org/b", open(shareText("unused"), "see http://example.org/b\nshared").getDataString());
        assertEquals("https://example.org/c", open(shareText("unused"), "https://example.org/c via app").getDataString());
    }

    @Test
    public void textWithoutUrlIsSearched() {
        install("org.browser", Intent.ACTION_VIEW);
        Intent started = open(shareText("cheap flights"), "cheap flights");
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // With only a browser installed, the words go into a search URL with spaces turned into
        // plus signs, so "cheap flights" becomes q=cheap+flights.
        assertEquals("https://www.google.com/search?q=cheap+flights&hl=en&cr=countryUS", started.getDataString());

        // Once an app handles web search, it is chosen over the search URL and receives the raw
        // text in QUERY.
        install("org.search", Intent.ACTION_WEB_SEARCH);
        started = open(shareText("cheap flights"), "cheap flights");
        assertEquals(Intent.ACTION_WEB_SEARCH, started.getAction());
        assertEquals("cheap flights", started.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void autoredirectIsSavedAndOpensAtOnce() {
        CheckBox box = (CheckBox) shareText("x").findViewById(R.id.stb_autoredirect_checkbox);
        box.performClick();
        assertTrue(savedAutoredirect());
        box.performClick();
        assertFalse(savedAutoredirect());
        // The third click leaves the box checked, so the later shares in this test open at once.
        box.performClick();

        install("org.browser", Intent.ACTION_VIEW);
        SendToBrowserActivity activity = shareText("http://example.org/");
        // When the link opens at once, the edit layout is never shown, so the field is null.
        assertNull(field(activity));
        assertEquals("http://example.org/", shadowOf(activity).getNextStartedActivity().getDataString());

        activity = shareText(null);
        // Even with autoredirect on, a share without text starts nothing and only shows the
        // invalid-content toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.stb_url_invalid_in_content), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noBrowserShowsToastAndStoreSearch() {
        // No app is installed here, so opening falls back to a toast and a store search for a
        // browser.
        SendToBrowserActivity activity = shareText("https://example.org/");
        Intent started = open(activity, "https://example.org/");
        assertEquals(activity.getString(R.string.stb_no_browser_is_installed), ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://search?q=browser", started.getDataString());
    }

    @Test
    public void otherTypeOrActionIsRefused() {
        SendToBrowserActivity activity = share(Intent.ACTION_SEND, "image/png", "https://example.org/");
        assertEquals(activity.getString(R.string.stb_url_invalid_in_content), ShadowToast.getTextOfLatestToast());
        // Clearing the toast means the next check cannot pass on the toast left by the image
        // share.
        ShadowToast.reset();
        activity = share(Intent.ACTION_VIEW, "text/plain", "https://example.org/");
        assertEquals(activity.getString(R.string.stb_url_invalid_in_content), ShadowToast.getTextOfLatestToast());
        // A refused action shows the toast without ever showing the field.
        assertNull(field(activity));
    }
}

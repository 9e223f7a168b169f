/*
 * Receives plain text shared through ACTION_SEND and opens it in a browser. handleFromIntent and
 * handleFromTextView run one chain: view a URL found in the text, else send a web-search intent,
 * else view a Google search URL. The first step returning true ends the chain. A stored
 * autoredirect flag decides whether onCreate runs the chain at once or shows a form with an
 * editable field and a checkbox, whose button runs the chain on the edited text. Other intents,
 * and chains where every step fails, end in a toast.
 */
package de.torsatec.sendtobrowser;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

public class SendToBrowserActivity extends AppCompatActivity {

    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        final String action = intent.getAction();
        final String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null && "text/plain".equals(type)) {

                // With autoredirect on, no layout is set; only the chain runs, with a toast if
                // every step fails.
                if(isAutoredirect()) {
                    if(!handleFromIntent(intent)) {
                        showUnsupportedContentMessage(null);
                    }
                } else {
                    setContentView(R.layout.activity_sendtobrowser);
                    CheckBox autoredirectCheckbox = (CheckBox) findViewById(R.id.stb_autoredirect_checkbox);
                    // Each toggle is stored at once, but it only takes effect on a later share,
                    // when onCreate reads the flag again.
                    autoredirectCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            setAutoredirect(isChecked);
                        }
                    });
                    EditText edittextUrl = (EditText) findViewById(R.id.stb_edittext_url);
                    String sharedText = getSharedText(intent);
                    edittextUrl.setText(sharedText == null ? "" : sharedText);
                }
        } else {
            showUnsupportedContentMessage(null);
        }
    }

    /**
     * Takes a View so it can serve as the form button's click handler. It reads the field's
     * current text, which the user may have edited.
     */
    public void onClick_openUrlInBrowser(View openUrlInBrowserButton) {
        EditText edittextUrl = (EditText) findViewById(R.id.stb_edittext_url);
        if(!handleFromTextView(edittextUrl)) {
            showUnsupportedContentMessage(null);
        }
    }

    /**
     * Opens the private preferences file once and reuses it. This no-argument private method is
     * distinct from the inherited two-argument Context method it calls.
     */
    private SharedPreferences getSharedPreferences() {
        if(sharedPreferences == null) {
            sharedPreferences = getSharedPreferences("SendToBrowserSettings", MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    private boolean isAutoredirect() {
        return getSharedPreferences().getBoolean("autoredirect", false);
    }

    private void setAutoredirect(boolean autoredirect) {
        getSharedPreferences().edit().putBoolean("autoredirect", autoredirect).apply();
    }

    private String getSharedText(Intent intent) {
        if (intent == null) {
            return null;
        }
        return intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    boolean handleFromTextView(TextView textView) {
        boolean handled = false;
        if(textView != null) {
            // An empty field gives an empty string, not null. findUrl rejects it, but the
            // web-search step still receives it.
            String text = (textView.getText() != null) ? textView.getText().toString() : null;
            // The || operators short-circuit, so each later step runs only when the earlier ones
            // return false; the order sets priority.
            if ( handleSendAsUrlFromSharedText( text)
                    || handleSendAsTextFromSharedText( text)
                    || handleSendAsGoogleSearchFromSharedText( text)) {
                handled = true;
            }
        }
        return handled;
    }

    boolean handleFromIntent(Intent intent) {
        boolean handled = false;

        if(intent != null) {
            String sharedTextFromIntent = getSharedText(intent);

            if ( handleSendAsUrlFromSharedText( sharedTextFromIntent)
                    || handleSendAsTextFromSharedText( sharedTextFromIntent)
                    || handleSendAsGoogleSearchFromSharedText( sharedTextFromIntent)) {
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Returns null when no http or https URL can be parsed from the text; the URL ends at the first
     * whitespace.
     */
    private Uri findUrl(final String urlString) {
        if (TextUtils.isEmpty(urlString)) {
            return null;
        }

        URL url = null;
        try {
            // The first try parses the text up to its first whitespace. It succeeds when the share
            // starts with a URL in any scheme java.net.URL accepts.
            url = new URL(urlString.split("\\s+")[0]);
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        // Fallback for text that does not start with a URL: parse from the first "https:" up to
        // the next whitespace. For "read this https:… now", the token "read" fails and the part
        // from "https:" up to " now" is parsed instead. The https search runs before the http one,
        // so an https link wins even if an http link appears earlier.
        if(url == null && urlString.contains("https:")) {
            try {
                url = new URL(urlString.substring(urlString.indexOf("https:"), urlString.length()).split("\\s+")[0]);
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
        }
        if(url == null &&  urlString.contains("http:")) {
            try {
                url = new URL(urlString.substring(urlString.indexOf("http:"), urlString.length()).split("\\s+")[0]);
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
        }

        // Any failure here leaves null, which makes startActivityOpenBrowser return false so the
        // chain moves on.
        Uri uri = null;
        if (url != null) {
            try {
                uri = Uri.parse(url.toString());
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
        }
        return uri;
    }

    private boolean handleSendAsGoogleSearchFromSharedText(String sharedText) {
        return startActivityOpenBrowser(createGoogleSearchUri(sharedText));
    }

    private Uri createGoogleSearchUri(String sharedText) {
        Uri uri;
        try {
            String googleSearchUrl = "https://www.google.com/search?";
            googleSearchUrl += "q=";
            // URLEncoder form-encodes with UTF-8, so spaces become plus signs. A null text throws
            // NullPointerException, caught below, which yields a null URI and a false result.
            googleSearchUrl += URLEncoder.encode(sharedText, "UTF-8");
            // Language and country are appended only when non-empty. For example, text "a b" under
            // a German locale for Germany gives q=a+b&hl=de&cr=countryDE.
            final Locale locale = getResources().getConfiguration().locale;
            if(locale != null) {
                if(!TextUtils.isEmpty(locale.getLanguage())) {
                    googleSearchUrl += "&";
                    googleSearchUrl += "hl=";
                    googleSearchUrl += locale.getLanguage();
                }
                if(!TextUtils.isEmpty(locale.getCountry())) {
                    googleSearchUrl += "&";
                    googleSearchUrl += "cr=country";
                    googleSearchUrl += locale.getCountry();
                }
            }
            uri = Uri.parse(googleSearchUrl);
        } catch (Exception e) {
            e.printStackTrace();
            uri = null;
        }
        return uri;
    }

    private boolean handleSendAsUrlFromSharedText(String sharedText) {
        return startActivityOpenBrowser(findUrl(sharedText));
    }

    private boolean handleSendAsTextFromSharedText(String sharedText) {
        return startActivityWebSearch(sharedText);
    }

    /**
     * Returns true both when a viewer starts and when none exists, because the store is opened
     * instead. So a found URL with no browser stops the chain before the search steps. A null URI
     * returns false so the next step runs.
     */
    private boolean startActivityOpenBrowser(Uri uri) {
        if (uri != null) {
            try {
                final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(uri);
                if (checkIntentCanBeHandled(browserIntent)) {
                    startActivity(browserIntent);
                    return true;
                } else {
                    handleNoBrowserInstalled();
                    return true;
                }
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
        }
        return false;
    }

    private void handleNoBrowserInstalled() {
        showInstallBrowserMessage();
        // Tries the store app's market scheme first. If no activity handles it, the store's web
        // page is opened instead, and a failure there is only logged.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://search?q=" + "browser"));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/search?q=" + "browser")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false for null text or when no activity handles ACTION_WEB_SEARCH; only then does
     * the chain reach the Google URL step.
     */
    private boolean startActivityWebSearch(String sharedText) {
        if (sharedText != null) {
            try {
                final Intent browserIntent = new Intent(Intent.ACTION_WEB_SEARCH);
                browserIntent.putExtra(SearchManager.QUERY, sharedText);
                if (checkIntentCanBeHandled(browserIntent)) {
                    startActivity(browserIntent);
                    return true;
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    boolean checkIntentCanBeHandled(Intent intent) {
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        return (activities != null && activities.size() > 0);
    }

    void showInstallBrowserMessage() {
        Toast.makeText(this, getString(R.string.stb_no_browser_is_installed), Toast.LENGTH_LONG).show();
    }

    void showUnsupportedContentMessage(String content) {
        // Every caller in this activity passes null, so the generic invalid-URL message is shown.
        // Non-empty content would instead be formatted into the not-found message.
        String message = getString(R.string.stb_url_invalid_in_content);
        if (!TextUtils.isEmpty(content)) {
            message = String.format(getString(R.string.stb_url_not_found_in_content), content);
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

}

/*
 * Exercises the screens reached from MainActivity's menu under Robolectric on a fixed 360x640 dp
 * xhdpi screen: notifications, refer-and-earn, the partner form, the info pages, the profile and
 * nearby deals. The local backend is ensured before every test. Small helpers set shared device
 * state: signIn writes a signed-in user's preferences, online swaps the active network, deviceAt
 * fakes a GPS fix, and unreachable opens a screen while the server cannot be reached. Expected
 * values are mostly fetched from the same endpoints the app calls. The assertions therefore
 * compare what the server sent with what the rows show, not with fixed text.
 */
package com.alvodor.couponglobal;

import static com.alvodor.couponglobal.Screens.prefs;
import static com.alvodor.couponglobal.Screens.texts;
import static com.alvodor.couponglobal.Screens.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The screens of MainActivity's menu, run against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MoreScreensTest {
    /**
     * The same coordinates feed both deviceAt and dealsNear, so the deals the test fetches are the
     * ones the app should list.
     */
    static final double LAT = 28.6129, LNG = 77.2295;   // the device, in New Delhi

    @Before
    public void setUp() {
        // Called before each test; it returns at once when ports 80 and 443 already answer, so
        // only the first call can start a server.
        Backend.ensureRunning();
    }

    static void signIn(String code) {
        // commit writes the preferences synchronously, so a screen built right after signIn
        // already sees the signed-in user.
        prefs().edit()
                .putBoolean("registered", true).putString("Email", "support@store.example").putString("Name", "Store Support")
                .putString("referral_code", code).commit();
    }

    static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passing null clears the active network, which makes a connectivity check like
        // SignUpActivity.isOnline report offline.
        shadowOf(cm).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static void deviceAt(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        // The provider must be enabled as well as given a last known location for the fix to be
        // returned; the fix is timestamped with the current time.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** MainActivity as the feature tour starts it (with getAllData's answer), its nearby deals opened from the menu. */
    static MainActivity openNearby() throws Exception {
        DataService.dataExtra = Backend.md5("support@store.example");   // as the feature tour sends it
        // getDataFromServer is called directly, so MainActivity gets the same "data" extra it
        // would get after the splash screen.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("data", DataService.getDataFromServer().toString());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_nearby));
        // Idling the main looper lets the menu's fragment change take effect. runStarted then runs
        // the services started so far, which Robolectric otherwise only records.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Services.runStarted();
        return main;
    }

    static RecyclerView deals(Activity main) {
        // The search starts inside the container, so the recycler found belongs to the fragment
        // shown there.
        return (RecyclerView) main.findViewById(R.id.container).findViewById(R.id.my_recycler_view);
    }

    static String rowText(RecyclerView rv, int child, int id) {
        // child is an index among the currently attached row views, not an adapter position, so 0
        // is the first visible row.
        return ((TextView) rv.getChildAt(child).findViewById(id)).getText().toString();
    }

    // ---- notifications ------------------------------------------------------------------------------------------

    @Test
    public void notificationsShowTheBackendsList() throws Exception {
        // The expected list comes from the same endpoint the screen loads from.
        JSONArray sent = new JSONObject(Backend.get("http://coupons.example/service/getNotification.php")).getJSONArray("info");
        NotificationViewActivity a = Robolectric.buildActivity(NotificationViewActivity.class).setup().get();
        final RecyclerView rv = (RecyclerView) a.findViewById(R.id.my_recycler_view);
        assertTrue(waitUntil(20000, () -> rv.getChildCount() > 0));
        // The adapter must hold every entry sent, not only the rows currently attached.
        assertEquals(sent.length(), rv.getAdapter().getItemCount());
        JSONObject first = sent.getJSONObject(0);
        assertEquals(first.getString("notify_title"), rowText(rv, 0, R.id.notifyTitle));
        assertEquals(first.getString("notify_msg"), rowText(rv, 0, R.id.notifyMsg));
        assertEquals(first.getString("notify_date"), rowText(rv, 0, R.id.notifyDate));
        assertFalse(a.findViewById(R.id.fetchDetailText).isShown());
    }

    @Test
    public void notificationsOfflineOfferRetry() throws Exception {
        // The network is removed before the activity is built, so its first load attempt already
        // sees no network.
        online(false);
        NotificationViewActivity a = Robolectric.buildActivity(NotificationViewActivity.class).setup().get();
        TextView status = (TextView) a.findViewById(R.id.fetchDetailText);
        assertEquals("Network isn't available , Unable to find Notifications.", status.getText().toString());
        View retry = a.findViewById(R.id.retryBtn);
        assertTrue(retry.isShown());
        online(true);
        // The network is back before the click, so the retry must load rows and hide the retry
        // button, the status text and imlayout.
        retry.performClick();
        final RecyclerView rv = (RecyclerView) a.findViewById(R.id.my_recycler_view);
        assertTrue(waitUntil(20000, () -> rv.getChildCount() > 0));
        assertFalse(retry.isShown() || status.isShown() || a.findViewById(R.id.imlayout).isShown());
    }

    /** Opens a screen while the server cannot be reached; waits (at most 20 s) for text. */
    static <T extends Activity> T unreachable(java.util.concurrent.Callable<T> open, String text) throws Exception {
        // The wait runs inside Screens.unreachable, so the expected text must appear while the
        // server still cannot be reached; a miss fails with the screen's texts.
        return Screens.unreachable(() -> {
            final T a = open.call();
            assertTrue(texts(a).toString(), waitUntil(20000, () -> texts(a).contains(text)));
            return a;
        });
    }

    @Test
    public void notificationsThatFailToLoadOfferRetry() throws Exception {
        NotificationViewActivity a = unreachable(() -> Robolectric.buildActivity(NotificationViewActivity.class).setup().get(),
                "Problem Fetching Notifications, Try Again!");
        // The retry happens after unreachable has returned, and rows are expected to load from it.
        a.findViewById(R.id.retryBtn).performClick();
        final RecyclerView rv = (RecyclerView) a.findViewById(R.id.my_recycler_view);
        assertTrue(waitUntil(20000, () -> rv.getChildCount() > 0));
    }

    // ---- refer and earn ---------------------------------------------------------------------------------------

    static ReferViewActivity refer() throws Exception {
        signIn("fdebafbcb");
        // referralAmount "50" is expected back in the detail text with a rupee sign.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ReferViewActivity.class).putExtra("referralAmount", "50");
        return Robolectric.buildActivity(ReferViewActivity.class, i).setup().get();
    }

    @Test
    public void referShowsTheCodeAndSharesIt() throws Exception {
        ReferViewActivity a = refer();
        assertEquals("fdebafbcb", ((TextView) a.findViewById(R.id.inviteCode)).getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.referDetail)).getText().toString().startsWith("Invite friends and Get upto \u20b950 for every referral"));
        a.findViewById(R.id.inviteBtn).performClick();
        // The invite button starts a chooser whose EXTRA_INTENT is an ACTION_SEND carrying the
        // code in upper case.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Use my Referral Code: FDEBAFBCB while signing up"));
    }

    @Test
    public void referShareButtonsNeedTheirApps() throws Exception {
        ReferViewActivity a = refer();
        a.findViewById(R.id.whatsappBtn).performClick();
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.fbmsgBtn).performClick();
        assertEquals("Facebook Messenger not Installed", ShadowToast.getTextOfLatestToast());
        // Neither share button may start anything while its app is missing.
        assertNull(shadowOf(a).getNextStartedActivity());

        for (String app : new String[]{"com.whatsapp", "com.facebook.orca"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            // Registering the packages with the shadow package manager lets the installed-app
            // checks succeed on the next clicks.
            shadowOf(a.getPackageManager()).installPackage(info);
        }
        a.findViewById(R.id.fbmsgBtn).performClick();
        assertEquals("com.facebook.FacebookActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.whatsappBtn).performClick();
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals("com.whatsapp", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("FDEBAFBCB"));

        a.findViewById(R.id.twBtn).performClick();
        Intent tweet = shadowOf(a).getNextStartedActivity();
        assertTrue(tweet.getDataString().startsWith("https://twitter.com/intent/tweet?text="));
        // The tweet link carries the text and an encoded app URL as query parameters.
        assertTrue(tweet.getDataString().contains("&url=https%3A%2F%2Flink.example%2Fapp"));
    }

    // ---- partner with us ----------------------------------------------------------------------------------------

    static PartnerActivity partner(String name, String business, String email, String mobile) {
        PartnerActivity a = Robolectric.buildActivity(PartnerActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.name)).setText(name);
        ((EditText) a.findViewById(R.id.business)).setText(business);
        ((EditText) a.findViewById(R.id.email)).setText(email);
        ((EditText) a.findViewById(R.id.mobile)).setText(mobile);
        // The form is submitted at once, and the helper returns without waiting for the reply.
        a.findViewById(R.id.circularButton1).performClick();
        return a;
    }

    @Test
    public void partnerSignUpIsKeptAndTheFormClears() throws Exception {
        // A fresh address each run, because the server refuses a second sign-up with an email it
        // already has.
        String email = "shop" + System.nanoTime() + "@mail.example";
        final PartnerActivity a = partner("Asha Rao", "Rao Sweets", email, "9876512345");
        assertTrue(waitUntil(20000, () -> texts(a).contains("Thanks for showing interest in partnering with us. We will get back to you soon!")));
        // After a successful submission all four fields are cleared.
        for (int id : new int[]{R.id.name, R.id.business, R.id.email, R.id.mobile})
            assertEquals("", ((EditText) a.findViewById(id)).getText().toString());
        String outbox = new String(Files.readAllBytes(new File(Backend.RUN, "outbox.txt").toPath()), "UTF-8");
        // The mail text is checked in the outbox file that the server writes.
        assertTrue(outbox.contains("To: " + email + "\nSubject: Partnering with us\nDear Asha Rao, thanks for your interest in listing Rao Sweets."));
    }

    @Test
    public void partnerNeedsEveryFieldAndOneSignUpAnEmail() throws Exception {
        String[] v = {"Asha Rao", "Rao Sweets", "rao" + System.nanoTime() + "@mail.example", "9876512345"};
        // Each of the four fields in turn is set to two spaces, which must count as blank. For
        // example, when blank is 2 only the email is spaces.
        for (int blank = 0; blank < 4; blank++) {
            String[] f = v.clone();
            f[blank] = "  ";
            // Clearing toasts first means the latest toast must come from this attempt.
            ShadowToast.reset();
            PartnerActivity a = partner(f[0], f[1], f[2], f[3]);
            assertEquals("All Fields are required!", ShadowToast.getTextOfLatestToast());
            // A refused form keeps what was typed rather than clearing it.
            assertEquals(f[0], ((EditText) a.findViewById(R.id.name)).getText().toString());
        }
        final PartnerActivity first = partner(v[0], v[1], v[2], v[3]);
        // A cleared name field is the sign that this first submission succeeded.
        assertTrue(waitUntil(20000, () -> ((EditText) first.findViewById(R.id.name)).getText().length() == 0));
        // The same address in upper case is still refused, shown by the mail-issue message and the
        // kept name field.
        final PartnerActivity again = partner(v[0], v[1], v[2].toUpperCase(Locale.ROOT), v[3]);
        assertTrue(waitUntil(20000, () -> texts(again).contains("There is some issue sending mail. Please try after sometime")));
        assertEquals(v[0], ((EditText) again.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void partnerSaysSoWhenTheServerCannotBeReached() throws Exception {
        // Unreachable waits for the generic failure text, and the typed values must survive the
        // failure.
        PartnerActivity a = unreachable(() -> partner("Asha Rao", "Rao Sweets", "asha@mail.example", "9876512345"), "Some unknown issue!");
        assertEquals("Asha Rao", ((EditText) a.findViewById(R.id.name)).getText().toString());
    }

    // ---- FAQ, about, privacy, terms, profile --------------------------------------------------------------------

    @Test
    public void faqAboutPrivacyAndTermsOpen() throws Exception {
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        assertTrue(texts(faq).contains("Can I get cashback if I directly shop from the retailer\u2019s website?"));
        List<String> f = texts(faq);   // each question with its own answer below it
        int q = f.indexOf("How to contact customer support team?");
        // The question must not be first in the list, and the entries after it must alternate: its
        // answer, the next question, then that question's answer.
        assertTrue(f.toString(), q > 0 && f.get(q + 1).contains("support@mail.example") && f.get(q + 2).startsWith("Can I get cashback")
                && f.get(q + 3).startsWith("To earn cashback"));
        AboutViewActivity about = Robolectric.buildActivity(AboutViewActivity.class).setup().get();
        assertTrue(texts(about).contains("ABOUT US"));
        assertTrue(about.findViewById(R.id.plusOneButton).isEnabled() && about.findViewById(R.id.likeView).isShown());
        PrivacyViewActivity privacy = Robolectric.buildActivity(PrivacyViewActivity.class).setup().get();
        assertTrue(texts(privacy).stream().anyMatch(t -> t.startsWith("Privacy Policy")));
        // link, heading and fromView are the extras the web screen is opened with.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SlideWebActivity.class).putExtra("link", "http://offers-site.example/terms-conditions")
                .putExtra("heading", "Terms").putExtra("fromView", "terms");
        SlideWebActivity terms = Robolectric.buildActivity(SlideWebActivity.class, i).setup().get();
        assertTrue(texts(terms).contains("Terms"));
        android.webkit.WebView web = findWebView(terms.getWindow().getDecorView());
        // getLastLoadedUrl proves the page requested is exactly the given link.
        assertEquals("http://offers-site.example/terms-conditions", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Depth-first search of the view tree, returning the first WebView found or null when there is
     * none.
     */
    static android.webkit.WebView findWebView(View v) {
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.webkit.WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        return null;
    }

    @Test
    public void profileShowsTheSignedInUser() throws Exception {
        signIn("fdebafbcb");
        // The controller is kept so the same activity can be recreated below.
        org.robolectric.android.controller.ActivityController<ProfileViewActivity> c = Robolectric.buildActivity(ProfileViewActivity.class).setup();
        final ProfileViewActivity a = c.get();
        assertTrue(waitUntil(20000, () -> texts(a).contains("Store Support") && texts(a).contains("support@store.example")));
        c.recreate();   // e.g. a rotation: the profile is shown once, not twice
        assertEquals(1, java.util.Collections.frequency(texts(c.get()), "Store Support"));
    }

    // ---- nearby deals -------------------------------------------------------------------------------------------

    static JSONObject dealsNear(int limit) throws Exception {
        // Asks for the first page (offset 0) of deals at the test location, with limit deals per
        // page.
        return new JSONObject(Backend.get("https://partner-int-api.groupon.com/deals.json?lat=" + LAT + "&lng=" + LNG + "&limit=" + limit + "&offset=0"));
    }

    @Test
    public void nearbyDealsOpenAtTheDevicesLocation() throws Exception {
        deviceAt(LAT, LNG);
        MainActivity main = openNearby();
        final RecyclerView rv = deals(main);
        assertTrue(waitUntil(20000, () -> rv.getChildCount() > 0));
        JSONObject d = dealsNear(1).getJSONArray("deals").getJSONObject(0);
        JSONObject where = d.getJSONArray("options").getJSONObject(0).getJSONArray("redemptionLocations").getJSONObject(0);
        float[] m = new float[1];
        // distanceBetween writes metres into m[0]. Dividing by 1000 and formatting to two decimals
        // gives, for example, 1234.5 m as "1.23 KM".
        Location.distanceBetween(LAT, LNG, where.getDouble("lat"), where.getDouble("lng"), m);
        assertEquals(d.getString("title"), rowText(rv, 0, R.id.offerTitle));
        assertEquals(String.format("%.2f KM", m[0] / 1000), rowText(rv, 0, R.id.kmtitle));
        assertEquals(where.getString("streetAddress1"), rowText(rv, 0, R.id.distanceTitle));
        assertEquals(d.getJSONObject("priceSummary").getInt("discountPercent") + "%", rowText(rv, 0, R.id.discountTitle));
        // The app is expected to show prices with a rupee sign in place of "Rs.".
        assertEquals(d.getJSONObject("priceSummary").getJSONObject("price").getString("formattedAmount").replace("Rs.", "\u20b9"), rowText(rv, 0, R.id.priceTitle));
        // Takes midnight UTC of the end date, subtracts now and truncates to whole days. For
        // example, 60 hours ahead gives 60/24 = 2, shown as "2 Days".
        long days = (java.time.LocalDate.parse(d.getString("endAt").substring(0, 10)).toEpochDay() * 86400000L - System.currentTimeMillis()) / 86400000L;
        assertEquals(days + " Days", rowText(rv, 0, R.id.timeLeftTitle));
        // Tapping a row must open SlideWebActivity with the deal's own URL as its link.
        rv.getChildAt(0).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(SlideWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(d.getString("dealUrl"), web.getStringExtra("link"));
    }

    @Test
    public void nearbyDealsPageFiveAtATimeUntilTheTotal() throws Exception {
        deviceAt(LAT, LNG);
        MainActivity main = openNearby();
        final RecyclerView rv = deals(main);
        assertTrue(waitUntil(20000, () -> rv.getChildCount() > 0));
        JSONObject all = dealsNear(100);
        // The total comes from the server's pagination count; more than 5 are needed so that
        // paging happens at all.
        int total = all.getJSONObject("pagination").getInt("count");
        assertTrue(total > 5);
        List<String> expected = new ArrayList<>(), seen = new ArrayList<>();
        for (int i = 0; i < total; i++) expected.add(all.getJSONArray("deals").getJSONObject(i).getString("title"));
        // The fragment is cast to reach its adapter and loaded list directly.
        Tab4Recycler tab = (Tab4Recycler) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // Watching starts before any scrolling, so every row added afterwards is counted in told.
        int[] told = StartAndMainScreenTest.announced(tab.adapter);
        // Twice the total number of 300 px scrolls is ample to reach the bottom, even with pauses
        // while pages load.
        for (int round = 0; round < 2 * total; round++) {
            // A null entry in dealsList is not a deal, so it is left out of the count.
            int loaded = tab.dealsList.size() - (tab.dealsList.contains(null) ? 1 : 0);
            // The first round must show exactly 5, and later rounds whole pages or the total. For
            // example, with a total of 12 the counts go 5, 10, 12.
            assertTrue(round > 0 ? loaded % 5 == 0 || loaded == total : loaded == 5);
            for (int c = 0; c < rv.getChildCount(); c++) {
                TextView t = (TextView) rv.getChildAt(c).findViewById(R.id.offerTitle);
                // Titles are collected in the order they first appear, so the comparison below
                // checks both the order and that none are missing.
                if (t != null && !seen.contains(t.getText().toString())) seen.add(t.getText().toString());
            }
            rv.scrollBy(0, 300);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // The pause gives the next page's request time to finish before the following scroll.
            Thread.sleep(100);
        }
        assertEquals(expected, seen);
        assertEquals(total, rv.getAdapter().getItemCount());
        // The last attached row must be the last deal, so scrolling did reach the end.
        assertEquals(expected.get(total - 1), rowText(rv, rv.getChildCount() - 1, R.id.offerTitle));
        assertArrayEquals(new int[]{total, 0}, told);   // the list was told of every row it shows
    }

    @Test
    public void nearbyWithoutALocationShowsRetry() throws Exception {
        // No location is set here, so the screen must show the retry panel instead of the list.
        MainActivity main = openNearby();
        final View panel = main.findViewById(R.id.rlayout);
        assertTrue(waitUntil(20000, panel::isShown));
        assertFalse(deals(main).isShown());
        deviceAt(LAT, LNG);
        // The retry runs with a location now available; its newly started service is run
        // explicitly on the next line.
        main.findViewById(R.id.retry).performClick();
        Services.runStarted();
        final RecyclerView rv = deals(main);
        assertTrue(waitUntil(20000, () -> rv.getChildCount() > 0));
        assertFalse(panel.isShown());
    }

    @Test
    public void nearbyDealsOfferRetryWhenTheServerFails() throws Exception {
        deviceAt(LAT, LNG);
        // the deals server cannot be reached
        MainActivity main = Screens.unreachable(() -> {
            // Opening and waiting for the "Uh Oh!" dialog both happen while the deals server
            // cannot be reached.
            MainActivity m = openNearby();
            assertTrue(waitUntil(20000, () -> "Uh Oh!".equals(StartAndMainScreenTest.title(StartAndMainScreenTest.dialog()))));
            return m;
        });
        // OK is pressed once the server is reachable again, and the list is then expected to fill
        // with the first deal on top.
        StartAndMainScreenTest.ok(StartAndMainScreenTest.dialog());
        final RecyclerView rv = deals(main);
        assertTrue(waitUntil(20000, () -> rv.getChildCount() > 0));
        assertEquals(dealsNear(1).getJSONArray("deals").getJSONObject(0).getString("title"), rowText(rv, 0, R.id.offerTitle));
    }
}

/*
 * Drives the app's offer screens under Robolectric: offer lists, sharing menus, offer detail
 * claims and visits, the in-app browser, push offers and search. Each test starts real activities
 * with the intent extras the app sends, acts through views, menu items, dialogs and shadow
 * callbacks, and asserts on the visible text and on the next started intent. Expected offer data
 * comes from the same service endpoints the app calls, read through the app's own parser. Claims
 * and visits are confirmed by polling the service until it knows the transaction id found in the
 * opened URL. Connectivity is switched per test by swapping the shadow's active network.
 */
package com.alvodor.couponglobal;

import static com.alvodor.couponglobal.Screens.await;
import static com.alvodor.couponglobal.Screens.unreachable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.speech.RecognizerIntent;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alvodor.couponglobal.model.CatData;
import com.alvodor.couponglobal.model.Flower;
import com.alvodor.couponglobal.model.PopularStoreData;
import com.alvodor.couponglobal.model.StoreData;
import com.alvodor.couponglobal.parsers.FlowerJSONParser;

import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Offers: offer list, sharing, offer detail, in-app browser, push offers and search, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OffersTest {
    /**
     * Base URL of the service; offers() and waitForTransaction() post to endpoint paths under it.
     */
    static final String API = "http://api.coupons.example/service/";
    Application app;
    /**
     * The active network captured in setUp, kept so setOnline(true) can restore it after
     * setOnline(false) has cleared it.
     */
    NetworkInfo network;

    /**
     * Runs before every test; the network must be read here, while still online, or
     * setOnline(true) would have nothing to restore.
     */
    @Before
    public void setUp() {
        Backend.ensureRunning();
        app = RuntimeEnvironment.getApplication();
        network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    // ---- helpers --------------------------------------------------------------------------------------------

    static void idle(long ms) {
        // Advances the main looper in 100 ms steps, rounding up to whole steps: idle(4200) runs 42
        // steps, idle(150) runs 2 steps, or 200 ms.
        for (long t = 0; t < ms; t += 100) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** The offers the backend lists for a store, parsed as the app parses them. */
    static List<Flower> offers(String store) throws Exception {
        // Posts the store name to fetchCoupon.php, takes the "info" string from the JSON reply and
        // parses it with the app's FlowerJSONParser, so the counts tests expect match what the
        // screens show; a reply without "info" throws JSONException.
        return FlowerJSONParser.parseFeed(new JSONObject(Backend.post(API + "fetchCoupon.php", "storeName", store)).getString("info"));
    }

    /**
     * Returns the first offer of the store with this campaign id, scanning the parsed list in
     * order.
     */
    static Flower offer(String store, String id) throws Exception {
        for (Flower f : offers(store)) if (f.getCampaignId().equals(id)) return f;
        // Throwing AssertionError fails the test with the missing id in its message instead of
        // returning null.
        throw new AssertionError("no offer " + id);
    }

    /** Waits until the backend holds a transaction of this id (sale.php refuses a bad status only for a known id). */
    static void waitForTransaction(String userTran) throws Exception {
        // The condition handed to await holds once the reply's "msg" is "Unknown status", which
        // per the comment above means the app's request recording this id has reached the service.
        await("transaction " + userTran, () -> new JSONObject(Backend.post(API + "sale.php", "user_tran", userTran, "status", "none"))
                .getString("msg").equals("Unknown status"));
    }

    /**
     * Returns null unless the latest dialog is a MaterialDialog that is still showing, so
     * assertNull(dialog()) counts a dismissed dialog as no dialog.
     */
    static MaterialDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof MaterialDialog && d.isShowing() ? (MaterialDialog) d : null;
    }

    /** The visible texts under a view, each followed by '|'. */
    static String texts(View v) {
        // An invisible or gone view is skipped with its whole subtree, so hidden children of a
        // visible parent never appear either.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Depth-first order: a TextView's text (EditText included) comes before its children's. A
        // visible layout holding a TextView "A" and a gone TextView "B" yields "A|"; the trailing
        // '|' lets tests match a whole text such as "MegaMart|" rather than a prefix.
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /**
     * Walks the activity's decor view, so titles and content are both included; dialogs live in
     * their own windows, which is why tests read them through texts(d.getCustomView()).
     */
    static String screen(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /**
     * Each call removes one intent from the shadow's queue of started activities and returns null
     * once it is empty, which assertNull(next(a)) relies on.
     */
    static Intent next(Activity a) {
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    /**
     * "com.alvodor.couponglobal.OfferDetailActivity" becomes "OfferDetailActivity"; classes
     * outside the package keep their full names. Only explicit intents work here, since an
     * implicit one has a null component.
     */
    static String component(Intent i) {
        return i.getComponent().getClassName().replace("com.alvodor.couponglobal.", "");
    }

    /**
     * A null active network is the offline state the offline tests rely on; true puts back the
     * NetworkInfo captured in setUp.
     */
    void setOnline(boolean online) {
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online ? network : null);
    }

    /**
     * setup() takes the activity through create, start, post-create and resume and makes it
     * visible, so the returned activity is resumed with its views laid out.
     */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Started as StoreRecyclerAdapter, NewCaategoryAdapter and MyPopularStoreAdapter start it. */
    static OfferListActivity offerList(Serializable row, String type) throws Exception {
        // The "type" extra is "store", "category" or "popular", matching the row class passed as
        // "rowData".
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OfferListActivity.class).putExtra("rowData", row).putExtra("type", type);
        OfferListActivity a = start(OfferListActivity.class, i);
        // Returns on success (the list has an adapter) or on failure (a dialog shows); callers
        // check which one happened.
        await("offer list", () -> list(a).getAdapter() != null || dialog() != null);
        return a;
    }

    static PullCoverListView list(OfferListActivity a) {
        // The offer list view, a PullCoverListView whose header views shift item positions.
        return (PullCoverListView) a.findViewById(R.id.layout_listview);
    }

    /**
     * The 8 percent cashback set here is where the share text "Cashback upto 8%." checked later
     * comes from.
     */
    static StoreData store(String name) {
        StoreData s = new StoreData();
        s.setStoreName(name);
        s.setStoreCashback("8");
        s.setStoreCashbackType("percent");
        s.setStoreColorImage("http://images.example/stores/" + name.toLowerCase() + "-color.jpg");
        return s;
    }

    /**
     * Sends the offer under "rowData", the same extra the list click sends to the detail screen.
     */
    static OfferDetailActivity detail(Flower f) {
        return start(OfferDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), OfferDetailActivity.class).putExtra("rowData", f));
    }

    // ---- offer list -----------------------------------------------------------------------------------------

    @Test
    public void offerListShowsAStoresCategorysAndPopularStoresOffersAndOpensOne() throws Exception {
        OfferListActivity a = offerList(store("MegaMart"), "store");
        String s = screen(a);
        // The count in the heading must equal the number of offers the service returns for the
        // store, parsed as the app parses them.
        assertTrue(s, s.contains("SHOWING " + offers("MegaMart").size() + " OFFERS IN MegaMart|") && s.contains("Flat 10% off on headphones|"));
        PullCoverListView lv = list(a);
        // Header views come before the offers, so the first offer sits at the header count; with
        // two headers it would be at position 2.
        int row = lv.getHeaderViewsCount();
        Flower first = (Flower) lv.getItemAtPosition(row);
        // performItemClick needs a row view, so one is built from the adapter for the same
        // position.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        Intent detail = next(a);
        assertEquals("OfferDetailActivity", component(detail));
        // The detail screen must receive the tapped offer, compared by campaign id.
        assertEquals(first.getCampaignId(), ((Flower) detail.getSerializableExtra("rowData")).getCampaignId());

        CatData cat = new CatData();
        cat.setCategoryName("Electronics");
        cat.setCatCashback("8");
        cat.setCatCashbackType("percent");
        cat.setCatImage("http://images.example/cats/electronics.jpg");
        s = screen(offerList(cat, "category"));
        // A category lists offers from several stores, so each offer's store name appears in its
        // row.
        assertTrue(s, s.contains("OFFERS IN Electronics|") && s.contains("GadgetZone|") && s.contains("MegaMart|"));

        PopularStoreData pop = new PopularStoreData();
        pop.setStoreName("StyleHub");
        // Popular stores carry cashback as one string with its unit, unlike StoreData's value and
        // type pair.
        pop.setStoreCashback("12%");
        pop.setStoreColorImage("http://images.example/stores/stylehub-color.jpg");
        s = screen(offerList(pop, "popular"));
        assertTrue(s, s.contains("SHOWING " + offers("StyleHub").size() + " OFFERS IN StyleHub|"));
    }

    @Test
    public void offerListRecreatedShowsOneList() throws Exception {
        Intent i = new Intent(app, OfferListActivity.class).putExtra("rowData", store("MegaMart")).putExtra("type", "store");
        // recreate() destroys and rebuilds the activity as a configuration change would, then the
        // list must still load.
        OfferListActivity a = Robolectric.buildActivity(OfferListActivity.class, i).setup().recreate().get();
        await("offer list", () -> list(a).getAdapter() != null);
        // One child in the container means the recreated activity did not add a second list
        // fragment beside the restored one.
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.offerListContainer)).getChildCount());
        assertTrue(a.frag.isAdded());
    }

    @Test
    public void offerListOfflineDialogClosesAndFailureDialogRetries() throws Exception {
        setOnline(false);
        OfferListActivity a = offerList(store("MegaMart"), "store");
        // Offline, the list shows a "Whoops!" dialog whose negative button closes the screen.
        assertEquals("Whoops!", dialog().getTitleView().getText().toString());
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(a.isFinishing());
        setOnline(true);

        a = unreachable(() -> offerList(store("MegaMart"), "store"));
        MaterialDialog d = dialog();
        assertNotNull(screen(a), d);
        // A failed request shows "Uh Oh!"; its positive button runs the request again.
        assertEquals("Uh Oh!", d.getTitleView().getText().toString());
        d.getActionButton(DialogAction.POSITIVE).performClick();
        // A copy is needed because a was reassigned above, and a lambda can only capture
        // effectively final locals.
        OfferListActivity b = a;
        await("list after retry", () -> list(b).getAdapter() != null);
        assertTrue(screen(a).contains("OFFERS IN MegaMart|"));
    }

    @Test
    public void offerListClosedBeforeItsRequestFailsShowsNoDialog() throws Exception {
        Intent i = new Intent(app, OfferListActivity.class).putExtra("rowData", store("MegaMart")).putExtra("type", "store");
        // Port 0 picks a free port; the HTTP proxy properties route the app's request to this
        // socket, where it waits unanswered.
        try (ServerSocket slow = new ServerSocket(0)) {   // a proxy that holds the request until the screen is gone, then drops it
            // Limits accept() to 30 seconds, failing with SocketTimeoutException if the app never
            // sends its request.
            slow.setSoTimeout(30000);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
            ActivityController<OfferListActivity> c = Robolectric.buildActivity(OfferListActivity.class, i).setup();
            // Blocks until the app's request arrives, so the screen is destroyed only while that
            // request is still open.
            Socket request = slow.accept();
            // The screen must be gone before the request fails; closing the sockets first would
            // let the failure reach a live screen.
            c.pause().stop().destroy();
            // Closing the listening socket makes any new connection attempt be refused, and
            // closing the accepted one ends the pending request.
            slow.close();
            request.close();
            ((AsyncTask<?, ?, ?>) c.get().frag.task).get(30, TimeUnit.SECONDS);
        } finally {
            // Cleared in finally so later tests connect directly even if this one fails.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        // Runs any callbacks the failed task posted to the main thread before checking that no
        // dialog appeared.
        idle(200);
        assertNull(dialog());
    }

    // ---- sharing --------------------------------------------------------------------------------------------

    /** Facebook, Twitter, WhatsApp (missing, then installed) and the chooser from a share menu. */
    static void shares(Activity a, String text) {
        // Every menu click is checked through next(a), which consumes one started intent at a
        // time.
        ShadowActivity sa = Shadows.shadowOf(a);
        sa.clickMenuItem(R.id.action_offer_fb);
        assertEquals("com.facebook.FacebookActivity", next(a).getComponent().getClassName());
        sa.clickMenuItem(R.id.action_offer_tw);
        Intent tw = next(a);
        assertEquals(Intent.ACTION_VIEW, tw.getAction());
        // The share page is opened with the text as its "text" query parameter.
        assertTrue(tw.getDataString(), tw.getData().getQueryParameter("text").contains(text));
        sa.clickMenuItem(R.id.action_offer_wa);
        // Without the package installed the app shows a toast and starts nothing.
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
        assertNull(next(a));
        PackageInfo wa = new PackageInfo();
        wa.packageName = "com.whatsapp";
        // Registering a package named com.whatsapp is enough for the app's check to find it.
        Shadows.shadowOf(a.getPackageManager()).installPackage(wa);
        sa.clickMenuItem(R.id.action_offer_wa);
        Intent send = next(a);
        // Removed right away because shares() runs twice in one test and each run expects the
        // package missing at first.
        Shadows.shadowOf(a.getPackageManager()).removePackage("com.whatsapp");
        assertEquals("com.whatsapp", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(text));
        sa.clickMenuItem(R.id.action_offer_share);
        Intent chooser = next(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void offerListAndDetailMenusShareAndOpenPages() throws Exception {
        OfferListActivity a = offerList(store("MegaMart"), "store");
        // The list's share text is built from the store row's name and cashback.
        shares(a, "MegaMart-Cashback upto 8%.");
        Shadows.shadowOf(a).clickMenuItem(R.id.action_about);
        assertEquals("AboutViewActivity", component(next(a)));
        Shadows.shadowOf(a).clickMenuItem(R.id.action_terms);
        Intent terms = next(a);
        assertEquals("SlideWebActivity", component(terms));
        // Starting the captured intent checks that the terms page is the URL actually loaded.
        SlideWebActivity web = start(SlideWebActivity.class, terms);
        assertEquals("http://offers-site.example/terms-conditions", Shadows.shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // The detail screen shares a different sentence, built from the offer's cashback and
        // store.
        shares(detail(offer("MegaMart", "101")), "Get Extra Cashback upto 8% from MegaMart");
    }

    // ---- offer detail ---------------------------------------------------------------------------------------

    @Test
    public void offerDetailClaimShowsVisitDialogRecordsTransactionAndOpensBrowser() throws Exception {
        // A registered profile and granted READ_PHONE_STATE let the claim go straight to the visit
        // dialog without asking for anything.
        app.getSharedPreferences("ProfilePreferences", 0).edit().putBoolean("registered", true).putString("Email", "support@store.example").commit();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Flower f = offer("MegaMart", "101");
        OfferDetailActivity a = detail(f);
        String s = screen(a);
        assertTrue(s, s.contains("DETAILS|") && s.contains("Flat 10% off on headphones|") && s.contains("Use the code at checkout")
                && s.contains("One use per account.") && s.contains("8%|") && s.contains("2031-12-31|"));
        a.findViewById(R.id.claimButton).performClick();
        MaterialDialog d = dialog();
        s = texts(d.getCustomView());
        // The visit dialog names the store, shows the cashback and the coupon code.
        assertTrue(s, s.contains("We are transferring you to MegaMart Store") && s.contains("UPTO 8% ") && s.contains("SOUND10|"));
        ClipboardManager cb = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Claiming copies the coupon code to the clipboard.
        assertEquals("SOUND10", cb.getPrimaryClip().getItemAt(0).getText().toString());
        // The browser opens only after the dialog closes, not on the click itself.
        assertNull(next(a));
        // Long enough for the dialog to close itself and the browser intent to start.
        idle(4200);
        assertFalse(d.isShowing());
        Uri url = next(a).getData();
        // The opened URL is the offer's couponglobal link plus query parameters added by the app.
        assertEquals(f.getCouponglobal_link(), url.buildUpon().clearQuery().build().toString());
        assertEquals("android", url.getQueryParameter("source"));
        // Only the length of "dev" is checked, not its content.
        assertEquals(36, url.getQueryParameter("dev").length());
        // "hash" carries the transaction id the app records with the service.
        waitForTransaction(url.getQueryParameter("hash"));
    }

    @Test
    public void claimAsksForPhoneStateFirstShowsNoCodeForADealAndNeedsNetwork() throws Exception {
        // Denied, so the claim must first request the permission.
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        OfferDetailActivity a = detail(offer("MegaMart", "102"));
        // Offer 102 is a deal: it shows "Limited Time" and no notes section.
        assertTrue(screen(a), screen(a).contains("Limited Time|") && !screen(a).contains("NOTES"));
        a.findViewById(R.id.claimButton).performClick();
        ShadowActivity.PermissionsRequest req = Shadows.shadowOf(a).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), Arrays.asList(req.requestedPermissions));
        assertNull(dialog());
        // -1 is PackageManager.PERMISSION_DENIED; a denial leaves the claim unstarted.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{-1});
        assertNull(dialog());
        // Granted before the callback so the permission state agrees with the granted result the
        // callback reports.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // 0 is PackageManager.PERMISSION_GRANTED; the claim then continues to the visit dialog.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{0});
        String s = texts(dialog().getCustomView());
        // A deal has no code, so the dialog omits the copied-code line.
        assertTrue(s, s.contains("UPTO 8% ") && !s.contains("Coupon Code has been copied"));
        idle(4200);
        assertEquals(Intent.ACTION_VIEW, next(a).getAction());

        setOnline(false);
        a.findViewById(R.id.claimButton).performClick();
        // The claim needs a network; offline it shows "Whoops!" instead.
        assertEquals("Whoops!", dialog().getTitleView().getText().toString());
    }

    @Test
    public void offerDetailVisitRecordsTransactionAndOpensInAppBrowserWithVisitDialog() throws Exception {
        // the visit button does not ask for READ_PHONE_STATE; without it the telephony calls throw
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // Makes telephony calls without the permission fail, so the visit path is checked to not
        // depend on them.
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        Flower f = offer("MegaMart", "101");
        OfferDetailActivity a = detail(f);
        // Visiting opens the in-app browser instead of an external one.
        a.findViewById(R.id.visitButton).performClick();
        Intent web = next(a);
        assertEquals("SlideWebActivity", component(web));
        Uri url = Uri.parse(web.getStringExtra("link"));
        // The link passed is the offer's campaign link plus query parameters.
        assertEquals(f.getCampaign_link(), url.buildUpon().clearQuery().build().toString());
        waitForTransaction(url.getQueryParameter("hash"));
        // The browser shows the same visit dialog the claim shows, and loads the link unchanged.
        SlideWebActivity w = start(SlideWebActivity.class, web);
        MaterialDialog d = dialog();
        String s = texts(d.getCustomView());
        assertTrue(s, s.contains("We are transferring you to MegaMart Store") && s.contains("UPTO 8% ") && s.contains("SOUND10|"));
        WebView wv = (WebView) w.findViewById(R.id.webView);
        assertEquals(url.toString(), Shadows.shadowOf(wv).getLastLoadedUrl());
        // Reporting the page finished is what dismisses the visit dialog.
        Shadows.shadowOf(wv).getWebViewClient().onPageFinished(wv, url.toString());
        assertFalse(d.isShowing());

        // a deal sends no code, and its visit dialog shows none
        a = detail(offer("MegaMart", "102"));
        a.findViewById(R.id.visitButton).performClick();
        web = next(a);
        // A deal passes "na" as its coupon code.
        assertEquals("na", web.getStringExtra("coupon_code"));
        start(SlideWebActivity.class, web);
        s = texts(dialog().getCustomView());
        assertTrue(s, s.contains("UPTO 8% ") && !s.contains("Coupon Code has been copied"));
    }

    // ---- in-app browser -------------------------------------------------------------------------------------

    @Test
    public void inAppBrowserLoadsGoesBackForwardReloadsAndOpensInBrowser() throws Exception {
        String link = "http://offers-site.example/deal/today";
        Intent i = new Intent(app, SlideWebActivity.class).putExtra("link", link).putExtra("heading", "Deal of the day").putExtra("fromView", "DealOfTheDay");
        SlideWebActivity a = start(SlideWebActivity.class, i);
        assertTrue(screen(a).contains("Deal of the day|"));
        WebView wv = (WebView) a.findViewById(R.id.webView);
        assertEquals(link, Shadows.shadowOf(wv).getLastLoadedUrl());
        View left = a.findViewById(R.id.leftButton), right = a.findViewById(R.id.rightButton);
        // With no history, back and forward both start disabled.
        assertFalse(left.isEnabled() || right.isEnabled());
        Shadows.shadowOf(wv).pushEntryToHistory(link);
        Shadows.shadowOf(wv).pushEntryToHistory("http://offers-site.example/deal/page2");
        // The buttons are updated when a page finishes, not when history changes.
        Shadows.shadowOf(wv).getWebViewClient().onPageFinished(wv, "http://offers-site.example/deal/page2");
        assertTrue(left.isEnabled());
        left.performClick();
        // Back asks the WebView to go back exactly once.
        assertEquals(1, Shadows.shadowOf(wv).getGoBackInvocations());
        a.findViewById(R.id.reloadButton).performClick();
        // Reload hides the WebView until the next page finishes loading.
        assertEquals(View.INVISIBLE, wv.getVisibility());
        Shadows.shadowOf(wv).getWebViewClient().onPageFinished(wv, link);
        assertEquals(View.VISIBLE, wv.getVisibility());

        Shadows.shadowOf(a).clickMenuItem(R.id.action_offer_share);
        MaterialDialog d = dialog();
        // The browser's share item offers to open the page externally.
        assertEquals("Found any issue browsing offer website? Visit now in browser!", d.getContentView().getText().toString());
        d.getActionButton(DialogAction.POSITIVE).performClick();
        // Accepting closes the in-app browser and opens the current link with ACTION_VIEW.
        assertTrue(a.isFinishing());
        assertEquals(link, next(a).getDataString());
    }

    // ---- push offers ----------------------------------------------------------------------------------------

    static Intent push(Class<?> cls, String link) {
        // The extras a push message carries; only "link" varies between tests.
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("title", "Weekend sale").putExtra("msg", "Extra 5% cashback at MegaMart")
                .putExtra("hideBtn", "no").putExtra("btnText", "GRAB NOW").putExtra("couponCode", "SOUND10").putExtra("type", "coupon").putExtra("link", link);
    }

    @Test
    public void pushOfferShowsDialogAndOfferPopClaimAddsParametersAndRecordsTransaction() throws Exception {
        GCMPushDialog g = start(GCMPushDialog.class, push(GCMPushDialog.class, "http://offers-site.example/offer/101"));
        // Lets the dialog fragment, shown after start, come up before it is looked up.
        idle(200);
        // GCMPushDialog hosts the message in a DialogFragment tagged "Push Fragment".
        DialogFragment f = (DialogFragment) g.getSupportFragmentManager().findFragmentByTag("Push Fragment");
        assertTrue(f.getDialog().isShowing());
        String s = texts(f.getView());
        assertTrue(s, s.contains("Weekend sale|") && s.contains("Extra 5% cashback at MegaMart|"));

        OfferPopActivity p = start(OfferPopActivity.class, push(OfferPopActivity.class, "http://offers-site.example/out/101?net=vcommission"));
        assertTrue(screen(p), screen(p).contains("Weekend sale|Extra 5% cashback at MegaMart|GRAB NOW|"));
        // The first link's "net" parameter keeps the claim inside the in-app browser with "source"
        // and "aff_sub" added.
        p.findViewById(R.id.claimButton).performClick();
        Intent web = next(p);
        assertEquals("SlideWebActivity", component(web));
        Uri url = Uri.parse(web.getStringExtra("link"));
        assertEquals("Android", url.getQueryParameter("source"));
        // "aff_sub" is the transaction id recorded with the service.
        waitForTransaction(url.getQueryParameter("aff_sub"));

        // A link with the "shop" parameter instead opens externally, tagged through
        // "affExtParam1".
        p = start(OfferPopActivity.class, push(OfferPopActivity.class, "http://offers-site.example/out/101?shop=flipkart"));
        p.findViewById(R.id.claimButton).performClick();
        Intent view = next(p);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("Android", view.getData().getQueryParameter("affExtParam1"));
    }

    // ---- search ---------------------------------------------------------------------------------------------

    /** Types the term and presses the keyboard's DONE, then waits for the spinner to go. */
    static void search(SearchActivity a, String term) throws Exception {
        EditText field = (EditText) a.findViewById(R.id.searchText);
        field.setText(term);
        // Pressing DONE on the keyboard starts the search.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Returns once the spinner is no longer visible, whether the search found results, none,
        // or failed.
        await("search", () -> a.findViewById(R.id.ctrlActivityIndicator).getVisibility() != View.VISIBLE);
    }

    @Test
    public void searchListsMatchesOpensOneAndSaysWhenNothingMatches() throws Exception {
        SearchActivity a = start(SearchActivity.class, new Intent(app, SearchActivity.class));
        search(a, "garlic bread");
        ListView lv = (ListView) a.findViewById(R.id.listView);
        // Exactly one offer matches this term.
        assertEquals(1, lv.getAdapter().getCount());
        // The price shows the rupee string resource in front of the amount.
        assertTrue(screen(a), screen(a).contains("Free garlic bread above Rs.399|") && screen(a).contains(a.getString(R.string.rs) + "40|"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.voiceSearch).getVisibility());
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent d = next(a);
        assertEquals("OfferDetailActivity", component(d));
        // Tapping a result opens that offer's detail screen.
        assertEquals("121", ((Flower) d.getSerializableExtra("rowData")).getCampaignId());

        search(a, "no such thing anywhere");
        // An empty result shows a message instead of the list.
        assertTrue(screen(a), screen(a).contains("Uh Oh!|We didn't find anything for current search term, Try again with different one!|"));
        unreachable(() -> {
            search(a, "pizza");
            return null;
        });
        // A failed request shows the not-connected message.
        assertTrue(screen(a), screen(a).contains("Uh Oh!|You are not connected to Internet"));

        // a second search before the first one's answer: the first one's end leaves the second to show its results
        ((EditText) a.findViewById(R.id.searchText)).setText("headphones");
        ((EditText) a.findViewById(R.id.searchText)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A second search started before the first one's answer must end up showing only its own
        // results.
        search(a, "garlic bread");
        // a.task is the search's AsyncTask; waiting for FINISHED makes sure no late answer can
        // still change the screen.
        await("second search", () -> ((AsyncTask<?, ?, ?>) a.task).getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(screen(a), screen(a).contains("Free garlic bread above Rs.399|") && !screen(a).contains("headphones") && !screen(a).contains("Uh Oh!"));
        setOnline(false);
        // Offline, the same not-connected message appears.
        search(a, "pizza");
        assertTrue(screen(a), screen(a).contains("Uh Oh!|You are not connected to Internet"));
    }

    @Test
    public void voiceResultsOfferPossibleMatchesAndDeepLinkFillsTheField() throws Exception {
        SearchActivity a = start(SearchActivity.class, new Intent(app, SearchActivity.class));
        // The voice button starts speech recognition for a result.
        a.findViewById(R.id.voiceSearch).performClick();
        ShadowActivity.IntentForResult speech = Shadows.shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("pizza", "pizza point")));
        // Two recognized phrases make the app ask which one was meant.
        Shadows.shadowOf(a).receiveResult(speech.intent, Activity.RESULT_OK, result);
        MaterialDialog d = dialog();
        assertEquals("Possible Matches", d.getTitleView().getText().toString());
        ListView items = d.getListView();
        // Picking the second match fills the field with it and runs the search.
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        ListView lv = (ListView) a.findViewById(R.id.listView);
        await("voice search", () -> lv.getAdapter() != null && lv.getVisibility() == View.VISIBLE);
        assertEquals("pizza point", ((EditText) a.findViewById(R.id.searchText)).getText().toString());
        assertTrue(screen(a), screen(a).contains("PizzaPoint|"));

        // A deep link opens the search screen with the whole URI string written into the field as
        // it is.
        a = start(SearchActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("couponglobal://search/pizza")));
        assertEquals("couponglobal://search/pizza", ((EditText) a.findViewById(R.id.searchText)).getText().toString());
    }
}

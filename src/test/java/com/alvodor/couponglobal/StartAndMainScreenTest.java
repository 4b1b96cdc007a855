/*
 * Drives the splash screen, feature tour, Get Started and the main screen's tabs under
 * Robolectric, then checks the intents, dialogs, toasts, prefs and backend records each step
 * leaves. There are two kinds of failure. online(false) removes the active network, which yields
 * "Whoops!". ServerDown.down makes the app's Apache client throw, which yields "Uh Oh!" with
 * RETRY. Time moves only through Screens.waitUntil and idle, which pump the main looper and run
 * started IntentServices. The static demo intent is filled by whichever test first runs Get
 * Started, and later tests reuse it through demoMain and data().
 */
package com.alvodor.couponglobal;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.graphics.drawable.ColorDrawable;
import android.net.*;
import android.os.*;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.*;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alvodor.couponglobal.model.*;
import com.facebook.drawee.view.SimpleDraweeView;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.reflector.*;

import java.io.IOException;
import java.net.ConnectException;
import java.util.*;

import static com.alvodor.couponglobal.Backend.md5;
import static com.alvodor.couponglobal.Screens.texts;
import static com.alvodor.couponglobal.Screens.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** Splash, feature tour, Get Started and the main screen's five tabs, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "org.apache.http.impl.client",
        shadows = StartAndMainScreenTest.ServerDown.class)
public class StartAndMainScreenTest {
    /**
     * Start intent of MainActivity as Get Started sends it, with the demo account's data as a JSON
     * string in its "data" extra. It is null until a test fills it, and it is static so later
     * tests can skip Get Started.
     */
    static Intent demo;
    SharedPreferences prefs;
    ConnectivityManager cm;
    /**
     * The network that was active when the test began, kept so online(true) can put it back after
     * online(false) cleared it.
     */
    NetworkInfo network;

    @Before
    public void setUp() {
        // Backend must be ready before setUp or a test calls register() or api().
        Backend.ensureRunning();
        Context app = RuntimeEnvironment.getApplication();
        prefs = Screens.prefs();
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Read before any test goes offline, so it is a real NetworkInfo to restore.
        network = cm.getActiveNetworkInfo();
        // The flag is static and is read across tests, so each test starts with the server
        // answering, even after a test that stopped while it was down.
        ServerDown.down = false;
    }

    @Test
    public void firstLaunchRecordsItAndOpensTheFeatureTour() throws Exception {
        // setup() runs create, start and resume; a fresh install has no firstLaunch pref, so the
        // splash must open the tour, record the pref and finish itself.
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent tour = started(AppFeaturesActivity.class);
        assertEquals("fromSplash", tour.getStringExtra("type"));
        assertTrue(prefs.getBoolean("firstLaunch", false));
        assertTrue(splash.isFinishing());

        AppFeaturesActivity features = Robolectric.buildActivity(AppFeaturesActivity.class, tour).setup().get();
        ViewPager pager = (ViewPager) features.findViewById(R.id.pager);
        assertTrue(features.findViewById(R.id.viewpagerindicator).isShown());
        // Headings of pages 0 to 3 in order; each page is made current in turn and its text must
        // then be on screen.
        String[] headings = {"SMART SEARCH", "WALLET", "INSTANT NOTIFICATION", "NEARBY DEALS"};
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i);
            // Gives the pager time to settle on the new page before its texts are read.
            idle(300);
            assertTrue(texts(pager).contains(headings[i]));
        }
        // The tour's two buttons: button5 leads to sign-in, and button3 leads to sign-up, tagged
        // with where it came from.
        features.findViewById(R.id.button5).performClick();
        started(SignInActivity.class);
        features.findViewById(R.id.button3).performClick();
        Intent signUp = started(SignUpActivity.class);
        assertEquals("appFeature", signUp.getStringExtra("fromView"));
    }

    @Test
    public void getStartedLoadsTheDemoDataOrSaysWhoopsOfflineAndUhOhWithRetryOnAServerFailure() throws Exception {
        AppFeaturesActivity features = Robolectric.buildActivity(AppFeaturesActivity.class).setup().get();
        // Offline, Get Started must stop at "Whoops!" and queue no service, so no data request is
        // ever made.
        online(false);
        features.findViewById(R.id.button4).performClick();
        assertEquals("Whoops!", title(dialog()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        online(true);
        // Online but with the server refusing, the request runs in the service and fails, which
        // turns the "Getting Data" progress dialog into "Uh Oh!".
        ServerDown.down = true;
        features.findViewById(R.id.button4).performClick();
        assertEquals("Getting Data. hold on!", dialog().getContentView().getText().toString());
        assertTrue(waitUntil(10000, () -> "Uh Oh!".equals(title(dialog()))));
        MaterialDialog uhOh = dialog();
        assertEquals("RETRY", uhOh.getActionButton(DialogAction.POSITIVE).getText().toString());
        // The negative action is CANCEL; the tour must stay usable after it, so the progress
        // dialog must be gone.
        uhOh.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(features.progressDialog.isShowing());   // CANCEL leaves the tour usable
        features.findViewById(R.id.button4).performClick();
        // dialog() != uhOh demands a fresh "Uh Oh!" for the second click; the dismissed one would
        // not count, because title() is null for a dialog that is not showing.
        assertTrue(waitUntil(10000, () -> dialog() != uhOh && "Uh Oh!".equals(title(dialog()))));
        ServerDown.down = false;
        // RETRY now reaches the server, and the intent it starts becomes the shared demo intent
        // that later tests reuse.
        ok(dialog());
        demo = started(MainActivity.class);
        assertTrue(features.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, demo).setup().get();
        idle(500);
        // The first custom offer's title must be shown, proving that the loaded feed reached the
        // home tab.
        assertTrue(texts(main.findViewById(R.id.pager)).contains(offer(data().getString("appData"), "custom_offer", 0, "deal_title")));
    }

    @Test
    public void aRegisteredUsersSplashRetriesAfterWhoopsAndUhOhThenLoadsItsDataAndSendsItsReferralCode() throws Exception {
        String email = register();
        api("updateRef", "email", email, "code", "zz" + nonce());   // the app must put its own code back
        // Marks the app as signed in with this account, so the splash loads this user's data
        // rather than leading to the tour.
        prefs.edit().putBoolean("registered", true).putString("Email", email).commit();
        online(false);
        Robolectric.buildActivity(SplashScreen.class).setup();
        // The splash waits before it loads, so the dialog is polled for up to five seconds.
        assertTrue(waitUntil(5000, () -> "Whoops!".equals(title(dialog()))));
        online(true);
        ServerDown.down = true;
        // OK on "Whoops!" retries; with the network back but the server down, the retry must end
        // in "Uh Oh!".
        ok(dialog());
        assertTrue(waitUntil(10000, () -> "Uh Oh!".equals(title(dialog()))));
        ServerDown.down = false;
        // RETRY now succeeds and the splash opens MainActivity.
        ok(dialog());
        Intent main = started(MainActivity.class);
        // The "data" extra is one JSON string; a newly registered account has a referralCount of
        // "0".
        assertEquals("0", new JSONObject((String) main.getSerializableExtra("data")).getString("referralCount"));
        Robolectric.buildActivity(MainActivity.class, main).setup();
        String code = prefs.getString("referral_code", null);
        // Read once MainActivity is up. The backend's code for this login must come to equal the
        // app's own, which replaces the zz code put in above.
        assertTrue(waitUntil(10000, () -> code.equals(api("login", "email", email, "password", "secret99").getString("referral_code"))));
    }

    @Test
    public void theFeatureTourKeepsEachPageWhenRecreated() throws Exception {
        org.robolectric.android.controller.ActivityController<AppFeaturesActivity> tour = Robolectric.buildActivity(AppFeaturesActivity.class).setup();
        ((ViewPager) tour.get().findViewById(R.id.pager)).setCurrentItem(2);
        idle(300);
        tour.recreate();   // e.g. a rotation: the pages come back from the saved state
        idle(300);
        List<String> shown = texts(tour.get().findViewById(R.id.pager));
        assertTrue(shown.toString(), shown.contains("WALLET") && shown.contains("INSTANT NOTIFICATION") && shown.contains("NEARBY DEALS"));
    }

    @Test
    public void leavingTheSplashDuringItsWaitOrLoadOpensNothing() throws Exception {
        org.robolectric.android.controller.ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Lets any delayed start the splash had queued come due; next() being null proves none
        // did.
        idle(3000);
        assertNull(next());

        prefs.edit().putBoolean("registered", true).putString("Email", register()).commit();
        splash = Robolectric.buildActivity(SplashScreen.class).setup();
        // Pumps only the main looper, not the services, until the splash queues its data service.
        // The load is therefore still pending when back is pressed, and it runs during the idle
        // below, after the splash is destroyed.
        for (long end = System.currentTimeMillis() + 10000; shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null
                && System.currentTimeMillis() < end; Thread.sleep(30)) ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        splash.get().onBackPressed();   // while its data loads
        splash.pause().stop().destroy();
        idle(3000);
        assertNull(next());
    }

    @Test
    public void theMainScreenHasFiveTabsAndItsMenuReachesTheOtherScreens() throws Exception {
        MainActivity main = demoMain();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        String[] titles = {"HOME", "MOST RECENT", "STORES", "CATEGORIES", "HOTELS"};
        assertEquals(5, tabs.getTabCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            assertNotNull(tabs.getTabAt(i).getIcon());
        }
        // The toolbar menu holds 14 items; 13 of them are checked below against the screen each
        // one opens.
        assertEquals(14, ((Toolbar) main.findViewById(R.id.tool_bar)).getMenu().size());
        int[] items = {R.id.action_search, R.id.action_notification, R.id.action_account, R.id.action_transactions,
                R.id.action_gift_cards, R.id.action_promo, R.id.action_refer, R.id.action_partner, R.id.action_profile,
                R.id.action_faq, R.id.action_about, R.id.action_privacy, R.id.action_terms};
        Class<?>[] screens = {SearchActivity.class, NotificationViewActivity.class, AccountActivity.class, CashbackViewActivity.class,
                GiftCardActivity.class, PromoViewActivity.class, ReferViewActivity.class, PartnerActivity.class, ProfileViewActivity.class,
                FAQActivity.class, AboutViewActivity.class, PrivacyViewActivity.class, SlideWebActivity.class};
        // The account item is tried first while the user is still a guest.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_account));
        started(SignInActivity.class);   // a guest is sent to sign in first
        // Once the user is registered, every item, the account item included, opens its own
        // screen.
        prefs.edit().putBoolean("registered", true).commit();
        for (int k = 0; k < items.length; k++) {
            assertTrue(shadowOf(main).clickMenuItem(items[k]));
            Intent i = started(screens[k]);
            // Index 2 is action_account, whose screen must get the feed's referralCount. Index 6
            // is action_refer, whose screen must get referralAmount.
            if (k == 2) assertEquals(data().getString("referralCount"), i.getStringExtra("referralCount"));
            if (k == 6) assertEquals(data().getString("referralAmount"), i.getStringExtra("referralAmount"));
        }
    }

    @Test
    public void theHomeTabOpensBannersSlidesDealsStoresAndOffersAndFadesInTheToolbar() throws Exception {
        MainActivity main = demoMain();
        String appData = data().getString("appData");
        View v = fragment(main, Tab1Home.class).getView();
        v.findViewById(R.id.topOfferLayout).performClick();
        // The top banner is custom_offer 0 and the bottom banner is custom_offer 1; each opens
        // SlideWebActivity with that offer's landing page.
        assertEquals(offer(appData, "custom_offer", 0, "deal_landing_page"), started(SlideWebActivity.class).getStringExtra("link"));
        v.findViewById(R.id.bottomOfferLayout).performClick();
        // next() is enough here: started() has already checked the class of this kind of start.
        assertEquals(offer(appData, "custom_offer", 1, "deal_landing_page"), next().getStringExtra("link"));
        // the first banner's deal_gif_show is "true": its GIF plays through Fresco in place of the still image
        assertEquals(View.GONE, v.findViewById(R.id.offerImage1).getVisibility());
        assertNotNull(((SimpleDraweeView) v.findViewById(R.id.animated_gif)).getController());
        assertEquals(View.VISIBLE, v.findViewById(R.id.offerImage2).getVisibility());

        // a slide opens the offer dialog, whose button opens that offer in the in-app browser
        ((ViewGroup) v.findViewById(R.id.daimajia_slider_viewpager)).getChildAt(0).performClick();
        idle(300);
        // The offer dialog is a fragment added under this tag. The title it shows is matched
        // against custom_offer 2 to 6, the offers a slide may come from, to find the expected
        // link.
        OfferDialogActivity dialog = (OfferDialogActivity) main.getSupportFragmentManager().findFragmentByTag("Sample Fragment");
        String title = ((TextView) dialog.getView().findViewById(R.id.offerTitle)).getText().toString(), link = null;
        for (int k = 2; k < 7; k++)
            if (offer(appData, "custom_offer", k, "deal_title").equals(title)) link = offer(appData, "custom_offer", k, "deal_landing_page");
        assertNotNull(title, link);
        dialog.getView().findViewById(R.id.visitButton).performClick();
        assertEquals(link, next().getStringExtra("link"));

        clickRow((RecyclerView) v.findViewById(R.id.my_recycler_view), 0);
        // The first row of the first list opens the first hot deal's link.
        assertEquals(offer(appData, "hot_deals", 0, "deal_link"), next().getStringExtra("link"));
        clickRow((RecyclerView) v.findViewById(R.id.my_recycler_view2), 1);
        Intent i = next();
        // A popular-store row opens a screen typed "popular", carrying the store as a
        // PopularStoreData.
        assertEquals("popular", i.getStringExtra("type"));
        assertEquals(offer(appData, "popular_stores", 1, "store"), ((PopularStoreData) i.getSerializableExtra("rowData")).getStoreName());
        clickRow((RecyclerView) v.findViewById(R.id.my_recycler_view3), 1);
        // A trending row opens OfferDetailActivity with that offer's campaign id.
        i = started(OfferDetailActivity.class);
        assertEquals(offer(appData, "trending", 1, "campaign_id"), ((Flower) i.getSerializableExtra("rowData")).getCampaignId());

        // The toolbar's alpha follows scroll divided by the parallax height, times 255. Half the
        // height gives about 127 (the delta of 2 allows for rounding), and twice the height is
        // capped at 255.
        int height = main.getResources().getDimensionPixelSize(R.dimen.parallax_image_height);
        View toolbar = main.findViewById(R.id.tool_bar);
        v.findViewById(R.id.scroll).scrollTo(0, height / 2);
        assertEquals(127, ((ColorDrawable) toolbar.getBackground()).getAlpha(), 2);
        v.findViewById(R.id.scroll).scrollTo(0, height * 2);
        assertEquals(255, ((ColorDrawable) toolbar.getBackground()).getAlpha());

        // the tab's view made again (detached, attached) shows each popular store once
        Tab1Home home = fragment(main, Tab1Home.class);
        // Detaching and attaching the fragment builds its view again; the store list must then
        // match popular_stores exactly, with no row added a second time.
        main.getSupportFragmentManager().beginTransaction().detach(home).attach(home).commitNow();
        idle(300);
        assertEquals(new JSONObject(appData).getJSONArray("popular_stores").length(),
                ((RecyclerView) home.getView().findViewById(R.id.my_recycler_view2)).getAdapter().getItemCount());
        // a feed with three custom offers: both banners and one slide
        JSONArray three = new JSONArray();
        // Keeps custom offers 0 to 2: two fill the banners and one is left for the slider.
        for (int k = 0; k < 3; k++) three.put(new JSONObject(appData).getJSONArray("custom_offer").get(k));
        // Relies on demo having been set by demoMain at the start of this test.
        MainActivity few = Robolectric.buildActivity(MainActivity.class, feed(demo, "custom_offer", three)).setup().get();
        idle(300);
        assertTrue(texts(few.findViewById(R.id.pager)).contains(offer(appData, "custom_offer", 1, "deal_title")));
    }

    /** start with one key of its home feed (appData) set to value, or left out for null */
    static Intent feed(Intent start, String key, Object value) throws Exception {
        // appData is a JSON string nested inside the JSON string of the "data" extra, so it is
        // parsed twice, changed and written back twice.
        JSONObject data = new JSONObject((String) start.getSerializableExtra("data"));
        // org.json's put with a null value removes the key, so feed(start, "categories", null)
        // drops the categories. A new Intent is returned, and start keeps its own extra.
        return new Intent(start).putExtra("data", data.put("appData", new JSONObject(data.getString("appData")).put(key, value).toString()).toString());
    }

    @Test
    public void personalizeSendsUpToFiveStoresAndCategoriesOrAsksToSignIn() throws Exception {
        String email = register();
        // The splash of a signed-in user opens MainActivity with this account's data, and that
        // start intent is reused below.
        Intent start = registeredSplash(email);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        idle(300);
        View button = fragment(main, Tab1Home.class).getView().findViewById(R.id.persnalizeBtn);
        button.performClick();
        MaterialDialog stores = dialog();
        assertEquals("Choose Favorite Stores", title(stores));
        // item 0 comes preselected; 3 is no popular store, so only as a favourite does it lead the home tab's stores
        for (int k : new int[]{3, 0, 6, 7, 8, 9, 10}) toggle(stores, k);   // the sixth pick (10) is refused
        // Trace: 0 starts ticked; 3 ticks, 0 unticks, and 6, 7, 8, 9 tick, making five. 10 is then
        // refused, leaving "3,6,7,8,9,".
        assertEquals("3,6,7,8,9,", prefs.getString("favStoresIndex", null));
        String favourite = stores.getListView().getAdapter().getItem(3).toString();
        ok(stores);
        MaterialDialog cats = dialog();
        assertEquals("Choose Categories", title(cats));
        toggle(cats, 2);
        ok(cats);
        assertTrue(waitUntil(10000, () -> "Successfully updated!".equals(ShadowToast.getTextOfLatestToast())));
        // The backend's home feed for this user (asked for by the md5 of the e-mail) must now list
        // the favourite store first among its popular stores.
        assertEquals(favourite, offer(api("getAllData", "email", md5(email)).getString("appData"), "popular_stores", 0, "store"));

        // a new home tab: NEXT and UPDATE with nothing toggled send the preselected (saved) pick
        int toasts = ShadowToast.shownToastCount();
        fragment(Robolectric.buildActivity(MainActivity.class, start).setup().get(), Tab1Home.class).getView().findViewById(R.id.persnalizeBtn).performClick();
        ok(dialog());
        ok(dialog());
        assertTrue(waitUntil(10000, () -> ShadowToast.shownToastCount() > toasts));
        assertEquals(favourite, offer(api("getAllData", "email", md5(email)).getString("appData"), "popular_stores", 0, "store"));
        // a feed that fails to parse (no categories): NEXT opens an empty category list
        fragment(Robolectric.buildActivity(MainActivity.class, feed(start, "categories", null)).setup().get(), Tab1Home.class).getView().findViewById(R.id.persnalizeBtn).performClick();
        ok(dialog());
        assertEquals("Choose Categories", title(dialog()));

        // unticking every store (then LATER) or category (then back) must not keep the dialogs from opening again
        button.performClick();
        stores = dialog();
        // These five were the saved picks. Unticking all of them must disable the positive action,
        // so an empty pick cannot be sent.
        for (int k : new int[]{3, 6, 7, 8, 9}) toggle(stores, k);
        assertFalse(stores.getActionButton(DialogAction.POSITIVE).isEnabled());
        // The negative action is LATER, which leaves without saving.
        stores.getActionButton(DialogAction.NEGATIVE).performClick();
        button.performClick();
        stores = dialog();
        // The reopened dialog starts with exactly one store ticked.
        assertEquals(1, stores.getSelectedIndices().length);
        ok(stores);
        cats = dialog();
        for (int k : new int[]{0, 2}) toggle(cats, k);
        // Leaving the category dialog by cancel, after toggling, must not stop it from opening
        // again through NEXT.
        cats.cancel();
        button.performClick();
        ok(dialog());
        assertEquals("Choose Categories", title(dialog()));

        // Without the registered flag, Personalize must send the user to sign in, tagged
        // "personalize".
        prefs.edit().putBoolean("registered", false).commit();
        button.performClick();
        Intent i = started(SignInActivity.class);
        assertEquals("personalize", i.getStringExtra("fromView"));
    }

    @Test
    public void theHomeTabSendsAReferralCodeOfTheWholeEmailAndSendsItAgainAfterAFailedUpload() throws Exception {
        String email = register(), twin = email.replace("@", "x@");   // the same first six letters
        assertEquals(1, api("register", "name", "Twin User", "email", twin, "mobile", "9876512346", "password", "secret99").getInt("success"));
        // Puts a foreign code on the account, so only an upload by the app can make the backend's
        // code match the app's.
        api("updateRef", "email", email, "code", "zz" + nonce());
        // Makes sure demo is set; the MainActivity this builds is not used.
        demoMain();
        // With referral_code removed, the next MainActivity must work out a code again from the
        // e-mail.
        prefs.edit().putBoolean("registered", true).putString("Email", email).remove("referral_code").commit();
        ServerDown.down = true;
        ShadowLog.clear();
        Robolectric.buildActivity(MainActivity.class, demo).setup();
        // The refused upload still leaves a "Ref Code" log, which is the sign that the attempt was
        // made while the server was down.
        assertTrue(waitUntil(10000, () -> !ShadowLog.getLogsForTag("Ref Code").isEmpty()));
        ServerDown.down = false;
        String[] emails = {email, twin}, codes = new String[2];
        for (int k = 0; k < 2; k++) {   // the next start sends it; the twin gets a code of its own
            String login = emails[k];
            prefs.edit().putString("Email", login).commit();
            Robolectric.buildActivity(MainActivity.class, demo).setup();
            // The default "-" keeps equals from throwing before the app has stored a code. The
            // loop waits until the backend holds the same code that the app stored.
            assertTrue(waitUntil(10000, () -> prefs.getString("referral_code", "-").equals(api("login", "email", login, "password", "secret99").getString("referral_code"))));
            codes[k] = prefs.getString("referral_code", null);
            // Removed so that the next account's start works out its code afresh.
            prefs.edit().remove("referral_code").commit();
        }
        // The two e-mails share their first six letters but must still get different codes.
        assertNotEquals(codes[0], codes[1]);
    }

    @Test
    public void theMostRecentTabPagesUntilTheTrueTotalAndOpensAnOffer() throws Exception {
        MainActivity main = demoMain();
        int total = data().getInt("mostRecentCount");
        select(main, 1);
        Tab1Recommend tab = fragment(main, Tab1Recommend.class);
        RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.my_recycler_view);
        int first = tab.flowersList.size();
        // Started now, so every row added by later pages is counted; see announced.
        int[] seen = announced(list.getAdapter());
        online(false);   // at the end of the first page: "Whoops!", and Retry fetches the next page
        list.scrollBy(0, 100000);
        idle(300);
        assertEquals("Whoops!", title(dialog()));
        // The failed fetch must leave the row count at the first page, with no loading row left
        // behind.
        assertEquals(first, list.getAdapter().getItemCount());
        online(true);
        ok(dialog());
        // Waits until the list has grown past the first page and holds no null entry.
        assertTrue(waitUntil(5000, () -> tab.flowersList.size() > first && !tab.flowersList.contains(null)));
        assertTrue(Screens.unreachable(() -> {   // no answer for the next page: "Uh Oh!", and RETRY fetches it
            list.scrollBy(0, 100000);
            return waitUntil(5000, () -> "Uh Oh!".equals(title(dialog())));
        }));
        ok(dialog());
        pageToEnd(list, tab.flowersList, total, f -> ((Flower) f).getCampaignId());
        // {total, 0}: the adapter's notifications add up to every row, and none of them pointed
        // past the end of the list.
        assertArrayEquals(new int[]{total, 0}, seen);
        clickRow(list, total - 1);
        // The last row must open a screen that carries that same offer.
        assertEquals(tab.flowersList.get(total - 1).getCampaignId(), ((Flower) next().getSerializableExtra("rowData")).getCampaignId());
    }

    @Test
    public void theStoresTabPagesUntilTheTrueTotalAndOpensAStoresOffers() throws Exception {
        MainActivity main = demoMain();
        int total = data().getInt("storesCount");
        online(false);   // the first page fills the grid, so the next is asked for at once: "Whoops!", then Retry
        select(main, 2);
        Tab2Recycler tab = fragment(main, Tab2Recycler.class);
        RecyclerView grid = (RecyclerView) tab.getView().findViewById(R.id.my_recycler_view);
        // Taken after the first page has loaded, so its count is the starting point for the
        // notifications that follow.
        int[] told = announced(tab.adapter);
        grid.scrollBy(0, 100000);
        idle(300);
        assertEquals("Whoops!", title(dialog()));
        online(true);
        ok(dialog());
        pageToEnd(grid, tab.storesList, total, s -> ((StoreData) s).getStoreName());
        assertArrayEquals(new int[]{total, 0}, told);   // the grid was told of every row it shows
        clickRow(grid, total - 1);
        // A store cell opens OfferListActivity typed "store", carrying that store's data.
        Intent i = started(OfferListActivity.class);
        assertEquals("store", i.getStringExtra("type"));
        assertEquals(tab.storesList.get(total - 1).getStoreName(), ((StoreData) i.getSerializableExtra("rowData")).getStoreName());
    }

    @Test
    public void theCategoriesTabOpensACategorysOffers() throws Exception {
        MainActivity main = demoMain();
        JSONArray cats = new JSONArray(data().getString("categoriesData"));
        select(main, 3);
        RecyclerView grid = (RecyclerView) fragment(main, Tab4Categorty.class).getView().findViewById(R.id.my_recycler_view);
        // The grid shows one cell for each entry of categoriesData.
        assertEquals(cats.length(), grid.getAdapter().getItemCount());
        clickRow(grid, 2);
        Intent i = started(OfferListActivity.class);
        assertEquals("category", i.getStringExtra("type"));
        // Cell 2 carries the category named by the third entry's campaign_cat.
        assertEquals(cats.getJSONObject(2).getString("campaign_cat"), ((CatData) i.getSerializableExtra("rowData")).getCategoryName());
    }

    @Test
    public void theHotelsTabOpensTheBrowserRecordsTheClickAndShowsTheTerms() throws Exception {
        MainActivity main = demoMain();
        // hotelDealsData is a bare JSON array, so it is wrapped under "h" so that offer() can
        // index it.
        String hotels = "{\"h\":" + data().getString("hotelDealsData") + "}";
        select(main, 4);
        View v = fragment(main, Tab5.class).getView();
        v.findViewById(R.id.button).performClick();
        // button and bookbutton each open the in-app browser on a different site.
        assertTrue(next().getStringExtra("link").contains("agoda.com"));
        ShadowLog.clear();
        v.findViewById(R.id.bookbutton).performClick();
        String link = next().getStringExtra("link");
        assertTrue(link.contains("booking.com"));
        // The key is the text after "label=" (six characters). For "...&label=abc" it is "abc".
        String key = link.substring(link.indexOf("label=") + 6);
        v.findViewById(R.id.hotellayout3).performClick();
        Intent i = next();
        // The third hotel opens its own hotel_link with the same label appended, under its place
        // name in capitals.
        assertEquals(offer(hotels, "h", 2, "hotel_link") + "&label=" + key, i.getStringExtra("link"));
        assertEquals(offer(hotels, "h", 2, "hotel_place").toUpperCase(), i.getStringExtra("heading"));
        assertTrue(waitUntil(10000, () -> !ShadowLog.getLogsForTag("CB").isEmpty()));   // addTransaction answered
        // The backend already holds a transaction for this key, which proves the click was
        // recorded under the label.
        assertEquals("Transaction already recorded", api("addTransaction", "user_tran", key).getString("msg"));

        v.findViewById(R.id.termsBtn).performClick();
        assertEquals("Terms & Conditions", title(dialog()));
        online(false);
        v.findViewById(R.id.hotellayout1).performClick();
        assertEquals("Whoops!", title(dialog()));
        // Offline, a hotel click must stop at "Whoops!" and start no screen.
        assertNull(next());
    }

    @Test
    public void theHotelsTabShowsTheHotelsItIsSentAndRecordsAgodasClickForAgoda() throws Exception {
        String email = register();
        // The click is recorded for this account, so its cashback history can be checked below.
        prefs.edit().putString("Email", email).commit();
        // Called only to make sure demo and its data are set.
        demoMain();
        JSONObject d = data();
        JSONArray two = new JSONArray(d.getString("hotelDealsData"));
        // Drops the third hotel, so only two are sent to the tab.
        two.remove(2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(demo).putExtra("data", d.put("hotelDealsData", two).toString())).setup().get();
        select(main, 4);
        View v = fragment(main, Tab5.class).getView();
        assertTrue(texts(v).contains(two.getJSONObject(1).getString("hotel_place")));
        // With two hotels sent, the third hotel's layout must not be shown.
        assertFalse(v.findViewById(R.id.hotellayout3).isShown());
        v.findViewById(R.id.button).performClick();
        assertTrue(next().getStringExtra("link").contains("agoda.com"));
        JSONArray[] mine = new JSONArray[1];
        // A one-element array lets the lambda hand out the history it read. The history is polled
        // until the click shows up.
        assertTrue(waitUntil(10000, () -> (mine[0] = api("cashbackHistory_new", "email", email, "count", "all").getJSONArray("info")).length() > 0));
        // The recorded store is the site that the first button opened.
        assertEquals("agoda.com", mine[0].getJSONObject(0).getString("store"));
    }

    /** Follows an adapter's notifications: {the rows they add up to, those that point past the end}. */
    static int[] announced(RecyclerView.Adapter<?> adapter) {
        // Starts from the adapter's current count; told[1] counts the notifications that were out
        // of range.
        int[] told = {adapter.getItemCount(), 0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int at, int n) {
                // Inserting at the current end is an append. Starting beyond it leaves a gap: with
                // 10 rows, an insert at 10 is fine, but an insert at 12 adds one to told[1].
                if (at > told[0]) told[1]++;
                told[0] += n;
            }

            @Override
            public void onItemRangeRemoved(int at, int n) {
                // A removal reaching past the end is out of range: with 10 rows, removing 1 at 9
                // is fine, but removing 2 at 9 is not.
                if (at + n > told[0]) told[1]++;
                told[0] -= n;
            }
        });
        // The same array is returned, and it keeps updating as the adapter notifies.
        return told;
    }

    /** A server failure: while down is set the backend refuses the app's Apache client (DataService). */
    @Implements(className = "org.apache.http.impl.client.AbstractHttpClient", isInAndroidSdk = false)
    public static class ServerDown {
        /**
         * Volatile because the test thread sets it while the service worker thread reads it inside
         * execute.
         */
        static volatile boolean down;
        /**
         * The real client instance that this shadow wraps.
         */
        @RealObject AbstractHttpClient real;

        @Implementation
        public HttpResponse execute(HttpUriRequest request) throws IOException {
            // Fails before any connection is tried, the way a refused connection would.
            if (down) throw new ConnectException("Connection refused");
            // The @Direct reflector calls the real execute and skips this shadow, so the call does
            // not loop back here.
            return reflector(Client.class, real).execute(request);
        }

        @ForType(AbstractHttpClient.class)
        interface Client {
            /**
             * Gives direct access to the real method, the target of the call above.
             */
            @Direct HttpResponse execute(HttpUriRequest request) throws IOException;
        }
    }

    static void idle(long ms) throws Exception {
        // The check is never true, so the full ms pass while the looper and started services run.
        waitUntil(ms, () -> false);
    }

    static Intent next() {
        // Takes the oldest started activity off the queue, or returns null when none is waiting;
        // each start can be read only once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static MaterialDialog dialog() {
        // The most recently created dialog, which may already have been dismissed.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void ok(MaterialDialog dialog) {
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Polls for up to 20 seconds, takes the start off the queue and fails if it is for a different
     * screen.
     */
    static Intent started(Class<?> screen) throws Exception {
        Intent[] started = new Intent[1];
        assertTrue("nothing started", waitUntil(20000, () -> (started[0] = next()) != null));
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    void online(boolean on) {
        // A null active network is how the app sees being offline.
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    static String title(Dialog d) {
        // Null for a dialog that is not showing, so waits on a title ignore dialogs that have been
        // dismissed.
        return d instanceof MaterialDialog && d.isShowing() ? ((MaterialDialog) d).getTitleView().getText().toString() : null;
    }

    /** MainActivity as Get Started opens it (the demo account's data); Get Started runs once for all tests. */
    MainActivity demoMain() throws Exception {
        // Get Started is driven only when no earlier test has already filled demo.
        if (demo == null) {
            Robolectric.buildActivity(AppFeaturesActivity.class).setup().get().findViewById(R.id.button4).performClick();
            demo = started(MainActivity.class);
        }
        // Each call builds a new MainActivity from the same intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, demo).setup().get();
        idle(300);
        return main;
    }

    static JSONObject data() throws Exception {
        // Parsed afresh on each call, so a test that changes the result, as at 571, leaves demo as
        // it was.
        return new JSONObject((String) demo.getSerializableExtra("data"));
    }

    static String offer(String json, String list, int index, String key) throws Exception {
        // Returns the key's value in entry index of the named array. It throws if the array or the
        // entry is missing.
        return new JSONObject(json).getJSONArray(list).getJSONObject(index).getString(key);
    }

    Intent registeredSplash(String email) throws Exception {
        prefs.edit().putBoolean("registered", true).putString("Email", email).commit();
        Robolectric.buildActivity(SplashScreen.class).setup();
        // The splash's start of MainActivity, with this account's data in its extra.
        return started(MainActivity.class);
    }

    static <T extends Fragment> T fragment(MainActivity main, Class<T> cls) {
        // Returns the first fragment of the class that the activity's fragment manager holds.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError("no " + cls.getSimpleName());
    }

    static void select(MainActivity main, int tab) throws Exception {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(tab).select();
        // One second lets the pager swap pages and the tab make its first request.
        idle(1000);
    }

    static void clickRow(RecyclerView list, int position) throws Exception {
        // Scrolled to first, so the row is laid out and has a view holder to click.
        list.scrollToPosition(position);
        idle(300);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Scrolls to the end of the list again and again, as a person would, until no more rows come. */
    static void pageToEnd(RecyclerView list, List<?> rows, int total, java.util.function.Function<Object, String> key) throws Exception {
        // Stops once a round adds no rows, or after 12 rounds. The size starts at -1 so the first
        // round always runs.
        for (int round = 0, size = -1; round < 12 && rows.size() != size; round++) {
            size = rows.size();
            list.scrollBy(0, 100000);
            // The last entry is null while a page is loading, so this waits for the page to
            // replace it.
            waitUntil(5000, () -> rows.get(rows.size() - 1) != null);
            idle(300);
        }
        Set<String> keys = new HashSet<>();
        for (Object row : rows) keys.add(key.apply(row));   // no loading row left, no row twice or missing
        // Distinct keys equal to the total means no row is repeated or missing. The adapter's
        // count must match too.
        assertEquals(total, keys.size());
        assertEquals(total, list.getAdapter().getItemCount());
    }

    static void toggle(MaterialDialog dialog, int item) {
        ListView list = dialog.getListView();
        // Builds the row from the adapter and passes it to performItemClick, so no laid-out child
        // of the list is needed.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
    }

    static JSONObject api(String endpoint, String... params) throws Exception {
        // params alternate name and value. The JSON reply of the endpoint with that name is parsed
        // and returned.
        return new JSONObject(Backend.post("https://backend.example/service/" + endpoint + ".php", params));
    }

    /** A new account of the backend, with an e-mail of its own. */
    static String register() throws Exception {
        // A random local part gives each test run an account of its own.
        String email = nonce() + "@mail.test";
        assertEquals(1, api("register", "name", "Test User", "email", email, "mobile", "9876512345", "password", "secret99").getInt("success"));
        return email;
    }

    static String nonce() {
        // A random long in base 36, used for unique e-mails and referral codes.
        return Long.toString(Math.abs(new Random().nextLong()), 36);
    }
}

/*
 * Drives the wallet screens (account tabs, cashback history, gift cards, promo codes) under
 * Robolectric against a backend that backend() starts once for the class. Each test makes its own
 * account through register and signIn, creates earnings with earn (a recorded click-out, then a
 * confirmed sale), builds the activities and checks their views, toasts, dialogs and shared prefs.
 * Server-side balances are read back through wallet(), so screen and backend can be compared. The
 * helpers share the static txn counter and the app's default prefs, which signIn clears before
 * each test writes its own user into them.
 */
package com.alvodor.couponglobal;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amulyakhare.textdrawable.TextDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.alvodor.couponglobal.Backend.md5;
import static com.alvodor.couponglobal.Screens.await;
import static com.alvodor.couponglobal.Screens.prefs;
import static com.alvodor.couponglobal.Screens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The wallet, reached from MainActivity's menu, against the backend stand-in; each test has its own new account. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * Base URL for every call/get helper; an endpoint name becomes API + name + ".php", e.g.
     * "register" posts to ".../service/register.php".
     */
    static final String API = "http://api.example/service/";
    /**
     * Counter that gives each earn a distinct user_tran suffix within the JVM; it is static, so it
     * keeps counting across tests instead of restarting.
     */
    static int txn;

    @BeforeClass
    public static void backend() {
        // Runs once before any test, so every test can post to API straight away.
        Backend.ensureRunning();
    }

    @Test
    public void accountShowsTheUserBalanceReferralsTabsAndInfoAndRetriesAfterAFailure() throws Exception {
        // nanoTime makes the address unique, because the backend refuses an e-mail that is already
        // registered and its users live as long as the server does.
        String email = "acc" + System.nanoTime() + "@mail.test";
        signIn(email, "Nila", "Rao");
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)
                .putExtra("data", get("getAllData.php?email=" + md5(email) + "&inviteCode=null").toString())).setup().get();
        assertTrue(Shadows.shadowOf(main).clickMenuItem(R.id.action_account));
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        Activity acc = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
        // The account exists only in prefs at this point, so the backend finds no user for the md5
        // and the wallet call fails, which must show the retry message.
        waitForText(acc, "Problem Fetching Cashback details, Try Again!");   // not registered yet
        assertEquals("Nila Rao", text(acc, R.id.username));
        assertEquals(email, text(acc, R.id.email));
        assertTrue(((CircleImageView) acc.findViewById(R.id.profile_image)).getDrawable() instanceof TextDrawable);

        // The registration response carries the new user's own referral code; the two friends
        // below register with it so they count as Nila's referrals.
        String code = register(email, "Nila Rao", "").getString("referral_code");
        String friend = "fr" + System.nanoTime() + "@mail.test";
        register(friend, "Friend One", code);
        // Verifying the first friend's OTP marks that friend verified, which the wallet counts as
        // a confirmed referral; the second friend stays unverified and pending.
        call("verifyOTP", "email", friend, "code", Backend.lastOtp(friend));
        register("fr2" + System.nanoTime() + "@mail.test", "Friend Two", code);
        earn(email, "10000");                     // 8 % at MegaMart: 800 confirmed
        // Retry reloads the wallet now that the account, the referrals and the confirmed sale
        // exist.
        acc.findViewById(R.id.retryBtn).performClick();
        waitForText(acc, "PENDING: 1");
        assertEquals("CONFIRMED: 1", text(acc, R.id.confirmedCount));
        // Two friends registered with the code, one verified and one not, so the total is 2.
        assertEquals("2", text(acc, R.id.referralCount));
        assertEquals("₹850", text(acc, R.id.cashbackPaid));     // 800 + one confirmed referral × 50
        // The account screen stores the displayed total, 800 + 50 = 850, as the string "850.0" for
        // other screens (the gift card test relies on it).
        assertEquals("850.0", prefs().getString("availableCashback", null));
        // The first child of the tab layout is the strip that holds one view per tab; index 2 is
        // the third tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) acc.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(3, strip.getChildCount());
        assertEquals("BANK DETAILS", ((TextView) strip.getChildAt(2)).getText().toString());
        // The cashback tab shows only the backend's confirmed cashback (10000 × 8 / 100 = 800.00),
        // without the referral bonus.
        assertEquals("₹800.00", text(fragment(acc, CashbackFragment.class), R.id.cCashback));

        assertTrue(Shadows.shadowOf(acc).clickMenuItem(R.id.action_offer_share));
        assertTrue(dialogTexts().contains("Minimum Rs 500 is required for Cashout. We will take minimum 48 hours to process the request."));

        // a main screen whose data lacked the referral amount: the wallet still shows, with no referral bonus
        Activity noAmount = Robolectric.buildActivity(AccountActivity.class, new Intent(app(), AccountActivity.class)
                .putExtra("referralCount", "2")).setup().get();
        waitForText(noAmount, "PENDING: 1");
        assertEquals("₹800", text(noAmount, R.id.cashbackPaid));
    }

    @Test
    public void cashOutIsRefusedUnder500AndWithoutBankDetailsThenTheChosenMethodIsRequested() throws Exception {
        String email = newUser("Cash Out");
        Activity acc = account(email);
        // A fresh user has 0 confirmed cashback, under the 500 minimum, so the button only toasts.
        tapAndToast(fragment(acc, CashbackFragment.class), R.id.cashoutBtn, "You need minimum 500 in your wallet to withdraw! Shop Now.");

        earn(email, "10000");
        // A new account screen is built so the wallet is fetched again with the 800 just earned.
        acc = account(email);
        tapAndToast(fragment(acc, CashbackFragment.class), R.id.cashoutBtn,
                "You have not added you bank account yet.Try again after adding your bank details.");
        // tab() switches the pager to the bank page and returns its view for filling.
        fillBank(tab(acc, 2), "Cash Out", "1 Main Road", "123456789", "BANK0001", "First Bank");
        tapAndToast(fragment(acc, BankFragment.class), R.id.addBankBtn, "Bank Information updated!");

        fragment(acc, CashbackFragment.class).findViewById(R.id.cashoutBtn).performClick();
        MaterialDialog choose = dialog();
        assertEquals("Choose Option", choose.getTitleView().getText().toString());
        choose.getActionButton(DialogAction.POSITIVE).performClick();   // the preselected Paytm Transfer
        waitForToast("Cashback Requested. We will get back to you soon.");
        // The backend treats a request with an address as a cashback redeem; with no amount it
        // takes all 800 available, so confirmed drops to 0.00 and paid rises to 800.00.
        JSONObject w = wallet(email);
        assertEquals("0.00", w.getString("confirmed_cashback"));
        assertEquals("800.00", w.getString("paid_cashback"));
    }

    @Test
    public void bankDetailsNeedAllFiveFieldsAndAreFilledInAgainNextTime() throws Exception {
        String email = newUser("Bank Owner");
        Activity acc = account(email);
        String[] values = {"Bank Owner", "2 Hill Street", "987654321", "BANK0002", "Second Bank"};
        // Each pass blanks exactly one of the five fields with spaces, so whitespace alone must
        // count as empty for every field.
        for (int blank = 0; blank < 5; blank++) {
            String[] v = values.clone();
            v[blank] = "  ";
            fillBank(tab(acc, 2), v);
            tapAndToast(fragment(acc, BankFragment.class), R.id.addBankBtn, "All fields are required!");
        }
        // None of the five refused attempts may mark the address as added; signIn cleared this key
        // before the test.
        assertTrue(!prefs().contains("addressAdded"));
        fillBank(tab(acc, 2), values);
        tapAndToast(fragment(acc, BankFragment.class), R.id.addBankBtn, "Bank Information updated!");

        // A new account screen proves the bank fields are filled in again from what was saved, not
        // left over in the same views.
        View again = tab(account(email), 2);
        int[] ids = {R.id.name, R.id.address, R.id.accountNumber, R.id.ifscCode, R.id.bankName};
        for (int i = 0; i < 5; i++) assertEquals(values[i], text(again, ids[i]));
    }

    @Test
    public void rewardsAreRefusedUnder500AndOtherwiseRequested() throws Exception {
        // A fresh user has no confirmed reward, so the rewards tab refuses the request.
        Activity acc = account(newUser("No Rewards"));
        tap(tab(acc, 1), R.id.redeemBtn);
        assertEquals("You need minimum 500 in your wallet to request reward! Shop Now.", ShadowToast.getTextOfLatestToast());

        String demo = "support@store.example";   // the one account with rewards; another run may have redeemed them
        // The balance is read before the screen opens because the backend keeps state in memory
        // between runs, so an earlier run may have left it below 500.
        double before = wallet(demo).getDouble("confirmed_reward");
        signIn(demo, "Store", "Support");
        View rewards = tab(account(demo), 1);
        // String.format uses the default locale here, as the screen is expected to do for the same
        // value.
        assertEquals(String.format("₹%.2f", before), text(rewards, R.id.cCashback));
        tap(rewards, R.id.redeemBtn);
        // With less than 500 left the only outcome is the refusal toast, and the test ends there.
        if (before < 500) {
            assertEquals("You need minimum 500 in your wallet to request reward! Shop Now.", ShadowToast.getTextOfLatestToast());
            return;
        }
        dialog().getActionButton(DialogAction.POSITIVE).performClick();   // the preselected Paytm Transfer
        waitForToast("Reward Requested. We will get back to you soon.");
        // The preselected request redeems the whole reward balance, so nothing confirmed remains.
        assertEquals(0, wallet(demo).getDouble("confirmed_reward"), 0.001);
    }

    @Test
    public void transactionsShowTheEmptyStateThenTheRecordedHistoryAndMailSupport() throws Exception {
        String email = newUser("History User");
        // The new user has no transactions yet, so the history screen must show its empty-state
        // text.
        Activity empty = Robolectric.buildActivity(CashbackViewActivity.class, new Intent(app(), CashbackViewActivity.class)).setup().get();
        waitForText(empty, "You have not Shopped yet, Explore the offers and shop to get Cashback upto 40%!");

        // md5(email) plus six hex digits is 38 characters, the user_tran shape the backend maps
        // back to its user; no sale is reported for it, so it stays a ₹0.00 "Tracking" row.
        call("addTransaction", "email", email, "user_tran", md5(email) + "00ab12", "store", "StyleHub", "cashback", "12%", "offer_id", "103");
        earn(email, "10000");
        // The bare md5 of the e-mail identifies the user to getPromo; WINTER50 adds a ₹50 credit
        // row.
        call("getPromo", "promo_code", "WINTER50", "user_tran", md5(email), "source", "android");
        Activity list = Robolectric.buildActivity(CashbackViewActivity.class, new Intent(app(), CashbackViewActivity.class)).setup().get();
        // The adapter is set only once the history has loaded, so its absence means the rows are
        // not there yet.
        await("rows", () -> ((ListView) list.findViewById(R.id.listView)).getAdapter() != null);
        ListView lv = list.findViewById(R.id.listView);
        // Three rows: the tracked StyleHub click-out, the confirmed MegaMart sale and the promo
        // credit.
        assertEquals(3, lv.getAdapter().getCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            // Rows are joined as store|value|cashback|status and compared as sets, so the list's
            // order does not matter.
            rows.add(text(row, R.id.storeName) + "|" + text(row, R.id.ValueText) + "|" + text(row, R.id.cbText) + "|" + text(row, R.id.statusText));
        }
        assertTrue(rows.toString(), rows.contains("WINTER50|NA|₹50.00|Credited"));
        assertTrue(rows.toString(), rows.contains("MegaMart|₹10000.00|₹800.00|Confirmed"));
        assertTrue(rows.toString(), rows.contains("StyleHub|₹0.00|₹0.00|Tracking"));

        assertTrue(Shadows.shadowOf(list).clickMenuItem(R.id.action_offer_support));
        // The support item starts a chooser; the mail intent itself travels in its EXTRA_INTENT.
        Intent mail = (Intent) Shadows.shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
    }

    @Test
    public void giftCardIsRefusedAboveTheBalanceThenIssuedWithCodeAndPinAndLowersTheBalance() throws Exception {
        String email = newUser("Gift Buyer");
        earn(email, "10000");
        // The gift card screens read the available amount from prefs, which only the account
        // screen writes.
        account(email);                            // the wallet stores availableCashback (800.0)
        Activity grid = Robolectric.buildActivity(GiftCardActivity.class, new Intent(app(), GiftCardActivity.class)).setup().get();
        RecyclerView rv = grid.findViewById(R.id.my_recycler_view);
        await("gift grid", () -> rv.getAdapter() != null && rv.getChildCount() > 0);
        assertEquals(3, rv.getAdapter().getItemCount());
        rv.getChildAt(0).performClick();
        Activity req = Robolectric.buildActivity(RequestGiftCard.class, Shadows.shadowOf(grid).getNextStartedActivity()).setup().get();
        assertEquals("MegaMart gift card", text(req, R.id.titleFirst));
        // The first denomination, 500, is preselected when the request screen opens.
        assertEquals("₹500", text(req, R.id.amount));

        req.findViewById(R.id.amount).performClick();
        MaterialDialog denoms = dialog();
        // Index 1 of the denomination list is 1000, which exceeds the 800 available and must be
        // refused.
        pick(denoms, 1);
        denoms.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("₹1000", text(req, R.id.amount));
        req.findViewById(R.id.requestButton).performClick();
        waitForText(req, "You don't have enough cashback available to request gift card. Shop now to earn more credits");

        req.findViewById(R.id.amount).performClick();
        denoms = dialog();
        // Index 0 goes back to 500, which 800 covers.
        pick(denoms, 0);
        denoms.getActionButton(DialogAction.POSITIVE).performClick();
        req.findViewById(R.id.requestButton).performClick();
        // The gift dialog is recognised by its amount text and by having a giftCode view, so an
        // earlier dialog cannot satisfy the wait.
        await("gift dialog", () -> dialogTexts().contains("₹500") && ShadowDialog.getLatestDialog().findViewById(R.id.giftCode) != null);
        Dialog gift = ShadowDialog.getLatestDialog();
        assertTrue(text(gift.getWindow().getDecorView(), R.id.giftCode).matches("[A-Z0-9]{16}"));
        assertTrue(text(gift.getWindow().getDecorView(), R.id.giftPIN).matches("[0-9]{6}"));
        // The app lowers the stored balance locally: 800 − 500 = 300.
        assertEquals("300.0", prefs().getString("availableCashback", null));
        // On the backend the 500 card is taken from cashback, as the user has no promo credit,
        // leaving 300.00 confirmed.
        assertEquals("300.00", wallet(email).getString("confirmed_cashback"));

        assertTrue(Shadows.shadowOf(req).clickMenuItem(R.id.action_offer_share));
        Activity details = Robolectric.buildActivity(GiftCardDetails.class, Shadows.shadowOf(req).getNextStartedActivity()).setup().get();
        assertEquals("Shop electronics and appliances.", text(details, R.id.desc).trim());
        assertEquals("Cannot be exchanged for cash.", text(details, R.id.terms).trim());
    }

    @Test
    public void promoCodeIsRefusedEmptyOrUnknownAndAppliesOnce() throws Exception {
        String email = newUser("Promo User");
        Activity promo = Robolectric.buildActivity(PromoViewActivity.class, new Intent(app(), PromoViewActivity.class)).setup().get();
        // With an empty box the app refuses without calling the backend, so the toast is there at
        // once.
        promo.findViewById(R.id.aplyBtn).performClick();
        assertEquals("Promo Code is Empty", ShadowToast.getTextOfLatestToast());
        String[][] steps = {{"NOSUCHCODE", "Promo Code is not valid"},
                {"WELCOME100", "Promo code applied successfully. 100 has been added to wallet"},
                {"WELCOME100", "Promo Code Already Applied"}};
        // Steps run in order: an unknown code, a first use of WELCOME100, then a second use of the
        // same code, which the backend records per code and user.
        for (String[] s : steps) {
            ((EditText) promo.findViewById(R.id.promoBox)).setText(s[0]);
            promo.findViewById(R.id.aplyBtn).performClick();
            waitForText(promo, s[1]);
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);   // the snackbar goes
        }
        // The second WELCOME100 was refused, so exactly 100 was credited.
        assertEquals("100.00", wallet(email).getString("confirmed_promo"));
    }

    // ---- helpers ------------------------------------------------------------------------------------------

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** What sign-in leaves in the prefs. */
    static void signIn(String email, String first, String last) {
        // Clearing first keeps prefs from an earlier test (availableCashback, addressAdded) out of
        // this one; commit writes synchronously before the activities read them.
        prefs().edit().clear().putBoolean("registered", true).putString("Email", email).putString("Name", first + " " + last)
                .putString("firstName", first).putString("lastName", last).commit();
    }

    static String newUser(String name) throws Exception {
        // "Cash Out" gives "cashout" + nanoTime + "@mail.test", unique per call.
        String email = name.replace(" ", "").toLowerCase() + System.nanoTime() + "@mail.test";
        register(email, name, "");
        // The name must contain a space; a one-word name would make split(" ")[1] throw
        // ArrayIndexOutOfBoundsException.
        signIn(email, name.split(" ")[0], name.split(" ")[1]);
        return email;
    }

    static JSONObject register(String email, String name, String code) throws Exception {
        // The fixed mobile and six-character password meet the backend's format and length rules,
        // so only a taken e-mail or a bad referral code can fail this.
        JSONObject r = call("register", "name", name, "email", email, "mobile", "9000012345", "password", "secret12", "referral_code", code);
        // On failure the whole response, including the backend's message, becomes the assertion
        // text.
        assertEquals(r.toString(), 1, r.getInt("success"));
        return r;
    }

    /** A click-out to MegaMart (8 %) as the offer screens record it, then the network's report of a confirmed sale. */
    static void earn(String email, String amount) throws Exception {
        // txn is incremented before formatting, so the first earn ends in "000001" and the key
        // stays 32 + 6 = 38 characters.
        String id = md5(email) + String.format("%06x", ++txn);
        call("addTransaction", "email", email, "user_tran", id, "store", "MegaMart", "cashback", "8%", "offer_id", "101");
        // The sale is reported as confirmed at once, so its payout counts toward confirmed
        // cashback without a pending step.
        assertEquals(1, call("sale", "user_tran", id, "amount", amount, "status", "confirmed").getInt("success"));
    }

    static JSONObject wallet(String email) throws Exception {
        // The balances are the first and only object of the info array.
        return call("getCashback_new", "email", md5(email)).getJSONArray("info").getJSONObject(0);
    }

    static JSONObject call(String endpoint, String... kv) throws Exception {
        return new JSONObject(Backend.post(API + endpoint + ".php", kv));
    }

    static JSONObject get(String path) throws Exception {
        return new JSONObject(Backend.get(API + path));
    }

    /** The account screen as MainActivity's menu starts it (the extras from the user's getAllData), loaded. */
    static Activity account(String email) throws Exception {
        JSONObject data = get("getAllData.php?email=" + md5(email) + "&inviteCode=null");
        Activity a = Robolectric.buildActivity(AccountActivity.class, new Intent(app(), AccountActivity.class)
                .putExtra("referralCount", data.getString("referralCount")).putExtra("referralAmount", data.getString("referralAmount"))).setup().get();
        // The tab layout is visible and the cashback page has a view only after the wallet has
        // loaded.
        await("wallet", () -> a.findViewById(R.id.tabLayout).getVisibility() == View.VISIBLE && fragment(a, CashbackFragment.class) != null);
        return a;
    }

    /** Taps the account's tab and returns the view of its page. */
    static View tab(Activity acc, int position) throws Exception {
        ((ViewGroup) ((ViewGroup) acc.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(position).performClick();
        // Positions follow the tab order: 0 cashback, 1 rewards, 2 bank.
        Class<?> cls = position == 0 ? CashbackFragment.class : position == 1 ? RewardFragment.class : BankFragment.class;
        // Both the pager's page and the fragment's view must be ready before the page can be used.
        await("tab " + position, () -> ((ViewPager) acc.findViewById(R.id.pager)).getCurrentItem() == position && fragment(acc, cls) != null);
        return fragment(acc, cls);
    }

    static View fragment(Activity a, Class<?> cls) {
        // Fragments without a view yet are skipped, so null means the page is not created yet.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
            if (cls.isInstance(f) && f.getView() != null) return f.getView();
        return null;
    }

    static void fillBank(View bank, String... v) {
        int[] ids = {R.id.name, R.id.address, R.id.accountNumber, R.id.ifscCode, R.id.bankName};
        // The five values must come in the order of ids; fewer than five throws.
        for (int i = 0; i < 5; i++) ((EditText) bank.findViewById(ids[i])).setText(v[i]);
    }

    static void tap(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
        // A short idle lets work posted to the main looper by the click, such as a toast, run
        // before the caller checks it.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
    }

    static void tapAndToast(View root, int id, String toast) {
        tap(root, id);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    static MaterialDialog dialog() {
        // Idling first lets a dialog posted by the last click be shown before it is fetched.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps item i of a list dialog. */
    static void pick(MaterialDialog d, int i) {
        ListView lv = d.getListView();
        // The item view is built from the adapter itself and passed with its position, and the
        // position is also used as its id.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static List<String> dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A missing or dismissed dialog gives an empty list, so callers can poll this without a
        // null check.
        return d != null && d.isShowing() ? Screens.texts(d.getWindow().getDecorView()) : new ArrayList<>();
    }

    static void waitForToast(String text) throws Exception {
        // The label names the expected text, so a timeout shows which toast never appeared.
        await("toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}

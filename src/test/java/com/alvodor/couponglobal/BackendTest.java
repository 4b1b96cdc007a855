package com.alvodor.couponglobal;

import com.alvodor.couponglobal.parsers.FlowerJSONParser;
import com.alvodor.couponglobal.parsers.HotDealJsonParser;
import com.alvodor.couponglobal.parsers.NewCategoryJsonParser;
import com.alvodor.couponglobal.parsers.StoreJsonParser;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The backend stand-in's rules that the app's jobs rest on, through the app's own HTTP calls under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    static final String API = "http://api.example/service/";

    @BeforeClass
    public static void start() {
        Backend.ensureRunning();
    }

    @Test
    public void getStartedGetsTheDemoAccountsDataThroughDataService() throws Exception {
        DataService.dataExtra = md5("support@store.example");   // what the feature tour's Get Started sends
        DataService.inviteExtra = null;
        JSONObject data = DataService.getDataFromServer();
        JSONObject app = new JSONObject(data.getString("appData"));
        assertTrue(app.getJSONArray("custom_offer").length() >= 7);
        assertNotNull(HotDealJsonParser.parseFeed(app.getString("hot_deals")));
        assertNotNull(NewCategoryJsonParser.parseFeed(data.getString("categoriesData")));
        assertTrue(data.getJSONArray("hotelDealsData").length() >= 3);
        assertTrue(data.getInt("referralCount") >= 2);
        int recent = FlowerJSONParser.parseFeed(data.getString("mostRecentData")).size();
        assertTrue(recent > 0 && recent < data.getInt("mostRecentCount"));
        // stores come in pages of countTable; the pages add up to the true total
        Set<String> stores = new HashSet<>();
        for (int i = 0; i < StoreJsonParser.parseFeed(data.getString("storesData")).size(); i++)
            stores.add(StoreJsonParser.parseFeed(data.getString("storesData")).get(i).getStoreName());
        JSONObject next = post("http://store-service.example/service/getStores.php", "countTable", String.valueOf(stores.size()));
        for (int i = 0; i < next.getJSONArray("info").length(); i++) stores.add(next.getJSONArray("info").getJSONObject(i).getString("store_name"));
        assertEquals(data.getInt("storesCount"), next.getInt("count"));
        assertEquals(next.getInt("count"), stores.size());
    }

    @Test
    public void signUpMailsAnOtpThatActivatesTheAccountAndConfirmsTheReferral() throws Exception {
        String email = "user" + System.nanoTime() + "@mail.example";
        int confirmed = referrals("support@store.example").getInt("confirmed_count");
        JSONObject user = register(email);
        assertEquals("fdebafbcb", user.getString("refer_by_code"));
        assertEquals(0, post(API + "register.php", "name", "Again", "email", email, "mobile", "9000000001", "password", "secret12").getInt("success"));
        assertEquals(0, post(API + "login.php", "email", email, "password", "wrong-one").getInt("success"));
        assertEquals(0, post(API + "login.php", "email", email, "password", "secret12").getInt("verified"));
        assertEquals("invalid otp", post("https://service-host.example/service/verifyOTP.php", "email", email, "code", "x").getString("msg"));
        assertEquals("Activated", post("https://service-host.example/service/verifyOTP.php", "email", email, "code", Backend.lastOtp(email)).getString("msg"));
        assertEquals(1, post(API + "login.php", "email", email, "password", "secret12").getInt("verified"));
        assertEquals(confirmed + 1, referrals("support@store.example").getInt("confirmed_count"));
    }

    @Test
    public void aClickOutShowsInTheHistoryAndItsPurchaseInTheWalletWhichPaysGiftCards() throws Exception {
        String email = "shopper" + System.nanoTime() + "@mail.example", tran = md5(email) + "a1b2c3";
        register(email);
        // OfferDetailActivity's fire-and-forget call, made with DefaultHttpClient over https
        HttpPost click = new HttpPost("https://api.couponsite.example/service/addTransaction.php");
        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("email", email));
        form.add(new BasicNameValuePair("user_tran", tran));
        form.add(new BasicNameValuePair("store", "StyleHub"));
        form.add(new BasicNameValuePair("cashback", "12%"));
        form.add(new BasicNameValuePair("offer_id", "103"));
        click.setEntity(new UrlEncodedFormEntity(form));
        assertEquals(1, new JSONObject(EntityUtils.toString(new DefaultHttpClient().execute(click).getEntity())).getInt("success"));
        JSONObject row = post(API + "cashbackHistory_new.php", "email", md5(email), "code", "", "count", "all").getJSONArray("info").getJSONObject(0);
        assertEquals("StyleHub", row.getString("store"));
        assertEquals("Tracking", row.getString("status"));

        post(API + "sale.php", "user_tran", tran, "amount", "2500");   // the network reports the purchase: 12% of 2500
        assertEquals("300.00", wallet(email).getString("pending_cashback"));
        post(API + "sale.php", "user_tran", tran, "status", "confirmed");
        assertEquals("300.00", wallet(email).getString("confirmed_cashback"));

        String promo = "http://coupons.example/service/getPromo.php";
        assertEquals("Promo Applied Successfully", post(promo, "promo_code", "WELCOME100", "user_tran", md5(email), "source", "android").getString("msg"));
        assertEquals("Promo Already Applied", post(promo, "promo_code", "welcome100", "user_tran", md5(email), "source", "android").getString("msg"));

        JSONObject card = post("https://api.example/service/requestGiftCard.php", "email", email, "voucher_id", "g2", "amount", "250");
        assertEquals("1", card.getString("success"));
        assertEquals("250", new JSONArray(card.getString("vouchers")).getJSONObject(0).getString("amount"));
        JSONObject w = wallet(email);   // the promo credit is spent first, then cashback
        assertEquals("0.00", w.getString("confirmed_promo"));
        assertEquals("150.00", w.getString("confirmed_cashback"));
        assertEquals("250.00", w.getString("paid_cashback"));
        assertEquals("0", post("https://api.example/service/requestGiftCard.php", "email", email, "voucher_id", "g2", "amount", "250").getString("success"));
    }

    @Test
    public void localDealsComeNearestFirstInPages() throws Exception {
        RequestPackage p = new RequestPackage();
        p.setMethod("GET");
        p.setUri("https://partner-int-api.groupon.com/deals.json");
        p.setParam("limit", "5");
        p.setParam("offset", "5");
        p.setParam("lat", "28.61");
        p.setParam("lng", "77.21");
        JSONObject page = new JSONObject(HttpManager.getData(p));
        int total = page.getJSONObject("pagination").getInt("count");
        assertEquals(Math.min(5, total - 5), page.getJSONArray("deals").length());
        p.setParam("offset", "0");
        JSONArray first = new JSONObject(HttpManager.getData(p)).getJSONArray("deals");
        JSONObject nearest = first.getJSONObject(0).getJSONArray("options").getJSONObject(0).getJSONArray("redemptionLocations").getJSONObject(0);
        assertTrue(Math.abs(nearest.getDouble("lat") - 28.61) < 0.1 && Math.abs(nearest.getDouble("lng") - 77.21) < 0.1);
    }

    static JSONObject register(String email) throws Exception {
        JSONObject user = post(API + "register.php", "name", "Test User", "email", email, "mobile", "9000000000",
                "password", "secret12", "referral_code", "fdebafbcb");
        assertEquals(user.toString(), 1, user.getInt("success"));
        return user;
    }

    static JSONObject wallet(String email) throws Exception {
        return new JSONArray(post("http://service.coupon-app.example/service/getCashback_new.php", "email", md5(email), "inviteCode", "")
                .getString("info")).getJSONObject(0);
    }

    static JSONObject referrals(String email) throws Exception {
        return post("http://service.coupon-app.example/service/getCashback_new.php", "email", md5(email), "inviteCode", "")
                .getJSONArray("referral").getJSONObject(0);
    }

    static JSONObject post(String url, String... kv) throws Exception {
        RequestPackage p = new RequestPackage();
        p.setMethod("POST");
        p.setUri(url);
        for (int i = 0; i < kv.length; i += 2) p.setParam(kv[i], kv[i + 1]);
        String body = HttpManager.getData(p);
        assertNotNull(url, body);
        return new JSONObject(body);
    }

    static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }
}

/*
 * Drives the account screens end to end under Robolectric, against the local backend that
 * Backend.ensureRunning starts once for the class. Tests move between screens by clicking, then
 * call open. open waits through nextStarted for the next started intent, asserts its target class
 * and builds that activity from the same intent. What the app saved is checked through
 * Screens.prefs, and mailed codes are read back with Backend.lastOtp. Each test builds its address
 * from System.nanoTime, so repeated runs against one server register a fresh account every time.
 */
package com.alvodor.couponglobal;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static com.alvodor.couponglobal.Screens.prefs;
import static com.alvodor.couponglobal.Screens.texts;
import static com.alvodor.couponglobal.Screens.waitForText;
import static com.alvodor.couponglobal.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Accounts: sign up with OTP, sign in, forgot and reset password, and the next start, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Runs once before all tests of the class; the server it starts stays up until the test JVM
     * exits.
     */
    @BeforeClass
    public static void backend() {
        Backend.ensureRunning();
    }

    @Test
    public void signUpWritesTheProfileAndTheMailedOtpConfirmsTheAccount() throws Exception {
        Activity tour = Robolectric.buildActivity(AppFeaturesActivity.class).setup().get();
        // On the feature tour, button3 leads to sign-up; open then asserts that SignUpActivity was
        // the screen started.
        click(tour, R.id.button3);
        Activity up = open(tour, SignUpActivity.class);
        String email = "up" + System.nanoTime() + "@mail.test";
        type(up, R.id.name, "Mina Tester");
        type(up, R.id.email, email);
        type(up, R.id.password, "secret12");
        type(up, R.id.inviteCode, "fdebafbcb");
        // Mobile is still empty at this click, so the form must refuse with the required-fields
        // toast and send nothing.
        click(up, R.id.signUpBtn);
        assertEquals("All Fields are required!", ShadowToast.getTextOfLatestToast());
        type(up, R.id.mobile, "9000012345");
        click(up, R.id.signUpBtn);
        // OTPVerifyActivity is started only after the server accepted the registration, so
        // reaching it proves the account was created.
        Activity otp = open(up, OTPVerifyActivity.class);
        SharedPreferences p = prefs();
        assertTrue(p.getBoolean("registered", false));
        assertEquals(email, p.getString("Email", null));
        assertEquals("Mina Tester", p.getString("Name", null));
        // The full name is expected to be split at the space into first and last names.
        assertEquals("Mina", p.getString("firstName", null));
        assertEquals("Tester", p.getString("lastName", null));
        assertEquals("fdebafbcb", p.getString("refer_by_code", null));
        assertNotNull(p.getString("profileURL", null));
        // The account stays unverified until a correct OTP is confirmed.
        assertFalse(p.getBoolean("verified", false));

        String mailed = Backend.lastOtp(email);
        assertNotNull(mailed);
        click(otp, R.id.confirmBtn);
        assertEquals("OTP field is empty!", ShadowToast.getTextOfLatestToast());
        // Picks a code that cannot be the mailed one: "111111" if the mailed code is "000000",
        // otherwise "000000". The rejection is therefore certain.
        type(otp, R.id.otp, mailed.equals("000000") ? "111111" : "000000");
        click(otp, R.id.confirmBtn);
        waitForText(otp, "OTP is Invalid. Try Again!");
        click(otp, R.id.resend);
        waitForText(otp, "OTP sent to registered Email!");
        // The outbox is read again after resend, because the code to confirm with is the latest
        // one mailed.
        String resent = Backend.lastOtp(email);
        type(otp, R.id.otp, resent);
        click(otp, R.id.confirmBtn);
        waitForText(otp, "Account Confirmed");
        assertTrue(prefs().getBoolean("verified", false));
        // A confirmed account closes the OTP screen.
        assertTrue(otp.isFinishing());
        nextStartOpensMain();
    }

    @Test
    public void signInRefusesAWrongPasswordThenLoadsTheDataAndOpensMain() throws Exception {
        // The account is made directly over HTTP, so this test covers only the sign-in screen.
        String email = register("in", "Asha Tester", "friend123");
        Activity tour = Robolectric.buildActivity(AppFeaturesActivity.class).setup().get();
        click(tour, R.id.button5);
        Activity in = open(tour, SignInActivity.class);
        type(in, R.id.email, email);
        // Email is filled but password is not, so the client refuses before any request is made.
        click(in, R.id.signInBtn);
        assertEquals("Password field is empty!", ShadowToast.getTextOfLatestToast());
        type(in, R.id.password, "wrong-one");
        click(in, R.id.signInBtn);
        waitForText(in, "Invalid email or password");
        // A rejected sign-in must not mark the user as registered.
        assertFalse(prefs().getBoolean("registered", false));

        type(in, R.id.password, "friend123");
        click(in, R.id.signInBtn);
        Intent main = nextStarted(in);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity receives the loaded data as a JSON string extra named "data", which must
        // contain appData.
        assertTrue(new JSONObject(main.getStringExtra("data")).has("appData"));
        SharedPreferences p = prefs();
        assertTrue(p.getBoolean("registered", false));
        assertEquals(email, p.getString("Email", null));
        assertEquals("Asha", p.getString("firstName", null));
        assertNotNull(p.getString("referral_code", null));
        nextStartOpensMain();
    }

    @Test
    public void forgotPasswordMailsAnOtpAndTheResetPasswordSignsIn() throws Exception {
        String email = register("reset", "Reset Tester", "oldpass1");
        Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        click(signIn, R.id.forgotText);
        Activity forgot = open(signIn, ForgotPasswordActivity.class);
        // A malformed address is refused locally with a toast; the unknown but well-formed address
        // after it reaches the server and gets its "User Not Exits." reply.
        type(forgot, R.id.email, "not-an-email");
        click(forgot, R.id.circularButton1);
        assertEquals("Email is Not valid", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.email, "nobody" + System.nanoTime() + "@mail.test");
        click(forgot, R.id.circularButton1);
        waitForText(forgot, "User Not Exits.");
        type(forgot, R.id.email, email);
        click(forgot, R.id.circularButton1);
        Activity reset = open(forgot, ResetPasswordActivity.class);
        String code = Backend.lastOtp(email);

        // Every reset field is empty at this click, so the required-fields toast appears first;
        // mismatch and wrong OTP are then tested one at a time.
        click(reset, R.id.circularButton1);
        assertEquals("All Fields are required!", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.otp, code.equals("000000") ? "111111" : "000000");
        type(reset, R.id.password, "newpass1");
        type(reset, R.id.cpassword, "newpass2");
        click(reset, R.id.circularButton1);
        assertEquals("Password do not match", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.cpassword, "newpass1");
        click(reset, R.id.circularButton1);
        waitForText(reset, "OTP is Invalid");
        type(reset, R.id.otp, code);
        click(reset, R.id.circularButton1);
        waitForText(reset, "Password Reset Successfully");

        // A fresh sign-in screen proves the old password is now rejected and only the new one
        // opens MainActivity.
        Activity in = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(in, R.id.email, email);
        type(in, R.id.password, "oldpass1");
        click(in, R.id.signInBtn);
        waitForText(in, "Invalid email or password");
        type(in, R.id.password, "newpass1");
        click(in, R.id.signInBtn);
        assertEquals(MainActivity.class.getName(), nextStarted(in).getComponent().getClassName());
        assertEquals(email, prefs().getString("Email", null));
    }

    /** A start after signing in or up: the splash screen loads the user's data and opens MainActivity. */
    static void nextStartOpensMain() throws Exception {
        // Builds SplashScreen on the preferences the calling test left behind and waits for the
        // activity it starts.
        Intent next = nextStarted(Robolectric.buildActivity(SplashScreen.class).setup().get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new JSONObject(next.getStringExtra("data")).has("appData"));
    }

    /** A fresh account made at the backend stand-in; returns its email. */
    static String register(String prefix, String name, String password) throws Exception {
        String email = prefix + System.nanoTime() + "@mail.test";
        // Posts plain http while the app uses https; Backend.answers requires both ports 80 and
        // 443, so either scheme reaches the same server. A success value of 1 means the account
        // was created.
        assertEquals(1, new JSONObject(Backend.post("http://api.example/service/register.php", "name", name, "email", email,
                "mobile", "9000054321", "password", password)).getInt("success"));
        return email;
    }

    static Activity open(Activity from, Class<? extends Activity> expected) throws Exception {
        Intent intent = nextStarted(from);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The new activity is built from the started intent itself, so its extras reach the next
        // screen as the app sent them.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        // performClick returns true only when a click listener handled the click, so this also
        // asserts the view has a listener.
        assertTrue(a.findViewById(id).performClick());
    }

    /** Lets time pass (requests and started services run) until the activity starts another one. */
    static Intent nextStarted(Activity a) throws Exception {
        // A one-element array lets the lambda store the intent it found. The lambda is polled for
        // up to 30000 ms, and on a time-out the error carries the screen's texts and the last
        // toast.
        Intent[] next = new Intent[1];
        if (!waitUntil(30000, () -> (next[0] = Shadows.shadowOf(a).getNextStartedActivity()) != null))
            throw new AssertionError("nothing started; screen: " + texts(a) + " toast: " + ShadowToast.getTextOfLatestToast());
        return next[0];
    }
}

/*
 * Tests for the launcher login screen, the registration form and the two SMS code screens, one for
 * sign-up and one for login. Forms are checked field by field with refusesInOrder, then filled
 * correctly to see which screen opens and with which extras. The code screens read the code the
 * sign-in service logged, try a short, a wrong and the right one, and then check what was written
 * under Users/<uid> or which user is signed in.
 */
package com.dorvinia.beahope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The start screen, registration and the two code screens. */
public class SignInJobsTest extends AppTest {

    /**
     * NUMBER is LOCAL with "+92" in front; typing LOCAL on the login screen is expected to pass
     * NUMBER on.
     */
    static final String NUMBER = "+923001234567", LOCAL = "3001234567";

    @Test
    public void launcherLogsInWithTypedNumber() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Lists the activities answering a launcher intent for this package; the first must be the
        // login screen.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        assertEquals(LoginActivity.class.getName(), launcher.activityInfo.name);

        Activity login = start(LoginActivity.class);
        // An empty number and a five-digit one are each refused on the field, and nothing opens.
        refusesInOrder(login, R.id.buttonLogin,
                R.id.editTextLoginPhone, "", "Please enter active phone number",
                R.id.editTextLoginPhone, "12345", "Please enter valid phone number");
        type(login, R.id.editTextLoginPhone, LOCAL);
        click(login, R.id.buttonLogin);
        // Typed "3001234567" arrives on the code screen as "+923001234567".
        assertEquals(NUMBER, opened(LoginVerificationOTP.class).getStringExtra("numberlogin"));

        // The login screen is still live, so its two links can be clicked in turn; each opened
        // call consumes one launch.
        click(login, R.id.textViewRegister);
        opened(RegisterActivity.class);
        click(login, R.id.textViewAdminSignin);
        opened(AdminSigninActivity.class);
    }

    @Test
    public void registerChecksFieldsThenOpensCodeScreen() {
        Activity register = start(RegisterActivity.class);
        // Each field is made valid before the next is tested, so the errors appear in the order
        // phone, name, postal code, address.
        refusesInOrder(register, R.id.buttonRegister,
                R.id.editTextregPhone, "", "Please enter active phone number",
                R.id.editTextregPhone, "12345", "Please enter valid phone number",
                R.id.editTextregPhone, LOCAL, null,
                R.id.editTextregname, "", "Please enter your nice name",
                R.id.editTextregname, "Ali 2", "Please enter only Alphabetical characters",
                R.id.editTextregname, "Ali", null,
                R.id.editTextregPostalCode, "", "Please enter postal code of your area",
                R.id.editTextregPostalCode, "54000", null,
                R.id.editTextregAddress, "", "Address required",
                R.id.editTextregAddress, "Short street", "Please enter complete address");
        type(register, R.id.editTextregAddress, "12 Garden Road, Lahore Cantt");
        click(register, R.id.buttonRegister);
        // The four form values travel to the code screen as extras, the number in its full form.
        Intent code = opened(VerificationOTPCode.class);
        assertEquals(NUMBER, code.getStringExtra("number"));
        assertEquals("Ali", code.getStringExtra("username"));
        assertEquals("54000", code.getStringExtra("userpostcode"));
        assertEquals("12 Garden Road, Lahore Cantt", code.getStringExtra("useraddress"));
    }

    @Test
    public void registerRefusesTakenNumber() {
        // signUp has already stored a user with this number, so a second registration with it is
        // stopped by a toast.
        signUp(NUMBER, "Ali");
        Activity register = start(RegisterActivity.class);
        type(register, R.id.editTextregPhone, NUMBER);
        type(register, R.id.editTextregname, "Sara");
        type(register, R.id.editTextregPostalCode, "54000");
        type(register, R.id.editTextregAddress, "14 Garden Road, Lahore Cantt");
        click(register, R.id.buttonRegister);
        assertEquals("Number already registered. please choose another number", toast());
        assertEquals(null, next());
    }

    @Test
    public void signUpCodeStoresUserAndOpensProfile() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerificationOTPCode.class)
                .putExtra("number", NUMBER).putExtra("username", "Ali")
                .putExtra("userpostcode", "54000").putExtra("useraddress", "12 Garden Road, Lahore Cantt");
        Activity code = start(VerificationOTPCode.class, intent);
        // The resend view starts as a countdown of at least 59 seconds and stays disabled until it
        // ends.
        assertTrue(Integer.parseInt(text(code, R.id.resend)) >= 59 && !code.findViewById(R.id.resend).isEnabled());
        String sent = smsCode();
        // Picks whichever of two fixed codes differs from the sent one, so the wrong code is
        // always wrong.
        String wrong = sent.equals("111111") ? "222222" : "111111";
        // Dropping the first digit leaves five characters, refused by the length check before any
        // verification.
        refusesInOrder(code, R.id.buttonOtp,
                R.id.otp, "", "Please enter code",
                R.id.otp, sent.substring(1), "Please enter correct code");
        type(code, R.id.otp, wrong);
        click(code, R.id.buttonOtp);
        // A full-length wrong code reaches verification; the failure message is shown after the
        // "Data not save:" prefix.
        assertEquals("Data not save:The verification code is invalid.", toast());

        type(code, R.id.otp, sent);
        click(code, R.id.buttonOtp);
        opened(ProfileActivity.class);
        String uid = FirebaseAuth.getInstance().getUid();
        DataSnapshot user = stored("Users/" + uid);
        assertEquals(NUMBER, user.child("Number").getValue());
        assertEquals(uid, user.child("UID").getValue());
        assertEquals("Ali", user.child("Name").getValue());
        assertEquals("54000", user.child("Post_Code").getValue());
        assertEquals("12 Garden Road, Lahore Cantt", user.child("Address").getValue());
        // The date is stored as day, full month name and year joined by hyphens, in the default
        // locale.
        assertEquals(new SimpleDateFormat("dd-MMMM-yyyy").format(new Date()), user.child("Date").getValue());

        // Sixty seconds of looper time end the countdown, and the view then offers a resend.
        wait(60);
        assertEquals("Resend", text(code, R.id.resend));
    }

    @Test
    public void codeTypedBeforeItIsSentIsRefused() {
        // Built only to the created state and never idled, so no code has been sent when the
        // button is clicked.
        Activity code = Robolectric.buildActivity(VerificationOTPCode.class, new Intent(RuntimeEnvironment.getApplication(),
                VerificationOTPCode.class).putExtra("number", NUMBER)).create().get();
        type(code, R.id.otp, "123456");
        code.findViewById(R.id.buttonOtp).performClick();
        Activity login = Robolectric.buildActivity(LoginVerificationOTP.class, new Intent(RuntimeEnvironment.getApplication(),
                LoginVerificationOTP.class).putExtra("numberlogin", NUMBER)).create().get();
        type(login, R.id.loginotp, "123456");
        login.findViewById(R.id.loginbuttonOtp).performClick();
        idle();
        // Each of the two screens shows one toast, and both refuse with the same message.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Code not sent yet, please wait or resend", toast());
    }

    @Test
    public void loginCodeSignsInToSameUser() {
        String uid = signUp(NUMBER, "Ali");
        Activity profile = start(ProfileActivity.class);
        // Logging out opens the login screen and leaves no signed-in user.
        menu(profile, R.id.logout);
        follow(LoginActivity.class);
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());

        Activity code = start(LoginVerificationOTP.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginVerificationOTP.class).putExtra("numberlogin", NUMBER));
        assertEquals(NUMBER, text(code, R.id.numberrecievedlogin));
        String sent = smsCode();
        // A wrong code shows a toast and does not sign in as the registered user.
        type(code, R.id.loginotp, sent.equals("111111") ? "222222" : "111111");
        click(code, R.id.loginbuttonOtp);
        assertEquals("Invalid code", toast());
        assertNotEquals(uid, FirebaseAuth.getInstance().getUid());

        type(code, R.id.loginotp, sent);
        click(code, R.id.loginbuttonOtp);
        Intent home = opened(ProfileActivity.class);
        // Masks out the other flags and checks only that the clear-task bit is set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertEquals(uid, FirebaseAuth.getInstance().getUid());

        // Back from the login code screen returns to the login screen.
        code.onBackPressed();
        opened(LoginActivity.class);
    }
}

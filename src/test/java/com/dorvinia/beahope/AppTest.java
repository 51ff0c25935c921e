/*
 * Base for Robolectric tests that drive the app's activities through their views, then check what
 * the app opened, stored, toasted or showed in a dialog. Before each test, the geocoder answer
 * becomes an empty list, the Firebase user is signed out and the whole database tree is removed.
 * Helpers that start screens or click idle the main looper afterwards, so work the app posted has
 * run before the test asserts. Higher-level helpers (signUp, signInAdmin, addPerson) chain the
 * small ones into whole user journeys, and stored reads values back through a single-value
 * listener.
 */
package com.dorvinia.beahope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Drives the app's screens as a person would; the database and sign-in stand-ins start empty. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.GeocoderAnswer.class)
public abstract class AppTest {

    /** The geocoding service is the host's: it answers with the addresses a test gives it, or fails on null. */
    @Implements(Geocoder.class)
    public static class GeocoderAnswer {
        /**
         * Static, so every test sees the same value; emptyStandIns resets it before each test so a
         * null or a singleton set by one test cannot leak into the next.
         */
        static List<Address> answer = new ArrayList<>();

        /**
         * Ignores the name and the limit and hands back the same list each time, so a one-element
         * answer yields that one address for any query.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) throws IOException {
            if (answer == null) throw new IOException("Service not Available");
            return answer;
        }

        /**
         * Reverse lookup never throws; with answer set to null it returns null rather than
         * failing.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return answer;
        }
    }

    /**
     * Runs before every test; the final idle lets anything these calls post to the main looper
     * finish before the test starts.
     */
    @Before
    public void emptyStandIns() {
        GeocoderAnswer.answer = new ArrayList<>();
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference().removeValue();
        idle();
    }

    /**
     * Runs every task already due on the main looper without moving its clock, so delayed tasks
     * stay queued.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the looper clock forward and runs whatever falls due; for example, wait(60) lets a
     * 60-second countdown reach its end.
     */
    static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start and resume, so listeners and first loads
        // are in place before the idle.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The next Intent the app started, or null. */
    static Intent next() {
        // Each call removes the intent it returns from the queue, so successive calls walk through
        // the launches in order and an empty queue gives null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next screen the app opened, checked to be of that class. */
    static Intent opened(Class<?> screen) {
        Intent intent = next();
        assertNotNull("nothing opened, expected " + screen.getSimpleName(), intent);
        // Compares by class name, which needs an explicit component; implicit intents such as
        // ACTION_CALL must be read with next instead.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static Activity follow(Class<? extends Activity> screen) {
        // Starts the screen with the very intent the app sent, so its extras reach it.
        return start(screen, opened(screen));
    }

    /**
     * Sets text directly without key events; no validation runs until something is clicked.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        // The click listener runs synchronously; the idle then delivers anything it posted, such
        // as database callbacks.
        a.findViewById(id).performClick();
        idle();
    }

    static void menu(Activity a, int id) {
        // Calls the activity's options-item handling with this id, as a tap on that menu entry
        // would.
        shadowOf(a).clickMenuItem(id);
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        // Null if no toast has been shown during the test.
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog dialog() {
        // The latest dialog created, even if already dismissed, so callers check isShowing where
        // that matters.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Each step is a field, the text typed into it and the error the button's check then shows
     * on that field (null: just typed, for the checks after it).
     */
    static void refusesInOrder(Activity a, int button, Object... steps) {
        // Steps come in triples of field id, text and expected error, e.g. (editTextLoginPhone,
        // "", "Please enter active phone number") empties the field, clicks and expects that
        // error.
        for (int i = 0; i < steps.length; i += 3) {
            TextView field = a.findViewById((Integer) steps[i]);
            field.setText((String) steps[i + 1]);
            // A null error means type only: the text stays, so later triples reach the checks for
            // the fields after it.
            if (steps[i + 2] == null) continue;
            click(a, button);
            // A field without an error compares as null, so a check that wrongly passes fails
            // here.
            assertEquals("after typing '" + steps[i + 1] + "'", steps[i + 2],
                    field.getError() == null ? null : field.getError().toString());
        }
        // None of the refused clicks may have opened a screen.
        assertEquals(null, next());
    }

    /** The code the sign-in stand-in last "sent" by SMS. */
    static String smsCode() {
        // Takes the newest message under this log tag; throws if none was logged.
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("SmsStandIn");
        String line = sent.get(sent.size() - 1).msg;
        // Keeps the text after the last space, e.g. a message ending " 482913" gives "482913".
        return line.substring(line.lastIndexOf(' ') + 1);
    }

    /** Registers a user through RegisterActivity and the code screen; returns the new uid. */
    static String signUp(String number, String name) {
        Activity register = start(RegisterActivity.class);
        type(register, R.id.editTextregPhone, number);
        type(register, R.id.editTextregname, name);
        type(register, R.id.editTextregPostalCode, "54000");
        type(register, R.id.editTextregAddress, "12 Garden Road, Lahore Cantt");
        // Valid values in all four fields, so the click launches the code screen, which sends the
        // code.
        click(register, R.id.buttonRegister);
        Activity code = follow(VerificationOTPCode.class);
        type(code, R.id.otp, smsCode());
        click(code, R.id.buttonOtp);
        // Only checks that the profile screen was launched; it is not started.
        opened(ProfileActivity.class);
        return FirebaseAuth.getInstance().getUid();
    }

    /** Makes an admin account as a console would, then signs in through AdminSigninActivity. */
    static String signInAdmin(String email, String password) {
        // Creating the account signs it in, so it is signed out again and the sign-in screen must
        // do the real sign-in.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        idle();
        FirebaseAuth.getInstance().signOut();
        Activity signin = start(AdminSigninActivity.class);
        type(signin, R.id.adminEmail, email);
        type(signin, R.id.adminPassword, password);
        click(signin, R.id.btnAdminSignin);
        opened(AdminDashBoard.class);
        return FirebaseAuth.getInstance().getUid();
    }

    /** What the database stand-in holds at a path. */
    static DataSnapshot stored(String path) {
        // A one-element array lets the anonymous listener hand its snapshot out; it stays null if
        // no callback arrives during the idle.
        final DataSnapshot[] read = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return read[0];
    }

    /** Adds a person in need through AddPeopleForHelp, geocoded to the given place. */
    static void addPerson(Activity add, String name, String phone, String locality, double latitude, double longitude) {
        // Set before the click so the submit's lookup returns this locality and these coordinates.
        GeocoderAnswer.answer = java.util.Collections.singletonList(address(locality, latitude, longitude));
        type(add, R.id.nameneedy, name);
        type(add, R.id.phoneneedy, phone);
        type(add, R.id.needyPostalCode, "54000");
        type(add, R.id.addressneedy, "House 7, Street 3, " + locality);
        click(add, R.id.submitneedy);
        // Two seconds of looper time let delayed work from the submit finish before the caller
        // checks the dialog.
        wait(2);
    }

    /** Taps a button of the latest androidx AlertDialog. */
    static void press(int button) {
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(button).performClick();
        idle();
    }

    static String dialogTitle() {
        return ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** The visible text view on a screen that reads exactly this. */
    static TextView shown(Activity a, String text) {
        // findViewsWithText matches any text containing the string, ignoring case, so the loop
        // below keeps only an exact match.
        List<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText((ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(text)) return (TextView) view;
        }
        // Fails the test with the missing text when no view reads exactly this.
        throw new AssertionError("not shown: " + text);
    }

    /** Location permission granted, GPS on, and the device's last known location there. */
    static void deviceAt(double latitude, double longitude) {
        // All three settings must be in place before the map screen starts, as it reads them when
        // it opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    static Address address(String locality, double latitude, double longitude) {
        // Only locality and coordinates are set; other address fields stay empty.
        Address address = new Address(java.util.Locale.getDefault());
        address.setLocality(locality);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }
}

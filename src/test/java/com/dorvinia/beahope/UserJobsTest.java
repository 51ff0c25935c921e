/*
 * Tests for the screens a signed-in user reaches: home, profile settings, adding and finding
 * people in need, reporting a fake number, and the static pages. Most tests first register through
 * the UI with signUp, so a user record with name, postal code and address exists under
 * Users/<uid>. People added through addPerson land under "People Need Help" with the locality and
 * coordinates the geocoder answered. The map test relies on that same geocoder answer for the
 * device's locality, and the report test relies on the stored person's number. Each check either
 * reads the database with stored or inspects views, toasts, dialogs and launched intents.
 */
package com.dorvinia.beahope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The signed-in user's screens. */
public class UserJobsTest extends AppTest {

    /**
     * Phone of the person added in several tests; the report screen accepts only a number stored
     * like this.
     */
    static final String NEEDY = "+923331112222";

    @Test
    public void homeGreetsUserAndOpensItsScreens() throws Exception {
        String uid = signUp("+923001234567", "Ali");
        // The controller is kept so the screen can be destroyed later in the test.
        ActivityController<ProfileActivity> screen = Robolectric.buildActivity(ProfileActivity.class).setup();
        idle();
        Activity home = screen.get();
        assertEquals("Welcome back Ali", ((Toolbar) home.findViewById(R.id.toolbara)).getTitle());

        // The slider's first child is its ViewPager, which holds four pages.
        ViewPager slider = (ViewPager) ((ViewGroup) home.findViewById(R.id.imageSlider)).getChildAt(0);
        assertEquals(4, slider.getAdapter().getCount());
        // After each five seconds of looper time the slider must be one page further on: pages 0,
        // 1, 2, 3.
        for (int page = 0; page < 4; page++) {
            assertEquals(page, slider.getCurrentItem());
            for (int i = 0; i < slider.getChildCount(); i++) {
                ImageView image = slider.getChildAt(i).findViewById(R.id.iv_auto_image_slider);
                // A drawable can arrive from another thread, so the loop sleeps in real time and
                // idles to deliver it, giving up after 100 tries of 20 ms, about two seconds.
                for (int tries = 0; image.getDrawable() == null && tries < 100; tries++) {
                    Thread.sleep(20);
                    idle();
                }
                assertNotNull(image.getDrawable());
            }
            wait(5);
        }

        // The buttons and menu entries stay on the live home screen; each opened call consumes the
        // launch it caused.
        click(home, R.id.button_addforhelp);
        opened(AddPeopleForHelp.class);
        click(home, R.id.button_findforhelp);
        opened(FindPeopleForHelp.class);
        click(home, R.id.imageView_fakeNumber);
        opened(Report_Fake_Needy_Number.class);
        menu(home, R.id.profilesettng);
        opened(Profile_Setting.class);
        menu(home, R.id.contactus);
        opened(ContactUs.class);
        menu(home, R.id.aboutusu);
        opened(AboutUs.class);

        // Once the screen is destroyed, a later name change in the database must leave the
        // greeting as it was.
        screen.destroy();
        FirebaseDatabase.getInstance().getReference("Users/" + uid + "/Name").setValue("Sara");
        idle();
        assertEquals("Welcome back Ali", ((Toolbar) home.findViewById(R.id.toolbara)).getTitle());
    }

    @Test
    public void profileSettingsEditAndUpdate() {
        String uid = signUp("+923001234567", "Ali");
        Activity settings = start(Profile_Setting.class);
        assertEquals("Ali", text(settings, R.id.s_name));
        assertEquals("54000", text(settings, R.id.s_postalCode));
        // The fields are locked and the save button hidden until the update menu entry is chosen.
        assertFalse(settings.findViewById(R.id.s_address).isEnabled());
        assertEquals(View.GONE, settings.findViewById(R.id.s_btn).getVisibility());

        menu(settings, R.id.upbtn);
        assertTrue(settings.findViewById(R.id.s_address).isEnabled());
        // The errors appear in the order name, postal code, address; each field is left valid
        // before the next is tested.
        refusesInOrder(settings, R.id.s_btn,
                R.id.s_name, "", "Enter your name",
                R.id.s_name, "Sara", null,
                R.id.s_postalCode, "", "Enter your post code",
                R.id.s_postalCode, "75500", null,
                R.id.s_address, "", "Enter your address");
        type(settings, R.id.s_address, "9 Sea View, Karachi Clifton");
        click(settings, R.id.s_btn);
        assertEquals("Information updated successfully", dialogTitle());
        DataSnapshot user = stored("Users/" + uid);
        assertEquals("Sara", user.child("Name").getValue());
        assertEquals("75500", user.child("Post_Code").getValue());
        assertEquals("9 Sea View, Karachi Clifton", user.child("Address").getValue());
        // The update leaves the phone number as registered.
        assertEquals("+923001234567", user.child("Number").getValue());
    }

    @Test
    public void addPeopleStoresEachGeocodedPerson() {
        signUp("+923001234567", "Ali");
        Activity add = start(AddPeopleForHelp.class);
        // Here the needy phone must be in full form: "3331112222" is refused and "+923331112222"
        // accepted.
        refusesInOrder(add, R.id.submitneedy,
                R.id.nameneedy, "", "Name required",
                R.id.nameneedy, "Bilal", null,
                R.id.phoneneedy, "", "Please enter active phone nmber of needy",
                R.id.phoneneedy, "3331112222", "Please enter valid phone number",
                R.id.phoneneedy, NEEDY, null,
                R.id.needyPostalCode, "", "Please enter the postal code of person",
                R.id.needyPostalCode, "54000", null,
                R.id.addressneedy, "", "Address required for process",
                R.id.addressneedy, "Mall Road", "Please enter the complete address");
        // An address the geocoder can't place, or a geocoder that fails, ends the wait with a message
        type(add, R.id.addressneedy, "House 7, Street 3, Nowhere");
        // An empty geocoder answer ends the submit with a toast and a dismissed progress dialog.
        GeocoderAnswer.answer = java.util.Collections.emptyList();
        click(add, R.id.submitneedy);
        assertEquals("Address not found, please check it", toast());
        assertFalse(dialog().isShowing());
        // A null answer makes the lookup throw, and its message is toasted.
        GeocoderAnswer.answer = null;
        click(add, R.id.submitneedy);
        assertEquals("Service not Available", toast());
        assertFalse(dialog().isShowing());
        // Neither failed submit wrote any person.
        assertFalse(stored("People Need Help").exists());

        addPerson(add, "Bilal", NEEDY, "Lahore", 31.5204, 74.3587);
        assertEquals("Desrver Added", dialogTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        // Confirming the success dialog clears all four fields for the next entry.
        for (int id : new int[]{R.id.nameneedy, R.id.phoneneedy, R.id.needyPostalCode, R.id.addressneedy}) {
            assertEquals("", text(add, id));
        }
        addPerson(add, "Hina", "+923334445555", "Multan", 30.1575, 71.5249);

        DataSnapshot people = stored("People Need Help");
        int count = 0;
        // The order of the children is not fixed, so each is matched by name; its ID must equal
        // its key.
        for (DataSnapshot person : people.getChildren()) {
            boolean first = person.child("Name").getValue().equals("Bilal");
            assertEquals(person.getKey(), person.child("ID").getValue());
            assertEquals(first ? NEEDY : "+923334445555", person.child("Needy_Phone").getValue());
            assertEquals(first ? "Lahore" : "Multan", person.child("Locality").getValue());
            // Coordinates are stored as the text of the doubles, e.g. 31.5204 as "31.5204".
            assertEquals(first ? "31.5204" : "30.1575", person.child("Latitude").getValue());
            assertEquals(first ? "74.3587" : "71.5249", person.child("Longitude").getValue());
            assertEquals("54000", person.child("Postal_Code").getValue());
            count++;
        }
        // Exactly the two people added, no more.
        assertEquals(2, count);
    }

    @Test
    public void mapShowsUserAndPeopleAndTheirDialog() {
        String uid = signUp("+923001234567", "Ali");
        addPerson(start(AddPeopleForHelp.class), "Bilal", NEEDY, "Lahore", 31.5204, 74.3587);
        deviceAt(31.55, 74.35);

        Activity map = start(FindPeopleForHelp.class);
        DataSnapshot user = stored("Users/" + uid);
        // The device location is stored as numbers, and the locality is "Lahore" because the
        // geocoder still holds the answer set by addPerson.
        assertEquals(31.55, user.child("Latitude").getValue());
        assertEquals(74.35, user.child("Longitude").getValue());
        assertEquals("Lahore", user.child("Locality").getValue());
        assertEquals("Ali", user.child("Name").getValue());
        // The screen toasts the coordinates as latitude and longitude joined by a comma.
        assertEquals("31.55,74.35", toast());
        shown(map, "You are here - Lahore");

        // Each person is listed as text with name and number; tapping it opens a dialog with name,
        // number and address.
        shown(map, "Bilal Need your help - Ph#" + NEEDY).performClick();
        idle();
        Dialog info = dialog();
        assertEquals("Bilal", ((TextView) info.findViewById(R.id.infowinName)).getText().toString());
        assertEquals(NEEDY, ((TextView) info.findViewById(R.id.infoNumber)).getText().toString());
        assertEquals("House 7, Street 3, Lahore", ((TextView) info.findViewById(R.id.infowinAddress)).getText().toString());

        // The copy button puts the number on the clipboard and toasts.
        info.findViewById(R.id.copynmberbtninfowin).performClick();
        ClipboardManager clipboard = (ClipboardManager) map.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(NEEDY, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Number copied succefully", toast());

        // Without the permission, the first tap asks for CALL_PHONE; after it is granted, the same
        // tap starts an implicit ACTION_CALL, read with next.
        info.findViewById(R.id.infowincall).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(map).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        info.findViewById(R.id.infowincall).performClick();
        Intent call = next();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + NEEDY, call.getDataString());

        // Cancel dismisses the dialog.
        info.findViewById(R.id.infowincancel).performClick();
        assertFalse(info.isShowing());
    }

    @Test
    public void userWhoOnlyLoggedInKeepsHomeWhenMapSavesLocation() {
        // This number was never registered, so signing in by code leaves no name stored through
        // registration.
        Activity code = start(LoginVerificationOTP.class, new Intent(RuntimeEnvironment.getApplication(),
                LoginVerificationOTP.class).putExtra("numberlogin", "+923009998877"));
        type(code, R.id.loginotp, smsCode());
        click(code, R.id.loginbuttonOtp);
        follow(ProfileActivity.class);
        deviceAt(31.55, 74.35);
        start(FindPeopleForHelp.class);
        assertEquals("31.55,74.35", toast());
        // Saving the map location must not give this user a name on the settings screen.
        assertEquals("", text(start(Profile_Setting.class), R.id.s_name));
    }

    @Test
    public void mapWithLocationOffOpensSettings() {
        signUp("+923001234567", "Ali");
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the map shows a dialog whose positive button opens the location
        // settings.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        start(FindPeopleForHelp.class);
        assertEquals("GPS not enabled", dialogTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next().getAction());
    }

    @Test
    public void reportFakeNeedyOnlyForStoredNumber() {
        String uid = signUp("+923001234567", "Ali");
        addPerson(start(AddPeopleForHelp.class), "Bilal", NEEDY, "Lahore", 31.5204, 74.3587);
        Activity report = start(Report_Fake_Needy_Number.class);
        // The email step has no expected error, so it is only typed; the next click uses a phone
        // number no person has.
        refusesInOrder(report, R.id.report_btn,
                R.id.fake_name, "", "Name can not be empty",
                R.id.fake_name, "Bilal", null,
                R.id.fake_phoneNumber, "", "Phone can not be empty",
                R.id.fake_phoneNumber, "12345", "Please enter valid phone number",
                R.id.fake_phoneNumber, "+923339998888", null,
                R.id.fake_address, "", "Address can not be empty",
                R.id.fake_address, "Mall Road, Lahore", null,
                R.id.fake_description, "", "Write something about your problem",
                R.id.fake_description, "Not in need, asks everyone", null,
                R.id.reporter_name, "", "Enter your name",
                R.id.reporter_name, "Ali", null,
                R.id.reporter_phoneNumber, "", "Please enter your phone number",
                R.id.reporter_phoneNumber, "0300", "Please enter valid phone number",
                R.id.reporter_phoneNumber, "+923001234567", null,
                R.id.reporter_email, "ali@example.com", null);
        click(report, R.id.report_btn);
        // An unknown number is refused with a toast, and nothing is stored.
        assertEquals("Such needy not exist", toast());
        assertFalse(stored("Fake_Needy_Report").exists());

        // With the stored person's number the same report is accepted.
        type(report, R.id.fake_phoneNumber, NEEDY);
        click(report, R.id.report_btn);
        assertEquals("Reported Successfully", dialogTitle());
        DataSnapshot saved = stored("Fake_Needy_Report").getChildren().iterator().next();
        // The report's key ends with the reporter's uid.
        assertTrue(saved.getKey().endsWith(uid));
        String[] fields = {"Fake_Name", "Bilal", "Fake_Phone", NEEDY, "Fake_Address", "Mall Road, Lahore",
                "Fake_Description", "Not in need, asks everyone", "Reporter_Name", "Ali",
                "Reporter_Phone", "+923001234567", "Reporter_Email", "ali@example.com"};
        // The array holds key and expected value in pairs.
        for (int i = 0; i < fields.length; i += 2) assertEquals(fields[i + 1], saved.child(fields[i]).getValue());
        assertEquals(new java.text.SimpleDateFormat("dd-MMMM-yyyy").format(new java.util.Date()), saved.child("Report_Date").getValue());
        // After success the form is cleared, from the first field to the last.
        assertEquals("", text(report, R.id.fake_name));
        assertEquals("", text(report, R.id.reporter_email));
    }

    @Test
    public void staticScreensAndToolbarName() {
        // The two static screens must show their titles.
        shown(start(ContactUs.class), "Contact us");
        shown(start(AboutUs.class), "About us");
        signUp("+923001234567", "Ali");
        // The toolbar screen shows the stored name of the signed-in user.
        assertEquals("Ali", text(start(custom_toolbar_profile.class), R.id.username));
    }
}

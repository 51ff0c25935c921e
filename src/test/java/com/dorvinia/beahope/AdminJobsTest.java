/*
 * Drives the admin screens under Robolectric through helpers inherited from AppTest. These type,
 * click, pick menu items and press dialog buttons, then read back toasts, opened intents and
 * database nodes. Most tests begin by signing in an admin and end by checking what landed under
 * Management/<uid>, Fake_Needy_Report or People Need Help. When a test needs an admin with stored
 * details, a second admin is registered through the real form. Helpers at the end add people and
 * reports through their own screens, lay out recycler rows, and compare text views by id.
 */
package com.dorvinia.beahope;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The admin side, from sign-in to the lists of reports and people. */
public class AdminJobsTest extends AppTest {

    // Accounts live as long as the process: each test gets its own emails.
    static int count;
    final String EMAIL = "admin" + ++count + "@beahope.org", EMAIL2 = "sara" + count + "@beahope.org";
    /**
     * WRONG_LOGIN is the toast expected for a failed sign-in, whether the email or the password is
     * wrong.
     */
    static final String PASS = "firstpass1", PASS2 = "secondpass2", WRONG_LOGIN = "The email address or password is incorrect.";
    /**
     * PHONE2 passes the plus-and-digits rule. NEEDY is the needy person's number reused by the
     * map, report and list tests.
     */
    static final String PHONE2 = "+923001112223", ADDRESS2 = "12 Garden Road, Lahore Cantt", NEEDY = "+923214567890", NAME = "Ayesha Bibi";

    @Test
    public void adminSignInOpensDashboardInClearedTask() {
        String uid = signInAdmin(EMAIL, PASS);
        // Signing out makes the form below start with no session, so it must perform a real
        // sign-in.
        auth().signOut();
        Activity signin = start(AdminSigninActivity.class);
        // Triples of field id, text to type, and the inline error expected for it, null where that
        // text is accepted, in the order SigninAdmin checks.
        refusesInOrder(signin, R.id.btnAdminSignin,
                R.id.adminEmail, "", "Please enter your email",
                R.id.adminEmail, EMAIL, null,
                R.id.adminPassword, "", "Please enter your password");
        type(signin, R.id.adminPassword, "wrongpass1");
        click(signin, R.id.btnAdminSignin);
        assertEquals(WRONG_LOGIN, toast());
        // A rejected sign-in must not start any activity.
        assertNull(next());

        type(signin, R.id.adminPassword, PASS);
        click(signin, R.id.btnAdminSignin);
        Intent dash = opened(AdminDashBoard.class);
        // Masking with the flag keeps NEW_TASK and any other bits out of the comparison.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, dash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The dashboard opens for the same account the helper signed in.
        assertEquals(uid, auth().getUid());
    }

    @Test
    public void dashboardTilesAndMenuOpenTheirScreens() {
        signInAdmin(EMAIL, PASS);
        Activity dash = start(AdminDashBoard.class);
        // Pairs of view id and the activity it should open, kept in one flat array and read two
        // slots at a time.
        Object[] opens = {R.id.button_addforhelpadmin, AddPeopleForHelp.class, R.id.button_findforhelpadmin,
                AdminFindPeopleForHelp.class, R.id.imageView_fakeNumberadmin, Report_Fake_Needy_Number.class,
                R.id.button_adminreg, AdminRegistration.class, R.id.button_fake_needy_list, ReportedNeediesList.class,
                R.id.button_find_fake, NeediesList.class, R.id.profilesettngadmin, AdminProfileSetting.class,
                R.id.passchangadmin, PasswordReset.class, R.id.contactusA, ContactUs.class, R.id.aboutusA, AboutUs.class};
        for (int i = 0; i < opens.length; i += 2) {
            // Index 12 starts the seventh pair, R.id.profilesettngadmin, which is where menu items
            // begin.
            if (i < 12) click(dash, (Integer) opens[i]); // the six tiles, then the menu's items
            else menu(dash, (Integer) opens[i]);
            opened((Class<?>) opens[i + 1]);
        }
        // Logout must both end the Firebase session and lead to the admin sign-in screen.
        menu(dash, R.id.logoutadmin);
        assertNull(auth().getCurrentUser());
        follow(AdminSigninActivity.class);
    }

    @Test
    public void registrationMakesAdminWhoCanSignIn() {
        signInAdmin(EMAIL, PASS);
        // Reaches registration through the dashboard tile, as an admin would.
        click(start(AdminDashBoard.class), R.id.button_adminreg);
        Activity reg = follow(AdminRegistration.class);
        // Follows RegisterAdmin's check order: "03001112223" fails for lacking the plus, and
        // "short12" fails at seven characters.
        refusesInOrder(reg, R.id.btnAdminRegister,
                R.id.regAdminName, "", "Enter your name",
                R.id.regAdminName, "Sara Khan", null,
                R.id.regAdminPhone, "", "Please enter phone number",
                R.id.regAdminPhone, "03001112223", "Please enter valid phone number",
                R.id.regAdminPhone, PHONE2, null,
                R.id.regAdminPostCode, "", "Enter your post code",
                R.id.regAdminPostCode, "54000", null,
                R.id.regAdminAddress, "", "Enter your address",
                R.id.regAdminAddress, ADDRESS2, null,
                R.id.regAdminEmail, "", "Enter your email",
                R.id.regAdminEmail, EMAIL2, null,
                R.id.regAdminPassword, "", "Password can not be empty",
                R.id.regAdminPassword, "short12", "Password is too short");
        type(reg, R.id.regAdminPassword, PASS2);
        click(reg, R.id.btnAdminRegister);
        assertEquals("Admin registered successfully", dialogTitle());
        // Sign-up signs the new account in, so the current uid is the new admin's, not EMAIL's.
        String uid = auth().getUid();
        assertAdmin(stored("Management/" + uid), "Sara Khan", PHONE2, "54000", ADDRESS2);

        auth().signOut();
        Activity signin = start(AdminSigninActivity.class);
        // The new credentials work on the sign-in form and open the dashboard for the same uid.
        fill(signin, R.id.adminEmail, EMAIL2, R.id.adminPassword, PASS2);
        click(signin, R.id.btnAdminSignin);
        opened(AdminDashBoard.class);
        assertEquals(uid, auth().getUid());

        // Registering EMAIL2 a second time fails at Firebase, and the failure message is toasted.
        Activity again = start(AdminRegistration.class);
        fillAdmin(again);
        click(again, R.id.btnAdminRegister);
        assertEquals("The email address is already in use by another account.", toast());
    }

    @Test
    public void profileShowsEditsAndUpdatesAdminDetails() {
        // The first admin, made in the console, has only the map's saved location: no values yet
        signInAdmin(EMAIL, PASS);
        deviceAt(31.5204, 74.3587);
        GeocoderAnswer.answer = Collections.emptyList();
        start(AdminFindPeopleForHelp.class);
        // A node without Admin_Name leaves the name field empty rather than failing.
        assertEquals("", text(start(AdminProfileSetting.class), R.id.s_nameAdmin));

        String uid = registerSecondAdmin();
        Activity profile = start(AdminProfileSetting.class);
        shows(profile, R.id.s_nameAdmin, "Sara Khan", R.id.s_phonAdmin, PHONE2,
                R.id.s_postalCodeAdmin, "54000", R.id.s_addressAdmin, ADDRESS2);
        // The fields stay read-only and the save button stays hidden until the menu's update item
        // enables them.
        int[] fields = {R.id.s_nameAdmin, R.id.s_phonAdmin, R.id.s_postalCodeAdmin, R.id.s_addressAdmin};
        for (int id : fields) assertFalse(profile.findViewById(id).isEnabled());
        assertEquals(View.GONE, profile.findViewById(R.id.s_btnA).getVisibility());
        menu(profile, R.id.upbtnAdmin);
        for (int id : fields) assertTrue(profile.findViewById(id).isEnabled());

        // The phone must start with a plus: "923004445556" is refused while "+923004445556"
        // passes. The address is the last field checked.
        refusesInOrder(profile, R.id.s_btnA,
                R.id.s_nameAdmin, "", "Enter your name",
                R.id.s_nameAdmin, "Sara Ali", null,
                R.id.s_phonAdmin, "", "Please enter phone number",
                R.id.s_phonAdmin, "923004445556", "Please enter valid phone number",
                R.id.s_phonAdmin, "+923004445556", null,
                R.id.s_postalCodeAdmin, "", "Enter your post code",
                R.id.s_postalCodeAdmin, "54810", null,
                R.id.s_addressAdmin, "", "Enter your address");
        type(profile, R.id.s_addressAdmin, "7 Model Town, Lahore");
        click(profile, R.id.s_btnA);
        assertEquals("Information updated successfully", dialogTitle());
        // All four fields are rewritten under the same uid.
        assertAdmin(stored("Management/" + uid), "Sara Ali", "+923004445556", "54810", "7 Model Town, Lahore");
        // Confirming the alert returns the form to read-only.
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(profile.findViewById(R.id.s_nameAdmin).isEnabled());
    }

    @Test
    public void passwordChangeNeedsCurrentPassword() {
        signInAdmin(EMAIL, PASS);
        Activity reset = start(PasswordReset.class);
        // "short" is refused locally, while "wrongpass1" passes every local check and is refused
        // only when the account's current password is verified.
        refusesInOrder(reset, R.id.changPassbtn,
                R.id.changPassCurrent, "", "Password can not be empty",
                R.id.changPassCurrent, "short", "Invalid Password",
                R.id.changPassCurrent, "wrongpass1", null,
                R.id.changPassNew, "", "Please enter your new Password",
                R.id.changPassNew, "short", "Password is too short");
        type(reset, R.id.changPassNew, "newpass123");
        click(reset, R.id.changPassbtn);
        assertEquals("Current Password is incorrect", toast());

        type(reset, R.id.changPassCurrent, PASS);
        click(reset, R.id.changPassbtn);
        // Success is reported in the dialog's message rather than its title, and its OK leads to
        // the dashboard.
        assertEquals("Password changed successfully",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        opened(AdminDashBoard.class);

        // After the change, the old password is rejected and the new one signs in.
        auth().signOut();
        Activity signin = start(AdminSigninActivity.class);
        fill(signin, R.id.adminEmail, EMAIL, R.id.adminPassword, PASS);
        click(signin, R.id.btnAdminSignin);
        assertEquals(WRONG_LOGIN, toast());
        assertNull(next());
        type(signin, R.id.adminPassword, "newpass123");
        click(signin, R.id.btnAdminSignin);
        opened(AdminDashBoard.class);
    }

    @Test
    public void mapSavesOwnLocationAndShowsPeople() {
        // A registered admin is used so the test can check that the map's write keeps the stored
        // details.
        String uid = registerSecondAdmin();
        add(NAME, NEEDY, "Shadman", 31.54, 74.33);
        deviceAt(31.5204, 74.3587);
        // The geocoder answers Gulberg for the device position, and that becomes both the stored
        // Locality and the own marker's title.
        GeocoderAnswer.answer = Collections.singletonList(address("Gulberg", 31.5204, 74.3587));

        AppCompatActivity map = start(AdminFindPeopleForHelp.class);
        DataSnapshot me = stored("Management/" + uid);
        // An exact compare (delta 0): the stored coordinates are the device's, unchanged.
        assertEquals(31.5204, (Double) me.child("Latitude").getValue(), 0);
        assertEquals(74.3587, (Double) me.child("Longitude").getValue(), 0);
        assertEquals("Gulberg", me.child("Locality").getValue());
        // Adding the location fields leaves the four admin fields in place.
        assertAdmin(me, "Sara Khan", PHONE2, "54000", ADDRESS2);
        // The toast joins latitude and longitude with a comma.
        assertEquals("31.5204,74.3587", toast());

        // The map fragment's first child group holds one text line per marker; the test uses it to
        // read titles and to tap markers.
        ViewGroup lines = (ViewGroup) ((ViewGroup) map.getSupportFragmentManager()
                .findFragmentById(R.id.mapadmin).getView()).getChildAt(0);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < lines.getChildCount(); i++) shown.add(((TextView) lines.getChildAt(i)).getText().toString());
        // The title of a needy person's marker is the name, then " Need your help - Ph#", then the
        // phone.
        String person = "Ayesha Bibi Need your help - Ph#" + NEEDY;
        assertTrue(shown.toString(), shown.contains("You are here - Gulberg") && shown.contains(person));
        // Tapping the person's line and letting the looper run opens the info dialog for that
        // person.
        lines.getChildAt(shown.indexOf(person)).performClick();
        idle();
        shows(dialog().getWindow().getDecorView(), R.id.infowinName, NAME);
        dialog().findViewById(R.id.infowincancel).performClick();
        // The tap's lookup ended with its dialog: a later person at the same place opens none
        add("Nadia Bibi", "+923214567891", "Shadman", 31.54, 74.33);
        // No shown dialog may be an open info window.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing() && d.findViewById(R.id.infowinName) != null);
    }

    @Test
    public void reportsListNewestFirstAndDetailRemovesAfterYes() {
        signInAdmin(EMAIL, PASS);
        add(NAME, NEEDY, "Shadman", 31.54, 74.33);
        report("Bilal Ahmed", "bilal@mail.com");
        wait(1);
        report("Hina Raza", "hina@mail.com");
        // Day, full month name and four-digit year, as the rows are expected to show the date.
        String today = new SimpleDateFormat("dd-MMMM-yyyy").format(new Date());

        ActivityController<ReportedNeediesList> list = Robolectric.buildActivity(ReportedNeediesList.class).setup();
        List<View> rows = rows(list.get(), R.id.reportedList);
        // Newest first: Hina, reported last, is the top row, and both rows carry today's date.
        assertEquals(2, rows.size());
        shows(rows.get(0), R.id.name_reporter, "Hina Raza", R.id.fake_no, NEEDY, R.id.date_report, today);
        shows(rows.get(1), R.id.name_reporter, "Bilal Ahmed", R.id.fake_no, NEEDY, R.id.date_report, today);

        rows.get(0).performClick();
        // The intent's "uid" extra is the report's key under Fake_Needy_Report, used below to
        // check its deletion.
        Intent open = opened(ReportDetail.class);
        String key = "Fake_Needy_Report/" + open.getStringExtra("uid");
        Activity detail = start(ReportDetail.class, open);
        shows(detail, R.id.fake_name_fetched, NAME, R.id.fake_phoneNumber_fetched, NEEDY,
                R.id.fake_address_fetched, "5 Mall Road, Lahore",
                R.id.fake_description_fetched, "Lives in a big house",
                R.id.reporter_name_fetched, "Hina Raza", R.id.reporter_phoneNumber_fetched, "+923331234567",
                R.id.reporter_email_fetched, "hina@mail.com");

        // The copy button puts the reported needy number on the clipboard as plain text.
        click(detail, R.id.copynmberbtn);
        assertEquals(NEEDY, ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());

        removesAfterYes(detail, R.id.btnRemoveReport, key);
        // After deletion, the detail screen leads back to the report list.
        opened(ReportedNeediesList.class);

        // Once destroyed, the list must not take in new reports: Omar's report is stored, but only
        // Bilal's row remains, since Hina's was removed.
        list.destroy();
        report("Omar Farooq", "omar@mail.com");
        for (View row : rows(list.get(), R.id.reportedList)) assertEquals("Bilal Ahmed", ((TextView) row.findViewById(R.id.name_reporter)).getText().toString());
    }

    @Test
    public void peopleListIsLiveSearchableAndDetailRemovesAfterYes() {
        signInAdmin(EMAIL, PASS);
        add(NAME, NEEDY, "Shadman", 31.54, 74.33);
        add("Karim Bakhsh", "+923001234567", "Ichhra", 31.53, 74.32);
        Activity list = start(NeediesList.class);
        // The list is live: the third person appears without restarting it.
        assertEquals(2, rows(list, R.id.neediesList).size());
        add("Zainab Noor", "+923451112223", "Samanabad", 31.52, 74.31);
        assertEquals(3, rows(list, R.id.neediesList).size());

        ((SearchView) list.findViewById(R.id.searchview_neediesList)).setQuery("+92321", false);
        List<View> rows = rows(list, R.id.neediesList);
        assertEquals(1, rows.size());
        shows(rows.get(0), R.id.nameNeedyList, NAME, R.id.numberNeedyList, NEEDY);

        rows.get(0).performClick();
        Intent open = opened(NeediesListDetail.class);
        // The "uidNL" extra is the person's key under People Need Help.
        String key = "People Need Help/" + open.getStringExtra("uidNL");
        Activity detail = start(NeediesListDetail.class, open);
        shows(detail, R.id.needyNameDetail, NAME, R.id.needyPhoneDetail, NEEDY,
                R.id.needyAddressDetail, "House 7, Street 3, Shadman", R.id.needyPostCodeDetail, "54000",
                R.id.needyLocalityDetail, "Shadman");

        removesAfterYes(detail, R.id.btnNeedyRemoveDetail, key);
        opened(NeediesList.class);

        // A new search replaces the old one: a later match for the old one leaves the list alone
        ((SearchView) list.findViewById(R.id.searchview_neediesList)).setQuery("+92300", false);
        // Nadia's number matches only the old query "+92321", so she must not show; Karim is the
        // one row left after Ayesha's removal.
        add("Nadia Bibi", "+923215550000", "Shadman", 31.54, 74.33);
        rows = rows(list, R.id.neediesList);
        assertEquals(1, rows.size());
        shows(rows.get(0), R.id.nameNeedyList, "Karim Bakhsh");
    }

    static void add(String name, String phone, String locality, double lat, double lng) {
        // Goes through the AddPeopleForHelp screen, so the records have the same shape the app
        // writes.
        addPerson(start(AddPeopleForHelp.class), name, phone, locality, lat, lng);
    }

    /** Registers a second admin, who is then signed in. */
    String registerSecondAdmin() {
        // An existing admin signs in first. The registration then switches the session to the new
        // account, whose uid is returned.
        signInAdmin(EMAIL, PASS);
        Activity reg = start(AdminRegistration.class);
        fillAdmin(reg);
        click(reg, R.id.btnAdminRegister);
        return auth().getUid();
    }

    void fillAdmin(Activity reg) {
        // Uses the same valid details every time, so a second registration hits the email that is
        // already in use.
        fill(reg, R.id.regAdminName, "Sara Khan", R.id.regAdminPhone, PHONE2, R.id.regAdminPostCode, "54000",
                R.id.regAdminAddress, ADDRESS2, R.id.regAdminEmail, EMAIL2, R.id.regAdminPassword, PASS2);
    }

    static void assertAdmin(DataSnapshot admin, String... values) {
        String[] keys = {"Admin_Name", "Admin_Phone", "Admin_Post_Code", "Admin_Address"};
        // The key doubles as the assertion message, so a mismatch names the field. values must
        // hold at least four entries, in key order.
        for (int i = 0; i < 4; i++) assertEquals(keys[i], values[i], admin.child(keys[i]).getValue());
    }

    static void report(String reporter, String email) {
        Activity report = start(Report_Fake_Needy_Number.class);
        // Every report concerns the same needy person and differs only in its reporter.
        fill(report, R.id.fake_name, NAME, R.id.fake_phoneNumber, NEEDY,
                R.id.fake_address, "5 Mall Road, Lahore", R.id.fake_description, "Lives in a big house",
                R.id.reporter_name, reporter, R.id.reporter_phoneNumber, "+923331234567", R.id.reporter_email, email);
        click(report, R.id.report_btn);
        // The success alert's title confirms the report was stored before the caller goes on.
        assertEquals("Reported Successfully", dialogTitle());
    }

    /** The remove button asks; NO keeps the record and stays, YES deletes it. */
    static void removesAfterYes(Activity detail, int remove, String path) {
        click(detail, remove);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(stored(path).exists());
        // Pressing NO also leaves the detail screen open.
        assertNull(next());
        click(detail, remove);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(stored(path).exists());
    }

    /** Rows laid out, top first. */
    static List<View> rows(Activity a, int id) {
        idle();
        RecyclerView list = a.findViewById(id);
        // Measuring and laying out at a fixed 480 by 800 makes the RecyclerView bind and place
        // rows without a real screen. Rows that fall below 800 pixels are not included.
        list.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(800, EXACTLY));
        list.layout(0, 0, 480, 800);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        // Sorted by top position so that index 0 is the row shown highest, whatever order the
        // children were added in.
        rows.sort((x, y) -> x.getTop() - y.getTop());
        return rows;
    }

    /** Pairs of a text view's id (on a screen or row) and the text it shows. */
    static void shows(Object on, Object... idText) {
        // An activity is searched through its window's whole view tree; a row view is searched
        // directly.
        View v = on instanceof Activity ? ((Activity) on).getWindow().getDecorView() : (View) on;
        for (int i = 0; i < idText.length; i += 2) {
            assertEquals(idText[i + 1], ((TextView) v.findViewById((Integer) idText[i])).getText().toString());
        }
    }

    static void fill(Activity a, Object... idText) {
        // Types each pair in order. A non-Integer id or a non-String text fails with a
        // ClassCastException.
        for (int i = 0; i < idText.length; i += 2) type(a, (Integer) idText[i], (String) idText[i + 1]);
    }

    static FirebaseAuth auth() {
        return FirebaseAuth.getInstance();
    }

    static android.app.Application app() {
        // The Robolectric run's Application, used for system services such as the clipboard.
        return RuntimeEnvironment.getApplication();
    }
}

package com.t2p.developer.citymart.views.main.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.SignedIn;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.views.FirstActivity;
import com.t2p.developer.citymart.views.LoginTest;
import com.t2p.developer.citymart.views.MemberOrSignup;
import com.t2p.developer.citymart.views.main.MainView;
import com.t2p.developer.citymart.views.main.settings.account.FragmentChangePIN;
import com.t2p.developer.citymart.views.main.settings.account.FragmentChangePassword;
import com.t2p.developer.citymart.views.main.settings.phone.FragmentAddNewContactPhone;
import com.t2p.developer.citymart.views.main.settings.profile.FragmentEditProfile;
import com.t2p.developer.citymart.views.main.settings.profile.FragmentResizeProfileImage;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile and settings, opened from the cards tab's profile button, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndSettingsTest {
    /**
     * The seeded member's sign-in phone and, in the seed, his second contact phone, which starts
     * unverified.
     */
    static final String AUNG = "+959111111111";
    static final String AUNG_SECOND = "+959111111122";

    /**
     * Set by open. Every view and screen helper below reads through it.
     */
    ProfileAndSettingsMain settings;

    @Before
    public void freshStart() throws Exception {
        // Tests that need edited seed data call startServer again with their own lambda, which
        // replaces this server.
        Host.startServer();
        // what this sandbox's earlier tests left in the app's static caches
        AppInstance.CardFragmentInstance.creditHistoriesModels = null;
        AppInstance.CardFragmentInstance.IsCheckGift = true;
        AppInstance.ProfileAndSettingInstance.IsGetSettingFromServer = false;
        AppInstance.ProfileAndSettingInstance.accountContactPhonesModels = null;
        AppInstance.ProfileAndSettingInstance.GroupImgBitmap = null;
    }

    @AfterClass
    public static void stop() {
        // Stopped once after the class rather than after each test, since the next test's setup
        // starts the server again.
        Host.stopServer();
    }

    @Test
    public void settingsListShowsTheMemberAndKeepsHisChoices() throws Exception {
        open(AUNG, "pass1234");
        assertTrue(Host.texts(settings).contains("Aung Min"));

        // PIN at POS: the switch shows the stored setting (off), opening the screen leaves it so,
        // and the member with a physical card turns it on
        SwitchCompat pos = view(R.id.pin_setting_switch);
        // The switch is read only after the settings have come from the server, or it could still
        // show a default.
        await(() -> AppInstance.ProfileAndSettingInstance.IsGetSettingFromServer);
        assertTrue(pos.isEnabled());
        assertFalse(pos.isChecked());
        assertFalse((boolean) field(member(AUNG), "usePinOnPOS"));
        // Clicking the row, not the switch, turns the setting on. The server's record must flip to
        // true.
        click(R.id.pin_setting_btn);
        await(() -> (boolean) field(member(AUNG), "usePinOnPOS"));
        assertTrue(pos.isChecked());

        // A sentinel in the highlight cache shows whether a language change clears it.
        AppInstance.getConfiguration().putString("OFFERS_HIGHLIGHT_CACHE", "[offers]");
        click(R.id.language_item);
        click(R.id.language_unicode_item);
        assertEquals("my-u", AppInstance.getConfiguration().getString("LANGUAGE", ""));
        assertEquals("", AppInstance.getConfiguration().getString("OFFERS_HIGHLIGHT_CACHE", "?"));
        // The stored language code "my-u" maps to a locale whose language is "my".
        assertEquals("my", settings.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // the security level asks for the PIN once on this screen
        click(R.id.security_level_btn);
        click(R.id.security_low_item);
        // The PIN is asked for only at the first level change. The change to high that follows
        // needs none.
        pin("123456");
        // SECURITY_SETTING holds the chosen item's value, read with a default of 0.
        assertEquals(1900, AppInstance.getConfiguration().getInt("SECURITY_SETTING", 0));
        click(R.id.security_high_item);
        assertEquals(1902, AppInstance.getConfiguration().getInt("SECURITY_SETTING", 0));

        click(R.id.notification_btn);
        assertEquals("Coming soon.", alert());
    }

    @Test
    public void logoutGoesToTheWelcomeScreen() throws Exception {
        open(AUNG, "pass1234");
        click(R.id.logout_btn);
        Host.settle(1000);
        assertEquals(MemberOrSignup.class, Host.top().getClass());
        // Logout leaves an empty group token in the session.
        assertEquals("", AppInstance.getSession().getString("GROUP_TOKEN", ""));
    }

    @Test
    public void facebookIsUnlinkedAndLinkedAgain() throws Exception {
        open(AUNG, "pass1234");
        // another member's Facebook account, linked through the app's own client
        String[] su = {SignedIn.login("+959222222222", "pass5678").optString("GroupToken")};
        // The token fb-token-su is mapped to another member, so linking it to this member later
        // must be refused.
        APIConnection.FacebookMapping(su[0], "fb-token-su", (api, c, message, data) -> su[0] = null);
        await(() -> su[0] == null);

        TextView label = view(R.id.facebook_btn_text);
        assertEquals("Disconnect Facebook", label.getText().toString());
        // The account starts linked, so the first click disconnects it, and the server's record
        // loses its token.
        click(R.id.facebook_btn);
        await(() -> label.getText().toString().equals("Connect with Facebook"));
        assertNull(field(member(AUNG), "facebookToken"));

        click(R.id.facebook_btn);
        // LoginTest.facebookAnswers delivers a Facebook login result carrying the given token.
        LoginTest.facebookAnswers(settings, "fb-token-su");
        await(() -> alert().equals("This Facebook account is already linked to a member."));
        assertEquals("Connect with Facebook", label.getText().toString());

        click(R.id.facebook_btn);
        LoginTest.facebookAnswers(settings, "fb-token-aung");
        await(() -> label.getText().toString().equals("Disconnect Facebook"));
        assertEquals("fb-token-aung", field(member(AUNG), "facebookToken"));
    }

    @Test
    public void editedProfileAndPhotoAreSavedOnLeaving() throws Exception {
        open(AUNG, "pass1234");
        click(R.id.edit_profile_btn);
        String texts = Host.texts(settings);
        // The ID number and birth year are shown masked.
        assertTrue(texts, texts.contains("12/***********3456") && texts.contains("01 May ****") && texts.contains("Male"));

        // The first tap on a field asks for the PIN. The names can be typed only after it is
        // accepted.
        click(R.id.firstname_input);
        pin("123456");
        ((EditText) view(R.id.firstname_input)).setText("Aung Aung");
        ((EditText) view(R.id.lastname_input)).setText("Min Min");

        // The camera permission is granted up front here, so the camera intent starts without a
        // prompt.
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(R.id.profile_img_view);
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_btn).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(settings).getNextStartedActivityForResult();
        // The camera result carries a 640×480 bitmap under the "data" extra, as a camera capture
        // without an output file returns it.
        shadowOf(settings).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)));
        Host.settle(0);
        assertTrue(screen() instanceof FragmentResizeProfileImage);
        // leaving the edit screen for the photo saved the names
        await(() -> "Aung Aung".equals(field(member(AUNG), "firstName")));
        assertEquals("Min Min", field(member(AUNG), "lastName"));

        // Done on the resize screen uploads the photo. The server's image name becomes non-empty,
        // and the session's GROUP_IMG ends with it.
        click(R.id.done_btn);
        await(() -> !"".equals(field(member(AUNG), "image")));
        assertTrue(AppInstance.getSession().getString("GROUP_IMG", "").endsWith((String) field(member(AUNG), "image")));
        // Dismissing the result dialog returns to the edit screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn).performClick();
        Host.settle(0);
        assertTrue(screen() instanceof FragmentEditProfile);

        // an empty first name is not saved
        ((EditText) view(R.id.firstname_input)).setText("");
        ((EditText) view(R.id.lastname_input)).setText("Nobody");
        // With the first name empty, nothing is saved on leaving. The old full name stays, and the
        // server keeps the last name, not "Nobody".
        click(R.id.back_btn);
        assertTrue(Host.texts(settings).contains("Aung Aung Min Min"));
        assertEquals("Min Min", field(member(AUNG), "lastName"));
    }

    @Test
    public void photoPickersReachTheResizeScreenAndAnEmptyGenderIsKept() throws Exception {
        // The edited seed gives the first member an empty gender.
        Host.startServer(data -> data.getAsJsonArray("Members").get(0).getAsJsonObject().addProperty("Gender", ""));
        open(AUNG, "pass1234");
        click(R.id.edit_profile_btn);
        // The first tap asks for the PIN. The second, after it is accepted, opens the photo source
        // dialog.
        click(R.id.profile_img_view);
        pin("123456");
        click(R.id.profile_img_view);
        ShadowDialog.getLatestDialog().findViewById(R.id.gallory_btn).performClick();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(settings).getNextStartedActivityForResult().intent.getData());

        // the camera, asked for through the permission prompt
        click(R.id.profile_img_view);
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_btn).performClick();
        // Here the permission was not granted before the tap, so the app asked for it. The grant
        // is delivered to its callback with request code 10, and the camera intent follows.
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        settings.onRequestPermissionsResult(10, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(settings).getNextStartedActivityForResult();
        shadowOf(settings).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)));
        Host.settle(0);
        assertTrue(screen() instanceof FragmentResizeProfileImage);
        // leaving the edit screen unchanged sent nothing: the "-" shown is no gender
        assertEquals("", AppInstance.ProfileAndSettingInstance.AccountModel.getGender());
        assertEquals("", alert());
    }

    @Test
    public void contactPhoneIsVerifiedMadePrimaryAndTheOldOneDeleted() throws Exception {
        open(AUNG, "pass1234");
        click(R.id.contact_phone_btn);
        TextView primary = view(R.id.phone_number_text);
        // The header shows the primary phone. The list rows below hold only the other phones.
        await(() -> AUNG.equals(primary.getText().toString()));
        assertEquals(AUNG_SECOND, rowText(0));

        // The first tap on the row's action asks for the PIN. The second starts verifying the
        // number.
        tapRow(0);
        pin("123456");
        tapRow(0);
        await(() -> screen() instanceof FragmentAddNewContactPhone);
        assertTrue(Host.texts(settings).contains("We sent an OTP to " + AUNG_SECOND));
        click(R.id.submit_btn);
        assertEquals("Please enter the OTP code.", alert());
        String otp = Host.server().lastOtp(AUNG_SECOND);
        ((EditText) view(R.id.otp_input)).setText(otp.equals("000000") ? "111111" : "000000");
        click(R.id.submit_btn);
        await(() -> alert().equals("The OTP is incorrect."));
        ((EditText) view(R.id.otp_input)).setText(otp);
        click(R.id.submit_btn);
        // Once verified, the screen returns to the list, still with one row.
        await(() -> !(screen() instanceof FragmentAddNewContactPhone) && rowCount() == 1);
        assertTrue((boolean) field(phone(AUNG, AUNG_SECOND), "isPhoneNumberVerify"));

        // Tapping the verified row makes it primary. The two numbers swap between header and row.
        tapRow(0);
        await(() -> AUNG_SECOND.equals(((TextView) view(R.id.phone_number_text)).getText().toString()));
        assertTrue((boolean) field(phone(AUNG, AUNG_SECOND), "isPrimary"));
        assertEquals(AUNG, rowText(0));

        // In edit mode the row's action deletes it. The old number is looked up under the new
        // primary phone, since the member is now found by it.
        click(R.id.edit_btn);
        tapRow(0);
        await(() -> rowCount() == 0);
        assertNull(phone(AUNG_SECOND, AUNG));
    }

    @Test
    public void afterAVerifiedPhoneIsDeletedTheUnverifiedOneKeepsItsRow() throws Exception {
        Host.startServer(data -> {
            // a verified second phone listed before the unverified one
            JsonArray phones = data.getAsJsonArray("Members").get(0).getAsJsonObject().getAsJsonArray("Phones");
            JsonObject verified = phones.get(0).getAsJsonObject().deepCopy();
            verified.addProperty("ContactPhoneID", 9);
            verified.addProperty("PhoneNumber", "+959111111133");
            verified.addProperty("IsPrimary", false);
            phones.add(phones.set(1, verified));
        });
        open(AUNG, "pass1234");
        click(R.id.contact_phone_btn);
        await(() -> rowCount() == 2);
        click(R.id.edit_btn);
        // Row 0, the verified phone, is deleted. The remaining row must show the unverified
        // phone's own number and status.
        tapRow(0);
        await(() -> rowCount() == 1);
        View shown = ((ListView) view(R.id.phone_listview)).getChildAt(0);
        assertEquals(AUNG_SECOND, ((TextView) shown.findViewById(R.id.phone_number_text)).getText().toString());
        assertEquals("Not verified", ((TextView) shown.findViewById(R.id.verify_status)).getText().toString());
    }

    @Test
    public void newContactPhoneIsAddedAfterItsOtp() throws Exception {
        open(AUNG, "pass1234");
        click(R.id.contact_phone_btn);
        await(() -> rowCount() == 1);
        // the app goes to the background and comes back, the screen kept
        Host.launch(Activity.class, new Intent()).finish();
        Host.top();
        // With one phone row, position 1 is the footer. The wrapping list adapter returns the
        // footer view itself for it, so its fields are the ones on screen.
        View footer = row(1);
        ((EditText) footer.findViewById(R.id.phone_number_input)).setText("912");
        footer.findViewById(R.id.add_new_phone_btn).performClick();
        Host.settle(0);
        // "912" is refused on the screen, and the footer's alert text is shown.
        assertEquals(View.VISIBLE, footer.findViewById(R.id.alert_text_view).getVisibility());

        ((EditText) footer.findViewById(R.id.phone_number_input)).setText("9333444555");
        footer.findViewById(R.id.add_new_phone_btn).performClick();
        await(() -> screen() instanceof FragmentAddNewContactPhone);
        ((EditText) view(R.id.otp_input)).setText(Host.server().lastOtp("+959333444555"));
        click(R.id.submit_btn);
        await(() -> !(screen() instanceof FragmentAddNewContactPhone) && rowCount() == 2);
        assertEquals("+959333444555", rowText(1));
        assertTrue((boolean) field(phone(AUNG, "+959333444555"), "isPhoneNumberVerify"));
    }

    @Test
    public void changedPasswordLogsIn() throws Exception {
        open(AUNG, "pass1234");
        click(R.id.reset_password_btn);
        EditText old = view(R.id.password_number_input);
        // "pass" is refused on the screen with an alert, without the test waiting on the server.
        old.setText("pass");
        click(R.id.next_btn);
        assertEquals("Please enter your password.", alert());
        old.setText("wrongpass");
        click(R.id.next_btn);
        // A password of valid form that the server rejects gives a different alert, which comes
        // back asynchronously.
        await(() -> alert().equals("The current password is incorrect."));
        old.setText("pass1234");
        click(R.id.next_btn);
        await(() -> screen() instanceof FragmentChangePassword);

        assertEquals("Please enter a new password.", newPassword("abc", ""));
        assertEquals("Please confirm your new password.", newPassword("newpass1", ""));
        assertEquals("The new passwords do not match.", newPassword("newpass1", "newpass2"));
        // Matching new passwords are accepted. After the dialog is dismissed, the settings list is
        // back.
        newPassword("newpass1", "newpass1");
        await(() -> alert().equals("Success"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn).performClick();
        Host.settle(0);
        assertTrue(screen() instanceof FragmentProfileAndSetting);

        // The new password signs in and the old one no longer does.
        assertNotNull(SignedIn.login(AUNG, "newpass1"));
        assertNull(SignedIn.login(AUNG, "pass1234"));
    }

    @Test
    public void changedPinOpensTheApp() throws Exception {
        open(AUNG, "pass1234");
        click(R.id.reset_pin_btn);
        EditText old = view(R.id.pin_hide);
        // A 3-digit PIN is refused on the screen before any server call.
        old.setText("123");
        click(R.id.next_btn);
        assertEquals("Please enter your current 6-digit PIN.", alert());
        old.setText("111111");
        click(R.id.next_btn);
        await(() -> alert().equals("The PIN is incorrect."));
        old.setText("123456");
        click(R.id.next_btn);
        await(() -> screen() instanceof FragmentChangePIN);

        assertEquals("Please enter a 6-digit new PIN.", newPin("65432", "65432"));
        // The screen rejects a new PIN equal to the current one, as well as a mismatched
        // confirmation.
        assertEquals("The new PIN is the same as the current one.", newPin("123456", "123456"));
        assertEquals("The new PINs do not match.", newPin("654321", "654320"));
        newPin("654321", "654321");
        await(() -> alert().equals("Success"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn).performClick();
        Host.settle(0);

        // at the high level a new launch asks for the PIN
        click(R.id.security_level_btn);
        // The high level asks for the new PIN, which proves the change took effect.
        click(R.id.security_high_item);
        pin("654321");
        // A fresh launch at the high level shows a lock screen, and typing the PIN there reaches
        // MainView.
        Host.launch(FirstActivity.class, new Intent(Intent.ACTION_MAIN));
        Host.settle(3000);
        Activity lock = Host.top();
        ((EditText) lock.findViewById(R.id.pin_hide)).setText("654321");
        await(() -> Host.top() instanceof MainView);
    }

    @Test
    public void customerServiceUploadsTheActivityLogUnderItsCode() throws Exception {
        open(AUNG, "pass1234");
        click(R.id.customer_service_btn);
        // Without storage permission the reference code stays dashes.
        assertEquals("--------", ((TextView) view(R.id.LogRefCode_text)).getText().toString());
        click(R.id.back_btn);
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.customer_service_btn);
        String code = ((TextView) view(R.id.LogRefCode_text)).getText().toString();
        // Four digits, a dash, then eight digits or capital letters.
        assertTrue(code, code.matches("\\d{4}-[0-9A-Z]{8}"));
        assertTrue(((TextView) view(R.id.copy_right_text)).getText().toString().endsWith("server CMPS"));
        // The server keeps uploaded logs keyed by their reference code.
        Map<?, ?> logs = (Map<?, ?>) field(Host.server().state(), "activityLogs");
        await(() -> logs.containsKey(code));
        assertTrue(logs.get(code).toString().contains("Move to --> FragmentSettingCustomerService"));

        // writing the log leaves no file open behind it
        for (int i = 0; i < 50; i++) AppInstance.getLogger().write("entry " + i);
        int open = 0;
        // /proc/self/fd lists this process's open descriptors, and the canonical path resolves
        // each link to its file. Any descriptor still on ActivityLog.txt after the 50 writes is
        // counted.
        for (File fd : new File("/proc/self/fd").listFiles())
            if (fd.getCanonicalPath().endsWith("ActivityLog.txt")) open++;
        assertEquals(0, open);
    }

    // --- the screens as a person uses them

    void open(String phone, String password) throws Exception {
        Activity main = SignedIn.open(phone, password);
        View profile = main.findViewById(R.id.profile_settings_btn);
        // The profile button is clicked only once it is enabled.
        await(profile::isEnabled);
        profile.performClick();
        settings = (ProfileAndSettingsMain) Host.top();
        // settle(0) runs what the click queued, so the settings screen's first fragment is in
        // place.
        Host.settle(0);
    }

    Fragment screen() {
        return settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    <T extends View> T view(int id) {
        // The generic return lets callers assign to any View type. A wrong type fails with a
        // ClassCastException where it is assigned.
        return settings.findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        Host.settle(0);
    }

    /** Types the PIN into the PIN dialog on top and waits for the server to accept it. */
    static void pin(String pin) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pin_enter_pin_edt)).setText(pin);
        // If the PIN is refused and the dialog stays up, await fails with "still waiting".
        await(() -> !dialog.isShowing());
    }

    /** The text of the app's alert if it is showing, else "". */
    static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // text is null when no dialog has been shown or the latest one has no dialog_text view.
        TextView text = dialog == null ? null : dialog.findViewById(R.id.dialog_text);
        return text == null || !dialog.isShowing() ? "" : text.getText().toString();
    }

    String newPassword(String password, String confirm) {
        ((EditText) view(R.id.password_new_number_input)).setText(password);
        ((EditText) view(R.id.password_new_number_confirm_input)).setText(confirm);
        // Returns the alert text shown after done, or "" when the screen moved on without one.
        click(R.id.done_btn);
        return alert();
    }

    String newPin(String pin, String confirm) {
        ((EditText) view(R.id.pin_hide_2)).setText(pin);
        ((EditText) view(R.id.pin_hide_3)).setText(confirm);
        click(R.id.done_btn);
        return alert();
    }

    View row(int position) {
        ListView list = view(R.id.phone_listview);
        // getView with no view to reuse builds a row afresh from the adapter's data, except for
        // the footer, whose own view is returned.
        return list.getAdapter().getView(position, null, list);
    }

    int rowCount() {
        ListView list = view(R.id.phone_listview);
        // -1 while the list is not on screen or has no adapter. Footers are subtracted so the
        // count is phone rows only.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    String rowText(int position) {
        return ((TextView) row(position).findViewById(R.id.phone_number_text)).getText().toString();
    }

    void tapRow(int position) {
        // The action button verifies, makes primary or deletes, depending on the row and the edit
        // mode.
        row(position).findViewById(R.id.action_btn).performClick();
        Host.settle(0);
    }

    /** Settles until the condition holds: on a busy machine the server's answer can come late. */
    static void await(BooleanSupplier check) {
        // settleUntil returns false when the condition never held, and the assertion then fails.
        assertTrue("still waiting", Host.settleUntil(check));
    }

    // --- the server stand-in's state, read as it holds it

    static Object member(String phone) {
        try {
            Object state = Host.server().state();
            // The server state's private lookup is found by name and made accessible before it is
            // invoked.
            Method find = state.getClass().getDeclaredMethod("appMemberByPhone", String.class);
            find.setAccessible(true);
            return find.invoke(state, phone);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become assertion errors, so a renamed server member fails the
            // test at once.
            throw new AssertionError(e);
        }
    }

    static Object phone(String memberPhone, String number) {
        // Returns the member's phone record with that number, or null if he has none.
        for (Object phone : (List<?>) field(member(memberPhone), "phones"))
            if (number.equals(field(phone, "phoneNumber"))) return phone;
        return null;
    }

    public static Object field(Object object, String name) {
        try {
            // getDeclaredField searches only the object's own class, not its superclasses.
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

/*
 * Drives sign-up from the launcher through the welcome screen, the terms, identity, phone and OTP,
 * profile details and PIN, against the server Host starts once for the class. The static field a
 * holds the activity last seen on top. tap, ok and await reassign it after letting the app run,
 * since screens change under the test, and every other helper reads its views from it. Each flow
 * ends by logging in or calling the API again to check what the server stored. Several helpers are
 * public and static and are usable from other test classes.
 */
package com.t2p.developer.citymart.views.signup;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.reginald.editspinner.EditSpinner;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.SignedIn;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.controller.utils.dialog.DateDialog;
import com.t2p.developer.citymart.views.FirstActivity;
import com.t2p.developer.citymart.views.FragmentLoginOrSignupWithCard;
import com.t2p.developer.citymart.views.MemberOrSignup;
import com.t2p.developer.citymart.views.main.MainView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up from the welcome screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * The current activity, replaced whenever the app may have moved to another screen; it is
     * static so the static helpers and the await lambdas share it.
     */
    public static Activity a;

    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    @AfterClass
    public static void stop() {
        Host.stopServer();
    }

    @Before
    public void noFacebookToken() {
        // as in a new process: an earlier test's Facebook linking leaves its token here
        AppInstance.SignupInstance.FaceBookToken = null;
    }

    @Test
    public void newNrcMemberSignsUpWithPhotoAndPin() throws Exception {
        toIdScreen();
        type(R.id.nrc_input_4, "777777");                       // no NRC type picked yet
        tap(R.id.done_btn);
        assertEquals("Please enter your full NRC number.", alert());
        ok();
        tap(R.id.nrc_input_3);                                   // the type picker, first entry "(N)"
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_btn).performClick();
        tap(R.id.done_btn);

        assertEquals(FragmentSignUpAskPhoneNumber.class, screen());
        type(R.id.phone_number_input, "09555000111");
        // Five characters draw the same prompt as an empty password; the retry with six passes.
        type(R.id.password_number_input, "abc12");
        tap(R.id.signup_btn);
        assertEquals("Please enter your password.", alert());
        ok();
        type(R.id.phone_number_input, "09555000111");
        type(R.id.password_number_input, "abc123");
        tap(R.id.signup_btn);

        assertEquals(FragmentSignUpConfirmOTP.class, screen());
        // The local number 09555000111 is shown as +959555000111: its leading 0 is replaced by
        // +95.
        assertTrue(Host.texts(a).contains("We sent an OTP to +959555000111"));
        String code = Host.server().lastOtp("+959555000111");
        // This OTP is surely wrong because its last digit is swapped for 1 if it was 0, and for 0
        // otherwise. For example, 123450 becomes 123451 and 123457 becomes 123450.
        type(R.id.otp_input, code.endsWith("0") ? code.replaceAll(".$", "1") : code.replaceAll(".$", "0"));
        tap(R.id.submit_btn);
        assertEquals("The OTP is incorrect.", alert());
        ok();
        String reference = text(R.id.reference_code_text);
        // A new OTP also brings a new reference code, which the next line compares against the old
        // one.
        tap(R.id.get_new_otp_btn);
        assertFalse(reference.equals(text(R.id.reference_code_text)));
        // The newest OTP for the phone is read after the resend, so it is the one paired with the
        // new reference.
        type(R.id.otp_input, Host.server().lastOtp("+959555000111"));
        tap(R.id.submit_btn);

        assertEquals(FragmentSignUpAddUserDetails.class, screen());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // A 600 by 400 PNG is served for the gallery URI, so the picked photo can be decoded and
        // then resized.
        byte[] png = png(600, 400);
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png));
        tap(R.id.profile_img);
        ShadowDialog.getLatestDialog().findViewById(R.id.gallory_btn).performClick();
        // The gallery request targets external images. peek leaves the request queued so
        // photoResult can take it.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(a).peekNextStartedActivityForResult().intent.getData());
        photoResult(new Intent().setData(photo));
        assertEquals(FragmentSignupResizeImage.class, screen());
        tap(R.id.done_btn);
        assertEquals(FragmentSignUpAddUserDetails.class, screen());
        // The placeholder text under the profile image hides once a photo is set.
        assertFalse(a.findViewById(R.id.profile_img_text).isShown());
        tap(R.id.signup_btn);
        assertEquals("Please enter your first name.", alert());
        ok();
        type(R.id.firstname_input, "Hla");
        type(R.id.lastname_input, "Win");
        ((EditSpinner) a.findViewById(R.id.gender_input)).selectItem(1);
        pickBirthday(2015, 0, 1);                                // under age: the field stays empty
        assertEquals("You must be at least 18 years old to sign up.", alert());
        ok();
        assertEquals("", text(R.id.birthday_input));
        type(R.id.birthday_input, "2015-01-01");                 // not in the picker's form
        tap(R.id.signup_btn);
        assertEquals("Please enter your birthday.", alert());
        ok();
        pickBirthday(1990, 4, 17);
        // Picker months are zero-based, so month 4 shows as May and the server later stores
        // 1990-05-17.
        assertEquals("17 May 1990", text(R.id.birthday_input));
        tap(R.id.signup_btn);

        assertEquals(FragmentCreateSecurityPIN.class, screen());
        // The first six digits set the PIN, and the title then switches to asking for
        // confirmation.
        pin("246810");
        assertEquals("Confirm your PIN", text(R.id.title_text));
        pin("246811");
        assertEquals("The PINs do not match. Please try again.", alert());
        ok();
        // After the mismatch alert the first PIN is still held, so typing it once more completes
        // the step.
        pin("246810");
        // alert returns an empty string when nothing is showing, so this poll can call equals
        // before the alert appears.
        await(() -> alert().equals("Success"));
        assertEquals("Success", alert());                        // after CardActivate, mobile token and photo
        ok();
        assertEquals(MainView.class, a.getClass());
        assertTrue(Host.texts(a).contains("Hla Win"));

        // Logging in afresh reads back what the server stored for the new account.
        JSONObject login = SignedIn.login("+959555000111", "abc123");
        JSONObject account = login.getJSONArray("CardTokens").getJSONObject(0).getJSONObject("Account");
        // The stored NRC ends with the (N) type that the picker defaulted to and the six digits
        // typed.
        assertEquals("9/MAHTANA(N)777777", account.getString("IdentityNumber"));
        // Gender item 1 is stored as F.
        assertEquals("1990-05-17 F", account.getString("BirthDate") + " " + account.getString("Gender"));
        // A non-empty GroupImg shows that the profile photo reached the server.
        assertFalse(login.getString("GroupImg").isEmpty());
    }

    @Test
    public void cardMemberNrcAsksCardNumberThenTheExistingPin() throws Exception {
        toIdScreen();
        tap(R.id.nrc_input_3);
        Dialog picker = ShadowDialog.getLatestDialog();          // "(P)" picked, then a search that leaves "(N)"
        ((ListView) picker.findViewById(R.id.data_listview)).performItemClick(null, 2, 2);
        ((EditText) picker.findViewById(R.id.search_edt)).setText("N");
        // Submit takes the entry left by the search, not the one clicked before it.
        picker.findViewById(R.id.submit_btn).performClick();
        assertEquals("(N)", text(R.id.nrc_input_3));
        type(R.id.nrc_input_4, "654321");                       // Kyaw Zin's card, no app account yet
        tap(R.id.done_btn);

        assertEquals(FragmentSignupAskCardNumber.class, screen());
        type(R.id.card_number_input, "6009000000000001");
        tap(R.id.done_btn);
        // A card that already has an app account is turned back to login; the next card number has
        // none.
        assertEquals("This card is already registered. Please log in.", alert());
        ok();
        type(R.id.card_number_input, "6009000000000004");
        tap(R.id.done_btn);
        // This flow reaches the details screen through phoneAndOtp, skipping the OTP error checks
        // of the first test.
        phoneAndOtp("09333333333", "kyaw123");

        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(R.id.profile_img);
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_btn).performClick();
        Intent shot = new Intent();
        // The camera route answers with a thumbnail bitmap in the data extra, where the gallery
        // route gives a URI.
        shot.putExtra("data", Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888));
        photoResult(shot);
        // done_btn here confirms the resize screen that follows the photo.
        tap(R.id.done_btn);
        type(R.id.firstname_input, "Kyaw");
        ((EditSpinner) a.findViewById(R.id.gender_input)).selectItem(0);
        pickBirthday(1985, 0, 15);
        tap(R.id.signup_btn);

        // Because the card already has a PIN, the flow asks for it instead of creating a new one.
        assertEquals(FragmentSignUpConfirmExistingPIN.class, screen());
        type(R.id.pin_hide, "222222");
        // Typing six digits submits without a button; the 300 ms settle lets the server reply.
        Host.settle(300);
        assertEquals("The PIN is incorrect.", alert());
        ok();
        type(R.id.pin_hide, "111111");
        await(() -> alert().equals("Success"));
        assertEquals("Success", alert());
        ok();
        // After success the app offers PIN entry at the cashier. Declining leaves the account
        // without that setting, which is checked at the end.
        assertEquals("Do you want to enter your PIN when you pay at the cashier?", alert());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_btn).performClick(); // not now
        await(() -> a instanceof MainView);
        assertEquals(MainView.class, a.getClass());

        JSONObject card = SignedIn.login("+959333333333", "kyaw123").getJSONArray("CardTokens").getJSONObject(0);
        assertEquals("6009000000000004", card.getString("CardNumber"));
        assertEquals("9/MAHTANA(N)654321", card.getJSONObject("Account").getString("IdentityNumber"));
        // A one-slot array lets the callback lambda store the answer; null means the server has
        // not replied yet.
        Boolean[] pinAtPos = {null};
        // Only the IsSetAccountPIN flag of the reply is read.
        APIConnection.VerifyAccountPin("6009000000000004", "", (api, code, message, data) -> pinAtPos[0] = data.optBoolean("IsSetAccountPIN"));
        Host.settleUntil(() -> pinAtPos[0] != null);
        assertFalse(pinAtPos[0]);
    }

    @Test
    public void idTabsLeadWhereTheServerSays() throws Exception {
        toIdScreen();
        tap(R.id.old_nrc_btn);
        // Two letters in the first field count as an incomplete NRC. Three letters with only two
        // digits get a different message.
        type(R.id.old_nrc_input_1, "MG");
        type(R.id.old_nrc_input_2, "123456");
        tap(R.id.done_btn);
        assertEquals("Please enter your full NRC number.", alert());
        ok();
        type(R.id.old_nrc_input_1, "MMG");
        type(R.id.old_nrc_input_2, "12");
        tap(R.id.done_btn);
        assertEquals("The NRC number is not complete.", alert());
        ok();
        type(R.id.old_nrc_input_1, "MMG");
        type(R.id.old_nrc_input_2, "123456");
        tap(R.id.done_btn);
        assertEquals(FragmentSignUpAskPhoneNumber.class, screen());
        type(R.id.phone_number_input, "09111111111");           // Aung Min's phone
        type(R.id.password_number_input, "abc123");
        tap(R.id.signup_btn);
        assertEquals("This phone number is already registered.", alert());
        ok();
        // Back returns to the identity screen so the passport tab can be tried.
        a.onBackPressed();
        Host.settle(300);

        tap(R.id.passport_btn);
        tap(R.id.country_code_input);
        // The country picker is a fragment found by its tag, and its view is the list itself.
        Fragment picker = ((AppCompatActivity) a).getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER");
        ListView countries = (ListView) picker.getView();
        // Every entry whose text starts with Myanmar is clicked; the field then shows MMR.
        for (int i = 0; i < countries.getCount(); i++)
            if (countries.getItemAtPosition(i).toString().startsWith("Myanmar"))
                countries.performItemClick(null, i, i);
        Host.settle(300);
        assertEquals("MMR", text(R.id.country_code_input));
        type(R.id.passport_name_input, "su su");
        type(R.id.passport_number_input, "ma1234567");          // Su Su has an app account
        tap(R.id.done_btn);
        assertEquals("This passport number is already registered. Please log in.", alert());
        ok();
        // An already-registered passport sends the user to the login-or-signup-with-card screen.
        assertEquals(FragmentLoginOrSignupWithCard.class, screen());
    }

    /** The welcome screen, as the launcher opens it for a new user. */
    public static void welcome() throws Exception {
        // FirstActivity moves on by itself, so the wait polls until the member-or-signup screen is
        // on top.
        a = Host.launch(FirstActivity.class, new Intent(Intent.ACTION_MAIN));
        await(() -> a instanceof MemberOrSignup);
    }

    /** From the launcher through the welcome screen and the terms to the identity screen. */
    static void toIdScreen() throws Exception {
        welcome();
        tap(R.id.signup_btn);
        // The terms screen is recognized by its PIN advice, and its accept button stays off until
        // the box is checked.
        await(() -> Host.texts(a).contains("Keep your PIN secret."));
        assertTrue(Host.texts(a).contains("Terms and Conditions\n\nPoints and cash on your card are for use in our stores only."));
        assertFalse(a.findViewById(R.id.dialog_btn).isEnabled());
        ((CheckBox) a.findViewById(R.id.accept_box)).setChecked(true);
        tap(R.id.dialog_btn);
        assertEquals(FragmentSignUpNRCOrPassport.class, screen());
    }

    /**
     * Goes from the phone screen to the details screen with correct input only. The OTP lookup
     * converts the local number to international form: 09333333333 drops 09 and gains +959, giving
     * +959333333333.
     */
    public static void phoneAndOtp(String phone, String password) throws Exception {
        assertEquals(FragmentSignUpAskPhoneNumber.class, screen());
        type(R.id.phone_number_input, phone);
        type(R.id.password_number_input, password);
        tap(R.id.signup_btn);
        type(R.id.otp_input, Host.server().lastOtp("+959" + phone.substring(2)));
        tap(R.id.submit_btn);
        assertEquals(FragmentSignUpAddUserDetails.class, screen());
    }

    /** Lets the app run on until the condition holds (the server may answer slowly). */
    public static void await(BooleanSupplier condition) {
        // a is refreshed before each check, so conditions see the current screen rather than one
        // already left.
        Host.settleUntil(() -> {
            a = Host.top();
            return condition.getAsBoolean();
        });
    }

    /**
     * Clicks a view of the current screen, runs the app for 300 ms and then takes whichever
     * activity is on top.
     */
    public static void tap(int id) throws Exception {
        a.findViewById(id).performClick();
        Host.settle(300);
        a = Host.top();
    }

    public static void type(int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the class of the fragment now in fragment_container; the activity must be a
     * support-library AppCompatActivity.
     */
    public static Class<?> screen() {
        return ((AppCompatActivity) a).getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass();
    }

    /**
     * Returns an empty string rather than null when no alert with dialog_text is showing, so
     * callers can compare without a null check.
     */
    public static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.dialog_text) != null
                ? ((TextView) d.findViewById(R.id.dialog_text)).getText().toString() : "";
    }

    public static void ok() throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn).performClick();
        Host.settle(300);
        a = Host.top();
    }

    /**
     * PIN screens react to typing alone, with no button; the 500 ms settle lets the step finish.
     */
    public static void pin(String pin) {
        type(R.id.pin_hide, pin);
        Host.settle(500);
    }

    /**
     * Opens the picker and feeds the date straight to its listener, bypassing the widget. The
     * month is zero-based.
     */
    public static void pickBirthday(int year, int month, int day) throws Exception {
        tap(R.id.birthday_input);
        DateDialog dialog = (DateDialog) a.getFragmentManager().findFragmentByTag("DatePicker");
        dialog.onDateSet(null, year, month, day);
        dialog.dismiss();
        Host.settle(300);
    }

    /** The gallery or camera answers the picture request the details screen made. */
    static void photoResult(Intent data) throws Exception {
        // Takes the pending request so its intent can be matched when the result is delivered.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a.getApplication()).getNextStartedActivity();   // no gallery or camera app here
        // Delivers RESULT_OK with the given data to the activity as the answer to that request.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, data);
        Host.settle(300);
    }

    static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG ignores the quality argument; a blank bitmap is enough for the app to decode and
        // resize.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}

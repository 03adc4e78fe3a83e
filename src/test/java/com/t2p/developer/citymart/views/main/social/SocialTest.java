/*
 * Robolectric tests for the social tab: a contacts ContentProvider, registered before each test,
 * plays the phone book, Host runs the app's server for each test and stops it after, and SignedIn
 * opens a signed-in activity. openSocialTab signs in, opens the tab and grants the contacts
 * prompt. addContact fills the provider and tapContact opens a listed contact's dialog, so the
 * tests can drive the screens from list to gift. The tests cover a gift sent and then received on
 * the other phone, the phone number and balance limits, a search typed while the contacts load, a
 * sending screen left or rebuilt, and paging of the gift history. Static AppInstance state is
 * reset by hand before or after the steps that depend on it.
 */
package com.t2p.developer.citymart.views.main.social;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.SignedIn;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.views.main.offers.OffersTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    /** The phone's contacts: rows of the Phone table, as the app queries them. */
    public static class Contacts extends ContentProvider {
        /**
         * Rows belong to one provider instance; the setup below registers a new instance for each
         * test, so every test starts with no contacts.
         */
        final List<ContentValues> rows = new ArrayList<>();

        public boolean onCreate() {
            return true;
        }

        /**
         * Builds a cursor with exactly the requested columns, one row per stored contact, and a
         * column a row lacks is filled with null; selection, arguments and sort order are ignored,
         * so every query returns all rows in insertion order.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                c.addRow(values);
            }
            return c;
        }

        public Uri insert(Uri uri, ContentValues v) {
            // Ids count from 1 in insertion order, so the first contact gets 1 and the second 2;
            // the MIME type marks each row as a phone number.
            v.put(ContactsContract.Data.CONTACT_ID, rows.size() + 1);
            v.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            rows.add(v);
            // Returns the table URI it was given, not a URI for the new row.
            return uri;
        }

        public String getType(Uri uri) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Set by openSocialTab; the helpers below look their views up in it.
     */
    AppCompatActivity main;

    @Before
    public void contacts() {
        // Binds the provider to the contacts authority, so the app's queries on Phone.CONTENT_URI
        // reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    @After
    public void stop() {
        Host.stopServer();
        // Static flag that the permission prompt leaves set; cleared so it does not carry into the
        // next test.
        AppInstance.needToSetSecurityBack = false;
    }

    void openSocialTab(String phone, String password, int securityLevel) throws Exception {
        // The empty search makes the four-argument version skip typing.
        openSocialTab(phone, password, securityLevel, "");
    }

    /** Signs in, opens tab 3, answers the contacts permission prompt with a grant and types search while the contacts load. */
    void openSocialTab(String phone, String password, int securityLevel, String search) throws Exception {
        main = (AppCompatActivity) SignedIn.open(phone, password);
        // Set after sign-in and before the tab opens, so the level is in place when the permission
        // prompt sends the app to the background.
        AppInstance.getConfiguration().putInt("SECURITY_SETTING", securityLevel);
        main.findViewById(R.id.item_tab_3).performClick();
        Host.settle(1000);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        // the prompt sends the app to the background: the highest level, which would lock it then, drops a step
        assertEquals(securityLevel == 1902 ? 1901 : securityLevel, AppInstance.getConfiguration().getInt("SECURITY_SETTING", 0));
        // The grant goes into the shadow application first and the result then carries the same
        // request code, so the app's own permission check and its callback agree.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Typed before the settle, so the search lands while the contacts are still loading.
        if (!search.isEmpty()) ((EditText) main.findViewById(R.id.contacts_search_edt)).setText(search);
        Host.settle(500);
    }

    void addContact(String name, String number) {
        ContentValues v = new ContentValues();
        v.put(Phone.DISPLAY_NAME, name);
        v.put(Phone.NUMBER, number);
        v.put(Phone.TYPE, Phone.TYPE_MOBILE);
        // Goes through the content resolver, so the provider's insert assigns the contact id and
        // MIME type.
        RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, v);
    }

    Dialog tapContact(int position) {
        // Settles before and after the click so the list is laid out and the dialog has shown;
        // position counts the list's laid-out rows.
        Host.settle(100);
        ((RecyclerView) main.findViewById(R.id.contacts_list)).getChildAt(position).performClick();
        Host.settle(100);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aGiftToAContactMovesTheMoneyAndIsListedInTheHistory() throws Exception {
        Host.startServer();
        // Clears the contact list cached in AppInstance so the tab reads the provider, which is
        // empty here.
        AppInstance.SocialInstance.socialContactsList = null;
        openSocialTab("+959111111111", "pass1234", 1902);
        // Under level 1902 the prompt leaves this flag set; stop() clears it.
        assertTrue(AppInstance.needToSetSecurityBack);
        assertTrue(Host.texts(main).contains(main.getString(R.string.send_gift_no_contacts)));

        // add a contact through the system's contacts screen, then back in the app
        main.findViewById(R.id.contacts_add_contact).performClick();
        // The add button starts the system insert screen; the contacts go straight into the
        // provider and the screen's result is then returned, as if the user had saved them there.
        Intent insert = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        addContact("Su Su", "09222222222");
        addContact("Ko Ko", "09333333333");
        shadowOf(main).receiveResult(insert, Activity.RESULT_OK, null);
        Host.settle(500);
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.contacts_list)).getAdapter().getItemCount());

        ((EditText) main.findViewById(R.id.contacts_search_edt)).setText("su 0922");
        // Of Su Su (09222222222) and Ko Ko (09333333333), only Su Su fits both "su" and "0922"; Ko
        // Ko fits neither, so one row remains.
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.contacts_list)).getAdapter().getItemCount());
        // The dialog's button confirms the contact and opens the sending screen.
        tapContact(0).findViewById(R.id.dialog_btn).performClick();
        Host.settle(1000);

        RadioGroup amounts = main.findViewById(R.id.sending_amount_group);
        // Three fixed amounts, and the balance shown is 50,000 Ks.
        assertEquals("1000\n5000\n10000\n", Host.texts(amounts));
        assertTrue(Host.texts(main).contains("50,000 Ks"));
        // Chooses 1,000 and the second gift type, which the success dialog shows as Happy
        // Birthday.
        amounts.getChildAt(0).performClick();
        RadioGroup types = main.findViewById(R.id.sending_type);
        types.getChildAt(1).performClick();
        main.findViewById(R.id.sending_gift_btn).performClick();
        Host.settle(300);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pin_enter_pin_edt)).setText("123456");
        Host.settle(1500);

        Dialog sent = ShadowDialog.getLatestDialog();
        // The close hint is dropped so only the gift details are compared.
        assertEquals("Gift sent\nTo Su Su\n1,000\nHappy Birthday\n1,000 MMK\n", Host.texts(sent.findViewById(R.id.gift_success_message).getRootView()).replace("Tap anywhere to close\n", ""));
        // 50,000 less the 1,000 gift leaves 49000.00 on the card's first credit.
        assertEquals("49000.00", AppInstance.CardFragmentInstance.currentCard.getCredits().get(0).getCreditAmount());
        sent.cancel();
        Host.settle(1500);
        FragmentSocialMain social = (FragmentSocialMain) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Closing the success dialog moves the view pager to its second page, the history, where
        // the new 1,000 entry is listed above a 5,000 one.
        assertEquals(1, social.fragment_viewpg.getCurrentItem());
        assertTrue(Host.texts(main).contains("You sent 1,000mmk to Su Su\nHappy Birthday\n1,000 MMK\nYou sent 5,000mmk to Su"));

        // Su Su's phone, a fresh app there: her cards tab receives both gifts waiting for her
        AppInstance.CardFragmentInstance.IsCheckGift = true;
        AppInstance.CardFragmentInstance.creditHistoriesModels = null;
        Activity su = SignedIn.open("+959222222222", "pass5678");
        // One dialog per gift, the 1,000 sent here and the listed 5,000, each cancelled before the
        // next appears.
        for (int gifts = 0; gifts < 2; gifts++) {
            Dialog received = ShadowDialog.getLatestDialog();
            assertTrue(Host.texts(received.getWindow().getDecorView()).startsWith(su.getString(R.string.gift_success_received)));
            received.cancel();
            Host.settle(1000);
        }
        assertTrue(Host.texts(su).contains("16,000 Ks"));
    }

    @Test
    public void aNumberTooShortOrAnAmountAboveTheBalanceCannotBeSent() throws Exception {
        // The first member's Cash becomes 3000, below two of the three amounts.
        Host.startServer(data -> data.getAsJsonArray("Members").get(0).getAsJsonObject().addProperty("Cash", 3000));
        addContact("Ko Ko", "09333333333");
        AppInstance.SocialInstance.socialContactsList = null;
        openSocialTab("+959111111111", "pass1234", 1901);

        Dialog confirm = tapContact(0);
        // Edit mode lets the contact's number be replaced before sending.
        confirm.findViewById(R.id.edit_phone_button).performClick();
        ((EditText) confirm.findViewById(R.id.phone_number_input)).setText("091234");
        confirm.findViewById(R.id.dialog_btn).performClick();
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.alert_text).getVisibility());
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.edit_phone_view).getVisibility());
        ((EditText) confirm.findViewById(R.id.phone_number_input)).setText("0912345");
        confirm.findViewById(R.id.dialog_btn).performClick();
        assertEquals(View.GONE, confirm.findViewById(R.id.alert_text).getVisibility());
        confirm.findViewById(R.id.dialog_btn).performClick();
        Host.settle(1000);
        assertTrue(Host.texts(main).contains("Ko Ko\n0912345\n"));

        RadioGroup amounts = main.findViewById(R.id.sending_amount_group);
        assertTrue(Host.texts(main).contains("3,000 Ks"));
        // With 3,000 Ks only 1,000 fits, so 5,000 and 10,000 are disabled.
        assertTrue(amounts.getChildAt(0).isEnabled());
        assertFalse(amounts.getChildAt(1).isEnabled());
        assertFalse(amounts.getChildAt(2).isEnabled());
    }

    @Test
    public void aSearchTypedWhileTheContactsLoadListsItsMatchAndTheSendingScreenCanBeLeftOrRebuilt() throws Exception {
        Host.startServer();
        addContact("Su Su", "09222222222");
        addContact("Ko Ko", "09333333333");
        AppInstance.SocialInstance.socialContactsList = null;
        openSocialTab("+959111111111", "pass1234", 1901, "ko");
        // The search "ko", typed while loading, still filters: only Ko Ko is listed, under its
        // letter header K.
        assertEquals("K\nKo Ko\n", Host.texts(main.findViewById(R.id.contacts_list)));

        // the sending screen is closed before the amounts it asked for arrive: the server, which
        // answers while holding its state, answers only then
        Dialog confirm = tapContact(0);
        synchronized (Host.server().state()) {
            confirm.findViewById(R.id.dialog_btn).performClick();
            // Commits the sending fragment at once, as the main looper does not run before the
            // name is read.
            main.getSupportFragmentManager().executePendingTransactions();
            assertEquals("Ko Ko", ((TextView) main.findViewById(R.id.sending_name)).getText().toString());
            main.findViewById(R.id.sending_close_btn).performClick();
            // Runs the main looper for a second while the server is still held, so the close is
            // handled before any answer comes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Leaving the block frees the server; its late answer must not bring the amounts back.
        Host.settle(1000);
        assertNull(main.findViewById(R.id.sending_amount_group));

        // opened again, then the activity is rebuilt, as on a rotation: so are the screen and its voucher pages
        tapContact(0).findViewById(R.id.dialog_btn).performClick();
        Host.settle(1000);
        // recreate replaces the activity, so the new one is taken from Host.top().
        main.recreate();
        Host.settle(1000);
        Fragment sending = ((AppCompatActivity) Host.top()).getSupportFragmentManager().findFragmentById(R.id.gift_fragment_container);
        assertEquals("Ko Ko", ((TextView) sending.getView().findViewById(R.id.sending_name)).getText().toString());
        // The fourth child fragment is a voucher page, restored with its type.
        assertEquals("Thank you", ((SocialVoucherItem) sending.getChildFragmentManager().getFragments().get(3)).voucher_type);
    }

    @Test
    public void theGiftHistoryPagesAtTheBottomAndReloadsOnPull() throws Exception {
        Host.startServer(data -> { // 12 gifts: two pages of 10
            JsonArray gifts = data.getAsJsonArray("Gifts");
            // Eleven copies of the first gift, ids 2 to 12 with amounts 2,000 to 12,000, which
            // with the original make twelve.
            for (int id = 2; id <= 12; id++) {
                JsonObject more = gifts.get(0).getAsJsonObject().deepCopy();
                more.addProperty("ShopCartID", id);
                more.addProperty("Amount", id * 1000);
                gifts.add(more);
            }
        });
        openSocialTab("+959111111111", "pass1234", 1901);
        FragmentSocialMain social = (FragmentSocialMain) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Page 1 of the view pager is the history.
        social.fragment_viewpg.setCurrentItem(1);
        Host.settle(1000);
        RecyclerView history = main.findViewById(R.id.social_notification_list);
        // Only the first page of 10 is loaded.
        assertEquals(10, history.getAdapter().getItemCount());

        NestedScrollView scroll = main.findViewById(R.id.social_notification_scrollview);
        scroll.scrollTo(0, 100000);
        scroll.scrollBy(0, -1); // on at the bottom while the next page loads
        scroll.scrollTo(0, 100000);
        // More pages remain, so the end marker is not yet shown.
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.social_notification_no_more).getVisibility());
        Host.settle(1000);
        // The second page adds the last 2 of the 12 gifts.
        assertEquals(12, history.getAdapter().getItemCount());
        // the first row, rebound on a holder that had no card, shows the card
        assertEquals(View.VISIBLE, history.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.social_gift_voucher).getVisibility());
        assertTrue(Host.texts(main).contains("You sent 2,000mmk to Su"));
        scroll.scrollTo(0, 100000);
        Host.settle(1000);
        // Another scroll to the bottom finds no further page and shows the end marker.
        assertEquals(View.VISIBLE, main.findViewById(R.id.social_notification_no_more).getVisibility());

        scroll.scrollTo(0, 0);
        Host.settle(100);
        // Pulled at the top, the refresh layout reloads from the first page.
        OffersTest.pull(main.findViewById(R.id.social_notification_scrollview_refresh));
        Host.settle(1000);
        // Looked up again after the reload.
        history = main.findViewById(R.id.social_notification_list);
        assertEquals(10, history.getAdapter().getItemCount());
        // The list cached in AppInstance is cut back to the first page as well, not kept at 12.
        assertEquals(10, AppInstance.SocialInstance.socialNotificationList.size());
    }
}

/*
 * Exercises the cards tab of MainView against a server started before each test and stopped after
 * it. The card state in AppInstance.CardFragmentInstance is static and survives from one test to
 * the next, so freshProcess resets it after the server starts. Most tests then turn IsCheckGift
 * off to skip the gift dialog. The tests cover card balances and history, a refresh that reacts to
 * losing the network, the dialogs shown after a login, and when showing the QR code asks for the
 * PIN. They also cover what the tab does when a gift is refused or the server cannot be reached.
 * SpecialCardTest and CardInformationTest reuse freshProcess, and SpecialCardTest also reuses
 * click.
 */
package com.t2p.developer.citymart.views.main.cards;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.TextView;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.SignedIn;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.dialog.PINAccessDialog;
import com.t2p.developer.citymart.views.FirstActivity;
import com.t2p.developer.citymart.views.main.MainView;
import com.t2p.developer.citymart.views.main.topup.PayOrTopup;
import com.t2p.developer.citymart.views.main.topup.Shown;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.net.NetworkInfo;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardsTabTest {
    @Before
    public void server() throws Exception {
        Host.startServer();
        freshProcess();
    }

    @After
    public void stop() {
        Host.stopServer();
    }

    /** The card statics as a newly started process has them (they outlive a test in the sandbox). */
    public static void freshProcess() {
        // IsCheckGift is set back to true here, so a test that must not meet the gift dialog has
        // to turn it off after calling this.
        AppInstance.CardFragmentInstance.creditHistoriesModels = null;
        AppInstance.CardFragmentInstance.currentCardPosition = 0;
        AppInstance.CardFragmentInstance.IsCheckGift = true;
        AppInstance.CardFragmentInstance.ShowSpecialCard = false;
        AppInstance.CardFragmentInstance.IsNoDataConnection = false;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // The wait is a fixed second rather than a condition, so callers assert on whatever the
        // screen holds at that point.
        Host.settle(1000);
    }

    @Test
    public void cardsTabShowsBalancesLatestHistoryAndRefreshes() throws Exception {
        AppInstance.CardFragmentInstance.IsCheckGift = false;
        Activity main = SignedIn.open("+959111111111", "pass1234");
        String screen = Host.texts(main);
        // The expected text spans several lines of the screen's texts, so the order of card
        // number, name and second card number is checked as well.
        assertTrue(screen, screen.contains("6009 0000 0000 0001\nAung Min\n6009 1100 0000 0002"));
        assertTrue(screen, screen.contains("1,200") && screen.contains("50,000 Ks"));
        // the card pictures are the ones for this medium-density screen
        assertTrue(Host.settleUntil(() -> !AppInstance.getConfiguration().getString("member@mdpi", "").isEmpty()));

        click(main, R.id.history_btn);
        screen = Host.texts(main);
        assertTrue(screen, screen.contains("Earn") && screen.contains("Payment") && screen.contains("Top up"));

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The shadow ConnectivityManager now reports no active network, and refresh must then show
        // the no-data button. The saved NetworkInfo is put back before the second refresh, which
        // must hide the button again.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(main, R.id.refresh_btn);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_data_btn).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(network);
        click(main, R.id.refresh_btn);
        assertEquals(View.GONE, main.findViewById(R.id.no_data_btn).getVisibility());
    }

    @Test
    public void loginShowsTheNewsThenTheWaitingGiftThenTheSpecialCard() throws Exception {
        // This test starts from FirstActivity and logs in through the screens as the second
        // member. IsCheckGift stays true, as freshProcess left it, so the gift dialog comes up.
        Host.launch(FirstActivity.class, new Intent(Intent.ACTION_MAIN));
        Host.settle(3000);
        click(Host.top(), R.id.member_btn);
        Activity login = Host.top();
        click(login, R.id.login_btn);
        ((TextView) login.findViewById(R.id.phone_number_input)).setText("09222222222");
        ((TextView) login.findViewById(R.id.password_number_input)).setText("pass5678");
        click(login, R.id.done_btn);
        Host.settle(3000);
        Activity main = Host.top();
        assertEquals(MainView.class, main.getClass());

        String news = "";
        // The news dialog is told apart from the other shown dialogs by its contant_title view; if
        // several match, the last one wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.findViewById(R.id.contant_title) != null) news = Host.texts(dialog.getWindow().getDecorView());
        assertTrue(news, news.contains("Add your card"));

        Dialog gift = ShadowDialog.getLatestDialog();
        String shown = Host.texts(gift.getWindow().getDecorView());
        assertTrue(shown, shown.contains("From Aung\n5,000") && shown.contains("Happy birthday!"));
        // Cancelling the gift dialog lets the special-card question come up as the latest dialog.
        gift.cancel();
        Host.settle(1000);
        String special = Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(special, special.contains("Are you a staff member?"));
        // the gift's 5,000 Ks is on the card once it was taken
        assertTrue(Host.texts(main), Host.texts(main).contains("15,000 Ks"));
    }

    @Test
    public void qrAccessAsksThePinOnlyAtTheLowLevelOnceItsWindowHasPassed() throws Exception {
        AppInstance.CardFragmentInstance.IsCheckGift = false;
        Activity main = SignedIn.open("+959111111111", "pass1234");
        // default level: tab 4 opens pay/top-up with a fresh approve code
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav_view)).setSelectedItemId(R.id.item_tab_4);
        Host.settle(1000);
        // getNextStartedActivity takes the intent off the queue, so the assertNull after the
        // second press sees only starts made after this one.
        assertEquals(PayOrTopup.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(AppInstance.ApproveCodeInstance.approveCode.matches("\\d+"));

        // The security setting is stored straight into the configuration. With this value and no
        // QR access recorded, the QR button must open the PIN dialog and start nothing.
        AppInstance.getConfiguration().putInt("SECURITY_SETTING", 1900);
        click(main, R.id.show_qr_btn);
        assertTrue(pinDialogShown(main));
        assertNull(nextStarted(main));

        // After a QR access is recorded, the next press must skip the PIN and open PayOrTopup.
        AppInstance.getConfiguration().setQRAccessDateTime();
        click(main, R.id.show_qr_btn);
        assertEquals(PayOrTopup.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void aGiftTheServerRefusesIsPassedOver() throws Exception {
        // The server is started again with the first gift's ExpireDate changed. Sign-in must still
        // reach a MainView whose profile settings button is enabled.
        Host.startServer(data -> data.getAsJsonArray("Gifts").get(0).getAsJsonObject().addProperty("ExpireDate", "2020-01-01 00:00:00"));
        Activity main = SignedIn.open("+959222222222", "pass5678");
        assertTrue(main.findViewById(R.id.profile_settings_btn).isEnabled());
    }

    @Test
    public void withoutTheServerTheGiftCheckOffersARetryAndACardToAddWaitsForTheCards() throws Exception {
        AppInstance.CardFragmentInstance.IsCheckGift = false;
        // Signing in first, with the gift check off, leaves the app with a member. The server is
        // then stopped and the check turned on, so the next MainView launch runs a gift check that
        // cannot reach the server.
        SignedIn.open("+959111111111", "pass1234");
        Host.stopServer();
        AppInstance.CardFragmentInstance.IsCheckGift = true;
        Activity main = Host.launch(MainView.class, new Intent());
        Host.settle(1000);
        assertEquals(main.getString(R.string.reconnect_text), Shown.alert());
        // The alert's button carries the retry label, not a plain confirmation.
        assertEquals(main.getString(R.string.reconnect_btn_text), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn)).getText().toString());

        // the first load, with an offer's "add a card" waiting for the pager
        freshProcess();
        AppInstance.MainViewInstance.ForceAddCard = true;
        Host.launch(MainView.class, new Intent());
        Host.settle(1000);
        assertTrue(AppInstance.MainViewInstance.ForceAddCard);
    }

    private static boolean pinDialogShown(Activity main) {
        // The PIN prompt is a fragment, so it is looked for among the activity's support fragments
        // rather than among the shown dialogs.
        for (android.support.v4.app.Fragment f : ((android.support.v7.app.AppCompatActivity) main).getSupportFragmentManager().getFragments())
            if (f instanceof PINAccessDialog) return true;
        return false;
    }

    private static Intent nextStarted(Activity main) {
        return shadowOf(main.getApplication()).getNextStartedActivity();
    }
}

/*
 * Checks the card information screen and its point-expiry list for the first seeded member. The
 * server is restarted before each test with longer lists, so that paging shows. The test opens the
 * member card from MainView, flips the physical-card switch, and reads the stored setting back
 * through APIConnection. It then pages the point-expiry list by scrolling. It finishes back on the
 * card screen with the server stopped, where a switch change must be undone and an alert shown.
 * The card statics are reset before each test and the gift check is turned off, so no gift dialog
 * gets in the way.
 */
package com.t2p.developer.citymart.views.main.cards;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.SignedIn;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.model.CardModel;
import com.t2p.developer.citymart.views.main.topup.Shown;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.YearMonth;
import java.time.ZoneId;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CardInformationTest {
    @Before
    public void server() throws Exception {
        startServerWithLongLists();
        CardsTabTest.freshProcess();
        AppInstance.CardFragmentInstance.IsCheckGift = false;
    }

    @After
    public void stop() {
        Host.stopServer();
    }

    /**
     * The seeded server with Aung Min given 25 more point-expiry entries and 25 more payments this
     * month, so that both lists take two pages of 20.
     */
    public static void startServerWithLongLists() throws Exception {
        // The lambda edits the seed data that the server is started with; Members[0] is the member
        // the tests sign in as.
        Host.startServer(data -> {
            JsonObject aung = data.getAsJsonArray("Members").get(0).getAsJsonObject();
            JsonArray history = aung.getAsJsonArray("History");
            // The month is taken in the Asia/Yangon zone, and each added payment's CreateDate is
            // the first day of that month (month + "-01"), so all 25 fall in the current month
            // there.
            String month = YearMonth.now(ZoneId.of("Asia/Yangon")).toString();
            for (int i = 0; i < 25; i++) {
                JsonObject expiry = new JsonObject();
                expiry.addProperty("Amount", "10");
                expiry.addProperty("ExpireDate", "2099-01-01 23:59:59");
                aung.getAsJsonArray("PointExpiry").add(expiry);
                // Each payment is a deep copy of the second history entry, so editing it leaves
                // that entry and the other copies unchanged. CreditLogID runs from 100 to 124,
                // giving the 25 copies distinct ids.
                JsonObject payment = history.get(1).getAsJsonObject().deepCopy();
                payment.addProperty("CreditLogID", 100 + i);
                payment.addProperty("CreditAmount", "-1.00");
                payment.addProperty("CreateDate", month + "-01");
                history.add(payment);
            }
        });
    }

    /** Scrolls the list to its end, as the member does, and lets the next page arrive. */
    public static void scrollToEnd(RecyclerView list) {
        // scrollToPosition brings the last row into view. The large scrollBy then pushes against
        // the end of the list so its scroll handling sees the bottom, and the second settle lets
        // the next page arrive.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.settle(500);
        list.scrollBy(0, 100000);
        Host.settle(1000);
    }

    @Test
    public void cardInformationSwitchesThePhysicalCardAndPagesThePointExpiry() throws Exception {
        Activity main = SignedIn.open("+959111111111", "pass1234");
        // Only the Card page whose card argument holds the first card's number gets the click;
        // every other fragment is skipped.
        for (Fragment page : ((AppCompatActivity) main).getSupportFragmentManager().getFragments())
            if (page instanceof Card && ((CardModel) page.getArguments().get("Card")).getCardNumber().equals("6009000000000001"))
                page.getView().findViewById(R.id.card_view).performClick();
        Host.settle(1000);
        Activity info = Host.top();
        assertEquals(CardInformation.class, info.getClass());
        String screen = Host.texts(info);
        assertTrue(screen, screen.contains("Aung Min") && screen.contains("Member Card") && screen.contains("6009 0000 0000 0001"));

        SwitchCompat physical = info.findViewById(R.id.physical_card_switch);
        assertTrue(physical.isEnabled() && physical.isChecked());
        physical.setChecked(false);
        // the switch is enabled again once the server has answered the change
        assertTrue(Host.settleUntil(physical::isEnabled));
        AtomicReference<String> allowed = new AtomicReference<>();
        // Reads the saved setting straight from the server. The callback fills an AtomicReference
        // that the wait below polls, and a value of "false" shows the switch change was stored.
        APIConnection.GetAllowCardUsageStatus(AppInstance.CardFragmentInstance.currentCard.getToken(),
                (api, code, message, data) -> allowed.set(data.optJSONObject("CardSetting").optString("IsAllowCardPresent")));
        Host.settleUntil(() -> allowed.get() != null);
        assertEquals("false", allowed.get());
        assertTrue(physical.isEnabled());

        info.findViewById(R.id.point_expire_btn).performClick();
        Host.settle(1000);
        Activity expiry = Host.top();
        assertEquals(PointExpiry.class, expiry.getClass());
        RecyclerView list = expiry.findViewById(R.id.history_listview);
        // 20 entries and the loader row
        assertEquals(21, list.getAdapter().getItemCount());
        scrollToEnd(list);
        // One more page arrived: the row count went from 21 to 27 and PageNo moved to 2.
        assertEquals(27, list.getAdapter().getItemCount());
        assertEquals(2, AppInstance.PointExpireInstance.PageNo);
        scrollToEnd(list);
        // Another scroll leaves the count at 27, so no further rows are loaded, and the screen
        // stays open.
        assertEquals(27, list.getAdapter().getItemCount());
        assertFalse(expiry.isFinishing());

        // back on the card's information, with the point credit listed before the cash credit
        // (a server may list them in any order): its expiry still opens, the switch shows the
        // saved setting, and a change the server cannot take is undone
        Collections.reverse(AppInstance.CardFragmentInstance.currentCard.getCredits());
        expiry.onBackPressed();
        info = Host.top();
        assertEquals(View.VISIBLE, info.findViewById(R.id.point_expire_btn).getVisibility());
        physical = info.findViewById(R.id.physical_card_switch);
        assertFalse(physical.isChecked());
        // With the server stopped, checking the switch must fail. It goes back to unchecked, is
        // enabled again, and the reconnect alert is shown.
        Host.stopServer();
        physical.setChecked(true);
        Host.settle(1000);
        assertFalse(physical.isChecked());
        assertTrue(physical.isEnabled());
        assertEquals(info.getString(R.string.reconnect_text), Shown.alert());
    }
}

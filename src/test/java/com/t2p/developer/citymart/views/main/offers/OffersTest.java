package com.t2p.developer.citymart.views.main.offers;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.SignedIn;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.model.CreditsModel;
import com.t2p.developer.citymart.views.main.offers.details.FragmentOffersDetail;
import com.t2p.developer.citymart.views.main.social.FragmentSocialMain;
import com.t2p.developer.citymart.views.main.topup.PayOrTopup;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OffersTest {
    /**
     * Set by openOffersTab. list and openOffer read views through it, so they need that call
     * first.
     */
    AppCompatActivity main;

    @After
    public void stop() {
        Host.stopServer();
    }

    void openOffersTab() throws Exception {
        main = (AppCompatActivity) SignedIn.open("+959111111111", "pass1234");
        // The second bottom tab holds the offers. Later tests click it again to come back after
        // another tab has replaced it.
        main.findViewById(R.id.item_tab_2).performClick();
        Host.settle(1000);
    }

    RecyclerView list() {
        return main.findViewById(R.id.offers_items_list);
    }

    Activity openOffer(int position) throws Exception {
        // position is a child index of the RecyclerView, so only rows currently laid out can be
        // opened.
        list().getChildAt(position).performClick();
        Host.settle(500);
        return Host.top();
    }

    /** The screen on top has ended: the device hands its result back to the one under it. */
    static void back() {
        // The returned activity is ignored. The call is made for its effect on the activity stack,
        // and the settle then lets the screen underneath take the result.
        Host.top();
        Host.settle(1000);
    }

    /** The member pulls the list down to refresh it. */
    public static void pull(SwipeRefreshLayout refresh) throws Exception {
        // SwipeRefreshLayout gives no public way to fire its listener; setRefreshing does not call
        // it. So the private mListener is read by reflection and onRefresh is invoked directly, as
        // a real pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    static void enterPin(String pin) {
        // The short settle lets the PIN dialog appear before its field is looked up. The longer
        // one after typing gives the PIN check and what follows it time to run.
        Host.settle(300);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pin_enter_pin_edt)).setText(pin);
        Host.settle(1500);
    }

    /** Enters the PIN and returns once the server has answered its check, before the app takes the answer. */
    static void enterPinAnswered(String pin) throws InterruptedException {
        Host.settle(300);
        // sent is taken before typing. An idle time that is no longer than the time since then
        // means the server's last activity came after the PIN went out.
        long sent = System.currentTimeMillis();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pin_enter_pin_edt)).setText(pin);
        // At most 2000 polls of 5 ms, about 10 s. After that it returns without failing, and the
        // caller goes on regardless.
        for (int i = 0; i < 2000; i++) {
            long idle = Host.server().idleMillis();
            if (idle > 0 && idle <= System.currentTimeMillis() - sent) return;
            Thread.sleep(5);
        }
    }

    /** Whether a progress dialog (a spinner, no text) is up over the screen. */
    static boolean progressShown(Activity screen) {
        // A dialog counts only if it is showing, its context wraps the given activity, and its
        // whole view tree holds no text. That separates a spinner from alerts and the PIN dialog.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == screen && Host.texts(d.getWindow().getDecorView()).isEmpty()) return true;
        return false;
    }

    static String points() {
        // The card is reloaded first so the balance read below is the server's current one, not a
        // cached figure.
        AppInstance.reloadCardData(null);
        Host.settle(500);
        // Returns the CITYPOINT credit's amount string, such as "1000.00", or null when the card
        // has no such credit.
        for (CreditsModel c : AppInstance.CardFragmentInstance.currentCard.getCredits())
            if (c.getCreditCode().equals("CITYPOINT")) return c.getCreditAmount();
        return null;
    }

    @Test
    public void offersAreBoughtWithPointsAndShowTheirCouponAndPrivileges() throws Exception {
        // the coupon ends three hours from now
        String soon = LocalDateTime.now().plusHours(3).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // The second reward item is given an expiry three hours from now, written in the pattern
        // above.
        Host.startServer(data -> data.getAsJsonArray("RewardItems").get(1).getAsJsonObject().addProperty("DateExpire", soon));
        openOffersTab();
        // The default seed gives 3 highlight pages and 7 list offers.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.offers_highlight_pager)).getAdapter().getCount());
        assertEquals(7, list().getAdapter().getItemCount());
        assertTrue(Host.texts(main).contains("Coupon\n5000 Ks coupon\n379 days left"));

        // Row index 3 is the 5000 Ks coupon. Its button buys it once the PIN is accepted.
        Activity detail = openOffer(3);
        assertTrue(Host.texts(detail).contains("Coupon\n5000 Ks coupon\nGet coupon"));
        detail.findViewById(R.id.offers_detail_link_btn).performClick();
        enterPin("123456");
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(R.string.offers_privilege_dialog_success)));
        // The balance after this purchase is 1000.00. The store-value purchase below brings it to
        // 700.00, so it costs 300 points.
        assertEquals("1000.00", points());

        RecyclerView coupons = detail.findViewById(R.id.offers_coupons_list);
        assertEquals(1, coupons.getAdapter().getItemCount());
        String code = ((TextView) coupons.getChildAt(0).findViewById(R.id.offers_coupon_code)).getText().toString();
        // The coupon just bought is the list's only row, so child 0 is it.
        assertEquals("Active", ((TextView) coupons.getChildAt(0).findViewById(R.id.offers_coupon_status)).getText().toString());
        coupons.getChildAt(0).performClick();
        Activity coupon = Host.top();
        // The coupon screen shows the code twice, so the joined texts hold it on two consecutive
        // lines.
        assertTrue(Host.texts(coupon).contains(code + "\n" + code));
        BitmapDrawable barcode = (BitmapDrawable) ((ImageView) coupon.findViewById(R.id.coupon_barcode)).getDrawable();
        assertTrue(barcode.getBitmap().getWidth() > 0);
        // the coupon screen's saved state leaves the drawn barcode out
        Bundle saved = new Bundle();
        // The instrumentation runs the activity's own onSaveInstanceState. Parcelling the bundle
        // then measures its size, which must stay far below the binder's transaction buffer, a
        // limit a drawn barcode bitmap in the bundle could approach.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(coupon, saved);
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        assertTrue(String.valueOf(parcel.dataSize()), parcel.dataSize() < 100000);
        parcel.recycle();
        // While the coupon screen is up the detail cache is still empty. It holds the coupon code
        // only after returning to the detail screen.
        assertEquals("", AppInstance.getConfiguration().getString("OFFERS_PROMOTION_DETAILS_CACHE", ""));
        coupon.findViewById(R.id.back_btn).performClick();
        back();
        assertTrue(AppInstance.getConfiguration().getString("OFFERS_PROMOTION_DETAILS_CACHE", "").contains(code));

        detail.finish();
        // The detail is finished, and back lets the offers list in main take its place again.
        back();

        // a store-value offer: its privileges are listed once bought
        detail = openOffer(4);
        assertEquals(View.GONE, detail.findViewById(R.id.offers_privilege).getVisibility());
        detail.findViewById(R.id.offers_detail_link_btn).performClick();
        enterPin("123456");
        // 1000.00 minus 300 points gives 700.00.
        assertEquals("700.00", points());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.offers_privilege).getVisibility());
        // Each privilege row shows its name and then its count, such as "3" above "times".
        assertTrue(Host.texts(detail).contains("Car wash\n"));
        assertTrue(Host.texts(detail).contains("3\ntimes"));
        detail.finish();
        back();

        main.findViewById(R.id.offers_privilege_btn).performClick();
        Host.settle(500);
        // The privilege button swaps the container's fragment. The back button below swaps in a
        // new FragmentOffersMain, whose highlights and list must be filled again.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentOffersPrivilege);
        main.findViewById(R.id.back_btn).performClick();
        Host.settle(500);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentOffersMain);
        // the rebuilt offers page is filled again
        assertEquals(3, ((ViewPager) main.findViewById(R.id.offers_highlight_pager)).getAdapter().getCount());
        assertEquals(7, list().getAdapter().getItemCount());
    }

    @Test
    public void anOfferEndingAtNoonTomorrowHasADayLeft() throws Exception {
        // The default zone is saved and restored in finally so the tests that follow see the
        // machine's zone.
        TimeZone zone = TimeZone.getDefault();
        // where it is six in the morning now, noon tomorrow is 30 hours away
        ZoneOffset six = ZoneOffset.ofTotalSeconds((int) ((6 * 3600000L - System.currentTimeMillis() % 86400000L) / 60000) * 60);
        TimeZone.setDefault(TimeZone.getTimeZone(six));
        try {
            // Noon tomorrow in that zone is 30 hours away. The row should show it as 1 whole day,
            // not 2.
            String noon = LocalDate.now(six).plusDays(1) + " 12:00:00";
            Host.startServer(data -> data.getAsJsonArray("News").get(3).getAsJsonObject().addProperty("ActiveEndDate", noon));
            openOffersTab();
            assertTrue(Host.texts(main), Host.texts(main).contains("Coupon\n5000 Ks coupon\n1 days left"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void moreOffersLoadAtTheBottomUntilNoneRemainAndPullingReloads() throws Exception {
        // 7 seeded offers plus 6 copies gives 13: a first page of 10 and a second of 3.
        Host.startServer(data -> { // 13 offers: two pages of 10
            JsonArray news = data.getAsJsonArray("News");
            for (int id = 201; id <= 206; id++) {
                // deepCopy keeps the edits below from changing the seeded offer being copied.
                JsonObject more = news.get(1).getAsJsonObject().deepCopy();
                more.addProperty("NewsID", id);
                more.addProperty("Title", "Offer " + id);
                news.add(more);
            }
        });
        openOffersTab();
        assertEquals(10, list().getAdapter().getItemCount());

        NestedScrollView scroll = main.findViewById(R.id.offers_scroll_view);
        // The second bottom scroll comes while page 2 is still loading. A count of 13, not 16,
        // proves page 2 was added only once.
        scroll.scrollTo(0, 100000);
        scroll.scrollTo(0, 0); // scrolled up and down again while the page loads
        scroll.scrollTo(0, 100000);
        Host.settle(1000);
        assertEquals(13, list().getAdapter().getItemCount());
        assertTrue(Host.texts(main).contains("Offer 206"));
        assertTrue(main.findViewById(R.id.offers_items_no_more).getVisibility() != View.VISIBLE);
        assertTrue(main.findViewById(R.id.offers_status).getVisibility() != View.VISIBLE);

        // Scrolling to the end again adds nothing and shows the no-more marker.
        scroll.scrollTo(0, 100000);
        Host.settle(1000);
        assertEquals(13, list().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.offers_items_no_more).getVisibility());

        scroll.scrollTo(0, 0);
        Host.settle(100);
        SwipeRefreshLayout refresh = main.findViewById(R.id.offers_refresh);
        pull(refresh);
        // The pull clears the cached list at once, before the reload finishes.
        assertEquals("", AppInstance.getConfiguration().getString("OFFERS_PROMOTION_CACHE", ""));
        Host.settle(1000);
        // After the refresh only the first page of 10 is shown, and the spinner has stopped.
        assertEquals(10, list().getAdapter().getItemCount());
        assertTrue(!refresh.isRefreshing());
    }

    @Test
    public void aPageThatFailsIsAskedForAgainAndItsProgressEnds() throws Exception {
        // 7 seeded offers plus 14 copies gives 21, in pages of 10, 10 and 1.
        Host.startServer(data -> { // 21 offers: three pages of 10, the second one the server cannot answer
            JsonArray news = data.getAsJsonArray("News");
            for (int id = 201; id <= 214; id++) {
                JsonObject more = news.get(6).getAsJsonObject().deepCopy();
                more.addProperty("NewsID", id);
                more.addProperty("Title", "Offer " + id);
                // Offer 205 sits at index 11, on the second page. Its tags become JSON null, so
                // that page cannot be served.
                if (id == 205) more.add("NewsTags", null);
                news.add(more);
            }
        });
        openOffersTab();
        NestedScrollView scroll = main.findViewById(R.id.offers_scroll_view);
        View progress = main.findViewById(R.id.offers_items_list_progress);
        // Page 2 is asked for twice and fails both times. Each failure must hide the list's
        // progress view.
        for (int i = 0; i < 2; i++) {
            scroll.scrollTo(0, 100000);
            Host.settle(1000);
            assertTrue(progress.getVisibility() != View.VISIBLE);
            scroll.scrollTo(0, 0);
        }
        // With page 2 failing, the list stays at the first 10 rather than going on to page 3.
        assertEquals(10, list().getAdapter().getItemCount()); // page 3 is not shown in place of page 2

        // A request that cannot reach the server at all must end its progress too.
        Host.stopServer();
        scroll.scrollTo(0, 100000);
        Host.settle(1000);
        assertTrue(progress.getVisibility() != View.VISIBLE);
    }

    @Test
    public void theActionButtonFollowsTheOfferType() throws Exception {
        Host.startServer();
        openOffersTab();

        Activity detail = openOffer(1);
        detail.findViewById(R.id.offers_detail_link_btn).performClick();
        // Offer 1's button starts an activity for its web address.
        assertEquals("https://example.com/sale", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.finish();
        back();

        detail = openOffer(0);
        detail.findViewById(R.id.offers_detail_link_btn).performClick();
        back();
        ViewPager cards = main.findViewById(R.id.CardPager);
        // Offer 0's button moves to the cards tab and shows the last page of the card pager.
        assertEquals(cards.getAdapter().getCount() - 1, cards.getCurrentItem());

        main.findViewById(R.id.item_tab_2).performClick();
        Host.settle(1000);
        detail = openOffer(5);
        detail.findViewById(R.id.offers_detail_link_btn).performClick();
        back();
        // Offer 5's button opens the social fragment in main's container.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentSocialMain);

        main.findViewById(R.id.item_tab_2).performClick();
        Host.settle(1000);
        detail = openOffer(6);
        detail.findViewById(R.id.offers_detail_link_btn).performClick();
        back();
        // Offer 6's button opens PayOrTopup on top.
        assertSame(PayOrTopup.class, Host.top().getClass());
    }

    @Test
    public void aPurchaseLeftOrCutOffFromTheServerEndsItsProgress() throws Exception {
        Host.startServer();
        openOffersTab();

        // the member leaves the screen while the purchase runs: it is paid all the same
        Activity detail = openOffer(3);
        detail.findViewById(R.id.offers_detail_link_btn).performClick();
        // held is counted down once the background thread holds the server state's monitor. left
        // is counted down when the detail fragment detaches.
        CountDownLatch held = new CountDownLatch(1), left = new CountDownLatch(1);
        ((AppCompatActivity) detail).getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDetached(FragmentManager fm, Fragment f) {
                if (f instanceof FragmentOffersDetail) left.countDown();
            }
        }, false);
        // This returns once the PIN check has been answered, so the purchase request that follows
        // meets the held monitor.
        enterPinAnswered("123456");
        new Thread(() -> { // the server takes the purchase only once the screen is gone
            // While this monitor is held, the server answers the purchase only after the detail
            // fragment has detached, or after 30 s.
            synchronized (Host.server().state()) {
                held.countDown();
                try {
                    left.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }).start();
        // The test goes on only once the monitor is held, or the purchase could slip through
        // first.
        held.await();
        // Up to 500 rounds of 10 ms, idling the main looper each time so the app can put up the
        // purchase's spinner.
        for (int i = 0; i < 500 && !progressShown(detail); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Finishing the screen detaches the fragment, which releases the thread. The purchase is
        // still paid, so the balance reads 1000.00.
        detail.finish();
        back();
        assertEquals("1000.00", points());

        // the purchase cannot reach the server
        detail = openOffer(2);
        detail.findViewById(R.id.offers_detail_link_btn).performClick();
        enterPinAnswered("123456");
        // The server stops after the PIN check, so the purchase request fails. Its spinner must
        // still be taken down.
        Host.stopServer();
        Host.settle(1000);
        assertFalse(progressShown(detail));
    }

    @Test
    public void highlightsFromTheServerReplaceTheCachedPages() throws Exception {
        Host.startServer();
        openOffersTab();
        // Leaving for the first tab and coming back rebuilds the offers page, which shows the
        // cached highlights before the server answers.
        main.findViewById(R.id.item_tab_1).performClick();
        Host.settle(1000);
        // the cache still holds a highlight the server has dropped since
        JsonArray cached = JsonParser.parseString(AppInstance.getConfiguration().getString("OFFERS_HIGHLIGHT_CACHE", "")).getAsJsonArray();
        cached.add(cached.get(0));
        AppInstance.getConfiguration().putString("OFFERS_HIGHLIGHT_CACHE", cached.toString());
        ViewPager pager;
        // Holding the server state's monitor keeps the server's answer back while the cached 4
        // pages are shown and the pager is moved to index 3, a page the server's list lacks.
        synchronized (Host.server().state()) { // the member swipes to the last page before the server answers
            main.findViewById(R.id.item_tab_2).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            pager = main.findViewById(R.id.offers_highlight_pager);
            assertEquals(4, pager.getAdapter().getCount());
            pager.setCurrentItem(3, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Host.settle(1000);
        // The server's 3 highlights replace the 4 cached ones even though the pager stood on the
        // fourth.
        assertEquals(3, pager.getAdapter().getCount());
        // Each page child the pager still holds is clicked. Its highlight screen is closed again
        // each time.
        for (int i = 0; i < pager.getChildCount(); i++) { // each page held opens its highlight
            pager.getChildAt(i).findViewById(R.id.offers_highlight_card_img).performClick();
            Host.settle(500);
            Host.top().finish();
            back();
        }
    }

    @Test
    public void aRewardStopsAtItsLimit() throws Exception {
        Host.startServer();
        openOffersTab();
        Activity detail = openOffer(2);
        // Two purchases of offer 2, each followed by dismissing its result dialog before the next
        // click.
        for (int i = 0; i < 2; i++) {
            detail.findViewById(R.id.offers_detail_link_btn).performClick();
            enterPin("123456");
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertEquals("1000.00", points());
        // At the limit the button is hidden, and the page shows the limit text.
        assertEquals(View.GONE, detail.findViewById(R.id.offers_detail_link_btn).getVisibility());
        assertTrue(Host.texts(detail).contains(main.getString(R.string.offers_privilege_limit_reached)));

        // the button's own check, for a page drawn before the limit was reached
        Dialog last = ShadowDialog.getLatestDialog();
        // performClick still fires the listener of a GONE view. This checks that the listener
        // itself refuses a purchase by showing a new dialog with the limit text.
        detail.findViewById(R.id.offers_detail_link_btn).performClick();
        Host.settle(300);
        assertNotSame(last, ShadowDialog.getLatestDialog());
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(R.string.offers_privilege_limit_reached)));
    }
}

package com.t2p.developer.citymart.views.main.offers;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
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
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.SignedIn;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.model.CreditsModel;
import com.t2p.developer.citymart.views.main.social.FragmentSocialMain;
import com.t2p.developer.citymart.views.main.topup.PayOrTopup;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OffersTest {
    AppCompatActivity main;

    @After
    public void stop() {
        Host.stopServer();
    }

    void openOffersTab() throws Exception {
        main = (AppCompatActivity) SignedIn.open("+959111111111", "pass1234");
        main.findViewById(R.id.item_tab_2).performClick();
        Host.settle(1000);
    }

    RecyclerView list() {
        return main.findViewById(R.id.offers_items_list);
    }

    Activity openOffer(int position) throws Exception {
        list().getChildAt(position).performClick();
        Host.settle(500);
        return Host.top();
    }

    /** The screen on top has ended: the device hands its result back to the one under it. */
    static void back() {
        Host.top();
        Host.settle(1000);
    }

    /** The member pulls the list down to refresh it. */
    public static void pull(SwipeRefreshLayout refresh) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    static void enterPin(String pin) {
        Host.settle(300);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pin_enter_pin_edt)).setText(pin);
        Host.settle(1500);
    }

    static String points() {
        AppInstance.reloadCardData(null);
        Host.settle(500);
        for (CreditsModel c : AppInstance.CardFragmentInstance.currentCard.getCredits())
            if (c.getCreditCode().equals("CITYPOINT")) return c.getCreditAmount();
        return null;
    }

    @Test
    public void offersAreBoughtWithPointsAndShowTheirCouponAndPrivileges() throws Exception {
        // the coupon ends three hours from now
        String soon = LocalDateTime.now().plusHours(3).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        Host.startServer(data -> data.getAsJsonArray("RewardItems").get(1).getAsJsonObject().addProperty("DateExpire", soon));
        openOffersTab();
        assertEquals(3, ((ViewPager) main.findViewById(R.id.offers_highlight_pager)).getAdapter().getCount());
        assertEquals(7, list().getAdapter().getItemCount());
        assertTrue(Host.texts(main).contains("Coupon\n5000 Ks coupon\n379 days left"));

        Activity detail = openOffer(3);
        assertTrue(Host.texts(detail).contains("Coupon\n5000 Ks coupon\nGet coupon"));
        detail.findViewById(R.id.offers_detail_link_btn).performClick();
        enterPin("123456");
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(R.string.offers_privilege_dialog_success)));
        assertEquals("1000.00", points());

        RecyclerView coupons = detail.findViewById(R.id.offers_coupons_list);
        assertEquals(1, coupons.getAdapter().getItemCount());
        String code = ((TextView) coupons.getChildAt(0).findViewById(R.id.offers_coupon_code)).getText().toString();
        assertEquals("Active", ((TextView) coupons.getChildAt(0).findViewById(R.id.offers_coupon_status)).getText().toString());
        coupons.getChildAt(0).performClick();
        Activity coupon = Host.top();
        assertTrue(Host.texts(coupon).contains(code + "\n" + code));
        BitmapDrawable barcode = (BitmapDrawable) ((ImageView) coupon.findViewById(R.id.coupon_barcode)).getDrawable();
        assertTrue(barcode.getBitmap().getWidth() > 0);
        // the coupon screen's saved state leaves the drawn barcode out
        Bundle saved = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(coupon, saved);
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        assertTrue(String.valueOf(parcel.dataSize()), parcel.dataSize() < 100000);
        parcel.recycle();
        assertEquals("", AppInstance.getConfiguration().getString("OFFERS_PROMOTION_DETAILS_CACHE", ""));
        coupon.findViewById(R.id.back_btn).performClick();
        back();
        assertTrue(AppInstance.getConfiguration().getString("OFFERS_PROMOTION_DETAILS_CACHE", "").contains(code));

        detail.finish();
        back();

        // a store-value offer: its privileges are listed once bought
        detail = openOffer(4);
        assertEquals(View.GONE, detail.findViewById(R.id.offers_privilege).getVisibility());
        detail.findViewById(R.id.offers_detail_link_btn).performClick();
        enterPin("123456");
        assertEquals("700.00", points());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.offers_privilege).getVisibility());
        assertTrue(Host.texts(detail).contains("Car wash\n"));
        assertTrue(Host.texts(detail).contains("3\ntimes"));
        detail.finish();
        back();

        main.findViewById(R.id.offers_privilege_btn).performClick();
        Host.settle(500);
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
        TimeZone zone = TimeZone.getDefault();
        // where it is six in the morning now, noon tomorrow is 30 hours away
        ZoneOffset six = ZoneOffset.ofTotalSeconds((int) ((6 * 3600000L - System.currentTimeMillis() % 86400000L) / 60000) * 60);
        TimeZone.setDefault(TimeZone.getTimeZone(six));
        try {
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
        Host.startServer(data -> { // 13 offers: two pages of 10
            JsonArray news = data.getAsJsonArray("News");
            for (int id = 201; id <= 206; id++) {
                JsonObject more = news.get(1).getAsJsonObject().deepCopy();
                more.addProperty("NewsID", id);
                more.addProperty("Title", "Offer " + id);
                news.add(more);
            }
        });
        openOffersTab();
        assertEquals(10, list().getAdapter().getItemCount());

        NestedScrollView scroll = main.findViewById(R.id.offers_scroll_view);
        scroll.scrollTo(0, 100000);
        Host.settle(1000);
        assertEquals(13, list().getAdapter().getItemCount());
        assertTrue(Host.texts(main).contains("Offer 206"));
        assertTrue(main.findViewById(R.id.offers_items_no_more).getVisibility() != View.VISIBLE);

        scroll.scrollTo(0, 100000);
        Host.settle(1000);
        assertEquals(13, list().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.offers_items_no_more).getVisibility());

        scroll.scrollTo(0, 0);
        Host.settle(100);
        SwipeRefreshLayout refresh = main.findViewById(R.id.offers_refresh);
        pull(refresh);
        assertEquals("", AppInstance.getConfiguration().getString("OFFERS_PROMOTION_CACHE", ""));
        Host.settle(1000);
        assertEquals(10, list().getAdapter().getItemCount());
        assertTrue(!refresh.isRefreshing());
    }

    @Test
    public void theActionButtonFollowsTheOfferType() throws Exception {
        Host.startServer();
        openOffersTab();

        Activity detail = openOffer(1);
        detail.findViewById(R.id.offers_detail_link_btn).performClick();
        assertEquals("https://example.com/sale", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.finish();
        back();

        detail = openOffer(0);
        detail.findViewById(R.id.offers_detail_link_btn).performClick();
        back();
        ViewPager cards = main.findViewById(R.id.CardPager);
        assertEquals(cards.getAdapter().getCount() - 1, cards.getCurrentItem());

        main.findViewById(R.id.item_tab_2).performClick();
        Host.settle(1000);
        detail = openOffer(5);
        detail.findViewById(R.id.offers_detail_link_btn).performClick();
        back();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentSocialMain);

        main.findViewById(R.id.item_tab_2).performClick();
        Host.settle(1000);
        detail = openOffer(6);
        detail.findViewById(R.id.offers_detail_link_btn).performClick();
        back();
        assertSame(PayOrTopup.class, Host.top().getClass());
    }

    @Test
    public void aRewardStopsAtItsLimit() throws Exception {
        Host.startServer();
        openOffersTab();
        Activity detail = openOffer(2);
        for (int i = 0; i < 2; i++) {
            detail.findViewById(R.id.offers_detail_link_btn).performClick();
            enterPin("123456");
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertEquals("1000.00", points());
        assertEquals(View.GONE, detail.findViewById(R.id.offers_detail_link_btn).getVisibility());
        assertTrue(Host.texts(detail).contains(main.getString(R.string.offers_privilege_limit_reached)));

        // the button's own check, for a page drawn before the limit was reached
        Dialog last = ShadowDialog.getLatestDialog();
        detail.findViewById(R.id.offers_detail_link_btn).performClick();
        Host.settle(300);
        assertNotSame(last, ShadowDialog.getLatestDialog());
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(R.string.offers_privilege_limit_reached)));
    }
}

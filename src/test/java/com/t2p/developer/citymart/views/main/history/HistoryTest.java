/*
 * Robolectric tests for the monthly history screen, opened from the signed-in member's cards tab.
 * Before each test a server with long seeded lists is started, CardsTabTest.freshProcess is called
 * and a static gift flag is cleared; after each test the server is stopped. One test checks the
 * month totals and then loads one month's entries page by page. The other stops the server before
 * a page request so the next page is never counted as loaded.
 */
package com.t2p.developer.citymart.views.main.history;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.SignedIn;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.views.main.MainView;
import com.t2p.developer.citymart.views.main.cards.CardInformationTest;
import com.t2p.developer.citymart.views.main.cards.CardsTabTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    @Before
    public void server() throws Exception {
        CardInformationTest.startServerWithLongLists();
        CardsTabTest.freshProcess();
        // This static flag outlives a test, so it is set before each run to give every test the
        // same starting value.
        AppInstance.CardFragmentInstance.IsCheckGift = false;
    }

    @After
    public void stop() {
        Host.stopServer();
    }

    /** The months screen, opened from the signed-in member's cards tab. */
    private static Activity months() throws Exception {
        Activity main = SignedIn.open("+959111111111", "pass1234");
        // Host.top, read after the settle, is whatever screen the click opened.
        main.findViewById(R.id.show_history_mouth_btn).performClick();
        Host.settle(1000);
        return Host.top();
    }

    @Test
    public void monthHistoryOpensFromTheCardsTabAndPagesTheMonth() throws Exception {
        Activity history = months();
        assertEquals(HistoryMain.class, history.getClass());
        // this month: the seeded 10,000 Ks payment and 25 of 1 Ks
        String months = Host.texts(history);
        // The seeded 10,000 Ks payment plus 25 payments of 1 Ks gives 10,025.
        assertTrue(months, months.contains("10,025"));
        assertTrue(months, months.contains("Earned 1,200 PT"));

        ListView list = history.findViewById(R.id.history_listview);
        // Clicking the first row, the current month, shows that month's entries in the same
        // activity. The same list id then holds a RecyclerView, which is why it is looked up again
        // below.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Host.settle(1000);
        RecyclerView month = history.findViewById(R.id.history_listview);
        // PageNo counts the pages loaded so far, starting at 1.
        assertEquals(1, AppInstance.HistoryInstance.PageNo);
        CardInformationTest.scrollToEnd(month);
        assertEquals(2, AppInstance.HistoryInstance.PageNo);
        // the seeded payment and earning and the 25 payments, on two pages of 20
        assertEquals(27, month.getAdapter().getItemCount());

        // The first back returns from the month to the months list, and the second closes the
        // history screen.
        history.onBackPressed();
        history.onBackPressed();
        assertEquals(MainView.class, Host.top().getClass());
    }

    @Test
    public void aMonthPageThatFailsIsAskedForAgain() throws Exception {
        Activity history = months();
        ListView list = history.findViewById(R.id.history_listview);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Host.settle(1000);
        RecyclerView month = history.findViewById(R.id.history_listview);
        // With the server down, the page-2 request made by the scroll below fails.
        Host.stopServer();
        CardInformationTest.scrollToEnd(month);
        // the next scroll asks for page 2 again
        assertEquals(1, AppInstance.HistoryInstance.PageNo);
        assertEquals(21, month.getAdapter().getItemCount());
    }
}

package com.t2p.developer.citymart.controller.utils.api;

import android.content.Intent;

import com.t2p.developer.citymart.views.FirstActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ApiClientsTest {
    private final List<Object[]> answers = new ArrayList<>();

    @Before
    public void start() throws Exception {
        Host.startServer();
        Host.launch(FirstActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    @After
    public void stop() {
        Host.stopServer();
    }

    @Test
    public void failedConnectionGivesTheClientsAlertAndMinus50100() {
        Host.stopServer();
        APIConnection.GetTermAndCondition((api, code, message, data) -> answers.add(new Object[]{api, code, message}));
        Host.settle(0);
        assertEquals(-50100, answers.get(0)[1]);
        assertNotNull(ShadowDialog.getLatestDialog());

        ShadowDialog.reset();
        APIConnection.hideAlertOnce();
        APIConnection.GetTermAndCondition((api, code, message, data) -> answers.add(new Object[]{api, code, message}));
        Host.settle(0);
        assertEquals(-50100, answers.get(1)[1]);
        assertNull(ShadowDialog.getLatestDialog());
    }
}

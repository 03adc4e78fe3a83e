package com.t2p.developer.citymart.views.main;

import android.app.Activity;

import com.t2p.developer.citymart.SignedIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainViewTest {
    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    @AfterClass
    public static void stop() {
        Host.stopServer();
    }

    @Test
    public void storedSessionOpensTheCardsTab() throws Exception {
        Activity top = SignedIn.open("+959111111111", "pass1234");
        assertEquals(MainView.class, top.getClass());
    }
}

package com.t2p.developer.citymart.views;

import android.content.Intent;
import android.widget.TextView;

import com.t2p.developer.citymart.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    @AfterClass
    public static void stop() {
        Host.stopServer();
    }

    @Test
    public void launchScreenShowsAppVersionAndServerCode() throws Exception {
        FirstActivity first = Host.launch(FirstActivity.class, new Intent(Intent.ACTION_MAIN));
        TextView copyRight = first.findViewById(R.id.copy_right_text);
        assertEquals("copyright © 2018 City rewards app version A1.0.0 server CMPS", copyRight.getText().toString());
    }
}

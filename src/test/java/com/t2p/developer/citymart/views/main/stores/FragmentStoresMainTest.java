/*
 * Robolectric tests for the stores tab, with one server started for the whole class serving the
 * store data. openStoresTab signs in, turns on GPS and network location, may grant the location
 * permissions and opens tab 5 through the bottom navigation. fix then delivers a location and
 * switches to the list, after which listed and markers read the list rows and the map's marker
 * titles for the asserts. The tests cover the nearest stores and their details, a store missing a
 * coordinate, the default place when permission is denied, the tab with no stores at all, and the
 * check of the cached stores' version. Tests that change or stop the server restart it with
 * default data in finally, because all tests in the class share it.
 */
package com.t2p.developer.citymart.views.main.stores;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.SignedIn;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.views.main.MainView;
import com.t2p.developer.citymart.views.main.cards.FragmentCardMain;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentStoresMainTest {
    private static final String YANGON = "City Store Yangon", MANDALAY = "City Store Mandalay", BAHAN = "City Store Bahan";

    private MainView main;
    private FragmentStoresMain stores;
    /**
     * Taken by openStoresTab once the tab has settled and built its map.
     */
    private GoogleMap map;

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class; tests that alter it put it back.
        Host.startServer();
    }

    @AfterClass
    public static void stop() {
        Host.stopServer();
    }

    /** Signed in, on the stores tab, with location on; the permission granted or not. */
    private void openStoresTab(boolean permission) throws Exception {
        main = (MainView) SignedIn.open("+959111111111", "pass1234");
        if (permission) {
            // Granted before the tab opens, so no prompt is answered; without the grant the tab
            // asks.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // Both providers on, so location is enabled whether or not the tab may use it.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav_view)).setSelectedItemId(R.id.item_tab_5);
        Host.settle(2000);
        stores = (FragmentStoresMain) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        map = GoogleMap.last();
    }

    /** The device's one location fix; the map then settles where the app moved it. */
    private void fix(double lat, double lng) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Idles the main looper so the location listener runs before the settle.
        shadowOf(Looper.getMainLooper()).idle();
        Host.settle(1000);
        // Switches from map to list so listed() can read the rows.
        main.findViewById(R.id.stores_list_btn).performClick();
        Host.settle(0);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        Host.settle(1000);
    }

    /** The store names in the list, top to bottom. */
    private List<String> listed() {
        RecyclerView list = main.findViewById(R.id.stores_list);
        List<String> names = new ArrayList<>();
        // Only laid-out children are read, so rows scrolled out of view are left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.stores_item_name)).getText().toString());
        }
        return names;
    }

    private static void assertAt(double lat, double lng, LatLng point) {
        // A tolerance of 1e-5 degrees, about a metre.
        assertEquals(lat, point.latitude, 1e-5);
        assertEquals(lng, point.longitude, 1e-5);
    }

    private List<String> markers() {
        List<String> titles = new ArrayList<>();
        // Titles in the map's marker order; the user's own marker is titled You.
        for (Marker m : map.getMarkers()) titles.add(m.getTitle());
        return titles;
    }

    @Test
    public void nearbyStoresAreListedByDistanceAndOpenTheirDetails() throws Exception {
        openStoresTab(true);
        fix(16.8480, 96.1705);

        // within 2000 m of the map centre, nearest first; Mandalay is far away
        assertEquals(Arrays.asList(BAHAN, YANGON), listed());
        // The user's marker first, then the stores in list order.
        assertEquals(Arrays.asList("You", BAHAN, YANGON), markers());
        assertEquals(1, map.getCircles().size());
        // The fetched stores are cached as version 3, which the version check test treats as
        // current.
        assertEquals(3, cachedVersion());
        assertTrue(AppInstance.getConfiguration().getString("STORE_LOCATIONS_IMAGE_URL", "").endsWith("/images/stores/"));

        // the user drags the map to Mandalay, then to nowhere near a store
        map.performCameraMove(new LatLng(21.9600, 96.0900));
        Host.settle(500);
        assertEquals(Arrays.asList(MANDALAY), listed());
        map.performCameraMove(new LatLng(20.0, 94.0));
        Host.settle(500);
        // Around 20.0, 94.0 no store is in range, so the not-found view shows.
        assertTrue(main.findViewById(R.id.stores_not_found).isShown());

        // back at the user's place, the second store in the list opens its details
        click(R.id.stores_my_location_btn);
        RecyclerView list = main.findViewById(R.id.stores_list);
        // Position 1 is Yangon, second after Bahan from the user's place.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Host.settle(1000);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentStoresDetails);
        String texts = Host.texts(main);
        for (String shown : new String[]{YANGON, "09:00-21:00", "Pyay Road, Yangon", "+9511234567", "Free parking"}) {
            // The whole text is the failure message, to show what was on screen.
            assertTrue(texts, texts.contains(shown));
        }
        main.onBackPressed();
        Host.settle(500);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentStoresMain);

        // the device turns while the details show: the screen is built again, on the cards tab
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Host.settle(1000);
        main.recreate();
        Host.settle(1000);
        // recreate builds a new activity; the old reference would point at the destroyed one.
        main = (MainView) Host.top();
        // After the rebuild the cards tab is shown, not the store details.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentCardMain);
    }

    @Test
    public void aStoreWithOnlyOneCoordinateIsLeftOffTheMap() throws Exception {
        Host.startServer(data -> {
            JsonArray shops = data.getAsJsonObject("Shops").getAsJsonArray("Shops");
            // A copy of the third store whose empty Lat leaves it with only a longitude.
            JsonObject half = shops.get(2).getAsJsonObject().deepCopy();
            half.addProperty("Name", "City Store Half");
            half.addProperty("Lat", "");
            shops.add(half);
        });
        try {
            openStoresTab(true);
            fix(16.8480, 96.1705);
            // The same list as with the default data: the copy is not listed.
            assertEquals(Arrays.asList(BAHAN, YANGON), listed());
        } finally {
            // Puts the default data back for the later tests on the shared server.
            Host.startServer();
        }
    }

    @Test
    public void withoutPermissionTheDefaultPlaceIsUsedAndSearchAndGoNowMoveTheMap() throws Exception {
        openStoresTab(false);
        // Without the grant the tab asks, fine location first.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 101 is passed as the tab's own request, with both permissions denied.
        stores.onRequestPermissionsResult(101, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Host.settle(1000);
        main.findViewById(R.id.stores_list_btn).performClick();
        Host.settle(0);
        // Denied, the tab uses the default place 16.8409, 96.1735, and its marker comes first.
        assertAt(16.8409, 96.1735, map.getMarkers().get(0).getPosition());
        // From the default place Yangon comes before Bahan, the reverse of the order from the
        // first test's fix.
        assertEquals(Arrays.asList(YANGON, BAHAN), listed());

        // search by address, then pick the suggestion
        main.findViewById(R.id.stores_search_btn).performClick();
        AutoCompleteTextView search = main.findViewById(R.id.stores_search_edt);
        search.setText("78th street");
        // Suggestions are filtered off the main thread, so this polls up to 20 times at 50 ms,
        // about a second, for exactly one.
        for (int i = 0; i < 20 && search.getAdapter().getCount() != 1; i++) {
            Thread.sleep(50);
            Host.settle(0);
        }
        assertEquals(1, search.getAdapter().getCount());
        Object picked = search.getAdapter().getItem(0);
        // Puts the suggestion's text in the field as picking it would, then calls the click
        // listener for position 0 with null views.
        search.setText(((Filterable) search.getAdapter()).getFilter().convertResultToString(picked));
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Host.settle(1000);
        assertAt(21.9588, 96.0891, map.getCameraPosition().target);
        assertEquals(Arrays.asList(MANDALAY), listed());

        // my location, then away from every store, and "go now" to the nearest
        click(R.id.stores_my_location_btn);
        // My location goes back to the default place, not the searched one.
        assertAt(16.8409, 96.1735, map.getCameraPosition().target);
        map.performCameraMove(new LatLng(21.5, 96.0));
        Host.settle(500);
        assertTrue(main.findViewById(R.id.stores_not_found).isShown());
        // Go now moves to the nearest store, Mandalay from 21.5, 96.0, and opens its info window.
        click(R.id.stores_go_now_btn);
        assertEquals(Arrays.asList(MANDALAY), listed());
        assertEquals(MANDALAY, map.getInfoWindowMarker().getTitle());
    }

    @Test
    public void withoutStoresMyLocationAndGoNowLeaveTheMap() throws Exception {
        openStoresTab(false);
        Host.stopServer(); // the stores cannot be fetched
        try {
            stores.onRequestPermissionsResult(101, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            Host.settle(1000);
            // With no stores, neither button moves the camera off the default place, and the list
            // stays empty.
            click(R.id.stores_my_location_btn);
            click(R.id.stores_go_now_btn);
            assertAt(16.8409, 96.1735, map.getCameraPosition().target);
            assertTrue(listed().isEmpty());
        } finally {
            // Restarts the stopped server with default data for the later tests.
            Host.startServer();
        }
    }

    /** Sets the cached stores back to an older version, as after the server published new ones. */
    private void cacheVersion(int version) throws Exception {
        // The cache is a JSON map of strings whose values are JSON objects; each one gets its
        // Version replaced and the map is stored back.
        Map<String, String> cache = new Gson().fromJson(AppInstance.getConfiguration().getString("STORE_LOCATIONS_CACHE", ""),
                new TypeToken<HashMap<String, String>>() {}.getType());
        for (Map.Entry<String, String> e : cache.entrySet()) {
            e.setValue(new JSONObject(e.getValue()).put("Version", version).toString());
        }
        AppInstance.getConfiguration().putString("STORE_LOCATIONS_CACHE", new Gson().toJson(cache));
    }

    private int cachedVersion() throws Exception {
        Map<String, String> cache = new Gson().fromJson(AppInstance.getConfiguration().getString("STORE_LOCATIONS_CACHE", ""),
                new TypeToken<HashMap<String, String>>() {}.getType());
        // Reads Version from the first entry only, as cacheVersion sets every entry alike.
        return new JSONObject(cache.values().iterator().next()).getInt("Version");
    }

    /** What the tab does on opening with a cache: ask the server whether it is current. */
    private Dialog checkVersion() {
        // The dialog from before is kept so an older one is not taken for a new prompt.
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(stores.hasStoresInCache());
        stores.checkUpdateStoresVersion();
        Host.settle(1000);
        Dialog latest = ShadowDialog.getLatestDialog();
        // Null means no new dialog is showing: the cache was kept or updated without asking.
        return latest != before && latest != null && latest.isShowing() ? latest : null;
    }

    private void answer(Dialog dialog, boolean tick, int button) {
        CheckBox box = dialog.findViewById(R.id.dialog_checkbox);
        // Clicks only when the state differs, so the box ends at tick either way.
        if (box.isChecked() != tick) box.performClick();
        // button1 is the positive and button2 the negative AlertDialog button.
        dialog.findViewById(button).performClick();
        Host.settle(1000);
    }

    @Test
    public void versionCheckKeepsAsksOrUpdatesTheCache() throws Exception {
        openStoresTab(true);
        fix(16.8480, 96.1705);

        // current: no dialog, the cache is used
        assertEquals(null, checkVersion());
        assertEquals(Arrays.asList(BAHAN, YANGON), listed());

        // older, asking allowed: "Later" keeps the old cache and shows the update button
        cacheVersion(2);
        Dialog ask = checkVersion();
        assertNotNull(ask);
        answer(ask, false, android.R.id.button2);
        assertEquals(2, cachedVersion());
        assertTrue(main.findViewById(R.id.stores_update_btn).isShown());
        // After Later, auto-update is stored as off.
        assertFalse(AppInstance.getConfiguration().getBoolean("STORE_LOCATIONS_ALLOWS_AUTO_UPDATE", true));

        // the update button asks again: "Update", never ask again
        main.findViewById(R.id.stores_update_btn).performClick();
        Host.settle(500);
        answer(ShadowDialog.getLatestDialog(), true, android.R.id.button1);
        // Update fetched version 3 from the server.
        assertEquals(3, cachedVersion());
        assertEquals(Arrays.asList(BAHAN, YANGON), listed());
        assertFalse(main.findViewById(R.id.stores_update_btn).isShown());

        // older again, never ask and auto-update: fetched without a dialog
        cacheVersion(2);
        assertEquals(null, checkVersion());
        assertEquals(3, cachedVersion());

        // the update button now offers auto-update: turned off, newer data only shows the button
        main.findViewById(R.id.stores_update_btn).performClick();
        Host.settle(500);
        answer(ShadowDialog.getLatestDialog(), false, android.R.id.button1);
        cacheVersion(2);
        assertEquals(null, checkVersion());
        // Version 2 remains: with auto-update off, the newer data was not fetched.
        assertEquals(2, cachedVersion());
        assertTrue(main.findViewById(R.id.stores_update_btn).isShown());
        assertEquals(Arrays.asList(BAHAN, YANGON), listed());
    }
}

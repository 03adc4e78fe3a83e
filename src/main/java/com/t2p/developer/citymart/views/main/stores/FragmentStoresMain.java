/*
 * Shows a map of stores around the user with a scrollable list and a search box, loading store
 * data from the server or from a per-language cache kept in the app configuration. Setup runs as a
 * chain: onCreateView connects a GoogleApiClient whose onConnected checks location settings, while
 * the slide-end callback obtains the map. onMapReady, or onActivityResult once location is
 * switched on, calls initialMaps, which gets one location fix (asking for permission first if
 * needed) and hands it to initialCurrentLocation, which wires the controls and chooses between a
 * version check against the cache and a forced download. Both loaders fill allStoreLocationsList
 * with every store and storeLocationsList with the filtered, sorted subset, and addMarkerToMap
 * keeps marker i in step with list row i. The refreshMaps, useCache and destinationCoordinate
 * flags tie camera moves to list refreshes.
 */
package com.t2p.developer.citymart.views.main.stores;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.common.collect.ComparisonChain;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.config.AppConfigs;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.CustomTooltip;
import com.t2p.developer.citymart.controller.utils.LinearLayoutManagerWithSmoothScroller;
import com.t2p.developer.citymart.controller.utils.SingleShotLocationProvider;
import com.t2p.developer.citymart.controller.utils.animation.Animations;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.controller.utils.dialog.InternalPermissionDialog;
import com.t2p.developer.citymart.model.StoreLocations;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Acts as its own map-ready callback, Play services connection listener and location-settings
 * result callback, so each of these results comes back into this fragment.
 */
public class FragmentStoresMain extends Fragment implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<LocationSettingsResult> {

    View stores_list_container, stores_not_found, stores_search_edt_container, stores_map_progress, store_not_available;
    ProgressBar stores_list_progress;
    RecyclerView stores_list;
    /**
     * storeLocationsList holds only the stores kept after the distance filter, in sorted order,
     * and is the list handed to the list adapter; allStoreLocationsList holds every store from the
     * last load and feeds search and the nearest-store button.
     */
    List<StoreLocations> storeLocationsList, allStoreLocationsList;
    StoreLocationsListAdapter storeLocationsListAdapter;
    StoreLocationsAutoCompleteAdapter storeLocationsAutoCompleteAdapter;
    FloatingActionButton stores_list_btn;
    ImageButton stores_my_location_btn, stores_update_btn;
    GoogleMap mMap;
    Button stores_go_now_btn;
    ImageView stores_search_btn;
    AutoCompleteTextView stores_search_edt;
    /**
     * Marker at index i belongs to storeLocationsList row i, because addMarkerToMap is always
     * called with that list right after it is filtered and sorted.
     */
    List<Marker> locationMarkers;
    Animation fade_in, fade_out, expand, abridge, rotate;
    TextView stores_search_clear;
    /**
     * Maps a language code to a JSON string holding "ReturnData" (the server payload) and
     * "Version"; it is also saved as JSON under STORE_LOCATIONS_CACHE.
     */
    HashMap<String, String> cacheHashMap;

    LatLng currentLocation;
    Marker currentMarker;

    /**
     * Version of the cached entry for the current language, set by hasStoresInCache and sent to
     * the server so it can tell whether newer data exists.
     */
    int currentVersion;

    private SupportMapFragment mSupportMapFragment;
    Gson gson = new Gson();


    /**
     * Within this class the request is only used to build the location-settings check in
     * onConnected.
     */
    protected LocationRequest locationRequest;
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Request code matched in onActivityResult after the settings-resolution dialog.
     */
    static final int REQUEST_CHECK_SETTINGS = 100;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    static final int LOCATION_PERMISSION_CODE = 101;

    /**
     * Set once store data is in cacheHashMap; camera-idle refreshes only refilter from the cache
     * while it is true.
     */
    Boolean useCache = false;
    /**
     * Cleared right before a camera move caused by selecting a store, so the next camera-idle
     * skips the refilter; that idle then sets it back to true.
     */
    Boolean refreshMaps = true;
    /**
     * Debounce for list taps: set false on a tap and restored 250 ms after the details screen is
     * opened.
     */
    Boolean itemsEnable = true;
    /**
     * When true the download sends version -1 instead of currentVersion; it is set when there is
     * no cache for the current language.
     */
    Boolean forceUpdate = false;

    /**
     * Location of a store the camera was sent to; the next cache refilter selects the row at
     * exactly this point and then clears it.
     */
    LatLng destinationCoordinate = null;


    public static Fragment getNewInstance() {
        return new FragmentStoresMain();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views must be bound before anything else here, since the later callbacks read them.
        View v = inflater.inflate(R.layout.fragment_stores_main, container, false);
        this.initView(v);


        //Google Map init
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

        // Connection is asynchronous; the location-settings check starts in onConnected.
        mGoogleApiClient.connect();

        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // High accuracy with a 30 s interval and a 5 s fastest interval; these values shape the
        // settings check that may ask the user to turn location on.
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);



        // The map is looked up among this fragment's children; the result can be null, which the
        // slide-end callback handles.
        mSupportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.stores_map);

        // Map loading waits until Animations reports the end of a slide, so the map is not
        // requested while the screen is still animating in.
        Animations.setOnAnimationEndListenner(new Animations.onAction() {
            @Override
            public void onSlideEnd(Animation animation) {
                // With no map fragment found, a new SupportMapFragment is put into R.id.stores_map
                // through getFragmentManager, the manager this fragment belongs to; with no
                // manager nothing is created.
                if (mSupportMapFragment == null) {
                    FragmentManager fm = getFragmentManager();
                    if (fm != null) {
                        FragmentTransaction ft = fm.beginTransaction();
                        mSupportMapFragment = SupportMapFragment.newInstance();
                        ft.replace(R.id.stores_map, mSupportMapFragment).commit();
                    }
                }
                if (mSupportMapFragment != null) {
                    // The map arrives later in onMapReady; if no map fragment could be obtained,
                    // the map is never set up.
                    mSupportMapFragment.getMapAsync(FragmentStoresMain.this);
                }
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        Timber.i("onResume");
        super.onResume();

    }

    /**
     * Loads the animations, binds every view and creates the lists and the list adapter; the only
     * handler set here is the list item click, the rest are wired in setActionEvent.
     */
    private void initView(View v) {
        //animations
        fade_out = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_200ms);
        fade_in = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_200ms);
        expand = AnimationUtils.loadAnimation(getActivity(), R.anim.expand_300ms);
        abridge = AnimationUtils.loadAnimation(getActivity(), R.anim.abridge_300ms);
        rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_700ms_infinite);

        //views
        stores_list = (RecyclerView) v.findViewById(R.id.stores_list);
        stores_search_btn = (ImageView) v.findViewById(R.id.stores_search_btn);
        stores_search_edt = (AutoCompleteTextView) v.findViewById(R.id.stores_search_edt);
        stores_list_btn = (FloatingActionButton) v.findViewById(R.id.stores_list_btn);
        stores_list_container = v.findViewById(R.id.stores_list_container);
        stores_list_progress = (ProgressBar) v.findViewById(R.id.stores_list_progress);
        stores_go_now_btn = (Button) v.findViewById(R.id.stores_go_now_btn);
        stores_my_location_btn = (ImageButton) v.findViewById(R.id.stores_my_location_btn);
        stores_not_found = v.findViewById(R.id.stores_not_found);
        stores_search_edt_container = v.findViewById(R.id.stores_search_edt_container);
        stores_search_clear = (TextView) v.findViewById(R.id.stores_search_clear);
        stores_map_progress = v.findViewById(R.id.stores_map_progress);
        store_not_available = v.findViewById(R.id.store_not_available);
        stores_update_btn = (ImageButton) v.findViewById(R.id.stores_update_btn);
        //others initial
        storeLocationsList = new ArrayList<>();
        allStoreLocationsList = new ArrayList<>();
        locationMarkers = new ArrayList<>();

        stores_list.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(getContext()));
        storeLocationsListAdapter = new StoreLocationsListAdapter(getContext(), storeLocationsList, new StoreLocationsListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, final int position) {
                // Ignores further taps until showStoreDetails re-enables them, so a fast double
                // tap cannot open two detail screens.
                if (itemsEnable) {
                    itemsEnable = false;

                    // The camera move below ends in a camera-idle event; without this the idle
                    // handler would refilter and rebuild the list and markers while a row is being
                    // selected.
                    refreshMaps = false;
                    moveCameraToLocation(storeLocationsList.get(position).getLocation());
                    // Works because marker indices match list rows; the default info window of
                    // that store's marker is shown.
                    locationMarkers.get(position).showInfoWindow();
                    storeLocationsListAdapter.setSelectedPosition(position);

                    // The scroll runs 150 ms later so it starts after the selection change and
                    // camera animation have begun.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stores_list.smoothScrollToPosition(position);
                        }
                    }, 150);

                    // Details open 450 ms after the tap, after the 200 ms camera animation and the
                    // scroll have had time to run.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showStoreDetails(storeLocationsList.get(position));
                        }
                    }, 450);
                }
            }
        });

        stores_list.setAdapter(storeLocationsListAdapter);

    }

    /**
     * Wires the buttons and search field; it is called from initialCurrentLocation, so these
     * controls do nothing until a location, or the default one, is in place.
     */
    private void setActionEvent() {
        stores_go_now_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToNearestPlaces();
            }
        });

        stores_my_location_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position saved by initialCurrentLocation; if none was saved, both
                // coordinates fall back to 0.0.
                double lat = AppInstance.getConfiguration().getDouble("STORE_LOCATIONS_CURRENT_LATITUDE", 0.0);
                double lng = AppInstance.getConfiguration().getDouble("STORE_LOCATIONS_CURRENT_LONGITUDE", 0.0);
                moveCameraToCurrentLocation(new LatLng(lat, lng));
            }
        });

        // Opening search shows the field container, focuses the field and raises the keyboard.
        stores_search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stores_search_edt_container.setVisibility(View.VISIBLE);
                stores_search_edt.requestFocus();
                showSoftKeyboard();
            }
        });

        stores_search_edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus the keyboard is hidden, and the container is hidden too only
                // when the field is empty, so a typed query stays visible.
                if (!hasFocus) {
                    if ((stores_search_edt.getText().length()) == 0) {
                        stores_search_edt_container.setVisibility(View.GONE);
                    }
                    hideSoftKeyboard(v);
                }
            }
        });

        // Finds the chosen store by rebuilding its display text as name, ". " and address; for a
        // store named A at address B the field must read exactly "A. B", otherwise nothing
        // happens.
        stores_search_edt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("FSM", "" + allStoreLocationsList.size());
                for (StoreLocations p : allStoreLocationsList) {
                    Log.i("FSM", "p.get: " + p.getName() + ". " + p.getAddress());
                    if (stores_search_edt.getText().toString().equals(p.getName() + ". " + p.getAddress())) {

                        // The list is shown so the selected row will be visible after the refresh.
                        if (!stores_list_container.isShown()) {
                            stores_list_container.setVisibility(View.VISIBLE);
                        }
                        moveCameraToLocation(p.getLocation());
                        // The camera move ends in a camera-idle event; if refreshMaps and useCache
                        // are true there, the cache refilter selects the row at this coordinate.
                        destinationCoordinate = p.getLocation();

                        hideSoftKeyboard(getView());
                        break;
                    }
                }
            }
        });

        stores_search_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button fades in once text appears and fades out when the field becomes
                // empty; the isShown check avoids replaying the fade-in on every keystroke.
                if (stores_search_edt.getText().length() > 0) {
                    if (!stores_search_clear.isShown()) {
                        stores_search_clear.clearAnimation();
                        stores_search_clear.startAnimation(fade_in);
                        stores_search_clear.setVisibility(View.VISIBLE);
                    }
                } else {
                    stores_search_clear.clearAnimation();
                    stores_search_clear.startAnimation(fade_out);
                    stores_search_clear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Toggles the store list between shown and gone.
        stores_list_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stores_list_container.isShown()) {
                    stores_list_container.setVisibility(View.GONE);
                } else {
                    stores_list_container.setVisibility(View.VISIBLE);
                }
            }
        });

        stores_search_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the text fires onTextChanged, which also sets the clear button to gone.
                stores_search_edt.setText("");
                stores_search_edt.requestFocus();
                stores_search_clear.clearAnimation();
                stores_search_clear.startAnimation(fade_out);
            }
        });

        stores_update_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With auto update already on, the button offers the dialog that can turn it off;
                // otherwise it offers the update-now dialog.
                if (AppInstance.getConfiguration().getBoolean("STORE_LOCATIONS_ALLOWS_AUTO_UPDATE", false)) {
                    showStoresAutoUpdateDialog();
                } else {
                    showStoresUpdateDialog();
                }
            }
        });

    }

    // init trigger when map is ready
    public void initialMaps() {
        // Store Map Progress Setting Show
        stores_map_progress.setVisibility(View.VISIBLE);

        //Get Current Location
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // One location fix is requested; the isAdded check drops a result that arrives after
            // the fragment has left its activity.
            SingleShotLocationProvider.requestSingleUpdate(getActivity(), new SingleShotLocationProvider.LocationCallback() {
                @Override
                public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates location) {
                    if (isAdded()) {
                        currentLocation = new LatLng(location.latitude, location.longitude);
                        initialCurrentLocation(currentLocation);
                    }
                }
            });

        } else {

            // When the stored SECURITY_SETTING is 1902 it is reset to 1901 and
            // AppInstance.needToSetSecurityBack is set before the system permission prompt
            // appears.
            if (AppInstance.getConfiguration().getInt("SECURITY_SETTING", 1901) == 1902) {
                AppInstance.needToSetSecurityBack = true;
                AppInstance.getConfiguration().putInt("SECURITY_SETTING", 1901);
            }

            // The answer arrives in onRequestPermissionsResult, which continues setup with the
            // granted location or the default one.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_CODE);
        }

        // Dragging the map drops focus from the search field, which in turn hides the keyboard
        // through the focus listener.
        mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                if (stores_search_edt.isFocused()) {
                    stores_search_edt.clearFocus();
                }
            }
        });

        // Runs after every camera movement, including those started by the code itself.
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                double lat = mMap.getCameraPosition().target.latitude;
                double lng = mMap.getCameraPosition().target.longitude;

                // The camera target is saved to the configuration on every idle before any
                // refilter runs.
                AppInstance.getConfiguration().putDouble("STORE_LOCATIONS_CURRENT_MAP_LATITUDE", lat);
                AppInstance.getConfiguration().putDouble("STORE_LOCATIONS_CURRENT_MAP_LONGITUDE", lng);

                Log.i("FSM", "" + allStoreLocationsList.size());

                // A refilter from the cache runs only when store data has been cached (useCache)
                // and the move was not a store selection.
                if (refreshMaps) {
                    if (useCache) {
                        getNearbyPlacesByCache();
                    }
                } else {
                    // Consumes the one-time suppression set by a list or marker selection, so
                    // later user moves refilter again.
                    refreshMaps = true;
                }
            }
        });

        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                if (stores_search_edt.isFocused()) {
                    stores_search_edt.clearFocus();
                }
            }
        });

        // Marker tags are list positions, or -1 for the user's own marker set in
        // initialCurrentLocation.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                final int position = (int) marker.getTag();

                // Tapping the user's marker scrolls the list to the top and clears the selection.
                if (position == -1) {
                    stores_list.smoothScrollToPosition(0);
                    storeLocationsListAdapter.setSelectedPosition(-1);
                } else if (marker.equals(locationMarkers.get(position))) {
                    stores_list_container.setVisibility(View.VISIBLE);

                    // The default marker behaviour moves the camera, so the following idle must
                    // not rebuild the list.
                    refreshMaps = false;
                    storeLocationsListAdapter.setSelectedPosition(position);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stores_list.smoothScrollToPosition(position);
                        }
                    }, 150);
                }
                // Returning false keeps the default marker behaviour of showing the info window
                // and centring the camera.
                return false;
            }
        });
    }

    /**
     * A null location falls back to the configured default; the user marker, a 200 m circle and
     * the camera are set only when the map exists, and the location is saved for the my-location
     * button.
     */
    private void initialCurrentLocation(LatLng location) {

        if (mMap != null) {
            if (location == null) {
                location = AppConfigs.LocationConfigs.Companion.getDefaultLocation();
            }

            // The blue dot drawable is scaled to 60 x 60 pixels; anchor 0.5, 0.5 centres it on the
            // position.
            Bitmap icon = ((BitmapDrawable) getResources().getDrawable(R.drawable.new_blue_dot)).getBitmap();
            icon = Bitmap.createScaledBitmap(icon, 60, 60, false);

            currentMarker = mMap.addMarker(new MarkerOptions().position(location)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromBitmap(icon))
                    .title("You"));
            // CircleOptions radius is in metres, so this draws a 200 m ring around the user.
            mMap.addCircle(new CircleOptions()
                    .center(location)
                    .radius(200)
                    .strokeColor(getResources().getColor(R.color.maps_circle_fill))
                    .fillColor(getResources().getColor(R.color.maps_circle_fill)));

            // Tag -1 marks the user's marker for the marker click handler, apart from the store
            // markers tagged 0 and up.
            currentMarker.setTag(-1);
            currentMarker.showInfoWindow();
            // Zoom 15 matches the zoom used by moveCameraToLocation.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15.0f));
        }

        AppInstance.getConfiguration().putDouble("STORE_LOCATIONS_CURRENT_LATITUDE", location.latitude);
        AppInstance.getConfiguration().putDouble("STORE_LOCATIONS_CURRENT_LONGITUDE", location.longitude);

        this.setActionEvent();

        // A cache for the current language leads to a version check; with none, a full download is
        // forced.
        if (hasStoresInCache()) {
            forceUpdate = false;
            checkUpdateStoresVersion();
        } else {
            // forceUpdate makes getNearbyPlaces send version -1; useCache stays false until the
            // download succeeds.
            forceUpdate = true;
            useCache = false;
            getNearbyPlaces();
        }

        // The map spinner is hidden without waiting for the store request to finish.
        stores_map_progress.setVisibility(View.GONE);
    }

    /**
     * Reloads cacheHashMap from the configuration and sets currentVersion from the entry for the
     * current language; returns true when such an entry exists.
     */
    public boolean hasStoresInCache() {
        String jsonCacheHashMap = AppInstance.getConfiguration().getString("STORE_LOCATIONS_CACHE", "");
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        // The null check below covers the case where no usable map is read back.
        cacheHashMap = gson.fromJson(jsonCacheHashMap, type);
        if (cacheHashMap != null && cacheHashMap.get(
                AppInstance.getConfiguration().getString(
                        "LANGUAGE",
                        AppConfigs.LanguageConfigs.Companion.getDefault().getCode()
                )) != null) {
            try {
                // Only "Version" is read here; the store data stays in cacheHashMap for the cache
                // loader.
                currentVersion = new JSONObject(cacheHashMap.get(AppInstance.getConfiguration().getString(
                        "LANGUAGE",
                        AppConfigs.LanguageConfigs.Companion.getDefault().getCode()
                ))).getInt("Version");
                Log.i("FSM", "hasStoresInCache: " + cacheHashMap.toString());
                Log.i("FSM", "currentVersion: " + currentVersion);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Returns true even if "Version" cannot be parsed, in which case currentVersion keeps
            // its previous value.
            return true;
        } else {
            Log.i("FSM", "No cache data in this language");
            Log.i("FSM", "hasStoresInCache: null");
        }
        return false;
    }

    /**
     * Asks the server whether data newer than currentVersion exists; a non-empty reply means it
     * does, and the stored flags decide between asking, updating silently or staying on the cache.
     */
    public void checkUpdateStoresVersion() {
        // Check auto update dialog
        APIConnection.GetShopLocation(currentVersion, 1000, 1, "check_version", new APIConnection.CallbackAPI() {
            @Override
            public void callbackAPI(String tag, int resultCode, String resultMessage, JSONObject resultJSON) {
                // A non-positive resultCode leaves the screen untouched.
                if (resultCode > 0) {
                    if (resultJSON.length() > 0) {
                        // With update checks allowed, the user is asked; the dialog's buttons then
                        // download or fall back to the cache.
                        if (AppInstance.getConfiguration().getBoolean("STORE_LOCATIONS_ALLOWS_CHECK_UPDATE", true)) {
                            showStoresUpdateDialog();
                        } else {
                            if (AppInstance.getConfiguration().getBoolean("STORE_LOCATIONS_ALLOWS_AUTO_UPDATE", false)) {
                                // Auto update downloads right away and marks the update button.
                                getNearbyPlaces();
                                showStoresUpdateNotification(null);
                            } else {
                                // With neither flag on, the cached stores are shown and the update
                                // button is marked so the user can update later.
                                showStoresUpdateNotification(null);
                                useCache = true;
                                getNearbyPlacesByCache();
                            }
                        }
                    } else {
                        // No newer data: the cached stores are shown.
                        useCache = true;
                        getNearbyPlacesByCache();
                    }
                }
            }
        });
    }

    /**
     * Downloads the store list, refreshes the per-language cache, then rebuilds the full list, the
     * search suggestions, the filtered sorted list and the markers.
     */
    private void getNearbyPlaces() {
        // The old row count is taken before clearing so the adapter can be told how many rows were
        // removed.
        int previousCount = storeLocationsList.size();

        //Start anim loading
        if (stores_update_btn.isShown()) {
            stores_update_btn.clearAnimation();
            stores_update_btn.startAnimation(rotate);
        }

        stores_list_progress.setVisibility(View.VISIBLE);
        storeLocationsList.clear();

        stores_list.getAdapter().notifyItemRangeRemoved(0, previousCount);

        // -1 as version is sent for a forced download; otherwise the server compares against
        // currentVersion.
        APIConnection.GetShopLocation(
                forceUpdate ? -1 : currentVersion,
                1000, 1, "list", new APIConnection.CallbackAPI() {
            @Override
            public void callbackAPI(String tag, int resultCode, String resultMessage, JSONObject resultJSON) {
                if (resultCode > 0) {
                    // After any successful reply the cache is usable, so camera-idle refreshes
                    // start refiltering.
                    useCache = true;
                    if (cacheHashMap == null) {
                        cacheHashMap = new HashMap<String, String>();
                    }

                    JSONObject cacheEntry;
                    try {
                        if (resultJSON.length() > 0) {
                            // A non-empty reply is stored as the new cache entry for the current
                            // language, e.g. a reply with Version 5 becomes {"ReturnData": reply,
                            // "Version": 5}, and the whole map is saved again.
                            int version = resultJSON.getInt("Version");
                            cacheEntry = new JSONObject();
                            cacheEntry.put("ReturnData", resultJSON);
                            cacheEntry.put("Version", version);

                            cacheHashMap.put(
                                    AppInstance.getConfiguration().getString(
                                            "LANGUAGE",
                                            AppConfigs.LanguageConfigs.Companion.getDefault().getCode()
                                    ), cacheEntry.toString());

                            AppInstance.getConfiguration().putString("STORE_LOCATIONS_CACHE", gson.toJson(cacheHashMap));
                        } else {
                            // no newer data from the server, fall back to the cached copy
                            String jsonCacheHashMap = AppInstance.getConfiguration().getString("STORE_LOCATIONS_CACHE", "");
                            Type type = new TypeToken<HashMap<String, String>>() {
                            }.getType();
                            cacheHashMap = gson.fromJson(jsonCacheHashMap, type);

                            // The cached payload replaces resultJSON, so the parsing below runs
                            // the same way for fresh and cached data.
                            resultJSON = new JSONObject(
                                    new JSONObject(
                                            cacheHashMap.get(
                                                    AppInstance.getConfiguration().getString(
                                                            "LANGUAGE",
                                                            AppConfigs.LanguageConfigs.Companion.getDefault().getCode()
                                                    ))
                                    ).getString("ReturnData"));

                        }

                        // Data is now current, so the update marker is withdrawn.
                        hideStoresUpdateNotification();

                        // The image base URL from the payload is stored in the configuration under
                        // STORE_LOCATIONS_IMAGE_URL.
                        AppInstance.getConfiguration().putString(
                                "STORE_LOCATIONS_IMAGE_URL",
                                resultJSON.getString("UrlImage")
                        );
                        Log.i("FSM", "STORE_LOCATIONS_IMAGE_URL: " +
                                AppInstance.getConfiguration().getString("STORE_LOCATIONS_IMAGE_URL", ""));

                        JSONArray jsonArray = resultJSON.getJSONArray("Shops");
                        // The full list is rebuilt from scratch; every store is added to both
                        // lists before filtering.
                        allStoreLocationsList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            StoreLocations sto = new StoreLocations(jsonArray.getJSONObject(i));
                            allStoreLocationsList.add(sto);
                            storeLocationsList.add(sto);
                        }

                        // The suggestions get their own copy, so the list changes below do not
                        // alter the suggestions.
                        ArrayList<StoreLocations> arr = new ArrayList<>(allStoreLocationsList);

                        storeLocationsAutoCompleteAdapter = new StoreLocationsAutoCompleteAdapter(getActivity(),
                                R.layout.listview_store_locations, arr);
                        stores_search_edt.setAdapter(storeLocationsAutoCompleteAdapter);

                        // Stores whose getMapDistance is above 2000 are removed from the visible
                        // list only; allStoreLocationsList keeps them.
                        Iterator<StoreLocations> iter = storeLocationsList.iterator();
                        while (iter.hasNext()) {
                            StoreLocations sto = iter.next();
                            if (sto.getMapDistance() > 2000) {
                                iter.remove();
                            }
                        }

                        // Sorted by getDistance, ascending.
                        Collections.sort(storeLocationsList, new Comparator<StoreLocations>() {
                            @Override
                            public int compare(StoreLocations o1, StoreLocations o2) {
                                return ComparisonChain.start()
                                        .compare(o1.getDistance(), o2.getDistance()).result();
                            }
                        });
                        // Markers are rebuilt from the sorted list so marker index matches row
                        // index.
                        addMarkerToMap(storeLocationsList);

                        if (storeLocationsList.size() == 0) {
                            stores_not_found.setVisibility(View.VISIBLE);
                        } else {
                            stores_not_found.setVisibility(View.GONE);
                            stores_list.getAdapter().notifyDataSetChanged();
                            stores_list.getAdapter().notifyItemRangeInserted(0, storeLocationsList.size());
                        }

                        stores_list_progress.setVisibility(View.GONE);

                    } catch (JSONException e) {
                        store_not_available.clearAnimation();
                        store_not_available.startAnimation(fade_in);
                        store_not_available.setVisibility(View.VISIBLE);
                        stores_list_progress.setVisibility(View.GONE);

                        e.printStackTrace();
                    }
                }

            }
        }
        );
    }

    /**
     * Refilters from cacheHashMap without a network call; it parses the stored payload only when
     * allStoreLocationsList is empty and otherwise reuses the stores already loaded.
     */
    private void getNearbyPlacesByCache() {
        int previousCount = storeLocationsList.size();

        stores_list_progress.setVisibility(View.VISIBLE);
        storeLocationsList.clear();
        stores_list.getAdapter().notifyItemRangeRemoved(0, previousCount);
        try {
            Log.i("TEST map", "getNearbyPlacesByCache Start Try");
            // cacheHashMap must hold an entry for the current language; callers reach here only
            // after hasStoresInCache or a successful download.
            JSONObject resultJson = new JSONObject(
                    new JSONObject(
                            cacheHashMap.get(
                                    AppInstance.getConfiguration().getString(
                                            "LANGUAGE",
                                            AppConfigs.LanguageConfigs.Companion.getDefault().getCode()
                                    ))
                    ).getString("ReturnData"));

            JSONArray jsonArray = resultJson.getJSONArray("Shops");
            Log.i("TEST map", "getNearbyPlacesByCache Try 1");

            // First load from the cache fills both lists and builds the suggestions; the adapter
            // is only built while the fragment still has an activity.
            if (allStoreLocationsList.size() == 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    StoreLocations sto = new StoreLocations(jsonArray.getJSONObject(i));
                    allStoreLocationsList.add(sto);
                    storeLocationsList.add(sto);
                }
                ArrayList<StoreLocations> arr = new ArrayList<>(allStoreLocationsList);
                FragmentActivity ac = getActivity();
                if (ac != null) {
                    storeLocationsAutoCompleteAdapter = new StoreLocationsAutoCompleteAdapter(ac,
                            R.layout.listview_store_locations, arr);
                }
                stores_search_edt.setAdapter(storeLocationsAutoCompleteAdapter);
            } else {
                // Later refreshes start again from the full list, so stores dropped by an earlier
                // filter can return.
                storeLocationsList.addAll(allStoreLocationsList);
            }
            Log.i("TEST map", "getNearbyPlacesByCache Try 2");
            // Same filter as getNearbyPlaces: getMapDistance above 2000 drops a store from the
            // visible list.
            Iterator<StoreLocations> iter = storeLocationsList.iterator();
            while (iter.hasNext()) {
                StoreLocations sto = iter.next();
                if (sto.getMapDistance() > 2000) {
                    iter.remove();
                }
            }

            Log.i("TEST map", "getNearbyPlacesByCache Try 3");

            // Sorted by getDistance, ascending, as in getNearbyPlaces.
            Collections.sort(storeLocationsList, new Comparator<StoreLocations>() {
                @Override
                public int compare(StoreLocations o1, StoreLocations o2) {
                    return o1.getDistance().compareTo(o2.getDistance());
                }
            });

            Log.i("TEST map", "getNearbyPlacesByCache Try 4");
            // Markers are rebuilt after sorting so tags match rows.
            addMarkerToMap(storeLocationsList);

            stores_list.getAdapter().notifyDataSetChanged();
            stores_list.getAdapter().notifyItemRangeInserted(0, storeLocationsList.size());

            Log.i("TEST map", "getNearbyPlacesByCache Try 5");
            // After a move to a chosen store, its row is found and selected; rows are compared by
            // exact position, so only a distance of 0 matches.
            if (destinationCoordinate != null) {
                for (int i = 0; i < storeLocationsList.size(); i++) {
                    // getDistance returns 0 for identical coordinates, e.g. a store whose location
                    // equals destinationCoordinate.
                    if (getDistance(destinationCoordinate, storeLocationsList.get(i).getLocation()) == 0) {
                        stores_list.smoothScrollToPosition(i);
                        storeLocationsListAdapter.setSelectedPosition(i);
                        locationMarkers.get(i).showInfoWindow();

                        break;
                    }
                }
                // Cleared so only the first refresh after the move selects the store.
                destinationCoordinate = null;
            } else {
                // Without a pending destination the list returns to the top with nothing selected.
                stores_list.smoothScrollToPosition(0);
                storeLocationsListAdapter.setSelectedPosition(-1);
            }

            stores_list_progress.setVisibility(View.GONE);
            if (storeLocationsList.size() == 0) {
                stores_not_found.setVisibility(View.VISIBLE);
            } else {
                stores_not_found.setVisibility(View.GONE);
            }

            Log.i("TEST map", "getNearbyPlacesByCache Not JSONException");
        } catch (JSONException e) {
            store_not_available.clearAnimation();
            store_not_available.startAnimation(fade_in);
            store_not_available.setVisibility(View.VISIBLE);
            stores_list_progress.setVisibility(View.GONE);
            e.printStackTrace();
            Log.i("TEST map", "getNearbyPlacesByCache JSONException");
        }
        Log.i("TEST map", "getNearbyPlacesByCache");
    }

    /**
     * Removes the previous store markers and adds one violet marker per store, tagged with its
     * index in the given list; the user's marker is not in locationMarkers and is untouched.
     */
    public void addMarkerToMap(List<StoreLocations> list) {
        for (Marker locationMarker : locationMarkers) {
            locationMarker.remove();
        }
        locationMarkers.clear();
        for (int i = 0; i < list.size(); i++) {
            StoreLocations sto = list.get(i);
            Marker m = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(sto.getLatitude(),
                            sto.getLongitude()))
                    .title(sto.getName())
                    .snippet(sto.getAddress())
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET)));

            locationMarkers.add(m);
            // The tag is the list index read back by the marker click handler.
            m.setTag(i);
        }
    }

    /**
     * Animates over 200 ms to zoom 15; mMap must already be set.
     */
    private void moveCameraToLocation(LatLng latLng) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15.0f);
        mMap.animateCamera(cameraUpdate, 200, null);
    }

    /**
     * This returns to the user's position, clears the list selection and re-filters the cached
     * stores around it. The refilter runs even while the map is not ready yet, but only once
     * stores are cached.
     */
    private void moveCameraToCurrentLocation(LatLng latLng) {
        // Without a map only the cache refilter below runs.
        if (mMap != null) {
            currentMarker.showInfoWindow();
            moveCameraToLocation(latLng);
            stores_list.smoothScrollToPosition(0);
            storeLocationsListAdapter.setSelectedPosition(-1);
        }
        // hasStoresInCache also reloads cacheHashMap, so the refilter below reads the stored copy.
        if (hasStoresInCache()) {
            getNearbyPlacesByCache();
        }
    }

    /**
     * This moves to the store with the smallest getMapDistance among all stores, not only the
     * visible ones. With no stores loaded yet it does nothing. The refresh on the next camera idle
     * selects it through destinationCoordinate.
     */
    private void moveToNearestPlaces() {
        if (allStoreLocationsList.isEmpty()) {
            return;
        }
        // Start time for the duration logged at the end.
        long start = System.nanoTime();

        stores_not_found.startAnimation(fade_out);
        stores_not_found.setVisibility(View.GONE);
        stores_not_found.clearAnimation();

        stores_list_progress.startAnimation(fade_in);
        stores_list_progress.setVisibility(View.VISIBLE);

        // Forces the camera-idle after this move to refilter, even if a selection had left it
        // cleared.
        refreshMaps = true;

        // A copy is sorted so allStoreLocationsList keeps its order.
        List<StoreLocations> nearest = new ArrayList<>(allStoreLocationsList);

        Collections.sort(nearest, new Comparator<StoreLocations>() {
            @Override
            public int compare(StoreLocations o1, StoreLocations o2) {
                return o1.getMapDistance().compareTo(o2.getMapDistance());
            }
        });

        // The first item after sorting has the smallest getMapDistance; its location is kept for
        // the refilter to select.
        destinationCoordinate = nearest.get(0).getLocation();
        moveCameraToLocation(destinationCoordinate);

        stores_list_progress.setVisibility(View.GONE);

        Log.i("FSM", "moveToNearestPlaces: " + (System.nanoTime() - start) / 1E9 + "s");
    }

    /**
     * Opens the details screen on top of the activity container with a back-stack entry, so back
     * returns here, and re-enables list taps 250 ms later.
     */
    public void showStoreDetails(StoreLocations dataStoreLocations) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_right_in_200ms,
                R.anim.slide_left_out_200ms,
                R.anim.slide_left_in_200ms,
                R.anim.slide_right_out_200ms);
        // add keeps this fragment and its map alive under the details screen.
        transaction.add(R.id.fragment_container, new FragmentStoresDetails(dataStoreLocations));
        transaction.addToBackStack(null);
        transaction.commit();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                itemsEnable = true;
            }
        }, 250);
    }

    /**
     * Tints the update button by the auto-update setting and, if it is hidden, reveals it after
     * 500 ms with the expand animation and an optional tooltip under it.
     */
    public void showStoresUpdateNotification(final String tooltipMsg) {
        if (AppInstance.getConfiguration().getBoolean("STORE_LOCATIONS_ALLOWS_AUTO_UPDATE", false)) {
            stores_update_btn.setColorFilter(
                    ContextCompat.getColor(getContext(), R.color.black_40_per),
                    PorterDuff.Mode.SRC_IN
            );
        } else {
            stores_update_btn.setColorFilter(
                    ContextCompat.getColor(getContext(), R.color.maps_my_location),
                    PorterDuff.Mode.SRC_IN
            );
        }

        // Only a hidden button is animated in, so repeated calls do not replay the animation.
        if (!stores_update_btn.isShown()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stores_update_btn.clearAnimation();
                    stores_update_btn.startAnimation(expand);
                    stores_update_btn.setVisibility(View.VISIBLE);

                    if (tooltipMsg != null) {
                        CustomTooltip tool = new CustomTooltip(getContext());
                        tool.show(stores_update_btn, tooltipMsg, Gravity.BOTTOM);
                    }
                }
            }, 500);
        }
    }

    /**
     * Asks whether to download new store data now; both answers save the check-update choice from
     * the checkbox and set the auto-update flag.
     */
    public void showStoresUpdateDialog() {
        final InternalPermissionDialog permission_dialog = new InternalPermissionDialog();
        permission_dialog.setTitle(getString(R.string.stores_update_dialog_title));
        permission_dialog.setMessage(getString(R.string.stores_update_dialog_msg));
        // Update downloads now and turns auto update on; a ticked checkbox stops future prompts.
        permission_dialog.setPositiveButton(R.string.update_button_text, new InternalPermissionDialog.OnClickListener() {
            @Override
            public void onClick() {
                // update btn logic
                getNearbyPlaces();
                AppInstance.getConfiguration().putBoolean("STORE_LOCATIONS_ALLOWS_CHECK_UPDATE",
                        !permission_dialog.getCheckBoxStatus());
                AppInstance.getConfiguration().putBoolean("STORE_LOCATIONS_ALLOWS_AUTO_UPDATE", true);
            }
        });

        // Later shows the cached stores and marks the update button with a tooltip, and turns auto
        // update off.
        permission_dialog.setNegativeButton(R.string.later_button_text, new InternalPermissionDialog.OnClickListener() {
            @Override
            public void onClick() {
                // later btn logic
                showStoresUpdateNotification(FragmentStoresMain.this.getContext().getString(R.string.stores_update_dialog_title));
                useCache = true;
                getNearbyPlacesByCache();

                AppInstance.getConfiguration().putBoolean("STORE_LOCATIONS_ALLOWS_CHECK_UPDATE",
                        !permission_dialog.getCheckBoxStatus());
                AppInstance.getConfiguration().putBoolean("STORE_LOCATIONS_ALLOWS_AUTO_UPDATE", false);
            }
        });
        // The checkbox starts ticked when update checks are already off.
        permission_dialog.setCheckBox(R.string.dialog_check_never_ask_again,
                !(AppInstance.getConfiguration().getBoolean("STORE_LOCATIONS_ALLOWS_CHECK_UPDATE", true)),
                null);
        permission_dialog.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Lets the user switch auto update on or off through the checkbox.
     */
    public void showStoresAutoUpdateDialog() {
        final InternalPermissionDialog permission_dialog = new InternalPermissionDialog();
        permission_dialog.setTitle(getString(R.string.stores_autoupdate_dialog_title));
        permission_dialog.setMessage(getString(R.string.stores_autoupdate_dialog_msg));
        permission_dialog.setPositiveButton(R.string.done_button_text, new InternalPermissionDialog.OnClickListener() {
            @Override
            public void onClick() {
                // done btn logic
                AppInstance.getConfiguration().putBoolean("STORE_LOCATIONS_ALLOWS_AUTO_UPDATE", permission_dialog.getCheckBoxStatus());

                // With auto update off the update marker is withdrawn.
                if (!AppInstance.getConfiguration().getBoolean("STORE_LOCATIONS_ALLOWS_AUTO_UPDATE", true)){
                    hideStoresUpdateNotification();
                }
            }
        });

        // The checkbox's starting state comes from the check-update flag, not from the auto-update
        // flag it sets.
        permission_dialog.setCheckBox(getString(R.string.dialog_check_stores_autoupdate),
                !(AppInstance.getConfiguration().getBoolean("STORE_LOCATIONS_ALLOWS_CHECK_UPDATE", true)),
                null);
        permission_dialog.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Hides a visible update button after 500 ms with the abridge animation; clearAnimation also
     * stops a running spin.
     */
    public void hideStoresUpdateNotification() {
        if (stores_update_btn.isShown()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stores_update_btn.clearAnimation();
                    stores_update_btn.startAnimation(abridge);
                    stores_update_btn.setVisibility(View.GONE);
                }
            }, 500);
        }
    }

    /**
     * Builds two Location objects and returns their distance in metres from Location.distanceTo,
     * widened from float.
     */
    public Double getDistance(LatLng p1, LatLng p2) {
        Location locA = new Location("");
        locA.setLatitude(p1.latitude);
        locA.setLongitude(p1.longitude);

        Location locB = new Location("");
        locB.setLatitude(p2.latitude);
        locB.setLongitude(p2.longitude);

        return (double) locA.distanceTo(locB);
    }

    private void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which the focus
        // listener does.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token of the given view identifies which window's keyboard to close.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only the first result, fine location, is checked. A denial still sets up the map at
            // the default location.
            case LOCATION_PERMISSION_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SingleShotLocationProvider.requestSingleUpdate(getActivity(), new SingleShotLocationProvider.LocationCallback() {
                        @Override
                        public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates location) {
                            currentLocation = new LatLng(location.latitude, location.longitude);
                            if (isAdded()) {
                                initialCurrentLocation(currentLocation);
                            }
                        }
                    });
                } else {
                    initialCurrentLocation(null);
                }
                return;
            }
        }
    }

    //Maps Override Functions
    @Override
    public void onMapReady(GoogleMap map) {
        // Setup continues only when GPS is on; otherwise it waits for onActivityResult after the
        // settings dialog.
        if (map != null) {
            mMap = map;

            mMap.getUiSettings().setAllGesturesEnabled(true);
            mMap.getUiSettings().setMapToolbarEnabled(false);

            LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Only the GPS provider is checked, not the network provider.
            boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (gps_enabled) {
                initialMaps();
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // setAlwaysShow asks for the settings dialog to be shown whenever location settings need
        // to change.
        LocationSettingsRequest.Builder builder =
                new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        // The outcome is delivered to onResult in this fragment.
        result.setResultCallback(this);

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        // SUCCESS needs no action and any other status code is ignored; only RESOLUTION_REQUIRED
        // opens the system dialog.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    // Show the dialog by calling startResolutionForResult(), and check the result
                    // in onActivityResult().
                    status.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException e) {
                    //Nothing
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CHECK_SETTINGS) {
            // The user turned location on, so map setup that onMapReady skipped runs now.
            if (resultCode == Activity.RESULT_OK) {
                initialMaps();
                Toast.makeText(getActivity(), R.string.msg_gps_enabled, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), R.string.msg_gps_not_enabled, Toast.LENGTH_LONG).show();
            }
        }

    }
}

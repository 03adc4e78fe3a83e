/*
 * Hosts the history screens as fragments swapped through an AppFragmentManager. It registers
 * itself with AppInstance, where FramentHistoryOfMonth reads its string templates. The intent's
 * goto extra picks the first fragment, and the fragments move between screens by calling setView
 * on this activity. Back pops the fragment stack, and once the stack is empty the activity opens
 * MainView and finishes.
 */
package com.t2p.developer.citymart.views.main.history;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.navigation.AppFragmentManager;
import com.t2p.developer.citymart.views.main.MainView;

public class HistoryMain extends AppCompatActivity {

    FrameLayout fragment_container;
    AppFragmentManager appFragmentManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_main);

        // Set before any fragment is created, because FramentHistoryOfMonth reads strings through
        // AppInstance.getActivity().
        AppInstance.setActivity(HistoryMain.this);

        initView();

        // Must exist before the setView calls below, since every setView, removeView and clear
        // method goes through it.
        appFragmentManager = new AppFragmentManager();

        // A goto of "historydetails" opens the details screen; any other or missing value (or no
        // extras at all) opens the month list.
        String gotoExtra = getIntent().getStringExtra("goto");
        if (gotoExtra != null) {
            if (getIntent().getExtras().getString("goto").equals("historydetails")) {
                setView(new FragmentHistoryDetails());
            } else {
                setView(new FragmentAllHistory());
            }

        } else {
            setView(new FragmentAllHistory());
        }
    }

    private void initView() {
        fragment_container = findViewById(R.id.fragment_container);
    }

    public void setView(Fragment fragment) {
        appFragmentManager.setFragment(fragment);
    }

    public void removeView(int count) {
        appFragmentManager.removeView(count);
    }

    public void setView(Fragment fragment, int removeCount) {
        // Removes removeCount fragments before adding the new one, so the new screen takes their
        // place.
        appFragmentManager.removeView(removeCount);
        appFragmentManager.setFragment(fragment);
    }

    public void clearFragmentAndSetView(Fragment fragment) {
        appFragmentManager.clearView();
        appFragmentManager.setFragment(fragment);
    }

    @Override
    public void onBackPressed() {

        // The fragment manager pops first; the activity leaves for MainView only when that pop
        // leaves nothing.
        appFragmentManager.OnBackPressed();

        if (appFragmentManager.isEmpty()) {
            // MainView is started explicitly and this activity is finished, so leaving history
            // returns to MainView.
            Intent intent = new Intent(getApplicationContext(), MainView.class);
            startActivity(intent);
            finish();
        }
    }
}

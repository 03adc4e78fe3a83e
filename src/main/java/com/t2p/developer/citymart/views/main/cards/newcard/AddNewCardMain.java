/*
 * Hosts the add-card flow. On creation it registers itself with AppInstance, builds an
 * AppFragmentManager and shows FragmentAddNewCard as the first screen. Later screens are pushed
 * through setFragment. The back key goes through the manager, and once the manager reports empty
 * it opens MainView and finishes.
 */
package com.t2p.developer.citymart.views.main.cards.newcard;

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

public class AddNewCardMain extends AppCompatActivity {

    FrameLayout fragment_container;
    AppFragmentManager appFragmentManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_color_primary_bg);

        AppInstance.setActivity(this);

        initView();

        // Built before the first setFragment call, because setFragment uses this field and would
        // hit a null manager otherwise.
        appFragmentManager = new AppFragmentManager();

        setFragment(new FragmentAddNewCard());

    }

    private void initView(){
        fragment_container = (FrameLayout)findViewById(R.id.fragment_container);
    }

    public void setFragment(Fragment fragment){
        appFragmentManager.setFragment(fragment);
    }

    @Override
    public void onBackPressed() {

        appFragmentManager.OnBackPressed();

        // The empty check runs after the pop, so backing out of the first screen returns to
        // MainView.
        if(appFragmentManager.isEmpty()){
            startActivity(new Intent(getApplicationContext(), MainView.class));
            finish();
        }
    }

}

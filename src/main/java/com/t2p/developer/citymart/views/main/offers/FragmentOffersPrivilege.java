/*
 * Shows the static privileges layout that the offers screen pushes onto the back stack. Its back
 * button and the main screen's back-press hook both pop that entry, which returns to the offers
 * screen.
 */
package com.t2p.developer.citymart.views.main.offers;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.views.main.MainView;

public class FragmentOffersPrivilege extends Fragment implements MainView.OnBackPressedListener {

    Button back_btn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_offers_privilege, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, since setEvent attaches to the button it finds.
        initView(view);
        setEvent();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    private void initView(View v) {

        back_btn = (Button) v.findViewById(R.id.back_btn);
    }

    private void setEvent() {
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }


    /**
     * Pops the top back-stack entry, the transaction that showed this screen, so the offers
     * fragment comes back and rebuilds its view.
     */
    @Override
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }
}

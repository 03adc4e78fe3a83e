/*
 * Gives a pager adapter on the child fragment manager two pages and links the tab strip to the
 * pager, which takes its tab labels from getPageTitle.
 */
package com.t2p.developer.citymart.views.main.social;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.t2p.developer.citymart.R;

/**
 * Social tab: page 0 sends a gift to a contact, page 1 lists the gifts sent and received.
 */
public class FragmentSocialMain extends Fragment {

    TabLayout social_tabs;
    public ViewPager fragment_viewpg;

    public static Fragment getNewInstance() {
        return new FragmentSocialMain();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_main, container, false);

        social_tabs = view.findViewById(R.id.social_tabs);
        fragment_viewpg = view.findViewById(R.id.social_viewpager);

        // The child fragment manager ties the pages to this fragment, so they are kept and removed
        // with it rather than with the activity.
        fragment_viewpg.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            // FragmentPagerAdapter calls getItem only for a page its fragment manager doesn't
            // already hold, so each call must return a new fragment.
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 yields the social list; getCount limits positions to 0
                // and 1.
                if (position == 0) {
                    return new FragmentSocialTabGiftContacts();
                }
                return new FragmentSocialTabSocial();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                if (position == 0) {
                    return getString(R.string.social_tab_gift_title);
                }
                return getString(R.string.social_tab_social_title);
            }
        });
        // Called after setAdapter, since setupWithViewPager builds the tabs from the adapter's
        // count and titles.
        social_tabs.setupWithViewPager(fragment_viewpg);

        return view;
    }
}

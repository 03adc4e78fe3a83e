/*
 * Serves a fixed list of voucher pages to a ViewPager and fans a single amount out to them.
 * updateAmount stores the amount and calls notifyDataSetChanged, which makes the pager call
 * getItemPosition for each page it holds. That hook pushes the amount into each page.
 */
package com.t2p.developer.citymart.views.main.social;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class SocialVoucherPagerAdapter extends FragmentStatePagerAdapter {

    List<SocialVoucherItem> voucherList;
    int voucher_amount = 0;

    public SocialVoucherPagerAdapter(FragmentManager fm, List<SocialVoucherItem> list) {
        super(fm);
        voucherList = list;
    }

    @Override
    public Fragment getItem(int position) {
        return voucherList.get(position);
    }

    @Override
    public int getCount() {
        return voucherList.size();
    }

    public void updateAmount(int amount) {
        this.voucher_amount = amount;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        SocialVoucherItem f = (SocialVoucherItem) object;
        if (f != null) {
            f.updateAmount(voucher_amount);
        }
        // The inherited result keeps every page in place, so pages are updated rather than
        // recreated.
        return super.getItemPosition(object);
    }

}

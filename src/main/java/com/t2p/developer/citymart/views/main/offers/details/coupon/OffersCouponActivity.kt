/*
 * Hosts the coupon screen: on first creation it unwraps the Parceler-wrapped coupon from the
 * intent extra and shows it in a coupon fragment inside the container.
 */
package com.t2p.developer.citymart.views.main.offers.details.coupon

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.t2p.developer.citymart.R
import com.t2p.developer.citymart.model.CouponsItem
import org.parceler.Parcels

class OffersCouponActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offers_coupon)

        // This is skipped on recreation because the restored fragment is already in place.
        if (savedInstanceState == null)
            initView(Parcels.unwrap(intent?.getParcelableExtra("couponsItem")))
    }

    private fun initView(item: CouponsItem) {
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, FragmentOffersCoupon.getInstance(item))
                .commit()
    }
}

/*
 * Hosts the offer detail screen. It registers itself with AppInstance, and on first creation it
 * unwraps the Parceler-wrapped offer from the intent and places a detail fragment in the
 * container.
 */
package com.t2p.developer.citymart.views.main.offers.details

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.t2p.developer.citymart.R
import com.t2p.developer.citymart.controller.AppInstance
import com.t2p.developer.citymart.model.OffersItem
import org.parceler.Parcels

class OffersDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offers_detail)
        AppInstance.setActivity(this)

        // On recreation the fragment manager restores the existing fragment, so replacing it again
        // would rebuild it from the intent.
        if (savedInstanceState == null)
            initView(Parcels.unwrap(intent?.getParcelableExtra("offersItem")))
    }

    private fun initView(item: OffersItem) {
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, FragmentOffersDetail.getInstance(item))
                .commit()
    }
}

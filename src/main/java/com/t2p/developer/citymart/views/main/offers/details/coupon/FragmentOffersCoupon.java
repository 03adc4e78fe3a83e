/*
 * Displays a single coupon's code as text twice, together with its barcode image, and offers a
 * back button that ends the host activity with RESULT_OK. getInstance wraps the coupon with
 * Parceler into the fragment's arguments under "couponsItem", and onCreate unwraps it from there.
 * onCreateView then inflates the layout, fills the views from the coupon and wires the button.
 * onCreate reads those arguments directly, so the fragment must be built through getInstance.
 */
package com.t2p.developer.citymart.views.main.offers.details.coupon;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.model.CouponsItem;

import org.parceler.Parcels;

public class FragmentOffersCoupon extends Fragment {
    TextView coupon_code_number;
    TextView coupon_barcode_code;
    ImageView coupon_barcode;
    Button back_btn;
    /**
     * Filled in onCreate, which the fragment lifecycle runs before onCreateView reads it in
     * initView.
     */
    CouponsItem couponsItem;

    public static FragmentOffersCoupon getInstance(CouponsItem coupon){
        FragmentOffersCoupon couponsFragment = new FragmentOffersCoupon();

        Bundle args = new Bundle();
        // Keeping the coupon in the arguments lets it be restored when the system recreates the
        // fragment, which a plain field would not survive.
        args.putParcelable("couponsItem", Parcels.wrap(coupon));
        couponsFragment.setArguments(args);

        return couponsFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle argument = this.getArguments();
        couponsItem = Parcels.unwrap(argument.getParcelable("couponsItem"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offers_coupon,container,false);
        initView(view);
        setEvent();
        return view;
    }

    private void initView(View view) {
        coupon_code_number = (TextView) view.findViewById(R.id.coupon_code_number);
        coupon_barcode_code = (TextView) view.findViewById(R.id.coupon_barcode_code);
        coupon_barcode = (ImageView) view.findViewById(R.id.coupon_barcode);

        back_btn = (Button) view.findViewById(R.id.back_btn);

        // The same coupon code fills both text views; the barcode bitmap comes ready-made from the
        // item.
        coupon_code_number.setText(couponsItem.getCouponCode());
        coupon_barcode_code.setText(couponsItem.getCouponCode());
        coupon_barcode.setImageBitmap(couponsItem.getBarcode());
    }

    private void setEvent() {
        back_btn.setOnClickListener(view -> {
            // The result is set before finish so that the activity which started the host receives
            // RESULT_OK in its onActivityResult.
            this.getActivity().setResult(Activity.RESULT_OK);
            this.getActivity().finish();
        });
    }
}

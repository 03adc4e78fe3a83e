/*
 * Shows the details of one store. The store reaches the fragment through the one-argument
 * constructor or, after the system recreates it, is rebuilt in onCreate from the JSON held in the
 * arguments. onViewCreated then finds the views, starts the Glide image loads, fills the text
 * fields and wires the back button. onCreate must have set storeLocations before initView reads
 * it. Both the on-screen back button and MainView's back callback end in onBackPressed, which pops
 * the fragment back stack.
 */
package com.t2p.developer.citymart.views.main.stores;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.model.StoreLocations;
import com.t2p.developer.citymart.views.main.MainView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentStoresDetails extends Fragment implements MainView.OnBackPressedListener{

    /**
     * Set by the one-argument constructor or rebuilt in onCreate; stays null if the JSON in the
     * arguments fails to parse.
     */
    StoreLocations storeLocations;

    Button back_btn;
    TextView stores_details_name;
    TextView stores_details_opening;
    TextView stores_details_address;
    TextView stores_details_contacts;
    CircleImageView stores_details_avatar;
    ImageView stores_details_cover;
    /**
     * Made visible, with stores_details_contacts hidden, when the store has a phone number.
     */
    View stores_details_phone_container;
    TextView stores_details_phone;
    TextView stores_details_parking;

    /**
     * The system recreates the fragment through this constructor; onCreate then reads the store
     * back from the arguments the one-argument constructor set.
     */
    public FragmentStoresDetails(){

    }

    /**
     * The store is passed directly, so the lint check that flags non-default fragment constructors
     * is suppressed. Its JSON also goes into the fragment arguments, for a recreated fragment.
     */
    @SuppressLint("ValidFragment")
    public FragmentStoresDetails(StoreLocations storeLocations){
        this.storeLocations = storeLocations;
        Bundle bundle = new Bundle();
        bundle.putString("storeLocations", storeLocations.getJson());
        setArguments(bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is already set only when the one-argument constructor ran on this instance; a
        // recreated fragment comes through the no-argument constructor, so the store is parsed
        // back from the "storeLocations" argument string.
        if (storeLocations == null) {
            try {
                storeLocations = new StoreLocations(new JSONObject(getArguments().getString("storeLocations")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_stores_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView must run first, since setEvent uses back_btn, which initView looks up.
        initView(view);
        setEvent();
    }

    private void initView(View view){
        back_btn = (Button) view.findViewById(R.id.back_btn);
        stores_details_name = (TextView) view.findViewById(R.id.stores_details_name);
        stores_details_opening = (TextView) view.findViewById(R.id.stores_details_opening);
        stores_details_address = (TextView) view.findViewById(R.id.stores_details_address);
        stores_details_contacts = (TextView) view.findViewById(R.id.stores_details_contacts);
        stores_details_avatar = (CircleImageView) view.findViewById(R.id.stores_details_avatar);
        stores_details_cover = (ImageView) view.findViewById(R.id.stores_details_cover);
        stores_details_phone_container = view.findViewById(R.id.stores_details_phone_container);
        stores_details_phone = (TextView) view.findViewById(R.id.stores_details_phone);
        stores_details_parking = (TextView) view.findViewById(R.id.stores_details_parking);


        // Glide loads the avatar asynchronously; the target's setResource only calls super, so the
        // bitmap is shown unchanged once it arrives.
        Glide.with(getActivity()).load(storeLocations.getAvatarUrl()).asBitmap().into(new BitmapImageViewTarget(stores_details_avatar) {
            @Override
            protected void setResource(Bitmap resource) {
                super.setResource(resource);
            }
        });

        // The cover uses the store's first image, index 0.
        Glide.with(getActivity()).load(storeLocations.getImageUrl(0)).asBitmap().into(new BitmapImageViewTarget(stores_details_cover) {
            @Override
            protected void setResource(Bitmap resource) {
                super.setResource(resource);
            }
        });


        stores_details_name.setText(storeLocations.getDisplayName());
        stores_details_opening.setText(storeLocations.getOpening());

        // Address and parking are set only when non-empty, so an empty value leaves whatever text
        // the layout gives the view; the getters must not return null here.
        if(storeLocations.getAddress().length() != 0)
            stores_details_address.setText(storeLocations.getAddress());

        if(storeLocations.getParkingStatus().length() != 0)
            stores_details_parking.setText(storeLocations.getParkingStatus());

        // With a phone number, the phone row replaces the generic contacts text; without one both
        // keep their layout visibility.
        if(storeLocations.getPhone().length() != 0){
            stores_details_phone.setText(storeLocations.getPhone());
            stores_details_phone_container.setVisibility(View.VISIBLE);
            stores_details_contacts.setVisibility(View.GONE);
        }

    }

    private void setEvent(){
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Reverts the most recent back-stack transaction, which removes this fragment when it was
        // added with addToBackStack.
        getFragmentManager().popBackStack();
    }
}

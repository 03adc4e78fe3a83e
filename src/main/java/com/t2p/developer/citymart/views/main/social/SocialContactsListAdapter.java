/*
 * Binds SocialContacts to contact cards showing a name, a short name and a circular avatar loaded
 * by Glide, and reports taps with the tapped position to the listener given at construction. The
 * adapter keeps the caller's list itself, so the caller must notify it after changing that list.
 */
package com.t2p.developer.citymart.views.main.social;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.model.SocialContacts;

import java.util.List;

public class SocialContactsListAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<SocialContacts> contactsList;

    /**
     * Must be non-null, because every item tap calls it directly.
     */
    OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        public void onItemClick(View v, int pos);
    }

    public SocialContactsListAdapter(Context mContext, List<SocialContacts> contactsList, OnItemClickListener onItemClickListener) {
        this.mContext = mContext;
        this.contactsList = contactsList;

        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_social_contacts, parent, false);

        final ContactsViewHolder mViewHolder = new ContactsViewHolder(view);

        // The position is read at tap time through getAdapterPosition, so it follows any moves
        // since binding; it is RecyclerView.NO_POSITION (-1) while the holder has no position,
        // such as during removal.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(v, mViewHolder.getAdapterPosition());
            }
        });
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The contact is read before the holder type check, so the position must be within
        // contactsList.
        final SocialContacts contact = contactsList.get(position);

        if (holder instanceof ContactsViewHolder) {
            final ContactsViewHolder viewHolder = (ContactsViewHolder) holder;

            viewHolder.contact_name.setText(contact.getName());
            viewHolder.contact_short_name.setText(contact.getShortName());

            // An image is loaded only when the contact has an avatar. Otherwise the recycled view's
            // image and load are cleared.
            if (contact.getAvatar() != null) {
                // BitmapImageViewTarget is subclassed so the center-cropped bitmap is wrapped in a
                // circular RoundedBitmapDrawable instead of being shown square.
                Glide.with(mContext)
                        .load(contact.getAvatar())
                        .asBitmap()
                        .centerCrop()
                        .into(new BitmapImageViewTarget(viewHolder.contact_avatar) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                viewHolder.contact_avatar.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            } else {
                Glide.clear(viewHolder.contact_avatar);
            }
        }
    }

    @Override
    public int getItemCount() {
        return contactsList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes whenever items before it are added
        // or removed.
        return position;
    }

    /**
     * Looks up the three views once for each inflated card, so binding needs no findViewById
     * calls.
     */
    static class ContactsViewHolder extends RecyclerView.ViewHolder {
        TextView contact_short_name, contact_name;
        ImageView contact_avatar;

        public ContactsViewHolder(View view) {
            super(view);
            contact_short_name = view.findViewById(R.id.contact_avatar_short_name);
            contact_name = view.findViewById(R.id.contact_name);
            contact_avatar = view.findViewById(R.id.contact_avatar);
        }
    }
}

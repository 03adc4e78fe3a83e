/*
 * Lists an account's contact phone numbers and picks one of two row layouts by whether each number
 * is verified. A tap on a row's action button is reported to an optional callback with the row
 * index and its model. Giving the two layouts separate view types means a recycled row is only
 * reused at a position of the same verification state. In edit mode every action label is switched
 * to the delete text and highlight colour, and removeData drops an entry and refreshes the list.
 */
package com.t2p.developer.citymart.controller.utils.adaptor;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.model.AccountContactPhonesModel;

import java.util.List;

public class ContactPhoneAdaptor extends BaseAdapter {

    List<AccountContactPhonesModel> accountContactPhonesModels;
    /**
     * Fixed for the adapter's life, because only the constructors set it.
     */
    Boolean editMode = false;

    /**
     * View type values must lie in 0 to getViewTypeCount() - 1, which here means 0 and 1.
     */
    public static final int WAITING_VERIFIED_TYPE= 1;
    public static final int VERIFIED_TYPE = 0;

    /**
     * Receives the tapped row's index and the model found at that index when the tap happens.
     */
    public interface CallbackAdaptor{
        public void onActionClick(int index,AccountContactPhonesModel accountContactPhonesModel);

    }

    CallbackAdaptor callbackAdaptor;
    /**
     * Starts out of edit mode. The callback may be null, and then taps are ignored.
     */
    public ContactPhoneAdaptor(List<AccountContactPhonesModel> AccountContactPhonesModels,CallbackAdaptor callbackActionClick) {
        accountContactPhonesModels = AccountContactPhonesModels;
        this.editMode = false;
        callbackAdaptor = callbackActionClick;
    }

    public ContactPhoneAdaptor(List<AccountContactPhonesModel> AccountContactPhonesModels, Boolean editMode,CallbackAdaptor callbackActionClick) {
        accountContactPhonesModels = AccountContactPhonesModels;
        this.editMode = editMode;
        callbackAdaptor = callbackActionClick;
    }

    /**
     * A position at or past the end is ignored. A negative one is not checked and makes
     * List.remove throw IndexOutOfBoundsException.
     */
    public void removeData(int position) {
        if (position < getCount()) {
            accountContactPhonesModels.remove(position);
            notifyDataSetChanged();
        }
    }
    @Override
    public int getItemViewType(int position) {
        if(accountContactPhonesModels.get(position).IsPhoneNumberVerify()) {
            return VERIFIED_TYPE;
        }else{
            return WAITING_VERIFIED_TYPE;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType can return.
        return 2;
    }

    @Override
    public int getCount() {
        return accountContactPhonesModels.size();
    }

    @Override
    public Object getItem(int i) {
        return accountContactPhonesModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Because the view type splits recycling, a non-null view here already has the layout
        // matching this position.
        if (view == null) {
            if(getItemViewType(i)==VERIFIED_TYPE) {
                view = LayoutInflater.from(AppInstance.getActivity()).inflate(R.layout.contact_phone_item_verified,viewGroup,false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            else {
                view = LayoutInflater.from(AppInstance.getActivity()).inflate(R.layout.contact_phone_item,viewGroup,false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.phone_number_text.setText(accountContactPhonesModels.get(i).getPhoneNumber());

        // Outside edit mode the label keeps the layout's own text. Since editMode never changes,
        // recycled rows never need resetting.
        if(editMode){
            holder.action_btn_text.setText(AppInstance.getActivity().getString(R.string.delete_btn_text));
            holder.action_btn_text.setTextColor(ContextCompat.getColor(AppInstance.getActivity(),R.color.important_highlights_color_for_white_bg));
        }

        // The position is stored on the button and read back in the click. The listener is
        // replaced on every bind, so a recycled button reports its current row.
        holder.action_btn.setTag(i);
        holder.action_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model is looked up when the tap happens, from the list as it is at that
                // moment.
                int index = (int) v.getTag();
                if(callbackAdaptor!=null)
                    callbackAdaptor.onActionClick(index,accountContactPhonesModels.get(index));

            }
        });

        return view;
    }
    public class ViewHolder {
        TextView phone_number_text;
        TextView verify_status;
        TextView action_btn_text;
        RelativeLayout action_btn;



        public ViewHolder(View view) {
            phone_number_text = view.findViewById(R.id.phone_number_text);
            verify_status = view.findViewById(R.id.verify_status);
            action_btn_text = view.findViewById(R.id.action_btn_text);
            action_btn = view.findViewById(R.id.action_btn);


        }
    }
}

/*
 * Supplies store suggestions to a text field while the user types. The Filter's performFiltering
 * turns the typed text into a regex, scans the full list kept in allItems and returns the stores
 * whose lowercased name and address match. publishResults then swaps those matches into the
 * adapter's backing list, and getView renders each row as "name. address". convertResultToString
 * returns that same text for a chosen suggestion. allItems is copied once in the constructor, and
 * the filter searches that copy rather than the list the adapter currently shows.
 */
package com.t2p.developer.citymart.views.main.stores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.model.StoreLocations;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class StoreLocationsAutoCompleteAdapter extends ArrayAdapter<StoreLocations> {

    List<StoreLocations> items;
    List<StoreLocations> allItems;
    List<StoreLocations> suggestions;
    Context context;
    /**
     * Row layout inflated by getView; a store_label TextView must be in it for any text to appear.
     */
    int viewResourceId;


    public StoreLocationsAutoCompleteAdapter(Context context, int viewResourceId, List<StoreLocations> items) {
        super(context, viewResourceId, items);
        this.context = context;
        this.viewResourceId = viewResourceId;
        this.items = items;
        // ArrayAdapter keeps the given list, so clear() and add() change items, and getView reads
        // the filtered rows. allItems keeps the full set as the source for filtering.
        allItems = new ArrayList<StoreLocations>(items);
        suggestions = new ArrayList<StoreLocations>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(viewResourceId, parent, false);
        }
        StoreLocations store = items.get(position);
        if (store != null) {
            TextView lblName = (TextView) view.findViewById(R.id.store_label);
            if (lblName != null)
                lblName.setText(store.getName() + ". " + store.getAddress());
        }
        return view;
    }
    /**
     * Strips parentheses, dots and hyphens, splits on whitespace and joins the literal words with
     * ".*", so they must occur in the typed order. Example: "city mart (north)" gives
     * "(\Qcity\E).*(\Qmart\E).*(\Qnorth\E)". Empty input gives one empty word, whose pattern
     * matches every store.
     */
    private String generateRegexFromString(String input) {
        String[] arr = input.replaceAll("[().-]", "").split("\\s+");
        StringBuilder sb = new StringBuilder();
        for (int i = 0;i < arr.length;++i) {
            // words are matched literally, in the typed order
            if (i != arr.length-1)
                sb.append("(" + Pattern.quote(arr[i]) + ").*");
            else
                sb.append("(" + Pattern.quote(arr[i]) + ")");
        }
        return sb.toString();
    }
    @Override
    public Filter getFilter() {
        return storeLocationsFilter;
    }
    /**
     * Custom Filter implementation for custom suggestions we provide.
     */
    Filter storeLocationsFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            StoreLocations store = (StoreLocations) resultValue;
            return store.getName() + ". " + store.getAddress();
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                // Each filtering pass fills a new suggestions list, so a pass never changes the list
                // an earlier pass is still publishing on the UI thread.
                suggestions = new ArrayList<StoreLocations>();
                // The constraint is lowercased here and the searched text is lowercased below, so
                // matching ignores case; find() lets the words fall anywhere in the text, and
                // across the name and address boundary.
                Pattern pattern = Pattern.compile(generateRegexFromString(String.valueOf(constraint).toLowerCase()));
                for (StoreLocations store : allItems) {
                    if (pattern.matcher((store.getName().toLowerCase() + " " + store.getAddress().toLowerCase())).find()) {
                        suggestions.add(store);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint yields count 0 and null values, which publishResults treats as
                // no change.
                return new FilterResults();
            }
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<StoreLocations> filterList = (ArrayList<StoreLocations>) results.values;
            // When nothing matches, the previous rows stay on screen instead of the list being
            // cleared.
            if (results != null && results.count > 0) {
                // clear() and add() act on the list passed to the constructor, which is also the
                // list getView reads.
                clear();
                for (StoreLocations store : filterList) {
                    add(store);
                }
                notifyDataSetChanged();
            }
        }
    };
}

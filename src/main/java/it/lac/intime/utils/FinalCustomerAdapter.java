/*
 * Autocomplete adapter for strings. Rows are read from the adapter's own list, while a copy taken
 * at construction is what the filter searches. performFiltering keeps every entry of the copy that
 * contains the typed text, ignoring case, and publishResults replaces the shown rows with those
 * matches.
 */
package it.lac.intime.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class FinalCustomerAdapter extends ArrayAdapter<String> {
    private Context context;
    private int resource;
    private List<String> items;
    private List<String> tempItems;
    private List<String> suggestions;

    public FinalCustomerAdapter(Context context, int resource, List<String> items) {
        super(context, resource, 0, items);

        this.context = context;
        this.resource = resource;
        this.items = items;
        // The ArrayAdapter's clear and add change the items list itself, so this separate copy
        // keeps the full set for every later search.
        this.tempItems = new ArrayList<>(items);
        this.suggestions = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null)
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resource, parent, false);

        // This reads the same list that clear and add modify, so positions follow the current
        // matches.
        String item = items.get(position);

        if(item != null && convertView instanceof TextView) ((TextView) convertView).setText(item);

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return (String) resultValue;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                // Example: with "Alpha" and "Beta" in the list, typing "PH" keeps only "Alpha".
                suggestions = tempItems
                        .stream()
                        .filter(n -> n.toLowerCase().contains(constraint.toString().toLowerCase()))
                        .collect(Collectors.toList());

                FilterResults res = new FilterResults();
                res.values = suggestions;
                res.count = suggestions.size();

                return res;
            } else {
                // A null constraint returns results with a count of 0.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<String> filterList = (ArrayList<String>) results.values;

            // When nothing matches, the shown rows are left as they were instead of being emptied.
            if(results != null && results.count > 0) {
                clear();

                for(String o : filterList) {
                    add(o);
                    notifyDataSetChanged();
                }
            }
        }
    };
}

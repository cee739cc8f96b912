/*
 * Keeps two lists: allItems, the full unfiltered copy, and the ArrayAdapter's own list, which
 * holds only the rows now shown. The filter rebuilds the shown list from allItems, and replaceAll
 * resets both lists. getView and getDropDownView let the superclass bind the row, then overwrite
 * its text with getItemText.
 */
package com.renleren.common.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * An ArrayAdapter of TextView rows whose text is {@link #getItemText(Object)}, with a filter that
 * keeps the items {@link #filterItem(Object, String)} accepts. It works on its own copy of the
 * items.
 */
public class CFArrayAdapter<T> extends ArrayAdapter<T> {

    @LayoutRes
    public static final int DEFAULT_LAYOUT = android.R.layout.simple_list_item_1;

    /**
     * The source for every filter pass; it is only replaced, never cleared, by filtering.
     */
    private List<T> allItems;
    private Filter filter;

    public CFArrayAdapter(@NonNull Context context, @Nullable List<T> objects) {
        this(context, DEFAULT_LAYOUT, objects);
    }

    public CFArrayAdapter(@NonNull Context context, @LayoutRes int resource, @Nullable List<T> objects) {
        // The superclass and allItems each get their own copy, so the clear() in publishResults
        // empties only the shown list and leaves allItems whole.
        super(context, resource, objects == null ? new ArrayList<>() : new ArrayList<>(objects));
        allItems = objects == null ? new ArrayList<>() : new ArrayList<>(objects);
    }

    /** The text shown for [item]; its toString by default. */
    public CharSequence getItemText(T item) {
        return String.valueOf(item);
    }

    /** Whether [item] stays when filtering by [prefixString] (lowercase): its text or a word of it starts with it. */
    public boolean filterItem(T item, String prefixString) {
        // The prefix arrives lowercased by performFiltering, so both sides compare in lowercase.
        // For example, text "Rua Nova" and prefix "no" fail the whole-text check, but the word
        // "nova" matches.
        String text = String.valueOf(getItemText(item)).toLowerCase(Locale.getDefault());
        if (text.startsWith(prefixString)) return true;
        // Words are split on single spaces only, so a tab or a double space yields a word that may
        // not match.
        for (String word : text.split(" ")) {
            if (word.startsWith(prefixString)) return true;
        }
        return false;
    }

    /** Replaces all items (also the ones a filter hides). */
    public void replaceAll(@Nullable Collection<? extends T> items) {
        allItems = items == null ? new ArrayList<>() : new ArrayList<>(items);
        // Turning notifications off stops clear and addAll from each refreshing the list; the
        // single notifyDataSetChanged below redraws once.
        setNotifyOnChange(false);
        clear();
        addAll(allItems);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // This only takes effect when the layout's root is a TextView; other row views keep the
        // superclass's text.
        if (view instanceof TextView) ((TextView) view).setText(getItemText(getItem(position)));
        return view;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        if (view instanceof TextView) ((TextView) view).setText(getItemText(getItem(position)));
        return view;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        // Made on first use and then reused.
        if (filter == null) filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Works on a snapshot because Filter runs performFiltering off the main thread
                // while replaceAll may swap allItems.
                List<T> source = new ArrayList<>(allItems);
                List<T> result;
                if (constraint == null || constraint.length() == 0) {
                    result = source;
                } else {
                    String prefix = constraint.toString().toLowerCase(Locale.getDefault());
                    result = new ArrayList<>();
                    for (T item : source) if (filterItem(item, prefix)) result.add(item);
                }
                FilterResults results = new FilterResults();
                results.values = result;
                results.count = result.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                setNotifyOnChange(false);
                clear();
                addAll((List<T>) results.values);
                // An empty result invalidates the data instead of signalling a change.
                if (results.count > 0) notifyDataSetChanged();
                else notifyDataSetInvalidated();
            }

            @Override
            @SuppressWarnings("unchecked")
            public CharSequence convertResultToString(Object resultValue) {
                // Gives the item's display text when a picked result is written back, for example
                // into an AutoCompleteTextView.
                return getItemText((T) resultValue);
            }
        };
        return filter;
    }
}

package com.renleren.common.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * An ArrayAdapter whose rows are views of type V: made by {@link #instantiateView(ViewGroup)} and
 * filled by {@link #setupView(View, Object, int)}, which by default calls
 * {@link #setupView(View, Object)} (subclasses override one of the two). The public* methods let
 * a RecyclerView adapter reuse them.
 */
public abstract class CFArrayAdapter2<T, V extends View> extends ArrayAdapter<T> {

    public CFArrayAdapter2(@NonNull Context context, @Nullable List<T> objects) {
        super(context, 0, objects == null ? new ArrayList<>() : new ArrayList<>(objects));
    }

    /** Makes a row view; adapters that build their rows in getView do not need it. */
    @NonNull
    protected V instantiateView(@NonNull ViewGroup parent) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " builds its rows in getView");
    }

    @NonNull
    protected LayoutInflater getInflater() {
        return LayoutInflater.from(getContext());
    }

    protected void setupView(@NonNull V view, T item) {
    }

    protected void setupView(@NonNull V view, T item, int position) {
        setupView(view, item);
    }

    /** The items now in the adapter. */
    @NonNull
    public List<T> getItems() {
        List<T> items = new ArrayList<>(getCount());
        for (int i = 0; i < getCount(); i++) items.add(getItem(i));
        return items;
    }

    @NonNull
    public V publicInstantiateView(@NonNull ViewGroup parent) {
        return instantiateView(parent);
    }

    public void publicSetupView(@NonNull V view, int position) {
        setupView(view, getItem(position), position);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        V view;
        try {
            view = convertView != null ? (V) convertView : instantiateView(parent);
        } catch (ClassCastException e) {
            view = instantiateView(parent);
        }
        setupView(view, getItem(position), position);
        return view;
    }
}

/*
 * Hosts the font list in a single-column grid and forwards refresh and purchase calls from outside
 * to its adapter.
 */
package com.ixletia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.monotype.android.font.fontchangerforemoji.R;

/**
 * Each onCreateView builds a new FontAdapter, which scans packages and registers a package
 * receiver; onDestroyView unregisters it.
 */
public class FontListFragment extends Fragment {

    FontAdapter adapter;
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_font, container, false);
        recyclerView = view.findViewById(R.id.recycleview);

        // A span count of 1 lays the entries out as a plain vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);

        adapter = new FontAdapter(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the receiver that the adapter registered on this same activity when the view
        // was built.
        getActivity().unregisterReceiver(adapter.packageReceiver);
    }

    /**
     * Does nothing until onCreateView has created the adapter; it refreshes only the purchase
     * state, not the package list.
     */
    public void refreshFonts() {
        if (adapter != null) {
            adapter.refreshDownloadState();
        }
    }

    public void markPurchased(String productId) {
        if (adapter != null) {
            adapter.markPurchased(productId);
        }
    }
}

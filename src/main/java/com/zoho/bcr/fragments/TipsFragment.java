/*
 * Shows one tips page: the shared fragment_tips frame with a page-specific layout added into its
 * container. The page number travels through the arguments bundle set by newInstance and selects
 * tips_layout1, 2 or 3.
 */
package com.zoho.bcr.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.zoho.android.cardscanner.R;

public class TipsFragment extends Fragment {

    private int pageNumber;
    private LinearLayout containerLayout;

    /**
     * Storing the number in arguments lets the fragment be recreated with its page intact.
     */
    public static TipsFragment newInstance(int pageNumber) {
        Bundle arguments = new Bundle();
        arguments.putInt("page_number", pageNumber);
        TipsFragment fragment = new TipsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A missing key reads as 0, so the first tips layout is shown.
        pageNumber = getArguments().getInt("page_number", 0);
        int layoutId = -1;

        View view =  inflater.inflate(R.layout.fragment_tips, container, false);
        containerLayout = view.findViewById(R.id.layout_container);

        // Only pages 0 to 2 map to layouts. Any other number leaves layoutId at -1, and only the
        // empty frame is returned.
        switch (pageNumber){
            case 0:
                layoutId = R.layout.tips_layout1;
                break;
            case 1:
                layoutId = R.layout.tips_layout2;
                break;
            case 2:
                layoutId = R.layout.tips_layout3;
                break;
        }
        if(layoutId != -1) {
            LayoutInflater inflater1 = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with attachToRoot false and then calling addView adds the layout to the
            // container exactly once.
            View inflatedLayout = inflater1.inflate(layoutId, containerLayout, false);
            containerLayout.addView(inflatedLayout);
        }

        return view;
    }

}

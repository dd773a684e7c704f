/*
 * Pages through onboarding fragments supplied by the caller, handing each one out by its position.
 */
package com.zoho.bcr.adapters;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class OnBoardingAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private ArrayList<Fragment> mFragmentList;

    public OnBoardingAdapter(Context context, FragmentManager fm, ArrayList<Fragment> fragmentList) {
        super(fm);
        this.context = context;
        this.mFragmentList = fragmentList;
    }

    // This determines the number of pages
    @Override
    public int getCount() {
        // The page count is fixed at five and not read from mFragmentList, so that list needs at
        // least five fragments or getItem throws for the later pages.
        return 5;
    }

    @Override
    public Fragment getItem(int position) {
        Log.d("OnBoard", " getItemPosition ");
        Log.d("OnBoard", " getItemPosition mFragmentList.get(position) :: "+mFragmentList.get(position));
        Log.d("OnBoard", " getItemPosition object :: " );
        // Returns the caller's own instance. FragmentStatePagerAdapter may destroy a page and
        // later ask again for the same position.
        return  mFragmentList.get(position);
    }
}

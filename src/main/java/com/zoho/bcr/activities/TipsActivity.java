/*
 * Builds a swiping tips screen whose ViewPager asks TipsFragment.newInstance for each page by its
 * index.
 */
package com.zoho.bcr.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.fragments.TipsFragment;

/**
 * Scanning tips after a failed recognition: the three TipsFragment pages, swiped in turn.
 */
public class TipsActivity extends BaseAppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tips_screen);
		ViewPager pager = findViewById(R.id.tips_screen_pager);
		// With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen is resumed;
		// neighbouring pages the pager keeps are only started.
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
			@Override
			public Fragment getItem(int position) {
				return TipsFragment.newInstance(position);
			}

			@Override
			public int getCount() {
				// The pager calls getItem only with positions below this count, so the page
				// indexes are 0, 1 and 2.
				return 3;
			}
		});
	}
}

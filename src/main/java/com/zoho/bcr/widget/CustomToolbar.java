/*
 * Installs a Toolbar as an AppCompatActivity's support action bar, sets its title and turns its
 * navigation icon into a back button that calls the activity's onBackPressed. The constructor sets
 * the title, installs the toolbar, attaches the click listener and then configures the action bar.
 * That last step must come after setSupportActionBar, because it reads the action bar the activity
 * now reports.
 */
package com.zoho.bcr.widget;

import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.zoho.android.cardscanner.R;

public final class CustomToolbar
{
    private final AppCompatActivity mActivity;
    private final Toolbar toolbar;
    private final String title;

    public CustomToolbar(AppCompatActivity activity, Toolbar toolbar, String title)
    {
        mActivity = activity;
        this.toolbar = toolbar;
        this.title = title;

        setToolbarTitle(this.title);
        mActivity.setSupportActionBar(this.toolbar);

        if (this.toolbar != null)
        {
            this.toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public final void onClick(View view)
                {
                    handleNavigationClick(CustomToolbar.this, view);
                }
            });
        }

        enableToolBarNavigation();
    }

    /**
     * The clicked view is ignored; back navigation is left entirely to the activity.
     */
    public static void handleNavigationClick(CustomToolbar customToolbar, View view)
    {
        customToolbar.mActivity.onBackPressed();
    }

    /**
     * Fetches the action bar again before each setting and skips a setting when none is present.
     * The elevation of 3 is in pixels, and the white back arrow replaces the default up indicator.
     */
    public final void enableToolBarNavigation()
    {
        ActionBar actionBar = this.mActivity.getSupportActionBar();

        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        actionBar = this.mActivity.getSupportActionBar();

        if (actionBar != null)
        {
            actionBar.setDisplayShowHomeEnabled(true);
        }

        actionBar = this.mActivity.getSupportActionBar();

        if (actionBar != null)
        {
            actionBar.setElevation(3.0F);
        }

        actionBar = this.mActivity.getSupportActionBar();

        if (actionBar != null)
        {
            android.graphics.drawable.Drawable backIcon = ContextCompat.getDrawable(this.mActivity,

                    R.drawable.ic_arrow_back_white_24dp

            );

            actionBar.setHomeAsUpIndicator(backIcon);
        }

    }

    public final Toolbar getToolbar()
    {
        return this.toolbar;
    }

    /**
     * A null or empty title leaves the current title unchanged.
     */
    public final void setToolbarTitle(String title)
    {
        if (title != null && title.length() != 0)
        {
            if (this.toolbar != null)
            {
                this.toolbar.setTitle(title);
            }

            // With no toolbar there are no children to walk
            Integer childCount = this.toolbar != null ? this.toolbar.getChildCount() : null;
            // With -1, the child walk below does not run at all.
            int lastIndex = childCount != null ? childCount : -1;

            int index = 0;

            if (lastIndex >= 0)
            {
                while (true)
                {
                    this.toolbar.getChildAt(index);
                    if (index == lastIndex)
                    {
                        break;
                    }

                    ++index;
                }
            }

        }
    }
}

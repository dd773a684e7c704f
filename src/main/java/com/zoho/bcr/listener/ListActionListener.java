/*
 * Receives taps and long presses on a list item, with its position.
 */
package com.zoho.bcr.listener;

import android.view.View;

public interface ListActionListener {

    void onItemClick(View view, int position);

    void onItemLongPress(View view, int position);

}

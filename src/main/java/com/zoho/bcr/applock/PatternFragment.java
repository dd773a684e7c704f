/*
 * An empty fragment with no views or behaviour of its own.
 */
package com.zoho.bcr.applock;

import androidx.fragment.app.Fragment;

class PatternFragment extends Fragment {
}

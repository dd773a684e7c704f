/*
 * Lets the user choose a lock type: PIN, six-digit PIN, pattern, password or none. Each tap is
 * passed to the host activity's AppLockInterface callback, and the host decides what happens next.
 * The host is captured in onAttach, and taps do nothing if the host does not implement the
 * interface.
 */
package com.zoho.bcr.applock;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zoho.android.cardscanner.R;

import unnamed.CoroutineErrors;

/**
 * App lock option fragment to show all app locks type
 */
public class AppLockOptionsFragment extends Fragment implements View.OnClickListener {

    /**
     * Null when the host does not implement AppLockInterface, which makes onClick a no-op.
     */
    private AppLockInterface mAppLockInterface;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View frag = inflater.inflate(R.layout.frag_app_lock_options, container, false);
        return frag;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps the soft keyboard hidden, because this screen has only option rows and no text
        // input.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        view.findViewById(R.id.app_lock_opt_pin).setOnClickListener(this);
        view.findViewById(R.id.app_lock_opt_none).setOnClickListener(this);
        view.findViewById(R.id.app_lock_opt_pattern).setOnClickListener(this);
        view.findViewById(R.id.app_lock_opt_password).setOnClickListener(this);
        view.findViewById(R.id.app_lock_opt_six_digit).setOnClickListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On a host without the interface, the error is reported and the field stays null instead
        // of the fragment throwing.
        if (activity instanceof AppLockInterface) {
            mAppLockInterface = (AppLockInterface) activity;
        } else {
            CoroutineErrors.reportError("Must implement AppLockInterface");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View view) {
        // Each view id maps to exactly one interface callback; clicks from other views fall
        // through and do nothing.
        if (mAppLockInterface != null) {
            int id = view.getId();
            if (id == R.id.app_lock_opt_pattern) {
                mAppLockInterface.onSelectPattern();
            } else if (id == R.id.app_lock_opt_pin) {
                mAppLockInterface.onSelectPin();
            } else if (id == R.id.app_lock_opt_password) {
                mAppLockInterface.onSelectPassword();
            } else if (id == R.id.app_lock_opt_none) {
                mAppLockInterface.onSelectNone();
            } else if (id == R.id.app_lock_opt_six_digit) {
                mAppLockInterface.onSelectSixDigitPin();
            }
        }
    }
}

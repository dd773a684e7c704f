/*
 * Drives a lock screen that either unlocks the app with a stored passcode or, when opened with the
 * isComeFromSettings argument, sets a new one. initViews reads the fragment arguments, wires
 * listeners onto four one-digit fields, a free-text password field and a security-answer field,
 * and picks which container and input mode are shown. Entries flow from the IME listeners, the
 * fourth digit's text watcher or the unlock_txt click into performContinueOperation, which handles
 * the enter-then-confirm steps of setup, or performDoneOpration, which validates against the
 * stored passcode or saves the new one. The fields mNewPin, mCurrentPattern and mFailedPinCount
 * carry state between these calls, and the host activity, which must implement AppLockInterface,
 * receives success, caption and keyboard callbacks.
 */
package com.zoho.bcr.applock;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.ReplacementTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.BCRApplication;
import com.zoho.bcr.helpers.Passcode;
import com.zoho.bcr.widget.BCREditText;
import com.zoho.bcr.widget.BCRTextView;

import unnamed.CoroutineErrors;

/**
 * Listens for its own clicks; onClick tells the unlock_txt button apart from passcode_save_btn by
 * view id.
 */
public class PinFragment extends Fragment implements View.OnClickListener {
    /**
     * mPin1 to mPin4 each hold one digit of a four-digit PIN, joined in order by getPin. mPwdView
     * is the alphanumeric entry field, and during setup it is reused to collect the passcode hint
     * after confirmation.
     */
    private BCREditText mSecurityAnsView, mPin1, mPin2, mPin3, mPin4, mPwdView;
    /**
     * Assigned in onAttach when the host activity implements AppLockInterface.
     */
    private AppLockInterface mAppLockInterface;
    private BCRTextView mDoneBtn, mHintTxt;
    /**
     * With empty original and replacement arrays no character is replaced. Setting it on mPwdView
     * swaps out the password masking applied in initPassCodeViewOperation, so the hint typed at
     * the last setup step shows in plain text.
     */
    ReplacementTransformationMethod replacementTransformationMethod = new ReplacementTransformationMethod() {
        @Override
        protected char[] getOriginal() {
            return new char[0];
        }

        @Override
        protected char[] getReplacement() {
            return new char[0];
        }
    };
    private View mAppIconView, mPasscodeContView, mSecurityQusAnsContView, mFourDigitView, mRootView;
    private TextView mPwdTitle;
    /**
     * mNewPin holds the first entry during setup, and mCurrentPattern the confirmed entry or the
     * KeyCurrentPwd argument when a security question is shown. mHintAnswer takes the value
     * submitted at the done step of a new passcode.
     */
    private String mHintAnswer, mCurrentPattern, mNewPin;
    /**
     * Seeded from getPasswordAttempt in initViews rather than kept at 0, so failures already
     * stored still count here.
     */
    private int mFailedPinCount = 0;
    /**
     * mForgotPwdShowCount is matched with ==, so a seeded count already past 3 never shows the
     * hint. mMaximumAttempt is matched with >=, so any count of 5 or more starts the lockout.
     */
    private int mMaximumAttempt = 5;
    private int mForgotPwdShowCount = 3;
    /**
     * isPin (argument "isPin") selects the four-digit row over the password field. isNewPattern is
     * true in setup via setOptForNewPin, and on unlock comes from PasswordUtils.isNewPassword.
     * isComeFromSetting comes from "isComeFromSettings".
     */
    private boolean isPin = false, isNewPattern = false, isComeFromSetting = false;
    /**
     * Registered on all six entry fields, so pressing back with the keyboard open in any of them
     * asks the host to finish, passing whether this is the setup flow.
     */
    BCREditText.EditTextImeBackListener editTextImeBackListener = new BCREditText.EditTextImeBackListener() {
        @Override
        public void onImeBack(BCREditText ctrl, String text) {
            mAppLockInterface.onCustomFinish(isComeFromSetting());
        }
    };
    /**
     * When true, a wrong entry in validatePattern is cleared and shaken without touching the
     * failure count, and a right one passes true to onSuccess.
     */
    private boolean isHintQuestionValidation = false;
    /**
     * Auto-advance: once pin_1 holds exactly one character focus jumps to pin_2. The next two
     * watchers repeat the pattern, so typing four digits walks focus across the row.
     */
    TextWatcher mPin1TextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() == 1) {
                mPin2.requestFocus();
            }
        }
    };
    /**
     * Moves focus from pin_2 to pin_3 when pin_2 reaches one character.
     */
    TextWatcher mPin2TextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() == 1) {
                mPin3.requestFocus();
            }
        }
    };
    /**
     * Acts on key-down only. A filled field is cleared and the event consumed. An empty field
     * clears the previous visible field and moves focus there. pin_1 has no listener, since
     * nothing precedes it.
     */
    View.OnKeyListener pinDeleteKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent) {
            // Every view this listener is set on is a BCREditText, so the cast holds.
            BCREditText ped = (BCREditText) view;
            String strPinID = ped.getText().toString();
            if (i == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (!TextUtils.isEmpty(strPinID)) {
                    setEmptyText(ped);
                    return true;
                }
                // An empty digit field moves the deletion back to the previous field
                if (view.getId() == R.id.pin_2) {
                    if (mPin1.getVisibility() == View.VISIBLE) {
                        setEmptyText(mPin1);
                        mPin1.requestFocus();
                    }
                } else if (view.getId() == R.id.pin_3) {
                    if (mPin2.getVisibility() == View.VISIBLE) {
                        setEmptyText(mPin2);
                        mPin2.requestFocus();
                    }
                } else if (view.getId() == R.id.pin_4) {
                    if (mPin3.getVisibility() == View.VISIBLE) {
                        setEmptyText(mPin3);
                        mPin3.requestFocus();
                    }
                }
            }

            // After focus has moved back, false leaves the event to default handling instead of
            // consuming it.
            return false;
        }
    };
    /**
     * Moves focus from pin_3 to pin_4 when pin_3 reaches one character.
     */
    TextWatcher mPin3TextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() == 1) {
                mPin4.requestFocus();
            }
        }
    };
    /**
     * Completes the row: a digit in pin_4 submits the PIN without any key press.
     */
    TextWatcher mPin4TextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The check runs 100 ms later on the main looper and reads the Editable's length then,
            // so a digit deleted inside that window does not submit. In setup the PIN goes through
            // performPinOperation(true) to the continue step; on unlock it goes to the done step,
            // which validates it.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (s.length() == 1) {
                        if (isComeFromSetting()) {
                            performPinOperation(true);
                        } else {
                            performPinOperation(false);
                        }
                    }
                }
            }, 100);
        }
    };
    /**
     * NEXT advances the setup steps and DONE validates or saves. setOptForNewPin gives mPwdView
     * NEXT, and performContinueOperation switches it to DONE once the entry is confirmed.
     */
    TextView.OnEditorActionListener pwdEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                performContinueOperation(mPwdView.getText().toString());
            } else if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Passing through performDoneOpration's result means a rejected unlock entry
                // consumes the action, while a success or a save returns false and leaves default
                // IME handling.
                return performDoneOpration(mPwdView.getText().toString());
            }
            return false;
        }
    };
    /**
     * For pin_1 to pin_3, NEXT only checks that this field and the ones before it are filled,
     * shaking and consuming the action when one is empty. Otherwise it returns false so the IME
     * moves focus forward. NEXT on pin_4 submits as a continue step; DONE submits as a done step.
     */
    TextView.OnEditorActionListener pinEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                if (textView.getId() == R.id.pin_1) {
                    String passCode = mPin1.getText().toString();
                    if (TextUtils.isEmpty(passCode)) {
                        showWrongShakeAnimation();
                        return true;
                    }
                } else if (textView.getId() == R.id.pin_2) {
                    String passCode1 = mPin1.getText().toString();
                    String passCode2 = mPin2.getText().toString();
                    if (TextUtils.isEmpty(passCode1) || TextUtils.isEmpty(passCode2)) {
                        showWrongShakeAnimation();
                        return true;
                    }
                } else if (textView.getId() == R.id.pin_3) {
                    String passCode1 = mPin1.getText().toString();
                    String passCode2 = mPin2.getText().toString();
                    String passCode3 = mPin3.getText().toString();
                    if (TextUtils.isEmpty(passCode1) || TextUtils.isEmpty(passCode2) || TextUtils.isEmpty(passCode3)) {
                        showWrongShakeAnimation();
                        return true;
                    }
                    // On the unlock screen pin_4's action becomes DONE, so the keyboard button on
                    // the last digit routes to performPinOperation(false) and validation instead
                    // of the continue step used in setup.
                    if (!isComeFromSetting()) {
                        mPin4.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    }
                } else if (textView.getId() == R.id.pin_4) {
                    return performPinOperation(true);
                }
            } else if (actionId == EditorInfo.IME_ACTION_DONE) {
                return performPinOperation(false);
            }
            return false;
        }
    };
    /**
     * DONE on the security-answer field is handled the same way as a passcode_save_btn click in
     * onClick.
     */
    TextView.OnEditorActionListener passcodeSaveEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                return performDoneOpration(mSecurityAnsView.getText().toString());
            }
            return false;
        }
    };

    /**
     * Empty fields add nothing, so the result can be shorter than four characters; onClick passes
     * it on as is.
     */
    private String getPin() {
        return mPin1.getText()
                .toString() + mPin2.getText()
                .toString() + mPin3.getText()
                .toString() + mPin4.getText()
                .toString();
    }

    /**
     * Caches getView() on first use. Before the fragment's view exists getView() returns null,
     * nothing is cached, and the next call tries again.
     */
    private View getRootView() {
        if (mRootView == null) {
            mRootView = getView();
        }
        return mRootView;
    }

    /**
     * Styles and shows the passcode input for the current mode, focuses the first field and asks
     * the host for the keyboard after a delay. Called from initViews only when no security
     * question was passed.
     */
    private void initPassCodeViewOperation() {

        // -1 is the color int 0xFFFFFFFF, opaque white, kept for the unlock screen; setup switches
        // every field, tint and the button to black.
        int normalColor = -1;
        boolean isComeFromSetting = isComeFromSetting();
        if (isComeFromSetting) {
            normalColor = Color.BLACK;
            // The button label also acts as a mode flag: onClick compares it to continue_string to
            // choose between the continue and done steps.
            mDoneBtn.setText(getActivity().getString(R.string.continue_string));
            mPwdTitle.setVisibility(View.INVISIBLE);
        } else {
            mDoneBtn.setText(getActivity().getResources()
                    .getString(R.string.APP_LOCK_TITLE_UNLOCK));
            mPwdTitle.setVisibility(View.VISIBLE);
        }
        mPin1.setTextColor(normalColor);
        mPin2.setTextColor(normalColor);
        mPin3.setTextColor(normalColor);
        mPin4.setTextColor(normalColor);
        mPwdView.setTextColor(normalColor);
        mDoneBtn.setTextColor(normalColor);

        mPin1.setBackgroundTintList(ColorStateList.valueOf(normalColor));
        mPin2.setBackgroundTintList(ColorStateList.valueOf(normalColor));
        mPin3.setBackgroundTintList(ColorStateList.valueOf(normalColor));
        mPin4.setBackgroundTintList(ColorStateList.valueOf(normalColor));
        mPwdView.setBackgroundTintList(ColorStateList.valueOf(normalColor));

        // Four-digit mode hides the password field, focuses pin_1 when the digit row is about to
        // draw and asks the host to show the keyboard 300 ms later.
        if (isPin()) {
            mPwdView.setVisibility(View.GONE);
            mFourDigitView.setVisibility(View.VISIBLE);
            ViewTreeObserver vto = mFourDigitView.getViewTreeObserver();
            if (vto != null) {
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removing the listener first makes this run once; returning true lets the
                        // pending draw go ahead.
                        mFourDigitView.getViewTreeObserver()
                                .removeOnPreDrawListener(this);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.BELOW, R.id.four_digit_pin_layout);
                        mPin1.requestFocus();
                        mPin1.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mAppLockInterface.onShowKeyBoard(mPin1);
                            }
                        }, 300);
                        return true;
                    }
                });
            } else {
                // Without a tree observer the same focus and delayed keyboard request happen right
                // away.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, R.id.four_digit_pin_layout);
                mPin1.requestFocus();
                mPin1.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mAppLockInterface.onShowKeyBoard(mPin1);
                    }
                }, 300);
            }
        } else {
            // Password mode shows the unlock button and a centered password field, hides the digit
            // row and shows the keyboard after 300 ms.
            mDoneBtn.setVisibility(View.VISIBLE);
            mPwdView.setVisibility(View.VISIBLE);
            mPwdView.setGravity(Gravity.CENTER);
            setAppIconVisibility();
            mFourDigitView.setVisibility(View.GONE);
            mPwdView.requestFocus();
            setPasscodeViewMargin();
            mPwdView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mAppLockInterface.onShowKeyBoard(mPwdView);
                }
            }, 300);
        }
        // Applied in both modes. Single-line keeps Enter from inserting a newline so the editor
        // action fires, and the password masking stays until performContinueOperation replaces it
        // at the hint step.
        mPwdView.setSingleLine();
        mPwdView.setOnEditorActionListener(pwdEditorListener);
        mPwdView.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * Called from onViewCreated, so getView() is available. Binds views, wires listeners, restores
     * the failure count, then sets the mode from the arguments. Without arguments only binding and
     * wiring happen: the flags stay false and no container or input mode is chosen.
     */
    private void initViews() {
        mPin1 = (BCREditText) getRootView().findViewById(R.id.pin_1);
        mPin2 = (BCREditText) getRootView().findViewById(R.id.pin_2);
        mPin3 = (BCREditText) getRootView().findViewById(R.id.pin_3);
        mPin4 = (BCREditText) getRootView().findViewById(R.id.pin_4);
        mAppIconView = getRootView().findViewById(R.id.app_icon);
        mPwdView = (BCREditText) getRootView().findViewById(R.id.pin_pwd_et);
        mPwdTitle = getRootView().findViewById(R.id.hint_title);
        mFourDigitView = getRootView().findViewById(R.id.four_digit_pin_layout);
        mSecurityAnsView = getRootView().findViewById(R.id.security_ans_view);
        mSecurityAnsView.setTextColor(Color.BLACK);
        mSecurityAnsView.setOnEditorActionListener(passcodeSaveEditorListener);
        mSecurityAnsView.setBackgroundTintList(ColorStateList.valueOf(Color.BLACK));
        mDoneBtn = getRootView().findViewById(R.id.unlock_txt);
        mHintTxt = getRootView().findViewById(R.id.hint_txt);
        mPasscodeContView = getRootView().findViewById(R.id.pin_passcode_container);
        mSecurityQusAnsContView = getRootView().findViewById(R.id.security_ques_container);
        mPin2.setOnKeyListener(pinDeleteKeyListener);
        mPin3.setOnKeyListener(pinDeleteKeyListener);
        mPin4.setOnKeyListener(pinDeleteKeyListener);
        mPin1.addTextChangedListener(mPin1TextWatcher);
        mPin2.addTextChangedListener(mPin2TextWatcher);
        mPin3.addTextChangedListener(mPin3TextWatcher);
        mPin4.addTextChangedListener(mPin4TextWatcher);
        mPin1.setOnEditorActionListener(pinEditorListener);
        mPin2.setOnEditorActionListener(pinEditorListener);
        mPin3.setOnEditorActionListener(pinEditorListener);
        mPin4.setOnEditorActionListener(pinEditorListener);
        mPin1.setOnEditTextImeBackListener(editTextImeBackListener);
        mPin2.setOnEditTextImeBackListener(editTextImeBackListener);
        mPin3.setOnEditTextImeBackListener(editTextImeBackListener);
        mPin4.setOnEditTextImeBackListener(editTextImeBackListener);
        mPwdView.setOnEditTextImeBackListener(editTextImeBackListener);
        mSecurityAnsView.setOnEditTextImeBackListener(editTextImeBackListener);

        // Restores the stored failure total, so attempts made in earlier instances of this screen
        // still count toward the limit.
        mFailedPinCount = AppLockPreferences.getInstance(getActivity())
                .getPasswordAttempt();
        mDoneBtn.setOnClickListener(this);
        if (getArguments() != null) {
            setComeFromSetting(getArguments().getBoolean("isComeFromSettings", false));
            setPin(getArguments().getBoolean("isPin", false));

            if (isComeFromSetting()) {
                // Setup starts with blank fields, NEXT on the password field and the hint line
                // hidden.
                setOptForNewPin();
                mPin1.requestFocus();

                getRootView().findViewById(R.id.pin_frg_root_container)
                        .setBackgroundColor(getActivity().getResources()
                                .getColor(R.color.application_container_background_color));
            } else {
                mAppIconView.setVisibility(View.VISIBLE);
                // On unlock, a true isNewPassword makes performDoneOpration treat the entry as a
                // new passcode to save instead of validating it.
                setNewPattern(PasswordUtils.isNewPassword(getContext()));
                getRootView().findViewById(R.id.pin_frg_root_container)
                        .setBackgroundColor(getActivity().getResources()
                                .getColor(R.color.alpha_black_medium_dark));
            }
            // A non-empty KeySecurityQuestion switches to the security-answer container and takes
            // the passcode from KeyCurrentPwd; the passcode input is then not set up at all.
            String securityQuestion = getArguments().getString("KeySecurityQuestion", null);
            if (TextUtils.isEmpty(securityQuestion)) {
                showPasscodeViewContainer();
                initPassCodeViewOperation();
            } else {
                mCurrentPattern = getArguments().getString("KeyCurrentPwd");
                showSecurityQusAnsViewContainer();
                setSecurityQuestion(securityQuestion);
            }
            setAppIconVisibility();
        }

    }

    /**
     * Two-step setup driven by mNewPin and mCurrentPattern. Example: entering 1234 with both empty
     * stores mNewPin = 1234 and asks for a re-entry; entering 1234 again sets mCurrentPattern and
     * moves to the hint step; entering 1243 instead shakes and keeps mNewPin, so only the
     * confirmation is retried. Once mCurrentPattern is set, later calls pass both branches and
     * only clear the fields. Outside setup with a new pattern the entry is ignored and the fields
     * cleared. An empty entry just shakes.
     */
    private void performContinueOperation(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                if (isComeFromSetting() && isNewPattern()) {
                    if (TextUtils.isEmpty(mNewPin)) {
                        // An entry that matches the stored passcode is rejected as unchanged with
                        // a toast; mNewPin stays empty, so the user starts over with a new value.
                        boolean isValidPassword = PasswordUtils.isValidPasscode(getContext(), value);
                        if (isValidPassword) {
                            Toast.makeText(getActivity(), getActivity().getResources()
                                            .getString(R.string.APP_LOCK_ERROR_MESSAGE_SAME_PASSCODE),
                                    Toast.LENGTH_SHORT)
                                    .show();
                            setEmptyText();
                            if (isPin()) {
                                mPin1.requestFocus();
                            }
                            return;
                        }
                        mNewPin = value;
                        if (isPin()) {
                            mPin1.requestFocus();
                        }
                        // The first entry is accepted; the host caption now asks for the same
                        // passcode again.
                        mAppLockInterface.onChangeCaption(getActivity().getString(R.string.APP_LOCK_TITLE_RE_ENTER_PASSCODE));
                    } else if (!TextUtils.isEmpty(mNewPin) && TextUtils.isEmpty(mCurrentPattern)) {

                        if (mNewPin.equals(value)) {
                            mCurrentPattern = value;
                            // The host shows a done action and the caption asks for a hint, which
                            // mPwdView collects from here on.
                            mAppLockInterface.onShowDoneActionMenu();
                            mAppLockInterface.onChangeCaption(getActivity().getResources()
                                    .getString(R.string.APP_LOCK_TITLE_ENTER_PASSCODE_HINT));
                            mPwdView.setTransformationMethod(replacementTransformationMethod);
                            if (isPin()) {
                                // In PIN mode the digit row is swapped for the text field, with
                                // plain text input, so the hint is typed there too; the keyboard
                                // is shown after 300 ms.
                                mAppLockInterface.onHideKeyBoard(mPin4);
                                mFourDigitView.setVisibility(View.GONE);
                                mDoneBtn.setVisibility(View.VISIBLE);
                                mPwdView.setInputType(InputType.TYPE_CLASS_TEXT);
                                mPwdView.setVisibility(View.VISIBLE);
                                setAppIconVisibility();
                                mPwdView.requestFocus();
                                mPwdView.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        mAppLockInterface.onShowKeyBoard(mPwdView);
                                    }
                                }, 300);
                            }
                            // DONE routes the next editor action to performDoneOpration. The
                            // save_capt label no longer equals continue_string, so a button click
                            // also goes to the done step.
                            mPwdView.setImeOptions(EditorInfo.IME_ACTION_DONE);
                            mPwdView.setGravity(Gravity.LEFT);
                            mDoneBtn.setText(getActivity().getResources().getString(R.string.save_capt));
                        } else {
                            if (isPin()) {
                                mPin1.requestFocus();
                            }
                            showWrongShakeAnimation();
                        }
                    }
                }
                // Runs after every non-empty entry, including a successful confirmation, so the
                // hint field starts blank.
                setEmptyText();
            } else {
                showWrongShakeAnimation();
            }

        } catch (Exception e) {

        }
    }

    /**
     * Empty entries are rejected only on the unlock screen; in setup an empty hint is accepted.
     * When isNewPattern is false the entry is validated and validatePattern's result returned.
     * Otherwise it is kept as mHintAnswer and savePattern runs, which does nothing until
     * mCurrentPattern is set, and false is returned.
     */
    private boolean performDoneOpration(String value) {
        if (TextUtils.isEmpty(value) && !isComeFromSetting()) {
            showWrongShakeAnimation();
        } else {
            if (!isNewPattern()) {
                return validatePattern(value);
            } else {
                mHintAnswer = value;
                savePattern();
            }
        }
        return false;
    }

    /**
     * Returns true only when a digit field is empty, after shaking; the editor listeners use this
     * as their consumed flag.
     */
    private boolean performPinOperation(boolean isContinue) {
        String pin1 = mPin1.getText()
                .toString();
        String pin2 = mPin2.getText()
                .toString();
        String pin3 = mPin3.getText()
                .toString();
        String pin4 = mPin4.getText()
                .toString();
        if (TextUtils.isEmpty(pin1) || TextUtils.isEmpty(pin2) || TextUtils.isEmpty(pin3) || TextUtils.isEmpty(pin4)) {
            showWrongShakeAnimation();
            return true;
        } else {
            if (isContinue) {
                performContinueOperation(pin1 + pin2 + pin3 + pin4);
            } else {
                boolean value = performDoneOpration(pin1 + pin2 + pin3 + pin4);
                // validatePattern returns true when the entry was not accepted, so focus goes back
                // to pin_1 for another try.
                if (value) {
                    mPin1.requestFocus();
                }
            }
        }
        return false;
    }

    /**
     * Commits the confirmed passcode: saves it, the text of mPwdView as the hint, and the type
     * FOUR_DIGIT or ALPHA_NUMERIC, turns the lock on and resets the attempt count and blocked
     * flag. isPwDAdded is read before the save, so onSuccess gets the state from before this save.
     */
    private void savePasscode() {
        if (!TextUtils.isEmpty(mCurrentPattern)) {

            AppLockPreferences appLockPreferences = AppLockPreferences.getInstance(getContext());
            boolean isPwDAdded = PasswordUtils.isNewPassword(getContext());
            PasswordUtils.savePassword(getContext(), mCurrentPattern);
            appLockPreferences.savePasswordHint(mPwdView.getText()
                    .toString());
            appLockPreferences.savePasswordType((isPin() ? "FOUR_DIGIT" : "ALPHA_NUMERIC"));
            appLockPreferences.setAppLockStatus(true);

            appLockPreferences.setPasswordAttempt(0);
            appLockPreferences.setAppLockBlockedForCertainTime(false);

            // Stops this app's AppLockService if it is running, alongside the reset of the blocked
            // flag just above.
            if (isServiceRunning(AppLockService.class)) {
                getActivity().stopService(new Intent(getActivity(), AppLockService.class));
            }

            if (mAppLockInterface != null) {
                // The host is told of success and shows the app lock screen sliding in from the
                // left; the toast follows either way.
                mAppLockInterface.onSuccess(false, isPwDAdded);
                mAppLockInterface.onShowAppLockFragment(R.anim.slide_from_left, 0);
            }


            Toast.makeText(getActivity(), getActivity().getResources()
                    .getString(R.string.successfully_pin_saved), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Only ever hides: initViews makes the icon visible on the unlock path, and in setup INVISIBLE
     * keeps the icon's layout space while hiding it.
     */
    private void setAppIconVisibility() {
        if (isComeFromSetting()) {
            mAppIconView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Null-tolerant, since it can be called before initViews has bound every field.
     */
    private void setEmptyText(BCREditText textView) {
        if (textView != null) {
            textView.setText("");
        }
    }

    /**
     * Clears the five passcode inputs; the security-answer field is left as it is.
     */
    private void setEmptyText() {
        setEmptyText(mPwdView);
        setEmptyText(mPin1);
        setEmptyText(mPin2);
        setEmptyText(mPin3);
        setEmptyText(mPin4);
    }

    /**
     * Puts the screen into new-passcode entry: blank fields, isNewPattern on, NEXT on the password
     * field so the first submit is a continue step, and the hint line hidden.
     */
    private void setOptForNewPin() {
        setEmptyText();
        setNewPattern(true);
        mPwdView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mHintTxt.setVisibility(View.GONE);
    }

    /**
     * Registers a global layout listener that removes itself on its first call, reading mRootView,
     * which the getRootView call here has just filled.
     */
    private void setPasscodeViewMargin() {
        if (getRootView() != null) {
            getRootView().getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            mRootView.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        }
                    });
        }
    }

    private void setSecurityQuestion(String question) {

    }

    /**
     * Both container views must be bound; if either is null neither visibility changes.
     */
    private void showPasscodeViewContainer() {
        if (mPasscodeContView != null && mSecurityQusAnsContView != null) {
            mPasscodeContView.setVisibility(View.VISIBLE);
            mSecurityQusAnsContView.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE keeps the passcode container's space in the layout. The keyboard is requested at
     * once here, not after the 300 ms delay used for the passcode fields.
     */
    private void showSecurityQusAnsViewContainer() {
        if (mPasscodeContView != null && mSecurityQusAnsContView != null) {
            mPasscodeContView.setVisibility(View.INVISIBLE);
            mSecurityQusAnsContView.setVisibility(View.VISIBLE);
            if (mSecurityAnsView != null) {
                mSecurityAnsView.requestFocus();
                mAppLockInterface.onShowKeyBoard(mSecurityAnsView);
            }
        }
    }

    /**
     * Vibrates for 300 ms and shakes the input that is showing: the password field when visible,
     * otherwise the digit row.
     */
    private void showWrongShakeAnimation() {
        Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(300);
        if (mPwdView.getVisibility() == View.VISIBLE) {
            ZAnimationUtils.shakeAnimation(mPwdView);
        } else {
            ZAnimationUtils.shakeAnimation(mFourDigitView);
        }
    }

    /**
     * Starts a lockout: records SystemClock.elapsedRealtime() as a string, stops any running
     * AppLockService so a fresh start follows with sessionExpireType 101, then asks the host to
     * show the lock message.
     */
    private void startApplockService(boolean isShowAppLockRetryAttemptExceed) {
        AppLockPreferences appLockPreferences = AppLockPreferences.getInstance(getActivity());
        appLockPreferences.setCurrentTimeForAppLockBlocked(String.valueOf(SystemClock.elapsedRealtime()));
        if (isServiceRunning(AppLockService.class)) {
            getActivity().stopService(new Intent(getActivity(), AppLockService.class));
        }
        Intent appLockServiceIntent = new Intent(getActivity(), AppLockService.class);
        appLockServiceIntent.putExtra("sessionExpireType", 101);
        getActivity().startService(appLockServiceIntent);
        mAppLockInterface.onShowAppLockMessage(isShowAppLockRetryAttemptExceed);
    }

    /**
     * Returns false when the entry is accepted, and also for a wrong entry in setup outside hint
     * validation. Returns true for an empty value, for a wrong entry during hint validation and
     * for a wrong entry on unlock. Example on unlock with a stored count of 2: a wrong entry
     * raises it to 3, saves 3, clears the fields, shows the stored hint if there is one and
     * shakes.
     */
    private boolean validatePattern(String value) {
        boolean isPatternValidResult = true;
        if (!TextUtils.isEmpty(value)) {
            boolean isValidPassword = PasswordUtils.isValidPasscode(getActivity(), value);
            // A correct entry counts only while the host is attached: onSuccess gets
            // isHintQuestionValidation, the host is asked to hide the keyboard for pin_4 and the
            // password field, and three session flags are written.
            if (isValidPassword && mAppLockInterface != null) {
                isPatternValidResult = false;
                mAppLockInterface.onSuccess(isHintQuestionValidation(), false);
                mAppLockInterface.onHideKeyBoard(mPin4);
                mAppLockInterface.onHideKeyBoard(mPwdView);
                AppLockPreferences.getInstance(getContext())
                        .setOneTimePasswordAsked();
                AppLockPreferences.getInstance(getContext())
                        .setLockSessionStatus(false);
                AppLockPreferences.getInstance(getContext())
                        .setEligibleToStartSession(true);
            } else {
                isPatternValidResult = true;
                if (isHintQuestionValidation()) {
                    setEmptyText();
                    showWrongShakeAnimation();
                } else if (!isComeFromSetting()) {
                    // Failures are counted only on the unlock screen. The count starts from the
                    // stored attempt total read in initViews and is written back after every
                    // failure. Starting from 0, the third wrong entry shows the saved
                    // hint and the fifth starts the lockout.
                    mFailedPinCount++;
                    AppLockPreferences.getInstance(getActivity()).setPasswordAttempt(mFailedPinCount);
                    setEmptyText();
                    if (mFailedPinCount >= mMaximumAttempt) {
                        AppLockPreferences appLockPreferences = AppLockPreferences.getInstance(getActivity());
                        appLockPreferences.setPasswordAttempt(mFailedPinCount);
                        startApplockService(true);
                        showWrongShakeAnimation();

                    } else if (mFailedPinCount == mForgotPwdShowCount) {
                        // The hint line appears only when a hint was stored; the shake happens in
                        // both cases.
                        if (!TextUtils.isEmpty(AppLockPreferences.getInstance(getActivity())
                                .getPasswordHint())) {
                            String passwordHint = getActivity().getResources()
                                    .getString(R.string.pwd_hint_text) + AppLockPreferences.getInstance(getActivity())
                                    .getPasswordHint();
                            mHintTxt.setText(passwordHint);

                            mHintTxt.setVisibility(View.VISIBLE);
                            ZAnimationUtils.fadeIn(mHintTxt, 500);
                        }
                        showWrongShakeAnimation();
                    } else {

                        showWrongShakeAnimation();
                    }
                } else {
                    // In setup a wrong entry is neither counted nor shaken.
                    isPatternValidResult = false;
                }
            }
        }
        return isPatternValidResult;
    }

    public boolean isComeFromSetting() {
        return isComeFromSetting;
    }

    public void setComeFromSetting(boolean comeFromSetting) {
        isComeFromSetting = comeFromSetting;
    }

    public boolean isHintQuestionValidation() {
        return isHintQuestionValidation;
    }

    public boolean isNewPattern() {
        return isNewPattern;
    }

    public void setNewPattern(boolean newPattern) {
        isNewPattern = newPattern;
    }

    public boolean isPin() {
        return isPin;
    }

    public void setPin(boolean pin) {
        isPin = pin;
    }

    /**
     * Scans running services for one whose class name equals serviceClass and whose uid is this
     * app's, so a same-named service from another app never matches.
     */
    protected boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) BCRApplication.Companion.getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName()
                    .equals(runningServiceInfo.service.getClassName()) && runningServiceInfo.uid == BCRApplication.Companion.getContext()
                    .getApplicationInfo().uid) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        if (context instanceof AppLockInterface) {
            mAppLockInterface = (AppLockInterface) context;
        } else {
            CoroutineErrors.zsException("Must implement AppLockInterface");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.unlock_txt) {
            String value;
            if (mPwdView.getVisibility() != View.VISIBLE) {
                value = getPin();
            } else {
                value = mPwdView.getText()
                        .toString();
            }
            if (isComeFromSetting() && mDoneBtn.getText()
                    .toString()
                    .equals(getActivity().getString(R.string.continue_string))) {
                performContinueOperation(value);
            } else {
                performDoneOpration(value);
            }
        } else if (id == R.id.passcode_save_btn) {
            performDoneOpration(mSecurityAnsView.getText()
                    .toString());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-runs the layout listener setup and the icon hiding after a configuration change, such
        // as a rotation.
        super.onConfigurationChanged(newConfig);
        setPasscodeViewMargin();
        setAppIconVisibility();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pin_new, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        initViews();
    }

    /**
     * Runs only with a confirmed mCurrentPattern. With no security salt stored, it packs the
     * passcode, its type, the current mPwdView text as hint, an empty lock server salt and lock
     * mode on into a Passcode and hands it to the security-question screen with 1041, saving
     * nothing here. With a salt present it saves through savePasscode.
     */
    public void savePattern() {
        if (AppLockPreferences.getInstance(getContext()) != null && !TextUtils.isEmpty(mCurrentPattern)) {
            if (TextUtils.isEmpty(AppLockPreferences.getInstance(getContext())
                    .getSecuritySalt())) {
                Passcode passcode = new Passcode();
                passcode.setPasscode(mCurrentPattern);
                passcode.setPasscodeType((isPin() ? "FOUR_DIGIT" : "ALPHA_NUMERIC"));
                passcode.setPasscodeHint(mPwdView.getText()
                        .toString());
                passcode.setLockServerSalt("");
                passcode.setLockModeStatus(true);
                mAppLockInterface.onChangeCaption(getActivity().getResources()
                        .getString(R.string.security_questions_caption));
                mAppLockInterface.onShowSecurityQuestionFragment(passcode, 1041);
            } else {
                savePasscode();
            }
        }
    }

}

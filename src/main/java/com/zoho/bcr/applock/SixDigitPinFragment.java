/*
 * Drives a six-box PIN screen that either unlocks the app or, when opened from settings, sets a
 * new PIN with an optional hint. Each box moves focus on after one character and DEL steps back,
 * and filling the sixth box submits the six characters joined in order after a short delay. In
 * unlock mode the PIN goes through validatePattern, which counts failures in AppLockPreferences,
 * shows the stored hint at the third failure and starts AppLockService once the limit is reached.
 * In settings mode performContinueOperation takes a first entry, then a matching confirmation,
 * then swaps to a single text field for the hint, and savePattern either opens the security
 * question screen or stores the PIN. Results go back to the host activity through
 * AppLockInterface, which onAttach obtains.
 */
package com.zoho.bcr.applock;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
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
import android.text.method.ReplacementTransformationMethod;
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
 * Listens for clicks on the unlock/done button and on the save button of the security question
 * layout, and routes both through onClick.
 */
public class SixDigitPinFragment extends Fragment implements View.OnClickListener {

    /**
     * Each box holds one character; its watcher moves focus on when the length reaches 1, and
     * getPin and performPinOperation join the six boxes in order.
     */
    private BCREditText mPin1;
    private BCREditText mPin2;
    private BCREditText mPin3;
    private BCREditText mPin4;
    private BCREditText mPin5;
    private BCREditText mPin6;
    /**
     * Single-line text field used for the optional hint after a new PIN is confirmed; when it is
     * visible it is also the source for onClick and the target of the shake animation.
     */
    private BCREditText mPwdView;
    /**
     * Answer field in the security question layout; IME done or the save button passes its text to
     * performDoneOpration.
     */
    private BCREditText mSecurityAnsView;
    private BCRTextView mDoneBtn;
    private BCRTextView mSecurityQuesView;
    /**
     * Loaded from AppLockPreferences in initViews, so failures add up across screens until
     * savePasscode resets the stored count to 0.
     */
    private int mFailedPinCount = 0;
    /**
     * Failure count at which validatePattern starts AppLockService; with the default 5, the fifth
     * wrong PIN triggers it.
     */
    private int mMaximumAttempt = 5;
    private View mAppIconView;

    /**
     * Failure count at which the stored hint is shown; the check is an equality, so with 3 it
     * appears on the third failure and not on later ones.
     */
    private int mForgotPwdShowCount = 3;
    private View mHintView;
    /**
     * True while a PIN is being set rather than checked; when it is set, performDoneOpration saves
     * instead of validating.
     */
    private boolean isNewPattern = false;
    private View mRootView;
    /**
     * mNewPin holds the first entry of a new PIN until the confirmation entry is compared with it.
     */
    private String mNewPin,mHintQuestion,mHintAnswer;
    /**
     * Set to the confirmed new PIN in settings mode; in security question mode it is read from the
     * KeyCurrentPwd argument. savePattern and savePasscode do nothing while it is empty.
     */
    private String mCurrentPattern;
    /**
     * Read from the isComeFromSettings argument; selects set-new-PIN mode and dark-on-light colors
     * instead of unlock mode.
     */
    private boolean isComeFromSetting = false;
    private boolean isHintQuestionValidation = false;
    /**
     * The attached activity, assigned in onAttach; every navigation, keyboard and result callback
     * goes through it.
     */
    private AppLockInterface mAppLockInterface;
    /**
     * Containers toggled between the PIN entry layout and the security question layout;
     * mSixDigitView is the row of boxes that is shaken, and hidden once a new PIN is confirmed.
     */
    private View mPasscodeContView,mSecurityQusAnsContView,mSixDigitView;
  private TextView mTitleHintView;

    public SixDigitPinFragment() {
        // Required empty public constructor
    }

    /**
     * With empty original and replacement arrays no character is swapped, so the hint field shows
     * its text as typed once this becomes its transformation method.
     */
    ReplacementTransformationMethod replacementTransformationMethod = new ReplacementTransformationMethod() {
        @Override
        protected char[] getOriginal() {
            char[] original={};
            return original;
        }

        @Override
        protected char[] getReplacement() {
            char[] replacement={};
            return replacement;

        }
    };

    /**
     * Moves focus to the next box as soon as this box holds one character; clearing a box leaves
     * the length at 0 and so does not move focus.
     */
    TextWatcher mPin1TextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            if (editable.length() == 1) {
                mPin2.requestFocus();
            }
        }
    };
    /**
     * The chain goes on box by box, so typing six digits walks focus from mPin1 to mPin6 without
     * the user tapping.
     */
    TextWatcher mPin2TextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            if (editable.length() == 1) {
                mPin3.requestFocus();
            }
        }
    };
    TextWatcher mPin3TextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            if (editable.length() == 1) {
                mPin4.requestFocus();
            }
        }
    };
    TextWatcher mPin4TextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            if (editable.length() == 1) {
                mPin5.requestFocus();
            }
        }
    };
    TextWatcher mPin5TextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            if (editable.length() == 1) {
                mPin6.requestFocus();
            }
        }
    };

    /**
     * The last box has no box after it, so its watcher submits the PIN instead.
     */
    TextWatcher mPin6TextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(final Editable editable) {
            // The length check runs 100 ms later on the main thread against the same Editable, so
            // it sees the box as it is then; a digit deleted within that time cancels the submit.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (editable.length() == 1) {
                        // The settings flag picks between the continue path (set and confirm a new
                        // PIN) and the done path (check the PIN).
                        if (isComeFromSetting()){
                            performPinOperation(true);
                        }
                        else {
                            performPinOperation(false);

                        }
                    }

                }
            },100);

        }
    };


    /**
     * Joins the six boxes in order; an empty box adds nothing, so the result can be shorter than
     * six characters.
     */
    private String getPin() {

        String result, pin1, pin2, pin3, pin4, pin5, pin6;

        pin1 = mPin1.getText().toString();
        pin2 = mPin2.getText().toString();
        pin3 = mPin3.getText().toString();
        pin4 = mPin4.getText().toString();
        pin5 = mPin5.getText().toString();
        pin6 = mPin6.getText().toString();


        result = pin1 + pin2 + pin3 + pin4 + pin5 + pin6;
        return result;

    }

    /**
     * Acts on key-down only. When the box has text, DEL clears it and consumes the key. When the box
     * is empty, DEL clears the previous box and moves focus back, and the key is then left to default
     * handling.
     */
    View.OnKeyListener pinDeleteKeyListener = new View.OnKeyListener() {
        // Registered only on boxes two to six, so DEL in the first box gets default handling. The
        // cast relies on the view being one of those BCREditText boxes. The visibility check keeps
        // focus from moving to a hidden box.
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            BCREditText editText = (BCREditText) v;
            String text = editText.getText().toString();

            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {

                if (!TextUtils.isEmpty(text)) {
                    setEmptyText(editText);
                    return true;
                } else {

                    int id = v.getId();
                    if (id == R.id.pin_2) {
                        if (mPin1.getVisibility() == View.VISIBLE) {
                            setEmptyText(mPin1);
                            mPin1.requestFocus();
                        }
                    } else if (id == R.id.pin_3) {
                        if (mPin2.getVisibility() == View.VISIBLE) {
                            setEmptyText(mPin2);
                            mPin2.requestFocus();
                        }
                    } else if (id == R.id.pin_4) {
                        if (mPin3.getVisibility() == View.VISIBLE) {
                            setEmptyText(mPin3);
                            mPin3.requestFocus();
                        }
                    } else if (id == R.id.pin_5) {
                        if (mPin4.getVisibility() == View.VISIBLE) {
                            setEmptyText(mPin4);
                            mPin4.requestFocus();
                        }
                    } else if (id == R.id.pin_6) {
                        if (mPin5.getVisibility() == View.VISIBLE) {
                            setEmptyText(mPin5);
                            mPin5.requestFocus();
                        }

                    }
                }

            }
            return false;
        }
    };


  /**
   * Closing the keyboard with back from any field ends the screen through onCustomFinish, passing
   * whether it was opened from settings.
   */
  BCREditText.EditTextImeBackListener  editTextImeBackListener = new BCREditText.EditTextImeBackListener() {
        @Override
        public void onImeBack(BCREditText ctrl, String text) {
            mAppLockInterface.onCustomFinish(isComeFromSetting());

        }
    };


    /**
     * Handles the keyboard action key. On NEXT from boxes one to five, an empty box shakes and
     * consumes the action, while a filled one returns false so default handling moves focus on.
     * NEXT on a filled sixth box calls performPinOperation(true), the continue path; DONE calls
     * performPinOperation(false).
     */
    TextView.OnEditorActionListener pinEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {


            int id = v.getId();

            if (actionId == EditorInfo.IME_ACTION_NEXT) {

                if (id == R.id.pin_1) {

                    if (TextUtils.isEmpty(mPin1.getText().toString())) {
                        showWrongShakeAnimation();
                        return true;
                    }

                } else if (id == R.id.pin_2) {


                    if (TextUtils.isEmpty(mPin2.getText().toString())) {
                        showWrongShakeAnimation();
                        return true;
                    }


                } else if (id == R.id.pin_3) {


                    if (TextUtils.isEmpty(mPin3.getText().toString())) {
                        showWrongShakeAnimation();
                        return true;
                    }


                } else if (id == R.id.pin_4) {


                    if (TextUtils.isEmpty(mPin4.getText().toString())) {
                        showWrongShakeAnimation();
                        return true;
                    }


                } else if (id == R.id.pin_5) {


                    if (TextUtils.isEmpty(mPin5.getText().toString())) {
                        showWrongShakeAnimation();
                        return true;
                    }


                } else if (id == R.id.pin_6) {
                    boolean isNotEmpty = !TextUtils.isEmpty(mPin6.getText().toString());
                    if (isNotEmpty) {
                        return performPinOperation(true);

                    } else {

                        showWrongShakeAnimation();
                        return true;
                    }
                }

            } else if (actionId == EditorInfo.IME_ACTION_DONE) {

                return performPinOperation(false);

            }
            return false;
        }
    };


    /**
     * In unlock mode it shows the title and Done caption and uses white, in settings mode black;
     * the color goes to the text and the background tint of every box, the hint field and the
     * button. The keyboard is requested both through showKeyboardPreDraw and here after 300 ms.
     */
    public void initPassCodeViewOperation() {

        int defaultThemeColor;

        if (!isComeFromSetting()){


            mTitleHintView   .  setVisibility(View.VISIBLE);

            mDoneBtn.setText(getActivity().getResources().getString(R.string.done_capt));

            mTitleHintView.setText(getActivity().getResources().getString(R.string.enter_your_pin_text));
            defaultThemeColor  = Color.WHITE;
        }
        else{
            defaultThemeColor  = Color.BLACK;

        }

        showKeyboardPreDraw();


        mPin1.setTextColor(defaultThemeColor);
        mPin2.setTextColor(defaultThemeColor);
        mPin3.setTextColor(defaultThemeColor);
        mPin4.setTextColor(defaultThemeColor);
        mPin5.setTextColor(defaultThemeColor);
        mPin6.setTextColor(defaultThemeColor);
        mPwdView.setTextColor(defaultThemeColor);
        mDoneBtn.setTextColor(defaultThemeColor);
        mPin1.setBackgroundTintList(ColorStateList.valueOf(defaultThemeColor));
        mPin2.setBackgroundTintList(ColorStateList.valueOf(defaultThemeColor));
        mPin3.setBackgroundTintList(ColorStateList.valueOf(defaultThemeColor));
        mPin4.setBackgroundTintList(ColorStateList.valueOf(defaultThemeColor));
        mPin5.setBackgroundTintList(ColorStateList.valueOf(defaultThemeColor));
        mPin6.setBackgroundTintList(ColorStateList.valueOf(defaultThemeColor));
        mPwdView.setBackgroundTintList(ColorStateList.valueOf(defaultThemeColor));
        mTitleHintView.setTextColor(defaultThemeColor);

        mPin1.postDelayed(new Runnable() {
            @Override
            public void run() {


                mAppLockInterface.onShowKeyBoard(mPin1);


            }
        }, 300);

    }

    /**
     * Binds views and listeners first and reads the arguments afterwards, because the mode setup
     * clears fields, sets IME options and changes visibility on views that must already be bound.
     * Without arguments none of the mode setup runs and the keyboard is not requested here.
     */
    private void initViews() {

        mPin1 = mRootView.findViewById(R.id.pin_1);
        mPin2 = mRootView.findViewById(R.id.pin_2);
        mPin3 = mRootView.findViewById(R.id.pin_3);
        mPin4 = mRootView.findViewById(R.id.pin_4);
        mPin5  = mRootView.findViewById(R.id.pin_5);
        mPin6 = mRootView.findViewById(R.id.pin_6);
        mPwdView = mRootView.findViewById(R.id.pin_pwd_et);
        mSecurityAnsView = mRootView.findViewById(R.id.security_ans_view);
        mAppIconView = mRootView.findViewById(R.id.app_icon);
        mDoneBtn = mRootView.findViewById(R.id.unlock_txt);
        mSecurityQuesView = mRootView.findViewById(R.id.security_ques_view);

        // Restores the persisted failure count so a new screen keeps counting toward the lockout.
        mFailedPinCount = AppLockPreferences.getInstance(getActivity()).getPasswordAttempt();


        // The delete listener is not attached to mPin1 because there is no earlier box to step
        // back to.
        mPin2.setOnKeyListener(pinDeleteKeyListener);
        mPin3.setOnKeyListener(pinDeleteKeyListener);
        mPin4.setOnKeyListener(pinDeleteKeyListener);
        mPin5.setOnKeyListener(pinDeleteKeyListener);
        mPin6 .setOnKeyListener(pinDeleteKeyListener);
        mPin1.requestFocus();
        mPin1.addTextChangedListener(mPin1TextWatcher);
        mPin2.addTextChangedListener(mPin2TextWatcher);
        mPin3.addTextChangedListener(mPin3TextWatcher);
        mPin4.addTextChangedListener(mPin4TextWatcher);
        mPin5.addTextChangedListener(mPin5TextWatcher);
        mPin6.addTextChangedListener(mPin6TextWatcher);

        mPin1.setOnEditorActionListener(pinEditorListener);
        mPin2.setOnEditorActionListener(pinEditorListener);
        mPin3.setOnEditorActionListener(pinEditorListener);
        mPin4.setOnEditorActionListener(pinEditorListener);
        mPin5.setOnEditorActionListener(pinEditorListener);
        mPin6.setOnEditorActionListener(pinEditorListener);
        mPin1.setOnEditTextImeBackListener(editTextImeBackListener);
        mPin2.setOnEditTextImeBackListener(editTextImeBackListener);
        mPin3.setOnEditTextImeBackListener(editTextImeBackListener);
        mPin4.setOnEditTextImeBackListener(editTextImeBackListener);
        mPin5.setOnEditTextImeBackListener(editTextImeBackListener);
        mPin6.setOnEditTextImeBackListener(editTextImeBackListener);
        mPwdView.setOnEditTextImeBackListener(editTextImeBackListener);
        mSecurityAnsView.setOnEditTextImeBackListener(editTextImeBackListener);
        mPasscodeContView = mRootView.findViewById(R.id.pin_passcode_container);
        mSecurityQusAnsContView = mRootView.findViewById(R.id.security_ques_container);
        mHintView = mRootView.findViewById(R.id.hint_txt);
        mSixDigitView = mRootView.findViewById(R.id.six_digit_pin_layout);
        mTitleHintView  = mRootView.findViewById(R.id.hint_title);
        // The hint field starts with NEXT so its action goes to performContinueOperation; it
        // switches to DONE once a new PIN is confirmed.
        mPwdView.setSingleLine();
        mPwdView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mPwdView.setOnEditorActionListener(pwdEditorListener);
        mSecurityAnsView.setTextColor(Color.BLACK);
        mSecurityAnsView.setOnEditorActionListener(passcodeSaveEditorListener);
        mSecurityAnsView.setBackgroundTintList(ColorStateList.valueOf(Color.BLACK));
        mDoneBtn.setOnClickListener(this);
        mRootView.findViewById(R.id.passcode_save_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.app_lock_opt_ques_container).setOnClickListener(this);

        if (getArguments() != null) {
            // setOptForNewPin clears all fields and sets both flags, so opening from settings
            // always means setting a new PIN.
            setComeFromSetting(getArguments().getBoolean("isComeFromSettings", false));

            if (isComeFromSetting()) {
                setOptForNewPin();
                mAppIconView.setVisibility(View.INVISIBLE);
                mRootView.findViewById(R.id.six_pin_frg_root_container).setBackgroundColor(getActivity().getResources().getColor(R.color.application_container_background_color));
            }
            else{
                mAppIconView.setVisibility(View.VISIBLE);
                // In unlock mode isNewPattern mirrors PasswordUtils.isNewPassword, and while it is
                // true performDoneOpration saves rather than validates.
                setNewPattern(PasswordUtils.isNewPassword(getActivity()));
                mRootView.findViewById(R.id.six_pin_frg_root_container).setBackgroundColor(getActivity().getResources().getColor(R.color.alpha_black_medium_dark));

            }


            String securityQuestion = getArguments().getString("KeySecurityQuestion",null);

            // A non-empty KeySecurityQuestion argument shows the question-and-answer layout
            // instead of the boxes and takes the PIN to save from KeyCurrentPwd.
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
     * DONE in the answer field acts like the save button: it records the question text and passes
     * the answer to performDoneOpration.
     */
    TextView.OnEditorActionListener passcodeSaveEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                mHintQuestion = mSecurityQuesView.getText().toString();

                return performDoneOpration(mSecurityAnsView.getText().toString());
            }
            return false;
        }
    };

    /**
     * NEXT continues the new-PIN flow with the field's text and returns false; DONE ends it
     * through performDoneOpration.
     */
    TextView.OnEditorActionListener pwdEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            if (actionId == EditorInfo.IME_ACTION_NEXT) {

                performContinueOperation(mPwdView.getText().toString());

            } else if (actionId == EditorInfo.IME_ACTION_DONE) {

                return performDoneOpration(mPwdView.getText().toString());

            }
            return false;
        }
    };

    /**
     * Two-step new-PIN flow, active only when opened from settings with isNewPattern set. First
     * call: the entry is rejected with a toast if it matches the saved passcode, otherwise it is
     * kept in mNewPin and the caption asks for it again. Second call: a match becomes
     * mCurrentPattern and the screen swaps the boxes for the optional hint field with a Save
     * button; a mismatch shakes and keeps mNewPin, so the next entry is checked against it again.
     * Once mCurrentPattern is set, neither branch runs.
     */
    private void performContinueOperation(String pin) {

        try {
            if (!TextUtils.isEmpty(pin)) {

                if (isComeFromSetting()) {
                    if (isNewPattern()) {
                        if (TextUtils.isEmpty(mNewPin)) {

                            // isValidPasscode compares the entry with the stored passcode, so true
                            // here means the new PIN equals the current one.
                            if (PasswordUtils.isValidPasscode(getActivity(),pin)){
                                Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.APP_LOCK_ERROR_MESSAGE_SAME_PASSCODE),Toast.LENGTH_SHORT).show();
                                setEmptyText();
                                mPin1.requestFocus();
                                return;
                            }
                            else {
                                mNewPin = pin;

                                mPin1.requestFocus();
                                mAppLockInterface.onChangeCaption(getActivity().getResources().getString(R.string.APP_LOCK_TITLE_RE_ENTER_PASSCODE));
                            }



                        } else if (!TextUtils.isEmpty(mNewPin) && TextUtils.isEmpty(mCurrentPattern)) {

                            if (mNewPin.equals(pin)) {
                                mCurrentPattern = pin;
                                mAppLockInterface.onHideKeyBoard(mPin6);
                                mAppLockInterface.onShowDoneActionMenu();
                                mAppLockInterface.onChangeCaption(getActivity().getResources().getString(R.string.APP_LOCK_TITLE_ENTER_PASSCODE_HINT));
                                mAppLockInterface.onHideKeyBoard(mPin4);
                                mSixDigitView.setVisibility(View.GONE);
                                mDoneBtn.setVisibility(View.VISIBLE);
                                // Plain text input with the pass-through transformation, so the
                                // optional hint is readable while it is typed.
                                mPwdView.setTransformationMethod(replacementTransformationMethod);
                                mPwdView.setInputType(InputType.TYPE_CLASS_TEXT);
                                mPwdView.setVisibility(View.VISIBLE);

                                mPwdView.requestFocus();
                                setAppIconVisibility();


                                mPwdView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAppLockInterface.onShowKeyBoard(mPwdView);

                                    }
                                }, 300);

                                mPwdView.setHint(getActivity().getResources().getString(R.string.optional_text));

                                // The hint field now ends with DONE, which pwdEditorListener sends
                                // to performDoneOpration and from there to savePattern.
                                mPwdView.setImeOptions(EditorInfo.IME_ACTION_DONE);
                                mDoneBtn.setText(getActivity().getResources().getString(R.string.save_capt));
                                mDoneBtn.setPadding(0, 30, 0, 0);
                                mDoneBtn.setVisibility(View.VISIBLE);


                            } else {
                                mPin1.requestFocus();
                                showWrongShakeAnimation();
                            }
                        }

                    }
                }

                // All fields are cleared after every non-empty entry, ready for the confirmation
                // or the hint; this also runs when none of the mode branches above applied.
                setEmptyText();

            } else {
                showWrongShakeAnimation();
            }
        } catch (Exception e) {

        }


    }
    /**
     * Unlock mode rejects an empty entry with a shake; settings mode lets it through because the
     * hint is optional. Returns the result of validatePattern, where true means the entry was
     * rejected, and false on every other path.
     */
    private boolean performDoneOpration(String pin){

        if (TextUtils.isEmpty(pin) && !isComeFromSetting()){
            showWrongShakeAnimation();

        }else{

            if (!isNewPattern()) {
                return validatePattern(pin);

            }else{
                // savePattern only acts once mCurrentPattern is set, so calling it before the PIN
                // is confirmed does nothing.
                mHintAnswer = pin;
                savePattern();

            }
        }

        return false;
    }


    /**
     * Submits only when all six boxes hold text, joined in order; otherwise it shakes and returns
     * true so an editor action is consumed. The argument picks the continue path or the done path,
     * and on the done path a rejected PIN puts focus back on the first box. Returns false once a
     * full PIN was passed on.
     */
    private boolean performPinOperation(boolean isComeFromSetting){
        String pin1, pin2, pin3, pin4, pin5, pin6, result;

        pin1 = mPin1.getText().toString();
        pin2 = mPin2.getText().toString();
        pin3 = mPin3.getText().toString();
        pin4 = mPin4.getText().toString();
        pin5 = mPin5.getText().toString();
        pin6 = mPin6.getText().toString();



        if (!TextUtils.isEmpty(pin1) && !TextUtils.isEmpty(pin2) && !TextUtils.isEmpty(pin3)
                && !TextUtils.isEmpty(pin4) && !TextUtils.isEmpty(pin5)
                && !TextUtils.isEmpty(pin6)) {


            if (isComeFromSetting){
                performContinueOperation(pin1 + pin2 + pin3 + pin4 + pin5 + pin6);
            }
            else{
                if (performDoneOpration(pin1 + pin2 + pin3 + pin4 + pin5 + pin6)){
                    mPin1.requestFocus();
                }
            }


        } else {
            showWrongShakeAnimation();
            return true;
        }
        return false;
    }
    /**
     * Persists the confirmed PIN with the hint field's text, type SIX_DIGIT and a zeroed failure
     * count, clears the lockout flag, stops AppLockService if it runs and reports success.
     * isNewPassword is read before savePassword so the callback gets the state from before this
     * save.
     */
    private void savePasscode(){
        if (!TextUtils.isEmpty(mCurrentPattern)) {

            AppLockPreferences mPlePrefs = AppLockPreferences.getInstance(getContext());
            boolean isNewPassword = PasswordUtils.isNewPassword(getContext());

            PasswordUtils.savePassword(getContext(), mCurrentPattern);
            mPlePrefs.savePasswordHint(mPwdView.getText().toString());
            mPlePrefs.savePasswordType("SIX_DIGIT");
            mPlePrefs.setPasswordAttempt(0);
            mPlePrefs.setAppLockBlockedForCertainTime(false);


            if (isServiceRunning(AppLockService.class)) {
                getActivity().stopService(new Intent(getActivity(), AppLockService.class));

            }

            if (mAppLockInterface != null) {
                mAppLockInterface.onSuccess(false,isNewPassword);
                mAppLockInterface.onShowAppLockFragment(R.anim.slide_from_left,0);
            }

            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.successfully_pin_saved), Toast.LENGTH_SHORT).show();

        }

    }



    /**
     * Only hides the icon; in unlock mode the icon keeps the visibility that initViews gave it.
     */
    private void setAppIconVisibility() {

        if (isComeFromSetting()) {
            mAppIconView.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Clears the hint field and all six boxes; the box watchers see length 0 and leave focus
     * alone, so callers set focus themselves.
     */
    private void setEmptyText() {
        setEmptyText(mPwdView);
        setEmptyText(mPin1);
        setEmptyText(mPin2);
        setEmptyText(mPin3);
        setEmptyText(mPin4);
        setEmptyText(mPin5);
        setEmptyText(mPin6);
    }


    /**
     * The parameter shadows the mPwdView field; whichever field is passed is the one cleared, and
     * null is skipped.
     */
    private void setEmptyText(BCREditText mPwdView) {
        if (mPwdView != null) {
            mPwdView.setText("");
        }
    }

    /**
     * Also resets the hint field to NEXT so its action key keeps the flow going until a PIN is
     * confirmed.
     */
    private void setOptForNewPin() {
        setEmptyText();
        setNewPattern(true);
        setComeFromSetting(true);
        mPwdView.setImeOptions(EditorInfo.IME_ACTION_NEXT);


    }


    public boolean isNewPattern() {
        return isNewPattern;
    }

    public void setNewPattern(boolean newPattern) {
        isNewPattern = newPattern;
    }

    public boolean isComeFromSetting() {
        return isComeFromSetting;
    }

    public void setComeFromSetting(boolean comeFromSetting) {
        isComeFromSetting = comeFromSetting;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_six_digit_pin_new, container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Asks for the soft keyboard to be visible when this window gets focus, so the keyboard
        // shows with the screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mRootView = rootView;
        // mRootView must be set before initViews, which looks up every view from it.
        initViews();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof AppLockInterface) {
            mAppLockInterface = (AppLockInterface) activity;
        } else {

            CoroutineErrors.report("Must implement AppLockInterface");
        }
    }

    @Override
    public void onClick(View v) {
        // The unlock button reads from the hint field when it is visible and from the six boxes
        // otherwise. The continue path is chosen only in settings mode when the button's label
        // equals the continue string, so the label also acts as state.
        int vid = v.getId();

        if (vid == R.id.unlock_txt) {


            String pin;

            if ( mPwdView.getVisibility()!=View.VISIBLE){

                pin = getPin();

            }
            else{

                pin = mPwdView.getText().toString();
            }

            if (isComeFromSetting() && mDoneBtn.getText().toString().equals(getActivity().getString(R.string.continue_string))) {

                performContinueOperation(pin);
            } else {
                performDoneOpration(pin);

            }
        }else if (vid == R.id.passcode_save_btn){
            // The save button in the question layout records the question text and submits the
            // answer.
            mHintQuestion = mSecurityQuesView.getText().toString();
            performDoneOpration(mSecurityAnsView.getText().toString());


        }

    }


    /**
     * Stores the current elapsedRealtime as the start of the block, stops any running
     * AppLockService and starts it again with sessionExpireType 101, then lets the host show the
     * lock message. elapsedRealtime counts from boot, so the stored value only compares with
     * readings taken since the same boot.
     */
    private void startApplockService(boolean isStartedByApp){

        AppLockPreferences.getInstance(getActivity()).setCurrentTimeForAppLockBlocked(String.valueOf(SystemClock.elapsedRealtime()));
        if (isServiceRunning(AppLockService.class)) {
            getActivity().stopService(new Intent(getActivity(), AppLockService.class));
        }
        Intent intent = new Intent(getActivity(), AppLockService.class);
        intent.putExtra("sessionExpireType", 101);
        getActivity().startService(intent);
        mAppLockInterface.onShowAppLockMessage(isStartedByApp);

    }

    /**
     * Scans the running services and matches both the class name and this app's uid, so a
     * same-named service of another app does not count. On newer Android versions
     * getRunningServices reports only the caller's own services, which is all this check needs.
     */
    protected boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) BCRApplication.Companion.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()) && (service.uid == BCRApplication.Companion.getContext().getApplicationInfo().uid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when the PIN is accepted and true when it is rejected; performPinOperation
     * puts focus back on the first box on true. On success the host is told, both keyboards are
     * hidden and the session flags in AppLockPreferences are updated. An empty PIN is rejected
     * without counting a failure.
     */
    private boolean validatePattern(String pin) {
        if (!TextUtils.isEmpty(pin)) {

            if (PasswordUtils.isValidPasscode(getActivity(), pin)) {
                if (mAppLockInterface != null){
                    mAppLockInterface.onSuccess(isHintQuestionValidation(),false);
                    mAppLockInterface.onHideKeyBoard(mPin6);
                    mAppLockInterface.onHideKeyBoard(mPwdView);
                    AppLockPreferences.getInstance(getActivity()).setOneTimePasswordAsked();
                    AppLockPreferences.getInstance(getActivity()).setLockSessionStatus(false);
                    AppLockPreferences.getInstance(getActivity()).setEligibleToStartSession(true);
                    return false;

                }

            }

            // While a security answer is being validated, a wrong entry only clears and shakes; it
            // does not count toward the lockout.
            if (isHintQuestionValidation()){
                setEmptyText();

                showWrongShakeAnimation();
                return true;

            }else{


                // Example: with 4 failures stored, one more makes 5, which reaches mMaximumAttempt
                // and starts the lock service; with 2 stored, one more makes 3 and shows the hint.
                mFailedPinCount+=1;
                AppLockPreferences.getInstance(getActivity()).setPasswordAttempt(mFailedPinCount);
                setEmptyText();

              // The counter is written back after every failure and reset to 0 in savePasscode.
              if (mFailedPinCount >= mMaximumAttempt){




                  AppLockPreferences.getInstance(getActivity()).setPasswordAttempt(mFailedPinCount);
                    startApplockService(true);



                } else if (mFailedPinCount == mForgotPwdShowCount) {

                  // The hint appears only if one was saved; an empty hint leaves the view hidden.
                  String passwordHint = AppLockPreferences.getInstance(getActivity()).getPasswordHint();

                  if (!TextUtils.isEmpty(passwordHint)){

                        String hint = getActivity().getResources().getString(R.string.pwd_hint_text)+passwordHint;
                        ((BCRTextView)mHintView).setText(hint);
                        mHintView.setVisibility(View.VISIBLE);
                        ZAnimationUtils.fadeIn(mHintView, 500);
                    }

                }

                // Every counted failure ends with a shake, including the one that starts the
                // lockout.
                showWrongShakeAnimation();

            }

        }
        return  true;




    }


    /**
     * Waits for the first pre-draw pass of the box row and removes the listener so it runs once,
     * then focuses the first box and shows the keyboard 300 ms later. Returning true lets that
     * draw go ahead. Without an observer it does the same at once.
     */
    private void showKeyboardPreDraw() {

        ViewTreeObserver viewTreeObserver = mSixDigitView.getViewTreeObserver();
        if (viewTreeObserver != null) {
            viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    mSixDigitView.getViewTreeObserver().removeOnPreDrawListener(this);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    layoutParams.addRule(RelativeLayout.BELOW, R.id.four_digit_pin_layout);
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
            mPin1.requestFocus();

            mPin1.postDelayed(new Runnable() {
                @Override
                public void run() {

                    mAppLockInterface.onShowKeyBoard(mPin1);

                }
            }, 300);
        }


    }

    /**
     * Vibrates for 300 ms and shakes whichever input is showing: the hint field when it is
     * visible, otherwise the box row. vibrate(long) needs the VIBRATE permission.
     */
    private void showWrongShakeAnimation() {

        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(300);
        if (mPwdView.getVisibility() == View.VISIBLE) {
            ZAnimationUtils.shakeAnimation(mPwdView);

        } else {
            ZAnimationUtils.shakeAnimation(mSixDigitView);

        }

    }

    /**
     * Runs only once mCurrentPattern holds a confirmed PIN. If no security salt is stored yet, it
     * bundles the PIN, type, hint, an empty server salt and lock mode on into a Passcode and hands
     * it to the security question screen with code 1041 instead of saving; otherwise savePasscode
     * stores it at once.
     */
    public void savePattern(){

        if (AppLockPreferences.getInstance(getActivity()) !=null) {

            if (!TextUtils.isEmpty(mCurrentPattern)) {
                String answer = AppLockPreferences.getInstance(getContext()).getSecuritySalt();
                if (TextUtils.isEmpty(answer)) {
                    Passcode mPasscode = new Passcode();
                    mPasscode.setPasscode(mCurrentPattern);
                    mPasscode.setPasscodeType("SIX_DIGIT");
                    mPasscode.setPasscodeHint(mPwdView.getText().toString());
                    mPasscode.setLockServerSalt("");
                    mPasscode.setLockModeStatus(true);
                    mAppLockInterface.onChangeCaption(getActivity().getResources().getString(R.string.security_questions_caption));

                    mAppLockInterface.onShowSecurityQuestionFragment(mPasscode, 1041);
                } else {

                    savePasscode();

                }

            }
        }
    }

    /**
     * Ignores an empty question or an unbound view, leaving the label's layout text.
     */
    private void setSecurityQuestion(String securityQuestion) {
        if (!TextUtils.isEmpty(securityQuestion) && mSecurityQuesView != null){
            mSecurityQuesView.setText(securityQuestion);
        }
    }
    /**
     * Hides the boxes, shows the question layout and focuses the answer field, then requests the
     * keyboard after 300 ms.
     */
    private void showSecurityQusAnsViewContainer() {
        if (mPasscodeContView != null && mSecurityQusAnsContView != null) {
            mPasscodeContView.setVisibility(View.GONE);
            mSecurityQusAnsContView.setVisibility(View.VISIBLE);
            if (mSecurityAnsView != null) {
                mSecurityAnsView.requestFocus();

                mSecurityAnsView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAppLockInterface.onShowKeyBoard(mSecurityAnsView);

                    }
                }, 300);



            }
        }
    }

    /**
     * Only toggles visibility; the box row itself is set up by initPassCodeViewOperation.
     */
    private void showPasscodeViewContainer() {
        if (mPasscodeContView  != null && mSecurityQusAnsContView != null) {
            mPasscodeContView.setVisibility(View.VISIBLE);
            mSecurityQusAnsContView.setVisibility(View.GONE);

        }
    }


    /**
     * validatePattern reads this to decide whether a wrong entry counts toward the lockout.
     */
    public boolean isHintQuestionValidation() {
        return isHintQuestionValidation;
    }


}

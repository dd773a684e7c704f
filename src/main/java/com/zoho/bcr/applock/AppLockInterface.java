package com.zoho.bcr.applock;

import android.text.Spanned;
import android.view.View;

import com.zoho.bcr.helpers.Passcode;

/**
 * AppLockInterface class to contain all app lock related operations
 */
public interface AppLockInterface {

    /**
     * called when the app lock setting is switched
     * @param isAppLockEnable boolean for swithing setting for app Lock
     */
    void onAppLockModeChanged(boolean isAppLockEnable);

    /**
     * Change caption according to the passcode selection
     * @param caption  caption text for the fragment title
     */
    void onChangeCaption(String caption);

    /**
     * For creating fragments and show them
     * @param requestCode  requestCode for the particular fragment
     * @param fragmentType For deciding which type of passcode user has selected
     */
    void onShowAppLockFragment(int fragmentType, int requestCode);

    /**
     * For showing pin selection fragment
     */
    void onSelectPin();

    /**
     * For showing pattern selection fragment
     */
    void onSelectPattern();

    /**
     * For showing password selection fragment
     */
    void onSelectPassword();

    /**
     * For showing six digit pin fragment
     */
    void onSelectSixDigitPin();


    /**
     * For every state on success lock operation's
     * @param isSuccess success or not
     * @param isFingerPrint fingerPrint to application or not
     */
    void onSuccess(boolean isSuccess, boolean isFingerPrint);

    /**
     * For creating security question
     * @param passcode passcode
     * @param requestCode requestCode for particular request
     */
    void onShowSecurityQuestionFragment(Passcode passcode, int requestCode);

    /**
     * Declared with no argument. Both fragments shown call this interface only through the
     * activity they are attached to, so nothing fires if that activity does not implement it.
     */
    void onShowDoneActionMenu();

    /**
     * To show activities
     * @param requestCode request code
     */
    void onShowAppLockActivity(int requestCode);

    /**
     * call when the user wants to finish the current fragment
     * @param showMessage boolean value
     */
    void onCustomFinish(boolean showMessage);

    /**
     * For showing option fragment for selecting passcode methods
     */
    void onShowAppLockOptionFragment();

    /**
     * for selecting none type in the fragment
     */
    void onSelectNone();

    /**
     * for dismissing alert when user is using other passcode
     * @param isDismiss boolean value for show and hide
     */
    void onShowAppLockMessage(boolean isDismiss);

    /**
     * for handling change operations(change from one passcode to another passcode)
     */
    void onChangePassword();

    /**
     * @param spanned title from spannable
     * for setting up title using Spannable instance
     */
    void onSetSubheadingForTitle(Spanned spanned);

    /**
     * Declared with no argument, unlike onSetSubheadingForTitle, which takes the Spanned text to
     * show. Any implementation must handle being called when no subheading is set.
     */
    void hideSubheadingForTitle();

    /**
     * @param view for hiding the keyboard
     */
    void onHideKeyBoard(View view);

    /**
     * @param view for showing the keyboard
     */
    void onShowKeyBoard(View view);

}

/*
 * Shows a dialog that lists the signed-in accounts kept in the local database, so the user can
 * pick one to fetch a token for or add a new account. When the dialog is built, accounts from the
 * SSO package that are not yet stored are added to the database, and then the list is filled from
 * it. Picking an account starts a token fetch, and the add button opens the login flow. Both paths
 * clear userCancelled before the dialog is dismissed. Any other dismissal, including the one
 * forced in onPause, reports user_cancelled through the shared token callback.
 */
package com.zoho.accounts.zohoaccounts;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccountsChooserDialog extends DialogFragment {
    private Context context;
    private IAMTokenCallback tokenCallback;
    private AccountsDialogListAdapter adapter = null;
    private LinearLayoutManager manager = null;
    private ArrayList<UserData> accounts;
    private ProgressBar progressBar;
    /**
     * Starts true and is cleared only by an account tap or by opening the login screen, so
     * onDismiss can tell a real choice from the dialog simply being closed.
     */
    private boolean userCancelled=true;
    @Override
    public void onResume() {
        try{
            // Stretches the dialog to the full screen width each time it resumes. If the dialog or
            // its window is null, the exception is logged and resuming goes on.
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes(params);
        }
        catch (NullPointerException npe){
            LogUtil.sendLogs(npe,context);
        }


        super.onResume();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        tokenCallback = IAMOAuth2SDKImpl.getTokenCallback();
        manager = new LinearLayoutManager(getActivity());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        Dialog dialog = new Dialog(getActivity());
        try{
            // The title feature has to be requested before setContentView below, because window
            // features cannot be changed once content is set.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        catch (NullPointerException npe){
            LogUtil.sendLogs(npe,context);
        }
        dialog.setContentView(R.layout.accont_chooser_dialog);
        progressBar = (ProgressBar) dialog.findViewById(R.id.pbProgress);

        TextView title = (TextView) dialog.findViewById(R.id.tvTitle);
        ApplicationInfo applicationInfo = null;
        String applicationName = null;
        try {
            applicationInfo = getActivity().getApplicationInfo();
            int stringId = applicationInfo.labelRes;
            // A labelRes of 0 means the app label has no string resource, so the raw
            // nonLocalizedLabel is used instead. Any failure here leaves the default title and is
            // only logged.
            applicationName = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : getActivity().getString(stringId);
            title.setText(getResources().getString(R.string.account_chooser_title) + " for " + applicationName);
        }
        catch (Exception e){
            LogUtil.sendLogs(e,context);
        }

        IAMOAuth2SDK iamoAuth2SDK = IAMOAuth2SDK.getInstance(context);
        UserData currentUser = iamoAuth2SDK.getCurrentUser();
        // The adapter receives the current user's zuid, or null when nobody is signed in.
        String currentUserZuid = currentUser != null?currentUser.getZuid():null;
        accounts = new ArrayList<UserData>();

        adapter = new AccountsDialogListAdapter(context, accounts, currentUserZuid, new AccountsDialogListAdapter.OnAccountClickedListener() {
            @Override
            public void onAccountClicked(final UserData userData) {
                // The callback is told the fetch has started, and userCancelled is cleared, before
                // the dialog is dismissed, so onDismiss does not also report a cancellation.
                tokenCallback.onTokenFetchInitiated();
                final AccountsHandler handler = AccountsHandler.getInstance(getActivity());
                userCancelled=false;
                handler.internalGetToken(userData, false, false, false);
                dismissAllowingStateLoss();
            }

            @Override
            public void onAccountRemoved(UserData userData) {

            }
        });

        RecyclerView listView = (RecyclerView) dialog.findViewById(R.id.rvAccountsList);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int height = params.height;
        // Caps the list height at 900 pixels. A fixed 1200 becomes 900, while MATCH_PARENT (-1)
        // and WRAP_CONTENT (-2) are below the cap and pass unchanged.
        params.height = height > 900 ? 900: height;
        listView.setLayoutParams(params);
        listView.setLayoutManager(manager);
        listView.setAdapter(adapter);
        // This may open the login screen and dismiss the dialog straight away if the database
        // holds no users.
        populateAccounts();
        Button addAccountBtn = (Button) dialog.findViewById(R.id.bAddAccount);
        addAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentLoginScreen();
            }
        });

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Writes a fixed key/value pair into the saved state before the superclass saves its own.
        savedInstanceState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(savedInstanceState);
    }

    private void populateAccounts(){
        progressBar.setVisibility(View.VISIBLE);
        checkForSSOUserAndAddtoDB(new SuccessCallBack() {
            @Override
            public void success() {
                accounts.clear();
                DBHelper dbHelper = DBHelper.getInstance(getActivity());
                accounts.addAll(dbHelper.getAllUsers());
                // With no stored accounts there is nothing to choose, so the user goes straight to
                // login. The list refresh and spinner hiding below still run.
                if(accounts.isEmpty()){
                    presentLoginScreen();
                }
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void presentLoginScreen(){
        userCancelled=false;
        AccountsHandler accountsHandler = AccountsHandler.getInstance(getActivity());
        // Extra login parameters are kept as one encoded preference string and turned into a map
        // for addNewAccount.
        String encodedParams = PreferenceHelper.getFromStoredPref(this.context,"login_params");
        HashMap<String,String> extraParams = Util.getParamMap(encodedParams);
        accountsHandler.addNewAccount(getActivity(),tokenCallback,extraParams);
        try{
            dismissAllowingStateLoss();
        }catch (Exception e){
            LogUtil.sendLogs(e,context);
        }
    }

    /**
     * Merges the users reported by the configured SSO package into the database, then calls the
     * callback once, synchronously, on every path. Users whose zuid is already stored are left
     * untouched, while missing ones are added.
     */
    private void checkForSSOUserAndAddtoDB(final SuccessCallBack callBack){
        AccountsHandler accountsHandler=AccountsHandler.getInstance(getActivity());
        List<UserData> ssouser = accountsHandler.getSSOUserFrom(IAMConfig.getInstance().getSsoPackageName());
        if (ssouser==null || ssouser.isEmpty()){
            callBack.success();
            return;
        }
        for (UserData localuser:ssouser) {
            DBHelper dbHelper = DBHelper.getInstance(getActivity());
            UserData ssoUser = dbHelper.getUser(localuser.getZuid());
            // An SSO user without a zuid cannot be keyed in the database, so it is skipped.
            if (localuser.getZuid()==null){
                continue;
            }
            if (ssoUser != null){
                if (!(ssoUser.getZuid().equals(localuser.getZuid()))) {
                    dbHelper.deleteUser(localuser.getZuid());
                    dbHelper.addUser(localuser);
                }
                else
                    continue;
            }
            else {
                UserData refreshSSoUser = dbHelper.getUser(localuser.getZuid());
                if (refreshSSoUser == null)
                    dbHelper.addUser(localuser);
            }

        }
        callBack.success();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen always closes the dialog, and unless a choice was made this counts as
        // a cancellation.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // tokenCallback can be null if the SDK had none registered when onCreate ran.
        if(userCancelled && tokenCallback!=null){
            tokenCallback.onTokenFetchFailed(IAMErrorCodes.user_cancelled);
        }
    }

    private interface SuccessCallBack{
        void success();
    }
}

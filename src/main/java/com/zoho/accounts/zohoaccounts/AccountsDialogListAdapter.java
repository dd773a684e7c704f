/*
 * Binds a list of stored users to rows of the account chooser layout: name, e-mail, and a marker
 * shown only on the row whose zuid equals the current user's. A click on a row hands that row's
 * user to the listener. The list is kept by reference, so changes made elsewhere show up after a
 * notify call.
 */
package com.zoho.accounts.zohoaccounts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The rows of the account chooser: each stored user's name and e-mail, the current user marked. A tap on a
 * row picks that user.
 */
class AccountsDialogListAdapter extends RecyclerView.Adapter<AccountsDialogListAdapter.AccountViewHolder> {
    private final Context context;
    private final ArrayList<UserData> accounts;
    private final String currentUserZuid;
    private final OnAccountClickedListener listener;

    /**
     * currentUserZuid may be null, in which case no row is marked; listener has to be non-null,
     * since each click calls it directly.
     */
    AccountsDialogListAdapter(Context context, ArrayList<UserData> accounts, String currentUserZuid, OnAccountClickedListener listener) {
        this.context = context;
        this.accounts = accounts;
        this.currentUserZuid = currentUserZuid;
        this.listener = listener;
    }

    @NonNull
    @Override
    public AccountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.iam_account_chooser_item, parent, false);
        return new AccountViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AccountViewHolder holder, int position) {
        final UserData user = accounts.get(position);
        holder.name.setText(user.getDisplayName());
        holder.email.setText(user.getEmail());
        // equals is called on the row user's zuid, so only an exact string match shows the marker,
        // and a null current zuid marks nothing.
        holder.current.setVisibility(user.getZuid().equals(currentUserZuid) ? View.VISIBLE : View.GONE);
        // A fresh listener is set on each bind, so a recycled row reports the user it shows now,
        // not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAccountClicked(user);
            }
        });
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    static class AccountViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView email;
        final TextView current;

        AccountViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvAccountName);
            email = itemView.findViewById(R.id.tvAccountEmail);
            current = itemView.findViewById(R.id.tvAccountCurrent);
        }
    }

    interface OnAccountClickedListener {
        void onAccountClicked(UserData userData);

        void onAccountRemoved(UserData userData);
    }
}

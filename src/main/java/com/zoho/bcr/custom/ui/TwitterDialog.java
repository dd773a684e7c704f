/*
 * A title-less dialog for writing a tweet addressed to a Twitter id. The text box starts as "@"
 * followed by the id, and the user can edit it. Post passes the current text to the listener and
 * then closes the dialog. Cancel closes it without calling the listener.
 */
package com.zoho.bcr.custom.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.zoho.android.cardscanner.R;

public class TwitterDialog extends Dialog {

    private OnTweetListener tweetListener;
    private String twitterId;

    public TwitterDialog(Context context, String twitterId, OnTweetListener tweetListener) {
        super(context);
        // Window features must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.twitterId = twitterId;
        this.tweetListener = tweetListener;
        this.setContentView(R.layout.twitter_alert);

        final EditText tweetInput = (EditText)findViewById(R.id.tweetInput);
        TextView postTweet = (TextView)findViewById(R.id.postTweet);
        TextView cancelTweet = (TextView)findViewById(R.id.cancelTweet);

        tweetInput.setText("@" + twitterId);

        postTweet.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String tweet = tweetInput.getText().toString();
                // The listener gets the text exactly as typed. An empty or unchanged "@id" string
                // is passed on as well.
                tweetListener.onTweet(tweet);
                dismiss();
            }
        });

        cancelTweet.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface OnTweetListener {
        void onTweet(String tweet);
    }
}

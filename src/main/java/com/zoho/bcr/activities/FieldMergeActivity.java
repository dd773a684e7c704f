/*
 * Lets the user resolve conflicting first name, last name and address values coming from two
 * sources (the c1 and c2 extras). Only pairs where both values are non-empty and differ ignoring
 * case are added to a FieldMergePane, with item codes 1, 2 and 3. If the pane has something to
 * show it is placed in the form container; otherwise the activity finishes at once. The pane asks
 * to close by sending a Handler message, and finishActivity then returns the selected second
 * values as result extras.
 */
package com.zoho.bcr.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.widget.FieldMergePane;

/**
 * <p>
 * Activity to show the FieldMergePane.
 * </p>
 */
public class FieldMergeActivity extends BaseActivity {

    /**
     * Created in onCreate and read again by finishActivity when the pane asks to close.
     */
    private FieldMergePane fPane = null;

    /**
     * Sets a result and finishes the activity.
     */
    private void finishActivity(){
        Intent data = new Intent();
        if(fPane != null) {
            String fname2Value = fPane.getFirstName2();
            if((fname2Value != null) && fPane.isFname2Selected()){
                data.putExtra("fname2",fname2Value);
            }
            String lname2Value = fPane.getLastName2();
            if((lname2Value != null) && fPane.isLname2Selected()){
                data.putExtra("lname2",lname2Value);
            }
            String address2Value = fPane.getAddress2();
            if((address2Value != null) && fPane.isAddress2Selected()){
                data.putExtra("address2",address2Value);
            }
            setResult(Activity.RESULT_OK, data);
            finish();
            // The exit animation is applied after finish so it replaces the default transition.
            slideToBottom();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView; Android rejects the
        // request once content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fieldconflict_layout);

        String c1Fname = getIntent().getStringExtra("c1Fname");
        String c2Fname = getIntent().getStringExtra("c2Fname");
        String c1Lname = getIntent().getStringExtra("c1Lname");
        String c2Lname = getIntent().getStringExtra("c2Lname");
        String c1Address = getIntent().getStringExtra("c1address");
        String c2Address = getIntent().getStringExtra("c2address");

        ViewGroup container = (LinearLayout) findViewById(R.id.fieldconflict_form);
        fPane = new FieldMergePane(this);
        // The pane reports user actions through this callback. Only a message whose data has
        // closeView set to true finishes the activity; any other message is consumed and ignored.
        Handler.Callback fCallBack = new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                Bundle bd = msg.getData();
                if (bd != null) {
                    if (bd.getBoolean("closeView", false)) {
                        FieldMergeActivity.requestFinish(FieldMergeActivity.this);
                    }
                }
                return true;
            }
        };
        Handler fHandler = new Handler(fCallBack);
        fPane.setHandler(fHandler);
        // A pair is offered only when both sides have text and they really differ, so "Smith"
        // against "smith" is not shown as a conflict.
        if ((c1Fname != null) && (!TextUtils.isEmpty(c1Fname)) && (c2Fname != null) && (!TextUtils.isEmpty(c2Fname))
                && (!c2Fname.equalsIgnoreCase(c1Fname))) {
            fPane.addFormItem(1, c1Fname, c2Fname);
        }
        if ((c1Lname != null) && (!TextUtils.isEmpty(c1Lname)) && (c2Lname != null) && (!TextUtils.isEmpty(c2Lname))
                && (!c2Lname.equalsIgnoreCase(c1Lname))) {
            fPane.addFormItem(2, c1Lname, c2Lname);
        }
        if ((c1Address != null) && (!TextUtils.isEmpty(c1Address)) && (c2Address != null) && (!TextUtils.isEmpty(c2Address))
                && (!c2Address.equalsIgnoreCase(c1Address))) {
            fPane.addFormItem(3, c1Address, c2Address);
        }
        // If showFirstView returns false, the pane is never attached and the activity ends with
        // RESULT_OK and no extras.
        if(fPane.showFirstView()){
            container.addView(fPane);
        } else {
            setResult(Activity.RESULT_OK);
            finish();
            slideToBottom();
        }
    }

    /**
     * Forwards to the private finishActivity; the handler callback calls this to close the screen.
     */
    static void requestFinish(FieldMergeActivity activity){
        activity.finishActivity();
    }
}

/*
 * Builds a collapsible section from an inflated layout with a clickable title row, an arrow image
 * and a content frame whose height animates between zero and a precomputed text height. A tap on
 * the title calls expand or collapse. Each one flips isExpanded at once and runs a 400 ms set that
 * animates height, arrow rotation and title colour together. The listener receives onExpand or
 * onCollapse with componentId only when the set ends, so it must not be null. getId and setId read
 * and write that same componentId.
 */
package com.zoho.bcr.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.zoho.android.cardscanner.R;

public class AccordionComponent extends LinearLayout implements View.OnClickListener {

    private BCRTextView titleText;
    private BCRFrameLayout content;
    private ImageView arrowBtn;
    /**
     * Target height for expand, computed once in initLayout from a StaticLayout of the content
     * text plus vertical padding.
     */
    private int contentHeight;
    private AccordionListener accordionListener;
    private Context context;
    private boolean isExpanded = false;
    private int componentId;

    public AccordionComponent(Context context, String title, String content,int screenWidth, int id, AccordionListener listener) {
        super(context);
        this.context = context;
        this.accordionListener = listener;
        this.componentId = id;
        initLayout(title, content,screenWidth);
    }

    public void collapse()
    {
        isExpanded = false;
        final AnimatorSet set   = new AnimatorSet();
        // With only an end value given, the animator reads the start height from content's
        // getHeight and calls BCRFrameLayout.setHeight on each frame, which rewrites its layout
        // params.
        ObjectAnimator height   = ObjectAnimator.ofInt(content,"height",0);
        ObjectAnimator rotation = ObjectAnimator.ofFloat(arrowBtn,"rotation",0);

        // The start colour is captured now, before onClick sets the final colour, so the fade
        // still runs from the old colour; ArgbEvaluator blends each channel instead of
        // interpolating the packed int.
        ValueAnimator textColorAnimator=ObjectAnimator.ofInt(titleText,"textColor",titleText.getCurrentTextColor(), getResources().getColor(R.color.primary_text_color));
        textColorAnimator.setEvaluator(new ArgbEvaluator());

        set.playTogether(height,rotation,textColorAnimator);
        set.setDuration(400);
        // onCollapse fires only after all three animations finish, but isExpanded has already
        // changed, so a tap during the animation starts the opposite animation straight away.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                AccordionComponent.this.accordionListener.onCollapse(componentId);
            }
        });
        set.start();

    }

    public void expand()
    {
        isExpanded = true;
        AnimatorSet set       = new AnimatorSet();
        ObjectAnimator height = ObjectAnimator.ofInt(content,"height",contentHeight);
        ObjectAnimator rotation = ObjectAnimator.ofFloat(arrowBtn,"rotation",180);

        ValueAnimator textColorAnimator=ObjectAnimator.ofInt(titleText,"textColor",titleText.getCurrentTextColor(), getResources().getColor(R.color.primary_orange_color));
        textColorAnimator.setEvaluator(new ArgbEvaluator());

        set.playTogether(height,rotation,textColorAnimator);
        set.setDuration(400);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                AccordionComponent.this.accordionListener.onExpand(componentId);
            }
        });
        set.start();

    }

    private void initLayout(String title, String content,int width) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.accordion_layout, this, true);
        RelativeLayout titleContainer   = (RelativeLayout) findViewById(R.id.accordion_title);
        titleContainer.setOnClickListener(this);
        this.titleText                  = (BCRTextView) findViewById(R.id.accordion_title_text);
        this.titleText.setText(title);
        this.content                    = (BCRFrameLayout)findViewById(R.id.accordion_content);
        BCRTextView contentText         = (BCRTextView) findViewById(R.id.accordion_content_text);
        contentText.setText(content);
        this.arrowBtn                   = (ImageView)findViewById(R.id.arrow_btn);
        contentText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);


        TextPaint textPaint = new TextPaint();
        textPaint.setTypeface(contentText.getTypeface());
        textPaint.setTextSize(contentText.getTextSize());

        // Twice the left padding is taken off the given width; e.g. width 720 with 16 px padding
        // wraps the text in 688 px.
        int          textWidth        = width - (contentText.getPaddingLeft() * 2);
        // Wraps the text with the TextView's typeface and size (spacing multiplier 1, no extra
        // spacing, font padding included) to get its height without a layout pass.
        StaticLayout textDimenssion =  new StaticLayout(content,textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        contentHeight                =  textDimenssion.getHeight();
        // Top padding is doubled to cover top and bottom, e.g. three 40 px lines give 120, plus 2
        // × 16 = 152.
        contentHeight               += (contentText.getPaddingTop() * 2);
    }

    @Override
    public int getId() {
        return componentId;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.accordion_title)
        {
            if(isExpanded)
            {
                collapse();
                // The animator already holds its start colour, so animation frames overwrite this
                // immediate set until they end on the same colour.
                this.titleText.setTextColor( getResources().getColor(R.color.primary_text_color));
            }
            else
            {
                expand();
                this.titleText.setTextColor(getResources().getColor(R.color.primary_orange_color));
            }
        }
    }

    @Override
    public void setId(int id) {
        componentId = id;
    }

    public interface AccordionListener
    {
        void onExpand(int id);
        void onCollapse(int id);
    }
}

/*
 * Runs a five-page onboarding carousel in a ViewPager, with a skip button, a get-started button
 * and a shared profile image plus task and note overlays that move across the page two to page
 * three swipe. onViewCreated builds the page fragments in a fixed order, wires the adapter and
 * indicator, and installs a page-change listener that does the work. Page two reports image size
 * and position through OnBoardTwo.PropertyUpdateListener into fields of this class, and those
 * values are later pushed to page three and used to scale and move the profile image.
 * setPermissionListener must be called before onViewCreated, or the skip layout is hidden.
 */
package com.zoho.bcr.fragments;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.adapters.OnBoardingAdapter;
import com.zoho.bcr.widget.CirclePageIndicator;

import java.util.ArrayList;

public class OnBoardingFragment extends Fragment implements View.OnClickListener {

    private ViewPager mPager;
    private CirclePageIndicator indicator;
    /**
     * contentView is the root returned by onCreateView; onViewCreated looks up children through it
     * rather than through the view it is passed.
     */
    private View skipBtn, getStartBtn, contentView ;
    private OnBoardingAdapter mAdapter;
    /**
     * Holds the last selected page only when it was 1 or 2, and stays -1 until then; it gates
     * showImages, showStars and the one-time measurement in onPageScrollStateChanged.
     */
    private int index = -1;
    private View mProfileImage;
    private View mContactContainer;
    /**
     * -1 marks "not yet measured"; it is set once, after a scroll state change while index is 1,
     * and then scales the profile image's vertical travel.
     */
    private float imgTranslationHeight = -1;

    private View mTaskView, mNoteView;
    /**
     * Vertical translations for the task and note overlays during the swipe from page two, derived
     * from the profile image position at measurement time.
     */
    private float mTaskViewY = -1;
    private float mNoteViewY = -1;


    private ArrayList<Fragment> mFragmentList;
    /**
     * True from a drag start until the next state change, so the reset branch of
     * onPageScrollStateChanged runs for every other state change.
     */
    private boolean scrollStarted;
    private boolean checkDirection;
    private RelativeLayout skipLayout;
    private RequestPermissionListener mPermissionListener;

    private void setScrollStarted(boolean scrollStarted) {
        this.scrollStarted = scrollStarted;
    }

    private void setCheckDirection(boolean checkDirection) {
        this.checkDirection = checkDirection;
    }

    public void setPermissionListener(RequestPermissionListener mPermissionListener){
        this.mPermissionListener = mPermissionListener;
    }

    /**
     * Scales by densityDpi over the 160 baseline. For example, a densityDpi of 320 gives a factor
     * of 2, so 20 dp becomes 40 px.
     */
    public int dpToPx(int dp){
        float density = getContext().getResources().getDisplayMetrics().densityDpi / (float)DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(dp * density);
    }

    @Override
    public void onClick(View v) {
        // Skip hides the overlays and jumps to the last page; get-started hands control to the
        // host.
        switch (v.getId()){
            case R.id.skip_btn:
                mTaskView.setVisibility(View.INVISIBLE);
                mNoteView.setVisibility(View.INVISIBLE);
                mProfileImage.setVisibility(View.INVISIBLE);
                skipBtn.setVisibility(View.GONE);
                Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
                animation1.setDuration(400);
                getStartBtn.startAnimation(animation1);

                // Index 4 is the fifth page; selecting it triggers onPageSelected(4), which makes
                // getStartBtn visible.
                mPager.setCurrentItem(4);
                break;
            case R.id.get_start_btn:
                // Uses the listener registered through setPermissionListener.
                mPermissionListener.onRequestPermission();
                break;
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView =  inflater.inflate(R.layout.onboard_layout, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPager = contentView.findViewById(R.id.pager);
        mPager.getLayoutParams();
        indicator = contentView.findViewById(R.id.indicator);
        mContactContainer = contentView.findViewById(R.id.contact_container);
        mProfileImage = contentView.findViewById(R.id.profile_img);

        mTaskView = contentView.findViewById(R.id.task);
        mNoteView = contentView.findViewById(R.id.note);

        // The order fixes the page indices: the listener below casts index 0 to OnBoardOne through
        // index 4 to OnBoardFive, so reordering breaks those casts.
        mFragmentList = new ArrayList<>();
        mFragmentList.add(OnBoardOne.newInstance(getActivity()));
        mFragmentList.add(OnBoardTwo.newInstance(getActivity()));
        mFragmentList.add(OnBoardThree.newInstance(getActivity()));
        mFragmentList.add(OnBoardFour.newInstance(getActivity()));
        mFragmentList.add(OnBoardFive.newInstance(getActivity()));

        mAdapter = new OnBoardingAdapter(requireActivity(), requireActivity().getSupportFragmentManager(), mFragmentList);
        mPager.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mPager.setCurrentItem(0);
        indicator.setViewPager(mPager);

        skipBtn = contentView.findViewById(R.id.skip_btn);
        getStartBtn = contentView.findViewById(R.id.get_start_btn);
        getStartBtn.setVisibility(View.GONE);
        skipBtn.setOnClickListener(this);
        getStartBtn.setOnClickListener(this);

        skipLayout = contentView.findViewById(R.id.skip_layout);
        // A limit of 5 covers the four neighbours any page has, so every page keeps its views and
        // the getters called on pages two and three return live views while other pages show.
        mPager.setOffscreenPageLimit(5);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                Log.d("onPageScrolled", "onPageScrolled position :: " + position);
                // position is the left page of the pair being scrolled, so 0 means the first
                // swipe; the profile image stays hidden and nothing else changes.
                if(position == 0) {
                    mProfileImage.setVisibility(View.INVISIBLE);
                    return;
                }
                Log.d("onPageScrolled", "onPageScrolled positionOffset :: " + positionOffset);
                Log.d("onPageScrolled", "onPageScrolled positionOffsetPixels :: " + positionOffsetPixels);
                // setVisiblility skips null views, which covers page two's images before its views
                // exist.
                OnBoardTwo fragment2 = (OnBoardTwo) mAdapter.getItem(1);
                setVisiblility(fragment2.getSupportImg(), View.INVISIBLE);
                setVisiblility(fragment2.getInfoImg(), View.INVISIBLE);
                setVisiblility(fragment2.getTwitterImg(), View.INVISIBLE);

                if(position == 1){
                    // Direction comes from comparing this offset with the previous callback's. For
                    // example, 0.3 after 0.2 gives true (moving toward page three). Because
                    // tmpOffset starts at -1, the first callback counts as rightward.
                    if(positionOffset > tmpOffset){
                        rightDirection = true;
                    }else{
                        rightDirection = false;
                    }
                    Log.d("onPageScrolled", "onPageScrolled rightDirection :: " + rightDirection);

                    // The profile image shows once page two's animation has finished; otherwise it
                    // shows only while moving right with a positive offset.
                    if(fragment2.isAnimationCompletd()){
                        setVisiblility(mProfileImage, View.VISIBLE);
                    }else{
                        if(rightDirection && positionOffset > 0.00){
                            setVisiblility(mProfileImage, View.VISIBLE);

                        }
                    }

                    setVisiblility(fragment2.getContactImg(), View.INVISIBLE);


                    OnBoardThree fragment3 = (OnBoardThree) mAdapter.getItem(2);
                    setVisiblility(fragment3.getContactImg(), View.INVISIBLE);

                    // Page three's own task and note views are snapped to the overlay positions
                    // and hidden while the shared overlays stand in for them.
                    View taskView = fragment3.getTaskView();
                    taskView.setX(mTaskView.getX());
                    taskView.setY(mTaskView.getY());
                    taskView.setVisibility(View.INVISIBLE);

                    View noteView = fragment3.getNoteView();
                    noteView.setX(mNoteView.getX());
                    noteView.setY(mNoteView.getY());
                    noteView.setVisibility(View.INVISIBLE);
                    fragment3.hideStars();
                    // newImgWidth is positive only after page two's two-argument callback, which
                    // keeps the division defined. With newImgWidth 100, scaleOffsetValue 50 and
                    // offset 0.5 the scale is 1.25, and at offset 1 it reaches 1.5, the reported
                    // image width over value.
                    if(newImgWidth > 0) {
                        mProfileImage.setTranslationY(imgTranslationHeight * positionOffset);
                        mProfileImage.setScaleX((1 + (scaleOffsetValue / newImgWidth) * positionOffset));
                        mProfileImage.setScaleY((1 + (scaleOffsetValue / newImgWidth) * positionOffset));
                    }
                    Log.d("onPageScrolled", "onPageScrolled mNoteViewY :: " + mNoteViewY);

                    // The overlays appear only in the second half of the swipe.
                    if(positionOffset > 0.5) {
                        mTaskView.setVisibility(View.VISIBLE);
                        mNoteView.setVisibility(View.VISIBLE);

                        mTaskView.setTranslationY(mTaskViewY);
                        mNoteView.setTranslationY(mNoteViewY);

                        // Integer division truncates. With pager width 1000, offset pixels 800 and
                        // both overlays 200 wide, task X is 200 - 100 = 100 and note X is 1000 -
                        // 800 - 100 = 100, so the task moves right at quarter speed while the note
                        // slides in from the right edge.
                        mTaskView.setTranslationX(positionOffsetPixels / 4 - mTaskView.getWidth() / 2);
                        mNoteView.setTranslationX(mPager.getWidth() - positionOffsetPixels - mNoteView.getWidth() / 2);
                    }else{
                        mTaskView.setVisibility(View.INVISIBLE);
                        mNoteView.setVisibility(View.INVISIBLE);
                    }

                    // Kept for the next callback's direction comparison.
                    tmpOffset = positionOffset;
                }
            }

            @Override
            public void onPageSelected(int position) {
                Log.d("onPageSelected", "onPageSelected position :: " + position);
                // Page 4 swaps skip for a fading-in get-started button. Page 3 restores skip and
                // fades it in only when get-started was showing, that is, when coming back from
                // page 4.
                if(position == 4){
                    skipBtn.setVisibility(View.GONE);
                    getStartBtn.setVisibility(View.VISIBLE);
                    Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
                    animation1.setDuration(400);
                    getStartBtn.startAnimation(animation1);
                }else if (position == 3){
                    if(getStartBtn.getVisibility() == View.VISIBLE){
                        getStartBtn.setVisibility(View.GONE);
                        skipBtn.setVisibility(View.VISIBLE);
                        Animation animation = new AlphaAnimation(0.0f, 1.0f);
                        animation.setDuration(400);
                        skipBtn.startAnimation(animation);
                    }else{
                        skipBtn.setVisibility(View.VISIBLE);
                    }
                }
                switch (position) {
                    case 0:
                        OnBoardOne fragment1 = (OnBoardOne) mAdapter.getItem(0);
                        OnBoardTwo fragment2 = (OnBoardTwo) mFragmentList.get(1);
                        fragment2.setPropertyUpdateListener(new OnBoardTwo.PropertyUpdateListener() {
                            @Override
                            public boolean onPropertyUpdate(float value, float newX, float newY) {
                                // Records page two's reported size and position; the size becomes
                                // both sides of the square profile image.
                                newDimen = value;
                                OnBoardingFragment.this.newX = newX;
                                OnBoardingFragment.this.newY = newY;
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mProfileImage.getLayoutParams();
                                params.height = params.width = (int)value;
                                mProfileImage.setLayoutParams(params);
                                return false;
                            }

                            @Override
                            public boolean onPropertyUpdate(float value, float imgWidth) {
                                // For example, imgWidth 150 and value 100 give scaleOffsetValue
                                // 50, which drives the scale in onPageScrolled and enlarges page
                                // three's size.
                                newImgWidth = value;
                                scaleOffsetValue = imgWidth - value;
                                return false;
                            }
                        });
                        break;
                    case 1:
                        // index is assigned only for pages 1 and 2.
                        index = position;
                        OnBoardTwo fragment = (OnBoardTwo) mAdapter.getItem(1);
                        // Page two gets the field listener, then page three is sized with newDimen
                        // + scaleOffsetValue (100 + 50 = 150 with the numbers above) at the
                        // recorded position.
                        fragment.getProperties(propertyUpdateListener);
                        OnBoardThree fragment3 = (OnBoardThree) mAdapter.getItem(2);
                        fragment3.setProperties(newDimen+scaleOffsetValue, newX, newY);
                        fragment.refresh();
                        break;
                    case 2:
                        index = position;
                        OnBoardThree fragment4 = (OnBoardThree) mAdapter.getItem(2);
                        fragment4.setProperties(newDimen+scaleOffsetValue, newX, newY);
                        break;
                    case 3:
                        OnBoardFour fragment5 = (OnBoardFour) mAdapter.getItem(3);
                        fragment5.refresh();
                        break;
                    case 4:
                        OnBoardFive fragment6 = (OnBoardFive) mAdapter.getItem(4);
                        fragment6.refresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d("onScrollStateChanged", "onPageScrollStateChanged state :: " + state);
                // State 1 is a drag start. Starting a drag while no gesture is flagged only sets
                // the flags; settling, idle and any other state run the reset that hands the
                // display back to the pages' own views.
                if(!scrollStarted && state == 1){
                    setScrollStarted(true);
                    setCheckDirection(true);
                }else{
                    mProfileImage.setVisibility(View.INVISIBLE);
                    // After a swipe that was not rightward, page two's contact image is restored,
                    // and its images are shown again if page two was the last selected.
                    if(!rightDirection) {
                        OnBoardTwo fragment2 = (OnBoardTwo) mAdapter.getItem(1);
                        fragment2.getContactImg().setVisibility(View.VISIBLE);
                        if(index == 1) {
                            fragment2.showImages();
                        }
                    }
                    OnBoardThree fragment3 = (OnBoardThree) mAdapter.getItem(2);
                    fragment3.getContactImg().setVisibility(View.VISIBLE);

                    View taskView = fragment3.getTaskView();
                    taskView.setX(mTaskView.getX());
                    taskView.setY(mTaskView.getY());
                    taskView.setVisibility(View.VISIBLE);

                    View noteView = fragment3.getNoteView();
                    noteView.setX(mNoteView.getX());
                    noteView.setY(mNoteView.getY());
                    noteView.setVisibility(View.VISIBLE);
                    mTaskView.setVisibility(View.INVISIBLE);
                    mNoteView.setVisibility(View.INVISIBLE);
                    // Page three's stars appear only after a rightward arrival at page 2.
                    if(index == 2 && rightDirection) {
                        fragment3.showStars();
                    }
                    // Measured once. With container height 800, image Y 100 and image height 200,
                    // the translation is 400 - (100 + 100) = 200 px. mNoteViewY with newImgWidth
                    // 100, scaleOffsetValue 50 and note height 80 is 100 + 100 + 50 - 40 = 210.
                    if(imgTranslationHeight == -1 && index == 1) {
                        imgTranslationHeight = ((mContactContainer.getHeight() / 2) - (mProfileImage.getY() + (mProfileImage.getHeight() / 2)));
                        mTaskViewY = mProfileImage.getY();
                        mNoteViewY = mProfileImage.getY() + newImgWidth + scaleOffsetValue - (mNoteView.getHeight()/2);
                    }
                    setScrollStarted(false);
                }
            }
        });

        // Without a listener set before view creation, the whole skip layout stays hidden.
        if(mPermissionListener == null){
            skipLayout.setVisibility(View.INVISIBLE);
        }
        final float deviceDensity = getResources().getDisplayMetrics().density;
        Log.d("deviceDensity", " densityDPI :: " + getResources().getDisplayMetrics().densityDpi);
        Log.d("deviceDensity", " deviceDensity :: " + deviceDensity);

        Display mdisp = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        mdisp.getMetrics(outMetrics);
        // Converts the display height to dp; for example, 1776 px at density 3.0 is exactly 592
        // dp.
        float mactualDeviceHeightDp = outMetrics.heightPixels / deviceDensity;

        View mLinearLayout = view.findViewById(R.id.linearLayout);
        RelativeLayout.LayoutParams mParamsCLayout = (RelativeLayout.LayoutParams) mLinearLayout.getLayoutParams();
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) mContactContainer.getLayoutParams();

        // Exactly 592 dp gets bottom margins of 20 and 50 dp, shorter screens get 10 and 50, and
        // taller screens keep the layout's own margins.
        if(mactualDeviceHeightDp == 592){
            mParams.setMargins(0,0,0,dpToPx(20));
            mParamsCLayout.setMargins(0,0,0,dpToPx(50));
        }else if(mactualDeviceHeightDp < 592){
            mParams.setMargins(0,0,0,dpToPx(10));
            mParamsCLayout.setMargins(0,0,0,dpToPx(50));
        }
        mContactContainer.setLayoutParams(mParams);
        mLinearLayout.setLayoutParams(mParamsCLayout);

        Log.d("deviceDensity", " deviceDensity :: " + mactualDeviceHeightDp);

    }

    private void setVisiblility(View view, int visibility){
        if(view != null) {
            view.setVisibility(visibility);
        }
    }
    /**
     * rightDirection is updated only in onPageScrolled at position 1. newImgWidth and
     * scaleOffsetValue stay 0 until page two reports.
     */
    private boolean rightDirection;
    private float newImgWidth;
    private float scaleOffsetValue;

    private final float thresholdOffset = 0.5f;
    /**
     * Last size and position reported by page two, forwarded to page three in onPageSelected.
     */
    float newDimen = 0f;
    float newX = 0f;
    float newY = 0f;

    /**
     * Implemented by the host to react to the get-started button.
     */
    public interface RequestPermissionListener{
        void onRequestPermission();
    }

    /**
     * Previous offset seen at position 1; -1 before the first callback.
     */
    private float tmpOffset = -1;

    /**
     * Behaves the same as the listener registered on page two at page 0, and is the one passed to
     * getProperties when page two is selected.
     */
    OnBoardTwo.PropertyUpdateListener propertyUpdateListener = new OnBoardTwo.PropertyUpdateListener() {
        @Override
        public boolean onPropertyUpdate(float value, float newX, float newY) {
            newDimen = value;
            OnBoardingFragment.this.newX = newX;
            OnBoardingFragment.this.newY = newY;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mProfileImage.getLayoutParams();
            params.height = params.width = (int)value;
            mProfileImage.setLayoutParams(params);
            return false;
        }

        @Override
        public boolean onPropertyUpdate(float value, float imgWidth) {
            newImgWidth = value;
            scaleOffsetValue = imgWidth - value;
            return false;
        }
    };
}

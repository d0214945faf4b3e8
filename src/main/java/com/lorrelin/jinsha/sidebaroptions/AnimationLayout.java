/*
 * Lays out a sidebar and a content view and slides the sidebar in and out with translate
 * animations, including dragging an open sidebar closed. setViewsId must be called after
 * inflation: it looks up both children and builds the animation listeners and swipe handler, and
 * onMeasure and onLayout then use the children without null checks. toggleSidebar animates the
 * sidebar, and the OpenListener or CloseListener flips mOpened, requests a new layout and notifies
 * the Listener when the animation ends. During a drag the swipe handler moves the sidebar by
 * calling layout on it directly, then settles it through those same listeners. mInAnimation is
 * shared by all of these to block overlapping animations and touch handling.
 */
package com.lorrelin.jinsha.sidebaroptions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.lorrelin.jinsha.utility.StaticVarRestore;

import java.util.Objects;

public class AnimationLayout extends ViewGroup {


    /**
     * Length of every sidebar animation in milliseconds.
     */
    public static final int DURATION = 250;
    protected boolean mPlaceLeft = true;
    protected View mSidebar;
    protected View mContent;
    /**
     * True while the sidebar is open; it is flipped when an open or close animation ends, so it
     * keeps its old value while the animation runs.
     */
    protected boolean mOpened;
    /**
     * Set when an animation starts and cleared at the end of each listener's onAnimationEnd; while
     * it is true, toggles are ignored and onTouch consumes every event.
     */
    protected boolean mInAnimation;

    /**
     * Sidebar width in pixels.
     */
    protected int mSidebarWidth = 150;


    /**
     * Content width in pixels.
     */
    protected int mContentWidth;

    /**
     * Most recent animation, replaced on each toggle, drag step or settle.
     */
    protected Animation mAnimation;
    protected Listener mListener;

    protected OpenListener mOpenListener;
    protected CloseListener mCloseListener;
    protected Context mContext;
    protected OnSwipeTouchListener mSwipeTouchListener;

    protected int contentId;
    protected int sideBarId;
    protected boolean mPressed = false;

    public AnimationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public AnimationLayout(Context context) {
        this(context, null);
        mContext = context;

    }

    /**
     * Used to determine which side of the window the side bar is on.
     *
     * @param isPlaceLeft true to place the side bar on the left
     */
    public void setSideBarSide(boolean isPlaceLeft){
        mPlaceLeft = isPlaceLeft;
    }


    /**
     * findViewById searches this view's children, so this must run after inflation; requireNonNull
     * throws NullPointerException with the given message if either id is missing.
     */
    public void setViewsId(int sideBarViewId, int contentViewId){
        this.sideBarId = sideBarViewId;
        this.contentId = contentViewId;
        mSidebar = findViewById(sideBarViewId);
        mContent = findViewById(contentViewId);

        Objects.requireNonNull(mSidebar, "no view id: sideBar");
        Objects.requireNonNull(mContent, "no view id: content");

        // A non-negative pixel width in the layout params wins over the parent spec in
        // ViewGroup.measureChild, so the stored width then decides the sidebar's measured width.
        ViewGroup.LayoutParams params = mSidebar.getLayoutParams();
        params.width = StaticVarRestore.sidebarWidth;
        mSidebar.setLayoutParams(params);

        // The listeners are created here only, so a second call replaces them with ones bound to
        // the newly found views.
        mOpenListener = new OpenListener(mSidebar,  mContent);
        mCloseListener = new CloseListener(mSidebar, mContent);

        // The swipe handler is attached to the content view by toggleSidebar, not here.
        mSwipeTouchListener = new OnSwipeTouchListener(mContext);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * The sidebar stays fixed at its edge, and the content is shifted by one sidebar width while
     * open; e.g. with width 1080 and sidebar 972 on the right, the sidebar spans 108 to 1080 and
     * the open content spans -972 to 108.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        /* sidebar */
        int okLeft;
        if (!mPlaceLeft) {
            okLeft = r - l - mSidebarWidth;
        } else {
            okLeft = 0;
        }

        mSidebar.layout(okLeft, 0, okLeft + mSidebarWidth, 0 + mSidebar.getMeasuredHeight());

        /* content */
        if (mOpened) {
            if (mPlaceLeft) {
                mContent.layout(mSidebarWidth, 0, r - l + mSidebarWidth, b - t);
            } else {
                mContent.layout(-mSidebarWidth, 0, r - l - mSidebarWidth, b - t);
            }
        } else {
            mContent.layout(0, 0, r - l, b - t);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets this view's own measured size first, because measureChild reads
        // getMeasuredWidth for the sidebar.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        mSidebarWidth = mSidebar.getMeasuredWidth();
        mContentWidth = mContent.getMeasuredWidth();
    }

    @Override
    protected void measureChild(View child,
                                int parentWidthMeasureSpec,
                                int parentHeightMeasureSpec) {
        // The sidebar's width spec is 90% of this view's measured width with the parent's mode;
        // the cast truncates, so 1080 gives 972.
        if (child == mSidebar) {
            int mode = MeasureSpec.getMode(parentWidthMeasureSpec);
            super.measureChild(child,
                    MeasureSpec.makeMeasureSpec(
                            (int) (getMeasuredWidth() * 0.9),
                            mode),
                    parentHeightMeasureSpec);
        } else {
            super.measureChild(child,
                    parentWidthMeasureSpec,
                    parentHeightMeasureSpec);
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Returns mOpened, which still holds the pre-animation value while a toggle animation runs.
     */
    public boolean isOpening() {
        return mOpened;
    }

    public boolean isInAnimation() {
        return mInAnimation;
    }

    /**
     * The sidebar itself is translated: closing moves it one width off its edge, and opening
     * starts one width off and slides to 0; e.g. with a left sidebar of 972, opening runs from
     * -972 to 0.
     */
    public void toggleSidebar() {
        mContent.setOnTouchListener(mSwipeTouchListener);
        if (!mInAnimation) {
            mInAnimation = true;

            if (mContent.getAnimation() != null) {
                return;
            }

            if (mOpened) {
                if(mPlaceLeft){
                    mAnimation = new TranslateAnimation(
                            0.0f,
                            -mSidebarWidth,
                            0.0f,
                            0.0f);
                } else {
                    mAnimation = new TranslateAnimation(
                            0.0f,
                            mSidebarWidth,
                            0.0f,
                            0.0f);
                }
                mAnimation.setAnimationListener(mCloseListener);
            } else {
                if(mPlaceLeft){
                    mAnimation = new TranslateAnimation(
                            -mSidebarWidth,
                            0.0f,
                            0.0f,
                            0.0f);
                } else {
                    mAnimation = new TranslateAnimation(
                            mSidebarWidth,
                            0.0f,
                            0.0f,
                            0.0f);
                }
                mAnimation.setAnimationListener(mOpenListener);
            }

            mAnimation.setDuration(DURATION);
            // Fill-after keeps the end transform until the listener clears the animation, so a
            // closing sidebar does not jump back before it is hidden.
            mAnimation.setFillAfter(true);
            mAnimation.setFillEnabled(true);
            mSidebar.startAnimation(mAnimation);
        }
    }


    /**
     * Calls made during an animation still reach toggleSidebar, which ignores them through
     * mInAnimation.
     */
    public void openSidebar() {
        if (!mOpened) {
            toggleSidebar();
        }
    }

    public void closeSidebar() {

        if (mOpened) {

            toggleSidebar();
        }
    }

    /**
     * Flips mOpened rather than setting it to true; the swipe settle path sets mOpened to false
     * beforehand so that this flip restores true. requestLayout reruns onLayout to shift the
     * content.
     */
    class OpenListener implements Animation.AnimationListener {

        View iSidebar;
        View iContent;

        OpenListener(View sidebar, View content) {
            iSidebar = sidebar;
            iContent = content;
        }

        public void onAnimationEnd(Animation animation) {
            iSidebar.clearAnimation();
            mOpened = !mOpened;
            requestLayout();
            if (mListener != null) {
                mListener.onSidebarOpened();
            }
            mInAnimation = false;
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
            mListener.onSidebarOpenedStart();
            // Undoes the INVISIBLE that CloseListener sets when a close ends.
            iSidebar.setVisibility(View.VISIBLE);
        }

    }

    class CloseListener implements Animation.AnimationListener {
        View iSidebar;
        View iContent;

        CloseListener(View sidebar, View content) {
            iSidebar = sidebar;
            iContent = content;
        }

        public void onAnimationEnd(Animation animation) {
            iSidebar.clearAnimation();
            // After the animation is cleared the sidebar returns to its laid-out position, so it
            // is hidden at that moment.
            iSidebar.setVisibility(View.INVISIBLE);
            mOpened = !mOpened;
            requestLayout();
            if (mListener != null) {
                mListener.onSidebarClosed();
            }
            mInAnimation = false;

        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
            mListener.onSidebarClosedStart();
        }
    }

    public static interface Listener {
        public void onSidebarOpenedStart();

        public void onSidebarOpened();

        public boolean onContentTouchedWhenOpening();

        public void onSidebarClosedStart();

        public void onSidebarClosed();
    }

    /**
     * Never intercepts, so touches always reach the children, including the content view's swipe
     * handler.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }


    class OnSwipeTouchListener implements View.OnTouchListener {
        private boolean isPressed;
        /**
         * True unless the last drag step moved the sidebar more than half its width; reset to true
         * on every ACTION_DOWN.
         */
        private boolean stayOpened;

        /**
         * Both hold touch x minus mSidebarWidth; for a right sidebar that is open, where the
         * content is offset by -mSidebarWidth, this equals the touch x in this layout's
         * coordinates.
         */
        private float startPos = 0;
        private float currentPos = 0;

        public OnSwipeTouchListener(Context context) {
        }

        /**
         * Only acts while open and not animating; move_length is how far the sidebar has moved
         * toward its hidden edge. With content 1080, sidebar 972 on the right and a move of 100,
         * the left edge is 1080 - 872 = 208, and a move of 0 restores the resting 108.
         */
        public void updateSidebarSwipe(float move_length){
            if(mOpened && !mInAnimation) {
                mAnimation = new TranslateAnimation(0, move_length, 0, 0);
                // Integer half width: for 972 the threshold is 486, so a move of 500 sets
                // stayOpened to false.
                if (move_length > mSidebarWidth/2) {
                    stayOpened = false;
                } else {
                    stayOpened = true;
                }
                int sidebarLeft = mPlaceLeft ? -Math.round(move_length)
                        : mContentWidth - (mSidebarWidth - Math.round(move_length));
                mSidebar.layout(sidebarLeft,
                        0, sidebarLeft + mSidebarWidth, 0 + mSidebar.getMeasuredHeight());
            }
        }

        /**
         * Settles after a drag of the open sidebar. Either it slides back open with mOpened preset
         * to false, or it slides the rest of the way out and closes.
         */
        public void updateSidebarResult(){
            if(mOpened && !mInAnimation) {
                mInAnimation = true;
                if(stayOpened){
                    // Translates back by the current drag offset; with content 1080, sidebar 972
                    // and currentPos 300, the offset is 972 - 780 = 192, so this animates by -192.
                    mAnimation = new TranslateAnimation(0, -(mSidebarWidth - (mContentWidth - currentPos)), 0, 0);
                    mAnimation.setDuration(DURATION);
                    mAnimation.setFillAfter(false);
                    mAnimation.setFillEnabled(true);

                    // Preset so that OpenListener's flip ends with mOpened true.
                    mOpened = false;
                    mAnimation.setAnimationListener(mOpenListener);
                    mSidebar.startAnimation(mAnimation);
                }
                else{
                    // Moves the rest of the way: 1080 - 300 = 780 more, which with the earlier 192
                    // makes the full 972.
                    mAnimation = new TranslateAnimation(0, mContentWidth - currentPos, 0, 0);
                    mAnimation.setDuration(DURATION);
                    mAnimation.setFillAfter(true);
                    mAnimation.setFillEnabled(true);

                    mAnimation.setAnimationListener(mCloseListener);
                    mSidebar.startAnimation(mAnimation);
                }
            }
        }


        /**
         * Returning false lets the content view's own onTouchEvent run; whether MOVE and UP events
         * follow depends on that view consuming the DOWN.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(isInAnimation()){
                return true;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if(isPressed) {
                        isPressed = false;
                        // No movement since DOWN counts as a tap.
                        if (currentPos == startPos) {
                            if (mOpened) mListener.onContentTouchedWhenOpening();
                        } else if (currentPos > mContentWidth) {

                            mOpened = false;
                            mListener.onSidebarClosed();

                        } else if (currentPos > mContentWidth - mSidebarWidth) {
                            updateSidebarResult();
                        } else if (currentPos < mContentWidth - mSidebarWidth) {
                            if(!isInAnimation()){
                                updateSidebarSwipe(0);
                            }
                        } else {
                            // Reached only when currentPos is exactly mContentWidth -
                            // mSidebarWidth.
                            mListener.onContentTouchedWhenOpening();
                        }
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    stayOpened = true;
                    startPos = 0;
                    currentPos = 0;
                    startPos = event.getX() - mSidebarWidth;
                    currentPos = startPos;
                    isPressed = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Recomputes only when the x changes; the drag is the distance past the
                    // sidebar's resting left edge, so touch x 400 gives 400 - 108 = 292 and a
                    // sidebar left edge of 1080 - (972 - 292) = 400, which follows the finger.
                    if(event.getX() - mSidebarWidth != currentPos) {
                            currentPos = event.getX() - mSidebarWidth;
                    if(currentPos>mContentWidth-mSidebarWidth){
                            isPressed = true;
                            updateSidebarSwipe( mSidebarWidth -(mContentWidth - currentPos));
                        }
                        else if (currentPos <= mContentWidth - mSidebarWidth) {
                            updateSidebarSwipe( 0);
                        }
                    }
                    break;
            }
            return false;
        }
    }
}

/*
 * Shows the radio schedule. On phones it is a full screen that slides in from the right. On
 * tablets a detail frame of width slideInFragmentWidth slides in over a background that fades to
 * 0.6 alpha. On tablets, the close button, a tap on the background and a REMOVE_SCHEDULE
 * navigation all call finish(). The first call plays the slide-out and sets closing, and the call
 * made when that animation ends really finishes. The fade-in starts from onGlobalLayout, which the
 * activity registers on the background's view tree.
 */
package com.bratetix.player.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.bratetix.player.CPMApplication;
import com.wbez.app.R;

import playback.tracking.AnalyticsTracker;

public class ScheduleActivity extends BasePlayerActivity implements
        ViewTreeObserver.OnGlobalLayoutListener, BasePlayerActivity.NavigationListener {
    /**
     * Set by the first tablet finish(). After that, any finish() goes straight to super.finish().
     */
    private boolean closing;

    private View background;
    private ViewGroup detailFrame;

    public static void start(Activity activity) {
        final Intent intent = new Intent(activity, ScheduleActivity.class);
		activity.startActivity(intent);

        // Only phones use the window transition, because tablets animate the frame and background
        // themselves.
        if (!activity.getResources().getBoolean(R.bool.is_tablet)) {
            activity.overridePendingTransition(R.anim.enter_from_right, R.anim.no_move);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isFinishing()) {
            setContentView(R.layout.activity_schedule);
            setTitle(R.string.radioSched);

            if (getResources().getBoolean(R.bool.is_tablet)) {
                // On tablets the back icon gives way to a visible close button.
                setBackIconVisibility(View.GONE);

                View closeButton = findViewById(R.id.close);
                closeButton.setVisibility(View.VISIBLE);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });

                background = findViewById(R.id.background);
                // The background is made clickable so that a tap outside the detail frame closes
                // the screen.
                background.setClickable(true);
                background.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });

                detailFrame = (ViewGroup) findViewById(R.id.detailFrame);

                Resources res = getResources();
                int detailWidth = res.getDimensionPixelSize(R.dimen.slideInFragmentWidth);
                int width = background.getWidth();
                int height = background.getHeight();

                // Lay out the frame at the right edge before sliding it in
                detailFrame.measure(View.MeasureSpec.makeMeasureSpec(detailWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
                detailFrame.layout(width - detailWidth, 0, width, height);

                // The frame moves from an x offset of detailWidth to 0 over 400 ms. With
                // detailWidth 400 px, it starts a full frame width to the right of its laid-out
                // position.
                TranslateAnimation translateAnimation = new TranslateAnimation(detailWidth, 0, 0, 0);
                translateAnimation.setDuration(400);
                detailFrame.startAnimation(translateAnimation);

                // Subscribe on layout so we can launch animation
                background.getViewTreeObserver().addOnGlobalLayoutListener(this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        CPMApplication.getAnalytics().trackViewItem(AnalyticsTracker.ScreenItem.Schedule);
    }

    @Override
    public void finish() {
        if (getResources().getBoolean(R.bool.is_tablet)) {
            // On the first call, closing is set and the slide-out starts, and the slide-out's end
            // listener calls finish() again, which then reaches super.finish(). Calls made while
            // the animation runs also go straight to super.finish().
            if (!closing) {
                closing = true;
                slideOut();
            } else {
                super.finish();
            }
        } else {
            // On phones the exit slides to the right, mirroring the enter animation in start().
            super.finish();

            overridePendingTransition(0, R.anim.exit_to_right);
        }
    }

    @Override
    public void onNavigate(Fragment source, NavigationAction action, Object data) {
        // Fragments ask to close through REMOVE_SCHEDULE. Going through finish() keeps the tablet
        // slide-out.
        if (action == NavigationAction.REMOVE_SCHEDULE) {
            finish();
        }
    }

    @Override
    public void onGlobalLayout() {
        // Fades the background from 0 to 0.6 alpha over 400 ms, the same length as the slide-in.
        // The listener is removed only when a fade ends.
        ObjectAnimator animator = ObjectAnimator.ofFloat(background, "alpha", 0, 0.6f);
        animator.setDuration(400);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                background.getViewTreeObserver().removeOnGlobalLayoutListener(ScheduleActivity.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.start();
    }

    private void slideOut(){
        // The distance is the frame's current width, so the frame ends just past its right edge.
        // The background fades from 0.6 to 0 over the same 400 ms.
        int width = detailFrame.getWidth();

        TranslateAnimation translateAnimation = new TranslateAnimation(0, width, 0, 0);
        translateAnimation.setDuration(400);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A TranslateAnimation does not move the view itself, so the frame is hidden
                // before it can reappear in place. The second finish() call then sees closing set
                // and finishes.
                detailFrame.setVisibility(View.INVISIBLE);
                ScheduleActivity.this.finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        detailFrame.startAnimation(translateAnimation);

        ObjectAnimator animator = ObjectAnimator.ofFloat(background, "alpha", 0.6f, 0f);
        animator.setDuration(400);
        animator.start();
    }
}

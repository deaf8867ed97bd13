/*
 * Top bar holding one live-on-air view that slides in from above and back out. The view's tag
 * holds a Boolean shown-state; show and hide check it, so repeated calls do not restart the
 * animation. A click logs a play-button event and asks the navigator to play live on air. visible
 * records the last requested state.
 */
package com.bratetix.player.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import app.image.ViewAnimations;
import com.bratetix.player.CPMApplication;
import com.bratetix.player.activity.BasePlayerActivity;
import com.wbez.app.R;

public class TopBarFragment extends NavigableFragment implements View.OnClickListener {
    private View liveOnAirView;
    private boolean visible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top_bar, container, false);

        liveOnAirView = view.findViewById(R.id.liveOnAir);
        // The tag must be set before show or hide run, because both cast getTag to boolean.
        liveOnAirView.setTag(false);
        liveOnAirView.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.liveOnAir) {
            CPMApplication.getInstance().trackPlayButton("Live On Air");

            navigator.navigate(this, BasePlayerActivity.NavigationAction.PLAY_LIVE_ON_AIR, null);
        }
    }

    public void show() {

        visible = true;

        // Runs only while the view is marked hidden. The tag is flipped before the animation
        // starts.
        if (!(boolean) liveOnAirView.getTag()) {
            liveOnAirView.setTag(true);
            liveOnAirView.clearAnimation();
            int height = liveOnAirView.getHeight();

            // Slides from one view-height above into place. For example, a height of 48 animates y
            // from -48 to 0.
            TranslateAnimation anim = new TranslateAnimation(0, 0, -height, 0);
            anim.setDuration(ViewAnimations.animationDuration);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The view becomes visible when the slide begins, so it is seen entering.
                    liveOnAirView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            liveOnAirView.setAnimation(anim);
            liveOnAirView.animate();
        }
    }

    public void hide() {

        visible = false;

        // Runs only while the view is marked shown.
        if ((boolean) liveOnAirView.getTag()) {
            liveOnAirView.setTag(false);
            liveOnAirView.clearAnimation();

            int height = liveOnAirView.getHeight();

            // Slides from its place to one height above.
            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 0 -height);
            anim.setDuration(ViewAnimations.animationDuration);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // INVISIBLE after the slide keeps the bar's layout space reserved.
                    liveOnAirView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            liveOnAirView.setAnimation(anim);
            liveOnAirView.animate();
        }
    }
}

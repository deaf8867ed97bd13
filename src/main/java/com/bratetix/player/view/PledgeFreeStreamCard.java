/*
 * Inflates a card that pairs a simple player, bound to a PledgeFreeStreamPresenter, with a
 * description whose text depends on whether the user is logged in. The login check runs
 * asynchronously, its subscription is handed to the PresenterContext, and the description text is
 * replaced only once the result reaches the main thread. Two containers swap visibility to show a
 * short or an expanded text section.
 */
package com.bratetix.player.view;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import rx.functions.Action1;
import com.bratetix.player.common.PresenterContext;
import com.bratetix.player.database.model.PledgeFreeStream;
import com.bratetix.player.view.player.SimplePlayerView;
import com.wbez.app.R;
import rx.android.schedulers.AndroidSchedulers;
import app.media.AccountActivityLauncher;
import app.media.PledgeFreeStreamPresenter;
import rx.schedulers.Schedulers;

public class PledgeFreeStreamCard extends FrameLayout {

    private TextView descriptionText;

    PledgeFreeStreamCard(Context context, PresenterContext presenterContext) {
        super(context);
        initView(context, presenterContext);
    }

    private void initView(Context context, final PresenterContext presenterContext) {
        LayoutInflater.from(context).inflate(R.layout.pfs_card_view, this, true);
        // Fills the parent's width and wraps its content height.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        descriptionText = (TextView) findViewById(R.id.pfs_description_text);

        SimplePlayerView playerView = (SimplePlayerView) findViewById(R.id.pfs_player_view);
        initPlayer(playerView, presenterContext);

        final View moreContainer = findViewById(R.id.pfs_more_container);
        final View lessContainer = findViewById(R.id.pfs_less_container);

        // Until the login result arrives, descriptionText shows whatever the inflated layout
        // holds.
        loadLoginStatus(presenterContext, context);

        // Each of the two click handlers hides one container and shows the other.
        moreContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moreContainer.setVisibility(GONE);
                lessContainer.setVisibility(VISIBLE);
            }
        });

        View lessControl = findViewById(R.id.pfs_less_control);
        lessControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lessContainer.setVisibility(GONE);
                moreContainer.setVisibility(VISIBLE);
            }
        });
    }

    private void initPlayer(final ViewGroup player, PresenterContext presenterContext) {
        PledgeFreeStreamPresenter presenter = new PledgeFreeStreamPresenter(presenterContext,
                "Pledge Free Stream", player.getContext());
        // The presenter drives the play button and the busy indicator found inside this player
        // view.
        presenter.bindPlayer(player, R.id.pfs_play_button, R.id.pfs_busy);

        PledgeFreeStream pfs = new PledgeFreeStream();
        // The presenter is given a freshly constructed PledgeFreeStream model.
        presenter.setData(pfs, 8, false);

    }

    private void setLoginStatus(boolean loginStatus) {
        if(loginStatus) {
            descriptionText.setText(R.string.pfsDescriptionValidatedUser);
        } else {
            descriptionText.setText(R.string.pfsDescriptionNonValidatedUser);
            // Lets links in the non-validated text respond to taps.
            descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void loadLoginStatus(PresenterContext presenterContext, Context context) {
        // Login is checked on the io scheduler and delivered on the main thread, because
        // setLoginStatus touches views. The subscription is registered with presenterContext.
        presenterContext.addSubscription(
                new AccountActivityLauncher(context)
                        .checkLogin()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1() {
                            @Override
                            public void call(Object o) {
                                // The raw Action1 passes an Object, which is cast to Boolean here
                                // and unboxed in handleLoginStatus.
                                handleLoginStatus((Boolean) o);
                            }

                            public void handleLoginStatus(Boolean loginStatus) {
                                setLoginStatus(loginStatus.booleanValue());
                            }
                        }));
    }
}

/*
 * Checks that a ShowPickerCard whose pledge card was shown and then hidden makes its liveOnAir
 * view visible after setPlaybackState(8, 0, "WBEZ").
 */
package com.bratetix.player.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.bratetix.player.common.PresenterContext;
import com.wbez.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rx.Subscription;

@RunWith(RobolectricTestRunner.class)
public class ShowPickerCardTest {

    @Test
    public void liveAfterThePledgeCardIsHiddenShowsTheLiveLabel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This owner drops every subscription handed to it, so nothing the card subscribes is kept
        // or unsubscribed here.
        PresenterContext owner = new PresenterContext() {
            @Override
            public void addSubscription(Subscription subscription) {
            }
        };
        ShowPickerCard card = new ShowPickerCard(activity, owner);
        card.showPledgeCard(owner);
        card.hidePledgeCard();

        card.setPlaybackState(8, 0, "WBEZ");

        assertEquals(View.VISIBLE, card.findViewById(R.id.liveOnAir).getVisibility());
    }
}

/*
 * Republishes every broadcast it receives as a true value on a static relay, so subscribers of
 * getSignal learn only that the broadcast arrived.
 */
package com.bratetix.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jakewharton.rxrelay.PublishRelay;
import rx.Observable;

public class SignalReceiver extends BroadcastReceiver {

    private static PublishRelay<Boolean> signal = PublishRelay.create();

    public static Observable<Boolean> getSignal(){
        return signal.asObservable();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        signal.call(true);
    }
}

package com.bratetix.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import be.b_2;

import bm.c_2;

/**
 * Turns any broadcast it receives into a true value on a shared stream.
 */
public class SignalReceiver extends BroadcastReceiver {

    private static b_2<Boolean> signal = b_2.a();

    public static c_2<Boolean> getSignal(){
        return signal.f();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        signal.call(true);
    }
}

package com.bratetix.player.service.mediaPlayerService;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.bratetix.player.CPMApplication;
import com.bratetix.player.PlayerService;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the player service through the application context; actions performed before the binding
 * is made wait in order and run after onBound. Actions performed on another thread run on the
 * main thread.
 */
public class ServiceBinding implements ServiceConnection {
    public PlayerService service;
    private final ServiceAction onBound;
    private final List<ServiceAction> pending = new ArrayList<>();
    private boolean bound;

    public ServiceBinding(ServiceAction onBound) {
        this.onBound = onBound;
        Context context = CPMApplication.getInstance();
        // Bound records whether bindService succeeded, so unbind only releases a binding that was
        // made.
        bound = context.bindService(new Intent(context, MediaPlayerService.class), this, Context.BIND_AUTO_CREATE);
    }

    public PlayerService getService() {
        return service;
    }

    public void perform(final ServiceAction action) {
        // the service plays on the main thread, where its player's events arrive
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The reposted call checks again on the main thread, so the pending list is
                    // only touched there.
                    perform(action);
                }
            });
        } else if (service != null) {
            action.execute(service);
        } else {
            // Waits until onServiceConnected runs; unbind discards it.
            pending.add(action);
        }
    }

    public void unbind() {
        if (bound) {
            CPMApplication.getInstance().unbindService(this);
            bound = false;
        }
        service = null;
        pending.clear();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = PlayerService.Stub.asInterface(binder);
        // OnBound runs before the queued actions, so they see whatever it sets up.
        onBound.execute(service);
        // Iterating a copy keeps the loop intact if an action adds to the pending list.
        List<ServiceAction> actions = new ArrayList<>(pending);
        pending.clear();
        for (ServiceAction action : actions) {
            action.execute(service);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Later actions queue again; if the system reconnects, onServiceConnected runs them and
        // repeats onBound.
        service = null;
    }
}

/*
 * Caches the last result so that a restarted loader delivers it at once and reloads only when
 * content has changed or nothing is cached. Starting attaches once, which registers the update
 * receiver and binds the data service. Stopping cancels and detaches, and reset also drops the
 * cache. A network sync is submitted each time the binding connects; subclasses supply that sync
 * through createSync and the data through loadInBackground.
 */
package app.loader;

import android.content.AsyncTaskLoader;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import app.loaders.NetworkLoader;

import com.bratetix.player.service.CpmDataService;

/**
 * Reads the database in the background. While started it asks CpmDataService to run the matching
 * network loader and loads again when an "ACTION_UPDATE_LOADER" broadcast for its type arrives.
 */
public abstract class BaseLoader<T> extends AsyncTaskLoader<T> {

    protected final LoaderType type;
    /**
     * The last delivered data. It survives stop and start and is cleared only in onReset.
     */
    private T result;
    /**
     * Keeps registration and binding to one pair, so detach never unbinds a connection that was
     * not bound.
     */
    private boolean attached;
    private CpmDataService.ServiceBinder binder;

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // onContentChanged loads at once while the loader is started; otherwise it marks the
            // content changed so the next onStartLoading reloads.
            onContentChanged();
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (CpmDataService.ServiceBinder) service;
            // Stopping unbinds the service, so this runs again after every start and resubmits the
            // sync.
            submitSync();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
        }
    };

    public BaseLoader(Context context, LoaderType type) {
        super(context);
        this.type = type;
    }

    /**
     * The network loader that refreshes what this loader reads; null when there is none.
     */
    protected NetworkLoader<?, ?> createSync() {
        // Returning null skips all network work, as the downloads and pledge-free stream loaders
        // do.
        return null;
    }

    /**
     * Drops the running or delayed network request and sends it again.
     */
    public void restartSync() {
        NetworkLoader<?, ?> sync = createSync();
        // Does nothing until the service is connected.
        if (binder != null && sync != null) {
            // Cancelling by request key first makes the resend replace the pending request instead
            // of adding a second one.
            binder.cancelRequest(sync.getRequestKey());
            binder.submitRequest(sync);
        }
    }

    private void submitSync() {
        NetworkLoader<?, ?> sync = createSync();
        if (binder != null && sync != null) {
            binder.submitRequest(sync);
        }
    }

    private void attach() {
        if (!attached) {
            attached = true;
            IntentFilter filter = new IntentFilter("ACTION_UPDATE_LOADER");
            // The category limits the broadcasts to this loader's type name, such as "SHOWS".
            filter.addCategory(type.getLoaderName());
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(updateReceiver, filter);
            getContext().bindService(new Intent(getContext(), CpmDataService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    private void detach() {
        if (attached) {
            attached = false;
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(updateReceiver);
            getContext().unbindService(connection);
            // Cleared here because unbindService does not call onServiceDisconnected.
            binder = null;
        }
    }

    @Override
    public void deliverResult(T data) {
        result = data;
        // The data is cached even while stopped, so the next start can deliver it.
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        attach();
        if (result != null) {
            deliverResult(result);
        }
        // A null result also counts as nothing cached, so a loader whose data is null reloads on
        // every start.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
        detach();
    }

    @Override
    protected void onReset() {
        // Calling onStopLoading here is harmless if the loader is already stopped, because the
        // attached flag makes the second detach do nothing.
        onStopLoading();
        result = null;
    }
}

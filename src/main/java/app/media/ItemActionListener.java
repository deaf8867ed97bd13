/*
 * Binds a download button to one story or to every story of a playlist, shows the stored download
 * state and starts downloads on click. Call setDownloadButton before either setter, because the
 * setters attach the click listener and show the state only when a button is already set. One
 * shared click listener reads whichever target the last setter stored. Database lookups and
 * enqueues run on the IO scheduler, their results reach the button on the main thread, and each
 * subscription is handed to the presenter.
 */
package app.media;

import android.content.Context;
import android.view.View;

import app.data.DownloadDao;
import app.db.UnsubscribeSubscriber;
import app.model.Playable;
import com.bratetix.player.common.PresenterContext;
import com.bratetix.player.database.model.CpmPlaylist;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.Download;
import com.bratetix.player.view.DownloadButton;
import com.wbez.app.R;

import java.util.List;

import remote.DownloadHelper;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * Binds a download button to a story or to the stories of a playlist: it shows whether the download
 * is stored, and a click enqueues it with Android's download manager and stores it in the downloads
 * table. Download flags: 8 queued, 1 running, 2 done, 4 failed.
 */
public class ItemActionListener {

    /**
     * Receives every subscription made here through addSubscription.
     */
    private final PresenterContext presenter;
    private DownloadButton downloadButton;
    /**
     * A single-story target; setDownloadItem fills it and clears stories and playlist, while
     * setDownloadItems clears it, so only one kind of target is set at a time.
     */
    private CpmStory story;
    private String parentType;
    private String parentGuid;
    private List<CpmStory> stories;
    private CpmPlaylist playlist;

    public ItemActionListener(PresenterContext presenter) {
        this.presenter = presenter;
    }

    public ItemActionListener setDownloadButton(DownloadButton downloadButton) {
        this.downloadButton = downloadButton;
        return this;
    }

    /**
     * If the playable has no story, the fields are still replaced but no listener is attached and
     * no state is loaded, so the button keeps its previous listener and look.
     */
    public ItemActionListener setDownloadItem(Playable item, String parentType, String parentGuid) {
        this.story = item.getStory();
        this.parentType = parentType;
        this.parentGuid = parentGuid;
        this.stories = null;
        this.playlist = null;
        if (downloadButton != null && story != null) {
            downloadButton.setOnClickListener(clickListener);
            // Shows the stored state after an asynchronous lookup, so the button keeps its current
            // look until the lookup returns.
            loadState(downloadButton, story.storyGuid);
        }
        return this;
    }

    public ItemActionListener setDownloadItems(List<CpmStory> stories, CpmPlaylist playlist) {
        this.story = null;
        this.stories = stories;
        this.playlist = playlist;
        if (downloadButton != null) {
            downloadButton.setOnClickListener(clickListener);
            // A playlist marked with flag 4 has had its stories enqueued.
            showState(downloadButton, playlist.hasFlagSet(4) ? 8 : 0);
        }
        return this;
    }

    /**
     * The story target is checked first, so after setDownloadItem a click downloads only that
     * story.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DownloadButton button = (DownloadButton) v;
            Context context = v.getContext();
            if (story != null) {
                enqueue(button, context, DownloadHelper.enqueueStory(context, story, parentType, parentGuid));
            } else if (stories != null) {
                // Each story is enqueued separately and each result updates the same button, so
                // the button ends up showing whichever download reports last.
                for (CpmStory item : stories) {
                    enqueue(button, context, DownloadHelper.enqueuePlaylist(context, item, playlist));
                }
            }
        }
    };

    /**
     * Shows queued (8) at once, which disables the button against a second click. The download is
     * saved in doOnNext, before observeOn, so the record is stored on the IO thread before the
     * button shows the reported flags.
     */
    private void enqueue(final DownloadButton button, final Context context, Observable<Download> download) {
        showState(button, 8);
        presenter.addSubscription(download
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<Download>() {
                    @Override
                    public void call(Download item) {
                        new DownloadDao(context).saveItem(item, null);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new UnsubscribeSubscriber<Download>() {
                    @Override
                    public void onNext(Download item) {
                        showState(button, item.flags);
                    }
                }));
    }

    /**
     * A story with no stored download yields 0, which leaves the button enabled for a first
     * download.
     */
    private void loadState(final DownloadButton button, final String storyGuid) {
        final Context context = button.getContext();
        presenter.addSubscription(Observable.defer(new Func0<Observable<Integer>>() {
            @Override
            public Observable<Integer> call() {
                Download download = new DownloadDao(context).findItem(storyGuid);
                return Observable.just(download != null ? download.flags : 0);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new UnsubscribeSubscriber<Integer>() {
                    @Override
                    public void onNext(Integer flags) {
                        // The button may have been bound to another story meanwhile.
                        if (button == downloadButton && story != null && storyGuid.equals(story.storyGuid)) {
                            showState(button, flags);
                        }
                    }
                }));
    }

    /**
     * Nothing stored or a failed download can be enqueued; a queued, running or finished one
     * cannot.
     */
    private void showState(DownloadButton button, int flags) {
        // Flags are compared as whole values, not as bits. For example, 2 gives the download icon,
        // selected and disabled, and 4 gives the error icon, enabled. Any value other than 0 or 4
        // disables the button.
        button.setImageResource(flags == 4 ? R.drawable.icon_download_error : R.drawable.download);
        button.setEnabled(flags == 0 || flags == 4);
        button.setSelected(flags == 2);
    }
}

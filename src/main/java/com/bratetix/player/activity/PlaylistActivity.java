/*
 * Shows one playlist's stories, identified by the "playlistGuid" extra that start() puts in the
 * intent. If the layout has a title view, a loader fetches the playlist and bindPlaylist fills in
 * the title, description, share button, library toggle, icon, play-all button and downloads. If
 * the layout also has a story fragment, tapping a story shows it in that fragment with the
 * playlist's stories as its queue. The fragment's open action launches StoryActivity instead. The
 * enter animation in start() is paired with the exit animation in finish().
 */
package com.bratetix.player.activity;

import app.adapter.HeaderFooterAdapter;

import app.media.ItemActionListener;

import app.loader.LoaderType;

import app.loader.PlaylistLoader;

import app.image.PlaybackUtils;

import app.media.LibraryButtons;

import app.media.PlaybackHelper;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.bratetix.player.api.model.CpmSettings;
import com.bratetix.player.database.model.CpmPlaylist;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.fragment.PlaylistFragment;
import com.bratetix.player.fragment.StoryFragment;
import com.bratetix.player.view.DownloadButton;
import com.bratetix.player.view.PlaylistTitleView;
import com.wbez.app.R;

public class PlaylistActivity extends BasePlayerActivity implements HeaderFooterAdapter.ItemClickListener<CpmStory>,
        LoaderManager.LoaderCallbacks {
    private PlaylistFragment playlistFragment;
    private StoryFragment storyFragment;
    private String playlistGuid;
    private ItemActionListener downloadController;
    private DownloadButton downloadButton;
    private PlaylistTitleView playlistTitleView;
    private LoaderType loaderType = LoaderType.PLAYLIST;

    /**
     * The new screen slides in from the right while the caller stays still. finish() reverses this
     * with exit_to_right.
     */
    public static void start(Activity activity, @NonNull String playlistGuid) {
        final Intent intent = new Intent(activity, PlaylistActivity.class);
        intent.putExtra("playlistGuid", playlistGuid);
        activity.startActivity(intent);

        activity.overridePendingTransition(R.anim.enter_from_right, R.anim.no_move);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the activity is already finishing once super.onCreate returns, all setup is skipped
        // and no layout, listener or loader is created.
        if (!isFinishing()) {
            setContentView(R.layout.activity_playlist);

            downloadController = new ItemActionListener(this);

            downloadButton = (DownloadButton) findViewById(R.id.downloadButton);
            // The download button is optional in the layout. Without it, bindPlaylist skips the
            // download setup.
            if (downloadButton != null) downloadButton.setVisibility(View.VISIBLE);

            playlistGuid = getIntent().getStringExtra("playlistGuid");

            setTitle(R.string.editorsList);

            ImageView donateImage = (ImageView) findViewById(R.id.donateImage);
            if (donateImage != null) {
                donateImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The donate link uses the stored "matchDonateButtonUrl" setting as its
                        // host, adds a fixed path and campaign query, and ACTION_VIEW passes it to
                        // whatever app handles web links.
                        String url = "https://" + CpmSettings.getStoredValue(v.getContext(), "matchDonateButtonUrl") +
                                "/station/?utm_medium=mobile&utm_source=house-referer&utm_campaign=station-android-app";

                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

                    }
                });
            }

            // Every layout is expected to contain the playlist fragment. It receives the guid from
            // the intent before any story click can reach it.
            playlistFragment = findFragment(R.id.PlaylistFragment);
            playlistFragment.setPlaylistGuid(playlistGuid);

            playlistTitleView = (PlaylistTitleView) findViewById(R.id.playlistTitleView);
            if (playlistTitleView != null) {
                // The loader id comes from loaderType's index. initLoader reuses an existing
                // loader with that id, such as one kept across a configuration change. The loader
                // starts only when the title view exists, because bindPlaylist writes to that
                // view.
                getLoaderManager().initLoader(loaderType.getIndex(), null, this);
            }

            storyFragment = findFragment(R.id.StoryFragment);
            // Item clicks are routed to this activity only when a story fragment exists, which
            // guarantees storyFragment is non-null in onItemClick.
            if (storyFragment != null) {
                playlistFragment.setItemClickListener(this);
                playlistFragment.setItemOpenListener(new HeaderFooterAdapter.ItemClickListener<CpmStory>() {
                    @Override
                    public void onItemClick(CpmStory item) {
                        StoryActivity.startStory(PlaylistActivity.this, item.storyGuid,
                                playlistFragment.getStories(), true);
                    }
                });
            }
        }
    }

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(0, R.anim.exit_to_right);
    }

    @Override
    public Loader<CpmPlaylist> onCreateLoader(int id, Bundle args) {
        return new PlaylistLoader(this, loaderType, playlistGuid);
    }

    @Override
    public void onLoadFinished(Loader loader, Object obj) {
        // A null result is ignored, so the title view keeps whatever it showed before.
        final CpmPlaylist playlist = (CpmPlaylist)obj;
        if (playlist != null) bindPlaylist(loader, playlist);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    public void bindPlaylist(final Loader<CpmPlaylist> loader, final CpmPlaylist playlist) {
        playlistTitleView.setTitle(playlist.title);
        playlistTitleView.setDescription(playlist.description);
        playlistTitleView.setupShareButton(playlist.title, playlist.guid);

        LibraryButtons.bindPlaylistToggle(playlistTitleView.getAddButton(), playlist);
        playlistTitleView.setIcon(playlist.imageId, PlaybackUtils.dimColor(playlist.primaryColor));

        // Both play-all subscriptions are registered with addSubscription in the base activity.
        addSubscription(playlistTitleView.bindPlayAllButton(playlist.guid));

        addSubscription(PlaybackHelper.preparePlaylist(playlistTitleView.getPlayAllButton(), playlist).subscribe());

        // The download controller receives every story of the playlist, along with the playlist
        // itself.
        if (downloadButton != null) {
            downloadController.setDownloadButton(downloadButton).setDownloadItems(playlist.stories, playlist);
        }
    }



    /**
     * The selected story is shown with queue type "PLAYLIST", the playlist guid and the fragment's
     * current stories, so playback can continue through the list.
     */
    @Override
    public void onItemClick(CpmStory item) {
        storyFragment.bindShowName(this, item);
        storyFragment.setStoryWithQueue(item, "PLAYLIST", playlistGuid,
                playlistFragment.getStories(), false);

    }
}

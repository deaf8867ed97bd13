/*
 * Header view for a playlist. It inflates the playlist_title layout, shows the editors list only
 * on tablets (centering the title on phones), and sizes the cover image from the available width
 * on every measure pass. Setters cover the text, the share target and the tinted icon.
 * bindPlayAllButton links the play-all button to the player state stream, holds at most one live
 * subscription per view and returns it so the caller can end it.
 */
package com.bratetix.player.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratetix.player.common.ShareUtils;
import com.wbez.app.R;

import rx.functions.Action1;
import binding.HtmlUtils;
import app.media.PlaybackHelper;
import app.model.PlaybackController;
import app.model.QueueItem;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class PlaylistTitleView extends RelativeLayout {

    private CpmImageView iconView;
    private RoundButton addButton;
    private TextView titleView;
    private TextView descriptionView;
    private DownloadButton downloadButton;
    private RoundButton shareButton;
    private Subscription playlistSubscription;

    public PlaylistTitleView(Context context) {
        super(context);
        initViews(context);
    }

    public PlaylistTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PlaylistTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.playlist_title, this, true);
        iconView = (CpmImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.title);
        descriptionView = (TextView) findViewById(R.id.description);
        downloadButton = (DownloadButton) findViewById(R.id.downloadButton);
        // The download button is always made visible here, whatever the layout declares.
        downloadButton.setVisibility(VISIBLE);
        addButton = (RoundButton) findViewById(R.id.addButton);
        shareButton = (RoundButton) findViewById(R.id.shareButton);
        if(getResources().getBoolean(R.bool.is_tablet)) {
            findViewById(R.id.editorsList).setVisibility(VISIBLE);
        }
        else {
            findViewById(R.id.editorsList).setVisibility(GONE);
            titleView.setGravity(Gravity.CENTER);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        ViewGroup.LayoutParams params = iconView.getLayoutParams();
        // Params change before super.onMeasure so the children are measured with the new icon
        // size. On tablets the icon is square; on phones it is a third as tall, e.g. a width of
        // 900 px gives a 900×300 icon.
        if(getResources().getBoolean(R.bool.is_tablet)) {
            params.height = width;
        }
        else {
            params.height = width / 3;
        }
        params.width = width;
        iconView.setLayoutParams(params);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setDescription(String description) {
        // The description is parsed as HTML, so its tags render as styled text instead of
        // appearing literally.
        descriptionView.setText(HtmlUtils.fromHtml(description));
    }

    public void setupShareButton(final String title, final String url) {
        // Title and url are captured when the listener is set, so a later call is needed to change
        // them; the button is made visible by this call.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.share(title, null, url, ShareUtils.ShareType.PLAYLIST, v.getContext());
            }
        });
        shareButton.setVisibility(View.VISIBLE);
    }

    public void setIcon(String imageGuid, @ColorInt int filterColor) {
        // SRC_ATOP paints the filter color only over the image's opaque pixels.
        iconView.setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
        iconView.setImageGuid(imageGuid);
    }

    public RoundButton getAddButton() {
        return addButton;
    }

    public DownloadButton getDownloadButton() {
        return downloadButton;
    }

    public CardActions getPlayAllButton() {
        // Looked up by id on every call, so the subscription below reaches whatever view holds
        // playAllButton at that moment.
        return (CardActions) findViewById(R.id.playAllButton);
    }

    public Subscription bindPlayAllButton(final String guid) {
        if(playlistSubscription != null) {
            // Dropping the earlier subscription keeps a rebound view from being updated for two
            // guids at once.
            playlistSubscription.unsubscribe();
        }

        // Update the play-all button whenever the player state changes
        playlistSubscription = PlaybackController.getInstance().getPlayerStateObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueueItem>() {
                    @Override
                    public void call(QueueItem item) {
                        // Runs on the main thread because of observeOn, since it changes the
                        // button's views.
                        PlaybackHelper.updateButtonState(getPlayAllButton(), item, guid);
                    }
                });

        // The same subscription is returned so the caller can end it; the field keeps it only so
        // that a rebind can cancel it.
        return playlistSubscription;
    }
}

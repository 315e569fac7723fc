// Stand-in for VideoPlayView: a FrameLayout whose VideoView plays the URL, with an ImageView over it until playback starts.
package com.marcinmoskala.videoplayview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Plays a URL in a VideoView under a full-size ImageView; the image hides when playback starts and
 * reappears on completion. Tapping it plays; once prepared, looping is applied, the ready listener
 * runs and autoplay starts playback.
 */
public class VideoPlayView extends FrameLayout {
    private final VideoView videoView;
    private final ImageView imageView;
    private boolean autoplay;
    private boolean looping;
    private Function0<Unit> onVideoReady;
    private Function0<Unit> onVideoFinished;

    public VideoPlayView(Context context) {
        this(context, null);
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoView.setOnPreparedListener(player -> {
            player.setLooping(looping);
            if (onVideoReady != null) {
                onVideoReady.invoke();
            }
            if (autoplay) {
                play();
            }
        });
        videoView.setOnCompletionListener(player -> {
            imageView.setVisibility(View.VISIBLE);
            if (onVideoFinished != null) {
                onVideoFinished.invoke();
            }
        });
        imageView.setOnClickListener(v -> play());
    }

    private void play() {
        imageView.setVisibility(View.GONE);
        videoView.start();
    }

    public void setVideoUrl(String url) {
        videoView.setVideoURI(Uri.parse(url));
    }

    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setOnVideoReadyListener(Function0<Unit> listener) {
        onVideoReady = listener;
    }

    public void setOnVideoFinishedListener(Function0<Unit> listener) {
        onVideoFinished = listener;
    }

    public ImageView getImageView() {
        return imageView;
    }
}

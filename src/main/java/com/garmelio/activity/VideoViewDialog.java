/*
 * Sets up a MediaController anchored to the VideoView and points the view at the URI parsed from
 * the "url" extra. Playback begins from the prepared callback, so the spinner shows while the
 * media loads and is hidden the moment playing can start.
 */
package com.garmelio.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.garmelio.R;

/**
 * Plays the video named by the "url" extra, full screen with media controls.
 */
public class VideoViewDialog extends AppCompatActivity {

    VideoView videoView;
    ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view_dialog);

        videoView = findViewById(R.id.vvd_video_view);
        progress = findViewById(R.id.vvd_progress);

        MediaController mediaController = new MediaController(this);
        // Anchoring places the control bar against the video view rather than elsewhere on the
        // screen.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        // The spinner stays until the video is ready to play.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progress.setVisibility(View.GONE);
                videoView.start();
            }
        });
    }
}

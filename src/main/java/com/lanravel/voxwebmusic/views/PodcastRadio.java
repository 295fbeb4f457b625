/*
 * Shows the podcast radio layout and nothing more. The activity has no behaviour beyond inflating
 * activity_podcast_radio.
 */
package com.lanravel.voxwebmusic.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanravel.voxwebmusic.R;

public class PodcastRadio extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_podcast_radio);
    }
}

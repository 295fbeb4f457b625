/*
 * Launches each of two screens with its default intent and checks that the first view under the
 * window's content frame is a ConstraintLayout, which shows that the screen set a layout with that
 * root.
 */
package com.lanravel.voxwebmusic;

import android.support.constraint.ConstraintLayout;
import android.view.ViewGroup;

import com.lanravel.voxwebmusic.views.PodcastRadio;
import com.lanravel.voxwebmusic.views.Radio;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class TelasTest extends VoxTest {

    @Test
    public void radioShowsItsLayout() {
        ViewGroup content = start(Radio.class).findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof ConstraintLayout);
    }

    @Test
    public void podcastRadioShowsItsLayout() {
        ViewGroup content = start(PodcastRadio.class).findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof ConstraintLayout);
    }
}

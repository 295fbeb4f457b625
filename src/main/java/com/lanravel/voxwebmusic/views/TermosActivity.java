/*
 * A static screen: it inflates its layout and has no other behaviour.
 */
package com.lanravel.voxwebmusic.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanravel.voxwebmusic.R;

/**
 * Shows the terms of use (R.string.termos_de_uso).
 */
public class TermosActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_termos);
    }
}

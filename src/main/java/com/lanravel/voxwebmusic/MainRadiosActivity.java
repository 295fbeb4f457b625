/*
 * Hosts the main screen: one container whose fragment is swapped from the options menu, and a
 * profile entry that opens the login screen when nobody is signed in. It also owns the progress
 * dialog for podcast downloads. That dialog is built in the managed-dialog callback and handed out
 * by getpDialog, so getpDialog returns null until that dialog id has been shown once.
 */
package com.lanravel.voxwebmusic;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.lanravel.voxwebmusic.fragments.PodcastFragment;
import com.lanravel.voxwebmusic.fragments.RadiosFragment;
import com.lanravel.voxwebmusic.views.LoginActivity;
import com.lanravel.voxwebmusic.views.PerfilActivity;
import com.google.firebase.auth.FirebaseAuth;

/**
 * The main screen: the radio list first in R.id.conteudo_fragment, the mini playback controls
 * below it, and a menu to the radios, the podcasts and the profile.
 */
public class MainRadiosActivity extends AppCompatActivity {

    /**
     * Null until onCreateDialog has run for the podcast id. Managed dialogs are created once and
     * reused after that.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_radios);

        // On recreation the fragment manager restores the current fragment itself. Adding
        // RadiosFragment again would replace the list the user had picked.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.conteudo_fragment, new RadiosFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_radios:
                // Each menu choice creates a new fragment instance. Nothing goes on the back
                // stack, so Back leaves the activity rather than returning to the previous list.
                mostrarFragment(new RadiosFragment());
                return true;
            case R.id.menu_podcasts:
                mostrarFragment(new PodcastFragment());
                return true;
            case R.id.menu_perfil:
                // The profile needs a signed-in user; otherwise the login screen opens.
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    startActivity(new Intent(this, PerfilActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                return true;
        }
        // Any id not handled above goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void mostrarFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.conteudo_fragment, fragment)
                .commit();
    }

    /**
     * PodcastFragment shows this dialog while an episode downloads and sets its progress.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == PodcastFragment.progress_bar_type) {
            pDialog = new ProgressDialog(this);
            pDialog.setMessage("Baixando o podcast. Aguarde...");
            // The bar is determinate with a range of 0 to 100, so callers set a percentage.
            // Because it is not cancelable, the user cannot dismiss it during the download.
            pDialog.setIndeterminate(false);
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setCancelable(false);
            return pDialog;
        }
        return super.onCreateDialog(id);
    }

    public ProgressDialog getpDialog() {
        return pDialog;
    }
}

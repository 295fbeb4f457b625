/*
 * Sends a signed-out user either to e-mail sign-in or to account creation.
 */
package com.lanravel.voxwebmusic.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lanravel.voxwebmusic.R;

/**
 * Entry screen for signed-out users: sign in with e-mail or create an account.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Each button only starts the next screen. This one stays underneath, so Back returns
        // here.
        findViewById(R.id.btnLoginEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, LoginEmailActivity.class));
            }
        });

        findViewById(R.id.btnCriarConta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, CriarContaActivity.class));
            }
        });
    }
}

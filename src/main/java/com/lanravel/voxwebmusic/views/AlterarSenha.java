/*
 * Takes a new password from one field and asks Firebase Auth to set it on the current user. On
 * success it shows a confirmation and closes. On failure it stays open with a generic error toast.
 * Only the empty case is checked here, and any other rejection from Firebase shows up as that same
 * error.
 */
package com.lanravel.voxwebmusic.views;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lanravel.voxwebmusic.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Changes the signed-in account's password; closes when it succeeds.
 */
public class AlterarSenha extends AppCompatActivity {

    private EditText campo_senha_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alterar_senha);

        campo_senha_id = findViewById(R.id.campo_senha_id);

        findViewById(R.id.btnAlterar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String senha = campo_senha_id.getText().toString();
                // There is no trimming, so a password of only spaces is sent as is.
                if (senha.isEmpty()) {
                    Toast.makeText(AlterarSenha.this, R.string.RequiredFields, Toast.LENGTH_SHORT).show();
                    return;
                }
                // getCurrentUser is used without a null check, so this screen must only be opened
                // while a user is signed in.
                FirebaseAuth.getInstance().getCurrentUser().updatePassword(senha)
                        .addOnCompleteListener(AlterarSenha.this, new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    Toast.makeText(AlterarSenha.this, "A senha foi alterada", Toast.LENGTH_SHORT).show();
                                    // The screen closes only on success, so after a failure the
                                    // user can edit the field and try again.
                                    finish();
                                } else {
                                    Toast.makeText(AlterarSenha.this, "Não foi possível alterar a senha.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
    }
}

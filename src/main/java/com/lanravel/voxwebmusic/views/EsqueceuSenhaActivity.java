/*
 * Asks Firebase Auth to send a password reset e-mail to the typed address and reports the outcome
 * in a toast. The screen stays open either way, so another address can be tried. Only an empty
 * field is rejected here. An unknown or malformed address comes back as a failed task.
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
 * Sends the password reset e-mail to the address typed in.
 */
public class EsqueceuSenhaActivity extends AppCompatActivity {

    private EditText campo_email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esqueceu_senha);

        campo_email = findViewById(R.id.campo_email);

        findViewById(R.id.btnEnviar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = campo_email.getText().toString();
                // The text is not trimmed. This check is synchronous and makes no Firebase call.
                if (email.isEmpty()) {
                    Toast.makeText(EsqueceuSenhaActivity.this, R.string.RequiredFields, Toast.LENGTH_SHORT).show();
                    return;
                }
                FirebaseAuth.getInstance().sendPasswordResetEmail(email)
                        .addOnCompleteListener(EsqueceuSenhaActivity.this, new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    Toast.makeText(EsqueceuSenhaActivity.this, "Enviamos um e-mail para você redefinir sua senha.", Toast.LENGTH_SHORT).show();
                                } else {
                                    // The same message covers every failure cause, so the user
                                    // cannot tell an unknown address from a network error.
                                    Toast.makeText(EsqueceuSenhaActivity.this, "Não foi possível enviar o e-mail de redefinição.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
    }
}

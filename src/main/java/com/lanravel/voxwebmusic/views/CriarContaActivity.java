/*
 * Registers a new account: onCreate binds the form, a terms button that opens TermosActivity, and
 * a register button that copies the text fields into one shared User model. On a tap, the terms
 * checkbox is checked first and User.validate() second, and only then is an asynchronous Firebase
 * Auth sign-up started. When sign-up succeeds, the callback stores the new uid in the model,
 * writes the model under users/<uid> in the Realtime Database, saves it to the local session and
 * opens MainRadiosActivity. Each failure path shows a Toast and leaves the user on the form.
 */
package com.lanravel.voxwebmusic.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.lanravel.voxwebmusic.MainRadiosActivity;
import com.lanravel.voxwebmusic.R;
import com.lanravel.voxwebmusic.model.User;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class CriarContaActivity extends AppCompatActivity {
    private EditText campo_nome;
    private EditText campo_sobrenome;
    private EditText campo_email;
    private EditText campo_senha_id;
    private EditText campo_usuario;
    private Button imageButtonRegister;
    private FirebaseDatabase database;
    private  DatabaseReference reference;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    /**
     * Created once in onCreate and reused on every tap, so each click overwrites its fields before
     * validation runs.
     */
    private User _user;
    private CheckBox checkBox;
    private Button termos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_criar_conta);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Referenciando componentes da tela
        campo_nome = findViewById(R.id.campo_nome);
        campo_sobrenome = findViewById(R.id.campo_sobrenome);
        campo_email = findViewById(R.id.campo_email);
        campo_senha_id = findViewById(R.id.campo_senha_id);
        campo_usuario = findViewById(R.id.campo_usuario);
        termos = findViewById(R.id.botaoTermos);

        //Listener para ir para os termos de uso
        termos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The terms screen opens on top of this one, so pressing back returns to the form
                // with the typed values still there.
                Intent intent = new Intent(CriarContaActivity.this,TermosActivity.class);
                startActivity(intent);
            }
        });

        checkBox = findViewById(R.id.checkBox);
        imageButtonRegister = findViewById(R.id.imageButtonRegister);

        _user = new User();

        // Get an instance of Firebase
        mAuth = FirebaseAuth.getInstance();

        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                firebaseAuth.getCurrentUser();
            }
        };

        imageButtonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Get all input fields.
                _user.setName(campo_nome.getText().toString());
                _user.setLastName(campo_sobrenome.getText().toString());
                _user.setUsername(campo_usuario.getText().toString());
                _user.setEmail(campo_email.getText().toString());
                _user.setPassword(campo_senha_id.getText().toString());

                //Se o checkbox estiver checado ele salva o usuario
                if(checkBox.isChecked()) {
                    if (_user.validate()) {
                        // Sign-up runs asynchronously, and the listener is scoped to this
                        // activity, so the Tasks API drops it if the activity stops before the
                        // result arrives.
                        mAuth.createUserWithEmailAndPassword(_user.getEmail(), _user.getPassword())
                                .addOnCompleteListener(CriarContaActivity.this, new OnCompleteListener<AuthResult>() {

                                    @Override
                                    public void onComplete(@NonNull Task<AuthResult> task) {
                                        // Every failure reason, such as an address already
                                        // registered or a password Firebase rejects, produces the
                                        // same RegisterFailed Toast, because the task's exception
                                        // is not read.
                                        if (!task.isSuccessful()) {
                                            Toast.makeText(CriarContaActivity.this, R.string.RegisterFailed,
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            FirebaseUser firebaseUser = task.getResult().getUser(); // Get the user details.
                                            // The Auth uid becomes the database key below, which
                                            // links the profile record to the login account.
                                            _user.setUserId(firebaseUser.getUid()); // Set the user id in the model.
                                            try {
                                                database = FirebaseDatabase.getInstance(); // An instance of the database.
                                                reference = database.getReference("users"); // Get the users reference.
                                                // The password is cleared before the write, so the
                                                // copy stored under users holds null instead of the
                                                // typed password, which only Firebase Auth keeps.
                                                _user.setPassword(null); // Set password to null.
                                                // setValue serializes the whole User object to
                                                // users/<uid>, replacing anything already at that
                                                // node.
                                                reference.child(_user.getUserId()).setValue(_user); // Save the user under its id.
                                                // The uid is already the node's key, so the
                                                // duplicated userId child is deleted by a second
                                                // write issued right after the first.
                                                reference.child(_user.getUserId()).child("userId").removeValue(); // Remove user id field from the database.
                                                // Navigation happens only when SaveUserSession
                                                // returns true; otherwise the account exists but the
                                                // form stays open with no message.
                                                if (_user.SaveUserSession()) { // Save user session in the local device storage.
                                                    Toast.makeText(CriarContaActivity.this, R.string.RegisterSuccess,
                                                            Toast.LENGTH_SHORT).show();

                                                    Intent it = new Intent(CriarContaActivity.this, MainRadiosActivity.class);

                                                    // Together with finish() below, these flags keep the
                                                    // back button in MainRadiosActivity from returning
                                                    // to the registration form.
                                                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                                                    startActivity(it);

                                                    finish();

                                                }

                                            } catch (Exception ex) {
                                            }

                                        }
                                    }
                                });

                    } else {
                        // Shown when validate() returns false; which fields count as required is
                        // decided inside User.
                        Toast.makeText(CriarContaActivity.this, R.string.RequiredFields, Toast.LENGTH_SHORT).show();
                    }

                }
                else{
                    // Reached whenever the checkbox is unticked, before any field is validated or
                    // any network call is made.
                    Toast.makeText(CriarContaActivity.this, "Você deve aceitar os Termos de Uso para criar sua conta.",
                            Toast.LENGTH_SHORT).show();

                }
            }
        });
    }
}

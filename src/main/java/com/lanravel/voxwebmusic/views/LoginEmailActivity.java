/*
 * Signs a user in with email and password, then loads that account's profile record from the
 * realtime database and stores it as the local session before opening the radio list. The enter
 * button reads both fields and calls Firebase Auth. On success it reads the "users/<uid>" node
 * once, copies its fields into the shared User object, and starts MainRadiosActivity only when
 * SaveUserSession returns true. The progress bar is hidden again when fields are empty, sign-in
 * fails, the record is missing, the read is cancelled or an exception is thrown. A separate link
 * opens the forgotten-password screen.
 */
package com.lanravel.voxwebmusic.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravel.voxwebmusic.MainRadiosActivity;
import com.lanravel.voxwebmusic.R;
import com.lanravel.voxwebmusic.model.User;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class LoginEmailActivity extends AppCompatActivity {

    private EditText campo_email;
    private EditText campo_senha_id;
    private Button btn_entrar;
    private TextView btn_esqueceu_senha;
    private ProgressBar progressBar;
    /**
     * Created empty in onCreate and reused by every attempt: the sign-in callback sets its id
     * first, then the profile fields, and only then saves it as the session.
     */
    private User _user;

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private FirebaseDatabase database;
    private DatabaseReference reference;
    /**
     * Overwritten on each click with the current text of the two fields, so a later attempt never
     * sees an earlier attempt's values.
     */
    private String email;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_email);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        campo_email = findViewById(R.id.campo_email);
        campo_senha_id = findViewById(R.id.campo_senha_id);
        btn_entrar = findViewById(R.id.btn_entrar);
        btn_esqueceu_senha = findViewById(R.id.btn_esqueceu_senha);
        progressBar = findViewById(R.id.progressBar);

        _user = new User();

        // The forgotten-password screen opens on top without finishing this one, so Back returns
        // to the login form.
        btn_esqueceu_senha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(LoginEmailActivity.this, EsqueceuSenhaActivity.class);
                startActivity(it);
            }
        });

        //FIREBASE
        mAuth = FirebaseAuth.getInstance();

        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
            }
        };

        btn_entrar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shown before the fields are checked, which is why the empty-field branch below must
            // hide it again.
            progressBar.setVisibility(View.VISIBLE);

            email = campo_email.getText().toString();
            password = campo_senha_id.getText().toString();

            // Only emptiness is tested here: a value of " " is not empty and goes to Firebase,
            // which decides on format and password.
            if(!email.isEmpty() && !password.isEmpty()) {

                // Passing the activity as the listener's scope ties the callback to this
                // activity's lifecycle, so it is dropped if the activity stops before sign-in
                // completes.
                mAuth.signInWithEmailAndPassword(email, password)
                        .addOnCompleteListener(LoginEmailActivity.this, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                Log.d("APP", "signInWithEmail:onComplete:" + task.isSuccessful());

                                // On failure the user only sees the generic AuthFailed toast; the
                                // exception goes to the log alone.
                                if(!task.isSuccessful()) {
                                    Log.w("APP", "signInWithEmail:failed", task.getException());
                                    progressBar.setVisibility(View.INVISIBLE);
                                    Toast.makeText(LoginEmailActivity.this, R.string.AuthFailed, Toast.LENGTH_SHORT).show();
                                } else {
                                        // Right after a successful sign-in this is the account
                                        // just authenticated, and its uid keys the database lookup
                                        // below.
                                        FirebaseUser user = mAuth.getCurrentUser();
                                        _user.setUserId(user.getUid());

                                        // Guards only the synchronous setup of the reference and
                                        // listener; exceptions inside the callbacks run later and
                                        // are not caught here.
                                        try {
                                            //recuperar os dados do usuário através do id
                                            database = FirebaseDatabase.getInstance();
                                            // The record path is "users/" plus the uid, e.g. uid
                                            // "abc" reads users/abc.
                                            reference = database.getReference("users")
                                                    .child(_user.getUserId());

                                            // The record is read once, so later changes to it (a
                                            // profile edit) don't run onDataChange again.
                                            reference.addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    //carregar os dados do usuário dentro da nossa classe
                                                    //criar uma session de usuário
                                                    User _tempUser = dataSnapshot.getValue(User.class);
                                                    // An account without a record can't make a
                                                    // session, so its sign-in fails.
                                                    if (_tempUser == null) {
                                                        // Signing out keeps Firebase Auth from still
                                                        // reporting a current user when no local session
                                                        // will be created.
                                                        mAuth.signOut();
                                                        progressBar.setVisibility(View.INVISIBLE);
                                                        Toast.makeText(LoginEmailActivity.this, R.string.AuthFailed, Toast.LENGTH_SHORT).show();
                                                        return;
                                                    }
                                                    // The id is already set from the auth account, so
                                                    // the saved session holds that uid plus these five
                                                    // fields from the record.
                                                    _user.setEmail(_tempUser.getEmail());
                                                    _user.setName(_tempUser.getName());
                                                    _user.setLastName(_tempUser.getLastName());
                                                    _user.setUsername(_tempUser.getUsername());
                                                    _user.setPicture(_tempUser.getPicture());

                                                    // The screen changes only on a true result from
                                                    // SaveUserSession.
                                                    if (_user.SaveUserSession()) {
                                                        progressBar.setVisibility(View.INVISIBLE);
                                                        Intent it = new Intent(LoginEmailActivity.this, MainRadiosActivity.class);
                                                        // finish() removes the login form so Back from the
                                                        // radio list does not return to it.
                                                        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        startActivity(it);
                                                        finish();
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError error) {
                                                    // A cancelled read only hides the bar; no message is
                                                    // shown.
                                                    progressBar.setVisibility(View.INVISIBLE);
                                                }
                                            });

                                        } catch (Exception e) {
                                            progressBar.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                }
                            });

            } else {
                // Empty fields never reach Firebase; the RequiredFields toast is shown and the bar
                // hidden.
                Toast.makeText(LoginEmailActivity.this, R.string.RequiredFields, Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    });
    }
}

/*
 * Dialog that edits one profile field, chosen by the tipo string given to the constructor: "Nome",
 * "Sobrenome", "Usuário" or "Email". onCreate, which runs when the dialog is first shown, loads
 * the cached User from the local session and prefills the text box, so it must run before any
 * click is handled. On Save, the name, last name and email branches first update the Firebase Auth
 * account and, only once that succeeds, write the new value to users/<uid> in the Realtime
 * Database, update the session and close. The username branch writes to the database and the
 * session straight away, and Cancel just closes.
 */
package com.lanravel.voxwebmusic.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanravel.voxwebmusic.R;
import com.lanravel.voxwebmusic.model.User;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class DialogEditarPerfil extends Dialog implements View.OnClickListener {

    public Activity activity;
    public Dialog d;
    public Button save, cancel;
    public EditText editText;
    /**
     * tipo picks the hint, the prefilled value and the save branch; a value matching none of the
     * four labels leaves the box empty and makes Save do nothing.
     */
    private String tipo;

    private UserProfileChangeRequest profileUpdates;
    private FirebaseDatabase database;
    private DatabaseReference reference;

    private User _user;
    /**
     * The signed-in Auth account, read once in onCreate; the name, last name and email saves call
     * methods on it directly.
     */
    private FirebaseUser user;

    /**
     * Only stores the activity and field type; views and data are not touched until onCreate.
     */
    public DialogEditarPerfil(Activity a, String tipo) {
        super(a);
        this.activity = a;
        this.tipo = tipo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android throws if a window feature is requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_editar_perfil);
        save = findViewById(R.id.btnSave);
        cancel = findViewById(R.id.btnCancel);
        save.setOnClickListener(this);
        cancel.setOnClickListener(this);
        editText = findViewById(R.id.editText);

        //Muda o texto que aparece na view
        editText.setHint(tipo);

        // Get Firebase object
        user = FirebaseAuth.getInstance().getCurrentUser();
        _user = new User();
        // The local session supplies both the prefilled text and getUserId(), which names the
        // database node every save writes to; the database itself is never read here.
        _user.RetrieveUserSession();

        database = FirebaseDatabase.getInstance();
        reference = database.getReference("users");

        //setando o conteudo padrão do editText de acordo com o tipo de campo selecionado
        switch(tipo){
            case "Nome":
                editText.setText(_user.getName());
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                break;
            case "Sobrenome":
                editText.setText(_user.getLastName());
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                break;
            // This case keeps the layout's default input type and changes only the prefilled text.
            case "Usuário":
                editText.setText(_user.getUsername());
                break;
            case "Email":
                editText.setText(_user.getEmail());
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                //Aqui estão sendo definidos os cases para o tipo de dado
                switch(tipo){
                    case "Nome":
                        // Atualiza o nome no perfil e na base de dados
                        profileUpdates = new UserProfileChangeRequest.Builder()
                                .setDisplayName(editText.getText().toString() + " " + _user.getLastName()).build();

                        // The new display name is the edited first name, a space, and the cached
                        // last name; for example, Ana with last name Souza gives "Ana Souza". The
                        // database writes wait for this Auth update.
                        user.updateProfile(profileUpdates)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        // If the update fails, nothing is written, no message
                                        // appears and the dialog stays open.
                                        if (task.isSuccessful()) {
                                            //Substitui o nome original pelo nome descrito no editText
                                            reference.child(_user.getUserId()).child("name").setValue(editText.getText().toString());
                                            // The database displayName is built from the same
                                            // string as the Auth profile, so the two copies match.
                                            reference.child(_user.getUserId()).child("displayName").setValue(editText.getText().toString() + " " + _user.getLastName());

                                            // The database writes above are only started, not
                                            // awaited; the cached model is updated next and saved,
                                            // so the dialog's next opening shows the new value.
                                            _user.setName(editText.getText().toString());

                                            if (_user.SaveUserSession()) {
                                                Toast.makeText(getContext(), "O nome foi atualizado", Toast.LENGTH_SHORT).show();
                                                dismiss();
                                            }
                                        }

                                    }
                                });

                        break;
                    case "Sobrenome":
                        // Atualiza o sobrenome no perfil e na base de dados
                        profileUpdates = new UserProfileChangeRequest.Builder()
                                .setDisplayName(_user.getName() + " " + editText.getText().toString()).build();

                        // Same flow as the name case with the parts swapped: the cached first
                        // name, a space, then the edited last name.
                        user.updateProfile(profileUpdates)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {

                                            try {


                                                reference.child(_user.getUserId()).child("lastName").setValue(editText.getText().toString());
                                                reference.child(_user.getUserId()).child("displayName").setValue(_user.getName() + " " + editText.getText().toString());

                                                _user.setLastName(editText.getText().toString());

                                                if (_user.SaveUserSession()) {
                                                    Toast.makeText(getContext(), "O sobrenome foi atualizado", Toast.LENGTH_SHORT).show();
                                                    dismiss();
                                                }
                                            }
                                            catch (Exception ex) {
                                            }
                                        }

                                    }
                                });

                        break;
                    // The username is stored only in the database and the session, with no Auth
                    // call, so the write starts at once and the dialog closes without waiting for
                    // it.
                    case "Usuário":
                        // Salva o username na base de dados
                        try {
                            reference.child(_user.getUserId()).child("username").setValue(editText.getText().toString());
                            _user.setUsername(editText.getText().toString());

                            if (_user.SaveUserSession()) {
                                Toast.makeText(getContext(), "O usuário foi atualizado", Toast.LENGTH_SHORT).show();
                                dismiss();
                            }
                        } catch (Exception ex) {
                        }
                        break;
                    // The Auth email changes first; if updateEmail fails, for example because a
                    // recent sign-in is required, the database and the session keep the old
                    // address.
                    case "Email":
                        // Salva o email na autenticação e na base de dados
                        user.updateEmail(editText.getText().toString())
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {

                                            try {

                                                // Runs only after Auth has accepted the new address,
                                                // so the stored email follows the login email.
                                                reference.child(_user.getUserId()).child("email").setValue(editText.getText().toString());

                                                _user.setEmail(editText.getText().toString());

                                                if (_user.SaveUserSession()) {
                                                    Toast.makeText(getContext(), "O e-mail foi atualizado", Toast.LENGTH_SHORT).show();
                                                    dismiss();
                                                }

                                            }
                                            catch (Exception ex) {
                                            }

                                        }
                                    }
                                });

                        break;
                }
                break;
            // Closes the dialog without writing anything.
            case R.id.btnCancel:
                dismiss();
                break;
            default:
                break;
        }
    }
}

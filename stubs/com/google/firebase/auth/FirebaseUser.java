package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Firebase Auth's user: an e-mail and password account of FirebaseAuth.
 */
public class FirebaseUser {

    private final FirebaseAuth auth;
    private final String uid;
    private String email;
    String password;
    private String displayName;

    FirebaseUser(FirebaseAuth auth, String uid, String email, String password) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<String> getProviders() {
        return Collections.singletonList("password");
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        displayName = request.displayName;
        return Tasks.forResult(null);
    }

    public Task<Void> updateEmail(String newEmail) {
        // Refuses only empty or taken e-mails, with IllegalArgumentException, and never asks for a
        // recent sign-in as Firebase Auth may.
        if (newEmail.isEmpty() || auth.accounts.containsKey(newEmail)) {
            return Tasks.forException(new IllegalArgumentException("E-mail inválido ou já em uso: " + newEmail));
        }
        auth.accounts.remove(email);
        auth.accounts.put(newEmail, this);
        email = newEmail;
        return Tasks.forResult(null);
    }

    public Task<Void> updatePassword(String newPassword) {
        if (newPassword.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("A senha não pode ser vazia."));
        }
        password = newPassword;
        return Tasks.forResult(null);
    }
}

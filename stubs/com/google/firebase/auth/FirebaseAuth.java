package com.google.firebase.auth;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Firebase Auth (a sign-in service): e-mail accounts held in this process. Creating
 * an account signs it in; an e-mail can't be registered twice and sign-in checks the password.
 * No token or key is made. The Tasks are the real ones of play-services-tasks.
 */
public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    private static final FirebaseAuth instance = new FirebaseAuth();

    final Map<String, FirebaseUser> accounts = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (email.isEmpty() || password.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("E-mail e senha são obrigatórios."));
        }
        if (accounts.containsKey(email)) {
            // A taken e-mail fails with IllegalStateException here; Firebase Auth gives
            // FirebaseAuthUserCollisionException.
            return Tasks.forException(new IllegalStateException("Este e-mail já está em uso: " + email));
        }
        FirebaseUser user = new FirebaseUser(this, UUID.randomUUID().toString().replace("-", ""), email, password);
        accounts.put(email, user);
        return signIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(email);
        if (user == null || !user.password.equals(password)) {
            // Both an unknown e-mail and a wrong password fail with IllegalArgumentException here;
            // Firebase Auth fails with its FirebaseAuthException subclasses.
            return Tasks.forException(new IllegalArgumentException("E-mail ou senha incorretos."));
        }
        return signIn(user);
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (!accounts.containsKey(email)) {
            // No e-mail is sent here, and an unknown address fails with IllegalArgumentException.
            return Tasks.forException(new IllegalArgumentException("Não há conta com este e-mail: " + email));
        }
        return Tasks.forResult(null);
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        // Listeners are called here before the Task is returned; Firebase Auth calls them later,
        // on the main thread.
        notifyListeners();
        return Tasks.forResult(new AuthResult(user));
    }

    private void notifyListeners() {
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            listener.onAuthStateChanged(this);
        }
    }
}

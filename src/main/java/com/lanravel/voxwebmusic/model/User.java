/*
 * Holds one account's profile and moves it between three places: the registration form check
 * (validate), the database node users/<userId> (saveUser), and the SharedPref session
 * (SaveUserSession, RetrieveUserSession, ResetSession). Every session method reaches storage
 * through the Facebook SDK's application context, so the SDK must already be initialised. userId
 * and password are never written to the database node, and password is never written to the
 * session.
 */
package com.lanravel.voxwebmusic.model;

import com.facebook.FacebookSdk;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * The account's data. It is saved under users/<userId> (without password and userId) and kept as
 * the local session in SharedPref; the password is never put in the session.
 */
public class User {

    private String userId;
    private String name;
    private String lastName;
    private String username;
    private String email;
    /**
     * Read only by validate and its getter. No method of this class persists it.
     */
    private String password;
    private String picture;

    public User() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    // Same "name lastName" form that DialogEditarPerfil stores as displayName.
    public String getDisplayName() {
        // A null part prints as the text "null". For example, name "Ana" with no last name gives
        // "Ana null".
        return name + " " + lastName;
    }

    // True only when every field of the registration form is filled.
    public boolean validate() {
        // Both null and "" fail. A field of only spaces passes, because isEmpty does not trim.
        return isFilled(name) && isFilled(lastName) && isFilled(username) && isFilled(email) && isFilled(password);
    }

    private static boolean isFilled(String field) {
        return field != null && !field.isEmpty();
    }

    public boolean SaveUserSession() {
        SharedPref sp = new SharedPref(FacebookSdk.getApplicationContext());
        // The && stops at the first write that returns false. The keys after it keep their old
        // values, and false is returned.
        return sp.setSession("userId", userId) && sp.setSession("name", name)
                && sp.setSession("lastName", lastName) && sp.setSession("username", username)
                && sp.setSession("email", email) && sp.setSession("picture", picture);
    }

    public void RetrieveUserSession() {
        SharedPref sp = new SharedPref(FacebookSdk.getApplicationContext());
        // Every key is read back. The test expects "" for a key after a reset, which is what
        // SharedPref returns there.
        userId = sp.getSession("userId");
        name = sp.getSession("name");
        lastName = sp.getSession("lastName");
        username = sp.getSession("username");
        email = sp.getSession("email");
        picture = sp.getSession("picture");
    }

    public boolean ResetSession() {
        return new SharedPref(FacebookSdk.getApplicationContext()).clearSession();
    }

    // Writes the profile fields under users/<userId> and keeps the session in step.
    public void saveUser() {
        // Each setValue is a separate write, so the node can briefly hold a mix of old and new
        // fields. Writing a null value, such as a missing picture, deletes that child.
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("users").child(userId);
        reference.child("name").setValue(name);
        reference.child("lastName").setValue(lastName);
        reference.child("username").setValue(username);
        reference.child("email").setValue(email);
        reference.child("picture").setValue(picture);
        // The session is updated at once, without waiting for the database writes to finish, and
        // its result is ignored.
        SaveUserSession();
    }
}

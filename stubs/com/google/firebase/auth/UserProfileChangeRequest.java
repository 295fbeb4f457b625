package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's profile change: the new display name.
 */
public class UserProfileChangeRequest {

    /**
     * A name never set stays null here, and updateProfile then clears the name; Firebase Auth
     * keeps it.
     */
    final String displayName;

    private UserProfileChangeRequest(String displayName) {
        this.displayName = displayName;
    }

    public static class Builder {
        private String displayName;

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(displayName);
        }
    }
}

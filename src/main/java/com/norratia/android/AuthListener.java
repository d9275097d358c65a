/*
 * Callback interface that AuthCenter calls for every sign-in change or username change.
 */
package com.norratia.android;

/**
 * Told when an account (by its share target name, e.g. "Norratia" or "Twitter") signs in or out,
 * or when its stored username changes.
 */
public interface AuthListener {
    void onAuthChange(String name, boolean loggedIn);

    void onUsernameUpdate(String name);
}

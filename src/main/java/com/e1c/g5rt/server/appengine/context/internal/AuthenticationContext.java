/*
 * Holds a user name and password as credentials; the password is kept as a char array, getPassword
 * builds a new String on each call, and a null password fails in the constructor with
 * NullPointerException.
 */
package com.e1c.g5rt.server.appengine.context.internal;

import com.e1c.g5.runtime.core.context.rapi.CredentialsContext;

/**
 * Реализация контекста аутентификации.
 *
 */
public class AuthenticationContext implements CredentialsContext {
    private final String userName;
    private final char[] password;

    AuthenticationContext(String userName, String password) {
        this.userName = userName;
        this.password = password.toCharArray();
    }

    @Override
    public String getUserName() {
        return this.userName;
    }

    @Override
    public String getPassword() {
        return new String(this.password);
    }
}

/*
 * Callbacks receiving the User on success, or a message on failure.
 */
package com.telvonor.muva.utils.interfaces;

import com.telvonor.muva.models.User;

public interface LoginListener {
    void onSuccessfulLogin(User user);

    void onFailedLogin(String message);
}

/*
 * Tells the upload tasks whether a user is watching; only FOREGROUND shows dialogs and toasts.
 */
package com.telvonor.muva.utils;

public enum Caller {
    BACKGROUND,
    FOREGROUND
}

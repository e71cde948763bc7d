/*
 * Single-method callback interface taking no arguments and returning nothing.
 */
package com.telvonor.muva.utils.interfaces;

public interface Refresh {
    void onNewDataReceived();
}

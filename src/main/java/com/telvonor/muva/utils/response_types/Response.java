package com.telvonor.muva.utils.response_types;

/**
 * The fields every server reply carries; the other response types extend it.
 */
public class Response {
    public boolean success;
    public String message;

    public Response() {
    }

    public Response(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}

/*
 * Response subtype holding one Urine reading; the empty constructor leaves it null, the other also
 * sets success and message.
 */
package com.telvonor.muva.utils.response_types;

import com.telvonor.muva.models.model_data.Urine;

public class UrineResponse extends Response {
    public Urine urine;
    public UrineResponse(){

    }

    public UrineResponse(boolean success, String message, Urine urine) {
        super(success, message);
        this.urine = urine;
    }
}

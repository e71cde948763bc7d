/*
 * Response subtype holding one Contraction, built empty through Response's no-argument constructor
 * or filled with success, message and contraction.
 */
package com.telvonor.muva.utils.response_types;

import com.telvonor.muva.models.model_data.Contraction;

public class ContractionResponse extends Response {
    public Contraction contraction;
    public ContractionResponse() {
        super();
    }
    public ContractionResponse(boolean success, String message, Contraction contraction) {
        super(success, message);
        this.contraction = contraction;
    }

}

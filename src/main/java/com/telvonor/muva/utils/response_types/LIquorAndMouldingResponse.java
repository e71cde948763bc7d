/*
 * Response subtype holding one LiquorAndMolding in field reading; constructible empty or with
 * success, message and the reading.
 */
package com.telvonor.muva.utils.response_types;

import com.telvonor.muva.models.model_data.LiquorAndMolding;

public class LIquorAndMouldingResponse extends Response {
    public LiquorAndMolding reading;
    public LIquorAndMouldingResponse(){}
    public LIquorAndMouldingResponse(boolean success, String message, LiquorAndMolding reading) {
        super(success, message);
        this.reading = reading;
    }

}

/*
 * Response subtype holding one Temperature reading; constructible empty or with success, message
 * and the temperature to store.
 */
package com.telvonor.muva.utils.response_types;

import com.telvonor.muva.models.model_data.Temperature;

public class TemperatureResponse extends Response {
    public Temperature temperature;
    public TemperatureResponse() {
    }

    public TemperatureResponse(boolean success, String message, Temperature temperature) {
        super(success, message);
        this.temperature = temperature;
    }

}

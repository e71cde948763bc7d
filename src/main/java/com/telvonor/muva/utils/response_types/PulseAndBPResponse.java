/*
 * Response subtype holding one BloodPressure value; built empty or from success, message and the
 * blood-pressure reading.
 */
package com.telvonor.muva.utils.response_types;

import com.telvonor.muva.models.model_data.BloodPressure;

public class PulseAndBPResponse extends Response{
    public BloodPressure bloodPressure;
    public PulseAndBPResponse() {
    }

    public PulseAndBPResponse(boolean success, String message, BloodPressure bloodPressure) {
        super(success, message);
        this.bloodPressure = bloodPressure;
    }
}

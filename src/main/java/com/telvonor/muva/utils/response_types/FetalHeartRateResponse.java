/*
 * Response subtype holding one FetalHeartRate, with an empty constructor and one taking success,
 * message and reading.
 */
package com.telvonor.muva.utils.response_types;

import com.telvonor.muva.models.model_data.FetalHeartRate;

public class FetalHeartRateResponse extends Response {
    public FetalHeartRate fetalHeartRate;
    public FetalHeartRateResponse(){
        super();
    }

    public FetalHeartRateResponse(boolean success, String message, FetalHeartRate fetalHeartRate) {
        super(success, message);
        this.fetalHeartRate = fetalHeartRate;
    }

    @Override
    public String toString() {
        // Output names only the reading; success and message from Response are omitted.
        return "FetalHeartRateResponse{" +
                "fetalHeartRate=" + fetalHeartRate +
                '}';
    }
}

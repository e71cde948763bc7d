/*
 * Response subtype holding one DrugsGiven record; the empty constructor implicitly calls super(),
 * the other sets all three values.
 */
package com.telvonor.muva.utils.response_types;

import com.telvonor.muva.models.model_data.DrugsGiven;

public class DrugsGivenResponse extends Response {
    public DrugsGiven drugsGiven;
    public DrugsGivenResponse(){}
    public DrugsGivenResponse(boolean success, String message, DrugsGiven drugsGiven) {
        super(success, message);
        this.drugsGiven = drugsGiven;
    }
}

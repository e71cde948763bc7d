/*
 * Response subtype adding a public list of Facility objects, facilities.
 */
package com.telvonor.muva.utils.response_types;

import com.telvonor.muva.models.model_data.Facility;

import java.util.List;

public class FacilityResponse extends Response {
    public List<Facility> facilities;
}

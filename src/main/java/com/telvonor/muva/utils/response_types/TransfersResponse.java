/*
 * Response subtype adding a public list of Transfer objects, transfers.
 */
package com.telvonor.muva.utils.response_types;

import com.telvonor.muva.models.Transfer;

import java.util.List;

public class TransfersResponse extends Response {
    public List<Transfer> transfers;
}

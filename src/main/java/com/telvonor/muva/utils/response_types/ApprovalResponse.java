/*
 * Response subtype holding one Transfer; its toString prints only that field, not inherited
 * Response state.
 */
package com.telvonor.muva.utils.response_types;

import com.telvonor.muva.models.Transfer;

public class ApprovalResponse extends Response {
    public Transfer transferclient;

    @Override
    public String toString() {
        return "PatientTransferResponse{" +
                "patient=" + transferclient +
                '}';
    }
}

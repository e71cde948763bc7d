/*
 * Response subtype wrapping one CervicalDilationAndDescent reading; its only constructor requires
 * the success flag, message and reading, so this class has no no-argument constructor.
 */
package com.telvonor.muva.utils.response_types;

import com.telvonor.muva.models.model_data.CervicalDilationAndDescent;

public class CervicalDilationAndDescentResponse extends Response {
    public CervicalDilationAndDescent cervicalDilationAndDescent;

    public CervicalDilationAndDescentResponse(boolean success, String message, CervicalDilationAndDescent cervicalDilationAndDescent) {
        super(success, message);
        this.cervicalDilationAndDescent = cervicalDilationAndDescent;
    }
}

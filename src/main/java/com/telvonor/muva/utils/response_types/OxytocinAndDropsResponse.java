/*
 * Response subtype holding one OxytocinAndDrops record; the empty constructor leaves it null, the
 * other forwards success and message and stores it.
 */
package com.telvonor.muva.utils.response_types;

import com.telvonor.muva.models.model_data.OxytocinAndDrops;

public class OxytocinAndDropsResponse extends Response{
    public OxytocinAndDrops oxytocinAndDrops;

    public OxytocinAndDropsResponse() {
    }

    public OxytocinAndDropsResponse(boolean success, String message, OxytocinAndDrops oxytocinAndDrops) {
        super(success, message);
        this.oxytocinAndDrops = oxytocinAndDrops;
    }
}

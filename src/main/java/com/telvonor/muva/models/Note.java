package com.telvonor.muva.models;

/**
 * A note written with a reading, with the reading type and time it belongs to. Only built in
 * memory and read from server replies; it is never stored.
 */
public class Note {
    private String body;
    private String reading_type;
    private String taken_at;
    private String session_id;

    public String getNoteBody() {
        return body;
    }

    public void setNoteBody(String body) {
        this.body = body;
    }

    public String getReadingType() {
        return reading_type;
    }

    public void setReadingType(String reading_type) {
        this.reading_type = reading_type;
    }

    public String getTaken_at() {
        return taken_at;
    }

    public void setTaken_at(String taken_at) {
        this.taken_at = taken_at;
    }

    public void setSessionId(String session_id) {
        this.session_id = session_id;
    }
}

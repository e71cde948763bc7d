package com.telvonor.muva.models;

import com.orm.SugarRecord;
import com.telvonor.muva.utils.Caller;

import java.util.List;

/**
 * The fields every kind of reading shares. Rows are looked up by session_id and taken_at, never by
 * Sugar's own id.
 */
public class Reading extends SugarRecord {

    public boolean synced;
    public String taken_at;
    public String session_id;
    public String user_id;
    public String notes;
    public String reading;
    public String reading_id;

    /**
     * Stores the reading locally as unsynced. The caller starts the upload task itself; if that
     * upload fails, the background sync sends the row again.
     */
    public long save(Caller caller) {
        this.synced = false;
        return save();
    }

    /**
     * Never null, so callers can call isEmpty on it directly.
     */
    public String getNotes() {
        return notes == null ? "" : notes;
    }

    /**
     * The local session with this session_id. Throws when the session is not stored locally.
     */
    public Session getSession() {
        List<Session> sessions = find(Session.class, "sessionid = ?", session_id);
        return sessions.get(0);
    }
}

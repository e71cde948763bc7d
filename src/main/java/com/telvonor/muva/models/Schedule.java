package com.telvonor.muva.models;

import com.orm.SugarRecord;

import java.util.List;

/**
 * The reminder slots of a session: remaining and done hold comma separated slot numbers. A
 * session has at most one schedule, found by its session_id.
 */
public class Schedule extends SugarRecord {
    private String session_id;
    private String remaining;
    private String done;

    public void setSessionId(String session_id) {
        this.session_id = session_id;
    }

    public String getRemaining() {
        return remaining;
    }

    public void setRemaining(String remaining) {
        this.remaining = remaining;
    }

    public String getDone() {
        return done;
    }

    public void setDone(String done) {
        this.done = done;
    }

    /**
     * Throws when the session is not stored locally.
     */
    public Session getSession() {
        List<Session> sessions = find(Session.class, "sessionid = ?", session_id);
        return sessions.get(0);
    }

    public boolean exists() {
        List<Schedule> foundRecords = find(Schedule.class, "sessionid = ?", session_id);
        return !foundRecords.isEmpty();
    }

    /**
     * Deletes by session_id, so it also works on a schedule that was never saved itself.
     */
    @Override
    public boolean delete() {
        return deleteAll(Schedule.class, "sessionid = ?", session_id) > 0;
    }
}

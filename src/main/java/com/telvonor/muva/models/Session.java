/*
 * Stores one labour monitoring session as a Sugar ORM record, with patient details such as names,
 * date of birth, gravida and para, plus start, admission and status fields. Reading lists marked
 * @Ignore stay out of the table; most queries instead load each reading type from its own table by
 * matching session_id against the sessionid column. From started_at the class derives display
 * strings, a timeline of due readings and notification text. Its save override rebuilds the
 * session's Schedule of remaining and done batch numbers before writing the row. updateLocal
 * sweeps every stored session and marks active ones older than 24 hours as incomplete.
 */
package com.telvonor.muva.models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.telvonor.muva.models.model_data.BloodPressure;
import com.telvonor.muva.models.model_data.CervicalDilationAndDescent;
import com.telvonor.muva.models.model_data.Contraction;
import com.telvonor.muva.models.model_data.DrugsGiven;
import com.telvonor.muva.models.model_data.FetalHeartRate;
import com.telvonor.muva.models.model_data.LiquorAndMolding;
import com.telvonor.muva.models.model_data.OxytocinAndDrops;
import com.telvonor.muva.models.model_data.Temperature;
import com.telvonor.muva.models.model_data.Urine;
import com.telvonor.muva.utils.Constants;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.UniversalMethods;

import java.util.ArrayList;
import java.util.List;

public class Session extends SugarRecord {
    private String session_id;
    private String patient_id;
    private String facility_id;
    private String created_at;

    private String updated_at;

    private String hours;
    private String started_at;
    private String admitted_at;
    /**
     * Kept as an int, 1 when the membrane has ruptured and 0 otherwise; the setter takes a boolean
     * and maps it to these two values.
     */
    private int ruptured_membrane;
    private String gravida;
    private String para;
    /**
     * Gson reads and writes this field under the JSON key sir_name.
     */
    @SerializedName("sir_name")
    private String surname;
    private String other_names;

    @Ignore
    public List<FetalHeartRate> fetalHeartRates;
    @Ignore
    public List<LiquorAndMolding> liquorAndMoldings;
    @Ignore
    public List<Contraction> contraction;
    @Ignore
    public List<CervicalDilationAndDescent> cervicalDilationAndDescent;
    @Ignore
    public List<BloodPressure> bloodPressure;
    @Ignore
    public List<DrugsGiven> drugsGiven;
    @Ignore
    public List<OxytocinAndDrops> oxytocinAndDropses;
    @Ignore
    public List<Temperature> temperatures;
    @Ignore
    public List<Note> notes;
    @Ignore
    public List<Urine> urines;
    public String ip_no;
    /**
     * Compared against the SESSION_ constants: isSessionActive checks for SESSION_ON, and
     * updateLocal sets SESSION_INCOMPLETE.
     */
    private int status;
    @Ignore
    public static final int SESSION_ON = 1;
    @Ignore
    public static final int SESSION_OFF = 0;
    public static final int SESSION_INCOMPLETE = 6;
    private String dob;

    public void setAdmitted_at(String admitted_at) {
        this.admitted_at = admitted_at;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getPatient_id() {
        return patient_id;
    }

    public void setPatient_id(String patient_id) {
        this.patient_id = patient_id;
    }

    public String getFacility_id() {
        return facility_id;
    }

    public void setFacility_id(String facility_id) {
        this.facility_id = facility_id;
    }

    public String getPara() {
        return para;
    }

    public String getParaCustom() {
        return "Para: " + para;
    }

    public void setPara(String para) {
        this.para = para;
    }


    public String getGravida() {
        return gravida;
    }


    public String getGravidaCustom() {
        return "Gravida : " + gravida;
    }

    public void setGravida(String gravida) {
        this.gravida = gravida;
    }

    public int getRuptured_membrane() {
        return ruptured_membrane;
    }

    public void setRuptured_membrane(boolean ruptured_membrane) {
        if (ruptured_membrane) {
            this.ruptured_membrane = 1;
        }
        else
            this.ruptured_membrane = 0;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    /**
     * Surname first, then one space, then other names; a null part appears as the text "null".
     */
    public String getFullPatientName() {
        return surname + " " + other_names;
    }

    /**
     * UniversalMethods.getPersonsAge gives a two-element array of years and months; any exception
     * thrown while computing it is printed and the method returns "0".
     */
    public String getPatientAge() {
        int[] age = {0, 0};
        String textToUse = "";
        try {
            age = UniversalMethods.getPersonsAge(dob);
            //only mention the months when there are any
            if(age[1] > 0) {
               // For example an age of {3, 2} gives "3 years, 2 months", while {30, 0} gives "30
               // years".
               return  age[0] + " years" + ", " + age[1] + " months" ;
            }
            else
                return age[0] + " years";

        } catch (Exception e) {
            e.printStackTrace();
            textToUse = String.valueOf(0);
        }
        return textToUse;
    }

    public String getAdmitted_atReal() {
        return admitted_at;
    }

    /**
     * Formats created_at, not admitted_at; the helper's first element is shown as the date and the
     * second as the time, and a null result gives "_".
     */
    public String getAdmittedAt() {

        String[] dateParsed = UniversalMethods.getHumanReadableString(created_at);
        if(dateParsed != null) {
            return "Admitted On " + dateParsed[0] + " at " + dateParsed[1];
        }
        else
            return "_";
    }



    @Ignore
    public String analysis;
    @Ignore
    public String labour_summary;
    @Ignore
    public int summary_status;



    /**
     * True when at least one stored row carries this session's id, so duplicate rows still count
     * as existing.
     */
    public boolean exists() {
        List<Session> foundRecords = find(Session.class, "sessionid = ? ", session_id);
        if (foundRecords.size() > 0) return true;
        else return false;
    }

    /**
     * Either timestamp being set is enough; only when both are null does the session count as
     * empty.
     */
    public boolean alreadyHasData() {
        return this.started_at != null || this.admitted_at != null;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getStartedAt() {
        return started_at;
    }

    /**
     * Returns the taken_at of the first cervical dilation row the query yields for this session,
     * or null when there is none; the query sets no order.
     */
    public String getExactStartedAt() {
        List<CervicalDilationAndDescent> res = CervicalDilationAndDescent.find(CervicalDilationAndDescent.class, "sessionid = ?", session_id);
        if (res.isEmpty()) return null;
        else return res.get(0).taken_at;
    }

    /**
     * Calls the helper twice on started_at, taking the date from the first element and the time
     * from the second; the result carries HTML bold tags.
     */
    public String getStartedAtFormatted() {
        return "Started On <b>" + UniversalMethods.getHumanReadableString(started_at)[0] + " at " + UniversalMethods.getHumanReadableString(started_at)[1] + "</b>";
    }

    public void setStarted_at(String started_at) {
        this.started_at = started_at;
    }

    /**
     * Static form of exists for callers that hold only an id string.
     */
    public static boolean exists(String sessionId) {
        List<Session> sessions = find(Session.class, "sessionid = ?", sessionId);
        return !sessions.isEmpty();
    }

    @Override
    public String toString() {
        return "Session{" +
                "session_id='" + session_id + '\'' +
                ", patient_id='" + patient_id + '\'' +
                ", facility_id='" + facility_id + '\'' +
                ", created_at='" + created_at + '\'' +
                ", updated_at='" + updated_at + '\'' +
                ", started_at='" + started_at + '\'' +
                ", admitted_at='" + admitted_at + '\'' +
                ", surname='" + surname + '\'' +
                ", other_names='" + other_names + '\'' +
                '}' + "\n";
    }


    /**
     * Joins four lines: the name, the age text, the "Gravida : " label and the admission line
     * built from created_at.
     */
    public String getClientSummary() throws Exception {
        return "Name: " + getFullPatientName() + "\n" +
                getPatientAge() + "\n" +
                getGravidaCustom() + "\n" +
                getAdmittedAt();
    }

    /**
     * Builds an HTML summary of the patient and the partograph start time.
     *
     * @return String
     */
    public String getPreCompleteSessionSummary() {
        // The summary uses HTML bold and line-break tags, so it is meant to be rendered as HTML.
        String start = "<b>";
        String close = "</b>";
        String breakLine = "<br>";

        // The start date comes from the first cervical reading through getExactStartedAt, while
        // the start time comes from started_at, so the two parts can describe different moments
        // when those values differ.
        return "Name: " + start + getFullPatientName() + close +
                breakLine +
                "Age: " + start + getPatientAge() + close +
                breakLine +
                "Gravida: " + start + getGravida() + close +
                breakLine +
                "Para: " + start + getPara() + close +
                breakLine +
                "Started On " + start + UniversalMethods.getHumanReadableString(getExactStartedAt())[0] + close +
                " At " + start + UniversalMethods.getHumanReadableString(getStartedAt())[1] + close +
                breakLine +
                breakLine;
    }

    /**
     * Collects the non-empty notes of every reading type recorded for this session.
     *
     * @return List<Note>
     */
    public List<Note> getAllNotesForSession() {

        // Notes are gathered type by type in a fixed order, from fetal heart rate through to
        // urine, and within a type in query order; no sort by time is applied.
        List<Note> notes = new ArrayList<>();

        // Each reading becomes a new Note, not saved here, that copies the reading's notes text
        // and taken_at and carries a readable label for the reading type.
        List<FetalHeartRate> fetalHeartRates = FetalHeartRate.find(FetalHeartRate.class, "sessionid = ?", this.session_id);
        for (FetalHeartRate fetalHeartRate : fetalHeartRates) {
            Note note = new Note();
            note.setNoteBody(fetalHeartRate.getNotes());
            note.setTaken_at(fetalHeartRate.taken_at);
            note.setSessionId(this.session_id);
            note.setReadingType("Fetal Heart Rate");
            // Readings with an empty notes text are skipped, so a session whose readings have no
            // written notes yields an empty list.
            if (!note.getNoteBody().isEmpty()) {
                notes.add(note);
            }
        }
        List<LiquorAndMolding> liquorAndMoldings = LiquorAndMolding.find(LiquorAndMolding.class, "sessionid = ?", this.session_id);
        for (LiquorAndMolding liquorAndMolding : liquorAndMoldings) {
            Note note = new Note();
            note.setNoteBody(liquorAndMolding.getNotes());
            note.setTaken_at(liquorAndMolding.taken_at);
            note.setSessionId(this.session_id);
            note.setReadingType("Liquor And Moulding");
            if (!note.getNoteBody().isEmpty()) {
                notes.add(note);
            }
        }
        List<CervicalDilationAndDescent> cervicalDilationAndDescents = CervicalDilationAndDescent.find(CervicalDilationAndDescent.class, "sessionid = ?", this.session_id);
        for (CervicalDilationAndDescent cervicalDilationAndDescent : cervicalDilationAndDescents) {
            Note note = new Note();
            note.setNoteBody(cervicalDilationAndDescent.getNotes());
            note.setTaken_at(cervicalDilationAndDescent.taken_at);
            note.setSessionId(this.session_id);
            note.setReadingType("Cervical Dilatation And Descent of the Head");
            if (!note.getNoteBody().isEmpty()) {
                notes.add(note);
            }
        }
        List<Contraction> contractions = Contraction.find(Contraction.class, "sessionid = ?", this.session_id);
        for (Contraction contraction : contractions) {
            Note note = new Note();
            note.setNoteBody(contraction.getNotes());
            note.setTaken_at(contraction.taken_at);
            note.setSessionId(this.session_id);
            note.setReadingType("Contractions");
            if (!note.getNoteBody().isEmpty()) {
                notes.add(note);
            }
        }
        List<OxytocinAndDrops> oxytocinAndDropses = OxytocinAndDrops.find(OxytocinAndDrops.class, "sessionid = ?", this.session_id);

        for (OxytocinAndDrops oxytocinAndDrops : oxytocinAndDropses) {
            Note note = new Note();
            note.setNoteBody(oxytocinAndDrops.getNotes());
            note.setTaken_at(oxytocinAndDrops.taken_at);
            note.setSessionId(this.session_id);
            note.setReadingType("Oxytocin And Drops");
            if (!note.getNoteBody().isEmpty()) {
                notes.add(note);
            }
        }
        List<DrugsGiven> drugsGivens = DrugsGiven.find(DrugsGiven.class, "sessionid = ?", this.session_id);

        for (DrugsGiven drugsGiven : drugsGivens) {
            Note note = new Note();
            note.setNoteBody(drugsGiven.getNotes());
            note.setTaken_at(drugsGiven.taken_at);
            note.setSessionId(this.session_id);
            note.setReadingType("Drugs Given");
            if (!note.getNoteBody().isEmpty()) {
                notes.add(note);
            }
        }

        List<BloodPressure> bloodPressures = BloodPressure.find(BloodPressure.class, "sessionid = ?", this.session_id);

        for (BloodPressure bloodPressure : bloodPressures) {
            Note note = new Note();
            note.setNoteBody(bloodPressure.getNotes());
            note.setTaken_at(bloodPressure.taken_at);
            note.setSessionId(this.session_id);
            note.setReadingType("Blood Pressure And Pulse");
            if (!note.getNoteBody().isEmpty()) {
                notes.add(note);
            }
        }
        List<Temperature> temperatures = Temperature.find(Temperature.class, "sessionid = ?", this.session_id);

        for (Temperature temperature : temperatures) {
            Note note = new Note();
            note.setNoteBody(temperature.getNotes());
            note.setTaken_at(temperature.taken_at);
            note.setSessionId(this.session_id);
            note.setReadingType("Temperature");
            if (!note.getNoteBody().isEmpty()) {
                notes.add(note);
            }
        }

        List<Urine> urines = Urine.find(Urine.class, "sessionid = ?", this.session_id);

        for (Urine urine : urines) {
            Note note = new Note();
            note.setNoteBody(urine.getNotes());
            note.setTaken_at(urine.taken_at);
            note.setSessionId(this.session_id);
            note.setReadingType("Urine");
            if (!note.getNoteBody().isEmpty()) {
                notes.add(note);
            }
        }

        // The list is never null; it is empty when no reading of any type carries notes.
        return notes;
    }

    /**
     * Builds one start entry and then the scheduled reading entries, spaced by the reading
     * interval, from started_at up to MAX_POSSIBLE_TIME minutes.
     */
    public List<TimeLine> getWholeTimeLine() {
        List<TimeLine> timeLines = new ArrayList<>();

        String realStart = "";
        try {
            // Any failure, such as get(0) throwing when the session has no cervical rows, leaves
            // realStart as the empty string, which selects the projected branch unless started_at
            // is also empty.
            realStart = CervicalDilationAndDescent.find(CervicalDilationAndDescent.class, "sessionid = ?", this.session_id).get(0).taken_at;
        } catch (Exception e) {
            e.printStackTrace();
        }

        L.d("HERE:: RealStart: " + realStart + "\nStart Time: " + started_at);
        //if the first cervical reading matches the start time, the partograph was actually started
        if(realStart.equals(started_at)) {
            // Here the helper's time part comes before its date part. Both start variants are
            // flagged as past, unlike every scheduled entry.
            timeLines.add(new TimeLine(UniversalMethods.getHumanReadableString(this.started_at)[1] + " " + UniversalMethods.getHumanReadableString(this.started_at)[0], "Started Partograph", true));
        }

        //otherwise the start time is only projected
        else {
            timeLines.add(new TimeLine(UniversalMethods.getHumanReadableString(this.started_at)[1] + " " + UniversalMethods.getHumanReadableString(this.started_at)[0], "Projected Partograph Start Time ", true));
        }


        // bunch numbers each interval step from 1 and appears only in the fetal heart rate label.
        int bunch = 1;
        // i counts minutes after started_at, starting one interval in, and each step adds fetal
        // heart rate, contractions and temperature entries due at that time.
        for (int i = Constants.MIN_TIME_INTERVAL_FOR_READINGS; i <= Constants.MAX_POSSIBLE_TIME; i += Constants.MIN_TIME_INTERVAL_FOR_READINGS) {
            if (i % Constants.MIN_TIME_INTERVAL_FOR_READINGS == 0) {
                timeLines.add(new TimeLine(UniversalMethods.getFutureFormattedTime(this.started_at, i), bunch + "\tFetal Heart Rate", false));
                timeLines.add(new TimeLine(UniversalMethods.getFutureFormattedTime(this.started_at, i), "Contractions", false));
                timeLines.add(new TimeLine(UniversalMethods.getFutureFormattedTime(this.started_at, i), "Temperature", false));
            }
            // When i lands on a multiple of 180 minutes (every three hours), liquor, cervical and
            // blood pressure entries are added too, so that time carries six entries in all.
            if (i % 180 == 0) {
                timeLines.add(new TimeLine(UniversalMethods.getFutureFormattedTime(this.started_at, i), "Liquor And Moulding", false));
                timeLines.add(new TimeLine(UniversalMethods.getFutureFormattedTime(this.started_at, i), "Cervical Dilatation And Descent of the Head", false));
                timeLines.add(new TimeLine(UniversalMethods.getFutureFormattedTime(this.started_at, i), "Blood Pressure And Pulse", false));
            }
            bunch++;
        }

        return timeLines;
    }

    //Notification
    public List<String> getNotificationMessage(int currentBatch) {
        List<String> message = new ArrayList<>();
        // For example, currentBatch 2 gives a time three intervals after the start.
        int timeInMinutes = (Constants.MIN_TIME_INTERVAL_FOR_READINGS * (currentBatch + 1));
        message.add(UniversalMethods.getFutureFormattedTime(this.started_at, timeInMinutes));
        // Batches 5, 11, 17 and 23, due every three hours, get the full list of readings. All
        // other batches list only the three half-hourly readings.
        if ((currentBatch + 1) % Constants.BATCH_COINCIDENCE == 0) {
            message.add("Fetal Heart Rate\n"
                    +
                    "Liquor And Moulding\n"
                    +
                    "Cervical Dilatation And Descent of the Head\n"
                    +
                    "Contractions\n"
                    +
                    "Blood Pressure And Pulse\n"
                    +
                    "Temperature");
        } else {
            message.add("Fetal Heart Rate\n"
                    +
                    "Contractions\n"
                    +
                    "Temperature");
        }
        return message;
    }

    //Saving methods

    @Override
    public long save() {

        // Before the session row is written, the schedule is rebuilt from the minutes elapsed
        // since started_at; when started_at is null no schedule is touched.
        L.d("ME:: startedAt: " + this.started_at + "\nCurrentTime: " + UniversalMethods.getCurrentDate());

        if (this.started_at != null) {
            int difference = UniversalMethods.getTimeDifferenceInMinutes(this.started_at, UniversalMethods.getCurrentDate());
            // m is the number of whole intervals elapsed, rounded down by integer division.
            int m = difference / Constants.MIN_TIME_INTERVAL_FOR_READINGS;

            Schedule schedule = new Schedule();
            schedule.setSessionId(this.session_id);

            L.d("SCH:: m: " + m + "\tDiff: " + difference + "\tRemaining Sum: " + (Constants.MAX_NUMBER_OF_READINGS - m));

            // A schedule that already exists is deleted, and the one written below replaces it.
            if (schedule.exists()) {
                // The delete happens before the range check, so a session more than
                // MAX_NUMBER_OF_READINGS intervals old loses its schedule and gets no new one.
                schedule.delete();
            }
            if (m <= Constants.MAX_NUMBER_OF_READINGS) {
                String remaining = "";
                String done = "";
                // remaining lists m up to MAX_NUMBER_OF_READINGS and done lists m - 1 down to 1,
                // both comma separated with no trailing comma; if the maximum were 5, m = 3 gives
                // "3,4,5" and "2,1", and an m of 0 or 1 leaves done empty.
                for (int i = m; i <= Constants.MAX_NUMBER_OF_READINGS; i++) {
                    if (i < Constants.MAX_NUMBER_OF_READINGS)
                        remaining += i + ",";
                    else
                        remaining += i;
                }

                for (int i = m - 1; i >= 1; i--) {
                    if (i != 1)
                        done += i + ",";
                    else
                        done += i;
                }
                schedule.setRemaining(remaining);
                schedule.setDone(done);
                schedule.save();
            }

        }

        // The session row is saved whatever happened to the schedule, and the id from super.save
        // is returned.
        return super.save();
    }

    /**
     * True only when started_at is set and the whole hours since then, by integer division, are at
     * most 12: 779 minutes gives 12 and passes, 780 gives 13 and fails.
     */
    public boolean isSessionValidForAddingData() {
        boolean flag = false;
        if (this.started_at != null) {
            L.d("CHECK:: " + UniversalMethods.getTimeDifferenceInMinutes(started_at, UniversalMethods.getCurrentDate()));
            if (((UniversalMethods.getTimeDifferenceInMinutes(started_at, UniversalMethods.getCurrentDate()) / 60) <= 12))
                flag = true;
        }
        return flag;
    }


    /**
     * Only SESSION_ON counts, so SESSION_OFF and SESSION_INCOMPLETE both read as inactive.
     */
    public boolean isSessionActive() {
        return this.status == Session.SESSION_ON;
    }

    //end of saving methods

    public static void updateLocal() {
        // count only feeds the log line at the end.
        int count = 0;
        // This loads every session. A session still on 24 hours or more after its start is marked
        // incomplete and saved again, which also runs the schedule logic in save.
        List<Session> allAvailableSessions = Session.listAll(Session.class);
        for (Session session : allAvailableSessions) {
            // Sessions with no start time are never expired here.
            if (session.started_at != null && session.isSessionActive()) {
                if (UniversalMethods.getTimeDifferenceInHours(session.started_at, UniversalMethods.getCurrentDate()) >= 24) {
                    count++;
                    session.setStatus(Session.SESSION_INCOMPLETE);
                    session.save();
                }
            }
        }
        L.d("SESS:: found " + count + " out of time");
    }


}

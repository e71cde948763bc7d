/*
 * Keeps the local database and the server in step in both directions. For downloads,
 * getSessionsUpdates (by logged-in user) or getSessions (by facility) fetch sessions, pass the
 * server's sync time to updateSyncTime, and give the list to confirmUpDates. confirmUpDates stores
 * new or changed sessions of this facility and, through updateSession, saves their readings marked
 * as synced. For uploads, syncLocalData finds readings whose synced column is 0, starts one send
 * task per row, and then refreshes facilities and users. Settings supplies the shared ids and sync
 * time, and each network call is enqueued, so every method returns before its reply arrives.
 */
package com.telvonor.muva.network;

import android.content.Context;

import com.telvonor.muva.ActivityHome;
import com.telvonor.muva.models.Session;
import com.telvonor.muva.models.User;
import com.telvonor.muva.models.model_data.BloodPressure;
import com.telvonor.muva.models.model_data.CervicalDilationAndDescent;
import com.telvonor.muva.models.model_data.Contraction;
import com.telvonor.muva.models.model_data.DrugsGiven;
import com.telvonor.muva.models.model_data.Facility;
import com.telvonor.muva.models.model_data.FetalHeartRate;
import com.telvonor.muva.models.model_data.LiquorAndMolding;
import com.telvonor.muva.models.model_data.OxytocinAndDrops;
import com.telvonor.muva.models.model_data.Temperature;
import com.telvonor.muva.models.model_data.Urine;
import com.telvonor.muva.tasks.SendCervicalDilatation;
import com.telvonor.muva.tasks.SendContractions;
import com.telvonor.muva.tasks.SendDrug;
import com.telvonor.muva.tasks.SendFHR;
import com.telvonor.muva.tasks.SendMoldingOrLiquor;
import com.telvonor.muva.tasks.SendOxyDrops;
import com.telvonor.muva.tasks.SendPulseAndBp;
import com.telvonor.muva.tasks.SendTemperature;
import com.telvonor.muva.tasks.SendUrineData;
import com.telvonor.muva.utils.Caller;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.Settings;
import com.telvonor.muva.utils.UniversalMethods;
import com.telvonor.muva.utils.response_types.FacilityResponse;
import com.telvonor.muva.utils.response_types.SessionsResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * confirmUpDates keeps only sessions whose facility id equals the one in Settings, so that value
 * must already be stored for any download to save something.
 */
public class GateWay {

    /**
     * Besides building Settings, this context decides hot-swapping: updateSyncTime restarts
     * background work only when it is an ActivityHome, and L.t uses it to show foreground
     * messages.
     */
    private Context context;

    private Settings settings;
    private UniversalMethods universalMethods;

    /**
     * Settings is built from the same context. Ids and the sync time are read from it on each
     * call, not copied into fields here.
     */
    public GateWay(Context context) {
        this.context = context;
        settings = new Settings(context);
        universalMethods = new UniversalMethods();
    }

    /**
     * Fetches session updates for the logged in user
     */
    public void getSessionsUpdates(final Caller caller) {
        L.d("SYNC:: started getting sessions " + UniversalMethods.getCurrentDate());
        // A new Api implementation is created for each request, from the client that
        // ServiceGenerator returns.
        Api apiObject = ServiceGenerator.getClient().create(Api.class);
        Call<SessionsResponse> sessionsResponseCall = apiObject.getSessionsUpdates(settings.getLoggedInUserId());

        // enqueue returns at once, and onResponse or onFailure runs later on the Android main
        // thread, which is Retrofit's default there. As a result, this method reports nothing back
        // to its caller.
        sessionsResponseCall.enqueue(new Callback<SessionsResponse>() {
            @Override
            public void onResponse(Call<SessionsResponse> call, Response<SessionsResponse> response) {
                // isSuccessful is true only for HTTP 2xx, and body() is read only inside this
                // branch.
                if (response.isSuccessful()) {
                    L.d("SYNC:: " + response.body().message);

                    // The sync time is applied before the success flag is checked, so a reply with
                    // success false can still change the sync interval.
                    updateSyncTime(response.body().sync_time);

                    // success is the server's own flag inside a 2xx body, separate from the HTTP
                    // status.
                    if (response.body().success) {
                        List<Session> sessions = response.body().sessions;
                        // A null or empty sessions list changes nothing locally.
                        if (sessions != null && !sessions.isEmpty()) {
                            confirmUpDates(sessions);
                        }
                    } else {
                        // Only FOREGROUND callers see the server message as a toast. BACKGROUND
                        // runs leave just the log line.
                        if (caller == Caller.FOREGROUND) {
                            L.t(context, response.body().message);
                        }
                    }
                } else {
                    L.d("SYNC:: Something went wrong while fetching data " + response.errorBody().toString());
                }
            }

            @Override
            public void onFailure(Call<SessionsResponse> call, Throwable t) {
                // Connection or parsing failures are only logged, and nothing is retried inside
                // this method.
                L.d("SYNC:: Could not reach server " + t.getMessage());
            }
        });
    }

    /**
     * Stores a new sync time only when it differs from the stored one, so an equal value causes no
     * restart. Example: the stored value is 15 and the server sends 30, so 30 is saved and, from
     * ActivityHome, background work restarts. A later reply of 30 then does nothing.
     */
    public void updateSyncTime(int sync_time) {
        if (settings.getSyncTime() != sync_time) {
            L.d("BACK:: sync time has changed to " + sync_time);
            //update the sync time here
            settings.setSyncTime(sync_time);
            // From any other context the new value is still saved, but nothing is restarted from
            // here.
            if (context instanceof ActivityHome) {
                //restart the background work with the new sync time
                ((ActivityHome) context).restartBackgroundWork();
            } else {
                L.d("BACK:: could not hot swap");
            }
        }
    }

    /**
     * Downloads every session of the facility in Settings. On any 2xx reply it also clears the
     * first-time-login flag.
     */
    public void getSessions() {
        L.d("SYNC:: Initiating cold, boot");
        Api apiObject = ServiceGenerator.getClient().create(Api.class);
        Call<SessionsResponse> sessionsResponseCall = apiObject.getSessions(settings.getFacilityId());

        sessionsResponseCall.enqueue(new Callback<SessionsResponse>() {
            @Override
            public void onResponse(Call<SessionsResponse> call, Response<SessionsResponse> response) {

                if (response.isSuccessful()) {

                    // Unlike the update path, the sync time here is applied only when the sessions
                    // list is present.
                    if (response.body().sessions != null) {
                        updateSyncTime(response.body().sync_time);
                    }

                    if (response.body().sessions != null) {
                        confirmUpDates(response.body().sessions);
                    }
                    // Runs on every 2xx reply, even when sessions is null, so a facility with no
                    // sessions still counts as loaded. A failed call leaves the flag as it was.
                    settings.firstTimeLogin(false);
                    L.d("SYNC:: " + response.body().message);

                    L.d("SYNC:: cold boot done");
                }
            }

            @Override
            public void onFailure(Call<SessionsResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Stores each session that belongs to the facility in Settings. An unknown session is saved, a
     * known one is replaced only when updated_at differs, and sessions of other facilities are
     * skipped.
     */
    public void confirmUpDates(List<Session> sessions) {
        for (Session session : sessions) {
            if (session.getFacility_id().equals(settings.getFacilityId())) {
                if (session.exists()) {
                    // Looks up the stored copy by the sessionid column. This relies on exists()
                    // above meaning that a row with this session id is stored, which is what makes
                    // get(0) valid.
                    Session previousSession = Session.find(Session.class, "sessionid = ?", session.getSession_id()).get(0);
                    // updated_at is compared as text, for equality only, so any difference, newer
                    // or older, triggers a replace. Example: a stored "10:00" and a received
                    // "10:05" differ, so the old row is deleted, the received one is saved and its
                    // readings are merged.
                    if (!previousSession.getUpdated_at().equals(session.getUpdated_at())) {
                        L.d("SYNC:: session " + session.getSession_id() + " needs an update");
                        // The old row is deleted before the received object is saved, so only the
                        // server copy remains for this session id.
                        previousSession.delete();
                        session.save();
                        updateSession(session);
                    } else {
                        // Readings are not merged in this case, so new readings reach the local
                        // store only together with a changed updated_at.
                        L.d("SYNC:: session " + session.getSession_id() + " does not need an update ");
                    }
                } else {
                    L.d("SYNC:: Session " + session.getSession_id() + " is being saved for the first time ");
                    //a session not known locally yet: save it along with any data it carries
                    session.save();
                    updateSession(session);
                }
            }
        }
    }

    /**
     * Saves the readings that came nested in a session that was just stored. For each of nine
     * reading lists, every entry not already stored is saved with synced set to true. Entries that
     * are already stored are left as they are, not overwritten with the server values.
     */
    private void updateSession(Session session) {
        if (session.exists()) {
            //the session should exist you just saved this guy
            //so it must be there absolutely no exceptions
            if (session.alreadyHasData()) {
                //it contains data of some kind
                //marry its data if there is any

                List<BloodPressure> bloodPressuresReceivedFromServer = session.bloodPressure;
                // Null and empty lists are skipped, and every block below repeats this check.
                if (bloodPressuresReceivedFromServer != null && !bloodPressuresReceivedFromServer.isEmpty()) {
                    //this session has some blood pressure records
                    for (BloodPressure eachBloodPressureReceivedFromServer : bloodPressuresReceivedFromServer) {
                        if (!eachBloodPressureReceivedFromServer.exists()) {
                            // synced is set before save so the stored row keeps it. This keeps
                            // syncLocalData's synced = 0 queries from uploading server data back
                            // to the server.
                            eachBloodPressureReceivedFromServer.synced = true;
                            eachBloodPressureReceivedFromServer.save();
                        }
                    }
                }

                List<Contraction> contractionsReceivedFromTheServer = session.contraction;
                if (contractionsReceivedFromTheServer != null && !contractionsReceivedFromTheServer.isEmpty()) {
                    //this session has some contraction records
                    for (Contraction eachContractionReceivedFromTheServer : contractionsReceivedFromTheServer) {
                        if (!eachContractionReceivedFromTheServer.exists()) {
                            eachContractionReceivedFromTheServer.synced = true;
                            eachContractionReceivedFromTheServer.save();
                        }
                    }
                }

                List<Urine> urinesReceivedFromServer = session.urines;
                if (urinesReceivedFromServer != null && !urinesReceivedFromServer.isEmpty()) {

                    for (Urine urineReceivedFromServer : urinesReceivedFromServer) {
                        if (!urineReceivedFromServer.exists()) {
                            urineReceivedFromServer.synced = true;
                            urineReceivedFromServer.save();
                        }
                    }
                }

                List<FetalHeartRate> fhrReceivedFromServer = session.fetalHeartRates;
                if (fhrReceivedFromServer != null && !fhrReceivedFromServer.isEmpty()) {

                    for (FetalHeartRate fhrRecievedFrom : fhrReceivedFromServer) {
                        if (!fhrRecievedFrom.exists()) {
                            fhrRecievedFrom.synced = true;
                            fhrRecievedFrom.save();
                        }
                    }
                }
                List<LiquorAndMolding> liqorAndMouldingRecievedFromServer = session.liquorAndMoldings;

                if (liqorAndMouldingRecievedFromServer != null && !liqorAndMouldingRecievedFromServer.isEmpty()) {
                    for (LiquorAndMolding liquor : liqorAndMouldingRecievedFromServer) {
                        if (!liquor.exists()) {
                            liquor.synced = true;
                            liquor.save();
                        }
                    }
                }

                List<Temperature> temperaturesRecievedFromServer = session.temperatures;
                if (temperaturesRecievedFromServer != null && !temperaturesRecievedFromServer.isEmpty()) {
                    for (Temperature temperature : temperaturesRecievedFromServer) {
                        if (!temperature.exists()) {
                            temperature.synced = true;
                            temperature.save();
                        }
                    }
                }
                List<DrugsGiven> drugsReceivedFromTheServer = session.drugsGiven;
                if (drugsReceivedFromTheServer != null && !drugsReceivedFromTheServer.isEmpty()) {
                    for (DrugsGiven drugsGiven : drugsReceivedFromTheServer) {
                        if (!drugsGiven.exists()) {
                            drugsGiven.synced = true;
                            drugsGiven.save();
                        }
                    }
                }

                List<OxytocinAndDrops> drops = session.oxytocinAndDropses;
                if (drops != null && !drops.isEmpty()) {
                    for (OxytocinAndDrops dropsReceivedFromServer : drops) {
                        if (!dropsReceivedFromServer.exists()) {
                            dropsReceivedFromServer.synced = true;
                            dropsReceivedFromServer.save();
                        }
                    }
                }

                List<CervicalDilationAndDescent> cdAndDothRecievedFromServer = session.cervicalDilationAndDescent;

                if (cdAndDothRecievedFromServer != null && !cdAndDothRecievedFromServer.isEmpty()) {
                    for (CervicalDilationAndDescent descent : cdAndDothRecievedFromServer) {
                        if (!descent.exists()) {
                            descent.synced = true;
                            descent.save();
                        }
                    }
                }
            }

            // Logged for every stored session, including one that carried no readings.
            L.d("SYNC:: done updating session " + session.getSession_id());
        }

        /*
         * its unlikely that the session is missing because you have just saved it
         * it has to be there
         * but you never know
         */
    }


    /**
     * Uploads every locally stored record that is not yet synced,
     * then refreshes the facilities and users
     */
    public void syncLocalData(Context context) {

        // The context parameter, not the field, is the one handed to every send task.
        L.d("\n\nSYNC_UP:: Adding un-sychronized data to the server");

        // synced is matched against the text 0, so rows saved from the server with synced true are
        // excluded.
        List<FetalHeartRate> unSynchronized_frhs = FetalHeartRate.find(FetalHeartRate.class, "synced = ?", String.valueOf(0));

        if (!unSynchronized_frhs.isEmpty()) {
            L.d("SYNC_UP:: found " + unSynchronized_frhs.size() + " records the need uploading");
            for (FetalHeartRate fhr : unSynchronized_frhs) {
                // Starts one task per record, marked BACKGROUND. execute returns at once, and this
                // loop does not wait for any upload to finish.
                new SendFHR(context, Caller.BACKGROUND).execute(fhr);
            }
        } else {
            L.d("SYNC_UP:: FHR upto date");
        }


        // Each block below repeats the same query-and-send pattern for another reading type. The
        // order only decides which tasks start first, not which finish first.
        List<CervicalDilationAndDescent> unSyncs_cd_and_doths = CervicalDilationAndDescent.find(CervicalDilationAndDescent.class,
                "synced = ?", String.valueOf(0));

        if (!unSyncs_cd_and_doths.isEmpty()) {
            L.d("SYNC_UP:: found " + unSyncs_cd_and_doths.size() + " unsycnchronized CD_AND_DOTH");
            for (CervicalDilationAndDescent cd_and_doth : unSyncs_cd_and_doths) {
                //do the sending here
                new SendCervicalDilatation(context, Caller.BACKGROUND).execute(cd_and_doth);
            }
        } else {
            L.d("SYNC_UP:: CD_AND_DOTH upto date");
        }


        List<LiquorAndMolding> unSyncs_liquor_and_mouldings = LiquorAndMolding.find(LiquorAndMolding.class, "synced = ?", String.valueOf(0));

        if (!unSyncs_liquor_and_mouldings.isEmpty()) {
            L.d("SYNC_UP:: found " + unSyncs_liquor_and_mouldings.size() + " unsycnchronized liquor and moulding");
            for (LiquorAndMolding liquorAndMolding : unSyncs_liquor_and_mouldings) {
                //do the sending here
                new SendMoldingOrLiquor(context, Caller.BACKGROUND).execute(liquorAndMolding);
            }
        } else {
            L.d("SYNC_UP:: liquor and moulding upto date");
        }

        List<OxytocinAndDrops> unSyncs_oxytocin_and_drops = OxytocinAndDrops.find(OxytocinAndDrops.class, "synced = ?", String.valueOf(0));
        if (!unSyncs_oxytocin_and_drops.isEmpty()) {
            L.d("SYNC_UP:: found " + unSyncs_oxytocin_and_drops.size() + " unsycnchronized oxydrops");
            for (OxytocinAndDrops oxytocinAndDrops : unSyncs_oxytocin_and_drops) {
                //do the sending here
                new SendOxyDrops(context, Caller.BACKGROUND).execute(oxytocinAndDrops);
            }
        } else {
            L.d("SYNC_UP:: oxydrops upto date");
        }


        List<BloodPressure> unSynced_pulseAndBps = BloodPressure.find(BloodPressure.class, "synced = ?", String.valueOf(0));
        if (!unSynced_pulseAndBps.isEmpty()) {
            L.d("SYNC_UP:: found " + unSynced_pulseAndBps.size() + " unsycnchronized bp and pulse");
            for (BloodPressure score : unSynced_pulseAndBps) {
                //do the sending here
                new SendPulseAndBp(context, Caller.BACKGROUND).execute(score);
            }
        } else {
            L.d("SYNC_UP:: bp and pulse upto date");
        }

        List<Contraction> unSynced_contractions = Contraction.find(Contraction.class, "synced = ?", String.valueOf(0));
        if (!unSynced_contractions.isEmpty()) {
            L.d("SYNC_UP:: found " + unSynced_contractions.size() + " unsycnchronized contractions");
            for (Contraction score : unSynced_contractions) {
                new SendContractions(context, Caller.BACKGROUND).execute(score);
            }
        } else {
            L.d("SYNC_UP:: contractions upto date");
        }

        List<Urine> unSynced_urines = Urine.find(Urine.class, "synced = ?", String.valueOf(0));
        if (!unSynced_urines.isEmpty()) {
            L.d("SYNC_UP:: found " + unSynced_urines.size() + " unsycnchronized urine");
            for (Urine urine : unSynced_urines) {
               // resend the urine here
                new SendUrineData(context, Caller.BACKGROUND).execute(urine);
            }
        } else {
            L.d("SYNC_UP:: urine upto date");
        }

        List<Temperature> unSynced_temperatures = Temperature.find(Temperature.class, "synced = ?", String.valueOf(0));
        if (!unSynced_temperatures.isEmpty()) {
            L.d("SYNC_UP:: found " + unSynced_temperatures.size() + " unsycnchronized temperature");
            for (Temperature temperature : unSynced_temperatures) {
                new SendTemperature(context, Caller.BACKGROUND).execute(temperature);
            }
        } else {
            L.d("SYNC_UP:: temperature upto date");
        }

        List<DrugsGiven> unSynced_DrugsGiven = DrugsGiven.find(DrugsGiven.class, "synced = ?", String.valueOf(0));
        if (!unSynced_DrugsGiven.isEmpty()) {
            L.d("SYNC_UP:: found " + unSynced_DrugsGiven.size() + " unsycnchronized drug given");
            for (DrugsGiven drugGiven : unSynced_DrugsGiven) {
               // resend the drug here
                new SendDrug(context, Caller.BACKGROUND).execute(drugGiven);
            }
        } else {
            L.d("SYNC_UP:: drug given upto date");
        }

        // DONE means every task has been started, not that any upload has finished.
        L.d("SYNC_UP:: DONE\n\n");


        // Facilities and users are refreshed on every call, whether or not anything was uploaded.
        getFacilities();
        getUsers();

    }

    /**
     * Downloads all facilities and stores each one, replacing any copy that is already stored.
     */
    private void getFacilities() {
        Api apiObject = ServiceGenerator.getClient().create(Api.class);
        Call<FacilityResponse> facilityResponseCall = apiObject.getFacilities();
        facilityResponseCall.enqueue(new Callback<FacilityResponse>() {
            @Override
            public void onResponse(Call<FacilityResponse> call, Response<FacilityResponse> response) {
                if (response.isSuccessful()) {
                    // A null list inside a 2xx body leaves the stored facilities untouched.
                    if (response.body().facilities != null) {
                        L.d("SYNC_UP:: " + response.body().message + "  Found " + response.body().facilities.size() + " facilities");
                        for (Facility facility : response.body().facilities) {
                            // An existing facility is deleted and then saved again from the
                            // received object, so its stored fields match the server. A new
                            // facility is simply saved.
                            if (facility.exists()) {
                                facility.delete();
                                facility.save();
                            } else {
                                facility.save();
                            }
                        }
                    }
                } else {

                    L.d("SYNC_UP:: Failed while getting facilities " + response.code() + ": " + response.message());
                }
            }

            @Override
            public void onFailure(Call<FacilityResponse> call, Throwable t) {
                L.d("SYNC_:UP: Could not update the list of facilities " + t.getMessage());
            }
        });
    }


    /**
     * Downloads the users of the facility in Settings and adds each one, or replaces it, by
     * userid.
     */
    private void getUsers() {

        Api apiObject = ServiceGenerator.getClient().create(Api.class);

        Call<List<User>> userCall =
                apiObject.getUsers(new Settings(context).getFacilityId());
        userCall.enqueue(new Callback<List<User>>() {
            @Override
            public void onResponse(Call<List<User>> call, Response<List<User>> response) {

                if (response.isSuccessful()) {
                    L.d("USER:: " + response.body().toString());
                    for (User user : response.body()) {
                        // The userid query runs twice, and only its first match is deleted before
                        // the received user is saved. If two copies were stored, one old copy
                        // stays next to the new one.
                        if (User.find(User.class, "userid = ?", user.getUserId()).size() > 0) {
                            User.find(User.class, "userid = ?", user.getUserId()).get(0).delete();
                            user.save();
                        } else {
                            user.save();
                        }
                    }
                } else {

                    L.d("USER:: Failed while getting users " + response.code() + ": " + response.message());
                }
            }

            @Override
            public void onFailure(Call<List<User>> call, Throwable t) {
                L.d("USER: Could not update the list of facilities " + t.getMessage());

            }
        });
    }

}

/*
 * Declares the REST calls the app makes to its server as a Retrofit interface. Each method returns
 * a Call, and nothing is sent until that Call is executed or enqueued. Reads such as sessions,
 * patients, facilities and users are GETs that take ids as path segments. Login, quick login,
 * password reset, sign-out and token updates also carry all their data in the path. Readings are
 * uploaded by POST: most as a serialized model in the request body, while fetal heart rate and
 * cervical dilatation go as form fields. GateWay builds an implementation with
 * ServiceGenerator.getClient().create(Api.class) and enqueues the calls.
 */
package com.telvonor.muva.network;

import com.telvonor.muva.ActivityLogin;
import com.telvonor.muva.models.LabourSummary;
import com.telvonor.muva.models.Notification;
import com.telvonor.muva.models.User;
import com.telvonor.muva.models.model_data.BloodPressure;
import com.telvonor.muva.models.model_data.Contraction;
import com.telvonor.muva.models.model_data.DrugsGiven;
import com.telvonor.muva.models.model_data.LiquorAndMolding;
import com.telvonor.muva.models.model_data.OxytocinAndDrops;
import com.telvonor.muva.models.model_data.Temperature;
import com.telvonor.muva.models.model_data.Urine;
import com.telvonor.muva.utils.response_types.ActivePatientsResponse;
import com.telvonor.muva.utils.response_types.AdmitPatientResponse;
import com.telvonor.muva.utils.response_types.ApprovalResponse;
import com.telvonor.muva.utils.response_types.CervicalDilationAndDescentResponse;
import com.telvonor.muva.utils.response_types.ClientsResponse;
import com.telvonor.muva.utils.response_types.ContractionResponse;
import com.telvonor.muva.utils.response_types.DeliveriesResponse;
import com.telvonor.muva.utils.response_types.DrugsGivenResponse;
import com.telvonor.muva.utils.response_types.FacilityResponse;
import com.telvonor.muva.utils.response_types.FetalHeartRateResponse;
import com.telvonor.muva.utils.response_types.LIquorAndMouldingResponse;
import com.telvonor.muva.utils.response_types.LabourSummaryResponse;
import com.telvonor.muva.utils.response_types.NotificationResponse;
import com.telvonor.muva.utils.response_types.NotificationsResponse;
import com.telvonor.muva.utils.response_types.OxytocinAndDropsResponse;
import com.telvonor.muva.utils.response_types.PatientRegisterResponse;
import com.telvonor.muva.utils.response_types.PulseAndBPResponse;
import com.telvonor.muva.utils.response_types.Response;
import com.telvonor.muva.utils.response_types.SearchPatientResponse;
import com.telvonor.muva.utils.response_types.SessionResponse;
import com.telvonor.muva.utils.response_types.SessionsResponse;
import com.telvonor.muva.utils.response_types.TemperatureResponse;
import com.telvonor.muva.utils.response_types.TransfersResponse;
import com.telvonor.muva.utils.response_types.UrineResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface Api {

    /**
     * The five path segments are filled from the arguments in this order, but the Java names
     * differ from the placeholders: email fills user_name, today fills logged_at and fcmToken
     * fills device_special_key. user_name_type is an int and is written as its decimal text.
     */
    @GET("login/{user_name}/{password}/{user_name_type}/{logged_at}/{device_special_key}")
    Call<ActivityLogin.LoginResponse> login(@Path("user_name") String email, @Path("password") String password,
                                            @Path("user_name_type") int user_name_type,
                                            @Path("logged_at") String today, @Path("device_special_key") String fcmToken);

    /**
     * Takes only a user id and a device id, with no password segment. The reply is the generic
     * Response type rather than the login response.
     */
    @GET("quick_login/{user_id}/{device_id}")
    Call<Response> quickLogin(@Path("user_id") String userId,@Path("device_id") String deviceID);

    /**
     * A PUT whose only data is the user id in the path; no body or form field is declared.
     */
    @PUT("sign_out/{user_id}")
    Call<Response> signOut(@Path("user_id") String user_id);

    /**
     * Recent clients are scoped by facility id, as are most of the list calls below.
     */
    @GET("recent_patients/{facility_id}")
    Call<ClientsResponse> getRecentClients(@Path("facility_id") String facility_id);

    /**
     * Takes no parameters; the server time comes back inside the generic Response wrapper.
     */
    @GET("get_server_time")
    Call<Response> getServerCurrentTime();

    @GET("reset_password/{emailAddress}")
    Call<Response> resetPassword(@Path("emailAddress") String email);

    /**
     * Unlike the other list calls, the reply body is a bare list of User rather than a wrapper
     * with success and message fields. GateWay.getUsers iterates this list directly.
     */
    @GET("get_users/{facility_id}")
    Call<List<User>> getUsers(@Path("facility_id") String facility_id);

    @GET("session/{session_id}")
    Call<SessionResponse> getSession(@Path("session_id") String session_id);

    /**
     * Keyed by user id and used by GateWay.getSessionsUpdates for repeated syncing. The sessions
     * call below is keyed by facility id and used for the first full load. Both return
     * SessionsResponse and feed the same confirmUpDates path.
     */
    @GET("session_updates/{user_id}")
    Call<SessionsResponse> getSessionsUpdates(@Path("user_id") String user_id);

    @GET("sessions/{facility_id}")
    Call<SessionsResponse> getSessions(@Path("facility_id") String facility_id);

    @GET("active_patients/{facility_id}")
    Call<ActivePatientsResponse> getActivePatients(@Path("facility_id") String facility_id);
    /**
     * Shares ActivePatientsResponse with active_patients, so both replies must fit the same shape.
     */
    @GET("admitted_patients/{facility_id}")
    Call<ActivePatientsResponse> getAdmittedPatients(@Path("facility_id") String facility_id);

    /**
     * The facility id comes first and the user id second in the path, matching the parameter
     * order.
     */
    @GET("notifications/{facility_id}/{user_id}")
    Call<NotificationsResponse> getNewNotifications( @Path("facility_id") String facility_id,  @Path("user_id") String user_id);

    /**
     * Takes no id, so the list is not filtered by the facility in Settings. GateWay.getFacilities
     * stores every facility returned.
     */
    @GET("facilities")
    Call<FacilityResponse> getFacilities();

    @GET("transfers/{facility_id}")
    Call<TransfersResponse> getTransfers(@Path("facility_id") String facility_id);

    @GET("deliveries/{facility_id}")
    Call<DeliveriesResponse> getDeliveries(@Path("facility_id") String facility_id);


    /**
     * Search for a client matching the given word
     *
     * @param word String
     */
    @GET("search_patient/{word}")
    Call<SearchPatientResponse> Search(@Path("word") String word);


    /**
     * Register a client
     */
    @FormUrlEncoded
    @POST("register")
    Call<PatientRegisterResponse> register(@Field("sur_name") String surName,
                                           @Field("other_names") String otherNames,
                                           @Field("dob") String dob,
                                           @Field("husband_name") String husbandName,
                                           @Field("town_id") int townId,
                                           @Field("id_number") String idNumber);

    /**
     * @param scoreObject Contraction
     */
    @POST("send_contractions")
    Call<ContractionResponse> sendContractions(@Body Contraction scoreObject);


    /**
     * @param scoreObject BloodPressure
     */
    @POST("send_pulse_and_bp")
    Call<PulseAndBPResponse> SendPulseAndBp(@Body BloodPressure scoreObject);

    /**
     * @param scoreObject Temperature
     */
    @POST("send_temperature")
    Call<TemperatureResponse> sendTemperature(@Body Temperature scoreObject);


    /**
     * Admit a patient with specified details
     */
    @FormUrlEncoded
    @POST("admit")
    Call<AdmitPatientResponse> admit(@Field("patient_id") String patientId,
                                     @Field("facility_id") String facilityId,
                                     @Field("gravida") String gravida,
                                     @Field("para") String para,
                                     @Field("status") int status,
                                     @Field("raptured_membrane") int membraneRuptured,
                                     @Field("hours") String numberOfHours,
                                     @Field("admitted_at") String admittedAt,
                                     @Field("ip_no") String ip_no);


    /**
     * @param scoreObject Urine
     */
    @POST("send_urine")
    Call<UrineResponse> sendUrineData(@Body Urine scoreObject);

    /**
     * The drug record is serialized as the whole request body, like send_urine above.
     */
    @POST("send_drug")
    Call<DrugsGivenResponse> sendDrug(@Body DrugsGiven scoreObject);

    /**
     * Sent as form-encoded fields rather than a serialized body, and every value, including the
     * reading itself, is passed as a String. A null argument is left out of the form by Retrofit.
     */
    @FormUrlEncoded
    @POST("send_fhr")
    Call<FetalHeartRateResponse> sendFHR(@Field("reading") String reading,
                                         @Field("session_id") String session_id,
                                         @Field("taken_at") String taken_at,
                                         @Field("user_id") String user_id,
                                         @Field("notes") String notes);

    /**
     * The session id alone identifies what is approved, and the reply comes back as
     * ApprovalResponse.
     */
    @GET("approveTransfer/{session_id}")
    Call<ApprovalResponse> approve(@Path("session_id") String session_id);

    @FormUrlEncoded
    @POST("send_cd_and_doth")
    Call<CervicalDilationAndDescentResponse> SendCervicalDilatation(@Field("reading") String reading,
                                                                    @Field("session_id") String session_id,
                                                                    @Field("taken_at") String taken_at,
                                                                    @Field("user_id") String user_id,
                                                                    @Field("notes") String notes,
                                                                    @Field("cervix") String cervix,
                                                                    @Field("descent") String descent,
                                                                    @Field("calculatedStartedAt") String calculatedStartedAt);

    /**
     * The model object is converted by the converter configured on the Retrofit client and sent as
     * the whole request body.
     */
    @POST("send_liquor_and_moulding")
    Call<LIquorAndMouldingResponse> sendLiquorAndMoulding(@Body LiquorAndMolding scoreObject);

    @POST("send_oxytocin")
    Call<OxytocinAndDropsResponse> sendOxyDrops(@Body OxytocinAndDrops scoreObject);

    @POST("send_notification")
    Call<NotificationResponse> sendNotification(@Body Notification scoreObject);

    @POST("send_summary")
    Call<LabourSummaryResponse> sendSummary(@Body LabourSummary scoreObject);

    /**
     * The token travels as a URL-encoded path segment rather than in a body.
     */
    @PUT("update_token/{user_id}/{fcm_token}")
    Call<Response> updateToken(@Path("user_id") String userId, @Path("fcm_token") String token);

    /**
     * Records the last notification id for the user. Both ids are passed as strings in the path.
     */
    @PUT("updateUser/{user_id}/{last_notification_id}")
    Call<Response> updateUser(@Path("user_id") String userId, @Path("last_notification_id") String notificationId);


}

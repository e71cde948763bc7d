/*
 * Helpers shared across the app: parsing and formatting timestamps in the server pattern,
 * measuring gaps between readings, and the AsyncTask network calls, notifications and dialogs
 * built on them. Most timing methods parse two server-format strings with Joda-Time and work in
 * whole minutes, and the rest build on that minute difference. A repeating two-minute broadcast
 * goes to AlertReceiver, and showAlert checks every stored Schedule and marks reading slots done
 * before posting through showNotification. Notification ids come from a counter read from
 * Settings, which clearNotifications resets. The static DateFormat fields are shared by every
 * caller.
 */
package com.telvonor.muva.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.telvonor.muva.ActivityHome;
import com.telvonor.muva.ActivityLogin;
import com.telvonor.muva.R;
import com.telvonor.muva.adapters.NoteAdapter;
import com.telvonor.muva.models.LabourSummary;
import com.telvonor.muva.models.Note;
import com.telvonor.muva.models.Patient;
import com.telvonor.muva.models.Schedule;
import com.telvonor.muva.models.Session;
import com.telvonor.muva.models.User;
import com.telvonor.muva.models.model_data.BloodPressure;
import com.telvonor.muva.models.model_data.CervicalDilationAndDescent;
import com.telvonor.muva.models.model_data.Contraction;
import com.telvonor.muva.models.model_data.DrugsGiven;
import com.telvonor.muva.models.model_data.FetalHeartRate;
import com.telvonor.muva.models.model_data.LiquorAndMolding;
import com.telvonor.muva.models.model_data.OxytocinAndDrops;
import com.telvonor.muva.models.model_data.Temperature;
import com.telvonor.muva.models.model_data.Urine;
import com.telvonor.muva.network.Api;
import com.telvonor.muva.network.ServiceGenerator;
import com.telvonor.muva.receivers.AlertReceiver;
import com.telvonor.muva.utils.response_types.NotificationsResponse;
import com.telvonor.muva.utils.response_types.Response;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.LocalTime;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * This class contains helper methods
 */

public class UniversalMethods {
    /**
     * Pattern used to parse a date of birth in getPersonsAge; it matches humanDateFormatString, so
     * a date shown to users can be parsed back into an age.
     */
    public static String dateFormatString = "EEE dd MMM yyyy";
    /**
     * Server timestamp pattern on a 24-hour clock; every parser and producer of full timestamps in
     * this class uses it.
     */
    public static String serverDateFormatString = "yyyy-MM-dd HH:mm:ss";
    public static String humanDateFormatString = "EEE dd MMM yyyy";
    /**
     * 12-hour clock with an AM/PM marker, so 14:05 becomes 02:05 PM.
     */
    public static String humanTimeFormatString = "hh:mm aa";

    /**
     * These formatters use the default locale and time zone and are reused by every call rather
     * than rebuilt.
     */
    static DateFormat serverDateFormat = new SimpleDateFormat(serverDateFormatString);
    static DateFormat humanReadableFormatDate = new SimpleDateFormat(humanDateFormatString);
    static DateFormat humanReadableFormatTime = new SimpleDateFormat(humanTimeFormatString);

    /**
     * returns the age of a person in the order {YEARS, MONTHS}
     *
     * @param personsDateOfBirth: the date they were born
     * @return
     */
    public static int[] getPersonsAge(String personsDateOfBirth) {
        //lets get the date now
        DateTime dateNow = DateTime.now();
        //lets get the person's date of Birth
        //parse it correctly
        DateTime dateToCompare = DateTimeFormat
                .forPattern(dateFormatString)
                .parseDateTime(personsDateOfBirth);

        //get the period
        Period period = new Period(dateToCompare, dateNow);
        //get the age;
        int years = period.getYears();
        // With Joda's standard period type, whole years are split out first, so the months are
        // already 0 to 11 and the modulo keeps them in that range.
        int months = period.getMonths() % 12;

        // Index 0 is years and index 1 is months; a string that does not fit dateFormatString
        // throws from Joda because nothing here catches it.
        return new int[]{years, months};
    }

    /**
     * Splits a server timestamp into {human date, human time}; the time slot is what
     * getNotifications puts in its notification titles.
     */
    public static String[] getHumanReadableString(String dateToBeParsed) {
        String[] parts;
        try {
            Date d = serverDateFormat.parse(dateToBeParsed);
            String time = humanReadableFormatTime.format(d);
            String date = humanReadableFormatDate.format(d);
            parts = new String[]{date, time};
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure still yields a two-element array, so callers can read index 0 or 1
            // without checking.
            parts = new String[]{"...", "..."};
        }
        return parts;
    }


    /**
     * returns the time interval in minutes
     *
     * @param previousTakenAt: the date and time of the last reading
     * @param takenAt:         the date and time of the current reading
     * @return
     */
    public static int getTimeDifferenceInMinutes(String previousTakenAt, String takenAt) {
        // Stays -1 if either string fails to parse, and callers cannot tell that apart from a real
        // gap of minus one minute.
        int minutes = -1;
        try {
            //lets get the current reading time
            DateTime dateNow = DateTimeFormat
                    .forPattern(serverDateFormatString)
                    .parseDateTime(takenAt);
            //lets get the last reading time
            DateTime dateToCompare = DateTimeFormat
                    .forPattern(serverDateFormatString)
                    .parseDateTime(previousTakenAt);

            // Measured from the previous reading to the current one, so the result is negative
            // when takenAt is earlier; 08:00:00 to 09:35:00 on the same day gives 95.
            Duration duration = new Duration(dateToCompare, dateNow);
            // Standard minutes truncate toward zero, so a gap of 90 seconds counts as 1 minute.
            minutes = (int) duration.getStandardMinutes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return minutes;
    }

    /**
     * checks if the time interval allowed is valid
     *
     * @param previousTakenAt:      the date and time of the last reading
     * @param takenAt:              the date and time of the current reading
     * @param allowableTimeInteral: the allowed interval
     * @return
     */
    public static boolean checkTimeIntervalValidity(String previousTakenAt, String takenAt, int allowableTimeInteral) {
        //the time interval is valid by default
        boolean isValid = true;

        // A null previous time means there is no earlier reading, so the interval stays valid;
        // parse errors are not caught here and reach the caller.
        if (previousTakenAt != null) {
            int minutes;
            //lets get the current reading time
            DateTime dateNow = DateTimeFormat
                    .forPattern(serverDateFormatString)
                    .parseDateTime(takenAt);
            //lets get the last reading time
            DateTime dateToCompare = DateTimeFormat
                    .forPattern(serverDateFormatString)
                    .parseDateTime(previousTakenAt);

            Duration duration = new Duration(dateToCompare, dateNow);
            minutes = (int) duration.getStandardMinutes();
            // A gap equal to the allowed interval is valid: with 30 allowed, 29 minutes is
            // rejected and 30 passes.
            if (minutes < allowableTimeInteral) {
                //the interval is invalid
                isValid = false;
            }
        }

        return isValid;
    }

    /**
     * this method gets the time remaining for the next reading
     *
     * @param previousTakenAt:      last reading time
     * @param takenAt:              current reading time
     * @param allowableTimeInteral: time to be waited
     * @return: returns the time remaining to be waited
     */
    public static int getRemainingWaitTime(String previousTakenAt, String takenAt, int allowableTimeInteral) {
        // previousTakenAt must be a parseable timestamp; there is no null check or catch, so parse
        // exceptions reach the caller.
        int minutes;
        //lets get the current reading time
        DateTime dateNow = DateTimeFormat
                .forPattern(serverDateFormatString)
                .parseDateTime(takenAt);
        //lets get the last reading time
        DateTime dateToCompare = DateTimeFormat
                .forPattern(serverDateFormatString)
                .parseDateTime(previousTakenAt);

        Duration duration = new Duration(dateToCompare, dateNow);
        minutes = (int) duration.getStandardMinutes();
        L.d("FHR:: minutes are " + minutes + "\nNow " + dateNow.toString() + "\nLTA " + dateToCompare.toString());
        // Positive means minutes still to wait, and zero or negative means the reading is due: 30
        // allowed with 12 elapsed gives 18, while 45 elapsed gives -15.
        return allowableTimeInteral - minutes;
    }

    /**
     * returns the time difference in hours
     *
     * @param previousTakenAt
     * @param takenAt
     * @return
     */
    public static int getTimeDifferenceInHours(String previousTakenAt, String takenAt) {
        int minutes;
        minutes = getTimeDifferenceInMinutes(previousTakenAt, takenAt);

        // Integer division then plus one, so 0 to 59 minutes give 1 and 95 minutes give 2; a parse
        // failure (-1) also gives 1, because -1 / 60 is 0 in Java.
        return (minutes / 60) + 1;
    }

    /**
     * gets the current date
     *
     * @return
     */
    public static String getCurrentDate() {
        String currentDate;

        // A fresh formatter in the device's default time zone; its output uses the server pattern,
        // so it feeds straight back into the parsers above.
        DateFormat dateFormat = new SimpleDateFormat(serverDateFormatString);
        //get the current date and time
        currentDate = dateFormat.format(new Date());

        return currentDate;
    }

    /**
     * get the value to correspond to graph plot value
     * <p>
     * PS: It just divides the value and formats it to a float
     *
     * @param startedAt
     * @return
     */
    public static float getPlotValue(String startedAt, String takenAt) {
        // US symbols force a dot as the decimal separator whatever the device locale, which
        // Double.parseDouble requires.
        DecimalFormat df = new DecimalFormat("#.000", DecimalFormatSymbols.getInstance(Locale.US));
        // The hours are rounded to three decimals by formatting and parsing again, for example 95
        // minutes becomes 1.583; the format always writes a dot, which parseDouble reads.
        double entry = Double.parseDouble(df.format(getTimeDifferenceInMinutes(startedAt, takenAt) / 60.0));

        // Narrowed to float for plotting; a parse failure (-1 minute) gives -1/60, formatted as
        // -.017, so the point plots at -0.017.
        return (float) entry;
    }

    /**
     * Gets the time alone
     */
    public static String getTimeOnly(String fullDateTime) throws Exception {
        // Output uses the same 12-hour pattern as humanTimeFormatString, built on each call.
        try {
            Date d = serverDateFormat.parse(fullDateTime);
            return new SimpleDateFormat("hh:mm aa").format(d);
        } catch (Exception e) {
            // Only the message is rethrown, so callers see a plain Exception without the original
            // type or stack trace.
            throw new Exception(e.getMessage());
        }
    }

    /**
     * gets a formatted future date that is mins in the future
     */
    public static String getFutureFormattedTime(String startTime, int mins) {

        String futureTime;
        DateTimeFormatter formatter = DateTimeFormat.forPattern(serverDateFormatString);
        // parseLocalTime keeps only the time of day, so the date in startTime is dropped and
        // adding minutes wraps past midnight.
        LocalTime futureDate = formatter.parseLocalTime(startTime);
        // 23:50:00 plus 20 minutes wraps to 12:10 AM, with no day change reported.
        futureDate = futureDate.plusMinutes(mins);

        futureTime = futureDate.toString(DateTimeFormat.forPattern("hh:mm aa"));
        return futureTime;
    }

    /**
     * gets the next reading time
     *
     * @return
     */
    public static String getNextReadingTime(String lastTakenAt, int timeInterval) {
        String nextReadingTime;
        //a date formate
        DateTimeFormatter formatter = DateTimeFormat.forPattern(UniversalMethods.serverDateFormatString);
        DateTime timeForLastTakenAt = formatter.parseDateTime(lastTakenAt);
        // Unlike getFutureFormattedTime, the date is kept, so 23:50 plus 20 moves to 00:10 on the
        // next day, returned in the server pattern.
        nextReadingTime = timeForLastTakenAt.plusMinutes(timeInterval).toString(formatter);

        return nextReadingTime;
    }

    /**
     * get the value of what the calculatedStartedAt should be, i.e. (reading - 4) hours before now
     */
    public static String getCalculatedStartedAt(int reading) {
        String calculatedStartedAt;
        // Reading 6 steps back 2 hours and reading 4 gives now; readings below 4 give a negative
        // count, and minusHours then moves the time forward.
        int numberOfHoursBack = reading - 4;

        //time for now
        String currentTime = UniversalMethods.getCurrentDate();
        //a date formate
        DateTimeFormatter formatter = DateTimeFormat.forPattern(UniversalMethods.serverDateFormatString);
        //get the current time
        DateTime timeForLastTakenAt = formatter.parseDateTime(currentTime);
        //subtract it by the required hours
        calculatedStartedAt = timeForLastTakenAt.minusHours(numberOfHoursBack).toString(formatter);

        return calculatedStartedAt;
    }

    public void startRepeatingAlarm(Context context) {
        // A fixed request code with the same intent and flags 0 gives back a matching
        // PendingIntent, so calling this again replaces the earlier alarm rather than adding a
        // second one.
        int requestCode = 1806;
        Intent alarmIntent = new Intent(context, AlertReceiver.class);
        PendingIntent pIntent = PendingIntent.getBroadcast(
                context, requestCode, alarmIntent, 0);
        L.d("TIME::: Alarm set " + getCurrentDate());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        //how long the interval between alarms should be
        long triggerTime = 2 * 60 * 1000;
        // The first trigger is the current time, so the alarm fires right away and then repeats.
        long triggerInit = System.currentTimeMillis();
        //initialise our alarm
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, triggerInit, triggerTime, pIntent);
    }

    /**
     * Does nothing unless notifications are enabled in Settings.
     */
    public void showAlert(Context context) {
        Settings settings = new Settings(context);
        if (settings.showNotifications()) {
            try {
                // A single try wraps the whole loop, so an exception on one schedule skips all the
                // schedules after it.
                List<Schedule> schedules = Schedule.listAll(Schedule.class);
                for (Schedule schedule : schedules) {
                    Session session = schedule.getSession();
                    // Minutes since the session started; a parse failure gives -1, which usually
                    // falls outside every window.
                    int diff = getTimeDifferenceInMinutes(session.getStartedAt(), getCurrentDate());
                    //get the reading remaining list
                    List<String> remaining;
                    List<String> done;
                    // Copied into ArrayList because Arrays.asList is fixed-size and the remove and
                    // add calls below would throw on it; the split regex trims spaces around
                    // commas.
                    remaining = new ArrayList<>(Arrays.asList(schedule.getRemaining().split("\\s*,\\s*")));
                    done = new ArrayList<>(Arrays.asList(schedule.getDone().split("\\s*,\\s*")));

                    //if its between the interval
                    int interval = settings.getTimeBeforeReading();
                    // The slot is the one whose start is nearest once the lead time is added, so
                    // the window opens the lead time before the slot starts.
                    int m = (diff + interval) / Constants.MIN_TIME_INTERVAL_FOR_READINGS;
                    // l is the start of slot m in minutes; the next lines widen it by the lead
                    // time on each side.
                    int l = m * Constants.MIN_TIME_INTERVAL_FOR_READINGS;
                    int u;
                    u = l + interval;
                    // For example, with a slot length of 30 and a lead of 5, diff 58 gives m = 63
                    // / 30 = 2, l = 55 and u = 65, so the reminder is for slot 2.
                    l -= interval;

                    // Both bounds are inclusive.
                    if (diff >= l && diff <= u) {
                        // Slots at or above the maximum reading count are ignored even inside a
                        // window.
                        if (m < Constants.MAX_NUMBER_OF_READINGS) {
                            // A slot fires only while it is still listed in remaining, so the
                            // two-minute repeats inside one window do not notify twice.
                            if (remaining.contains(String.valueOf(m))) {
                                remaining.remove(String.valueOf(m));
                                done.add(String.valueOf(m));

                                //update
                                schedule.setDone(TextUtils.join(",", done));
                                // Slots move to done and are saved before the facility and active
                                // checks, so slots of inactive sessions or other facilities are
                                // consumed without a notification.
                                schedule.setRemaining(TextUtils.join(",", remaining));

                                //save
                                schedule.save();
                                // The notification is posted only for active sessions of the
                                // facility stored in Settings.
                                if (session.isSessionActive() && session.getFacility_id().equals(settings.getFacilityId())) {
                                    //get message
                                    List<String> messageToShow = schedule.getSession().getNotificationMessage(m);
                                    //lets alert the person
                                    showNotification(context, schedule.getSession().getFullPatientName() + " At " + messageToShow.get(0),
                                            "Readings \n" + messageToShow.get(1));
                                    L.d("REM:: " + schedule.getSession().getFullPatientName() + " At " + messageToShow.get(0)
                                            + "\nL: " + l + " U: " + u + " diff: " + diff + " m: " + m);
                                }
                            } else {
                                L.d("REM:: " + schedule.getSession().getFullPatientName() + " already aware \nL: " + l + " U: " + u + " diff: " + diff + " m: " + m);
                            }
                        }
                    } else {
                        L.d("REM:: m: " + m + " L: " + l + " U: " + u + " diff: "
                                + diff + "\nno alarm to set " + getCurrentDate());
                    }
                }
            } catch (Exception e) {
                //no schedule
                L.d("SCHEDULE:: " + e.getMessage());
            }
        }
    }

    /**
     * Posts nothing unless a user is logged in; tapping the notification opens ActivityLogin.
     */
    public void showNotification(Context context, String title, String msg) {
        Settings settings = new Settings(context);
        if (settings.isLoggedIn()) {
            Intent intent = new Intent(context, ActivityLogin.class);
            // Using the current time as the request code gives each notification its own
            // PendingIntent rather than reusing an earlier one.
            PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);

            // The vibrate pattern alternates off and on durations in milliseconds, starting with
            // the delay before the first buzz; auto-cancel removes the notification once tapped.
            Notification n  = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setContentIntent(pIntent)
                    .setSmallIcon(R.drawable.epartographlogo_small)
                    .setStyle(new Notification.BigTextStyle().bigText(msg))
                    .setAutoCancel(true)
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                    .build();


            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            //play notification sound
            MediaPlayer mp = MediaPlayer.create(context, R.raw.alert_code_neutral);
            // Each notification creates its own player, and releasing it on completion frees the
            // player once the sound ends.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.release();
                }
            });
            mp.start();
            // Ids come from the cycling counter, and posting with an id already on screen replaces
            // that notification.
            notificationManager.notify(getNextNotifNumber(context), n);
        }
    }

    /**
     * Below 10 the counter is incremented and stored, so ids run 1 to 10; at exactly 10 every id
     * is cleared and the reset value 0 is returned, so the cycle restarts at 0.
     */
    private int getNextNotifNumber(Context context) {
        Settings settings = new Settings(context);
        int notifNumber = settings.getNotifNumber();
        if (notifNumber < 10) {
            notifNumber++;
            settings.setNotifNumber(notifNumber);
        } else if (notifNumber == 10) {
            //erase all notifications
            clearNotifications(context);
            //get the new code
            notifNumber = settings.getNotifNumber();
        } else {
            // A stored value above 10 returns id 0 without writing anything back to Settings.
            notifNumber = 0;
        }

        return notifNumber;
    }

    private void clearNotifications(Context context) {
        Settings settings = new Settings(context);
        int lastNotifNumber = settings.getNotifNumber();
        // The counter is reset before cancelling, and the loop uses the value read beforehand.
        settings.setNotifNumber(0);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels ids 0 through the last stored counter inclusive, which covers every id
        // getNextNotifNumber can have handed out since the last reset.
        for (int i = 0; i <= lastNotifNumber; i++) {
            nm.cancel(i);
        }
    }

    /**
     * Compares the server's time with the device clock and opens the system date settings when
     * they differ by more than five minutes.
     */
    public void getServerCurrentTime(final Context context) {
        final MaterialDialog progressDialog = new MaterialDialog.Builder(context)
                .title("Loading")
                .content(R.string.get_ready)
                .progress(true, 0)
                .build();
        new AsyncTask<String, String, Response>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();

                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        L.t(context, "Operation cancelled");
                        // Cancelling the task means onPostExecute is not called, so the dialog
                        // closed by this cancel is not touched again.
                        cancel(true);
                    }
                });
            }

            @Override
            protected Response doInBackground(String... strings) {
                Api api = ServiceGenerator.getClient()
                        .create(Api.class);
                Response response;
                try {
                    response = api.getServerCurrentTime().execute().body();
                } catch (Exception e) {
                    //return false
                    response = new Response(false, "Something went wrong on the server");
                }

                // The result may be null, which onPostExecute checks before comparing times.
                return response;
            }

            @Override
            protected void onPostExecute(Response responseMessage) {
                super.onPostExecute(responseMessage);
                try {
                    progressDialog.dismiss();
                    if (responseMessage != null) {
                        // The response message is parsed as a server timestamp; the error message
                        // built in doInBackground does not parse, so diff is -1, which lands
                        // inside the ±5 window and no prompt appears.
                        int diff = getTimeDifferenceInMinutes(responseMessage.message, getCurrentDate());
                        // Differences from -5 to 5 minutes inclusive count as in sync; a 6-minute
                        // skew either way opens the settings screen.
                        if (diff <= 5 && diff >= -5) {
                            L.d("CUR:: All system are ready to perform");
                        } else {
                            L.t(context, "Your time seems incorrect, Please set the time");
                            context.startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
                            L.d("CUR:: Time need setting");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    L.d("SERVER:: server might be busy");
                }
            }
        }.execute();
    }

    /**
     * Builds an indeterminate progress dialog and returns it without showing it; the caller
     * decides when to call show.
     */
    public MaterialDialog showProgressDialog(Context context, String title, String message) {
        return new MaterialDialog.Builder(context)
                .title(title)
                .content(message)
                .progress(true, 0)
                .build();
    }

    /**
     * The message is read as HTML, and the dialog is returned unshown, like showProgressDialog.
     */
    public MaterialDialog showDialog(Context context, String title, String message) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .positiveText("OK")
                .title(title)
                .content(Html.fromHtml(message))
                .build();
        return dialog;
    }

    /**
     * Asks the server for new notifications for the stored facility and user, posts each one,
     * stores new ones locally, then reports the last id through updateUser.
     */
    public void getNotifications(final Context context) {
        L.d("NOTIF:: init... getting notifications " + getCurrentDate());
        new AsyncTask<String, String, NotificationsResponse>() {
            private Settings settings;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Settings is created on the main thread in onPreExecute, before doInBackground
                // reads the facility and user ids from it.
                this.settings = new Settings(context);
            }

            @Override
            protected NotificationsResponse doInBackground(String... strings) {
                Api api = ServiceGenerator.getClient()
                        .create(Api.class);
                NotificationsResponse response;
                try {
                    response = api.getNewNotifications(settings.getFacilityId(), settings.getLoggedInUserId()).execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                    response = new NotificationsResponse(false, "something went wrong", null);
                }

                return response;
            }

            @Override
            protected void onPostExecute(NotificationsResponse responseMessage) {
                super.onPostExecute(responseMessage);
                try {
                    if (responseMessage != null) {
                        L.d("NOTIF:: " + responseMessage.message);
                        if (responseMessage.success) {
                            // Every returned notification is posted, even one already stored
                            // locally; only the save is skipped for existing rows.
                            for (com.telvonor.muva.models.Notification notification : responseMessage.notifications) {
                                showNotification(context, "Alert at " + getHumanReadableString(notification.alert_time)[1], notification.message);
                                if (!notification.exists()) {
                                    notification.save();
                                }

                            }
                            //lets update the user's preferences
                            if (responseMessage.notifications.size() > 0) {
                                // The last element, in the order the server sent them, is treated
                                // as the newest id.
                                com.telvonor.muva.models.Notification lastNotification = responseMessage.notifications.get(responseMessage.notifications.size() - 1);
                                updateUser(context, settings.getLoggedInUserId(), String.valueOf(lastNotification.getNotificationId()));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    L.d("SERVER:: server might be busy");
                }
            }
        }.execute();
    }

    /**
     * Sends the last seen notification id to the server; only on success is the matching local
     * User row updated.
     */
    private void updateUser(final Context context, final String userId, final String lastNotifId) {
        new AsyncTask<String, String, Response>() {
            @Override
            protected Response doInBackground(String... strings) {
                Api api = ServiceGenerator.getClient()
                        .create(Api.class);
                Response response;
                try {
                    response = api.updateUser(userId, lastNotifId).execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                    response = new Response(false, "Something went wrong");
                }

                return response;
            }

            @Override
            protected void onPostExecute(Response responseMessage) {
                super.onPostExecute(responseMessage);
                try {
                    if (responseMessage != null) {
                        if (responseMessage.success) {
                            //lets update the phone's user
                            List<User> myUser = User.find(User.class, "userid = ?", userId);
                            // If no local row has this user id, get(0) throws, and the catch below
                            // logs it instead of crashing.
                            User user = myUser.get(0);
                            user.setLastNotificationId(lastNotifId);
                            user.save();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    L.d("SERVER:: server might be busy");
                }
            }
        }.execute();
    }

    /**
     * Signs out on the server first; local data is wiped only when the server reports success, so
     * a failed call leaves everything in place.
     */
    public void logOut(final Context context, final String userId) {
        new AsyncTask<String, String, Response>() {
            @Override
            protected Response doInBackground(String... strings) {
                Api api = ServiceGenerator.getClient()
                        .create(Api.class);
                Response response;
                try {
                    response = api.signOut(userId).execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                    response = new Response(false, "Could not reach the server");
                }

                return response;
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                try {
                    if (response != null) {
                        L.t(context, response.message);
                        if (response.success) {
                            //lets log the user out
                            Settings settings = new Settings(context);
                            // Settings are logged out before the tables are deleted, and every
                            // model table listed below is then emptied.
                            settings.logOut();

                            //lets delete the user
                            User.deleteAll(User.class);
                            //lets delete the fhr
                            FetalHeartRate.deleteAll(FetalHeartRate.class);
                            //lets delete cd
                            CervicalDilationAndDescent.deleteAll(CervicalDilationAndDescent.class);
                            //lets delete the bps
                            BloodPressure.deleteAll(BloodPressure.class);
                            //lets delete the session
                            Session.deleteAll(Session.class);
                            //contraction
                            Contraction.deleteAll(Contraction.class);
                            //liquor and molding
                            LiquorAndMolding.deleteAll(LiquorAndMolding.class);
                            //delete the temperature
                            Temperature.deleteAll(Temperature.class);
                            //OXYTOCINandDrops
                            OxytocinAndDrops.deleteAll(OxytocinAndDrops.class);
                            //DrugsGiven
                            DrugsGiven.deleteAll(DrugsGiven.class);
                            //Urine
                            Urine.deleteAll(Urine.class);
                            //Notification
                            com.telvonor.muva.models.Notification.deleteAll(com.telvonor.muva.models.Notification.class);
                            //Schedule
                            Schedule.deleteAll(Schedule.class);
                            //LabourSummary
                            LabourSummary.deleteAll(LabourSummary.class);
                            //delete Patient
                            Patient.deleteAll(Patient.class);

                            //lets run away
                            if (context instanceof ActivityHome) {
                                ((ActivityHome) context).runAway();
                            }

                            //clear the notifications
                            clearNotifications(context);
                        }
                    } else {
                        // Reached only when the response itself is null.
                        L.t(context, "Could not login you out");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    L.d("SERVER:: server might be busy");
                }
            }
        }.execute();
    }

    /**
     * The dialog_notes layout must contain notes_list and close_notes, or findViewById returns
     * null and the setup below throws.
     */
    public void showNotes(List<Note> notes, Context context) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .customView(R.layout.dialog_notes, false)
                .build();

        View view = dialog.getView();

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.notes_list);
        ImageView closeAction = (ImageView) view.findViewById(R.id.close_notes);

        NoteAdapter noteAdapter = new NoteAdapter(notes, context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(noteAdapter);
        // List.toString writes each note with its own toString.
        L.d("NOTES:: " + notes.toString());

        closeAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured dialog is effectively final, so the listener can close it.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The summary is shown as HTML; the layout must contain summary_of_labour and close_summary.
     */
    public void showSummaryOfLabour(String summary, Context context) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .customView(R.layout.dialog_summary_of_labour, false)
                .build();

        View view = dialog.getView();

        TextView summaryOfLabour = (TextView) view.findViewById(R.id.summary_of_labour);
        ImageView close_summary = (ImageView) view.findViewById(R.id.close_summary);
        close_summary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        summaryOfLabour.setText(Html.fromHtml(summary));

        dialog.show();
    }

    public static boolean isEmailAddressValid(String emailAddress) {
        String emailPattern = "[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+";
        // String.matches needs the whole string to fit, so a name, an @, one or more dot-ended
        // labels and a letters-only ending pass, while a domain without a dot fails; a null input
        // throws.
        return emailAddress.matches(emailPattern);
    }

    public static boolean isValidPhoneNumber(String phoneNumber) {
        String phoneNumberPatter = "^[+]?[0-9]{10,13}$";
        // An optional leading plus followed by 10 to 13 digits; spaces, dashes or brackets make it
        // fail.
        return phoneNumber.matches(phoneNumberPatter);
    }

    //returns the cosine of the angle between the line joining two points and the horizontal
    public static double getAngle(Point start, Point end) {
        //creating a right angle triangle and solving for hypotenuse by subtraction of the two points
        //and use of Phithagoras' theorem
        double A = end.x - start.x;
        // Screen y grows downward, so start minus end makes upward movement positive.
        double O = start.y - end.y;
        double H = Math.sqrt(A * A + O * O);
        L.d("BOUNDS:: A " + A + "\t" + "O " + O + "\t" + "H " + H);

        // Returns adjacent over hypotenuse: from (0,0) to (3,-4) gives A 3, O 4, H 5 and so 0.6;
        // equal points give 0/0, which is NaN.
        return A / H;
    }
}

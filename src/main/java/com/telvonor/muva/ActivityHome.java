/*
 * Hosts the main screen after login: a navigation drawer, a toolbar and a main container whose
 * pages are swapped in as fragments, with fragmentClass recording the current page so back presses
 * can choose where to return. gotoPage shows ordinary pages, gotoTakeReading shows a reading form
 * either full page or inside one partograph section, fetching the session from the server first
 * when it is not stored locally, and gotoPartograph builds the partograph page from nine such
 * sections. onCreate must keep its order because the drawer header needs settings and coldBoot
 * needs the GateWay that startBackgroundWork creates. A one-thread scheduler repeatedly pulls
 * session updates and syncs local data until the activity is destroyed, and a receiver shows a
 * toast for data-update broadcasts while the screen is started.
 */
package com.telvonor.muva;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.telvonor.muva.fragments.ActiveClient;
import com.telvonor.muva.fragments.AdmitClient;
import com.telvonor.muva.fragments.HomePage;
import com.telvonor.muva.fragments.Notifications;
import com.telvonor.muva.fragments.OurPartners;
import com.telvonor.muva.fragments.Partographs;
import com.telvonor.muva.fragments.RecordOptions;
import com.telvonor.muva.fragments.SummaryOfLabourRec;
import com.telvonor.muva.fragments.data_collectors.BpAndPulseRec;
import com.telvonor.muva.fragments.data_collectors.CDAndDOTHRec;
import com.telvonor.muva.fragments.data_collectors.ContractionRec;
import com.telvonor.muva.fragments.data_collectors.DrugsGivenRec;
import com.telvonor.muva.fragments.data_collectors.FHRRec;
import com.telvonor.muva.fragments.data_collectors.LiqAndMouldRec;
import com.telvonor.muva.fragments.data_collectors.OxytocinAndDropsRec;
import com.telvonor.muva.fragments.data_collectors.TemperatureRec;
import com.telvonor.muva.fragments.data_collectors.UrineRec;
import com.telvonor.muva.models.Session;
import com.telvonor.muva.network.Api;
import com.telvonor.muva.network.GateWay;
import com.telvonor.muva.network.ServiceGenerator;
import com.telvonor.muva.utils.Caller;
import com.telvonor.muva.utils.Constants;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.Settings;
import com.telvonor.muva.utils.UniversalMethods;
import com.telvonor.muva.utils.interfaces.Refresh;
import com.telvonor.muva.utils.response_types.SessionResponse;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Registered in onCreate as the drawer's item listener, so drawer taps arrive in
 * onNavigationItemSelected.
 */
public class ActivityHome extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private ImageView personsLetter;
    private TextView tvFacilityName;
    private TextView nurseName;
    private ImageView noteView;
    private TextView loginTime;
    /**
     * Set to false by gotoPartograph and back to true on every back press.
     */
    public boolean shouldTakeReading=true;
    /**
     * Used by the note button to look up the session, and by back navigation to reopen Record
     * Options for the same client; null or empty makes the note button do nothing.
     */
    public  String currentActiveSessionId;
    /**
     * The page that back navigation reads; written by gotoPage, showNotifications, gotoPartograph
     * and full-page calls of gotoTakeReading.
     */
    Class fragmentClass;
    Fragment fragment;
    FragmentTransaction fragmentTransaction;
    FragmentManager fragmentManager;
    public Settings settings;
    public  String caller="";
    public Refresh refresh;
    Toolbar toolbar;
    /**
     * The main container id; gotoTakeReading compares its target container with it to tell a
     * full-page form from a partograph section.
     */
    public int normalRes = R.id.all_buttons;
   /**
    * Replaced on every startBackgroundWork and shut down by stopBackgroundWork.
    */
   ScheduledExecutorService mrBackground;
    public String clientSummary;
    GateWay gateWay;
    /**
     * Registered in onStart and unregistered in onStop, so it only fires while the screen is
     * started.
     */
    BroadcastReceiver updater = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            L.t(context,"New Data available");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        noteView = (ImageView) findViewById(R.id.note_view);
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View navHeader = navigationView.getHeaderView(0); //get the header so that we can add elements to it
        fragmentManager = getSupportFragmentManager();
        // Must exist before setUpDrawer and gotoPage, which both read it.
        settings = new Settings(getBaseContext());
        settings.setIsLoggedIn(true); //logging in the user
        setUpDrawer(navHeader); //let us setup the drawer
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(
                this,drawer, toolbar,R.string.openDrawer,R.string.closeDrawer){

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        //lets draw the drawer
        drawer.setDrawerListener(actionBarDrawerToggle);
        // Syncs the toggle's icon with the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();

        // Creates gateWay, which coldBoot at the end of onCreate uses, so this call must come
        // first.
        startBackgroundWork();

        // The first page is home; through gotoPage this also fills the notifications area.
        gotoPage(HomePage.class,HomePage.newInstance(),"STC Digital Partograph",R.id.all_buttons);

        //lets initialize the data collection
        UniversalMethods universalMethods = new UniversalMethods();
        // The helper is a local that the note button's click listener below keeps using.
        universalMethods.startRepeatingAlarm(this);
        universalMethods.showAlert(this);


        //lets take care of the notes
        noteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if(currentActiveSessionId != null && !currentActiveSessionId.isEmpty()){
                        // get(0) throws when no local session has this id; the catch below then
                        // asks the user to pick a client.
                        Session session = Session.find(Session.class,"sessionid = ?",currentActiveSessionId).get(0);
                        if(!session.getAllNotesForSession().isEmpty()){
                            universalMethods.showNotes(session.getAllNotesForSession(), ActivityHome.this);
                        }else{
                            L.t(ActivityHome.this,"No notes taken yet for this client");
                        }
                    }
                }catch (Exception e){
                    L.t(ActivityHome.this,"Please choose a client first");
                }

            }
        });

        coldBoot();
    }

    /**
     * Uses commit, so unlike gotoTakeReading it expects to run while the activity's state is not
     * yet saved.
     */
    public void gotoPage(Class fragmentClass, Fragment fragment, String pageTitle,int towhere){

        setTitle(pageTitle);
        this.fragmentClass = fragmentClass;
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.replace(towhere, fragment).commit();

        // showNotifications overwrites this.fragmentClass with Notifications, so while home is
        // shown the recorded page is Notifications and a back press finishes the activity.
        if(fragmentClass == HomePage.class){
            showNotifications(settings.getLoggedInUserId());
        }

        //lets take care of the note view
        if(fragmentClass==HomePage.class || fragmentClass == AdmitClient.class ) noteView.setVisibility(View.GONE);
        if(fragmentClass==SummaryOfLabourRec.class) noteView.setVisibility(View.VISIBLE);
        if(this.fragmentClass == RecordOptions.class ) noteView.setVisibility(View.VISIBLE);



    }

    @Override
    public void onBackPressed() {

        // An open drawer takes the back press first; only a closed drawer lets the page change.
        if (drawer.isDrawerOpen(GravityCompat.START)) {

            drawer.closeDrawers();

        } else {
            goToPrevious();
        }
    }

    private void goToPrevious() {

        // Leaving any page ends the partograph state that gotoPartograph set.
        shouldTakeReading=true;

        // Reached when home is shown, because showNotifications recorded Notifications as the
        // page.
        if(fragmentClass == Notifications.class){
            finish();
        }else if (fragmentClass == BpAndPulseRec.class || fragmentClass == TemperatureRec.class || fragmentClass == FHRRec.class
                    || fragmentClass == ContractionRec.class || fragmentClass == LiqAndMouldRec.class || fragmentClass == DrugsGivenRec.class
                    || fragmentClass == UrineRec.class || fragmentClass == OxytocinAndDropsRec.class || fragmentClass == CDAndDOTHRec.class) {
                // A full-page reading form returns to Record Options for the same session and
                // client summary.
                gotoPage(RecordOptions.class,RecordOptions.newInstance(currentActiveSessionId,clientSummary),"Record Option ",R.id.all_buttons);
            }
            else if (fragmentClass==RecordOptions.class ||fragmentClass==SummaryOfLabourRec.class || fragmentClass==Partographs.class) {
                  noteView.setVisibility(View.GONE);
                  // Example: backing out of a partograph opens Active Clients for the facility
                  // stored in settings.
                  gotoPage(ActiveClient.class,ActiveClient.newInstance(settings.getFacilityId()),"Active Clients",R.id.all_buttons);
            }else{
                noteView.setVisibility(View.GONE);
                // Every other page, such as Our Partners, Admit Client or Active Clients, returns
                // to home.
                gotoPage(HomePage.class,HomePage.newInstance(),"STC Digital Partograph",R.id.all_buttons);
            }

    }

    //lets use this page to go to page while taking the reading
    public void gotoTakeReading(final Class fragmentClass, Fragment fragment, final String sessionId, int towhere, final String readingName){

        // The session must be stored locally before the form is shown; otherwise it is downloaded
        // and this method runs again.
        if(Session.find(Session.class,"sessionid= ?",sessionId).size() > 0){
            // Only a full-page reading becomes the current page and sets the title. Partograph
            // sections pass their own container ids, so the partograph stays the current page and
            // the "Partograph" title stays in place while they are filled in.
            if(towhere == normalRes ){
                this.fragmentClass = fragmentClass;
                // Example: readingName "Temperature" gives "Record Temperature - " followed by the
                // patient's full name from the local session.
                setTitle("Record "+readingName+" - "+ Session.find(Session.class,"sessionid= ?",sessionId).get(0).getFullPatientName());
            }
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            // The session fetch below may end after the screen was left and its state saved.
            fragmentTransaction.replace(towhere, fragment).commitAllowingStateLoss();
            // Reads the field, which stays Partographs for section calls, so the note button shows
            // both for full-page forms and on the partograph.
            if (this.fragmentClass == BpAndPulseRec.class || this.fragmentClass == TemperatureRec.class || this.fragmentClass == FHRRec.class
                    || this.fragmentClass == ContractionRec.class || this.fragmentClass == LiqAndMouldRec.class || this.fragmentClass == DrugsGivenRec.class
                    || this.fragmentClass == UrineRec.class || this.fragmentClass == OxytocinAndDropsRec.class || this.fragmentClass == CDAndDOTHRec.class || this.fragmentClass == Partographs.class) {
                noteView.setVisibility(View.VISIBLE);
            }
        }else{
            L.T(getBaseContext(),"Please wait while data gets loaded...");
            new AsyncTask<String,String,SessionResponse>(){

                @Override
                protected SessionResponse doInBackground(String... params) {
                    SessionResponse sessionResponse;
                    try {
                        // Runs the request synchronously on the task's background thread; a null
                        // result is handled in onPostExecute.
                        sessionResponse = ServiceGenerator.getClient().create(Api.class).getSession(sessionId).execute().body();
                    } catch (Exception e) {
                        // Any failure becomes a failed response carrying the error message, which
                        // onPostExecute shows as a toast.
                        sessionResponse = new SessionResponse(false, e.getMessage());

                    }
                    return sessionResponse;
                }

                @Override
                protected void onPostExecute(SessionResponse sessionResponse) {
                    super.onPostExecute(sessionResponse);
                    if (sessionResponse != null) {
                        L.t(getBaseContext(), sessionResponse.message);
                        if (sessionResponse.session != null){
                            // Stores the downloaded session once so the repeated call below can
                            // find it locally and take the first branch.
                            if(!sessionResponse.session.exists()){
                                sessionResponse.session.save();
                            }
                            // Repeats the call with the same page, container and title; when the
                            // response has no session, nothing is shown beyond the message toast.
                            gotoTakeReading(fragmentClass,fragment,sessionId, towhere,readingName);
                        }

                    }
                }
            }.execute();
        }

    }


    /**
     * Fills the drawer header from settings; any failure, for example an empty username making
     * charAt(0) throw, logs the user out.
     */
    public  void setUpDrawer(View upDrawer){
        //text views
        nurseName = (TextView) upDrawer.findViewById(R.id.users_name);
        loginTime =(TextView) upDrawer.findViewById(R.id.logged_in_at);
        tvFacilityName = (TextView) upDrawer.findViewById(R.id.facility_name);
        personsLetter = (ImageView) upDrawer.findViewById(R.id.persons_letter);
        try {
            tvFacilityName.setText(settings.getFacilityName()); //fetching facility name
            // The first letter of the username is drawn in a round red badge.
            TextDrawable personsLetterD = TextDrawable.builder().buildRound(String.valueOf(settings.getLoggedInUsername().charAt(0)), Color.RED);
            personsLetter.setImageDrawable(personsLetterD);
            nurseName.setText(settings.getLoggedInUsername()); //show the logged in user's name
            // Element 1 of the readable login time follows "Logged in at" and element 0 follows
            // "On".
            loginTime.setText("Logged in at " +UniversalMethods.getHumanReadableString(settings.getLoggedInAt())[1] + " On "
                    +UniversalMethods.getHumanReadableString(settings.getLoggedInAt())[0]);
        }catch (Exception e){
            e.printStackTrace();
            settings.logOut();
        }
    }


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        //let us take care of the drawer action
        switch (id){
            case R.id.home_on_drawer:
                // The page shown in the main area tells whether home is already there.
                if(!(fragmentManager.findFragmentById(R.id.all_buttons) instanceof HomePage)){
                    gotoPage(HomePage.class,HomePage.newInstance(),"STC Digital Partograph",R.id.all_buttons);
                }else L.t(getBaseContext(),"You are already viewing home");
                break;

            case R.id.notifications:
                // The notifications item opens home, whose gotoPage call also loads the
                // notifications area.
                gotoPage(HomePage.class,HomePage.newInstance(),"STC Digital Partograph",R.id.all_buttons);
                break;

            case R.id.partners:
                gotoPage(OurPartners.class,OurPartners.newInstance(),"Our Partners",R.id.all_buttons);
                break;
            case R.id.webportal:
                String url = "http://www.partograph-portal.example:83";
                // Opens the web portal in an outside app that handles ACTION_VIEW for the address.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                break;

            case R.id.sign_out:
                L.t(getBaseContext(),"Logging you out");
                // Logs out through the helper with the stored user id; the drawer is still closed
                // below.
                new UniversalMethods().logOut(this,settings.getLoggedInUserId()); //let us log out the user
                break;

        }
        //now lets close the drawer
        drawer.closeDrawers();
        // Returning true marks the tapped item as selected; the drawer closes for every item.
        return true;

    }



    //lets do the notifications
    public  void showNotifications(String userId){

        // Recording Notifications as the page is what makes a back press on home finish the
        // activity.
        fragmentClass=Notifications.class;
        fragment = Notifications.newInstance(userId); //without facility id
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // Goes into its own container, separate from the main one that gotoPage replaces.
        fragmentTransaction.replace(R.id.notifications_area, fragment).commit();

    }

    public void startBackgroundWork(){
        // Each start makes a new GateWay, so a restart also replaces the one coldBoot would use.
        gateWay = new GateWay(this);
        L.d("BACK:: Started background task "+UniversalMethods.getCurrentDate());

        // One thread, so runs of the reloader never overlap.
        mrBackground = Executors.newScheduledThreadPool(1);
        Runnable reloader = new Runnable() {
            @Override
            public void run() {
                L.d("BACK:: background task running "+UniversalMethods.getCurrentDate());
                // Session updates are pulled before local data is synced in each run.
                gateWay.getSessionsUpdates(Caller.BACKGROUND); //background task
                gateWay.syncLocalData(getBaseContext()); //background task

            }
        };



        // Read from a new Settings object so a restart picks up a sync time changed since
        // onCreate.
        int syncTime = new Settings(getBaseContext()).getSyncTime();
        // Values under ten seconds fall back to 180; for example 5 becomes 180, while 60 stays 60.
        if(syncTime<10)syncTime=180; //the minimum syncing
        try{
            // First run after 10 seconds, then every syncTime seconds; with 180 that is at 10,
            // 190, 370 seconds. If one run throws, the executor runs the task no more.
            mrBackground.scheduleAtFixedRate(reloader,10,syncTime, TimeUnit.SECONDS);
        }catch (Exception e){
            L.d("BACK:: something went wrong "+e.getMessage());
            e.printStackTrace();
        }

    }

    public  void stopBackgroundWork(){
        L.d("BACK:: Stopping the background work "+UniversalMethods.getCurrentDate() );
        // Interrupts a run in progress and drops the runs still scheduled.
        mrBackground.shutdownNow();

    }

    /**
     * Stops the old executor before starting a new one, so only one schedule is running at a time.
     */
    public  void restartBackgroundWork(){
        L.d("BACK:: Restart called... new Sync time "+settings.getSyncTime());
        L.d("BACK:: From restart");
        stopBackgroundWork();
        startBackgroundWork();
    }



    @Override
    protected  void onDestroy(){
        super.onDestroy();
        // Ends the periodic sync together with the activity.
        stopBackgroundWork();
    }
    @Override
    protected void onStart() {
        super.onStart();
        //lets listen for new data broadcasts while the screen is visible
        registerReceiver(updater,new IntentFilter(Constants.UPDATE));
    }

    @Override
    protected  void  onStop(){
        super.onStop();
        try{
            // The receiver is registered in onStart, so each onStop unregisters it once; the call
            // stays wrapped in a try in case it was never registered.
            unregisterReceiver(updater);  // stop receiving new data updates
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * A full session download happens only on a first-time login; otherwise only the periodic
     * updates run.
     */
    private void coldBoot(){
        if(settings.isFirstTimeLogin()){
            gateWay.getSessions();
        }
    }

    //lets show the partograph with all its readings
    public void gotoPartograph(String sessionId) {
        // Marks the partograph state; the next back press sets it to true again.
        shouldTakeReading=false;
        setTitle("Partograph");
        fragmentClass = Partographs.class;
        fragment = Partographs.newInstance(sessionId);
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // The partograph page is committed first, then each reading section is filled by
        // gotoTakeReading with its own container id.
        fragmentTransaction.replace(R.id.all_buttons, fragment).commit();
        // Each call puts one reading fragment into its own section of the partograph layout.
        gotoTakeReading(FHRRec.class,FHRRec.newInstance(sessionId),sessionId, R.id.FHR,"Fetal Heart Rate");
        gotoTakeReading(LiqAndMouldRec.class,LiqAndMouldRec.newInstance(sessionId),sessionId, R.id.Liquor, "Liquor And Moulding");
        gotoTakeReading(CDAndDOTHRec.class,CDAndDOTHRec.newInstance(sessionId),sessionId,  R.id.CD_and_DOTH,"Cervical Dilatation And Descent of the Head");
        gotoTakeReading(ContractionRec.class,ContractionRec.newInstance(sessionId),sessionId,  R.id.Contractions, "Contractions");

        gotoTakeReading(OxytocinAndDropsRec.class,OxytocinAndDropsRec.newInstance(sessionId),sessionId, R.id.Oxytocin,"Oxytocin And Drops");

        gotoTakeReading(DrugsGivenRec.class,DrugsGivenRec.newInstance(sessionId),sessionId,  R.id.Drugs_given,"Drugs Given");
        gotoTakeReading(BpAndPulseRec.class,BpAndPulseRec.newInstance(sessionId),sessionId, R.id.Pulse_and_BP,"Blood Pressure And Pulse");
        gotoTakeReading(TemperatureRec.class,TemperatureRec.newInstance(sessionId),sessionId, R.id.Temperature,"Temperature");
        gotoTakeReading(UrineRec.class,UrineRec.newInstance(sessionId),sessionId, R.id.Urine,"Urine");
        // fragmentClass stays Partographs, also once a section's late session fetch ends, so back
        // navigation goes to Active Clients and not to Record Options.
        fragmentClass = Partographs.class;

        // The note button stays visible for the partograph even when no section could be shown
        // yet.
        noteView.setVisibility(View.VISIBLE);
    }

    //lets go back to login
    @SuppressWarnings("StatementWithEmptyBody")
    public void runAway() {
        // Closes this screen and opens the login screen.
        this.finish();
        startActivity(new Intent(getBaseContext(), ActivityLogin.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the home menu items to the toolbar.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case  R.id.action_settings:
                // The settings item only shows a toast.
                L.t(getBaseContext(),"Go to settings");
                break;

            case R.id.activate_demo_mode:

                // Demo mode is switched on only when it is off, and the toast says which case
                // applied.
                if(!settings.isDemoModeActivated()){
                    settings.setDemoMode(true); //activating the demo
                    L.t(getBaseContext(),"Demo Mode activated");
                }else{
                    L.t(getApplicationContext(),"Demo Mode is already active");
                }

                break;

            case  R.id.deactivate_demo_mode:

                // Switching off works the same way, only when demo mode is on.
                if(settings.isDemoModeActivated()){
                    settings.setDemoMode(false); //deactivating the demo mode
                    L.t(getApplicationContext(),"Demo Mode deactivated");
                }else{
                    L.t(getApplicationContext(),"Demo Mode is not active yet");
                }

                break;
            case R.id.exit:
                finish();
                break;
        }
        // Handled items still pass to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    public void updateTitle(String title){
        // Appends to the current title; for example "Partograph" and " - Ann" give "Partograph -
        // Ann", and each further call appends again.
        setTitle(getTitle()+title);
    }
}

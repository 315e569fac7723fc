/*
 * Runs the launch screen. If blocking apps are found, only the VPN panel appears and nothing else
 * starts. Otherwise it waits two seconds and picks a server URL from a Firebase list, or from a
 * built-in fallback. It then POSTs for the app configuration and copies it into Preferences and
 * Globals. The configuration decides which ad SDKs start and whether the user sees an update
 * panel. If not, the app moves on after a delay to MainActivity or Login_Activity, depending on
 * the stored session. The update panel can download a new APK with UpdateDownloadTask and pass it
 * to the package installer.
 */
package com.valnovia.valnovia.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.guiapa.guiapa.R;
import com.valnovia.valnovia.MainActivity;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import model.AppConfig;
import model.ServerUrl;

import app.portal.AppHelper;
import app.portal.AppInitializer;
import app.portal.EndpointUrls;
import portal.Globals;
import app.portal.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Timer;

public class Splash_Activity extends AppCompatActivity {

    Preferences preferences;
    RequestQueue requestQueue;
    RelativeLayout updateInfoLayout, vpnLayout, loadingLayout;
    Button acceptDownloadButton, consultButton, downloadOnlyButton;
    TextView officialVersionText, loadingText;
    ProgressDialog progressDialog;
    /**
     * Counts config failures handled by retryConfig. It is never reset, so the retry limit covers
     * the whole life of this activity.
     */
    int retryCount = 0;
    /**
     * Set to 1 by the 15-second launch thread in fetchConfig before it switches the ad type and
     * launches. Nothing else in this class reads or sets it.
     */
    int launchStarted = 0;
    private Boolean pendingFlag = false;
    /**
     * These ad values are static, so the ones from the last parsed config are kept.
     * startNextActivity forwards them as intent extras, and each successful fetchConfig overwrites
     * them.
     */
    static String adImageUrl = "";
    static String adText = "";
    static String adLink = "";
    /**
     * Keeps these defaults (mode 1, number 0) until a config arrives. Mode 0 later makes
     * fetchConfig turn ads off.
     */
    static int promoLinkMode = 1;
    static int announcementNumber = 0;
    Timer timer;
    private static String logTag = "Splash_Activity";
    /**
     * Mutable: the download task changes it when a file with this name already exists, and
     * installApk reads it to find the downloaded file.
     */
    String apkFileName = "updatetvpato.apk";
    /**
     * Stays empty until a config reports a version different from Globals.appVersion. Both
     * download buttons on the update panel depend on it.
     */
    String updateUrl = "";
    private final int initialState = 1;

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        updateInfoLayout = findViewById(R.id.lytInformacionVercion);
        acceptDownloadButton = findViewById(R.id.btnAceptarDescarga);
        consultButton = findViewById(R.id.btnConsultar);
        downloadOnlyButton = findViewById(R.id.btnSoloDescargar);
        vpnLayout = findViewById(R.id.lytVpnActivada);
        officialVersionText = findViewById(R.id.txtVersionOficial);
        loadingLayout = findViewById(R.id.lytCargando);
        loadingText = findViewById(R.id.txtTextoCargando);
        officialVersionText.setText("Versión:" + Globals.versionName);
        preferences = new Preferences(getApplicationContext());
        // This single queue carries the consult request, the config request and all config
        // retries.
        requestQueue = Volley.newRequestQueue(this);


        // Turns off the StartApp splash ad before fetchConfig may initialize that SDK.
        StartAppAd.disableSplash();
        // Any failure while reading or writing the stored day is swallowed, and the ad count keeps
        // its old value.
        try {
            Calendar cal = Calendar.getInstance();
            int currentDay = cal.get(Calendar.DAY_OF_MONTH);
            int lastDay = preferences.getLastDay();
            // Only the day of the month is compared. Example: stored 14 and today 15 stores 15 and
            // resets the ad count to 0, while a second launch on the 15th keeps the count.
            if(lastDay!=currentDay){
                preferences.setLastDay(currentDay);
                preferences.setAdCount(0);
            }
        }catch (Exception e){
        }



        // When blocking apps are found, the config chain never starts, so the screen stays on the
        // VPN panel.
        if (AppHelper.hasBlockingApps(true, getApplicationContext())) {
            vpnLayout.setVisibility(View.VISIBLE);
        }else {
            //Espere 2 segundos Para obtener la Url para la Consulta al Api
            new Thread() {
                @Override
                public void run() {
                    try {
                        // The sleep runs on a new thread so the UI is not blocked. An exception,
                        // including interruption, ends the chain silently and the splash stays.
                        sleep(2000);
                        fetchServerUrls();
                    } catch (Exception e) {
                    }
                }
            }.start();
        }


        acceptDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int permission = androidx.core.content.ContextCompat.checkSelfPermission(Splash_Activity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // The permission result above is only used below Android 13 (TIRAMISU). From 13
                // on, the download starts directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    UpdateDownloadTask downloadTask = new UpdateDownloadTask();
                    downloadTask.execute();
                } else {
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        // Request code 1 must match the check in onRequestPermissionsResult, which
                        // starts the download if permission is granted.
                        androidx.core.app.ActivityCompat.requestPermissions(
                                Splash_Activity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1);
                    } else {
                        UpdateDownloadTask downloadTask = new UpdateDownloadTask();
                        downloadTask.execute();
                    }
                }

            }
        });

        downloadOnlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the update URL with ACTION_VIEW, so another app handles the download
                // instead of UpdateDownloadTask.
                openUrl(updateUrl);
            }
        });

        consultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                requestMessage();
            }
        });


        //FIREBASE - Suscription fcm
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            // On Android 8 and up, notifications with this id only show once the channel exists.
            // Creating a channel that already exists again is allowed.
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }

        // Log any data accompanying the notification message in the intent extras.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Log.d(logTag, "Key: " + key + " Value: " + value);
            }
        }

        // The result of the topic subscription is only logged and changes no state.
        FirebaseMessaging.getInstance().subscribeToTopic("weather")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        String msg = getString(R.string.msg_subscribed);
                        if (!task.isSuccessful()) {
                            msg = getString(R.string.msg_subscribe_failed);
                        }
                        Log.d(logTag, msg);
                    }
                });

        // Fetch the device's FCM registration token
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // On failure it returns early, so any token stored before is kept.
                        if (!task.isSuccessful()) {
                            Log.w(logTag, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        // Stored so other parts of the app can read the FCM token from
                        // Preferences.
                        preferences.setFcmToken(token);
                    }
                });

        // Created here and cancelled in fetchConfig. No task is scheduled on it in this class.
        timer = new Timer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only code 1, used by the accept button, is handled. Denial shows a toast and leaves the
        // update panel up, so the user can tap again.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                UpdateDownloadTask downloadTask = new UpdateDownloadTask();
                downloadTask.execute();
            } else {
                Toast.makeText(getApplicationContext(), "Se Necesitan Permisos de Escritura Para Actualizar Versión", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Initializes AppInitializer, then POSTs to the consult endpoint without a body. The reply is
     * decrypted with the key kept in preferences and shown as a long toast. Network errors are
     * dropped, so a failed tap shows nothing.
     */
    private void requestMessage(){
        AppInitializer.initialize();
        EndpointUrls endpointUrls = new EndpointUrls( getApplicationContext());
        String url = endpointUrls.consultUrl();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String decryptedMessage = AppHelper.decryptWithPreferenceKey( response, getApplicationContext());
                        Toast.makeText( getApplicationContext(), decryptedMessage, Toast.LENGTH_LONG).show();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        requestQueue.add(stringRequest);
    }
    /**
     * Reads the Firebase node Conexiones/url once and collects each child's url field. It stores
     * one of them at random as the server URL, then calls fetchConfig. An empty result, a
     * cancelled read or an exception while setting up the read all fall back to pickRandomUrl.
     * Each fallback still ends in fetchConfig.
     */
    private void fetchServerUrls(){
        try{
            List<ServerUrl> serverUrls = new ArrayList<>();
            DatabaseReference urlsReference = FirebaseDatabase.getInstance().getReference("Conexiones").child("url");
            urlsReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    pickRandomUrl();
                }
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    for(DataSnapshot ds : dataSnapshot.getChildren()) {
                        String url = ds.child("url").getValue().toString();
                        ServerUrl su = new ServerUrl(url);
                        serverUrls.add(su);
                    }
                    if(serverUrls.size()>0){
                        // nextInt(size) gives an index from 0 to size-1. Example: with three
                        // entries, any of indexes 0, 1 or 2 can be chosen, each with equal chance.
                        int randomNum = new Random().nextInt(serverUrls.size());
                        preferences.setServerUrl(serverUrls.get(randomNum).getUrl());
                        fetchConfig();
                    }else{
                        pickRandomUrl();
                    }

                }
            });

        }catch (Exception e){
            // Only errors thrown while registering the listener reach this catch. Exceptions
            // inside the callbacks are not caught here.
            pickRandomUrl();

        }


    }

    /**
     * Sends the app version, the constant 25 and the stored version code to the version endpoint.
     * A successful reply is decrypted, parsed and stored, then used to pick the ad setup and the
     * next step. A failed reply goes to retryConfig, which calls this method again.
     */
    private void fetchConfig() {
        timer.cancel();
        int cv = preferences.getVersionCode();
        EndpointUrls endpointUrls = new EndpointUrls( getApplicationContext());
        String url = endpointUrls.getVersionUrl( Globals.appVersion, 25, cv);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A body that is exactly the text "null" is treated like a network error
                        // and goes to retryConfig.
                        if(!response.equals("null")){
                            String decryptedMessage = AppHelper.decryptDefault( response);
                            List<AppConfig> appConfigs = AppHelper.parseAppConfigs( decryptedMessage);
                            // A null or empty parsed list skips all storing and goes straight to
                            // the loading screen with the previous static ad values.
                            if(appConfigs!=null && appConfigs.size()>0){
                                AppConfig currentConfig = appConfigs.get( 0);
                                preferences.setAdType( currentConfig.getShowAds());
                                preferences.setToken( currentConfig.getToken());
                                preferences.setEmail( currentConfig.getEmail());
                                preferences.setPhone( currentConfig.getPhone());
                                preferences.setNickname( currentConfig.getNickname());
                                preferences.setLogin( currentConfig.getLogin());
                                preferences.setPassword( currentConfig.getPassword());
                                preferences.setLevel( currentConfig.getLevel());
                                preferences.setPortal( currentConfig.getPortal());
                                preferences.setRegion( currentConfig.getRegion());
                                preferences.setCode( currentConfig.getCode());
                                preferences.setAccount( currentConfig.getAccount());
                                preferences.setDevice( currentConfig.getDevice());
                                preferences.setMac( currentConfig.getMac());
                                preferences.setDomain( currentConfig.getDomain());
                                preferences.setOrigin( currentConfig.getOrigin());

                                // adInfo holds text and image joined by "]]". Example: "A]]B"
                                // gives text A and image URL B, while "A" alone gives an empty
                                // image URL.
                                String[] adInfo = appConfigs.get(0).getAdInfo().split("]]");
                                adText = adInfo[0];
                                adImageUrl = adInfo.length > 1 ? adInfo[1] : "";
                                adLink = appConfigs.get(0).getAdLink();

                                promoLinkMode = appConfigs.get(0).getShowAdsPlayer();
                                announcementNumber = appConfigs.get(0).getShowAdsNu();
                                Globals.savedValidation = appConfigs.get(0).getValidation();
                                Globals.savedToken = appConfigs.get(0).getSavedToken();
                                Globals.loadingMessage = appConfigs.get(0).getMessageLoading();
                                Globals.playerRequired = appConfigs.get(0).getRequestPlayer();
                                Globals.savedMac = appConfigs.get(0).getSavedMac();
                                Globals.playerPackage = appConfigs.get(0).getPlayerPackage();
                                Globals.savedPortal = appConfigs.get(0).getSavedPortal();
                                Globals.mensajeReproductor = currentConfig.getPlayerMessage();
                                Globals.urlReproductor = currentConfig.getPlayerUrl();
                                Globals.nombretelegram = currentConfig.getTelegramName();

                                // Volley delivers responses on the main thread, so the view can be
                                // updated directly here.
                                loadingText.setText(Globals.loadingMessage);
                                // Maps the stored ad type: 1, 6, 8 and 9 start StartApp with
                                // consent true; 3, 4, 5 and 7 start both SDKs through initAds; 2
                                // starts nothing here; any other value starts only Google Mobile
                                // Ads.
                                if(preferences.getAdType()==1){
                                    com.startapp.sdk.adsbase.StartAppSDK.setUserConsent (getApplicationContext(),
                                            "pas",
                                            System.currentTimeMillis(),
                                            true);
                                    StartAppSDK.init(getApplicationContext(), getString(R.string.sapid), false);
                                }else{
                                    // Type 2 only gets an SDK later, through the 15-second launch
                                    // path below.
                                    if(preferences.getAdType()==2){

                                    }else{
                                        if(preferences.getAdType()==3){
                                            initAds();
                                        }else{
                                            if(preferences.getAdType()==4){
                                                initAds();
                                            }else{
                                                if(preferences.getAdType()==5){
                                                    initAds();
                                                }else{
                                                    if(preferences.getAdType()==6){
                                                        com.startapp.sdk.adsbase.StartAppSDK.setUserConsent (getApplicationContext(),
                                                                "pas",
                                                                System.currentTimeMillis(),
                                                                true);
                                                        StartAppSDK.init(getApplicationContext(), getString(R.string.sapid), false);
                                                    }else{
                                                        if(preferences.getAdType()==7){
                                                            initAds();
                                                        }else{
                                                            if(preferences.getAdType()==8){
                                                                com.startapp.sdk.adsbase.StartAppSDK.setUserConsent (getApplicationContext(),
                                                                        "pas",
                                                                        System.currentTimeMillis(),
                                                                        true);
                                                                StartAppSDK.init(getApplicationContext(), getString(R.string.sapid), false);
                                                            }else{
                                                                if(preferences.getAdType()==9){
                                                                    com.startapp.sdk.adsbase.StartAppSDK.setUserConsent (getApplicationContext(),
                                                                            "pas",
                                                                            System.currentTimeMillis(),
                                                                            true);
                                                                    StartAppSDK.init(getApplicationContext(), getString(R.string.sapid), false);
                                                                }else{
                                                                    MobileAds.initialize( getApplicationContext());
                                                                }
                                                            }
                                                        }

                                                    }

                                                }
                                            }
                                        }
                                    }
                                }

                                // Ads are disabled when the announcement number equals today's ad
                                // count or the promo mode is 0. Example: number 3 with count 3
                                // gives false, and number 3 with count 1 gives true, unless the
                                // mode is 0.
                                if(announcementNumber == preferences.getAdCount() || promoLinkMode == 0){
                                    preferences.setAdsEnabled( false);
                                }else{
                                    preferences.setAdsEnabled( true);
                                }
                                // On a version mismatch it clears the session, stores the update
                                // URL and shows the update panel. No launch is scheduled, so the
                                // user stays here until acting on the panel.
                                if(appConfigs.get( 0).getVersion() != Globals.appVersion){
                                    clearSession();
                                    updateUrl = appConfigs.get( 0).getUpdateUrl();
                                    setVisibilityAnimated( updateInfoLayout, View.VISIBLE);
                                }else {
                                    // Types 2 and 9 wait 15 seconds. They then store type 8, start
                                    // StartApp with consent false and launch. All other types go
                                    // through the 3-second loading screen.
                                    if(preferences.getAdType()==2 || preferences.getAdType()==9){
                                        Thread thread = new Thread() {
                                            @Override
                                            public void run() {
                                                try {
                                                    sleep(15000);
                                                    if(launchStarted == 0){
                                                        launchStarted = 1;
                                                        preferences.setAdType(8);
                                                        com.startapp.sdk.adsbase.StartAppSDK.setUserConsent (getApplicationContext(),
                                                                "pas",
                                                                System.currentTimeMillis(),
                                                                false);
                                                        StartAppSDK.init(getApplicationContext(), getString(R.string.sapid), false);
                                                        startNextActivity();
                                                    }
                                                } catch (Exception e) {
                                                    // An interrupted sleep still launches, skipping the
                                                    // ad type switch and the StartApp init.
                                                    startNextActivity();
                                                }
                                            }
                                        };

                                        thread.start();
                                    }else{
                                        showLoadingScreen();
                                    }

                                }
                            }else{
                                showLoadingScreen();
                            }
                        }else{
                            retryConfig();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        retryConfig();
                    }
                });

        // Allows 30 seconds and one Volley retry before the error listener runs. With the default
        // backoff multiplier of 1, the retry gets 60 seconds, since Volley adds timeout ×
        // multiplier.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    /** Asks for the config again, up to six retries, then moves on to the loading screen. */
    private void retryConfig() {
        // The counter goes up after fetchConfig is only queued, so each failed response sees the
        // new value. Trace: failures seen with counts 0 to 5 fetch again. The next failure sees 6
        // and shows the loading screen.
        if(retryCount <= 5){
            fetchConfig();
        }else{
            showLoadingScreen();
        }
        retryCount++;
    }

    private void setVisibilityAnimated(View view, int visibility) {
        // Delegates to AppHelper so the visibility change is animated there rather than set
        // directly.
        AppHelper.setVisibilityAnimated(view, visibility);
    }

    private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Fallback when the Firebase list cannot be used. The random number is 1 or 2, since
     * nextInt(2) plus 1. Both branches decrypt the same built-in string, which is stored as the
     * server URL before fetchConfig runs.
     */
    private void pickRandomUrl(){
        String url = "";
        //Generar un número entero aleatorio entre 1 y 2.
        int randomNum = new Random().nextInt((2 - 1) + 1) + 1;
        if(randomNum==1){
            url = AppHelper.decryptDefault("Ptdx3/g8ylgBkIGI/WnldWJRmWnYHMNMGgXuItRgnks=");
        }else{
            url = AppHelper.decryptDefault("Ptdx3/g8ylgBkIGI/WnldWJRmWnYHMNMGgXuItRgnks=");
        }
        preferences.setServerUrl(url);
        fetchConfig();
    }

    /**
     * Shows the loading panel, then launches after 3 seconds on a background thread. An
     * interrupted sleep launches at once.
     */
    private void showLoadingScreen(){
        loadingLayout.setVisibility(View.VISIBLE);
        //Espere 3 segundos
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(3000);
                    startNextActivity();
                } catch (Exception e) {
                    startNextActivity();
                }
            }
        };

        thread.start();
    }

    /**
     * Starts both ad SDKs: StartApp with consent set to true, then Google Mobile Ads.
     */
    private void initAds(){
        com.startapp.sdk.adsbase.StartAppSDK.setUserConsent (getApplicationContext(),
                "pas",
                System.currentTimeMillis(),
                true);
        StartAppSDK.init(getApplicationContext(), getString(R.string.sapid), false);
        MobileAds.initialize( getApplicationContext());
    }

    //Start main activity with a session, login activity otherwise
    private void startNextActivity(){
        // A null session sends the user to login. That branch first clears the same three fields
        // as clearSession, so no partial login data is kept.
        if (preferences.getSession() != null)  {
            Intent msg = new Intent(getApplicationContext(), MainActivity.class);
            // Both targets get the same five extras under these keys, built from the static ad
            // fields.
            msg.putExtra("TextoPublicidad",adText);
            msg.putExtra("UrlImagenPublicidad",adImageUrl);
            msg.putExtra("LinkPublicidad",adLink);
            msg.putExtra("mostraranunciop", promoLinkMode);
            msg.putExtra("mostraranuncionu", announcementNumber);
            msg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(msg);
            overridePendingTransition(R.anim.abc_fade_in , R.anim.abc_fade_out);
            // Finishing removes the splash from the back stack, so pressing Back from the next
            // screen does not return here.
            finish();
        }else{
            preferences.setSession( null);
            preferences.setUserId( null);
            preferences.setDeviceToken( null);
            Intent msg = new Intent(getApplicationContext(), Login_Activity.class);
            msg.putExtra("TextoPublicidad",adText);
            msg.putExtra("UrlImagenPublicidad",adImageUrl);
            msg.putExtra("LinkPublicidad",adLink);
            msg.putExtra("mostraranunciop", promoLinkMode);
            msg.putExtra("mostraranuncionu", announcementNumber);
            msg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(msg);
            overridePendingTransition(R.anim.abc_fade_in , R.anim.abc_fade_out);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called on a version mismatch, so the next launch after updating finds no session and goes to
     * Login_Activity.
     */
    public void clearSession() {
        preferences.setSession( null);
        preferences.setUserId( null);
        preferences.setDeviceToken( null);
    }

    /**
     * Ignores its parameters and downloads from updateUrl. It returns true only when the download
     * and the installer launch throw nothing. Progress reaches the dialog through publishProgress,
     * which delivers to onProgressUpdate on the main thread.
     */
    class UpdateDownloadTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            boolean flag;

            try {
                URL url = new URL(updateUrl);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.connect();

                //set the path where we want to save the file
                String filePath = Environment.getExternalStorageDirectory() + "/Download/";
                File dirs = new File(filePath);
                // The mkdirs result is not checked; a missing folder shows up later as a failure
                // to open the output stream.
                dirs.mkdirs();
                File outputFile = new File(dirs, apkFileName);

                //Pick a new file name if the file already exists
                if (outputFile.exists()) {
                    // Example: if updatetvpato.apk exists it tries updatetvpato1.apk, then
                    // updatetvpato2.apk, and so on. The field is updated each time, so installApk
                    // finds the chosen name.
                    int i = 1;
                    while (outputFile.exists()) {
                        apkFileName = "updatetvpato" + i + ".apk";
                        outputFile = new File(dirs.getAbsolutePath(), apkFileName);
                        i++;
                    }
                }

                // try-with-resources closes the file and the input stream, and the finally block
                // disconnects after both are closed.
                try (FileOutputStream fos = new FileOutputStream(outputFile);
                     InputStream is = c.getInputStream()) {

                    byte[] buffer = new byte[1024];
                    int len1 = 0;
                    int per = 0;
                    int totalReceived = 0;
                    // When the server reports no length (-1 or 0), a fixed size is used instead,
                    // so the percentage can go past 100 or end below it.
                    int totalFileSize = c.getContentLength() > 0 ? c.getContentLength() : 17825792;
                    while ((len1 = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len1);
                        totalReceived += len1;
                        // Multiplying by 100L keeps the product in long. Example: 512000 of
                        // 1024000 bytes gives 51200000 / 1024000 = 50. With int, the product would
                        // overflow past about 21 MB received.
                        per = (int) (totalReceived * 100L / totalFileSize);
                        publishProgress(per);
                    }
                } finally {
                    c.disconnect();
                }

                // Runs on the worker thread once the file is fully written and the streams are
                // closed.
                installApk(filePath, outputFile); //call the install method

                flag = true;
            } catch (Exception e) {
                // Any failure in the connection, the folder, the writing or the install step is
                // logged and turns into a false result.
                Log.e(logTag, "Error al Actualizar: " + e.getMessage());

                flag = false;
            }

            return flag;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The dialog exists here because onPreExecute always creates it before the background
            // work.
            progressDialog.dismiss();
            if (result) {
                Toast.makeText(getApplicationContext(), "Descargada Correctamente, Favor de Actualizar", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Error al Actualizar", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // The first update turns the spinner from onPreExecute into a 0 to 100 bar.
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(values[0]);
            String msg = "";
            // Values of 100 or more show the finishing text instead of a percentage.
            if (values[0] > 99) {
                msg = "Finalizando... ";
            } else {
                msg = "Descargando... " + values[0] + "%";
            }
            progressDialog.setMessage(msg);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Splash_Activity.this);
            // The dialog cannot be cancelled by Back or by an outside touch, so it stays until
            // onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Downloading...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    void installApk(String path, File file) {
        File apk = new File(downloadDir + apkFileName);
        if (apk.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri cUri = FileProvider.getUriForFile(getApplicationContext(),
                        "com.guiapa.guiapa",
                        apk);
                intent.setDataAndType(cUri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            startActivity(intent);

        } else {
            Toast.makeText(getApplicationContext(), "Archivo no encontrado", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Computed once when the class loads. It names the same folder as filePath in
     * UpdateDownloadTask, which lets installApk find the downloaded file.
     */
    private final static String downloadDir =
            android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/";
}

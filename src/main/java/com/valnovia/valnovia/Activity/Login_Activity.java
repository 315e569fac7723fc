/*
 * Signs a user in and opens MainActivity in one of three ways: a Facebook login, a quick access
 * keyed by the device's ANDROID_ID, or a username/password form sent by Volley POST to a URL built
 * by EndpointUrls. Each successful path stores an encrypted, URL-encoded id plus an email and a
 * name in Preferences. It then starts MainActivity with the five promo extras copied from this
 * activity's own launch intent. onCreate must run first: it reads those extras, creates the
 * CallbackManager, the Preferences and the request queue, finds the views and picks a banner from
 * the stored account status. The notice, loading and form overlays are shown and hidden by the
 * click handlers, requestLogin and the back button.
 */
package com.valnovia.valnovia.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.guiapa.guiapa.R;
import com.valnovia.valnovia.MainActivity;
import com.startapp.sdk.ads.banner.Banner;

import app.portal.AppConfig;
import app.portal.AppHelper;
import app.portal.EndpointUrls;
import app.portal.Preferences;

import helpers.ActivityHelper;

import java.net.URLEncoder;

import com.facebook.login.LoginResult;

import model.FacebookLogin;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import tracking.ActivityTracker;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class Login_Activity extends AppCompatActivity {

    private final ActivityHelper helper = new ActivityHelper();
    CallbackManager callbackManager;
    RequestQueue requestQueue;
    EditText userField;
    EditText passwordField;
    EditText confirmPasswordField;
    Button loginButton;
    Button existingLoginButton;
    Button ownLoginButton;
    Button acceptNoticeButton;
    TextView aboutText;
    TextView legalNoticeText;
    TextView noticeDescriptionText;
    RelativeLayout noticesLayout;
    RelativeLayout loadingLayout;
    // Sirve para los banner
    RelativeLayout bannerLayout;

    RelativeLayout playerLayout;
    RelativeLayout invalidLayout;
    RelativeLayout loginLayout;
    Preferences session;
    /**
     * The promo values below are filled from the launch intent in onCreate. Every login path
     * passes them on unchanged, under the same extra keys, to MainActivity; without extras they
     * keep these defaults.
     */
    int promoLinkMode = 0;
    String promoLink = "";
    String promoImageUrl = "";
    String promoText = "";

    int announcementNumber = 0;
    private final int maxRetries = 3;

    /**
     * Sends the username/password login. The password is encrypted with the key kept in
     * preferences and URL-encoded. EndpointUrls then puts it into the URL with the raw username,
     * the device id and the flag id: loginButton passes 1 and existingLoginButton passes 0. Volley
     * then calls exactly one of the two listeners below.
     */
    private void requestLogin(final String deviceId, final int id) {

        EndpointUrls endpointUrls = new EndpointUrls(getApplicationContext());
        String password = AppHelper.encryptWithPreferenceKey(passwordField.getText().toString(), getApplicationContext());
        try {
            // URL-encoding makes the encrypted value fit a query string; if it throws, the
            // encrypted value is sent as it is.
            password = URLEncoder.encode(password, "utf-8");
        } catch (Exception ignored) {
        }
        String url = endpointUrls.getLoginUrl(userField.getText().toString(), password, deviceId, id);
        // Shown before the request is queued; the response listener and the error listener each
        // hide it again.
        loadingLayout.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    loadingLayout.setVisibility(View.GONE);
                    FacebookLogin fbLogin = AppHelper.parseFacebookLogin(response);
                    // Only status 1 counts as success. Any other value shows the message parsed
                    // from the same response and leaves the user on this screen.
                    if (fbLogin.getStatus() == 1) {
                        // The server's user id is stored encrypted and URL-encoded, the same form
                        // the Facebook and quick-access paths store.
                        String userId = AppHelper.encryptWithPreferenceKey(fbLogin.getUserId(), getApplicationContext());
                        try {
                            userId = URLEncoder.encode(userId, "utf-8");
                        } catch (Exception ignored) {
                        }
                        session.setFacebookId(userId);
                        // Email and name both receive the raw text typed in the user field.
                        session.setEmail(userField.getText().toString());
                        session.setName(userField.getText().toString());
                        // Inside a lambda, this still means the activity, so it serves as the
                        // Context for the intent.
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.putExtra("TextoPublicidad", promoText);
                        intent.putExtra("UrlImagenPublicidad", promoImageUrl);
                        intent.putExtra("LinkPublicidad", promoLink);
                        intent.putExtra("mostraranunciop", promoLinkMode);
                        intent.putExtra("mostraranuncionu", announcementNumber);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), fbLogin.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }, error -> {
            // Any Volley failure, network or HTTP status, lands here; the user must press the
            // button again to retry.
            Toast.makeText(getApplicationContext(), "Ocurrio un error intente nuevamente", Toast.LENGTH_LONG).show();
            loadingLayout.setVisibility(View.GONE);

        });
        // Uses the queue built in onCreate; once onDestroy stops that queue, requests still
        // pending are not processed.
        requestQueue.add(stringRequest);
    }

    /**
     * Turns a successful Facebook login into a session. It asks the Graph API for the user's id,
     * name and email, stores them and starts MainActivity. If reading a field throws
     * JSONException, which org.json's getString does for a missing key such as an absent email,
     * the catch branch still enters MainActivity, with placeholder values.
     */
    protected void handleFacebookLogin(LoginResult loginResult) {
        // Graph request for the logged-in user. The callback below runs when request.executeAsync()
        // completes.
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                        // A failed Graph request answers with no object: shown like the SDK's errors.
                        if (jsonObject == null) {
                            Toast.makeText(getApplicationContext(), "Ocurrio un error al iniciar sesion favor de intentar nuevamente", Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            // The Graph id gets the same encrypt-then-URL-encode treatment as the
                            // ids stored by the other login paths.
                            String userId = AppHelper.encryptWithPreferenceKey(jsonObject.getString("id").toString(), getApplicationContext());
                            try {
                                userId = URLEncoder.encode(userId, "utf-8");
                            } catch (Exception e) {
                            }
                            session.setFacebookId(userId);
                            // Fields are set in the order id, email, name. If email is missing,
                            // the id set just above stays, and the catch branch only fills what is
                            // still null.
                            session.setEmail(jsonObject.getString("email").toString());
                            session.setName(jsonObject.getString("name").toString());
                            Intent intent = new Intent(Login_Activity.this, MainActivity.class);
                            intent.putExtra("TextoPublicidad", promoText);
                            intent.putExtra("UrlImagenPublicidad", promoImageUrl);
                            intent.putExtra("LinkPublicidad", promoLink);
                            intent.putExtra("mostraranunciop", promoLinkMode);
                            intent.putExtra("mostraranuncionu", announcementNumber);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (JSONException e) {

                            // The literal "2" is encrypted and encoded to serve as the placeholder
                            // id.
                            String userId = AppHelper.encryptWithPreferenceKey("2", getApplicationContext());
                            try {
                                userId = URLEncoder.encode(userId, "utf-8");
                            } catch (Exception ex) {
                            }
                            // Each value is written only if the session holds none, so values
                            // stored earlier are kept. Trace: a reply with id and name but no
                            // email stores the real id and then throws at email. The catch keeps
                            // that id and sets email and name to the placeholder text only if they
                            // were still null.
                            if (session.getFacebookId() == null) {
                                session.setFacebookId(userId);
                            }
                            if (session.getEmail() == null) {
                                session.setEmail("Sin Identificar");
                            }
                            if (session.getName() == null) {
                                session.setName("Sin Identificar");
                            }
                            Intent intent = new Intent(Login_Activity.this, MainActivity.class);
                            intent.putExtra("TextoPublicidad", promoText);
                            intent.putExtra("UrlImagenPublicidad", promoImageUrl);
                            intent.putExtra("LinkPublicidad", promoLink);
                            intent.putExtra("mostraranunciop", promoLinkMode);
                            intent.putExtra("mostraranuncionu", announcementNumber);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,picture.width(120).height(120)");
        request.setParameters(parameters);
        // Returns at once; onCompleted runs later with the reply, or with a null object on
        // failure.
        request.executeAsync();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pass the activity result to the Facebook SDK helper class to handle
        // the login response.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onBackPressed() {
        // The two checks are independent. With the notice shown and the login form hidden, one
        // press hides the notice and also runs the default back action; with both shown, it hides
        // both.
        if (noticesLayout.getVisibility() == View.VISIBLE) {
            AppHelper.setVisibilityAnimated(noticesLayout, View.GONE);
        }

        if (loginLayout.getVisibility() == View.VISIBLE) {
            AppHelper.setVisibilityAnimated(loginLayout, View.GONE);
        } else {
            // Back falls through to the default behaviour, which finishes the activity, only when
            // the form is hidden.
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                promoLink = (String) extras.get("LinkPublicidad");
                promoImageUrl = (String) extras.get("UrlImagenPublicidad");
                promoText = (String) extras.get("TextoPublicidad");
                // All five reads share one try, so a failure stops the rest. Trace: link, image
                // and text are present but mostraranunciop is missing. get returns null, unboxing
                // it to int throws, and both ints keep 0 while the three strings are set. A
                // missing string key sets its field to null, not to the empty default.
                promoLinkMode = (int) extras.get("mostraranunciop");
                announcementNumber = (int) extras.get("mostraranuncionu");
            } catch (Exception ignored) {
            }
        }
        // Created before the Facebook button registers its callback, and before onActivityResult
        // can forward results to it.
        callbackManager = CallbackManager.Factory.create();
        // Holds the login session and the account status read just below.
        session = new Preferences(getApplicationContext());

        noticesLayout = findViewById(R.id.lytAvisos);
        loadingLayout = findViewById(R.id.lytCargando);
        bannerLayout = findViewById(R.id.lytBanner);
        playerLayout = findViewById(R.id.rlyReproductor);
        invalidLayout = findViewById(R.id.rlyInvalido);
        loginLayout = findViewById(R.id.lytInicioSesion);
        // The Facebook LoginButton; the loginButton field is the form's btnInicioSesion.
        LoginButton facebookLoginButton = findViewById(R.id.login_button);
        Button quickAccessButton = findViewById(R.id.btnAccesoRapido);
        aboutText = findViewById(R.id.txtAcercaDe);
        legalNoticeText = findViewById(R.id.txtAvisoLegal);
        noticeDescriptionText = findViewById(R.id.txtDescripcionAviso);
        acceptNoticeButton = findViewById(R.id.btnAceptarAvisos);
        this.loginButton = findViewById(R.id.btnInicioSesion);
        existingLoginButton = findViewById(R.id.btnInicioExistente);
        ownLoginButton = findViewById(R.id.btnInicioPropio);
        confirmPasswordField = findViewById(R.id.txtConfirmeContrasena);
        passwordField = findViewById(R.id.txtContrasenaLog);
        userField = findViewById(R.id.txtUsuarioCorr);

        // The stored account status picks the banner. Status 1, 6 or 8 gets the StartApp Banner, 2
        // or 9 gets none, and every other value gets a Google Mobile Ads banner.
        if (session.getAccountStatus() == 1 || session.getAccountStatus() == 6 || session.getAccountStatus() == 8) {
            // The height is set in pixels on the container's existing layout params before the
            // banner is added; the banner is centred and pinned to the bottom.
            bannerLayout.getLayoutParams().height = 160;
            Banner b = new Banner(this);
            RelativeLayout.LayoutParams startAppParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            startAppParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            startAppParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bannerLayout.addView(b, startAppParams);

        } else if (session.getAccountStatus() == 2 || session.getAccountStatus() == 9) {
            // No banner for these account states
        } else {

            BaseAdView adView = new AdView(this);
            // The banner ad unit id comes from AppConfig; the banner loads as soon as it is built.
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(AppConfig.bannerAdUnitId);
            adView.loadAd(new AdRequest.Builder().build());
            adView.setAdListener(new AdListener() {
                @Override
                public void g() {

                }

                @Override
                public void o() {

                }

                @Override
                public void p() {

                }
            });
            // Added with the container's default layout params, unlike the StartApp banner above.
            bannerLayout.addView(adView);
        }

        // One request queue per activity instance, used by requestLogin and stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(this);
        // Asks for the email permission so that the Graph reply can carry the email field read in
        // handleFacebookLogin.
        facebookLoginButton.setReadPermissions("email");
        // Callback registration
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {
                // Shown on SDK errors. A cancelled login (onCancel()) shows nothing.
                Toast.makeText(getApplicationContext(), "Ocurrio un error al iniciar sesion favor de intentar nuevamente", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                // Only a successful login reaches the Graph request and the session write.
                handleFacebookLogin(loginResult);
            }
        });

        // Quick access skips the server. It uses the device's ANDROID_ID as the user id, stores it
        // with placeholder name and email, and opens MainActivity at once.
        quickAccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String deviceId = "";
                try {
                    deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception ignored) {
                }

                // getString may return null, and a thrown exception leaves the empty default, so
                // both cases are refused here before anything is stored.
                if (deviceId == null || deviceId.equals("")) {
                    Toast.makeText(getApplicationContext(), "No Puede Acceder de Esta Manera en Este Dispositivo", Toast.LENGTH_LONG).show();
                    return;
                }

                // Same encrypt-then-encode form as the other paths, so the stored id has one
                // format whatever the login.
                String userId = AppHelper.encryptWithPreferenceKey(deviceId, getApplicationContext());
                try {
                    userId = URLEncoder.encode(userId, "utf-8");
                } catch (Exception ignored) {
                }
                session.setFacebookId(userId);
                session.setEmail("Acceso Rapido");
                session.setName("Acceso Rapido");

                Intent intent = new Intent(Login_Activity.this, MainActivity.class);
                intent.putExtra("TextoPublicidad", promoText);
                intent.putExtra("UrlImagenPublicidad", promoImageUrl);
                intent.putExtra("LinkPublicidad", promoLink);
                intent.putExtra("mostraranunciop", promoLinkMode);
                intent.putExtra("mostraranuncionu", announcementNumber);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // Both form buttons run the same checks and differ only in the flag passed to
        // requestLogin: 1 here, 0 for existingLoginButton. The device id check comes first, so on
        // a device without an ANDROID_ID the form never reaches the server.
        this.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String deviceId = "";
                try {
                    deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception ignored) {
                }

                if (deviceId == null || deviceId.equals("")) {
                    Toast.makeText(getApplicationContext(), "No Puede Acceder de Esta Manera en Este Dispositivo", Toast.LENGTH_LONG).show();
                    return;
                }

                // Trim is used only for the emptiness test. Whitespace-only input is refused, but
                // requestLogin sends the text as typed, spaces included.
                if (userField.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "Favor de ingresar Usuario/Correo/Telefono", Toast.LENGTH_LONG).show();
                } else if (passwordField.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "Favor de ingresar la contrase\u00f1a", Toast.LENGTH_LONG).show();
                } else {
                    requestLogin(deviceId, 1);
                }
            }
        });

        existingLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String deviceId = "";
                try {
                    deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception ignored) {
                }

                if (deviceId == null || deviceId.equals("")) {
                    Toast.makeText(getApplicationContext(), "No Puede Acceder de Esta Manera en Este Dispositivo", Toast.LENGTH_LONG).show();
                    return;
                }

                if (userField.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "Favor de ingresar Usuario/Correo/Telefono", Toast.LENGTH_LONG).show();
                } else if (passwordField.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "Favor de ingresar la contrase\u00f1a", Toast.LENGTH_LONG).show();
                } else {
                    requestLogin(deviceId, 0);
                }
            }
        });

        ownLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only shows the login form; onBackPressed is what hides it again.
                AppHelper.setVisibilityAnimated(loginLayout, View.VISIBLE);
            }
        });

        legalNoticeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The legal notice and the about text share one overlay: each click replaces the
                // description text and then shows noticesLayout.
                noticeDescriptionText.setText("TV PATO2 s\u00f3lo muestra contenidos o enlaces audiovisuales ubicados en servidores de terceros, prove\u00eddos o transmitidos por terceros, no alojamos ni trasmitimos ning\u00fan canal, solo les compartimos los enlaces que los usuarios ingresan a TV PATO2.\\r\\n\\r\\nNuestro buscador simplemente rescata, clasifica y finalmente ENLAZA, los videos de los servidores de streaming p\u00fablicos cuyo contenido pueda ser de inter\u00e9s para los usuarios de TV PATO2.\\r\\nEn esta app se podr\u00e1 acceder a contenidos publicados y alojados en otros servidores. El \u00fanico material que existe en la web procede de enlaces p\u00fablicos a dicho contenido, facilitando \u00fanicamente la copia privada. Los propietarios de dichos servidores son plenamente responsables de los contenidos que publiquen y de los archivos que alojen.\\r\\n\\r\\nPor todo ello, TV PATO2 no aprueba, ni hace suyos los productos, servicios, contenidos, informaci\u00f3n, datos, opiniones, archivos y cualquier clase de material existente en servidores de terceros y no controla ni se hace responsable de la calidad, licitud, fiabilidad y utilidad de la informaci\u00f3n, contenidos y servicios existentes en dichos servidores.\\r\\n\\r\\nEn caso de encontrar material que infrinja la ley o los derechos de autor p\u00f3ngase en contacto con Justin.tv, Ucaster, Janjua.tv, Livestream.com, Ustream.tv, Liveflash.tv, Mips.tv, Castalba.tv, Iblups.com o el servidor que corresponda, para su retirada inmediata.\\r\\n\\r\\nAverigue bien en que sitio web est\u00e1n realmente alojados los archivos, o contenido audiovisual; antes de culparnos de infringir derechos de autor.\\r\\n");
                AppHelper.setVisibilityAnimated(noticesLayout, View.VISIBLE);
            }
        });

        aboutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noticeDescriptionText.setText("Tv Pato2 nos permite compartir decenas de canales de forma online y gratuita. Todos ellos clasificados por categor\u00edas: Peliculas, entretenimiento, infantil, cine, deportes,  series, Documentales, noticias, y adultos. Tambi\u00e9n podemos usar el buscador para encontrar r\u00e1pidamente cualquier canal.");
                AppHelper.setVisibilityAnimated(noticesLayout, View.VISIBLE);
            }
        });

        acceptNoticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the overlay without clearing its text; the next opening click sets the
                // text again.
                AppHelper.setVisibilityAnimated(noticesLayout, View.GONE);
            }
        });

        // Swallows clicks so they do not reach the views below the notice
        noticesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Volley queue created in onCreate so that its dispatcher threads end with the
        // activity.
        requestQueue.stop();
    }

    //Evento Resumen de App
    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause are reported to ActivityTracker from the matching lifecycle callbacks,
        // each after the superclass call.
        ActivityTracker.onActivityResumed(this);
    }

    //Evento Pausa de App
    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.onActivityPaused(this);
    }
}

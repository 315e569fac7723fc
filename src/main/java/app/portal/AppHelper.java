/*
 * Static helpers shared by the app's screens. Most methods turn server JSON into model objects or
 * lists; when a JSONException occurs they return whatever was built up to that point, which is
 * often an empty list. Other methods open the channel detail and player activities with a fixed
 * set of intent extras, show activation or support dialogs, load an interstitial ad and keep
 * trying to show it, schedule notifications through AlarmManager, and check installed packages and
 * network state. Encryption keys, date strings and the auth header are derived from values stored
 * in Preferences. The only shared mutable state is the static ad and timer pair:
 * loadInterstitialAd sets both and showInterstitialAd uses them.
 */
package app.portal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.guiapa.guiapa.R;
import com.valnovia.valnovia.Activity.CanalDetalleActivity;
import com.valnovia.valnovia.Activity.ReproductorActivity;
import com.valnovia.valnovia.Activity.ReproductorSecundarioActivity;
import com.valnovia.valnovia.MainActivity;
import com.valnovia.valnovia.Utilidades.NotificationPublisher;

import model.DeviceRecord;
import model.DonationItem;
import model.GuideItem;
import model.HelpItem;
import model.MediaItem;
import model.NameItem;
import model.ServerItem;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppHelper {

    /**
     * Set by loadInterstitialAd's callback when an ad loads and set to null when loading fails.
     * showInterstitialAd acts only while this is non-null.
     */
    public static InterstitialAd mInterstitialAd;

    /**
     * A new repeating timer is created for each loaded ad, replacing the previous reference.
     * showInterstitialAd cancels it once the ad has been shown.
     */
    public static Timer timer;

    /**
     * Builds one AppConfig from each object in the top-level "Data" array. Every key is read with
     * a strict getter, so a single missing or mistyped key throws and ends the loop. Rows added
     * before that row stay in the returned list, and an unparsable response gives an empty list.
     */
    public static ArrayList<model.AppConfig> parseAppConfigs(String response) {
        JSONObject o;
        ArrayList<model.AppConfig> configlist = new ArrayList<>();
        try {
            o = new JSONObject(response);
            // If the "Data" key is missing, getJSONArray throws, control goes to the catch, and
            // the empty list is returned.
            JSONArray jArray = o.getJSONArray("Data");
            if(jArray != null) {
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject obj = jArray.getJSONObject(i);
                    model.AppConfig configObj = new model.AppConfig();
                    configObj.setGeneralId(obj.getInt("Generalid"));
                    configObj.setAboutText(obj.getString("Acercade"));
                    configObj.setPrivacyNotice(obj.getString("Avisoprivacidad"));
                    configObj.setVersion(obj.getInt("Vercion"));
                    configObj.setApkUrl(obj.getString("UrlApk"));
                    configObj.setShowAds(obj.getInt("MostrarAnuncios"));
                    configObj.setPackageName(obj.getString("Paquete"));
                    configObj.setPlayerItr(obj.getString("itrReproductor"));
                    configObj.setBlockCategoriesItr(obj.getString("itrBloqueoCategorias"));
                    configObj.setMainItr(obj.getString("itrPrincipal"));
                    configObj.setSeriesItr(obj.getString("itrSerie"));
                    configObj.setLoginBannerId(obj.getString("bannerloguinid"));
                    configObj.setChannelsBannerId(obj.getString("bannercanalesprincipalid"));
                    configObj.setMainBannerId(obj.getString("bannerprincipalid"));
                    configObj.setSeriesBannerId(obj.getString("bannerserie"));
                    configObj.setBlueFour(obj.getString("blcuatro"));
                    configObj.setBlueOne(obj.getString("bluno"));
                    configObj.setBlueTwo(obj.getString("bldos"));
                    configObj.setBlueThree(obj.getString("bltres"));
                    configObj.setShowAdsPlayer(obj.getInt("mostraranunciop"));
                    configObj.setShowAdsNu(obj.getInt("mostraranuncionu"));
                    configObj.setAppName(obj.getString("nombreapp"));
                    configObj.setAppName(obj.getString("nombreapp"));
                    configObj.setPpi(obj.getString("ppi"));
                    configObj.setTelegramName(obj.getString("nombretelegram"));
                    configObj.setMessageShow(obj.getString("mensajemostrar"));
                    configObj.setMessageLoading(obj.getString("mensajemostrarcargan"));
                    configObj.setRequestPlayer(obj.getInt("pedirReproductor"));
                    configObj.setPlayerMessage(obj.getString("mensajeReproductor"));
                    configObj.setPlayerPackage(obj.getString("packeteReproductor"));
                    configObj.setPlayerUrl(obj.getString("urlReproductor"));
                    configObj.setAdLink(obj.getString("linkmostrar"));
                    configObj.setMac(obj.getInt("validarMac"));
                    configObj.setCode(obj.getString("tipoValidacion"));
                    configObj.setDevice(obj.getInt("codigoReproductor"));
                    configObj.setDomain(obj.getString("dominio"));
                    configObj.setPortal(obj.getString("portalActivacion"));

                    configlist.add(configObj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return configlist;
    }

    /**
     * Reads the "Extras" object into a new ExtrasConfig. If parsing fails partway, the object
     * keeps only the fields set before the exception, so it can come back partly or entirely
     * unset.
     */
    public static model.ExtrasConfig parseExtras(String response) {
        JSONObject o;
        model.ExtrasConfig extras = new model.ExtrasConfig();
        try {
            o = new JSONObject(response);
            JSONObject extrasJson = o.getJSONObject("Extras");
            if(extrasJson != null) {
                // Credentials are set before audio, so a missing "Audio" key still leaves the
                // credentials filled in.
                extras.setCredentials(extrasJson.getString("Credenciales"));
                extras.setAudio(extrasJson.getString("Audio"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extras;
    }

    /**
     * Builds the programme guide from Datos.Tabla0, but only when the boolean "Exito" is true;
     * otherwise it returns an empty list. Each item also takes the title of the row after it as
     * its next title.
     */
    public static ArrayList<GuideItem> parseSchedules(String res) {
        JSONObject o;
        ArrayList<GuideItem> guide = new ArrayList<>();
        try {
            o = new JSONObject(res);
            // "Exito" must be present. If it is absent, getBoolean throws and the empty list is
            // returned.
            if(o.getBoolean("Exito") == true) {
                JSONObject datos = o.getJSONObject("Datos");
                JSONArray jArray = datos.getJSONArray("Tabla0");
                if(jArray != null) {
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject obj = jArray.getJSONObject(i);
                        GuideItem guideItem = new GuideItem();

                        guideItem.setDescription(obj.getString("DescripcionProgramacion"));
                        guideItem.setTitle(obj.getString("TituloProgramacion"));
                        guideItem.setStartDate(obj.getString("FechaInicio"));
                        guideItem.setEndDate(obj.getString("FechaFin"));
                        guideItem.setScheduleDate(obj.getString("FechaProgramacion"));
                        guideItem.setCurrentDate(obj.getString("FechaActual"));
                        guideItem.setTimeZone(obj.getString("ZonaHoraria"));
                        guideItem.setStartInMinutes(obj.getInt("TiempoEmpezar"));
                        guide.add(guideItem);
                        // guide.add has already run for index i, so index i - 1 is the previous
                        // row. Example: rows A, B, C give A.next = B and B.next = C, and C's next
                        // title is never set here.
                        if (i > 0) guide.get(i - 1).setNextTitle(guideItem.getTitle());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return guide;
    }

    /**
     * Uses the same Exito/Datos/Tabla0 envelope as parseSchedules. Each row becomes a
     * DonationItem, and every value is kept as a string, including amount and time.
     */
    public static ArrayList<DonationItem> parseDonations(String res) {
        JSONObject o;
        ArrayList<DonationItem> donations = new ArrayList<>();
        try {
            o = new JSONObject(res);
            if(o.getBoolean("Exito") == true) {
                JSONObject datos = o.getJSONObject("Datos");
                JSONArray jArray = datos.getJSONArray("Tabla0");
                if(jArray != null) {
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject obj = jArray.getJSONObject(i);
                        DonationItem donation = new DonationItem();

                        donation.setPaypalLink(obj.getString("LigaPayPal"));
                        donation.setAmount(obj.getString("Monto"));
                        donation.setTitle(obj.getString("TextoTitulo"));
                        donation.setTime(obj.getString("Tiempo"));
                        donation.setLogo(obj.getString("ImagenLogo"));
                        donations.add(donation);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return donations;
    }

    /**
     * Maps each "Data" row to a DeviceRecord. Every field, including status, cut-off and
     * expiration, is stored exactly as the string the server sent.
     */
    public static ArrayList<DeviceRecord> parseDeviceRecords(String response) {
        JSONObject o;
        ArrayList<DeviceRecord> recordList = new ArrayList<>();
        try {
            o = new JSONObject(response);
            JSONArray jArray = o.getJSONArray("Data");
            if(jArray != null) {
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject obj = jArray.getJSONObject(i);
                    DeviceRecord record = new DeviceRecord();

                    record.setId(obj.getString("_id"));
                    record.setMac(obj.getString("mac"));
                    record.setPortal(obj.getString("portal"));
                    record.setRefer(obj.getString("refer"));
                    record.setRefer2(obj.getString("refer2"));
                    record.setStatus(obj.getString("estatus"));
                    record.setToken(obj.getString("token"));
                    record.setDevice(obj.getString("device"));
                    record.setDeviceValidation(obj.getString("validaDevice"));
                    record.setCutOff(obj.getString("cut_off"));
                    record.setExpiration(obj.getString("vencimiento"));
                    record.setDeviceOk(obj.getString("deviceOK2"));

                    recordList.add(record);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return recordList;
    }

    /**
     * Keeps only the "Nombre" field of each "Data" row. A list of this type is what
     * findInstalledAppsMatching takes to compare against app labels.
     */
    public static ArrayList<NameItem> parseNameItems(String response) {
        JSONObject o;
        ArrayList<NameItem> itemlist = new ArrayList<>();
        try {
            o = new JSONObject(response);
            JSONArray jArray = o.getJSONArray("Data");
            if(jArray != null) {
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject obj = jArray.getJSONObject(i);
                    NameItem nameObj = new NameItem();
                    nameObj.setName(obj.getString("Nombre"));

                    itemlist.add(nameObj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return itemlist;
    }

    /**
     * Reads Datos.Tabla0 but fills a single FacebookLogin, so each row overwrites the previous one
     * and the last row wins. If "Exito" is false or there are no rows, the object is returned with
     * its defaults.
     */
    public static model.FacebookLogin parseFacebookLogin(String response) {
        JSONObject o;
        model.FacebookLogin userlogin = new model.FacebookLogin();
        try {
            o = new JSONObject(response);
            if(o.getBoolean("Exito") == true) {
                JSONObject datos = o.getJSONObject("Datos");
                JSONArray jArray = datos.getJSONArray("Tabla0");
                if(jArray != null) {
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject obj = jArray.getJSONObject(i);

                        userlogin.setUserId(obj.getString("UsuarioFacebookID"));
                        userlogin.setExists(obj.getInt("Existe"));
                        userlogin.setMessage(obj.getString("Mensaje"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userlogin;
    }

    /**
     * Maps "Data" rows to ServerItem. Level is read as an int; id, name and cmd are read as
     * strings.
     */
    public static ArrayList<ServerItem> parseServerItems(String response) {
        JSONObject o;
        ArrayList<ServerItem> itemlist = new ArrayList<>();
        try {
            o = new JSONObject(response);
            JSONArray jArray = o.getJSONArray("Data");
            if(jArray != null) {
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject obj = jArray.getJSONObject(i);
                    ServerItem serverObj = new ServerItem();
                    serverObj.setId(obj.getString("IdS"));
                    serverObj.setName(obj.getString("Name"));
                    serverObj.setLevel(obj.getInt("Nivel"));
                    serverObj.setCmd(obj.getString("Cmd"));

                    itemlist.add(serverObj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return itemlist;
    }

    /**
     * Parses the login response, writes user id, password and premium flag to Preferences, and
     * returns the user id. With several rows, the last row's values win. If parsing fails, userId
     * 0, an empty password and premium 0 are written. If the user is not premium and validate is
     * 1, a dialog opens before the values are stored: the activation-code dialog when the stored
     * validation type is "codigo", otherwise the support dialog.
     */
    public static int loadUserSession(String a, Context context, int validate) {
        String password = "";
        int premium = 0;
        int userId = 0;
        Preferences setting = new Preferences(context);
        JSONObject o;
        try {
            o = new JSONObject(a);
            JSONArray b = o.getJSONArray("Data");
            if(b != null) {
                for(int i = 0; i < b.length(); i++) {
                    JSONObject obj = b.getJSONObject(i);
                    userId = obj.getInt("Usuarioid");
                    password = obj.getString("Contrasena");
                    premium = obj.getInt("EsPremium");
                    // As a side effect of parsing, the donation end date is written to a static
                    // AppConfig field, before the session values reach Preferences.
                    AppConfig.finDonacionCambioDevice = obj.getString("FechaFinDonacion");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A failed parse also leaves premium at 0, so with validate == 1 the dialog still appears.
        if(premium == 0){
            if(validate == 1) {
                if (setting.getValidationType().equals("codigo")) {
                    showActivationCodeDialog(context, setting.getUrl(), setting.getPortal());
                }
                else {
                    if (!isTvMode(context)) {
                        showSupportDialog(context, setting.getUrl(), setting.getPortal());
                    } else {
                        showSupportDialog(context, setting.getUrl(), setting.getPortal());
                    }
                }
            }
        }
        // These writes run whether or not a dialog was shown and whatever the premium value is.
        setting.setUserId(userId);
        setting.setPassword(password);
        setting.setPremium(premium);
        return userId;
    }

    /**
     * Reads the lowercase "data" key, unlike the other parsers, which read "Data". Each entry
     * passes file, label and type, in that order, to the MediaItem constructor.
     */
    public static ArrayList<MediaItem> parseMediaItems(String response){
        JSONObject json_data;
        ArrayList<MediaItem> MediaList = new ArrayList<MediaItem>();
        try {
            json_data = new JSONObject(response);
            JSONArray jArray = json_data.getJSONArray("data");
            if(jArray != null) {
                for(int i = 0; i < jArray.length(); i++) {
                    JSONObject obj = jArray.getJSONObject(i);
                    MediaItem mediaobj = new MediaItem(obj.getString("file"), obj.getString("label"), obj.getString("type"));
                    MediaList.add(mediaobj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return MediaList;
    }

    @SuppressLint("MissingPermission")
    public static void loadInterstitialAd(Activity activity, String animation){
        // On success the callback stores the ad and starts a timer. The timer fires at once and
        // then every second, and posts showInterstitialAd to the UI thread. The ad unit comes from
        // AppConfig.interstitialAdUnitId.
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity, AppConfig.interstitialAdUnitId,
                adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                // TimerTask runs on the timer's own background thread, so showing the ad must be
                // posted with runOnUiThread.
                timer = new Timer();
                // Tries to show the ad every second until it succeeds
                timer.schedule(new TimerTask() {
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                showInterstitialAd(activity);
                            }
                        });
                    }
                }, 0, 1000);
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // No timer is started on failure, and clearing the field means any later
                // showInterstitialAd call does nothing.
                mInterstitialAd = null;
            }
        });
    }

    /**
     * Returns an integer percentage, truncated toward zero: progress 1 of max 3 gives 33.3, which
     * becomes 33. The division is done in double, so max 0 gives NaN for progress 0 (cast to 0) or
     * infinity for positive progress (cast to Integer.MAX_VALUE).
     */
    public static int percentage(long progress, long max) {
        return (int) ((double) progress / max * 100d);
    }

    /**
     * Arranges for NotificationPublisher to receive the notification after delay milliseconds. The
     * delay is measured on the elapsed-realtime clock, so wall-clock changes do not move it, and
     * the WAKEUP type wakes the device when it fires.
     */
    public static void scheduleNotification(Context context, Notification notification, int delay) {
        // The current time in milliseconds, modulo Integer.MAX_VALUE, serves as both the
        // notification id and the PendingIntent request code. Calls made in different milliseconds
        // therefore get separate PendingIntents instead of replacing one another.
        int notificationId = (int)(new Date().getTime() % Integer.MAX_VALUE);
        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, notificationId);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);

        // FLAG_ONE_SHOT lets the broadcast fire only once. FLAG_IMMUTABLE is the explicit
        // mutability flag that newer Android releases require.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }

    /**
     * Called on every timer tick. As soon as an ad is present it is shown and the timer is
     * cancelled, which stops further attempts.
     */
    public static void showInterstitialAd(Activity activity) {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(activity);
            timer.cancel();
        }
    }

    /**
     * Removes every Z and z, then parses the text as "dd/MM/yyyy HH:mm" in the device's default
     * time zone. If parsing fails, it returns the current time instead of null, so callers cannot
     * tell a failure from a real value.
     */
    public static Date parseDate(String dateParse) {
        dateParse = dateParse.replace("Z", "");
        dateParse = dateParse.replace("z", "");
        // SimpleDateFormat.parse(String) reads only the leading text that matches the pattern, so
        // characters after the minutes are ignored.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
        Date dateFormated = new Date();
        try {
            dateFormated = format.parse(dateParse.replaceAll("Z$", "+0000"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateFormated;
    }

    public static void setVisibilityAnimated(final View view, final int visibility) {
        // Cancelling the running animation and clearing its listener first stops the end callback
        // of an earlier fade-out from hiding a view that is now being shown.
        view.animate().cancel();
        view.animate().setListener(null);
        if (visibility == View.VISIBLE) {
            view.animate().alpha(1.0f).start();
            // When showing, visibility is set at once so the fade-in can be seen. When hiding, the
            // requested visibility is applied only after alpha reaches 0, in onAnimationEnd.
            view.setVisibility(View.VISIBLE);
        } else {
            view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(visibility);
                }
            }).alpha(0.0f).start();
        }
    }

    /**
     * Encodes the text's UTF-8 bytes with Base64.DEFAULT, which wraps lines at 76 characters and
     * adds a trailing newline. Any exception, such as a null argument, is swallowed and "" is
     * returned.
     */
    public static String encodeBase64(String text){
        String val = "";
        try {
            byte[] data = text.getBytes("UTF-8");
            val = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (Exception e) {}
        return val;
    }

    /**
     * Upper-cases only the first character and leaves the rest unchanged. Null or empty input
     * returns "", not null. Example: "samsung" gives "Samsung".
     */
    public static String capitalize(String str) {
        if(str == null || str.length() == 0) return "";
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }

    /**
     * Opens CanalDetalleActivity with the channel's fields as string-keyed extras, using the key
     * spellings shown (for example "Extencion"). It includes GuiaID, which openPlayer does not
     * send.
     */
    public static void openChannelDetail(model.Channel channel, Context context){
        Intent i = new Intent(context, CanalDetalleActivity.class);
        i.putExtra("CodCanal", channel.getCode());
        i.putExtra("Titulo", channel.getTitle());
        i.putExtra("Descripcion", channel.getDescription());
        i.putExtra("UrlCanal", channel.getUrl());
        i.putExtra("CategoriaLiveID", channel.getCategoryId());
        i.putExtra("Tipo", channel.getType());
        i.putExtra("Ureproductor", channel.getPlayerUrl());
        i.putExtra("Number", channel.getNumber());
        i.putExtra("Refer", channel.getReferrer());
        i.putExtra("Extencion", channel.getExtension());
        i.putExtra("UrlPage", channel.getPageUrl());
        i.putExtra("Contrasena", channel.getPassword());
        i.putExtra("GuiaID", channel.getGuideId());
        i.putExtra("Extras", channel.getExtras());
        // FLAG_ACTIVITY_NEW_TASK lets the activity start even when context is not an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Shows a non-cancellable dialog that asks for a numeric activation code. Its message is the
     * string resource with the placeholder token replaced by url. A non-empty code goes to
     * ActivationApi.instance.activate, either from the keyboard's Done action or from the positive
     * button, and empty input is ignored. The negative button opens url in a browser.
     */
    public static void showActivationCodeDialog(Context context, String url, String portal){
        try {
            // portal is URL-decoded first. Any exception in this block, including one from
            // decoding, is swallowed and no dialog appears.
            portal = URLDecoder.decode(portal, "utf-8");
            String mensajePub = context.getString(R.string.strayudapublicidaddesc).replace("trtapapupat", url);
            AlertBuilder dialog = new AlertBuilder(context);
            dialog.setTitle(context.getString(R.string.strayudapublicidad));
            dialog.setMessage(mensajePub);
            dialog.setCancelable(false);
            final EditText addInput = new EditText(context);
            addInput.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            addInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // The input-type flags permit a sign and a decimal point, but this key listener limits
            // typed characters to the digits 0 to 9.
            addInput.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            addInput.setHint(context.getString(R.string.stringresarcodigo));
            // 6 is the value of EditorInfo.IME_ACTION_DONE, the action the listener below checks
            // for.
            addInput.setImeOptions(6);
            dialog.setView(addInput);
            // portal is reassigned above, so an effectively final copy is needed for the anonymous
            // listeners to capture.
            final String portalfinal = portal;
            addInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if(!addInput.getText().toString().equals("")) {
                            ActivationApi tasks = ActivationApi.instance;
                            tasks.activate(context, addInput.getText().toString(), dialog, portalfinal);
                        }
                        // Done is reported as handled even when the field is empty, so the
                        // keyboard action has no further effect.
                        return true;
                    }
                    return false;
                }
            });
            dialog.setPositiveButton(context.getString(R.string.strvalidarcodigo), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if(!addInput.getText().toString().equals("")) {
                        ActivationApi tasks = ActivationApi.instance;
                        tasks.activate(context, addInput.getText().toString(), dialog, portalfinal);
                    }
                }
            });
            dialog.setNegativeButton(context.getString(R.string.strobtrenercodigo), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Tries Chrome first. If that start throws, the package restriction is removed
                    // and a chooser of browsers is shown instead.
                    i.setPackage("com.android.chrome");
                    try {
                        context.startActivity(i);
                    } catch (Exception ex) {
                        i.setPackage(null);
                        context.startActivity(Intent.createChooser(i, "Seleccione navegador"));
                    }
                }
            });
            dialog.setDismissable(false);
            dialog.show();
        } catch (Exception e){}
    }

    public static void openPlayer(model.Channel channel, Context context){
        // Thanks to short-circuiting, the installed-player check runs only when
        // AppConfig.playerRequired is non-zero. If that check fails, a toast appears instead of
        // the player.
        if(AppConfig.playerRequired == 0 || isPlayerInstalled(true, context, AppConfig.playerPackage)) {
            Intent i = null;
            // Channel type 10 goes to ReproductorSecundarioActivity; every other type goes to
            // ReproductorActivity. Both receive the same extras.
            if (channel.getType() == 10)
                i = new Intent(context, ReproductorSecundarioActivity.class);
            else
                i = new Intent(context, ReproductorActivity.class);

            i.putExtra("CodCanal", channel.getCode());
            i.putExtra("Titulo", channel.getTitle());
            i.putExtra("Descripcion", channel.getDescription());
            i.putExtra("UrlCanal", channel.getUrl());
            i.putExtra("CategoriaLiveID", channel.getCategoryId());
            i.putExtra("Tipo", channel.getType());
            i.putExtra("Ureproductor", channel.getPlayerUrl());
            i.putExtra("Number", channel.getNumber());
            i.putExtra("Refer", channel.getReferrer());
            i.putExtra("Extencion", channel.getExtension());
            i.putExtra("UrlPage", channel.getPageUrl());
            i.putExtra("Contrasena", channel.getPassword());
            i.putExtra("Extras", channel.getExtras());
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else {
            Toast.makeText(context, "Es necesario instalar el reproductor airplayer para continuar", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A dialog without an input field. The positive button opens url (Chrome first, chooser as
     * fallback), shows a toast, and starts a background thread that dismisses the dialog after a
     * delay. Any exception while building or showing the dialog is swallowed.
     */
    public static void showSupportDialog(Context context, String url, String portal){
        try {
            AlertBuilder dialog = new AlertBuilder(context);
            dialog.setTitle(context.getString(R.string.strayudapublicidad));
            dialog.setMessage(context.getString(R.string.strayudapublicidaddesc).replace("trtapapupat", url));
            dialog.setCancelable(false);
            dialog.setPositiveButton(context.getString(R.string.strvalidarcodigo), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setPackage("com.android.chrome");
                    try {
                        context.startActivity(i);
                    } catch (Exception ex) {
                        i.setPackage(null);
                        context.startActivity(Intent.createChooser(i, "Seleccione navegador"));
                    }
                    Toast.makeText(context, context.getString(R.string.strcerrarquince), Toast.LENGTH_LONG).show();
                    // Closes the dialog after a delay
                    Thread t = new Thread() {
                        public void run() {
                            try {
                                // Waits 12000 ms before dismissing. If the sleep is interrupted,
                                // or dismissing throws, the catch drops the error and the dialog
                                // stays open.
                                Thread.sleep(12000);
                                dialogInterface.dismiss();
                            } catch (Exception e) {

                            }
                        }
                    };
                    t.start();
                }
            });
            dialog.setDismissable(false);
            dialog.show();
        } catch (Exception e){}
    }

    /**
     * Sends a POST with no body to the subscription URL from EndpointUrls. Unless the response
     * text is the literal string "null", the response body is used as the url for the support
     * dialog.
     */
    public static void fetchAndShowMessage(final Context context, final String key, final String portal){
        RequestQueue queue = Volley.newRequestQueue(context);
        EndpointUrls endpoints = new EndpointUrls(context);
        String servicio = endpoints.getSubscriptionUrl();
        Request<String> postRequest = new StringRequest(Request.Method.POST, servicio,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // Stopping the queue on both success and error shuts down the per-call
                        // queue created above once its single request finishes.
                        queue.stop();
                        if(!response.equals("null"))
                            showSupportDialog(context, response, portal);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                    }
                }
        );
        // Allows a 30 second timeout and one retry, with Volley's default backoff multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000,1,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(postRequest);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static boolean isTvMode(Context context) {
        // Masks uiMode down to its type bits, so night-mode bits do not affect the comparison.
        int type = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        return type == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Returns true straight away when the stored player choice is 1, without looking at packages.
     * Otherwise it returns true only if the package has a launch intent that resolves to at least
     * one activity.
     */
    public static boolean isPlayerInstalled(final boolean isbuffer, final Context context, final String packagename){
        Preferences setting = new Preferences(context);
        if(setting.getPlayerChoice() == 1)
            return true;

        PackageManager pckManager = context.getPackageManager();
        Intent intent = pckManager.getLaunchIntentForPackage(packagename);
        if (intent != null) {
            List<ResolveInfo> list = pckManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Looks for an installed package whose name contains, ignoring case, any of the listed names.
     * It returns true only if such a package exists and the VPN network reports connected or
     * connecting. Any exception in the scan or the network lookup gives false.
     */
    public static boolean hasBlockingApps(boolean includesystemapps, Context context) {
        try {
            boolean hasBlockingApps = false;
            // Receives at most one entry, because the first match ends both loops below.
            ArrayList<AppInfo> res = new ArrayList<AppInfo>();
            ArrayList<model.BlockedApp> apps = new ArrayList<>();
            apps.add(new model.BlockedApp("com.evbadroid.proxymon"));
            apps.add(new model.BlockedApp("com.minhui.networkcapture"));
            apps.add(new model.BlockedApp("app.com.sslcapture"));
            apps.add(new model.BlockedApp("app.com.sslcapturess"));
            apps.add(new model.BlockedApp("jp.co.com.android.packetcapture"));
            apps.add(new model.BlockedApp("vadim.com.sniffer"));
            apps.add(new model.BlockedApp("com.com.swisscodemonkeys.detector"));
            apps.add(new model.BlockedApp("com.com.adclear"));
            apps.add(new model.BlockedApp("comm.com.addblocker"));
            apps.add(new model.BlockedApp("org.com.datablocker"));
            apps.add(new model.BlockedApp("com.com.advanishlite"));
            apps.add(new model.BlockedApp("tw.com.xposed.minminguard"));
            apps.add(new model.BlockedApp("com.com.adaware"));
            apps.add(new model.BlockedApp("com.com.adblockfast"));
            apps.add(new model.BlockedApp("com.guoshi.httpcanary"));
            apps.add(new model.BlockedApp("com.com.android.adfree"));
            apps.add(new model.BlockedApp("app.greyshirts.sslcapture"));
            apps.add(new model.BlockedApp("org.blokada.origin.alarm"));
            apps.add(new model.BlockedApp("com.stopad.stopadandroid"));
            apps.add(new model.BlockedApp("com.adguard.android"));
            apps.add(new model.BlockedApp("org.dotcode.datablocker"));
            apps.add(new model.BlockedApp("jp.co.taosoftware.android.packetcapture"));
            apps.add(new model.BlockedApp("com.minhui.networkcapture.pro"));
            apps.add(new model.BlockedApp("frtparlak.smartpacket"));
            apps.add(new model.BlockedApp("com.Sniffer.frtparlak"));
            apps.add(new model.BlockedApp("com.ngocvb.network.monitoring"));
            apps.add(new model.BlockedApp("com.evbadroid.wicapdemo"));
            List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packageInfoList.size(); i++) {
                PackageInfo packageInfo = packageInfoList.get(i);
                // System apps are always skipped. The flag only decides whether packages with a
                // null versionName are included.
                if ((includesystemapps || packageInfo.versionName != null) && !isSystemApp(packageInfo)) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.label = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                    appInfo.packageName = packageInfo.packageName;
                    appInfo.versionName = packageInfo.versionName;
                    appInfo.versionCode = packageInfo.versionCode;
                    appInfo.icon = packageInfo.applicationInfo.loadIcon(context.getPackageManager());

                    // Stops both loops at the first match
                    for (int s = 0; s < apps.size(); s++) {
                        // This is a substring match, so a listed name also matches longer package
                        // names that contain it.
                        if (containsIgnoreCase(appInfo.packageName, apps.get(s).getPackageName())) {
                            res.add(appInfo);
                            // Setting both counters to their limits makes both loops exit after
                            // the current pass.
                            s = apps.size();
                            i = packageInfoList.size();
                        }
                    }
                }
            }

            // Only reports a match while a VPN connection is active
            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = conMan.getNetworkInfo(ConnectivityManager.TYPE_VPN);
            // Both conditions are required: a matching app alone, or a VPN alone, returns false.
            if (res.size() > 0 && ni.isConnectedOrConnecting()) {
                hasBlockingApps = true;
            }
            return hasBlockingApps;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns false when there is no active network, and also when the active one is not
     * connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = conMan.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * Nulls are treated as empty strings, and an empty search string matches anything. Example:
     * ("Abc", null) returns true.
     */
    public static boolean containsIgnoreCase(String str, String searchStr){
        if(str == null) str = "";
        if(searchStr == null) searchStr = "";
        return str.toLowerCase().contains(searchStr.toLowerCase());
    }

    /**
     * Derives the key by removing four fixed substrings from the stored secret, then decrypts with
     * SimpleCipher. encryptWithPreferenceKey uses the same derivation, and the two must stay
     * identical for values to be read back.
     */
    public static String decryptWithPreferenceKey(String str, Context context){
        Preferences setting = new Preferences(context);
        // String.replace removes every occurrence, in the order listed, so reordering the calls
        // can change the resulting key.
        String secretKey = setting.getSecret().replace("nombre", "")
                .replace("nueva", "")
                .replace("esta", "")
                .replace("siempre", "");
        SimpleCipher cipher = new SimpleCipher(secretKey);
        String decryptValue = cipher.decrypt(str);
        return decryptValue;
    }

    /**
     * Uses a fixed key instead of the stored secret, so this does not depend on Preferences.
     */
    public static String decryptDefault(String str){
        String secretKey = "patogen";
        SimpleCipher cipher = new SimpleCipher(secretKey);
        String decryptValue = cipher.decrypt(str);
        return decryptValue;
    }

    /**
     * Same key derivation as decryptWithPreferenceKey. The text is encrypted as UTF-8 bytes; if
     * encoding fails, the empty array above is encrypted instead.
     */
    public static String encryptWithPreferenceKey(String str, Context context){
        Preferences setting = new Preferences(context);
        String secretKey = setting.getSecret().replace("nombre", "")
                .replace("nueva", "")
                .replace("esta", "")
                .replace("siempre", "");
        SimpleCipher cipher = new SimpleCipher(secretKey);
        byte[] b = new byte[0];
        try {
            b = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String dataEncript = cipher.encrypt(b);
        return dataEncript;
    }

    /**
     * Parses the same way as parseDate and then formats only "HH:mm". Both steps use the default
     * time zone, so the hour and minute come out as written in the input: a value ending "20:30Z"
     * gives "20:30". On failure it returns "", not the current time.
     */
    public static String formatTime(String dateParse) {
        String time = "";
        dateParse = dateParse.replace("Z", "");
        dateParse = dateParse.replace("z", "");
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
        DateFormat df = new SimpleDateFormat("HH:mm");
        Date dateFormated = new Date();
        try {
            dateFormated = format.parse(dateParse.replaceAll("Z$", "+0000"));
            time = df.format(dateFormated);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Builds the Authorization header as the lowercase hex MD5 of the stored secret followed by
     * the decimal key index. It returns null if MD5 or UTF-8 is unavailable.
     */
    public static Map<String, String> buildAuthHeaders(Context context) {
        byte[] bytesOfMessage = null;
        Preferences setting = new Preferences(context);
        String secretKey = setting.getSecret() + String.valueOf(setting.getKeyIndex());
        try {
            bytesOfMessage = secretKey.getBytes("UTF-8");
            MessageDigest objDigest = MessageDigest.getInstance("MD5");
            byte[] byteKey = objDigest.digest(bytesOfMessage);

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < byteKey.length; i++) {
                // Adding 0x100 to the unsigned byte always gives three hex digits, and
                // substring(1, 3) drops the leading 1 to keep two zero-padded digits. Byte 0x0A
                // becomes "10a" and then "0a"; byte -1 becomes 0xFF, then "1ff", then "ff".
                hexString.append(Integer.toHexString(0x0100 + (byteKey[i] & 0x00FF)).substring(1, 3));
            }

            Map<String, String> params = new HashMap<String, String>();
            params.put("Authorization", hexString.toString());
            return params;
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * If the model already begins with the manufacturer name (ignoring case), only the capitalized
     * model is returned. Otherwise the capitalized manufacturer is prefixed. Example: manufacturer
     * "google" with model "Pixel 7" gives "Google Pixel 7".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uses the same package filter as hasBlockingApps, but matches app labels against the given
     * names and collects every matching app. There is no VPN condition here.
     */
    public static ArrayList<AppInfo> findInstalledAppsMatching(boolean includesystemapps, Context context, ArrayList<NameItem> itemlist) {
        ArrayList<AppInfo> res = new ArrayList<AppInfo>();
        List<PackageInfo> packets = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packets.size(); i++) {
            PackageInfo packageInfo = packets.get(i);
            if ((includesystemapps || packageInfo.versionName != null) && !isSystemApp(packageInfo)) {
                AppInfo appInfo = new AppInfo();
                appInfo.label = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                appInfo.packageName = packageInfo.packageName;
                appInfo.versionName = packageInfo.versionName;
                appInfo.versionCode = packageInfo.versionCode;
                appInfo.icon = packageInfo.applicationInfo.loadIcon(context.getPackageManager());

                for (int s = 0; s < itemlist.size(); s++) {
                    if (containsIgnoreCase(appInfo.label, itemlist.get(s).getName())) {
                        res.add(appInfo);
                        // Ends the inner loop, so an app whose label matches several names is
                        // added only once.
                        s = itemlist.size();
                    }
                }
            }
        }
        return res;
    }

    /**
     * Builds a notification that opens MainActivity with CLEAR_TOP. The channel id comes from a
     * string resource, the text is prefixed with "Ahora:", and the notification is auto-cancelled
     * when tapped.
     */
    public static Notification buildNotification(Context context, String text, String title){
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with the same intent is used on every call, so all notifications built
        // here share one PendingIntent identity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = context.getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText("Ahora:" + text)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{500, 500, 500, 500, 500})
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        return notificationBuilder.build();
    }

    public static boolean isSystemApp(PackageInfo pkgInfo) {
        // True when the FLAG_SYSTEM bit is set in the application's flags.
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Uses the Exito/Datos/Tabla0 envelope. Each row becomes a HelpItem; id and the send flag are
     * read as ints, the rest as strings.
     */
    public static ArrayList<HelpItem> parseHelpItems(String response) {
        JSONObject o;
        ArrayList<HelpItem> helpAr = new ArrayList<HelpItem>();
        try {
            o = new JSONObject(response);
            if(o.getBoolean("Exito") == true) {
                JSONObject datos = o.getJSONObject("Datos");
                JSONArray jArray = datos.getJSONArray("Tabla0");
                if(jArray != null) {
                    for(int i = 0; i < jArray.length(); i++) {
                        JSONObject objHelp = jArray.getJSONObject(i);
                        HelpItem help = new HelpItem();

                        help.setId(objHelp.getInt("CatalogoAyudaID"));
                        help.setName(objHelp.getString("NombreAyuda"));
                        help.setDescription(objHelp.getString("Descripcion"));
                        help.setFormattedDescription(objHelp.getString("DescripcionFormato"));
                        help.setSendEnabled(objHelp.getInt("EnviarAyuda"));
                        help.setSendDescription(objHelp.getString("DescripcionEnviar"));
                        helpAr.add(help);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return helpAr;
    }

    /**
     * Builds one Channel per "Data" row. Rows at indexes 6, 12, and so on up to 72 are also
     * followed immediately by a copy, so result positions drift from input positions. Example: 10
     * rows give 11 channels, with the copy at index 7; 80 rows give 92.
     */
    public static ArrayList<model.Channel> parseChannels(String response){
        JSONObject json_data;
        ArrayList<model.Channel> channelList = new ArrayList<>();
        try {
            json_data = new JSONObject(response);
            JSONArray jArray = json_data.getJSONArray("Data");
            if(jArray != null) {
                for(int i = 0; i < jArray.length(); i++) {
                    JSONObject jsonObject = jArray.getJSONObject(i);
                    model.Channel channelObj = new model.Channel();
                    channelObj.setName(jsonObject.getString("Name"));
                    channelObj.setId(jsonObject.getInt("ChannelID"));
                    channelObj.setSynopsis(jsonObject.getString("Sinopsis"));
                    channelObj.setCmd(jsonObject.getString("Cmd"));
                    channelObj.setPlayerUrl(jsonObject.getString("Ureproductor"));
                    channelObj.setCategoryId(jsonObject.getInt("CategoriaLiveID"));
                    channelObj.setLogo(jsonObject.getString("Logo"));
                    channelObj.setBlocked(jsonObject.getBoolean("Bloqueada"));
                    channelObj.setType(jsonObject.getInt("Tipo"));
                    channelObj.setFavorite(jsonObject.getBoolean("Favorito"));
                    channelObj.setNumber(jsonObject.getInt("Number"));
                    channelObj.setRefer(jsonObject.getString("Refer"));
                    channelObj.setExtension(jsonObject.getString("Extencion"));
                    channelObj.setPageCmd(jsonObject.getString("CmdPage"));
                    channelObj.setPassword(jsonObject.getString("Contrasena"));
                    channelObj.setGuideId(jsonObject.getString("GuiaID"));
                    channelObj.setExtras(jsonObject.getString("Extras"));
                    channelList.add(channelObj);

                    // At fixed positions an extra copy of type 877 is inserted
                    if (i == 6 || i == 12 || i == 18 || i == 24 || i == 30 || i == 36 ||
                            i == 42 || i == 48 || i == 54 || i == 60 || i == 66 || i == 72) {

                        // Every field is copied from the same JSON row, so the copy matches the
                        // original except for its type.
                        model.Channel obj = new model.Channel();
                        obj.setName(jsonObject.getString("Name"));
                        obj.setId(jsonObject.getInt("ChannelID"));
                        obj.setSynopsis(jsonObject.getString("Sinopsis"));
                        obj.setCmd(jsonObject.getString("Cmd"));
                        obj.setPlayerUrl(jsonObject.getString("Ureproductor"));
                        obj.setCategoryId(jsonObject.getInt("CategoriaLiveID"));
                        obj.setLogo(jsonObject.getString("Logo"));
                        obj.setBlocked(jsonObject.getBoolean("Bloqueada"));
                        // The fixed type value 877 is the only thing that distinguishes the copy
                        // from the channel added just before it.
                        obj.setType(877);
                        obj.setFavorite(jsonObject.getBoolean("Favorito"));
                        obj.setNumber(jsonObject.getInt("Number"));
                        obj.setRefer(jsonObject.getString("Refer"));
                        obj.setExtension(jsonObject.getString("Extencion"));
                        obj.setPageCmd(jsonObject.getString("CmdPage"));
                        obj.setPassword(jsonObject.getString("Contrasena"));

                        obj.setGuideId(jsonObject.getString("GuiaID"));
                        obj.setExtras(jsonObject.getString("Extras"));

                        channelList.add(obj);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return channelList;
    }

    /**
     * Builds each Category from its id, name and blocked flag, keeping the server's order.
     */
    public static ArrayList<model.Category> parseCategories(String response){
        JSONObject json_data;
        ArrayList<model.Category> categoryList = new ArrayList<>();
        try {
            json_data = new JSONObject(response);
            JSONArray jArray = json_data.getJSONArray("Data");
            if(jArray != null) {
                for(int i = 0; i < jArray.length(); i++) {
                    JSONObject obj = jArray.getJSONObject(i);
                    model.Category categoryobj = new model.Category(obj.getInt("CategoriaLiveID"), obj.getString("Categoria"), obj.getBoolean("Bloqueada"));
                    categoryList.add(categoryobj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return categoryList;
    }

    /**
     * Same parsing as parseCategories, but categories flagged as blocked are left out.
     */
    public static ArrayList<model.Category> parseUnlockedCategories(String response){
        JSONObject json_data;
        ArrayList<model.Category> categoryList = new ArrayList<>();
        try {
            json_data = new JSONObject(response);
            JSONArray jArray = json_data.getJSONArray("Data");
            if(jArray != null) {
                for(int i = 0; i < jArray.length(); i++) {
                    JSONObject obj = jArray.getJSONObject(i);
                    model.Category categorytmp = new model.Category(obj.getInt("CategoriaLiveID"), obj.getString("Categoria"), obj.getBoolean("Bloqueada"));
                    if (!categorytmp.isBlocked())
                        categoryList.add(categorytmp);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return categoryList;
    }

    /**
     * Returns the "codigoValido" int from the "Data" object. Any parse failure returns 0, the same
     * result as a response that carries 0.
     */
    public static int parseValidCode(String response){
        JSONObject json_data;
        int isvalid = 0;
        try {
            json_data = new JSONObject(response);
            JSONObject aData = json_data.getJSONObject("Data");
            if(aData != null) {
                isvalid = aData.getInt("codigoValido");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isvalid;
    }

}

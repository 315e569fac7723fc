package com.valnovia.valnovia.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import com.guiapa.guiapa.R;
import com.marcinmoskala.videoplayview.VideoPlayView;
import com.squareup.picasso.Picasso;

import adapters.ChannelListAdapter;

import model.Channel;
import model.MediaItem;
import model.PortalSettings;
import model.ServerItem;

import app.portal.ActivationApi;
import app.portal.AppHelper;
import app.portal.EndpointUrls;
import app.portal.PortalApi;
import app.portal.Preferences;
import app.portal.SignedUrl;

import data.DataStore;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ReproductorSecundarioActivity extends AppCompatActivity implements VideoRendererEventListener
{
    private VideoPlayView videoView;
    Toolbar toolbar;
    private SimpleExoPlayer player;
    private MediaSource mediaSource;

    String currentUrl = "";
    String playerUrl = "";
    int categoryId = 0;
    private static String title = "";
    int channelCode = 0;
    int streamType = 0;
    int channelNumber = 0;
    String resolvedUrl = "";
    String channelApiUrl = "";
    String finalUrl = "";

    private final DataStore dataStore = new DataStore();

    //Variables Control de transmisiones
    String referer = "";
    String extension = "";
    String pageUrl = "";
    String password = "";

    //Bandera para mostrar o esconder la lista de canales
    boolean panelOpen = true;

    boolean useExternalPlayer = true;
    final int fixedMode = 1;
    boolean noInternet;

    ImageView categoryImage;
    ListView channelList;

    RelativeLayout playerSelectLayout;
    Button selectPlayerButton;
    Button appPlayerButton;
    Button alwaysAppPlayerButton;
    RelativeLayout playerSelectBackground;

    RelativeLayout qualityLayout;
    RelativeLayout qualitySelectBackground;
    Button qualityButton1;
    Button qualityButton2;
    Button qualityButton3;

    ArrayList<Channel> channels = new ArrayList<>();
    ArrayList<ServerItem> sources = new ArrayList<>();
    ArrayList<MediaItem> qualities = new ArrayList<>();
    Preferences preferences;
    RequestQueue requestQueue;

    RelativeLayout loadingLayout;
    PowerManager.WakeLock wakeLock;
    /** A channel that cannot be played: the error message, and the loading overlay hidden. */
    final Runnable playFailed = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(getApplicationContext(), "Ocurrio un error al reproducir el canal", Toast.LENGTH_LONG).show();
            loadingLayout.setVisibility(View.GONE);
        }
    };

    // Was a listener callback; the 2.14 VideoRendererEventListener replaced it with onVideoSizeChanged(VideoSize).
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.v("MainActivity", "onVideoSizeChanged [ width: " + width + " height: " + height + "]");
    }

    /* Metodo para cuando la orientación de la pantalla cambie */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_reproductorsecundario);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        try {
            if(!AppHelper.isConnected(getApplicationContext()))
            {
                noInternet = true;
            }
        }
        catch (Exception e)
        {
            noInternet = false;
        }

        preferences = new Preferences(getApplicationContext());

        //Recibo el parametro de la vista anterior
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            currentUrl = (String) extras.get("UrlCanal");
            categoryId = (int) extras.get("CategoriaLiveID");
            channelCode = (int) extras.get("CodCanal");
            streamType = (int) extras.get("Tipo");
            playerUrl = (String) extras.get("Ureproductor");
            channelNumber = (int) extras.get("Number");
            referer = (String) extras.get("Refer");
            extension = (String) extras.get("Extencion");
            pageUrl = (String) extras.get("UrlPage");
            password = (String) extras.get("Contrasena");
            title = (String) extras.get("Titulo");
        }

        categoryImage = findViewById(R.id.imgCategorias);
        channelList = findViewById(R.id.lstcanalescategoria);
        playerSelectLayout = findViewById(R.id.lytReproductorSelect);
        playerSelectBackground = findViewById(R.id.lytReproductorSelectf);
        selectPlayerButton = findViewById(R.id.btnSeleccionarReproductor);
        appPlayerButton = findViewById(R.id.btnReproductorAplicacion);
        alwaysAppPlayerButton = findViewById(R.id.btnReproductorAplicacionSiempre);
        qualityLayout = findViewById(R.id.lytTipoPelicula);
        qualitySelectBackground = findViewById(R.id.lytTipoPeliculaSelect);
        qualityButton1 = findViewById(R.id.btnTipoUno);
        qualityButton2 = findViewById(R.id.btnTipoDos);
        qualityButton3 = findViewById(R.id.btnTipoTres);
        requestQueue = Volley.newRequestQueue(this);
        toolbar = findViewById(R.id.toolbarr);
        setSupportActionBar(toolbar);
        loadingLayout = findViewById(R.id.lytCargando);

        categoryImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        appPlayerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                playInternal(finalUrl);
                AppHelper.setVisibilityAnimated(playerSelectLayout, View.GONE);

            }
        });

        alwaysAppPlayerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                preferences.setAlwaysAppPlayer(true);
                playInternal(finalUrl);
                AppHelper.setVisibilityAnimated(playerSelectLayout, View.GONE);
            }
        });

        selectPlayerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intento = new Intent(Intent.ACTION_VIEW);
                intento.setDataAndType(Uri.parse(finalUrl), "video/*");
                intento.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intento, "Seleccionar Reproductor"));
            }
        });

        qualityButton1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finalUrl = qualities.get(0).getUrl();
                AppHelper.setVisibilityAnimated(qualityLayout, View.GONE);
                AppHelper.setVisibilityAnimated(playerSelectLayout, View.VISIBLE);
            }
        });

        qualityButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finalUrl = qualities.get(1).getUrl();
                AppHelper.setVisibilityAnimated(qualityLayout, View.GONE);
                AppHelper.setVisibilityAnimated(playerSelectLayout, View.VISIBLE);
            }
        });

        qualityButton3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finalUrl = qualities.get(2).getUrl();
                AppHelper.setVisibilityAnimated(qualityLayout, View.GONE);
                AppHelper.setVisibilityAnimated(playerSelectLayout, View.VISIBLE);
            }
        });

        playerSelectLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        qualityLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AppHelper.openPlayer(channels.get(i), getApplicationContext());
                finish();
            }
        });

        loadingLayout.setVisibility(View.VISIBLE);

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WAKE_LOCK}, 1);
        }
        else
        {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "no sleep");
            wakeLock.acquire();
        }
        videoView = findViewById(R.id.vvReproductor);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        toolbar.setVisibility(View.GONE);

        categoryImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(panelOpen)
                {
                    if(channels.size() > 0)
                    {
                        panelOpen = false;
                        categoryImage.setImageResource(R.drawable.ic_arrowrightbox);
                        slideUp(channelList);
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "Los canales no fueron cargados", Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    panelOpen = true;
                    categoryImage.setImageResource(R.drawable.ic_viewheadline);
                    slideDown(channelList);
                }
            }
        });

        if(streamType == 3)
        {
            categoryImage.setVisibility(View.GONE);
            loadSourcesFromJson();
        }
        else
        {
            loadChannelList();

            if(!currentUrl.equals(""))
            {
                resolveStreamByType(currentUrl, playerUrl);
            }
            else
            {
                loadStreamByCode();
            }
        }

        applyTheme();

        if(preferences.getLaunchMode() == 1)
        {
            ActivationApi.Launcher.launch(getApplicationContext(), this);
        }
    }

    /* Metodo para asignar el tema general de la aplicacion */
    @SuppressLint("ResourceType")
    private void applyTheme()
    {
        if(preferences.isDarkTheme())
        {
            channelList.setBackgroundColor(Color.parseColor(getString(R.color.fondonegro)));
            playerSelectBackground.setBackgroundColor(Color.parseColor(getString(R.color.fondonegro)));
            qualitySelectBackground.setBackgroundColor(Color.parseColor(getString(R.color.fondonegro)));
        }
        else
        {
            channelList.setBackgroundColor(Color.parseColor(getString(R.color.blanco)));
            playerSelectBackground.setBackgroundColor(Color.parseColor(getString(R.color.blanco)));
            qualitySelectBackground.setBackgroundColor(Color.parseColor(getString(R.color.blanco)));
        }
    }

    public static boolean isNumeric(String string)
    {
        try
        {
            Integer.parseInt(string);
        }
        catch (Exception nfe)
        {
            return false;
        }

        return true;
    }

    private void loadStreamByCode()
    {
        EndpointUrls endpointUrls = new EndpointUrls(getApplicationContext());
        String ucode = AppHelper.encryptWithPreferenceKey(String.valueOf(channelCode), getApplicationContext());

        try
        {
            ucode = URLEncoder.encode(ucode,"utf-8");
        }
        catch (Exception ex)
        {

        }

        String url = endpointUrls.channelByCodeUrl(ucode, preferences.getToken());
        loadingLayout.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                channels = AppHelper.parseChannels(s);

                if(channels != null)
                {
                    if(channels.size() > 0)
                    {
                        //Aqui hago la validacion si el dato es el codigo del canal
                        currentUrl = AppHelper.decryptWithPreferenceKey(channels.get(0).getUrl(), getApplicationContext());
                        playerUrl = AppHelper.decryptWithPreferenceKey(channels.get(0).getPlayerUrl(), getApplicationContext());
                        boolean resultado = isNumeric(currentUrl);

                        if(resultado)
                        {
                            loadDataFromApi();
                        }
                        else
                        {
                            finalUrl = currentUrl;

                            if(preferences.getPlayerPackage() == null || preferences.getPlayerPackage().equals(""))
                            {
                                if(preferences.isAlwaysAppPlayer())
                                {
                                    playInternal(currentUrl);
                                }
                                else
                                {
                                    AppHelper.setVisibilityAnimated(playerSelectLayout, View.VISIBLE);
                                }
                            }
                            else
                            {
                                if(useExternalPlayer)
                                {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.parse(finalUrl), "video/*");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setPackage(preferences.getPlayerPackage());
                                    startActivity(Intent.createChooser(intent, "Seleccionar Reproductor"));
                                    finish();
                                }
                            }
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                playFailed.run();
            }
        });

        requestQueue.add(stringRequest);
    }

    private void loadChannelList()
    {
        EndpointUrls endpointUrls = new EndpointUrls(getApplicationContext());
        String url =  endpointUrls.categoryChannelsUrl(categoryId, preferences.getUserId());

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                channels = AppHelper.parseChannels(s);

                if(channels != null)
                {
                    ChannelListAdapter adapter = new ChannelListAdapter(ReproductorSecundarioActivity.this, channels, true, false, false);
                    channelList.setAdapter(adapter);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = AppHelper.buildAuthHeaders(getApplicationContext());
                return headers;
            }
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void loadSourcesFromJson()
    {
        Preferences userPreferences = new Preferences(ReproductorSecundarioActivity.this);
        EndpointUrls endpointUrls = new EndpointUrls(getApplicationContext());

        String urls = endpointUrls.serversUrl();

        String userid = AppHelper.encryptWithPreferenceKey(String.valueOf(userPreferences.getUserId()), getApplicationContext());
        String id = AppHelper.encryptWithPreferenceKey(String.valueOf(channelCode), getApplicationContext());

        JSONObject jsonBody = new JSONObject();
        try
        {
            jsonBody.put("UsuarioidS", userid);
            jsonBody.put("IdS", id);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        JsonObjectRequest jorequest = new JsonObjectRequest(Request.Method.POST, urls, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject data) {
                sources = AppHelper.parseServerItems(data.toString());

                if(sources != null)
                {
                    if(sources.size() > 0)
                    {
                        currentUrl = AppHelper.decryptWithPreferenceKey(sources.get(0).getUrl(), getApplicationContext());
                        boolean resultado = isNumeric(currentUrl);

                        if(resultado)
                        {
                            loadDataFromApi();
                        }
                        else
                        {
                            finalUrl = currentUrl;

                            if(preferences.getPlayerPackage() == null || preferences.getPlayerPackage().equals(""))
                            {
                                if(preferences.isAlwaysAppPlayer())
                                {
                                    playInternal(currentUrl);
                                }
                                else
                                {
                                    AppHelper.setVisibilityAnimated(playerSelectLayout, View.VISIBLE);
                                }
                            }
                            else
                            {
                                if(useExternalPlayer)
                                {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.parse(finalUrl), "video/*");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setPackage(preferences.getPlayerPackage());
                                    startActivity(Intent.createChooser(intent, "Seleccionar Reproductor"));
                                    finish();
                                }
                            }
                        }
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                playFailed.run();
            }
        });

        requestQueue.add(jorequest);
    }

    /* Metodo para reproducir directamente la url del canal */
    private void startPlayback()
    {
        finalUrl = currentUrl;

        if(preferences.getPlayerPackage() == null || preferences.getPlayerPackage().equals(""))
        {
            if(preferences.isAlwaysAppPlayer())
            {
                playInternal(currentUrl);
            }
            else
            {
                AppHelper.setVisibilityAnimated(playerSelectLayout, View.VISIBLE);
            }
        }
        else
        {
            if(useExternalPlayer)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(finalUrl), "video/*");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage(preferences.getPlayerPackage());
                startActivity(Intent.createChooser(intent, "Seleccionar Reproductor"));
                finish();
            }
        }
    }

    private void resolveStreamByType(String stream, String playerLink)
    {
        currentUrl = AppHelper.decryptWithPreferenceKey(stream, getApplicationContext());
        playerUrl = AppHelper.decryptWithPreferenceKey(playerLink, getApplicationContext());

        if (streamType == 99 || streamType == 98)
        {
            loadDataFromApi();
        }
        else if (streamType == 4 || streamType == 5)
        {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        Connection.Response response;

                        if (password.equals("")) {
                            response = Jsoup.connect(pageUrl).ignoreContentType(true)
                                    .userAgent(playerUrl).referrer(referer).timeout(15000).followRedirects(true)
                                    .execute();
                        }
                        else
                        {
                            if (pageUrl.contains("swiftstreamz"))
                            {
                                //Recibo la clave y la separo de dos puntos
                                String[] keys = password.split(":");
                                //Recibo el metodo para hacer la petición
                                //Por defecto enviamos metodo POST
                                Connection.Method method = Connection.Method.POST;
                                //Mapa de key y parametro
                                Map<String, String> data = new HashMap<>();
                                String datos = "";

                                int metodo = 1;

                                for (String key : password.split(","))
                                {
                                    keys = key.split(":");

                                    if (keys[0].contains("letra") || keys[0].contains("datos") || keys[0].contains("metodo"))
                                    {
                                        if(keys[0].contains("metodo"))
                                        {
                                            metodo = Integer.parseInt(keys[1]);
                                        }
                                        else if(keys[0].contains("datos"))
                                        {
                                            datos = keys[1];
                                        }

                                    }
                                    else
                                    {
                                        data.put(keys[0], keys[1]);
                                    }
                                }

                                if(metodo == 2)
                                {
                                    method = Connection.Method.GET;
                                }

                                response = Jsoup.connect(pageUrl).ignoreContentType(true)
                                        .timeout(15000).followRedirects(true).data(data).userAgent(playerUrl)
                                        .method(method).requestBody(datos)
                                        .execute();
                            }
                            else
                            {
                                //Recibo la clave y la separo de dos puntos
                                String[] keys = password.split(":");
                                //keys[0] recibe el nombre, keys[1] el valor
                                response = Jsoup.connect(pageUrl).ignoreContentType(true)
                                        .userAgent(playerUrl).referrer(referer).timeout(15000).followRedirects(true)
                                        .header(keys[0], keys[1])
                                        .execute();
                            }
                        }
                        //Parseo la respuesta en texto plano
                        Document doc = response.parse();
                        //Leo el patron que tiene el doc obtenido en el JS
                        Pattern pattern = Pattern.compile(extension);
                        //Se parsea el url con el patron que tiene JS
                        Matcher matcher = pattern.matcher(doc.toString());
                        if (pageUrl.contains("swiftstreamz"))
                        {
                            //Limpiamos la respuesta
                            String response2 = doc.toString()
                                    .replace("<html>", "").replace("</html>", "")
                                    .replace("<head>", "").replace("</head>", "")
                                    .replace("<body>", "").replace("</body>", "")
                                    .replaceAll("\\n", "").trim();
                            //Parametros para el replace del token
                            for (String key : password.split(","))
                            {
                                String[] keys = key.split(":");
                                if (keys[0].contains("letra"))
                                {
                                    int position = Integer.parseInt(keys[0].replace("letra", ""));
                                    int count = Integer.parseInt(keys[1]);
                                    response2 = response2.substring(0, position) + response2.substring(position + count, response2.length());
                                }
                            }
                            currentUrl += response2;

                        }
                        else
                        {
                            while (matcher.find()) {
                                System.out.println("Full match: " + matcher.group(0));
                                for (int i = 1; i <= matcher.groupCount(); i++) {
                                    currentUrl = matcher.group(i);
                                    currentUrl = currentUrl.replace("'", "");

                                    if (streamType == 4 && !currentUrl.toUpperCase().contains("HTTP")) {
                                        currentUrl = "http:" + currentUrl;
                                        currentUrl = currentUrl.replace("&amp;", "&");
                                    } else if (streamType == 5 && !currentUrl.toUpperCase().contains("HTTP")) {
                                        currentUrl = "https:" + currentUrl;
                                        currentUrl = currentUrl.replace("&amp;", "&");
                                    }
                                }
                            }
                        }
                    }
                    catch (IOException e)
                    {

                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startPlayback();
                        }
                    });

                }
            }).start();
        }
        else if (streamType == 6)
        {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        String[] keys2 = password.split(":");
                        Connection.Response req;
                        Connection.Method method = Connection.Method.POST;
                        Map<String, String> data = new HashMap<>();
                        int metodo = 1;

                        String palabra1 = "";
                        String palabra2 = "";
                        String palabra3 = "";
                        String palabra4 = "";
                        String datos = "";
                        for (String key : password.split(","))
                        {
                            keys2 = key.split(":");

                            if (keys2[0].contains("palabra") || keys2[0].contains("datos") || keys2[0].contains("metodo"))
                            {
                                if(keys2[0].contains("metodo"))
                                {
                                    metodo = Integer.parseInt(keys2[1]);
                                }
                                else if(keys2[0].contains("datos"))
                                {
                                    datos = keys2[1];
                                }
                                else if(keys2[0].contains("palabra1"))
                                {
                                    palabra1 = keys2[1];
                                }
                                else if(keys2[0].contains("palabra2"))
                                {
                                    palabra2 = keys2[1];
                                }
                                else if(keys2[0].contains("palabra3"))
                                {
                                    palabra3 = keys2[1];
                                }
                                else if(keys2[0].contains("palabra4"))
                                {
                                    palabra4 = keys2[1];
                                }
                            }
                            else
                            {
                                data.put(keys2[0], keys2[1]);
                            }
                        }

                        if(metodo == 2)
                        {
                            method = Connection.Method.GET;
                        }

                        req = Jsoup.connect(referer).ignoreContentType(true).timeout(15000).followRedirects(true)
                                    .data(data).userAgent(playerUrl).method(method).requestBody(datos)
                                    .execute();

                        Document doc = req.parse();

                        String[] stformaa = doc.toString().split(palabra1);
                        String StLimpia = stformaa[1];
                        if (StLimpia.length() < 20)
                        {
                            StLimpia = stformaa[2];
                        }
                        StLimpia = StLimpia.split(palabra2)[0];
                        String URLTOKEN = StLimpia.replace(":", "").replace(":", "").replace(",", "")
                                .replace("\"", "").replace("{", "").replace("}", "").replace("<body>", "")
                                .replace("<head>", "").replace("<html>", "").replace("</body>", "")
                                .replace("</head>", "").replace("</html>", "").trim();

                        //Seteo del url el token real
                        pageUrl = pageUrl.replace("<|tokenobtenido|>", URLTOKEN);

                        req = Jsoup.connect(pageUrl).ignoreContentType(true).timeout(15000).followRedirects(true)
                                .data(data).userAgent(playerUrl).method(method).requestBody(datos)
                                .execute();

                        doc = req.parse();

                        String[] formaa = doc.toString().split(palabra3);
                        String limpia = formaa[1];
                        limpia = limpia.split(palabra4)[0];
                        limpia = limpia.replace(":", "").replace(",", "")
                                .replace("\"", "").replace("{", "").replace("}", "").replace("<body>", "")
                                .replace("<head>", "").replace("<html>", "").replace("</body>", "")
                                .replace("</head>", "").replace("</html>", "").trim();

                        currentUrl += limpia;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startPlayback();
                            }
                        });
                    }
                    catch (IOException | IndexOutOfBoundsException e)
                    {
                        runOnUiThread(playFailed);
                    }

                }
            }).start();
        }
        else if (streamType == 7)
        {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        String[] keys2 = password.split(":");
                        Connection.Response req;
                        Connection.Method method = Connection.Method.POST;
                        Map<String, String> data = new HashMap<>();
                        int metodo = 1;

                        String palabra1 = "";
                        String palabra2 = "";
                        String palabra3 = "";
                        String palabra4 = "";
                        String datos = "";
                        for (String key : password.split(","))
                        {
                            keys2 = key.split("~");

                            if (keys2[0].contains("palabra") || keys2[0].contains("datos") || keys2[0].contains("metodo"))
                            {
                                if(keys2[0].contains("metodo"))
                                {
                                    metodo = Integer.parseInt(keys2[1]);
                                }
                                else if(keys2[0].contains("datos"))
                                {
                                    datos = keys2[1];
                                }
                                else if(keys2[0].contains("palabra1"))
                                {
                                    palabra1 = keys2[1];
                                }
                                else if(keys2[0].contains("palabra2"))
                                {
                                    palabra2 = keys2[1];
                                }
                                else if(keys2[0].contains("palabra3"))
                                {
                                    palabra3 = keys2[1];
                                }
                                else if(keys2[0].contains("palabra4"))
                                {
                                    palabra4 = keys2[1];
                                }
                            }
                            else
                            {
                                data.put(keys2[0], keys2[1]);
                            }
                        }

                        if(metodo == 2)
                        {
                            method = Connection.Method.GET;
                        }

                        req = Jsoup.connect(referer).ignoreContentType(true).timeout(15000).followRedirects(true)
                                .method(method).execute();

                        Document doc = req.parse();

                        String response2 = doc.toString()
                                .replace("<body>", "").replace("<head>", "")
                                .replace("<html>", "").replace("</body>", "")
                                .replace("</head>", "").replace("</html>", "")
                                .replace("{@urlkeytime:1}", palabra1)
                                .replace("{@urlkeytime:2}", palabra2).replace("{@urlkeytime:3}", palabra3)
                                .trim();

                        currentUrl = response2.replace("Segment", currentUrl + "Segment").replace(").ts", ").ts.m3u8");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startPlayback();
                            }
                        });
                    }
                    catch (IOException e)
                    {
                        runOnUiThread(playFailed);
                    }

                }
            }).start();
        }
        else if (streamType == 8)
        {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try
                    {
                        String[] keys2;
                        Connection.Response req;
                        Connection.Method method = Connection.Method.POST;
                        Map<String, String> data = new HashMap<>();
                        int metodo = 1;

                        String palabra1 = "";
                        String palabra2 = "";
                        String datos = "";
                        for (String key : password.split(","))
                        {
                            keys2 = key.split(":");

                            if (keys2[0].contains("palabra") || keys2[0].contains("datos") || keys2[0].contains("metodo"))
                            {
                                if(keys2[0].contains("metodo"))
                                {
                                    metodo = Integer.parseInt(keys2[1]);
                                }
                                else if(keys2[0].contains("datos"))
                                {
                                    datos = keys2[1];
                                }
                                else if(keys2[0].contains("palabra1"))
                                {
                                    palabra1 = keys2[1];
                                }
                                else if(keys2[0].contains("palabra2"))
                                {
                                    palabra2 = keys2[1];
                                }
                            }
                            else
                            {
                                data.put(keys2[0], keys2[1]);
                            }
                        }

                        if(metodo == 2)
                        {
                            method = Connection.Method.GET;
                        }

                        req = Jsoup.connect(pageUrl).ignoreContentType(true).timeout(15000).followRedirects(true)
                                    .data(data).userAgent(playerUrl).method(method).requestBody(datos)
                                    .execute();

                        Document doc = req.parse();

                        String[] form = doc.toString().split(palabra1)[1].split(palabra2);
                        String signingKey = form[0].replace(":", "").replace(":", "").replace(",", "")
                                .replace("\"", "").replace("{", "").replace("}", "").replace("<body>", "")
                                .replace("<head>", "").replace("<html>", "").replace("</body>", "")
                                .replace("</head>", "").replace("</html>", "");

                        String expiry = form[1].replace(":", "").replace(":", "").replace(",", "")
                                .replace("\"", "").replace("{", "").replace("}", "").replace("<body>", "")
                                .replace("<head>", "").replace("<html>", "").replace("</body>", "")
                                .replace("</head>", "").replace("</html>", "");

                        signingKey = signingKey.trim();
                        expiry = expiry.trim();

                        currentUrl = new SignedUrl(ReproductorSecundarioActivity.this, currentUrl, signingKey, expiry).build();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startPlayback();
                            }
                        });
                    }
                    catch (IOException | IndexOutOfBoundsException e)
                    {
                        runOnUiThread(playFailed);
                    }

                }
            }).start();
        }
        else if (streamType == 101)
        {
            loadQualities();
        }
        else
        {
            startPlayback();
        }
    }

    private void playInternal(String urlcanal)
    {
        loadingLayout.setVisibility(View.VISIBLE);

        if(urlcanal.isEmpty())
        {
            Toast.makeText(getApplicationContext(), "Ocurrio un error al reproducir el canal", Toast.LENGTH_LONG).show();
            loadingLayout.setVisibility(View.GONE);
        }
        else
        {
            currentUrl = urlcanal;

            videoView.setVideoUrl(currentUrl);
            videoView.setAutoplay(true);
            videoView.setLooping(true);
            videoView.setOnVideoFinishedListener(new Function0<Unit>() {
                @Nullable
                @Override
                public Unit invoke() {
                    loadingLayout.setVisibility(View.GONE);
                    return null;
                }
            });
            videoView.setOnVideoReadyListener(new Function0<Unit>() {
                @Nullable
                @Override
                public Unit invoke() {
                    loadingLayout.setVisibility(View.GONE);
                    return null;
                }
            });
            Picasso.with(this).load(R.drawable.playimage).into(videoView.getImageView());
        }
    }

    private void loadDataFromApi()
    {
        loadingLayout.setVisibility(View.VISIBLE);
        EndpointUrls endpointUrls = new EndpointUrls(getApplicationContext());
        channelApiUrl = endpointUrls.portalUrl(channelNumber);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, channelApiUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try
                {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject jsonObject2 = jsonObject.getJSONObject("Data");

                    final PortalSettings settings = new PortalSettings();
                    settings.setMac(jsonObject2.get("mac").toString());
                    settings.setLogin(jsonObject2.get("login").toString());
                    settings.setPortal(jsonObject2.get("portal").toString());
                    settings.setRefer(jsonObject2.get("refer").toString());
                    settings.setRefer2(jsonObject2.get("refer2").toString());
                    settings.setToken(jsonObject2.get("token").toString());
                    settings.setAlmacenaToken(jsonObject2.get("almacenaToken").toString());
                    settings.setEsperarToken(jsonObject2.get("esperarToken").toString());
                    settings.setDevice(jsonObject2.get("device").toString());
                    settings.setValidaDevice(jsonObject2.get("validaDevice").toString());
                    settings.setCutOff(jsonObject2.get("cut_off").toString());
                    settings.setOrigin(jsonObject2.get("origin").toString());

                    if(settings.getLogin() != null && !settings.getLogin().equals(""))
                    {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                resolvedUrl = PortalApi.resolveStreamUrl(currentUrl, playerUrl, settings, channelApiUrl, getApplicationContext());
                                finalUrl = resolvedUrl;

                                if(preferences.getPlayerPackage() == null || preferences.getPlayerPackage().equals(""))
                                {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try
                                            {
                                                playInternal(resolvedUrl);
                                            }
                                            catch (Exception ex)
                                            {

                                            }
                                        }
                                    });
                                }
                                else
                                {
                                    if(useExternalPlayer)
                                    {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setDataAndType(Uri.parse(finalUrl), "video/*");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setPackage(preferences.getPlayerPackage());
                                        startActivity(Intent.createChooser(intent, "Seleccionar Reproductor"));
                                        finish();
                                    }
                                }
                            }
                        }).start();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    playFailed.run();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                playFailed.run();
            }
        });

        requestQueue.add(stringRequest);
    }

    private void loadQualities()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, pageUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                qualities = AppHelper.parseMediaItems(s);

                if(qualities.size() >= 1)
                {
                    AppHelper.setVisibilityAnimated(qualityLayout, View.VISIBLE);
                    qualityButton1.setText("Calidad " + qualities.get(0).getQuality());
                    qualityButton1.setVisibility(View.VISIBLE);
                }

                if(qualities.size() >= 2)
                {
                    qualityButton2.setText("Calidad " + qualities.get(1).getQuality());
                    qualityButton2.setVisibility(View.VISIBLE);
                }

                if(qualities.size() >= 3)
                {
                    qualityButton3.setText("Calidad " + qualities.get(2).getQuality());
                    qualityButton3.setVisibility(View.VISIBLE);
                }

                loadingLayout.setVisibility(View.GONE);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadingLayout.setVisibility(View.GONE);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", password);
                return headers;
            }
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    // Was a listener callback; the 2.14 VideoRendererEventListener replaced it with onRenderedFirstFrame(Object, long).
    public void onRenderedFirstFrame(Surface surface) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 1: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PowerManager powerManager = (PowerManager) getSystemService(

                            Context.POWER_SERVICE);

                    //noinspection deprecation
                    wakeLock =

                            powerManager.newWakeLock(

                                    PowerManager.PARTIAL_WAKE_LOCK, "no sleep");

                    wakeLock.acquire();

                }

            }

            default:

                break;

        }


    }

    @Override
    public void onDroppedFrames(int count, long elapsed) {

    }

    @Override
    public void onVideoInputFormatChanged(Format format, DecoderReuseEvaluation evaluation) {
        VideoRendererEventListener.super.onVideoInputFormatChanged(format, evaluation);
    }

    @Override
    public void onVideoFrameProcessingOffset(long totalProcessingOffsetUs, int frameCount) {
        VideoRendererEventListener.super.onVideoFrameProcessingOffset(totalProcessingOffsetUs, frameCount);
    }

    @Override
    public void onVideoDecoderReleased(String decoderName) {
        VideoRendererEventListener.super.onVideoDecoderReleased(decoderName);
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {

    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {

    }

    @Override
    public void onVideoInputFormatChanged(Format format) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (player != null) {
            player.stop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v("MainActivity", "onDestroy()...");
        if (player != null) {
            player.release();
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    protected void onRestart() {
        if (player != null) {
            player.setMediaSource(mediaSource);
            player.setPlayWhenReady(true);
        }
        super.onRestart();
    }

    /* Menu popup de abajo */
    public void slideDown(View view){
        TranslateAnimation animate = new TranslateAnimation(0, view.getHeight()/1,0, 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.GONE);
    }

    /* Menu popup de arriba */
    public void slideUp(View view){
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animate = new TranslateAnimation(view.getWidth(),0, 0, 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

}

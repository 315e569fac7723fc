/*
 * Shows a three-level drill-down of series, their seasons and their episodes in one ListView, and
 * opens ReproductorActivity for a chosen episode. onCreate reads playback settings from the
 * launching intent and calls loadSeries. Tapping a row of type 1 calls loadSeasons, type 2 calls
 * loadEpisodes, and type 3 starts the player. Each loader posts the user id and a parent id to its
 * endpoint through Volley, then replaces the shared items list and adapter and records the level
 * reached in navigationLevel. onBackPressed reads that level to step back one level or leave, and
 * it reloads the parent list from the server because lists are not cached.
 */
package com.valnovia.valnovia.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.guiapa.guiapa.R;
import com.squareup.picasso.Picasso;

import app.portal.AppHelper;
import app.portal.EndpointUrls;
import app.portal.Preferences;

import model.ServerItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SeriesActivity extends Activity {

    /**
     * Created once in onCreate and stopped in onDestroy; all three loaders add their requests to
     * this queue.
     */
    RequestQueue requestQueue;
    ListView itemList;
    RelativeLayout loadingLayout;
    ImageButton backButton;
    private AdView adView;

    /**
     * selectedItemId holds the server id of the series last tapped. Back navigation from episodes
     * reloads its seasons with it, and it is decoded into the player's CategoriaLiveID.
     */
    String channelUrl = "", selectedItemId = "";
    int categoryId = 0, channelCode = 0, type = 0;
    String logoUrl = "", title = "";
    int number = 0;
    /**
     * Each successful load replaces this whole list, and it is null whenever
     * AppHelper.parseServerItems returns null.
     */
    ArrayList<ServerItem> items = new ArrayList<ServerItem>();
    // 1 = series list, 2 = seasons, 3 = episodes
    int navigationLevel = 1;
    /**
     * Titles remembered on tap and shown as row headings one level deeper: seriesTitle above
     * seasons and seasonTitle above episodes.
     */
    String seriesTitle = "", seasonTitle = "";
    /**
     * Playback settings copied from the launching intent and forwarded unchanged to the player.
     */
    String playerUrl = "", referer = "", extension = "", pageUrl = "", password = "";

    /**
     * The seriesId is sent exactly as the server gave it in the tapped row. navigationLevel
     * becomes 2 only on a successful response, so after an error the level and the list on screen
     * stay as they were.
     */
    private void loadSeasons(final String seriesId) {
        Preferences preferences = new Preferences(SeriesActivity.this);
        // Seasons come from the seasons endpoint, keyed by the encrypted user id and the id
        // of the chosen series.
        String seasonsUrl = new EndpointUrls(getApplicationContext()).seasonsUrl();
        String enUserId = AppHelper.encryptWithPreferenceKey(String.valueOf(preferences.getUserId()), getApplicationContext());
        JSONObject tempJsonObject = new JSONObject();
        try {
            tempJsonObject.put("UsuarioidS", enUserId);
            tempJsonObject.put("IdS", seriesId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        loadingLayout.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, seasonsUrl, tempJsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The adapter is swapped only when parsing yields a list, but the level
                        // below still advances in either case.
                        items = AppHelper.parseServerItems(response.toString());
                        if(items != null){
                            ItemAdapter itemAdapter = new ItemAdapter(SeriesActivity.this, items);
                            itemList.setAdapter(itemAdapter);
                        }
                        navigationLevel = 2;
                        loadingLayout.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingLayout.setVisibility(View.GONE);
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Same request shape as loadSeasons, with the season row's id. Success moves navigationLevel
     * to 3.
     */
    private void loadEpisodes(final String seasonId) {
        Preferences preferences = new Preferences(SeriesActivity.this);
        // Episodes come from the episodes endpoint, keyed by the season id as given by the server.
        String episodesUrl = new EndpointUrls(getApplicationContext()).episodesUrl();
        String enUserId = AppHelper.encryptWithPreferenceKey(String.valueOf(preferences.getUserId()), getApplicationContext());
        JSONObject tempJsonObject = new JSONObject();
        try {
            tempJsonObject.put("UsuarioidS", enUserId);
            tempJsonObject.put("IdS", seasonId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        loadingLayout.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, episodesUrl, tempJsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        items = AppHelper.parseServerItems(response.toString());
                        if(items != null){
                            ItemAdapter itemAdapter = new ItemAdapter(SeriesActivity.this, items);
                            itemList.setAdapter(itemAdapter);
                        }
                        navigationLevel = 3;
                        loadingLayout.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingLayout.setVisibility(View.GONE);
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * The IdS sent here is the Numero extra run through the same helper as the user id. The
     * CategoriaLiveID extra is not used, and the request shows no loading overlay.
     */
    private void loadSeries(){
        Preferences preferences = new Preferences(SeriesActivity.this);
        String seriesUrl = new EndpointUrls(getApplicationContext()).seriesUrl();
        String enUserId = AppHelper.encryptWithPreferenceKey(String.valueOf(preferences.getUserId()), getApplicationContext());
        String enCategoryId = AppHelper.encryptWithPreferenceKey(String.valueOf(number), getApplicationContext());
        JSONObject tempJsonObject = new JSONObject();
        try {
            tempJsonObject.put("UsuarioidS", enUserId);
            tempJsonObject.put("IdS", enCategoryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unlike the season and episode loads, this request does not show the loading layout; a
        // failed load leaves the current list in place and says so in a toast.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, seriesUrl, tempJsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        items = AppHelper.parseServerItems(response.toString());
                        if(items != null){
                            ItemAdapter itemAdapter = new ItemAdapter(SeriesActivity.this, items);
                            itemList.setAdapter(itemAdapter);
                        }
                        // Resetting to 1 lets the next back press leave the activity instead of
                        // reloading again.
                        navigationLevel = 1;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Ocurrio un error favor de intentar nuevamente", Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onBackPressed() {
        // Each step back is a fresh request. From level 3 the seasons of selectedItemId are
        // reloaded, and from level 2 the series list is reloaded. The level only changes when that
        // reload succeeds, so a failed reload keeps the user at the same level. Any other value
        // does nothing.
        if(navigationLevel == 1)
            super.onBackPressed();
        else if(navigationLevel == 2)
            loadSeries();
        else if(navigationLevel == 3)
            loadSeasons(selectedItemId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series);
        itemList = findViewById(R.id.lstTemporadaSerie);
        loadingLayout = findViewById(R.id.lytCargando);
        backButton = findViewById(R.id.imgBack);
        // Unlike the system back key, this button closes the activity at once from any level.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Banner ad requested with default targeting, independent of the list loads.
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        requestQueue = Volley.newRequestQueue(this);

        Bundle extras = getIntent().getExtras();
        // Every Integer extra must be present, because casting a missing value to Integer and
        // unboxing it into an int field throws NullPointerException. String extras may be absent,
        // but a null Logo would make logoUrl.equals fail in getView.
        if (extras != null) {
            channelUrl = (String) extras.get("UrlCanal");
            categoryId = (Integer) extras.get("CategoriaLiveID");
            channelCode = (Integer) extras.get("CodCanal");
            type = (Integer) extras.get("Tipo");
            number = (Integer) extras.get("Numero");
            logoUrl = (String) extras.get("Logo");
            title = (String) extras.get("Titulo");
            playerUrl = (String) extras.get("Ureproductor");
            referer = (String) extras.get("Refer");
            extension = (String) extras.get("Extencion");
            pageUrl = (String) extras.get("UrlPage");
            password = (String) extras.get("Contrasena");
        }

        // The first list is always the series list, and navigationLevel already starts at 1.
        loadSeries();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so that pending requests are not processed after the
        // activity is destroyed.
        requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Keeps its own reference to the list it was built with, which hides the activity's items
     * field inside this class. Rows and clicks therefore resolve against the list that was current
     * when this adapter was set.
     */
    class ItemAdapter extends ArrayAdapter<ServerItem>{

        Context context;
        List<ServerItem> items = new ArrayList<ServerItem>();

        public ItemAdapter(Context context, List<ServerItem> items) {
            super(context, R.layout.item_layaut_canales, items);
            this.context = context;
            this.items = items;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and convertView is ignored, so no recycled view
            // carries over an old click listener.
            View view = layoutInflater.inflate(R.layout.item_layaut_canales, parent, false);
            TextView txtTitulo = view.findViewById(R.id.txtTitulo);
            TextView txtDescripcion = view.findViewById(R.id.txtDescripcion);
            ImageView imgIcono = view.findViewById(R.id.imgLogo);
            ImageView imgFavorito = view.findViewById(R.id.imgFavorito);
            imgFavorito.setVisibility(View.GONE);

            // The heading shows the parent level. A type 1 series row shows the activity's Titulo,
            // a type 2 season row shows the tapped series' title, and a type 3 episode row shows
            // the tapped season's title. Any other type keeps the layout's default text.
            if(items.get(position).getType() == 1){
                txtTitulo.setText(title);
            }else if(items.get(position).getType() == 2){
                txtTitulo.setText(seriesTitle);
            }else if(items.get(position).getType() == 3){
                txtTitulo.setText(seasonTitle);
            }
            txtDescripcion.setText(items.get(position).getTitle());
            // Every row uses the same logo, the Logo extra, cropped to 50 by 50. An empty URL, or
            // an exception while building the request, falls back to the bundled placeholder.
            if(!logoUrl.equals("")){
                try{
                    Picasso.with(context)
                            .load(logoUrl)
                            .resize(50, 50)
                            .centerCrop()
                            .placeholder(R.drawable.placeholder)
                            .error(R.drawable.placeholder)
                            .into(imgIcono);
                }catch (Exception e){
                    Picasso.with(context)
                            .load(R.drawable.placeholder)
                            .resize(50, 50)
                            .centerCrop()
                            .placeholder(R.drawable.placeholder)
                            .error(R.drawable.placeholder)
                            .into(imgIcono);
                }
            }else{
                Picasso.with(context)
                        .load(R.drawable.placeholder)
                        .resize(50, 50)
                        .centerCrop()
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .into(imgIcono);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before loading, the title and id of the tapped row are stored so the next
                    // level can use them for headings, back navigation and player extras.
                    if(items.get(position).getType() == 1){
                        seriesTitle = items.get(position).getTitle();
                        selectedItemId = items.get(position).getId();
                        loadSeasons(items.get(position).getId());
                    }else if(items.get(position).getType() == 2){
                        seasonTitle = items.get(position).getTitle();
                        loadEpisodes(items.get(position).getId());
                    }else if(items.get(position).getType() == 3){
                        // Both ids pass through AppHelper.decryptWithPreferenceKey.
                        // Integer.parseInt throws NumberFormatException unless the returned text
                        // is a decimal integer.
                        int episodeId = Integer.parseInt(AppHelper.decryptWithPreferenceKey(items.get(position).getId(), getApplicationContext()));
                        int seriesId = Integer.parseInt(AppHelper.decryptWithPreferenceKey(selectedItemId, getApplicationContext()));
                        Intent playIntent = new Intent(getApplicationContext(), ReproductorActivity.class);
                        // The episode id and the decoded series id go into the channel-code and
                        // category slots, and Tipo 3 marks the content as an episode. The series
                        // title is sent as the description.
                        playIntent.putExtra("CodCanal", episodeId);
                        playIntent.putExtra("Titulo", items.get(position).getTitle());
                        playIntent.putExtra("Descripcion", seriesTitle);
                        playIntent.putExtra("UrlCanal", items.get(position).getUrl());
                        playIntent.putExtra("CategoriaLiveID", seriesId);
                        playIntent.putExtra("Tipo", 3);
                        playIntent.putExtra("Ureproductor", playerUrl);
                        playIntent.putExtra("Number", number);
                        playIntent.putExtra("Refer", referer);
                        playIntent.putExtra("Extencion", extension);
                        playIntent.putExtra("UrlPage", pageUrl);
                        playIntent.putExtra("Contrasena", password);
                        playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(playIntent);
                    }
                }
            });
            return view;
        }
    }
}

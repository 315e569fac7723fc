/*
 * Lists the channels matching a search term passed in the Busqueda extra. onCreate shows the term
 * as the title, runs the preference-driven entry ad and banner, colours the list and starts
 * loadChannels. loadChannels URL-encodes the term into the search URL and posts through the
 * activity's single Volley queue; onChannelsLoaded binds the parsed channels, while onSearchError
 * reloads until three errors in a row, then gives up with a toast. retryCount is the only state
 * carried between attempts and is reset on success or when giving up.
 */
package com.valnovia.valnovia.Activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import core.ApiJsonRequest
import core.ViewIds

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.guiapa.guiapa.R
import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.adsbase.StartAppAd

import adapters.ChannelListAdapter

import app.portal.AppConfig
import app.portal.AppHelper
import app.portal.EndpointUrls
import app.portal.Preferences

import model.Channel

import java.net.URLEncoder

import org.json.JSONObject

class CanalesBusquedaActivity : AppCompatActivity() {

    // ── Estado ──
    private var query = ""
    private var channels = ArrayList<Channel>()
    private var retryCount = 0
    private val queue by lazy { Volley.newRequestQueue(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_canalesbusqueda)

        setSupportActionBar(findViewById(ViewIds.toolbar))

        val prefs = Preferences(applicationContext)

        // Without extras the query stays empty and the title keeps its layout text; a Busqueda
        // extra that is not a String throws on the cast.
        intent.extras?.let { extra ->
            query = extra.get("Busqueda") as String
            findViewById<TextView>(ViewIds.titleText).text = query
        }

        // Unlike the channel detail screen, ad types 2 and 9 here fetch and show the stored
        // message, the same as type 6; the entry ad still runs only when status is 0.
        if (prefs.status == 0) {
            if (prefs.adType == 1 || prefs.adType == 3 || prefs.adType == 5 || prefs.adType == 8) {
                StartAppAd.showAd(this)
            } else if (prefs.adType == 2 || prefs.adType == 9) {
                AppHelper.fetchAndShowMessage(this, prefs.messageUrl, prefs.messageKey)
            } else if (prefs.adType == 6) {
                AppHelper.fetchAndShowMessage(this, prefs.messageUrl, prefs.messageKey)
            } else {
                AppHelper.loadInterstitialAd(this, Preferences(applicationContext).interstitialAdUnitId)
            }
        }

        // The banner choice follows adType alone and ignores status, with the same type groups as
        // the channel detail screen.
        if (prefs.adType == 1 || prefs.adType == 6 || prefs.adType == 8) {
            findViewById<RelativeLayout>(ViewIds.adContainer).layoutParams.height = 160
            val banner = Banner(this)
            val bannerParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            findViewById<RelativeLayout>(ViewIds.adContainer).addView(banner, bannerParams)
        } else if (prefs.adType == 2 || prefs.adType == 9) {
            // Sin banner para estos tipos
        } else {
            val adView = AdView(this)
            adView.setAdSize(AdSize.BANNER)
            adView.adUnitId = AppConfig.bannerAdUnitId
            adView.adListener = BusquedaAdListener()
            adView.loadAd(AdRequest.Builder().build())
            findViewById<RelativeLayout>(ViewIds.adContainer).addView(adView)
        }

        applyTheme()
        loadChannels()

        findViewById<ImageButton>(ViewIds.backButton).setOnClickListener { v -> onBackClicked(v) }
    }

    // ═══════════════════════════════════════
    // Cargar resultados de búsqueda
    // ═══════════════════════════════════════

    private fun loadChannels() {
        val prefs = Preferences(applicationContext)
        val urls = EndpointUrls(applicationContext)

        // If encoding throws, the raw term is used; otherwise UTF-8 form encoding turns "canal 5"
        // into "canal+5" and "é" into "%C3%A9".
        var encodedQuery = query
        try {
            encodedQuery = URLEncoder.encode(query, "utf-8")
        } catch (e: Exception) {
        }

        // The user id and the encoded term go into the URL, and the POST carries a null body.
        val url = urls.getChannelSearchUrl(prefs.userId, encodedQuery)
        findViewById<RelativeLayout>(ViewIds.loadingLayout).visibility = View.VISIBLE

        val listener = Response.Listener<JSONObject> { response -> onChannelsLoaded(response) }
        val errorListener = Response.ErrorListener { error -> onSearchError(error) }

        val request = ApiJsonRequest(Request.Method.POST, url, null, listener, errorListener, applicationContext)
        // Each attempt gets a 30 s timeout and one Volley retry, which sit below the
        // activity-level retry count.
        request.setRetryPolicy(DefaultRetryPolicy(30000, 1, 1f))
        queue.add(request)
    }

    private fun onChannelsLoaded(response: JSONObject) {
        // A success resets the failure count, so a later error gets three fresh attempts.
        retryCount = 0
        channels = AppHelper.parseChannels(response.toString())
        val adapter = ChannelListAdapter(this, channels, false, false, true)
        findViewById<ListView>(ViewIds.channelList).adapter = adapter
        findViewById<RelativeLayout>(ViewIds.loadingLayout).visibility = View.GONE
    }

    private fun onSearchError(error: VolleyError) {
        // Trace: the first and second errors raise retryCount to 1 and 2 and call loadChannels
        // again; the third raises it to 3, resets it, hides the loader and shows the toast, so
        // each search makes at most three requests.
        if (++retryCount >= 3) {
            retryCount = 0
            findViewById<RelativeLayout>(ViewIds.loadingLayout).visibility = View.GONE
            Toast.makeText(applicationContext, "Ocurrio un error al consultar los canales", Toast.LENGTH_SHORT).show()
        } else {
            // Each reload goes through the activity's one request queue.
            loadChannels()
        }
    }

    // ═══════════════════════════════════════
    // Tema
    // ═══════════════════════════════════════

    @SuppressLint("ResourceType")
    private fun applyTheme() {
        // Only the channel list is recoloured; the colour resources are read as strings and parsed
        // by Color.parseColor, hence the ResourceType suppression.
        val prefs = Preferences(applicationContext)
        if (prefs.esDark) {
            findViewById<ListView>(ViewIds.channelList).setBackgroundColor(Color.parseColor(getString(R.color.fondonegro)))
        } else {
            findViewById<ListView>(ViewIds.channelList).setBackgroundColor(Color.parseColor(getString(R.color.blanco)))
        }
    }

    // ═══════════════════════════════════════
    // Eventos
    // ═══════════════════════════════════════

    private fun onBackClicked(v: View) {
        finish()
    }

    override fun onDestroy() {
        // Stops the single queue used by every load attempt.
        queue.stop()
        super.onDestroy()
    }

    /**
     * Attached to the AdView banner; o and p call the AdListener versions and g is left empty.
     */
    class BusquedaAdListener : AdListener() {
        override fun o() { super.o() }
        override fun p() { super.p() }
        override fun g() {}
    }
}

/*
 * Shows one channel's detail screen. It copies the launching intent's extras into fields, shows an
 * entry ad and a banner chosen by stored preferences, applies the light or dark background and,
 * when a guide id was passed, posts it with the encrypted user id to load the schedule.
 * onGuideLoaded fills the now-playing views and progress bar from the first schedule entry and
 * binds the whole list, whose rows open GuiaDetalleActivity. The play button forwards the copied
 * extras to ReproductorActivity and closes this screen, while the floating button posts the
 * channel code to the favorite-toggle endpoint.
 */
package com.valnovia.valnovia.Activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ListView
import android.widget.ProgressBar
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
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.guiapa.guiapa.R
import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.adsbase.StartAppAd

import adapters.GuideAdapter

import app.portal.AppConfig
import app.portal.AppHelper
import app.portal.EndpointUrls
import app.portal.Preferences

import model.GuideItem

import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

class CanalDetalleActivity : AppCompatActivity() {

    // ── Intent / config ──
    private var streamUrl = ""
    /**
     * These fields are set only in onCreate from the intent extras and are passed on unchanged by
     * openPlayer; guideId and title are also used by the guide request and by the rows' detail
     * screen.
     */
    private var categoryId = 0
    private var channelCode = 0
    private var logoUrl = ""
    private var guideId = ""
    private var title = ""
    private var number = 0
    private var description = ""
    private var type = 0
    private var playerUrl = ""
    private var referrer = ""
    private var extension = ""
    private var pageUrl = ""
    private var password = ""
    private var extras = ""

    // ── Guía actual ──
    private var schedule = ArrayList<GuideItem>()
    /**
     * progress and minutesRemaining hold the first schedule entry's values, computed in
     * onGuideLoaded; they stay 0 when no guide loads, and onItemClicked sends them whichever row
     * is clicked.
     */
    private var progress = 0
    private var minutesRemaining = 0L
    /** The guide's request queue, stopped when the activity is destroyed. */
    private val queue by lazy { Volley.newRequestQueue(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detallecanal)

        setSupportActionBar(findViewById(ViewIds.toolbar))

        val prefs = Preferences(applicationContext)

        // Each extra is cast straight to String or Int, so every listed key must be present with
        // that type; when the intent carries no extras at all, the fields keep their empty
        // defaults.
        intent.extras?.let { extra ->
            streamUrl = extra.get("UrlCanal") as String
            categoryId = extra.get("CategoriaLiveID") as Int
            channelCode = extra.get("CodCanal") as Int
            type = extra.get("Tipo") as Int
            number = extra.get("Number") as Int
            guideId = extra.get("GuiaID") as String
            title = extra.get("Titulo") as String
            description = extra.get("Descripcion") as String
            playerUrl = extra.get("Ureproductor") as String
            referrer = extra.get("Refer") as String
            extension = extra.get("Extencion") as String
            pageUrl = extra.get("UrlPage") as String
            password = extra.get("Contrasena") as String
            extras = extra.get("Extras") as String
        }

        // The entry ad runs only when status is 0: ad types 1, 3, 5 and 8 show a StartApp ad, 2
        // and 9 show nothing, 6 fetches and shows a message from the stored URL and key, and any
        // other value loads an interstitial with the stored unit id.
        if (prefs.status == 0) {
            if (prefs.adType == 1 || prefs.adType == 3 || prefs.adType == 5 || prefs.adType == 8) {
                StartAppAd.showAd(this)
            } else if (prefs.adType == 2 || prefs.adType == 9) {
                // Sin anuncio de entrada para estos tipos
            } else if (prefs.adType == 6) {
                AppHelper.fetchAndShowMessage(this, prefs.messageUrl, prefs.messageKey)
            } else {
                AppHelper.loadInterstitialAd(this, Preferences(applicationContext).interstitialAdUnitId)
            }
        }

        // The banner depends on adType alone, not on status: types 1, 6 and 8 get a StartApp
        // banner pinned to the bottom centre of a container set to 160 pixels high, 2 and 9 get
        // none, and any other value gets a Google Mobile Ads banner.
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
            // The AdView gets its size and unit id before loadAd is called, and the request is
            // built with no extra targeting.
            val adView = AdView(this)
            adView.setAdSize(AdSize.BANNER)
            adView.adUnitId = AppConfig.bannerAdUnitId
            adView.adListener = DetalleAdListener()
            adView.loadAd(AdRequest.Builder().build())
            findViewById<RelativeLayout>(ViewIds.adContainer).addView(adView)
        }

        applyTheme()

        findViewById<ImageButton>(ViewIds.backButton).setOnClickListener { v -> onBackClicked(v) }
        findViewById<Button>(ViewIds.playButton).setOnClickListener { v -> openPlayer(v) }
        findViewById<FloatingActionButton>(ViewIds.sendChannelButton).setOnClickListener { v -> onFabClicked(v) }
        findViewById<ListView>(ViewIds.guideList).setOnItemClickListener { parent, view, pos, id -> onItemClicked(parent, view, pos, id) }

        findViewById<TextView>(ViewIds.titleText).text = title

        // An empty guideId means no guide request is sent; the now-playing text shows the no-guide
        // string and the list gets no adapter, so no row can be clicked.
        if (guideId != "") {
            loadGuide()
        } else {
            findViewById<TextView>(ViewIds.nowPlayingText).text = getString(R.string.str_noguia)
        }
    }

    // ═══════════════════════════════════════
    // Cargar guía
    // ═══════════════════════════════════════

    private fun loadGuide() {
        // Posts the guide id and encrypted user id as JSON through ApiJsonRequest; the loading
        // layout stays visible until onGuideLoaded or onGuideError hides it.
        val prefs = Preferences(applicationContext)
        val urls = EndpointUrls(applicationContext)

        val encryptedUserId = AppHelper.encryptWithPreferenceKey(prefs.userId.toString(), applicationContext)

        val body = JSONObject()
        // A JSONException from put is only printed, so the request still goes out with whatever
        // keys were added.
        try {
            body.put("GuiaID", guideId)
            body.put("UsuarioidS", encryptedUserId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val url = urls.guideUrl
        findViewById<RelativeLayout>(ViewIds.loadingLayout).visibility = View.VISIBLE

        val listener = Response.Listener<JSONObject> { response -> onGuideLoaded(response) }
        val errorListener = Response.ErrorListener { error -> onGuideError(error) }

        val request = ApiJsonRequest(Request.Method.POST, url, body, listener, errorListener, applicationContext)
        // Volley's DefaultRetryPolicy here gives a 30 s first timeout and one retry, and with
        // multiplier 1 the retry's timeout grows to 60 s, so onGuideError runs only after both
        // attempts fail.
        request.setRetryPolicy(DefaultRetryPolicy(30000, 1, 1f))
        queue.add(request)
    }

    private fun onGuideLoaded(response: JSONObject) {
        // The response is reparsed from its string form; schedule replaces the previous list and
        // is the same list the adapter and onItemClicked read.
        schedule = AppHelper.parseSchedules(response.toString())

        // Only the first entry drives the header views and the progress bar; an empty schedule
        // shows the updating message instead but still binds an empty adapter.
        if (schedule.size > 0) {
            findViewById<TextView>(ViewIds.startTimeText).text = AppHelper.formatTime(schedule[0].startTime)
            findViewById<TextView>(ViewIds.endTimeText).text = AppHelper.formatTime(schedule[0].endTime)
            findViewById<TextView>(ViewIds.nowPlayingText).text = "Ahora: " + schedule[0].currentTitle
            findViewById<TextView>(ViewIds.descriptionText).text = schedule[0].description
            findViewById<TextView>(ViewIds.nextProgramText).text = schedule[0].nextTitle

            val startDate = AppHelper.parseDate(schedule[0].startTime)
            val endDate = AppHelper.parseDate(schedule[0].endTime)
            val currentDate = AppHelper.parseDate(schedule[0].currentTime)

            // Worked example: start 20:00, end 21:00 and current time 20:15 give 60 total minutes,
            // 45 remaining and 15 elapsed, passed to AppHelper.percentage as (15, 60).
            val programDurationMs = endDate.time - startDate.time
            val remainingMs = endDate.time - currentDate.time

            // toMinutes truncates toward zero, so 89999 ms counts as 1 minute; a current time past
            // the end gives negative remaining minutes and elapsed above total.
            val totalMinutes = TimeUnit.MILLISECONDS.toMinutes(programDurationMs)
            minutesRemaining = TimeUnit.MILLISECONDS.toMinutes(remainingMs)

            val elapsed = totalMinutes - minutesRemaining
            progress = AppHelper.percentage(elapsed, totalMinutes)

            findViewById<ProgressBar>(ViewIds.progressBar).progress = progress
        } else {
            findViewById<TextView>(ViewIds.nowPlayingText).text = getString(R.string.str_guiaactualizando)
        }

        val adapter = GuideAdapter(this, schedule)
        findViewById<ListView>(ViewIds.guideList).adapter = adapter

        findViewById<RelativeLayout>(ViewIds.loadingLayout).visibility = View.GONE
    }

    /**
     * Any error left after the retry policy is used up only hides the loader and shows a toast; no
     * reload is tried and the header keeps its earlier text.
     */
    private fun onGuideError(error: VolleyError) {
        findViewById<RelativeLayout>(ViewIds.loadingLayout).visibility = View.GONE
        Toast.makeText(applicationContext, "Ocurrio un error favor de intentar nuevamente", Toast.LENGTH_SHORT).show()
    }

    // ═══════════════════════════════════════
    // FAB — enviar canal
    // ═══════════════════════════════════════

    private fun sendChannel(channelId: Int) {
        // This queue uses the application context, unlike the guide queue, so the request can
        // finish after the activity closes; either callback stops it once the request ends.
        val queue = Volley.newRequestQueue(applicationContext)
        val urls = EndpointUrls(applicationContext)
        val prefs = Preferences(applicationContext)

        // Both the user id and the channel code are encrypted with the preference key; the plain
        // JsonObjectRequest below keeps Volley's default retry policy, unlike the guide request.
        val encryptedUserId = AppHelper.encryptWithPreferenceKey(prefs.userId.toString(), applicationContext)
        val encryptedChannelId = AppHelper.encryptWithPreferenceKey(channelId.toString(), applicationContext)

        val body = JSONObject()
        try {
            body.put("ChannelidS", encryptedChannelId)
            body.put("UsuarioidS", encryptedUserId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val url = urls.toggleFavoriteUrl
        findViewById<RelativeLayout>(ViewIds.loadingLayout).visibility = View.VISIBLE

        // Each callback stops this per-call queue before updating the UI, since the queue holds
        // only this one request.
        val listener = Response.Listener<JSONObject> { response -> queue.stop(); onChannelResponse(response) }
        val errorListener = Response.ErrorListener { error -> queue.stop(); onChannelError(error) }

        val jsonRequest = JsonObjectRequest(Request.Method.POST, url, body, listener, errorListener)
        queue.add(jsonRequest)
    }

    private fun onChannelResponse(response: JSONObject) {
        findViewById<RelativeLayout>(ViewIds.loadingLayout).visibility = View.GONE
        // The server's JSON reply is shown as its raw string in a long toast.
        Toast.makeText(applicationContext, response.toString(), Toast.LENGTH_LONG).show()
    }

    /**
     * Errors only hide the loading layout; no message is shown.
     */
    private fun onChannelError(error: VolleyError) {
        findViewById<RelativeLayout>(ViewIds.loadingLayout).visibility = View.GONE
    }

    // ═══════════════════════════════════════
    // Tema
    // ═══════════════════════════════════════

    @SuppressLint("ResourceType")
    private fun applyTheme() {
        // Colour resources are read as strings with getString and parsed by Color.parseColor,
        // which accepts #RRGGBB or #AARRGGBB, hence the ResourceType lint suppression; both the
        // main layout and the guide list are recoloured.
        val prefs = Preferences(applicationContext)
        if (prefs.esDark) {
            findViewById<RelativeLayout>(ViewIds.mainLayout).setBackgroundColor(Color.parseColor(getString(R.color.fondonegro)))
            findViewById<ListView>(ViewIds.guideList).setBackgroundColor(Color.parseColor(getString(R.color.fondonegro)))
        } else {
            findViewById<RelativeLayout>(ViewIds.mainLayout).setBackgroundColor(Color.parseColor(getString(R.color.blanco)))
            findViewById<ListView>(ViewIds.guideList).setBackgroundColor(Color.parseColor(getString(R.color.blanco)))
        }
    }

    // ═══════════════════════════════════════
    // Eventos
    // ═══════════════════════════════════════

    private fun onBackClicked(v: View) {
        finish()
    }

    private fun openPlayer(v: View) {
        // Forwards every intent field except guideId under the same keys it arrived with, then
        // finishes this activity so back navigation skips it.
        val intent = Intent(applicationContext, ReproductorActivity::class.java)
        intent.putExtra("CodCanal", channelCode)
        intent.putExtra("Titulo", title)
        intent.putExtra("Descripcion", description)
        intent.putExtra("UrlCanal", streamUrl)
        intent.putExtra("CategoriaLiveID", categoryId)
        intent.putExtra("Tipo", type)
        intent.putExtra("Ureproductor", playerUrl)
        intent.putExtra("Number", number)
        intent.putExtra("Refer", referrer)
        intent.putExtra("Extencion", extension)
        intent.putExtra("UrlPage", pageUrl)
        intent.putExtra("Contrasena", password)
        intent.putExtra("Extras", extras)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    private fun onFabClicked(v: View) {
        sendChannel(channelCode)
    }

    private fun onItemClicked(parent: AdapterView<*>, view: View, pos: Int, id: Long) {
        // pos indexes schedule directly, which lines up because the adapter was built from this
        // same list in onGuideLoaded; Horario reads as DE <start> A <end> with both times
        // formatted.
        val intent = Intent(applicationContext, GuiaDetalleActivity::class.java)
        intent.putExtra("Titulo", schedule[pos].currentTitle)
        intent.putExtra("GuiaID", guideId)
        intent.putExtra("Descripcion", schedule[pos].description)
        intent.putExtra("Horario", "DE ${AppHelper.formatTime(schedule[pos].startTime)} A ${AppHelper.formatTime(schedule[pos].endTime)}")
        intent.putExtra("TiempoEmpezar", schedule[pos].startsIn)
        intent.putExtra("NombreCanal", title)
        // Progreso and MinutosRestantes describe schedule[0], not the clicked row.
        intent.putExtra("Progreso", progress)
        intent.putExtra("MinutosRestantes", minutesRemaining)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    override fun onDestroy() {
        // If no guide was requested, this first access creates the lazy queue and stops it at
        // once.
        queue.stop()
        super.onDestroy()
    }

    /**
     * Attached to the AdView banner; o and p call the AdListener versions and g is left empty.
     */
    class DetalleAdListener : AdListener() {
        override fun o() { super.o() }
        override fun p() { super.p() }
        override fun g() {}
    }
}

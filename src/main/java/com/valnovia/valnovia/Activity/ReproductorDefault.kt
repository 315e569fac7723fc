/*
 * Lets a user whose account status is 1 pick which installed player app to use. Only that status
 * triggers loadPlayers; any other status gets an alert whose OK button finishes the activity. The
 * reply is parsed into playerItems and matched against installed apps by
 * AppHelper.findInstalledAppsMatching into players. Both lists then go to a PlayerListAdapter. A
 * tap stores the chosen package, or null, in Preferences.savedPlayer and rebuilds the adapter.
 * Interstitial and banner choices from Preferences.adType are made in onCreate before the load or
 * the alert.
 */
package com.valnovia.valnovia.Activity

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.adapters.PlayerListAdapter
import core.ViewIds
import model.NameItem
import app.portal.AppConfig
import app.portal.AppHelper
import app.portal.AppInfo
import app.portal.EndpointUrls
import app.portal.Preferences
import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.guiapa.guiapa.R
import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.adsbase.StartAppAd
import org.json.JSONObject

class ReproductorDefault : AppCompatActivity() {
    
    /**
     * Installed apps matched to the server list; onPlayerSelected treats a list row position as an
     * index into it.
     */
    private var players: ArrayList<AppInfo>? = ArrayList()
    /**
     * The parsed server items, kept so the adapter can be rebuilt after a selection.
     */
    private var playerItems: ArrayList<NameItem>? = ArrayList()

    private val viewCache = mutableMapOf<Int, View?>()

    private fun <T : View> getCachedView(id: Int): T? {
        return viewCache.getOrPut(id) { findViewById(id) } as T?
    }

    private fun showPlayers(playerItems: ArrayList<NameItem>) {
        players = AppHelper.findInstalledAppsMatching(true, applicationContext, playerItems)
        val customListAdapter = PlayerListAdapter(this, players!!, getCachedView<ListView>(ViewIds.lstReproductores)!!, playerItems)
        getCachedView<ListView>(ViewIds.lstReproductores)!!.setAdapter(customListAdapter)
    }

    private fun loadPlayers() {
        Preferences(applicationContext)
        val queue = Volley.newRequestQueue(this)

        val itemUrl = EndpointUrls(applicationContext).playersUrl()

        // Shown before queueing; both callbacks hide it.
        val pd = getCachedView<RelativeLayout>(ViewIds.pd)
        pd!!.visibility = View.VISIBLE
        val jsonObjectRequest = JsonObjectRequest(
            Request.Method.POST, itemUrl, null,
            { response -> onPlayersLoaded(response) },
            { error -> onPlayersError(error) }
        )

        queue.add(jsonObjectRequest)
    }

    private fun onPlayersLoaded(response: JSONObject) {
        val jsonString = response.toString()
        this.playerItems = AppHelper.parseNameItems(jsonString)
        // The !! requires parseNameItems to return a list; the overlay is hidden only after the
        // adapter is set.
        showPlayers(this.playerItems!!)
        getCachedView<RelativeLayout>(ViewIds.pd)!!.visibility = View.GONE
    }

    private fun onPlayersError(error: VolleyError) {
        getCachedView<RelativeLayout>(ViewIds.pd)!!.visibility = View.GONE
    }

    @SuppressLint("ResourceType")
    private fun setListBackground() {
        val preference = Preferences(applicationContext)
        val esDark = preference.esDark

        if (esDark) {
            getCachedView<ListView>(ViewIds.lstReproductores)!!.setBackgroundColor(Color.parseColor(getString(R.color.fondonegro)))
        } else {
            getCachedView<ListView>(ViewIds.lstReproductores)!!.setBackgroundColor(Color.parseColor(getString(R.color.blanco)))
        }
    }

    private fun closeOnClick(activity: ReproductorDefault, v: View) {
        activity.finish()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reproductordefault)
        setSupportActionBar(getCachedView<Toolbar>(ViewIds.toolbar))

        val preference = Preferences(applicationContext)

        val activity = this
        val bClose = getCachedView<Button>(ViewIds.bClose)
        bClose!!.setOnClickListener { v -> closeOnClick(activity, v) }

        // Interstitial only for account status 0: StartApp for ad types 1, 3, 5 and 8, none for 2
        // and 9, a server message for 6, and loadInterstitialAd for any other value.
        if (preference.accountStatus == 0) {
            if (preference.adType == 1 || preference.adType == 3 || preference.adType == 5 || preference.adType == 8) {
                StartAppAd.showAd(this)
            } else if (preference.adType == 2 || preference.adType == 9) {
                // No interstitial for these ad types
            } else if (preference.adType == 6) {
                AppHelper.fetchAndShowMessage(this, preference.messageUrl, preference.messageKey)
            } else {
                AppHelper.loadInterstitialAd(this, Preferences(applicationContext).interstitialId)
            }
        }

        // Set before any adapter exists, so rows, and therefore taps, appear only after
        // loadPlayers succeeds.
        getCachedView<ListView>(ViewIds.lstReproductores)!!.setOnItemClickListener { parent, view, position, id -> onPlayerSelected(activity, preference, parent, view, position, id) }

        setListBackground()

        // Unlike the interstitial, ad type 9 gets a StartApp banner here, and only type 2 gets
        // none. For example, adType 9 with accountStatus 0 shows no interstitial but a 160-pixel
        // StartApp banner.
        if (preference.adType == 1 || preference.adType == 6 || preference.adType == 8 || preference.adType == 9) {
            val rlAdView = getCachedView<RelativeLayout>(ViewIds.rlAdView)
            rlAdView!!.layoutParams.height = 160
            val banner = Banner(this)
            val bannerParameters = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL)
            bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            rlAdView.addView(banner, bannerParameters)
        } else if (preference.adType == 2) {
            // No banner for this ad type
        } else {
            // Any ad type other than 1, 2, 6, 8 and 9, such as 3 or 5, gets an AdMob banner.
            val mAdView = AdView(this)
            mAdView.setAdSize(AdSize.BANNER)
            mAdView.adUnitId = AppConfig.bannerAdUnitId
            val adRequest = AdRequest.Builder().build()
            mAdView.loadAd(adRequest)

            val rlAdView = getCachedView<RelativeLayout>(ViewIds.rlAdView)
            rlAdView!!.addView(mAdView)
        }

        // Status 0 users therefore see an interstitial and this alert together, and with no load,
        // players stays empty.
        if (preference.accountStatus == 1) {
            loadPlayers()
        } else {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("No Disponible")
            builder.setMessage("Solo usuarios con donación pueden seleccionar reproductor externo")
            // The alert is cancelable by default, so dismissing it without OK leaves the activity
            // open with an empty list.
            builder.setPositiveButton("Aceptar") { dialog, which -> closeOnDialogOk(activity, dialog, which) }

            builder.show()
        }

    }

    private fun onPlayerSelected(activity: ReproductorDefault, preference: Preferences, parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Entries of type 0 save their package name; any other type clears the saved player to
        // null.
        if (players!![position].type == 0) {
            preference.savedPlayer = players!![position].packageName
        } else {
            preference.savedPlayer = null
        }
        // Rebuilt from the same players and playerItems after the preference changes. playerItems
        // is non-null here because rows exist only after onPlayersLoaded has set it.
        val customListAdapter = PlayerListAdapter(activity, players!!, getCachedView<ListView>(ViewIds.lstReproductores)!!, playerItems!!)
        getCachedView<ListView>(ViewIds.lstReproductores)!!.setAdapter(customListAdapter)
    }

    private fun closeOnDialogOk(activity: ReproductorDefault, dialog: DialogInterface, which: Int) {
        activity.finish()
    }

}

/*
 * Fetches a category list from the server and shows it in a ListView, with ads chosen from stored
 * preferences. onCreate inflates the layout and starts loadCategories. It then wires the close
 * button, picks an interstitial and a banner from Preferences.adType, and colours the list for
 * dark or light mode. loadCategories shows the pd overlay and posts the request. showCategories
 * hides the overlay after filling the list, and onLoadError only hides it. The lazy queue is first
 * touched by loadCategories and is stopped in onDestroy, which halts any further dispatch.
 */
package com.valnovia.valnovia.Activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.adapters.CategoryListAdapter
import core.ApiJsonRequest
import core.ViewIds
import app.portal.AppConfig
import app.portal.AppHelper
import app.portal.EndpointUrls
import app.portal.Preferences
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.guiapa.guiapa.R
import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.adsbase.StartAppAd
import org.json.JSONObject

class CategoriaBloqueadaActivity : AppCompatActivity() {

    private val queue by lazy { Volley.newRequestQueue(this) }

    private fun loadCategories() {

        val preference = Preferences(applicationContext)

        // Built fresh on each call from the user id and token currently saved in Preferences.
        val itemUrl = EndpointUrls(applicationContext).allCategoriesUrl(preference.userId, preference.token)

        val pd = this.findViewById<RelativeLayout>(ViewIds.pd)
        pd.visibility = View.VISIBLE
        val activity = this
        val jsonObjectRequest = ApiJsonRequest(Request.Method.POST, itemUrl, null,
                Response.Listener { response ->

                    showCategories(activity, response)

                }, Response.ErrorListener { error ->
                    onLoadError(activity, error)
                }, applicationContext)
        // The activity's own request queue, not shared with the other screens; stopped at onDestroy.
        queue.add(jsonObjectRequest)

    }

    /**
     * Parses the response's string form with AppHelper.parseCategories, and the !! requires a
     * non-null result. A new adapter replaces any earlier one before the overlay is hidden.
     */
    private fun showCategories(activity: CategoriaBloqueadaActivity, response: JSONObject) {
        val jsonString = response.toString()
        val categories = AppHelper.parseCategories(jsonString)

        val customListAdapter = CategoryListAdapter(activity, categories!!)

        val lvLista = findViewById<ListView>(ViewIds.lvLista)
        lvLista.adapter = customListAdapter
        val pd = findViewById<RelativeLayout>(ViewIds.pd)
        pd.visibility = View.GONE
    }

    /**
     * Only hides the overlay, so the list keeps whatever adapter it had; on the first load that
     * means none, and the screen stays empty.
     */
    private fun onLoadError(activity: CategoriaBloqueadaActivity, error: VolleyError) {
        val pd = findViewById<RelativeLayout>(ViewIds.pd)
        pd.visibility = View.GONE
    }

    /**
     * getString on a colour resource returns its text form, which Color.parseColor must accept
     * (for example #RRGGBB). The lint suppression covers reading a colour id as a string.
     */
    @SuppressLint("ResourceType")
    private fun setListBackground() {
        val preference = Preferences(applicationContext)
        val esDark = preference.esDark

        if (esDark) {
            val lvLista = findViewById<ListView>(ViewIds.lvLista)
            lvLista.setBackgroundColor(Color.parseColor(getString(R.color.fondonegro)))
        } else {
            val lvLista = findViewById<ListView>(ViewIds.lvLista)
            lvLista.setBackgroundColor(Color.parseColor(getString(R.color.blanco)))
        }
    }

    private fun closeOnClick(activity: CategoriaBloqueadaActivity, v: View) {
        activity.finish()
    }

    private val viewCache = mutableMapOf<Int, View?>()

    /**
     * Caches views by id so repeated calls skip findViewById. getOrPut treats a stored null as
     * absent, so an id not found yet is looked up again on the next call. The cast is unchecked,
     * so asking for the wrong type fails where the result is used. Call it only after
     * setContentView.
     */
    private fun <T : View> getCachedView(id: Int): T? {
        return viewCache.getOrPut(id) { findViewById(id) } as T?
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_categoriabloqueada)
        setSupportActionBar(getCachedView<Toolbar>(ViewIds.toolbar))

        val preference = Preferences(applicationContext)

        loadCategories()

        val activity = this
        val bClose = findViewById<Button>(ViewIds.bClose)
        bClose.setOnClickListener { v -> closeOnClick(activity, v) }


        // Only an account status of 0 gets an interstitial; the banner choice below runs for every
        // status.
        if (preference.accountStatus == 0) {
            // Ad types 1, 3, 5 and 8 use the StartApp interstitial, 2 and 9 get none, 6 shows
            // a server message, and every other value falls back to loadInterstitialAd.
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



        setListBackground()


        // StartApp banner for ad types 1, 6 and 8, none for 2 and 9, and AdMob otherwise. For
        // example, adType 3 with accountStatus 0 shows the StartApp interstitial above and then
        // reaches the AdMob branch here.
        if (preference.adType == 1 || preference.adType == 6 || preference.adType == 8) {
            val rlAdView = getCachedView<RelativeLayout>(ViewIds.rlAdView)
            // Height is in pixels and is set on the params the layout already gave the container,
            // before the banner is added at its bottom centre.
            rlAdView!!.layoutParams.height = 160
            val banner = Banner(this)
            val bannerParameters = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL)
            bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            rlAdView.addView(banner, bannerParameters)
        } else if (preference.adType == 2 || preference.adType == 9) {
            // No banner for these ad types
        } else {
            val mAdView = AdView(this)
            mAdView.setAdSize(AdSize.BANNER)
            mAdView.adUnitId = AppConfig.bannerAdUnitId
            val adRequest = AdRequest.Builder().build()
            mAdView.loadAd(adRequest)

            val rlAdView = getCachedView<RelativeLayout>(ViewIds.rlAdView)
            rlAdView!!.addView(mAdView)
        }

    }

    override fun onDestroy() {
        queue.stop()
        super.onDestroy()
    }

}

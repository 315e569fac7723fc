/*
 * Runs the app's main screen. It syncs the stored user with the server, fills the drawer with
 * categories, shows the channels of the chosen category in both a list and a grid, and opens a
 * player or series screen when a channel is tapped. onCreate wires every overlay and button and,
 * unless AppHelper reports blocking apps, calls syncUser. syncUser hands off to loadMainData, and
 * a successful category load then loads the first unlocked category through loadChannels.
 * channelList backs both adapters and openChannel, retryCount is shared by the category and
 * channel requests, and all view lookups go through findViewCached.
 */
package com.valnovia.valnovia

import android.Manifest
import android.annotation.SuppressLint
import android.app.SearchManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import core.ApiJsonRequest
import core.CategoryAdapter
import core.ViewIds

import com.facebook.AccessToken
import com.facebook.Profile
import com.facebook.login.widget.LoginButton
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.guiapa.guiapa.R
import com.valnovia.valnovia.Activity.AyudaActivity
import com.valnovia.valnovia.Activity.CanalesBusquedaActivity
import com.valnovia.valnovia.Activity.CategoriaBloqueadaActivity
import com.valnovia.valnovia.Activity.DonacionNuevaActivity
import com.valnovia.valnovia.Activity.Login_Activity
import com.valnovia.valnovia.Activity.ReproductorDefault
import com.valnovia.valnovia.Activity.SeriesActivity
import com.squareup.picasso.Picasso
import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.adsbase.StartAppAd

import adapters.ChannelGridAdapter
import adapters.ChannelListAdapter

import model.Category
import model.Channel
import model.DeviceRecord

import com.facebook.login.LoginManager

import app.portal.AppConfig
import app.portal.AppHelper
import utils.DeviceChecker
import app.portal.EndpointUrls
import app.portal.Preferences

import fragments.ChannelsFragment
import fragments.MoviesFragment

import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import support.Converter
import androidx.core.text.HtmlCompat

import java.net.URLDecoder
import java.util.Calendar
import java.util.LinkedHashMap

import org.json.JSONException
import org.json.JSONObject

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response

import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley

import kotlin.system.exitProcess

/**
 * Handles items from the drawer's menu through onNavigationItemSelected. The category ListView
 * inside the drawer has its own item-click listener, set up in onCreate.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Assigned in onCreate from the first navigation header. The !! uses in loadMainData depend on
     * onCreate having run first, which holds because loadMainData is only reached from callbacks
     * registered there or later.
     */
    private var userIdView: TextView? = null
    /**
     * Also assigned from the navigation header in onCreate. onCreate gives it the default label,
     * and loadMainData replaces the label when the stored donor status is 1.
     */
    private var donateButton: Button? = null
    /**
     * Set to 0 whenever a category's channels are requested and to 1 when favorites are requested.
     */
    private var listMode = 0
    /**
     * Holds the category id chosen from the drawer, so the unlock button can load it after the
     * password prompt succeeds.
     */
    private var selectedCategoryId = 0
    /**
     * Set to 1 before this screen launches the donation, player or locked-category screens, and
     * set to 0 for a locked server category. onRestart reloads the categories only when it is 1
     * and then resets it. The unlock button also reads it to choose between opening the
     * locked-category screen and loading selectedCategoryId.
     */
    private var returningFromActivity = 0
    /**
     * Set to 1 in onCreate for non-donors, then always overwritten in syncUser with 0 or 5 before
     * being sent as "CargoPublicidad".
     */
    private var adChargeFlag = 0
    private val helper = Converter()
    /**
     * Replaced as a whole by each channel or favorites response. Adapter positions equal indices
     * in this list, which is what openChannel relies on.
     */
    private var channelList = ArrayList<Channel>()
    private var deviceList = ArrayList<DeviceRecord>()
    private var categoryList = ArrayList<Category>()
    /**
     * Read by openChannel only while inFavorites is true.
     */
    private var favoriteList = ArrayList<Channel>()
    /**
     * An index into the server category list passed to the success callback, not into
     * categoryList, so it does not count the fixed drawer entries. -1 means no unlocked category
     * has been seen.
     */
    private var firstVisibleCategory = -1
    /**
     * Either 0 or 4, the number of fixed entries at the top of categoryList. The drawer click
     * listener tests it before treating positions 0..3 as fixed actions.
     */
    private var fixedEntries = 0
    /**
     * Counts category clicks toward a full-screen ad. It starts at 1, so with the default value
     * the first ad comes on the second click.
     */
    private var clickCount = 1
    /**
     * Built on first use, so the Volley queue is created only once the activity is a usable
     * Context. Every request in this class shares it.
     */
    private val queue by lazy { Volley.newRequestQueue(this) }
    /**
     * Publicly readable, but only this class assigns it. It comes from the launching intent or
     * from the player settings in AppConfig.
     */
    var promoLink: String = ""
        private set
    private var promoImageUrl: String = ""
    private var promoText: String = ""
    /**
     * Registered in a field initializer because AndroidX requires registerForActivityResult to be
     * called before the activity is started. The callback ignores the grant result.
     */
    private val notificationPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(RequestPermission()) { granted -> }

    /**
     * Posts the new password for the stored user and shows the loading overlay until one of the
     * two callbacks hides it. Only the Facebook id is URL-decoded; the password goes as typed.
     */
    private fun savePassword() {
        (findViewCached(ViewIds.loadingLayout) as RelativeLayout).visibility = View.VISIBLE
        val url = EndpointUrls(applicationContext).passwordUrl()
        val preference = Preferences(applicationContext)
        val params = JSONObject()
        try {
            params.put("Usuariofacebookid", URLDecoder.decode(preference.getFacebookId(), "utf-8"))
            params.put("Usuarioid", preference.getUserId())
            params.put("Contrasena", (findViewCached(ViewIds.newPasswordInput) as EditText).text.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Uses a plain JsonObjectRequest, so Volley's default retry policy applies here, and there
        // is no manual retry as in loadChannels.
        queue.add(
            JsonObjectRequest(
                Request.Method.POST,
                url,
                params,
                { onPasswordSaved(preference) },
                { onPasswordSaveError() }
            )
        )
    }

    /**
     * Reads the new-password field before the fields are cleared further down. Swapping these
     * steps would store an empty password locally.
     */
    private fun onPasswordSaved(preference: Preferences) {
        preference.setPassword((findViewCached(ViewIds.newPasswordInput) as EditText).text.toString())
        (findViewCached(ViewIds.loadingLayout) as RelativeLayout).visibility = View.GONE
        AppHelper.setVisibilityAnimated(findViewCached(ViewIds.changePasswordLayout) as RelativeLayout, View.GONE)
        (findViewCached(ViewIds.currentPasswordInput) as EditText).setText("")
        (findViewCached(ViewIds.newPasswordInput) as EditText).setText("")
        (findViewCached(ViewIds.confirmPasswordInput) as EditText).setText("")
    }

    /**
     * Leaves all three password fields filled so the user can resubmit them.
     */
    private fun onPasswordSaveError() {
        Toast.makeText(applicationContext, "Ocurrio un error favor de intentar nuevamente", Toast.LENGTH_SHORT).show()
        (findViewCached(ViewIds.loadingLayout) as RelativeLayout).visibility = View.GONE
    }

    //region LOAD CHANNELS
    private var retryCount = 0
    /**
     * Requests the channels of one category for the stored user and puts the result into both the
     * list and the grid. The loading overlay stays up across retries until success or the third
     * failure.
     */
    private fun loadChannels(categoryId: Int) {
        val preference = Preferences(applicationContext)
        val url = EndpointUrls(applicationContext).channelsUrl(categoryId, preference.getUserId())
        (findViewCached(ViewIds.loadingLayout) as RelativeLayout).visibility = View.VISIBLE
        val activity = this
        // Resets the shared retry counter, replaces channelList, and builds fresh adapters over
        // it, so whichever of the list and grid is visible shows the new data.
        val successListener = Response.Listener<JSONObject> { response: JSONObject ->
            retryCount = 0
            channelList = AppHelper.parseChannels(response.toString())
            // Differs from the adapter built in loadFavorites only in its fourth argument.
            val listAdapter = ChannelListAdapter(activity, channelList, false, false, true)
            val gridAdapter = ChannelGridAdapter(activity, channelList, false)
            (findViewCached(ViewIds.channelListView) as ListView).adapter = listAdapter
            (findViewCached(ViewIds.channelGridView) as GridView).adapter = gridAdapter
            (findViewCached(ViewIds.loadingLayout) as RelativeLayout).visibility = View.GONE
        }
        // Retries by calling loadChannels again with the same id. Trace: a first failure makes
        // retryCount 1 and retries, a second makes it 2 and retries, and a third makes it 3,
        // resets it to 0, hides the overlay and shows the toast. Because loadMainData uses the
        // same counter, failures of both requests add up.
        val errorListener = Response.ErrorListener { _ ->
            retryCount++
            if (retryCount >= 3) {
                retryCount = 0
                (findViewCached(ViewIds.loadingLayout) as RelativeLayout).visibility = View.GONE
                Toast.makeText(applicationContext, "Ocurrio un error al consultar los canales favor de recargar", Toast.LENGTH_SHORT).show()
            } else loadChannels(categoryId)
        }
        val request = ApiJsonRequest(Request.Method.POST, url, null, successListener, errorListener, applicationContext)
        // Each attempt waits 30 000 ms, and Volley retries once more itself with the timeout grown
        // by the 1.0 multiplier to 60 000 ms. So one loadChannels call can make two HTTP attempts
        // before this error listener runs.
        request.setRetryPolicy(DefaultRetryPolicy(30000, 1, 1.0f))
        queue.add(request)
    }

    /**
     * Loads the user's favorite channels into channelList and both adapters. Unlike loadChannels
     * it never retries, and a failure only hides the loading overlay.
     */
    private fun loadFavorites() {
        val preference = Preferences(applicationContext)
        val url = EndpointUrls(applicationContext).favoritesUrl(preference.getUserId())
        (findViewCached(ViewIds.loadingLayout) as RelativeLayout).visibility = View.VISIBLE
        val activity = this
        queue.add(
            ApiJsonRequest(Request.Method.POST, url, null,
                { response: JSONObject ->
                    channelList = AppHelper.parseChannels(response.toString())
                    // Built with true as its fourth argument, where loadChannels passes false.
                    val listAdapter = ChannelListAdapter(activity, channelList, false, true, true)
                    val gridAdapter = ChannelGridAdapter(activity, channelList, false)
                    (findViewCached(ViewIds.channelListView) as ListView).adapter = listAdapter
                    (findViewCached(ViewIds.channelGridView) as GridView).adapter = gridAdapter
                    (findViewCached(ViewIds.loadingLayout) as RelativeLayout).visibility = View.GONE
                },
                { (findViewCached(ViewIds.loadingLayout) as RelativeLayout).visibility = View.GONE }, applicationContext)
        )
    }

    //endregion
    private var adStatus = 0
    /**
     * Fetches the category list, rebuilds the drawer, and loads the first unlocked category. It
     * also refreshes the user id label and the donate label from preferences. On failure it
     * retries itself up to three times, sharing retryCount with loadChannels.
     */
    private fun loadMainData() {
        val preference = Preferences(applicationContext)
        if (preference.getInterstitialUnitId() == "ca-app-pub-0000000000000000/0000000000") {
            // the result of this comparison is not used
            preference.getSecondaryUnitId() == "ca-app-pub-0000000000000000/1111111111"
        }
        // The stored interstitial unit id is passed to categoriesUrl together with the user id.
        val url = EndpointUrls(applicationContext).categoriesUrl(preference.getUserId(), preference.getInterstitialUnitId())
        // Shows the raw stored id first. The label is replaced below only if both decoding and
        // decryption succeed, and any exception keeps the raw text.
        userIdView!!.text = preference.getFacebookId().toString()
        if (preference.getDonorStatus() == 1) donateButton!!.text = AppConfig.donorButtonText
        var fbuser = preference.getFacebookId()
        try {
            fbuser = URLDecoder.decode(fbuser, "utf-8")
            // Decrypts the URL-decoded id with AppHelper's preference-based key.
            fbuser = AppHelper.decryptWithPreferenceKey(fbuser, applicationContext)
            userIdView!!.text = fbuser
        } catch (ex: Exception) { }
        (findViewCached(ViewIds.loadingLayout) as RelativeLayout).visibility = View.VISIBLE
        val activity = this@MainActivity
        // Both callbacks run on the main thread, which is where Volley delivers responses, so they
        // can touch views directly.
        val request = ApiJsonRequest(Request.Method.POST, url, null,
            { response: JSONObject ->
                val categories: ArrayList<Category> = AppHelper.parseUnlockedCategories(response.toString())
                val navigationView = findViewById<View>(R.id.nav_view) as NavigationView
                // keep only the first header view
                for (index in 1 until navigationView.headerCount) {
                    // The range end is read once, and each pass removes whatever is currently at
                    // index 1. With three headers the loop runs twice and leaves only header 0,
                    // which onCreate uses for the name, picture and switches.
                    navigationView.removeHeaderView(navigationView.getHeaderView(1))
                }
                // A success resets the counter shared with loadChannels, so an earlier run of
                // failures does not count against later requests.
                retryCount = 0
                firstVisibleCategory = -1
                categoryList = ArrayList<Category>()
                // The four fixed entries exist only for a real Facebook id, meaning not null, not
                // empty, and not "1" or "2". fixedEntries counts them, so the category click listener
                // maps drawer positions 0..3 to the fixed actions only when they are there.
                if (preference.getFacebookId() != null && preference.getFacebookId() != "" && preference.getFacebookId() != "1" && preference.getFacebookId() != "2") {
                    categoryList.add(Category(0, "Contraseña", false))
                    categoryList.add(Category(0, "Ocultar Categorias", false))
                    categoryList.add(Category(0, "Reproductores", false))
                    categoryList.add(Category(0, "Favoritos", false))
                }
                // Taken right after the optional fixed entries are added, so it is 4 for a real
                // Facebook id and 0 otherwise.
                fixedEntries = categoryList.size
                // Copies every server category into the drawer list in order, locked ones
                // included, and records the index of the first unlocked one. The drawer is closed
                // once for each unlocked category found.
                for (i in categories.indices) {
                    categoryList.add(categories[i])
                    if (!categories[i].isLocked()) {
                        if (firstVisibleCategory < 0) firstVisibleCategory = i
                        (findViewCached(ViewIds.drawerLayout) as DrawerLayout).closeDrawer(GravityCompat.START)
                    }
                }
                // The adapter is recreated over the new categoryList, and the dark-mode switch in
                // onCreate rebuilds it again from the same list.
                val categoryAdapter = CategoryAdapter(activity, categoryList)
                (findViewCached(ViewIds.categoryListView) as ListView).adapter = categoryAdapter
                (findViewCached(ViewIds.loadingLayout) as RelativeLayout).visibility = View.GONE
                // A size above fixedEntries means at least one server category exists beyond the
                // fixed entries. It auto-loads the first unlocked category only if one was found.
                if (categoryList.size > fixedEntries && firstVisibleCategory != -1) {
                    // Indexes the server list, not categoryList. For example, with categories
                    // [locked A, unlocked B], firstVisibleCategory is 1 and B is loaded, while B
                    // sits at drawer position 5 when the four fixed entries exist.
                    selectedCategoryId = categories[firstVisibleCategory].getId()
                    listMode = 0
                    loadChannels(categories[firstVisibleCategory].getId())
                    (findViewCached(ViewIds.toolbar) as Toolbar).title = categories[firstVisibleCategory].getName()
                }
            },
            { error ->
                retryCount++
                if (retryCount >= 3) {
                    retryCount = 0
                    (findViewCached(ViewIds.loadingLayout) as RelativeLayout).visibility = View.GONE
                    Toast.makeText(applicationContext, "Ocurrio un error al consultar las categorias favor de recargar", Toast.LENGTH_SHORT).show()
                } else loadMainData()
            }, applicationContext
        )
        // Same policy as loadChannels: 30 s, then one Volley retry at 60 s, before the manual
        // retry counter advances.
        request.setRetryPolicy(DefaultRetryPolicy(30000, 1, 1.0f))
        queue.add(request)
    }

    /**
     * Posts the URL-decoded Facebook id, receives device records, checks each one, and reports
     * each result through updateDeviceStatus. Errors from the initial request are ignored.
     */
    private fun registerDevice() {
        val url = EndpointUrls(applicationContext).devicesUrl()
        val params = JSONObject()
        try {
            params.put("id", URLDecoder.decode(Preferences(applicationContext).getFacebookId(), "utf-8"))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val activity = this
        queue.add(JsonObjectRequest(Request.Method.POST, url, params, { response ->
            deviceList = AppHelper.parseDeviceRecords(response.toString())
            for (device in deviceList) {
                // Each record gets its own thread, so DeviceChecker.check runs off the main
                // thread. The report is sent back through runOnUiThread.
                Thread {
                    val result = DeviceChecker.check(device)
                    activity.runOnUiThread {
                        if (result.isActive()) {
                            // "3" is sent for a record the check reports as active and "2"
                            // otherwise. The result's phone field goes into the expiration
                            // parameter.
                            updateDeviceStatus(device._id, "3", result.phone)
                        } else {
                            updateDeviceStatus(device._id, "2", result.phone)
                        }
                    }
                }.start()
            }

        }) { error -> })
    }

    //region SEND MESSAGE
    private fun sendContactMessage() {
        // Reached only after the send button has checked that subject, email and message are not
        // blank. Subject and email are trimmed, while the message is sent as typed. The subject
        // goes under "Nombre" and the email under "Cmd".
        val url = EndpointUrls(applicationContext).contactUrl()
        val params = JSONObject()
        try {
            params.put("Usuariofacebookid", Preferences(applicationContext).getFacebookId())
            params.put("Nombre", (findViewCached(ViewIds.subjectInput) as EditText).text.toString().trim())
            params.put("Cmd", (findViewCached(ViewIds.emailInput) as EditText).text.toString().trim())
            params.put("Mensaje", (findViewCached(ViewIds.messageInput) as EditText).text.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        (findViewCached(ViewIds.loadingLayout) as RelativeLayout).visibility = View.VISIBLE
        queue.add(JsonObjectRequest(Request.Method.POST, url, params, { response ->
            AppHelper.setVisibilityAnimated(findViewCached(ViewIds.contactLayout) as RelativeLayout, View.GONE)
            (findViewCached(ViewIds.loadingLayout) as RelativeLayout).visibility = View.GONE
            (findViewCached(ViewIds.subjectInput) as EditText).setText("")
            (findViewCached(ViewIds.emailInput) as EditText).setText("")
            (findViewCached(ViewIds.messageInput) as EditText).setText("")
            // On success only the subject and email fields have their soft keyboard hidden, after
            // all three fields are cleared.
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow((findViewCached(ViewIds.subjectInput) as EditText).windowToken, 0)
            imm.hideSoftInputFromWindow((findViewCached(ViewIds.emailInput) as EditText).windowToken, 0)
        }) { error ->
            Toast.makeText(applicationContext, "Ocurrio un error favor de intentar nuevamente", Toast.LENGTH_LONG).show()
            (findViewCached(ViewIds.loadingLayout) as RelativeLayout).visibility = View.GONE
        }
        )
    }

    //endregion
    private fun updateDeviceStatus(macId: String, status: String, expiration: String) {
        // Reports one device's status without waiting for anything. Both the response and the
        // error are discarded, so a failed report leaves no trace on screen.
        val url = EndpointUrls(applicationContext).deviceStatusUrl()
        val params = JSONObject()
        try {
            params.put("macid", macId)
            params.put("estatus", status)
            params.put("vencimiento", expiration)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        queue.add(JsonObjectRequest(Request.Method.POST, url, params, { response -> }) { error -> })
    }

    /**
     * Sends the stored profile to the server, then either shows the session notice and stops, or
     * continues to loadMainData. A network error also continues to loadMainData, so the categories
     * are requested even when the sync fails.
     */
    private fun syncUser() {
        (findViewCached(ViewIds.loadingLayout) as RelativeLayout).visibility = View.VISIBLE
        val url = EndpointUrls(applicationContext).syncUserUrl()
        val params = JSONObject()
        try {
            val preference = Preferences(applicationContext)
            // Overwrites any value set in onCreate: it becomes 5 when an ad-charge value is stored
            // and 0 otherwise.
            adChargeFlag = 0
            if (preference.getAdCharge() != null) {
                adChargeFlag = 5
            }
            params.put("Usuariofacebookid", URLDecoder.decode(preference.getFacebookId(), "utf-8"))
            params.put("Nombre", preference.getName())
            params.put("Correo", preference.getEmail())
            params.put("Token", preference.getToken())
            params.put("CargoPublicidad", adChargeFlag)
            // The device name is sent with a fixed prefix in front of AppHelper's device name.
            params.put("DeviceName", "PNR5-" + AppHelper.getDeviceName())
            params.put("Version", AppConfig.appVersion)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val activity = this
        // loadUserSession gets the current adStatus, which onCreate sets to 1 for some ad types
        // and the refresh menu item resets to 0. A return value of 1 leaves the category chain
        // unstarted.
        queue.add(JsonObjectRequest(Request.Method.POST, url, params,
            { response ->
                if (AppHelper.loadUserSession(response.toString(), activity, adStatus) == 1) {
                    (findViewCached(ViewIds.sessionNoticeLayout) as RelativeLayout).visibility = View.VISIBLE
                    (findViewCached(ViewIds.loadingLayout) as RelativeLayout).visibility = View.GONE
                } else loadMainData()
            }) { error -> loadMainData() })
    }

    /**
     * Colors are read with getString on color resources and parsed with Color.parseColor, which
     * lint flags as a resource-type mismatch, hence the suppression. Each resource must resolve to
     * text parseColor accepts, such as a hex color.
     */
    @SuppressLint("ResourceType")
    private fun applyTheme() {
        // Both branches style the same views, so a view added to one branch must be added to the
        // other, or it keeps the previous theme after the switch changes.
        if (Preferences(applicationContext).esDark) {
            (findViewCached(ViewIds.categoryListView) as ListView).setBackgroundColor(Color.parseColor(getString(R.color.fondonegro)))
            (findViewCached(ViewIds.channelListView) as ListView).setBackgroundColor(Color.parseColor(getString(R.color.fondonegro)))
            (findViewCached(ViewIds.channelGridView) as GridView).setBackgroundColor(Color.parseColor(getString(R.color.fondonegro)))
            (findViewCached(ViewIds.promoPanel) as RelativeLayout).setBackgroundResource(R.drawable.borderfondodark)
            (findViewCached(ViewIds.headerPanel) as LinearLayout).setBackgroundColor(Color.parseColor(getString(R.color.fondonegro)))
            (findViewCached(ViewIds.promoTextView) as TextView).setTextColor(Color.parseColor(getString(R.color.blanco)))
            (findViewCached(ViewIds.contactPanel) as RelativeLayout).setBackgroundResource(R.drawable.borderfondodark)
            (findViewCached(ViewIds.passwordPromptLayout) as RelativeLayout).setBackgroundColor(Color.parseColor(getString(R.color.fondonegro)))
            (findViewCached(ViewIds.changePasswordPanel) as RelativeLayout).setBackgroundResource(R.drawable.borderfondodark)
            (findViewCached(ViewIds.blockedPanel) as RelativeLayout).setBackgroundColor(Color.parseColor(getString(R.color.fondonegro)))
            (findViewCached(ViewIds.noticeText) as TextView).setTextColor(Color.parseColor(getString(R.color.blanco)))
            (findViewCached(ViewIds.currentPasswordInput) as EditText).setTextColor(Color.parseColor(getString(R.color.blanco)))
            (findViewCached(ViewIds.currentPasswordInput) as EditText).setHintTextColor(Color.parseColor(getString(R.color.hintdark)))
            (findViewCached(ViewIds.newPasswordInput) as EditText).setTextColor(Color.parseColor(getString(R.color.blanco)))
            (findViewCached(ViewIds.newPasswordInput) as EditText).setHintTextColor(Color.parseColor(getString(R.color.hintdark)))
            (findViewCached(ViewIds.confirmPasswordInput) as EditText).setTextColor(Color.parseColor(getString(R.color.blanco)))
            (findViewCached(ViewIds.confirmPasswordInput) as EditText).setHintTextColor(Color.parseColor(getString(R.color.hintdark)))
            (findViewCached(ViewIds.passwordPromptInput) as EditText).setTextColor(Color.parseColor(getString(R.color.blanco)))
            (findViewCached(ViewIds.passwordPromptInput) as EditText).setHintTextColor(Color.parseColor(getString(R.color.hintdark)))
            (findViewCached(ViewIds.emailInput) as EditText).setTextColor(Color.parseColor(getString(R.color.blanco)))
            (findViewCached(ViewIds.emailInput) as EditText).setHintTextColor(Color.parseColor(getString(R.color.hintdark)))
            (findViewCached(ViewIds.subjectInput) as EditText).setTextColor(Color.parseColor(getString(R.color.blanco)))
            (findViewCached(ViewIds.subjectInput) as EditText).setHintTextColor(Color.parseColor(getString(R.color.hintdark)))
            (findViewCached(ViewIds.messageInput) as EditText).setTextColor(Color.parseColor(getString(R.color.blanco)))
            (findViewCached(ViewIds.messageInput) as EditText).setHintTextColor(Color.parseColor(getString(R.color.hintdark)))
        } else {
            (findViewCached(ViewIds.categoryListView) as ListView).setBackgroundColor(Color.parseColor(getString(R.color.blanco)))
            (findViewCached(ViewIds.channelListView) as ListView).setBackgroundColor(Color.parseColor(getString(R.color.fondogris)))
            (findViewCached(ViewIds.channelGridView) as GridView).setBackgroundColor(Color.parseColor(getString(R.color.fondogris)))
            (findViewCached(ViewIds.promoPanel) as RelativeLayout).setBackgroundResource(R.drawable.bordercanal)
            (findViewCached(ViewIds.headerPanel) as LinearLayout).setBackgroundColor(Color.parseColor(getString(R.color.blanco)))
            (findViewCached(ViewIds.promoTextView) as TextView).setTextColor(Color.parseColor(getString(R.color.fondonegro)))
            (findViewCached(ViewIds.contactPanel) as RelativeLayout).setBackgroundResource(R.drawable.bordercanal)
            (findViewCached(ViewIds.passwordPromptLayout) as RelativeLayout).setBackgroundColor(Color.parseColor(getString(R.color.blanco)))
            (findViewCached(ViewIds.changePasswordPanel) as RelativeLayout).setBackgroundResource(R.drawable.bordercanal)
            (findViewCached(ViewIds.blockedPanel) as RelativeLayout).setBackgroundColor(Color.parseColor(getString(R.color.blanco)))
            (findViewCached(ViewIds.noticeText) as TextView).setTextColor(Color.parseColor(getString(R.color.fondonegro)))
            (findViewCached(ViewIds.currentPasswordInput) as EditText).setTextColor(Color.parseColor(getString(R.color.fondonegro)))
            (findViewCached(ViewIds.currentPasswordInput) as EditText).setHintTextColor(Color.parseColor(getString(R.color.hint)))
            (findViewCached(ViewIds.newPasswordInput) as EditText).setTextColor(Color.parseColor(getString(R.color.fondonegro)))
            (findViewCached(ViewIds.newPasswordInput) as EditText).setHintTextColor(Color.parseColor(getString(R.color.hint)))
            (findViewCached(ViewIds.confirmPasswordInput) as EditText).setTextColor(Color.parseColor(getString(R.color.fondonegro)))
            (findViewCached(ViewIds.confirmPasswordInput) as EditText).setHintTextColor(Color.parseColor(getString(R.color.hint)))
            (findViewCached(ViewIds.passwordPromptInput) as EditText).setTextColor(Color.parseColor(getString(R.color.fondonegro)))
            (findViewCached(ViewIds.passwordPromptInput) as EditText).setHintTextColor(Color.parseColor(getString(R.color.hint)))
            (findViewCached(ViewIds.emailInput) as EditText).setTextColor(Color.parseColor(getString(R.color.fondonegro)))
            (findViewCached(ViewIds.emailInput) as EditText).setHintTextColor(Color.parseColor(getString(R.color.hint)))
            (findViewCached(ViewIds.subjectInput) as EditText).setTextColor(Color.parseColor(getString(R.color.fondonegro)))
            (findViewCached(ViewIds.subjectInput) as EditText).setHintTextColor(Color.parseColor(getString(R.color.hint)))
            (findViewCached(ViewIds.messageInput) as EditText).setTextColor(Color.parseColor(getString(R.color.fondonegro)))
            (findViewCached(ViewIds.messageInput) as EditText).setHintTextColor(Color.parseColor(getString(R.color.hint)))
        }
    }

    /**
     * Asks for POST_NOTIFICATIONS only on API 33 and above and only when it is not already
     * granted. Older versions need no runtime request.
     */
    private fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    /**
     * Builds an intent for the configured Telegram name and starts it. Any failure while building
     * the intent falls back to Telegram's web link form for the same name.
     */
    fun openTelegram() {
        val telegramIntent = try {
            val telegramUrl: String
            // A value that starts with "http" is used as the link as it is, and no installed
            // client is checked for.
            if (AppConfig.nombretelegram.startsWith("http")) {
                telegramUrl = AppConfig.nombretelegram
            } else {
                // getPackageInfo throws when a package is missing. If neither of the two clients
                // is installed, the second call's exception reaches the outer catch and the web
                // link is used.
                try {
                    applicationContext.packageManager.getPackageInfo("org.telegram.messenger", 0)
                } catch (ex: Exception) {
                    applicationContext.packageManager.getPackageInfo("org.thunderdog.challegram", 0)
                }
                telegramUrl = "tg://resolve?domain=" + AppConfig.nombretelegram
            }
            Intent(Intent.ACTION_VIEW, Uri.parse(telegramUrl))
        } catch (ex: Exception) {
            Intent(Intent.ACTION_VIEW, Uri.parse("http://www.telegram.me/" + AppConfig.nombretelegram))
        }
        startActivity(telegramIntent)
    }

    /**
     * Swaps the fragment in the detail container for the two known menu items. Any other item only
     * closes the drawer. It always returns true, marking the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val id: Int = item.itemId
        if (id == R.id.nav_Canales) {
            val fragment = ChannelsFragment()
            supportFragmentManager.beginTransaction()
                .replace(R.id.detail_fragment_container, fragment)
                .commit()
        } else if (id == R.id.nav_Peliculas) {
            val fragment = MoviesFragment()
            supportFragmentManager.beginTransaction()
                .replace(R.id.detail_fragment_container, fragment)
                .commit()
        }
        (findViewCached(ViewIds.drawerLayout) as DrawerLayout).closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * 1 opens promoLink in any viewer and 2 sends it to the Play Store app. It comes from the
     * launching intent or from AppConfig.playerRequired.
     */
    private var promoLinkMode = 0
    /**
     * Saved to preferences when the promotion is closed or its link is followed.
     */
    private var announcementNumber = 0
    /**
     * Reset to false on every drawer click, and it chooses the list openChannel reads from.
     */
    private var inFavorites = false



    /**
     * Back only toggles the drawer and never calls super, so the back key never closes this
     * activity; the exit menu item does.
     */
    override fun onBackPressed() {
        if ((findViewCached(ViewIds.drawerLayout) as DrawerLayout).isDrawerOpen(GravityCompat.START)) (findViewCached(ViewIds.drawerLayout) as DrawerLayout).closeDrawer(GravityCompat.START) else (findViewCached(ViewIds.drawerLayout) as DrawerLayout).openDrawer(GravityCompat.START)
    }

    /**
     * Sets up every view, listener and ad, then starts the data chain through syncUser. The empty
     * click listeners on the overlay layouts make those layouts clickable, so taps on an overlay
     * are consumed instead of reaching the views under it. The ResourceType suppression covers the
     * getString-on-color pattern used in applyTheme.
     */
    @SuppressLint("ResourceType")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewCached(ViewIds.toolbar) as Toolbar)
        (findViewCached(ViewIds.headerMessageText) as TextView).text = AppConfig.headerMessage
        val preference = Preferences(applicationContext)
        // Each extra is cast with as, so a missing key throws and the catch skips the rest. For
        // example, without "mostraranunciop" the text, image and link are already set, but
        // promoLinkMode stays 0.
        try {
            val extras = intent.extras
            if (extras != null) {
                promoText = extras["TextoPublicidad"] as String
                promoImageUrl = extras["UrlImagenPublicidad"] as String
                promoLink = extras["LinkPublicidad"] as String
                promoLinkMode = extras["mostraranunciop"] as Int
                announcementNumber = extras["mostraranuncionu"] as Int
                // The promotion is filled in only while the stored flag says it should be shown,
                // and closing it or following its link clears the flag.
                if (preference.isShowAnnouncement()) {
                    (findViewCached(ViewIds.promoTextView) as TextView).text = promoText
                    if (promoImageUrl != "") try {
                        Picasso.with(applicationContext).load(promoImageUrl).resize(300, 300).centerCrop()
                            .placeholder(R.drawable.placeholder).error(R.drawable.lanchuer).into(findViewCached(ViewIds.promoImage) as ImageView)
                    } catch (ex: Exception) {
                    }
                    if (promoLink == "") {
                        (findViewCached(ViewIds.promoLinkButton) as Button).visibility = View.GONE
                    }
                }
            }
        } catch (ex: Exception) {
        }
        // For non-donors without the required player, the promotion is forced open, its close
        // button is hidden and its link button is shown. The promotion fields are then overwritten
        // with the player message and download link, so this content replaces any intent-supplied
        // promotion.
        if (AppConfig.playerRequired != 0 && preference.getDonorStatus() == 0 && !AppHelper.isPlayerInstalled(true, applicationContext, AppConfig.playerPackage)) {
            (findViewCached(ViewIds.promoLayout) as RelativeLayout).visibility = View.VISIBLE
            (findViewCached(ViewIds.promoLinkButton) as Button).visibility = View.VISIBLE
            (findViewCached(ViewIds.promoCloseButton) as Button).visibility = View.GONE
            promoText = AppConfig.mensajeReproductor
            promoImageUrl = "https://cdn.example/images/logo.png"
            promoLinkMode = AppConfig.playerRequired
            promoLink = AppConfig.urlReproductor
            (findViewCached(ViewIds.promoTextView) as TextView).text = HtmlCompat.fromHtml(promoText, HtmlCompat.FROM_HTML_MODE_COMPACT)
            (findViewCached(ViewIds.promoTextView) as TextView).movementMethod = LinkMovementMethod.getInstance()
            // Linkify.ALL (the web, email, phone and map flags) is applied once now
            // and kept as autoLinkMask for later text changes.
            Linkify.addLinks((findViewCached(ViewIds.promoTextView) as TextView), Linkify.ALL)
            (findViewCached(ViewIds.promoTextView) as TextView).autoLinkMask = Linkify.ALL
            if (promoImageUrl != "") try {
                Picasso.with(applicationContext).load(promoImageUrl).resize(300, 300).centerCrop().placeholder(R.drawable.placeholder).error(R.drawable.lanchuer).into(findViewCached(ViewIds.promoImage) as ImageView)
            } catch (ex: Exception) {
            }
        }
        (findViewCached(ViewIds.channelListView) as ListView).isFocusableInTouchMode = true

        (findViewCached(ViewIds.contactFab) as FloatingActionButton).setOnClickListener(View.OnClickListener { AppHelper.setVisibilityAnimated(findViewCached(ViewIds.contactLayout) as RelativeLayout, View.VISIBLE) })
        (findViewCached(ViewIds.secondaryContactFab) as FloatingActionButton).setOnClickListener(View.OnClickListener { AppHelper.setVisibilityAnimated(findViewCached(ViewIds.contactLayout) as RelativeLayout, View.VISIBLE) })
        (findViewCached(ViewIds.unlockButton) as TextView).setOnClickListener(View.OnClickListener {
            // The stored password is captured when the listener runs, so a password saved later in
            // this session is still the one compared here.
            val password = preference.getPassword()
            // A correct password either opens the locked-category screen (entered from drawer item
            // 1) or loads the pending category stored in selectedCategoryId. The input is cleared
            // in every case.
            if (password == (findViewCached(ViewIds.passwordPromptInput) as EditText).text.toString()) {
                // 1 means the prompt was opened from drawer item 1, so success opens the
                // locked-category screen. Otherwise the pending category is loaded.
                if (returningFromActivity == 1) {
                    val intent = Intent(applicationContext, CategoriaBloqueadaActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    applicationContext.startActivity(intent)
                } else loadChannels(selectedCategoryId)
                AppHelper.setVisibilityAnimated(findViewCached(ViewIds.passwordPromptLayout) as RelativeLayout, View.GONE)
            } else if (preference.getPassword() == "") Toast.makeText(applicationContext, "Aun no cuenta con una contraseña configurada", Toast.LENGTH_SHORT).show() else Toast.makeText(applicationContext, "La contraseña es incorrecta", Toast.LENGTH_SHORT).show()
            (findViewCached(ViewIds.passwordPromptInput) as EditText).setText("")
        })
        (findViewCached(ViewIds.savePasswordButton) as TextView).setOnClickListener(View.OnClickListener {
            // Checks run in order: current password matches, new password not empty, confirmation
            // not empty, the two equal. Only then is savePassword called. When no password is
            // stored the current field is hidden by the drawer handler, so the check passes only
            // while that field is empty, which the close and success paths ensure.
            val password = preference.getPassword()
            if (password != (findViewCached(ViewIds.currentPasswordInput) as EditText).text.toString()) (findViewCached(ViewIds.currentPasswordInput) as EditText).error = "Contraseña Incorrecta" else {
                if ((findViewCached(ViewIds.newPasswordInput) as EditText).text.toString() == "") (findViewCached(ViewIds.newPasswordInput) as EditText).error = "Ingresar Contraseña" else {
                    if ((findViewCached(ViewIds.confirmPasswordInput) as EditText).text.toString() == "") (findViewCached(ViewIds.confirmPasswordInput) as EditText).error = "Ingresar Contraseña" else {
                        if ((findViewCached(ViewIds.confirmPasswordInput) as EditText).text.toString() != (findViewCached(ViewIds.newPasswordInput) as EditText).text.toString()) Toast.makeText(applicationContext, "Las contraseñas no coinciden", Toast.LENGTH_SHORT).show() else savePassword()
                    }
                }
            }
        })
        (findViewCached(ViewIds.closePasswordPromptButton) as ImageView).setOnClickListener(View.OnClickListener {
            AppHelper.setVisibilityAnimated(findViewCached(ViewIds.passwordPromptLayout) as RelativeLayout, View.GONE)
            (findViewCached(ViewIds.passwordPromptInput) as EditText).setText("")
        })
        (findViewCached(ViewIds.closeChangePasswordButton) as ImageView).setOnClickListener(View.OnClickListener {
            AppHelper.setVisibilityAnimated(findViewCached(ViewIds.changePasswordLayout) as RelativeLayout, View.GONE)
            (findViewCached(ViewIds.currentPasswordInput) as EditText).setText("")
            (findViewCached(ViewIds.newPasswordInput) as EditText).setText("")
            (findViewCached(ViewIds.confirmPasswordInput) as EditText).setText("")
        })
        // Runs after the intent extras are read, so the promotion shown is filled before it
        // animates in.
        if (preference.isShowAnnouncement()) AppHelper.setVisibilityAnimated(findViewCached(ViewIds.promoLayout) as RelativeLayout, View.VISIBLE)
        (findViewCached(ViewIds.sendMessageButton) as Button).setOnClickListener(View.OnClickListener {
            // Subject, email and message are checked in that order, each trimmed, and the first
            // blank one stops with its own toast.
            if ((findViewCached(ViewIds.subjectInput) as EditText).text.toString().trim() == "") Toast.makeText(applicationContext, "Favor de ingresar el asunto", Toast.LENGTH_SHORT).show() else if ((findViewCached(ViewIds.emailInput) as EditText).text.toString().trim() == "") Toast.makeText(applicationContext, "Favor de ingresar el correo", Toast.LENGTH_SHORT).show() else if ((findViewCached(ViewIds.messageInput) as EditText).text.toString().trim() == "") Toast.makeText(applicationContext, "Favor de ingresar el mensaje", Toast.LENGTH_SHORT).show() else sendContactMessage()
        })
        (findViewCached(ViewIds.promoCloseButton) as Button).setOnClickListener(View.OnClickListener {
            // While a player is required, this button never hides the promotion; at most it warns.
            // onResume hides the promotion once the player is installed. Otherwise closing also
            // records the announcement as seen.
            if (AppConfig.playerRequired != 0) {
                if (!AppHelper.isPlayerInstalled(true, applicationContext, AppConfig.playerPackage)) {
                    Toast.makeText(applicationContext, "Es necesario instalar el reproductor para continuar", Toast.LENGTH_SHORT).show()
                }
            } else {
                AppHelper.setVisibilityAnimated(findViewCached(ViewIds.promoLayout) as RelativeLayout, View.GONE)
                preference.setShowAnnouncement(false)
                preference.setAnnouncementNumber(announcementNumber)
            }
        })
        (findViewCached(ViewIds.telegramButton) as Button).setOnClickListener(View.OnClickListener {
            openTelegram()
        })
        (findViewCached(ViewIds.closeContactButton) as Button).setOnClickListener(View.OnClickListener { AppHelper.setVisibilityAnimated(findViewCached(ViewIds.contactLayout) as RelativeLayout, View.GONE) })
        (findViewCached(ViewIds.contactLayout) as RelativeLayout).setOnClickListener(View.OnClickListener { })
        (findViewCached(ViewIds.passwordPromptLayout) as RelativeLayout).setOnClickListener(View.OnClickListener { })
        (findViewCached(ViewIds.changePasswordLayout) as RelativeLayout).setOnClickListener(View.OnClickListener { })
        (findViewCached(ViewIds.blockedLayout) as RelativeLayout).setOnClickListener(View.OnClickListener { })
        (findViewCached(ViewIds.sessionNoticeLayout) as RelativeLayout).setOnClickListener(View.OnClickListener { })
        (findViewCached(ViewIds.promoLinkButton) as Button).setOnClickListener(View.OnClickListener {
            // The announcement is marked seen before the mode check, so even a mode that opens
            // nothing keeps it from showing again.
            preference.setShowAnnouncement(false)
            preference.setAnnouncementNumber(announcementNumber)
            // Mode 1 opens the link in any viewer, and 2 forces the Play Store app. Other
            // values do nothing, though the announcement is still marked as seen.
            if (promoLinkMode == 1) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(promoLink)))
            } else if (promoLinkMode == 2) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(promoLink)
                // Restricting the intent to the Play Store package makes startActivity fail when
                // that app is missing, since no other handler may take it.
                intent.setPackage("com.android.vending")
                startActivity(intent)
            }
        })
        (findViewCached(ViewIds.websiteButton) as Button).setOnClickListener(View.OnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://player.example/")))
        })
        // Links the drawer to the toolbar's hamburger icon. syncState sets the icon to match the
        // drawer's current state.
        val toggle = ActionBarDrawerToggle(this, findViewCached(ViewIds.drawerLayout) as DrawerLayout, findViewCached(ViewIds.toolbar) as Toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        (findViewCached(ViewIds.drawerLayout) as DrawerLayout).addDrawerListener(toggle)
        toggle.syncState()
        // Two logout controls exist: the Facebook widget for a live Facebook session and a plain
        // button for other sessions. The branch below shows exactly one of them.
        val logoutButton = findViewById<View>(R.id.btnSalir) as LoginButton
        val salida = findViewById<View>(R.id.btnSalirAR) as Button
        (findViewById<View>(R.id.txtVersionMostrar) as TextView).text = "Versión:" + AppConfig.versionName
        // Created for every ad type, but only attached and loaded in the AdMob branch. The
        // category listener reloads it for ad type 3, a type for which it was never attached.
        val adView = AdView(this)
        // Types 1 and 8 get a bottom-centered StartApp banner in a container set to 160 px. Types
        // 2 and 9 get no banner, and every other type gets an AdMob banner.
        if (preference.getAdType() == 1 || preference.getAdType() == 8) {
            (findViewCached(ViewIds.adContainer) as RelativeLayout).layoutParams.height = 160
            val startAppBanner = Banner(this)
            val bannerParameters = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL)
            bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            (findViewCached(ViewIds.adContainer) as RelativeLayout).addView(startAppBanner, bannerParameters)
        } else if (preference.getAdType() != 2 && preference.getAdType() != 9) {
            adView.adSize = AdSize.BANNER
            adView.adUnitId = AppConfig.bannerAdUnitId
            adView.adListener = AdEventListener(preference)
            adView.loadAd(AdRequest.Builder().build())
            (findViewCached(ViewIds.adContainer) as RelativeLayout).addView(adView)
        }
        // Only the logout control shown differs between this branch and the else branch. The ad
        // setup for non-donors is the same in both.
        if (preference.getFacebookId() != null && AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null) {
            logoutButton.visibility = View.VISIBLE
            salida.visibility = View.GONE
            if (preference.getDonorStatus() == 0) {
                adChargeFlag = 1
                // For non-donors: types 1, 5 and 7 set clickCount to 2 so the first category click
                // shows a StartApp ad. Type 2 does nothing. Types 3, 4, 6, 8 and 9 set adStatus to
                // 1. Every other type loads an AdMob interstitial now.
                if (preference.getAdType() != 1 && preference.getAdType() != 5 && preference.getAdType() != 7) {
                    if (preference.getAdType() != 2) {
                        if (preference.getAdType() != 3 && preference.getAdType() != 4 && preference.getAdType() != 6 &&
                            preference.getAdType() != 8 && preference.getAdType() != 9) {
                            AppHelper.loadInterstitialAd(this, Preferences(applicationContext).getInterstitialUnitId())
                        } else {
                            // Passed to AppHelper.loadUserSession by syncUser.
                            adStatus = 1
                        }
                    }
                } else {
                    // With clickCount at 2 the first category click raises it to 3, which triggers
                    // the full-screen ad at once.
                    clickCount = 2
                }
            }
        } else {
            logoutButton.visibility = View.GONE
            salida.visibility = View.VISIBLE
            if (preference.getDonorStatus() == 0) {
                adChargeFlag = 1
                if (preference.getAdType() != 1 && preference.getAdType() != 5 && preference.getAdType() != 7) {
                    if (preference.getAdType() != 2) {
                        if (preference.getAdType() != 3 && preference.getAdType() != 4 && preference.getAdType() != 6 &&
                            preference.getAdType() != 8 && preference.getAdType() != 9) {
                            AppHelper.loadInterstitialAd(this, Preferences(applicationContext).getInterstitialUnitId())
                        } else {
                            adStatus = 1
                        }
                    }
                } else {
                    clickCount = 2
                }
            }
        }
        // Clears the stored identity and sends the user to the login screen in a new task, then
        // finishes this activity so back cannot return here.
        salida.setOnClickListener {
            preference.setFacebookId(null)
            preference.setEmail(null)
            preference.setToken(null)
            preference.setLoggedIn(false)
            preference.setName(null)
            val intent = Intent(applicationContext, Login_Activity::class.java)
            // CLEAR_TOP together with NEW_TASK drops activities above an existing login screen,
            // and NO_HISTORY keeps the login screen itself out of the back stack once the user
            // leaves it.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY
            startActivity(intent)
            finish()
        }
        // Acts only while both a Facebook token and a profile exist. It also logs out of the
        // Facebook SDK before clearing the same preferences as the plain logout.
        logoutButton.setOnClickListener { // Facebook Logout
            if (AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null) {
                LoginManager.getInstance().logOut()
                preference.setFacebookId(null)
                preference.setEmail(null)
                preference.setToken(null)
                preference.setLoggedIn(false)
                preference.setName(null)
                val intent = Intent(applicationContext, Login_Activity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY
                startActivity(intent)
                finish()
            }
        }
        //Navegador Izquierdo
        val navigationView = findViewCached(ViewIds.navigationView) as NavigationView
        // Routes the drawer's menu items to onNavigationItemSelected; the category ListView gets
        // its own listener below.
        navigationView.setNavigationItemSelectedListener(this)
        val headerView = navigationView.getHeaderView(0)
        // The header views are looked up on header 0, which loadMainData keeps when it removes
        // extra headers.
        val nameView = headerView?.findViewById<View>(R.id.txtNombre) as TextView
        donateButton = headerView.findViewById<View>(R.id.txtCorreo) as Button
        val darkSwitch = headerView.findViewById<View>(R.id.sDark) as Switch
        userIdView = headerView.findViewById<View>(R.id.txtUsuarioID) as TextView
        val pictureView = headerView.findViewById<View>(R.id.imgFoto) as ImageView
        nameView.text = preference.getName()
        // Default label; loadMainData changes it for donors after the categories arrive.
        donateButton!!.text = "DONAR(QUITAR PUBLICIDAD)"

        // Sets the flag first, so onRestart reloads the categories when the user comes back from
        // the donation screen.
        donateButton!!.setOnClickListener {
            returningFromActivity = 1
            val intent = Intent(applicationContext, DonacionNuevaActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            applicationContext.startActivity(intent)
        }

        // Stores the new choice first, then builds new adapters over the current lists so their
        // rows are created again, and finally restyles the fixed views.
        darkSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            preference.setEsDark(isChecked)
            val categoryAdapter = CategoryAdapter(this, categoryList)
            (findViewCached(ViewIds.categoryListView) as ListView).setAdapter(categoryAdapter)
            val listAdapter = ChannelListAdapter(this, channelList, false, false, true)
            val gridAdapter = ChannelGridAdapter(this, channelList, false)
            (findViewCached(ViewIds.channelListView) as ListView).adapter = listAdapter
            (findViewCached(ViewIds.channelGridView) as GridView).adapter = gridAdapter
            applyTheme()
        }

        try {
            var fbuser = preference.getFacebookId()
            try {
                fbuser = URLDecoder.decode(fbuser, "utf-8")
                // If decoding or decryption throws, the id built so far is still used for the
                // picture request.
                fbuser = AppHelper.decryptWithPreferenceKey(fbuser, getApplicationContext())
            } catch (ex: Exception) {
            }
            // Requests the Graph API profile picture at 120×120 and scales it to 80×80
            // center-cropped, with placeholder and error drawables.
            Picasso.with(applicationContext)
                .load("https://graph.facebook.com/" + fbuser + "/picture?width=120&height=120").resize(80, 80).centerCrop()
                .placeholder(R.drawable.placeholder).error(R.drawable.lanchuer).into(pictureView)
        } catch (ex: Exception) {
            // Runs only if building the remote request throws, and shows the error drawable at the
            // same size.
            Picasso.with(applicationContext).load(R.drawable.lanchuer).resize(80, 80).centerCrop().placeholder(R.drawable.placeholder)
                .error(R.drawable.lanchuer).into(pictureView)
        }
        (findViewCached(ViewIds.promoLayout) as RelativeLayout).setOnClickListener(View.OnClickListener { })
        (findViewCached(ViewIds.categoryListView) as ListView).onItemClickListener = AdapterView.OnItemClickListener { adapterView: AdapterView<*>?, view: View?, i: Int, l: Long ->
            inFavorites = false
            // Positions 0..3 are the fixed actions only when the four fixed entries are present.
            // Without them (no real Facebook id), every position is a server category.
            if (i == 0 && fixedEntries > 0) {
                (findViewCached(ViewIds.currentPasswordInput) as EditText).visibility = if (preference.getPassword() == "") View.GONE else View.VISIBLE
                // The current-password field is hidden when no password is set, which keeps the
                // save check from requiring a value that cannot exist.
                AppHelper.setVisibilityAnimated(findViewCached(ViewIds.changePasswordLayout) as RelativeLayout, View.VISIBLE)
                (findViewCached(ViewIds.drawerLayout) as DrawerLayout).closeDrawer(GravityCompat.START)
            } else if (i == 1 && fixedEntries > 0) {
                // Set even when no other screen is launched, because the unlock button uses it to
                // pick the locked-category screen.
                returningFromActivity = 1
                // With no password stored, the locked-category screen opens directly with no
                // prompt.
                if (preference.getPassword() == "") {
                    val intent = Intent(applicationContext, CategoriaBloqueadaActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    applicationContext.startActivity(intent)
                } else {
                    AppHelper.setVisibilityAnimated(findViewCached(ViewIds.passwordPromptLayout) as RelativeLayout, View.VISIBLE)
                    (findViewCached(ViewIds.drawerLayout) as DrawerLayout).closeDrawer(GravityCompat.START)
                }
            } else if (i == 2 && fixedEntries > 0) {
                // Coming back from the player screen makes onRestart reload the categories.
                returningFromActivity = 1
                val intent = Intent(applicationContext, ReproductorDefault::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                applicationContext.startActivity(intent)
            } else if (i == 3 && fixedEntries > 0) {
                // The toolbar shows the fixed entry's own name, so renaming that entry also
                // renames the title.
                listMode = 1
                loadFavorites()
                (findViewCached(ViewIds.drawerLayout) as DrawerLayout).closeDrawer(GravityCompat.START)
                (findViewCached(ViewIds.toolbar) as Toolbar).title = categoryList[i].getName()
            } else if ((findViewCached(ViewIds.blockedLayout) as RelativeLayout).visibility == View.GONE) {
                // Server categories respond only while the blocked overlay is hidden. Every such
                // click counts toward the next full-screen ad, whether the category is locked or
                // not.
                clickCount++
                selectedCategoryId = categoryList[i].getId()
                listMode = 0
                if (preference.getAdType() == 3) {
                    adView.loadAd(AdRequest.Builder().build())
                }
                // Unlocked categories load at once. Locked ones open the password prompt, and the
                // unlock button then loads selectedCategoryId.
                if (!categoryList[i].isLocked()) {
                    loadChannels(categoryList[i].getId())
                    (findViewCached(ViewIds.drawerLayout) as DrawerLayout).closeDrawer(GravityCompat.START)
                } else {
                    returningFromActivity = 0
                    AppHelper.setVisibilityAnimated(findViewCached(ViewIds.passwordPromptLayout) as RelativeLayout, View.VISIBLE)
                    (findViewCached(ViewIds.drawerLayout) as DrawerLayout).closeDrawer(GravityCompat.START)
                }
                (findViewCached(ViewIds.toolbar) as Toolbar).title = categoryList[i].getName()
                // Trace with the default start of 1: click 1 makes it 2, click 2 makes 3 and shows
                // an ad and resets to 0, then clicks 3, 4 and 5 make 1, 2, 3 and show the next ad.
                // After the first ad, one comes every third click.
                if (clickCount == 3) {
                    clickCount = 0
                    if (preference.getDonorStatus() == 0) {
                        // Same ad-type split as in onCreate, but types 3, 4, 6, 8 and 9 show
                        // AppHelper's message instead of setting adStatus, and types 1, 5 and 7
                        // show a StartApp ad.
                        if (preference.getAdType() != 1 && preference.getAdType() != 5 && preference.getAdType() != 7) {
                            if (preference.getAdType() != 2) {
                                if (preference.getAdType() != 3 && preference.getAdType() != 4 && preference.getAdType() != 6 &&
                                    preference.getAdType() != 8 && preference.getAdType() != 9) {
                                    AppHelper.loadInterstitialAd(this, Preferences(applicationContext).getInterstitialUnitId())
                                } else {
                                    AppHelper.fetchAndShowMessage(this, preference.getAdKey(), preference.getFacebookId())
                                }
                            }
                        } else {
                            StartAppAd.showAd(this)
                        }
                    }
                }
            }
        }
        (findViewCached(ViewIds.channelListView) as ListView).onItemClickListener = AdapterView.OnItemClickListener { adapterView: AdapterView<*>?, view: View?, i: Int, l: Long ->
            openChannel(i)
        }
        (findViewCached(ViewIds.channelGridView) as GridView).onItemClickListener = AdapterView.OnItemClickListener { adapterView: AdapterView<*>?, view: View?, i: Int, l: Long ->
            openChannel(i)
        }
        // With blocking apps present, the blocked overlay stays up and neither the user sync nor
        // device registration runs, so no categories are requested.
        if (AppHelper.hasBlockingApps(true, applicationContext)) (findViewCached(ViewIds.blockedLayout) as RelativeLayout).visibility = View.VISIBLE else {
            (findViewCached(ViewIds.blockedLayout) as RelativeLayout).visibility = View.GONE
            syncUser()
            if (preference.getMacCheck() == 1) registerDevice()
        }
        // Setting the switch calls its listener only when the value changes. The explicit
        // applyTheme after it styles the views when the stored value is false and no change
        // happens.
        darkSwitch.isChecked = preference.esDark
        applyTheme()
        // Placed last, so the system dialog appears after the screen is built.
        requestNotificationPermission()
    }

    /**
     * Opens the channel at an adapter position, which must be a valid index into channelList. Type
     * 3 opens the series screen and any other type goes to AppHelper.openPlayer.
     */
    private fun openChannel(position: Int) {
        val channel = channelList[position]
        // The type is read from channelList even when inFavorites is true and the player is opened
        // from favoriteList.
        if (channel.getType() == 3) {
            val intent = Intent(applicationContext, SeriesActivity::class.java)
            intent.putExtra("CodCanal", channel.getCode())
            intent.putExtra("Titulo", channel.getTitle())
            intent.putExtra("Descripcion", channel.getDescription())
            intent.putExtra("UrlCanal", channel.getUrl())
            intent.putExtra("CategoriaLiveID", channel.getCategoryLiveId())
            intent.putExtra("Tipo", channel.getType())
            intent.putExtra("Logo", channel.getLogo())
            intent.putExtra("Numero", channel.getNumber())
            intent.putExtra("Ureproductor", channel.getPlayerUrl())
            // The channel number is sent under both "Numero" and "Number".
            intent.putExtra("Number", channel.getNumber())
            intent.putExtra("Refer", channel.getRefer())
            intent.putExtra("Extencion", channel.getExtension())
            intent.putExtra("UrlPage", channel.getPageUrl())
            intent.putExtra("Contrasena", channel.getPassword())
            // NEW_TASK is set because the activity is started from the application context rather
            // than from this activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            applicationContext.startActivity(intent)
        } else if (inFavorites) AppHelper.openPlayer(favoriteList[position], applicationContext) else AppHelper.openPlayer(
            channel,
            applicationContext
        )
    }

    /**
     * Any exception while setting up the search view is shown as a long toast, and the menu is
     * still displayed.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        try {
            val searchItem = menu.findItem(R.id.action_search)
            val searchView = searchItem.actionView as SearchView
            searchView.queryHint = "Buscar"
            val searchManager = getSystemService(SEARCH_SERVICE) as SearchManager
            searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    val preference = Preferences(getApplicationContext())
                    // For non-donors the required player must be installed before a search runs.
                    // After that the trimmed query needs at least 3 characters; for example "ab "
                    // trims to "ab" and is rejected.
                    if (AppConfig.playerRequired != 0 && preference.getDonorStatus() == 0 && !AppHelper.isPlayerInstalled(true, applicationContext, AppConfig.playerPackage)) {
                        Toast.makeText(applicationContext, "Es necesario instalar el reproductor airplayer para continuar", Toast.LENGTH_LONG).show()
                    } else if (query.toString().trim() != "" && query.toString().trim().length >= 3) {
                        val intent = Intent(applicationContext, CanalesBusquedaActivity::class.java)
                        intent.putExtra("Busqueda", query)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    } else Toast.makeText(applicationContext, "La busqueda debe contener al menos 3 letras", Toast.LENGTH_LONG).show()
                    // Returning false leaves the SearchView to run its own submit handling as
                    // well.
                    return false
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    return false
                }
            })
        } catch (e: Exception) {
            Toast.makeText(applicationContext, e.toString(), Toast.LENGTH_LONG).show()
        }
        return true
    }

    /**
     * Handles the toolbar menu actions, and unknown ids fall through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_update -> {
                // Clears the shared retry counter so the refreshed chain gets its full three
                // attempts.
                retryCount = 0
                if (AppHelper.hasBlockingApps(true, applicationContext)) (findViewCached(ViewIds.blockedLayout) as RelativeLayout).visibility = View.VISIBLE else {
                    (findViewCached(ViewIds.blockedLayout) as RelativeLayout).visibility = View.GONE
                    // Reset before syncUser, so loadUserSession receives 0 on a manual refresh.
                    adStatus = 0
                    syncUser()
                }
                return true
            }
            R.id.action_swap -> {
                // The visible view decides the direction. The icon is set to the other mode, so it
                // always shows what a tap will switch to.
                if ((findViewCached(ViewIds.channelListView) as ListView).visibility == View.VISIBLE) {
                    (findViewCached(ViewIds.channelListView) as ListView).visibility = View.GONE
                    (findViewCached(ViewIds.channelGridView) as GridView).visibility = View.VISIBLE
                    item.setIcon(R.drawable.ic_viewlist)
                } else {
                    (findViewCached(ViewIds.channelListView) as ListView).visibility = View.VISIBLE
                    (findViewCached(ViewIds.channelGridView) as GridView).visibility = View.GONE
                    item.setIcon(R.drawable.ic_viewmodule)
                }
                return true
            }
            R.id.action_search -> return true
            R.id.action_help -> {
                val intent = Intent(applicationContext, AyudaActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                applicationContext.startActivity(intent)
                return true
            }
            R.id.action_exit -> {
                finish()
                // exitProcess ends the whole process right after finish is requested, so nothing
                // after it in this branch runs and no return is needed.
                exitProcess(0)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The categories are reloaded only when the flag is 1, and unless AppHelper reports blocking
     * apps. The flag is then reset so a plain return from the background does not reload.
     */
    override fun onRestart() {
        if (returningFromActivity == 1) {
            if (AppHelper.hasBlockingApps(true, applicationContext)) (findViewCached(ViewIds.blockedLayout) as RelativeLayout).visibility = View.VISIBLE else {
                (findViewCached(ViewIds.blockedLayout) as RelativeLayout).visibility = View.GONE
                loadMainData()
            }
        }
        returningFromActivity = 0
        super.onRestart()
    }

    /**
     * Re-checks for blocking apps on every resume, and hides the promotion once a required player
     * is installed. This is the only shown path that closes the promotion while a player is
     * required.
     */
    override fun onResume() {
        if (AppHelper.hasBlockingApps(true, applicationContext)) (findViewCached(ViewIds.blockedLayout) as RelativeLayout).visibility = View.VISIBLE else {
            (findViewCached(ViewIds.blockedLayout) as RelativeLayout).visibility = View.GONE
        }
        if (AppConfig.playerRequired != 0 && AppHelper.isPlayerInstalled(true, applicationContext, AppConfig.playerPackage)) {
            AppHelper.setVisibilityAnimated(findViewCached(ViewIds.promoLayout) as RelativeLayout, View.GONE)
        }
        super.onResume()
    }

    override fun onDestroy() {
        // Because queue is lazy, this line creates the queue if no request was ever made, and then
        // stops it.
        queue.stop()
        super.onDestroy()
    }

    /**
     * Holds the preferences it updates from the banner's ad events. Only the AdMob banner created
     * in onCreate uses it.
     */
    internal class AdEventListener(private val preference: Preferences) : AdListener() {
        /**
         * Stores only the day of the month, 1 to 31, so the same day in a different month gives
         * the same value.
         */
        override fun g() {
            try {
                val today = Calendar.getInstance()
                preference.setLastAdDay(today[Calendar.DAY_OF_MONTH])
            } catch (ex: Exception) {
            }
        }

        /**
         * Only delegates to the superclass and records nothing.
         */
        override fun onAdFailedToLoad(error: LoadAdError) {
            super.onAdFailedToLoad(error)
        }

        /**
         * Each of these two overrides calls the superclass and then stores 1 as the ad-opened
         * flag.
         */
        override fun o() {
            super.o()
            preference.setAdOpened(1)
        }

        override fun p() {
            super.p()
            preference.setAdOpened(1)
        }
    }

    /**
     * Maps view ids to views already found. The entries stay valid only while the content view set
     * in onCreate stays in place, because views from a replaced layout would still be returned.
     */
    var viewCache: MutableMap<Int, View> = LinkedHashMap()
    /**
     * Returns the cached view or looks it up with findViewById. Every caller casts the result to a
     * concrete widget type, so the id must belong to a view of that type.
     */
    fun findViewCached(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            // Null results are not cached, so an id missing from the layout is looked up again on
            // every call.
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}

/*
 * Shows donation options loaded from the server, along with the user's id for copying.
 * loadDonations posts to the donations URL, and onDonationsLoaded parses the reply into items. The
 * first item is a text template for txtId and the rest fill the list. The stored id is URL-decoded
 * and decrypted into userId, which fills the template and is what a tap on txtId copies. items and
 * userId are shared with the click handlers, which see an empty list and an empty id until a reply
 * arrives.
 */
package com.valnovia.valnovia.Activity

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.adapters.DonationListAdapter
import core.ViewIds
import model.DonationItem
import app.portal.AppHelper
import app.portal.EndpointUrls
import app.portal.Preferences
import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.guiapa.guiapa.R
import org.json.JSONObject
import java.net.URLDecoder

class DonacionNuevaActivity : AppCompatActivity() {

    /**
     * Index 0 holds the id template and indexes 1 onward are list rows; the whole list is replaced
     * on each reply.
     */
    private var items: ArrayList<DonationItem>? = ArrayList()
    private var userId: String = ""

    private val viewCache = mutableMapOf<Int, View?>()

    private fun <T : View> getCachedView(id: Int): T? {
        return viewCache.getOrPut(id) { findViewById(id) } as T?
    }

    private fun loadDonations() {
        val preference = Preferences(applicationContext)
        val queue = Volley.newRequestQueue(this)

        val itemUrl = EndpointUrls(applicationContext).donationsUrl()

        val pd = this.findViewById<RelativeLayout>(ViewIds.pd)
        pd.visibility = View.VISIBLE
        // Volley delivers both listeners on the main thread, so they may update views directly.
        val jsonObjectRequest = JsonObjectRequest(
                Request.Method.POST, itemUrl, null,
                { response -> onDonationsLoaded(response, preference) },
                { error -> onDonationsError(error) }
        )

        queue.add(jsonObjectRequest)
    }

    private fun onDonationsLoaded(response: JSONObject, preference: Preferences) {
        val jsonString = response.toString()
        items = AppHelper.parseDonations(jsonString)
        // A single item is only the template, so the list is shown only from two items up. With no
        // items, items!![0] below throws inside the try, txtId keeps its text, and the overlay is
        // still hidden.
        if (items!!.size > 1) {
            showDonationList()
        }
        try {
            val decoded = URLDecoder.decode(preference.id.toString(), "utf-8")
            // userId takes the decoded value first, so if decryption throws it keeps that value
            // and copying uses it.
            userId = decoded
            userId = AppHelper.decryptWithPreferenceKey(decoded, applicationContext)
            // Every occurrence of the placeholder is replaced, case-sensitively; for example "ID:
            // idaplicacionusuarioremp" with userId 42 becomes "ID: 42".
            findViewById<TextView>(ViewIds.txtId).text = items!![0].text.replace("idaplicacionusuarioremp", userId, false)
        } catch (e: Exception) {
            // The id text stays unchanged on failure
        }
        // Placed after the try so the overlay is hidden both on success and on any caught failure.
        getCachedView<RelativeLayout>(ViewIds.pd)!!.visibility = View.GONE
    }

    private fun onDonationsError(error: VolleyError) {
        getCachedView<RelativeLayout>(ViewIds.pd)!!.visibility = View.GONE
    }

    private fun showDonationList() {
        // drop(1) copies every item but the template, so with four items, rows 0 to 2 show items 1
        // to 3.
        val adapter = DonationListAdapter(this, ArrayList(items!!.drop(1)))
        val lvLista = findViewById<ListView>(ViewIds.lvDonaciones)
        lvLista.adapter = adapter
    }

    @SuppressLint("ResourceType")
    private fun setListBackground() {
        val preference = Preferences(applicationContext)
        val esDark = preference.esDark

        if (esDark) {
            val lvLista = findViewById<ListView>(ViewIds.lvDonaciones)
            lvLista.setBackgroundColor(Color.parseColor(getString(R.color.fondonegro)))
        } else {
            val lvLista = findViewById<ListView>(ViewIds.lvDonaciones)
            lvLista.setBackgroundColor(Color.parseColor(getString(R.color.blanco)))
        }
    }

    private fun closeOnClick(activity: DonacionNuevaActivity, v: View) {
        activity.finish()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_donacionnuevo)
        setSupportActionBar(getCachedView<Toolbar>(ViewIds.toolbar))

        val activity = this
        val bClose = findViewById<Button>(ViewIds.bClose)
        bClose.setOnClickListener { v -> closeOnClick(activity, v) }

        findViewById<TextView>(ViewIds.txtId).setOnClickListener { view -> copyIdToClipboard(activity, view) }

        val listView = findViewById<ListView>(ViewIds.lvDonaciones)
        listView.isFocusableInTouchMode = true
        listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            openLinkOnItemClick(activity, parent, view, position, id)
        }

        // Applied before the request is sent, so the colour shows while the overlay is up.
        setListBackground()

        loadDonations()
    }

    private fun copyIdToClipboard(activity: DonacionNuevaActivity, v: View) {
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("label", userId)
        clipboard.setPrimaryClip(clip)
        // The toast shows the same userId value that was copied.
        Toast.makeText(applicationContext, "Id: $userId Copiado", Toast.LENGTH_LONG).show()
    }

    private fun openLinkOnItemClick(activity: DonacionNuevaActivity, parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The list starts at the second item (the first is the id text template), so position is
        // shifted by one.
        val link = items!![position + 1].link

        val address = Uri.parse(link)
        val open = Intent(Intent.ACTION_VIEW, address)
        startActivity(open)
    }

}

/*
 * Fetches the help list with a POST that has no body, sent through a Volley queue to the help URL
 * built by EndpointUrls. AppHelper.parseHelpItems parses the JSON answer, and HelpAdapter shows it
 * in the lvAyuda list. onCreate sets the layout and toolbar, colors the list by the dark-mode
 * preference, then starts the load. The pd overlay is visible while the request runs, and both the
 * success and the error listener hide it again.
 */
package com.valnovia.valnovia.Activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import adapters.HelpAdapter
import app.portal.AppHelper
import app.portal.EndpointUrls
import app.portal.Preferences
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.guiapa.guiapa.R
import model.HelpItem

/**
 * Shows the help entries the server sends.
 */
class AyudaActivity : AppCompatActivity() {

    /**
     * Each successful response replaces this list. It is empty until the first answer arrives.
     */
    private var items = ArrayList<HelpItem>()

    private fun loadHelp() {
        // A new queue is built on each call. loadHelp runs once per onCreate.
        val queue = Volley.newRequestQueue(this)

        val url = EndpointUrls(applicationContext).helpUrl()

        val pd = findViewById<RelativeLayout>(R.id.pd)
        pd.visibility = View.VISIBLE
        val jsonObjectRequest = JsonObjectRequest(
                Request.Method.POST, url, null,
                { response ->
                    items = AppHelper.parseHelpItems(response.toString())
                    findViewById<ListView>(R.id.lvAyuda).adapter = HelpAdapter(this, items)
                    pd.visibility = View.GONE
                },
                { error -> pd.visibility = View.GONE }
        )

        queue.add(jsonObjectRequest)
    }

    @SuppressLint("ResourceType")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ayuda)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // Color resources are read as strings and parsed, so fondonegro and blanco must hold
        // strings Color.parseColor accepts, such as #RRGGBB. Any other value makes parseColor
        // throw.
        if (Preferences(applicationContext).esDark) {
            findViewById<ListView>(R.id.lvAyuda).setBackgroundColor(Color.parseColor(getString(R.color.fondonegro)))
        } else {
            findViewById<ListView>(R.id.lvAyuda).setBackgroundColor(Color.parseColor(getString(R.color.blanco)))
        }

        loadHelp()
    }

}

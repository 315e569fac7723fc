/*
 * Binds a list of Channel items to grid cells and wires each cell's actions. getView inflates
 * item_layaut_canalesgrid for every position, fills a ChannelGridViewHolder and attaches click,
 * long-click, star and info listeners that read personName[position] when they fire. A star tap
 * changes the favorite flag in personName, which is the same ArrayList the caller passed in.
 * updateFavorite then posts the change and undoes it if the request fails. Preferences is read on
 * every getView call for the dark-mode setting, so a theme change shows as cells are rebuilt.
 */
package adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.guiapa.guiapa.R
import com.valnovia.valnovia.Activity.SeriesActivity
import com.squareup.picasso.Picasso

import model.Channel

import app.portal.AppHelper
import app.portal.EndpointUrls
import app.portal.Preferences

import dialog.ChannelInfoDialog

import org.json.JSONException
import org.json.JSONObject

/**
 * Long presses cast context to Activity, and so do taps when finishOnClick is true. In those cases
 * context must be an Activity, or the cast throws ClassCastException.
 */
class ChannelGridAdapter(context: Context, listaCanales: ArrayList<Channel>, finishOnClick: Boolean) : BaseAdapter() {

    private val inflater: LayoutInflater
    /**
     * This holds the caller's list by reference. Favourite toggles here change the caller's
     * Channel objects, and items the caller adds or removes show up on the next getCount and
     * getView.
     */
    private val personName: ArrayList<Channel>
    private val context: Context
    /**
     * When true, a tap that opens a channel also finishes the host Activity after the next screen
     * or player has been started.
     */
    private val finishOnClick: Boolean

    init {

        inflater = LayoutInflater.from(context)
        this.personName = listaCanales
        this.context = context
        this.finishOnClick = finishOnClick

    }

    /**
     * Same toggle request as the list adapter: the star is flipped before sending and flipped back
     * on error; the queue is stopped once the request ends.
     */
    private fun updateFavorite(canal: Int, holder: ChannelGridViewHolder) {

        // A new queue is made on every toggle, so two quick taps send two separate requests. If
        // favorite starts false, the taps set true and then false. If both requests fail, the
        // callbacks flip it back to true and then to false, ending where it began.
        val queue = Volley.newRequestQueue(context)

        val url = EndpointUrls(context).toggleFavoriteUrl

        // Both ids become decimal strings before encryption. For example, channel code 42 is sent
        // as the encrypted form of "42".
        val userId = Preferences(context).userId.toString()
        val channelId = canal.toString()

        // Both ids are sent encrypted
        val encryptedUserId = AppHelper.encryptWithPreferenceKey(userId, context)
        val encryptedChannelId = AppHelper.encryptWithPreferenceKey(channelId, context)

        // Create JSON object with the required parameters
        val jsonParams = JSONObject()
        try {
            jsonParams.put("ChannelidS", encryptedChannelId)
            jsonParams.put("UsuarioidS", encryptedUserId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Show progress indicator
        holder.progressView.visibility = View.VISIBLE


        // Only success or failure matters here: the response JSON is not read.
        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, url, jsonParams,
                { response ->
                    // Handle successful response
                    holder.progressView.visibility = View.GONE
                    queue.stop()

                },
                { error ->
                    // Handle error: the server was not updated, so the toggle is undone here
                    holder.progressView.visibility = View.GONE
                    // The channel is found again by channelCode, not by position, so the first
                    // item with that code is flipped. If none matches, only the spinner is hidden.
                    // Example: favorite was false and the tap set it to true; the error sets it
                    // back to false and shows starg.
                    personName.firstOrNull { it.channelCode == canal }?.let {
                        it.favorite = !it.favorite
                        holder.favoriteView.setImageResource(if (it.favorite) R.drawable.stary else R.drawable.starg)
                    }
                    queue.stop()
                }
        )

        // Add the request to the RequestQueue
        queue.add(jsonObjectRequest)
    }

    override fun getCount(): Int {

        return personName.size

    }

    override fun getItem(position: Int): Any {

        return personName[position]

    }

    /**
     * Ids are plain positions, so they shift whenever the list changes.
     */
    override fun getItemId(position: Int): Long {

        return position.toLong()

    }

    /**
     * ResourceType lint is suppressed because color resources are read with getString and parsed
     * by Color.parseColor below.
     */
    @SuppressLint("ResourceType")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val preferences = Preferences(context)

        var view: View?
        val holder: ChannelGridViewHolder

        // A new cell is inflated on every call and convertView is not used, so each cell starts
        // from the layout defaults. That is why the star is only set when favorite is true and the
        // indicator is only ever hidden.
        view = inflater.inflate(R.layout.item_layaut_canalesgrid, parent, false)
        holder = ChannelGridViewHolder(view)
        view!!.tag = holder

        //set text
        holder.titleView.text = personName[position].title

        holder.descriptionView.text = personName[position].description

        if(!personName[position].hasIndicator){

            holder.indicatorView.visibility=View.GONE

        }

        if(personName[position].favorite){

            holder.favoriteView.setImageResource(R.drawable.stary)

        }

        if(personName[position].info!=null && !personName[position].info.equals("")){

            holder.infoView.setImageResource(R.drawable.ic_info)

        }else{

            holder.infoView.setImageResource(R.drawable.ic_infonone)

        }

        // An empty logo goes straight to the placeholder. Otherwise Picasso loads the logo, scales
        // and centre-crops it to 200 by 200, and shows the placeholder while loading or on error.
        if (!personName[position].logo.equals("")) {

            try {

                Picasso.with(context).load(personName[position].logo).resize(200, 200).centerCrop()
                        .placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
                        .into(holder.logoView)


            } catch (e: Exception) {

                // This runs only if building the Picasso request throws. The placeholder drawable
                // is then loaded with the same sizing.
                Picasso.with(context).load(R.drawable.placeholder).resize(200, 200).centerCrop()
                        .placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
                        .into(holder.logoView)

            }

        } else {

            Picasso.with(context).load(R.drawable.placeholder).resize(200, 200).centerCrop()
                    .placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
                    .into(holder.logoView)


        }

        // The listeners capture position and read personName[position] at tap time, not when the
        // cell is bound.
        view.setOnClickListener {

            // Type 3 opens SeriesActivity with the channel fields as extras, and every other type
            // goes to AppHelper.openPlayer. number is stored under two keys.
            if(personName[position].type == 3){
                val intent: Intent = Intent(context, SeriesActivity::class.java).apply {
                    putExtra("CodCanal",personName[position].channelCode)
                    putExtra("Titulo",personName[position].title)
                    putExtra("Descripcion",personName[position].description)
                    putExtra("UrlCanal",personName[position].channelUrl)
                    putExtra("CategoriaLiveID",personName[position].categoryId)
                    putExtra("Tipo",personName[position].type)
                    putExtra("Logo",personName[position].logo)
                    putExtra("Numero",personName[position].number)
                    putExtra("Ureproductor",personName[position].playerUrl)
                    putExtra("Number",personName[position].number)
                    putExtra("Refer",personName[position].referer)
                    putExtra("Extencion",personName[position].extension)
                    putExtra("UrlPage",personName[position].pageUrl)
                    putExtra("Contrasena",personName[position].password)

                }

                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context is not an
                // Activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                context.startActivity(intent)

            }else{
                AppHelper.openPlayer(personName[position], context)
            }

            // finish is called after the next screen is started, so the host closes behind it.
            if(finishOnClick)
            {

                (context as Activity).finish()

            }

        }

        view.setOnLongClickListener {

            // This needs an Activity context to reach its fragmentManager.
            val fragmentManager = (context as Activity).fragmentManager
            val newFragment = ChannelInfoDialog()
            val bundle = Bundle()
            // Every value is stored as a String, including the numeric channelCode, categoryId,
            // type and number.
            bundle.putString("CodCanal", personName[position].channelCode.toString())
            bundle.putString("Titulo",personName[position].title)
            bundle.putString("Descripcion",personName[position].description)
            bundle.putString("UrlCanal",personName[position].channelUrl)
            bundle.putString("CategoriaLiveID",personName[position].categoryId.toString())
            bundle.putString("Tipo",personName[position].type.toString())
            bundle.putString("Ureproductor",personName[position].playerUrl)
            bundle.putString("Number",personName[position].number.toString())
            bundle.putString("Refer",personName[position].referer)
            bundle.putString("Extencion",personName[position].extension)
            bundle.putString("UrlPage",personName[position].pageUrl)
            bundle.putString("Contrasena",personName[position].password)
            newFragment.arguments = bundle
            newFragment.show(fragmentManager, "simple dialog")

            // Returning true consumes the long press, so the click listener does not also run.
            true
        }


        holder.favoriteView.setOnClickListener {
            // The local flag and the star flip before the request is sent, so the UI changes at
            // once. updateFavorite reverses both if the request fails.
            if (personName[position].favorite) {

                personName[position].favorite = false
                holder.favoriteView.setImageResource(R.drawable.starg)

            }else{

                personName[position].favorite = true
                holder.favoriteView.setImageResource(R.drawable.stary)

            }

            updateFavorite(personName[position].channelCode, holder)

        }

        holder.infoView.setOnClickListener {

            AppHelper.openChannelDetail(personName[position], context)

        }

        // Type 877 marks an ad slot; its texts stay empty
        if(personName[position].type==877){

            // This runs after the texts were set above, so it overwrites them. The logo, star and
            // listeners are still bound for these cells.
            holder.titleView.text=""

            holder.descriptionView.text=""

        }

        // Colors are read as resource strings and parsed at each bind, so a theme switch applies
        // to every cell built afterwards.
        val esDark=preferences.esDark

        if(esDark){

            holder.containerView.setBackgroundResource(R.drawable.bordercanaldark)
            holder.titleView.setTextColor(Color.parseColor(context.getString(R.color.blanco)))
            holder.descriptionView.setTextColor(Color.parseColor(context.getString(R.color.blanco)))

        }else{

            holder.containerView.setBackgroundResource(R.drawable.bordercanal)
            holder.titleView.setTextColor(Color.parseColor(context.getString(R.color.fondonegro)))
            holder.descriptionView.setTextColor(Color.parseColor(context.getString(R.color.fondonegro)))

        }
        return view

    }


}

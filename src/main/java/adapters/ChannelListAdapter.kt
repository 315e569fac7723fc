/*
 * Binds Channel items to list rows. Type 877 entries become ad views, and all other entries become
 * channel rows with click, long-click, star and info actions. getView returns early for ad slots,
 * picking a Banner or an AdView from preferences.adType, so those rows get no holder, tag or
 * listeners. Channel rows follow the same steps as the grid adapter. Here, showFavorite and
 * showInfoButton can hide the star and info buttons, and an Extras value is passed on. A star tap
 * changes the favorite flag in the caller's list, and updateFavorite posts it, undoing the change
 * if the request fails.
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
import android.widget.RelativeLayout

import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.guiapa.guiapa.R
import com.valnovia.valnovia.Activity.SeriesActivity
import com.squareup.picasso.Picasso
import com.startapp.sdk.ads.banner.Banner

import model.Channel

import app.portal.AppConfig
import app.portal.AppHelper
import app.portal.EndpointUrls
import app.portal.Preferences

import dialog.ChannelInfoDialog

import org.json.JSONException
import org.json.JSONObject

import java.util.Random

/**
 * Long presses cast context to Activity, and so do taps when finishOnClick is true. In those cases
 * context must be an Activity, or the cast throws.
 */
class ChannelListAdapter(context: Context, listaCanales: ArrayList<Channel>, finishOnClick: Boolean, showFavorite: Boolean, showInfoButton: Boolean) : BaseAdapter() {

    private val inflater: LayoutInflater
    /**
     * This is the caller's own list, not a copy. Favourite flips here change the caller's Channel
     * objects.
     */
    private val personName: ArrayList<Channel>
    private val context: Context
    private val finishOnClick: Boolean
    /**
     * When false, the star is GONE, so favourites cannot be toggled from this list.
     */
    private val showFavorite: Boolean
    /**
     * When false, the info icon is GONE. Its click listener is still attached but cannot be
     * reached.
     */
    private val showInfoButton: Boolean


    init {

        inflater = LayoutInflater.from(context)
        this.personName = listaCanales
        this.context = context
        this.finishOnClick = finishOnClick
        this.showFavorite = showFavorite
        this.showInfoButton = showInfoButton

    }

    /**
     * Sends the favourite toggle to the server. The star has already been flipped locally; a failed
     * request flips the local flag and the star back. The queue is stopped once the request ends.
     */
    private fun updateFavorite(canal: Int, holder: ChannelViewHolder) {

        // A request queue per toggle, stopped by either callback.
        val queue = Volley.newRequestQueue(context)
        // A new queue is built per toggle, so rapid taps send independent requests, and each one
        // reverts on its own failure.
        val url = EndpointUrls(context).toggleFavoriteUrl

        val userId = Preferences(context).userId.toString()
        // For example, channel code 42 is encrypted as the string "42".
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

        // Only success or failure is used: the response JSON is not read.
        val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, url, jsonParams,
                { response ->
                    // Handle successful response
                    holder.progressView.visibility = View.GONE
                    queue.stop()

                },
                { error ->
                    // Handle error: the server was not updated, so the toggle is undone here
                    holder.progressView.visibility = View.GONE
                    // The item is looked up by channelCode, so with duplicate codes only the first
                    // is flipped, and with no match nothing is reverted. Example: a tap set
                    // favorite from false to true; on error this sets it back to false and shows
                    // starg.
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

    /**
     * Ad slots are counted like channels, because they are type 877 entries in the same list.
     */
    override fun getCount(): Int {

        return personName.size

    }

    override fun getItem(position: Int): Any {

        return personName[position]
    }

    override fun getItemId(position: Int): Long {

        // Ids are positions, so they change when items are inserted or removed.
        return position.toLong()

    }

    /**
     * ResourceType lint is suppressed because color resources are read with getString and parsed
     * by Color.parseColor.
     */
    @SuppressLint("ResourceType")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val preferences = Preferences(context)

        var view: View?
        val holder: ChannelViewHolder

        // Type 877 marks an ad slot instead of a channel
        if(personName[position].type==877){
            // adType picks the ad view: 1 and 3 to 9 except 4 give a Banner; 4 and any other
            // value give an AdView.
            if(preferences.adType==1){
                // The Banner is returned at once, so it gets no holder, no tag and no click
                // handling.
                view = Banner(context)

                val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

                view.layoutParams = params

                return view

            }
            else{
                if(preferences.adType==4){
                    // The AdView needs its size and unit id set before loadAd is called.
                    view = AdView(context)
                    view.setAdSize(AdSize.BANNER)

                    val rand1 = Random()
                    // nextInt(3) + 1 yields 1, 2 or 3, and that number picks the when branch.
                    val number1 = rand1.nextInt(3) + 1
                    when (number1) {
                        1 -> view.setAdUnitId(AppConfig.bannerAdUnitId)
                        2 -> view.setAdUnitId(AppConfig.bannerAdUnitId)
                        else -> view.setAdUnitId(AppConfig.bannerAdUnitId)
                    }
                    // Any exception from building or loading the ad is swallowed, and the AdView
                    // is returned either way.
                    try {
                        val adRequest = AdRequest.Builder().build()
                        view.loadAd(adRequest)
                    } catch (ignored: Exception) {
                    }

                    return view
                }
                else if(preferences.adType in 3..9){
                    // The adType == 4 check above must stay first, because 4 also lies in 3..9.
                    view = Banner(context)

                    val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

                    view.layoutParams = params

                    return view

                }
                else{
                    // For example, adType 2 or 10 lands here.
                    view = AdView(context)
                    view.setAdSize(AdSize.BANNER)

                    val rand1 = Random()
                    val number1 = rand1.nextInt(3) + 1
                    when (number1) {
                        1 -> view.setAdUnitId(AppConfig.bannerAdUnitId)
                        2 -> view.setAdUnitId(AppConfig.bannerAdUnitId)
                        else -> view.setAdUnitId(AppConfig.bannerAdUnitId)
                    }
                    try {
                        val adRequest = AdRequest.Builder().build()
                        view.loadAd(adRequest)
                    } catch (ignored: Exception) {
                    }

                    return view
                }

            }

        }

        // Only non-ad entries reach this point. A new row is inflated every call without using
        // convertView, so each row starts from the layout defaults, and only a true favorite or a
        // missing indicator needs changing.
        view = inflater.inflate(R.layout.item_layaut_canales, parent, false)
        holder = ChannelViewHolder(view)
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

        // Visibility is set explicitly both ways, so the layout default does not decide whether
        // the star shows.
        if(showFavorite){

            holder.favoriteView.visibility=View.VISIBLE

        }else{

            holder.favoriteView.visibility=View.GONE

        }

        if(showInfoButton){

            holder.infoView.visibility=View.VISIBLE

        }else{

            holder.infoView.visibility=View.GONE

        }

        // An empty logo uses the placeholder. Otherwise Picasso fetches the logo, centre-crops it
        // to 200 by 200, and shows the placeholder while loading or on error.
        if (!personName[position].logo.equals("")) {

            try {

                Picasso.with(context).load(personName[position].logo).resize(200, 200).centerCrop()
                        .placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
                        .into(holder.logoView)


            } catch (e: Exception) {

                // This runs only if building the Picasso request throws, and loads the placeholder
                // with the same sizing.
                Picasso.with(context).load(R.drawable.placeholder).resize(200, 200).centerCrop()
                        .placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
                        .into(holder.logoView)

            }

        } else {


            Picasso.with(context).load(R.drawable.placeholder).resize(200, 200).centerCrop()
                    .placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
                    .into(holder.logoView)


        }

        // The listeners capture position and read personName[position] when tapped, not when the
        // row is bound.
        view.setOnClickListener {

                // Type 3 opens SeriesActivity with the channel fields as extras, and all other
                // types go to AppHelper.openPlayer. number is stored under two keys.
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
                        // Extras is passed both here and in the long-press bundle. The grid
                        // adapter passes it in neither.
                        putExtra("Extras",personName[position].extras)

                    }

                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context is not an
                    // Activity.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                    context.startActivity(intent)

                }else{
                    AppHelper.openPlayer(personName[position], context)
                }

                // The host is finished only after the next screen or player has been started.
                if(finishOnClick)
                 {

                     (context as Activity).finish()

                 }

            }

        view.setOnLongClickListener {

            // This requires an Activity context for its fragmentManager.
            val fragmentManager = (context as Activity).fragmentManager
            val newFragment = ChannelInfoDialog()
            val bundle = Bundle()
            // All values go in as Strings, so the numeric fields are converted with toString.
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
            bundle.putString("Extras",personName[position].extras)
            newFragment.arguments = bundle
            newFragment.show(fragmentManager, "simple dialog")

            // Returning true consumes the long press, so the tap action does not also fire.
            true
        }


        holder.favoriteView.setOnClickListener {
            // The flag and the star flip before the request goes out, so the UI responds at once.
            // updateFavorite undoes both if the request fails.
            if (personName[position].favorite) {

                personName[position].favorite = false
                holder.favoriteView.setImageResource(R.drawable.starg)

            }else{

                personName[position].favorite = true
                holder.favoriteView.setImageResource(R.drawable.stary)

            }

            updateFavorite(personName[position].channelCode, holder)

        }

        // The info listener is set even when the item has no info and shows ic_infonone.
        holder.infoView.setOnClickListener {

            AppHelper.openChannelDetail(personName[position], context)

        }


        // Colors are read from resource strings and parsed at each bind, so a theme change applies
        // to rows built afterwards.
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

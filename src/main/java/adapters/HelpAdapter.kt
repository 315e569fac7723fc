/*
 * Shows help entries as rows with a title and body text, coloured for the dark or light theme.
 * getView reuses a recycled row when convertView is given, taking its HelpViewHolder from the tag.
 * Otherwise it inflates item_layaut_ayuda and stores a new holder in the tag.
 */
package adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.guiapa.guiapa.R

import model.HelpItem

import app.portal.Preferences

class HelpAdapter(context: Context, data: ArrayList<HelpItem>) : BaseAdapter() {
    private val inflater: LayoutInflater
    private val items: ArrayList<HelpItem>
    private val context: Context

    init {

        inflater = LayoutInflater.from(context)
        this.items = data
        this.context = context

    }

    override fun getCount(): Int {

        return items.size

    }

    override fun getItem(position: Int): Any {

        return items[position]

    }

    override fun getItemId(position: Int): Long {

        return position.toLong()

    }

    /**
     * ResourceType lint is suppressed because color resources are read with getString and parsed
     * by Color.parseColor.
     */
    @SuppressLint("ResourceType")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val preferences = Preferences(context)

        val view: View?
        val holder: HelpViewHolder

        // Recycled rows must have been built here, so that the tag cast to HelpViewHolder holds.
        // Both texts and colours are reset below on every bind.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_layaut_ayuda, parent, false)
            holder = HelpViewHolder(view)
            view!!.tag = holder

        } else {

            view = convertView
            holder = convertView.tag as HelpViewHolder
        }

        //set text
        holder.titleView.text = items[position].title

        holder.contentView.text = items[position].content

        // The theme is read on each bind, so rows pick up a dark-mode change as they are rebound.
        val esDark=preferences.esDark

        if(esDark){

            holder.titleView.setTextColor(Color.parseColor(context.getString(R.color.blanco)))
            holder.contentView.setTextColor(Color.parseColor(context.getString(R.color.blanco)))

        }else{

            holder.titleView.setTextColor(Color.parseColor(context.getString(R.color.fondonegro)))
            holder.contentView.setTextColor(Color.parseColor(context.getString(R.color.fondonegro)))

        }

        return view

    }


}

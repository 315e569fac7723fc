/*
 * Shows guide entries as rows with a title and a time range, coloured for the dark or light theme.
 * getView reuses a recycled row when convertView is given, taking its GuideViewHolder from the
 * tag. Otherwise it inflates item_layaut_guiacanal and stores a new holder in the tag.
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

import model.GuideItem

import app.portal.Preferences

class GuideAdapter(context: Context, data: ArrayList<GuideItem>) : BaseAdapter() {
    private val inflater: LayoutInflater
    private val items: ArrayList<GuideItem>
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
        val holder: GuideViewHolder

        // A recycled row must come from this method, so that its tag is a GuideViewHolder. Every
        // field is set again below, so no earlier text or colour carries over.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_layaut_guiacanal, parent, false)
            holder = GuideViewHolder(view)
            view!!.tag = holder

        } else {

            view = convertView
            holder = convertView.tag as GuideViewHolder
        }

        //set text
        holder.titleView.text = items[position].title

        // For startTime "20:00" and endTime "21:00", this shows "DEL 20:00 A 21:00".
        holder.scheduleView.text = "DEL " +  items[position].startTime + " A " + items[position].endTime

        // Preferences is read on each bind, so a theme change applies as rows are rebound.
        val esDark=preferences.esDark

        if(esDark){

            holder.titleView.setTextColor(Color.parseColor(context.getString(R.color.blanco)))
            holder.scheduleView.setTextColor(Color.parseColor(context.getString(R.color.blanco)))

        }else{

            holder.titleView.setTextColor(Color.parseColor(context.getString(R.color.fondonegro)))
            holder.scheduleView.setTextColor(Color.parseColor(context.getString(R.color.fondonegro)))

        }

        return view

    }


}

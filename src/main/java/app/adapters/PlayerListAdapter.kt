package app.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView

import com.guiapa.guiapa.R

import model.NameItem

import app.portal.AppInfo
import app.portal.Preferences

/**
 * Lists the installed players with their icon and label; the one whose package is the saved player
 * is marked. listView and names are the screen's list and the server's player names, as the
 * screen passes them.
 */
class PlayerListAdapter(context: Context, apps: ArrayList<AppInfo>, listView: ListView, names: ArrayList<NameItem>) : BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val apps: ArrayList<AppInfo> = apps
    private val context: Context = context

    override fun getCount(): Int {

        return apps.size

    }

    override fun getItem(position: Int): Any {

        return apps[position]

    }

    override fun getItemId(position: Int): Long {

        return position.toLong()

    }

    @SuppressLint("ResourceType")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        // The saved player is read on every bind, so a new choice shows once the list rebinds.
        val preferences = Preferences(context)

        val view = convertView ?: inflater.inflate(R.layout.item_reproductor, parent, false)
        val labelView = view.findViewById<TextView>(R.id.txtReproductor)

        labelView.text = apps[position].label
        view.findViewById<ImageView>(R.id.imgReproductor).setImageDrawable(apps[position].icon)
        // With no saved player, getPlayerPackage gives null and no row that has a package is
        // checked.
        view.findViewById<RadioButton>(R.id.rbReproductor).isChecked = apps[position].packageName == preferences.playerPackage

        if (preferences.esDark) {

            labelView.setTextColor(Color.parseColor(context.getString(R.color.blanco)))

        } else {

            labelView.setTextColor(Color.parseColor(context.getString(R.color.fondonegro)))

        }

        return view

    }

}

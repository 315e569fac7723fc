/*
 * A BaseAdapter over a list of categories: count and items come straight from the list, and a
 * row's position serves as its id. getView reuses a recycled row when one is passed in and sets
 * the category name. It picks the text color from the dark-mode preference, which is read again
 * for every row.
 */
package core

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.guiapa.guiapa.R

import model.Category

import app.portal.Preferences

/**
 * Binds the drawer's categories to rows showing their names.
 */
class CategoryAdapter(context: Context, listaCategorias: ArrayList<Category>) : BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * This is the caller's list itself, not a copy. Changes the caller makes to it appear here
     * once the list view redraws.
     */
    private val categories: ArrayList<Category> = listaCategorias
    private val context: Context = context

    override fun getCount(): Int {

        return categories.size

    }

    override fun getItem(position: Int): Any {

        return categories[position]

    }

    override fun getItemId(position: Int): Long {

        // Ids are positions, so they do not follow an item when the list is reordered.
        return position.toLong()

    }

    @SuppressLint("ResourceType")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        // A recycled row keeps its old text color, so both branches below must set the color for
        // the row to be right.
        val view = convertView ?: inflater.inflate(R.layout.item_menu_categoria, parent, false)
        val nameView = view.findViewById<TextView>(R.id.txtCategoria)

        nameView.text = categories[position].name

        if (Preferences(context).esDark) {

            nameView.setTextColor(Color.parseColor(context.getString(R.color.blanco)))

        } else {

            nameView.setTextColor(Color.parseColor(context.getString(R.color.fondonegro)))

        }

        return view

    }

}

package app.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.TextView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.guiapa.guiapa.R

import model.Category

import app.portal.AppHelper
import app.portal.EndpointUrls
import app.portal.Preferences

import core.ApiJsonRequest

import org.json.JSONException
import org.json.JSONObject

/**
 * Lists every category with a check for its hidden state. A change is kept in the list and sent to
 * the server at once; the drawer, which keeps only unhidden categories, reloads them on return.
 */
class CategoryListAdapter(context: Context, listaCategorias: ArrayList<Category>) : BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val categories: ArrayList<Category> = listaCategorias
    private val context: Context = context

    /**
     * Sends the new hidden state; like the favourite toggle, a failed request is not reverted.
     */
    private fun updateHidden(position: Int, hidden: Boolean) {

        val category = categories[position]
        // The Category is replaced before the request is sent. getView rebinds the check from this
        // list, so the new state survives row recycling.
        categories[position] = Category(category.id, category.name, hidden)

        // Each toggle creates its own request queue.
        val queue = Volley.newRequestQueue(context)
        val url = EndpointUrls(context).hideCategoryUrl()

        val jsonParams = JSONObject()
        try {
            // Both ids are sent as strings encrypted with the preference key, while Bloqueada is a
            // plain boolean.
            jsonParams.put("CategoriaLiveidS", AppHelper.encryptWithPreferenceKey(category.id.toString(), context))
            jsonParams.put("UsuarioidS", AppHelper.encryptWithPreferenceKey(Preferences(context).userId.toString(), context))
            jsonParams.put("Bloqueada", hidden)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        queue.add(ApiJsonRequest(Request.Method.POST, url, jsonParams,
                Response.Listener { response -> },
                Response.ErrorListener { error -> }, context))
    }

    override fun getCount(): Int {

        return categories.size

    }

    override fun getItem(position: Int): Any {

        return categories[position]

    }

    override fun getItemId(position: Int): Long {

        // Ids are positions, not category ids.
        return position.toLong()

    }

    /**
     * R.color values are read with getString and parsed, which the ResourceType lint check would
     * flag.
     */
    @SuppressLint("ResourceType")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val view = convertView ?: inflater.inflate(R.layout.item_categoria, parent, false)
        val nameView = view.findViewById<TextView>(R.id.txtCategoria)
        val hiddenView = view.findViewById<CheckBox>(R.id.chkOculta)

        nameView.text = categories[position].name

        // The listener is cleared first so binding a recycled row sends nothing.
        hiddenView.setOnCheckedChangeListener(null)
        hiddenView.isChecked = categories[position].isBlocked
        // The listener captures this bind's position. A recycled row gets a new listener each time
        // it is bound.
        hiddenView.setOnCheckedChangeListener { buttonView, isChecked -> updateHidden(position, isChecked) }

        if (Preferences(context).esDark) {

            nameView.setTextColor(Color.parseColor(context.getString(R.color.blanco)))

        } else {

            nameView.setTextColor(Color.parseColor(context.getString(R.color.fondonegro)))

        }

        return view

    }

}

package app.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.guiapa.guiapa.R
import com.squareup.picasso.Picasso

import model.DonationItem

import app.portal.Preferences

/**
 * Binds every donation option, in list order, to a row with its logo, text, amount and time, so a
 * clicked position indexes the same list.
 */
class DonationListAdapter(context: Context, data: ArrayList<DonationItem>) : BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val donations: ArrayList<DonationItem> = data
    private val context: Context = context

    override fun getCount(): Int {

        return donations.size

    }

    override fun getItem(position: Int): Any {

        return donations[position]

    }

    override fun getItemId(position: Int): Long {

        // Ids are positions, so a clicked position or id indexes the same donation list.
        return position.toLong()

    }

    @SuppressLint("ResourceType")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        // All three texts and the logo are set on every bind, so a recycled row keeps nothing from
        // its last item.
        val view = convertView ?: inflater.inflate(R.layout.item_donacion, parent, false)
        val textView = view.findViewById<TextView>(R.id.txtDonacion)
        val amountView = view.findViewById<TextView>(R.id.txtMonto)
        val timeView = view.findViewById<TextView>(R.id.txtTiempo)

        textView.text = donations[position].text
        amountView.text = donations[position].amount
        timeView.text = donations[position].time

        // An empty logo or a failed load ends on the placeholder image.
        if (!donations[position].logo.isNullOrEmpty()) {
            // The logo is scaled to 200x200 and cropped to the center.
            Picasso.with(context).load(donations[position].logo).resize(200, 200).centerCrop()
                    .placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
                    .into(view.findViewById<ImageView>(R.id.imgLogo))
        } else {
            // Without this call, a recycled row would keep the previous item's logo.
            view.findViewById<ImageView>(R.id.imgLogo).setImageResource(R.drawable.placeholder)
        }

        // All three texts share one color, chosen by the dark setting.
        val color = if (Preferences(context).esDark) R.color.blanco else R.color.fondonegro
        textView.setTextColor(Color.parseColor(context.getString(color)))
        amountView.setTextColor(Color.parseColor(context.getString(color)))
        timeView.setTextColor(Color.parseColor(context.getString(color)))

        return view

    }

}

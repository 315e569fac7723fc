package dialog

import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.guiapa.guiapa.R

import model.Channel

import app.portal.AppHelper

/**
 * Shows a channel's title and description from the string arguments the channel adapters put in,
 * and plays it: the numeric fields arrive as strings and are parsed back.
 */
class ChannelInfoDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.dialog_channel_info, container, false)
        // Every field arrives as a string under these exact keys.
        val args = arguments

        view.findViewById<TextView>(R.id.txtTituloCanal).text = args.getString("Titulo")
        view.findViewById<TextView>(R.id.txtDescripcionCanal).text = args.getString("Descripcion")

        view.findViewById<Button>(R.id.btnReproducir).setOnClickListener {

            val channel = Channel()
            // These four must be present and numeric. A missing one throws NullPointerException,
            // and a non-numeric one throws NumberFormatException.
            channel.setId(args.getString("CodCanal")!!.toInt())
            channel.setName(args.getString("Titulo"))
            channel.setSynopsis(args.getString("Descripcion"))
            channel.setCmd(args.getString("UrlCanal"))
            channel.setCategoryId(args.getString("CategoriaLiveID")!!.toInt())
            channel.setType(args.getString("Tipo")!!.toInt())
            channel.setPlayerUrl(args.getString("Ureproductor"))
            channel.setNumber(args.getString("Number")!!.toInt())
            channel.setRefer(args.getString("Refer"))
            // The key is spelled "Extencion" and must match what the adapters put in.
            channel.setExtension(args.getString("Extencion"))
            channel.setPageCmd(args.getString("UrlPage"))
            channel.setPassword(args.getString("Contrasena"))
            // The grid adapter sends no "Extras"; the player then gets an empty one.
            channel.setExtras(args.getString("Extras", ""))

            AppHelper.openPlayer(channel, activity)
            // Dismissed once the player is opened.
            dismiss()

        }

        return view

    }

}

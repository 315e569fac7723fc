package adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.guiapa.guiapa.R

/**
 * Row views of item_layaut_canales. Title, description, logo and star use the ids SeriesActivity
 * also reads from this layout; the other fields the id of the same name.
 */
open class ChannelViewHolder(view: View) {
    /**
     * Every id must exist in the inflated layout. A missing one makes the constructor throw,
     * because the result of findViewById goes into a non-null property.
     */
    val titleView: TextView = view.findViewById(R.id.txtTitulo)
    val descriptionView: TextView = view.findViewById(R.id.txtDescripcion)
    val indicatorView: View = view.findViewById(R.id.indicatorView)
    val favoriteView: ImageView = view.findViewById(R.id.imgFavorito)
    val infoView: ImageView = view.findViewById(R.id.infoView)
    val logoView: ImageView = view.findViewById(R.id.imgLogo)
    val progressView: View = view.findViewById(R.id.progressView)
    val containerView: View = view.findViewById(R.id.containerView)
}

/**
 * Cell views of item_layaut_canalesgrid, which holds the same ids as the list row.
 */
class ChannelGridViewHolder(view: View) : ChannelViewHolder(view)

/**
 * Row views of item_layaut_guiacanal.
 */
class GuideViewHolder(view: View) {
    val titleView: TextView = view.findViewById(R.id.titleView)
    val scheduleView: TextView = view.findViewById(R.id.scheduleView)
}

/**
 * Row views of item_layaut_ayuda.
 */
class HelpViewHolder(view: View) {
    /**
     * Same rule: both ids must be in the row layout, or construction throws.
     */
    val titleView: TextView = view.findViewById(R.id.titleView)
    val contentView: TextView = view.findViewById(R.id.contentView)
}

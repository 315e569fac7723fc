package fragments

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView

import androidx.fragment.app.Fragment

import com.guiapa.guiapa.R

import adapters.ChannelListAdapter

import core.ViewIds

import model.Channel

import app.portal.Preferences

/**
 * Lists the channels MainActivity has loaded, read from the adapter of its channel list, through
 * ChannelListAdapter built as MainActivity builds it.
 */
open class ChannelsFragment : Fragment() {

    /**
     * Which of the loaded channels this fragment shows; all of them here.
     */
    open fun shows(channel: Channel): Boolean = true

    @SuppressLint("ResourceType")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.fragment_channels, container, false)

        val channels = ArrayList<Channel>()
        // Reads the channels straight from MainActivity's list by view id. With no adapter there
        // yet, the list stays empty.
        val loaded = requireActivity().findViewById<ListView>(ViewIds.channelListView).adapter
        if (loaded != null) {
            for (i in 0 until loaded.count) {
                // Every item of that adapter must be a Channel, or the cast throws.
                val channel = loaded.getItem(i) as Channel
                // Subclasses narrow the list by overriding shows.
                if (shows(channel)) channels.add(channel)
            }
        }

        val listView = view.findViewById<ListView>(R.id.lvFragmentCanales)
        // This is a snapshot, so channels loaded after the view is created appear only when it is
        // recreated.
        listView.adapter = ChannelListAdapter(requireActivity(), channels, false, false, true)

        if (Preferences(requireContext()).esDark) {
            listView.setBackgroundColor(Color.parseColor(getString(R.color.fondonegro)))
        } else {
            listView.setBackgroundColor(Color.parseColor(getString(R.color.blanco)))
        }

        return view

    }

}

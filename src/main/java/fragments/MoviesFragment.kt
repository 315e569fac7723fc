package fragments

import model.Channel

/**
 * Lists the loaded channels of type 3 (series and films).
 */
class MoviesFragment : ChannelsFragment() {

    /**
     * Keeps only type 3 and drops every other channel.
     */
    override fun shows(channel: Channel): Boolean = channel.type == 3

}

package callback

/** Activities report themselves by simple name as they come to the front and leave it. */
interface ApplicationCallbacks {
    fun onNetworkAttached(activity: String)
    fun onNetworkDetached(activity: String)
}

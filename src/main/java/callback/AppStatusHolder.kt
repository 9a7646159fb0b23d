package callback

/** The application's status code: 1 means the app started normally (checked by BaseActivity.checkAppStatus). */
interface AppStatusHolder {
    fun getNetworkType(): Int
    fun setNetworkType(networkType: Int)
}

package unified.vpn.sdk

import android.content.Context
import android.content.pm.PackageManager

class ResourceReader(private val context: Context) {

    /**
     * The string under key in the application's meta-data, or "" when there is none.
     */
    fun readMetadataConfig(key: String): String =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString(key) ?: ""
}

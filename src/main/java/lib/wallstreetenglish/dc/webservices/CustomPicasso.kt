/*
 * Hands out Picasso instances that download through OkHttp3Downloader. with() installs such an
 * instance as the global singleton on its first successful call and afterwards returns
 * Picasso.with(context). getNewInstance() builds a separate instance on every call.
 */
package lib.wallstreetenglish.dc.webservices

import android.content.Context
import android.util.Log

import com.jakewharton.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso

/**
 * Utility to set the Picasso singleton instance so that the OkHttp3 downloader
 * is used by default.
 */
object CustomPicasso {
    /**
     * Set only after the custom instance is installed, never on the fallback path, so every call
     * retries the installation while it keeps failing.
     */
    private var hasCustomPicassoSingletonInstanceSet = false
    private val LOG_TAG = CustomPicasso::class.java.simpleName

    fun with(context: Context): Picasso {
        return if (hasCustomPicassoSingletonInstanceSet) {
            Picasso.with(context)
        } else {
            try {
                Picasso.setSingletonInstance(null)
            } catch (e: IllegalStateException) {
                Log.w(
                    LOG_TAG,
                    "-> Default singleton instance already present so CustomPicasso singleton cannot be set. Use CustomPicasso.getNewInstance() now."
                )
                return Picasso.with(context)
            }
            val customPicasso = Picasso.Builder(context)
                .downloader(OkHttp3Downloader(context))
                .build()
            Picasso.setSingletonInstance(customPicasso)
            Log.w(
                LOG_TAG,
                "-> CustomPicasso singleton set to Picasso singleton. In case if you need Picasso singleton in future then use Picasso.Builder()"
            )
            hasCustomPicassoSingletonInstanceSet = true
            customPicasso
        }
    }

    /**
     * The instance returned is not registered as the singleton, so the caller owns it and must
     * shut it down.
     */
    fun getNewInstance(context: Context): Picasso {
        Log.w(
            LOG_TAG,
            "-> Do not forget to call customPicasso.shutdown() to avoid memory leak"
        )
        return Picasso.Builder(context)
            .downloader(OkHttp3Downloader(context))
            .build()
    }
}

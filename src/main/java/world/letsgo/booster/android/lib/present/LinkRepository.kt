/*
 * Builds a Retrofit client for the link API on first use and shares it through a single instance.
 * The base URL comes from a string resource, so the application context must exist before api() is
 * first called.
 */
package world.letsgo.booster.android.lib.present

import com.google.gson.Gson
import converter.gson.GsonConverterFactory
import io.reactivex.rxjava3.core.Observable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import com.valtavo.free.fast.safe.unlimite.R
import world.letsgo.booster.android.lib.application.LetsBaseApplication
import world.letsgo.booster.android.lib.present.data.NodeChangeMessage

/**
 * The link API (node reports), over HTTP at the base URL the link_api_base_url setting gives.
 */
class LinkRepository private constructor() {
    interface LinkApi {
        /**
         * The path is relative to the base URL, which Retrofit requires to end in a slash.
         */
        @POST("node/change")
        fun reportNodeChange(@Body request: NodeChangeMessage.Request): Observable<NodeChangeMessage.Response>
    }

    /**
     * lazy defers the build until the first api() call; Kotlin's default lazy is synchronized, so
     * concurrent callers get one client.
     */
    private val linkApi: LinkApi by lazy {
        Retrofit.Builder()
            .baseUrl(LetsBaseApplication.getAppContext().getString(R.string.link_api_base_url))
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .build()
            .create(LinkApi::class.java)
    }

    fun api(): LinkApi = linkApi

    companion object {
        private val instance = LinkRepository()

        fun instance(): LinkRepository = instance
    }
}

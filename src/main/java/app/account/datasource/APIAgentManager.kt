/*
 * Creates one API agent when the class loads and hands that same instance to every subscriber as a
 * single emission.
 */
package app.account.datasource

import falconapi.ApiAgent
import io.reactivex.rxjava3.core.Observable

/**
 * Holds the one API agent of the app.
 */
class APIAgentManager private constructor() {
    private val agent = ApiAgent()

    fun getAPIAgentAsync(): Observable<ApiAgent> = Observable.just(agent)

    companion object {
        private val instance = APIAgentManager()

        fun getInstance(): APIAgentManager = instance
    }
}

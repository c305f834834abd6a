/*
 * Supplies the proxy settings the base application asks for through getProxyConfig. It builds one
 * ProxyConfig from fixed values on the first request and caches it in config, so every later call
 * returns that same object.
 */
package com.valtavo.free.fast.safe.unlimite.application

import core.lib.base.kit.common.aidl.config.ProxyConfig

import world.letsgo.booster.android.lib.application.LetsBaseApplication

class LetsFreeApplication : LetsBaseApplication() {
    private var config: ProxyConfig? = null

    override fun getProxyConfig(): ProxyConfig {
        // Only the first call constructs the config. The !! on return holds because this branch
        // has just assigned it.
        if (config == null) {
            config = ProxyConfig(
                false,
                "login.gateway.example",
                "203.0.113.1,203.0.113.2,203.0.113.3",
                "node.backend.example",
                "203.0.113.4,203.0.113.5,203.0.113.6",
                "backend.example",
                "203.0.113.7,203.0.113.5,203.0.113.6",
                "{\"status\":0,\"error\":\"\",\"list\":[{\"ip\":\"203.0.113.8\",\"country\":\"in\"},{\"ip\":\"203.0.113.9\",\"country\":\"sg\"},{\"ip\":\"203.0.113.10\",\"country\":\"tw\"}],\"version\":\"1627622991\",\"gid\":\"17137352\",\"rid\":\"33894838\"}",
                true,
                "api10"
            )
        }
        return config!!
    }
}

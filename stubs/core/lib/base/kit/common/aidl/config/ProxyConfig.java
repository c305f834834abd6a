/*
 * Stand-in for the tunnel kit's ProxyConfig holder (outside code that is not served): keeps the ten
 * values the app configures, in the order it gives them.
 */
package core.lib.base.kit.common.aidl.config;

public class ProxyConfig {
    public final boolean isDebug;
    public final String loginHost;
    public final String loginIps;
    public final String nodeHost;
    public final String nodeIps;
    public final String apiHost;
    public final String apiIps;
    public final String defaultNodes;
    public final boolean isUdpGw;
    public final String apiVersion;

    public ProxyConfig(boolean isDebug, String loginHost, String loginIps, String nodeHost, String nodeIps,
                       String apiHost, String apiIps, String defaultNodes, boolean isUdpGw, String apiVersion) {
        this.isDebug = isDebug;
        this.loginHost = loginHost;
        this.loginIps = loginIps;
        this.nodeHost = nodeHost;
        this.nodeIps = nodeIps;
        this.apiHost = apiHost;
        this.apiIps = apiIps;
        this.defaultNodes = defaultNodes;
        this.isUdpGw = isUdpGw;
        this.apiVersion = apiVersion;
    }
}

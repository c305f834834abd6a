/*
 * Body and reply of the node change report that LinkRepository posts.
 */
package world.letsgo.booster.android.lib.present.data

/** The report that the tunnel moved to another node. */
class NodeChangeMessage {
    class Request(val node: String)

    class Response(val status: Int, val error: String?)
}

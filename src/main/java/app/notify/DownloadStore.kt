/*
 * Process-wide holder for the download id, which is 0 until set, and for the map from id to file
 * path. Callers read and write both directly.
 */
package app.notify

/**
 * The update download in progress: its DownloadManager id and, per id, the file it is written to.
 */
class DownloadStore private constructor() {
    var downloadId: Long = 0L
    val downloadPaths: MutableMap<Long, String> = HashMap()

    companion object {
        private val instance = DownloadStore()

        fun getInstance(): DownloadStore = instance
    }
}

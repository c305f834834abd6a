package app.api.model

/**
 * An upgrade the backend requires: the text to show and where the new version is.
 */
class UpgradeInfo(val message: String?, val url: String?)

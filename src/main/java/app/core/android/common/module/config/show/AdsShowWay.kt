/*
 * Enumerates the ad display styles: banners, interstitial and reward.
 */
package app.core.android.common.module.config.show

/** How an ad is shown. */
enum class AdsShowWay {
    BANNER_STYLE_AD,
    BANNER_ADAPTIVE_STYLE_AD,
    INTERSTITIAL_AD,
    REWARD_AD
}

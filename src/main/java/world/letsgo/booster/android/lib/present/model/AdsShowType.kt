/*
 * Lists each ad placement with the config key it is looked up by and the ad format it uses:
 * adaptive banners on the main page, rewarded ads to boost, and an interstitial after linking.
 */
package world.letsgo.booster.android.lib.present.model

import app.core.android.common.module.config.show.AdsShowWay

/**
 * The places an ad is shown; label is the name the config and the events use.
 */
enum class AdsShowType(val label: String, val showWay: AdsShowWay) {
    MAIN_DOWN("MAIN_DOWN", AdsShowWay.BANNER_ADAPTIVE_STYLE_AD),
    MAIN_DOWN_LINKED("MAIN_DOWN_LINKED", AdsShowWay.BANNER_ADAPTIVE_STYLE_AD),
    MAIN_BOOST_X("MAIN_BOOST_X", AdsShowWay.REWARD_AD),
    LINK_AFTER("LINK_AFTER", AdsShowWay.INTERSTITIAL_AD),
    LINK_BOOST_X("LINK_BOOST_X", AdsShowWay.REWARD_AD)
}

/*
 * Abstract base for home screens that adds nothing to BaseSwipeBackActivity's behaviour.
 */
package world.letsgo.booster.android.lib.pages.home

import world.letsgo.booster.android.lib.pages.base.BaseSwipeBackActivity

abstract class HomeBaseActivity : BaseSwipeBackActivity()

/*
 * Names countries in the default locale, so "de" becomes Germany in English.
 */
package world.letsgo.booster.android.lib.info

import java.util.Locale

object CountryNames {
    /** The country's name in the user's language, from its ISO code. */
    fun getName(code: String): String = Locale("", code).displayCountry.ifEmpty { code.uppercase() }
}

/*
 * The SDK's language (a locale string such as "en_US", set from the engine's index) and its
 * strings, looked up by name in that language.
 */
package com.xd.intl.common.utils

import android.content.Context
import android.content.res.Configuration
import com.xd.intl.common.base.Lang
import java.util.Locale

object Res {
    var lang: String = Lang.getLang(Lang.getLangType(Locale.getDefault().language + "_" + Locale.getDefault().country))

    fun init(languageId: Int) {
        lang = Lang.getLang(languageId)
    }

    /** The named string in the SDK's language, formatted with args; "" when there is none. */
    @JvmStatic
    fun getStringValue(context: Context?, name: String, vararg args: String?): String {
        val base = context ?: LifeUtil.getApp() ?: return ""
        val localized = wrapInLocalizedContext(base)
        val id = localized.resources.getIdentifier(name, "string", localized.packageName)
        if (id == 0) {
            XDLogger.w("string resource not found: $name")
            return ""
        }
        return if (args.isEmpty()) localized.getString(id) else localized.getString(id, *args)
    }

    /** The context with the SDK's language as its locale. */
    @JvmStatic
    fun wrapInLocalizedContext(context: Context?): Context {
        val base = context ?: LifeUtil.getApp()
        val parts = lang.split("_")
        val config = Configuration(base.resources.configuration)
        config.setLocale(Locale(parts[0], parts.getOrElse(1) { "" }))
        return base.createConfigurationContext(config)
    }
}

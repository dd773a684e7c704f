/*
 * Returns a LocaleContextWrapper whose resources use AppticsModule.locale when one is set, or the
 * unchanged context when it is null.
 */
package com.zoho.apptics.core

import android.content.Context
import android.content.ContextWrapper
import android.os.LocaleList

class LocaleContextWrapper(context: Context) : ContextWrapper(context) {
    companion object {

        fun wrap(context: Context): ContextWrapper {

            var context: Context = context
            AppticsModule.locale?.let { locale ->
                val config = context.resources.configuration
                // On API 24 and up, this also replaces the process default LocaleList and swaps in
                // a new configuration context. On older versions, the existing resources are
                // updated in place and the same context is kept.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    val localeList = LocaleList(locale)
                    LocaleList.setDefault(localeList)
                    config.setLocales(localeList)
                    context = context.createConfigurationContext(config)
                } else {
                    config.locale = locale
                    context.resources.updateConfiguration(
                        config,
                        context.resources.displayMetrics
                    )
                }
            }

            return LocaleContextWrapper(context)
        }
    }
}

/*
 * Exposes two image-visibility flags for the events screens, both read from bundled boolean
 * resources rather than from the "events" config module.
 */
package com.velsazo.mijnstucommapp.config

import app.util.ResourcesUtil
import com.velsazo.rocwestbrabant.R

class ConfigProviderEvents : BaseConfigProvider() {

    fun shouldHideEventsOverviewImages(): Boolean =
            ResourcesUtil.getBoolean(R.bool.hide_events_overview_images)

    fun shouldHideEventDetailImage(): Boolean =
            ResourcesUtil.getBoolean(R.bool.hide_events_detail_image)
    override fun moduleName(): String = "events"
}

package com.briterio.cards.model.provider

import android.text.format.DateUtils
import com.briterio.base.model.provider.ContentDataProvider
import com.briterio.cards.model.database.entity.Card
import com.briterio.core.CardsConfig

class CardDataProvider : ContentDataProvider<Card>(Card::class.java, "cards") {

    private var config: CardsConfig? = null

    fun loadConfig(config: CardsConfig) {
        this.config = config
    }

    /** Syncs unless the cards synced less than 15 minutes ago; [force] syncs anyway. */
    fun sync(force: Boolean): Boolean =
        if (force || System.currentTimeMillis() - lastSync >= 15 * DateUtils.MINUTE_IN_MILLIS) sync() else false
}

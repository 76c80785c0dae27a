package com.briterio.core

/** The app's card configuration (BuildConfig.CONFIG), handed to the card provider at start. */
abstract class CardsConfig

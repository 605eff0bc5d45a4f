package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.config.Config

/**
 * The app's config, installed by the app's start.
 */
lateinit var c: Config

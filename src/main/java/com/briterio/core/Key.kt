package com.briterio.core

/** The values kept in a [Storage]. */
enum class Key { EDITION_DATA, SELECTED_EDITION }

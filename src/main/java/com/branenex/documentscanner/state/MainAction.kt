package com.branenex.documentscanner.state

/**
 * What a system confirmation was asked for. MainFragment and EditFragment both act on it.
 */
enum class MainAction {
    DELETE
}

/*
 * A missing comma makes the whole file unreadable, so every setting takes its default: no
 * per-player limit, and Mewtwo keeps its global limit of 1.
 */
package com.github.zenrorel.limitedlegends

import org.junit.jupiter.api.Test

class MalformedSettingsTest {
    @Test
    fun `a settings file with a syntax error gives the defaults`() {
        val console = Console("malformed", """{"SetLimitsPerPlayer": true "MaxLimitedPerPlayer": 2}""")
        val printed = console.type("join Red", "throw Red mewtwo 50 10", "/ll limit", "/ll list")
        assertPrinted(printed, "[Server] There is no limit on limited Pokémon per trainer.", "[Server] - Mewtwo: 1 / 1")
    }
}

/*
 * With global limits off and only the copies limit on, a traded Mewtwo's count must follow it from
 * Red to Blue: Blue is then refused a second one by MaxCopiesPerPlayer of 1, and Red holds none.
 */
package com.github.zenrorel.limitedlegends

import org.junit.jupiter.api.Test

class CopiesLimitTradeTest {
    @Test
    fun `with only the copies limit on, a trade moves the counts to the new owner`() {
        val console = Console("copies", """{"SetGlobalLimits": false, "SetCopiesLimit": true}""")
        val printed = console.type(
            "join Red", "join Blue", "throw Red mewtwo 50 10", "give Blue rattata",
            "trade Red mewtwo Blue rattata", "throw Blue mewtwo 50 10", "/ll check Red",
        )
        assertPrinted(printed, "[Blue] You already hold one Mewtwo, the most you may have.", "[Server] Red has caught no limited Pokémon.")
    }
}

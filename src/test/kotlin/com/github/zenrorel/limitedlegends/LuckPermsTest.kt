/*
 * With LuckPerms present, a node set for a player overrides the op-level check for /ll check
 * either way. A player with no node falls back to op level 2, and list stays open throughout. The
 * class shares one server, so each test uses its own player.
 */
package com.github.zenrorel.limitedlegends

import org.junit.jupiter.api.Test

class LuckPermsTest {
    companion object {
        val console = Console("luckperms", luckPerms = true)
    }

    @Test
    fun `a node set true lets a player below op level run check`() {
        val printed = console.type("join Oak", "lp Oak limitedlegends.command.check true", "as Oak /ll check Oak")
        assertPrinted(printed, "[Oak] Oak has caught no limited Pokémon.")
    }

    @Test
    fun `a node set false refuses an op`() {
        val printed = console.type("join Elm", "op Elm", "lp Elm limitedlegends.command.check false", "as Elm /ll check Elm", "as Elm /ll list")
        assertPrinted(printed, "[Elm] Unknown or incomplete command: ll check Elm", "[Elm] No limited Pokémon have been caught yet.")
    }

    @Test
    fun `a player with no node falls back to the op level`() {
        val printed = console.type("join Birch", "as Birch /ll check Birch", "op Birch 2", "as Birch /ll check Birch")
        assertPrinted(printed, "[Birch] Unknown or incomplete command: ll check Birch", "[Birch] Birch has caught no limited Pokémon.")
    }
}

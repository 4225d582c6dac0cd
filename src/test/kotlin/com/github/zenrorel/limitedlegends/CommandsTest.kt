/*
 * Drives the /limitedlegends command tree and its /ll alias through one server, started once for
 * the class with Mew limited to 10, Charizard to 2 and three limited Pokémon per trainer. Each
 * test types console lines, then looks for expected lines among those printed. Catches from one
 * test stay in the counts for the next, so the tests use their own trainer names and mostly their
 * own species, and their assertions hold whatever order JUnit runs them in.
 */
package com.github.zenrorel.limitedlegends

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CommandsTest {
    companion object {
        /**
         * Charizard is not in the default LimitedPokemon list, yet the list test shows that its
         * SpecificLimits entry alone gives it a line with a limit of 2.
         */
        val console = Console(
            "commands",
            """{"SpecificLimits": ["cobblemon:mew:10", "cobblemon:charizard:2"], "SetLimitsPerPlayer": true, "MaxLimitedPerPlayer": 3}""",
        )
    }

    @Test
    fun `the mod starts and its commands exist`() {
        val printed = console.type("complete /", "complete /ll ", "complete /limitedlegends l")
        // Each completion prints as one line starting "> " with the suggestions space-separated;
        // the console passes every requirement, so all five subcommands appear.
        assertEquals(listOf("> limitedlegends ll", "> backfill check find list limit", "> list limit"), printed)
    }

    @Test
    fun `backfill counts online parties and offline party and PC files`() {
        // Misty's Articuno and five Pidgey fill her six-slot party, so the Zapdos goes to her PC;
        // after she leaves, her stores exist only in files, while Brock's Mewtwo stays in an
        // online party.
        val printed = console.type(
            "join Brock", "give Brock mewtwo",
            "join Misty", "give Misty articuno", *Array(5) { "give Misty pidgey" }, "give Misty zapdos", "leave Misty",
            "/ll backfill", "/ll list",
        )
        // Each species shows count / limit, here with the default GlobalLimitPerSpecies of 1.
        assertPrinted(
            printed,
            "[Server] Backfill complete: the counts were rebuilt from every party and PC.",
            "[Server] - Mewtwo: 1 / 1", "[Server] - Articuno: 1 / 1", "[Server] - Zapdos: 1 / 1",
        )
    }

    @Test
    fun `check lists a trainer's catches, answers an unknown name and suggests trainers`() {
        val printed = console.type("join Ash", "throw Ash moltres 50", "/ll check Ash", "/ll check Nobody", "complete /ll check ")
        assertPrinted(printed, "[Server] Ash holds 1 limited Pokémon:", "[Server]  - Moltres: 1", "[Server] No trainer named Nobody was found.")
        // The last printed line is the completion for "/ll check ", which must offer Ash among the
        // known trainer names.
        assertTrue(printed.last().startsWith("> ") && "Ash" in printed.last().split(" "), printed.last())
    }

    @Test
    fun `find names at most five holders with count and limit, and answers unknown and unlimited species`() {
        // Six trainers each catch one Mew, under its limit of 10, so all six are counted.
        val printed = console.type(
            *(1..6).flatMap { listOf("join Trainer$it", "throw Trainer$it mew") }.toTypedArray(),
            "/ll find Mew", "/ll find foo", "/ll find pidgey",
        )
        // find names the first five holders and sums up the sixth as "and 1 more"; "Mew" with a
        // capital is found too.
        assertPrinted(printed, "[Server] Mew (6 / 10) is held by:", "[Server]  - Trainer5", "[Server] and 1 more")
        assertEquals(5, printed.count { it.startsWith("[Server]  - ") })
        // An unknown name and a species without a limit each get their own answer rather than an
        // empty list.
        assertPrinted(printed, "[Server] foo is not a known species.", "[Server] Pidgey has no limit.")
    }

    @Test
    fun `list shows count and limit, and ll runs the same tree`() {
        console.type("join Gary", "throw Gary charizard")
        val list = console.type("/limitedlegends list")
        // Only Gary catches Charizard in this class, so its count is 1 whatever else has run.
        assertPrinted(list, "[Server] Limited Pokémon caught (count / limit):", "[Server] - Charizard: 1 / 2")
        // The /ll alias must print exactly the same lines as the full command name.
        assertEquals(list, console.type("/ll list"))
    }

    @Test
    fun `limit shows the per-player limit`() {
        // drop(1) removes the line the join printed; the rest is what Gary2 sees as a player, with
        // MaxLimitedPerPlayer at 3.
        assertEquals(listOf("[Gary2] Each trainer may hold 3 limited Pokémon."), console.type("join Gary2", "as Gary2 /ll limit").drop(1))
    }

    @Test
    fun `a player below op level 2 is refused check and backfill, while list is open to all`() {
        // Below op level 2, the parse finds no check or backfill node Tracey may use, so the
        // dispatcher reports an unknown or incomplete command.
        val printed = console.type("join Tracey", "as Tracey /ll check Tracey", "as Tracey /ll backfill", "as Tracey /ll list", "op Tracey 2", "as Tracey /ll check Tracey")
        assertPrinted(
            printed,
            "[Tracey] Unknown or incomplete command: ll check Tracey",
            "[Tracey] Unknown or incomplete command: ll backfill",
            "[Tracey] Tracey has caught no limited Pokémon.",
        )
        // The server is shared by the class, so list may already show catches from other tests;
        // either answer proves it ran for Tracey.
        assertTrue(printed.any { it.startsWith("[Tracey] Limited Pokémon caught") || it == "[Tracey] No limited Pokémon have been caught yet." })
    }

    @Test
    fun `check finds a player by the name saved when they left`() {
        // Jessie is offline when checked, so her name must come from what was saved as she left.
        assertPrinted(console.type("join Jessie", "leave Jessie", "/ll check Jessie"), "[Server] Jessie has caught no limited Pokémon.")
    }
}

/*
 * Plays catches, fossils, eggs, releases, spawns, trades and evolutions on one server shared by
 * the class. It is set up with fourteen limited species, specific limits of 5 for Mew, Zapdos,
 * Celebi and Charmeleon, two limited Pokémon and one copy per trainer, subjugation, a catch bonus
 * and level-gap penalties. Catches persist between tests, so each test uses fresh trainers and
 * mostly its own species.
 */
package com.github.zenrorel.limitedlegends

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class GameplayTest {
    companion object {
        /**
         * Each species here that has no SpecificLimits entry keeps the default global limit of 1.
         */
        private val limited = listOf("mewtwo", "mew", "articuno", "zapdos", "moltres", "omanyte", "togepi", "lugia", "kyogre", "groudon", "rayquaza", "hooh", "celebi", "charizard")
        val console = Console(
            "gameplay",
            """{"LimitedPokemon": [${limited.joinToString { "\"cobblemon:$it\"" }}],
                "SpecificLimits": ["cobblemon:mew:5", "cobblemon:zapdos:5", "cobblemon:celebi:5", "cobblemon:charmeleon:5"],
                "SetLimitsPerPlayer": true, "MaxLimitedPerPlayer": 2, "SetCopiesLimit": true, "MaxCopiesPerPlayer": 1,
                "RequireSubjugation": true, "BonusCatchRate": 0.5,
                "EnableCatchRateModifiers": true, "FlatPenalty": 0.1, "PenaltyPerLevel": 0.02, "MinCatchRate": 0.5}""",
        )
    }

    @Test
    fun `the catch rate gets the subjugation bonus, and the level-gap penalty down to its floor`() {
        // The level-50 Pidgey is the level the gap is measured from; Mewtwo is then thrown at 50,
        // 60 and 90.
        val printed = console.type("join Red", "give Red pidgey 50", "throw Red mewtwo 50", "throw Red mewtwo 60", "throw Red mewtwo 90")
        // Taking 4.50 at equal levels as the unpenalised rate, a gap of 10 gives 4.50 × (1 − 0.1 −
        // 10 × 0.02) = 3.15. A gap of 40 would give a factor of 1 − 0.1 − 0.8 = 0.1, which is
        // raised to MinCatchRate 0.5, so 2.25.
        assertEquals(listOf("> Catch rate: 4.50", "> Catch rate: 3.15", "> Catch rate: 2.25"), printed.filter { "Catch rate" in it })
    }

    @Test
    fun `a Pokemon not weakened enough is refused and the ball given back, unless the ball is exempt`() {
        // Taking the last number as current health: a level-50 Pokémon has 2 × 50 + 10 = 110, and
        // 100 / 110 is above the default MinCaptureHPThreshold of 0.25, whereas 10 / 110 is below
        // it. The Master Ball passes anyway, as AllowMasterBall defaults to true.
        val printed = console.type("join Blue", "throw Blue mew 50 100", "look Blue", "throw Blue mew 50 100 master_ball")
        // Blue still has 10 Poké Balls after the refused throw, which shows the ball came back.
        assertPrinted(
            printed,
            "[Blue] Mew must be weakened before you can catch it.", "> Mew broke free",
            "> Blue's inventory: 10 poke_ball, 10 master_ball, 10 quick_ball, 10 ancient_origin_ball, 10 safari_ball",
            "[Blue] Blue caught Mew!",
        )
    }

    @Test
    fun `captures are refused at the global, per-player and copies limits`() {
        // Green takes Mewtwo's one global slot. Gold's second Zapdos is within its specific limit
        // of 5 but over MaxCopiesPerPlayer of 1. Holding Zapdos and Articuno, Gold is at
        // MaxLimitedPerPlayer of 2.
        val printed = console.type(
            "join Green", "throw Green mewtwo 50 10", "join Yellow", "throw Yellow mewtwo 50 10",
            "join Gold", "throw Gold zapdos 50 10", "throw Gold zapdos 50 10", "throw Gold articuno 50 10", "throw Gold moltres 50 10",
        )
        assertPrinted(
            printed,
            "[Yellow] Mewtwo has already been caught on this server.",
            "[Gold] You already hold one Zapdos, the most you may have.",
            "[Gold] You already hold 2 limited Pokémon, the most you may have.",
        )
    }

    @Test
    fun `a catch is counted and announced to everyone`() {
        // Crystal also receiving the line shows that the announcement goes to every player, not
        // only the catcher.
        val printed = console.type("join Silver", "join Crystal", "throw Silver moltres 50 10", "/ll find moltres")
        assertPrinted(printed, "[Silver] Silver caught Moltres!", "[Crystal] Silver caught Moltres!", "[Server] Moltres (1 / 1) is held by:", "[Server]  - Silver")
    }

    @Test
    fun `a revived fossil and a hatched egg are counted under the limit and taken back over it`() {
        // Omanyte and Togepi keep the global limit of 1: Ethan's are counted, while Lyra's, over
        // the limit, are taken from her party, which ends empty.
        val printed = console.type(
            "join Ethan", "join Lyra", "revive Ethan omanyte", "revive Lyra omanyte", "hatch Ethan togepi", "hatch Lyra togepi", "look Lyra",
        )
        assertPrinted(
            printed,
            "[Lyra] Ethan revived Omanyte from a fossil!", "[Lyra] Ethan hatched Togepi from an egg!",
            "[Lyra] Omanyte has already been caught on this server.", "> Omanyte was taken back from Lyra",
            "[Lyra] Togepi has already been caught on this server.", "> Togepi was taken back from Lyra",
            "> Lyra's party: empty",
        )
        // Ethan's two are exactly the per-player maximum of 2, so both stay counted.
        assertPrinted(console.type("/ll check Ethan"), "[Server] Ethan holds 2 limited Pokémon:")
    }

    @Test
    fun `a release frees a slot`() {
        // Kris's release takes Lugia's count from 1 back to 0, so Lance's second throw succeeds.
        val printed = console.type(
            "join Kris", "join Lance", "throw Kris lugia 50 10", "throw Lance lugia 50 10", "release Kris lugia", "throw Lance lugia 50 10",
        )
        assertPrinted(printed, "[Lance] Lugia has already been caught on this server.", "[Lance] Kris released Lugia.", "[Lance] Lance caught Lugia!")
    }

    @Test
    fun `wild, fishing and Poke Snack spawns are cancelled at the cap and announced under it`() {
        // Kyogre spawns once under the cap and is caught; after that the wild, fishing and Poké
        // Snack spawns are each cancelled, three in all. Groudon, never caught, is announced from
        // both the bobber and the snack.
        val printed = console.type("join Wes", "spawn Wes kyogre", "throw Wes kyogre 50 10", "spawn Wes kyogre", "fish Wes kyogre", "snack kyogre", "fish Wes groudon", "snack groudon")
        assertPrinted(
            printed,
            "[Wes] A wild Kyogre has appeared!", "[Wes] A wild Groudon was pulled ashore!", "[Wes] A wild Groudon has appeared!",
        )
        assertEquals(3, printed.count { it == "> No Kyogre appeared" })
    }

    @Test
    fun `trades are refused over the per-player and copies limits, and an allowed trade moves the counts`() {
        // Ruby already holds two, so receiving Celebi would make three. Celebi's limit of 5 lets
        // Sapphire, May and Max each catch one, but May already holds a copy. Max to Wally breaks
        // no limit and is allowed.
        val printed = console.type(
            "join Ruby", "join Sapphire", "join May", "join Max", "join Wally",
            "throw Ruby rayquaza 50 10", "throw Ruby hooh 50 10", "give Ruby rattata",
            "throw Sapphire celebi 50 10", "throw May celebi 50 10", "give May rattata", "throw Max celebi 50 10", "give Wally rattata",
            "trade Ruby rattata Sapphire celebi", "trade May rattata Max celebi", "trade Max celebi Wally rattata",
            "/ll check Wally", "/ll check Max",
        )
        assertPrinted(
            printed,
            "[Ruby] Trade cancelled: you would go over your limit of limited Pokémon.",
            "[Sapphire] Trade cancelled: Ruby would go over their limit of limited Pokémon.",
            "[May] Trade cancelled: you already have the most copies of Celebi you may have.",
            "[Max] Trade cancelled: May already has the most copies of Celebi they may have.",
            "[Server]  - Celebi: 1", "[Server] Max has caught no limited Pokémon.",
        )
        // Exactly two trades are cancelled, and each refusal is told to both sides, naming the
        // other trainer.
        assertEquals(2, printed.count { it == "> The trade was cancelled" })
    }

    @Test
    fun `an evolution is refused over a limit, and an allowed one moves the counts`() {
        // Charmeleon has a specific limit of 5, while Charizard keeps the global 1, so Brendan's
        // evolution fills Charizard and Norman's is refused.
        val printed = console.type(
            "join Brendan", "join Norman", "throw Brendan charmeleon 50 10", "evolve Brendan charmeleon charizard",
            "throw Norman charmeleon 50 10", "evolve Norman charmeleon charizard", "/ll check Brendan",
        )
        // Brendan's check lists only Charizard, so the count moved from Charmeleon to the evolved
        // species.
        assertPrinted(
            printed,
            "> Charmeleon evolved into Charizard",
            "[Norman] Charmeleon cannot evolve: Charizard has reached its limit on this server.", "> Charmeleon did not evolve",
            "[Server] Brendan holds 1 limited Pokémon:", "[Server]  - Charizard: 1",
        )
    }
}

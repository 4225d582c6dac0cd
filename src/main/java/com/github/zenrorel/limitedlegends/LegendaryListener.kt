/*
 * Enforces capture limits on configured Pokémon species by listening to Cobblemon events and
 * keeping two persisted tallies: SavedCaptureData counts per species, and SavedPlayerCaptureData
 * counts per player and species. Gate handlers check those tallies against the configured limits
 * and cancel or fail the action. These cover capture results, spawns, trades and evolutions.
 * Outcome handlers then adjust the tallies after captures, revivals, hatches, releases, completed
 * trades and completed evolutions. Every handler reads the same config and specific-limit map,
 * loaded once, and uses isLimited to decide which species count. Nothing takes effect until
 * register is called.
 */
package com.github.zenrorel.limitedlegends

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.Priority
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.cooking.PokeSnackSpawnPokemonEvent
import com.cobblemon.mod.common.api.events.entity.SpawnEvent
import com.cobblemon.mod.common.api.events.fishing.BobberSpawnPokemonEvent
import com.cobblemon.mod.common.api.events.pokeball.PokeBallCaptureCalculatedEvent
import com.cobblemon.mod.common.api.events.pokeball.PokemonCatchRateEvent
import com.cobblemon.mod.common.api.events.pokemon.FossilRevivedEvent
import com.cobblemon.mod.common.api.events.pokemon.HatchEggEvent
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent
import com.cobblemon.mod.common.api.events.pokemon.TradeEvent
import com.cobblemon.mod.common.api.events.pokemon.evolution.EvolutionAcceptedEvent
import com.cobblemon.mod.common.api.events.pokemon.evolution.EvolutionCompleteEvent
import com.cobblemon.mod.common.api.events.storage.ReleasePokemonEvent
import com.cobblemon.mod.common.api.pokeball.PokeBalls
import com.cobblemon.mod.common.api.pokeball.catching.CaptureContext
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail
import com.cobblemon.mod.common.api.spawning.spawner.PlayerSpawner
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokeball.PokeBall
import com.cobblemon.mod.common.util.party
import com.cobblemon.mod.common.util.pc
import com.cobblemon.mod.common.util.server

import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_3218
import net.minecraft.class_3222

/**
 * Holds no state besides config and specificLimits; each handler reads the tallies fresh, through
 * SavedCaptureData.get and SavedPlayerCaptureData.get, for the level it is working with.
 */
object LegendaryListener {
    /**
     * Evaluated once, when the object is first touched, so every handler sees the same settings
     * for the life of the process.
     */
    private val config = ConfigLoader.loadConfig()
    // Specific limits parsed from the config
    private val specificLimits = config.getSpecificLimitMap()

    /**
     * Subscribes all thirteen handlers at Priority.HIGH. The handlers depend on each other: a
     * capture, trade or evolution is checked in one handler and counted in another. If only some
     * are subscribed, the tallies drift away from what players actually hold.
     */
    fun register() {
        CobblemonEvents.POKEMON_CATCH_RATE.subscribe(Priority.HIGH) { event -> onPokemonCatchRate(event) }
        CobblemonEvents.POKE_BALL_CAPTURE_CALCULATED.subscribe(Priority.HIGH) { event -> onPokemonCapture(event) }
        CobblemonEvents.POKEMON_CAPTURED.subscribe(Priority.HIGH) { event -> onPokemonCaptured(event) }
        CobblemonEvents.FOSSIL_REVIVED.subscribe(Priority.HIGH) { event -> onFossilRevived(event) }
        CobblemonEvents.HATCH_EGG_POST.subscribe(Priority.HIGH) { event -> onHatchEgg(event) }
        CobblemonEvents.POKEMON_RELEASED_EVENT_POST.subscribe(Priority.HIGH) { event -> onPokemonRelease(event) }
        CobblemonEvents.POKEMON_ENTITY_SPAWN.subscribe(Priority.HIGH) { event -> onPokemonSpawn(event) }
        CobblemonEvents.TRADE_EVENT_PRE.subscribe(Priority.HIGH) { event -> onTrade(event) }
        CobblemonEvents.TRADE_EVENT_POST.subscribe(Priority.HIGH) { event -> afterTrade(event) }
        CobblemonEvents.EVOLUTION_ACCEPTED.subscribe(Priority.HIGH) { event -> onEvolutionAccepted(event) }
        CobblemonEvents.EVOLUTION_COMPLETE.subscribe(Priority.HIGH) { event -> onEvolutionComplete(event) }
        CobblemonEvents.POKE_SNACK_SPAWN_POKEMON_PRE.subscribe(Priority.HIGH) { event -> onSnackSpawn(event) }
        CobblemonEvents.BOBBER_SPAWN_POKEMON_PRE.subscribe(Priority.HIGH) { event -> onBobberSpawn(event) }
    }

    /**
     * Replaces an already calculated capture result with a failure when a rule is broken. Counts
     * are read before this capture is recorded, because onPokemonCaptured increments them later.
     * With a limit of 3 and 3 recorded, the throw is blocked. With 2 recorded it goes through, and
     * the count then becomes 3.
     */
    fun onPokemonCapture(event: PokeBallCaptureCalculatedEvent) {
        // Throws by anything that is not a class_3222 leave the calculated result untouched.
        val playerEntity = event.thrower as? class_3222 ?: return
        val playerUUID = playerEntity.method_5667().toString()
        val serverLevel = playerEntity.method_37908() as? class_3218 ?: return
        val pokeEntity = event.pokemonEntity
        val speciesName = pokeEntity.pokemon.species.resourceIdentifier.toString()
        val displayName = pokeEntity.pokemon.species.name
        val thrownBall = event.pokeBallEntity.pokeBall
        // Both tallies are fetched from the thrower's level on every call.
        val savedCaptureData = SavedCaptureData.get(serverLevel)
        val savedPlayerCaptureData = SavedPlayerCaptureData.get(serverLevel)

        // Fraction of health left; for example, 30 of 200 HP gives 0.15.
        val hpRatio = pokeEntity.pokemon.currentHealth.toDouble() / pokeEntity.pokemon.maxHealth
        // Clamped to between 0.01 and 1.0. With a threshold of 0.2, the 0.15 example counts as
        // subjugated. A configured 0 still accepts a target at 1% health or less.
        val hpLimit = config.MinCaptureHPThreshold.coerceIn(0.01f, 1.0f)
        val isSubjugated = hpLimit >= hpRatio

        // RequireSubjugationForAll is checked before isLimited, so it applies to every species,
        // limited or not; either an allowed ball or low enough health passes it.
        if (requiresSubjugationFailure(config.RequireSubjugationForAll, isSubjugated, thrownBall)) {
            val displayNameColored = "§6$displayName§f"
            val message = class_2561.method_43469("limitedlegends.message.subjugation_required", displayNameColored)
            failCapture(event, playerEntity, message, thrownBall)
            return
        }

        // Is this pokemon limited?
        if (!isLimited(speciesName)) {
            return
        }

        // A species-specific entry wins over GlobalLimitPerSpecies; for example, a parsed entry of
        // 1 applies even when the global limit is 5.
        val speciesLimit = specificLimits[speciesName] ?: config.GlobalLimitPerSpecies

        // Each flag is false whenever its config switch is off, so a disabled rule never blocks.
        // The player total counts all limited species together, while playerSpeciesCount covers
        // only this species.
        val reachedGlobalLimit = config.SetGlobalLimits && savedCaptureData.hasReachedLimit(speciesName, speciesLimit)
        val reachedPlayerLimit = config.SetLimitsPerPlayer && savedPlayerCaptureData.getTotalCount(playerUUID) >= config.MaxLimitedPerPlayer
        val playerSpeciesCount = savedPlayerCaptureData.getCount(playerUUID, speciesName)
        val reachedMaxCopies = config.SetCopiesLimit && playerSpeciesCount >= config.MaxCopiesPerPlayer

        // Only limited species reach this check, since unlimited ones have already returned above.
        if (requiresSubjugationFailure(config.RequireSubjugation, isSubjugated, thrownBall)) {
            val displayNameColored = "§6$displayName§f"
            val message = class_2561.method_43469("limitedlegends.message.subjugation_required", displayNameColored)
            failCapture(event, playerEntity, message, thrownBall)
            return
        }

        // No limit reached, so the calculated result stands, whether success or failure.
        if (!reachedGlobalLimit && !reachedPlayerLimit && !reachedMaxCopies) {
            return
        }

        val displayNameColored = "§6$displayName§f"
        // Names and numbers are wrapped in § formatting codes, ending with §f, before being passed
        // as message arguments.
        val maxCopiesColored = "§6${config.MaxCopiesPerPlayer}§f"
        val maxLimitedColored = "§6${config.MaxLimitedPerPlayer}§f"
        val speciesLimitColored = "§6${speciesLimit}§f"

        // Exactly one message is chosen: the copies limit first, then the player total, then the
        // global species limit. The _1 keys handle a limit of exactly one.
        val message = when {
            reachedMaxCopies && config.MaxCopiesPerPlayer == 1 -> class_2561.method_43469("limitedlegends.message.limit.copies_1", displayNameColored)
            reachedMaxCopies -> class_2561.method_43469("limitedlegends.message.limit.copies", displayNameColored, maxCopiesColored)
            reachedPlayerLimit -> class_2561.method_43469("limitedlegends.message.limit.player", maxLimitedColored)
            speciesLimit == 1 -> class_2561.method_43469("limitedlegends.message.limit.global_1", displayNameColored)
            else -> class_2561.method_43469("limitedlegends.message.limit.global", displayNameColored, speciesLimitColored)
        }

        // Fails the capture, tells the thrower and gives the ball back.
        failCapture(event, playerEntity, message, thrownBall)
    }

    /**
     * Adjusts the catch rate before the capture is calculated. A bonus applies when
     * RequireSubjugation is on for a limited species, or when RequireSubjugationForAll is on. If
     * modifiers are enabled, a penalty then scales the rate down when the wild Pokémon outlevels
     * the player's strongest non-fainted party member.
     */
    fun onPokemonCatchRate(event: PokemonCatchRateEvent) {
        var catchRate = event.catchRate

        val pokeEntity = event.pokemonEntity
        val speciesName = pokeEntity.pokemon.species.resourceIdentifier.toString()

        // Evaluated as (RequireSubjugation && isLimited) || RequireSubjugationForAll.
        if (config.RequireSubjugation && isLimited(speciesName) || config.RequireSubjugationForAll) {
            if (config.BonusCatchRate > 0) {
                // A bonus of 0.5 turns a rate of 40 into 60; a bonus of zero or less is ignored.
                catchRate *= 1.0f + config.BonusCatchRate
            }
        }

        // With modifiers off, only the bonus, if any, is written back.
        if (!config.EnableCatchRateModifiers) {
            event.catchRate = catchRate
            return
        }

        val player = event.thrower as? class_3222 ?: return
        val party = Cobblemon.storage.getParty(player)
        // Fainted members are excluded. An empty or all-fainted party leaves the list empty, so
        // maxOrNull returns null and no penalty applies.
        val partyLevels = party
            .filterNot { it.isFainted() }
            .map {it.level}

        val highestPartyLevel = partyLevels.maxOrNull()
        val wildLevel = pokeEntity.pokemon.level

        if (highestPartyLevel != null) {
            // Only a wild Pokémon above the highest party level is penalised; an equal or lower
            // level keeps the rate.
            val levelDiff = wildLevel - highestPartyLevel

            if (levelDiff > 0) {
                // With FlatPenalty 0.1, PenaltyPerLevel 0.02 and a 10-level gap, the multiplier is
                // 1 - 0.3 = 0.7. A 50-level gap gives -0.1, so maxOf falls back to MinCatchRate.
                // MinCatchRate therefore acts as the smallest multiplier, not the smallest rate.
                val penaltyMultiplier = (1.0f - (config.FlatPenalty + levelDiff * config.PenaltyPerLevel))
                catchRate *= maxOf(config.MinCatchRate, penaltyMultiplier)
            }
        }

        event.catchRate = catchRate
    }

    /**
     * Records a successful capture of a limited species in both the species tally and the
     * catcher's tally, then optionally broadcasts it.
     */
    fun onPokemonCaptured(event: PokemonCapturedEvent) {
        val playerEntity = event.player
        val playerUUID = playerEntity.method_5667().toString()
        val serverLevel = playerEntity.method_37908() as? class_3218 ?: return
        val pokemon = event.pokemon
        val speciesName = pokemon.species.resourceIdentifier.toString()
        val displayName = pokemon.species.name

        val savedCaptureData = SavedCaptureData.get(serverLevel)
        val savedPlayerCaptureData = SavedPlayerCaptureData.get(serverLevel)

        // Not a limited pokemon -> return
        if (!isLimited(speciesName)) {
            return
        }
        // Both tallies are raised together so that later global and per-player checks agree.
        savedCaptureData.increment(speciesName)
        savedPlayerCaptureData.increment(playerUUID, speciesName)

        if (config.EnableCaptureMessage) {
            val displayNameColored = "§6$displayName§f"
            val playerNameColored = "§2${playerEntity.method_5477().string}§f"
            val message = class_2561.method_43469("limitedlegends.message.caught", displayNameColored, playerNameColored)
            // The broadcast goes to the players returned by method_18456 on the catcher's level.
            for (player in serverLevel.method_18456()) {
                player.method_43496(message)
            }
        }

        // The logged count is read after the increment, so it includes this capture.
        logInfo("${playerEntity.method_5477().string} caught $speciesName. Global count: ${savedCaptureData.getCount(speciesName)}")
    }

    /**
     * Handles a revived fossil after the fact. A revival within the limits is counted like a
     * capture. A revival that breaks a limit is taken back out of the player's party and PC.
     */
    fun onFossilRevived(event: FossilRevivedEvent) {
        val playerEntity = event.player ?: return
        val playerUUID = playerEntity.method_5667().toString()
        val server = server() ?: return
        // The player is looked up again through the server by UUID to reach party() and pc(); if
        // no player is found, nothing happens.
        val player = server.method_3760().method_14602(playerEntity.method_5667()) ?: return
        val party = player.party()
        val pc = player.pc()

        val pokemon = event.pokemon
        val speciesName = pokemon.species.resourceIdentifier.toString()
        val displayName = event.pokemon.species.name

        if (!isLimited(speciesName)) {
            return
        }

        // Tallies come from the reviving player's level; if that level is not a class_3218,
        // nothing is counted or removed.
        val serverLevel = playerEntity.method_37908() as? class_3218 ?: return
        val savedCaptureData = SavedCaptureData.get(serverLevel)
        val savedPlayerCaptureData = SavedPlayerCaptureData.get(serverLevel)

        val speciesLimit = specificLimits[speciesName] ?: config.GlobalLimitPerSpecies

        val reachedGlobalLimit = config.SetGlobalLimits && savedCaptureData.hasReachedLimit(speciesName, speciesLimit)
        val reachedPlayerLimit = config.SetLimitsPerPlayer && savedPlayerCaptureData.getTotalCount(playerUUID) >= config.MaxLimitedPerPlayer
        val playerSpeciesCount = savedPlayerCaptureData.getCount(playerUUID, speciesName)
        val reachedMaxCopies = config.SetCopiesLimit && playerSpeciesCount >= config.MaxCopiesPerPlayer

        // Within limits, the Pokémon is counted only if it is found in the party or PC, so a
        // revival that landed in neither changes no tally.
        if (!reachedGlobalLimit && !reachedPlayerLimit && !reachedMaxCopies) {
            if (pokemon in party || pokemon in pc) {
                savedCaptureData.increment(speciesName)
                savedPlayerCaptureData.increment(playerUUID, speciesName)

                if (config.EnableCaptureMessage) {
                    val displayNameColored = "§6$displayName§f"
                    val playerNameColored = "§2${playerEntity.method_5477().string}§f"
                    val message = class_2561.method_43469("limitedlegends.message.resurrected", displayNameColored, playerNameColored)
                    for (player in serverLevel.method_18456()) {
                        player.method_43496(message)
                    }
                }
            }
            // This return covers both outcomes of the within-limits branch, counted or not.
            return
        }

        val displayNameColored = "§6$displayName§f"
        val maxCopiesColored = "§6${config.MaxCopiesPerPlayer}§f"
        val maxLimitedColored = "§6${config.MaxLimitedPerPlayer}§f"
        val speciesLimitColored = "§6${speciesLimit}§f"

        val message = when {
            reachedMaxCopies && config.MaxCopiesPerPlayer == 1 -> class_2561.method_43469("limitedlegends.message.limit.copies_1", displayNameColored)
            reachedMaxCopies -> class_2561.method_43469("limitedlegends.message.limit.copies", displayNameColored, maxCopiesColored)
            reachedPlayerLimit -> class_2561.method_43469("limitedlegends.message.limit.player", maxLimitedColored)
            speciesLimit == 1 -> class_2561.method_43469("limitedlegends.message.limit.global_1", displayNameColored)
            else -> class_2561.method_43469("limitedlegends.message.limit.global", displayNameColored, speciesLimitColored)
        }

        // On a violation, the Pokémon is removed from wherever it landed. It was never counted, so
        // no decrement is needed.
        if (pokemon in party) {
            party.remove(pokemon)
        }
        if (pokemon in pc) {
            pc.remove(pokemon)
        }

        // Only the reviving player is told; a blocked revival is not broadcast.
        playerEntity.method_43496(message)
        logInfo("Prevented resurrection of $displayName due to limit violations.")
    }


    /**
     * Same flow as onFossilRevived, applied to a hatched egg. A hatchling within limits is counted
     * if it is present in the party or PC. Otherwise it is removed and the owner is notified.
     */
    fun onHatchEgg(event: HatchEggEvent.Post) {
        val playerEntity = event.player
        val playerUUID = playerEntity.method_5667().toString()
        val server = server() ?: return
        val player = server.method_3760().method_14602(playerEntity.method_5667()) ?: return
        val party = player.party()
        val pc = player.pc()

        val pokemon = event.pokemon
        val speciesName = pokemon.species.resourceIdentifier.toString()
        val displayName = event.pokemon.species.name

        if (!isLimited(speciesName)) {
            return
        }

        val serverLevel = playerEntity.method_37908() as? class_3218 ?: return
        val savedCaptureData = SavedCaptureData.get(serverLevel)
        val savedPlayerCaptureData = SavedPlayerCaptureData.get(serverLevel)

        val speciesLimit = specificLimits[speciesName] ?: config.GlobalLimitPerSpecies

        val reachedGlobalLimit = config.SetGlobalLimits && savedCaptureData.hasReachedLimit(speciesName, speciesLimit)
        val reachedPlayerLimit = config.SetLimitsPerPlayer && savedPlayerCaptureData.getTotalCount(playerUUID) >= config.MaxLimitedPerPlayer
        val playerSpeciesCount = savedPlayerCaptureData.getCount(playerUUID, speciesName)
        val reachedMaxCopies = config.SetCopiesLimit && playerSpeciesCount >= config.MaxCopiesPerPlayer

        // Limits are read before the increment. With a copies limit of 2, a player holding 1 may
        // hatch a second. A player already holding 2 loses the hatchling.
        if (!reachedGlobalLimit && !reachedPlayerLimit && !reachedMaxCopies) {
            if (pokemon in party || pokemon in pc) {
                savedCaptureData.increment(speciesName)
                savedPlayerCaptureData.increment(playerUUID, speciesName)

                if (config.EnableCaptureMessage) {
                    val displayNameColored = "§6$displayName§f"
                    val playerNameColored = "§2${playerEntity.method_5477().string}§f"
                    val message = class_2561.method_43469("limitedlegends.message.hatched", displayNameColored, playerNameColored)
                    for (player in serverLevel.method_18456()) {
                        player.method_43496(message)
                    }
                }

            }
            // Also reached when the hatchling is in neither storage, leaving the tallies
            // unchanged.
            return
        }

        val displayNameColored = "§6$displayName§f"
        val maxCopiesColored = "§6${config.MaxCopiesPerPlayer}§f"
        val maxLimitedColored = "§6${config.MaxLimitedPerPlayer}§f"
        val speciesLimitColored = "§6${speciesLimit}§f"

        val message = when {
            reachedMaxCopies && config.MaxCopiesPerPlayer == 1 -> class_2561.method_43469("limitedlegends.message.limit.copies_1", displayNameColored)
            reachedMaxCopies -> class_2561.method_43469("limitedlegends.message.limit.copies", displayNameColored, maxCopiesColored)
            reachedPlayerLimit -> class_2561.method_43469("limitedlegends.message.limit.player", maxLimitedColored)
            speciesLimit == 1 -> class_2561.method_43469("limitedlegends.message.limit.global_1", displayNameColored)
            else -> class_2561.method_43469("limitedlegends.message.limit.global", displayNameColored, speciesLimitColored)
        }

        // Removal checks both storages, since the hatchling may sit in either.
        if (pokemon in party) {
            party.remove(pokemon)
        }
        if (pokemon in pc) {
            pc.remove(pokemon)
        }

        playerEntity.method_43496(message)
        logInfo("Prevented $displayName from hatching due to limit violations.")
    }


    /**
     * Undoes a capture's bookkeeping when a limited Pokémon is released, freeing one slot in the
     * species tally and one in the player's tally.
     */
    fun onPokemonRelease(event: ReleasePokemonEvent) {
        val playerEntity = event.player
        val playerUUID = playerEntity.method_5667().toString()
        val serverLevel = playerEntity.method_37908() as? class_3218 ?: return
        val pokemon = event.pokemon
        val speciesName = pokemon.species.resourceIdentifier.toString()
        val displayName = pokemon.species.name
        val savedCaptureData = SavedCaptureData.get(serverLevel)
        val savedPlayerCaptureData = SavedPlayerCaptureData.get(serverLevel)

        // Not a limited pokemon -> return
        if (!isLimited(speciesName)) {
            return
        }

        // These decrements mirror the increments in onPokemonCaptured, so the species and the
        // player regain room under their limits.
        savedCaptureData.decrement(speciesName)
        savedPlayerCaptureData.decrement(playerUUID, speciesName)

        if (config.EnableReleaseMessage) {
            val displayNameColored = "§6$displayName§f"
            val playerNameColored = "§2${playerEntity.method_5477().string}§f"
            val message = class_2561.method_43469("limitedlegends.message.released", displayNameColored, playerNameColored)
            for (player in serverLevel.method_18456()) {
                player.method_43496(message)
            }
        }

        logInfo("${playerEntity.method_5477().string} released $speciesName. Global count: ${savedCaptureData.getCount(speciesName)}")
    }

    /**
     * Checks a pending trade against each player's own limits and cancels it if either side would
     * break one. Global species counts are not checked here, and afterTrade leaves them unchanged.
     */
    fun onTrade(event: TradeEvent.Pre) {
        // With neither per-player rule on, trades pass without any check.
        if (!config.SetLimitsPerPlayer && !config.SetCopiesLimit) {
            return
        }

        val serverInstance = server() ?: return
        val player1 = serverInstance.method_3760().method_14602(event.tradeParticipant1.uuid) ?: return
        // Both participants must resolve to players through the server; if either lookup fails,
        // the handler returns and the trade proceeds.
        val player2 = serverInstance.method_3760().method_14602(event.tradeParticipant2.uuid) ?: return
        val uuid1 = player1.method_5667().toString()
        val uuid2 = player2.method_5667().toString()

        val pokemonFrom1 = event.tradeParticipant1Pokemon
        val pokemonFrom2 = event.tradeParticipant2Pokemon
        val speciesFrom1 = pokemonFrom1.species.resourceIdentifier.toString()
        val speciesFrom2 = pokemonFrom2.species.resourceIdentifier.toString()

        // speciesTo1 holds the same identifier as speciesFrom2, and speciesTo2 the same as
        // speciesFrom1. They name the species each player would end up with, and the display names
        // feed the messages.
        val speciesTo1 = pokemonFrom2.species.resourceIdentifier.toString()
        val speciesTo2 = pokemonFrom1.species.resourceIdentifier.toString()
        val displayNameTo1 = pokemonFrom2.species.name
        val displayNameTo2 = pokemonFrom1.species.name

        // Tallies are read from player1's level only.
        val serverLevel = player1.method_37908() as? class_3218 ?: return
        val savedPlayerCaptureData = SavedPlayerCaptureData.get(serverLevel)

        logInfo("Player1: Giving $speciesTo2 (Player count: ${savedPlayerCaptureData.getCount(uuid1, speciesTo2)}) / Receiving $speciesFrom2 (Player count: ${savedPlayerCaptureData.getCount(uuid1, speciesFrom2)})")
        logInfo("Player2: Giving $speciesTo1 (Player count: ${savedPlayerCaptureData.getCount(uuid2, speciesTo1)}) / Receiving $speciesFrom1 (Player count: ${savedPlayerCaptureData.getCount(uuid2, speciesFrom1)})")

        // Arguments are the player, then the species they would receive, then the species they
        // would hand over, so each check can account for both sides of the swap.
        val exceedsLimit1 = savedPlayerCaptureData.wouldExceedLimit(uuid1, speciesFrom2, speciesTo2)
        val exceedsLimit2 = savedPlayerCaptureData.wouldExceedLimit(uuid2, speciesFrom1, speciesTo1)
        val exceedsCopies1 = savedPlayerCaptureData.wouldExceedCopiesLimit(uuid1, speciesFrom2, speciesTo2)
        val exceedsCopies2 = savedPlayerCaptureData.wouldExceedCopiesLimit(uuid2, speciesFrom1, speciesTo1)

        // Any single failure cancels the whole trade, and each player gets their own message.
        if (exceedsLimit1 || exceedsLimit2 || exceedsCopies1 || exceedsCopies2) {
            event.cancel()
            val (msg1, msg2) = buildTradeCancelMessages(
                exceedsLimit1, exceedsLimit2, exceedsCopies1, exceedsCopies2,
                displayNameTo1, displayNameTo2,
                player1, player2
            )
            player1.method_43496(msg1)
            player2.method_43496(msg2)

            logInfo("Trade between ${player1.method_5477().string} and ${player2.method_5477().string} cancelled due to limit violations.")
        }
    }

    /**
     * Applies a completed trade to the per-player tallies only. SavedCaptureData is not touched,
     * so global counts stay the same.
     */
    fun afterTrade(event: TradeEvent.Post) {
        // Counts move while either per-player check is on, since both read them.
        if (!config.SetLimitsPerPlayer && !config.SetCopiesLimit) {
            return
        }

        val serverInstance = server() ?: return
        val player1 = serverInstance.method_3760().method_14602(event.tradeParticipant1.uuid) ?: return
        val player2 = serverInstance.method_3760().method_14602(event.tradeParticipant2.uuid) ?: return
        val uuid1 = player1.method_5667().toString()
        val uuid2 = player2.method_5667().toString()

        // pokemonFrom1 is read from tradeParticipant2Pokemon and pokemonFrom2 from
        // tradeParticipant1Pokemon; the count moves below follow these bindings.
        val pokemonFrom1 = event.tradeParticipant2Pokemon
        val pokemonFrom2 = event.tradeParticipant1Pokemon
        val speciesFrom1 = pokemonFrom1.species.resourceIdentifier.toString()
        val speciesFrom2 = pokemonFrom2.species.resourceIdentifier.toString()

        val serverLevel = player1.method_37908() as? class_3218 ?: return
        val savedPlayerCaptureData = SavedPlayerCaptureData.get(serverLevel)

        // Move the counts of limited species between both players
        if (isLimited(speciesFrom1)) {
            // The species from tradeParticipant2Pokemon leaves uuid1's tally and joins uuid2's,
            // and the next block does the reverse for tradeParticipant1Pokemon. An unlimited
            // species moves no count.
            savedPlayerCaptureData.decrement(uuid1, speciesFrom1)
            savedPlayerCaptureData.increment(uuid2, speciesFrom1)
        }
        if (isLimited(speciesFrom2)) {
            savedPlayerCaptureData.decrement(uuid2, speciesFrom2)
            savedPlayerCaptureData.increment(uuid1, speciesFrom2)
        }
    }

    // Function for evolution events
    fun onEvolutionAccepted(event: EvolutionAcceptedEvent) {
        // Checks an evolution before it happens; the counts move later, in onEvolutionComplete.
        // Checks run in the order global, player total, then copies. The first failure cancels and
        // returns, so the owner sees a single message.
        val pokemon = event.pokemon

        val server = server() ?: return

        // Pokémon without an owner, or whose owner is not found on the server, evolve unchecked.
        val playerUUID = event.pokemon.ownerUUID ?: return
        val player = server.method_3760().method_14602(playerUUID) ?: return
        val serverLevel = player.method_51469()
        val savedCaptureData = SavedCaptureData.get(serverLevel)
        val savedPlayerCaptureData = SavedPlayerCaptureData.get(serverLevel)
        val fromSpecies = pokemon.species.resourceIdentifier.toString()
        // The target identifier is built by prefixing "cobblemon:" to the result species, so it
        // can be compared with keys from resourceIdentifier.toString().
        val toSpecies = "cobblemon:" + event.evolution.result.species

        val baseDisplayName = pokemon.species.name
        // Lowercases the name and capitalises its first letter; for example, "CHARIZARD" becomes
        // "Charizard".
        val evoDisplayName = event.evolution.result.species?.lowercase()?.replaceFirstChar { it.titlecase() }

        val baseDisplayNameColored = "§6$baseDisplayName§f"
        val evoDisplayNameColored = "§6$evoDisplayName§f"

        // Check Global Limits
        if (config.SetGlobalLimits && savedCaptureData.wouldExceedLimit(toSpecies, fromSpecies)) {
            // The global check is skipped entirely when SetGlobalLimits is off; the next two
            // checks are wrapped in their own switches.
            event.cancel()
            val message = class_2561.method_43469("limitedlegends.message.evolution.global_limit", baseDisplayNameColored, evoDisplayNameColored)
            player.method_43496(message)
            return
        }

        // Check Player Limits
        if (config.SetLimitsPerPlayer) {
            // The owner UUID is passed as a string, matching the string keys used for
            // SavedPlayerCaptureData in every other handler.
            if (savedPlayerCaptureData.wouldExceedLimit(playerUUID.toString(), toSpecies, fromSpecies)) {
                event.cancel()
                val message = class_2561.method_43471("limitedlegends.message.evolution.player_limit")
                player.method_43496(message)
                return
            }
        }

        // Check Player Copies Limits
        if (config.SetCopiesLimit) {
            if (savedPlayerCaptureData.wouldExceedCopiesLimit(playerUUID.toString(), toSpecies, fromSpecies)) {
                event.cancel()
                val message = class_2561.method_43469("limitedlegends.message.evolution.copies_limit", baseDisplayNameColored, evoDisplayNameColored)
                player.method_43496(message)
                return
            }
        }
    }

    /**
     * Moves counts from the pre-evolution to the evolved species once an evolution has finished.
     * If only one of the two species is limited, only that side changes. Evolving an unlimited
     * species into a limited one adds a count, and the reverse removes one.
     */
    fun onEvolutionComplete(event: EvolutionCompleteEvent) {
        val preEvolution = event.sourcePokemon.species.resourceIdentifier.toString()
        val postEvolution = event.pokemon.species.resourceIdentifier.toString()

        val server = server() ?: return
        val playerUUID = event.pokemon.ownerUUID ?: return
        val player = server.method_3760().method_14602(playerUUID) ?: return
        val serverLevel = player.method_51469()
        val savedCaptureData = SavedCaptureData.get(serverLevel)
        val savedPlayerCaptureData = SavedPlayerCaptureData.get(serverLevel)

        // Move global and player counts from the pre-evolution to the evolved species
        if (isLimited(preEvolution)) {
            // Both tallies change together, keeping the species tally and the owner's tally in
            // step.
            savedCaptureData.decrement(preEvolution)
            savedPlayerCaptureData.decrement(playerUUID.toString(), preEvolution)
        }
        if (isLimited(postEvolution)) {
            savedCaptureData.increment(postEvolution)
            savedPlayerCaptureData.increment(playerUUID.toString(), postEvolution)
        }
    }

    /**
     * Cancels spawns of a limited species from player spawners once DisableSpawning is on and its
     * global tally has reached the limit. Otherwise it logs the spawn and optionally announces it.
     */
    fun onPokemonSpawn(event: SpawnEvent<*>) {
        val entity = event.entity

        // Skip non-Pokemon entities
        if (entity !is PokemonEntity) {
            return
        }

        val serverLevel = entity.method_37908() as? class_3218 ?: return
        val spawnablePosition = event.spawnablePosition

        // Only handle spawns coming from player spawners
        val spawner = spawnablePosition.spawner
        // Spawns from any other spawner pass through unchecked and unannounced.
        if (spawner !is PlayerSpawner) {
            return
        }

        val speciesName = entity.pokemon.species.resourceIdentifier.toString()

        // Not a limited pokemon -> return
        if (!isLimited(speciesName)) {
            return
        }
        val savedCaptureData = SavedCaptureData.get(serverLevel)

        // The limit is resolved the same way as in the capture path: a specific entry first, then
        // the global default.
        val maxCaptures = specificLimits[speciesName] ?: config.GlobalLimitPerSpecies
        val currentCaptures = savedCaptureData.getCount(speciesName)

        // All three conditions are required. With a limit of 1, a recorded count of 1 cancels the
        // spawn, while 0 lets it through.
        if (config.DisableSpawning && config.SetGlobalLimits && currentCaptures >= maxCaptures) {
            event.cancel()
            logInfo("Canceled spawn of $speciesName. (limit: $maxCaptures)")
            return
        }
        logInfo("$speciesName spawned!")
        // Announce the spawn to every player on the server
        if (config.EnableSpawnMessage) {
            // The display name falls back to the identifier string when the species lookup returns
            // null.
            val species = PokemonSpecies.getByIdentifier(entity.pokemon.species.resourceIdentifier)
            val displayName = species?.name ?: speciesName

            val displayNameColored = "§6$displayName§f"
            val message = class_2561.method_43469("limitedlegends.message.spawned", displayNameColored)
            // The announcement goes to the list from method_3760().method_14571() on the level's
            // server.
            for (player in serverLevel.method_8503().method_3760().method_14571()) {
                player.method_43496(message)
            }
        }
    }

    /**
     * Applies the same global-limit gate as onPokemonSpawn to Pokémon drawn in by a snack block,
     * before they spawn. Spawn actions whose detail is not a PokemonSpawnDetail are ignored.
     */
    fun onSnackSpawn(event: PokeSnackSpawnPokemonEvent.Pre) {
        val serverLevel = event.pokeSnackBlockEntity.method_10997() as? class_3218 ?: return

        val spawnDetail = event.spawnAction.detail
        if (spawnDetail is PokemonSpawnDetail) {
            // The identifier is built with a "cobblemon:" prefix so it can match config keys and
            // tally keys.
            val speciesName = "cobblemon:" + spawnDetail.pokemon.species

            if (!isLimited(speciesName)) {
                return
            }

            val savedCaptureData = SavedCaptureData.get(serverLevel)
            val currentCaptures = savedCaptureData.getCount(speciesName)
            val maxCaptures = specificLimits[speciesName] ?: config.GlobalLimitPerSpecies

            // Cancelling the Pre event stops the spawn; the tally itself is not changed by a
            // spawn.
            if (config.DisableSpawning && config.SetGlobalLimits && currentCaptures >= maxCaptures) {
                event.cancel()
                logInfo("Canceled PokeSnack spawn of $speciesName. (limit: $maxCaptures)")
                return
            }

            logInfo("$speciesName spawned!")
            if (config.EnableSpawnMessage) {
                // Uses the spawn detail's displayName here, rather than the species lookup used in
                // onPokemonSpawn.
                val displayName = event.spawnAction.detail.displayName
                val displayNameColored = "§6$displayName§f"
                val message = class_2561.method_43469("limitedlegends.message.spawned", displayNameColored)
                for (player in serverLevel.method_8503().method_3760().method_14571()) {
                    player.method_43496(message)
                }
            }
        }
    }

    /**
     * Mirrors onSnackSpawn for fishing bobbers, with its own log line and message key.
     */
    fun onBobberSpawn(event: BobberSpawnPokemonEvent.Pre) {
        val serverLevel = event.bobber.method_37908() as? class_3218 ?: return

        val spawnDetail = event.spawnAction.detail
        if (spawnDetail is PokemonSpawnDetail) {
            val speciesName = "cobblemon:" + spawnDetail.pokemon.species

            if (!isLimited(speciesName)) {
                return
            }

            val savedCaptureData = SavedCaptureData.get(serverLevel)
            val currentCaptures = savedCaptureData.getCount(speciesName)
            val maxCaptures = specificLimits[speciesName] ?: config.GlobalLimitPerSpecies

            // Same three-way condition as the other spawn gates; cancelling the Pre event stops
            // the fished Pokémon before it appears.
            if (config.DisableSpawning && config.SetGlobalLimits && currentCaptures >= maxCaptures) {
                event.cancel()
                logInfo("Canceled bobber spawn of $speciesName. (limit: $maxCaptures)")
                return
            }

            logInfo("$speciesName was pulled ashore!")
            if (config.EnableSpawnMessage) {
                val displayName = event.spawnAction.detail.displayName
                val displayNameColored = "§6$displayName§f"
                val message = class_2561.method_43469("limitedlegends.message.fished", displayNameColored)

                for (player in serverLevel.method_8503().method_3760().method_14571()) {
                    player.method_43496(message)
                }
            }
        }
    }

    /**
     * Parses SpecificLimits entries of the form namespace:species:limit into a map from
     * "namespace:species" to the limit. Each part is trimmed, so " ns : foo : 2 " becomes "ns:foo"
     * mapped to 2. Entries without a valid integer limit are dropped silently. If two entries name
     * the same species, toMap keeps the later one.
     */
    fun LimitedLegendsConfig.getSpecificLimitMap(): Map<String, Int> {
        return this.SpecificLimits.mapNotNull { limitString ->
            val parts = limitString.split(":").map { it.trim() }
            // Exactly three parts are required, so an entry without a namespace, such as "foo:2",
            // is dropped.
            if (parts.size == 3) {
                val speciesName = "${parts[0]}:${parts[1]}"
                val limit = parts[2].toIntOrNull()
                if (limit != null) speciesName to limit else null
            } else {
                null
            }
        }.toMap()
    }

    /**
     * Replaces the calculated result with a failed, non-critical capture showing one shake, then
     * messages the thrower and returns the ball. Every rejection in onPokemonCapture goes through
     * here.
     */
    private fun failCapture(
        event: PokeBallCaptureCalculatedEvent,
        playerEntity: class_3222,
        message: class_2561,
        ball: PokeBall
    ) {
        event.captureResult = CaptureContext(
            numberOfShakes = 1,
            isSuccessfulCapture = false,
            isCriticalCapture = false
        )

        playerEntity.method_43496(message)
        refundBall(playerEntity, ball)
    }

    /**
     * Gives back one item of the thrown ball's type; if the inventory's method_7394 reports false,
     * the stack is passed to method_7328 instead.
     */
    private fun refundBall(player: class_3222, ball: PokeBall) {
        val itemStack = class_1799(ball.item())
        if (!player.method_31548().method_7394(itemStack)) {
            player.method_7328(itemStack, false)
        }
    }

    /**
     * All logging in this listener is gated by config.LOGGER.
     */
    private fun logInfo(message: String) {
        if (config.LOGGER) {
            LimitedLegends.LOGGER.info(message)
        }
    }

    /**
     * Returns true only when the rule is on, the target is not subjugated and the ball is not
     * allowed. Allowed balls skip the health requirement but not the limits.
     */
    private fun requiresSubjugationFailure(
        requireSubjugation: Boolean,
        isSubjugated: Boolean,
        ball: PokeBall
    ): Boolean {
        if (!requireSubjugation || isSubjugated) {
            return false
        }

        return !isAllowedPokeBall(ball)
    }

    /**
     * Each ball is allowed only while its own Allow switch is on; a master ball with
     * AllowMasterBall off is treated like any other ball.
     */
    private fun isAllowedPokeBall(ball: PokeBall): Boolean {
        return (config.AllowMasterBall && ball == PokeBalls.masterBall) ||
            (config.AllowQuickBall && ball == PokeBalls.quickBall) ||
            (config.AllowOriginBall && ball == PokeBalls.ancientOriginBall) ||
            (config.AllowSafariBall && ball == PokeBalls.safariBall)
    }

    /**
     * LimitAllPokemon makes every species limited. Otherwise a species counts if it is in
     * LimitedPokemon or has a SpecificLimits entry, so a specific limit alone is enough. The set
     * is rebuilt on every call.
     */
    private fun isLimited(speciesName: String): Boolean {
        return config.LimitAllPokemon ||
            (config.LimitedPokemon + specificLimits.keys).toSet().contains(speciesName)
    }

    /**
     * Picks one message per player, and the first matching case wins. Copies violations outrank
     * player-total ones, and a violation on both sides uses a shared "both" key. The first message
     * is for player1, the second for player2.
     */
    private fun buildTradeCancelMessages(
        exceedsLimit1: Boolean,
        exceedsLimit2: Boolean,
        exceedsCopies1: Boolean,
        exceedsCopies2: Boolean,
        displayNameTo1: String,
        displayNameTo2: String,
        player1: class_3222,
        player2: class_3222
    ): Pair<class_2561, class_2561> {
        val species1Colored = "§6$displayNameTo1§f"
        val species2Colored = "§6$displayNameTo2§f"
        val player1Colored = "§2${player1.method_5477().string}§f"
        val player2Colored = "§2${player2.method_5477().string}§f"

        // When both players break the copies limit, each player's message names the other player.
        return if (exceedsCopies1 && exceedsCopies2) {
            Pair(
                class_2561.method_43469("limitedlegends.message.trade.copies_limit.both", player2Colored),
                class_2561.method_43469("limitedlegends.message.trade.copies_limit.both", player1Colored)
            )
        } else if (exceedsCopies1) {
            // When only player1 breaks the copies limit, player1 is told about the species they
            // would receive. Player2 gets that same species plus player1's name.
            Pair(
                class_2561.method_43469("limitedlegends.message.trade.copies_limit.1", species1Colored),
                class_2561.method_43469("limitedlegends.message.trade.copies_limit.2", species1Colored, player1Colored)
            )
        } else if (exceedsCopies2) {
            Pair(
                class_2561.method_43469("limitedlegends.message.trade.copies_limit.2", species2Colored, player2Colored),
                class_2561.method_43469("limitedlegends.message.trade.copies_limit.1", species2Colored)
            )
        } else if (exceedsLimit1 && exceedsLimit2) {
            // When both players break the total limit, each gets the same argument-free message.
            Pair(
                class_2561.method_43471("limitedlegends.message.trade.player_limit.both"),
                class_2561.method_43471("limitedlegends.message.trade.player_limit.both")
            )
        } else if (exceedsLimit1) {
            Pair(
                class_2561.method_43471("limitedlegends.message.trade.player_limit.1"),
                class_2561.method_43469("limitedlegends.message.trade.player_limit.2", player1Colored)
            )
        } else {
            // Reached only when exceedsLimit2 alone holds, because onTrade calls this method only
            // when at least one flag is true.
            Pair(
                class_2561.method_43469("limitedlegends.message.trade.player_limit.2", player2Colored),
                class_2561.method_43471("limitedlegends.message.trade.player_limit.1")
            )
        }
    }
}

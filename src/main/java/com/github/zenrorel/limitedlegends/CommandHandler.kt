/*
 * Builds the Brigadier command tree for /limitedlegends with five subcommands (backfill, check,
 * find, list and limit), then adds /ll as a redirect to it. Every subcommand except limit loads
 * SavedCaptureData and/or SavedPlayerCaptureData from the overworld, and returns 0 with an error
 * message if the overworld is not loaded. Several subcommands rebuild the same set of limited
 * species from the config. With LimitAllPokemon it is every species identifier; otherwise it is
 * LimitedPokemon plus the species keys taken from SpecificLimits. Replies go to the executing
 * player when there is one, and to the command source otherwise.
 */
package com.github.zenrorel.limitedlegends

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.StringArgumentType
import net.minecraft.class_124
import net.minecraft.class_1937
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222

object CommandHandler {

    /**
     * Must run before any use of the tree. The /ll alias at the end finds its target by name on
     * the dispatcher root, so it only works because the full /limitedlegends node is registered
     * first in this same call.
     */
    fun register(dispatcher: CommandDispatcher<class_2168>) {
        // Each subcommand is attached with then. Each requires predicate controls who can run that
        // branch, and in Brigadier a source that fails the predicate also does not see the branch.
        dispatcher.register(
            class_2170.method_9247("limitedlegends")
                // BACKFILL
                .then(
                    class_2170.method_9247("backfill")
                        .requires { source ->
                            val player = source.method_9228() as? class_3222
                            // Any source that is not a class_3222, such as the console, passes
                            // without a check. A player is checked against Permissions.BACKFILL,
                            // with 2 as the last argument to hasPermission.
                            player == null
                                    || PermissionsHelper.hasPermission(
                                player,
                                Permissions.BACKFILL,
                                2
                            )
                        }
                        .executes { context ->
                            val source = context.source
                            // commandSource is only used to name the caller in the log line below.
                            val server = source.method_9211()
                            val commandSource = source.method_9214()

                            LimitedLegends.LOGGER.info("Command /limitedlegends backfill invoked by $commandSource")

                            // The saved capture data is read from the overworld. If the overworld
                            // is null, nothing is reset or backfilled and the else branch returns
                            // 0.
                            val overworld = server.method_3847(class_1937.field_25179)
                            if (overworld != null) {

                                val savedData = SavedCaptureData.get(overworld)

                                // The stored hash is cleared before shouldInitialize is asked
                                // below, so that decision does not see the hash written by the
                                // previous markInitialized call.
                                savedData.lastConfigHash = 0

                                LimitedLegends.LOGGER.info("Checking if initialization is required...")
                                val config = LimitedLegends.config
                                // Keeps only the species key of each entry, e.g.
                                // "cobblemon:mewtwo:3" gives "cobblemon:mewtwo". Entries with no
                                // colon are dropped. Parts are trimmed, as in the other
                                // subcommands.
                                val specificLimits = config.SpecificLimits.mapNotNull { entry ->
                                    val parts = entry.split(":").map { it.trim() }
                                    if (parts.size >= 2) "${parts[0]}:${parts[1]}" else null
                                }
                                // The set is built as in the check and find subcommands, but from
                                // LimitedLegends.config. For example, LimitedPokemon
                                // ["cobblemon:mew"] and SpecificLimits ["cobblemon:mewtwo:3"] give
                                // {"cobblemon:mew", "cobblemon:mewtwo"}. toSet merges a species
                                // that appears in both lists.
                                val allLimitedSpecies = if (config.LimitAllPokemon) {
                                    PokemonSpecies.species.map { it.resourceIdentifier.toString() }
                                        .toSet()
                                } else {
                                    (config.LimitedPokemon + specificLimits).toSet()
                                }

                                // The same species set is passed to both shouldInitialize and
                                // markInitialized, so the recorded state matches the set that was
                                // checked.
                                if (savedData.shouldInitialize(allLimitedSpecies)) {
                                    LimitedLegends.LOGGER.info("Running backfiller.")
                                    val backfiller = PokemonBackfiller()
                                    // The backfill runs to the end before markInitialized. If
                                    // backfillCapturedData throws, the data is not marked, and the
                                    // next run is asked again.
                                    backfiller.backfillCapturedData(server)

                                    savedData.markInitialized(allLimitedSpecies)

                                    source.method_9226(
                                        { class_2561.method_43471("limitedlegends.command.backfill.complete") },
                                        true
                                    )

                                } else {
                                    source.method_9226(
                                        { class_2561.method_43471("limitedlegends.command.backfill.not_required") },
                                        true
                                    )
                                    LimitedLegends.LOGGER.info("Backfill not required; already up to date.")
                                }

                            } else {

                                source.method_9213(
                                    class_2561.method_43471("limitedlegends.command.overworld_not_loaded")
                                        .method_27692(class_124.field_1061)
                                )
                                LimitedLegends.LOGGER.info("Overworld not loaded.")
                                // 0 tells Brigadier the command failed. The 1 at the end covers
                                // both the backfilled and the not-required cases.
                                return@executes 0

                            }

                            1
                        }
                )

                // CHECK
                .then(
                    class_2170.method_9247("check")
                        .requires { source ->
                            val player = source.method_9228() as? class_3222
                            // Non-player sources pass. A player needs Permissions.CHECK, with 2 as
                            // the last argument, the same as backfill.
                            player == null
                                    || PermissionsHelper.hasPermission(
                                player,
                                Permissions.CHECK,
                                2
                            )
                        }
                        .then(
                            class_2170.method_9244("player", StringArgumentType.string())
                                .suggests { context, builder ->
                                    val server = context.source.method_9211()
                                    // Suggestions are rebuilt from the saved player data each time
                                    // they are requested. Unlike the executes block, this does not
                                    // check whether the overworld is null.
                                    val overworld = server.method_3847(class_1937.field_25179)
                                    val playerData = SavedPlayerCaptureData.get(overworld)
                                    val allTrainers = playerData.getAllTrainers(server)
                                    // Only the values of the trainer map, which are names, are
                                    // offered, because execution matches the typed text against
                                    // those values.
                                    allTrainers.values.forEach { builder.suggest(it) }
                                    builder.buildFuture()
                                }
                                .executes { context ->
                                    val source = context.source
                                    // StringArgumentType.string() accepts one word or a quoted
                                    // phrase, so a name containing spaces must be typed in quotes.
                                    val playerNameInput = StringArgumentType.getString(context, "player")
                                    val server = source.method_9211()
                                    val executingPlayer = source.method_9228() as? class_3222

                                    val overworld = server.method_3847(class_1937.field_25179)
                                    if (overworld == null) {
                                        val errorMessage = class_2561.method_43471("limitedlegends.command.overworld_not_loaded").method_27692(class_124.field_1061)
                                        // The error goes straight to the player if a player ran
                                        // the command, otherwise to the source.
                                        executingPlayer?.method_43496(errorMessage) ?: source.method_9213(errorMessage)
                                        return@executes 0
                                    }

                                    val playerData = SavedPlayerCaptureData.get(overworld)
                                    val allTrainers = playerData.getAllTrainers(server)
                                    // Matching is exact and case-sensitive against the stored
                                    // names. If two UUIDs map to the same name, the first entry in
                                    // the map's iteration order is used.
                                    val matchingEntry = allTrainers.entries.find { it.value == playerNameInput }

                                    if (matchingEntry == null) {
                                        val errorMessage = class_2561.method_43469("limitedlegends.command.player_not_found", class_2561.method_43470(playerNameInput).method_27692(class_124.field_1068))
                                            .method_27692(class_124.field_1061)
                                        executingPlayer?.method_43496(errorMessage) ?: source.method_9213(errorMessage)
                                        return@executes 0
                                    }

                                    // Counts are keyed by the UUID in string form, so the map key
                                    // is converted rather than using the typed name.
                                    val playerUuid = matchingEntry.key.toString()
                                    val playerName = matchingEntry.value

                                    // This branch takes its config from ConfigLoader.loadConfig(),
                                    // while backfill and limit use LimitedLegends.config.
                                    val config = ConfigLoader.loadConfig()

                                    // Any SpecificLimits entry with at least two colon parts
                                    // contributes its species key, whether or not its limit parses
                                    // as a number.
                                    val allLimitedSpecies = if (config.LimitAllPokemon) {
                                        PokemonSpecies.species.map { it.resourceIdentifier.toString() }.toSet()
                                    } else {
                                        val specificLimits = config.SpecificLimits.mapNotNull { entry ->
                                            val parts = entry.split(":").map { it.trim() }
                                            if (parts.size >= 2) "${parts[0]}:${parts[1]}" else null
                                        }
                                        (config.LimitedPokemon + specificLimits).toSet()
                                    }

                                    // Only species the player has caught at least once are listed.
                                    // For example, counts mew=0 and mewtwo=2 give a single pair
                                    // (mewtwo's display name, "2").
                                    val limitedPokemonCounts = allLimitedSpecies.mapNotNull { speciesId ->
                                        val count = playerData.getCount(playerUuid, speciesId)
                                        if (count > 0) {
                                            // method_12829 may return null for a malformed id. In
                                            // that case, or when no species matches the id, the
                                            // raw id string is shown instead of a species name.
                                            val resourceId = class_2960.method_12829(speciesId)
                                            val species = resourceId?.let { PokemonSpecies.getByIdentifier(it) }
                                            val displayName = species?.name ?: speciesId
                                            displayName to count.toString()
                                        } else null
                                    }

                                    // An empty list means none of the currently limited species
                                    // has a count above zero for this player, even if
                                    // getTotalCount would report something.
                                    if (limitedPokemonCounts.isEmpty()) {
                                        val message = class_2561.method_43469("limitedlegends.command.check.none_caught", class_2561.method_43470(playerName).method_27692(class_124.field_1077))
                                        executingPlayer?.method_43496(message) ?: source.method_9226({ message }, false)
                                    } else {
                                        // The header total comes from getTotalCount on the saved
                                        // data, not from summing the listed counts, so the two can
                                        // differ.
                                        val totalUniqueCount = playerData.getTotalCount(playerUuid)
                                        val header = class_2561.method_43469(
                                            "limitedlegends.command.check.caught_unique_pokemon",
                                            class_2561.method_43470(playerName).method_27692(class_124.field_1077),
                                            class_2561.method_43470("$totalUniqueCount").method_27692(class_124.field_1065)
                                        )

                                        // A newline goes in only once the accumulator has text, so
                                        // the list has no leading blank line. The newline's append
                                        // result is dropped, relying on append changing acc in
                                        // place.
                                        val breakdown = limitedPokemonCounts.fold(class_2561.method_43473()) { acc, (name, count) ->
                                            if (acc.string.isNotEmpty()) acc.method_10852(class_2561.method_43470("\n"))
                                            // Each line reads " - <name>: <count>", with the name
                                            // and count styled separately.
                                            acc.method_10852(class_2561.method_43470(" - ")).method_10852(class_2561.method_43470(name).method_27692(class_124.field_1065)).method_10852(class_2561.method_43470(": ")).method_10852(class_2561.method_43470(count).method_27692(class_124.field_1068))
                                        }

                                        // The header and the list are joined by a single newline.
                                        // The list itself starts without one, because the fold
                                        // adds newlines only between entries.
                                        val finalMessage = header.method_10852(class_2561.method_43470("\n")).method_10852(breakdown)
                                        executingPlayer?.method_43496(finalMessage) ?: source.method_9226({ finalMessage }, false)
                                    }

                                    1
                                }
                        )
                )

                // FIND
                .then(
                    class_2170.method_9247("find")
                        .requires { source ->
                            val player = source.method_9228() as? class_3222
                            // Non-player sources pass. A player needs Permissions.FIND, with 0 as
                            // the last argument.
                            player == null
                                    || PermissionsHelper.hasPermission(
                                player,
                                Permissions.FIND,
                                0
                            )
                        }
                        .then(
                            class_2170.method_9244("name", StringArgumentType.string())
                                .suggests { _, builder ->
                                    val config = ConfigLoader.loadConfig()
                                    // Suggestions drop the "cobblemon:" prefix, so
                                    // "cobblemon:mewtwo:3" is offered as "mewtwo". An id with any
                                    // other namespace keeps its prefix, and typing that full
                                    // string would not match during execution.
                                    val specificLimits = config.SpecificLimits.mapNotNull { entry ->
                                        val parts = entry.split(":").map { it.trim() }
                                        if (parts.size >= 2) "${parts[0]}:${parts[1]}" else null
                                    }.map { it.removePrefix("cobblemon:") }

                                    val allLimitedSpecies = if (config.LimitAllPokemon) {
                                        // With LimitAllPokemon, every species contributes its
                                        // resourceIdentifier through method_12832. mapNotNull
                                        // drops any null result.
                                        PokemonSpecies.species.mapNotNull { it.resourceIdentifier.method_12832() }.toSet()
                                    } else {
                                        (config.LimitedPokemon.map { it.removePrefix("cobblemon:") } + specificLimits).toSet()
                                    }

                                    allLimitedSpecies.forEach { builder.suggest(it) }
                                    builder.buildFuture()
                                }
                                .executes { context ->
                                    val source = context.source
                                    // The input is lowercased before the lookup. "Mewtwo" and
                                    // "MEWTWO" both become "mewtwo", and displayName falls back to
                                    // that lowercased text when no species matches.
                                    val speciesInput = StringArgumentType.getString(context, "name").lowercase()
                                    val species = PokemonSpecies.getByName(speciesInput)
                                    val displayName = species?.name ?: speciesInput
                                    val server = source.method_9211()
                                    val executingPlayer = source.method_9228() as? class_3222

                                    val overworld = server.method_3847(class_1937.field_25179)
                                    if (overworld == null) {
                                        val errorMessage = class_2561.method_43471("limitedlegends.command.overworld_not_loaded")
                                            .method_27692(class_124.field_1061)
                                        executingPlayer?.method_43496(errorMessage) ?: source.method_9213(errorMessage)
                                        return@executes 0
                                    }

                                    val capturedData = SavedCaptureData.get(overworld)
                                    val playerData = SavedPlayerCaptureData.get(overworld)
                                    val config = ConfigLoader.loadConfig()

                                    // The limited set is rebuilt from the freshly loaded config,
                                    // in the same way as the check subcommand.
                                    val allLimitedSpecies = if (config.LimitAllPokemon) {
                                        PokemonSpecies.species.map { it.resourceIdentifier.toString() }.toSet()
                                    } else {
                                        val specificLimits = config.SpecificLimits.mapNotNull { entry ->
                                            val parts = entry.split(":").map { it.trim() }
                                            if (parts.size >= 2) "${parts[0]}:${parts[1]}" else null
                                        }
                                        (config.LimitedPokemon + specificLimits).toSet()
                                    }

                                    // The first limited id ending in ":" plus the input is chosen,
                                    // ignoring case. "mewtwo" matches "cobblemon:mewtwo". toSet
                                    // keeps insertion order, so LimitedPokemon entries win over
                                    // SpecificLimits entries when two namespaces share a name.
                                    val matchingSpecies = allLimitedSpecies.find {
                                        it.endsWith(":$speciesInput", ignoreCase = true)
                                    }

                                    // The unknown-species error is checked before the no-limits
                                    // error, so a misspelled name always reports invalid_species.
                                    if (species == null) {
                                        val errorMessage = class_2561.method_43469("limitedlegends.command.invalid_species", class_2561.method_43470(speciesInput).method_27692(class_124.field_1068))
                                            .method_27692(class_124.field_1061)
                                        executingPlayer?.method_43496(errorMessage) ?: source.method_9213(errorMessage)
                                        return@executes 0
                                    }

                                    // With LimitAllPokemon, this error is skipped, because every
                                    // species identifier is already in the set.
                                    if (!config.LimitAllPokemon && matchingSpecies == null) {
                                        val errorMessage = class_2561.method_43469("limitedlegends.command.find.no_limits", class_2561.method_43470(displayName).method_27692(class_124.field_1065))
                                        executingPlayer?.method_43496(errorMessage) ?: source.method_9213(errorMessage)
                                        return@executes 0
                                    }

                                    // Only entries with exactly three parts and an integer third
                                    // part give a limit. "cobblemon:mewtwo:3" gives
                                    // ("cobblemon:mewtwo", 3), while "cobblemon:mewtwo:x" and
                                    // "cobblemon:mewtwo" give none. toMap keeps the last value for
                                    // a repeated key. These limits come from
                                    // LimitedLegends.config, not from the config loaded above.
                                    val specificLimits = LimitedLegends.config.SpecificLimits.mapNotNull { entry ->
                                        val parts = entry.split(":").map { it.trim() }
                                        if (parts.size == 3) {
                                            val speciesKey = "${parts[0]}:${parts[1]}"
                                            val limit = parts[2].toIntOrNull()
                                            if (limit != null) speciesKey to limit else null
                                        } else null
                                    }.toMap()

                                    // If no limited id matched, the command ends here with 0 and
                                    // sends no message.
                                    val speciesId = matchingSpecies ?: return@executes 0
                                    val trainers = playerData.getTrainers(speciesId, server)
                                    // count comes from the server-wide SavedCaptureData, while the
                                    // trainer list comes from SavedPlayerCaptureData, so the two
                                    // are tracked separately.
                                    val count = capturedData.getCount(speciesId)
                                    // A species with no parsed specific limit uses
                                    // GlobalLimitPerSpecies.
                                    val limit = specificLimits[speciesId] ?: LimitedLegends.config.GlobalLimitPerSpecies

                                    // At most five trainers are named. The rest are summed up in
                                    // the "and more" line below.
                                    val trainerList = trainers.take(5).fold(class_2561.method_43473()) { acc, trainer ->
                                        if (acc.string.isNotEmpty()) acc.method_10852(class_2561.method_43470("\n"))
                                        acc.method_10852(class_2561.method_43470(" - ")).method_10852(class_2561.method_43470(trainer).method_27692(class_124.field_1077))
                                    }

                                    // An empty trainer list gives not_caught and skips the count
                                    // and limit. Otherwise caught_by receives count, limit and
                                    // name, in that order, followed by the trainer lines.
                                    val message = when {
                                        trainers.isEmpty() -> class_2561.method_43469("limitedlegends.command.find.not_caught", class_2561.method_43470(displayName).method_27692(class_124.field_1065))
                                        else -> {
                                            val base = class_2561.method_43469(
                                                "limitedlegends.command.find.caught_by",
                                                class_2561.method_43470("$count").method_27692(class_124.field_1065),
                                                class_2561.method_43470("$limit").method_27692(class_124.field_1065),
                                                class_2561.method_43470(displayName).method_27692(class_124.field_1065)
                                            ).method_10852(class_2561.method_43470("\n")).method_10852(trainerList)
                                            // With 8 trainers, five are listed and the and_more
                                            // line receives 3. With exactly 5, no extra line is
                                            // added.
                                            if (trainers.size > 5) base.method_10852(class_2561.method_43470("\n")).method_10852(class_2561.method_43469("limitedlegends.command.find.and_more", class_2561.method_43470("${trainers.size - 5}").method_27692(class_124.field_1077))) else base
                                        }
                                    }

                                    // The reply goes to the player if present, otherwise to the
                                    // source.
                                    executingPlayer?.method_43496(message) ?: source.method_9226({ message }, false)
                                    1
                                }
                        )
                )

                // LIST
                .then(
                    class_2170.method_9247("list")
                        .requires { source ->
                            val player = source.method_9228() as? class_3222
                            // Non-player sources pass. A player needs Permissions.LIST, with 0 as
                            // the last argument.
                            player == null
                                    || PermissionsHelper.hasPermission(
                                        player,
                                        Permissions.LIST,
                                        0
                            )
                        }
                        .executes { context ->
                            val source = context.source
                            val server = source.method_9211()
                            val executingPlayer = source.method_9228() as? class_3222

                            val overworld = server.method_3847(class_1937.field_25179)
                            if (overworld == null) {
                                val errorMessage = class_2561.method_43471("limitedlegends.command.overworld_not_loaded")
                                    .method_27692(class_124.field_1061)
                                executingPlayer?.method_43496(errorMessage) ?: source.method_9213(errorMessage)
                                return@executes 0
                            }

                            val capturedData = SavedCaptureData.get(overworld)
                            val config = ConfigLoader.loadConfig()

                            // Only entries with exactly three parts and an integer third part are
                            // kept. "cobblemon:mewtwo:3" maps "cobblemon:mewtwo" to 3.
                            val specificLimits = config.SpecificLimits.mapNotNull { entry ->
                                val parts = entry.split(":").map { it.trim() }
                                if (parts.size == 3) {
                                    val speciesId = "${parts[0]}:${parts[1]}"
                                    val limit = parts[2].toIntOrNull()
                                    if (limit != null) speciesId to limit else null
                                } else null
                            }.toMap()

                            // Without LimitAllPokemon, only the keys of that map are added. A
                            // SpecificLimits entry whose limit does not parse, such as
                            // "cobblemon:mew:x", is not listed here, although check would include
                            // it.
                            val allLimitedSpecies = if (config.LimitAllPokemon) {
                                PokemonSpecies.species.map { it.resourceIdentifier.toString() }.toSet()
                            } else {
                                (config.LimitedPokemon + specificLimits.keys).toSet()
                            }

                            val capturedPokemonList = allLimitedSpecies.mapNotNull { speciesId ->
                                val count = capturedData.getCount(speciesId)
                                // Species with no recorded captures are left out of the list
                                // entirely.
                                if (count <= 0) return@mapNotNull null

                                // For example, specificLimits {"cobblemon:mewtwo": 3} with
                                // GlobalLimitPerSpecies 1 gives 3 for mewtwo and 1 for any other
                                // species.
                                val limit = specificLimits[speciesId] ?: config.GlobalLimitPerSpecies
                                val resourceId = class_2960.method_12829(speciesId)
                                val species = resourceId?.let { PokemonSpecies.getByIdentifier(it) }
                                val displayName = species?.name ?: speciesId
                                // A count that has reached the limit is styled with field_1061,
                                // the style also used for the error messages. At 3 / 3 it uses
                                // field_1061, at 2 / 3 it uses field_1068.
                                val color = if (count >= limit) class_124.field_1061 else class_124.field_1068

                                class_2561.method_43470("- ")
                                    .method_10852(class_2561.method_43470(displayName).method_27692(class_124.field_1065))
                                    .method_10852(class_2561.method_43470(": ").method_27692(class_124.field_1068))
                                    .method_10852(class_2561.method_43470("$count / $limit").method_27692(color))
                            }

                            val message = if (capturedPokemonList.isNotEmpty()) {
                                val header = class_2561.method_43471("limitedlegends.command.list.header").method_27692(class_124.field_1068)
                                // reduce would throw on an empty list. The isNotEmpty check above
                                // guarantees there is at least one line, and reduce joins the
                                // lines with newlines and no leading break.
                                val listMessage = capturedPokemonList.reduce { acc, text -> acc.method_10852(class_2561.method_43470("\n")).method_10852(text) }
                                // The header, a newline styled with field_1070, and the list are
                                // appended to a new empty text.
                                class_2561.method_43473().method_10852(header).method_10852(class_2561.method_43470("\n").method_27692(class_124.field_1070)).method_10852(listMessage)
                            } else {
                                class_2561.method_43471("limitedlegends.command.list.no_caught")
                            }

                            // Same routing as the ?: form used elsewhere, with the player first
                            // and then the source.
                            if (executingPlayer != null) {
                                executingPlayer.method_43496(message)
                            } else {
                                source.method_9226({ message }, false)
                            }

                            1
                        }
                )

                // LIMIT
                .then(
                    class_2170.method_9247("limit")
                        .requires { source ->
                            val player = source.method_9228() as? class_3222
                            // Non-player sources pass. A player needs Permissions.LIMIT, with 0 as
                            // the last argument.
                            player == null
                                    || PermissionsHelper.hasPermission(
                                        player,
                                        Permissions.LIMIT,
                                        0
                            )
                        }
                        .executes { context ->
                            val source = context.source
                            val executingPlayer = source.method_9228() as? class_3222
                            // Reads LimitedLegends.config directly, without checking the overworld
                            // or any saved data, so this subcommand never returns 0.
                            val config = LimitedLegends.config

                            // With SetLimitsPerPlayer, the reply shows MaxLimitedPerPlayer.
                            // Otherwise it uses the limit.none text.
                            val message = if (config.SetLimitsPerPlayer) class_2561.method_43469("limitedlegends.command.limit.limit", class_2561.method_43470("${config.MaxLimitedPerPlayer}").method_27692(class_124.field_1065)).method_27692(class_124.field_1068)
                            else class_2561.method_43471("limitedlegends.command.limit.none").method_27692(class_124.field_1068)

                            executingPlayer?.method_43496(message) ?: source.method_9226({ message }, false)
                            1
                        }
                )
        )

        // Short alias for /limitedlegends
        dispatcher.register(
            class_2170.method_9247("ll")
                .redirect(dispatcher.root.getChild("limitedlegends"))
        )
    }
}

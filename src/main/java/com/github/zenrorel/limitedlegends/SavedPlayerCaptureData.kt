/*
 * Keeps, per player, a count of captured species keyed by UUID string, plus a UUID-to-name table,
 * and uses them to enforce configured capture limits. method_75 writes both maps into a tag under
 * "CountsPerPlayer" and "PlayerData", and the second lambda in FACTORY reads the same keys back.
 * Callers obtain the instance through get, which loads it from one world's storage under
 * DATA_NAME. The mutators call method_80 after changing state. The two wouldExceed checks combine
 * stored counts with config values to decide whether a trade may proceed.
 */
package com.github.zenrorel.limitedlegends

import java.util.UUID
import net.minecraft.class_18
import net.minecraft.class_1937
import net.minecraft.class_2487
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_4284
import net.minecraft.class_7225
import net.minecraft.server.MinecraftServer

class SavedPlayerCaptureData private constructor() : class_18() {
    /**
     * Outer key is a player UUID in string form; inner map goes from species name to capture
     * count.
     */
    private val playerCaptureCounts: MutableMap<String, MutableMap<String, Int>> = mutableMapOf()
    private val playerData: MutableMap<UUID, String> = mutableMapOf()
    private val savedConfig = LimitedLegends.config


    /**
     * The nesting here must match the deserializer in FACTORY: CountsPerPlayer, then UUID string,
     * then species, then an int.
     */
    override fun method_75(tag: class_2487, provider: class_7225.class_7874): class_2487 {
        // Save capture counts per player
        val perPlayerTag = class_2487()
        for ((player, counts) in playerCaptureCounts) {
            val countsTag = class_2487()
            for ((species, count) in counts) {
                countsTag.method_10569(species, count)
            }
            perPlayerTag.method_10566(player, countsTag)
        }
        tag.method_10566("CountsPerPlayer", perPlayerTag)

        // Save player data (UUID, Name)
        val playerDataTag = class_2487()
        for ((uuid, name) in playerData) {
            playerDataTag.method_10582(uuid.toString(), name)
        }
        tag.method_10566("PlayerData", playerDataTag)

        return tag
    }

    fun getCount(playerUUID: String, name: String): Int {
        // Yields 0 when either the player or the species has no entry.
        return playerCaptureCounts.get(playerUUID)?.get(name) ?: 0
    }

    fun getTotalCount(playerUUID: String): Int {
        // Sums every species recorded for the player; for example, {a:2, b:1} gives 3.
        return playerCaptureCounts[playerUUID]?.values?.sum() ?: 0
    }

    fun savePlayerName(player: class_3222) {
        // Overwrites any earlier name, so a renamed player's stored name follows their current
        // one.
        playerData[player.method_5667()] = player.method_5820()
        this.method_80()
    }

    /**
     * An online player's live name takes precedence over the stored name, and online players who
     * were never stored are still added by putIfAbsent.
     */
    fun getAllTrainers(server: MinecraftServer): Map<UUID, String> {
        val trainers = mutableMapOf<UUID, String>()

        playerData.forEach { (uuid, nameString) ->
            val onlinePlayer = server.method_3760().method_14602(uuid)

            val finalName = onlinePlayer?.method_5820() ?: nameString

            trainers[uuid] = finalName
        }

        server.method_3760().method_14571().forEach { player ->
            trainers.putIfAbsent(player.method_5667(), player.method_5820())
        }

        return trainers
    }

    /**
     * Keeps only players whose count for this species is above zero. Each name is resolved from
     * the online player, then the stored name, then "Unknown".
     */
    fun getTrainers(species: String, server: MinecraftServer): List<String> {
        val filteredPlayers = playerCaptureCounts.filter { (_, speciesMap) ->
            val count = speciesMap[species]

            (count != null && count > 0)
        }

        return filteredPlayers.keys.map { uuidString ->
            val uuid = UUID.fromString(uuidString)

            val onlinePlayer = server.method_3760().method_14602(uuid)

            onlinePlayer?.method_5820() ?: playerData[uuid] ?: "Unknown"
        }
    }

    /**
     * Creates the player's inner map on their first capture; an existing count of 2 becomes 3.
     */
    fun increment(playerUUID: String, name: String) {
        val playerMap = playerCaptureCounts.getOrPut(playerUUID) { mutableMapOf() }
        playerMap.put(name, playerMap.getOrDefault(name, 0) + 1)
        this.method_80()
    }

    /**
     * Does nothing for an unknown player or a zero count, so counts never go negative; a count
     * that reaches 0 stays in the map.
     */
    fun decrement(playerUUID: String, name: String) {
        val playerMap = playerCaptureCounts[playerUUID] ?: return
        val currentCount = playerMap.getOrDefault(name, 0)

        if (currentCount > 0) {
            playerMap[name] = currentCount - 1

            this.method_80()
        }
    }

    /**
     * The check runs only when a non-limited species is traded away for a limited one. The total
     * plus one is compared to the cap, so a total of 3 with a cap of 3 gives 4 > 3, which is true.
     */
    fun wouldExceedLimit(playerUUID: String, speciesToAdd: String, speciesToRemove: String): Boolean {
        if (!savedConfig.SetLimitsPerPlayer) return false

        // If we are trading away a limited mon, allow it
        if (isLimited(speciesToRemove)) return false

        // If we are trading a regular mon for a mon, allow it
        if (!isLimited(speciesToAdd)) return false

        val captureLimit = savedConfig.MaxLimitedPerPlayer

        var currentCount = getTotalCount(playerUUID)

        if (isLimited(speciesToAdd)) {
            currentCount++
        }

        return currentCount > captureLimit

    }

    /**
     * Swapping one species for the same species never changes copies. Otherwise, holding 1 copy
     * with MaxCopiesPerPlayer of 1 gives 2 > 1, which is true.
     */
    fun wouldExceedCopiesLimit(playerUUID: String, speciesToAdd: String, speciesToRemove: String): Boolean {
        if (!savedConfig.SetCopiesLimit) return false

        // If we are trading the same mon, allow it
        if (speciesToAdd == speciesToRemove) return false

        // If we are trading a regular mon for a mon, allow it
        if (!isLimited(speciesToAdd)) return false

        val currentCount = getCount(playerUUID, speciesToAdd) + 1
        val maxCopies = savedConfig.MaxCopiesPerPlayer

        return currentCount > maxCopies

    }

    /**
     * When LimitAllPokemon is set, every species counts as limited.
     */
    private fun isLimited(species: String) = savedConfig.LimitAllPokemon || species in allLimitedSpeciesCached

    /**
     * Clears only the capture counts; stored names survive.
     */
    fun reset() {
        playerCaptureCounts.clear()
        this.method_80()
    }

    companion object {
        private val config = LimitedLegends.config

        private const val DATA_NAME = "limitedlegends_playerdata" // file name

        /**
         * Parses entries shaped like "ns:name:2" into "ns:name" to 2. Entries without exactly
         * three parts, or without an integer limit, are dropped, and for duplicate species toMap
         * keeps the last one.
         */
        private val specificLimits = config.SpecificLimits.mapNotNull {
            val parts = it.split(":").map { it.trim() }

            if (parts.size == 3) {
                val species = "${parts[0]}:${parts[1]}"
                val limit = parts[2].toIntOrNull()

                if (limit != null) species to limit else null
            } else null
        }.toMap()

        /**
         * Computed once when the class loads, so config changes made afterwards are not reflected
         * here.
         */
        val allLimitedSpeciesCached = (config.LimitedPokemon + specificLimits.keys).toSet()

        /**
         * Whatever level is passed, the data is read from the server's class_1937.field_25179
         * world. It throws if the level is null or that world is missing.
         */
        fun get(level: class_3218?): SavedPlayerCaptureData {
            val overworld = level?.method_8503()?.method_3847(class_1937.field_25179)
                ?: throw IllegalStateException("Overworld not loaded!")

            return overworld.method_17983().method_17924(FACTORY, DATA_NAME)
        }

        /**
         * The first lambda builds an empty instance and the second rebuilds one from a saved tag.
         */
        val FACTORY: class_18.class_8645<SavedPlayerCaptureData> = class_18.class_8645(
            { // constructor
                SavedPlayerCaptureData()
            },
            { tag, _ -> // deserializer
                val data = SavedPlayerCaptureData()

                // restore capture counts
                if (tag.method_10545("CountsPerPlayer")) {
                    val perPlayerTag = tag.method_10562("CountsPerPlayer")

                    for (uuidString in perPlayerTag.method_10541()) {
                        val speciesMap = perPlayerTag.method_10562(uuidString)
                        val map = mutableMapOf<String, Int>()

                        for (species in speciesMap.method_10541()) {
                            map[species] = speciesMap.method_10550(species)
                        }

                        data.playerCaptureCounts[uuidString] = map
                    }
                }

                // restore player data (names)
                if (tag.method_10545("PlayerData")) {
                    val playerDataTag = tag.method_10562("PlayerData")

                    for (uuidString in playerDataTag.method_10541()) {
                        val name = playerDataTag.method_10558(uuidString)
                        // Keys are turned back into UUIDs, mirroring the toString call in
                        // method_75.
                        data.playerData[UUID.fromString(uuidString)] = name
                    }
                }

                data
            },
            class_4284.field_19213
        )
    }
}

package com.github.zenrorel.limitedlegends

import com.cobblemon.mod.common.util.party
import com.cobblemon.mod.common.util.pc
import com.cobblemon.mod.common.util.server
import java.io.IOException
import java.util.UUID
import net.minecraft.class_1937
import net.minecraft.class_2487
import net.minecraft.class_2505
import net.minecraft.class_2507
import net.minecraft.class_5218
import net.minecraft.server.MinecraftServer

class PokemonBackfiller {

    /**
     * This rebuilds both counters from scratch out of every party and PC it can read. Online
     * players are read live and offline players from their saved files.
     */
    fun backfillCapturedData(server: MinecraftServer) {
        // Retrieve the saved data instances
        val capturedData = SavedCaptureData.get(server.method_3847(class_1937.field_25179))
        val playerCapturedData = SavedPlayerCaptureData.get(server.method_3847(class_1937.field_25179))

        // Reset data to start fresh
        capturedData.reset()
        // Clearing both stores first means a rerun replaces the counts instead of adding to them.
        // If no players are found, the counts stay at zero.
        playerCapturedData.reset()

        // Get all player UUIDs from the `playerdata` folder
        val players = getAllPlayerUUIDs(server)
        // This fresh config decides what gets counted, while logInfo still reads
        // LimitedLegends.config.
        val config = ConfigLoader.loadConfig()

        // Filter logic for limited Pokémon
        val specificLimits = config.SpecificLimits.mapNotNull {
            // Entries are cut to their first two colon-separated parts, so "a:b:5" becomes "a:b".
            // Entries with no colon are dropped.
            val parts = it.split(":").map { it.trim() }
            if (parts.size >= 2) "${parts[0]}:${parts[1]}" else null
        }.toSet()

        // These strings are matched exactly against species identifiers, so entries must use the
        // same "namespace:path" form.
        val allLimitedSpecies = (config.LimitedPokemon + specificLimits).toSet()

        // Process each player
        players.forEach { uuid ->
            logInfo("Processing player UUID: $uuid")

            // Attempt live data lookup if the player is online
            val player = server.method_3760().method_14602(UUID.fromString(uuid))
            // An online player's saved files can be out of date, so live storage is read instead.
            val pokemonList = if (player != null) {
                // Player is online; load data directly
                val party = player.party().map { it.species.resourceIdentifier.toString() }
                val pc = player.pc().map { it.species.resourceIdentifier.toString() }
                party + pc
            } else {
                // Player is offline; use the player UUID to find their file paths on world storage
                loadPlayerPartyData(uuid) + loadPlayerPCData(uuid)
            }

            // Process current Pokémon list
            pokemonList.forEach { species ->
                if (!config.LimitAllPokemon && species !in allLimitedSpecies) return@forEach

                // Each held Pokémon counts once, so three of one species add 3.
                logInfo("Incrementing species: $species")
                capturedData.increment(species)
                playerCapturedData.increment(uuid, species)
            }
        }
    }

    private fun loadPlayerPartyData(playerUUID: String): List<String> {
        // The path is pokemon/playerpartystore/<first two UUID chars>/<uuid>.dat. A null server
        // gives a null file, which ends up in the not-found branch.
        val playerPartyFile = server()?.method_27050(class_5218.field_24188)
            ?.resolve("pokemon/playerpartystore/${playerUUID.substring(0, 2)}/$playerUUID.dat")
            ?.toFile()

        val species = mutableListOf<String>()

        if (playerPartyFile?.exists() == true) {
            try {
                playerPartyFile.inputStream().use { fis ->
                    // Read the NBT data from the file
                    val nbtTag = class_2507.method_10629(fis, class_2505.method_53898())

                    // Check if the tag is not null
                    if (nbtTag != null) {
                        // Iterate over slots and extract species
                        for (slot in listOf("Slot0", "Slot1", "Slot2", "Slot3", "Slot4", "Slot5")) {
                            // Only slots 0 to 5 are read. An empty slot has no key and is skipped.
                            if (nbtTag.method_10545(slot)) {
                                val slotData = nbtTag.method_10562(slot)
                                // 8 is the NBT string tag type
                                if (slotData.method_10573("Species", 8)) {
                                    val speciesName = slotData.method_10558("Species")
                                    species.add(speciesName)
                                }
                            }
                        }
                    }
                }
            } catch (e: IOException) {
                // Species read before the failure are still returned, so the count can be partial.
                LimitedLegends.LOGGER.error("Error reading the file for player $playerUUID: ${e.message}")
            } catch (e: Exception) {
                LimitedLegends.LOGGER.error("Error processing party data for player $playerUUID: ${e.message}")
            }
        } else {
            // Warnings are always logged, whatever the LOGGER setting. A missing file yields an
            // empty list.
            LimitedLegends.LOGGER.warn("Party file not found for player $playerUUID at: ${playerPartyFile?.absolutePath}")
        }

        return species
    }

    private fun loadPlayerPCData(playerUUID: String): List<String> {
        val pcFile = server()?.method_27050(class_5218.field_24188)
            ?.resolve("pokemon/pcstore/${playerUUID.substring(0, 2)}/$playerUUID.dat")
            ?.toFile()

        val species = mutableListOf<String>()

        if (pcFile?.exists() == true) {
            try {
                pcFile.inputStream().use { fis ->
                    // Read the NBT data from the file
                    val nbtTag = class_2507.method_10629(fis, class_2505.method_53898())

                    if (nbtTag != null) {
                        // Figure out how many boxes exist, falling back to 30
                        val boxCount = nbtTag.method_10550("BoxCount").takeIf { it > 0 } ?: 30

                        // Iterate over all the boxes (e.g. Box0, Box1, ..., Box{boxCount-1})
                        for (boxNumber in 0 until boxCount) {
                            val boxKey = "Box$boxNumber"
                            if (nbtTag.method_10545(boxKey)) {
                                val boxData = nbtTag.method_10562(boxKey)
                                // Check every slot entry in the box compound
                                boxData.method_10541().forEach { slotKey ->
                                    val slotTag = boxData.method_10580(slotKey)
                                    // If this slot's tag is itself a non-empty compound with a string Species, grab it.
                                    if (slotTag is class_2487 && slotTag.method_10546() > 0 &&
                                        slotTag.method_10573("Species", 8)
                                    ) {
                                        val speciesName = slotTag.method_10558("Species")
                                        // Unlike the party reader, an empty species name is not
                                        // counted.
                                        if (speciesName.isNotEmpty()) {
                                            species.add(speciesName)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: IOException) {
                LimitedLegends.LOGGER.error("Error reading the file for player $playerUUID (PC Data): ${e.message}")
            } catch (e: Exception) {
                LimitedLegends.LOGGER.error("Error processing PC data for player $playerUUID: ${e.message}")
            }
        } else {
            LimitedLegends.LOGGER.warn("PC file not found for player $playerUUID at: ${pcFile?.absolutePath}")
        }

        return species
    }

    /**
     * Only files whose name parses as a UUID count. Other .dat files are skipped.
     */
    private fun getAllPlayerUUIDs(server: MinecraftServer): List<String> {
        // Resolve the correct path to playerdata folder
        val playerDataFolder = server.method_27050(class_5218.field_24182).toFile()

        // Log the location of the playerdata folder
        logInfo("Searching for player data in: ${playerDataFolder.absolutePath}")

        // List all `.dat` files in the playerdata folder
        val files = playerDataFolder.listFiles { file -> file.extension == "dat" } ?: run {
            logInfo("Failed to list files in player data folder.")
            return emptyList()
        }

        logInfo("Found ${files.size} player data files.")

        // Extract UUIDs from file names safely, ignoring invalid ones
        return files.mapNotNull { file ->
            val uuidString = file.nameWithoutExtension
            val uuid = runCatching { UUID.fromString(uuidString) }.getOrNull()
            if (uuid == null) {
                logInfo("Skipping non-UUID playerdata file: ${file.name}")
                null
            } else {
                // This canonical lowercase form is used both for the store paths and as the
                // per-player key.
                uuid.toString()
            }
        }
    }

    /**
     * Only info messages depend on config.LOGGER. Warnings are logged directly and always appear.
     */
    private fun logInfo(message: String) {
        if (LimitedLegends.config.LOGGER) {
            LimitedLegends.LOGGER.info(message)
        }
    }
}

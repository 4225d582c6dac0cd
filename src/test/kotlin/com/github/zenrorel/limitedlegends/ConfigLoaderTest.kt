/*
 * Checks that loading a partial settings file keeps the values it has, fills each absent field
 * from the LimitedLegendsConfig defaults, and writes the full set back to the file.
 */
package com.github.zenrorel.limitedlegends

import com.google.gson.JsonParser
import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ConfigLoaderTest {
    @Test
    fun `a settings file keeps its values and gains the missing fields with their defaults`() {
        val file = Path.of("config", "limitedlegends.json")
        Files.createDirectories(file.parent)
        Files.writeString(file, """{"LimitedPokemon": ["cobblemon:mew"], "GlobalLimitPerSpecies": 4}""")

        // Reads config/limitedlegends.json from the working directory, the same path Console
        // writes before starting a server.
        val config = ConfigLoader.loadConfig()

        assertEquals(listOf("cobblemon:mew"), config.LimitedPokemon)
        assertEquals(4, config.GlobalLimitPerSpecies)
        assertTrue(config.SetGlobalLimits)
        val written = JsonParser.parseString(Files.readString(file)).asJsonObject
        assertEquals(4, written["GlobalLimitPerSpecies"].asInt)
        assertEquals(3, written["MaxLimitedPerPlayer"].asInt)
        assertTrue(written["DisableSpawning"].asBoolean)
    }
}

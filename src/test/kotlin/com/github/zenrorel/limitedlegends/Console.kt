package com.github.zenrorel.limitedlegends

import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertTrue
import standin.StandInServer

/**
 * The stand-in server started in this JVM as the README starts it, in its own folder, after
 * writing the given settings to config/limitedlegends.json (none: the defaults).
 */
class Console(folder: String, settings: String? = null, luckPerms: Boolean = false) {
    private val printed = mutableListOf<String>()
    private val server: StandInServer

    init {
        val config = Path.of("config", "limitedlegends.json")
        Files.createDirectories(config.parent)
        if (settings == null) Files.deleteIfExists(config) else Files.writeString(config, settings)
        Path.of(folder).toFile().deleteRecursively()
        server = StandInServer(Path.of(folder), luckPerms) { printed.add(it) }
        server.start()
    }

    /** Types the lines at the console and gives what they printed. */
    fun type(vararg lines: String): List<String> {
        val from = printed.size
        lines.forEach { server.handle(it) }
        return printed.drop(from)
    }
}

fun assertPrinted(printed: List<String>, vararg expected: String) = expected.forEach {
    assertTrue(it in printed, "\"$it\" is not in:\n${printed.joinToString("\n")}")
}

/*
 * Runs two sessions in the same folder: the first catches a Mewtwo and stops; the second must find
 * that count and Red's name saved and read back.
 */
package com.github.zenrorel.limitedlegends

import java.io.File
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Starts the stand-in server twice as its own process, with the default settings, as the README does. */
class RestartTest {
    /**
     * Cleared and recreated each time the class is instantiated, so saved state carries over only
     * between the sessions of one test.
     */
    private val folder = File("restart").apply { deleteRecursively(); mkdirs() }

    private fun session(vararg lines: String): List<String> {
        val java = File(System.getProperty("java.home"), "bin/java").path
        val process = ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "standin.ServerKt")
            .directory(folder).redirectError(ProcessBuilder.Redirect.DISCARD).start()
        // use closes the child's input after writing, so the server reaches end of input once it
        // has read every line.
        process.outputStream.bufferedWriter().use { it.write(lines.joinToString("\n", postfix = "\n")) }
        // Reading all output before waitFor keeps the child from blocking on a full output pipe.
        return process.inputStream.bufferedReader().readLines().also { process.waitFor() }
    }

    @Test
    fun `counts and names survive stop and a new start`() {
        session("join Red", "throw Red mewtwo", "stop")
        val printed = session("/ll list", "/ll check Red", "/ll limit")
        assertPrinted(
            printed,
            "[Server] - Mewtwo: 1 / 1", "[Server]  - Mewtwo: 1",
            "[Server] There is no limit on limited Pokémon per trainer.",
        )
        // The second session types no stop, yet it must end with "> Stopped": reaching end of
        // input stops the server.
        assertTrue(printed.last() == "> Stopped")
    }
}

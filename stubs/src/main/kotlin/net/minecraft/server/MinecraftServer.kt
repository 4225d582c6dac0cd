// Stand-in for Minecraft's server (net.minecraft.server.MinecraftServer): one overworld kept in
// <folder>/world, and the players online.
package net.minecraft.server

import java.nio.file.Path
import net.minecraft.class_1937
import net.minecraft.class_2561
import net.minecraft.class_3218
import net.minecraft.class_3324
import net.minecraft.class_5218
import net.minecraft.class_5321

class MinecraftServer(folder: Path, private val output: (String) -> Unit) {
    private val world = folder.resolve("world")
    val overworld = class_3218(this, world.resolve("data"))
    private val playerList = class_3324()

    fun method_3847(key: class_5321<class_1937>): class_3218? = if (key == class_1937.field_25179) overworld else null

    fun method_3760() = playerList

    fun method_27050(path: class_5218): Path = world.resolve(path.relativePath)

    /** Prints what a player or the console receives, a line each, behind the receiver's name. */
    fun deliver(receiver: String, text: class_2561) =
        text.string.replace(Regex("§."), "").lines().forEach { output("[$receiver] $it") }
}

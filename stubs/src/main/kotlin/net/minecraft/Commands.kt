// Stand-in for Minecraft's command source and command builders (class_2168, class_2170 by their
// intermediary names).
package net.minecraft

import com.mojang.brigadier.arguments.ArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.builder.RequiredArgumentBuilder
import java.util.function.Supplier
import net.minecraft.server.MinecraftServer

class class_2168(private val server: MinecraftServer, private val entity: class_3222?, private val name: String) {
    fun method_9228(): class_1297? = entity

    fun method_9211() = server

    fun method_9214() = name

    /** Sends feedback to this source; a broadcast also reaches the other online ops. */
    fun method_9226(feedback: Supplier<class_2561>, broadcastToOps: Boolean) {
        val text = feedback.get()
        server.deliver(name, text)
        if (broadcastToOps) {
            // Minecraft sends this to players on its operator list, if the sendCommandFeedback
            // rule allows; this stub picks any player with permission level 2 or more.
            server.method_3760().method_14571().filter { it !== entity && it.method_5687(2) }.forEach {
                it.method_43496(class_2561.method_43470("[$name: ").method_10852(text).method_10852(class_2561.method_43470("]")))
            }
        }
    }

    fun method_9213(message: class_2561) = server.deliver(name, message)
}

class class_2170 {
    companion object {
        @JvmStatic
        fun method_9247(name: String) = LiteralArgumentBuilder<class_2168>(name)

        @JvmStatic
        fun <T> method_9244(name: String, type: ArgumentType<T>) = RequiredArgumentBuilder<class_2168, T>(name, type)
    }
}

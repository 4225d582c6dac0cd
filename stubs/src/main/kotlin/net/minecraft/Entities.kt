// Stand-in for Minecraft's entities, players, items and their inventory (class_1297 entity,
// class_3222 server player, class_1661 inventory, class_1792 item, class_1799 item stack,
// class_2586 block entity, class_3244 play connection, class_3324 player list by their
// intermediary names).
package net.minecraft

import java.util.UUID
import net.minecraft.server.MinecraftServer

open class class_1297(private val level: class_1937) {
    fun method_37908() = level
}

open class class_2586(private val level: class_1937?) {
    fun method_10997() = level
}

class class_1792(val name: String) {
    override fun toString() = name
}

class class_1799(val item: class_1792, var count: Int = 1)

/** A player's 36 inventory slots; stacks of one item hold up to 64. */
class class_1661 {
    val stacks = mutableListOf<class_1799>()

    fun method_7394(stack: class_1799): Boolean {
        val same = stacks.find { it.item == stack.item && it.count + stack.count <= 64 }
        when {
            same != null -> same.count += stack.count
            stacks.size < 36 -> stacks.add(stack)
            else -> return false
        }
        return true
    }
}

class class_3222(private val server: MinecraftServer, level: class_3218, private val name: String) : class_1297(level) {
    private val uuid = UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray())
    private val inventory = class_1661()
    var permissionLevel = 0

    fun method_5667(): UUID = uuid

    fun method_5477() = class_2561.method_43470(name)

    fun method_5820() = name

    fun method_51469() = method_37908() as class_3218

    fun method_43496(message: class_2561) = server.deliver(name, message)

    fun method_5687(level: Int) = permissionLevel >= level

    fun method_31548() = inventory

    /** Drops the stack on the ground at the player's feet. */
    fun method_7328(stack: class_1799, retainOwnership: Boolean) =
        server.deliver("Server", class_2561.method_43470("$name dropped ${stack.count} ${stack.item}"))
}

class class_3244(@JvmField val field_14140: class_3222)

class class_3324 {
    val players = mutableListOf<class_3222>()

    fun method_14602(uuid: UUID) = players.find { it.method_5667() == uuid }

    fun method_14571(): List<class_3222> = players.toList()
}

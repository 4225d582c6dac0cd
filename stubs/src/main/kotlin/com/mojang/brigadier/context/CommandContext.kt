// Stand-in for Brigadier's CommandContext (com.mojang:brigadier): the source and the parsed
// arguments of one command.
package com.mojang.brigadier.context

class CommandContext<S>(val source: S, private val arguments: Map<String, Any?>) {
    fun <V> getArgument(name: String, type: Class<V>): V =
        type.cast(arguments[name] ?: throw IllegalArgumentException("No such argument '$name'"))
}

// Stand-in for Brigadier's command tree (com.mojang:brigadier): one node type for literals
// (argument null) and arguments.
package com.mojang.brigadier.tree

import com.mojang.brigadier.Command
import com.mojang.brigadier.StringReader
import com.mojang.brigadier.arguments.ArgumentType
import com.mojang.brigadier.suggestion.SuggestionProvider
import java.util.function.Predicate

class CommandNode<S>(
    val name: String,
    val argument: ArgumentType<*>?,
    val command: Command<S>?,
    val requirement: Predicate<S>,
    val redirect: CommandNode<S>?,
    val suggestions: SuggestionProvider<S>?,
) {
    val children = LinkedHashMap<String, CommandNode<S>>()

    fun getChild(name: String): CommandNode<S>? = children[name]

    /** Reads this node's word from the reader; false, with the cursor left alone, when it does not match. */
    fun parse(reader: StringReader, arguments: MutableMap<String, Any?>): Boolean {
        val start = reader.cursor
        if (argument == null) {
            val end = reader.string.indexOf(' ', start).let { if (it < 0) reader.string.length else it }
            if (reader.string.substring(start, end) != name) return false
            reader.cursor = end
            return true
        }
        return try {
            arguments[name] = argument.parse(reader)
            true
        } catch (e: Exception) {
            reader.cursor = start
            false
        }
    }
}

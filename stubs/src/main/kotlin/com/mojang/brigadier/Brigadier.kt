// Stand-in for Brigadier (com.mojang:brigadier), Minecraft's command library, which no registry
// here serves. It parses for real: literals and string arguments, requires, redirects and
// suggestions, with the members the mod and the stand-in server call.
package com.mojang.brigadier

import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.suggestion.SuggestionsBuilder
import com.mojang.brigadier.tree.CommandNode

fun interface Command<S> {
    fun run(context: CommandContext<S>): Int
}

class CommandSyntaxException(message: String) : Exception(message)

/** The text being parsed and how far the parse has come. */
class StringReader(val string: String, var cursor: Int = 0) {
    fun canRead() = cursor < string.length
    fun peek() = string[cursor]
    fun skipWhitespace() {
        while (canRead() && peek() == ' ') cursor++
    }
}

class CommandDispatcher<S> {
    val root = CommandNode<S>("", null, null, { true }, null, null)

    fun register(command: LiteralArgumentBuilder<S>): CommandNode<S> {
        val node = command.build()
        root.children[node.name] = node
        return node
    }

    /** Parses the input from the root and runs the command at the node it ends on. */
    fun execute(input: String, source: S): Int {
        val arguments = mutableMapOf<String, Any?>()
        val command = parse(input, source, arguments)?.command
            ?: throw CommandSyntaxException("Unknown or incomplete command: $input")
        return command.run(CommandContext(source, arguments))
    }

    /** The suggestions for the last, possibly partial, word of the input. */
    fun getCompletionSuggestions(input: String, source: S): List<String> {
        val arguments = mutableMapOf<String, Any?>()
        val start = input.lastIndexOf(' ') + 1
        val node = parse(input.substring(0, start), source, arguments) ?: return emptyList()
        val partial = input.substring(start)
        val builder = SuggestionsBuilder(partial)
        for (child in node.children.values.filter { it.requirement.test(source) }) {
            if (child.argument == null) {
                if (child.name.startsWith(partial, ignoreCase = true)) builder.suggest(child.name)
            } else {
                child.suggestions?.getSuggestions(CommandContext(source, arguments), builder)
            }
        }
        return builder.buildFuture().get().list
    }

    /** Walks the tree along the input; null where a word matches no node the source may use. */
    private fun parse(input: String, source: S, arguments: MutableMap<String, Any?>): CommandNode<S>? {
        val reader = StringReader(input)
        var node = root
        while (true) {
            reader.skipWhitespace()
            if (!reader.canRead()) return node
            val child = node.children.values.firstOrNull { it.requirement.test(source) && it.parse(reader, arguments) }
                ?: return null
            node = child.redirect ?: child
        }
    }
}

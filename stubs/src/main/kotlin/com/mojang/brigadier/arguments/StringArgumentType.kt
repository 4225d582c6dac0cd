// Stand-in for Brigadier's argument types (com.mojang:brigadier): StringArgumentType.string()
// reads one word or a quoted string.
package com.mojang.brigadier.arguments

import com.mojang.brigadier.CommandSyntaxException
import com.mojang.brigadier.StringReader
import com.mojang.brigadier.context.CommandContext

interface ArgumentType<T> {
    fun parse(reader: StringReader): T
}

class StringArgumentType private constructor() : ArgumentType<String> {
    override fun parse(reader: StringReader): String {
        if (!reader.canRead()) throw CommandSyntaxException("Expected a string")
        // Brigadier also opens a quote with ' and ends an unquoted word at any character outside
        // 0-9 A-Z a-z _ - . +; this stub stops only at a space.
        if (reader.peek() != '"') {
            val start = reader.cursor
            while (reader.canRead() && reader.peek() != ' ') reader.cursor++
            return reader.string.substring(start, reader.cursor)
        }
        val text = StringBuilder()
        reader.cursor++
        while (reader.canRead()) {
            val c = reader.peek()
            reader.cursor++
            when {
                c == '\\' && reader.canRead() -> text.append(reader.peek()).also { reader.cursor++ }
                c == '"' -> return text.toString()
                else -> text.append(c)
            }
        }
        throw CommandSyntaxException("Unclosed quoted string")
    }

    companion object {
        @JvmStatic
        fun string() = StringArgumentType()

        @JvmStatic
        fun getString(context: CommandContext<*>, name: String): String = context.getArgument(name, String::class.java)
    }
}

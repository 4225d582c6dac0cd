// Stand-in for Brigadier's builders (com.mojang:brigadier): then, requires, executes, suggests
// and redirect, each building the node it describes.
package com.mojang.brigadier.builder

import com.mojang.brigadier.Command
import com.mojang.brigadier.arguments.ArgumentType
import com.mojang.brigadier.suggestion.SuggestionProvider
import com.mojang.brigadier.tree.CommandNode
import java.util.function.Predicate

abstract class ArgumentBuilder<S, T : ArgumentBuilder<S, T>> {
    protected val arguments = mutableListOf<CommandNode<S>>()
    protected var command: Command<S>? = null
    protected var requirement: Predicate<S> = Predicate { true }
    protected var target: CommandNode<S>? = null

    protected abstract fun getThis(): T
    abstract fun build(): CommandNode<S>

    /**
     * Brigadier throws here once redirect has been set, and redirect throws once children exist;
     * this stub checks neither.
     */
    fun then(argument: ArgumentBuilder<S, *>): T {
        arguments.add(argument.build())
        return getThis()
    }

    fun executes(command: Command<S>): T {
        this.command = command
        return getThis()
    }

    fun requires(requirement: Predicate<S>): T {
        this.requirement = requirement
        return getThis()
    }

    fun redirect(target: CommandNode<S>?): T {
        this.target = target
        return getThis()
    }

    /**
     * A later child with the same name replaces the earlier one here, where Brigadier merges the
     * two nodes.
     */
    protected fun node(name: String, argument: ArgumentType<*>?, suggestions: SuggestionProvider<S>?) =
        CommandNode(name, argument, command, requirement, target, suggestions).also { node ->
            arguments.forEach { node.children[it.name] = it }
        }
}

class LiteralArgumentBuilder<S>(private val literal: String) : ArgumentBuilder<S, LiteralArgumentBuilder<S>>() {
    override fun getThis() = this
    override fun build() = node(literal, null, null)
}

class RequiredArgumentBuilder<S, T>(private val name: String, private val type: ArgumentType<T>) :
    ArgumentBuilder<S, RequiredArgumentBuilder<S, T>>() {
    private var suggestions: SuggestionProvider<S>? = null

    fun suggests(provider: SuggestionProvider<S>): RequiredArgumentBuilder<S, T> {
        suggestions = provider
        return this
    }

    override fun getThis() = this
    override fun build() = node(name, type, suggestions)
}

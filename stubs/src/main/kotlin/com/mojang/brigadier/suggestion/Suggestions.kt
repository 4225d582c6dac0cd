// Stand-in for Brigadier's suggestions (com.mojang:brigadier): a builder that gathers the
// suggested words for the word being typed.
package com.mojang.brigadier.suggestion

import com.mojang.brigadier.context.CommandContext
import java.util.concurrent.CompletableFuture

class Suggestions(val list: List<String>)

class SuggestionsBuilder(val remaining: String) {
    private val result = mutableListOf<String>()

    fun suggest(text: String): SuggestionsBuilder {
        result.add(text)
        return this
    }

    fun buildFuture(): CompletableFuture<Suggestions> = CompletableFuture.completedFuture(Suggestions(result.toList()))
}

fun interface SuggestionProvider<S> {
    fun getSuggestions(context: CommandContext<S>, builder: SuggestionsBuilder): CompletableFuture<Suggestions>
}

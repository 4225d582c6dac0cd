// Stand-in for Cobblemon's events (com.cobblemon.mod.common.api.events): the observables the
// mod subscribes to, which the stand-in server posts to.
package com.cobblemon.mod.common.api.events

import com.cobblemon.mod.common.api.Priority
import com.cobblemon.mod.common.api.events.cooking.PokeSnackSpawnPokemonEvent
import com.cobblemon.mod.common.api.events.entity.SpawnEvent
import com.cobblemon.mod.common.api.events.fishing.BobberSpawnPokemonEvent
import com.cobblemon.mod.common.api.events.pokeball.PokeBallCaptureCalculatedEvent
import com.cobblemon.mod.common.api.events.pokeball.PokemonCatchRateEvent
import com.cobblemon.mod.common.api.events.pokemon.FossilRevivedEvent
import com.cobblemon.mod.common.api.events.pokemon.HatchEggEvent
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent
import com.cobblemon.mod.common.api.events.pokemon.TradeEvent
import com.cobblemon.mod.common.api.events.pokemon.evolution.EvolutionAcceptedEvent
import com.cobblemon.mod.common.api.events.pokemon.evolution.EvolutionCompleteEvent
import com.cobblemon.mod.common.api.events.storage.ReleasePokemonEvent
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity

class EventObservable<T> {
    private val handlers = mutableListOf<(T) -> Unit>()

    /**
     * The priority is ignored in this stub, so handlers run in the order they subscribed;
     * Cobblemon orders them by priority.
     */
    fun subscribe(priority: Priority, handler: (T) -> Unit) {
        handlers.add(handler)
    }

    fun post(event: T) = handlers.forEach { it(event) }
}

abstract class Cancelable {
    var isCanceled = false
        private set

    fun cancel() {
        isCanceled = true
    }
}

object CobblemonEvents {
    val POKEMON_CATCH_RATE = EventObservable<PokemonCatchRateEvent>()
    val POKE_BALL_CAPTURE_CALCULATED = EventObservable<PokeBallCaptureCalculatedEvent>()
    val POKEMON_CAPTURED = EventObservable<PokemonCapturedEvent>()
    val FOSSIL_REVIVED = EventObservable<FossilRevivedEvent>()
    val HATCH_EGG_POST = EventObservable<HatchEggEvent.Post>()
    val POKEMON_RELEASED_EVENT_POST = EventObservable<ReleasePokemonEvent>()
    val POKEMON_ENTITY_SPAWN = EventObservable<SpawnEvent<PokemonEntity>>()
    val TRADE_EVENT_PRE = EventObservable<TradeEvent.Pre>()
    val TRADE_EVENT_POST = EventObservable<TradeEvent.Post>()
    val EVOLUTION_ACCEPTED = EventObservable<EvolutionAcceptedEvent>()
    val EVOLUTION_COMPLETE = EventObservable<EvolutionCompleteEvent>()
    val POKE_SNACK_SPAWN_POKEMON_PRE = EventObservable<PokeSnackSpawnPokemonEvent.Pre>()
    val BOBBER_SPAWN_POKEMON_PRE = EventObservable<BobberSpawnPokemonEvent.Pre>()
}

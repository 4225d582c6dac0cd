// Stand-in for Cobblemon's Pokémon events (com.cobblemon.mod.common.api.events.pokemon):
// captured, fossil revived, egg hatched, and trades.
package com.cobblemon.mod.common.api.events.pokemon

import com.cobblemon.mod.common.api.events.Cancelable
import com.cobblemon.mod.common.pokemon.Pokemon
import java.util.UUID
import net.minecraft.class_3222

class PokemonCapturedEvent(val pokemon: Pokemon, val player: class_3222)

class FossilRevivedEvent(val pokemon: Pokemon, val player: class_3222?)

interface HatchEggEvent {
    class Post(val player: class_3222, val pokemon: Pokemon) : HatchEggEvent
}

class TradeParticipant(val uuid: UUID)

/** Before the trade each participant's Pokémon is the one they offer; after it, the one they received. */
interface TradeEvent {
    class Pre(
        val tradeParticipant1: TradeParticipant,
        val tradeParticipant1Pokemon: Pokemon,
        val tradeParticipant2: TradeParticipant,
        val tradeParticipant2Pokemon: Pokemon,
    ) : Cancelable(), TradeEvent

    class Post(
        val tradeParticipant1: TradeParticipant,
        val tradeParticipant1Pokemon: Pokemon,
        val tradeParticipant2: TradeParticipant,
        val tradeParticipant2Pokemon: Pokemon,
    ) : TradeEvent
}

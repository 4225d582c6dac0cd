// Stand-in for Cobblemon's Pokémon storage (com.cobblemon.mod.common.api.storage): each
// player's party of six and PC of 30 boxes of 30.
package com.cobblemon.mod.common.api.storage

import com.cobblemon.mod.common.pokemon.Pokemon
import java.util.UUID
import net.minecraft.class_3222

open class PokemonStore(private val capacity: Int) : Iterable<Pokemon> {
    private val pokemon = mutableListOf<Pokemon>()

    override fun iterator() = pokemon.toList().iterator()

    fun add(pokemon: Pokemon) = (this.pokemon.size < capacity).also { if (it) this.pokemon.add(pokemon) }

    fun remove(pokemon: Pokemon) = this.pokemon.remove(pokemon)
}

class PlayerPartyStore : PokemonStore(6)

class PCStore : PokemonStore(30 * 30)

class PokemonStoreManager {
    private val parties = mutableMapOf<UUID, PlayerPartyStore>()
    private val pcs = mutableMapOf<UUID, PCStore>()

    fun getParty(player: class_3222) = parties.getOrPut(player.method_5667()) { PlayerPartyStore() }

    fun getPC(player: class_3222) = pcs.getOrPut(player.method_5667()) { PCStore() }

    /** Forgets a player's stores when they leave; they are read again from their files. */
    fun unload(uuid: UUID) {
        parties.remove(uuid)
        pcs.remove(uuid)
    }
}

// Stand-in for Cobblemon's release event (com.cobblemon.mod.common.api.events.storage).
package com.cobblemon.mod.common.api.events.storage

import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_3222

class ReleasePokemonEvent(val player: class_3222, val pokemon: Pokemon)

// Stand-in for Cobblemon's Poké Ball registry (com.cobblemon.mod.common.api.pokeball).
package com.cobblemon.mod.common.api.pokeball

import com.cobblemon.mod.common.pokeball.PokeBall

object PokeBalls {
    val pokeBall = PokeBall("poke_ball")
    val masterBall = PokeBall("master_ball")
    val quickBall = PokeBall("quick_ball")
    val ancientOriginBall = PokeBall("ancient_origin_ball")
    val safariBall = PokeBall("safari_ball")

    /**
     * Only five balls in this stub; Cobblemon registers many more.
     */
    fun all() = listOf(pokeBall, masterBall, quickBall, ancientOriginBall, safariBall)
}

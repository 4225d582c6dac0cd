// Stand-in for Cobblemon's Poké Ball and the thrown ball entity (com.cobblemon.mod.common.pokeball).
package com.cobblemon.mod.common.pokeball

import net.minecraft.class_1297
import net.minecraft.class_1792
import net.minecraft.class_1937

class PokeBall(val name: String) {
    private val item = class_1792(name)

    fun item() = item
}

class EmptyPokeBallEntity(level: class_1937, val pokeBall: PokeBall) : class_1297(level)

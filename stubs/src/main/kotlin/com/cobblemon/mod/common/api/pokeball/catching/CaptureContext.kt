// Stand-in for Cobblemon's capture result (com.cobblemon.mod.common.api.pokeball.catching).
package com.cobblemon.mod.common.api.pokeball.catching

data class CaptureContext(val numberOfShakes: Int, val isSuccessfulCapture: Boolean, val isCriticalCapture: Boolean)

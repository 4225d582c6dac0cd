// Stand-in for Cobblemon's event Priority (com.cobblemon.mod.common.api).
package com.cobblemon.mod.common.api

enum class Priority { HIGH }

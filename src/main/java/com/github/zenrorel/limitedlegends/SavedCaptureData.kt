/*
 * Tracks how many times each species name has been captured and answers limit checks against those
 * counts. Counts are written under a "Counts" compound tag, and FACTORY's loader reads that tag
 * back into a fresh instance. get looks up the single instance from the overworld's storage under
 * DATA_NAME. Limits are read from the config once, when the companion is initialised. Every change
 * to the counts or to lastConfigHash is followed by method_80.
 */
package com.github.zenrorel.limitedlegends

import net.minecraft.class_18
import net.minecraft.class_1937
import net.minecraft.class_2487
import net.minecraft.class_3218
import net.minecraft.class_4284
import net.minecraft.class_7225

class SavedCaptureData private constructor() : class_18() {
    private val captureCounts = mutableMapOf<String, Int>()
    var lastConfigHash: Int = 0


    override fun method_75(tag: class_2487, provider: class_7225.class_7874): class_2487 {
        val countsTag = class_2487()
        captureCounts.forEach { (name, count) -> countsTag.method_10569(name, count) }
        tag.method_10566("Counts", countsTag)
        return tag
    }

    fun getCount(name: String): Int = captureCounts[name] ?: 0

    /**
     * A species with no entry counts as zero, so its first increment stores 1.
     */
    fun increment(name: String) {
        captureCounts[name] = getCount(name) + 1
        method_80()
    }

    /**
     * Counts never go below zero, and nothing changes for a species that is already at zero.
     */
    fun decrement(name: String) {
        if (getCount(name) > 0){
            captureCounts[name] = getCount(name) - 1
            method_80()
        }
    }

    fun reset() {
        captureCounts.clear()
        lastConfigHash = 0
        method_80()
    }

    fun hasReachedLimit(name: String, captureLimit: Int): Boolean{
        if (getCount(name) >= captureLimit) {
            return true
        } else {
            return false
        }
    }

    /**
     * speciesToRemove covers a swap. With a limit of 1 and a count of 1, adding a different
     * species gives 2 > 1 and returns true, while re-adding the same species stays at 1 and
     * returns false.
     */
    fun wouldExceedLimit(speciesToAdd: String?, speciesToRemove: String?): Boolean {
        if (speciesToAdd == null) return false // no pokemon to add
        if (!isLimited(speciesToAdd)) return false // not a limited pokemon
        // A species-specific limit overrides the global one.
        val limit = specificLimits[speciesToAdd] ?: config.GlobalLimitPerSpecies

        if(limit <= 0) return false // unlimited or configuration problem

        var currentCount = getCount(speciesToAdd)
        if (speciesToAdd != speciesToRemove) {
            currentCount++
        }
        return currentCount > limit
    }

    private fun isLimited(species: String): Boolean {
        if (config.LimitAllPokemon) return true
        // If species is in either list, it's limited
        return species in allLimitedSpeciesCached
    }

    fun shouldInitialize(limitedSpecies: Set<String>): Boolean {
        // Sorting first makes the hash independent of set order, so the same species in any order
        // compare equal.
        val currentHash = limitedSpecies.sorted().joinToString().hashCode()
        return currentHash != lastConfigHash
    }

    fun markInitialized(limitedSpecies: Set<String>) {
        val currentHash = limitedSpecies.sorted().joinToString().hashCode()
        if (currentHash != lastConfigHash) {
            lastConfigHash = currentHash
            method_80()
        }
    }


    companion object {
        private const val DATA_NAME = "limitedlegends_data"
        private val config = LimitedLegends.config
        /**
         * Each entry must split into exactly three parts. For example, "a:b:3" becomes "a:b"
         * mapped to 3. Entries with any other number of parts, or with a non-numeric limit, are
         * dropped.
         */
        private val specificLimits: Map<String, Int> = config.SpecificLimits
            .mapNotNull { entry ->
                val parts = entry.split(":").map { it.trim() }

                if (parts.size == 3) {
                    val species = "${parts[0]}:${parts[1]}" // cobblemon:pokemon
                    val limit = parts[2].toIntOrNull()      // numeric part

                    limit?.let {
                        species to it // pair of species and limit
                    }
                } else {
                    null
                }
            }
            .toMap()

        val allLimitedSpeciesCached: Set<String> =
            (config.LimitedPokemon + specificLimits.keys).toSet()


        val FACTORY: class_18.class_8645<SavedCaptureData> = class_18.class_8645(
            ::SavedCaptureData,
            { tag, _ ->
                SavedCaptureData().apply {
                    // When the tag has no "Counts", the loaded data starts empty.
                    if (tag.method_10545("Counts")) {
                        tag.method_10562("Counts").let { countsTag ->
                            countsTag.method_10541().forEach { key ->
                                captureCounts[key] = countsTag.method_10550(key)
                            }
                        }
                    }
                }
            },
            class_4284.field_19213
        )

        /**
         * Storage is always taken from the overworld, whatever level is passed in. A null level,
         * or one whose server has no overworld, throws.
         */
        fun get(level: class_3218?): SavedCaptureData {
            val overworld = level?.method_8503()?.method_3847(class_1937.field_25179)
                ?: throw IllegalStateException("Overworld not loaded!")
            return overworld.method_17983().method_17924(FACTORY, DATA_NAME)
        }
    }
}

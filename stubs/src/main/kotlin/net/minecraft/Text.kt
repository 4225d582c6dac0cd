// Stand-in for Minecraft's chat text, formatting and identifiers (class_2561, class_124,
// class_2960 by their intermediary names). Translatable text is rendered through the
// assets/<mod id>/lang/en_us.json files of the loaded mods.
package net.minecraft

import com.google.gson.Gson
import net.fabricmc.loader.api.FabricLoader

enum class class_124 { field_1061, field_1065, field_1068, field_1077, field_1070 }

data class class_2960(private val namespace: String, private val path: String) {
    fun method_12832() = path

    override fun toString() = "$namespace:$path"

    companion object {
        /** Parses "namespace:path" (namespace minecraft when left out), or gives null when it is no valid identifier. */
        @JvmStatic
        fun method_12829(id: String): class_2960? {
            val namespace = id.substringBefore(':', "minecraft")
            val path = id.substringAfter(':')
            if (!namespace.matches(Regex("[a-z0-9_.-]+")) || !path.matches(Regex("[a-z0-9_./-]+"))) return null
            return class_2960(namespace, path)
        }
    }
}

/** Chat text: a literal or a translation key with arguments, followed by the appended texts. */
class class_2561 private constructor(private val literal: String?, private val key: String?, private val args: Array<out Any?>) {
    private val siblings = mutableListOf<class_2561>()

    fun method_10852(text: class_2561): class_2561 {
        siblings.add(text)
        return this
    }

    /** Colours the text; the console shows no colours. */
    fun method_27692(formatting: class_124): class_2561 = this

    val string: String
        get() = (literal ?: translate()) + siblings.joinToString("") { it.string }

    private fun translate(): String {
        val pattern = language[key] ?: return key!!
        var next = 0
        return Regex("%(?:(\\d+)\\$)?s").replace(pattern) { match ->
            val arg = args.getOrNull(match.groupValues[1].toIntOrNull()?.minus(1) ?: next++)
            if (arg is class_2561) arg.string else arg.toString()
        }
    }

    companion object {
        private val language: Map<String, String> by lazy {
            FabricLoader.getInstance().mods.flatMap { id ->
                class_2561::class.java.classLoader.getResources("assets/$id/lang/en_us.json").toList()
            }.fold(mutableMapOf()) { map, url ->
                @Suppress("UNCHECKED_CAST")
                map.apply { putAll(Gson().fromJson(url.readText(), Map::class.java) as Map<String, String>) }
            }
        }

        @JvmStatic
        fun method_43470(text: String) = class_2561(text, null, emptyArray())

        @JvmStatic
        fun method_43471(key: String) = class_2561(null, key, emptyArray())

        @JvmStatic
        fun method_43469(key: String, vararg args: Any?) = class_2561(null, key, args)

        @JvmStatic
        fun method_43473() = method_43470("")
    }
}

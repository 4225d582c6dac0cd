// Stand-in for Minecraft's levels and their saved data (class_1937 level, class_3218 server
// level, class_18 saved data, class_26 its storage, class_4284, class_5218, class_5321,
// class_7225 by their intermediary names). Saved data lives in world/data/<name>.dat.
package net.minecraft

import java.nio.file.Files
import java.nio.file.Path
import net.minecraft.server.MinecraftServer

class class_5321<T>(private val id: String) {
    override fun toString() = id
}

enum class class_4284 { field_19213 }

class class_5218 private constructor(val relativePath: String) {
    companion object {
        @JvmField val field_24188 = class_5218(".")
        @JvmField val field_24182 = class_5218("playerdata")
    }
}

class class_7225 {
    interface class_7874
}

abstract class class_18 {
    var isDirty = false
        private set

    abstract fun method_75(tag: class_2487, provider: class_7225.class_7874): class_2487

    fun method_80() {
        isDirty = true
    }

    fun saved() {
        isDirty = false
    }

    class class_8645<T : class_18>(
        val constructor: () -> T,
        val deserializer: (class_2487, class_7225.class_7874) -> T,
        val type: class_4284,
    )
}

/** The saved data of one level, loaded from its folder on first use and written back when dirty. */
class class_26(private val folder: Path) {
    private val loaded = mutableMapOf<String, class_18>()
    private val lookup = object : class_7225.class_7874 {}

    fun <T : class_18> method_17924(factory: class_18.class_8645<T>, name: String): T {
        @Suppress("UNCHECKED_CAST")
        return loaded.getOrPut(name) {
            val file = folder.resolve("$name.dat")
            if (Files.exists(file)) {
                val root = Files.newInputStream(file).use { class_2507.method_10629(it, class_2505.method_53898()) }
                // Minecraft passes older files through its data fixer, using the factory's
                // class_4284 type, before deserializing; this stub ignores that type.
                factory.deserializer(root.method_10562("data"), lookup)
            } else {
                factory.constructor()
            }
        } as T
    }

    fun save() {
        loaded.filterValues { it.isDirty }.forEach { (name, data) ->
            val root = class_2487()
            // Minecraft also writes a DataVersion next to data; this stub writes only data.
            root.method_10566("data", data.method_75(class_2487(), lookup))
            class_2507.method_30614(root, folder.resolve("$name.dat"))
            data.saved()
        }
    }
}

abstract class class_1937 {
    companion object {
        @JvmField val field_25179 = class_5321<class_1937>("minecraft:overworld")
    }
}

class class_3218(private val server: MinecraftServer, dataFolder: Path) : class_1937() {
    private val storage = class_26(dataFolder)

    fun method_8503() = server

    fun method_17983() = storage

    fun method_18456(): List<class_3222> = server.method_3760().method_14571().filter { it.method_37908() === this }
}

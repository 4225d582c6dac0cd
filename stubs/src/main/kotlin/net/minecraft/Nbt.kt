// Stand-in for Minecraft's NBT (class_2487 compound tag, class_2505 size accounter, class_2507
// NBT IO by their intermediary names). Files are real gzipped NBT, read and written with
// adventure-nbt.
package net.minecraft

import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Path
import net.kyori.adventure.nbt.BinaryTag
import net.kyori.adventure.nbt.BinaryTagIO
import net.kyori.adventure.nbt.CompoundBinaryTag
import net.kyori.adventure.nbt.IntBinaryTag
import net.kyori.adventure.nbt.StringBinaryTag

/** A compound tag holding ints, strings and compounds by key. */
class class_2487 {
    private val tags = LinkedHashMap<String, Any>()

    fun method_10569(key: String, value: Int) {
        tags[key] = value
    }

    fun method_10582(key: String, value: String) {
        tags[key] = value
    }

    fun method_10566(key: String, tag: class_2487): Any? = tags.put(key, tag)

    fun method_10545(key: String) = key in tags

    /** True when the key holds a tag of the given NBT type: 3 int, 8 string, 10 compound. */
    fun method_10573(key: String, type: Int) = when (tags[key]) {
        is Int -> type == 3
        is String -> type == 8
        is class_2487 -> type == 10
        else -> false
    }

    fun method_10562(key: String) = tags[key] as? class_2487 ?: class_2487()

    fun method_10558(key: String) = tags[key] as? String ?: ""

    fun method_10550(key: String) = tags[key] as? Int ?: 0

    fun method_10541(): Set<String> = tags.keys

    fun method_10580(key: String): Any? = tags[key]

    fun method_10546() = tags.size

    internal fun toBinary(): CompoundBinaryTag = CompoundBinaryTag.builder().apply {
        tags.forEach { (key, value) ->
            when (value) {
                is Int -> putInt(key, value)
                is String -> putString(key, value)
                is class_2487 -> put(key, value.toBinary())
            }
        }
    }.build()

    internal companion object {
        fun fromBinary(binary: CompoundBinaryTag): class_2487 = class_2487().apply {
            binary.forEach { (key, value: BinaryTag) ->
                when (value) {
                    is IntBinaryTag -> tags[key] = value.value()
                    is StringBinaryTag -> tags[key] = value.value()
                    is CompoundBinaryTag -> tags[key] = fromBinary(value)
                }
            }
        }
    }
}

class class_2505 {
    companion object {
        @JvmStatic
        fun method_53898() = class_2505()
    }
}

class class_2507 {
    companion object {
        /** Reads a gzipped NBT compound. */
        @JvmStatic
        fun method_10629(stream: InputStream, accounter: class_2505): class_2487 =
            class_2487.fromBinary(BinaryTagIO.unlimitedReader().read(stream, BinaryTagIO.Compression.GZIP))

        /** Writes a gzipped NBT compound, making its folders. */
        @JvmStatic
        fun method_30614(tag: class_2487, path: Path) {
            Files.createDirectories(path.parent)
            BinaryTagIO.writer().write(tag.toBinary(), path, BinaryTagIO.Compression.GZIP)
        }
    }
}

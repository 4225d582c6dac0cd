// Stand-in for the LuckPerms plugin, a host that no registry here serves; its API
// (net.luckperms:api) is served and is what this implements: the user manager, a user and its
// cached permission data, for the players that joined and the nodes set with `lp`.
package standin

import java.lang.reflect.Proxy
import java.util.UUID
import net.fabricmc.loader.api.FabricLoader
import net.luckperms.api.LuckPerms
import net.luckperms.api.LuckPermsProvider
import net.luckperms.api.cacheddata.CachedDataManager
import net.luckperms.api.cacheddata.CachedPermissionData
import net.luckperms.api.model.user.User
import net.luckperms.api.model.user.UserManager
import net.luckperms.api.util.Tristate

object StandInLuckPerms {
    private class Known(val name: String, val nodes: MutableMap<String, Boolean> = mutableMapOf())

    private val users = mutableMapOf<UUID, Known>()

    /** Makes this the instance that LuckPermsProvider.get() returns, and the mod luckperms loaded. */
    fun load() {
        val userManager = implement<UserManager> { method, args ->
            if (method == "getUser" && args[0] is UUID) users[args[0]]?.let(::user) else unsupported(method)
        }
        val register = LuckPermsProvider::class.java.getDeclaredMethod("register", LuckPerms::class.java)
        register.isAccessible = true
        register.invoke(null, implement<LuckPerms> { method, _ -> if (method == "getUserManager") userManager else unsupported(method) })
        FabricLoader.getInstance().mods += "luckperms"
    }

    fun join(uuid: UUID, name: String) {
        users.getOrPut(uuid) { Known(name) }
    }

    /** Sets a node for the user of that name; false when no such user is known. */
    fun setNode(name: String, node: String, value: Boolean): Boolean {
        val user = users.values.find { it.name == name } ?: return false
        user.nodes[node] = value
        return true
    }

    private fun user(known: Known): User {
        val permissions = implement<CachedPermissionData> { method, args ->
            if (method != "checkPermission") unsupported(method)
            when (known.nodes[args[0]]) {
                true -> Tristate.TRUE
                false -> Tristate.FALSE
                null -> Tristate.UNDEFINED
            }
        }
        val cachedData = implement<CachedDataManager> { method, _ -> if (method == "getPermissionData") permissions else unsupported(method) }
        return implement { method, _ -> if (method == "getCachedData") cachedData else unsupported(method) }
    }

    private fun unsupported(method: String): Nothing = throw UnsupportedOperationException("$method is not part of the stand-in LuckPerms")

    private inline fun <reified T> implement(crossinline answer: (String, Array<Any?>) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            answer(method.name, args ?: emptyArray())
        } as T
}

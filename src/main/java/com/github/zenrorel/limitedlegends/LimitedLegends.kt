/*
 * Loads the config into the shared companion field when the mod starts, then registers the
 * legendary listener and the command handler. On every player disconnect, it saves that player's
 * name into the saved player capture data of their world.
 */
package com.github.zenrorel.limitedlegends

import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import net.minecraft.class_3218
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger

class LimitedLegends: ModInitializer {
    override fun onInitialize() {
        LOGGER.info("LimitedLegends initialized")
        // This runs before any handler is registered, because config is lateinit and reading it
        // before this assignment throws.
        config = ConfigLoader.loadConfig()

        //Event handler
        LegendaryListener.register()

        //Commandhandler
        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
            CommandHandler.register(dispatcher)
        }

        //Logout handler that stores the player's name
        ServerPlayConnectionEvents.DISCONNECT.register { handler, _ ->
            val player = handler.field_14140 ?: return@register
            // Disconnects whose world is not a class_3218 are skipped, since
            // SavedPlayerCaptureData.get needs that type.
            val level = player.method_37908() as? class_3218 ?: return@register

            val cacheData = SavedPlayerCaptureData.get(level)
            cacheData.savePlayerName(player)
        }
    }

    companion object {
        const val MOD_ID = "limitedlegends"
        val LOGGER: Logger = LogManager.getLogger()
        lateinit var config: LimitedLegendsConfig
    }
}

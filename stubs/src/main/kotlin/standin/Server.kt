// The stand-in server: the part that Minecraft, Fabric Loader and Cobblemon play on a real
// server. It loads the mods that fabric.mod.json names on the classpath, hands its dispatcher
// to their command callbacks, keeps the overworld in <folder>/world, and reads console lines
// until stop or the end of input (see the README).
package standin

import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.cooking.PokeSnackSpawnPokemonEvent
import com.cobblemon.mod.common.api.events.entity.SpawnEvent
import com.cobblemon.mod.common.api.events.fishing.BobberSpawnPokemonEvent
import com.cobblemon.mod.common.api.events.pokeball.PokeBallCaptureCalculatedEvent
import com.cobblemon.mod.common.api.events.pokeball.PokemonCatchRateEvent
import com.cobblemon.mod.common.api.events.pokemon.FossilRevivedEvent
import com.cobblemon.mod.common.api.events.pokemon.HatchEggEvent
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent
import com.cobblemon.mod.common.api.events.pokemon.TradeEvent
import com.cobblemon.mod.common.api.events.pokemon.TradeParticipant
import com.cobblemon.mod.common.api.events.pokemon.evolution.Evolution
import com.cobblemon.mod.common.api.events.pokemon.evolution.EvolutionAcceptedEvent
import com.cobblemon.mod.common.api.events.pokemon.evolution.EvolutionCompleteEvent
import com.cobblemon.mod.common.api.events.storage.ReleasePokemonEvent
import com.cobblemon.mod.common.api.pokeball.PokeBalls
import com.cobblemon.mod.common.api.pokeball.catching.CaptureContext
import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail
import com.cobblemon.mod.common.api.spawning.detail.SpawnAction
import com.cobblemon.mod.common.api.spawning.spawner.PlayerSpawner
import com.cobblemon.mod.common.api.spawning.spawner.SpawnablePosition
import com.cobblemon.mod.common.api.storage.PokemonStore
import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokeball.EmptyPokeBallEntity
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.util.party
import com.cobblemon.mod.common.util.pc
import com.cobblemon.mod.common.util.runningServer
import com.google.gson.JsonParser
import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.CommandSyntaxException
import java.nio.file.Files
import java.nio.file.Path
import java.util.Locale
import java.util.UUID
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_1297
import net.minecraft.class_1799
import net.minecraft.class_2168
import net.minecraft.class_2487
import net.minecraft.class_2505
import net.minecraft.class_2507
import net.minecraft.class_2561
import net.minecraft.class_2586
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_3244
import net.minecraft.class_5218
import net.minecraft.server.MinecraftServer

fun main(args: Array<String>) {
    val server = StandInServer(Path.of(""), "--luckperms" in args, ::println)
    server.start()
    while (true) {
        val line = readlnOrNull() ?: break
        if (!server.handle(line)) return
    }
    server.stop()
}

class StandInServer(folder: Path, private val luckPerms: Boolean, private val output: (String) -> Unit) {
    private val server = MinecraftServer(folder, output)
    private val dispatcher = CommandDispatcher<class_2168>()
    private val console = class_2168(server, null, "Server")
    /**
     * Unlike Minecraft's ops.json, these op levels are kept only in memory and are gone when the
     * process ends.
     */
    private val ops = mutableMapOf<String, Int>()

    /** A one-line answer from the host that ends a console line with nothing changed. */
    private class Reply(message: String) : Exception(message)

    fun start() {
        val loader = FabricLoader.getInstance()
        loader.mods += listOf("minecraft", "fabricloader", "fabric-api", "fabric-language-kotlin", "cobblemon")
        if (luckPerms) StandInLuckPerms.load()
        val mods = javaClass.classLoader.getResources("fabric.mod.json").toList()
            .map { JsonParser.parseString(it.readText()).asJsonObject }
        mods.forEach { loader.mods += it["id"].asString }
        // Fabric Loader also runs server entrypoints and entries written as objects with an
        // adapter, such as Kotlin objects; this stub reads only plain class names under main and
        // calls their no-argument constructor.
        mods.forEach { mod ->
            mod.getAsJsonObject("entrypoints")?.getAsJsonArray("main")?.forEach {
                (Class.forName(it.asString).getDeclaredConstructor().newInstance() as ModInitializer).onInitialize()
            }
        }
        // Fabric API passes a registry access and the registration environment to each listener;
        // this stub passes null for both.
        CommandRegistrationCallback.EVENT.listeners.forEach { it.register(dispatcher, null, null) }
        runningServer = server
        say("Started with ${mods.joinToString { it["id"].asString }}")
    }

    /** Runs one console line; false once the server has stopped. */
    fun handle(line: String): Boolean {
        val words = line.trim().split(Regex("\\s+"))
        val arg = { i: Int -> words.getOrNull(i) ?: throw Reply("Missing arguments for ${words[0]}") }
        val number = { i: Int, default: Int ->
            words.getOrNull(i)?.let { it.toIntOrNull() ?: throw Reply("Not a number: $it") } ?: default
        }
        try {
            val command = Regex("^(complete\\s+)?(as\\s+(\\S+)\\s+)?/(.*)$").find(line.trimStart())
            if (command != null) {
                val (complete, _, name, text) = command.destructured
                val source = if (name.isEmpty()) console else player(name).let { class_2168(server, it, it.method_5820()) }
                if (complete.isNotEmpty()) {
                    say(dispatcher.getCompletionSuggestions(text, source).joinToString(" ").ifEmpty { "No suggestions" })
                } else {
                    try {
                        dispatcher.execute(text, source)
                    } catch (e: CommandSyntaxException) {
                        source.method_9213(class_2561.method_43470(e.message!!))
                    }
                }
                return true
            }
            when (words[0]) {
                "" -> {}
                "join" -> join(arg(1))
                "leave" -> leave(player(arg(1)))
                "op" -> number(2, 4).let { level ->
                    ops[arg(1)] = level
                    server.method_3760().players.find { it.method_5820() == arg(1) }?.permissionLevel = level
                    say("${arg(1)} has op level $level")
                }
                "give" -> player(arg(1)).let { deposit(it, Pokemon(species(arg(2)), number(3, 50))) }
                "look" -> look(player(arg(1)))
                "throw" -> throwBall(player(arg(1)), species(arg(2)), number(3, 50), number(4, 100), words.getOrNull(5))
                "release" -> release(player(arg(1)), species(arg(2)))
                "trade" -> trade(player(arg(1)), species(arg(2)), player(arg(3)), species(arg(4)))
                "evolve" -> evolve(player(arg(1)), species(arg(2)), species(arg(3)))
                "hatch", "revive" -> hatchOrRevive(words[0], player(arg(1)), species(arg(2)))
                "spawn", "fish", "snack" -> spawn(words[0], if (words[0] == "snack") null else player(arg(1)), species(arg(if (words[0] == "snack") 1 else 2)))
                "lp" -> {
                    if (!luckPerms) throw Reply("LuckPerms is not loaded: start the server with --luckperms")
                    val value = arg(3).toBooleanStrictOrNull() ?: throw Reply("Not true or false: ${arg(3)}")
                    if (!StandInLuckPerms.setNode(arg(1), arg(2), value)) throw Reply("LuckPerms knows no user ${arg(1)}")
                    say("${arg(1)}: ${arg(2)} = ${arg(3)}")
                }
                "stop" -> {
                    stop()
                    return false
                }
                else -> say("Unknown verb: ${words[0]}")
            }
        } catch (e: Reply) {
            say(e.message!!)
        }
        return true
    }

    fun stop() {
        server.method_3760().method_14571().forEach { leave(it) }
        server.overworld.method_17983().save()
        say("Stopped")
    }

    private fun say(text: String) = output("> $text")

    private fun player(name: String) =
        server.method_3760().players.find { it.method_5820() == name } ?: throw Reply("No player $name is online")

    private fun species(name: String) = PokemonSpecies.getByName(name.lowercase()) ?: throw Reply("Unknown species: $name")

    private fun held(player: class_3222, species: Species) =
        (player.party() + player.pc()).find { it.species == species } ?: throw Reply("${player.method_5820()} holds no ${species.name}")

    private fun take(player: class_3222, pokemon: Pokemon) = player.party().remove(pokemon) || player.pc().remove(pokemon)

    private fun deposit(player: class_3222, pokemon: Pokemon) {
        pokemon.ownerUUID = player.method_5667()
        val where = when {
            player.party().add(pokemon) -> "party"
            player.pc().add(pokemon) -> "PC"
            else -> throw Reply("${player.method_5820()}'s party and PC are full")
        }
        say("${pokemon.species.name} (level ${pokemon.level}) went to ${player.method_5820()}'s $where")
    }

    private fun join(name: String) {
        if (server.method_3760().players.any { it.method_5820() == name }) throw Reply("$name is already online")
        val player = class_3222(server, server.overworld, name)
        player.permissionLevel = ops[name] ?: 0
        val uuid = player.method_5667()
        val saved = read(server.method_27050(class_5218.field_24182).resolve("$uuid.dat"))
        val balls = saved?.method_10562("Inventory")
        PokeBalls.all().forEach {
            // A player with no saved file starts with 10 of each ball, which neither Minecraft nor
            // Cobblemon hands out.
            val count = if (balls == null) 10 else balls.method_10550(it.name)
            if (count > 0) player.method_31548().method_7394(class_1799(it.item(), count))
        }
        read(storeFile("playerpartystore", uuid))?.let { restore(it, player.party(), uuid) }
        read(storeFile("pcstore", uuid))?.let { restore(it, player.pc(), uuid) }
        server.method_3760().players.add(player)
        save(player)
        if (luckPerms) StandInLuckPerms.join(uuid, name)
        // Minecraft tells every online player of a join or a leave; this stub only prints it to
        // the console.
        say("$name joined")
    }

    private fun leave(player: class_3222) {
        // Fabric passes the one handler that belongs to the player's connection; here each leave
        // builds a new class_3244.
        ServerPlayConnectionEvents.DISCONNECT.listeners.forEach { it.onPlayDisconnect(class_3244(player), server) }
        save(player)
        server.method_3760().players.remove(player)
        Cobblemon.storage.unload(player.method_5667())
        say("${player.method_5820()} left")
    }

    /** Writes the player's file and their party and PC files, as the server does at join, logout and stop. */
    private fun save(player: class_3222) {
        val uuid = player.method_5667()
        val inventory = class_2487()
        // Minecraft saves Inventory as a list of slot compounds, each with an item id and count;
        // this stub keeps one summed count per item name.
        player.method_31548().stacks.forEach { inventory.method_10569(it.item.name, inventory.method_10550(it.item.name) + it.count) }
        val playerData = class_2487().apply { method_10566("Inventory", inventory) }
        class_2507.method_30614(playerData, server.method_27050(class_5218.field_24182).resolve("$uuid.dat"))
        val party = class_2487()
        player.party().forEachIndexed { slot, pokemon -> party.method_10566("Slot$slot", tagOf(pokemon)) }
        class_2507.method_30614(party, storeFile("playerpartystore", uuid))
        val pc = class_2487().apply { method_10569("BoxCount", 30) }
        player.pc().chunked(30).forEachIndexed { box, pokemon ->
            pc.method_10566("Box$box", class_2487().apply { pokemon.forEachIndexed { slot, it -> method_10566("Slot$slot", tagOf(it)) } })
        }
        class_2507.method_30614(pc, storeFile("pcstore", uuid))
    }

    private fun storeFile(store: String, uuid: UUID) =
        server.method_27050(class_5218.field_24188).resolve("pokemon/$store/${uuid.toString().take(2)}/$uuid.dat")

    private fun read(file: Path) =
        if (Files.exists(file)) Files.newInputStream(file).use { class_2507.method_10629(it, class_2505.method_53898()) } else null

    /**
     * Cobblemon saves many more fields of a Pokémon; this stub writes only species and level.
     */
    private fun tagOf(pokemon: Pokemon) = class_2487().apply {
        method_10582("Species", pokemon.species.resourceIdentifier.toString())
        method_10569("Level", pokemon.level)
    }

    /** Puts back each compound with a Species found in the tag, in party slots or PC boxes. */
    private fun restore(tag: class_2487, store: PokemonStore, owner: UUID) {
        for (key in tag.method_10541()) {
            val child = tag.method_10580(key) as? class_2487 ?: continue
            if (!child.method_10573("Species", 8)) {
                restore(child, store, owner)
                continue
            }
            val species = class_2960.method_12829(child.method_10558("Species"))?.let { PokemonSpecies.getByIdentifier(it) } ?: continue
            store.add(Pokemon(species, child.method_10550("Level")).also { it.ownerUUID = owner })
        }
    }

    private fun look(player: class_3222) {
        val describe = { store: Iterable<Pokemon> -> store.joinToString { "${it.species.name} (level ${it.level})" }.ifEmpty { "empty" } }
        say("${player.method_5820()}'s party: ${describe(player.party())}")
        say("${player.method_5820()}'s PC: ${describe(player.pc())}")
        say("${player.method_5820()}'s inventory: ${player.method_31548().stacks.joinToString { "${it.count} ${it.item}" }.ifEmpty { "empty" }}")
    }

    private fun throwBall(player: class_3222, species: Species, level: Int, health: Int, ballName: String?) {
        val ball = if (ballName == null) PokeBalls.pokeBall else PokeBalls.all().find { it.name == ballName } ?: throw Reply("Unknown ball: $ballName")
        val stacks = player.method_31548().stacks
        val stack = stacks.find { it.item == ball.item() } ?: throw Reply("${player.method_5820()} has no ${ball.name}")
        if (--stack.count == 0) stacks.remove(stack)
        val pokemon = Pokemon(species, level).apply { currentHealth = maxHealth * health / 100 }
        val entity = PokemonEntity(player.method_37908(), pokemon)
        val catchRate = PokemonCatchRateEvent(player, entity, species.catchRate.toFloat()).also { CobblemonEvents.POKEMON_CATCH_RATE.post(it) }.catchRate
        say("Catch rate: ${String.format(Locale.ROOT, "%.2f", catchRate)}")
        // Cobblemon decides each capture by a random roll based on the rate; this stub captures
        // whenever the rate is above zero.
        val caught = catchRate > 0
        val calculated = PokeBallCaptureCalculatedEvent(player, entity, EmptyPokeBallEntity(player.method_37908(), ball), CaptureContext(if (caught) 4 else 0, caught, false))
        CobblemonEvents.POKE_BALL_CAPTURE_CALCULATED.post(calculated)
        if (!calculated.captureResult.isSuccessfulCapture) return say("${species.name} broke free")
        deposit(player, pokemon)
        CobblemonEvents.POKEMON_CAPTURED.post(PokemonCapturedEvent(pokemon, player))
    }

    private fun release(player: class_3222, species: Species) {
        val pokemon = held(player, species)
        take(player, pokemon)
        say("${player.method_5820()} released ${species.name}")
        CobblemonEvents.POKEMON_RELEASED_EVENT_POST.post(ReleasePokemonEvent(player, pokemon))
    }

    private fun trade(player1: class_3222, species1: Species, player2: class_3222, species2: Species) {
        if (player1 === player2) throw Reply("A player cannot trade with themselves")
        val given1 = held(player1, species1)
        val given2 = held(player2, species2)
        val participant1 = TradeParticipant(player1.method_5667())
        val participant2 = TradeParticipant(player2.method_5667())
        val pre = TradeEvent.Pre(participant1, given1, participant2, given2)
        CobblemonEvents.TRADE_EVENT_PRE.post(pre)
        if (pre.isCanceled) return say("The trade was cancelled")
        take(player1, given1)
        take(player2, given2)
        deposit(player1, given2)
        deposit(player2, given1)
        CobblemonEvents.TRADE_EVENT_POST.post(TradeEvent.Post(participant1, given2, participant2, given1))
    }

    private fun evolve(player: class_3222, from: Species, into: Species) {
        val pokemon = held(player, from)
        val accepted = EvolutionAcceptedEvent(pokemon, Evolution(PokemonProperties(into.resourceIdentifier.method_12832())))
        CobblemonEvents.EVOLUTION_ACCEPTED.post(accepted)
        if (accepted.isCanceled) return say("${from.name} did not evolve")
        val source = Pokemon(from, pokemon.level).also { it.ownerUUID = pokemon.ownerUUID }
        pokemon.species = into
        say("${from.name} evolved into ${into.name}")
        CobblemonEvents.EVOLUTION_COMPLETE.post(EvolutionCompleteEvent(pokemon, source))
    }

    private fun hatchOrRevive(verb: String, player: class_3222, species: Species) {
        val pokemon = Pokemon(species, 1)
        deposit(player, pokemon)
        if (verb == "hatch") {
            CobblemonEvents.HATCH_EGG_POST.post(HatchEggEvent.Post(player, pokemon))
        } else {
            CobblemonEvents.FOSSIL_REVIVED.post(FossilRevivedEvent(pokemon, player))
        }
        if (pokemon !in player.party() && pokemon !in player.pc()) say("${species.name} was taken back from ${player.method_5820()}")
    }

    private fun spawn(verb: String, player: class_3222?, species: Species) {
        val action = SpawnAction(PokemonSpawnDetail(PokemonProperties(species.resourceIdentifier.method_12832()), species.name))
        val cancelled = when {
            player == null -> PokeSnackSpawnPokemonEvent.Pre(class_2586(server.overworld), action)
                .also { CobblemonEvents.POKE_SNACK_SPAWN_POKEMON_PRE.post(it) }.isCanceled
            verb == "fish" -> BobberSpawnPokemonEvent.Pre(class_1297(player.method_37908()), action)
                .also { CobblemonEvents.BOBBER_SPAWN_POKEMON_PRE.post(it) }.isCanceled
            else -> SpawnEvent(PokemonEntity(player.method_37908(), Pokemon(species, 50)), SpawnablePosition(PlayerSpawner(player)))
                .also { CobblemonEvents.POKEMON_ENTITY_SPAWN.post(it) }.isCanceled
        }
        say(if (cancelled) "No ${species.name} appeared" else "${species.name} appeared")
    }
}

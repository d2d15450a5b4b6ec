// Stand-in for Fabric Loader and the game's client and integrated server: starts the mod and plays one player from console lines.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.lwjgl.glfw.GLFW;

/**
 * Does Fabric Loader's and the game's part and no more: calls the mod's entrypoints, registers its commands,
 * starts an integrated server with one overworld and the player {@code Player} at 0 64 0, then reads one line
 * per player action from standard input and prints what the player would see.
 */
public final class Game {
    private final PrintStream out;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer player;
    private int shownMessages;

    public Game(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        Game game = new Game(System.out);
        game.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && game.run(line.trim())) {
            // one line per player action
        }
        game.quit();
    }

    /** Loads the mod, starts the server and joins the player. */
    public void start() throws Exception {
        Class.forName(net.minecraft.world.entity.EntityTypes.class.getName()); // vanilla entity types exist from the bootstrap on
        Class.forName(net.minecraft.world.item.enchantment.Enchantments.class.getName()); // and the vanilla data pack's enchantments
        JsonObject mod;
        try (var reader = new InputStreamReader(Game.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(reader).getAsJsonObject();
        }
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        // Each entry must be a plain class name with a public no-argument constructor. Fabric
        // Loader also accepts entry objects with a language adapter and Class::member references,
        // and it tolerates a missing main or client list, which throws here.
        for (var entry : entrypoints.getAsJsonArray("main")) {
            ((net.fabricmc.api.ModInitializer) instantiate(entry.getAsString())).onInitialize();
        }
        for (var entry : entrypoints.getAsJsonArray("client")) {
            ((net.fabricmc.api.ClientModInitializer) instantiate(entry.getAsString())).onInitializeClient();
        }
        Path world = FabricLoader.getInstance().getGameDir().resolve("saves").resolve("world");
        // No ServerLifecycleEvents are fired here, neither around this start nor in quit.
        server = new MinecraftServer(world);
        level = server.overworld();
        if (!level.standin$loadChunks()) { // a new world: a stone floor
            // Where the game would generate terrain, only a 33 by 33 square of stone at y 63,
            // centred on the spawn point, is placed.
            for (int x = -16; x <= 16; x++) {
                for (int z = -16; z <= 16; z++) {
                    level.setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
                }
            }
        }
        Commands.standin$registerGameCommands(dispatcher);
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext() {
            @Override
            public <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
                return server.registryAccess().lookupOrThrow(key);
            }
        }, Commands.CommandSelection.INTEGRATED);
        UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8));
        player = new ServerPlayer(server, level, new GameProfile(id, "Player"));
        player.setPos(0.5, 64, 0.5);
        server.getPlayerList().load(player);
        // The player is always made an operator here, whatever the world's cheat setting would
        // allow in the game.
        server.getPlayerList().op(new NameAndId(id, "Player"));
        server.getPlayerList().addPlayer(player);
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(player, level);
        // The client logs in (its level and player, the client JOIN) before it gets what the server sends on its JOIN.
        Minecraft.getInstance().standin$join(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, null, server);
        out.println("[game] Player joined the world");
        showMessages();
    }

    private static Object instantiate(String className) throws Exception {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    /** Runs one console line; false when the player quit. */
    public boolean run(String line) {
        if (line.isEmpty()) {
            return true;
        }
        String[] words = line.split("\\s+");
        try {
            switch (words[0]) {
                case "quit" -> {
                    return false;
                }
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "respawn" -> respawn();
                case "give" -> give(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1);
                case "use" -> {
                    if (words.length == 2) {
                        useOn(intArg(words[1]));
                    } else {
                        use(words.length > 3 ? new BlockPos(intArg(words[1]), intArg(words[2]), intArg(words[3])) : null);
                    }
                }
                case "setblock" -> setBlock(new BlockPos(intArg(words[1]), intArg(words[2]), intArg(words[3])), words[4]);
                case "break" -> breakBlock(new BlockPos(intArg(words[1]), intArg(words[2]), intArg(words[3])));
                case "summon" -> summon(words[1], Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                case "attack" -> attack(intArg(words[1]));
                // The position is set directly, without the game's teleport command or its checks.
                case "tp" -> player.setPos(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                case "where" -> where(words.length > 1 ? level.getEntity(intArg(words[1])) : player);
                case "look" -> look(new Vec3(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3])));
                case "key" -> {
                    if (!Minecraft.getInstance().standin$pressKey(words[1])) {
                        out.println("[game] no key mapping " + words[1]);
                    }
                }
                case "scale" -> { // the Video Settings' GUI Scale (0 = automatic)
                    Minecraft.getInstance().options.guiScale().set(intArg(words[1]));
                    Minecraft.getInstance().resizeGui();
                }
                case "hud" -> print("hud", Minecraft.getInstance().standin$renderHud(new DeltaTracker()));
                case "screen" -> print("screen", Minecraft.getInstance().standin$renderScreen());
                case "click" -> {
                    int button = words.length > 3 && words[3].equals("right") ? GLFW.GLFW_MOUSE_BUTTON_RIGHT : GLFW.GLFW_MOUSE_BUTTON_LEFT;
                    int modifiers = words.length > 3 && words[3].equals("shift") ? GLFW.GLFW_MOD_SHIFT : 0; // the left button's quick move
                    if (!Minecraft.getInstance().standin$click(Double.parseDouble(words[1]), Double.parseDouble(words[2]), button, modifiers)) {
                        out.println("[screen] none");
                    }
                }
                case "scroll" -> {
                    if (!Minecraft.getInstance().standin$scroll(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]))) {
                        out.println("[screen] none");
                    }
                }
                case "drag" -> {
                    if (!Minecraft.getInstance().standin$drag(Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                            Double.parseDouble(words[3]), Double.parseDouble(words[4]))) {
                        out.println("[screen] none");
                    }
                }
                default -> {
                    if (line.startsWith("/")) {
                        command(line.substring(1));
                    } else {
                        out.println("[game] unknown line: " + line);
                    }
                }
            }
        } catch (RuntimeException e) {
            out.println("[game] bad line '" + line + "': " + e);
        }
        showMessages();
        return true;
    }

    /** The player disconnects (the mod saves) and the server stops. */
    public void quit() {
        Minecraft.getInstance().standin$disconnect();
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        server.getPlayerList().removePlayer(player);
        for (ServerLevel l : server.getAllLevels()) {
            for (net.minecraft.world.level.chunk.LevelChunk chunk : l.standin$chunks()) { // its chunks unload before the level is saved
                ServerChunkEvents.CHUNK_UNLOAD.invoker().onChunkUnload(l, chunk);
            }
            l.getDataStorage().saveAndJoin(); // the server stops: each level's saved data, blocks and entities are written
            l.standin$saveChunks();
        }
        out.println("[game] Player left the world");
    }

    private static int intArg(String s) {
        return Integer.parseInt(s);
    }

    private void command(String text) {
        CommandSourceStack source = new CommandSourceStack(server, level, player, player.position());
        try {
            dispatcher.execute(text, source);
        } catch (CommandSyntaxException e) {
            player.sendSystemMessage(Component.literal(e.getMessage()));
        }
    }

    /** The death screen's Respawn button: the server makes a new player in the dead one's place, which the game then plays. */
    private void respawn() {
        player.connection.standin$respawn();
        if (player.connection.getPlayer() == player) {
            out.println("[game] Player is alive: no death screen");
            return;
        }
        player = player.connection.getPlayer();
        shownMessages = 0;
        out.println("[game] Player respawned");
    }

    private void tick(int n) {
        for (int t = 0; t < n; t++) {
            // Only END_WORLD_TICK and END_SERVER_TICK fire here. Fabric's START_SERVER_TICK and
            // START_WORLD_TICK are never invoked, and the client ticks once after each server
            // tick.
            server.tickServer();
            for (ServerLevel l : server.getAllLevels()) {
                ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(l);
            }
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            Minecraft.getInstance().standin$tick();
        }
    }

    /**
     * Prints each item of the frame, then each text, one line each: {@code [item] x y count item-id} and
     * {@code [kind] x y text}; {@code [kind] none} when nothing was open.
     */
    private void print(String kind, GuiGraphicsExtractor frame) {
        if (frame == null) {
            out.println("[" + kind + "] none");
            return;
        }
        for (GuiGraphicsExtractor.standin$Item item : frame.standin$items()) {
            out.println("[item] " + item.x() + " " + item.y() + " " + item.stack());
        }
        for (GuiGraphicsExtractor.standin$Text text : frame.standin$texts()) {
            out.println("[" + kind + "] " + text.x() + " " + text.y() + " " + text.text());
        }
    }

    private void give(String itemId, int count) {
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(itemId));
        if (item == null) {
            out.println("[game] no item " + itemId);
            return;
        }
        // The stack replaces whatever is in the main hand, while the game's /give adds to the
        // inventory instead.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, count));
    }

    private void use(BlockPos pos) {
        InteractionHand hand = InteractionHand.MAIN_HAND;
        ItemStack stack = player.getItemInHand(hand);
        if (pos == null) {
            // As the game does, the client's UseItemCallback runs first; FAIL keeps the use from reaching the server.
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                mc.standin$pull();
                if (UseItemCallback.EVENT.invoker().interact(mc.player, mc.level, hand) == InteractionResult.FAIL) {
                    return;
                }
            }
            if (UseItemCallback.EVENT.invoker().interact(player, level, hand) == InteractionResult.PASS
                    && stack.use(level, player, hand) == InteractionResult.CONSUME
                    && stack.has(net.minecraft.core.component.DataComponents.CONSUMABLE)) {
                // Consumables finish at once here, whereas in the game they finish only after
                // their use duration in ticks.
                player.setItemInHand(hand, stack.finishUsingItem(level, player)); // eaten or drunk to the end
            }
            return;
        }
        // The hit is always on the top face at the block's centre, wherever the player looks.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        if (UseBlockCallback.EVENT.invoker().interact(player, level, hand, hit) != InteractionResult.PASS) {
            return;
        }
        BlockState state = level.getBlockState(pos);
        InteractionResult result = state.useItemOn(stack, level, player, hand, hit);
        if (result == InteractionResult.TRY_WITH_EMPTY_HAND) {
            result = state.useWithoutItem(level, player, hit);
        }
        if (result == InteractionResult.PASS || result == InteractionResult.TRY_WITH_EMPTY_HAND) {
            stack.useOn(new net.minecraft.world.item.context.UseOnContext(player, hand, hit));
        }
    }

    /** Uses the main hand on an entity (a villager, a Denizen): UseEntityCallback, then the entity's own interaction. */
    private void useOn(int id) {
        Entity target = level.getEntity(id);
        if (target == null) {
            out.println("[game] no entity " + id);
            return;
        }
        if (UseEntityCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, target, null) == InteractionResult.PASS) {
            target.interact(player, InteractionHand.MAIN_HAND, target.position());
        }
    }

    private void setBlock(BlockPos pos, String blockId) {
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(blockId));
        if (block == null) {
            out.println("[game] no block " + blockId);
            return;
        }
        level.setBlockAndUpdate(pos, block.defaultBlockState());
    }

    /**
     * The player breaks the block: BEFORE may keep it; it is removed (its block entity gives up what it holds), its
     * loot table drops (or without one the item of its id), the held tool wears, and AFTER fires.
     */
    private void breakBlock(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // The block goes at once in any game mode, with no mining time.
        if (state.isAir() || !PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, blockEntity)) {
            return;
        }
        level.removeBlock(pos, false);
        Block.dropResources(state, level, pos, blockEntity, player, player.getMainHandItem());
        // Here the wear is always 1 and applies to instant-break blocks too, whereas the game uses
        // the tool's damage per block and skips blocks with zero hardness.
        if (player.getMainHandItem().has(net.minecraft.core.component.DataComponents.TOOL)) { // breaking wears the tool by 1
            player.getMainHandItem().hurtAndBreak(1, player, net.minecraft.world.entity.EquipmentSlot.MAINHAND);
        }
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, state, blockEntity);
    }

    private void summon(String typeId, double x, double y, double z) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(typeId));
        Entity entity = type == null ? null : type.create(level, EntitySpawnReason.COMMAND);
        if (entity == null) {
            out.println("[game] no entity " + typeId);
            return;
        }
        entity.setPos(x, y, z);
        if (entity instanceof net.minecraft.world.entity.Mob mob) {
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(entity.blockPosition()), EntitySpawnReason.COMMAND, null);
        }
        level.addFreshEntity(entity);
        out.println("[game] summoned " + typeId + " as " + entity.getId());
    }

    private void attack(int id) {
        Entity target = level.getEntity(id);
        if (target == null) {
            out.println("[game] no entity " + id);
            return;
        }
        if (AttackEntityCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, target, null) == InteractionResult.PASS) {
            ItemStack weapon = player.getMainHandItem();
            // Damage is only the attack damage attribute, with no attack cooldown, critical hit,
            // enchantment bonus, sweep or knockback, all of which the game's attack adds.
            if (target.hurtServer(level, level.damageSources().playerAttack(player),
                    (float) player.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE))
                    && target instanceof net.minecraft.world.entity.LivingEntity living) {
                weapon.getItem().hurtEnemy(weapon, living, player);
                net.minecraft.world.item.component.Weapon weaponComponent = weapon.get(net.minecraft.core.component.DataComponents.WEAPON);
                if (weaponComponent != null) { // the hit wears the weapon: swords 1, tools 2
                    weapon.hurtAndBreak(weaponComponent.itemDamagePerAttack(), player, net.minecraft.world.entity.EquipmentSlot.MAINHAND);
                }
            }
        }
    }

    /** Prints where an entity is, its health and its active effects (id, amplifier, ticks left). */
    private void where(Entity entity) {
        if (entity == null) {
            out.println("[game] no such entity");
            return;
        }
        StringBuilder line = new StringBuilder(String.format(java.util.Locale.ROOT, "[game] %d %.2f %.2f %.2f", entity.getId(), entity.getX(), entity.getY(), entity.getZ()));
        if (entity instanceof net.minecraft.world.entity.LivingEntity living) {
            line.append(String.format(java.util.Locale.ROOT, " health %.1f", living.getHealth()));
            for (var effect : living.getActiveEffects()) {
                line.append(' ').append(BuiltInRegistries.MOB_EFFECT.getKey(effect.getEffect().value())).append(' ')
                        .append(effect.getAmplifier()).append(' ').append(effect.getDuration());
            }
        }
        out.println(line);
    }

    private void look(Vec3 at) {
        Vec3 d = at.subtract(player.getEyePosition());
        player.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        player.setXRot((float) Math.toDegrees(-Math.atan2(d.y, d.horizontalDistance())));
    }

    /** Prints the messages the player got since the last line: chat and system messages and action bar text. */
    private void showMessages() {
        List<Component> received = player.received;
        for (; shownMessages < received.size(); shownMessages++) {
            out.println("[chat] " + received.get(shownMessages).getString());
        }
    }

    public ServerPlayer player() {
        return player;
    }
}

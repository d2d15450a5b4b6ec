// Stand-in for Minecraft's LootCommand: /loot give <player> loot <loot table> rolls the table and gives the player the items.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;

public final class LootCommand {
    private LootCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("loot")
                .then(Commands.literal("give")
                        .then(Commands.argument("players", EntityArgument.player())
                                .then(Commands.literal("loot")
                                        .then(Commands.argument("loot_table", StringArgumentType.word())
                                                .executes(LootCommand::give))))));
    }

    /** The stacks the player's inventory takes are what the game reports as given. */
    private static int give(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // One player only, where the game's players argument takes several.
        ServerPlayer player = EntityArgument.getPlayer(c, "players");
        Identifier id = Identifier.parse(StringArgumentType.getString(c, "loot_table"));
        LootTable table = c.getSource().getLevel().registryAccess().lookupOrThrow(Registries.LOOT_TABLE)
                .get(ResourceKey.create(Registries.LOOT_TABLE, id))
                .orElseThrow(() -> new CommandSyntaxException("Can't find element '" + id + "' in registry 'minecraft:loot_table'")).value();
        List<ItemStack> given = new ArrayList<>();
        // The context holds only the level's random; the game also passes the command's position
        // and entity, which conditions and functions may read.
        for (ItemStack stack : table.getRandomItems(new LootContext(c.getSource().getLevel().getRandom()))) {
            if (player.getInventory().add(stack.copy())) {
                given.add(stack);
            }
        }
        c.getSource().sendSuccess(() -> given.size() == 1
                ? Component.translatable("commands.drop.success.single_with_table", given.get(0).getCount(), given.get(0).getHoverName(), id)
                : Component.translatable("commands.drop.success.multiple_with_table", given.size(), id), false);
        return given.size();
    }
}

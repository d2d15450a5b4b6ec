// Stand-in for Minecraft's EnchantCommand: /enchant puts an enchantment on the main-hand item of the entity named, if the item can take it at that level.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

public final class EnchantCommand {
    private EnchantCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("enchant")
                .then(Commands.argument("targets", EntityArgument.entity())
                        .then(Commands.argument("enchantment", StringArgumentType.word())
                                .executes(c -> enchant(c, 1))
                                .then(Commands.argument("level", IntegerArgumentType.integer(0))
                                        .executes(c -> enchant(c, IntegerArgumentType.getInteger(c, "level")))))));
    }

    @SuppressWarnings("unchecked")
    private static int enchant(CommandContext<CommandSourceStack> c, int level) throws CommandSyntaxException {
        // A single entity only; the game's targets argument takes several and reports how many
        // were enchanted.
        Entity target = EntityArgument.getEntity(c, "targets");
        Identifier id = Identifier.parse(StringArgumentType.getString(c, "enchantment"));
        Holder<Enchantment> enchantment = ((Registry<Enchantment>) BuiltInRegistries.byKey(Registries.ENCHANTMENT)).get(id).orElseThrow(
                () -> new CommandSyntaxException("Can't find element '" + id + "' of type 'minecraft:enchantment'"));
        int maxLevel = enchantment.value().getMaxLevel();
        if (level > maxLevel) {
            throw new CommandSyntaxException(level + " is higher than the maximum level of " + maxLevel + " supported by that enchantment");
        }
        if (!(target instanceof LivingEntity living)) {
            throw new CommandSyntaxException(target.getName().getString() + " is not a valid entity for this command");
        }
        ItemStack item = living.getMainHandItem();
        if (item.isEmpty()) {
            throw new CommandSyntaxException(target.getName().getString() + " is not holding any item");
        }
        // Only canEnchant is checked here; the game also rejects an enchantment that clashes with
        // one already on the item.
        if (!enchantment.value().canEnchant(item)) {
            throw new CommandSyntaxException(item.getHoverName().getString() + " cannot support that enchantment");
        }
        item.enchant(enchantment, level);
        // The name comes from the translation key, not from the enchantment's own description as
        // in the game.
        MutableComponent name = Component.translatable("enchantment." + id.getNamespace() + "." + id.getPath());
        if (level != 1 || maxLevel != 1) {
            name.append(" ").append(Component.translatable("enchantment.level." + level));
        }
        c.getSource().sendSuccess(() -> Component.translatable("commands.enchant.success.single", name, target.getDisplayName()), true);
        return 1;
    }
}

// Stand-in for Minecraft's EffectCommand: /effect give and /effect clear on the entity named (no particles or infinite durations).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class EffectCommand {
    private EffectCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // No permission level is required here, whereas Minecraft's /effect needs level 2, and
        // targets name one entity, whereas Minecraft's accept several.
        dispatcher.register(Commands.literal("effect")
                .then(Commands.literal("clear")
                        .executes(c -> clear(c.getSource(), c.getSource().getEntity(), null))
                        .then(Commands.argument("targets", EntityArgument.entity())
                                .executes(c -> clear(c.getSource(), EntityArgument.getEntity(c, "targets"), null))
                                .then(Commands.argument("effect", StringArgumentType.word())
                                        .executes(c -> clear(c.getSource(), EntityArgument.getEntity(c, "targets"), effect(c))))))
                .then(Commands.literal("give")
                        .then(Commands.argument("targets", EntityArgument.entity())
                                .then(Commands.argument("effect", StringArgumentType.word())
                                        .executes(c -> give(c, null, 0))
                                        .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 1000000))
                                                .executes(c -> give(c, IntegerArgumentType.getInteger(c, "seconds"), 0))
                                                .then(Commands.argument("amplifier", IntegerArgumentType.integer(0, 255))
                                                        .executes(c -> give(c, IntegerArgumentType.getInteger(c, "seconds"),
                                                                IntegerArgumentType.getInteger(c, "amplifier")))))))));
    }

    private static Holder<MobEffect> effect(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        String id = StringArgumentType.getString(c, "effect");
        // Any word is taken as an id, with no suggestions, whereas Minecraft's effect argument is
        // a registry resource argument that suggests ids.
        return BuiltInRegistries.MOB_EFFECT.get(Identifier.parse(id)).orElseThrow(
                () -> new CommandSyntaxException("Can't find element '" + id + "' of type 'minecraft:mob_effect'"));
    }

    private static Component name(Holder<MobEffect> effect) {
        return Component.translatable(effect.value().getDescriptionId());
    }

    /** As the game's: an instant effect takes the number as ticks (1 without one), the others as seconds (30 without one). */
    private static int give(CommandContext<CommandSourceStack> c, Integer seconds, int amplifier) throws CommandSyntaxException {
        Entity target = EntityArgument.getEntity(c, "targets");
        Holder<MobEffect> effect = effect(c);
        boolean instant = effect.value().isInstantenous();
        int duration = seconds == null ? (instant ? 1 : 30 * 20) : (instant ? seconds : seconds * 20);
        if (!(target instanceof LivingEntity living)
                || !living.addEffect(new MobEffectInstance(effect, duration, amplifier), c.getSource().getEntity())) {
            throw new CommandSyntaxException("Unable to apply this effect (target is either immune to effects, or has something stronger)");
        }
        c.getSource().sendSuccess(() -> Component.translatable("commands.effect.give.success.single", name(effect),
                target.getDisplayName()), true);
        return 1;
    }

    private static int clear(CommandSourceStack source, Entity target, Holder<MobEffect> effect) throws CommandSyntaxException {
        if (effect == null) {
            // When no entity runs a bare /effect clear, target is null and this message is given,
            // whereas Minecraft reports that an entity is required.
            if (!(target instanceof LivingEntity living) || living.getActiveEffects().isEmpty()) {
                throw new CommandSyntaxException("Target has no effects to remove");
            }
            for (MobEffectInstance instance : List.copyOf(living.getActiveEffects())) {
                living.removeEffect(instance.getEffect());
            }
            source.sendSuccess(() -> Component.translatable("commands.effect.clear.everything.success.single",
                    target.getDisplayName()), true);
        } else {
            if (!(target instanceof LivingEntity living) || !living.removeEffect(effect)) {
                throw new CommandSyntaxException("Target doesn't have the requested effect");
            }
            source.sendSuccess(() -> Component.translatable("commands.effect.clear.specific.success.single", name(effect),
                    target.getDisplayName()), true);
        }
        return 1;
    }
}

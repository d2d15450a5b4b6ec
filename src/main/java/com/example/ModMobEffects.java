/*
 * Registers a Knowledge effect and four stat Knowledge effects, and manages how they interact. The
 * four stat buffs are mutually exclusive: applyExclusiveStatBuff removes the others before
 * granting one. Knowledge sets a floor on a stat buff's amplifier. The floor applies when a buff
 * is granted, and again after every server tick through the listener that initialize() registers,
 * which can raise a buff's amplifier but never lowers it. The two multiplier methods read these
 * effects to scale experience gains.
 */
package com.example;

import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class ModMobEffects {
	public static final ResourceKey<MobEffect> KNOWLEDGE_KEY = ResourceKey.create(Registries.MOB_EFFECT, Identifier.fromNamespaceAndPath("adventurermod", "knowledge"));

	/**
	 * MobEffect's constructor is protected, so each effect is an empty anonymous subclass; the
	 * other methods use the holder returned by registration.
	 */
	public static final Holder.Reference<MobEffect> KNOWLEDGE = register(
		KNOWLEDGE_KEY,
		new MobEffect(MobEffectCategory.BENEFICIAL, 0x3CB4FF) {}
	);

	private static Holder.Reference<MobEffect> register(ResourceKey<MobEffect> key, MobEffect effect) {
		return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, key, effect);
	}

	public static final ResourceKey<MobEffect> STRENGTH_KNOWLEDGE_KEY = ResourceKey.create(Registries.MOB_EFFECT, Identifier.fromNamespaceAndPath("adventurermod", "strength_knowledge"));
	public static final Holder.Reference<MobEffect> STRENGTH_KNOWLEDGE = register(
		STRENGTH_KNOWLEDGE_KEY,
		new MobEffect(MobEffectCategory.BENEFICIAL, 0xA52A2A) {}
	);

	public static final ResourceKey<MobEffect> DEFENCE_KNOWLEDGE_KEY = ResourceKey.create(Registries.MOB_EFFECT, Identifier.fromNamespaceAndPath("adventurermod", "defence_knowledge"));
	public static final Holder.Reference<MobEffect> DEFENCE_KNOWLEDGE = register(
		DEFENCE_KNOWLEDGE_KEY,
		new MobEffect(MobEffectCategory.BENEFICIAL, 0x4F6D7A) {}
	);

	public static final ResourceKey<MobEffect> AGILITY_KNOWLEDGE_KEY = ResourceKey.create(Registries.MOB_EFFECT, Identifier.fromNamespaceAndPath("adventurermod", "agility_knowledge"));
	public static final Holder.Reference<MobEffect> AGILITY_KNOWLEDGE = register(
		AGILITY_KNOWLEDGE_KEY,
		new MobEffect(MobEffectCategory.BENEFICIAL, 0x4CAF50) {}
	);

	public static final ResourceKey<MobEffect> MAGIC_KNOWLEDGE_KEY = ResourceKey.create(Registries.MOB_EFFECT, Identifier.fromNamespaceAndPath("adventurermod", "magic_knowledge"));
	public static final Holder.Reference<MobEffect> MAGIC_KNOWLEDGE = register(
		MAGIC_KNOWLEDGE_KEY,
		new MobEffect(MobEffectCategory.BENEFICIAL, 0x8A4FFF) {}
	);

	/* Only one of the above 4 buffs can be active at a time. */
	private static final List<Holder<MobEffect>> EXCLUSIVE_STAT_BUFFS = List.of(
		STRENGTH_KNOWLEDGE, DEFENCE_KNOWLEDGE, AGILITY_KNOWLEDGE, MAGIC_KNOWLEDGE
	);

	/** Grant the given stat buff, removing the other 3 buffs and flooring its amplifier to the "Knowledge" amplifier. */
	public static void applyExclusiveStatBuff(LivingEntity entity, Holder<MobEffect> effect, int durationTicks, int amplifier) {
		// Removes the other stat buffs first, so the entity never ends up with two at once; the
		// requested buff itself is not removed here.
		for (Holder<MobEffect> other : EXCLUSIVE_STAT_BUFFS) {
			if (!other.equals(effect) && entity.hasEffect(other)) {
				entity.removeEffect(other);
			}
		}
		// Example: amplifier 0 with Knowledge at amplifier 2 gives 2; amplifier 3 with Knowledge
		// at 2 stays 3; without Knowledge the requested amplifier is used as given.
		int effectiveAmplifier = amplifier;
		MobEffectInstance knowledge = entity.getEffect(KNOWLEDGE);
		if (knowledge != null) {
			effectiveAmplifier = Math.max(amplifier, knowledge.getAmplifier());
		}
		entity.addEffect(new MobEffectInstance(effect, durationTicks, effectiveAmplifier));
	}

	/** Knowledge's amplifier floors the stat buff's amplifier. Called every server tick to keep stat buffs in sync with Knowledge.*/
	public static void syncStatBuffWithKnowledge(LivingEntity entity) {
		MobEffectInstance knowledge = entity.getEffect(KNOWLEDGE);
		// With no Knowledge active there is no floor, so stat buffs are left as they are.
		if (knowledge == null) {
			return;
		}
		int knowledgeAmplifier = knowledge.getAmplifier();
		for (Holder<MobEffect> statBuff : EXCLUSIVE_STAT_BUFFS) {
			MobEffectInstance current = entity.getEffect(statBuff);
			// Only buffs below the Knowledge amplifier are rebuilt; because the test is strict, a
			// buff already at or above it is untouched on each tick.
			if (current != null && current.getAmplifier() < knowledgeAmplifier) {
				// The new instance copies the remaining duration and the ambient, visible and icon
				// flags, so only the amplifier changes.
				entity.addEffect(new MobEffectInstance(
					statBuff, current.getDuration(), knowledgeAmplifier,
					current.isAmbient(), current.isVisible(), current.showIcon()
				));
			}
		}
	}

	/** XP multiplier for the given stat: +20% per amplifier level of the matching stat buff. */
	public static float getStatXpMultiplier(Player player, String stat) {
		Holder<MobEffect> effect = switch (stat) {
			case "strength" -> STRENGTH_KNOWLEDGE;
			case "defence" -> DEFENCE_KNOWLEDGE;
			case "agility" -> AGILITY_KNOWLEDGE;
			case "magic" -> MAGIC_KNOWLEDGE;
			default -> null;
		};
		// Any stat name other than the four listed gives no bonus.
		if (effect == null) return 1.0f;
		MobEffectInstance instance = player.getEffect(effect);
		if (instance == null) return 1.0f;
		// Amplifier 0 gives 1.2 and amplifier 2 gives 1.6; the +1 makes even the lowest level
		// count.
		return 1.0f + (0.20f * (instance.getAmplifier() + 1));
	}

	/** Level XP multiplier: +20% per amplifier level of Knowledge. */
	public static float getLevelXpMultiplier(Player player) {
		MobEffectInstance instance = player.getEffect(KNOWLEDGE);
		if (instance == null) return 1.0f;
		return 1.0f + (0.20f * (instance.getAmplifier() + 1));
	}

	public static void initialize() {
		// Runs after each server tick, over online players only; other living entities are synced
		// only if something else calls syncStatBuffWithKnowledge for them.
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			for (ServerPlayer player : server.getPlayerList().getPlayers()) {
				syncStatBuffWithKnowledge(player);
			}
		});
	}
}

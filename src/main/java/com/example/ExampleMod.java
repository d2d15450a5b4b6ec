package com.example;

import com.example.config.AdventurerModConfig;
import com.example.entity.StarvyPlacementHandler;
import com.example.mobs.DenizenCitySpawner;
import com.example.mobs.MobScaler;
import com.example.mobs.RecentHitTracker;
import com.example.network.ApplyGiftHandler;
import com.example.network.ApplyGiftPacket;
import com.example.network.CarriedItemSyncPacket;
import com.example.network.CodexHandler;
import com.example.network.CodexUnlockedPacket;
import com.example.network.CoinPickupToastPacket;
import com.example.network.CoinPouchConvertPacket;
import com.example.network.CoinPouchHandler;
import com.example.network.CoinPouchOpenPacket;
import com.example.network.DashHandler;
import com.example.network.DashPacket;
import com.example.network.DenizenShopBuyPacket;
import com.example.network.DenizenShopConvertPacket;
import com.example.network.DenizenShopHandler;
import com.example.network.DenizenShopOpenPacket;
import com.example.network.DenizenShopSellConfirmPacket;
import com.example.network.DrakeCycleMountedAttackPayload;
import com.example.network.DrakeMountedAttackPayload;
import com.example.network.EquipSkillPacket;
import com.example.network.ExtraSlotsClickPacket;
import com.example.network.ExtraSlotsHandler;
import com.example.network.ExtraSlotsSyncPacket;
import com.example.network.FirstSpellPacket;
import com.example.network.HasIncreasedCapacityPacket;
import com.example.network.LimiterHandler;
import com.example.network.LimiterPacket;
import com.example.network.LockOnHandler;
import com.example.network.LockOnPacket;
import com.example.network.LockOnSyncPacket;
import com.example.network.MasterySyncPacket;
import com.example.network.MobLevelSyncHandler;
import com.example.network.MobLevelSyncPacket;
import com.example.network.ModHudTextPayload;
import com.example.network.OldBundleRewardPacket;
import com.example.network.OpenCodexPacket;
import com.example.network.PsychicControlHandler;
import com.example.network.PsychicControlPacket;
import com.example.network.QuestGiverStatusSyncPacket;
import com.example.network.SkillEquipHandler;
import com.example.network.SoupCauldronActiveSyncPacket;
import com.example.network.StarvyCarrySyncPacket;
import com.example.network.SyncPlayerDataPacket;
import com.example.network.XpGainPacket;
import com.example.network.XpLossPacket;
import com.example.quest.QuestAttackProgressHandler;
import com.example.quest.QuestBookTrailHandler;
import com.example.quest.QuestDeathHandler;
import com.example.quest.QuestGiverMarkerManager;
import com.example.quest.QuestGiverReassignmentHandler;
import com.example.quest.QuestInventorySyncScheduler;
import com.example.quest.QuestKillProgressHandler;
import com.example.quest.RandomGiverScheduler;
import com.example.spells.ActiveToggleTracker;
import com.example.spells.FlameArrowSpell;
import com.example.spells.PortalManipulationSpell;
import com.example.spells.SpellCooldownTracker;
import com.example.spells.SpellRegistry;
import com.example.worldgen.ModFeatures;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mod entry point. onInitialize registers payload types, content and handlers, then hooks the
 * server events that load, save and sync player data and drive the scythe, spell and death rules.
 */
public class ExampleMod implements ModInitializer {
	/**
	 * Also the namespace of the Fissure modifier id; permanent modifiers are saved on players, so
	 * changing it leaves copies under the old id that the tick below never removes.
	 */
	public static final String MOD_ID = "adventurermod";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	// Fissure (tier 3 skill): +20% mining efficiency.
	// Applied/removed periodically so that toggling the skill takes effect within ~0.5s.
	private static final Identifier FISSURE_MINING_EFFICIENCY_ID =
			Identifier.fromNamespaceAndPath(MOD_ID, "fissure_mining_efficiency");
	/**
	 * Used with ADD_MULTIPLIED_TOTAL, so this is a ×1.2 on the final mining efficiency, not +0.2
	 * added to it.
	 */
	private static final float FISSURE_MINING_EFFICIENCY_BONUS = 0.20f; // +20%

	@Override
	public void onInitialize() {
		LOGGER.info("Adventurer Mod Initialized!");

		// Load config options
		AdventurerModConfig.load();
		AdventurerModConfig.save();

		// ── Register version-check sender ──
		VersionCheck.registerServer();

		// ── Register C2S payload types ──
		PayloadTypeRegistry.serverboundPlay().register(DashPacket.TYPE, DashPacket.CODEC);
		// Each payload type must be registered in the registry for its direction before a receiver
		// for it is registered or a packet of it is sent; the handlers registered further down
		// depend on this block running first.
		PayloadTypeRegistry.serverboundPlay().register(FirstSpellPacket.TYPE, FirstSpellPacket.CODEC);

		// ── Register S2C payload types ──
		PayloadTypeRegistry.clientboundPlay().register(SyncPlayerDataPacket.TYPE, SyncPlayerDataPacket.CODEC);

		// Client-to-server, although it sits among the server-to-client registrations.
		PayloadTypeRegistry.serverboundPlay().register(PsychicControlPacket.TYPE, PsychicControlPacket.CODEC);

		// ── Register S2C HasIncreasedCapacity payload ──
		PayloadTypeRegistry.clientboundPlay().register(HasIncreasedCapacityPacket.TYPE, HasIncreasedCapacityPacket.CODEC);

		// ── Register S2C Xp gain payload ──
		PayloadTypeRegistry.clientboundPlay().register(XpGainPacket.TYPE, XpGainPacket.STREAM_CODEC);
		// ── Register S2C Xp loss payload ──
		PayloadTypeRegistry.clientboundPlay().register(XpLossPacket.TYPE, XpLossPacket.STREAM_CODEC);
		PayloadTypeRegistry.clientboundPlay().register(MasterySyncPacket.TYPE, MasterySyncPacket.STREAM_CODEC);

		// ── Register extra slots packets ──
		PayloadTypeRegistry.clientboundPlay().register(ExtraSlotsSyncPacket.TYPE, ExtraSlotsSyncPacket.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(ExtraSlotsClickPacket.TYPE, ExtraSlotsClickPacket.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(CarriedItemSyncPacket.TYPE, CarriedItemSyncPacket.CODEC);

		// ── Register HUD Text payloads ──
		PayloadTypeRegistry.clientboundPlay().register(ModHudTextPayload.TYPE, ModHudTextPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(StarvyCarrySyncPacket.TYPE, StarvyCarrySyncPacket.CODEC);

		PayloadTypeRegistry.serverboundPlay().register(LockOnPacket.TYPE, LockOnPacket.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(LockOnSyncPacket.TYPE, LockOnSyncPacket.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(OldBundleRewardPacket.TYPE, OldBundleRewardPacket.STREAM_CODEC);
		PayloadTypeRegistry.clientboundPlay().register(SoupCauldronActiveSyncPacket.TYPE, SoupCauldronActiveSyncPacket.STREAM_CODEC);

		// ── Mob level payloads ──
		PayloadTypeRegistry.clientboundPlay().register(MobLevelSyncPacket.TYPE, MobLevelSyncPacket.CODEC);

		// ── Codex payloads ──
		PayloadTypeRegistry.serverboundPlay().register(OpenCodexPacket.TYPE, OpenCodexPacket.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(CodexUnlockedPacket.TYPE, CodexUnlockedPacket.CODEC);

		// Skill equip / unequip
		PayloadTypeRegistry.serverboundPlay().register(EquipSkillPacket.TYPE, EquipSkillPacket.CODEC);
		// Apply gift
		PayloadTypeRegistry.serverboundPlay().register(ApplyGiftPacket.TYPE, ApplyGiftPacket.CODEC);
		// ── Limiter ──
		PayloadTypeRegistry.serverboundPlay().register(LimiterPacket.TYPE, LimiterPacket.CODEC);
		// ── Quest giver status sync (S2C) ──
		PayloadTypeRegistry.clientboundPlay().register(QuestGiverStatusSyncPacket.TYPE, QuestGiverStatusSyncPacket.STREAM_CODEC);
		// ── Denizen shop ──
		PayloadTypeRegistry.clientboundPlay().register(DenizenShopOpenPacket.TYPE, DenizenShopOpenPacket.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(DenizenShopConvertPacket.TYPE, DenizenShopConvertPacket.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(DenizenShopSellConfirmPacket.TYPE, DenizenShopSellConfirmPacket.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(DenizenShopBuyPacket.TYPE, DenizenShopBuyPacket.CODEC);
		// Coin pouch UI
		PayloadTypeRegistry.clientboundPlay().register(CoinPouchOpenPacket.TYPE, CoinPouchOpenPacket.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(CoinPouchConvertPacket.TYPE, CoinPouchConvertPacket.CODEC);
		// Coin pickup toast
		PayloadTypeRegistry.clientboundPlay().register(CoinPickupToastPacket.TYPE, CoinPickupToastPacket.CODEC);


		// Drake mounted attacks
		DrakeMountedAttackPayload.register();
		DrakeCycleMountedAttackPayload.register();
		
		// Initialize potions and mob effects
		ModPotions.initialize();
		ModMobEffects.initialize();
		

		ModBlocks.initialize();
		ModBlockEntities.initialize();
		ModDataComponents.initialize();
		ModLootFunctions.initialize();
		ModLootTableModifiers.initialize();

		ModAttachments.register();

		ModItems.initialize();
		ModCreativeTab.initialize();
		ModMenuTypes.initialize();
		ModFeatures.initialize();
		// Entities
		com.example.entity.ModEntityTypes.register();
		// Attributes are registered after the entity types they belong to exist.
		com.example.entity.ModEntityTypes.registerAttributes();

		com.example.sound.ModSoundEvents.register();
		// Particles
		com.example.spells.ModParticleTypes.register();
		// Brewing recipes
		ModBrewingRecipes.register();
		// Nightstalker Drake events
		com.example.entity.NightstalkerDrakeEntity.registerEvents();
		com.example.entity.DenizenEntity.registerEvents();
		// Soup cauldron interactions and cooking ticker
		SoupCauldronInteractions.register();
		SoupCauldronTicker.register();
		// Sandwich interactions
		SandwichInteractions.register();
		// Cake interactions
		CakeInteractions.register();
		// Crystal upgrade handler
		CrystalUpgradeHandler.register();
		// Grindstone recycling
		GrindstoneRecyclingHandler.register();
		// Quest inventory sync scheduler
		QuestInventorySyncScheduler.register();
		// Entity spawns and Golden Creeper spawns
		com.example.entity.ModEntityTypes.registerSpawns();
		// Spawns are registered after the entity types they place.
		com.example.entity.GoldenCreeperSpawns.register();
		// Adventurer's Mod customizations
		LevelEventHandler.register();
		WeaponMasteryManager.register();
		StarvyPlacementHandler.register();
		MobScaler.register();
		DenizenCitySpawner.register();
		RecentHitTracker.register();
		MobLevelSyncHandler.register();
		PsychicControlHandler.register();
		AdventurerCommand.register();
		DashHandler.register();
		CodexHandler.register();
		DenizenShopHandler.register();
		// Coin pouch UI handler
		CoinPouchHandler.register();
		// Skill equip / unequip handler
		SkillEquipHandler.register();
		// Gift application handler
		ApplyGiftHandler.register();
		// Limiters handler
		LimiterHandler.register();
		// ── Lock-on handler ──
		LockOnHandler.register();

		// ── First-spell packets ──
		com.example.network.FirstSpellPacket.register();
		// ── Second-spell packets ──
		com.example.network.SecondSpellPacket.register();
		com.example.network.FirstSpellPacketB.register();
		com.example.network.SecondSpellPacketB.register();


		// ── Extra slots handler ──
		ExtraSlotsHandler.register();

		// ── Crystarite armor set bonus ──
		CrystariteArmorEffectHandler.register();
		BroochEffectHandler.register();

		// Quest-giver markers and reassignment
		QuestGiverMarkerManager.register();
		QuestGiverReassignmentHandler.register();
		// Quest book trail
		QuestBookTrailHandler.register();
		// Track kill progress for active quests
		QuestKillProgressHandler.register();
		// Periodically pick a new random quest giver
		RandomGiverScheduler.register();
		// Death quest progress
		QuestDeathHandler.register();
		// Attack quest progress
		QuestAttackProgressHandler.register();

		// ── Spell framework ──
		SpellRegistry.bootstrap();
		// Active toggle spells
		com.example.spells.ActiveToggleTracker.register();

		// ── Delayed damage and task schedulers ──
		com.example.spells.DelayedDamageScheduler.register();
		com.example.spells.DelayedTask.register();
		com.example.spells.NecromancerSpell.registerConversionPrevention();
		com.example.spells.BurnProjectilesScheduler.register();
		// Level Boost
		com.example.spells.LevelBoostSpell.register();
		// Shadow Level Boost
		com.example.spells.ShadowLevelBoostSpell.register();
		// Lightning Hammer
		com.example.spells.LightningHammerSpell.register();

		com.example.spells.CustomLightning.register();
		com.example.spells.LightningImmunity.register();
		ServerTickEvents.END_SERVER_TICK.register(com.example.spells.HellHoleScheduler::onServerTick);
		ServerTickEvents.END_SERVER_TICK.register(com.example.spells.VoidScheduler::onServerTick);
		ServerTickEvents.END_SERVER_TICK.register(com.example.spells.FieryCloakScheduler::onServerTick);
		ServerTickEvents.END_SERVER_TICK.register(com.example.spells.SoulFieryCloakScheduler::onServerTick);
		ServerTickEvents.END_SERVER_TICK.register(com.example.spells.EnergyBarrierSpell::onServerTick);
		// ── Grimoire roll animation ticker ──
		GrimoireRollAnimator.register();

		// ── Aggro spirits when player attacks an entity (fires before damage is dealt) ──
		AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
			// Fabric runs attack listeners in registration order and stops at the first result
			// other than PASS, which also cancels the vanilla attack. The ServerPlayer check keeps
			// both effects here on the server.
			if (player instanceof ServerPlayer sp && entity instanceof LivingEntity le) {
				com.example.spells.NecromancerSpell.aggroSpiritsOnto(sp, le);
				// A player with no controlled entity gives null, and equals(null) is false, so the
				// hit falls through.
				if (le.getUUID().equals(com.example.spells.PsychicSpell.controlled.get(sp.getUUID())) && world instanceof ServerLevel sl) {
					com.example.spells.PsychicSpell.onPunch(sp, le, sl);
					// SUCCESS cancels the normal hit on the controlled entity and keeps the scythe
					// cone listener below from running for this attack.
					return InteractionResult.SUCCESS;
				}
				if (com.example.spells.ArgonautSpell.isCharged(sp) && world instanceof ServerLevel sl) {
					// The charge is spent, but the listener still returns PASS, so the normal hit
					// lands as well.
					com.example.spells.ArgonautSpell.consumeCharge(sp, le, sl, PlayerDataManager.get(sp));
				}
			}
			return InteractionResult.PASS;
		});

		// ---- Scythe block: cancel incoming damage while the scythe is being used ----
		net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents.ALLOW_DAMAGE.register((damagedEntity, damageSource, damageAmount) -> {
			// Returning false from ALLOW_DAMAGE cancels the damage outright. Any source is
			// blocked, whatever its type or direction, while a scythe is in the main hand and in
			// use.
			if (damagedEntity instanceof ServerPlayer scythePlayer) {
				ItemStack scytheStack = scythePlayer.getMainHandItem();
				if (!(scytheStack.getItem() instanceof ScytheItem)) return true;
				if (!scythePlayer.isUsingItem()) return true;
				// Block the hit and stop using the scythe
				scythePlayer.stopUsingItem();
				scythePlayer.level().playSound(
					null, scythePlayer.getX(), scythePlayer.getY(), scythePlayer.getZ(),
					SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 0.2f, 2.0f);
				// 60 ticks is 3 s at 20 ticks per second; with stopUsingItem above, the scythe
				// cannot be raised again at once, so each raise blocks one hit.
				scythePlayer.getCooldowns().addCooldown(scytheStack, 60);
				return false; // cancel damage
			}
			return true;
		});

		// ── Scythe melee: cone AOE in front of the player ──
		AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
			// This listener fires on both client and server; the main-hand check runs on either
			// side, and the cone is only computed on the server.
			ItemStack held = player.getMainHandItem();
			if (!(held.getItem() instanceof ScytheItem)) {
				return InteractionResult.PASS;
			}
			if (world.isClientSide()) return InteractionResult.PASS;

			// ---- Cone AOE on top of normal targeted hit ----
			double reachH = 4.0;   // horizontal reach
			double reachV = 1.2;   // vertical half-height of the detection ellipsoid
			Vec3 lookDir = player.getLookAngle();

			// The inflated box is only a coarse pre-filter; the ellipsoid and angle checks below
			// do the real selection. The targeted entity is left out so it takes only the normal
			// hit, not an extra 4.0.
			java.util.List<LivingEntity> nearby = world.getEntitiesOfClass(
				LivingEntity.class,
				player.getBoundingBox().inflate(reachH, reachV, reachH),
				e -> e != player && e != entity
			);

			DamageSource source = world.damageSources().playerAttack((ServerPlayer) player);

			if (world instanceof ServerLevel serverLevel) {
				for (LivingEntity nearby_entity : nearby) {
					// Check entity is within the forward-facing elliptic cone
					Vec3 toEntity = nearby_entity.position().subtract(player.position());
					double dx = toEntity.x / reachH;
					double dy = toEntity.y / reachV;
					double dz = toEntity.z / reachH;
					// Scales the offset into a unit sphere, 4.0 horizontally and 1.2 vertically,
					// measured between feet positions. A mob 2 blocks ahead and 0.6 up gives 0.25
					// + 0.25 = 0.5 and is kept; one 3 ahead and 1 up gives 0.5625 + 0.69 ≈ 1.26
					// and is skipped.
					if (dx * dx + dy * dy + dz * dz > 1.0) continue;
					double dot = toEntity.normalize().dot(lookDir);
					// Both vectors are unit length, so the dot is the cosine of the angle off the
					// look direction, pitch included; 0.3 keeps roughly 72.5° to either side. A
					// mob standing exactly on the player normalises to a zero vector, gives 0 and
					// is skipped.
					if (dot < 0.3) continue;

					// Reset iframes so each mob gets hit regardless of the targeted damage
					nearby_entity.invulnerableTime = 0;
					// A flat 4.0 before armour, whatever the held scythe's own damage. The source
					// is playerAttack with the player as direct entity, so the cloak on-hit
					// listener below also fires for every mob caught in the cone.
					nearby_entity.hurtServer(serverLevel, source, 4.0f);
					// Keep at least a 10-tick hurt timer
					if (nearby_entity.invulnerableTime < 10) nearby_entity.invulnerableTime = 10;
					// Sweep particle at the mob's position
					serverLevel.sendParticles(
						net.minecraft.core.particles.ParticleTypes.SWEEP_ATTACK,
						nearby_entity.getX(), nearby_entity.getY(0.5), nearby_entity.getZ(),
						3, 0.0, 0.0, 0.0, 0.0);
				}
			}

			// PASS lets the vanilla attack on the targeted entity go ahead; the cone damage comes
			// on top of it.
			return InteractionResult.PASS;
		});


		// ── Portal Manipulation: remove the looked-at portal on block use ──
		UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
			if (world.isClientSide()) return InteractionResult.PASS;
			if (player instanceof ServerPlayer sp) {
				PlayerData d = PlayerDataManager.get(sp);
				// Any block use is checked while Portal Manipulation is the tier 2 skill; a
				// removed portal returns SUCCESS and consumes the interaction, otherwise the block
				// is used as normal.
				if (d.getSkillTier2() != Skill.PORTAL_MANIPULATION) return InteractionResult.PASS;
				if (PortalManipulationSpell.tryRemoveByLook(sp)) {
					return InteractionResult.SUCCESS;
				}
			}
			return InteractionResult.PASS;
		});

		// ── Aggro spirits onto whoever damages the player ──
		ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, baseDamageTaken, damageTaken, blocked) -> {
			if (entity instanceof ServerPlayer sp) {
				// getEntity is the responsible entity, so for a projectile the spirits go after
				// the shooter rather than the projectile.
				net.minecraft.world.entity.Entity attacker = source.getEntity();
				if (attacker instanceof LivingEntity le) {
					com.example.spells.NecromancerSpell.aggroSpiritsOnto(sp, le);
				}
			}
		});

		// ── Cloak spells: a landed melee hit triggers their on-hit effects ──
		ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, baseDamageTaken, damageTaken, blocked) -> {
			// getDirectEntity plus the PLAYER_ATTACK type limits this to the player's own melee;
			// projectiles the player fired do not count, and shield-blocked hits are ignored.
			if (!blocked && source.getDirectEntity() instanceof ServerPlayer sp
					&& source.is(net.minecraft.world.damagesource.DamageTypes.PLAYER_ATTACK)) {
				com.example.spells.LightningCloakSpell.onMeleeHit(sp, entity);
				com.example.spells.FieryCloakSpell.onMeleeHit(sp, entity);
				com.example.spells.SoulFieryCloakSpell.onMeleeHit(sp, entity);
			}
		});

		// ── Persist player data on disconnect ──
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
			ServerPlayer player = handler.getPlayer();
			PlayerData data = PlayerDataManager.get(player);
			net.minecraft.nbt.CompoundTag nbt = new net.minecraft.nbt.CompoundTag();
			// Written before any session state below is cleared, so the save reflects the player
			// as they left.
			data.writeToNbt(nbt, server.registryAccess());
			// Persist to the per-level storage plus the per-player legacy backup.
			AdventurerSaveData.save(player, nbt);
			AdventurerSaveData.saveLegacy(player.getUUID(), nbt, server);
			// Only the Psychic toggle is forced off here; other active toggles stay in the
			// tracker.
			if (ActiveToggleTracker.getActive(player.getUUID()) == Skill.PSYCHIC) {
				ActiveToggleTracker.forceOff(player);
			}
			FlameArrowSpell.cancelCharge(player.getUUID());
			NightBlessingSkill.remove(player);
			SunBlessingSkill.remove(player);
			// Clear per-player session state
			LevelEventHandler.submergedPlayers.remove(player.getUUID());
			LockOnHandler.clearOnLogout(player);
			WeaponMasteryManager.cleanup(player.getUUID());
			// Evict from PlayerDataManager so the in-memory cache doesn't grow with
			// every player who ever joined this world.
			PlayerDataManager.remove(player);
		});

		// ── Apply bonuses + restore data on join ──
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			ServerPlayer player = handler.getPlayer();
			PlayerData data = PlayerDataManager.get(player);

			// Prefer the new per-level save. Migrate from per-player legacy data on
			// first login, then keep both files updated on disconnect.
			net.minecraft.nbt.CompoundTag nbt = AdventurerSaveData.load(player);
			// A per-level save wins. The legacy copy is only read when that is missing, and is
			// then written into per-level storage. With neither, the data stays as
			// PlayerDataManager.get returned it.
			if (nbt == null) {
				nbt = AdventurerSaveData.loadLegacy(player.getUUID(), server);
				if (nbt != null) {
					LOGGER.info("[AdventurerMod] Migrating legacy save for " + player.getUUID());
					AdventurerSaveData.save(player, nbt);
				}
			}
			if (nbt != null) {
				data.readFromNbt(nbt, server.registryAccess());
			}
			CrystalUpgradeHandler.repairPlayerInventory(player);
			// The flag is set before the guide is handed out, so it is given once per saved data;
			// with a full inventory it is dropped at the player's feet.
			if (!data.receivedAdventurersGuide) {
				data.receivedAdventurersGuide = true;
				var guide = new net.minecraft.world.item.ItemStack(ModItems.ADVENTURERS_GUIDE);
				if (!player.getInventory().add(guide)) player.drop(guide, false);
			}
			LevelBonusApplier.applyBonuses(player, data.level);
			// Reapply passive skill effects after level bonuses
			SkillApplier.apply(player, data);

			// Reapply stat modifiers from saved XP
			StatApplier.applyStrength(player, LevelEventHandler.getStatTierIndex(data.strengthXp));
			StatApplier.applyAgility(player, LevelEventHandler.getStatTierIndex(data.agilityXp));
			StatApplier.applyDefence(player, LevelEventHandler.getStatTierIndex(data.defenceXp));
			StatApplier.applyMagic(player, LevelEventHandler.getStatTierIndex(data.magicXp));

			// Backfill advancements
			AdvancementUtil.backfillAll(player, data);

			// Send full data sync to client
			ServerPlayNetworking.send(player, SyncPlayerDataPacket.of(data, server.registryAccess()));
			com.example.quest.QuestGiverStatusSync.sendTo(player);

			// Send S2C HasIncreasedCapacity flag
			boolean hasCapacity = data.getSkillTier1() == Skill.INCREASED_CAPACITY;
			ServerPlayNetworking.send(player, new HasIncreasedCapacityPacket(hasCapacity));

			// Sync extra slots and mastery to client
			ExtraSlotsHandler.sendSync(player);
			MasterySyncPacket.sendTo(player, data);
			// Sync the carried Starvy to the client
			var carried = player.getAttachedOrElse(ModAttachments.CARRIED_STARVY, null);
			StarvyCarrySyncPacket.sendTo(player, carried);

			// Send active soup cauldron states to the joining player
			if (player.level() instanceof ServerLevel lvl) {
				// Only cauldrons in the level the player joins in are sent; active cauldrons in
				// other dimensions are not.
				var soupData = SoupCauldronSavedData.get(lvl);
				for (java.util.Map.Entry<net.minecraft.core.BlockPos, SoupCauldronState> entry : soupData.all().entrySet()) {
					if (entry.getValue().isActiveForRendering()) {
						ServerPlayNetworking.send(player, new SoupCauldronActiveSyncPacket(entry.getKey(), entry.getValue().getPreviewColor()));
					}
				}
			}
		});

		// Handle chunk unloading for mana wells
		ServerChunkEvents.CHUNK_UNLOAD.register((level, chunk) -> {
			for (BlockEntity be : chunk.getBlockEntities().values()) {
				if (be instanceof ManaWellBlockEntity well) {
					well.handleChunkUnloaded(level, well.getBlockPos());
				}
			}
		});

		// Handle sync to client
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// Runs once per 20 server ticks; the tick count read below is the clock
			// SpellCooldownTracker.remaining compares against.
			if (server.getTickCount() % 20 != 0) return; // every 1 s
			int currentTick = server.getTickCount();
			for (ServerPlayer player : server.getPlayerList().getPlayers()) {
				PlayerData data = PlayerDataManager.get(player);
				// Copy remaining spell cooldown ticks into PlayerData before syncing
				refreshSpellCooldownDisplay(player, data, currentTick);
				ServerPlayNetworking.send(player, SyncPlayerDataPacket.of(data, server.registryAccess()));
				com.example.quest.QuestGiverStatusSync.sendTo(player);

			}
		});

		// ── Mining Efficiency attribute for Fissure ──
		// Reapply the +20% bonus every 0.5 s so toggling Fissure takes effect quickly.
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			if (server.getTickCount() % 10 != 0) return; // every 0.5 s
			for (ServerPlayer player : server.getPlayerList().getPlayers()) {
				PlayerData data = PlayerDataManager.get(player);
				AttributeInstance mining = player.getAttribute(Attributes.MINING_EFFICIENCY);
				if (mining == null) continue;
				// Removed on every pass first: adding a modifier whose id is already present
				// throws, and removing an absent id does nothing. This also drops the bonus within
				// 10 ticks once Fissure is unequipped.
				mining.removeModifier(FISSURE_MINING_EFFICIENCY_ID);
				if (data.getSkillTier3() == Skill.FISSURE) {
					// ADD_MULTIPLIED_TOTAL multiplies the final value by 1.2 after all other
					// modifiers; a total of 26 becomes 31.2, and a total of 0 stays 0.
					mining.addPermanentModifier(new AttributeModifier(
							FISSURE_MINING_EFFICIENCY_ID,
							FISSURE_MINING_EFFICIENCY_BONUS,
							AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
					));
				}
			}
		});

		// ── Flame Arrow charge tick ──
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// Runs every tick, unlike the synced blocks; only players with Flame Arrow in tier 4
			// who are currently charging are advanced.
			for (ServerPlayer player : server.getPlayerList().getPlayers()) {
				PlayerData data = PlayerDataManager.get(player);
				if (data.getSkillTier4() == Skill.FLAME_ARROW
						&& FlameArrowSpell.isCharging(player.getUUID())) {
					FlameArrowSpell.tickCharge(player, data, server.getTickCount());
				}
			}
		});

		// ── Portal Manipulation tick ──
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			PortalManipulationSpell.tick(server);
		});

		// ── Lock-on maintenance ──
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			LockOnHandler.tick(server);
		});

		
		// ── Death: drop extra-slot contents and strip 1 % XP ──
		ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
			if (entity instanceof ServerPlayer player) {
				PlayerData data = PlayerDataManager.get(player);
				Level level = player.level();
				// Drop all extra-slot items
				for (int i = 0; i < data.extraSlots.getContainerSize(); i++) {
					net.minecraft.world.item.ItemStack stack = data.extraSlots.getItem(i);
					if (!stack.isEmpty()) {
						net.minecraft.world.Containers.dropItemStack(level, player.getX(), player.getY(), player.getZ(), stack);
						// Each slot is emptied as it drops, so the contents are not dropped again
						// or saved with the player.
						data.extraSlots.setItem(i, net.minecraft.world.item.ItemStack.EMPTY);
					}
				}
				ExtraSlotsHandler.sendSync(player);
				// Strip 1 % of level XP on death
				int xpLost = Math.round(data.levelXp * 0.01f);
				if (xpLost > 0) {
					data.levelXp -= xpLost;
					if (data.levelXp < 0) data.levelXp = 0;
					data.pendingXpLoss = xpLost;
				}
			}
		});

// ── Re-apply bonuses and sync on respawn ──
		ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
			// Cancel Flame Arrow charge if the player died while charging
			FlameArrowSpell.cancelCharge(oldPlayer.getUUID());
			// Runs on every respawn, including the return from the End where alive is true, so the
			// player's portals are cleared then too.
			PortalManipulationSpell.removePortalsForPlayer(oldPlayer.getUUID(), null);
			// Reapply level bonuses to the new player entity
			PlayerData data = PlayerDataManager.get(newPlayer);
			LevelBonusApplier.applyBonuses(newPlayer, data.level);
			// Reapply passive skill effects for the respawned entity (its attribute map is fresh)
			SkillApplier.apply(newPlayer, data);
			// Resend the Increased Capacity flag
			boolean hasCapacity = data.getSkillTier1() == Skill.INCREASED_CAPACITY;
			ServerPlayNetworking.send(newPlayer, new HasIncreasedCapacityPacket(hasCapacity));
			// Sync the carried Starvy to the client
			var carriedAfterRespawn = newPlayer.getAttachedOrElse(ModAttachments.CARRIED_STARVY, null);
			StarvyCarrySyncPacket.sendTo(newPlayer, carriedAfterRespawn);
			// Send pending XP-loss HUD event
			if (data.pendingXpLoss > 0) {
				ServerPlayNetworking.send(newPlayer, new XpLossPacket(data.pendingXpLoss));
				data.pendingXpLoss = 0;
			}
			// Send full data sync
			ServerPlayNetworking.send(newPlayer, SyncPlayerDataPacket.of(data, newPlayer.level().getServer().registryAccess()));
		});
	}


	/**
	 * Copy remaining spell cooldown ticks from SpellCooldownTracker into the PlayerData slot
	 * fields. Called from the 20-tick sync block just before the sync packet is sent.
	 */
	private static void refreshSpellCooldownDisplay(ServerPlayer player, PlayerData data, int currentTick) {
		// Only tiers 2 and 4 hold two spell slots each; cooldown fields of other tiers are not
		// written here.
		refreshSpellCooldownSlot(player, data, currentTick, 2, 0);
		refreshSpellCooldownSlot(player, data, currentTick, 2, 1);
		refreshSpellCooldownSlot(player, data, currentTick, 4, 0);
		refreshSpellCooldownSlot(player, data, currentTick, 4, 1);
	}

	/**
	 * Slot 1 tracks its cooldown under the spell id plus "_B", so the same spell in both slots
	 * keeps two separate cooldowns. An empty slot shows 0; a skill with no registered spell leaves
	 * the previous value in place.
	 */
	private static void refreshSpellCooldownSlot(ServerPlayer player, PlayerData data, int currentTick, int tier, int slot) {
		Skill skill = data.getSkillForSlot(tier, slot);
		if (skill == null) {
			data.setSpellCooldownTicksForSlot(tier, slot, 0);
			return;
		}
		com.example.spells.Spell spell = SpellRegistry.get(skill);
		if (spell == null) return;
		String cooldownId = slot == 1 ? spell.id() + "_B" : spell.id();
		int remaining = SpellCooldownTracker.remaining(player.getUUID(), cooldownId, currentTick);
		data.setSpellCooldownTicksForSlot(tier, slot, remaining);
	}
}

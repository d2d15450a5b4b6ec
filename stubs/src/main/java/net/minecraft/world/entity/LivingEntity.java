// Stand-in for Minecraft's LivingEntity: health, attributes with modifiers, effects and equipment; damage and death fire the Fabric events.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    /** What each slot held when its attribute modifiers were last applied. */
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorption;
    private float lastHurt;
    private boolean dead;
    private float speed;
    private LivingEntity lastHurtByMob;
    private LivingEntity lastHurtMob;
    public int hurtTime;
    public float yBodyRot;
    /** Sideways and forward input of whoever steers this entity. */
    public float xxa;
    public float zza;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    private ItemStack useItem = ItemStack.EMPTY;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (level() instanceof ServerLevel) {
            detectEquipmentUpdates();
        }
        for (MobEffectInstance effect : List.copyOf(effects.values())) { // what an effect's action adds or removes waits a tick
            MobEffect kind = effect.getEffect().value();
            boolean applied = !(level() instanceof ServerLevel server) || !kind.shouldApplyEffectTickThisTick(effect.getDuration(), effect.getAmplifier())
                    || kind.applyEffectTick(server, this, effect.getAmplifier());
            if ((!effect.tickDown() || !applied) && effects.remove(effect.getEffect(), effect)) {
                onEffectRemoved(effect);
            }
        }
        if (isAlive() && !level().isClientSide()) {
            aiStep();
        }
    }

    /** The server's AI, then the move: by the steering player's input (a passenger is only carried), or by its own. */
    protected void aiStep() {
        serverAiStep();
        if (isPassenger()) {
            return;
        }
        Vec3 input = new Vec3(xxa, 0, zza);
        if (getControllingPassenger() instanceof net.minecraft.world.entity.player.Player rider) {
            input = getRiddenInput(rider, input);
            tickRidden(rider, input);
            setSpeed(getRiddenSpeed(rider));
        }
        travel(input);
    }

    protected void serverAiStep() {
    }

    /**
     * The game's move in air: the input (normalized when longer than 1) pushes along the facing by the speed on the
     * ground or 0.02 in the air; then this entity moves by its motion; the motion keeps 0.91 across (0.6 of that on
     * the ground) and 0.98 up and down after gravity: 0.08, 0.01 falling with Slow Falling, none with no gravity;
     * Levitation instead turns it toward rising 0.05 a tick for each level.
     */
    protected void travel(Vec3 input) {
        boolean ground = onGround();
        if (input.lengthSqr() > 1.0E-7) {
            Vec3 push = (input.lengthSqr() > 1.0 ? input.normalize() : input).scale(ground ? getSpeed() : 0.02);
            double sin = Math.sin(Math.toRadians(getYRot()));
            double cos = Math.cos(Math.toRadians(getYRot()));
            setDeltaMovement(getDeltaMovement().add(push.x * cos - push.z * sin, push.y, push.z * cos + push.x * sin));
        }
        standin$move(getDeltaMovement());
        Vec3 motion = getDeltaMovement();
        double y = motion.y;
        boolean slowFalling = y <= 0 && hasEffect(MobEffects.SLOW_FALLING);
        MobEffectInstance levitation = getEffect(MobEffects.LEVITATION);
        if (levitation != null) {
            y += (0.05 * (levitation.getAmplifier() + 1) - y) * 0.2;
        } else if (!isNoGravity()) {
            y -= slowFalling ? 0.01 : 0.08;
        }
        if (slowFalling) {
            resetFallDistance();
        }
        double drag = ground ? 0.6 * 0.91 : 0.91;
        setDeltaMovement(motion.x * drag, y * 0.98, motion.z * drag);
    }

    /** As the game's: health, and each attribute's base value and permanent modifiers (read back before the health). */
    @Override
    protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput output) {
        output.putFloat("Health", health);
        output.store("attributes", AttributeInstance.Packed.LIST_CODEC, attributes.values().stream().map(AttributeInstance::pack).toList());
    }

    @Override
    protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput input) {
        input.read("attributes", AttributeInstance.Packed.LIST_CODEC).ifPresent(saved -> saved.forEach(p -> getAttribute(p.attribute()).apply(p)));
        health = input.getFloatOr("Health", getMaxHealth());
    }

    // ── Attributes ─────────────────────────────────────────────────────────

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.SCALE).add(Attributes.STEP_HEIGHT).add(Attributes.SAFE_FALL_DISTANCE)
                .add(Attributes.FALL_DAMAGE_MULTIPLIER).add(Attributes.WATER_MOVEMENT_EFFICIENCY);
    }

    /** The entity's instance of an attribute; its base value comes from the type's registered defaults. */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.computeIfAbsent(attribute, a -> {
            AttributeInstance instance = new AttributeInstance(a);
            AttributeSupplier defaults = FabricDefaultAttributeRegistry.standin$get(getType());
            if (defaults != null && defaults.hasAttribute(a)) {
                instance.setBaseValue(defaults.getBaseValue(a));
            }
            return instance;
        });
    }

    public float getScale() {
        return (float) getAttributeValue(Attributes.SCALE);
    }

    public boolean isBaby() {
        return false;
    }

    public float getAgeScale() {
        return isBaby() ? 0.5f : 1.0f;
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return super.getDimensions(pose).scale(getScale() * getAgeScale());
    }

    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    // ── Riding (steered by a player) ───────────────────────────────────────

    /** Each tick while a player steers, before it moves by the ridden input: the vehicle turns as its override says. */
    protected void tickRidden(net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.Vec3 travelVector) {
    }

    protected net.minecraft.world.phys.Vec3 getRiddenInput(net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.Vec3 travelVector) {
        return travelVector;
    }

    protected float getRiddenSpeed(net.minecraft.world.entity.player.Player player) {
        return getSpeed();
    }

    /** The speed it walks at, as its AI (or the rider) last set it. */
    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return getAttribute(attribute).getValue();
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        return getAttribute(attribute).getBaseValue();
    }

    // ── Health, damage and death ───────────────────────────────────────────

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0f, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    /** Health over the top that damage takes first (the Absorption effect's). */
    public float getAbsorptionAmount() {
        return absorption;
    }

    public void setAbsorptionAmount(float amount) {
        absorption = Math.max(0.0f, Math.min(amount, (float) getAttributeValue(Attributes.MAX_ABSORPTION)));
    }

    public void heal(float amount) {
        if (health > 0.0f) {
            setHealth(health + amount);
        }
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0.0f;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    public boolean isDeadOrDying() {
        return health <= 0.0f;
    }

    /**
     * Damage as the server deals it: fire does nothing to the fire-immune or under Fire Resistance; ALLOW_DAMAGE may cancel it; it wakes a sleeper; a hit sets
     * invulnerableTime to 20, and while it is over 10 a hit deals only what exceeds the last one; actuallyHurt takes it;
     * then AFTER_DAMAGE, ALLOW_DEATH and AFTER_DEATH fire.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerable() || dead || health <= 0.0f || (source.is(DamageTypeTags.IS_FIRE) && (fireImmune() || hasEffect(MobEffects.FIRE_RESISTANCE)))) {
            return false;
        }
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) {
            return false;
        }
        if (isSleeping()) {
            stopSleeping();
        }
        boolean cooling = invulnerableTime > 10;
        if (cooling && amount <= lastHurt) {
            return false;
        }
        if (source.getEntity() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            attacker.lastHurtMob = this;
        }
        float before = health + absorption;
        actuallyHurt(source, cooling ? amount - lastHurt : amount);
        lastHurt = amount;
        if (!cooling) {
            invulnerableTime = 20;
            hurtTime = 10;
        }
        ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, source, amount, before - health - absorption, false);
        if (health <= 0.0f) {
            if (!ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) {
                if (health <= 0.0f) {
                    health = 1.0f;
                }
                return true;
            }
            die(source);
        }
        return true;
    }

    /**
     * As the game's: armour takes its share by its armour and toughness (unless the damage type bypasses armour, and
     * wearing it), Resistance 20% a level (unless bypassed), absorption what it holds; health loses the rest.
     */
    private void actuallyHurt(DamageSource source, float amount) {
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            hurtArmor(source, amount);
            float armor = (float) Math.floor(getAttributeValue(Attributes.ARMOR));
            float toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
            amount *= 1.0f - Mth.clamp(armor - amount / (2.0f + toughness / 4.0f), armor * 0.2f, 20.0f) / 25.0f;
        }
        MobEffectInstance resistance = getEffect(MobEffects.RESISTANCE);
        if (resistance != null && !source.is(DamageTypeTags.BYPASSES_RESISTANCE)) {
            amount = Math.max(amount * (25 - (resistance.getAmplifier() + 1) * 5) / 25.0f, 0.0f);
        }
        float absorbed = Math.min(amount, absorption);
        absorption -= absorbed;
        health = Math.max(0.0f, health - (amount - absorbed));
    }

    /** Damage armour can block wears the worn armour; as in the game, only a player's does (Player). */
    protected void hurtArmor(DamageSource source, float amount) {
    }

    /** There are no beds here: no one sleeps. */
    public boolean isSleeping() {
        return false;
    }

    public void stopSleeping() {
    }

    public final boolean hurt(DamageSource source, float amount) {
        return level() instanceof ServerLevel serverLevel && hurtServer(serverLevel, source, amount);
    }

    /** Death: AFTER_DEATH fires, the killer's AFTER_KILLED_OTHER_ENTITY fires, then its type's loot table and the custom loot drop (and XP, if a player killed). */
    public void die(DamageSource source) {
        if (dead) {
            return;
        }
        dead = true;
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        if (level() instanceof ServerLevel serverLevel) {
            if (source.getEntity() != null) {
                ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.invoker().afterKilledOtherEntity(serverLevel, source.getEntity(), this, source);
            }
            boolean byPlayer = source.getEntity() instanceof net.minecraft.world.entity.player.Player;
            getLootTable().ifPresent(key -> serverLevel.getServer().reloadableRegistries().getLootTable(key)
                    .getRandomItems(new LootParams.Builder(serverLevel).withParameter(LootContextParams.THIS_ENTITY, this)
                            .withParameter(LootContextParams.ORIGIN, position()).withParameter(LootContextParams.DAMAGE_SOURCE, source)
                            .create(LootContextParamSets.ENTITY))
                    .forEach(stack -> spawnAtLocation(serverLevel, stack)));
            dropCustomDeathLoot(serverLevel, source, byPlayer);
            if (byPlayer) {
                ExperienceOrb.award(serverLevel, position(), getBaseExperienceReward(serverLevel));
            }
        }
        if (!(this instanceof net.minecraft.world.entity.player.Player)) {
            remove(RemovalReason.KILLED);
        }
    }

    @Override
    public void kill(ServerLevel level) {
        hurtServer(level, level.damageSources().genericKill(), Float.MAX_VALUE);
    }

    /** The loot table this entity's death rolls: its type's. */
    public Optional<ResourceKey<LootTable>> getLootTable() {
        return Optional.ofNullable(getType().getDefaultLootTable());
    }

    protected int getBaseExperienceReward(ServerLevel level) {
        return 0;
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    /** No ray test here: every entity is in sight. */
    public boolean hasLineOfSight(Entity other) {
        return true;
    }

    public boolean isFallFlying() {
        return false;
    }

    public boolean isInWall() {
        return false;
    }

    public boolean canBreatheUnderwater() {
        return false;
    }

    public boolean canStandOnFluid(FluidState fluid) {
        return false;
    }

    // ── Sounds ─────────────────────────────────────────────────────────────

    protected SoundEvent getAmbientSound() {
        return null;
    }

    protected SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    protected SoundEvent getDeathSound() {
        return null;
    }

    public float getVoicePitch() {
        return 1.0f;
    }

    // ── Effects ────────────────────────────────────────────────────────────

    /**
     * As the game's: an effect this entity can't take, or one weaker than the one it has (a lower amplifier, or the same
     * for no longer), is refused and leaves it as it is; otherwise the effect's attribute modifiers apply (in place of
     * those of the effect it replaces), then it starts.
     */
    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance current = effects.get(effect.getEffect());
        if (!canBeAffected(effect) || current != null && (effect.getAmplifier() < current.getAmplifier()
                || effect.getAmplifier() == current.getAmplifier() && effect.getDuration() <= current.getDuration())) {
            return false;
        }
        MobEffectInstance replaced = effects.put(effect.getEffect(), effect);
        if (replaced != null) {
            onEffectRemoved(replaced);
        }
        MobEffect kind = effect.getEffect().value();
        kind.createModifiers(effect.getAmplifier(), (attribute, modifier) -> getAttribute(attribute).addTransientModifier(modifier));
        kind.onEffectStarted(this, effect.getAmplifier());
        return true;
    }

    public boolean addEffect(MobEffectInstance effect, Entity source) {
        return addEffect(effect);
    }

    /** As the game's: the undead take no Poison or Regeneration. */
    public boolean canBeAffected(MobEffectInstance effect) {
        return !getType().builtInRegistryHolder().is(EntityTypeTags.UNDEAD)
                || !effect.getEffect().equals(MobEffects.POISON) && !effect.getEffect().equals(MobEffects.REGENERATION);
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return effects.containsKey(effect);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return effects.get(effect);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = effects.remove(effect);
        if (removed != null) {
            onEffectRemoved(removed);
        }
        return removed != null;
    }

    /** The effect's attribute modifiers go; absorption over what the max absorption left allows goes with them. */
    private void onEffectRemoved(MobEffectInstance effect) {
        effect.getEffect().value().createModifiers(effect.getAmplifier(), (attribute, modifier) -> getAttribute(attribute).removeModifier(modifier.id()));
        setAbsorptionAmount(absorption);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects.values();
    }

    // ── Equipment ──────────────────────────────────────────────────────────

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    public void swing(InteractionHand hand) {
    }

    public void swing(InteractionHand hand, boolean sendToSwingingEntity) {
    }

    public EquipmentSlot getEquipmentSlotForItem(ItemStack stack) {
        return EquipmentSlot.MAINHAND;
    }

    /** As the game does each tick: the attribute modifiers of a stack that left a slot go, those of the stack now in it apply. */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack last = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack now = getItemBySlot(slot);
            if (!ItemStack.matches(last, now)) {
                for (ItemAttributeModifiers.Entry entry : last.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).modifiers()) {
                    if (entry.slot().test(slot)) {
                        getAttribute(entry.attribute()).removeModifier(entry.modifier().id());
                    }
                }
                for (ItemAttributeModifiers.Entry entry : now.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).modifiers()) {
                    if (entry.slot().test(slot)) {
                        getAttribute(entry.attribute()).removeModifier(entry.modifier().id());
                        getAttribute(entry.attribute()).addTransientModifier(entry.modifier());
                    }
                }
                lastEquipment.put(slot, now.copy());
            }
        }
    }

    // ── Using an item ──────────────────────────────────────────────────────

    public void startUsingItem(InteractionHand hand) {
        useItem = getItemInHand(hand);
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
    }

    public boolean isBlocking() {
        return false;
    }
}

/*
 * Sets up the client side of the mod when Fabric starts the client: tint sources, the shop screen,
 * particles, model layers, entity and block-entity renderers, and a player back layer. Network
 * receivers copy server payloads into client-side holder classes. Screen hooks add the extra-slots
 * panel to the inventory and pouch buttons to container screens, and a use-item hook opens the
 * guide. A chain of tooltip callbacks edits the same line list, so their position-based inserts
 * (many at index 1, some before a found line) affect one another. HUD and keybinding setup runs
 * last through safeRegister, which catches and logs each failure so the remaining registrations
 * still run.
 */
package com.example.client;

import com.example.BroochRoll;
import com.example.ExampleMod;
import com.example.ModItems;
import com.example.ModMenuTypes;
import com.example.SoupContents;
import com.example.VersionCheckClient;
import com.example.WeaponMasteryType;
import com.example.client.entity.DenizenEntityRenderer;
import com.example.client.entity.GoldenCreeperRenderer;
import com.example.client.entity.MinotaurEntityRenderer;
import com.example.client.entity.NightstalkerDrakeEntityRenderer;
import com.example.client.entity.NightstalkerDrakeRearPartRenderer;
import com.example.client.entity.StarvyBackLayer;
import com.example.client.entity.StarvyEntityRenderer;
import com.example.client.particle.EmberParticle;
import com.example.client.particle.LightningBoltParticle;
import com.example.entity.ModEntityTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.ItemStack;

/**
 * Fabric calls onInitializeClient once while the client starts.
 */
public class ExampleModClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Logged at warn level with the same "[ClientInit]" prefix that safeRegister uses, so the
        // entry and each registration result appear together in the log.
        ExampleMod.LOGGER.warn("[ClientInit] onInitializeClient() ENTERED.");

        VersionCheckClient.registerClient();
        ModClientColors.initialize();
        com.example.spells.ModParticleTypes.register();

        // Binds the id "adventurermod:soup_broth" to the tint source's codec, so item model files
        // can name this tint type by that id.
        net.minecraft.client.color.item.ItemTintSources.ID_MAPPER.put(
                net.minecraft.resources.Identifier.fromNamespaceAndPath("adventurermod", "soup_broth"),
                com.example.client.SoupBrothTintSource.MAP_CODEC);
        // Same binding for the brooch gem tint, under "adventurermod:brooch_gem".
        net.minecraft.client.color.item.ItemTintSources.ID_MAPPER.put(
                net.minecraft.resources.Identifier.fromNamespaceAndPath("adventurermod", "brooch_gem"),
                com.example.client.BroochGemTintSource.MAP_CODEC);

        // Opening a menu of type DENIZEN_SHOP on the client builds a DenizenShopScreen for it.
        MenuScreens.register(ModMenuTypes.DENIZEN_SHOP, DenizenShopScreen::new);

        // The lightning bolt particle has both a provider, which creates instances, and a renderer
        // group registered next.
        ParticleProviderRegistry.getInstance().register(
                com.example.spells.ModParticleTypes.LIGHTNING_BOLT,
                LightningBoltParticle.Provider::new);
        // Registers the Group constructor for the lightning particles' own render group type.
        net.fabricmc.fabric.api.client.particle.v1.ParticleRendererRegistry.register(
                LightningBoltParticle.GROUP_TYPE, LightningBoltParticle.Group::new);
        // EMBER and EMBER_SOUL share the same provider class and differ only by their particle
        // type.
        ParticleProviderRegistry.getInstance().register(
                com.example.spells.ModParticleTypes.EMBER,
                EmberParticle.Provider::new);
        ParticleProviderRegistry.getInstance().register(
                com.example.spells.ModParticleTypes.EMBER_SOUL,
                EmberParticle.Provider::new);

        // Register our custom model layer definitions before any entity renderers query them
        com.example.client.entity.ModEntityModelLayers.registerModelLayers();

        // Each mod entity type is bound to the constructor of its renderer.
        EntityRendererRegistry.register(ModEntityTypes.MINOTAUR, MinotaurEntityRenderer::new);
        EntityRendererRegistry.register(ModEntityTypes.STARVY, StarvyEntityRenderer::new);
        EntityRendererRegistry.register(ModEntityTypes.NIGHTSTALKER_DRAKE, NightstalkerDrakeEntityRenderer::new);
        EntityRendererRegistry.register(ModEntityTypes.DENIZEN, DenizenEntityRenderer::new);
        EntityRendererRegistry.register(ModEntityTypes.GOLDEN_CREEPER, GoldenCreeperRenderer::new);
        // The drake's rear part is its own entity type and needs its own renderer.
        EntityRendererRegistry.register(ModEntityTypes.NIGHTSTALKER_DRAKE_REAR_PART, NightstalkerDrakeRearPartRenderer::new);

        // The sandwich block entity gets a renderer, and the sandwich item model is registered
        // right after.
        BlockEntityRendererRegistry.register(
                com.example.ModBlockEntities.SANDWICH,
                SandwichBlockEntityRenderer::new);
        SandwichItemModel.register();

        // Add Starvy-on-your-back layer to every player renderer at mod-init time.
        LivingEntityRenderLayerRegistrationCallback.EVENT.register(
                (entityType, entityRenderer, registrationHelper, context) -> {
                    // Only player (avatar) renderers get the Starvy back layer; every other
                    // living-entity renderer passes through unchanged.
                    if (entityRenderer instanceof net.minecraft.client.renderer.entity.player.AvatarRenderer<?> avatarRenderer) {
                        registrationHelper.register(new StarvyBackLayer(avatarRenderer, context));
                    }
                });

        // The receivers below each handle one payload type and pass its fields to a client-side
        // holder or opener.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
                com.example.network.CarriedItemSyncPacket.TYPE, (payload, ctx) -> {
                    // The player is null when no world is loaded, and the payload is then dropped.
                    var player = net.minecraft.client.Minecraft.getInstance().player;
                    if (player != null) {
                        // Replaces the stack held on the cursor in whatever container menu is
                        // open.
                        player.containerMenu.setCarried(payload.item());
                    }
                });

        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
                com.example.network.SyncPlayerDataPacket.TYPE, (payload, ctx) ->
                        ClientPlayerData.receive(payload.data()));

        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
                com.example.network.QuestGiverStatusSyncPacket.TYPE, (payload, ctx) ->
                        ClientQuestStatus.receive(payload));

        // The payload's fields are not read; its arrival alone opens the codex.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
                com.example.network.CodexUnlockedPacket.TYPE, (payload, ctx) ->
                        com.example.client.AdventurerCodexOpener.open());

        // Only stores the entity id as pending and opens nothing here.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
                com.example.network.DenizenShopOpenPacket.TYPE, (payload, ctx) ->
                        com.example.menu.PendingDenizenShopOpen.set(payload.entityId()));

        // Sets a flag that the container-screen AFTER_INIT hook below consumes to decide whether
        // to add pouch buttons.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
                com.example.network.CoinPouchOpenPacket.TYPE, (payload, ctx) ->
                        PendingCoinPouchOpen.set());

        // Caches a level per entity id.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
                com.example.network.MobLevelSyncPacket.TYPE, (payload, ctx) ->
                        MobLevelClientCache.set(payload.entityId(), payload.level()));

        // This flag gates both drawing and click handling of the extra-slots panel on the
        // inventory screen.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
                com.example.network.HasIncreasedCapacityPacket.TYPE, (payload, ctx) ->
                        ExtraSlotsClientState.setHasIncreasedCapacity(payload.has()));

        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
                com.example.network.ExtraSlotsSyncPacket.TYPE, (payload, ctx) ->
                        ExtraSlotsClientState.setItems(payload.items()));

        // The three toast and loss HUDs receive the label and amount, the coin tier ordinal and
        // amount, or just the amount.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
                com.example.network.XpGainPacket.TYPE, (payload, ctx) ->
                        XpToastHud.onXpGain(payload.label(), payload.amount()));

        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
                com.example.network.CoinPickupToastPacket.TYPE, (payload, ctx) ->
                        CoinToastHud.onCoinPickup(payload.tierOrdinal(), payload.amount()));

        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
                com.example.network.XpLossPacket.TYPE, (payload, ctx) ->
                        XpLossHud.onXpLoss(payload.amount()));

        // The mastery XP stored here feeds ClientMasteryState.getLevel, which the mastery tooltip
        // line reads.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
                com.example.network.MasterySyncPacket.TYPE, (payload, ctx) ->
                        ClientMasteryState.set(payload.masteryXp()));

        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
                com.example.network.StarvyCarrySyncPacket.TYPE, (payload, ctx) ->
                        ClientCarriedStarvyState.set(payload.tag()));

        // Soup cauldron push: update the cauldron's color and force a block refresh
        // so the cauldron is re-rendered.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
                com.example.network.SoupCauldronActiveSyncPacket.TYPE, (payload, ctx) -> {
                    // A color of -1 means the cauldron is no longer active, so its entry is
                    // cleared instead of stored.
                    if (payload.color() != -1) {
                        SoupCauldronClientState.set(payload.pos(), payload.color());
                    } else {
                        SoupCauldronClientState.clear(payload.pos());
                    }
                    // The level is null when no world is loaded; the color state is still updated
                    // before that check.
                    net.minecraft.client.multiplayer.ClientLevel level =
                            net.minecraft.client.Minecraft.getInstance().level;
                    if (level != null) {
                        var state = level.getBlockState(payload.pos());
                        // Passing the same state as old and new changes nothing in the world but
                        // marks the block for re-render, so the new color shows. Flag 3 is the
                        // usual neighbor-plus-client update mask.
                        level.sendBlockUpdated(payload.pos(), state, state, 3);
                    }
                });

        // Clears all cauldron colors on each server join, so entries from an earlier world or
        // server do not carry over.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.JOIN.register(
                (handler, sender, client) -> SoupCauldronClientState.reset());

        // Runs on every screen init, and the hooks attach to that one screen instance.
        net.fabricmc.fabric.api.client.screen.v1.ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            // Only the survival inventory screen gets the extra-slots panel.
            if (!(screen instanceof InventoryScreen)) return;
            net.fabricmc.fabric.api.client.screen.v1.ScreenEvents.afterExtract(screen).register((s, graphics, mouseX, mouseY, tickDelta) -> {
                // Drawn after the screen's own pass, and only while the player has increased
                // capacity.
                if (ExtraSlotsClientState.hasIncreasedCapacity()) ExtraSlotsPanel.render(graphics, mouseX, mouseY);
            });
            net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents.allowMouseClick(screen).register((s, event) -> {
                // Returning true leaves the click to vanilla handling.
                if (!ExtraSlotsClientState.hasIncreasedCapacity()) return true;
                if (!ExtraSlotsPanel.isOverPanel(event.x(), event.y())) return true;
                boolean shift = (event.modifiers() & 1) != 0; // GLFW shift modifier bit
                // The shift flag from the modifier bits goes to the panel, which handles the click
                // itself.
                ExtraSlotsPanel.mouseClicked(event.x(), event.y(), event.button(), shift);
                // Returning false cancels vanilla handling, so slots under the panel do not also
                // react.
                return false;
            });
        });

        // Add the coin pouch buttons to a container screen opened for a pending coin pouch.
        net.fabricmc.fabric.api.client.screen.v1.ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            // Only plain ContainerScreen instances qualify.
            if (!(screen instanceof net.minecraft.client.gui.screens.inventory.ContainerScreen cs)) return;
            // take() runs after the type check, so if a screen of another type opens first, the
            // pending flag stays set for the next container screen.
            if (!PendingCoinPouchOpen.take()) return;
            CoinPouchButtons.install(cs);
        });

        // Right-clicking the Adventurer's Guide opens it on the client.
        UseItemCallback.EVENT.register((player, world, hand) -> {
            // The guide only opens on the client side; on the server the same use returns PASS.
            ItemStack held = player.getItemInHand(hand);
            if (world.isClientSide() && held.is(ModItems.ADVENTURERS_GUIDE)) {
                AdventurersGuideOpener.open();
                // SUCCESS ends the use on the client after the guide screen opens.
                return InteractionResult.SUCCESS;
            }
            // PASS lets other callbacks and vanilla item use continue.
            return InteractionResult.PASS;
        });
        // Replace the mainhand attribute block with a combined "Attack Damage" line
        // (base + volatile + sharpness + 1) and an "Attack Speed" line.
        ItemTooltipCallback.EVENT.register((stack, ctx, tt, lines) -> {
            // The sums below cover only mainhand modifiers. A missing attribute component counts
            // as EMPTY.
            net.minecraft.world.item.component.ItemAttributeModifiers attrs =
                    stack.getOrDefault(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS,
                            net.minecraft.world.item.component.ItemAttributeModifiers.EMPTY);
            float baseAD = 0f;
            float baseAS = 0f;
            float volatileSum = 0f;
            boolean sawAD = false;
            boolean sawAS = false;
            for (net.minecraft.world.item.component.ItemAttributeModifiers.Entry e : attrs.modifiers()) {
                // Skips entries whose slot group does not include the main hand.
                if (!e.slot().test(net.minecraft.world.entity.EquipmentSlot.MAINHAND)) continue;
                String id = e.modifier().id().toString();
                // Any modifier whose id contains "volatile" is summed into volatileSum, whatever
                // its attribute, and is never counted as base damage or speed.
                if (id.contains("volatile")) {
                    volatileSum += (float) e.modifier().amount();
                    continue;
                }
                // Compares attribute holders by identity against the vanilla attack damage and
                // attack speed holders.
                if (e.attribute() == net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE) {
                    baseAD += (float) e.modifier().amount();
                    sawAD = true;
                } else if (e.attribute() == net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_SPEED) {
                    baseAS += (float) e.modifier().amount();
                    sawAS = true;
                }
            }
            // Items with no mainhand attack damage keep their vanilla tooltip.
            if (!sawAD) return;
            net.minecraft.world.item.component.TooltipDisplay display =
                    stack.getOrDefault(net.minecraft.core.component.DataComponents.TOOLTIP_DISPLAY,
                            net.minecraft.world.item.component.TooltipDisplay.DEFAULT);
            // True when the stack's tooltip display hides the attribute modifier component, which
            // means vanilla drew no attribute block.
            boolean hideAttrMods = display.hiddenComponents()
                    .contains(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS);
            int sharpLevel = 0;
            net.minecraft.world.item.enchantment.ItemEnchantments enchants = stack.getOrDefault(
                    net.minecraft.core.component.DataComponents.ENCHANTMENTS,
                    net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY);
            for (var e : enchants.entrySet()) {
                // Matches on the text of the enchantment holder, and the first match wins.
                if (e.getKey().toString().contains("minecraft:sharpness")) {
                    sharpLevel = e.getValue();
                    break;
                }
            }
            // Sharpness III gives 0.5*3+0.5 = 2.0. With no Sharpness the bonus is 0.
            float sharpnessBonus = sharpLevel > 0 ? 0.5f * sharpLevel + 0.5f : 0f;
            // With the vanilla block visible and nothing extra to fold in, the vanilla lines are
            // already right and are left alone.
            if (!hideAttrMods && volatileSum == 0f && sharpnessBonus == 0f) return;
            // The header is found by translation key rather than shown text, so the search works
            // in any language.
            int headerIdx = -1;
            for (int i = 0; i < lines.size(); i++) {
                if (isTranslationKey(lines.get(i), "item.modifiers.mainhand")) {
                    headerIdx = i;
                    break;
                }
            }
            if (headerIdx >= 0) {
                int blockEnd = headerIdx;
                // The block runs from the header through each following non-empty line. It stops
                // at a blank line or the end of the list.
                while (blockEnd + 1 < lines.size() && !lines.get(blockEnd + 1).getString().isEmpty()) {
                    blockEnd++;
                }
                // Removes from the end backwards so the indices still to be removed stay valid.
                for (int i = blockEnd; i >= headerIdx; i--) {
                    lines.remove(i);
                }
                // Also drops the blank spacer line above the header, since the new block brings
                // its own.
                if (headerIdx > 0 && lines.get(headerIdx - 1).getString().isEmpty()) {
                    lines.remove(headerIdx - 1);
                }
            }

            // The 1.0 is the player's base attack damage. Example: base 5, volatile 2 and
            // Sharpness III (2.0) give 10.0.
            float totalAD = baseAD + volatileSum + sharpnessBonus + 1.0f;
            // 4.0 is the player's base attack speed. A modifier of -2.4 shows as 1.6.
            float totalAS = 4.0f + baseAS;

            List<Component> block = new ArrayList<>();
            // The block opens with a blank spacer line, then the translated mainhand header.
            block.add(Component.literal(""));
            block.add(Component.translatable("item.modifiers.mainhand").withStyle(ChatFormatting.GRAY));
            block.add(Component.literal(
                    net.minecraft.world.item.component.ItemAttributeModifiers.ATTRIBUTE_MODIFIER_FORMAT.format(totalAD)
                            + " Attack Damage").withStyle(ChatFormatting.DARK_GREEN));
            if (sawAS) {
                block.add(Component.literal(
                        net.minecraft.world.item.component.ItemAttributeModifiers.ATTRIBUTE_MODIFIER_FORMAT.format(totalAS)
                                + " Attack Speed").withStyle(ChatFormatting.DARK_GREEN));
            }
            // Finds the durability line by its English text, so the new block lands just above it.
            // With no such line, the block goes to the end.
            int durIdx = -1;
            for (int i = 0; i < lines.size(); i++) {
                if (lines.get(i).getString().contains("Durability")) {
                    durIdx = i;
                    break;
                }
            }
            if (durIdx >= 0) {
                lines.addAll(durIdx, block);
            } else {
                lines.addAll(block);
            }
        });

        // Sum all additive Armor Toughness modifiers and replace duplicate
        // Armor Toughness lines with a single combined line.
        ItemTooltipCallback.EVENT.register((stack, ctx, tt, lines) -> {
            // Only item stacks that equip into a humanoid armor slot are handled.
            net.minecraft.world.item.equipment.Equippable equippable =
                    stack.get(net.minecraft.core.component.DataComponents.EQUIPPABLE);
            if (equippable == null || equippable.slot().getType() != net.minecraft.world.entity.EquipmentSlot.Type.HUMANOID_ARMOR) return;
            net.minecraft.world.item.component.ItemAttributeModifiers attrs =
                    stack.getOrDefault(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS,
                            net.minecraft.world.item.component.ItemAttributeModifiers.EMPTY);
            float total = 0f;
            int count = 0;
            for (net.minecraft.world.item.component.ItemAttributeModifiers.Entry e : attrs.modifiers()) {
                if (e.attribute() != net.minecraft.world.entity.ai.attributes.Attributes.ARMOR_TOUGHNESS) continue;
                // Only additive toughness modifiers that apply to the item's own equip slot are
                // summed.
                if (e.modifier().operation() != net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE) continue;
                if (!e.slot().test(equippable.slot())) continue;
                total += (float) e.modifier().amount();
                count++;
            }
            // With fewer than two such modifiers, the single vanilla line is already correct.
            if (count < 2) return;
            // Find ALL Armor Toughness vanilla lines.
            java.util.List<Integer> indices = new java.util.ArrayList<>();
            for (int i = 0; i < lines.size(); i++) {
                // Lines are matched by their English text.
                if (lines.get(i).getString().contains("Armor Toughness")) indices.add(i);
            }
            // Both the modifiers and the shown lines must number at least two before anything is
            // merged.
            if (indices.size() < 2) return;
            Component first = lines.get(indices.get(0));
            // The merged line reuses the first line's style so its color matches vanilla.
            net.minecraft.network.chat.Style style = first.getStyle();
            // Remove dupes (indices 1+) in reverse so earlier indices stay valid.
            for (int i = indices.size() - 1; i >= 1; i--) {
                // Removes the duplicates in reverse index order, as the comment says, and keeps
                // the first line in place.
                lines.remove(indices.get(i).intValue());
            }
            // Zero and positive totals get "+", and negative ones carry the format's own minus
            // sign. Modifiers 2 and 1 give "+3 Armor Toughness".
            String prefix = total >= 0 ? "+" : "";
            lines.set(indices.get(0), Component.literal(prefix +
                    net.minecraft.world.item.component.ItemAttributeModifiers.ATTRIBUTE_MODIFIER_FORMAT.format(total)
                    + " Armor Toughness").withStyle(style));
        });

        ItemTooltipCallback.EVENT.register((stack, ctx, tt, lines) -> {
            // Only the crystal knife gets the extra line, appended at the end.
            if (stack.getItem() != com.example.ModItems.CRYSTAL_KNIFE) return;
            lines.add(Component.literal("Poisons on hit")
                    .withStyle(ChatFormatting.DARK_PURPLE));
        });
        // Moves the line whose text is exactly "Adventurer Mod" to the bottom.
        ItemTooltipCallback.EVENT.register((stack, ctx, tt, lines) -> {
            int idx = -1;
            for (int i = 0; i < lines.size(); i++) {
                if (lines.get(i).getString().equals("Adventurer Mod")) {
                    idx = i;
                    break;
                }
            }
            // Nothing changes when the line is missing or already last. Lines that later callbacks
            // append can still end up below it.
            if (idx < 0 || idx == lines.size() - 1) return;
            Component modName = lines.remove(idx);
            lines.add(modName);
        });
        ItemTooltipCallback.EVENT.register((stack, ctx, tt, lines) -> {
            // Melee items map through fromMeleeItem. Bow and crossbow share BOW mastery, shields
            // use SHIELD, and other items get no line.
            WeaponMasteryType type = WeaponMasteryType.fromMeleeItem(stack);
            if (type == null) {
                if (stack.is(net.minecraft.world.item.Items.BOW) || stack.is(net.minecraft.world.item.Items.CROSSBOW)) {
                    type = WeaponMasteryType.BOW;
                } else if (stack.is(net.minecraft.world.item.Items.SHIELD)) {
                    type = WeaponMasteryType.SHIELD;
                } else {
                    return;
                }
            }
            int level = ClientMasteryState.getLevel(type);
            Component line = Component.literal(type.masteryLabel() + " " + level + "/10")
                    .withStyle(net.minecraft.network.chat.Style.EMPTY.withColor(WeaponMasteryType.MASTERY_COLOR));
            // Math.min(1, size) places the line right under the item name, or at index 0 on an
            // empty list. Later callbacks that also insert at index 1 push it down.
            lines.add(Math.min(1, lines.size()), line);
        });
        ItemTooltipCallback.EVENT.register((stack, ctx, tt, lines) -> {
            var item = stack.getItem();
            // Only the four Crystarite armor pieces get the mana lines.
            if (item != com.example.ModItems.CRYSTARITE_HELMET
                    && item != com.example.ModItems.CRYSTARITE_CHESTPLATE
                    && item != com.example.ModItems.CRYSTARITE_LEGGINGS
                    && item != com.example.ModItems.CRYSTARITE_BOOTS) return;
            // These values are fixed text per piece and do not come from any component.
            int maxManaPct = 2;
            int manaRegenPct = 1;
            Component maxManaLine = Component.literal("+" + maxManaPct + "% Max Mana")
                    .withStyle(ChatFormatting.DARK_PURPLE);
            Component manaRegenLine = Component.literal("+" + manaRegenPct + "% Mana Regen")
                    .withStyle(ChatFormatting.DARK_PURPLE);
            // The registry id string is the line that advanced tooltips show. The mana lines go
            // just above it so the id stays below them.
            String itemIdStr = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item).toString();
            int idIdx = -1;
            for (int i = 0; i < lines.size(); i++) {
                if (lines.get(i).getString().equals(itemIdStr)) {
                    idIdx = i;
                    break;
                }
            }
            if (idIdx >= 0) {
                // Without an id line, both lines are appended at the end.
                lines.addAll(idIdx, List.of(maxManaLine, manaRegenLine));
            } else {
                lines.add(maxManaLine);
                lines.add(manaRegenLine);
            }
        });
        ItemTooltipCallback.EVENT.register((stack, ctx, tt, lines) -> {
            if (stack.getItem() != com.example.ModItems.HOMEMADE_SOUP) return;
            // A soup with no contents component gets no extra lines.
            SoupContents contents = stack.get(com.example.ModDataComponents.SOUP_CONTENTS);
            if (contents == null) return;
            List<Component> block = new ArrayList<>();
            // Locale.ROOT keeps the decimal point as "." in every locale. A saturation of 7.2
            // shows as "7.2".
            block.add(Component.literal("Food: " + contents.nutrition()
                    + "  Saturation: " + String.format(Locale.ROOT, "%.1f", contents.saturation()))
                    .withStyle(ChatFormatting.GRAY));
            for (SoupContents.Effect eff : contents.effects()) {
                // Hidden effects stay off the tooltip.
                if (eff.hidden()) continue;
                MobEffect mobEffect = eff.effect().value();
                MutableComponent line = Component.translatable(mobEffect.getDescriptionId());
                if (eff.amplifier() > 0) {
                    line = Component.translatable("potion.withAmplifier", line,
                            Component.translatable("potion.potency." + eff.amplifier()));
                }
                // Duration is in ticks, 20 per second, and durations of 20 ticks or less show no
                // time. Example: 1250 ticks is 62 s, which shows as "1:02".
                if (eff.duration() > 20) {
                    int total = eff.duration() / 20;
                    int mins = total / 60;
                    int secs = total % 60;
                    String dur = mins + ":" + (secs < 10 ? "0" + secs : String.valueOf(secs));
                    line = Component.translatable("potion.withDuration", line, dur);
                }
                // Harmful effects are red and neutral ones gray. Any other category, beneficial
                // included, is blue.
                ChatFormatting fmt = switch (mobEffect.getCategory()) {
                    case HARMFUL -> ChatFormatting.RED;
                    case NEUTRAL -> ChatFormatting.GRAY;
                    default -> ChatFormatting.BLUE;
                };
                block.add(line.withStyle(fmt));
            }
            // The whole block goes directly under the item name.
            lines.addAll(Math.min(1, lines.size()), block);
        });
        ItemTooltipCallback.EVENT.register((stack, ctx, tt, lines) -> {
            if (stack.getItem() != com.example.ModItems.HOMEMADE_SANDWICH) return;
            var contents = stack.get(com.example.ModDataComponents.SANDWICH_CONTENTS);
            // A sandwich with no contents component gets no line.
            if (contents == null) return;
            Component line = Component.literal("Food: " + contents.nutrition()
                    + "  Saturation: " + String.format(Locale.ROOT, "%.1f", contents.saturationValue()))
                    .withStyle(ChatFormatting.GRAY);
            lines.add(Math.min(1, lines.size()), line);
        });
        // Only the loose brooch item shows its roll.
        ItemTooltipCallback.EVENT.register((stack, ctx, tt, lines) -> {
            if (stack.getItem() != com.example.ModItems.BROOCH) return;
            BroochRoll roll = stack.get(com.example.ModDataComponents.ROLLED_BROOCH);
            if (roll == null) return;
            List<Component> block = new ArrayList<>();
            // Capitalizing the rarity turns RARE into "Rare Brooch", colored by the rarity.
            block.add(Component.literal(capitalize(roll.rarity().name()) + " Brooch")
                    .withStyle(roll.rarity().color()));
            for (BroochRoll.AffixRoll affix : roll.affixes()) {
                // Affix values are fractions. 0.035 becomes "+3.5% " followed by the affix label.
                String pct = String.format(Locale.ROOT, "%.1f", affix.value() * 100f);
                block.add(Component.literal("+" + pct + "% " + affix.type().label())
                        .withStyle(ChatFormatting.GRAY));
            }
            lines.addAll(Math.min(1, lines.size()), block);
        });
        // Runs for any item carrying a socketed brooch component. The affix lines are indented
        // under the "Socketed:" title.
        ItemTooltipCallback.EVENT.register((stack, ctx, tt, lines) -> {
            BroochRoll roll = stack.get(com.example.ModDataComponents.SOCKETED_BROOCH);
            if (roll == null) return;
            List<Component> block = new ArrayList<>();
            block.add(Component.literal("Socketed: " + capitalize(roll.rarity().name()) + " Brooch")
                    .withStyle(roll.rarity().color()));
            for (BroochRoll.AffixRoll affix : roll.affixes()) {
                String pct = String.format(Locale.ROOT, "%.1f", affix.value() * 100f);
                block.add(Component.literal("  +" + pct + "% " + affix.type().label())
                        .withStyle(ChatFormatting.GRAY));
            }
            var equippable = stack.get(net.minecraft.core.component.DataComponents.EQUIPPABLE);
            int anchor = -1;
            if (equippable != null) {
                // Builds the attribute header key from the equip slot's name, for example
                // "item.modifiers.chest". The brooch block is placed above that header.
                String headerKey = "item.modifiers." + equippable.slot().getName();
                for (int i = 0; i < lines.size(); i++) {
                    if (isTranslationKey(lines.get(i), headerKey)) {
                        anchor = i;
                        break;
                    }
                }
            }
            // With no equippable component, or no matching header, the block is appended at the
            // end.
            if (anchor >= 0) {
                lines.addAll(anchor, block);
            } else {
                lines.addAll(block);
            }
        });

        // Each registration is wrapped, so one throwing does not stop those after it.
        safeRegister("AdventurerHud", AdventurerHud::register);
        safeRegister("ManaBarHud", ManaBarHud::register);
        safeRegister("XpToastHud", XpToastHud::register);
        safeRegister("CoinToastHud", CoinToastHud::register);
        safeRegister("XpLossHud", XpLossHud::register);
        safeRegister("SpellCooldownHud", SpellCooldownHud::register);
        safeRegister("AdventurerKeybindings", AdventurerKeybindings::register);
        safeRegister("ModHudText", ModHudText::register);
        safeRegister("LockOnClientHandler", LockOnClientHandler::register);
        safeRegister("OldBundleRewardHud", OldBundleRewardHud::register);
        safeRegister("MobLevelClientCache", MobLevelClientCache::register);
        safeRegister("MobLevelTagRenderer", MobLevelTagRenderer::register);
    }

    /**
     * Test a tooltip line for whether it carries a {@link TranslatableContents} with the given
     * key, ignoring any inner format args.
     */
    private static boolean isTranslationKey(Component component, String key) {
        // Only the line's top-level contents are checked. A key nested in a sibling or a format
        // argument does not match.
        return component.getContents() instanceof TranslatableContents tc
                && tc.getKey().equals(key);
    }

    /**
     * Turns "LEGENDARY" into "Legendary". An empty name throws at charAt(0).
     */
    private static String capitalize(String enumName) {
        String lower = enumName.toLowerCase(Locale.ROOT);
        return Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
    }

    /**
     * Catches Throwable, so both exceptions and errors from a registration are logged with their
     * stack trace and init continues. Success is also logged at warn level.
     */
    private static void safeRegister(String name, Runnable registration) {
        try {
            registration.run();
            ExampleMod.LOGGER.warn("[ClientInit] " + name + ".register() completed OK.");
        } catch (Throwable t) {
            ExampleMod.LOGGER.error("[ClientInit] " + name + ".register() THREW: " + t, t);
        }
    }
}

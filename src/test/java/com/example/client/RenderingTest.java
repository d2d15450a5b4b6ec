/*
 * Renders frames in a shared Play game and inspects what the client's render pipeline captured.
 * RenderFrame gives access to registered renderers, baked model roots, extracted entity and
 * block-entity states, particles, particle render states and submitted nodes. The tests cover the
 * mod's entity renderers, model layers and walk animations, the Denizen's tint overlays, a Starvy
 * carried by the player, a stacked sandwich block, lightning and ember particles, the item tint
 * sources and item tooltips. Each check first runs "hud" or ticks, so the captures it reads come
 * from a fresh frame.
 */
package com.example.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.BroochRoll;
import com.example.ModDataComponents;
import com.example.ModItems;
import com.example.Play;
import com.example.SoupContents;
import com.example.client.SandwichBlockEntityRenderer.SandwichRenderState;
import com.example.client.entity.DenizenEntityModel;
import com.example.client.entity.DenizenEntityRenderState;
import com.example.client.entity.DenizenEntityRenderer;
import com.example.client.entity.DenizenTintModel;
import com.example.client.entity.GoldenCreeperRenderer;
import com.example.client.entity.MinotaurEntityRenderState;
import com.example.client.entity.MinotaurEntityRenderer;
import com.example.client.entity.ModEntityModelLayers;
import com.example.client.entity.NightstalkerDrakeEntityModel;
import com.example.client.entity.NightstalkerDrakeEntityRenderer;
import com.example.client.entity.NightstalkerDrakeRearPartRenderer;
import com.example.client.entity.StarvyEntityModel;
import com.example.client.entity.StarvyEntityRenderer;
import com.example.client.entity.StarvyShirtModel;
import com.example.client.particle.EmberParticle;
import com.example.client.particle.LightningBoltParticle;
import com.example.client.particle.LightningBoltRenderState;
import com.example.client.particle.ModParticleLayers;
import com.example.config.AdventurerModConfig;
import com.example.entity.DenizenEntity;
import com.example.entity.MinotaurEntity;
import com.example.entity.ModEntityTypes;
import com.example.entity.StarvyEntity;
import com.example.spells.ActiveToggleTracker;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.client.color.item.ItemTintSources;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector.ModelNode;
import net.minecraft.client.renderer.state.QuadParticleRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.RenderFrame;

/** Renderers, models and animations, the sandwich, particles, item tints and tooltips. */
class RenderingTest {
    @TempDir
    static Path dir;
    static Play play;
    static ServerPlayer player;

    @BeforeAll
    static void start() throws Exception {
        play = new Play(dir);
        player = play.game.player();
        play.run("/adventurer set level Player 12");
        // The levelled Minotaur is never a caster or a General, whose spells could move or kill what is drawn.
        AdventurerModConfig.INSTANCE.mobScaling.spellcasterChance = AdventurerModConfig.INSTANCE.mobScaling.generalChance = 0F;
    }

    static Entity summon(String id, double x, double z) {
        String out = play.run("summon " + id + " " + x + " 64 " + z);
        // The summon reply is cut to the number after " as ", the entity id; (?s) lets .* cross
        // line breaks.
        return player.level().getEntity(Integer.parseInt(out.replaceAll("(?s).* as (\\d+).*", "$1").trim()));
    }

    /** The model submitted for the render state in the last frame. */
    static <M> M submitted(Class<M> type, Object state) {
        // Takes the first ModelNode whose state is the very same object (==) and whose model has
        // the given type. If the frame submitted none it throws, which fails the calling test.
        return RenderFrame.standin$submitted().stream()
                .filter(n -> n instanceof ModelNode m && m.state() == state && type.isInstance(m.model()))
                .map(n -> type.cast(((ModelNode) n).model())).findFirst().orElseThrow();
    }

    @Test
    void everyRendererAndLayerBuildsAndLiveEntitiesAreExtractedPosedAndAnimated() {
        // Each mob gets its own spot several blocks from the others and from the player, so none
        // of them overlap.
        MinotaurEntity minotaur = (MinotaurEntity) summon("adventurermod:minotaur", 4, 4);
        DenizenEntity denizen = (DenizenEntity) summon("adventurermod:denizen", -4, 4);
        StarvyEntity starvy = (StarvyEntity) summon("adventurermod:starvy", 4, -4);
        Entity drake = summon("adventurermod:nightstalker_drake", 8, -8);
        Entity creeper = summon("adventurermod:golden_creeper", -6, -6);
        // Taming the Starvy before the frame makes its extracted state report tame.
        starvy.tame(player);
        // A tick and then "hud" advance the world and draw one frame, filling RenderFrame's
        // captures.
        play.run("tick", "hud");

        // Maps each entity type to the renderer the client registered for it; the drake's rear
        // part has its own renderer.
        var renderers = RenderFrame.standin$renderers();
        assertInstanceOf(MinotaurEntityRenderer.class, renderers.get(ModEntityTypes.MINOTAUR));
        assertInstanceOf(StarvyEntityRenderer.class, renderers.get(ModEntityTypes.STARVY));
        assertInstanceOf(NightstalkerDrakeEntityRenderer.class, renderers.get(ModEntityTypes.NIGHTSTALKER_DRAKE));
        assertInstanceOf(NightstalkerDrakeRearPartRenderer.class, renderers.get(ModEntityTypes.NIGHTSTALKER_DRAKE_REAR_PART));
        assertInstanceOf(DenizenEntityRenderer.class, renderers.get(ModEntityTypes.DENIZEN));
        assertInstanceOf(GoldenCreeperRenderer.class, renderers.get(ModEntityTypes.GOLDEN_CREEPER));
        for (ModelLayerLocation layer : List.of(ModEntityModelLayers.MINOTAUR, ModEntityModelLayers.STARVY,
                ModEntityModelLayers.STARVY_SHIRT, ModEntityModelLayers.NIGHTSTALKER_DRAKE, ModEntityModelLayers.DENIZEN,
                ModEntityModelLayers.DENIZEN_HAIR, ModEntityModelLayers.DENIZEN_PONYTAIL_BASE, ModEntityModelLayers.DENIZEN_EYES,
                ModEntityModelLayers.DENIZEN_TORSO, ModEntityModelLayers.DENIZEN_HIPS)) {
            // Each listed layer must have a baked root, and the message names whichever one is
            // missing.
            assertTrue(RenderFrame.standin$bakedRoots().containsKey(layer), "baked " + layer);
        }

        var states = RenderFrame.standin$entityStates();
        // The cast also checks the state's type: a renderer extracting a different state fails
        // here with ClassCastException.
        assertTrue(((GoldenCreeperRenderer.GoldenCreeperRenderState) states.get(creeper.getId())).isGolden);
        StarvyEntityRenderer.StarvyRenderState starvyState = (StarvyEntityRenderer.StarvyRenderState) states.get(starvy.getId());
        assertTrue(starvyState.tame);
        // These calls throw when nothing matches, so on their own they assert that the shirt layer
        // and the drake model were drawn for those states.
        submitted(StarvyShirtModel.class, starvyState);
        submitted(NightstalkerDrakeEntityModel.class, states.get(drake.getId()));
        // The Denizen's rolled colours reach its state, and each tint overlay is drawn in one of them.
        DenizenEntityRenderState d = (DenizenEntityRenderState) states.get(denizen.getId());
        // The colours are read from the entity in the same order as the state fields below: hair,
        // ponytail base, eyes, torso and hips.
        int[] colours = {denizen.getHairColor(), denizen.getPonytailBaseColor(), denizen.getEyesColor(),
                denizen.getTorsoColor(), denizen.getHipsColor()};
        assertEquals(Arrays.toString(colours), Arrays.toString(new int[] {d.hairColor, d.ponytailBaseColor, d.eyesColor,
                d.torsoColor, d.hipsColor}));
        List<Integer> tints = RenderFrame.standin$submitted().stream()
                .filter(n -> n instanceof ModelNode m && m.model() instanceof DenizenTintModel)
                .map(n -> ((ModelNode) n).tintedColor()).toList();
        // Each colour is ORed with 0xFF000000 to make it opaque, so 0x336699 becomes 0xFF336699;
        // the overlays must be submitted in that same order.
        assertEquals(Arrays.stream(colours).map(c -> 0xFF000000 | c).boxed().toList(), tints);

        // At rest nothing is animated. One process holds both sides, so the entities' client-side tick (which
        // starts their animations as they move) does not run: start the walks as it would.
        ModelPart minotaurLeg = RenderFrame.standin$bakedRoots().get(ModEntityModelLayers.MINOTAUR)
                .getChild("controller").getChild("leg_left");
        assertEquals(0f, minotaurLeg.xRot);
        // start(tickCount) marks the walk as begun at the current tick, as the client-side tick
        // would.
        minotaur.walkAnimationState.start(minotaur.tickCount);
        denizen.walkAnimationState.start(denizen.tickCount);
        // Two ticks and a frame give the animation time to swing the leg away from zero.
        play.run("tick 2", "hud");
        states = RenderFrame.standin$entityStates();
        MinotaurEntityRenderState m = (MinotaurEntityRenderState) states.get(minotaur.getId());
        assertTrue(m.walkAnimationState.isStarted(), "the state the frame extracted");
        assertNotEquals(0f, minotaurLeg.xRot, "the walk swings the legs");
        d = (DenizenEntityRenderState) states.get(denizen.getId());
        // The arm of the body model must be rotated, and the tint overlay's arm must carry the
        // same rotation.
        float arm = submitted(DenizenEntityModel.class, d).root().getChild("right_arm_base").xRot;
        assertNotEquals(0f, arm);
        assertEquals(arm, submitted(DenizenTintModel.class, d).root().getChild("right_arm_base").xRot,
                "the tint overlays move with the body");

        // A Starvy picked up rides on the player's back, drawn by the players' renderer.
        play.run("key sneak");
        play.run("give minecraft:air", "use " + starvy.getId(), "hud");
        play.run("key sneak");
        assertTrue(starvy.isRemoved(), "lifted off the ground");
        // The Starvy's model is still submitted while it is gone from the world, so the player's
        // rendering draws it.
        assertTrue(RenderFrame.standin$submitted().stream().anyMatch(n -> n instanceof ModelNode node
                && node.model() instanceof StarvyEntityModel));
        // The Starvy is already removed, so only the other four are discarded.
        for (Entity e : List.of(minotaur, denizen, drake, creeper)) e.discard();
    }

    @Test
    void aPlacedSandwichIsDrawnBreadFillingsAndCap() {
        BlockPos pos = new BlockPos(5, 64, -5);
        play.run("give minecraft:bread");
        // Sneak is held while the bread is used on the block below, which starts the sandwich at y
        // 64.
        play.run("key sneak");
        play.run("use 5 63 -5");
        play.run("key sneak");
        // Each further item used on the sandwich adds a layer on top of it.
        play.run("give minecraft:apple", "use 5 64 -5", "give minecraft:cooked_beef", "use 5 64 -5", "hud");
        // layers reads the items bottom to top from the block entity's render state.
        assertEquals(List.of(Items.BREAD, Items.APPLE, Items.COOKED_BEEF), layers(pos));
        // A second bread closes the sandwich as the fourth layer, the cap.
        play.run("give minecraft:bread", "use 5 64 -5", "hud");
        assertEquals(List.of(Items.BREAD, Items.APPLE, Items.COOKED_BEEF, Items.BREAD), layers(pos));
        // One item node per layer: bread, apple, beef and bread give 4.
        assertEquals(4, RenderFrame.standin$submitted().stream().filter(n -> n instanceof SubmitNodeCollector.ItemNode).count());
    }

    static List<Item> layers(BlockPos pos) {
        SandwichRenderState state = (SandwichRenderState) RenderFrame.standin$blockEntityStates().get(pos);
        // Each layer's state is reduced to the item of its first model layer.
        return state.layers.stream().map(l -> l.standin$layers().get(0).getItem()).toList();
    }

    @Test
    void spellsLightningAndEmbersBecomeParticlesAndTheirRenderStates() {
        // Lightning Dash strikes a bolt from the eyes to where the player lands.
        play.run("tp 0.5 64 0.5", "look 0.5 65.6 10.5", "/adventurer skill set Player tier2 a lightning_dash",
                "/adventurer mana replenish Player", "key first_spell", "hud");
        assertTrue(RenderFrame.standin$particles().stream().anyMatch(p -> p instanceof LightningBoltParticle));
        LightningBoltRenderState bolts = RenderFrame.standin$particleStates().stream()
                .filter(s -> s instanceof LightningBoltRenderState).map(s -> (LightningBoltRenderState) s).findFirst().orElseThrow();
        // The strike is told apart from any other bolt by its tube scale of 0.8.
        LightningBoltRenderState.BoltInstance strike = bolts.bolts().stream().filter(b -> b.tubeScale() == 0.8f).findFirst().orElseThrow();
        var start = strike.segments().get(0)[0];
        var end = strike.segments().get(strike.segments().size() - 1)[1];
        // The first segment's start and the last segment's end span the whole bolt; landing at z
        // 8.5, for example, gives a z length of 8 within one block.
        assertEquals(player.position().z - 0.5, end.subtract(start).z, 1.0, "from the eyes at z 0.5 to where the dash ended");
        assertTrue(RenderFrame.standin$submitted().stream().anyMatch(n -> n instanceof SubmitNodeCollector.CustomGeometryNode g
                && !g.vertices().isEmpty()), "the bolts are drawn as tubes");
        // 7 ticks outlast the 6-tick strike.
        play.run("tick 7");
        assertFalse(RenderFrame.standin$particles().stream().anyMatch(p -> p instanceof LightningBoltParticle), "a strike lasts 6 ticks");

        // Fiery Cloak flares up in embers: glowing, additive, white-hot at first.
        play.run("tp 0.5 64 0.5", "/adventurer skill set Player tier4 a fiery_cloak", "key second_spell", "hud");
        // The cloak is forced off right after the frame; the embers it already spawned remain to
        // be checked.
        ActiveToggleTracker.forceOff(player);
        assertTrue(RenderFrame.standin$particles().stream().anyMatch(p -> p instanceof EmberParticle));
        List<QuadParticleRenderState.Quad> embers = RenderFrame.standin$particleStates().stream()
                .filter(s -> s instanceof QuadParticleRenderState).flatMap(s -> ((QuadParticleRenderState) s).quads().stream())
                .filter(q -> q.layer() == ModParticleLayers.EMBER_ADDITIVE).toList();
        assertFalse(embers.isEmpty());
        for (QuadParticleRenderState.Quad q : embers) {
            // Every ember quad carries the same fixed light value, whatever the light around it.
            assertEquals(0xF000F0, q.lightCoords());
            // A blue near 0.9 is the white-hot starting colour.
            assertEquals(0.9f, q.blue(), 1e-6f);
        }
        // 35 ticks outlast even the longest-lived ember, at 34 ticks.
        play.run("tick 35");
        assertFalse(RenderFrame.standin$particles().stream().anyMatch(p -> p instanceof EmberParticle), "embers live 20-34 ticks");
    }

    @Test
    void itemTintsAndTooltipsShowBroochSoupCrystariteKnifeAndMastery() {
        play.run("/adventurer give brooch Player rare", "/adventurer mastery set Player sword 2", "tick 20");
        ItemStack brooch = player.getInventory().getItems().stream().filter(s -> s.is(ModItems.BROOCH)).findFirst().orElseThrow();
        BroochRoll roll = brooch.get(ModDataComponents.ROLLED_BROOCH);
        ItemStack soup = new ItemStack(ModItems.HOMEMADE_SOUP);
        // 6 food and 7.2 saturation, Speed at amplifier 1 for 1800 ticks, and a broth colour of
        // 0x8B4513. 1800 ticks at 20 a second make the 1:30 that the tooltip shows.
        soup.set(ModDataComponents.SOUP_CONTENTS, new SoupContents(6, 7.2f,
                List.of(new SoupContents.Effect(MobEffects.SPEED, 1800, 1, false)), 0x8B4513));

        // Tints, through the tint source types the client registered, as an item model names them.
        Minecraft mc = Minecraft.getInstance();
        // A rolled brooch is tinted with its rarity's colour, made opaque.
        assertEquals(0xFF000000 | roll.rarity().tintColor(), tint("brooch_gem", 0x123456).calculate(brooch, mc.level, mc.player));
        // Without the component, each source falls back to the default it was built with, made
        // opaque.
        assertEquals(0xFF123456, tint("brooch_gem", 0x123456).calculate(new ItemStack(ModItems.BROOCH), mc.level, mc.player),
                "an unrolled brooch keeps the model's default");
        assertEquals(0xFF8B4513, tint("soup_broth", 0x3F76E4).calculate(soup, mc.level, mc.player));
        assertEquals(0xFF3F76E4, tint("soup_broth", 0x3F76E4).calculate(new ItemStack(ModItems.HOMEMADE_SOUP), mc.level, mc.player));

        // Tooltips, as hovering each item in a chest shows them.
        play.run("setblock 4 64 4 minecraft:chest");
        Container chest = (Container) player.level().getBlockEntity(new BlockPos(4, 64, 4));
        List<ItemStack> items = List.of(brooch, soup, new ItemStack(ModItems.CRYSTARITE_HELMET),
                new ItemStack(ModItems.CRYSTAL_KNIFE), new ItemStack(Items.IRON_SWORD));
        // The five items fill chest slots 0 to 4 in order, the slots that the tooltip calls below
        // read.
        for (int i = 0; i < items.size(); i++) chest.setItem(i, items.get(i));
        // Using the chest opens its screen, where the tooltips are read.
        play.run("use 4 64 4");

        List<String> lines = tooltip(0);
        assertTrue(lines.contains("Rare Brooch"), lines.toString());
        for (BroochRoll.AffixRoll affix : roll.affixes()) {
            // Each affix value is a fraction shown as a percent with one decimal, so 0.035 reads
            // "+3.5%" before the label; Locale.ROOT keeps the dot as the decimal separator.
            assertTrue(lines.contains(String.format(Locale.ROOT, "+%.1f%% %s", affix.value() * 100f, affix.type().label())), lines.toString());
        }
        lines = tooltip(1);
        // Index 0 holds the item's name, so the food line comes next.
        assertEquals("Food: 6  Saturation: 7.2", lines.get(1));
        // The effect's translation keys show up unresolved in these texts, so the line is matched
        // by its keys and its 1:30 ending.
        assertTrue(lines.get(2).contains("effect.minecraft.speed") && lines.get(2).contains("potency.1")
                && lines.get(2).endsWith("1:30"), "Speed II for 1:30: " + lines);
        lines = tooltip(2);
        // The helmet's two mana bonuses are the last two tooltip lines.
        assertEquals(List.of("+2% Max Mana", "+1% Mana Regen"), lines.subList(lines.size() - 2, lines.size()), "after the armour's lines");
        lines = tooltip(3);
        assertTrue(lines.containsAll(List.of("5 Attack Damage", "3 Attack Speed", "Poisons on hit")),
                "the knife's +4 damage and -1 speed over the hand's 1 and 4: " + lines);
        // Index 1 comes right after the sword's name.
        assertEquals("Sword Mastery 2/10", tooltip(4).get(1));
        play.run("key inventory"); // the inventory key closes a container screen
    }

    /** The tint source an item model names by type id, with its default colour. */
    static ItemTintSource tint(String id, int fallback) {
        // A compound holding only "default" is parsed by the source type's codec, as an item model
        // would supply it. An unknown id or a failed parse throws and fails the test.
        CompoundTag model = new CompoundTag();
        model.putInt("default", fallback);
        return ItemTintSources.ID_MAPPER.get(Identifier.fromNamespaceAndPath("adventurermod", id)).codec()
                .parse(NbtOps.INSTANCE, model).getOrThrow();
    }

    /** The tooltip of chest slot i: picked up and put back with two clicks, then hovered. */
    static List<String> tooltip(int slot) {
        // Slots are 18 apart on x at a fixed y, so slot 2 is clicked at "444 212".
        String at = (408 + 18 * slot) + " 212";
        // Two clicks pick the stack up and put it back, leaving the pointer over the slot so that
        // its tooltip is drawn.
        play.run("click " + at, "click " + at);
        // Texts holding "container." are untranslated container keys rather than tooltip lines, so
        // they are dropped.
        return play.texts("screen").stream().map(Play.Text::text).filter(t -> !t.contains("container.")).toList();
    }
}

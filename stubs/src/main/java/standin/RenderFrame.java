// Stand-in for the game's level renderer: builds the registered entity and block-entity renderers once, then each frame extracts, poses and submits what the client level shows, and keeps the client's particles.
package standin;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

public final class RenderFrame {
    private static EntityRendererProvider.Context context;
    private static final Map<EntityType<?>, EntityRenderer<?, ?>> RENDERERS = new LinkedHashMap<>();
    private static AvatarRenderer<Player> avatarRenderer;
    private static final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> BLOCK_ENTITY_RENDERERS = new LinkedHashMap<>();
    private static final Map<Integer, EntityRenderState> ENTITY_STATES = new LinkedHashMap<>();
    private static final Map<BlockPos, BlockEntityRenderState> BLOCK_ENTITY_STATES = new LinkedHashMap<>();
    private static List<ParticleGroupRenderState> particleStates = List.of();
    private static SubmitNodeCollector lastFrame = new SubmitNodeCollector();
    private static final Camera CAMERA = new Camera();
    private static ParticleEngine particleEngine;
    private static ClientLevel particleLevel;

    private RenderFrame() {}

    /** Draws one frame: entities, block entities and particles of mc.level, as seen from the player's eyes. */
    public static synchronized void render(Minecraft mc, float partialTick) {
        if (context == null) {
            build();
        }
        if (mc.level == null) {
            return;
        }
        // The camera sits at the player's eye with no interpolation or third-person offset, and
        // stays put when there is no player; Minecraft's camera follows the camera entity,
        // interpolated by partialTick.
        if (mc.player != null) {
            CAMERA.standin$setPosition(mc.player.getEyePosition());
        }
        Vec3 cam = CAMERA.position();
        CameraRenderState cameraState = new CameraRenderState();
        SubmitNodeCollector collector = new SubmitNodeCollector();

        ENTITY_STATES.clear();
        // Every entity with a renderer is drawn, the local player included, whereas Minecraft
        // culls by frustum and distance and skips the camera entity in first person.
        for (Entity entity : mc.level.getAllEntities()) {
            EntityRenderer<Entity, EntityRenderState> renderer = rendererFor(entity);
            if (renderer == null) {
                continue;
            }
            EntityRenderState state = renderer.createRenderState();
            renderer.extractRenderState(entity, state, partialTick);
            ENTITY_STATES.put(entity.getId(), state);
            PoseStack poseStack = new PoseStack();
            // This offset uses the entity's current position, whereas Minecraft interpolates from
            // the previous tick's position by partialTick.
            poseStack.translate(entity.getX() - cam.x, entity.getY() - cam.y, entity.getZ() - cam.z);
            renderer.submit(state, poseStack, collector, cameraState);
        }

        BLOCK_ENTITY_STATES.clear();
        // There is no view-distance check here, whereas Minecraft skips block entities beyond
        // their renderer's view distance.
        for (BlockEntity blockEntity : mc.level.standin$blockEntities()) {
            @SuppressWarnings("unchecked")
            BlockEntityRenderer<BlockEntity, BlockEntityRenderState> renderer =
                    (BlockEntityRenderer<BlockEntity, BlockEntityRenderState>) BLOCK_ENTITY_RENDERERS.get(blockEntity.getType());
            if (renderer == null) {
                continue;
            }
            BlockPos pos = blockEntity.getBlockPos();
            BlockEntityRenderState state = renderer.createRenderState();
            renderer.extractRenderState(blockEntity, state, partialTick, cam, null);
            BLOCK_ENTITY_STATES.put(pos, state);
            PoseStack poseStack = new PoseStack();
            poseStack.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);
            renderer.submit(state, poseStack, collector, cameraState);
        }

        particleStates = particles(mc.level).standin$extract(new Frustum(), CAMERA, partialTick);
        for (ParticleGroupRenderState state : particleStates) {
            state.submit(collector, cameraState);
        }
        lastFrame = collector;
    }

    /** One client tick of the particles. */
    public static synchronized void tick() {
        if (particleEngine != null) {
            particleEngine.standin$tick();
        }
    }

    /** A particle the client level is asked to show: made by its type's registered provider. */
    public static synchronized void addParticle(ParticleOptions options, double x, double y, double z,
                                                double dx, double dy, double dz) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null) {
            particles(level).standin$createParticle(options, x, y, z, dx, dy, dz);
        }
    }

    /** Builds each registered renderer once, and the players' renderer; fires the layer registration for living ones. */
    @SuppressWarnings("unchecked")
    private static void build() {
        context = new EntityRendererProvider.Context(new ItemModelResolver());
        for (Map.Entry<EntityType<?>, EntityRendererProvider<?>> entry : EntityRendererRegistry.standin$providers().entrySet()) {
            EntityRenderer<?, ?> renderer = entry.getValue().create(context);
            RENDERERS.put(entry.getKey(), renderer);
            if (renderer instanceof LivingEntityRenderer<?, ?, ?> living) {
                fireLayerRegistration((EntityType<? extends LivingEntity>) entry.getKey(), living);
            }
        }
        // One wide-model renderer serves every player, whereas Minecraft keeps one renderer per
        // skin model and picks by the player's skin.
        avatarRenderer = new AvatarRenderer<>(context, false);
        fireLayerRegistration(EntityType.PLAYER, avatarRenderer);
        BlockEntityRendererProvider.Context blockContext = new BlockEntityRendererProvider.Context(context.getItemModelResolver());
        BlockEntityRendererRegistry.standin$providers().forEach((type, provider) ->
                BLOCK_ENTITY_RENDERERS.put(type, provider.create(blockContext)));
    }

    private static void fireLayerRegistration(EntityType<? extends LivingEntity> type, LivingEntityRenderer<?, ?, ?> renderer) {
        LivingEntityRenderLayerRegistrationCallback.EVENT.invoker().registerRenderers(type, renderer,
                renderer::standin$addLayer, context);
    }

    @SuppressWarnings("unchecked")
    private static EntityRenderer<Entity, EntityRenderState> rendererFor(Entity entity) {
        if (entity instanceof Player) {
            return (EntityRenderer<Entity, EntityRenderState>) (EntityRenderer<?, ?>) avatarRenderer;
        }
        return (EntityRenderer<Entity, EntityRenderState>) RENDERERS.get(entity.getType());
    }

    private static ParticleEngine particles(ClientLevel level) {
        if (particleEngine == null || particleLevel != level) {
            particleEngine = new ParticleEngine(level);
            particleLevel = level;
        }
        return particleEngine;
    }

    /** Stand-in hook for tests: the renderer built for each entity type. */
    public static synchronized Map<EntityType<?>, EntityRenderer<?, ?>> standin$renderers() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(RENDERERS));
    }

    /** Stand-in hook for tests: the render state each entity (by id) was drawn with in the last frame. */
    public static synchronized Map<Integer, EntityRenderState> standin$entityStates() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(ENTITY_STATES));
    }

    /** Stand-in hook for tests: the render state each block entity (by position) was drawn with in the last frame. */
    public static synchronized Map<BlockPos, BlockEntityRenderState> standin$blockEntityStates() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(BLOCK_ENTITY_STATES));
    }

    /** Stand-in hook for tests: the last root baked for each model layer by the renderers' context. */
    public static synchronized Map<ModelLayerLocation, ModelPart> standin$bakedRoots() {
        return context == null ? Map.of() : Collections.unmodifiableMap(new LinkedHashMap<>(context.standin$baked()));
    }

    /** Stand-in hook for tests: the live particles of the client level. */
    public static synchronized List<Particle> standin$particles() {
        return particleEngine == null ? List.of() : particleEngine.standin$particles();
    }

    /** Stand-in hook for tests: the particle render states extracted in the last frame. */
    public static synchronized List<ParticleGroupRenderState> standin$particleStates() {
        return particleStates;
    }

    /** Stand-in hook for tests: everything submitted in the last frame, in order. */
    public static synchronized List<Object> standin$submitted() {
        return lastFrame.standin$submitted();
    }
}

// Stand-in for Minecraft's KeyframeAnimation: an AnimationDefinition bound to the parts of one model root; applying it poses them.
package net.minecraft.client.animation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.AnimationState;

import org.joml.Vector3f;

/**
 * Binds each bone's channels to the model part of that name, found depth-first below the root,
 * then on apply picks for each channel the keyframe pair around the elapsed seconds and adds the
 * interpolated value to that part.
 */
public class KeyframeAnimation {
    private final AnimationDefinition definition;
    private final List<Entry> entries;

    private KeyframeAnimation(AnimationDefinition definition, List<Entry> entries) {
        this.definition = definition;
        this.entries = entries;
    }

    static KeyframeAnimation bake(ModelPart root, AnimationDefinition definition) {
        List<Entry> entries = new ArrayList<>();
        for (Map.Entry<String, List<AnimationChannel>> bone : definition.boneAnimations().entrySet()) {
            ModelPart part = find(root, bone.getKey());
            if (part == null) {
                throw new IllegalArgumentException("Cannot animate " + bone.getKey() + ", which does not exist in model");
            }
            for (AnimationChannel channel : bone.getValue()) {
                entries.add(new Entry(part, channel.target(), channel.keyframes()));
            }
        }
        return new KeyframeAnimation(definition, List.copyOf(entries));
    }

    /** Poses the bones for the time the state has been running, at ageInTicks; nothing if it is stopped. */
    public void apply(AnimationState state, float ageInTicks) {
        if (state.isStarted()) {
            applyAt((ageInTicks - state.standin$startTick()) / 20.0F, 1.0F);
        }
    }

    private void applyAt(float seconds, float scale) {
        float elapsed = definition.looping() && definition.lengthInSeconds() > 0.0F
                ? seconds % definition.lengthInSeconds() : seconds;
        Vector3f value = new Vector3f();
        for (Entry entry : entries) {
            Keyframe[] keyframes = entry.keyframes();
            if (keyframes.length == 0) {
                continue;
            }
            int a = 0;
            while (a + 1 < keyframes.length && keyframes[a + 1].timestamp() < elapsed) {
                a++;
            }
            int b = Math.min(keyframes.length - 1, a + 1);
            float alpha = b == a ? 0.0F
                    : Math.max(0.0F, Math.min(1.0F,
                            (elapsed - keyframes[a].timestamp()) / (keyframes[b].timestamp() - keyframes[a].timestamp())));
            keyframes[b].interpolation().apply(value, alpha, keyframes, a, b, scale);
            entry.target().apply(entry.part(), value);
        }
    }

    private static ModelPart find(ModelPart part, String name) {
        for (Map.Entry<String, ModelPart> child : part.standin$children().entrySet()) {
            if (child.getKey().equals(name)) {
                return child.getValue();
            }
            ModelPart found = find(child.getValue(), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private record Entry(ModelPart part, AnimationChannel.Target target, Keyframe[] keyframes) {
    }
}

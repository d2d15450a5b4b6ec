// Stand-in for Blaze3D's render pipeline: a location and color target state, built from snippets; no shaders.
package com.mojang.blaze3d.pipeline;

public class RenderPipeline {
    private final String location;
    private final ColorTargetState colorTargetState;

    private RenderPipeline(String location, ColorTargetState colorTargetState) {
        this.location = location;
        this.colorTargetState = colorTargetState;
    }

    /**
     * Snippets are ignored here; Blaze3D's builder starts from their settings.
     */
    public static Builder builder(Snippet... snippets) {
        return new Builder();
    }

    @Override
    public String toString() {
        return "RenderPipeline[" + location + "]";
    }

    /** A reusable piece of pipeline settings. */
    public static class Snippet {
    }

    public static class Builder {
        private String location = "";
        private ColorTargetState colorTargetState;

        public Builder withLocation(String location) {
            this.location = location;
            return this;
        }

        public Builder withColorTargetState(ColorTargetState colorTargetState) {
            this.colorTargetState = colorTargetState;
            return this;
        }

        public RenderPipeline build() {
            return new RenderPipeline(location, colorTargetState);
        }
    }
}

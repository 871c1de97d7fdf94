// Stand-in for NeoForge's RenderLevelStageEvent: posted at each stage of drawing the level, with the model-view matrix.
package net.neoforged.neoforge.client.event;

import org.joml.Matrix4f;

import net.neoforged.bus.api.Event;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final Matrix4f modelViewMatrix;

    public RenderLevelStageEvent(Stage stage, Matrix4f modelViewMatrix) {
        this.stage = stage;
        this.modelViewMatrix = modelViewMatrix;
    }

    public Stage getStage() {
        return stage;
    }

    public Matrix4f getModelViewMatrix() {
        return modelViewMatrix;
    }

    public enum Stage {
        /**
         * Only AFTER_SKY; NeoForge defines many more stages.
         */
        AFTER_SKY
    }
}

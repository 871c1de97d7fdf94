// Stand-in for Blaze3D's RenderSystem: no GL; keeps the render state the mod sets as plain fields.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

/**
 * Every method here only sets a field, whereas Blaze3D's RenderSystem asserts it is on the render
 * thread and passes each change to OpenGL.
 */
public class RenderSystem {
    public static boolean blend;
    public static boolean depthTest = true;
    public static boolean depthMask = true;
    public static boolean cull = true;
    public static float lineWidth = 1F;
    public static Supplier<ShaderInstance> shader;
    public static final float[] shaderColor = {1F, 1F, 1F, 1F};
    public static GlStateManager.SourceFactor blendSource = GlStateManager.SourceFactor.SRC_ALPHA;
    public static GlStateManager.DestFactor blendDest = GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA;

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void disableDepthTest() {
        depthTest = false;
    }

    public static void depthMask(boolean flag) {
        depthMask = flag;
    }

    public static void enableCull() {
        cull = true;
    }

    public static void disableCull() {
        cull = false;
    }

    public static void lineWidth(float width) {
        lineWidth = width;
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier;
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    public static void blendFunc(GlStateManager.SourceFactor source, GlStateManager.DestFactor dest) {
        blendSource = source;
        blendDest = dest;
    }

    public static void defaultBlendFunc() {
        blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
    }
}

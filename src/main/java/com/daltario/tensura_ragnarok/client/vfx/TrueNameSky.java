/*
 * Draws a custom sky for one dimension. A registered DimensionSpecialEffects turns off the vanilla
 * sky and clouds and fixes the fog colour. A handler on the AFTER_SKY render stage then draws its
 * own scene. That handler first draws an opaque, colour-graded box dome around the camera with
 * depth testing and depth writes off. It then switches to additive blending for a pulsing moon,
 * rotating meridian line rays, aurora ribbons and twinkling stars, and finally restores the render
 * state it changed. Motion comes from wall-clock time, while fixed seeds recreate the same ray and
 * star layout every frame.
 */
package com.daltario.tensura_ragnarok.client.vfx;

import com.daltario.tensura_ragnarok.TensuraRagnarok;
import com.daltario.tensura_ragnarok.registry.world.ModDimensions;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Serves both as the effects object for the dimension and as a holder of the static sky-drawing
 * routines.
 */
public class TrueNameSky extends DimensionSpecialEffects {

    /**
     * Key under which onRegisterEffects registers the effects instance.
     */
    public static final ResourceLocation EFFECTS_ID =
            ResourceLocation.fromNamespaceAndPath(TensuraRagnarok.MODID, "true_name_trial");

    // ---- Sky dome ----
    private static final float S = 64.0f;

    // ---- Stars ----
    private static final float STAR_R = 60.0f;
    /**
     * Number of random candidates, not of drawn stars; drawStars rejects some of them.
     */
    private static final int STAR_COUNT = 650;
    /**
     * The random source is rebuilt from this seed every frame, so star positions never change
     * between frames.
     */
    private static final long STAR_SEED = 10842L;

    // ---- Rays ----
    private static final int MERIDIANS = 64;
    /**
     * Each ray arc is sampled at 17 points, which gives 16 line pieces.
     */
    private static final int MERID_SEG = 16;
    /**
     * Fixed seed so every meridian keeps the same phase, speed and hue on every frame.
     */
    private static final long RAY_SEED = 7777L;

    public TrueNameSky() {
        // A NaN cloud level disables clouds, and SkyType.NONE stops vanilla from drawing its own
        // sky under the custom one.
        super(Float.NaN, true, SkyType.NONE, false, false);
    }

    @Override
    public Vec3 getBrightnessDependentFogColor(Vec3 fogColor, float daylight) {
        // Ignores both inputs, so the fog stays the same dark magenta at any time of day.
        return new Vec3(0.18, 0.03, 0.12);
    }

    @Override
    public boolean isFoggyAt(int x, int z) {
        // Reporting every column as foggy makes the renderer use its dense-fog setting across the
        // whole dimension.
        return true;
    }

    public static void onRegisterEffects(RegisterDimensionSpecialEffectsEvent event) {
        event.register(EFFECTS_ID, new TrueNameSky());
    }

    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event fires for several stages, and drawing only at AFTER_SKY places the scene once
        // per frame behind the terrain.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;
        Minecraft mc = Minecraft.getInstance();
        // The level is null when no world is loaded; other dimensions keep their normal sky.
        if (mc.level == null || mc.level.dimension() != ModDimensions.TRUE_NAME_TRIAL) return;

        // Taking nanoTime modulo 10^12 ns (1000 s) before converting to float keeps float
        // precision fine, but the animations jump once every 1000 seconds when the value wraps.
        float timeSec = (float)(System.nanoTime() % 1_000_000_000_000L) / 1_000_000_000.0f;
        float t = timeSec * 0.8f;

        // A JOML copy, so the event's matrix is not changed; vertices are given around the origin,
        // so the sky stays centred on the camera.
        Matrix4f pose = new Matrix4f(event.getModelViewMatrix());

        // ---- Sky dome (depth-free) ----
        RenderSystem.disableDepthTest();
        // With no depth writes, terrain drawn later always covers the sky.
        RenderSystem.depthMask(false);
        // Faces are seen from inside the box, so culling is turned off to keep them visible
        // whatever their winding.
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();

        BufferBuilder dome = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        // Six faces: walls at z=+S and z=-S, walls at x=-S and x=+S, then the top and bottom caps.
        wall(dome, pose, -S, S, S, S, t);
        wall(dome, pose, S, -S, -S, -S, t);
        wallX(dome, pose, -S, -S, S, t);
        wallX(dome, pose, S, S, -S, t);
        cap(dome, pose, S, t);
        cap(dome, pose, -S, t);
        // Submits the dome at once, before blending is switched on for the overlays.
        BufferUploader.drawWithShader(dome.buildOrThrow());

        // ---- Blended overlays ----
        RenderSystem.enableBlend();
        // Additive blending: overlays only brighten, alpha scales how much they add, and overlaps
        // between layers do not depend on draw order.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);

        drawMoon(pose, t);
        drawRays(pose, t);
        drawAuroras(pose, t);
        drawStars(pose, t);

        // Undoes every state change above; line width is reset because drawRays sets it to 2.
        RenderSystem.lineWidth(1.0f);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    // ===== Dome geometry =====

    private static void wall(BufferBuilder b, Matrix4f p, float x0, float x1, float z0, float z1, float t) {
        // Splits the wall at y=0 into a lower and an upper quad, so a vertex exists at the
        // horizon, where vert gives its brightest colour.
        vert(b, p, x0, -S, z0, t); vert(b, p, x1, -S, z1, t);
        vert(b, p, x1, 0, z1, t); vert(b, p, x0, 0, z0, t);
        vert(b, p, x0, 0, z0, t); vert(b, p, x1, 0, z1, t);
        vert(b, p, x1, S, z1, t); vert(b, p, x0, S, z0, t);
    }

    /**
     * Same two-quad layout as wall, but x stays fixed while z runs from z0 to z1.
     */
    private static void wallX(BufferBuilder b, Matrix4f p, float xFixed, float z0, float z1, float t) {
        vert(b, p, xFixed, -S, z0, t); vert(b, p, xFixed, -S, z1, t);
        vert(b, p, xFixed, 0, z1, t); vert(b, p, xFixed, 0, z0, t);
        vert(b, p, xFixed, 0, z0, t); vert(b, p, xFixed, 0, z1, t);
        vert(b, p, xFixed, S, z1, t); vert(b, p, xFixed, S, z0, t);
    }

    /**
     * One quad at height y; at y=±S all four corners take the zenith or nadir colour.
     */
    private static void cap(BufferBuilder b, Matrix4f p, float y, float t) {
        vert(b, p, -S, y, -S, t); vert(b, p, S, y, -S, t);
        vert(b, p, S, y, S, t); vert(b, p, -S, y, S, t);
    }

    /**
     * Colour depends only on height. Vertices exist only at y=-S, 0 and S, so ah is 0 or 1 and
     * each vertex takes an endpoint colour. The smooth gradient comes from interpolation across
     * each quad.
     */
    private static void vert(BufferBuilder b, Matrix4f p, float x, float y, float z, float t) {
        float h = y / S;
        float ah = Mth.clamp(Math.abs(h), 0f, 1f);
        // glow pulses between 0 and 0.12 and brightens only the horizon red. For example, the
        // horizon red runs from 0.62 to 0.74, while the zenith stays at (0.08, 0, 0.22).
        float glow = Mth.sin(t) * 0.5f + 0.5f;
        glow *= 0.12f;

        float r, g, bb;
        if (y >= 0) {
            float cs = (float) Math.pow(ah, 1.2);
            r = Mth.lerp(cs, 0.62f + glow, 0.08f);
            g = Mth.lerp(cs, 0.06f, 0.0f);
            bb = Mth.lerp(cs, 0.18f, 0.22f);
        } else {
            float cs = ah;
            r = Mth.lerp(cs, 0.62f + glow, 0.10f);
            g = Mth.lerp(cs, 0.06f, 0.0f);
            bb = Mth.lerp(cs, 0.18f, 0.06f);
        }
        // Channels are truncated to 0..255, and the dome is fully opaque.
        b.addVertex(p, x, y, z)
                .setColor((int)(r * 255), (int)(g * 255), (int)(bb * 255), 255);
    }

    // ===== Moon =====

    private static void drawMoon(Matrix4f pose, float t) {
        // Moon position (normalized) ≈ (0.3, 0.82, 0.4)
        double sx = 0.3, sy = 0.82, sz = 0.4;
        // The raw vector's length is sqrt(0.9224) ≈ 0.960, so the unit direction is about (0.312,
        // 0.854, 0.416).
        double sl = Math.sqrt(sx * sx + sy * sy + sz * sz);
        sx /= sl; sy /= sl; sz /= sl;

        // View direction — moon appears fixed in the sky
        double vx = sx, vy = sy, vz = sz;

        // Two perpendicular basis vectors
        double refX = vy, refY = -vx, refZ = 0;
        // ref = (vy, -vx, 0) is perpendicular to the direction because their dot product is vx·vy
        // − vy·vx = 0. The fallback covers a straight-up direction, where ref would be zero.
        double rl = Math.sqrt(refX * refX + refY * refY + refZ * refZ);
        if (rl < 0.0001) { refX = 1; refY = 0; refZ = 0; rl = 1; }
        refX /= rl; refY /= rl; refZ /= rl;
        // bitangent = viewDir × refDir
        double uX = vy * refZ - vz * refY;
        double uY = vz * refX - vx * refZ;
        double uZ = vx * refY - vy * refX;

        // Because the depth test is off, draw order rather than this distance decides what covers
        // what.
        float dist = 58f;
        float cx = (float)(vx * dist);
        float cy = (float)(vy * dist);
        float cz = (float)(vz * dist);

        // pulse runs from 0.8 to 1.0, so the halo radius runs from 17.6 to 22 and the core radius
        // from 6.4 to 8.
        float pulse = 0.9f + 0.1f * Mth.sin(t * 0.8f);
        float haloRadius = 22f * pulse;
        float coreRadius = 8f * pulse;

        // Layer 1: outer red halo
        disc(pose, cx, cy, cz, refX, refY, refZ, uX, uY, uZ, haloRadius, 230, 30, 25, 150, 0);
        // Layer 2: inner bright red-pink
        disc(pose, cx, cy, cz, refX, refY, refZ, uX, uY, uZ, coreRadius, 255, 120, 95, 255, 70);
    }

    /**
     * Draws a filled circle in the plane spanned by ref and u, with its alpha going from centreA
     * at the middle to edgeA at the rim. Each call is its own draw.
     */
    private static void disc(Matrix4f p, float cx, float cy, float cz,
                              double refX, double refY, double refZ,
                              double uX, double uY, double uZ,
                              float radius, int r, int g, int b, int centerA, int edgeA) {
        BufferBuilder bb = Tesselator.getInstance()
                .begin(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.POSITION_COLOR);
        bb.addVertex(p, cx, cy, cz).setColor(r, g, b, centerA);
        int segs = 44;
        // The inclusive bound gives 45 rim vertices, and the last one repeats the first to close
        // the fan.
        for (int i = 0; i <= segs; i++) {
            float a = i / (float) segs * (float) (Math.PI * 2.0);
            float cs = Mth.cos(a) * radius;
            float sn = Mth.sin(a) * radius;
            // Rim point = centre + ref·cos·radius + u·sin·radius, which keeps the disc facing the
            // origin.
            bb.addVertex(p, cx + (float)(refX * cs + uX * sn),
                         cy + (float)(refY * cs + uY * sn),
                         cz + (float)(refZ * cs + uZ * sn))
                    .setColor(r, g, b, edgeA);
        }
        BufferUploader.drawWithShader(bb.buildOrThrow());
    }

    // ===== Rays — geodesic line arcs over the dome =====

    private static void drawRays(Matrix4f pose, float t) {
        // Each meridian draws exactly three floats in a fixed order, so the same layout comes back
        // every frame.
        RandomSource rand = RandomSource.create(RAY_SEED);
        RenderSystem.lineWidth(2.0f);
        // Plain GL lines: the position-colour shader can't widen LINES-mode quads, which stay flat.
        BufferBuilder bb = Tesselator.getInstance()
                .begin(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.POSITION_COLOR);

        // Turns the whole fan slowly, 0.035 rad per unit of t.
        float slowPhase = t * 0.035f;
        // 62 keeps the arcs just inside the dome's half-size of 64.
        float radius = S - 2f;
        float phi0 = 0.05f;
        // The arc ends at a polar angle of 1.85 rad, where cos is about −0.276, so rays reach
        // about 17 units below the horizon.
        float phi1 = 1.85f;

        for (int i = 0; i < MERIDIANS; i++) {
            float meridian = (float) i / MERIDIANS * (float) (Math.PI * 2.0) + slowPhase;
            float ct = Mth.cos(meridian);
            float st = Mth.sin(meridian);

            float phase = rand.nextFloat() * 6.2832f;
            float hueSpeed = 0.8f + rand.nextFloat() * 1.6f;
            float hueRand = rand.nextFloat();
            // fade runs from 0.55 to 1.0, with a per-ray speed between 0.8 and 2.4.
            float fade = 0.55f + 0.45f * (
                    Mth.sin(t * hueSpeed + phase) * 0.5f + 0.5f);

            int r, g, b;
            // About 20% of rays are pale pink, 18% violet and the rest red.
            if (hueRand < 0.2f) {
                r = (int)(255 * fade); g = (int)(205 * fade); b = (int)(215 * fade);
            } else if (hueRand < 0.38f) {
                r = (int)(180 * fade); g = (int)(70 * fade); b = (int)(255 * fade);
            } else {
                r = (int)(245 * fade); g = (int)(50 * fade); b = (int)(65 * fade);
            }
            float peakA = 210 * fade;

            float prevX = 0, prevY = 0, prevZ = 0;
            int prevA = 0;
            boolean has = false;
            // DEBUG_LINES takes vertex pairs, so from the second sample on each step emits the
            // previous point and the current one.
            for (int j = 0; j <= MERID_SEG; j++) {
                float vy = (float) j / MERID_SEG;
                float phi = Mth.lerp(vy, phi0, phi1);

                float ph = Mth.sin(phi);
                float pc = Mth.cos(phi);
                float cx = ph * ct * radius;
                float cy = pc * radius;
                float cz = ph * st * radius;

                // Alpha is 35% of the peak at both ends and 100% at mid-arc; for example, with
                // fade 1 it runs from 73 up to 210.
                int a = (int)(peakA * (0.35f + 0.65f * Mth.sin(vy * (float) Math.PI)));

                if (has) {
                    bb.addVertex(pose, prevX, prevY, prevZ).setColor(r, g, b, prevA);
                    bb.addVertex(pose, cx, cy, cz).setColor(r, g, b, a);
                }
                prevX = cx; prevY = cy; prevZ = cz; prevA = a; has = true;
            }
        }

        // All 64 meridians go out in a single draw.
        BufferUploader.drawWithShader(bb.buildOrThrow());
    }

    // ===== Aurora ribbons =====

    private static final int[][] AURORA_COLORS = {
            { 235,  45,  60}, {150,  50, 235}, {210,  35, 140},
    };
    /**
     * With three colours, ribbons 0 to 5 cycle through them twice.
     */
    private static final int AURORA_RIBBONS = 6;
    private static final int AURORA_SEGMENTS = 28;

    private static void drawAuroras(Matrix4f pose, float t) {
        BufferBuilder bb = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);

        for (int ri = 0; ri < AURORA_RIBBONS; ri++) {
            int[] col = AURORA_COLORS[ri % AURORA_COLORS.length];
            // Ribbons start 60° apart; even ribbons drift one way and odd ribbons the other.
            float baseAngle = (float) ri / AURORA_RIBBONS * (float)(Math.PI * 2.0)
                    + t * 0.05f * ((ri % 2 == 0) ? 1f : -1f);
            // Base radii run from 42 to 57, and base heights cycle through 5, 8 and 11.
            float baseRadius = 42f + ri * 3f;
            float ribbonY = 5f + (ri % 3) * 3f;
            // Each ribbon spans 1 radian of azimuth, centred on its base angle.
            float arcWidth = 1.0f;
            // Peak alpha swings between 120 and 200.
            int peakA = (int)(200 * (0.6f + 0.4f * (Mth.sin(t * 0.9f + ri * 2.1f) * 0.5f + 0.5f)));

            for (int s = 0; s < AURORA_SEGMENTS; s++) {
                float u0 = (float) s / AURORA_SEGMENTS;
                float u1 = (float)(s + 1) / AURORA_SEGMENTS;

                float a0 = baseAngle + (u0 - 0.5f) * arcWidth;
                float a1 = baseAngle + (u1 - 0.5f) * arcWidth;
                // Ribbon height waves between 14 and 38, while its distance wobbles by ±7 around
                // the base radius.
                float h0 = 26f + 12f * Mth.sin(t * 0.7f + ri * 1.3f + u0 * 6.5f);
                float h1 = 26f + 12f * Mth.sin(t * 0.7f + ri * 1.3f + u1 * 6.5f);
                float r0 = baseRadius + 7f * Mth.sin(t * 0.5f + u0 * 4.0f + ri);
                float r1 = baseRadius + 7f * Mth.sin(t * 0.5f + u1 * 4.0f + ri);

                float cosA0 = Mth.cos(a0), sinA0 = Mth.sin(a0);
                float cosA1 = Mth.cos(a1), sinA1 = Mth.sin(a1);

                float gx0 = cosA0 * r0, gz0 = sinA0 * r0;
                float gx1 = cosA1 * r1, gz1 = sinA1 * r1;

                // Taken at u0, so the first segment is invisible and alpha peaks near the middle;
                // both bottom corners share this value.
                int segA = (int)(peakA * Mth.sin(u0 * Mth.PI));

                // The bottom edge carries segA and the top edge alpha 0, so each ribbon fades out
                // upward.
                bb.addVertex(pose, gx0, ribbonY, gz0).setColor(col[0], col[1], col[2], segA);
                bb.addVertex(pose, gx1, ribbonY, gz1).setColor(col[0], col[1], col[2], segA);
                bb.addVertex(pose, gx1, ribbonY + h1, gz1).setColor(col[0], col[1], col[2], 0);
                bb.addVertex(pose, gx0, ribbonY + h0, gz0).setColor(col[0], col[1], col[2], 0);
            }
        }

        BufferUploader.drawWithShader(bb.buildOrThrow());
    }

    // ===== Stars =====

    private static void drawStars(Matrix4f pose, float t) {
        // Rebuilt from the fixed seed each frame.
        RandomSource rand = RandomSource.create(STAR_SEED);
        BufferBuilder bb = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);

        for (int i = 0; i < STAR_COUNT; i++) {
            // All seven floats are drawn before the rejection test, so a rejected candidate never
            // shifts the values of the stars after it.
            double x = rand.nextFloat() * 2.0 - 1.0;
            double y = rand.nextFloat() * 2.0 - 1.0;
            double z = rand.nextFloat() * 2.0 - 1.0;
            double len = Math.sqrt(x * x + y * y + z * z);
            float phase = rand.nextFloat() * 6.2832f;
            float speed = 1.5f + rand.nextFloat() * 2.5f;
            float size = 0.35f + rand.nextFloat() * 1.0f;
            boolean warm = rand.nextFloat() < 0.3f;

            // Keeping only points inside the unit ball gives evenly spread directions; very short
            // vectors are dropped before dividing by their length.
            if (len < 0.15 || len > 1.0) continue;
            x /= len; y /= len; z /= len;
            // Drops stars more than slightly below the horizon.
            if (y < -0.05) continue;

            float sx = (float)(x * STAR_R);
            float sy = (float)(y * STAR_R);
            float sz = (float)(z * STAR_R);

            // Same billboard basis as the moon: b is perpendicular to the star direction, and t is
            // their cross product.
            double bx = y, by = -x, bz = 0;
            double bl = Math.sqrt(bx * bx + by * by + bz * bz);
            if (bl < 0.0001) { bx = 1; by = 0; bz = 0; bl = 1; }
            bx /= bl; by /= bl; bz /= bl;
            double tx = y * bz - z * by;
            double ty = z * bx - x * bz;
            double tz = x * by - y * bx;

            // s0 runs from 0.5 to 1 and scales both colour and alpha.
            float s0 = 0.5f + 0.5f * (Mth.sin(t * speed + phase) * 0.5f + 0.5f);

            float cr, cg, cb;
            if (warm) {
                cr = 255 * s0; cg = 60 * s0; cb = 40 * s0;
            } else {
                cr = 225 * s0; cg = 230 * s0; cb = 255 * s0;
            }

            // Corners at ±size, with size between 0.35 and 1.35, make each star 0.7 to 2.7 units
            // wide.
            float nx0 = -size, ny0 = -size;
            float nx1 = size, ny1 = -size;
            float nx2 = size, ny2 = size;
            float nx3 = -size, ny3 = size;
            int sa = (int)(255 * s0);

            corner(bb, pose, sx, sy, sz, bx, by, bz, tx, ty, tz, nx0, ny0, (int)cr, (int)cg, (int)cb, sa);
            corner(bb, pose, sx, sy, sz, bx, by, bz, tx, ty, tz, nx1, ny1, (int)cr, (int)cg, (int)cb, sa);
            corner(bb, pose, sx, sy, sz, bx, by, bz, tx, ty, tz, nx2, ny2, (int)cr, (int)cg, (int)cb, sa);
            corner(bb, pose, sx, sy, sz, bx, by, bz, tx, ty, tz, nx3, ny3, (int)cr, (int)cg, (int)cb, sa);
        }

        BufferUploader.drawWithShader(bb.buildOrThrow());
    }

    /**
     * Places one corner at the star centre offset by ox along b and oy along t.
     */
    private static void corner(BufferBuilder bb, Matrix4f p, float sx,
                                float sy, float sz,
                                double bx, double by, double bz,
                                double tx, double ty, double tz,
                                float ox, float oy, int r, int g, int b, int a) {
        bb.addVertex(p, sx + (float)(bx * ox + tx * oy),
                      sy + (float)(by * ox + ty * oy),
                      sz + (float)(bz * ox + tz * oy)).setColor(r, g, b, a);
    }
}

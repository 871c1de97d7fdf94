package com.daltario.tensura_ragnarok.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Builds the trial arena around a centre point: a rolling plain of dark rock with the shrine dais at
 * its heart, leaning obelisks, scattered boulders and small lava pools. A chiseled blackstone block
 * under the centre marks an arena as built, so it is only carved once.
 */
public final class TrueNameArena {
    private static final int RADIUS = 150;   // ~300 blocks across
    private static final int PLAZA = 11;       // flat dais the shrine sits on
    private static final int BASE_Y = 1;       // grounded plain: shrine at y=1
    private static final long SEED = 40412;

    private TrueNameArena() {
    }

    /** Carves the arena centred on the given x/z; does nothing if it is already built. */
    public static void decorate(ServerLevel level, int cx, int cz) {
        // The marker sits at y=0 under the dais and is placed last, so an interrupted build is
        // carved again in full.
        BlockPos shrineSpot = new BlockPos(cx, 0, cz);
        if (level.getBlockState(shrineSpot).is(Blocks.CHISELED_POLISHED_BLACKSTONE)) {
            return; // arena already built
        }
        // The seed depends only on cx, so arenas with the same x but different z get identical
        // obelisks, boulders and pools.
        RandomSource rng = RandomSource.create(SEED ^ ((long) cx * 341873128712L));

        // Terrain: rolling broken rock filled from the floor up, topped with varied surface rock.
        for (int x = cx - RADIUS; x <= cx + RADIUS; x++) {
            for (int z = cz - RADIUS; z <= cz + RADIUS; z++) {
                double d = Math.sqrt((double) (x - cx) * (x - cx) + (double) (z - cz) * (z - cz));
                if (d > RADIUS) {
                    continue; // outside the circular plain
                }
                // Fill starts one above BASE_Y, so flat ground (h == BASE_Y) gets surface rock
                // only.
                int h = BASE_Y + height(x, z, d);
                for (int y = BASE_Y + 1; y <= h; y++) {
                    // Flag 2 sends the change to clients without notifying neighbouring blocks.
                    level.setBlock(new BlockPos(x, y, z), body(x, z, y).defaultBlockState(), 2);
                }
                // Surface rock on raised ground and inside the inner plain; in the outer 20 blocks it
                // thins out toward the edge.
                if (h > BASE_Y || d < RADIUS - 20 || hash(x, z, 20) < (int) (20 * (1.0 - (d - (RADIUS - 20)) / 20.0))) {
                    level.setBlock(new BlockPos(x, h, z), surface(x, z).defaultBlockState(), 2);
                }
            }
        }

        // The black dais, level with the floor, rimmed by obsidian with a light brick tiling.
        for (int dx = -PLAZA; dx <= PLAZA; dx++) {
            for (int dz = -PLAZA; dz <= PLAZA; dz++) {
                double d = Math.sqrt((double) dx * dx + (double) dz * dz);
                if (d > PLAZA) {
                    continue;
                }
                // Tiles beyond 9.8 blocks out form the obsidian rim, and about 1 in 5 inner tiles
                // become bricks.
                Block stone = d > 9.8 ? Blocks.OBSIDIAN
                        : hash(cx + dx, cz + dz, 10) < 2 ? Blocks.POLISHED_BLACKSTONE_BRICKS : Blocks.POLISHED_BLACKSTONE;
                // height() is zero within PLAZA + 2 blocks, so the dais lies flat and replaces the
                // surface rock there.
                level.setBlock(new BlockPos(cx + dx, BASE_Y, cz + dz), stone.defaultBlockState(), 2);
            }
        }

        // Tall dark obelisks: tapering spires rising one block per segment while leaning along a random heading.
        int obelisks = 16;
        for (int i = 0; i < obelisks; i++) {
            double ang = ((double) i / obelisks) * Math.PI * 2 + rng.nextDouble() * 0.4;
            // Bases stand 30 to 124 blocks out, and leaning can carry a tip up to about 14 blocks
            // further.
            double d = 30 + rng.nextInt(RADIUS - 55);
            double bx = cx + Math.cos(ang) * d;
            double bz = cz + Math.sin(ang) * d;
            int segs = 24 + rng.nextInt(26);          // 24-49 segments
            double startR = 3.2 + rng.nextDouble() * 2.2;
            double heading = rng.nextDouble() * Math.PI * 2;
            double stepAng = 0.28;                    // sideways lean per segment
            int baseY = BASE_Y + height((int) bx, (int) bz, d);
            for (int s = 0; s <= segs; s++) {
                // At s == segs the radius is 0, and the + 0.1 slack still places the single tip
                // block.
                double r = startR * (1.0 - (double) s / segs);   // tapers to a point
                double ax = bx + Math.cos(heading) * stepAng * s;
                double az = bz + Math.sin(heading) * stepAng * s;
                int ri = (int) Math.ceil(r);
                int sxi = (int) Math.round(ax);
                int szi = (int) Math.round(az);
                int sy = baseY + 1 + s;
                // Each segment is a flat disc: ex offsets x and ez offsets z.
                for (int ex = -ri; ex <= ri; ex++) {
                    for (int ez = -ri; ez <= ri; ez++) {
                        if (ex * ex + ez * ez > r * r + 0.1) {
                            continue;
                        }
                        // Every placed block draws from rng, so changing obelisk shape reshuffles
                        // all later boulders and pools.
                        Block m = rng.nextInt(10) < 4 ? Blocks.BLACKSTONE : Blocks.OBSIDIAN;
                        level.setBlock(new BlockPos(sxi + ex, sy, szi + ez), m.defaultBlockState(), 2);
                    }
                }
            }
        }

        // Boulder cloud: small rounded rocks scattered across the plain, each a few shrinking, jittered layers.
        int boulders = 130;
        for (int i = 0; i < boulders; i++) {
            double ang = rng.nextDouble() * Math.PI * 2;
            // Boulders land 17 to 140 blocks out.
            double d = 17 + rng.nextDouble() * (RADIUS - 27);
            int bx = cx + (int) Math.round(Math.cos(ang) * d);
            int bz = cz + (int) Math.round(Math.sin(ang) * d);
            int ground = BASE_Y + height(bx, bz, d);
            int h = 1 + rng.nextInt(3);                  // 1-3 high
            double startR = 1.3 + rng.nextDouble() * 1.3;
            for (int y = 0; y < h; y++) {
                // Each layer shrinks by 0.9. A startR of 1.5 gives layers 1.5 and 0.6, then -0.3
                // stops the loop.
                double r = startR - y * 0.9;
                if (r <= 0.2) {
                    break;
                }
                int ri = (int) Math.ceil(r);
                int lx = bx + (y == 0 ? 0 : rng.nextInt(3) - 1);
                int lz = bz + (y == 0 ? 0 : rng.nextInt(3) - 1);
                for (int ex = -ri; ex <= ri; ex++) {
                    for (int ez = -ri; ez <= ri; ez++) {
                        if (ex * ex + ez * ez > r * r + 0.2) {
                            continue;                        // corners stay empty -> rounded silhouette
                        }
                        if (rng.nextInt(8) == 0) {
                            continue;                        // poke a hole so it isn't a perfect block
                        }
                        Block m;
                        switch (rng.nextInt(6)) {
                        case 0:
                        case 1:
                            m = Blocks.BLACKSTONE;
                            break;
                        case 2:
                        case 3:
                            m = Blocks.BASALT;
                            break;
                        case 4:
                            m = Blocks.POLISHED_BLACKSTONE;
                            break;
                        case 5:
                        default:
                            m = Blocks.OBSIDIAN;
                            break;
                        }
                        level.setBlock(new BlockPos(lx + ex, ground + 1 + y, lz + ez), m.defaultBlockState(), 2);
                    }
                }
            }
        }

        // Lava pools: small pools placed only where the ground around them is flat.
        int pools = 0, target = 14;
        for (int attempt = 0; attempt < 110 && pools < target; attempt++) {
            double ang = rng.nextDouble() * Math.PI * 2;
            // Pools land 21 to 136 blocks out. Only 110 tries are made, so fewer than 14 pools can
            // appear.
            double d = 21 + rng.nextDouble() * (RADIUS - 35);   // distance from the centre
            int px = cx + (int) Math.round(Math.cos(ang) * d);
            int pz = cz + (int) Math.round(Math.sin(ang) * d);
            // All 25 checks reuse the centre's distance d, so only the sine hills, not the plaza
            // or rim fades, can break flatness.
            int g0 = height(px, pz, d);
            // Lava replaces the surface block, sitting flush with the floor.
            int rim = BASE_Y + g0;
            boolean flat = true;
            for (int ex = -2; ex <= 2 && flat; ex++) {
                for (int ez = -2; ez <= 2 && flat; ez++) {
                    if (height(px + ex, pz + ez, d) != g0) {
                        flat = false; // uneven ground, skip this spot
                    }
                }
            }
            if (!flat) {
                continue;
            }
            level.setBlock(new BlockPos(px, rim, pz), Blocks.LAVA.defaultBlockState(), 2);
            int tail = rng.nextInt(3);
            for (int e = 0; e < tail; e++) {
                // Tail 0-2 blocks. Each extra lava block sits one off on x, and blocks after the
                // first are also one off on z.
                level.setBlock(new BlockPos(px + (rng.nextInt(2) * 2 - 1), rim, pz + (e == 0 ? 0 : rng.nextInt(2) * 2 - 1)),
                        Blocks.LAVA.defaultBlockState(), 2);
            }
            for (int ex = -2; ex <= 2; ex++) {
                for (int ez = -2; ez <= 2; ez++) {
                    // Lava cells are skipped so the border never overwrites the pool.
                    if (level.getBlockState(new BlockPos(px + ex, rim, pz + ez)).is(Blocks.LAVA)) {
                        continue;
                    }
                    boolean inner = Math.abs(ex) <= 1 && Math.abs(ez) <= 1;
                    // Inner-ring cells get rock 2 times in 3, and outer-ring cells 1 time in 3.
                    if (inner ? rng.nextInt(3) != 0 : rng.nextInt(3) == 0) {
                        level.setBlock(new BlockPos(px + ex, rim, pz + ez),
                                (rng.nextBoolean() ? Blocks.MAGMA_BLOCK : Blocks.POLISHED_BLACKSTONE).defaultBlockState(), 2);
                    }
                }
            }
            pools++;
        }

        // The marker under the centre now names a completed arena.
        level.setBlock(shrineSpot, Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState(), 2);
    }

    /** Smooth rolling hills: a fixed sine sum tapered out at the rim and eased to zero near the plaza. */
    private static int height(int x, int z, double dist) {
        // Before clamping, the sum ranges from about -3.4 to 5.6.
        double hills = 1.7 * Math.sin(x * 0.055 + 0.7)
                + 1.5 * Math.sin(z * 0.048 + 2.1)
                + 1.3 * Math.sin((x + z) * 0.037 + 4.0) + 1.1;
        // Zero within 13 blocks of the centre, full from 25.
        double plaza = Mth.clamp((dist - PLAZA - 2) / 12.0, 0.0, 1.0);
        // Full up to 130 blocks out, zero from 144.
        double rim = Mth.clamp(((RADIUS - 6) - dist) / 14.0, 0.0, 1.0);
        // The result is always 0-4 blocks above BASE_Y.
        return (int) Math.round(Mth.clamp(hills, 0.0, 4.0) * plaza * rim);
    }

    /** Varied dark surface rock: rare single obsidian, basalt, magma, netherrack and deepslate over broad patches. */
    private static Block surface(int x, int z) {
        // 9 of the 30 values give scattered single blocks, and the rest fall through to the
        // patches.
        int v = hash(x * 31 + 7, z * 17 - 3, 30);
        if (v < 3) return Blocks.OBSIDIAN;
        if (v < 5) return Blocks.BASALT;
        if (v < 6) return Blocks.MAGMA_BLOCK;
        if (v < 7) return Blocks.NETHERRACK;
        if (v < 9) return Blocks.DEEPSLATE;
        // Broad macro-patches so the floor has believable regional stone variation (dark rock dominant).
        int p = hash(Math.floorDiv(x, 5), Math.floorDiv(z, 5), 20);
        if (p < 7) return Blocks.BLACKSTONE;
        if (p < 11) return Blocks.BASALT;
        if (p < 14) return Blocks.SMOOTH_BASALT;
        if (p < 16) return Blocks.POLISHED_BLACKSTONE;
        return Blocks.DEEPSLATE;
    }

    /** Sub-surface fill rock, picked per block by hash. */
    private static Block body(int x, int z, int y) {
        int v = hash(x * 7 + y, z * 13 - y, 10);
        if (v < 4) return Blocks.BLACKSTONE;
        if (v < 7) return Blocks.BASALT;
        return Blocks.DEEPSLATE;
    }

    private static int hash(int x, int z, int mod) {
        // Depends only on x and z, not SEED. Products wrap around in int, and floorMod keeps
        // results in 0 to mod-1 even for negative h.
        int h = x * 374761393 + z * 668265263 + 40412;
        h = (h ^ (h >> 13)) * 1274126177;
        return Math.floorMod(h ^ (h >> 16), mod);
    }
}

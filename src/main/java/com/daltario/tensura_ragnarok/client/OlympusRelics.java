package com.daltario.tensura_ragnarok.client;

import com.daltario.tensura_ragnarok.TensuraRagnarok;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Reads the relics out of tensura_olympus and fires their powers, without tensura_olympus
 * on the compile classpath -- everything goes through reflection at runtime.
 *
 * <p>When tensura_olympus isn't installed, {@link #actives()} is empty.
 */
final class OlympusRelics {
    static final String MODID = "tensura_olympus";

    /**
     * Null until the first actives() call. After that it holds the result for the rest of the
     * session, even when the result is empty.
     */
    private static List<Item> actives;

    private OlympusRelics() {
    }

    static boolean present() {
        return ModList.get().isLoaded(MODID);
    }

    /**
     * Olympus' active relics, each discovered through its own public {@code isActive()}. The
     * result is cached; on any reflection failure it is empty.
     */
    static List<Item> actives() {
        // The list is never rebuilt, so relics registered or activated after the first call are
        // not seen.
        if (actives != null) {
            return actives;
        }
        List<Item> collected = new ArrayList<>();
        if (present()) {
            try {
                Field all = Class.forName("com.daltario.tensura_olympus.registry.item.ModRelics").getField("ALL");
                for (Object supplier : (List<?>) all.get(null)) {
                    Item item = (Item) ((Supplier<?>) supplier).get();
                    // isActive is looked up on each relic's runtime class. If it is missing or
                    // returns a non-boolean, the exception lands in the catch below.
                    if ((boolean) item.getClass().getMethod("isActive").invoke(item)) {
                        collected.add(item);
                    }
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                TensuraRagnarok.LOGGER.warn("Couldn't read Olympus' relics, they stay out of the shared slot", e);
                // Drop relics gathered before the failure, so a failed read always yields an empty
                // list rather than a partial one.
                collected.clear();
            }
        }
        actives = collected;
        return collected;
    }

    /**
     * Fires a relic's power by the ability's own id, through tensura_olympus' own network payload.
     */
    static void fire(ResourceLocation ability) {
        try {
            Class<?> payload = Class.forName("com.daltario.tensura_olympus.network.RelicAbilityPayload");
            var constructor = payload.getConstructor(ResourceLocation.class);
            // Failures are only logged; callers get no signal that the payload was not sent.
            PacketDistributor.sendToServer((CustomPacketPayload) constructor.newInstance(ability));
        } catch (ReflectiveOperationException | RuntimeException e) {
            TensuraRagnarok.LOGGER.warn("Couldn't fire Olympus relic {}", ability, e);
        }
    }
}

/*
 * Declares a NeoForge DeferredRegister aimed at the registry named manascore_race:races and queues
 * four races under the mod id: Ashborn and three races nested inside AshbornRace. Each holder is
 * typed to its concrete race class, so get() needs no cast. The suppliers run only when the
 * register fires during registration, and get() on a holder fails before then.
 */
package com.daltario.tensura_ragnarok.registry.race;

import com.daltario.tensura_ragnarok.TensuraRagnarok;
import com.daltario.tensura_ragnarok.race.AshbornRace;

import io.github.manasmods.manascore.race.api.ManasRace;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * DeferredRegister for Ragnarok races (ASHBORN, EINHERJAR, VALKYR, AESIR).
 * Targets the manascore_race "races" registry.
 */
public class RagnarokRaces {
  public static final DeferredRegister<ManasRace> RACES =
      DeferredRegister.create(ResourceLocation.fromNamespaceAndPath("manascore_race", "races"), TensuraRagnarok.MODID);

  public static final DeferredHolder<ManasRace, AshbornRace> ASHBORN =
      RACES.register("ashborn", AshbornRace::new);

  public static final DeferredHolder<ManasRace, AshbornRace.EinherjarRace> EINHERJAR =
      RACES.register("einherjar", AshbornRace.EinherjarRace::new);

  public static final DeferredHolder<ManasRace, AshbornRace.ValkyrRace> VALKYR =
      RACES.register("valkyr", AshbornRace.ValkyrRace::new);

  public static final DeferredHolder<ManasRace, AshbornRace.AesirRace> AESIR =
      RACES.register("aesir", AshbornRace.AesirRace::new);

  /**
   * Call this during mod construction. It puts the register's listener on the bus before the
   * registry event fires, and that listener is what runs the four constructor references above.
   */
  public static void init(IEventBus modEventBus) {
    RACES.register(modEventBus);
  }
}

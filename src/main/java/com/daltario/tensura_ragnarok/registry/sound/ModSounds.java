/*
 * Registers the mod's sound events through one NeoForge DeferredRegister bound to the vanilla
 * sound event registry. Each holder pairs a registry path with a supplier that builds a
 * variable-range event from the same path through TensuraRagnarok.id. The suppliers run when the
 * register fires during registration, not when the class loads. init must attach the register to
 * the mod event bus before that event, and the holders can be read only afterwards.
 */
package com.daltario.tensura_ragnarok.registry.sound;

import com.daltario.tensura_ragnarok.TensuraRagnarok;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModSounds {
   /**
    * Every path registered below becomes an entry under the mod id in the sound event registry.
    * DeferredRegister rejects a second registration of the same path, so each name in this class
    * must be distinct.
    */
   public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, TensuraRagnarok.MODID);

   /**
    * A variable-range event's hearing distance grows with volume: 16 blocks at volume 1 or lower,
    * otherwise 16 times the volume. Playing this at volume 4 therefore reaches 64 blocks, and at
    * volume 0.5 it still reaches 16.
    */
   public static final DeferredHolder<SoundEvent, SoundEvent> BOSS_FIGHT_MUSIC = SOUNDS.register(
         "boss_fight_music", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("boss_fight_music"))
   );

   /**
    * The path string appears twice, once as the registry name and once as the argument to
    * TensuraRagnarok.id. Both must change together, or the registered name and the event's own
    * location will differ.
    */
   public static final DeferredHolder<SoundEvent, SoundEvent> RAVEN_CAW = SOUNDS.register(
         "raven_caw", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("raven_caw"))
   );

   // --- Per-skill SFX ----------

   // Angrboda
   public static final DeferredHolder<SoundEvent, SoundEvent> ANGRBODA_BLOOM = SOUNDS.register(
         "angrboda_bloom", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("angrboda_bloom")));
   /**
    * The lambda is a supplier, so the SoundEvent is constructed only when the register fires.
    * Loading the class creates none of these event objects.
    */
   public static final DeferredHolder<SoundEvent, SoundEvent> ANGRBODA_TOLL = SOUNDS.register(
         "angrboda_toll", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("angrboda_toll")));
   public static final DeferredHolder<SoundEvent, SoundEvent> ANGRBODA_GIFT = SOUNDS.register(
         "angrboda_gift", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("angrboda_gift")));

   // Thor
   public static final DeferredHolder<SoundEvent, SoundEvent> THOR_BOLT = SOUNDS.register(
         "thor_bolt", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("thor_bolt")));
   /**
    * The client looks up the event's location in the namespace's sounds.json. An event with no
    * entry there is still registered but plays no audible sound.
    */
   public static final DeferredHolder<SoundEvent, SoundEvent> THOR_WRATH = SOUNDS.register(
         "thor_wrath", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("thor_wrath")));
   public static final DeferredHolder<SoundEvent, SoundEvent> THOR_ARC = SOUNDS.register(
         "thor_arc", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("thor_arc")));

   // Fenrir
   public static final DeferredHolder<SoundEvent, SoundEvent> FENRIR_HOWL = SOUNDS.register(
         "fenrir_howl", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("fenrir_howl")));
   /**
    * DeferredHolder implements Holder, so callers can pass the holder wherever a Holder of
    * SoundEvent is accepted, or call get() for the event itself. Either way, the value exists only
    * after registration has run.
    */
   public static final DeferredHolder<SoundEvent, SoundEvent> FENRIR_LUNGE = SOUNDS.register(
         "fenrir_lunge", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("fenrir_lunge")));
   public static final DeferredHolder<SoundEvent, SoundEvent> FENRIR_CHAIN = SOUNDS.register(
         "fenrir_chain", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("fenrir_chain")));

   // Baldur
   public static final DeferredHolder<SoundEvent, SoundEvent> BALDUR_LANCE = SOUNDS.register(
         "baldur_lance", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("baldur_lance")));
   /**
    * Adding a cue takes one more register call in this class and a matching sounds.json entry. The
    * new field is queued along with the others when the class initializes.
    */
   public static final DeferredHolder<SoundEvent, SoundEvent> BALDUR_NOON = SOUNDS.register(
         "baldur_noon", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("baldur_noon")));
   public static final DeferredHolder<SoundEvent, SoundEvent> BALDUR_HYMN = SOUNDS.register(
         "baldur_hymn", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("baldur_hymn")));

   // Tyr
   public static final DeferredHolder<SoundEvent, SoundEvent> TYR_VERDICT = SOUNDS.register(
         "tyr_verdict", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("tyr_verdict")));
   /**
    * Static fields initialize in textual order, so the entries are queued in the order declared
    * here. Callers still reach each one through its own holder or name.
    */
   public static final DeferredHolder<SoundEvent, SoundEvent> TYR_OATH = SOUNDS.register(
         "tyr_oath", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("tyr_oath")));
   public static final DeferredHolder<SoundEvent, SoundEvent> TYR_CUT = SOUNDS.register(
         "tyr_cut", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("tyr_cut")));

   // Serpent
   public static final DeferredHolder<SoundEvent, SoundEvent> SERPENT_SURGE = SOUNDS.register(
         "serpent_surge", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("serpent_surge")));
   public static final DeferredHolder<SoundEvent, SoundEvent> SERPENT_WRATH = SOUNDS.register(
         "serpent_wrath", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("serpent_wrath")));

   // Njord
   public static final DeferredHolder<SoundEvent, SoundEvent> NJORD_WAKE = SOUNDS.register(
         "njord_wake", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("njord_wake")));
   /**
    * Every holder follows the same pattern, so a path typed differently in its two places produces
    * an event whose location does not match its registry name.
    */
   public static final DeferredHolder<SoundEvent, SoundEvent> NJORD_RUSH = SOUNDS.register(
         "njord_rush", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("njord_rush")));

   // Heimdall
   public static final DeferredHolder<SoundEvent, SoundEvent> HEIMDALL_HORN = SOUNDS.register(
         "heimdall_horn", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("heimdall_horn")));
   public static final DeferredHolder<SoundEvent, SoundEvent> HEIMDALL_BRIDGE = SOUNDS.register(
         "heimdall_bridge", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("heimdall_bridge")));

   // Loki
   public static final DeferredHolder<SoundEvent, SoundEvent> LOKI_VANISH = SOUNDS.register(
         "loki_vanish", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("loki_vanish")));
   /**
    * These holders are public static finals and are never reassigned. Any class can play one by
    * reading the field, as long as it does so after registration.
    */
   public static final DeferredHolder<SoundEvent, SoundEvent> LOKI_STRIKE = SOUNDS.register(
         "loki_strike", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("loki_strike")));

   // Odin
   public static final DeferredHolder<SoundEvent, SoundEvent> ODIN_SPEAR = SOUNDS.register(
         "odin_spear", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("odin_spear")));
   public static final DeferredHolder<SoundEvent, SoundEvent> ODIN_EYE = SOUNDS.register(
         "odin_eye", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("odin_eye")));
   public static final DeferredHolder<SoundEvent, SoundEvent> ODIN_GATHER = SOUNDS.register(
         "odin_gather", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("odin_gather")));

   // Fafnir
   public static final DeferredHolder<SoundEvent, SoundEvent> FAFNIR_FIRE = SOUNDS.register(
         "fafnir_fire", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("fafnir_fire")));

   // Sigurd
   public static final DeferredHolder<SoundEvent, SoundEvent> SIGURD_GRAM = SOUNDS.register(
         "sigurd_gram", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("sigurd_gram")));
   /**
    * Variable range applies here too, so a quiet playback below volume 1 is not heard any closer
    * than 16 blocks. Only raising the volume above 1 extends the distance.
    */
   public static final DeferredHolder<SoundEvent, SoundEvent> SIGURD_CUT = SOUNDS.register(
         "sigurd_cut", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("sigurd_cut")));

   // Ymir
   public static final DeferredHolder<SoundEvent, SoundEvent> YMIR_STOMP = SOUNDS.register(
         "ymir_stomp", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("ymir_stomp")));

   // Surtr
   public static final DeferredHolder<SoundEvent, SoundEvent> SURTR_SWORD = SOUNDS.register(
         "surtr_sword", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("surtr_sword")));
   public static final DeferredHolder<SoundEvent, SoundEvent> SURTR_REALM = SOUNDS.register(
         "surtr_realm", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("surtr_realm")));
   public static final DeferredHolder<SoundEvent, SoundEvent> SURTR_CLEAVE = SOUNDS.register(
         "surtr_cleave", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("surtr_cleave")));

   // Mimir
   public static final DeferredHolder<SoundEvent, SoundEvent> MIMIR_VERDICT = SOUNDS.register(
         "mimir_verdict", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("mimir_verdict")));
   /**
    * Ranges are not fixed at creation, so the same event can be played near or far by changing
    * only the volume passed when it is played.
    */
   public static final DeferredHolder<SoundEvent, SoundEvent> MIMIR_SIGHT = SOUNDS.register(
         "mimir_sight", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("mimir_sight")));

   // Hel
   public static final DeferredHolder<SoundEvent, SoundEvent> HEL_TOLL = SOUNDS.register(
         "hel_toll", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("hel_toll")));
   public static final DeferredHolder<SoundEvent, SoundEvent> HEL_REAP = SOUNDS.register(
         "hel_reap", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("hel_reap")));
   public static final DeferredHolder<SoundEvent, SoundEvent> HEL_GATE = SOUNDS.register(
         "hel_gate", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("hel_gate")));

   // Mother of Monsters
   public static final DeferredHolder<SoundEvent, SoundEvent> MOTHER_RISE = SOUNDS.register(
         "mother_rise", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("mother_rise")));

   // Freya
   public static final DeferredHolder<SoundEvent, SoundEvent> FREYA_DIVE = SOUNDS.register(
         "freya_dive", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("freya_dive")));
   public static final DeferredHolder<SoundEvent, SoundEvent> FREYA_BLESS = SOUNDS.register(
         "freya_bless", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("freya_bless")));
   /**
    * Removing a field here also removes its registry entry. Any code still reading that field will
    * then fail to compile, which exposes every place that used it.
    */
   public static final DeferredHolder<SoundEvent, SoundEvent> FREYA_LANCE = SOUNDS.register(
         "freya_lance", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("freya_lance")));

   // --- Shared generic cues ---
   public static final DeferredHolder<SoundEvent, SoundEvent> IMPACT_LOW = SOUNDS.register(
         "impact_low", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("impact_low")));
   /**
    * The shared cues below are registered exactly like the themed ones. They differ only in path,
    * and nothing here ties them to a particular skill.
    */
   public static final DeferredHolder<SoundEvent, SoundEvent> IMPACT_CRACK = SOUNDS.register(
         "impact_crack", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("impact_crack")));
   public static final DeferredHolder<SoundEvent, SoundEvent> WHOOSH_LOW = SOUNDS.register(
         "whoosh_low", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("whoosh_low")));
   /**
    * This is the last entry queued. Nothing depends on its position, because lookups go through
    * the holder rather than through an index.
    */
   public static final DeferredHolder<SoundEvent, SoundEvent> RISER = SOUNDS.register(
         "riser", () -> SoundEvent.createVariableRangeEvent(TensuraRagnarok.id("riser")));

   /**
    * Must run while the mod is being constructed, so the register's listener is on the bus before
    * the registry event fires. Otherwise no holder is ever bound, and every get() fails.
    */
   public static void init(IEventBus modEventBus) {
      // Reading SOUNDS here means the class is already initialized, so every field above has
      // queued its entry before the listener is attached.
      SOUNDS.register(modEventBus);
   }
}

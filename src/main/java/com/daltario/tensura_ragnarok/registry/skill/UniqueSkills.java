/*
 * Creates eighteen unique skill suppliers through SkillRegistration.register, each from a
 * lower-case path and a constructor reference, and gathers them into ALL in declaration order. All
 * of them are static finals, so the register calls and the list are built together when the class
 * is initialized. init has an empty body, and calling it forces that initialization. ALL holds
 * suppliers of BaseUniqueSkill subtypes, so a skill class outside that hierarchy cannot be listed.
 */
package com.daltario.tensura_ragnarok.registry.skill;

import com.daltario.tensura_ragnarok.ability.skill.unique.BaseUniqueSkill;
import com.daltario.tensura_ragnarok.ability.skill.unique.CourageOathSkill;
import com.daltario.tensura_ragnarok.ability.skill.unique.DragonHoardSkill;
import com.daltario.tensura_ragnarok.ability.skill.unique.FafnirsBaneSkill;
import com.daltario.tensura_ragnarok.ability.skill.unique.GjallarhornCallSkill;
import com.daltario.tensura_ragnarok.ability.skill.unique.GleamingAuraSkill;
import com.daltario.tensura_ragnarok.ability.skill.unique.HelheimsClaimSkill;
import com.daltario.tensura_ragnarok.ability.skill.unique.JotunnBodySkill;
import com.daltario.tensura_ragnarok.ability.skill.unique.MimirsCounselSkill;
import com.daltario.tensura_ragnarok.ability.skill.unique.MotherOfMonstersSkill;
import com.daltario.tensura_ragnarok.ability.skill.unique.NjordsBountySkill;
import com.daltario.tensura_ragnarok.ability.skill.unique.OneEyedWisdomSkill;
import com.daltario.tensura_ragnarok.ability.skill.unique.RagnaroksHeraldSkill;
import com.daltario.tensura_ragnarok.ability.skill.unique.ThunderlordSkill;
import com.daltario.tensura_ragnarok.ability.skill.unique.TricksterGambitSkill;
import com.daltario.tensura_ragnarok.ability.skill.unique.UnchainedFurySkill;
import com.daltario.tensura_ragnarok.ability.skill.unique.VanirBlessingSkill;
import com.daltario.tensura_ragnarok.ability.skill.unique.WorldSerpentCoilSkill;
import com.daltario.tensura_ragnarok.ability.skill.unique.YggdrasilsMessengerSkill;
import com.daltario.tensura_ragnarok.registry.SkillRegistration;

import dev.architectury.registry.registries.RegistrySupplier;

import java.util.List;

public class UniqueSkills {
   /**
    * The path string and the constructor reference are not tied together. A mismatch would
    * register one class under another skill's name, and nothing in this class would detect it.
    */
   public static final RegistrySupplier<ThunderlordSkill> THUNDERLORD = SkillRegistration.register("thunderlord", ThunderlordSkill::new);
   public static final RegistrySupplier<UnchainedFurySkill> UNCHAINED_FURY = SkillRegistration.register("unchained_fury", UnchainedFurySkill::new);
   public static final RegistrySupplier<GleamingAuraSkill> GLEAMING_AURA = SkillRegistration.register("gleaming_aura", GleamingAuraSkill::new);
   public static final RegistrySupplier<CourageOathSkill> COURAGE_OATH = SkillRegistration.register("courage_oath", CourageOathSkill::new);
   public static final RegistrySupplier<WorldSerpentCoilSkill> WORLD_SERPENT_COIL = SkillRegistration.register("world_serpent_coil", WorldSerpentCoilSkill::new);
   public static final RegistrySupplier<GjallarhornCallSkill> GJALLARHORN_CALL = SkillRegistration.register("gjallarhorn_call", GjallarhornCallSkill::new);
   public static final RegistrySupplier<TricksterGambitSkill> TRICKSTER_GAMBIT = SkillRegistration.register("trickster_gambit", TricksterGambitSkill::new);
   public static final RegistrySupplier<OneEyedWisdomSkill> ONE_EYED_WISDOM = SkillRegistration.register("one_eyed_wisdom", OneEyedWisdomSkill::new);
   /**
    * The supplier's type parameter is the concrete skill class, so get() on DRAGON_HOARD returns a
    * DragonHoardSkill without a cast. ALL widens each element to a BaseUniqueSkill subtype.
    */
   public static final RegistrySupplier<DragonHoardSkill> DRAGON_HOARD = SkillRegistration.register("dragon_hoard", DragonHoardSkill::new);
   public static final RegistrySupplier<VanirBlessingSkill> VANIR_BLESSING = SkillRegistration.register("vanir_blessing", VanirBlessingSkill::new);
   public static final RegistrySupplier<JotunnBodySkill> JOTUNN_BODY = SkillRegistration.register("jotunn_body", JotunnBodySkill::new);
   public static final RegistrySupplier<RagnaroksHeraldSkill> RAGNAROKS_HERALD = SkillRegistration.register("ragnaroks_herald", RagnaroksHeraldSkill::new);
   public static final RegistrySupplier<MimirsCounselSkill> MIMIRS_COUNSEL = SkillRegistration.register("mimirs_counsel", MimirsCounselSkill::new);
   public static final RegistrySupplier<HelheimsClaimSkill> HELHEIMS_CLAIM = SkillRegistration.register("helheims_claim", HelheimsClaimSkill::new);
   public static final RegistrySupplier<NjordsBountySkill> NJORDS_BOUNTY = SkillRegistration.register("njords_bounty", NjordsBountySkill::new);
   public static final RegistrySupplier<FafnirsBaneSkill> FAFNIRS_BANE = SkillRegistration.register("fafnirs_bane", FafnirsBaneSkill::new);
   public static final RegistrySupplier<MotherOfMonstersSkill> MOTHER_OF_MONSTERS = SkillRegistration.register("mother_of_monsters", MotherOfMonstersSkill::new);
   /**
    * Java runs static initializers top to bottom, so ALL is built only after these eighteen fields
    * are assigned. A supplier declared below the list would still be null when List.of runs, and
    * List.of throws NullPointerException on a null element. A new skill must also be added to ALL
    * by hand, because nothing derives the list from the fields.
    */
   public static final RegistrySupplier<YggdrasilsMessengerSkill> YGGDRASILS_MESSENGER =
         SkillRegistration.register("yggdrasils_messenger", YggdrasilsMessengerSkill::new);

   // All unique skill suppliers as a list
   public static final List<RegistrySupplier<? extends BaseUniqueSkill>> ALL = List.of(
         THUNDERLORD, UNCHAINED_FURY, GLEAMING_AURA, COURAGE_OATH, WORLD_SERPENT_COIL,
         GJALLARHORN_CALL, TRICKSTER_GAMBIT, ONE_EYED_WISDOM, DRAGON_HOARD, VANIR_BLESSING,
         JOTUNN_BODY, RAGNAROKS_HERALD, MIMIRS_COUNSEL, HELHEIMS_CLAIM, NJORDS_BOUNTY,
         FAFNIRS_BANE, MOTHER_OF_MONSTERS, YGGDRASILS_MESSENGER
   );

   /**
    * Calling this from setup initializes the class, which runs all eighteen register calls and
    * builds ALL. The body adds nothing. Without the call, the fields stay unset until some other
    * code first touches this class.
    */
   public static void init() {
   }
}

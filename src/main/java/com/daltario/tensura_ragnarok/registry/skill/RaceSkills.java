/*
 * Creates seven race skill suppliers through SkillRegistration.register: six from types nested in
 * NorseBloodSkills and one from AllfathersHallSkill. Because they are static finals, the register
 * calls run only when this class is initialized.
 */
package com.daltario.tensura_ragnarok.registry.skill;

import com.daltario.tensura_ragnarok.ability.skill.race.AllfathersHallSkill;
import com.daltario.tensura_ragnarok.ability.skill.race.NorseBloodSkills;
import com.daltario.tensura_ragnarok.registry.SkillRegistration;

import dev.architectury.registry.registries.RegistrySupplier;

public class RaceSkills {
   public static final RegistrySupplier<NorseBloodSkills.BreathOfOdin> BREATH_OF_ODIN = SkillRegistration.register("breath_of_odin", NorseBloodSkills.BreathOfOdin::new);
   public static final RegistrySupplier<NorseBloodSkills.MidgardWinters> MIDGARD_WINTERS = SkillRegistration.register("midgard_winters", NorseBloodSkills.MidgardWinters::new);
   public static final RegistrySupplier<NorseBloodSkills.Berserkergang> BERSERKERGANG = SkillRegistration.register("berserkergang", NorseBloodSkills.Berserkergang::new);
   public static final RegistrySupplier<NorseBloodSkills.EndlessBattle> ENDLESS_BATTLE = SkillRegistration.register("endless_battle", NorseBloodSkills.EndlessBattle::new);
   /**
    * Each path string and its constructor reference are independent values, and nothing here
    * checks that they name the same skill.
    */
   public static final RegistrySupplier<NorseBloodSkills.ChooserOfTheSlain> CHOOSER_OF_THE_SLAIN =
         SkillRegistration.register("chooser_of_the_slain", NorseBloodSkills.ChooserOfTheSlain::new);

   public static final RegistrySupplier<NorseBloodSkills.ValhallaDenied> VALHALLA_DENIED =
         SkillRegistration.register("valhalla_denied", NorseBloodSkills.ValhallaDenied::new);
   public static final RegistrySupplier<AllfathersHallSkill> ALLFATHERS_HALL =
         SkillRegistration.register("allfathers_hall", AllfathersHallSkill::new);

   /**
    * The empty body is only a trigger. Invoking it initializes the class, which runs the seven
    * register calls above. Until some code references this class, none of those calls run.
    */
   public static void init() {
   }
}

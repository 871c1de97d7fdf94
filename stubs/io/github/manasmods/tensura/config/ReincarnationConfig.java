// Stand-in for Tensura's ReincarnationConfig (config/tensura/reincarnation_config.json): the skill and race ids a
// reincarnating player can roll; registered by the Tensura entry class.
package io.github.manasmods.tensura.config;

import io.github.manasmods.manascore.config.api.Comment;
import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.manascore.config.api.ManasSubConfig;
import java.util.ArrayList;
import java.util.List;

/**
 * Every id list starts empty; Races splits its pools by new or reincarnating player and by chosen
 * or random.
 */
public class ReincarnationConfig extends ManasConfig {
    public Skills Skills = new Skills();
    public Races Races = new Races();

    @Override
    public String getFileName() {
        return "tensura/reincarnation_config";
    }

    public static class Skills extends ManasSubConfig {
        @Comment("Skill ids a reincarnating player can start with.")
        public List<String> startingSkills = new ArrayList<>();
    }

    public static class Races extends ManasSubConfig {
        @Comment("Race ids a new player can choose.")
        public List<String> startingRaces = new ArrayList<>();
        @Comment("Race ids a new player can be given at random.")
        public List<String> randomRaces = new ArrayList<>();
        @Comment("Race ids a reincarnating player can choose.")
        public List<String> reincarnationRaces = new ArrayList<>();
        @Comment("Race ids a reincarnating player can be given at random.")
        public List<String> reincarnationRandomRaces = new ArrayList<>();
    }
}

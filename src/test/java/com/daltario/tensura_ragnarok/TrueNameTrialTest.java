/*
 * Tests the server side of the True Name trial on one shared example host, each test with its own
 * freshly logged-in player so that trials do not overlap. hero() builds a player who just meets
 * the requirements, and startAndFight() runs the admin start command and plays the intro. The
 * tests then tick the host, hit the shadow or fire Tensura and NeoForge events directly. Results
 * come from TrueNameTrial's and TrueNameTrigger's static queries, and from the player's received
 * log through payloads() and texts(); both take a start index, so a test sees only what was sent
 * after that point.
 */
package com.daltario.tensura_ragnarok;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_ragnarok.dimension.TrueNameTrial;
import com.daltario.tensura_ragnarok.handler.TrueNameTrigger;
import com.daltario.tensura_ragnarok.mixin.ResetScrollMixin;
import com.daltario.tensura_ragnarok.network.TrueNameMusicPayload;
import com.daltario.tensura_ragnarok.network.TrueNameOpenPayload;
import com.daltario.tensura_ragnarok.network.TrueNameSyncPayload;
import com.daltario.tensura_ragnarok.registry.race.RagnarokRaces;
import com.daltario.tensura_ragnarok.registry.skill.UniqueSkills;
import com.daltario.tensura_ragnarok.registry.world.ModDimensions;

import dev.architectury.event.EventResult;

import example.ExampleServer;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.effect.HypnosisEffect;
import io.github.manasmods.tensura.entity.human.CloneEntity;
import io.github.manasmods.tensura.entity.magic.beam.BeamProjectile;
import io.github.manasmods.tensura.entity.projectile.magic.AuraBulletProjectile;
import io.github.manasmods.tensura.event.TensuraEntityEvents;
import io.github.manasmods.tensura.event.TensuraSkillEvents;
import io.github.manasmods.tensura.item.misc.ResetScrollItem;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.item.TensuraToolItems;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The True Name trial on the server: the eligibility poll, the start (arena, shadow, intro), the fight, its
 * end, login recovery and the Reset Scroll; the trial is started with /ragnarok truename start as an admin does.
 */
class TrueNameTrialTest {
    private static final ExampleServer HOST = ExampleServer.boot(true);

    /** A True Hero with a name and exactly the 3,500,000 max EP the trial asks for. */
    private static ServerPlayer hero(String name) {
        ServerPlayer player = HOST.login(name);
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        existence.setTrueHero(true);
        existence.setName(name);
        // 2,000,000 max magicule plus 1,500,000 max aura gives the 3,500,000 max EP; the
        // eligibility test shows that one aura point less fails.
        EnergyHelper.setMaxMagicule(player, 2_000_000);
        EnergyHelper.setMaxAura(player, 1_500_000);
        return player;
    }

    /** Starts the trial as an admin and plays the 150-tick intro through. */
    private static CloneEntity startAndFight(ServerPlayer player) {
        HOST.run("ragnarok truename start " + player.getName().getString());
        // The shadow appears at tick 124 and the fight begins at tick 150, so the shadow is there
        // when this returns.
        HOST.tick(150);
        return shadowOf(player);
    }

    private static CloneEntity shadowOf(ServerPlayer player) {
        // Only clones within 64 blocks that TrueNameTrial marks as trial shadows count, and null
        // comes back when there is none, as before tick 124.
        List<CloneEntity> shadows = player.serverLevel().getEntitiesOfClass(CloneEntity.class,
                player.getBoundingBox().inflate(64), TrueNameTrial::isTrialShadow);
        return shadows.isEmpty() ? null : shadows.get(0);
    }

    private static void hit(CloneEntity shadow, ServerPlayer by, float amount) {
        // A player attack attributed to by, so the shadow's damage handling sees by as the
        // attacker.
        shadow.hurt(TensuraDamageTypes.getEntityDamageSource(by.level(), DamageTypes.PLAYER_ATTACK, by), amount);
    }

    /** The payloads the player was sent since {@code from}, in order. */
    private static List<CustomPacketPayload> payloads(ServerPlayer player, int from) {
        // Keeps only packets that carry a custom payload and unwraps them, so tests can compare
        // against newly built payload records by equality; subList throws if from is past the end
        // of the log.
        return player.received.subList(from, player.received.size()).stream()
                .filter(r -> r instanceof ServerPlayer.PacketReceived p && p.packet() instanceof ClientboundCustomPayloadPacket)
                .map(r -> ((ClientboundCustomPayloadPacket) ((ServerPlayer.PacketReceived) r).packet()).payload())
                .toList();
    }

    /** The chat lines and titles the player was sent since {@code from}, in order. */
    private static List<String> texts(ServerPlayer player, int from) {
        // Chat messages and title-text packets become their text, and every other entry, including
        // other title packets, becomes an empty string that is then dropped.
        return player.received.subList(from, player.received.size()).stream()
                .map(r -> r instanceof ServerPlayer.Message m ? m.text().getString()
                        : r instanceof ServerPlayer.PacketReceived p && p.packet() instanceof ClientboundSetTitleTextPacket t
                        ? t.text().getString() : "")
                .filter(s -> !s.isEmpty()).toList();
    }

    @Test
    void becomingEligibleIsAnnouncedOnceAndSentToTheClient() {
        ServerPlayer player = hero("Sigurd");
        // One second of ticks is enough for the eligibility poll to notice the new hero.
        HOST.tick(20);
        assertTrue(payloads(player, 0).contains(new TrueNameSyncPayload(true)));
        List<String> told = texts(player, 0);
        assertTrue(told.contains("The Norns Call Your Name"));
        // The fylgja line is the last text sent, after the title.
        assertTrue(told.get(told.size() - 1).startsWith("Your fylgja"));
        assertTrue(player.received.stream().anyMatch(r -> r instanceof ServerPlayer.Sound s
                && s.sound() == SoundEvents.ENDER_DRAGON_GROWL));
        // Still eligible a second later: nothing new is said.
        int seen = player.received.size();
        HOST.tick(20);
        // Comparing the size of the whole log checks that no payload, message or sound of any kind
        // was sent again.
        assertEquals(seen, player.received.size());
    }

    @Test
    void theStartBuildsTheArenaMovesThePlayerAndRaisesTheShadowAfterTheIntro() {
        ServerPlayer player = hero("Brynhild");
        SkillAPI.getSkillsFrom(player).learnSkill(UniqueSkills.THUNDERLORD.get());
        // The player's gear is set so the test can show the shadow does not copy it: the shadow's
        // head stays empty and its hand holds the scythe.
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.DIAMOND));
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.EMERALD));
        // The index of the first entry the start sends, so login traffic is not read.
        int from = player.received.size();
        HOST.run("ragnarok truename start Brynhild");

        ServerLevel trial = player.serverLevel();
        assertEquals(ModDimensions.TRUE_NAME_TRIAL, trial.dimension());
        // The arena's x is the floor of the player's x; arenas sit on multiples of 512 along x,
        // and the player stands in the block centre at y 2.
        int arenaX = (int) Math.floor(player.getX());
        assertEquals(0, arenaX % 512);
        assertEquals(List.of(arenaX + 0.5, 2.0, 0.5), List.of(player.getX(), player.getY(), player.getZ()));
        assertTrue(trial.getBlockState(new BlockPos(arenaX, 0, 0)).is(Blocks.CHISELED_POLISHED_BLACKSTONE));
        // Amplifier 4 is Resistance V, at which vanilla resistance cancels all the damage it
        // applies to.
        assertEquals(4, player.getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
        assertTrue(texts(player, from).contains("Helheim"));

        // 123 ticks into the intro there is still no shadow; it is raised on tick 124.
        HOST.tick(123);
        assertEquals(null, shadowOf(player));
        HOST.tick(1);
        CloneEntity shadow = shadowOf(player);
        assertNotNull(shadow);
        assertTrue(texts(player, from).contains("Shadow of Brynhild"));
        assertEquals("Shadow of Brynhild", shadow.getCustomName().getString());
        // The shadow stands 6 blocks in front of the player along +Z, in a block centre, at the
        // same height.
        assertEquals(List.of(arenaX + 0.5, 2.0, 6.5), List.of(shadow.getX(), shadow.getY(), shadow.getZ()));
        // With no AI until the intro ends, the shadow stands still while the intro plays.
        assertTrue(shadow.isNoAi());
        // Its stats, skills and gear: the player's skills plus regeneration, no armour, the Hihiirokane Scythe.
        assertEquals(shadow.getAttribute(Attributes.MAX_HEALTH).getValue(), shadow.getHealth());
        assertEquals(1.75, shadow.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
        assertEquals(1.0, shadow.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1e-9);
        assertEquals(EnergyHelper.getMaxEP(player), EnergyHelper.getMaxEP(shadow));
        assertTrue(SkillAPI.getSkillsFrom(shadow).getSkill(UniqueSkills.THUNDERLORD.get()).isPresent());
        assertTrue(SkillAPI.getSkillsFrom(shadow).getSkill(ExtraSkills.INFINITE_REGENERATION.get()).orElseThrow().isToggled());
        assertTrue(shadow.getItemBySlot(EquipmentSlot.HEAD).isEmpty());
        assertSame(TensuraToolItems.HIHIIROKANE_SCYTHE.get(), shadow.getMainHandItem().getItem());

        // The fight begins at the intro's end: the shadow hunts the player and the music starts.
        HOST.tick(26);
        assertFalse(shadow.isNoAi());
        assertSame(player, shadow.getTarget());
        assertTrue(payloads(player, from).contains(new TrueNameMusicPayload(true)));
    }

    @Test
    void theShadowAttacksOnItsTimersEngorgesBelowThirtyPercentAndTakesAQuarterAHitAtMost() {
        ServerPlayer player = hero("Gunnar");
        CloneEntity shadow = startAndFight(player);
        // Projectile damage is checked as a fraction of this attack value: 0.6 for the beam and
        // 0.5 for each bullet.
        float attack = (float) shadow.getAttributeValue(Attributes.ATTACK_DAMAGE);
        AABB around = player.getBoundingBox().inflate(64);
        // First the Darkness Cannon from 6 blocks: one lasting beam for 18 ticks.
        HOST.tick(2);
        BeamProjectile beam = player.serverLevel().getEntitiesOfClass(BeamProjectile.class, around).get(0);
        assertEquals(attack * 0.6F, beam.getDamage(), 1e-6);
        // Seventeen more ticks, 19 in all, and the beam is still there.
        HOST.tick(17);
        assertFalse(beam.isRemoved());
        // Then a volley of 6 aura bullets, the dash and, within 8 blocks, weakness, slowness and wither.
        HOST.tick(1);
        List<AuraBulletProjectile> volley = player.serverLevel().getEntitiesOfClass(AuraBulletProjectile.class, around);
        assertEquals(6, volley.size());
        assertEquals(attack * 0.5F, volley.get(0).getDamage(), 1e-6);
        // A negative z velocity points toward the player, who stands 6 blocks behind the shadow
        // along -Z.
        assertEquals(-1.4, shadow.getDeltaMovement().z, 1e-9);
        assertTrue(player.hasEffect(MobEffects.WEAKNESS) && player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)
                && player.hasEffect(MobEffects.WITHER));
        // The bullets last 60 ticks; the next volley comes 60 ticks after the first.
        HOST.tick(59);
        assertEquals(0, player.serverLevel().getEntitiesOfClass(AuraBulletProjectile.class, around).size());
        // The second volley of six is present 60 ticks after the first.
        HOST.tick(1);
        assertEquals(6, player.serverLevel().getEntitiesOfClass(AuraBulletProjectile.class, around).size());

        // max is read once before any hit, so both the quarter cap and the 30% mark are measured
        // against full health.
        float max = shadow.getMaxHealth();
        float before = shadow.getHealth();
        // A million damage would otherwise kill outright; capped at 25% of max per hit, the shadow
        // survives this one.
        hit(shadow, player, 1_000_000F);
        assertTrue(before - shadow.getHealth() <= max * 0.25F);
        // Above 30% health the shadow is not yet engorged.
        assertFalse(shadow.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.ENGORGEMENT)));
        int from = player.received.size();
        // Hits land 10 ticks apart until health falls below 30%. At a quarter per hit, full health
        // reaches 25% after three hits if nothing heals in between, but the regeneration skill the
        // shadow was given can add rounds.
        while (shadow.getHealth() >= max * 0.30F) {
            HOST.tick(10);
            hit(shadow, player, 1_000_000F);
        }
        // One more tick lets the shadow react to its low health before the effect is checked.
        HOST.tick(1);
        assertTrue(shadow.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.ENGORGEMENT)));
        assertTrue(texts(player, from).contains("Your shadow strains like the wolf against its chain!"));
    }

    @Test
    void theShadowAndTheTrialLevelAreGuarded() {
        ServerPlayer player = hero("Hogni");
        CloneEntity shadow = startAndFight(player);
        ServerPlayer other = HOST.login("Bystander");
        // interruptFalse cancels the Tensura event, so possessing, force-taming or force-moving
        // the shadow is refused.
        assertEquals(EventResult.interruptFalse(), TensuraEntityEvents.POSSESSION_EVENT.invoker().possess(shadow, player));
        assertEquals(EventResult.interruptFalse(), TensuraEntityEvents.FORCE_TAME_EVENT.invoker().forceTame(shadow, player, true));
        assertEquals(EventResult.interruptFalse(), TensuraEntityEvents.FORCE_MOVEMENT_EVENT.invoker()
                .forceMove(shadow, player, null, Changeable.of(Vec3.ZERO)));
        // The same possession aimed at another player passes, so the refusal depends on the target
        // being the trial shadow.
        assertEquals(EventResult.pass(), TensuraEntityEvents.POSSESSION_EVENT.invoker().possess(other, player));
        // Skill griefing is refused in the trial level and passes in the bystander's level.
        assertEquals(EventResult.interruptFalse(), TensuraSkillEvents.SKILL_GRIEF_PRE.invoker()
                .griefing(null, player.serverLevel(), player, 0, 2, 0));
        assertEquals(EventResult.pass(), TensuraSkillEvents.SKILL_GRIEF_PRE.invoker()
                .griefing(null, other.serverLevel(), other, 0, 2, 0));
        // Breaking and placing blocks in the trial level is cancelled, while breaking in the
        // bystander's level is not.
        assertTrue(NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(player.level())).isCanceled());
        assertTrue(NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(player.level())).isCanceled());
        assertFalse(NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(other.level())).isCanceled());

        // Hypnosis does not take on the shadow; its own hits pass barriers and dodges.
        assertFalse(shadow.addEffect(new MobEffectInstance(Holder.direct(new HypnosisEffect(MobEffectCategory.HARMFUL, 0)), 100)));
        DamageSource slash = TensuraDamageTypes.getEntityDamageSource(player.level(), DamageTypes.MOB_ATTACK, shadow);
        player.hurt(slash, 1F);
        // The bypass flags are read from the same source object after it has gone through
        // player.hurt.
        assertEquals(1.0F, ((TensuraDamageSource) slash).tensura$getBarrierBypassLevel());
        assertTrue(((TensuraDamageSource) slash).tensura$isDodgeBypass());
    }

    @Test
    void killingTheShadowTriplesMaxEpAndOpensTheNaming() {
        ServerPlayer player = hero("Volund");
        CloneEntity shadow = startAndFight(player);
        int from = player.received.size();
        while (shadow.isAlive()) {
            hit(shadow, player, 1_000_000F);
            HOST.tick(10);
        }
        // The trial is over at the kill, before the victory's 140 ticks.
        assertFalse(TrueNameTrial.isInTrial(player));
        assertTrue(shadow.isRemoved());
        // Max EP triples: 3 × 3,500,000 = 10,500,000.
        assertEquals(10_500_000, EnergyHelper.getMaxEP(player), 1e-6);
        // Both flags are set: the trial counts as done, and the name is still to be chosen.
        assertTrue(TrueNameTrial.hasDone(player) && TrueNameTrial.isPending(player));
        assertTrue(payloads(player, from).contains(new TrueNameMusicPayload(false)));
        assertTrue(texts(player, from).contains("The Shadow Falls"));
        // At the victory's end (140 ticks) the player is sent to spawn and asked for a name.
        HOST.tick(140);
        assertEquals(HOST.server.overworld(), player.level());
        assertTrue(texts(player, from).contains("The Norns Have Seen You"));
        assertTrue(payloads(player, from).contains(new TrueNameOpenPayload()));
    }

    @Test
    void deathLeavingAndLoggingOutLoseTheTrial() {
        // The same line is sent however the trial is lost.
        String lost = "The shadow remains. The Norns put down the knife... for now.";
        ServerPlayer dying = hero("Hagen");
        startAndFight(dying);
        HOST.tick(20);
        // The blow comes 20 ticks after the intro, in the fight itself.
        dying.hurt(dying.damageSources().magic(), 1000F);
        assertFalse(TrueNameTrial.isInTrial(dying));
        assertTrue(texts(dying, 0).contains(lost));
        // A death Valhalla Denied saves is no death: the Valkyr fights on.
        ServerPlayer saved = hero("Sigrun");
        // The fight timing and damage are the same as for Hagen; only the race differs.
        RaceAPI.getRaceFrom(saved).setRace(RagnarokRaces.VALKYR.get());
        startAndFight(saved);
        HOST.tick(20);
        saved.hurt(saved.damageSources().magic(), 1000F);
        assertTrue(saved.isAlive());
        assertTrue(TrueNameTrial.isInTrial(saved));

        ServerPlayer leaving = hero("Gudrun");
        startAndFight(leaving);
        // Teleporting out and ticking once ends the trial without a death.
        leaving.teleportTo(HOST.server.overworld(), 0, 64, 0, 0, 0);
        HOST.tick(1);
        assertFalse(TrueNameTrial.isInTrial(leaving));
        assertTrue(texts(leaving, 0).contains(lost));

        ServerPlayer quitting = hero("Atli");
        CloneEntity shadow = startAndFight(quitting);
        // Logging out removes the shadow at once and leaves the trial not done.
        HOST.logout(quitting);
        assertTrue(shadow.isRemoved());
        assertFalse(TrueNameTrial.hasDone(quitting));
    }

    @Test
    void eligibilityAsksForEveryRequirementAndNoTrialRunning() {
        ServerPlayer player = hero("Eligible");
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        // hero() meets every requirement exactly, so each step below breaks one requirement and
        // restores it before the next.
        assertTrue(TrueNameTrigger.isEligible(player));
        // One point short: 1,499,999 aura brings max EP to 3,499,999.
        EnergyHelper.setMaxAura(player, 1_499_999);
        assertFalse(TrueNameTrigger.isEligible(player));
        EnergyHelper.setMaxAura(player, 1_500_000);
        // A blank name counts as no name.
        existence.setName(" ");
        assertFalse(TrueNameTrigger.isEligible(player));
        existence.setName("Eligible");
        existence.setTrueHero(false);
        assertFalse(TrueNameTrigger.isEligible(player));
        // A True Demon Lord qualifies in place of a True Hero.
        existence.setTrueDemonLord(true);
        assertTrue(TrueNameTrigger.isEligible(player));

        // A running trial: not eligible, and the start button is not heard again.
        TrueNameTrigger.requestStart(player);
        assertTrue(TrueNameTrial.isInTrial(player));
        assertFalse(TrueNameTrigger.isEligible(player));
        double arena = player.getX();
        TrueNameTrigger.requestStart(player);
        // The second request leaves the player in the same arena, so no second trial was built.
        assertEquals(arena, player.getX());
    }

    @Test
    void onlyAPendingNameOfOneToTenCharactersIsCarved() {
        ServerPlayer player = hero("Unnamed");
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        // Before any trial no naming is pending, so the name is left as it is.
        TrueNameTrial.applyTrueName(player, "Ragnar");
        assertEquals("Unnamed", existence.getName());
        CloneEntity shadow = startAndFight(player);
        while (shadow.isAlive()) {
            hit(shadow, player, 1_000_000F);
            HOST.tick(10);
        }
        // Blank and empty names are refused, and the naming stays pending.
        TrueNameTrial.applyTrueName(player, "   ");
        TrueNameTrial.applyTrueName(player, "");
        assertTrue(TrueNameTrial.isPending(player));
        // Ten characters, the upper bound, is accepted: the stored name gains the §c prefix, and
        // the player can no longer be named.
        TrueNameTrial.applyTrueName(player, "Ragnarsson");
        assertEquals("§cRagnarsson", existence.getName());
        assertFalse(existence.isNameable());
        // With nothing pending any more, a later name is ignored.
        TrueNameTrial.applyTrueName(player, "Other");
        assertEquals("§cRagnarsson", existence.getName());
    }

    @Test
    void theNextLoginSendsAStrandedPlayerToSpawnAndReopensAPendingNaming() {
        ServerPlayer stranded = hero("Stranded");
        startAndFight(stranded);
        HOST.logout(stranded);
        // login returns a new player object, so the variable is replaced before the checks.
        stranded = HOST.login("Stranded");
        assertEquals(HOST.server.overworld(), stranded.level());
        assertFalse(TrueNameTrial.isInTrial(stranded));

        ServerPlayer namer = hero("Namer");
        CloneEntity shadow = startAndFight(namer);
        while (shadow.isAlive()) {
            hit(shadow, namer, 1_000_000F);
            HOST.tick(10);
        }
        // The logout comes right after the kill, before the victory's 140 ticks, and the next
        // login still sends the open payload.
        HOST.logout(namer);
        namer = HOST.login("Namer");
        assertEquals(HOST.server.overworld(), namer.level());
        // Index 0 reads everything the new login has received.
        assertTrue(payloads(namer, 0).contains(new TrueNameOpenPayload()));
    }

    /** The game's Mixin runtime is not rebuilt here: the mixin's handler runs as injected, at the tail of resetEverything. */
    @Test
    void theResetScrollClearsTheDoneFlag() throws ReflectiveOperationException {
        ServerPlayer player = hero("Reset");
        // The complete subcommand sets the done flag without a fight.
        HOST.run("ragnarok truename complete Reset");
        assertTrue(TrueNameTrial.hasDone(player));
        // The handler is private and static, so it is found by name and called with a null
        // receiver.
        Method handler = ResetScrollMixin.class.getDeclaredMethod("ragnarok$clearTrueName", ServerPlayer.class, CallbackInfo.class);
        handler.setAccessible(true);
        // resetEverything runs first and the handler after it, the order in which the injection at
        // its tail would run them.
        ResetScrollItem.resetEverything(player);
        // A non-cancellable CallbackInfo named for resetEverything, as the injection would pass
        // it.
        handler.invoke(null, player, new CallbackInfo("resetEverything", false));
        assertFalse(TrueNameTrial.hasDone(player));
    }
}

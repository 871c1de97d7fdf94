/*
 * Wires up every custom packet of the mod and offers static helpers the server calls to send them.
 * init adds a listener to the mod event bus. When RegisterPayloadHandlersEvent fires, register
 * binds each payload type to its codec and handler. Every handler defers its body with
 * enqueueWork. Client-bound handlers then check the physical side and hand off to client classes,
 * while server-bound ones require a ServerPlayer sender before calling game logic. The send
 * helpers build payloads and pick recipients: self plus trackers, players within a radius, or one
 * player.
 */
package com.daltario.tensura_ragnarok.network;

import com.daltario.tensura_ragnarok.client.DisguiseClient;
import com.daltario.tensura_ragnarok.client.RagnarokAnimations;
import com.daltario.tensura_ragnarok.client.ScreenFlash;
import com.daltario.tensura_ragnarok.client.TrueNameClient;
import com.daltario.tensura_ragnarok.client.layer.GodAuraLayer;
import com.daltario.tensura_ragnarok.dimension.TrueNameTrial;
import com.daltario.tensura_ragnarok.handler.TrueNameTrigger;
import com.daltario.tensura_ragnarok.item.relic.RelicAbilities;
import com.daltario.tensura_ragnarok.item.relic.RelicItem;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Single optional {@link PayloadRegistrar} registering all mod packets, plus the server-side send
 * helpers. The {@link SkillAnimationPayload} client handler defers to {@link RagnarokAnimations}
 * only when PlayerAnimator is loaded.
 */
public final class RagnarokNetwork {
    /**
     * Protocol version given to the registrar and compared between sides; change it whenever any
     * payload's wire format changes.
     */
    private static final String VERSION = "1";

    /**
     * Static-only holder; never instantiated.
     */
    private RagnarokNetwork() {
    }

    /**
     * Must be called with the mod event bus before RegisterPayloadHandlersEvent fires, or none of
     * the handlers below get registered.
     */
    public static void init(IEventBus bus) {
        bus.addListener(RagnarokNetwork::register);
    }

    private static void register(RegisterPayloadHandlersEvent event) {
        // optional() lets a side without this mod still connect; these packets are then just not
        // exchanged with it.
        PayloadRegistrar registrar = event.registrar(VERSION).optional();
        // enqueueWork moves the body off the network thread onto the main game thread, where
        // entities and levels may be touched.
        registrar.playToClient(SkillAnimationPayload.TYPE, SkillAnimationPayload.STREAM_CODEC, (payload, ctx) -> ctx.enqueueWork(() -> {
            // Only the client touches the animation layer.
            if (FMLEnvironment.dist != Dist.CLIENT) {
                return;
            }
            // Returns early unless the mod with id playeranimator is loaded, so RagnarokAnimations
            // is only used when it is present.
            if (!ModList.get().isLoaded("playeranimator")) {
                return;
            }
            RagnarokAnimations.handle(payload);
        }));
        registrar.playToClient(GodAuraPayload.TYPE, GodAuraPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    // Same side guard as the animation handler: the client class is only called on
                    // a physical client.
                    if (FMLEnvironment.dist == Dist.CLIENT) GodAuraLayer.handle(payload);
                }));
        registrar.playToClient(ScreenFlashPayload.TYPE, ScreenFlashPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    if (FMLEnvironment.dist == Dist.CLIENT) ScreenFlash.handle(payload);
                }));
        registrar.playToClient(DisguisePayload.TYPE, DisguisePayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    if (FMLEnvironment.dist == Dist.CLIENT) DisguiseClient.handle(payload);
                }));
        // The client names a relic only by registry id; the server resolves it and decides whether
        // it is a relic at all.
        registrar.playToServer(RelicAbilityPayload.TYPE, RelicAbilityPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    // A sender that is not a ServerPlayer ends the handler with no effect.
                    if (!(ctx.player() instanceof ServerPlayer sp)) return;
                    // ITEM.get returns the registry's default item for an unknown id, and that is
                    // not a RelicItem, so unknown or non-relic ids are ignored.
                    if (BuiltInRegistries.ITEM.get(payload.relic()) instanceof RelicItem relic) {
                        RelicAbilities.use(sp, relic);
                    }
                }));
        registrar.playToServer(TrueNameStartPayload.TYPE, TrueNameStartPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    // The start request carries no data; the sender is all TrueNameTrigger
                    // receives.
                    if (ctx.player() instanceof ServerPlayer sp) TrueNameTrigger.requestStart(sp);
                }));
        registrar.playToServer(TrueNameSubmitPayload.TYPE, TrueNameSubmitPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    // The client-typed name is passed on with the sender exactly as decoded.
                    if (ctx.player() instanceof ServerPlayer sp) TrueNameTrial.applyTrueName(sp, payload.name());
                }));
        // Server -> client: the player's True Name eligibility.
        registrar.playToClient(TrueNameSyncPayload.TYPE, TrueNameSyncPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    if (FMLEnvironment.dist == Dist.CLIENT) TrueNameClient.update(payload.eligible());
                }));
        // Server -> client: start/stop the True Name music.
        registrar.playToClient(TrueNameMusicPayload.TYPE, TrueNameMusicPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    if (FMLEnvironment.dist == Dist.CLIENT) TrueNameClient.setMusic(payload.play());
                }));
        // Server -> client: open the True Name entry screen.
        registrar.playToClient(TrueNameOpenPayload.TYPE, TrueNameOpenPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    if (FMLEnvironment.dist == Dist.CLIENT) TrueNameClient.openScreen();
                }));
    }

    /** Server: play animation {@code name} for {@code entity} on self + every tracking client. */
    public static void playAnimation(LivingEntity entity, String name) {
        // Only players are handled; for any other LivingEntity the helper sends nothing.
        if (entity instanceof ServerPlayer sp) {
            // Fade 2 with stop false starts the named animation, sent to the player and everyone
            // tracking them so all viewers see it.
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                    sp, new SkillAnimationPayload(sp.getId(), name, 2, false));
        }
    }

    /** Server: stop the animation for {@code entity} on self + every tracking client. */
    public static void stopAnimation(LivingEntity entity) {
        if (entity instanceof ServerPlayer sp) {
            // A stop message: stop true marks it, so the name is left empty and a fade of 4 is
            // sent.
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                    sp, new SkillAnimationPayload(sp.getId(), "", 4, true));
        }
    }

    /** Server: send the aura on {@code entity} for {@code ticks}, tinted {@code argb}. */
    public static void sendAura(LivingEntity entity, int argb, int ticks) {
        if (entity instanceof ServerPlayer sp) {
            // As with the animation helpers, only players get an aura packet; argb and ticks are
            // forwarded unchanged.
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                    sp, new GodAuraPayload(sp.getId(), argb, ticks));
        }
    }

    /** Server: flash the screen for players within {@code radius} blocks of {@code origin}. */
    public static void sendFlash(ServerLevel level, Vec3 origin, double radius, int argb, int ticks) {
        // Compares squared distances so no square root is taken per player; radius 8 gives rSq 64,
        // so a player 7 blocks away (49) is flashed and one 9 blocks away (81) is not.
        double rSq = radius * radius;
        // level.players() lists only this level's players, so players in other dimensions are
        // never flashed.
        for (ServerPlayer sp : level.players()) {
            if (sp.distanceToSqr(origin) <= rSq) {
                // Each player in range gets its own packet with the same colour and duration.
                PacketDistributor.sendToPlayer(sp, new ScreenFlashPayload(argb, ticks));
            }
        }
    }

    /** Server: tell {@code player} whether its True Name option is available. */
    public static void sendTrueNameEligible(ServerPlayer player, boolean eligible) {
        PacketDistributor.sendToPlayer(player, new TrueNameSyncPayload(eligible));
    }

    /** Server: start/stop the True Name music for {@code player}. */
    public static void sendTrueNameMusic(ServerPlayer player, boolean play) {
        PacketDistributor.sendToPlayer(player, new TrueNameMusicPayload(play));
    }

    /** Server: have {@code player} open the True Name entry screen. */
    public static void sendTrueNameOpen(ServerPlayer player) {
        // A fresh empty record equals INSTANCE, since records compare by fields and this one has
        // none, which the unit codec needs in order to encode it.
        PacketDistributor.sendToPlayer(player, new TrueNameOpenPayload());
    }
}

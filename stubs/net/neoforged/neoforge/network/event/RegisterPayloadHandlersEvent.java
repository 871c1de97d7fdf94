// Stand-in for NeoForge's RegisterPayloadHandlersEvent: posted on the mod bus so mods register their payloads.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event {
    /** The version is not checked: client and server run in one JVM, so there is no handshake. */
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar();
    }
}

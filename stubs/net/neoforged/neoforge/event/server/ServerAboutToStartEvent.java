// Stand-in for NeoForge's ServerAboutToStartEvent: posted before the server loads its levels.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public class ServerAboutToStartEvent extends Event {
}

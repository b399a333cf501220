// Stand-in for Minecraft's ClientInformation: the client's language alone.
package net.minecraft.server.level;

public record ClientInformation(String language) {
}

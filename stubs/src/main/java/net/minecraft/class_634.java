// Stand-in of Minecraft 1.20.1 client.network.ClientPlayNetworkHandler (class_634).
package net.minecraft;

public class class_634 {
}

// Stand-in for Forge's Side (Forge is not served).
package net.minecraftforge.fml.relauncher;

/**
 * Lacks the isClient and isServer methods of Forge's Side.
 */
public enum Side {
    CLIENT, SERVER
}

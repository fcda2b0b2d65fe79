// Stand-in for Minecraft's FontRenderer (Minecraft is not served): it is only handed on to the screen.
package net.minecraft.client.gui;

/**
 * This class is empty, unlike Minecraft's FontRenderer, which measures and draws text.
 */
public class FontRenderer {
}

// Stand-in for Minecraft's GuiErrorScreen (Minecraft is not served): instead of drawing, it keeps
// each centred text in order, so that what the screen shows can be read back.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiErrorScreen {
    /** Width */
    public int field_146294_l;
    /** Height */
    public int field_146295_m;
    /** Each drawn text, in order */
    public final List<DrawnText> drawnTexts = new ArrayList<>();

    /**
     * Draws text centred on x.
     */
    public void func_73732_a(FontRenderer fontRenderer, String text, int x, int y, int colour) {
        // Only records the call and ignores fontRenderer, where Minecraft draws the text with that
        // renderer.
        drawnTexts.add(new DrawnText(text, x, y, colour));
    }

    public static class DrawnText {
        public final String text;
        public final int x, y, colour;

        public DrawnText(String text, int x, int y, int colour) {
            this.text = text;
            this.x = x;
            this.y = y;
            this.colour = colour;
        }

        @Override
        public String toString() {
            return String.format("%s at (%d, %d) in #%06X", text, x, y, colour);
        }
    }
}

/*
 * Runtime exception that carries lines of text for a client error screen. The first line is drawn
 * as a title and the rest as the body. toCustomModLoadingErrorDisplayException turns the exception
 * into a Forge loading-error display that renders these lines, with an optional footer below them.
 */
package fr.bradarix.mps.utils;

import javax.annotation.Nullable;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiErrorScreen;
import net.minecraftforge.fml.client.CustomModLoadingErrorDisplayException;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

public class UserErrorMessageException extends RuntimeException{
    private final String[] guiLines;

    /**
     * guiLines needs at least one entry because drawing reads guiLines[0] every time; with none,
     * drawScreen throws ArrayIndexOutOfBoundsException.
     */
    public UserErrorMessageException(String message, Throwable cause, String... guiLines) {
        super(message, cause);
        this.guiLines = guiLines;
    }

    /**
     * Client-only: Forge strips this method from server builds, so server code must not call it.
     */
    @SideOnly(Side.CLIENT)
    public CustomModLoadingErrorDisplayException toCustomModLoadingErrorDisplayException(@Nullable String skippableMessage) {
        return new CustomModLoadingErrorDisplayException(getMessage(), getCause()) {

            // Nothing to set up here; all drawing happens in drawScreen on each frame.
            @Override
            public void initGui(GuiErrorScreen errorScreen, FontRenderer fontRenderer) {
            }

            @Override
            public void drawScreen(GuiErrorScreen errorScreen, FontRenderer fontRenderer, int mouseRelX, int mouseRelY, float tickTime) {
                //Title
                errorScreen.func_73732_a(fontRenderer, guiLines[0], errorScreen.field_146294_l / 2, errorScreen.field_146295_m / 4 - 5, 0xFF3333);
                //Body
                int y = errorScreen.field_146295_m / 2 - 30;
                for(int i = 1; i<guiLines.length; i++) {
                    errorScreen.func_73732_a(fontRenderer, guiLines[i], errorScreen.field_146294_l / 2, y, 0xFFFFFF);
                    y += 12;
                }
                // The footer goes one step below where the body ended (y0 + 36 in the three-line
                // example); a null message leaves it out.
                if(skippableMessage != null) {
                    //Footer
                    errorScreen.func_73732_a(fontRenderer, skippableMessage, errorScreen.field_146294_l / 2, y + 12, 0xFFA800);
                }
            }
        };
    }

    public String[] getGuiLines() {
        return guiLines;
    }
}

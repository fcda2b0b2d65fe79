// Stand-in for Forge's FMLStateEvent (Forge is not served): a mod-loading state event, with no member that this project calls.
package net.minecraftforge.fml.common.event;

/**
 * This class is empty, unlike Forge's FMLStateEvent, which declares getModState.
 */
public abstract class FMLStateEvent {
}

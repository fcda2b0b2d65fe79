/*
 * Subclasses render by running queued GL command lists: skinningCommands, and a separate draw list
 * for each render path, vanilla and shader mod. Each path is reached through its own render
 * method.
 */
package com.eltaria.mcgltf.dynamx;

import java.util.ArrayList;
import java.util.List;

/**
 * A scene of a glTF model, rendered by running the GL commands that the model renderer queued.
 */
public abstract class RenderedGltfScene
{
	public final List<Runnable> skinningCommands = new ArrayList<>();
	
	public final List<Runnable> vanillaRenderCommands = new ArrayList<>();
	
	public final List<Runnable> shaderModRenderCommands = new ArrayList<>();
	
	public abstract void renderForVanilla(int packedLight);
	
	public abstract void renderForShaderMod(int packedLight);
}

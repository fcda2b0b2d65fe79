/*
 * Draws a DynamX scene on the GL 3.0 path. Each render method runs its pipeline's command list,
 * then unbinds the array buffer, the element buffer and the vertex array object and empties the
 * node transform cache, so neither bindings nor cached transforms carry into later drawing.
 */
package com.eltaria.mcgltf.dynamx;

import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;

/**
 * GL30 implementation of RenderedGltfScene, used to render models from DynamX.
 */

public class RenderedGltfSceneGL30 extends RenderedGltfScene
{	
	@Override
	public void renderForVanilla(int packedLight) {
		vanillaRenderCommands.forEach(Runnable::run);
		
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
		GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, 0);
		GL30.glBindVertexArray(0);
		
		RenderedGltfModel.NODE_GLOBAL_TRANSFORMATION_LOOKUP_CACHE.clear();
	}
	
	@Override
	public void renderForShaderMod(int packedLight) {
		shaderModRenderCommands.forEach(Runnable::run);
		
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
		GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, 0);
		GL30.glBindVertexArray(0);
		
		RenderedGltfModel.NODE_GLOBAL_TRANSFORMATION_LOOKUP_CACHE.clear();
	}
}

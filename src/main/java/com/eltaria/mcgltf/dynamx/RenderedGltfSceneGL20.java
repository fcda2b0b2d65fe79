/*
 * Draws a DynamX scene on the GL 2.0 path. Each render method runs the command list for its
 * pipeline, vanilla or shader mod, then disables the vertex and normal client arrays and attribute
 * array 12, unbinds the array and element buffers, and empties the node transform cache.
 */
package com.eltaria.mcgltf.dynamx;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;

/**
 * GL20 implementation of RenderedGltfScene, used to render models from DynamX.
 */

public class RenderedGltfSceneGL20 extends RenderedGltfScene
{	
	@Override
	public void renderForVanilla(int packedLight) {
		vanillaRenderCommands.forEach(Runnable::run);
		
		// clear GL20 Context Global State
		GL11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
        GL11.glDisableClientState(GL11.GL_NORMAL_ARRAY);
        GL20.glDisableVertexAttribArray(12);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, 0);
        // The cache is emptied after every draw so that node transforms cached during this pass
        // are not reused by the next one.
        RenderedGltfModel.NODE_GLOBAL_TRANSFORMATION_LOOKUP_CACHE.clear();
	}
	
	@Override
	public void renderForShaderMod(int packedLight) {
		shaderModRenderCommands.forEach(Runnable::run);
		
		// clear GL20 Context Global State
        GL11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
        GL11.glDisableClientState(GL11.GL_NORMAL_ARRAY);
        GL20.glDisableVertexAttribArray(12);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, 0);
        RenderedGltfModel.NODE_GLOBAL_TRANSFORMATION_LOOKUP_CACHE.clear();
	}
}

/*
 * Draws a DynamX scene on the GL 3.3 path in up to two passes. When skinning commands are queued,
 * they run first with the skinning program bound and rasterization discarded, so they draw no
 * pixels and only feed the transform feedback step. The command list for the chosen pipeline then
 * runs, after which the buffers and vertex array are unbound and the node transform cache is
 * emptied.
 */
package com.eltaria.mcgltf.dynamx;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;

/**
 * GL33 implementation of RenderedGltfScene, used to render models from DynamX.
 */

public class RenderedGltfSceneGL33 extends RenderedGltfScene
{
	@Override
	public void renderForVanilla(int packedLight) {
		// transform feedback
		if(!skinningCommands.isEmpty()) {
			GL20.glUseProgram(MCglTF.getInstance().getGlProgramSkinnig());
			GL11.glEnable(GL30.GL_RASTERIZER_DISCARD);
			
			skinningCommands.forEach(Runnable::run);
			
			// cleanup
			GL15.glBindBuffer(GL31.GL_TEXTURE_BUFFER, 0);
			GL11.glDisable(GL30.GL_RASTERIZER_DISCARD);	
			GL20.glUseProgram(0);
		}
		
		vanillaRenderCommands.forEach(Runnable::run);
		
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
		GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, 0);
		GL30.glBindVertexArray(0);
		
		RenderedGltfModel.NODE_GLOBAL_TRANSFORMATION_LOOKUP_CACHE.clear();
	}
	
	@Override
	public void renderForShaderMod(int packedLight) {
		// transform feedback
		if(!skinningCommands.isEmpty()) {
			// The program bound before this call is saved so the shader mod path can restore it
			// after skinning; the vanilla path resets to program 0 instead.
			int previousProgram = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
			GL20.glUseProgram(MCglTF.getInstance().getGlProgramSkinnig());
			GL11.glEnable(GL30.GL_RASTERIZER_DISCARD);
			
			skinningCommands.forEach(Runnable::run);
			
			// cleanup
			GL15.glBindBuffer(GL31.GL_TEXTURE_BUFFER, 0);
			GL11.glDisable(GL30.GL_RASTERIZER_DISCARD);	
			GL20.glUseProgram(previousProgram);
		}
		
		shaderModRenderCommands.forEach(Runnable::run);
		
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
		GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, 0);
		GL30.glBindVertexArray(0);
		
		RenderedGltfModel.NODE_GLOBAL_TRANSFORMATION_LOOKUP_CACHE.clear();
	}
}

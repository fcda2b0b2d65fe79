/*
 * Checks four scene variants against a real GL context opened once for the whole class. One test
 * runs the two skinning variants and compares their transform feedback output with expected
 * values. The other draws every variant on both render paths and checks the program left current
 * and the colour drawn. It then checks that buffer, vertex array, rasterizer discard and transform
 * feedback state is back to zero and that the node transform cache is empty.
 */
package com.eltaria.mcgltf.dynamx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL40;

import standin.GltfHostExample;

/**
 * Runs under a display (xvfb-run) with a real OpenGL context.
 */
public class RenderedGltfSceneTest
{
	private static long window;
	
	@BeforeClass
	public static void openContext() {
		// The window handle is kept so it can be destroyed before GLFW terminates.
		window = GltfHostExample.createContext();
	}
	
	@AfterClass
	public static void closeContext() {
		GLFW.glfwDestroyWindow(window);
		GLFW.glfwTerminate();
	}
	
	@Test
	public void skinningFollowsTheJointMatricesAndWeights() {
		for(RenderedGltfScene scene : new RenderedGltfScene[] {new RenderedGltfSceneGL33(), new RenderedGltfSceneGL40()}) {
			// Receives the nine floats that the queued skinning commands write back.
			float[] skinned = new float[9];
			GltfHostExample.queueCommands(scene, skinned);
			scene.renderForVanilla(0);
			// joint 0 is the identity and joint 1 a translation by (1, 2, 3)
			assertArrayEquals(new float[] {1, 0, 0, 1, 3, 3, 0.5f, 1, 2.5f}, skinned, 1e-6f);
		}
	}
	
	@Test
	public void everySceneDrawsThenResetsTheGlState() {
		int shaderModProgram = GltfHostExample.createShaderModProgram();
		for(RenderedGltfScene scene : new RenderedGltfScene[] {new RenderedGltfSceneGL20(), new RenderedGltfSceneGL30(), new RenderedGltfSceneGL33(), new RenderedGltfSceneGL40()}) {
			GltfHostExample.queueCommands(scene, new float[9]);
			// Only the skinning scenes choose the program of a vanilla render
			GL20.glUseProgram(scene.skinningCommands.isEmpty() ? 0 : shaderModProgram);
			scene.renderForVanilla(0);
			// For skinning scenes this passes only if the render leaves program 0 current, even
			// though another program was current before it.
			assertEquals(0, GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM));
			// The pixel is read as one packed RGBA int, so the vanilla path must draw green and
			// the shader-mod path blue.
			assertEquals("green", 0x00ff00ff, GltfHostExample.readPixel());
			assertReset(scene);
			
			GL20.glUseProgram(shaderModProgram);
			scene.renderForShaderMod(0);
			// The shader-mod path must leave the caller's program current rather than resetting
			// it.
			assertEquals(shaderModProgram, GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM));
			assertEquals("blue", 0x0000ffff, GltfHostExample.readPixel());
			assertReset(scene);
		}
	}
	
	/**
	 * Failure messages carry the scene's class name, which identifies the failing variant.
	 */
	private static void assertReset(RenderedGltfScene scene) {
		String name = scene.getClass().getSimpleName();
		assertEquals(name, 0, GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING));
		assertEquals(name, 0, GL11.glGetInteger(GL15.GL_ELEMENT_ARRAY_BUFFER_BINDING));
		assertEquals(name, 0, GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING));
		assertFalse(name, GL11.glIsEnabled(GL30.GL_RASTERIZER_DISCARD));
		assertTrue(name, RenderedGltfModel.NODE_GLOBAL_TRANSFORMATION_LOOKUP_CACHE.isEmpty());
		// Only the GL20 variant is also checked for client arrays and attribute 12.
		if(scene instanceof RenderedGltfSceneGL20) {
			assertFalse(GL11.glIsEnabled(GL11.GL_VERTEX_ARRAY));
			assertFalse(GL11.glIsEnabled(GL11.GL_NORMAL_ARRAY));
			assertEquals(0, GL20.glGetVertexAttribi(12, GL20.GL_VERTEX_ATTRIB_ARRAY_ENABLED));
		}
		// The transform feedback object binding must also be back at 0.
		assertEquals(name, 0, GL11.glGetInteger(GL40.GL_TRANSFORM_FEEDBACK_BINDING));
	}
}

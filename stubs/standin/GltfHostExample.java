// Stand-in for the host of the glTF scenes (Minecraft's window and the mod's model renderer, which
// are not rebuilt): opens a hidden GLFW window with an OpenGL context, queues GL commands on one
// scene of each class as the model renderer would, renders them and prints what came back.
package standin;

import java.util.Arrays;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;
import org.lwjgl.opengl.GL40;

import com.eltaria.mcgltf.dynamx.RenderedGltfModel;
import com.eltaria.mcgltf.dynamx.RenderedGltfScene;
import com.eltaria.mcgltf.dynamx.RenderedGltfSceneGL20;
import com.eltaria.mcgltf.dynamx.RenderedGltfSceneGL30;
import com.eltaria.mcgltf.dynamx.RenderedGltfSceneGL33;
import com.eltaria.mcgltf.dynamx.RenderedGltfSceneGL40;

import de.javagl.jgltf.model.impl.DefaultNodeModel;

public class GltfHostExample
{
	/** The skinned vertices: positions (vec3), joints and weights (vec4) */
	public static final float[] POSITIONS = {1, 0, 0, 0, 1, 0, 0, 0, 1};
	public static final float[] JOINTS = {0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0};
	public static final float[] WEIGHTS = {1, 0, 0, 0, 0, 1, 0, 0, 0.5f, 0.5f, 0, 0};
	/** Joint 0: the identity; joint 1: a translation by (1, 2, 3) */
	public static final float[] JOINT_MATRICES = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 1, 2, 3, 1};
	
	public static void main(String[] args) {
		long window = createContext();
		int shaderModProgram = createShaderModProgram();
		for(RenderedGltfScene scene : new RenderedGltfScene[] {new RenderedGltfSceneGL20(), new RenderedGltfSceneGL30(), new RenderedGltfSceneGL33(), new RenderedGltfSceneGL40()}) {
			float[] skinned = new float[POSITIONS.length];
			queueCommands(scene, skinned);
			GL20.glUseProgram(0);
			GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
			scene.renderForVanilla(0);
			print(scene, "renderForVanilla", skinned);
			GL20.glUseProgram(shaderModProgram);
			GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
			scene.renderForShaderMod(0);
			print(scene, "renderForShaderMod", skinned);
		}
		GLFW.glfwDestroyWindow(window);
		GLFW.glfwTerminate();
	}
	
	private static void print(RenderedGltfScene scene, String render, float[] skinned) {
		System.out.println(scene.getClass().getSimpleName() + "." + render + ": skinned " + (scene.skinningCommands.isEmpty() ? "-" : Arrays.toString(skinned))
				+ ", pixel " + String.format("%08x", readPixel()) + ", array buffer " + GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING)
				+ ", element buffer " + GL11.glGetInteger(GL15.GL_ELEMENT_ARRAY_BUFFER_BINDING) + ", vertex array " + GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING)
				+ ", program " + GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM) + ", rasterizer discard " + GL11.glIsEnabled(GL30.GL_RASTERIZER_DISCARD)
				+ ", cache size " + RenderedGltfModel.NODE_GLOBAL_TRANSFORMATION_LOOKUP_CACHE.size());
	}
	
	/**
	 * Opens a hidden 64x64 window and makes its OpenGL context current.
	 */
	public static long createContext() {
		if(!GLFW.glfwInit()) {
			throw new IllegalStateException("Cannot initialise GLFW: is there a display?");
		}
		GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
		long window = GLFW.glfwCreateWindow(64, 64, "glTF scenes", 0, 0);
		if(window == 0) {
			throw new IllegalStateException("Cannot open an OpenGL window");
		}
		GLFW.glfwMakeContextCurrent(window);
		GL.createCapabilities();
		return window;
	}
	
	/**
	 * @return The RGBA of the pixel at the centre of the framebuffer
	 */
	public static int readPixel() {
		int[] pixel = new int[1];
		GL11.glReadPixels(32, 32, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixel);
		return Integer.reverseBytes(pixel[0]);
	}
	
	/**
	 * @return A program of a shader mod, drawing in blue
	 */
	public static int createShaderModProgram() {
		int program = GL20.glCreateProgram();
		attachShader(program, GL20.GL_VERTEX_SHADER, "#version 120\nvoid main() { gl_Position = gl_Vertex; }");
		attachShader(program, GL20.GL_FRAGMENT_SHADER, "#version 120\nvoid main() { gl_FragColor = vec4(0.0, 0.0, 1.0, 1.0); }");
		GL20.glLinkProgram(program);
		return program;
	}
	
	private static void attachShader(int program, int type, String source) {
		int shader = GL20.glCreateShader(type);
		GL20.glShaderSource(shader, source);
		GL20.glCompileShader(shader);
		GL20.glAttachShader(program, shader);
	}
	
	/**
	 * Queues the host's commands: for GL33 and GL40 a skinning command that writes the skinned positions
	 * into skinnedPositions; for every scene a command drawing a green square over the framebuffer.
	 */
	public static void queueCommands(RenderedGltfScene scene, float[] skinnedPositions) {
		if(scene instanceof RenderedGltfSceneGL33 || scene instanceof RenderedGltfSceneGL40) {
			scene.skinningCommands.add(createSkinningCommand(skinnedPositions, scene instanceof RenderedGltfSceneGL40));
		}
		Runnable draw = createDrawCommand(!(scene instanceof RenderedGltfSceneGL20));
		scene.vanillaRenderCommands.add(draw);
		scene.shaderModRenderCommands.add(draw);
	}
	
	private static Runnable createSkinningCommand(float[] skinnedPositions, boolean transformFeedbackObject) {
		int vertexArray = GL30.glGenVertexArrays();
		GL30.glBindVertexArray(vertexArray);
		attribute(0, 4, JOINTS);
		attribute(1, 4, WEIGHTS);
		attribute(2, 3, POSITIONS);
		attribute(3, 3, POSITIONS);
		GL30.glBindVertexArray(0);
		int jointBuffer = buffer(GL31.GL_TEXTURE_BUFFER, JOINT_MATRICES);
		int jointTexture = GL11.glGenTextures();
		GL11.glBindTexture(GL31.GL_TEXTURE_BUFFER, jointTexture);
		GL31.glTexBuffer(GL31.GL_TEXTURE_BUFFER, GL30.GL_RGBA32F, jointBuffer);
		int positionsOut = buffer(GL30.GL_TRANSFORM_FEEDBACK_BUFFER, new float[POSITIONS.length]);
		int normalsOut = buffer(GL30.GL_TRANSFORM_FEEDBACK_BUFFER, new float[POSITIONS.length]);
		int transformFeedback = transformFeedbackObject ? GL40.glGenTransformFeedbacks() : 0;
		return () -> {
			GL30.glBindVertexArray(vertexArray);
			GL15.glBindBuffer(GL31.GL_TEXTURE_BUFFER, jointBuffer);
			GL11.glBindTexture(GL31.GL_TEXTURE_BUFFER, jointTexture);
			GL40.glBindTransformFeedback(GL40.GL_TRANSFORM_FEEDBACK, transformFeedback);
			GL30.glBindBufferBase(GL30.GL_TRANSFORM_FEEDBACK_BUFFER, 0, positionsOut);
			GL30.glBindBufferBase(GL30.GL_TRANSFORM_FEEDBACK_BUFFER, 1, normalsOut);
			GL30.glBeginTransformFeedback(GL11.GL_POINTS);
			GL11.glDrawArrays(GL11.GL_POINTS, 0, POSITIONS.length / 3);
			GL30.glEndTransformFeedback();
			GL15.glBindBuffer(GL30.GL_TRANSFORM_FEEDBACK_BUFFER, positionsOut);
			GL15.glGetBufferSubData(GL30.GL_TRANSFORM_FEEDBACK_BUFFER, 0, skinnedPositions);
		};
	}
	
	/**
	 * @param vertexArray - Whether the command draws from a vertex array object (GL30 and up) or from client arrays
	 */
	private static Runnable createDrawCommand(boolean vertexArray) {
		int vertices = buffer(GL15.GL_ARRAY_BUFFER, new float[] {-1, -1, 0, 1, -1, 0, 1, 1, 0, -1, 1, 0});
		int elements = GL15.glGenBuffers();
		GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, elements);
		GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, new int[] {0, 1, 2, 2, 3, 0}, GL15.GL_STATIC_DRAW);
		GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, 0);
		int vertexArrayObject = vertexArray ? GL30.glGenVertexArrays() : 0;
		DefaultNodeModel node = new DefaultNodeModel();
		return () -> {
			if(vertexArray) {
				GL30.glBindVertexArray(vertexArrayObject);
			}
			GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vertices);
			GL11.glVertexPointer(3, GL11.GL_FLOAT, 0, 0L);
			GL11.glNormalPointer(GL11.GL_FLOAT, 0, 0L);
			GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
			GL11.glEnableClientState(GL11.GL_NORMAL_ARRAY);
			attribute(12, 3, null);
			GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, elements);
			GL11.glColor3f(0, 1, 0);
			GL11.glDrawElements(GL11.GL_TRIANGLES, 6, GL11.GL_UNSIGNED_INT, 0L);
			RenderedGltfModel.NODE_GLOBAL_TRANSFORMATION_LOOKUP_CACHE.put(node, node.computeGlobalTransform(null));
		};
	}
	
	/**
	 * Enables a float vertex attribute read from the array buffer bound, or from a new one holding data.
	 */
	private static void attribute(int index, int size, float[] data) {
		if(data != null) {
			buffer(GL15.GL_ARRAY_BUFFER, data);
		}
		GL20.glVertexAttribPointer(index, size, GL11.GL_FLOAT, false, 0, 0L);
		GL20.glEnableVertexAttribArray(index);
	}
	
	private static int buffer(int target, float[] data) {
		int buffer = GL15.glGenBuffers();
		GL15.glBindBuffer(target, buffer);
		GL15.glBufferData(target, data, GL15.GL_DYNAMIC_DRAW);
		return buffer;
	}
}

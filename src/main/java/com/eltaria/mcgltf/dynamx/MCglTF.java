/*
 * Keeps one shared instance holding a lazily built GL program that skins vertices on the GPU. The
 * embedded vertex shader blends up to four joint matrices, read from a buffer texture, by the
 * vertex weights. It writes the skinned position and normal out through transform feedback rather
 * than drawing them. Callers fetch the singleton with getInstance and the program id with
 * getGlProgramSkinnig, which keeps the id after its first successful link.
 */
package com.eltaria.mcgltf.dynamx;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * Holds the GL objects shared by every glTF scene.
 */
public class MCglTF
{
	/**
	 * Created eagerly, but the implicit constructor does no GL work, so loading the class needs no
	 * GL context.
	 */
	private static final MCglTF INSTANCE = new MCglTF();
	
	/**
	 * Each joint matrix takes four consecutive texels, one column each, so joint j starts at texel
	 * 4*j; for example, joint 1 reads texels 4 to 7. The weights are used as given, so they must
	 * sum to 1 for an unscaled result. The normal uses only the upper 3x3 of the blended matrix
	 * and is then renormalized.
	 */
	private static final String SKINNING_VERTEX_SHADER = "#version 330 core\n"
			+ "layout(location = 0) in vec4 joint;\n"
			+ "layout(location = 1) in vec4 weight;\n"
			+ "layout(location = 2) in vec3 position;\n"
			+ "layout(location = 3) in vec3 normal;\n"
			+ "uniform samplerBuffer jointMatrices;\n"
			+ "out vec3 outPosition;\n"
			+ "out vec3 outNormal;\n"
			+ "mat4 jointMatrix(float j) {\n"
			+ "	int i = int(j) * 4;\n"
			+ "	return mat4(texelFetch(jointMatrices, i), texelFetch(jointMatrices, i + 1), texelFetch(jointMatrices, i + 2), texelFetch(jointMatrices, i + 3));\n"
			+ "}\n"
			+ "void main() {\n"
			+ "	mat4 skinMatrix = weight.x * jointMatrix(joint.x) + weight.y * jointMatrix(joint.y) + weight.z * jointMatrix(joint.z) + weight.w * jointMatrix(joint.w);\n"
			+ "	outPosition = (skinMatrix * vec4(position, 1.0)).xyz;\n"
			+ "	outNormal = normalize(mat3(skinMatrix) * normal);\n"
			+ "}\n";
	
	/**
	 * Zero means not built yet, since glCreateProgram returns 0 only on error.
	 */
	private int glProgramSkinning;
	
	public static MCglTF getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Returns the program that skins vertices by transform feedback, compiled and linked at the first call,
	 * which must be made on the thread holding the GL context.<br>
	 * Attributes: joint indices (vec4, location 0), joint weights (vec4, location 1), position (vec3, location 2)
	 * and normal (vec3, location 3).<br>
	 * Sampler: <code>jointMatrices</code>, a samplerBuffer on texture unit 0 holding each joint's column-major
	 * matrix as four RGBA32F texels.<br>
	 * Varyings, in separate buffers: <code>outPosition</code> (vec3, transform feedback buffer 0) and
	 * <code>outNormal</code> (vec3, transform feedback buffer 1).
	 */
	public int getGlProgramSkinnig() {
		// On a compile or link failure the field stays 0, so the next call attempts the whole
		// build again.
		if(glProgramSkinning == 0) {
			int shader = GL20.glCreateShader(GL20.GL_VERTEX_SHADER);
			GL20.glShaderSource(shader, SKINNING_VERTEX_SHADER);
			GL20.glCompileShader(shader);
			if(GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
				throw new IllegalStateException("Cannot compile the skinning shader: " + GL20.glGetShaderInfoLog(shader));
			}
			int program = GL20.glCreateProgram();
			GL20.glAttachShader(program, shader);
			// Varyings take effect only at link time, so this call must precede glLinkProgram.
			// GL_SEPARATE_ATTRIBS sends each varying to its own buffer binding index, in array
			// order.
			GL30.glTransformFeedbackVaryings(program, new CharSequence[] {"outPosition", "outNormal"}, GL30.GL_SEPARATE_ATTRIBS);
			GL20.glLinkProgram(program);
			// Deleting after the link only flags the shader; GL frees it once the program it is
			// attached to is deleted.
			GL20.glDeleteShader(shader);
			if(GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
				throw new IllegalStateException("Cannot link the skinning program: " + GL20.glGetProgramInfoLog(program));
			}
			glProgramSkinning = program;
		}
		return glProgramSkinning;
	}
}

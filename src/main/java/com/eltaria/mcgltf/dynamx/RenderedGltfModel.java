package com.eltaria.mcgltf.dynamx;

import java.util.IdentityHashMap;
import java.util.Map;

import de.javagl.jgltf.model.NodeModel;

/**
 * A glTF model rendered by its scenes.
 */
public class RenderedGltfModel
{
	/**
	 * The global transform (a column-major 4x4 matrix) of each node, filled by the render commands and
	 * cleared by the scenes after each render.
	 */
	public static final Map<NodeModel, float[]> NODE_GLOBAL_TRANSFORMATION_LOOKUP_CACHE = new IdentityHashMap<>();
}

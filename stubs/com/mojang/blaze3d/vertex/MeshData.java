// Stand-in for Blaze3D's MeshData: a finished vertex list with its mode and format.
package com.mojang.blaze3d.vertex;

import java.util.List;

public record MeshData(VertexFormat.Mode mode, VertexFormat format, List<float[]> vertices) {
}

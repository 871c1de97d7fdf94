// Stand-in for Blaze3D's BufferUploader: no GL; counts the meshes and vertices "drawn" with the current shader.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static int drawnMeshes;
    public static int drawnVertices;

    public static void drawWithShader(MeshData mesh) {
        drawnMeshes++;
        drawnVertices += mesh.vertices().size();
    }
}

// Stand-in for Blaze3D's VertexFormat: the names of a layout's vertex elements, and the primitive modes.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexFormat {
    private final List<String> elements;

    VertexFormat(String... elements) {
        this.elements = List.of(elements);
    }

    @Override
    public String toString() {
        return "VertexFormat" + elements;
    }

    public enum Mode {
        LINES,
        DEBUG_LINES,
        TRIANGLE_FAN,
        QUADS
    }
}

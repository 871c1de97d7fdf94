#version 150

uniform sampler2D Sampler0;

uniform vec4 ColorModulator;

in vec4 vertexColor;
in vec4 overlayColor;
in vec4 lightMapColor;
in vec2 texCoord0;

out vec4 fragColor;

void main() {
    vec4 tex = texture(Sampler0, texCoord0);
    if (tex.a < 0.1) {
        discard;
    }
    // Texture colour turned to grey by its luminance, then tinted by the vertex colour.
    float grey = dot(tex.rgb, vec3(0.299, 0.587, 0.114));
    vec4 color = vec4(vec3(grey), tex.a) * vertexColor * ColorModulator;
    color.rgb = mix(overlayColor.rgb, color.rgb, overlayColor.a);
    fragColor = color * lightMapColor;
}

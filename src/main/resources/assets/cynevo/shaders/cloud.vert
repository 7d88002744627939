#version 150

// One triangle that covers the screen, made from gl_VertexID; uv runs 0..1 across the viewport.
out vec2 uv;

void main() {
    uv = vec2((gl_VertexID << 1) & 2, gl_VertexID & 2);
    gl_Position = vec4(uv * 2.0 - 1.0, 0.0, 1.0);
}

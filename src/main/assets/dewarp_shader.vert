// Dewarp vertex shader: passes on the view ray of each corner of a pinhole view whose field of
// view is given by tangentOfFieldOfView and whose aspect is given by width and height.
attribute vec3 position;
attribute vec2 texCoord;

uniform float width;
uniform float height;
uniform float tangentOfFieldOfView;

varying vec3 viewRay;

void main() {
    vec2 plane = texCoord * 2.0 - 1.0;
    viewRay = vec3(plane.x * width * tangentOfFieldOfView,
                   plane.y * height * tangentOfFieldOfView,
                   1.0);
    gl_Position = vec4(position, 1.0);
}

#extension GL_OES_EGL_image_external : require
// Dewarp fragment shader: turns the view ray by the pan/tilt rotation, finds its angle from the
// lens axis (set by the mounting through lambdaOffset) and looks the point up in the fisheye image
// through the radial lens profile.
precision highp float;

uniform samplerExternalOES videoTexture;
uniform vec3 rotateData;
uniform float lambdaOffset;
uniform vec3 lensProfile;
uniform vec2 imageCenter;
uniform vec2 size;

varying vec3 viewRay;

mat3 rotateX(float a) {
    float c = cos(a);
    float s = sin(a);
    return mat3(1.0, 0.0, 0.0,
                0.0, c, s,
                0.0, -s, c);
}

mat3 rotateY(float a) {
    float c = cos(a);
    float s = sin(a);
    return mat3(c, 0.0, -s,
                0.0, 1.0, 0.0,
                s, 0.0, c);
}

mat3 rotateZ(float a) {
    float c = cos(a);
    float s = sin(a);
    return mat3(c, s, 0.0,
                -s, c, 0.0,
                0.0, 0.0, 1.0);
}

void main() {
    vec3 ray = normalize(rotateZ(rotateData.z) * rotateY(rotateData.y) * rotateX(rotateData.x) * viewRay);

    // Lens axis: straight ahead for a wall mount (pi), straight down for ceiling and desk (pi/2).
    vec3 axis = vec3(0.0, -sin(lambdaOffset), -cos(lambdaOffset));
    vec3 u = vec3(1.0, 0.0, 0.0);
    vec3 v = cross(axis, u);

    float theta = acos(clamp(dot(ray, axis), -1.0, 1.0));
    float phi = atan(dot(ray, v), dot(ray, u));

    float theta2 = theta * theta;
    float radius = theta * (lensProfile.x + theta2 * (lensProfile.y + theta2 * lensProfile.z));

    vec2 uv = (imageCenter + radius * vec2(cos(phi), sin(phi))) / size;
    if (uv.x < 0.0 || uv.x > 1.0 || uv.y < 0.0 || uv.y > 1.0) {
        gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);
    } else {
        gl_FragColor = texture2D(videoTexture, uv);
    }
}

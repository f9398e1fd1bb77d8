package com.dortedex.lib.streaming.ui.openGL;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.renderscript.Float2;
import android.renderscript.Float3;

import androidx.core.math.MathUtils;

import com.dortedex.lib.streaming.StreamingMathUtils;
import com.dortedex.lib.streaming.data.DewarpInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** Renderer for rendering the dewarped video */
public class DewarpVideoGLRenderer implements GLRenderer {

    /**
     * Target of the OES external-image extension, which GLES20 does not declare. A SurfaceTexture
     * can only stream into a texture of this kind.
     */
    private static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;
    /**
     * These names must match the uniforms and attributes in dewarp_shader.vert and
     * dewarp_shader.frag exactly. A missing one, or one the shader compiler dropped as unused,
     * makes createSurfaceTexture throw OpenGLException.
     */
    private static final String U_IMAGE_CENTER = "imageCenter";
    private static final String U_HEIGHT = "height";
    private static final String U_LAMBDA_OFFSET = "lambdaOffset";
    private static final String U_LENS_PROFILE = "lensProfile";
    private static final String U_ROTATE_DATA = "rotateData";
    private static final String U_SIZE = "size";
    private static final String U_TANGENT_OF_FIELD_OF_VIEW = "tangentOfFieldOfView";
    private static final String U_WIDTH = "width";
    private static final String A_POSITION = "position";
    private static final String A_TEXCOORD = "texCoord";

    /**
     * Static, so every constructor call replaces the source for all instances.
     * createSurfaceTexture compiles whatever was loaded last.
     */
    private static String vertexShader;
    private static String fragmentShader;
    /**
     * Must equal the vertex count of both arrays below: 18 positions / 3 = 12 texture coordinates
     * / 2 = 6.
     */
    private static final int TRIANGLE_VERTICES_DATA_COUNT = 6;
    /**
     * Field of view limits in degrees. calculateFieldOfView clamps to this range, which keeps the
     * tangent finite and positive.
     */
    private static final float MAX_FOV = 60.0f;
    private static final float MIN_FOV = 10.0f;

    // Velocity factor applied to user input
    private static final float USER_INPUT_VELOCITY_FACTOR = 1.2f;

    private float fieldOfViewDegrees = MAX_FOV;
    private FloatBuffer triangleVertices;
    private float pan = 0.0f;
    private float tilt = 0.0f;
    private SurfaceTexture mSurface;
    private int viewportWidth;
    private int viewportHeight;
    private float viewportWidthScale = 1.0f;
    private float viewportHeightScale = 1.0f;
    private float cameraHeightScale = 1.0f;
    private float cameraWidthScale = 1.0f;
    private float lensScale = 1.0f;
    private float tangentOfFieldOfView;
    private int program;
    private int textureID;
    private int imageCenterLocation;
    private int heightLocation;
    private int lambdaOffsetLocation;
    private int lensProfileLocation;
    private int rotateDataLocation;
    private int sizeLocation;
    private int tangentOfFieldOfViewLocation;
    private int widthLocation;
    private int positionLocation;
    private int texCoordLocation;
    private ShaderLoader shaderLoader;
    private float lambdaOffset;
    private FloatBuffer texCoordVertices;
    private DewarpInfo dewarpInfo;
    private Float2 cameraNativeResolution;
    private float effectLevel = 0.0f;
    private boolean automaticTilt;
    /**
     * Changed in place by navigate and read by onDrawFrame. The no-argument Float3 starts at zero.
     */
    private Float3 lensProfile = new Float3();
    private Float3 rotationData = new Float3();
    /**
     * Scale factor of the previous navigate call, used by isZoomingOut. It starts at 0, so the
     * first call counts as zooming out only for a negative scaleFactor.
     */
    private float previousScaleFactor = 0.0f;

    private final static int FLOAT_SIZE_BYTES = 4;
    /**
     * Clip-space x, y, z for a quad covering the whole viewport. Row i pairs with row i of
     * VERTICES_TEXCOORDS.
     */
    private final static float[] VERTICES_POSITIONS = {
            -1.f, -1.f, 0.f,
            -1.f,  1.f, 0.f,
            1.f, -1.f, 0.f,
            1.f,  1.f, 0.f,
            1.f, -1.f, 0.f,
            -1.f,  1.f, 0.f
    };
    private final static float[] VERTICES_TEXCOORDS = {
            0.f, 0.f,
            0.f, 1.f,
            1.f, 0.f,
            1.f, 1.f,
            1.f, 0.f,
            0.f, 1.f
    };

    /**
     * DewarpVideoGLRenderer constructor
     *
     * @param context    containing context
     * @param dewarpInfo The dewarping parameters
     * @see DewarpInfo
     */
    public DewarpVideoGLRenderer(Context context, DewarpInfo dewarpInfo) {
        // Must come first, because setAutomaticTilt and navigate below read dewarpInfo.
        setDewarpInfo(dewarpInfo);
        shaderLoader = new ShaderLoader();
        setAutomaticTilt(true);
        // Set once here from the orientation. setDewarpInfo does not recompute it.
        lambdaOffset = dewarpInfo.getTiltOrientation() == DewarpInfo.TiltOrientation.WALL ?
                        3.1415925f :
                        1.5707963f;

        // The native size is taken as twice the optical center. For example, center (960, 540)
        // gives 1920 x 1080.
        cameraNativeResolution = new Float2((float) (dewarpInfo.getLensParameters().getOpticalCenterX() * 2),
                                            (float) dewarpInfo.getLensParameters().getOpticalCenterY() * 2);

        // Runs before any viewport size is known, so the lens profile uses the default scales of
        // 1.0 until the next navigate. With scaleFactor 0 this gives a 60 degree field of view and
        // effectLevel 0.
        navigate(0, 0, 0, 0, 0);
        // GL reads vertex data from native memory, so the buffers must be direct and in native
        // byte order.
        triangleVertices = ByteBuffer.allocateDirect(
                VERTICES_POSITIONS.length * FLOAT_SIZE_BYTES).order(
                ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) triangleVertices.put(VERTICES_POSITIONS)).position(0);
        texCoordVertices = ByteBuffer.allocateDirect(
                VERTICES_TEXCOORDS.length * FLOAT_SIZE_BYTES).order(
                ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) texCoordVertices.put(VERTICES_TEXCOORDS)).position(0);

        // Only the source is loaded here. Compiling needs a current GL context and happens in
        // createSurfaceTexture.
        vertexShader = shaderLoader.getShaderFile(context, "dewarp_shader.vert");
        fragmentShader = shaderLoader.getShaderFile(context, "dewarp_shader.frag");
    }

    /**
     * Draw function.
     *
     * @param updateFrame Contains new video data.
     */
    @Override
    public void onDrawFrame(Boolean updateFrame) {
        // Must run on the thread holding the GL context, after createSurfaceTexture returned
        // non-null. Before that, mSurface and the locations are unset.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Without a new frame, the last latched image is drawn again. A null updateFrame throws on
        // unboxing.
        if (updateFrame) {
            mSurface.updateTexImage();
        }
        // The attributes point at client-side buffers, so they are set again on every draw.
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation,
                                     3,
                                     GLES20.GL_FLOAT,
                                     false,
                                     0,
                                     triangleVertices);

        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation,
                                     2,
                                     GLES20.GL_FLOAT,
                                     false,
                                     0,
                                     texCoordVertices);

        // Each axis gets the viewport aspect scale divided by the camera aspect scale.
        GLES20.glUniform1f(widthLocation, viewportWidthScale / cameraWidthScale);
        GLES20.glUniform1f(heightLocation, viewportHeightScale / cameraHeightScale);
        GLES20.glUniform1f(lambdaOffsetLocation, lambdaOffset);
        GLES20.glUniform3f(rotateDataLocation, rotationData.x, rotationData.y, rotationData.z);
        GLES20.glUniform3f(lensProfileLocation, lensProfile.x, lensProfile.y, lensProfile.z);
        GLES20.glUniform2f(imageCenterLocation,
                (float) dewarpInfo.getLensParameters().getOpticalCenterX(),
                (float) dewarpInfo.getLensParameters().getOpticalCenterY());
        // Size is in camera pixels, twice the optical center passed just above.
        GLES20.glUniform2f(sizeLocation, cameraNativeResolution.x, cameraNativeResolution.y);
        GLES20.glUniform1f(tangentOfFieldOfViewLocation, tangentOfFieldOfView);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, TRIANGLE_VERTICES_DATA_COUNT);
    }

    /**
     * Initializes program and gets uniform locations.
     *
     * @param onFrameAvailableListener listener
     * @param surfaceWidth             Width of surface to be rendered on
     * @param surfaceHeight            Height of surface to be rendered on.
     */
    @Override
    public SurfaceTexture createSurfaceTexture(SurfaceTexture.OnFrameAvailableListener onFrameAvailableListener,
                                                  int surfaceWidth, int surfaceHeight) {
        // Must run on the GL thread with a current context. A program of 0 means the build failed;
        // the caller then gets null and no texture is made.
        program = shaderLoader.createProgram(vertexShader, fragmentShader);
        if (program == 0) {
            return null;
        }

        GLES20.glUseProgram(program);
        OpenGLErrorValidator.checkGLError("glUseProgram");

        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);

        // Needs dewarpInfo for the camera aspect scale, which the constructor has already set.
        setViewportSize(surfaceWidth, surfaceHeight);

        int params[] = {0};

        // Each lookup throws OpenGLException if the name is absent from the linked program.
        positionLocation = getAttributeLocation(program, A_POSITION);
        texCoordLocation = getAttributeLocation(program, A_TEXCOORD);

        imageCenterLocation = getUniformLocation(program, U_IMAGE_CENTER);
        heightLocation = getUniformLocation(program, U_HEIGHT);
        lambdaOffsetLocation = getUniformLocation(program, U_LAMBDA_OFFSET);
        lensProfileLocation = getUniformLocation(program, U_LENS_PROFILE);
        rotateDataLocation = getUniformLocation(program, U_ROTATE_DATA);
        sizeLocation = getUniformLocation(program, U_SIZE);
        tangentOfFieldOfViewLocation = getUniformLocation(program, U_TANGENT_OF_FIELD_OF_VIEW);
        widthLocation = getUniformLocation(program, U_WIDTH);

        // One texture name, which the SurfaceTexture below streams into.
        GLES20.glGenTextures(params.length, params, 0);
        textureID = params[0];
        GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, textureID);

        GLES20.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER,
                               GLES20.GL_NEAREST);

        GLES20.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER,
                               GLES20.GL_LINEAR);

        // Frames reach the listener outside this call. Each one becomes visible only after
        // updateTexImage in onDrawFrame.
        mSurface = new SurfaceTexture(textureID);
        mSurface.setOnFrameAvailableListener(onFrameAvailableListener);
        return mSurface;
    }

    /**
     * Should be called when the user has panned or zoomed
     *
     * @param x                               Change in X
     * @param y                               Change in Y
     * @param rotation                        Roation applied from fling.
     * @param scaleFactor                     current scaleFactor.
     * @param scaleFactorWhenTextureFillsScreen The scaleFactor when the texture entirely fills the screen.
     */
    @Override
    public void navigate(float x, float y, float rotation, float scaleFactor,
                         float scaleFactorWhenTextureFillsScreen) {
        // Order matters. The field of view and effectLevel feed the lens profile, and effectLevel
        // also sets the WALL pan limits and the auto-tilt threshold. The rotation data needs the
        // final pan and tilt.
        calculateFieldOfView(scaleFactor);
        calculateEffectLevel(scaleFactor);
        calculateLensProfile();
        calculatePan(x, rotation, scaleFactor, scaleFactorWhenTextureFillsScreen);
        calculateTilt(y,  scaleFactor, scaleFactorWhenTextureFillsScreen);
        calculateRotationData();
        // Stored last so that calculateTilt compared against the previous call's value.
        previousScaleFactor = scaleFactor;
    }

    /**
     * Resets the viewport after window size changes.
     *
     * @param surfaceWidth New surface width
     * @param surfaceHeight New surface height
     */
    @Override
    public void setViewportSize(int surfaceWidth, int surfaceHeight) {
        // A GL call, so this must run on the GL thread. The lens profile depends on the new scales
        // but is only recomputed on the next navigate.
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        viewportWidth = surfaceWidth;
        viewportHeight = surfaceHeight;
        calculateCameraAspectScale();
        calculateViewportAspectScale();
    }

    /**
     * Cleans up resources.
     */
    @Override
    public void release() {
        // Deletes the program and texture and releases the surface. GL ignores 0, so a second
        // call does nothing.
        GLES20.glDeleteProgram(program);
        program = 0;
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        GLES20.glDeleteTextures(1, new int[]{textureID}, 0);
        textureID = 0;
    }

    /**
     * Sets the dewarping information to be used.
     *
     * @param dewarpInfo The information used for the dewarping.
     */
    public void setDewarpInfo(DewarpInfo dewarpInfo) {
        // Only the reference changes; lambdaOffset and cameraNativeResolution keep their
        // constructor values. Aspect scales follow on the next setViewportSize, and lens profile,
        // pan and tilt on the next navigate.
        this.dewarpInfo = dewarpInfo;
    }

    /**
     * Looks up the location of a uniform in the program.
     *
     * @param program Program to get location for.
     * @param parameterName Name of parameter to look for.
     * @throws OpenGLException If location is not found.
     */
    private int getUniformLocation(int program, String parameterName) {
        int location = GLES20.glGetUniformLocation(program, parameterName);
        // glGetError reports any pending error, so this can also throw for an earlier GL call.
        OpenGLErrorValidator.checkGLError("glGetUniformLocation " + parameterName);
        if (location == -1) {
            throw new OpenGLException("Could not get uniform location for " + parameterName);
        }
        return location;
    }

    /**
     * Looks up the location of an attribute in the program.
     *
     * @param program       Program to get location for.
     * @param attributeName Name of attribute to look for.
     * @throws OpenGLException If location is not found.
     */
    private int getAttributeLocation(int program, String attributeName) {
        int location = GLES20.glGetAttribLocation(program, attributeName);
        OpenGLErrorValidator.checkGLError("glGetAttribLocation " + attributeName);
        if (location == -1) {
            throw new OpenGLException("Could not get attribute location for " + attributeName);
        }
        return location;
    }

    /**
     * Calculates lens profile.
     */
    private void calculateLensProfile() {
        // With the field of view clamped to [10, 60] degrees, the tangent is finite and positive,
        // and atan keeps the result below a right angle.
        float maxDesiredCircle = (float) Math.atan(Math.tan(Math.toRadians(fieldOfViewDegrees)) *
                (dewarpInfo.getLensParameters().getOpticalCenterX() /
                        dewarpInfo.getLensParameters().getOpticalCenterY())
                / (this.viewportWidthScale * this.viewportHeightScale * this.lensScale));
        // A larger desired circle gives a smaller adjust, which scales the overview term down.
        double adjust = 0.31415924f / maxDesiredCircle;
        // The overview term fades out and the radial distortion term fades in as effectLevel goes
        // from 0 to 1. At 0.5, each contributes half.
        double overviewLensProfileX = dewarpInfo.getLensParameters().getOpticalCenterX() * adjust *
                (1.0f - effectLevel);
        double overviewLensProfileY = dewarpInfo.getLensParameters().getOpticalCenterY() * adjust *
                (1.0f - effectLevel);
        double overviewLensProfileZ = dewarpInfo.getLensParameters().getOpticalCenterY() * adjust *
                (1.0f - effectLevel);
        double scaledLensProfileX = dewarpInfo.getLensParameters().getRadialDistortionX() *
                effectLevel;
        double scaledLensProfileY = dewarpInfo.getLensParameters().getRadialDistortionY() *
                effectLevel;
        double scaledLensProfileZ = dewarpInfo.getLensParameters().getRadialDistortionZ() *
                effectLevel;
        lensProfile.x = (float) (overviewLensProfileX + scaledLensProfileX);
        lensProfile.y = (float) (overviewLensProfileY + scaledLensProfileY);
        lensProfile.z = (float) (overviewLensProfileZ + scaledLensProfileZ);
    }

    /**
     * Calculates camera aspect scale.
     */
    private void calculateCameraAspectScale() {
        // Since the native resolution is twice the optical center, this ratio matches the camera's
        // native aspect ratio.
        Float2 aspectScale = StreamingMathUtils.calculateAspectRatio(dewarpInfo.getLensParameters().getOpticalCenterX(),
                dewarpInfo.getLensParameters().getOpticalCenterY());
        cameraWidthScale = aspectScale.x;
        cameraHeightScale = aspectScale.y;
    }

    /**
     * Calculates viewport aspect scale and the scale used in lensProfile calculations.
     */
    private void calculateViewportAspectScale() {
        Float2 aspectScale = StreamingMathUtils.calculateAspectRatio(
                viewportWidth,
                viewportHeight);
        this.viewportWidthScale = aspectScale.x;
        this.viewportHeightScale = aspectScale.y;
        // lensScale divides by whichever side the branch picks, so a zero width or height gives
        // infinity or NaN.
        if (aspectScale.x > aspectScale.y) {
            this.lensScale = (float) viewportHeight / viewportWidth;
        } else {
            this.lensScale = (float) viewportWidth / viewportHeight;
        }
    }

    /**
     * Sets the behavior of automaticTilt. Automatic tilt is always disabled for wall
     * orientation.
     *
     * @param automaticTilt The new value
     * @see DewarpInfo
     */
    private void setAutomaticTilt(boolean automaticTilt) {
        this.automaticTilt = dewarpInfo.getTiltOrientation() != DewarpInfo.TiltOrientation.WALL
                && automaticTilt;
    }

    /**
     * Calculates the effect level so all transformations can be based on the same range [0,1].
     *
     * @param scaleFactor Current scaleFactor.
     */
    private void calculateEffectLevel(float scaleFactor) {
        // Reaches 1 at scaleFactor 0.2; for example, 0.1 gives 0.5. Negative values give 0.
        effectLevel = MathUtils.clamp(5 * scaleFactor, 0.0f, 1.0f);
    }

    /**
     * Calculates the pan value.
     *
     * @param x                               Change in X
     * @param rotation                        Roation applied from fling.
     * @param scaleFactor                     current scaleFactor.
     * @param scaleFactorWhenTextureFillsScreen The scaleFactor when the texture entirely fills the screen.
     */
    private void calculatePan(float x, float rotation, float scaleFactor,
                                 float scaleFactorWhenTextureFillsScreen) {
        DewarpInfo.TiltOrientation tiltOrientation = dewarpInfo.getTiltOrientation();
        float minPan;
        float maxPan;
        switch (tiltOrientation) {
            case WALL:
                // On WALL the pan range shrinks with effectLevel, so at effectLevel 0 pan is
                // pinned to 0. The default covers CEILING, DESK and any other orientation.
                minPan = -90.0f * effectLevel;
                maxPan = 90.0f * effectLevel;
                break;
            default:
                minPan = -180.0f;
                maxPan = 180.0f;
                break;
        }

        // DESK reverses the horizontal drag direction.
        if (tiltOrientation == DewarpInfo.TiltOrientation.DESK) {
            x = -x;
        }

        float deltaPan;
        // Below the filling scale, except on WALL, the fling rotation is added directly and x is
        // ignored.
        if (scaleFactor < scaleFactorWhenTextureFillsScreen && tiltOrientation != DewarpInfo.TiltOrientation.WALL) {
            deltaPan = rotation;
        } else {
            // Normalize to correct numerical range.
            deltaPan = StreamingMathUtils.normalize(
                    USER_INPUT_VELOCITY_FACTOR * x, -1.0f, 1.0f, minPan, maxPan);
            deltaPan = -deltaPan;
        }

        float updatedPan = pan + deltaPan;

        // Only CEILING and DESK wrap; WALL is clamped directly.
        if (tiltOrientation == DewarpInfo.TiltOrientation.CEILING ||
                tiltOrientation == DewarpInfo.TiltOrientation.DESK) {
            updatedPan = StreamingMathUtils.wrap360Degrees(updatedPan);
        }

        pan = MathUtils.clamp(updatedPan, minPan, maxPan);
    }

    /**
     * Calculates the tilt value.
     *
     * @param y                               Change in y.
     * @param scaleFactor                     current scaleFactor.
     * @param scaleFactorWhenTextureFillsScreen The scaleFactor when the texture entirely fills the screen.
     */
    private void calculateTilt(float y, float scaleFactor,
                                  float scaleFactorWhenTextureFillsScreen) {
        DewarpInfo.TiltOrientation tiltOrientation = dewarpInfo.getTiltOrientation();
        float minTilt;
        float maxTilt;

        // The three known orientations get ±90. Any further narrowing comes from tiltScale below.
        switch (tiltOrientation) {
            case WALL:
            case CEILING:
            case DESK:
                minTilt = -90.0f;
                maxTilt = 90.0f;
                break;
            default:
                minTilt = -180.0f;
                maxTilt = 180.0f;
                break;
        }

        // Use automatic tilt while effectLevel is below the threshold.
        if (effectLevel < 0.2) {
            // effectLevel < 0.2 means scaleFactor < 0.04. Above that, any vertical drag switches
            // auto tilt off until the user zooms back below it. On WALL it stays off regardless.
            setAutomaticTilt(true);
        } else if (y != 0.0) {
            // disable autoTilt if the user moves the screen
            setAutomaticTilt(false);
        }

        if (tiltOrientation == DewarpInfo.TiltOrientation.DESK) {
            y = -y;
        }

        // Normalize to correct numerical range.
        float deltaTilt = StreamingMathUtils.normalize(USER_INPUT_VELOCITY_FACTOR * y, -1.0f,
                1.0f, minTilt, maxTilt);

        float tiltScale;
        // In overview, tiltScale 0 pins tilt to 0.
        if (isInOverviewRange(scaleFactor, scaleFactorWhenTextureFillsScreen)) {
            tiltScale = 0.0f;
        } else if (automaticTilt || tiltOrientation == DewarpInfo.TiltOrientation.WALL) {
            float fillingZoomScale;
            // The ramp ends at fillingZoomScale. For example, with a filling scale of 0.2 it ends
            // at 1.0, and with 0.005 it ends at 0.5.
            if (scaleFactorWhenTextureFillsScreen < 0.01) {
                fillingZoomScale = 0.5f;
            } else {
                fillingZoomScale = 1.0f;
            }

            // Make sure we do not overstep the min/max values.
            float scale = MathUtils.clamp(scaleFactor,
                    scaleFactorWhenTextureFillsScreen,
                    fillingZoomScale);

            // Normalize to correct numerical range.
            tiltScale = StreamingMathUtils.normalize(scale,
                    scaleFactorWhenTextureFillsScreen, fillingZoomScale, 0.0f, 1.0f);
        } else {
            // Manual tilt keeps the full range, except when zooming out to within 0.1 above the
            // filling scale. There the limits shrink toward 0; for example, 0.05 above gives half.
            tiltScale = 1.0f;

            // Fade out the tilt when zooming out to a certain scale factor
            // before it snaps back to auto-tilt.
            if (isZoomingOut(scaleFactor)) {
                if (isCloseToOverviewScaleFactor(scaleFactor, scaleFactorWhenTextureFillsScreen)) {
                    tiltScale = StreamingMathUtils.normalize(scaleFactor - scaleFactorWhenTextureFillsScreen,
                            0.0f, 0.1f, 0.0f, 1.0f);
                }
            }
        }

        // Don't limit immediately to zero tilt. Instead, decrease the limits as we zoom out,
        // and we'll see the auto-tilt "snap" into place as it reaches zero tilt.
        minTilt *= tiltScale;
        maxTilt *= tiltScale;

        float updatedTilt;
        if (automaticTilt) {
            // Auto tilt always sits on the current upper limit, so it follows tiltScale as the
            // zoom changes.
            updatedTilt = maxTilt;
        } else {
            updatedTilt = tilt + deltaTilt;
        }

        updatedTilt = MathUtils.clamp(updatedTilt, minTilt, maxTilt);

        if (tiltOrientation == DewarpInfo.TiltOrientation.CEILING ||
                tiltOrientation == DewarpInfo.TiltOrientation.DESK) {
            // CEILING and DESK never tilt below 0, even where minTilt would allow it.
            updatedTilt = Math.max(0, updatedTilt);
        }

        tilt = updatedTilt;
    }

    /**
     * Calculates the field of view.
     *
     * @param scaleFactor current scaleFactor.
     */
    private void calculateFieldOfView(float scaleFactor) {
        float fieldOfViewDegrees;
        if (dewarpInfo.getTiltOrientation() == DewarpInfo.TiltOrientation.WALL) {
            // On WALL this is 60 minus atan(scaleFactor) in degrees: 1.0 gives 15, and the 10
            // degree floor is reached near 1.19. Otherwise it is linear: 0.5 gives 30, and the
            // floor is reached at 5/6.
            fieldOfViewDegrees = (float) (MAX_FOV - Math.toDegrees(Math.atan(scaleFactor)));
        } else {
            fieldOfViewDegrees = MAX_FOV * (1.0f - scaleFactor);
        }
        this.fieldOfViewDegrees = MathUtils.clamp(fieldOfViewDegrees, MIN_FOV, MAX_FOV);
        // Kept for the shader. calculateLensProfile reads fieldOfViewDegrees, so this must run
        // before it.
        tangentOfFieldOfView = (float) Math.tan(StreamingMathUtils.toRadians(this.fieldOfViewDegrees));
    }

    /**
     * Calculates the rotation data based on orientation. This information is the passed to
     * the shader.
     */
    private void calculateRotationData() {
        // Only WALL, CEILING and DESK are handled. Any other orientation leaves the previous
        // rotation data in place.
        switch (dewarpInfo.getTiltOrientation()) {
            case WALL:
                rotationData.x = StreamingMathUtils.toRadians(-tilt);
                rotationData.y = StreamingMathUtils.toRadians(pan);
                rotationData.z = 0.0f;
                break;
            case CEILING:
                rotationData.x = StreamingMathUtils.toRadians(0.0f);
                rotationData.y = StreamingMathUtils.toRadians(-tilt);
                // CEILING and DESK both offset pan by 90 degrees and differ only in the sign of
                // tilt.
                rotationData.z = StreamingMathUtils.toRadians(pan + 90.0f);
                break;
            case DESK:
                rotationData.x = 0.0f;
                rotationData.y = StreamingMathUtils.toRadians(tilt);
                rotationData.z = StreamingMathUtils.toRadians(pan + 90.0f);
                break;
        }
    }

    /**
     * Checks if the user is going from a higher scaleFactor to a lower one.
     *
     * @param scaleFactor The current scale factor.
     * @return true if the user is zooming out.
     */
    private boolean isZoomingOut(float scaleFactor) {
        // Must be strictly smaller than the last navigate's value; an unchanged scale does not
        // count as zooming out.
        return scaleFactor - previousScaleFactor < 0;
    }

    /**
     * Checks if the scale factor is below scaleFactorWhenTextureFillsScreen. Meaning
     * we are in overview mode.
     *
     * @param scaleFactor                       The current scale factor.
     * @param scaleFactorWhenTextureFillsScreen The scale factor that matches a filled screen
     * @return true if scaleFactor < scaleFactorWhenTextureFillsScreen.
     */
    private boolean isInOverviewRange(float scaleFactor, float scaleFactorWhenTextureFillsScreen) {
        return scaleFactor < scaleFactorWhenTextureFillsScreen;
    }

    /**
     * Checks if the difference between current scaleFactor and scaleFactorWhenTextureFillsScreen
     * is less than 0.1.
     *
     * @param scaleFactor                       The current scale factor.
     * @param scaleFactorWhenTextureFillsScreen The scale factor that matches a filled screen
     * @return True if the difference is less than 0.1
     */
    private boolean isCloseToOverviewScaleFactor(float scaleFactor,
                                                 float scaleFactorWhenTextureFillsScreen) {
        float error = 0.1f;
        // Both bounds are strict, so exactly the filling scale, or exactly 0.1 above it, returns
        // false.
        return scaleFactor > scaleFactorWhenTextureFillsScreen &&
                scaleFactor - scaleFactorWhenTextureFillsScreen < error;
    }
}

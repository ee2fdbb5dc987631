/*
 * Declares the static bridge into the native engine: engine setup, resize, per-frame and shutdown
 * calls, pause and resume, and touch, tap, pan, pinch and back-button input. The static
 * initializer loads the native library named TLS when the class is first used. Every method here
 * depends on that load succeeding.
 */
package com.SelviNix;

import android.content.res.AssetManager;

public class MoleculeEntryPoint
{
    static
    {
        System.loadLibrary("TLS");
    }

    /*
     * Engine
     */
    public static native void OnInit();
    public static native void OnResize(int width, int height);
    public static native void OnFrame();
    public static native void OnShutdown();

    /*
     * Lifecycle events
     */
    public static native void OnPause();
    /**
     * Called on each resume with screen size in pixels, density, the internal files directory and
     * the asset manager.
     */
    public static native void OnResume(MoleculeActivity activity, float screenWidth, float screenHeight, float screenDensity, String dataPath, AssetManager assetMgr);

    /*
     * Input events
     */
    public static native void OnTouch(int pointerID, float x, float y, int action);
    public static native void OnTap(int type, int pointerID, float x, float y, int action);
    public static native void OnPan(int type, float x, float y);
    public static native void OnPinch(int type, float x, float y, float scale);
    /**
     * The result decides whether MoleculeActivity runs default back handling.
     */
    public static native boolean OnBackButton();

}

/*
 * Stand-in for the native engine library TLS, which is a whole native engine and renderer and is
 * not here. A Robolectric shadow of MoleculeEntryPoint, registered in robolectric.properties: each
 * native call prints one line "engine: NAME ARGS" and keeps it in s_calls. No engine logic, no
 * drawing and no calls back into the activity.
 */
package engine;

import android.content.res.AssetManager;

import com.SelviNix.MoleculeActivity;
import com.SelviNix.MoleculeEntryPoint;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MoleculeEntryPoint.class)
public class ShadowMoleculeEntryPoint
{
    /** Every call's line, in order; the GL thread and the UI thread both add to it. */
    public static final List<String> s_calls = new CopyOnWriteArrayList<String>();

    /** What OnBackButton answers: true lets Android's default back run. */
    public static boolean s_backButtonAnswer = true;

    private static void record(String call)
    {
        String line = "engine: " + call;
        System.out.println(line);
        s_calls.add(line);
    }

    @Implementation
    protected static void OnInit()
    {
        record("OnInit");
    }

    @Implementation
    protected static void OnResize(int width, int height)
    {
        record("OnResize " + width + " " + height);
    }

    @Implementation
    protected static void OnFrame()
    {
        record("OnFrame");
    }

    @Implementation
    protected static void OnShutdown()
    {
        record("OnShutdown");
    }

    @Implementation
    protected static void OnPause()
    {
        record("OnPause");
    }

    @Implementation
    protected static void OnResume(MoleculeActivity activity, float screenWidth, float screenHeight, float screenDensity, String dataPath, AssetManager assetMgr)
    {
        record("OnResume " + screenWidth + " " + screenHeight + " " + screenDensity + " " + dataPath);
    }

    @Implementation
    protected static void OnTouch(int pointerID, float x, float y, int action)
    {
        record("OnTouch " + pointerID + " " + x + " " + y + " " + action);
    }

    @Implementation
    protected static void OnTap(int type, int pointerID, float x, float y, int action)
    {
        record("OnTap " + type + " " + pointerID + " " + x + " " + y + " " + action);
    }

    @Implementation
    protected static void OnPan(int type, float x, float y)
    {
        record("OnPan " + type + " " + x + " " + y);
    }

    @Implementation
    protected static void OnPinch(int type, float x, float y, float scale)
    {
        record("OnPinch " + type + " " + x + " " + y + " " + scale);
    }

    @Implementation
    protected static boolean OnBackButton()
    {
        record("OnBackButton");
        return s_backButtonAnswer;
    }
}

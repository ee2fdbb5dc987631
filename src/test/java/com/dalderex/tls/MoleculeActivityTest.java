/*
 * Robolectric tests drive MoleculeActivity through its lifecycle, renderer callbacks, touches,
 * gestures, back presses and loading dialog, and check the lines that the shadowed engine writes
 * to s_calls. Engine calls can come from a thread other than the test thread, so most checks poll
 * through waitFor instead of reading the list at once. launch sets up the activity, keeps the
 * first child of the content frame as the target for touch, and clears the startup OnResume so
 * each expected list holds only the test's own calls. s_calls and s_backButtonAnswer are static
 * and outlive a test, so reset restores both before every test.
 */
package com.dalderex.tls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.SelviNix.MoleculeActivity;

import engine.ShadowMoleculeEntryPoint;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoleculeActivityTest
{
    /**
     * The same list object the shadow fills, so clearing it here clears the shadow's record.
     */
    private static final List<String> s_calls = ShadowMoleculeEntryPoint.s_calls;
    /**
     * ACTION_POINTER_DOWN (5) with pointer index 1 shifted into the index bits (1 << 8), so 5 |
     * 256 = 261; SECOND_UP is 6 | 256 = 262 in the same way.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    /**
     * Set only by launch, so touch needs launch first or m_view is still null.
     */
    private ActivityController<MoleculeActivity> m_controller;
    private View m_view;

    @Before
    public void reset()
    {
        s_calls.clear();
        ShadowMoleculeEntryPoint.s_backButtonAnswer = true;
    }

    /** Launches the activity, waits for the engine's first OnResume, then forgets it. */
    private MoleculeActivity launch() throws InterruptedException
    {
        // setup runs create, start and resume, which triggers the engine's first OnResume.
        m_controller = Robolectric.buildActivity(MoleculeActivity.class).setup();
        // The renderer test reads GLSurfaceView's renderer from this view, so the view is expected
        // to be a GLSurfaceView.
        m_view = ((ViewGroup) m_controller.get().findViewById(android.R.id.content)).getChildAt(0);
        waitFor("engine: OnResume", 1);
        // A timeout in waitFor does not fail here; the list is cleared either way.
        s_calls.clear();
        return m_controller.get();
    }

    /** Polls, with a bound, until the engine has had count lines that start with prefix. */
    private static List<String> waitFor(String prefix, int count) throws InterruptedException
    {
        List<String> lines = new ArrayList<String>();
        // At most 500 passes of 10 ms, about 5 s; on timeout it returns the shorter list, so the
        // caller's assertEquals fails and shows what did arrive.
        for(int i = 0; i < 500 && lines.size() < count; ++i)
        {
            Thread.sleep(10);
            // Each pass rebuilds the matches from the whole list, because lines may have been
            // added since the last pass.
            lines.clear();
            for(String line : s_calls)
            {
                if(line.startsWith(prefix))
                {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    /** Dispatches a touch event to the activity's view, pointer i at xy[2i], xy[2i + 1]. */
    private void touch(int action, float... xy)
    {
        // An odd trailing value is dropped; four values give two pointers, ids 0 and 1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for(int i = 0; i < count; ++i)
        {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids equal indexes, so the first number in each OnTouch line is also the pointer's
            // place in the event.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; meta and button state 0, x and y precision 1,
        // device 0, edge flags 0, flags 0. The event goes straight to the view, not through the
        // window.
        m_view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    private static void idle(long millis)
    {
        // Advances the main looper's clock and runs the messages that fall due, such as gesture
        // timeouts; idle(0) runs only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void launch_resumesPausesAndShutsDownTheEngine()
    {
        // Built without launch, so the startup OnResume stays in s_calls for the check below.
        m_controller = Robolectric.buildActivity(MoleculeActivity.class).setup();
        MoleculeActivity activity = m_controller.get();
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
        assertEquals(R.mipmap.ic_launcher_tls, activity.getApplicationInfo().icon);
        assertNotNull(activity.getDrawable(activity.getApplicationInfo().icon));

        m_controller.pause().stop().destroy();
        // The engine gets width, height and density as floats and the app's files directory as its
        // data path.
        assertEquals(Arrays.asList("engine: OnResume 320.0 470.0 1.0 " + activity.getFilesDir().getAbsolutePath(),
                                   "engine: OnPause",
                                   "engine: OnShutdown"), s_calls);
    }

    @Test
    public void renderer_initsResizesAndDrawsFrames() throws Exception
    {
        launch();
        Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field.get(m_view);
        // Called by hand on the test thread with null GL objects, so the renderer must not use its
        // arguments.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 640, 480);
        renderer.onDrawFrame(null);
        assertEquals(Arrays.asList("engine: OnInit", "engine: OnResize 640 480", "engine: OnFrame"), s_calls);
    }

    @Test
    public void lifecycle_pausesResumesImmersiveAndShutsDown() throws InterruptedException
    {
        launch();
        m_controller.pause();
        assertEquals(Arrays.asList("engine: OnPause"), waitFor("engine: OnPause", 1));
        // Clearing the flags first lets the check below show that resume sets the immersive flags
        // again.
        m_view.setSystemUiVisibility(0);
        m_controller.resume();
        assertEquals(1, waitFor("engine: OnResume", 1).size());
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                     | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                     | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE
                     | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, m_view.getSystemUiVisibility());
        m_controller.pause().stop().destroy();
        // contains is used because destroy may add lines beside OnShutdown.
        assertTrue(s_calls.contains("engine: OnShutdown"));
    }

    @Test
    public void touch_forwardsPointerPositionAndAction() throws InterruptedException
    {
        launch();
        touch(MotionEvent.ACTION_DOWN, 10, 20);
        touch(MotionEvent.ACTION_UP, 10, 20);
        // Action 0 is ACTION_DOWN and 1 is ACTION_UP, passed through unchanged.
        assertEquals(Arrays.asList("engine: OnTouch 0 10.0 20.0 0", "engine: OnTouch 0 10.0 20.0 1"),
                     waitFor("engine: OnTouch", 2));
    }

    @Test
    public void touch_moveReportsEveryPointerButPointerUpAndDownOnlyTheirOwn() throws InterruptedException
    {
        launch();
        touch(MotionEvent.ACTION_DOWN, 10, 20);
        touch(SECOND_DOWN, 10, 20, 30, 40);
        touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41);
        touch(SECOND_UP, 11, 21, 31, 41);
        // The pointer down and pointer up report only pointer 1 with the masked action 5 or 6; the
        // move reports both pointers with action 2.
        assertEquals(Arrays.asList("engine: OnTouch 0 10.0 20.0 0",
                                   "engine: OnTouch 1 30.0 40.0 5",
                                   "engine: OnTouch 0 11.0 21.0 2",
                                   "engine: OnTouch 1 31.0 41.0 2",
                                   "engine: OnTouch 1 31.0 41.0 6"), waitFor("engine: OnTouch", 5));
    }

    @Test
    public void taps_sendDownSingleTapUpConfirmedAndDoubleTap() throws InterruptedException
    {
        launch();
        touch(MotionEvent.ACTION_DOWN, 10, 20);
        touch(MotionEvent.ACTION_UP, 10, 20);
        // 400 ms passes the default 300 ms double-tap timeout, so the first tap is confirmed (type
        // 2); the 100 ms below stays inside it, so the third down gives a double tap (type 3)
        // before its own down (type 0).
        idle(400);
        touch(MotionEvent.ACTION_DOWN, 10, 20);
        touch(MotionEvent.ACTION_UP, 10, 20);
        idle(100);
        touch(MotionEvent.ACTION_DOWN, 10, 20);
        assertEquals(Arrays.asList("engine: OnTap 0 0 10.0 20.0 0",
                                   "engine: OnTap 1 0 10.0 20.0 1",
                                   "engine: OnTap 2 0 10.0 20.0 0",
                                   "engine: OnTap 0 0 10.0 20.0 0",
                                   "engine: OnTap 1 0 10.0 20.0 1",
                                   "engine: OnTap 3 0 10.0 20.0 0",
                                   "engine: OnTap 0 0 10.0 20.0 0"), waitFor("engine: OnTap", 7));
    }

    @Test
    public void pan_sendsMovementInTheFingersDirection() throws InterruptedException
    {
        launch();
        touch(MotionEvent.ACTION_DOWN, 10, 20);
        touch(MotionEvent.ACTION_MOVE, 60, 5);
        // A move from 10, 20 to 60, 5 is expected as 50, -15, that is new minus old position.
        assertEquals(Arrays.asList("engine: OnPan 0 50.0 -15.0"), waitFor("engine: OnPan", 1));
    }

    @Test
    public void pinch_sendsBeginUpdatesAndEndWithTheRunningScale() throws InterruptedException
    {
        launch();
        // Spans run 200, 240, 300 and 375. The first move changes the span enough to begin at 240,
        // with factor 240/240 = 1.0. The next moves give 300/240 = 1.25 and 375/300 = 1.25, so the
        // running product is 1.25, then 1.5625. The focus 160, 240 is the midpoint of the two
        // fingers. The end line keeps the product, and its focus is the remaining finger at 160,
        // 52.5.
        touch(MotionEvent.ACTION_DOWN, 160, 140);
        touch(SECOND_DOWN, 160, 140, 160, 340);
        touch(MotionEvent.ACTION_MOVE, 160, 120, 160, 360);
        touch(MotionEvent.ACTION_MOVE, 160, 90, 160, 390);
        touch(MotionEvent.ACTION_MOVE, 160, 52.5f, 160, 427.5f);
        touch(SECOND_UP, 160, 52.5f, 160, 427.5f);
        assertEquals(Arrays.asList("engine: OnPinch 0 160.0 240.0 1.0",
                                   "engine: OnPinch 1 160.0 240.0 1.0",
                                   "engine: OnPinch 1 160.0 240.0 1.25",
                                   "engine: OnPinch 1 160.0 240.0 1.5625",
                                   "engine: OnPinch 2 160.0 52.5 1.5625"), waitFor("engine: OnPinch", 5));
    }

    @Test
    public void back_finishesOnlyWhenTheEngineAnswersTrue() throws InterruptedException
    {
        MoleculeActivity activity = launch();
        // With false the activity is expected to stay open; with true below, to finish.
        ShadowMoleculeEntryPoint.s_backButtonAnswer = false;
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        ShadowMoleculeEntryPoint.s_backButtonAnswer = true;
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadingIndicator_showsFromAnyThreadAndHides() throws InterruptedException
    {
        final MoleculeActivity activity = launch();
        // Shows the dialog from a thread other than the UI thread; join makes sure the call has
        // returned before the main looper runs what it posted.
        Thread glThread = new Thread(new Runnable() { public void run() { activity.ShowLoadingIndicator(); } });
        glThread.start();
        glThread.join();
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        activity.HideLoadingIndicator();
        idle(0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadingIndicator_ignoresBackAndTakesNoFocus() throws InterruptedException
    {
        MoleculeActivity activity = launch();
        activity.ShowLoadingIndicator();
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is expected to ignore back, so it must stay showing.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // The dialog window must not take focus, so input keeps going to the activity's view.
        assertTrue((dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
    }
}

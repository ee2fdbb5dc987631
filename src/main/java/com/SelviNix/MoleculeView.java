/*
 * Runs the native engine inside an OpenGL ES 2.0 surface and feeds it screen data and touch input.
 * Renderer callbacks on the GL thread call the engine's init, resize and frame entry points.
 * Lifecycle events, raw touches and gesture-detector output arrive on the UI thread; they are
 * wrapped in Runnables and passed to queueEvent, so every native call in this class except
 * shutdown runs on the GL thread. A single touch event can become several native calls: gesture
 * calls followed by raw OnTouch calls.
 */
package com.SelviNix;

import android.content.Context;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MoleculeView extends GLSurfaceView
{
    /**
     * Static, so it holds no reference to the view. OnInit can run more than once if the surface
     * or its context is recreated.
     */
    private static class Renderer implements GLSurfaceView.Renderer
    {
        @Override
        public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig)
        {
            MoleculeEntryPoint.OnInit();
        }

        @Override
        public void onSurfaceChanged(GL10 gl10, int w, int h)
        {
            MoleculeEntryPoint.OnResize(w, h);
        }

        @Override
        public void onDrawFrame(GL10 gl10)
        {
            MoleculeEntryPoint.OnFrame();
        }
    }

    /**
     * Tap type codes are 0 for down, 1 for single tap up, 2 for confirmed single tap and 3 for
     * double tap; pan always uses type 0.
     */
    private class Listener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            // Scroll distances are previous minus current position, so they are negated to point
            // in the finger's direction; for example, dragging right by 10 pixels gives distanceX
            // -10, and OnPan receives +10.
            queueEvent(new ScrollMotionEventRunnable(0, -distanceX, -distanceY));
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e)
        {
            // The detector's event can be recycled once the callback returns, so a copy is taken
            // here; TapMotionEventRunnable recycles it on the GL thread.
            queueEvent(new TapMotionEventRunnable(0, MotionEvent.obtain(e)));
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            queueEvent(new TapMotionEventRunnable(1, MotionEvent.obtain(e)));
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            queueEvent(new TapMotionEventRunnable(2, MotionEvent.obtain(e)));
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            queueEvent(new TapMotionEventRunnable(3, MotionEvent.obtain(e)));
            return true;
        }
    }

    /**
     * Reports a running scale since the gesture began, with type 0 at begin, 1 on each update and
     * 2 at end.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        private float m_scale;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            m_scale = detector.getScaleFactor();
            queueEvent(new ScaleEventRunnable(0, m_scale, detector.getFocusX(), detector.getFocusY()));
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            // Each factor is relative to the previous event, so multiplying gives the total; for
            // example, a start of 1.0 followed by factors 1.1 and 1.2 gives 1.32.
            m_scale *= detector.getScaleFactor();
            queueEvent(new ScaleEventRunnable(1, m_scale, detector.getFocusX(), detector.getFocusY()));
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector)
        {
            // The final factor is folded in as well, so the type 2 call carries the gesture's
            // final total.
            m_scale *= detector.getScaleFactor();
            queueEvent(new ScaleEventRunnable(2, m_scale, detector.getFocusX(), detector.getFocusY()));
        }
    }

    private class ScaleEventRunnable implements Runnable
    {
        private int   m_type;
        private float m_scale;
        private float m_focusX;
        private float m_focusY;

        public ScaleEventRunnable(int type, float scale, float focusX, float focusY)
        {
            m_type  = type;
            m_scale = scale;
            m_focusX = focusX;
            m_focusY = focusY;
        }

        @Override
        public void run()
        {
            // OnPinch takes the focus before the scale, which is the reverse of the constructor's
            // argument order.
            MoleculeEntryPoint.OnPinch(m_type, m_focusX, m_focusY, m_scale);
        }
    }

    private class ScrollMotionEventRunnable implements Runnable
    {
        private int   m_type;
        private float m_x;
        private float m_y;

        public ScrollMotionEventRunnable(int type, float x, float y)
        {
            m_type = type;
            m_x = x;
            m_y = y;
        }

        @Override
        public void run()
        {
            MoleculeEntryPoint.OnPan(m_type, m_x, m_y);
        }
    }

    private class TapMotionEventRunnable implements Runnable
    {
        private int         m_type;
        private MotionEvent m_event;

        public TapMotionEventRunnable(int type, MotionEvent event)
        {
            m_type  = type;
            m_event = event;
        }

        @Override
        public void run()
        {
            // Makes one OnTap call per pointer, all sharing the event's masked action and type.
            // The copied event is recycled after the loop, so each runnable must run only once.
            int cnt = m_event.getPointerCount();
            for(int j = 0; j < cnt; ++j)
            {
                int pointerID = m_event.getPointerId(j);
                int idx       = m_event.findPointerIndex(pointerID);
                float x = m_event.getX(idx);
                float y = m_event.getY(idx);
                int action = m_event.getActionMasked();
                MoleculeEntryPoint.OnTap(m_type, pointerID, x, y, action);
            }
            m_event.recycle();
        }
    }

    private String              m_internalDataPath;
    private AssetManager        m_assetManager;
    private MoleculeActivity    m_activity;
    private float               m_screenWidth;
    private float               m_screenHeight;
    private float               m_screenDensity;

    // Event detectors
    private GestureDetector m_gestureDetector;
    private ScaleGestureDetector m_scaleGestureDetector;

    public MoleculeView(MoleculeActivity activity, Context ctx)
    {
        super(ctx);
        m_activity = activity;

        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics measures the whole display including system bars, which matches the
        // immersive mode set in onResume; density comes from the context's resources.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        m_screenWidth = metrics.widthPixels;
        m_screenHeight = metrics.heightPixels;
        m_screenDensity = ctx.getResources().getDisplayMetrics().density;
        m_internalDataPath = ctx.getFilesDir().getAbsolutePath();
        m_assetManager = ctx.getAssets();

        m_gestureDetector = new GestureDetector(ctx, new Listener());
        m_scaleGestureDetector = new ScaleGestureDetector(ctx, new ScaleListener());
        // Requests 8 bits per RGBA channel, a 16-bit depth buffer and no stencil, with an ES 2.0
        // context. Both settings must come before setRenderer.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        setEGLContextClientVersion(2);

        // Lets the engine keep its GL resources across pause and resume where the device allows.
        setPreserveEGLContextOnPause(true);
        setRenderer(new Renderer());
    }

    public void onDestroy()
    {
        // Runs directly on the UI thread rather than through queueEvent, so it is not ordered with
        // events still pending on the GL thread.
        MoleculeEntryPoint.OnShutdown();
    }

    @Override
    public void onPause()
    {
        // Queued so that OnPause runs on the GL thread like the other engine calls; it is queued
        // before the pause request reaches GLSurfaceView.
        queueEvent(new Runnable() { public void run() { MoleculeEntryPoint.OnPause();} });
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE |
                              SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                              SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                              SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                              SYSTEM_UI_FLAG_FULLSCREEN |
                              SYSTEM_UI_FLAG_IMMERSIVE |
                              SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Sends values captured in the constructor, so the screen size is not re-read on later
        // resumes.
        queueEvent(new Runnable() { public void run() { MoleculeEntryPoint.OnResume(m_activity, m_screenWidth, m_screenHeight, m_screenDensity, m_internalDataPath, m_assetManager);} });
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        // Both detectors see the event first, so any gesture runnables they queue run on the GL
        // thread before the raw OnTouch calls queued below.
        m_gestureDetector.onTouchEvent(event);
        m_scaleGestureDetector.onTouchEvent(event);

        class MotionEventRunnable implements Runnable
        {
            private MotionEvent m_event;

            public MotionEventRunnable(MotionEvent event)
            {
                m_event = event;
            }

            @Override
            public void run()
            {
                int action = m_event.getActionMasked();

                // A move batches all active pointers, so each one is reported. Other actions
                // concern only the pointer at the action index; for example, a second finger
                // landing gives ACTION_POINTER_DOWN with index 1, and only that pointer is sent.
                if(action == MotionEvent.ACTION_MOVE)
                {
                    int pointerCnt = m_event.getPointerCount();

                    for(int i = 0; i < pointerCnt; ++i )
                    {
                        int pointerID = m_event.getPointerId(i);
                        int idx       = m_event.findPointerIndex(pointerID);
                        float x = m_event.getX(idx);
                        float y = m_event.getY(idx);
                        MoleculeEntryPoint.OnTouch(pointerID, x, y, action);
                    }
                }
                else
                {
                    int idx       = m_event.getActionIndex();
                    int pointerID = m_event.getPointerId(idx);
                    float x = m_event.getX(idx);
                    float y = m_event.getY(idx);
                    MoleculeEntryPoint.OnTouch(pointerID, x, y, action);
                }
                // Recycling the copy obtained below is this runnable's job, so it must not be run
                // twice.
                m_event.recycle();
            }
        }

        // Event object created here to maintain its lifetime (otherwise its recycled before its
        // forwarded into the native engine thread)
        queueEvent(new MotionEventRunnable(MotionEvent.obtain(event)));

        // All gestures have been handled, notify Android that it needn't perform further action.
        return true;
    }

}

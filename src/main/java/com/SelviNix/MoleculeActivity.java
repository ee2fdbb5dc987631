/*
 * Hosts the native engine's rendering view as the activity's entire content and relays lifecycle
 * and back-button events to it. onCreate builds the MoleculeView and a loading indicator. The
 * pause, resume and destroy callbacks call the superclass first and then forward to the view. The
 * native side decides whether default back handling runs. ShowLoadingIndicator and
 * HideLoadingIndicator post the dialog change to the UI thread through the two Runnables, so they
 * can be called from another thread.
 */
package com.SelviNix;

import android.app.Activity;
import android.os.Bundle;

public class MoleculeActivity extends Activity 
{
    private class HideIndicator implements Runnable
    {
        private MoleculeLoadingIndicator m_loadingIndicator;

        public HideIndicator(MoleculeLoadingIndicator loadingIndicator)
        {
            m_loadingIndicator = loadingIndicator;
        }

        @Override
        public void run()
        {
            m_loadingIndicator.hide();
        }
    }

    private class ShowIndicator implements Runnable
    {
        private MoleculeLoadingIndicator m_loadingIndicator;

        public ShowIndicator(MoleculeLoadingIndicator loadingIndicator)
        {
            m_loadingIndicator = loadingIndicator;
        }

        @Override
        public void run()
        {
            m_loadingIndicator.show();
        }
    }

    private MoleculeView m_view;
    private MoleculeLoadingIndicator m_loadingIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The view receives the activity so it can hand it to the native side on resume.
        m_view = new MoleculeView(this, getApplication());
        setContentView(m_view);

        // Created after setContentView, so the loading methods work only once onCreate has
        // finished; before that m_loadingIndicator is null.
        m_loadingIndicator = new MoleculeLoadingIndicator(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        m_view.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        m_view.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        m_view.onResume();
    }

    @Override
    public void onBackPressed()
    {
        // Only when the engine returns true does the default handling run, which normally finishes
        // the activity.
        boolean runDefaultBehaviour = MoleculeEntryPoint.OnBackButton();
        if(runDefaultBehaviour)
        {
            super.onBackPressed();
        }
    }

    public void ShowLoadingIndicator()
    {
        runOnUiThread(new ShowIndicator(m_loadingIndicator));
    }

    public void HideLoadingIndicator()
    {
        runOnUiThread(new HideIndicator(m_loadingIndicator));
    }

}

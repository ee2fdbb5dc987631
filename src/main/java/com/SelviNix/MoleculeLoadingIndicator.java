/*
 * Wraps one reusable dialog that shows only a centered progress spinner on a transparent
 * background. The window is non-focusable, so it does not take input focus from the view beneath.
 * show and hide toggle the same dialog instance instead of rebuilding it.
 */
package com.SelviNix;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

public class MoleculeLoadingIndicator
{
    private Dialog m_dialog;

    public MoleculeLoadingIndicator(Context context)
    {
        m_dialog = new Dialog(context);
        // The back key cannot dismiss the spinner, so only hide() removes it.
        m_dialog.setCancelable(false);

        // Add progress bar
        m_dialog.addContentView(new ProgressBar(context), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Configure window
        m_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        m_dialog.getWindow().setGravity(Gravity.CENTER);
        m_dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public void show()
    {
        m_dialog.show();
    }

    public void hide()
    {
        m_dialog.hide();
    }
}

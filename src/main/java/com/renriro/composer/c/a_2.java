/*
 * Switches a window's soft-input mode between resize and pan as the keyboard shows and hides, and
 * collapses a panel view laid out behind the keyboard. The panel counts as open while its layout
 * height is not 0. The constructor hands itself to the text watcher, so a state change reaches
 * a(boolean, int) here.
 */
package com.renriro.composer.c;

import android.app.Activity;
import android.view.View;
import android.view.Window;

public final class a_2 implements c_2 {

    public final d_2 e;
    public final b_2 a;
    public final View c;
    public final View d;
    public final Window b;

    public a_2(Activity activity, d_2 listener, View editText, View behindKeyboardView) {
        this(new b_2(activity, listener), listener, activity.getWindow(), editText, behindKeyboardView);
    }

    private a_2(b_2 textWatcher, d_2 listener, Window window, View editText, View behindKeyboardView) {
        // The panel view is checked before the edit view, so if both are null the error names
        // behindKeyboardView.
        if (behindKeyboardView != null) {
            if (editText != null) {
                this.c = editText;
                this.d = behindKeyboardView;
                this.b = window;
                // The window starts with the keyboard hidden and in resize mode, so the first
                // layout makes no room for a keyboard.
                this.b.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                this.e = listener;
                this.a = textWatcher;
                // Back-reference so the watcher can report to this controller.
                this.a.c = this;
                return;
            } else {
                throw new IllegalArgumentException("editText can not be null!");
            }
        }
        throw new IllegalArgumentException("behindKeyboardView can not be null!");
    }

    @Override
    public final void a(boolean shown, int offset) {
        // When the keyboard appears, the panel is closed so the two do not stack.
        if (shown) {
            this.b.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            if (a()) {
                this.d.getLayoutParams().height = 0;
                this.d.requestLayout();
            }

        } else if (a()) {
            // Pan keeps the layout fixed while the open panel holds the keyboard's space; with no
            // panel open, resize lets the content fill the freed height.
            this.b.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else {
            this.b.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    public final boolean a() {
        // WRAP_CONTENT (-2) and MATCH_PARENT (-1) are nonzero, so a panel using either counts as
        // open.
        return d.getLayoutParams().height != 0;
    }

    public final boolean b() {
        // Returns whether a panel was closed, so the caller can tell if the call changed anything.
        if (a()) {
            d.getLayoutParams().height = 0;
            d.requestLayout();
            b.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            return true;
        } else {
            return false;
        }
    }


}

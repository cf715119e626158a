/*
 * Hosts a stack of BaseFragment screens in the realtabcontent container and records each push in
 * fragmentStack, with the pop animation it needs in animationStack. showFragment adds a fragment
 * on top of the current one, while replaceFragment empties both stacks and makes the new fragment
 * the sole root. onBackPressed removes the top fragment using the animation recorded for it. At
 * the root, back defers to the default behaviour when exitOnBack is set; otherwise it asks for a
 * second press within two seconds before ending the task and killing the process.
 */
package com.syrivan.base;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.peacesoft.syrivan.R;
import com.syrivan.activity.DeepLinkActivity;
import com.syrivan.utilitis.AnimationType;

import java.util.ArrayList;
import java.util.Stack;

public class FragmentHostActivity extends DeepLinkActivity {
    private Stack<BaseFragment> fragmentStack;
    /**
     * Holds the reverse animation for each pushed fragment. After replaceFragment the root has no
     * entry, because the entry just added for it is cleared along with the rest; each later push
     * adds one entry, which back removes.
     */
    private ArrayList<AnimationType> animationStack;

    protected boolean exitOnBack = false;

    /**
     * Set by the first back press at the root and reset by a delayed task 2000 ms later; a second
     * press while it is set quits.
     */
    boolean backPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //region Initialize fragment stack
        fragmentStack = new Stack<>();
        animationStack = new ArrayList<>();
        //endregion
    }

    @Override
    public void onBackPressed() {
        // Only applies at the root; deeper stacks still pop normally even when exitOnBack is true.
        if (exitOnBack) {
            if (fragmentStack.size() == 1) {
                super.onBackPressed();
                return;
            }
        }

        if (fragmentStack.size() > 1) {
            boolean animated = true;
            AnimationType maAnimationType = AnimationType.POP_LEFT_TO_RIGHT;

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();

            // The chosen type is fixed to POP_LEFT_TO_RIGHT, so this compares it with the entry
            // recorded at push time. A default push recorded POP_LEFT_TO_RIGHT and slides back in
            // from the left, while a bottom push or an unanimated push (NONE) gets the top/bottom
            // animation.
            if (animated && maAnimationType != null) {
                if (maAnimationType == animationStack.get(animationStack.size() - 1)) {
                    ft.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                } else {
                    ft.setCustomAnimations(R.anim.enter_from_top, R.anim.exit_to_bottom);
                }
            }

            // Drop the animation recorded for the fragment being popped
            animationStack.remove(animationStack.size() - 1);

            // pause and resume are called directly on the fragments. The popped fragment is
            // removed and the one beneath it is shown; it is still in the container, because
            // pushes add rather than replace.
            fragmentStack.lastElement().onPause();
            ft.remove(fragmentStack.pop());
            fragmentStack.lastElement().onResume();
            ft.show(fragmentStack.lastElement());

            ft.commitAllowingStateLoss();
        } else {
            if (backPressedOnce) {
                finishAffinity();
                Process.killProcess(Process.myPid());
            } else {
                backPressedOnce = true;
                Toast.makeText(this, getString(R.string.message_finish), Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    public final void showFragment(BaseFragment toFragment, Boolean animated) {
        performTransaction(toFragment, animated, AnimationType.PUSH_RIGHT_TO_LEFT, true);
    }

    public final void showFragment(BaseFragment toShowFragment, Boolean animated, AnimationType animationType) {
        performTransaction(toShowFragment, animated, animationType, true);
    }

    /**
     * Does nothing once the activity is finishing or, from API 17, destroyed, so a push made then
     * changes neither stack. A backable push adds the fragment above the existing ones; a
     * non-backable one empties both stacks first and replaces the container content.
     */
    private void performTransaction(BaseFragment toShowFragment, Boolean animated, AnimationType animationType, boolean backable) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Older Android versions have no method to check if the activity is destroyed
        boolean alive = true;

        if (Build.VERSION.SDK_INT >= 17) {
            alive = !this.isDestroyed();
        }

        if (!this.isFinishing() && alive) {
            FragmentTransaction ft = fragmentManager.beginTransaction();

            // Add animation, default to right to left push transition
            if (animated) {
                // A null type falls back to the right-to-left push. Any other type uses the
                // bottom-to-top push and records the matching top-to-bottom pop.
                if (animationType == null || animationType == AnimationType.PUSH_RIGHT_TO_LEFT) {
                    animationStack.add(AnimationType.POP_LEFT_TO_RIGHT);
                    ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                } else {
                    animationStack.add(AnimationType.POP_TOP_TO_BOTTOM);
                    ft.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_top);
                }
            } else {
                animationStack.add(AnimationType.NONE);
            }

            if (backable) {
                ft.add(R.id.realtabcontent, toShowFragment);
            } else {
                if (animationStack != null && animationStack.size() > 0) {
                    animationStack.clear();
                }

                if (fragmentStack.size() > 0) {
                    int i = 0;
                    // Each old fragment is removed in its own committed transaction, and only the
                    // topmost one (i == 0) gets onPause.
                    while (fragmentStack.size() > 0) {
                        FragmentTransaction removeTransaction = getSupportFragmentManager().beginTransaction();

                        if (i == 0)
                            fragmentStack.lastElement().onPause();

                        BaseFragment fragment = fragmentStack.pop();
                        removeTransaction.remove(fragment);
                        removeTransaction.commitAllowingStateLoss();
                        i++;
                    }

                }
                fragmentStack.removeAllElements();
                ft.replace(R.id.realtabcontent, toShowFragment);
            }

            // Pushed in both modes, so after a replace the stack holds exactly this fragment.
            fragmentStack.push(toShowFragment);
            ft.commitAllowingStateLoss();
        }
    }

    public final void replaceFragment(BaseFragment toShowFragment) {
        performTransaction(toShowFragment, false, null, false);
    }

    /**
     * The dialog is not cancelable, so the callback fires only through a button: true for OK,
     * false for the other button.
     */
    public final void showConfirmDialog(Context context, String message, final rebus.permissionutils.AskAgainCallback.UserResponse callback) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.notification_title))
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        callback.result(true);
                    }
                })
                .setNegativeButton(context.getString(R.string.button_last), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        callback.result(false);
                    }
                })
                .setCancelable(false)
                .show();
    }
}

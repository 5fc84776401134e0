/*
 * OUT OF THE BUILD (README names it): the onAttach branches of HiltFragmentBase for kinds 0
 * (RegisterFragment) and 2 (OnboardingOrderModeFragment), which no fragment builds any more (both
 * extend app.activitytasks.HiltFragment now). Kept as they stood.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.oblelin.datafleepos.ui.auth.RegisterFragment;
import com.oblelin.datafleepos.ui.onboarding.OnboardingOrderModeFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import app.onboarding.OnboardingStepEntryPoint;

abstract class HiltFragmentBaseUnbuilt extends HiltFragmentBase {
    HiltFragmentBaseUnbuilt(int kind) {
        super(kind);
    }

    public final void onAttachUnbuilt(Context context) {
        switch (kind) {
            case 0:
                // super.onAttach runs first so the framework context exists before the wrapper is
                // built from super.getContext. AndroidX's Fragment.onAttach(Context) calls
                // onAttach(Activity) when the host has an activity, so for activity-hosted
                // fragments the Activity overload below usually does the init and injection before
                // this method continues.
                super.onAttach(context);
                initRegisterContext();
                // Kinds 0 and 2 inject inline rather than through inject() and assign no fields;
                // only the flag changes.
                if (!injected) {
                    injected = true;
                    AuthFragmentEntryPoint entryPoint = (AuthFragmentEntryPoint) generatedComponent();
                    RegisterFragment fragment = (RegisterFragment) UnsafeCasts.unsafeCast(this);
                    // getClass throws NullPointerException if the component is null, and the casts
                    // above throw if the types differ, so a mismatch between kind and fragment
                    // surfaces at attach.
                    entryPoint.getClass();
                }
                return;
            case 2:
                super.onAttach(context);
                initOrderModeContext();
                if (!injected) {
                    injected = true;
                    OnboardingStepEntryPoint entryPoint = (OnboardingStepEntryPoint) generatedComponent();
                    OnboardingOrderModeFragment fragment = (OnboardingOrderModeFragment) UnsafeCasts.unsafeCast(this);
                    entryPoint.getClass();
                }
                return;
        }
    }

    public final void onAttachUnbuilt(Activity activity) {
        switch (kind) {
            case 0:
                {
                    super.onAttach(activity);
                    ContextWrapper wrapper = contextWrapper;
                    // Throws IllegalStateException if a wrapper from an earlier attach belongs to
                    // a different activity. The first attach passes because the wrapper is still
                    // null, and reattaching to the same activity passes too.
                    Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                            "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
                    // Init comes after the check, so the check compares against the wrapper from
                    // the earlier attach, not one built for this activity.
                    initRegisterContext();
                    if (!injected) {
                        injected = true;
                        AuthFragmentEntryPoint entryPoint = (AuthFragmentEntryPoint) generatedComponent();
                        RegisterFragment fragment = (RegisterFragment) UnsafeCasts.unsafeCast(this);
                        entryPoint.getClass();
                    }
                    return;
                }
            case 2:
                {
                    super.onAttach(activity);
                    ContextWrapper wrapper = contextWrapper;
                    Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                            "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
                    initOrderModeContext();
                    if (!injected) {
                        injected = true;
                        OnboardingStepEntryPoint entryPoint = (OnboardingStepEntryPoint) generatedComponent();
                        OnboardingOrderModeFragment fragment = (OnboardingOrderModeFragment) UnsafeCasts.unsafeCast(this);
                        entryPoint.getClass();
                    }
                    return;
                }
        }
    }
}

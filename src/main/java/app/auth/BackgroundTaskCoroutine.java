/*
 * Runs one of eight short coroutine bodies, chosen by mode, against a single captured target.
 * create copies mode and target into a fresh instance bound to a new continuation, invoke builds
 * that instance and calls invokeSuspend, and invokeSuspend does the work. None of the bodies
 * suspend, so each finishes within one call. Modes 3 and 7 hand back whatever invokeSuspend
 * returns, which for mode 3 is a QR bitmap or null. The other modes discard it and return Unit.
 * Only mode 4 (explore-mode expiry, which StartupCoroutine2 builds) is built; the other modes stand
 * in BackgroundTaskCoroutineUnbuilt.java, out of the build.
 */
package app.auth;

import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import com.oblelin.datafleepos.MainActivity;
import com.oblelin.pos.R;

import app.logging.Logger2;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine bodies shared by several screens and helpers; {@link #mode} selects
 * which body runs against {@link #target}.
 */
public final class BackgroundTaskCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Copied unchanged by create, and it decides which cast is applied to target, so mode and
     * target must match.
     */
    public final int mode;
    public final Object target;

    /**
     * The arity 2 given to SuspendLambda matches Function2: a first argument (a CoroutineScope, or
     * a p3.c_2 in mode 6) and a continuation.
     */
    public BackgroundTaskCoroutine(int mode, Continuation completion, Object target) {
        super(2, completion);
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // The branch casts target before copying, so a target of the wrong type throws
        // ClassCastException here rather than in invokeSuspend.
        switch (mode) {
            case 4:
                return new BackgroundTaskCoroutine(4, completion, (MainActivity) target);
            default:
                // The other modes stand in BackgroundTaskCoroutineUnbuilt.java, out of the build.
                throw new IllegalStateException("BackgroundTaskCoroutine mode " + mode);
        }
    }

    @Override
    public final Object invoke(Object p1, Object completion) {
        switch (mode) {
            case 4: {
                BackgroundTaskCoroutine coroutine = (BackgroundTaskCoroutine) create((CoroutineScope) p1, (Continuation) completion);
                Unit result = Unit.INSTANCE;
                coroutine.invokeSuspend(result);
                return result;
            }
            default:
                throw new IllegalStateException("BackgroundTaskCoroutine mode " + mode);
        }
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        switch (mode) {
            case 4: {
                ResultKt.throwOnFailure($result);
                MainActivity activity = (MainActivity) this.target;
                // The value returned by getAppLogger is not used; the message goes out through the
                // static Logger2 logInfo call.
                activity.getAppLogger();
                Logger2.Companion.logInfo("MainActivity", "Explore mode session expired; moving to loginFragment.");
                Toast.makeText(activity, "Explore session ended (7-minute limit). Sign in to start your real store.", Toast.LENGTH_SHORT).show();
                // The lookup may return null or a fragment that is not a NavHostFragment; either
                // way navController stays null and navigation is skipped, although the toast has
                // already been shown.
                Fragment navFragment = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                NavHostFragment navHostFragment = null;
                if (navFragment instanceof NavHostFragment) {
                    navHostFragment = (NavHostFragment) navFragment;
                }
                NavController navController = null;
                if (navHostFragment != null) {
                    navController = navHostFragment.getNavController();
                }
                boolean onLanding = false;
                if (navController != null) {
                    NavDestination current = navController.getCurrentDestination();
                    boolean atLogin = false;
                    // Comparing the current destination's id with loginFragment keeps an expiry
                    // that happens on the login screen from navigating there again.
                    if (current != null && current.getId() == R.id.loginFragment) {
                        atLogin = true;
                    }
                    onLanding = atLogin;
                }
                // Go to login, clearing the whole graph from the back stack
                if (!onLanding && navController != null) {
                    // The whole graph is popped, nav_graph included (MappingFunction kind 10 sets
                    // inclusive), before login is opened.
                    NavOptions opts = new NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build();
                    navController.navigate(R.id.loginFragment, null, opts);
                }
                return Unit.INSTANCE;
            }
            default:
                throw new IllegalStateException("BackgroundTaskCoroutine mode " + mode);
        }
    }
}

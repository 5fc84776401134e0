/*
 * OUT OF THE BUILD (README names it): the first-commit BackgroundTaskCoroutine as it stood, with the
 * modes that no file builds any more (0-3 and 5-7: a session view model refresh, a day-end load, a
 * Coil request disposal, a QR bitmap, a store-profile toast, WorkManager's and a disk cache's own
 * lambdas, the last three through library minified names). Only mode 4 (explore-mode expiry, built
 * by StartupCoroutine2) stays in BackgroundTaskCoroutine.java. Kept as they stood.
 */
package app.auth;

import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;
import androidx.navigation.NavOptionsBuilder;
import androidx.navigation.fragment.NavHostFragment;
import androidx.work.impl.model.WorkSpec;

import com.oblelin.datafleepos.MainActivity;
import com.oblelin.datafleepos.ui.dayend.DayEndFragment;
import com.oblelin.datafleepos.ui.settings.StoreProfileFragment;
import com.oblelin.pos.R;

import java.io.IOException;

import app.logging.Logger2;
import app.menu.QrCodeGenerator;
import app.repository.MappingFunction;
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
final class BackgroundTaskCoroutineUnbuilt extends SuspendLambda implements Function2 {
    /**
     * Copied unchanged by create, and it decides which cast is applied to target, so mode and
     * target must match.
     */
    public final int mode;
    public final Object target;

    /**
     * The arity 2 given to SuspendLambda matches Function2: a first argument (a CoroutineScope, or
     * a ConstraintsState in mode 6) and a continuation.
     */
    public BackgroundTaskCoroutineUnbuilt(int mode, Continuation completion, Object target) {
        super(2, completion);
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Each branch casts target before copying, so a target of the wrong type throws
        // ClassCastException here rather than in invokeSuspend; any mode outside 0 to 6, such as 9
        // or -1, is rebuilt as mode 7.
        switch (mode) {
            case 0:
                return new BackgroundTaskCoroutine(0, completion, (SessionViewModel) target);
            case 1:
                return new BackgroundTaskCoroutine(1, completion, (DayEndFragment) target);
            case 2:
                return new BackgroundTaskCoroutine(2, completion, (h4.w_2) target);
            case 3:
                return new BackgroundTaskCoroutine(3, completion, (String) target);
            case 4:
                return new BackgroundTaskCoroutine(4, completion, (MainActivity) target);
            case 5:
                return new BackgroundTaskCoroutine(5, completion, (StoreProfileFragment) target);
            case 6:
                return new BackgroundTaskCoroutine(6, completion, (WorkSpec) target);
            default:
                return new BackgroundTaskCoroutine(7, completion, (z3.d_2) target);
        }
    }

    @Override
    public final Object invoke(Object p1, Object completion) {
        switch (mode) {
            case 0: {
                // Modes 0, 1, 2, 4, 5 and 6 run the body only for its effects and always return
                // Unit, whatever invokeSuspend produced.
                BackgroundTaskCoroutine coroutine = (BackgroundTaskCoroutine) create((CoroutineScope) p1, (Continuation) completion);
                Unit result = Unit.INSTANCE;
                coroutine.invokeSuspend(result);
                return result;
            }
            case 1: {
                BackgroundTaskCoroutine coroutine = (BackgroundTaskCoroutine) create((CoroutineScope) p1, (Continuation) completion);
                Unit result = Unit.INSTANCE;
                coroutine.invokeSuspend(result);
                return result;
            }
            case 2: {
                BackgroundTaskCoroutine coroutine = (BackgroundTaskCoroutine) create((CoroutineScope) p1, (Continuation) completion);
                Unit result = Unit.INSTANCE;
                coroutine.invokeSuspend(result);
                return result;
            }
            case 3:
                // Returns invokeSuspend's value directly, so the caller receives the bitmap or
                // null from mode 3.
                return ((BackgroundTaskCoroutine) create((CoroutineScope) p1, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            case 4: {
                BackgroundTaskCoroutine coroutine = (BackgroundTaskCoroutine) create((CoroutineScope) p1, (Continuation) completion);
                Unit result = Unit.INSTANCE;
                coroutine.invokeSuspend(result);
                return result;
            }
            case 5: {
                BackgroundTaskCoroutine coroutine = (BackgroundTaskCoroutine) create((CoroutineScope) p1, (Continuation) completion);
                Unit result = Unit.INSTANCE;
                coroutine.invokeSuspend(result);
                return result;
            }
            case 6: {
                // Mode 6 is invoked with a ConstraintsState instead of a CoroutineScope; create ignores its
                // first argument, so only the cast differs.
                BackgroundTaskCoroutine coroutine = (BackgroundTaskCoroutine) create((androidx.work.impl.constraints.ConstraintsState) p1, (Continuation) completion);
                Unit result = Unit.INSTANCE;
                coroutine.invokeSuspend(result);
                return result;
            }
            default:
                return ((BackgroundTaskCoroutine) create((CoroutineScope) p1, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        switch (mode) {
            case 0:
                // Every body first rethrows a failure carried in $result, so a failed resume
                // surfaces as an exception before any work runs.
                ResultKt.throwOnFailure($result);
                ((SessionViewModel) this.target).delegate.update();
                return Unit.INSTANCE;
            case 1:
                ResultKt.throwOnFailure($result);
                ((DayEndFragment) this.target).getViewModel().load();
                return Unit.INSTANCE;
            case 2: {
                ResultKt.throwOnFailure($result);
                // Dispose the current request: cancel its job and detach its observers
                h4.w_2 sessionHolder = (h4.w_2) this.target;
                h4.v_2 session = sessionHolder.d;
                // With no session held nothing is disposed, and d is set to null either way, so a
                // second run finds d null and only clears it again.
                if (session != null) {
                    androidx.lifecycle.Lifecycle lcOwner = session.d;
                    session.e.cancel(null);
                    coil.target.GenericViewTarget backnav = session.c;
                    if (backnav != null) {
                        lcOwner.removeObserver(backnav);
                    }
                    lcOwner.removeObserver(session);
                }
                sessionHolder.d = null;
                return Unit.INSTANCE;
            }
            case 3:
                ResultKt.throwOnFailure($result);
                try {
                    // keeps the catch of the checked exception legal for the Kotlin callee
                    if (false) {
                        throw (com.google.zxing.WriterException) null;
                    }
                    // A WriterException thrown while encoding is logged as a warning and turned into a null
                    // result, so callers get null rather than an exception.
                    return QrCodeGenerator.createQrBitmap(640, (String) this.target);
                } catch (com.google.zxing.WriterException e) {
                    Log.w("ReceiptPreview", "Unable to encode payment QR", e);
                    return null;
                }
            case 4: {
                ResultKt.throwOnFailure($result);
                MainActivity activity = (MainActivity) this.target;
                // The value returned by getAppLogger is not used; the message goes out through the
                // static Logger2.log call.
                activity.getAppLogger();
                Logger2.log("MainActivity", "Explore mode session expired; moving to loginFragment.");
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
                    // The builder is given nav_graph and MappingFunction(10); its fields b to f
                    // are then copied into opts, and opts.a() is what the navigate call receives.
                    NavOptionsBuilder inlined = new NavOptionsBuilder();
                    inlined.popUpTo(R.id.nav_graph, new MappingFunction(10));
                    NavOptions.Builder opts = inlined.a;
                    opts.a = inlined.b;
                    opts.b = inlined.c;
                    opts.c = inlined.d;
                    opts.d = inlined.e;
                    opts.e = inlined.f;
                    navController.navigate(R.id.loginFragment, null, opts.a());
                }
                return Unit.INSTANCE;
            }
            case 5:
                ResultKt.throwOnFailure($result);
                // Only a toast is shown; requireContext throws IllegalStateException if the
                // fragment is detached by the time this runs.
                Toast.makeText(((StoreProfileFragment) this.target).requireContext(), "Printing QR Menu...", Toast.LENGTH_SHORT).show();
                return Unit.INSTANCE;
            case 6: {
                ResultKt.throwOnFailure($result);
                String tag = w3.f_2.a;
                WorkSpec workSpec = (WorkSpec) this.target;
                androidx.work.Logger.get().debug(tag, "Constraints changed for " + workSpec);
                return Unit.INSTANCE;
            }
            default: {
                ResultKt.throwOnFailure($result);
                z3.d_2 cacheJournal = (z3.d_2) this.target;
                // All journal checks and writes hold cacheJournal's monitor, so they cannot
                // interleave with other code synchronized on the same object.
                synchronized (cacheJournal) {
                    // Work happens only when w is true and x is false; in any other state the
                    // block just returns Unit.
                    if (cacheJournal.w && !cacheJournal.x) {
                        try {
                            // keeps the catch of the checked exception legal for the Kotlin callee
                            if (false) {
                                throw (IOException) null;
                            }
                            cacheJournal.H();
                        } catch (IOException e2) {
                            // A failure in H is recorded in y but does not stop the next step, so
                            // J can still run.
                            cacheJournal.y = true;
                        }
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            // For example, t = 1999 skips J, while t = 2000 or more calls it.
                            boolean rewriteNeeded = cacheJournal.t >= 2000;
                            if (rewriteNeeded) {
                                cacheJournal.J();
                            }
                        } catch (IOException e3) {
                            // A failure in J sets z and replaces u with a buffer over a new
                            // blackhole sink.
                            cacheJournal.z = true;
                            cacheJournal.u = okio.Okio.buffer(okio.Okio.blackhole());
                        }
                    }
                    return Unit.INSTANCE;
                }
            }
        }
    }
}

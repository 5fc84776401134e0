/*
 * Keeps a dragged child of a DrawerLayout moving only sideways, between lying wholly outside the
 * layout and wholly inside it, and turns each position into a 0-to-1 offset. The offset, openState
 * and isPeeking values live in each child's DrawerLayoutParams, which the layout also reads. On
 * release t picks a settle position, and r updates the open state once movement stops. dragHelper
 * must be assigned before n, r or t run, because they use it without a null check.
 */
package app.drawer;

import android.view.View;

import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.b0_2;

import java.util.ArrayList;

import app.util2.j;

public final class DrawerDragCallback extends j {
    public final DrawerLayout drawerLayout;
    /**
     * Edge value this callback serves; q treats 3 and 5 as each other's opposite.
     */
    public final int edge;
    public ViewDragHelper dragHelper;
    public final Runnable peekRunnable;

    public DrawerDragCallback(DrawerLayout drawerLayout, int edge) {
        this.drawerLayout = drawerLayout;
        this.peekRunnable = new b0_2(this, 18);
        this.edge = edge;
    }

    /**
     * Clamps the proposed left edge. When a(view, 3) holds, the range is -width to 0; otherwise it
     * runs from parent width minus child width up to parent width. A 300 px child in a 1080 px
     * layout turns left 50 into 0 in the first case and left 700 into 780 in the second.
     */
    @Override
    public final int c(View view, int left) {
        DrawerLayout drawerLayout = this.drawerLayout;
        if (drawerLayout.a(view, 3)) {
            return Math.max(-view.getWidth(), Math.min(left, 0));
        }
        int width = drawerLayout.getWidth();
        return Math.max(width - view.getWidth(), Math.min(left, width));
    }

    /**
     * Returns the current top, so vertical movement is always cancelled.
     */
    @Override
    public final int d(View view, int top) {
        return view.getTop();
    }

    @Override
    public final int k(View view) {
        if (DrawerLayout.k(view)) {
            return view.getWidth();
        }
        return 0;
    }

    /**
     * Bit 1 of edgeFlags picks the drawer looked up with 3, and any other flags pick the one for
     * 5; that drawer reaches dragHelper.b only when f(drawer) is 0.
     */
    @Override
    public final void n(int edgeFlags, int pointerId) {
        View drawer;
        DrawerLayout drawerLayout = this.drawerLayout;
        if ((edgeFlags & 1) == 1) {
            drawer = drawerLayout.d(3);
        } else {
            drawer = drawerLayout.d(5);
        }
        if (drawer != null && drawerLayout.f(drawer) == 0) {
            this.dragHelper.b(drawer, pointerId);
        }
    }

    @Override
    public final void o() {
        Runnable peekRunnable = this.peekRunnable;
        this.drawerLayout.postDelayed(peekRunnable, 160);
    }

    /**
     * Clears isPeeking, then hands the drawer found for the opposite edge value to drawerLayout.b.
     */
    @Override
    public final void q(View view, int activePointerId) {
        ((DrawerLayoutParams) view.getLayoutParams()).isPeeking = false;
        int otherGravity;
        if (this.edge == 3) {
            otherGravity = 5;
        } else {
            otherGravity = 3;
        }
        DrawerLayout drawerLayout = this.drawerLayout;
        View otherDrawer = drawerLayout.d(otherGravity);
        if (otherDrawer != null) {
            drawerLayout.b(otherDrawer);
        }
    }

    /**
     * Merges the states in drawerLayout.r.a and s.a, with 1 outranking 2 and 2 outranking 0, so 2
     * and 1 give 1. The open-state work below runs only for state 0 and a non-null dragHelper.t.
     */
    @Override
    public final void r(int state) {
        int newState;
        View view = this.dragHelper.t;
        DrawerLayout drawerLayout = this.drawerLayout;
        int leftState = drawerLayout.r.a;
        int rightState = drawerLayout.s.a;
        if (leftState == 1 || rightState == 1) {
            newState = 1;
        } else if (leftState == 2 || rightState == 2) {
            newState = 2;
        } else {
            newState = 0;
        }
        if (view != null && state == 0) {
            float f = ((DrawerLayoutParams) view.getLayoutParams()).offset;
            // Only an offset of exactly 0 or exactly 1 changes openState, and the bit 1 check
            // makes each change run once.
            if (f == 0.0f) {
                DrawerLayoutParams drawerLayoutParams = (DrawerLayoutParams) view.getLayoutParams();
                if ((drawerLayoutParams.openState & 1) == 1) {
                    drawerLayoutParams.openState = 0;
                    ArrayList arrayList = drawerLayout.D;
                    if (arrayList != null) {
                        int last = arrayList.size() - 1;
                        // Any registered listener ends in a ClassCastException here.
                        if (last >= 0) {
                            drawerLayout.D.get(last).getClass();
                            throw new ClassCastException();
                        }
                    }
                    drawerLayout.p(view, false);
                    drawerLayout.o(view);
                    if (drawerLayout.hasWindowFocus()) {
                        View rootView = drawerLayout.getRootView();
                        if (rootView != null) {
                            rootView.sendAccessibilityEvent(32);
                        }
                    }
                }
            } else if (f == 1.0f) {
                DrawerLayoutParams drawerLayoutParams2 = (DrawerLayoutParams) view.getLayoutParams();
                if ((drawerLayoutParams2.openState & 1) == 0) {
                    drawerLayoutParams2.openState = 1;
                    ArrayList arrayList2 = drawerLayout.D;
                    if (arrayList2 != null) {
                        int last2 = arrayList2.size() - 1;
                        if (last2 >= 0) {
                            drawerLayout.D.get(last2).getClass();
                            throw new ClassCastException();
                        }
                    }
                    drawerLayout.p(view, true);
                    drawerLayout.o(view);
                    if (drawerLayout.hasWindowFocus()) {
                        drawerLayout.sendAccessibilityEvent(32);
                    }
                }
            }
        }
        if (newState != drawerLayout.v) {
            drawerLayout.v = newState;
            ArrayList arrayList3 = drawerLayout.D;
            if (arrayList3 != null) {
                int last3 = arrayList3.size() - 1;
                if (last3 >= 0) {
                    drawerLayout.D.get(last3).getClass();
                    throw new ClassCastException();
                }
            }
        }
    }

    /**
     * The offset is the visible share of the width. A 300 px child at left -150 gives 150 / 300 =
     * 0.5 on the a(view, 3) side; at left 930 in a 1080 px layout it is also 0.5.
     */
    @Override
    public final void s(View view, int left, int top) {
        float f;
        int width = view.getWidth();
        DrawerLayout drawerLayout = this.drawerLayout;
        if (drawerLayout.a(view, 3)) {
            f = ((float) (width + left)) / ((float) width);
        } else {
            f = ((float) (drawerLayout.getWidth() - left)) / ((float) width);
        }
        drawerLayout.n(view, f);
        int visibility = 4;
        if (f != 0.0f) {
            visibility = 0;
        }
        view.setVisibility(visibility);
        drawerLayout.invalidate();
    }

    /**
     * Settles fully inside on a positive x velocity (negative on the other side) or, at zero
     * velocity, past offset 0.5; in every other case it settles fully outside. Offset 0.6 at rest
     * settles inside, while exactly 0.5 settles outside.
     */
    @Override
    public final void t(View view, float xVelocity, float yVelocity) {
        int left;
        int[] iArr = DrawerLayout.N;
        float offset = ((DrawerLayoutParams) view.getLayoutParams()).offset;
        int width = view.getWidth();
        DrawerLayout drawerLayout = this.drawerLayout;
        if (drawerLayout.a(view, 3)) {
            if (!(xVelocity > 0.0f) && (xVelocity != 0.0f || !(offset > 0.5f))) {
                left = -width;
            } else {
                left = 0;
            }
        } else {
            int width2 = drawerLayout.getWidth();
            if (xVelocity < 0.0f || (xVelocity == 0.0f && offset > 0.5f)) {
                left = width2 - width;
            } else {
                left = width2;
            }
        }
        this.dragHelper.q(left, view.getTop());
        drawerLayout.invalidate();
    }

    /**
     * Capture needs DrawerLayout.k(view) to hold, a(view, edge) to hold for this callback's edge,
     * and f(view) to be 0.
     */
    @Override
    public final boolean y(View view, int pointerId) {
        if (DrawerLayout.k(view)) {
            int edge = this.edge;
            DrawerLayout drawerLayout = this.drawerLayout;
            if (drawerLayout.a(view, edge) && drawerLayout.f(view) == 0) {
                return true;
            }
        }
        return false;
    }
}

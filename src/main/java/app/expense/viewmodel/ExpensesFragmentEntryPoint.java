/*
 * Empty Hilt entry point installed in FragmentComponent and tied to ExpensesFragment through
 * OriginatingElement; it declares no accessor methods.
 */
package app.expense.viewmodel;

import com.oblelin.datafleepos.ui.expenses.ExpensesFragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn({FragmentComponent.class})
@OriginatingElement(topLevelClass = ExpensesFragment.class)
@GeneratedEntryPoint
public interface ExpensesFragmentEntryPoint {
}

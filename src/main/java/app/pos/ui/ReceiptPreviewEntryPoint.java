package app.pos.ui;

import com.oblelin.datafleepos.ui.pos.ReceiptPreviewFragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Hilt entry point for ReceiptPreviewFragment, installed in the fragment component so that
 * fragment can get its bindings; it declares no methods.
 */
@OriginatingElement(topLevelClass = ReceiptPreviewFragment.class)
@GeneratedEntryPoint
@InstallIn({FragmentComponent.class})
public interface ReceiptPreviewEntryPoint {
}

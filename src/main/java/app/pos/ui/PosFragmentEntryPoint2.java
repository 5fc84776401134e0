package app.pos.ui;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Hilt entry point for DeliveryChargeBottomSheet, installed in the fragment component; it declares
 * no methods.
 */
@OriginatingElement(topLevelClass = DeliveryChargeBottomSheet.class)
@GeneratedEntryPoint
@InstallIn({FragmentComponent.class})
public interface PosFragmentEntryPoint2 {
}

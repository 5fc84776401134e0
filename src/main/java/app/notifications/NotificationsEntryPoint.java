/*
 * Entry point of the fragment component (FragmentComponentImpl implements it), in the form Hilt
 * generates for an @AndroidEntryPoint fragment; it declares nothing, as the fragment's fields are
 * injected by its Hilt base.
 */
package app.notifications;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@GeneratedEntryPoint
public interface NotificationsEntryPoint {
}

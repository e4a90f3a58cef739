package com.wellaren.settings;

import android.support.v4.app.Fragment;

/**
 * Base of the app's support-library screens.
 */
public abstract class AppBaseFragment extends Fragment {
}

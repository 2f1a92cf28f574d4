/*
 * Stand-in for RxLifecycle 2's RxFragment (com.trello.rxlifecycle2:rxlifecycle-components): the
 * served artifact extends the pre-AndroidX support Fragment, which this AndroidX app can't use.
 * The app calls none of its members; it only needs the type as the base of its lazy fragments.
 */
package com.trello.rxlifecycle2.components.support;

import androidx.fragment.app.Fragment;

public abstract class RxFragment extends Fragment {
}

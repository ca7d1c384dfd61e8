package com.talsara.components.bases;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/**
 * Fragment whose view has its own lifecycle owner: init() starts it when a view is about to be
 * created, it follows the fragment through start, resume, pause and stop, and it ends with the
 * view. Without a view getViewLifecycleOwner() gives null instead of throwing.
 */
public class BaseViewLifeCycleFragment extends Fragment {
    private ViewOwner mViewOwner;

    private static class ViewOwner implements LifecycleOwner {
        final LifecycleRegistry registry = new LifecycleRegistry(this);

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }

    protected void init() {
        if (mViewOwner != null) {
            mViewOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        }
        mViewOwner = new ViewOwner();
        mViewOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    public LifecycleOwner getViewLifecycleOwner() {
        return mViewOwner;
    }

    private void moveViewOwner(Lifecycle.Event event) {
        if (mViewOwner != null) {
            mViewOwner.registry.handleLifecycleEvent(event);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        moveViewOwner(Lifecycle.Event.ON_START);
    }

    @Override
    public void onResume() {
        super.onResume();
        moveViewOwner(Lifecycle.Event.ON_RESUME);
    }

    @Override
    public void onPause() {
        moveViewOwner(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        moveViewOwner(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        moveViewOwner(Lifecycle.Event.ON_DESTROY);
        mViewOwner = null;
        super.onDestroyView();
    }
}

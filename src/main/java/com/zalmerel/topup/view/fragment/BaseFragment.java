/*
 * Abstract base for these fragments: it holds an arguments Bundle that subclasses fill through
 * readArguments, and a dependency object set by the IFragment dependency call.
 */
package com.zalmerel.topup.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zalmerel.topup.view.impl.IFragment;

public abstract class BaseFragment extends Fragment implements IFragment {

    protected abstract void readArguments(Bundle bundle);

    protected Object objDependency = null;
    protected Bundle bundle = null;

    @Override
    public void dependency(Object dependency) {
        this.objDependency = dependency;
    }
}

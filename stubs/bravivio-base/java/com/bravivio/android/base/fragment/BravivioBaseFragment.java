/* Stand-in for the maker's base library (not served): base fragment with its context and view lookup. */
package com.bravivio.android.base.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bravivio.android.base.activity.BravivioBaseActivity;

public class BravivioBaseFragment extends Fragment {
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /** Finds a view in this fragment's root view (null before it exists). */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View root = getView();
        return root == null ? null : (T) root.findViewById(id);
    }

    public BravivioBaseActivity.Starter getActivity(Class<?> cls) { return new BravivioBaseActivity.Starter(context, cls); }
}

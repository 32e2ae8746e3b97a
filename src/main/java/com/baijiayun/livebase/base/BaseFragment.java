package com.baijiayun.livebase.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.baijiayun.bjyutils.query.QueryPlus;

/**
 * A fragment shown from one layout (getLayoutId), whose root is view: $ queries its views and
 * init fills them once the view exists. A presenter given to setBasePresenter is unsubscribed and
 * destroyed with the fragment.
 */
public abstract class BaseFragment extends Fragment {

    protected View view;
    protected QueryPlus $;
    private BasePresenter basePresenter;

    protected abstract int getLayoutId();

    protected void init(Bundle savedInstanceState) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(getLayoutId(), container, false);
        $ = QueryPlus.with(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(savedInstanceState);
    }

    protected void setBasePresenter(BasePresenter presenter) {
        this.basePresenter = presenter;
    }

    /**
     * The presenter given to setBasePresenter, for the helpers that act for this fragment's view.
     */
    public BasePresenter getBasePresenter() {
        return basePresenter;
    }

    protected void showToast(String message) {
        Context context = getContext();
        if (context != null && message != null && !message.isEmpty()) {
            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (basePresenter != null) {
            basePresenter.unSubscribe();
            basePresenter.destroy();
            basePresenter = null;
        }
    }
}

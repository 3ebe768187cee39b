/*
 * Shows a three-column grid backed by MeAdapter and turns the adapter's add-hero click into a
 * HERO_ADD message for the host. It uses the same layout and RecyclerView id as the store
 * fragments but loads no data itself. setHandler must be called before the add click, since that
 * click is the only callback that does anything.
 */
package com.raltatro.cuterun.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltatro.cuterun.R;
import com.raltatro.cuterun.adapter.MeAdapter;
import com.raltatro.cuterun.adapter.MyRVItemClickListener;
import com.raltatro.cuterun.entity.HeroEntity;
import com.raltatro.cuterun.entity.SceneEntity;
import com.raltatro.cuterun.util.Const;

/**
 * A simple {@link Fragment} subclass.
 */
public class MeFragment extends Fragment implements MyRVItemClickListener {
    private View convertView;
    private RecyclerView rv;
    private MeAdapter adapter;
    private Handler storeActivityHandler;

    public MeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same layout resource as the other fragments, which is why the grid is found under the
        // rv_shop id.
        convertView = inflater.inflate(R.layout.fragment_blank, container, false);
        initView();
        addListener();
        return convertView;
    }

    private void addListener() {


    }

    private void initView() {
        rv = (RecyclerView) convertView.findViewById(R.id.rv_shop);
        // Three columns per row, vertical, not reversed.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(),3, GridLayoutManager.VERTICAL,false);
        rv.setLayoutManager(layoutManager);
        rv.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // MeAdapter takes the context first and the RecyclerView second, the reverse of
        // ShopRVAdapter's order.
        adapter = new MeAdapter(getContext(),rv);
        adapter.setMyRVItemClickListener(this);
        rv.setAdapter(adapter);
    }

    /**
     * Must be set before onHeroAddClickListener fires, or sendEmptyMessage is called on null.
     */
    public void setHandler(Handler handler) {
        this.storeActivityHandler = handler;
    }

    @Override
    public void onItemClickListener(View view, int position) {

    }

    @Override
    public void onHeroShopClickListener(HeroEntity heroEntity) {

    }

    @Override
    public void onSceneClickListener(SceneEntity sceneEntity) {

    }

    @Override
    public void onHeroAddClickListener() {
        // Carries no payload; the host reacts to the HERO_ADD code alone.
        storeActivityHandler.sendEmptyMessage(Const.HERO_ADD);

    }

    @Override
    public void onSceneSettingListener(String path, String name, String prePath) {

    }
}

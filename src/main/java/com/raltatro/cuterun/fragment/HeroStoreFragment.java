/*
 * Shows a three-column grid of level-1 hero records loaded from the backend and passes the hero a
 * user chooses to buy on to the host through a Handler. onCreateView inflates the layout and
 * builds the grid, and initView starts an asynchronous query whose results reach the adapter on
 * the UI thread. The adapter calls back into this fragment because it registers itself as the
 * click listener. Only onHeroShopClickListener does anything, and it needs setHandler to have been
 * called first.
 */
package com.raltatro.cuterun.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.raltatro.cuterun.R;
import com.raltatro.cuterun.adapter.MyRVItemClickListener;
import com.raltatro.cuterun.adapter.ShopRVAdapter;
import com.raltatro.cuterun.entity.HeroEntity;
import com.raltatro.cuterun.entity.HeroLevelDataEntity;
import com.raltatro.cuterun.entity.SceneEntity;
import com.raltatro.cuterun.util.Const;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class HeroStoreFragment extends Fragment implements MyRVItemClickListener {
    /**
     * Root view set in onCreateView; initView finds the RecyclerView inside it, so it must be
     * inflated before initView runs.
     */
    private View convertView;
    private RecyclerView rv;
    private ShopRVAdapter adapter;
    /**
     * Supplied by the host through setHandler and null until then; it must be set before any hero
     * click reaches onHeroShopClickListener.
     */
    private Handler storeActivityHandler;

    public HeroStoreFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        convertView = inflater.inflate(R.layout.fragment_blank, container, false);
        // initData and addListener are empty, so initView does all the setup and also starts
        // loading data.
        initData();
        initView();
        addListener();

        return convertView;
    }

    private void initData() {


    }

    private void addListener() {


    }

    private void initView() {
        rv = (RecyclerView) convertView.findViewById(R.id.rv_shop);
        // Three columns, scrolling vertically and not reversed; for example, seven heroes fill
        // rows of 3, 3 and 1.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(),3, GridLayoutManager.VERTICAL,false);
        rv.setLayoutManager(layoutManager);
        rv.setOverScrollMode(View.OVER_SCROLL_NEVER);

        adapter = new ShopRVAdapter(rv,getContext());
        // Registering this fragment routes the adapter's clicks to the callbacks below.
        adapter.setMyRVItemClickListener(this);
        rv.setAdapter(adapter);

        // The query starts only after the adapter is attached, so adapter is never null when
        // results arrive.
        getHeroData();
    }

    @Override
    public void onItemClickListener(View view, int position) {

    }

    @Override
    public void onHeroShopClickListener(HeroEntity heroEntity) {
        // obtainMessage takes a pooled Message already aimed at this handler; obj carries the
        // clicked hero and what lets the host tell a buy apart from other messages.
        Message message = storeActivityHandler.obtainMessage();
        message.obj = heroEntity;
        message.what = Const.HERO_BUY;
        storeActivityHandler.sendMessage(message);
    }

    @Override
    public void onSceneClickListener(SceneEntity sceneEntity) {

    }

    @Override
    public void onHeroAddClickListener() {

    }

    @Override
    public void onSceneSettingListener(String path, String name, String prePath) {

    }

    public void setHandler(Handler handler) {
        this.storeActivityHandler = handler;
    }

    //从后台获取数据，并显示在界面上
    public void getHeroData() {
        BmobQuery<HeroLevelDataEntity> query = new BmobQuery<HeroLevelDataEntity>();
        // Only records whose heroLevel column equals 1 are fetched.
        query.addWhereEqualTo("heroLevel", 1);
        query.findObjects(new FindListener<HeroLevelDataEntity>() {
            @Override
            public void done(final List<HeroLevelDataEntity> list, BmobException e) {
                //页面已离开时getActivity()为null
                if (getActivity() == null) {
                    // Once the fragment is detached the callback drops the result, and on failure
                    // it also skips the error toast.
                    return;
                }
                if (e == null) {
                    // The adapter is changed on the main thread through runOnUiThread; list is
                    // final so the Runnable can capture it.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.addData(list);
                        }
                    });
                } else {
                    // On any query failure a short toast is shown and nothing is added to the
                    // grid.
                    Toast.makeText(getContext(), "获取萌宠失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}

/*
 * Click callbacks used by the RecyclerView adapters: of those shown, RVHeroAdapter fires the
 * hero-shop callback and MeAdapter fires the hero-add callback.
 */
package com.raltatro.cuterun.adapter;

import android.view.View;

import com.raltatro.cuterun.entity.HeroEntity;
import com.raltatro.cuterun.entity.SceneEntity;

public interface MyRVItemClickListener {
    void onItemClickListener(View view, int gold);

    void onHeroShopClickListener(HeroEntity heroEntity);

    void onSceneClickListener(SceneEntity sceneEntity);

    void onSceneSettingListener(String introduction, String bigPicture, String rule);

    void onHeroAddClickListener();
}

/*
 * Serves a fixed array of fragments to a ViewPager, one page per element in array order. The array
 * is kept by reference, so getCount and getItem always follow its current contents.
 */
package com.raltatro.cuterun.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 商店的三个页面：英雄、场景、我的萌宠
 */
public class ShopVPAdapter extends FragmentPagerAdapter {
    private Fragment[] fragments;

    public ShopVPAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager only asks for positions below getCount, so the index stays within 0..length-1.
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public int getItemPosition(Object object) {
        //notifyDataSetChanged时先detach再attach，页面重新创建视图，场景列表显示新的当前场景
        return POSITION_NONE;
    }
}

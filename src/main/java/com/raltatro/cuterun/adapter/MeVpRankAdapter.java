/*
 * Provides two pager pages, a step ranking and a wealth ranking, each holding a vertical
 * RecyclerView fed by a RankRvAdapter. addData swaps in a map keyed by "step" and "gold". Because
 * getItemPosition returns POSITION_NONE, the notifyDataSetChanged in addData forces both pages to
 * be rebuilt from the new map.
 */
package com.raltatro.cuterun.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.raltatro.cuterun.R;
import com.raltatro.cuterun.entity.UserEntity;

import java.util.HashMap;
import java.util.List;

public class MeVpRankAdapter extends PagerAdapter {
    private  Context mContext;
    /**
     * The title array also sets the page count, so an added title adds a page whose RankRvAdapter
     * gets no data.
     */
    private  String[] titles={"步数排行","财富排行"};
    private HashMap<String, List<UserEntity>> hashMap;
    private MeRVItemClickListener meRVItemClickListener;

    public MeVpRankAdapter(Context mContext, MeRVItemClickListener meRVItemClickListener) {
        this.meRVItemClickListener = meRVItemClickListener;
        this.mContext = mContext;
        if (hashMap == null) {
            hashMap = new HashMap<>();
        }

    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RelativeLayout view = (RelativeLayout) View.inflate(mContext, R.layout.rank_rv, null);
        RecyclerView recyclerView = view.findViewById(R.id.rv_rank);
        // Before any data arrives the page is attached with an empty list; addData later triggers
        // a rebuild that fills it.
        if (hashMap.size() == 0) {
            container.addView(view);
        } else {
            RankRvAdapter rankRvAdapter = new RankRvAdapter(mContext);
            // Page 0 shows the "step" list in step mode and page 1 the "gold" list in the other
            // mode.
            if (position == 0) {
                rankRvAdapter.setStep(true);
                rankRvAdapter.addData(hashMap.get("step"));
            } else if (position == 1) {
                rankRvAdapter.setStep(false);
                rankRvAdapter.addData(hashMap.get("gold"));
            }
            // Each page's adapter forwards item clicks to the listener given at construction.
            rankRvAdapter.setMeRVItemClickListener(meRVItemClickListener);

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(rankRvAdapter);
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            container.addView(view);
        }
        return view;
    }

    public void addData(HashMap<String,List<UserEntity>> map) {
        if (hashMap != null) {
            hashMap.clear();
        }
        this.hashMap = map;
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}

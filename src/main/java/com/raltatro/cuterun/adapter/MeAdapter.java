/*
 * Lists the current user's heroes followed by one trailing tile for adopting a new hero, and
 * reports taps on that tile. The constructor reads the user through UserEntity.getCurrentUser and
 * appends a blank HeroEntity to its hero list, so the last position becomes the add tile.
 * onBindViewHolder picks the add layout or the hero layout by testing for that last position.
 * ViewHolder.onClick uses the same test to fire onHeroAddClickListener.
 */
package com.raltatro.cuterun.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltatro.cuterun.R;
import com.raltatro.cuterun.entity.HeroEntity;
import com.raltatro.cuterun.entity.HeroLevelDataEntity;
import com.raltatro.cuterun.entity.UserEntity;
import com.raltatro.cuterun.view.GradientProgressBar;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class MeAdapter extends RecyclerView.Adapter<MeAdapter.ViewHolder> {
    private List<HeroEntity> heroEntityList;
    private Context mContext;
    private UserEntity userEntity;
    /**
     * Used only to size rows; it must already be laid out when holders are created, or getHeight
     * returns 0 and rows get zero height.
     */
    private View parentView;

    /**
     * Handed to each ViewHolder when it is created, so it has to be set before rows are first laid
     * out; holders made earlier keep the listener they got.
     */
    private MyRVItemClickListener myRVItemClickListener;

    public MeAdapter(Context context, View view) {
        mContext = context;
        userEntity = UserEntity.getCurrentUser(UserEntity.class);
        parentView = view;
        if (heroEntityList == null) {
            heroEntityList = new ArrayList<>();
        }
        heroEntityList = userEntity.getHeroEntityList();
        HeroEntity entity = new HeroEntity();
        heroEntityList.add(entity);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.hero_store_rv_item, null);
        // Each row takes a third of the parent height, e.g. a 900 px parent gives 300 px rows, so
        // three rows fill the view.
        int height = parentView.getHeight() / 3;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        v.setLayoutParams(layoutParams);
        return new ViewHolder(v, myRVItemClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {

        HeroEntity entity = heroEntityList.get(i);
        List<HeroLevelDataEntity> heroLevelDataEntities = entity.getHeroLevelEntities();
        // Both branches set visibility, background and text for the shared views, so a recycled
        // holder from the other kind of row is reset.
        if (i == heroEntityList.size() - 1) {
            holder.tvName.setText("收养新萌宠");
            holder.tvName.setTextColor(Color.WHITE);
            holder.ivHero.setVisibility(View.GONE);
            holder.tvLevel.setVisibility(View.GONE);
            holder.ivDead.setVisibility(View.GONE);
            holder.gradientProgressBar.setVisibility(View.GONE);
            holder.ivBg.setImageResource(R.drawable.shape_add_hero_bg);
            holder.ivHeroAdd.setVisibility(View.VISIBLE);
        } else {
            holder.tvName.setTextColor(ContextCompat.getColor(mContext, R.color.btn_shop_have));
            holder.ivHero.setVisibility(View.VISIBLE);
            holder.tvLevel.setVisibility(View.VISIBLE);
            holder.ivHeroAdd.setVisibility(View.GONE);
            holder.gradientProgressBar.setVisibility(View.VISIBLE);
            holder.ivBg.setImageResource(R.drawable.shape_rv_item);
            HeroLevelDataEntity levelDataEntity = null;
            // The switch is on the constant 1, so every hero shows the image of its first level
            // entry.
            switch (1) {
                case 1:
                    levelDataEntity = heroLevelDataEntities.get(0);
                    break;
                case 2:
                    levelDataEntity = heroLevelDataEntities.get(1);
                    break;
                case 3:
                    levelDataEntity = heroLevelDataEntities.get(2);
                    break;
            }
            holder.tvName.setText(entity.getHeroName());
            Glide.with(mContext).load(levelDataEntity.getHeroShopPath()).into(holder.ivHero);
            int empiricalValue = entity.getEmpiricalValue();
            // Every 200 experience points make one level and the remainder feeds the progress bar,
            // e.g. 530 gives Lv:2 with progress 130.
            int level = empiricalValue / 200;
            holder.tvLevel.setText("Lv:" + level);
            int current = empiricalValue - (level * 200);

            holder.gradientProgressBar.setProgressValue( current);
            holder.ivDead.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return heroEntityList.size();
    }

    public void setMyRVItemClickListener(MyRVItemClickListener myRVItemClickListener) {
        this.myRVItemClickListener = myRVItemClickListener;
    }

    /**
     * Declared as a non-static inner class so onClick can read the adapter's hero list size.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvName;
        TextView tvLevel;
        ImageView ivDead;
        GradientProgressBar gradientProgressBar;
        ImageView ivHero;
        ImageView ivBg;
        ImageView ivHeroAdd;
        private MyRVItemClickListener myRVItemClickListener;

        public ViewHolder(View itemView, MyRVItemClickListener myRVItemClickListener) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_hero_name);
            tvLevel = itemView.findViewById(R.id.tv_level);
            ivDead = itemView.findViewById(R.id.iv_dead);
            gradientProgressBar = itemView.findViewById(R.id.btn_choice);
            ivHero = itemView.findViewById(R.id.iv_hero);
            ivBg = itemView.findViewById(R.id.iv_bg);
            ivHeroAdd = itemView.findViewById(R.id.iv_hero_add);
            this.myRVItemClickListener = myRVItemClickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (myRVItemClickListener != null) {
                int position = getLayoutPosition();
                // Only the trailing add tile triggers a callback; taps on hero rows do nothing
                // here.
                if (position == heroEntityList.size() - 1) {
                    myRVItemClickListener.onHeroAddClickListener();
                }
            }
        }
    }
}

/*
 * Shows a grid of heroes to choose from with single selection, and reports each choice through
 * onHeroShopClickListener. mSelectedPos holds the chosen position. onClick restyles the tapped
 * holder directly and refreshes only the previous one through a payload. The payload-aware
 * onBindViewHolder either binds a full row or redraws just the selection state, and
 * setMatching(true) blocks every selection change and callback.
 */
package com.raltatro.cuterun.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltatro.cuterun.R;
import com.raltatro.cuterun.entity.HeroEntity;
import com.raltatro.cuterun.entity.HeroLevelDataEntity;
import com.raltatro.cuterun.util.ScreenUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class RVHeroAdapter extends RecyclerView.Adapter<RVHeroAdapter.ViewHolder> {
    private List<HeroEntity> heros;
    private Context mContext;
    /**
     * -1 means no hero is selected yet.
     */
    private int mSelectedPos = -1;
    private MyRVItemClickListener myRVItemClickListener;
    /**
     * While true, onClick ignores taps entirely.
     */
    private boolean isMatching = false;
    private View parentView;
    private int[] selections;

    public RVHeroAdapter(Context context, View parentView) {
        this.parentView = parentView;
        this.mContext = context;
        if (heros == null) {
            heros = new ArrayList<>();
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.hero_rv_item, null);
        // Each cell is a third of the screen wide and half the parent's measured height, e.g. a
        // 1080 px screen and a 1200 px parent give 360 x 600 cells; the parent must be measured
        // first.
        int widthPixels = ScreenUtil.getScreenWidth(mContext) / 3;
        int height = parentView.getMeasuredHeight() / 2;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(widthPixels, height);
        v.setLayoutParams(layoutParams);
        return new ViewHolder(v, myRVItemClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind of image, name, level and selection state. A
        // non-empty one comes from notifyItemChanged(pos, 0) in onClick and only redraws the
        // choice button and check mark, without reloading the image.
        if (payloads.isEmpty()) {
            HeroEntity heroEntity = heros.get(position);
            // The grid image always comes from the hero's first level entry.
            HeroLevelDataEntity dataEntities = heroEntity.getHeroLevelEntities().get(0);
            Glide.with(mContext).load(dataEntities.getHeroShopPath()).into(holder.ivHero);
            holder.tvName.setText(heroEntity.getHeroName());
            holder.tvLevel.setText("Lv:" + heroEntity.getEmiricalLevel());
            if (mSelectedPos == position) {
                holder.btnChoice.setText("");
                holder.btnChoice.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_hero_choice));
                holder.ivCorrect.setVisibility(View.VISIBLE);
            } else {
                holder.btnChoice.setText("选择");
                holder.btnChoice.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_hero_choice_nor));
                holder.ivCorrect.setVisibility(View.GONE);
            }
        } else {
            if (mSelectedPos == position) {
                holder.btnChoice.setText("");
                holder.btnChoice.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_hero_choice));
                holder.ivCorrect.setVisibility(View.VISIBLE);
            } else {
                holder.btnChoice.setText("选择");
                holder.btnChoice.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_hero_choice_nor));
                holder.ivCorrect.setVisibility(View.GONE);
            }
        }
        // The default implementation forwards to the empty two-argument overload, so this call
        // changes nothing visible.
        super.onBindViewHolder(holder, position, payloads);
    }

    /**
     * Clears the old list, then keeps a reference to the list passed in.
     */
    public void addData(List<HeroEntity> list) {
        if (heros != null) {
            heros.clear();
        }
        heros = list;
        selections = new int[list.size()];
        for (int i = 0; i < selections.length; i++) {
            selections[i] = 0;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return heros.size();
    }

    public void setMyRVItemClickListener(MyRVItemClickListener myRVItemClickListener) {
        this.myRVItemClickListener = myRVItemClickListener;
    }

    public void setMatching(boolean matching) {
        this.isMatching = matching;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvName;
        ImageView ivHero;
        Button btnChoice;
        ImageView ivCorrect;
        TextView tvLevel;
        MyRVItemClickListener myRVItemClickListener;

        public ViewHolder(View itemView, MyRVItemClickListener myRVItemClickListener) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_hero_name);
            ivHero = itemView.findViewById(R.id.iv_hero);
            btnChoice = itemView.findViewById(R.id.btn_choice);
            ivCorrect = itemView.findViewById(R.id.iv_correct);
            tvLevel = itemView.findViewById(R.id.tv_level);
            this.myRVItemClickListener = myRVItemClickListener;
            itemView.setOnClickListener(this);
            // The button and the whole row share one handler, so tapping either selects the hero.
            btnChoice.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (!isMatching) {
                // Tapping a different hero restyles this holder and refreshes the old position
                // with a payload. Tapping the selected hero again changes nothing visually but
                // still fires the callback below.
                if (mSelectedPos != getLayoutPosition()) {
                    btnChoice.setText("");
                    btnChoice.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_hero_choice));
                    ivCorrect.setVisibility(View.VISIBLE);
                    if (mSelectedPos != -1) {
                        notifyItemChanged(mSelectedPos, 0);
                    }
                    mSelectedPos = getLayoutPosition();
                }
                if (myRVItemClickListener != null) {
                    myRVItemClickListener.onHeroShopClickListener(heros.get(getLayoutPosition()));
                }
            }
        }
    }
}

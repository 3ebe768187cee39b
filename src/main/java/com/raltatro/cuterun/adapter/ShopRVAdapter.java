/*
 * Lists heroes for sale. Each row shows one HeroLevelDataEntity (name, gold and diamond price,
 * shop image) and a button. The button reads "已拥有" when the current user owns a hero of that name,
 * and otherwise "购买", styled by whether the hero is diamond-only. The owned list is read once from
 * the current user in the constructor. A tap on the row or button queries Bmob for every level
 * entry of that hero name and orders them with getSortList. It then builds a HeroEntity and hands
 * it to onHeroShopClickListener. The callback is made only when the query succeeds; on an error
 * nothing is reported.
 */
package com.raltatro.cuterun.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.raltatro.cuterun.R;
import com.raltatro.cuterun.entity.HeroEntity;
import com.raltatro.cuterun.entity.HeroLevelDataEntity;
import com.raltatro.cuterun.entity.UserEntity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShopRVAdapter extends RecyclerView.Adapter<ShopRVAdapter.ViewHolder> {

    private Context context;
    private List<HeroLevelDataEntity> levelDataEntities;

    private MyRVItemClickListener myRVItemClickListener;
    private View parentView;

    private UserEntity userEntity;

    /**
     * Starts empty, so with no current user the ownership loop in onBindViewHolder runs zero
     * times.
     */
    private List<HeroEntity> heroEntityList = new ArrayList<>();

    public ShopRVAdapter(View parentView, Context context) {
        this.context = context;
        this.parentView = parentView;
        levelDataEntities = new ArrayList<>();

        userEntity = UserEntity.getCurrentUser(UserEntity.class);

        if (userEntity!=null){
            heroEntityList = userEntity.getHeroEntityList();
        }


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hero_store_rv_item2, null);

        int height = parentView.getHeight() / 3;

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

        view.setLayoutParams(params);

        return new ViewHolder(view, myRVItemClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HeroLevelDataEntity heroLevelData = levelDataEntities.get(position);
        String heroName = heroLevelData.getHeroName();

        holder.tvName.setText(heroLevelData.getHeroName());


        boolean onlyDiamond = heroLevelData.isOnlyDiamond();

        // INVISIBLE rather than GONE keeps the hidden views' space, so diamond-only rows keep the
        // same layout.
        if (onlyDiamond){
            holder.ivLevel.setVisibility(View.INVISIBLE);
            holder.tvPrice.setVisibility(View.INVISIBLE);
        }else {
            holder.ivLevel.setVisibility(View.VISIBLE);
            holder.tvPrice.setVisibility(View.VISIBLE);
        }

        holder.tvPrice.setText(heroLevelData.getHeroPrice());

        holder.tvDiamondPrice.setText(heroLevelData.getHeroDiamondPrice());


        Glide.with(context).load(heroLevelData.getHeroShopPath()).into(holder.ivHero);


        // Owned heroes are matched by name. The first match gives "已拥有" and stops, and every
        // earlier mismatch sets "购买". Example: owned ["A","B"], row "B". Pass 0 sets "购买", then
        // pass 1 sets "已拥有". With an empty owned list the loop sets nothing, and the button keeps
        // what the layout or a previous binding left.
        for (int i = 0; i < heroEntityList.size(); i++) {

            if (!heroName.equals(heroEntityList.get(i).getHeroName())) {

                if (onlyDiamond){
                    holder.btnChoice.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_hero_buy_gold_bg2));
                    holder.btnChoice.setTextColor(ContextCompat.getColor(context, R.color.btn_shop_have));
                }else {
                    holder.btnChoice.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_btn_buy));
                    holder.btnChoice.setTextColor(ContextCompat.getColor(context, R.color.btn_shop_buy));
                }

                holder.btnChoice.setText("购买");
                holder.btnChoice.setAlpha(1.0f);

            } else {

                holder.btnChoice.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_btn_have));

                holder.btnChoice.setText("已拥有");
                holder.btnChoice.setTextColor(ContextCompat.getColor(context, R.color.btn_shop_have));
                holder.btnChoice.setAlpha(0.5f);
                break;
            }

        }

    }

    public void addData(List<HeroLevelDataEntity> data) {
        // The old list is cleared only when non-empty and a different instance; the new one is
        // then kept by reference.
        if(levelDataEntities.size()>0 && levelDataEntities != data){
            levelDataEntities.clear();
        }

        levelDataEntities = data;

        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return levelDataEntities.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView ivLevel;
        TextView tvName;

        ImageView ivHero;

        TextView tvPrice;
        TextView tvDiamondPrice;
        Button btnChoice;

        private MyRVItemClickListener myRVItemClickListener;

        public ViewHolder(View itemView, MyRVItemClickListener myRVItemClickListener) {
            super(itemView);
            ivLevel = (ImageView) itemView.findViewById(R.id.tv_level);
            tvName = (TextView) itemView.findViewById(R.id.tv_hero_name);

            ivHero = (ImageView) itemView.findViewById(R.id.iv_hero);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_gold_price);

            tvDiamondPrice = (TextView) itemView.findViewById(R.id.tv_diamond_price);

            btnChoice = (Button) itemView.findViewById(R.id.btn_choice);

            this.myRVItemClickListener = myRVItemClickListener;
            itemView.setOnClickListener(this);
            btnChoice.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {


            if (myRVItemClickListener != null) {

                // getLayoutPosition picks the entry shown at tap time.
                final HeroLevelDataEntity heroLevelDataEntity = levelDataEntities.get(getLayoutPosition());

                String heroName = heroLevelDataEntity.getHeroName();
                // Ownership is read from the label before the query starts. It is final so the
                // asynchronous callback can use it.
                final boolean have = btnChoice.getText().equals("已拥有");

                // Load all level entries of this hero before opening the detail
                BmobQuery<HeroLevelDataEntity> categoryBmobQuery = new BmobQuery<>();

                categoryBmobQuery.addWhereEqualTo("heroName", heroName);

                // findObjects returns at once; done runs later with the matching rows or an
                // exception.
                categoryBmobQuery.findObjects(new FindListener<HeroLevelDataEntity>() {
                    @Override
                    public void done(List<HeroLevelDataEntity> list, BmobException e) {

                        if (e==null){
                            HeroEntity heroEntity = new HeroEntity();


                            // The sorted list always has three slots, with null where a level is
                            // missing.
                            List<HeroLevelDataEntity> heroLevelEntities =  getSortList(list);

                            heroEntity.setHeroLevelEntities(heroLevelEntities);



                            // Stays false when no level-1 entry exists.
                            boolean onlyDiamond = false;
                            for (int i = 0; i < heroLevelEntities.size(); i++) {
                                // Null slots count as level 0 and are skipped.
                                int heroLevel = heroLevelEntities.get(i) == null ? 0 : heroLevelEntities.get(i).getHeroLevel();

                                if (heroLevel==1){
                                    onlyDiamond = heroLevelEntities.get(i).isOnlyDiamond();
                                    break;
                                }
                            }

                            heroEntity.setOnlyDiamond(onlyDiamond);



                            // Ownership is read from the button label at click time, before the row
                            // can be rebound. It must match the text set in onBindViewHolder.
                            if (have){
                                heroEntity.setHave(true);
                            }

                            // Prices and name come from the tapped row's entry, not from the
                            // level-1 entry.
                            heroEntity.setDismondPrice(heroLevelDataEntity.getHeroDiamondPrice());

                            heroEntity.setHeroName(heroLevelDataEntity.getHeroName());

                            heroEntity.setHeroPrice(heroLevelDataEntity.getHeroPrice());



                            myRVItemClickListener.onHeroShopClickListener(heroEntity);
                        }

                    }
                });

            }
        }
    }

    /**
     * Orders the entries by hero level (1 to 3); missing levels stay null.
     */
    private List<HeroLevelDataEntity> getSortList(List<HeroLevelDataEntity> list) {
        // Slot index is level minus one. Levels outside 1 to 3 are dropped, and of two entries
        // with the same level the later one wins. Example: levels [3,1] give [L1, null, L3].
        HeroLevelDataEntity[] arr = new HeroLevelDataEntity[3];

        for (int i = 0; i < list.size(); i++) {
            HeroLevelDataEntity heroLevelDataEntity = list.get(i);

            int heroLevel = heroLevelDataEntity.getHeroLevel();

            switch (heroLevel){
                case 1:
                    arr[0] = heroLevelDataEntity;
                    break;

                case 2:
                    arr[1] = heroLevelDataEntity;
                    break;

                case 3:
                    arr[2] = heroLevelDataEntity;
                    break;

            }

        }
        List<HeroLevelDataEntity> levelDataEntityList = new ArrayList<>();
        // The result always holds exactly three elements, nulls included.
        Collections.addAll(levelDataEntityList,arr);
        return levelDataEntityList;


    }

    /**
     * Holders capture the listener when created, so set it before rows are built.
     */
    public void setMyRVItemClickListener(MyRVItemClickListener myRVItemClickListener) {
        this.myRVItemClickListener = myRVItemClickListener;
    }
}

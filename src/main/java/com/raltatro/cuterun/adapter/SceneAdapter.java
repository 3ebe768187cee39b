/*
 * Lists scenes for sale. Each row shows a SceneEntity's name, gold and diamond prices, preview and
 * a mark image, and a button whose label marks the scene as current ("当前场景"), owned ("使用") or for
 * sale ("购买"). The constructor reads the user's owned scene names and the selected scene name
 * once, so later changes show only in a new adapter. A tap on the row or the button branches on
 * that label. "使用" reports path, name and preview to onSceneSettingListener, "当前场景" does nothing,
 * and any other label sends the entity to onSceneClickListener.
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

import com.raltatro.cuterun.R;
import com.raltatro.cuterun.entity.SceneEntity;
import com.raltatro.cuterun.entity.SharePreferencesUtil;
import com.raltatro.cuterun.entity.UserEntity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class SceneAdapter extends RecyclerView.Adapter<SceneAdapter.ViewHolder> {

    private Context context;
    /**
     * Replaced wholesale by addData; starts empty so getItemCount is 0 until then.
     */
    private List<SceneEntity> list;

    /**
     * Names of the scenes the current user owns, read once in the constructor.
     */
    private List<String> scenes;

    private MyRVItemClickListener myRVItemClickListener;
    private View parentView;
    private UserEntity userEntity;

    private final SharePreferencesUtil sp;
    /**
     * Name of the selected scene, stored under the "sceneName" key and read once at construction.
     */
    private final String sceneName;

    public SceneAdapter(View parentView, Context context) {
        this.context = context;
        this.parentView = parentView;
        list = new ArrayList<>();

        userEntity = UserEntity.getCurrentUser(UserEntity.class);

        scenes = userEntity.getSceneEntities();

        sp = new SharePreferencesUtil();
        sceneName =  sp.getData("sceneName");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hero_store_rv_item3, null);

        // Each row is a third of parentView's height. parentView must already be laid out, or its
        // height is 0 and so are the rows.
        int height = parentView.getHeight() / 3;

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

        view.setLayoutParams(params);

        return new ViewHolder(view, myRVItemClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SceneEntity sceneEntity = list.get(position);


        String sceneNameEntity = sceneEntity.getSceneName();

        // With no owned scenes the loop below sets nothing: start from "购买", so a recycled row is reset.
        holder.btnBuy.setText("购买");
        holder.btnBuy.setBackground(ContextCompat.getDrawable(context,R.drawable.shape_btn_buy));
        holder.btnBuy.setTextColor(ContextCompat.getColor(context,R.color.btn_shop_buy));
        holder.btnBuy.setAlpha(1.0f);

        // The selected-scene check does not depend on i, so with any owned scene it wins on the
        // first pass. Otherwise a name match gives "使用" and stops, and each mismatch rewrites
        // "购买". Example: owned ["A","B"], selected "B". Row "B" becomes "当前场景", row "A" "使用", and
        // row "C" "购买".
        for (int i = 0; i < scenes.size(); i++) {

            if (sceneName.equals(sceneNameEntity)){
                holder.btnBuy.setText("当前场景");

                holder.btnBuy.setBackground(ContextCompat.getDrawable(context,R.drawable.shape_btn_have));
                holder.btnBuy.setTextColor(ContextCompat.getColor(context,R.color.btn_shop_have));
                holder.btnBuy.setAlpha(0.5f);
                break;
            }
            if (!sceneNameEntity .equals(scenes.get(i))){
                holder.btnBuy.setText("购买");
                holder.btnBuy.setBackground(ContextCompat.getDrawable(context,R.drawable.shape_btn_buy));
                holder.btnBuy.setTextColor(ContextCompat.getColor(context,R.color.btn_shop_buy));
                holder.btnBuy.setAlpha(1.0f);

            }else {

                holder.btnBuy.setText("使用");
                holder.btnBuy.setBackground(ContextCompat.getDrawable(context,R.drawable.shape_hero_choice));
                holder.btnBuy.setTextColor(ContextCompat.getColor(context,R.color.white));
                holder.btnBuy.setAlpha(1.0f);
                break;

            }

        }


        holder.tvName.setText(sceneEntity.getSceneName());
        holder.tvPrice.setText(sceneEntity.getScenePrice());

        holder.tvDiamondPrice.setText(sceneEntity.getSceneDiamondPrice());

        Glide.with(context).load(sceneEntity.getPrePath()).into(holder.ivPre);

        Glide.with(context).load(R.drawable.scene_mark).into(holder.ivMark);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Keeps the caller's list by reference and redraws every row.
     */
    public void addData(List<SceneEntity> data) {

        list = data;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvName;

        ImageView ivMark;

        ImageView ivPre;

        TextView tvPrice;

        TextView tvDiamondPrice;

        Button btnBuy;

        private MyRVItemClickListener myRVItemClickListener;

        public ViewHolder(View itemView, MyRVItemClickListener myRVItemClickListener) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_hero_name);

            ivMark = (ImageView) itemView.findViewById(R.id.iv_mark);

            ivPre = (ImageView) itemView.findViewById(R.id.iv_hero);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_gold);

            tvDiamondPrice = (TextView) itemView.findViewById(R.id.iv_dead);

            btnBuy = (Button) itemView.findViewById(R.id.btn_choice);


            this.myRVItemClickListener = myRVItemClickListener;
            // Row and button share one handler, so a tap anywhere on the row follows the button's
            // label.
            itemView.setOnClickListener(this);
            btnBuy.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (myRVItemClickListener != null) {

                String btn = (String) btnBuy.getText();
                // These label checks must match the exact strings set in onBindViewHolder.
                if (btn.equals("使用")){
                    SceneEntity sceneEntity = list.get(getLayoutPosition());


                    myRVItemClickListener.onSceneSettingListener(sceneEntity.getScenePath(),sceneEntity.getSceneName(),sceneEntity.getPrePath());

                }else {

                    if (!btn.equals("当前场景")){
                        myRVItemClickListener.onSceneClickListener(list.get(getLayoutPosition()));
                    }

                }


            }
        }
    }

    /**
     * Holders capture the listener when created, so set it before the list is shown.
     */
    public void setMyRVItemClickListener(MyRVItemClickListener myRVItemClickListener) {
        this.myRVItemClickListener = myRVItemClickListener;
    }
}

/*
 * Shows a ranked list of users. Each row gets its 1-based position as the rank, the user's name,
 * an avatar loaded with Glide (or a default drawable when the path is empty), and a score. The
 * isStep flag chooses whether that score is total steps or total gold. Values of 100000 or more go
 * through getSpannableString. addData only swaps the list reference, so the caller must trigger
 * any refresh itself. A tap on a row's pk image hands that row's UserEntity to the listener given
 * to setMeRVItemClickListener.
 */
package com.raltatro.cuterun.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltatro.cuterun.R;
import com.raltatro.cuterun.entity.UserEntity;
import com.raltatro.cuterun.view.Circle;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class RankRvAdapter extends RecyclerView.Adapter<RankRvAdapter.ViewHolder> {

    /**
     * Starts as an empty list so getItemCount returns 0 before addData is called.
     */
    private List<UserEntity> entityList ;
    private Context mContext;

    /**
     * Each ViewHolder copies this at creation, so it must be set before rows are created to reach
     * them.
     */
    private MeRVItemClickListener meRVItemClickListener;


    /**
     * True shows total steps and false shows total gold. A change only shows on rows bound
     * afterwards.
     */
    private boolean isStep = true;

    public RankRvAdapter(Context context){
        mContext = context;
        if(entityList == null){
            this.entityList = new ArrayList<>();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_rank_item,null);
        return new ViewHolder(itemView,meRVItemClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The rank comes from the position alone, so entityList must already be sorted in rank
        // order.
        holder.tvNum.setText(String.valueOf(position+1));

        UserEntity userEntity = entityList.get(position);

        if (!isStep){

            double gold = userEntity.getTotalGold();

            // Example: a gold total of 123456 is shown as "12.3w", while 99999 stays below the
            // threshold and is printed as its raw value.
            if (gold>=100000){

                SpannableString spannableString = getSpannableString(gold);

                holder.tvScore.setText(spannableString);
            }else {
                holder.tvScore.setText(String.valueOf(userEntity.getTotalGold()));
            }


        }else {
            double step = userEntity.getTotalStep();
            if (step>=100000){

                SpannableString spannableString = getSpannableString(step);

                holder.tvScore.setText(spannableString);
            }else {
                holder.tvScore.setText(String.valueOf(userEntity.getTotalStep()));
            }


        }



        holder.tvName.setText(entityList.get(position).getUsername());

        if (!TextUtils.isEmpty(entityList.get(position).getHeaderPath())){
            Glide.with(mContext).load(entityList.get(position).getHeaderPath()).into(holder.circleImageView);
        }else {
            Glide.with(mContext).load(R.drawable.deflaut_head).into(holder.circleImageView);
        }
    }

    /**
     * Formats large values in units of ten thousand ("w"), with the number and the unit in different styles.
     */
    @NonNull
    private SpannableString getSpannableString(double step) {
        String bigText ;
        // Divides by ten thousand and keeps one decimal, so 125000 gives "12.5". String.format
        // uses the default locale, so the separator may be a comma.
        bigText  =   String.format("%.1f",step/10000);


        String end  = bigText + "w";

        SpannableString spannableString = new SpannableString(end);
        int length = end.length();
        // The number part (all but the last char) gets the big style and the final "w" the small
        // one. For "12.3w" (length 5) that is 0..4 and 4..5.
        spannableString.setSpan(new TextAppearanceSpan(mContext, R.style.style_rank_big_text),0,length-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(mContext, R.style.style_rank_small_text),length-1,length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public void addData(List<UserEntity> data){
        // Clearing is skipped when the same instance comes back, since clearing it would empty the
        // incoming data. The cleared list is the object the caller passed last time.
        if(entityList != null && entityList != data){
            entityList.clear();
        }
        entityList = data;
    }

    @Override
    public int getItemCount() {
        return entityList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
         TextView tvNum;
         Circle circleImageView;
         TextView tvName;
         TextView tvScore;
         ImageView ivPk;

        private MeRVItemClickListener meRVItemClickListener;

        public ViewHolder(View itemView, MeRVItemClickListener meRVItemClickListener) {
            super(itemView);
            this.meRVItemClickListener = meRVItemClickListener;
           ivPk = (ImageView) itemView.findViewById(R.id.iv_pk);
           tvNum = (TextView) itemView.findViewById(R.id.tv_num);
           circleImageView = (Circle) itemView.findViewById(R.id.civ_head);
           tvName = (TextView) itemView.findViewById(R.id.tv_name);
           tvScore = (TextView) itemView.findViewById(R.id.rsv_rank);

            // Only the pk image reacts to taps; the row itself has no click listener.
            ivPk.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (meRVItemClickListener!=null){
                // getLayoutPosition picks the entry shown at tap time.
                meRVItemClickListener.onItemClickListener(entityList.get(getLayoutPosition()));
            }
        }
    }

    public boolean isStep() {
        return isStep;
    }

    public void setStep(boolean step) {
        isStep = step;
    }

    public  void setMeRVItemClickListener(MeRVItemClickListener meRVItemClickListener){
        this.meRVItemClickListener = meRVItemClickListener;
    }

}

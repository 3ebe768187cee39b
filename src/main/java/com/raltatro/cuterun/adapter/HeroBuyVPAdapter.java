/*
 * Shows a hero's three level forms as three pager pages, each built from the matching entry of the
 * hero's level list and animated in an endless idle bob. addData stores the hero and forces every
 * page to be rebuilt. instantiateItem inflates a page and lets initView bind that page's views
 * into the shared view fields and load images with Glide. It then starts animations on those same
 * fields, so the animation code must run right after initView for the same page.
 */
package com.raltatro.cuterun.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltatro.cuterun.R;
import com.raltatro.cuterun.entity.HeroEntity;
import com.raltatro.cuterun.entity.HeroLevelDataEntity;
import com.bumptech.glide.Glide;

public class HeroBuyVPAdapter extends PagerAdapter {
    private Context mContext;
    /**
     * These view fields are overwritten on every instantiateItem call and only point at the page
     * currently being built.
     */
    private TextView tvLevel;
    private ImageView ivHead;
    private ImageView ivBody;
    private HeroEntity heroEntity;
    private ImageView ivRightHand;
    private ImageView ivRightLeg;
    private ImageView ivLeftHand;
    private ImageView ivLeftLeg;

    public HeroBuyVPAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // Fixed at three pages, one per level form; initView reads list entries 0 to 2, so the
        // hero's level list needs at least three entries.
        return 3;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the notifyDataSetChanged in addData destroy and
        // re-instantiate every page rather than keep old images.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself as the page key, so an identity
        // comparison matches it.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // initView must run before the animation code below, since the animations start on the
        // view fields it fills.
        View view = View.inflate(mContext, R.layout.hero_buy_vp_item, null);
        initView(view, position);
        container.addView(view);
        int time = 1600;
        // Moves 16 px up over 1600 ms; with REVERSE and INFINITE it comes back down over the next
        // 1600 ms, giving a 3200 ms bob cycle.
        Animation bodyAnim = new TranslateAnimation(0, 0, 0, -16);
        bodyAnim.setDuration(time);
        bodyAnim.setRepeatCount(Animation.INFINITE);
        bodyAnim.setRepeatMode(Animation.REVERSE);

        //左手 绕 (0.75,0.55) 来回旋转25度，同时跟随身体上下移动
        AnimationSet leftHandAnim = new AnimationSet(mContext
                , null);
        Animation leftAnim = new RotateAnimation(0, 25, RotateAnimation.RELATIVE_TO_SELF, 0.75f
                , RotateAnimation.RELATIVE_TO_SELF, 0.55f);
        leftAnim.setDuration(time);
        leftAnim.setRepeatMode(Animation.REVERSE);
        leftAnim.setRepeatCount(Animation.INFINITE);
        leftHandAnim.addAnimation(leftAnim);
        // The same bodyAnim instance goes into both hand sets and is also started on body and
        // head, so the hands pick up the same vertical bob while rotating.
        leftHandAnim.addAnimation(bodyAnim);
        //右手 绕 (0.25,0.55) 来回旋转-25度，同时跟随身体上下移动
        AnimationSet rightHandAnim = new AnimationSet(mContext
                , null);
        Animation rightAnim = new RotateAnimation(0, -25, RotateAnimation.RELATIVE_TO_SELF, 0.25f
                , RotateAnimation.RELATIVE_TO_SELF, 0.55f);
        rightAnim.setDuration(time);
        rightAnim.setRepeatMode(Animation.REVERSE);
        rightAnim.setRepeatCount(Animation.INFINITE);
        rightHandAnim.addAnimation(rightAnim);
        rightHandAnim.addAnimation(bodyAnim);

        // Leg views get no animation and stay in place.
        ivBody.startAnimation(bodyAnim);
        ivHead.startAnimation(bodyAnim);
        ivLeftHand.startAnimation(leftHandAnim);
        ivRightHand.startAnimation(rightHandAnim);
        return view;
    }

    private void initView(View view, int position) {
        tvLevel = view.findViewById(R.id.tv_hero_level_name);
        ivHead = view.findViewById(R.id.iv_head);
        ivBody = view.findViewById(R.id.iv_body);
        ivRightHand = view.findViewById(R.id.iv_right_hand);
        ivRightLeg = view.findViewById(R.id.iv_right_leg);
        ivLeftHand = view.findViewById(R.id.iv_left_hand);
        ivLeftLeg = view.findViewById(R.id.iv_left_leg);
        switch (position) {
            case 0:
                // Each case reads the level entry matching the page index and labels the page with
                // the hero name plus that level's form suffix.
                HeroLevelDataEntity entity1 = heroEntity.getHeroLevelEntities().get(0);
                tvLevel.setText(entity1.getHeroName() + "  1级形态");
                Glide.with(mContext).load(entity1.getHeadPath1()).into(ivHead);
                Glide.with(mContext).load(entity1.getBodyPath()).into(ivBody);
                Glide.with(mContext).load(entity1.getLeftHandPath()).into(ivLeftHand);
                Glide.with(mContext).load(entity1.getRightHandPath()).into(ivRightHand);
                // Leg images load only when a left-leg path is set; the right leg is tied to the
                // same check, so a hero without leg art leaves both leg views as inflated.
                if (!TextUtils.isEmpty(entity1.getLeftLegPath())) {
                    Glide.with(mContext).load(entity1.getLeftLegPath()).into(ivLeftLeg);
                    Glide.with(mContext).load(entity1.getRightLegPath()).into(ivRightLeg);
                }
                break;
            case 1:
                HeroLevelDataEntity entity2 = heroEntity.getHeroLevelEntities().get(1);
                tvLevel.setText(entity2.getHeroName() + "  2级形态");
                Glide.with(mContext).load(entity2.getHeadPath1()).into(ivHead);
                Glide.with(mContext).load(entity2.getBodyPath()).into(ivBody);
                Glide.with(mContext).load(entity2.getLeftHandPath()).into(ivLeftHand);
                Glide.with(mContext).load(entity2.getRightHandPath()).into(ivRightHand);
                if (!TextUtils.isEmpty(entity2.getLeftLegPath())) {
                    Glide.with(mContext).load(entity2.getLeftLegPath()).into(ivLeftLeg);
                    Glide.with(mContext).load(entity2.getRightLegPath()).into(ivRightLeg);
                }
                break;
            case 2:
                HeroLevelDataEntity entity3 = heroEntity.getHeroLevelEntities().get(2);
                tvLevel.setText(entity3.getHeroName() + "  3级形态");
                Glide.with(mContext).load(entity3.getHeadPath1()).into(ivHead);
                Glide.with(mContext).load(entity3.getBodyPath()).into(ivBody);
                Glide.with(mContext).load(entity3.getLeftHandPath()).into(ivLeftHand);
                Glide.with(mContext).load(entity3.getRightHandPath()).into(ivRightHand);
                if (!TextUtils.isEmpty(entity3.getLeftLegPath())) {
                    Glide.with(mContext).load(entity3.getLeftLegPath()).into(ivLeftLeg);
                    Glide.with(mContext).load(entity3.getRightLegPath()).into(ivRightLeg);
                }
                break;
        }
    }

    /**
     * Must be called before the pager builds any page, because initView dereferences heroEntity
     * directly.
     */
    public void addData(HeroEntity heroEntity) {
        this.heroEntity = heroEntity;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added and returned.
        container.removeView((View) object);
    }
}

/*
 * Builds one pager page per hero, each showing the body-part images of that hero's current-level
 * form loaded with Glide, and forwards every tap to an OnHeroClick callback. addData swaps in a
 * new list, and because getItemPosition always answers POSITION_NONE every page is then rebuilt.
 * The tap counter and the have-step flag are shared by all pages, so the diamond on every
 * twentieth tap counts taps across all heroes, not per page.
 */
package com.raltatro.cuterun.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.badoo.mobile.util.WeakHandler;
import com.bumptech.glide.Glide;
import com.raltatro.cuterun.R;
import com.raltatro.cuterun.entity.HeroEntity;
import com.raltatro.cuterun.entity.HeroLevelDataEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面的萌宠，每页一只，显示当前等级的形态；点击萌宠消耗步数，每20次点击多一颗钻石
 */
public class VPHeroAdapter extends PagerAdapter {
    private Context mContext;
    private List<HeroEntity> heroEntities = new ArrayList<>();
    /**
     * Only decides whether a tap plays the jump animation; the click callback fires either way.
     */
    private boolean isHaveStep = false;
    /**
     * Counts taps on every page for the adapter's whole lifetime; addData does not reset it.
     */
    private int clickCount = 0;
    /**
     * Must be set before the first tap, since onClick calls it without a check.
     */
    private OnHeroClick onHeroClick;

    /**
     * 跳动动画在View上完成，不需要向两个handler发消息
     */
    public VPHeroAdapter(Context context, WeakHandler weakHandler, Handler handler) {
        mContext = context;
    }

    public void setHaveStep(boolean haveStep) {
        isHaveStep = haveStep;
    }

    /**
     * Takes the caller's list by reference rather than copying it, then notifies so all pages are
     * re-created.
     */
    public void addData(List<HeroEntity> heroEntities) {
        this.heroEntities = heroEntities;
        notifyDataSetChanged();
    }

    public void setOnHeroClick(OnHeroClick onHeroClick) {
        this.onHeroClick = onHeroClick;
    }

    @Override
    public int getCount() {
        return heroEntities.size();
    }

    @Override
    public int getItemPosition(Object object) {
        //addData后重建所有页面
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent and attached to the container by hand below; the view itself
        // is returned as the page key, which isViewFromObject compares by identity.
        final View view = View.inflate(mContext, R.layout.hero_buy_vp_item, null);
        TextView tvLevel = view.findViewById(R.id.tv_hero_level_name);
        ImageView ivHead = view.findViewById(R.id.iv_head);
        ImageView ivBody = view.findViewById(R.id.iv_body);
        ImageView ivRightHand = view.findViewById(R.id.iv_right_hand);
        ImageView ivRightLeg = view.findViewById(R.id.iv_right_leg);
        ImageView ivLeftHand = view.findViewById(R.id.iv_left_hand);
        ImageView ivLeftLeg = view.findViewById(R.id.iv_left_leg);
        //等级n的形态在第n-1个
        HeroEntity heroEntity = heroEntities.get(position);
        // The level must lie between 1 and the size of the hero's level list, or the lookup
        // throws.
        HeroLevelDataEntity entity = heroEntity.getHeroLevelEntities().get(heroEntity.getHeroLevel() - 1);
        tvLevel.setText(entity.getHeroName() + "  " + heroEntity.getHeroLevel() + "级形态");
        Glide.with(mContext).load(entity.getHeadPath1()).into(ivHead);
        Glide.with(mContext).load(entity.getBodyPath()).into(ivBody);
        Glide.with(mContext).load(entity.getLeftHandPath()).into(ivLeftHand);
        Glide.with(mContext).load(entity.getRightHandPath()).into(ivRightHand);
        // Legs load only when a left-leg path is present, and the right-leg path is loaded
        // together with it; with no path both leg views keep what the layout gives them.
        if (!TextUtils.isEmpty(entity.getLeftLegPath())) {
            Glide.with(mContext).load(entity.getLeftLegPath()).into(ivLeftLeg);
            Glide.with(mContext).load(entity.getRightLegPath()).into(ivRightLeg);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHaveStep) {
                    //有步数时跳一下
                    Animation jump = new TranslateAnimation(0, 0, 0, -40);
                    // The view moves 40 px up over 150 ms, then one REVERSE repeat brings it back
                    // down, for 300 ms in all.
                    jump.setDuration(150);
                    jump.setRepeatCount(1);
                    jump.setRepeatMode(Animation.REVERSE);
                    view.startAnimation(jump);
                }
                onHeroClick.onHeroClick();
                //每点击20次多掉一颗钻石
                clickCount++;
                // Example: taps 20, 40 and 60 each call addDiamond, always after onHeroClick has
                // run for that same tap.
                if (clickCount % 20 == 0) {
                    onHeroClick.addDiamond();
                }
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // instantiateItem returned the page view itself, so the object can be cast back to a View
        // and removed.
        container.removeView((View) object);
    }

    public interface OnHeroClick {
        void onHeroClick();

        void addDiamond();
    }
}

/*
 * Lists scenes from the backend, lets the user buy one with gold and then set it as the current
 * scene. initView caches the logged-in user, builds the grid and queries scenes whose buyState is
 * true. A click opens a confirm dialog. On yes the price is checked against the cached gold, the
 * host gets SCENE_BUY_END with the new balance and the user record is updated. If that update
 * succeeds, a second dialog offers to set the scene; if it fails, the gold and scene are put back.
 * Every path sends messages through the host Handler, so setHandler must come first. The dialog
 * field is shared and reassigned by each dialog.
 */
package com.raltatro.cuterun.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.raltatro.cuterun.R;
import com.raltatro.cuterun.adapter.MyRVItemClickListener;
import com.raltatro.cuterun.adapter.SceneAdapter;
import com.raltatro.cuterun.entity.HeroEntity;
import com.raltatro.cuterun.entity.SceneEntity;
import com.raltatro.cuterun.entity.SharePreferencesUtil;
import com.raltatro.cuterun.entity.UserEntity;
import com.raltatro.cuterun.util.Const;
import com.raltatro.cuterun.view.SceneDialog;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class SceneFragment extends Fragment implements MyRVItemClickListener {
    private View convertView;
    private RecyclerView rv;
    private SceneAdapter adapter;
    /**
     * Cached once in initView; purchases and scene changes modify this object locally and then
     * push it with update.
     */
    private UserEntity userEntity;
    /**
     * Holds the most recently created dialog, and each callback dismisses whatever this field
     * points to when it runs.
     */
    private SceneDialog sceneDialog;
    private Handler storeActivityHandler;
    private SharePreferencesUtil sp;

    public SceneFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        convertView = inflater.inflate(R.layout.fragment_blank, container, false);
        initView();
        addListener();
        // Created after initView, but it is only used inside the scene-setting callback, which
        // cannot run before this line.
        sp = new SharePreferencesUtil();
        return convertView;
    }

    private void addListener() {
    }

    public void setHandler(Handler handler) {
        this.storeActivityHandler = handler;
    }

    private void initView() {
        // Read once when the view is built, so gold checks use this cached copy rather than a
        // fresh server value.
        userEntity = UserEntity.getCurrentUser(UserEntity.class);

        rv = (RecyclerView) convertView.findViewById(R.id.rv_shop);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(),3, GridLayoutManager.VERTICAL,false);
        rv.setLayoutManager(layoutManager);
        rv.setOverScrollMode(View.OVER_SCROLL_NEVER);

        adapter = new SceneAdapter(rv,getContext());
        adapter.setMyRVItemClickListener(this);
        rv.setAdapter(adapter);

        getSceneData();
    }

    //从后台获取数据，并显示在界面上
    public void getSceneData() {
        BmobQuery<SceneEntity> query = new BmobQuery<SceneEntity>();
        // Only scenes whose buyState column is true are listed.
        query.addWhereEqualTo("buyState", true);
        query.findObjects(new FindListener<SceneEntity>() {
            @Override
            public void done(final List<SceneEntity> list, BmobException e) {
                //页面已离开时getActivity()为null
                if (e == null && getActivity() != null) {
                    // Results are used only when there is no error and the fragment is still
                    // attached; errors are ignored without a toast.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.addData(list);
                        }
                    });
                }
            }
        });
    }



    @Override
    public void onItemClickListener(View view, int position) {

    }

    @Override
    public void onHeroShopClickListener(HeroEntity heroEntity) {

    }

    //点击购买场景，之后传到onSceneSettingListener里面
    @Override
    public void onSceneClickListener(final SceneEntity sceneEntity) {
        sceneDialog = new SceneDialog(getContext());
        // The price is a String, shown as is here and parsed as an int below.
        sceneDialog.setMessage("确定花费"+sceneEntity.getScenePrice()+"金币购买"+sceneEntity.getSceneName()+"?");
        sceneDialog.setYesOnclickListener("确定", new SceneDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                int goldCount = userEntity.getTotalGold();
                // The price must be a decimal integer string, or parseInt throws
                // NumberFormatException.
                int minusGold = Integer.parseInt(sceneEntity.getScenePrice());
                // For example, 80 gold against a price of 100 shows the toast, leaves the dialog
                // open and sends no message.
                if(goldCount < minusGold) {
                    Toast.makeText(SceneFragment.this.getContext(), "你的金币不够，快出去走走吧", Toast.LENGTH_SHORT).show();
                }else {
                    goldCount = goldCount - minusGold;
                    // The host is told the new balance before the server confirms it; for example,
                    // 250 gold minus 100 sends arg1 = 150.
                    Message message = storeActivityHandler.obtainMessage(Const.SCENE_BUY_END);
                    message.arg1 = goldCount;
                    storeActivityHandler.sendMessage(message);

                    // The user's own list is changed in place, and the same list is used again if
                    // the purchase has to be undone.
                    List<String> scenes = userEntity.getSceneEntities();
                    scenes.add(sceneEntity.getSceneName());
                    userEntity.setTotalGold(goldCount);

                    // Sends the locally changed gold and scene list to the backend, keyed by the
                    // user's objectId.
                    userEntity.update(userEntity.getObjectId(), new UpdateListener() {
                        @Override
                        public void done(BmobException e) {
                            if(e == null){
                                // Dismiss runs before onSceneSettingListener reassigns
                                // sceneDialog; after that the field no longer points at the
                                // purchase dialog.
                                sceneDialog.dismiss();
                                onSceneSettingListener(sceneEntity.getScenePath(), sceneEntity.getSceneName(),sceneEntity.getPrePath());
                            }else {
                                //购买失败，退回金币和场景
                                userEntity.setTotalGold(userEntity.getTotalGold() + minusGold);
                                // Together with the gold refund, this undoes the local changes;
                                // remove drops the first entry matching the name, so 150 + 100
                                // brings the balance back to 250.
                                scenes.remove(sceneEntity.getSceneName());
                                // A second SCENE_BUY_END carries the restored balance in arg1
                                // (arg2 is 0), and the purchase dialog stays open.
                                storeActivityHandler.obtainMessage(Const.SCENE_BUY_END, userEntity.getTotalGold(), 0).sendToTarget();
                                Toast.makeText(SceneFragment.this.getContext(), "购买失败", Toast.LENGTH_SHORT).show();
                            }
                    }
                    });

                }

            }
        });
        // Cancelling a purchase only closes the dialog and sends no message.
        sceneDialog.setNoOnclickListener("取消", new SceneDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                sceneDialog.dismiss();
            }
        });
        sceneDialog.show();
    }

    @Override
    public void onHeroAddClickListener() {

    }

    @Override
    public void onSceneSettingListener(final String path, final String name, final String prePath) {
        // Replaces the shared dialog field, so later dismiss calls reach this setting dialog.
        sceneDialog = new SceneDialog(getContext());
        sceneDialog.setTitle("设置场景");
        sceneDialog.setMessage("确定将"+name+"设置为当前场景?");

        sceneDialog.setYesOnclickListener("确定", new SceneDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                // Both paths are changed on the cached user before the update; if the update
                // fails, the dialog stays open and no message is sent.
                userEntity.setCurrentScenePath(path);
                userEntity.setCurrentScenePrePath(prePath);
                userEntity.update(userEntity.getObjectId(), new UpdateListener() {
                    @Override
                    public void done(BmobException e) {
                        if(e == null){
                            sceneDialog.dismiss();
                            // The name is stored under the key "sceneName" only after the server
                            // accepts the change.
                            sp.saveData("sceneName", name);
                            // Message 501 is sent both here and when the user declines, so the
                            // host gets it whichever button is pressed.
                            storeActivityHandler.sendEmptyMessage(501);
                        }
                }
                });
            }
        });
        sceneDialog.setNoOnclickListener("取消", new SceneDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                sceneDialog.dismiss();
                // Declining still sends 501, the same code as a confirmed setting.
                storeActivityHandler.sendEmptyMessage(501);
            }
        });
        sceneDialog.show();
    }
}

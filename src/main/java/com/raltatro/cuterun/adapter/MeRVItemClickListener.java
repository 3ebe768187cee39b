/*
 * Callback handing the user entity behind a clicked item to the listener.
 */
package com.raltatro.cuterun.adapter;

import com.raltatro.cuterun.entity.UserEntity;

public interface MeRVItemClickListener {
    void onItemClickListener(UserEntity entity);
}

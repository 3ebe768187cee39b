// Stand-in for the Bmob cloud SDK (not served by any registry): callback of a sign-up or login, run on the main thread.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class SaveListener<T> {
    public abstract void done(T result, BmobException e);
}

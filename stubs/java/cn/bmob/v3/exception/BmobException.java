// Stand-in for the Bmob cloud SDK (not served by any registry): the error handed to a failed call's listener.
package cn.bmob.v3.exception;

public class BmobException extends Exception {
    public BmobException(String message) {
        super(message);
    }
}

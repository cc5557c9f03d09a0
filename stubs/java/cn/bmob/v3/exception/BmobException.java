// Stand-in for the Bmob Android SDK's exception (cn.bmob.v3.exception.BmobException).
package cn.bmob.v3.exception;

/**
 * Bmob 请求失败。
 */
public class BmobException extends Exception {
    public BmobException(String message) {
        super(message);
    }

    public BmobException(Throwable cause) {
        super(cause);
    }
}

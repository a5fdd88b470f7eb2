/*
 * Holds the single static slot where the game registers its login callback.
 */
package com.galratro.core;

import com.galratro.core.interfaces.UnionCallBack;

public class UnionSDK {

    /**
     * 游戏的登录回调：登录并通过封号检查后收到 LoginResponse，失败时收到提示文字。
     */
    public static UnionCallBack sLoginInnerCallback;
}

package cn.LormeRia.PetHelper.utils.qrcode.common.executor;

import android.os.AsyncTask;

/**
 * Hides how an AsyncTask is started. The params are handed on to the task unchanged.
 */
public interface AsyncTaskExecInterface {
    /**
     * 执行
     *
     * @param task   任务
     * @param params 参数
     * @param <T>    泛型
     */
    <T> void execute(AsyncTask<T, ?, ?> task, T... params);
}

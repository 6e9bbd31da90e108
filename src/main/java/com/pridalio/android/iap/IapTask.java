package com.pridalio.android.iap;

import android.support.annotation.WorkerThread;

/**
 * 인앱 결제 작업을 처리하는 인터페이스이다.
 *
 * @param <T> 작업의 결과 타입
 */
public interface IapTask<T> {

    /**
     * 작업을 수행하고 결과를 반환한다.
     *
     * @return 작업의 수행 결과
     */
    @WorkerThread
    T execute() throws IapException;
}

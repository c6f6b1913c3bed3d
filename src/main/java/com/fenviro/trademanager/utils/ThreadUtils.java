package com.fenviro.trademanager.utils;

/**
 * 线程相关
 */
public class ThreadUtils {

    /**
     * 线程休眠，线程阻塞起来
     *
     * @param ms 毫秒数
     * @return false:正常睡眠，true:睡眠发生异常
     */
    public static boolean sleep(long ms) {
        try {
            Thread.sleep(ms);
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return true;
        }
    }

    // ********************** 其他操作 ********************** //

    /**
     * 秒级的休眠操作。
     *
     * @param sec 休眠的秒数
     * @return 是否发生异常
     */
    public static boolean sleepSec(long sec) {
        // sec is long, so the product is long and does not overflow int. For example, 5 gives 5000
        // ms.
        return sleep(1000 * sec);
    }
}

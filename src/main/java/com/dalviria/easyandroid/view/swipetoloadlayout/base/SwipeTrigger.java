package com.dalviria.easyandroid.view.swipetoloadlayout.base;

/**
 * SwipeTrigger
 * <p/>
 * 滚动触发回调
 */
public interface SwipeTrigger
{

    public void onReset(); // 重置-未被滚动时状态

    public void onPrepare(); //准备滚动-显示头部或者底部时

    /**
     * y is the pull distance; RefreshHeaderView compares it to its header height.
     */
    public void onMove(int y , boolean isComplete , boolean automatic);//开始滚动-显示了头部或者底部时

    public void onRelease(); //释放-释放手指时触发

    public void onComplete(); //完成-执行完需要做的事情

}

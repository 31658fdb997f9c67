package cn.LormeRia.PetHelper.widget.pulltorefresh;

/**
 * PullToRefreshLayout 的内容控件实现此接口，告诉布局现在能否下拉刷新、上拉加载。
 */
public interface Pullable {

	/** 内容已在顶部，可以下拉刷新 */
	boolean canPullDown();

	/** 内容已到底部，可以上拉加载更多 */
	boolean canPullUp();
}

package cn.dalmerix.refresh;

/**
 * 下拉刷新（pull down to refresh）和上拉加载更多（pull up to load more）
 * 的base接口
 */
public interface Pullable {

	/**
	 * 判断是否可以下拉
	 */
	public boolean canPullDown();

	/**
	 * 判断是否可以上拉
	 */
	public boolean canPullUp();

}

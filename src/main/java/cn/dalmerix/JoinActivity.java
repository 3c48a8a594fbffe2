/*
 * Reuses KeFuActivity's hotline and clicks, changing only layout().
 */
package cn.dalmerix;

/**
 * 合作加盟：与客服同一热线，只换布局
 */
public class JoinActivity extends KeFuActivity {

	@Override
	protected int layout() {
		return R.layout.join_activity;
	}
}

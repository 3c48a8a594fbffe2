/*
 * Fills a grid of function entries, each cell an image with a name, from a list of FunctionBean.
 * getView reuses inflated cells through a ViewHolder stored as the view tag. Twelve known function
 * names get a bundled drawable. Any other name has its image loaded remotely by SmartImageView.
 */
package cn.dalmerix.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dalmerix.R;
import cn.dalmerix.entity.FunctionBean;

import com.loopj.android.image.SmartImageView;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {
	private Context c;
	private List<FunctionBean> list;

	public GridViewAdapter(Context c, List<FunctionBean> list) {
		this.c = c;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		// A cell is inflated only when no recycled view is passed in; the holder caches both child
		// views so findViewById runs once per cell.
		if (convertView == null) {
			convertView = LayoutInflater.from(c).inflate(R.layout.gv_maint1_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (SmartImageView) convertView.findViewById(R.id.gv_image);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.gv_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A null function name would throw here, since a switch on a String dereferences it.
		switch (list.get(position).getFun_name()) {
			case "任你贷":
				viewHolder.imageView.setImageResource(R.drawable.c_rnd);
				break;
			case "商户认证":
				viewHolder.imageView.setImageResource(R.drawable.c_shrz);
				break;
			case "赚钱攻略":
				viewHolder.imageView.setImageResource(R.drawable.q_zqgl);
				break;
			case "我的推荐":
				viewHolder.imageView.setImageResource(R.drawable.q_wdtj);
				break;
			case "我要贷款":
				viewHolder.imageView.setImageResource(R.drawable.qb_daikuan);
				break;
			case "信用卡办理":
				viewHolder.imageView.setImageResource(R.drawable.q_xykbl);
				break;
			case "信用卡还款":
				viewHolder.imageView.setImageResource(R.drawable.q_xykhk);
				break;
			case "彩票":
				viewHolder.imageView.setImageResource(R.drawable.q_caipiao);
				break;
			case "客服":
				viewHolder.imageView.setImageResource(R.drawable.q_zaixiankf);
				break;
			case "鼓励金":
				viewHolder.imageView.setImageResource(R.drawable.q_glj);
				break;
			case "我的分润":
				viewHolder.imageView.setImageResource(R.drawable.q_wdfr);
				break;
			case "合作加盟":
				viewHolder.imageView.setImageResource(R.drawable.qb_hzjm);
				break;
			default:
				// Remote loading runs only when fun_img is non-empty, and it takes its URL from
				// getImgname(). ic_launcher serves as both the fallback and the loading image.
				if (list.get(position).getFun_img() != null && !"".equals(list.get(position).getFun_img())) {
					viewHolder.imageView.setImageUrl(
							list.get(position).getImgname(), R.drawable.ic_launcher, R.drawable.ic_launcher);
				}
				break;
		}

		// The name is set on every call, so a recycled cell never keeps the previous text.
		viewHolder.textView.setText(list.get(position).getFun_name());

		return convertView;

	}

	private class ViewHolder {
		SmartImageView imageView;
		TextView textView;
	}

}

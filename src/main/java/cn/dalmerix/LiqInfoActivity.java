/*
 * Shows the activity_liq_info layout; its back button starts MainActivity with a new intent
 * instead of finishing this screen.
 */
package cn.dalmerix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class LiqInfoActivity extends BaseActivity implements View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//记录所有创建的Activity，方便销毁
		BaseActivity.allActivity.add(this);
		
		setContentView(R.layout.activity_liq_info);
		
		//初始化数据
		this.init();
	}
	//初始化数据
	private void init(){
		findViewById(R.id.liq1_btn_back).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		try{
				// Only the back button is wired; other ids fall to the empty default case.
				switch(v.getId()){
				  //返回按钮事件 
					case R.id.liq1_btn_back:
						Intent i=new Intent(LiqInfoActivity.this, MainActivity.class);
						startActivity(i);
						break; 
						default :
			   }
			}catch(Exception e){
				e.printStackTrace();
			}
	}

}

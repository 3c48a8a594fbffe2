/*
 * Runs once when the process starts. It activates DensityHelper against a 750-unit design width,
 * starts a background STService activation, and initializes the Meiqia customer-service SDK. It
 * then points the shared ImageLoader at a disk cache that holds at most 500 files named by MD5
 * hash.
 */
package cn.dalmerix.push;

import android.app.Application;

import cn.dalmerix.util.DensityHelper;

import com.meiqia.core.MQManager;
import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sensetime.service.STService;

public class ExampleApplication extends Application {

    private static final String APP_ID = "YOUR_APP_ID";
	private static final String APP_SECRET ="YOUR_APP_SECRET";

    @Override
    public void onCreate() {
        super.onCreate();
        new DensityHelper(this, 750).activate();
        STService.getInstance(this).activateInBackground(APP_ID, APP_SECRET);
        initMeiqiaSDK();

        // This runs after initMeiqiaSDK, which turns Meiqia debug mode on, so debug mode ends up
        // off.
        MQManager.setDebugMode(false);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .diskCacheFileCount(500)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .build();
        ImageLoader.getInstance().init(config);

    }

    private void initMeiqiaSDK(){
        MQManager.setDebugMode(true);
        String meiqiaKey = "YOUR_MEIQIA_APP_KEY";
        // Both callbacks are empty, so a failed initialization goes unnoticed and the returned
        // client id is discarded.
        MQConfig.init(this, meiqiaKey, new OnInitCallback() {
            @Override
            public void onSuccess(String clientId) {

            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }
}

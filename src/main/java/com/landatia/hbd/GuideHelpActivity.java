/*
 * Shows a full-screen help image chosen by the integer "extra:help" extra (1 to 4, one per guided
 * module). When the image is tapped, that module's first-time flag is cleared in preferences and
 * the screen closes. Without the extra, the activity closes at once.
 */
package com.landatia.hbd;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.landatia.hbd.constant.Constants;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.library.activity.BaseActivity;

public class GuideHelpActivity extends BaseActivity {

    private ImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.guide_help);
    }

    @Override
    protected void findView() {
        mImageView = (ImageView) findViewById(R.id.imageView);
    }

    @Override
    protected void initialize() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("extra:help")) {
            final SPreferenceConfig mDbCofnig = new SPreferenceConfig(GuideHelpActivity.this);
            final int model = bundle.getInt("extra:help");
            // Stays 0 for any mode other than 1 to 4, and setBackgroundResource(0) then leaves the
            // view with no background image.
            int resouce = 0;
            switch (model) {
                case 1:
                    resouce = R.drawable.home_guide;
                    break;
                case 2:
                    resouce = R.drawable.wifi_select_guide;
                    break;
                case 3:
                    resouce = R.drawable.shop_select_guide;
                    break;
                case 4:
                    resouce = R.drawable.food_menu_guide;
                    break;
            }

            mImageView.setBackgroundResource(resouce);

            // A tap persists that this module's guide has been seen, so the matching first-time
            // flag reads false afterwards. An unknown mode clears no flag but still closes the
            // screen.
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (model) {
                        case 1:
                            mDbCofnig.setModuleIsFirst(Constants.IS_HOME_GUIDE_FIRST, false);
                            break;
                        case 2:
                            mDbCofnig.setModuleIsFirst(Constants.IS_WIFI_GUIDE_FIRST, false);
                            break;
                        case 3:
                            mDbCofnig.setModuleIsFirst(Constants.IS_SHOP_GUIDE_FIRST, false);
                            break;
                        case 4:
                            mDbCofnig.setModuleIsFirst(Constants.IS_FOOD_GUIDE_FIRST, false);
                            break;
                    }
                    finish();
                }
            });
        } else {
            finish();
        }
    }

}

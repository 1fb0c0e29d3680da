/*
 * Displays a pickup code both as text and as generated barcode images. initialize reads the code
 * from the bar_code extra and the display type from the verification_show_type extra. It then
 * shows and fills only the layouts that type asks for: "1" a 1D barcode, "2" a QR code, "3" both,
 * and anything else, including a missing value, a 1D barcode. findView hides both layouts first,
 * so each branch only turns on the ones it uses.
 */
package com.landatia.hbd;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landatia.hbd.utils.BarcodeCreater;
import com.landatia.library.activity.BaseActivity;

/**
 * 功 能：取餐码显示界面
 */
public class TakeFoodCodeActivity extends BaseActivity {

    private String takeFoodCode;
    private TextView takeFoodCodeTv;

    private ImageView oneCodeIv;
    private ImageView twoCodeIv;
    private TextView codeTv;
    private LinearLayout oneLy;
    private LinearLayout twoLy;
    // 扫一扫校验显示类型
    private String typeCodeString;

    @Override
    protected void onCreate(Bundle savedInstanceState, String from) {
        setContentView(R.layout.take_food_code);
    }

    protected void findView() {
        takeFoodCodeTv = (TextView) findViewById(R.id.takeFoodCode);
        oneCodeIv = (ImageView) findViewById(R.id.oneCodeIv);
        twoCodeIv = (ImageView) findViewById(R.id.twoCodeIv);
        codeTv = (TextView) findViewById(R.id.codeTv);
        oneLy = (LinearLayout) findViewById(R.id.one_ly);
        twoLy = (LinearLayout) findViewById(R.id.two_ly);
        oneLy.setVisibility(View.GONE);
        twoLy.setVisibility(View.GONE);
    }

    protected void initialize() {
        Bundle hhg_take_code_bundle = getIntent().getExtras();
        // Without extras there is no code to show, so the screen closes at once.
        if (hhg_take_code_bundle == null) {
            finish();
            return;
        }
        takeFoodCodeTv.setText(hhg_take_code_bundle.getString("bar_code"));
        // A missing bar_code extra gives null here, which is passed on to BarcodeCreater
        // unchanged.
        takeFoodCode = hhg_take_code_bundle.getString("bar_code");
        typeCodeString = hhg_take_code_bundle.getString("verification_show_type");
        // The null checks let a missing type fall through to the final 1D-only branch.
        if (typeCodeString != null && typeCodeString.equals("2")) {
            twoLy.setVisibility(View.VISIBLE);
            // 二维码
            Bitmap towCode = BarcodeCreater.creatBarcode(this, takeFoodCode, 240, 240, false, 2);
            twoCodeIv.setImageBitmap(towCode);
        } else if (typeCodeString != null && typeCodeString.equals("1")) {
            oneLy.setVisibility(View.VISIBLE);
            // 1D 条形码
            Bitmap Code = BarcodeCreater.creatBarcode(this, takeFoodCode, 380, 120, false, 1);
            oneCodeIv.setImageBitmap(Code);
        } else if (typeCodeString != null && typeCodeString.equals("3")) {
            // 条形码与二维码都显示
            oneLy.setVisibility(View.VISIBLE);
            twoLy.setVisibility(View.VISIBLE);

            // 1D 条形码
            Bitmap Code = BarcodeCreater.creatBarcode(this, takeFoodCode, 380, 120, false, 1);
            oneCodeIv.setImageBitmap(Code);
            // 二维码
            Bitmap towCode = BarcodeCreater.creatBarcode(this, takeFoodCode, 240, 240, false, 2);
            twoCodeIv.setImageBitmap(towCode);
        } else {
            // 兼容版本
            oneLy.setVisibility(View.VISIBLE);
            // 1D 条形码
            Bitmap Code = BarcodeCreater.creatBarcode(this, takeFoodCode, 380, 120, false, 1);
            oneCodeIv.setImageBitmap(Code);
        }
    }

}

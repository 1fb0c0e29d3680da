// Stand-in for UnionPay's pay Activity: finishes at once with the "pay_result" extra the app reads
// ("cancel", or "success" when a test has called UPPayAssistEx.setNextResultPaid(true)).
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", UPPayAssistEx.takeResult() ? "success" : "cancel");
        setResult(RESULT_OK, data);
        finish();
    }
}

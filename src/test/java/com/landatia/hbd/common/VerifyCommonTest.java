/*
 * Checks the input validators in VerifyCommon. Each one returns false on bad input and shows a
 * toast with a specific string resource; `refused` asserts both the false result and the toast
 * text.
 */
package com.landatia.hbd.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.landatia.hbd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VerifyCommonTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * ShadowToast records the latest toast, so the message check compares that toast's text with
     * the resource string.
     */
    private void refused(boolean ok, int messageId) {
        assertFalse(ok);
        assertEquals(context.getString(messageId), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userNameAndPeopleChecks() {
        // Chinese and letters-with-digit names pass; empty, digits-only and one-character names
        // each get their own message.
        assertTrue(VerifyCommon.isCorrectUserName(context, "王五"));
        assertTrue(VerifyCommon.isCorrectUserName(context, "Li3"));
        refused(VerifyCommon.isCorrectUserName(context, ""), R.string.faild_userName_empty);
        refused(VerifyCommon.isCorrectUserName(context, "12345"), R.string.faild_userName_number);
        refused(VerifyCommon.isCorrectUserName(context, "王"), R.string.faild_userName_length);

        // 就餐人数可以不填
        assertTrue(VerifyCommon.isCorrectPeople(context, ""));
        assertTrue(VerifyCommon.isCorrectPeople(context, "4"));
        // Both "0" and a non-numeric count get the same message.
        refused(VerifyCommon.isCorrectPeople(context, "0"), R.string.faild_people_number);
        refused(VerifyCommon.isCorrectPeople(context, "两人"), R.string.faild_people_number);
    }
}

/*
 * Sets the width of the r1 layout inside a list item from a voice length value. 0 and 1 share the
 * smallest dimension, 2 through 9 each have their own, and any other value, including 10 or more
 * or a negative value, uses voice_length_10. For example, 4 selects voice_length_4 and 15 selects
 * voice_length_10.
 */
package com.selmelia.wpchat.nbrrt.android.activity.chat;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.selmelia.wpchat.nbrrt.android.R;

public abstract class ChatActivityHelper {
    public static void fixVoiceLayoutWidth(Context context, View itemIntance, int voiceTime) {

        RelativeLayout r1 = (RelativeLayout) itemIntance.findViewById(R.id.r1);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) r1.getLayoutParams();
        int voiceLaytouWidth;
        // The switch picks a dimension resource id, not a pixel size.
        switch (voiceTime) {
        case 0:
        case 1:
            voiceLaytouWidth = R.dimen.voice_length_1;
            break;
        case 2:
            voiceLaytouWidth = R.dimen.voice_length_2;
            break;
        case 3:
            voiceLaytouWidth = R.dimen.voice_length_3;
            break;
        case 4:
            voiceLaytouWidth = R.dimen.voice_length_4;
            break;
        case 5:
            voiceLaytouWidth = R.dimen.voice_length_5;
            break;
        case 6:
            voiceLaytouWidth = R.dimen.voice_length_6;
            break;
        case 7:
            voiceLaytouWidth = R.dimen.voice_length_7;
            break;
        case 8:
            voiceLaytouWidth = R.dimen.voice_length_8;
            break;
        case 9:
            voiceLaytouWidth = R.dimen.voice_length_9;
            break;
        default:
            voiceLaytouWidth = R.dimen.voice_length_10;
            break;
        }

        // getDimension converts the resource to pixels as a float, and the cast drops the
        // fraction.
        int mWidth = (int) context.getResources().getDimension(voiceLaytouWidth);
        params.width = mWidth;
        // The params are set back on the view so the new width is applied.
        r1.setLayoutParams(params);

    }
}

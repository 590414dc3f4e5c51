/*
 * Uses the BasicResourse defaults unchanged; LocalizationHelper falls back to it for unknown
 * editions.
 */
package com.selmelia.wpchat.nbrrt.android.localization.impl;

import com.selmelia.wpchat.nbrrt.android.localization.BasicResourse;

public class Common extends BasicResourse {
}
